/*
 * Stand-in for the ad network's banner: a plain placeholder with the word "Ad", no network.
 */
package com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

final class AdBanner {
    private static TextView banner;

    private AdBanner() {
    }

    // Puts the banner at the top of the layout, in place of one loaded before
    static void load(Activity activity, LinearLayout layout, AdConfig.AdFormat format) {
        if (banner != null && banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.rgb(0x33, 0x55, 0x99));
        banner.setPadding(0, 16, 0, 16);
        layout.addView(banner, 0);
    }

    static void resume() {
        if (banner != null) {
            banner.setVisibility(View.VISIBLE);
        }
    }
}
