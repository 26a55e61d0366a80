/*
 * Runs Main and SelectCar under Robolectric, with the Bluetooth adapter and LE scanner driven
 * through their shadows, and checks how the app finds, picks and links to a car module. Tests
 * stage stored cars, paired modules and preferences through Harness, build the activities, and let
 * time pass with Harness.idle so that delayed work runs, such as scan timeouts, the switch delay
 * and key timeouts. SelectCar is connected to Main by hand: started() fetches the intent Main
 * sent, SelectCar is built from it, and its result goes back to Main through receiveResult.
 * Outcomes are read from the commands in Harness.moduleLog(), the displayed page and status text,
 * the local database, the shared preferences and the online data.
 */
package com.elsatec.maximus;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elsatec.maximus.activities.Main;
import com.elsatec.maximus.activities.SelectCar;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.models.CarDataModel;
import com.elsatec.maximus.util.CONSTANTS;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Connecting to the car from Main and SelectCar with the module stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectCarTest {

    /**
     * A second module address, distinct from Harness.MAC, for cases that involve two cars.
     */
    private static final String MAC2 = "AA:BB:CC:DD:EE:02";
    /**
     * The Application returned by Harness.reset(); bluetooth() broadcasts through it, and tests
     * read string resources from it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = Harness.reset();
        // Main.isInternetAvailable is static, so it is set to false again before every test.
        Main.isInternetAvailable = false;
    }

    private static BluetoothDevice unbonded(String mac, String name) {
        // getRemoteDevice gives a device that is not paired with the adapter; SelectCar lists it
        // by the name set on its shadow, as "iKey-X" shows.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /** The radio: the running scan finds these devices; then the scan time runs out. */
    private static void scanFinds(BluetoothDevice... devices) {
        // Every callback the scanner has registered gets every device, in order, as a match with
        // RSSI -55. With no devices only the 3000 ms wait runs, which lets the scan time out as in
        // the nothing-found case.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            for (BluetoothDevice device : devices) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -55, 0));
            }
        }
        Harness.idle(3000);
    }

    private static List<String> rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        // A missing adapter gives an empty list instead of failing; each row view is built with
        // getView so that its name label can be read.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_mc_name)).getText().toString());
        }
        return names;
    }

    private static void clickRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Item click with a freshly built row view, with the position doubling as the id, then an
        // idle so the activity's reaction runs.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Harness.idle(100);
    }

    /** The next screen the activity started for a result (taken off both of Robolectric's lists). */
    private static ShadowActivity.IntentForResult started(Activity activity) {
        // A started-for-result screen shows up in both of the shadow's lists. The plain list is
        // drained and discarded so a later getNextStartedActivity does not return this screen
        // again. The method returns null when nothing was started, as the Headset case expects.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Opens SelectCar with the intent Main started for it. */
    private static SelectCar selectCarFrom(Main main) {
        ShadowActivity.IntentForResult started = started(main);
        assertEquals(SelectCar.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(69, started.requestCode);
        // SelectCar is built from the very intent Main sent, so any extras Main put on it reach
        // it.
        return Robolectric.buildActivity(SelectCar.class, started.intent).setup().get();
    }

    /** Hands Main what SelectCar returned, and waits out its switch delay. */
    private static void pick(Main main, Intent data) {
        // The request intent passed here only has to name SelectCar; Main gets RESULT_OK together
        // with the data.
        shadowOf(main).receiveResult(new Intent(main, SelectCar.class), Activity.RESULT_OK, data);
        Harness.idle(2500);
    }

    private static Intent picked(BluetoothDevice device) {
        // The same two extras SelectCar returns for a pick, so a test can hand Main a device
        // without scanning.
        return new Intent().putExtra("isNewDevice", true).putExtra("bleDevice", device);
    }

    private static int page(Main main) {
        // Index of the displayed child of Main's flipper; the tests treat 1 as the controls page.
        return ((ViewFlipper) main.findViewById(R.id.animationFlipper)).getDisplayedChild();
    }

    private static String status(Activity main) {
        return Harness.text(main, R.id.tv_connectionStatus);
    }

    private static CarDataModel storedCar(String mac) {
        // First stored car with that MAC, or null. equals is called on the argument, so a car with
        // no MAC is skipped.
        return CCXApplication.localDbOperations.getAllCars().stream().filter(c -> mac.equals(c.getMac())).findFirst().orElse(null);
    }


    private static String dialogTitle() {
        // Title of the latest dialog, used to check which step of the car type flow is open.
        return ((TextView) Harness.latestDialog().findViewById(R.id.tv_d_CT)).getText().toString();
    }

    private static String signIn() {
        // System.nanoTime makes the email unique, so a second sign-up in the same run does not
        // reuse an account. The uid is then written under USER_UID_KEY, and the first-connection
        // tests expect it as the car's owner.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("driver" + System.nanoTime() + "@mail.com", "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        CCXApplication.sharedPref.writeValue(CONSTANTS.USER_UID_KEY, uid);
        return uid;
    }

    /**
     * button is the dialog's Done or Cancel id, so the same helper can either submit or abandon
     * the key.
     */
    private static void typeKey(String key, int button) {
        ((EditText) Harness.latestDialog().findViewById(R.id.et_singleKey)).setText(key);
        Harness.clickInDialog(button);
    }

    // ---- Connect on start ----

    @Test
    public void startConnectsToLastStoredPairedCar() {
        Main main = Harness.connectedMain(Harness.MAC).get();

        assertEquals("controls page", 1, page(main));
        assertEquals("My Car", Harness.text(main, R.id.main_toolbar_title));
        // A start with a stored, paired last car opens the controls page and sends, in order, the
        // connect request, the stored key check, a status request and RSSI registration.
        assertEquals(Arrays.asList("ConnectWithMK " + Harness.MAC + ",false", "CheckRegularKey 1010", "MKStatus", "RegisterRssi"),
                Harness.moduleLog());
    }

    @Test
    public void startWithoutKnownCarOpensSelectCarAndWithBluetoothOffAsksToEnable() {
        // Nothing stored, but a module is paired: SelectCar opens.
        Harness.bondModule(Harness.MAC);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Harness.idle(500);
        // Finishing SelectCar right away gives Main no result, and no command goes to any module.
        selectCarFrom(main).finish();
        assertTrue(Harness.moduleLog().isEmpty());

        // The last connected module is paired, but only another car is stored: SelectCar opens.
        Harness.reset();
        Harness.storeCar(MAC2, "Other Car");
        // With only MAC2 stored, a paired last-connected MAC is not enough for a connection, so
        // SelectCar opens.
        CCXApplication.sharedPref.writeValue(CONSTANTS.SHARE_PREF_LAST_CONNECTED, Harness.MAC);
        Harness.bondModule(Harness.MAC);
        main = Robolectric.buildActivity(Main.class).setup().get();
        Harness.idle(500);
        selectCarFrom(main).finish();

        // The last connected car is stored, but the paired device is no key module: nothing happens.
        Harness.reset();
        Harness.storeCar(Harness.MAC, "My Car");
        CCXApplication.sharedPref.writeValue(CONSTANTS.SHARE_PREF_LAST_CONNECTED, Harness.MAC);
        CCXApplication.sharedPref.writeValue(Harness.MAC, "1010");
        // Renamed Headset, the paired device is not taken for a key module, so Main neither starts
        // SelectCar nor sends anything.
        shadowOf(Harness.bondModule(Harness.MAC)).setName("Headset");
        main = Robolectric.buildActivity(Main.class).setup().get();
        Harness.idle(500);
        assertNull(started(main));
        assertTrue(Harness.moduleLog().isEmpty());

        // Bluetooth off: the status says so and Android is asked to turn it on, again on a refusal
        // and Try Again; once it is on the last car connects.
        Harness.bondModule(Harness.MAC);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        main = Robolectric.buildActivity(Main.class).setup().get();
        Harness.idle(500);
        assertEquals("Bluetooth is Off", status(main));
        assertEquals("Turn On Bluetooth.", Harness.text(main, R.id.tryConnectionAgain));
        ShadowActivity.IntentForResult enable = started(main);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(main).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        // The refusal leaves Bluetooth off; Try Again asks Android once more, and still no command
        // has been sent.
        main.findViewById(R.id.tryConnectionAgain).performClick();
        Harness.idle(100);
        assertEquals("Bluetooth is Off", status(main));
        enable = started(main);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertTrue(Harness.moduleLog().isEmpty());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Only once the adapter is enabled and the request returns RESULT_OK does Main connect the
        // stored car and show the controls page.
        shadowOf(main).receiveResult(enable.intent, Activity.RESULT_OK, null);
        Harness.idle(500);
        assertEquals(1, page(main));
    }

    // ---- Scan and pick ----

    @Test
    public void selectCarListsScanAndPickedPairedCarConnects() {
        Harness.storeCar(Harness.MAC, "Blue Car");
        CCXApplication.sharedPref.writeValue(Harness.MAC, "1010");
        BluetoothDevice mine = Harness.bondModule(Harness.MAC);
        BluetoothDevice stranger = unbonded(MAC2, "iKey-X");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Harness.idle(500);

        SelectCar select = selectCarFrom(main);
        scanFinds(mine, stranger);
        // The paired known module is listed by its stored car name, Blue Car, and the unknown one
        // by its device name; My Cars is hidden while no car is connected.
        assertEquals(Arrays.asList("Blue Car", "iKey-X"), rows(select, R.id.newCarsList));
        assertEquals(android.view.View.GONE, select.findViewById(R.id.layoutMyCars).getVisibility());

        clickRow(select, R.id.newCarsList, 0);
        // Picking the paired car finishes SelectCar with RESULT_OK, isNewDevice set to true and
        // the device, and pick() hands these to Main.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        assertTrue(result.getBooleanExtra("isNewDevice", false));
        assertEquals(Harness.MAC, ((BluetoothDevice) result.getParcelableExtra("bleDevice")).getAddress());
        pick(main, result);

        assertEquals("ConnectWithMK " + Harness.MAC + ",false", Harness.moduleLog().get(0));
        assertEquals(1, page(main));
        assertEquals("Blue Car", Harness.text(main, R.id.main_toolbar_title));
        // After connecting, the MAC is saved as the last connected car.
        assertEquals(Harness.MAC, CCXApplication.sharedPref.readValue(CONSTANTS.SHARE_PREF_LAST_CONNECTED, "0"));
    }

    @Test
    public void selectCarScanBranches() {
        BluetoothDevice stranger = unbonded(MAC2, "iKey");
        // Built directly with an empty intent, without Main; the controller is kept for the
        // lifecycle calls below.
        ActivityController<SelectCar> controller = Robolectric.buildActivity(SelectCar.class, new Intent()).setup();
        SelectCar select = controller.get();

        // Nothing answers the scan.
        scanFinds();
        // An empty scan shows the not-found status on flipper page 1.
        assertEquals("iKey not found!", Harness.text(select, R.id.selectCar_status));
        assertEquals(1, ((ViewFlipper) select.findViewById(R.id.selectCar_viewFlipper)).getDisplayedChild());

        // Rescan: the button waits for the scan, which now finds an unpaired module.
        select.findViewById(R.id.iv_scanAgain).performClick();
        // The rescan button stays disabled while a scan runs and is enabled again once scanFinds
        // lets the scan time out.
        assertFalse(select.findViewById(R.id.iv_scanAgain).isEnabled());
        scanFinds(stranger);
        assertTrue(select.findViewById(R.id.iv_scanAgain).isEnabled());
        assertEquals(0, ((ViewFlipper) select.findViewById(R.id.selectCar_viewFlipper)).getDisplayedChild());
        assertEquals(Arrays.asList("iKey"), rows(select, R.id.newCarsList));

        // Picking it opens the pairing guide and the screen stays; the guide leads to the
        // Bluetooth settings.
        clickRow(select, R.id.newCarsList, 0);
        // An unpaired module is not returned. SelectCar stays open and shows the pairing guide,
        // whose right button opens the system Bluetooth settings.
        assertFalse(select.isFinishing());
        assertNotNull(Harness.latestDialog().findViewById(R.id.tv_dp_info));
        Harness.clickInDialog(R.id.btn_dp_CTR);
        assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(select).getNextStartedActivity().getAction());

        // Back from the settings: Bluetooth is turned off and on, and the scan waits until it is on.
        controller.pause().stop().restart().resume();
        Harness.idle(2500);
        // No scan has started 2500 ms after resuming; one starts when bluetooth(true) reports the
        // adapter on.
        assertTrue("no scan while Bluetooth turns on", select.findViewById(R.id.iv_scanAgain).isEnabled());
        bluetooth(true);
        assertFalse(select.findViewById(R.id.iv_scanAgain).isEnabled());
        scanFinds(stranger);
        assertEquals(Arrays.asList("iKey"), rows(select, R.id.newCarsList));

        // Back returns nothing.
        select.onBackPressed();
        // Back without a pick finishes the screen with RESULT_CANCELED.
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
    }

    @Test
    public void selectCarWhileConnectedListsTheCarAndSwitchesToAnother() {
        Main main = Harness.connectedMain(Harness.MAC).get();
        BluetoothDevice second = Harness.bondModule(MAC2);

        // The scan finds nothing, but the connected car is listed under My Cars; picking it
        // returns nothing.
        main.findViewById(R.id.img_scan).performClick();
        SelectCar select = selectCarFrom(main);
        scanFinds();
        // With Main connected, SelectCar lists the connected car under My Cars even though the
        // scan finds nothing; picking that car cancels instead of returning it.
        assertEquals(Arrays.asList("My Car"), rows(select, R.id.myCarsList));
        clickRow(select, R.id.myCarsList, 0);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());

        // Picking another paired module: Main lets the connected one go and connects the new one.
        main.findViewById(R.id.img_scan).performClick();
        select = selectCarFrom(main);
        scanFinds(second);
        assertEquals(Arrays.asList("iKey"), rows(select, R.id.newCarsList));
        clickRow(select, R.id.newCarsList, 0);
        // The result is delivered by hand, so the status can be read after 100 ms, before the 2500
        // ms switch delay ends.
        shadowOf(main).receiveResult(new Intent(main, SelectCar.class), Activity.RESULT_OK, shadowOf(select).getResultIntent());
        Harness.idle(100);
        assertEquals("Please wait...", status(main));
        Harness.idle(2500);
        List<String> log = Harness.moduleLog();
        // The old link is dropped before the new connect request is sent; the log serves as the
        // failure message.
        assertTrue(log.toString(), log.indexOf("MKDisconnect false") < log.indexOf("ConnectWithMK " + MAC2 + ",false"));
        assertEquals(MAC2, Main.connectedCar.getMac());
    }

    // ---- First connection of a new module ----

    @Test
    public void firstConnectionStoresAndRegistersTheCarAndSetsItsType() {
        String uid = signIn();
        BluetoothDevice module = Harness.bondModule(Harness.MAC);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Harness.idle(500);
        SelectCar select = selectCarFrom(main);
        scanFinds(module);
        clickRow(select, R.id.newCarsList, 0);
        // A signed-in user with a paired but unstored module goes through scan, row click and pick
        // just as with a known car.
        pick(main, shadowOf(select).getResultIntent());

        // No key was typed, yet 1010 is saved under the MAC and checked with the module.
        assertEquals("1010", CCXApplication.sharedPref.readValue(Harness.MAC, "0"));
        assertTrue(Harness.moduleLog().contains("CheckRegularKey 1010"));
        CarDataModel car = storedCar(Harness.MAC);
        assertNotNull("car not stored", car);
        // The new row gets the device name, the signed-in uid as owner, mode App, and 8, 5, 3 and
        // 8 for lock, unlock, start and stop.
        assertEquals(Arrays.asList("iKey", uid, "App", "8", "5", "3", "8"), Arrays.asList(car.getCarName(), car.getOwnerId(),
                car.getMode(), car.getProxLock(), car.getProxUnlock(), car.getProxStart(), car.getProxStop()));
        assertEquals(1, CCXApplication.myCarsList.size());
        // The car is also written to the online database under the user's cars.
        assertNotNull("registered online", Harness.online("users/" + uid + "/myCars/" + Harness.MAC));
        assertEquals(1, page(main));

        // The first connection then asks for the car type; Push Start and Sure send MKCarTypePush
        // and set the start label to the smart key text.
        assertEquals("Choose your car type", dialogTitle());
        Harness.clickInDialog(R.id.btn_d_CTL); // Push Start
        Harness.clickInDialog(R.id.btn_d_CTL); // Sure
        assertTrue(Harness.moduleLog().contains("MKCarTypePush"));
        assertEquals(app.getString(R.string.btnAutoSmartKey), Harness.text(main, R.id.tv_prox_auto_start));
    }

    @Test
    public void firstConnectionAlreadyRegisteredOrSignedOutAndSelfStartType() {
        String uid = signIn();
        // A value that is already at the user's car path before the pick.
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/myCars/" + Harness.MAC).setValue(5L);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Harness.idle(500);
        pick(main, picked(Harness.bondModule(Harness.MAC)));
        // The first connection leaves an existing online entry as it was, still 5L.
        assertEquals("kept as registered", 5L, Harness.online("users/" + uid + "/myCars/" + Harness.MAC));

        // Self Start, Not Sure: asked again; Self Start, Sure: the module is told.
        Harness.clickInDialog(R.id.btn_d_CTR);
        Harness.clickInDialog(R.id.btn_d_CTR);
        assertEquals("Choose your car type", dialogTitle());
        assertFalse(Harness.moduleLog().contains("MKCarTypeSelf"));
        Harness.clickInDialog(R.id.btn_d_CTR);
        Harness.clickInDialog(R.id.btn_d_CTL);
        assertTrue(Harness.moduleLog().contains("MKCarTypeSelf"));
        assertEquals(app.getString(R.string.btnAutoStartStop), Harness.text(main, R.id.tv_prox_auto_start));

        // Signed out, another new module: stored, but the registration call fails.
        FirebaseAuth.getInstance().signOut();
        pick(main, picked(Harness.bondModule(MAC2)));
        assertNotNull(storedCar(MAC2));
        // After sign-out, a new module is still stored locally, but the online registration fails
        // and Main shows Call Failed.
        assertTrue(Harness.snackbars(main).contains("Call Failed."));
    }

    // ---- Regular key rejected ----

    /** Main started on the last connected car, whose key this phone has stored as 9999. */
    private static Main startWithStaleKey() {
        // 9999 is both in the stored row and in the preference keyed by the MAC, while the module
        // accepts 1010, as the tests below show.
        CCXApplication.localDbOperations.storeCarData(new CarDataModel(Harness.MAC, "9999", "1010", "My Car", "uid", "App", "8", "5", "3", "8", "0", "0"));
        CCXApplication.updateCarsList();
        Harness.bondModule(Harness.MAC);
        CCXApplication.sharedPref.writeValue(CONSTANTS.SHARE_PREF_LAST_CONNECTED, Harness.MAC);
        CCXApplication.sharedPref.writeValue(Harness.MAC, "9999");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Harness.idle(500);
        return main;
    }

    @Test
    public void rejectedKeyIsAskedForSavedAndStored() {
        Main main = startWithStaleKey();
        assertTrue(Harness.moduleLog().contains("CheckRegularKey 9999"));
        // The stale key goes out and is refused, and Main waits in Validating Keys with the key
        // dialog open.
        assertEquals("Validating Keys", status(main));
        typeKey("1010", R.id.btnDone_singleKeyInput);
        Harness.idle(500);

        assertEquals("1010", CCXApplication.sharedPref.readValue(Harness.MAC, "0"));
        // The typed 1010 replaces 9999 in both the preference and the database row, and the
        // controls page opens.
        assertEquals("1010", storedCar(Harness.MAC).getRegularKey());
        assertEquals(1, page(main));
    }

    @Test
    public void badKeyInputSendsNothingAndThirdKeyTimeoutGivesUp() {
        Main main = startWithStaleKey();

        // An empty key is refused by the dialog before anything is sent. Each 10000 ms idle lets
        // the module's wait time out, after which the stored 9999 is checked again.
        typeKey("", R.id.btnDone_singleKeyInput);
        assertTrue(Harness.snackbars(main).contains("Error: Wrong Key Input!"));
        Harness.idle(10000); // the module gives up waiting for the key (-1): the stored key again
        typeKey("12", R.id.btnDone_singleKeyInput);
        assertTrue(Harness.snackbars(main).contains("Error: Wrong Key Input!"));
        Harness.idle(10000);
        // Cancelling, even with a four-digit key, sends nothing either.
        typeKey("1234", R.id.btnCancle_singleKeyInput);
        assertTrue(Harness.snackbars(main).contains("Error: Key not inserted"));
        // Three rounds give three checks with the unchanged 9999: one at start and one after each
        // of the first two timeouts.
        assertEquals(Arrays.asList("CheckRegularKey 9999", "CheckRegularKey 9999", "CheckRegularKey 9999"), keyChecks());
        assertEquals("9999", CCXApplication.sharedPref.readValue(Harness.MAC, "0"));

        Harness.idle(10000);
        // The third timeout brings no retry. There is no fourth check, the link is dropped with
        // MKDisconnect false, the status asks the user to come closer, and Main.connectedCar is
        // null.
        assertEquals(3, keyChecks().size());
        assertTrue(Harness.moduleLog().contains("MKDisconnect false"));
        assertEquals("Connection Timeout. Reduce the distance and try again.", status(main));
        assertNull(Main.connectedCar);
    }

    private static List<String> keyChecks() {
        // Only the key check commands, in the order they were sent.
        return Harness.moduleLog().stream().filter(c -> c.startsWith("CheckRegularKey")).collect(Collectors.toList());
    }

    // ---- Bluetooth off and on ----

    private void bluetooth(boolean on) {
        // The adapter state is set before the broadcast, so code that reacts to
        // ACTION_STATE_CHANGED and reads isEnabled sees the same state; the 500 ms idle lets the
        // receivers run.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        Harness.idle(500);
    }

    @Test
    public void bluetoothOffClosesTheLinkAndTryAgainReconnects() {
        Main main = Harness.connectedMain(Harness.MAC).get();

        bluetooth(false);
        // Bluetooth going off closes the link with MKDisconnectAndClose false, shows the off
        // status and asks Android to enable it.
        assertTrue(Harness.moduleLog().contains("MKDisconnectAndClose false"));
        assertEquals("Bluetooth is Off", status(main));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started(main).intent.getAction());

        bluetooth(true);
        // Once Bluetooth is on again, the status reads Disconnected with a Try Again button;
        // clicking it connects the same car and shows the controls page.
        assertEquals("Disconnected", status(main));
        assertEquals("Try Again", Harness.text(main, R.id.tryConnectionAgain));
        main.findViewById(R.id.tryConnectionAgain).performClick();
        Harness.idle(500);
        assertEquals(1, page(main));
        assertEquals("My Car", Harness.text(main, R.id.main_toolbar_title));
    }
}
