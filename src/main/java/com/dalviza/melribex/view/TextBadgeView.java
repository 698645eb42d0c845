/*
 * Shows a label over a filled pill-shaped background. The constructor inflates a layout holding
 * the label, binds it, and reads the label text and fill color from XML attributes. onSizeChanged
 * then sizes the rounded rectangle that onDraw fills beneath the children.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Strings;

public class TextBadgeView extends FrameLayout {



    // Fields

    private RectF bounds = new RectF();
    private Paint paint = new Paint();
    private float radius = 0;

    @Bind(R.id.text)
    TextView textView;


	// Constructors

	public TextBadgeView(Context context) {
		this(context, null);
	}
	public TextBadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public TextBadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);


        View.inflate(getContext(), R.layout.view_text_badge, this);
        // Binding must follow inflation, because the text view it looks up is one of the inflated
        // children.
        ButterKnife.bind(this);


        int colorDefault = getContext().getResources().getColor(R.color.fg_color_green_badge);


		TypedArray a = getContext().getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.TextBadgeView,
				0, 0);


		String textString;
        int color;


		try {

			textString = a.getString(R.styleable.TextBadgeView_textBadgeA_text);
            // A missing or empty text attribute falls back to the default badge string.
            textString = Strings.isEmpty(textString) ? getContext().getString(R.string.fg_string_new_badge) : textString;
            textView.setText(textString);

            color = a.getColor(R.styleable.TextBadgeView_textBadgeB_color, colorDefault);

		} finally {
			a.recycle();
		}


        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAntiAlias(true);


        // FrameLayout skips onDraw by default, so without this the background would never be
        // drawn.
        setWillNotDraw(false);
	}


    @Override protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        bounds.set(0, 0, width, height);
        // Half the height makes both ends fully round. Integer division rounds down, so a height
        // of 25 gives a radius of 12.
        radius = height / 2;
    }


    // Overridable protected instance methods

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRoundRect(bounds, radius, radius, paint);
    }


}
