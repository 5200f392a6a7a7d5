/*
 * Supplies an autocomplete drop-down with products found by a server search for one stockist. When
 * the widget filters, performFiltering runs on the Filter's worker thread and calls
 * getProductListFromServer. That method posts the typed term with the session user's id and type,
 * then blocks on a Volley future for up to 30 seconds. publishResults then runs on the UI thread
 * and swaps the parsed list into resultList, which getCount, getItem and getView all read. getView
 * shows each product's name and price string, plus a stock line chosen from the product's label
 * and quantity on hand.
 */
package com.ixlaren.pharmappsmobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.model.Product;
import com.ixlaren.pharmappsmobile.model.Stockist;
import com.ixlaren.pharmappsmobile.session.SessionManager;
import com.ixlaren.pharmappsmobile.model.Constants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductAutoCompleteAdapter extends BaseAdapter implements Filterable {

    /**
     * Serves as the Context for inflating rows and reading colours, and as the Activity passed to
     * SessionManager and the request queue.
     */
    private FragmentActivity mActivity;
    /**
     * Rows currently shown. Only publishResults replaces it, and only with a non-empty result; it
     * is never changed in place, so the UI thread keeps reading a stable list while a new search
     * runs.
     */
    private List<Product> resultList = new ArrayList<Product>();
    private static final int MAX_RESULTS = 10;
    /**
     * Its stockist id goes into every search request; it is set once in the constructor.
     */
    private Stockist selectedStock;
    RequestQueue requestQueue;


    public ProductAutoCompleteAdapter(FragmentActivity activity, Stockist selectedStock){
        this.mActivity = activity;
        this.selectedStock = selectedStock;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Product getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so the same id can name a different product after each
        // search.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so a reused view keeps its old subtitle text and colour unless a
        // branch below overwrites them.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.product_dropdown_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.productTitle)).setText(getItem(position).getProductName());
        ((TextView) convertView.findViewById(R.id.productAmount)).setText(getItem(position).getPtrStr() + "");
        // qoh stays 0 when the stored quantity is null or not numeric, so such a product shows as
        // out of stock; "12.5" parses to 12.5, but "" leaves 0.
        double qoh = 0;
        try{
            qoh = Double.parseDouble(getItem(position).getQoh());
        }catch(Exception ex){}
        try{
            // The label picks the style: Quantity shows the exact count, Color shows a band, and
            // any other label shows Status N/A. A null label throws here and reaches the catch,
            // which also shows Status N/A.
            if(getItem(position).getLable().equals("Quantity")){
                if(qoh == 0){
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setText("Out of Stock");
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setTextColor(mActivity.getResources().getColor(R.color.stockOutOfStock));
                }
                else{
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setText("Stock : " + getItem(position).getQoh());
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setTextColor(mActivity.getResources().getColor(R.color.stockAvailable));
                }
            }
            else if(getItem(position).getLable().equals("Color"))
            {
                // Color bands: 0 is out of stock, up to and including
                // Constants.PRODUCT_STOCK_COUNT is limited, and above it is available. With a
                // limit of N, qoh N shows Limited Qty and N+1 shows Available.
                if(qoh == 0){
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setText("Out of Stock");
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setTextColor(mActivity.getResources().getColor(R.color.stockOutOfStock));
                }
                else if(qoh<=Constants.PRODUCT_STOCK_COUNT){
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setText("Limited Qty");
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setTextColor(mActivity.getResources().getColor(R.color.stockLimitedQty));
                }
                else if(qoh>Constants.PRODUCT_STOCK_COUNT){
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setText("Available");
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setTextColor(mActivity.getResources().getColor(R.color.stockAvailable));
                }
            }
            else{
                ((TextView) convertView.findViewById(R.id.productSubTitle)).setText("Status N/A");
                ((TextView) convertView.findViewById(R.id.productSubTitle)).setTextColor(mActivity.getResources().getColor(R.color.stockStatusNA));
            }
        }catch(Exception ex){
            ((TextView) convertView.findViewById(R.id.productSubTitle)).setText("Status N/A");
            ((TextView) convertView.findViewById(R.id.productSubTitle)).setTextColor(mActivity.getResources().getColor(R.color.stockStatusNA));
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    try{
                        // A null return from the fetch (failure or timeout) counts as no rows.
                        List<Product> productList = getProductListFromServer(mActivity,constraint.toString(),selectedStock);
                        // Assign the data to the FilterResults
                        filterResults.values = productList;
                        filterResults.count = productList == null ? 0 : productList.size();
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // On an empty or failed search the previous resultList is kept and the adapter is
                // only invalidated, so getCount still reports the old size.
                if (results != null && results.count > 0) {
                    resultList = (List<Product>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }};
        return filter;
    }

    /**
     * Posts the search and turns the reply into Products. Returns null when the call fails, is
     * interrupted or runs past 30 seconds. A reply without an oList array throws JSONException to
     * the caller. Otherwise it returns a list, possibly empty, holding only the rows that parsed.
     */
    private List<Product> getProductListFromServer( Activity context ,String term ,Stockist stock) throws JSONException {

        SessionManager session = new SessionManager(context);
        HashMap<String, String> user = session.getUserDetails();
        List<Product> productList = new ArrayList<>();
        // The body carries the retailer id and user type from the session, the typed term and the
        // stockist id.
        JSONObject reqObject = new JSONObject();
        reqObject.put("retailerId", user.get("Id"));
        reqObject.put("prodName",term);
        reqObject.put("stockistId", stock.getStockistId());
        reqObject.put("Type", user.get("userType"));

        requestQueue = Constants.getRequestQueue(context);
        // The future acts as both success and error listener, so get() below either returns the
        // reply or throws ExecutionException wrapping the Volley error.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        String url = "https://retail-portal.example/RetailerHome/MobStockistProductSearch";
        JsonObjectRequest postRequest = new JsonObjectRequest(
                Request.Method.POST, url,reqObject,future,future
        );
        requestQueue.add(postRequest);
        JSONObject response = null;
        JSONArray jArray = null;
        try {
            int socketTimeout = 20000;//20 seconds
            // 20-second socket timeout, 3 retries and Volley's default backoff; get() still stops
            // waiting after 30 seconds, whatever the retries are doing.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(policy);
            response = future.get(30, TimeUnit.SECONDS);
            jArray = response.getJSONArray("oList");
        } catch (InterruptedException e) {
            Log.e("Retrieve interrupted.",""+e);
            // Hands the failure to the future as an error. jArray stays null, so the method
            // returns null.
            future.onErrorResponse(new VolleyError(e));
        } catch (ExecutionException e) {
            Log.e("Retrieve failed.",""+e);
            future.onErrorResponse(new VolleyError(e));
        } catch (TimeoutException e) {
            Log.e("Retrieve timed out.",""+e);
            future.onErrorResponse(new VolleyError(e));
        }
        if (jArray != null) {
            for (int i=0;i<jArray.length();i++){
                JSONObject json_data = jArray.getJSONObject(i);
                try {
                    // A missing key or bad value in a row, such as prodId "12a" or a non-numeric
                    // ptr, throws and drops only that row; the remaining rows are still added.
                    Integer prodId = Integer.parseInt(json_data.getString("prodId"));
                    Product product =  new Product();
                    product.setProductId(prodId);
                    product.setProductName(json_data.getString("prodName"));
                    product.setLable(json_data.getString("lable"));
                    product.setCompany(json_data.getString("company"));
                    product.setPtrStr(json_data.getString("ptr"));
                    product.setQoh(json_data.getString("qoh"));
                    product.setScheme(json_data.getString("scheme"));
                    try{
                        // mrp and expiry are optional: a missing key leaves that field unset
                        // instead of dropping the row.
                        product.setMRP(json_data.getString("mrp"));
                    } catch(Exception e){}
                    try {
                        product.setExpiry(json_data.getString("expiry"));
                    } catch(Exception e) {}
                    if(json_data.getString("ptr")!=null) {
                        // ptr is kept twice, as the raw string for display and as a BigDecimal for
                        // arithmetic; "12.50" keeps its scale of 2.
                        product.setPtr(new BigDecimal(json_data.getString("ptr")));
                    }
                    productList.add(product);
                }
                catch(Exception e){
                    Log.e("Retrieve interrupted.",""+e);
                }
            }
            return productList;
        }else return null;
    }
}
