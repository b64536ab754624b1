package com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class IntentUtils {
    static final String NAVIGATION_PAGE = "com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor.NAVIGATION_PAGE";

    private IntentUtils() {
    }

    // smsto: links open the compose screen, sms: links the messaging app
    static Intent createViewIntent(Uri uri, String scheme) {
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /**
     * Starts the screen that an andromo://SCREEN/PAGE link names, with PAGE as its navigation
     * page, after the interstitial. Returns false when no screen of that name is listed.
     */
    static boolean openInternalLink(final AndromoActivity activity, Uri uri) {
        for (String screen : activity.getActivityClasses()) {
            if (screen.equals(uri.getHost())) {
                final Intent intent = new Intent();
                intent.setClassName(activity, activity.getPackageName() + "." + screen);
                intent.putExtra(NAVIGATION_PAGE, uri.getPath());
                activity.interstitialHelper.show(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(intent);
                    }
                });
                return true;
            }
        }
        return false;
    }

    // Throws ActivityNotFoundException when no browser takes the URL
    static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        context.startActivity(intent);
    }
}
