/*
 * Fills an autocomplete dropdown with retailers that a server search returns for the typed text.
 * Android's Filter runs performFiltering on a worker thread, which blocks on a Volley POST in
 * getExtRetailerListFromServer and turns the JSON array it gets back into Retailer objects.
 * publishResults then puts that list into resultList on the UI thread and notifies the view, and
 * getView draws each row from resultList. Both branches of publishResults reset selectedPosition
 * to -1, so a highlight never carries over to a new result set.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.RequestFuture;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.model.Retailer;
import com.ixlaren.pharmappsmobile.session.SessionManager;
import com.ixlaren.pharmappsmobile.model.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExternalRetailerAutoCompleteAdapter extends BaseAdapter implements Filterable {

    private static final int MAX_RESULTS = 10;
    private FragmentActivity mActivity;
    /**
     * publishResults replaces this list only when a search yields rows; an empty or failed search
     * leaves it as it was, so getCount still reports the previous results.
     */
    private List<Retailer> resultList = new ArrayList<Retailer>();
    /**
     * -1 means no row is highlighted; any other value is compared with row positions in getView.
     */
    private int selectedPosition = -1;
    /**
     * Reassigned from Constants.getRequestQueue at the start of every server search.
     */
    RequestQueue requestQueue;

    public ExternalRetailerAutoCompleteAdapter(FragmentActivity activity) {
        mActivity = activity;
        selectedPosition = -1;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Takes effect the next time getView draws the rows.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }


    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Retailer getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Rows carry no stable id, so the position is returned as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A fresh row is inflated only when there is no recycled view to reuse.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.retailerlist_dropdown_list_item, parent, false);
        }
        //change background color selected item
        LinearLayout layout = view.findViewById(R.id.layoutParentId);
        // Both branches set a background because a recycled view may still carry the selected
        // style from another position.
        if (position == selectedPosition)
            layout.setBackgroundResource(R.drawable.dropdown_style_selected);
        else
            layout.setBackgroundResource(R.drawable.dropdown_style);

        TextView tvTitle = view.findViewById(R.id.retailerTitle);
        tvTitle.setText(getItem(position).getName());

        TextView tvSubTitle = view.findViewById(R.id.retailerSubTitle);
        // Adding the empty string makes a null location show as the text "null" instead of passing
        // null to setText.
        tvSubTitle.setText("" + getItem(position).getRetailerLoc());


        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint skips the search, and the default count of 0 sends
                // publishResults into its invalidate branch.
                if (constraint != null) {
                    try {
                        List<Retailer> retailerList = getExtRetailerListFromServer(mActivity, constraint.toString());

                        // Assign the data to the FilterResults
                        filterResults.values = retailerList;
                        // A failed fetch returns null, which counts as no rows.
                        filterResults.count = retailerList == null ? 0 : retailerList.size();
                    } catch (JSONException e) {
                        // The JSONException comes from building the request body or reading an
                        // array element; the results stay empty with count 0.
                        e.printStackTrace();
                        selectedPosition = -1;
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Example: a search returning 3 retailers makes resultList those 3 and redraws; a
                // search returning none keeps the old list and invalidates the view.
                if (results != null && results.count > 0) {
                    resultList = (List<Retailer>) results.values;
                    selectedPosition = -1;
                    notifyDataSetChanged();
                } else {
                    selectedPosition = -1;
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Blocks the calling thread for up to 30 seconds, so it runs only from performFiltering on the
     * worker thread. Returns one Retailer per array element, or null when the request fails, times
     * out or is interrupted.
     */
    private List<Retailer> getExtRetailerListFromServer(final Activity activity, String search) throws JSONException {
        SessionManager sessionManager = new SessionManager(activity);
        sessionManager.getUserDetails();
        JSONObject mainObject = new JSONObject();
        mainObject.put("retailername", search);
        requestQueue = Constants.getRequestQueue(activity);
        // RequestFuture that we will use as Listener and ErrorListener for request
        RequestFuture<JSONArray> future = RequestFuture.newFuture();
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, "https://orders-portal.example/RetailerHome/ExternalRetailerSearch", mainObject, future, future);
        requestQueue.add(request);
        try {
            // Each Volley attempt waits 20000 ms with up to 3 retries; the wait on the future
            // below has its own 30 second cap.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            JSONArray retailersJsonArray = future.get(30, TimeUnit.SECONDS); //blocking call
            List<Retailer> retailerList = new ArrayList<>();

            // Each field is read in its own try, so a missing or malformed key only leaves that
            // field unset instead of dropping the whole retailer.
            for(int i = 0;i < retailersJsonArray.length();i++) {
                JSONObject jsonObject = retailersJsonArray.getJSONObject(i);
                Retailer r = new Retailer();

                try{
                    // The id arrives as a string; a non-numeric value throws
                    // NumberFormatException, which is logged, and the id keeps the value Retailer
                    // starts with.
                    r.setRetailerId(Integer.parseInt(jsonObject.getString("ExretailerId")));
                }catch (Exception e){
                    Log.e("Retrieve interrupted.", e + "");
                }
                try {
                    r.setName(jsonObject.getString("retailername"));
                }catch (Exception e){
                    Log.e("Retrieve interrupted.", e + "");
                }
                try {
                    r.setRetailerLoc(jsonObject.getString("retailerloc"));
                }catch (Exception e){
                    Log.e("Retrieve interrupted.", e + "");
                }
                try{
                    r.setExactLocation(jsonObject.getString("exactLocation"));
                }catch (Exception e){
                    Log.e("Retrieve interrupted.", e + "");
                }
                try {
                    r.setPharmaName(jsonObject.getString("pharmaName"));
                }catch (Exception e){
                    Log.e("Retrieve interrupted.", e + "");
                }
                try {
                    r.setContactNo(jsonObject.getString("contactNo"));
                }catch (Exception e){
                    Log.e("Retrieve interrupted.", e + "");
                }
                retailerList.add(r);
            }
            return retailerList;
        } catch (InterruptedException e) {
            Log.e("Retrieve interrupted.",  e + "");
            // Hands the failure to the future as its error result before the method falls through
            // to return null.
            future.onErrorResponse(new VolleyError(e));
        } catch (final ExecutionException e) {
            Log.e("Retrieve failed.",  e + "");
            future.onErrorResponse(new VolleyError(e));
        } catch (final TimeoutException e) {
            Log.e("Retrieve timed out.",  e + "");
            future.onErrorResponse(new VolleyError(e));
        }
        // Reached only after one of the three catch blocks; performFiltering turns this null into
        // a count of 0.
        return null;
    }

}
