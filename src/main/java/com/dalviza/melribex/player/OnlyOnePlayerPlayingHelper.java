/*
 * Coordinates VideoPlayer instances through app-local broadcasts so that only one plays at a time.
 * Each helper adds a listener that announces its player's session id whenever playback starts. The
 * static methods send stop, unprepare and resume broadcasts. The receiver field reacts to these by
 * pausing, unpreparing or restarting its own player, but only while active is true.
 * lastStartedPlayerId is the shared state that lets resume() target the player that started last.
 */
package com.dalviza.melribex.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;

public class OnlyOnePlayerPlayingHelper {

    /**
     * Obtained when the class loads, so MelribexApplication.getAppContext must already return a
     * context when this class is first used.
     */
    final static LocalBroadcastManager broadcastManager =
            LocalBroadcastManager.getInstance(MelribexApplication.getAppContext());

    private final VideoPlayer player;

    /**
     * While this is false, the receiver ignores every broadcast.
     */
    boolean active = false;

    public OnlyOnePlayerPlayingHelper(VideoPlayer p) {
        player = p;

        // Each start of this player broadcasts its session id, which makes every other active
        // helper pause its own player.
        player.addListener(new VideoPlayer.SimpleListener() {
            @Override public final void onPlaybackStarted() {
                OnlyOnePlayerPlayingHelper.announcePlayerStarted(player);
            }
        });
    }

    public static void stopAllPlayers() {
        Intent i = new Intent("com.dalviza.melribex.ACTION_STOP_ALL_PLAYERS");
        broadcastManager.sendBroadcast(i);
    }

    public static void unprepareAllPlayers() {
        Intent i = new Intent("com.dalviza.melribex.ACTION_UNPREPARE_ALL_PLAYERS");
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Session id of the player that started last, the one resume() starts again.
     */
    static volatile String lastStartedPlayerId = null;

    /**
     * Pauses every player, as stopAllPlayers does; resume() starts the last one again.
     */
    public static void pause() {
        stopAllPlayers();
    }

    /**
     * Starts again the player that was playing last, e.g. when its screen comes back after pause().
     */
    public static void resume() {
        final String playerId = lastStartedPlayerId;
        if (playerId != null) {
            Intent i = new Intent("com.dalviza.melribex.ACTION_RESUME_PLAYER");
            i.putExtra("com.dalviza.melribex.EXTRA_PLAYER_ID", playerId);
            broadcastManager.sendBroadcast(i);
        }
    }

    public static void announcePlayerStarted(VideoPlayer player) {
        // Recorded before the broadcast goes out, so the id is already current while the receivers
        // handle the start.
        lastStartedPlayerId = player.sessionId;
        Intent i = new Intent("com.dalviza.melribex.ACTION_PLAYER_STARTED");
        i.putExtra("com.dalviza.melribex.EXTRA_PLAYER_ID", player.sessionId);
        broadcastManager.sendBroadcast(i);
    }

    // Make sure to stop playback when another player starts up
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        // Only one action is chosen per broadcast. Stop and unprepare only set flags, so they
        // share the pause and unprepare steps at the end.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!active) {
                return;
            }

            boolean shouldStopSelf = false;
            boolean shouldPurgeSelf = false;

            if (intent.getAction().equals("com.dalviza.melribex.ACTION_PLAYER_STARTED")) {
                String otherPlayerId = intent.getStringExtra("com.dalviza.melribex.EXTRA_PLAYER_ID");
                // A player's own start announcement also reaches its own receiver; the id
                // comparison keeps it from pausing itself.
                if (!otherPlayerId.equals(player.sessionId)) {
                    shouldStopSelf = true;
                }
            } else if (intent.getAction().equals("com.dalviza.melribex.ACTION_STOP_ALL_PLAYERS")) {
                shouldStopSelf = true;
            } else if (intent.getAction().equals("com.dalviza.melribex.ACTION_RESUME_PLAYER")) {
                if (player.sessionId.equals(intent.getStringExtra("com.dalviza.melribex.EXTRA_PLAYER_ID"))) {
                    player.playerControl.start();
                }
                // Returns here, so a resume never reaches the pause or unprepare steps below.
                // Players whose id does not match ignore it.
                return;
            } else if (intent.getAction().equals("com.dalviza.melribex.ACTION_UNPREPARE_ALL_PLAYERS")) {
                // Unpreparing also pauses first, so playback is stopped before unprepare() runs.
                shouldStopSelf = true;
                shouldPurgeSelf = true;
            }

            if (shouldStopSelf) {
                Log.log("FG/OnlyOnePlayerPlayingHelper",
                        "Stopping: " + player.sessionId + " for: " + intent.getAction());
                player.playerControl.pause();
            }
            if (shouldPurgeSelf) {
                Log.log("FG/OnlyOnePlayerPlayingHelper",
                        "Unpreparing: " + player.sessionId + " for: " + intent.getAction());
                player.unprepare();
            }
        }
    };

}
