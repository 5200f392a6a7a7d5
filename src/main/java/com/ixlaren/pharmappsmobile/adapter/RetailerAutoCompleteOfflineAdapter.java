/*
 * Offers the same highlightable retailer dropdown as the server-backed adapter, but fills it from
 * the local offline database. performFiltering runs on the filter's worker thread and asks
 * getRetailerListFromDB for matches to the typed text. publishResults then runs on the UI thread,
 * swaps in the list and refreshes the view. Every publish resets selectedPosition to -1, so a
 * highlight set through setSelectedPosition lasts only until the next filter run.
 */
package com.ixlaren.pharmappsmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.custom.DBHelper;
import com.ixlaren.pharmappsmobile.model.Retailer;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class RetailerAutoCompleteOfflineAdapter extends BaseAdapter implements Filterable {
    private static final int MAX_RESULTS = 10;
    private FragmentActivity mActivity;
    private List<Retailer> resultList = new ArrayList<Retailer>();

    /**
     * -1 means no row is highlighted; getView compares each position against this value.
     */
    private int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public RetailerAutoCompleteOfflineAdapter(FragmentActivity activity) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to recycle. The text and background below are
        // set on every call so recycled rows don't keep old values.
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
            // Setting the plain style in the else branch clears the highlight from a recycled row
            // that was selected at its previous position.
            retailerLayoutParentId.setBackgroundResource(R.drawable.dropdown_style_selected);
        } else {
            retailerLayoutParentId.setBackgroundResource(R.drawable.dropdown_style);
        }

        // Set data
        retailerTitle.setText(getItem(position).getName());
        retailerSubTitle.setText("" + getItem(position).getExactLocation());

        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // With a null constraint nothing is queried and the returned results have count 0.
                if (constraint != null) {
                    List<Retailer> retailerList = null;
                    try {
                        retailerList = getRetailerListFromDB(mActivity, constraint.toString());
                        filterResults.values = retailerList;
                        // The count drives publishResults: zero keeps the previous list and only
                        // invalidates the views.
                        filterResults.count = retailerList.size();
                    } catch(JSONException e){
                        e.printStackTrace();
                        selectedPosition = -1;
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    // Only a list with at least one retailer is stored, so the dropdown never
                    // swaps to an empty list. The selection is reset before notifying so the new
                    // rows redraw unhighlighted.
                    resultList = (List<Retailer>) results.values;
                    selectedPosition = -1;

                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                    selectedPosition = -1;
                }
            }
        };
        return filter;
    }

    private List<Retailer> getRetailerListFromDB(FragmentActivity activity, String retailername) throws JSONException {
        // Session class instance
        SessionManager session = new SessionManager(activity);
        HashMap<String, String> userDetails = session.getUserDetails();

        List<Retailer> retailerList = new ArrayList<Retailer>();
        // Get the matching retailers from the offline DB
        DBHelper db = new DBHelper(activity);
        // The empty list built above is replaced by whatever the DB helper returns for the typed
        // name, and that result is returned as is.
        retailerList = db.getOfflineRetailerListByName(retailername);

        return retailerList;
    }
}
