/*
 * Drives the CarSettings screen end to end under Robolectric. Each test reaches it through a
 * connected Main and its car profile, then works the home rows and the Proximity, Security and
 * Keys Management fragments that those rows push. Choices are made by tapping through dialogs, and
 * results are checked in three places: the command strings in Harness.moduleLog(), the car row in
 * the local database and on Main.connectedCar, and the text and visibility of views. Static app
 * state such as Main.deviceStatus, Main.connectedCar and the shared preferences is read across
 * screens, so setUp calls Harness.reset() before every test. The helpers call idle after each
 * interaction so that queued work runs before an assertion.
 */
package com.elsatec.maximus;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elsatec.maximus.activities.CarProfile;
import com.elsatec.maximus.activities.CarSettings;
import com.elsatec.maximus.activities.Main;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.models.CarDataModel;
import com.elsatec.maximus.util.CONSTANTS;
import com.elsatec.maximus.util.DeviceInstance;
import com.kyleduo.switchbutton.SwitchButton;
import com.xw.repo.BubbleSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.elsatec.maximus.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** CarSettings reached from Main's car profile, with CarSettingsHome, Proximity, Security and KeysManagement. */
@RunWith(RobolectricTestRunner.class)
public class CarSettingsTest {

    /**
     * The activity under test, built anew by openSettings in each test; view(), title() and back()
     * read it, so they only work after openSettings has run.
     */
    private CarSettings settings;

    @Before
    public void setUp() {
        // Runs before every test, because the tests read static fields such as Main.connectedCar
        // and Main.deviceStatus, which outlive any single activity.
        reset();
    }

    /** A finger put down and lifted on the seek bar at step {@code index}. */
    private static void drag(BubbleSeekBar bar, int index) {
        // Lets layout finish first; with no width the position computed below would be
        // meaningless, so the assertion after it stops the test here instead.
        idle(100);
        assertTrue("seek bar laid out", bar.getWidth() > 0);
        int left = bar.getPaddingLeft();
        // Maps the step index linearly across the track between the paddings. The int product is
        // formed first and only the division is in float, so fractional positions survive. For
        // example, with 10 px padding on each side, width 210 and max 10, index 5 gives 10 + 190 *
        // 5 / 10 = 105.
        float x = left + (bar.getWidth() - left - bar.getPaddingRight()) * index / (float) bar.getMax();
        long t = SystemClock.uptimeMillis();
        // Down and up at the same x, 50 ms apart, at the vertical middle, so the bar sees a press
        // and release at one point.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        // Idles again so that whatever the release triggers has run before the caller checks the
        // log, the views or the database.
        idle(100);
    }

    private static String last(List<String> log) {
        // Most recent entry; an empty log throws IndexOutOfBoundsException, so a test fails here
        // if nothing was sent.
        return log.get(log.size() - 1);
    }

    private static CarDataModel stored() {
        // Re-reads the database on every call and returns the first car whose MAC matches, or null
        // when none is stored, so assertions see what the screen has just saved.
        for (CarDataModel car : CCXApplication.localDbOperations.getAllCars()) {
            if (car.getMac().equals(MAC)) {
                return car;
            }
        }
        return null;
    }

    /** Main connected, its car profile, then the profile's settings row. */
    private void openSettings(boolean remote) {
        CarProfile profile = openProfile(connectedMain(MAC));
        // Remote mode is picked on the profile before settings are opened, so CarSettings starts
        // with it already set; remoteModeGreysProximityAndSecurity depends on this order.
        if (remote) {
            click(profile.findViewById(R.id.rb_remote));
        }
        click(profile.findViewById(R.id.carSettings));
        // The profile only records the intent it started. getNextStartedActivity takes it off the
        // shadow's list, and the activity is then built from it and taken through setup.
        settings = Robolectric.buildActivity(CarSettings.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        idle(100);
    }

    private View view(int id) {
        return settings.findViewById(id);
    }

    private String title() {
        // The car type, locking and confirmation dialogs all carry their title in tv_d_CT, so the
        // flow helpers check which step they are on by its text.
        return ((TextView) latestDialog().findViewById(R.id.tv_d_CT)).getText().toString();
    }

    /**
     * Two dialogs: pick a type in the chooser (btn_d_CTL is Push Start, btn_d_CTR is Self Start),
     * then confirm it. Tapping btn_d_CTR in the second dialog instead cancels without sending
     * anything, as pushStartAndEveryLockingModeFollowTheModule shows.
     */
    private void chooseCarType(int button) {
        click(view(R.id.btn_carType));
        assertEquals("Choose your car type", title());
        clickInDialog(button);
        assertEquals("Are you sure, you want to change Car Type?", title());
        clickInDialog(R.id.btn_d_CTL); // Sure
    }

    /**
     * feedback is a dialog button id or 0. Use 0 for a choice that asks no feedback question
     * (Double Wire); a non-zero id answers the feedback dialog that Single Wire brings up, with
     * btn_d_CTL for lock and btn_d_CTR for unlock.
     */
    private void chooseLocking(int button, int feedback) {
        click(view(R.id.btn_locking_mode));
        clickInDialog(button);
        if (feedback != 0) {
            assertEquals("Select feedback wire.", title());
            clickInDialog(feedback);
        }
        assertEquals("Are you sure, you want to change Locking Mode?", title());
        clickInDialog(R.id.btn_d_CTL);
    }

    private void back() {
        // Pops the fragment a settings row pushed; the assertion then proves that the home layout
        // with btn_carType is back in the hierarchy.
        settings.onBackPressed();
        idle(100);
        assertNotNull("home again", view(R.id.btn_carType));
    }

    /**
     * Fills the single-key field of the latest dialog and presses Done. The dialog decides whether
     * to accept the input, so callers check its error text or whether it is still showing.
     */
    private void typeKey(String key) {
        ((EditText) latestDialog().findViewById(R.id.et_singleKey)).setText(key);
        clickInDialog(R.id.btnDone_singleKeyInput);
    }

    /**
     * The two values are passed separately so that a test can try a mismatch; Done is pressed
     * whether or not they agree.
     */
    private void typeNewKeys(String key, String confirm) {
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.newKeyEt)).setText(key);
        ((EditText) dialog.findViewById(R.id.confirnKeyEt)).setText(confirm);
        clickInDialog(R.id.btn_d_done);
    }

    @Test
    public void selfStartCarTypeAndItsTimerReachTheModule() {
        openSettings(false);
        // A freshly opened car reads as Push Start, with the self-start timer hidden.
        assertEquals("Push Start", ((TextView) view(R.id.btn_carType)).getText().toString());
        assertEquals(View.GONE, view(R.id.SelfStartLayout).getVisibility());

        // A confirmed Self Start sends MKCarTypeSelf, relabels the button, shows the timer layout
        // and sets the shared Main.deviceStatus flag.
        chooseCarType(R.id.btn_d_CTR); // Self Start
        assertTrue(moduleLog().contains("MKCarTypeSelf"));
        assertEquals("Self Start", ((TextView) view(R.id.btn_carType)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.SelfStartLayout).getVisibility());
        assertTrue(Main.deviceStatus.isSelfStart());

        drag((BubbleSeekBar) view(R.id.seekbar_self_stater_timer), 5); // 1.5 on the slider, the 6th step
        // The command carries the step index, not the slider label: index 5, shown as 1.5, goes
        // out as 5.
        assertEquals("MKSelfStartTimer 5", last(moduleLog()));
    }

    @Test
    public void pushStartAndEveryLockingModeFollowTheModule() {
        openSettings(false);
        // Log size before the cancelled attempt, so both the cancel and the later confirmed choice
        // are measured from this point.
        int before = moduleLog().size();
        click(view(R.id.btn_carType));
        clickInDialog(R.id.btn_d_CTL);
        // Push Start picked, then Not Sure in the confirmation; the size check below proves that
        // nothing went out.
        clickInDialog(R.id.btn_d_CTR); // Not Sure
        assertEquals("nothing sent", before, moduleLog().size());

        chooseCarType(R.id.btn_d_CTL); // Push Start
        // Confirming Push Start sends exactly two commands, in this order: the car type, then
        // engine deactivation off.
        assertEquals(Arrays.asList("MKCarTypePush", "MKAutoEngineDeadOff"), moduleLog().subList(before, moduleLog().size()));
        assertEquals("Push Start", ((TextView) view(R.id.btn_carType)).getText().toString());
        assertFalse(Main.deviceStatus.isSelfStart());

        assertEquals("Single Wire", ((TextView) view(R.id.btn_locking_mode)).getText().toString());
        // Double Wire asks no feedback question and sends mode 2. Single Wire sends 3 with lock
        // feedback and 4 with unlock feedback, and both are labelled Single Wire.
        chooseLocking(R.id.btn_d_CTR, 0); // Double Wire
        assertEquals("MKLockingMode 2", last(moduleLog()));
        assertEquals("Double Wire", ((TextView) view(R.id.btn_locking_mode)).getText().toString());
        chooseLocking(R.id.btn_d_CTL, R.id.btn_d_CTL); // Single Wire, lock feedback
        assertEquals("MKLockingMode 3", last(moduleLog()));
        assertEquals("Single Wire", ((TextView) view(R.id.btn_locking_mode)).getText().toString());
        // Back to Double Wire, so the second Single Wire choice starts from the same mode as the
        // first one did.
        chooseLocking(R.id.btn_d_CTR, 0);
        chooseLocking(R.id.btn_d_CTL, R.id.btn_d_CTR); // Single Wire, unlock feedback
        assertEquals("MKLockingMode 4", last(moduleLog()));
        assertEquals("Single Wire", ((TextView) view(R.id.btn_locking_mode)).getText().toString());
    }

    @Test
    public void trunkSwitchIsStoredAndDeviceInfoShowsTheModule() {
        openSettings(false);
        click(view(R.id.switchTrunk));
        // Each read uses the opposite default, so a missing preference fails the check instead of
        // matching by chance: switched on gives "1", switched off gives "0".
        assertEquals("1", CCXApplication.sharedPref.readValue(CONSTANTS.SHARE_PREF_TRUNK, "0"));
        click(view(R.id.switchTrunk));
        assertEquals("0", CCXApplication.sharedPref.readValue(CONSTANTS.SHARE_PREF_TRUNK, "1"));

        click(view(R.id.deviceInfo_item));
        Dialog info = latestDialog();
        // The info dialog shows the module name, a serial, firmware 1.0 and, in the manufacturer
        // field, the car's MAC.
        assertEquals("iKey", ((TextView) info.findViewById(R.id.d_name)).getText().toString());
        assertEquals("IK-AABBCCDDEE01", ((TextView) info.findViewById(R.id.d_serial)).getText().toString());
        assertEquals("1.0", ((TextView) info.findViewById(R.id.d_firmware)).getText().toString());
        assertEquals(MAC, ((TextView) info.findViewById(R.id.d_manufacturer)).getText().toString());
    }

    @Test
    public void proximitySwitchesSendAndSeekBarsStoreTheRangesOnTheCar() {
        openSettings(false);
        click(view(R.id.proximity_item));
        // Opening a row pushes exactly one fragment onto the activity's back stack.
        assertEquals(1, settings.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("push start", "Smart Key", ((TextView) view(R.id.tv_sw_StartStop)).getText().toString());

        click(view(R.id.sw_StartStop));
        // MKProximitySecurity carries four comma-separated values. In every string this test
        // expects, the slots that a switch does not concern hold -1. Start/stop on sets the second
        // and fourth slots to 1; start/stop off sends 0 and -1 there.
        assertEquals("MKProximitySecurity -1,1,-1,1", last(moduleLog()));
        // Index 0 is level 1. It is stored as start 2 and stop 7, and the same pair appears both
        // in the database row and on Main.connectedCar.
        drag((BubbleSeekBar) view(R.id.seekbar_start_stop), 0); // level 1
        assertEquals("2", stored().getProxStart());
        assertEquals("7", stored().getProxStop());
        assertEquals("2", Main.connectedCar.getProxStart());
        assertEquals("7", Main.connectedCar.getProxStop());
        click(view(R.id.sw_StartStop));
        assertEquals("MKProximitySecurity -1,0,-1,-1", last(moduleLog()));
        // Turning start/stop off hides its range row, prox_2.
        assertEquals(View.GONE, view(R.id.prox_2).getVisibility());

        click(view(R.id.switch_auto_lock_unlock));
        assertEquals("MKProximitySecurity 1,-1,1,-1", last(moduleLog()));
        // Lock/unlock uses the first and third slots. Level 4, at index 3, is stored as lock 9 and
        // unlock 6.
        drag((BubbleSeekBar) view(R.id.seekbar_lock_unlock), 3); // level 4
        assertEquals("9", stored().getProxLock());
        assertEquals("6", stored().getProxUnlock());
        assertEquals("9", Main.connectedCar.getProxLock());
        assertEquals("6", Main.connectedCar.getProxUnlock());

        back();
        click(view(R.id.proximity_item));
        // Once reopened, the fragment shows lock/unlock on with its range row and level 4, and
        // start/stop off, which matches the last switch states sent above.
        assertTrue("as the module has it", ((SwitchButton) view(R.id.switch_auto_lock_unlock)).isChecked());
        assertEquals(View.VISIBLE, view(R.id.LockUnlockRange).getVisibility());
        assertEquals("level 4", 3, ((BubbleSeekBar) view(R.id.seekbar_lock_unlock)).getProgress());
        assertFalse(((SwitchButton) view(R.id.sw_StartStop)).isChecked());
        click(view(R.id.switch_auto_lock_unlock));
        // Lock/unlock off sends 0 in the first slot and hides the range row, while the stored lock
        // value stays 9.
        assertEquals("MKProximitySecurity 0,-1,-1,-1", last(moduleLog()));
        assertEquals(View.GONE, view(R.id.LockUnlockRange).getVisibility());
        assertEquals("9", stored().getProxLock());
    }

    @Test
    public void securitySwitchesAndTimerOfASelfStartCar() {
        openSettings(false);
        // The car type is set to Self Start first, the case in which the engine switch is offered.
        chooseCarType(R.id.btn_d_CTR); // Self Start: engine deactivation is offered
        click(view(R.id.securiity_item));
        assertEquals(1, settings.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, view(R.id.layout_secutiry).getVisibility());

        click(view(R.id.switchLockOnDiscount));
        // Each toggle of the lock switch sends its own On or Off command.
        assertEquals("MKAutoLockOn", last(moduleLog()));
        click(view(R.id.switchLockOnDiscount));
        assertEquals("MKAutoLockOff", last(moduleLog()));

        click(view(R.id.switchEngineKill));
        assertEquals("MKAutoEngineDeadOn", last(moduleLog()));
        // Turning the engine switch on reveals the timer row; switching it off hides the row
        // again.
        assertEquals(View.VISIBLE, view(R.id.SecurityTimmer).getVisibility());
        drag((BubbleSeekBar) view(R.id.seekbar_EngineKillTimer), 2); // 30
        // Unlike the self-start timer, this one sends the index plus 1: step 2, labelled 30, goes
        // out as 3.
        assertEquals("MKEngineKillTimer 3", last(moduleLog()));
        click(view(R.id.switchEngineKill));
        assertEquals("MKAutoEngineDeadOff", last(moduleLog()));
        assertEquals(View.GONE, view(R.id.SecurityTimmer).getVisibility());

        // Size taken before back(), so any command sent while the fragment is popped would show up
        // as growth.
        int before = moduleLog().size();
        back();
        assertEquals("no timer sent on coming back", before, moduleLog().size());
    }

    @Test
    public void remoteModeGreysProximityAndSecurity() {
        openSettings(true);
        // In remote mode Proximity and Security open nothing and the back stack stays empty, while
        // Keys Management still pushes its fragment.
        tap(view(R.id.proximity_item));
        tap(view(R.id.securiity_item));
        assertEquals(0, settings.getSupportFragmentManager().getBackStackEntryCount());
        tap(view(R.id.keysManagement_item));
        assertEquals(1, settings.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void keysManagementChangesKeysOnTheModuleAndStoresThemOnTheCar() {
        openSettings(false);
        click(view(R.id.keysManagement_item));
        assertEquals(1, settings.getSupportFragmentManager().getBackStackEntryCount());

        click(view(R.id.key_btn_change_regularkey));
        Dialog master = latestDialog();
        // Changing the regular key first asks for the master key. Three digits are refused in
        // place with an error on the field, and the dialog stays open.
        typeKey("101");
        assertTrue(master.isShowing());
        assertEquals("Wrong Input!", ((TextInputLayout) master.findViewById(R.id.til_single_key)).getError().toString());
        typeKey("9999");
        // A four-digit master key is sent for checking with a trailing 1 for a regular key change;
        // a master key change uses 2. Here 9999 is refused and a snackbar says so.
        assertEquals("MKCheckMasterKeyForKeyChange 9999,1", last(moduleLog()));
        assertTrue(snackbars(settings).contains("Invalid Master Key!"));

        click(view(R.id.key_btn_change_regularkey));
        // With the accepted master key 1010, a second dialog opens for the new key.
        typeKey("1010");
        Dialog newKeys = latestDialog();
        assertTrue(newKeys.isShowing());
        // A mismatched pair and a three-digit pair both leave the dialog open. Only Cancel closes
        // it, and no ChangeRegularKey is sent for any of these attempts.
        typeNewKeys("4321", "4312");
        assertTrue(newKeys.isShowing());
        assertTrue(snackbars(settings).contains("Keys don't match!"));
        typeNewKeys("432", "432");
        assertTrue(newKeys.isShowing());
        clickInDialog(R.id.btn_d_cancle);
        assertFalse(newKeys.isShowing());
        assertTrue(snackbars(settings).contains("Error: Key not inserted"));
        assertFalse(moduleLog().stream().anyMatch(c -> c.startsWith("ChangeRegularKey")));

        click(view(R.id.key_btn_change_regularkey));
        typeKey("1010");
        // A matching four-digit pair is sent, then written to the database row, to
        // Main.connectedCar and to the preference keyed by the MAC.
        typeNewKeys("4321", "4321");
        assertEquals("ChangeRegularKey 4321", last(moduleLog()));
        assertEquals("4321", stored().getRegularKey());
        assertEquals("4321", Main.connectedCar.getRegularKey());
        assertEquals("the key Main connects with", "4321", CCXApplication.sharedPref.readValue(MAC, "0"));
        assertTrue(snackbars(settings).contains("Regular Key Changed Successfully!"));

        click(view(R.id.key_btn_change_masterkey));
        // A master key change uses the same two dialogs, with flag 2 and ChangeMasterKey.
        typeKey("1010");
        assertEquals("MKCheckMasterKeyForKeyChange 1010,2", last(moduleLog()));
        typeNewKeys("2468", "2468");
        assertEquals("ChangeMasterKey 2468", last(moduleLog()));
        assertEquals("2468", stored().getMasterKey());
        assertTrue(snackbars(settings).contains("Master Key Changed Successfully!"));

        click(view(R.id.key_btn_enter_regularkey));
        Dialog enter = latestDialog();
        // Entering a regular key takes one dialog. Two digits get an error; four digits close it
        // and store 5555 in the same three places as a changed key.
        typeKey("55");
        assertEquals("Wrong Key Input!", ((TextInputLayout) enter.findViewById(R.id.til_single_key)).getError().toString());
        typeKey("5555");
        assertFalse(enter.isShowing());
        assertEquals("5555", stored().getRegularKey());
        assertEquals("5555", Main.connectedCar.getRegularKey());
        assertEquals("5555", CCXApplication.sharedPref.readValue(MAC, "0"));
        assertTrue(snackbars(settings).contains("Regular Key entered successfully!"));
        back();
    }

    @Test
    public void answersAfterLeavingAScreenAndQuickTaps() {
        openSettings(false);
        click(view(R.id.proximity_item));
        // performClick without idling leaves the module's answer queued, so back() runs first; the
        // answer still updates Main.deviceStatus after the fragment is gone.
        view(R.id.sw_StartStop).performClick();
        back(); // before the module answers
        assertTrue(Main.deviceStatus.isProximityStartStop());

        click(view(R.id.securiity_item));
        view(R.id.switchLockOnDiscount).performClick();
        back();
        assertTrue(Main.deviceStatus.isAutoLock());

        click(view(R.id.keysManagement_item));
        click(view(R.id.key_btn_change_regularkey));
        Dialog master = latestDialog();
        ((EditText) master.findViewById(R.id.et_singleKey)).setText("1010");
        master.findViewById(R.id.btnDone_singleKeyInput).performClick();
        back();
        // The answer to the master key check arrives after the fragment is popped, and no new-key
        // dialog is shown over the settings.
        assertSame("no new-key dialog on the settings", master, latestDialog());

        view(R.id.securiity_item).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the taps' debounce ends before the screen changes
        // Only one queued task runs between the two taps; the second tap still opens Proximity, as
        // the start/stop switch shows.
        view(R.id.proximity_item).performClick();
        idle(100);
        assertNotNull(view(R.id.sw_StartStop));
    }

    @Test
    public void theLinkEndingInsideTheSettingsLeavesThemUsable() {
        openSettings(false);
        // Keys Management is open when the link ends, so the key dialog below works without a car.
        click(view(R.id.keysManagement_item));
        DeviceInstance.getInstance().MKDisconnect(false); // the link ends: Main lets the car go
        idle(100);
        assertNull(Main.connectedCar);

        click(view(R.id.key_btn_enter_regularkey));
        typeKey("5555");
        // With no connected car, an entered key is neither stored (the row keeps 1010) nor
        // acknowledged.
        assertEquals("nothing stored without a car", "1010", stored().getRegularKey());
        assertFalse(snackbars(settings).contains("Regular Key entered successfully!"));

        back();
        // Back on the home screen, Keys Management is hidden, Proximity opens nothing, and the
        // device info shows an empty manufacturer field.
        assertEquals(View.GONE, view(R.id.keysManagement_item).getVisibility());
        tap(view(R.id.proximity_item));
        assertEquals(0, settings.getSupportFragmentManager().getBackStackEntryCount());
        click(view(R.id.deviceInfo_item));
        assertEquals("", ((TextView) latestDialog().findViewById(R.id.d_manufacturer)).getText().toString());
    }
}
