/*
 * Shows a hashtag's bulletin text in a dialog that closes on the known button or on a touch
 * outside it. newInstance packs the hashtag id, bulletin and title into the fragment arguments.
 * onCreateView binds the views, sizes the window to full width and content height, and calls
 * loadArguments to read those values back and fill the bulletin text. onViewCreated then sends a
 * show event with the id and title, so loadArguments must run in onCreateView first.
 */
package com.ss.android.ugc.live.community.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ss.android.ugc.core.fragment.BaseDialogFragment;
import com.ss.android.ugc.core.model.hashtag.HashTag;
import com.ss.android.ugc.core.utils.V3Utils;
import com.ss.android.ugc.live.R;

/**
 * 显示话题公告的dialog
 */
public class CommunityBulletinFragment extends BaseDialogFragment {
    @BindView(com.dalviza.melribex.R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.bulletin_tv)
    TextView bulletinTv;


    /**
     * Copied from the arguments in loadArguments; they stay null or 0 when no arguments were set.
     */
    private String bulletin;
    private long hashtagId;
    private String hashtagContent;

    public static CommunityBulletinFragment newInstance(HashTag hashTag) {
        CommunityBulletinFragment fragment = new CommunityBulletinFragment();

        // A null hashtag leaves the fragment without arguments, so the bulletin text is never
        // filled and the show event reports id 0 and null content.
        if (hashTag != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("hashtag_id", hashTag.getId());
            bundle.putString("extra_hashtag_bulletin", hashTag.getBulletin());
            bundle.putString("hashtag_content", hashTag.getTitle());
            fragment.setArguments(bundle);
        }


        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_bulletin, container, false);
        ButterKnife.bind(this, view);

        final Dialog dialog = this.getDialog();
        Window win = dialog.getWindow();
        // 设置布局相关  宽度等属性
        if (win != null) {
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Called here, before the returned view becomes the dialog's content, because window
        // features must be requested before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the known button, this gives two ways to close the dialog.
        dialog.setCanceledOnTouchOutside(true);

        loadArguments();

        // Fake bold thickens the drawn strokes through the paint, without needing a bold typeface.
        titleTv.getPaint().setFakeBoldText(true);
        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so hashtagId and hashtagContent are already loaded when the
        // event is built.
        reportShow();
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            hashtagId = bundle.getLong("hashtag_id");
            bulletin = bundle.getString("extra_hashtag_bulletin");
            hashtagContent = bundle.getString("hashtag_content");

            bulletinTv.setText(bulletin);
        }
    }

    @OnClick(R.id.known_tv)
    public void clickKnown() {
        this.dismiss();
    }


    /**
     * show埋点
     */
    private void reportShow() {
        V3Utils.newEvent(V3Utils.TYPE.SHOW, "", "hashtag_aggregation")
                .put("event_module", "popup")
                .put("hashtag_id", hashtagId)
                .put("hashtag_content", hashtagContent)
                .submit("hashtag_notice_show");
    }
}
