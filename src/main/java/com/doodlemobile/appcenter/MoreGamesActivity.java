/*
 * Shows a full-screen WebView with a remote games page and steers every link the page opens. The
 * page can call the "doodle" object to read a "="-joined string: the SDK level, the host app's
 * package name, then every installed package. Links are routed by ClientWebView: "market:" links
 * go to loadMarket, links to other hosts go to the browser, and same-host links load in place when
 * the network is up. The page cache is cleared at most once per CACHE_DAYS_DEFAULT, using a
 * timestamp kept in DGlobalPrefences.
 */
package com.doodlemobile.appcenter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.appcenter.net.DNetworkStatus;
import com.doodlemobile.appcenter.utils.DGlobalPrefences;

import java.util.Date;
import java.util.List;

public class MoreGamesActivity extends Activity {

    private static final String TAG = "MoreGamesActivity";
    private RelativeLayout mLayout = null;
    WebView mWebView = null;
    Activity mActivity;
    /**
     * Rebuilt on every call from the page. Because it is a field, the catch block appends to
     * whatever was built before the failure.
     */
    StringBuffer mInstalledPkgsBuf;
    /**
     * Set in initMoreGames before the page loads; it holds the literal "null" when the analytics
     * class has no package name.
     */
    String mPkgName;
    /**
     * Whole days a cached page is kept before setWebSettingsCache clears it.
     */
    private static final long CACHE_DAYS_DEFAULT = 1;
    private static final String MORE_GAMES_URL = "http://games.example:8080/moregames/";

    // Object exposed to the page's JavaScript as "doodle"
    private Object getInstalledPkgObject() {

        // The @JavascriptInterface annotation is what lets page scripts call this method on API 17
        // and later.
        return new Object() {
            @JavascriptInterface
            public String getInstalledPackages() {
                try {
                    mInstalledPkgsBuf = new StringBuffer();
                    String os_sdk = android.os.Build.VERSION.SDK;

                    // The result looks like "19=com.host.app=com.a=com.b": the SDK level first,
                    // then the host package, then one entry per installed package.
                    mInstalledPkgsBuf.append(os_sdk).append("=");

                    mInstalledPkgsBuf.append(mPkgName).append("=");

                    PackageManager manager = getPackageManager();

                    List<PackageInfo> pkgs = manager.getInstalledPackages(0);
                    for (PackageInfo pkg : pkgs) {
                        if (pkg != null) {
                            mInstalledPkgsBuf.append(pkg.packageName).append("=");
                        }
                    }


                    // Each entry ends in "=", so dropping the last character removes the trailing
                    // separator. For example, "19=com.a=" becomes "19=com.a".
                    if (mInstalledPkgsBuf.length() > 0) {
                        int len = mInstalledPkgsBuf.length();
                        mInstalledPkgsBuf.delete(len - 1, len);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // After a failure, a fixed package name is appended to the partial buffer, so
                    // the page still gets a non-empty answer.
                    mInstalledPkgsBuf.append("com.threed.bowling");
                }

                return mInstalledPkgsBuf.toString();
            }
        };

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, so both calls
        // must come first.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        mLayout = new RelativeLayout(this);
        setContentView(mLayout);
        mActivity = this;
        initMoreGames();
    }

    private void initMoreGames() {
        // The analytics class is set up at most once; gPackageName is read only after that.
        if (!DoodleMobileAnaylise.getIsInitialized()) {
            DoodleMobileAnaylise.onCreate(this);
        }
        mPkgName = DoodleMobileAnaylise.gPackageName == null ? "null"
                : DoodleMobileAnaylise.gPackageName;

        DoodleMobileAnaylise.logEvent(1, "moregames", "Appear", "moregames in " + mPkgName, false);
        mWebView = new WebView(this);
        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        mLayout.addView(mWebView, childParams);
        if (mWebView != null) {

            mWebView.requestFocus();

            mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

            WebSettings webSettings = mWebView.getSettings();
            if (webSettings != null) {
                webSettings.setDefaultTextEncodingName("utf-8");

                webSettings.setAllowFileAccess(true);

                webSettings.setJavaScriptEnabled(true);

                // Runs after mWebView is assigned, because setWebSettingsCache may call
                // mWebView.clearCache.
                setWebSettingsCache(webSettings);

            }

            ClientWebView wc = new ClientWebView(this);
            mWebView.setWebViewClient(wc);
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    MoreGamesActivity.this.setTitle("Loading...");
                    // Progress arrives as 0–100, while Activity.setProgress expects 0–10000. For
                    // example, 50 becomes 5000.
                    MoreGamesActivity.this.setProgress(progress * 100);

                    if (progress == 100) {
                        MoreGamesActivity.this.setTitle("More Games");
                    }
                }
            });
            mWebView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    // Back steps through the WebView's history. On the first page it returns
                    // false, so the activity handles Back itself.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                            && mWebView.canGoBack()) {
                        mWebView.goBack();
                        ret = true;
                    }
                    return ret;
                }
            });

            Object moreGames = getInstalledPkgObject();
            // Registered before loadUrl so that scripts on the first page can already call
            // doodle.getInstalledPackages().
            mWebView.addJavascriptInterface(moreGames, "doodle");

            mWebView.loadUrl(MORE_GAMES_URL);
        }

    }

    class ClientWebView extends WebViewClient {
        final MoreGamesActivity activity;

        ClientWebView(MoreGamesActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // "market:" is tested first. Any "https" URL also contains "http", so the second test
            // covers both. URLs that match neither test are swallowed.
            if (url.contains("market:")) {
                this.activity.loadMarket(view, url);
            } else if (url.contains("http") || url.contains("https")) {
                if (!Uri.parse(MORE_GAMES_URL).getHost().equals(Uri.parse(url).getHost())) {
                    // Other sites open in the browser, away from the page's "doodle" object
                    try {
                        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (DNetworkStatus.isNetworkAvailable(activity.mActivity)) {
                    view.loadUrl(url);
                } else {
                    DNetworkStatus.OpenNetWork(activity.mActivity);
                }
            }
            // Returning true for every URL means the WebView never navigates on its own; only the
            // explicit view.loadUrl calls load pages.
            return true;
        }

        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {


            Toast.makeText(this.activity, "Load url error, " + description, Toast.LENGTH_LONG)
                    .show();

            // After a failed load, the view steps back to the last page that loaded.
            if (view.canGoBack()) {
                view.goBack();
            }

        }

    }

    final void loadMarket(WebView view, String url) {

        Uri uri;
        try {
            DoodleMobileAnaylise.logEvent(1, url.split("=")[1], "Clicks", "moregames in "
                    + mPkgName, false);
            uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            // No market app: fall back to the store web page
            if (DNetworkStatus.isNetworkAvailable(mActivity)) {
                url = url.replace("market://", "http://play.google.com/store/apps/");
                view.loadUrl(url);
            } else {
                DNetworkStatus.OpenNetWork(mActivity);
            }
        }

    }

    private void setWebSettingsCache(WebSettings settings) {

        // On first open, the flag is cleared. If saving it fails, the default cache mode is used
        // and the timestamp is left as it was.
        if (DGlobalPrefences.getIsFirstOpen()) {
            try {
                DGlobalPrefences pref = new DGlobalPrefences(mActivity);
                pref.setIsFirstOpen(false);
            } catch (Exception e) {
                e.printStackTrace();
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);

                return;
            }
        }

        Date date = new Date();

        // Days since the page cache was last refreshed
        long diff = 0;
        try {
            // Integer division gives whole days, so 30 hours gives 1 and 23 hours gives 0.
            diff = (date.getTime() - DGlobalPrefences.getMoreGamesCacheTime()) / (3600 * 24 * 1000);
        } catch (Exception e) {
            // Long.MAX_VALUE forces the refresh branch below when the stored time can't be read.
            diff = Long.MAX_VALUE;
            Log.w(TAG, "setWebSettingsCache() error, " + e.getMessage());
        }

        long cacheDays = CACHE_DAYS_DEFAULT;
        // When the limit is reached, the cache is wiped, this load skips the cache, and "now"
        // becomes the new refresh time. Otherwise the cached page is used when present.
        if (diff >= cacheDays) {
            mWebView.clearCache(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            DGlobalPrefences.setMoreGamesCacheTime(date.getTime());
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

}
