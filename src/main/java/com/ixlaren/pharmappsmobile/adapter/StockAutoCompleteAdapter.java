/*
 * Dropdown adapter for an autocomplete field. The widget's filter calls performFiltering off the
 * main thread with the typed text; that call posts the text with the retailer's id and waits for
 * the reply, and publishResults then replaces the list the dropdown shows. getView draws each
 * stockist by name from that list. resultList is the only state shared between the filter and the
 * adapter methods, and it is replaced whole, never changed in place.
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
import com.ixlaren.pharmappsmobile.model.Stockist;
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

/**
 * Dropdown adapter that fetches the stockists whose name matches the typed text, for the
 * retailer's create-order screen.
 */
public class StockAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private FragmentActivity mActivity;
    /**
     * Replaced in publishResults by each result holding at least one stockist; until the first
     * such result it is empty and getCount is 0.
     */
    private List<Stockist> resultList = new ArrayList<Stockist>();

    /**
     * Set again from Constants.getRequestQueue on every fetch.
     */
    RequestQueue requestQueue;

    public StockAutoCompleteAdapter(FragmentActivity activity) {
        super();
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Stockist getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow a stockist from one result list to
        // the next.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when no recycled one is offered; a reused row only has its title
        // text set again.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.stocklist_dropdown_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.stockTitle)).setText(getItem(position).getStockistName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Starts with count 0 and null values, which publishResults treats as no result.
                FilterResults filterResults = new FilterResults();
                // A null constraint skips the request and returns that empty result.
                if (constraint != null) {
                    try {
                        // Blocks for up to 30 seconds; Filter runs this on its own worker thread,
                        // so the dropdown's UI thread does not wait.
                        List<Stockist> stockList = getStockListFromServer(mActivity, constraint.toString());
                        if (stockList != null) {
                            filterResults.values = stockList;
                            filterResults.count = stockList.size();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // No stockists, a failed request or a null constraint leaves resultList as it was
                // and only invalidates the data set.
                if (results != null && results.count > 0) {
                    // The unchecked cast holds because performFiltering only ever sets values to a
                    // List of Stockist.
                    resultList = (List<Stockist>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Blocking POST of the typed text and the retailer's id; the "oList" array of the reply becomes
     * the stockists. Returns null on interruption, failure or timeout.
     */
    private List<Stockist> getStockListFromServer(FragmentActivity activity, String term) throws JSONException {
        SessionManager session = new SessionManager(activity);
        HashMap<String, String> userDetails = session.getUserDetails();

        JSONObject reqBodyObj = new JSONObject();
        // The body is {"term": the typed text, "userId": the session's "Id" entry}; typing "apo"
        // sends a term of "apo".
        reqBodyObj.put("term", term);
        reqBodyObj.put("userId", userDetails.get("Id"));

        requestQueue = Constants.getRequestQueue(activity);
        // The future serves as both the success and the error listener, so get returns the JSON
        // reply or throws ExecutionException carrying the Volley error.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://orders.example/RetailerHome/GetStockistByTerm", reqBodyObj, future, future);
        // Each attempt times out after 20 seconds, and Volley retries up to 3 times using the
        // default backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);

        try {
            // This wait ends after 30 seconds whatever the retry policy is doing, so a later reply
            // is ignored and null is returned.
            JSONObject response = future.get(30, TimeUnit.SECONDS);
            JSONArray jsonArr = response.getJSONArray("oList");
            List<Stockist> stockList = new ArrayList<Stockist>();
            // Every element needs an int stockistId and a stockistName; if either is missing,
            // JSONException leaves this method and performFiltering handles it.
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                Stockist stockist = new Stockist();
                stockist.setStockistId(jsonObj.getInt("stockistId"));
                stockist.setStockistName(jsonObj.getString("stockistName"));
                stockList.add(stockist);
            }
            return stockList;
        } catch (InterruptedException e) {
            Log.e("Retrieve interrupted.", "" + e);
            // Each of the three failures marks the future as failed with the caught exception and
            // then falls through to return null.
            future.onErrorResponse(new VolleyError(e));
        } catch (ExecutionException e) {
            Log.e("Retrieve failed.", "" + e);
            future.onErrorResponse(new VolleyError(e));
        } catch (TimeoutException e) {
            Log.e("Retrieve timed out.", "" + e);
            future.onErrorResponse(new VolleyError(e));
        }
        return null;
    }
}
