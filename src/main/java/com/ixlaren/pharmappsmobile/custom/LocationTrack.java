package com.ixlaren.pharmappsmobile.custom;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

/**
 * The device's position from the GPS or network provider. The last known location is read when
 * the tracker is made; while none is known, updates are requested, so a later tracker finds one.
 * The caller must hold the location permission (SalesmanCommonFunction.getLocation checks it).
 */
public class LocationTrack extends Service implements LocationListener {

    /**
     * 1000 × 60 = 60000 ms, one minute. Together with the 10 below, these are the minimum time and
     * distance in metres between updates.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    /**
     * The class has no no-argument constructor, so the system never creates it. It is built with
     * new and has no base context of its own, so all context work goes through mContext.
     */
    private final Context mContext;
    private LocationManager locationManager;
    private boolean canGetLocation = false;
    private double latitude;
    private double longitude;

    public LocationTrack(Context mContext) {
        this.mContext = mContext;
        getLocation();
    }

    /**
     * GPS is tried before network. The first enabled provider with a last known fix supplies the
     * position.
     */
    private void getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            for (String provider : providers) {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                Location loc = locationManager.getLastKnownLocation(provider);
                if (loc != null) {
                    onLocationChanged(loc);
                    // Stops at the first fix. onLocationChanged has already removed any updates
                    // registered for an earlier provider.
                    return;
                }
                // With no cached fix, updates are requested on this provider and the loop moves
                // on, so both providers can end up registered.
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            }
        } catch (SecurityException e) {
            // Without the permission, canGetLocation stays false and both coordinates stay 0.0.
            e.printStackTrace();
        }
    }

    /**
     * True once a position is known; false while GPS and network are off or have no fix yet.
     */
    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * 0.0 until a position is known; check canGetLocation first.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Asks the user to turn on location in the system settings.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("GPS is not Enabled!")
                .setMessage("Do you want to turn on GPS?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Keeps the first position that arrives and stops listening.
     */
    @Override
    public void onLocationChanged(Location location) {
        // removeUpdates drops this listener from every provider, so one fix ends all listening.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        canGetLocation = true;
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
