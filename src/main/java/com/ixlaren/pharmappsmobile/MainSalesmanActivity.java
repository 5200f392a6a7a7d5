package com.ixlaren.pharmappsmobile;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.fragment.CreateOrderSMFragment;
import com.ixlaren.pharmappsmobile.fragment.CreateOrderSMOfflineFragment;
import com.ixlaren.pharmappsmobile.fragment.DashboardSMFragment;
import com.ixlaren.pharmappsmobile.fragment.PendingOrderSMFragment;
import com.ixlaren.pharmappsmobile.fragment.RetailerSearchFragment;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.model.Product;
import com.ixlaren.pharmappsmobile.receiver.ConnectivityReceiver;
import com.ixlaren.pharmappsmobile.session.SessionManager;
import com.ixlaren.pharmappsmobile.synchronize.SynchronizeSalesmanFragment;

import java.util.HashMap;

/**
 * Salesman's main screen: a navigation drawer over the fragment container. The dashboard is the
 * first screen; the floating buttons open create order and the QR scan.
 */
public class MainSalesmanActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnListFragmentInteractionListener {

    private static final Object TAG = new Object();
    private DrawerLayout drawer;
    private FloatingActionButton fab, fabQR;
    private SessionManager session;
    private HashMap<String, String> user;
    private RequestQueue requestQueue;
    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_salesman);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        session = new SessionManager(this);
        session.checkLogin();
        user = session.getUserDetails();
        requestQueue = Volley.newRequestQueue(this);
        // Since Android 7 CONNECTIVITY_CHANGE reaches only receivers registered at run time; the
        // receiver's static isConnected() reads the network through the application context.
        ConnectivityReceiver.appContext = getApplicationContext();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Constants.getFCMDeviceId(this, getApplicationContext(), TAG, requestQueue, user.get(SessionManager.KEY_ID), user.get(SessionManager.KEY_TYPE), user.get(SessionManager.KEY_FCM));

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(newCreateOrderFragment());
            }
        });
        fabQR = findViewById(R.id.fabQR);
        fabQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainSalesmanActivity.this, StartScanQRActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view_salesman);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().findItem(R.id.nav_synchronize).setTitle(
                Boolean.parseBoolean(user.get(SessionManager.KEY_OFFLINE_WORK)) ? "Disable Fast Mode" : "Enable Fast Mode");

        // The create-order screens hide the floating buttons; every other screen shows them again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
                if (!(current instanceof CreateOrderSMFragment) && !(current instanceof CreateOrderSMOfflineFragment)) {
                    fab.show();
                    fabQR.show();
                }
            }
        });

        if (savedInstanceState == null) {
            showFragment(new DashboardSMFragment());
            openScannedRetailer(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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
            bundle.putInt(Constants.QRCODE_DATA, intent.getIntExtra(Constants.QRCODE_DATA, 0));
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    }

    /**
     * The offline screen while fast mode is on, as the pending-order list decides.
     */
    private Fragment newCreateOrderFragment() {
        if (Boolean.parseBoolean(session.getUserDetails().get(SessionManager.KEY_OFFLINE_WORK))) {
            return new CreateOrderSMOfflineFragment();
        }
        return new CreateOrderSMFragment();
    }

    /**
     * Shows a drawer screen in the container, tagged with its class name. Every screen but the
     * dashboard goes on the back stack above the dashboard, so Back returns there.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragmentContent, fragment, fragment.getClass().getName());
        if (!(fragment instanceof DashboardSMFragment)) {
            ft.addToBackStack(fragment.getClass().getName());
        }
        ft.commit();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_dashboard) {
            showFragment(new DashboardSMFragment());
        } else if (id == R.id.nav_create_order) {
            showFragment(newCreateOrderFragment());
        } else if (id == R.id.nav_pending_orders) {
            showFragment(new PendingOrderSMFragment());
        } else if (id == R.id.nav_retailer_outstanding) {
            showFragment(new RetailerSearchFragment());
        } else if (id == R.id.nav_synchronize) {
            showFragment(new SynchronizeSalesmanFragment());
        } else if (id == R.id.nav_logout) {
            session.logoutUser(this, getApplicationContext(), TAG, requestQueue, user);
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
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
