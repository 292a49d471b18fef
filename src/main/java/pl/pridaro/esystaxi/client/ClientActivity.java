/*
 * Shows the web client at BuildConfig.URL in a WebView that keeps the screen on, and connects it
 * to Android. WAWebViewClient looks at the host of each link and either loads the page inside the
 * WebView or hands the link to another app with an ACTION_VIEW intent. Geolocation requests from
 * the page go to WAWebChromeClient, which stores the callback and origin in activity fields. It
 * then either answers at once or asks for the fine location permission, and
 * onRequestPermissionsResult later answers through the stored callback. The back key walks the
 * WebView history, and two quick presses close the activity.
 */
package pl.pridaro.esystaxi.client;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.matomo.sdk.extra.TrackHelper;

public class ClientActivity extends BaseActivity {
    /**
     * Request code that links the requestPermissions call in WAWebChromeClient to the switch in
     * onRequestPermissionsResult.
     */
    static final int GPS_PERMISSION = 1;
    WebView webView;
    /**
     * Written by onGeolocationPermissionsShowPrompt and read once the permission dialog returns,
     * together with origin.
     */
    GeolocationPermissions.Callback callback = null;
    String origin;
    /**
     * Time of the last back press that went back in history. It starts at 0, so the first press
     * always sees a large gap.
     */
    long lastBack = 0L;
    WebChromeClient webChromeClient;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web);

        this.webView = findViewById(R.id.webview);

        WebSettings s = this.webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setGeolocationEnabled(true);
        s.setAppCacheEnabled(true);
        s.setDatabaseEnabled(true);
        this.webView.setWebViewClient(new WAWebViewClient());
        this.webChromeClient = new WAWebChromeClient();
        this.webView.setWebChromeClient(this.webChromeClient);
        this.webView.getSettings().setUserAgentString("Chrome/40.0.0.0 Mobile (" + "esystaxi-client-www-and" + BuildConfig.VERSION_NAME + "/" + BuildConfig.VERSION_CODE + "/" + BuildConfig.FLAVOR + ")");
        this.webView.loadUrl(BuildConfig.URL);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        CookieSyncManager.createInstance(this.context);
        // Sends a Matomo download event and a screen view named after the flavor, for example path
        // "/htp" with title "htp", each time onCreate runs.
        TrackHelper.track().download().with(this.getTracker());
        TrackHelper.track().screen("/" + BuildConfig.FLAVOR).title(BuildConfig.FLAVOR).with(this.getTracker());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.logd("BACK");
            if (this.webView.canGoBack()) {
                this.logd("HAS HISTORY");
                // elapsedRealtime is monotonic, so changes to the wall clock cannot fake a quick
                // double press.
                long now = SystemClock.elapsedRealtime();
                long dt = now - this.lastBack;
                this.logd(dt);
                // Presses at 10000 ms and 10300 ms give dt 300, so finish is called; the code
                // still goes back and consumes the key.
                if (dt < 500) {
                    this.logd("FAST EXIT");
                    this.finish();
                }
                this.lastBack = now;
                this.webView.goBack();
                return true;
            }
            // With no history left, a single back press closes the activity.
            this.logd("EXIT");
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case GPS_PERMISSION: {
                // An empty result array counts as a denial. The last argument, false, keeps
                // WebView from remembering the answer, so the page can ask again later.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.callback.invoke(this.origin, true, false);
                } else {
                    this.callback.invoke(this.origin, false, false);
                }
                return;
            }
        }
    }

    class WAWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Handles links on older API levels; both overloads share the decision in handleUri.
            return handleUri(Uri.parse(url));
        }

        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            return handleUri(request.getUrl());
        }

        private boolean handleUri(final Uri uri) {
            logi("Uri =" + uri);
            final String host = uri.getHost();
            // The host decides whether the url is loaded in the WebView itself
            // or handed to another app.
            if (host != null && host.matches("^(www\\.)*(maker-portal\\.example|devstudio\\.example|partner-tech\\.example)")) {
                // Returning true: the url is opened outside the WebView
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // If no app can open the link, true is still returned, so the page does not
                    // navigate.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles the link; the page stays as it is.
                }
                return true;
            } else if (host != null && host.matches("^(.*\\.maker-portal\\.example|ride-app\\.example|track-ride\\.example|rate-ride\\.example)")) {
                // Returning false means that you are going to load this url in the webView itself
                return false;

            } else if (host != null && host.matches("^(.*\\.google\\.(com|[a-z]{2}|com?\\.[a-z]{2})|.*\\.facebook\\.com)")) {
                // Returning false means that you are going to load this url in the webView itself
                return false;

            } else if (host != null) {
                // Any other host is opened outside the WebView
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles the link; the page stays as it is.
                }
                return true;
            } else {
                // Returning true means that you need to handle what to do with the url
                // e.g. open web page in a Browser
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Hosts are null for links without an authority, such as mailto: or tel: links.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles the link; the page stays as it is.
                }
                return true;

            }
        }

    }

    class WAWebChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            logd("WINDOW");
            // Leaves window creation to the default WebChromeClient behaviour.
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
            ClientActivity.this.logd("GRANTING GEOLOCATION");
            ClientActivity.this.callback = callback;
            ClientActivity.this.origin = origin;

            // If the permission is already held, no dialog appears and the page gets its answer
            // during this call.
            if (ContextCompat.checkSelfPermission(ClientActivity.this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ClientActivity.this.context, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, GPS_PERMISSION);
            } else {
                // Permission already granted, OK to continue
                callback.invoke(origin, true, false);
            }
        }
    }

}
