/*
 * Describes one reaction to a card: the card id, a reaction type and an integer value.
 */
package services.migraine.parameters.insight;

import services.migraine.insight.UserInsightCardReactionType;

public class InsightReactionParameters {
  private String cardId;
  private UserInsightCardReactionType reactionType;
  /**
   * A primitive, so it reads 0 when never set, and a missing value cannot be told apart from an
   * explicit 0.
   */
  private int reactionValue;

  public String getCardId() {
    return this.cardId;
  }

  public UserInsightCardReactionType getReactionType() {
    return this.reactionType;
  }

  public int getReactionValue() {
    return this.reactionValue;
  }

  public void setCardId(String cardId) {
    this.cardId = cardId;
  }

  public void setReactionType(UserInsightCardReactionType reactionType) {
    this.reactionType = reactionType;
  }

  public void setReactionValue(int reactionValue) {
    this.reactionValue = reactionValue;
  }
}
