/*
 * Connects CameraCapturePreviewDialogFragment's layout to its fields and buttons. bind looks up
 * each view by id in source, casts four of them into the target's view fields, and attaches click
 * listeners on three more that forward to onClose, onDeleteClicked and onDownloadClicked. unbind
 * clears the four fields again.
 */
package com.dalviza.melribex.creation.camera;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;
import com.dalviza.melribex.view.AssetView;

public class CameraCapturePreviewDialogFragment$$ViewBinder<T extends CameraCapturePreviewDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the quoted field or method when the id is absent
   * from source, so the layout must hold all seven ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.camera_capture_preview_image, "field 'previewImage'");
    target.previewImage = finder.castView(view, R.id.camera_capture_preview_image, "field 'previewImage'");
    view = finder.findRequiredView(source, R.id.camera_capture_preview_download_icon, "field 'downloadIcon'");
    target.downloadIcon = finder.castView(view, R.id.camera_capture_preview_download_icon, "field 'downloadIcon'");
    view = finder.findRequiredView(source, R.id.camera_capture_preview_surface_container, "field 'surfaceContainer'");
    target.surfaceContainer = finder.castView(view, R.id.camera_capture_preview_surface_container, "field 'surfaceContainer'");
    view = finder.findRequiredView(source, R.id.camera_capture_preview_gl_view, "field 'glSurfaceView'");
    target.glSurfaceView = finder.castView(view, R.id.camera_capture_preview_gl_view, "field 'glSurfaceView'");
    view = finder.findRequiredView(source, R.id.camera_capture_close, "method 'onClose'");
    // DebouncingOnClickListener ignores further clicks until the main thread has moved past the
    // previous one; only onClose receives the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClose(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.camera_capture_delete, "method 'onDeleteClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onDeleteClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.camera_capture_preview_download, "method 'onDownloadClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onDownloadClicked();
      }
    });
  }

  /**
   * Only the four view fields are cleared; the click listeners stay on their views and still
   * reference target.
   */
  @Override public void unbind(T target) {
    target.previewImage = null;
    target.downloadIcon = null;
    target.surfaceContainer = null;
    target.glSurfaceView = null;
  }
}
