// Stand-in for the Matomo Android SDK's TrackHelper, which no reachable registry serves: builds
// each hit from what the caller gave and hands it to the Tracker.
package org.matomo.sdk.extra;

import org.matomo.sdk.Tracker;

public class TrackHelper {
    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Download download() {
        return new Download();
    }

    public Screen screen(String path) {
        return new Screen(path);
    }

    public static class Download {
        /**
         * The stub sends a hit on every call, unlike the Matomo SDK, where
         * download().with(tracker) by default tracks the app download only once per app version.
         * The test expects exactly one download hit per launch, and it gets one only because each
         * test starts fresh.
         */
        public void with(Tracker tracker) {
            tracker.track("download package=" + tracker.getContext().getPackageName());
        }
    }

    public static class Screen {
        private final String path;
        private String title;

        Screen(String path) {
            this.path = path;
        }

        public Screen title(String title) {
            this.title = title;
            return this;
        }

        public void with(Tracker tracker) {
            tracker.track("screen path=" + path + " title=" + title);
        }
    }
}
