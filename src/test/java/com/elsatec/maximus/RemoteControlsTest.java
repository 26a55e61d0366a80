/*
 * Drives Main's remote-control buttons and its signal-based proximity automation, then checks
 * which commands reach the key module and which drawables and texts Main shows. Each test starts
 * from Harness.reset and a Main connected to a stored, bonded car. The sent helper measures the
 * module log before an action and returns only the entries added by the action and a following 100
 * ms idle, so tap, press, signal and carType all report commands step by step. RSSI readings go
 * straight into the listener field the module object holds, in windows tracked by windowClosed.
 * Within a test the steps run in order, since each assertion relies on the state Main kept from
 * the ones before.
 */
package com.elsatec.maximus;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.dleague.carchabixlibrary.CarChabiXDevice;
import com.dleague.carchabixlibrary.responselisteners.RssiResponseListner;
import com.elsatec.maximus.activities.Main;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.util.CONSTANTS;
import com.elsatec.maximus.util.DeviceInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remote controls, and signal and proximity automation on Main, through the key-module stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlsTest {

    /**
     * Compared with what sent returns, to assert that a step sent no command at all.
     */
    private static final List<String> NOTHING = Collections.emptyList();
    private ActivityController<Main> controller;
    private Main main;
    /**
     * Whether the first, 171-reading window has already been fed; window picks its count from it,
     * and tests that call readings directly set it themselves.
     */
    private boolean windowClosed;

    @Before
    public void setUp() {
        // Reset comes first because connectedMain stores a car, bonds a module and writes
        // preferences over the state that reset clears.
        Harness.reset();
        controller = Harness.connectedMain(Harness.MAC);
        main = controller.get();
        windowClosed = false;
    }

    private static CarChabiXDevice module() {
        // The module object Main works through; tests call its MK methods to put Main into a car
        // type or status without pressing anything on screen.
        return DeviceInstance.getInstance();
    }

    /** The commands the module receives while the action runs and its answers arrive. */
    private static List<String> sent(Runnable action) {
        // Taken before the action so that commands from setUp's connection and from earlier steps
        // are left out of the result.
        int before = Harness.moduleLog().size();
        action.run();
        // Lets posted work on the main looper run, so commands Main sends in reaction to the
        // action are counted with it.
        Harness.idle(100);
        List<String> log = Harness.moduleLog();
        // Copied because subList is only a view over the log list.
        return new ArrayList<>(log.subList(before, log.size()));
    }

    private List<String> tap(int id) {
        // performClick fires even on a view that is not clickable, unlike Harness.tap, which goes
        // through touch events.
        return sent(() -> main.findViewById(id).performClick());
    }

    private List<String> press(int id) {
        // A long click; the start button treats it differently from a tap, e.g. on a push-start
        // car a tap sends MKAccOn while a press sends MKPushPowerOn.
        return sent(() -> main.findViewById(id).performLongClick());
    }

    private String image(int id) {
        View view = main.findViewById(id);
        // Uses the drawable of an ImageView and the background of any other view, so one helper
        // covers both kinds of button.
        int res = view instanceof ImageView
                ? shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()
                : shadowOf(view.getBackground()).getCreatedFromResId();
        // Returned as the resource entry name, e.g. "ic_lock_press", so asserts stay readable.
        return main.getResources().getResourceEntryName(res);
    }

    private int displayedPage() {
        // The tests see child 1 before any average exists and child 0 once the range is low.
        return ((ViewFlipper) main.findViewById(R.id.animationFlipper)).getDisplayedChild();
    }

    private String string(int id) {
        return main.getString(id);
    }

    /** The radio: readings to the RSSI listener the module holds, one window of 170 (171 the first time). */
    private void readings(int rssi, int count) {
        // Read through reflection so readings reach the listener Main gave the module without any
        // radio.
        RssiResponseListner radio = ReflectionHelpers.getField(module(), "rssiListener");
        for (int i = 0; i < count; i++) {
            radio.RssiResponse(rssi);
        }
    }

    private void window(int rssi) {
        // The first call sends 171 readings and every later one 170; readings already fed count
        // toward this.
        readings(rssi, windowClosed ? 170 : 171);
        windowClosed = true;
    }

    /** Four windows, enough for the damped average to settle on the value. */
    private List<String> signal(int rssi) {
        return sent(() -> {
            for (int i = 0; i < 4; i++) {
                window(rssi);
                // Idle after each window so Main handles one average before the next window
                // arrives.
                Harness.idle(100);
            }
        });
    }

    private void carType(boolean selfStart) {
        sent(() -> {
            // The commands sent while switching the type are discarded; only Main's new state
            // matters to the caller.
            if (selfStart) module().MKCarTypeSelf(); else module().MKCarTypePush();
        });
    }

    @Test
    public void lockUnlockAndStartFromMain() {
        // Lock and unlock each send one command and swap the pressed drawables between the two
        // buttons.
        assertEquals(asList("MKLock"), tap(R.id.btn_Lock));
        assertEquals("ic_lock_press", image(R.id.btn_Lock));
        assertEquals("ic_unlock_unpress", image(R.id.btn_Unlock));
        assertEquals(asList("MKUnlock"), tap(R.id.btn_Unlock));
        assertEquals("ic_lock_unpress", image(R.id.btn_Lock));
        assertEquals("ic_unlock_press", image(R.id.btn_Unlock));
        assertEquals(asList("MKAccOn"), tap(R.id.btn_Start));
        assertEquals("ic_p_smartkey_on", image(R.id.btn_Start));
    }

    @Test
    public void pushStartCarControls() {
        carType(false);
        assertEquals(string(R.string.btnAutoSmartKey), Harness.text(main, R.id.tv_prox_auto_start));
        assertEquals(string(R.string.auto_lock), Harness.text(main, R.id.tv_auto_security));
        assertEquals(View.GONE, main.findViewById(R.id.layout_home_security).getVisibility());
        assertEquals("ic_p_all_off", image(R.id.btn_Start));
        // Push-start sequence: a tap toggles ACC, a long press toggles push power only once ACC is
        // on, and a tap while power is on sends nothing.
        assertEquals("long press with ACC off", NOTHING, press(R.id.btn_Start));
        assertEquals(asList("MKAccOn"), tap(R.id.btn_Start));
        assertEquals("ic_p_smartkey_on", image(R.id.btn_Start));
        assertEquals(asList("MKPushPowerOn"), press(R.id.btn_Start));
        assertEquals("ic_p_power_on", image(R.id.btn_Start));
        assertEquals("tap with power on", NOTHING, tap(R.id.btn_Start));
        assertEquals(asList("MKPushPowerOff"), press(R.id.btn_Start));
        assertEquals("ic_p_smartkey_on", image(R.id.btn_Start));
        assertEquals(asList("MKAccOff"), tap(R.id.btn_Start));
        assertEquals("ic_p_all_off", image(R.id.btn_Start));

        assertEquals(asList("MKAutoLockOn"), tap(R.id.btn_Secure));
        assertEquals("ic_security_on", image(R.id.btn_Secure));
        assertEquals(asList("MKAutoLockOff"), tap(R.id.btn_Secure));
        assertEquals("ic_security_off", image(R.id.btn_Secure));
        assertEquals(NOTHING, press(R.id.btn_Secure));
        // The application's latest popup window is still null, so the long press on secure opened
        // nothing.
        assertNull("no security popup on a push-start car", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // Each proximity toggle sends one MKProximitySecurity command with four comma-separated
        // fields; start/stop changes the second field, lock/unlock the first.
        assertEquals(asList("MKProximitySecurity -1,1,-1,-1"), tap(R.id.btnProxStartStop));
        assertEquals("ic_prox_ss_on", image(R.id.btnProxStartStop));
        assertEquals(asList("MKProximitySecurity -1,0,-1,-1"), tap(R.id.btnProxStartStop));
        assertEquals("ic_prox_ss_off", image(R.id.btnProxStartStop));
        assertEquals(asList("MKProximitySecurity 1,-1,1,-1"), tap(R.id.btnProxLockUnlock));
        assertEquals("ic_prox_lu_on", image(R.id.btnProxLockUnlock));
        assertEquals(asList("MKProximitySecurity 0,-1,-1,-1"), tap(R.id.btnProxLockUnlock));
        assertEquals("ic_prox_lu_off", image(R.id.btnProxLockUnlock));
    }

    @Test
    public void selfStartCarControls() {
        carType(true);
        assertEquals(string(R.string.btnAutoStartStop), Harness.text(main, R.id.tv_prox_auto_start));
        assertEquals(string(R.string.auto_security), Harness.text(main, R.id.tv_auto_security));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_home_security).getVisibility());
        // Self-start sequence: taps step off, ACC, power and back off with MKStop; a long press
        // starts and stops the engine.
        assertEquals("ic_s_all_off", image(R.id.btn_Start));
        assertEquals(asList("MKAccOn"), tap(R.id.btn_Start));
        assertEquals("ic_s_acc_on", image(R.id.btn_Start));
        assertEquals(asList("MKPowerOn"), tap(R.id.btn_Start));
        assertEquals("ic_s_power_on", image(R.id.btn_Start));
        assertEquals(asList("MKStop"), tap(R.id.btn_Start));
        assertEquals("ic_s_all_off", image(R.id.btn_Start));
        assertEquals(asList("MKStart"), press(R.id.btn_Start));
        assertEquals("ic_s_start", image(R.id.btn_Start));
        assertEquals("tap while started", NOTHING, tap(R.id.btn_Start));
        assertEquals(asList("MKStop"), press(R.id.btn_Start));
        assertEquals("ic_s_all_off", image(R.id.btn_Start));

        assertEquals(asList("MKAutoEngineDeadOn"), tap(R.id.btn_Secure));
        // On a self-start car the secure tap toggles engine dead, and the icon stays off while
        // auto lock is off.
        assertEquals("auto lock still off", "ic_security_off", image(R.id.btn_Secure));
        assertEquals(asList("MKAutoEngineDeadOff"), tap(R.id.btn_Secure));
        assertEquals(NOTHING, press(R.id.btn_Secure));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // The popup's first switch sends auto lock and the second engine dead; the icon shows on
        // only with both on.
        assertEquals(asList("MKAutoLockOn"), sent(() -> content.findViewById(R.id.d_switch1).performClick()));
        assertEquals("ic_security_off", image(R.id.btn_Secure));
        assertEquals(asList("MKAutoEngineDeadOn"), sent(() -> content.findViewById(R.id.d_switch2).performClick()));
        assertEquals("both on", "ic_security_on", image(R.id.btn_Secure));

        // The fourth field is 1 here where the push-start car sent -1.
        assertEquals(asList("MKProximitySecurity -1,1,-1,1"), tap(R.id.btnProxStartStop));
        assertEquals("ic_prox_ss_on", image(R.id.btnProxStartStop));
    }

    @Test
    public void engineDeactivateBlocksStart() {
        // Engine dead reported through the module, so neither start gesture sends anything and a
        // snackbar explains why.
        sent(() -> module().MKEngineDeadOn());
        assertEquals(NOTHING, tap(R.id.btn_Start));
        assertEquals(NOTHING, press(R.id.btn_Start));
        assertTrue(Harness.snackbars(main).contains("Engine deactivate is enabled. You can disable it from car profile."));
    }

    @Test
    public void trunkSettingAndStatusReplayOnResume() {
        assertEquals(View.GONE, main.findViewById(R.id.btn_Trunk).getVisibility());
        // Main is paused before the trunk setting and status change, so the asserts show resume
        // reading them back into the views.
        controller.pause();
        CCXApplication.sharedPref.writeValue(CONSTANTS.SHARE_PREF_TRUNK, "1");
        // What other screens report into Main.deviceStatus while Main is in the background.
        Main.deviceStatus.setSelfStart(true);
        Main.deviceStatus.setStart(true);
        Main.deviceStatus.setLock(true);
        Main.deviceStatus.setUnlock(false);
        Main.deviceStatus.setProximityLockUnlock(true);
        controller.resume();
        Harness.idle(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_Trunk).getVisibility());
        assertEquals(asList("MKTrunk"), tap(R.id.btn_Trunk));
        assertEquals("ic_s_start", image(R.id.btn_Start));
        assertEquals("ic_lock_press", image(R.id.btn_Lock));
        assertEquals("ic_unlock_unpress", image(R.id.btn_Unlock));
        assertEquals("ic_prox_lu_on", image(R.id.btnProxLockUnlock));
        assertEquals(string(R.string.btnAutoStartStop), Harness.text(main, R.id.tv_prox_auto_start));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_home_security).getVisibility());
    }

    @Test
    public void proximityLocksAndUnlocksByStoredRanges() {
        // Turns proximity lock/unlock on first; a -78 average then locks and a -55 average
        // unlocks.
        tap(R.id.btnProxLockUnlock);
        assertEquals(asList("MKLock"), signal(-78));
        assertEquals("ic_lock_press", image(R.id.btn_Lock));
        assertEquals(asList("MKUnlock"), signal(-55));
        assertEquals("ic_unlock_press", image(R.id.btn_Unlock));
    }

    @Test
    public void signalBarsAreDampedWindowAverages() {
        // 170 readings leave the first window open; the 171st closes it and shows the low-range
        // message.
        readings(-95, 170);
        assertEquals("no average before the window closes", 1, displayedPage());
        readings(-95, 1);
        windowClosed = true;
        Harness.idle(100);
        assertEquals(0, displayedPage());
        assertEquals("Range is low, Unable to communicate with device.", Harness.text(main, R.id.tv_connectionStatus));
        window(-88);
        Harness.idle(100);
        assertEquals("ic_signals_zero", image(R.id.Signals));
        assertEquals("low range stays between the last two ranges", 0, displayedPage());
        window(-84);
        Harness.idle(100);
        assertEquals("ic_signals_one", image(R.id.Signals));
        assertEquals(1, displayedPage());
        window(-42);
        Harness.idle(100);
        assertEquals("ic_signals_five", image(R.id.Signals));
        // The drop is taken from the damped average left by earlier windows, so these bar results
        // depend on the windows before them.
        window(-72);
        Harness.idle(100);
        assertEquals("a drop over 9 is halved", "ic_signals_three", image(R.id.Signals));
        window(-66);
        Harness.idle(100);
        assertEquals("a drop of 9 is kept", "ic_signals_two", image(R.id.Signals));
    }

    @Test
    public void proximityLockUnlockArming() {
        // Covers how manual lock, unlock and start presses suspend proximity actions and which
        // averages re-arm them.
        tap(R.id.btnProxLockUnlock);
        tap(R.id.btn_Unlock);
        assertEquals("a manual unlock keeps proximity from relocking", NOTHING, signal(-78));
        assertEquals("a strong average re-arms the lock, nothing to unlock", NOTHING, signal(-55));
        assertEquals(asList("MKLock"), signal(-78));
        tap(R.id.btn_Lock);
        assertEquals("a manual lock keeps proximity from unlocking", NOTHING, signal(-55));
        assertEquals(NOTHING, signal(-85));
        assertEquals("an average below -80 re-armed the unlock", asList("MKUnlock"), signal(-55));
        // After a start tap, later lock and unlock presses are no longer re-armed by averages.
        tap(R.id.btn_Start);
        tap(R.id.btn_Lock);
        signal(-85);
        assertEquals("a start button press blocks the re-arming", NOTHING, signal(-55));
        tap(R.id.btn_Unlock);
        signal(-55);
        assertEquals("nor does a strong average re-arm the lock", NOTHING, signal(-78));
    }

    @Test
    public void proximityStartStopPushStart() {
        carType(false);
        tap(R.id.btnProxLockUnlock);
        tap(R.id.btnProxStartStop);
        // These 170 readings leave the first window open, so nothing is sent until the 171st.
        assertEquals("average 0 is no data", NOTHING, sent(() -> readings(-45, 170)));
        assertEquals(asList("MKAccOn"), sent(() -> readings(-45, 1)));
        windowClosed = true;
        assertEquals("ic_p_smartkey_on", image(R.id.btn_Start));
        // Lock and stop both due: the lock closes OneOperation until the module's answer.
        assertEquals(asList("MKLock"), sent(() -> {
            // Four -78 windows bring only the lock; the stop waits and goes out with the next
            // window.
            for (int i = 0; i < 4; i++) window(-78);
        }));
        assertEquals(asList("MKAccOff"), sent(() -> window(-78)));
        assertEquals("ic_p_all_off", image(R.id.btn_Start));
        assertEquals(asList("MKUnlock", "MKAccOn"), signal(-45));
        // With push power on the stop sends nothing and holds proximity stop off until above stop + 5.
        assertEquals(asList("MKPushPowerOn"), press(R.id.btn_Start));
        assertEquals(asList("MKLock"), signal(-78));
        assertEquals(NOTHING, signal(-70));
        assertEquals(asList("MKProxStopDisable"), signal(-69));
        // Proximity start/stop turned on while the power is on arms the stop, not the start.
        tap(R.id.btnProxStartStop);
        tap(R.id.btnProxStartStop);
        assertEquals(asList("MKUnlock"), signal(-45));
        assertEquals("ic_p_power_on", image(R.id.btn_Start));
    }

    @Test
    public void proximityStartStopSelfStart() {
        // Self-start: averages start and stop the engine until a manual press takes over.
        carType(true);
        tap(R.id.btnProxStartStop);
        assertEquals(asList("MKStart"), signal(-45));
        assertEquals("ic_s_start", image(R.id.btn_Start));
        assertEquals(asList("MKProxStop"), signal(-78));
        assertEquals("ic_s_all_off", image(R.id.btn_Start));
        assertEquals("the power off re-arms the start", asList("MKStart"), signal(-45));
        assertEquals(asList("MKStop"), press(R.id.btn_Start));
        assertEquals("a manual stop keeps proximity from starting", NOTHING, signal(-45));
        signal(-85);
        assertEquals("a manual press blocks the re-arming", NOTHING, signal(-45));
        assertEquals(asList("MKStart"), press(R.id.btn_Start));
        signal(-45);
        assertEquals("a manual start keeps proximity from stopping", NOTHING, signal(-78));
    }
}
