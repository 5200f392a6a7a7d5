package com.ixlaren.pharmappsmobile;

import android.net.Uri;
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
import com.google.android.material.navigation.NavigationView;
import com.ixlaren.pharmappsmobile.custom.OnListFragmentInteractionListener;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.model.Product;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.HashMap;

/**
 * What the three main screens share: the login and trial check, this device's registration, a
 * toolbar with a navigation drawer over the fragment container, and logout.
 */
public abstract class MainDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnListFragmentInteractionListener {

    /**
     * Static, so all three main activities pass the same tag with their requests.
     */
    protected static final Object TAG = new Object();
    protected SessionManager session;
    protected RequestQueue requestQueue;
    private DrawerLayout drawer;

    /**
     * Sets the layout up and returns the stored user; the drawer is the navigation view with the
     * given id.
     */
    protected HashMap<String, String> setUpMainScreen(int layout, int navigationViewId) {
        setContentView(layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        session = new SessionManager(this);
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        requestQueue = Constants.getRequestQueue(this);
        Constants.getFCMDeviceId(this, getApplicationContext(), TAG, requestQueue, user.get(SessionManager.KEY_ID), user.get(SessionManager.KEY_TYPE), user.get(SessionManager.KEY_FCM));

        drawer = findViewById(R.id.drawer_layout);
        // The 0 resource ids leave the open and close actions without content descriptions.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0);
        drawer.addDrawerListener(toggle);
        // Makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();
        ((NavigationView) findViewById(navigationViewId)).setNavigationItemSelectedListener(this);
        return user;
    }

    /**
     * Shows a screen in the container, tagged with its class name. Every screen but the first
     * one goes on the back stack above it, so Back returns there.
     */
    protected void showFragment(Fragment fragment, boolean isFirstScreen) {
        FragmentManager fm = getSupportFragmentManager();
        // Empties the whole back stack first, so at most one screen sits above the first one. For
        // example, dashboard, then orders, then profile leaves dashboard and profile, and Back
        // from profile goes to the dashboard. The pop is immediate, so the replace below applies
        // to the emptied stack.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragmentContent, fragment, fragment.getClass().getName());
        if (!isFirstScreen) {
            // The entry is named after the class, the same name used as the fragment tag.
            ft.addToBackStack(fragment.getClass().getName());
        }
        ft.commit();
    }

    /** Opens the screen of a drawer item other than logout. */
    protected abstract void onDrawerItemSelected(int id);

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_logout) {
            session.logoutUser(this, getApplicationContext(), TAG, requestQueue, session.getUserDetails());
        } else {
            onDrawerItemSelected(item.getItemId());
        }
        // The drawer closes for logout too.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes Back first; only a closed one lets Back leave the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fragments report list taps to their activity through these; the main screens ignore them.
     */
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
