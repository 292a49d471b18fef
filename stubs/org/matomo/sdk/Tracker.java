// Stand-in for the Matomo Android SDK's Tracker, which no reachable registry serves. It writes
// each hit to the Android log under its own tag in place of sending it to a Matomo server.
package org.matomo.sdk;

import android.content.Context;
import android.util.Log;

public class Tracker {
    static final String TAG = "MatomoTracker";
    private final Context context;

    /**
     * The Tracker is built straight from a Context here, unlike the Matomo SDK, where a Tracker
     * comes from a TrackerBuilder holding a server URL and site id.
     */
    public Tracker(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void track(String hit) {
        Log.i(TAG, hit);
    }
}
