/*
 * Turns battery broadcasts into alerts, at most once per threshold for each receiver instance. A
 * level strictly between 10 and 20 sends 0, a level below 10 sends 1, and exactly 10 or 20 sends
 * nothing.
 */
package com.elsatec.maximus.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryLevelbroadcast extends BroadcastReceiver {
    private BatteryLevelAlertListener batteryLevelAlertListener;
    private boolean under20;
    private boolean under10;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The Context that receives the broadcast must implement BatteryLevelAlertListener, or
        // this cast throws ClassCastException.
        batteryLevelAlertListener= (BatteryLevelAlertListener) context;
        // A broadcast without the "level" extra reads as 0, which fires the below-10 alert.
        int level = intent.getIntExtra("level", 0);

       if(level<20 && level> 10) {
           if(!under20){

               batteryLevelAlertListener.batteryLevelAlert(0);
                under20=true;
            }
        }
        if(level<10) {
                if(!under10){
                batteryLevelAlertListener.batteryLevelAlert(1);
                under10=true;
            }

        }

    }
}
