/*
 * Feeds an autocomplete drop-down with products a salesman searches on the server for one
 * stockist, and highlights one chosen row. Filtering runs getProductListFromServer on the Filter's
 * worker thread; it posts the term, stockist id and user type and blocks up to 30 seconds for a
 * JSON array reply. publishResults, on the UI thread, installs non-empty results into resultList
 * and clears selectedPosition after every search. getView draws each row from resultList, giving
 * the row at selectedPosition the selected background and adding a stock line built from the label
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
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

public class ProductForSalesmanAutoCompleteAdapter extends BaseAdapter implements Filterable {

    private FragmentActivity mActivity;
    /**
     * Rows on display; only publishResults replaces it, and only with a non-empty result, so a
     * failed search leaves the old rows in place.
     */
    private List<Product> resultList = new ArrayList<Product>();
    private static final int MAX_RESULTS = 10;
    private Stockist selectedStock;
    RequestQueue requestQueue;
    /**
     * Index of the highlighted row, where -1 means none. It is set from outside and reset to -1
     * whenever a search finishes, because an index into the old list would point at a different
     * product in the new one.
     */
    private int selectedPosition = -1;

    public ProductForSalesmanAutoCompleteAdapter(FragmentActivity activity, Stockist selectedStock){
        this.mActivity = activity;
        this.selectedStock = selectedStock;
        this.selectedPosition = -1;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; the highlight shows when rows are next drawn, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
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
        // The position doubles as the id, so ids are not stable from one search to the next.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.product_dropdown_list_item, parent, false);
        }
        // Both branches set a background, so a recycled view that was highlighted loses the
        // highlight when reused at another position.
        RelativeLayout layoutParentId = convertView.findViewById(R.id.layoutParentId);

        if(position == selectedPosition)
        {
            layoutParentId.setBackgroundResource(R.drawable.dropdown_style_selected);
        }
        else
        {
            layoutParentId.setBackgroundResource(R.drawable.dropdown_style);
        }
        ((TextView) convertView.findViewById(R.id.productTitle)).setText(getItem(position).getProductName());
        ((TextView) convertView.findViewById(R.id.productAmount)).setText(getItem(position).getPtrStr() + "");
        // A null or non-numeric quantity leaves qoh at 0, which the branches below show as Out of
        // Stock.
        double qoh = 0;
        try{
            qoh = Double.parseDouble(getItem(position).getQoh());
        }catch(Exception ex){}
        try{
            // Quantity labels show the raw count, e.g. "Stock : 7". Color labels show a band. Any
            // other label, or a null label that throws into the catch, shows Status N/A.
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
                // Up to and including Constants.PRODUCT_STOCK_COUNT is Limited Qty, and above it
                // is Available, so with a limit of N, qoh N is limited and N+1 is available.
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
                        // A JSONException also clears the highlight here, before publishResults
                        // clears it again on the UI thread.
                        selectedPosition = -1;
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    resultList = (List<Product>) results.values;
                    // The new list has different rows at each position, so the old highlight index
                    // is dropped.
                    selectedPosition = -1;
                    notifyDataSetChanged();
                } else {
                    selectedPosition = -1;
                    // Invalidation keeps resultList as it was; only the highlight is cleared.
                    notifyDataSetInvalidated();
                }
            }};
        return filter;
    }

    /**
     * Posts the search without a retailer id and expects a bare JSON array as the reply. Returns
     * null when the request fails, is interrupted or times out. Otherwise it returns the rows that
     * parsed, which may be none.
     */
    private List<Product> getProductListFromServer( Activity context ,String term ,Stockist stock) throws JSONException {
        SessionManager session = new SessionManager(context);
        HashMap<String, String> user = session.getUserDetails();
        List<Product> productList = new ArrayList<>();
        JSONObject reqObject = new JSONObject();
        reqObject.put("prodName",term);
        reqObject.put("stockistId", stock.getStockistId());
        reqObject.put("Type", user.get("userType"));

        requestQueue = Constants.getRequestQueue(context);
        // The future serves as both listeners of the request, so get() yields the array or throws
        // ExecutionException carrying the Volley error.
        RequestFuture<JSONArray> future = RequestFuture.newFuture();
        String url = "https://retail-portal.example/RetailerHome/StockistProductSearch";
        JsonArrayRequest postRequest = new JsonArrayRequest(
                Request.Method.POST, url,reqObject,future,future
        );
        requestQueue.add(postRequest);
        JSONArray jArray = null;
        try {
            int socketTimeout = 20000;//20 seconds
            // 20-second socket timeout with 3 retries and default backoff; the 30-second get()
            // limit below caps the total wait.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(policy);
            jArray = future.get(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e("Retrieve interrupted.",""+e);
            // Completes the future with the error. jArray stays null, so null is returned and the
            // filter reports no rows.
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
                // getJSONObject throws JSONException if an element is not an object; that
                // propagates out of the loop to performFiltering, losing the rows already parsed.
                JSONObject json_data = jArray.getJSONObject(i);
                try {
                    // Each row must have prodId, prodName, lable, company, ptr, qoh and scheme. A
                    // missing one, a non-integer prodId or a non-numeric ptr drops just that row.
                    Integer prodId = Integer.parseInt(json_data.getString("prodId"));
                    Product product =  new Product();
                    product.setProductId(prodId);
                    product.setProductName(json_data.getString("prodName"));
                    product.setLable(json_data.getString("lable"));
                    product.setCompany(json_data.getString("company"));
                    product.setPtrStr(json_data.getString("ptr"));
                    product.setQoh(json_data.getString("qoh"));
                    product.setScheme(json_data.getString("scheme"));
                    // mrp and expiry may be absent; the row is kept with those fields left unset.
                    try{ product.setMRP(json_data.getString("mrp"));} catch(Exception e){}
                    try {
                        product.setExpiry(json_data.getString("expiry"));
                    } catch(Exception e) {}
                    if(json_data.getString("ptr")!=null) {
                        // The BigDecimal copy of ptr is parsed from the same string shown in the
                        // row, e.g. "99.90" becomes 99.90.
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
