/*
 * Robolectric tests for the salesman's side of the app: the paged order dashboard, an order's
 * detail and cancel, online order creation for registered and newly added external retailers, and
 * the stockist catalogue. They also cover the messages for invalid input, retailer outstanding
 * invoices and the QR route into create order. Each test stores a salesman login and shows
 * MainSalesmanActivity through start. It then drives views with click, drawer, typeAndPick and
 * addLine, all of which drain the main looper, so callbacks have run before the next step. Popups
 * are reached through inPopup, which searches every attached window from the newest, and list rows
 * through rowText, which scrolls a row into place first. Order lines live in the local DBHelper
 * store until sent, and the batch test also reads the log lines the send writes and queries the
 * server for the created order.
 */
package com.ixlaren.pharmappsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.ixlaren.pharmappsmobile.custom.DBHelper;
import com.ixlaren.pharmappsmobile.fragment.CreateOrderSMFragment;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Product;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/**
 * The salesman's dashboard, order view and cancel, online create order (registered and external
 * retailers, catalogue, messages) and retailer outstanding, from a stored salesman login
 * (salesman 1, stockist 1).
 */
public class SalesmanOrdersTest extends AppTestSupport {

    /**
     * Set by start; view, text and currentScreen all read from it.
     */
    private MainSalesmanActivity activity;

    // ---------------------------------------------------------------- jobs

    @Test
    public void dashboardShowsTwoPagesOfOrders() {
        start();
        RecyclerView list = view(R.id.list);
        // The first page holds 20 orders; reading row 19 scrolls to the end of the list, which
        // asks for the next page and brings the total to 36.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("DIR-1062", rowText(list, 0, R.id.orderNo));
        assertEquals("Care Well Pharmacy", rowText(list, 0, R.id.title));
        // The returned text is unused; the call is made for its scroll to the last loaded row.
        rowText(list, 19, R.id.orderNo);
        waitFor(() -> list.getAdapter().getItemCount() == 36);
    }

    @Test
    public void viewAndCancelSentOrder() {
        start();
        RecyclerView list = view(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // A holder exists for position 0 because the list is still at its top after loading.
        click(list.findViewHolderForAdapterPosition(0).itemView);
        TextView status = view(R.id.displayOrderStatus);
        waitFor(() -> "Sent".equals(status.getText().toString()));
        RecyclerView lines = view(R.id.order_list);
        assertTrue(lines.getAdapter().getItemCount() > 0);
        // The count text is the number of lines followed by Items, so three lines give "3 Items".
        assertEquals(lines.getAdapter().getItemCount() + " Items", text(R.id.totalCount));
        assertEquals(View.VISIBLE, view(R.id.cancelOrderPopupBtn).getVisibility());

        // Cancelling takes two taps: the button opens a confirmation popup and its confirm button
        // sends the cancel; afterwards the status reads Cancel and the cancel button is hidden.
        click(view(R.id.cancelOrderPopupBtn));
        click(inPopup(R.id.confirmCancelOrderButton));
        waitFor(() -> "Cancel".equals(status.getText().toString()));
        assertEquals("Order cancelled...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.cancelOrderPopupBtn).getVisibility());
    }

    @Test
    public void createOrderForRegisteredRetailer() {
        openCreateOrder();
        // The location is set before sending, since a send with no known location stops at the GPS
        // prompt, as createOrderMessages shows.
        setDeviceLocation(9.98, 76.28);
        // The retailer is picked before any product; its suggestions come from the server.
        typeAndPick(R.id.retailerListTextView, "Lotus");
        assertEquals("Lotus Medicals", text(R.id.retailerListTextView));
        addLine("Amlo", "3");
        addLine("Para", "2");
        assertEquals(2, ((RecyclerView) view(R.id.screen_body)).getAdapter().getItemCount());
        // Three units of the first product and two of the second add up to 353.20, shown after two
        // spaces and a rupee sign.
        assertEquals("Total Amount:  ₹ 353.20", text(R.id.totalAmount));

        sendAndConfirm();
        waitForToast("Your order is placed...");
        // After the send, the local store holds no lines for retailer 2 with flag 0, and the send
        // button is hidden.
        assertEquals(0, new DBHelper(activity).getAllProductByRetailerId(2, 0).size());
        assertEquals(View.GONE, view(R.id.sendProductPopupBtn).getVisibility());
        // The new order is listed first on the dashboard as SMN-1063, the same number the batch
        // test sees.
        assertNewestOnDashboard("Lotus Medicals", " ₹ 353.20");
    }

    @Test
    public void createOrderForNewExternalRetailer() {
        openCreateOrder();
        setDeviceLocation(9.98, 76.28);
        // Ticking the external-retailer box shows the external block and hides the registered
        // retailer picker.
        click(view(R.id.isExternalRetailer));
        assertEquals(View.VISIBLE, view(R.id.externalRetailerBlock).getVisibility());
        assertEquals(View.GONE, view(R.id.retailerBlock).getVisibility());
        // The add button opens a popup with three fields, all required; createOrderMessages shows
        // the toast when one is left empty.
        click(view(R.id.addExternalRetailer));
        ((TextView) inPopup(R.id.extRetailerName)).setText("Sanjeevani Medicals");
        ((TextView) inPopup(R.id.extRetailerLocation)).setText("Kadavanthra");
        ((TextView) inPopup(R.id.extRetailerContact)).setText("9847455555");
        click(inPopup(R.id.confirmERButton));
        waitForToast("Details saved...");
        assertEquals("Sanjeevani Medicals", text(R.id.externalRetailerListTextView));
        // The chosen retailer is shown as name and location joined by a hyphen.
        assertEquals("Sanjeevani Medicals-Kadavanthra", text(R.id.showRetailerData));
        addLine("Cetir", "1");
        addLine("Omep", "4");

        sendAndConfirm();
        waitForToast("Your order is placed...");
        assertNewestOnDashboard("Sanjeevani Medicals", " ₹ 1676.22");
    }

    @Test
    public void catalogueListsTheStockistsProducts() {
        openCreateOrder();
        // The catalogue opens in a popup whose list fills later with 14 products, the same count
        // the batch test cycles its product ids over.
        click(view(R.id.viewStockistProducts));
        RecyclerView products = inPopup(R.id.productList);
        waitFor(() -> products.getAdapter().getItemCount() == 14);
    }

    @Test
    public void createOrderMessages() {
        // One activity walks through three messages: a missing quantity, no known location on
        // sending, and an incomplete external retailer.
        openCreateOrder();
        typeAndPick(R.id.retailerListTextView, "Lotus");
        typeAndPick(R.id.productTextView, "Amlo");
        click(view(R.id.addProductButton));
        assertEquals("Please Add Product Quantity...", ShadowToast.getTextOfLatestToast());

        // Permission granted, but the device knows no location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((TextView) view(R.id.addProductCount)).setText("2");
        // With a quantity the line is added to the local store before the send is tried.
        click(view(R.id.addProductButton));
        sendAndConfirm();
        // Permission without a location makes the send toast for GPS and show an alert offering
        // the settings; its negative button closes it, the order popup is closed too, and the one
        // stored line remains.
        assertEquals("Please enable GPS...", ShadowToast.getTextOfLatestToast());
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        click(settings.getButton(AlertDialog.BUTTON_NEGATIVE));
        click(inPopup(R.id.confirmOrderPopupClose));
        assertEquals(1, new DBHelper(activity).getAllProductByRetailerId(2, 0).size());

        click(view(R.id.isExternalRetailer));
        click(view(R.id.addExternalRetailer));
        ((TextView) inPopup(R.id.extRetailerName)).setText("Sanjeevani Medicals");
        ((TextView) inPopup(R.id.extRetailerContact)).setText("9847455555");
        // The location field is left empty, so the popup refuses to save.
        click(inPopup(R.id.confirmERButton));
        assertEquals("Please fill all the fields...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void retailerOutstandingInvoices() {
        start();
        drawer(R.id.nav_retailer_outstanding);
        typeAndPick(R.id.retailerListTextView, "Care");
        // Picking a retailer loads its invoices; the second sub-header becoming visible marks the
        // load, after which name, total, days and four invoice rows are shown.
        waitFor(() -> view(R.id.screen_sub_header_2).getVisibility() == View.VISIBLE);
        assertEquals("Care Well Pharmacy", text(R.id.displayRetailerName));
        assertEquals("42169.81", text(R.id.displayTotalOutstanding));
        assertFalse(text(R.id.displayOutstandingDays).isEmpty());
        assertEquals(4, ((RecyclerView) view(R.id.screen_body)).getAdapter().getItemCount());
    }

    @Test
    public void outstandingSuggestionsLosingTheirSelectionWithNothingFocused() {
        start();
        // The dashboard is loaded first, so the switch to outstanding starts from a settled
        // screen.
        waitFor(() -> ((RecyclerView) view(R.id.list)).getAdapter().getItemCount() == 20);
        drawer(R.id.nav_retailer_outstanding);
        // Nothing has focus after the switch, which is the case this test covers.
        assertNull(activity.getCurrentFocus());
        // Robolectric's dropdown doesn't report a cleared selection, so the test calls the
        // listener that the cleared selection reaches.
        ((AutoCompleteTextView) view(R.id.retailerListTextView)).getOnItemSelectedListener().onNothingSelected(null);
        // A cleared selection hides the retailer's detail header.
        assertEquals(View.GONE, view(R.id.screen_sub_header_2).getVisibility());
    }

    @Test
    public void qrScanOpensCreateOrderForThatRetailer() {
        // The intent carries the QR flag and retailer id 1; the activity must open create order
        // directly, with that retailer filled in and product entry enabled.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainSalesmanActivity.class)
                .putExtra(Constants.IS_FROM_QR_SCREEN, true).putExtra(Constants.QRCODE_DATA, 1);
        start(intent);
        assertTrue(currentScreen() instanceof CreateOrderSMFragment);
        // The retailer's name and location arrive from the server, hence the wait.
        waitFor(() -> "Care Well Pharmacy-Kaloor".equals(text(R.id.showRetailerData)));
        assertEquals("Care Well Pharmacy", text(R.id.retailerListTextView));
        assertTrue(view(R.id.productTextView).isEnabled());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void dashboardPagesFollowOnAndRefreshStartsAgain() {
        start();
        RecyclerView list = view(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // Orders run newest first: row 0 is the newest, row 19 ends the first page and rows 20 to
        // 35 form the second page.
        assertEquals("SMN-1029", rowText(list, 19, R.id.orderNo));
        waitFor(() -> list.getAdapter().getItemCount() == 36);
        // The second page follows the first, from the 21st order to the oldest.
        assertEquals("DIR-1027", rowText(list, 20, R.id.orderNo));
        assertEquals("SMN-1003", rowText(list, 35, R.id.orderNo));
        // Reaching the end asks for a third page, which is empty and adds nothing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(36, list.getAdapter().getItemCount());

        SwipeRefreshLayout swipe = view(R.id.swipeContainer);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("DIR-1062", rowText(list, 0, R.id.orderNo));
    }

    @Test
    public void onlyASentOrderCanBeCancelled() {
        start();
        RecyclerView list = view(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // Order 1055 is "Viewed".
        assertEquals("DIR-1055", rowText(list, 6, R.id.orderNo));
        // Opening the order in row 6 shows its Viewed status with the cancel button hidden, unlike
        // a Sent order.
        click(list.findViewHolderForAdapterPosition(6).itemView);
        waitFor(() -> "Viewed".equals(text(R.id.displayOrderStatus)));
        assertEquals(View.GONE, view(R.id.cancelOrderPopupBtn).getVisibility());
    }

    @Test
    public void longOrderGoesInBatchesWithTheLocation() throws Exception {
        // 150 lines go straight into the local store for retailer 2, each of quantity 1 at 10.00,
        // with product ids cycling from 101 to 114 because i % 14 runs from 0 to 13.
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 150; i++) {
            Product p = new Product();
            p.setProductId(101 + i % 14);
            p.setProductName("Line " + i);
            p.setStockId(1);
            p.setRetailerId(2);
            p.setIsExternalRetailer(0);
            p.setQuantity(BigDecimal.ONE);
            p.setPtr(new BigDecimal("10.00"));
            p.setAmount(new BigDecimal("10.00"));
            db.insertProductFromSalesman(p);
        }
        // Clearing the log first leaves only this send's OModel entries to count.
        ShadowLog.clear();
        openCreateOrder();
        setDeviceLocation(9.98, 76.28);
        typeAndPick(R.id.retailerListTextView, "Lotus");
        // The count sums the quantities with two decimals, so 150 lines of quantity 1 give "150.00
        // Items".
        assertEquals("150.00 Items", text(R.id.totalCount));
        sendAndConfirm();
        waitForToast("Your order is placed...");

        // The request bodies are read from the log under the OModel tag; two batches are expected.
        List<ShadowLog.LogItem> batches = ShadowLog.getLogsForTag("OModel");
        assertEquals(2, batches.size());
        JSONObject first = new JSONObject(batches.get(0).msg);
        JSONObject second = new JSONObject(batches.get(1).msg);
        // The first batch holds 101 lines and orderNo 0, and the second the remaining 49 (101 + 49
        // = 150) with order number 1063, so both land in one order.
        assertEquals(101, first.getJSONArray("OModel").length());
        assertEquals("0", first.getString("orderNo"));
        assertEquals(49, second.getJSONArray("OModel").length());
        assertEquals("1063", second.getString("orderNo"));
        // Both batches mark themselves as not offline and carry the location set above.
        for (JSONObject batch : new JSONObject[]{first, second}) {
            assertEquals("false", batch.getString("fromOffline"));
            assertEquals(9.98, batch.getDouble("latitude"), 1e-9);
            assertEquals(76.28, batch.getDouble("longitude"), 1e-9);
        }
        // The server is asked for order 1063 through a direct POST; all 150 lines are in it, with
        // order type SMN and the picked retailer's name.
        JSONObject order = serverPost("RetailerHome/GetOrderDetails",
                new JSONObject().put("userId", "1").put("custtype", "Retailer").put("orderNo", "1063"));
        JSONArray lines = order.getJSONArray("olist");
        assertEquals(150, lines.length());
        assertEquals("SMN", lines.getJSONObject(0).getString("orderType"));
        assertEquals("Lotus Medicals", lines.getJSONObject(0).getString("retailername"));
    }

    // ---------------------------------------------------------------- helpers

    private void start() {
        start(new Intent(RuntimeEnvironment.getApplication(), MainSalesmanActivity.class));
    }

    private void start(Intent intent) {
        // The login is stored before the activity is shown, so the screens start with it.
        loginAs("1", "9847200001", "Salesman", "1", "1");
        activity = show(MainSalesmanActivity.class, intent);
        // Idling after show runs work the activity posted while starting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openCreateOrder() {
        start();
        // The floating action button opens the online create-order screen; the assertion fails at
        // once if another screen opened.
        click(view(R.id.fab));
        assertTrue(currentScreen() instanceof CreateOrderSMFragment);
    }

    private Object currentScreen() {
        // The fragment currently held in the fragmentContent container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
    }

    private static void click(View view) {
        // Every click drains the main looper, so listeners and anything they post have run when it
        // returns.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drawer(int itemId) {
        NavigationView nav = view(R.id.nav_view_salesman);
        // performIdentifierAction runs the drawer item as a tap would, and the looper is drained
        // so the new screen is in place.
        nav.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setDeviceLocation(double latitude, double longitude) {
        // Fine location is granted so the app may ask for it; the LocationManager shadow then
        // reports a GPS location with the given coordinates, timestamped now.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A view of the newest popup window that has the id. */
    @SuppressWarnings("unchecked")
    private <T extends View> T inPopup(int id) {
        // Idles first so a popup opened by the last action is attached before the search.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Windows are searched from the last one added, so the newest popup wins when several hold
        // the id; the test fails when none does.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = windows.get(i).findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        throw new AssertionError("no popup shows view " + id);
    }

    /** Scrolls a list to the row and reads one of its texts. */
    private String rowText(RecyclerView list, int position, int id) {
        // A RecyclerView has view holders only for laid-out rows, so the list is scrolled and the
        // looper idled before the holder is looked up; a null holder fails the test.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull(row);
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    /** Types into a search field and taps the first suggestion the server returned. */
    private void typeAndPick(int id, String text) {
        AutoCompleteTextView field = view(id);
        // Focus comes first because AutoCompleteTextView shows its dropdown only for a focused
        // field; the looper is then run 800 ms ahead so delayed work from the text change happens
        // before the popup is awaited.
        field.requestFocus();
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        waitFor(field::isPopupShowing);
        // Position 0 picks the first suggestion through Robolectric's list popup shadow.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addLine(String product, String quantity) {
        // The retailer must already be picked, as createOrderMessages does before adding.
        typeAndPick(R.id.productTextView, product);
        ((TextView) view(R.id.addProductCount)).setText(quantity);
        click(view(R.id.addProductButton));
    }

    private void sendAndConfirm() {
        // Each tap idles, so the confirmation popup is attached before inPopup searches for its
        // button.
        click(view(R.id.sendProductPopupBtn));
        click(inPopup(R.id.confirmOrderButton));
    }

    private void assertNewestOnDashboard(String retailer, String amount) {
        // Goes back to the dashboard and checks the first row is SMN-1063 with the given retailer
        // and amount; the amount text starts with a space, as the dashboard shows it.
        drawer(R.id.nav_dashboard);
        RecyclerView list = view(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("SMN-1063", rowText(list, 0, R.id.orderNo));
        assertEquals(retailer, rowText(list, 0, R.id.title));
        assertEquals(amount, rowText(list, 0, R.id.amount));
    }

    private static JSONObject serverPost(String path, JSONObject body) throws Exception {
        // Posts the JSON body to the test server under the given path and parses the reply as one
        // JSON object; getInputStream throws IOException on an error status, which fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://orders.example/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // Closing the output stream ends the request body before the reply is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
