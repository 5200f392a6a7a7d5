/*
 * Shows a retailer's profile in an editable form and posts the edited values back to a server with
 * Volley. Once the host activity exists, the fragment binds its views through the activity, reads
 * the logged-in user's Id from the session and requests the profile. The reply becomes a Retailer,
 * then fills the text fields, which in turn fills the retailer-type spinner and starts the state
 * request. Choosing a state fetches its districts, so the spinners fill in a chain, and their
 * choices land in the shared fields stateId, districtId and rtypeId that the save call reads.
 * Every request carries one shared tag so onDetach can cancel the ones still pending.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Retailer;
import com.ixlaren.pharmappsmobile.session.SessionManager;
import com.ixlaren.pharmappsmobile.model.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host context must implement OnListFragmentInteractionListener, otherwise onAttach throws and
 * the fragment cannot be attached.
 */
public class ProfileUpdateFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1 unless newInstance stored a column count in the arguments bundle.
     */
    private int mColumnCount = 1;
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while attached.
     */
    private OnListFragmentInteractionListener mListener;

    /**
     * The scroll view holds the form and is shown only after a profile loads; emptyView replaces
     * it with a message on any failure, and tapping it retries the load.
     */
    private ScrollView screenScroll;
    private View emptyView;
    private TextView emptyViewText;

    private Spinner state, district, rtype;
    private EditText pincode, name, elocation, dlno1, dlno2, dlno3, gst, raddress, raddress1, raddress2, rmobile,
            remail, roname, rouser, password, retrefno;

    /**
     * userData is read once in onActivityCreated and its "Id" entry keys both the load and the
     * save requests.
     */
    SessionManager session;
    HashMap<String, String> userData;
    RequestQueue requestQueue;
    /**
     * One dialog field is shared by load and save; each call overwrites it, and onDetach cancels
     * whichever one it holds last.
     */
    ProgressDialog pd;

    /**
     * A private Object instance is used as the tag because Volley matches tags with equals, which
     * for Object is identity, so cancelAll(TAG) only cancels requests made by this fragment
     * instance.
     */
    private final Object TAG = new Object();

    public ProfileUpdateFragment() {
        // Required empty public constructor
    }

    /**
     * Putting the count in the arguments bundle rather than a field lets it survive the fragment
     * being recreated by the system through the empty constructor.
     */
    public static ProfileUpdateFragment newInstance(int columnCount) {
        ProfileUpdateFragment fragment = new ProfileUpdateFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null when the fragment was built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    /**
     * Only inflates; the views are looked up later through the activity in initiateTextFields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_update, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // The session is checked before userData is read, and the stored "Id" is the user key sent
        // to the server.
        session = new SessionManager(getActivity());
        session.checkLogin();
        userData = session.getUserDetails();

        // Views must be bound before loadProfileData and the listeners below, since the response
        // callbacks and click handlers use emptyView, updateProfile and the form fields.
        initiateTextFields(getActivity());

        loadProfileData(userData.get("Id"));
        // A retry re-reads the session details instead of reusing userData, then reloads the whole
        // profile.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> userData = session.getUserDetails();
                loadProfileData(userData.get("Id"));
            }
        });

        // Saving uses the userData captured above, not a fresh session read.
        updateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfileData(userData.get("Id"));
            }
        });

    }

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
     * Bound in initiateTextFields together with the other views.
     */
    private Button updateProfile;
    /**
     * Builds one JSON body from the three spinner ids and the trimmed text of every field, posts
     * it, and on success swaps the content area for ProfileFragment; every failure path shows the
     * same toast and dismisses the dialog.
     */
    public void saveProfileData(final String userId) {
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userId", userId);
            // These ids hold whatever the spinner listeners stored last, and stay "" if no
            // selection was made yet, for example when the state list has not arrived.
            jsonBody.put("state", stateId);
            jsonBody.put("district", districtId);
            jsonBody.put("rtype", rtypeId);
            // The form's name field was filled from the record's "name" key but is sent here under
            // "pname".
            jsonBody.put("pname", name.getText().toString().trim());
            jsonBody.put("elocation", elocation.getText().toString().trim());
            jsonBody.put("dlno1", dlno1.getText().toString().trim());
            jsonBody.put("dlno2", dlno2.getText().toString().trim());
            jsonBody.put("dlno3", dlno3.getText().toString().trim());
            jsonBody.put("gst", gst.getText().toString().trim());
            jsonBody.put("raddress", raddress.getText().toString().trim());
            jsonBody.put("raddress1", raddress1.getText().toString().trim());
            jsonBody.put("raddress2", raddress2.getText().toString().trim());
            jsonBody.put("rmobile", rmobile.getText().toString().trim());
            jsonBody.put("remail", remail.getText().toString().trim());
            jsonBody.put("roname", roname.getText().toString().trim());
            jsonBody.put("rouser", rouser.getText().toString().trim());
            jsonBody.put("password", password.getText().toString().trim());
            jsonBody.put("retrefno", retrefno.getText().toString().trim());
            jsonBody.put("pincode", pincode.getText().toString().trim());

            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://retailer-api.example/RetailerHome/RetailerUpdate",
                    jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A reply without a "success" key throws JSONException and goes to the
                        // catch below, giving the same message as an explicit false.
                        if (response.getBoolean("success")) {
                            pd.dismiss();
                            Toast.makeText(getActivity(), "Details Updated...", Toast.LENGTH_LONG).show();
                            // The update screen is replaced by ProfileFragment in fragmentContent,
                            // tagged with its class name so it can be found by tag later.
                            ProfileFragment newFragment = new ProfileFragment();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction =
                                    fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.fragmentContent, newFragment, newFragment.getClass().getName());
                            // popBackStack only queues a pop of the top back-stack entry on the
                            // manager; this replace transaction itself is not added to the back
                            // stack.
                            fragmentManager.popBackStack();
                            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            fragmentTransaction.commit();
                        } else {
                            Toast.makeText(getActivity(), "Details not updated. Please try again...", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    } catch (JSONException e) {
                        Log.e("Volley", "Error " + e);
                        Toast.makeText(getActivity(), "Details not updated. Please try again...", Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Volley", "Error " + error);
                    Toast.makeText(getActivity(), "Details not updated. Please try again...", Toast.LENGTH_LONG).show();
                    pd.dismiss();
                }
            });
            request.setTag(TAG);
            // Volley's DefaultRetryPolicy adds the current timeout times the multiplier on each
            // retry; with the default multiplier of 1 the four attempts wait 20 s, 40 s, 80 s and
            // 160 s.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (JSONException e) {
            Log.e("Volley", "Error " + e);
            Toast.makeText(getActivity(), "Details not updated. Please try again...", Toast.LENGTH_LONG).show();
            pd.dismiss();
        }
    }

    /**
     * Holds the chosen spinner position as a string, for example "2" for the third type.
     */
    String rtypeId = "";
    /**
     * The server's rtype is a zero-based index into this fixed three-item list, so "1" preselects
     * "Medical Store"; null or "" keeps the index at -1, and each selection writes the position
     * back into rtypeId for saving.
     */
    public void loadRetailerType(String _rtypeId) {
        final List<String> rtypeList = new ArrayList<String>();
        rtypeList.add("Hospital Pharmacy");
        rtypeList.add("Medical Store");
        rtypeList.add("Chain Pharmacy");
        int indexSelected = -1;
        if (_rtypeId != null && !_rtypeId.equals("")) {
            // Integer.parseInt throws NumberFormatException for any value that is not a plain
            // integer.
            indexSelected = Integer.parseInt(_rtypeId);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, rtypeList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rtype.setAdapter(dataAdapter);
        rtype.setSelection(indexSelected);
        rtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                rtypeId = String.valueOf(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Raw state array kept so the listener can map a chosen name back to its id.
     */
    JSONArray stateJson = new JSONArray();
    List<String> stateList = new ArrayList();
    String stateId = "";
    /**
     * Fetches all states with an empty POST and passes the saved state and district ids through so
     * the spinners can preselect them once the lists arrive.
     */
    public void loadStateDataListFromServer(final String _stateId, final String _districtId) {
        requestQueue = Constants.getRequestQueue(getContext());
        final JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, "https://retailer-api.example/Common/getStates",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray stateArray) {
                        initiateStateSpinner(stateArray, _stateId, _districtId);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the state spinner keeps its previous adapter, and
                // stateId keeps its previous value.
                Log.e("Volley", "Error " + error);
            }
        });
        request.setTag(TAG);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    JSONArray districtJson = new JSONArray();
    List<String> districtList = new ArrayList();
    String districtId = "";
    /**
     * Fetches the districts of one state by posting {"stateId": id}; the saved district id is
     * carried through only so the new list can preselect it.
     */
    public void loadDistrictDataListFromServer(String _stateId, final String _districtId) {
        try {
            requestQueue = Constants.getRequestQueue(getContext());
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("stateId", _stateId);
            final JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, "https://retailer-api.example/Common/getCities",
                    jsonBody, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray districtArray) {
                    initiateDistrictSpinner(districtArray, _districtId);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Volley", "Error " + error);
                }
            });
            request.setTag(TAG);
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (JSONException e) {
            //Do Nothing
        }
    }

    /**
     * Builds the name list in array order and finds the position whose "id" equals the saved state
     * id; for [{id "4"}, {id "7"}] and _stateId "7", index 1 is selected and stateId becomes "7".
     * stateId is set only on a match.
     */
    public void initiateStateSpinner(JSONArray stateArray, final String _stateId, final String _districtId) {
        stateJson = stateArray;
        int indexSelected=-1;
        try {
            stateList = new ArrayList<String>();
            for (int i=0; i<stateJson.length(); i++) {
                JSONObject iData = stateJson.getJSONObject(i);
                stateList.add(iData.getString("stateName"));
                if (iData.getString("id").equals(_stateId)) {
                    indexSelected = i;
                    stateId = iData.getString("id");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            stateList = new ArrayList<String>();
            stateId = "";
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, stateList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        state.setAdapter(dataAdapter);
        state.setSelection(indexSelected);
        // A selection, including the one set programmatically above, maps the chosen name back to
        // its id by scanning stateJson, then requests that state's districts; two states sharing a
        // name would each start a load, and the last one wins stateId.
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedState = stateList.get(position);
                try {
                    for (int i=0; i<stateJson.length(); i++) {
                        JSONObject iData = stateJson.getJSONObject(i);
                        if (iData.getString("stateName").equals(selectedState)) {
                            stateId = iData.getString("id");
                            // The original district id is passed on every change, so the district
                            // spinner only preselects it when that id appears in the new state's
                            // list.
                            loadDistrictDataListFromServer(stateId, _districtId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stateId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                stateId = "";
            }
        });
    }

    /**
     * Mirrors the state spinner for cities: names in array order, the entry whose "id" equals the
     * saved district id is preselected, and districtId is set only on a match, otherwise keeping
     * its earlier value.
     */
    public void initiateDistrictSpinner(JSONArray districtArray, final String _districtId) {
        districtJson =  districtArray;
        int indexSelected=-1;
        try {
            districtList = new ArrayList<String>();
            for (int i=0; i<districtJson.length(); i++) {
                JSONObject iData = districtJson.getJSONObject(i);
                districtList.add(iData.getString("cityName"));
                if (iData.getString("id").equals(_districtId)) {
                    indexSelected = i;
                    districtId = iData.getString("id");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            districtList = new ArrayList<String>();
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, districtList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        district.setAdapter(dataAdapter);
        district.setSelection(indexSelected);
        // Maps the chosen city name back to its id; with duplicate names the last matching entry
        // decides districtId.
        district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedDistrict = districtList.get(position);
                try {
                    for (int i=0; i<districtJson.length(); i++) {
                        JSONObject iData = districtJson.getJSONObject(i);
                        if (iData.getString("cityName").equals(selectedDistrict)) {
                            districtId = iData.getString("id");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                districtId = "";
            }
        });
    }

    /**
     * The message is only shown on the failure branch, so text passed with true is never
     * displayed.
     */
    private void processScreen(boolean status, String message) {
        if (status) {
            screenScroll.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            screenScroll.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyViewText.setText(message);
        }
    }

    /**
     * Posts {"userId": id} and expects {"success": boolean, "oList": [...]}; only the first
     * element of oList is used, and every outcome ends by switching the screen and dismissing the
     * dialog.
     */
    public void loadProfileData(String userId) {
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userId", userId);
            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://retailer-api.example/RetailerHome/GetRetailerGet",
                    jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONArray responseVal = new JSONArray();
                    try {
                        if (response.getBoolean("success")) {
                            responseVal = response.getJSONArray("oList");
                            // org.json's getJSONArray throws rather than returning null when
                            // "oList" is missing; an empty array is treated as no data.
                            if (responseVal != null && responseVal.length() != 0) {
                                // The record holds the password, so only its size is logged
                                Log.i("Volley", "success " + responseVal.length());
                                // The form is filled before it is made visible; filling also
                                // starts the state request, so the state and district spinners
                                // populate afterwards.
                                Retailer profileRecord = createObjectFromJSONValue(responseVal);
                                setValueToTextViews(profileRecord);
                                processScreen(true, "No Data Available...");
                                pd.dismiss();
                            } else {
                                processScreen(false, "No Data Available...");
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
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Volley", "Error " + error);
                    processScreen(false, "Network Error Occurred...");
                    pd.dismiss();
                }
            });
            request.setTag(TAG);
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (JSONException e) {
            Log.e("Volley", "Error " + e);
            processScreen(false, "System Error Occurred...");
            pd.dismiss();
        }
    }

    /**
     * Left empty without calling super, so the menu is not changed for this screen.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    /**
     * Views are looked up through the activity, which works only once this fragment's layout is
     * attached to the activity's hierarchy; an id not found there leaves the matching field null.
     */
    public void initiateTextFields(Activity activity) {
        emptyView = activity.findViewById(R.id.emptyDataLayout);
        emptyViewText = activity.findViewById(R.id.emptyDataText);

        screenScroll = activity.findViewById(R.id.screen_scroll);

        state = activity.findViewById(R.id.state);
        district = activity.findViewById(R.id.district);
        rtype = activity.findViewById(R.id.rtype);
        pincode = activity.findViewById(R.id.pincode);
        name = activity.findViewById(R.id.pname);
        elocation = activity.findViewById(R.id.elocation);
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
        updateProfile = activity.findViewById(R.id.updateProfile);

    }

    /**
     * Copies the record into the text fields, then rebuilds the type spinner and starts the
     * asynchronous state load, which later triggers the district load.
     */
    public void setValueToTextViews(Retailer object) {
        name.setText(object.getName());
        elocation.setText(object.getElocation());
        dlno1.setText(object.getDlno1());
        dlno2.setText(object.getDlno2());
        dlno3.setText(object.getDlno3());
        gst.setText(object.getGst());
        raddress.setText(object.getRaddress());
        raddress1.setText(object.getRaddress1());
        raddress2.setText(object.getRaddress2());
        rmobile.setText(object.getRmobile());
        remail.setText(object.getRemail());
        roname.setText(object.getRoname());
        rouser.setText(object.getRouser());
        password.setText(object.getPassword());
        retrefno.setText(object.getRetrefno());
        pincode.setText(object.getPincode());
        loadRetailerType(object.getRtype());
        loadStateDataListFromServer(object.getState(), object.getDistrict());
    }

    /**
     * Reads only element 0; getJSONObject(0) throws out to the caller when the array has no object
     * there. Each key sits in its own try, so a missing or unreadable key leaves just that
     * property at the Retailer's default and the rest are still read.
     */
    public Retailer createObjectFromJSONValue(JSONArray jsonArray) throws JSONException {
        JSONObject jsonObject = jsonArray.getJSONObject(0);

        Retailer value = new Retailer();
        try {
            value.setName(jsonObject.getString("name"));
        } catch (Exception e) {}
        try {
            value.setPname(jsonObject.getString("pname"));
        } catch (Exception e) {}
        try {
            value.setDistrict(jsonObject.getString("district"));
        } catch (Exception e) {}
        try {
            value.setDistrictName(jsonObject.getString("districtname"));
        } catch (Exception e) {}
        try {
            value.setElocation(jsonObject.getString("elocation"));
        } catch (Exception e) {}
        try {
            value.setRtype(jsonObject.getString("rtype"));
        } catch (Exception e) {}
        try {
            value.setDlno1(jsonObject.getString("dlno1"));
        } catch (Exception e) {}
        try {
            value.setDlno2(jsonObject.getString("dlno2"));
        } catch (Exception e) {}
        try {
            value.setDlno3(jsonObject.getString("dlno3"));
        } catch (Exception e) {}
        try {
            value.setGst(jsonObject.getString("gst"));
        } catch (Exception e) {}
        try {
            value.setRaddress(jsonObject.getString("raddress"));
        } catch (Exception e) {}
        try {
            value.setRaddress1(jsonObject.getString("raddress1"));
        } catch (Exception e) {}
        try {
            value.setRaddress2(jsonObject.getString("raddress2"));
        } catch (Exception e) {}
        try {
            value.setRmobile(jsonObject.getString("rmobile"));
        } catch (Exception e) {}
        try {
            value.setRemail(jsonObject.getString("remail"));
        } catch (Exception e) {}
        try {
            value.setRoname(jsonObject.getString("roname"));
        } catch (Exception e) {}
        try {
            value.setRouser(jsonObject.getString("rouser"));
        } catch (Exception e) {}
        try {
            value.setPassword(jsonObject.getString("password"));
        } catch (Exception e) {}
        try {
            value.setRetrefno(jsonObject.getString("retrefno"));
        } catch (Exception e) {}
        try {
            value.setState(jsonObject.getString("state"));
        } catch (Exception e) {}
        try {
            value.setStateName(jsonObject.getString("statename"));
        } catch (Exception e) {}
        try {
            value.setPincode(jsonObject.getString("pincode"));
        } catch (Exception e) {}

        return value;
    }

    /**
     * Cancels the dialog and every pending request carrying TAG so that no response callback runs
     * against a fragment that no longer has an activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (pd != null) {
            pd.cancel();
        }
        // requestQueue stays null when no request was ever started.
        if(requestQueue!=null) {
            requestQueue.cancelAll(TAG);
        }
    }
}
