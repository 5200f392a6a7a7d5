/*
 * Shows the line items of one order on a salesman screen and lets the order be cancelled while it
 * is still pending. Once the activity exists, the session user and an order number from the
 * fragment arguments are sent in a POST request. The JSON reply is turned into Order objects that
 * fill the adapter, the totals and the header views, and the first line supplies the header
 * fields. Tapping an item opens a remarks popup. The cancel button opens a confirmation popup, and
 * its request reloads the order on success. Both requests share one progress dialog field, the
 * request queue and an instance tag, so onDetach can cancel them.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.adapter.ViewOrderRecyclerViewAdapter;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.model.Product;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to the adapter as the list listener, so item taps come back to
 * onListFragmentInteraction(Order) in this class.
 */
public class ViewOrderSMFragment extends Fragment implements OnListFragmentInteractionListener {


    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Identity object used as the Volley request tag. Each fragment instance creates its own, so
     * cancelAll in onDetach matches only this instance's requests.
     */
    private final Object TAG = new Object();
    /**
     * Number of list columns. A value of 1 or less gives a vertical list and anything higher gives
     * a grid with that many columns; it stays 1 when no arguments are set.
     */
    private int mColumnCount = 1;

    private OnListFragmentInteractionListener mListener;
    ViewOrderRecyclerViewAdapter adapter;
    SessionManager session;
    /**
     * Progress dialog of the latest request. Every load or cancel replaces it, so the callbacks
     * dismiss whichever dialog was shown most recently.
     */
    ProgressDialog pd;
    /**
     * Kept in a field only so onDetach can cancel the tagged requests; it stays null until the
     * first request is made.
     */
    RequestQueue requestQueue;
    /**
     * Cancel confirmation popup, kept in a field so that a successful cancel response can dismiss
     * it.
     */
    PopupWindow orderPopup;
    RecyclerView recyclerView;
    View emptyView;
    TextView emptyViewText;
    /**
     * Lines of the last loaded order, set by createAdapter. The cancel request and the header
     * views read its first element, so it must hold at least one line before a cancel is sent.
     */
    List<Order> orderList;
    Button cancelOrderPopupBtn;
    TextView totalAmountView;
    TextView totalCountView;
    /**
     * Running sums of the amount and qty fields. createAdapterValue resets both to zero on every
     * parse, so a reload never adds to old totals.
     */
    BigDecimal totalAmount = new BigDecimal(0);
    BigDecimal totalItem = new BigDecimal(0);

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ViewOrderSMFragment() {
    }

    /**
     * Only the column count is stored here. onActivityCreated also reads an orderNo string from
     * the same arguments bundle, so that key must be added before the view is set up.
     */
    public static ViewOrderSMFragment newInstance(int columnCount) {
        ViewOrderSMFragment fragment = new ViewOrderSMFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_view_order, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity's shared header shows the salesman blocks and hides the retailer blocks on
        // this screen. createAdapter repeats the same toggling after each successful load.
        setHasOptionsMenu(true);
        getActivity().findViewById(R.id.retailer_view_block1).setVisibility(View.GONE);
        getActivity().findViewById(R.id.retailer_view_block2).setVisibility(View.GONE);
        getActivity().findViewById(R.id.salesman_view_block1).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.salesman_view_block2).setVisibility(View.VISIBLE);
        // Views other than the empty-data ones are looked up in the activity. If no
        // order_list RecyclerView is found, nothing is set up, and the listeners and the load
        // never run.
        if (getActivity().findViewById(R.id.order_list) instanceof RecyclerView) {
            Context context = getActivity();
            recyclerView = getActivity().findViewById(R.id.order_list);
            // For example, newInstance(2) gives a two-column GridLayoutManager. Either way the
            // adapter starts with an empty list and is filled later by createAdapter.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                List<Order> adapterList = new ArrayList<>();
                adapter = new ViewOrderRecyclerViewAdapter(adapterList, this);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
                List<Order> adapterList = new ArrayList<>();
                adapter = new ViewOrderRecyclerViewAdapter(adapterList, this);
                recyclerView.setAdapter(adapter);
            }
            session = new SessionManager(getActivity());
            // Login is checked before the user details are read. Their "Id" entry is sent as the
            // userId of every load.
            session.checkLogin();
            final HashMap<String, String> userData = session.getUserDetails();
            String orderNo = getArguments().getString("orderNo");
            // This call only queues the request. Volley delivers its callbacks later on the main
            // thread, after this method has assigned the views those callbacks use.
            loadViewOrderData(userData.get("Id"), userData.get("userType"), orderNo);
            cancelOrderPopupBtn = getActivity().findViewById(R.id.cancelOrderPopupBtn);
            totalAmountView = getActivity().findViewById(R.id.totalAmount);
            totalCountView = getActivity().findViewById(R.id.totalCount);
            // The empty-data views come from the fragment's own layout, unlike the other views,
            // which are looked up in the activity.
            emptyView = getView().findViewById(R.id.emptyDataLayout);
            emptyViewText = getView().findViewById(R.id.emptyDataText);
            // Tapping the empty-data layout retries the same load, so the error and no-data states
            // also work as a retry button.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String orderNo = getArguments().getString("orderNo");
                    loadViewOrderData(userData.get("Id"), userData.get("userType"), orderNo);
                }
            });
            // The button only opens a confirmation popup; nothing is sent to the server until the
            // popup's confirm button is pressed.
            cancelOrderPopupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmCancelOrderPopup(userData);
                }
            });
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onDetach() {

        super.onDetach();

        mListener = null;

        // Cancelling the tagged requests stops Volley from delivering their callbacks, which call
        // getActivity and getArguments, after the fragment has left its activity.
        if (pd != null)
            pd.cancel();
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

    /**
     * On success it shows the list, hides the empty layout and ignores the message. On failure it
     * does the reverse and puts the message into the empty layout.
     */
    private void processScreen(boolean success, String message) {
        if (success) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyViewText.setText(message);
        }
    }

    private void showConfirmCancelOrderPopup(final HashMap<String, String> userData) {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The popup fills the screen and is focusable, so it takes input focus while it is
            // shown. Any exception while building it is printed, and then no popup appears.
            View popupView = inflater.inflate(R.layout.confirm_cancel_order_popup, (ViewGroup) getActivity().findViewById(R.id.confirmCancelOrderPopup));
            orderPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            orderPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            Button confirmCancelOrder = popupView.findViewById(R.id.confirmCancelOrderButton);
            Button closeOrder = popupView.findViewById(R.id.closeOrderButton);
            ImageView cancelOrderPopupClose = popupView.findViewById(R.id.cancelOrderPopupClose);
            confirmCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCancelOrderRequest(userData);
                }
            });
            closeOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderPopup.dismiss();
                }
            });
            cancelOrderPopupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderPopup.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the order number and current status taken from the first loaded line. On success it
     * dismisses the dialog and the confirmation popup, then reloads the order so the header shows
     * the new status.
     */
    private void sendCancelOrderRequest(final HashMap<String, String> userData) {
        // The dialog is shown before the try so that every exit path dismisses it: success, a
        // false flag, a malformed reply, a network error, or a failure while building the body.
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("orderNo", orderList.get(0).getOrderNo());
            jsonBody.put("status", orderList.get(0).getStatus());
            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://orders.example/RetailerHome/CancelCustomerOrder", jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A reply without a boolean "success" throws a JSONException. That case
                        // ends in the catch with the same message as an explicit false.
                        if (response.getBoolean("success")) {
                            pd.dismiss();
                            Toast.makeText(getActivity(), "Order cancelled...", Toast.LENGTH_LONG).show();
                            HashMap<String, String> user = session.getUserDetails();
                            String orderNo = getArguments().getString("orderNo");
                            // orderPopup stays null if the confirmation popup was never built
                            // successfully.
                            if(orderPopup != null){
                                orderPopup.dismiss();
                            }
                            // The reload shows its own progress dialog and replaces pd. Its
                            // outcome, through createAdapter, decides whether the cancel button is
                            // still visible.
                            loadViewOrderData(user.get("Id"), user.get("userType"), orderNo);
                        } else {
                            pd.dismiss();
                            Toast.makeText(getActivity(), "Details not available. Please try again...", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        pd.dismiss();
                        Toast.makeText(getActivity(), "Details not available. Please try again...", Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                    Toast.makeText(getActivity(), "Error occurred. Please try again...", Toast.LENGTH_LONG).show();
                }
            });
            jsonObjectRequest.setTag(TAG);
            // Volley retry policy: 20 seconds before the first timeout and up to 3 retries. With
            // the default multiplier of 1, each retry doubles the timeout, giving waits of 20, 40,
            // 80 and 160 seconds.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            pd.dismiss();
        }
    }

    /**
     * Posts userId, orderNo and a custtype that is always "Retailer". Every outcome dismisses the
     * dialog and calls processScreen, so the screen never stays blank with a spinner.
     */
    public void loadViewOrderData(String userId, String userType, String orderNo) {
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userId", userId);
            jsonBody.put("custtype", "Retailer");
            jsonBody.put("orderNo", orderNo);
            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://orders.example/RetailerHome/GetOrderDetails", jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONArray arr = new JSONArray();
                    try {
                        // The outcomes are: success with lines fills the list; success with no
                        // lines, or success false, shows "No Data Available..."; a malformed reply
                        // shows the loading error; a Volley error shows the network error.
                        if (response.getBoolean("success")) {
                            // A missing, null or non-array "olist" throws rather than returning
                            // null, so it lands in the catch below.
                            arr = response.getJSONArray("olist");
                            if (arr == null || arr.length() == 0) {
                                processScreen(false, "No Data Available...");
                                pd.dismiss();
                            } else {
                                // The list is made visible before parsing. If createAdapter throws
                                // a JSONException, the catch below switches the screen back to the
                                // error message.
                                processScreen(true, "No Data Available...");
                                createAdapter(arr);
                                pd.dismiss();
                            }
                        } else {
                            processScreen(false, "No Data Available...");
                            pd.dismiss();
                        }
                    } catch (JSONException e) {
                        processScreen(false, "Error in Loading data...");
                        pd.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    processScreen(false, "Network Error Occurred...");
                    pd.dismiss();
                }
            });
            jsonObjectRequest.setTag(TAG);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            // Reached only if building the request body fails. No request is queued then.
            processScreen(false, "System Error Occurred...");
            pd.dismiss();
        }
    }

    /**
     * Builds one Order per array element and updates the two total views as a side effect.
     */
    public List<Order> createAdapterValue(JSONArray arr) throws JSONException {
        List<Order> adapterList = new ArrayList<>();
        // Totals are recomputed for every load
        totalAmount = new BigDecimal(0);
        totalItem = new BigDecimal(0);
        // getString throws for a missing key, so a single element without any of these fields
        // aborts the whole parse and sends the load to its error path.
        for (int i = 0; i < arr.length(); i++) {
            JSONObject jsonObj = new JSONObject();
            jsonObj = arr.getJSONObject(i);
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
            order.setStatus(jsonObj.getString("status"));
            // Values that are not numeric are skipped without an error. For example, amounts
            // "120.50", "abc" and "80" give a totalAmount of 200.50.
            try {
                totalAmount = totalAmount.add(new BigDecimal(order.getAmount()));
            } catch (Exception e) {
            }
            try {
                totalItem = totalItem.add(new BigDecimal(order.getQty()));
            } catch (Exception e) {
            }
            adapterList.add(order);
        }
        totalAmountView.setText("Amount \u20B9 " + Constants.roundStrAmount(totalAmount.toPlainString()));
        // The count shows the number of lines, not the qty sum. For example, three lines with qty
        // 2, 5 and 1 show "3 Items", while totalItem becomes 8.
        totalCountView.setText(adapterList.size() + " Items");
        return adapterList;
    }

    /**
     * The adapter is cleared before addAll so that a reload replaces the list instead of appending
     * to it. The header reads orderList.get(0), which is safe because the caller only gets here
     * with a non-empty array.
     */
    private void createAdapter(JSONArray arr) throws JSONException {
        adapter.clear();
        orderList = createAdapterValue(arr);
        adapter.addAll(orderList);
        getActivity().findViewById(R.id.retailer_view_block1).setVisibility(View.GONE);
        getActivity().findViewById(R.id.retailer_view_block2).setVisibility(View.GONE);
        getActivity().findViewById(R.id.salesman_view_block1).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.salesman_view_block2).setVisibility(View.VISIBLE);
        ((TextView) getActivity().findViewById(R.id.displayStockistName)).setText(orderList.get(0).getStockistName());
        ((TextView) getActivity().findViewById(R.id.displayRetailerName)).setText(orderList.get(0).getRetailerName());
        ((TextView) getActivity().findViewById(R.id.displayRetailerLocation)).setText(orderList.get(0).getRetailerLoc());
        ((TextView) getActivity().findViewById(R.id.displayOrderDate)).setText(orderList.get(0).getOrderDate() + " / " + orderList.get(0).getOrderTime());
        ((TextView) getActivity().findViewById(R.id.displayOrderStatus)).setText(orderList.get(0).getStatus());
        ((TextView) getActivity().findViewById(R.id.displayPaymentDelivery)).setText(orderList.get(0).getDeliveryType());
        ((TextView) getActivity().findViewById(R.id.displaySalesMan)).setText(orderList.get(0).getSalesmanName());
        // If building the "orderType-orderNo" label throws, "Not available" is shown instead.
        try {
            ((TextView) getActivity().findViewById(R.id.displayOrderNo)).setText(orderList.get(0).getOrderType() + "-" + orderList.get(0).getOrderNo());
        } catch (Exception e) {
            ((TextView) getActivity().findViewById(R.id.displayOrderNo)).setText("Not available");
        }
        // Only orders still in the "Sent" state can be cancelled
        if (orderList.get(0).getStatus() != null && orderList.get(0).getStatus().equals("Sent")) {
            cancelOrderPopupBtn.setVisibility(View.VISIBLE);
        } else {
            cancelOrderPopupBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the retailer and stockist remarks of one line in a full-screen popup that either the
     * close button or the close icon dismisses. Any exception while building the popup is printed,
     * and then no popup appears.
     */
    private void initiateRemarksPopupWindow(final String retailerRemarksText, final String stockistRemarksText) {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout's root size is set by the MATCH_PARENT
            // values given to the PopupWindow.
            View popupView = inflater.inflate(R.layout.view_remark_popup, null);
            final PopupWindow viewPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            viewPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            viewPopup.setOutsideTouchable(true);
            ImageView viewRemarkClose = popupView.findViewById(R.id.viewRemarksPopupClose);
            Button closeViewRemarks = popupView.findViewById(R.id.closeViewRemarksButton);
            ((TextView) popupView.findViewById(R.id.displayStockistRemarks)).setText(stockistRemarksText);
            ((TextView) popupView.findViewById(R.id.displayRetailerRemarks)).setText(retailerRemarksText);
            closeViewRemarks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPopup.dismiss();
                }
            });
            viewRemarkClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPopup.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener interface, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }


    /**
     * Uri and Product interactions are ignored on this screen.
     */
    @Override
    public void onListFragmentInteraction(Uri uri) {

    }

    @Override
    public void onListFragmentInteraction(Product product) {

    }

    @Override
    public void onListFragmentInteraction(Order item) {
        // Called by the adapter when an item is tapped. The customer remarks fill the retailer
        // remarks field of the popup.
        initiateRemarksPopupWindow(item.getCustRemarks(), item.getStockistRemarks());
    }
}
