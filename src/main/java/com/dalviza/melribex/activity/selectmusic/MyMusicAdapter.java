/*
 * Lists audio items in a RecyclerView and turns taps into playback and use requests for a
 * listener. At construction the adapter subscribes to the shared audio controller's stream, bound
 * to the parent fragment until it is destroyed. Each audio reported there redraws every row on the
 * main thread. Tapping a row either selects it and asks for playback or, if it is already
 * selected, toggles playback. The Use Song button passes its item to the listener.
 */
package com.dalviza.melribex.activity.selectmusic;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.fragment.RxBaseFragment;
import com.dalviza.melribex.util.Graphics;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Tracks two separate selections. selectedItem is the item last tapped and shows the Use Song
 * button. selectedAudio is what the audio controller reports and shows the speaker icon.
 */
public class MyMusicAdapter extends RecyclerView.Adapter<MyMusicAdapter.ViewHolder> {

    /**
     * Held by reference, not copied: the owner mutates this list and must call
     * notifyDataSetChanged itself.
     */
    private List<AudioInfo> audioInfos;

    private AudioInfo selectedAudio = null;
    private int selectedPosition = -1;
    private AudioInfo selectedItem = null;

    private MyMusicItemClickListener listener;
    private final SelectMusicAudioController audioController = SelectMusicAudioController.getInstance();

    public MyMusicAdapter(RxBaseFragment parentFragment, List<AudioInfo> audioList, MyMusicItemClickListener listener) {
        this.audioInfos = audioList;
        this.listener = listener;

        audioController.getAudioObservable()
                .compose(parentFragment.bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setSelectedAudio);
    }

    /**
     * Runs for each audio the controller emits; all rows are redrawn because the speaker icon can
     * move from any row to any other.
     */
    final void setSelectedAudio(AudioInfo selectedAudio) {
        this.selectedAudio = selectedAudio;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.my_music_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyMusicAdapter.ViewHolder holder, final int position) {
        final AudioInfo audioInfo = audioInfos.get(position);
        holder.artistName.setText(audioInfo.artistName);
        holder.title.setText(audioInfo.title);
        // Both checks use equals, so an equal AudioInfo instance marks the row just as the same
        // object would.
        holder.useSongButton.setVisibility(audioInfo.equals(selectedItem) ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the icon's space in every row, while the Use Song button uses GONE and
        // gives its space up.
        holder.speakerIcon.setVisibility(audioInfo.equals(selectedAudio) ? View.VISIBLE : View.INVISIBLE);
        // The lambdas capture the position and item at bind time; since every change calls
        // notifyDataSetChanged, rows are rebound and the captures refreshed.
        holder.itemView.setOnClickListener(v -> onItemClick(position, audioInfo, v));
        holder.useSongButton.setOnClickListener(v -> onUseSongClick(audioInfo, v));
    }

    final void onItemClick(int position, AudioInfo audioInfo, View view) {
        selectItem(position, audioInfo);
    }

    private void onUseSongClick(AudioInfo audioInfo, View view) {
        useSong(audioInfo);
    }

    private void selectItem(int position, AudioInfo audioInfo) {
        // A second tap on the selected row toggles playback: if the controller reports this item
        // as current, play is false; otherwise it is asked for again. Example: tap A, A is
        // selected and play is true; the controller reports A; tap A again and play is false.
        if (audioInfo.equals(selectedItem)) {
            if (listener != null) {
                boolean playing = !audioInfo.equals(selectedAudio);
                listener.onPlaybackRequested(audioInfo, playing);
            }
        } else {
            // A newly tapped row becomes the selected item, and all rows are redrawn so the Use
            // Song button moves to it; playback is then asked for.
            selectedPosition = position;
            selectedItem = audioInfo;
            notifyDataSetChanged();

            if (listener != null)
                listener.onPlaybackRequested(audioInfo, true);
        }
    }

    private void useSong(AudioInfo audioInfo) {

        if(listener != null)
            listener.onSongUse(audioInfo);
    }

    @Override
    public int getItemCount() {
        return audioInfos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.thumbnail)
        ImageView thumbnail;

        @Bind(R.id.artist_name)
        TextView artistName;

        @Bind(R.id.title)
        TextView title;

        @Bind(R.id.use_song)
        View useSongButton;

        @Bind(R.id.speaker_icon)
        ImageView speakerIcon;

        public ViewHolder(final View view) {
            super(view);

            ButterKnife.bind(this, itemView);

            Graphics.setOutlineColor(thumbnail, view.getContext().getResources().getColor(R.color.fg_color_grey_outline));
        }
    }

    /**
     * play is false only when the tapped item is already selected and is also the audio the
     * controller last reported.
     */
    interface MyMusicItemClickListener {
        void onSongUse(AudioInfo audioInfo);

        void onPlaybackRequested(final AudioInfo item, final boolean play);
    }
}
