// Stand-in for Firebase Instance ID's com.google.firebase.iid.FirebaseInstanceId, which can't run
// here (it needs Google Play services and Google's servers). Written from the app's calls
// (getInstance, getInstanceId), not Google's code.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Hands out this installation's token. The token is made once, a random UUID, and kept in the
 * application's SharedPreferences, so it stays the same until the app's data is cleared.
 */
public class FirebaseInstanceId {
    private static final String PREFS_NAME = "com.google.android.gms.appid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Returns an already completed task holding the token, so listeners run as soon as they are
     * added (on the main thread, as the Tasks library delivers them).
     */
    public Task<InstanceIdResult> getInstanceId() {
        final String token = getOrCreateToken(currentApplication());
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private static synchronized String getOrCreateToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            // The real token is issued by Google's servers and can be refreshed. Here a local UUID
            // is kept and never replaced.
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    /**
     * The application of this process, found the way the real library's auto-initialisation finds
     * it, so callers need not pass a Context. It is looked up on each call rather than kept, as
     * the process's application may be replaced (as between Robolectric tests).
     */
    private static Context currentApplication() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application != null) {
                return (Context) application;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application in this process", e);
        }
        throw new IllegalStateException("No application in this process");
    }
}
