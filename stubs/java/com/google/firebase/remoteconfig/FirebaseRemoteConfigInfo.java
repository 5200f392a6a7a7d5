// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo,
// which is not served here. Written from the app's calls (getConfigSettings only), not Google's
// code.
package com.google.firebase.remoteconfig;

/**
 * What {@link FirebaseRemoteConfig#getInfo()} reports about the instance.
 */
public interface FirebaseRemoteConfigInfo {
    /**
     * Firebase's interface also declares getFetchTimeMillis and getLastFetchStatus, which this
     * stub omits.
     */
    FirebaseRemoteConfigSettings getConfigSettings();
}
