/*
 * Pairs a Bluetooth device with two flags, whether it is new and whether it is owned, in a mutable
 * holder with plain accessors.
 */
package com.elsatec.maximus.models;

import android.bluetooth.BluetoothDevice;

public class DeviceHolder {

    BluetoothDevice moboKeyDevice;
    boolean isNew;
    boolean isOwner;

    /**
     * Stores the device as given, null included, and checks none of the fields.
     */
    public DeviceHolder(BluetoothDevice moboKeyDevice, boolean isNew, boolean isOwner) {
        this.moboKeyDevice = moboKeyDevice;
        this.isNew = isNew;
        this.isOwner = isOwner;
    }

    public BluetoothDevice getMoboKeyDevice() {
        return moboKeyDevice;
    }

    public void setMoboKeyDevice(BluetoothDevice moboKeyDevice) {
        this.moboKeyDevice = moboKeyDevice;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }
}
