/*
 * A bar with one button that opens the follow-friends screen. All three constructors run the same
 * init, so the view works whether it is built in code or inflated from XML.
 */
package com.dalviza.melribex.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.login.LoginLocationType;

public class FindFriendsBarView extends FrameLayout {
    private Button findFriendsButton;

    public FindFriendsBarView(final Context context) {
        super(context);
        init(context);
    }

    public FindFriendsBarView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FindFriendsBarView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        // Inflates the layout with this view as its parent, so findViewById on this view can reach
        // the button.
        inflate(context, R.layout.layout_find_friends_bar, this);
        findFriendsButton = (Button) findViewById(R.id.findFriendsButton);

        findFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the constructor's context to start FollowFriendsActivity, marked NOT_LOGIN
                // and given a fixed source label.
                Activities.startActivity(context, FollowFriendsActivity.newIntent(context, LoginLocationType.NOT_LOGIN, "Home - Populated Feed"));
            }
        });
    }
}
