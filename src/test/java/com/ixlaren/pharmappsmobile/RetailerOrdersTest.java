/*
 * Exercises the retailer's screens inside MainRetailerActivity: the paged order dashboard, an
 * order's detail and its cancellation, and building, editing and sending a cart. Each test calls
 * start to store a login and show the activity. It then reaches views through the view, text, row
 * and popup helpers, and lets asynchronous work finish by idling the main looper or waiting with
 * waitFor. The cart is kept in DBHelper's database under a stock id, so tests may seed it directly
 * or check afterwards that it was emptied. serverOrder reads back what the server stored for an
 * order number; the seed's newest order is 1062, so the first order a test sends is 1063.
 */
package com.ixlaren.pharmappsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.ixlaren.pharmappsmobile.custom.DBHelper;
import com.ixlaren.pharmappsmobile.custom.DelayAutoCompleteTextView;
import com.ixlaren.pharmappsmobile.fragment.DashboardRTFragment;
import com.ixlaren.pharmappsmobile.fragment.ViewOrderRTFragment;
import com.ixlaren.pharmappsmobile.model.Product;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The retailer's orders: dashboard, view and cancel an order, create an order; each run from
 * MainRetailerActivity with retailer 1's stored login (30 orders, newest 1062 "Sent").
 */
public class RetailerOrdersTest extends AppTestSupport {

    /**
     * Set by start. Every helper that looks up views depends on start having run first.
     */
    private MainRetailerActivity activity;

    /**
     * The login is stored before show builds the activity.
     */
    private void start(String retailerId, String userName) {
        loginAs(retailerId, userName, "Retailer", null, "1");
        activity = show(MainRetailerActivity.class, null);
    }

    /**
     * Generic so each caller gets the view type it needs; a wrong type fails with a
     * ClassCastException at the call site.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Always returns the newest popup, so once a popup opens another one, the first popup's
     * content is no longer reachable here.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The row at the position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling only requests a layout; idling runs it. Without the idle,
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out.
        // Scrolling to the last row of a page is also what makes the dashboard ask for the next
        // page.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private RecyclerView dashboard() {
        RecyclerView list = view(R.id.list);
        // The dashboard loads from the server, so an empty adapter means the first page has not
        // arrived yet.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Opens create order with the floating button or the drawer item. */
    private void openCreateOrder(int button) {
        if (button == R.id.fab) {
            view(R.id.fab).performClick();
        } else {
            // Drawer items are fired straight through the menu, without opening the drawer.
            this.<NavigationView>view(R.id.nav_view).getMenu().performIdentifierAction(button, 0);
        }
        // Idling lets the fragment change started by the click take effect before any views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into an autocomplete field and picks the first suggestion, as a user's tap does. */
    private void pick(int field, String typed) {
        DelayAutoCompleteTextView input = view(field);
        // AutoCompleteTextView shows its dropdown only while it has focus.
        input.requestFocus();
        input.setText(typed);
        // Advances the looper's clock by 750 ms so the field's delayed filtering runs, then waits
        // for the suggestions to arrive and the dropdown to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        waitFor(input::isPopupShowing);
        input.setListSelection(0);
        // performCompletion applies the selected suggestion the way a tap on it would, including
        // the item-click handling the screen listens to.
        input.performCompletion();
    }

    /** Adds a line through the "Add" button beside the product field. */
    private void add(String product, String quantity) {
        pick(R.id.productTextView, product);
        this.<EditText>view(R.id.addProductCount).setText(quantity);
        view(R.id.addProductIcon).performClick();
    }

    /**
     * Every row is scrolled into view before it is compared, because rows off screen have no view
     * holder.
     */
    private View cartLine(String product) {
        RecyclerView cart = view(R.id.screen_body);
        for (int i = 0; i < cart.getAdapter().getItemCount(); i++) {
            View line = row(cart, i);
            if (text(line, R.id.title).equals(product)) {
                return line;
            }
        }
        // Fails the test outright if no line in the cart has this title.
        throw new AssertionError("no cart line " + product);
    }

    /** What the server now holds for an order: its lines with the header fields. */
    private static JSONArray serverOrder(int orderNo) throws Exception {
        // Queries the server directly rather than going through the app, so assertions see what
        // was stored, not what a screen shows.
        HttpURLConnection c = (HttpURLConnection) new URL("https://orders.example/RetailerHome/GetOrderDetails").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"orderNo\": " + orderNo + "}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // Each element of "olist" is one order line that also carries the order's header
            // fields, so index 0 is enough for header checks.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("olist");
        }
    }

    @Test
    public void dashboardShowsTwoPagesAndRefreshes() throws Exception {
        start("1", "9847100001");
        RecyclerView list = dashboard();
        // The first page holds 20 orders, with the newest, DIR-1062, first.
        assertEquals(20, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Sunrise Pharma Distributors", text(first, R.id.title));
        assertEquals("DIR-1062", text(first, R.id.orderNo));
        assertEquals(" ₹ 17577.00", text(first, R.id.amount));

        // Reaching row 19, the last row of the page, loads a second page of 10, giving 30 in all
        // and ending at DIR-1001.
        row(list, 19);
        waitFor(() -> list.getAdapter().getItemCount() == 30);
        assertEquals("DIR-1001", text(row(list, 29), R.id.orderNo));

        // Robolectric doesn't run the end of the spinner's animation that hands a pull to the
        // listener, so the test calls the listener the pull reaches.
        row(list, 0);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.swipeContainer))).onRefresh();
        // A refresh puts back only the first page, and paging from row 19 still works afterwards.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("DIR-1062", text(row(list, 0), R.id.orderNo));
        row(list, 19);
        waitFor(() -> list.getAdapter().getItemCount() == 30);
    }

    @Test
    public void dashboardRefreshedBeforeItsEndStillLoadsTheNextPage() {
        start("1", "9847100001");
        RecyclerView list = dashboard();
        row(list, 19);
        waitFor(() -> list.getAdapter().getItemCount() == 30);

        // Refreshed with the second page shown but not scrolled to its end: the first page again
        // has 20 rows, as many as when the second page was asked for.
        row(list, 0);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(view(R.id.swipeContainer), "mListener")).onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // Paging must start again from row 19 even though the list shrank from 30 rows back to 20.
        row(list, 19);
        waitFor(() -> list.getAdapter().getItemCount() == 30);
    }

    @Test
    public void refreshWhileTheNextPageLoadsLeavesNoDialogShowing() throws Exception {
        start("1", "9847100001");
        RecyclerView list = dashboard();
        // Laid out at once, so the next page is still on its way when the pull comes.
        list.scrollToPosition(19);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.swipeContainer))).onRefresh();
        // Every dialog shown by either of the two overlapping loads must have been dismissed once
        // both have finished.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void dashboardWithoutOrdersShowsEmptyView() {
        // Retailer 7 has no orders in the seed, so the empty layout is shown in place of the list.
        start("7", "9847100007");
        waitFor(() -> view(R.id.emptyDataLayout).getVisibility() == View.VISIBLE);
        assertEquals("No Data Available...", text(R.id.emptyDataText));
    }

    @Test
    public void openOrderShowsHeaderLinesTotalsAndRemarks() {
        start("1", "9847100001");
        // Row 3 is order SMN-1057, which has 3 lines; clicking the row opens its detail.
        row(dashboard(), 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lines = view(R.id.order_list);
        waitFor(() -> lines.getAdapter().getItemCount() == 3);
        assertEquals("Sunrise Pharma Distributors", text(R.id.displayStockistName));
        assertEquals("SMN-1057", text(R.id.displayOrderNo));
        assertEquals("Sent", text(R.id.displayOrderStatus));
        // The header shows the summed amount and the line count, 3.
        assertEquals("Amount ₹ 2694.03", text(R.id.totalAmount));
        assertEquals("3 Items", text(R.id.totalCount));
        View line = row(lines, 1);
        assertEquals("Cetirizine 10mg Tab", text(line, R.id.title));
        assertEquals("2 Nos", text(line, R.id.itemCount));

        // Clicking a line opens a popup holding the retailer's remarks for the order.
        line.performClick();
        assertEquals("Pack separately", text(popup(), R.id.displayRetailerRemarks));
    }

    @Test
    public void orderThatFailsToLoadSaysSoOnItsOwnScreen() {
        start("1", "9847100001");
        dashboard();
        // Added over the dashboard as its rows do, for an order the server doesn't know.
        Fragment order = new ViewOrderRTFragment();
        Bundle arguments = new Bundle();
        arguments.putString("orderNo", "9999");
        order.setArguments(arguments);
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().hide(fm.findFragmentByTag(DashboardRTFragment.class.getName()))
                .add(R.id.fragmentContent, order, ViewOrderRTFragment.class.getName()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // Views are read from this fragment's own view because the hidden dashboard also has an
        // emptyDataLayout, and a lookup across the whole activity could find that one instead.
        View screen = order.requireView();
        waitFor(() -> screen.findViewById(R.id.emptyDataLayout).getVisibility() == View.VISIBLE);
        assertEquals("No Data Available...", text(screen, R.id.emptyDataText));
    }

    @Test
    public void cancelSentOrderReloadsWithoutCancel() throws Exception {
        start("1", "9847100001");
        row(dashboard(), 0).performClick();
        // Row 0 is the newest order, 1062, whose status is Sent; while it is Sent the cancel
        // button is visible.
        waitFor(() -> "Sent".equals(text(R.id.displayOrderStatus)));
        assertEquals(View.VISIBLE, view(R.id.cancelOrderPopupBtn).getVisibility());

        view(R.id.cancelOrderPopupBtn).performClick();
        popup().findViewById(R.id.confirmCancelOrderButton).performClick();
        waitForToast("Order cancelled...");
        // After the toast the order reloads: its status turns to Cancel, the button is hidden, and
        // the server's record agrees.
        waitFor(() -> "Cancel".equals(text(R.id.displayOrderStatus)));
        assertEquals(View.GONE, view(R.id.cancelOrderPopupBtn).getVisibility());
        assertEquals("Cancel", serverOrder(1062).getJSONObject(0).getString("status"));
    }

    @Test
    public void createOrderEditsDeletesAndSendsIt() throws Exception {
        start("1", "9847100001");
        openCreateOrder(R.id.fab);
        // A stockist must be picked before any product can be added.
        pick(R.id.stockListTextView, "Sunrise");
        assertEquals("Sunrise Pharma Distributors", text(R.id.stockListTextView));
        add("Amlodipine", "3");
        add("Pantoprazole", "10");
        // Worked total: 3 Amlodipine plus 10 Pantoprazole give 324.00. The edits below imply 48.10
        // per Amlodipine (5 × 48.10 = 240.50) and 17.97 per Pantoprazole (10 × 17.97 = 179.70),
        // and 3 × 48.10 + 179.70 = 324.00.
        assertEquals("Total Amount:  ₹ 324.00", text(R.id.totalAmount));

        cartLine("Amlodipine 5mg Tab").findViewById(R.id.editButton).performClick();
        ((EditText) popup().findViewById(R.id.changeQty)).setText("5");
        popup().findViewById(R.id.updateOrderButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 5 × 48.10 + 179.70 = 420.20.
        assertEquals("Total Amount:  ₹ 420.20", text(R.id.totalAmount));

        cartLine("Pantoprazole 40mg Tab").findViewById(R.id.deleteButton).performClick();
        // Deleting asks for confirmation in an AlertDialog; its positive button removes the line,
        // leaving one line worth 240.50.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Total Amount:  ₹ 240.50", text(R.id.totalAmount));
        assertEquals(1, this.<RecyclerView>view(R.id.screen_body).getAdapter().getItemCount());

        view(R.id.sendProductPopupBtn).performClick();
        View confirm = popup();
        ((Spinner) confirm.findViewById(R.id.displayDeliveryType)).setSelection(1);
        ((Spinner) confirm.findViewById(R.id.paymentMode)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        confirm.findViewById(R.id.confirmOrderButton).performClick();
        waitForToast("Your order is placed...");
        assertEquals(0, this.<RecyclerView>view(R.id.screen_body).getAdapter().getItemCount());
        // A sent order empties both the cart on screen and the cart stored under stock id 1.
        assertTrue(new DBHelper(activity).getAllProductByStockId(1).isEmpty());

        // 1063 is the number that follows the seed's newest order.
        JSONObject line = serverOrder(1063).getJSONObject(0);
        assertEquals("Amlodipine 5mg Tab", line.getString("prodName"));
        assertEquals("Pick Up", line.getString("deliverytype"));
        assertEquals("Cash", line.getString("payterms"));

        this.<NavigationView>view(R.id.nav_view).getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View first = row(dashboard(), 0);
        assertEquals("DIR-1063", text(first, R.id.orderNo));
        // The new row's icon must come from R.mipmap.s, compared by resource id.
        assertEquals(R.mipmap.s, shadowOf(((ImageView) first.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leftCreateOrderScreenIsReleased() {
        start("1", "9847100001");
        dashboard();
        openCreateOrder(R.id.fab);
        // Only a weak reference is kept, so the test itself holds nothing that would stop the
        // fragment from being collected.
        WeakReference<Fragment> screen = new WeakReference<>(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent));
        // Opening help takes the create-order screen's place. The loop calls gc up to five times,
        // because a single call is only a request and need not collect everything.
        openCreateOrder(R.id.nav_help);
        for (int i = 0; i < 5 && screen.get() != null; i++) {
            System.gc();
        }
        // If the fragment is still reachable here, something still holds the screen that was left.
        assertNull(screen.get());
    }

    @Test
    public void addingALineNeedsStockistProductAndQuantityAndReplacesQuantity() {
        start("1", "9847100001");
        openCreateOrder(R.id.nav_create_order);
        // The checks run in the order stockist, product, then quantity, and each refusal is a
        // toast raised at once.
        view(R.id.addProductIcon).performClick();
        assertEquals("Please Select a Stockist...", ShadowToast.getTextOfLatestToast());
        pick(R.id.stockListTextView, "Sunrise");
        view(R.id.addProductIcon).performClick();
        assertEquals("Please Select a Product...", ShadowToast.getTextOfLatestToast());
        add("Amlodipine", "");
        assertEquals("Please Add Product Quantity...", ShadowToast.getTextOfLatestToast());

        this.<EditText>view(R.id.addProductCount).setText("3");
        view(R.id.addProductIcon).performClick();
        assertEquals("Data Saved...", ShadowToast.getTextOfLatestToast());
        // Adding the same product again replaces its quantity rather than adding to it: the line
        // shows 4.00, not 7, and the total is 4 × 48.10 = 192.40.
        add("Amlodipine", "4");
        assertEquals("Data Updated...", ShadowToast.getTextOfLatestToast());
        assertEquals("4.00 Nos", text(cartLine("Amlodipine 5mg Tab"), R.id.itemCount));
        assertEquals("Total Amount:  ₹ 192.40", text(R.id.totalAmount));
    }

    @Test
    public void cancellingTheCartEmptiesIt() {
        start("1", "9847100001");
        openCreateOrder(R.id.fab);
        pick(R.id.stockListTextView, "Sunrise");
        add("Amlodipine", "3");
        view(R.id.sendProductPopupBtn).performClick();
        // Cancel in the send popup opens a confirmation popup; confirming it empties the cart both
        // on screen and in the database.
        popup().findViewById(R.id.cancelOrderButton).performClick();
        popup().findViewById(R.id.confirmCancelOrderButton).performClick();
        assertEquals("Your order is cancelled...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, this.<RecyclerView>view(R.id.screen_body).getAdapter().getItemCount());
        assertTrue(new DBHelper(activity).getAllProductByStockId(1).isEmpty());
    }

    @Test
    public void largeCartIsSentInBatchesAsOneOrder() throws Exception {
        // Seeds 150 lines, each 2 × 1.50 = 3.00, straight into the cart database under stock id 1,
        // before the activity starts.
        DBHelper cart = new DBHelper(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 150; i++) {
            Product p = new Product();
            p.setStockId(1);
            p.setProductId(i);
            p.setProductName("Item " + i);
            p.setQuantity(new BigDecimal(2));
            p.setPtr(new BigDecimal("1.50"));
            p.setAmount(new BigDecimal("3.00"));
            cart.insertProduct(p);
        }
        start("1", "9847100001");
        openCreateOrder(R.id.fab);
        pick(R.id.stockListTextView, "Sunrise");
        // 150 × 3.00 = 450.00, which shows that picking Sunrise loads the lines stored under stock
        // id 1.
        assertEquals("Total Amount:  ₹ 450.00", text(R.id.totalAmount));
        view(R.id.sendProductPopupBtn).performClick();
        // Sent with the popup's default selections.
        popup().findViewById(R.id.confirmOrderButton).performClick();
        waitForToast("Your order is placed...");

        JSONArray order = serverOrder(1063);
        // All 150 lines are stored under the single order number 1063, each carrying the header
        // amount 450.00, and the local cart ends up empty.
        assertEquals(150, order.length());
        assertEquals("450.00", order.getJSONObject(0).getString("mainAmount"));
        assertTrue(cart.getAllProductByStockId(1).isEmpty());
    }
}
