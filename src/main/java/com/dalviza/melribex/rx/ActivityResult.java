/*
 * Immutable holder that pairs a request code and a result code with the Intent returned alongside
 * them.
 */
package com.dalviza.melribex.rx;

import android.content.Intent;

public class ActivityResult {
  public final int requestCode;
  public final int resultCode;
  public final Intent data;

  public ActivityResult(int requestCode, int resultCode, Intent data) {
    this.requestCode = requestCode;
    this.resultCode = resultCode;
    this.data = data;
  }
}
