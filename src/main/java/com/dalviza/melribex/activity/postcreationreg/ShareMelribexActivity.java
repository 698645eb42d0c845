/*
 * Shows the apps the melribex can be shared to and moves the user on to a registration prompt
 * afterwards. Tapping a target calls MelribexShareHelper.share and sets shareSelected; that flag
 * survives recreation through the instance state, and onResume or a recreated onCreate replaces
 * this screen with JoinMelribexActivity once it is true. A menu item instead closes the screen,
 * first opening SaveYourFlipagramsActivity once for a logged-out user. Callers must supply the
 * melribex through start() or an intent carrying its data URI.
 */
package com.dalviza.melribex.activity.postcreationreg;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.dialog.ShareMelribexDialog;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;
import com.dalviza.melribex.view.BottomSheetListItem;
import com.dalviza.melribex.widget.MelribexShareHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists share targets for the melribex. Picking one sets shareSelected, and when the user comes
 * back, onResume replaces this screen with JoinMelribexActivity. Skipping may open
 * SaveYourFlipagramsActivity instead.
 */
public class ShareMelribexActivity extends BaseActivity {

    private MelribexShareHelper shareHelper;
    /**
     * Starts empty and is replaced in onCreate by the helper's list, which then backs every
     * adapter method and the click handler by position.
     */
    private List<MelribexShareHelper.ShareInfo> shareInfos = new ArrayList<MelribexShareHelper.ShareInfo>();

    private EventBus eventBus = MelribexApplication.getInstance().eventBus;
    /**
     * Set when a target is tapped and saved under "share selected"; while it is true, resuming or
     * recreating this activity sends the user on to JoinMelribexActivity.
     */
    private boolean shareSelected = false;

    /**
     * Sets the melribex's data URI on the intent; onCreate throws when getMelribex() returns
     * null.
     */
    public static void start(Context context, Melribex melribex) {
        Intent intent = new Intent(context, ShareMelribexActivity.class);
        intent.setData(melribex.getDataUri());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_melribex);
        setActionBarOptions(ActionBarLogo.Hide, ActionBarBackButton.Hide);
        // The attempt is tracked before the null check, so it is recorded even when the intent
        // carries no melribex.
        Tracking.trackEvent("Share Attempted", new Object[0]);

        if (getMelribex() == null) {
            throw new RuntimeException("No melribex associated with this activity.");
        }

        if (savedInstanceState != null) {
            shareSelected = savedInstanceState.getBoolean("share selected");
            // If a share was already selected, go straight to registration.
            if (shareSelected) {
                // JoinMelribexActivity does not read a melribex, so no data URI is passed.
                startActivity(new Intent(this, JoinMelribexActivity.class));
                // finish() does not return from onCreate, so the share list setup below still runs
                // for this finishing instance.
                finish();
            }
        }

        // The helper is initialised and given the melribex before its share targets are read into
        // shareInfos.
        shareHelper = new MelribexShareHelper(this, "Other");
        shareHelper.init();
        shareHelper.setMelribex(melribex);

        shareInfos = shareHelper.getShareInfos();

        ListView shareOptions = (ListView) this.findViewById(R.id.listShareOptions);
        // The application's PackageManager is used to load each target's icon in getView.
        final PackageManager pm = MelribexApplication.getAppContext().getPackageManager();
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public Object getItem(int i) {
                return shareInfos.get(i);
            }

            @Override
            public int getCount() {
                return shareInfos.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as BottomSheetListItem, the only view type this adapter
                // creates; a new row is built only when none is offered for reuse.
                BottomSheetListItem item = (BottomSheetListItem) convertView;
                if (item == null) {
                    item = new BottomSheetListItem(ShareMelribexActivity.this);
                }
                MelribexShareHelper.ShareInfo shareInfo = (MelribexShareHelper.ShareInfo) getItem(position);
                item.setLabelText(shareInfo.label);
                item.setIconDrawable(shareInfo.getAppInfo().loadIcon(pm));

                return item;
            }
        };

        shareOptions.setAdapter(adapter);

        shareOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag is set once share() returns, so when this activity resumes after the
                // share, onResume sees it and moves on.
                shareHelper.share(shareInfos.get(position));
                shareSelected = true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the first, when the flag is still false unless it
        // was restored; only then does the screen stay.
        if (shareSelected) {
            startActivity(new Intent(this, JoinMelribexActivity.class));
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onCreate and onRestoreInstanceState, or the flag is
        // lost on recreation.
        outState.putBoolean("share selected", shareSelected);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This restores the flag after onStart and before onResume, which then acts on it.
        shareSelected = savedInstanceState.getBoolean("share selected");
    }

    @Override
    public void onBackPressed() {
        // Before the normal back handling finishes the activity, a ShareDialogDismissedEvent is
        // passed to eventBus.d.
        ShareMelribexDialog.ShareDialogDismissedEvent event = new ShareMelribexDialog.ShareDialogDismissedEvent();
        eventBus.d(event);
        super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Show the skip item
        setMenuItemVisible(R.id.menu_item_skip, true);
        return true;
    }

    @Override
    protected final boolean onMenuItemClicked(MenuItem item) {
        // Only a logged-out user who has not yet seen the prompt gets SaveYourFlipagramsActivity;
        // marking the pref before starting it limits this to once. In every case, for any menu
        // item, this screen then finishes.
        if (!UserManager.getInstance().isLoggedIn() && !Prefs.wasRegistrationPromptShown()) {
            // The user is logged out and the prompt hasn't been shown yet:
            // show the 'save your flipagrams' screen.
            Prefs.markRegistrationPromptShown();
            Intent intent = new Intent(this, SaveYourFlipagramsActivity.class);
            // SaveYourFlipagramsActivity throws without a melribex, so the data URI is passed as
            // in start().
            intent.setData(melribex.getDataUri());
            startActivity(intent);
        }
        finish();
        return super.onMenuItemClicked(item);
    }

}
