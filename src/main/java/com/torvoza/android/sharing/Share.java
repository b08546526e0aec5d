/*
 * Lists the two share categories, each tied to a text string, an explanation string and an image
 * drawable. Both entries pass their text resource as the explanation too.
 */
package com.torvoza.android.sharing;

import com.torvoza.android.R;

public enum Share {
  Collaboration(R.string.collaborated_folders, R.string.collaborated_folders, R.drawable.collaborate),
  SentLinks(R.string.sent_links, R.string.sent_links, R.drawable.send);

  private int textRes;
  private int explanationRes;
  private int imageRes;

  private Share(int textRes, int explanationRes, int imageRes) {
    this.textRes = textRes;
    this.explanationRes = explanationRes;
    this.imageRes = imageRes;
  }

  public int getTextRes() {
    return textRes;
  }

  public int getExplanationRes() {
    return explanationRes;
  }

  public int getImageRes() {
    return imageRes;
  }

}
