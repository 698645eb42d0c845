/*
 * Shows the signed-in user's own fans-group entry as a ProfileCellItem on their profile and opens
 * the group chat when tapped. onViewCreated subscribes to the IUser stream. updateRocketInfo
 * caches the schema URL, clipboard text and title, and makes the row visible with the title when
 * one is present. Taps reach gotoMyRFansGroup through the binding class and use those cached
 * fields. Show and click events are logged under "my_profile".
 */
package com.ss.android.ugc.live.profile.myprofile.block;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ss.android.ugc.core.di.Graph;
import com.ss.android.ugc.core.lightblock.LightBlock;
import com.ss.android.ugc.core.model.user.RocketInfo;
import com.ss.android.ugc.core.model.user.api.IUser;
import com.ss.android.ugc.core.utils.ClipboardUtils;
import com.ss.android.ugc.core.utils.V3Utils;
import com.ss.android.ugc.core.widget.ProfileCellItem;
import com.ss.android.ugc.live.R;
import com.ss.android.ugc.live.setting.InteractSettings;

public class MyRFansGroupBlock extends LightBlock {
    @BindView(R.id.item_r_group)
    ProfileCellItem rGroupCellItem;

    private String groupChatSchemaUrl;
    private String clipboardText;
    private String rocketTitle;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.my_rfans_group_item, viewGroup, false);
    }

    @Override
    protected void onViewCreated() {
        ButterKnife.bind(this, mView);
        // Here the visibility handling sits inside updateRocketInfo rather than the subscriber,
        // and only users with an id above 0 and a RocketInfo reach it.
        register(getObservableNotNull(IUser.class).subscribe(user -> updateRocketInfo(user), th -> th.printStackTrace()));
    }

    /**
     * It is public because the binding class calls it from its debounced click listener.
     */
    @OnClick(R.id.item_r_group)
    public void gotoMyRFansGroup() {
        if (getActivity() != null) {
            // With the rocket app present, copy the text and open the group chat; otherwise open the download page.
            if (Graph.combinationGraph().provideShare().isShareAvailable("rocket", getActivity())) {
                // A missing URL or clipboard text turns the tap into a no-op, with no click event
                // logged.
                if (TextUtils.isEmpty(groupChatSchemaUrl) || TextUtils.isEmpty(clipboardText)) {
                    return;
                }
                // The text is copied first so it is on the clipboard when the chat opens. Failures
                // in either call are printed and the click event still fires.
                try {
                    ClipboardUtils.setPrimaryText(clipboardText);
                    Graph.combinationGraph().provideIHSSchemaHelper().openScheme(getActivity(), groupChatSchemaUrl, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The download setting is read at tap time. An empty value aborts without logging.
                String url = InteractSettings.R_DOWNLOAD_URL.getValue();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Graph.combinationGraph().provideIHSSchemaHelper().openScheme(getActivity(), url, "");
            }
            V3Utils.newEvent(V3Utils.TYPE.CLICK, V3Utils.BELONG.EMPTY, "my_profile").submit("pm_rfan");
        }
    }

    private void updateRocketInfo(IUser user) {
        if (user == null || user.getId() <= 0) {
            return;
        }
        RocketInfo rocketInfo = user.getRocketInfo();
        if (rocketInfo != null) {
            groupChatSchemaUrl = rocketInfo.getGroupChatSchemaUrl();
            clipboardText = rocketInfo.getClipboardText();
            rocketTitle = rocketInfo.getTitle();
            // The row is shown and the SHOW event sent only for a non-empty title, once per
            // qualifying emission, so repeated emissions log repeated show events.
            if (!TextUtils.isEmpty(rocketTitle)) {
                mView.setVisibility(View.VISIBLE);
                rGroupCellItem.setTitle(rocketTitle);
                V3Utils.newEvent(V3Utils.TYPE.SHOW, V3Utils.BELONG.EMPTY, "my_profile").submit("pm_rfan");
            }
        }

    }
}
