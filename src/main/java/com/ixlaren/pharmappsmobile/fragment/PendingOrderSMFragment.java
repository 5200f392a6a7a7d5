/*
 * Shows orders read from the local database, grouped by retailer, in a RecyclerView backed by
 * PendingOrderSMRecyclerViewAdapter. onCreateView only inflates the layout. onActivityCreated
 * looks up the list, empty view and swipe container through the activity, gives the list an empty
 * adapter, sets up the reload listeners and then does the first load. loadPendingOrders clears the
 * adapter, refills it from DBHelper and calls processScreen, which shows either the list or a
 * message and stops the refresh spinner. A pull-to-refresh or a tap on the empty view repeats the
 * load.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.adapter.PendingOrderSMRecyclerViewAdapter;
import com.ixlaren.pharmappsmobile.custom.DBHelper;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class PendingOrderSMFragment extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreate for the column count.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * A value of 1 or less gives a single-column linear list, and anything larger gives a grid.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    /**
     * Found in the activity's view tree, not through the fragment's own view, in
     * onActivityCreated.
     */
    private RecyclerView recyclerView;
    /**
     * Shown instead of the list when there are no rows or loading fails, and a tap on it starts a
     * reload.
     */
    View emptyView;
    TextView emptyViewText;
    /**
     * Created once in onActivityCreated, then cleared and refilled on every load.
     */
    private PendingOrderSMRecyclerViewAdapter adapter;
    /**
     * Assigned after the refresh and click listeners are registered, which works because those
     * listeners only read it when the user triggers them later.
     */
    SessionManager session;
    /**
     * Its spinner is switched on by the refresh listener and switched off by processScreen.
     */
    private SwipeRefreshLayout swipeContainer;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PendingOrderSMFragment() {
    }

    /**
     * Stores the column count as an argument so it is restored when the fragment manager recreates
     * the fragment.
     */
    @SuppressWarnings("unused")
    public static PendingOrderSMFragment newInstance(int columnCount) {
        PendingOrderSMFragment fragment = new PendingOrderSMFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No views are looked up here. That happens in onActivityCreated, once the layout is part
        // of the activity's hierarchy.
        View view = inflater.inflate(R.layout.fragment_pending_order, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        emptyView = getActivity().findViewById(R.id.emptyDataLayout);
        emptyViewText = getActivity().findViewById(R.id.emptyDataText);
        // Everything below runs only when the list id resolves to a RecyclerView, and otherwise no
        // data is loaded and the view fields stay null.
        if (getActivity().findViewById(R.id.list) instanceof RecyclerView) {
            Context context = getActivity();
            recyclerView = getActivity().findViewById(R.id.list);
            // For example, a column count of 3 takes the else branch and gives a three-column
            // grid. Both branches start the adapter with an empty list that loadPendingOrders
            // fills.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));

                ArrayList<Order> rows = new ArrayList<>();
                adapter = new PendingOrderSMRecyclerViewAdapter(getActivity(), rows, mListener);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));

                ArrayList<Order> rows = new ArrayList<>();
                adapter = new PendingOrderSMRecyclerViewAdapter(getActivity(), rows, mListener);
                recyclerView.setAdapter(adapter);
            }
            swipeContainer = getActivity().findViewById(R.id.swipeContainer);
            // Setup refresh listener which triggers new data loading
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner stays on until processScreen turns it off once loading has
                    // finished.
                    swipeContainer.setRefreshing(true);
                    HashMap<String, String> user = session.getUserDetails();
                    adapter.clear();
                    // The user id comes from the session fields read when the refresh happens.
                    loadPendingOrders(user.get("Id"));
                }
            });
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> user = session.getUserDetails();
                    loadPendingOrders(user.get("Id"));
                }
            });

            // The session is built just before the first load, and the listeners above only run
            // after this point.
            session = new SessionManager(getActivity());

            session.checkLogin();
            HashMap<String, String> user = session.getUserDetails();

            loadPendingOrders(user.get("Id"));
        }
    }

    /**
     * When status is true the list is shown and message is ignored. When it is false the list is
     * hidden and message appears in the empty view. The refresh spinner is stopped in both cases.
     */
    private void processScreen(boolean status, String message){
        if (status){
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (swipeContainer.isRefreshing())
                swipeContainer.setRefreshing(false);
        }else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyViewText.setText(message);
            if (swipeContainer.isRefreshing())
                swipeContainer.setRefreshing(false);
        }
    }

    public void loadPendingOrders(String userId) {
        try {
            // Clearing first keeps a reload from showing the same orders twice.
            adapter.clear();
            DBHelper db = new DBHelper(getContext());
            List<Order> rows = db.getAllOrderGroupByRetailer();
            // A null or empty result counts as no data and shows the empty view.
            if (rows == null || rows.size() == 0){
                processScreen(false, "No Data Available...");
            }
            else {
                processScreen(true, "No Data Available...");
                adapter.addAll(rows);
            }
        }
        catch (Exception ex){
            // After a failure the list stays visible only if the adapter reports rows. Otherwise
            // the error text replaces it.
            processScreen(!adapter.isListEmpty(), "System Error Occurred...");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface or attachment throws.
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
        // Drops the reference to the host so the fragment does not hold the activity after detach.
        mListener = null;
    }

    /**
     * Left empty so the menu prepared by the host stays as it is.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {}
}
