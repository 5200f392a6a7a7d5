package com.ixlaren.pharmappsmobile.custom;

import android.content.Context;

// SKELETON: signatures only, to be written with the salesman's online create-order screen.
public class LocationTrack {
    public LocationTrack(Context context) {
    }

    public boolean canGetLocation() {
        return false;
    }

    public double getLatitude() {
        return 0;
    }

    public double getLongitude() {
        return 0;
    }

    public void showSettingsAlert() {
    }
}
