/*
 * Builds the app-wide singletons once at start and exposes them, along with a few helpers, through
 * static members. onCreate creates the preferences, the car database access and analytics, then
 * loads the stored cars into myCarsList. Screens read these statics directly, so they hold values
 * only after onCreate has run.
 */
package com.elsatec.maximus.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.elsatec.maximus.R;
import com.elsatec.maximus.models.CarDataModel;
import com.elsatec.maximus.models.LocalDbOperations;
import com.elsatec.maximus.util.SharedPref;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds what every screen shares: settings, the local car database, the stored cars and
 * analytics.
 */
public class CCXApplication extends Application {

    public static SharedPref sharedPref;
    public static LocalDbOperations localDbOperations;
    public static List<CarDataModel> myCarsList = new ArrayList<>();
    public static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPref = new SharedPref(this);
        // Must exist before updateCarsList below, which reads the cars through it.
        localDbOperations = new LocalDbOperations(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        updateCarsList();
    }

    /**
     * Reloads the stored cars. The list is never null.
     */
    public static void updateCarsList() {
        List<CarDataModel> cars = localDbOperations.getAllCars();
        // A new list replaces the old one, so code holding the previous reference keeps the old
        // contents. A null result becomes an empty list.
        myCarsList = cars != null ? cars : new ArrayList<CarDataModel>();
    }

    public static void setStatusNavigationBar(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.Black));
    }

    public static void showSimpleTextAlert(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * True when a WIFI or MOBILE network is connected.
     */
    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is checked. Only a connected network whose type name is WIFI or MOBILE,
        // matched ignoring case, returns true; any other type is ignored.
        for (NetworkInfo ni : cm.getAllNetworkInfo()) {
            if ((ni.getTypeName().equalsIgnoreCase("WIFI") || ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    && ni.isConnected()) {
                return true;
            }
        }
        return false;
    }
}
