/*
 * Stand-in for Google Maps' LocationSource: a source of locations for the my-location layer.
 */
package com.google.android.gms.maps;

public interface LocationSource {
}
