/*
 * Loads the logged-in user's previous supplier orders, groups them into one row per stockist, each
 * with a salesman choice list, and posts the chosen salesmen back to the server. After the host
 * activity is created, the fragment finds its views, checks the session, and sends a POST.
 * createAdapterValue turns the response into Order rows for SalesmanRecyclerViewAdapter. The save
 * button posts the static selectedSalesmanJa array. On success it resets that array and reloads
 * the list. Both requests share the pd and requestQueue fields and the per-instance TAG, which
 * lets onDetach close the dialog and cancel both kinds of request.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.adapter.SalesmanRecyclerViewAdapter;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.model.Salesman;
import com.ixlaren.pharmappsmobile.session.SessionManager;
import com.ixlaren.pharmappsmobile.model.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesmanPreferenceFragment extends Fragment {
    RecyclerView recyclerView;
    View emptyView;
    RequestQueue requestQueue;
    ProgressDialog pd;
    TextView emptyViewText;
    SessionManager session;
    Button saveSalesmanBtn;
    /**
     * Volley matches cancel tags by identity, so a fresh Object per fragment instance means
     * cancelAll(TAG) in onDetach only cancels requests this instance added, not those of other
     * instances using the same queue.
     */
    private final Object TAG = new Object();
    /**
     * Static, so one array is shared by every instance and outlives a recreated fragment. This
     * class only sends it as "oModel" and replaces it with an empty array after a successful save.
     */
    public static JSONArray selectedSalesmanJa = new JSONArray();
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1, giving a vertical list, unless the arguments carry a larger column count, which
     * switches to a grid.
     */
    private int mColumnCount = 1;
    /**
     * Set in onAttach and cleared in onDetach; it is handed to each new adapter built in
     * loadSalesmanPreferenceData.
     */
    private OnListFragmentInteractionListener mListener;

    public SalesmanPreferenceFragment() {
    }

    @SuppressWarnings("unused")
    public static SalesmanPreferenceFragment newInstance(int columnCount) {
        SalesmanPreferenceFragment fragment = new SalesmanPreferenceFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the plain constructor has no arguments and keeps the default of one
        // column.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_salesman_preference, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true); // for fragment menu
        // Views are looked up through the activity, which works here because the fragment's
        // inflated layout is already attached to the activity's hierarchy by this callback. These
        // three are assigned before the RecyclerView check so the request callbacks can use them.
        emptyView = getActivity().findViewById(R.id.emptyDataLayout);
        emptyViewText = getActivity().findViewById(R.id.emptyDataText);
        saveSalesmanBtn = getActivity().findViewById(R.id.saveSalesmanBtn);

        // Set the adapter
        if (getActivity().findViewById(R.id.screen_body) instanceof RecyclerView) {
            Context context = getActivity();
            recyclerView = getActivity().findViewById(R.id.screen_body);
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }

            session = new SessionManager(getActivity());
            // Runs before the user details are read, so the "Id" passed to both requests comes
            // from a checked session.
            session.checkLogin();

            // get user data from session
            HashMap<String, String> userData= session.getUserDetails();
            loadSalesmanPreferenceData(userData.get("Id"));
            initiateUpdateButton(userData);
        }
    }

    /**
     * Each click builds and posts a new save request, so repeated taps send repeated requests,
     * each with its own progress dialog.
     */
    public void initiateUpdateButton(final HashMap<String, String> userData) {
        saveSalesmanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pd is a single shared field: the callbacks dismiss whichever dialog it refers to
                // when they run, including one opened by a later load.
                pd = ProgressDialog.show(getActivity(), null, "Please wait...");
                try {
                    String URL_SAVE_SP = "https://orders.example/RetailerHome/Savesalesmanpreference";
                    JSONObject jsonBody = new JSONObject();
                    // The request body has the shape {"oModel": [...]} with the current
                    // selections, which may be an empty array if nothing was chosen.
                    jsonBody.put("oModel", selectedSalesmanJa);

                    requestQueue = Constants.getRequestQueue(getActivity());
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            Request.Method.POST,
                            URL_SAVE_SP,
                            jsonBody,
                            new com.android.volley.Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // A missing or non-boolean "success" key throws
                                        // JSONException, which ends in the same "not saved" toast
                                        // as an explicit false.
                                        if (response.getBoolean("success") == true) {
                                            pd.dismiss();
                                            // The selection is cleared only after the server
                                            // confirms. The reload then fetches fresh rows and
                                            // opens its own progress dialog.
                                            selectedSalesmanJa = new JSONArray();
                                            Toast.makeText(getActivity(), "Details saved...", Toast.LENGTH_LONG).show();
                                            loadSalesmanPreferenceData(userData.get("Id"));
                                        } else {
                                            // Hide Progress Dialog
                                            pd.dismiss();
                                            Toast.makeText(getActivity(), "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        // Hide Progress Dialog
                                        pd.dismiss();
                                        Toast.makeText(getActivity(), "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                                    }

                                }
                            },
                            new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Hide Progress Dialog
                                    pd.dismiss();
                                }
                            });
                    jsonObjectRequest.setTag(TAG);
                    // Volley's DefaultRetryPolicy takes a 20000 ms first timeout, 3 retries and
                    // the default backoff multiplier of 1. Each retry adds timeout × multiplier to
                    // the timeout, giving up to four attempts at 20000, 40000, 80000 and 160000
                    // ms.
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                            20000,
                            3,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // Add it to Request Queue
                    requestQueue.add(jsonObjectRequest);
                }
                catch (JSONException e) {
                    pd.dismiss();
                }
            }
        });

    }

    /**
     * Shows a progress dialog and posts {"userId": ...}. There are five outcomes, and each one
     * dismisses pd. A true success shows the list. A false success shows "No Data Available...". A
     * malformed response shows "Error in Loading data...". A network failure shows "Network Error
     * Occurred...". A failure building the body shows "System Error Occurred...".
     */
    public void loadSalesmanPreferenceData(String userId) {
        // Show Progress Dialog
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            String URL_SP_DATA = "https://orders.example/RetailerHome/GetPreviousSupplierOrders";
            JSONObject jsonBody = new JSONObject();
            // org.json drops a key whose value is null, so a session without "Id" sends a body
            // with no userId at all.
            jsonBody.put("userId", userId);
            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    URL_SP_DATA,
                    jsonBody,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray jsonArray = new JSONArray();
                            try {
                                if(response.getBoolean("success") == true){
                                    recyclerView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    // A missing or non-array "oList" throws JSONException, which
                                    // the catch below handles.
                                    jsonArray = response.getJSONArray("oList");
                                    Log.i("Volley","success "+jsonArray);
                                    // Any missing field in any row makes createAdapterValue throw,
                                    // so the whole list is replaced by the error text rather than
                                    // shown partially.
                                    List<Order> orders = createAdapterValue(jsonArray);
                                    SalesmanRecyclerViewAdapter salesmanAdapter = new SalesmanRecyclerViewAdapter(getActivity(),
                                            orders, mListener);
                                    recyclerView.setAdapter(salesmanAdapter);
                                    // Hide Progress Dialog
                                    pd.dismiss();
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyViewText.setText("No Data Available...");

                                    // Hide Progress Dialog
                                    pd.dismiss();
                                }
                            } catch (JSONException e) {
                                Log.e("Volley","Error "+e);
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                emptyViewText.setText("Error in Loading data...");
                                // Hide Progress Dialog
                                pd.dismiss();
                            }

                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Volley","Error "+error);
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyViewText.setText("Network Error Occurred...");
                            // Hide Progress Dialog
                            pd.dismiss();
                        }
                    });
            jsonObjectRequest.setTag(TAG);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add it to Request Queue
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            Log.e("Volley","Error "+e);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyViewText.setText("System Error Occurred...");
            // Hide Progress Dialog
            pd.dismiss();
        }
    }

    /**
     * Groups the rows by stockistId, keeping the order in which each stockist first appears. The
     * first row for a stockist creates an Order with a "Please select" entry (id "0") followed by
     * that row's salesman. Later rows with the same stockistId only append their salesman, and
     * their other fields are ignored. Example: rows (S1, A), (S2, B), (S1, C) give two orders: S1
     * with [Please select, A, C] and S2 with [Please select, B]. The scan is linear per row.
     */
    public List<Order> createAdapterValue(JSONArray jsonArray) throws JSONException {
        List<Order> orders = new ArrayList<Order>();

        for (int i=0; i<jsonArray.length(); i++) {
            JSONObject jsonObj = new JSONObject();
            jsonObj = jsonArray.getJSONObject(i);

            boolean created = false;
            // At most one order can match, because a new Order is only created when no existing
            // one has this stockistId.
            for (int index=0; index<orders.size(); index++) {
                if (orders.get(index).getStockistId().equals(jsonObj.getString("stockistId"))) {
                    Salesman salesmanRow = new Salesman();
                    salesmanRow.setSalesmanId(jsonObj.getString("salesmanId"));
                    salesmanRow.setSalesmanName(jsonObj.getString("salesman"));
                    orders.get(index).getSalesmanList().add(salesmanRow);
                    try {
                        // Replaces the group's flag while it is still null, "0" or empty, so the
                        // first other value seen wins. Example: flags "0", "1", "0" leave the
                        // group at "1".
                        if (orders.get(index).getActiveFlag() == null ||
                                orders.get(index).getActiveFlag().equals("0") ||
                                orders.get(index).getActiveFlag().isEmpty()) {
                            orders.get(index).setActiveFlag(jsonObj.getString("activeflag"));
                        }
                    } catch(Exception e){
                        orders.get(index).setActiveFlag("0");
                    }
                    created = true;
                }
            }

            // Every field is read with getString, so a row missing any key aborts the whole parse
            // with JSONException.
            if (!created) {
                Salesman salesmanFirstRow = new Salesman();
                salesmanFirstRow.setSalesmanId("0");
                salesmanFirstRow.setSalesmanName("Please select");

                Salesman salesmanRow = new Salesman();
                salesmanRow.setSalesmanId(jsonObj.getString("salesmanId"));
                salesmanRow.setSalesmanName(jsonObj.getString("salesman"));

                List<Salesman> salesmanList = new ArrayList<>();
                salesmanList.add(salesmanFirstRow);
                salesmanList.add(salesmanRow);

                Order order = new Order();
                order.setSalesmanList(salesmanList);
                order.setId(jsonObj.getString("id"));
                order.setCount(jsonObj.getString("count"));
                order.setOrderNo(jsonObj.getString("orderNo"));
                order.setOrderType(jsonObj.getString("orderType"));
                order.setOrderDate(jsonObj.getString("orderDate"));
                order.setOrderTime(jsonObj.getString("orderTime"));
                order.setFlag(jsonObj.getString("flag"));
                order.setFromDate(jsonObj.getString("fromdate"));
                order.setToDate(jsonObj.getString("todate"));
                order.setCompany(jsonObj.getString("company"));
                order.setContactNo(jsonObj.getString("contactNo"));
                order.setCustRemarks(jsonObj.getString("cusRemarks"));
                order.setCustType(jsonObj.getString("custtype"));
                order.setRetailerId(jsonObj.getString("retailerId"));
                order.setRetailerLoc(jsonObj.getString("retailerloc"));
                order.setRetailerName(jsonObj.getString("retailername"));
                order.setTempRetailer(jsonObj.getString("tempRetailer"));
                order.setPayTerms(jsonObj.getString("payterms"));
                order.setDeliveryType(jsonObj.getString("deliverytype"));
                order.setInvoiceNo(jsonObj.getString("invoiceNo"));
                order.setProdId(jsonObj.getString("prodId"));
                order.setProdName(jsonObj.getString("prodName"));
                order.setPtr(jsonObj.getString("ptr"));
                order.setOffers(jsonObj.getString("offers"));
                order.setAmount(jsonObj.getString("amount"));
                order.setQty(jsonObj.getString("qty"));
                order.setMainAmount(jsonObj.getString("mainAmount"));
                order.setStockistId(jsonObj.getString("stockistId"));
                order.setStockistName(jsonObj.getString("stockistName"));
                order.setStockistRemarks(jsonObj.getString("stockistRemarks"));
                order.setSalesmanId(jsonObj.getString("salesmanId"));
                order.setSalesmanName(jsonObj.getString("salesman"));
                order.setStatus(jsonObj.getString("status"));
                order.setActiveFlag(jsonObj.getString("activeflag"));
                orders.add(order);
            }
        }
        return orders;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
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

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (pd != null) {
            pd.cancel();
        }
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

}
