/*
 * Customer dashboard that connects the activity's views to four actions once the activity exists.
 * A location suggestion list fills selectedLocation. The search button reads that location and
 * opens SupplierSearchCTFragment with it, and the search icon opens the same fragment with no
 * location. The scan button starts StartScanQRActivity. The call and chat buttons both run
 * loadContactInfo, which posts the user id, takes the support number from the first oList element
 * and then opens the dialer or a chat link. The progress dialog and the tagged requests are kept
 * in fields so onDetach can cancel them.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.StartScanQRActivity;
import com.ixlaren.pharmappsmobile.adapter.LocationAutoCompleteAdapter;
import com.ixlaren.pharmappsmobile.custom.DelayAutoCompleteTextView;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Location;
import com.ixlaren.pharmappsmobile.session.SessionManager;
import com.ixlaren.pharmappsmobile.model.Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer dashboard with location search, QR scanning and support contact.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class DashboardCTFragment extends Fragment {
    /**
     * Bundle key that newInstance writes and onCreate reads.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    DelayAutoCompleteTextView locationListTextView;
    /**
     * Set only when a suggestion is tapped; typing alone does not clear it, so search uses the
     * last tapped suggestion.
     */
    Location selectedLocation;
    SessionManager session;
    ProgressDialog pd;
    RequestQueue requestQueue;
    /**
     * Tags this instance's requests; onDetach cancels them.
     */
    private final Object TAG=new Object();
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DashboardCTFragment() {
    }

    @SuppressWarnings("unused")
    public static DashboardCTFragment newInstance(int columnCount) {

        DashboardCTFragment fragment = new DashboardCTFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mColumnCount stays 1 when no arguments were given.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }






    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Both setup methods find views through getActivity(), so they run here, after the
        // activity's layout exists; the user data they need is read inside initiateSetUp.
        initiateSetUp();
        initiateLocationAutoComplete();
    }


    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dashboard_customer, container, false);

        return view;
    }

    private void initiateLocationAutoComplete(){
        locationListTextView = getActivity().findViewById(R.id.locationListTextView);
        // A threshold of 1 asks the adapter for suggestions after a single typed character.
        locationListTextView.setThreshold(1);
        locationListTextView.setAdapter(new LocationAutoCompleteAdapter(getActivity()));
        // The progress view found in the activity is passed to the text view as its loading
        // indicator.
        locationListTextView .setLoadingIndicator(
                getActivity().findViewById(R.id.locationlist_loading_indicator)
        );

        locationListTextView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter's items must be Location objects, or this cast throws.
                        selectedLocation = (Location) parent.getItemAtPosition(position);


                        // Replaces the typed text with the chosen location's exact name.
                        locationListTextView.setText(selectedLocation.getExactLocation());

                    }
                }
        );
        locationListTextView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                           @Override
                                                           public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                                           }
                                                           @Override
                                                           public void onNothingSelected(AdapterView<?> adapterView) {
                                                               // Hides the keyboard; getCurrentFocus() must return
                                                               // a view here, since its window token is read
                                                               // directly.
                                                               InputMethodManager inputManager = (InputMethodManager)
                                                                       getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                               inputManager.hideSoftInputFromWindow(
                                                                               getActivity().getCurrentFocus().getWindowToken(),
                                                                       0);
                                                           }
                                                       }
        );
    }
    private void initiateSetUp(){


        session = new SessionManager(getActivity());
        session.checkLogin();
        // Read once; every click handler below uses this same map for the "Id" value.
        final HashMap<String, String> userData = session.getUserDetails();

        getActivity().findViewById(R.id.scanQRCode).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent i = new Intent(getActivity(), StartScanQRActivity.class);
                        startActivity(i);
                        // Fade animations for the switch to the scanner screen.
                        getActivity().overridePendingTransition(R.anim.fade_in,R.anim.fade_out);

                    }
                }
        );

        getActivity().findViewById(R.id.CallCustomerSupport).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // true makes loadContactInfo open the dialer; the chat button below passes
                        // false.
                        loadContactInfo(true,userData.get("Id"));
                    }
                }
        );
        getActivity().findViewById(R.id.ChatCustomerSupport).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadContactInfo(false,userData.get("Id"));



                    }
                }
        );
        getActivity().findViewById(R.id.searchIcon).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment fragment = new SupplierSearchCTFragment();
                        Bundle bundle = new Bundle();
                        // The icon opens supplier search with searchLocationFlag false and no
                        // location keys.
                        bundle.putBoolean("searchLocationFlag", false);
                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();
                        // Replaces the fragment in fragmentContent and adds it to the back stack
                        // under its class name, so Back returns to this dashboard.
                        fragmentTransaction.replace(R.id.fragmentContent, fragment, fragment.getClass().getName());
                        fragmentTransaction.addToBackStack(fragment.getClass().getName());
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                        fragmentTransaction.commit();

                    }
                }
        );
        getActivity().findViewById(R.id.searchButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Blocks the search until a suggestion has been tapped at least once.
                        if(selectedLocation == null){
                            Toast.makeText(getActivity(), "Please select a Location", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Fragment fragment = new SupplierSearchCTFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("searchLocationFlag", true);
                        // Passes both the exact location and its district with searchLocationFlag
                        // true.
                        bundle.putString("exactLocation", selectedLocation.getExactLocation());
                        bundle.putString("district", selectedLocation.getDistrict());
                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.fragmentContent, fragment, fragment.getClass().getName());
                        fragmentTransaction.addToBackStack(fragment.getClass().getName());
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                        fragmentTransaction.commit();

                    }
                }
        );


    }
    /**
     * Posts userId to the contact endpoint. On success it takes the "header" field of the first
     * oList element as the support number. isCall chooses between the dialer and a chat link; a
     * false success flag, an empty list, a parse failure or a network error each end with a toast
     * and a dismissed dialog.
     */
    public void loadContactInfo(final boolean isCall, String userId){
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            final JSONObject params = new JSONObject();
            params.put("userId",userId);

            requestQueue = Constants.getRequestQueue(getContext());

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://api.example/AdminHome/GetContact",
                    params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray oList=new JSONArray();
                            try {
                                boolean isOk = response.getBoolean("success");
                                if(isOk==true) {
                                    oList = response.getJSONArray("oList");

                                    if(oList==null ||  oList.length()==0){
                                        Toast.makeText(getActivity(), "No Data Available...", Toast.LENGTH_SHORT).show();
                                        pd.dismiss();

                                    }else{
                                        JSONObject object = oList.getJSONObject(0);
                                        // The dialog is dismissed before an activity is started,
                                        // so it does not stay over the next screen.
                                        pd.dismiss();
                                        // getString throws if "header" is missing, which sends
                                        // control to the catch with "Error in Loading data...".
                                        String supportNumber = object.getString("header");
                                        if(isCall) {
                                            // ACTION_DIAL with a tel URI opens the dialer with the
                                            // number filled in; the user still places the call.
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", supportNumber, null));
                                            startActivity(intent);
                                        }else{
                                            // The number goes into the link's phone parameter,
                                            // with an empty text parameter.
                                            String url = "https://api.whatsapp.com/send?phone="+supportNumber+"&text=";
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            // Restricting the intent to that one package makes
                                            // startActivity throw ActivityNotFoundException when
                                            // the app is not installed; the catch below turns that
                                            // into a toast.
                                            i.setPackage("com.whatsapp");
                                            i.setData(Uri.parse(url));
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            try {
                                                startActivity(i);
                                            } catch (ActivityNotFoundException e) {
                                                Toast.makeText(getActivity(),"Whatsapp not available...",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }

                                }else{
                                    Toast.makeText(getActivity(), "No Data Available...", Toast.LENGTH_SHORT).show();
                                    pd.dismiss();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), "Error in Loading data...", Toast.LENGTH_SHORT).show();
                                pd.dismiss();

                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getActivity(), "Network Error Occurred...", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            });
            jsObjRequest.setTag(TAG);
            // A 20-second first timeout and 3 retries with Volley's default multiplier of 1, so
            // the attempts wait 20, 40, 80 and 160 seconds.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            );
            // Add the request to the RequestQueue.
            requestQueue.add(jsObjRequest);

        } catch (JSONException e) {
            // Only a JSONException from putting userId into the body gets here.
            Toast.makeText(getActivity(), "System Error Occurred...", Toast.LENGTH_SHORT).show();
            pd.dismiss();

        }
    }


    /**
     * Callback for loading a page with the given arguments.
     */
    public interface OnFragmentInteractionListener {
        void onLoadPage(int id,Bundle args);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails with a RuntimeException unless the host implements
        // OnListFragmentInteractionListener.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Cancels the dialog and every request tagged with TAG, so no response reaches this
        // fragment after it leaves its activity.
        if (pd != null) {
            pd.cancel();
        }
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }
}
