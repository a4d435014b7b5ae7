/*
 * Stand-in for Google Maps' Projection: plain Web Mercator with 256 dp tiles.
 */
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = 256 * density * Math.pow(2, camera.zoom);
    }

    private double[] world(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return new double[] {(point.longitude + 180) / 360 * worldSize,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize};
    }

    private LatLng fromWorld(double x, double y) {
        double n = Math.PI - 2 * Math.PI * y / worldSize;
        // Longitudes past 180 or -180 stay unwrapped here, where Google Maps' LatLng wraps them
        // into -180..180.
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / worldSize * 360 - 180);
    }

    /** Where a point stands on the map's view, in pixels. */
    public PointF toScreenLocation(LatLng point) {
        double[] center = world(camera.target), p = world(point);
        // Returns a PointF with fractional pixels, where Google Maps returns an
        // android.graphics.Point in whole pixels.
        return new PointF((float) (p[0] - center[0] + width / 2.0), (float) (p[1] - center[1] + height / 2.0));
    }

    public VisibleRegion getVisibleRegion() {
        double[] center = world(camera.target);
        LatLng southwest = fromWorld(center[0] - width / 2.0, center[1] + height / 2.0);
        LatLng northeast = fromWorld(center[0] + width / 2.0, center[1] - height / 2.0);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
