// Stand-in for Play services analytics' GoogleAnalytics: hands out trackers that record hits locally, nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private boolean dryRun;
    private boolean appOptOut;
    private int localDispatchPeriod = 1800;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
        // Tracker never reads this flag here; in Play services a dry run keeps hits from being
        // sent.
        this.dryRun = dryRun;
    }

    public boolean isDryRunEnabled() {
        return dryRun;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    /** Seconds between dispatches; 0 or less means manual dispatch. */
    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    /** Hits are recorded when sent, so there is nothing left to dispatch. */
    public void dispatchLocalHits() {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }
}
