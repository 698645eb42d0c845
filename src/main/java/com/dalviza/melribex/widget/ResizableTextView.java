/*
 * Draws user-entered text inside a padded frame and, while the view is selected, a yellow border
 * with clear and resize icons at its corners. updateLayout measures the text and stores textWidth
 * and textHeight; onMeasure reports them, and onSizeChanged places the frame and icon rectangles
 * and passes them to a GestureHandler. Its clear, resize, move and rotate listeners call back into
 * package methods such as scaleToDrag, select and translate. Position, size and style are
 * converted to and from TextInfo as fractions of a bounds rectangle.
 */
package com.dalviza.melribex.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalviza.melribex.R;
import com.dalviza.melribex.fragment.ui.TextEntryFragment;
import com.dalviza.melribex.model.TextInfo;
import com.dalviza.melribex.text.TextProperties;
import com.dalviza.melribex.util.CanvasRenderer;
import com.dalviza.melribex.util.ColorPalette;
import com.dalviza.melribex.util.Font;
import com.dalviza.melribex.view.GestureHandler;
import com.dalviza.melribex.view.HandleType;

@SuppressWarnings("deprecation")
public class ResizableTextView extends View {
	/**
	 * Shared by every instance until setCallback replaces it.
	 */
	private static TextViewListener defaultListener = new DefaultTextViewListener();

	// Scales the text so the frame's diagonal follows the dragged size.
	static void scaleToDrag(final ResizableTextView view, final int width, final int height) {
		// For example, a 300 by 400 frame has a diagonal of 500; dragging to 600 by 800 gives
		// 1000, so a text size of 20 becomes 40 before clamping.
		float diagonal = (float) Math.sqrt(Math.pow(view.textHeight, 2.0) + Math.pow(view.textWidth, 2.0));
		view.setTextSize((float) Math.sqrt(Math.pow(width, 2.0) + Math.pow(height, 2.0)) / diagonal * view.textSize);
		// This must follow setTextSize, because updateLayout clears the flag; onSizeChanged then
		// shifts the view by half the size change.
		view.needsReposition = true;
	}

	static void select(final ResizableTextView view) {
		view.setEditing(true);
	}

	public ResizableTextView(final Context context) {
		this(context, null);
	}
	
	public ResizableTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final Resources resources = getResources();
		// density converts dp to pixels; at density 2 the padding is 50px and halfPadding is 25px.
		density = resources.getDisplayMetrics().density;
		minTextSize = resources.getDimensionPixelSize(R.dimen.fg_min_user_text_size);
		maxTextSize = resources.getDimensionPixelSize(R.dimen.fg_max_user_text_size);
		defaultTextSize = resources.getDimensionPixelSize(R.dimen.fg_default_user_text_size);
        padding = (int)(25*density);
        setPadding(padding, padding, padding, padding);
        halfPadding = padding / 2;
        clearIconBounds = new Rect();
        resizeIconBounds = new Rect();
        frameBounds = new Rect();
        contentBounds = new Rect();
        
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3*density);
        borderPaint.setColor(resources.getColor(R.color.fg_color_yellow));
        
        clearIcon = BitmapFactory.decodeResource(resources, R.drawable.fg_icon_text_clear);
        resizeIcon = BitmapFactory.decodeResource(resources, R.drawable.fg_icon_resize);
        
        // setText runs before setFont, and updateLayout reads font.typeface, so this flag makes
        // each setter skip layout until every property has been set.
        initializing = true;
		setText(getResources().getString(R.string.fg_string_tap_to_add_text));
        ready = true;
        setColor(Color.WHITE);
        setAlignment(Paint.Align.CENTER);
        // In the layout editor the palette singleton is not used, and the view falls back to
        // Font.DEFAULT.
        setFont(isInEditMode() ? Font.DEFAULT : ColorPalette.getInstance().getDefaultFont());
        setTextSize(defaultTextSize);
        initializing = false;
        // With CENTER alignment and textWidth still 0, this first layout shifts the view left by
        // half of the measured width.
        updateLayout(true);
        
        // In edit mode gestureHandler stays null, and onTouchEvent, setEditing and hideHandles
        // dereference it.
        if (!isInEditMode()) {
	        gestureHandler = new GestureHandler();
	        gestureHandler.addHandle(clearHandleId, clearIconBounds, new ClearHandleListener(this));
	        gestureHandler.addHandle(resizeHandleId, resizeIconBounds, HandleType.CORNER, new ResizeHandleListener(this));
	        // The move and rotate handles share the frame rectangle, with move registered as an
	        // EDGE handle.
	        gestureHandler.addHandle(moveHandleId, frameBounds, HandleType.EDGE, new MoveHandleListener(this));
	        gestureHandler.addHandle(rotateHandleId, frameBounds, new RotateHandleListener(this));
	
	        setFocusable(true);
	        setFocusableInTouchMode(true);
	        requestFocus();
        }
	}

	public final void setCallback(final TextViewListener callback) {
		this.callback = callback;
	}
	
	public final void updatePosition() {
		// Centers the view in bounds; for example, a bounds 1000 wide with textWidth 200 gives x =
		// 400 plus bounds.left.
		setX( (bounds.width() - textWidth) / 2 + bounds.left);
		setY( (bounds.height() - textHeight) / 2 + bounds.top);
		needsReposition = false;
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		
        // The border and icons are drawn only while selected, and the icons are left out after
        // hideHandles.
        if (selected) {
	        canvas.drawRect(frameBounds, borderPaint);
	        if (!handlesHidden) {
		        canvas.drawBitmap(clearIcon, null, clearIconBounds, null);
		        canvas.drawBitmap(resizeIcon, null, resizeIconBounds, null);
	        }
        }
        if (isInEditMode()) {
        	canvas.drawText("ResizableTextView", 0, 0, borderPaint);
        }
        else {
	        // Passing the view's own size as bounds makes buildTextInfo produce fractions of this
	        // view, which CanvasRenderer then draws.
	        contentBounds.set(0, 0, textWidth, textHeight);
	        CanvasRenderer.render(buildTextInfo(0, 0, contentBounds), canvas);
        }
	}
	
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The frame is inset by half the padding so that the corner icons fit within the view; at
		// density 2 the inset is 25px, the icon radius is 25px, and the top-left icon spans 0 to
		// 50.
		frameBounds.set(halfPadding, halfPadding, w - halfPadding, h - halfPadding);
        int iconRadius = (int) (25 * density) / 2;
        clearIconBounds.set(frameBounds.left - iconRadius, frameBounds.top - iconRadius, frameBounds.left + iconRadius, frameBounds.top + iconRadius);
        iconRadius = (int) (25 * density) / 2;
        resizeIconBounds.set(frameBounds.right - iconRadius, frameBounds.bottom - iconRadius, frameBounds.right + iconRadius, frameBounds.bottom + iconRadius);
        // The handle bounds are passed to the gesture handler only while the view is not selected.
        if (!selected && gestureHandler != null) {
        	gestureHandler.setHandleBounds(clearHandleId, clearIconBounds);
        	gestureHandler.setHandleBounds(resizeHandleId, resizeIconBounds);
        	gestureHandler.setHandleBounds(moveHandleId, frameBounds);
        	gestureHandler.setHandleBounds(rotateHandleId, frameBounds);
        }
        // After a resize drag this keeps the center fixed; for example, if the width grows by 100,
        // x moves left by 50.
        if (needsReposition) {
        	setX(getX() - (w - oldw)/2);
        	setY(getY() - (h - oldh)/2);
        }
	}

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The superclass runs for its default behavior, but its result is replaced by the gesture
        // handler's.
        super.onTouchEvent(event);
        return gestureHandler.handleTouch(event);
    }
    
    public final void beginEditing() {
		setEditing(true);
		openTextEntry();
	}
	
	public final void endEditing() {
		setEditing(false);
	}

	/**
	 * Distinct keys under which the four handles are registered with gestureHandler.
	 */
	private int clearHandleId = 1;
	private int resizeHandleId = 2;
	private int moveHandleId = 3;
	private int rotateHandleId = 4;
	private final float density;
	private CharSequence text;
	private int color;
	private Rect bounds;
	// The left and top of bounds don't represent the location of this
	// view. The real location is the top left of this view's frame rect.
	private Paint.Align alignment;
	private boolean dropShadow;
	boolean needsReposition;
	private boolean handlesHidden;
	
    private Font font;
    /**
     * Text size in pixels, always clamped to the range from minTextSize to maxTextSize by
     * setTextSize.
     */
    float textSize;
    private int minTextSize, maxTextSize, defaultTextSize;
	boolean selected;
	private int padding;
	private int halfPadding;
	/**
	 * These include the padding on both sides, so the text itself is textWidth - 2 * padding wide.
	 */
	int textWidth;
	int textHeight;
	private Rect contentBounds;
	private Rect clearIconBounds;
	private Rect resizeIconBounds;
	private Rect frameBounds;
	private Paint borderPaint;
    private GestureHandler gestureHandler;
	private Bitmap clearIcon;
	private Bitmap resizeIcon;
	TextViewListener callback = defaultListener;
	private boolean ready;
	private boolean initializing;

	final void openTextEntry() {
		requestFocus();
        // The context must be a FragmentActivity; any other context fails with a
        // ClassCastException.
        TextEntryFragment.show3((FragmentActivity) getContext());
	}

	public final void handleTap() {
        if (!selected) {
        	// If the callback returns false, the tap is treated as unhandled and the view becomes
        	// selected.
        	if (!callback.onTap(this)) {
        		setEditing(true);
        	}
        }
	}
	
	final void setEditing(final boolean selected) {
		// Nothing happens when the state is unchanged, so bringToFront and invalidate do not run
		// twice.
		if (this.selected != selected) {
			this.selected = selected;
			// After hideHandles the clear and resize handles stay disabled even when the view is
			// selected again.
			if (!handlesHidden) {
				gestureHandler.setHandleEnabled(clearHandleId, selected);
				gestureHandler.setHandleEnabled(resizeHandleId, selected);
			}
			if (selected) {
				bringToFront();
			}
			invalidate(); // to draw border
		}
	}

	final void translate(final float dx, final float dy) {
		float x = getX();
		float y = getY();
		x += dx;
		y += dy;
		setX(x);
		setY(y);
	}

	public final boolean isReady() {
		return ready;
	}

	public final void applyState(final TextProperties state) {
		TextProperties properties = captureState();
		properties.copyFrom(state);
		setText(properties.getText());
		ready = properties.isReady();
		setAlignment(properties.getAlignment());
		setColor(properties.getColor());
		setFont(properties.getFont());
    }

	public final TextProperties captureState() {
		TextProperties properties = new TextProperties();
		properties.setText(text, ready);
		properties.setColor(color);
		properties.setAlignment(alignment);
		properties.setFont(font);
		properties.finish();
		return properties;
	}
    
    public final TextInfo getTextInfo() {
    	// Requires the view to be attached to a View parent, because the parent's size is the
    	// frame of reference for the fractions.
    	if (getParent() == null) {
    		throw new IllegalStateException("getParent() is null");
    	}
    	if (!View.class.isInstance(getParent())) {
    		throw new IllegalStateException("getParent() isn't a View");
    	}
    	View parentView = View.class.cast(getParent());
    	return buildTextInfo(getX(), getY(), new Rect(0, 0, parentView.getWidth(), parentView.getHeight()));
	}

	private TextInfo buildTextInfo(final float x, final float y, final Rect bounds) {
		TextInfo info = new TextInfo();
		// For example, with CENTER alignment, x 100, padding 50 and textWidth 300, tw is 200 and
		// tx becomes 250; with a bounds 1000 wide, info.x is 0.25.
		float tw = textWidth - padding * 2;
		float tx = padding + x;
		float ty = padding + y;
		tx -= bounds.left;
		ty -= bounds.top;
		if (alignment == Paint.Align.CENTER) {
			tx += tw / 2;
		}
		else if (alignment == Paint.Align.RIGHT) {
			tx += tw;
		}
		info.x = tx / bounds.width();
		info.y = ty / bounds.height();
		// The size is stored relative to the bounds width; a textSize of 40 in a bounds 1000 wide
		// gives 0.04.
		info.size = textSize/bounds.width();
		info.dropShadow = dropShadow;
		// Formats the color as eight ARGB hex digits, so opaque white becomes #FFFFFFFF, which
		// Color.parseColor reads back.
		info.color = String.format("#%1$08X", color);
		info.text = text.toString();
		info.fontName = font.name;
		info.alignment = alignment;
		info.dropShadow = dropShadow;
		return info;
	}

	/**
	 * Reverses buildTextInfo using the bounds given to setBounds, which must be set first; info.x
	 * 0.25 in 1000 gives 250, minus 100 for CENTER, minus padding 50, which returns x to 100.
	 */
	public final void applyTextInfo(final TextInfo info) {
		ready = false;
		setText(info.text);
		setAlignment(info.alignment);
		setColor(Color.parseColor(info.color));
		setFont(ColorPalette.getInstance().getFont(info.fontName));
		// The size is set before tw is computed, so textWidth already reflects the new font and
		// size.
		setTextSize(bounds.width() * info.size);
		setDropShadow(info.dropShadow);
		float tw = textWidth - padding * 2;
		float tx = info.x * bounds.width();
		float ty = info.y * bounds.height();
		if (alignment == Paint.Align.CENTER) {
			tx -= tw / 2;
		}
		else if (alignment == Paint.Align.RIGHT) {
			tx -= tw;
		}
		tx += -padding + bounds.left;
		ty += -padding + bounds.top;
		setX((int)tx);
		setY((int)ty);
	}

	private void setText(final CharSequence text) {
		this.text = text;
		updateLayout(true);
	}
	
	private void setColor(final int color) {
		this.color = color;
		invalidate();
	}
	
	private void setTextSize(final float size) {
		// For example, with a minimum of 12 and a maximum of 100, a request of 150 is stored as
		// 100.
		textSize = Math.max(minTextSize, Math.min(maxTextSize, size));
		updateLayout(false);
	}

	private void setFont(final Font font) {
		this.font = font;
		updateLayout(true);
	}

	public final Font getFont() {
		return font;
	}
	
	private void setAlignment(final Paint.Align alignment) {
		this.alignment = alignment;
		invalidate();
	}
	
	public final void setBounds(final Rect bounds) {
		this.bounds = bounds;
	}

	public final void setDropShadow(final boolean dropShadow) {
		this.dropShadow = dropShadow;
		invalidate();
	}
	
	private void updateLayout(final boolean reposition) {
		if (initializing) {
			return;
		}
		
		TextPaint textPaint = new TextPaint();
		textPaint.setTypeface(font.typeface);
		textPaint.setTextScaleX(1.0f);
		textPaint.setTextSize(textSize);
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

		Rect subStringBounds = new Rect();
		// Wrapping each line in dots makes leading and trailing spaces count toward its ink
		// bounds; the width of the two dots is then subtracted.
		String dot = "..";
		textPaint.getTextBounds(dot, 0, dot.length(), subStringBounds);
		float dotLength = subStringBounds.width();

		// These are just temporary objects used by this block.
		StringBuilder stringBuilder = new StringBuilder();

		// Find background with maximum text width and number of lines
		float lineHeight = fontMetrics.leading - fontMetrics.top;
		float maxTextWidth = 0;
		float maxbgHeight = 0;

		// split drops trailing empty strings, so "a\n\n" measures as one line, while empty text
		// still yields one empty line.
		String[] lines = text.toString().split("\n");
		for (String line : lines) {
			line = stringBuilder.append(".").append(line).append(".").toString();
			stringBuilder.setLength(0);
			textPaint.getTextBounds(line, 0, line.length(), subStringBounds);
			maxTextWidth = Math.max(maxTextWidth, subStringBounds.width() - dotLength);
			maxbgHeight += lineHeight;
		}
    	float tw = maxTextWidth + padding * 2;
    	float th = maxbgHeight + padding * 2;
		
        if (reposition) {
        	// Keeps the text's anchor fixed as it grows; with CENTER alignment, a width change
        	// from 200 to 300 moves the view left by 50, RIGHT moves it by 100, and LEFT does not
        	// move it.
        	translate(-(alignment == Paint.Align.CENTER ? (tw - textWidth)/2 : (alignment == Paint.Align.RIGHT ? tw - textWidth : 0)), 0);
        }
        textWidth = (int)tw;
        needsReposition = false;
		requestLayout();
		needsReposition = false;
		textHeight = (int)th;
		requestLayout();
	}

	/**
	 * The variables named measuredWidth and measuredHeight hold modes: EXACTLY takes the size
	 * given, AT_MOST caps the text size at that limit, and UNSPECIFIED uses the text size.
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int measuredWidth = View.MeasureSpec.getMode(widthMeasureSpec);
		int measuredHeight = View.MeasureSpec.getMode(heightMeasureSpec);
		int measuredSizeWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int measuredSizeHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		int w = measuredWidth == View.MeasureSpec.EXACTLY ? measuredSizeWidth : (measuredWidth == View.MeasureSpec.AT_MOST ? Math.min(measuredSizeWidth, textWidth) : textWidth);
		int h = measuredHeight == View.MeasureSpec.EXACTLY ? measuredSizeHeight : (measuredHeight == View.MeasureSpec.AT_MOST ? Math.min(measuredSizeHeight, textHeight) : textHeight);
		setMeasuredDimension(w, h);
	}

	/**
	 * The rotate handle stays enabled, and from now on setEditing no longer re-enables clear or
	 * resize.
	 */
	public final void hideHandles() {
		handlesHidden = true;
		gestureHandler.setHandleEnabled(clearHandleId, false);
		gestureHandler.setHandleEnabled(resizeHandleId, false);
		gestureHandler.setHandleEnabled(moveHandleId, false);
	}
}
