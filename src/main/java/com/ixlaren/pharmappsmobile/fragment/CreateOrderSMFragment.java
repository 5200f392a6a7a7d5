/*
 * The fragment wires the layout's views into one SalesmanCommonFunction helper, which then holds
 * the screen's shared state: the selected retailer and product, the external-retailer checkbox and
 * the cart totals. onCreateView creates that helper and registers a local receiver.
 * onActivityCreated hands the helper the views and listeners, then picks the start path from the
 * arguments: a pending order when flag is 1, or a scanned retailer when isFromQRScreen is set. The
 * receiver refreshes the totals whenever the cart changes, and onDestroyView removes it, so there
 * is one registration per view.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.custom.DBHelper;
import com.ixlaren.pharmappsmobile.custom.DelayAutoCompleteTextView;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.custom.SalesmanCommonFunction;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Product;
import com.ixlaren.pharmappsmobile.model.Retailer;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.List;

/**
 * The salesman's create-order screen while fast mode is off: retailers and products come from the
 * server, walk-in ("external") retailers can be searched or added, and Send uploads the order with
 * the device's location. The online twin of CreateOrderSMOfflineFragment, with the same arguments.
 */
public class CreateOrderSMFragment extends Fragment {

    /**
     * A static object, so every instance of this fragment shares it; it is passed to each helper
     * call that takes a tag.
     */
    private static final Object TAG = new Object();

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so a listener that runs
     * after detach would pass null to the helper.
     */
    private OnListFragmentInteractionListener mListener;
    /**
     * Created in onCreateView and filled in onActivityCreated. Every listener below reads and
     * writes the screen state through it, so it must exist before onActivityCreated runs, and the
     * fragment lifecycle ensures that order.
     */
    private SalesmanCommonFunction salesmanCommon;

    public CreateOrderSMFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The floating buttons belong to the host activity, so they are looked up there and hidden
        // while this screen is shown.
        FloatingActionButton fabButton = getActivity().findViewById(R.id.fab);
        fabButton.hide();
        FloatingActionButton fabQRButton = getActivity().findViewById(R.id.fabQR);
        fabQRButton.hide();
        View v = inflater.inflate(R.layout.fragment_create_order_salesman, container, false);
        // Paired with the unregister in onDestroyView, so each created view holds exactly one
        // registration; the "updateMessage" broadcast drives mMessageReceiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("updateMessage"));
        salesmanCommon = new SalesmanCommonFunction();
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        salesmanCommon.setSession(new SessionManager(getActivity()));
        salesmanCommon.getSession().checkLogin();
        salesmanCommon.setUserData(salesmanCommon.getSession().getUserDetails());
        // The views are found through the activity rather than through v; by onActivityCreated the
        // fragment's view is part of the activity's hierarchy, so the lookup reaches them.
        salesmanCommon.setAddProductButton(getActivity().findViewById(R.id.addProductButton));
        salesmanCommon.setSendProductPopupButton(getActivity().findViewById(R.id.sendProductPopupBtn));
        salesmanCommon.setAddProductCount(getActivity().findViewById(R.id.addProductCount));
        salesmanCommon.setTotalAmount(getActivity().findViewById(R.id.totalAmount));
        salesmanCommon.setTotalCount(getActivity().findViewById(R.id.totalCount));
        salesmanCommon.setShowRetailerData(getActivity().findViewById(R.id.showRetailerData));
        salesmanCommon.setRetailerListTextView(getActivity().findViewById(R.id.retailerListTextView));
        salesmanCommon.setExternalRetailerListTextView(getActivity().findViewById(R.id.externalRetailerListTextView));
        salesmanCommon.setProductListTextView(getActivity().findViewById(R.id.productTextView));
        salesmanCommon.setAddProductIcon(getActivity().findViewById(R.id.addProductIcon));
        salesmanCommon.setRetailerBlock(getActivity().findViewById(R.id.retailerBlock));
        salesmanCommon.setExternalRetailerBlock(getActivity().findViewById(R.id.externalRetailerBlock));
        salesmanCommon.setIsExternalRetailer(getActivity().findViewById(R.id.isExternalRetailer));
        salesmanCommon.setAddExternalRetailerPopup(getActivity().findViewById(R.id.addExternalRetailer));
        // The checkbox switches between the registered and the external retailer search. The cart
        // is keyed by retailer and checkbox state, so the selection starts again.
        salesmanCommon.getIsExternalRetailer().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                salesmanCommon.getRetailerBlock().setVisibility(isChecked ? View.GONE : View.VISIBLE);
                salesmanCommon.getExternalRetailerBlock().setVisibility(isChecked ? View.VISIBLE : View.GONE);
                salesmanCommon.setSelectedRetailer(null);
                salesmanCommon.getRetailerListTextView().setText("");
                salesmanCommon.getExternalRetailerListTextView().setText("");
                salesmanCommon.loadProductDataByRetailerId(getActivity(), getContext(), mListener);
            }
        });
        salesmanCommon.getAddExternalRetailerPopup().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salesmanCommon.showExternalRetailerPopup(getActivity(), getContext(), TAG, mListener);
            }
        });
        // The catalogue lists the stockist's products, narrowed by the text in the product field.
        getActivity().findViewById(R.id.viewStockistProducts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id sent with the product text is the logged-in user's "Id" from the session
                // details.
                salesmanCommon.loadSalesManProductSearch(getActivity(), getContext(), TAG, mListener,
                        salesmanCommon.getProductListTextView().getText().toString(), salesmanCommon.getUserData().get("Id"));
            }
        });
        salesmanCommon.getAddProductIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isExternalRetailer() yields an int; 1 means the external field holds the
                // retailer name, and any other value means the registered field does.
                DelayAutoCompleteTextView retailerView = salesmanCommon.isExternalRetailer() == 1
                        ? salesmanCommon.getExternalRetailerListTextView() : salesmanCommon.getRetailerListTextView();
                // Both names start empty, so if getText fails they stay empty and the checks below
                // fall through to a prompt instead of crashing.
                String retailerName = "";
                String productName = "";
                try {
                    retailerName = retailerView.getText().toString();
                } catch (Exception e) {
                }
                try {
                    productName = salesmanCommon.getProductListTextView().getText().toString();
                } catch (Exception e) {
                }
                try {
                    // A retailer counts only when both the selected object and the visible text
                    // are present. For example, a retailer that was chosen and whose text was then
                    // cleared gives the "Please Select a Retailer..." prompt.
                    if (salesmanCommon.getSelectedRetailer() != null && !retailerName.isEmpty() && salesmanCommon.getSelectedProduct() != null && !productName.isEmpty()) {
                        salesmanCommon.performAddAction(view, getActivity(), getContext(), mListener);
                    } else if (salesmanCommon.getSelectedRetailer() != null && !retailerName.isEmpty()) {
                        salesmanCommon.getProductListTextView().requestFocus();
                        Toast.makeText(getContext(), "Please Select a Product...", Toast.LENGTH_SHORT).show();
                    } else {
                        retailerView.requestFocus();
                        Toast.makeText(getContext(), "Please Select a Retailer...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        });
        // The helper is set up in this order: stockist first, then both retailer autocompletes,
        // the add button and the send popup. All of this happens before either argument path below
        // can select a retailer.
        salesmanCommon.initiateStockistFromSalesmanData();
        salesmanCommon.initiateRetailerListAutoComplete(getActivity(), getContext(), mListener);
        salesmanCommon.initiateExternalRetailerListAutoComplete(getActivity(), getContext(), mListener);
        salesmanCommon.initiateAddProductButton(getActivity(), getContext(), TAG, mListener);
        salesmanCommon.initiateSendProductPopup(false, getActivity(), getContext(), TAG, mListener);
        try {
            // Without arguments, getArguments() is null; the NullPointerException lands in the
            // catch below and the screen opens with nothing preselected.
            int flag = getArguments().getInt("flag", 0);
            boolean flagFromQRScreen = getArguments().getBoolean("isFromQRScreen", false);
            if (flag == 1) {
                salesmanCommon.setNeedToLoadExternalRetFlag(true);
                // An external retailer's pending order opens with the external search ticked.
                if (getArguments().getInt("isExternalRetailer", 0) == 1) {
                    // Checking the box fires the listener above (when the state actually changes),
                    // and that listener clears the selected retailer. Doing it before
                    // startLoadingDataFromPendingOrderScreen keeps the clearing from wiping the
                    // retailer that method loads.
                    salesmanCommon.getIsExternalRetailer().setChecked(true);
                }
                // The flag was just set, so this takes the branch that builds the retailer from
                // the arguments.
                startLoadingDataFromPendingOrderScreen();
            } else if (flagFromQRScreen) {
                salesmanCommon.setNeedToLoadExternalRetFlag(true);
                // A missing qrCodeData gives 0, which is still passed on as the retailer id.
                int retailerIdQR = getArguments().getInt("qrCodeData", 0);
                // The activity is passed both as the activity and as the context here.
                salesmanCommon.loadRetailerDataByID(getActivity(), getActivity(), TAG, mListener, retailerIdQR);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the pending order's retailer from the arguments and its products.
     */
    private void startLoadingDataFromPendingOrderScreen() {
        // True only when onActivityCreated set it just before the call; otherwise only the
        // products are reloaded for whatever retailer is selected.
        if (salesmanCommon.isNeedToLoadExternalRetFlag()) {
            salesmanCommon.getAddProductButton().setEnabled(true);
            salesmanCommon.getAddProductCount().setEnabled(true);
            salesmanCommon.getProductListTextView().setEnabled(true);
            Retailer retailer = new Retailer();
            // "id" arrives as a string. A missing or non-numeric value throws
            // NumberFormatException, which reaches the catch in onActivityCreated and skips the
            // rest of this setup.
            retailer.setRetailerId(Integer.parseInt(getArguments().getString("id")));
            retailer.setName(getArguments().getString("retailername"));
            retailer.setRetailerLoc(getArguments().getString("retailerloc"));
            // The same retailerloc value fills both the location and the exact location.
            retailer.setExactLocation(getArguments().getString("retailerloc"));
            retailer.setContactNo(getArguments().getString("contactNo"));
            // Read without a default, so a missing key gives 0, which the checks treat as a
            // registered retailer.
            retailer.setIsExternalRetailer(getArguments().getInt("isExternalRetailer"));
            salesmanCommon.setSelectedRetailer(retailer);
            if (getArguments().getInt("isExternalRetailer", 0) == 1) {
                salesmanCommon.getExternalRetailerListTextView().setText(retailer.getName());
            } else {
                salesmanCommon.getRetailerListTextView().setText(retailer.getName());
            }
            // Cleared so that later calls only reload the products.
            salesmanCommon.setNeedToLoadExternalRetFlag(false);
            salesmanCommon.loadProductDataByRetailerId(getActivity(), getContext(), mListener);
            salesmanCommon.initiateProductListAutoComplete(getActivity());
            salesmanCommon.getProductListTextView().requestFocus();
        } else {
            salesmanCommon.loadProductDataByRetailerId(getActivity(), getContext(), mListener);
        }
    }

    /**
     * Recomputes the total amount, item count and the send button for the selected retailer after
     * a cart line is edited or deleted.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can arrive with no retailer chosen, or after the fragment has lost its
            // context; in both cases the display is left unchanged.
            if (salesmanCommon.getSelectedRetailer() != null && getContext() != null) {
                int retailerId = salesmanCommon.getSelectedRetailer().getRetailerId();
                int isExternal = salesmanCommon.isExternalRetailer();
                // Totals and counts are looked up for the same retailer id and checkbox state that
                // key the cart. toPlainString keeps the rounded amount out of exponent notation.
                salesmanCommon.getTotalAmount().setText("Total Amount:  ₹ " + Constants.roundAmount(new DBHelper(getContext()).getProductSumByRetailerId(retailerId, isExternal)).toPlainString());
                salesmanCommon.getTotalCount().setText(new DBHelper(getContext()).getProductTypeCountByRetailerId(retailerId, isExternal) + " Items");
                // This call uses the receiver's own context. A null or empty list hides Send, so
                // an order with no lines cannot be opened for sending.
                List<Product> tblProducts = new DBHelper(context).getAllProductByRetailerId(retailerId, isExternal);
                if (tblProducts == null || tblProducts.isEmpty()) {
                    salesmanCommon.getSendProductPopupButton().setVisibility(View.GONE);
                } else {
                    salesmanCommon.getSendProductPopupButton().setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the listener that the helper calls
        // pass around.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so a destroyed view no longer receives cart
        // updates.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
