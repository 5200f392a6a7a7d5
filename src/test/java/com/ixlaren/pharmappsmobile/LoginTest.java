/*
 * Drives LoginActivity under Robolectric against the server that ReplacementServer answers for,
 * checking where each user type lands, which message each refused login shows, and how the
 * forgot-password popup resets a password. The helpers split each attempt into two steps: login
 * fills the form and clicks, then startedScreen or errorShown waits for the outcome, because the
 * answer to a login arrives later than the click. RegistrationTest reuses login, startedScreen and
 * autoLogin for its own checks. SessionManager is read straight after the login it is meant to
 * check, before another login runs.
 */
package com.ixlaren.pharmappsmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlaren.pharmappsmobile.session.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login of the three user types, its error paths, and forgotten passwords. */
public class LoginTest extends AppTestSupport {

    // Positions in the user type spinner: "Select User", "Customer", "Retailer", "Salesman".
    static final int SELECT_USER = 0, CUSTOMER = 1, RETAILER = 2, SALESMAN = 3;

    /**
     * Builds a fresh LoginActivity on each call, so no earlier attempt leaves typed text behind.
     * The activity is returned without checking the result, so the caller chooses between
     * startedScreen and errorShown.
     */
    static LoginActivity login(String userName, String password, int userType) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(userName);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((Spinner) activity.findViewById(R.id.userType)).setSelection(userType);
        // Spinner selection is reported through the main looper; idling delivers it before the
        // click, so the activity sees the chosen user type rather than position 0, "Select User".
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    static String startedScreen(LoginActivity activity) {
        // peek leaves the recorded intent in place while polling; getNext then removes it, so a
        // second call on the same activity waits for a later start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachUserTypeLogsInToItsHost() {
        assertEquals(MainRetailerActivity.class.getName(), startedScreen(login("9847100001", "retail123", RETAILER)));
        assertEquals(MainSalesmanActivity.class.getName(), startedScreen(login("9847200001", "sales123", SALESMAN)));
        // Read right after the salesman login, before the customer login below writes a new
        // session.
        assertEquals("1", new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails().get(SessionManager.KEY_STOCKIST_ID));
        assertEquals(MainCustomerActivity.class.getName(), startedScreen(login("9895300001", "cust123", CUSTOMER)));
        assertEquals("Customer", new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails().get(SessionManager.KEY_TYPE));
    }

    @Test
    public void refusedLoginsSayWhy() {
        // An empty password is refused with the error text shown and no screen started.
        assertEquals("Please fill all the fields...", errorShown(login("9847100001", "", RETAILER)));
        // A missing user type is reported as a toast rather than in the error text, so
        // waitForToast is used here instead of errorShown.
        login("9847100001", "retail123", SELECT_USER);
        waitForToast("Please Select the User type...");
        assertEquals("Login Failed...", errorShown(login("9847100001", "wrong", RETAILER)));
        assertEquals("No Stockist Details found...", errorShown(login("9847200007", "sales789", SALESMAN)));
    }

    private static String errorShown(LoginActivity activity) {
        TextView message = activity.findViewById(R.id.loginErrorMsg);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        // A refused login must not have started any screen.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        return message.getText().toString();
    }

    @Test
    public void forgottenPasswordIsReplacedByOneThatLogsIn() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.forgetPassword).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.forgetMobileNo)).setText("9895300002");
        ((Spinner) popup.findViewById(R.id.forgotUserType)).setSelection(CUSTOMER);
        // Idles so the popup's spinner selection is delivered before the reset click, as in login.
        shadowOf(Looper.getMainLooper()).idle();
        popup.findViewById(R.id.passwordRestButton).performClick();
        waitForToast("You will get an 4 digit OTP through SMS shortly. Then you can login using this OTP...");

        // Customer 2's record is read from the server to learn the new password, which the test
        // cannot see otherwise. It must be 4 characters long, as the toast promises, and the old
        // password cust234 must now fail.
        String newPassword = ReplacementServer.call("Customer/GetCustomer", new JSONObject().put("customerId", 2))
                .getJSONArray("oList").getJSONObject(0).getString("password");
        assertEquals(4, newPassword.length());
        assertEquals("Login Failed...", errorShown(login("9895300002", "cust234", CUSTOMER)));
        assertEquals(MainCustomerActivity.class.getName(), startedScreen(login("9895300002", newPassword, CUSTOMER)));
    }

    @Test
    public void forgottenPasswordOfAnUnknownMobileFails() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.forgetPassword).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.passwordRestButton).performClick();
        // The user type is checked before the mobile number. Both checks finish inside the click,
        // so the toast is read at once without waiting.
        assertEquals("Please Select the User type...", ShadowToast.getTextOfLatestToast());
        ((Spinner) popup.findViewById(R.id.forgotUserType)).setSelection(RETAILER);
        shadowOf(Looper.getMainLooper()).idle();
        popup.findViewById(R.id.passwordRestButton).performClick();
        assertEquals("Please enter your Mobile number...", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.forgetMobileNo)).setText("9000000000");
        popup.findViewById(R.id.passwordRestButton).performClick();
        // The server's refusal appears in the login screen's own error text, not in the popup.
        assertEquals("Forgot Password Request Failed...", errorShown(activity));
    }

    /** The login screen opened by a registration logs the new user in by itself. */
    static String autoLogin(Intent fromRegistration) {
        // Only the intent from registration is passed in; nothing is typed, yet a main screen must
        // still start.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, fromRegistration).setup().get();
        return startedScreen(activity);
    }
}
