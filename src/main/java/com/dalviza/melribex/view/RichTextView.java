/*
 * Renders a RichText as styled, optionally clickable text and cuts it to the maximum line count
 * with an ellipsis on the first draw. setRichText copies the plain text, swaps each item's
 * original range for the item's own text and spans it, shifting later offsets by how much earlier
 * replacements grew or shrank. Clicks on a span go to the deprecated listener, if set, and then to
 * the itemClicks relay. needsTruncation is set by setRichText and by detaching, and cleared by the
 * first draw that has a layout.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.api.melribex.RichTextItem;
import com.dalviza.melribex.util.Styles;
import com.jakewharton.rxrelay.PublishRelay;

/**
 * View for displaying rich text using the Melribex API's RichText capabilities.
 */
public class RichTextView extends AppCompatTextView {

    private int linkColor, linkStyle;
    private boolean linkClickable;
    private boolean needsTruncation = true;
    /**
     * With the default 0, no URL item is embedded; skipped URL items keep their original text, get
     * no span and add no offset shift.
     */
    private int maxLinksToEmbed = 0;
    private OnRichTextItemClickedListener itemClickedListener;
    private SpannableStringBuilder spannableText;
    public PublishRelay<RichTextItem> itemClicks = PublishRelay.create();

    public interface OnRichTextItemClickedListener {
        void onItemClicked(RichTextItem item);
    }

    public RichTextView(Context context) {
        this(context, null);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linkClickable = true;
        linkStyle = Typeface.BOLD;
        setLinkColor(Styles.getAccentColor(getContext()));
    }

    public void setLinkClickable(boolean linkClickable) {
        this.linkClickable = linkClickable;
    }

    /**
     * Read by each clickable span at draw time, so a change shows on existing clickable spans when
     * they redraw; colour-only spans keep the colour they were created with.
     */
    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    /**
     * Typeface.BOLD maps to Typeface.DEFAULT_BOLD and any other value goes through
     * Typeface.defaultFromStyle; only clickable spans use it.
     */
    public void setLinkStyle(int linkStyle) {
        this.linkStyle = linkStyle;
    }

    public void setMaxLinksToEmbed(int maxLinks) {
        this.maxLinksToEmbed = maxLinks;
    }

    /** @deprecated Use {@link #itemClicks} instead */
    @Deprecated
    public void setOnRichTextItemClickedListener(OnRichTextItemClickedListener listener) {
        this.itemClickedListener = listener;
    }

    public void setRichText(RichText richText) {
        if (richText == null) {
            return;
        }

        needsTruncation = true;

        spannableText = new SpannableStringBuilder(richText.getText());

        // Item offsets refer to the original text, so each replacement's growth is added to later
        // offsets. Example: an item at offset 5 of length 4 replaced by 10 characters adds 6, so
        // the next item at offset 20 is spanned from 26. This holds only while items arrive in
        // ascending, non-overlapping order.
        int offsetAdjustment = 0;
        int linksAdded = 0;

        for (final RichTextItem item : richText.getTextItems()) {
            // Check to see if contains URL link
            if (item.getTextType().equals("URL")) {
                if (linksAdded < maxLinksToEmbed) {
                    applySpan(item, item.getOffset() + offsetAdjustment);
                    offsetAdjustment += item.getText().length() - item.getLength();
                    linksAdded++;
                }
            } else {
                applySpan(item, item.getOffset() + offsetAdjustment);
                offsetAdjustment += item.getText().length() - item.getLength();
            }
        }

        // LinkMovementMethod routes touches to the ClickableSpans; without it they do not react to
        // taps.
        if (linkClickable) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }

        super.setText(spannableText);
    }

    private void applySpan(final RichTextItem item, int spanStart) {
        // The span covers the replacement text, from spanStart to spanStart plus the item text
        // length, not the item's original length.
        spannableText.replace(spanStart, spanStart + item.getLength(), item.getText());

        if (linkClickable) {
            spannableText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (itemClickedListener != null) {
                        itemClickedListener.onItemClicked(item);
                    }
                    itemClicks.call(item);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(linkColor);
                    ds.setUnderlineText(false);
                    if (linkStyle == Typeface.BOLD) {
                        ds.setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        ds.setTypeface(Typeface.defaultFromStyle(linkStyle));
                    }
                }
            },
                                  spanStart, spanStart + item.getText().length(),
                                  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else { // Just color the text
            ForegroundColorSpan span = new ForegroundColorSpan(linkColor);
            spannableText.setSpan(span,
                                  spanStart, spanStart + item.getText().length(),
                                  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsTruncation && getLayout() != null) {
            int maxLines = getMaxLines();
            CharSequence text = getText();

            // getMaxLines returns -1 when no line-count limit is set, which skips the cut.
            if (maxLines != -1 && getLayout() != null && getLayout().getLineCount() > maxLines) {
                // Make room for the ellipsis
                int ellipsisMargin = 3;
                // Example: with maxLines 2 and the second line ending at character 80, the text is
                // cut to 77 characters and "..." is appended, giving 80; when that line end is 3
                // or less, nothing is cut.
                int end = getLayout().getLineEnd(maxLines - 1);
                if (end - ellipsisMargin > 0) {
                    end -= ellipsisMargin;
                    text = text.subSequence(0, end);
                    text = new SpannableStringBuilder(text).append("...");
                }
            }

            // Runs even when nothing is cut. After a cut the spans within the kept text are
            // preserved.
            setText(text);

            // Cleared so the draw that follows the setText above does not truncate again.
            needsTruncation = false;
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Reattaching then repeats the pass, now on the already truncated text.
        needsTruncation = true;
        super.onDetachedFromWindow();
    }
}
