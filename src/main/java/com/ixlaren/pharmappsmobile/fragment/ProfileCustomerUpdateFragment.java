/*
 * Lets a logged-in customer edit their name and address, and start a mobile-number change from the
 * same screen. Once the host activity exists, the session supplies the user's "Id" and the
 * fragment arguments fill the fields. Two click handlers then lead either to the profile update
 * request or to a popup for changing the mobile number. The popup flow chains three requests: a
 * mobile check, then an OTP send carrying a four-digit code made on the device, then the change
 * request once the typed code matches. Every request shares one tag, one queue field and the `pd`
 * dialog field, so onDestroy can cancel them together.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.session.SessionManager;
import com.ixlaren.pharmappsmobile.model.Constants;

import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileCustomerUpdateFragment extends Fragment {

    /**
     * Assigned only through setOnFragmentInteractionListener, so it stays null until a host sets
     * it.
     */
    OnFragmentInteractionListener mListener;
    /**
     * Shared by all four network methods. Two of them show a new dialog here, while
     * generateOTPFromServer and confirmChangeUsernameData only dismiss whatever dialog the field
     * holds. onStop and onDestroy cancel it when it is non-null.
     */
    private ProgressDialog pd;
    RequestQueue requestQueue;
    /**
     * A private object identity used as the tag on every request, so cancelAll in onDestroy
     * removes only requests tagged by this fragment instance.
     */
    private final Object TAG= new Object();
    /**
     * Filled from the session in onActivityCreated; the click handlers read only its "Id" entry.
     */
    HashMap <String,String> userData;
    EditText customerAddress, customerName;
    TextView customerMobile;
    /**
     * Kept as a field so the success callback in confirmChangeUsernameData can close the popup
     * after the change is accepted.
     */
    private PopupWindow changeUsernamePopup;
    SessionManager session;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_profile_customer_update,container,false);
    }

    /**
     * Views are looked up through getActivity() rather than the fragment's own view, so setup runs
     * here, once the activity's views exist. checkLogin runs before the user details are read, and
     * userData must be assigned before initiateSetUp wires the click handlers that use it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Collapses the shared app bar with animation so the form is not pushed down by an
        // expanded header.
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.app_bar);
        appBarLayout.setExpanded(false, true);

        session = new SessionManager(getActivity());
        session.checkLogin();
        userData = session.getUserDetails();
        initiateSetUp();
    }

    /**
     * Cancels a visible progress dialog so it does not stay attached while the fragment is no
     * longer shown.
     */
    @Override
    public void onStop() {
        if(pd!=null) {
            pd.cancel();
        }
        super.onStop();
    }

    /**
     * Besides closing the dialog, this drops every pending request with this fragment's tag.
     * Volley does not deliver responses for cancelled requests, so no callback touches the views
     * of a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if(pd!=null){
            pd.cancel();
        }
        if(requestQueue!=null){
            requestQueue.cancelAll(TAG);
        }
        super.onDestroy();
    }

    /**
     * Requires non-null arguments and requires the named views to exist in the activity's layout;
     * otherwise a NullPointerException is thrown. The mobile number is shown in a read-only
     * TextView, while name and address are editable.
     */
    public void initiateSetUp(){

        String cusName = getArguments().getString("cusName");
        String mobile = getArguments().getString("mobile");
        // The address value is read from the "email" argument key and shown in the email edit
        // text, but it is sent to the server as "address".
        String address = getArguments().getString("email");

        customerMobile = getActivity().findViewById(R.id.customerMobileTextView);
        customerName = getActivity().findViewById(R.id.customerNameEditText);
        customerAddress = getActivity().findViewById(R.id.customerEmailEditText);

        customerMobile.setText(mobile);
        customerName.setText(cusName);
        customerAddress.setText(address);

        //Change Username
        getActivity().findViewById(R.id.changeUsernameInUpdateScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeUsernamePopup(userData.get("Id"));
            }
        });

        //Update Profile
        getActivity().findViewById(R.id.updateProfileInUpdateScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order name, address, mobile, and only the first empty field
                // gets a toast. For example, a name of "   " trims to "" and shows "Please enter
                // Name...". The trimmed comparison already covers the isEmpty check. The mobile is
                // checked here but is not sent by saveProfileDataToServer.
                if(!customerName.getText().toString().trim().equals("")
                        && !customerName.getText().toString().isEmpty()){
                    if(!customerAddress.getText().toString().trim().equals("")
                            && !customerAddress.getText().toString().isEmpty()){
                        if(!customerMobile.getText().toString().trim().equals("")
                                && !customerMobile.getText().toString().isEmpty()){
                            saveProfileDataToServer(userData.get("Id"),
                                    customerName.getText().toString().trim(),
                                    customerAddress.getText().toString().trim());
                        } else {
                            Toast.makeText(getContext(),"Please enter Mobile...", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getContext(),"Please enter Address...", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(),"Please enter Name...", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Posts the customer id, name and address. A true "success" flag closes the dialog, shows a
     * toast and pops back to the previous screen; a false flag keeps the user on the form. A
     * response without a boolean "success" throws JSONException and shows "Error Occurred...".
     */
    public void saveProfileDataToServer(String customerId, String customerName,
                                        String address){
        // Shown before the try block so the catch below always has a dialog to dismiss.
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try{

            String URL = "https://medshop.example/Customer/UpdateCustomerProfile";

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("customerId",customerId);
            jsonBody.put("customerName",customerName);
            jsonBody.put("address", address);

            requestQueue = Constants.getRequestQueue(getContext());

            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                boolean status = response.getBoolean("success");
                                if (status == true) {

                                    pd.dismiss();
                                    Toast.makeText(getContext(),"Details Updated...", Toast.LENGTH_LONG).show();
                                    // Returns to the previous screen only after the server
                                    // confirms the update.
                                    getActivity().onBackPressed();
                                } else {
                                    Toast.makeText(getContext(),"Details not Updated...", Toast.LENGTH_LONG).show();
                                    pd.dismiss();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getContext(),"Error Occurred...", Toast.LENGTH_LONG).show();
                                pd.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getContext(),"Network Error Occurred...", Toast.LENGTH_LONG).show();
                    pd.dismiss();
                }
            });
            jsonObjectRequest.setTag(TAG);
            // Allows a 20000 ms first timeout and up to 3 retries. With the default backoff
            // multiplier of 1, each retry doubles the timeout, giving 20, 40, 80 and 160 seconds
            // before the error listener runs.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);

        }catch (JSONException e){
            Toast.makeText(getContext(),"Error Occurred...", Toast.LENGTH_LONG).show();
            pd.dismiss();
        }
    }



    /**
     * Opens a focusable, full-screen popup in its first stage, which shows the new-mobile field
     * and the check button. One OTP is generated per opening and captured by the listeners below,
     * so reopening the popup makes a new code. Any exception while building the popup is only
     * printed, and no popup state is kept beyond the changeUsernamePopup field.
     */
    private void showChangeUsernamePopup(String dbUserId){
        try{
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final View layout = layoutInflater.inflate(R.layout.popup_change_username,getActivity().findViewById(R.id.changeUsernamePopup));
            changeUsernamePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);

            changeUsernamePopup.showAtLocation(layout, Gravity.CENTER,0,0);

            final EditText currentUsername = layout.findViewById(R.id.currentUsername);
            final EditText currentOTP = layout.findViewById(R.id.currentOTP);
            final Button checkButton = layout.findViewById(R.id.usernameCheckButton);
            final Button changeButton = layout.findViewById(R.id.usernameChangeButton);
            final Button cancelButton = layout.findViewById(R.id.cancelChangeUsernameButton);
            final ImageView closeButton = layout.findViewById(R.id.changeUsernamePopupClose);
            final TextView messageView = layout.findViewById(R.id.showMessage);

            //Set it to default
            currentUsername.setVisibility(View.VISIBLE);
            checkButton.setVisibility(View.VISIBLE);
            changeButton.setVisibility(View.GONE);
            currentOTP.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);

            //Generate 4 Digit OTP
            int otpVal = new SecureRandom().nextInt(9000)+1000;
            final String strSystemOTP = String.valueOf(otpVal);

            //Check new username in server
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = currentUsername.getText().toString().trim();
                    if(!phone.equals("") && !phone.isEmpty()){
                        checkUsernameInServer(layout,phone,strSystemOTP);
                    } else {
                        Toast.makeText(getContext(),"Please provide new Mobile...", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Active only after generateOTPFromServer reveals it. The number is read again from
            // the now-hidden field, which still holds what the user typed in the first stage.
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = currentUsername.getText().toString().trim();
                    String otp = currentOTP.getText().toString().trim();

                    if(otp.equals("") || otp.isEmpty()){
                        Toast.makeText(getContext(),"Please provide OTP...", Toast.LENGTH_LONG).show();
                    } else {
                        if(!phone.equals("") && !phone.isEmpty()){
                            // This is an exact string comparison after trimming. " 4821 " matches
                            // "4821", but "04821" does not.
                            if(strSystemOTP.equals(otp)){
                                // Passes the device-side code, which at this point equals what the
                                // user typed, so the request carries the same value in both of its
                                // OTP keys.
                                confirmChangeUsernameData(dbUserId, phone, strSystemOTP);
                            } else {
                                Toast.makeText(getContext(),"Please enter a valid OTP...", Toast.LENGTH_LONG).show();
                            }
                        } else {
                                Toast.makeText(getContext(),"Please provide new Mobile...", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeUsernamePopup.dismiss();
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeUsernamePopup.dismiss();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the new number to the mobile check. Here a true "success" means the number is already
     * registered, so the flow stops. A false flag moves on to generateOTPFromServer, which is why
     * this callback does not dismiss the dialog on that branch.
     */
    public void checkUsernameInServer(View layout, String username, String strSystemOTP){
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try{

            String URL = "https://medshop.example/login/CustomerMobileCheck";

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mobile",username);

            requestQueue = Constants.getRequestQueue(getContext());

            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                boolean status = response.getBoolean("success");
                                if (status == true) {

                                    pd.dismiss();
                                    Toast.makeText(getContext(),"This Mobile is already Registered...", Toast.LENGTH_LONG).show();
                                } else {
                                    // The dialog shown above stays open; the callbacks of
                                    // generateOTPFromServer dismiss it.
                                    generateOTPFromServer(layout,username,strSystemOTP);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getContext(),"Error Occurred...", Toast.LENGTH_LONG).show();
                                pd.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getContext(),"Network Error Occurred...", Toast.LENGTH_LONG).show();
                    pd.dismiss();
                }
            });
            jsonObjectRequest.setTag(TAG);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);

        }catch (JSONException e){
            Toast.makeText(getContext(),"Error Occurred...", Toast.LENGTH_LONG).show();
            pd.dismiss();
        }
    }

    /**
     * Shows no dialog of its own and dismisses the one left open by checkUsernameInServer. It
     * sends the number together with the device-generated code, so the server can deliver that
     * code by SMS.
     */
    public void generateOTPFromServer(View layout, String mobile, String sysGenOTP){
        try{

            String URL = "https://medshop.example/Customer/CustomerUserNameOTPSent";

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mobile", mobile);
            jsonBody.put("sysGenOTP", sysGenOTP);

            requestQueue = Constants.getRequestQueue(getContext());

            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                boolean status = response.getBoolean("success");
                                if (status == true) {

                                    pd.dismiss();
                                    // Switches the popup to its second stage: it hides the number
                                    // field and check button, and shows the OTP field, the change
                                    // button and the message text.
                                    layout.findViewById(R.id.currentUsername).setVisibility(View.GONE);
                                    layout.findViewById(R.id.usernameCheckButton).setVisibility(View.GONE);
                                    layout.findViewById(R.id.usernameChangeButton).setVisibility(View.VISIBLE);
                                    layout.findViewById(R.id.currentOTP).setVisibility(View.VISIBLE);
                                    layout.findViewById(R.id.showMessage).setVisibility(View.VISIBLE);

                                    Toast.makeText(getContext(),"Your will get a SMS shortly...", Toast.LENGTH_LONG).show();
                                } else {
                                    pd.dismiss();
                                    Toast.makeText(getContext(),"Error occurred...", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getContext(),"Error Occurred...", Toast.LENGTH_LONG).show();
                                pd.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getContext(),"Network Error Occurred...", Toast.LENGTH_LONG).show();
                    pd.dismiss();
                }
            });
            jsonObjectRequest.setTag(TAG);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);

        }catch (JSONException e){
            Toast.makeText(getContext(),"Error Occurred...", Toast.LENGTH_LONG).show();
            pd.dismiss();
        }
    }

    /**
     * Sends the new number under both "userName" and "mobile", and the code under both "otp" and
     * "sysGenOTP". On success it closes the popup when one exists. The user data held in userData
     * is not updated here.
     */
    public void confirmChangeUsernameData(String customerId, String userName, String otp){
        try{

            String URL = "https://medshop.example/Customer/CustomerUserNameChange";

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("customerId", customerId);
            jsonBody.put("userName", userName);
            jsonBody.put("mobile", userName);
            jsonBody.put("otp", otp);
            jsonBody.put("sysGenOTP", otp);

            requestQueue = Constants.getRequestQueue(getContext());

            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                boolean status = response.getBoolean("success");
                                if (status == true) {

                                    pd.dismiss();
                                    if(changeUsernamePopup!=null) {
                                        changeUsernamePopup.dismiss();
                                    }
                                    Toast.makeText(getContext(),"Your Mobile has Changed...", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getContext(),"Details not Updated...", Toast.LENGTH_LONG).show();
                                    pd.dismiss();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getContext(),"Error Occurred...", Toast.LENGTH_LONG).show();
                                pd.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getContext(),"Network Error Occurred...", Toast.LENGTH_LONG).show();
                    pd.dismiss();
                }
            });
            jsonObjectRequest.setTag(TAG);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);

        }catch (JSONException e){
            Toast.makeText(getContext(),"Error Occurred...", Toast.LENGTH_LONG).show();
            pd.dismiss();
        }
    }


    /**
     * Stores the host callback; passing null clears it.
     */
    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }


    /**
     * A host implements this to receive a page position plus an extras Bundle through onLoadPage.
     */
    public interface OnFragmentInteractionListener {
        void onLoadPage(int position, Bundle extras);
    }
}
