/*
 * Creates one Tracker when the app process starts and keeps it for the process's lifetime;
 * getTracker returns null if called before onCreate.
 */
package pl.pridaro.esystaxi.client;

import android.app.Application;

import org.matomo.sdk.Tracker;

/**
 * Holds the app's one Matomo tracker, handed to the screens by BaseActivity.getTracker().
 */
public class ClientApplication extends Application {
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        tracker = new Tracker(this);
    }

    public Tracker getTracker() {
        return tracker;
    }
}
