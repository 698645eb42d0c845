/*
 * Renders the header row of the comment list: the creator's avatar, name and verified badge, the
 * melribex's age, its joined tags and its rich-text caption, plus a load-more control. The
 * constructor inflates the layout into this view and caches its children once, and setMelribex
 * then fills them. Because rows are recycled, each optional field gets an explicit value in both
 * branches so nothing from an earlier melribex is left behind. The owner sets load-more visibility
 * and the click handlers for load-more and caption taps through the remaining setters.
 */
package com.dalviza.melribex.activity.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Tag;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.view.RichTextView;

import rx.functions.Action1;

public class MelribexCommentHeaderView extends FrameLayout {

    private Melribex melribex;
    private View loadMoreContainer;
    private UserAvatarView avatarView;
    private TextView nameView;
    private ImageView verifiedBadge;
    private TextView timeView;
    private RichTextView captionView;
    private View tagsContainer;
    private TextView tagsView;

    public MelribexCommentHeaderView(Context context) {
        this(context, null);
    }

    public MelribexCommentHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MelribexCommentHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attaches the layout's children to this FrameLayout, so the findViewById calls below
        // search that inflated tree.
        inflate(context, R.layout.view_comments_header, this);

        avatarView = (UserAvatarView) findViewById(R.id.imgAvatar);
        nameView = (TextView) findViewById(R.id.txtName);
        timeView = (TextView) findViewById(R.id.txtTime);
        tagsView = (TextView) findViewById(R.id.tags);
        loadMoreContainer = findViewById(R.id.loadMoreContainer);
        captionView = (RichTextView) findViewById(R.id.caption);
        verifiedBadge = (ImageView) findViewById(R.id.verified_badge);
        tagsContainer = findViewById(R.id.tagsContainer);
    }

    public void setMelribex(Melribex melribex) {
        this.melribex = melribex;

        // A null melribex leaves whatever was shown before unchanged.
        if (melribex != null) {
            avatarView.setUser(melribex.getCreatedBy());

            if (melribex.getCreatedBy() != null) {
                nameView.setText(Users.getDisplayName(melribex.getCreatedBy()));
                verifiedBadge.setVisibility(melribex.getCreatedBy().getVerified() ? VISIBLE : GONE);
            }
            else {
                // Cleared rather than skipped, so a recycled header doesn't keep the previous
                // creator's name or badge.
                nameView.setText("");
                verifiedBadge.setVisibility(GONE);
            }

            // getDateCreated() must be non-null here, or this throws; its millisecond value is
            // what gets formatted as an age.
            timeView.setText(Strings.getTimeAgo(melribex.getDateCreated().getTime()));

            if (melribex.getTags() != null && !melribex.getTags().isEmpty()) {
                tagsContainer.setVisibility(VISIBLE);
                // Tag texts are joined with ", ", so tags "cat" and "dog" show as "cat, dog".
                tagsView.setText(Stream.of(melribex.getTags()).map(Tag::getText).collect(Collectors.joining(", ")));
            }
            else {
                // INVISIBLE, unlike GONE, keeps the container's space in the layout.
                tagsContainer.setVisibility(INVISIBLE);
                tagsView.setText("");
            }


            if (melribex.getCaption() != null) {
                captionView.setRichText(melribex.getCaption());
            }
            else {
                // Plain empty text clears any caption left from a previously bound melribex.
                captionView.setText("");
            }
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        // GONE takes the control out of the layout entirely, so the header shrinks when there is
        // nothing more to load.
        loadMoreContainer.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setLoadMoreOnClickListener(Action1<MelribexCommentHeaderView> onClickListener) {
        // A null listener is tolerated and the click is then ignored. When a listener is present,
        // the header itself is passed to it.
        loadMoreContainer.setOnClickListener((view) -> {
            if (onClickListener != null) {
                onClickListener.call(this);
            }
        });
    }

    public void setRichTextCaptionClickListener(RichTextView.OnRichTextItemClickedListener richTextClickListener) {
        captionView.setOnRichTextItemClickedListener(richTextClickListener);
    }
}
