/*
 * Hosts a two-page pager, an activity list and a message list, under one notifications screen, and
 * supplies the tab, location and sub-location names used for metrics. onCreateView inflates the
 * layout, binds the pager and tab strip, links them, and builds a ChatRoomHelper for creating a
 * group chat. The compose-message menu item launches that helper's intent for a result, and
 * onActivityResult passes every result back to the same helper. onPrepareOptionsMenu sets the
 * action bar title, the visible menu items and, from Lollipop on, the status bar color.
 */
package com.dalviza.melribex.home;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.dm.create.ChatRoomHelper;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.view.Menus;
import com.dalviza.melribex.metrics.Tab;

public class NotificationsMessagesFragment extends MainFragment {

    @Bind(R.id.view_pager) ViewPager viewPager;
    @Bind(R.id.tab_layout) TabLayout tabLayout;

    private ChatRoomHelper chatRoomHelper;

    /**
     * Tab and location both report the notification tab's metrics name.
     */
    @Override public final Optional<String> getTab() {
        return Optional.of(Tab.Notification.metricsName);
    }

    @Override public final Optional<String> getLocation() {
        return Optional.of(Tab.Notification.metricsName);
    }

    /**
     * The sub location is "Activity" while the first page is selected and "Messages" for any
     * other. It reads the bound tabLayout, so it only works while the view is bound.
     */
    @Override public final Optional<String> getSubLocation() {
        return tabLayout.getSelectedTabPosition() == 0 ? Optional.of("Activity") : Optional.of("Messages");
    }

    /**
     * Empty when AuthApi has no current user; otherwise it holds that user's id.
     */
    @Override public final Optional<String> getLocationId() {
        return Optional.ofNullable(AuthApi.getCurrentUser()).map(User::getId);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the options menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_messages_notifications, container, false);
        // Binding has to happen before the next lines, which dereference viewPager and tabLayout.
        ButterKnife.bind(this, view);

        // The child fragment manager is used because the page fragments are nested inside this
        // fragment.
        viewPager.setAdapter(new NotificationsPagerAdapter(getChildFragmentManager()));
        // Creates one tab per adapter page, titled by getPageTitle, and keeps tab selection and
        // page in step; getSubLocation reads that selection.
        tabLayout.setupWithViewPager(viewPager);
        // The helper is built with its tracking source before it is stored in the field. It must
        // exist before the compose item is tapped or a result arrives, since both paths
        // dereference chatRoomHelper.
        ChatRoomHelper helper = ChatRoomHelper.forCreateGroup((Context) getActivity());
        helper.trackingSource = "Inbox";
        chatRoomHelper = helper;

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The logo is turned off and the title turned on so that the notifications string shows in
        // the action bar.
        getMainActivity().getSupportActionBar().setDisplayUseLogoEnabled(false);
        getMainActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getMainActivity().getSupportActionBar().setTitle(R.string.fg_string_notifications);

        Menus.setVisible(menu, R.id.menu_item_search, false);
        Menus.setVisible(menu, R.id.menu_item_find_friends, true);
        Menus.setVisible(menu, R.id.menu_item_refresh, false);
        Menus.setVisible(menu, R.id.menu_item_compose_message, true);
        Menus.setVisible(menu, R.id.menu_item_edit_profile, false);

        // setStatusBarColor exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int primaryDarkColor = Styles.getPrimaryDarkColor(this.getContext());
            window.setStatusBarColor(primaryDarkColor);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the helper without any filtering on the request code.
        chatRoomHelper.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = true;

        switch (item.getItemId()) {
            case R.id.menu_item_compose_message:
                // The activity is started with the helper's own request code, so its result comes
                // back through onActivityResult above.
                startActivityForResult(chatRoomHelper.createIntent(getActivity()), chatRoomHelper.getRequestCode());
                break;
            default:
                // Other items go to the parent, and its return value decides whether the item
                // counts as consumed.
                consume = super.onOptionsItemSelected(item);
        }

        return consume;
    }

}
