/*
 * Loads and shows the lines of one order for a retailer. onActivityCreated sets up the list, reads
 * the session user and the "orderNo" argument, and calls loadViewOrderData; a successful response
 * goes through createAdapter and createAdapterValue, which build Order rows, totals and header
 * text from the first row. processScreen switches between the list and an empty view, and tapping
 * the empty view reloads. When the first row's status is "Sent", a cancel button opens a
 * confirmation popup whose confirm posts a cancel request and reloads on success, while tapping a
 * row opens a remarks popup. Every request carries TAG, so onDetach can cancel them together with
 * the current progress dialog held in pd.
 */
package com.ixlaren.pharmappsmobile.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.ixlaren.pharmappsmobile.adapter.ViewOrderRecyclerViewAdapter;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.model.Product;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.math.BigDecimal;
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
public class ViewOrderRTFragment extends Fragment implements
		OnListFragmentInteractionListener {

	/**
	 * Bundle key under which newInstance stores the column count; onCreate reads it back.
	 */
	private static final String ARG_COLUMN_COUNT = "column-count";
	/**
	 * A value of 1 or less gives a vertical list, and anything larger gives a grid with that many
	 * columns.
	 */
	private int mColumnCount = 1;
	/**
	 * The host activity, set in onAttach and cleared in onDetach; row taps are not routed here but
	 * to this fragment, which passes itself to the adapter.
	 */
	private OnListFragmentInteractionListener mListener;
	RecyclerView recyclerView;
	SessionManager session;
	/**
	 * Rows from the last non-empty load; createAdapter and sendCancelOrderRequest both read index
	 * 0, so it is only filled after a response that had at least one row.
	 */
	List<Order> orderList;
	ViewOrderRecyclerViewAdapter adapter;
	Button cancelOrderPopupBtn;
	/**
	 * Kept as a field so the cancel success handler can dismiss the confirmation popup after the
	 * request returns.
	 */
	PopupWindow orderPopup;
	/**
	 * Holds only the most recent progress dialog; each load or cancel request replaces it, and
	 * onDetach cancels whichever is current.
	 */
	ProgressDialog pd;
	/**
	 * A private identity object used as the tag on every Volley request sent here, so
	 * cancelAll(TAG) removes these requests and no others.
	 */
	private final Object TAG = new Object();
	RequestQueue requestQueue;
	TextView totalAmountView,totalCountView;
	/**
	 * Running sums that createAdapterValue resets and rebuilds on every load, so a reload never
	 * adds to an old total.
	 */
	BigDecimal totalAmount = new BigDecimal(0);
	BigDecimal totalItem = new BigDecimal(0);
	View emptyView;
	TextView emptyViewText;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ViewOrderRTFragment() {
	}

	@SuppressWarnings("unused")
	public static ViewOrderRTFragment newInstance(int columnCount) {
		ViewOrderRTFragment fragment = new ViewOrderRTFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_COLUMN_COUNT, columnCount);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no arguments, mColumnCount keeps its default of 1 and the list layout is used.
		if (getArguments() != null) {
			mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The layout is only inflated here; all wiring waits until onActivityCreated, where most
		// views are looked up through the activity and so must already be attached.
		View view = inflater.inflate(R.layout.fragment_view_order, container, false);



		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shows the retailer header blocks and hides the salesman ones; createAdapter repeats this
		// after every successful load.
		setHasOptionsMenu(true);
		final HashMap<String, String> userData;
		getActivity().findViewById(R.id.retailer_view_block1).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.retailer_view_block2).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.salesman_view_block1).setVisibility(View.GONE);
		getActivity().findViewById(R.id.salesman_view_block2).setVisibility(View.GONE);

		// Set the adapter
		if (getActivity().findViewById(R.id.order_list) instanceof RecyclerView) {

			// All setup below, including the first load and every click listener, runs only when
			// order_list is a RecyclerView; otherwise the screen stays empty.
			Context context = getActivity();
			recyclerView = getActivity()
					.findViewById(R.id.order_list);
			if (mColumnCount <= 1) {
				recyclerView.setLayoutManager(new LinearLayoutManager(context));

				// Both branches start with an empty adapter, and rows arrive later through
				// createAdapter once the response comes back.
				List<Order> item = new ArrayList<Order>();
				adapter = new ViewOrderRecyclerViewAdapter(
						 item,this);
				recyclerView.setAdapter(adapter);

			} else {
				recyclerView.setLayoutManager(new GridLayoutManager(context,
						mColumnCount));

				List<Order> item = new ArrayList<Order>();
				adapter = new ViewOrderRecyclerViewAdapter(item, this);
				recyclerView.setAdapter(adapter);
			}
			// checkLogin runs before getUserDetails, and the "Id" and "userType" entries become
			// the userId and custtype fields of each request.
			session = new SessionManager(getActivity());
			session.checkLogin();
			userData = session.getUserDetails();
			String orderNo = getArguments().getString("orderNo");
			// The request goes out before the totals views, cancel button and empty view are
			// looked up below; this works because Volley delivers the response on the main thread
			// only after this method has returned.
			loadViewOrderData(userData.get("Id"),userData.get("userType"),orderNo);
			cancelOrderPopupBtn = getActivity().findViewById(R.id.cancelOrderPopupBtn);
			totalAmountView = getActivity().findViewById(R.id.totalAmount);
			totalCountView = getActivity().findViewById(R.id.totalCount);
			emptyView = getView().findViewById(R.id.emptyDataLayout);
			emptyViewText = getView().findViewById(R.id.emptyDataText);
			// The empty view doubles as a retry button that reloads the same order with the same
			// user data.
			emptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String orderNo = getArguments().getString("orderNo");
					loadViewOrderData(userData.get("Id"),userData.get("userType"),orderNo);
				}
			});

			// The button exists from the start, but createAdapter decides whether it is shown.
			cancelOrderPopupBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConfirmCancelOrderPopup(userData);
				}
			});

		}

	}

	/**
	 * When status is true the list is shown and message is ignored; when it is false the list is
	 * hidden and message appears in the empty view.
	 */
	private void processScreen(boolean status,String message) {
		if(status) {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyViewText.setText(message);
		}
	}

	/**
	 * The popup fills the screen and is focusable, so it takes all touches until dismissed;
	 * confirm does not close it itself, and only the cancel success handler does.
	 */
	private void showConfirmCancelOrderPopup(final HashMap<String, String> userData) {
		try {
			LayoutInflater inflater = (LayoutInflater) getActivity().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.confirm_cancel_order_popup,
					(ViewGroup) getActivity().findViewById(R.id.confirmCancelOrderPopup));
			orderPopup = new PopupWindow(layout,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, true);
			orderPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);

			Button confirmButton = layout.findViewById(R.id.confirmCancelOrderButton);
			Button closeOrderButton = layout.findViewById(R.id.closeOrderButton);
			ImageView closeImage = layout.findViewById(R.id.cancelOrderPopupClose);


			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendCancelOrderRequest(userData);
				}
			});

			closeOrderButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					orderPopup.dismiss();
				}
			});
			closeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					orderPopup.dismiss();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the first row's order number and status with the same 20-second, three-retry policy as
	 * the load; on success it closes the popup and reloads the order, and on failure it shows a
	 * toast while the popup stays open.
	 */
	private void sendCancelOrderRequest(final HashMap<String, String> userData) {

		pd = ProgressDialog.show(getContext(),null,"Please wait...");
		try {
			final JSONObject request = new JSONObject();
			// Both values come from the first row, the same row createAdapter shows in the header.
			request.put("orderNo", orderList.get(0).getOrderNo());
			request.put("status", orderList.get(0).getStatus());
			requestQueue = Constants.getRequestQueue(getContext());
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST, "https://orders.example/RetailerHome/CancelCustomerOrder",
					request, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						if (response.getBoolean("success")) {
							pd.dismiss();
							Toast.makeText(getActivity(),"Order cancelled...",Toast.LENGTH_LONG).show();
							HashMap<String, String> userData = session.getUserDetails();
							String orderNo = getArguments().getString("orderNo");
							if(orderPopup != null) {
								orderPopup.dismiss();
							}
							loadViewOrderData(userData.get("Id"), userData.get("userType"), orderNo);

						} else {
							pd.dismiss();
							Toast.makeText(getActivity(),"Details not available. Please try again...",Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						pd.dismiss();
						Toast.makeText(getActivity(),"Details not available. Please try again...",Toast.LENGTH_LONG).show();

					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					pd.dismiss();
					Toast.makeText(getActivity(),"Error occurred. Please try again...",Toast.LENGTH_LONG).show();
				}
			});
			jsonObjectRequest.setTag(TAG);
			// DefaultRetryPolicy takes the initial timeout, the maximum retries and the backoff
			// multiplier; with Volley's default multiplier of 1 each retry doubles the timeout,
			// giving 20, 40, 80 and 160 seconds over at most four attempts.
			int socketTimeout = 20000;//20 seconds
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			jsonObjectRequest.setRetryPolicy(policy);
			requestQueue.add(jsonObjectRequest);
		} catch (JSONException e) {
			// Only JSONObject.put can throw here, and when it does no request is queued and the
			// dialog is closed.
			pd.dismiss();
		}
	}

	/**
	 * Used for the first load, the empty-view retry and the reload after a cancel. Each response
	 * ends in one of four screens: rows shown, "No Data Available..." for a false success flag or
	 * an empty array, "Error in Loading data..." for malformed JSON, or "Network Error
	 * Occurred..." for a Volley error.
	 */
	public void loadViewOrderData(String userId, String custtype, final String orderNo) {

		pd = ProgressDialog.show(getContext(),null,"Please wait...");
		try {
			final JSONObject request = new JSONObject();
			request.put("userId", userId);
			request.put("custtype",custtype);
			request.put("orderNo",orderNo);
			requestQueue = Constants.getRequestQueue(getContext());
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST, "https://orders.example/RetailerHome/GetOrderDetails",
					request, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						if (response.getBoolean("success")) {
							JSONArray items = response.getJSONArray("olist");
							// An empty "olist" array shows the empty view instead of the list and
							// header; getBoolean and getJSONArray throw JSONException when "success"
							// or "olist" is missing, or "olist" is not an array.
							if(items == null || items.length() ==0) {
								processScreen(false,"No Data Available...");
								pd.dismiss();
							} else {
								// The message is ignored when the status is true.
								processScreen(true,"No Data Available...");
								// A row missing any field makes createAdapter throw; the catch
								// below then hides the list again and shows the loading error.
								createAdapter(items);
								pd.dismiss();
							}

						} else {
							processScreen(false,"No Data Available...");
							pd.dismiss();
						}
					} catch (JSONException e) {
						processScreen(false,"Error in Loading data...");
						pd.dismiss();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
						processScreen(false,"Network Error Occurred...");
						pd.dismiss();
				}
			});
			jsonObjectRequest.setTag(TAG);
			int socketTimeout = 20000;//20 seconds
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			jsonObjectRequest.setRetryPolicy(policy);
			requestQueue.add(jsonObjectRequest);
		} catch (JSONException e) {
			// Reached only when building the request body fails, before anything is sent.
			processScreen(false,"System Error Occurred...");
			pd.dismiss();
		}
	}

	/**
	 * Builds one Order per array element, and getString throws JSONException when any of the
	 * listed keys is missing. It also writes the totals views, so those views must be looked up
	 * before a response arrives. For example, amounts "120.50", "abc" and "79.50" give a total of
	 * 200.00, while the count label shows "3 Items" because it counts rows.
	 */
	public List<Order> createAdapterValue(JSONArray items) throws JSONException {
		List<Order> list = new ArrayList<Order>();
		// Totals describe only the list being built now
		totalAmount = new BigDecimal(0);
		totalItem = new BigDecimal(0);
		for (int i = 0; i < items.length(); i++) {
			JSONObject jsonChildNode = new JSONObject();
			jsonChildNode = items.getJSONObject(i);

			Order orderInfo = new Order();

			orderInfo.setId(jsonChildNode.getString("id"));
			orderInfo.setCount(jsonChildNode.getString("count"));
			orderInfo.setOrderNo(jsonChildNode.getString("orderNo"));
			orderInfo.setOrderType(jsonChildNode.getString("orderType"));
			orderInfo.setOrderDate(jsonChildNode.getString("orderDate"));
			orderInfo.setOrderTime(jsonChildNode.getString("orderTime"));
			orderInfo.setFlag(jsonChildNode.getString("flag"));
			orderInfo.setFromDate(jsonChildNode.getString("fromdate"));
			orderInfo.setToDate(jsonChildNode.getString("todate"));
			orderInfo.setCompany(jsonChildNode.getString("company"));
			orderInfo.setContactNo(jsonChildNode.getString("contactNo"));
			orderInfo.setCustRemarks(jsonChildNode.getString("cusRemarks"));
			orderInfo.setCustType(jsonChildNode.getString("custtype"));
			orderInfo.setRetailerId(jsonChildNode.getString("retailerId"));
			orderInfo.setRetailerLoc(jsonChildNode.getString("retailerloc"));
			orderInfo.setRetailerName(jsonChildNode.getString("retailername"));
			orderInfo.setTempRetailer(jsonChildNode.getString("tempRetailer"));
			orderInfo.setPayTerms(jsonChildNode.getString("payterms"));
			orderInfo.setDeliveryType(jsonChildNode.getString("deliverytype"));
			orderInfo.setInvoiceNo(jsonChildNode.getString("invoiceNo"));
			orderInfo.setProdId(jsonChildNode.getString("prodId"));
			orderInfo.setProdName(jsonChildNode.getString("prodName"));
			orderInfo.setPtr(jsonChildNode.getString("ptr"));
			orderInfo.setOffers(jsonChildNode.getString("offers"));
			orderInfo.setAmount(jsonChildNode.getString("amount"));
			orderInfo.setQty(jsonChildNode.getString("qty"));
			orderInfo.setMainAmount(jsonChildNode.getString("mainAmount"));
			orderInfo.setStockistId(jsonChildNode.getString("stockistId"));
			orderInfo.setStockistName(jsonChildNode.getString("stockistName"));
			orderInfo.setStockistRemarks(jsonChildNode.getString("stockistRemarks"));
			orderInfo.setSalesmanId(jsonChildNode.getString("salesmanId"));
			orderInfo.setSalesmanName(jsonChildNode.getString("salesman"));
			orderInfo.setStatus(jsonChildNode.getString("status"));


			try {
				// An amount that BigDecimal cannot parse is skipped, so the total covers only
				// parseable amounts and one bad row does not fail the load.
				totalAmount = totalAmount.add(new BigDecimal(orderInfo.getAmount()));
			} catch (Exception ex) {

			}

			try {
				totalItem = totalItem.add(new BigDecimal(orderInfo.getQty()));
			} catch (Exception ex) {

			}
			list.add(orderInfo);

		}
		// Prefixes the rupee sign and passes the plain-string sum through Constants.roundStrAmount
		// before display.
		totalAmountView.setText( "Amount \u20B9 "+ Constants.roundStrAmount(totalAmount.toPlainString()));
		totalCountView.setText(list.size() + " Items");
		return list;
	}

	/**
	 * Replaces the adapter's rows and fills the header from the first row. loadViewOrderData calls
	 * it only after checking that the array is non-empty, so orderList always has an element at
	 * index 0 here.
	 */
	private void createAdapter(JSONArray items) throws JSONException {
		adapter.clear();
		orderList = createAdapterValue(items);
		adapter.addAll(orderList);
		getActivity().findViewById(R.id.retailer_view_block1).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.retailer_view_block2).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.salesman_view_block1).setVisibility(View.GONE);
		getActivity().findViewById(R.id.salesman_view_block2).setVisibility(View.GONE);

		((TextView) getActivity().findViewById(R.id.displayStockistName)).setText(orderList.get(0).getStockistName());
		((TextView) getActivity().findViewById(R.id.displayRetailerName)).setText(orderList.get(0).getRetailerName());
		((TextView) getActivity().findViewById(R.id.displayRetailerLocation)).setText(orderList.get(0).getRetailerLoc());
		((TextView) getActivity().findViewById(R.id.displayOrderDate)).setText(orderList.get(0).getOrderDate()+" / "+orderList.get(0).getOrderTime());
		((TextView) getActivity().findViewById(R.id.displayOrderStatus)).setText(orderList.get(0).getStatus());
		((TextView) getActivity().findViewById(R.id.displayPaymentDelivery)).setText(orderList.get(0).getDeliveryType());
		((TextView) getActivity().findViewById(R.id.displaySalesMan)).setText(orderList.get(0).getSalesmanName());
		// If building the order number text throws, the field falls back to "Not available"
		// instead of failing the whole header.
		try {
			((TextView) getActivity().findViewById(R.id.displayOrderNo)).setText(orderList.get(0).getOrderType() + "-" + orderList.get(0).getOrderNo());
		} catch(Exception e) {
			((TextView) getActivity().findViewById(R.id.displayOrderNo)).setText("Not available");
		}
		// Cancel is offered only when the first row's status is exactly "Sent", compared with
		// case; any other status, including null, hides the button.
		if(orderList.get(0).getStatus() != null && orderList.get(0).getStatus().equals("Sent")) {
			cancelOrderPopupBtn.setVisibility(View.VISIBLE);
		} else {
			cancelOrderPopupBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Each row tap inflates a new full-screen, focusable popup with no parent, showing the
	 * retailer and stockist remarks; either close control dismisses it.
	 */
	private void initiateRemarksPopupWindow(String retailerRemarks, String stockistRemarks) {

		try {
			//We need to get the instance of the LayoutInflater
			LayoutInflater inflater = (LayoutInflater) getActivity().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.view_remark_popup,null);
			final PopupWindow viewPopup = new PopupWindow(layout,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, true);
			viewPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
			viewPopup.setOutsideTouchable(true);
			ImageView closeImage = layout.findViewById(R.id.viewRemarksPopupClose);
			Button closeButton = layout.findViewById(R.id.closeViewRemarksButton);
			TextView stockistRemarksTextBox = layout.findViewById(R.id.displayStockistRemarks);
			TextView retailerRemarksTextBox = layout.findViewById(R.id.displayRetailerRemarks);


			stockistRemarksTextBox.setText(stockistRemarks);
			retailerRemarksTextBox.setText(retailerRemarks);

			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPopup.dismiss();
				}
			});
			closeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPopup.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to an activity that does not implement the listener fails at once with a
		// RuntimeException.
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
		// Closes the open dialog and cancels every request tagged with TAG, so Volley delivers no
		// callback that would touch views of a detached fragment.
		if (pd != null) pd.cancel();
		if (requestQueue != null) requestQueue.cancelAll(TAG);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

	}


	@Override
	public void onListFragmentInteraction(Order item) {
		initiateRemarksPopupWindow(item.getCustRemarks(), item.getStockistRemarks());
	}

	@Override
	public void onListFragmentInteraction(Product item) {
	}

	@Override
	public void onListFragmentInteraction(Uri uri) {
	}


}
