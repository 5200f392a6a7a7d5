/*
 * Presents a sign-in form with a user-type spinner, checks the input, fetches a Firebase
 * instance-ID token and posts the credentials plus that token to a login endpoint, then opens the
 * home screen that matches the user type the server returns. A login runs checkLoginPreCheck, then
 * the token callback, then checkLogin, then the Volley response, and the progress dialog pd is
 * shared across those steps. Two popups branch off the form: one chooses which registration screen
 * to open, the other posts a generated four-digit password for a mobile number and user type.
 * onCreate can start a login at once when it is launched from registration with credentials in its
 * extras. onStop cancels the dialog and the requests tagged with this instance's TAG.
 */
package com.ixlaren.pharmappsmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    EditText userName,password;
    Spinner spinner;
    /**
     * Holds the spinner label, not the code sent to the server. It starts as "Retailer" until the
     * spinner listener or the registration extras replace it, and it is turned into a code only
     * inside checkLoginPreCheck.
     */
    String userType="Retailer";
    /**
     * Label picked in the forgot-password spinner. It stays empty until that spinner reports a
     * selection, and because it is a field it keeps the last label after the popup closes.
     */
    String forgetUserType="";
    Button login,register;
    TextView forgetPassword;
    TextView  loginErrorMsg;
    /**
     * Shared by both request flows: each flow reassigns it when it starts, the response branches
     * dismiss it, and onStop cancels it.
     */
    private AlertDialog pd;
    /**
     * Kept in a field so onStop can cancel the pending requests through it.
     */
    RequestQueue requestQueue;
    /**
     * A fresh Object for each activity instance, so cancelAll(TAG) matches only the requests this
     * instance tagged, even if the queue is shared.
     */
    private final Object TAG = new Object();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        userName = findViewById(R.id.username);
        password = findViewById(R.id.password);
        spinner = findViewById(R.id.userType);
        login=findViewById(R.id.login);
        register=findViewById(R.id.register);
        forgetPassword=findViewById(R.id.forgetPassword);
        loginErrorMsg=findViewById(R.id.loginErrorMsg);

        // The spinner and click listeners are wired before the registration handoff below, so the
        // form is fully usable whether or not an automatic login runs.
        initiateUserTypeSpinner();
        initiateLoginAndRegister();
        try {
            // On a plain launch getExtras() returns null and the resulting exception lands in the
            // empty catch, so the form simply shows empty fields.
            boolean isFromRegistrationScreen = getIntent().getExtras().getBoolean("isFromRegistrationScreen", false);
            if (isFromRegistrationScreen) {
                userName.setText(getIntent().getExtras().getString("userName", ""));
                password.setText(getIntent().getExtras().getString("password", ""));
                userType = getIntent().getExtras().getString("userType", "");
                // typeCode is resolved synchronously inside checkLoginPreCheck from the userType
                // just read from the extras, so a later spinner callback that changes userType
                // does not affect this login.
                checkLoginPreCheck();
            }
        }catch(Exception e){

        }
    }

    /**
     * Shows a full-screen popup with two choices. Each choice starts its registration activity and
     * then closes the popup, and the close icon only dismisses it.
     */
    private void initiateRegistrationTypePopupWindow() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View registrationPopupView = inflater.inflate(R.layout.registration_usertype_popup, (ViewGroup) findViewById(R.id.registrationTypePopup));
            // The popup is focusable and MATCH_PARENT in both directions, so it covers the screen
            // and takes focus.
            final PopupWindow registrationTypePopup = new PopupWindow(registrationPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            registrationTypePopup.showAtLocation(registrationPopupView, Gravity.CENTER, 0, 0);
            Button customerRegistration = registrationPopupView.findViewById(R.id.customerRegistration);
            Button retailerRegistration = registrationPopupView.findViewById(R.id.retailerRegistration);
            ImageView popupClose = registrationPopupView.findViewById(R.id.registrationTypePopupClose);
            customerRegistration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), RegisterCustomerActivity.class);
                    startActivity(i);
                    if (registrationTypePopup != null) {
                        registrationTypePopup.dismiss();
                    }
                }
            });
            retailerRegistration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), RegisterRetailerActivity.class);
                    startActivity(i);
                    if (registrationTypePopup != null) {
                        registrationTypePopup.dismiss();
                    }

                }
            });
            popupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registrationTypePopup.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the forgot-password popup. Its spinner records a label in forgetUserType, and the
     * reset button validates the label and mobile number, builds a four-digit password and hands
     * both to changeForgetPasswordRequest.
     */
    private void initiateForgetPasswordPopupWindow() {
        try {

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View forgetPasswordPopupView = inflater.inflate(R.layout.forget_password_popup, (ViewGroup) findViewById(R.id.forgetPasswordPopup));
            // The popup is focusable so that the mobile-number EditText inside it can receive
            // keyboard input.
            final PopupWindow forgetPasswordPopup = new PopupWindow(forgetPasswordPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            forgetPasswordPopup.showAtLocation(forgetPasswordPopupView, Gravity.CENTER, 0, 0);
            Button passwordRestButton = forgetPasswordPopupView.findViewById(R.id.passwordRestButton);
            Button cancelForgetPasswordButton = forgetPasswordPopupView.findViewById(R.id.cancelForgetPasswordButton);
            ImageView popupClose = forgetPasswordPopupView.findViewById(R.id.forgetPasswordPopupClose);
            final EditText forgetMobileNo = forgetPasswordPopupView.findViewById(R.id.forgetMobileNo);
            Spinner spinner = forgetPasswordPopupView.findViewById(R.id.forgotUserType);
            // These are the same four labels as the main spinner. Index 0 is a placeholder, and
            // each label is later looked up in Constants.USER_TYPE_LIST_WITH_SELECT_TYPE to get
            // the code.
            List<String> categories = new ArrayList<String>();
            categories.add("Select User");
            categories.add("Customer");
            categories.add("Retailer");
            categories.add("Salesman");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) v;
                    // Shows the placeholder row in gray in the open dropdown, so it reads as a
                    // hint rather than a choice.
                    if (position == 0) {
                        tv.setTextColor(getResources().getColor(R.color.gray));
                    } else {
                        tv.setTextColor(getResources().getColor(R.color.black));
                    }
                    return v;
                }
            };
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The selected view can be null before the spinner has laid it out, so the
                    // color is set only when the view exists. The label is recorded either way.
                    if (view != null) {
                        if (position == 0) {
                            ((TextView) view).setTextColor(getResources().getColor(R.color.gray));
                        } else {
                            ((TextView) view).setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                    // For example, position 2 stores "Retailer".
                    forgetUserType = categories.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            passwordRestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Maps the chosen label to its code. A lookup that throws JSONException
                        // falls into the empty catch below, so the click then ends with no
                        // message.
                        String userType = Constants.USER_TYPE_LIST_WITH_SELECT_TYPE.getString(LoginActivity.this.forgetUserType);
                        String mobileNumber = forgetMobileNo.getText().toString();
                        // User type is checked before the mobile number, so when both are missing
                        // only the user-type prompt appears.
                        if (userType == null || userType.isEmpty() || userType.equals("")) {
                            Toast.makeText(getApplicationContext(), "Please Select the User type...", Toast.LENGTH_LONG).show();
                        } else {
                            if (mobileNumber == null || mobileNumber.isEmpty() || mobileNumber.equals("")) {
                                Toast.makeText(getApplicationContext(), "Please enter your Mobile number...", Toast.LENGTH_LONG).show();
                            } else {
                                if (!userType.isEmpty() && !userType.equals("")) {
                                    // 4-digit one-time password in the range 1000..9999
                                    int random = new SecureRandom().nextInt(9000) + 1000;
                                    // For example, nextInt returning 0 gives "1000" and 8999 gives
                                    // "9999". The string is sent as the account's new password.
                                    String newPassword = String.valueOf(random);
                                    // The popup is passed along so that only a successful response
                                    // closes it. On failure it stays open for another try.
                                    changeForgetPasswordRequest(forgetPasswordPopup, mobileNumber, userType, newPassword);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Please select userType...", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } catch (JSONException e) {

                    }
                }
            });

            cancelForgetPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel and the close icon only dismiss the popup. forgetUserType keeps the
                    // last label chosen.
                    forgetPasswordPopup.dismiss();
                }
            });
            popupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forgetPasswordPopup.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills the main spinner and keeps userType in step with its selection.
     */
    private void initiateUserTypeSpinner() {
        List<String> categories = new ArrayList<String>();
        categories.add("Select User");
        categories.add("Customer");
        categories.add("Retailer");
        categories.add("Salesman");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) v;
                if (position == 0) {
                    // The placeholder row uses the disabled color here, where the forgot-password
                    // spinner uses gray.
                    tv.setTextColor(getResources().getColor(R.color.disabled));
                } else {
                    tv.setTextColor(getResources().getColor(R.color.black));
                }
                return v;
            }
        };
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    if (position == 0) {
                        ((TextView) view).setTextColor(getResources().getColor(R.color.disabled));
                    } else {
                        ((TextView) view).setTextColor(getResources().getColor(R.color.black));
                    }
                }
                // Stores only the label. For example, position 3 stores "Salesman", which
                // checkLoginPreCheck later maps to a code.
                userType = categories.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initiateLoginAndRegister() {
        // hasFocus is ignored, so the error label hides both when a field gains focus and when it
        // loses it.
        userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                loginErrorMsg.setVisibility(View.GONE);
            }
        });
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                loginErrorMsg.setVisibility(View.GONE);
            }
        });

        // Every login click goes through the precheck, which fetches a fresh token before
        // checkLogin is called.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLoginPreCheck();
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateRegistrationTypePopupWindow();
            }
        });
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               initiateForgetPasswordPopupWindow();
            }
        });
    }
    /**
     * Writes to the single error label under the form. It stays visible until a focus change in
     * either input field hides it.
     */
    public void showErrorMsg(String msg) {
        loginErrorMsg.setText(msg);
        loginErrorMsg.setVisibility(View.VISIBLE);
    }
    /**
     * Posts the mobile number, new password and user-type code. Success requires "success" to
     * equal "true" and "oList" to hold at least one object. getJSONObject(0) throws on an empty
     * array, so an empty list takes the failure path in the catch.
     */
    private void changeForgetPasswordRequest(final PopupWindow forgetPasswordPopup,final String mobileNumber,final String userType, final String newPassword) {
        // Replaces whatever dialog pd held. Each branch below dismisses this one.
        pd = ProgressDialog.show(this, null, "Please wait...");
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("contno",mobileNumber);
            jsonBody.put("password", newPassword);
            jsonBody.put("userType", userType);

            // Stored in the field so onStop can cancel this request by TAG.
            requestQueue = Constants.getRequestQueue(this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "https://api.example/Login/Forgetpassword",
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray oList = new JSONArray();
                            try {
                                String isSuccess = response.getString("success");
                                if (isSuccess.equals("true")) {
                                    oList = response.getJSONArray("oList");
                                    JSONObject jo = oList.getJSONObject(0);
                                   Toast.makeText(LoginActivity.this, "You will get an 4 digit OTP through SMS shortly. Then you can login using this OTP...", Toast.LENGTH_LONG).show();
                                    showErrorMsg("You will get an 4 digit OTP through SMS shortly...");
                                    // On success the login screen's error label shows the SMS note
                                    // after the popup closes, so the user sees it on the form.
                                    forgetPasswordPopup.dismiss();
                                    pd.dismiss();
                                } else {
                                    Toast.makeText(LoginActivity.this, "Forgot Password Request Failed...", Toast.LENGTH_LONG).show();
                                    showErrorMsg("Forgot Password Request Failed...");
                                    pd.dismiss();
                                }

                            } catch (JSONException e) {
                                Toast.makeText(LoginActivity.this, "Forgot Password Request Failed...", Toast.LENGTH_LONG).show();
                                showErrorMsg("Forgot Password Request Failed...");
                                pd.dismiss();
                                Log.e("Volley", "Error " + e);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors only log and close the dialog. The popup and the
                    // error label are left as they were.
                    Log.e("Volley", "Error " + error);
                    pd.dismiss();
                }
            });
            // Tagged so that onStop's cancelAll(TAG) can drop it if the screen stops before the
            // response arrives.
            jsonObjReq.setTag(TAG);
            // Sets a 20-second initial timeout with up to 3 retries. Volley adds timeout times the
            // multiplier after each retry, so with 1.0f the timeouts run 20, 40, 80 and 160
            // seconds.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    1.0f));
// Adding request to request queue
            requestQueue.add(jsonObjReq);
        } catch (JSONException e) {
            Log.e("Volley", "Error " + e);
            pd.dismiss();
        }
    }
    /**
     * Validates the form and obtains the instance-ID token, then calls checkLogin. The dialog is
     * shown first, so every branch that does not reach checkLogin must dismiss it.
     */
    public void checkLoginPreCheck() {
        try {
            pd = ProgressDialog.show(this, null, "Please wait...");
            // Both inputs are trimmed, so an entry made only of spaces counts as empty at the
            // field check below.
            final String name = userName.getText().toString().trim();
            final String pass = password.getText().toString().trim();
            // Resolved now and captured by the callback. An empty result is rejected after the
            // token arrives, and a lookup that throws reaches the catch at the end, which only
            // dismisses the dialog and prints the trace.
            final String typeCode = Constants.USER_TYPE_LIST_WITH_SELECT_TYPE.getString(userType);
            // The token is fetched asynchronously. Both listeners are registered against this
            // activity, so Play services removes them when the activity stops, which matches
            // onStop cancelling the dialog.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(LoginActivity.this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            final String newToken = instanceIdResult.getToken();
                            Log.e("newToken", newToken);
                            // An empty token is reported the same way as a failed fetch.
                            if (newToken.trim().isEmpty()) {
                                pd.dismiss();
                                showErrorMsg("Google play service not available...");
                            } else {
                                    // Checks run in this order: token, then user type, then the
                                    // name and password fields.
                                    if (typeCode == null || typeCode.isEmpty() || typeCode.equals("")) {
                                        pd.dismiss();
                                        Toast.makeText(getApplicationContext(), "Please Select the User type...", Toast.LENGTH_LONG).show();
                                    } else {
                                    if (name.equals("") || pass.equals("") || typeCode.equals("")) {
                                        pd.dismiss();
                                        showErrorMsg("Please fill all the fields...");
                                    } else {
                                        // The token is passed on so checkLogin can send it as
                                        // deviceId and store it in the session.
                                        checkLogin(name, pass, typeCode, newToken);
                                    }
                                }
                            }
                        }
                    })
                    .addOnFailureListener(LoginActivity.this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            pd.dismiss();
                            showErrorMsg("Google play service not available...");
                        }
                    });
        } catch (JSONException e) {
            pd.dismiss();
            e.printStackTrace();
        }
    }
    /**
     * Posts the credentials, type code and token. The screen to open is chosen from the userType
     * the server returns in oList[0], not from the spinner. On every path the response sets either
     * a session and a new screen, or an error message.
     */
    public void checkLogin(String name,String pass,String typeCode, final String newToken) {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("UserName",name);
            jsonBody.put("Password", pass);
            jsonBody.put("UserType", typeCode);
            jsonBody.put("deviceId", newToken);

            requestQueue = Constants.getRequestQueue(this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "https://api.example/Login/UserLoginCheck",
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray oList = new JSONArray();
                            try {
                                String isSuccess = response.getString("success");
                                if (isSuccess.equals("true")) {
                                    oList = response.getJSONArray("oList");
                                    JSONObject jo = oList.getJSONObject(0);
                                    // Compares against the exact strings "Customer", "Salesman"
                                    // and "Retailer". Any other value shows a login failure and
                                    // stays on this screen.
                                    if (jo.getString("userType").equals("Customer")) {
                                        SessionManager session = new SessionManager(LoginActivity.this);
                                        // The five-argument session call is used for Customer and
                                        // Retailer, with districtId in the fourth position.
                                        session.createLoginSession(jo.getString("id"), jo.getString("userName"), jo.getString("userType"), jo.getString("districtId"), newToken);
                                        Intent i = new Intent(getApplicationContext(), MainCustomerActivity.class);
                                        // Finishing this screen before the home screen starts
                                        // keeps the login screen off the back stack, so Back from
                                        // the home screen does not return here.
                                        finish();
                                        startActivity(i);
                                        pd.dismiss();
                                    } else if (jo.getString("userType").equals("Salesman")) {
                                        try {
                                            // A salesman needs a numeric StID. For example, "12"
                                            // passes, while "abc" or "" makes parseInt throw. A
                                            // missing key throws JSONException. Either way the
                                            // inner catch reports that no stockist was found and
                                            // no session is created.
                                            String stockistId = jo.getString("StID");
                                            // Fails for a missing or non-numeric stockist id
                                            Integer.parseInt(stockistId);
                                            SessionManager session = new SessionManager(LoginActivity.this);
                                            // The six-argument overload puts the stockist id ahead
                                            // of districtId.
                                            session.createLoginSession(jo.getString("id"), jo.getString("userName"), jo.getString("userType"),stockistId, jo.getString("districtId"), newToken);
                                            Intent i = new Intent(getApplicationContext(), MainSalesmanActivity.class);
                                            finish();
                                            startActivity(i);
                                            pd.dismiss();
                                        } catch (Exception e) {
                                            Toast.makeText(LoginActivity.this, "No Stockist Details found...", Toast.LENGTH_LONG).show();
                                            showErrorMsg("No Stockist Details found...");
                                            pd.dismiss();
                                        }
                                    } else if (jo.getString("userType").equals("Retailer")) {
                                        SessionManager session = new SessionManager(LoginActivity.this);
                                        session.createLoginSession(jo.getString("id"), jo.getString("userName"), jo.getString("userType"), jo.getString("districtId"), newToken);
                                        Intent i = new Intent(getApplicationContext(), MainRetailerActivity.class);
                                        finish();
                                        startActivity(i);
                                        pd.dismiss();
                                    } else {
                                        Toast.makeText(LoginActivity.this, "User Type unable captured...", Toast.LENGTH_LONG).show();
                                        showErrorMsg("Login Failed...");
                                        pd.dismiss();
                                    }
                                } else {
                                    // Reached when "success" is anything other than the string
                                    // "true".
                                    Toast.makeText(LoginActivity.this, "Login Failed...", Toast.LENGTH_LONG).show();
                                    showErrorMsg("Login Failed...");
                                    pd.dismiss();
                                }

                            } catch (JSONException e) {
                                // A missing "success" or "oList", an empty oList, or a missing id,
                                // userName or districtId on the Customer and Retailer paths all
                                // end here with a generic failure.
                                Toast.makeText(LoginActivity.this, "Login Failed...", Toast.LENGTH_LONG).show();
                                showErrorMsg("Login Failed...");
                                pd.dismiss();
                                Log.e("Volley", "Error " + e);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport errors only log and close the dialog, with no message shown on the
                    // form.
                    Log.e("Volley", "Error " + error);
                    pd.dismiss();
                }
            });
            jsonObjReq.setTag(TAG);
            // Uses the same timing as the forgot-password request: 20 seconds at first, then
            // doubling across up to 3 retries.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    1.0f));
// Adding request to request queue
            requestQueue.add(jsonObjReq);
        } catch (JSONException e) {
            Log.e("Volley", "Error " + e);
            pd.dismiss();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if (pd != null) {
            pd.cancel();
        }
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }
}
