/*
 * Drives MainCustomerActivity end to end in Robolectric against the replacement server. Each test
 * stores a customer login, builds the activity, acts on its views, then runs the main looper until
 * the server's answer shows on the screen, in a toast or in the server's own records. The helpers
 * read views by id, lay out RecyclerView rows at a fixed size so their view holders exist, and
 * take the latest popup or toast from Robolectric's shadows. Some tests keep the
 * ActivityController and recreate the activity while a request is in flight, to check that the
 * answer reaches the new instance. Expected names, counts and order numbers come from the server's
 * seed data, which is reset before each test.
 */
package com.ixlaren.pharmappsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.glide.slider.library.SliderLayout;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The customer's jobs, from a stored login of customer 1 (district 1): home and pharmacy search,
 * my orders with UPI payment, profile, offers and support.
 */
public class CustomerTest extends AppTestSupport {

    /**
     * Goes through screen, so the login is stored before the activity exists. The controller is
     * dropped, which rules out recreating the activity.
     */
    private static MainCustomerActivity start(Intent intent) {
        return screen(intent).get();
    }

    /** The started host with its controller, so that a test can rotate it (recreate). */
    private static ActivityController<MainCustomerActivity> screen(Intent intent) {
        // Stored before buildActivity, so the session already holds customer 1 when setup runs the
        // activity's creation.
        loginAs("1", "9895300001", "Customer", null, "1");
        // setup takes the activity through create, start and resume to visible. It does not wait
        // for any server answer.
        return Robolectric.buildActivity(MainCustomerActivity.class, intent).setup();
    }

    private static MainCustomerActivity start() {
        // With no intent, none of the extras the scanned-pharmacy test passes are present.
        return start(null);
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper. Delayed tasks and answers still
        // travelling need idleFor or waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void openDrawerItem(Activity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Fires the menu item as a drawer tap would, without opening the drawer. The idle then
        // runs the work the selection posts.
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View popupView() {
        // The content of the most recently shown PopupWindow in the app. It throws
        // NullPointerException if no popup has been shown yet.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The list's row at position, laid out. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Nothing lays the list out in a test, and findViewHolderForAdapterPosition returns null
        // for an unbound position. So the list is measured and laid out at 1080 by 1920 pixels
        // after scrolling, which binds the row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Throws NullPointerException if the position is past the end of the adapter.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asks the replacement server directly, as a check of what it now holds. */
    private static JSONObject customer1() throws Exception {
        // Asks the server directly rather than through the app's screens, so the assertions see
        // what the app's earlier request stored. oList[0] is the one customer asked for.
        return ReplacementServer.call("Customer/GetCustomer", new JSONObject("{\"customerId\": 1}")).getJSONArray("oList").getJSONObject(0);
    }

    private static JSONObject customerOrder(int orderNo) throws Exception {
        // The order number is spliced into the JSON text as a bare number.
        return ReplacementServer.call("RetailerHome/GetCustomerOrderDetails", new JSONObject("{\"orderNo\": " + orderNo + "}")).getJSONArray("oList").getJSONObject(0);
    }

    // ------------------------------------------------------------------ pharmacy search

    @Test
    public void searchPharmaciesByLocation() {
        MainCustomerActivity activity = start();
        activity.findViewById(R.id.searchButton).performClick();
        // A search with no location is refused at once. The toast is already there with no idling.
        assertEquals("Please select a Location", toast());

        AutoCompleteTextView location = activity.findViewById(R.id.locationListTextView);
        location.requestFocus();
        location.setText("Kalo");
        // Advances the looper clock one second so that delayed work queued by the typing can run
        // before waitFor starts polling for suggestions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> location.getAdapter().getCount() > 0);
        // Opened by hand once the adapter has rows. The click below goes to Robolectric's latest
        // list popup, which has to be this dropdown.
        location.showDropDown();
        idle();
        shadowOf(ShadowListPopupWindow.getLatestListPopupWindow().getListView()).performItemClick(0);
        // Picking the first suggestion replaces the typed prefix Kalo with the full place name.
        assertEquals("Kaloor", location.getText().toString());
        activity.findViewById(R.id.searchButton).performClick();
        idle();

        RecyclerView list = activity.findViewById(R.id.screen_body);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The seed data has two pharmacies in Kaloor, listed in this order.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Care Well Pharmacy", text(row(list, 0), R.id.title));
        assertEquals("Green Leaf Medical Store", text(row(list, 1), R.id.title));

        // A product name narrows the pharmacies of that location to those stocking it.
        ((EditText) activity.findViewById(R.id.productEditView)).setText("Paracetamol");
        // Same location with a product added: the count drops from 2 to 1, so Green Leaf is the
        // one without Paracetamol.
        activity.findViewById(R.id.searchButton).performClick();
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Care Well Pharmacy", text(row(list, 0), R.id.title));
    }

    @Test
    public void searchPharmaciesByProductOpenProductsAndCall() {
        MainCustomerActivity activity = start();
        // Switches to product search, which needs no location.
        activity.findViewById(R.id.searchIcon).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.productEditView)).setText("Paracetamol");
        activity.findViewById(R.id.searchButton).performClick();

        RecyclerView list = activity.findViewById(R.id.screen_body);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Two pharmacies stock Paracetamol. Row 0 is opened and row 1 is called below, so both
        // rows are bound through row().
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("City Hospital Pharmacy", text(row(list, 1), R.id.title));

        // A tap on a row's supplier area opens a popup with that pharmacy's details and products.
        // popupView is re-read on every use, so it always follows the latest popup.
        row(list, 0).findViewById(R.id.supplierDetailsLayout).performClick();
        RecyclerView products = popupView().findViewById(R.id.productList);
        waitFor(() -> products.getAdapter().getItemCount() > 0);
        assertEquals("Care Well Pharmacy", text(popupView(), R.id.viewStockistName));
        assertEquals("9847100001", text(popupView(), R.id.displayStockistContact));
        // The popup lists only the product that was searched, not the pharmacy's whole stock.
        assertEquals(1, products.getAdapter().getItemCount());
        assertEquals("Paracetamol 500mg Tab", text(row(products, 0), R.id.title));

        row(list, 1).findViewById(R.id.callRetailer).performClick();
        // Robolectric only records the dial intent; nothing is dialled. The number is pharmacy row
        // 1's contact.
        Intent dial = nextStarted(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9847100003", dial.getData().toString());
    }

    @Test
    public void productSearchNeedsAProductAndReportsNoPharmacy() {
        MainCustomerActivity activity = start();
        activity.findViewById(R.id.searchIcon).performClick();
        idle();
        activity.findViewById(R.id.searchButton).performClick();
        // An empty product field is refused before any request, so the toast is checked with no
        // waiting.
        assertEquals("Please type Product...", toast());

        ((EditText) activity.findViewById(R.id.productEditView)).setText("Unobtainium");
        activity.findViewById(R.id.searchButton).performClick();
        // The toast and the empty-data layout both follow the server's empty answer, so the test
        // waits on the toast and then checks the layout.
        waitFor(() -> "No pharmacy found".equals(toast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyDataLayout).getVisibility());
        assertEquals("No Data Available...", text(activity, R.id.emptyDataText));
    }

    @Test
    public void scannedPharmacyShowsItsProducts() {
        // Extras as the QR screen passes them: the scanned value 3 selects City Hospital Pharmacy
        // in the seed data.
        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), MainCustomerActivity.class)
                .putExtra("isFromQRScreen", true).putExtra("qrCodeData", 3);
        MainCustomerActivity activity = start(scanned);
        RecyclerView list = activity.findViewById(R.id.screen_body);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("City Hospital Pharmacy", text(row(list, 0), R.id.title));

        // For a scanned pharmacy the products popup opens without any tap on the row. 10 is that
        // pharmacy's product count in the seed data.
        RecyclerView products = popupView().findViewById(R.id.productList);
        waitFor(() -> products.getAdapter().getItemCount() > 0);
        assertEquals("City Hospital Pharmacy", text(popupView(), R.id.viewStockistName));
        assertEquals(10, products.getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------ my orders and payment

    private static RecyclerView openMyOrders(Activity activity) {
        openDrawerItem(activity, R.id.nav_my_orders);
        RecyclerView list = activity.findViewById(R.id.list);
        // Waits for the first page, so callers always start from a filled list.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Opens the order at position of my orders and waits for its details. */
    private static void openOrder(Activity activity, int position) {
        RecyclerView list = openMyOrders(activity);
        // The tap opens the order's details. The status view stays empty until they arrive, which
        // is what the wait checks.
        row(list, position).performClick();
        idle();
        waitFor(() -> !text(activity, R.id.displayOrderStatus).isEmpty());
    }

    @Test
    public void myOrdersListsTwoPages() {
        MainCustomerActivity activity = start();
        RecyclerView list = openMyOrders(activity);
        // A page holds 20 orders, newest number first: CUS-5039 at 0, then CUS-5038 at 1 as
        // openOrder's test shows.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("CUS-5039", text(row(list, 0), R.id.orderNo));
        // Binding row 19, the last of the first page, is what asks for the next page. 27 in all
        // means the second page brought 7.
        row(list, 19);
        waitFor(() -> list.getAdapter().getItemCount() > 20);
        assertEquals(27, list.getAdapter().getItemCount());
    }

    @Test
    public void openOrderShowsDetailsAndDownloadsImage() {
        MainCustomerActivity activity = start();
        openOrder(activity, 1);
        assertEquals("CUS-5038", text(activity, R.id.displayOrderNo));
        assertEquals("Care Well Pharmacy", text(activity, R.id.displayShopName));
        assertEquals("Out For Delivery", text(activity, R.id.displayOrderStatus));
        assertEquals("BILL AMOUNT : 2177.54", text(activity, R.id.billAmount));
        assertEquals("Please send generic alternatives", text(activity, R.id.displayRemarks));
        assertEquals("Ready for pickup after 5 pm", text(activity, R.id.retailerRemarks));
        // The prescription image arrives from the server in place of the no-image placeholder.
        waitFor(() -> activity.findViewById(R.id.spin_kit).getVisibility() == View.GONE);
        Drawable image = ((ImageView) activity.findViewById(R.id.showImageView)).getDrawable();
        // getCreatedFromResId shows whether the drawable is still the no_image placeholder
        // resource.
        assertNotEquals(R.mipmap.no_image, shadowOf(image).getCreatedFromResId());
        // An order that is out for delivery has no payment button.
        assertEquals(View.GONE, activity.findViewById(R.id.paymentActionButton).getVisibility());

        // The download is handed to the system DownloadManager, which Robolectric records. The
        // query therefore finds exactly one request, carrying the prescription image's URL.
        activity.findViewById(R.id.downloadButton).performClick();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor requests = downloads.query(new DownloadManager.Query());
        assertEquals(1, requests.getCount());
        requests.moveToFirst();
        assertEquals("https://api.example/images/presc-5038.png", requests.getString(requests.getColumnIndex(DownloadManager.COLUMN_URI)));
    }

    @Test
    public void payOrderWaitingForPayment() throws Exception {
        MainCustomerActivity activity = start();
        // Position 0 is order 5039, the newest, and the only one here shown waiting for payment.
        openOrder(activity, 0);
        assertEquals("Waiting For Payment", text(activity, R.id.displayOrderStatus));
        activity.findViewById(R.id.paymentActionButton).performClick();
        Intent upi = nextStarted(activity);
        // The payment is sent to one UPI app by package name. The payee and the amount travel as
        // the pa and am query parameters of the data URI.
        assertEquals("com.google.android.apps.nbu.paisa.user", upi.getPackage());
        Uri pay = upi.getData();
        assertEquals("carewell@okaxis", pay.getQueryParameter("pa"));
        assertEquals("456.50", pay.getQueryParameter("am"));

        // Returns a result as the UPI app would: a response string of key=value pairs joined by &.
        // A SUCCESS status leads the app to record the payment.
        shadowOf(activity).receiveResult(upi, Activity.RESULT_OK, new Intent()
                .putExtra("response", "txnId=T77&responseCode=00&Status=SUCCESS&txnRef=REF5039"));
        waitFor(() -> activity.findViewById(R.id.paymentDoneButton).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.paymentActionButton).getVisibility());
        // The server keeps the txnRef, REF5039, as the transaction id, not the txnId T77.
        assertEquals("success", customerOrder(5039).getString("paymentStatus"));
        assertEquals("REF5039", customerOrder(5039).getString("transactionId"));
    }

    @Test
    public void failedOrCancelledPaymentLeavesOrderUnpaid() throws Exception {
        MainCustomerActivity activity = start();
        openOrder(activity, 0);
        View pay = activity.findViewById(R.id.paymentActionButton);

        // First attempt: RESULT_OK, but the response says FAILURE, which only raises a toast.
        pay.performClick();
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK, new Intent()
                .putExtra("response", "txnId=T78&responseCode=ZD&Status=FAILURE&txnRef=REF1"));
        idle();
        assertEquals("Transaction failed.Please try again...", toast());

        pay.performClick();
        // Second attempt: cancelled with null data, as when the user backs out of the UPI app.
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Payment cancelled by user...", toast());

        // The button stays and the server's paymentStatus is still empty, so neither attempt was
        // recorded.
        assertEquals(View.VISIBLE, pay.getVisibility());
        assertEquals("", customerOrder(5039).getString("paymentStatus"));
    }

    // ------------------------------------------------------------------ profile

    private static void openProfile(Activity activity) {
        openDrawerItem(activity, R.id.nav_profile);
        // The customer's name appears only once the profile has loaded, so later steps can rely on
        // it.
        waitFor(() -> "Anjali Nair".equals(text(activity, R.id.customerName)));
    }

    @Test
    public void changePasswordChecksCurrentOne() throws Exception {
        MainCustomerActivity activity = start();
        openProfile(activity);
        activity.findViewById(R.id.changePassword).performClick();
        // The change-password dialog is a popup. The new and retyped passwords match, so only the
        // current password decides the outcome.
        View popup = popupView();
        ((EditText) popup.findViewById(R.id.newPassword)).setText("fresh456");
        ((EditText) popup.findViewById(R.id.retypeNewPassword)).setText("fresh456");

        ((EditText) popup.findViewById(R.id.currentPassword)).setText("wrong1");
        popup.findViewById(R.id.passwordChangeButton).performClick();
        // Checked straight after the click with no waiting, so the wrong current password is
        // refused with no server round trip.
        assertEquals("Current Passwords does not match...", toast());

        ((EditText) popup.findViewById(R.id.currentPassword)).setText("cust123");
        popup.findViewById(R.id.passwordChangeButton).performClick();
        waitFor(() -> "Password Updated...".equals(toast()));
        // cust123 is the seed password. After the update the server holds the new one.
        assertEquals("fresh456", customer1().getString("password"));
    }

    @Test
    public void changePasswordBeforeTheProfileHasLoadedReloadsIt() {
        // A stored login the server no longer knows: the profile does not load.
        loginAs("99", "9895300099", "Customer", null, "1");
        // Built directly rather than through screen, which would store customer 1's login over
        // this one.
        MainCustomerActivity activity = Robolectric.buildActivity(MainCustomerActivity.class).setup().get();
        openDrawerItem(activity, R.id.nav_profile);
        waitForToast("No details found...");
        activity.findViewById(R.id.changePassword).performClick();
        // The click starts a reload instead. The wait below needs a new toast, since the latest
        // one now says the reload is in progress, and the reload fails the same way.
        assertEquals("Trying to reload data...", toast());
        waitForToast("No details found...");
    }

    @Test
    public void rotatingWhileTheProfileLoadsShowsItOnTheNewScreen() {
        ActivityController<MainCustomerActivity> screen = screen(null);
        NavigationView nav = screen.get().findViewById(R.id.nav_view);
        // The profile request starts on the first instance, and recreate destroys that instance
        // before the answer arrives. The name must then show on the new instance that screen.get()
        // returns.
        nav.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        screen.recreate();
        waitFor(() -> "Anjali Nair".equals(text(screen.get(), R.id.customerName)));
    }

    @Test
    public void updateProfileNameAndEmail() throws Exception {
        MainCustomerActivity activity = start();
        openProfile(activity);
        activity.findViewById(R.id.updateProfile).performClick();
        idle();
        EditText name = activity.findViewById(R.id.customerNameEditText);
        // The edit form opens filled in with the loaded profile.
        assertEquals("Anjali Nair", name.getText().toString());

        name.setText("Anjali R Nair");
        ((EditText) activity.findViewById(R.id.customerEmailEditText)).setText("anjali@example.com");
        activity.findViewById(R.id.updateProfileInUpdateScreen).performClick();
        waitFor(() -> "Details Updated...".equals(toast()));
        assertEquals("Anjali R Nair", customer1().getString("customerName"));
        // The email typed on the screen is stored under the server's address field.
        assertEquals("anjali@example.com", customer1().getString("address"));
    }

    @Test
    public void rotatingWhileTheProfileIsSavedKeepsTheSavedName() throws Exception {
        ActivityController<MainCustomerActivity> screen = screen(null);
        openProfile(screen.get());
        screen.get().findViewById(R.id.updateProfile).performClick();
        idle();
        ((EditText) screen.get().findViewById(R.id.customerNameEditText)).setText("Anjali R Nair");
        screen.get().findViewById(R.id.updateProfileInUpdateScreen).performClick();
        // recreate runs with no idle in between, so the first save's answer can only arrive after
        // the old screen is gone.
        screen.recreate();
        // The new screen keeps the typed name and saves it again once the first save is answered.
        screen.get().findViewById(R.id.updateProfileInUpdateScreen).performClick();
        waitForToast("Details Updated...");
        assertEquals("Anjali R Nair", customer1().getString("customerName"));
    }

    @Test
    public void changeMobileWithOtp() throws Exception {
        MainCustomerActivity activity = start();
        openProfile(activity);
        activity.findViewById(R.id.updateProfile).performClick();
        idle();
        activity.findViewById(R.id.changeUsernameInUpdateScreen).performClick();
        View popup = popupView();
        EditText mobile = popup.findViewById(R.id.currentUsername);

        // 9895300002 belongs to another customer in the seed data, so the check refuses it.
        mobile.setText("9895300002");
        popup.findViewById(R.id.usernameCheckButton).performClick();
        waitFor(() -> "This Mobile is already Registered...".equals(toast()));

        mobile.setText("9895300099");
        popup.findViewById(R.id.usernameCheckButton).performClick();
        // A free number gets an OTP, and the OTP field appears once the server has answered.
        waitFor(() -> popup.findViewById(R.id.currentOTP).getVisibility() == View.VISIBLE);
        EditText otp = popup.findViewById(R.id.currentOTP);
        otp.setText("0000");
        popup.findViewById(R.id.usernameChangeButton).performClick();
        // Refused with no waiting, so the code is compared on the device before any change
        // request.
        assertEquals("Please enter a valid OTP...", toast());

        // The code that was issued is read from the server's otps table, keyed by mobile number.
        otp.setText(((JSONObject) ReplacementServer.table("otps")).getString("9895300099"));
        popup.findViewById(R.id.usernameChangeButton).performClick();
        waitFor(() -> "Your Mobile has Changed...".equals(toast()));
        // The server now holds the new mobile for customer 1.
        assertEquals("9895300099", customer1().getString("mobile"));
    }

    // ------------------------------------------------------------------ offers and support

    @Test
    public void offerSlidesShowAndOpen() {
        MainCustomerActivity activity = start();
        SliderLayout slider = activity.findViewById(R.id.slider);
        waitFor(() -> slider.getChildCount() > 0);
        // The slides come from the server, and the seed data has three offers.
        assertEquals(3, slider.getChildCount());
        slider.getChildAt(0).performClick();
        // Tapping a slide opens a popup whose title is that offer's distributor.
        assertEquals("Sunrise Pharma Distributors", text(popupView(), R.id.displayTitle));
    }

    @Test
    public void callAndWhatsAppSupport() {
        MainCustomerActivity activity = start();
        activity.findViewById(R.id.CallCustomerSupport).performClick();
        // The dial waits for the server to return the support number, so the test polls with peek,
        // which leaves the intent in place for nextStarted to take.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dial = nextStarted(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // getSchemeSpecificPart drops the tel: scheme, leaving the number with its country code.
        assertEquals("+919846000100", dial.getData().getSchemeSpecificPart());

        activity.findViewById(R.id.ChatCustomerSupport).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chat = nextStarted(activity);
        assertEquals("com.whatsapp", chat.getPackage());
        // Checked with contains, so the test only requires the phone parameter and allows other
        // parts of the URL.
        assertTrue(chat.getData().toString().contains("phone=+919846000100"));
    }

    @Test
    public void rotatingWhileTheSupportNumberLoadsDialsFromTheNewScreen() {
        ActivityController<MainCustomerActivity> screen = screen(null);
        screen.get().findViewById(R.id.CallCustomerSupport).performClick();
        // The first click's lookup is still pending when recreate drops that screen. The second
        // click on the new instance must still end in a dial started from that instance.
        screen.recreate();
        screen.get().findViewById(R.id.CallCustomerSupport).performClick();
        waitFor(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_DIAL, nextStarted(screen.get()).getAction());
    }
}
