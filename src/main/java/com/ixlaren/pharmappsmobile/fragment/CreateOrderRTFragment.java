/*
 * Lets a retailer build an order for one stockist and send it to the order service. Product lines
 * are kept per stockist in a local store through DBHelper. The flow runs in this order: pick a
 * stockist, then a product limited to that stockist, then enter a quantity and add or update the
 * stored line, and the list reloads. The send button opens a confirmation popup whose spinners set
 * the payment terms and delivery type. The lines are then posted in batches that share one server
 * order number, and a final request closes the order and clears the stockist's stored lines. The
 * current stockist, product, spinner choices and progress dialog are shared fields that all of
 * these steps read and reset.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.adapter.CreateOrderRTRecyclerViewAdapter;
import com.ixlaren.pharmappsmobile.adapter.ProductAutoCompleteAdapter;
import com.ixlaren.pharmappsmobile.adapter.StockAutoCompleteAdapter;
import com.ixlaren.pharmappsmobile.custom.DBHelper;
import com.ixlaren.pharmappsmobile.custom.DelayAutoCompleteTextView;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Product;
import com.ixlaren.pharmappsmobile.model.Stockist;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activities containing this fragment MUST implement the {@link com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener}
 * interface.
 */
public class CreateOrderRTFragment extends Fragment {

    // Tag set on the requests
    private static final Object TAG = new Object();
    /**
     * Set in onAttach from the host activity and cleared in onDetach; it is handed to the list
     * adapter and used by onButtonPressed.
     */
    private OnListFragmentInteractionListener mListener;
    /**
     * Bundle keys that newInstance writes and onCreate reads back, so the values survive when the
     * framework recreates the fragment.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * A value of 1 or less lays the product list out as a single column; anything larger makes it
     * a grid with that many columns.
     */
    private int mColumnCount = 1;

    /**
     * These views are looked up through the activity in onActivityCreated, so every handler below
     * assumes that method has run.
     */
    private Button addProductButton;
    private Button sendProductPopupButton;
    private EditText addProductCount;
    private TextView totalAmount;
    private TextView totalCount;
    /**
     * Stockist search box; picking an entry sets selectedStock and builds the product search for
     * that stockist.
     */
    DelayAutoCompleteTextView stockListTextView;
    DelayAutoCompleteTextView productListTextView;
    private Button addProductIcon;
    /**
     * Progress dialog shared by the two network steps; each step shows a new one and every exit
     * path of the step dismisses it.
     */
    ProgressDialog pd;
    /**
     * Confirmation popup; the cancel popup and a successful final request both dismiss it.
     */
    private PopupWindow orderPopup;
    PopupWindow cancelOrderPopup;

    RequestQueue requestQueue;
    SessionManager session;
    HashMap<String, String> userData;
    /**
     * Stockist whose stored lines are shown, totalled and sent; null until one is picked in the
     * stockist search.
     */
    Stockist selectedStock = null;
    /**
     * Product picked in the product search; set back to null after each add and whenever the list
     * reloads.
     */
    Product selectedProduct = null;
    /**
     * Hold the spinner choices from the confirmation popup; they stay null until a spinner reports
     * a selection, and they are passed unchanged to both network steps.
     */
    String payTerms;
    String deliveryType;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CreateOrderRTFragment() {
    }

    @SuppressWarnings("unused")
    public static CreateOrderRTFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than fields, because only setArguments data is
        // restored when the fragment is rebuilt.
        CreateOrderRTFragment fragment = new CreateOrderRTFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; when none were set, both params keep their null default.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host's floating button is hidden while this screen is shown, because this screen
        // supplies its own add and send buttons.
        FloatingActionButton fab = getActivity().findViewById(R.id.fab);
        fab.hide();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_create_order_retailer, container, false);
        // The receiver is registered every time a view is created and unregistered in
        // onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("updateMessage"));
        return view;
    }

    /**
     * Our handler for received Intents. This will be called whenever an Intent
     * with an action named "updateMessage" is broadcasted.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Refreshes the footer from the stored lines of the current stockist. It sets the total
        // amount and item count, and shows the send button only while that stockist has at least
        // one stored line.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive while no stockist is chosen; the guard then skips the refresh.
            if (selectedStock != null && getContext() != null) {
                // toPlainString keeps the total out of scientific notation, so an amount such as
                // 1E+3 is shown as 1000.
                totalAmount.setText("Total Amount:  ₹ " + Constants.roundAmount(new DBHelper(getContext()).getProductSumByStockId(selectedStock.getStockistId())).toPlainString());
                totalCount.setText(new DBHelper(getContext()).getProductTypeCountByStockId(selectedStock.getStockistId()) + " Items");
                List<Product> prodList = new DBHelper(context).getAllProductByStockId(selectedStock.getStockistId());
                if (prodList != null && !prodList.isEmpty() && prodList.size() != 0) {
                    sendProductPopupButton.setVisibility(View.VISIBLE);
                } else {
                    sendProductPopupButton.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // checkLogin runs before the user details are read, so confirmOrderAfterSaveProduct can
        // later take the retailer id from userData.
        session = new SessionManager(getActivity());
        session.checkLogin();
        userData = session.getUserDetails();

        addProductButton = getActivity().findViewById(R.id.addProductButton);
        sendProductPopupButton = getActivity().findViewById(R.id.sendProductPopupBtn);
        addProductCount = getActivity().findViewById(R.id.addProductCount);
        totalAmount = getActivity().findViewById(R.id.totalAmount);
        totalCount = getActivity().findViewById(R.id.totalCount);
        stockListTextView = getActivity().findViewById(R.id.stockListTextView);
        productListTextView = getActivity().findViewById(R.id.productTextView);
        addProductIcon = getActivity().findViewById(R.id.addProductIcon);

        // The add icon picks one of three outcomes. With both a stockist and a product chosen it
        // adds the line. With only a stockist chosen it asks for a product. Otherwise it asks for
        // a stockist. In each case focus moves to the field that needs input.
        addProductIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (selectedStock != null
                            && stockListTextView.getText() != null
                            && !stockListTextView.getText().equals("")
                            && stockListTextView.getText().length() != 0 && selectedProduct != null
                            && productListTextView.getText() != null
                            && !productListTextView.getText().equals("")
                            && productListTextView.getText().length() != 0) {
                        performAddAction(v);
                    } else if (selectedStock != null && stockListTextView.getText() != null
                            && !stockListTextView.getText().equals("")
                            && stockListTextView.getText().length() != 0) {
                        productListTextView.requestFocus();

                        Toast.makeText(getContext(),"Please Select a Product...",Toast.LENGTH_SHORT).show();
                    }else{
                        stockListTextView.requestFocus();
                        Toast.makeText(getContext(),"Please Select a Stockist...",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }

            }
        });


        // The stockist search must be wired first. The product search is only built once a
        // stockist is picked, and the add and send buttons act on that stockist.
        initiateStockListAutoComplete();
        initiateAddProductButton();
        initiateSendProductPopup();

    }


    /**
     * Returns the stored lines for the current stockist and resets the product entry fields. It
     * also sets the footer. With a stockist whose id is non-zero, it fills in the totals and
     * enables product entry. With no stockist or id 0, it clears the totals, disables entry, and
     * returns an empty list. In every case the send button is visible only when the returned list
     * has items.
     */
    private List<Product> getProductListFromDb() {

        List<Product> prodList = new ArrayList<>();
        if (selectedStock != null && selectedStock.getStockistId() != 0) {
            prodList = new DBHelper(getContext()).getAllProductByStockId(selectedStock.getStockistId());
            totalAmount.setText("Total Amount:  ₹ " + Constants.roundAmount(new DBHelper(getContext()).getProductSumByStockId(selectedStock.getStockistId())).toPlainString());
            totalCount.setText(new DBHelper(getContext()).getProductTypeCountByStockId(selectedStock.getStockistId()) + " Items");

            // Any half-entered product is dropped, so a reload never leaves a product name on
            // screen for a different stockist.
            addProductCount.setText("");
            selectedProduct = null;
            productListTextView.setText("");

            addProductButton.setEnabled(true);
            addProductCount.setEnabled(true);
            productListTextView.setEnabled(true);
        }else{
            totalAmount.setText("");
            totalCount.setText(" ");

            addProductCount.setText("");
            selectedProduct = null;
            productListTextView.setText("");

            addProductButton.setEnabled(false);
            addProductCount.setEnabled(false);
            productListTextView.setEnabled(false);
        }
        if (prodList != null && !prodList.isEmpty() && prodList.size() != 0) {
            sendProductPopupButton.setVisibility(View.VISIBLE);
        } else {
            sendProductPopupButton.setVisibility(View.GONE);
        }
        return prodList;

    }

    /**
     * Rebuilds the list adapter from the database each time rather than editing the old one, so
     * the screen always matches the stored lines after an add, update, cancel or placed order.
     */
    private void loadProductDataByStockId() {
        List<Product> prodList = getProductListFromDb();

        RecyclerView recyclerView = getActivity().findViewById(R.id.screen_body);

        // Set the adapter
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), mColumnCount));
        }
        // The list adapter receives the activity listener, so taps on list rows reach the host.
        recyclerView.setAdapter(new CreateOrderRTRecyclerViewAdapter(getActivity(), prodList, mListener));

    }

    /**
     * Saves the entered quantity for the selected product under the selected stockist. An existing
     * line for that product and stockist is updated; otherwise a new line is inserted. Any
     * exception is caught and reported with a toast, including a quantity that BigDecimal cannot
     * parse or a missing product.
     */
    private void performAddAction(View v) {
        DBHelper dbHelper = new DBHelper(getContext());
        String prodQtyStr = addProductCount.getText().toString();
        try {
            if (prodQtyStr != null && !prodQtyStr.isEmpty() && !prodQtyStr.equals("")) {

                // Line amount is quantity times the product's ptr value; for example, quantity 3
                // with a ptr of 12.50 gives 37.50.
                BigDecimal prodQtyBigDecimal = new BigDecimal(prodQtyStr);
                // The rate is parsed from ptr's string form, so a null product or null ptr throws
                // here and lands in the outer catch.
                BigDecimal prodRateBigDecimal = new BigDecimal(selectedProduct.getPtr().toString());
                if (selectedStock != null && selectedProduct != null) {

                    // Each stockist has at most one line per product. This lookup chooses between
                    // updating that line and inserting a new one.
                    Product tempProd = dbHelper.getProductByProductIdAndStockId(selectedProduct.getProductId(), selectedStock.getStockistId());
                    if (tempProd != null) {
                        tempProd.setStockId(selectedStock.getStockistId());
                        // The quantity replaces the stored one rather than adding to it. Entering
                        // 5 for a product already stored with 3 leaves 5.
                        tempProd.setQuantity(prodQtyBigDecimal);
                        tempProd.setAmount(prodQtyBigDecimal.multiply(prodRateBigDecimal));

                        // Descriptive fields are copied from the freshly picked product, so the
                        // stored line shows the latest company, label, MRP and expiry.
                        tempProd.setCompany(selectedProduct.getCompany());
                        tempProd.setLable(selectedProduct.getLable());
                        tempProd.setMRP(selectedProduct.getMRP());
                        tempProd.setExpiry(selectedProduct.getExpiry());

                        dbHelper.updateProduct(tempProd);
                        Toast.makeText(getContext(), "Data Updated...", Toast.LENGTH_SHORT).show();

                        loadProductDataByStockId();
                        addProductCount.setText("");
                        selectedProduct = null;
                        productListTextView.setText("");
                        productListTextView.requestFocus();
                    } else {
                        // On first add, the picked product object itself is tagged with the
                        // stockist id and stored.
                        selectedProduct.setStockId(selectedStock.getStockistId());
                        selectedProduct.setQuantity(prodQtyBigDecimal);
                        selectedProduct.setAmount(prodQtyBigDecimal.multiply(prodRateBigDecimal));
                        dbHelper.insertProduct(selectedProduct);
                        Toast.makeText(getContext(), "Data Saved...", Toast.LENGTH_SHORT).show();

                        // The list is reloaded before the entry fields are cleared. The reload
                        // already clears them, and the clears that follow make focus land on an
                        // empty product box ready for the next item.
                        loadProductDataByStockId();
                        addProductCount.setText("");
                        selectedProduct = null;
                        productListTextView.setText("");
                        productListTextView.requestFocus();
                    }


                }
            } else {
                // An empty quantity does not save anything. Focus goes to the quantity box when a
                // product is already chosen, and to the product box otherwise, and the soft
                // keyboard is toggled so the user can type.
                Toast.makeText(getContext(), "Please Add Product Quantity...", Toast.LENGTH_SHORT).show();
                String prodNameStr = "";
                try {
                    prodNameStr = productListTextView.getText().toString();
                } catch (Exception e) {

                }

                if (selectedProduct != null && !prodNameStr.isEmpty()) {
                    addProductCount.requestFocus();
                } else {
                    productListTextView.requestFocus();
                }
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            }

        } catch (Exception e) {
            // Parse failures and missing selections end here, so the user sees a toast instead of
            // the screen crashing.
            Toast.makeText(getContext(), "Error in saving Data...", Toast.LENGTH_SHORT).show();
            Log.e("Data Saving error : ", "" + e);
        }


    }

    /**
     * Adding can be triggered two ways: the Enter or Done key in the quantity box, or the add
     * button. Both run performAddAction.
     */
    private void initiateAddProductButton() {

        addProductCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event means the call came from the soft keyboard's action button; a
                // non-null one is checked for the Enter key.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    performAddAction(v);
                }
                // Returning false lets the editor still apply its default handling of the action
                // after the add.
                return false;
            }
        });


        addProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performAddAction(v);
            }
        });
    }

    /**
     * Before the confirmation popup opens, the soft keyboard is toggled. A failure there is
     * ignored, so the popup still opens.
     */
    private void initiateSendProductPopup() {


        sendProductPopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                } catch (Exception e) {

                }

                showConfirmOrderPopup();

            }
        });

    }


    /**
     * Opens a full-screen, focusable popup that summarizes the order for the selected stockist.
     * The popup offers confirm, cancel and close. Confirm starts the batched upload. Cancel opens
     * a second confirmation popup. Close only dismisses this popup. Any exception, such as a null
     * stockist, is printed and no popup action is wired.
     */
    private void showConfirmOrderPopup() {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.confirm_order_popup,
                    getActivity().findViewById(R.id.confirmOrderPopup));

            orderPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            orderPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);


            // The spinners are attached after the popup is shown; their selection listeners are
            // what fill payTerms and deliveryType.
            initiateDeliveryTypeSpinner(popupView);
            initiatePaymentModeSpinner(popupView);

            TextView displayStockistName = popupView.findViewById(R.id.displayStockistName);
            TextView displayProdCount = popupView.findViewById(R.id.displayProdCount);
            TextView displayTotalAmt = popupView.findViewById(R.id.displayTotalAmt);

            Button confirmOrderButton = popupView.findViewById(R.id.confirmOrderButton);
            Button cancelOrderButton = popupView.findViewById(R.id.cancelOrderButton);
            ImageView confirmOrderPopupClose = popupView.findViewById(R.id.confirmOrderPopupClose);
            // Name, item count and total are read from the stored lines of selectedStock when the
            // popup opens.
            displayStockistName.setText(selectedStock.getStockistName());
            displayProdCount.setText(new DBHelper(getContext()).getProductTypeCountByStockId(selectedStock.getStockistId()) + " Items");
            displayTotalAmt.setText(" ₹ " + Constants.roundAmount(new DBHelper(getContext()).getProductSumByStockId(selectedStock.getStockistId())));
            confirmOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is re-read from the database at confirm time. The upload removes
                    // lines from this list as it sends them, so it must be a fresh list.
                    List<Product> prodList = getProductListFromDb();
                    // Order number "0" marks the first batch; later batches send the number
                    // returned by the server.
                    saveProductData("0", prodList, payTerms, deliveryType, "");


                }
            });
            cancelOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmCancelOrderPopup();

                }
            });
            confirmOrderPopupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only hides the popup; the stored lines and the selected stockist
                    // stay as they are.
                    orderPopup.dismiss();
                }
            });


            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(popupView.getWindowToken(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the user to confirm dropping the current order. Confirming deletes the stockist's
     * stored lines. The two close controls only dismiss this popup and leave the order popup open.
     */
    private void showConfirmCancelOrderPopup() {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.confirm_cancel_order_popup,
                    getActivity().findViewById(R.id.confirmCancelOrderPopup));


            cancelOrderPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            cancelOrderPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);

            Button confirmCancelOrderButton = popupView.findViewById(R.id.confirmCancelOrderButton);
            Button closeOrderButton = popupView.findViewById(R.id.closeOrderButton);
            ImageView cancelOrderPopupClose = popupView.findViewById(R.id.cancelOrderPopupClose);

            confirmCancelOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "Your order is cancelled...", Toast.LENGTH_LONG).show();
                    cancelOrderPopup.dismiss();
                    // Both popups are dismissed. This popup is opened only from the order popup,
                    // so orderPopup is already set when this runs.
                    orderPopup.dismiss();

                    DBHelper dbHelper = new DBHelper(getContext());
                    // The stored lines are deleted before the reload, so the list, totals and send
                    // button reflect an empty order.
                    dbHelper.deleteAllProductByStockId(selectedStock.getStockistId());
                    loadProductDataByStockId();
                    stockListTextView.setText("");

                }
            });
            closeOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrderPopup.dismiss();

                }
            });
            cancelOrderPopupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrderPopup.dismiss();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the delivery spinner with two options. Each selection copies the chosen label into
     * deliveryType, which confirm later passes to the final request.
     */
    private void initiateDeliveryTypeSpinner(View popupView) {

        Spinner displayDeliveryType = popupView.findViewById(R.id.displayDeliveryType);

        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        categories.add("Delivery");
        categories.add("Pick Up");


        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, categories);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        displayDeliveryType.setAdapter(dataAdapter);

        // The label is read from the local list by position, so the spinner order and the list
        // order must stay the same.
        displayDeliveryType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                deliveryType = categories.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    /**
     * Same pattern as the delivery spinner, but the chosen label goes into payTerms.
     */
    private void initiatePaymentModeSpinner(View popupView) {

        Spinner paymentMode = popupView.findViewById(R.id.paymentMode);

        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        categories.add("Credit");
        categories.add("Cash");


        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, categories);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        paymentMode.setAdapter(dataAdapter);

        paymentMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                payTerms = categories.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    /**
     * Posts one batch of lines taken from the end of prodList and removes them from that list.
     * When the server accepts a batch and returns an order number, the method calls itself again
     * with that number for the rest. Once the list is empty, it moves on to
     * confirmOrderAfterSaveProduct. The same list object is passed down every call, so the calls
     * share the count of unsent lines.
     */
    private void saveProductData(String orderNo, final List<Product> prodList, final String payterms, final String deliverType, String remarks) {
        // Each batch shows its own dialog. The previous batch's dialog is dismissed in its
        // response handler before the next call starts.
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            // With 25 lines and a batch size of 10, the first call sends indices 24 down to 14 (11
            // lines) and leaves 14. The next sends indices 13 down to 3 and leaves 3. The third
            // has a negative lower bound, so j becomes 0 and it sends the last 3.
            int batchSize = Constants.PRODUCT_SEND_COUNT;

            JSONArray dataArr = new JSONArray();
            JSONObject data = new JSONObject();
            // Sends the products from the end of the list in batches, removing each one sent
            for (int i = prodList.size() - 1, j = prodList.size() - 1 - batchSize > 0 ? prodList.size() - 1 - batchSize : 0; i >= j; i--) {
                Log.i("i", "test1111=" + prodList.size() + "======" + i);
                Product tempProd = prodList.get(i);
                JSONObject obj = new JSONObject();
                obj.put("prodId", tempProd.getProductId());
                obj.put("prodName", tempProd.getProductName());
                obj.put("qty", tempProd.getQuantity());
                obj.put("amount", tempProd.getAmount());
                obj.put("company", tempProd.getCompany());
                obj.put("offers", tempProd.getOffer());
                obj.put("remarks", tempProd.getRemarks());
                obj.put("ptr", tempProd.getPtr());
                obj.put("mrp", tempProd.getMRP());
                obj.put("expiry", tempProd.getExpiry());
                dataArr.put(obj);
                // Removing index i from the tail keeps every lower index valid for the rest of the
                // loop.
                prodList.remove(i);
            }
            // The body carries the batch under OModel and the order number that links the batches.
            data.put("OModel", dataArr);
            data.put("orderNo", orderNo);
            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://orders.example/RetailerHome/SaveCustomerOrderSub", data,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray orderList = new JSONArray();
                            try {
                                // A reply must have success true and an oList whose first entry
                                // has a non-empty orderNo. A missing key or an empty oList throws
                                // JSONException, and the catch below shows the failure toast.
                                if (response.getBoolean("success")) {

                                    orderList = response.getJSONArray("oList");
                                    JSONObject tempOrderSub = new JSONObject();
                                    tempOrderSub = orderList.getJSONObject(0);
                                    if (tempOrderSub.getString("orderNo") != null && !tempOrderSub.getString("orderNo").isEmpty()) {
                                        // An empty list means this was the last batch, so the
                                        // order is finalized with the entry just returned.
                                        if (prodList.size() == 0) {
                                            pd.dismiss();

                                            Toast.makeText(getActivity(), "Details saved. Finalizing your order...", Toast.LENGTH_LONG).show();
                                            confirmOrderAfterSaveProduct(tempOrderSub, payterms, deliverType);

                                        } else {
                                            pd.dismiss();

                                            // The number from the server replaces "0", so every
                                            // later batch joins the same order.
                                            saveProductData(tempOrderSub.getString("orderNo"), prodList, payterms, deliverType, "");
                                        }
                                    } else {
                                        pd.dismiss();
                                        Toast.makeText(getActivity(), "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    pd.dismiss();
                                    Toast.makeText(getActivity(), "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                pd.dismiss();

                                Toast.makeText(getActivity(), "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                            }


                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the dialog is dismissed and no message is shown; the
                    // lines sent so far are not re-added to prodList.
                    pd.dismiss();
                }
            });
            // Both requests carry the same tag, so they can be found together in the shared queue.
            request.setTag(TAG);
            // A 20 second timeout and no retry: a slow reply must not post the same batch again.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);


        } catch (JSONException e) {
            // A JSON error while building the body means no request was queued, so the dialog is
            // closed here.
            pd.dismiss();
        }
    }

    /**
     * Sends the order header once every batch has been stored. On success it closes the order
     * popup, deletes the stockist's stored lines and reloads the now empty list. A failed reply or
     * bad JSON shows a toast, and the stored lines stay on the device.
     */
    private void confirmOrderAfterSaveProduct(JSONObject orderSub, String payterms, String deliverType) {
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        try {
            JSONObject data = new JSONObject();

            data.put("stockistId", selectedStock.getStockistId());
            // The retailer id comes from the session details read in onActivityCreated.
            data.put("retailerId", userData.get("Id"));
            data.put("orderNo", orderSub.getString("orderNo"));
            data.put("status", "DIR");
            data.put("salesmanId", 0);
            data.put("tempRetailer", 0);
            data.put("payterms", payterms);
            data.put("deliverytype", deliverType);
            requestQueue = Constants.getRequestQueue(getContext());
            // This request runs only after the last batch reply, so the server already holds every
            // line under this order number.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://orders.example/RetailerHome/SaveCustomerOrderMain", data,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getBoolean("success")) {

                                    pd.dismiss();

                                    Toast.makeText(getActivity(), "Your order is placed...", Toast.LENGTH_LONG).show();
                                    // The popup is dismissed only on success, so after a failure
                                    // the user can press confirm again from the same popup.
                                    orderPopup.dismiss();

                                    DBHelper dbHelper = new DBHelper(getContext());
                                    // The lines are cleared after the server accepts the header,
                                    // never before, so a failed order keeps its lines for another
                                    // try.
                                    dbHelper.deleteAllProductByStockId(selectedStock.getStockistId());
                                    loadProductDataByStockId();
                                    stockListTextView.setText("");


                                } else {
                                    pd.dismiss();
                                    Toast.makeText(getActivity(), "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                pd.dismiss();

                                Toast.makeText(getActivity(), "Details not saved. Please try again...", Toast.LENGTH_LONG).show();
                            }


                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                }
            });
            request.setTag(TAG);
            // The final request uses the same single-attempt policy as the batches.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);


        } catch (JSONException e) {
            pd.dismiss();
        }
    }

    private void cancelOrderData() {

    }

    /**
     * Sets up the stockist search. Suggestions start after one character and come from
     * StockAutoCompleteAdapter, and a loading indicator shows while they load. Picking an entry is
     * what begins the product-entry flow.
     */
    private void initiateStockListAutoComplete() {

        stockListTextView.setThreshold(1);
        stockListTextView.setAdapter(new StockAutoCompleteAdapter(getActivity()));
        stockListTextView.setLoadingIndicator(
                getActivity().findViewById(R.id.stocklist_loading_indicator));

        // The click handler runs in a fixed order: enable entry, store the stockist, show its
        // name, reload its lines, then build the product search. The product adapter reads
        // selectedStock, so it has to be built after the stockist is stored.
        stockListTextView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        addProductButton.setEnabled(true);
                        addProductCount.setEnabled(true);
                        productListTextView.setEnabled(true);
                        selectedStock = (Stockist) adapterView.getItemAtPosition(position);
                        stockListTextView.setText(selectedStock.getStockistName());
                        loadProductDataByStockId();
                        initiateProductListAutoComplete();
                        productListTextView.requestFocus();
                    }
                }

        );
        stockListTextView.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        addProductButton.setEnabled(true);
                        addProductCount.setEnabled(true);
                        productListTextView.setEnabled(true);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                        // When nothing is selected, the keyboard is hidden using the window of the
                        // currently focused view.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
        );

    }

    /**
     * Builds the product search for the current stockist. It is rebuilt each time a stockist is
     * picked, so suggestions always match the stockist in view.
     */
    private void initiateProductListAutoComplete() {

        productListTextView.setThreshold(1);
        productListTextView.setAdapter(new ProductAutoCompleteAdapter(getActivity(), selectedStock));
        productListTextView.setLoadingIndicator(
                getActivity().findViewById(R.id.product_loading_indicator));

        productListTextView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                        // The picked product stays in selectedProduct until an add completes or
                        // the list reloads. Focus then moves to the quantity box, so Enter adds
                        // the line.
                        selectedProduct = (Product) adapterView.getItemAtPosition(position);

                        productListTextView.setText(selectedProduct.getProductName());
                        addProductCount.requestFocus();
                    }
                }

        );
        productListTextView.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
        );

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    /**
     * Forwards a product to the host activity while attached; after onDetach the listener is null
     * and the call does nothing.
     */
    public void onButtonPressed(Product item) {

        if (mListener != null) {
            mListener.onListFragmentInteraction(item);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener. Otherwise the fragment fails as soon as it
        // attaches, before any view is built.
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
        // Unregistering here pairs with registration in onCreateView, so a broadcast cannot reach
        // text views from a destroyed layout.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener stops the fragment from holding the activity after it is detached.
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
