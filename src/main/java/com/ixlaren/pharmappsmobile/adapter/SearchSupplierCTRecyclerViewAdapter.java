/*
 * Shows each Order as a retailer row with name, district, an optional dial button and a clickable
 * details area, and pages in more data as the list is scrolled. The list is held by reference; the
 * caller grows it through addAll and empties it through clear, and both redraw every row. Binding
 * the last row calls the load-more listener, which is expected to fetch the next page and pass it
 * to addAll. previousSize stops the same list size from asking twice, and taps on the details area
 * send that row's Order to the interaction listener.
 */
package com.ixlaren.pharmappsmobile.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.custom.LoadMoreListener;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Order;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Order} and makes a call to the
 * specified {@link OnListFragmentInteractionListener}.
 */
public class SearchSupplierCTRecyclerViewAdapter extends RecyclerView.Adapter<SearchSupplierCTRecyclerViewAdapter.ViewHolder> {

    private List<Order> orderList;
    private final OnListFragmentInteractionListener mListener;
    
    private FragmentActivity mActivity;
    /**
     * List size at the last load-more request; 0 means no request since construction or since the
     * last clear.
     */
    private int previousSize = 0;
    LoadMoreListener onLoadMoreListener;
    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.onLoadMoreListener = loadMoreListener;
    }
    public SearchSupplierCTRecyclerViewAdapter(FragmentActivity mActivity, List<Order> orderList, OnListFragmentInteractionListener listener) {
        this.mActivity = mActivity;
        this.orderList = orderList;
        mListener = listener;
    }
    public void clear() {
        orderList.clear();
        // Resetting the marker lets a refilled list request again. For example, 20 rows fire once
        // at position 19 and set previousSize to 20; after clear and a fresh 20 rows, a marker
        // left at 20 would block the request at position 19.
        previousSize = 0;
        notifyDataSetChanged();
    }
    public void addAll(List<Order> orderList) {
        this.orderList.addAll(orderList);
        notifyDataSetChanged();
    }
    public boolean isListEmpty(){
        if(this.orderList==null || this.orderList.size()==0){
            return true;
        }
        else{
            return false;
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_search_supplier_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // When the last row is bound and the list has grown or been cleared since the last
        // request, ask for the next page; rebinding that same row at the same size does not repeat
        // the request. The listener must be set before binding or this throws.
        if(position == orderList.size() - 1 && previousSize!=orderList.size()) {
            onLoadMoreListener.onBottomReached(position);
            previousSize = orderList.size();
        }
        holder.order = orderList.get(position);
        holder.title.setText(orderList.get(position).getRetailerName());
        holder.subTitle.setText(orderList.get(position).getDistrict());
        // A row offers the dial button only when the mobile number is non-null and non-empty.
        if(orderList.get(position).getMobile()!=null && !orderList.get(position).getMobile().isEmpty()) {
            holder.callRetailer.setVisibility(View.VISIBLE);
            holder.callRetailer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL opens the dialer with the number filled in rather than placing
                    // the call. Uri.fromParts builds the tel URI from the raw number.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",orderList.get(position).getMobile(), null));
                    mActivity.startActivity(intent);
                }
            });
        }
        else{
            // Holders are recycled, so this branch must hide the button and drop the handler.
            // Otherwise a row without a number would keep the previous row's visible button, and
            // tapping it would dial that row's number.
            holder.callRetailer.setVisibility(View.GONE);
            holder.callRetailer.setOnClickListener(null);
        }

        // The handler reads holder.order at tap time, so it sends whichever Order was bound to
        // this holder most recently.
        holder.supplierDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notify the active listener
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
        public final TextView subTitle;
        public final LinearLayout callRetailer;
        public final LinearLayout supplierDetailsLayout;
        public Order order;

        /**
         * Looks up the row views once per inflated layout, so each bind only sets values.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            title = view.findViewById(R.id.title);
            subTitle = view.findViewById(R.id.subTitle);
            callRetailer = view.findViewById(R.id.callRetailer);
            supplierDetailsLayout = view.findViewById(R.id.supplierDetailsLayout);
        }

        @Override
        public String toString() {
            // Adds the retailer name text, in quotes, to the default holder description.
            return super.toString() + " '" + title.getText() + "'";
        }
    }
}
