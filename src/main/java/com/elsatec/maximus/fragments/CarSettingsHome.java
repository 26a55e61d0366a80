/*
 * Renders the car settings screen and turns the user's choices into commands for the device object
 * returned by DeviceInstance.getInstance(). onCreateView binds the views and restores car type,
 * self-start timer, trunk switch and locking mode from the device and shared preferences, and only
 * then attaches the trunk and seek bar listeners. Car type and locking mode changes go through a
 * chain of dialogs that ends in confirmTypeDialoge, which sends the command. Car type results come
 * back through OperationsResponse, which updates both the screen and Main.deviceStatus. Commands
 * that expect a reply first register this fragment as the listener through initListner.
 */
package com.elsatec.maximus.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dleague.carchabixlibrary.CarChabiXDevice;
import com.dleague.carchabixlibrary.responselisteners.ConnectionResponseListener;
import com.dleague.carchabixlibrary.responselisteners.OperationsResponseListener;
import com.dleague.carchabixlibrary.responselisteners.RssiResponseListner;
import com.kyleduo.switchbutton.SwitchButton;
import com.elsatec.maximus.R;
import com.elsatec.maximus.activities.Main;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.util.CONSTANTS;
import com.elsatec.maximus.util.DeviceInstance;
import com.xw.repo.BubbleSeekBar;

/**
 * Acts as all three device listeners, but only OperationsResponse does anything;
 * ConnectionResponse and RssiResponse ignore their arguments.
 */
public class CarSettingsHome extends Fragment implements ConnectionResponseListener, OperationsResponseListener, RssiResponseListner {

    /**
     * Must be set before initViews and RestoreState run, because initViews looks views up through
     * it.
     */
    private View rootView;

    @BindView(R.id.Toolbar_Top) Toolbar toolbar;
    @BindView(R.id.toolbar_title) TextView toolbarTitle;
    @BindView(R.id.security_iv) ImageView iv_security;
    @BindView(R.id.proximity_iv) ImageView iv_proximity;
    @BindView(R.id.SelfStartLayout) LinearLayout SelfStartLayout;
    @BindView(R.id.btn_carType) Button btn_carType;
    @BindView(R.id.btn_locking_mode) Button btn_lockingMode;
    @BindView(R.id.layout_locking_mode) LinearLayout layoutLockingMode;
    @BindView(R.id.seekbar_self_stater_timer) BubbleSeekBar seekbarSelfTImer;
    @BindView(R.id.security_tv) TextView tv_security;
    @BindView(R.id.proximity_tv) TextView tv_proximity;
    @BindView(R.id.keysManagement_item) LinearLayout keysManagement;
    @BindView(R.id.carType_item) LinearLayout carTypeLayout;
    @BindView(R.id.proximity_item) LinearLayout proximity;
    @BindView(R.id.securiity_item) LinearLayout security;
    @BindView(R.id.deviceInfo_item) LinearLayout deviceInfoLayout;
    @BindView(R.id.switchTrunk) SwitchButton switchTrunkBtn;
    private FragmentTransaction fragmentTransaction;
    private CarChabiXDevice mobokey;
    /**
     * Step index from progressConverter, 1 to 10; the device is sent this value minus one, so 0 to
     * 9.
     */
    private int seekBarProgress;
    /**
     * Car type picked in the type dialog and waiting for confirmation; confirmTypeDialoge reads it
     * to decide between the push and self command, and CarTypeSelf and CarTypePush set it to match
     * the device reply.
     */
    private boolean isSelfStart;
    private int islockingValue;
    /**
     * Set before opening a sub-screen so that the next getProgressOnFinally callback sends no
     * timer command; that callback clears the flag again, so it skips exactly one callback.
     */
    private boolean isSetSelfStatManual;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate and bind first: initViews reads views from rootView and from the ButterKnife
        // fields.
        rootView = inflater.inflate(R.layout.car_settings_home_fragment, container, false);
        ButterKnife.bind(this, rootView);
        // Runs before the trunk and seek bar listeners are attached, so the setChecked and
        // setProgress calls in RestoreState don't rewrite the trunk preference or send a timer
        // command.
        initViews();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Keys management is hidden and made unclickable when no car is connected.
        if(Main.connectedCar==null){
            keysManagement.setClickable(false);
            keysManagement.setVisibility(View.GONE);
        }
        fragmentTransaction = getFragmentManager().beginTransaction();
        // Stores "1" or "0", the two strings RestoreState parses back with Integer.parseInt to
        // restore the switch.
        switchTrunkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    switchTrunkBtn.setBackColorRes(R.color.themeRed);
                    CCXApplication.sharedPref.writeValue(CONSTANTS.SHARE_PREF_TRUNK, "1");
                }else{
                    switchTrunkBtn.setBackColorRes(R.color.md_grey_300);
                    CCXApplication.sharedPref.writeValue(CONSTANTS.SHARE_PREF_TRUNK, "0");
                }
            }
        });
        seekbarSelfTImer.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                seekBarProgress = progressConverter(progressFloat + "");
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                mobokey.initListner(CarSettingsHome.this, CarSettingsHome.this, CarSettingsHome.this);
                if (!isSetSelfStatManual)
                {
                    seekBarProgress = progressConverter(progressFloat + "");
                    mobokey.MKSelfStartTimer(seekBarProgress - 1);
                }
                else
                {
                    isSetSelfStatManual = false;
                }
            }
        });
        deviceInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceInfoDailoge();
            }
        });
        return rootView;
    }

    /**
     * Each sub-screen replaces this fragment in fragment_container and is added to the back stack,
     * so Back returns here and onCreateView runs again.
     */
    @OnClick(R.id.keysManagement_item) void keysManagementClick() {
        isSetSelfStatManual = true;
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, new KeysManagement(), "keys")
                .addToBackStack(null)
                .commit();
    }

    @OnClick(R.id.proximity_item) void proximityClick(){
        isSetSelfStatManual = true;
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, new Proximity(), "proximity")
                .addToBackStack(null)
                .commit();
    }

    @OnClick(R.id.securiity_item) void securityClick(){
        isSetSelfStatManual = true;
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, new Security(), "security")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Code 1 tells chnageTypeDailoge to treat the buttons as push start (left) and self start
     * (right).
     */
    @OnClick(R.id.btn_carType) void setBtn_carType() {
        chnageTypeDailoge(1, "Choose your car type", "Push Start", "Self Start");
    }
    /**
     * Code 2 tells chnageTypeDailoge to treat the buttons as single wire (left) and double wire
     * (right).
     */
    @OnClick(R.id.btn_locking_mode) void setBtn_lockingMode() {
        chnageTypeDailoge(2, "Choose your Locking Mode", "Single Wire", "Double Wire");
    }

    /**
     * Status 0 greys out Proximity and Security and makes them unclickable, and 1 restores the
     * normal color and click handling. Any other value leaves them as they are. This runs after
     * ButterKnife has bound the click handlers, so setClickable(false) here takes effect.
     */
    private void updateUI(int status) {
        if(status==0){
            proximity.setClickable(false);
            tv_proximity.setTextColor(getResources().getColor(R.color.grey_400));
            iv_proximity.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey_400), android.graphics.PorterDuff.Mode.SRC_IN);
            security.setClickable(false);
            tv_security.setTextColor(getResources().getColor(R.color.grey_400));
            iv_security.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey_400), android.graphics.PorterDuff.Mode.SRC_IN);
        }else if(status==1){
            proximity.setClickable(true);
            tv_proximity.setTextColor(getResources().getColor(R.color.normalTextColor));
            iv_proximity.setColorFilter(ContextCompat.getColor(getActivity(), R.color.normalTextColor), android.graphics.PorterDuff.Mode.SRC_IN);
            security.setClickable(true);
            tv_security.setTextColor(getResources().getColor(R.color.normalTextColor));
            iv_security.setColorFilter(ContextCompat.getColor(getActivity(), R.color.normalTextColor), android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }
    private void initViews() {
        toolbar = rootView.findViewById(R.id.Toolbar_Top);
        toolbarTitle = rootView.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Car Settings");
        String carMode = Main.connectedCar != null ? Main.connectedCar.getMode() : "";
        // Fetched before RestoreState, which reads car type, timer and locking mode from it.
        mobokey = DeviceInstance.getInstance();
        // Proximity and Security can only be opened when the connected car's mode is exactly
        // "App", so not when no car is connected.
        if(carMode.equals("App")){
            updateUI(1);
        }else{
            updateUI(0);
        }
        RestoreState();
    }

    /**
     * Mirrors the current device and preference state into the views. MKGetCarType returning true
     * means self start, which shows the timer row and loads its value from MKGetTimer(2).
     * parseFloat throws if that string isn't numeric. Any stored trunk value other than 1 shows
     * the switch as off.
     */
    private void RestoreState() {
        if (!mobokey.MKGetCarType())
        {
            SelfStartLayout.setVisibility(View.GONE);
            btn_carType.setText("Push Start");
        }
        else
        {
            SelfStartLayout.setVisibility(View.VISIBLE);
            btn_carType.setText("Self Start");
            seekbarSelfTImer.setProgress(Float.parseFloat(mobokey.MKGetTimer(2)));
        }
        int trunkValue = Integer.parseInt(CCXApplication.sharedPref.readValue(CONSTANTS.SHARE_PREF_TRUNK,"0"));
        if(trunkValue==1){
            switchTrunkBtn.setBackColorRes(R.color.themeRed);
            switchTrunkBtn.setChecked(true);
        }else{
            switchTrunkBtn.setBackColorRes(R.color.md_grey_300);
            switchTrunkBtn.setChecked(false);
        }
        // isLockingMode true is shown as Double Wire and false as Single Wire; confirmTypeDialoge
        // uses the same mapping.
        if(mobokey.isLockingMode())
        {
            btn_lockingMode.setText("Double Wire");
        }
        else
        {
            btn_lockingMode.setText("Single Wire");
        }
    }


    public void SelftTimerSet() {
        Toast.makeText(getActivity(), "Timmer Set", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the UI thread from OperationsResponse once the device reports self start, and
     * reloads the timer from the device so the bar shows its stored value.
     */
    public void CarTypeSelf() {
        isSelfStart = true;
        btn_carType.setText("Self Start");
        SelfStartLayout.setVisibility(View.VISIBLE);
        seekbarSelfTImer.setProgress(Float.parseFloat(mobokey.MKGetTimer(2)));
    }

    /**
     * Counterpart of CarTypeSelf: hides the timer row, since push start has no self-start timer.
     */
    public void CarTypePush() {
        isSelfStart = false;
        btn_carType.setText("Push Start");
        SelfStartLayout.setVisibility(View.GONE);
    }


    @Override
    public void ConnectionResponse(int i, String s) {

    }

    /**
     * Device replies may arrive off the UI thread, so every view change is posted with
     * runOnUiThread. Code 26 switches the screen to self start and code 25 to push start; both
     * clear the ACC, power and start flags in Main.deviceStatus. Code 19 posts an empty task, and
     * other codes are ignored.
     */
    @Override
    public void OperationsResponse(int i) {
        switch (i)
        {
            case 26:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CarTypeSelf();
                        Main.deviceStatus.setSelfStart(true);
                        Main.deviceStatus.setAcc(false);
                        Main.deviceStatus.setPower(false);
                        Main.deviceStatus.setStart(false);
                    }
                });
                break;
            case 25:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CarTypePush();
                        Main.deviceStatus.setSelfStart(false);
                        Main.deviceStatus.setAcc(false);
                        Main.deviceStatus.setPower(false);
                        Main.deviceStatus.setStart(false);
                        // After a switch to push start, this also sends MKAutoEngineDeadOff and
                        // clears both engine deactivation flags in the shared status.
                        mobokey.MKAutoEngineDeadOff();
                        Main.deviceStatus.setAutoEngineDeacive(false);
                        Main.deviceStatus.setEngineDeactive(false);
                    }
                });
                break;
            case 19:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;
        }
    }

    @Override
    public void RssiResponse(int i) {

    }
    /**
     * Shows a two-button chooser whose meaning depends on code. With code 1 either button records
     * isSelfStart and opens the car type confirmation with code 1. With code 2 the right button
     * (Double Wire) confirms with code 2, while the left button (Single Wire) goes first through
     * setFeedbackWire. So MKLockingMode only ever receives 2, 3 or 4 from this screen. This dialog
     * can be cancelled, which sends nothing.
     */
    private void chnageTypeDailoge(final int code ,String title, String leftText, String rightText) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.car_type_dialoge, null);
                TextView tv_title = dialogView.findViewById(R.id.tv_d_CT);
                tv_title.setText(title);
                Button btn_left = dialogView.findViewById(R.id.btn_d_CTL);
                Button btn_right = dialogView.findViewById(R.id.btn_d_CTR);
                btn_left.setText(leftText);
                btn_right.setText(rightText);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
                btn_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(code==1){
                            isSelfStart=false;
                            confirmTypeDialoge(code, "Are you sure, you want to change Car Type?");
                        }
                        else if(code==2)
                        {
                            // islockingValue is 1 for Single Wire and 2 for Double Wire.
                            islockingValue = 1;
                            setFeedbackWire();
                        }
                        dialog.dismiss();
                    }
                });
                btn_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(code==1){
                            isSelfStart=true;
                            confirmTypeDialoge(code, "Are you sure, you want to change Car Type?");
                        }
                        else if(code==2)
                        {
                            islockingValue = 2;
                            confirmTypeDialoge(code, "Are you sure, you want to change Locking Mode?");
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Second step for Single Wire: Lock confirms with code 3 and Unlock with code 4. The dialog
     * can't be cancelled, so the user has to pick one.
     */
    private void setFeedbackWire(){

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.car_type_dialoge, null);
                TextView tv_title = dialogView.findViewById(R.id.tv_d_CT);
                tv_title.setText("Select feedback wire.");
                Button btn_lock = dialogView.findViewById(R.id.btn_d_CTL);
                Button btn_unlock = dialogView.findViewById(R.id.btn_d_CTR);
                btn_lock.setText("Lock");
                btn_unlock.setText("Unlock");
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCancelable(false);
                dialog.show();
                btn_lock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmTypeDialoge(3, "Are you sure, you want to change Locking Mode?");
                        dialog.dismiss();
                    }
                });
                btn_unlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmTypeDialoge(4, "Are you sure, you want to change Locking Mode?");
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Final "Sure"/"Not Sure" step, which can't be cancelled; only "Sure" (the left button) sends
     * anything, and "Not Sure" just dismisses.
     */
    private void confirmTypeDialoge(final int code, String title){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.car_type_dialoge, null);
                TextView tv_title = dialogView.findViewById(R.id.tv_d_CT);
                tv_title.setText(title);
                Button btn_ok_okDailoge = dialogView.findViewById(R.id.btn_d_CTL);
                Button btn_cancel_okDailoge = dialogView.findViewById(R.id.btn_d_CTR);
                btn_ok_okDailoge.setText("Sure");
                btn_cancel_okDailoge.setText("Not Sure");
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCancelable(false);
                dialog.show();
                btn_ok_okDailoge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // For car type, the command is sent with this fragment registered as
                        // listener; the button text changes only when OperationsResponse gets code
                        // 26 or 25, not here.
                        if(code==1){
                            mobokey.initListner(CarSettingsHome.this, CarSettingsHome.this, CarSettingsHome.this);
                            if (!isSelfStart)
                            {
                                mobokey.MKCarTypePush();
                            }
                            else if (isSelfStart)
                            {
                                mobokey.MKCarTypeSelf();
                            }

                        }
                        else
                        {
                            // For locking mode, the code (2, 3 or 4) is sent, the UI thread is
                            // blocked for 500 ms, and then isLockingMode is read back. So the
                            // button label shows what the device reports after that wait, not
                            // simply the option the user picked.
                            mobokey.MKLockingMode(code);
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if(mobokey.isLockingMode()){
                                btn_lockingMode.setText("Double Wire");
                            }else{
                                btn_lockingMode.setText("Single Wire");
                            }
                        }
                        dialog.dismiss();
                    }
                });
                btn_cancel_okDailoge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Shows name, serial, firmware and MAC. The builder is made non-cancelable, but
     * dialog.setCancelable(true) is called after create, so the dialog can still be closed with
     * Back as well as with OK.
     */
    private void deviceInfoDailoge()
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_device_info, null);
                TextView tv_title = dialogView.findViewById(R.id.title_singleKeyInput);
                tv_title.setText("Device Information");
                Button btn_ok_okDailoge = dialogView.findViewById(R.id.infoBtnOk);
                TextView tv_deviceName = dialogView.findViewById(R.id.d_name);
                // The device name comes from a string resource, not from the device; serial and
                // firmware are read from the device object.
                tv_deviceName.setText(getActivity().getResources().getString(R.string.DeviceName));
                TextView tv_deviceSerial = dialogView.findViewById(R.id.d_serial);
                tv_deviceSerial.setText(mobokey.getSerialNumber());
                TextView tv_deviceFirmware = dialogView.findViewById(R.id.d_firmware);
                tv_deviceFirmware.setText(mobokey.getFirmware());
                TextView tv_deviceMac = dialogView.findViewById(R.id.d_manufacturer);
                // Although the view is named for the manufacturer field, it shows the connected
                // car's MAC, and nothing without one.
                tv_deviceMac.setText(Main.connectedCar != null ? Main.connectedCar.getMac() : "");
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
                btn_ok_okDailoge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }
    /**
     * Maps the seek bar's float, passed as its string form, to a step from 1 to 10. Matching is by
     * exact text, so only the ten listed strings match; any other value, such as "0.3", falls back
     * to 3. For example, "2.5" gives 10, which getProgressOnFinally sends as 9.
     */
    private int progressConverter(String progress) {
        int seekbarProgress = 3;
        switch (progress) {
            case "0.2":
                seekbarProgress = 1;
                break;
            case "0.5":
                seekbarProgress = 2;
                break;
            case "0.7":
                seekbarProgress = 3;
                break;
            case "1.0":
                seekbarProgress = 4;
                break;
            case "1.2":
                seekbarProgress = 5;
                break;
            case "1.5":
                seekbarProgress = 6;
                break;
            case "1.7":
                seekbarProgress = 7;
                break;
            case "2.0":
                seekbarProgress = 8;
                break;
            case "2.2":
                seekbarProgress = 9;
                break;
            case "2.5":
                seekbarProgress = 10;
                break;
        }
        return seekbarProgress;
    }

}
