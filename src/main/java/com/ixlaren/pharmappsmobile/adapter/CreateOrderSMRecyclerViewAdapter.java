/*
 * Shows the products of an order being built as list rows, each with name, PTR, quantity, amount
 * and scheme/offer, plus edit and delete icons. onBindViewHolder fills a ViewHolder from
 * productList and wires three click paths: edit opens a full-screen popup through
 * initiateUpdatePopupWindow, delete asks for confirmation and then calls DBHelper.deleteProduct
 * and removeItem, and a tap on the row goes to the OnListFragmentInteractionListener. A confirmed
 * delete and a saved edit both send a local "updateMessage" broadcast for receivers registered
 * elsewhere. productList starts as the caller's own list and is replaced by a fresh database query
 * after each saved edit.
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

public class CreateOrderSMRecyclerViewAdapter extends RecyclerView.Adapter<CreateOrderSMRecyclerViewAdapter.ViewHolder> {

    /**
     * Rows shown by the adapter. At first this is the very list passed to the constructor, so
     * clear and removeItem also change the caller's list. After a saved edit it is swapped for the
     * list returned by getAllProductByRetailerId, and the link to the caller's list is gone.
     */
    private List<Product> productList;
    /**
     * May be null; the row click checks for null before calling it.
     */
    private final OnListFragmentInteractionListener mListener;
    private FragmentActivity mActivity;
    /**
     * Read only as the second argument to getAllProductByRetailerId when the list is reloaded
     * after an edit.
     */
    private int isExternalRetailer;

    public CreateOrderSMRecyclerViewAdapter(FragmentActivity activity, List<Product> productList,int isExternalRetailer,
                             OnListFragmentInteractionListener listener) {
        this.mActivity = activity;
        this.productList = productList;
        this.mListener = listener;
        this.isExternalRetailer =isExternalRetailer;
    }

    @Override
    public CreateOrderSMRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_create_order_list_item, parent, false);
        return new CreateOrderSMRecyclerViewAdapter.ViewHolder(view);
    }
    /**
     * Empties productList in place and redraws every row. Until the first saved edit the list is
     * shared with the caller, so the caller sees it empty too.
     */
    public void clear()
    {
        productList.clear();
        notifyDataSetChanged();
    }
    /**
     * The row's Product is stored in the holder before the listeners are wired, so the edit,
     * delete and row clicks act on the product bound at this moment.
     */
    @Override
    public void onBindViewHolder(final CreateOrderSMRecyclerViewAdapter.ViewHolder holder, final int position) {

        holder.product = productList.get(position);

        holder.title.setText(productList.get(position).getProductName());
        // These three lines sit outside the try below, so an exception from them is not caught
        // here. Quantity gets a " Nos" suffix and amount a rupee prefix.
        holder.ptr.setText(Constants.roundAmount(productList.get(position).getPtr()).toPlainString());
        holder.count.setText(Constants.roundAmount(productList.get(position).getQuantity()).toPlainString()+" Nos");
        holder.amount.setText(" ₹ "+Constants.roundAmount(productList.get(position).getAmount()).toPlainString());
        try {
            // The offer is appended after a slash only when it rounds above zero. For example,
            // scheme "X" with offer 2 shows "X/2", and offer 0 shows just "X". Any exception here
            // falls back to the scheme alone.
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
                // Nothing is deleted until Yes is pressed; No only cancels the dialog.
                new AlertDialog.Builder(mActivity)
                        .setMessage("Data will be removed. Are you sure?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // continue with delete
                                DBHelper db = new DBHelper(mActivity);
                                // The row leaves the list only when deleteProduct returns a value
                                // above zero. The broadcast below is sent either way.
                                if(db.deleteProduct(holder.product.getId())>0)
                                {
                                    // position is the index captured when this row was last bound.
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
        // A tap anywhere else on the row hands the bound product to the listener; the edit and
        // delete icons have their own listeners.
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
     * Caches the row's views once per inflated row. product is reassigned on every bind so that
     * listeners can reach the current item.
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
     * Removes the entry from productList, then tells RecyclerView which row left. The range update
     * rebinds the rows from position onward, so the positions captured in their delete listeners
     * pick up their new, one-lower indices.
     */
    public void removeItem(int position) {

        productList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, productList.size());
    }

    /**
     * Opens a full-screen popup for editing one product's quantity, offer and remarks. The
     * product's details are copied into read-only labels and editable fields. Update parses the
     * fields, writes them back to pro and the database, reloads the list and closes the popup; the
     * close icon only dismisses it. Any exception during setup is printed and the method returns.
     */
    private void initiateUpdatePopupWindow(final Product pro) {

        try{
            //We need to get the instance of the LayoutInflater, use the context of this activity
            //Inflate the view from a predefined XML layout
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.edit_order_popup, null);
            // The fourth argument makes the popup focusable, which lets its EditText fields
            // receive keyboard input.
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
            // The expiry row is forced visible each time the popup opens.
            expiryRow.setVisibility(View.VISIBLE);

            // Each group below has its own try, so a failure in one field leaves the others
            // filled.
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
                // Trailing zeros are dropped, so a stored "3.0" shows as "3" and "2.5" as "2.5"; a
                // null quantity throws and the catch below shows "0" in both fields.
                changeQty.setText(pro.getQuantity().stripTrailingZeros().toPlainString());
                // Moves the cursor to the end of the prefilled text.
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
                // Same rule as quantity: the offer, read back as e.g. "2.0", shows as "2"; a null
                // offer resets the offer display and field to "0".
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
                    // Each value is parsed on its own. An empty or non-numeric entry makes the
                    // BigDecimal constructor throw NumberFormatException, and that value falls
                    // back to zero.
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
                        // PTR comes from the product's string form, not from an input field. If
                        // getPtr() returns null the call throws, PTR becomes zero, and the amount
                        // below becomes zero too.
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
                    // compareTo ignores scale, unlike equals. So "0", "0.00" and an empty field
                    // (parsed as zero) all count as a missing quantity and stop the save.
                    if(qtyVal.compareTo(new BigDecimal(0)) == 0)
                    {
                        Toast.makeText(mActivity,"Please fill the Quantity field...", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        try {

                            // The product object is changed before the database write. If
                            // updateProduct throws, these new values stay on pro while the popup
                            // stays open with the error toast.
                            pro.setQuantity(qtyVal);
                            pro.setOffer(offerVal);
                            // Amount is quantity times PTR; for example, quantity 3 and PTR 12.50
                            // give 37.50. The offer does not enter the amount.
                            pro.setAmount(qtyVal.multiply(ptrVal));
                            pro.setRemarks(offerRemarks.getText().toString());
                            DBHelper db = new DBHelper(mActivity);
                            db.updateProduct(pro);
                            Toast.makeText(mActivity, "Data Updated...", Toast.LENGTH_SHORT).show();
                            // Swaps in a fresh list read from the database for this retailer.
                            // After notifyDataSetChanged, every row shows stored values, not just
                            // the edited one.
                            productList = db.getAllProductByRetailerId(pro.getRetailerId(),isExternalRetailer);
                            notifyDataSetChanged();
                            Intent intent = new Intent("updateMessage");
                            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

                            // The keyboard is hidden using the Update button's window token before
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


            // Closing discards any edits; nothing is written to pro or the database.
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
