/*
 * Lets the user edit a hashtag's bulletin and submit it. newInstance stores the id, current
 * bulletin, entry source and title as arguments. onCreateView binds the views, then initViewModel
 * reads those arguments and observes the view model's submit results, and initViews sets a
 * 200-character limit and prefills the text. Submitting sends the trimmed text through the view
 * model. On success the (id, bulletin) pair goes to the shared bulletin source's observable and
 * the fragment removes itself.
 */
package com.ss.android.ugc.live.community.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.ies.uikit.toast.ToastUtils;
import com.ss.android.ugc.core.di.activity.DiFragment;
import com.ss.android.ugc.core.model.hashtag.HashTag;
import com.ss.android.ugc.core.utils.V3Utils;
import com.ss.android.ugc.core.utils.ResourceUtils;
import com.ss.android.ugc.core.utils.SimpleTextWatcher;
import com.ss.android.ugc.live.R;
import com.ss.android.ugc.live.community.model.repository.HashtagBulletinSource;
import com.ss.android.ugc.live.hashtag.create.LengthLimitFilter;
import com.ss.android.ugc.live.hashtag.create.model.HashtagCreateViewModel;
import com.ss.android.ugc.live.tools.utils.ClickUtils;

import javax.inject.Inject;

import kotlin.Pair;

/**
 * 编辑话题Bulletin
 */
public class CommunityEditBulletinFragment extends DiFragment {
    @BindView(com.facebook.R.id.title)
    TextView titleTv;
    @BindView(com.dalviza.melribex.R.id.submit_tv)
    TextView submitTv;
    @BindView(R.id.hashtag_bulletin)
    EditText bulletinEt;

    /**
     * Injected; after a successful update its observable receives the (hashtag id, bulletin) pair.
     */
    @Inject
    HashtagBulletinSource bulletinSource;

    private long hashtagId;
    /**
     * Starts as the argument value and is replaced by the trimmed submitted text, which
     * onUpdateSuccess then publishes.
     */
    private String bulletin;
    private String enterFrom;
    private String hashtagContent;

    private HashtagCreateViewModel viewModel;

    public static final String TAG = "CommunityEditBulletinFragment";

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_edit_bulletin, null);

        ButterKnife.bind(this, view);

        initViewModel();
        initViews();
        return view;
    }

    private void initViewModel() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            hashtagId = bundle.getLong("hashtag_id");
            bulletin = bundle.getString("extra_hashtag_bulletin");
            enterFrom = bundle.getString("enter_from");
            hashtagContent = bundle.getString("hashtag_content");
        }

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(HashtagCreateViewModel.class);

        // An error arrives as a pair of code and message; only the message is used.
        viewModel.getSubmitError().observe(this, pair -> onSubmitError(pair));
        viewModel.getSubmitSuccess().observe(this, hashTag -> onUpdateSuccess(hashTag));
    }

    private void initViews() {
        titleTv.setText(ResourceUtils.getString(R.string.hashtag_announcement));

        // Limits input to 200 characters; the lambda, run by the filter, toasts the limit message
        // with 200 filled in.
        LengthLimitFilter lengthLimitFilter = new LengthLimitFilter(200, () -> {
            ToastUtils.displayToast(getContext(), String.format(ResourceUtils.getString(R.string.input_length_limit), 200));
        });
        bulletinEt.setFilters(new InputFilter[] { lengthLimitFilter });

        // Starts disabled so an empty field cannot be submitted; the watcher below turns it back
        // on once there is text.
        disableSubmit();

        bulletinEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty: three spaces trim to length 0 and keep
                // submit disabled.
                if (bulletinEt.getText().toString().trim().length() > 0) {
                    enableSubmit();
                } else {
                    disableSubmit();
                }
            }
        });

        // The watcher is added before setText, so prefilling a non-empty bulletin enables submit
        // at once; the cursor is then moved to the end.
        if (!TextUtils.isEmpty(bulletin)) {
            bulletinEt.setText(bulletin);
            bulletinEt.setSelection(bulletin.length());
        }
    }

    private void enableSubmit() {
        submitTv.setEnabled(true);
        submitTv.setAlpha(1.0f);
    }

    private void disableSubmit() {
        submitTv.setEnabled(false);
        // Alpha 0.32 greys the button out while it is disabled; enableSubmit restores 1.0.
        submitTv.setAlpha(0.32f);
    }

    public static CommunityEditBulletinFragment newInstance(long hashtagId, String bulletin, String enterFrom, String hashtagContent) {
        CommunityEditBulletinFragment fragment = new CommunityEditBulletinFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("hashtag_id", hashtagId);
        bundle.putString("extra_hashtag_bulletin", bulletin);
        bundle.putString("enter_from", enterFrom);
        bundle.putString("hashtag_content", hashtagContent);
        fragment.setArguments(bundle);

        return fragment;
    }

    @OnClick(R.id.back)
    public void clickBack() {
        // A tap for which isDoubleClick returns true within the 1000 ms window is dropped.
        if (ClickUtils.isDoubleClick(com.ss.android.ugc.share.R.id.back, 1000L)) {
            return;
        }
        pop();
    }

    @OnClick(R.id.submit_tv)
    public void clickSumbit() {
        if (ClickUtils.isDoubleClick(com.dalviza.melribex.R.id.submit_tv, 1000L)) {
            return;
        }
        // The click event is reported on every accepted tap, even when submitBulletin sends
        // nothing because the field is empty.
        submitBulletin();
        reportSubmit();

    }

    private void submitBulletin() {
        if (!TextUtils.isEmpty(bulletinEt.getText())) {
            // The trimmed text is stored in bulletin before the request, so onUpdateSuccess
            // publishes exactly what was sent.
            bulletin = bulletinEt.getText().toString().trim();
            viewModel.hashtagUpdate(hashtagId, null, bulletin);
        }
    }

    private void onUpdateSuccess(HashTag hashTag) {
        ToastUtils.displayToast(getContext(), R.string.hashtag_update_bulletin_success);
        // Uses android.util.Pair here, while the error results use the kotlin Pair.
        bulletinSource.getHashtagBulletinObservable().onNext(new android.util.Pair<>(hashtagId, bulletin));
        pop();
    }

    private void onSubmitError(Pair<Integer, String> result) {
        // Null, missing or empty messages show nothing, and the code in the first element is never
        // read.
        if (result != null && result.getSecond() != null && result.getSecond().length() > 0) {
            ToastUtils.displayToast(getContext(), result.getSecond());
        }
    }

    public void pop() {
        // The manager is null once the fragment is detached; in that case nothing is removed.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.anim_slide_in_right, R.anim
                    .anim_slide_out_right);
            // The removal commits at once and is allowed after state is saved, so it still runs if
            // the result arrives late; popBackStack then pops the top back stack entry.
            ft.remove(this).commitNowAllowingStateLoss();
            fm.popBackStack();
        }
    }

    /**
     * 编辑公告点击提交按钮埋点
     */
    private void reportSubmit(){
        // Reports the entry source and the hashtag that newInstance stored.
        V3Utils.newEvent(V3Utils.TYPE.CLICK, "", "hashtag_info")
                .put("enter_from", enterFrom)
                .put("hashtag_id", hashtagId)
                .put("hashtag_content", hashtagContent)
                .submit("hashtag_notice_submit");
    }
}
