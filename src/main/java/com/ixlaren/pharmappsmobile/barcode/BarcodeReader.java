package com.ixlaren.pharmappsmobile.barcode;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;

// SKELETON: signatures only, to be written with the QR scan.
public class BarcodeReader extends Fragment {
    public void setListener(BarcodeReaderListener listener) {
    }

    public void playBeep() {
    }

    public void pauseScanning() {
    }

    public void resumeScanning() {
    }

    public interface BarcodeReaderListener {
        void onScanned(Barcode barcode);

        void onScannedMultiple(List<Barcode> barcodes);

        void onBitmapScanned(SparseArray<Barcode> sparseArray);

        void onScanError(String errorMessage);

        void onCameraPermissionDenied();
    }
}
