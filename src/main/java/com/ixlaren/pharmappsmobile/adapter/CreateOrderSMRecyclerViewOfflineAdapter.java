/*
 * Lists the products of an order in progress as rows showing name, PTR, quantity, amount and
 * scheme/offer, each row with edit and delete icons. onBindViewHolder copies a Product into a
 * ViewHolder and attaches three handlers: edit calls initiateUpdatePopupWindow, delete confirms
 * through a dialog before DBHelper.deleteProduct and removeItem, and a row tap reaches the
 * OnListFragmentInteractionListener. After a confirmed delete or a saved edit, an "updateMessage"
 * broadcast goes out through LocalBroadcastManager. The row list is first the caller's list and
 * becomes a newly queried one after any saved edit.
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

public class CreateOrderSMRecyclerViewOfflineAdapter extends RecyclerView.Adapter<CreateOrderSMRecyclerViewOfflineAdapter.ViewHolder> {

    /**
     * At first this is the same list object the constructor received, so removeItem also shrinks
     * the caller's list. A saved edit replaces it with the result of getAllProductByRetailerId,
     * and from then on the two lists are separate.
     */
    private List<Product> productList;
    /**
     * Can be null; the row tap handler tests it first.
     */
    private final OnListFragmentInteractionListener mListener;
    private FragmentActivity mActivity;
    /**
     * Used only when reloading rows after an edit, as the second argument to
     * getAllProductByRetailerId.
     */
    private int isExternalRetailer;

    public CreateOrderSMRecyclerViewOfflineAdapter(FragmentActivity activity, List<Product> productList,int isExternalRetailer,
                                                   OnListFragmentInteractionListener listener) {
        this.mActivity = activity;
        this.productList = productList;
        this.mListener = listener;
        this.isExternalRetailer =isExternalRetailer;
    }

    @Override
    public CreateOrderSMRecyclerViewOfflineAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_create_order_list_item, parent, false);
        return new CreateOrderSMRecyclerViewOfflineAdapter.ViewHolder(view);
    }

    /**
     * holder.product is set before any handler is attached, and the handlers read it from the
     * holder, so they act on the product bound at this moment.
     */
    @Override
    public void onBindViewHolder(final CreateOrderSMRecyclerViewOfflineAdapter.ViewHolder holder, final int position) {

        holder.product = productList.get(position);

        holder.title.setText(productList.get(position).getProductName());
        // PTR, quantity and amount are formatted outside the try below, so exceptions from them
        // are not caught here. Quantity ends in " Nos" and amount starts with a rupee sign.
        holder.ptr.setText(Constants.roundAmount(productList.get(position).getPtr()).toPlainString());
        holder.count.setText(Constants.roundAmount(productList.get(position).getQuantity()).toPlainString()+" Nos");
        holder.amount.setText(" ₹ "+Constants.roundAmount(productList.get(position).getAmount()).toPlainString());
        try {
            // The offer is shown after a slash only if it rounds to more than zero. For example,
            // scheme "X" with offer 2 shows "X/2", and with offer 0 shows "X". Any exception also
            // shows only the scheme.
            if (Constants.roundAmount(productList.get(position).getOffer()).compareTo(new BigDecimal(0))>0) {
                holder.offer.setText(productList.get(position).getScheme() + "/" + Constants.roundAmount(productList.get(position).getOffer()).toPlainString());
            }
            else
                holder.offer.setText(productList.get(position).getScheme());
        }
        catch (Exception e)
        {
            holder.offer.setText(productList.get(position).getScheme());
        }

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("test","edit");
                initiateUpdatePopupWindow(holder.product);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The delete runs only after Yes; No only cancels the dialog.
                new AlertDialog.Builder(mActivity)
                        .setMessage("Data will be removed. Are you sure?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // continue with delete
                                DBHelper db = new DBHelper(mActivity);
                                // The row is dropped from the list only when deleteProduct returns
                                // a value above zero. The broadcast after this block is sent in
                                // every case.
                                if(db.deleteProduct(holder.product.getId())>0)
                                {
                                    // The index used here is the one captured at the last bind of
                                    // this row.
                                    removeItem(position);
                                }
                                Intent intent = new Intent("updateMessage");
                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // close dialog
                                dialog.cancel();
                            }
                        })
                        .show();

            }
        });
        // A tap on the row body passes the bound product to the listener, separately from the two
        // icons.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Holds the row's child views, looked up once when the row is inflated. product changes with
     * each bind.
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
     * Drops the entry from productList and notifies the removal. The range notification rebinds
     * every row from position on, so each shifted row's delete handler captures its new, one-lower
     * index.
     */
    public void removeItem(int position) {

        productList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, productList.size());
    }

    /**
     * Builds and shows a full-screen popup to edit a product's quantity, offer and remarks.
     * Read-only labels and editable fields are filled from pro. Update validates the quantity,
     * writes back to pro and the database, reloads the rows and dismisses the popup; the close
     * icon dismisses without saving. A setup exception is printed and the method returns.
     */
    private void initiateUpdatePopupWindow(final Product pro) {

        try{
            //We need to get the instance of the LayoutInflater, use the context of this activity
            //Inflate the view from a predefined XML layout
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.edit_order_popup, null);
            // Passing true for focusable is what allows the popup's EditText fields to take
            // keyboard input.
            final PopupWindow updatePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,   ViewGroup.LayoutParams.MATCH_PARENT, true);
            // display the popup in the center
            updatePopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
            updatePopup.setOutsideTouchable(true);
            Button updateOrderButton = layout.findViewById(R.id.updateOrderButton);
            ImageView closeButton = layout.findViewById(R.id.updatePopupClose);
            TableRow expiryRow= layout.findViewById(R.id.expiryTableRow);

            TextView displayProdName= layout.findViewById(R.id.displayProdName);
            TextView displayCompany= layout.findViewById(R.id.displayCompany);
            TextView displayPtr= layout.findViewById(R.id.displayPtr);
            TextView displayOffer= layout.findViewById(R.id.displayOffer);
            TextView displayQty= layout.findViewById(R.id.displayQty);
            TextView displayMrp= layout.findViewById(R.id.displayMRP);
            TextView displayExpiry= layout.findViewById(R.id.displayExpiry);

            final EditText changeQty= layout.findViewById(R.id.changeQty);
            final EditText changeOffer= layout.findViewById(R.id.changeOffer);
            final EditText offerRemarks= layout.findViewById(R.id.offerRemarks);

            displayProdName.setText(pro.getProductName());
            displayCompany.setText(pro.getCompany());
            displayMrp.setText(pro.getMRP()   );
            displayExpiry.setText(pro.getExpiry());
            // The expiry row is made visible every time the popup opens.
            expiryRow.setVisibility(View.VISIBLE);

            // Separate try blocks keep one failing field from leaving the later fields empty.
            try {
                displayPtr.setText(Constants.roundAmount(pro.getPtr()).toPlainString());
            }
            catch (Exception e)
            {
                displayPtr.setText("");
            }

            try {
                offerRemarks.setText(pro.getRemarks());
            }
            catch (Exception e)
            {
                offerRemarks.setText("");
            }

            try {
                displayQty.setText(Constants.roundAmount(pro.getQuantity()).toPlainString());
                // Trailing zeros are dropped ("3.0" shows as "3"); a null quantity throws, and the
                // catch then shows "0".
                changeQty.setText(pro.getQuantity().stripTrailingZeros().toPlainString());
                // Places the cursor after the prefilled quantity.
                changeQty.setSelection(changeQty.getText().length());
            }
            catch (Exception e)
            {
                displayQty.setText("0");
                changeQty.setText("0");
                changeQty.setSelection(changeQty.getText().length());
            }

            try {
                displayOffer.setText(pro.getScheme());
                // Trailing zeros are dropped ("2.0" shows as "2"); a null offer falls back to "0"
                // in both the display and the input.
                changeOffer.setText(pro.getOffer().stripTrailingZeros().toPlainString());
                changeOffer.setSelection(changeOffer.getText().length());
            }
            catch (Exception e)
            {
                displayOffer.setText("0");
                changeOffer.setText("0");
                changeOffer.setSelection(changeOffer.getText().length());
            }


            updateOrderButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each value is parsed separately. Text that BigDecimal cannot parse,
                    // including an empty field, throws and leaves that value at zero.
                    BigDecimal qtyVal = new BigDecimal(0);
                    BigDecimal offerVal=new BigDecimal(0);
                    BigDecimal ptrVal=new BigDecimal(0);

                    try {
                        offerVal = new BigDecimal(changeOffer.getText().toString());
                    }
                    catch (Exception e)
                    {
                        offerVal = new BigDecimal(0);
                    }
                    try {
                        // PTR is read from the product rather than the form, through its string
                        // form. A null getPtr() throws here, so PTR, and with it the amount,
                        // becomes zero.
                        ptrVal = new BigDecimal(pro.getPtr().toString());
                    }
                    catch (Exception e)
                    {
                        ptrVal = new BigDecimal(0);
                    }
                    try {
                        qtyVal = new BigDecimal(changeQty.getText().toString());
                    }
                    catch (Exception e)
                    {
                        qtyVal = new BigDecimal(0);
                    }
                    // compareTo ignores scale, so "0", "0.0" and a blank field all fail this
                    // check; only a non-zero quantity is saved.
                    if(qtyVal.compareTo(new BigDecimal(0)) == 0)
                    {
                        Toast.makeText(mActivity,"Please fill the Quantity field...", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        try {

                            // pro is updated in memory before updateProduct runs. If the database
                            // call throws, pro keeps the new values while the popup remains open
                            // with the error toast.
                            pro.setQuantity(qtyVal);
                            pro.setOffer(offerVal);
                            // Amount is quantity times PTR; for example, 4 units at PTR 10.25 give
                            // 41.00. The offer is stored but does not change the amount.
                            pro.setAmount(qtyVal.multiply(ptrVal));
                            pro.setRemarks(offerRemarks.getText().toString());
                            DBHelper db = new DBHelper(mActivity);
                            db.updateProduct(pro);
                            Toast.makeText(mActivity, "Data Updated...", Toast.LENGTH_SHORT).show();
                            // Reloads all rows for the product's retailer from the database, so
                            // the list shows stored values everywhere after notifyDataSetChanged.
                            productList = db.getAllProductByRetailerId(pro.getRetailerId(),isExternalRetailer);
                            notifyDataSetChanged();
                            Intent intent = new Intent("updateMessage");
                            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

                            // The keyboard is closed with the clicked button's window token, then
                            // the popup is dismissed.
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            updatePopup.dismiss();
                        } catch (Exception e) {
                            Toast.makeText(mActivity, "Please fill all the field...", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });


            // Dismissing here throws away any typed changes; pro and the database are left as they
            // were.
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updatePopup.dismiss();

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
