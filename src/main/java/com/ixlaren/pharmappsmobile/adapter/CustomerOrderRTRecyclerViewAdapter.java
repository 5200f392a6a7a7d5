/*
 * Shows a paged list of orders, one row per Order, with the customer name, order type and number,
 * time, date, remark and invoice markers and a status icon. The adapter works on the caller's list
 * object itself, and addAll and clear change it and redraw. When the last row is bound, the
 * load-more listener is asked for the next page once for each list size, so that listener must be
 * set before binding starts. A row tap opens CustomerViewOrderRTFragment for that order over the
 * hidden CustomerOrderRTFragment, flips the row's highlight and informs the interaction listener.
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
import com.ixlaren.pharmappsmobile.fragment.CustomerOrderRTFragment;
import com.ixlaren.pharmappsmobile.fragment.CustomerViewOrderRTFragment;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.HashMap;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Order} and makes a call to the
 * specified {@link OnListFragmentInteractionListener}.
 */
public class CustomerOrderRTRecyclerViewAdapter extends RecyclerView.Adapter<CustomerOrderRTRecyclerViewAdapter.ViewHolder> {


    /**
     * Gets onBottomReached with the last position; it is assigned by setOnLoadMoreListener and
     * used only in onBindViewHolder.
     */
    LoadMoreListener onLoadMoreListener;
    /**
     * Size of the list at the last load-more request, so binding the last row again does not ask
     * twice for the same page; clear sets it back to 0.
     */
    private int previousSize = 0;
    /**
     * The constructor's list, held by reference, so clear and addAll edit the caller's list as
     * well.
     */
    private final List<Order> mValues;
    /**
     * May be null; the row click checks it before calling it.
     */
    private final OnListFragmentInteractionListener mListener;
    /**
     * Used for status icon drawables, the session and the fragment manager that shows the order
     * detail.
     */
    private FragmentActivity mActivity;
    /**
     * Tapped adapter positions mapped to true, removed again on a second tap; keyed by position,
     * not by order.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * Keeps the activity, list and listener as given; the load-more listener is set separately.
     */
    public CustomerOrderRTRecyclerViewAdapter(FragmentActivity activity, List<Order> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        mActivity = activity;
    }
    public void setOnLoadMoreListener(LoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
    /**
     * Empties the shared list, resets previousSize so the refilled list's last row asks for more
     * again, and redraws.
     */
    public void clear() {
        mValues.clear();
        previousSize = 0;
        notifyDataSetChanged();
    }

    /**
     * Appends a page and redraws every row; the grown size no longer matches previousSize, so the
     * new last row triggers the next request.
     */
    public void addAll(List<Order> list) {
        mValues.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * True when the list is null or holds no orders.
     */
    public boolean isListEmpty(){
        if(mValues==null || mValues.size()==0){
            return  true;
        }
        else
            return  false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // Inflates the retailer-screen row layout unattached, leaving RecyclerView to attach the
        // view.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_customer_order_retailer_screen_list_item, parent, false);
        return new ViewHolder(view);
    }



    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {


        // Fires once per list size. With 10 orders, binding position 9 requests more and stores
        // 10; later binds of 9 are ignored until the size changes or clear resets it.
        if (position == mValues.size() - 1 && previousSize != mValues.size()) {
            onLoadMoreListener.onBottomReached(position);
            previousSize = mValues.size();
        }
        // Kept on the holder so a later tap uses the order last bound to this view.
        holder.mItem = mValues.get(position);
        // Resets the highlight from selectedItems, as a recycled view may carry the previous row's
        // state.
        holder.mView.setSelected(selectedItems.get(position, false));
        holder.title.setText(mValues.get(position).getCustomerName());

        // Shows the remark marker only for a value of exactly 1, and hides it otherwise, which
        // also clears a recycled row's marker.
        if (mValues.get(position).getIsRemarks()==1) {
            holder.remarkImageView.setVisibility(View.VISIBLE);

        } else {
            holder.remarkImageView.setVisibility(View.GONE);
        }

        // Type and number are joined with a hyphen, so B and 7 give B-7; a throwing getter makes
        // the row show Not available.
        try {

            holder.orderNo.setText(mValues.get(position).getOrderType() + "-" + mValues.get(position).getOrderNo());
        }
        catch (Exception e){
            holder.orderNo.setText("Not available");
        }

        // Time and date each have their own fallback of three dots, so a failure in one leaves the
        // other intact.
        try {
            holder.orderTime.setText(mValues.get(position).getOrderTime());
        }
        catch (Exception e){
            holder.orderTime.setText("...");
        }
        try {
            holder.orderDate.setText(mValues.get(position).getOrderDate());
        }
        catch (Exception e){
            holder.orderDate.setText("...");
        }


        // The invoice marker appears only if the trimmed flag equals 1; a null flag throws on trim
        // and the catch hides the marker.
        try {
            if(mValues.get(position).getInvoiceFlag().trim().equals("1")) {
                holder.invoiceFlag.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.invoiceFlag.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            holder.invoiceFlag.setVisibility(View.GONE);
        }

        // Compares the lowercased status with each lowercased known text and ORDER_STATUS name in
        // order, and the first match sets the icon. For example, Order Completed and DISPATCHED
        // both show d. An unmatched status shows q, and a null status shows s.
        if(mValues.get(position).getStatus()!=null) {

            if (mValues.get(position).getStatus().toLowerCase().equals("Waiting For Approval".toLowerCase()))
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.s));
            else if (mValues.get(position).getStatus().toLowerCase().equals("Preparing Your Order".toLowerCase()))
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.p));
            else if (mValues.get(position).getStatus().toLowerCase().equals("Out For Delivery".toLowerCase()))
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.o));
            else if (mValues.get(position).getStatus().toLowerCase().equals("Waiting For Payment".toLowerCase()))
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.w));
            else if (mValues.get(position).getStatus().toLowerCase().equals("Order Completed".toLowerCase()))
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.d));
            else if (mValues.get(position).getStatus().toLowerCase().equals("Order Viewed".toLowerCase()))
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.v));
            else if (mValues.get(position).getStatus().toLowerCase().equals("Cancelled".toLowerCase()))
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.c));
            else if (mValues.get(position).getStatus().toLowerCase().equals(Constants.ORDER_STATUS.SENT.toString().toLowerCase()))
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.s));
            else if (mValues.get(position).getStatus().toLowerCase().equals(Constants.ORDER_STATUS.DISPATCHED.toString().toLowerCase()))
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.d));
            else if (mValues.get(position).getStatus().toLowerCase().equals(Constants.ORDER_STATUS.VIEWED.toString().toLowerCase()))
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.v));
            else if (mValues.get(position).getStatus().toLowerCase().equals(Constants.ORDER_STATUS.CANCEL.toString().toLowerCase()))
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.c));
            else
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.q));
        }
        else {
            holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.s));
        }

        // Each bind installs a fresh listener, replacing the one left from the view's earlier row.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User details are read from a new session on each tap, after checkLogin runs, and
                // supply the userId and custtype arguments.
                SessionManager mSession = new SessionManager(mActivity);
                mSession.checkLogin();
                HashMap<String, String> user = mSession.getUserDetails();


                // The detail fragment's arguments carry the user id, customer type and the tapped
                // order's number.
                Fragment mFragment = new CustomerViewOrderRTFragment();
                Bundle bundle = new Bundle();
                bundle.putString("userId", user.get("Id"));
                bundle.putString("custtype", user.get("userType"));
                bundle.putString("orderNo",holder.mItem.getOrderNo());
                mFragment.setArguments(bundle);

                FragmentManager fm = mActivity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Hides the list fragment found by its class-name tag instead of removing it, so
                // popping the back-stack entry added below shows it again unchanged.
                ft.hide(fm.findFragmentByTag(CustomerOrderRTFragment.class.getName()));
                ft.add(R.id.fragmentContent, mFragment, mFragment.getClass().getName());
                ft.addToBackStack(mFragment.getClass().getName());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();



                // Flips selection for the row's current adapter position, deleting the entry and
                // unhighlighting it if set, or storing it and highlighting otherwise.
                if (selectedItems.get(holder.getAdapterPosition(), false)) {
                    selectedItems.delete(holder.getAdapterPosition());
                    holder.mView.setSelected(false);
                } else {
                    selectedItems.put(holder.getAdapterPosition(), true);
                    holder.mView.setSelected(true);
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
        // Reads the shared list's size, so it matches the list after every addAll or clear.
        return mValues.size();
    }

    /**
     * Caches the row's views from one lookup per inflated layout, plus the Order last bound to it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView imgIcon,invoiceFlag;
        public final TextView title,orderTime,orderNo,orderDate;
        public final ImageView remarkImageView;
        /**
         * Overwritten on each bind and read by the click listener for the order number and the
         * callback.
         */
        public Order mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            imgIcon = view.findViewById(R.id.icon);
            invoiceFlag = view.findViewById(R.id.invoiceFlag);
            title =  view.findViewById(R.id.title);
            orderTime= view.findViewById(R.id.orderTime);
            orderNo= view.findViewById(R.id.orderNo);
            orderDate= view.findViewById(R.id.orderDate);
            remarkImageView =  view.findViewById(R.id.remarkImageView);

        }

        @Override
        public String toString() {
            // Adds the displayed title in quotes after the default description.
            return super.toString() + " '" + title.getText() + "'";
        }
    }

}
