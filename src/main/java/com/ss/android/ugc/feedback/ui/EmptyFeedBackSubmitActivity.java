/*
 * Starts a feedback submission as soon as the activity is created, building the text entirely from
 * the launching intent's extras rather than from typed input. submitFeedback checks the in-flight
 * flag and the network, prefixes the text according to the source extra, and shows a progress
 * dialog. It then either submits directly or first re-encodes the image in an anonymous subclass
 * whose run() posts code 10007. handleMsg starts the submit task for 10007 and treats any other
 * code as a finished submission: it shows the success fragment for 10 and otherwise an error toast
 * built from msg.arg1.
 */
package com.ss.android.ugc.feedback.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.b_2;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.ugc.core.ui.BaseActivity;
import com.ss.android.ugc.core.widget.dialog.ProgressDialogHelper;
import com.ss.android.ugc.feedback.R;
import com.ss.android.ugc.feedback.api.ApiErrorUtils;
import com.ss.android.ugc.feedback.model.FeedbackRequest;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

public class EmptyFeedBackSubmitActivity extends BaseActivity implements com.bytedance.common.utility.collection.f.a {
	/**
	 * 成功提交反馈后，需要提供给用户查看反馈问题信息的extra info
	 */
	private String extraInfo = "";
	
	/**
	 * Image to attach. When it is empty or already equals cacheDir/uploadFileName, the request
	 * uses it directly; otherwise it is re-encoded and replaced by that upload path.
	 */
	private String imagePath;
	
	/**
	 * Blocks overlapping submissions. It is set before the request starts and cleared by handleMsg
	 * on any code other than 10007, or by the dialog's cancel button.
	 */
	private boolean submitting;
	
	private String content;
	
	private String appName;
	
	/**
	 * Held weakly, so this reference alone does not keep the task reachable; cancelSubmit reaches
	 * the running task through it.
	 */
	private WeakReference<SubmitFeedbackThread> submitTaskRef;
	
	private String uploadFileName;
	
	/**
	 * Set in onCreate, e.g. <external storage>/Android/data/<package>/cache/feedback, and joined
	 * with uploadFileName to form the re-encoded image path.
	 */
	private String cacheDir;
	
	private String cameraFileName;
	
	/**
	 * The source extra of the launching intent; it selects the prefix added to content.
	 */
	private String source ;
	
	/**
	 * Constructed with this activity, which implements the nested a interface through handleMsg.
	 */
	private com.bytedance.common.utility.collection.f handler;
	private SubmitSuccessFragment successFragment;
    /**
     * Created on the first submit and set back to null once a result arrives, so the next submit
     * builds a fresh dialog.
     */
    private ProgressDialog progressDialog;
	
	public EmptyFeedBackSubmitActivity() {
		submitting = false;
		// Fixed app name sent with every FeedbackRequest.
		appName = "sample-android";
		handler = new com.bytedance.common.utility.collection.f(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoke_feedback);
		
		// Read before submitFeedback runs, because the content prefix there depends on this field.
		source = getIntent().getStringExtra("source");
		
        // The cache paths must be set before submitFeedback, whose image branch compares imagePath
        // with cacheDir + "/" + uploadFileName.
        cacheDir = Environment.getExternalStorageDirectory().getPath()+"/Android/data/"+getPackageName()+"/cache/feedback";
        
        cameraFileName = "camera.data";
        
        uploadFileName = "upload.data";
		// Submits at once with the launching intent; this flow has no input form.
		submitFeedback(getIntent());
		
	}
	
	private void submitFeedback(Intent intent) {
        if (submitting) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UIUtils.displayToastWithIcon(this, R.drawable.close_popup_textpage, R.string.ss_error_no_connections);
            return;
        }

        // Joins the source and msg extras with an underscore: source "x" and msg "y" give "x_y",
        // and a missing extra appears as "null". clientLog is built from the same string.
        final String source = String.format("%s_%s", intent.getStringExtra("source"), intent.getStringExtra("msg"));
        final String clientLog = String.format("%s_%s", intent.getStringExtra("source"), intent.getStringExtra("msg"));
        if (StringUtils.isEmpty(source) || source.length() < 2) {
            UIUtils.displayToastWithIcon(this, R.drawable.close_popup_textpage, R.string.info_too_less);
            return;
        }
        
        // Tests the field read in onCreate, not the local string. For example, field
        // "languageList" with local "x_y" gives content "[Language feedback]x_y".
        if (TextUtils.equals(this.source, "music_search_result")) {
        	content = "from music-" + source;
        }
        else if (TextUtils.equals(this.source, "languageList")) {
        	content = "[Language feedback]" + source;
        } else {
        	content = source;
        }

        // Set before any work starts, so a repeated call returns at the top.
        submitting = true;
        if (progressDialog == null) {
            progressDialog = ProgressDialogHelper.show(this, getString(R.string.toast_commit));
            // Back presses and outside touches cannot dismiss the dialog. The negative button
            // aborts the submission: it clears submitting and cancels the running task.
            progressDialog.setCancelable(false);

            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.label_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitting = false;
                            cancelSubmit();
                        }
                    });
        }
        // A reused dialog may already be visible, so it is shown only if it is not.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        
        //如果文件存在的话，使用缓存的文件上传
        if(!StringUtils.isEmpty(imagePath) && !(cacheDir+"/"+uploadFileName).equals(imagePath) )
        {
            new com.bytedance.common.utility.concurrent.d(){
                @Override
                public void run() {
                    // Reads the image with a 1000 argument and writes it back as JPEG at quality
                    // 100 to the upload file, then points imagePath there. If the bitmap is null,
                    // the original path is sent unchanged.
                    Bitmap bitmap = b_2.getBitmapFromSD(EmptyFeedBackSubmitActivity.this.imagePath, 1000);
                    if(bitmap != null )
                    {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        b_2.saveImageData(stream.toByteArray(), EmptyFeedBackSubmitActivity.this.cacheDir, EmptyFeedBackSubmitActivity.this.uploadFileName);
                        EmptyFeedBackSubmitActivity.this.imagePath = EmptyFeedBackSubmitActivity.this.cacheDir+"/"+uploadFileName;
                    }
                    FeedbackRequest request = new FeedbackRequest(content,appName,clientLog, "", "", -1L,EmptyFeedBackSubmitActivity.this.imagePath);
                    // 10007: 图片处理完成，回到主线程提交
                    Message msg = handler.obtainMessage(10007);
                    msg.obj = request;
                    handler.sendMessage(msg);
                }
                
            }.start();
        }
        else
        {
            // Nothing to re-encode, so the request is submitted straight away with imagePath as it
            // stands, which may be null.
            FeedbackRequest request = new FeedbackRequest(content, appName, clientLog,"", "", -1L,imagePath);
            startSubmitTask(request);
        }
        
    }
	
	/**
	 * Asks the task to cancel its request if it is still referenced, then forgets it. Does nothing
	 * when no task has been started.
	 */
	private void cancelSubmit() {
        if (this.submitTaskRef != null) {
            SubmitFeedbackThread task = this.submitTaskRef.get();
            if (task != null) {
                task.cancelRequest();
            }
            this.submitTaskRef.clear();
            this.submitTaskRef = null;
        }
    }
	
	/**
	 * Starts the new task and then replaces the stored reference. Clearing the old reference does
	 * not stop the old task; only the newest task is kept for cancelSubmit.
	 */
	private void startSubmitTask(FeedbackRequest request) {
        SubmitFeedbackThread task = new SubmitFeedbackThread(handler, this, request);
        task.start();
        if (this.submitTaskRef != null) {
            this.submitTaskRef.clear();
            this.submitTaskRef = null;
        }
        this.submitTaskRef = new WeakReference<SubmitFeedbackThread>(task);
    }
	
	/**
	 * Makes the container visible, then replaces its content with a fragment built from extraInfo.
	 */
	private void showSuccessFragment()
    {
        successFragment = SubmitSuccessFragment.inst(extraInfo);
        
        ((FrameLayout)findViewById(R.id.success_submit_container_newmedia)).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.success_submit_container_newmedia, successFragment).commit();
    }
	
	@Override
	public void handleMsg(Message msg) {
		// Drops any message that arrives after the activity's views stop being valid, so neither
		// the dialog nor the fragment is touched then.
		if (!isViewValid()) {
            return;
        }
		// Code 10007 only starts the upload: the dialog stays up and submitting stays true until
		// the task reports back.
		if(msg.what  == 10007)
    	{
			if(msg.obj instanceof FeedbackRequest){
				startSubmitTask((FeedbackRequest)msg.obj);
			}
    	} 
		else 
		{
	        // Any other code ends the submission, whether it succeeded or failed, so the flag and
	        // dialog are reset first.
	        submitting = false;
	        if (progressDialog != null) {
	            progressDialog.dismiss();
	            progressDialog = null;
	        }
	        // 10: 提交成功
	        if (msg.what == 10) {
	        	  setResult(RESULT_OK);
	        	  
	        	  showSuccessFragment();
	        	  
	        } else {
	            // msg.arg1 carries the error code, which ApiErrorUtils maps to a string resource.
	            UIUtils.displayToast(this, R.drawable.doneicon_popup_textpage, getString(ApiErrorUtils.getApiErrorStringRes(msg.arg1)));
	        }
		}
	}
	
}
