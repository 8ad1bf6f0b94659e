/*
 * Carries a user's subscription answer: the user id, a status flag, and optionally a platform type
 * and redirect URL. The two-argument constructor sets only the id and status, leaving the platform
 * and URL null.
 */
package services.migraine.marketPlace.response;

import services.migraine.marketPlace.PlatformType;

/**
 * Holds a user's subscription status.
 */
public class UserSubscriptionStatusResponse {

  /**
   * A Boolean object, so null is possible, for example after the no-argument constructor.
   */
  private Boolean status;
  private long userId;
  private PlatformType platformType;
  private String redirectUrl;

  /**
   * Passing null for status is accepted and stored as null.
   */
  public UserSubscriptionStatusResponse(long userId, Boolean status) {
    this.userId = userId;
    this.status = status;
  }

  public UserSubscriptionStatusResponse() {
  }

  public PlatformType getPlatformType() {
    return platformType;
  }

  public String getRedirectUrl() {
    return redirectUrl;
  }

  public Boolean getStatus() {
    return status;
  }

  public long getUserId() {
    return userId;
  }

  public void setPlatformType(PlatformType platformType) {
    this.platformType = platformType;
  }

  public void setRedirectUrl(String redirectUrl) {
    this.redirectUrl = redirectUrl;
  }

  public void setStatus(Boolean status) {
    this.status = status;
  }

  public void setUserId(long userId) {
    this.userId = userId;
  }
}
