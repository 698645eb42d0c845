/*
 * Shows a clickable row on another user's profile that leads to that user's fans group chat.
 * onViewCreated subscribes to the IUser stream. Each emitted user goes through updateRocketInfo,
 * which caches the schema URL, clipboard text and title in fields. The row is then shown with that
 * title, or hidden when no title is cached. A click runs openFansGroup, which reads the same
 * cached fields, so it acts on the last user that updated them. Show and click events are both
 * logged under "other_profile".
 */
package com.ss.android.ugc.live.profile.block;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.ugc.core.di.Graph;
import com.ss.android.ugc.core.lightblock.LightBlock;
import com.ss.android.ugc.core.model.user.RocketInfo;
import com.ss.android.ugc.core.model.user.api.IUser;
import com.ss.android.ugc.core.utils.ClipboardUtils;
import com.ss.android.ugc.core.utils.V3Utils;
import com.ss.android.ugc.live.R;
import com.ss.android.ugc.live.profile.userprofilev2.config.UserProfileV2Config;
import com.ss.android.ugc.live.setting.InteractSettings;

public class UserRocketFansGroupBlock extends LightBlock {
    @BindView(R.id.user_rocket_fans_group_title)
    TextView title;

    /**
     * These three are written only by updateRocketInfo and read by onViewCreated and
     * openFansGroup. They keep their old values when a later user has an id of zero or below or
     * has no RocketInfo.
     */
    private String groupChatSchemaUrl;
    private String clipboardText;
    private String rocketTitle;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup viewGroup) {
        return LayoutInflater.from(getContext()).inflate(UserProfileV2Config.isNew() ?
                R.layout.user_rocket_fans_group_v2 : R.layout.user_rocket_fans_group, viewGroup, false);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        ButterKnife.bind(this, mView);
        // Visibility is decided again on every emission from the cached title. A user whose
        // RocketInfo has an empty title hides the row, while an ignored user leaves the previous
        // state in place.
        register(getObservableNotNull(IUser.class).subscribe(user -> {
            updateRocketInfo(user);
            if (!TextUtils.isEmpty(rocketTitle)) {
                mView.setVisibility(View.VISIBLE);
                title.setText(rocketTitle);
                // The listener is replaced on each emission rather than added, so one click always
                // triggers one openFansGroup call.
                mView.setOnClickListener(view -> openFansGroup());
                V3Utils.newEvent(V3Utils.TYPE.SHOW, V3Utils.BELONG.EMPTY, "other_profile").submit("pm_rfan");
            } else {
                mView.setVisibility(View.GONE);
            }
        }, th -> th.printStackTrace()));
    }

    private void openFansGroup() {
        if (getActivity() != null) {
            // With the rocket app present, copy the text and open the group chat; otherwise open the download page.
            if (Graph.combinationGraph().provideShare().isShareAvailable("rocket", getActivity())) {
                // With either value missing, the click returns before the event line at the end,
                // so nothing opens and no click event is logged.
                if (TextUtils.isEmpty(groupChatSchemaUrl) || TextUtils.isEmpty(clipboardText)) {
                    return;
                }
                // The clipboard is filled before the scheme opens, so the text is already there
                // when the chat appears. An exception from either call is only printed, and the
                // click event below is still logged.
                try {
                    ClipboardUtils.setPrimaryText(clipboardText);
                    Graph.combinationGraph().provideIHSSchemaHelper().openScheme(getActivity(), groupChatSchemaUrl, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The setting is read at click time. An empty value aborts without opening
                // anything or logging a click.
                String url = InteractSettings.R_DOWNLOAD_URL.getValue();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Graph.combinationGraph().provideIHSSchemaHelper().openScheme(getActivity(), url, "");
            }
            V3Utils.newEvent(V3Utils.TYPE.CLICK, V3Utils.BELONG.EMPTY, "other_profile").submit("pm_rfan");
        }
    }

    private void updateRocketInfo(IUser user) {
        // Null users and ids of zero or below count as no user and leave the cached fields
        // untouched.
        if (user == null || user.getId() <= 0) {
            return;
        }
        RocketInfo rocketInfo = user.getRocketInfo();
        if (rocketInfo != null) {
            groupChatSchemaUrl = rocketInfo.getGroupChatSchemaUrl();
            clipboardText = rocketInfo.getClipboardText();
            rocketTitle = rocketInfo.getTitle();
        }
    }
}
