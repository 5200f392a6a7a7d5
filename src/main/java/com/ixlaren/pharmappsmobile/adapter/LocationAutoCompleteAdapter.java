/*
 * Backs an autocomplete dropdown of locations found by a server search on the typed text. The
 * Filter's performFiltering runs on a worker thread and blocks on a Volley POST in
 * getLocationListFromServer. That method reads the "oList" array out of the JSON object the server
 * returns and builds one Location per element. publishResults swaps the list into resultList on
 * the UI thread, and getView shows each location's exactLocation as the title and its district
 * beneath.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.model.Location;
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

public class LocationAutoCompleteAdapter extends BaseAdapter implements Filterable {

    private static final int MAX_RESULTS = 10;
    private FragmentActivity mActivity;
    /**
     * Changed only by publishResults when a search returns at least one location; otherwise the
     * previous locations remain.
     */
    private List<Location> resultList = new ArrayList<Location>();
    /**
     * -1 means no row is highlighted; publishResults resets it after every search.
     */
    private int selectedPosition = -1;
    RequestQueue requestQueue;

    public LocationAutoCompleteAdapter(FragmentActivity activity) {
        mActivity = activity;
        selectedPosition = -1;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }


    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Location getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only when no recycled view is passed in.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.location_dropdown_list_item, parent, false);
        }
        //change background color selected item
        LinearLayout layout = view.findViewById(R.id.layoutParentId);
        // The background is set either way because a reused view may still show another row's
        // selected style.
        if (position == selectedPosition)
            layout.setBackgroundResource(R.drawable.dropdown_style_selected);
        else
            layout.setBackgroundResource(R.drawable.dropdown_style);

        TextView tvTitle = view.findViewById(R.id.title);
        tvTitle.setText(getItem(position).getExactLocation());

        TextView tvSubTitle = view.findViewById(R.id.subTitle);
        // A null district shows as the text "null" because of the string concatenation.
        tvSubTitle.setText("" + getItem(position).getDistrict());


        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // With a null constraint no request is made and the count stays 0.
                if (constraint != null) {
                    try {
                        List<Location> locationList = getLocationListFromServer(mActivity, constraint.toString());

                        // Assign the data to the FilterResults
                        filterResults.values = locationList;
                        // A null return from the fetch (failure or timeout) counts as no rows.
                        filterResults.count = locationList == null ? 0 : locationList.size();
                    } catch (JSONException e) {
                        // Thrown while building the request body or reading the response; the
                        // filter results stay empty.
                        e.printStackTrace();
                        selectedPosition = -1;
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Any result with count 0, including a failed fetch, invalidates the view but
                // keeps resultList unchanged.
                if (results != null && results.count > 0) {
                    resultList = (List<Location>) results.values;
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
     * Must run off the UI thread: it waits up to 30 seconds for the response. Returns the parsed
     * locations, or null on failure, timeout or interruption.
     */
    private List<Location> getLocationListFromServer(final FragmentActivity activity, String name) throws JSONException {
        SessionManager sessionManager = new SessionManager(activity);
        sessionManager.getUserDetails();
        JSONObject mainObject = new JSONObject();
        // The typed text is sent under the exactLocation key.
        mainObject.put("exactLocation", name);
        requestQueue = Constants.getRequestQueue(activity);
        // RequestFuture that we will use as Listener and ErrorListener for request
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://orders-portal.example/RetailerHome/GetRetailerByLocation", mainObject, future, future);
        requestQueue.add(request);
        try {
            // Each attempt gets 20000 ms with up to 3 retries before Volley reports an error to
            // the future.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            JSONObject responseBean = future.get(30, TimeUnit.SECONDS); //blocking call
            // The rows sit inside the oList key of the response object; if that key is missing,
            // getJSONArray throws JSONException, which leaves this method instead of returning
            // null.
            JSONArray locationsJsonArray = responseBean.getJSONArray("oList");
            List<Location> locationList = new ArrayList<>();
            for(int i = 0;i < locationsJsonArray.length();i++) {
                JSONObject jsonObject = locationsJsonArray.getJSONObject(i);
                Location location = new Location();
                // Each field has its own try, so a missing district or exactLocation leaves only
                // that field unset.
                try {
                    location.setDistrict(jsonObject.getString("district"));
                }catch (Exception e){
                    Log.e("Retrieve interrupted.", e + "");
                }
                try{
                    location.setExactLocation(jsonObject.getString("exactLocation"));
                }catch (Exception e){
                    Log.e("Retrieve interrupted.", e + "");
                }
                locationList.add(location);
            }
            return locationList;
        } catch (InterruptedException e) {
            Log.e("Retrieve interrupted.", e + "");
            future.onErrorResponse(new VolleyError(e));
        } catch (final ExecutionException e) {
            Log.e("Retrieve failed.",  e + "");
            future.onErrorResponse(new VolleyError(e));
        } catch (final TimeoutException e) {
            Log.e("Retrieve timed out.",  e + "");
            future.onErrorResponse(new VolleyError(e));
        }
        // Reached only after one of the catch blocks has logged the failure and passed it to the
        // future.
        return null;
    }

}
