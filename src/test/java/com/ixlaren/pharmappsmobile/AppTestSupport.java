package com.ixlaren.pharmappsmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: they run the app's own classes in Robolectric against the replacement
 * server, reset to its seed data before each test. Tests of other jobs begin behind the trial
 * check: the remote config says the trial is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWorkerFilter.class)
public abstract class AppTestSupport {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per test class; each test then only resets it.
        ReplacementServer.ensureRunning();
    }

    @Before
    public void resetServer() throws Exception {
        // Back to seed data, so no test sees what an earlier one stored.
        ReplacementServer.reset();
        // A fresh app queue for each fresh app: the last test's answers die with its main looper,
        // and requests to the same address would wait on them.
        ReflectionHelpers.setStaticField(Constants.class, "requestQueue", null);
        // Set before every test, so the trial check always reads TrailExpiry as "false".
        FirebaseRemoteConfig.getInstance().setRemoteValueForTest("TrailExpiry", "false");
    }

    /** Runs the main looper until the condition holds; server answers arrive on it. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 30 s wall-clock limit; with the 20 ms pause, that is at most about 1500 checks.
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs only what is due now; replies posted later by the server's thread are picked up
            // on a later pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // The pause lets the network threads make progress instead of spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts an activity and shows its window as a device does: focused and visible (autocomplete
     * suggestions drop down only in a visible window).
     */
    protected static <T extends Activity> T show(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().windowFocusChanged(true).get();
        // windowFocusChanged alone does not mark the window visible; this call does.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        return activity;
    }

    /** Runs the main looper until the latest toast says the given text. */
    protected static void waitForToast(String text) {
        // Only the latest toast counts; a null text (no toast yet) just fails the check.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Stores a login as LoginActivity does after the server accepts it. */
    protected static void loginAs(String id, String userName, String userType, String stockistId, String districtId) {
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLoginSession(id, userName, userType, stockistId, districtId, "test-device");
    }

    /** The intent of the next activity the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
