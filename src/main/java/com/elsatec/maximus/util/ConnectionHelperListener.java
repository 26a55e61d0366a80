/*
 * Receives ConnectionHelper's result: status 0, 1 or 2, the saved MAC, and the matched car and
 * bonded device, or nulls.
 */
package com.elsatec.maximus.util;

import android.bluetooth.BluetoothDevice;

import com.elsatec.maximus.models.CarDataModel;

public interface ConnectionHelperListener {
    void connectionHelperCallback(int connectionStatus,String mac,CarDataModel carDataModel,BluetoothDevice bluetoothDevice);
}
