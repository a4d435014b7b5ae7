/*
 * Stand-in for Google Maps' GoogleMap (a renderer that can't run here). It keeps its markers,
 * camera, map type, UI settings and listeners, and draws the markers' icons on a plain
 * background. Info windows are built through the app's InfoWindowAdapter and shown over the map.
 * performMapClick, performMarkerClick and performMarkerDrag deliver a finger's taps and drags.
 * It draws no my-location layer, but like the real one refuses to enable it without a location
 * permission.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap implements Marker.Owner {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    final FrameLayout view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private Marker infoWindowMarker;
    private View infoWindow;
    private final Map<Integer, Bitmap> icons = new HashMap<>();

    GoogleMap(Context context) {
        view = new FrameLayout(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawMarkers(canvas);
            }
        };
        view.setWillNotDraw(false);
        setMapType(MAP_TYPE_NORMAL);
    }

    private void drawMarkers(Canvas canvas) {
        Projection projection = getProjection();
        for (Marker marker : markers) {
            // Markers without an icon are skipped, while the real map draws its default pin for
            // them.
            if (!marker.isVisible() || marker.getIcon() == null) {
                continue;
            }
            int resourceId = marker.getIcon().resourceId;
            if (!icons.containsKey(resourceId)) {
                icons.put(resourceId, BitmapFactory.decodeResource(view.getResources(), resourceId));
            }
            Bitmap icon = icons.get(resourceId);
            if (icon != null) {
                PointF at = projection.toScreenLocation(marker.getPosition());
                canvas.drawBitmap(icon, at.x - icon.getWidth() / 2f, at.y - icon.getHeight(), null);
            }
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        // The map type only changes the background colour here; the real map swaps its tiles.
        view.setBackgroundColor(type == MAP_TYPE_HYBRID ? Color.rgb(62, 95, 58) : Color.rgb(170, 211, 223));
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled) FusedLocationProviderApi.checkPermission(view.getContext());
    }

    public void setLocationSource(LocationSource source) {
        // The stand-in draws no my-location dot, so a location source has nothing to feed
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void animateCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera);
        // The camera jumps at once with no animation, and zoom is held between 2 and 21.
        camera = new CameraPosition(next.target, Math.max(2f, Math.min(21f, next.zoom)));
        view.invalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** A finger's tap on the map, away from the markers: it closes an open info window. */
    public void performMapClick(LatLng point) {
        hideInfoWindow();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** A finger's tap on a marker: its info window opens unless the listener takes the tap. */
    public void performMarkerClick(Marker marker) {
        // When the listener declines the tap, the real map also moves the camera to centre the
        // marker; here only the info window opens.
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            showInfoWindow(marker);
        }
    }

    /** A finger's long press and drag of a draggable marker to another point. */
    public void performMarkerDrag(Marker marker, LatLng to) {
        if (!marker.isDraggable()) {
            return;
        }
        if (markerDragListener != null) {
            markerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (markerDragListener != null) {
            // The real map calls onMarkerDrag again and again as the finger moves; here it is
            // called once.
            markerDragListener.onMarkerDrag(marker);
            markerDragListener.onMarkerDragEnd(marker);
        }
    }

    @Override
    public void changed(Marker marker) {
        view.invalidate();
    }

    @Override
    public void remove(Marker marker) {
        markers.remove(marker);
        if (marker == infoWindowMarker) {
            hideInfoWindow();
        }
        view.invalidate();
    }

    @Override
    public void showInfoWindow(Marker marker) {
        hideInfoWindow();
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        // With no adapter, or none of its views, nothing shows, while the real map shows a default
        // window with the marker's title and snippet when it has a title.
        if (window != null) {
            infoWindowMarker = marker;
            infoWindow = window;
            view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }
}
