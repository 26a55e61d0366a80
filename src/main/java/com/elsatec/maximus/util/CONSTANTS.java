/*
 * Shared constants: the preference key strings and an integer request code. ConnectionHelper reads
 * SHARE_PREF_LAST_CONNECTED through the shared preferences helper.
 */
package com.elsatec.maximus.util;

public class CONSTANTS {
    public static final int APPLICATION_SETTING_INTENET_CODE = 102;
    public static String SHARE_PREF_IS_ALREADY_REG = "is_registered";
    public static String SHARE_PREF_LONGITUDE = "logitude";
    public static String SHARE_PREF_TRUNK = "Trunk";
    public static String SHARE_PREF_MODE_SETTINGS = "modeSettings";
    public static String SHARE_PREF_LATTITUDE = "lattitude";
    /**
     * ConnectionHelper reads this key with the default "0" and takes that value to mean no MAC has
     * been saved.
     */
    public static String SHARE_PREF_LAST_CONNECTED = "lastConnected";
    public static String SHARE_PREF_PUSH_PROXIMITY_CHOICE = "SmartkeyOrSart";

    public static String USER_UID_KEY = "user_uid";
    public static String USER_EMAIL = "user_email";
    public static String USER_NAME = "user_name";
    public static String MOBILE_NUMBER_KEY = "mobile_number";


}
