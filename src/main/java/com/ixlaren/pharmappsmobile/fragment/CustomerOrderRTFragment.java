/*
 * Shows a retailer's customer orders in a paged, pull-to-refresh list filled from a JSON POST
 * service. Once the host activity exists, setup finds the list, swipe container and empty-state
 * views in the activity, attaches an adapter and requests the first page for the logged-in user's
 * id. Later pages are requested when the adapter reports that its bottom was reached, and the
 * shared start and end positions move forward by 20 only after a non-empty page arrives. Every
 * response or failure goes through processScreen, which switches between the list and an empty
 * view, and detaching cancels the progress dialog and the requests queued under this fragment's
 * tag.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.google.android.material.appbar.AppBarLayout;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.adapter.CustomerOrderRTRecyclerViewAdapter;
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

public class CustomerOrderRTFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the column count that onCreate reads back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Defaults to 1, giving a vertical list unless the arguments ask for more columns.
     */
    private int mColumnCount = 1;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;
    private OnListFragmentInteractionListener mListener;

    private CustomerOrderRTRecyclerViewAdapter adapter;
    /**
     * Range of the next page sent to the server: the first request asks for 1 to 20, and each
     * non-empty page moves both ends by 20, so the second request asks for 21 to 40.
     */
    private int startPosition = 1, endPosition = 20;
    RequestQueue queue;
    SessionManager session;
    ProgressDialog pd;
    /**
     * Per-instance request tag, so onDetach cancels only the requests this fragment queued.
     */
    private final Object TAG = new Object();
    View emptyView;
    TextView emptyViewText;

    public static interface OnFragmentInteractionListener {
        void onLoadPage(int sectionNumber, Bundle bundle);
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CustomerOrderRTFragment() {
    }

    /**
     * Keeps the column count in the arguments bundle, which the fragment manager restores on
     * re-creation, and onCreate reads it from there.
     */
    @SuppressWarnings("unused")
    public static CustomerOrderRTFragment newInstance(int columnCount) {
        CustomerOrderRTFragment fragment = new CustomerOrderRTFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, for example when only the empty constructor is used, the column count
        // stays at 1.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables options-menu callbacks and collapses the app bar with animation before setup,
        // which looks its views up in the activity and so needs the activity to exist.
        setHasOptionsMenu(true);
        AppBarLayout bar= getActivity().findViewById(R.id.app_bar);
        bar.setExpanded(false, true);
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

        // The inflated view is returned, but setup finds the list and the other views through the
        // activity rather than through this view.
        View view = inflater.inflate(R.layout.fragment_customer_order_retailer_screen, container, false);

        return view;
    }

    private void initiateSetUp() {

        emptyView = getActivity().findViewById(R.id.emptyDataLayout);
        emptyViewText = getActivity().findViewById(R.id.emptyDataText);
        // Resets paging so that a repeated setup starts again from the first page.
        startPosition = 1;
        endPosition = 20;

// Set the adapter
        if (getActivity().findViewById(R.id.list) instanceof RecyclerView) {

            Context context = getActivity();
            recyclerView = getActivity().findViewById(R.id.list);
            // A count of 1 or less gives a linear list, and 2 or more gives a grid with that many
            // columns; both branches start the adapter with an empty list.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                List<Order> listAd = new ArrayList<Order>();
                adapter = new CustomerOrderRTRecyclerViewAdapter(getActivity(), listAd, mListener);
                recyclerView.setAdapter(adapter);
            } else {

                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
                List<Order> listAd = new ArrayList<Order>();
                adapter = new CustomerOrderRTRecyclerViewAdapter(getActivity(), listAd, mListener);
                recyclerView.setAdapter(adapter);
            }

// Lookup the swipe container view
            swipeContainer = getActivity().findViewById(R.id.swipeContainer);
// Setup refresh listener which triggers new data loading
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Clears the rows and resets paging before loading, so a refresh fetches again
                    // from position 1 instead of appending after the last page.
                    swipeContainer.setRefreshing(true);
                    HashMap<String, String> user = session.getUserDetails();
                    adapter.clear();
                    startPosition = 1;
                    endPosition = 20;
                    loadCustomerOrders(user.get("Id"));

                }
            });

            adapter.setOnLoadMoreListener(new LoadMoreListener() {
                @Override
                public void onBottomReached(int position) {

                    HashMap<String, String> user = session.getUserDetails();
                    loadCustomerOrders(user.get("Id"));
                }
            });

            // Tapping the empty-state view retries the load with the current positions.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> user = session.getUserDetails();
                    loadCustomerOrders(user.get("Id"));
                }
            });


            // The session is created after the listeners are registered but before any of them can
            // fire, and checkLogin runs before the user id is read for the first load.
            session = new SessionManager(getActivity());
            session.checkLogin();
            HashMap<String, String> user = session.getUserDetails();
            loadCustomerOrders(user.get("Id"));
        }
    }

    /**
     * When status is true, the list is shown and the empty view hidden; otherwise the list is
     * hidden and the empty view shows either the HTML help text, when readyToDisplayNoData is
     * true, or the given message. Both branches stop a running refresh spinner.
     */
    private void processScreen(boolean status, String message, boolean readyToDisplayNoData) {
        if (status) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (readyToDisplayNoData) {
                emptyViewText.setText(Html.fromHtml(displayNoDataMessage().toString()));
            } else {
                emptyViewText.setText(message);
            }
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }


        }
    }


    /**
     * Sends one POST with the retailer id and the current start and end positions, and shows a
     * progress dialog that every success, failure and parse path dismisses. This method never
     * advances the positions; only a successful non-empty response does.
     */
    public void loadCustomerOrders(String userid) {
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {

            JSONObject jsonobject = new JSONObject();
            jsonobject.put("retailerId", userid);
            jsonobject.put("startPosition", startPosition);
            jsonobject.put("endPosition", endPosition);
            queue  = Constants.getRequestQueue(getContext());
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://pharmacy-portal.example/RetailerHome/GetCustomerOrdersPaging", jsonobject, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    JSONArray array = new JSONArray();

                    try {
                        if (response.getBoolean("success")) {
                            // A missing oList or success key throws JSONException and lands in the
                            // catch below.
                            array = response.getJSONArray("oList");
                            // create list to refresh adapter



                            if (adapter.isListEmpty() && (array == null || array.length() == 0)) {
                                // Reached only when nothing has been loaded yet and this page is
                                // empty; an empty page after earlier ones goes to the else branch
                                // and keeps the list visible.
                                processScreen(false, "No Data Available...", true);
                                pd.dismiss();
                            } else {

                                List<Order> listAd = createAdapterValue(array);
                                adapter.addAll(listAd);

                                // Positions move only after a non-empty page: with rows 1 to 20
                                // loaded, the next request asks for 21 to 40.
                                if (array.length() != 0) {
                                    startPosition += 20;
                                    endPosition += 20;
                                }

                                processScreen(true, "No Data Available...", true);
                                pd.dismiss();
                            }


                        } else {
                            // A false success flag keeps the list if earlier pages exist and
                            // otherwise shows the HTML help text.
                            processScreen(!adapter.isListEmpty(), "No Data Available...", true);
                            pd.dismiss();

                        }
                    } catch (JSONException e) {
                        // Malformed data, including an order missing any field read in
                        // createAdapterValue, shows the plain error message unless rows are
                        // already listed.
                        processScreen(!adapter.isListEmpty(), "Error in Loading data...", false);
                        pd.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure after all retries shows the network message unless rows are
                    // already listed.
                    processScreen(!adapter.isListEmpty(), "Network Error Occurred...", false);
                    pd.dismiss();
                }
            });
            // The tag lets onDetach cancel this request.
            jsObjRequest.setTag(TAG);

            // Each attempt waits up to 20000 ms, and the request is retried up to 3 times with
            // Volley's default backoff multiplier.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsObjRequest);
        } catch (JSONException e) {
            // Reached only if building the request body fails, in which case no request is queued.
            processScreen(!adapter.isListEmpty(), "System Error Occurred...", false);
            pd.dismiss();
        }

    }


    /**
     * Maps each JSON object to an Order in array order. getString throws on any missing key, so
     * one bad entry discards the whole page. The invoice flag is always set to "1".
     */
    public List<Order> createAdapterValue(JSONArray list) throws JSONException {

        List<Order> listAd = new ArrayList<Order>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject obj = list.getJSONObject(i);
            Order o = new Order();
            o.setId(obj.getString("id"));
            o.setRetailerId(obj.getString("retailerId"));
            o.setRetailerName(obj.getString("retailername"));
            o.setCustomerId(obj.getString("customerId"));
            o.setCustomerName(obj.getString("customerName"));
            o.setOrderNo(obj.getString("orderNo"));
            o.setOrderType(obj.getString("orderType"));
            o.setOrderDate(obj.getString("orderDate"));
            o.setOrderTime(obj.getString("orderTime"));
            o.setMobile(obj.getString("mobile"));
            o.setStatus(obj.getString("status"));
            o.setCustRemarks(obj.getString("remarks"));
            o.setFileExtension(obj.getString("fileextension"));
            o.setInvoiceFlag("1");
            listAd.add(o);

        }

        return listAd;

    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

  @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the list listener, which setup passes to the adapter; otherwise
        // attaching fails at once.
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
        // Dismisses a dialog left open by a pending load, then cancels every request tagged with
        // this fragment's TAG so that Volley does not deliver their responses after detaching.
        if(pd !=null){
            pd.cancel();
        }
        if (queue !=null) {
            queue.cancelAll(TAG);
        }
    }

    /**
     * Builds the HTML help text that processScreen renders through Html.fromHtml when there are no
     * orders at all.
     */
    private StringBuilder displayNoDataMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append("<p>Please Call <b>5550100200</b> to enable online pharmacy to receive Prescriptions from your nearby customers (<i>Does not require Software Billing</i>).</p>");
        sb.append("<p>Receive online Prescriptions from your customers,  and you can either process it for Pick-up by the customers or deliver it to their home.</p>");
        sb.append("<p>Download your Pharmacies QR Code for free from the \"<b>Download QR Code</b>\" Menu on your Web login.</p>");
        sb.append("<p>For Enquiry Contact our TVM Customer Support at <b>5550100200</b></p>");
        return sb;
    }



}
