// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: a camera move, which the map
// stand-in ignores.
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
