/*
 * Shows a splash screen that zooms in the logo and app name, then after two seconds sends the user
 * on according to the stored session. A logged-in user whose userType is Salesman, Retailer or
 * Customer goes to that role's main activity; every other case goes to login. The delayed runnable
 * is kept in a field so onStop can cancel it and onRestart can post it again. A helper builds an
 * endlessly repeating 3D flip for one of two images, picked by a flag.
 */
package com.ixlaren.pharmappsmobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlaren.pharmappsmobile.custom.DisplayNextView;
import com.ixlaren.pharmappsmobile.custom.Flip3dAnimation;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.HashMap;

public class LoadingActivity extends AppCompatActivity {

    private final Handler splashHandler = new Handler();
    /**
     * Assigned once in onCreate; onStop and onRestart must pass this same instance so
     * removeCallbacks matches what was posted.
     */
    private Runnable routeToNextScreen;

    private ImageView image1, image2, appName;

    Animation animZoom;
    RelativeLayout container;

    /**
     * Read by applyRotation to pick which of the two images gets the flip.
     */
    private boolean isFirstImage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);

        image1 = findViewById(R.id.fullscreen_content1);
        image2 = findViewById(R.id.fullscreen_content2);
        appName = findViewById(R.id.fullscreen_content3);

        // One Animation instance is loaded here and started on both the app name and the first
        // image.
        animZoom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);

        appName.startAnimation(animZoom);


        // Only the first image is visible at start; the second stays hidden.
        image2.setVisibility(View.GONE);
        container = findViewById(R.id.container);

        image1.startAnimation(animZoom);

            // Handler bound to the main thread's looper; the runnable fires once after 2000 ms. It
            // is removed when the splash is left and posted again when the splash returns.
            splashHandler.postDelayed(routeToNextScreen = new Runnable() {

                /*
                 * Showing splash screen with a timer.
                 */

                @Override
                public void run() {

                    //Check if user logged in
                    if (new SessionManager(LoadingActivity.this).isLoggedIn()) {
                        // User type is read from the session map; comparing with the literal first
                        // means a missing or null value falls through to the login branch.
                        HashMap<String, String> user = new SessionManager(LoadingActivity.this).getUserDetails();

                        if ("Salesman".equals(user.get("userType"))) {
                            // Starting Salesman Main Activity
                            Intent intent = new Intent(getApplicationContext(), MainSalesmanActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // setFlags replaces the whole flag set, so only FLAG_ACTIVITY_NEW_TASK
                            // stays set; that flag is required because the start goes through the
                            // application context, not this activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The activity is marked finishing before the next one starts, so back
                            // navigation does not return to the splash.
                            finish();
                            getApplicationContext().startActivity(intent);

                        } else if ("Retailer".equals(user.get("userType"))) {
                            // Starting Retailer Main Activity
                            Intent intent = new Intent(getApplicationContext(), MainRetailerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            finish();
                            getApplicationContext().startActivity(intent);

                        } else if ("Customer".equals(user.get("userType"))) {
                            // Starting Customer Main Activity
                            Intent intent = new Intent(getApplicationContext(), MainCustomerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            finish();
                            getApplicationContext().startActivity(intent);

                        } else {
                            // Starting Login Activity
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            finish();
                            getApplicationContext().startActivity(intent);

                        }
                    } else {
                        // Starting Login Activity
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        finish();
                        getApplicationContext().startActivity(intent);

                    }

                    // transition from splash screen to the next screen
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                }
            }, 2000L);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the pending route so a splash left in the background does not open the next
        // screen.
        splashHandler.removeCallbacks(routeToNextScreen);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Posts the same runnable again with the full 2000 ms, so the wait restarts from zero
        // rather than resuming.
        splashHandler.postDelayed(routeToNextScreen, 2000L);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);


    }

    private void applyRotation(float start, float end) {

        // The flip turns from start to end degrees about the point (200, 200).
        final Flip3dAnimation rotation = new Flip3dAnimation(start, end,
                200f, 200f);
        rotation.setDuration(2000);
        rotation.setFillAfter(false);
        // With infinite repeats the animation never ends by itself; it only stops when the view's
        // animation is replaced or cleared.
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setRepeatMode(-1);
        rotation.setInterpolator(new AccelerateInterpolator());
        // The listener gets the current flag and both images.
        rotation.setAnimationListener(new DisplayNextView(isFirstImage, image1,
                image2));

        if (isFirstImage) {
            image1.startAnimation(rotation);
        } else {
            image2.startAnimation(rotation);
        }

    }

}
