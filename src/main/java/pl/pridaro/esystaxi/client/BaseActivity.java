/*
 * Shared base for the app's activities: it keeps a reference to itself, shows or hides an optional
 * busy view either at once or after a delay, and finishes the activity after a delay. Delayed work
 * is posted to the activity's handler. It also reaches the application's Matomo tracker and writes
 * log lines tagged with the concrete class name.
 */
package pl.pridaro.esystaxi.client;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.matomo.sdk.Tracker;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    static final String TAG = "esysTaxiClientWWWAnd";
    final Handler handler = new Handler();
    /**
     * Taken from the runtime class, so a ClientActivity instance logs lines such as
     * "ClientActivity: Uri =...".
     */
    final String class_name = this.getClass().getSimpleName();
    protected BaseActivity context;
    protected Toolbar toolbar;
    protected Toolbar toolbar_bottom;
    /**
     * Stays null unless a subclass assigns a view; while it is null, setWorking does nothing.
     */
    protected View base_working  = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses use context only after this call, so they must call super.onCreate before
        // they touch it.
        context = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setWorking(boolean enabled) {

        if (this.base_working != null) {
                if (enabled) {
                    this.base_working.setVisibility(View.VISIBLE);
                    this.base_working.invalidate();
                } else {
                    this.base_working.setVisibility(View.GONE);
                    this.base_working.invalidate();
                }
        }
    }

    /**
     * The delay is in milliseconds; the visibility change runs later on the handler's thread, not
     * during this call.
     */
    protected void setWorkingDelayed(final boolean enabled, long delay) {
        handler.postDelayed(() -> {
                this.setWorking(enabled);
        }, delay);
    }

    /**
     * Uses a fixed delay of 2000 ms.
     */
    public void setWorkingDelayed(final boolean enabled) {
        this.setWorkingDelayed(enabled, 2000);
    }

    protected void finishDelayed(long delay) {
        handler.postDelayed(() -> this.finish(), delay);
    }

    protected void finishDelayed() {
        this.finishDelayed(2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The cast only works when the application object is a ClientApplication.
     */
    Tracker getTracker() {
        return ((ClientApplication) getApplication()).getTracker();
    }


    protected void logi(Object message) {
        Log.i(TAG, class_name + ": " + message);
    }

    protected void loge(String message) {
        Log.e(TAG, class_name + ": " + message);
    }

    protected void loge(String message, Throwable e) {
        Log.e(TAG, class_name + ": " + message, e);
    }

    /**
     * The body is empty, so every logd call, including those in ClientActivity, writes nothing.
     */
    public void logd(Object message) {
    }
}
