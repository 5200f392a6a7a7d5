/*
 * Runs a two-step customer sign-up. The name and mobile must be non-blank; then a four-digit code
 * is generated on the device and posted with them to an OTP endpoint. If the server returns a
 * success flag, a full-screen popup collects that code and a password. The popup compares the
 * entered code with the generated one and checks the password locally before a second POST
 * registers the customer and opens LoginActivity with the credentials as extras. Both requests
 * share one progress-dialog field, one queue field and one cancel tag, which onDestroy uses to
 * tear down whatever is still pending.
 */
package com.ixlaren.pharmappsmobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import com.ixlaren.pharmappsmobile.model.Constants;

public class RegisterCustomerActivity extends AppCompatActivity {
    private EditText name;
    private EditText mobile;
    private Button registerButton;
    private PopupWindow registerOTPPopup;
    /**
     * Holds whichever progress dialog was shown last. Each request method replaces it and every
     * callback dismisses it, so only the latest request's dialog is tracked.
     */
    ProgressDialog pd;
    /**
     * A private object identity used as the Volley tag for both requests, so cancelAll in
     * onDestroy removes only this screen's requests.
     */
    private final Object TAG = new Object();
    /**
     * Kept in a field so onDestroy can cancel pending requests; it stays null until the first
     * request is built.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_customer);
        initiateTextFields();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields are still null if the user leaves before any request, hence the checks.
        // Cancelling the tagged requests keeps Volley from delivering responses that would touch
        // the views and dialog of a destroyed activity.
        if (pd != null) {
            pd.cancel();
        }
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

    /**
     * Must run after setContentView, because it looks up views in the inflated layout. The name
     * and mobile fields it stores are read again by both request methods.
     */
    public void initiateTextFields() {

        name = findViewById(R.id.name);
        mobile = findViewById(R.id.mobile);

        registerButton = findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A value made only of spaces, such as "   ", trims to "" and is rejected. The
                    // name is checked first, so with both fields empty only the name message
                    // appears.
                    if (name.getText().toString() != null && !name.getText().toString().trim().equals("") &&
                            !name.getText().toString().isEmpty()) {
                        if (mobile.getText().toString() != null && !mobile.getText().toString().trim().equals("") &&
                                !mobile.getText().toString().isEmpty()) {
                            generateOTPFromServer();
                        } else {
                            Toast.makeText(RegisterCustomerActivity.this, "Please enter Mobile...", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(RegisterCustomerActivity.this, "Please enter Name...", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(RegisterCustomerActivity.this, "Please fill all the fields...", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * nextInt(9000) returns 0 to 8999, so adding 1000 maps 0 to 1000 and 8999 to 9999. The code
     * stays in strOTP, which the success callback captures and hands to the popup for comparison.
     */
    public void generateOTPFromServer() {
        // four-digit OTP in the range 1000..9999
        final String strOTP = String.valueOf(new SecureRandom().nextInt(9000) + 1000);
        pd = ProgressDialog.show(this, null, "Generating OTP...");
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.put("name", name.getText().toString().trim());
            param.put("mobile", mobile.getText().toString().trim());
            param.put("otp", strOTP);

            // The queue comes from Constants and is stored in the field so onDestroy can reach it;
            // the request is tagged before it is added.
            requestQueue = Constants.getRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://registration-service.example/Login/CustomerOTPSent", param,

                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Only a true "success" opens the popup. A false value shows the
                                // server's responseText, and a missing key throws JSONException,
                                // which falls through to the generic message.
                                if (response.getBoolean("success")) {
                                    pd.dismiss();
                                    // The mobile text is read again at response time, so an edit
                                    // made while the request was pending changes the number the
                                    // popup shows.
                                    showCompleteRegisterPopup(strOTP, mobile.getText().toString().trim());
                                } else {
                                    Toast.makeText(RegisterCustomerActivity.this, response.getString("responseText"), Toast.LENGTH_LONG).show();
                                    pd.dismiss();
                                }
                            } catch (JSONException e) {
                                Log.e("Volley", "Error " + e);
                                Toast.makeText(RegisterCustomerActivity.this, "Details not Saved. Please try again...", Toast.LENGTH_LONG).show();
                                pd.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Volley", "Error " + error);
                            Toast.makeText(RegisterCustomerActivity.this, "Details not Saved. Please try again...", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    });
            jsonObjectRequest.setTag(TAG);
            // Starts with a 20-second timeout and allows up to 3 retries. With Volley's default
            // multiplier of 1, each retry doubles the timeout: 20s, 40s, 80s, then 160s.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            Log.e("Volley", "Error " + e);
            Toast.makeText(this, "Details not Saved. Please try again...", Toast.LENGTH_LONG).show();
            pd.dismiss();
        }
    }

    /**
     * The mobile parameter shadows the EditText field and holds the trimmed number; it is shown in
     * the popup and compared against the password.
     */
    private void showCompleteRegisterPopup(final String sentOTP, final String mobile) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.register_otp_popup, (ViewGroup) findViewById(R.id.registerOTPPopup));
            // Passing true makes the window focusable so its EditTexts can take keyboard input,
            // and MATCH_PARENT on both sides covers the screen.
            registerOTPPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            registerOTPPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            TextView rouser = popupView.findViewById(R.id.rouser);
            rouser.setText(mobile);
            final EditText otp = popupView.findViewById(R.id.otp);
            final EditText password = popupView.findViewById(R.id.password);
            final EditText retypepassword = popupView.findViewById(R.id.retypepassword);
            Button otpButton = popupView.findViewById(R.id.registerOTPButton);
            Button cancelButton = popupView.findViewById(R.id.cancelOTPButton);
            ImageView closeButton = popupView.findViewById(R.id.registerOTPPopupClose);
            otpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Checks run in order and the first failure shows its message: code match,
                        // password differs from the mobile, retype matches, then a trimmed length
                        // of at least 5. For example, "abcd" typed twice passes the first three
                        // checks but fails on length 4.
                        if (sentOTP.equals(otp.getText().toString().trim())) {
                            if (!mobile.equals(password.getText().toString().trim())) {
                                if (retypepassword.getText().toString().trim().equals(password.getText().toString().trim())) {
                                    if (!password.getText().toString().trim().equals("") && password.getText().toString().trim().length() >= 5) {
                                        confirmSaveProfileData(otp.getText().toString(), password.getText().toString());
                                    } else {
                                        Toast.makeText(RegisterCustomerActivity.this, "password length is too short. Required length is minimum 5..", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(RegisterCustomerActivity.this, "Passwords are not Matched...", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(RegisterCustomerActivity.this, "Cannot use Username as Password...", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(RegisterCustomerActivity.this, "Please enter a valid OTP...", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(RegisterCustomerActivity.this, "Please fill all the fields...", Toast.LENGTH_LONG).show();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel and close only dismiss the window. Pressing register again generates
                    // a new code and builds a new popup.
                    registerOTPPopup.dismiss();
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerOTPPopup.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only after the popup checks pass. It re-reads name and mobile from the activity
     * fields, so the request always uses their current text.
     */
    public void confirmSaveProfileData(final String otp, final String password) {
        pd = ProgressDialog.show(this, null, "Please wait...");
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.put("name", name.getText().toString().trim());
            param.put("mobile", mobile.getText().toString().trim());
            param.put("password", password);
            // The same value goes under both keys because the popup has already required the two
            // entries to match.
            param.put("retypepassword", password);
            param.put("otp", otp);

            requestQueue = Constants.getRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://registration-service.example/Login/CustomerRegistration", param,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getBoolean("success")) {
                                    pd.dismiss();
                                    Toast.makeText(RegisterCustomerActivity.this, "Registration Completed...", Toast.LENGTH_LONG).show();
                                    // The popup is dismissed before finish so its window is not
                                    // left attached to the finishing activity.
                                    if (registerOTPPopup != null) {
                                        registerOTPPopup.dismiss();
                                    }
                                    Intent myIntent = new Intent(getApplicationContext(), LoginActivity.class);
                                    myIntent.putExtra("isFromRegistrationScreen", true);
                                    // Hands LoginActivity the trimmed mobile as the user name,
                                    // together with a flag and user type that identify where the
                                    // login came from.
                                    myIntent.putExtra("userName", mobile.getText().toString().trim());
                                    myIntent.putExtra("userType", "Customer");
                                    myIntent.putExtra("password", password);
                                    startActivity(myIntent);
                                    // Finishing removes this screen from the back stack, so
                                    // pressing back in LoginActivity does not return to
                                    // registration.
                                    finish();
                                } else {
                                    Toast.makeText(RegisterCustomerActivity.this, "Details not Saved. Please try again...", Toast.LENGTH_LONG).show();
                                    pd.dismiss();
                                }
                            } catch (JSONException e) {
                                Log.e("Volley", "Error " + e);
                                Toast.makeText(RegisterCustomerActivity.this, "Details not Saved. Please try again...", Toast.LENGTH_LONG).show();
                                pd.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Volley", "Error " + error);
                            Toast.makeText(RegisterCustomerActivity.this, "Details not Saved. Please try again...", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    });
            jsonObjectRequest.setTag(TAG);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            Log.e("Volley", "Error " + e);
            Toast.makeText(this, "Details not Saved. Please try again...", Toast.LENGTH_LONG).show();
            pd.dismiss();
        }
    }
}
