/*
 * Drives Main through Robolectric to check its background work. It covers binding
 * ForegroundService when Main stops with a car, Lock and Unlock from the service notification, and
 * battery alerts from the BatteryLevelbroadcast receiver. It also covers registering the connected
 * car in the Firebase database when the network returns, and storing location fixes on the car.
 * Every test begins with a car connected by Harness.connectedMain and advances the main looper
 * with idle. Results are read back from the module command log, the shadow NotificationManager,
 * the database and the snackbars gathered in shown. Snackbars are only caught once record has
 * installed its listener, so the network and location tests call it before waiting on failures.
 */
package com.elsatec.maximus;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatec.maximus.activities.Main;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.models.CarDataModel;
import com.elsatec.maximus.services.ForegroundService;
import com.elsatec.maximus.util.BatteryLevelbroadcast;
import com.elsatec.maximus.util.CONSTANTS;
import com.elsatec.maximus.util.DeviceInstance;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.elsatec.maximus.Harness.MAC;
import static com.elsatec.maximus.Harness.idle;
import static com.elsatec.maximus.Harness.moduleLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background work: the bound service's lock/unlock, battery alerts, online registration, park location. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Compared by exact equality against notification titles and snackbar text, so any change to
     * the app's wording breaks these tests.
     */
    private static final String LOW = "Battery level is less then 20%. And auto Engine Deactive on Disconnect is on.";
    private static final String CRITICAL = "Turning Engine Deactive on Disconnect OFF, to avoid trouble.";
    private static final String NO_LOCATION = "Location settings requirements not satisfied. Car Park Location can't be saved.";

    /**
     * Replaced in setUp before every test; the helpers use it for shadow lookups and to send
     * broadcasts.
     */
    private Application app;
    private NotificationManager notifications;
    /** The snackbars shown in Main, in the order they appeared. */
    private final List<String> shown = new ArrayList<>();

    @Before
    public void setUp() {
        app = Harness.reset();
        // The flag is static and outlives a test, so it is cleared here; only the location test
        // turns it on.
        Main.isInternetAvailable = false;
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void lockAndUnlockFromTheServiceNotificationWhileMainIsStopped() throws Exception {
        // The binder must be registered before Main stops, because that stop is when Main calls
        // bindService.
        ForegroundService service = bindableService();
        ActivityController<Main> main = Harness.connectedMain(MAC);
        // Stopping Main while a car is connected is what binds the service: exactly one connection
        // afterwards.
        main.pause().stop();
        idle(100);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        Notification notification = serviceNotification();
        assertEquals("Lock", notification.actions[0].title.toString());
        assertEquals("Unlock", notification.actions[1].title.toString());

        // actions[0] is Lock and actions[1] Unlock, as checked above; the last two log entries
        // show each tap sent one command, in that order.
        tap(service, notification.actions[0]);
        tap(service, notification.actions[1]);
        List<String> log = moduleLog();
        assertEquals(Arrays.asList("MKLock", "MKUnlock"), log.subList(log.size() - 2, log.size()));

        // Coming back to the front releases the binding: the bound list empties and its single
        // connection moves to the unbound list.
        main.restart().resume();
        idle(100);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void serviceNotBoundForOwnScreenOrWithoutCarAndReleasedOnDisconnect() throws Exception {
        ForegroundService service = bindableService();
        ActivityController<Main> main = Harness.connectedMain(MAC);
        // img_notify opens the car profile, so the stop that follows comes from the app's own
        // screen and must leave nothing bound.
        main.get().findViewById(R.id.img_notify).performClick();
        main.pause().stop();
        idle(100);
        assertTrue("opening the car profile binds nothing", shadowOf(app).getBoundServiceConnections().isEmpty());

        main.restart().resume();
        main.pause().stop();
        idle(100);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // Losing the car while Main is stopped must release the binding straight away.
        DeviceInstance.getInstance().MKDisconnect(false);
        idle(100);
        assertEquals("car lost while stopped: unbound", 1, shadowOf(app).getUnboundServiceConnections().size());
        // The log size before the tap equals the size after it, which shows Lock sent nothing once
        // no car is connected.
        int sent = moduleLog().size();
        tap(service, serviceNotification().actions[0]);
        assertEquals("no car, no command", sent, moduleLog().size());

        // A second stop with no car connected must not bind again.
        main.restart().resume();
        main.pause().stop();
        idle(100);
        assertTrue("stopped without a car binds nothing", shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void lowBatteryWithAutoEngineDeactivateOnPostsAlert() {
        ActivityController<Main> main = Harness.connectedMain(MAC);
        // Auto engine deactivation is switched on first; the next test shows that at 15% with it
        // off no low alert is posted.
        DeviceInstance.getInstance().MKAutoEngineDeadOn();
        idle(100);
        // 15% lies inside the low band, so exactly one notification, titled LOW, is posted.
        battery(main, 15);
        assertEquals(Collections.singletonList(LOW), notificationTitles());
    }

    @Test
    public void batteryAlertBoundsCriticalLevelAndOncePerReceiver() {
        ActivityController<Main> main = Harness.connectedMain(MAC);
        DeviceInstance.getInstance().MKAutoEngineDeadOn();
        idle(100);
        // Neither 20 nor 10 posts anything, so the low band lies strictly between them and 10 is
        // not yet critical.
        battery(main, 20);
        battery(main, 10);
        assertEquals("10 and 20 are outside the alert band", 0, notificationTitles().size());

        // At 5% the app turns auto engine deactivation off itself: it sends MKAutoEngineDeadOff,
        // posts CRITICAL and clears the status flag.
        battery(main, 5);
        assertTrue(moduleLog().contains("MKAutoEngineDeadOff"));
        assertEquals(Collections.singletonList(CRITICAL), notificationTitles());
        assertFalse(Main.deviceStatus.isAutoEngineDeacive());

        // Clearing the tray lets the following checks count only newly posted notifications.
        notifications.cancelAll();
        battery(main, 15);
        assertEquals("auto engine deactivate off: no low alert", 0, notificationTitles().size());

        // Turning the feature on again does not re-arm the receiver: a second 5% and 15% send no
        // command and post nothing.
        DeviceInstance.getInstance().MKAutoEngineDeadOn();
        idle(100);
        int sent = moduleLog().size();
        battery(main, 5);
        battery(main, 15);
        assertEquals("each alert once per receiver", sent, moduleLog().size());
        assertEquals(0, notificationTitles().size());
    }

    @Test
    public void networkBackRegistersTheConnectedCarOnline() throws Exception {
        String uid = signIn();
        ActivityController<Main> main = Harness.connectedMain(MAC);
        // Before any network broadcast the car has no online entry under the user.
        assertNull(Harness.online("users/" + uid + "/myCars/" + MAC));
        networkBack(main);
        // Once the CONNECTED broadcast arrives, the car's path holds a Long written by the app.
        assertTrue(Harness.online("users/" + uid + "/myCars/" + MAC) instanceof Long);
    }

    @Test
    public void networkBackKeepsARegisteredCarAndFailsWithoutUserOrCar() throws Exception {
        String uid = signIn();
        // A pre-existing value of 123 shows the app leaves a registered car's entry as it is
        // rather than overwriting it.
        myCar(uid).setValue(123L);
        ActivityController<Main> main = Harness.connectedMain(MAC);
        networkBack(main);
        assertEquals("already registered: kept", 123L, Harness.online("users/" + uid + "/myCars/" + MAC));
        assertFalse(shown.contains("Call Failed."));

        // With no signed-in user the network broadcast ends in the "Call Failed." snackbar.
        FirebaseAuth.getInstance().signOut();
        networkBack(main);
        assertTrue(shown.contains("Call Failed."));

        // After signing in again and clearing the entry, the disconnect itself starts a location
        // request. Its failure snackbar is awaited first; otherwise networkBack's count would
        // include it and be off by one.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("owner@example.com", "secret1");
        myCar(uid).setValue(null);
        DeviceInstance.getInstance().MKDisconnect(false);
        awaitLocationFailures(Collections.frequency(shown, NO_LOCATION) + 1);
        networkBack(main);
        assertNull("no car connected: nothing written", Harness.online("users/" + uid + "/myCars/" + MAC));
    }

    @Test
    public void locationAskedOnConnectAndDisconnectFixStoredOnCar() throws Exception {
        // Connecting asks for location and the settings check fails here, so exactly one
        // NO_LOCATION snackbar is awaited before a fix is fed in.
        Main.isInternetAvailable = true;
        ActivityController<Main> main = Harness.connectedMain(MAC);
        record(main);
        awaitLocationFailures(1);

        Location fix = new Location("gps");
        fix.setLatitude(33.5);
        fix.setLongitude(73.25);
        // onLocationUpdate stores the fix as strings, both on the stored car and under the
        // shared-preference latitude and longitude keys: 33.5 and 73.25 read back as "33.5" and
        // "73.25".
        main.get().onLocationUpdate(fix);
        CarDataModel stored = CCXApplication.localDbOperations.getAllCars().get(0);
        assertEquals("33.5", stored.getLat());
        assertEquals("73.25", stored.getLon());
        assertEquals("33.5", CCXApplication.sharedPref.readValue(CONSTANTS.SHARE_PREF_LATTITUDE, "0"));
        assertEquals("73.25", CCXApplication.sharedPref.readValue(CONSTANTS.SHARE_PREF_LONGITUDE, "0"));

        // The disconnect asks for location again, which is the second failure.
        DeviceInstance.getInstance().MKDisconnect(false);
        awaitLocationFailures(2);
        assertEquals("Disconnected", Harness.text(main.get(), R.id.tv_connectionStatus));
        fix.setLatitude(60.3913);
        fix.setLongitude(5.3221);
        // A fix arriving after the status reads Disconnected is still written to the last car.
        main.get().onLocationUpdate(fix);
        stored = CCXApplication.localDbOperations.getAllCars().get(0);
        assertEquals("the disconnect's fix goes to the last car", "60.3913", stored.getLat());
        assertEquals("5.3221", stored.getLon());
    }

    // ---- helpers ----

    /** A ForegroundService whose binder Robolectric hands to Main's bindService. */
    private ForegroundService bindableService() {
        // create() runs onCreate only; the tests deliver intents by calling onStartCommand
        // themselves in tap.
        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ForegroundService.class),
                service.onBind(new Intent(app, ForegroundService.class)));
        return service;
    }

    private Notification serviceNotification() {
        // The first notification with exactly two actions is taken as the service's; if none
        // exists the test fails.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (n.actions != null && n.actions.length == 2) {
                return n;
            }
        }
        throw new AssertionError("no notification with Lock and Unlock");
    }

    /** Taps a notification action: its PendingIntent starts the service, which Android hands the intent. */
    private void tap(ForegroundService service, Notification.Action action) throws Exception {
        // Robolectric records a service start without running it. Clearing first makes
        // getNextStartedService return the intent this action's PendingIntent started, which is
        // then handed to onStartCommand with startId 1.
        shadowOf(app).clearStartedServices();
        action.actionIntent.send();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        idle(100);
    }

    /**
     * Delivers the battery broadcast to the receiver Main registered, with Main as the context as
     * Android does (Robolectric would hand it a ContextImpl).
     */
    private void battery(ActivityController<Main> main, int level) {
        // The first receiver that both filters ACTION_BATTERY_CHANGED and is a
        // BatteryLevelbroadcast gets the level under the "level" extra.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)
                    && wrapper.broadcastReceiver instanceof BatteryLevelbroadcast) {
                wrapper.broadcastReceiver.onReceive(main.get(), new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
                idle(100);
                return;
            }
        }
        throw new AssertionError("no battery receiver registered");
    }

    private List<String> notificationTitles() {
        List<String> titles = new ArrayList<>();
        // Reads EXTRA_TITLE from every notification still posted, so cancelAll empties this list.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        return titles;
    }

    private String signIn() {
        // Accounts outlive a test: create it once, then sign in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("owner@example.com", "secret1");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("owner@example.com", "secret1");
        // The uid forms the users/<uid>/myCars/<MAC> path that the tests check.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private DatabaseReference myCar(String uid) {
        return FirebaseDatabase.getInstance().getReference("users/" + uid + "/myCars/" + MAC);
    }


    private void sendNetwork(NetworkInfo.DetailedState state) {
        // The State follows the detailed state: CONNECTED only for CONNECTED, DISCONNECTED for
        // anything else, on a Wi-Fi network.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        idle(100);
    }

    /**
     * Network back after a connection, once the last snackbar has gone: the location refresh it
     * starts fails here (no Play services) and its snackbar takes the place of any other.
     */
    private void networkBack(ActivityController<Main> main) throws Exception {
        // The recorder is installed the first time only, while shown is still empty.
        if (shown.isEmpty()) {
            record(main);
        }
        // Waiting 4000 ms lets the last snackbar go, so the next one is added to the hierarchy
        // anew. Failures are counted before the broadcast, so exactly one more is awaited.
        idle(4000);
        int failures = Collections.frequency(shown, NO_LOCATION);
        sendNetwork(NetworkInfo.DetailedState.CONNECTED);
        awaitLocationFailures(failures + 1);
    }

    private void record(ActivityController<Main> main) {
        // Snackbars already on screen are taken first; the listener then adds each later child of
        // the content view that holds a snackbar_text view.
        shown.addAll(Harness.snackbars(main.get()));
        ((ViewGroup) main.get().findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                TextView text = child.findViewById(android.support.design.R.id.snackbar_text);
                if (text != null) {
                    shown.add(text.getText().toString());
                }
            }

            // Removals are ignored, so shown keeps every snackbar in the order it appeared.
            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /** The settings check answers from Play services' own thread: wait for its failure snackbar. */
    private void awaitLocationFailures(int count) throws Exception {
        // Up to 200 rounds, each idling the looper 50 ms and sleeping 10 ms of real time so the
        // other thread can answer. The final check is exact, so too many failures fail the test as
        // well as too few.
        for (int i = 0; i < 200 && Collections.frequency(shown, NO_LOCATION) < count; i++) {
            idle(50);
            Thread.sleep(10);
        }
        assertEquals(count, Collections.frequency(shown, NO_LOCATION));
    }
}
