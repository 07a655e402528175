/** Stand-in for Google Maps' UiSettings: no map controls are drawn, so the setting is ignored. */
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
