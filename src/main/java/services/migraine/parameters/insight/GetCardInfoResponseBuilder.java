/*
 * Fluent builder for GetCardInfoResponse. withCards stores the list and build passes it to a new
 * response.
 */
package services.migraine.parameters.insight;

import java.util.List;

import services.migraine.insight.InsightCardInfo;

public final class GetCardInfoResponseBuilder {
  private List<InsightCardInfo> cards;

  private GetCardInfoResponseBuilder() {
  }

  public static GetCardInfoResponseBuilder aGetCardInfoResponse() {
    return new GetCardInfoResponseBuilder();
  }

  public GetCardInfoResponse build() {
    GetCardInfoResponse getCardInfoResponse = new GetCardInfoResponse();
    // There is no default list on either side, so a builder whose withCards was never called
    // yields a response with null cards.
    getCardInfoResponse.setCards(cards);
    return getCardInfoResponse;
  }

  public GetCardInfoResponseBuilder withCards(List<InsightCardInfo> cards) {
    this.cards = cards;
    return this;
  }
}
