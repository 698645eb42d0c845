package com.dalviza.melribex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.ShareActionProvider.OnShareTargetSelectedListener;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.dialog.RatingPromptDialog;
import com.dalviza.melribex.model.Slideshow;
import com.dalviza.melribex.util.Tracking;

/**
 * Plays one melribex's rendered video and offers share and delete actions from the action bar.
 */
public class DetailViewActivity extends BaseActivity
{
	public static final String STATE_MELRIBEX_URI = "melribexUri";
	public static final String EXTRA_JUST_CREATED = "justCreated";
	public static final String EXTRA_POSITION = "position";

	private VideoView video;
	private MediaController controller;
	private MelribexDao melribexDao;
	private Slideshow slideshow;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupActionBar(true);
		setContentView(R.layout.activity_detail_view);
		
		video = (VideoView) findViewById(R.id.video);
		melribexDao = new MelribexDao(this);
		
		// The saved Uri wins; the intent's data Uri is used on first launch or when nothing was
		// saved.
		Uri melribexUri = null;
		int position = 0;
		
		if (savedInstanceState != null)
		{
			melribexUri = savedInstanceState.getParcelable(STATE_MELRIBEX_URI);
			position = savedInstanceState.getInt(EXTRA_POSITION);
		}
		if (melribexUri == null)
			melribexUri = getIntent().getData();
			
		slideshow = melribexDao.readMelribex(melribexUri);
		
        controller = new MediaController(this);
        controller.setAnchorView(video);
        video.setMediaController(controller);
        
        // Copied into a final local so the anonymous listener can read it. Once the video is
        // prepared, playback resumes at that position, for example 12000 ms restored after a
        // rotation.
        final int i = position;
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override public void onPrepared(MediaPlayer mp)
			{
				video.seekTo(i);
				video.start();
			}
		});

        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override public void onCompletion(MediaPlayer mp)
			{
				// Seeks to 1 ms instead of replaying, so after it ends the video rests near its
				// start.
				video.seekTo(1);
			}
		});

		video.setVideoPath(slideshow.finalRender.getAbsolutePath());

		Tracking.trackEvent(this, "Content", "PlayMelribex");

		Intent intent = getIntent();
		// Counts a creation only when the launching intent sets EXTRA_JUST_CREATED. Plain views of
		// an existing melribex do not count.
		if (intent != null && intent.getBooleanExtra(EXTRA_JUST_CREATED, false))
			RatingPromptDialog.registerMelribexCreation(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// When the screen returns and the video is not playing, it is moved to 1 ms, the same spot
		// used after completion.
		if (!video.isPlaying())
			video.seekTo(1);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putParcelable(STATE_MELRIBEX_URI, slideshow.getDataUri());
		// Only a playing video keeps its position; a paused or finished one starts again from 0
		// after recreation.
		outState.putInt(EXTRA_POSITION, video.isPlaying() ? video.getCurrentPosition() : 0);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		
		MenuItem trashItem = menu.findItem(R.id.menu_item_trash);
		trashItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		trashItem.setVisible(true);
		
		MenuItem shareItem = menu.findItem(R.id.menu_item_share);
		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		shareItem.setVisible(true);
		
		// Create sharing intent for "share" action
		String shareHtml, shareText, shareSubject, shareTitle;
		Resources res = getResources();
		// With a title enabled, the four share strings are formatted with titleText; otherwise
		// separate no-title templates are used, and those take no argument.
		if (slideshow.titleEnabled)
        {
			shareHtml = res.getString(R.string.fg_string_share_template_html, slideshow.titleText);
			shareText = res.getString(R.string.fg_string_share_template_text, slideshow.titleText);
			shareSubject = res.getString(R.string.fg_string_share_template_subject, slideshow.titleText);
			shareTitle = res.getString(R.string.fg_string_share_template_title, slideshow.titleText);
        }
		else
		{
			shareHtml = res.getString(R.string.fg_string_share_template_html_no_title);
			shareText = res.getString(R.string.fg_string_share_template_text_no_title);
			shareSubject = res.getString(R.string.fg_string_share_template_subject_no_title);
			shareTitle = res.getString(R.string.fg_string_share_template_title_no_title);
		}
			
		// The listener tracks each chosen target by its component name and counts the share for
		// the rating prompt.
		ShareActionProvider sap = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
		sap.setOnShareTargetSelectedListener(new OnShareTargetSelectedListener() {

			@Override
			public boolean onShareTargetSelected(ShareActionProvider source, Intent intent)
			{
				Tracking.trackEvent(DetailViewActivity.this, "Sharing", "ShareOther", intent.getComponent().flattenToString());
				RatingPromptDialog.registerMelribexShare(DetailViewActivity.this);
				return false;
			}
		});

		// Sends the rendered video's Uri as the stream. The title goes under three keys,
		// EXTRA_TITLE and two caption names, so a receiver reading any one of them gets it.
		sap.setShareIntent(new Intent()
				.setAction(Intent.ACTION_SEND)
				.putExtra(Intent.EXTRA_STREAM, slideshow.finalRenderUri)
				.putExtra(Intent.EXTRA_TITLE, shareTitle)
				.putExtra("android.intent.extra.CAPTION", shareTitle)
				.putExtra("caption", shareTitle)
				.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
				.putExtra(Intent.EXTRA_HTML_TEXT, shareHtml)
				.putExtra(Intent.EXTRA_TEXT, shareText)
				.setType("video/*"));
		
		// Only return true so that the menu gets displayed
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret;
	    switch (item.getItemId())
	    {
	        case R.id.menu_item_share:
	        	// Share is handled by its action provider, so a tap on it is only consumed here;
	        	// every other item goes to the base class.
	        	ret = true;
	        	break;
	            
	        default:
	        	ret = super.onOptionsItemSelected(item);
	            break;
	    }

	    return ret;
	}
	
	private void deleteMelribex()
	{
		Tracking.trackEvent(this, "Content", "DeleteMelribex");
		// Deletes by the slideshow's id, then closes the screen so it no longer shows the removed
		// item.
		melribexDao.deleteMelribex(slideshow.id);
		this.finish();
	}

	@Override
	protected boolean onActionBarMenuTrash(MenuItem item)
	{
		// Deletion runs only from the positive button. Tapping No or cancelling the dialog leaves
		// the slideshow untouched, and returning true marks the item as handled.
		new AlertDialog.Builder(this)
			.setMessage(R.string.fg_string_delete_melribex_confirm_message)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setCancelable(true)
			.setNegativeButton(R.string.fg_string_no, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) { }
			})
			.setPositiveButton(R.string.fg_string_yes, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) { deleteMelribex(); }
			})
			.show();
		return true;
	}
}
