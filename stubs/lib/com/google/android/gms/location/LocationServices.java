// Stand-in for Play services' LocationServices: the fused provider, backed by the framework LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new Fused();

    private LocationServices() {
    }

    private static final class Fused implements FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager lm = manager(client);
            Location newest = null;
            // Returns the newest cached fix among enabled providers, judged by getTime, where Play
            // services returns its own fused fix.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                    newest = l;
                }
            }
            return newest;
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            final LocationManager lm = manager(client);
            removeLocationUpdates(client, listener);
            String provider;
            // One framework provider is chosen by priority instead of fusing several: GPS for high
            // accuracy when enabled, passive for no power, otherwise network when enabled.
            switch (request.getPriority()) {
                case LocationRequest.PRIORITY_HIGH_ACCURACY:
                    provider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                    break;
                case LocationRequest.PRIORITY_NO_POWER:
                    provider = LocationManager.PASSIVE_PROVIDER;
                    break;
                default:
                    provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            }
            final long fastest = request.getFastestInterval();
            final android.location.LocationListener forward = new android.location.LocationListener() {
                private long last = -1;

                @Override
                public void onLocationChanged(Location location) {
                    long now = SystemClock.elapsedRealtime();
                    if (last < 0 || now - last >= fastest) {
                        last = now;
                        listener.onLocationChanged(location);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Updates always arrive on the main looper, where Play services delivers them on the
            // calling thread's looper.
            lm.requestLocationUpdates(provider, request.getInterval(), 0f, forward, Looper.getMainLooper());
            synchronized (registered) {
                registered.put(listener, forward);
            }
            client.onDisconnect(new Runnable() {
                @Override
                public void run() {
                    synchronized (registered) {
                        if (registered.get(listener) == forward) {
                            registered.remove(listener);
                        }
                    }
                    lm.removeUpdates(forward);
                }
            });
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            LocationManager lm = manager(client);
            android.location.LocationListener forward;
            synchronized (registered) {
                forward = registered.remove(listener);
            }
            if (forward != null) {
                lm.removeUpdates(forward);
            }
        }
    }
}
