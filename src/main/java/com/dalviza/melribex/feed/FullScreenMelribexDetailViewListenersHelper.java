/*
 * Connects the buttons and overflow-menu actions of a full-screen detail view to server requests
 * made through MelribexApi. Each handler reads the item shown by the view when it is clicked and
 * starts an RxJava request for the matching action. Results are moved to the main thread, bound to
 * the activity lifecycle and passed through RxErrors.errorTransformer before any local state or
 * view is updated. The public factories require an activity that is both an Activity and an
 * ActivityLifecycleProvider, and the package-level helpers rely on that when they cast their plain
 * Activity argument.
 */
package com.dalviza.melribex.feed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.RxErrors;
import com.trello.rxlifecycle.ActivityLifecycleProvider;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class FullScreenMelribexDetailViewListenersHelper {

    /**
     * Default wiring: the back button acts like the system back key, and a finished delete only
     * logs instead of closing or changing the screen.
     */
    public static <T extends Activity & ActivityLifecycleProvider> void setupDefaultListeners(@NonNull FullScreenMelribexDetailView view, @NonNull MelribexApi melribexApi, @NonNull T activity) {
        setupListeners(view, melribexApi, activity, activity::onBackPressed, FullScreenMelribexDetailViewListenersHelper::ignoreDelete);
    }

    /**
     * Used as the post-delete callback by setupDefaultListeners, so a successful delete causes no
     * extra action here.
     */
    static void ignoreDelete() {
        Log.debug("FG/FullScreenMelribexDetailViewListenersHelper", "Ignoring delete listener to let UI update from local data");
    }

    /**
     * Each call builds new listener objects that capture the activity and the API. The caller
     * chooses the back behaviour and what happens after a delete succeeds.
     */
    public static <T extends Activity & ActivityLifecycleProvider> void setupListeners(@NonNull FullScreenMelribexDetailView view, @NonNull MelribexApi melribexApi, @NonNull T activity, @NonNull FullScreenMelribexDetailView.OnBackButtonPressedListener backButtonPressedListener, @NonNull Action0 onMelribexRemovedCallback) {
        // reflip.
        view.setOnMelribexReflipClickedListener(createReflipClickedListener(activity, melribexApi));

        // like + unlike.
        view.setOnMelribexLikeClickedListener(createLikeClickedListener(activity, melribexApi));

        // nav back button pressed.
        view.setBackButtonPressedListener(backButtonPressedListener);

        // edit caption of melribex.
        view.setOnEditMelribexCaptionListener(createEditCaptionListener(activity, melribexApi));

        // hide + show.
        view.setOnHideShowMelribexListener(createHideShowListener(activity, melribexApi));

        // delete.
        view.setOnDeleteMelribexListener(createDeleteListener(activity, melribexApi, onMelribexRemovedCallback));

        // report.
        view.setOnReportMelribexListener(createReportListener(activity, melribexApi));

        // follow + unfollow.
        view.setOnFollowCreatedByUserListener(createFollowCreatedByUserListener(activity, melribexApi));
    }

    private static <T extends Activity & ActivityLifecycleProvider> FullScreenMelribexDetailView.OnFollowCreatedByUserListener createFollowCreatedByUserListener(T activity, MelribexApi melribexApi) {
        return view -> followCreatedByUser(melribexApi, activity, view);
    }

    /**
     * The follow or unfollow response is passed to updateCreatedBy with the clicked item's id, so
     * the item's stored creator takes on the new follow state. first() keeps only one result. A
     * null creator is filtered out, so the button is never updated with null.
     */
    static void followCreatedByUser(MelribexApi melribexApi, Activity activity, FullScreenMelribexDetailView view) {
        Melribex clicked = view.getCurrentMelribex();
        Observable.just(clicked)
                .flatMap(melribex -> toggleFollowCreatedBy(melribexApi, melribex))
                .flatMap(user -> melribexApi.updateCreatedBy(clicked.getId(), (User) user))
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(((ActivityLifecycleProvider) activity).bindToLifecycle())
                .compose(RxErrors.errorTransformer(activity))
                .map(melribex -> ((Melribex) melribex).getCreatedBy())
                .filter(user -> Lambdas.isNotNull((User) user))
                .subscribe(user -> updateFollowButton(view, (User) user));
    }

    // Unfollows the creator when already followed, follows otherwise.
    static Observable toggleFollowCreatedBy(MelribexApi melribexApi, Melribex melribex) {
        // The choice uses the follow flag of the creator stored on the item at click time. For
        // example, a creator marked as followed leads to an unfollow request.
        return Users.isFollowedByYou(melribex.getCreatedBy()) ? melribexApi.unfollowCreatedBy(melribex) : melribexApi.followCreatedBy(melribex);
    }

    private static void updateFollowButton(FullScreenMelribexDetailView view, User user) {
        view.updateFollowButton(user);
    }

    public static <T extends Activity & ActivityLifecycleProvider> FullScreenMelribexDetailView.OnMelribexReflipClickedListener createReflipClickedListener(T activity, MelribexApi melribexApi) {
        return view -> toggleReflip(melribexApi, activity, view);
    }

    static void toggleReflip(MelribexApi melribexApi, Activity activity, FullScreenMelribexDetailView view) {
        // The melribex is read once, before the request, so the reflip count and flag change on
        // this object even if the view later shows another one.
        Melribex melribex = view.getCurrentMelribex();
        // The same current item is wrapped, and the request is the opposite of its reflip flag at
        // click time.
        Observable.just(view.getCurrentMelribex())
                .flatMap(f -> requestReflipToggle(melribexApi, f))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(((ActivityLifecycleProvider) activity).bindToLifecycle())
                .compose(RxErrors.errorTransformer(activity))
                .subscribe(reflippedMelribex -> onReflipToggled(melribex, view, (Melribex) reflippedMelribex));
    }

    static Observable requestReflipToggle(MelribexApi melribexApi, Melribex melribex) {
        // Both branches pass false as the second argument. Which call is made depends only on the
        // local reflipped flag.
        return !melribex.isReflipped() ? melribexApi.reflip(melribex, false) : melribexApi.unreflip(melribex, false);
    }

    /**
     * The count moves by the server's answer rather than by the request sent. Example: 4 reflips,
     * not reflipped, server returns reflipped, so the count becomes 5 and the flag true. The view
     * is then given the server's object, not the locally adjusted one.
     */
    static void onReflipToggled(Melribex melribex, FullScreenMelribexDetailView view, Melribex reflippedMelribex) {
        melribex.getCounts().setReflips(melribex.getCounts().getReflips() + (reflippedMelribex.isReflipped() ? 1 : -1));
        melribex.setReflipped(reflippedMelribex.isReflipped());
        view.onMelribexUpdated(reflippedMelribex);
    }

    public static <T extends Activity & ActivityLifecycleProvider> FullScreenMelribexDetailView.OnMelribexLikeClickedListener createLikeClickedListener(T activity, MelribexApi melribexApi) {
        return view -> toggleLike(melribexApi, activity, view);
    }

    static void toggleLike(MelribexApi melribexApi, Activity activity, FullScreenMelribexDetailView view) {
        // The melribex is read before the request, so the like count and flag change on the
        // object the user clicked.
        Melribex melribex = view.getCurrentMelribex();
        // Like the reflip flow, the request is chosen from the clicked item's liked flag at the
        // moment of the click.
        Observable.just(view.getCurrentMelribex())
                .flatMap(f -> requestLikeToggle(melribexApi, f))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(((ActivityLifecycleProvider) activity).bindToLifecycle())
                .compose(RxErrors.errorTransformer(activity))
                .subscribe(likedMelribex -> onLikeToggled(melribex, view, (Melribex) likedMelribex));
    }

    private static Observable requestLikeToggle(MelribexApi melribexApi, Melribex melribex) {
        // The choice between like and unlike comes from the local liked flag at click time.
        // The action names are those the detail views send for their like button.
        return !melribex.isLiked() ? melribexApi.likeMelribex(melribex, "btn_click_like") : melribexApi.unlike(melribex, "btn_click_unlike");
    }

    /**
     * Example: 10 likes, liked, unlike returns liked false, so the count becomes 9 and the flag
     * false. The view is refreshed with the local object, which carries the adjusted count.
     */
    static void onLikeToggled(Melribex melribex, FullScreenMelribexDetailView view, Melribex likedMelribex) {
        melribex.getCounts().setLikes(melribex.getCounts().getLikes() + (likedMelribex.isLiked() ? 1 : -1));
        melribex.setLiked(likedMelribex.isLiked());
        view.onMelribexUpdated(melribex);
    }

    /**
     * Only the request is sent here. The melribex held by the view keeps its old caption.
     */
    private static void editCaption(MelribexApi melribexApi, Activity activity, OverflowHelperView view, String newCaption) {
        // The id is read from the overflow view's item when the menu action fires. The empty
        // subscribe starts the request, and failures are left to the error transformer.
        melribexApi.editCaption(view.getMelribex().getId(), newCaption)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(((ActivityLifecycleProvider) activity).bindToLifecycle())
                .compose(RxErrors.errorTransformer(activity))
                .subscribe();
    }

    public static <T extends Activity & ActivityLifecycleProvider> MelribexDetailViewOverflowMenuHelper.OnEditMelribexCaptionListener createEditCaptionListener(T activity, MelribexApi melribexApi) {
        // The first lambda parameter is an OverflowHelperView, whatever its name suggests.
        return (fullScreenMelribexDetailView, newCaption) -> editCaption(melribexApi, activity, fullScreenMelribexDetailView, newCaption);
    }

    public static <T extends Activity & ActivityLifecycleProvider> MelribexDetailViewOverflowMenuHelper.OnHideShowMelribexListener createHideShowListener(T activity, MelribexApi melribexApi) {
        return fullScreenMelribexDetailView -> toggleHidden(melribexApi, activity, fullScreenMelribexDetailView);
    }

    static void toggleHidden(MelribexApi melribexApi, Activity activity, OverflowHelperView view) {
        // The response is ignored. The view's item keeps its old visibility state, so the next
        // toggle decides from that unchanged state.
        Observable.just(view.getMelribex())
                .flatMap(melribex -> requestHiddenToggle(melribexApi, melribex))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(((ActivityLifecycleProvider) activity).bindToLifecycle())
                .compose(RxErrors.errorTransformer(activity))
                .subscribe();
    }

    // Shows a hidden melribex, hides a visible one.
    private static Observable requestHiddenToggle(MelribexApi melribexApi, Melribex melribex) {
        // Flipagrams.isNonPublic on the local item decides the direction. For example, a
        // non-public item leads to showMelribex.
        return Flipagrams.isNonPublic(melribex) ? melribexApi.showMelribex(melribex.getId()) : melribexApi.hideMelribex(melribex.getId());
    }

    public static <T extends Activity & ActivityLifecycleProvider> MelribexDetailViewOverflowMenuHelper.OnDeleteMelribexListener createDeleteListener(T activity, MelribexApi melribexApi, Action0 onMelribexRemovedCallback) {
        // The caller's callback is captured here and runs only from the success path of
        // deleteMelribex.
        return fullScreenMelribexDetailView -> deleteMelribex(melribexApi, activity, onMelribexRemovedCallback, fullScreenMelribexDetailView);
    }

    private static void deleteMelribex(MelribexApi melribexApi, Activity activity, Action0 onMelribexRemovedCallback, OverflowHelperView fullScreenMelribexDetailView) {
        // The callback is invoked from the success emission on the main thread after lifecycle
        // binding. An error goes through the transformer and does not reach onMelribexDeleted.
        melribexApi.deleteMelribex(fullScreenMelribexDetailView.getMelribex().getId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(((ActivityLifecycleProvider) activity).bindToLifecycle())
                .compose(RxErrors.errorTransformer(activity))
                .subscribe(unused -> onMelribexDeleted(onMelribexRemovedCallback, unused));
    }

    private static void onMelribexDeleted(Action0 onMelribexRemovedCallback, Void unused) {
        // The Void value carries no data; only the fact that the delete completed matters.
        onMelribexRemovedCallback.call();
    }

    public static <T extends Activity & ActivityLifecycleProvider> MelribexDetailViewOverflowMenuHelper.OnReportMelribexListener createReportListener(T activity, MelribexApi melribexApi) {
        return fullScreenMelribexDetailView -> reportMelribex(melribexApi, activity, fullScreenMelribexDetailView);
    }

    static void reportMelribex(MelribexApi melribexApi, Activity activity, OverflowHelperView view) {
        // A successful report is mapped to a string resource id and shown as a short Toast using
        // the activity as context.
        melribexApi.reportMelribex(view.getMelribex().getId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(((ActivityLifecycleProvider) activity).bindToLifecycle())
                .compose(RxErrors.errorTransformer(activity))
                .map(unused -> reportedMessage(unused))
                .subscribe(messageId -> Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show());
    }

    static Integer reportedMessage(Void unused) {
        // The emitted Void is ignored, so every successful report shows the same message.
        return R.string.fg_string_report_melribex_reported;
    }
}
