package com.ixlaren.pharmappsmobile.adapter;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Order;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} of the retailer's product search: the stockists that stock the
 * typed product. Rows, call button, load-more and tap work as in
 * {@link SearchSupplierCTRecyclerViewAdapter}; the title is the stockist's name.
 */
public class SearchSupplierRTRecyclerViewAdapter extends SearchSupplierCTRecyclerViewAdapter {

    public SearchSupplierRTRecyclerViewAdapter(FragmentActivity mActivity, List<Order> orderList, OnListFragmentInteractionListener listener) {
        super(mActivity, orderList, listener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Runs after super, so this title replaces the one set there. It reads the order that
        // super bound to the holder.
        holder.title.setText(holder.order.getStockistName());
    }
}
