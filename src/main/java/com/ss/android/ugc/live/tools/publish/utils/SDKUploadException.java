/*
 * Carries an upload error code plus a message and falls back to a fixed placeholder when there is
 * no usable message.
 */
package com.ss.android.ugc.live.tools.publish.utils;

import android.text.TextUtils;

public class SDKUploadException extends Exception {
  private static final String EMPTY_ERROR = "empty_error";
  private int mErrorCode;
  private String exMsg;

  public SDKUploadException(int error) {
    mErrorCode = error;
    exMsg = EMPTY_ERROR;
  }

  public SDKUploadException(int error, Throwable throwable) {
    super(throwable);
    mErrorCode = error;
    exMsg = throwable != null ? throwable.getMessage() : EMPTY_ERROR;
  }

  public int getErrorCode() {
    return mErrorCode;
  }

  public String getExMsg() {
    // A null or empty message, whether from a cause without one or from setExMsg, reads back as
    // the placeholder.
    return TextUtils.isEmpty(exMsg) ? EMPTY_ERROR : exMsg;
  }

  public void setExMsg(String msg) {
    this.exMsg = msg;
  }
}
