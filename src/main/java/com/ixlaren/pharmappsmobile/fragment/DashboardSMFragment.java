/*
 * Lists the salesman's orders page by page from a Volley POST endpoint. The flow matches the
 * retailer dashboard. After the activity is created, setup finds the list, the empty view and the
 * swipe layout in the activity, attaches an adapter to an empty list and registers refresh,
 * load-more and retry handlers before it starts the first load. Each response is mapped to Order
 * rows and appended, and the shared startPosition and endPosition window moves forward by the
 * number of rows added. processScreen then toggles the list against the empty message, and
 * onDetach cancels the newest dialog and the requests tagged by this fragment.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.adapter.MyDashboardSMRecyclerViewAdapter;
import com.ixlaren.pharmappsmobile.custom.LoadMoreListener;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.session.SessionManager;
import com.ixlaren.pharmappsmobile.model.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attaching requires a host that implements OnListFragmentInteractionListener.
 */
public class DashboardSMFragment extends Fragment {

    /**
     * Its emptiness after each response decides which of the list or the empty view is visible. A
     * refresh clears it before reloading.
     */
    private MyDashboardSMRecyclerViewAdapter adapter;

    /**
     * Stays null until the first load asks Constants for the queue, hence the null check in
     * onDetach.
     */
    RequestQueue requestQueue;

    /**
     * Holds the most recent progress dialog. A showing dialog blocks load-more requests.
     */
    ProgressDialog pd;

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Values up to 1 give a linear list, and larger values give a grid with that many columns.
     */
    private int mColumnCount = 1;
    /**
     * Comes from the host in onAttach, is passed to the adapter at setup, and is nulled in
     * onDetach.
     */
    private OnListFragmentInteractionListener mListener;

    private SwipeRefreshLayout swipeContainer;

    /**
     * Assigned after the listeners that use it are registered. Those listeners run only on later
     * user actions or scrolling.
     */
    SessionManager session;

    /**
     * Looked up in the activity rather than in the inflated fragment view. Tapping it triggers a
     * reload.
     */
    View emptyView;
    TextView emptyViewText;

    /**
     * The bounds of the next page, inclusive of both ends: 1..20, then 21..40. Both advance by the
     * number of rows each page adds and are reset on refresh.
     */
    private int startPosition = 1;
    private int endPosition = 20;

    private RecyclerView recyclerView;

    /**
     * A tag shared by every request from this fragment, which lets onDetach cancel them all with one
     * cancelAll call.
     */
    private final Object TAG = new Object();

    public DashboardSMFragment() {
    }

    @SuppressWarnings("unused")
    public static DashboardSMFragment newInstance(int columnCount) {
        // The column count is stored as an argument so that onCreate can recover it, also after
        // the system recreates the fragment.
        DashboardSMFragment fragment = new DashboardSMFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mColumnCount keeps its default of 1.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup relies on getActivity().findViewById, so it runs only after the activity is
        // created.
        initiateSetUp();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The returned view is not stored; setup later reaches its widgets through the activity.
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        return view;
    }

    private void initiateSetUp() {

        // Here the options-menu flag is set inside setup rather than directly in
        // onActivityCreated.
        setHasOptionsMenu(true);

        emptyView = getActivity().findViewById(R.id.emptyDataLayout);
        emptyViewText = getActivity().findViewById(R.id.emptyDataText);
        // Resetting the window makes a repeated setup request the first page again.
        startPosition = 1;
        endPosition = 20;
        // Set the adapter
        if (getActivity().findViewById(R.id.list) instanceof RecyclerView) {
            Context context = getActivity();
            recyclerView = getActivity().findViewById(R.id.list);
            // Each branch gives the adapter a new empty list; only the layout manager differs.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                ArrayList<Order> list = new ArrayList<Order>();
                adapter = new MyDashboardSMRecyclerViewAdapter(getActivity(), list, mListener);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
                ArrayList<Order> list = new ArrayList<Order>();
                adapter = new MyDashboardSMRecyclerViewAdapter(getActivity(), list, mListener);
                recyclerView.setAdapter(adapter);
            }

            swipeContainer = getActivity().findViewById(R.id.swipeContainer);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeContainer.setRefreshing(true);
                    HashMap<String, String> user = session.getUserDetails();
                    // The rows are emptied and the window is set back to 1..20 before loading, so
                    // the first page replaces the old content.
                    adapter.clear();
                    startPosition = 1;
                    endPosition = 20;
                    // The id comes from the session map's "Id" key on each call.
                    loadDashBoardData(user.get("Id"));
                }
            });

            // A bottom hit while a load is still showing its dialog asks for nothing, so a page is
            // not requested and added twice.
            adapter.setOnLoadMoreListener(new LoadMoreListener() {
                @Override
                public void onBottomReached(int position) {
                    if (pd != null && pd.isShowing()) {
                        return;
                    }
                    HashMap<String, String> user = session.getUserDetails();
                    loadDashBoardData(user.get("Id"));
                }
            });

            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> user = session.getUserDetails();
                    loadDashBoardData(user.get("Id"));
                }
            });

            session = new SessionManager(getActivity());
            // checkLogin runs before the details are read for the initial load.
            session.checkLogin();
            HashMap<String, String> user = session.getUserDetails();
            loadDashBoardData(user.get("Id"));
        }
    }

    /**
     * True shows the list and hides the empty view. False does the reverse and sets the text to
     * emptyMsg. Both paths stop an active refresh spinner, so each outcome ends a swipe.
     */
    private void processScreen(boolean loadData, String emptyMsg) {
        if (loadData) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyViewText.setText(emptyMsg);
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
        }
    }

    public void loadDashBoardData(String id) {
        // Each request dismisses its own dialog; the field keeps the newest for onDetach.
        final ProgressDialog pd = ProgressDialog.show(getContext(), null, "Please wait...");
        this.pd = pd;
        try {
            JSONObject obj = new JSONObject();
            // Unlike the retailer dashboard, the user id goes in under the key "id". The window
            // bounds follow it, starting at 1 and 20.
            obj.put("id", id);
            obj.put("StartPosition", startPosition);
            obj.put("Endposition", endPosition);

            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, "https://orders.example/SalesmanHome/GetSalesManOrderspaging", obj, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray jsonArray = new JSONArray();
                            try {
                                if (response.getBoolean("success")) {
                                    // The array key here is "oList". If it is absent, the code
                                    // falls to the JSONException branch.
                                    jsonArray = response.getJSONArray("oList");
                                    // With rows already shown, an empty page still takes the else
                                    // branch; it adds nothing, so the offsets stay where they are.
                                    if (adapter.isListEmpty() && (jsonArray == null || jsonArray.length() == 0)) {
                                        processScreen(false, "No Data Available...");
                                        pd.dismiss();
                                    } else {
                                        List<Order> list = createAdapterValue(jsonArray);
                                        adapter.addAll(list);
                                        // Example: after 20 rows the window goes from 1..20 to
                                        // 21..40. A following page of 5 rows moves it to 26..45.
                                        startPosition = startPosition + list.size();
                                        endPosition = endPosition + list.size();
                                        processScreen(true, "No Data Available...");
                                        pd.dismiss();
                                    }
                                } else {
                                    // On a server-side failure, existing rows remain. An empty
                                    // list instead shows the empty view with this message.
                                    processScreen(!adapter.isListEmpty(), "No Data Available...");
                                    pd.dismiss();
                                }
                            } catch (JSONException e) {
                                // Parse failures, including one row missing a required field, land
                                // here. Nothing is appended and the window stays.
                                processScreen(!adapter.isListEmpty(), "Error in Loading data...");
                                pd.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Called once Volley stops retrying or receives an error response.
                            // Loaded rows are kept visible.
                            processScreen(!adapter.isListEmpty(), "Network Error Occurred...");
                            pd.dismiss();
                        }
                    });
            // The shared tag is what lets onDetach cancel this request.
            jsonObjectRequest.setTag(TAG);
            // The timeout is 20000 ms per attempt, with 3 retries and no backoff
            // growth.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            processScreen(!adapter.isListEmpty(), "System Error Occurred...");
            // Reached only if building the request body fails. Nothing is queued then.
            pd.dismiss();
        }
    }

    /**
     * Builds one Order per array element. All fields but IsRemark come from getString, which
     * throws on a missing key, so a single incomplete row fails the whole page in the caller.
     */
    public List<Order> createAdapterValue(JSONArray jsonArray) throws JSONException {
        List<Order> list = new ArrayList<Order>();
        JSONObject obj = new JSONObject();
        Order o;
        for (int i = 0; i < jsonArray.length(); i++) {
            obj = jsonArray.getJSONObject(i);
            o = new Order();
            o.setId(obj.getString("id"));
            o.setCount(obj.getString("count"));
            o.setOrderNo(obj.getString("orderNo"));
            o.setOrderType(obj.getString("orderType"));
            o.setOrderDate(obj.getString("orderDate"));
            o.setOrderTime(obj.getString("orderTime"));
            o.setFlag(obj.getString("flag"));
            o.setFromDate(obj.getString("fromdate"));
            o.setToDate(obj.getString("todate"));
            o.setCompany(obj.getString("company"));
            o.setContactNo(obj.getString("contactNo"));
            o.setCustRemarks(obj.getString("cusRemarks"));
            o.setCustType(obj.getString("custtype"));
            o.setRetailerId(obj.getString("retailerId"));
            o.setRetailerLoc(obj.getString("retailerloc"));
            o.setRetailerName(obj.getString("retailername"));
            o.setTempRetailer(obj.getString("tempRetailer"));
            o.setPayTerms(obj.getString("payterms"));
            o.setDeliveryType(obj.getString("deliverytype"));
            o.setInvoiceNo(obj.getString("invoiceNo"));
            o.setProdId(obj.getString("prodId"));
            o.setProdName(obj.getString("prodName"));
            o.setPtr(obj.getString("ptr"));
            o.setOffers(obj.getString("offers"));
            o.setAmount(obj.getString("amount"));
            o.setQty(obj.getString("qty"));
            o.setMainAmount(obj.getString("mainAmount"));
            o.setStockistId(obj.getString("stockistId"));
            o.setStockistName(obj.getString("stockistName"));
            o.setStockistRemarks(obj.getString("stockistRemarks"));
            o.setSalesmanId(obj.getString("salesmanId"));
            // The salesman name is read from the key "salesman".
            o.setSalesmanName(obj.getString("salesman"));
            o.setStatus(obj.getString("status"));
            // A missing or non-integer IsRemark is ignored, and setIsRemarks is skipped for that
            // row.
            try {
                o.setIsRemarks(obj.getInt("IsRemark"));
            } catch (Exception e) {

            }
            list.add(o);
        }
        return list;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener interface fails at attach time.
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
            // Only the latest dialog is referenced, and cancelling it takes it off screen on
            // detach.
            pd.cancel();
        }
        if (requestQueue != null) {
            // Requests cancelled by tag never deliver their callbacks, so no response updates
            // views after detach.
            requestQueue.cancelAll(TAG);
        }
    }


    public interface OnFragmentInteractionListener {
        public void onLoadPage(int id, Bundle bundle);
    }
}
