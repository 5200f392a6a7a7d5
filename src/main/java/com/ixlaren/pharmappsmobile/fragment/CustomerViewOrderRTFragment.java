/*
 * Shows one customer order, identified by the "orderNo" argument, that it fetches from the
 * order-details endpoint. onActivityCreated reads the user id and type from SessionManager, starts
 * the request and then looks up the views and sets their click handlers. A successful response
 * loads the order image at imgPath into the image view with Glide, and showOrderDetails fills the
 * text views from the first element of oList. Every other outcome goes through processScreen,
 * which shows the empty view with a message. Tapping the empty view repeats the request, and the
 * download button passes the stored image path to Constants.downloadManger. The progress dialog
 * and the tagged requests live in fields so that onDetach can cancel them.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
 * Shows the details of a single customer order.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class CustomerViewOrderRTFragment extends Fragment implements OnListFragmentInteractionListener {
    /**
     * Bundle key under which newInstance stores the column count and onCreate reads it back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    SessionManager session;
    ProgressDialog pd;

    /**
     * Filled by showOrderDetails from the response's oList; only its first element is ever shown on
     * screen.
     */
    List<Order> orderList;
    /**
     * Starts empty, so the download button does nothing until a successful response sets it from
     * imgPath.
     */
    String imagePath="";
    TextView emptyViewText;
    View emptyView;
    ImageView imageView;
    Button downloadButton;
    RequestQueue requestQueue;
    /**
     * One shared tag for every request from this fragment, so onDetach can cancel all of them with a
     * single cancelAll call.
     */
    private final Object TAG = new Object();
    SpinKitView spinKit;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CustomerViewOrderRTFragment() {
    }

    /**
     * Puts only the column count in the arguments; onActivityCreated also needs an "orderNo"
     * string in the same bundle.
     */
    @SuppressWarnings("unused")
    public static CustomerViewOrderRTFragment newInstance(int columnCount) {

        CustomerViewOrderRTFragment fragment = new CustomerViewOrderRTFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mColumnCount keeps its default of 1 when no arguments were set.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is only inflated here; the lookups happen later in onActivityCreated, most through
        // the activity, so these ids must exist in the hosted layout.
        View view = inflater.inflate(R.layout.fragment_customer_order_view_retailer_screen, container, false);

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after the host activity's views exist, so the lookups through getActivity() below
        // can find the views this screen uses.
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        final AppBarLayout bar = getActivity().findViewById(R.id.app_bar);
        // Collapses the app bar, with animation, while the order is shown.
        bar.setExpanded (false, true);
        session = new SessionManager(getActivity());
        session.checkLogin();
        final HashMap<String, String> userData = session.getUserDetails();
        Bundle bundle = this.getArguments();
        // The arguments bundle must be non-null here and should carry "orderNo"; a missing key
        // yields null, which is sent as it is.
        String orderNo = bundle.getString("orderNo");
        // The request starts before the view fields below are assigned; Volley delivers its
        // response later on the main thread, so the fields are set by the time a callback uses
        // them.
        loadViewOrderData(userData.get("Id")
                ,userData.get("userType")
                ,orderNo);
        downloadButton = getActivity().findViewById(R.id.downloadButton);
        emptyView = getView().findViewById(R.id.emptyDataLayout);
        emptyViewText = getView().findViewById(R.id.emptyDataText);
        imageView = getActivity().findViewById(R.id.showImageView);
        spinKit = getActivity().findViewById(R.id.spin_kit);
        // Only the Glide listener in loadViewOrderData hides the spinner again, once the image
        // load succeeds or fails.
        spinKit.setVisibility(View.VISIBLE);
        // Retry handler: reads orderNo from the arguments again and reuses the user data read once
        // at creation.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinKit.setVisibility(View.VISIBLE);
                Bundle bundle = getArguments();
                String  orderNo = bundle.getString("orderNo");
                loadViewOrderData( userData.get("Id")
                        ,userData.get("userType")
                        ,orderNo);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Only acts once a successful response has stored a non-empty image path. Any
                    // exception from parsing or from the download helper is caught here and leaves
                    // the screen unchanged.
                    if (imagePath != null && !imagePath.isEmpty()) {
                        Uri myUri = Uri.parse(imagePath);
                       Constants.downloadManger(getActivity(),myUri);

                    }
                } catch(Exception e){

                }

            }
        });

    }

    /**
     * Switches between content and the empty view: true hides the empty view and ignores message,
     * false shows it with message as its text.
     */
    private void processScreen(boolean isDataLoaded,String message){
        if(isDataLoaded==true){
            emptyView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.VISIBLE);
            emptyViewText.setText(message);
        }

    }
    /**
     * Empty override, so the menu stays as the activity built it.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }
    /**
     * Each call shows a new progress dialog, replacing the field that onDetach later cancels.
     */
    public void loadViewOrderData( final String userId,String custType,String orderNo){
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            // Request body with the keys userId, custtype and orderNo; put only throws for invalid
            // values, which sends control to the outer catch.
            final JSONObject object = new JSONObject();
            object.put("userId",userId);
            object.put("custtype",custType);
            object.put("orderNo",orderNo);
            // Kept in a field so onDetach can cancel this fragment's tagged requests on the same
            // queue.
            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://api.example/RetailerHome/GetCustomerOrderDetails",
                    object,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray oList=new JSONArray();
                            try {
                                boolean isOk = response.getBoolean("success");
                                if(isOk==true) {
                                    oList = response.getJSONArray("oList");
                                    // Read before oList is checked, so the image load starts even
                                    // when the order list turns out empty.
                                    imagePath = response.getString("imgPath");
                                    // Both listener methods return false, so Glide still sets the
                                    // result or the error image itself after the spinner is
                                    // hidden. no_image serves as placeholder and error image,
                                    // DiskCacheStrategy.ALL caches both the source and the
                                    // transformed image, and RGB_565 uses 2 bytes per pixel
                                    // instead of 4.
                                    Glide.with(getContext())
                                            .load(imagePath)
                                            .listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    spinKit.setVisibility(View.GONE);
                                                    imageView.setImageResource(R.mipmap.no_image);
                                                    return false;
                                                }
                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                                               DataSource dataSource, boolean isFirstResource) {
                                                    spinKit.setVisibility(View.GONE);
                                                    imageView.setImageDrawable(resource);
                                                    return false;
                                                }
                                            })
                                            .apply(RequestOptions.placeholderOf(R.mipmap.no_image)
                                                    .error(R.mipmap.no_image))
                                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                                            .apply(RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565))
                                            .into(imageView);


                                    // An empty oList shows the empty view; getJSONArray throws on
                                    // a missing or non-array oList, which lands in the catch
                                    // below.
                                    if(oList==null ||  oList.length()==0){
                                        processScreen(false,"No Data Available...");
                                        pd.dismiss();

                                    }else{
                                        // The message is ignored when true is passed; the empty
                                        // view is hidden before the fields are filled.
                                        processScreen(true,"No Data Available...");
                                        showOrderDetails(oList);
                                        pd.dismiss();
                                    }

                                }else{
                                    // success was false, so the screen shows the empty view with
                                    // the generic message.
                                    processScreen(false,"No Data Available...");
                                    pd.dismiss();
                                }
                            } catch (JSONException e) {
                                // Also reached when showOrderDetails fails on a missing field, in
                                // which case the earlier views may already be partly filled.
                                processScreen(false,"Error in Loading data...");
                                pd.dismiss();

                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Reached once the retries allowed by the retry policy are used up, or on an
                    // error response.
                    processScreen(false,"Network Error Occurred...");
                    pd.dismiss();

                }
            });
            jsObjRequest.setTag(TAG);
            // A 20-second first timeout, 3 retries and a backoff multiplier of 1. Volley adds
            // timeout × multiplier after each retry, so the attempts wait 20, 40, 80 and 160
            // seconds, up to 300 seconds in all before the error listener runs.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    1)
            );
            // Add the request to the RequestQueue.
            requestQueue.add(jsObjRequest);

        } catch (JSONException e) {
            // Only a JSONException from building the request body gets here.
            processScreen(false,"System Error Occurred...");
            pd.dismiss();

        }

    }
    /**
     * Maps each element of the array to an Order, in array order; an empty array gives an empty
     * list. getString throws on any missing key, which aborts the whole list. Note the keys
     * "retailername", "remarks" (stored as customer remarks) and "fileextension". The invoice flag
     * is always "1".
     */
    public List<Order> createAdapterValue(JSONArray jsonArray) throws JSONException {
        List<Order> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Order order = new Order();
            order.setId(jsonObject.getString("id"));
            order.setRetailerId(jsonObject.getString("retailerId"));
            order.setRetailerName(jsonObject.getString("retailername"));
            order.setCustomerId(jsonObject.getString("customerId"));
            order.setCustomerName(jsonObject.getString("customerName"));
            order.setOrderNo(jsonObject.getString("orderNo"));
            order.setOrderType(jsonObject.getString("orderType"));
            order.setOrderDate(jsonObject.getString("orderDate"));
            order.setOrderTime(jsonObject.getString("orderTime"));
            order.setMobile(jsonObject.getString("mobile"));
            order.setStatus(jsonObject.getString("status"));
            order.setCustRemarks(jsonObject.getString("remarks"));
            order.setFileExtension(jsonObject.getString("fileextension"));
            order.setInvoiceFlag("1");
            list.add(order);
        }
        return list;


    }

    /**
     * Requires a non-empty array, which the caller checks first; only element 0 of orderList is
     * shown, and the views are found through the activity.
     */
    private void showOrderDetails(JSONArray jsonArray) throws JSONException {
        orderList = createAdapterValue(jsonArray);

        TextView displayCustomerName = getActivity().findViewById(R.id.displayCustomerName);
        TextView displayCustomerContact = getActivity().findViewById(R.id.displayCustomerContact);
        TextView displayOrderDate = getActivity().findViewById(R.id.displayOrderDate);
        TextView displayOrderStatus = getActivity().findViewById(R.id.displayOrderStatus);
        TextView displayRemarks = getActivity().findViewById(R.id.displayRemarks);

        displayCustomerName.setText(orderList.get(0).getCustomerName());
        displayCustomerContact.setText(orderList.get(0).getMobile());
        // Date and time are joined with a slash, so date D and time T show as "D / T".
        displayOrderDate.setText(orderList.get(0).getOrderDate()+" / "+orderList.get(0).getOrderTime());
        displayOrderStatus.setText(orderList.get(0).getStatus());
        displayRemarks.setText(orderList.get(0).getCustRemarks());
       // Label is type, hyphen, number: type "RT" and number "15" show "RT-15". Any exception here
       // falls back to "Not available".
       try{ TextView displayOrderNo = getActivity().findViewById(R.id.displayOrderNo);
           String orderNo = orderList.get(0).getOrderType() + "-" + orderList.get(0).getOrderNo();
           displayOrderNo.setText(orderNo);
        } catch (Exception e){
           TextView displayOrderNo = getActivity().findViewById(R.id.displayOrderNo);
           String orderNo = "Not available";
           displayOrderNo.setText(orderNo);
        }
        // The download button shows for any non-null status and hides otherwise.
        if(orderList.get(0).getStatus()!=null) {
            downloadButton.setVisibility(View.VISIBLE);
        } else{
            downloadButton.setVisibility(View.GONE);
        }



    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnListFragmentInteractionListener, or attaching fails at once
        // with a RuntimeException.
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
        // Cancels the current dialog and every request tagged with TAG, so Volley delivers no
        // response callback into the detached fragment.
        if(pd!=null){pd.cancel();}
        if(requestQueue!=null){ requestQueue.cancelAll(TAG);}
    }

    @Override
    public void onListFragmentInteraction(Uri uri) {

    }

    @Override
    public void onListFragmentInteraction(Product item) {

    }

    @Override
    public void onListFragmentInteraction(Order item) {


    }
}
