/*
 * Shows one fixed location on an embedded map that the user cannot pan or zoom, and opens an
 * external map app when the map is tapped. onCreateView asks for the map asynchronously. The ready
 * callback stores it through setMap and switches off gestures, the toolbar and the zoom buttons.
 * showLocation reads the map field, so it must run only after that callback; before then it throws
 * a NullPointerException.
 */
package ai.hera.client.service;

import ai.hera.TheApp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Arrays;
import java.util.Locale;

public final class ServiceProviderMapFragment extends MapFragment {

    /**
     * Null until onMapReady has run; each use below checks it and throws if it is still unset.
     */
    private GoogleMap map;
    public View rootView;

    public final GoogleMap getMap() {
        return this.map;
    }

    /**
     * Expects coordinates in [longitude, latitude] order: for [19.04, 47.5], lat becomes 47.5 and
     * lng becomes 19.04. Each element is parsed through its string form, so numbers and numeric
     * strings both work. Each call adds one more marker and replaces the click listener.
     */
    public final void showLocation(org.json.simple.JSONArray coordinates) {
        Intrinsics.checkParameterIsNotNull(coordinates, "coordinates");
        double lat = Double.parseDouble(String.valueOf(coordinates.get(1)));
        double lng = Double.parseDouble(String.valueOf(coordinates.get(0)));
        // The camera is centred without animation first; only the zoom to level 15 is animated
        // afterwards.
        CameraUpdate centerCameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(lat, lng));
        CameraUpdate zoomCameraUpdate = CameraUpdateFactory.zoomTo(15.0F);
        GoogleMap googleMap = this.map;
        if (googleMap == null) {
            Intrinsics.throwNpe();
        }
        googleMap.moveCamera(centerCameraUpdate);
        googleMap = this.map;
        if (googleMap == null) {
            Intrinsics.throwNpe();
        }
        googleMap.animateCamera(zoomCameraUpdate);
        googleMap = this.map;
        if (googleMap == null) {
            Intrinsics.throwNpe();
        }
        googleMap.addMarker((new MarkerOptions()).position( new LatLng(lat, lng)));
        googleMap = this.map;
        if (googleMap == null) {
            Intrinsics.throwNpe();
        }
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public final void onMapClick( LatLng latLng) {
                // Any Throwable from tracking or from starting the activity is caught and dropped,
                // for example when no app handles geo URIs, so the tap then does nothing.
                try {
                    TheApp.getTracker().send( (new HitBuilders.EventBuilder())
                            .setCategory("android")
                            .setAction("details_map_click")
                            .build()
                    );

                    // The English locale keeps a dot as the decimal separator, giving
                    // geo:47.500000,19.040000; a comma locale would produce a malformed URI.
                    Locale locale = Locale.ENGLISH;

                    Object[] args = new Object[] { lat,lng };
                    String geoUri = String.format(locale, "geo:%f,%f", Arrays.copyOf(args, args.length));
                    Intent intent = new Intent( "android.intent.action.VIEW", Uri.parse(geoUri) );
                    getActivity().startActivity(intent);
                } catch( Throwable ignored) {}
            }
        });
    }

    public final void setMap(GoogleMap map) {
        this.map = map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Intrinsics.checkExpressionValueIsNotNull(view, "super.onCreateView(infla\u2026iner, savedInstanceState)");
        this.rootView = view;
        // The map arrives later through this callback; until it does, the map field stays null.
        this.getMapAsync( (com.google.android.gms.maps.OnMapReadyCallback)( new  com.google.android.gms.maps.OnMapReadyCallback() {
            @Override
            public final void onMapReady(GoogleMap googleMap) {
                setMap(googleMap);
                GoogleMap mapFromCallback = getMap();
                if (mapFromCallback == null) {
                    Intrinsics.throwNpe();
                }
                // With scrolling, zooming, the toolbar and the zoom controls all off, the map acts
                // as a static preview, and taps reach the click listener set in showLocation.
                mapFromCallback.getUiSettings().setScrollGesturesEnabled(false);
                mapFromCallback = getMap();
                if (mapFromCallback == null) {
                    Intrinsics.throwNpe();
                }
                mapFromCallback.getUiSettings().setZoomGesturesEnabled(false);
                mapFromCallback = getMap();
                if (mapFromCallback == null) {
                    Intrinsics.throwNpe();
                }
                mapFromCallback.getUiSettings().setMapToolbarEnabled(false);
                mapFromCallback = getMap();
                if (mapFromCallback == null) {
                    Intrinsics.throwNpe();
                }
                mapFromCallback.getUiSettings().setZoomControlsEnabled(false);
            } }) );
        View root = this.rootView;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
        }
        return root;
    }
}
