/*
 * Turns a channel's melribex list into ListView rows for one tab. The header shows the channel
 * avatar and the description with clickable hashtags, and in featured mode a footer button asks
 * for the trending tab. The owning fragment sets the package fields after construction and
 * receives callbacks through positionListener: onPositionChanged each time a melribex row is
 * bound, which drives paging, and onListEnd from the footer button. Because of the header, item i
 * is shown at row i + 1. A ChannelInfo object shared with the detail listener tags events with the
 * tab and channel.
 */
package com.dalviza.melribex.activity.channel;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apptimize.ApptimizeVar;
import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.api.melribex.RichTextItem;
import com.dalviza.melribex.concurrent.ImageLoader;
import com.dalviza.melribex.manager.WorkingMelribexManager;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.service.NetworkCacheService;
import com.dalviza.melribex.tracking.events.MelribexStartedTrackingEvent;
import com.dalviza.melribex.util.AutoPlayer;
import com.dalviza.melribex.view.ObjectAdapter;
import com.dalviza.melribex.view.RichTextView;
import com.dalviza.melribex.view.RichTextViewClickedListener;
import com.dalviza.melribex.view.detail.MelribexDetailView;
import com.dalviza.melribex.view.detail.MelribexDetailViewListenerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List rows are laid out as: row 0 is the channel header, then one row per melribex, then a
 * footer row in featured mode only.
 */
public class ChannelMelribexAdapter extends ObjectAdapter<Melribex> implements View.OnClickListener{

    private Context context;

    boolean                   showPostNow;
    List<String>              hashtags;
    int                       hashtagColor;
    String                    avatarUrl;
    String                    channelName;
    String                    description;
    /**
     * The fragment uses the bound position to decide when to load more, and the footer click to
     * switch tabs.
     */
    OnListItemPositionListener positionListener;
    private AutoPlayer        autoPlayer;
    private boolean           featured;
    MelribexDetailViewListenerAdapter detailListener;
    ChannelInfo channelInfo;

    public ChannelMelribexAdapter(Context context, AutoPlayer autoplayer, List<Melribex> flipagrams, boolean featured, MelribexDetailViewListenerAdapter detailListener) {
        super(Melribex.class);
        addItems(flipagrams);
        this.context = context;
        this.autoPlayer = autoplayer;
        this.featured = featured;
        this.detailListener = detailListener;
        // The same ChannelInfo is shared with the detail listener, so events from melribex rows
        // carry the tab name and, once the fragment sets it, the channel name.
        this.channelInfo = new ChannelInfo();
        this.channelInfo.tabName = featured ? "Featured" : "Trending";
        detailListener.channelInfo = this.channelInfo;
    }


    @Override
    public int getViewTypeCount(){return 3;}

    /**
     * With three melribex in featured mode, getCount is 5: row 0 is type 2, rows 1 to 3 are type 0
     * and row 4 is type 1. In trending mode getCount is 4, and rows 1 to 3 are the only melribex
     * rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (position ==0) return 2;
        else if (featured && getCount() > 0 && position + 1 == getCount()) return 1;
        else return 0;
    }

    @Override
    public int getCount() {
        // Adds the header row, plus the footer row in featured mode, so an empty list still yields
        // one or two rows.
        return featured ? super.getCount()+2 : super.getCount()+1;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = null;
        // ListView only hands back a recycled convertView of the same view type, so the casts in
        // each case match the kind of row.
        switch(getItemViewType(position)){
            case 0:
                MelribexDetailView       detailView;
                if (convertView == null) {
                    detailView = new MelribexDetailView(context);
                    view = detailView;
                }
                else {
                    detailView = (MelribexDetailView) convertView;
                    view = detailView;
                }
                detailView.setFollowButtonEnable(true);
                // Subtracting the header row gives the item index.
                Melribex melribex = (Melribex) getItem(position - 1);
                detailView.setMelribex(melribex);
                // The tag is the row position with the header counted, not the item index.
                detailView.setTag(position);
                detailView.setListener(detailListener);

                // Each bound row is registered with the auto player, which the fragment refreshes
                // or stops as the tab becomes visible or hidden.
                autoPlayer.registerView(detailView);
                if (positionListener != null) {
                    // Reported on every bind, so the fragment can fetch the next page as the user
                    // nears the end.
                    positionListener.onPositionChanged(position);
                }

                // Passes the whole item array and the current item index, not the row position, to
                // the network cache prefetcher.
                NetworkCacheService.prefetch(Arrays.asList(getItems()), position - 1);
                break;
            case 1:
                if (convertView == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.view_popular_footer, parent, false);
                } else {
                    view = convertView;
                }

                Button buttonRecentMelribex = (Button) view.findViewById(R.id.recent_melribex);
                TextView  footer           = (TextView) view.findViewById(R.id.footer_title);
                footer.setText(context.getString(R.string.fg_string_popular_footer_text, channelName));
                // The button does nothing unless a position listener is set. Even then, the
                // fragment switches to the trending tab only in featured mode.
                buttonRecentMelribex.setOnClickListener(v -> {
                    if (positionListener != null) {
                        positionListener.onListEnd();
                    }
                });
                break;
            case 2:
                LinearLayout linearLayout;
                if (convertView == null) {
                    linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_trending_hashtag, null);
                    view = linearLayout;
                }
                else {
                    linearLayout = (LinearLayout) convertView;
                    view = linearLayout;
                }
                ImageView avatar = (ImageView) linearLayout.findViewById(R.id.channel_avatar);
                RichTextView descriptionTextView = (RichTextView)linearLayout.findViewById(R.id.channel_description);

                // The post-now button is only ever made visible here, never hidden, and its clicks
                // go to this adapter's onClick.
                if (showPostNow) {
                    Button postNow = (Button) linearLayout.findViewById(R.id.post_now);
                    postNow.setVisibility(View.VISIBLE);
                    postNow.setOnClickListener(this);
                }

                // A null or empty avatar URL leaves the image view as it was.
                if (!TextUtils.isEmpty(avatarUrl)) {
                    ImageLoader.loadImage(avatar, Uri.parse(avatarUrl));
                }
                /*Build span */
                int startHashtagIndex = description.indexOf("#");
                // Each hashtag runs from a '#' to the next space, or to the end of the text, so
                // trailing punctuation stays in the tag. For "Try #cats and #dogs", the loop
                // records "#cats" at offset 4 with length 5, resumes searching at index 9, records
                // "#dogs" at offset 14 with length 5, and stops when no further '#' is found.
                List<RichTextItem> richTextItems = new ArrayList<>();
                while(startHashtagIndex!=-1) {
                    int endHashtaHindex = description.indexOf(" ", startHashtagIndex);
                    RichTextItem textItem = new RichTextItem();
                    textItem.setTextType("HASHTAG");
                    String hashtag;
                    if (endHashtaHindex != -1) {
                        hashtag = description.substring(startHashtagIndex, endHashtaHindex);
                    } else {
                        endHashtaHindex = description.length();
                        hashtag = description.substring(startHashtagIndex);
                    }
                    textItem.setText(hashtag);
                    textItem.setLength(hashtag.length());
                    textItem.setOffset(startHashtagIndex);
                    richTextItems.add(textItem);
                    // Searching from the end index keeps the loop moving forward. A '#' directly
                    // after a tag, with no space between, becomes part of that tag.
                    startHashtagIndex = description.indexOf("#", endHashtaHindex);
                }
                RichText descriptionRichText = new RichText();
                descriptionRichText.setText(description);
                descriptionRichText.setTextItems(richTextItems);

                descriptionTextView.setLinkColor(hashtagColor);
                descriptionTextView.setRichText(descriptionRichText);
                // Hashtag clicks go to RichTextViewClickedListener along with the shared channel
                // info. The override adds nothing to its behaviour.
                descriptionTextView.setOnRichTextItemClickedListener(new RichTextViewClickedListener(context, this.channelInfo) {
                    @Override
                    public final void onItemClicked(RichTextItem richTextItem) {
                        super.onItemClicked(richTextItem);

                    }
                });
                break;
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is selectable as a list item. Taps are handled by the buttons and views inside
        // each row.
        return false;
    }

    /**
     * The post-now button starts a new melribex. The context must be a BaseActivity, or the cast
     * below throws.
     */
    @Override
    public void onClick(View view) {
        BaseActivity baseActivity = (BaseActivity) context;
        WorkingMelribexManager.getInstance().startNewMelribex((Context) baseActivity,
                (WorkingMelribexManager.MelribexModificationFunction) null, MelribexStartedTrackingEvent.create("other"));
    }

    public interface  OnListItemPositionListener {
        void onPositionChanged(int position);
        void onListEnd();
    }

    private ApptimizeVar<Boolean> shouldEnableFollowButton = ApptimizeVar.createBoolean("shouldEnableFollowChannelButton", false);
}
