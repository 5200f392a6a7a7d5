package com.ixlaren.pharmappsmobile.receiver;

import android.app.IntentService;
import android.content.Intent;

// SKELETON: to be written with fast mode.
public class OfflineSentService extends IntentService {
    public OfflineSentService() {
        super("OfflineSentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
