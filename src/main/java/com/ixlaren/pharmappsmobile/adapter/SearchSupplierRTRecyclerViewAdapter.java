package com.ixlaren.pharmappsmobile.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.pharmappsmobile.custom.LoadMoreListener;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Order;

import java.util.List;

// SKELETON: signatures only, to be written with the retailer's product search.
public class SearchSupplierRTRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public SearchSupplierRTRecyclerViewAdapter(FragmentActivity activity, List<Order> items, OnListFragmentInteractionListener listener) {
    }

    public void setOnLoadMoreListener(LoadMoreListener onLoadMoreListener) {
    }

    public void clear() {
    }

    public void addAll(List<Order> list) {
    }

    public boolean isListEmpty() {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
