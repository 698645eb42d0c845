/*
 * Binds melribexes into MelribexDetailView rows for the hashtag search list. Each bind reuses or
 * creates a row view, fills it from the item cast to CloudMelribex, attaches the shared detail
 * listener and registers the view with the auto-player. It then reports the bound position to
 * positionListener, which lets the owning screen page in more results as rows are drawn. The
 * constructor also copies the given ChannelInfo into the shared detail listener.
 */
package com.dalviza.melribex.activity.hashtags;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalviza.melribex.activity.channel.ChannelInfo;
import com.dalviza.melribex.model.CloudMelribex;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.util.AutoPlayer;
import com.dalviza.melribex.view.ObjectAdapter;
import com.dalviza.melribex.view.detail.MelribexDetailView;
import com.dalviza.melribex.view.detail.MelribexDetailViewListenerAdapter;

/**
 * Each row is a MelribexDetailView. Rows are disabled, so any interaction goes through the detail
 * listener.
 */
public class HashtagSearchMelribexAdapter extends ObjectAdapter<Melribex> {

    private Context context;
    private AutoPlayer autoPlayer;

    // listeners
    OnListItemPositionListener          positionListener;
    MelribexDetailViewListenerAdapter detailListener;

    public HashtagSearchMelribexAdapter(Context context, AutoPlayer ap, Class<?> clazz, ChannelInfo channelInfo,
                                         MelribexDetailViewListenerAdapter detailListener) {
        // The class token is cast unchecked to the element type that ObjectAdapter expects.
        super((Class<? super Melribex>) clazz);
        this.context = context;
        autoPlayer = ap;
        this.detailListener = detailListener;
        this.detailListener.channelInfo = channelInfo;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every item must be a CloudMelribex; any other Melribex subtype throws a
        // ClassCastException here.
        CloudMelribex melribex = (CloudMelribex)getItem(position);
        MelribexDetailView detailView = null;
        // A recycled row is reused as is, so every setter below must overwrite whatever the
        // previous item left behind.
        if(convertView == null) {
            detailView = new MelribexDetailView(context);
            convertView = detailView;
        } else {
            detailView = (MelribexDetailView) convertView;
        }
        detailView.setFollowButtonEnable(true);
        detailView.setMelribex(melribex);
        detailView.setAspectRatio(melribex.getAspectRatio());
        detailView.setListener(detailListener);
        // The tag records the row's current position, which changes each time the view is
        // recycled.
        detailView.setTag(position);
        // Registration runs on every bind, recycled views included.
        autoPlayer.registerView(detailView);
        // Positions are reported during getView, so paging depends on rows actually being drawn. A
        // null listener simply disables this.
        if(positionListener != null) {
            positionListener.onItemPosition(position);
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position is what disables the rows.
        return false;
    }

    public interface OnListItemPositionListener {
        void onItemPosition(int position);
    }
}
