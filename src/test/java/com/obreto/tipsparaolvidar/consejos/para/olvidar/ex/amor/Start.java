/*
 * Runs the launch as a JUnit test, because Robolectric's environment exists only inside its
 * runner. main passes the arguments through a system property, runs Run, prints each failure's
 * trace, and exits 0 on success or 1 otherwise. Run rebuilds the arguments, starts the launcher
 * screen, and prints its title, loaded page, banner texts and menu items. It then replays each
 * link and reports WebView loads, started intents and the latest toast.
 */
package com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start: Robolectric stands in for the device. Launches the manifest's launcher
 * activity as the system would, prints what it shows, then hands each link argument to the
 * screen's WebViewClient as the WebView does on a tap, and prints what followed.
 * Arguments: [PAGE] [LINK...], PAGE starting with "/" (the NAVIGATION_PAGE extra).
 */
public class Start {
    public static void main(String[] args) {
        // Newlines join the arguments so that Run can split them back; an argument that holds a
        // newline arrives as two.
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            String joined = System.getProperty("start.args", "");
            // An empty property yields no arguments rather than one empty one, and limit -1 keeps
            // trailing empty arguments.
            String[] args = joined.isEmpty() ? new String[0] : joined.split("\n", -1);
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // A first argument starting with / becomes the navigation page and is skipped by the
            // link loop, e.g. "/page2.html tel:1" makes first 1.
            int first = 0;
            if (args.length > 0 && args[0].startsWith("/")) {
                launch.putExtra(IntentUtils.NAVIGATION_PAGE, args[first++]);
            }
            // The launcher component's class is loaded by name, so whichever screen the manifest
            // launches is the one built.
            Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
            WebView webView = activity.findViewById(R.id.webView1);
            System.out.println("title: " + activity.getTitle());
            System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
            ViewGroup ads = activity.findViewById(R.id.contentAdLayout);
            for (int i = 0; i < ads.getChildCount(); i++) {
                System.out.println("banner: " + ((TextView) ads.getChildAt(i)).getText());
            }
            Menu menu = shadowOf(activity).getOptionsMenu();
            // menu is null when the screen made no options menu, which the loop condition guards
            // against.
            for (int i = 0; menu != null && i < menu.size(); i++) {
                System.out.println("menu item: " + menu.getItem(i).getTitle());
            }
            for (int i = first; i < args.length; i++) {
                String link = args[i];
                System.out.println("link '" + link + "':");
                // Records the toast count and shown URL, then clears the shadow's last URL so that
                // a load caused by this link alone can be detected.
                int toasts = ShadowToast.shownToastCount();
                String shown = shadowOf(webView).getLastLoadedUrl();
                ReflectionHelpers.setField(shadowOf(webView), "lastUrl", null);
                // A link the client does not consume is loaded into the WebView, as a real WebView
                // would do.
                if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link)) {
                    System.out.println("  kept in the WebView");
                    webView.loadUrl(link);
                }
                // Runs posted main-thread work before the results are read.
                shadowOf(Looper.getMainLooper()).idle();
                // When no load happened, the earlier URL is put back so that the next link's shown
                // value stays correct.
                if (shadowOf(webView).getLastLoadedUrl() != null) {
                    System.out.println("  WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
                } else {
                    ReflectionHelpers.setField(shadowOf(webView), "lastUrl", shown);
                }
                // Drains every intent this link started, printing action, data, short component
                // name and extras.
                for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    System.out.println("  started: action=" + started.getAction() + " data=" + started.getData()
                            + " component=" + (started.getComponent() == null ? null : started.getComponent().getShortClassName())
                            + " extras=" + (started.getExtras() == null ? "{}" : started.getExtras().toString()));
                }
                // A toast is printed only when the count changed, so a toast from an earlier link
                // is not reported again.
                if (ShadowToast.shownToastCount() != toasts) {
                    System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                }
            }
        }
    }
}
