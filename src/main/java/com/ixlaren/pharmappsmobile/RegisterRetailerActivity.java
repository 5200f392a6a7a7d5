/*
 * Registers a retailer account through a chain of three server calls driven from one screen. On
 * start the activity fills the retailer-type spinner locally and fetches states; picking a state
 * fetches its districts. The register button checks the form, then asks the server whether the
 * mobile number is taken. If it is free, the activity generates a 4-digit code and posts it with
 * the form. On success a popup compares the typed code locally and checks the password before the
 * full profile is posted, after which LoginActivity opens. Spinner listeners write stateId,
 * districtId and rtypeId, and the request bodies read them; every request shares one tag so
 * onDestroy can cancel them all.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.ixlaren.pharmappsmobile.model.Constants;

public class RegisterRetailerActivity extends AppCompatActivity {

    /**
     * A bare object used only for its identity as a Volley tag; every request here sets it, so one
     * cancelAll(TAG) call matches all of them.
     */
    private final Object TAG = new Object();
    /**
     * Holds whichever progress dialog was shown last; each request method overwrites it, so
     * callbacks always dismiss the dialog of the most recent request.
     */
    ProgressDialog pd;
    /**
     * Reassigned from Constants.getRequestQueue before every request; onDestroy cancels tagged
     * requests on whatever queue was assigned last.
     */
    RequestQueue requestQueue;

    private Spinner state, district, rtype;
    private EditText pname, remail, roname, gst, dlno1, dlno2, dlno3, rmobile, pincode, elocation, retrefno;
    private Button registerButton;

    /**
     * Null until the first successful code request creates it; the cancel and close buttons
     * dismiss it, and so does a successful registration.
     */
    private PopupWindow registerOTPPopup;

    //Add for spinner
    JSONArray stateJson = new JSONArray();
    /**
     * Kept parallel to stateJson: entry i of the list is the "stateName" of JSON entry i, and
     * initiateStateSpinner rebuilds both together.
     */
    List<String> stateList = new ArrayList<>();

    JSONArray districtJson = new JSONArray();
    List<String> districtList = new ArrayList<>();

    /**
     * An empty string means nothing is selected, and the register button refuses to go on while
     * either id is empty. The spinner listeners fill these from the "id" field of the matched JSON
     * entry.
     */
    String stateId ="";
    String districtId ="";

    /**
     * The retailer-type spinner position as text, "0" to "2", not an id from the server.
     */
    String rtypeId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_retailer);
        // Views must be bound first, because loadRetailerType sets the adapter on rtype and the
        // state response later fills the state spinner.
        initiateTextFields();
        loadRetailerType();
        loadStateDataListFromServer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both cleanups run on destroy. The dialog is cancelled so it does not outlive the window.
        // Tagged requests are cancelled so Volley delivers no response to listeners of a finished
        // activity.
        if (pd != null) {
            pd.cancel();
        }
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

    public void initiateTextFields(){
        state = findViewById(R.id.state);
        district = findViewById(R.id.district);
        rtype = findViewById(R.id.rtype);

        pname = findViewById(R.id.pname);
        remail = findViewById(R.id.remail);
        roname = findViewById(R.id.roname);
        gst = findViewById(R.id.gst);
        dlno1 = findViewById(R.id.dlno1);
        dlno2 = findViewById(R.id.dlno2);
        dlno3 = findViewById(R.id.dlno3);
        rmobile = findViewById(R.id.rmobile);
        pincode = findViewById(R.id.pincode);
        elocation = findViewById(R.id.elocation);
        retrefno = findViewById(R.id.retrefno);

        registerButton = findViewById(R.id.registerButton);

        // The checks run in a fixed order, and only the first failing field gets a toast. For
        // example, a name of only spaces trims to "" and shows "Please enter Name..." even if
        // later fields are empty too. GST, the three licence numbers and the reference number are
        // never checked and may be blank.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(stateId!=null && !stateId.trim().equals("") && !stateId.isEmpty()) {
                        if(districtId!=null && !districtId.trim().equals("") && !districtId.isEmpty()) {
                            if(pname.getText().toString()!=null && !pname.getText().toString().trim().equals("") && !pname.getText().toString().isEmpty()) {
                                if(rtypeId!=null && !rtypeId.trim().equals("") && !rtypeId.isEmpty()) {
                                    if(remail.getText().toString()!=null && !remail.getText().toString().trim().equals("") && !remail.getText().toString().isEmpty()) {
                                        if(roname.getText().toString()!=null && !roname.getText().toString().trim().equals("") && !roname.getText().toString().isEmpty()) {
                                            if(rmobile.getText().toString()!=null && !rmobile.getText().toString().trim().equals("") && !rmobile.getText().toString().isEmpty()) {
                                                if(pincode.getText().toString()!=null && !pincode.getText().toString().trim().equals("") && !pincode.getText().toString().isEmpty()) {
                                                    if(elocation.getText().toString()!=null && !elocation.getText().toString().trim().equals("") && !elocation.getText().toString().isEmpty()) {
                                                        // This is the only entry into the network chain, and
                                                        // it is reached only when all nine checked values
                                                        // are non-empty after trimming.
                                                        checkMobileIsAlreadyRegistered();
                                                    } else {
                                                        Toast.makeText(RegisterRetailerActivity.this, "Please enter Exact Location...", Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Toast.makeText(RegisterRetailerActivity.this, "Please enter Pincode...", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(RegisterRetailerActivity.this, "Please enter Mobile...", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(RegisterRetailerActivity.this, "Please enter Owner Name...", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(RegisterRetailerActivity.this, "Please enter Email...", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(RegisterRetailerActivity.this, "Please select Retailer Type...", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(RegisterRetailerActivity.this, "Please enter Name...", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(RegisterRetailerActivity.this, "Please select district...", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(RegisterRetailerActivity.this, "Please select state...", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any unexpected exception inside the checks ends in one generic message, and
                    // no request is started.
                    Toast.makeText(RegisterRetailerActivity.this, "Please fill all the fields...", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void checkMobileIsAlreadyRegistered(){
        // The dialog is shown before the request is built. The success path, the error listener
        // and the JSONException catch each dismiss it.
        pd = ProgressDialog.show(this, null, "Validating Mobile number...");
        try {
            JSONObject params = new JSONObject();
            params.put("mobile", rmobile.getText().toString().trim());

            requestQueue = Constants.getRequestQueue(RegisterRetailerActivity.this);

            // In this reply "success" true means the number is already registered, the opposite of
            // its meaning in the other two calls.
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://portal.example/Login/Mobilenoregistrationcheck", params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        boolean success = response.getBoolean("success");
                        if(success) {
                            Toast.makeText(RegisterRetailerActivity.this, "Mobile number already Registered...", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        } else {
                            // The dialog must be dismissed before generateOTPFromServer runs. That
                            // method shows its own dialog and overwrites pd, so the old one would
                            // otherwise stay on screen with no reference left to close it.
                            pd.dismiss();
                            // 4-digit OTP in the range 1000..9999
                            String otp = String.valueOf(new SecureRandom().nextInt(9000) + 1000);
                            // The code lives only in memory. It goes to the server here and is
                            // passed on to the popup, which compares it with what the user types.
                            generateOTPFromServer(otp);

                        }

                    } catch (JSONException e) {
                        Log.e("Volley", "Error " + e);
                        Toast.makeText(RegisterRetailerActivity.this, "Details not Saved. Please try again...", Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }

                }
            },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Volley", "Error " + error);
                            Toast.makeText(RegisterRetailerActivity.this, "Details not Saved. Please try again...", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    }) ;

            req.setTag(TAG);
            // Gives a 20 s timeout and up to 3 retries. With the default multiplier of 1, each
            // retry doubles the timeout: 20 s, then 40 s, 80 s and 160 s. Each retry re-sends the
            // same POST body.
            req.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(req);

        } catch (JSONException e) {
            Log.e("Volley", "Error " + e);
            Toast.makeText(this, "Details not Saved. Please try again...", Toast.LENGTH_LONG).show();
            pd.dismiss();
        }
    }

    /**
     * strOTP is final so the success listener can hand the same string to the popup. The body
     * repeats the form fields, and the trimmed mobile is sent both as "rmobile" and as "rouser".
     */
    public void generateOTPFromServer(final String strOTP){
        pd = ProgressDialog.show(this, null, "Generating OTP...");
        try {
            JSONObject params = new JSONObject();

            params.put("rmobile",  rmobile.getText().toString().trim());
            params.put("otp", strOTP);
            params.put("state", stateId);
            params.put("district" , districtId);
            params.put("rtype", rtypeId);
            params.put("pname", pname.getText().toString().trim());
            params.put("elocation", elocation.getText().toString().trim());
            params.put("dlno1",dlno1.getText().toString().trim());
            params.put("dlno2", dlno2.getText().toString().trim());
            params.put("dlno3", dlno3.getText().toString().trim());
            params.put("gst", gst.getText().toString().trim());
            params.put("remail", remail.getText().toString().trim());
            params.put("roname", roname.getText().toString().trim());
            params.put("rouser", rmobile.getText().toString().trim());
            params.put("retrefno", retrefno.getText().toString().trim());
            params.put("pincode", pincode.getText().toString().trim());

            requestQueue = Constants.getRequestQueue(RegisterRetailerActivity.this);

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://portal.example/Login/RetailerOTPSent", params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        boolean success = response.getBoolean("success");
                        if(success) {
                            pd.dismiss();
                            // The mobile is read again from the field when the response arrives
                            // and shown in the popup. It is also used there to reject a password
                            // equal to it.
                            showCompleteRegisterPopup(strOTP, rmobile.getText().toString().trim());
                        } else {
                            Toast.makeText(RegisterRetailerActivity.this, "Details not Saved. Please try again...", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    } catch (JSONException e) {
                        Log.e("Volley", "Error " + e);
                        Toast.makeText(RegisterRetailerActivity.this, "Details not Saved. Please try again...", Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }

                }
            },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Volley", "Error " + error);
                            Toast.makeText(RegisterRetailerActivity.this, "Details not Saved. Please try again...", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    }) ;

            req.setTag(TAG);
            req.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(req);

        } catch (JSONException e) {
            Log.e("Volley", "Error " + e);
            Toast.makeText(this, "Details not Saved. Please try again...", Toast.LENGTH_LONG).show();
            pd.dismiss();
        }
    }

    @SuppressWarnings("deprecation")
    private void showCompleteRegisterPopup(final String sentOTP, final String mobile) {
        try{
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.register_otp_popup, (ViewGroup) findViewById(R.id.registerOTPPopup));
            registerOTPPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT , true);
            registerOTPPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);

            TextView rouser = layout.findViewById(R.id.rouser);

            final EditText otp = layout.findViewById(R.id.otp);
            final EditText password = layout.findViewById(R.id.password);
            final EditText retypepassword = layout.findViewById(R.id.retypepassword);

            Button registerOTPButton = layout.findViewById(R.id.registerOTPButton);
            Button cancelOTPButton = layout.findViewById(R.id.cancelOTPButton);
            ImageView closeButton = layout.findViewById(R.id.registerOTPPopupClose);

            rouser.setText(mobile);

            registerOTPButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The rules apply in order: the trimmed code must equal sentOTP, the
                        // password must differ from the mobile, both password fields must match,
                        // and the password must be at least 5 characters after trimming. For
                        // example, "abcd" typed twice fails only the length rule. No network call
                        // happens until every rule passes.
                        if(sentOTP.equals(otp.getText().toString().trim())){
                            if(mobile.equals(password.getText().toString().trim())) {
                                Toast.makeText(RegisterRetailerActivity.this, "Cannot use Username as Password...", Toast.LENGTH_LONG).show();
                            } else if(retypepassword.getText().toString().trim().equals(password.getText().toString().trim())){
                                if(!password.getText().toString().trim().equals("") && password.getText().toString().trim().length()>=5){
                                    // The untrimmed text is passed on even though the checks used
                                    // trimmed values, so " abcde " reaches the server with its
                                    // spaces.
                                    confirmSaveProfileData(otp.getText().toString(), password.getText().toString());
                                } else {
                                    Toast.makeText(RegisterRetailerActivity.this, "password length is too short. Required length is minimum 5..", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(RegisterRetailerActivity.this, "Passwords are not Matched...", Toast.LENGTH_LONG).show();
                            }

                        }else {
                            Toast.makeText(RegisterRetailerActivity.this, "Please enter a valid OTP...", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(RegisterRetailerActivity.this, "Please fill all the fields...", Toast.LENGTH_LONG).show();
                    }
                }
            });

            cancelOTPButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the popup drops the generated code. Pressing register again repeats
                    // the mobile check and generates a new code.
                    registerOTPPopup.dismiss();
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    registerOTPPopup.dismiss();
                }
            });

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the complete form with the password (sent under both password keys) and the typed
     * code. This is the last call in the chain.
     */
    public void confirmSaveProfileData(String otp, String password){
        pd = ProgressDialog.show(this, null, "Please wait...");
        try {

            JSONObject params = new JSONObject();

            params.put("state", stateId);
            params.put("district" , districtId);
            params.put("rtype", rtypeId);
            params.put("pname", pname.getText().toString().trim());
            params.put("elocation", elocation.getText().toString().trim());
            params.put("dlno1",dlno1.getText().toString().trim());
            params.put("dlno2", dlno2.getText().toString().trim());
            params.put("dlno3", dlno3.getText().toString().trim());
            params.put("gst", gst.getText().toString().trim());
            params.put("rmobile",  rmobile.getText().toString().trim());
            params.put("remail", remail.getText().toString().trim());
            params.put("roname", roname.getText().toString().trim());
            params.put("rouser", rmobile.getText().toString().trim());
            params.put("retrefno", retrefno.getText().toString().trim());
            params.put("pincode", pincode.getText().toString().trim());
            params.put("password", password);
            params.put("retypepassword", password);
            params.put("otp", otp);

            requestQueue = Constants.getRequestQueue(RegisterRetailerActivity.this);

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://portal.example/Login/RetailerRegistration", params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        boolean success = response.getBoolean("success");
                        if(success) {
                            pd.dismiss();
                            Toast.makeText(RegisterRetailerActivity.this, "Registration Completed...", Toast.LENGTH_LONG).show();
                            // On success the popup is closed before LoginActivity starts. finish()
                            // then removes this screen, so Back does not return to the filled
                            // form.
                            if(registerOTPPopup!=null){
                                registerOTPPopup.dismiss();
                            }
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // Failure leaves the popup open, so the user can press its register
                            // button again to retry with the same code and password.
                            Toast.makeText(RegisterRetailerActivity.this, "Details not Saved. Please try again...", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }

                    } catch (JSONException e) {
                        Log.e("Volley", "Error " + e);
                        Toast.makeText(RegisterRetailerActivity.this, "Details not Saved. Please try again...", Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }

                }
            },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Volley", "Error " + error);
                            Toast.makeText(RegisterRetailerActivity.this, "Details not Saved. Please try again...", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    }) ;

            req.setTag(TAG);
            req.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(req);

        } catch (JSONException e) {
            Log.e("Volley", "Error " + e);
            Toast.makeText(this, "Details not Saved. Please try again...", Toast.LENGTH_LONG).show();
            pd.dismiss();
        }
    }

    /**
     * The three entries are fixed in code, so their order decides the ids: "Hospital Pharmacy" is
     * "0", "Medical Store" is "1" and "Chain Pharmacy" is "2".
     */
    public void loadRetailerType() {
        List<String> list = new ArrayList<>();
        list.add("Hospital Pharmacy");
        list.add("Medical Store");
        list.add("Chain Pharmacy");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        rtype.setAdapter(adapter);
        rtype.setSelection(0);
        rtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Only the position is stored; reordering the list above changes which id each
                // label sends.
                rtypeId = String.valueOf(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }


        });
    }

    public void loadStateDataListFromServer(){
        // This request runs once from onCreate, and its response is the only thing that fills the
        // state spinner.
        requestQueue = Constants.getRequestQueue(this.getApplication());

        JsonArrayRequest req = new JsonArrayRequest(Request.Method.POST, "https://portal.example/Common/getStates",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        // Each state response replaces both stateJson and stateList and installs a
                        // new adapter and listener.
                        initiateStateSpinner(jsonArray);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure it only logs. The state spinner stays empty, stateId stays "" and the
                // register button keeps showing "Please select state...".
                Log.e("Volley", "Error " + error);
            }
        });

        // Adding request to request queue
        req.setTag(TAG);
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(req);

    }

    /**
     * Called from the state listener with the matched id. If building the body throws
     * JSONException, the empty catch means no request is sent and the district list stays as it
     * was.
     */
    public void loadDistrictDataListFromServer(String selectedStateId){
        try{
            requestQueue = Constants.getRequestQueue(this);

            JSONObject params = new JSONObject();
            params.put("stateId", selectedStateId);

            JsonArrayRequest req = new JsonArrayRequest(Request.Method.POST, "https://portal.example/Common/getCities", params,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray jsonArray) {

                            // Each district response replaces districtJson and districtList
                            // together and installs a new adapter.
                            initiateDistrictSpinner(jsonArray);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Volley", "Error " + error);
                }
            });
            req.setTag(TAG);
            req.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(req);
        } catch (JSONException e) {}

    }

    /**
     * If any entry lacks "stateName", the loop stops. The list is reset to empty and stateId is
     * cleared, but stateJson keeps the array that failed to parse.
     */
    public void initiateStateSpinner(JSONArray jsonarray){
        stateJson = jsonarray;
        try {
            stateList = new ArrayList<>();
            for(int i = 0; i < stateJson.length() ; i++) {
                JSONObject jsonobject = stateJson.getJSONObject(i);
                stateList.add(jsonobject.getString("stateName"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            stateList = new ArrayList<>();
            stateId = "";
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, stateList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        state.setAdapter(adapter);
        state.setSelection(-1);
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // The name at the chosen position is matched back to an id by scanning stateJson
                // for an equal "stateName", not by index. The loop does not stop at the first hit,
                // so if two entries share a name, the later id wins and districts are requested
                // once per match.
                String selectedName = stateList.get(position);
                try {
                    for(int i = 0; i < stateJson.length() ; i++) {
                        JSONObject jsonobject = stateJson.getJSONObject(i);
                        if(jsonobject.getString("stateName").equals(selectedName)) {
                            stateId = jsonobject.getString("id");
                            loadDistrictDataListFromServer(stateId);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure during lookup clears stateId, which blocks registration
                    // until another state is picked.
                    stateId = "";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // districtId is not reset here or on a state change; it changes only when the
                // district spinner reports a selection or nothing selected.
                stateId = "";
            }


        });

    }

    /**
     * This mirrors initiateStateSpinner, except that a parse failure empties districtList without
     * clearing districtId.
     */
    public void initiateDistrictSpinner(JSONArray jsonarray){
        districtJson = jsonarray;
        try {
            districtList = new ArrayList<>();
            for(int i = 0; i < districtJson.length() ; i++) {
                JSONObject jsonobject = districtJson.getJSONObject(i);
                districtList.add(jsonobject.getString("cityName"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            districtList = new ArrayList<>();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, districtList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        district.setAdapter(adapter);
        district.setSelection(-1);
        district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // The lookup works by "cityName" in the same way, and the last matching entry's id
                // wins. Unlike the state listener, it starts no further request.
                String selectedName = districtList.get(position);
                try {
                    for(int i = 0; i < districtJson.length() ; i++) {
                        JSONObject jsonobject = districtJson.getJSONObject(i);
                        if(jsonobject.getString("cityName").equals(selectedName)) {
                            districtId = jsonobject.getString("id");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Clearing the id here makes the click handler stop at "Please select district..."
                // until a district is chosen again.
                districtId = "";
            }


        });

    }

}
