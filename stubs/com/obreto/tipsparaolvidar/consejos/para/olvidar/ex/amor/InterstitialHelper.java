/*
 * Stand-in for the ad network's interstitial: once loaded, a plain placeholder dialog that says
 * "Ad" and closes to onFinished. No network.
 */
package com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

class InterstitialHelper extends InterstitialHelperBase {
    private final Activity activity;
    private boolean loaded;

    InterstitialHelper(Activity activity) {
        this.activity = activity;
    }

    void load() {
        this.loaded = true;
    }

    @Override
    protected boolean canShowNow() {
        if (!this.loaded) {
            return false;
        }
        this.loaded = false;
        AlertDialog dialog = new AlertDialog.Builder(this.activity)
                .setMessage("Ad")
                .setPositiveButton("Close", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onFinished();
                onDismissed();
            }
        });
        dialog.show();
        onDisplay();
        return true;
    }

    @Override
    protected int getState() {
        return AdState.ON_FINISH_OR_FAIL;
    }

    @Override
    protected boolean isAvailable() {
        return this.loaded;
    }

    @Override
    protected boolean isAvailableFor(Activity activity) {
        return this.loaded;
    }

    @Override
    protected boolean isLoading() {
        return false;
    }

    @Override
    protected void onDisplay() {
        registerAudioReceiver(this.activity);
    }

    @Override
    protected void onDismissed() {
        unregisterAudioReceiver();
    }
}
