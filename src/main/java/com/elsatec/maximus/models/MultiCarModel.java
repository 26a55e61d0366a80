/*
 * Immutable value for one list row: set once in the constructor and read through getters only.
 * MultiCarAdapter shows the address when the name is null and prints rssi followed by dBm.
 */
package com.elsatec.maximus.models;

/**
 * One row of SelectCar's lists: a found or connected key module.
 */
public class MultiCarModel {

    private String name;
    private int rssi;
    private String address;
    private boolean paired;

    public MultiCarModel(String name, int rssi, String address, boolean paired) {
        this.name = name;
        this.rssi = rssi;
        this.address = address;
        this.paired = paired;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public String getAddress() {
        return address;
    }

    public boolean isPaired() {
        return paired;
    }
}
