/*
 * Retailer screen that searches stockists by a product keyword, pages the matches into a list, and
 * opens a full-screen popup showing that stockist's matching products when a stockist row is
 * tapped. Enter or Done in the product field, the search button, swipe refresh, a tap on the empty
 * view and scrolling to the bottom all read the field and call getProductData. getProductData
 * posts the current start/end window, turns the rows into Order objects through loadStockistData
 * and appends them to the adapter. The popup keeps its own adapter and window and loads through
 * loadProductListByStockist. Both request kinds carry the same tag, so onDetach can cancel them
 * together with the newest progress dialog.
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
import com.ixlaren.pharmappsmobile.adapter.SearchSupplierProductRTRecyclerViewAdapter;
import com.ixlaren.pharmappsmobile.adapter.SearchSupplierRTRecyclerViewAdapter;
import com.ixlaren.pharmappsmobile.custom.LoadMoreListener;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.model.Product;
import com.ixlaren.pharmappsmobile.session.SessionManager;
import com.ixlaren.pharmappsmobile.model.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class SupplierSearchRTFragment extends Fragment implements OnListFragmentInteractionListener {

    /**
     * Bundle key shared by newInstance, which writes the column count, and onCreate, which reads
     * it back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * A value of 1 or less selects a vertical list; anything larger selects a grid with that many
     * columns.
     */
    private int mColumnCount = 1;
    /**
     * Hosting activity cast to the listener type; set in onAttach and cleared in onDetach.
     */
    private OnListFragmentInteractionListener mListener;
    private SearchSupplierRTRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Paging window for the stockist search, sent as StartPosition/Endposition. It starts at 1–20
     * and moves forward by the number of rows each non-empty page adds.
     */
    private int startPosition = 1;
    private int endPosition = 20;
    /**
     * Separate paging window for the popup's product list, so paging inside the popup does not
     * disturb the main search window.
     */
    private int prodStartPosition = 1;
    private int prodEndPosition = 20;
    /**
     * Every request gets this object as its tag; cancelAll in onDetach matches requests by this
     * identity.
     */
    private final Object TAG = new Object();
    /**
     * Reassigned from Constants.getRequestQueue on every request, so onDetach cancels on the queue
     * used most recently.
     */
    RequestQueue requestQueue;
    /**
     * Newest progress dialog; each request also holds its own reference and dismisses that one.
     */
    ProgressDialog pd;
    SearchSupplierProductRTRecyclerViewAdapter productAdapter;
    View emptyView;
    TextView emptyViewText;
    SessionManager session;
    /**
     * Session details read once at start; the "Id" entry is sent as userId by the Enter/Done and
     * search-button paths, while the other triggers re-read the session.
     */
    HashMap<String, String> userData;
    Button searchButton;
    EditText productEditView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SupplierSearchRTFragment() {
    }

    @SuppressWarnings("unused")
    public static SupplierSearchRTFragment newInstance(int columnCount) {
        // Column count goes through the arguments bundle, not a field, so it is restored when the
        // system recreates the fragment.
        SupplierSearchRTFragment fragment = new SupplierSearchRTFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when the empty constructor is used directly, mColumnCount
        // keeps its default of 1.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates here; the views are looked up through the activity in onActivityCreated,
        // once this layout is attached.
        View view = inflater.inflate(R.layout.fragment_search_supplier_retailer_screen, container, false);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters in this method: the views and the adapter must exist before
        // initiateProductSearch attaches listeners to them. processScreen comes last because it
        // reads swipeContainer, which initiateProductSearch assigns.
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        emptyView = getActivity().findViewById(R.id.emptyDataLayout);
        emptyViewText = getActivity().findViewById(R.id.emptyDataText);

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
            List<Order> list = new ArrayList<Order>();
            adapter = new SearchSupplierRTRecyclerViewAdapter(getActivity(), list, this);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), mColumnCount));
            List<Order> list = new ArrayList<Order>();
            adapter = new SearchSupplierRTRecyclerViewAdapter(getActivity(), list, this);
            recyclerView.setAdapter(adapter);
        }
        initiateProductSearch();
        // Before any search the list is empty, so the empty view shows the HTML search tips
        // instead of a plain message.
        processScreen(false, "No Data Available...", true);
    }

    /**
     * Wires every trigger that starts or continues a stockist search. Each one reads the product
     * field, shows a toast instead of sending a request when the field is empty, and calls
     * getProductData. Clearing the list and resetting the window to 1–20 decides whether a trigger
     * starts a fresh search or fetches the next page.
     */
    private void initiateProductSearch() {
        productEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit drops the current rows and rewinds the window, so a later load-more
                // with the new text starts again from the first page.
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
                // Handles a hardware Enter key (event present) or the soft keyboard's Done action;
                // other editor actions are ignored.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    adapter.clear();
                    startPosition = 1;
                    endPosition = 20;
                    // An empty default means a failed getText falls into the "Please type Product"
                    // branch rather than sending a request.
                    String searchText = "";
                    try {
                        searchText = productEditView.getText().toString();
                    } catch (Exception e) {
                    }
                    if (searchText.isEmpty() || searchText.equals("")) {
                        Toast.makeText(getContext(), "Please type Product...", Toast.LENGTH_SHORT).show();
                    } else {
                        // Passes the edited view so that, on success, the keyboard is hidden using
                        // that view's window token.
                        getProductData(userData.get("Id"), searchText, v);
                    }
                    // Hides the keyboard through the focused view whether or not a search was
                    // sent; any failure here is ignored.
                    try {
                        if (getActivity().getCurrentFocus() != null) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputMethodManager != null)
                                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                    }
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.clear();
                startPosition = 1;
                endPosition = 20;
                String searchText = "";
                try {
                    searchText = productEditView.getText().toString();
                } catch (Exception e) {
                }
                if (searchText.isEmpty() || searchText.equals("")) {
                    Toast.makeText(getContext(), "Please type Product...", Toast.LENGTH_SHORT).show();
                } else {
                    // No input view is passed; the keyboard is hidden right below through the
                    // focused view instead.
                    getProductData(userData.get("Id"), searchText, null);
                }
                try {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null)
                            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (Exception e) {
                }
            }
        });

        // Field assigned here, not in onActivityCreated; processScreen reads it, so it must be set
        // before the first processScreen call.
        swipeContainer = getActivity().findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContainer.setRefreshing(true);
                // Re-reads the session so a refresh uses the current user Id rather than the
                // snapshot taken at start.
                final HashMap<String, String> sessionData = session.getUserDetails();
                adapter.clear();
                startPosition = 1;
                endPosition = 20;
                String searchText = "";
                try {
                    searchText = productEditView.getText().toString();
                } catch (Exception e) {
                }
                if (searchText.isEmpty() || searchText.equals("")) {
                    Toast.makeText(getContext(), "Please type Product...", Toast.LENGTH_SHORT).show();
                } else {
                    getProductData(sessionData.get("Id"), searchText, null);
                }
            }
        });

        // Load-more neither clears nor rewinds, so the request uses the window already advanced by
        // earlier pages and appends the next page.
        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onBottomReached(int position) {
                final HashMap<String, String> sessionData = session.getUserDetails();
                String searchText = "";
                try {
                    searchText = productEditView.getText().toString();
                } catch (Exception e) {
                }
                if (searchText.isEmpty() || searchText.equals("")) {
                    Toast.makeText(getContext(), "Please type Product...", Toast.LENGTH_SHORT).show();
                } else {
                    getProductData(sessionData.get("Id"), searchText, null);
                }
            }
        });

        // Tapping the empty view retries with the current text and current window, without
        // clearing.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                final HashMap<String, String> sessionData = session.getUserDetails();
                String searchText = "";
                try {
                    searchText = productEditView.getText().toString();
                } catch (Exception e) {
                }
                if (searchText.isEmpty() || searchText.equals("")) {
                    Toast.makeText(getContext(), "Please type Product...", Toast.LENGTH_SHORT).show();
                } else {
                    getProductData(sessionData.get("Id"), searchText, null);
                }
            }
        });
    }

    /**
     * When status is true the list is shown and the empty view hidden; otherwise the empty view
     * shows either the HTML search tips (showSearchTips) or msg. Both branches stop the swipe
     * spinner.
     */
    private void processScreen(boolean status, String msg, boolean showSearchTips) {
        if (status) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (showSearchTips) {
                // The tips are HTML paragraphs with bold runs; Html.fromHtml turns the tags into
                // styled text for the TextView.
                String htmlString = displayNoDataMessage().toString();
                emptyViewText.setText(Html.fromHtml(htmlString));
            } else {
                emptyViewText.setText(msg);
            }
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
        }
    }

    /**
     * Sends one page of the stockist search for query using the fragment's current
     * startPosition/endPosition window. Every result path dismisses this request's own progress
     * dialog.
     */
    private void getProductData(final String userId, final String query, final View inputView) {
        // Each request dismisses its own dialog; the field keeps the newest for onDetach.
        final ProgressDialog pd = ProgressDialog.show(getContext(), null, "Please wait...");
        this.pd = pd;
        try {
            // Keys go out with exactly this spelling and casing, including "Endposition"; renaming
            // any of them changes the request body.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("prodName", query);
            jsonObj.put("userId", userId);
            jsonObj.put("version", 1);
            jsonObj.put("StartPosition", startPosition);
            jsonObj.put("Endposition", endPosition);
            // Kept in the field so onDetach can cancel this request by tag.
            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest jsonObj_request = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://drugstore-portal.example/RetailerHome/GetProductssearch",
                    jsonObj,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A missing "success" or "oList" key throws JSONException and ends
                                // in the catch below, which keeps any existing rows on screen.
                                if (response.getBoolean("success")) {
                                    JSONArray searchArray = response.getJSONArray("oList");
                                    // An empty result only counts as "no data" when nothing is
                                    // already listed; a later empty page keeps the rows on screen
                                    // and leaves the window where it is.
                                    if (adapter.isListEmpty() && (searchArray == null || searchArray.length() == 0)) {
                                        processScreen(false, "No Data Available...", false);
                                        pd.dismiss();
                                    } else {
                                        // loadStockistData runs before addAll, so one malformed
                                        // row throws and none of that page's rows are added.
                                        List<Order> list = loadStockistData(searchArray);
                                        adapter.addAll(list);
                                        // Each page shifts the request window by the rows it added,
                                        // e.g. 1–20 becomes 21–40, so the next load-more call asks
                                        // for the following page; text changes, search, refresh
                                        // and Done reset it to 1–20.
                                        startPosition = startPosition + list.size();
                                        endPosition = endPosition + list.size();
                                        processScreen(true, "No Data Available...", false);
                                        pd.dismiss();
                                        // The keyboard is hidden only when Enter/Done started the
                                        // request; other triggers pass null.
                                        try {
                                            if (inputView != null) {
                                                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                if (in != null)
                                                    in.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                    // An optional server "msg" is shown after success; a missing
                                    // key throws inside getString and is silently ignored.
                                    try {
                                        if (response.getString("msg") != null && !response.getString("msg").isEmpty()) {
                                            Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    // On a reported failure the list stays visible if it already
                                    // has rows; otherwise the empty view shows "No Data
                                    // Available...".
                                    processScreen(!adapter.isListEmpty(), "No Data Available...", false);
                                    pd.dismiss();
                                    try {
                                        if (response.getString("msg") != null && !response.getString("msg").isEmpty()) {
                                            Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (JSONException e) {
                                pd.dismiss();
                                processScreen(!adapter.isListEmpty(), "Error in Loading data...", false);
                                Toast.makeText(getActivity(), "Details not available. Please try again...", Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            pd.dismiss();
                            processScreen(!adapter.isListEmpty(), "Network Error Occurred...", false);
                            Toast.makeText(getActivity(), "Error occurred. Please try again...", Toast.LENGTH_LONG).show();
                        }
                    }
            );
            // Adding request to request queue
            jsonObj_request.setTag(TAG);
            // Volley timeout of 20000 ms with up to 3 retries; a backoff multiplier of 1.0 doubles
            // the timeout on each retry, so the attempts wait 20 s, 40 s, 80 s and 160 s.
            jsonObj_request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    (float) 1.0
            ));
            requestQueue.add(jsonObj_request);
        } catch (JSONException e) {
            // Reached only if building the JSON body fails; no request is queued, so the dialog is
            // dismissed here.
            pd.dismiss();
            processScreen(!adapter.isListEmpty(), "System Error Occurred...", false);
        }
    }

    /**
     * Maps each element to an Order that carries only stockist id, name, district and mobile. An
     * empty array gives an empty list, and any missing key throws and fails the whole page.
     */
    private List<Order> loadStockistData(JSONArray searchArray) throws JSONException {
        List<Order> list = new ArrayList<Order>();

        for (int i = 0; i < searchArray.length(); i++) {
            JSONObject orderObj = new JSONObject();
            orderObj = searchArray.getJSONObject(i);

            Order order = new Order();
            order.setStockistId(orderObj.getString("stockistId"));
            order.setStockistName(orderObj.getString("stockistName"));
            order.setDistrict(orderObj.getString("district"));
            order.setMobile(orderObj.getString("mobile"));
            list.add(order);
        }
        return list;
    }


    /**
     * Builds and shows the product popup for one stockist. It clears the previous popup adapter,
     * resets the popup window to 1–20, creates a fresh adapter for the new list, and loads the
     * first page filtered by the keyword in the main search field. A failure anywhere during setup
     * is only printed.
     */
    private void initiateProductPopupWindow(final Order order) {
        if (productAdapter != null){
            productAdapter.clear();
        }
        prodStartPosition = 1;
        prodEndPosition = 20;

        try {
            //We need to get the instance of the LayoutInflater
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.product_list_by_stockist_popup,
                    (ViewGroup) getActivity().findViewById(R.id.viewProductsPopup));
            // The last argument makes the popup focusable, so it takes input while it is open;
            // both close controls dismiss it.
            final PopupWindow pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
            pwindo.setOutsideTouchable(true);

            Button btnClosePopup = layout.findViewById(R.id.closeViewProductsButton);
            ImageView btnCloseImage = layout.findViewById(R.id.viewProductsPopupClose);
            TextView stockistNameView = layout.findViewById(R.id.viewStockistName);
            TextView stockistContactView = layout.findViewById(R.id.displayStockistContact);
            TextView stockistAddressView = layout.findViewById(R.id.displayStockistAddress);

            // A local variable that hides the field of the same name; it is the popup's own
            // spinner and is passed to every popup load so it can be stopped there.
            final SwipeRefreshLayout swipeContainer = layout.findViewById(R.id.swipeContainer);
            RecyclerView productListView = layout.findViewById(R.id.productList);

            stockistNameView.setText(order.getStockistName());

            btnCloseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    pwindo.dismiss();
                }
            });

            btnClosePopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    pwindo.dismiss();
                }
            });

            // Set the adapter
            productListView.setLayoutManager(new LinearLayoutManager(getContext()));
            List<Order> list = new ArrayList<Order>();
            productAdapter = new SearchSupplierProductRTRecyclerViewAdapter(getActivity(), list, this);
            productListView.setAdapter(productAdapter);

            // Refresh clears the popup list, rewinds its window and reloads from the first page;
            // with empty text nothing is requested.
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeContainer.setRefreshing(true);
                    productAdapter.clear();
                    prodStartPosition = 1;
                    prodEndPosition = 20;
                    // Reads the main screen's search field, so the popup filters this stockist's
                    // products by the keyword that found the stockist.
                    Editable t = productEditView.getText();
                    if (t != null) {
                        String s = t.toString();
                        if (s.isEmpty() || s.equals("")) {
                        } else {
                            loadProductListByStockist(order.getStockistId(), s, swipeContainer, stockistContactView, stockistAddressView);
                        }
                    }
                }
            });

            // Appends the next page using the popup window already advanced by earlier loads.
            productAdapter.setOnLoadMoreListener(new LoadMoreListener() {
                @Override
                public void onBottomReached(int position) {
                    Editable t = productEditView.getText();
                    if (t != null) {
                        String s = t.toString();
                        if (s.isEmpty() || s.equals("")) {
                        } else {
                            loadProductListByStockist(order.getStockistId(), s, swipeContainer, stockistContactView, stockistAddressView);
                        }
                    }
                }
            });

            //Load product details for the first time
            Editable t = productEditView.getText();
            if (t != null) {
                String s = t.toString();
                if (s.isEmpty() || s.equals("")) {
                } else {
                    // The first load; the popup stays empty when the keyword is blank.
                    loadProductListByStockist(order.getStockistId(), s, swipeContainer, stockistContactView, stockistAddressView);
                }
            }

        } catch (Exception e) {
            // Setup errors are only printed to the log; the user sees no message.
            e.printStackTrace();
        }

    }

    /**
     * Posts the keyword with the stockist id as userId and the popup window. On success it fills
     * contact and address from the first stockistList entry and appends the product rows. Every
     * result path dismisses this request's dialog and stops the popup spinner if it is running.
     */
    private void loadProductListByStockist(final String stockistId, final String searchText,
                                           final SwipeRefreshLayout swipeContainer, TextView stockistContactView, TextView stockistAddressView) {
        // Each request dismisses its own dialog; the field keeps the newest for onDetach.
        final ProgressDialog pd = ProgressDialog.show(getContext(), null, "Please wait...");
        this.pd = pd;
        try {
            JSONObject jsonObj = new JSONObject();
            // Key names differ from the main search ("search", "startPosition", "endPosition") and
            // are sent exactly as written.
            jsonObj.put("search", searchText);
            jsonObj.put("userId", stockistId);
            jsonObj.put("startPosition", prodStartPosition);
            jsonObj.put("endPosition", prodEndPosition);
            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest jsonObj_request = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://drugstore-portal.example/RetailerHome/GetNewProductSearchByStockistID",
                    jsonObj,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getBoolean("success")) {
                                    JSONArray searchArray = response.getJSONArray("oList");
                                    // A missing stockistList throws outside the inner try, so the
                                    // whole response goes to the catch and no products are added.
                                    JSONArray stockistArray = response.getJSONArray("stockistList");

                                    //Load Stockist details
                                    try{
                                        JSONObject stockistObj = stockistArray.getJSONObject(0);
                                        stockistContactView.setText(stockistObj.getString("mobile"));
                                        // Address shown as "address1, address2"; the separator
                                        // appears even when the second part is blank.
                                        stockistAddressView.setText(stockistObj.getString("address1") + ", " + stockistObj.getString("address2"));
                                    }catch (Exception e){

                                    }

                                    // An empty first page only dismisses the dialog and shows no
                                    // message, so the popup stays blank.
                                    if (productAdapter.isListEmpty() && (searchArray == null || searchArray.length() == 0)) {
                                        pd.dismiss();
                                        if (swipeContainer.isRefreshing()) {
                                            swipeContainer.setRefreshing(false);
                                        }
                                    } else {
                                        List<Order> list = loadProductDataByStockId(searchArray);
                                        productAdapter.addAll(list);
                                        // Advances by a fixed 20 per non-empty page, not by the
                                        // rows received: 1–20 becomes 21–40 whether the page held
                                        // 20 rows or 7.
                                        prodStartPosition = prodStartPosition + 20;
                                        prodEndPosition = prodEndPosition + 20;

                                        if (swipeContainer.isRefreshing()) {
                                            swipeContainer.setRefreshing(false);
                                        }
                                        pd.dismiss();
                                    }
                                } else {
                                    pd.dismiss();

                                    if (swipeContainer.isRefreshing()) {
                                        swipeContainer.setRefreshing(false);
                                    }

                                    // Server-reported failures show a generic toast; no server
                                    // message is read on this path.
                                    Toast.makeText(getActivity(), "Details not available. Please try again...", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                pd.dismiss();

                                if (swipeContainer.isRefreshing()) {
                                    swipeContainer.setRefreshing(false);
                                }
                                Toast.makeText(getActivity(), "Details not available. Please try again...", Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            pd.dismiss();

                            if (swipeContainer.isRefreshing()) {
                                swipeContainer.setRefreshing(false);
                            }

                            Toast.makeText(getActivity(), "Error occurred. Please try again...", Toast.LENGTH_LONG).show();
                        }
                    }
            );
            // Adding request to request queue
            jsonObj_request.setTag(TAG);
            jsonObj_request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    (float) 1.0
            ));
            requestQueue.add(jsonObj_request);
        } catch (JSONException e) {
            pd.dismiss();
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
        }
    }

    /**
     * Maps each product row to an Order. Name, company, hsncode, status, free and ptr are
     * required, and a missing one fails the whole page through JSONException.
     */
    private List<Order> loadProductDataByStockId(JSONArray searchArray) throws JSONException {
        List<Order> list = new ArrayList<Order>();

        for (int i = 0; i < searchArray.length(); i++) {
            JSONObject orderObj = new JSONObject();
            orderObj = searchArray.getJSONObject(i);

            Order order = new Order();
            order.setProdName(orderObj.getString("prodName"));
            order.setCompany(orderObj.getString("company"));
            order.setHsnCode(orderObj.getString("hsncode"));
            order.setStatus(orderObj.getString("status"));

            order.setFree(orderObj.getString("free"));
            order.setPtr(orderObj.getString("ptr"));

            // A missing or unreadable mrp falls back to "0.00" so the row is still listed.
            try {
                order.setAmount(orderObj.getString("mrp"));
            } catch (Exception e) {
                order.setAmount("0.00");
            }

            list.add(order);
        }
        return list;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails at once with a
        // RuntimeException naming the context.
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
        // Cancels the newest progress dialog and every request tagged with TAG. Volley does not
        // deliver responses for cancelled requests, so their callbacks do not touch this
        // fragment's views after it detaches.
        if (pd != null) {

            pd.cancel();
        }
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

    /**
     * Product and Uri callbacks do nothing on this screen; only Order taps open the popup.
     */
    @Override
    public void onListFragmentInteraction(Product item) {

    }

    @Override
    public void onListFragmentInteraction(Uri uri) {

    }

    @Override
    public void onListFragmentInteraction(Order order) {
        // A tap on a stockist row from the main adapter opens that stockist's product popup.
        initiateProductPopupWindow(order);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * Builds the search tips as three HTML paragraphs; processScreen converts the builder to a
     * string and renders it with Html.fromHtml.
     */
    private StringBuilder displayNoDataMessage() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<p>For better Search result, enter the Product Name with out Strength or other details..</p>");
        stringBuilder.append("<p>Example: For \"<b>Calpol 500 Tablet</b>\" Just type \"<b>Calpol</b>\"</p>");
        stringBuilder.append("<p>In the search result, Click on the Distributor's Name to see the products available with them, matching your Search Keyword. You can call distributors directly by clicking the call button against their name.</p>");
        return stringBuilder;
    }


}
