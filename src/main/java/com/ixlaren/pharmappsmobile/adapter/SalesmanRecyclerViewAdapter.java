/*
 * Lists each order's stockist with a spinner of that order's salesmen and records which salesman
 * is chosen for each stockist. onBindViewHolder fills the spinner from the order's salesman list
 * and preselects the one whose id equals the order's active flag. It then attaches a listener.
 * When a salesman is picked, the listener writes a retailerId, stockistId and salesmanId entry
 * into SalesmanPreferenceFragment's static selectedSalesmanJa array. That array is state held
 * outside this adapter.
 */
package com.ixlaren.pharmappsmobile.adapter;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.fragment.SalesmanPreferenceFragment;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that shows each {@link Order}'s stockist with a spinner
 * for choosing the preferred salesman.
 */
public class SalesmanRecyclerViewAdapter extends RecyclerView.Adapter<SalesmanRecyclerViewAdapter.ViewHolder>{

    /**
     * Kept as given; the positions passed to onBindViewHolder index straight into this list.
     */
    private final List<Order> mValues;
    private final OnListFragmentInteractionListener mListener;
    SessionManager session;
    private FragmentActivity mActivity;
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private static final Object TAG = new Object();

    public SalesmanRecyclerViewAdapter(FragmentActivity activity, List<Order> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        mActivity = activity;
        /* Session class instance */
        session = new SessionManager(mActivity);
        // The session's login check runs once, when the adapter is created, not on each bind.
        session.checkLogin();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_salesman_preference_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        holder.stockist.setText(mValues.get(position).getStockistName());
        // Salesman
        List<String> spinnerArray =  new ArrayList<>();
        // Stays 0 when no salesman id equals the active flag; if several match, the last one wins.
        // For example, ids "7", "9" and "12" with active flag "9" give position 1.
        int spinnerInitPosition = 0;
        for(int i = 0; i < holder.mItem.getSalesmanList().size(); i++){
            spinnerArray.add(holder.mItem.getSalesmanList().get(i).getSalesmanName());
            if(holder.mItem.getSalesmanList().get(i).getSalesmanId().equals(holder.mItem.getActiveFlag())){
                spinnerInitPosition = i;
            }
        }
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(mActivity,
                        android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        holder.salesman.setAdapter(adapter);
        holder.salesman.setSelection(spinnerInitPosition);
        // Each bind attaches a fresh listener, so a recycled holder writes for the order it
        // currently shows.
        holder.salesman.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // This position is the spinner index of the picked salesman; it shadows the row
            // position of onBindViewHolder.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The retailerId written below is the logged-in user's "Id" from the session.
                HashMap<String,String> userDetails = session.getUserDetails();
                String selectedSalesman = holder.mItem.getSalesmanList().get(position).getSalesmanId();
                String selectedStockist = holder.mItem.getStockistId();

                try{
                    // Update the entry for this stockist, or add one if none exists yet
                    boolean found = false;
                    // The loop does not stop at the first match, so every entry with this
                    // stockistId gets the new salesman. found ensures an entry is appended only
                    // when none existed.
                    for(int i = 0; i < SalesmanPreferenceFragment.selectedSalesmanJa.length(); i++){
                        JSONObject salesmanObj = SalesmanPreferenceFragment.selectedSalesmanJa.getJSONObject(i);

                        if(selectedStockist.equals(salesmanObj.getString("stockistId"))){
                            salesmanObj.put("retailerId", userDetails.get("Id"));
                            salesmanObj.put("salesmanId", selectedSalesman);
                            found = true;
                        }
                    }
                    if(!found){
                        JSONObject salesmanObj = new JSONObject();
                        salesmanObj.put("retailerId", userDetails.get("Id"));
                        salesmanObj.put("stockistId", selectedStockist);
                        salesmanObj.put("salesmanId", selectedSalesman);
                        // For example, picking salesman "9" for stockist "3" appends an entry with
                        // stockistId "3" and salesmanId "9". Picking again for "3" updates that
                        // entry instead of adding a second one.
                        SalesmanPreferenceFragment.selectedSalesmanJa.put(salesmanObj);
                    }
                } catch(JSONException e){}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView stockist;
        public final Spinner salesman;
        /**
         * Set on every bind; the spinner listener reads the salesman list and the stockist id from
         * it.
         */
        public Order mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            stockist = view.findViewById(R.id.stockist);
            salesman = view.findViewById(R.id.salesman);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + stockist.getText() + "'";
        }
    }
}
