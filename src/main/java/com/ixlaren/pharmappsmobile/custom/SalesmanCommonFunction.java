/*
 * Runs a salesman's order-taking screen. The salesman chooses a retailer (registered, external or
 * offline), product quantities are stored per retailer in a local database, and the order is sent
 * to a web service or queued offline. The host wires views and session data in through the
 * setters, then calls the initiate methods, whose listeners update the shared fields
 * selectedRetailer, selectedProduct and selectedStock. Each retailer change ends in
 * loadProductDataByRetailerId, which rereads the stored rows and refreshes totals, inputs and the
 * list. Online orders go out as batches of product rows chained by the returned order number,
 * followed by a header request; a QR-scan lookup and a paged product search complete the flow.
 */
package com.ixlaren.pharmappsmobile.custom;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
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
import com.ixlaren.pharmappsmobile.adapter.CreateOrderSMRecyclerViewAdapter;
import com.ixlaren.pharmappsmobile.adapter.ExternalRetailerAutoCompleteAdapter;
import com.ixlaren.pharmappsmobile.adapter.ProductForSalesmanAutoCompleteAdapter;
import com.ixlaren.pharmappsmobile.adapter.ProductForSalesmanAutoCompleteOfflineAdapter;
import com.ixlaren.pharmappsmobile.adapter.RetailerAutoCompleteAdapter;
import com.ixlaren.pharmappsmobile.adapter.RetailerAutoCompleteOfflineAdapter;
import com.ixlaren.pharmappsmobile.adapter.SearchSupplierProductSMRecyclerViewAdapter;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.OfflineSent;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.model.Product;
import com.ixlaren.pharmappsmobile.model.Retailer;
import com.ixlaren.pharmappsmobile.model.Stockist;
import com.ixlaren.pharmappsmobile.receiver.ConnectivityReceiver;
import com.ixlaren.pharmappsmobile.receiver.OfflineSentService;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class holds only what callers inject. The view fields stay null until their setters run, and
 * most methods dereference them without checks. A screen must therefore set the retailer, product,
 * quantity, total, label and button views, plus userData, before calling any initiate or load
 * method. The external-retailer picker is the exception: several methods test
 * externalRetailerListTextView for null before touching it, so a screen without that field still
 * works on those paths.
 */
public class SalesmanCommonFunction {
    /**
     * The retailer the order is being built for; null means none is chosen. Its
     * getIsExternalRetailer value, set by whichever picker chose it, decides which location field
     * is stored and sent. It also decides whether the header posts the id as tempRetailer or as
     * retailerId. It is set back to null after an order is saved, so the following reload disables
     * the product inputs.
     */
    private Retailer selectedRetailer = null;
    /**
     * The product picked in the autocomplete but not yet stored. performAddAction reads its ptr as
     * the rate, then either copies its details onto an existing row or inserts it. It is cleared
     * after each add and on every list reload, so a stale pick cannot be added to the next
     * retailer.
     */
    private Product selectedProduct = null;
    /**
     * Only its stockist id is used. It is stamped on each stored product row, sent with the order
     * header and offline record, and handed to the product autocomplete adapters. It is built from
     * userData by initiateStockistFromSalesmanData.
     */
    private Stockist selectedStock = null;
    private RelativeLayout retailerBlock;
    private LinearLayout externalRetailerBlock;

    /**
     * Popups are created on demand by the show methods and kept here so that callbacks elsewhere
     * can close them. orderPopup is dismissed after a successful save or a confirmed cancel, which
     * assumes the confirm popup is the one currently shown.
     */
    private PopupWindow orderPopup,externalRetailerPopup,cancelOrderPopup;
    /**
     * Column count for the order list: 1 or less gives a vertical LinearLayoutManager, and any
     * larger value gives a grid with that many columns.
     */
    private int mColumnCount = 1;
    private Button sendProductPopupButton,addProductButton,addProductIcon;
    private TextView totalAmount, totalCount,showRetailerData;
    private ImageView addExternalRetailerPopup;

    /**
     * Quantity input. Its text is parsed as a BigDecimal in performAddAction, so a value such as
     * 2.5 is accepted as a quantity.
     */
    private EditText addProductCount;
    /**
     * The three pickers share the delay-autocomplete view type. A threshold of one character and a
     * loading indicator are set whenever an adapter is attached to them.
     */
    private DelayAutoCompleteTextView retailerListTextView,externalRetailerListTextView,productListTextView;
    private SessionManager session;
    /**
     * Values chosen in the confirm popup's spinners. They hold the label last selected and are
     * read when the confirm button is pressed.
     */
    private String payTerms,deliveryType;

    /**
     * Reassigned from Constants.getRequestQueue at the start of every network method, so the value
     * set through the setter is replaced on first use.
     */
    RequestQueue requestQueue;
    /**
     * Shared progress dialog. Each network method replaces it with a newly shown dialog, and the
     * response and error callbacks dismiss whatever dialog the field holds when they run.
     */
    ProgressDialog pd;
    /**
     * Source of the 1/0 flag that isExternalRetailer() returns for every local product query. It
     * is ticked in code when an external retailer is saved, and unticked when the external popup
     * is cancelled or closed.
     */
    private CheckBox isExternalRetailer;
    /**
     * Overwritten by loadProductDataByRetailerId with the activity's screen_body view, so it
     * always refers to the main order list after the first load.
     */
    private RecyclerView recyclerView;
    /**
     * Order list adapter, rebuilt on every reload. saveProductDataOffline clears it, so a list
     * must have been loaded at least once before an offline save.
     */
    private CreateOrderSMRecyclerViewAdapter adapter;
    /**
     * When true, the next QR lookup result becomes the selected retailer. The loader resets it to
     * false after applying one result, so each time it is set it allows one replacement.
     */
    private boolean isNeedToLoadExternalRetFlag=false;

    //For Product search for Salesman
    private int prodStartPosition =1, prodEndPosition =Constants.DEFAULT_GRID_COUNT;
    /**
     * Adapter of the product search popup. It is replaced each time the popup opens and emptied
     * before a new search or refresh; page callbacks write into whichever adapter it holds.
     */
    SearchSupplierProductSMRecyclerViewAdapter productAdapter;

    /**
     * Session values. The keys read here are Id, the salesman id, and stockistId. Both are
     * converted with Integer.parseInt, so a missing or non-numeric value throws
     * NumberFormatException.
     */
    private HashMap<String, String> userData;

    public boolean isNeedToLoadExternalRetFlag() {
        return isNeedToLoadExternalRetFlag;
    }

    public void setNeedToLoadExternalRetFlag(boolean needToLoadExternalRetFlag) {
        isNeedToLoadExternalRetFlag = needToLoadExternalRetFlag;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getPayTerms() {
        return payTerms;
    }

    public void setPayTerms(String payTerms) {
        this.payTerms = payTerms;
    }

    public Retailer getSelectedRetailer() {
        return selectedRetailer;
    }

    public void setSelectedRetailer(Retailer selectedRetailer) {
        this.selectedRetailer = selectedRetailer;
    }

    public Product getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(Product selectedProduct) {
        this.selectedProduct = selectedProduct;
    }

    public Stockist getSelectedStock() {
        return selectedStock;
    }

    public void setSelectedStock(Stockist selectedStock) {
        this.selectedStock = selectedStock;
    }

    public Button getAddProductButton() {
        return addProductButton;
    }

    public void setAddProductButton(Button addProductButton) {
        this.addProductButton = addProductButton;
    }
    public Button getAddProductIcon() {
        return addProductIcon;
    }
    public void setAddProductIcon(Button addProductIcon) {
        this.addProductIcon = addProductIcon;
    }
    public ImageView getAddExternalRetailerPopup() {
        return addExternalRetailerPopup;
    }

    public void setAddExternalRetailerPopup(ImageView addExternalRetailerPopup) {
        this.addExternalRetailerPopup = addExternalRetailerPopup;
    }

    public EditText getAddProductCount() {
        return addProductCount;
    }

    public void setAddProductCount(EditText addProductCount) {
        this.addProductCount = addProductCount;
    }

    public Button getSendProductPopupButton() {
        return sendProductPopupButton;
    }

    public void setSendProductPopupButton(Button sendProductPopupButton) {
        this.sendProductPopupButton = sendProductPopupButton;
    }

    public CheckBox getIsExternalRetailer() {
        return isExternalRetailer;
    }

    public void setIsExternalRetailer(CheckBox isExternalRetailer) {
        this.isExternalRetailer = isExternalRetailer;
    }

    public SessionManager getSession() {
        return session;
    }

    public void setSession(SessionManager session) {
        this.session = session;
    }

    public HashMap<String, String> getUserData() {
        return userData;
    }

    public void setUserData(HashMap<String, String> userData) {
        this.userData = userData;
    }

    public RelativeLayout getRetailerBlock() {
        return retailerBlock;
    }

    public void setRetailerBlock(RelativeLayout retailerBlock) {
        this.retailerBlock = retailerBlock;
    }

    public LinearLayout getExternalRetailerBlock() {
        return externalRetailerBlock;
    }

    public void setExternalRetailerBlock(LinearLayout externalRetailerBlock) {
        this.externalRetailerBlock = externalRetailerBlock;
    }

    public TextView getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(TextView totalCount) {
        this.totalCount = totalCount;
    }

    public TextView getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(TextView totalAmount) {
        this.totalAmount = totalAmount;
    }

    public TextView getShowRetailerData() {
        return showRetailerData;
    }

    public void setShowRetailerData(TextView showRetailerData) {
        this.showRetailerData = showRetailerData;
    }

    public PopupWindow getOrderPopup() {
        return orderPopup;
    }

    public void setOrderPopup(PopupWindow orderPopup) {
        this.orderPopup = orderPopup;
    }

    public DelayAutoCompleteTextView getProductListTextView() {
        return productListTextView;
    }

    public void setProductListTextView(DelayAutoCompleteTextView productListTextView) {
        this.productListTextView = productListTextView;
    }

    public DelayAutoCompleteTextView getRetailerListTextView() {
        return retailerListTextView;
    }

    public void setRetailerListTextView(DelayAutoCompleteTextView retailerListTextView) {
        this.retailerListTextView = retailerListTextView;
    }

    public DelayAutoCompleteTextView getExternalRetailerListTextView() {
        return externalRetailerListTextView;
    }

    public void setExternalRetailerListTextView(DelayAutoCompleteTextView externalRetailerListTextView) {
        this.externalRetailerListTextView = externalRetailerListTextView;
    }

    public PopupWindow getExternalRetailerPopup() {
        return externalRetailerPopup;
    }

    public void setExternalRetailerPopup(PopupWindow externalRetailerPopup) {
        this.externalRetailerPopup = externalRetailerPopup;
    }

    public PopupWindow getCancelOrderPopup() {
        return cancelOrderPopup;
    }

    public void setCancelOrderPopup(PopupWindow cancelOrderPopup) {
        this.cancelOrderPopup = cancelOrderPopup;
    }
    public int getmColumnCount() {
        return mColumnCount;
    }

    public void setmColumnCount(int mColumnCount) {
        this.mColumnCount = mColumnCount;
    }
    public ProgressDialog getPd() {
        return pd;
    }

    public void setPd(ProgressDialog pd) {
        this.pd = pd;
    }
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * Derives the external flag from the checkbox rather than from selectedRetailer. It returns 1
     * only when a checkbox was injected and is checked, and 0 otherwise. Local product rows are
     * queried by retailer id together with this flag. A registered retailer and an external one
     * that share an id therefore keep separate lists, provided the checkbox matches the chosen
     * retailer.
     */
    public int isExternalRetailer() {
        if(null!=isExternalRetailer && isExternalRetailer.isChecked()==true){
            return 1;
        }else{
            return 0;
        }

    }

    /**
     * Fills the delivery spinner with two fixed labels and copies the chosen label, not its
     * position, into deliveryType. Android reports the initial selection to the listener once the
     * spinner is laid out, so the field normally holds the first label before the user touches it.
     * Nothing is written when nothing is selected.
     */
    public void initiateDeliveryTypeSpinner(View popUpView, Context appContext) {
        Spinner staticSpinner = popUpView.findViewById(R.id.displayDeliveryType);
        List<String> categories = new ArrayList<String>();
        categories.add("Delivery");
        categories.add("Pick Up");

        // Creating adapter for spinner
        ArrayAdapter<String> staticAdapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_spinner_item, categories);
        staticAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        staticSpinner.setAdapter(staticAdapter);
        staticSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                deliveryType = categories.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }
    /**
     * Same pattern as the delivery spinner: two fixed labels, with the chosen label text written
     * into payTerms when the user or the initial layout selects an entry.
     */
    public void initiatePaymentModeSpinner(View popUpView, Context appContext) {
        Spinner staticSpinner = popUpView.findViewById(R.id.paymentMode);
        List<String> categories = new ArrayList<String>();
        categories.add("Credit");
        categories.add("Cash");

        // Creating adapter for spinner
        ArrayAdapter<String> staticAdapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_spinner_item, categories);
        staticAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        staticSpinner.setAdapter(staticAdapter);
        staticSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                payTerms = categories.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Load product list of the selected retailer from DB
     */
    public List<Product> getProductListFromDb(Context appContext){
        // Besides returning the stored rows, this refreshes the whole entry area, so every reload
        // also clears the product and quantity inputs and drops selectedProduct. A retailer id of
        // 0 is treated like no retailer at all. In that case the totals and labels are blanked and
        // the product inputs disabled, which is how the screen resets after an order is saved.
        List<Product> list=new ArrayList<>();

        if(selectedRetailer==null || (selectedRetailer!=null && selectedRetailer.getRetailerId()==0)) {
            list = new ArrayList<>();
            totalAmount.setText("");
            totalCount.setText(" ");
            showRetailerData.setText(" ");
            addProductCount.setText("");
            selectedProduct = null;
            productListTextView.setText("");
            addProductButton.setEnabled(false);
            addProductCount.setEnabled(false);
            productListTextView.setEnabled(false);
            showRetailerData.setText("");
        }else {
            // Three separate DBHelper queries read the rows, the amount sum and the distinct
            // product count, all keyed by retailer id plus the checkbox flag. The sum is rounded
            // by Constants.roundAmount and printed with toPlainString, so a large total appears in
            // full digits rather than in exponent form.
            list = new DBHelper(appContext).getAllProductByRetailerId(selectedRetailer.getRetailerId(),isExternalRetailer());
            totalAmount.setText("Total Amount:  ₹ " + Constants.roundAmount(new DBHelper(appContext).getProductSumByRetailerId(selectedRetailer.getRetailerId(),isExternalRetailer())).toPlainString());
            totalCount.setText(new DBHelper(appContext).getProductTypeCountByRetailerId(selectedRetailer.getRetailerId(),isExternalRetailer()) + " Items");
            // The label picks the location field by the checkbox flag: external retailers keep
            // their place in retailerLoc and registered ones in exactLocation. Elsewhere the same
            // choice is made from the retailer's own flag.
            if(isExternalRetailer()==1){
                showRetailerData.setText(selectedRetailer.getName() + "-" + selectedRetailer.getRetailerLoc());
            }else {
                showRetailerData.setText(selectedRetailer.getName() + "-" + selectedRetailer.getExactLocation());
            }
            addProductCount.setText("");
            selectedProduct = null;
            productListTextView.setText("");
            addProductButton.setEnabled(true);
            addProductCount.setEnabled(true);
            productListTextView.setEnabled(true);
        }
        // The send button is shown only when at least one row is stored, so a retailer with an
        // empty list cannot open the confirm popup.
        if(list==null || (list!=null && list.isEmpty()) || (list!=null && list.size()==0)){
            sendProductPopupButton.setVisibility(View.GONE);
        }else{
            sendProductPopupButton.setVisibility(View.VISIBLE);
        }
        return list;
    }


    /**
     * Returns a tracker only when fine-location permission is already granted. Without it, the
     * permission request starts with code 101 and null is returned. The grant reaches the activity
     * later, so the current attempt fails and the user must press confirm again. When location is
     * off, the settings prompt is shown but the tracker is still returned, so callers must check
     * canGetLocation themselves. An exception is printed and the method returns whatever was
     * assigned by then.
     */
    public LocationTrack getLocation(FragmentActivity fragmentActivity,Context appContext) {

        LocationTrack locationTrack =null;

        try {
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(fragmentActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            } else {
                locationTrack=new LocationTrack(fragmentActivity);

                if (locationTrack.canGetLocation()) {

                    locationTrack.getLatitude();
                    locationTrack.getLongitude();

                } else {

                    locationTrack.showSettingsAlert();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return locationTrack;
    }

    /**
     * Confirm the product list after fill all the data
     */

    public synchronized void saveProductData(boolean isDataFromOffline,FragmentActivity fragmentActivity ,Context appContext,Object TAG, String payTerms, String deliveryType,String remarks, OnListFragmentInteractionListener mListener) {

        // Chooses the delivery path. A forced offline flow always queues locally. Otherwise, a
        // connection sends the order to the server, but only when a location can be read. No
        // connection falls back to the offline queue. When location is unavailable nothing is
        // saved, and the rows stay stored for a retry.
        try {
            if(isDataFromOffline){
                saveProductDataOffline(fragmentActivity,appContext,TAG,payTerms,deliveryType,remarks,mListener);
            }else {
                if (ConnectivityReceiver.isConnected()) {
                    LocationTrack locationTrack = getLocation(fragmentActivity, appContext);
                    if (locationTrack != null && locationTrack.canGetLocation() == true) {
                        double latitude = locationTrack.getLatitude();
                        double longitude = locationTrack.getLongitude();
                        // The rows are reread from the database, which also resets the entry
                        // inputs. The first batch is sent with order number 0, and the server's
                        // reply supplies the number used for later batches.
                        saveProductDataOnline("0",getProductListFromDb(appContext),fragmentActivity,appContext,TAG,payTerms,deliveryType,remarks,mListener,latitude,longitude);
                    } else {
                        Toast.makeText(fragmentActivity, "Please enable GPS...",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    saveProductDataOffline(fragmentActivity,appContext,TAG,payTerms,deliveryType,remarks,mListener);
                }
            }
        }catch (Exception e){
            // Exceptions from any branch end here and are only logged. A failure such as a
            // non-numeric session id therefore leaves the confirm popup open with no message to
            // the user.
            Log.e("saveProductData",e.getMessage());
        }
    }

    /**
     * Save product data Offline
     */
    public synchronized void saveProductDataOffline(FragmentActivity fragmentActivity ,Context context,Object TAG, String payTerms, String deliveryType,String remarks, OnListFragmentInteractionListener mListener) {

        // Queues only the order header: retailer, stockist, salesman, pay terms and delivery type,
        // with no order number and status SMN. The product rows are not touched here and remain in
        // the local table for this retailer. selectedRetailer, selectedStock, userData, the
        // adapter and orderPopup are all dereferenced, so each must be set.
        OfflineSent offlineSent = new OfflineSent();
        offlineSent.setRetailerId(selectedRetailer.getRetailerId());
        offlineSent.setIsExternalRetailer(selectedRetailer.getIsExternalRetailer());
        offlineSent.setStockistId(selectedStock.getStockistId());
        offlineSent.setSalesmanId(Integer.parseInt(userData.get("Id")));
        offlineSent.setRetailerName(selectedRetailer.getName());
        offlineSent.setContactNo(selectedRetailer.getMobile());
        // The stored location follows the retailer's own flag: retailerLoc for an external
        // retailer (flag 1) and exactLocation otherwise.
        offlineSent.setRetailerLoc(selectedRetailer.getIsExternalRetailer()==1?selectedRetailer.getRetailerLoc():selectedRetailer.getExactLocation());
        offlineSent.setOrderNo(null);
        offlineSent.setStatus("SMN");
        offlineSent.setPayTerms(payTerms);
        offlineSent.setDeliveryType(deliveryType);

        // When the insert fails nothing is cleared, so the popup and list stay as they were and
        // the user can press confirm again.
        if(new DBHelper(context).insertOfflineSentList(offlineSent)){
            // Order matters: the list is cleared, the popup closed, and the retailer nulled before
            // the reload. The reload then sees no retailer, blanks the totals, disables the
            // product inputs and hides the send button.
            adapter.clear();
            orderPopup.dismiss();
            selectedRetailer = null;
            loadProductDataByRetailerId(fragmentActivity,context,mListener);
            if(null!=retailerListTextView) {
                retailerListTextView.setText("");
            }

            if(null!=externalRetailerListTextView) {
                externalRetailerListTextView.setText("");
            }
            Toast.makeText(fragmentActivity, "Your order is placed...", Toast.LENGTH_LONG).show();
            // A new wakeful start is issued whether or not the service is already running. When it
            // is running, completeWakefulIntent is called first on a fresh intent. Without a
            // connection nothing is started here.
            if(ConnectivityReceiver.isConnected()) {
                if (!ConnectivityReceiver.isMyServiceRunning(context,OfflineSentService.class)) {
                    Intent intent = new Intent(context, OfflineSentService.class);
                    ConnectivityReceiver.startWakefulService(context, intent);
                }else{
                    Intent intent = new Intent(context, OfflineSentService.class);
                    ConnectivityReceiver.completeWakefulIntent(intent);
                    ConnectivityReceiver.startWakefulService(context, intent);
                }
            }
        }else{
            Toast.makeText(context, "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Save product data online, sending the list in batches of up to 101 products
     */
    public synchronized void saveProductDataOnline(String orderNo,List<Product> list,FragmentActivity fragmentActivity ,Context appContext,Object TAG, String payTerms, String deliveryType,String remarks , OnListFragmentInteractionListener mListener,double latitude,double longitude) throws JSONException {

        // Sends one batch, then continues from the reply. productList is the caller's list, and
        // entries are removed as they are serialized, so after each reply it holds only unsent
        // rows. The reply handler recurses with the returned order number until the list is empty,
        // then finalizes through confirmOrderAfterSaveProduct. Each call shows its own progress
        // dialog, which is dismissed before the next call shows another.
        pd = ProgressDialog.show(appContext, null, "Please wait...");

        try {
            JSONArray jar=new JSONArray();
            List<Product> productList =list;
            // Rows are taken from the end of the list downward to lastIndex inclusive, so one
            // batch holds size minus lastIndex rows. When size-1 is no larger than
            // PRODUCT_SEND_COUNT the index clamps to 0 and the whole list goes in one request. For
            // example, 5 rows with a send count of 100 give -96, which clamps to 0, so indices 4
            // down to 0 are sent.
            int lastIndex = (productList.size()-1)-Constants.PRODUCT_SEND_COUNT;
            if(lastIndex<=0){
                lastIndex=0;
            }
            // Walking downward lets remove(i) drop the row just serialized without shifting the
            // indices still to be visited.
            for(int i=productList.size()-1;i>=lastIndex;i--){
                Log.i("i","test1111="+productList.size()+"======"+i);
                Product product=productList.get(i);
                JSONObject jsonMain=new JSONObject();
                jsonMain.put("prodId", product.getProductId());
                jsonMain.put("prodName", product.getProductName());
                jsonMain.put("qty", product.getQuantity());
                jsonMain.put("amount", product.getAmount());
                jsonMain.put("company", product.getCompany());
                jsonMain.put("offers", product.getOffer());
                jsonMain.put("remarks", product.getRemarks());
                jsonMain.put("ptr", product.getPtr());
                jsonMain.put("mrp", product.getMRP());
                jsonMain.put("expiry", product.getExpiry());
                jar.put(jsonMain);
                productList.remove(i);
            }

            // The batch array goes under OModel. fromOffline is the string false, and latitude and
            // longitude come from the tracker read in saveProductData. orderNo is 0 on the first
            // batch and the server's number afterwards, so every later batch is tied to the same
            // order.
            JSONObject jsonMainObj=new JSONObject();
            jsonMainObj.put("OModel", jar);
            jsonMainObj.put("orderNo", orderNo);
            jsonMainObj.put("fromOffline", "false");
            jsonMainObj.put("latitude", latitude);
            jsonMainObj.put("longitude", longitude);

            Log.i("OModel",jsonMainObj.toString());
            requestQueue = Constants.getRequestQueue(appContext);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://orders.example/RetailerHome/SaveCustomerOrderSub", jsonMainObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray orderIdArray = new JSONArray();
                            JSONObject orderData = new JSONObject();
                            try {
                                // An empty orderNo in the first oList entry counts as failure.
                                // Otherwise an emptied list means every batch is stored, so the
                                // header request follows; a non-empty list sends the next batch
                                // under the returned number. A failure part-way stops the chain.
                                // Rows already removed from productList are not re-added, but the
                                // local table still holds them all for the next attempt.
                                if (response.getBoolean("success") == true) {
                                    orderIdArray = response.getJSONArray("oList");
                                    orderData = orderIdArray.getJSONObject(0);
                                    if (null == orderData.getString("orderNo") || orderData.getString("orderNo").isEmpty()) {
                                        pd.dismiss();
                                        Toast.makeText(appContext, "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                                    } else if(productList.size()==0){
                                        pd.dismiss();
                                        Toast.makeText(appContext, "Details saved. Finalizing your order...", Toast.LENGTH_LONG).show();
                                            confirmOrderAfterSaveProduct(fragmentActivity,appContext, orderData,payTerms,deliveryType, TAG,mListener);
                                    }else{
                                        pd.dismiss();
                                        saveProductDataOnline(orderData.getString("orderNo"),productList,fragmentActivity,appContext,TAG,payTerms,deliveryType,remarks,mListener,latitude,longitude);
                                    }
                                } else {
                                    pd.dismiss();
                                    Toast.makeText(appContext, "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                pd.dismiss();
                                Toast.makeText(appContext, "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                    Toast.makeText(appContext, "Network connection failed...", Toast.LENGTH_LONG).show();
                }
            });
            // The tag lets the host cancel this request, together with others sharing TAG, through
            // the shared queue.
            jsonObjectRequest.setTag(TAG);
            // Timeout and retry policy: no retries, as a timed-out POST may already be stored
            DefaultRetryPolicy policy = new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjectRequest.setRetryPolicy(policy);
            requestQueue.add(jsonObjectRequest);

        } catch (JSONException e) {
            pd.dismiss();
        }
    }
    public synchronized void confirmOrderAfterSaveProduct(FragmentActivity fragmentActivity ,Context appContext,JSONObject orderData,String payTerms, String deliveryType, Object TAG,OnListFragmentInteractionListener mListener) {

        // Posts the order header that finalizes the batches saved under orderData's orderNo. A
        // registered retailer is sent as retailerId with tempRetailer 0, and an external one the
        // other way round, so exactly one of the two fields carries the id. For example, external
        // retailer 42 gives tempRetailer 42 and retailerId 0. The salesman id is sent as the raw
        // session string.
        pd = ProgressDialog.show(appContext, null, "Please wait...");

        try {
            JSONObject jsonMainObj=new JSONObject();
            if(selectedRetailer.getIsExternalRetailer() ==0) {
                jsonMainObj.put("tempRetailer", 0);
                jsonMainObj.put("retailerId", selectedRetailer.getRetailerId());
            }else{
                jsonMainObj.put("tempRetailer", selectedRetailer.getRetailerId());
                jsonMainObj.put("retailerId", 0);
            }
            jsonMainObj.put("retailername", selectedRetailer.getName());
            jsonMainObj.put("contactNo", selectedRetailer.getMobile());
            jsonMainObj.put("retailerloc", selectedRetailer.getIsExternalRetailer()==1?selectedRetailer.getRetailerLoc():selectedRetailer.getExactLocation());
            jsonMainObj.put("isExternalRetailer", selectedRetailer.getIsExternalRetailer());
            jsonMainObj.put("stockistId", selectedStock.getStockistId());
            jsonMainObj.put("orderNo", orderData.getString("orderNo"));
            jsonMainObj.put("status", "SMN");
            jsonMainObj.put("salesmanId", userData.get("Id"));
            jsonMainObj.put("payterms", payTerms);
            jsonMainObj.put("deliverytype", deliveryType);

            requestQueue = Constants.getRequestQueue(appContext);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://orders.example/RetailerHome/SaveCustomerOrderMain", jsonMainObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // On success, the stored rows are deleted while selectedRetailer
                                // is still set, because the delete needs its id. Only then is the
                                // retailer nulled and the list reloaded, which blanks the entry
                                // area. The delete keys on the checkbox flag, the same flag used
                                // when the rows were read for the order.
                                if (response.getBoolean("success")==true) {
                                    pd.dismiss();
                                    Toast.makeText(fragmentActivity, "Your order is placed...", Toast.LENGTH_LONG).show();
                                    orderPopup.dismiss();
                                    new DBHelper(appContext).deleteAllProductByRetailerId(selectedRetailer.getRetailerId(),isExternalRetailer());
                                    selectedRetailer = null;
                                    loadProductDataByRetailerId(fragmentActivity,appContext,mListener);
                                    retailerListTextView.setText("");
                                    if(null!=externalRetailerListTextView) {
                                        externalRetailerListTextView.setText("");
                                    }
                                } else {
                                    pd.dismiss();
                                    Toast.makeText(appContext, "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                pd.dismiss();
                                Toast.makeText(appContext, "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                    Toast.makeText(appContext, "Network connection failed...", Toast.LENGTH_LONG).show();
                }
            });
            jsonObjectRequest.setTag(TAG);
            // Timeout and retry policy: no retries, as a timed-out POST may already be stored
            DefaultRetryPolicy policy = new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjectRequest.setRetryPolicy(policy);
            requestQueue.add(jsonObjectRequest);

        } catch (JSONException e) {
            pd.dismiss();
        }
    }



    /**
     * Registers a retailer typed into the external popup. The reply's first oList entry carries
     * flag, which is parsed as the new retailer id. A value of 0, an empty string or non-numeric
     * text counts as failure and leaves the popup open. On success the popup closes, and the new
     * retailer becomes selectedRetailer with the product entry area enabled.
     */
    public void saveExternalRetailerData(FragmentActivity fragmentActivity ,Context appContext,String retailerName,String retailerLoc,String retailerContact,Object TAG, OnListFragmentInteractionListener mListener) {

        pd = ProgressDialog.show(appContext, null, "Please wait...");

        try {
            JSONObject jsonMainObj=new JSONObject();
            jsonMainObj.put("retailername", retailerName);
            jsonMainObj.put("retailerloc", retailerLoc);
            jsonMainObj.put("contactNo", retailerContact);

            requestQueue = Constants.getRequestQueue(appContext);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://orders.example/RetailerHome/SaveExternalRetilerdetails", jsonMainObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray retailerIdArray = new JSONArray();
                            JSONObject retailerIdObject = new JSONObject();
                            try {
                                if (response.getBoolean("success")==true) {
                                    retailerIdArray = response.getJSONArray("oList");
                                    retailerIdObject = retailerIdArray.getJSONObject(0);
                                    if(null==retailerIdObject.getString("flag") || retailerIdObject.getString("flag").isEmpty()) {
                                            pd.dismiss();
                                            Toast.makeText(appContext, "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                                    }else{
                                        try {
                                            Integer retId = Integer.parseInt(retailerIdObject.getString("flag"));
                                            if(retId!=0){
                                                pd.dismiss();
                                                externalRetailerPopup.dismiss();
                                                // The checkbox is ticked before the Retailer is
                                                // built. isExternalRetailer() therefore already
                                                // returns 1 when it is copied into the retailer, and
                                                // when the reload queries rows for this id.
                                                isExternalRetailer.setChecked(true);
                                                externalRetailerListTextView.setText(retailerName);
                                                selectedRetailer=new Retailer();
                                                selectedRetailer.setRetailerId(retId);
                                                selectedRetailer.setName(retailerName);
                                                selectedRetailer.setRetailerLoc(retailerLoc);
                                                selectedRetailer.setContactNo(retailerContact);
                                                selectedRetailer.setIsExternalRetailer(isExternalRetailer());
                                                // The product picker is reattached with the current
                                                // selectedStock before the reload, and focus then
                                                // moves to the product field for the first entry.
                                                initiateProductListAutoComplete(fragmentActivity);
                                                loadProductDataByRetailerId(fragmentActivity,appContext,mListener);
                                                productListTextView.requestFocus();
                                                Toast.makeText(appContext, "Details saved...", Toast.LENGTH_LONG).show();
                                            }else{
                                                pd.dismiss();
                                                Toast.makeText(appContext, "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                                            }

                                        }catch (Exception e){
                                            pd.dismiss();
                                            Toast.makeText(appContext, "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                } else {
                                    pd.dismiss();
                                    Toast.makeText(appContext, "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                pd.dismiss();
                                Toast.makeText(appContext, "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only closes the dialog. The popup stays open with the typed
                    // values, so the user can try again.
                    pd.dismiss();
                }
            });
            jsonObjectRequest.setTag(TAG);
            // Timeout and retry policy: no retries, as a timed-out POST may already be stored
            DefaultRetryPolicy policy = new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjectRequest.setRetryPolicy(policy);
            requestQueue.add(jsonObjectRequest);

        } catch (JSONException e) {
            pd.dismiss();
        }
    }
    /**
     * Initiate stockist from salesman
     */

    public void initiateStockistFromSalesmanData() {

            // Must run before any product is added or any order saved, since those paths read
            // selectedStock without a null check. A missing or non-numeric stockistId throws here,
            // and selectedStock is then already replaced by a Stockist whose id was never set.
            String stockistIDData = userData.get("stockistId");
            selectedStock = new Stockist();
            selectedStock.setStockistId(Integer.parseInt(stockistIDData));
    }

    /**
     * Load product data by retailer id from db pass data to adapter
     */
    public void loadProductDataByRetailerId(FragmentActivity fragmentActivity,Context appContext,OnListFragmentInteractionListener mListener) {

        // Looks up the list view on the activity each time and builds a new adapter over a fresh
        // read, so the list always mirrors the database. The layout manager is recreated too,
        // following mColumnCount. Every change to the selection or to the stored rows ends here.
        recyclerView = fragmentActivity.findViewById(R.id.screen_body);
        // Set the layout manager
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(appContext, mColumnCount));
        }
        List<Product> list = getProductListFromDb(appContext);
        // The adapter receives the checkbox flag as well, so row actions inside it work on the
        // same retailer-and-flag key as the queries here.
        adapter= new CreateOrderSMRecyclerViewAdapter(fragmentActivity,list, isExternalRetailer(), mListener);
        recyclerView.setAdapter(adapter);

    }

    public void performAddAction(View v, FragmentActivity fragmentActivity ,Context appContext,OnListFragmentInteractionListener mListener){
        // Stores or updates one row for the picked product and the selected retailer. The quantity
        // text becomes a BigDecimal, and the amount is quantity times the product's ptr; for
        // example, quantity 3 at ptr 12.50 gives 37.50. If the retailer already has a row for this
        // product it is overwritten, not added to, so entering 2 for a product already at 3 leaves
        // 2.
        DBHelper dbHelper = new DBHelper(appContext);
        String addCount = addProductCount.getText().toString();
        try {
            if (null != addCount && !addCount.isEmpty() && !addCount.equals("")) {


                // Text that is not a number makes the BigDecimal constructor throw. The exception
                // lands in the outer catch, which shows the saving-error toast and leaves the
                // inputs as typed.
                BigDecimal quantity = new BigDecimal(addCount);
                BigDecimal rate = new BigDecimal(selectedProduct.getPtr().toString());
                if (selectedRetailer != null && selectedProduct != null) {
                    // Existing rows are found by product id, retailer id and checkbox flag. The
                    // found row gets the retailer details, stockist, new quantity and amount, and
                    // the picked product's company, label, MRP and expiry.
                    Product tempProduct = dbHelper.getProductByProductIdAndRetailerId(selectedProduct.getProductId(),selectedRetailer.getRetailerId(),isExternalRetailer());
                    if (tempProduct != null) {
                        tempProduct.setRetailerId(selectedRetailer.getRetailerId());
                        tempProduct.setRetailerName(selectedRetailer.getName());
                        tempProduct.setRetailerContact(selectedRetailer.getMobile());
                        tempProduct.setRetailerLocation(selectedRetailer.getIsExternalRetailer()==1?selectedRetailer.getRetailerLoc():selectedRetailer.getExactLocation());
                        tempProduct.setIsExternalRetailer(selectedRetailer.getIsExternalRetailer());
                        tempProduct.setStockId(selectedStock.getStockistId());
                        tempProduct.setQuantity(quantity);
                        tempProduct.setAmount(quantity.multiply(rate));
                        tempProduct.setCompany(selectedProduct.getCompany());
                        tempProduct.setLable(selectedProduct.getLable());
                        tempProduct.setMRP(selectedProduct.getMRP());
                        tempProduct.setExpiry(selectedProduct.getExpiry());
                        dbHelper.updateProductFromSalesman(tempProduct);
                        // The short toast is cancelled by a Runnable posted for 1000 ms later, so
                        // the confirmation only flashes during rapid entry.
                        final  Toast toast=Toast.makeText(appContext, "Data Updated...", Toast.LENGTH_SHORT);
                        toast.show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toast.cancel();
                            }
                        }, 1000);
                        // Reloading refreshes the list, totals and send button. Focus then returns
                        // to the product field, ready for the next entry.
                        loadProductDataByRetailerId(fragmentActivity,appContext,mListener);
                        addProductCount.setText("");
                        selectedProduct = null;
                        productListTextView.setText("");
                        productListTextView.requestFocus();
                    } else{
                        // A new row is made by stamping the retailer, stockist, quantity and
                        // amount onto the picked product object itself, which is then inserted.
                        selectedProduct.setRetailerId(selectedRetailer.getRetailerId());
                        selectedProduct.setRetailerName(selectedRetailer.getName());
                        selectedProduct.setRetailerContact(selectedRetailer.getMobile());
                        selectedProduct.setRetailerLocation(selectedRetailer.getIsExternalRetailer()==1?selectedRetailer.getRetailerLoc():selectedRetailer.getExactLocation());
                        selectedProduct.setIsExternalRetailer(selectedRetailer.getIsExternalRetailer());
                        selectedProduct.setStockId(selectedStock.getStockistId());
                        selectedProduct.setQuantity(quantity);
                        selectedProduct.setAmount(quantity.multiply(rate));
                        dbHelper.insertProductFromSalesman(selectedProduct);
                        final  Toast toast=Toast.makeText(appContext, "Data Saved...", Toast.LENGTH_SHORT);
                        toast.show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toast.cancel();
                            }
                        }, 1000);
                        loadProductDataByRetailerId(fragmentActivity,appContext,mListener);
                        addProductCount.setText("");
                        selectedProduct = null;
                        productListTextView.setText("");
                        productListTextView.requestFocus();
                    }
                }
            } else {

                // With no quantity, focus goes to the quantity field if a product is picked and
                // the product text is non-empty, and otherwise back to the product field. The
                // keyboard is then forced open in either case.
                Toast.makeText(appContext, "Please Add Product Quantity...", Toast.LENGTH_SHORT).show();
                String productName = "";
                try{
                    productName = productListTextView.getText().toString();
                }catch (Exception e){

                }
                if(null != selectedProduct && !productName.isEmpty()){
                    addProductCount.requestFocus();
                }else {
                    productListTextView.requestFocus();
                }
                InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }catch (Exception e){
            Toast.makeText(appContext, "Error in saving Data...", Toast.LENGTH_SHORT).show();
            Log.e("Data Saving error : ",e+"");
        }
    }

    /**
     * Initiate add product button action
     * @param fragmentActivity
     * @param appContext
     * @param mListener
     */
    public void initiateAddProductButton(FragmentActivity fragmentActivity ,Context appContext,Object TAG, OnListFragmentInteractionListener mListener) {
        // Enter on a hardware key, or the Done action on the soft keyboard, runs the same add as
        // the button.
        addProductCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    performAddAction(v,fragmentActivity,appContext,mListener);
                }
                return false; // pass on to other listeners.
            }
        });
        addProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performAddAction(view,fragmentActivity,appContext,mListener);
            }
        });

    }

    public void initiateSendProductPopup(boolean isDataFromOffline,FragmentActivity fragmentActivity,Context appContext,Object TAG, OnListFragmentInteractionListener mListener) {
        // The keyboard is hidden first, ignoring any failure. A new confirm popup is then built on
        // every press.
        sendProductPopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }catch (Exception e){

                }
                showConfirmOrderPopup(isDataFromOffline,fragmentActivity,appContext, TAG,mListener);
            }
        });
    }

    /**
     * Builds a full-screen confirmation popup showing the retailer name, the distinct product
     * count and the rounded total read from the database, plus the delivery and payment spinners.
     * selectedRetailer must be non-null here. Confirm saves with an empty remarks string. Cancel
     * opens a second confirmation, and the close icon only dismisses the popup.
     */
    public void showConfirmOrderPopup(boolean isDataFromOffline,FragmentActivity fragmentActivity,Context appContext,Object TAG, OnListFragmentInteractionListener mListener) {

        try {
            LayoutInflater inflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.confirm_order_popup, fragmentActivity.findViewById(R.id.confirmOrderPopup));
            this.orderPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            this.orderPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            initiateDeliveryTypeSpinner(popupView,appContext);
            initiatePaymentModeSpinner(popupView,appContext);

            TextView labelStockistName= popupView.findViewById(R.id.labelStockistName);
            // The layout's stockist label and name view are reused to show the retailer.
            labelStockistName.setText("RETAILER NAME");
            TextView displayStockistName = popupView.findViewById(R.id.displayStockistName);
            TextView displayProductCount = popupView.findViewById(R.id.displayProdCount);
            TextView displayProdTotalAmt = popupView.findViewById(R.id.displayTotalAmt);
            Button confirmOrder = popupView.findViewById(R.id.confirmOrderButton);
            Button cancelOrder = popupView.findViewById(R.id.cancelOrderButton);
            ImageView showOrderDetailsPopupClose = popupView.findViewById(R.id.confirmOrderPopupClose);
            displayStockistName.setText(selectedRetailer.getName());
            displayProductCount.setText(new DBHelper(appContext).getProductTypeCountByRetailerId(selectedRetailer.getRetailerId(),isExternalRetailer()) + " Items");
            displayProdTotalAmt.setText(" ₹ " + Constants.roundAmount(new DBHelper(appContext).getProductSumByRetailerId(selectedRetailer.getRetailerId(),isExternalRetailer())));
            confirmOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // payTerms and deliveryType here are the instance fields, read when confirm is
                    // tapped, so they carry the spinners' current selections.
                    saveProductData(isDataFromOffline,fragmentActivity,appContext, TAG,payTerms,deliveryType,"",mListener);
                }
            });
            cancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showConfirmCancelOrderPopup(fragmentActivity,appContext,mListener);

                }
            });
            showOrderDetailsPopupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderPopup.dismiss();
                }
            });
            InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(popupView.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Collects a name, location and contact for a new external retailer, and calls
     * saveExternalRetailerData only when all three are non-empty. Cancel and the close icon both
     * dismiss the popup and untick the external checkbox, returning the screen to
     * registered-retailer mode.
     */
    public void showExternalRetailerPopup(FragmentActivity fragmentActivity,Context appContext,Object TAG, OnListFragmentInteractionListener mListener) {

        try {
            LayoutInflater inflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.external_retailer_input_popup, fragmentActivity.findViewById(R.id.externalRetailerPopup));
            this.externalRetailerPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            this.externalRetailerPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            Button confirmOrder=popupView.findViewById(R.id.confirmERButton);
            Button cancelOrder=popupView.findViewById(R.id.closeERButton);
            ImageView showOrderDetailsPopupClose = popupView.findViewById(R.id.cancelERPopupClose);
            EditText extRetailerName= popupView.findViewById(R.id.extRetailerName);
            EditText extRetailerLocation= popupView.findViewById(R.id.extRetailerLocation);
            EditText extRetailerContact= popupView.findViewById(R.id.extRetailerContact);

            confirmOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String retailerName = extRetailerName.getText().toString();
                        String retailerLoc = extRetailerLocation.getText().toString();
                        String retailerContact = extRetailerContact.getText().toString();
                        if (null != retailerName && !retailerName.isEmpty()) {
                            if (null != retailerLoc && !retailerLoc.isEmpty()) {
                                if (null != retailerContact && !retailerContact.isEmpty()) {
                                    saveExternalRetailerData(fragmentActivity, appContext, retailerName, retailerLoc, retailerContact, TAG, mListener);
                                } else {
                                    Toast.makeText(fragmentActivity, "Please fill all the fields...", Toast.LENGTH_LONG).show();

                                }
                            } else {
                                Toast.makeText(fragmentActivity, "Please fill all the fields...", Toast.LENGTH_LONG).show();

                            }
                        } else {
                            Toast.makeText(fragmentActivity, "Please fill all the fields...", Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){

                    }
                }
            });
            cancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    externalRetailerPopup.dismiss();
                    isExternalRetailer.setChecked(false);
                }
            });
            showOrderDetailsPopupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    externalRetailerPopup.dismiss();
                    isExternalRetailer.setChecked(false);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Second step of cancelling. On confirm, both popups close and every stored row for the
     * selected retailer and checkbox flag is deleted, then the list reloads. selectedRetailer is
     * kept, so the reload shows the same retailer with an empty list, the send button hidden and
     * the inputs enabled. Only the picker texts are cleared.
     */
    private void showConfirmCancelOrderPopup(FragmentActivity fragmentActivity,Context appContext, OnListFragmentInteractionListener mListener) {
        try {
            LayoutInflater inflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.confirm_cancel_order_popup, fragmentActivity.findViewById(R.id.confirmCancelOrderPopup));
            this.cancelOrderPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            this.cancelOrderPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            Button confirmOrder=popupView.findViewById(R.id.confirmCancelOrderButton);
            Button cancelOrder=popupView.findViewById(R.id.closeOrderButton);

            ImageView showOrderDetailsPopupClose = popupView.findViewById(R.id.cancelOrderPopupClose);

            confirmOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(fragmentActivity, "Your order is cancelled...", Toast.LENGTH_LONG).show();
                    cancelOrderPopup.dismiss();
                    orderPopup.dismiss();
                    new DBHelper(appContext).deleteAllProductByRetailerId(selectedRetailer.getRetailerId(),isExternalRetailer());
                    loadProductDataByRetailerId(fragmentActivity,appContext,mListener);
                    retailerListTextView.setText("");
                    if(null!=externalRetailerListTextView) {
                        externalRetailerListTextView.setText("");
                    }
                }
            });
            cancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelOrderPopup.dismiss();
                }
            });
            showOrderDetailsPopupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    cancelOrderPopup.dismiss();

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Attaches the online registered-retailer picker. Either a tap on a suggestion or Enter on a
     * highlighted one selects the retailer, marks it registered with flag 0 and shows its name.
     * The selection then reloads the retailer's stored rows and reattaches the online product
     * picker scoped to selectedStock.
     */
    public void initiateRetailerListAutoComplete(FragmentActivity fragmentActivity,Context appContext, OnListFragmentInteractionListener mListener) {
        RetailerAutoCompleteAdapter retailerAadapter= new RetailerAutoCompleteAdapter(fragmentActivity);
        retailerListTextView.setThreshold(1);
        retailerListTextView.setAdapter(retailerAadapter);
        retailerListTextView.setLoadingIndicator(fragmentActivity.findViewById(R.id.retailerlist_loading_indicator));
        retailerListTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                addProductButton.setEnabled(true);
                addProductCount.setEnabled(true);
                productListTextView.setEnabled(true);
                selectedRetailer = (Retailer) adapterView.getItemAtPosition(i);
                selectedRetailer.setIsExternalRetailer(0);
                retailerListTextView.setText(selectedRetailer.getName());
                loadProductDataByRetailerId(fragmentActivity,appContext,mListener);
                initiateProductListAutoComplete(fragmentActivity);
                productListTextView.requestFocus();
            }
        });
        retailerListTextView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                addProductButton.setEnabled(true);
                addProductCount.setEnabled(true);
                productListTextView.setEnabled(true);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Hides the keyboard through the window of the currently focused view when the
                // drop-down reports no selection.
                InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(fragmentActivity.getCurrentFocus().getWindowToken(), 0);
            }
        });
        retailerListTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Key handling mirrors the drop-down highlight into the adapter. Up and down move
                // the list selection within bounds and copy it to setSelectedPosition so the
                // adapter can redraw the highlight. Both keys are consumed even at the ends of the
                // list. With no suggestions, every key falls through to default handling.
                if(retailerListTextView.getAdapter().getCount() == 0)
                {
                    return false;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                    // handle drop down selection
                    if (retailerListTextView.getListSelection() > 0) {
                        retailerListTextView.setListSelection(retailerListTextView.getListSelection() - 1);
                        retailerAadapter.setSelectedPosition(retailerListTextView.getListSelection());
                        retailerAadapter.notifyDataSetChanged();
                    }return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                    // handle drop down selection
                    if (retailerListTextView.getListSelection() < retailerListTextView.getAdapter().getCount() - 1) {
                        retailerListTextView.setListSelection(retailerListTextView.getListSelection() + 1);
                        retailerAadapter.setSelectedPosition(retailerListTextView.getListSelection());
                        retailerAadapter.notifyDataSetChanged();
                    }return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Break and listen for selection event to load contents
                    if (retailerAadapter.getSelectedPosition() != -1){
                        addProductButton.setEnabled(true);
                        addProductCount.setEnabled(true);
                        productListTextView.setEnabled(true);
                        selectedRetailer = retailerAadapter.getItem(retailerAadapter.getSelectedPosition());
                        selectedRetailer.setIsExternalRetailer(0);
                        retailerListTextView.setText(selectedRetailer.getName());
                        retailerListTextView.dismissDropDown();
                        loadProductDataByRetailerId(fragmentActivity,appContext,mListener);
                        initiateProductListAutoComplete(fragmentActivity);
                        productListTextView.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Same wiring as the registered picker, but with the external adapter and its own loading
     * indicator, and each chosen retailer is marked with flag 1. The external checkbox is not
     * touched, so the list query uses whatever the checkbox already shows.
     */
    public void initiateExternalRetailerListAutoComplete(FragmentActivity fragmentActivity,Context appContext, OnListFragmentInteractionListener mListener) {
        externalRetailerListTextView.setThreshold(1);
        ExternalRetailerAutoCompleteAdapter retailerAadapter= new ExternalRetailerAutoCompleteAdapter(fragmentActivity);
        externalRetailerListTextView.setAdapter(retailerAadapter);
        externalRetailerListTextView.setLoadingIndicator(fragmentActivity.findViewById(R.id.ext_retailerlist_loading_indicator));
        externalRetailerListTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                addProductButton.setEnabled(true);
                addProductCount.setEnabled(true);
                productListTextView.setEnabled(true);
                selectedRetailer = (Retailer) adapterView.getItemAtPosition(i);
                selectedRetailer.setIsExternalRetailer(1);
                externalRetailerListTextView.setText(selectedRetailer.getName());
                loadProductDataByRetailerId(fragmentActivity,appContext,mListener);
                initiateProductListAutoComplete(fragmentActivity);
                productListTextView.requestFocus();
            }
        });
        externalRetailerListTextView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                addProductButton.setEnabled(true);
                addProductCount.setEnabled(true);
                productListTextView.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(fragmentActivity.getCurrentFocus().getWindowToken(), 0);
            }
        });
        externalRetailerListTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(externalRetailerListTextView.getAdapter().getCount() == 0)
                {
                    return false;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                    // handle drop down selection
                    if (externalRetailerListTextView.getListSelection() > 0) {
                        externalRetailerListTextView.setListSelection(externalRetailerListTextView.getListSelection() - 1);
                        retailerAadapter.setSelectedPosition(externalRetailerListTextView.getListSelection());
                        retailerAadapter.notifyDataSetChanged();
                    }return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                    // handle drop down selection
                    if (externalRetailerListTextView.getListSelection() < externalRetailerListTextView.getAdapter().getCount() - 1) {
                        externalRetailerListTextView.setListSelection(externalRetailerListTextView.getListSelection() + 1);
                        retailerAadapter.setSelectedPosition(externalRetailerListTextView.getListSelection());
                        retailerAadapter.notifyDataSetChanged();
                    }return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Break and listen for selection event to load contents
                    if (retailerAadapter.getSelectedPosition() != -1){
                        addProductButton.setEnabled(true);
                        addProductCount.setEnabled(true);
                        productListTextView.setEnabled(true);
                        selectedRetailer = retailerAadapter.getItem(retailerAadapter.getSelectedPosition());
                        selectedRetailer.setIsExternalRetailer(1);
                        externalRetailerListTextView.setText(selectedRetailer.getName());
                        externalRetailerListTextView.dismissDropDown();
                        loadProductDataByRetailerId(fragmentActivity,appContext,mListener);
                        initiateProductListAutoComplete(fragmentActivity);
                        productListTextView.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });

    }
    /**
     * Initiate product list autocomplete for the selected stockist
     */
    public void initiateProductListAutoComplete(FragmentActivity fragmentActivity) {
        // Attaches the online product picker for the current selectedStock. A new adapter is built
        // on every retailer change, so initiateStockistFromSalesmanData must have run first.
        // Picking a product stores it in selectedProduct and moves focus to the quantity field;
        // nothing is stored in the database until performAddAction runs.
        productListTextView.setThreshold(1);
        ProductForSalesmanAutoCompleteAdapter productAadapter=new ProductForSalesmanAutoCompleteAdapter(fragmentActivity,selectedStock);
        productListTextView.setAdapter(productAadapter);
        productListTextView.setLoadingIndicator(fragmentActivity.findViewById(R.id.product_loading_indicator));
        productListTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedProduct = (Product) adapterView.getItemAtPosition(i);
                productListTextView.setText(selectedProduct.getProductName());
                addProductCount.requestFocus();
            }
        });
        productListTextView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                addProductCount.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(fragmentActivity.getCurrentFocus().getWindowToken(), 0);
            }
        });
        productListTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(productListTextView.getAdapter().getCount() == 0)
                {
                    return false;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                    // handle drop down selection
                    if (productListTextView.getListSelection() > 0) {
                        productListTextView.setListSelection(productListTextView.getListSelection() - 1);
                        productAadapter.setSelectedPosition(productListTextView.getListSelection());
                        productAadapter.notifyDataSetChanged();
                    }return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                    // handle drop down selection
                    if (productListTextView.getListSelection() < productListTextView.getAdapter().getCount() - 1) {
                        productListTextView.setListSelection(productListTextView.getListSelection() + 1);
                        productAadapter.setSelectedPosition(productListTextView.getListSelection());
                        productAadapter.notifyDataSetChanged();
                    }return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Break and listen for selection event to load contents
                    if (productAadapter.getSelectedPosition() != -1){
                        selectedProduct = productAadapter.getItem(productAadapter.getSelectedPosition());
                        productListTextView.setText(selectedProduct.getProductName());
                        productListTextView.dismissDropDown();


                        // After the drop-down is dismissed, a task waits 300 ms and then makes the
                        // quantity field focusable, focuses it and forces the keyboard open. The
                        // delay places these steps after the dismissal just issued.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addProductCount.setFocusable(true);
                                addProductCount.setFocusableInTouchMode(true);
                                addProductCount.requestFocus();
                                InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            }
                        }, 300);


                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Offline counterpart of the registered-retailer picker. Suggestions come from
     * RetailerAutoCompleteOfflineAdapter, and each selection reattaches the offline product picker
     * instead of the online one. Flag 0 is set the same way.
     */
    public void initiateRetailerListAutoCompleteOffline(FragmentActivity fragmentActivity,Context appContext, OnListFragmentInteractionListener mListener) {
        retailerListTextView.setThreshold(1);
        RetailerAutoCompleteOfflineAdapter retailerAadapter= new RetailerAutoCompleteOfflineAdapter(fragmentActivity);
        retailerListTextView.setAdapter(retailerAadapter);
        retailerListTextView.setLoadingIndicator(fragmentActivity.findViewById(R.id.retailerlist_loading_indicator));
        retailerListTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                addProductButton.setEnabled(true);
                addProductCount.setEnabled(true);
                productListTextView.setEnabled(true);
                selectedRetailer = (Retailer) adapterView.getItemAtPosition(i);
                selectedRetailer.setIsExternalRetailer(0);
                retailerListTextView.setText(selectedRetailer.getName());
                loadProductDataByRetailerId(fragmentActivity,appContext,mListener);
                initiateProductListAutoCompleteOffline(fragmentActivity);
                productListTextView.requestFocus();
            }
        });
        retailerListTextView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                addProductButton.setEnabled(true);
                addProductCount.setEnabled(true);
                productListTextView.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(fragmentActivity.getCurrentFocus().getWindowToken(), 0);
            }
        });
        retailerListTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(retailerListTextView.getAdapter().getCount() == 0)
                {
                    return false;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                    // handle drop down selection
                    if (retailerListTextView.getListSelection() > 0) {
                        retailerListTextView.setListSelection(retailerListTextView.getListSelection() - 1);
                        retailerAadapter.setSelectedPosition(retailerListTextView.getListSelection());
                        retailerAadapter.notifyDataSetChanged();
                    }return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                    // handle drop down selection
                    if (retailerListTextView.getListSelection() < retailerListTextView.getAdapter().getCount() - 1) {
                        retailerListTextView.setListSelection(retailerListTextView.getListSelection() + 1);
                        retailerAadapter.setSelectedPosition(retailerListTextView.getListSelection());
                        retailerAadapter.notifyDataSetChanged();
                    }return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Break and listen for selection event to load contents
                    if (retailerAadapter.getSelectedPosition() != -1){
                        addProductButton.setEnabled(true);
                        addProductCount.setEnabled(true);
                        productListTextView.setEnabled(true);
                        selectedRetailer = retailerAadapter.getItem(retailerAadapter.getSelectedPosition());
                        selectedRetailer.setIsExternalRetailer(0);
                        retailerListTextView.setText(selectedRetailer.getName());
                        retailerListTextView.dismissDropDown();
                        loadProductDataByRetailerId(fragmentActivity,appContext,mListener);
                        initiateProductListAutoCompleteOffline(fragmentActivity);
                        productListTextView.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Initiate offline product list autocomplete for the selected stockist
     */
    public void initiateProductListAutoCompleteOffline(FragmentActivity fragmentActivity) {
        // Offline product picker with the same selection, focus and key handling as the online
        // one. Suggestions come from ProductForSalesmanAutoCompleteOfflineAdapter, still scoped to
        // selectedStock.
        productListTextView.setThreshold(1);
        ProductForSalesmanAutoCompleteOfflineAdapter productAadapter=new ProductForSalesmanAutoCompleteOfflineAdapter(fragmentActivity,selectedStock);
        productListTextView.setAdapter(productAadapter);
        productListTextView.setLoadingIndicator(fragmentActivity.findViewById(R.id.product_loading_indicator));
        productListTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedProduct = (Product) adapterView.getItemAtPosition(i);
                productListTextView.setText(selectedProduct.getProductName());
                addProductCount.requestFocus();
            }
        });
        productListTextView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                addProductCount.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(fragmentActivity.getCurrentFocus().getWindowToken(), 0);
            }
        });
        productListTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(productListTextView.getAdapter().getCount() == 0)
                {
                    return false;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                    // handle drop down selection
                    if (productListTextView.getListSelection() > 0) {
                        productListTextView.setListSelection(productListTextView.getListSelection() - 1);
                        productAadapter.setSelectedPosition(productListTextView.getListSelection());
                        productAadapter.notifyDataSetChanged();
                    }return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                    // handle drop down selection
                    if (productListTextView.getListSelection() < productListTextView.getAdapter().getCount() - 1) {
                        productListTextView.setListSelection(productListTextView.getListSelection() + 1);
                        productAadapter.setSelectedPosition(productListTextView.getListSelection());
                        productAadapter.notifyDataSetChanged();
                    }return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Break and listen for selection event to load contents
                    if (productAadapter.getSelectedPosition() != -1){
                        selectedProduct = productAadapter.getItem(productAadapter.getSelectedPosition());
                        productListTextView.setText(selectedProduct.getProductName());
                        productListTextView.dismissDropDown();


                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addProductCount.setFocusable(true);
                                addProductCount.setFocusableInTouchMode(true);
                                addProductCount.requestFocus();
                                InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            }
                        }, 300);


                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Show product list after QR code scan
     * @param fragmentActivity
     * @param appContext
     * @param TAG
     * @param mListener
     * @param retailerId
     */
    public void loadRetailerDataByID(FragmentActivity fragmentActivity, Context appContext, Object TAG, OnListFragmentInteractionListener mListener,int retailerId) {

        // Fetches one registered retailer by id after a QR scan and hands it to
        // startLoadingDataFromQRCodeScanScreen. Unlike the order and retailer posts, this request
        // allows three retries.
        pd = ProgressDialog.show(appContext, null, "Please wait...");

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("retailerId",retailerId);
            requestQueue = Constants.getRequestQueue(appContext);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://orders.example/RetailerHome/GetRetailerdataById", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray retDataArray = new JSONArray();
                            JSONObject retDataObject = new JSONObject();
                            try {
                                if (response.getBoolean("success") == true) {
                                    pd.dismiss();
                                    retDataArray = response.getJSONArray("oList");
                                    retDataObject = retDataArray.getJSONObject(0);
                                    Retailer mRetailer = new Retailer();
                                    // Each field is read in its own try block, so a missing key
                                    // leaves only that property at its default while the others
                                    // are still filled. district is copied into both location
                                    // fields, so the label shows it whichever flag is used. The
                                    // retailer is always marked registered.
                                    mRetailer.setIsExternalRetailer(0);
                                    try {
                                        mRetailer.setRetailerId(retDataObject.getInt("retailerId"));
                                    }catch (Exception e){

                                    }
                                    try {
                                         mRetailer.setName(retDataObject.getString("retailerName"));
                                    }catch (Exception e){

                                    }
                                    try {
                                        mRetailer.setExactLocation(retDataObject.getString("district"));
                                    }catch (Exception e){

                                    }
                                    try {
                                        mRetailer.setRetailerLoc(retDataObject.getString("district"));
                                    }catch (Exception e){

                                    }
                                    try {
                                        mRetailer.setContactNo(retDataObject.getString("contactNo"));
                                    }catch (Exception e){

                                    }

                                    startLoadingDataFromQRCodeScanScreen(fragmentActivity,appContext,mListener,mRetailer);

                                } else {
                                    // A non-success reply, a parse failure or a network error
                                    // closes the dialog silently and leaves the current selection
                                    // unchanged.
                                    pd.dismiss();
                                }
                            } catch (JSONException e) {
                                pd.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                }
            });
            jsonObjectRequest.setTag(TAG);
            // Timeout and retry policy
            DefaultRetryPolicy policy = new DefaultRetryPolicy(20000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjectRequest.setRetryPolicy(policy);
            requestQueue.add(jsonObjectRequest);

        } catch (JSONException e) {
            pd.dismiss();
        }


    }
    /**
     * Offline version of the QR lookup, reading the retailer from the local database. This method
     * never shows a progress dialog, so its catch has no dialog to dismiss.
     */
    public void loadRetailerDataByIDOffline(FragmentActivity fragmentActivity, Context appContext, Object TAG, OnListFragmentInteractionListener mListener,int retailerId) {

        try {
             // Reads the retailer from the local offline table and applies it with the offline
             // product picker. Any exception from the read or from applying it is swallowed.
             Retailer mRetailer=new DBHelper(appContext).getOfflineRetailerById(retailerId);
            startLoadingDataFromQRCodeScanScreenOffline(fragmentActivity,appContext,mListener,mRetailer);



        } catch (Exception e) {
        }


    }

    /**
     * Applies a looked-up retailer only when isNeedToLoadExternalRetFlag is set. The entry area is
     * enabled, and the name goes into the picker that matches the retailer's flag. The flag is
     * then cleared so later lookups do not replace the selection, and the list and online product
     * picker are reloaded. Without the flag, the fetched retailer is dropped and only the current
     * retailer's list is refreshed.
     */
    private void startLoadingDataFromQRCodeScanScreen(FragmentActivity fragmentActivity,Context appContext,OnListFragmentInteractionListener mListener,Retailer mRetailer) {
        if (isNeedToLoadExternalRetFlag) {
            addProductButton.setEnabled(true);
            addProductCount.setEnabled(true);
            productListTextView.setEnabled(true);
            this.selectedRetailer = mRetailer;
            if (selectedRetailer.getIsExternalRetailer() == 1) {
                if(null!=externalRetailerListTextView) {
                    externalRetailerListTextView.setText(this.selectedRetailer.getName());
                }
            } else {
                retailerListTextView.setText(this.selectedRetailer.getName());
            }
            isNeedToLoadExternalRetFlag = false;
            loadProductDataByRetailerId(fragmentActivity,appContext,mListener);
            initiateProductListAutoComplete(fragmentActivity);
            getProductListTextView().requestFocus();
        } else {
            loadProductDataByRetailerId(fragmentActivity,appContext,mListener);
        }
    }
    /**
     * Offline twin of the method above. The only difference is that it reattaches the offline
     * product picker.
     */
    private void startLoadingDataFromQRCodeScanScreenOffline(FragmentActivity fragmentActivity,Context appContext,OnListFragmentInteractionListener mListener,Retailer mRetailer) {
        if (isNeedToLoadExternalRetFlag) {
            addProductButton.setEnabled(true);
            addProductCount.setEnabled(true);
            productListTextView.setEnabled(true);
            this.selectedRetailer = mRetailer;
            if (selectedRetailer.getIsExternalRetailer() == 1) {
                if(null!=externalRetailerListTextView) {
                    externalRetailerListTextView.setText(this.selectedRetailer.getName());
                }
            } else {
                retailerListTextView.setText(this.selectedRetailer.getName());
            }
            isNeedToLoadExternalRetFlag = false;
            loadProductDataByRetailerId(fragmentActivity,appContext,mListener);
            initiateProductListAutoCompleteOffline(fragmentActivity);
            getProductListTextView().requestFocus();
        } else {
            loadProductDataByRetailerId(fragmentActivity,appContext,mListener);
        }
    }

    /**
     * Opens a full-screen popup listing the salesman's products that match searchStr, paged in
     * windows of DEFAULT_GRID_COUNT starting at position 1. The window is reset here and on every
     * swipe refresh, while reaching the bottom of the list requests the next window. The first
     * page is requested right away.
     */
    public void loadSalesManProductSearch(FragmentActivity fragmentActivity, Context appContext, Object TAG, OnListFragmentInteractionListener mListener,String searchStr,String userId) {
        if(null!=productAdapter){
            productAdapter.clear();
        }
        prodStartPosition=1;
        prodEndPosition =Constants.DEFAULT_GRID_COUNT;
        try {
            if (null != fragmentActivity.getCurrentFocus()) {
                InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(fragmentActivity.getCurrentFocus().getWindowToken(), 0);
            }
        }catch (Exception e){

        }
        try {
            LayoutInflater inflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.product_list_by_stockist_salesman_popup, fragmentActivity.findViewById(R.id.viewProductsPopup));
            final PopupWindow productsListPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            productsListPopupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            productsListPopupWindow.setOutsideTouchable(true);
            Button closeProductsPopupWindow = popupView.findViewById(R.id.closeViewProductsButton);
            ImageView closeProductsViewPopup = popupView.findViewById(R.id.viewProductsPopupClose);
            SwipeRefreshLayout swipeContainer = popupView.findViewById(R.id.swipeContainer);
            RecyclerView recyclerView = popupView.findViewById(R.id.productList);
            View emptyContentLayout = popupView.findViewById(R.id.emptyDataLayout);
            closeProductsViewPopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    productsListPopupWindow.dismiss();
                }
            });

            closeProductsPopupWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    productsListPopupWindow.dismiss();
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
            List<Order> list = new ArrayList<>();
            productAdapter = new SearchSupplierProductSMRecyclerViewAdapter(fragmentActivity, list, mListener);
            recyclerView.setAdapter(productAdapter);

            // A refresh empties the adapter and restarts the window at position 1 before
            // reloading, so pages are not appended twice.
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeContainer.setRefreshing(true);
                    productAdapter.clear();
                    prodStartPosition =1;
                    prodEndPosition =Constants.DEFAULT_GRID_COUNT;
                    loadStockistProductListBySalesman(fragmentActivity, appContext, TAG, userId, searchStr, swipeContainer, recyclerView, emptyContentLayout);
                }
            });
            productAdapter.setOnLoadMoreListener(new LoadMoreListener() {
                    @Override
                    public void onBottomReached(int position) {
                        loadStockistProductListBySalesman(fragmentActivity, appContext, TAG, userId, searchStr, swipeContainer, recyclerView, emptyContentLayout);
                    }

            });
            loadStockistProductListBySalesman(fragmentActivity, appContext, TAG, userId, searchStr, swipeContainer, recyclerView, emptyContentLayout);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadStockistProductListBySalesman(FragmentActivity fragmentActivity, Context appContext, Object TAG, String userId, String searchStr, SwipeRefreshLayout swipeContainer, RecyclerView recyclerView, View emptyContentLayout) {

        // Requests one page for the current window and appends it. For example, with a grid count
        // of 20 the first call asks for 1 to 20, and a page that returns rows moves the window to
        // 21 to 40 for the next bottom-reached call. Each call shows its own progress dialog
        // through the shared field.
        pd = ProgressDialog.show(fragmentActivity, null, "Please wait...");

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("search",searchStr);
            jsonObject.put("salesmanId",userId);
            jsonObject.put("startPosition",prodStartPosition);
            jsonObject.put("endPosition",prodEndPosition);
            requestQueue = Constants.getRequestQueue(appContext);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://orders.example/RetailerHome/GetRetailerProductSearchBySalesmanId", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONArray productDataArray;
                                if (response.getBoolean("success") == true) {
                                    productDataArray = response.getJSONArray("oList");
                                    // A first page with no rows only stops the spinners. An empty
                                    // page after earlier pages falls to the else branch, appends
                                    // nothing and still moves the window on. In both success cases
                                    // the list stays visible and the empty-data layout is hidden;
                                    // only failures swap in the empty-data layout.
                                    if (productAdapter.isListEmpty() && (productDataArray == null || productDataArray.length() == 0)) {
                                        pd.dismiss();
                                        if(swipeContainer.isRefreshing()) {
                                            swipeContainer.setRefreshing(false);
                                        }
                                    } else {
                                        List<Order> orderList = loadProductDataByStockId(productDataArray);
                                        productAdapter.addAll(orderList);
                                        prodStartPosition=prodStartPosition+Constants.DEFAULT_GRID_COUNT;
                                        prodEndPosition=prodEndPosition+Constants.DEFAULT_GRID_COUNT;
                                        if(swipeContainer.isRefreshing()) {
                                            swipeContainer.setRefreshing(false);
                                        }
                                        pd.dismiss();
                                    }
                                    recyclerView.setVisibility(View.VISIBLE);
                                    emptyContentLayout.setVisibility(View.GONE);
                                } else {
                                    pd.dismiss();
                                    if(swipeContainer.isRefreshing()) {
                                        swipeContainer.setRefreshing(false);
                                    }
                                    Toast.makeText(fragmentActivity, "Details not available. Please try again...", Toast.LENGTH_LONG).show();
                                    recyclerView.setVisibility(View.GONE);
                                    emptyContentLayout.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                pd.dismiss();
                                if(swipeContainer.isRefreshing()) {
                                    swipeContainer.setRefreshing(false);
                                }
                                Toast.makeText(fragmentActivity, "Details not available. Please try again...", Toast.LENGTH_LONG).show();
                                recyclerView.setVisibility(View.GONE);
                                emptyContentLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                    if(swipeContainer.isRefreshing()) {
                        swipeContainer.setRefreshing(false);
                    }
                    Toast.makeText(fragmentActivity, "Error occurred. Please try again...", Toast.LENGTH_LONG).show();
                    recyclerView.setVisibility(View.GONE);
                    emptyContentLayout.setVisibility(View.VISIBLE);
                }
            });
            jsonObjectRequest.setTag(TAG);
            // Timeout and retry policy
            DefaultRetryPolicy policy = new DefaultRetryPolicy(20000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjectRequest.setRetryPolicy(policy);
            requestQueue.add(jsonObjectRequest);

        } catch (JSONException e) {
            pd.dismiss();
            if(swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
            recyclerView.setVisibility(View.GONE);
            emptyContentLayout.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Maps each search result to an Order for the list. prodName, company, hsncode, status, free
     * and ptr are required, and a missing one throws JSONException, which the response handler
     * turns into the empty-data view. mrp is optional, and the amount becomes 0.00 when it is
     * absent. The amount field therefore holds the MRP.
     */
    private List<Order> loadProductDataByStockId(JSONArray list) throws JSONException {

        List<Order> orderList = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject order = new JSONObject();
            order = list.getJSONObject(i);
            Order o = new Order();
            o.setProdName(order.getString("prodName"));
            o.setCompany(order.getString("company"));
            o.setHsnCode(order.getString("hsncode"));
            o.setStatus(order.getString("status"));
            o.setFree(order.getString("free"));
            o.setPtr(order.getString("ptr"));
            try {
                o.setAmount(order.getString("mrp"));
            }catch (Exception e){
                o.setAmount("0.00");
            }
            orderList.add(o);

        }
        return orderList;
    }

}
