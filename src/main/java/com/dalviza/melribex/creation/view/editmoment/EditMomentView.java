/*
 * Shows one moment as a still image cropped into a frame whose aspect is fixed by its Dimension,
 * with the moment's texts overlaid in an EditMomentTextHolderLayout. setMoment starts the image
 * load, stores the rotation and crop rect in a CropCalculator and hands the texts to the text
 * holder. onMeasure shapes the view to the Dimension, and onLayout recomputes the image matrix
 * from the content view's frame whenever a drawable is present.
 */
package com.dalviza.melribex.creation.view.editmoment;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.glide.GlideApp;

public class EditMomentView extends FrameLayout {

    /**
     * Last moment given to setMoment.
     */
    public CreationMoment moment;
    @Bind(R.id.content)
    View contentView;
    @Bind(R.id.still)
    ImageView stillImage;
    @Bind(R.id.textRoot)
    public EditMomentTextHolderLayout textHolder;
    /**
     * Null until setMoment is called; while null, onMeasure passes the parent's specs through
     * unchanged.
     */
    private Dimension dimension;
    private CropCalculator cropCalculator = new CropCalculator();
    /**
     * Reused rect that holds the content view's frame.
     */
    private final RectF cropBounds = new RectF();

    public EditMomentView(Context context) {
        this(context, null);
    }

    public EditMomentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditMomentView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        // In a layout editor preview nothing is inflated or bound, so the bound fields stay null.
        if (!isInEditMode()) {
            inflate(context, R.layout.view_creation_edit_moment, this);
            ButterKnife.bind(this);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float desiredWidth, desiredHeight;
        desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        desiredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        ViewGroup.LayoutParams lp;
        // The spec sizes are read whatever the mode, so a zero size, such as an UNSPECIFIED spec
        // may give, skips the reshaping. The derived specs are AT_MOST, and the same sizes are
        // written into the layout params, which must therefore be non-null.
        if (null != dimension && 0 != desiredWidth && 0 != desiredHeight) {
            lp = getLayoutParams();
            switch (dimension) {
                case LANDSCAPE:
                    // Height follows width: height = width / aspectRatio.
                    desiredHeight = desiredWidth / Dimension.LANDSCAPE.aspectRatio;
                    widthMeasureSpec = View.MeasureSpec
                            .makeMeasureSpec((int) desiredWidth, View.MeasureSpec.AT_MOST);
                    heightMeasureSpec = View.MeasureSpec
                            .makeMeasureSpec((int) desiredHeight, View.MeasureSpec.AT_MOST);
                    lp.width = (int) desiredWidth;
                    lp.height = (int) desiredHeight;
                    break;
                case PORTRAIT:
                    // Width follows height: width = height * aspectRatio.
                    desiredWidth = desiredHeight * Dimension.PORTRAIT.aspectRatio;
                    widthMeasureSpec = View.MeasureSpec
                            .makeMeasureSpec((int) desiredWidth, View.MeasureSpec.AT_MOST);
                    heightMeasureSpec = View.MeasureSpec
                            .makeMeasureSpec((int) desiredHeight, View.MeasureSpec.AT_MOST);
                    lp.width = (int) desiredWidth;
                    lp.height = (int) desiredHeight;
                    break;
                case SQUARE:
                    // The shorter side sets both: 1080 x 1500 gives 1080 x 1080.
                    if (desiredWidth > desiredHeight) {
                        widthMeasureSpec = heightMeasureSpec = View.MeasureSpec
                                .makeMeasureSpec((int) desiredHeight, View.MeasureSpec.AT_MOST);
                        lp.width = lp.height = (int) desiredHeight;
                    } else {
                        widthMeasureSpec = heightMeasureSpec = View.MeasureSpec
                                .makeMeasureSpec((int) desiredWidth, View.MeasureSpec.AT_MOST);
                        lp.width = lp.height = (int) desiredWidth;
                    }
                    break;
                default:
                    break;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cropping waits until an image drawable exists; the crop rect is the content view's frame
        // in this view's coordinates, taken after the children are laid out.
        if (null != this.stillImage.getDrawable()) {
            this.cropBounds.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
            cropCalculator.cropRect.set(cropBounds);
            applyCrop();
        }
    }

    private void applyCrop() {
        // A zero-area crop rect skips the update; otherwise the drawable must be non-null, because
        // its intrinsic size is read.
        if (0 != cropCalculator.cropRect.width() * cropCalculator.cropRect.height()) {
            cropCalculator.imageSize.set(
                    stillImage.getDrawable().getIntrinsicWidth(),
                    stillImage.getDrawable().getIntrinsicHeight()
            );
            stillImage.setImageMatrix(cropCalculator.computeTransform());
            stillImage.invalidate();
        }
    }

    public void setMoment(Dimension dimension, CreationMoment moment) {
        this.moment = moment;
        this.dimension = dimension;
        // The placeholder colour is shown while loading, on error and for a null source.
        GlideApp.with(getContext()).
                load(moment.getMediaItem().getSourceUri()).
                withPlaceholderId(R.color.fg_color_placeholder).
                withErrorId(R.color.fg_color_placeholder).
                withFallbackId(R.color.fg_color_placeholder).
                transition(DrawableTransitionOptions.withCrossFade()).
                into(stillImage);
        cropCalculator.rotation = moment.getUserRotation();
        cropCalculator.unitRect.set(moment.getCropRect());
        // The rotation and unit crop rect are set before applyCrop, so the matrix uses this
        // moment's values.
        applyCrop();
        textHolder.setMoment(moment);
    }

    public void setEditable(boolean editable) {
        this.textHolder.setEditable(editable);
    }
}
