/*
 * Carries the fields of one insight card as received, and moves them onto an InsightCardInfo.
 * toInsightCardInfo builds a new card and replaces missing flags and priority with defaults.
 * updateInsightCardInfo applies only the differences to an existing card and reports whether any
 * counted change happened. cardId, orderTimestamp and form are held here, but neither method
 * copies them.
 */
package services.migraine.parameters.insight;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import services.migraine.insight.InsightCardInfo;
import services.migraine.insight.surveyResult.LocalCardType;

public class InsightCardParameters {
  private String cardId;
  private String commentChannelUrl;
  /**
   * A raw Map that starts empty. Both methods below pass this same reference on to the card.
   */
  private Map content = new HashMap<>();
  private GetCardInfoForm form;
  private String frequencyCapType;
  private Boolean ignoreFrequencyCap;
  private String localCardType;
  private Long orderTimestamp;
  private Integer priority;
  private Boolean read;
  private String type;

  public String getCardId() {
    return this.cardId;
  }

  public String getCommentChannelUrl() {
    return this.commentChannelUrl;
  }

  public Map getContent() {
    return this.content;
  }

  public GetCardInfoForm getForm() {
    return this.form;
  }

  public String getFrequencyCapType() {
    return this.frequencyCapType;
  }

  public Boolean getIgnoreFrequencyCap() {
    return this.ignoreFrequencyCap;
  }

  public String getLocalCardType() {
    return this.localCardType;
  }

  public Long getOrderTimestamp() {
    return this.orderTimestamp;
  }

  public Integer getPriority() {
    return this.priority;
  }

  public Boolean getRead() {
    return this.read;
  }

  public String getType() {
    return this.type;
  }

  public void setCardId(String cardId) {
    this.cardId = cardId;
  }

  public void setCommentChannelUrl(String commentChannelUrl) {
    this.commentChannelUrl = commentChannelUrl;
  }

  public void setContent(Map content) {
    this.content = content;
  }

  public void setForm(GetCardInfoForm form) {
    this.form = form;
  }

  public void setFrequencyCapType(String frequencyCapType) {
    this.frequencyCapType = frequencyCapType;
  }

  public void setIgnoreFrequencyCap(Boolean ignoreFrequencyCap) {
    this.ignoreFrequencyCap = ignoreFrequencyCap;
  }

  public void setLocalCardType(String localCardType) {
    this.localCardType = localCardType;
  }

  public void setOrderTimestamp(Long orderTimestamp) {
    this.orderTimestamp = orderTimestamp;
  }

  public void setPriority(Integer priority) {
    this.priority = priority;
  }

  public void setRead(Boolean read) {
    this.read = read;
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * Builds a new card in which a null ignoreFrequencyCap or read becomes false and a null priority
   * becomes 0. All other copied fields, including nulls, pass through as they are.
   */
  public InsightCardInfo toInsightCardInfo() {
    InsightCardInfo cardInfo = new InsightCardInfo();
    cardInfo.setCardId(this.getCardId());
    cardInfo.setCommentChannelUrl(this.getCommentChannelUrl());
    cardInfo.setContent(this.getContent());
    cardInfo.setType(this.getType());
    cardInfo.setLocalCardType(this.getLocalCardType());
    cardInfo.setIgnoreFrequencyCap(this.getIgnoreFrequencyCap() == null ? false : this.getIgnoreFrequencyCap());
    cardInfo.setFrequencyCapType(this.getFrequencyCapType());
    // For example, a priority of null gives 0, and a priority of 7 stays 7.
    cardInfo.setPriority(this.getPriority() == null ? 0 : this.getPriority());
    cardInfo.setRead(this.getRead() != null ? this.getRead() : false);
    return cardInfo;
  }

  /**
   * Compares each field with the card and sets only those that differ. It returns true if any
   * field other than read changed. For commentChannelUrl, type, localCardType and
   * frequencyCapType, a null here overwrites the stored value. For ignoreFrequencyCap, priority
   * and read, a null here leaves the card unchanged.
   */
  public boolean updateInsightCardInfo(InsightCardInfo cardInfo) {
    boolean updated = false;
    if (!Objects.equals(cardInfo.getCommentChannelUrl(), this.getCommentChannelUrl())) {
      cardInfo.setCommentChannelUrl(this.getCommentChannelUrl());
      updated = true;
    }
    // Content is skipped when this object's localCardType equals the BRAZE name, ignoring case,
    // even if the maps differ. A null localCardType fails equalsIgnoreCase, so content is then
    // compared and copied as usual. The check reads this object's type, not the card's, so it does
    // not depend on the localCardType update below.
    if (!LocalCardType.BRAZE.getName().equalsIgnoreCase(this.getLocalCardType())
        && !Objects.equals(cardInfo.getContent(), this.getContent())) {
      cardInfo.setContent(this.getContent());
      updated = true;
    }
    if (!Objects.equals(cardInfo.getType(), this.getType())) {
      cardInfo.setType(this.getType());
      updated = true;
    }
    if (!Objects.equals(cardInfo.getLocalCardType(), this.getLocalCardType())) {
      cardInfo.setLocalCardType(this.getLocalCardType());
      updated = true;
    }
    // The stored flag is boxed before comparing, so a value equal to the card's counts as no
    // change.
    if (this.getIgnoreFrequencyCap() != null
        && !Boolean.valueOf(cardInfo.isIgnoreFrequencyCap()).equals(this.getIgnoreFrequencyCap())) {
      cardInfo.setIgnoreFrequencyCap(this.getIgnoreFrequencyCap());
      updated = true;
    }
    if (!Objects.equals(cardInfo.getFrequencyCapType(), this.getFrequencyCapType())) {
      cardInfo.setFrequencyCapType(this.getFrequencyCapType());
      updated = true;
    }
    // Example: a card with priority 3 and a parameter priority of null stays at 3 and adds no
    // update. A parameter priority of 5 sets the card to 5 and makes the method return true.
    if (this.getPriority() != null
        && !Integer.valueOf(cardInfo.getPriority()).equals(this.getPriority())) {
      cardInfo.setPriority(this.getPriority());
      updated = true;
    }
    // A changed read flag is applied but does not count as an update
    if (this.getRead() != null
        && !Objects.equals(cardInfo.isRead(), this.getRead())) {
      cardInfo.setRead(this.getRead());
    }
    // True only if at least one of the checks above, other than read, found a difference.
    return updated;
  }
}
