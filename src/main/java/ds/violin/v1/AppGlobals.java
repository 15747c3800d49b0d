/*
 * Holds process-wide state in the single App instance. DefaultImpls.init has to run first: it
 * stores the application context, opens the private preferences file and creates the one shared
 * editor. It also keeps the HTTP session map and registers AppActivityTracker for activity
 * callbacks. Until then the context, preferences and metrics are null, the pixel getters fall back
 * to 0 and the density to 1. refresh and shouldRefresh form a one-shot mark per screen name, which
 * ListHost.prepareRefresh and ViolinActivity's resume consume.
 */
package ds.violin.v1;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.DisplayMetrics;

import ds.violin.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * Application-wide globals: request constants and the App state (current activity, preferences,
 * screen metrics, refresh marks, HTTP sessions).
 */
public interface AppGlobals {
    String GET = "GET";
    String POST = "POST";
    String JSON = "json";

    /**
     * Created when the interface is loaded; every caller shares this one instance.
     */
    Globals App = new Globals();

    final class Globals {
        /**
         * Set only by DefaultImpls.init; there is no setter.
         */
        private Context context;
        private Activity activity;
        private SharedPreferences preferences;
        /**
         * One editor is shared by all callers; nothing here commits it.
         */
        private SharedPreferences.Editor editor;
        private DisplayMetrics displayMetrics;
        private boolean tablet;
        private TimeZone timeZone;
        /**
         * The map given to init, kept by reference, so resetSession empties the caller's map too.
         */
        private HashMap<?, ?> httpSessions;
        /**
         * Also serves as the lock for refresh and shouldRefresh.
         */
        private final HashSet<String> refreshTags = new HashSet<>();

        public Context getContext() {
            return context;
        }

        public Activity getActivity() {
            return activity;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        public SharedPreferences getPreferences() {
            return preferences;
        }

        public void setPreferences(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public SharedPreferences.Editor getEditor() {
            return editor;
        }

        public void setEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public DisplayMetrics getDisplayMetrics() {
            return displayMetrics;
        }

        public void setDisplayMetrics(DisplayMetrics displayMetrics) {
            this.displayMetrics = displayMetrics;
        }

        public boolean isTablet() {
            return tablet;
        }

        public void setTablet(boolean tablet) {
            this.tablet = tablet;
        }

        public int getWidthPixels() {
            return displayMetrics == null ? 0 : displayMetrics.widthPixels;
        }

        public int getHeightPixels() {
            return displayMetrics == null ? 0 : displayMetrics.heightPixels;
        }

        /**
         * 1 before metrics are known, so a size in dp multiplied by it stays unchanged: 16 gives
         * 16.
         */
        public float getDensity() {
            return displayMetrics == null ? 1f : displayMetrics.density;
        }

        public TimeZone getTimeZone() {
            return timeZone;
        }

        public void setTimeZone(TimeZone timeZone) {
            this.timeZone = timeZone;
        }

        /**
         * Re-reads the screen metrics of the current activity and the default time zone.
         */
        public void refreshState() {
            // Without a current activity the old metrics stay; the time zone is refreshed either
            // way.
            if (activity != null) {
                displayMetrics = activity.getResources().getDisplayMetrics();
            }
            timeZone = TimeZone.getDefault();
        }

        /**
         * Marks tag for a refresh; shouldRefresh(tag) answers true once per mark.
         */
        public void refresh(String tag) {
            // The lock makes add and remove atomic when marks and checks come from different
            // threads.
            synchronized (refreshTags) {
                refreshTags.add(tag);
            }
        }

        public boolean shouldRefresh(String tag) {
            synchronized (refreshTags) {
                // remove answers true only if the mark was there, and consumes it: after
                // refresh("a"), shouldRefresh("a") is true once and then false. Marking twice
                // before a check still yields one true.
                return refreshTags.remove(tag);
            }
        }

        public void trackScreen(String name) {
            Logger.instance.debug("screen", name);
        }

        /**
         * Drops the HTTP sessions, so the next requests start with fresh params and cookies.
         */
        public void resetSession() {
            if (httpSessions != null) {
                httpSessions.clear();
            }
        }

        public boolean isDebug() {
            // False before init, when there is no context.
            return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    final class DefaultImpls {
        public static void init(AppGlobals globals, Application app, HashMap<?, ?> httpSessions, HashMap<?, ?> sqliteOpenHelpers) {
            App.context = app;
            App.preferences = app.getSharedPreferences("ds.violin.shared_preferences", Context.MODE_PRIVATE);
            // Needs preferences from the line above, so these two steps keep their order.
            App.editor = App.preferences.edit();
            App.httpSessions = httpSessions;
            app.registerActivityLifecycleCallbacks(AppActivityTracker.instance);
        }
    }
}
