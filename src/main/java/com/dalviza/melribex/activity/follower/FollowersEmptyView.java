/*
 * Shows a placeholder for an empty follower or following list, with a face image, headline,
 * subheadline, footnote and one action button, all inflated from one layout in every constructor.
 * A caller picks the content by calling setConfiguration with a mode and whether the list belongs
 * to the viewing user. Button clicks go to the current Listener, and the current mode decides
 * which callback fires. setConfiguration and setListener can be called in either order, because
 * the click handler reads both fields only when it is pressed.
 */
package com.dalviza.melribex.activity.follower;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviza.melribex.R;

public class FollowersEmptyView extends FrameLayout {

    /**
     * Defaults to FOLLOWING, so a click before setConfiguration is called goes to
     * onFindPeopleClick.
     */
    FollowerActivityConfiguration configuration = FollowerActivityConfiguration.FOLLOWING;
    private boolean isSelf = false;

    private Button actionButton;
    private TextView footnoteView;
    private TextView subheadlineView;
    private TextView headlineView;
    private ImageView faceImage;
    /**
     * Starts as a listener whose callbacks do nothing, so the button can be pressed before
     * setListener is called.
     */
    Listener listener = new SimpleListener();

    public FollowersEmptyView(Context context) {
        super(context);
        initViews(context);
    }

    public FollowersEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FollowersEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FollowersEmptyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Every constructor calls this, so the child view fields are set once inflation has finished
     * and before any setter runs.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.layout_list_no_followers, this);
        faceImage = (ImageView) findViewById(R.id.followerSmileyFace);
        headlineView = (TextView) findViewById(R.id.followerHeadline);
        subheadlineView = (TextView) findViewById(R.id.followerSubheadline);
        footnoteView = (TextView) findViewById(R.id.followerFootnote);
        actionButton = (Button) findViewById(R.id.followerCallToAction);
        actionButton.setOnClickListener(v -> {
            // Only FOLLOWERS maps to the invite callback, and every other mode, including
            // REMOVE_FOLLOWERS and APPROVE_FOLLOWERS, goes to find people.
            if (configuration == FollowerActivityConfiguration.FOLLOWERS) listener.onInviteClick(); else listener.onFindPeopleClick();
        });
    }

    /**
     * For example, (FOLLOWERS, true) shows the sad face with invite texts and a visible footnote,
     * while (FOLLOWING, false) shows the error face with only the headline. For REMOVE_FOLLOWERS
     * or APPROVE_FOLLOWERS no branch matches, so the image and texts stay as they were and only
     * the three views below are made visible.
     */
    public void setConfiguration(FollowerActivityConfiguration configuration, boolean isSelf) {
        this.configuration = configuration;
        this.isSelf = isSelf;
        Resources resources = getResources();
        // A call for another user's list sets these to GONE, so they are made visible again first.
        // Without this, a later call for the user's own list would leave them hidden.
        subheadlineView.setVisibility(VISIBLE);
        actionButton.setVisibility(VISIBLE);
        footnoteView.setVisibility(VISIBLE);

        if (this.configuration == FollowerActivityConfiguration.FOLLOWERS && this.isSelf) {
            faceImage.setImageDrawable(resources.getDrawable(R.drawable.fg_icon_sad_face));
            headlineView.setText(R.string.fg_string_no_followers_yet);
            subheadlineView.setText(R.string.fg_string_invite_friends_and_turn_them_into_your_followers);
            actionButton.setText(R.string.fg_string_invite_friends);
            footnoteView.setText(R.string.fg_string_invited_friend_will_automatically_follow_you);
            footnoteView.setVisibility(VISIBLE);
        } else if (this.configuration == FollowerActivityConfiguration.FOLLOWERS && !this.isSelf) {
            faceImage.setImageDrawable(resources.getDrawable(R.drawable.fg_icon_sad_face));
            headlineView.setText(R.string.fg_string_no_followers_for_them_yet);
            subheadlineView.setVisibility(GONE);
            actionButton.setVisibility(GONE);
            footnoteView.setVisibility(GONE);
        } else if (this.configuration == FollowerActivityConfiguration.FOLLOWING && this.isSelf) {
            faceImage.setImageDrawable(resources.getDrawable(R.drawable.fg_icon_error_face));
            headlineView.setText(R.string.fg_string_you_arent_following_anyone);
            subheadlineView.setText(R.string.fg_string_find_some_awesome_people_to_follow);
            actionButton.setText(R.string.fg_string_find_people);
            // INVISIBLE, unlike GONE, keeps the footnote's space in the layout while hiding it.
            footnoteView.setVisibility(INVISIBLE);
        } else if (this.configuration == FollowerActivityConfiguration.FOLLOWING && !this.isSelf) {
            faceImage.setImageDrawable(resources.getDrawable(R.drawable.fg_icon_error_face));
            headlineView.setText(R.string.fg_string_they_arent_following_anyone);
            subheadlineView.setVisibility(GONE);
            actionButton.setVisibility(GONE);
            footnoteView.setVisibility(GONE);
        }

    }

    /**
     * The click handler reads this field on every click, so a new listener applies to later clicks
     * without having to rebind the button.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * No-op implementation that serves as the default, and can be extended to override just one
     * callback.
     */
    public static class SimpleListener implements Listener {
        @Override public void onInviteClick() {}

        @Override public void onFindPeopleClick() {}
    }

    /**
     * Only one of these fires per click, chosen by the configuration at the time of the click.
     */
    public interface Listener {
        void onInviteClick();
        void onFindPeopleClick();
    }
}
