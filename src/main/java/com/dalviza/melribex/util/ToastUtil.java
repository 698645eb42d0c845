/*
 * Shows a toast near the top of the screen, above a target view, with the given text.
 */
package com.dalviza.melribex.util;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ToastUtil
{
  public static void showAndPosition(Toast toast, CharSequence text, View targetView)
  {
    int[] pos = new int[2];
    targetView.getLocationOnScreen(pos);
    // For example, a view at screen y 800 and a toast view 100 high gives an offset of 600.
    toast.setGravity(Gravity.TOP, 0, pos[1]-(toast.getView().getHeight()*2));
    toast.setText(text);
    toast.show();
  }
}
