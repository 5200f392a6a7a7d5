/*
 * Robolectric tests that drive the retailer's main activity through its navigation drawer and
 * check each screen against the data it loads. The screens covered are product search with its
 * stockist popup, the salesman picker with its save and reload, and a customer order's detail with
 * its prescription image and download. They also cover the profile's password and detail updates,
 * the help text and the offer slider. Each test stores a retailer login with the inherited loginAs
 * and builds MainRetailerActivity in start; open then runs a drawer item and drains the main
 * looper, so the chosen screen is in place before its views are looked up. Lists filled from the
 * network are checked through the inherited waitFor rather than straight after a tap.
 */
package com.ixlaren.pharmappsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.glide.slider.library.SliderLayout;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The retailer's drawer screens: product search, salesman preference, customer orders, profile,
 * help and the offer slides, each run from MainRetailerActivity with a stored retailer login.
 */
public class RetailerScreensTest extends AppTestSupport {

    /**
     * Set by start; view and every test read widgets from it, so start or open must run first in
     * each test.
     */
    private MainRetailerActivity activity;

    /** Retailer 1 (district 1) on the home screen. */
    private void start() {
        // The login is stored before the activity is built on the next line, so the screens start
        // with it.
        loginAs("1", "9847100001", "Retailer", null, "1");
        // setup drives the activity through create, start and resume, so the home screen is
        // showing when this returns.
        activity = Robolectric.buildActivity(MainRetailerActivity.class).setup().get();
    }

    /** The home screen, then the given drawer item. */
    private void open(int drawerItem) {
        start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction runs the drawer item's action as a tap would, with no flags.
        nav.getMenu().performIdentifierAction(drawerItem, 0);
        // Draining the main looper runs work the drawer action posted, so the new screen's views
        // exist before the test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Generic so callers pick the type, as in this.<EditText>view(...); a wrong type fails with
     * ClassCastException at the call site, and an id not in the window gives null.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private static PopupWindow popup() {
        // Robolectric's record of the most recently shown popup window; when two popups have
        // opened, only the second is returned.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(View root, int id) {
        // Searches under the given root, so it works for list rows and popup content as well as
        // the whole window.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void searchProductShowsStockistsAndTheirProducts() {
        open(R.id.nav_search_product);
        this.<EditText>view(R.id.productEditView).setText("Amox");
        view(R.id.searchButton).performClick();
        RecyclerView list = view(R.id.screen_body);
        // The count is of the list's attached child views, so it reaches four only once the
        // results of the first search are bound.
        waitFor(() -> list.getChildCount() == 4);
        View first = list.getChildAt(0);
        assertEquals("Sunrise Pharma Distributors", text(first, R.id.title));
        assertEquals("Ernakulam", text(first, R.id.subTitle));

        // Tapping the row's details layout opens a popup whose product list fills on its own,
        // hence the second wait before the stockist's header texts are read.
        first.findViewById(R.id.supplierDetailsLayout).performClick();
        View content = popup().getContentView();
        RecyclerView products = content.findViewById(R.id.productList);
        waitFor(() -> products.getAdapter().getItemCount() == 1);
        assertEquals("Sunrise Pharma Distributors", text(content, R.id.viewStockistName));
        assertEquals("9846011001", text(content, R.id.displayStockistContact));
        assertEquals("12/340 Banerji Road, Kaloor, Ernakulam 682017", text(content, R.id.displayStockistAddress));
    }

    @Test
    public void searchRulesBlankAndUnknownProductLaterEmptyPageAndCallButton() {
        open(R.id.nav_search_product);
        RecyclerView list = view(R.id.screen_body);
        view(R.id.searchButton).performClick();
        // The blank check happens on the tap itself, so the toast is read with no waiting.
        assertEquals("Please type Product...", ShadowToast.getTextOfLatestToast());

        this.<EditText>view(R.id.productEditView).setText("Zzz");
        view(R.id.searchButton).performClick();
        // The latest dialog is the one this search showed; its closing marks the end of the
        // request before the empty layout is checked.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, view(R.id.emptyDataLayout).getVisibility());
        assertEquals("No Data Available...", text(activity.getWindow().getDecorView(), R.id.emptyDataText));

        // One stockist holds Dolo; reaching the bottom asks for rows 21-40, which are empty and
        // leave that one row listed.
        this.<EditText>view(R.id.productEditView).setText("Dolo");
        view(R.id.searchButton).performClick();
        // Both conditions are needed: the row can be listed while the dialog of the follow-up page
        // request is still open.
        waitFor(() -> list.getChildCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, view(R.id.emptyDataLayout).getVisibility());
        assertEquals("Cauvery Pharma Traders", text(list.getChildAt(0), R.id.title));

        // The row's call button opens the dialler rather than placing a call, so the started
        // intent is ACTION_DIAL with a tel: URI holding the stockist's number.
        list.getChildAt(0).findViewById(R.id.callRetailer).performClick();
        Intent dial = nextStarted(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9846011005", dial.getData().toString());
    }

    @Test
    public void searchTappedTwiceLeavesNoDialogShowing() {
        // Two taps in a row each start a search; the condition holds only when no dialog
        // Robolectric recorded as shown is still open, so a progress dialog left by either tap
        // keeps it false.
        open(R.id.nav_search_product);
        this.<EditText>view(R.id.productEditView).setText("Amox");
        view(R.id.searchButton).performClick();
        view(R.id.searchButton).performClick();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** The row of the given stockist on the salesman screen. */
    private Spinner salesmanPicker(RecyclerView list, String stockist) {
        // Rows are matched by their stockist text rather than position, and only attached child
        // views are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.stockist).equals(stockist)) {
                return list.getChildAt(i).findViewById(R.id.salesman);
            }
        }
        // Fails the test with the stockist's name when no attached row shows it.
        throw new AssertionError("no row for " + stockist);
    }

    @Test
    public void preferredSalesmanIsSavedAndTheScreenReloadsWithIt() {
        open(R.id.nav_salesman);
        RecyclerView list = view(R.id.screen_body);
        // Three stockists are listed; one already has a saved salesman and another still shows the
        // placeholder.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Arun Kumar", salesmanPicker(list, "Sunrise Pharma Distributors").getSelectedItem());
        assertEquals("Please select", salesmanPicker(list, "Medline Agencies").getSelectedItem());

        // The new choices are set by spinner position.
        salesmanPicker(list, "Sunrise Pharma Distributors").setSelection(2);
        salesmanPicker(list, "Medline Agencies").setSelection(1);
        // Idling runs the spinners' selection callbacks before the save button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // Keeping the old adapter lets the wait below tell the reloaded list from the one already
        // shown; without it the count of three would hold at once.
        RecyclerView.Adapter before = list.getAdapter();
        view(R.id.saveSalesmanBtn).performClick();
        waitForToast("Details saved...");
        waitFor(() -> list.getAdapter() != before && list.getChildCount() == 3);
        assertEquals("Bijo Thomas", salesmanPicker(list, "Sunrise Pharma Distributors").getSelectedItem());
        assertEquals("Deepak Menon", salesmanPicker(list, "Medline Agencies").getSelectedItem());
    }

    @Test
    public void customerOrderShowsItsPrescriptionAndDownloadsIt() {
        open(R.id.nav_customer_orders);
        RecyclerView list = view(R.id.list);
        // Only the first order is opened; its detail fields belong to the next screen, so the wait
        // checks both that the view exists and that its text is filled.
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        waitFor(() -> view(R.id.displayCustomerName) != null
                && !this.<TextView>view(R.id.displayCustomerName).getText().toString().isEmpty());
        View screen = activity.getWindow().getDecorView();
        assertEquals("CUS-5039", text(screen, R.id.displayOrderNo));
        assertEquals("Anjali Nair", text(screen, R.id.displayCustomerName));
        assertEquals("Waiting For Payment", text(screen, R.id.displayOrderStatus));
        assertEquals("Need all medicines in the prescription", text(screen, R.id.displayRemarks));
        // spin_kit going away marks the end of the image load; getCreatedFromResId then shows the
        // drawable did not come from the no_image mipmap.
        waitFor(() -> view(R.id.spin_kit).getVisibility() == View.GONE);
        assertNotEquals(R.mipmap.no_image,
                shadowOf(this.<ImageView>view(R.id.showImageView).getDrawable()).getCreatedFromResId());

        view(R.id.downloadButton).performClick();
        // Robolectric's DownloadManager shadow counts enqueued requests; exactly one is expected,
        // for the prescription image.
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("https://api.example/images/presc-5039.png",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    /** Opens the change-password popup of the loaded profile and submits the three fields. */
    private void changePassword(String current, String fresh, String retyped) {
        // Reads the latest popup on each call, so the popup must already be open and stay the same
        // one; the fields are overwritten each time, so one popup takes several attempts.
        View content = popup().getContentView();
        ((EditText) content.findViewById(R.id.currentPassword)).setText(current);
        ((EditText) content.findViewById(R.id.newPassword)).setText(fresh);
        ((EditText) content.findViewById(R.id.retypeNewPassword)).setText(retyped);
        // Rejections are reported on this tap, which is why callers read their toasts at once,
        // while an accepted change is waited for.
        content.findViewById(R.id.passwordChangeButton).performClick();
    }

    private void openLoadedProfile() {
        // The profile is usable only after its data arrives; the pharmacy name appearing marks
        // that point, which the password and update tests rely on.
        open(R.id.nav_profile);
        waitFor(() -> "Care Well Pharmacy".equals(this.<TextView>view(R.id.pname).getText().toString()));
    }

    @Test
    public void changedPasswordLogsIn() {
        // A wrong current password is rejected first, then the right one is accepted; the last
        // step checks the new password through a separate login that must land on the retailer's
        // main screen.
        openLoadedProfile();
        view(R.id.changePassword).performClick();
        changePassword("retail999", "fresh456", "fresh456");
        assertEquals("Current Passwords does not match...", ShadowToast.getTextOfLatestToast());
        changePassword("retail123", "fresh456", "fresh456");
        waitForToast("Password Updated...");

        assertEquals(MainRetailerActivity.class.getName(),
                LoginTest.startedScreen(LoginTest.login("9847100001", "fresh456", LoginTest.RETAILER)));
    }

    @Test
    public void passwordChangeRules() {
        // Each rule in turn: an empty new password, a retyped value that differs, and a new
        // password equal to the login name.
        openLoadedProfile();
        view(R.id.changePassword).performClick();
        changePassword("retail123", "", "");
        assertEquals("Please provide new password...", ShadowToast.getTextOfLatestToast());
        changePassword("retail123", "fresh456", "fresh457");
        assertEquals("New Passwords does not match...", ShadowToast.getTextOfLatestToast());
        // Same value as the second argument of loginAs in start, so the username rule applies.
        changePassword("retail123", "9847100001", "9847100001");
        assertEquals("Not possible to set Username as Password...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileUpdateWithStateAndCityShowsOnTheProfile() {
        openLoadedProfile();
        // The update button first opens the edit form and, tapped again, submits it; the district
        // spinner gets its adapter once the district list arrives.
        view(R.id.updateProfile).performClick();
        waitFor(() -> this.<Spinner>view(R.id.district).getAdapter() != null);
        assertEquals("Kerala", this.<Spinner>view(R.id.state).getSelectedItem());
        assertEquals("Ernakulam", this.<Spinner>view(R.id.district).getSelectedItem());

        // Position 1 is the district the profile shows after saving.
        this.<Spinner>view(R.id.district).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        this.<EditText>view(R.id.elocation).setText("Gandhipuram");
        view(R.id.updateProfile).performClick();
        waitForToast("Details Updated...");
        // After saving the screen goes back to the read-only profile, where state and district are
        // TextViews; the change-password button marks that view and the location text confirms the
        // reload.
        waitFor(() -> view(R.id.changePassword) != null
                && "Gandhipuram".equals(this.<TextView>view(R.id.elocation).getText().toString()));
        assertEquals("Kerala", this.<TextView>view(R.id.state).getText().toString());
        assertEquals("Thrissur", this.<TextView>view(R.id.district).getText().toString());
    }

    @Test
    public void helpDescribesTheRetailerScreens() {
        // Only checks that the help text names three of the retailer screens, not its full
        // wording; it is read with no wait.
        open(R.id.nav_help);
        String help = this.<TextView>view(R.id.displayText).getText().toString();
        assertTrue(help.contains("Search Product"));
        assertTrue(help.contains("Salesman Preference"));
        assertTrue(help.contains("Change Password"));
    }

    @Test
    public void offerSlidesOfTheDistrictOpenTheOfferPopup() {
        // No drawer item here: the slider sits on the home screen and fills with three slides for
        // the stored login, and tapping the first opens a popup with the offer's stockist and
        // description.
        start();
        SliderLayout slider = view(R.id.slider);
        waitFor(() -> slider.getChildCount() == 3);
        slider.getChildAt(0).performClick();
        View content = popup().getContentView();
        assertEquals("Sunrise Pharma Distributors", text(content, R.id.displayTitle));
        assertEquals("Flat 10% off on all Cipla products ordered through the app this month.",
                text(content, R.id.displayDescription));
    }
}
