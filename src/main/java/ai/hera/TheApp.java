/*
 * Application class that sets up the Facebook SDK, a Google Analytics tracker and the last known
 * location when the process starts. The tracker and the location live in static fields shared by
 * the whole process. The Companion builds the tracker lazily and keeps the location in step with
 * two double preferences, saved_location_long and saved_location_lat. Writes go through
 * setLastLocation, which updates the static cache and persists it. After onCreate has called
 * loadLastLocation, getLastLocation can read the cache directly.
 */
package ai.hera;

import android.content.SharedPreferences;
import android.location.Location;

import ai.hera.facebook.FacebookSdkHost;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ds.violin.v1.App;
import ds.violin.v1.AppGlobals;
import ds.violin.v1.util.PreferenceUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TheApp extends App implements FacebookSdkHost {

    /**
     * Holds the static helpers; a single instance is created as the Companion field, and it keeps
     * no state of its own.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final Tracker getTracker() {
            return TheApp.tracker;
        }

        private final void setTracker(Tracker value) {
            TheApp.tracker = value;
        }

        /**
         * Restores the location from preferences on first use, passing null as the default for
         * absent keys. Any failure is swallowed and the current cache, possibly null, is returned.
         */
        public final Location loadLastLocation() {
            try {
                // Once a location is cached, the preferences are not read again.
                if (TheApp.lastLocation == null) {
                    Number long_pref = PreferenceUtils.getDouble(AppGlobals.App.getPreferences(), "saved_location_long", null);
                    Number lat_pref = PreferenceUtils.getDouble(AppGlobals.App.getPreferences(), "saved_location_lat", null);

                    // Both coordinates must be present; a single saved value leaves the cache
                    // null.
                    if (long_pref != null && lat_pref != null) {
                        TheApp.lastLocation = new Location("");
                        Location lastLocation = TheApp.getLastLocation();
                        if (lastLocation == null) {
                            Intrinsics.throwNpe();
                        }
                        lastLocation.setLongitude(long_pref.doubleValue());
                        Location lastLocation1 = TheApp.getLastLocation();
                        if (lastLocation1 == null) {
                            Intrinsics.throwNpe();
                        }
                        lastLocation1.setLatitude(lat_pref.doubleValue());
                    }
                }
            }
            catch(Throwable ignored) {
            }

            return TheApp.getLastLocation();
        }

        public final void saveLastLocation(Location location) {
            // The cache is set before the write, so a null location still clears it; the null
            // check below then throws inside the try, and nothing is persisted.
            TheApp.lastLocation = location;
            try {
                SharedPreferences.Editor edit = AppGlobals.App.getPreferences().edit();
                Location lastLocation = TheApp.getLastLocation();
                if (lastLocation == null) {
                    Intrinsics.throwNpe();
                }
                PreferenceUtils.putDouble(edit, "saved_location_long", lastLocation.getLongitude());
                Location lastLocation1 = TheApp.getLastLocation();
                if (lastLocation1 == null) {
                    Intrinsics.throwNpe();
                }
                PreferenceUtils.putDouble(edit, "saved_location_lat", lastLocation1.getLatitude());
                // apply() commits both keys together and writes them to disk asynchronously.
                edit.apply();
            }
            catch (Throwable ignored) {

            }
        }

        public final Tracker getOrCreateTracker() {
            // Built only on the first call; later calls return the same cached tracker.
            if (this.getTracker() == null) {
                GoogleAnalytics builder = GoogleAnalytics.getInstance(AppGlobals.App.getContext());
                // With dry run off, hits are actually sent to Analytics.
                builder.setDryRun(false);
                builder.setLocalDispatchPeriod(0);
                this.setTracker(builder.newTracker("UA-XXXXXXXX-X"));
                Tracker tracker = this.getTracker();
                if (tracker == null) {
                    Intrinsics.throwNpe();
                }
                // This call and the next two enable advertising id collection, uncaught-exception
                // reporting and automatic activity tracking.
                tracker.enableAdvertisingIdCollection(true);
                Tracker tracker1 = this.getTracker();
                if (tracker1 == null) {
                    Intrinsics.throwNpe();
                }
                tracker1.enableExceptionReporting(true);
                Tracker tracker2 = this.getTracker();
                if (tracker2 == null) {
                    Intrinsics.throwNpe();
                }
                tracker2.enableAutoActivityTracking(true);
            }

            Tracker tracker = this.getTracker();
            if (tracker == null) {
                Intrinsics.throwNpe();
            }

            return tracker;
        }
    }

    public static final Companion Companion = new Companion(null);
    public static Tracker tracker;
    public static Location lastLocation;

    @Override
    public void onCreate() {
        super.onCreate();

        // SDK first, then the tracker, then the saved location, which fills the static cache.
        FacebookSdkHost.DefaultImpls.initSdk(this);
        Companion.getOrCreateTracker();
        Companion.loadLastLocation();
    }

    public static final Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Updates the cache and persists it; saveLastLocation assigns the field again with the same
     * value.
     */
    public static final void setLastLocation(Location location) {
        lastLocation = location;
        Companion.saveLastLocation(location);
    }

    public static final void setTracker(Tracker tracker) {
        TheApp.tracker = tracker;
    }

    public static final Tracker getTracker() {
        return tracker;
    }
}
