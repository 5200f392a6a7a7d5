package com.ixlaren.pharmappsmobile.receiver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.ixlaren.pharmappsmobile.custom.DBHelper;

/**
 * Hears the network come and go; when it is back and orders wait in the offline queue, it starts
 * OfflineSentService to upload them.
 */
public class ConnectivityReceiver extends WakefulBroadcastReceiver {

    /**
     * The context the static isConnected() reads the network through: set by MainSalesmanActivity,
     * host of every screen that asks, when it registers this receiver, and by each broadcast.
     */
    public static Context appContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set on every broadcast before isConnected() runs, as that static method reads the
        // network through this field.
        appContext = context.getApplicationContext();
        // The upload starts only when a queued order exists; a reconnect with an empty queue
        // starts nothing.
        if (isConnected() && !new DBHelper(context).getOfflineSentList().isEmpty()) {
            // startWakefulService holds a wake lock until OfflineSentService calls
            // completeWakefulIntent with this intent.
            startWakefulService(context, new Intent(context, OfflineSentService.class));
        }
    }

    /**
     * Requires appContext to be set; while it is null this throws a NullPointerException. A
     * network still connecting counts as connected.
     */
    public static boolean isConnected() {
        NetworkInfo activeNetwork = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name against every running service the manager reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
