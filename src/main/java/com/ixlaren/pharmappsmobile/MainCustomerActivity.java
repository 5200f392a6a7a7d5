package com.ixlaren.pharmappsmobile;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixlaren.pharmappsmobile.fragment.CustomerOrderCTFragment;
import com.ixlaren.pharmappsmobile.fragment.CustomerViewOrderCTFragment;
import com.ixlaren.pharmappsmobile.fragment.DashboardCTFragment;
import com.ixlaren.pharmappsmobile.fragment.ProfileCustomerFragment;
import com.ixlaren.pharmappsmobile.fragment.SupplierSearchCTFragment;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.HashMap;

/**
 * Customer's main screen: the offer slider and the drawer over the fragment container. Home is
 * the first screen.
 */
public class MainCustomerActivity extends MainDrawerActivity {

    // CustomerViewOrderCTFragment starts the UPI payment app with this request code.
    private static final int UPI_PAYMENT_REQUEST = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> user = setUpMainScreen(R.layout.activity_main_customer, R.id.nav_view);
        Constants.loadSliderImages(this, getApplicationContext(), TAG, requestQueue, findViewById(R.id.slider), findViewById(R.id.slider_spin_kit),
                user.get(SessionManager.KEY_ID), user.get(SessionManager.KEY_TYPE), user.get(SessionManager.KEY_LOCATION));

        // Only on a fresh start. After recreation the fragment manager restores the shown screen
        // and back stack, and adding the dashboard again would cover them.
        if (savedInstanceState == null) {
            showFragment(new DashboardCTFragment(), true);
            // This runs after the dashboard is shown, so the scanned pharmacy sits above it and
            // Back returns to the dashboard.
            openScannedPharmacy(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A scan delivered to this running activity replaces whatever screen is above the
        // dashboard.
        openScannedPharmacy(intent);
    }

    /**
     * A pharmacy id read from a QR code opens the pharmacy search on that pharmacy.
     */
    private void openScannedPharmacy(Intent intent) {
        if (intent.getBooleanExtra(Constants.IS_FROM_QR_SCREEN, false)) {
            Fragment fragment = new SupplierSearchCTFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean(Constants.IS_FROM_QR_SCREEN, true);
            // 0 when the intent carries no id.
            bundle.putInt(Constants.QRCODE_DATA, intent.getIntExtra(Constants.QRCODE_DATA, 0));
            fragment.setArguments(bundle);
            showFragment(fragment, false);
        }
    }

    @Override
    protected void onDrawerItemSelected(int id) {
        if (id == R.id.nav_home) {
            showFragment(new DashboardCTFragment(), true);
        } else if (id == R.id.nav_my_orders) {
            showFragment(new CustomerOrderCTFragment(), false);
        } else if (id == R.id.nav_profile) {
            showFragment(new ProfileCustomerFragment(), false);
        }
    }

    /**
     * The order screen starts the payment app through this activity, so its result is handed
     * on to that screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CustomerViewOrderCTFragment.class.getName());
        // Only payment results are handed on. The screen is found by the class-name tag that
        // showFragment gives it, so this is null unless that screen is in the fragment manager.
        if (requestCode == UPI_PAYMENT_REQUEST && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
