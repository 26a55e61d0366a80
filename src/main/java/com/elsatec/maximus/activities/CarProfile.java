/*
 * Shows one car's profile screen and sends that car's commands. It reads a CarDataModel from the
 * launching intent's "carProfile" extra and compares its MAC with the shared Main.connectedCar to
 * decide whether this car is the connected one. When it is, the screen offers disconnect, the
 * App/Remote mode radio group and the engine-deactivate switch, each driving the shared
 * CarChabiXDevice from DeviceInstance. Otherwise the connection row looks up a bonded Bluetooth
 * device with the car's MAC and hands it back to the caller as the activity result. Before each
 * command the activity registers itself through initListner, so connection and operation callbacks
 * come back here; those callbacks update the shared Main.deviceStatus and react to disconnects.
 */
package com.elsatec.maximus.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dleague.carchabixlibrary.CarChabiXDevice;
import com.dleague.carchabixlibrary.responselisteners.ConnectionResponseListener;
import com.dleague.carchabixlibrary.responselisteners.OperationsResponseListener;
import com.dleague.carchabixlibrary.responselisteners.RssiResponseListner;
import com.kyleduo.switchbutton.SwitchButton;
import com.elsatec.maximus.R;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.models.CarDataModel;
import com.elsatec.maximus.util.CONSTANTS;
import com.elsatec.maximus.util.DeviceInstance;
import com.elsatec.maximus.util.SmartDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CarProfile extends AppCompatActivity implements ConnectionResponseListener, OperationsResponseListener, RssiResponseListner{

    @BindView(R.id.carProfileToolbar)
    Toolbar toolbar;

    @BindView(R.id.carProfileName)
    TextView carName;

    @BindView(R.id.carSettings)
    LinearLayout carSettings;

    @BindView(R.id.changeCarName)
    LinearLayout changeCarName;

    @BindView(R.id.operationalMode)
    LinearLayout operationalMode;

    @BindView(R.id.layout_engineDeactivate)
    LinearLayout layoutEngineDeactivate;

    @BindView(R.id.layout_connection_status)
    LinearLayout connectionStatusLayout;

    @BindView(R.id.p_tv_1)
    TextView tv_connectionStatus;

    @BindView(R.id.p_iv_1)
    ImageView bluetoothImage;

    @BindView(R.id.tv_carSettings)
    TextView tv_carSettings;

    @BindView(R.id.iv_carSttings)
    ImageView iv_carSettings;

    @BindView(R.id.switch_engineDeactivate)
    SwitchButton switchEngineDeactivate;

    @BindView(R.id.layout_carShare)
    LinearLayout carShareLayout;

    @BindView(R.id.layout_carLocation)
    LinearLayout carLocationLayout;

    @BindView(R.id.p_iv_2)
    ImageView share_iv;

    @BindView(R.id.p_iv_3)
    ImageView location_iv;

    @BindView(R.id.p_tv_2)
    TextView tv_share;

    @BindView(R.id.p_tv_3)
    TextView tv_location;

    @BindView(R.id.iv_changeCarName)
    ImageView iv_changeCarName;

    @BindView(R.id.tv_changeCarName)
    TextView tv_changeCarName;

    @BindView(R.id.mainOperation)
    LinearLayout mainOperatinLayout;

    /**
     * Looked up with findViewById in myCarsInit rather than bound, and given its listener only at
     * the end of setMyCarView.
     */
    private RadioGroup modeSwitch;
    /**
     * Shared device instance set in init(); setMyCarView already reads getIsEngineKill from it, so
     * init must run first.
     */
    private CarChabiXDevice carchabix;
    /**
     * Rebuilt from scratch by getPairedMoboKey on every Connect tap, so it holds only the bonded
     * devices seen at that moment.
     */
    private List<BluetoothDevice> pairedMoboKeys;
    /**
     * True only when Main.connectedCar has this profile's MAC; it decides whether the connection
     * row disconnects or connects and whether CarSettings may open.
     */
    private boolean isConnected;
    /**
     * Null when the intent carries no "carProfile" parcel; setMyCarView then greys out every
     * action row.
     */
    private CarDataModel carProfileData;
    private SmartDialogBuilder smartDialogBuilder;
    private String mode;
    private boolean isOwner;
    /**
     * Static, so it is shared by every CarProfile instance. Any code that sets it true makes the
     * next onResume clear it and close the screen; myCarsInit resets it to false on each creation.
     */
    public static boolean doFinish=false;
    private boolean isAppMode;
    /**
     * Set just before MKDisconnect so that ConnectionResponse case 0 can tell a disconnect the
     * user asked for (stay on the screen and restyle it) from any other disconnect (close the
     * screen).
     */
    private boolean isManualDisconnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_profile);
        // Binding must come before init and setMyCarView, because both touch the @BindView fields.
        ButterKnife.bind(this);
        init();
        setMyCarView();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onStop() {
        // Finishing on every stop means that opening UserProfile, CarSettings, ContactUs,
        // CarParkLocation or the share chooser also ends this activity. Each return builds a fresh
        // profile from new intent data.
        super.onStop();
        finish();
    }

    /**
     * Runs in three steps. It first selects the stored mode in the radio group, then styles the
     * screen for one of three cases (connected car, other car, no profile data), and only then
     * attaches the listeners. Because the listeners come last, the initial setChecked calls send
     * no MKSwitchMode or engine command.
     */
    private void setMyCarView() {
        carProfileData = getIntent().getExtras().getParcelable("carProfile");

        if (carProfileData != null){
            mode = carProfileData.getMode();
        }
        myCarsInit();
        if (carProfileData != null) {
            // Only the connected car itself shows as connected; another car's profile offers Connect.
            if (Main.connectedCar != null && Main.connectedCar.getMac().equals(carProfileData.getMac())) {
                isConnected = true;
                carSettings.setClickable(true);
                carName.setText(carProfileData.getCarName());
                operationalMode.setVisibility(View.VISIBLE);
                layoutEngineDeactivate.setVisibility(View.VISIBLE);
                if (Main.deviceStatus != null) {
                    // Main.deviceStatus sets the switch first, but the branch just below always
                    // overrides it with the device's getIsEngineKill. The device value therefore
                    // decides both the final checked state and the colour: red when killed, grey
                    // otherwise.
                    switchEngineDeactivate.setChecked(Main.deviceStatus.isEngineDeactive());
                }
                if (carchabix.getIsEngineKill()) {
                    switchEngineDeactivate.setBackColorRes(R.color.themeRed);
                    switchEngineDeactivate.setChecked(true);
                } else {
                    switchEngineDeactivate.setBackColorRes(R.color.md_grey_300);
                    switchEngineDeactivate.setChecked(false);
                }
                // In the connected state the row acts as a disconnect action, so it shows the
                // disabled-Bluetooth icon and a red "Disconnect" label.
                bluetoothImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_bluetooth_disabled));
                tv_connectionStatus.setTextColor(getResources().getColor(R.color.md_red_600));
                tv_connectionStatus.setText("Disconnect");
                // The engine-deactivate row stays visible only when the device reports self start;
                // onResume repeats this check each time the screen returns.
                if (!Main.deviceStatus.isSelfStart()){
                    layoutEngineDeactivate.setVisibility(View.GONE);
                }
            } else {
                isConnected = false;
                carName.setText(carProfileData.getCarName());
                operationalMode.setVisibility(View.GONE);
                layoutEngineDeactivate.setVisibility(View.GONE);
                bluetoothImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_bluetooth_enable));
                tv_connectionStatus.setTextColor(getResources().getColor(R.color.md_green_600));
                tv_connectionStatus.setText("Connect");
                carSettings.setClickable(false);
                tv_carSettings.setTextColor(getResources().getColor(R.color.grey_400));
                iv_carSettings.setColorFilter(ContextCompat.getColor(this, R.color.grey_400), PorterDuff.Mode.SRC_IN);

            }
        }

        else {
            // With no profile data, every action row (connection, settings, share, location,
            // rename) is made non-clickable and tinted grey. Only user profile and about-us stay
            // usable.
            isConnected = false;
            operationalMode.setVisibility(View.GONE);
            layoutEngineDeactivate.setVisibility(View.GONE);
            carShareLayout.setClickable(false);
            carSettings.setClickable(false);
            changeCarName.setClickable(false);
            connectionStatusLayout.setClickable(false);
            bluetoothImage.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_400), PorterDuff.Mode.SRC_IN);
            tv_connectionStatus.setTextColor(getResources().getColor(R.color.md_grey_400));
            tv_connectionStatus.setText("Connect");
            tv_carSettings.setTextColor(getResources().getColor(R.color.md_grey_400));
            iv_carSettings.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_400), PorterDuff.Mode.SRC_IN);
            carShareLayout.setClickable(false);
            share_iv.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_400), PorterDuff.Mode.SRC_IN);
            tv_share.setTextColor(getResources().getColor(R.color.md_grey_400));
            carLocationLayout.setClickable(false);
            location_iv.setColorFilter(ContextCompat.getColor(this, R.color.md_grey_400), PorterDuff.Mode.SRC_IN);
            tv_location.setTextColor(getResources().getColor(R.color.md_grey_400));
            tv_changeCarName.setTextColor(getResources().getColor(R.color.grey_400));
            iv_changeCarName.setColorFilter(ContextCompat.getColor(this, R.color.grey_400), PorterDuff.Mode.SRC_IN);
        }

        // Reacts to the user picking App or Remote. Both branches store the new mode on the model
        // and in the local database, keyed by the car's MAC.
        modeSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup poGroup, final int piCheckedId) {
                RadioButton selectedRbt = findViewById(piCheckedId);

                if(carProfileData != null){
                    carchabix.initListner(CarProfile.this, CarProfile.this,CarProfile.this);
                    // The match is on the button's visible text, so the labels must be exactly
                    // "App" and "Remote"; any other label changes nothing in the mode.
                    if(selectedRbt.getText().toString().equals("App")){
                        // Restore the settings saved when switching to remote mode
                        String mkSettings = CCXApplication.sharedPref.readValue(CONSTANTS.SHARE_PREF_MODE_SETTINGS, "0");
                        // "0" is the default when no settings were saved by a Remote switch. In
                        // that case no MKSwitchMode is sent and only the stored mode changes.
                        if(!mkSettings.equals("0")) {
                            carchabix.MKSwitchMode(1, mkSettings);
                        }
                        isAppMode= true;
                        carProfileData.setMode("App");
                        CCXApplication.localDbOperations.updateMode(carProfileData.getMac(), carProfileData.getMode());

                    }else if (selectedRbt.getText().toString().equals("Remote")){
                        // Reads the device's current settings and saves them to shared preferences
                        // before switching with code 0, so that a later switch back to App can
                        // resend them with code 1.
                        String mkSettings = carchabix.getMKSettings();
                        CCXApplication.sharedPref.writeValue(CONSTANTS.SHARE_PREF_MODE_SETTINGS, mkSettings);
                        carchabix.MKSwitchMode(0, mkSettings);

                        isAppMode= false;
                        carProfileData.setMode("Remote");
                        CCXApplication.localDbOperations.updateMode(carProfileData.getMac(), carProfileData.getMode());

                    }
                    // Keeps the shared Main.connectedCar the same object as this edited model, so
                    // other screens see the new mode.
                    if (Main.connectedCar.getMac().equals(carProfileData.getMac())) {
                        Main.connectedCar = carProfileData;
                    }
                }
            }
        });

        // Checking the switch only opens the confirmation dialog; MKEngineDeadOn is sent from its
        // Yes button. Unchecking sends MKEngineDeadOff at once. Pressing No calls
        // setChecked(false), which re-enters this listener with false and so also sends
        // MKEngineDeadOff.
        switchEngineDeactivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                carchabix.initListner(CarProfile.this, CarProfile.this,CarProfile.this);
                if(isChecked){
                    alertDialogSure();
                }else {
                    switchEngineDeactivate.setBackColorRes(R.color.md_grey_300);
                    carchabix.MKEngineDeadOff();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isConnected){
            if (Main.deviceStatus.isSelfStart()){
                layoutEngineDeactivate.setVisibility(View.VISIBLE);
                // The listeners are already attached here, so the value is set without an event:
                // only the user's own switch opens the confirmation dialog or sends MKEngineDeadOff.
                switchEngineDeactivate.setCheckedNoEvent(Main.deviceStatus.isEngineDeactive());
            }
            else {
                layoutEngineDeactivate.setVisibility(View.GONE);
            }
        }

        // Main.backToMain is consumed here: the shared connection is cleared, otherDisconnection
        // is raised and the screen closes. The flag is then reset so it is acted on only once.
        if(Main.backToMain){
            Main.connectedCar = null;
            isConnected = false;
            Main.otherDisconnection = true;
            finish();
            Main.backToMain = false;
        }
        if(doFinish){
            doFinish = false;
            finish();}

    }

    /**
     * Must run before setMyCarView, which uses both carchabix and smartDialogBuilder.
     */
    private void init() {
        CCXApplication.setStatusNavigationBar(this);
        carchabix = DeviceInstance.getInstance();
        smartDialogBuilder = new SmartDialogBuilder(CarProfile.this);
    }

    /**
     * Any mode other than "App", null included, selects Remote. For example, "Remote" or "" both
     * check rb_remote and leave isAppMode false.
     */
    private void myCarsInit() {

        doFinish = false;
        modeSwitch = this.findViewById(R.id.rbg);
        if(mode!= null) {
            if (mode.equals("App")) {
                isAppMode = true;
                ((RadioButton) modeSwitch.findViewById(R.id.rb_app)).setChecked(true);
            } else {
                isAppMode = false;
                ((RadioButton) modeSwitch.findViewById(R.id.rb_remote)).setChecked(true);
            }
        }
        else {
            isAppMode = false;
            ((RadioButton) modeSwitch.findViewById(R.id.rb_remote)).setChecked(true);
        }
        isConnected = false;
        isOwner = false;
    }

    /**
     * Keeps only bonded devices whose name equals the DeviceName string resource; devices with a
     * null or empty name are skipped before the comparison. The result is left in pairedMoboKeys
     * rather than returned.
     */
    private void getPairedMoboKey() {
        this.pairedMoboKeys = new ArrayList<>();
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for(BluetoothDevice device: pairedDevices){
            if(device.getName() != null && !device.getName().isEmpty()) {
                if(device.getName().equals(getResources().getString(R.string.DeviceName))){
                    pairedMoboKeys.add(device);
                }
            }
        }
    }



    @OnClick(R.id.layoutUserProfile)
    void setUserProfileClick(){
        startActivity(new Intent(this, UserProfile.class));
    }


    /**
     * When connected, this sends MKDisconnect and shows a loading dialog; ConnectionResponse case
     * 0 later ends it. When not connected and no other car is connected, it returns the bonded
     * device whose address equals this car's MAC. If none matches, the tap does nothing. If
     * another car is connected, a failure dialog names it and closes after 2000 ms.
     */
    @OnClick(R.id.layout_connection_status)
    void connectCarClick(){

        if(isConnected){
            // Re-registers this activity as the listener so the disconnect callback arrives here
            // and not at an earlier screen.
            carchabix.initListner(CarProfile.this, CarProfile.this,CarProfile.this);
            isManualDisconnect = true;
            carchabix.MKDisconnect(false);
            smartDialogBuilder.loadingDialog("Disconnecting...");

        }else{
            if(Main.connectedCar == null) {
                // Cleared before handing back a device, since the connect that follows is not an
                // unexpected disconnection.
                Main.otherDisconnection=false;
                getPairedMoboKey();
                for (BluetoothDevice device : pairedMoboKeys) {
                    if (device.getAddress().equals(carProfileData.getMac())) {
                        returnToMain(false, device);
                        break;
                    }
                }
            }
            else {
                smartDialogBuilder.failedDialog("You're already connected with "+Main.connectedCar.getCarName()+".");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        smartDialogBuilder.dismissDialog();
                    }
                }, 2000);

            }

        }
    }

    /**
     * Sets RESULT_OK with the chosen device under "bleDevice" and the flag under "isNewDevice",
     * then finishes so the launching activity can read them. Every call in this class passes
     * false.
     */
    private void returnToMain(boolean isNewDevice, BluetoothDevice device) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("isNewDevice", isNewDevice);
        returnIntent.putExtra("bleDevice", device);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    /**
     * Builds a plain-text share message and opens the system chooser.
     */
    @OnClick(R.id.layout_carShare)
    void shareCarClick() {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "iKey Share");
        // "0.00", or "0" as a car is stored before any fix, marks an unknown position. If either
        // coordinate equals one, the location link is left out; with lat "24.86" and lon "67.00"
        // the link ends in q=24.86,67.00.
        String regularKey="", lat="0.00", lon="0.00";
        if(carProfileData != null){
            lat =  carProfileData.getLat();
            lon = carProfileData.getLon();
            // The regular key is read from shared preferences under the car's MAC, with "1010" as
            // the default. For a stored key of "4321" the line reads "Regular Key: 4321" followed
            // by a newline. With no profile data the key line is left out and both coordinates
            // stay "0.00", so no link is added either.
            regularKey="Regular Key: "+ CCXApplication.sharedPref.readValue(carProfileData.getMac(), "1010")+"\n";
        }


        intent.putExtra(Intent.EXTRA_TEXT, "Pairing Pin: 123456 \n"+regularKey + ((lat.equals("0.00") || lon.equals("0.00") || lat.equals("0") || lon.equals("0"))? "" : "Parked Location: https://maps.google.com/maps?q="+lat+","+lon));
        startActivity(Intent.createChooser(intent, "Maximus iKey Share"));
    }

    @OnClick(R.id.layout_carLocation)
    void carLocationClick() {
        // Passes the whole profile parcel as "carData"; the row is non-clickable when that profile
        // is null.
        Intent intent = new Intent(this, CarParkLocation.class);
        intent.putExtra("carData", carProfileData);
        startActivity(intent);
    }

    @OnClick(R.id.changeCarName)
    void changeNameClick(){
        alertDialougeChangeName();
    }

    @OnClick(R.id.carSettings)
    void carSettingsClick(){

            // Checks isConnected as well as the row's clickable state, so CarSettings opens only
            // for the connected car.
            if(isConnected) {
                startActivity(new Intent(this, CarSettings.class));
            }

    }

    @OnClick(R.id.layout_about_us)
    void setAboutUs(){
        startActivity(new Intent(this, ContactUs.class));
    }

    /**
     * Opens a rename dialog. Input is capped at 15 characters by the length filter, and an empty
     * name shows an error while the dialog stays open. Only the exact empty string is refused, so
     * a name of spaces passes.
     */
    public void alertDialougeChangeName() {


        AlertDialog.Builder builder = new AlertDialog.Builder(CarProfile.this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_single_key, null);
        final TextInputLayout textInputLayout = dialogView.findViewById(R.id.til_single_key);
        final EditText carNameInput = dialogView.findViewById(R.id.et_singleKey);

        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(15);
        carNameInput.setFilters(filterArray);
        carNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        textInputLayout.setHint("Car Name");
        builder.setView(dialogView);

        Button btnDone = dialogView.findViewById(R.id.btnDone_singleKeyInput);
        Button btnCancel = dialogView.findViewById(R.id.btnCancle_singleKeyInput);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String carname=carNameInput.getText().toString();
                if(!carname.equals(""))
                {
                    // The save order is model, then local database by MAC, then the shared
                    // connected car if the MACs match, then the title text, and finally dismissing
                    // with a snackbar.
                    String oldName= carProfileData.getCarName();
                    carProfileData.setCarName(carname);
                    CCXApplication.localDbOperations.updateNewName(carProfileData.getMac(),carProfileData.getCarName());

                    if(Main.connectedCar != null) {
                        if (Main.connectedCar.getMac().equals(carProfileData.getMac())) {
                            Main.connectedCar = carProfileData;
                        }
                    }
                    carName.setText(carname);

                    dialog.dismiss();
                    carNameChangeSuccess();
                }
                else
                {

                    textInputLayout.setError("Name can't be empty!");

                }
            }

        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


    }


    /**
     * Confirms engine deactivation. The dialog cannot be cancelled by back or an outside tap, so
     * the checked switch is resolved only by Yes or No.
     */
    public void alertDialogSure() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.car_type_dialoge, null);

        TextView msg = dialogView.findViewById(R.id.tv_d_CT);
        msg.setText("Are you sure, you want to Deactivate Engine?");
        Button btnYes = dialogView.findViewById(R.id.btn_d_CTL);
        Button btnNo = dialogView.findViewById(R.id.btn_d_CTR);

        btnYes.setText("Yes");
        btnNo.setText("No");

        builder.setView(dialogView);


        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.show();


        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the switch red at once. The device's own report, operation 10, later marks
                // deactivation in Main.deviceStatus.
                switchEngineDeactivate.setBackColorRes(R.color.themeRed);
                carchabix.MKEngineDeadOn();
                dialog.dismiss();

            }

        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchEngineDeactivate.setChecked(false);
                dialog.dismiss();

            }
        });

    }

    /**
     * Shown only after a non-empty name has been saved.
     */
    public void carNameChangeSuccess(){
        Snackbar.make(findViewById(android.R.id.content), "Car name changed successfully!", Snackbar.LENGTH_LONG).show();
    }

    /**
     * RSSI readings get no handling on this screen.
     */
    @Override
    public void RssiResponse(int RSSIdB) {

    }

    /**
     * Each case moves to the UI thread through runOnUiThread before touching views or the shared
     * Main fields.
     */
    @Override
    public void ConnectionResponse(int response, String message) {
        // 0 = disconnected, 1 = connecting, 2 = connected
        switch (response) {
            case 0:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("CarProfile: ", "Disconnected");
                        // A user-requested disconnect greys the settings row and raises
                        // otherDisconnection at once. The connected car is cleared, the row
                        // restyled to a green "Connect" and the "Disconnecting..." dialog
                        // dismissed after a 3000 ms delay.
                        if(isManualDisconnect) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    Main.connectedCar = null;
                                    isConnected = false;
                                    operationalMode.setVisibility(View.GONE);
                                    layoutEngineDeactivate.setVisibility(View.GONE);
                                    bluetoothImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_bluetooth_enable));
                                    tv_connectionStatus.setTextColor(getResources().getColor(R.color.md_green_600));
                                    tv_connectionStatus.setText("Connect");

                                    smartDialogBuilder.dismissDialog();
                                }
                            }, 3000);
                            carSettings.setClickable(false);
                            tv_carSettings.setTextColor(getResources().getColor(R.color.grey_400));
                            iv_carSettings.setColorFilter(ContextCompat.getColor(CarProfile.this, R.color.grey_400), PorterDuff.Mode.SRC_IN);
                            Main.otherDisconnection=true;
                        }
                        else
                        {
                            // Any disconnect the user did not ask for clears the shared
                            // connection, raises otherDisconnection and closes the screen.
                            Main.connectedCar = null;
                            isConnected = false;
                            Main.otherDisconnection=true;
                            CarProfile.this.finish();
                        }

                    }
                });
                break;

            // The connected and connecting states are only logged; the screen's layout does not
            // change.
            case 2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("CarProfile: ", "Connected");

                    }
                });
                break;
            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("CarProfile: ", "Connecting");

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Each handled code sets flags on Main.deviceStatus on the UI thread, and codes not listed are
     * ignored. These flags are what onResume and setMyCarView read back, for example
     * isEngineDeactive for the switch.
     */
    @Override
    public void OperationsResponse(int operation) {

        // Mirror the reported operation result into the shared device status
        switch (operation) {

            case 9:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setLock(false);
                        Main.deviceStatus.setUnlock(true);
                    }
                });
                break;

            // Code 10 marks the engine deactivated and clears power, start and acc together; code
            // 11 clears only the deactivated flag.
            case 10:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setEngineDeactive(true);
                        Main.deviceStatus.setPower(false);
                        Main.deviceStatus.setStart(false);
                        Main.deviceStatus.setAcc(false);
                    }
                });
                break;

            case 11:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setEngineDeactive(false);
                    }
                });
                break;

            case 12:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setAcc(true);
                    }
                });
                break;

            case 13:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setAcc(false);
                    }
                });
                break;

            case 14:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setPower(true);
                    }
                });
                break;

            // Code 15 clears acc, power and start all together, while code 18 clears only power
            // and start and leaves acc unchanged.
            case 15:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setAcc(false);
                        Main.deviceStatus.setPower(false);
                        Main.deviceStatus.setStart(false);
                    }
                });
                break;

            case 16:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setStart(true);
                    }
                });
                break;

            // Code 17 sets power and start together, whereas code 16 sets only start and code 14
            // sets only power.
            case 17:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setPower(true);
                        Main.deviceStatus.setStart(true);
                    }
                });
                break;

            case 18:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setPower(false);
                        Main.deviceStatus.setStart(false);
                    }
                });
                break;

            // Codes 21 to 30 come in set/clear pairs, one pair per flag: autoLock (21/22),
            // autoEngineDeacive (23/24), proximityLockUnlock (27/28) and proximityStartStop
            // (29/30).
            case 21:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setAutoLock(true);
                    }
                });
                break;

            case 22:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setAutoLock(false);
                    }
                });
                break;

            case 23:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setAutoEngineDeacive(true);
                    }
                });
                break;

            case 24:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setAutoEngineDeacive(false);
                    }
                });
                break;

            case 27:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setProximityLockUnlock(true);
                    }
                });
                break;

            case 28:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setProximityLockUnlock(false);
                    }
                });
                break;

            case 29:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setProximityStartStop(true);
                    }
                });
                break;

            case 30:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.deviceStatus.setProximityStartStop(false);
                    }
                });
                break;

            default:
                break;
        }

    }
}
