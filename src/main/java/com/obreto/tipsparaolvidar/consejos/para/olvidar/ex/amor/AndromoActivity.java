package com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's screens: lays out the subclass, then loads its ads when it wants them.
 * Internal links run their navigation through this screen's interstitial helper.
 */
public abstract class AndromoActivity extends Activity {
    final InterstitialHelper interstitialHelper = new InterstitialHelper(this);

    public abstract String[] getActivityClasses();

    protected abstract String getActivityTitle();

    protected abstract boolean shouldShowAds();

    protected abstract void configureLayout();

    public void loadAd() {
        this.interstitialHelper.load();
    }

    protected void setActivityTitle(int titleResId) {
        setTitle(titleResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first so that subclasses can find their views after this returns.
        configureLayout();
        if (shouldShowAds()) {
            loadAd();
        }
    }

    static class AdHelper {
        // "none" is the ad type of a screen that shows no ads.
        boolean shouldShow(Activity activity, String adType) {
            return !"none".equals(adType);
        }
    }
}
