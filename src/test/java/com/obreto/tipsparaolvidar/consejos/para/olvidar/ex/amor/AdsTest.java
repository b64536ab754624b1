/*
 * Checks the interstitial flow and the pieces around it under Robolectric. It covers when a
 * caller's action runs for each AdState, how the audio receiver records the first pause, and how
 * that receiver enters and leaves the local broadcast tables. It also covers where the banner
 * goes, and that an internal link waits for the loaded ad to close. FakeInterstitial fixes the
 * state and availability so that the tests drive the base class's show, finish and fail handling
 * directly. The runs helper counts how often the action ran over one show plus the chosen
 * callbacks.
 */
package com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /** An interstitial whose state and ability to show are set by the test. */
    private static final class FakeInterstitial extends InterstitialHelperBase {
        /**
         * The AdState constant that getState reports to the base class.
         */
        final int state;
        /**
         * Answers canShowNow, isAvailable and isAvailableFor alike, so false makes all three
         * availability checks fail.
         */
        final boolean shows;

        FakeInterstitial(int state, boolean shows) {
            this.state = state;
            this.shows = shows;
        }

        @Override protected boolean canShowNow() { return shows; }
        @Override protected int getState() { return state; }
        @Override protected boolean isAvailable() { return shows; }
        @Override protected boolean isAvailableFor(android.app.Activity activity) { return shows; }
        /**
         * Reports no load in progress in every case.
         */
        @Override protected boolean isLoading() { return false; }
        /**
         * Displays nothing; the tests only count the action's runs.
         */
        @Override protected void onDisplay() { }
    }

    /**
     * Shows the ad with a counting action, then fires onFinished and onFailed if asked, in that
     * order, and returns the count, e.g. 1 when the action ran once over the whole sequence.
     */
    private static int runs(InterstitialHelperBase ad, boolean finish, boolean fail) {
        // A one-element array, because the anonymous Runnable can only capture effectively final
        // locals but may change an array's contents.
        final int[] runs = new int[1];
        ad.show(new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        });
        // Finish is signalled before fail, so with both flags set the fail callback arrives after
        // the finish.
        if (finish) {
            ad.onFinished();
        }
        if (fail) {
            ad.onFailed();
        }
        return runs[0];
    }

    @Test
    public void showRunsTheActionAtMostOncePerState() {
        int[] states = {AdState.BEFORE_SHOW, AdState.AFTER_SHOW, AdState.ON_FINISH, AdState.ON_FINISH_OR_FAIL};
        // Whenever the ad cannot show, the action runs exactly once for every state, even with
        // both callbacks fired afterward, so the later callbacks must not run it again.
        for (int state : states) {
            assertEquals(1, runs(new FakeInterstitial(state, false), true, true));
        }
        // With an ad that shows, BEFORE_SHOW and AFTER_SHOW run the action during show itself,
        // with no callback needed.
        assertEquals(1, runs(new FakeInterstitial(AdState.BEFORE_SHOW, true), false, false));
        assertEquals(1, runs(new FakeInterstitial(AdState.AFTER_SHOW, true), false, false));
        // ON_FINISH leaves the action unrun (0) until a callback arrives.
        assertEquals(0, runs(new FakeInterstitial(AdState.ON_FINISH, true), false, false));
        // Finish runs the ON_FINISH action, and the fail that follows does not run it a second
        // time.
        assertEquals(1, runs(new FakeInterstitial(AdState.ON_FINISH, true), true, true));
    }

    @Test
    public void onFailedRunsTheActionOnlyUnderFinishOrFail() {
        // A failure alone leaves an ON_FINISH action unrun (0) but runs an ON_FINISH_OR_FAIL one
        // (1).
        assertEquals(0, runs(new FakeInterstitial(AdState.ON_FINISH, true), false, true));
        assertEquals(1, runs(new FakeInterstitial(AdState.ON_FINISH_OR_FAIL, true), false, true));
    }

    @Test
    public void receiverRecordsOnlyTheFirstPauseWhileAwaiting() {
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        // Sets the shared static flag that the receiver checks before recording a pause.
        InterstitialHelperBase.awaitingPause = true;
        // A Playing state leaves the flag set; only a pause clears it.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Playing"));
        assertTrue(InterstitialHelperBase.awaitingPause);
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Paused"));
        assertFalse(InterstitialHelperBase.awaitingPause);
        // Once the flag is clear, a further Paused must leave the pending item untouched, so only
        // the first pause while awaiting is recorded.
        InterstitialHelperBase.pendingAudioItem = new AudioItem();
        AudioItem recorded = InterstitialHelperBase.pendingAudioItem;
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Paused"));
        assertFalse(InterstitialHelperBase.awaitingPause);
        assertEquals(recorded, InterstitialHelperBase.pendingAudioItem);
    }

    @Test
    public void receiverIsRegisteredInBothTablesUntilUnregistered() {
        // Registering also sets awaitingPause, as the next assertion shows.
        InterstitialHelperBase.registerAudioReceiver(RuntimeEnvironment.getApplication());
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance();
        InterstitialHelperBase.AudioServiceReceiver receiver = InterstitialHelperBase.audioReceiver;
        assertTrue(InterstitialHelperBase.awaitingPause);
        assertEquals(manager, InterstitialHelperBase.localBroadcastManager);
        // The same receiver is the first record under its own key in the by-receiver table and the
        // first record in the by-action table.
        assertEquals(receiver, manager.receivers.get(receiver).get(0).receiver);
        assertEquals(receiver, manager.actions.get("").get(0).receiver);
        // Unregistering must remove both table entries outright and clear the static receiver
        // reference.
        InterstitialHelperBase.unregisterAudioReceiver();
        assertFalse(manager.receivers.containsKey(receiver));
        assertFalse(manager.actions.containsKey(""));
        assertNull(InterstitialHelperBase.audioReceiver);
    }

    @Test
    public void bannerIsPlacedOnceAtTheTop() {
        // setup() runs the activity through its creation and resume with an empty intent.
        Html72872 activity = Robolectric.buildActivity(Html72872.class, new Intent()).setup().get();
        LinearLayout layout = activity.findViewById(R.id.contentAdLayout);
        // One load adds exactly one child, a TextView reading Ad.
        AdBanner.load(activity, layout, AdConfig.AdFormat.BANNER_TOP);
        assertEquals(1, layout.getChildCount());
        assertEquals("Ad", ((TextView) layout.getChildAt(0)).getText().toString());
        // The ad type none turns ads off for a screen.
        assertFalse(new AndromoActivity.AdHelper().shouldShow(activity, "none"));
        // The test expects the interstitial to be unavailable right after setup.
        assertFalse(activity.interstitialHelper.isAvailable());
    }

    @Test
    public void internalLinkStartsTheScreenOnlyAfterTheLoadedAdCloses() {
        Html72872 activity = Robolectric.buildActivity(Html72872.class, new Intent()).setup().get();
        // Loads the interstitial so that the link goes through the ad.
        activity.interstitialHelper.load();
        // The link is consumed, but nothing starts yet, because the screen waits for the ad.
        assertTrue(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "andromo://Html72872/page2.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The audio receiver is registered while the ad is up.
        assertNotNull(InterstitialHelperBase.audioReceiver);
        // The ad appears as an AlertDialog here; its positive button closes it, and idling the
        // main looper runs what was posted on close.
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only then does the screen start, with the link's path as NAVIGATION_PAGE, and the
        // receiver is gone.
        assertEquals("/page2.html", shadowOf(activity).getNextStartedActivity().getStringExtra(IntentUtils.NAVIGATION_PAGE));
        assertNull(InterstitialHelperBase.audioReceiver);
    }
}
