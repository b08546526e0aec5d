/*
 * Carries a share request's email list, message and title between ShareDialog and its callers. The
 * constructor replaces the default empty list with the one it is given, and getEmails returns that
 * same list.
 */
package com.torvoza.android.sharing;

import java.util.ArrayList;
import java.util.List;

public class ShareData {
  private List<String> emails = new ArrayList<String>();
  private String message;
  private String title;

  public ShareData(List<String> emails, String message, String title) {
    this.emails = emails;
    this.message = message;
    this.title = title;
  }

  public List<String> getEmails() {
    return emails;
  }

  public String getMessage() {
    return message;
  }

  public String getTitle() {
    return title;
  }
}
