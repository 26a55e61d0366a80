/*
 * Callback for battery alerts, given 0 when the level is between 10 and 20 and 1 when it is below
 * 10.
 */
package com.elsatec.maximus.util;

public interface BatteryLevelAlertListener {
    void batteryLevelAlert(int level);
}
