/*
 * Shows a paged list of orders, one row per Order, with the retailer name, order type and number,
 * time, date, remark and invoice markers and a status icon. The adapter works on the caller's own
 * list object, and addAll and clear change that list and redraw. When the last row is bound, the
 * load-more listener is asked for the next page once per list size, so that listener must be set
 * before rows are bound. Tapping a row opens CustomerViewOrderCTFragment for that order over the
 * hidden CustomerOrderCTFragment, toggles the row's highlight and then tells the interaction
 * listener.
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
import com.ixlaren.pharmappsmobile.fragment.CustomerOrderCTFragment;
import com.ixlaren.pharmappsmobile.fragment.CustomerViewOrderCTFragment;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.HashMap;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Order} and makes a call to the
 * specified {@link OnListFragmentInteractionListener}.
 */
public class CustomerOrderCTRecyclerViewAdapter extends RecyclerView.Adapter<CustomerOrderCTRecyclerViewAdapter.ViewHolder> {

    /**
     * Gets onBottomReached with the last position; it is set through setOnLoadMoreListener and
     * called only from onBindViewHolder.
     */
    LoadMoreListener onLoadMoreListener;
    /**
     * List size at the last load-more request, so binding the last row again does not fire a
     * second request until the list has grown, shrunk or been cleared.
     */
    private int previousSize = 0;
    /**
     * The constructor's list, held by reference, so clear and addAll change the caller's list too,
     * and outside changes show here after a notify.
     */
    private final List<Order> mValues;
    /**
     * May be null; the row click checks it before sending the callback.
     */
    private final OnListFragmentInteractionListener mListener;
    /**
     * Supplies the resources for status icons, the session and the fragment manager used to open
     * the detail screen.
     */
    private FragmentActivity mActivity;
    /**
     * Tapped adapter positions mapped to true; a second tap deletes the entry. It is keyed by
     * position, not by order.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * Stores the activity, list and listener as given; the load-more listener still has to be set
     * separately.
     */
    public CustomerOrderCTRecyclerViewAdapter(FragmentActivity activity, List<Order> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        mActivity = activity;
    }
    public void setOnLoadMoreListener(LoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
    /**
     * Empties the shared list, resets previousSize so the refilled list's last row asks for more
     * again, and redraws every row.
     */
    public void clear() {
        mValues.clear();
        previousSize = 0;
        notifyDataSetChanged();
    }

    /**
     * Appends a page to the shared list and redraws every row; the size now differs from
     * previousSize, so binding the new last row asks for the following page.
     */
    public void addAll(List<Order> list) {
        mValues.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * True for a null or empty list.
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
        // Inflates the customer-screen row layout without attaching it, because RecyclerView
        // attaches the returned view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_customer_order_customer_screen_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Fires once per list size. With 20 orders, binding position 19 requests more and stores
        // 20; scrolling back to 19 does nothing until the size changes or clear resets it.
        if (position == mValues.size() - 1 && previousSize != mValues.size()) {
            onLoadMoreListener.onBottomReached(position);
            previousSize = mValues.size();
        }
        // Stored on the holder so the click listener reads the order last bound to this view, not
        // a position captured now.
        holder.mItem = mValues.get(position);
        // Restores the highlight from selectedItems, because a recycled view may still show the
        // state of the row it held before.
        holder.mView.setSelected(selectedItems.get(position, false));
        holder.title.setText(mValues.get(position).getRetailerName());

        // The remark marker shows only when getIsRemarks is exactly 1; every other value hides it,
        // which also clears a marker left by a recycled row.
        if (mValues.get(position).getIsRemarks()==1) {
            holder.remarkImageView.setVisibility(View.VISIBLE);

        } else {
            holder.remarkImageView.setVisibility(View.GONE);
        }

        // Joins type and number with a hyphen, so A and 12 give A-12; if either getter throws, the
        // row shows Not available instead.
        try {
                holder.orderNo.setText(mValues.get(position).getOrderType() + "-" + mValues.get(position).getOrderNo());
        }
        catch (Exception e){
            holder.orderNo.setText("Not available");
        }

        // Time and date each fall back to three dots if reading them throws, so one bad field does
        // not stop the rest of the row from binding.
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


       // The invoice marker shows only when the flag trims to 1, so " 1 " counts; a null flag
       // throws on trim, lands in the catch and hides the marker.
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



        // Matching ignores case: the status and each known text or ORDER_STATUS name are
        // lowercased, and the first equal one picks the icon. Several statuses share an icon, for
        // example Waiting For Approval and SENT both use s. A status that matches nothing gets q,
        // and a null status gets s.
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
        else
            holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.s));

        // A new listener is set on each bind and replaces the one from the row this view showed
        // before.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is read again on every tap, with checkLogin called before the user's
                // Id and userType are copied into the arguments.
                SessionManager mSession = new SessionManager(mActivity);
                mSession.checkLogin();
                HashMap<String, String> user = mSession.getUserDetails();


                // The detail screen gets the user id, customer type and this row's order number as
                // its arguments.
                Fragment mFragment = new CustomerViewOrderCTFragment();
                Bundle bundle = new Bundle();
                bundle.putString("userId", user.get("Id"));
                bundle.putString("custtype", user.get("userType"));
                bundle.putString("orderNo",holder.mItem.getOrderNo());
                mFragment.setArguments(bundle);

                FragmentManager fm = mActivity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The list fragment is found by its class-name tag and hidden rather than removed,
                // so it keeps its state and shows again when the back-stack entry added next is
                // popped.
                ft.hide(fm.findFragmentByTag(CustomerOrderCTFragment.class.getName()));
                ft.add(R.id.fragmentContent, mFragment, mFragment.getClass().getName());
                ft.addToBackStack(mFragment.getClass().getName());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();



                // Toggles the row at its current adapter position: a highlighted row is removed
                // from the map and unhighlighted, and any other row is stored and highlighted.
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
        // Counts the shared list directly, so the count follows whatever addAll and clear left in
        // it.
        return mValues.size();
    }

    /**
     * Holds the row's views, looked up once per inflated layout, and the Order last bound to it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView imgIcon,invoiceFlag;
        public final TextView title,orderTime,orderNo,orderDate;
        public final ImageView remarkImageView;
        /**
         * Replaced on every bind; the click listener takes the order number and the callback
         * argument from it.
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
            // Appends the displayed title in quotes to the default holder description.
            return super.toString() + " '" + title.getText() + "'";
        }
    }

}
