/*
 * A tool button view that inflates its own layout, binds its icon and text child views, and
 * applies the label and icon given as XML attributes.
 */
package com.dalviza.melribex.creation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class AddMomentsToolView extends BaseToolView {
  @Bind(R.id.icon)
  public ImageView icon2;

  @Bind(R.id.text)
  public TextView label2;


  public AddMomentsToolView(Context context) {
    // Passes null attributes, so setUIItems finds no label or icon values to apply.
    super(context, null);
  }

  public AddMomentsToolView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AddMomentsToolView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public final void initAttributes(AttributeSet attrs) {
    // Runs from the BaseToolView constructor, so the layout must be inflated and bound here before
    // setUIItems reads the icon and label fields.
    inflate(getContext(), R.layout.view_add_moments_tool, this);
    ButterKnife.bind(this);
    setUIItems(attrs);
  }
}
