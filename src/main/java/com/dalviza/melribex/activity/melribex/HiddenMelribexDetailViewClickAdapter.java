/*
 * Turns taps on a hidden melribex's detail view into bottom-sheet menus, confirmation dialogs and
 * server requests. onBurgerClicked builds a sheet whose item handlers are looked up by string
 * resource id, and some items hand off to onShareClicked or onShowClicked. Sharing happens in two
 * steps: onShareClicked loads the melribex into shareHelper and raises awaitingDestination, and a
 * later destination event finishes the share. Editing either runs EditMelribexTask or opens the
 * caption screen. Making a melribex public and deleting it both wait for a confirmation, then send
 * a command through the shared httpClient, and deletions are reported back through
 * MelribexDeletedCallbacks.
 */
package com.dalviza.melribex.activity.melribex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.caption.CaptionActivity;
import com.dalviza.melribex.activity.profile.RegisterStartActivity;
import com.dalviza.melribex.client.command.DeleteMelribexCommand;
import com.dalviza.melribex.client.command.UpdateMelribexStatusCommand;
import com.dalviza.melribex.dialog.CompositionDialogOnClickListener;
import com.dalviza.melribex.dialog.LoadingDialog;
import com.dalviza.melribex.dialog.ShareMelribexDialog;
import com.dalviza.melribex.dm.create.DirectMessageShareMelribexToRoomActivity;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.manager.WorkingMelribexManager;
import com.dalviza.melribex.model.CloudMelribex;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.rx.ActivityResultLifecycleProvider;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;
import com.dalviza.melribex.view.ObjectAdapter;
import com.dalviza.melribex.view.detail.HiddenMelribexDetailView;
import com.dalviza.melribex.widget.MelribexShareHelper;
import com.cocosw.bottomsheet.BottomSheet;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.ActivityLifecycleProvider;

import de.greenrobot.event.EventBus;

/**
 * Handles the menu and buttons on a hidden melribex's detail view: share, direct message, copy
 * link, edit, make public and delete. Every dialog and launched screen uses the activity it was
 * built with.
 */
public class HiddenMelribexDetailViewClickAdapter implements HiddenMelribexDetailView.Listener {
    /**
     * Receives the cloud id when a delete command's callbacks report a deletion; while it is null,
     * deletions are not passed on to anyone.
     */
    OnMelribexDeletedListener deletedListener;
    EventBus eventBus;
    /**
     * Host activity that every dialog, bottom sheet and started screen is built from; other
     * classes in this package, such as EditMelribexTask, read this field directly.
     */
    FragmentActivity activity;
    /**
     * Holds the melribex being shared between onShareClicked and the destination event, and
     * supplies the destinations listed in the share dialog.
     */
    MelribexShareHelper shareHelper;
    /** Set while a share sheet opened here waits for a destination. */
    boolean awaitingDestination;
    /**
     * Runs the delete and status-update commands built in this class.
     */
    HttpClient httpClient;


    /**
     * The cast means the activity must be an RxBaseActivity, or construction fails with a
     * ClassCastException.
     */
    private HiddenMelribexDetailViewClickAdapter(FragmentActivity fragmentActivity, HttpClient httpClient) {
        this.shareHelper = new MelribexShareHelper((RxBaseActivity) fragmentActivity, "Other");
        this.httpClient = httpClient;
        this.activity = fragmentActivity;
        this.eventBus = MelribexApplication.getInstance().eventBus;
    }

    /**
     * Only this constructor is visible outside the class, so callers must pass an activity that is
     * a BaseActivity and also, because of the private constructor's cast, an RxBaseActivity.
     */
    public <T extends ActivityLifecycleProvider & ActivityResultLifecycleProvider> HiddenMelribexDetailViewClickAdapter(BaseActivity baseActivity,
            HttpClient httpClient, T lifecycleProvider) {
        this(baseActivity, httpClient);
        lifecycleProvider.activityResults().compose(lifecycleProvider.bindUntilEvent(ActivityEvent.DESTROY));
    }

    /**
     * Called by greenrobot EventBus on the main thread, by its onEventMainThread naming
     * convention, when this object is registered and a share destination is picked. The flag is
     * cleared before sharing, so one share tap uses up exactly one destination event; events that
     * arrive when no share was started here are ignored.
     */
    public void onEventMainThread(ShareMelribexDialog.ShareDestinationSelectedEvent event) {
        if (this.awaitingDestination) {
            this.awaitingDestination = false;
            this.shareHelper.shareTo(event.destination);
        }
    }

    @Override
    public final void onBurgerClicked(final HiddenMelribexDetailView hiddenMelribexDetailView) {
        // The melribex and context are read once, so the item list reflects the melribex the view
        // held when the menu was opened; for example, that melribex decides whether the private
        // message item appears.
        final Melribex melribex = hiddenMelribexDetailView.melribex;
        Context context = hiddenMelribexDetailView.getContext();
        final CompositionDialogOnClickListener compositionDialogOnClickListener = new CompositionDialogOnClickListener();
        // Each item below is added twice: to the sheet under a string resource id, and to
        // compositionDialogOnClickListener under the same id, so that a tap reaches the handler
        // registered with that id. Keep the two ids in step.
        BottomSheet.Builder builder = new BottomSheet.Builder(this.activity).listener(compositionDialogOnClickListener).title(R.string.fg_string_more);
        builder.sheet(R.string.fg_string_share, Graphics.getTintedDrawable(R.drawable.fg_icon_share_handlebars, Styles.getIconColor()), context.getString(R.string.fg_string_share));
        compositionDialogOnClickListener.addListener(R.string.fg_string_share, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                HiddenMelribexDetailViewClickAdapter.this.onShareClicked(hiddenMelribexDetailView);
            }
        });
        // Offered when the current user made the melribex or when its creator is not private, so
        // another user's melribex with a private creator gets no private message item.
        if (melribex.getCreatedBy().isMe() || !melribex.getCreatedBy().isPrivate()) {
            builder.sheet(R.string.fg_string_send_as_private_message, Graphics.getTintedDrawable(R.drawable.fg_icon_comment_default, Styles.getIconColor()), context.getString(R.string.fg_string_send_as_private_message));
            compositionDialogOnClickListener.addListener(R.string.fg_string_send_as_private_message, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    // Logged-out users are sent to registration instead of the direct message
                    // screen.
                    if (!UserManager.getInstance().isLoggedIn()) {
                        RegisterStartActivity.start(HiddenMelribexDetailViewClickAdapter.this.activity, R.string.fg_string_get_your_account, RegisterStartActivity.EntryPoint.Detail_SendDirect);
                    } else {
                        // The room picker gets the melribex's cloud id, read from the view at tap
                        // time.
                        Activities.startActivity(hiddenMelribexDetailView.getContext(), DirectMessageShareMelribexToRoomActivity.createIntent(hiddenMelribexDetailView.getContext(), hiddenMelribexDetailView.melribex.getCloudId(), null, "Overflow"));
                    }
                }
            });
        }
        builder.sheet(R.string.fg_string_copy_share_link, Graphics.getTintedDrawable(R.drawable.fg_icon_link, Styles.getIconColor()), context.getString(R.string.fg_string_copy_share_link));
        compositionDialogOnClickListener.addListener(R.string.fg_string_copy_share_link, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                // Copies the melribex's web URI as plain text labelled "melribex_url", then
                // confirms with a toast.
                FragmentActivity fragmentActivity = HiddenMelribexDetailViewClickAdapter.this.activity;
                hiddenMelribexDetailView.getContext();
                ((ClipboardManager) fragmentActivity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("melribex_url", hiddenMelribexDetailView.melribex.getWebUri().toString()));
                Toasts.forResource(R.string.fg_string_copy_share_link_successfully).show();
            }
        });
        WorkingMelribexManager.getInstance();
        // Full re-editing is offered only when a working cache exists for this melribex.
        // Otherwise only the caption can be edited.
        if (WorkingMelribexManager.hasCache(melribex)) {
            // Shown only for cached melribexes, and opens a submenu instead of acting directly.
            builder.sheet(R.string.fg_string_edit, Graphics.getTintedDrawable(R.drawable.fg_ic_pencil, Styles.getIconColor()), context.getString(R.string.fg_string_edit));
            compositionDialogOnClickListener.addListener(R.string.fg_string_edit, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    // Logged-out users go to registration and never see the edit submenu.
                    if (!UserManager.getInstance().isLoggedIn()) {
                        RegisterStartActivity.start(HiddenMelribexDetailViewClickAdapter.this.activity, R.string.fg_string_get_your_account_edit_melribex, RegisterStartActivity.EntryPoint.Caption);
                        return;
                    }
                    // Captured when Edit is tapped, so both submenu actions use the melribex the
                    // view held at that moment.
                    final Melribex selectedMelribex = hiddenMelribexDetailView.melribex;
                    final CompositionDialogOnClickListener submenuListener = new CompositionDialogOnClickListener();
                    // Second sheet with two choices: rebuild the melribex in the editor, or change
                    // only its caption.
                    BottomSheet.Builder submenuBuilder = new BottomSheet.Builder(HiddenMelribexDetailViewClickAdapter.this.activity).listener(submenuListener).title(R.string.fg_string_more);
                    submenuBuilder.sheet(R.string.fg_string_edit_melribex, Graphics.getTintedDrawable(R.drawable.fg_ic_pencil, Styles.getIconColor()), HiddenMelribexDetailViewClickAdapter.this.activity.getString(R.string.fg_string_edit_melribex));
                    submenuListener.addListener(R.string.fg_string_edit_melribex, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            // The loading dialog stays up until EditMelribexTask dismisses it in
                            // onPostExecute. It is cancelable, so the user can leave a slow load.
                            LoadingDialog.show(HiddenMelribexDetailViewClickAdapter.this.activity).setMessage2(HiddenMelribexDetailViewClickAdapter.this.activity.getString(R.string.fg_string_please_wait)).setCancelable(true);
                            // EditMelribexTask reads only the first element of this one-element
                            // array.
                            new EditMelribexTask(HiddenMelribexDetailViewClickAdapter.this).execute(new Melribex[]{selectedMelribex});
                        }
                    });
                    submenuBuilder.sheet(R.string.fg_string_edit_caption, Graphics.getTintedDrawable(R.drawable.fg_ic_pencil, Styles.getIconColor()), HiddenMelribexDetailViewClickAdapter.this.activity.getString(R.string.fg_string_edit_caption));
                    submenuListener.addListener(R.string.fg_string_edit_caption, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            // A null melribex captured at Edit time makes this choice do nothing,
                            // and the login check runs again at this tap.
                            if (selectedMelribex != null) {
                                if (UserManager.getInstance().isLoggedIn()) {
                                    CaptionActivity.start((Context) HiddenMelribexDetailViewClickAdapter.this.activity, selectedMelribex);
                                } else {
                                    RegisterStartActivity.start(HiddenMelribexDetailViewClickAdapter.this.activity, R.string.fg_string_get_your_account_edit_melribex, RegisterStartActivity.EntryPoint.Caption);
                                }
                            }
                        }
                    });
                    submenuBuilder.show();
                }
            });
        } else {
            builder.sheet(R.string.fg_string_edit_caption, Graphics.getTintedDrawable(R.drawable.fg_ic_pencil, Styles.getIconColor()), context.getString(R.string.fg_string_edit_caption));
            compositionDialogOnClickListener.addListener(R.string.fg_string_edit_caption, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    // Reads the view's melribex at tap time, not when the menu was built. A null
                    // melribex makes the tap do nothing.
                    if (hiddenMelribexDetailView.melribex != null) {
                        if (UserManager.getInstance().isLoggedIn()) {
                            // Starts the caption screen from the view's context, whereas the Edit
                            // submenu path starts it from the activity.
                            CaptionActivity.start(hiddenMelribexDetailView.getContext(), hiddenMelribexDetailView.melribex);
                        } else {
                            RegisterStartActivity.start(HiddenMelribexDetailViewClickAdapter.this.activity, R.string.fg_string_get_your_account_edit_melribex, RegisterStartActivity.EntryPoint.Caption);
                        }
                    }
                }
            });
        }
        // Making the melribex public goes through onShowClicked, which asks for its own
        // confirmation.
        builder.sheet(R.string.fg_string_show, Graphics.getTintedDrawable(R.drawable.fg_ic_lock, Styles.getIconColor()), context.getString(R.string.fg_string_show));
        compositionDialogOnClickListener.addListener(R.string.fg_string_show, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                HiddenMelribexDetailViewClickAdapter.this.onShowClicked(hiddenMelribexDetailView);
            }
        });
        builder.sheet(R.string.fg_string_delete, Graphics.getTintedDrawable(R.drawable.fg_icon_bin, Styles.getIconColor()), context.getString(R.string.fg_string_delete));
        compositionDialogOnClickListener.addListener(R.string.fg_string_delete, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                // Delete needs a second confirmation. Cancel has no listener, so it only closes
                // the dialog. The server result goes through MelribexDeletedCallbacks to
                // deletedListener.
                new AlertDialog.Builder(HiddenMelribexDetailViewClickAdapter.this.activity).setTitle(R.string.fg_string_delete_warning).setMessage(R.string.fg_string_delete_warning_description).setNegativeButton(R.string.fg_string_cancel, (DialogInterface.OnClickListener) null).setPositiveButton(R.string.fg_string_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // The cloud id is read from the view when Delete is confirmed, so it
                        // follows whatever melribex the view holds at that moment, even if that is
                        // not the one the menu was built for.
                        DeleteMelribexCommand deleteMelribexCommand = new DeleteMelribexCommand(hiddenMelribexDetailView.melribex.getCloudId());
                        deleteMelribexCommand.callbacks = new MelribexDeletedCallbacks(HiddenMelribexDetailViewClickAdapter.this);
                        HiddenMelribexDetailViewClickAdapter.this.httpClient.execute((HttpCommand) deleteMelribexCommand);
                    }
                }).show();
            }
        });
        // Nothing is shown until this call, so every item and handler is in place before the user
        // can tap.
        builder.show();
    }

    @Override
    public final void onShareClicked(HiddenMelribexDetailView hiddenMelribexDetailView) {
        // Recorded for every share tap, before any destination is chosen.
        Tracking.trackMpEventPairs("Share Attempted", new Object[0]);
        // The cast requires a CloudMelribex; any other Melribex type throws a ClassCastException.
        // The helper is loaded before the flag is set and the dialog is shown, so a destination
        // event always finds a melribex to share.
        this.shareHelper.setMelribex(((CloudMelribex) hiddenMelribexDetailView.melribex).toPlatform());
        this.awaitingDestination = true;
        ShareMelribexDialog.show(this.shareHelper.getShareDestinations(), this.activity);
    }

    @Override
    public final void onShowClicked(final HiddenMelribexDetailView hiddenMelribexDetailView) {
        // Cancel has no listener and only closes the dialog; the code below runs only after the
        // positive button is pressed.
        new AlertDialog.Builder(this.activity).setTitle(R.string.fg_string_show_warning).setMessage(R.string.fg_string_show_warning_description).setNegativeButton(R.string.fg_string_cancel, (DialogInterface.OnClickListener) null).setPositiveButton(R.string.fg_string_show, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // When the activity lists hidden melribexes, the row is removed right away, before
                // the request is sent, using the view's tag as the list position, so the tag must
                // be an Integer. For example, a tag of 3 removes the fourth item.
                if (AdapterProvider.class.isInstance(HiddenMelribexDetailViewClickAdapter.this.activity)) {
                    ((AdapterProvider) AdapterProvider.class.cast(HiddenMelribexDetailViewClickAdapter.this.activity)).getAdapter().removeAt(((Integer) Integer.class.cast(hiddenMelribexDetailView.getTag())).intValue());
                }
                // Analytics event sent once for each confirmed make-public.
                Tracking.trackGaEvent("ShowMelribex", new CustomDimension[0]);
                HttpClient client = HiddenMelribexDetailViewClickAdapter.this.httpClient;
                UpdateMelribexStatusCommand command = new UpdateMelribexStatusCommand();
                // The cloud id is read from the view at confirm time.
                command.melribexId = hiddenMelribexDetailView.melribex.getCloudId();
                // Status value sent to the server to make the melribex visible again.
                command.status = "PUBLIC";
                client.execute(command);
            }
        }).show();
    }

    /**
     * Implemented by activities that list hidden flipagrams, so a melribex made public can be
     * removed from that list.
     */
    public interface AdapterProvider {
        /**
         * Adapter behind the hidden list; onShowClicked calls removeAt on it with the view's tag
         * as the index.
         */
        ObjectAdapter<Melribex> getAdapter();
    }

    /**
     * Receives the cloud id of the deleted melribex.
     */
    public interface OnMelribexDeletedListener {
        /**
         * Called with the id passed to MelribexDeletedCallbacks.onFlipgramDeleted, and only when
         * deletedListener is non-null.
         */
        void onDeleted(String melribexId);
    }
}
