/*
 * Shows the upgrade popup built from the setting held by UpgradeSettingManager, and sends a metric
 * event when it is shown, when its button is tapped and when it is closed. show displays nothing
 * unless the manager holds a setting with a download package name, so that setting must be loaded
 * first. onCreateView fills the texts from it and makes the dialog impossible to cancel, so the
 * button or the close icon is the only way out. The button opens the store page for the package
 * and then dismisses.
 */
package com.dalviza.melribex.upgrade;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalviza.melribex.R;
import com.dalviza.melribex.metrics.events.upgrade.UpgradeClickEvent;
import com.dalviza.melribex.metrics.events.upgrade.UpgradeCloseEvent;
import com.dalviza.melribex.metrics.events.upgrade.UpgradeShowEvent;

public class UpgradeDialog extends SSDialogFragment {

    @Bind(R.id.tv_title)
    TextView title;
    @Bind(R.id.tv_content)
    TextView content;
    @Bind(R.id.tv_upgrade_btn)
    TextView upgradeBtn;
    @Bind(R.id.close)
    ImageView close;

    /**
     * Passed unchanged to every event; set it before showing, or the events receive null.
     */
    public String source;

    public final void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, "upgrade_dialog");
    }

    @Override
    public final void show(FragmentManager fragmentManager, String tag) {
        // This check guards onCreateView and onClickUpgrade, which read the manager's setting
        // without a null check.
        if (UpgradeSettingManager.getInstance().hasDownloadPackage()) {
            super.show(fragmentManager, tag);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_upgrade, null);
        ButterKnife.bind(this, view);

        Dialog dialog = getDialog();
        Window window = dialog.getWindow();

        setStyle(STYLE_NORMAL, R.style.CornerDialog);
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(R.color.transparent);
        }
        // requestWindowFeature has to run before the dialog's content is set, which the dialog
        // fragment does after onCreateView returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither an outside touch nor back cancels the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        UpgradeSetting setting = UpgradeSettingManager.getInstance().setting;
        title.setText(setting.popupTitle);
        content.setText(setting.popupContent);
        upgradeBtn.setText(setting.popupButtonText);

        // With the icon hidden, the upgrade button is the only way to leave.
        close.setVisibility(setting.isShowClose ? View.VISIBLE : View.GONE);

        // Sent each time the view is created, including a re-creation after a configuration
        // change, not only on the first show.
        new UpgradeShowEvent(source).send();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int i, KeyEvent keyEvent) {
                // Returning true consumes back-key events so back never closes the dialog; all
                // other keys pass through.
                return KeyEvent.KEYCODE_BACK == i;
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @OnClick(R.id.tv_upgrade_btn)
    public void onClickUpgrade() {
        FragmentActivity activity = getActivity();

        String packageName = UpgradeSettingManager.getInstance().setting.downloadPackageName;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // Nothing handles the web link, try the market scheme instead
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            activity.startActivity(intent);
        }

        // Dismisses after either branch has started an activity, then records the click.
        dismiss();
        new UpgradeClickEvent(source).send();
    }

    @OnClick(R.id.close)
    public void onClickClose() {
        dismiss();
        new UpgradeCloseEvent(source).send();
    }

    public static UpgradeDialog newInstance() {
        return new UpgradeDialog();
    }
}
