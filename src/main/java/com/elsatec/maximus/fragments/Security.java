/*
 * Shows and changes two car security settings: auto-lock, and auto engine kill with its timer. The
 * switch and timer states are restored from the shared CarChabiXDevice when the view is built,
 * before any listener is attached. Each toggle, and each final move of the timer seek bar,
 * registers this fragment as the device listener and then sends the matching MK command.
 * OperationsResponse then records the confirmed flags on Main.deviceStatus on the main thread.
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
import android.widget.TextView;

import com.dleague.carchabixlibrary.CarChabiXDevice;
import com.dleague.carchabixlibrary.responselisteners.ConnectionResponseListener;
import com.dleague.carchabixlibrary.responselisteners.OperationsResponseListener;
import com.dleague.carchabixlibrary.responselisteners.RssiResponseListner;
import com.kyleduo.switchbutton.SwitchButton;
import com.elsatec.maximus.R;
import com.elsatec.maximus.activities.Main;
import com.elsatec.maximus.util.DeviceInstance;
import com.xw.repo.BubbleSeekBar;

public class Security extends Fragment implements ConnectionResponseListener,
        OperationsResponseListener, RssiResponseListner {

    private SwitchButton switchAutoLock;
    private SwitchButton switchEngineKill;
    private BubbleSeekBar seekBarEngineKillTimer;
    private View rootView;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private LinearLayout layoutSecurityTimmer;
    private CarChabiXDevice carChabiXDevice;
    private LinearLayout layout_security;
    /**
     * Timer value in the units sent to MKEngineKillTimer, equal to the seek bar progress divided
     * by ten. It is reset to 0 each time the view is built.
     */
    private int EngineKillTimer;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.security_fragment, container, false);
        // The switches are set inside init before any listener exists, so restoring state does not
        // send commands to the device.
        init();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        switchEngineKill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Registers this fragment again before each command, so the reply is sent to this
                // screen's OperationsResponse.
                carChabiXDevice.initListner(Security.this, Security.this, Security.this);

                if (isChecked) {
                    layoutSecurityTimmer.setVisibility(View.VISIBLE);
                    switchEngineKill.setBackColorRes(R.color.themeRed);
                    // Turning the kill on also shows the timer row, so the timer can only be
                    // changed while the feature is on.
                    carChabiXDevice.MKAutoEngineDeadOn();
                } else {
                    layoutSecurityTimmer.setVisibility(View.GONE);
                    switchEngineKill.setBackColorRes(R.color.md_grey_300);
                    carChabiXDevice.MKAutoEngineDeadOff();
                }
            }
        });

        seekBarEngineKillTimer.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                // Integer division drops the remainder: progress 35 gives 3, and 9 gives 0.
                EngineKillTimer = progress / 10;
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                // The timer can change without any switch toggle, so the listener is registered
                // again here too. Only this final callback sends the value to the device.
                carChabiXDevice.initListner(Security.this, Security.this, Security.this);

                EngineKillTimer = progress / 10;
                carChabiXDevice.MKEngineKillTimer(EngineKillTimer);

            }
        });

        switchAutoLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                carChabiXDevice.initListner(Security.this, Security.this, Security.this);

                if (isChecked) {
                    switchAutoLock.setBackColorRes(R.color.themeRed);
                    carChabiXDevice.MKAutoLockOn();
                } else {
                    switchAutoLock.setBackColorRes(R.color.md_grey_300);
                    carChabiXDevice.MKAutoLockOff();
                }
            }
        });
        return rootView;
    }

    private void init() {
        toolbar = rootView.findViewById(R.id.Toolbar_Top);
        toolbarTitle = rootView.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Security");
        carChabiXDevice = DeviceInstance.getInstance();
        layout_security = rootView.findViewById(R.id.layout_secutiry);
        layoutSecurityTimmer = rootView.findViewById(R.id.SecurityTimmer);
        switchAutoLock = rootView.findViewById(R.id.switchLockOnDiscount);
        toolbarTitle = rootView.findViewById(R.id.toolbar_title);
        switchEngineKill = rootView.findViewById(R.id.switchEngineKill);
        seekBarEngineKillTimer = rootView.findViewById(R.id.seekbar_EngineKillTimer);

        EngineKillTimer = 0;
        restoreState();
    }

    private void restoreState() {
        switchAutoLock.setEnabled(true);
        switchEngineKill.setEnabled(true);

        if (carChabiXDevice.MKGetAutoLock()) {
            switchAutoLock.setChecked(true);
            switchAutoLock.setBackColorRes(R.color.themeRed);
        } else {
            switchAutoLock.setChecked(false);
            switchAutoLock.setBackColorRes(R.color.md_grey_300);
        }

        // The security block is made visible only for self-start cars and is never hidden here, so
        // other cars keep the layout's default visibility.
        if (Main.deviceStatus.isSelfStart()) {
            layout_security.setVisibility(View.VISIBLE);
        }
        if (carChabiXDevice.MKGetSecurity()) {
            switchEngineKill.setChecked(true);
            switchEngineKill.setBackColorRes(R.color.themeRed);
            layoutSecurityTimmer.setVisibility(View.VISIBLE);
            // The progress is the timer string returned by the device, parsed as is. A string that
            // is not a number would throw NumberFormatException.
            seekBarEngineKillTimer.setProgress(Integer.parseInt(carChabiXDevice.MKGetTimer(1)));
        } else {
            switchEngineKill.setChecked(false);
            switchEngineKill.setBackColorRes(R.color.md_grey_300);
            layoutSecurityTimmer.setVisibility(View.GONE);
        }
    }

    /**
     * Connection events are ignored on this screen.
     */
    @Override
    public void ConnectionResponse(int i, String s) {

    }

    /**
     * Codes 21 to 24 set the auto-lock and auto engine-deactivate flags. Code 19 posts a runnable
     * that does nothing, and other codes are ignored. Updates are posted to the main looper, so
     * they also land after this screen was left.
     */
    @Override
    public void OperationsResponse(int i) {
        switch (i) {
            case 19:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                break;
            case 21:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setAutoLock(true);
                    }
                });
                break;
            case 22:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setAutoLock(false);
                    }
                });
                break;
            case 23:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setAutoEngineDeacive(true);
                    }
                });
                break;
            case 24:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setAutoEngineDeacive(false);
                    }
                });
                break;

        }
    }

    public void autoLockFeedback(int i) {

    }

    public void engineKillTimmerFeedback() {

    }

    public void autoEngineKillFeedback(int i) {

    }

    /**
     * Signal strength readings are ignored on this screen.
     */
    @Override
    public void RssiResponse(int i) {

    }
}
