/*
 * Salesman's home activity, built on MainDrawerActivity like the other main screens, adds a
 * connectivity receiver, a fast-mode label on the synchronize menu item, and two floating buttons:
 * one opens create order and the other starts the QR scan activity. Whether create order opens the
 * online or the offline screen is decided from the session's offline-work flag each time one is
 * created, whether from the button, the drawer or a scanned retailer. Scan data arrives in the
 * launching intent or, while the activity runs, through onNewIntent. The receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.ixlaren.pharmappsmobile;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.ixlaren.pharmappsmobile.fragment.CreateOrderSMFragment;
import com.ixlaren.pharmappsmobile.fragment.CreateOrderSMOfflineFragment;
import com.ixlaren.pharmappsmobile.fragment.DashboardSMFragment;
import com.ixlaren.pharmappsmobile.fragment.PendingOrderSMFragment;
import com.ixlaren.pharmappsmobile.fragment.RetailerSearchFragment;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.receiver.ConnectivityReceiver;
import com.ixlaren.pharmappsmobile.session.SessionManager;
import com.ixlaren.pharmappsmobile.synchronize.SynchronizeSalesmanFragment;

import java.util.HashMap;

/**
 * Salesman's main screen: the drawer over the fragment container. The dashboard is the first
 * screen; the floating buttons open create order and the QR scan.
 */
public class MainSalesmanActivity extends MainDrawerActivity {

    private FloatingActionButton fab, fabQR;
    /**
     * A single instance, so onDestroy unregisters the same object that onCreate registered.
     */
    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> user = setUpMainScreen(R.layout.activity_main_salesman, R.id.nav_view_salesman);
        // Since Android 7 CONNECTIVITY_CHANGE reaches only receivers registered at run time; the
        // receiver's static isConnected() reads the network through the application context.
        ConnectivityReceiver.appContext = getApplicationContext();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ((NavigationView) findViewById(R.id.nav_view_salesman)).getMenu().findItem(R.id.nav_synchronize).setTitle(
                Boolean.parseBoolean(user.get(SessionManager.KEY_OFFLINE_WORK)) ? "Disable Fast Mode" : "Enable Fast Mode");

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // newCreateOrderFragment reads the session on each click, so a fast-mode change
                // made since onCreate takes effect here.
                showFragment(newCreateOrderFragment(), false);
            }
        });
        fabQR = findViewById(R.id.fabQR);
        fabQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan runs as a separate activity; this activity only acts on the intent
                // extras checked in openScannedRetailer.
                startActivity(new Intent(MainSalesmanActivity.this, StartScanQRActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        // The create-order screens hide the floating buttons; every other screen shows them again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
                // Both create-order variants count, since either one may be showing depending on
                // fast mode.
                if (!(current instanceof CreateOrderSMFragment) && !(current instanceof CreateOrderSMOfflineFragment)) {
                    fab.show();
                    fabQR.show();
                }
            }
        });

        // Only on a fresh start, so a recreated activity neither adds a second dashboard nor opens
        // the scanned retailer again.
        if (savedInstanceState == null) {
            showFragment(new DashboardSMFragment(), true);
            openScannedRetailer(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two must stay together.
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a later scan while the activity is running; unlike the call in onCreate, this
        // one is not limited to a fresh start.
        openScannedRetailer(intent);
    }

    /**
     * A retailer id read from a QR code opens the create-order screen for that retailer.
     */
    private void openScannedRetailer(Intent intent) {
        if (intent.getBooleanExtra(Constants.IS_FROM_QR_SCREEN, false)) {
            Fragment fragment = newCreateOrderFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean(Constants.IS_FROM_QR_SCREEN, true);
            // A missing id reads as 0; the create-order screen receives it together with the flag
            // that marks it as scanned.
            bundle.putInt(Constants.QRCODE_DATA, intent.getIntExtra(Constants.QRCODE_DATA, 0));
            fragment.setArguments(bundle);
            showFragment(fragment, false);
        }
    }

    /**
     * The offline screen while fast mode is on, as the pending-order list decides.
     */
    private Fragment newCreateOrderFragment() {
        // parseBoolean gives false for a missing entry or for any text other than "true" (in any
        // case), so only an explicit true picks the offline screen.
        if (Boolean.parseBoolean(session.getUserDetails().get(SessionManager.KEY_OFFLINE_WORK))) {
            return new CreateOrderSMOfflineFragment();
        }
        return new CreateOrderSMFragment();
    }

    @Override
    protected void onDrawerItemSelected(int id) {
        if (id == R.id.nav_dashboard) {
            // As the first screen, the dashboard is not put on the back stack, and showFragment
            // has already popped the stack, so nothing is left below it.
            showFragment(new DashboardSMFragment(), true);
        } else if (id == R.id.nav_create_order) {
            showFragment(newCreateOrderFragment(), false);
        } else if (id == R.id.nav_pending_orders) {
            showFragment(new PendingOrderSMFragment(), false);
        } else if (id == R.id.nav_retailer_outstanding) {
            showFragment(new RetailerSearchFragment(), false);
        } else if (id == R.id.nav_synchronize) {
            // The synchronize item opens this screen; its title was set once in onCreate from the
            // same offline-work flag.
            showFragment(new SynchronizeSalesmanFragment(), false);
        }
    }
}
