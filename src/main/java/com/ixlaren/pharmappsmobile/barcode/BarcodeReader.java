/*
 * Camera QR reader as a fragment: onCreateView makes the SurfaceView it previews into, and the
 * preview starts only once the camera source exists and that surface is ready, whichever of
 * resumeScanning and surfaceCreated comes last. The detector reports on its own thread, and each
 * non-empty batch is posted to the main thread and passed to the listener as one barcode or as a
 * list. onStop releases the detector and the camera, so the next resumeScanning rebuilds them;
 * pauseScanning and a destroyed surface only stop the preview.
 */
package com.ixlaren.pharmappsmobile.barcode;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera preview that reads QR codes with the vision barcode detector and hands what it reads to
 * its listener on the main thread. It asks for the camera permission when it is missing.
 */
public class BarcodeReader extends Fragment implements SurfaceHolder.Callback {

    /**
     * onRequestPermissionsResult handles only answers that carry this request code.
     */
    private static final int RC_CAMERA_PERMISSION = 2;

    /**
     * May be null, so every call on it is guarded.
     */
    private BarcodeReaderListener mListener;
    private SurfaceView surfaceView;
    private BarcodeDetector barcodeDetector;
    /**
     * Null until createCameraSource succeeds and again after onStop; resumeScanning rebuilds it
     * whenever it is null.
     */
    private CameraSource cameraSource;
    /**
     * Follows the SurfaceHolder callbacks; startPreview checks it because the camera can only
     * start on a live surface.
     */
    private boolean surfaceAvailable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        surfaceView = new SurfaceView(getActivity());
        surfaceView.getHolder().addCallback(this);
        frame.addView(surfaceView);
        return frame;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The camera itself starts in resumeScanning, which the activity calls from onResume.
        if (!hasCameraPermission()) {
            // The answer arrives in onRequestPermissionsResult below.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != RC_CAMERA_PERMISSION) {
            return;
        }
        // An empty result, as when the request is cancelled, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            resumeScanning();
        } else if (mListener != null) {
            mListener.onCameraPermissionDenied();
        }
    }

    public void setListener(BarcodeReaderListener listener) {
        mListener = listener;
    }

    public void playBeep() {
        // 100 is the top of ToneGenerator's 0 to 100 volume range; the beep lasts 150 ms.
        new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    public void pauseScanning() {
        if (cameraSource != null) {
            // Stops only the preview; the camera source and detector stay, so startPreview can
            // restart without a rebuild.
            cameraSource.stop();
        }
    }

    /**
     * Builds the detector and camera when there are none (first start, or after onStop released
     * them) and starts the preview; a surface created later starts it then.
     */
    public void resumeScanning() {
        // Without permission nothing starts; a later grant calls this method again.
        if (!hasCameraPermission()) {
            return;
        }
        // When the detector is not operational, createCameraSource returns false and nothing
        // starts.
        if (cameraSource == null && !createCameraSource()) {
            return;
        }
        startPreview();
    }

    private void startPreview() {
        // Called from both resumeScanning and surfaceCreated; whichever call comes second actually
        // starts the camera.
        if (cameraSource != null && surfaceAvailable) {
            try {
                cameraSource.start(surfaceView.getHolder());
            } catch (IOException e) {
                if (mListener != null) {
                    // A failure to start reaches the listener as a message instead of being
                    // thrown.
                    mListener.onScanError(e.getMessage());
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (cameraSource != null) {
            // Releasing frees the camera, and nulling the field makes resumeScanning build a new
            // one.
            cameraSource.release();
            cameraSource = null;
        }
        if (barcodeDetector != null) {
            barcodeDetector.release();
            barcodeDetector = null;
        }
    }

    private boolean hasCameraPermission() {
        return getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * False when the detector can't run, e.g. while its native library is not yet on the device;
     * the listener is told why.
     */
    private boolean createCameraSource() {
        // Only QR codes are detected; other formats are ignored.
        barcodeDetector = new BarcodeDetector.Builder(getActivity()).setBarcodeFormats(Barcode.QR_CODE).build();
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Empty batches are dropped, and once the fragment is detached getActivity is
                // null, so nothing is posted.
                if (barcodes.size() == 0 || getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Frames still in flight after a scan closed the screen are dropped.
                        if (mListener == null || getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // One code goes to onScanned; two or more are copied in SparseArray key
                        // order into a list for onScannedMultiple.
                        if (barcodes.size() == 1) {
                            mListener.onScanned(barcodes.valueAt(0));
                        } else {
                            List<Barcode> list = new ArrayList<>();
                            for (int i = 0; i < barcodes.size(); i++) {
                                list.add(barcodes.valueAt(i));
                            }
                            mListener.onScannedMultiple(list);
                        }
                    }
                });
            }
        });
        // Released and nulled so that the next resumeScanning tries from scratch.
        if (!barcodeDetector.isOperational()) {
            barcodeDetector.release();
            barcodeDetector = null;
            if (mListener != null) {
                mListener.onScanError("Barcode detector is not available on this device");
            }
            return false;
        }
        // Back camera with autofocus; the 1600×1024 size and 15 fps are requests, which the camera
        // source matches to what the camera supports.
        cameraSource = new CameraSource.Builder(getActivity(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)
                .build();
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Set before startPreview, which checks it.
        surfaceAvailable = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceAvailable = false;
        // Stops the camera before its surface goes away; the camera source is kept for the next
        // surfaceCreated.
        pauseScanning();
    }

    public interface BarcodeReaderListener {
        void onScanned(Barcode barcode);

        void onScannedMultiple(List<Barcode> barcodes);

        void onBitmapScanned(SparseArray<Barcode> sparseArray);

        void onScanError(String errorMessage);

        void onCameraPermissionDenied();
    }
}
