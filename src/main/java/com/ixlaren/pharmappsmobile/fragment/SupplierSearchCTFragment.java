/*
 * onCreate copies the arguments into fields. onActivityCreated builds an empty pharmacy list and
 * chooses the first request: the scanned pharmacy, all pharmacies at the location, or the search
 * tips. Every pharmacy query goes through getRetailerData, which pages with the shared
 * startPosition/endPosition window; a new query clears the adapter and rewinds that window, while
 * load-more, empty-view taps and failures leave it as it is. A tapped pharmacy row comes back
 * through onListFragmentInteraction, which opens a product popup paged by its own
 * prodStartPosition/prodEndPosition window. Every request carries TAG, so onDetach can cancel
 * those still pending.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.adapter.SearchSupplierCTRecyclerViewAdapter;
import com.ixlaren.pharmappsmobile.adapter.SearchSupplierProductCTRecyclerViewAdapter;
import com.ixlaren.pharmappsmobile.custom.LoadMoreListener;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.model.Product;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer's pharmacy search. Opened from home with a location (searchLocationFlag true,
 * exactLocation, district: the pharmacies there are listed at once, a product name narrows them),
 * from the search icon (no location: a product name is needed), or from a QR scan (isFromQRScreen,
 * qrCodeData = pharmacy id: that pharmacy is listed and its products shown). Tapping a pharmacy
 * shows its products matching the typed name in a popup; its call button opens the dialer.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class SupplierSearchCTFragment extends Fragment implements OnListFragmentInteractionListener {

    /**
     * Argument key for the column count read in onCreate.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * A value of 1 or less gives a single-column list; anything larger gives a grid.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private SearchSupplierCTRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;
    /**
     * The pharmacy paging window. It starts at 1–20 and slides forward by the number of rows each
     * successful page adds: for example, 20 rows move it to 21–40, and 7 rows move it to 8–27.
     */
    private int startPosition = 1;
    private int endPosition = 20;
    /**
     * The popup's product window. It starts at 1–20 and moves by a fixed 20 after each non-empty
     * page.
     */
    private int prodStartPosition = 1;
    private int prodEndPosition = 20;
    /**
     * Each instance has its own tag, so cancelAll in onDetach cancels only this fragment's
     * requests.
     */
    private final Object TAG = new Object();
    /**
     * Kept from the latest request so that onDetach can cancel pending requests by TAG.
     */
    RequestQueue requestQueue;
    /**
     * Only the newest request's dialog is kept here; onDetach cancels it.
     */
    ProgressDialog pd;
    /**
     * Rebuilt each time the product popup opens.
     */
    SearchSupplierProductCTRecyclerViewAdapter productAdapter;
    View emptyView;
    TextView emptyViewText;
    SessionManager session;
    HashMap<String, String> userData;
    Button searchButton;
    EditText productEditView;
    /**
     * These defaults apply when the fragment has no arguments: no location filter and no scanned
     * pharmacy.
     */
    boolean searchLocationFlag = false;
    String exactLocation = "";
    String district = "";
    boolean isFromQRScreen = false;
    int qrCodeData = 0;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SupplierSearchCTFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing column count reads as 0, which the layout choice below treats the same as
            // 1.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            searchLocationFlag = getArguments().getBoolean(Constants.IS_LOCATION_SEARCH, false);
            exactLocation = getArguments().getString(Constants.EXACT_LOCATION, "");
            district = getArguments().getString(Constants.DISTRICT, "");
            isFromQRScreen = getArguments().getBoolean(Constants.IS_FROM_QR_SCREEN, false);
            qrCodeData = getArguments().getInt(Constants.QRCODE_DATA, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_supplier_retailer_screen, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        emptyView = getActivity().findViewById(R.id.emptyDataLayout);
        emptyViewText = getActivity().findViewById(R.id.emptyDataText);

        // The fields outlive the view, so the window is rewound each time the view is built again.
        startPosition = 1;
        endPosition = 20;

        session = new SessionManager(getActivity());
        session.checkLogin();
        userData = session.getUserDetails();

        searchButton = getActivity().findViewById(R.id.searchButton);
        productEditView = getActivity().findViewById(R.id.productEditView);

        recyclerView = getActivity().findViewById(R.id.screen_body);

        // Set the adapter
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), mColumnCount));
        }
        // The list starts empty; rows are added by getRetailerData and loadRetailerDataByID.
        List<Order> list = new ArrayList<Order>();
        adapter = new SearchSupplierCTRecyclerViewAdapter(getActivity(), list, this);
        recyclerView.setAdapter(adapter);
        initiateSearchButton();

        // The QR path takes precedence over the location path when both arguments are set.
        if (isFromQRScreen) {
            loadRetailerDataByID(qrCodeData);
        } else if (searchLocationFlag) {
            // A blank product name with the location filter asks for every pharmacy at that
            // location. The null rootView means the response leaves the keyboard alone.
            getRetailerData(userData.get("Id"), "", null);
        } else {
            // With no location and no scanned pharmacy, the empty view shows the search tips until
            // a product name is searched.
            processScreen(false, "No Data Available...", true);
        }
    }

    private void initiateSearchButton() {
        productEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new query drops the listed pharmacies and rewinds paging.
                adapter.clear();
                startPosition = 1;
                endPosition = 20;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        productEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both a hardware Enter key and the keyboard's Done action. The TextView
                // is passed on so a successful response can hide the keyboard using its window
                // token. Returning false leaves the event unconsumed.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    adapter.clear();
                    startPosition = 1;
                    endPosition = 20;
                    searchPharmacies(v);
                    hideKeyboard();
                }
                return false;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as the editor action. null is passed because hideKeyboard below
                // closes the keyboard straight away.
                adapter.clear();
                startPosition = 1;
                endPosition = 20;
                searchPharmacies(null);
                hideKeyboard();
            }
        });

        swipeContainer = getActivity().findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When there is no product name and no location, searchPharmacies stops this
                // refresh spinner itself and shows a toast.
                adapter.clear();
                startPosition = 1;
                endPosition = 20;
                searchPharmacies(null);
            }
        });

        // Load-more continues from the window left by the last successful page; without a location
        // and a product name there is nothing to continue.
        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onBottomReached(int position) {
                if (searchLocationFlag || !productEditView.getText().toString().trim().isEmpty()) {
                    searchPharmacies(null);
                }
            }
        });

        // Tapping the empty-state view retries the current query from the current window.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                searchPharmacies(null);
            }
        });
    }

    /**
     * Sends the current query; with a location a blank product name lists all its pharmacies,
     * without one a blank name only shows a toast.
     */
    private void searchPharmacies(View rootView) {
        // The text is trimmed, so a name made only of spaces counts as blank. The user id is read
        // from the session again rather than from userData.
        String searchText = productEditView.getText().toString().trim();
        if (searchText.isEmpty() && !searchLocationFlag) {
            swipeContainer.setRefreshing(false);
            Toast.makeText(getContext(), "Please type Product...", Toast.LENGTH_SHORT).show();
        } else {
            getRetailerData(session.getUserDetails().get("Id"), searchText, rootView);
        }
    }

    private void hideKeyboard() {
        // A null activity or any other failure lands in the empty catch, so hiding the keyboard
        // never stops a search.
        try {
            // With nothing focused there is no window token to hide the keyboard from.
            if (getActivity().getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null)
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * When status is true the list is shown and the empty view hidden; otherwise the empty view
     * shows either the HTML search tips (showSearchTips) or msg. Both branches stop the swipe spinner.
     */
    private void processScreen(boolean status, String msg, boolean showSearchTips) {
        if (status) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (showSearchTips) {
                // The tips are HTML paragraphs, so they go through Html.fromHtml to render the
                // bold text and paragraph breaks.
                emptyViewText.setText(Html.fromHtml(displayNoDataMessage().toString()));
            } else {
                emptyViewText.setText(msg);
            }
        }
        // Both branches end here, so any result stops a pull-to-refresh spinner.
        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Sends one page of the pharmacy search for query (the location filter comes from the
     * arguments) using the current startPosition/endPosition window.
     */
    private void getRetailerData(final String userId, final String query, final View rootView) {
        // Each request dismisses its own dialog; the field keeps the newest for onDetach.
        final ProgressDialog pd = ProgressDialog.show(getContext(), null, "Please wait...");
        this.pd = pd;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(Constants.PROD_NAME, query);
            jsonObj.put(Constants.USER_ID, userId);
            // The location fields are sent on every request; without a location they are false and
            // "".
            jsonObj.put(Constants.IS_LOCATION_SEARCH, searchLocationFlag);
            jsonObj.put(Constants.EXACT_LOCATION, exactLocation);
            jsonObj.put(Constants.DISTRICT, district);
            // Both bounds are sent as they stand now; they move only when a successful, non-empty
            // page is applied.
            jsonObj.put(Constants.START_POSITION, startPosition);
            jsonObj.put(Constants.END_POSITION, endPosition);
            // Stored in the field so that onDetach can cancel requests tagged with TAG.
            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest jsonObj_request = new JsonObjectRequest(
                    Request.Method.POST,
                    Constants.SEARCH_PRODUCT_FROM_CUSTOMER,
                    jsonObj,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getBoolean(Constants.SUCCESS)) {
                                    JSONArray searchArray = response.getJSONArray(Constants.RES_LIST);
                                    // No rows while the list is empty means the search found
                                    // nothing, so the empty view shows the plain message rather
                                    // than the tips.
                                    if (adapter.isListEmpty() && (searchArray == null || searchArray.length() == 0)) {
                                        processScreen(false, "No Data Available...", false);
                                        pd.dismiss();
                                    } else {
                                        // A later page with no rows also lands here: it adds
                                        // nothing and leaves the window unchanged.
                                        List<Order> list = loadRetailerData(searchArray);
                                        adapter.addAll(list);
                                        // Example: with window 1–20, 20 rows give 21–40, and 13
                                        // rows give 14–33.
                                        startPosition = startPosition + list.size();
                                        endPosition = endPosition + list.size();
                                        processScreen(true, "No Data Available...", false);
                                        pd.dismiss();
                                        // Only the Enter/Done path passes a view, so only that
                                        // path hides the keyboard here.
                                        if (rootView != null) {
                                            InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            if (in != null)
                                                in.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                                        }
                                    }
                                } else {
                                    // A failed search keeps existing rows visible; the empty view
                                    // shows only when nothing is listed.
                                    processScreen(!adapter.isListEmpty(), "No Data Available...", false);
                                    pd.dismiss();
                                }
                                // The server's msg is shown whenever it is non-blank; a missing key is ignored.
                                if (!response.optString(Constants.MSG).isEmpty()) {
                                    Toast.makeText(getActivity(), response.getString(Constants.MSG), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // A malformed page, such as a row missing a key, keeps the earlier
                                // rows and leaves the window where it was.
                                pd.dismiss();
                                processScreen(!adapter.isListEmpty(), "Error in Loading data...", false);
                                Toast.makeText(getActivity(), "Details not available. Please try again...", Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A network failure keeps existing rows the same way. Because the
                            // window is unchanged, load-more or a tap on the empty view asks for
                            // the same page again.
                            pd.dismiss();
                            processScreen(!adapter.isListEmpty(), "Network Error Occurred...", false);
                            Toast.makeText(getActivity(), "Error occurred. Please try again...", Toast.LENGTH_LONG).show();
                        }
                    }
            );
            // Tagged so that onDetach's cancelAll(TAG) drops it if it is still pending.
            jsonObj_request.setTag(TAG);
            // Volley retry policy: a 20-second initial timeout, up to 3 retries, with the timeout
            // growing by the default backoff multiplier.
            jsonObj_request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            requestQueue.add(jsonObj_request);
        } catch (JSONException e) {
            // If the body cannot be built, no request is sent and the screen falls back as it
            // would after a failed response.
            pd.dismiss();
            processScreen(!adapter.isListEmpty(), "System Error Occurred...", false);
        }
    }

    /**
     * Maps each result object to an Order with pharmacy fields only; a missing key throws
     * JSONException, which drops the whole page through the caller's catch.
     */
    private List<Order> loadRetailerData(JSONArray searchArray) throws JSONException {
        List<Order> list = new ArrayList<Order>();
        for (int i = 0; i < searchArray.length(); i++) {
            JSONObject orderObj = searchArray.getJSONObject(i);
            Order order = new Order();
            // The retailer id is kept as a string, the form in which it is later sent to the
            // product request.
            order.setRetailerId(orderObj.getString(Constants.RETAIL_ID));
            order.setRetailerName(orderObj.getString(Constants.RETAILER_NAME));
            order.setDistrict(orderObj.getString(Constants.DISTRICT));
            order.setMobile(orderObj.getString(Constants.MOBILE));
            list.add(order);
        }
        return list;
    }

    /**
     * The scanned pharmacy: listed as the only row and its products opened at once.
     */
    private void loadRetailerDataByID(int retailerId) {
        // Each request dismisses its own dialog; the field keeps the newest for onDetach.
        final ProgressDialog pd = ProgressDialog.show(getContext(), null, "Please wait...");
        this.pd = pd;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(Constants.RETAIL_ID, retailerId);
            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest jsonObj_request = new JsonObjectRequest(
                    Request.Method.POST,
                    Constants.RETAILER_DETAILS_BY_ID,
                    jsonObj,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Dismissed before parsing, so the dialog closes whatever the response
                            // contains.
                            pd.dismiss();
                            try {
                                // Only the first resList element is used. An empty or missing
                                // array throws JSONException, which shows "Pharmacy details not
                                // available...".
                                JSONObject retailerObj = response.getJSONArray(Constants.RES_LIST).getJSONObject(0);
                                Order order = new Order();
                                order.setRetailerId(retailerObj.getString(Constants.RETAIL_ID));
                                // This response uses the RETAILERS_NAME and CONTACT_NO keys, not
                                // the RETAILER_NAME and MOBILE keys of the search results.
                                order.setRetailerName(retailerObj.getString(Constants.RETAILERS_NAME));
                                order.setDistrict(retailerObj.getString(Constants.DISTRICT));
                                order.setMobile(retailerObj.getString(Constants.CONTACT_NO));
                                List<Order> list = new ArrayList<Order>();
                                list.add(order);
                                adapter.addAll(list);
                                processScreen(true, "No Data Available...", false);
                                // The scanned pharmacy's products open without a tap, filtered by
                                // the current product field text.
                                initiateProductPopupWindow(order);
                            } catch (JSONException e) {
                                processScreen(false, "Pharmacy details not available...", false);
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            pd.dismiss();
                            processScreen(false, "Network Error Occurred...", false);
                        }
                    }
            );
            jsonObj_request.setTag(TAG);
            jsonObj_request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            requestQueue.add(jsonObj_request);
        } catch (JSONException e) {
            // If the body cannot be built, no request goes out and the screen is left as it was.
            pd.dismiss();
        }
    }

    /**
     * Opens a full-screen popup listing the chosen pharmacy's products that match the typed name
     * (all of them for a blank name), with its own paging window reset to 1–20.
     */
    private void initiateProductPopupWindow(final Order order) {
        // The previous adapter is emptied before a new one replaces it below, and the popup's
        // window restarts at 1–20 for each pharmacy.
        if (productAdapter != null) {
            productAdapter.clear();
        }
        prodStartPosition = 1;
        prodEndPosition = 20;

        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.product_list_by_stockist_popup,
                    getActivity().findViewById(R.id.viewProductsPopup));
            // focusable is true, so the popup takes touches and the back key while it is open.
            final PopupWindow pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
            pwindo.setOutsideTouchable(true);

            Button btnClosePopup = layout.findViewById(R.id.closeViewProductsButton);
            ImageView btnCloseImage = layout.findViewById(R.id.viewProductsPopupClose);
            TextView retailerNameView = layout.findViewById(R.id.viewStockistName);
            final TextView retailerContactView = layout.findViewById(R.id.displayStockistContact);
            final TextView retailerAddressView = layout.findViewById(R.id.displayStockistAddress);
            final SwipeRefreshLayout popupSwipeContainer = layout.findViewById(R.id.swipeContainer);
            RecyclerView productListView = layout.findViewById(R.id.productList);

            retailerNameView.setText(order.getRetailerName());

            // One listener serves both close controls.
            View.OnClickListener close = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    pwindo.dismiss();
                }
            };
            btnCloseImage.setOnClickListener(close);
            btnClosePopup.setOnClickListener(close);

            productListView.setLayoutManager(new LinearLayoutManager(getContext()));
            // A fresh adapter for each popup, so rows from an earlier pharmacy never mix in.
            productAdapter = new SearchSupplierProductCTRecyclerViewAdapter(getActivity(), new ArrayList<Order>(), this);
            productListView.setAdapter(productAdapter);

            // Refresh empties the list and restarts at 1–20, reading the main search field again
            // each time.
            popupSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    productAdapter.clear();
                    prodStartPosition = 1;
                    prodEndPosition = 20;
                    loadProductListByRetailer(order.getRetailerId(), productEditView.getText().toString().trim(), popupSwipeContainer, retailerContactView, retailerAddressView);
                }
            });

            // Load-more continues from the window left by the last non-empty page.
            productAdapter.setOnLoadMoreListener(new LoadMoreListener() {
                @Override
                public void onBottomReached(int position) {
                    loadProductListByRetailer(order.getRetailerId(), productEditView.getText().toString().trim(), popupSwipeContainer, retailerContactView, retailerAddressView);
                }
            });

            // The first page is requested as soon as the popup is shown.
            loadProductListByRetailer(order.getRetailerId(), productEditView.getText().toString().trim(), popupSwipeContainer, retailerContactView, retailerAddressView);
        } catch (Exception e) {
            // A failure here, such as a null activity after detach, is only logged and no popup
            // appears.
            e.printStackTrace();
        }
    }

    /**
     * Loads one page of a pharmacy's products into productAdapter and fills the contact and
     * address views from the first retailerList entry.
     */
    private void loadProductListByRetailer(final String retailerId, final String searchText,
                                           final SwipeRefreshLayout popupSwipeContainer, final TextView retailerContactView, final TextView retailerAddressView) {
        // Each request dismisses its own dialog; the field keeps the newest for onDetach.
        final ProgressDialog pd = ProgressDialog.show(getContext(), null, "Please wait...");
        this.pd = pd;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(Constants.SEARCH, searchText);
            // The pharmacy id is sent under the "userId" key.
            jsonObj.put(Constants.USER_ID, retailerId);
            // The popup uses the _S keys for its window, separate from the pharmacy search's
            // position keys.
            jsonObj.put(Constants.START_POSITION_S, prodStartPosition);
            jsonObj.put(Constants.END_POSITION_S, prodEndPosition);
            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest jsonObj_request = new JsonObjectRequest(
                    Request.Method.POST,
                    Constants.SEARCH_PRODUCT_BY_RETAILER_FROM_CUSTOMER,
                    jsonObj,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog and the spinner both stop before parsing, so every
                            // response ends both.
                            pd.dismiss();
                            popupSwipeContainer.setRefreshing(false);
                            try {
                                if (response.getBoolean(Constants.SUCCESS)) {
                                    JSONArray searchArray = response.getJSONArray(Constants.RES_LIST);
                                    try {
                                        // Wrapped in its own try, so a missing or partial retailer
                                        // entry leaves the contact and address views unchanged
                                        // while products still load. These views are refilled from
                                        // every page.
                                        JSONObject retailerObj = response.getJSONArray(Constants.RETAILER_RES_LIST).getJSONObject(0);
                                        retailerContactView.setText(retailerObj.getString(Constants.MOBILE));
                                        retailerAddressView.setText(retailerObj.getString(Constants.ADDRESS1) + ", " + retailerObj.getString(Constants.ADDRESS2));
                                    } catch (Exception e) {
                                    }
                                    // An empty page adds nothing and keeps the window, so the next
                                    // time the bottom is reached the same rows are requested.
                                    if (searchArray != null && searchArray.length() != 0) {
                                        productAdapter.addAll(loadProductDataByRetailerId(searchArray));
                                        // The window moves by a fixed 20, not by the number of
                                        // rows received: 1–20 becomes 21–40 whether 20 or 12 rows
                                        // arrived.
                                        prodStartPosition = prodStartPosition + 20;
                                        prodEndPosition = prodEndPosition + 20;
                                    }
                                } else {
                                    // A false success only shows a toast; rows already listed
                                    // stay.
                                    Toast.makeText(getActivity(), "Details not available. Please try again...", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), "Details not available. Please try again...", Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            pd.dismiss();
                            popupSwipeContainer.setRefreshing(false);
                            Toast.makeText(getActivity(), "Error occurred. Please try again...", Toast.LENGTH_LONG).show();
                        }
                    }
            );
            jsonObj_request.setTag(TAG);
            jsonObj_request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            requestQueue.add(jsonObj_request);
        } catch (JSONException e) {
            // If the body cannot be built, nothing is sent and the dialog and spinner are stopped
            // here.
            pd.dismiss();
            popupSwipeContainer.setRefreshing(false);
        }
    }

    /**
     * Maps product rows to Order objects; "mrp" is optional and falls back to "0.00".
     */
    private List<Order> loadProductDataByRetailerId(JSONArray searchArray) throws JSONException {
        List<Order> list = new ArrayList<Order>();
        for (int i = 0; i < searchArray.length(); i++) {
            JSONObject orderObj = searchArray.getJSONObject(i);
            Order order = new Order();
            // Every key except mrp is required; one missing key throws, and the caller's catch
            // drops the page and shows a toast.
            order.setProdName(orderObj.getString(Constants.PROD_NAME));
            order.setCompany(orderObj.getString(Constants.COMPANY));
            order.setHsnCode(orderObj.getString(Constants.HSN_CODE));
            order.setStatus(orderObj.getString(Constants.STATUS));
            order.setFree(orderObj.getString(Constants.FREE));
            order.setPtr(orderObj.getString(Constants.PTR));
            // The MRP is stored in the order's amount field.
            order.setAmount(orderObj.optString(Constants.MRP, "0.00"));
            list.add(order);
        }
        return list;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host activity does not implement the listener.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Cancels the progress dialog of the most recent request.
        if (pd != null) {
            pd.cancel();
        }
        if (requestQueue != null) {
            // Volley does not deliver a response for a cancelled request, so pending requests no
            // longer reach their listeners after detach.
            requestQueue.cancelAll(TAG);
        }
    }

    /**
     * Product and Uri interactions are ignored here; pharmacy rows arrive through the Order
     * overload.
     */
    @Override
    public void onListFragmentInteraction(Product item) {
    }

    @Override
    public void onListFragmentInteraction(Uri uri) {
    }

    @Override
    public void onListFragmentInteraction(Order order) {
        // Selecting a pharmacy row opens the popup with its products.
        initiateProductPopupWindow(order);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * Returned as a StringBuilder and turned into a string for Html.fromHtml in processScreen.
     */
    private StringBuilder displayNoDataMessage() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<p>For better Search result, enter the Product Name with out Strength or other details..</p>");
        stringBuilder.append("<p>Example: For \"<b>Calpol 500 Tablet</b>\" Just type \"<b>Calpol</b>\"</p>");
        stringBuilder.append("<p>In the search result, Click on the Pharmacy's Name to see the products available with them, matching your Search Keyword. You can call pharmacies directly by clicking the call button against their name.</p>");
        return stringBuilder;
    }
}
