/*
 * List entry for a pending buddy request that holds the request with the other person's first
 * name, last name and email. compareTo orders entries by first name, then last name, then email,
 * and getBuddyName builds the label from whichever names are present.
 */
package com.garbenor.migraineapp.view.model;

import services.migraine.buddy.BuddyRequest;

public class PendingBuddyRequestItem implements Comparable<PendingBuddyRequestItem> {

  private BuddyRequest mBuddyRequest;
  private String mFirstName;
  private String mLastName;
  private String mEmail;

  /**
   * Sorts case-insensitively by first name, placing items with one before items without. Items
   * without one are sorted the same way by last name, and items with neither by email. Both
   * emails must then be non-null.
   */
  @Override
  public int compareTo(PendingBuddyRequestItem another) {
    // Entered as soon as either side has a first name, so last names and emails are never
    // consulted then, even when both first names are equal.
    if (getFirstName() != null || another.getFirstName() != null) {
      if (getFirstName() == null) {
        return 1;
      }
      if (another.getFirstName() == null) {
        return -1;
      }
      // toLowerCase() without arguments follows the default locale, so the order of names can
      // differ between device locales.
      return getFirstName().toLowerCase().compareTo(another.getFirstName().toLowerCase());
    }

    if (getLastName() != null || another.getLastName() != null) {
      if (getLastName() == null) {
        return 1;
      }
      if (another.getLastName() == null) {
        return -1;
      }
      return getLastName().toLowerCase().compareTo(another.getLastName().toLowerCase());
    }

    return getEmail().toLowerCase().compareTo(another.getEmail().toLowerCase());
  }

  public PendingBuddyRequestItem(BuddyRequest buddyRequest,
      String firstName,
      String lastName,
      String email) {
    this.mBuddyRequest = buddyRequest;
    this.mFirstName = firstName;
    this.mLastName = lastName;
    this.mEmail = email;
  }

  /**
   * Example: first "A" and last "B" give "A B", a single present name is returned alone, and with
   * neither name the result is an empty string whatever the email.
   */
  public String getBuddyName() {
    if (mFirstName != null && mLastName != null) {
      return String.format("%s %s", mFirstName, mLastName);
    } else if (mFirstName != null) {
      return mFirstName;
    } else if (mLastName != null) {
      return mLastName;
    }
    return "";
  }

  public BuddyRequest getBuddyRequest() {
    return mBuddyRequest;
  }

  public String getEmail() {
    return mEmail;
  }

  public String getFirstName() {
    return mFirstName;
  }

  public String getLastName() {
    return mLastName;
  }

  public void setBuddyRequest(BuddyRequest buddyRequest) {
    this.mBuddyRequest = buddyRequest;
  }

  public void setEmail(String email) {
    this.mEmail = email;
  }

  public void setFirstName(String firstName) {
    this.mFirstName = firstName;
  }

  public void setLastName(String lastName) {
    this.mLastName = lastName;
  }

}
