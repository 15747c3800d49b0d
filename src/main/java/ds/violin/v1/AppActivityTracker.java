/*
 * Keeps the shared AppGlobals.App state in step with whichever activity is in front, and gives
 * ViolinActivity screens their framework hooks. On each creation it stores the activity, reloads
 * the preferences and a fresh editor, measures the screen once per process to set the tablet flag,
 * calls onPreCreate and records the time zone. Start and resume point the globals at the activity
 * again and register it for connectivity events, while pause clears the current activity and
 * unregisters it. ViolinActivity screens are marked busy between resume and pause.
 */
package ds.violin.v1;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;

import ds.violin.v1.activity.api.ViolinActivity;
import ds.violin.v1.cache.ConnectivityReceiver;
import ds.violin.util.Logger;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * {@link Application.ActivityLifecycleCallbacks} implementation to watch for activity lifecycle.
 */
final class AppActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Set only by the private constructor, which the static block runs once when the class loads.
     */
    public static AppActivityTracker instance;

    static {
        //create the single instance
        new AppActivityTracker();
    }

    private AppActivityTracker() {
        instance = this;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Must come first: the metrics step below reads the activity back through getActivity().
        AppGlobals.App.setActivity(activity);

        AppGlobals.Globals globals = AppGlobals.App;
        SharedPreferences sp = activity.getSharedPreferences(
                "ds.violin.shared_preferences", Context.MODE_PRIVATE);

        globals.setPreferences(sp);

        globals = AppGlobals.App;
        // Has to follow setPreferences, because the editor is taken from the preferences that call
        // just stored.
        globals.setEditor(AppGlobals.App.getPreferences().edit());

        // Any failure while measuring is logged and swallowed, so activity creation still reaches
        // onPreCreate.
        try {
            //retrieve screen metrics if needed
            if (AppGlobals.App.getDisplayMetrics() == null) {
                // Runs only while no metrics are stored, so later activities reuse the first
                // measurement.
                AppGlobals.App.setDisplayMetrics(new DisplayMetrics());
                activity.getWindowManager().getDefaultDisplay().getMetrics(
                        AppGlobals.App.getDisplayMetrics());
                // Tablet means the shorter screen side is at least 600 dp, e.g. 1200×1920 px at
                // density 2.0 gives 600 (tablet), while 1080×1920 at 3.0 gives 360 (not a tablet).
                AppGlobals.App.setTablet(
                        (Math.min(AppGlobals.App.getWidthPixels(),
                                AppGlobals.App.getHeightPixels()) / AppGlobals.App.getDensity()) >=
                                600);
                AppGlobals.App.getActivity().getWindowManager().getDefaultDisplay().getMetrics(
                        AppGlobals.App.getDisplayMetrics());
            }
        }
        catch (Throwable e) {
            Logger.instance.logException(e);
        }

        //pre-create
        if (activity instanceof ViolinActivity)
            ((ViolinActivity) activity).onPreCreate(savedInstanceState);

        //get timezone
        TimeZone tz = java.util.Calendar.getInstance().getTimeZone();
        // Read again on every creation, so a zone change is seen by the next created activity.
        AppGlobals.App.setTimeZone(tz);
        AppGlobals.App.refreshState();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AppGlobals.App.setActivity(activity);

        if (activity instanceof ViolinActivity) {
            // The cast requires every ViolinActivity to also implement ConnectivityListener, or a
            // ClassCastException is thrown here.
            ConnectivityReceiver.instance.register(activity, (ConnectivityReceiver.ConnectivityListener)activity);
            ((ViolinActivity)activity).onStarted();
        }

        AppGlobals.App.refreshState();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppGlobals.App.setActivity(activity);

        if (activity instanceof ViolinActivity)
            ((ViolinActivity)activity).setBusy(true);

        // registered again after the pause dropped it: a screen paused without being stopped is not started again
        if (activity instanceof ViolinActivity)
            ConnectivityReceiver.instance.register(activity, (ConnectivityReceiver.ConnectivityListener)activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared only when the pausing activity is still the current one, so an activity that
        // already took over is kept.
        if (activity.equals(AppGlobals.App.getActivity()))
            AppGlobals.App.setActivity(null);

        if (activity instanceof ViolinActivity) {
            ((ViolinActivity)activity).setBusy(false);
            // Dropped on pause and added again in onActivityResumed.
            ConnectivityReceiver.instance.unregister(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
