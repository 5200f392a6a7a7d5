/*
 * Lets the user pick a retailer from an autocomplete field, then posts that retailer's id and the
 * session's stockistId to the server and lists the returned outstanding invoices. onAttach
 * captures the host listener, onCreate reads the column count, and onActivityCreated binds views
 * through the host activity, builds the list adapter and wires the autocomplete. A suggestion
 * click starts getRetailerData, whose response goes through loadInvoiceData; that method builds
 * the rows and also fills the header text views from the first row. The progress dialog and
 * request queue are shared fields, and onDetach releases both.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.adapter.RetailerSearchAutoCompleteAdapter;
import com.ixlaren.pharmappsmobile.adapter.SearchRetailerSMRecyclerViewAdapter;
import com.ixlaren.pharmappsmobile.custom.DelayAutoCompleteTextView;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.model.Retailer;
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
public class RetailerSearchFragment extends Fragment {
    /**
     * A private Object instance serves as the request tag, so cancelAll(TAG) in onDetach only
     * cancels requests that this fragment tagged.
     */
    private final Object TAG = new Object();
    /**
     * Key under which newInstance stores the column count and onCreate reads it back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    DelayAutoCompleteTextView retailerListTextView;
    LinearLayout screen_sub_header_2;
    ProgressDialog pd;
    RequestQueue requestQueue;
    /**
     * Both fields are set in onActivityCreated; userData must be set before any request, because
     * getRetailerData reads "stockistId" from it.
     */
    SessionManager session;HashMap<String, String> userData;
    /**
     * Stays 1 when the fragment is built without arguments, which gives a single-column vertical
     * list.
     */
    private int mColumnCount = 1;
    Retailer selectedRetailer;
    /**
     * Set in onAttach and cleared in onDetach; the adapter gets the value held at the time
     * onActivityCreated runs.
     */
    private OnListFragmentInteractionListener mListener;
    private int startPosition = 1;
    private int endPosition = 20;
    private RecyclerView recyclerView;
    View emptyView;
    TextView emptyViewText;
    TextView displayContactNo,displayRetailerLocation,displayRetailerName,displayTotalOutstanding,displayOutstandingDays,displayDetailsAsOnDate;

    /**
     * Created once in onActivityCreated; each successful response clears it and refills it instead
     * of replacing it.
     */
    private SearchRetailerSMRecyclerViewAdapter adapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RetailerSearchFragment() {
    }

    @SuppressWarnings("unused")
    public static RetailerSearchFragment newInstance(int columnCount) {
        // The count goes into the arguments Bundle rather than a field, so it is still there when
        // the fragment manager recreates the fragment through the empty constructor.
        RetailerSearchFragment fragment = new RetailerSearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment made with the plain constructor has no arguments and keeps the default of 1.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_search_retailer, container, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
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

        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        session = new SessionManager(getActivity());
        session.checkLogin();
        userData = session.getUserDetails();

        // Views are looked up through the activity, not getView(), so every id here must be in the
        // activity's current view hierarchy.
        screen_sub_header_2=getActivity().findViewById(R.id.screen_sub_header_2);
        retailerListTextView= getActivity().findViewById(R.id.retailerListTextView);
        displayRetailerName= getActivity().findViewById(R.id.displayRetailerName);
        displayRetailerLocation= getActivity().findViewById(R.id.displayRetailerLocation);
        displayTotalOutstanding= getActivity().findViewById(R.id.displayTotalOutstanding);
        displayOutstandingDays= getActivity().findViewById(R.id.displayOutstandingDays);
        displayDetailsAsOnDate= getActivity().findViewById(R.id.displayDetailsAsOnDate);
        displayContactNo= getActivity().findViewById(R.id.displayContactNo);

        RecyclerView rv = getActivity().findViewById(R.id.screen_body);

        // A count of 1 or less, including 0 or a negative value, gives a vertical list; 3, for
        // example, gives a three-column grid. Both branches start the adapter with an empty list,
        // and only the layout manager differs.
        if (mColumnCount <= 1) {
            rv.setLayoutManager(new LinearLayoutManager(getContext()));
            List<Order> invoiceList= new ArrayList<>();
            adapter = new SearchRetailerSMRecyclerViewAdapter(getActivity(),invoiceList,
                    mListener);
            rv.setAdapter(adapter);
        } else {
            rv.setLayoutManager(new GridLayoutManager(getContext(), mColumnCount));
            List<Order> invoiceList= new ArrayList<>();
            adapter = new SearchRetailerSMRecyclerViewAdapter(getActivity(),invoiceList,
                    mListener);
            rv.setAdapter(adapter);
        }

        // Wired last because a suggestion click leads to getRetailerData, which fills the adapter
        // created above.
        initiateRetailerAutoComplete();
    }

    private void initiateRetailerAutoComplete() {
        // A threshold of 1 asks for suggestions as soon as one character is typed.
        retailerListTextView.setThreshold(1);
        retailerListTextView.setAdapter(new RetailerSearchAutoCompleteAdapter(getActivity()));

        retailerListTextView.setLoadingIndicator(
                getActivity().findViewById(R.id.retailer_loading_indicator));

        retailerListTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The autocomplete adapter must supply Retailer objects for this cast to succeed.
                // The typed text is replaced by the retailer's full name.
                selectedRetailer = (Retailer) adapterView.getItemAtPosition(position);
                retailerListTextView.setText(selectedRetailer.getName());
                //Load retailer data
                getRetailerData(selectedRetailer.getRetailerId(),view);
                // getCurrentFocus() can return null; the empty catch absorbs the resulting
                // exception, so the data request above is already on its way either way.
                try{
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }catch(Exception e){ }
            }
        });

        retailerListTextView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no view focused there is no keyboard to hide.
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        });
    }

    private void getRetailerData(final int retailerId, final View v) {
        // The dialog is dismissed on every outcome: each response branch, the error listener and
        // the outer JSONException catch.
        pd = ProgressDialog.show(getContext(), null, "Please wait...");
        String URL = "https://portal.example/RetailerHome/RetailerOutstandingDetailsGets";
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject();
            jsonBody.put("retailerId", retailerId);
            // If the session has no stockistId, get returns null, and org.json's put with a null
            // value removes the key, so the body carries only retailerId.
            jsonBody.put("stockistId",userData.get("stockistId"));

            // Kept in a field so onDetach can cancel this fragment's pending requests on the same
            // queue.
            requestQueue = Constants.getRequestQueue(getContext());
            JsonObjectRequest postRequest = new JsonObjectRequest( Request.Method.POST, URL, jsonBody,
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray invoiceArray= new JSONArray();
                            try {
                                // A missing "success" key makes getBoolean throw, which lands in
                                // the catch below and shows the same message as success=false.
                                if(response.getBoolean("success")) {

                                    // getJSONArray throws instead of returning null when "oList"
                                    // is missing, so the empty-array test below is the case that
                                    // shows "No data available...".
                                    invoiceArray = response.getJSONArray("oList");
                                    Log.i("data", "" + invoiceArray);
                                    if(invoiceArray!=null && invoiceArray.length()!=0) {
                                        pd.dismiss();
                                        // Parsing happens before clear(), so if a required key is
                                        // missing the exception leaves the previous rows in place
                                        // and the catch hides the header.
                                        List<Order> invoiceList = loadInvoiceData(invoiceArray);
                                        adapter.clear();
                                        adapter.addAll(invoiceList);
                                        // The retailer header is shown only when at least one row
                                        // came back; every other outcome hides it.
                                        screen_sub_header_2.setVisibility(View.VISIBLE);
                                        try{
                                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                            // Uses the window token of the clicked suggestion's
                                            // view, not the current focus.
                                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                        }catch(Exception e){ }

                                    }else{
                                        pd.dismiss();
                                        Toast.makeText(getActivity(), "No data available...", Toast.LENGTH_LONG).show();
                                        screen_sub_header_2.setVisibility(View.GONE);
                                    }
                                }else{
                                    pd.dismiss();
                                    Toast.makeText(getActivity(), "Details not available. Please try again...", Toast.LENGTH_LONG).show();
                                    screen_sub_header_2.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                pd.dismiss();
                                Toast.makeText(getActivity(), "Details not available. Please try again...", Toast.LENGTH_LONG).show();
                                screen_sub_header_2.setVisibility(View.GONE);
                            }

                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pd.dismiss();
                            Toast.makeText(getActivity(), "Error occurred. Please try again...", Toast.LENGTH_LONG).show();
                            screen_sub_header_2.setVisibility(View.GONE);
                        }
                    }
            );
            // This tag lets onDetach cancel this fragment's requests without touching other
            // requests on the shared queue.
            postRequest.setTag(TAG);
            int socketTimeout = 20000;//20 seconds
            // Volley's DefaultRetryPolicy allows up to 3 retries, 4 attempts in all. With the
            // default multiplier of 1 the timeout doubles on each retry: 20 s, 40 s, 80 s, then
            // 160 s.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(policy);

            requestQueue.add(postRequest);

        } catch (JSONException e) {
            // Reached only if building the JSON body fails; no request is queued and no message is
            // shown.
            pd.dismiss();
        }
    }

    /**
     * Turns each array element into an Order whose id is its 1-based position, so three elements
     * get ids "1", "2" and "3". A missing required key (totalOutstanding, DueDays, InvoiceAmount,
     * invoiceDate, invoiceNo) throws JSONException and stops the whole parse. Each of the
     * remaining keys is read in its own try, so a missing one only leaves that field unset.
     */
    private List<Order> loadInvoiceData(JSONArray invoiceArray) throws JSONException {
        List<Order> invoiceList= new ArrayList<>();
        // This empty object is replaced on the first pass of the loop and is never read.
        JSONObject jsonObject = new JSONObject();

        for(int i=0; i<invoiceArray.length(); i++) {
            jsonObject = invoiceArray.getJSONObject(i);
            Order invoice= new Order();
            int index=i+1;
            invoice.setId(""+index);
            // Amount and, a few lines below, TotalOutstanding both come from the same
            // "totalOutstanding" key.
            invoice.setAmount(jsonObject.getString("totalOutstanding"));
            invoice.setDuedays(jsonObject.getString("DueDays"));
            invoice.setInvoiceAmount(jsonObject.getString("InvoiceAmount"));
            invoice.setInvoiceDate(jsonObject.getString("invoiceDate"));
            invoice.setInvoiceNo(jsonObject.getString("invoiceNo"));
            try{
                invoice.setRetailerName(jsonObject.getString("retailername"));
            }catch(Exception e) { }
            try{
                invoice.setExactLocation(jsonObject.getString("exactLocation"));
            }catch(Exception e) { }
            try{
                invoice.setDetailsAsOnDate(jsonObject.getString("detailsAsOnDate"));
            }catch(Exception e) { }
            try{
                invoice.setTotalOutstanding(jsonObject.getString("totalOutstanding"));
            }catch(Exception e) { }
            try{
                invoice.setOutstandingDays(jsonObject.getString("outstandingDays"));
            }catch(Exception e) { }
            try{
                invoice.setContactNo(jsonObject.getString("ContactNo"));
            }catch(Exception e) { }
            try{
                invoice.setTotalBalance(jsonObject.getString("TotalBalance"));
            }catch(Exception e) { }
            invoiceList.add(invoice);
        }
        // The header text views show values from the first row only. The Total Outstanding view is
        // filled from TotalBalance, not from the totalOutstanding key.
        if(!invoiceList.isEmpty() && invoiceList.size()>=1){
            displayRetailerName.setText(invoiceList.get(0).getRetailerName());
            displayRetailerLocation.setText(invoiceList.get(0).getExactLocation());
            displayDetailsAsOnDate.setText(invoiceList.get(0).getDetailsAsOnDate());
            displayTotalOutstanding.setText(invoiceList.get(0).getTotalBalance());
            displayOutstandingDays.setText(invoiceList.get(0).getOutstandingDays());
            displayContactNo.setText(invoiceList.get(0).getContactNo());
        }
        return invoiceList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails when the fragment attaches, not later
        // when the adapter would use the listener.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // A request cancelled through Volley delivers no callback, so after this point the
        // listeners above do not run against the detached fragment.
        super.onDetach();
        mListener = null;
        if (pd != null) {
            pd.cancel();
        }
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }
}
