/*
 * Shows an item in its hidden state: a player, the owner's name and avatar, an optional caption,
 * and show, share and menu buttons. setMelribex fills these views from a Melribex and passes it to
 * the player. onClick forwards each button press to the Listener given through setListener.
 */
package com.dalviza.melribex.view.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.cache.CachedImageView;
import com.dalviza.melribex.concurrent.ImageLoader;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.model.User;
import com.dalviza.melribex.view.RichTextView;
import com.dalviza.melribex.view.RichTextViewClickedListener;
import com.dalviza.melribex.widget.MelribexPlayerView;

/*
 * Detail view for a hidden melribex, with a button to show it.
 */
public class HiddenMelribexDetailView extends FrameLayout implements View.OnClickListener {
    public interface Listener {
        void onShowClicked(HiddenMelribexDetailView v);
        void onShareClicked(HiddenMelribexDetailView v);
        void onBurgerClicked(HiddenMelribexDetailView v);
    }

    /**
     * Do-nothing Listener; its methods are final and empty, so a subclass cannot override any of
     * them.
     */
    public static class SimpleListener implements Listener {
        @Override
        public final void onShowClicked(final HiddenMelribexDetailView v) {}
        @Override
        public final void onShareClicked(final HiddenMelribexDetailView v) {}
        @Override
        public final void onBurgerClicked(final HiddenMelribexDetailView hiddenMelribexDetailView) {}
    }

    private MelribexPlayerView player;
    private Button showButton;
    private ImageView burgerButton;
    private RichTextView caption;
    private CachedImageView ownerPic;
    private TextView ownerName;
    private View shareButton;
    private Listener listener;

    public Melribex melribex;

    public HiddenMelribexDetailView(final Context context) {
        this(context, null);
    }

    public HiddenMelribexDetailView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HiddenMelribexDetailView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.view_melribex_hidden_detail, this);

        showButton = (Button) findViewById(R.id.showButton);
	    burgerButton = (ImageView) findViewById(R.id.burgerButton);
        caption = (RichTextView) findViewById(R.id.melribexCaption);
        shareButton = findViewById(R.id.shareButton);
        player = (MelribexPlayerView) findViewById(R.id.player);
        ownerPic = (CachedImageView) findViewById(R.id.ownerPic);
        ownerName = (TextView) findViewById(R.id.ownerName);

        showButton.setOnClickListener(this);
	    burgerButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        caption.setOnRichTextItemClickedListener(new RichTextViewClickedListener(getContext()));
    }

    @Override
    public void onClick(final View v) {
        // Clicks are dropped while no listener is set.
        if (listener != null) {
            if (v.getId() == R.id.showButton) {
                listener.onShowClicked(this);
            } else if (v.getId() == R.id.burgerButton) {
                listener.onBurgerClicked(this);
            } else if (v.getId() == R.id.shareButton) {
		// The video is paused before the listener handles sharing.
		player.videoView.pause();
                listener.onShareClicked(this);
            }
        }
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    /**
     * melribex must be non-null, because its owner is read right after it is stored.
     */
    public void setMelribex(final Melribex melribex) {
        this.melribex = melribex;
        player.setMelribex(melribex);

        User owner = this.melribex.getCreatedBy();
        // The avatar is loaded only for a cloud item whose owner has an avatar url; otherwise the
        // image loader is given null.
        boolean hasOwnerPic = owner != null && this.melribex.isCloudMelribex() && owner.getAvatarUrl() != null;

        // An item without an owner shows an empty name, which replaces any name left from an
        // earlier item.
        ownerName.setText(owner != null ? owner.getDisplayName() : "");
        ImageLoader.loadImage(ownerPic, hasOwnerPic ? owner.getAvatarWithSize(100) : null);

        caption.setVisibility(melribex.hasCaption() ? VISIBLE : GONE);

        if (this.melribex.hasCaption()) {
            // Only a verified owner's caption may embed one link; every other caption embeds none.
            // hasOwner is checked before the owner's isVerified is read.
            if (this.melribex.hasOwner() && this.melribex.getCreatedBy().isVerified()) {
                caption.setMaxLinksToEmbed(1);
            } else {
                caption.setMaxLinksToEmbed(0);
            }

            this.caption.setRichText(this.melribex.getCaption());

        } else {
            caption.setVisibility(GONE);
            // The text is cleared so a caption from an earlier melribex does not remain in the
            // view.
            caption.setText("");
        }
    }
}
