/*
 * Bundles a Bluetooth device, its CarDataModel and a new-device flag into one mutable object so
 * the three travel together. Each field has a plain getter and setter, and nothing is validated,
 * so a null device or null car data is accepted.
 */
package com.elsatec.maximus.models;

import android.bluetooth.BluetoothDevice;

public class ConnectionCredentials {

    boolean isNewDevice;
    BluetoothDevice device;
    CarDataModel carDataModel;

    /**
     * Leaves both references null and isNewDevice false until the setters are called.
     */
    public ConnectionCredentials() {
    }

    public ConnectionCredentials(boolean isNewDevice, BluetoothDevice device, CarDataModel carDataModel) {
        this.isNewDevice = isNewDevice;
        this.device = device;
        this.carDataModel = carDataModel;
    }

    public boolean getIsNewDevice() {
        return isNewDevice;
    }

    public void setIsNewDevice(boolean isNewDevice) {
        this.isNewDevice = isNewDevice;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public CarDataModel getCarDataModel() {
        return carDataModel;
    }

    public void setCarDataModel(CarDataModel carDataModel) {
        this.carDataModel = carDataModel;
    }
}
