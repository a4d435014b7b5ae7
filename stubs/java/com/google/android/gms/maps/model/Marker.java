/*
 * Stand-in for Google Maps' Marker: a marker on the stand-in map, which keeps it and draws it.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    /** What the map that holds the marker does for it. */
    public interface Owner {
        void changed(Marker marker);

        void remove(Marker marker);

        void showInfoWindow(Marker marker);
    }

    private final Owner owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title, snippet;
    private final boolean draggable;
    private boolean visible = true;

    /**
     * Takes a missing position as null, where Google Maps refuses a marker without a position.
     */
    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
        draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        // Accepts null, unlike Google Maps, which throws on a null position.
        this.position = position;
        owner.changed(this);
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        owner.changed(this);
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        owner.changed(this);
    }

    public void remove() {
        owner.remove(this);
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }
}
