/*
 * Builds the app's activities under Robolectric and checks which activity each one starts next,
 * comparing against the tables kept by ReplacementServer. Each test first stores a user with
 * loginAs and then builds the activity under test, which reads that stored session. Asynchronous
 * work is awaited with waitFor on a condition. The tests share the server's devices table and the
 * single FirebaseRemoteConfig instance.
 */
package com.ixlaren.pharmappsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixlaren.pharmappsmobile.session.SessionManager;
import com.ixlaren.pharmappsmobile.trial.TrialExpiryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The splash screen's routing, logout from each host, and the trial check. */
public class StartTest extends AppTestSupport {

    /**
     * Builds and starts a new splash screen and lets two seconds of main-looper time pass, so that
     * anything it posts within that time runs. It then returns the class name of the first
     * activity started. If the splash started nothing, this line throws a NullPointerException
     * instead of failing an assertion.
     */
    private static String startedAfterSplash() {
        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashRoutesToLoginOrToTheStoredUsersHost() {
        // With no user stored, the splash opens login. Each following pair of lines stores another
        // user type and checks that a new splash routes to that type's host.
        assertEquals(LoginActivity.class.getName(), startedAfterSplash());
        loginAs("1", "9847200001", "Salesman", "1", "1");
        assertEquals(MainSalesmanActivity.class.getName(), startedAfterSplash());
        loginAs("1", "9847100001", "Retailer", null, "1");
        assertEquals(MainRetailerActivity.class.getName(), startedAfterSplash());
        loginAs("1", "9895300001", "Customer", null, "1");
        assertEquals(MainCustomerActivity.class.getName(), startedAfterSplash());
    }

    @Test
    public void logoutFromEachHostRemovesTheDeviceAndOpensLogin() throws Exception {
        // Each row holds the host class, the user type given to loginAs, the type code that the
        // server's devices table stores for that host, and the id of the navigation view that
        // holds the logout item.
        Object[][] hosts = {
                {MainRetailerActivity.class, "Retailer", "1", R.id.nav_view},
                {MainSalesmanActivity.class, "Salesman", "3", R.id.nav_view_salesman},
                {MainCustomerActivity.class, "Customer", "7", R.id.nav_view}};
        for (Object[] host : hosts) {
            loginAs("1", "user", (String) host[1], "1", "1");
            @SuppressWarnings("unchecked")
            final Activity activity = Robolectric.buildActivity((Class<Activity>) host[0]).setup().get();
            final SessionManager session = new SessionManager(activity);
            // The host registers this install's device on start.
            waitFor(() -> !"test-device".equals(session.getUserDetails().get(SessionManager.KEY_FCM)));
            String device = session.getUserDetails().get(SessionManager.KEY_FCM);
            // The device must be registered before logout, so that the negative check on the last
            // line shows that logout removed it.
            assertTrue(hasDevice((String) host[2], device));

            ((NavigationView) activity.findViewById((Integer) host[3])).getMenu().performIdentifierAction(R.id.nav_logout, 0);
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
            assertNull(session.getUserDetails().get(SessionManager.KEY_ID));
            assertTrue(!hasDevice((String) host[2], device));
        }
    }

    /**
     * True only if the server's devices table has a row for userId 1 with both the given type code
     * and the given device id.
     */
    private static boolean hasDevice(String userTypeCode, String deviceId) throws Exception {
        JSONArray devices = (JSONArray) ReplacementServer.table("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (device.getInt("userId") == 1 && device.getString("userType").equals(userTypeCode) && device.getString("deviceId").equals(deviceId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void afterASuccessfulFetchTheTrialExpiryScreenOpens() {
        // Set explicitly because the config instance is shared across tests. The host's fetch and
        // activation pick up this value when it starts.
        FirebaseRemoteConfig.getInstance().setRemoteValueForTest("TrailExpiry", "true");
        loginAs("1", "9847100001", "Retailer", null, "1");
        Activity host = Robolectric.buildActivity(MainRetailerActivity.class).setup().get();
        // The first activity the host starts must be the trial screen, not just any later one.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(TrialExpiryActivity.class.getName(), next.getComponent().getClassName());
    }
}
