// Stand-in for Google Play services Maps Projection: Web Mercator between LatLng and screen pixels,
// with the camera target at the centre of the map view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double worldSize;
    private final double centreX, centreY;
    private final int width, height;

    Projection(LatLng target, float zoom, int width, int height) {
        // The world is 256 pixels wide at zoom 0, with no screen-density scaling, unlike the Maps
        // SDK, where it is about 256 dp.
        worldSize = 256 * Math.pow(2, zoom);
        centreX = x(target.longitude);
        centreY = y(target.latitude);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(x(location.longitude) - centreX + width / 2.0),
                (int) Math.round(y(location.latitude) - centreY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - width / 2.0 + centreX;
        double y = point.y - height / 2.0 + centreY;
        double n = Math.PI - 2 * Math.PI * y / worldSize;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / worldSize * 360 - 180);
    }

    private double x(double longitude) {
        return (longitude + 180) / 360 * worldSize;
    }

    private double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
