package com.elsatec.maximus;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatec.maximus.activities.Main;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.models.CarDataModel;
import com.elsatec.maximus.util.CONSTANTS;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh app state, the phone's Bluetooth played through Robolectric's
 * shadows, and reading what a screen shows.
 */
public final class Harness {

    public static final String MAC = "AA:BB:CC:DD:EE:01";
    private static final Set<BluetoothDevice> bonded = new HashSet<>();

    private Harness() {
    }

    /**
     * AsyncTasks run inline, location permission granted, Bluetooth on with nothing bonded, no
     * stored cars, nobody signed in and an empty online database.
     */
    public static Application reset() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bonded.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        CCXApplication.localDbOperations.deleteAll();
        CCXApplication.updateCarsList();
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference("users").setValue(null);
        Main.connectedCar = null;
        return app;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A key module the phone is paired with, under the module's Bluetooth name. */
    public static BluetoothDevice bondModule(String mac) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(RuntimeEnvironment.getApplication().getString(R.string.DeviceName));
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        bonded.add(device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        return device;
    }

    /** A car stored the way Main stores a new one, under the given name. */
    public static CarDataModel storeCar(String mac, String name) {
        CarDataModel car = new CarDataModel(mac, "1010", "1010", name, "uid", "App", "8", "5", "3", "8", "0", "0");
        CCXApplication.localDbOperations.storeCarData(car);
        CCXApplication.updateCarsList();
        return car;
    }

    /** Main started on a stored, paired car that was the last one connected. */
    public static ActivityController<Main> connectedMain(String mac) {
        storeCar(mac, "My Car");
        bondModule(mac);
        CCXApplication.sharedPref.writeValue(CONSTANTS.SHARE_PREF_LAST_CONNECTED, mac);
        CCXApplication.sharedPref.writeValue(mac, "1010");
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        idle(500);
        return main;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the snackbars shown in the activity's window, oldest first. */
    public static List<String> snackbars(Activity activity) {
        idle(100);
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a view of the latest dialog. */
    public static void clickInDialog(int id) {
        latestDialog().findViewById(id).performClick();
        idle(100);
    }

    /** The commands the key module received, as its log shows them. */
    public static List<String> moduleLog() {
        List<String> commands = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CarChabiXDevice")) {
            commands.add(item.msg);
        }
        return commands;
    }

    /** The phone's networks named as Android names them (Robolectric leaves the names null): WIFI connected or not, MOBILE off. */
    public static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        String[] names = {"MOBILE", "WIFI"};
        for (int type = ConnectivityManager.TYPE_MOBILE; type <= ConnectivityManager.TYPE_WIFI; type++) {
            boolean on = connected && type == ConnectivityManager.TYPE_WIFI;
            NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", names[type]);
            shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    /** Main's notification icon: Main stops and the car profile it asked for starts. */
    public static com.elsatec.maximus.activities.CarProfile openProfile(ActivityController<Main> main) {
        main.get().findViewById(R.id.img_notify).performClick();
        android.content.Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        com.elsatec.maximus.activities.CarProfile profile =
                Robolectric.buildActivity(com.elsatec.maximus.activities.CarProfile.class, intent).setup().get();
        idle(100);
        return profile;
    }

    /** The value stored online at the path, as the database answers it. */
    public static Object online(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        idle(10);
        return value[0];
    }

    public static void click(View view) {
        view.performClick();
        idle(100);
    }

    /** A finger's tap: unlike performClick it does nothing on a view that is not clickable. */
    public static void tap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 2, 2, 0));
        idle(200);
    }
}
