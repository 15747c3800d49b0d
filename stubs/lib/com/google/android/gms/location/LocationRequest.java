// Stand-in for Play services' LocationRequest: interval, fastest interval and priority of location updates.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Unlike Play services, a new interval here never re-derives the fastest interval (a sixth of
     * the interval when none was set explicitly); it stays 600000 until setFastestInterval is
     * called.
     */
    public LocationRequest setInterval(long millis) {
        checkMillis(millis);
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        checkMillis(millis);
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        if (priority != PRIORITY_HIGH_ACCURACY && priority != PRIORITY_BALANCED_POWER_ACCURACY
                && priority != PRIORITY_LOW_POWER && priority != PRIORITY_NO_POWER) {
            throw new IllegalArgumentException("invalid quality: " + priority);
        }
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public int getPriority() {
        return priority;
    }

    private static void checkMillis(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocationRequest)) {
            return false;
        }
        LocationRequest r = (LocationRequest) o;
        return interval == r.interval && fastestInterval == r.fastestInterval && priority == r.priority;
    }

    @Override
    public int hashCode() {
        return (int) (31 * (31 * interval + fastestInterval) + priority);
    }

    @Override
    public String toString() {
        return "Request[priority " + priority + " requested=" + interval + "ms fastest=" + fastestInterval + "ms]";
    }
}
