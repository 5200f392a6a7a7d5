/*
 * Robolectric tests for the QR path: a host activity starts StartScanQRActivity, a scanned code is
 * handed to it, and the intent it starts is delivered back to a host that must then show a screen
 * marked as coming from a scan. scan builds the scan screen with the camera granted and calls
 * onScanned with a Barcode whose displayValue is the code. shownAfterScan checks that the scan
 * screen finished and started the host's class, passes that intent to the host with newIntent and
 * returns the fragment now shown. The tests cover the salesman's online and offline routes, the
 * customer's route, codes that keep the scan screen open with a toast, and the camera permission
 * request.
 */
package com.ixlaren.pharmappsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.vision.barcode.Barcode;
import com.ixlaren.pharmappsmobile.custom.DBHelper;
import com.ixlaren.pharmappsmobile.fragment.CreateOrderSMFragment;
import com.ixlaren.pharmappsmobile.fragment.CreateOrderSMOfflineFragment;
import com.ixlaren.pharmappsmobile.fragment.SupplierSearchCTFragment;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The QR scan from the salesman's and the customer's screens, and its error paths. */
public class ScanQrTest extends AppTestSupport {

    /** Opens the scan screen the host started, camera allowed, and hands it a code as the camera would. */
    private static StartScanQRActivity scan(Intent scanScreen, String code) {
        // Fails early if the host started another screen.
        assertEquals(StartScanQRActivity.class.getName(), scanScreen.getComponent().getClassName());
        // Granted before building, so the screen makes no permission request; the last test covers
        // the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        StartScanQRActivity activity = Robolectric.buildActivity(StartScanQRActivity.class, scanScreen).setup().get();
        // A hand-filled Barcode stands in for the camera result; only displayValue is set.
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        activity.onScanned(barcode);
        return activity;
    }

    /** The screen the host now shows, after it received the scan screen's intent. */
    private static Fragment shownAfterScan(ActivityController<? extends FragmentActivity> host, StartScanQRActivity scanScreen) {
        // The scan screen must have started the host's own class and be finishing.
        Intent back = nextStarted(scanScreen);
        assertTrue(scanScreen.isFinishing());
        assertEquals(host.get().getClass().getName(), back.getComponent().getClassName());
        // newIntent hands the intent to the running host, and the looper is idled so the fragment
        // change runs.
        host.newIntent(back);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = host.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
        // Every screen reached from a scan carries isFromQRScreen in its arguments.
        assertTrue(shown.getArguments().getBoolean("isFromQRScreen"));
        return shown;
    }

    @Test
    public void salesmanScansARetailerFromFabQrIntoCreateOrder() {
        loginAs("1", "9847200001", "Salesman", "1", "1");
        ActivityController<MainSalesmanActivity> host = Robolectric.buildActivity(MainSalesmanActivity.class).setup();
        host.get().findViewById(R.id.fabQR).performClick();

        // The scanned code ends in 1, and the create-order screen receives qrCodeData 1.
        Fragment shown = shownAfterScan(host, scan(nextStarted(host.get()), "https://1"));
        assertTrue(shown instanceof CreateOrderSMFragment);
        assertEquals(1, shown.getArguments().getInt("qrCodeData"));
    }

    @Test
    public void salesmanInFastModeGetsTheScannedRetailerFromTheSyncedOnes() throws Exception {
        loginAs("1", "9847200001", "Salesman", "1", "1");
        new SessionManager(RuntimeEnvironment.getApplication()).putWorkOffline(true);
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Stores one retailer record with id, name and location through the writable database.
        db.createOfflineRetailerData(db.getWritableDatabase(), new JSONObject().put("id", "3").put("name", "Lakeside Medicals").put("elocation", "Kochi"));

        Intent scanScreen = new Intent(RuntimeEnvironment.getApplication(), StartScanQRActivity.class);
        Intent back = nextStarted(scan(scanScreen, "http://3"));
        MainSalesmanActivity host = Robolectric.buildActivity(MainSalesmanActivity.class, back).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof CreateOrderSMOfflineFragment);
        assertEquals("Lakeside Medicals", ((TextView) host.findViewById(R.id.retailerListTextView)).getText().toString());
    }

    @Test
    public void customerScansAPharmacyFromHomeIntoPharmacySearch() {
        loginAs("1", "9895300001", "Customer", null, "1");
        ActivityController<MainCustomerActivity> host = Robolectric.buildActivity(MainCustomerActivity.class).setup();
        // Idling lets the home screen finish loading before its scan button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        host.get().findViewById(R.id.scanQRCode).performClick();

        // The customer's scan leads to the pharmacy search screen with the scanned id as
        // qrCodeData.
        Fragment shown = shownAfterScan(host, scan(nextStarted(host.get()), "https://1"));
        assertTrue(shown instanceof SupplierSearchCTFragment);
        assertEquals(1, shown.getArguments().getInt("qrCodeData"));
    }

    @Test
    public void unreadableCodesKeepTheScanScreenOpenAndSayWhy() {
        loginAs("1", "9895300001", "Customer", null, "1");
        Intent scanScreen = new Intent(RuntimeEnvironment.getApplication(), StartScanQRActivity.class);
        // A code with no number after the scheme gives one message and an empty code another; in
        // both, nothing is started and the scan screen stays open, each case using a fresh screen
        // built from the same intent.
        String[][] cases = {{"https://pharmacy-one", "Error occurred while reading QR code"}, {"", "Invalid QR code"}};
        for (String[] c : cases) {
            StartScanQRActivity activity = scan(scanScreen, c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            assertNull(nextStarted(activity));
        }
    }

    @Test
    public void cameraPermissionRefusedSaysSoAndGrantedStartsTheDetector() {
        loginAs("1", "9895300001", "Customer", null, "1");
        Activity activity = Robolectric.buildActivity(StartScanQRActivity.class).setup().get();
        // Without the permission, setup asks for the camera; the request is answered by calling
        // the callback with its own code and permission, marked denied.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission denied!", ShadowToast.getTextOfLatestToast());

        // Allowed, the vision detector is built; its native library is not on this host, so it says it can't scan.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(StartScanQRActivity.class).setup().get();
        // With the permission already held, a new screen asks for nothing, and the toast comes
        // from the detector setup, checked only by its prefix.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error occurred while scanning "));
    }
}
