/*
 * Turns each Order into a product row listing name, company, stock status, ptr and amount, with
 * the status text coloured by stock level, using its own row layout. The list belongs to the
 * caller and is held by reference: addAll appends the next page, clear removes all rows, and both
 * end with notifyDataSetChanged. Binding the last position at a new list size calls the load-more
 * listener and records that size in previousSize, so the listener has to be set before the list is
 * first bound.
 */
package com.ixlaren.pharmappsmobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.custom.LoadMoreListener;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Order;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Order}.
 */
public class SearchSupplierProductSMRecyclerViewAdapter extends RecyclerView.Adapter<SearchSupplierProductSMRecyclerViewAdapter.ViewHolder> {

    private List<Order> orderList;
    private final OnListFragmentInteractionListener mListener;
    
    private FragmentActivity mActivity;
    /**
     * The list size when the listener was last told the bottom was reached; 0 initially and after
     * clear.
     */
    private int previousSize = 0;
    LoadMoreListener onLoadMoreListener;
    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.onLoadMoreListener = loadMoreListener;
    }
    public SearchSupplierProductSMRecyclerViewAdapter(FragmentActivity mActivity, List<Order> orderList, OnListFragmentInteractionListener listener) {
        this.mActivity = mActivity;
        this.orderList = orderList;
        mListener = listener;
    }
    public void clear() {
        orderList.clear();
        // If this were not reset, a list cleared and refilled to the same count would never ask
        // for more. For example, 30 rows store 30 at position 29, and a fresh 30 rows would then
        // match and be skipped.
        previousSize = 0;
        notifyDataSetChanged();
    }
    public void addAll(List<Order> orderList) {
        this.orderList.addAll(orderList);
        notifyDataSetChanged();
    }
    public boolean isListEmpty(){
        // Both a null list and a list with no elements are reported as empty.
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
                .inflate(R.layout.fragment_search_supplier_product_salesman_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // On the last row, ask for the next page only if the list grew or was cleared since the last
        // request. The listener must be set first or this throws.
        if(position == orderList.size() - 1 && previousSize!=orderList.size()) {
            onLoadMoreListener.onBottomReached(position);
            previousSize = orderList.size();
        }
        // Case-insensitive checks choose among three colours. A null status matches none of them
        // since the literal is the receiver, and any other text leaves the colour already on the
        // view.
        if("No Stock".equalsIgnoreCase(orderList.get(position).getStatus())) {
            holder.status.setTextColor(mActivity.getResources().getColor(R.color.stockOutOfStock));
        } else if("Limited Qty".equalsIgnoreCase(orderList.get(position).getStatus())) {
            holder.status.setTextColor(mActivity.getResources().getColor(R.color.stockLimitedQty));
        } else if("Available".equalsIgnoreCase(orderList.get(position).getStatus())) {
            holder.status.setTextColor(mActivity.getResources().getColor(R.color.stockAvailable));
        }
        // The bound Order is kept on the holder for anything that later works from the holder.
        holder.order = orderList.get(position);
        holder.title.setText(orderList.get(position).getProdName());
        holder.subTitle.setText(orderList.get(position).getCompany());
        holder.status.setText(orderList.get(position).getStatus());
        holder.ptr.setText(orderList.get(position).getPtr());
        // The mrp field shows getAmount.
        holder.mrp.setText(orderList.get(position).getAmount());
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView title;
        public final TextView subTitle;
        public final TextView status;
        public final TextView ptr;
        public final TextView mrp;
        public Order order;

        /**
         * The views are found once when the row is inflated and reused for every later bind.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            title = view.findViewById(R.id.title);
            subTitle = view.findViewById(R.id.subTitle);
            status = view.findViewById(R.id.status);
            ptr = view.findViewById(R.id.ptr);
            mrp = view.findViewById(R.id.mrp);
        }

        @Override
        public String toString() {
            // Appends the title text, in quotes, to the default holder description.
            return super.toString() + " '" + title.getText() + "'";
        }
    }
}
