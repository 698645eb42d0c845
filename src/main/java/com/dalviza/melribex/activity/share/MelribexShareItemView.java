/*
 * Renders one share target as an app name and icon. setShareItem sets the title right away. When
 * the destination names a package, it loads that app's icon on an IO thread and sets it on the
 * main thread, and otherwise it shows a fixed save-to-device drawable.
 */
package com.dalviza.melribex.activity.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.widget.MelribexShareHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MelribexShareItemView extends FrameLayout {

    ImageView     appIcon;
    /**
     * Taken from the context when the view is built, and used only by the background icon load.
     */
    PackageManager packageManager;
    private TextView appNameView;

    public MelribexShareItemView(Context context) {
        this(context, null);
    }

    public MelribexShareItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MelribexShareItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.creation_share_item, this);
        appIcon = (ImageView) findViewById(R.id.share_app_icon);
        appNameView = (TextView) findViewById(R.id.share_app_name);
        packageManager = context.getPackageManager();
    }

    /**
     * The title appears at once, but the icon view keeps its current drawable until the loaded
     * icon arrives on the main thread.
     */
    public void setShareItem(MelribexShareHelper.ShareDestination shareDestinaton) {
        appNameView.setText(shareDestinaton.title);

        // A null or empty package name means there is no app to ask for an icon, so the bundled
        // drawable is used.
        if (shareDestinaton.packageName != null && !shareDestinaton.packageName.isEmpty()) {
            // Load the app icon off the main thread, then show it on the main thread
            Observable
                    .just(shareDestinaton)
                    .subscribeOn(Schedulers.io())
                    .map(destination -> destination.getResolveInfo().loadIcon(packageManager))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(icon -> appIcon.setImageDrawable(icon));
        } else {
            // This is set synchronously, so a destination with no package shows its image right
            // away.
            appIcon.setImageResource(R.drawable.fg_savetodevice);
        }
    }

}
