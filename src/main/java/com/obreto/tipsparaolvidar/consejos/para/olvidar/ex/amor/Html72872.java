/*
 * Hosts a WebView screen that loads the page named by a string resource, or an asset page named by
 * the launching intent, and routes each tapped link by its scheme. AppWebViewClient decides per
 * URL whether the WebView loads it or an outside app gets an intent, and it keeps the last URL in
 * lastUrl so that an about:blank navigation can be replayed or reloaded. GeoWebChromeClient
 * answers page location requests and parks the WebView callback and origin in geoCallback and
 * geoOrigin until a dialog button or onRequestPermissionsResult settles them. Page start and
 * finish flip pageLoading and expand or collapse the refresh menu item; onCreateOptionsMenu
 * catches up when the menu is built during a load.
 */
package com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Html72872 extends AndromoActivity {
    WebView webView;
    MenuItem refreshItem;
    /**
     * -1 means unset; onCreate looks the index up from SessionConfig only in that case.
     */
    int classIndex = -1;
    private int pendingIndex = -1;
    /**
     * When true, handleUrl skips the in-app sms/smsto launch and sends non-local web links to an
     * outside browser instead of letting the WebView load them.
     */
    private boolean openExternally = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so a menu created in the middle of a
     * load can still show the busy indicator.
     */
    private boolean pageLoading = false;
    /**
     * While false, setGeolocationEnabled is never called and every location prompt from a page is
     * denied at the end of onGeolocationPermissionsShowPrompt.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the built-in zoom, support-zoom, overview and wide-viewport settings together in
     * onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Both permissions are requested together under request code 1, the code
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Holds a prompt's callback between the permission request and its answer; it is cleared after
     * use, so a later code-1 result with nothing pending goes to super.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Answers location prompts from pages and grows storage quotas on request.
     */
    private final class GeoWebChromeClient extends WebChromeClient {
        private GeoWebChromeClient() {
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback) {
            // With geolocation off, control falls through to the denial at the end.
            if (Html72872.this.geolocationEnabled) {
                // Both location permissions must already be held (PERMISSION_GRANTED). The
                // origin is then allowed, and false means WebView will ask again next time.
                if (ContextCompat.checkSelfPermission(Html72872.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Html72872.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // The callback and origin are parked so the dialog buttons or the permission
                    // result can answer the WebView later; a new prompt before then overwrites
                    // them.
                    Html72872.this.geoCallback = callback;
                    Html72872.this.geoOrigin = origin;
                    // The rationale check is true after an earlier denial, so the user gets an
                    // explanation first; otherwise the system request starts straight away.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html72872.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Html72872.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Same listener for both buttons
                        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Cancel denies the origin without asking the system.
                                        Html72872.this.geoCallback.invoke(Html72872.this.geoOrigin, false, false);
                                        return;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // OK starts the system request; its answer arrives in
                                        // onRequestPermissionsResult under code 1.
                                        ActivityCompat.requestPermissions(Html72872.this, Html72872.locationPermissions, 1);
                                        return;
                                    default:
                                        return;
                                }
                            }
                        };
                        new AlertDialog.Builder(Html72872.this)
                                .setMessage(Html72872.this.getString(R.string.location_permission_request))
                                .setPositiveButton(android.R.string.ok, buttonListener)
                                .setNegativeButton(android.R.string.cancel, buttonListener)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public final void onCancel(DialogInterface dialog) {
                                        // Backing out of the dialog counts as a denial, so the
                                        // pending prompt still gets an answer.
                                        Html72872.this.geoCallback.invoke(Html72872.this.geoOrigin, false, false);
                                    }
                                })
                                .create()
                                .show();
                        return;
                    } else {
                        ActivityCompat.requestPermissions(Html72872.this, Html72872.locationPermissions, 1);
                        return;
                    }
                }
                return;
            }
            // Denied, and false for retain, so the page may prompt again.
            callback.invoke(origin, false, false);
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; an estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    }
    /**
     * Static, so one helper is shared by every instance of this screen.
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

    private final class AppWebViewClient extends WebViewClient {
        /**
         * Last URL handled or let through; it starts empty and is read back when about:blank
         * arrives.
         */
        String lastUrl;

        private AppWebViewClient() {
            lastUrl = "";
        }

        /**
         * Builds the view intent through IntentUtils for the given scheme; any exception becomes a
         * toast and a false return. lastUrl is set before the attempt, so it changes even when no
         * app opens.
         */
        private boolean launchUri(Uri uri, String urlScheme) {
            lastUrl = uri.toString();
            try {
                Html72872.this.startActivity(IntentUtils.createViewIntent(uri, urlScheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(Html72872.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Starts an intent with the given action; on any exception it shows errorResId as a toast
         * unless that is 0, and returns false. Callers in handleUrl ignore the result and still
         * treat the URL as handled.
         */
        private boolean launchWithFallback(String action, Uri uri, int errorResId) {
            lastUrl = uri.toString();
            try {
                Html72872.this.startActivity(new Intent(action, uri));
                return true;
            } catch (Exception e) {
                if (errorResId != 0) {
                    Toast.makeText(Html72872.this.getApplicationContext(), errorResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Returns true when the app deals with the URL itself, so the WebView must not load it,
         * and false to let the WebView load it. Checks run in order: internal links, tel,
         * sms/smsto when not opening externally, mailto, geo, market, vnd.youtube, then the
         * external-browser branch, the webkit asset folder, the about:blank replay, and last
         * ordinary loading.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String urlScheme = uri.getScheme();
            String urlString = uri.toString();
            // Internal links go to IntentUtils; a failure shows a toast naming the link, but true
            // is returned either way.
            if (UriUtils.isInternalLink(uri)) {
                if (!IntentUtils.openInternalLink(Html72872.this, uri)) {
                    Toast.makeText(Html72872.this.getApplicationContext(), Html72872.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayName(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(urlScheme)) {
                // UriUtils.toDialUri rewrites the tel link, and ACTION_DIAL opens the dialer with
                // the number filled in rather than placing the call.
                launchWithFallback(Intent.ACTION_DIAL, IntentFactory.build(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else {
                if (!Html72872.this.openExternally && ("sms".equals(urlScheme) || "smsto".equals(urlScheme))) {
                    launchUri(IntentFactory.build(uri, 5432), urlScheme);
                    return true;
                }
                if ("mailto".equals(urlScheme)) {
                    launchWithFallback(Intent.ACTION_VIEW, IntentFactory.build(uri, 5418), R.string.no_email_clients_configured);
                    return true;
                }
                if ("geo".equals(urlScheme)) {
                    launchWithFallback(Intent.ACTION_VIEW, IntentFactory.build(uri, 5418), R.string.no_app_found_to_open_map_location);
                    return true;
                }
                if ("market".equals(urlScheme)) {
                    launchWithFallback(Intent.ACTION_VIEW, IntentFactory.build(uri, 5432), R.string.no_app_found_to_open_market_link);
                    return true;
                }
                if ("vnd.youtube".equals(urlScheme)) {
                    launchWithFallback(Intent.ACTION_VIEW, IntentFactory.build(uri, 5383), R.string.no_app_found_to_open_url);
                    return true;
                }
                // Local URLs, as judged by UriUtils.isLocal, still load in the WebView; others are
                // converted and handed to a browser.
                if (Html72872.this.openExternally) {
                    Uri convertedUri = null;
                    try {
                        if (UriUtils.isLocal(uri)) {
                            lastUrl = urlString;
                            return false;
                        }
                        convertedUri = IntentFactory.convert(uri);
                        String convertedUrlString = convertedUri.toString();
                        try {
                            IntentUtils.openInBrowser(view.getContext(), convertedUrlString);
                            lastUrl = convertedUrlString;
                            return true;
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(Html72872.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            lastUrl = convertedUrlString;
                            return true;
                        }
                    } catch (Exception e) {
                        // Reached when isLocal, convert or the browser launch throws anything but
                        // ActivityNotFoundException; each branch shows a toast and returns true so
                        // the WebView loads nothing. The name shown comes from the local URI, else
                        // the converted one if conversion finished, else the original.
                        if (UriUtils.isLocal(uri)) {
                            Toast.makeText(Html72872.this.getApplicationContext(), Html72872.this.getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayName(uri))), Toast.LENGTH_SHORT).show();
                            lastUrl = urlString;
                            return true;
                        } else if (convertedUri != null) {
                            Toast.makeText(Html72872.this.getApplicationContext(), Html72872.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayName(convertedUri)), Toast.LENGTH_SHORT).show();
                            lastUrl = convertedUri.toString();
                            return true;
                        } else {
                            Toast.makeText(Html72872.this.getApplicationContext(), Html72872.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayName(uri)), Toast.LENGTH_SHORT).show();
                            lastUrl = urlString;
                            return true;
                        }
                    }
                } else if ("file:///android_asset/webkit/".equals(urlString)) {
                    // The exact webkit asset folder URL loads in the WebView, and lastUrl is left
                    // unchanged.
                    return false;
                } else {
                    // about:blank itself is never loaded: if lastUrl has one of the app schemes
                    // handled above, it is routed through handleUrl again; otherwise the WebView
                    // reloads lastUrl in its place.
                    if ("about:blank".equalsIgnoreCase(urlString)) {
                        boolean handled = false;
                        Uri lastUri = Uri.parse(lastUrl);
                        if (lastUri != null) {
                            String scheme = lastUri.getScheme();
                            if ("andromo".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme)) {
                                handled = true;
                            }
                        }
                        if (handled) {
                            // Replays the earlier app link; its result is not used, and true is
                            // returned either way.
                            handleUrl(view, lastUri);
                            return true;
                        }
                        view.loadUrl(lastUrl);
                        return true;
                    }
                    // Ordinary links are recorded and left to the WebView.
                    lastUrl = urlString;
                    return false;
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null or empty URLs are blocked, and lastUrl takes the same value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }

        /**
         * Newer systems call this overload; both overloads share handleUrl, so links are routed
         * the same way on either path.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks the load first so that a menu created later shows the indicator, then expands
            // the refresh item if it already exists.
            Html72872.this.pageLoading = true;
            Html72872.this.startRefreshing();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Html72872.this.pageLoading = false;
            if (Html72872.this.refreshItem != null) {
                // Ends the busy indicator that startRefreshing began.
                MenuItemCompat.collapseActionView(Html72872.this.refreshItem);
            }
            // Pushes the cookies gathered during the page load to storage.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    }

    // Calls a no-argument WebView method by name, ignoring it when unavailable
    private void invokeNoArgMethod(String methodName) {
        if (this.webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(this.webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            }
        }
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Html72872_activity_title);
    }

    @Override
    protected final boolean shouldShowAds() {
        return adHelper.shouldShow(this, "none");
    }

    @Override
    protected final void configureLayout() {
        setContentView(R.layout.webview_main);
    }

    /**
     * After the base class loads its ads, a top banner goes into contentAdLayout; onCreate loads
     * the same banner as well.
     */
    @Override
    public final void loadAd() {
        super.loadAd();
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdConfig.AdFormat.BANNER_TOP);
    }

    /**
     * The clients and settings are attached before the first loadUrl or restoreState, so the first
     * page already runs with JavaScript, storage and the link-routing rules.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.classIndex == -1) {
            this.classIndex = SessionConfig.getActivityIndex(this);
        }
        setActivityTitle(R.string.Html72872_activity_title);
        // The CookieSyncManager instance must exist before the page-finished, resume and pause
        // handlers call getInstance.
        CookieSyncManager.createInstance(this);
        this.webView = findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new GeoWebChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new AppWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are kept in the app's own databases folder.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and the third-party cookie switch exist only from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        // Plugin state is set only above API 7.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Zoom settings all follow zoomEnabled; the on-screen zoom buttons stay hidden while pinch
        // zoom works.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download is offered to any app that views its MIME type; if none exists, the URL goes
        // to a browser.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Html72872.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(Html72872.this.webView.getContext(), url);
                }
            }
        });
        // A navigation page from the intent picks a file inside this screen's asset folder;
        // without one, saved history or the default content URL is used.
        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra(IntentUtils.NAVIGATION_PAGE);
        }
        // getStringExtra gives null when the extra is missing, so both null and empty take the
        // fallback.
        if (navigationPage == null || navigationPage.equals("")) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                this.webView.loadUrl(getString(R.string.Html72872_webview_content));
            }
        } else {
            String pageUrl = "file:///android_asset/Html72872" + navigationPage;
            // A path that steps out of the folder with .. loads the default content instead.
            if (isInsideAssetFolder(pageUrl)) {
                this.webView.loadUrl(pageUrl);
            } else {
                this.webView.loadUrl(getString(R.string.Html72872_webview_content));
            }
        }
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdConfig.AdFormat.BANNER_TOP);
    }

    // Returns false when any decoded path segment of the URL steps up a folder
    private static boolean isInsideAssetFolder(String url) {
        // getPathSegments splits on / and then decodes each segment, so an encoded slash or a
        // backslash can still hold a separator; the inner split catches both. For example,
        // "a%2F..%2Fb" decodes to the single segment "a/../b", whose part ".." returns false.
        for (String segment : Uri.parse(url).getPathSegments()) {
            for (String part : segment.split("[\\\\/]")) {
                if ("..".equals(part.trim())) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView and then cookie syncing; onPause undoes both in the same order.
        invokeNoArgMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        invokeNoArgMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item is handled here; it reloads the current page when the WebView
        // exists.
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (this.webView != null) {
            this.webView.reload();
        }
        return true;
    }

    /**
     * The expanded action view of the refresh item serves as the loading indicator; before the
     * menu exists there is nothing to expand, and onCreateOptionsMenu catches up through
     * pageLoading.
     */
    protected final void startRefreshing() {
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        // Covers a page that started loading before the menu was built.
        if (this.pageLoading) {
            startRefreshing();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key walks back through WebView history first and leaves the screen
        // only when no history is left.
        if (keyCode != KeyEvent.KEYCODE_BACK || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the WebView history in the bundle; onCreate restores it when no navigation page
        // is given.
        this.webView.saveState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // With no parked prompt there is nothing to answer, so the result goes to super.
                if (this.geoCallback == null || this.geoOrigin == null) {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    return;
                }
                boolean allAllowed;
                // Every result must be PERMISSION_GRANTED. An empty array, as from an interrupted
                // request, denies; for example, {0, -1} also denies.
                if (grantResults.length > 0) {
                    allAllowed = true;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            allAllowed = false;
                            break;
                        }
                    }
                } else {
                    allAllowed = false;
                }
                // The origin is answered once, then the parked values are cleared so a repeated
                // code-1 result goes to super.
                this.geoCallback.invoke(this.geoOrigin, allAllowed, false);
                this.geoCallback = null;
                this.geoOrigin = null;
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }
}
