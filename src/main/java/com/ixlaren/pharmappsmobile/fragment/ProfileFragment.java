/*
 * Shows the signed-in retailer's profile and lets the user open an edit screen or change the
 * password in a popup. After the host activity is created, onActivityCreated reads the session's
 * user details, binds the views through initiateTextFields and calls loadProfileData. That
 * request's callback turns the first element of the reply's oList array into a Retailer, writes it
 * to the text views and switches between the scroll view and the empty view through processScreen.
 * The password popup checks its inputs against the displayed password view, and
 * saveChangePasswordData posts the new password and reloads the profile on success. Every request
 * carries the TAG object and uses the pd progress dialog, both of which onDetach cancels.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Retailer;
import com.ixlaren.pharmappsmobile.session.SessionManager;
import com.ixlaren.pharmappsmobile.model.Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * A new object per fragment instance, used as the Volley request tag so onDetach can cancel
     * the requests this instance queued without touching others on the same queue.
     */
    private final Object TAG = new Object();

    private int mColumnCount = 1;

    private OnListFragmentInteractionListener mListener;

    /**
     * Progress dialog used by both requests; each load or save replaces it, and each callback path
     * dismisses whichever dialog the field holds when that callback runs.
     */
    ProgressDialog pd;
    RequestQueue requestQueue;

    private View emptyView;
    private TextView emptyViewText;
    private ScrollView screenScroll;
    SessionManager session;
    /**
     * Session details read once in onActivityCreated; the keys used here are Id, userType and
     * userName.
     */
    HashMap<String, String> userData;
    /**
     * Kept as a field so the cancel, close and save-success paths can all dismiss the popup built
     * by showChangePasswordPopup.
     */
    private PopupWindow changePasswordPopup;

    private TextView name;
    private TextView district;
    private TextView elocation;
    private TextView rtype;
    private TextView dlno1;
    private TextView dlno2;
    private TextView dlno3;
    private TextView gst;
    private TextView raddress;
    private TextView raddress1;
    private TextView raddress2;
    private TextView rmobile;
    private TextView remail;
    private TextView roname;
    private TextView rouser;
    /**
     * Holds the password as loaded from the server; the change-password check compares the typed
     * current password with this view's text.
     */
    private TextView password;
    private TextView retrefno;
    private TextView state;
    private TextView pincode;

    private Button updateProfile;
    private Button changePassword;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ProfileFragment() {
    }

    /**
     * Stores the column count in the arguments bundle so onCreate can restore it, including when
     * the system recreates the fragment from that bundle.
     */
    @SuppressWarnings("unused")
    public static ProfileFragment newInstance(int columnCount) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null when the fragment was built with the empty constructor, which leaves
        // mColumnCount at 1.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to the container to the fragment
        // manager.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers for options-menu callbacks; onPrepareOptionsMenu leaves the menu as the
        // activity prepared it.
        setHasOptionsMenu(true);

        // The session is read before binding and loading because the first load needs the Id entry
        // from userData.
        session = new SessionManager(getActivity());
        session.checkLogin();
        userData = session.getUserDetails();
        // initiateTextFields looks views up through the activity, so it depends on the fragment's
        // layout already being in the activity's view tree at this point in the lifecycle.
        initiateTextFields(getActivity());
        loadProfileData(userData.get("Id"));
        // Tapping the empty view retries the load; it rereads the session details, while the
        // userData field keeps the values first read.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> userData = session.getUserDetails();
                loadProfileData(userData.get("Id"));
            }
        });

        updateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileUpdateFragment profileUpdateFragment = new ProfileUpdateFragment();
                // Replacing the content container and adding to the back stack lets Back return to
                // this profile screen; the class name serves as both fragment tag and back-stack
                // name.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragmentContent, profileUpdateFragment, profileUpdateFragment.getClass().getName());
                fragmentTransaction.addToBackStack(profileUpdateFragment.getClass().getName());
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
            }
        });

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses userData as read when the activity was created, not a fresh session read.
                String dbUserType = userData.get("userType");
                String dbUserId = userData.get("Id");
                String dbUsername = userData.get("userName");
                showChangePasswordPopup(dbUserType, dbUserId, dbUsername);
            }
        });
    }

    /**
     * Inflates the change-password layout into a full-screen PopupWindow centred on screen and
     * wires its three controls; any exception while building it is only printed, so the popup may
     * not appear.
     */
    private void showChangePasswordPopup(final String dbUserType, final String dbUserId, final String dbUsername) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = layoutInflater.inflate(R.layout.change_password_popup, getActivity().findViewById(R.id.changePasswordPopup));
            // The final true makes the popup focusable so its EditTexts can take keyboard input.
            changePasswordPopup = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            changePasswordPopup.showAtLocation(customView, Gravity.CENTER, 0, 0);

            final EditText currentPassword = customView.findViewById(R.id.currentPassword);
            final EditText newPassword = customView.findViewById(R.id.newPassword);
            final EditText retypeNewPassword = customView.findViewById(R.id.retypeNewPassword);
            Button passwordChangeButton = customView.findViewById(R.id.passwordChangeButton);
            Button cancelChangePasswordButton = customView.findViewById(R.id.cancelChangePasswordButton);
            ImageView changePasswordClose = customView.findViewById(R.id.changePasswordPopupClose);
            passwordChangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in a fixed order and stop at the first failure with one toast:
                    // new, retype and current must be non-empty, new and retype must match after
                    // trimming, the typed current password must match the loaded one, and the new
                    // password may not equal the username. For example, new "abc " and retype
                    // "abc" pass the match check because both are trimmed, yet the untrimmed "abc
                    // " is what gets sent.
                    String currentPass = currentPassword.getText().toString();
                    String newPass = newPassword.getText().toString();
                    String retypeNewPass = retypeNewPassword.getText().toString();
                    // Read from the profile screen's password view, so this check relies on
                    // loadProfileData having filled that view first.
                    String origPass = ProfileFragment.this.password.getText().toString();
                    /*Check all values*/
                    if (newPass == null || newPass.equals("") || newPass.isEmpty()) {
                        Toast.makeText(getActivity(), "Please provide new password...", Toast.LENGTH_LONG).show();
                    } else if (retypeNewPass == null || retypeNewPass.equals("") || retypeNewPass.isEmpty()) {
                        Toast.makeText(getActivity(), "Please provide retype password...", Toast.LENGTH_LONG).show();
                    } else if (currentPass == null || currentPass.equals("") || currentPass.isEmpty()) {
                        Toast.makeText(getActivity(), "Please provide current password...", Toast.LENGTH_LONG).show();
                    } else if (!(newPass.trim().equals(retypeNewPass.trim()))) {
                        Toast.makeText(getActivity(), "New Passwords does not match...", Toast.LENGTH_LONG).show();
                    } else if (!(currentPass.trim().equals(origPass.trim()))) {
                        Toast.makeText(getActivity(), "Current Passwords does not match...", Toast.LENGTH_LONG).show();
                    } else if (dbUsername.trim().equals(newPass.trim())) {
                        Toast.makeText(getActivity(), "Not possible to set Username as Password...", Toast.LENGTH_LONG).show();
                    } else {
                        // The popup stays open here and is only dismissed when the server reports
                        // success.
                        saveChangePasswordData(dbUserType, dbUserId, newPass);
                    }
                }
            });
            cancelChangePasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changePasswordPopup.dismiss();
                }
            });
            changePasswordClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changePasswordPopup.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts usertype, userId and pwd1 as a JSON body; on success it closes the popup and reloads
     * the profile, which refreshes the password view used by the next current-password check. A
     * false or missing success flag shows a retry toast, while a network error only dismisses the
     * progress dialog.
     */
    private void saveChangePasswordData(String usertype, String dbUserId, String newPassword) {
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject();
            jsonBody.put("usertype", usertype);
            jsonBody.put("userId", dbUserId);
            jsonBody.put("pwd1", newPassword);
            // Request a JSON response from the provided URL.
            requestQueue = Constants.getRequestQueue(getContext());
            // Volley hands the parsed reply to these listeners on the main thread, which is why
            // the callbacks can touch views directly.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://retail-portal.example/RetailerHome/UserPasswordChange", jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // getBoolean throws if success is absent, and the catch below then
                                // reacts as it does to a false flag.
                                if (response.getBoolean("success") == true) {
                                    if (changePasswordPopup != null) {
                                        changePasswordPopup.dismiss();
                                    }
                                    pd.dismiss();
                                    Toast.makeText(getActivity(), "Password Updated...", Toast.LENGTH_LONG).show();
                                    // Reloading replaces pd with a new dialog, so the old one is
                                    // dismissed first on the line above.
                                    loadProfileData(dbUserId);
                                } else {
                                    pd.dismiss();
                                    Toast.makeText(getActivity(), "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                pd.dismiss();
                                Toast.makeText(getActivity(), "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //Failure Callback
                            pd.dismiss();
                        }
                    });
            // Set the tag on the request.
            jsonObjectRequest.setTag(TAG);
            // One initial try plus up to 3 retries; each retry grows the timeout by itself times
            // the multiplier, so with the default multiplier of 1 the waits are 20, 40, 80 and 160
            // seconds.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException ex) {
            // Building the JSON body failed before any request was queued, so only the dialog
            // needs dismissing.
            pd.dismiss();
        }
    }

    /**
     * Switches between the profile scroll view and the empty view; message is only written in the
     * false case, so text passed with true has no effect.
     */
    private void processScreen(boolean dataFlag, String message) {
        if (dataFlag) {
            screenScroll.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            screenScroll.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyViewText.setText(message);
        }
    }

    /**
     * Posts the user id and fills the screen from the first element of oList. Every outcome ends
     * in processScreen and pd.dismiss: no data or a false flag shows "No Data Available...", a
     * parsing failure "Error in Loading data...", a Volley error "Network Error Occurred..." and a
     * body-building failure "System Error Occurred...".
     */
    public void loadProfileData(String powerMicroId) {
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject();
            jsonBody.put("userId", powerMicroId);
            // Request a JSON response from the provided URL.
            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://retail-portal.example/RetailerHome/GetRetailerGet", jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getBoolean("success") == true) {
                                    // A missing or non-array oList throws JSONException and is
                                    // handled by the catch below.
                                    JSONArray oListArray = response.getJSONArray("oList");
                                    if (oListArray == null || oListArray.length() == 0) {
                                        processScreen(false, "No Data Available...");
                                        pd.dismiss();
                                    } else {
                                        Log.i("Volley", "success " + oListArray.length());
                                        // Only the first element is used even if the array holds
                                        // several.
                                        Retailer retailerObj = createObjectFromJSONValue(oListArray);
                                        setValueToTextViews(retailerObj);
                                        processScreen(true, "No Data Available...");
                                        pd.dismiss();
                                    }
                                } else {
                                    processScreen(false, "No Data Available...");
                                    pd.dismiss();
                                }
                            } catch (JSONException e) {
                                Log.e("Volley", "Error " + e);
                                processScreen(false, "Error in Loading data...");
                                pd.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Volley", "Error " + error);
                            processScreen(false, "Network Error Occurred...");
                            pd.dismiss();
                        }
                    });
            // Set the tag on the request.
            jsonObjectRequest.setTag(TAG);
            // Same timeout and retry schedule as the password-change request.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException ex) {
            Log.e("Volley", "Error " + ex);
            processScreen(false, "System Error Occurred...");
            pd.dismiss();
        }
    }

    /**
     * Binds every view field through the activity, so each id must exist in the activity's current
     * view tree; an id not found leaves its field null and later setText or listener calls on it
     * fail.
     */
    public void initiateTextFields(Activity activity) {
        emptyView = activity.findViewById(R.id.emptyDataLayout);
        emptyViewText = activity.findViewById(R.id.emptyDataText);
        screenScroll = activity.findViewById(R.id.screen_scroll);
        name = activity.findViewById(R.id.pname);
        district = activity.findViewById(R.id.district);
        elocation = activity.findViewById(R.id.elocation);
        rtype = activity.findViewById(R.id.rtype);
        dlno1 = activity.findViewById(R.id.dlno1);
        dlno2 = activity.findViewById(R.id.dlno2);
        dlno3 = activity.findViewById(R.id.dlno3);
        gst = activity.findViewById(R.id.gst);
        raddress = activity.findViewById(R.id.raddress);
        raddress1 = activity.findViewById(R.id.raddress1);
        raddress2 = activity.findViewById(R.id.raddress2);
        rmobile = activity.findViewById(R.id.rmobile);
        remail = activity.findViewById(R.id.remail);
        roname = activity.findViewById(R.id.roname);
        rouser = activity.findViewById(R.id.rouser);
        password = activity.findViewById(R.id.password);
        retrefno = activity.findViewById(R.id.retrefno);
        state = activity.findViewById(R.id.state);
        pincode = activity.findViewById(R.id.pincode);

        updateProfile = activity.findViewById(R.id.updateProfile);
        changePassword = activity.findViewById(R.id.changePassword);
    }

    /**
     * Copies each Retailer getter into its view and maps the rtype code to a label: "0" gives
     * Hospital Pharmacy, "1" Medical Store, "2" Chain Pharmacy, anything else an empty string. For
     * example an rtype of " 1 " trims to "1" and shows Medical Store.
     */
    public void setValueToTextViews(Retailer retailerObj) {
        name.setText(retailerObj.getName());
        district.setText(retailerObj.getDistrictName());
        elocation.setText(retailerObj.getElocation());
        dlno1.setText(retailerObj.getDlno1());
        dlno2.setText(retailerObj.getDlno2());
        dlno3.setText(retailerObj.getDlno3());
        gst.setText(retailerObj.getGst());
        raddress.setText(retailerObj.getRaddress());
        raddress1.setText(retailerObj.getRaddress1());
        raddress2.setText(retailerObj.getRaddress2());
        rmobile.setText(retailerObj.getRmobile());
        remail.setText(retailerObj.getRemail());
        roname.setText(retailerObj.getRoname());
        rouser.setText(retailerObj.getRouser());
        password.setText(retailerObj.getPassword());
        retrefno.setText(retailerObj.getRetrefno());
        state.setText(retailerObj.getStateName());
        pincode.setText(retailerObj.getPincode());
        if(retailerObj.getRtype().trim().equals("0")) {
            rtype.setText("Hospital Pharmacy");
        } else if(retailerObj.getRtype().trim().equals("1")) {
            rtype.setText("Medical Store");
        } else if(retailerObj.getRtype().trim().equals("2")) {
            rtype.setText("Chain Pharmacy");
        } else {
            rtype.setText("");
        }
    }

    /**
     * Reads only index 0; getJSONObject throws JSONException if the array is empty or that element
     * is not an object, which the caller catches. Each key is read in its own try block, so a
     * missing key leaves just that setter uncalled while the rest still fill in. pname, district
     * and state are stored, but the screen shows districtname and statename instead.
     */
    public Retailer createObjectFromJSONValue(JSONArray oListArray) throws JSONException {
        JSONObject currentObject = oListArray.getJSONObject(0);
        Retailer retailerObj = new Retailer();
        try {
            retailerObj.setName(currentObject.getString("name"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setPname(currentObject.getString("pname"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setDistrict(currentObject.getString("district"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setDistrictName(currentObject.getString("districtname"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setElocation(currentObject.getString("elocation"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setRtype(currentObject.getString("rtype"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setDlno1(currentObject.getString("dlno1"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setDlno2(currentObject.getString("dlno2"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setDlno3(currentObject.getString("dlno3"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setGst(currentObject.getString("gst"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setRaddress(currentObject.getString("raddress"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setRaddress1(currentObject.getString("raddress1"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setRaddress2(currentObject.getString("raddress2"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setRmobile(currentObject.getString("rmobile"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setRemail(currentObject.getString("remail"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setRoname(currentObject.getString("roname"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setRouser(currentObject.getString("rouser"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setPassword(currentObject.getString("password"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setRetrefno(currentObject.getString("retrefno"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setState(currentObject.getString("state"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setStateName(currentObject.getString("statename"));
        } catch (Exception ex) {
        }
        try {
            retailerObj.setPincode(currentObject.getString("pincode"));
        } catch (Exception ex) {
        }
        return retailerObj;
    }

    /**
     * The host context must implement OnListFragmentInteractionListener; attaching to any other
     * context fails at once with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Clears the listener, cancels the current progress dialog and cancels the queued requests
     * tagged with TAG, so Volley does not deliver their responses to this detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (pd != null) {
            pd.cancel();
        }
        // requestQueue stays null until a load or save has run.
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }
}
