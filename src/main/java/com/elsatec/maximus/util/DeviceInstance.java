/*
 * Keeps one lazily created CarChabiXDevice shared across the app. Constructing DeviceInstance sets
 * the static Context that getInstance uses, and DestroyInstance drops the device so the next
 * getInstance builds a new one.
 */
package com.elsatec.maximus.util;

import android.content.Context;

import com.dleague.carchabixlibrary.CarChabiXDevice;

public class DeviceInstance {
    private static CarChabiXDevice ourInstance;
    private static Context context;

    public static CarChabiXDevice getInstance() {
        if(ourInstance==null){
            // Uses the Context stored most recently, which is still null if no DeviceInstance has
            // been constructed.
            ourInstance = new CarChabiXDevice(context);
        }
        return ourInstance;
    }

    public DeviceInstance(Context context) {
        DeviceInstance.context = context;
    }

    public static void DestroyInstance(){
        ourInstance=null;
    }
}
