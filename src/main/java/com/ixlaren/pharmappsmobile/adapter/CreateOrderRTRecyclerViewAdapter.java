/*
 * Shows the products of an order being built as list rows, each with edit and delete actions that
 * write straight to the local database through DBHelper. Deleting asks for confirmation, removes
 * the row from productList and notifies the removed range. Editing opens a full-screen popup;
 * saving recomputes the amount as quantity × PTR, updates the database and reloads productList for
 * the product's stock id. Both paths send a local "updateMessage" broadcast so other screens can
 * react, and a tap on a row body goes to the listener. productList is the state shared by binding,
 * deletion and the popup, and each of them reads or replaces it.
 */
package com.ixlaren.pharmappsmobile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.custom.DBHelper;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Product;

import java.math.BigDecimal;
import java.util.List;

public class CreateOrderRTRecyclerViewAdapter extends RecyclerView.Adapter<CreateOrderRTRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference, so removeItem also changes the caller's list until a saved edit replaces
     * it with a new list from the database.
     */
    private List<Product> productList;
    private FragmentActivity mActivity;
    private final OnListFragmentInteractionListener mListener;

    public CreateOrderRTRecyclerViewAdapter(FragmentActivity activity, List<Product> items, OnListFragmentInteractionListener listener) {
        mActivity = activity;
        productList = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_create_order_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Stored on the holder so the click handlers act on the product bound here, not on
        // whatever sits at this position later.
        holder.product = productList.get(position);
        holder.title.setText(productList.get(position).getProductName());

        holder.ptr.setText(Constants.roundAmount(productList.get(position).getPtr()).toPlainString());
        holder.count.setText(Constants.roundAmount(productList.get(position).getQuantity()).toPlainString()+" Nos");
        holder.amount.setText(" ₹ "+Constants.roundAmount(productList.get(position).getAmount()).toPlainString());
        try{
            // If the rounded offer is above zero, the row shows it in the form scheme/offer. A
            // zero or negative offer, or one that throws while being read or rounded, shows the
            // scheme alone.
            if(Constants.roundAmount(productList.get(position).getOffer()).compareTo(new BigDecimal(0)) > 0){
                holder.offer.setText(productList.get(position).getScheme()+"/"+Constants.roundAmount(productList.get(position).getOffer()).toPlainString());
            }else{
                holder.offer.setText(productList.get(position).getScheme());
            }
        }catch (Exception e){
            holder.offer.setText(productList.get(position).getScheme());
        }

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("test","edit");
                initiateUpdatePopupWindow(holder.product);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mActivity)
                        .setMessage("Data will be removed. Are you sure?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The row leaves the list only if the database reports a deleted
                                // row, but the "updateMessage" broadcast below is sent either way.
                                int deletedRow = new DBHelper(mActivity).deleteProduct(holder.product.getId());
                                if(deletedRow > 0){
                                    // position was captured when this row was bound. removeItem's
                                    // range notification rebinds the rows after it, so their
                                    // handlers capture their new positions.
                                    removeItem(position);
                                }


                                Intent intent = new Intent("updateMessage");
                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();

            }
        });
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none, a tap on the row body does nothing.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.product);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * Removes the entry, then notifies a change from position onward so the following rows rebind
     * with shifted positions. For example, deleting index 1 of 4 leaves 3 items and rebinds from
     * index 1.
     */
    public void removeItem(int position) {
        productList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, productList.size());
    }

    /**
     * Caches a row's views once per inflated item; product is reassigned on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView title;
        public final TextView ptr;
        public final TextView offer;
        public final TextView count;
        public final TextView amount;
        public final ImageView editButton;
        public final ImageView deleteButton;
        public Product product;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            title = view.findViewById(R.id.title);
            ptr = view.findViewById(R.id.ptrAmount);
            offer = view.findViewById(R.id.offer);
            count = view.findViewById(R.id.itemCount);
            amount = view.findViewById(R.id.amount);
            editButton = view.findViewById(R.id.editButton);
            deleteButton = view.findViewById(R.id.deleteButton);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + title.getText() + "'";
        }
    }

    /**
     * Shows a full-screen, focusable popup filled from product. On confirm it writes the new
     * quantity, offer and remarks, plus a recomputed amount, back to product and the database. Any
     * failure while building the popup is only printed, so no popup appears.
     */
    private void initiateUpdatePopupWindow(final Product product) {
        try {
            //We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //Inflate the view from a predefined XML layout
            View layout = inflater.inflate(R.layout.edit_order_popup,null);
            // create a full-screen focusable PopupWindow
            final PopupWindow updatePopup = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // display the popup in the center

            updatePopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
            updatePopup.setOutsideTouchable(true);

            Button updateOrderButton = layout.findViewById(R.id.updateOrderButton);
            ImageView updatePopupClose = layout.findViewById(R.id.updatePopupClose);



            TableRow expiryTableRow = layout.findViewById(R.id.expiryTableRow);
            final TextView displayProdName = layout.findViewById(R.id.displayProdName);
            final TextView displayCompany = layout.findViewById(R.id.displayCompany);
            final TextView displayPTR = layout.findViewById(R.id.displayPtr);
            final TextView displayOffer = layout.findViewById(R.id.displayOffer);
            final TextView displayQty = layout.findViewById(R.id.displayQty);
            final TextView displayMRP = layout.findViewById(R.id.displayMRP);
            final TextView displayExpiry = layout.findViewById(R.id.displayExpiry);


            final EditText changeQty = layout.findViewById(R.id.changeQty);
            final EditText changeOffer = layout.findViewById(R.id.changeOffer);
            final EditText changeRemarks = layout.findViewById(R.id.offerRemarks);

            displayProdName.setText(product.getProductName());
            displayCompany.setText(product.getCompany());
            displayMRP.setText(product.getMRP());
            displayExpiry.setText(product.getExpiry());
            // The expiry row is hidden even though its text is set just above.
            expiryTableRow.setVisibility(View.GONE);

            // Each field is filled in its own try block, so one bad value, such as a null PTR,
            // blanks only that field instead of stopping the whole popup.
            try{
                displayPTR.setText(Constants.roundAmount(product.getPtr()).toPlainString());
            }catch (Exception e){
                displayPTR.setText("");
            }
            try{
                changeRemarks.setText(product.getRemarks());
            }catch (Exception e){
                changeRemarks.setText("");
            }
            try{
                displayQty.setText(Constants.roundAmount(product.getQuantity()).toPlainString());
                // Trailing zeros are dropped, so a stored "3.0" shows as "3" and "2.5" as "2.5"; a
                // null quantity throws and the catch then shows "0" in both fields.
                changeQty.setText(product.getQuantity().stripTrailingZeros().toPlainString());
                // Moves the cursor after the prefilled text so typing continues from the end.
                changeQty.setSelection(changeQty.getText().length());

            }catch (Exception e){
                displayQty.setText("0");
                changeQty.setText("0");
                changeQty.setSelection(changeQty.getText().length());
            }
            try{
                displayOffer.setText(product.getScheme());
                // The same rule applies here: the offer, read back as e.g. "2.0", shows as "2"; a
                // null offer resets both offer fields to "0".
                changeOffer.setText(product.getOffer().stripTrailingZeros().toPlainString());
                changeOffer.setSelection(changeOffer.getText().length());
            }catch (Exception e){
                displayOffer.setText("0");
                changeOffer.setText("0");
                changeOffer.setSelection(changeOffer.getText().length());
            }

            updateOrderButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Each field falls back separately: an unparsable offer or a missing PTR
                    // becomes 0, while a bad quantity shows a toast and leaves qty_amt at 0.
                    BigDecimal offer_amt = new BigDecimal(0);
                    BigDecimal qty_amt = new BigDecimal(0);
                    BigDecimal ptr_amt = new BigDecimal(0);
                    try{
                        offer_amt = new BigDecimal(changeOffer.getText().toString());
                    }catch (Exception e){
                        offer_amt = new BigDecimal(0);
                    }
                    try{
                        ptr_amt = new BigDecimal(product.getPtr().toString());
                    }catch (Exception e){
                        ptr_amt = new BigDecimal(0);
                    }

                    try{
                        qty_amt = new BigDecimal(changeQty.getText().toString());
                    }catch (Exception e){
                        // Because qty_amt stays 0, the zero check below shows this same message a
                        // second time.
                        Toast.makeText(mActivity, "Please fill the Quantity field...", Toast.LENGTH_SHORT).show();

                    }

                    // compareTo ignores scale, so "0", "0.0" and "0.00" are all rejected; any
                    // other value, negative ones included, is accepted.
                    if(qty_amt.compareTo(new BigDecimal(0)) == 0){
                        Toast.makeText(mActivity, "Please fill the Quantity field...", Toast.LENGTH_SHORT).show();
                    }else{
                        try{
                            product.setQuantity(qty_amt);
                            product.setOffer(offer_amt);
                            // The amount comes from the new quantity and the stored PTR, e.g. 3 ×
                            // 12.50 = 37.50; the offer is not part of it.
                            product.setAmount(qty_amt.multiply(ptr_amt));
                            product.setRemarks(changeRemarks.getText().toString());
                            DBHelper dbHelper = new DBHelper(mActivity);
                            dbHelper.updateProduct(product);
                            Toast.makeText(mActivity, "Data Updated...", Toast.LENGTH_SHORT).show();
                            // The list is replaced by a new query for the product's stock id,
                            // which ends the sharing with the caller's list; a full
                            // notifyDataSetChanged follows because any row may differ.
                            productList = dbHelper.getAllProductByStockId(product.getStockId());
                            notifyDataSetChanged();

                            Intent intent = new Intent("updateMessage");
                            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

                            // Hides the keyboard opened for the EditTexts before the popup closes.
                            InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            updatePopup.dismiss();
                        }catch (Exception e){
                            // A failure anywhere in the save steps shows this toast and leaves the
                            // popup open, so the values can be corrected and saved again.
                            Toast.makeText(mActivity, "Please fill all the field...", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });

            updatePopupClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    updatePopup.dismiss();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
