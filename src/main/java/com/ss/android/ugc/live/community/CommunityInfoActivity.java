package com.ss.android.ugc.live.community;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ss.android.ugc.core.avatar.AvatarChooser;
import com.ss.android.ugc.core.depend.user.IUserManager;
import com.ss.android.ugc.core.di.activity.DiAppCompatActivity;
import com.ss.android.ugc.core.exception.handler.ExceptionHandler;
import com.ss.android.ugc.core.model.ImageModel;
import com.ss.android.ugc.core.model.hashtag.HashTag;
import com.ss.android.ugc.core.model.user.AvatarUri;
import com.ss.android.ugc.core.utils.V3Utils;
import com.ss.android.ugc.core.utils.ImageUtil;
import com.ss.android.ugc.core.utils.ResourceUtils;
import com.ss.android.ugc.core.widget.HSImageView;
import com.ss.android.ugc.live.R;
import com.ss.android.ugc.live.community.fragments.CommunityEditBulletinFragment;
import com.ss.android.ugc.live.community.model.repository.HashtagBulletinSource;
import com.ss.android.ugc.live.hashtag.create.model.HashtagCreateViewModel;
import com.ss.android.ugc.live.tools.utils.ClickUtils;

import io.reactivex.functions.Consumer;

import javax.inject.Inject;

import kotlin.Pair;

public class CommunityInfoActivity extends DiAppCompatActivity {

    /**
     * Filled by router autowiring in onCreate from the extra named in the annotation; the other
     * annotated fields follow the same rule.
     */
    @com.bytedance.router.a.a(name = "hashtag_id")
    long hashTagId;

    @com.bytedance.router.a.a(name = "hashtag_content")
    String hashTagTitle;

    @com.bytedance.router.a.a(name = "extra_hashtag_bulletin")
    String bulletin;

    @com.bytedance.router.a.a(name = "extra_hashtag_owner")
    String ownerName;

    @com.bytedance.router.a.a(name = "extra_hashtag_cover")
    ImageModel hashtagCover;

    @com.bytedance.router.a.a(name = "enter_from")
    String enterFrom;

    /**
     * Bound by ButterKnife.bind in onCreate; null before that and after unbind.
     */
    @BindView(R.id.title)
    TextView titleTv;

    @BindView(R.id.hashtag_name_tv)
    TextView hashtagNameTv;

    @BindView(R.id.hashtag_owner)
    TextView hashtagOwnerTv;

    @BindView(R.id.hashtag_cover_iv)
    HSImageView hashtagCoverIv;

    @BindView(R.id.hashtag_announcement_tv)
    TextView hashtagAnnouncementTv;

    @Inject
    ViewModelProvider.Factory viewModelFactory;
    @Inject
    AvatarChooser avatarChooser;
    @Inject
    IUserManager userManager;

    @Inject
    HashtagBulletinSource hashtagRepository;

    /**
     * Obtained in initViews from viewModelFactory. Its submit success and error streams drive
     * uploadCover and showSubmitError.
     */
    private HashtagCreateViewModel viewModel;
    /**
     * The last cover picked; null until the chooser succeeds. Both updateHashtag and uploadCover
     * read it.
     */
    private AvatarUri coverUri;

    /**
     * The editor added by openBulletinEditor, or found again by tag in onBackPressed.
     */
    private CommunityEditBulletinFragment bulletinFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_info);
        // Autowiring must come before initViews and reportShowEvent, which read the injected
        // extras. Binding must follow setContentView so the views exist.
        com.bytedance.router.j.autowire(this);
        ButterKnife.bind(this);
        initViews();
        reportShowEvent();
    }

    private void initViews() {
        titleTv.setText(ResourceUtils.getString(R.string.hs_hashtag_info));
        hashtagNameTv.setText(hashTagTitle);
        hashtagAnnouncementTv.setText(bulletin);
        ImageUtil.bindImage(hashtagCoverIv, hashtagCover, 150, 150);
        hashtagOwnerTv.setText(ownerName);
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(HashtagCreateViewModel.class);
        viewModel.getSubmitError().observe(this, this::showSubmitError);
        viewModel.getSubmitSuccess().observe(this, this::uploadCover);
        // Replaces the bulletin only when the emitted pair's second item is non-empty, so an empty
        // update leaves the current text. The subscription is passed to register.
        register(hashtagRepository.subscribeBulletinObservable(hashTagId).subscribe((Consumer<android.util.Pair>) pair -> {
            if (pair != null && !TextUtils.isEmpty((CharSequence) pair.second)) {
                bulletin = (String) pair.second;
                hashtagAnnouncementTv.setText(bulletin);
            }
        }));

    }

    private void uploadCover(HashTag hashTag) {
        if (coverUri != null && coverUri.getPath() != null) {
            String path = coverUri.getPath().startsWith("file://") ? coverUri.getPath() : ("file://" +
                    coverUri.getPath());
            // The HashTag from the success event is ignored; only this page's hashTagId and the
            // path are sent.
            hashtagRepository.getHashtagCoverObservable().onNext(new android.util.Pair<>(hashTagId, path));
        }
    }

    private void showSubmitError(Pair<Integer, String> errorStringAndCode) {
        // No toast for a null pair or a null or empty message; the pair's first element is never
        // used.
        if (errorStringAndCode == null || errorStringAndCode.getSecond() == null || errorStringAndCode.getSecond()
                .length() <= 0) {
            return;
        }
        com.bytedance.ies.uikit.c.a.displayToast(this, errorStringAndCode.getSecond());
    }

    private void updateHashtag() {
        // Sends only the cover URI, with null as the third argument. It is skipped when no cover
        // was chosen or its URI is empty.
        if (coverUri != null && !TextUtils.isEmpty(coverUri.getUri())) {
            viewModel.hashtagUpdate(hashTagId, coverUri.getUri(), null);
        }
    }

    @OnClick(R.id.back)
    public void clickBack() {
        finish();
    }

    @OnClick({R.id.hashtag_cover_iv, R.id.right_arrow_cover})
    public void clickToSelectCover() {
        // The result arrives through the callback; onActivityResult forwards activity results to
        // hookActivityResult.
        avatarChooser.startChooseAvatar(this, new AvatarChooser.Callback() {
            @Override
            public void onSuccess(AvatarUri avatarUri) {
                // A missing path is treated as failure, because both the preview and uploadCover
                // need it.
                if (avatarUri == null || avatarUri.getPath() == null) {
                    com.bytedance.ies.uikit.c.a.displayToast(CommunityInfoActivity.this, R.string.account_upload_avatar_fail);
                    return;
                }
                Log.d("CommunityInfoActivity", "clickToSelectCover success: " + avatarUri.getUri() + ",  " +
                        avatarUri.getPath());
                coverUri = avatarUri;
                ImageUtil.loadSdcardImage(hashtagCoverIv, avatarUri.getPath());
                updateHashtag();
            }

            @Override
            public void onFail(Exception e) {
                ExceptionHandler.handleException(CommunityInfoActivity.this, e, R.string
                        .hashtag_avatar_upload_failed);
            }

            // Cancelling leaves any previously chosen cover as it was.
            @Override
            public void onCancel() {
            }
        }, null, userManager);
    }

    @OnClick({R.id.hashtag_announcement_tv, R.id.right_arrow_announcement})
    public void clickBulletin() {
        // If either view id is reported as a double click, the editor is not opened. The second
        // check runs only when the first returns false.
        if (ClickUtils.isDoubleClick(R.id.hashtag_announcement_tv, 1000L) || ClickUtils.isDoubleClick(R.id
                .right_arrow_announcement, 1000L)) {
            return;
        }
        openBulletinEditor();
    }

    private void openBulletinEditor() {
        // Tapping while the editor is added asks it to pop instead of adding a second copy.
        if (bulletinFragment != null && bulletinFragment.isAdded()) {
            bulletinFragment.pop();
        } else {
            bulletinFragment = CommunityEditBulletinFragment.newInstance(hashTagId, bulletin, enterFrom,
                    hashTagTitle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            transaction.add(R.id.root, bulletinFragment, "CommunityEditBulletinFragment");
            transaction.addToBackStack("CommunityEditBulletinFragment");
            // Commits even after state is saved. executePendingTransactions then applies it at
            // once, so isAdded and the back stack count are current on the next tap or back press.
            transaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the chooser, which needs them for cover selection to complete.
        avatarChooser.hookActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The only entry this activity pushes is the bulletin editor, so a non-empty back stack
        // means the editor is added; after recreation it is found again by its tag.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            if (bulletinFragment == null) {
                bulletinFragment = (CommunityEditBulletinFragment) getSupportFragmentManager()
                        .findFragmentByTag("CommunityEditBulletinFragment");
            }
            bulletinFragment.pop();
        }
    }

    private void reportShowEvent() {
        // Logs one show event per onCreate with the entry source, id and title taken from the
        // intent.
        V3Utils.newEvent(V3Utils.TYPE.SHOW, "", "hashtag_info")
                .put("enter_from", enterFrom)
                .put("hashtag_id", hashTagId)
                .put("hashtag_content", hashTagTitle)
                .submit("hashtag_info_show");
    }
}
