/*
 * Lets the user edit one frame of a multi-frame item: its crop and rotation through a zoomable
 * photo view, its overlay texts, the title on the first frame, a shared watermark and a number of
 * extra copies. onCreate picks the frame from the saved bundle or the intent and loads its image,
 * then defers further setup to a callback that runs after the photo view is laid out. Edits stay
 * in the views until saveFrameState copies crop, rotation, texts and watermark back into the frame
 * and model and saves it. This happens on accept and before every frame change in shiftFrame,
 * which then rebuilds the screen with showFrame. Tapping a text goes through selectText, which
 * shows or hides the property fragment, while the controller sends property changes back through
 * applyTextProperties onto activeTextView.
 */
package com.dalviza.melribex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apptimize.ApptimizeVar;
import com.dalviza.melribex.activity.externalEditMoment.ExternalEditMomentActivity;
import com.dalviza.melribex.cache.FrameDrawable;
import com.dalviza.melribex.dialog.DialogUtils;
import com.dalviza.melribex.editor.EditorListener;
import com.dalviza.melribex.editor.TextPropertyController;
import com.dalviza.melribex.fragment.ui.TextPropertyFragment;
import com.dalviza.melribex.text.TextProperties;
import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.model.TextInfo;
import com.dalviza.melribex.util.BundleUtil;
import com.dalviza.melribex.util.ColorPalette;
import com.dalviza.melribex.util.DrawableUtils;
import com.dalviza.melribex.util.KeyboardUtils;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Session2;
import com.dalviza.melribex.view.GridTouchImageView;
import com.dalviza.melribex.widget.ImageTouchHelper;
import com.dalviza.melribex.widget.ResizableTextView;
import com.dalviza.melribex.widget.TextPropertyListener;
import com.dalviza.melribex.widget.TextViewListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditMomentActivity extends BaseActivity
		implements View.OnClickListener, EditorListener, TextViewListener,
				   TextPropertyListener {
	/**
	 * Frame being edited; its crop, rotation and texts are only updated from the views when
	 * saveFrameState runs.
	 */
	FrameData currentFrame;
	int requestCode;

	private GridTouchImageView photoView;

	private RelativeLayout rootLayout;
	private Button          rotateButton;
	private Button          duplicateButton;
	private Button          textButton;
	private Button          deleteButton;
	private Button         externalButton;

	private ImageView       prevButton;
	private ImageView       nextButton;
	private TextView        duplicateCountText;
	private TextView        pageCountText;
	private View titleButton;

	private Rect canvasRect;

	/**
	 * Extra copies of the current frame to create on save; reset to 0 once they are made.
	 */
	int duplicateCount = 0;

	/**
	 * Overlay texts of the current frame, without watermarkView. On frame 0, saveFrameState treats
	 * entry 0 as the title, and showFrame adds the title first.
	 */
	List<ResizableTextView> textViews = new ArrayList<ResizableTextView>();
	ResizableTextView watermarkView;
	ResizableTextView activeTextView;

	TextPropertyController editController;

	/**
	 * Evaluated once when the activity is constructed, so a later sign-in or verification is not
	 * seen here.
	 */
	boolean userVerified = (Session2.getInstance().getCurrentUser() != null && Session2.getInstance().getCurrentUser().isVerified());

	/**
	 * The extras set here are read back in onCreate, and the same request code is passed to
	 * startActivityForResult.
	 */
	public static void start(Activity activity, int requestCode, Uri dataUri, int frameNumber) {
		Intent intent = new Intent(activity, EditMomentActivity.class);
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("frameNumber", frameNumber);
		intent.setData(dataUri);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_moment);
		setupActionBar(ActionBarSubtitle.EDIT, ActionBarTitle.DEFAULT);

		Resources res = getResources();

		rootLayout          = (RelativeLayout)      findViewById(R.id.root);
		photoView           = (GridTouchImageView)  findViewById(R.id.photoView);
		rotateButton        = (Button)              findViewById(R.id.rotate_button);
		duplicateButton     = (Button)              findViewById(R.id.duplicate_button);
		textButton          = (Button)              findViewById(R.id.text_button);
		deleteButton        = (Button)              findViewById(R.id.delete_button);

		externalButton      = (Button)              findViewById(R.id.external_button);
		duplicateCountText  = (TextView)            findViewById(R.id.duplicate_count);
		prevButton          = (ImageView)           findViewById(R.id.prev_button);
		nextButton          = (ImageView)           findViewById(R.id.next_button);
		pageCountText       = (TextView)            findViewById(R.id.i_of_n_text);
		titleButton         = findViewById(R.id.clickFotTitleButton);

		rotateButton.setOnClickListener(this);
		duplicateButton.setOnClickListener(this);
		textButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		externalButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
		titleButton.setOnClickListener(this);

		int iconSize = DrawableUtils.dpToPx(24);
		final int stateColor = res.getColor(R.color.fg_color_black);

		DrawableUtils.setIcon(rotateButton    , DrawableUtils.resize(DrawableUtils.tint(res.getDrawable(R.drawable.fg_icon_rotate), stateColor), iconSize, iconSize));
		DrawableUtils.setIcon(duplicateButton , DrawableUtils.resize(DrawableUtils.tint(res.getDrawable(R.drawable.fg_icon_duplicate), stateColor), iconSize, iconSize));
		DrawableUtils.setIcon(textButton      , DrawableUtils.resize(DrawableUtils.tint(res.getDrawable(R.drawable.fg_icon_text), stateColor), iconSize, iconSize));
		DrawableUtils.setIcon(deleteButton    , DrawableUtils.resize(DrawableUtils.tint(res.getDrawable(R.drawable.fg_icon_delete), stateColor), iconSize, iconSize));
		DrawableUtils.setIcon(externalButton, DrawableUtils.resize(DrawableUtils.tint(res.getDrawable(R.drawable.fg_icon_filters), stateColor), iconSize, iconSize));

		photoView.setOnTouchListener(new PhotoTouchListener(this));

		// setup text edit controller
		editController = TextPropertyController.create(this, getSupportFragmentManager());
		editController.initialize();
        editController.setListener(this);

		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
			requestCode     = savedInstanceState.getInt("requestCode");
			// The saved frame number is the frame shown when the state was saved, whatever the
			// request code, so the saved crop, rotation and texts go back to that frame.
			currentFrame = getMelribex().getFrame(savedInstanceState.getInt("frameNumber", 0));
			// Each saved value falls back to what the frame already stores when its key is
			// missing.
			currentFrame.crop = BundleUtil.getRectF(savedInstanceState, "crop", currentFrame.crop);
			currentFrame.rotation = savedInstanceState.getFloat("rotation", currentFrame.rotation);
			duplicateCount = savedInstanceState.getInt("duplicateCount", 0);
		} else {
			loadMelribex();
			requestCode     = getIntent().getIntExtra("requestCode", 0);
			// Request code 3 always opens the first frame and ignores the frameNumber extra.
			if (requestCode == 3) {
				currentFrame = getMelribex().getFrame(0);
			} else {
				currentFrame    = getMelribex().getFrame(getIntent().getIntExtra("frameNumber", 0));
			}
			duplicateCount = 0;
		}

		loadFrameImage(currentFrame.crop, currentFrame.rotation);

		// A square as wide as the display, for example 1080 wide gives (0, 0, 1080, 1080). It
		// bounds every text view, so it must be set before createTextView is first called just
		// below.
		int w = getWindowManager().getDefaultDisplay().getWidth();
		canvasRect = new Rect(0, 0, w, w);

		watermarkView = createTextView();
		watermarkView.setDropShadow(true);
		watermarkView.hideHandles();
		watermarkView.endEditing();
		watermarkView.setCallback(this);

		// The watermark position is enforced before the view takes it, so the view starts where
		// the model requires.
		if (getMelribex().hasWatermark()) {
			TextInfo watermark = getMelribex().watermark;
			watermark.enforceWatermarkPosition();
			watermarkView.applyTextInfo(watermark);
			watermarkView.setVisibility(View.VISIBLE);
			watermarkView.setDropShadow(true);
		} else  {
			watermarkView.setVisibility(View.GONE);
		}

		Context context = MelribexApplication.getAppContext();
		// The remote Apptimize variable is only consulted when the local preference is off, so
		// either one can turn the button on.
		boolean externalEditorsEnabled = Prefs.getBoolean(context.getString(R.string.fg_pref_external_editors_enabled), false);
		if (!externalEditorsEnabled) {
			ApptimizeVar<Boolean> externalEditorEnabledVar = ApptimizeVar.createBoolean("externalEditorEnabled", false);
			externalEditorsEnabled = externalEditorEnabledVar.value();
		}

		externalButton.setVisibility(externalEditorsEnabled ? View.VISIBLE : View.GONE);

		ImageTouchHelper.runAfterLayout(photoView, new ImageTouchCallback(this, savedInstanceState));
	}

	@Override
	public final void editWatermark() {
		selectText(watermarkView);
		watermarkView.beginEditing();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Editing is cancelled first so the state is saved with no edit in progress.
		if (editController.isActive()) {
			cancelEditing();
		}

		saveState(outState);
		// Crop and rotation are taken live from photoView, not from currentFrame, so unsaved
		// changes survive a restart.
		outState.putInt("frameNumber", currentFrame.order);
		outState.putInt("requestCode", requestCode);
		outState.putParcelable("crop", photoView.getCrop());
		outState.putFloat("rotation", photoView.getRotation());
		outState.putInt("duplicateCount", duplicateCount);
		// Array order matches textViews; activeTextId is the index of the active view and is left
		// out when the active view is the watermark or none.
		Bundle[] textInfos = new Bundle[textViews.size()];
		for (int i = 0; i < textViews.size(); ++i) {
			ResizableTextView textView = textViews.get(i);
			textInfos[i] = textView.getTextInfo().toBundle();
			if (textView == activeTextView) {
				outState.putInt("activeTextId", i);
			}
		}
		outState.putParcelableArray("textInfos", textInfos);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		setMenuItemVisible(R.id.menu_item_accept, true);
		return true;
	}

	@Override
	protected final boolean onCancelSelected(MenuItem item) {
        KeyboardUtils.hideKeyboard(photoView);
		setResult(RESULT_CANCELED);
		finish();
		return true;
	}

	@Override
	protected final boolean onAcceptSelected() {
		// Accept writes the views into the model and saves. Cancel does not, but frames left
		// earlier through shiftFrame were already saved.
		saveFrameState();
		setResult(RESULT_OK);
		finish();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// For request code 4 the model is reloaded and the activity finishes whatever the result
		// code. The controller below is still offered every result.
		case 4:
			reloadMelribex();
			finish();
			break;
		}

		if (editController.handleActivityResult(requestCode, resultCode, data)) {
		}

	}

	@Override
	public final boolean onBackSelected() {
		// Clears the selection first, which also hides the property fragment and drops text views
		// that report isReady.
		selectText(null);
		return super.onBackSelected();
	}

	@Override
	public void onClick(View v) {
		if (v == rotateButton) {
			// Adds 90 degrees per tap without wrapping, for example 270 becomes 360 and then 450,
			// and keeps the current crop.
			float rotation = photoView.getRotation();
			rotation += 90;
			loadFrameImage(photoView.getCrop(), rotation);
		} else if (v == duplicateButton) {
			setDuplicateCount(duplicateCount + 1);
		} else if (v == textButton || v == titleButton) {
		    titleButton.setVisibility(View.GONE);

			// Adds a blank text, which addText positions with updatePosition, then taps and
			// selects it so it can be edited at once.
			ResizableTextView resizableTextView = addText((TextInfo)null);
            resizableTextView.handleTap();
			selectText(resizableTextView);

		} else if (v == deleteButton) {
			new AlertDialog.Builder(this)
			       .setMessage(R.string.fg_string_are_you_sure)
			       .setPositiveButton(R.string.fg_string_yes, new DeleteConfirmListener(this))
			       .setNegativeButton(R.string.fg_string_no, null)
			       .show();
		} else if (v == externalButton) {
		    ExternalEditMomentActivity.start(this, getMelribex().getDataUri(), currentFrame.order);
		} else if (v == prevButton) {
			shiftFrame(-1);
		} else if (v == nextButton) {
			shiftFrame(1);
		}
	}

	/**
	 * Creates a text view and registers it in textViews. With a TextInfo its stored state is
	 * applied; with null the view only updates its position.
	 */
	private ResizableTextView addText(TextInfo textInfo) {
		ResizableTextView resizableTextView = createTextView();
		textViews.add(resizableTextView);
		if (textInfo != null) {
			resizableTextView.applyTextInfo(textInfo);
		} else {
			resizableTextView.updatePosition();
		}
		return resizableTextView;
	}

	/**
	 * Adds the view to rootLayout but not to textViews; callers decide that, which keeps
	 * watermarkView out of the list.
	 */
	private ResizableTextView createTextView() {
		ResizableTextView resizableTextView = new ResizableTextView(this);
		resizableTextView.setCallback(this);
		resizableTextView.setBounds(canvasRect);
		rootLayout.addView(resizableTextView);
		return resizableTextView;
	}

	/**
	 * The label shows the total number of copies, for example a count of 2 shows x3; at 0 it is
	 * hidden but keeps its space.
	 */
	private void setDuplicateCount(int count) {
		duplicateCount = count;
		if (count == 0) {
			duplicateCountText.setVisibility(View.INVISIBLE);
		} else {
			duplicateCountText.setVisibility(View.VISIBLE);
			duplicateCountText.setText("x" + (count + 1));
			duplicateCountText.bringToFront();
		}
	}

	final void showFrame() {
		// Rebuilds the screen for currentFrame: clears the list, reloads the image, removes old
		// text views, then adds the title and frame texts.
		textViews.clear();

		photoView.setBackgroundColor(Prefs.getFrameBackgroundColor());

		loadFrameImage(currentFrame.crop, currentFrame.rotation);

		for (int i = 0; i < rootLayout.getChildCount(); ++i) {
			View view = rootLayout.getChildAt(i);
			if (ResizableTextView.class.isInstance(view)) {
				if (!watermarkView.equals(view)) {
					// Decrementing i after removal makes the next child, which shifts into index
					// i, be checked too; the watermark view is kept.
					rootLayout.removeViewAt(i--);
				}
			}
		}

		LocalMelribex melribex = getMelribex();
		titleButton.setVisibility(View.GONE);
		// On frame 0 the title moves from the model into a view and the model field is cleared;
		// saveFrameState writes it back from the first view.
		if (currentFrame.order == 0) {
			if (melribex.hasTitle()) {
				addText(melribex.title);
				melribex.title = null;
			} else {
				titleButton.setVisibility(View.VISIBLE);
			}
		}

		for (TextInfo textInfo : currentFrame.texts) {
			addText(textInfo);
		}

		// Page label, for example order 1 of 3 frames passes 2 and 3 to the format string.
		if (melribex.frameCount() > 1) {
			pageCountText.setText(getString(R.string.fg_string_i_of_n, currentFrame.order + 1, melribex.frameCount()));
			pageCountText.setVisibility(View.VISIBLE);
		} else {
			pageCountText.setVisibility(View.INVISIBLE);
		}
		prevButton.setVisibility(currentFrame.order > 0 ? View.VISIBLE : View.GONE);
		// Next is shown only when a later frame exists, for example order 2 of 3 frames hides it.
		nextButton.setVisibility(currentFrame.order < melribex.frameCount() - 1 ? View.VISIBLE : View.GONE);
	}

	private void saveFrameState() {
		RectF crop          = photoView.getCrop();
		float rotation      = photoView.getRotation();
		LocalMelribex melribex = getMelribex();
		currentFrame.crop = crop;
		currentFrame.rotation = rotation;

		// The first view is taken out of textViews, though not out of the layout, so the loop
		// below does not also store it as a frame text.
		if (currentFrame.order == 0 && textViews.size() > 0) {
			ResizableTextView first = textViews.remove(0);
			if (!first.isReady()) {
				melribex.title = first.getTextInfo();
			}
		}

		// The watermark is only written when the model already has one, and its position is
		// enforced again before storing.
		if (melribex.watermark != null) {
			TextInfo watermark = watermarkView.getTextInfo();
			watermark.enforceWatermarkPosition();
			melribex.watermark = watermark;
		}

		// Frame texts are rebuilt from scratch; views reporting isReady are not stored.
		currentFrame.texts.clear();

		for (ResizableTextView textView : textViews) {
			if (!textView.isReady()) {
				currentFrame.texts.add(textView.getTextInfo());
			}
		}

		if (duplicateCount > 0) {
			// Each call duplicates the frame at the current order, so N presses make N copies; the
			// count is cleared before saving.
			for (int i = 0; i < duplicateCount; ++i) {
				melribex.duplicateFrame(currentFrame.order);
			}
			setDuplicateCount(0);
		}
		saveMelribex();
	}

	private void shiftFrame(int increment) {
		int newIndex = currentFrame.order + increment;
		// Out-of-range moves are ignored, for example with 3 frames order 2 plus 1 gives 3 and
		// returns before anything is saved.
		if (newIndex < 0 || newIndex > getMelribex().frameCount() - 1) {
			return;
		}
		saveFrameState();
		currentFrame = getMelribex().getFrame(newIndex);
		showFrame();
	}

	/**
	 * Marks textView as active, or clears the selection on null. The fragment is shown only if
	 * textView is the watermark or is in textViews.
	 */
	final void selectText(ResizableTextView textView) {
		activeTextView = textView;
		boolean textEditMode = false;

		if (textView != null && textView.equals(watermarkView)) {
			textEditMode = true;
		} else {
			watermarkView.endEditing();
		}

		Iterator<ResizableTextView> iter = textViews.iterator();
		while (iter.hasNext()) {
			ResizableTextView textView1 = iter.next();

			if (textView != null && textView.equals(textView1)) {
				textEditMode = true;
				continue;
			}
			// Each other view stops editing, and those reporting isReady are removed from the
			// layout and the list. The iterator's remove avoids a ConcurrentModificationException.
			textView1.endEditing();
			if (textView1.isReady()) {
				rootLayout.removeView(textView1);
				iter.remove();
			}
		}

		if (textEditMode) {
			TextPropertyFragment.show(this);
		} else {
			TextPropertyFragment.hide(this);
		}

		// The title button shows only with nothing selected, on frame 0, and when the frame's
		// stored texts are empty; views not yet saved are not counted.
		titleButton.setVisibility(textView != null ||
								  currentFrame.order != 0 ||
								  currentFrame.texts.size() != 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Reloads the frame image and resets scale and position before applying crop and rotation. On
	 * IOException an error dialog is shown and the old image and rotation stay.
	 */
	private void loadFrameImage(RectF crop, float rotation) {

		FrameDrawable drawable;
		try {
			drawable = DrawableUtils.loadDrawable(currentFrame.frameWorkUri(getMelribex()));
		} catch (IOException e) {
			DialogUtils.showError(EditMomentActivity.this, e, new ErrorDialogCallback(this));
			return;
		}
		photoView.setImageDrawable(drawable);
		photoView.setScale(1);
		photoView.centerImage();

		if (crop != null) {
			// Zoom is the larger of 1/width and 1/height, kept within 1 to 10. For example a crop
			// 0.5 wide and 0.25 tall gives max(2, 4) = 4, centred on the crop centre.
			photoView.zoomTo(
				Math.max(1, Math.min(10, Math.max(1/crop.width(), 1/crop.height())))
				, crop.centerX(), crop.centerY());

		}
		photoView.setRotation(rotation);
	}

	@Override
	public final void applyTextProperties(TextProperties properties) {
		if (properties == null) {
			if (activeTextView.isReady()) {
				onTextViewRemoved(activeTextView);
			}
		} else {
			String text = properties.getText().toString();

			if (activeTextView.equals(watermarkView)) {

				ColorPalette palette = ColorPalette.getInstance();

				// Typing the product name, ignoring case and surrounding spaces, becomes the text
				// A in the watermark font.
				if (text.trim().equalsIgnoreCase("Melribex")) {
					text = "A";
					properties.setText("A", false);
					properties.setFont(palette.getWatermarkFont());
				}

				// The watermark font is only kept with the text A, and an A that already uses it
				// keeps it unless the font was changed.
				if (properties.getFont().equals(palette.getWatermarkFont()) && !text.equals("A")) {
					properties.setFont(palette.getDefaultFont());
				}

				if (activeTextView.getFont().equals(palette.getWatermarkFont()) &&
				    text.equals("A") &&
					!properties.isFontChanged()) {
					properties.setFont(palette.getWatermarkFont());
				}

				if (properties.getFont().equals(palette.getWatermarkFont())) {
					properties.setColor(getResources().getColor(android.R.color.white));
				}

				// The watermark is always right-aligned, and blank watermark text is stored as
				// empty instead of a placeholder.
				properties.setAlignment(Paint.Align.RIGHT);
				if (text.trim().isEmpty()) {
					properties.setText("", false);
				}
			} else  {
				if (text.trim().isEmpty()) {
					// Blank ordinary text is replaced by the tap-to-add string, passed with the
					// flag set to true.
					properties.setText(getString(R.string.fg_string_tap_to_add_text), true);
				}
			}
			activeTextView.applyState(properties);
		}
	}

	@Override
	public final TextProperties getTextProperties() {
		return activeTextView.captureState();
	}

	@Override
	public final boolean onTextViewSelected(ResizableTextView resizableTextView) {
		boolean editing = false;
		// A locked watermark, not editable and the user not verified, is deselected and an unlock
		// is requested instead; this path returns true, and every other selection returns false.
		if (resizableTextView.equals(watermarkView) && (!TextPropertyController.isWatermarkEditable() && !userVerified)) {
			selectText(null);
			editController.requestUnlock(false);
			return true;
		}
		selectText(resizableTextView);
		return editing;
	}

	@Override
	public final void onTextViewRemoved(ResizableTextView resizableTextView) {
		// Removes the view from both the layout and the list, then clears the selection.
		rootLayout.removeView(resizableTextView);
		textViews.remove(resizableTextView);
		selectText(null);
	}
}
