/*
 * Lets the user place and style text on one moment of the current melribex, then writes the result
 * back. onCreate takes the melribex from the shared CreationApi relay, reads the moment position
 * from the launching intent and hands that moment to an EditMomentViewCoordinator. onTextDone
 * rebuilds the moment's text list from the text views, storing positions as fractions of the view
 * bounds, saves the melribex as current and returns the position. start launches the screen for a
 * result.
 */
package com.dalviza.melribex.creation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.TextInfo;
import com.dalviza.melribex.creation.view.editmoment.EditMomentView;
import com.dalviza.melribex.creation.view.editmoment.EditMomentViewCoordinator;
import com.dalviza.melribex.creation.view.editmoment.TextEntryView;
import com.dalviza.melribex.creation.view.editmoment.TextInfoView;
import com.dalviza.melribex.creation.view.editmoment.TextPropertyView;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.view.RatioDynamicLayout;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.List;

import rx.internal.operators.OperatorAsObservable;

public class TextActivity extends RxBaseActivity {
    public static final String positionExtra = ActivityConstants.extraName("POSITION");

    @Bind(R.id.fg_tool_bar)
    Toolbar toolbar;

    CreationMelribex melribex;

    private EditMomentViewCoordinator coordinator;
    /**
     * The shared CreationApi supplies the current melribex in onCreate and receives it back in
     * onTextDone.
     */
    private CreationApi creationApi;

    public TextActivity() {
        this.creationApi = CreationApi.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_creation_text);
        ButterKnife.bind(this);

        // The position check below reads melribex directly, so this relies on the relay having
        // handed over a non-null melribex by the time this call returns.
        creationApi.currentMelribexRelay.lift(OperatorAsObservable.instance()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .filter(Lambdas::isNotNull)
                .subscribe(result -> melribex = result);

        // The coordinator is built from views looked up by id, so it has to come after
        // setContentView.
        coordinator = new EditMomentViewCoordinator(
                (EditMomentView) findViewById(R.id.editMoment),
                (TextPropertyView) findViewById(R.id.textPropertySelector),
                (TextEntryView) findViewById(R.id.textEntry)
        );

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.black));
        Graphics.tintDrawable(toolbar.getNavigationIcon(), getResources().getColor(android.R.color.white));


        int position = getIntent().getIntExtra(positionExtra, -1);
        // A position at or past the moment count closes the screen instead of editing; for
        // example, position 5 with 5 moments finishes.
        if (melribex.getMomentCount() > position) {
            CreationMoment curMoment = melribex.getMoment(position);
            coordinator.editMomentView.setMoment(melribex.getDimension(), curMoment);
            coordinator.setState(EditMomentViewCoordinator.State.Still);
            // A moment with no texts gets a new text added right away; otherwise the topmost
            // existing text is selected.
            if (curMoment.getTexts().size() == 0) {
                coordinator.addText();
            } else {
                coordinator.editMomentView.textHolder.selectTopmostView();
            }
        } else {
            finish();
        }
    }

    /**
     * Every close, both the early one in onCreate and the one after onTextDone, slides out to the
     * bottom, mirroring the slide-in that start uses.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fg_slide_out_to_bottom);
    }

    @OnClick(R.id.textDone)
    public void onTextDone() {
        CreationMoment curMoment = coordinator.editMomentView.moment;
        curMoment.setCropRect(curMoment.getCropRect());
        List<TextInfo> textList = curMoment.getTexts();
        // The list is rebuilt from scratch, so texts whose views are placeholders or not visible
        // are dropped from the moment.
        textList.clear();
        for (TextInfoView infoView : coordinator.editMomentView.textHolder.new TextInfoViewIterator()) {

            if (!infoView.placeholder && infoView.getVisibility() == View.VISIBLE) {
                RatioDynamicLayout.LayoutParams lp = (RatioDynamicLayout.LayoutParams) infoView.getLayoutParams();
                RectF view = infoView.callbacks.getBounds(new RectF());
                TextInfo textInfo = new TextInfo();
                textInfo.text = infoView.text.toString();
                textInfo.fontName = infoView.font.title;
                textInfo.alignment = infoView.paint.getTextAlign();
                // absoluteSize is the view's pixel height, while relativeSize is its layout weight
                // in the RatioDynamicLayout.
                textInfo.absoluteSize = infoView.getHeight();
                textInfo.relativeSize = lp.weight;
                textInfo.dropShadow = infoView.dropShadow;
                // The shadow offset is fixed at 1 on both axes; only whether a shadow is drawn and
                // its color come from the view.
                textInfo.shadowOffsetX = 1;
                textInfo.shadowOffsetY = 1;
                textInfo.shadowColor = infoView.dropShadowColor;
                textInfo.color = infoView.paint.getColor();
                // x is the anchor point that matches the alignment, as a fraction of the bounds
                // width; a view at x 100 with width 200 in bounds 800 wide gives 0.125 for LEFT,
                // 0.25 for CENTER and 0.375 for RIGHT.
                switch (infoView.paint.getTextAlign()) {
                    case LEFT:
                        textInfo.x = infoView.getX() / view.width();
                        break;
                    case CENTER:
                        textInfo.x = (infoView.getX() + infoView.getWidth() / 2.0F) / view.width();
                        break;
                    case RIGHT:
                        textInfo.x = (infoView.getX() + infoView.getWidth()) / view.width();
                        break;
                }
                // y is the view's top edge as a fraction of the bounds height, whatever the
                // alignment.
                textInfo.y = infoView.getY() / view.height();
                textInfo.rotation = infoView.rotation;
                textList.add(textInfo);
            }
        }
        Intent i = new Intent();
        creationApi.saveAsCurrent(melribex);
        // The incoming position is sent back with RESULT_OK so the caller can tell which moment
        // was edited.
        i.putExtra(positionExtra, getIntent().getIntExtra(positionExtra, -1));
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Start the text activity
     */
    public static void start(Activity activity, int momentPosition) {
        Intent i = new Intent(activity, TextActivity.class);
        i.putExtra(positionExtra, momentPosition);
        // Request code 2 identifies this result in the calling activity's onActivityResult.
        Activities.startActivityForResultWithTransition(activity, i, 2, R.anim.fg_slide_in_from_bottom);
    }
}
