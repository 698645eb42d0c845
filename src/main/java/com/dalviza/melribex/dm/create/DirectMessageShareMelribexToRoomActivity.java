/*
 * Shares a melribex id into a direct-message room by handing the work to ChatRoomHelper. onCreate
 * reads the id, a creation location and an optional SelectionState. It then configures the helper
 * to allow contacts, new rooms, existing rooms and users, but not posting to profile. The helper
 * is launched in onResume, and each activity result is passed to it before the activity finishes.
 * The three values are saved under the same keys they arrive with, so recreation reads them back.
 */
package com.dalviza.melribex.dm.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;

public class DirectMessageShareMelribexToRoomActivity extends RxBaseActivity {

    /**
     * These keys serve both the launching intent and the saved-instance bundle.
     */
    public static String melribexIdExtra = ActivityConstants.extraName("MELRIBEX_ID");
    public static String roomCreatedLocationExtra = ActivityConstants.extraName("EXTRA_ROOM_CREATED_LOCATION");
    public static String selectionStateExtra = ActivityConstants.extraName("SELECTION_STATE");

    private String melribexId, roomCreatedLocation;

    SelectionState selectionState;
    private ChatRoomHelper chatRoomHelper;

    /**
     * selectionState may be null; it is stored as a null extra and read back as null.
     */
    public static Intent createIntent(
            final Context context, final String melribexId, final @Nullable SelectionState selectionState, final String roomCreatedLocation) {
        return new Intent(context, DirectMessageShareMelribexToRoomActivity.class)
                .putExtra(melribexIdExtra, melribexId)
                .putExtra(roomCreatedLocationExtra, roomCreatedLocation)
                .putExtra(selectionStateExtra, selectionState)
                ;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = Bundles.getActivityExtras(this, savedInstanceState);

        // A missing key yields null for any of the three values.
        melribexId = extras.getString(melribexIdExtra);
        roomCreatedLocation = extras.getString(roomCreatedLocationExtra);
        selectionState = extras.getParcelable(selectionStateExtra);

        // shareText carries the melribex id and trackingSource carries the creation location.
        ChatRoomHelper helper = ChatRoomHelper.forSelectGroup(this);
        helper.shareText = melribexId;
        helper.trackingSource = roomCreatedLocation;
        // configure returns the helper kept for launch and result handling; the options lambda
        // also passes on the prior selection state.
        chatRoomHelper = helper.configure(
                options ->
                    options
                            .withAllowContactsSelection(true)
                            .withAllowCreateNewRoom(true)
                            .withAllowPostToProfile(false)
                            .withAllowSelectExistingRoom(true)
                            .withAllowUserSelection(true)
                            .withSelectionState(selectionState));
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(melribexIdExtra, melribexId);
        outState.putString(roomCreatedLocationExtra, roomCreatedLocation);
        outState.putParcelable(selectionStateExtra, selectionState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only the first.
        chatRoomHelper.launch(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        chatRoomHelper.onActivityResult(this, requestCode, resultCode, data);

        // Finishes after any result, whatever the request or result code.
        finish();
    }
}
