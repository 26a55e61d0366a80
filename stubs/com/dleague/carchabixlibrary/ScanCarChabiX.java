// Stand-in for the vendor's key-module library (com.dleague.carchabixlibrary). The vendor library
// is not available from any registry; this class scans for key modules with Android's
// BluetoothLeScanner for a given time and reports what it found (one result per device address,
// the latest wins, no name filter) to the ScanResponseListner on the main looper.
package com.dleague.carchabixlibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.dleague.carchabixlibrary.responselisteners.ScanResponseListner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScanCarChabiX {

    private final ScanResponseListner listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BluetoothLeScanner scanner;
    private ScanCallback callback;
    private Runnable finish;

    public ScanCarChabiX(ScanResponseListner listener) {
        this.listener = listener;
    }

    /** Scans for the given time, then answers 1 with the results, or 0 with an empty list. */
    public synchronized void ScanMKDevice(int millis) {
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner leScanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (leScanner == null) {
            answer(new ArrayList<ScanResult>());
            return;
        }
        final Map<String, ScanResult> results = new LinkedHashMap<>();
        ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                synchronized (results) {
                    results.put(result.getDevice().getAddress(), result);
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> batch) {
                synchronized (results) {
                    for (ScanResult result : batch) {
                        results.put(result.getDevice().getAddress(), result);
                    }
                }
            }
        };
        try {
            leScanner.startScan(scanCallback);
        } catch (IllegalStateException | SecurityException e) {
            answer(new ArrayList<ScanResult>());
            return;
        }
        scanner = leScanner;
        callback = scanCallback;
        finish = () -> {
            stopScan();
            synchronized (results) {
                answer(new ArrayList<>(results.values()));
            }
        };
        handler.postDelayed(finish, millis);
    }

    /** Stops a running scan, dropping its pending answer. */
    private synchronized void stopScan() {
        if (finish != null) {
            handler.removeCallbacks(finish);
            finish = null;
        }
        if (scanner != null) {
            try {
                scanner.stopScan(callback);
            } catch (IllegalStateException | SecurityException e) {
                // The adapter was turned off meanwhile; the scan has ended with it.
            }
            scanner = null;
            callback = null;
        }
    }

    private void answer(final List<ScanResult> results) {
        handler.post(() -> listener.ScanResponse(results.isEmpty() ? 0 : 1, results));
    }
}
