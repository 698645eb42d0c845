/*
 * Extends TextView so that XML attributes can resize and tint each of its four compound drawables.
 * Every constructor hands its attributes to applyAttributes. That method reads a width, height and
 * tint for each side and applies them to whichever drawables the base TextView already created
 * from its own attributes, then sets the drawables again. Nothing is applied when no attribute set
 * is given, and drawables set later in code are left as they are.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Graphics;

public class TextViewEx extends TextView {

    public TextViewEx(Context context) {
        super(context);
        this.applyAttributes(null, 0);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyAttributes(attrs, 0);
    }

    public TextViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyAttributes(attrs, defStyle);
    }


    private void applyAttributes(AttributeSet attrs, int defStyle) {
        // The one-argument constructor passes null, so views built in code get no sizing or
        // tinting.
        if (attrs != null) {

            // Try to load any compound drawable tinting/sizing from attributes.

            TypedArray attrValues = this.getContext().obtainStyledAttributes(
                    attrs, R.styleable.TextViewEx, defStyle, 0);

            int leftTint, topTint, rightTint, bottomTint;
            int leftWidth, leftHeight;
            int topWidth, topHeight;
            int rightWidth, rightHeight;
            int bottomWidth, bottomHeight;


            try {

                // Integer.MAX_VALUE marks a tint as not set and is checked again before each side
                // is tinted.
                leftTint = attrValues.getColor(R.styleable.TextViewEx_textViewExC_leftTint, Integer.MAX_VALUE);
                // A size of 0 means not set; a side is resized only when both its width and height
                // are nonzero.
                leftWidth = attrValues.getDimensionPixelSize(R.styleable.TextViewEx_textViewExA_leftWidth, 0);
                leftHeight = attrValues.getDimensionPixelSize(R.styleable.TextViewEx_textViewExB_leftHeight, 0);

                topTint = attrValues.getColor(R.styleable.TextViewEx_textViewExF_topTint, Integer.MAX_VALUE);
                topWidth = attrValues.getDimensionPixelSize(R.styleable.TextViewEx_textViewExD_topWidth, 0);
                topHeight = attrValues.getDimensionPixelSize(R.styleable.TextViewEx_textViewExE_topHeight, 0);

                rightTint = attrValues.getColor(R.styleable.TextViewEx_textViewExI_rightTint, Integer.MAX_VALUE);
                rightWidth = attrValues.getDimensionPixelSize(R.styleable.TextViewEx_textViewExG_rightWidth, 0);
                rightHeight = attrValues.getDimensionPixelSize(R.styleable.TextViewEx_textViewExH_rightHeight, 0);

                bottomTint = attrValues.getColor(R.styleable.TextViewEx_textViewExL_bottomTint, Integer.MAX_VALUE);
                bottomWidth = attrValues.getDimensionPixelSize(R.styleable.TextViewEx_textViewExJ_bottomWidth, 0);
                bottomHeight = attrValues.getDimensionPixelSize(R.styleable.TextViewEx_textViewExK_bottomHeight, 0);

            } finally {
                // Recycled in finally so the TypedArray is released even when reading an attribute
                // throws.
                attrValues.recycle();
            }


            // The array is ordered left, top, right, bottom, matching the attribute groups read
            // above, and holds null for any side without a drawable.
            Drawable[] drawables = this.getCompoundDrawables();


            // Bounds start at the origin, so 24 by 16 pixels gives bounds 0, 0, 24, 16. A side
            // with only one of its width or height set keeps its existing bounds.
            if (drawables[0] != null && leftWidth != 0 && leftHeight != 0) {
                drawables[0].setBounds(0, 0, leftWidth, leftHeight);
            }

            if (drawables[1] != null && topWidth != 0 && topHeight != 0) {
                drawables[1].setBounds(0, 0, topWidth, topHeight);
            }

            if (drawables[2] != null && rightWidth != 0 && rightHeight != 0) {
                drawables[2].setBounds(0, 0, rightWidth, rightHeight);
            }

            if (drawables[3] != null && bottomWidth != 0 && bottomHeight != 0) {
                drawables[3].setBounds(0, 0, bottomWidth, bottomHeight);
            }


            // Try to tint the compound drawables if specified in the attributes.

            if (drawables[0] != null && leftTint != Integer.MAX_VALUE) {
                // Tints are applied after resizing, and only to drawables that exist.
                Graphics.tintDrawable(drawables[0], leftTint);
            }

            if (drawables[1] != null && topTint != Integer.MAX_VALUE) {
                Graphics.tintDrawable(drawables[1], topTint);
            }

            if (drawables[2] != null && rightTint != Integer.MAX_VALUE) {
                Graphics.tintDrawable(drawables[2], rightTint);
            }

            if (drawables[3] != null && bottomTint != Integer.MAX_VALUE) {
                Graphics.tintDrawable(drawables[3], bottomTint);
            }


            // Re-set the compound drawables so the new bounds are applied.

            this.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }


}
