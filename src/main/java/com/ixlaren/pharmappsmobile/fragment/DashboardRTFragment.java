/*
 * Shows the signed-in user's orders as a paged list that is fetched from a remote endpoint with
 * Volley. Setup waits until the host activity exists. It finds the list, the empty-state view and
 * the swipe layout through that activity, builds an adapter over an empty list, wires refresh,
 * bottom-reached and empty-view taps, and then loads the first page. Each load posts the user id
 * with the current position window, turns the returned array into Order objects, appends them and
 * advances the window. After every outcome processScreen chooses between the list and the empty
 * view, and onDetach cancels the newest dialog and any queued requests.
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
import com.ixlaren.pharmappsmobile.adapter.MyDashboardRTRecyclerViewAdapter;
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
 * The host activity must implement OnListFragmentInteractionListener, or onAttach throws.
 */
public class DashboardRTFragment extends Fragment {

    /**
     * Holds the rows shown so far. After each response, its emptiness decides whether the list or
     * the empty view appears, and clearing it on refresh restarts paging.
     */
    private MyDashboardRTRecyclerViewAdapter adapter;

    /**
     * Fetched from Constants on every load, so it is null until the first load runs; onDetach
     * checks for that before cancelling.
     */
    RequestQueue requestQueue;

    /**
     * The newest progress dialog. While it is showing, bottom-reached events start no new load.
     */
    ProgressDialog pd;

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * A count of 1 or less gives a vertical list, and anything larger gives a grid with that many
     * columns. The value from newInstance's arguments replaces this default in onCreate.
     */
    private int mColumnCount = 1;
    /**
     * Assigned from the host context in onAttach, passed to the adapter during setup, and cleared
     * in onDetach.
     */
    private OnListFragmentInteractionListener mListener;

    private SwipeRefreshLayout swipeContainer;

    /**
     * Created near the end of setup, after the listeners that read it are registered. Those
     * listeners only fire later, on a swipe, a scroll or a tap.
     */
    SessionManager session;

    /**
     * Found in the activity's view tree, not in this fragment's inflated view. A tap on it retries
     * the load.
     */
    View emptyView;
    TextView emptyViewText;

    /**
     * startPosition and endPosition bound the next page to request, inclusive of both ends: 1..20
     * first, then 21..40, and so on. Both move together by the number of rows each page adds.
     */
    private int startPosition = 1;
    private int endPosition = 20;

    private RecyclerView recyclerView;

    /**
     * One tag shared by every request from this fragment, so onDetach can cancel them all at once
     * through cancelAll.
     */
    private final Object TAG = new Object();

    public DashboardRTFragment() {
    }

    @SuppressWarnings("unused")
    public static DashboardRTFragment newInstance(int columnCount) {
        // The column count travels in the arguments bundle so that onCreate can read it back,
        // including when the system recreates the fragment.
        DashboardRTFragment fragment = new DashboardRTFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, the single-column default stays.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // Views are looked up through getActivity(), so setup runs only once the activity has been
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
        // The inflated view is returned but not kept; initiateSetUp finds its widgets through the
        // activity.
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        return view;
    }

    private void initiateSetUp() {

        emptyView = getActivity().findViewById(R.id.emptyDataLayout);
        emptyViewText = getActivity().findViewById(R.id.emptyDataText);
        // Reset here so that running setup again starts from the first page.
        startPosition = 1;
        endPosition = 20;
        // Set the adapter
        if (getActivity().findViewById(R.id.list) instanceof RecyclerView) {
            Context context = getActivity();
            recyclerView = getActivity().findViewById(R.id.list);
            // Both branches start the adapter on a new empty list; they differ only in the layout
            // manager.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                ArrayList<Order> list = new ArrayList<Order>();
                adapter = new MyDashboardRTRecyclerViewAdapter(getActivity(), list, mListener);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
                ArrayList<Order> list = new ArrayList<Order>();
                adapter = new MyDashboardRTRecyclerViewAdapter(getActivity(), list, mListener);
                recyclerView.setAdapter(adapter);
            }

            swipeContainer = getActivity().findViewById(R.id.swipeContainer);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeContainer.setRefreshing(true);
                    HashMap<String, String> user = session.getUserDetails();
                    // Clearing the rows and resetting the window before the load makes the first
                    // page replace the old rows instead of being appended to them.
                    adapter.clear();
                    startPosition = 1;
                    endPosition = 20;
                    // The user id is read from the session map under the key "Id" each time, not
                    // cached.
                    loadDashBoardData(user.get("Id"));
                }
            });

            // A bottom hit while a load is still showing its dialog asks for nothing, so the same
            // page is not requested and added twice.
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
            // The login check runs before the user details are read for the first load.
            session.checkLogin();
            HashMap<String, String> user = session.getUserDetails();
            loadDashBoardData(user.get("Id"));
        }
    }

    /**
     * When loadData is true, the list is shown and the empty view hidden. When it is false, the
     * list is hidden and the empty view shows emptyMsg. Either way a running swipe spinner is
     * stopped, so every load outcome ends the refresh gesture.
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
        // Every path below, whether success, server failure, parse error or network error, must
        // dismiss this dialog, or it stays on screen. Each request dismisses its own dialog; the
        // field keeps the newest for onDetach.
        final ProgressDialog pd = ProgressDialog.show(getContext(), null, "Please wait...");
        this.pd = pd;
        try {
            JSONObject obj = new JSONObject();
            // The server receives the inclusive window bounds; on a fresh list that is 1 and 20.
            obj.put("userId", id);
            obj.put("StartPosition", startPosition);
            obj.put("Endposition", endPosition);

            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, "https://orders.example/RetailerHome/GetRetailerOrdersPaging", obj, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray jsonArray = new JSONArray();
                            try {
                                if (response.getBoolean("success")) {
                                    // This fragment reads the array under "olist". If the key is
                                    // missing, getJSONArray throws, and control lands in the
                                    // JSONException branch below.
                                    jsonArray = response.getJSONArray("olist");
                                    // An empty page with rows already shown falls into the else
                                    // branch. It adds nothing, so the offsets stay where they are.
                                    if (adapter.isListEmpty() && (jsonArray == null || jsonArray.length() == 0)) {
                                        processScreen(false, "No Data Available...");
                                        pd.dismiss();
                                    } else {
                                        List<Order> list = createAdapterValue(jsonArray);
                                        adapter.addAll(list);
                                        // Worked example: a first page of 20 rows moves the window
                                        // from 1..20 to 21..40, and a later page of 7 rows then
                                        // moves it to 28..47.
                                        startPosition = startPosition + list.size();
                                        endPosition = endPosition + list.size();
                                        processScreen(true, "No Data Available...");
                                        pd.dismiss();
                                    }
                                } else {
                                    // When the server reports failure, the rows already shown stay
                                    // visible. With no rows, the empty view appears with the
                                    // message.
                                    processScreen(!adapter.isListEmpty(), "No Data Available...");
                                    pd.dismiss();
                                }
                            } catch (JSONException e) {
                                // A malformed response, or a row missing a required field, lands
                                // here. No rows are added and the window does not move.
                                processScreen(!adapter.isListEmpty(), "Error in Loading data...");
                                pd.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Runs after Volley has used up its retries, or on an error response.
                            // Rows already loaded stay on screen.
                            processScreen(!adapter.isListEmpty(), "Network Error Occurred...");
                            pd.dismiss();
                        }
                    });
            // Without the tag, cancelAll in onDetach would not reach this request.
            jsonObjectRequest.setTag(TAG);
            // The timeout is 20000 ms, with up to 3 retries and a backoff multiplier of
            // 1.0, so every attempt waits the same 20 s.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            // Reached only if building the request body throws. No request is queued in that case.
            processScreen(!adapter.isListEmpty(), "System Error Occurred...");
            pd.dismiss();
        }
    }

    /**
     * Turns each array element into an Order, field by field. Every field except IsRemark is read
     * with getString, which throws when the key is missing, so one incomplete row makes the whole
     * page fail through the caller's JSONException branch.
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
            // The JSON key "salesman" fills the salesman name.
            o.setSalesmanName(obj.getString("salesman"));
            o.setStatus(obj.getString("status"));
            // IsRemark is optional. If it is missing or not an integer, the exception is swallowed
            // and setIsRemarks is not called for that row.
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
        // Attaching to a host that does not implement the listener fails at once, instead of later
        // when a row is tapped.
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
            // Only the newest dialog is held here; cancelling it removes it from screen as the
            // fragment leaves.
            pd.cancel();
        }
        if (requestQueue != null) {
            // Cancelled Volley requests do not deliver their callbacks, so no response touches
            // this fragment's views after detach.
            requestQueue.cancelAll(TAG);
        }
    }


    public interface OnFragmentInteractionListener {
        public void onLoadPage(int id, Bundle bundle);
    }
}
