/*
 * A RelativeLayout base for preview controls that keeps its host creation activity in a protected
 * field for subclasses. Every constructor ends in attachActivity, so construction with any other
 * Context throws IllegalStateException.
 */
package com.dalviza.melribex.creation.view;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dalviza.melribex.creation.AbstractCreationActivity;

public class BasePreviewControlsView extends RelativeLayout {

  protected AbstractCreationActivity activity;

  public BasePreviewControlsView(Context context) {
    this(context, null);
  }

  public BasePreviewControlsView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BasePreviewControlsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    attachActivity(context);
  }

  @RequiresApi(21)
  public BasePreviewControlsView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    attachActivity(context);
  }

  /**
   * Because it is called from the constructor, a subclass override runs before that subclass's own
   * field initialisers.
   */
  protected void attachActivity(Context context) {
    if (!AbstractCreationActivity.class.isInstance(context)) {
      throw new IllegalStateException("This class requires an AbstractCreationActivity as Context");
    }
    this.activity = (AbstractCreationActivity) context;
  }

}
