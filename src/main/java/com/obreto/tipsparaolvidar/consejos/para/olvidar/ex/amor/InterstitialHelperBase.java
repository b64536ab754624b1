/*
 * Base for interstitial ad helpers. show() stores an action to run after the ad, and the state
 * from getState() decides whether it runs at once, after the ad finishes, or after a finish or a
 * failure. onFinished and onFailed run that action when the state allows it and always resume
 * banner ads. Static fields and the nested receiver watch audio playback while an ad is up, so
 * that the item the player reports as paused is kept in pendingAudioItem.
 */
package com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;

public abstract class InterstitialHelperBase {
    boolean enabled = true;
    /**
     * Set by show and cleared after it runs, so each action runs at most once.
     */
    private Runnable pendingAction;
    static Context appContext;
    static AudioItem pendingAudioItem = null;
    /**
     * Set when the receiver is registered; the first Paused broadcast records the item and clears
     * it, so any later pause is ignored.
     */
    static boolean awaitingPause = false;
    protected abstract boolean canShowNow();

    protected abstract int getState();

    protected abstract boolean isAvailable();

    protected abstract boolean isAvailableFor(Activity activity);

    protected abstract boolean isLoading();

    protected void onDismissed() {
    }

    protected abstract void onDisplay();

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("".equals(intent.getAction())) {
                    switch (AudioPlayer.PlaybackState.valueOf(intent.getStringExtra(""))) {
                        case Preparing:
                        case Stopped:
                            break;
                        // Playing, Preparing and Stopped leave the saved item untouched.
                        case Playing:
                            return;
                        case Paused:
                            // Only the first Paused broadcast after registration stores the item.
                            if (InterstitialHelperBase.awaitingPause) {
                                InterstitialHelperBase.pendingAudioItem = intent.getParcelableExtra("");
                                InterstitialHelperBase.awaitingPause = false;
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }
    static LocalBroadcastManager localBroadcastManager;
    static AudioServiceReceiver audioReceiver;

    /**
     * The action runs only in the ON_FINISH_OR_FAIL state; banners resume regardless.
     */
    protected final void onFailed() {
        if (getState() == AdState.ON_FINISH_OR_FAIL) {
            runPendingAction();
        }
        AdBanner.resume();
    }

    /**
     * Both ON_FINISH and ON_FINISH_OR_FAIL run the action when the ad ends.
     */
    protected final void onFinished() {
        if (getState() == AdState.ON_FINISH || getState() == AdState.ON_FINISH_OR_FAIL) {
            runPendingAction();
        }
        AdBanner.resume();
    }

    private void runPendingAction() {
        if (this.pendingAction != null) {
            this.pendingAction.run();
            this.pendingAction = null;
        }
    }

    /**
     * Returns whether canShowNow allows the ad. In the BEFORE_SHOW state the action runs first; if
     * the ad cannot show or the state is AFTER_SHOW, it runs now. Since runPendingAction clears
     * it, the action runs once even when both checks match; otherwise it waits for onFinished or
     * onFailed.
     */
    public final boolean show(Runnable postAd) {
        this.pendingAction = postAd;
        if (getState() == AdState.BEFORE_SHOW) {
            runPendingAction();
            AdBanner.resume();
        }
        boolean canShow = canShowNow();
        if (!canShow || getState() == AdState.AFTER_SHOW) {
            runPendingAction();
            AdBanner.resume();
        }
        return canShow;
    }

    /**
     * Listens for the audio player's broadcasts while an interstitial shows, so that the item it
     * pauses for the ad is recorded.
     */
    static void registerAudioReceiver(Context context) {
        // Any earlier receiver is removed first, so only one is registered at a time.
        unregisterAudioReceiver();
        appContext = context.getApplicationContext();
        localBroadcastManager = LocalBroadcastManager.getInstance();
        audioReceiver = new AudioServiceReceiver();
        localBroadcastManager.registerReceiver(audioReceiver, new IntentFilter(""));
        awaitingPause = true;
    }

    // Removes the audio receiver from the broadcast manager's receiver and action tables
    static void unregisterAudioReceiver() {
        if (audioReceiver != null) {
            try {
                // The lock on the receivers map is held for the whole removal, so both tables
                // change together.
                synchronized (localBroadcastManager.receivers) {
                    ArrayList<LocalBroadcastManager.ReceiverRecord> records = localBroadcastManager.receivers.remove(audioReceiver);
                    if (records != null) {
                        for (int i = records.size() - 1; i >= 0; i--) {
                            LocalBroadcastManager.ReceiverRecord record = records.get(i);
                            record.dead = true;
                            for (int i2 = 0; i2 < record.filter.countActions(); i2++) {
                                String action = record.filter.getAction(i2);
                                ArrayList<LocalBroadcastManager.ReceiverRecord> actionRecords = localBroadcastManager.actions.get(action);
                                if (actionRecords != null) {
                                    // Walking backward lets entries be removed by index without
                                    // skipping any.
                                    for (int i3 = actionRecords.size() - 1; i3 >= 0; i3--) {
                                        LocalBroadcastManager.ReceiverRecord actionRecord = actionRecords.get(i3);
                                        if (actionRecord.receiver == audioReceiver) {
                                            actionRecord.dead = true;
                                            actionRecords.remove(i3);
                                        }
                                    }
                                    // An action left with no receivers is dropped from the table.
                                    if (actionRecords.size() <= 0) {
                                        localBroadcastManager.actions.remove(action);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IllegalArgumentException iae) {
                Log.e("InterstitialHelperBase", "IllegalArgumentException calling unRegisterReceiver: " + iae.getMessage());
                iae.printStackTrace();
            }
            // Cleared even after an exception, so the next registration starts fresh.
            audioReceiver = null;
        }
    }
}
