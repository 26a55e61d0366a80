// Stand-in for the vendor's key-module library (com.dleague.carchabixlibrary): the callback that
// receives the outcome of a Bluetooth LE scan for key modules (1 found with the results, 0 nothing
// found with an empty list).
package com.dleague.carchabixlibrary.responselisteners;

import android.bluetooth.le.ScanResult;

import java.util.List;

public interface ScanResponseListner {
    void ScanResponse(int responseCode, List<ScanResult> scanResultList);
}
