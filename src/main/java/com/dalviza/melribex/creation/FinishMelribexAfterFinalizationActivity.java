/*
 * Turns a finalized melribex and a SelectionState, passed as intent extras through start, into a
 * chat-room share. onCreate sets up a ChatRoomHelper with the melribex id as share text and a
 * filter that queues follow-up intents, then runs processSelection, sets RESULT_OK and finishes at
 * once. A null intent instead shows an error dialog and finishes.
 */
package com.dalviza.melribex.creation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dm.create.ChatRoomHelper;
import com.dalviza.melribex.dm.create.SelectionState;
import com.dalviza.melribex.feed.MelribexDetailActivity;
import com.dalviza.melribex.metrics.Tab;
import com.dalviza.melribex.util.ActivityConstants;

import java.util.LinkedList;

/**
 * This activity has no UI of its own. It processes the chat selection for the new melribex, sets
 * RESULT_OK and finishes within onCreate.
 */
public class FinishMelribexAfterFinalizationActivity extends RxBaseActivity {
    public static final String melribexExtra = ActivityConstants.extraName("MELRIBEX");
    public static final String selectionStateExtra = ActivityConstants.extraName("SELECTION_STATE");

    public static void start(Context context, Melribex melribex, SelectionState selectionState) {
        context.startActivity(new Intent(context, FinishMelribexAfterFinalizationActivity.class)
                .putExtra(melribexExtra, melribex)
                .putExtra(selectionStateExtra, selectionState));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getIntent() == null) {
            Dialogs.createMessageDialogByResId(this, R.string.fg_string_an_unexpected_error);
            Log.e("FG/FinishMelribexAfterFinalizationActivity", "getInent() == null");
            this.finish();
        } else {
            // Both extras are read as parcelables under the same keys that start writes.
            final Melribex melribex = this.getIntent().getParcelableExtra(melribexExtra);
            SelectionState selectionState = this.getIntent().getParcelableExtra(selectionStateExtra);
            ChatRoomHelper helper = ChatRoomHelper.createForSelectedRoom();
            helper.selectionFilter = (channel, callstack) -> {
                // push adds to the head of the list, so the MainActivity profile-tab intent ends
                // up ahead of the detail intent pushed before it.
                LinkedList stack = (LinkedList) callstack;
                stack.push(MelribexDetailActivity.buildCreateIntent(this, melribex.getId(), melribex.getRecommendationRequestId(), "direct_message"));
                stack.push(new MainActivity.Starter(this).withTab(Tab.MyProfile).intent);
                // Returns false for every channel.
                return false;
            };
            // The melribex id is what gets shared into the selected room.
            helper.shareText = melribex.getId();
            helper.processSelection(this, selectionState);
            this.setResult(RESULT_OK);
            this.finish();
        }
    }

    /**
     * Left empty so that the back key does nothing while the selection is processed.
     */
    @Override
    public void onBackPressed() {
    }
}
