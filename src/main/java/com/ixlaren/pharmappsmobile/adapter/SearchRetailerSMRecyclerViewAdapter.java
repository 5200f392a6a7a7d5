/*
 * Binds each Order in a caller-owned list to a row of labelled invoice fields: bill number, due
 * days, invoice date, invoice number, invoice amount and balance. The constructor keeps the list
 * reference itself, not a copy. clear and addAll therefore change the caller's list too, and both
 * then call notifyDataSetChanged so every visible row is rebound.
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
public class SearchRetailerSMRecyclerViewAdapter extends RecyclerView.Adapter<SearchRetailerSMRecyclerViewAdapter.ViewHolder> {

    private List<Order> orderList;
    private final OnListFragmentInteractionListener mListener;
    
    private FragmentActivity mActivity;
    private int previousSize = 0;
    LoadMoreListener onLoadMoreListener;
    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.onLoadMoreListener = loadMoreListener;
    }
    public SearchRetailerSMRecyclerViewAdapter(FragmentActivity mActivity, List<Order> orderList, OnListFragmentInteractionListener listener) {
        this.mActivity = mActivity;
        this.orderList = orderList;
        mListener = listener;
    }
    public void clear() {
        orderList.clear();
        notifyDataSetChanged();
    }
    public void addAll(List<Order> orderList) {
        this.orderList.addAll(orderList);
        notifyDataSetChanged();
    }
    /**
     * Returns true when the list is null or holds no elements, and false otherwise.
     */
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
        // Inflating with attachToRoot false applies the parent's layout params but leaves adding
        // the row to the parent to RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_search_retailer_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Keeps the bound Order on the holder, so code that has the holder can reach the row's
        // data without its position.
        holder.order = orderList.get(position);
        // Each field is its label followed by the getter value through string concatenation, so an
        // id of 12 shows as "Bill No: 12" and a null value shows as the text null after the label.
        holder.billNo.setText("Bill No: " + orderList.get(position).getId());
        holder.days.setText("Days: "+ orderList.get(position).getDuedays());
        holder.invoiceDate.setText("Date: "+ orderList.get(position).getInvoiceDate());
        holder.invoiceNo.setText("Inv.No: "+ orderList.get(position).getInvoiceNo());
        holder.amount.setText("Amount: "+ orderList.get(position).getInvoiceAmount());
        // The Balance label shows getAmount, while the Amount label above shows getInvoiceAmount.
        holder.balance.setText("Balance: "+ orderList.get(position).getAmount());
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView billNo;
        public final TextView days;
        public final TextView invoiceDate;
        public final TextView invoiceNo;
        public final TextView amount;
        public final TextView balance;
        public Order order;

        /**
         * The six TextViews are looked up once per inflated row and reused on every later bind of
         * this holder.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            billNo = view.findViewById(R.id.billNo);
            days = view.findViewById(R.id.days);
            invoiceDate = view.findViewById(R.id.invoiceDate);
            invoiceNo = view.findViewById(R.id.invoiceNo);
            amount = view.findViewById(R.id.amount);
            balance = view.findViewById(R.id.balance);
        }

        @Override
        public String toString() {
            // Appends the current invoice number text, in quotes, to the default holder
            // description.
            return super.toString() + " '" + invoiceNo.getText() + "'";
        }
    }
}
