/*
 * Covers customer and retailer sign-up. The form is filled and submitted, the server records an
 * OTP in its "otps" table, and the test reads it back from there into the OTP popup before setting
 * a password. Success ends in a LoginActivity start, and LoginTest's helpers check that the new
 * user can then log in. Toasts from on-device checks are asserted at once because those checks
 * finish inside the click; anything that needs the server is awaited with waitFor or waitForToast.
 * The retailer tests also follow the district spinner as it reloads on a state change, and one
 * test recreates the screen while a request is in flight.
 */
package com.ixlaren.pharmappsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Registration of customers and retailers with an OTP. */
public class RegistrationTest extends AppTestSupport {

    /**
     * Works under any root, whether the activity's decor view or a popup's content view, as long
     * as the id names an EditText there.
     */
    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    /** The OTP popup opened once the server has sent the OTP, and that OTP as the user reads it. */
    private static View otpPopup(String mobile) throws Exception {
        // The outbox is a JSON object keyed by mobile number; getString throws if no OTP was sent
        // to this mobile, which fails the test at that point.
        JSONObject outbox = (JSONObject) ReplacementServer.table("otps");
        // Callers wait for a popup before calling this, since getLatestPopupWindow is null until
        // one has been shown.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        type(popup, R.id.otp, outbox.getString(mobile));
        return popup;
    }

    /**
     * Only name and mobile are filled in; with an empty name the click is refused before any
     * request is made.
     */
    private static Activity registerCustomer(String name, String mobile) {
        Activity activity = Robolectric.buildActivity(RegisterCustomerActivity.class).setup().get();
        type(activity.getWindow().getDecorView(), R.id.name, name);
        type(activity.getWindow().getDecorView(), R.id.mobile, mobile);
        activity.findViewById(R.id.registerButton).performClick();
        return activity;
    }

    @Test
    public void customerRegistersWithOtpAndIsLoggedIn() throws Exception {
        Activity activity = registerCustomer("Meera", "9895311111");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View popup = otpPopup("9895311111");
        type(popup, R.id.password, "meera123");
        type(popup, R.id.retypepassword, "meera123");
        popup.findViewById(R.id.registerOTPButton).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNext removes the intent from the recorded starts, so it can be replayed into a new
        // LoginActivity by autoLogin.
        Intent toLogin = shadowOf(activity).getNextStartedActivity();
        assertEquals("Registration Completed...", ShadowToast.getTextOfLatestToast());
        // The replayed intent alone must log the new customer in and open the customer host.
        assertEquals(MainCustomerActivity.class.getName(), LoginTest.autoLogin(toLogin));
    }

    @Test
    public void otpPopupChecksOtpAndPassword() throws Exception {
        registerCustomer("Meera", "9895311111");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View popup = otpPopup("9895311111");
        View button = popup.findViewById(R.id.registerOTPButton);
        // A password equal to the mobile (the username) is refused first even though the retype
        // field is still empty, so this check runs before the match check.
        type(popup, R.id.password, "9895311111");
        button.performClick();
        assertEquals("Cannot use Username as Password...", ShadowToast.getTextOfLatestToast());
        // Now the two fields differ, which gives the mismatch message.
        type(popup, R.id.retypepassword, "other");
        type(popup, R.id.password, "meera123");
        button.performClick();
        assertEquals("Passwords are not Matched...", ShadowToast.getTextOfLatestToast());
        // "meer" has 4 characters, one below the minimum of 5.
        type(popup, R.id.password, "meer");
        type(popup, R.id.retypepassword, "meer");
        button.performClick();
        assertEquals("password length is too short. Required length is minimum 5..", ShadowToast.getTextOfLatestToast());
        // With the passwords now valid, the wrong OTP "0" is the only fault left. The checks
        // therefore run in the order username, match, length, then OTP.
        type(popup, R.id.otp, "0");
        button.performClick();
        assertEquals("Please enter a valid OTP...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerWithARegisteredMobileIsRefused() {
        // The empty name is caught on the device, so its toast is already there. The second
        // attempt uses a mobile from the seed data, which only the server can refuse, hence
        // waitForToast.
        registerCustomer("", "9895300001");
        assertEquals("Please enter Name...", ShadowToast.getTextOfLatestToast());
        registerCustomer("Anjali", "9895300001");
        waitForToast("Mobile already registered");
    }

    /** The retailer form once the states and the first state's cities have arrived. */
    private static Activity retailerForm() {
        return citiesLoaded(Robolectric.buildActivity(RegisterRetailerActivity.class).setup().get());
    }

    private static Activity citiesLoaded(Activity activity) {
        // The district adapter fills only after the states and the first state's cities arrive, so
        // a non-empty adapter marks the form as ready.
        Spinner district = activity.findViewById(R.id.district);
        waitFor(() -> district.getAdapter() != null && district.getAdapter().getCount() > 0);
        return activity;
    }

    private static void register(Activity activity, String mobile) {
        ((Spinner) activity.findViewById(R.id.rtype)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        View form = activity.getWindow().getDecorView();
        type(form, R.id.pname, "New Life Medicals");
        type(form, R.id.remail, "newlife@example.com");
        type(form, R.id.roname, "Joseph");
        type(form, R.id.rmobile, mobile);
        type(form, R.id.pincode, "682017");
        type(form, R.id.elocation, "Kaloor");
        activity.findViewById(R.id.registerButton).performClick();
    }

    @Test
    public void retailerRegistersWithOtpAndCanLogIn() throws Exception {
        // Starts with a mobile the server already knows, the retailer from the login tests, which
        // must be refused.
        register(retailerForm(), "9847100001");
        waitForToast("Mobile number already Registered...");

        Activity activity = retailerForm();
        Spinner district = activity.findViewById(R.id.district);
        assertEquals("Ernakulam", district.getAdapter().getItem(0));
        ((Spinner) activity.findViewById(R.id.state)).setSelection(1);
        waitFor(() -> "Chennai".equals(district.getAdapter().getItem(0)));
        assertEquals(2, district.getAdapter().getCount());
        assertEquals("Coimbatore", district.getAdapter().getItem(1));
        register(activity, "9847111111");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View popup = otpPopup("9847111111");
        type(popup, R.id.password, "newlife1");
        type(popup, R.id.retypepassword, "newlife1");
        popup.findViewById(R.id.registerOTPButton).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Registration hands over to LoginActivity. Here the test logs in by typing the new
        // credentials, unlike the customer test, which replays the intent.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Registration Completed...", ShadowToast.getTextOfLatestToast());
        assertEquals(MainRetailerActivity.class.getName(),
                LoginTest.startedScreen(LoginTest.login("9847111111", "newlife1", LoginTest.RETAILER)));
        JSONArray retailers = (JSONArray) ReplacementServer.table("retailers");
        // The newest retailer is the last element of the table.
        JSONObject registered = retailers.getJSONObject(retailers.length() - 1);
        // The stored state is 2 although spinner position 1 was chosen, so the form sends a value
        // other than the position itself.
        assertEquals(2, registered.getInt("state"));
        assertEquals(4, registered.getInt("district"));
    }

    @Test
    public void rotatingWhileTheMobileIsCheckedSendsNoOtpForTheClosedForm() throws Exception {
        // The controller is kept so that the same screen can be recreated below.
        ActivityController<RegisterRetailerActivity> screen = Robolectric.buildActivity(RegisterRetailerActivity.class).setup();
        register(citiesLoaded(screen.get()), "9847111111");
        // Destroys the instance whose mobile check may still be pending and builds a new one in
        // its place.
        screen.recreate();
        citiesLoaded(screen.get());
        // No OTP may be recorded for this mobile: the closed form's pending answer must not go on
        // to the OTP step.
        assertFalse(((JSONObject) ReplacementServer.table("otps")).has("9847111111"));
    }
}
