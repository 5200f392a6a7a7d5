/*
 * RecyclerView adapter for the lines of a single order: each row shows the product name, PTR,
 * offer, quantity and amount of one Order, and tapping a row passes that Order to the listener.
 * The adapter keeps the list given to its constructor, so clear and addAll change the caller's
 * list as well, and both refresh every row.
 */
package com.ixlaren.pharmappsmobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Order;

import java.util.List;

/**
 * Lists the lines of one order. Tapping a line reports it to the listener, which shows its
 * remarks; the listener may be null.
 */
public class ViewOrderRecyclerViewAdapter extends RecyclerView.Adapter<ViewOrderRecyclerViewAdapter.ViewHolder> {

    private final List<Order> orderList;
    private final OnListFragmentInteractionListener mListener;

    public ViewOrderRecyclerViewAdapter(List<Order> items, OnListFragmentInteractionListener listener) {
        // Keeps the caller's list itself, so the rows always reflect that list's contents.
        orderList = items;
        mListener = listener;
    }

    public void clear() {
        orderList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces: three lines plus two added gives five rows, so call clear
     * first to show a new order.
     */
    public void addAll(List<Order> list) {
        orderList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_view_order_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder keeps its Order because the click listener reads holder.order when the tap
        // happens, which is the order this row was last bound to.
        holder.order = orderList.get(position);
        holder.title.setText(holder.order.getProdName());
        // String concatenation shows each value exactly as the Order returns it, with no rounding
        // or formatting.
        holder.ptr.setText("PTR: ₹ " + holder.order.getPtr());
        holder.offer.setText("Offer: " + holder.order.getOffers());
        holder.count.setText(holder.order.getQty() + " Nos");
        holder.amount.setText(" ₹ " + holder.order.getAmount());
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, taps do nothing.
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.order);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView title;
        public final TextView ptr;
        public final TextView offer;
        public final TextView count;
        public final TextView amount;
        /**
         * Set in onBindViewHolder; it stays null until the holder is first bound.
         */
        public Order order;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            title = view.findViewById(R.id.title);
            ptr = view.findViewById(R.id.ptrAmount);
            offer = view.findViewById(R.id.offer);
            count = view.findViewById(R.id.itemCount);
            amount = view.findViewById(R.id.amount);
        }
    }
}
