/*
 * Backs a salesman's product autocomplete with a local database search instead of a network call,
 * for one stockist. The Filter's worker thread passes the typed term and stockist id to DBHelper
 * through getProductListFromDB. publishResults swaps non-empty results into resultList on the UI
 * thread and clears the highlighted row index after every search. getView draws each row from
 * resultList, highlighting selectedPosition and choosing a stock line from the product's label and
 * quantity on hand.
 */
package com.ixlaren.pharmappsmobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.custom.DBHelper;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Product;
import com.ixlaren.pharmappsmobile.model.Stockist;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ProductForSalesmanAutoCompleteOfflineAdapter extends BaseAdapter implements Filterable {

    private FragmentActivity mActivity;
    /**
     * Replaced only by publishResults when a search returns rows; an empty search keeps the
     * previous list.
     */
    private List<Product> resultList = new ArrayList<Product>();
    private static final int MAX_RESULTS = 10;
    /**
     * Its stockist id scopes every database search.
     */
    private Stockist selectedStock;
    /**
     * Highlighted row index, where -1 means none. A finished search resets it to -1, since
     * positions from the old list no longer match the new rows.
     */
    private int selectedPosition = -1;
    public ProductForSalesmanAutoCompleteOfflineAdapter(FragmentActivity activity, Stockist selectedStock){
        this.mActivity = activity;
        this.selectedStock = selectedStock;
        this.selectedPosition = -1;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Product getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change meaning with every search.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.product_dropdown_list_item, parent, false);
        }
        RelativeLayout layoutParentId = convertView.findViewById(R.id.layoutParentId);

        // The background is reset either way so a recycled row does not carry a stale highlight.
        if(position == selectedPosition)
        {
            layoutParentId.setBackgroundResource(R.drawable.dropdown_style_selected);
        }
        else
        {
            layoutParentId.setBackgroundResource(R.drawable.dropdown_style);
        }
        ((TextView) convertView.findViewById(R.id.productTitle)).setText(getItem(position).getProductName());
        ((TextView) convertView.findViewById(R.id.productAmount)).setText(getItem(position).getPtrStr() + "");
        // Unparseable or null quantities count as 0 and show as Out of Stock.
        double qoh = 0;
        try{
            qoh = Double.parseDouble(getItem(position).getQoh());
        }catch(Exception ex){}
        try{
            // Quantity shows the number itself, e.g. "Stock : 3". Color shows Out of Stock,
            // Limited Qty up to and including Constants.PRODUCT_STOCK_COUNT, or Available above
            // it. Other labels, or a null label caught below, show Status N/A.
            if(getItem(position).getLable().equals("Quantity")){
                if(qoh == 0){
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setText("Out of Stock");
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setTextColor(mActivity.getResources().getColor(R.color.stockOutOfStock));
                }
                else{
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setText("Stock : " + getItem(position).getQoh());
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setTextColor(mActivity.getResources().getColor(R.color.stockAvailable));
                }
            }
            else if(getItem(position).getLable().equals("Color"))
            {
                if(qoh == 0){
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setText("Out of Stock");
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setTextColor(mActivity.getResources().getColor(R.color.stockOutOfStock));
                }
                else if(qoh<=Constants.PRODUCT_STOCK_COUNT){
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setText("Limited Qty");
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setTextColor(mActivity.getResources().getColor(R.color.stockLimitedQty));
                }
                else if(qoh>Constants.PRODUCT_STOCK_COUNT){
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setText("Available");
                    ((TextView) convertView.findViewById(R.id.productSubTitle)).setTextColor(mActivity.getResources().getColor(R.color.stockAvailable));
                }
            }
            else{
                ((TextView) convertView.findViewById(R.id.productSubTitle)).setText("Status N/A");
                ((TextView) convertView.findViewById(R.id.productSubTitle)).setTextColor(mActivity.getResources().getColor(R.color.stockStatusNA));
            }
        }catch(Exception ex){
            ((TextView) convertView.findViewById(R.id.productSubTitle)).setText("Status N/A");
            ((TextView) convertView.findViewById(R.id.productSubTitle)).setTextColor(mActivity.getResources().getColor(R.color.stockStatusNA));
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread, so the database query stays off the UI
                // thread. A null constraint returns count 0.
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    try{
                        List<Product> productList = getProductListFromDB(mActivity,constraint.toString(),selectedStock);
                        // Assign the data to the FilterResults
                        filterResults.values = productList;
                        filterResults.count = productList.size();
                    }catch (JSONException e){
                        e.printStackTrace();
                        selectedPosition = -1;
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    resultList = (List<Product>) results.values;
                    // New rows sit at new positions, so any earlier highlight is cleared before
                    // redrawing.
                    selectedPosition = -1;
                    notifyDataSetChanged();
                } else {
                    // resultList is kept as it was; only the highlight index is cleared.
                    notifyDataSetInvalidated();
                    selectedPosition = -1;
                }
            }};
        return filter;
    }

    /**
     * Declared to throw JSONException, though nothing in it throws one.
     */
    private List<Product> getProductListFromDB( Activity context ,String term ,Stockist stock) throws JSONException {

        SessionManager session = new SessionManager(context);
        HashMap<String, String> user = session.getUserDetails();
        List<Product> productList = new ArrayList<>();
        DBHelper dbHelper=new DBHelper(context);
        // Delegates the search to DBHelper by stockist id and term; the list it returns replaces
        // the empty one created above.
        productList = dbHelper.getOfflineProductListByStockIdAndName(stock.getStockistId(), term);
        return productList;
    }


}
