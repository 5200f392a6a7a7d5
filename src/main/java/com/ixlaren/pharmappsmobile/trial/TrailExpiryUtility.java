/*
 * Decides whether the trial has lapsed by comparing the current time with an expiry date built
 * from three Firebase Remote Config strings, and can open the expiry screen from a remote flag.
 * The constructor captures "now" and reads the date once. isTrialExpired answers from those
 * captured values and, at most once per five minutes as recorded by SessionManager, starts an
 * asynchronous fetch. Only after a successful fetch are the new values activated and the
 * TrailExpiry flag checked, which may launch TrialExpiryActivity.
 */
package com.ixlaren.pharmappsmobile.trial;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.Calendar;
import java.util.Date;

public class TrailExpiryUtility {
    private static final String TRAIL_EXPIRY = "TrailExpiry";
    private static final String TRAIL_EXPIRY_DATE = "TrailExpiryDate";
    private static final String TRAIL_EXPIRY_MONTH = "TrailExpiryMonth";
    private static final String TRAIL_EXPIRY_YEAR = "TrailExpiryYear";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    // Minimum delay between remote fetches: 5 minutes in milliseconds.
    private long minimumRequestDelay = 5 * 60 * 1000;
    /**
     * Passed to fetch as the cache age in seconds; developer mode drops it to 0 so each fetch goes
     * to the server.
     */
    private long cacheExpiration = 5 * 60; // 5 minutes in seconds.
    private Activity activity;
    private Calendar TODAY_DATE;
    private Calendar EXPIRED_DATE;
    public TrailExpiryUtility(  Activity context){
       this.activity  = context;
       TODAY_DATE =  Calendar.getInstance();
       EXPIRED_DATE = Calendar.getInstance();
        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        // Calendar months are zero-based, so a TrailExpiryMonth of "0" means January. If any value
        // fails to parse, EXPIRED_DATE keeps its creation time, just after TODAY_DATE, so the
        // trial reads as not expired.
        try {
            EXPIRED_DATE.set(Integer.parseInt(mFirebaseRemoteConfig.getString(TRAIL_EXPIRY_YEAR)), Integer.parseInt(mFirebaseRemoteConfig.getString(TRAIL_EXPIRY_MONTH)),Integer.parseInt(mFirebaseRemoteConfig.getString(TRAIL_EXPIRY_DATE)),0,0,0);
        } catch (Exception e) {
        }

    }

    public boolean isTrialExpired() {
        // Uses the dates captured at construction; the fetch below runs asynchronously and never
        // changes this return value.
        boolean isTrialExpired  =  TODAY_DATE.after(EXPIRED_DATE);
        SessionManager sessionManager = new SessionManager(activity);
        Date lastRequestDate = sessionManager.getLastRequestDate();
        // The absolute difference lets a saved date later than now still count as elapsed time;
        // e.g. a request 6 minutes ago gives 360000 ms, over the 300000 ms delay.
        long timeLapse = Math.abs(TODAY_DATE.getTimeInMillis() - lastRequestDate.getTime());


        if (timeLapse>=minimumRequestDelay){
            // fetch the Trial expiry date fetch
            mFirebaseRemoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The last-request date is stored only on success, so a failed fetch
                            // is retried on the next call. Activating before reading makes the
                            // fetched TrailExpiry flag visible to displayExpiryScreen.
                            if (task.isSuccessful()) {
                                SessionManager sessionManager = new SessionManager(activity);
                                sessionManager.putLastRequestDate();
                                mFirebaseRemoteConfig.activateFetched();
                                displayExpiryScreen();
                            }
                        }
                    });
        }
        return isTrialExpired;

    }

    private void displayExpiryScreen() {
        // Check the remote config to see whether the trial has expired
        try {

            boolean trialExpiry = mFirebaseRemoteConfig.getBoolean(TRAIL_EXPIRY);
            if (trialExpiry) {
                //Display the trial expiry screen
                Intent loginIntent = new Intent(activity, TrialExpiryActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(loginIntent);
            }

        } catch (Exception e) {

        }
    }
}
