/*
 * Click listener that saves the melribex fixed by create() to the device, running the same checks
 * as the menu helper's saveToDevice against the helper's activity. If the write-storage permission
 * is granted and the network monitor reports a connection, it starts the save activity. If
 * connected is false, it shows the no-internet alert instead. Without the permission, it marks the
 * permission pending and requests it with request code 99, and nothing is saved on that click.
 */
package com.dalviza.melribex.feed;

import android.view.View;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.util.PermissionHelper;

/**
 * Save-to-device listener for the melribex captured when it was created.
 */
final class MelribexDetailViewOverflowMenuHelper$$Lambda$2 implements View.OnClickListener {
  private final MelribexDetailViewOverflowMenuHelper helper;
  private final Melribex melribex;

  private MelribexDetailViewOverflowMenuHelper$$Lambda$2(MelribexDetailViewOverflowMenuHelper helper, Melribex melribex) {
    this.helper = helper;
    this.melribex = melribex;
  }

  public static View.OnClickListener create(MelribexDetailViewOverflowMenuHelper helper, Melribex melribex) {
    return new MelribexDetailViewOverflowMenuHelper$$Lambda$2(helper, melribex);
  }

  @Override
  public final void onClick(View view) {
    // Saving needs the storage permission and a network connection
    if (PermissionHelper.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    // The network condition is read at click time, so a connection lost after the
                    // menu opened leads to the alert rather than the save activity.
                    if (MelribexApplication.getInstance().networkMonitor.readCondition().connected) {
                        MelribexSaveToDeviceActivity.start(helper.activity, melribex);
                    } else {
                        Dialogs.createAlertDialogByResIds(
                                helper.activity,
                                R.string.fg_string_no_internet_connection,
                                R.string.fg_string_check_connection);
                    }
                } else {
                    // The permission is marked pending before checkOrRequest runs. This listener
                    // does not retry the save after a grant, so the user has to tap again.
                    helper.activity.permissionHelper.addPendingPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                    helper.activity.permissionHelper.checkOrRequest(99, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                }

}
}
