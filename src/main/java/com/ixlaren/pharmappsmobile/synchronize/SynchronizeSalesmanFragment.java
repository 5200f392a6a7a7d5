/*
 * Fragment that lets a salesman turn an offline ("fast") mode on or off and pull product and
 * retailer lists from a server into a local database. onActivityCreated reads the session's
 * offlineWork flag to set the switch and show or hide the body and footer, then wires the switch
 * and the sync button. A tap, when connected, runs startProductSync, and its success callback
 * starts startRetailerSync, so the two POST requests run one after the other. Both steps share the
 * pd, requestQueue and TAG fields. checkDataInDataBase refreshes the stored counts and update date
 * after every outcome, and onDetach cancels whatever is pending.
 */
package com.ixlaren.pharmappsmobile.synchronize;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.navigation.NavigationView;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.custom.DBHelper;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.receiver.ConnectivityReceiver;
import com.ixlaren.pharmappsmobile.session.SessionManager;
import com.ixlaren.pharmappsmobile.model.Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SynchronizeSalesmanFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SynchronizeSalesmanFragment extends Fragment {
    /**
     * A plain Object per fragment instance, so cancelAll(TAG) matches only requests this instance
     * queued, by identity, and leaves other requests in the queue alone.
     */
    private final Object TAG = new Object();
    private static final int PLUS_ONE_REQUEST_CODE = 0;
    private Switch synchronizeSwitch;
    private Button syncButton;

    /**
     * Both fields are reassigned by each sync step, so after the product step succeeds they refer
     * to the retailer step's queue and dialog, which is what onDetach then cancels.
     */
    RequestQueue requestQueue;
    ProgressDialog pd;

    SessionManager session;
    /**
     * Read from the session in onActivityCreated; the code uses only the "offlineWork" and
     * "stockistId" keys.
     */
    HashMap<String, String> userData;


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while attached.
     */
    private OnListFragmentInteractionListener mListener;

    public SynchronizeSalesmanFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SynchronizeSalesmanFragment.
     */
    public static SynchronizeSalesmanFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle via setArguments so that onCreate can read them back with
        // getArguments.
        SynchronizeSalesmanFragment fragment = new SynchronizeSalesmanFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_synchronize_salesman, container, false);
    }

    /**
     * Views are found through getActivity(), so this setup relies on the inflated layout already
     * being part of the activity's view tree.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        session = new SessionManager(getActivity());
        session.checkLogin();
        userData = session.getUserDetails();

        synchronizeSwitch = getActivity().findViewById(R.id.synchronizeSwitch);
        syncButton = getActivity().findViewById(R.id.syncButton);

        try {
            // parseBoolean gives false for null or any text other than "true" (any case), so a
            // missing flag means offline mode off; if userData itself is null, get throws and the
            // catch below applies the same "off" state.
            boolean offlineWork = Boolean.parseBoolean(userData.get("offlineWork"));
            synchronizeSwitch.setChecked(offlineWork);

            if (offlineWork){
                getActivity().findViewById(R.id.screen_body).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.screen_footer).setVisibility(View.VISIBLE);
            }else {
                getActivity().findViewById(R.id.screen_body).setVisibility(View.GONE);
                getActivity().findViewById(R.id.screen_footer).setVisibility(View.GONE);
            }
        }catch (Exception e){
            synchronizeSwitch.setChecked(false);
            getActivity().findViewById(R.id.screen_body).setVisibility(View.GONE);
            getActivity().findViewById(R.id.screen_footer).setVisibility(View.GONE);
        }

        // The listener is attached after the setChecked call above, so restoring the saved state
        // neither re-saves it nor renames the menu item.
        synchronizeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is persisted before the UI changes, so it survives even if a later
                // findViewById call fails.
                session.putWorkOffline(isChecked);

                // Assumes the host activity has the salesman navigation drawer; without
                // nav_view_salesman, getMenu would be called on null.
                NavigationView navigationView = getActivity().findViewById(R.id.nav_view_salesman);
                Menu menu = navigationView.getMenu();
                MenuItem syncMenuItem = menu.findItem(R.id.nav_synchronize);
                if (isChecked) {
                    getActivity().findViewById(R.id.screen_body).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.screen_footer).setVisibility(View.VISIBLE);
                    syncMenuItem.setTitle("Disable Fast Mode");
                }else {
                    getActivity().findViewById(R.id.screen_body).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.screen_footer).setVisibility(View.GONE);
                    syncMenuItem.setTitle("Enable Fast Mode");
                }
            }
        });

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no connection nothing is queued and no dialog is shown, only the toast.
                if (ConnectivityReceiver.isConnected()){
                    startProductSync();
                }else {
                    Toast.makeText(getActivity(), "No internet connection available...", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Fills in the counts and last-update date as soon as the screen appears, before any sync.
        checkDataInDataBase();

    }

    /**
     * Builds the status labels from the local database, e.g. 120 stored products shows "120
     * Products available". Both subtitles show the same date, read with
     * getOfflineRequestDate(false).
     */
    private void checkDataInDataBase(){
        long offlineProductsCount = new DBHelper(getContext()).getOfflineProductCount();
        long offlineRetailersCount = new DBHelper(getContext()).getOfflineRetailerCount();
        ((TextView)getActivity().findViewById(R.id.title_product)).setText(offlineProductsCount + " Products available");
        ((TextView)getActivity().findViewById(R.id.title_retailer)).setText(offlineRetailersCount + " Retailers available");

        String retailerSyncDate = new SessionManager(getActivity()).getOfflineRequestDate(false);
        ((TextView)getActivity().findViewById(R.id.subtitle_product)).setText("Last update on "+retailerSyncDate);
        ((TextView)getActivity().findViewById(R.id.subtitle_retailer)).setText("Last update on "+retailerSyncDate);
    }

    /**
     * Shows a blocking dialog and hides the button so that a second tap cannot queue a duplicate
     * request while this one is in flight. The request body is {"id": stockistId}.
     */
    public void startProductSync(){
        JSONObject object = new JSONObject();
        pd = ProgressDialog.show(getContext(), null, "This is a time consuming process. Please wait a moment and do not try to close the application...");
        syncButton.setVisibility(View.GONE);
        try {
            object.put("id", userData.get("stockistId"));


            requestQueue = Constants.getRequestQueue(getActivity());
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, "https://sync-server.example/StockistHome/GetProductsById", object,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // A null or empty array only updates the labels; nothing is inserted,
                            // and the retailer step still runs below.
                            if (response != null && response.length() != 0) {
                                ((TextView) getActivity().findViewById(R.id.ConnectingLabel)).setText("Connected to the server...");
                                ((TextView) getActivity().findViewById(R.id.ProductCountLabel)).setText("Total "+response.length()+" Products available");
                                ((TextView) getActivity().findViewById(R.id.ProductUpdateLabel)).setText("");

                               new DBHelper(getContext()).insertOfflineProductList(getActivity(), userData.get("stockistId"), response);
                            }else {
                                ((TextView) getActivity().findViewById(R.id.ConnectingLabel)).setText("Connected to the server...");
                                ((TextView) getActivity().findViewById(R.id.ProductCountLabel)).setText("No Product data available...");
                                ((TextView) getActivity().findViewById(R.id.ProductUpdateLabel)).setText("");
                            }

                            // The order matters: this dialog is dismissed before startRetailerSync
                            // replaces pd with a new one, which then hides the button again right
                            // after it is shown here.
                            pd.dismiss();
                            syncButton.setVisibility(View.VISIBLE);
                            startRetailerSync();
                            checkDataInDataBase();
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("error", error.toString());
                            pd.dismiss();
                            syncButton.setVisibility(View.VISIBLE);
                            ((TextView) getActivity().findViewById(R.id.ConnectingLabel)).setText("Unknown response from server");
                            ((TextView) getActivity().findViewById(R.id.ProductCountLabel)).setText("");
                            ((TextView) getActivity().findViewById(R.id.ProductUpdateLabel)).setText("");

                            checkDataInDataBase();
                        }
                    }
            );

            // This fragment's TAG marks both requests, so onDetach cancels them together by tag.
            jsonArrayRequest.setTag(TAG);
            // 20000 ms initial timeout with 3 retries. A backoff multiplier of 1.0 makes Volley
            // add the whole current timeout on each retry, so the attempts wait 20, 40, 80 and 160
            // s, up to 300 s in total.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    1.0f));
            // Add the request to the RequestQueue.
            requestQueue.add(jsonArrayRequest);

        } catch (JSONException e) {
            // Reached only if building the JSON body fails; the UI is restored the same way as on
            // a network error.
            e.printStackTrace();

            pd.dismiss();
            syncButton.setVisibility(View.VISIBLE);
            ((TextView) getActivity().findViewById(R.id.ConnectingLabel)).setText("Server response error");
            ((TextView) getActivity().findViewById(R.id.ProductCountLabel)).setText("");
            ((TextView) getActivity().findViewById(R.id.ProductUpdateLabel)).setText("");
            checkDataInDataBase();
        }
    }

    /**
     * Second step, started only from the product step's success callback. It posts the session's
     * request date, read with argument true, together with the stockist id.
     */
    public void startRetailerSync(){
        JSONObject object = new JSONObject();
        pd = ProgressDialog.show(getContext(), null, "This is a time consuming process. Please wait a moment...");
        syncButton.setVisibility(View.GONE);
        try {
            object.put("Regdate", new SessionManager(getActivity()).getOfflineRequestDate(true));
            object.put("Stockist", userData.get("stockistId"));

            requestQueue = Constants.getRequestQueue(getActivity());
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, "https://sync-server.example/RetailerHome/GetRetailerByDate", object,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // As in the product step, an empty or null array inserts nothing, but
                            // it still counts as success below.
                            if (response != null && response.length() != 0) {
                                ((TextView) getActivity().findViewById(R.id.ConnectingLabel)).setText("Connected to the server...");
                                ((TextView) getActivity().findViewById(R.id.RetailerCountLabel)).setText("Total "+response.length() + " Retailers available");
                                ((TextView) getActivity().findViewById(R.id.RetailerUpdateLabel)).setText("");

                                new DBHelper(getContext()).insertOfflineRetailerList(getActivity(), response);
                            }else {
                                ((TextView) getActivity().findViewById(R.id.ConnectingLabel)).setText("Connected to the server...");
                                ((TextView) getActivity().findViewById(R.id.RetailerCountLabel)).setText("No retailer data available...");
                                ((TextView) getActivity().findViewById(R.id.RetailerUpdateLabel)).setText("");
                            }
                            pd.dismiss();
                            syncButton.setVisibility(View.VISIBLE);
                            // After a successful run the button is relabelled and disabled, so
                            // this view cannot start another sync until the layout is inflated
                            // again.
                            syncButton.setText("SYNCHRONIZE COMPLETED");
                            syncButton.setEnabled(false);

                            // This is the only place that stores a new request date, and it runs
                            // only after the retailer step succeeds. A failure in either step
                            // keeps the old date, so the next Regdate sent is unchanged.
                            new SessionManager(getActivity()).putOfflineRequestDate();

                            // Runs after the date is stored, so the subtitles show the new update
                            // date.
                            checkDataInDataBase();
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The button is shown again, still enabled and with its old label, so
                            // a retry starts over with the product step.
                            Log.e("error", error.toString());
                            pd.dismiss();
                            syncButton.setVisibility(View.VISIBLE);

                            ((TextView) getActivity().findViewById(R.id.ConnectingLabel)).setText("Unknown response from server");
                            ((TextView) getActivity().findViewById(R.id.RetailerCountLabel)).setText("");
                            ((TextView) getActivity().findViewById(R.id.RetailerUpdateLabel)).setText("");

                            checkDataInDataBase();
                        }
                    }
            );

            // Same tag as the product request, so one cancelAll in onDetach covers whichever step
            // is pending.
            jsonArrayRequest.setTag(TAG);
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    1.0f));

            // Add the request to the RequestQueue.
            requestQueue.add(jsonArrayRequest);

        } catch (JSONException e) {
            e.printStackTrace();

            pd.dismiss();
            syncButton.setVisibility(View.VISIBLE);
            ((TextView) getActivity().findViewById(R.id.ConnectingLabel)).setText("Server response error");
            ((TextView) getActivity().findViewById(R.id.RetailerCountLabel)).setText("");
            ((TextView) getActivity().findViewById(R.id.RetailerUpdateLabel)).setText("");
            checkDataInDataBase();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    /**
     * Forwards to the host only while attached; after onDetach clears mListener this does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onListFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails at once with
        // this exception rather than later in onButtonPressed.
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
        // A pending sync is cancelled and its dialog closed, because their callbacks need the
        // activity this fragment has left.
        if (pd != null) {
            pd.cancel();
        }
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }
}
