// Stand-in for Google Play services Maps GoogleMapOptions: map options builder.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    private boolean liteMode;
    private boolean ambientEnabled;

    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }

    public GoogleMapOptions ambientEnabled(boolean enabled) {
        ambientEnabled = enabled;
        return this;
    }
}
