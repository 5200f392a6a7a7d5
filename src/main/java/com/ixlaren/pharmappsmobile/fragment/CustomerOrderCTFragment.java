/*
 * Shows the signed-in user's customer orders in a RecyclerView, loading them from a server in
 * pages of 20 through Volley POST requests. Setup runs in onActivityCreated. It builds an empty
 * adapter, wires swipe-to-refresh, load-more and tap-to-retry, and starts the first load.
 * startPosition and endPosition hold the current window and move forward by 20 after each
 * non-empty page. processScreen switches between the list and an empty-state message. onDetach
 * cancels the progress dialog and every request tagged with TAG.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.google.android.material.appbar.AppBarLayout;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.adapter.CustomerOrderCTRecyclerViewAdapter;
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
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class CustomerOrderCTFragment extends Fragment {

    /**
     * Argument key for the number of columns, read in onCreate.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * 1 or less gives a single-column list, and anything larger gives a grid with that many
     * columns.
     */
    private int mColumnCount = 1;
    /**
     * The page window sent with each request. It starts at 1 to 20 and becomes 21 to 40, then 41
     * to 60, after each non-empty page. A refresh or a new setup resets it to 1 to 20.
     */
    private int startPosition = 1;
    private int endPosition = 20;
    private OnListFragmentInteractionListener mListener;
    private CustomerOrderCTRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;
    View emptyView;
    TextView emptyViewText;
    /**
     * Holds the dialog from the most recent loadCustomerOrders call; each response path dismisses
     * it, and onDetach cancels it.
     */
    ProgressDialog pd;

    /**
     * Per-instance tag set on every request, so onDetach can cancel all of this fragment's pending
     * requests with one call.
     */
    private final Object TAG = new Object();
    RequestQueue requestQueue;
    /**
     * Created in initiateSetUp; the refresh, load-more and retry listeners read the user id from
     * it whenever they fire.
     */
    SessionManager session;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CustomerOrderCTFragment() {
    }

    @SuppressWarnings("unused")
    public static CustomerOrderCTFragment newInstance(int columnCount) {
        CustomerOrderCTFragment fragment = new CustomerOrderCTFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is missing, and 0 takes the single-column branch in
            // initiateSetUp.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Collapses the app bar with animation before the list is set up.
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.app_bar);
        appBarLayout.setExpanded(false, true);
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
        View view = inflater.inflate(R.layout.fragment_customer_order_customer_screen, container, false);
        return view;

    }

    /**
     * Resets the window, builds an empty adapter, attaches the listeners, creates the session and
     * runs the first load. All views are found through the activity, and nothing is set up or
     * loaded if R.id.list is not a RecyclerView.
     */
    private void initiateSetUp() {
        emptyView = getActivity().findViewById(R.id.emptyDataLayout);
        emptyViewText = getActivity().findViewById(R.id.emptyDataText);
        startPosition = 1;
        endPosition = 20;
            // Set the adapter
        if (getActivity().findViewById(R.id.list) instanceof RecyclerView) {
                Context context = getActivity();
                recyclerView = getActivity().findViewById(R.id.list);
                // Only the layout manager differs between the branches. For example, a column
                // count of 3 gives a 3-column GridLayoutManager with the same adapter setup.
                if (mColumnCount <= 1) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    ArrayList<Order> listArray = new ArrayList<Order>();
                    adapter = new CustomerOrderCTRecyclerViewAdapter(getActivity(), listArray, mListener);
                    recyclerView.setAdapter(adapter);
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
                    ArrayList<Order> listArray = new ArrayList<Order>();
                    adapter = new CustomerOrderCTRecyclerViewAdapter(getActivity(), listArray, mListener);
                    recyclerView.setAdapter(adapter);
                }

                swipeContainer = getActivity().findViewById(R.id.swipeContainer);
                // Setup refresh listener which triggers new data loading
                swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeContainer.setRefreshing(true);
                        HashMap<String, String> user = session.getUserDetails();

                        adapter.clear();
                        startPosition =1;
                        endPosition =20;
                        loadCustomerOrders(user.get("Id"));
                    }
                });

                // Load the next page when the bottom of the list is reached
                adapter.setOnLoadMoreListener(new LoadMoreListener() {

                    @Override
                    public void onBottomReached(int position) {
                        HashMap<String, String> user = session.getUserDetails();
                        loadCustomerOrders(user.get("Id"));
                    }
                });
                // Tapping the empty-state view retries with the current window.
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> user = session.getUserDetails();
                        loadCustomerOrders(user.get("Id"));
                    }
                });
                // Assigned after the listeners are attached; this works because they only read
                // session when they fire, and the first load below runs after this line.
                session = new SessionManager(getActivity());
                // get user data from session
                session.checkLogin();
                HashMap<String, String> user = session.getUserDetails();
                loadCustomerOrders(user.get("Id"));
            }
        }

    /**
     * Both outcomes stop the refresh spinner. Callers on failure paths pass
     * !adapter.isListEmpty(), so rows already loaded stay visible and the message is shown only
     * when the list is empty.
     */
    private void processScreen(boolean isProcessSuccess ,String message) {

        if(isProcessSuccess) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if(swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
        }  else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyViewText.setText(message);
            if(swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
        }
    }

    public void loadCustomerOrders(String id) {
        // A new blocking dialog is shown for every load, including refresh and load-more.
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("userId", id);
            jsonRequest.put("startPosition", startPosition);
            jsonRequest.put("endPosition", endPosition);


            requestQueue = Constants.getRequestQueue(getContext());
            // The body carries userId, startPosition and endPosition. The response must have a
            // boolean "success" and, when that is true, an "oList" array.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://orders.example/RetailerHome/GetCustomerOrdersForCusPaging", jsonRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONArray oListValues = new JSONArray();
                    boolean isDataSuccess = false;
                    try {
                        isDataSuccess = response.getBoolean("success");
                        if(isDataSuccess) {
                            oListValues = response.getJSONArray("oList");
                            // An empty page on an empty list shows "No Data Available...". An
                            // empty page after earlier pages keeps the list and leaves the window
                            // unchanged.
                            if (adapter.isListEmpty() && (oListValues == null || oListValues.length() == 0)) {
                                processScreen(false, "No Data Available...");
                                pd.dismiss();
                            } else {
                                List<Order> orders = createAdapterValue(oListValues);
                                adapter.addAll(orders);
                                // The window moves forward only after a non-empty page has been
                                // added, so a failed or empty page is asked for again with the same
                                // range.
                                if (oListValues.length() != 0) {
                                    startPosition = startPosition + 20;
                                    endPosition = endPosition + 20;
                                }
                                processScreen(true, "No Data Available...");
                                pd.dismiss();
                            }
                        } else {
                            // When "success" is false, the list stays visible if it already holds
                            // rows; otherwise the empty message is shown.
                            processScreen(!adapter.isListEmpty(), "No Data Available...");
                            pd.dismiss();
                        }
                    } catch (JSONException e) {
                        processScreen(!adapter.isListEmpty(), "Error in Loading data...");
                        pd.dismiss();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    processScreen(!adapter.isListEmpty(), "Network Error Occurred...");
                    pd.dismiss();
                }
            });

            request.setTag(TAG);
            // Each attempt waits up to 20000 ms, with up to 3 retries and Volley's default backoff
            // multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            //Adding request to the queue
            requestQueue.add(request);
        } catch (JSONException e) {
            // Reached only if building the JSON body fails; no request is sent.
            processScreen(!adapter.isListEmpty(), "System Error Occurred...");
            pd.dismiss();
        }
    }

    /**
     * Turns each array element into an Order, reading every field with getString. One missing key
     * throws JSONException for the whole page, which onResponse reports as "Error in Loading
     * data...". Every order gets invoice flag "1".
     */
    public List<Order> createAdapterValue(JSONArray oListValues) throws JSONException {
        List<Order> orderList = new ArrayList<Order>();
        for (int i = 0; i < oListValues.length(); i++) {
            JSONObject orderJson = oListValues.getJSONObject(i);
            Order order = new Order();
            order.setId(orderJson.getString("id"));
            order.setRetailerId(orderJson.getString("retailerId"));
            order.setRetailerName(orderJson.getString("retailername"));
            order.setCustomerId(orderJson.getString("customerId"));
            order.setCustomerName(orderJson.getString("customerName"));
            order.setOrderNo(orderJson.getString("orderNo"));
            order.setOrderType(orderJson.getString("orderType"));
            order.setOrderDate(orderJson.getString("orderDate"));
            order.setOrderTime(orderJson.getString("orderTime"));
            order.setMobile(orderJson.getString("mobile"));
            order.setStatus(orderJson.getString("status"));
            order.setCustRemarks(orderJson.getString("remarks"));
            order.setFileExtension(orderJson.getString("fileextension"));
            order.setInvoiceFlag("1");
            orderList.add(order);
        }
        return  orderList;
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
        // Cancelling the dialog and the tagged requests here stops pending responses from updating
        // this fragment's views once it is detached.
        if (pd != null) {
            pd.cancel();
        }
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }
    public interface OnFragmentInteractionListener {
        void onLoadPage(int number, Bundle bundle);
    }
}
