/*
 * Checks how the Html72872 screen's WebViewClient routes tapped links. Andromo links go to the
 * app's own screens. Phone, SMS, mail, map, store and YouTube links become intents for other apps,
 * each with its own toast when no app takes it. Web links stay in the WebView, about:blank replays
 * the last link, and downloads go to an app for their type or else to a browser. Each test starts
 * from a fresh screen built in open.
 */
package com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinkRoutingTest {
    private Html72872 activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Html72872.class, new Intent()).setup().get();
        webView = activity.webView;
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * Asserts that the client consumed the link, then returns the activity the tap started, or
     * null when it started none.
     */
    private Intent tap(String url) {
        assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Makes Robolectric check started intents against installed activities, so an intent that no
     * app resolves throws ActivityNotFoundException as it would on a device.
     */
    private static void noApps() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void internalLinksOpenTheNamedScreenOrToast() {
        // An andromo link to a listed screen starts it by class name, with the path as
        // NAVIGATION_PAGE.
        Intent started = tap("andromo://Html72872/page2.html");
        assertEquals(Html72872.class.getName(), started.getComponent().getClassName());
        assertEquals("/page2.html", started.getStringExtra(IntentUtils.NAVIGATION_PAGE));
        // An unlisted screen starts nothing and toasts failed_to_open_url with the link's last
        // path segment, here x.html.
        assertNull(tap("andromo://Nowhere/x.html"));
        assertEquals(activity.getString(R.string.failed_to_open_url, "x.html"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appSchemesStartTheirIntents() {
        // tel links open the dialer with ACTION_DIAL and the number unchanged.
        Intent dial = tap("tel:555-1234");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-1234", dial.getDataString());
        // sms: links are viewed and smsto: links are sent, matching IntentUtils.createViewIntent.
        assertEquals(Intent.ACTION_VIEW, tap("sms:555").getAction());
        assertEquals(Intent.ACTION_SENDTO, tap("smsto:555").getAction());
        // Mail, map, store and YouTube links are viewed, with the URL passed through unchanged.
        for (String url : new String[]{"mailto:a@example.org", "geo:0,0?q=x", "market://details?id=x", "vnd.youtube:abc"}) {
            Intent view = tap(url);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
    }

    @Test
    public void withNoAppEachSchemeToastsItsOwnMessage() {
        noApps();
        // Pairs each link with the string resource name of the toast it should show.
        String[][] cases = {
                {"tel:555-1234", "dialer_not_available"}, {"sms:555", "no_app_found_to_open_url"},
                {"mailto:a@example.org", "no_email_clients_configured"}, {"geo:0,0?q=x", "no_app_found_to_open_map_location"},
                {"market://details?id=x", "no_app_found_to_open_market_link"}, {"vnd.youtube:abc", "no_app_found_to_open_url"}};
        // Each link starts nothing and toasts its own message; the link is the assertion message,
        // so a failure names its case.
        for (String[] c : cases) {
            assertNull(tap(c[0]));
            int id = activity.getResources().getIdentifier(c[1], "string", activity.getPackageName());
            assertEquals(c[0], activity.getString(id), ShadowToast.getTextOfLatestToast());
        }
        // No failed link replaces the page, so the WebView still shows the index.
        assertEquals("file:///android_asset/Html72872/index.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void webLinksStayAndAboutBlankReplaysTheLastLink() {
        // An https link is not overridden, so the WebView loads it itself and no app starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // about:blank is consumed and loads the last link again, here the https page.
        assertNull(tap("about:blank"));
        assertEquals("https://example.org/", shadowOf(webView).getLastLoadedUrl());
        // After tel:555, about:blank starts the dial intent again, so the replayed link is the
        // last one tapped, of any kind.
        tap("tel:555");
        assertEquals("tel:555", tap("about:blank").getDataString());
        // A link with no text is consumed too; it starts nothing and loads nothing new.
        assertNull(tap(""));
        assertEquals("https://example.org/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void downloadsOpenInAnAppForTheirTypeOrTheBrowser() {
        String url = "https://example.org/file.pdf";
        // The download listener gets a PDF with an empty content disposition and a length of 10.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 10);
        // With an app for the type, the file is viewed with its MIME type set.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertEquals("application/pdf", view.getType());

        // With intents checked, only the registered browser resolves, and it takes VIEW with the
        // DEFAULT and BROWSABLE categories on https.
        noApps();
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 10);
        // The download then opens in the browser as the bare URL without a type.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, opened.getDataString());
        assertNull(opened.getType());
    }
}
