/*
 * Wraps the list of InsightCardInfo cards sent back for a card info request.
 */
package services.migraine.parameters.insight;

import java.util.List;

import services.migraine.insight.InsightCardInfo;

public class GetCardInfoResponse {

  private List<InsightCardInfo> cards;

  public List<InsightCardInfo> getCards() {
    return this.cards;
  }

  public void setCards(List<InsightCardInfo> cards) {
    this.cards = cards;
  }

}
