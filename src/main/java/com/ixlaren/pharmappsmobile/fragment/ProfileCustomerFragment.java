/*
 * Shows the logged-in customer's profile fetched from a server with Volley, and offers a password
 * change popup and a screen for updating the profile. onActivityCreated checks the session, reads
 * the user map and calls initiateSetUp, which sets up both buttons and starts
 * loadDataBasicDataFromServer. A successful response fills personalData, and showProfileData
 * copies it into the screen. The password popup checks its input against personalData, and
 * saveChangePasswordData posts the new password and reloads the profile when the server reports
 * success. Both requests share one progress dialog and one request tag, and the dialog and pending
 * requests are cancelled when the fragment stops or is destroyed.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.model.Customer;
import com.ixlaren.pharmappsmobile.session.SessionManager;
import com.ixlaren.pharmappsmobile.model.Constants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileCustomerFragment extends Fragment {
    /**
     * Set only through setOnFragmentInteractionListener in this class, so it may be null.
     */
    OnFragmentInteractionListener mListener;
    /**
     * Fetched again from Constants.getRequestQueue before each request and kept so onDestroy can
     * cancel by tag.
     */
    RequestQueue requestQueue;
    /**
     * A plain object used only for its identity, so cancelAll(TAG) removes this fragment
     * instance's requests and no others.
     */
    private final Object TAG = new Object();
    /**
     * One dialog shared by both requests, and each new request replaces it with the dialog it
     * shows.
     */
    ProgressDialog pd;
    SessionManager session;
    /**
     * Null until the first successful profile response, and both buttons reload instead of acting
     * while it is null.
     */
    Customer personalData;
    /**
     * Session map read in onActivityCreated, and this class uses its Id and userName entries.
     */
    HashMap<String, String> userData;
    /**
     * Kept in a field so the cancel buttons and the success handler of the password request can
     * dismiss it.
     */
    private PopupWindow changePasswordPopup;

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener mListener){
        this.mListener = mListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_customer, container, false);
        return  view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Collapses the app bar with animation while the profile is shown.
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.app_bar);
        appBarLayout.setExpanded(false, true);

        session = new SessionManager(getActivity());

        session.checkLogin();
        userData = session.getUserDetails();
        // Must run after userData is assigned, because the load it starts reads the Id from that
        // map.
        initiateSetUp();
    }

    @Override
    public void onStop() {
        // Cancels a dialog still showing so it does not stay on screen after the fragment is no
        // longer visible.
        if (pd != null) {
            pd.cancel();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (pd != null) {
            pd.cancel();
        }
        if (requestQueue != null) {
            // Volley does not deliver responses for cancelled requests, so no callback touches
            // this fragment after it is destroyed.
            requestQueue.cancelAll(TAG);
        }
        super.onDestroy();
    }

    public void initiateSetUp() {
        getActivity().findViewById(R.id.changePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the profile has not loaded yet, the fragment reloads it instead of opening
                // the popup.
                if (personalData == null) {
                    Toast.makeText(getContext(), "Trying to reload data...", Toast.LENGTH_LONG).show();
                    loadDataBasicDataFromServer();
                    return;
                }
                // The popup takes the id and username from the session map, not from the server
                // response.
                String userId = userData.get("Id");
                String userName = userData.get("userName");
                showChangePasswordPopup(userId, userName);
            }
        });
        getActivity().findViewById(R.id.updateProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If personalData is still null, the NullPointerException is caught below and a
                // reload starts instead.
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("cusName", personalData.getCustomerName());
                    bundle.putString("mobile", personalData.getMobile());
                    // The value under the email key comes from getAddress, the same field
                    // showProfileData writes into customerEmail.
                    bundle.putString("email", personalData.getAddress());
                    Fragment fragment = new ProfileCustomerUpdateFragment();
                    fragment.setArguments(bundle);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // Hides this fragment and adds the update fragment on top of it.
                    // findFragmentByTag only finds this fragment if it was added with its class
                    // name as the tag. Because the transaction is on the back stack, pressing Back
                    // removes the update fragment and shows this one again.
                    ft.hide(fm.findFragmentByTag(ProfileCustomerFragment.class.getName()));
                    ft.add(R.id.fragmentContent, fragment, fragment.getClass().getName());
                    ft.addToBackStack(fragment.getClass().getName());
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.commit();
                }
                catch (Exception e){
                    Toast.makeText(getContext(), "Trying to reload data...", Toast.LENGTH_LONG).show();
                    loadDataBasicDataFromServer();
                }
            }
        });
        loadDataBasicDataFromServer();
    }

    public void showProfileData() {
        try {
            // With no data loaded the fields keep their current text and no message is shown.
            if (personalData != null) {
                ((TextView)getActivity().findViewById(R.id.customerName)).setText(personalData.getCustomerName());
                ((TextView)getActivity().findViewById(R.id.customerMobile)).setText(personalData.getMobile());
                ((TextView)getActivity().findViewById(R.id.customerEmail)).setText(personalData.getAddress());
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Error occurred. Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    public void loadDataBasicDataFromServer() {
        // The dialog is shown before the request is sent, and every response, error and exception
        // path dismisses it.
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            JSONObject params = new JSONObject();
            // The request body is a JSON object with one key, customerId, taken from the session
            // Id.
            params.put("customerId", userData.get("Id"));

            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, "https://orders-portal.example/Customer/GetCustomer",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing or non-boolean success field throws a JSONException, which
                            // the catch below reports as an error.
                            Boolean isSuccessResponse = response.getBoolean("success");

                            if (isSuccessResponse) {
                                // Only the first entry of oList is read, and an empty array throws
                                // a JSONException here.
                                JSONObject customerJson = response.getJSONArray("oList").getJSONObject(0);
                                personalData = new Customer();
                                personalData.setCustomerId(customerJson.getString("customerId"));
                                personalData.setCustomerName(customerJson.getString("customerName"));
                                personalData.setMobile(customerJson.getString("mobile"));
                                personalData.setAddress(customerJson.getString("address"));
                                personalData.setUserName(customerJson.getString("userName"));
                                // The password is kept so the change-password popup can check the
                                // current password on the device before sending.
                                personalData.setPassword(customerJson.getString("password"));
                                showProfileData();
                                pd.dismiss();
                            }
                            else {
                                Toast.makeText(getContext(), "No details found...", Toast.LENGTH_LONG).show();
                                pd.dismiss();
                            }
                        }
                        catch (JSONException ex) {
                            Toast.makeText(getContext(), "Error Occurred...", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getContext(), "Network Error Occurred...", Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }
                }
            );

            postRequest.setTag(TAG);
            // The timeout starts at 20,000 ms and up to 3 retries follow. With Volley's default
            // backoff multiplier of 1, each retry doubles the timeout, giving 20, 40, 80 and 160
            // seconds across the four attempts.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding to the queue sends the request in the background, and the listeners above run
            // on the main thread when it finishes.
            requestQueue.add(postRequest);
        }
        catch (JSONException e) {
            Toast.makeText(getContext(), "Error Occurred...", Toast.LENGTH_LONG).show();
            pd.dismiss();
        }
    }

    private void showChangePasswordPopup(final String dbUserId, final String dbUsername) {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_change_password,
                    getActivity().findViewById(R.id.changePasswordPopup));

            // The popup fills the screen, and passing true makes it focusable so its text fields
            // can take keyboard input.
            changePasswordPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // display the popup in the center
            changePasswordPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);

            final EditText currentPassword = layout.findViewById(R.id.currentPassword);
            final EditText newPassword = layout.findViewById(R.id.newPassword);
            final EditText retypeNewPassword = layout.findViewById(R.id.retypeNewPassword);
            Button changePassword = layout.findViewById(R.id.passwordChangeButton);
            Button cancelChangePassword = layout.findViewById(R.id.cancelChangePasswordButton);
            ImageView cancelPopupView = layout.findViewById(R.id.changePasswordPopupClose);

            changePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currentPass = currentPassword.getText().toString();
                    String newPass = newPassword.getText().toString();
                    String repeat = retypeNewPassword.getText().toString();
                    // The current password is compared with the one from the last loaded profile,
                    // which a successful change refreshes.
                    String oldPass = personalData.getPassword().trim();

                    // Checks run in order and only the first failure shows a toast: empty new,
                    // retype or current password, then new and retype not matching, then a wrong
                    // current password, then a new password equal to the username. Comparisons
                    // trim both sides, so "abc " and "abc" count as matching.
                    // saveChangePasswordData receives newPass as it was typed.
                    if (newPass.equals("") || newPass.isEmpty())
                        Toast.makeText(getContext(), "Please provide new password...", Toast.LENGTH_LONG).show();
                    else if (repeat.equals("") || repeat.isEmpty())
                        Toast.makeText(getContext(), "Please provide retype password...", Toast.LENGTH_LONG).show();
                    else if (currentPass.equals("") || currentPass.isEmpty())
                        Toast.makeText(getContext(), "Please provide current password...", Toast.LENGTH_LONG).show();
                    else if (!newPass.trim().equals(repeat.trim()))
                        Toast.makeText(getContext(), "New Passwords does not match...", Toast.LENGTH_LONG).show();
                    else if (!currentPass.trim().equals(oldPass.trim()))
                        Toast.makeText(getContext(), "Current Passwords does not match...", Toast.LENGTH_LONG).show();
                    else if (dbUsername.trim().equals(newPass.trim()))
                        Toast.makeText(getContext(), "Not possible to set Username as Password...", Toast.LENGTH_LONG).show();
                    else
                        saveChangePasswordData(dbUserId, newPass);
                }
            });

            // Closes the popup without sending anything, the same as the close icon below.
            cancelChangePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changePasswordPopup.dismiss();
                }
            });

            cancelPopupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changePasswordPopup.dismiss();
                }
            });
        }
        catch (Exception e) {
            // Errors while building the popup are only printed, so the user may see no popup and
            // no message.
            e.printStackTrace();
        }
    }

    /**
     * Posts customerId and password as JSON and uses the same tag, shared dialog and retry policy
     * as the profile load.
     */
    private void saveChangePasswordData(final String dbUserId, final String newPassword) {
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            JSONObject params = new JSONObject();
            params.put("customerId", dbUserId);
            params.put("password", newPassword);

            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, "https://orders-portal.example/Customer/CustomerPasswordChange",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Boolean isSuccessResponse = response.getBoolean("success");

                            if (isSuccessResponse) {
                                // On success the dialog and popup are closed, and the profile is
                                // reloaded so personalData holds the new password for the next
                                // check.
                                pd.dismiss();
                                if (changePasswordPopup != null)
                                    changePasswordPopup.dismiss();
                                Toast.makeText(getContext(), "Password Updated...", Toast.LENGTH_LONG).show();
                                // The reload shows its own dialog, which replaces pd.
                                loadDataBasicDataFromServer();
                            }
                            else {
                                Toast.makeText(getContext(), "Details not Updated...", Toast.LENGTH_LONG).show();
                                pd.dismiss();
                            }
                        }
                        catch (JSONException ex) {
                            Toast.makeText(getContext(), "Error Occurred...", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getContext(), "Network Error Occurred...", Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }
                }
            );

            postRequest.setTag(TAG);
            postRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Tagged like the profile request, so onDestroy cancels it too if it is still pending.
            requestQueue.add(postRequest);
        }
        catch (JSONException e) {
            Toast.makeText(getContext(), "Error Occurred...", Toast.LENGTH_LONG).show();
            pd.dismiss();
        }
    }

    /**
     * Callback with a numeric code and a bundle that hosts can register through
     * setOnFragmentInteractionListener.
     */
    public interface OnFragmentInteractionListener {
        void onLoadPage(int code, Bundle data);
    }
}
