/*
 * Supplies an autocomplete dropdown of retailers fetched from the server for the typed text, with
 * one row that can be highlighted as the current choice. The filter's performFiltering runs on a
 * worker thread and calls getRetailerListFromServer. That method posts the text with session ids
 * and blocks on a Volley future until the JSON array arrives or 30 seconds pass. publishResults
 * then runs on the UI thread, swaps in the new list and refreshes the dropdown. selectedPosition
 * is shared by getView, the filter and outside callers, and every publish resets it to -1 so no
 * stale row stays highlighted.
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
import android.widget.LinearLayout;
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

public class RetailerAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private static final int MAX_RESULTS = 10;
    private FragmentActivity mActivity;
    private List<Retailer> resultList = new ArrayList<Retailer>();

    /**
     * Index into resultList of the highlighted row; -1 means none, because positions start at 0
     * and no row can match it.
     */
    private int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Assigned from Constants on each server call and only used inside that call.
     */
    RequestQueue requestQueue;

    public RetailerAutoCompleteAdapter(FragmentActivity activity) {
        super();
        mActivity = activity;
        selectedPosition = -1;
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
        // The id is just the row index, so it refers to a different retailer once a new result
        // list is published.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so a layout is inflated only when there is no old row to reuse. Every
        // field below is set again on each call so a reused row shows no leftover text or
        // highlight.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.retailerlist_dropdown_list_item, parent, false);
        }
        // Get View handlers
        TextView retailerTitle = convertView.findViewById(R.id.retailerTitle);
        TextView retailerSubTitle = convertView.findViewById(R.id.retailerSubTitle);
        LinearLayout retailerLayoutParentId = convertView.findViewById(R.id.layoutParentId);

        // Highlight the selected row
        if(position == selectedPosition){
            // Both branches set a background because a recycled row that was highlighted at its
            // old position must be reset to the plain style at its new one.
            retailerLayoutParentId.setBackgroundResource(R.drawable.dropdown_style_selected);
        } else {
            retailerLayoutParentId.setBackgroundResource(R.drawable.dropdown_style);
        }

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
                // A null constraint skips the request and returns empty results with count 0,
                // which publishResults treats as no matches.
                if (constraint != null) {
                    List<Retailer> retailerList = null;
                    try {
                        retailerList = getRetailerListFromServer(mActivity, constraint.toString());
                        filterResults.values = retailerList;
                        // getRetailerListFromServer returns null on interruption, failure or
                        // timeout, which counts as no rows.
                        filterResults.count = retailerList == null ? 0 : retailerList.size();
                    } catch(JSONException e){
                        e.printStackTrace();
                        // This runs on the filter's worker thread. values stays null and count
                        // stays 0, so publishResults also takes the empty branch.
                        selectedPosition = -1;
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    // The cast holds because performFiltering only stores a List<Retailer> or null
                    // in values, and null always comes with count 0, so it never reaches this
                    // branch.
                    resultList = (List<Retailer>) results.values;
                    selectedPosition = -1;

                    // Selection is reset before notifying so the redrawn rows all come up
                    // unhighlighted.
                    notifyDataSetChanged();
                } else {
                    selectedPosition = -1;

                    // With no results the previous resultList is kept and only the views are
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
        JSONArray response = null;

        // Request body
        JSONObject reqBodyObj = new JSONObject();
        // The body carries the salesman id from the session's "Id" key, the session stockistId
        // twice (under "stockistId" and "id") and the typed text.
        reqBodyObj.put( "salesmanId" , userDetails.get("Id") );
        reqBodyObj.put( "stockistId" , userDetails.get("stockistId"));
        // Get selected stockist
        reqBodyObj.put( "id" , userDetails.get("stockistId"));
        reqBodyObj.put( "retailername" , retailername);

        // Volley Network Request
        requestQueue = Constants.getRequestQueue(activity);
        String jsonURLstring = "https://orders.example/RetailerHome/RegisteredRetailerSearch";
        RequestFuture<JSONArray> future = RequestFuture.newFuture();
        // The future serves as both the success and the error listener. Its get below therefore
        // returns the array, or throws ExecutionException when Volley reports an error.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST,
                jsonURLstring,
                reqBodyObj, future, future);

        // Adding request to request queue
        requestQueue.add(jsonArrayRequest);

        try {
            // set retry policy
            int socketTimeout = 20000;
            // Each attempt starts with a 20000 ms socket timeout, with up to 3 retries.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonArrayRequest.setRetryPolicy(policy);

            // This blocks the calling thread, which here is performFiltering's worker thread.
            // Called from the UI thread, it would freeze the screen for up to 30 seconds.
            response = future.get(30, TimeUnit.SECONDS); // Blocks for at most 30 seconds.
            List<Retailer> retailerList = new ArrayList<Retailer>();
            for(int i = 0 ; i < response.length(); i++)
            {
                JSONObject jsonObj = response.getJSONObject(i);
                Retailer retailerObj = new Retailer();

                // Each field is read in its own try, so a missing key or a non-numeric retailerId
                // leaves only that field unset and the retailer is still added. For example, an
                // entry without "contactNo" still appears with its name and location.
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
            // The exception is also handed to the future as an error response before the method
            // falls through to return null.
            future.onErrorResponse(new VolleyError(e));
        } catch (ExecutionException e) {
            Log.e("Retrieve failed.", "" + e);
            future.onErrorResponse(new VolleyError(e));
        } catch (TimeoutException e) {
            Log.e("Retrieve timed out.", "" + e);
            future.onErrorResponse(new VolleyError(e));
        }

        // Reached only from the three catches above; performFiltering reads null as zero rows.
        return null;
    }
}
