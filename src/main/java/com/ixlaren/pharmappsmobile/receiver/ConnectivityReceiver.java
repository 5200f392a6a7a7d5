package com.ixlaren.pharmappsmobile.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

// SKELETON: signatures only, to be written with fast mode.
public class ConnectivityReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public static boolean isConnected() {
        return true;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        return false;
    }
}
