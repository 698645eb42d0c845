/*
 * Binds a FeedItem into a grid cell that shows a community post's cover image or, for text-only
 * posts, its description. A tap opens the author's community list. The injecting constructor binds
 * views, resolves the hosting activity and injects members. bind then sizes the cell, chooses
 * image or text through showCoverImage, and sets the click listener. Items whose object is not a
 * Media are left as they were.
 */
package com.ss.android.ugc.live.profile.viewholders;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.common.utility.CollectionUtils;
import com.ss.android.ugc.core.viewholder.BindableViewHolder;
import com.ss.android.ugc.core.model.community.PicTextModel;
import com.ss.android.ugc.core.model.feed.FeedItem;
import com.ss.android.ugc.core.model.media.Media;
import com.ss.android.ugc.core.utils.ImageUtils;
import com.ss.android.ugc.core.utils.ResourceUtils;
import com.ss.android.ugc.core.widget.HSImageView;
import com.ss.android.ugc.live.R;
import com.ss.android.ugc.live.community.utils.CommunityActivityUtils;
import com.ss.android.ugc.live.profile.community.CommuBrowseUserListActivity;

import dagger.MembersInjector;

public class CommuProfileEntryViewHolder extends BindableViewHolder<FeedItem> {
    /**
     * Both values are computed once at class initialization and shared by every holder.
     */
    protected static final int screenWidth = ResourceUtils.getScreenWidth();
    protected static final int threeDpPx = ResourceUtils.dp2Px(3.0F);

    @BindView(R.id.text_only)
    TextView mTextView;
    @BindView(R.id.cover_iv)
    HSImageView mHSImageView;
    MembersInjector<CommuProfileEntryViewHolder> membersInjector;
    /**
     * Passed to CommuBrowseUserListActivity.start as the Context when the cell is tapped.
     */
    private FragmentActivity activity;

    public CommuProfileEntryViewHolder(View view) {
        super(view);
    }

    public CommuProfileEntryViewHolder(View view, MembersInjector<CommuProfileEntryViewHolder> membersInjector) {
        super(view);
        ButterKnife.bind(this, view);
        activity = CommunityActivityUtils.getActivity(view.getContext());
        this.membersInjector = membersInjector;
        membersInjector.injectMembers(this);
    }

    /**
     * Values of zero or below leave that dimension unchanged, so passing -1 keeps the current
     * width instead of setting it to -1.
     */
    protected void applySize(View itemView, int width, int height) {
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if (width > 0) {
            layoutParams.width = width;
        }
        if (height > 0) {
            layoutParams.height = height;
        }
        itemView.setLayoutParams(layoutParams);
    }

    // Height for a cover with a width-to-height ratio of about 0.738.
    protected int heightForWidth(int width) {
        return (int)(width / 0.7380952380952381d);
    }

    @Override
    public void bind(FeedItem data, int position) {
        if (data.object instanceof Media) {
            // Three columns share the width minus two 3dp gaps. For example, a 1080px screen at 3x
            // density gives (1080 - 18) / 3 = 354px, and heightForWidth(354) gives 479px.
            int itemWidth = (screenWidth - threeDpPx * 2) / 3;
            applySize(itemView, -1, heightForWidth(itemWidth));
            Media hashtagInfo = (Media) data.object;
            // Media type 5 uses its pic-text model. The first picture becomes the cover, or the
            // description is shown as text when the picture list is empty.
            if (hashtagInfo.getMediaType() == 5) {
                PicTextModel picTextModel = hashtagInfo.getPicTextModel();
                if (!CollectionUtils.isEmpty(picTextModel.getSinglePicModelList())) {
                    showCoverImage(true);
                    ImageUtils.bindImage(mHSImageView, picTextModel.getSinglePicModelList().get(0).getRealImage());
                } else {
                    showCoverImage(false);
                    mTextView.setText(hashtagInfo.getDescription());
                }
            } else {
                // Every other media type shows its video cover image.
                showCoverImage(true);
                ImageUtils.bindImage(mHSImageView, hashtagInfo.getVideoCoverImage());
            }

            // The listener is set on each bind, so a recycled holder opens the author of the item
            // it currently shows.
            itemView.setOnClickListener(view -> {
                CommuBrowseUserListActivity.start(activity, hashtagInfo.getAuthor().getId());
            });
        }
    }

    private void showCoverImage(boolean isVisible) {
        mHSImageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mTextView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }
}
