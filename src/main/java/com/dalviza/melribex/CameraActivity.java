/*
 * Full-screen camera screen that lets the user take several photos in a row and hands their file
 * Uris back to the caller. Tapping the preview starts a capture, and takingPicture lets only one
 * capture run at a time. onPictureTaken saves the JPEG, records its Uri, restarts the preview and
 * then clears the guard. toggleCamera opens the next camera index and applies fixed capture
 * settings; onResume opens a camera and onPause releases it. The Done button returns images as a
 * Uri array under EXTRA_PHOTO_URIS.
 */
package com.dalviza.melribex;

import static android.net.Uri.fromFile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalviza.melribex.concurrent.ImageManipulationManager;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.view.CameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraActivity extends BaseActivity implements PictureCallback
{
	private static final String TAG = CameraActivity.class.getName();
	public static final String EXTRA_PHOTO_URIS = "uris";
	private static final String STATE_CAMERA_NUMBER = "camera_number";
	private static final String STATE_URIS = "photo_uris";
	
	/**
	 * Set by a tap just before takePicture and cleared at the end of onPictureTaken or when
	 * takePicture throws; while it is true, further taps on the preview do nothing.
	 */
	private AtomicBoolean takingPicture = new AtomicBoolean(false);

	private TextView lblInstructions;
	private TextView lblCount;
	private ImageView btnDone;
	private ImageView btnCamera;
	private CameraView cameraView;
	
	private Toast toast;
	private List<Uri> images;
	/**
	 * Index of the open camera; -1 means none is open yet, so the next toggleCamera increments it
	 * to camera 0.
	 */
	private int cameraNumber;
	
    @Override
    @SuppressLint("ShowToast")
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        

		setContentView(R.layout.activity_camera);

		cameraView = (CameraView) findViewById(R.id.cameraView);
        lblInstructions = (TextView) findViewById(R.id.lblInstructions);
        btnDone = (ImageView) findViewById(R.id.btnDone);
        btnCamera = (ImageView) findViewById(R.id.btnCamera);
        lblCount = (TextView) findViewById(R.id.lblCount);

		// One Toast is reused for every message, and later messages replace its text instead of
		// creating a new Toast.
		toast = Toast.makeText(this, null, Toast.LENGTH_LONG);
		
		cameraView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (takingPicture.compareAndSet(false, true))
				{
					try {
						cameraView.getCamera().takePicture(null, null, CameraActivity.this);
					} catch (Throwable t) {
						Log.e(TAG, "Error in takePicture", t);
						toast.setText("Error taking picture: " + t.getMessage());
						toast.show();
						// Decrementing before toggleCamera makes it reopen the same index: camera
						// 1 becomes 0 and toggles back to 1. A failed capture therefore
						// reinitialises the current camera instead of switching to another one.
						cameraNumber--;
						toggleCamera();
						takingPicture.set(false);
					}
				}
				return;
			}
			
		});
		
		btnDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_PHOTO_URIS, images.toArray(new Uri[0]))); 
				finish();
			}
		});
		
		btnCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				toggleCamera();
			}
		});
		
		this.images = new ArrayList<Uri>();
		this.cameraNumber = -1;
		
		if (savedInstanceState != null)
		{
			cameraNumber = savedInstanceState.getInt(STATE_CAMERA_NUMBER);
			// An unparceled bundle returns a Parcelable[], so cast each element
			for (Parcelable uri : savedInstanceState.getParcelableArray(STATE_URIS))
				images.add((Uri) uri);
			lblCount.setText(new StringBuilder().append(images.size()).toString());
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putInt(STATE_CAMERA_NUMBER, cameraNumber);
		outState.putParcelableArray(STATE_URIS, images.toArray(new Uri[0]));
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera)
	{
    	// Writes the JPEG bytes from the callback to a new public file, and the finally block
    	// closes the stream even when the write fails.
    	File outputFile = IO.getPublicPhotoFile();
		try {
			FileOutputStream fops = new FileOutputStream(outputFile);
			try {
				fops.write(data);
				fops.flush();
			} finally {
				fops.close();
			}

			// The Uri is added only after the file is fully written, so a failed save leaves
			// images and the shown count unchanged.
			images.add(fromFile(outputFile));
			toast.setText("Photo saved");
			toast.show();
			// Asks the media scanner to index the new file so it shows up in the device's media
			// store.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fromFile(outputFile)));

			ImageManipulationManager.processFile(this, fromFile(outputFile));
			lblInstructions.setVisibility(View.GONE);
			lblCount.setText(new StringBuilder().append(images.size()).toString());
		}
		catch (IOException ioe)
		{
			toast.setText("Error saving photo: " + ioe.getMessage());
			toast.show();
		}
		// Runs after both success and failure, because the camera stops its preview after a
		// capture. The guard is cleared last, so the next tap goes through only once the preview
		// is back.
		cameraView.startPreview();
		takingPicture.set(false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reset so toggleCamera reopens camera 0 after every pause, since onPause released the
		// camera.
		cameraNumber = -1;
		toggleCamera();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		cameraView.releaseCamera();
		System.gc();
	}
	
	private void toggleCamera()
	{
		// Cycles through the device's cameras: with two cameras the index goes 0, then 1, then 2
		// wraps back to 0.
		cameraNumber++;
		if (cameraNumber >= Camera.getNumberOfCameras())
			cameraNumber = 0;
		
		cameraView.openCamera(cameraNumber);

		// Each mode is set only if the camera lists it as supported, because setParameters rejects
		// values the camera does not support.
		Parameters params = cameraView.getCamera().getParameters();
		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Parameters.FOCUS_MODE_AUTO))
			params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
		List<String> flashModes = params.getSupportedFlashModes();
		if (flashModes != null && flashModes.contains(Parameters.FLASH_MODE_OFF))
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
		List<String> sceneModes = params.getSupportedSceneModes();
		if (sceneModes != null && sceneModes.contains(Parameters.SCENE_MODE_AUTO))
			params.setSceneMode(Parameters.SCENE_MODE_AUTO);
		params.setExposureCompensation(0);
		// Quality 50 gives smaller JPEG files. A thumbnail size of 0 by 0 tells the camera to
		// embed no EXIF thumbnail.
		params.setJpegQuality(50);
		params.setJpegThumbnailSize(0, 0);
		
        cameraView.getCamera().setParameters(params);
		
		cameraView.startPreview();
	}
}
