/*
 * Shows and changes the car's proximity settings for automatic lock/unlock and automatic
 * start/stop. When the view is built, the current state is read back from the shared
 * CarChabiXDevice, and stored levels are read from Main.connectedCar. Toggling a switch shows or
 * hides its range controls and sends MKProximitySecurity to the device. Releasing a seek bar turns
 * a level from 1 to 4 into a pair of thresholds, which it writes to Main.connectedCar and to the
 * local database. Device operation codes come back through OperationsResponse and update
 * Main.deviceStatus on the main thread.
 */
package com.elsatec.maximus.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dleague.carchabixlibrary.CarChabiXDevice;
import com.dleague.carchabixlibrary.responselisteners.ConnectionResponseListener;
import com.dleague.carchabixlibrary.responselisteners.OperationsResponseListener;
import com.dleague.carchabixlibrary.responselisteners.RssiResponseListner;
import com.kyleduo.switchbutton.SwitchButton;
import com.elsatec.maximus.R;
import com.elsatec.maximus.activities.Main;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.util.DeviceInstance;
import com.xw.repo.BubbleSeekBar;

/**
 * Registers itself as all three device listener types, so device callbacks for operations started
 * here come back to this fragment.
 */
public class Proximity extends Fragment implements ConnectionResponseListener,
        OperationsResponseListener, RssiResponseListner {

    private SwitchButton mSwitchLockUnlock;
    private SwitchButton mSwitchStartStop;
    private TextView tvStartStopNote;
    private TextView tvStartStopRangeNote;
    private BubbleSeekBar seekBarLockUnlock;
    private BubbleSeekBar seekBarStartStop;
    private RelativeLayout layoutStartStopRange;
    private RelativeLayout layoutLockUnlockRange;
    private View rootView;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private boolean isSelfStart;
    private CarChabiXDevice carChabiXDevice;
    /**
     * Start, Stop, Unlock and Lock hold the thresholds from the last SetStartStopRages or
     * SetLockUnlockRages call. They are read right after that call in getProgressOnFinally.
     */
    private int Start;
    private int Stop;
    private int Unlock;
    private int Lock;
    /**
     * These hold the last level, from 1 to 4, reported by each seek bar. They are assigned on
     * action up and again on the final callback.
     */
    private int lockUnlockLevel;
    private int startStopLevel;
    private LinearLayout layout_ss;
    private TextView tv_switchText;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.proximity_fragment, container, false);
        // init must run before the listeners below are attached, because it binds the views. It
        // also restores the switch states while no listener is attached, so restoring does not
        // send any command to the device.
        init();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        mSwitchLockUnlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Registers this fragment again on every toggle, so the device response to the
                // command below is sent to this screen's OperationsResponse.
                carChabiXDevice.initListner(Proximity.this, Proximity.this, Proximity.this);

                if (isChecked) {
                    // Both lookup helpers only ever return "1" to "4", so parseInt here cannot
                    // fail. The stored strings must not be null, because equals is called on them.
                    String lockUnlock = getProximityLockUnlockLevel(Main.connectedCar.getProxLock(), Main.connectedCar.getProxUnlock());
                    seekBarLockUnlock.setProgress(Integer.parseInt(lockUnlock));
                    seekBarLockUnlock.setVisibility(View.VISIBLE);
                    layoutLockUnlockRange.setVisibility(View.VISIBLE);
                    mSwitchLockUnlock.setBackColorRes(R.color.themeRed);
                    // The lock/unlock switch sets the first and third arguments to 1, or only the
                    // first to 0 when turned off. The start/stop switch uses the second and fourth
                    // arguments in the same way.
                    carChabiXDevice.MKProximitySecurity(1, -1, 1, -1);
                } else {
                    seekBarLockUnlock.setVisibility(View.GONE);
                    layoutLockUnlockRange.setVisibility(View.GONE);
                    mSwitchLockUnlock.setBackColorRes(R.color.md_grey_300);
                    carChabiXDevice.MKProximitySecurity(0, -1, -1, -1);

                }
            }
        });

        mSwitchStartStop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                carChabiXDevice.initListner(Proximity.this, Proximity.this, Proximity.this);

                if (isChecked) {
                    String startStop = getProximityStartStopLevel(Main.connectedCar.getProxStart(), Main.connectedCar.getProxStop());
                    seekBarStartStop.setProgress(Integer.parseInt(startStop));
                    seekBarStartStop.setVisibility(View.VISIBLE);
                    layoutStartStopRange.setVisibility(View.VISIBLE);
                    mSwitchStartStop.setBackColorRes(R.color.themeRed);
                    // Mirrors the lock/unlock switch, using the second and fourth arguments.
                    carChabiXDevice.MKProximitySecurity(-1, 1, -1, 1);

                } else {
                    seekBarStartStop.setVisibility(View.GONE);
                    layoutStartStopRange.setVisibility(View.GONE);
                    mSwitchStartStop.setBackColorRes(R.color.md_grey_300);
                    carChabiXDevice.MKProximitySecurity(-1, 0, -1, -1);
                }
            }
        });


        seekBarLockUnlock.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnActionUp(final BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

                // Only records the level; the conversion and saving happen in
                // getProgressOnFinally.
                lockUnlockLevel = progress;

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

                lockUnlockLevel = progress;
                // Converts the level to thresholds, then saves them as strings on the connected
                // car and in the local database under its MAC. For example, level 3 gives Unlock 6
                // and Lock 8, saved as "8" and "6". getProximityLockUnlockLevel("8", "6") then
                // gives "3" back.
                SetLockUnlockRages(lockUnlockLevel);
                Main.connectedCar.setProxLock(Lock + "");
                CCXApplication.localDbOperations.updateProximityLockValues(Main.connectedCar.getMac(), Main.connectedCar.getProxLock());

                Main.connectedCar.setProxUnlock(Unlock + "");
                CCXApplication.localDbOperations.updateProximityUnlockValues(Main.connectedCar.getMac(), Main.connectedCar.getProxUnlock());

            }
        });

        seekBarStartStop.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnActionUp(final BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

                startStopLevel = progress;

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

                startStopLevel = progress;
                // For example, level 2 gives Start 3 and Stop 8. getProximityStartStopLevel("3",
                // "8") then returns "2", so the seek bar reopens at the same level.
                SetStartStopRages(startStopLevel);
                Main.connectedCar.setProxStart(Start + "");
                CCXApplication.localDbOperations.updateProximityStartValues(Main.connectedCar.getMac(), Main.connectedCar.getProxStart());

                Main.connectedCar.setProxStop(Stop + "");
                CCXApplication.localDbOperations.updateProximityStopValues(Main.connectedCar.getMac(), Main.connectedCar.getProxStop());

            }
        });
        return rootView;
    }

    private void init() {
        toolbar = rootView.findViewById(R.id.Toolbar_Top);
        toolbarTitle = rootView.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Proximity");
        carChabiXDevice = DeviceInstance.getInstance();
        mSwitchLockUnlock = rootView.findViewById(R.id.switch_auto_lock_unlock);
        mSwitchStartStop = rootView.findViewById(R.id.sw_StartStop);
        tvStartStopNote = rootView.findViewById(R.id.proxStartStopNote);
        tvStartStopRangeNote = rootView.findViewById(R.id.note_auto_start);
        seekBarLockUnlock = rootView.findViewById(R.id.seekbar_lock_unlock);
        seekBarStartStop = rootView.findViewById(R.id.seekbar_start_stop);
        layoutStartStopRange = rootView.findViewById(R.id.prox_2);
        layoutLockUnlockRange = rootView.findViewById(R.id.LockUnlockRange);
        layout_ss = rootView.findViewById(R.id.layout_SS);
        tv_switchText = rootView.findViewById(R.id.tv_sw_StartStop);

        // The car type is read once here. It decides the switch label and the note texts in
        // RestoreState.
        isSelfStart = carChabiXDevice.MKGetCarType();

        RestoreState();
    }

    private void RestoreState() {
        mSwitchLockUnlock.setEnabled(true);
        mSwitchStartStop.setEnabled(true);

        // The switch state comes from the device's current lock/unlock proximity flag, but the
        // seek bar level comes from the values stored on the connected car.
        if (carChabiXDevice.MKGetProximityLU()) {

            layoutLockUnlockRange.setVisibility(View.VISIBLE);
            mSwitchLockUnlock.setChecked(true);
            mSwitchLockUnlock.setBackColorRes(R.color.themeRed);
            String lockUnLock = getProximityLockUnlockLevel(Main.connectedCar.getProxLock(), Main.connectedCar.getProxUnlock());
            seekBarLockUnlock.setProgress(Integer.parseInt(lockUnLock));
        } else {
            layoutLockUnlockRange.setVisibility(View.GONE);
            mSwitchLockUnlock.setBackColorRes(R.color.md_grey_300);
            mSwitchLockUnlock.setChecked(false);
        }

        boolean proximitySs = carChabiXDevice.MKGetProximitySS();
        // The start/stop block is always shown; only its texts change with the car type.
        layout_ss.setVisibility(View.VISIBLE);

        // For a car that is not self-start, the switch is labelled Smart Key and both notes are
        // replaced. For a self-start car, only the label is set, and the notes keep the layout's
        // text.
        if (!isSelfStart) {

            tv_switchText.setText("Smart Key");
            tvStartStopNote.setText(R.string.prox_smarkey_note);
            tvStartStopRangeNote.setText(R.string.prox_smartkey_range_note);
        } else {
            tv_switchText.setText("Start/Stop");
        }

        if (proximitySs) {
            layoutStartStopRange.setVisibility(View.VISIBLE);
            mSwitchStartStop.setChecked(true);
            mSwitchStartStop.setBackColorRes(R.color.themeRed);
            String startStop = getProximityStartStopLevel(Main.connectedCar.getProxStart(), Main.connectedCar.getProxStop());
            seekBarStartStop.setProgress(Integer.parseInt(startStop));
        } else {
            layoutStartStopRange.setVisibility(View.GONE);
            mSwitchStartStop.setBackColorRes(R.color.md_grey_300);
            mSwitchStartStop.setChecked(false);

        }
    }

    /**
     * Maps levels 1 to 4 to start and stop thresholds. Any other value, including 0, gets the same
     * pair as level 1.
     */
    private void SetStartStopRages(int progress) {
        switch (progress) {
            case 1:
                Start = 2;
                Stop = 7;
                break;
            case 2:
                Start = 3;
                Stop = 8;
                break;
            case 3:
                Start = 4;
                Stop = 8;
                break;
            case 4:
                Start = 5;
                Stop = 9;
                break;
            default:
                Start = 2;
                Stop = 7;
        }
    }

    /**
     * Maps levels 1 to 4 to unlock and lock thresholds. Any other value gets the same pair as
     * level 1.
     */
    private void SetLockUnlockRages(int progress) {
        switch (progress) {
            case 1:
                Unlock = 4;
                Lock = 8;
                break;
            case 2:
                Unlock = 5;
                Lock = 8;
                break;
            case 3:
                Unlock = 6;
                Lock = 8;
                break;
            case 4:
                Unlock = 6;
                Lock = 9;
                break;
            default:
                Unlock = 4;
                Lock = 8;
        }
    }

    /**
     * Inverse of SetStartStopRages. The parameters hide the int fields of the same names, so only
     * the strings are compared here. A pair that is not in the table shows as level 3.
     */
    private String getProximityStartStopLevel(String Start, String Stop) {

        if (Start.equals("2") && Stop.equals("7"))
            return "1";
        else if (Start.equals("3") && Stop.equals("8"))
            return "2";
        else if (Start.equals("4") && Stop.equals("8"))
            return "3";
        else if (Start.equals("5") && Stop.equals("9"))
            return "4";
        else
            return "3";
    }

    /**
     * Takes the lock value first and the unlock value second, which is the opposite order to the
     * fields set in SetLockUnlockRages. A pair that is not in the table shows as level 2.
     */
    private String getProximityLockUnlockLevel(String Lock, String Unlock) {

        if (Lock.equals("8") && Unlock.equals("4"))
            return "1";
        else if (Lock.equals("8") && Unlock.equals("5"))
            return "2";
        else if (Lock.equals("8") && Unlock.equals("6"))
            return "3";
        else if (Lock.equals("9") && Unlock.equals("6"))
            return "4";
        else
            return "2";
    }

    /**
     * Connection events are ignored on this screen.
     */
    @Override
    public void ConnectionResponse(int i, String s) {

    }

    /**
     * Codes 27 to 30 set the lock/unlock and start/stop flags on Main.deviceStatus, and all other
     * codes are ignored. Each update is posted to the main looper, so it also lands when the
     * response arrives after this screen was left.
     */
    @Override
    public void OperationsResponse(int i) {
        switch (i) {
            case 27:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setProximityLockUnlock(true);
                    }
                });
                break;
            case 28:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setProximityLockUnlock(false);
                    }
                });
                break;
            case 29:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setProximityStartStop(true);
                    }
                });
                break;
            case 30:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setProximityStartStop(false);
                    }
                });
                break;
        }
    }
    public void proxLockUnlockFeedback(int i) {

    }

    public void proxStartStopFeedback(int i) {

    }
    /**
     * Signal strength readings are ignored on this screen.
     */
    @Override
    public void RssiResponse(int i) {

    }
}
