package com.ixlaren.pharmappsmobile.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.fragment.app.FragmentActivity;

// SKELETON: signatures only, to be written with the retailer's create-order screen.
public class StockAutoCompleteAdapter extends BaseAdapter implements Filterable {
    public StockAutoCompleteAdapter(FragmentActivity activity) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
