/*
 * Shows the detail screen for one melribex. Static helpers pack either the melribex itself or its
 * id into an Intent, along with optional extras: recommendation id, source, comment id, a list of
 * melribexes and a push start time. onCreate reads those extras and takes the passed melribex or
 * loads it through MelribexApi, then sets its recommendation id and source and writes it back into
 * the melribex and melribexId fields. On the main thread it then puts a list into flipagramsRelay
 * and calls showDetailAt with a FeedContext around that relay. onSaveInstanceState keeps only the
 * id, and onPause and onDestroy release players and reset the push time monitor.
 */
package com.dalviza.melribex.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.player.OnlyOnePlayerPlayingHelper;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.view.PosterAssetView;
import com.jakewharton.rxrelay.BehaviorRelay;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Detail screen for one melribex. It is opened either with a Melribex object or with only its
 * id, and the launch helpers below decide which extras are present.
 */
public class MelribexDetailActivity extends RxBaseFeedActivity {
    /**
     * Keys for the launch Intent extras, each built by ActivityConstants.extraName from a short
     * tag; the helpers below write them and onCreate reads them back, so both sides must use the
     * same key.
     */
    private static final String melribexExtra            = ActivityConstants.extraName("MELRIBEX");
    private static final String shareSheetPromptExtra     = ActivityConstants.extraName("SHARE_SHEET_PROMPT");
    private static final String fromExtra                 = ActivityConstants.extraName("FROM");
    private static final String recommendationRequestIdExtra =
            ActivityConstants.extraName("RECOMMENDATION_REQUEST_ID");
    private static final String sourceExtra               = ActivityConstants.extraName("SOURCE");
    private static final String showCommentListExtra      = ActivityConstants.extraName("SHOW_COMMENT_LIST");
    /**
     * Unlike the other keys this one is package visible, so other classes in the package can use
     * the same comment id key.
     */
    static final String commentIdExtra                    = ActivityConstants.extraName("COMMENT_ID");
    private static final String melribexListExtra        = ActivityConstants.extraName("EXTRA_MELRIBEX_LIST");
    private static final String pushStartTimeExtra        = ActivityConstants.extraName("EXTRA_PUSH_START_TIME");

    /**
     * Created in onCreate with this activity; null before then.
     */
    MelribexApi api;
    /**
     * Both fields are first set from the extras, then replaced by the passed or loaded melribex
     * once the chain in onCreate emits.
     */
    String melribexId;
    Melribex melribex;
    /**
     * The relay starts with an empty list until the first melribex is loaded.
     */
    BehaviorRelay<List<Melribex>> flipagramsRelay         = BehaviorRelay.create(new ArrayList<>());
    /**
     * Stays 0 unless launchWithPushTime supplied a start time, because getLong returns 0 for a
     * missing key.
     */
    long pushStartTime = 0;

    @Override
    public final Optional<String> location() {
        // Location reported for this screen is the simple class name, "MelribexDetailActivity".
        return Optional.of(MelribexDetailActivity.class.getSimpleName());
    }

    @Override
    public final void onDetailDismissed() {
        // Closing the detail ends the whole activity, since this screen shows nothing else.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_melribex_detail);
        ButterKnife.bind(this);

        api = new MelribexApi(this);

        Bundle activityExtras         = Bundles.getActivityExtras(this, savedInstanceState);
        melribex                     = activityExtras.getParcelable(melribexExtra);
        // The id of a passed melribex wins over the id extra. The extra is used only when no
        // melribex was passed.
        melribexId                   = Optional.ofNullable(melribex)
                                                .map(Melribex::getId)
                                                .orElse(activityExtras.getString(ActivityConstants.EXTRA_MELRIBEX_ID));
        // 0 when the extra is absent.
        pushStartTime                 = activityExtras.getLong(pushStartTimeExtra);
        // A missing and an empty source both become null, e.g. "" gives null while any non-empty
        // value is kept as is.
        final String source           = Optional.ofNullable(activityExtras.getString(sourceExtra))
                                                .filter(Predicate.Util.negate(Strings::isEmpty))
                                                .orElse(null);
        // Read straight from the Intent and false when absent; launchWithCommentId is the only
        // helper here that sets it true.
        final boolean showCommentList = getIntent().getBooleanExtra(showCommentListExtra, false);
        // Null unless the screen was opened through launchWithMelribexList.
        final ArrayList<Melribex> melribexList = getIntent().getParcelableArrayListExtra(
                melribexListExtra);
        // Same precedence as the id: a passed melribex's own recommendation id, otherwise the
        // extra, which is null after launchWithCommentId or launchWithPushTime.
        final String recommendationRequestId = Optional.ofNullable(melribex)
                                                       .map(Melribex::getRecommendationRequestId)
                                                       .orElse(activityExtras.getString(recommendationRequestIdExtra));

        // The share sheet prompt is kept only when an id is known; the two create-intent builders
        // set it to "Create".
        final String shareSheetPrompt = melribexId != null
                ? activityExtras.getString(shareSheetPromptExtra, null)
                : null;

        // Use the passed melribex, or load it by id when none was passed
        Observable.just(melribex)
        .flatMap(f -> f != null ? Observable.just(melribex) : api.getMelribexById(melribexId)
                                                         .filter(Lambdas::isNotNull))
        .filter(f -> !isDestroyed())
        .doOnNext(f -> {
            // This reads the field, which still holds the passed object at this point. A passed
            // melribex keeps its own recommendation id; a melribex loaded by id takes the one
            // from the extras.
            if(melribex != null) {
                // A passed melribex is the same object as f here, so this writes back the value it
                // already had.
                f.setRecommendationRequestId(melribex.getRecommendationRequestId());
            } else {
                // A melribex loaded by id takes the extra, which may be null.
                f.setRecommendationRequestId(recommendationRequestId);
            }
            // The cleaned source from the extras replaces whatever source the melribex carried,
            // even with null.
            f.setSource(source);
            // Write back to the fields so that showDetailAt and onSaveInstanceState see the loaded
            // melribex and its id.
            melribex = f;
            melribexId = melribex.getId();
        })
        .observeOn(AndroidSchedulers.mainThread())
        .compose(errorLoggingTransformer())
        .subscribe(f -> {
            // Runs on the main thread because of observeOn, and only after a non-null melribex
            // passed both filters; if the load yields nothing or the activity was destroyed, no
            // detail is shown. With a passed list of three the relay gets those three; without a
            // list it gets a one-item list holding f.
            List<Melribex> flipagrams = melribexList;
            List<Melribex> singleMelribexList = new ArrayList<>();
            // When this check on the passed list holds, a one-item list holding the loaded
            // melribex replaces it, so the relay always gets a list that comes from this launch.
            if (Lambdas.isNullOrEmpty(flipagrams)) {
                singleMelribexList.add(f);
                flipagrams = singleMelribexList;
            }

            // The BehaviorRelay keeps this list as its latest value, so anything that later
            // subscribes through getFlipagramsRelay receives it.
            flipagramsRelay.call(flipagrams);

            // The FeedContext gives the detail only the relay: scrolling does nothing and
            // getPosterView returns null, as there is no feed behind this screen.
            MelribexDetailStartOptions options = new MelribexDetailStartOptions(
                    new FeedContext() {
                        @Override
                        public final BehaviorRelay<List<Melribex>> getFlipagramsRelay() {
                            return flipagramsRelay;
                        }

                        @Override
                        public final void scrollToMelribex(String melribexId) {
                        }

                        @Override
                        public final PosterAssetView getPosterView(String melribexId) {
                            return null;
                        }
                    });
            // The comment id goes into options.caption, showCommentList into options.enabled and
            // the share sheet prompt into options.source; a missing comment id gives null.
            options.caption   = getIntent().getStringExtra(commentIdExtra);
            options.enabled   = showCommentList;
            options.source    = shareSheetPrompt;

            // Uses the field, which the doOnNext step has already set to f.
            showDetailAt(melribex, options, pushStartTime);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unprepares every player whenever the screen leaves the foreground.
        OnlyOnePlayerPlayingHelper.unprepareAllPlayers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Resets the application-wide detail push time monitor once this screen is destroyed.
        MelribexApplication.getInstance().detailPushTimeMonitor.reset();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the id is saved; the Melribex object is not. A restore that reads these extras
        // therefore finds no melribex and loads it by id.
        outState.putString(ActivityConstants.EXTRA_MELRIBEX_ID, melribexId);
    }

    /**
     * Id-only launch, so onCreate loads the melribex through the api; source is null and the
     * comment list stays hidden.
     */
    public static void launchById(Context context, String melribexId, String recommendationRequestId) {
        Intent intent = new Intent(context, MelribexDetailActivity.class);
        intent.putExtra(ActivityConstants.EXTRA_MELRIBEX_ID, melribexId);
        intent.putExtra(recommendationRequestIdExtra, recommendationRequestId);
        intent.putExtra(sourceExtra, (String) null);
        intent.putExtra(showCommentListExtra, false);
        Activities.startActivity(context, intent);
    }

    /**
     * Opens with the comment list shown and the given comment id, with no recommendation id or
     * source.
     */
    public static void launchWithCommentId(Context context, String melribexId, String commentId) {
        Intent intent = new Intent(context, MelribexDetailActivity.class);
        intent.putExtra(ActivityConstants.EXTRA_MELRIBEX_ID, melribexId);
        intent.putExtra(recommendationRequestIdExtra, (String) null);
        intent.putExtra(sourceExtra, (String) null);
        intent.putExtra(showCommentListExtra, true);
        intent.putExtra(commentIdExtra, commentId);
        Activities.startActivity(context, intent);
    }

    /**
     * Carries the source and the start time that onCreate reads into pushStartTime and passes on
     * to showDetailAt.
     */
    public static void launchWithPushTime(Context context, String melribexId, String source, long pushStartTime) {
        Intent intent = new Intent(context, MelribexDetailActivity.class);
        intent.putExtra(ActivityConstants.EXTRA_MELRIBEX_ID, melribexId);
        intent.putExtra(recommendationRequestIdExtra, (String) null);
        intent.putExtra(MelribexDetailActivity.sourceExtra, source);
        intent.putExtra(showCommentListExtra, false);
        intent.putExtra(pushStartTimeExtra, pushStartTime);
        Activities.startActivity(context, intent);
    }

    /**
     * The only helper that passes a list, which onCreate puts into the relay unless it is null or
     * empty; the comment list extra is not set, so it reads as false.
     */
    public static void launchWithMelribexList(Context context, String melribexId, String recommendationRequestId,
                                               String source, ArrayList<Melribex> flipagrams) {
        Intent intent = new Intent(context, MelribexDetailActivity.class);
        intent.putExtra(ActivityConstants.EXTRA_MELRIBEX_ID, melribexId);
        intent.putExtra(recommendationRequestIdExtra, recommendationRequestId);
        intent.putExtra(sourceExtra, source);
        intent.putParcelableArrayListExtra(melribexListExtra, flipagrams);
        Activities.startActivity(context, intent);
    }

    /**
     * Returns the Intent for the caller to start instead of starting it; the "Create" prompt
     * survives onCreate only when melribexId is non-null.
     */
    public static Intent buildCreateIntent(Context context, String melribexId, String recommendationRequestId, String from) {
        Intent intent = new Intent(context, MelribexDetailActivity.class)
                .putExtra(ActivityConstants.EXTRA_MELRIBEX_ID, melribexId)
                .putExtra(shareSheetPromptExtra, "Create");
        intent.putExtra(fromExtra, from);
        intent.putExtra(recommendationRequestIdExtra, recommendationRequestId);
        return intent;
    }

    /**
     * Passes the whole melribex, so onCreate skips the api load and takes the id and
     * recommendation id from the object.
     */
    public static void launchMelribex(Context context, Melribex melribex) {
        Intent intent = new Intent(context, MelribexDetailActivity.class);
        intent.putExtra(melribexExtra, melribex);
        Activities.startActivity(context, intent);
    }

    /**
     * Like launchMelribex plus the "Create" prompt, returned unstarted; the prompt is kept only if
     * the melribex's id is non-null.
     */
    public static Intent buildMelribexCreateIntent(Context context, Melribex melribex) {
        Intent intent = new Intent(context, MelribexDetailActivity.class);
        intent.putExtra(melribexExtra, melribex);
        intent.putExtra(shareSheetPromptExtra, "Create");
        return intent;
    }
}
