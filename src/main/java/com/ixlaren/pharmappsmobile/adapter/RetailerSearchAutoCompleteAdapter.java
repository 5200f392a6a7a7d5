/*
 * Drives a retailer search dropdown from a server call that returns its matches wrapped in a JSON
 * object. The filter's performFiltering runs on a worker thread and calls
 * getRetailerListFromServer. That method posts the session stockist id and the typed text, blocks
 * on a Volley future for up to 30 seconds, and reads the "oList" array into Retailer objects.
 * publishResults on the UI thread replaces resultList only when rows came back. No row is ever
 * highlighted and no selection is tracked.
 */
package com.ixlaren.pharmappsmobile.adapter;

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
import com.ixlaren.pharmappsmobile.model.Retailer;
import com.ixlaren.pharmappsmobile.session.SessionManager;
import com.ixlaren.pharmappsmobile.model.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetailerSearchAutoCompleteAdapter  extends BaseAdapter implements Filterable {
    private static final int MAX_RESULTS = 10;
    private FragmentActivity mActivity;
    private List<Retailer> resultList = new ArrayList<Retailer>();

    /**
     * Assigned from Constants on each server call and only used inside that call.
     */
    RequestQueue requestQueue;

    public RetailerSearchAutoCompleteAdapter(FragmentActivity activity) {
        super();
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Retailer getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an id only names the same retailer until the next
        // publish.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is given for recycling. Both texts are set on every
        // call so a recycled row shows the current retailer.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.retailerlist_dropdown_list_item, parent, false);
        }
        // Get View handlers
        TextView retailerTitle = convertView.findViewById(R.id.retailerTitle);
        TextView retailerSubTitle = convertView.findViewById(R.id.retailerSubTitle);
        // Set data
        retailerTitle.setText(getItem(position).getName());
        // Concatenating with an empty string turns the location into text for setText.
        retailerSubTitle.setText("" + getItem(position).getExactLocation());

        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint sends no request and returns results with count 0.
                if (constraint != null) {
                    List<Retailer> retailerList = null;
                    try {
                        retailerList = getRetailerListFromServer(mActivity, constraint.toString());
                        filterResults.values = retailerList;
                        // A null list from an interrupted, failed or timed-out call counts as zero
                        // rows.
                        filterResults.count = retailerList == null ? 0 : retailerList.size();
                    } catch(JSONException e){
                        // values stays null and count 0, so publishResults invalidates. This path
                        // also covers a response without an "oList" array.
                        e.printStackTrace();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    // The cast holds because values is only ever a List<Retailer> or null, and
                    // null never has a positive count.
                    resultList = (List<Retailer>) results.values;
                    notifyDataSetChanged();
                } else {
                    // With no rows the previous resultList stays in place and only the views are
                    // invalidated.
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    private List<Retailer> getRetailerListFromServer(FragmentActivity activity, String retailername) throws JSONException {
        // Session class instance
        SessionManager session = new SessionManager(activity);

        HashMap<String, String> userDetails = session.getUserDetails();
        JSONObject response = null;

        // Request body
        JSONObject reqBodyObj = new JSONObject();
        // Only the session stockistId and the typed text go into the body.
        reqBodyObj.put( "stockistId" , userDetails.get("stockistId"));
        reqBodyObj.put( "retailername" , retailername);

        // Volley Network Request
        requestQueue = Constants.getRequestQueue(activity);
        String jsonURLstring = "https://orders.example/RetailerHome/OutstandingRetailerSearch";
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // The future is both the success and the error listener. get therefore returns the
        // response object, or throws ExecutionException on a Volley error.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                jsonURLstring,
                reqBodyObj, future, future);

        // Adding request to request queue
        requestQueue.add(jsonObjectRequest);

        try {
            // set retry policy
            int socketTimeout = 20000;
            // Each attempt starts with a 20000 ms socket timeout, with up to 3 retries.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjectRequest.setRetryPolicy(policy);

            // This blocks the calling thread, which here is performFiltering's worker thread.
            // Called from the UI thread, it would freeze the screen for up to 30 seconds.
            response = future.get(30, TimeUnit.SECONDS); // Blocks for at most 30 seconds.

            // A missing or non-array "oList" throws JSONException to the caller.
            JSONArray jsonArr = response.getJSONArray("oList");
            List<Retailer> retailerList = new ArrayList<Retailer>();
            for(int i = 0 ; i < jsonArr.length(); i++)
            {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                Retailer retailerObj = new Retailer();

                // Each field has its own try, so a missing key or a non-numeric retailerId leaves
                // only that field unset and the retailer is still added. For example, an entry
                // lacking "pharmaName" still shows with its name and location.
                try{
                    retailerObj.setRetailerId(Integer.parseInt(jsonObj.getString("retailerId")));
                } catch (Exception e){
                    Log.e("Retrieve interrupted.", e+"");
                }

                try{
                    retailerObj.setName(jsonObj.getString("retailername"));
                } catch (Exception e){
                    Log.e("Retrieve interrupted.", e+"");
                }

                try{
                    retailerObj.setRetailerLoc(jsonObj.getString("retailerloc"));
                } catch (Exception e){
                    Log.e("Retrieve interrupted.", e+"");
                }

                try{
                    retailerObj.setExactLocation(jsonObj.getString("exactLocation"));
                } catch (Exception e){
                    Log.e("Retrieve interrupted.", e+"");
                }

                try{
                    retailerObj.setPharmaName(jsonObj.getString("pharmaName"));
                } catch (Exception e){
                    Log.e("Retrieve interrupted.", e+"");
                }

                try{
                    retailerObj.setContactNo(jsonObj.getString("contactNo"));
                } catch (Exception e){
                    Log.e("Retrieve interrupted.", e+"");
                }

                retailerList.add(retailerObj);
            }
            return retailerList;
        } catch (InterruptedException e) {
            Log.e("Retrieve interrupted.", "" + e);
            // The error is also passed to the future before the method falls through to return
            // null.
            future.onErrorResponse(new VolleyError(e));
        } catch (ExecutionException e) {
            Log.e("Retrieve failed.", "" + e);
            future.onErrorResponse(new VolleyError(e));
        } catch (TimeoutException e) {
            Log.e("Retrieve timed out.", "" + e);
            future.onErrorResponse(new VolleyError(e));
        }

        // Reached only from the three catches above; performFiltering turns null into count 0.
        return null;
    }
}
