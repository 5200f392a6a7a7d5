/*
 * Hosts a barcode-scanning fragment on a full-screen window with a transparent status bar, and
 * turns a scanned QR code into a numeric id that it passes to the customer or salesman main
 * screen. onCreate reads the session's user details once into userData, finds the BarcodeReader
 * fragment in the layout and registers this activity as its listener, so the fragment calls back
 * into onScanned and the error callbacks. The lifecycle overrides forward pause, resume and stop
 * to the fragment, so scanning runs only while the activity is in the foreground.
 */
package com.ixlaren.pharmappsmobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.barcode.Barcode;
import com.ixlaren.pharmappsmobile.barcode.BarcodeReader;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.util.HashMap;
import java.util.List;

public class StartScanQRActivity extends AppCompatActivity implements BarcodeReader.BarcodeReaderListener{

    /**
     * Fragment taken from the layout; the scan callbacks and the lifecycle overrides below all go
     * through it.
     */
    BarcodeReader barcodeReader;
    SessionManager session;
    /**
     * Read once in onCreate; onScanned decides where to go from its "userType" entry.
     */
    HashMap<String, String> userData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        transparentToolbar();
        setContentView(R.layout.start_scan_qrcode_activity);
        session = new SessionManager(this);
        session.checkLogin();
        userData = session.getUserDetails();

        barcodeReader = (BarcodeReader) getSupportFragmentManager().findFragmentById(R.id.barcode_scanner);


        barcodeReader.setUserVisibleHint(false);

        barcodeReader.setListener(this);


    }

    /**
     * Lets content draw under the status bar. API 19–20 only have the translucent status flag. API
     * 21 and later clear that flag and paint the bar transparent instead, because a translucent
     * window keeps its own tint over a colour set with setStatusBarColor.
     */
    private void transparentToolbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        }
    }

    /**
     * Sets or clears the given bits in the window's layout flags; the change only takes effect
     * once the attributes are written back with setAttributes.
     */
    private void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    @Override
    public void onScanned(Barcode barcode) {
        // playing barcode reader beep sound
        barcodeReader.playBeep();
        barcodeReader.setUserVisibleHint(false);
        try{
            if(barcode.displayValue != null && !barcode.displayValue.trim().isEmpty()){
                String qrCodeData = barcode.displayValue.replace("https://","").replace("http://","");
                int qrCodeDataId = Integer.parseInt(qrCodeData.trim());
                // A missing userType makes equals throw on null and ends in the error toast. A
                // type other than the two known ones just closes this screen without opening
                // another.
                if(userData.get("userType").equals("Customer")){
                    Intent intent = new Intent(StartScanQRActivity.this,MainCustomerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Both branches send the same extras: isFromQRScreen set to true, and the
                    // parsed id as an int under qrCodeData.
                    intent.putExtra("isFromQRScreen",true);
                    intent.putExtra("qrCodeData",qrCodeDataId);
                    StartScanQRActivity.this.startActivity(intent);
                    // Called right after startActivity so the fade replaces the default
                    // transition; finish then drops this screen from the back stack.
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    StartScanQRActivity.this.finish();
                }else if(userData.get("userType").equals("Salesman")){
                    Intent intent = new Intent(StartScanQRActivity.this,MainSalesmanActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isFromQRScreen",true);
                    intent.putExtra("qrCodeData",qrCodeDataId);
                    StartScanQRActivity.this.startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    StartScanQRActivity.this.finish();
                }else{
                    StartScanQRActivity.this.finish();
                }
            }else{
                Toast.makeText(StartScanQRActivity.this,"Invalid QR code",Toast.LENGTH_LONG).show();
            }

        }catch (Exception e){
            Toast.makeText(StartScanQRActivity.this,"Error occurred while reading QR code",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onScannedMultiple(List<Barcode> barcodes) {

    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {

    }

    @Override
    public void onScanError(String errorMessage) {
        Toast.makeText(StartScanQRActivity.this,"Error occurred while scanning " + errorMessage,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCameraPermissionDenied() {
        Toast.makeText(StartScanQRActivity.this,"Camera permission denied!",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPause() {
        // Scanning is paused before the superclass call and resumed after it, so the reader only
        // works between onResume and onPause.
        if (barcodeReader != null)
            barcodeReader.pauseScanning();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (barcodeReader != null)
            barcodeReader.resumeScanning();
    }

    @Override
    public void onStop() {
        if (barcodeReader != null)
            barcodeReader.onStop();
        super.onStop();
    }
}
