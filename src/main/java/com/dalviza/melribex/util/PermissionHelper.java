/*
 * Wraps Android runtime-permission handling for one RxBaseActivity. Callers either check and
 * request right away with checkOrRequest, or queue permissions with addPendingPermissions. The
 * constructor listens to the activity lifecycle, so every START re-requests queued permissions
 * that are still not granted, until DESTROY ends that subscription. After a denial,
 * checkPermissions decides whether to ask again or to show a dialog that opens this app's system
 * settings page. permissionGate is an Rx transformer that drops items while a permission is not
 * granted.
 */
package com.dalviza.melribex.util;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.dialog.Dialogs;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class PermissionHelper {
    final RxBaseActivity activity;

    // Map from Android permissions to resource IDs of strings that describe the permission
    private static final Map<String, Integer> permissionNameResIds;
    static {
        // Several permissions share one label, e.g. READ_ and WRITE_EXTERNAL_STORAGE both map to
        // the storage string, so the dialog names the group the user sees in settings.
        permissionNameResIds = new HashMap<>();
        permissionNameResIds.put(Manifest.permission.CAMERA, R.string.fg_string_camera);
        permissionNameResIds.put(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.fg_string_storage);
        permissionNameResIds.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.fg_string_storage);
        permissionNameResIds.put(Manifest.permission.READ_CONTACTS, R.string.fg_string_contacts);
        permissionNameResIds.put(Manifest.permission.WRITE_CONTACTS, R.string.fg_string_contacts);
        permissionNameResIds.put(Manifest.permission.GET_ACCOUNTS, R.string.fg_string_contacts);
        permissionNameResIds.put(Manifest.permission.RECORD_AUDIO, R.string.fg_string_microphone);
        permissionNameResIds.put(Manifest.permission.READ_PHONE_STATE, R.string.fg_string_phone);
        permissionNameResIds.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.fg_string_location);
        permissionNameResIds.put(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.fg_string_location);
    }

    /**
     * Filled only by addPendingPermissions and never cleared here; being a set, adding the same
     * permission twice keeps one entry.
     */
    private Set<String> pendingPermissions = new HashSet<>();

    public PermissionHelper(RxBaseActivity activity) {
        this.activity = activity;
        // Binding until DESTROY keeps the subscription from outliving the activity, and the filter
        // passes only START, so queued permissions are asked for each time the activity becomes
        // visible again.
        this.activity.lifecycleSubject
                .asObservable()
                .compose(this.activity.bindUntilEvent(ActivityEvent.DESTROY))
                .filter(new Func1<ActivityEvent, Boolean>() {
                    @Override
                    public Boolean call(ActivityEvent event) {
                        return event == ActivityEvent.START;
                    }
                })
                .subscribe(
                        new Action1<ActivityEvent>() {
                            @Override
                            public void call(ActivityEvent event) {
                                requestPendingPermissions();
                            }
                        }
                );
    }

    /**
     * Granted permissions are skipped so the system prompts only for missing ones, all in one
     * request with code 99; when none are missing no request is made.
     */
    private void requestPendingPermissions() {
        List<String> arr = new ArrayList<>();
        for (String permission : pendingPermissions) {
            if (!isGranted(permission)) {
                arr.add(permission);
            }
        }
        if (arr.size() > 0) {
            ActivityCompat.requestPermissions(this.activity,
                    arr.toArray(new String[arr.size()]), 99);
        }
    }

    /**
     * Returns true only when every given permission is already granted, with no request; otherwise
     * it requests just the missing ones and returns false, and the answer comes later to the
     * activity with requestCode. Example: CAMERA granted and RECORD_AUDIO not, so only
     * RECORD_AUDIO is requested and the result is false. Empty arguments return true.
     */
    public final boolean checkOrRequest(int requestCode, String... permissions) {
        List<String> arr = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                arr.add(permission);
            }
        }
        if (arr.size() > 0) {
            ActivityCompat.requestPermissions(this.activity,
                    arr.toArray(new String[arr.size()]), requestCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the application context, which lets this be static and work without an activity.
     */
    public static boolean isGranted(String permission) {
        int have = ActivityCompat.checkSelfPermission(MelribexApplication.getAppContext(), permission);
        return have == PackageManager.PERMISSION_GRANTED;
    }

    public final boolean checkPermissions(String... permissions) {
        int i, count = 0;
        String firstWithout = null;
        // Only the first permission is examined
        for (i = 0; i < 1; i++) {
            // With no arguments, permissions[0] throws ArrayIndexOutOfBoundsException.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                firstWithout = permissions[i];
                count++;
                break;
            }
        }
        // count stays 0 when the system would show a rationale, meaning the prompt can still
        // appear, so the queued set is requested again, not the permissions passed in.
        if (count == 0) {
            requestPendingPermissions();
            return false;
        }

        // A permission absent from the map, e.g. SEND_SMS, falls back to the generic unknown
        // label.
        String permName = activity.getString(
                permissionNameResIds.containsKey(firstWithout)
                        ? permissionNameResIds.get(firstWithout)
                        : R.string.fg_string_unknown);

        // When the activity cannot host a dialog this still returns true, though nothing is shown.
        if (!Dialogs.isActivityUsable(activity)) {
            return true;
        }

        Dialogs.createConfirmDialog(activity,
                activity.getString(R.string.fg_string_access_permissions, permName),
                activity.getString(R.string.fg_string_go_to_settings, permName),
                R.string.fg_string_open_settings,
                R.string.fg_string_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Points at this app's details page; the three flags keep the settings
                        // screen off this task's back stack and out of recents.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.fromParts("package",
                                activity.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        activity.startActivity(intent);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }).show();

        return true;
    }

    /**
     * Nothing is requested here; queued permissions are asked for at the activity's next START.
     */
    public final void addPendingPermissions(String... permissions) {
        for (String p : permissions) {
            pendingPermissions.add(p);
        }
    }

    public static <T> Observable.Transformer<T, T> permissionGate(final String permission) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                // The check runs once per item as it is emitted, so items are silently dropped,
                // not buffered or turned into errors, until the permission is granted.
                return tObservable.filter(new Func1<T, Boolean>() {
                    @Override
                    public Boolean call(T t) {
                        return isGranted(permission);
                    }
                });
            }
        };
    }
}
