/*
 * Robolectric tests that start ClientActivity through the package's launcher intent, then check
 * the WebView settings, the tracking hits, where links open, the back key, the geolocation prompt
 * and the refusal of new windows. Tracking hits are read back from the log, because the stubbed
 * Tracker writes each hit there under the tag MatomoTracker. Every test launches a fresh activity,
 * so no state carries from one test to the next.
 */
package pl.pridaro.esystaxi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientActivityTest {

    /** Starts the app as Android's launcher would: its launch intent names the activity to start. */
    @SuppressWarnings("unchecked")
    private ClientActivity launch() throws Exception {
        // This only echoes log lines to standard output; getLogsForTag below reads Robolectric's
        // own store of log entries.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cast is unchecked, so if the launcher entry names another class, the failure shows
        // only when the built activity is returned as a ClientActivity.
        Class<ClientActivity> screen = (Class<ClientActivity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the page load and the tracking calls made in
        // those callbacks have already happened.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void launchLoadsTheSite() throws Exception {
        ClientActivity activity = launch();
        ShadowWebView web = shadowOf(activity.webView);
        System.out.println("Loaded URL: " + web.getLastLoadedUrl());
        System.out.println("User agent: " + activity.webView.getSettings().getUserAgentString());
        assertEquals(BuildConfig.URL, web.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertEquals("Chrome/40.0.0.0 Mobile (esystaxi-client-www-and19.30.00/8120/htp)",
                activity.webView.getSettings().getUserAgentString());
    }

    @Test
    public void launchTracksDownloadAndScreen() throws Exception {
        launch();
        List<String> hits = new ArrayList<>();
        // The order matters: the download hit must come before the screen hit.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MatomoTracker")) {
            hits.add(item.msg);
        }
        assertEquals(List.of("download package=pl.pridaro.esystaxi.client", "screen path=/htp title=htp"), hits);
    }

    /**
     * When outside is true, the client must claim the URL and start an ACTION_VIEW intent for it;
     * otherwise the WebView keeps it and no activity starts. getNextStartedActivity consumes the
     * intent, so each call sees only its own.
     */
    private void assertRoute(ClientActivity activity, String url, boolean outside) {
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        assertEquals(url, outside, client.shouldOverrideUrlLoading(activity.webView, url));
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (outside) {
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        } else {
            assertNull(url, started);
        }
    }

    @Test
    public void linksOpenInsideOrOutside() throws Exception {
        ClientActivity activity = launch();
        // The www host opens outside while the zamow host on the same domain stays, and a Google
        // Maps host also stays in the WebView.
        assertRoute(activity, "https://www.maker-portal.example/about", true);
        assertRoute(activity, "https://zamow.maker-portal.example/htp/order", false);
        assertRoute(activity, "https://track-ride.example/abc", false);
        assertRoute(activity, "https://maps.google.co.uk/maps", false);
        assertRoute(activity, "https://elsewhere.example/", true);
        assertRoute(activity, "tel:+48123456789", true);
        // With no app for the link, the page stays and the activity does not crash.
        shadowOf(activity.getApplication()).checkActivities(true);
        for (String url : new String[]{"https://www.maker-portal.example/about", "https://elsewhere.example/", "tel:+48123456789"}) {
            assertTrue(url, shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, url));
        }
    }

    private static boolean pressBack(ClientActivity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backGoesBackThenFinishesOnFastSecondPress() throws Exception {
        ClientActivity activity = launch();
        ShadowWebView web = shadowOf(activity.webView);
        // The shadow keeps reporting history, so the second press also calls goBack, which is why
        // two invocations are expected.
        web.setCanGoBack(true);
        SystemClock.setCurrentTimeMillis(10000);
        assertTrue(pressBack(activity));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // This press comes 300 ms after the first (10000 to 10300) and counts as fast, so it
        // finishes the activity.
        SystemClock.setCurrentTimeMillis(10300);
        pressBack(activity);
        assertTrue(activity.isFinishing());
        assertEquals(2, web.getGoBackInvocations());
    }

    @Test
    public void backWithoutHistoryFinishes() throws Exception {
        ClientActivity activity = launch();
        // A fresh WebView has no history, so the first press finishes at once.
        assertTrue(pressBack(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void geolocationFollowsThePermission() throws Exception {
        ClientActivity activity = launch();
        List<Boolean> allowed = new ArrayList<>();
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        // The permission is not granted yet, so the activity requests it and does not answer the
        // callback until the result arrives.
        activity.webChromeClient.onGeolocationPermissionsShowPrompt("https://zamow.maker-portal.example",
                (origin, allow, retain) -> allowed.add(allow));
        assertEquals(ClientActivity.GPS_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(List.of(fine), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(allowed.isEmpty());
        // All three results answer the one pending callback, so it is still kept after its first
        // answer; an empty result array counts as a denial.
        activity.onRequestPermissionsResult(ClientActivity.GPS_PERMISSION, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(ClientActivity.GPS_PERMISSION, fine, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(ClientActivity.GPS_PERMISSION, fine, new int[0]);
        assertEquals(List.of(true, false, false), allowed);

        // Once the permission is granted, a new prompt is answered true at once.
        shadowOf(activity.getApplication()).grantPermissions(fine);
        activity.webChromeClient.onGeolocationPermissionsShowPrompt("https://zamow.maker-portal.example",
                (origin, allow, retain) -> allowed.add(allow));
        assertEquals(List.of(true, false, false, true), allowed);
    }

    @Test
    public void newWindowsAreRefused() throws Exception {
        ClientActivity activity = launch();
        // A null result message is enough here because the refusal never uses it.
        assertFalse(activity.webChromeClient.onCreateWindow(activity.webView, false, true, null));
    }
}
