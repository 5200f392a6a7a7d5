package com.ixlaren.pharmappsmobile.receiver;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.ixlaren.pharmappsmobile.custom.DBHelper;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.OfflineSent;
import com.ixlaren.pharmappsmobile.model.Product;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the orders queued in fast mode, one after another, as the online screen sends an order:
 * the retailer's cart lines in batches of up to 101 (marked fromOffline), then the header. Each
 * order the server takes leaves the queue and the cart, and the open screens are told. The first
 * failure ends the run; that order and the rest stay queued for the next connection.
 */
public class OfflineSentService extends IntentService {
    /**
     * A tag of its own, so cancelAll on the shared queue with it would reach only this service's
     * requests.
     */
    private static final Object TAG = new Object();

    public OfflineSentService() {
        super("OfflineSentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DBHelper dbHelper = new DBHelper(this);
        RequestQueue requestQueue = Constants.getRequestQueue(this);
        try {
            for (OfflineSent sent : dbHelper.getOfflineSentList()) {
                List<Product> productList = dbHelper.getAllProductByRetailerId(sent.getRetailerId(), sent.getIsExternalRetailer());
                // The first batch sends "0"; every later batch and the header send the number the
                // server returned, so all batches join one order.
                String orderNo = "0";
                do {
                    JSONArray jar = new JSONArray();
                    // Same batches as saveProductDataOnline: the last 101 lines, walking backwards.
                    int lastIndex = Math.max((productList.size() - 1) - Constants.PRODUCT_SEND_COUNT, 0);
                    // At 101 lines a batch, 250 lines go as 101 (indexes 249 to 149), 101 (148 to
                    // 48), then 48. An empty cart still posts one batch with an empty OModel,
                    // which fetches an order number.
                    for (int i = productList.size() - 1; i >= lastIndex; i--) {
                        // Removing from the end keeps the lower indexes valid and empties the
                        // list, which ends the do-while. Lines go into the JSON in reverse cart
                        // order.
                        Product product = productList.remove(i);
                        JSONObject jsonMain = new JSONObject();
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
                    }
                    JSONObject jsonSubObj = new JSONObject();
                    jsonSubObj.put("OModel", jar);
                    jsonSubObj.put("orderNo", orderNo);
                    jsonSubObj.put("fromOffline", "true");
                    // A reply without oList or an orderNo throws a JSONException, which ends the
                    // run like a failed post.
                    orderNo = post(requestQueue, "https://orders.example/RetailerHome/SaveCustomerOrderSub", jsonSubObj)
                            .getJSONArray("oList").getJSONObject(0).getString("orderNo");
                } while (!productList.isEmpty());

                JSONObject jsonMainObj = new JSONObject();
                // Exactly one of tempRetailer and retailerId carries the id, chosen by
                // isExternalRetailer; the other is 0.
                jsonMainObj.put("tempRetailer", sent.getIsExternalRetailer() == 0 ? 0 : sent.getRetailerId());
                jsonMainObj.put("retailerId", sent.getIsExternalRetailer() == 0 ? sent.getRetailerId() : 0);
                jsonMainObj.put("retailername", sent.getRetailerName());
                jsonMainObj.put("contactNo", sent.getContactNo());
                jsonMainObj.put("retailerloc", sent.getRetailerLoc());
                jsonMainObj.put("isExternalRetailer", sent.getIsExternalRetailer());
                jsonMainObj.put("stockistId", sent.getStockistId());
                jsonMainObj.put("orderNo", orderNo);
                jsonMainObj.put("status", sent.getStatus());
                jsonMainObj.put("salesmanId", sent.getSalesmanId());
                jsonMainObj.put("payterms", sent.getPayTerms());
                jsonMainObj.put("deliverytype", sent.getDeliveryType());
                // The header goes last, with the order number of the final batch.
                post(requestQueue, "https://orders.example/RetailerHome/SaveCustomerOrderMain", jsonMainObj);

                // Cart and queue are cleared only after the header is accepted; any exception
                // before this leaves the order in both.
                dbHelper.deleteAllProductByRetailerId(sent.getRetailerId(), sent.getIsExternalRetailer());
                dbHelper.deleteExistedSentList(sent.getIsExternalRetailer(), sent.getRetailerId(), sent.getStockistId(), sent.getSalesmanId());
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.UPDATE_SCREEN));
            }
        } catch (Exception e) {
            Log.e("OfflineSentService", e + "");
        }
        // Reached after success or any caught exception, so the wake lock taken by
        // ConnectivityReceiver is released either way.
        ConnectivityReceiver.completeWakefulIntent(intent);
    }

    /**
     * Posts one request and waits for its answer on this worker thread; an answer without success
     * counts as a failure. A timed-out post is not sent again, as the server may have stored it.
     */
    private JSONObject post(RequestQueue requestQueue, String url, JSONObject body) throws Exception {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, body, future, future);
        jsonObjectRequest.setTag(TAG);
        // 20000 ms timeout and 0 retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
        // Blocks with no limit of its own; the 20 s request timeout is what ends a post that gets
        // no answer. A Volley error surfaces here as an ExecutionException.
        JSONObject response = future.get();
        if (!response.getBoolean("success")) {
            throw new JSONException(response.toString());
        }
        return response;
    }
}
