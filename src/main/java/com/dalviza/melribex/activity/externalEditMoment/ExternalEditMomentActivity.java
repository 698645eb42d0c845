/*
 * Offers the user a list of installed image editors that ExternalEditor knows, and writes the
 * picture returned by the chosen one back into a melribex photo frame. EditMomentController holds
 * the frame number and the chosen editor's ResolveInfo, and onSaveInstanceState stores both with
 * the melribex state. When request 101 returns successfully, the frame's working copy is copied to
 * after.jpg. Depending on the editor's result mode, the edited image is taken from the result
 * intent or from the newest image in the media store. replaceImage then points the frame at the
 * new image and saves the melribex.
 */
package com.dalviza.melribex.activity.externalEditMoment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.PhotoInfo;
import com.dalviza.melribex.util.CursorUtils;
import com.dalviza.melribex.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExternalEditMomentActivity extends BaseActivity {
   /**
    * Built in onCreate from the saved state, if any; it supplies the frame number and chosen
    * editor used when a result arrives.
    */
   EditMomentController controller;

   private ListView listView;

   private ImageView closeButton;

   /**
    * The after.jpg file in the app's external files directory; the frame's working copy is copied
    * here before the result is applied.
    */
   private File outputFile;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      getSupportActionBar().hide();

      controller = new EditMomentController(this, savedInstanceState);
      outputFile = new File(getExternalFilesDir(null), "after.jpg");
      setContentView(R.layout.activity_external_edit_moment);

      closeButton = (ImageView) findViewById(R.id.closeButton);
      listView = (ListView) findViewById(R.id.listView);

      closeButton.setOnClickListener(new CloseClickListener(this));

      final PackageManager pm = getPackageManager();
      // The same filtered query as in start(), so the list shows only editors that ExternalEditor
      // recognizes.
      final List<ResolveInfo> resolveList = queryEditors(this);

      listView.setAdapter(new EditorListAdapter(this, resolveList, pm));
      listView.setOnItemClickListener(new EditorClickListener(this, resolveList));
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      switch (requestCode) {
         // Only request 101 is handled. A result other than RESULT_OK finishes with RESULT_CANCELED;
         // otherwise this branch ends with RESULT_OK.
         case 101: {
            if (resultCode != RESULT_OK) {
               setResult(RESULT_CANCELED);
               finish();
               return;
            }
            // The frame is fetched only after a successful result, so a cancelled edit leaves the
            // melribex untouched.
            FrameData frame = getMelribex().getFrame(controller.getFrameNumber());

            File originalFile = FileUtils.getWorkingCopy(frame.info.file);
            try {
               // A failed copy is only logged; the result is still processed and the activity
               // still returns RESULT_OK.
               FileUtils.copyFile(originalFile, outputFile);
            } catch (IOException e) {
               Log.e("Melribex/ExternalEditMomentActivity", "FAIL: " + outputFile);
            }

            ResolveInfo resolveInfo = controller.getResolveInfo();
            // forPackage can return null; in that case the mode switch is skipped and the activity
            // finishes with RESULT_OK and no image change.
            ExternalEditor externalEditor = ExternalEditor.forPackage(resolveInfo.activityInfo.applicationInfo.packageName);
            if (externalEditor != null) {
               // resultMode starts at 1, so subtracting 1 gives the index into TABLE.
               switch (ResultModeSwitch.TABLE[externalEditor.resultMode - 1]) {
                  case 1:
                     // The editor returns the edited image in the result intent.
                     Log.i("Melribex/ExternalEditMomentActivity", "data=" + (data == null ? "null" : data.toString()));
                     if (data != null && data.getData() != null) {
                        replaceImage(frame, data.getData());
                     }
                     break;
                  case 2:
                     // The editor saves into the media store; take the most recent image.
                     final Uri mediaUri = MediaStore.Files.getContentUri("external");
                     // Image rows only, newest DATE_ADDED first. Only column 1, DATA, is read
                     // below.
                     final Cursor cursor = getContentResolver().query(
                         mediaUri,
                         new String[] {
                             MediaStore.Files.FileColumns._ID,
                             MediaStore.Files.FileColumns.DATA,
                             MediaStore.Files.FileColumns.MEDIA_TYPE,
                             MediaStore.Files.FileColumns.DATE_ADDED,
                             ImageColumns.DATE_TAKEN,
                             ImageColumns.BUCKET_ID,
                             ImageColumns.BUCKET_DISPLAY_NAME,
                             MediaStore.Video.VideoColumns.DURATION
                         },
                         MediaStore.Files.FileColumns.MEDIA_TYPE + "=?",
                         new String[] { "" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE },
                         MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
                     try {
                        // An empty result leaves the cursor after the last row, which the check
                        // below catches, and the frame is left unchanged.
                        CursorUtils.moveToFirst(cursor);

                        if (!cursor.isAfterLast()) {
                           // Get the item uri.
                           final String fileName = cursor.getString(1);
                           replaceImage(frame, Uri.fromFile(new File(fileName)));
                        }
                     } finally {
                        CursorUtils.closeQuietly(cursor);
                     }

                     break;
                  default:
                     break;
               }
            }
            setResult(RESULT_OK);
            finish();
         }
      }
   }

   /**
    * Changes the frame in place: the URI, the resolved file and the crop, which is cleared because
    * it described the old picture.
    */
   private void replaceImage(FrameData frame, Uri uri) {
      frame.info.originalUri = uri;
      frame.info.file = fileForUri(frame.info.originalUri);
      frame.crop = null;

      try {
         // A failure to refresh the photo info is only printed, and the image replacement
         // continues.
         FileUtils.updatePhotoInfo((PhotoInfo) frame.info);
      } catch (IOException e) {
         e.printStackTrace();
      }

      // The melribex is saved even when copying into the working file fails.
      File targetFile = FileUtils.getWorkingCopy(frame.info.file);
      try {
         FileUtils.copyUri(uri, targetFile);
      } catch (IOException e) {
         Toast.makeText(this, "Unable to retriever modifed image", Toast.LENGTH_SHORT).show();
      }
      saveMelribex();
   }

   private File fileForUri(Uri uri) {
      // Only non-file URIs are looked up in the content resolver's DATA column. A file URI, a
      // failed lookup, a missing row or a null column all fall back to the URI's own path.
      if (!"file".equals(uri.getScheme())) {
         Cursor cursor = null;
         try {
            cursor = getContentResolver().query(uri, new String[] { ImageColumns.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
               return new File(cursor.getString(0));
         } catch (IllegalArgumentException e) {
            Log.e("Melribex/ExternalEditMomentActivity", "No file for " + uri);
         } finally {
            if (cursor != null)
               cursor.close();
         }
      }
      return new File(uri.getPath());
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      EditMomentController controller = this.controller;
      // The state is saved through the controller's activity reference.
      controller.activity.saveMelribexState(outState);
      // The frame number and chosen editor are kept alongside the melribex state.
      outState.putInt("EXTRA_FRAME_NUMBER", controller.getFrameNumber());
      outState.putParcelable("EXTRA_RESOLVE_INFO", controller.getResolveInfo());
   }

   public static void start(Activity activity, Uri photoUri, int frameNumber) {
      final List<ResolveInfo> editors = queryEditors(activity);
      // When no recognized editor is installed, only a toast is shown and nothing is launched, so
      // the caller gets no result.
      if (editors.isEmpty())
         Toast.makeText(activity, "No picture editors available.", Toast.LENGTH_SHORT).show();
      else {
         final Intent i = new Intent(activity , ExternalEditMomentActivity.class);
         i.putExtra("EXTRA_FRAME_NUMBER", frameNumber);
         i.setData(photoUri);
         // Request code 4, the same code EditVideoActivity uses, so callers cannot tell the two
         // results apart by request code.
         activity.startActivityForResult(i, 4);
      }
   }

   private static List<ResolveInfo> queryEditors(Activity activity) {
      final Intent intent = new Intent(Intent.ACTION_EDIT);
      intent.setType("image/*");
      final List<ResolveInfo> resolveList = activity.getPackageManager().queryIntentActivities(intent, 0);

      final List<ResolveInfo> filtered = new ArrayList<ResolveInfo>(resolveList.size());
      for (ResolveInfo info : resolveList)
         if (ExternalEditor.forPackage(info.activityInfo.applicationInfo.packageName) != null)
            filtered.add(info);
      return filtered;
   }
}
