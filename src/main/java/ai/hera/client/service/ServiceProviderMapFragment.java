package ai.hera.client.service;

import ai.hera.TheApp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.d.b.k;
import b.d.b.s;

import com.google.android.gms.analytics.f;
import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.d;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Arrays;
import java.util.Locale;

/**
 * Shows one provider location on a map; tapping the map opens an external map app at that point.
 */
public final class ServiceProviderMapFragment extends d {

    private c_2 map;
    public View rootView;

    public final c_2 getMap() {
        return this.map;
    }

    /**
     * The map must already be set by the onCreateView callback before this is called. The
     * coordinates are read as [longitude, latitude]: index 1 is the latitude and index 0 is the
     * longitude.
     */
    public final void showLocation(c.a.a.a_2 coordinates) {
        k.b(coordinates, "coordinates");
        // Each element goes through String.valueOf and parseDouble, so an element whose text is
        // not a number throws NumberFormatException.
        double lat = Double.parseDouble(String.valueOf(coordinates.get(1)));
        double lng = Double.parseDouble(String.valueOf(coordinates.get(0)));
        com.google.android.gms.maps.a_2 centerCameraUpdate = com.google.android.gms.maps.b_2.a(new LatLng(lat, lng));
        com.google.android.gms.maps.a_2 zoomCameraUpdate = com.google.android.gms.maps.b_2.a(15.0F);
        c_2 googleMap = this.map;
        if (googleMap == null) {
            k.a();
        }
        // The camera is centred first and then zoomed to level 15, as two separate updates.
        googleMap.a(centerCameraUpdate);
        googleMap = this.map;
        if (googleMap == null) {
            k.a();
        }
        googleMap.b(zoomCameraUpdate);
        googleMap = this.map;
        if (googleMap == null) {
            k.a();
        }
        googleMap.a((new MarkerOptions()).a( new LatLng(lat, lng)));
        googleMap = this.map;
        if (googleMap == null) {
            k.a();
        }
        googleMap.a(new c_2.a_2() {
            @Override
            public final void a( LatLng latLng) {
                // Any failure while tracking or launching is swallowed, so a tap then does
                // nothing. This includes having no app that handles the geo intent.
                try {
                    TheApp.Companion.getTracker().a( (new f.a_2())
                            .a("android")
                            .b("details_map_click")
                            .a()
                    );

                    s stringCompanion = s.a;
                    Locale locale = Locale.ENGLISH;
                    k.a(locale, "Locale.ENGLISH");

                    Object[] args = new Object[] { lat,lng };
                    // Locale.ENGLISH keeps '.' as the decimal separator, so 47.5, 19.04 gives
                    // "geo:47.500000,19.040000". A comma locale would make a URI that can't be
                    // parsed.
                    String geoUri = String.format(locale, "geo:%f,%f", Arrays.copyOf(args, args.length));
                    k.a(geoUri, "java.lang.String.format(locale, format, *args)");
                    Intent intent = new Intent( "android.intent.action.VIEW", Uri.parse(geoUri) );
                    getActivity().startActivity(intent);
                } catch( Throwable ignored) {}
            }
        });
    }

    public final void setMap(c_2 map) {
        this.map = map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        k.a(view, "super.onCreateView(infla\u2026iner, savedInstanceState)");
        this.rootView = view;
        // The map arrives asynchronously, so getMap() returns null until this callback has run.
        this.a( (com.google.android.gms.maps.f)( new  com.google.android.gms.maps.f() {
            @Override
            public final void a(c_2 googleMap) {
                setMap(googleMap);
                c_2 mapFromCallback = getMap();
                if (mapFromCallback == null) {
                    k.a();
                }
                mapFromCallback.a().b(false);
                mapFromCallback = getMap();
                if (mapFromCallback == null) {
                    k.a();
                }
                mapFromCallback.a().d(false);
                mapFromCallback = getMap();
                if (mapFromCallback == null) {
                    k.a();
                }
                mapFromCallback.a().a(false);
                mapFromCallback = getMap();
                if (mapFromCallback == null) {
                    k.a();
                }
                mapFromCallback.a().c(false);
            } }) );
        View root = this.rootView;
        if (root == null) {
            k.b("rootView");
        }
        return root;
    }
}
