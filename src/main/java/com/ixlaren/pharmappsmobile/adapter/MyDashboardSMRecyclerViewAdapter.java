/*
 * Binds a pageable list of orders to dashboard rows and opens an order's detail screen when a row
 * is tapped. The adapter works on the very list passed to its constructor, so clear and addAll
 * change the caller's list and then redraw every row. When the last row binds, onBindViewHolder
 * calls the load-more listener, and orders later appended through addAll grow the size and re-arm
 * that trigger. A tap hides the dashboard fragment, stacks the detail fragment over it, flips the
 * row's selection and reports the order to the listener.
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
import com.ixlaren.pharmappsmobile.fragment.DashboardSMFragment;
import com.ixlaren.pharmappsmobile.fragment.ViewOrderSMFragment;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.HashMap;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Order} and makes a call to the
 * specified {@link OnListFragmentInteractionListener}.
 */
public class MyDashboardSMRecyclerViewAdapter extends RecyclerView.Adapter<MyDashboardSMRecyclerViewAdapter.ViewHolder> {


    /**
     * Selection flags keyed by adapter position, not by order; clear and addAll leave them as they
     * are, so after a reload the order now at a previously selected position is drawn selected.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * The caller's own list, held by reference, so changes made through either side are seen by
     * both.
     */
    private final List<Order> mValues;
    private final OnListFragmentInteractionListener mListener;
    private FragmentActivity mActivity;
    /**
     * List size at the last load-more call; 0 means no call since construction or the last clear.
     */
    private int previousSize=0;
    LoadMoreListener onLoadMoreListener;

    public void setOnLoadMoreListener(LoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Resetting previousSize lets the next bind of the last row fire load-more again, even when
     * the new list ends up the same size as before.
     */
    public void clear() {
        mValues.clear();
        previousSize = 0;
        notifyDataSetChanged();
    }

    /**
     * Appends a page and redraws; the longer list no longer matches previousSize, so binding the
     * new last row can request another page.
     */
    public void addAll(List<Order> list) {
        mValues.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * True for a null or empty list; for example, after clear this returns true until addAll adds
     * at least one order.
     */
    public boolean isListEmpty() {
        if (mValues == null || mValues.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public MyDashboardSMRecyclerViewAdapter(FragmentActivity mActivity, List<Order> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        this.mActivity = mActivity;
    }

    /**
     * Every row uses the same dashboard list item layout, whatever the view type.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_dashboard_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Fires the load-more callback once per list size: when the last row binds, previousSize
        // records the size, so rebinding that row does nothing until clear resets it or addAll
        // grows the list.
        // onLoadMoreListener must be set before the last row binds, or this throws.
        if (position == mValues.size() - 1 && previousSize != mValues.size()) {
            onLoadMoreListener.onBottomReached(position);
            previousSize = mValues.size();
        }
        // The click listener reads mItem at tap time, so a tap always acts on the order currently
        // bound to this holder.
        holder.mItem = mValues.get(position);
        // Restores the highlight from selectedItems, because a recycled view may still carry
        // another row's state.
        holder.mView.setSelected(selectedItems.get(position, false));
        holder.title.setText(mValues.get(position).getRetailerName());
        // The remark icon shows only when the flag is exactly 1; any other value hides it, which
        // also clears what a recycled view showed.
        if (mValues.get(position).getIsRemarks() == 1) {
            holder.remarkImageView.setVisibility(View.VISIBLE);
        } else {
            holder.remarkImageView.setVisibility(View.GONE);
        }
        try {
            // Joins type and number with a hyphen, e.g. type SO and number 42 give SO-42; any
            // exception falls back to fixed text.
            holder.orderNo.setText(mValues.get(position).getOrderType() + "-" + mValues.get(position).getOrderNo());
        } catch (Exception e) {
            holder.orderNo.setText("Not available");
        }

        try {
            // Prefixes the rupee sign and prints the rounded amount in plain, non-exponent form;
            // any exception while rounding shows an ellipsis instead.
            holder.amount.setText(" \u20B9 " + Constants.roundStrAmount(mValues.get(position).getAmount()).toPlainString());
        } catch (Exception e) {
            holder.amount.setText("...");
        }
        try {
            holder.orderDate.setText(mValues.get(position).getOrderDate());
        } catch (Exception e) {
            holder.orderDate.setText("...");
        }
        try {
            // The invoice marker appears only for the string 1 after trimming; a null flag throws
            // inside the try and ends up hidden.
            if (mValues.get(position).getInvoiceFlag().trim().equals("1")) {
                holder.invoiceFlag.setVisibility(View.VISIBLE);

            } else {
                holder.invoiceFlag.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.invoiceFlag.setVisibility(View.GONE);
        }


        // Picks the icon by a case-insensitive match against the status enum names; an unmatched
        // status gets the fallback icon, and a null status gets the same icon as SENT.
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
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.o));
            }
        } else {
            holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.s));

        }
        holder.mView.setOnClickListener(new View.OnClickListener() {

            SessionManager session;
            HashMap<String, String> user;

            @Override
            public void onClick(View v) {

                // Login is checked on every tap before the user details are read; the Id and
                // userType entries from that map are passed on to the detail screen.
                session = new SessionManager(mActivity);
                session.checkLogin();
                user = session.getUserDetails();

                Fragment fragment = new ViewOrderSMFragment();
                Bundle bundle = new Bundle();

                bundle.putString("userId", user.get("Id"));
                bundle.putString("custtype", user.get("userType"));
                bundle.putString("orderNo", holder.mItem.getOrderNo());


                fragment.setArguments(bundle);
                FragmentManager fm = mActivity.getSupportFragmentManager();

                // Hide the dashboard and show the order details on top of it
                FragmentTransaction transaction = fm.beginTransaction();

                // Hides rather than removes the dashboard, so it keeps its state and popping the
                // back stack shows it again; a fragment tagged with the DashboardSMFragment class
                // name must already be present.
                transaction.hide(fm.findFragmentByTag(DashboardSMFragment.class.getName()));
                transaction.add(R.id.fragmentContent, fragment, fragment.getClass().getName());
                transaction.addToBackStack(fragment.getClass().getName());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();

                // Toggles the stored selection for the holder's current adapter position and
                // mirrors it on the tapped view.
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

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding reuses them instead of
     * searching the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView imgIcon;
        public final TextView title;
        public final TextView amount;
        public final TextView orderNo;
        public final TextView orderDate;
        public final ImageView invoiceFlag;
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
            return super.toString() + " '" + title.getText() + "'";
        }
    }
}
