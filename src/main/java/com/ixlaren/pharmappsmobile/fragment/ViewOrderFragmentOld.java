/*
 * Shows the line items of a single order. onCreateView inflates the layout, checks the session,
 * and posts the user id, the user type and the "orderNo" argument to the order-details endpoint.
 * The "olist" array in the response is mapped one-to-one into Order objects and shown by
 * ViewOrderRecyclerViewAdapter. Any failure only dismisses the progress dialog and leaves the list
 * empty. The host must implement the nested listener interface, and onDetach cancels the dialog
 * and this instance's tagged requests.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.adapter.ViewOrderRecyclerViewAdapter;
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
 * Activities containing this fragment MUST implement the
 * {@link OnListFragmentInteractionListener} interface.
 */
public class ViewOrderFragmentOld extends Fragment {
    RecyclerView recyclerView;
    RequestQueue requestQueue;
    ProgressDialog pd;
    SessionManager session;
    /**
     * A per-instance identity tag, so cancelAll in onDetach reaches only the requests this
     * fragment added.
     */
    private final Object TAG = new Object();
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    /**
     * Held between onAttach and onDetach, but the adapter built in loadViewOrderData receives null
     * instead of this listener.
     */
    private OnListFragmentInteractionListener mListener;

    public ViewOrderFragmentOld() {
    }

    @SuppressWarnings("unused")
    public static ViewOrderFragmentOld newInstance(int columnCount) {
        ViewOrderFragmentOld fragment = new ViewOrderFragmentOld();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_order_old, container, false);

        // Set the adapter
        if (view.findViewById(R.id.screen_body) instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = view.findViewById(R.id.screen_body);
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }

            session = new SessionManager(getActivity());
            session.checkLogin();

            // get user data from session
            HashMap<String, String> userData= session.getUserDetails();
            // Requires an arguments Bundle; a missing "orderNo" key yields null, which org.json
            // then omits from the request body.
            String orderNo = getArguments().getString("orderNo");
            loadViewOrderData(userData.get("Id"),
                    userData.get("userType"),
                    orderNo);
        }
        return view;
    }

    /**
     * Posts {"userId", "custtype", "orderNo"}, with custtype taken from the session's "userType".
     * No retry policy is set, so the queue's default timeout and retry count apply.
     */
    public void loadViewOrderData(String userId, String loginAs, String orderNo) {
        // Show Progress Dialog
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            String URL_VIEW_ORDER = "https://orders.example/RetailerHome/GetOrderDetails";
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userId", userId);
            jsonBody.put("custtype", loginAs);
            jsonBody.put("orderNo", orderNo);
            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    URL_VIEW_ORDER,
                    jsonBody,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray jsonArray = new JSONArray();
                            try {
                                if(response.getBoolean("success") == true){
                                    // The response key here is lowercase "olist"; a missing key or
                                    // a false success leaves the RecyclerView without an adapter.
                                    jsonArray = response.getJSONArray("olist");
                                    List<Order> orders = createAdapterValue(jsonArray);
                                    ViewOrderRecyclerViewAdapter orderAdapter = new ViewOrderRecyclerViewAdapter(orders, null);
                                    recyclerView.setAdapter(orderAdapter);
                                    // Hide Progress Dialog
                                    pd.dismiss();
                                } else {
                                    // Hide Progress Dialog
                                    pd.dismiss();
                                }
                            } catch (JSONException e) {
                                // Hide Progress Dialog
                                pd.dismiss();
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
            // Add it to Request Queue
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            // Hide Progress Dialog
            pd.dismiss();
        }
    }

    /**
     * Builds one Order per array element in array order, with no grouping by stockist and no
     * salesman list, status or active flag. An empty array gives an empty list. A missing key in
     * any element throws and discards the whole result.
     */
    public List<Order> createAdapterValue(JSONArray jsonArray) throws JSONException {
        List<Order> orders = new ArrayList<Order>();

        for (int i=0; i<jsonArray.length(); i++) {
            JSONObject jsonObj = new JSONObject();
            jsonObj = jsonArray.getJSONObject(i);

            Order order = new Order();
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
            orders.add(order);
        }
        return orders;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The check is against the nested interface declared below, so the host must implement
        // that type specifically.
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
        // Clearing the listener and cancelling requests together keeps late responses from
        // reaching a detached fragment.
        mListener = null;
        if (pd != null) {
            pd.cancel();
        }
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Order item);
    }
}
