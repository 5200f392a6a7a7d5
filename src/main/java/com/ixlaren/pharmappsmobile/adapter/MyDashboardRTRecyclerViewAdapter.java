/*
 * Lists the dashboard's orders in a RecyclerView, one row per Order in mValues, and asks its
 * LoadMoreListener for more when the last row is bound. The host pages data in with addAll and
 * starts over with clear, which also zeroes previousSize so that the next last-row bind asks
 * again. Tapping a row opens ViewOrderRTFragment for that order over the hidden dashboard
 * fragment. It also toggles the row's selected state in selectedItems and hands the order to the
 * interaction listener.
 */
package com.ixlaren.pharmappsmobile.adapter;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.custom.LoadMoreListener;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.fragment.DashboardRTFragment;
import com.ixlaren.pharmappsmobile.fragment.ViewOrderRTFragment;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.HashMap;
import java.util.List;

public class MyDashboardRTRecyclerViewAdapter extends RecyclerView.Adapter<MyDashboardRTRecyclerViewAdapter.ViewHolder> {

    /**
     * This is the list passed to the constructor, so clear and addAll change the caller's list
     * too.
     */
    private final List<Order> mValues;
    private final OnListFragmentInteractionListener mListener;
    private FragmentActivity mActivity;
    LoadMoreListener onLoadMoreListener;
    /**
     * Maps adapter positions to selected state; a position not in the map reads as not selected.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * Guards against asking for more than once per list size: binding the last row again does not
     * repeat the request until the size has changed or clear has reset it.
     */
    private int previousSize = 0; // the number of items we had retrieved last time, or 0

    public MyDashboardRTRecyclerViewAdapter(FragmentActivity activity, List<Order> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        mActivity = activity;
    }

    /**
     * Must be set before rows are bound, since onBindViewHolder calls it without checking for
     * null.
     */
    public void setOnLoadMoreListener(LoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void clear() {
        mValues.clear();
        previousSize = 0;
        notifyDataSetChanged();
    }

    /**
     * Example: with 10 orders and previousSize 10, adding 10 more makes the size 20, so binding
     * position 19 calls onBottomReached again.
     */
    public void addAll(List<Order> list) {
        mValues.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Also reports true for a null list.
     */
    public boolean isListEmpty() {
        return mValues==null || mValues.size()==0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_dashboard_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Example: with 10 items and previousSize 0, binding position 9 calls onBottomReached(9)
        // and sets previousSize to 10; binding position 9 again does nothing until the size
        // changes.
        if (position == mValues.size() - 1 && previousSize != mValues.size()) { // if the list's bottom has been reached and we have not yet handled it for this size
            onLoadMoreListener.onBottomReached(position);
            previousSize = mValues.size();
        }
        holder.mItem = mValues.get(position);
        // Selection is restored from selectedItems because the holder may have been recycled from
        // another position.
        holder.mView.setSelected(selectedItems.get(position, false));

        holder.title.setText(mValues.get(position).getStockistName());
        // A remarks value of 1 shows the remark icon; any other value hides it.
        if(mValues.get(position).getIsRemarks() == 1) {
            holder.remarkImageView.setVisibility(View.VISIBLE);
        }else{
            holder.remarkImageView.setVisibility(View.GONE);
        }
        try {
            // Each field is set inside its own try, so a failure in one shows a placeholder there
            // and the rest of the row still binds.
            holder.orderNo.setText(mValues.get(position).getOrderType() + "-" + mValues.get(position).getOrderNo());
        }catch (Exception e){
            holder.orderNo.setText("Not available");
        }
        try {
            // toPlainString prints the rounded amount without exponent notation; if the amount
            // cannot be rounded, "..." is shown.
            holder.amount.setText(" ₹ " + Constants.roundStrAmount(mValues.get(position).getAmount()).toPlainString());
        }catch (Exception e){
            holder.amount.setText("...");
        }
        try {
            holder.orderDate.setText(mValues.get(position).getOrderDate());
        }catch (Exception e){
            holder.orderDate.setText("...");
        }

        try {
            // Only "1", after trimming spaces, shows the invoice flag; a null flag throws on trim
            // and the catch hides it.
            if(mValues.get(position).getInvoiceFlag().trim().equals("1")) {
                holder.invoiceFlag.setVisibility(View.VISIBLE);
            }else{
                holder.invoiceFlag.setVisibility(View.GONE);
            }
        }catch (Exception e){
            holder.invoiceFlag.setVisibility(View.GONE);
        }

        // Matched without regard to case against each ORDER_STATUS value's toString; an unknown
        // status gets the o icon, and a null status gets the s icon, the same as SENT.
        if(mValues.get(position).getStatus() != null) {
            if (mValues.get(position).getStatus().toLowerCase().equals(Constants.ORDER_STATUS.SENT.toString().toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable( R.mipmap.s ));
            } else if (mValues.get(position).getStatus().toLowerCase().equals(Constants.ORDER_STATUS.DISPATCHED.toString().toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable( R.mipmap.d ));
            } else if (mValues.get(position).getStatus().toLowerCase().equals(Constants.ORDER_STATUS.VIEWED.toString().toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable( R.mipmap.v ));
            } else if (mValues.get(position).getStatus().toLowerCase().equals(Constants.ORDER_STATUS.CANCEL.toString().toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable( R.mipmap.c ));
            } else {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable( R.mipmap.o ));
            }
        }else{
            holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable( R.mipmap.s ));
        }

        // A new listener is set on every bind, replacing the one left from the holder's previous
        // position.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session's Id and userType are passed to the order view together with this
                // row's order number.
                SessionManager sessionManager = new SessionManager(mActivity);
                sessionManager.checkLogin();
                HashMap<String, String> userDetails = sessionManager.getUserDetails();
                // jump to new fragment with params
                Fragment fragment = new ViewOrderRTFragment();
                Bundle bundle = new Bundle();
                bundle.putString("userId", userDetails.get("Id"));
                bundle.putString("custtype", userDetails.get("userType"));
                bundle.putString("orderNo", holder.mItem.getOrderNo());
                fragment.setArguments(bundle);

                FragmentManager fm = mActivity.getSupportFragmentManager();

                FragmentTransaction ft = fm.beginTransaction();
                // hide the dashboard fragment
                Fragment backFragment = fm.findFragmentByTag(DashboardRTFragment.class.getName());
                ft.hide(backFragment);
                ft.add(R.id.fragmentContent, fragment, fragment.getClass().getName());
                // adding to backstack
                ft.addToBackStack(fragment.getClass().getName());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();

                // getAdapterPosition is read at click time, so the toggle uses the row's current
                // position rather than the one it had when bound.
                if (selectedItems.get(holder.getAdapterPosition(), false)) {
                    selectedItems.delete(holder.getAdapterPosition());
                    view.setSelected(false);
                } else {
                    selectedItems.put(holder.getAdapterPosition(), true);
                    view.setSelected(true);
                }

                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's views once when the holder is created; mItem is set on every bind and
     * read by the click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView title;
        public final ImageView imgIcon;
        public final ImageView invoiceFlag;
        public final TextView amount;
        public final TextView orderNo;
        public final TextView orderDate;
        public final ImageView remarkImageView;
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
            remarkImageView = view.findViewById(R.id.remarkImageView);
        }

        @Override
        public String toString() {
            // Adds the current title text, in quotes, to the default description.
            return super.toString() + " '" + title.getText() + "'";
        }
    }
}
