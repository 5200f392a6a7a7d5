// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfig (the
// old API with activateFetched), which is not served here and whose Google backend can't be
// reached. Written from the app's calls in trial/TrailExpiryUtility, not Google's code.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import androidx.annotation.VisibleForTesting;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Keeps three sets of values, as the real library does: the defaults from the app's XML resource,
 * the values last fetched from the remote side, and the active values, which are the fetched ones
 * once {@link #activateFetched()} is called. Reads look at the active values, then the defaults.
 *
 * <p>The remote side is a map held here. It says the trial has expired ({@code TrailExpiry}
 * "true"); only {@link #setRemoteValueForTest(String, String)} changes it.
 */
public class FirebaseRemoteConfig {
    private static final Pattern TRUE_PATTERN = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE_PATTERN = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> remoteValues = new HashMap<>();
    private final Map<String, String> defaultValues = new HashMap<>();
    private final Map<String, String> activeValues = new HashMap<>();
    /** The values of the last fetch, until they are activated; null when there is nothing new. */
    private Map<String, String> fetchedValues;
    private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
        // In the real library the values come from the Firebase project's backend. Here each new
        // instance starts with the trial marked expired.
        remoteValues.put("TrailExpiry", "true");
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        configSettings = settings;
    }

    /**
     * Replaces the defaults with those of an XML resource of the form
     * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}.
     * An entry without a key or a value is skipped; a resource that can't be read leaves no
     * defaults.
     */
    public synchronized void setDefaults(int resourceId) {
        defaultValues.clear();
        XmlResourceParser parser = currentApplication().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            defaultValues.put(key, value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            defaultValues.clear();
        } finally {
            parser.close();
        }
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        final FirebaseRemoteConfigSettings settings = configSettings;
        return new FirebaseRemoteConfigInfo() {
            @Override
            public FirebaseRemoteConfigSettings getConfigSettings() {
                return settings;
            }
        };
    }

    /**
     * Takes the remote side's current values as the fetched ones; they become readable only after
     * {@link #activateFetched()}. Returns an already completed, successful task.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        // cacheExpirationSeconds is ignored, so each call takes the remote values anew. The real
        // library may answer from its cache until that time has passed.
        fetchedValues = new HashMap<>(remoteValues);
        return Tasks.forResult(null);
    }

    /**
     * Makes the last fetched values the active ones, replacing the previous active values.
     * Returns false when nothing was fetched since the last activation.
     */
    public synchronized boolean activateFetched() {
        if (fetchedValues == null) {
            return false;
        }
        activeValues.clear();
        activeValues.putAll(fetchedValues);
        fetchedValues = null;
        return true;
    }

    /** The active value, else the default, else "". */
    public synchronized String getString(String key) {
        if (activeValues.containsKey(key)) {
            return activeValues.get(key);
        }
        if (defaultValues.containsKey(key)) {
            return defaultValues.get(key);
        }
        return "";
    }

    /**
     * The active value, else the default, read as a boolean: "1", "true", "t", "yes", "y" and "on"
     * are true, "0", "false", "f", "no", "n", "off" and "" are false (any case). A value that is
     * neither is passed over; with no usable value the answer is false.
     */
    public synchronized boolean getBoolean(String key) {
        Boolean value = asBoolean(activeValues.get(key));
        if (value == null) {
            value = asBoolean(defaultValues.get(key));
        }
        return value != null && value;
    }

    /**
     * Sets a value on the remote side (null removes it). It is seen after the app's next fetch and
     * activation. For tests only: nothing in the app calls it.
     */
    @VisibleForTesting
    public synchronized void setRemoteValueForTest(String key, String value) {
        if (value == null) {
            remoteValues.remove(key);
        } else {
            remoteValues.put(key, value);
        }
    }

    private static Boolean asBoolean(String value) {
        if (value == null) {
            return null;
        }
        if (TRUE_PATTERN.matcher(value).matches()) {
            return Boolean.TRUE;
        }
        if (FALSE_PATTERN.matcher(value).matches()) {
            return Boolean.FALSE;
        }
        return null;
    }

    /**
     * The application of this process, found the way the real library's auto-initialisation finds
     * it. Looked up on each call, as the application may be replaced (as between Robolectric
     * tests).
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
