/*
 * Retailer's home activity: setUpMainScreen from MainDrawerActivity builds the layout, the
 * session, the request queue and the drawer, and returns the stored user, whose id, type and
 * location then go into loading the offer slider. Every change of screen goes through
 * showFragment, whether it comes from the drawer or the floating button, so the back stack holds
 * at most one screen above the dashboard. A back-stack listener shows the floating button again on
 * every screen but create order.
 */
package com.ixlaren.pharmappsmobile;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixlaren.pharmappsmobile.fragment.CreateOrderRTFragment;
import com.ixlaren.pharmappsmobile.fragment.CustomerOrderRTFragment;
import com.ixlaren.pharmappsmobile.fragment.DashboardRTFragment;
import com.ixlaren.pharmappsmobile.fragment.HelpFragment;
import com.ixlaren.pharmappsmobile.fragment.ProfileFragment;
import com.ixlaren.pharmappsmobile.fragment.SalesmanPreferenceFragment;
import com.ixlaren.pharmappsmobile.fragment.SupplierSearchRTFragment;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.HashMap;

/**
 * Retailer's main screen: the offer slider and the drawer over the fragment container. The
 * dashboard is the first screen; the drawer and the floating button open the others.
 */
public class MainRetailerActivity extends MainDrawerActivity {

    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before loadSliderImages, which uses the requestQueue that this call sets.
        HashMap<String, String> user = setUpMainScreen(R.layout.activity_main_retailer, R.id.nav_view);
        Constants.loadSliderImages(this, getApplicationContext(), TAG, requestQueue, findViewById(R.id.slider), findViewById(R.id.slider_spin_kit),
                user.get(SessionManager.KEY_ID), user.get(SessionManager.KEY_TYPE), user.get(SessionManager.KEY_LOCATION));

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like a drawer item, this replaces the current screen rather than stacking on it,
                // so Back from create order goes to the dashboard.
                showFragment(new CreateOrderRTFragment(), false);
            }
        });
        // CreateOrderRTFragment hides the floating button; every other screen shows it again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // After a pop or a push the container already holds the new top screen, so this
                // reads the screen the user now sees.
                if (!(getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof CreateOrderRTFragment)) {
                    fab.show();
                }
            }
        });

        // On recreation the fragment manager restores the shown screens itself, so the dashboard
        // is added only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(new DashboardRTFragment(), true);
        }
    }

    @Override
    protected void onDrawerItemSelected(int id) {
        if (id == R.id.nav_dashboard) {
            // True keeps the dashboard off the back stack, and showFragment pops everything first,
            // so choosing it leaves a single screen with nothing to go back to.
            showFragment(new DashboardRTFragment(), true);
        } else if (id == R.id.nav_create_order) {
            showFragment(new CreateOrderRTFragment(), false);
        } else if (id == R.id.nav_search_product) {
            showFragment(new SupplierSearchRTFragment(), false);
        } else if (id == R.id.nav_salesman) {
            showFragment(new SalesmanPreferenceFragment(), false);
        } else if (id == R.id.nav_customer_orders) {
            showFragment(new CustomerOrderRTFragment(), false);
        } else if (id == R.id.nav_profile) {
            showFragment(new ProfileFragment(), false);
        } else if (id == R.id.nav_help) {
            showFragment(new HelpFragment(), false);
        }
    }
}
