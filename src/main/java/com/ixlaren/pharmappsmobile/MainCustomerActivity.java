package com.ixlaren.pharmappsmobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.github.ybq.android.spinkit.SpinKitView;
import com.glide.slider.library.SliderLayout;
import com.google.android.material.navigation.NavigationView;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.fragment.CustomerOrderCTFragment;
import com.ixlaren.pharmappsmobile.fragment.CustomerViewOrderCTFragment;
import com.ixlaren.pharmappsmobile.fragment.DashboardCTFragment;
import com.ixlaren.pharmappsmobile.fragment.ProfileCustomerFragment;
import com.ixlaren.pharmappsmobile.fragment.SupplierSearchCTFragment;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.model.Product;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.HashMap;

/**
 * Customer's main screen: a navigation drawer and the offer slider over the fragment container.
 * Home is the first screen.
 */
public class MainCustomerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnListFragmentInteractionListener {

    private static final Object TAG = new Object();
    // CustomerViewOrderCTFragment starts the UPI payment app with this request code.
    private static final int UPI_PAYMENT_REQUEST = 123;
    private DrawerLayout drawer;
    private SessionManager session;
    private HashMap<String, String> user;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_customer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        session = new SessionManager(this);
        session.checkLogin();
        user = session.getUserDetails();
        requestQueue = Volley.newRequestQueue(this);
        Constants.getFCMDeviceId(this, getApplicationContext(), TAG, requestQueue, user.get(SessionManager.KEY_ID), user.get(SessionManager.KEY_TYPE), user.get(SessionManager.KEY_FCM));
        Constants.loadSliderImages(this, getApplicationContext(), TAG, requestQueue, (SliderLayout) findViewById(R.id.slider), (SpinKitView) findViewById(R.id.slider_spin_kit),
                user.get(SessionManager.KEY_ID), user.get(SessionManager.KEY_TYPE), user.get(SessionManager.KEY_LOCATION));

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        if (savedInstanceState == null) {
            showFragment(new DashboardCTFragment());
            openScannedPharmacy(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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
            bundle.putInt(Constants.QRCODE_DATA, intent.getIntExtra(Constants.QRCODE_DATA, 0));
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    }

    /**
     * Shows a drawer screen in the container, tagged with its class name. Every screen but home
     * goes on the back stack above home, so Back returns there.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragmentContent, fragment, fragment.getClass().getName());
        if (!(fragment instanceof DashboardCTFragment)) {
            ft.addToBackStack(fragment.getClass().getName());
        }
        ft.commit();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            showFragment(new DashboardCTFragment());
        } else if (id == R.id.nav_my_orders) {
            showFragment(new CustomerOrderCTFragment());
        } else if (id == R.id.nav_profile) {
            showFragment(new ProfileCustomerFragment());
        } else if (id == R.id.nav_logout) {
            session.logoutUser(this, getApplicationContext(), TAG, requestQueue, user);
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The order screen starts the payment app through this activity, so its result is handed
     * on to that screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CustomerViewOrderCTFragment.class.getName());
        if (requestCode == UPI_PAYMENT_REQUEST && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onListFragmentInteraction(Order item) {
    }

    @Override
    public void onListFragmentInteraction(Product item) {
    }

    @Override
    public void onListFragmentInteraction(Uri uri) {
    }
}
