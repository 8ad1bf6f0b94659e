/*
 * Carries a country and the cards to look up, each as an InsightCardParameters.
 */
package services.migraine.parameters.insight;

import java.util.ArrayList;
import java.util.List;

public class GetCardInfoParameters {
  /**
   * These two constants spell the same names as the fields cards and country.
   */
  public static final String CARDS_PARAM_NAME = "cards";
  public static final String COUNTRY_PARAM_NAME = "country";

  /**
   * Starts empty, so a request with no cards yields an empty list unless setCards passes null.
   */
  private List<InsightCardParameters> cards = new ArrayList<>();
  private String country;

  public List<InsightCardParameters> getCards() {
    return this.cards;
  }

  public String getCountry() {
    return this.country;
  }

  public void setCards(List<InsightCardParameters> cards) {
    this.cards = cards;
  }

  public void setCountry(String country) {
    this.country = country;
  }

}
