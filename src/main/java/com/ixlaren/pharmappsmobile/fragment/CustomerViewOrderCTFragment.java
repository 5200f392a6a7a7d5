/*
 * Shows one customer order and lets the customer pay for it. On activity creation it posts the
 * session user's id and type plus the order number from the arguments to an order-details
 * endpoint, loads the returned image with Glide, and fills the header views from the first order
 * in the returned list. That first order also sets payId, payeeName and totalAmount, which the
 * payment button turns into a UPI pay link sent to one payment app through the host activity. The
 * reply is handled in onActivityResult and parsed as ampersand-separated key=value pairs. On a
 * success status, the reference number is posted to a payment-status endpoint. All requests share
 * TAG, so onDetach can cancel them along with the progress dialog.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.appbar.AppBarLayout;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.model.Product;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three list-interaction callbacks have empty bodies here; the interface is implemented so the
 * type matches, and onAttach separately requires the host activity to implement it.
 */
public class CustomerViewOrderCTFragment extends Fragment implements OnListFragmentInteractionListener {
    /**
     * Bundle key under which newInstance stores the column count and onCreate reads it back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    /**
     * A fresh object whose identity is the Volley tag on every request sent from here, so
     * cancelAll(TAG) in onDetach cancels only this fragment's requests and no others in the shared
     * queue.
     */
    private final Object TAG = new Object();
    SessionManager session;
    private HashMap<String, String> userData;
    ProgressDialog pd;
    RequestQueue requestQueue;
    List<Order> orderList;
    TextView emptyViewText;
    View emptyView;
    Button downloadButton;
    ImageView imageView;
    SpinKitView spinKit;

    //Google Pay Integration
    // declaring a string for Pa of merchant.
    String payId = "";

    // in this field we will store the name
    String payeeName = "";
    /**
     * Read from the fragment arguments in onActivityCreated and reused when the payment reference
     * is saved, so both requests name the same order.
     */
    private String orderNo;

    // string for total amount to be payed.
    String totalAmount = "";
    /**
     * setPackage uses this to pin the payment intent to this one app instead of offering a
     * chooser.
     */
    final String GOOGLE_PAY_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user";
    /**
     * Request code passed with the payment intent; onActivityResult ignores any result whose code
     * differs.
     */
    final int GOOGLE_PAY_REQUEST_CODE = 123;
    /**
     * Filled from the response's imgPath on a successful load; until then it stays empty and the
     * download button does nothing.
     */
    String imagePath="";

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CustomerViewOrderCTFragment() {
    }

    /**
     * Stores only the column count in the arguments.
     */
    @SuppressWarnings("unused")
    public static CustomerViewOrderCTFragment newInstance(int columnCount) {
        CustomerViewOrderCTFragment fragment = new CustomerViewOrderCTFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the count keeps its default of 1.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_order_view_customer_screen, container, false);
        return view;
    }

    /**
     * The load is only queued here. Volley posts its response to the main thread after this method
     * returns, so the view lookups below have already run when the callbacks use emptyView,
     * spinKit and imageView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.app_bar);
        // Collapses the app bar, with animation, so the order details get the screen space.
        appBarLayout.setExpanded(false, true);
        session = new SessionManager(getActivity());
        session.checkLogin();
        // The map is read under the keys "Id" and "userType" for both the details request and the
        // payment-status request.
        userData = session.getUserDetails();
        orderNo = getArguments().getString("orderNo");
        loadViewOrderData(userData.get("Id"),userData.get("userType"),orderNo);

        // The download button, image view, spinner and payment button are looked up in the
        // activity's layout, while the empty-state views come from this fragment's own view.
        downloadButton = getActivity().findViewById(R.id.downloadButton);
        emptyView = getView().findViewById(R.id.emptyDataLayout);
        emptyViewText = getView().findViewById(R.id.emptyDataText);

        imageView = getActivity().findViewById(R.id.showImageView);
        spinKit = getActivity().findViewById(R.id.spin_kit);
        // The spinner stays visible until a Glide listener callback hides it, on either success or
        // failure.
        spinKit.setVisibility(View.VISIBLE);
        // Tapping the empty-state layout retries the same request, reading the order number from
        // the arguments again.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinKit.setVisibility(View.VISIBLE);
                String orderNo = getArguments().getString("orderNo");
                loadViewOrderData(userData.get("Id"),userData.get("userType"),orderNo);
            }
        });

        // The stored image path is parsed as a Uri and handed to Constants.downloadManger. An
        // empty path skips the call, and any exception thrown during the attempt is caught and
        // ignored.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(imagePath!=null && !imagePath.isEmpty()){
                       Uri uri = Uri.parse(imagePath);
                       Constants.downloadManger(getActivity(), uri);
                }
                }catch (Exception e){

                }
            }
        });

        getActivity().findViewById(R.id.paymentActionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // payId is empty until a successful load assigns it, so a tap before then only
                // shows the "not found" toast.
                if(payId!=null && !payId.isEmpty()){

                    // uri is the data of payement request which we will send to GPay app.
                    Uri uri = new Uri.Builder()
                            .scheme("upi")
                            .authority("pay")
                            .appendQueryParameter("pa",payId)
                            .appendQueryParameter("pn", payeeName)
                            .appendQueryParameter("tn", "")
                            .appendQueryParameter("am", totalAmount)
                            .appendQueryParameter("cu", "INR")
                            .build();
                    // If the pinned app is not installed, startActivityForResult throws
                    // ActivityNotFoundException. This block catches it and shows a toast.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.setPackage(GOOGLE_PAY_PACKAGE_NAME);
                        // The intent is started on the host activity with GOOGLE_PAY_REQUEST_CODE,
                        // so onActivityResult can match the reply by that code.
                        getActivity().startActivityForResult(intent, GOOGLE_PAY_REQUEST_CODE);
                    }catch (Exception e){
                        Toast.makeText(getActivity(), "Unable to initiate Payment...", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "Merchant Google Pay Id not found...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * true hides the empty-state layout and ignores the message. false shows the layout with the
     * message as its text.
     */
    private void processScreen(boolean value,String message){
        if(value){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
            emptyViewText.setText(message);
        }
    }

    /**
     * Shows a modal progress dialog and posts userId, custtype and orderNo as a JSON body. Each
     * outcome below dismisses the dialog: data, no data, success false, a parse error, a network
     * error, or a failure while building the body. Each call replaces the pd reference.
     */
    public void loadViewOrderData(String customerId,String customerType,String orderNo) {
        pd= ProgressDialog.show(getContext(),null,"Please wait...");
        JsonObjectRequest jsonRequest;
        try {
            JSONObject params = new JSONObject();
            params.put("userId",customerId);
            params.put("custtype",customerType);
            params.put("orderNo",orderNo);
            requestQueue = Constants.getRequestQueue(getContext());

            jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/RetailerHome/GetCustomerOrderDetails", params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject response) {

                            // Starts as an empty array, so array is never null when the length
                            // check runs.
                            JSONArray array = new JSONArray();
                            try {
                                // A missing "success" key throws JSONException, which lands in the
                                // catch below with the loading-error message.
                                if (response.getBoolean("success")) {
                                    array = response.getJSONArray("oList");
                                    // getString throws if imgPath is absent, so a reply without it
                                    // is treated as a parse error and nothing is shown.
                                    imagePath =response.getString("imgPath");

                                    // Both listener callbacks return false, so Glide still applies
                                    // its own result to imageView after the listener runs. RGB_565
                                    // decoding uses 2 bytes per pixel instead of 4, and
                                    // DiskCacheStrategy.ALL caches the source and the transformed
                                    // image.
                                    Glide.with(getContext())
                                            .load(imagePath)
                                            .listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    spinKit.setVisibility(View.GONE);
                                                    imageView.setImageResource(R.mipmap.no_image);
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    spinKit.setVisibility(View.GONE);
                                                    imageView.setImageDrawable(resource);
                                                    return false;
                                                }
                                            })
                                            .apply(RequestOptions.placeholderOf(R.mipmap.no_image).error(R.mipmap.no_image))
                                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                                            .apply(RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565))
                                            .into(imageView);

                                    // A non-empty list hides the empty state before the details
                                    // are filled. The message passed with true is not displayed.
                                    if(array!=null && array.length()!=0) {
                                            processScreen(true,"No Data Available...");
                                            showOrderDetails(array);
                                            pd.dismiss();
                                    }
                                    else{
                                        processScreen(false,"No Data Available...");
                                        pd.dismiss();
                                    }
                                } else {
                                    processScreen(false,"No Data Available...");
                                    pd.dismiss();
                                }
                            } catch (final JSONException e) {
                                // Also catches any JSONException thrown inside showOrderDetails.
                                // One missing field in any order element therefore aborts the
                                // whole display and shows this message.
                                processScreen(false,"Error in Loading data...");
                                pd.dismiss();
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Reached after Volley has used up its retries, or on an HTTP error status.
                    processScreen(false,"Network Error Occurred...");
                    pd.dismiss();
                }
            });

            jsonRequest.setTag(TAG);
            // 20-second socket timeout, up to 3 retries, with Volley's default backoff multiplier
            // growing the timeout between attempts.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
        }catch (JSONException e) {
            // Reached only if building the request body throws.
            processScreen(false,"System Error Occurred...");
            pd.dismiss();
        }
    }

    /**
     * Maps each JSON element to an Order in array order. Each field is read with getString, so a
     * missing key throws JSONException and no list is returned. The invoice flag is always set to
     * "1" and is not read from the element.
     */
    public List<Order> createAdapterValue(JSONArray array) throws JSONException {
        List<Order> itemList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);

            Order item = new Order();
            item.setId(object.getString("id"));
            item.setRetailerId(object.getString("retailerId"));
            item.setRetailerName(object.getString("retailername"));
            item.setCustomerId(object.getString("customerId"));
            item.setCustomerName(object.getString("customerName"));
            item.setOrderNo(object.getString("orderNo"));
            item.setOrderType(object.getString("orderType"));
            item.setOrderDate(object.getString("orderDate"));
            item.setOrderTime(object.getString("orderTime"));
            item.setMobile(object.getString("mobile"));
            item.setRetailerMobile(object.getString("retailerMobile"));
            item.setStatus(object.getString("status"));
            item.setCustRemarks(object.getString("remarks"));
            item.setFileExtension(object.getString("fileextension"));
            item.setInvoiceFlag("1");
            item.setTotalAmount(object.getString("totalAmount"));
            item.setGpayId(object.getString("gpayId"));
            item.setPaymentStatus(object.getString("paymentStatus"));
            item.setDisclaimer(object.getString("disclaimer"));
            item.setRetailerRemarks(object.getString("retailerRemarks"));
            itemList.add(item);
        }
        return itemList;
    }

    /**
     * Only the first order is used. The caller passes only non-empty arrays, so get(0) cannot fail
     * on an empty list. The payment fields are set here before any view is touched.
     */
    private void showOrderDetails(JSONArray array) throws JSONException {
        orderList = createAdapterValue(array);
        payId = orderList.get(0).getGpayId();
        payeeName = orderList.get(0).getRetailerName();
        // The amount is rounded by Constants.roundStrAmount and written in plain decimal form with
        // no exponent. This is the value sent as "am" in the payment link.
        totalAmount= Constants.roundStrAmount(orderList.get(0).getTotalAmount()).toPlainString();
             ((TextView) getActivity().findViewById(R.id.displayShopName)).setText(orderList.get(0).getRetailerName());
             ((TextView) getActivity().findViewById(R.id.displayShopContact)).setText(orderList.get(0).getRetailerMobile());
             ((TextView) getActivity().findViewById(R.id.displayOrderDate)).setText(orderList.get(0).getOrderDate()+" / "+orderList.get(0).getOrderTime());
             ((TextView) getActivity().findViewById(R.id.displayOrderStatus)).setText(orderList.get(0).getStatus());
             ((TextView) getActivity().findViewById(R.id.displayRemarks)).setText(orderList.get(0).getCustRemarks());

             // Decides the pay button from the status, ignoring case. "Order Completed" hides it.
             // "Waiting For Payment" shows it only when a payment id exists. Any other status
             // hides it.
             if(orderList.get(0).getStatus().equalsIgnoreCase("Order Completed")) {
                 getActivity().findViewById(R.id.paymentActionButton).setVisibility(View.GONE);
             }else if(orderList.get(0).getStatus().equalsIgnoreCase("Waiting For Payment")){
                 if(orderList.get(0).getGpayId()!=null && !orderList.get(0).getGpayId().isEmpty()){
                     getActivity().findViewById(R.id.paymentActionButton).setVisibility(View.VISIBLE);
                 }else{
                     getActivity().findViewById(R.id.paymentActionButton).setVisibility(View.GONE);
                 }
             }else{
                 getActivity().findViewById(R.id.paymentActionButton).setVisibility(View.GONE);
             }

             // Runs after the status block, so a "success" payment status hides the pay button
             // even when the block above showed it, and shows the done button instead.
             if(orderList.get(0).getPaymentStatus().equalsIgnoreCase("success")){
                 getActivity().findViewById(R.id.paymentDoneButton).setVisibility(View.VISIBLE);
                 getActivity().findViewById(R.id.paymentActionButton).setVisibility(View.GONE);
             }else{
                 getActivity().findViewById(R.id.paymentDoneButton).setVisibility(View.GONE);
             }

        // Shows type and number joined by a hyphen, for example "C-1024". If this throws, the
        // label falls back to "Not available".
        try {
            ((TextView) getActivity().findViewById(R.id.displayOrderNo)).setText(orderList.get(0).getOrderType()+"-"+orderList.get(0).getOrderNo());
        }catch (Exception e){
            ((TextView) getActivity().findViewById(R.id.displayOrderNo)).setText("Not available");
        }

        try {
                 // The label shows the total exactly as received, for example "BILL AMOUNT :
                 // 250.5". Only the payment link uses the rounded value. An empty total hides the
                 // label.
                 if(orderList.get(0).getTotalAmount()!=null && !orderList.get(0).getTotalAmount().isEmpty()) {
                     ((TextView) getActivity().findViewById(R.id.billAmount)).setText("BILL AMOUNT : "+orderList.get(0).getTotalAmount());
                     getActivity().findViewById(R.id.billAmount).setVisibility(View.VISIBLE);
                 }
                 else{
                     ((TextView) getActivity().findViewById(R.id.billAmount)).setText("");
                     getActivity().findViewById(R.id.billAmount).setVisibility(View.GONE);
                 }
        }catch (Exception e){
                 ((TextView) getActivity().findViewById(R.id.billAmount)).setText("Bill is not available...");
                 getActivity().findViewById(R.id.billAmount).setVisibility(View.VISIBLE);
        }


        // The download button is shown whenever a status is present, whatever that status is.
        if(orderList.get(0).getStatus()!=null){
            downloadButton.setVisibility(View.VISIBLE);
        }else{
            downloadButton.setVisibility(View.GONE);
        }

        // Retailer remarks appear only when non-empty. Otherwise their view is hidden, so it takes
        // no space.
        if(orderList.get(0).getRetailerRemarks()!=null && !orderList.get(0).getRetailerRemarks().isEmpty()) {
            getActivity().findViewById(R.id.retailerRemarks).setVisibility(View.VISIBLE);
            ((TextView) getActivity().findViewById(R.id.retailerRemarks)).setText(orderList.get(0).getRetailerRemarks());
        }else{
            getActivity().findViewById(R.id.retailerRemarks).setVisibility(View.GONE);
        }
    }

    /**
     * The host must implement OnListFragmentInteractionListener. Otherwise attaching fails at once
     * with a RuntimeException naming the context.
     */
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
     * Cancels the dialog and every request tagged TAG. Cancelled Volley requests deliver no
     * callback, so no response handler touches views or getActivity() after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if(pd!=null){
            pd.cancel();
        }
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

    /**
     * These interface callbacks and the menu hook below have empty bodies and do nothing here.
     */
    @Override
    public void onListFragmentInteraction(Product item) {

    }

    @Override
    public void onListFragmentInteraction(Uri uri) {

    }

    @Override
    public void onListFragmentInteraction(Order item) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    /**
     * Only replies with GOOGLE_PAY_REQUEST_CODE are handled. RESULT_OK or code 11 with data
     * forwards the "response" extra. Every other case forwards the marker "nothing".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("main ", "response "+resultCode );
        switch (requestCode){
            case GOOGLE_PAY_REQUEST_CODE:{
                if ((Activity.RESULT_OK == resultCode) || (resultCode == 11)) {
                    if (data != null) {
                       String response = data.getStringExtra("response");
                        Log.e("UPI", "onActivityResult: " + response);
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add(response);
                        upiPaymentDataOperation(dataList);
                    } else {
                        Log.e("UPI", "onActivityResult: " + "Return data is null");
                        ArrayList<String> dataList = new ArrayList<>();
                        // "nothing" has no "=", so the parser flags it as a cancellation. Trace:
                        // "nothing" gives one part, splitting that on "=" gives length 1, and the
                        // user sees "Payment cancelled by user...".
                        dataList.add("nothing");
                        upiPaymentDataOperation(dataList);
                    }
                } else {
                    //when user simply back without payment
                    Log.e("UPI", "onActivityResult: " + "Return data is null");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    upiPaymentDataOperation(dataList);
                }
            }
        }
    }

    /**
     * Reads only the first list element, and only when a network is available; otherwise it shows
     * a connection toast. A null reply becomes "discard", which also has no "=" and so counts as a
     * cancellation.
     */
    private void upiPaymentDataOperation(ArrayList<String> data)
    {
        if (isConnectionAvailable(getActivity()))
        {
            String str = data.get(0);
            Log.e("UPIPAY", "upiPaymentDataOperation: "+str);
            String paymentCancel = "";
            if(str == null) str = "discard";
            String status = "";
            String approvalRefNo = "";
            // Example: "txnId=A1&responseCode=00&Status=SUCCESS&txnRef=R9" gives status "success"
            // and approvalRefNo "R9". Keys are compared ignoring case. If both ApprovalRefNo and
            // txnRef appear, the later one wins.
            String response[] = str.split("&");
            for (int i = 0; i < response.length; i++)
            {
                String equalStr[] = response[i].split("=");
                // "Status=" splits to a single part, because String.split drops trailing empty
                // strings, so an empty value counts as a cancellation. A value containing "="
                // keeps only the text before its second "=".
                if(equalStr.length >= 2)
                {
                    if (equalStr[0].toLowerCase().equals("Status".toLowerCase()))
                    {
                        status = equalStr[1].toLowerCase();
                    }
                    else if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase()) || equalStr[0].toLowerCase().equals("txnRef".toLowerCase()))
                    {
                        approvalRefNo = equalStr[1];
                    }
                }
                else
                {
                    paymentCancel = "Payment cancelled by user";
                }
            }

            // Success is checked first, so a success status wins even when some other part lacked
            // "=" and set the cancel flag.
            if (status.equals("success"))
            {
                //Code to handle successful transaction here.
                saveTransactionDataToServer(userData.get("Id"),userData.get("userType"),orderNo,approvalRefNo);
            }
            else if("Payment cancelled by user".equals(paymentCancel))
            {
                Toast.makeText(getActivity(), "Payment cancelled by user...", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(getActivity(), "Transaction failed.Please try again...", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(getActivity(), "Internet connection is not available. Please check and try again...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts customerId, userType, orderNo and the payment reference. On success it shows the
     * server's msg and switches to the done button. On a false success flag it shows the pay
     * button again so the customer can retry.
     */
    private void saveTransactionDataToServer(String customerId,String userType,String orderNo,String transactionId){
        JsonObjectRequest jsonRequest;
        pd= ProgressDialog.show(getContext(),null,"Please wait...");
        try {
            JSONObject params = new JSONObject();
            params.put("customerId",customerId);
            params.put("userType",userType);
            params.put("orderNo",orderNo);
            params.put("transactionId",transactionId);
            requestQueue = Constants.getRequestQueue(getActivity());
            jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/Customer/UpdatePaymentStatus", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getBoolean("success")) {
                                    pd.dismiss();
                                    Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                    getActivity().findViewById(R.id.paymentDoneButton).setVisibility(View.VISIBLE);
                                    getActivity().findViewById(R.id.paymentActionButton).setVisibility(View.GONE);
                                }else{
                                    pd.dismiss();
                                    Toast.makeText(getActivity(), "Details not saved...", Toast.LENGTH_SHORT).show();
                                    getActivity().findViewById(R.id.paymentDoneButton).setVisibility(View.GONE);
                                    getActivity().findViewById(R.id.paymentActionButton).setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(pd!=null) {
                        pd.dismiss();
                    }
                    Toast.makeText(getActivity(), "Error Occurred. Please Try again...", Toast.LENGTH_SHORT).show();
                }
            });
            // Uses the same tag and retry policy as the details request, so onDetach cancels it
            // too.
            jsonRequest.setTag(TAG);
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
        } catch (JSONException e) {
           if(pd!=null) {
               pd.dismiss();
           }
            Toast.makeText(getActivity(), "Error Occurred. Please Try again...", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns true only when a ConnectivityManager exists and its active network is present,
     * connected and available. Otherwise it returns false.
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected() && netInfo.isConnectedOrConnecting() && netInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }
}
