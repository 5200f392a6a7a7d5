/*
 * Robolectric tests that drive the salesman's main activity through fast mode: the switch, the
 * product and retailer sync, offline orders, the pending list and the upload of queued orders.
 * Each test logs in, starts the activity, moves through the drawer and then checks views, toasts,
 * DBHelper tables and started services. All helpers act on the shared `activity` field, so
 * whichever screen was last assigned there is the one they read. The network is faked by setting
 * the ConnectivityManager's active network and broadcasting CONNECTIVITY_ACTION. The upload
 * service is run by hand and counts as finished once it stops itself.
 */
package com.ixlaren.pharmappsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixlaren.pharmappsmobile.custom.DBHelper;
import com.ixlaren.pharmappsmobile.custom.DelayAutoCompleteTextView;
import com.ixlaren.pharmappsmobile.fragment.CreateOrderSMFragment;
import com.ixlaren.pharmappsmobile.fragment.CreateOrderSMOfflineFragment;
import com.ixlaren.pharmappsmobile.model.OfflineSent;
import com.ixlaren.pharmappsmobile.model.Product;
import com.ixlaren.pharmappsmobile.receiver.OfflineSentService;
import com.ixlaren.pharmappsmobile.session.SessionManager;
import com.ixlaren.pharmappsmobile.synchronize.OfflineProductDataAsyncTask;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Salesman 1 (stockist 1) in fast mode: the switch, the sync, offline orders, pending orders and
 * the upload of the queue when the network is back.
 */
public class FastModeTest extends AppTestSupport {

    /**
     * Every DBHelper and SessionManager here is built on this application, so it sees the same
     * database and session as the activity under test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned by start() and after recreate(); every view lookup goes through it, so a stale
     * value would read a destroyed screen.
     */
    private MainSalesmanActivity activity;

    /**
     * Runs before each test, so every start() finds a logged-in salesman session.
     */
    @Before
    public void login() {
        loginAs("1", "9847200001", "Salesman", "1", "1");
    }

    /**
     * The first activity turns fast mode on. The second start() builds a new activity to prove the
     * state was kept in the session, then turns it off again. The session stores the flag as the
     * string "false".
     */
    @Test
    public void switchTurnsFastModeOnAndOffAndRetitlesTheDrawerItem() {
        start();
        assertEquals("Enable Fast Mode", drawerTitle());
        drawer(R.id.nav_synchronize);
        Switch fastMode = activity.findViewById(R.id.synchronizeSwitch);
        fastMode.performClick();
        assertEquals("Disable Fast Mode", drawerTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.syncButton).getVisibility());

        start();
        assertEquals("Disable Fast Mode", drawerTitle());
        drawer(R.id.nav_synchronize);
        fastMode = activity.findViewById(R.id.synchronizeSwitch);
        assertTrue(fastMode.isChecked());
        fastMode.performClick();
        assertEquals("Enable Fast Mode", drawerTitle());
        assertEquals("false", new SessionManager(app).getUserDetails().get(SessionManager.KEY_OFFLINE_WORK));
    }

    /**
     * A sync is expected to give 14 products and 5 retailers, both in the screen labels and in the
     * local tables.
     */
    @Test
    public void syncStoresTheStockistsProductsAndItsDistrictsRetailers() {
        startInFastMode();
        sync();
        assertEquals("14 Products available", text(R.id.title_product));
        assertEquals("5 Retailers available", text(R.id.title_retailer));
        assertEquals(14, new DBHelper(app).getOfflineProductCount());
        assertEquals("Green Leaf Medical Store", new DBHelper(app).getOfflineRetailerById(5).getName());
    }

    /**
     * With the network down, the FAB opens the offline order screen, and both autocomplete fields
     * are filled from the synced tables.
     */
    @Test
    public void syncedRetailersAndProductsAreFoundOffline() {
        startInFastMode();
        sync();
        network(false);
        activity.findViewById(R.id.fab).performClick();
        idle();
        assertTrue(currentScreen() instanceof CreateOrderSMOfflineFragment);
        assertEquals("Lotus Medicals", pick(R.id.retailerListTextView, "Lotus"));
        assertEquals("Lotus Medicals-Edappally", text(R.id.showRetailerData));
        assertEquals("Paracetamol 500mg Tab", pick(R.id.productTextView, "Parac"));
    }

    /**
     * The sync is started, then the activity is recreated before it finishes. A second sync on the
     * new screen must still complete and fill the tables.
     */
    @Test
    public void turningThePhoneDuringASyncLeavesTheNewScreenFreeToSync() {
        new SessionManager(app).putWorkOffline(true);
        ActivityController<MainSalesmanActivity> host = Robolectric.buildActivity(MainSalesmanActivity.class).setup();
        activity = host.get();
        drawer(R.id.nav_synchronize);
        activity.findViewById(R.id.syncButton).performClick();
        // recreate() returns a new instance; without reassigning, later helpers would look up
        // views on the old one.
        activity = host.recreate().get();
        sync();
        assertEquals(14, new DBHelper(app).getOfflineProductCount());
    }

    @Test
    public void offlineProductTaskLogsTheProductsItFetched() {
        start();
        new OfflineProductDataAsyncTask(activity).execute("1");
        // The task runs off the main thread, so the test polls the log tag until the product name
        // shows up.
        waitFor(() -> ShadowLog.getLogsForTag("SomeTag").stream().anyMatch(log -> log.msg.contains("Paracetamol 500mg Tab")));
    }

    /**
     * The offline screen is held only weakly; once the drawer moves away, nothing else should keep
     * it alive.
     */
    @Test
    public void leftOfflineCreateOrderScreenIsReleased() {
        startInFastMode();
        activity.findViewById(R.id.fab).performClick();
        idle();
        WeakReference<Fragment> screen = new WeakReference<>(currentScreen());
        assertTrue(screen.get() instanceof CreateOrderSMOfflineFragment);
        drawer(R.id.nav_retailer_outstanding);
        // System.gc() is only a request, so it is repeated up to five times before the check.
        for (int i = 0; i < 5 && screen.get() != null; i++) {
            System.gc();
        }
        assertNull(screen.get());
    }

    @Test
    public void syncWhileOfflineSaysSo() {
        startInFastMode();
        network(false);
        drawer(R.id.nav_synchronize);
        activity.findViewById(R.id.syncButton).performClick();
        // No product rows may be stored when the sync is refused.
        assertEquals("No internet connection available...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DBHelper(app).getOfflineProductCount());
    }

    /**
     * Orders placed offline are queued, and no upload service starts while the network is down.
     * Tapping a pending row reopens that order; its single line shows as "1.00 Items".
     */
    @Test
    public void offlineOrdersWaitAsPendingAndUploadWhenTheNetworkIsBack() {
        startInFastMode();
        sync();
        network(false);
        placeOfflineOrder("Lotus", "Parac", "10");
        placeOfflineOrder("City", "Amox", "4");
        assertEquals(2, new DBHelper(app).getOfflineSentList().size());
        assertNull(shadowOf(app).getNextStartedService());

        drawer(R.id.nav_pending_orders);
        assertEquals(List.of("Lotus Medicals", "City Hospital Pharmacy"), rowTexts(R.id.title));
        clickRow(0);
        assertTrue(currentScreen() instanceof CreateOrderSMOfflineFragment);
        assertEquals("Lotus Medicals", text(R.id.retailerListTextView));
        assertEquals("1.00 Items", text(R.id.totalCount));

        // With orders queued, the broadcast of a live network starts the upload service. After the
        // queue is emptied, a second broadcast starts nothing.
        network(true);
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(OfflineSentService.class.getName(), upload.getComponent().getClassName());
        runUpload(upload);
        assertTrue(new DBHelper(app).getOfflineSentList().isEmpty());
        assertEquals(0, new DBHelper(app).numberOfRows());
        assertEquals("0.00 Items", text(R.id.totalCount));
        shadowOf(app).clearStartedServices();
        network(true);
        assertNull(shadowOf(app).getNextStartedService());

        drawer(R.id.nav_dashboard);
        waitFor(() -> rowTexts(R.id.title).size() > 2);
        // The dashboard lists the newest order first: City, placed after Lotus, comes first.
        assertEquals(List.of("City Hospital Pharmacy", "Lotus Medicals"), rowTexts(R.id.title).subList(0, 2));
        assertEquals(List.of(" \u20B9 119.68", " \u20B9 1044.50"), rowTexts(R.id.amount).subList(0, 2));
    }

    /**
     * Retailer 2 gets 102 lines and retailer 999 gets one. Afterwards only the 999 order and its
     * single product row remain. The dashboard shows Lotus Medicals at 1020.00, which is 102 lines
     * times 10.00.
     */
    @Test
    public void uploadSendsEachQueuedOrderInBatchesAndKeepsTheOneTheServerRefuses() {
        startInFastMode();
        queue(2, 102);
        queue(999, 1);
        runUpload(new Intent(app, OfflineSentService.class));

        List<OfflineSent> left = new DBHelper(app).getOfflineSentList();
        assertEquals(1, left.size());
        assertEquals(999, left.get(0).getRetailerId());
        assertEquals(1, new DBHelper(app).numberOfRows());
        drawer(R.id.nav_dashboard);
        waitFor(() -> !rowTexts(R.id.title).isEmpty());
        assertEquals("Lotus Medicals", rowTexts(R.id.title).get(0));
        assertEquals(" \u20B9 1020.00", rowTexts(R.id.amount).get(0));
    }

    @Test
    public void syncMergesRetailersByIdReplacesProductsAndAsksOnlySinceTheLastSync() throws Exception {
        startInFastMode();
        drawer(R.id.nav_synchronize);
        DBHelper dbHelper = new DBHelper(app);
        // Retailers 1 and 99 and product 999 are seeded before syncing.
        dbHelper.insertOfflineRetailerList(activity, new JSONArray("[{id:1,name:'Old name'},{id:99,name:'Kept'}]"));
        dbHelper.insertOfflineProductList(activity, "1", new JSONArray("[{prodId:999,prodName:'Withdrawn'}]"));
        sync();
        // Six retailers means the server's five were merged by id with the kept 99: id 1 is
        // overwritten, and 99 is untouched. Fourteen products means the seeded product 999 was
        // dropped.
        assertEquals(6, dbHelper.getOfflineRetailerCount());
        assertEquals("Care Well Pharmacy", dbHelper.getOfflineRetailerById(1).getName());
        assertEquals("Kept", dbHelper.getOfflineRetailerById(99).getName());
        assertEquals(14, dbHelper.getOfflineProductCount());

        drawer(R.id.nav_synchronize);
        sync();
        // The second sync gets no retailers, as it asks only for changes since the first. The
        // label says so, and the count stays at 6.
        assertEquals("No retailer data available...", text(R.id.RetailerCountLabel));
        assertEquals(6, dbHelper.getOfflineRetailerCount());
    }

    @Test
    public void tappingAPendingOrderOutsideFastModeOpensTheOnlineScreen() {
        // The order is queued before start(), and fast mode is never switched on here.
        queue(2, 1);
        start();
        drawer(R.id.nav_pending_orders);
        clickRow(0);
        assertTrue(currentScreen() instanceof CreateOrderSMFragment);
    }

    private void startInFastMode() {
        // The flag is set before the activity is built, since the activity takes its fast-mode
        // state from the session when it starts.
        new SessionManager(app).putWorkOffline(true);
        start();
    }

    /** Opens the salesman's main screen and waits for its dashboard. */
    private void start() {
        // setupActivity drives create, start and resume. The dashboard rows load asynchronously,
        // so the method waits for the first one.
        activity = Robolectric.setupActivity(MainSalesmanActivity.class);
        waitFor(() -> !rowTexts(R.id.title).isEmpty());
    }

    private void sync() {
        // The drawer item is opened first, so the sync button exists in the view tree.
        drawer(R.id.nav_synchronize);
        Button syncButton = activity.findViewById(R.id.syncButton);
        syncButton.performClick();
        // The button's text turning to "SYNCHRONIZE COMPLETED" is the only signal waited on.
        waitFor(() -> "SYNCHRONIZE COMPLETED".contentEquals(syncButton.getText()));
    }

    private void placeOfflineOrder(String retailer, String product, String quantity) {
        activity.findViewById(R.id.fab).performClick();
        // Idling commits the fragment transaction, so the order form's views exist before they are
        // used.
        idle();
        pick(R.id.retailerListTextView, retailer);
        pick(R.id.productTextView, product);
        ((EditText) activity.findViewById(R.id.addProductCount)).setText(quantity);
        activity.findViewById(R.id.addProductButton).performClick();
        activity.findViewById(R.id.sendProductPopupBtn).performClick();
        idle();
        // The confirm button sits in the popup's content view, not in the activity, so it is
        // reached through the latest popup window.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirmOrderButton).performClick();
        assertEquals("Your order is placed...", ShadowToast.getTextOfLatestToast());
    }

    /** Queues an order of salesman 1 for a retailer, with the given number of lines (1 at 10.00). */
    private void queue(int retailerId, int lines) {
        // Each line is 1 unit at 10.00 with no offer, so an order's total is 10.00 times the
        // number of lines.
        DBHelper dbHelper = new DBHelper(app);
        for (int i = 0; i < lines; i++) {
            Product product = new Product();
            product.setStockId(1);
            product.setProductId(113);
            product.setProductName("Paracetamol 500mg Tab");
            product.setQuantity(BigDecimal.ONE);
            product.setOffer(BigDecimal.ZERO);
            product.setPtr(BigDecimal.TEN);
            product.setAmount(BigDecimal.TEN);
            product.setRetailerId(retailerId);
            product.setIsExternalRetailer(0);
            dbHelper.insertProductFromSalesman(product);
        }
        // The queue entry is written after its product lines, with status "SMN".
        OfflineSent sent = new OfflineSent();
        sent.setRetailerId(retailerId);
        sent.setStockistId(1);
        sent.setSalesmanId(1);
        sent.setStatus("SMN");
        dbHelper.insertOfflineSentList(sent);
    }

    /** Runs the upload service on its own worker thread until it stops itself. */
    private void runUpload(Intent intent) {
        // Creates the service and delivers one start command (flags 0, startId 1). The service's
        // own work thread does the upload.
        ServiceController<OfflineSentService> service = Robolectric.buildService(OfflineSentService.class, intent).create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /** Types into an autocomplete field, waits for its matches and picks the first. */
    private String pick(int fieldId, String typed) {
        DelayAutoCompleteTextView field = activity.findViewById(fieldId);
        field.requestFocus();
        field.setText(typed);
        // Moves the main looper's clock one second ahead, so any delayed filter request posted by
        // the field runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> field.getAdapter().getCount() > 0);
        // Robolectric's window reports GONE, so the platform skips showing the list; show it
        // and lay it out so that the tapped row exists.
        field.showDropDown();
        // Taken from the shadow application because the field does not hand back its popup.
        ListPopupWindow dropDown = shadowOf(app).getLatestListPopupWindow();
        layOut(dropDown.getListView());
        // Picks the first match. The returned text is the chosen item, e.g. "Lotus" becomes "Lotus
        // Medicals".
        dropDown.performItemClick(0);
        idle();
        return field.getText().toString();
    }

    private void network(boolean up) {
        // The detailed and plain states follow `up` together, so both checks agree on a Wi-Fi
        // network that is either connected or disconnected.
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The broadcast lets receivers registered for connectivity changes react. idle() then runs
        // what they posted.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private void drawer(int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view_salesman)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private String drawerTitle() {
        return ((NavigationView) activity.findViewById(R.id.nav_view_salesman)).getMenu().findItem(R.id.nav_synchronize).getTitle().toString();
    }

    private RecyclerView list() {
        // Lays the list out on every call, so its children reflect the adapter's latest data.
        return layOut(activity.findViewById(R.id.list));
    }

    /** Lays a list out on a screen's height: its last dashboard row stays unbound, so no next page loads. */
    private static <V extends View> V layOut(V view) {
        // A fixed 480 by 800 size gives every test the same rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    private List<String> rowTexts(int viewId) {
        RecyclerView list = list();
        List<String> texts = new ArrayList<>();
        // Only laid-out children are read, so this returns the visible rows, not the whole
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    private void clickRow(int position) {
        list().getChildAt(position).performClick();
        idle();
    }

    private Fragment currentScreen() {
        // The screen shown is whichever fragment occupies the fragmentContent container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every main-looper task that is already due. Delayed ones still wait, as pick() does
        // not rely on this.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
