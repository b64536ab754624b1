/*
 * Drives the Html72872 screen under Robolectric. It checks the screen's title and first page,
 * which navigation pages it accepts, and how it restores WebView history from saved state. It also
 * checks the WebChromeClient's answers to geolocation and storage quota requests, the refresh item
 * and its progress indicator, and back-key handling. The last checks cover lifecycle forwarding to
 * the WebView and the layout root's reading of hardware canvas limits. Each test builds its own
 * activity through open, so no screen is shared between tests.
 */
package com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Html72872Test {
    /**
     * The asset page the screen loads when no page is given or the given one is refused.
     */
    private static final String INDEX = "file:///android_asset/Html72872/index.html";

    /**
     * Starts the screen with page as the NAVIGATION_PAGE extra, or with no extra when page is
     * null, and returns it after setup.
     */
    private static Html72872 open(String page) {
        Intent intent = new Intent();
        if (page != null) {
            intent.putExtra(IntentUtils.NAVIGATION_PAGE, page);
        }
        return Robolectric.buildActivity(Html72872.class, intent).setup().get();
    }

    @Test
    public void freshStartShowsTitleAndDefaultContent() {
        Html72872 activity = open(null);
        assertEquals("Consejos para olvidar", activity.getTitle().toString());
        assertEquals(INDEX, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(0, activity.classIndex);
    }

    @Test
    public void navigationPageLoadsOnlyPagesInsideTheFolder() {
        assertEquals("file:///android_asset/Html72872/page2.html", shadowOf(open("/page2.html").webView).getLastLoadedUrl());
        // Paths that climb out of the folder fall back to INDEX, whether the climb is plain or
        // hidden behind %2F-encoded slashes.
        assertEquals(INDEX, shadowOf(open("/../x.html").webView).getLastLoadedUrl());
        assertEquals(INDEX, shadowOf(open("/a%2F..%2Fb.html").webView).getLastLoadedUrl());
    }

    @Test
    public void recreatedWithSavedStateRestoresHistory() {
        Html72872 first = open("/page2.html");
        // Gives the WebView a history entry so that saving has something to record.
        shadowOf(first.webView).pushEntryToHistory("file:///android_asset/Html72872/page2.html");
        Bundle state = new Bundle();
        // Saves the first screen's state as the system would before recreating it.
        first.onSaveInstanceState(state);
        // A fresh activity with an empty intent and the saved bundle shows the restored page
        // rather than INDEX, so saved state wins over the missing extra.
        Html72872 second = Robolectric.buildActivity(Html72872.class, new Intent()).setup(state).get();
        assertEquals("file:///android_asset/Html72872/page2.html", shadowOf(second.webView).getLastLoadedUrl());
    }

    @Test
    public void geolocationIsDeniedAndStrayPermissionResultsGoToTheSuperclass() {
        Html72872 activity = open(null);
        final Object[] answer = new Object[3];
        // The chrome client answers the prompt at once through the callback.
        shadowOf(activity.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.org", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answer[0] = origin;
                answer[1] = allow;
                answer[2] = retain;
            }
        });
        // The client passes the origin back, denies access and asks that the denial not be
        // retained.
        assertEquals("https://example.org", answer[0]);
        assertEquals(false, answer[1]);
        assertEquals(false, answer[2]);
        // A request code the screen does not handle must pass to the superclass without throwing.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
    }

    @Test
    public void databaseQuotaIsTwiceTheEstimate() {
        final long[] quota = new long[1];
        // With an estimated size of 3,000,000 bytes, the new quota is 6,000,000, twice the
        // estimate, while the current quota here is 0.
        shadowOf(open(null).webView).getWebChromeClient().onExceededDatabaseQuota("u", "db", 0, 3_000_000L, 0, new WebStorage.QuotaUpdater() {
            @Override
            public void updateQuota(long newQuota) {
                quota[0] = newQuota;
            }
        });
        assertEquals(6_000_000L, quota[0]);
    }

    @Test
    public void refreshReloadsAndItsIndicatorFollowsPageLoads() {
        Html72872 activity = open(null);
        ShadowWebView web = shadowOf(activity.webView);
        // Selecting the refresh item is consumed and reloads the page once.
        assertTrue(activity.onOptionsItemSelected(activity.refreshItem));
        assertEquals(1, web.getReloadInvocations());
        // The item's action view expands while a page loads and collapses when it finishes, so it
        // serves as the progress indicator.
        web.getWebViewClient().onPageStarted(activity.webView, INDEX, null);
        assertTrue(activity.refreshItem.isActionViewExpanded());
        web.getWebViewClient().onPageFinished(activity.webView, INDEX);
        assertFalse(activity.refreshItem.isActionViewExpanded());
        // A page starts loading again before the menu is rebuilt, so the new refresh item must
        // come back already expanded.
        web.getWebViewClient().onPageStarted(activity.webView, INDEX, null);
        MenuItem before = activity.refreshItem;
        activity.invalidateOptionsMenu();
        // Idles the main looper so that the requested menu rebuild has run before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotSame(before, activity.refreshItem);
        assertTrue(activity.refreshItem.isActionViewExpanded());
    }

    @Test
    public void backWalksTheHistoryThenLeaves() {
        Html72872 activity = open(null);
        // Back is sent as a down event then an up event, the way a real key press arrives.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // While the WebView can go back, one press steps its history once and the screen stays.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(up);
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With no history left, the same press finishes the activity.
        shadowOf(activity.webView).setCanGoBack(false);
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(up);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeAndPauseReachTheWebView() {
        // setup() resumes the activity, which must resume the WebView; pausing the controller must
        // then pause it too.
        ActivityController<Html72872> controller = Robolectric.buildActivity(Html72872.class, new Intent()).setup();
        assertTrue(shadowOf(controller.get().webView).wasOnResumeCalled());
        controller.pause();
        assertTrue(shadowOf(controller.get().webView).wasOnPauseCalled());
    }

    @Test
    public void layoutRootRecordsHardwareCanvasLimitsOnFirstDrawOnly() {
        Html72872 activity = open(null);
        // The WebView's direct parent is the layout root that reads the limits.
        MaxTextureSizeLinearLayout root = (MaxTextureSizeLinearLayout) activity.webView.getParent();
        // Draws once on a fake hardware canvas that reports 4096 for both limits.
        root.onDraw(new HardwareCanvas(4096));
        // Both limits are copied into TextureLimits, and the root then turns drawing off, so the
        // limits are read on the first draw only.
        assertEquals(4096, TextureLimits.maxBitmapWidth);
        assertEquals(4096, TextureLimits.maxBitmapHeight);
        assertTrue(root.willNotDraw());
    }

    /**
     * A canvas that claims hardware acceleration and reports one limit for both bitmap dimensions,
     * so the test controls what the layout root reads.
     */
    private static final class HardwareCanvas extends Canvas {
        private final int limit;

        HardwareCanvas(int limit) {
            this.limit = limit;
        }

        @Override
        public boolean isHardwareAccelerated() {
            return true;
        }

        @Override
        public int getMaximumBitmapWidth() {
            return limit;
        }

        @Override
        public int getMaximumBitmapHeight() {
            return limit;
        }
    }
}
