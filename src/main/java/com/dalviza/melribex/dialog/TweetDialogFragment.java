/*
 * Dialog fragment that lets the user edit a prefilled tweet text and send it. newInstance stores
 * the text in the arguments, onCreate reads it back and builds the helper, onCreateView puts it
 * into the edit box, and a button click gathers the credentials and starts the send task before
 * closing the dialog.
 */
package com.dalviza.melribex.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.ArtistInteractionHelper;
import com.dalviza.melribex.util.Prefs;

public class TweetDialogFragment extends DialogFragment implements View.OnClickListener {

    private ArtistInteractionHelper interactionHelper;
    private Button tweetButton;
    private EditText tweetEditText;
    private String tweetText;

    /**
     * Passing the text through arguments lets the framework restore it when the fragment is
     * recreated.
     */
    public static TweetDialogFragment newInstance(String tweetText) {
        TweetDialogFragment tweetDialogFragment = new TweetDialogFragment();
        Bundle args = new Bundle();
        args.putString("TWEET", tweetText);
        tweetDialogFragment.setArguments(args);
        return tweetDialogFragment;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; without arguments getArguments() is null and this
        // line throws.
        tweetText = getArguments().getString("TWEET");
        interactionHelper = new ArtistInteractionHelper(getActivity());
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_tweeter, container, false);
        tweetEditText = (EditText) view.findViewById(R.id.tweet_edit_text);
        tweetEditText.setText(tweetText);
        tweetButton = (Button) view.findViewById(R.id.btn_tweet);
        tweetButton.setOnClickListener(this);
        return view;
    }

    public void onClick(View view) {
        ArtistInteractionHelper aih = interactionHelper;
        // Sends whatever is in the edit box at click time, including the user's edits, not the
        // original text.
        String tweetMsg = tweetEditText.getText().toString();
        // Consumer key and secret come from app resources via the helper's activity; the access
        // token pair comes from saved preferences.
        String CONSUMER_KEY = aih.activity.getString(R.string.tw_consumer_key);
        String CONSUMER_SECRET = aih.activity.getString(R.string.tw_consumer_secret);
        String accessToken = Prefs.getTwitterAccessToken();
        String accessTokenSecret = Prefs.getTwitterAccessTokenSecret();
        new ArtistInteractionHelper.TweetTask(CONSUMER_KEY, CONSUMER_SECRET, accessToken, accessTokenSecret, tweetMsg).execute();
        // Closes the dialog right away, without waiting for the task's result.
        dismiss();
    }
}
