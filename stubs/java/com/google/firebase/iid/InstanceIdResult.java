// Stand-in for Firebase Instance ID's com.google.firebase.iid.InstanceIdResult, which can't run
// here. Written from the app's calls (getToken only), not Google's code.
package com.google.firebase.iid;

/**
 * The answer of {@link FirebaseInstanceId#getInstanceId()}.
 */
public interface InstanceIdResult {
    /** The token the app registers with its server as the device id. */
    String getToken();
}
