package com.ixlaren.pharmappsmobile;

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
import com.github.ybq.android.spinkit.SpinKitView;
import com.glide.slider.library.SliderLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.fragment.CreateOrderRTFragment;
import com.ixlaren.pharmappsmobile.fragment.CustomerOrderRTFragment;
import com.ixlaren.pharmappsmobile.fragment.DashboardRTFragment;
import com.ixlaren.pharmappsmobile.fragment.HelpFragment;
import com.ixlaren.pharmappsmobile.fragment.ProfileFragment;
import com.ixlaren.pharmappsmobile.fragment.SalesmanPreferenceFragment;
import com.ixlaren.pharmappsmobile.fragment.SupplierSearchRTFragment;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.model.Product;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.HashMap;

/**
 * Retailer's main screen: a navigation drawer and the offer slider over the fragment container.
 * The dashboard is the first screen; the drawer and the floating button open the others.
 */
public class MainRetailerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnListFragmentInteractionListener {

    private static final Object TAG = new Object();
    private DrawerLayout drawer;
    private FloatingActionButton fab;
    private SessionManager session;
    private HashMap<String, String> user;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_retailer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        session = new SessionManager(this);
        session.checkLogin();
        user = session.getUserDetails();
        requestQueue = Volley.newRequestQueue(this);
        Constants.getFCMDeviceId(this, getApplicationContext(), TAG, requestQueue, user.get(SessionManager.KEY_ID), user.get(SessionManager.KEY_TYPE), user.get(SessionManager.KEY_FCM));
        Constants.loadSliderImages(this, getApplicationContext(), TAG, requestQueue, (SliderLayout) findViewById(R.id.slider), (SpinKitView) findViewById(R.id.slider_spin_kit),
                user.get(SessionManager.KEY_ID), user.get(SessionManager.KEY_TYPE), user.get(SessionManager.KEY_LOCATION));

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new CreateOrderRTFragment());
            }
        });

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // CreateOrderRTFragment hides the floating button; every other screen shows it again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (!(getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof CreateOrderRTFragment)) {
                    fab.show();
                }
            }
        });

        if (savedInstanceState == null) {
            showFragment(new DashboardRTFragment());
        }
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
        if (!(fragment instanceof DashboardRTFragment)) {
            ft.addToBackStack(fragment.getClass().getName());
        }
        ft.commit();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_dashboard) {
            showFragment(new DashboardRTFragment());
        } else if (id == R.id.nav_create_order) {
            showFragment(new CreateOrderRTFragment());
        } else if (id == R.id.nav_search_product) {
            showFragment(new SupplierSearchRTFragment());
        } else if (id == R.id.nav_salesman) {
            showFragment(new SalesmanPreferenceFragment());
        } else if (id == R.id.nav_customer_orders) {
            showFragment(new CustomerOrderRTFragment());
        } else if (id == R.id.nav_profile) {
            showFragment(new ProfileFragment());
        } else if (id == R.id.nav_help) {
            showFragment(new HelpFragment());
        } else if (id == R.id.nav_logout) {
            session.logoutUser(this, getApplicationContext(), TAG, requestQueue, user);
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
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
