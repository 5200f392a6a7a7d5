/*
 * Binds pending orders to list rows and, on a tap, opens an order-creation screen preloaded with
 * that order's retailer and stockist details. Like the dashboard list, it works on the caller's
 * list by reference and redraws everything on clear or addAll. Each tap reads the session to
 * choose between the online and offline creation fragment and replaces the current content with it
 * on the back stack. It then toggles the row's selection and reports the order to the listener. In
 * offline mode, external retailers get a toast and no screen opens.
 */
package com.ixlaren.pharmappsmobile.adapter;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.fragment.CreateOrderSMFragment;
import com.ixlaren.pharmappsmobile.fragment.CreateOrderSMOfflineFragment;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.HashMap;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Order} and makes a call to the
 * specified {@link OnListFragmentInteractionListener}.
 */
public class PendingOrderSMRecyclerViewAdapter extends RecyclerView.Adapter<PendingOrderSMRecyclerViewAdapter.ViewHolder> {


    /**
     * May be null; the click handler skips the callback in that case.
     */
    private final OnListFragmentInteractionListener mListener;
    /**
     * Selection flags keyed by adapter position, restored on each bind and flipped on each tap.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private final List<Order> mValues;
    private FragmentActivity mActivity;
    private int previousSize = 0;

    /**
     * Empties the caller's list and redraws every row.
     */
    public void clear() {
        mValues.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<Order> list) {
        mValues.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * True when the list is null or holds no orders.
     */
    public boolean isListEmpty() {
        if (mValues == null || mValues.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public PendingOrderSMRecyclerViewAdapter(FragmentActivity mActivity, List<Order> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        this.mActivity = mActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_dashboard_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Records the list size once the final row binds, so binding that row again at the same
        // size changes nothing.
        if (position == mValues.size() - 1 && previousSize != mValues.size()) {
            previousSize = mValues.size();
        }
        holder.mView.setSelected(selectedItems.get(position, false));

        // Reuses the order-number and date views for the retailer kind and the item count, e.g. an
        // internal retailer with qty 5 reads Retailer and 5 Items; if a getter throws, the views
        // after it in this block keep their previous text.
        try {
            holder.mItem = mValues.get(position);
            holder.title.setText(mValues.get(position).getRetailerName());
            holder.orderNo.setText(mValues.get(position).getIsExternalRetailer() == 0 ? "Retailer" : "External Retailer");
            holder.orderDate.setText(mValues.get(position).getQty()+" Items");
        } catch (Exception e) {

        }

        try {
            // Same rupee-prefixed rounded amount as the dashboard rows, with an ellipsis when
            // rounding throws.
            holder.amount.setText(" \u20B9 " + Constants.roundStrAmount(mValues.get(position).getAmount()).toPlainString());
        } catch (Exception e) {
            holder.amount.setText("...");
        }
        try {
            // Visible only when the trimmed flag equals 1; a null flag throws and hides the
            // marker.
            if (mValues.get(position).getInvoiceFlag().trim().equals("1")) {
                holder.invoiceFlag.setVisibility(View.VISIBLE);

            } else {
                holder.invoiceFlag.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.invoiceFlag.setVisibility(View.GONE);
        }

        // A case-insensitive status match picks the icon; unmatched statuses get this list's
        // pending icon instead of the dashboard's fallback, and a null status gets the SENT icon.
        if (mValues.get(position).getStatus() != null) {
            if (mValues.get(position).getStatus().toLowerCase().equals(Constants.ORDER_STATUS.SENT.toString().toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.s));
            } else if (mValues.get(position).getStatus().toLowerCase().equals(Constants.ORDER_STATUS.DISPATCHED.toString().toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.d));
            } else if (mValues.get(position).getStatus().toLowerCase().equals(Constants.ORDER_STATUS.VIEWED.toString().toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.v));
            } else if (mValues.get(position).getStatus().toLowerCase().equals(Constants.ORDER_STATUS.CANCEL.toString().toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.c));
            } else {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.p));
            }
        } else {
            holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.s));

        }
        // This runs after the status choice, so a positive sent-table count overrides whatever
        // icon the status selected.
        if (mValues.get(position).getIsDataInSentTable() > 0) {
            holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.q));
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {

            SessionManager session;
            HashMap<String, String> user;

            @Override
            public void onClick(View v) {

                // The session is checked and read on every tap; parseBoolean treats a missing or
                // non-true offlineWork value as false, which selects the online fragment.
                session = new SessionManager(mActivity);
                session.checkLogin();
                user = session.getUserDetails();

                if (Boolean.parseBoolean(user.get("offlineWork")) == true) {
                    // External retailers cannot be opened offline

                    if (holder.mItem.getIsExternalRetailer() == 1) {
                        // Only the navigation is skipped; the selection toggle and listener call
                        // below still run for this tap.
                        Toast.makeText(mActivity, "Not possible to open this order in Offline mode", Toast.LENGTH_LONG).show();
                    } else {
                        Fragment fragment = new CreateOrderSMOfflineFragment();
                        startOpenCreateOrderFunction(fragment, holder, user);
                    }

                } else {
                    Fragment fragment = new CreateOrderSMFragment();

                    startOpenCreateOrderFunction(fragment, holder, user);

                }


                // Flips the stored selection for the holder's current adapter position and mirrors
                // it on the view.
                if (selectedItems.get(holder.getAdapterPosition(), false)) {
                    selectedItems.delete(holder.getAdapterPosition());
                    v.setSelected(false);
                } else {
                    selectedItems.put(holder.getAdapterPosition(), true);
                    v.setSelected(true);
                }

                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }

            }
        });

    }

    /**
     * Packs the tapped order's retailer, stockist and contact fields plus flag 1 into the
     * arguments. It then swaps the fragment into the content area with a back-stack entry named
     * after its class, so back reverses the swap. Unlike the dashboard adapter, replace removes
     * the current fragment instead of hiding it.
     */
    public void startOpenCreateOrderFunction(Fragment fragment, ViewHolder holder, HashMap<String, String> user) {

        Bundle bundle = new Bundle();

        bundle.putString("userId", user.get("Id"));
        bundle.putString("custtype", user.get("userType"));
        bundle.putInt("flag", 1);
        bundle.putInt("isExternalRetailer", holder.mItem.getIsExternalRetailer());
        bundle.putString("stockistId", holder.mItem.getStockistId());
        bundle.putString("id", holder.mItem.getRetailerId());
        bundle.putString("retailername", holder.mItem.getRetailerName());
        bundle.putString("retailerloc", holder.mItem.getRetailerLoc());
        bundle.putString("contactNo", holder.mItem.getContactNo());

        fragment.setArguments(bundle);
        FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.replace(R.id.fragmentContent, fragment, fragment.getClass().getName());
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds the row's child views, found once per inflated layout and reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView imgIcon;
        public final TextView title;
        public final TextView amount;
        public final TextView orderNo;
        public final TextView orderDate;
        public final ImageView invoiceFlag;
        public Order mItem;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            imgIcon = view.findViewById(R.id.icon);
            invoiceFlag = view.findViewById(R.id.invoiceFlag);
            title = view.findViewById(R.id.title);
            amount = view.findViewById(R.id.amount);
            orderNo = view.findViewById(R.id.orderNo);
            orderDate = view.findViewById(R.id.orderDate);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + title.getText() + "'";
        }
    }
}
