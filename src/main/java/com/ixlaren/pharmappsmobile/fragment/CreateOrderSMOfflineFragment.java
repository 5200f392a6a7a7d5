/*
 * Builds the salesman's offline order screen, handing most of the view wiring and data work to a
 * SalesmanCommonFunction helper. onCreateView hides the host's two floating buttons, inflates the
 * layout, registers a local broadcast receiver and creates the helper. onActivityCreated then
 * fills that helper with the session and the on-screen views, sets up the retailer, product and
 * send controls, and may preload a retailer from the arguments, coming either from a pending-order
 * screen or from a QR scan. Each "updateMessage" broadcast recomputes totals from the local
 * database and shows or hides the send button.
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.custom.DBHelper;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.custom.SalesmanCommonFunction;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Product;
import com.ixlaren.pharmappsmobile.model.Retailer;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.List;

public class CreateOrderSMOfflineFragment extends Fragment {

    /**
     * Bundle keys used by newInstance to store its two strings, and read back by onCreate into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * A single request tag shared by every instance of this class, because it is static; it is
     * passed to the helper's setup and load calls.
     */
    private static final Object TAG = new Object();
    private String mParam1;
    private String mParam2;

    /**
     * The host activity, set in onAttach and cleared in onDetach; it is handed to every helper
     * call that takes a listener.
     */
    private OnListFragmentInteractionListener mListener;
    /**
     * Created in onCreateView and filled in onActivityCreated, so the receiver and click handler
     * rely on onCreateView having run first.
     */
    private SalesmanCommonFunction salesmanCommon;

    public CreateOrderSMOfflineFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the two strings into an arguments Bundle under ARG_PARAM1 and ARG_PARAM2 and returns
     * the fragment that carries them.
     */
    public static CreateOrderSMFragment newInstance(String param1, String param2) {
        CreateOrderSMFragment fragment = new CreateOrderSMFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host activity's layout must contain both R.id.fab and R.id.fabQR, since hide() is
        // called on each lookup result without a check.
        FloatingActionButton fabButton = getActivity().findViewById(R.id.fab);
        fabButton.hide();
        FloatingActionButton fabQRButton = getActivity().findViewById(R.id.fabQR);
        fabQRButton.hide();
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_create_order_salesman_offline, container, false);

        // Each "updateMessage" local broadcast refreshes the totals and the send button through
        // mMessageReceiver; it is registered every time the view is created and unregistered in
        // onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("updateMessage"));
        // Created here so that onActivityCreated, which runs later, can give it the session and
        // the views.
        salesmanCommon = new SalesmanCommonFunction();
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The order matters: the session is stored first, checkLogin runs on it, and only then are
        // the user details read from that same session.
        salesmanCommon.setSession(new SessionManager(getActivity()));
        salesmanCommon.getSession().checkLogin();
        salesmanCommon.setUserData(salesmanCommon.getSession().getUserDetails());
        // These views are found through the activity and not through the inflated view, which
        // works because by onActivityCreated the fragment's layout is part of the activity's
        // hierarchy.
        salesmanCommon.setAddProductButton(getActivity().findViewById(R.id.addProductButton));
        salesmanCommon.setSendProductPopupButton(getActivity().findViewById(R.id.sendProductPopupBtn));
        salesmanCommon.setAddProductCount(getActivity().findViewById(R.id.addProductCount));
        salesmanCommon.setTotalAmount(getActivity().findViewById(R.id.totalAmount));
        salesmanCommon.setTotalCount(getActivity().findViewById(R.id.totalCount));
        salesmanCommon.setShowRetailerData(getActivity().findViewById(R.id.showRetailerData));
        salesmanCommon.setRetailerListTextView(getActivity().findViewById(R.id.retailerListTextView));
        salesmanCommon.setProductListTextView(getActivity().findViewById(R.id.productTextView));
        salesmanCommon.setAddProductIcon(getActivity().findViewById(R.id.addProductIcon));
        salesmanCommon.setRetailerBlock(getActivity().findViewById(R.id.retailerBlock));
        // A tap leads to one of three outcomes. With a selected retailer object and non-empty
        // retailer text plus a selected product and non-empty product text, the item is added.
        // With only a valid retailer, focus moves to the product field with a prompt. Otherwise
        // focus moves to the retailer field. For example, retailer "A" selected but no product
        // leads to "Please Select a Product...".
        salesmanCommon.getAddProductIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both names start empty so that a failed text read counts as "nothing selected" and
                // not as a crash.
                String retailerName = "";
                String productName = "";
                try {
                    retailerName = salesmanCommon.getRetailerListTextView().getText().toString();
                } catch (Exception e) {

                }
                try {
                    productName = salesmanCommon.getProductListTextView().getText().toString();
                } catch (Exception e) {
                }
                try {
                    // A selection counts only when both the stored object is non-null and its text
                    // field is non-empty. If the user clears the field, it counts as unselected
                    // even though the object is still stored.
                    if (salesmanCommon.getSelectedRetailer() != null && !retailerName.isEmpty() && salesmanCommon.getSelectedProduct() != null && !productName.isEmpty()) {
                        salesmanCommon.performAddAction(view, getActivity(), getContext(), mListener);
                    } else if (salesmanCommon.getSelectedRetailer() != null && !retailerName.isEmpty()) {
                        salesmanCommon.getProductListTextView().requestFocus();
                        Toast.makeText(getContext(), "Please Select a Product...", Toast.LENGTH_SHORT).show();
                    } else {
                        salesmanCommon.getRetailerListTextView().requestFocus();
                        Toast.makeText(getContext(), "Please Select a Retailer...", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                }
            }
        });
        // Sets up stockist data, the offline retailer autocomplete, the add button and the send
        // popup, in that order, before any preload from the arguments.
        salesmanCommon.initiateStockistFromSalesmanData();
        salesmanCommon.initiateRetailerListAutoCompleteOffline(getActivity(), getContext(), mListener);
        salesmanCommon.initiateAddProductButton(getActivity(), getContext(), TAG, mListener);
        salesmanCommon.initiateSendProductPopup(true, getActivity(), getContext(), TAG, mListener);
        // The argument reads sit inside a try. If there are no arguments, or the retailer id
        // cannot be parsed, the exception is swallowed and no preload happens.
        try{
            int flag = getArguments().getInt("flag", 0);
            boolean flagFromQRScreen = getArguments().getBoolean("isFromQRScreen", false);
            String stockistIdQR = getArguments().getString("stockistId");
            // flag 1 means a pending-order screen opened this fragment. The helper flag is set to
            // true first so that startLoadingDataFromPendingOrderScreen takes its preload branch.
            if(flag == 1) {
                salesmanCommon.setNeedToLoadExternalRetFlag(true);
                if (getArguments().getInt("isExternalRetailer", 0) == 1) {
                    startLoadingDataFromPendingOrderScreen();
                } else {
                    startLoadingDataFromPendingOrderScreen();
                }
            } else if(flagFromQRScreen){
                salesmanCommon.setNeedToLoadExternalRetFlag(true);
                // The QR retailer id defaults to 0 when "qrCodeData" is missing.
                int retailerIdQR = getArguments().getInt("qrCodeData", 0);
                salesmanCommon.loadRetailerDataByIDOffline(getActivity(), getActivity(), TAG, mListener , retailerIdQR);
            }
        }catch(Exception e){}

    }

    /**
     * When the helper flag is set, this enables the product controls and builds a Retailer from
     * the arguments. It then selects that retailer, shows its name, clears the flag and loads that
     * retailer's products. When the flag is not set, it only reloads the products.
     */
    private void startLoadingDataFromPendingOrderScreen() {
        if (salesmanCommon.isNeedToLoadExternalRetFlag()) {
            salesmanCommon.getAddProductButton().setEnabled(true);
            salesmanCommon.getAddProductCount().setEnabled(true);
            salesmanCommon.getProductListTextView().setEnabled(true);
            Retailer retailer = new Retailer();
            // "id" arrives as a String and is parsed here. A non-numeric or missing value throws
            // before the retailer is selected.
            retailer.setRetailerId(Integer.parseInt(getArguments().getString("id")));
            retailer.setName(getArguments().getString("retailername"));
            retailer.setRetailerLoc(getArguments().getString("retailerloc"));
            // The same "retailerloc" argument fills both location fields.
            retailer.setExactLocation(getArguments().getString("retailerloc"));
            retailer.setContactNo(getArguments().getString("contactNo"));
            retailer.setIsExternalRetailer(getArguments().getInt("isExternalRetailer"));
            salesmanCommon.setSelectedRetailer(retailer);
            // For an external retailer the name is written only if the helper has an external
            // retailer text view; otherwise it goes into the normal retailer field.
            if(getArguments().getInt("isExternalRetailer", 0) == 1) {
                if (salesmanCommon.getExternalRetailerListTextView() != null) {
                    salesmanCommon.getExternalRetailerListTextView().setText(salesmanCommon.getSelectedRetailer().getName());
                }
            } else{
                salesmanCommon.getRetailerListTextView().setText(salesmanCommon.getSelectedRetailer().getName());
            }
            // The flag is cleared before products load, so a later call takes the reload-only
            // branch.
            salesmanCommon.setNeedToLoadExternalRetFlag(false);
            salesmanCommon.loadProductDataByRetailerId(getActivity(), getContext(), mListener);
            salesmanCommon.initiateProductListAutoCompleteOffline(getActivity());
            salesmanCommon.getProductListTextView().requestFocus();
        } else {
            salesmanCommon.loadProductDataByRetailerId(getActivity(), getContext(), mListener);
        }
    }


    /**
     * Runs only while a retailer is selected and the fragment still has a context. It reads the
     * amount sum and item count for that retailer, passing 0 as the second argument, and shows
     * them. The send button is shown only if the retailer has at least one stored product, so a
     * retailer with 0 stored products leaves it GONE.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (salesmanCommon.getSelectedRetailer() != null && getContext() != null) {
                salesmanCommon.getTotalAmount().setText("Total Amount:  ₹ " + Constants.roundAmount(new DBHelper(getContext()).getProductSumByRetailerId(salesmanCommon.getSelectedRetailer().getRetailerId(), 0)).toPlainString());
                salesmanCommon.getTotalCount().setText(new DBHelper(getContext()).getProductTypeCountByRetailerId(salesmanCommon.getSelectedRetailer().getRetailerId(), 0) + " Items");
                List<Product> tblProducts = new DBHelper(context).getAllProductByRetailerId(salesmanCommon.getSelectedRetailer().getRetailerId(),  salesmanCommon.isExternalRetailer());
                if (tblProducts == null || tblProducts.isEmpty() || tblProducts.size() == 0) {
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

    /**
     * Forwards the product to the host only while attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(Product product) {
        if (mListener != null) {
            mListener.onListFragmentInteraction(product);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Balances the registration made in onCreateView, so each created view gets exactly one
        // receiver registration.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void cancelOrderData() {
    }

}
