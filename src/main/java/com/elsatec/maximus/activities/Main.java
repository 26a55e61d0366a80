/*
 * Drives a single-screen remote for one Bluetooth car unit: it connects to a chosen device, checks
 * its regular key, mirrors the unit's reported state on the buttons, and issues lock, start and
 * security commands. Device events arrive through ConnectionResponse, OperationsResponse and
 * RssiResponse, and each callback updates the shared deviceStatus and proximity flags before
 * redrawing through setConnectionStatus and the button backgrounds. Every RSSI reading goes to
 * proximityOperation on a background task, which averages 170 samples and can lock, unlock, start
 * or stop the car by distance. A bound ForegroundService takes over only while the activity is
 * stopped with a car connected.
 */
package com.elsatec.maximus.activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.dleague.carchabixlibrary.CarChabiXDevice;
import com.dleague.carchabixlibrary.responselisteners.ConnectionResponseListener;
import com.dleague.carchabixlibrary.responselisteners.OperationsResponseListener;
import com.dleague.carchabixlibrary.responselisteners.RssiResponseListner;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kyleduo.switchbutton.SwitchButton;
import com.patloew.rxlocation.RxLocation;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.elsatec.maximus.R;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.models.BluetoothDistance;
import com.elsatec.maximus.models.CarDataModel;
import com.elsatec.maximus.models.ConnectionCredentials;
import com.elsatec.maximus.models.DeviceStatus;
import com.elsatec.maximus.models.LocationUpdateListener;
import com.elsatec.maximus.networkCalls.SaveCarDataCall;
import com.elsatec.maximus.networkCalls.SaveCarDataResponseListener;
import com.elsatec.maximus.services.ForegroundService;
import com.elsatec.maximus.util.BatteryLevelAlertListener;
import com.elsatec.maximus.util.BatteryLevelbroadcast;
import com.elsatec.maximus.util.CONSTANTS;
import com.elsatec.maximus.util.ConnectionHelper;
import com.elsatec.maximus.util.ConnectionHelperListener;
import com.elsatec.maximus.util.DeviceInstance;
import com.elsatec.maximus.util.NotificationModel;
import com.elsatec.maximus.util.ServiceCommunication;
import com.tbruyelle.rxpermissions2.RxPermissions;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Implements the device listeners, the connection helper, location, battery, network-save and
 * service callbacks, so this one activity is the sink for every asynchronous event the screen
 * reacts to.
 */
public class Main extends AppCompatActivity implements ConnectionResponseListener,
        OperationsResponseListener, RssiResponseListner, ConnectionHelperListener,
        LocationUpdateListener, BatteryLevelAlertListener, SaveCarDataResponseListener, ServiceCommunication {

    @BindView(R.id.Signals)
    ImageView Signals;
    @BindView(R.id.main_toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.main_toolbar)
    Toolbar toolbar;
    @BindView(R.id.animationFlipper)
    ViewFlipper viewFlipper;
    @BindView(R.id.status_progressBar)
    SmoothProgressBar statusProgressBar;
    @BindView(R.id.tryConnectionAgain)
    Button tryAgain;
    @BindView(R.id.tv_connectionStatus)
    TextView status;
    @BindView(R.id.layout_prox_ss)
    LinearLayout layoutProxSS;
    @BindView(R.id.layout_home_security)
    LinearLayout layoutAutoSecurity;
    @BindView(R.id.tv_auto_security)
    TextView tvAutoSecurity;
    @BindView(R.id.tv_prox_auto_start)
    TextView tvProxAutoStart;
    @BindView(R.id.tv_Status)
    TextView tv_status;
    @BindView(R.id.btnProxLockUnlock)
    Button btnProxLU;
    @BindView(R.id.btnProxStartStop)
    Button btnProxSS;
    @BindView(R.id.btn_Secure)
    Button btnSecurity;
    @BindView(R.id.btn_Lock)
    Button btnLock;
    @BindView(R.id.btn_Unlock)
    Button btnUnlock;
    @BindView(R.id.btn_Start)
    Button btnStart;
    @BindView(R.id.btn_ParkLoc)
    Button btnParkLoc;
    @BindView(R.id.btn_Trunk)
    Button btnTrunk;

    private NotificationModel notificationModel;
    /**
     * Set when the regular key has failed too often, so the disconnect that follows keeps the
     * timeout message instead of showing "Disconnected".
     */
    private boolean isConnectionTimeout;
    /**
     * Holds the 4-digit key typed in the regular key dialog; it is saved as a new car's key on
     * connection, or written over a known car's stored key once the device accepts it.
     */
    private String connectionKeys;
    public ConnectionCredentials connectionCredential;
    /**
     * These four hold range steps parsed from the connected car's profile; getRange turns each
     * step into an RSSI threshold from ranges.
     */
    private int ProxLockRange;
    private int ProxUnlockRange;
    private int ProxStartRange;
    private int ProxStopRange;
    private boolean isPushPowerOn;
    /**
     * Lets one automatic command through at a time: it is cleared when proximityOperation sends
     * lock, unlock or start, and set again by the state callbacks or by a weak average signal.
     */
    private boolean OneOperation;
    /**
     * True after a proximity stop was sent; it stays true until the signal comes back above the
     * stop threshold or the engine reports power off.
     */
    private boolean isProxStopDisable;
    /**
     * isLockProx/isUnlockProx and isStartProx/isStopProx pick which direction the next proximity
     * command may go; the state callbacks flip them so the same action is not repeated.
     */
    private boolean isLockProx;
    private boolean isUnlockProx;
    private boolean isStartProx;
    private boolean isStopProx;
    private boolean fromProxPushStartOff;
    /**
     * Marks that the low-range panel is showing, so the next reading in a usable band switches
     * back to the connected view.
     */
    private boolean isRssiUiFlip;
    /**
     * Latest raw RSSI from RssiResponse, copied into the sample window by proximityOperation.
     */
    private int Rssi;
    /**
     * Counts regular-key retries after a key-based disconnect; it resets to 0 on every connect and
     * disconnect.
     */
    private int RKCount;
    /**
     * Sample window of 170 readings; rssi_count is the next free slot and average_rssi is the last
     * computed mean, 0 until the first window fills.
     */
    private int[] rssiValues;
    private int rssi_count;
    private int average_rssi;
    /**
     * RSSI thresholds read by index 0 to 10 in setRssi and getRange, so the array needs at least
     * 11 entries.
     */
    private int[] ranges;
    /**
     * Public static so other screens can read the last reported unit state and the connected car;
     * it is rebuilt all-false in resetVariables.
     */
    public static DeviceStatus deviceStatus;
    /**
     * False when the connected car's mode is "Remote"; the manual control handlers do nothing
     * unless it is true.
     */
    public static boolean isAppMode;
    public static CarDataModel connectedCar;
    private boolean isSelfStart;
    /**
     * Set before opening this app's own screens so onStop does not bind the foreground service for
     * them; onResume clears it.
     */
    private boolean isNavigated;
    public static boolean backToMain;
    private boolean isActivityStoped;
    /**
     * Set by a manual start or stop press; while set, a weak or strong average does not re-arm the
     * proximity flags, and a proximity start or stop clears it.
     */
    private boolean isManualPressed;
    public static boolean disableProxStop;
    /**
     * Remembers the most recent car after a disconnect, switch or Bluetooth loss, so retry,
     * settings and location updates still have a target.
     */
    private CarDataModel lastConnectedCar;
    /**
     * Guards against sending the stored regular key twice for one connection; cleared on
     * disconnect, on Bluetooth off and when the key is accepted.
     */
    private boolean isRequestingForConn;
    public static boolean isLocationOn;
    public static boolean isBluetoothOn;
    private boolean isFirstConReq;
    private boolean isReceiverReg;
    /**
     * Keeps the regular key dialog from being stacked if the check runs again while one is open.
     */
    private boolean isRKDailogShowing;
    /**
     * Last averaged RSSI, stored for other screens to read.
     */
    public static int lastRssi;
    /**
     * True from the start of a car switch until the new device answers, so the old car's
     * disconnect does not show "Disconnected".
     */
    private boolean isSwitching;
    private boolean isOnlyProxSmartKey;

    private SaveCarDataCall saveCarDataCall;
    /**
     * Tracks whether serviceConnection is bound, so bindService and unbindService are each called
     * once per cycle.
     */
    private boolean bound;
    /**
     * True while a car connection has the location presenter attached; location is then refreshed
     * on network return and on disconnect.
     */
    private boolean isAvailableForLocationCall;
    private RxLocation rxLocation;
    private LocationPresenter presenter;

    private ConnectionHelper connectionHelper;
    private QMUIPopup secuPopup;
    private View parentView;

    private boolean permissionGranted;
    public static boolean otherDisconnection;
    public static boolean isInternetAvailable;
    private RxPermissions rxPermissions;

    private BluetoothAdapter bluetoothAdapter;
    private CarChabiXDevice carchabix;

    /**
     * Static proximity permission flags: a manual lock or unlock clears the matching flag, so the
     * opposite automatic action waits until proximity re-arms it.
     */
    public static boolean fromProxStop;
    public static boolean fromProxLock;
    public static boolean fromProxStart;
    public static boolean fromProxUnlock;
    private ForegroundService foregroundService;


    /**
     * Reacts to Bluetooth being switched off or on while the receiver is registered between
     * onResume and onStop.
     */
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    // On Bluetooth loss the link is closed, the car is kept as lastConnectedCar,
                    // and the user is asked to turn Bluetooth back on under request code 1.
                    case BluetoothAdapter.STATE_OFF:
                        isBluetoothOn = false;
                        isRequestingForConn = false;
                        if (connectedCar != null) {
                            // The 300 ms pause on the calling thread gives the close call time to
                            // run before the state is cleared.
                            carchabix.MKDisconnectAndClose(false);
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (connectedCar != null) {
                            lastConnectedCar = connectedCar;
                        }
                        connectedCar = null;
                        setConnectionStatus(0);
                        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
                        break;
                    // Only the status panel changes here; reconnecting happens through
                    // onActivityResult when the enable prompt returns RESULT_OK.
                    case BluetoothAdapter.STATE_ON:
                        isBluetoothOn = true;
                        setConnectionStatus(2);
                        break;
                }
            }
        }
    };

    /**
     * Tracks connectivity for the server registration check and the location refresh; any state
     * other than CONNECTED or DISCONNECTED is ignored.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo networkInfo =
                        intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // Once back online, a pending registration check and, while a car session has
                // location attached, a location refresh are started.
                if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    isInternetAvailable = true;
                    checkForCarRegistrationToServer();
                    if (isAvailableForLocationCall) {
                        getLocation();
                    }
                } else if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                    isInternetAvailable = false;
                }
            }
        }
    };


    /**
     * Binding hands this activity to ForegroundService as its callback target, so the service can
     * reach performOperation while the activity is stopped.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ForegroundService.LocalBinder binder = (ForegroundService.LocalBinder) iBinder;
            foregroundService = binder.getService();
            bound = true;
            foregroundService.setCallbacks(Main.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bound = false;
        }
    };


    /**
     * The enable check here decides the first step: with Bluetooth on, the connection helper runs
     * off the UI thread; otherwise the status shows Bluetooth off and the enable prompt opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initObj must follow initBindings, because initObj reads views bound by ButterKnife and
        // builds the device instance that later callbacks use.
        rxPermissions = new RxPermissions(this);
        requestForLocationPermission();
        initBindings();
        initObj();
        registerReceiver(new BatteryLevelbroadcast(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (bluetoothAdapter.isEnabled()) {
            isBluetoothOn = true;
            new ConnectionHelperTask().execute();
        } else {
            isBluetoothOn = false;
            setConnectionStatus(0);
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        }
    }

    @OnClick(R.id.main_toolbar_title)
    void setToolbar_title() {
    }

    /**
     * Opens the car profile for the connected car, else for the last one, under request code 96 so
     * a switch chosen there comes back through onActivityResult.
     */
    private void onClickSettings() {
        if (connectedCar == null) {
            // Re-reads the last car from Room, so a disconnect made in its profile shows.
            connectionHelper.dataCollector();
            lastConnectedCar = connectionHelper.getLastConnectedCarData();
        }
        if (connectedCar != null) {
            isNavigated = true;
            Intent profile = new Intent(Main.this, CarProfile.class);
            profile.putExtra("carProfile", connectedCar);
            startActivityForResult(profile, 96);
        } else if (lastConnectedCar != null) {
            isNavigated = true;
            Intent profile = new Intent(Main.this, CarProfile.class);
            profile.putExtra("carProfile", lastConnectedCar);
            startActivityForResult(profile, 96);
        } else {
            isNavigated = true;
            Intent profile = new Intent(Main.this, CarProfile.class);
            profile.putExtra("carProfile", lastConnectedCar);
            startActivityForResult(profile, 96);
        }
    }

    /**
     * Request codes: 1 is the Bluetooth enable prompt, 69 is SelectCar, 96 is CarProfile,
     * APPLICATION_SETTING_INTENET_CODE is the app settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the Bluetooth prompt: acceptance starts the connection helper again, and a
        // refusal leaves the Bluetooth-off panel showing.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                isBluetoothOn = true;
                isFirstConReq = false;
                new ConnectionHelperTask().execute();
            } else if (resultCode == RESULT_CANCELED) {
                isBluetoothOn = false;
                setConnectionStatus(0);
            }
        }
        // SelectCar and CarProfile results take the same path: show "Please wait", drop the
        // current link, then connect to the returned device after 2000 ms.
        if (requestCode == 69 && resultCode == RESULT_OK) {
            isSwitching = true;
            setConnectionStatus(15);
            disconnectCurrentCar();
            // The delay matters because requestForConnection does nothing while connectedCar is
            // set, and connectedCar is cleared only when the disconnect callback arrives.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    data.getBooleanExtra("isNewDevice", true);
                    BluetoothDevice device = data.getExtras().getParcelable("bleDevice");
                    // isDeviceAlreadyRegistered always returns credentials, marked new when the
                    // address is not in the saved car list.
                    connectionCredential = isDeviceAlreadyRegistered(device);
                    if (connectionCredential != null) {
                        requestForConnection(connectionCredential);
                    }
                }
            }, 2000);
        }
        if (requestCode == 96 && resultCode == RESULT_OK) {
            isSwitching = true;
            setConnectionStatus(15);
            disconnectCurrentCar();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    data.getBooleanExtra("isNewDevice", true);
                    BluetoothDevice device = data.getExtras().getParcelable("bleDevice");
                    connectionCredential = isDeviceAlreadyRegistered(device);
                    if (connectionCredential != null) {
                        requestForConnection(connectionCredential);
                    }
                }
            }, 2000);
        }
        // Back from app settings: the permission request runs again if fine location is now
        // granted, otherwise a five-line snackbar points the user back to settings.
        if (requestCode == CONSTANTS.APPLICATION_SETTING_INTENET_CODE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                requestForLocationPermission();
            } else {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "You have previously declined this permission.\n" + "You must approve this permission in \"Permissions\" in the app settings on your device. ", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Settings", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + "com.elsatec.maximus")), CONSTANTS.APPLICATION_SETTING_INTENET_CODE);
                            }
                        });

                TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                tv.setMaxLines(5);
                snackbar.show();
            }
        }
    }

    /**
     * Keeps the current car as lastConnectedCar before the link is dropped, so it stays reachable
     * after the disconnect callback clears connectedCar.
     */
    private void disconnectCurrentCar() {
        if (connectedCar != null) {
            lastConnectedCar = connectedCar;
            if (carchabix != null) {
                carchabix.MKDisconnect(false);
            }
        }
    }

    /**
     * Asks the server whether the connected car is registered only when online; the answer comes
     * back through saveCarResponse.
     */
    private void checkForCarRegistrationToServer() {
        if (connectedCar != null) {
            if (isInternetAvailable) {
                saveCarDataCall.isCarAlreadyReg(connectedCar.getMac());
            }
        }
    }

    /**
     * Each return to the foreground registers the receivers, points the device callbacks back at
     * this activity, redraws the car UI from deviceStatus and unbinds the service.
     */
    @Override
    public void onResume() {
        super.onResume();
        isActivityStoped = false;
        if (isNavigated) {
            isNavigated = false;
        }
        // isReceiverReg pairs this registration with the unregistration in onStop, so the
        // receivers are never registered twice.
        if (!isReceiverReg) {
            registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            isReceiverReg = true;

            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (carchabix != null) {
            carchabix.initListner(this, this, this);
        }
        if (connectedCar != null) {
            // Any mode other than "Remote" counts as app mode here.
            if (connectedCar.getMode().equals("Remote")) {
                isAppMode = false;
            } else {
                isAppMode = true;
            }
            toolbar_title.setText(connectedCar.getCarName());
            SetCarUI();
            if (CCXApplication.sharedPref.readValue(CONSTANTS.SHARE_PREF_TRUNK, "0").equals("1")) {
                btnTrunk.setVisibility(View.VISIBLE);
            } else {
                btnTrunk.setVisibility(View.GONE);
            }
            // A missing per-car choice reads as "0", which sets isOnlyProxSmartKey.
            if (CCXApplication.sharedPref.readValue(connectedCar.getMac() + CONSTANTS.SHARE_PREF_PUSH_PROXIMITY_CHOICE, "0").equals("0")) {
                isOnlyProxSmartKey = true;
            } else {
                isOnlyProxSmartKey = false;
            }
            UpdateRanges();
        } else {
            // With no car, the service is unbound and the title reset; a disconnection flagged by
            // another screen also detaches location and shows "Disconnected".
            stopService();
            toolbar_title.setText(getResources().getString(R.string.app_name));
            if (otherDisconnection) {
                connectedCar = null;
                setConnectionStatus(2);
            }
            if (otherDisconnection) {
                otherDisconnection = false;
                connectedCar = null;
                if (isAvailableForLocationCall) {
                    isAvailableForLocationCall = false;
                    presenter.detachView();
                }
                setConnectionStatus(2);
            }
        }
        // Unbinding on every resume means the foreground service is only held between onStop and
        // the next onResume.
        stopService();
    }

    /**
     * Leaving the screen unregisters both receivers and binds the service, which startService
     * allows only with a connected car and no in-app navigation.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isActivityStoped = true;
        if (isReceiverReg) {
            unregisterReceiver(mBluetoothReceiver);
            unregisterReceiver(networkReceiver);
            isReceiverReg = false;
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        }
        startService();
    }

    /**
     * The manual lock clears fromProxLock, so proximity unlock will not follow it until the signal
     * re-arms that flag.
     */
    @OnClick(R.id.btn_Lock)
    void LockCar() {
        fromProxLock = false;
        carchabix.MKLock();
    }


    @OnClick(R.id.btn_Unlock)
    void UnlockCar() {
        fromProxUnlock = false;
        carchabix.MKUnlock();
    }


    /**
     * A short press walks the ignition: on self-start cars off goes to ACC, ACC to power, and
     * power to stop, with nothing sent while started; on push-start cars it toggles ACC and does
     * nothing once power is on.
     */
    @OnClick(R.id.btn_Start)
    void AccPower() {
        if (!deviceStatus.isEngineDeactive()) {
            if (isAppMode) {
                isManualPressed = true;
                if (deviceStatus.isSelfStart()) {
                    if (!deviceStatus.isStart()) {
                        if (deviceStatus.isPower()) {
                            carchabix.MKStop();
                        } else if (deviceStatus.isAcc()) {
                            carchabix.MKPowerOn();
                        } else if (!deviceStatus.isAcc()) {
                            carchabix.MKAccOn();
                        }
                    }
                } else {
                    if (deviceStatus.isAcc() && !deviceStatus.isPower()) {
                        fromProxStart = false;
                        carchabix.MKAccOff();
                    } else if (!deviceStatus.isAcc() && !deviceStatus.isPower()) {
                        fromProxStop = false;
                        carchabix.MKAccOn();
                    }
                }
            }
        } else if (deviceStatus.isEngineDeactive()) {
            if (isAppMode) {
                Snackbar.make(parentView, "Engine deactivate is enabled. You can disable it from car profile.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The long press toggles the engine: self-start cars switch start and stop, push-start cars
     * switch push power only while ACC is on.
     */
    @OnLongClick(R.id.btn_Start)
    boolean StartCar() {
        if (!deviceStatus.isEngineDeactive()) {
            if (isAppMode) {
                isManualPressed = true;
                if (deviceStatus.isSelfStart()) {
                    if (deviceStatus.isStart()) {
                        fromProxStart = false;
                        carchabix.MKStop();
                    } else {
                        fromProxStop = false;
                        carchabix.MKStart();
                    }
                } else {
                    if (deviceStatus.isAcc()) {
                        if (deviceStatus.isStart()) {
                            carchabix.MKPushPowerOff();
                        } else {
                            carchabix.MKPushPowerOn();
                        }
                    }
                }
            }
        } else if (deviceStatus.isEngineDeactive()) {
            if (isAppMode) {
                Snackbar.make(parentView, "Engine deactivate is enabled. You can disable it from car profile.", Snackbar.LENGTH_SHORT).show();
            }
        }
        // Returning true consumes the long press, so the short-press handler does not also run.
        return true;
    }

    /**
     * The same button controls auto engine deactivate on self-start cars and auto lock on
     * push-start cars, each toggled from the current deviceStatus.
     */
    @OnClick(R.id.btn_Secure)
    void SecureCar() {
        if (isAppMode) {
            if (deviceStatus.isSelfStart()) {
                if (deviceStatus.isAutoEngineDeacive()) {
                    carchabix.MKAutoEngineDeadOff();
                } else {
                    carchabix.MKAutoEngineDeadOn();
                }
            } else {
                if (deviceStatus.isAutoLock()) {
                    carchabix.MKAutoLockOff();
                } else {
                    carchabix.MKAutoLockOn();
                }
            }
        }
    }


    /**
     * The popup holding both switches is offered only for self-start cars, since push-start cars
     * have one security option.
     */
    @OnLongClick(R.id.btn_Secure)
    boolean BothSecurityOnOff(View v) {
        if (isAppMode) {
            if (deviceStatus.isSelfStart()) {
                setSecrPopUp();
                secuPopup.show(v);
            }
        }
        return true;
    }

    /**
     * This button varies only the first and third arguments, and ProximitySS varies the second and
     * fourth; every other slot is sent as -1.
     */
    @OnClick(R.id.btnProxLockUnlock)
    void ProximityLU(View v) {
        if (isAppMode) {
            if (deviceStatus.isProximityLockUnlock()) {
                carchabix.MKProximitySecurity(0, -1, -1, -1);
            } else {
                carchabix.MKProximitySecurity(1, -1, 1, -1);
            }

        }
    }

    /**
     * Turning proximity start/stop on also sets the fourth argument, but only for self-start cars.
     */
    @OnClick(R.id.btnProxStartStop)
    void ProximitySS(View v) {
        if (isAppMode) {
            if (deviceStatus.isProximityStartStop()) {
                carchabix.MKProximitySecurity(-1, 0, -1, -1);
            } else {
                if (deviceStatus.isSelfStart()) {
                    carchabix.MKProximitySecurity(-1, 1, -1, 1);
                } else {
                    carchabix.MKProximitySecurity(-1, 1, -1, -1);
                }
            }
        }
    }

    @OnClick(R.id.btn_ParkLoc)
    void CarParkLoc() {
        startActivity(new Intent(this, CarParkLocation.class));
    }


    /**
     * A retry is possible only with Bluetooth on, no current car and a remembered one; it
     * reconnects with the last credentials unless they describe a new device, otherwise it can
     * only report no internet.
     */
    @OnClick(R.id.tryConnectionAgain)
    void tryToConnectAgain() {
        if (bluetoothAdapter.isEnabled()) {
            if (connectedCar == null && lastConnectedCar != null) {
                if (connectionCredential != null && !connectionCredential.getIsNewDevice()) {
                    requestForConnection(connectionCredential);
                } else if (!CCXApplication.haveNetworkConnection(this)) {
                    setConnectionStatus(7);
                }
            }
        } else if (!bluetoothAdapter.isEnabled()) {
            setConnectionStatus(0);
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        }
    }

    /**
     * Logs an analytics event before sending the trunk command.
     */
    @OnClick(R.id.btn_Trunk)
    void TrunkPress() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "TrunkClick");
        CCXApplication.mFirebaseAnalytics.logEvent("CCX_EVENT", bundle);
        carchabix.MKTrunk();
    }

    /**
     * The device reports 0 for disconnected, 1 once the link is up and ready for the key check,
     * and 2 once the session is established; each case moves to the UI thread because it touches
     * views and shared flags.
     */
    @Override
    public void ConnectionResponse(int result, final String mac) {
        switch (result) {
            // Disconnect resets the retry count and request guard, starts a location refresh so
            // the last car gets the parking position, and unbinds the service if the activity is
            // stopped.
            case 0: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("Main: ", "Disconnected");
                        RKCount = 0;
                        isRequestingForConn = false;
                        isRssiUiFlip = false;
                        if (isAvailableForLocationCall) {
                            if (isInternetAvailable) {
                                getLocation();
                            }
                        }
                        if (connectedCar != null) {
                            lastConnectedCar = connectedCar;
                        }
                        if (isActivityStoped) {
                            stopService();
                        }
                        connectedCar = null;
                        // The panel keeps the timeout message after failed key retries, and the
                        // "Please wait" message during a switch, instead of showing
                        // "Disconnected".
                        if (!isConnectionTimeout) {
                            if (!isSwitching) {
                                setConnectionStatus(2);
                            }
                        }
                    }
                });
            }
            break;
            // A new device gets "1010" stored under its address and sent as the key; a known
            // device sends its stored key, only when one is stored and no request is already
            // pending.
            case 1: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isSwitching = false;
                        if (connectionCredential.getIsNewDevice()) {
                            CCXApplication.sharedPref.writeValue(connectionCredential.getDevice().getAddress(), "1010");
                            carchabix.CheckRegularKey(CCXApplication.sharedPref.readValue(connectionCredential.getDevice().getAddress(), "1010"));
                        } else if (!CCXApplication.sharedPref.readValue(connectionCredential.getDevice().getAddress(), "0").equals("0")
                                && !isRequestingForConn) {
                            isRequestingForConn = true;
                            carchabix.CheckRegularKey(CCXApplication.sharedPref.readValue(connectionCredential.getDevice().getAddress(), "1010"));
                        }
                    }
                });
            }
            break;
            // A new device whose key was accepted is saved locally and checked against the server,
            // becomes the connected car and, if the unit reports it as new, the user is asked for
            // the car type.
            case 2: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("Main: ", "Connected");
                        isConnectionTimeout = false;
                        if (deviceStatus.isRegularKeyValid() && connectionCredential.getIsNewDevice()) {
                            // save car in server and localdb.
                            CarDataModel carDataModel = new CarDataModel(mac, connectionKeys, "1010", getResources().getString(R.string.DeviceName), CCXApplication.sharedPref.readValue(CONSTANTS.USER_UID_KEY, "0")
                                    , "App", "8", "5", "3", "8", "0", "0");
                            saveCarDataCall.isCarAlreadyReg(mac);
                            CCXApplication.localDbOperations.storeCarData(carDataModel);
                            CCXApplication.updateCarsList();
                            connectionCredential.setCarDataModel(carDataModel);
                            connectedCar = carDataModel;
                            connectionHelper.dataCollector();
                            connectionCredential.setIsNewDevice(false);
                            if (carchabix.isNewDevice()) {
                                getCarType();
                            }
                        } else {
                            connectedCar = connectionCredential.getCarDataModel();
                        }
                        // A connected car arms the proximity flags, loads its range steps,
                        // requests a location fix, subscribes to RSSI readings and stores its MAC
                        // as the last connected car before showing the control view.
                        if (connectedCar != null) {
                            checkForCarRegistrationToServer();
                            isAvailableForLocationCall = true;
                            presenter.attachView(Main.this);
                            ProxLU_OnOff();
                            ProxSS_OnOff();
                            UpdateRanges();
                            if (isInternetAvailable) {
                                getLocation();
                            }
                            carchabix.RegisterRssi();
                            setSecurityButtonState();
                            isAppMode = connectedCar.getMode().equals("App");
                            if (CCXApplication.sharedPref.readValue(CONSTANTS.SHARE_PREF_TRUNK, "0").equals("1")) {
                                btnTrunk.setVisibility(View.VISIBLE);
                            } else {
                                btnTrunk.setVisibility(View.GONE);
                            }
                            if (CCXApplication.sharedPref.readValue(connectedCar.getMac() + CONSTANTS.SHARE_PREF_PUSH_PROXIMITY_CHOICE, "0").equals("0")) {
                                isOnlyProxSmartKey = true;
                            } else {
                                isOnlyProxSmartKey = false;
                            }
                            toolbar_title.setText(connectedCar.getCarName());
                            CCXApplication.sharedPref.writeValue(CONSTANTS.SHARE_PREF_LAST_CONNECTED, connectedCar.getMac());
                            setConnectionStatus(6);
                            RKCount = 0;
                            // If the connection finishes while the screen is stopped, the service
                            // is bound right away to keep the car reachable.
                            if (isActivityStoped) {
                                startService();
                            }
                        }
                    }
                });
            }
            break;
        }
    }

    /**
     * Each code the unit reports updates deviceStatus, the proximity flags and the button images
     * on the UI thread; SetCarUI also calls this method to redraw from stored state.
     */
    @Override
    public void OperationsResponse(int operation) {
        switch (operation) {
            case 0: // regular Key incorrect
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing isRKDailogShowing right before the call lets
                        // dialogCheckRegularKey open a fresh key dialog.
                        deviceStatus.setRegularKeyValid(false);
                        setConnectionStatus(13);
                        isRKDailogShowing = false;
                        dialogCheckRegularKey();
                    }
                });
                break;
            case 1:// Regular Correct
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setRegularKeyValid(true);
                        // Only a known car whose key was just re-entered has its stored key
                        // replaced; after that the full unit status is requested.
                        if (connectionCredential.getCarDataModel() != null) {
                            if (!connectionCredential.getIsNewDevice()) {
                                if (connectionKeys != null) {
                                    connectionCredential.getCarDataModel().setRegularKey(connectionKeys);
                                    CCXApplication.localDbOperations.updateNewRegularKey(connectionCredential.getCarDataModel().getMac(), connectionCredential.getCarDataModel().getRegularKey());
                                }
                            }
                        }
                        isRKDailogShowing = false;
                        carchabix.MKStatus();
                        isRequestingForConn = false;
                    }
                });
                break;
            case -1:// Disc by Regular Key
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setRegularKeyValid(false);
                        isRKDailogShowing = false;
                        // Each key rejection retries the stored key while RKCount is below 2; with
                        // RKCount starting at 0 the third rejection disconnects and shows the
                        // timeout message.
                        if (RKCount == 2) {
                            carchabix.MKDisconnect(false);
                            isConnectionTimeout = true;
                            setConnectionStatus(14);
                        } else {
                            RKCount += 1;
                            carchabix.CheckRegularKey(CCXApplication.sharedPref.readValue(connectionCredential.getDevice().getAddress(), "1010"));
                        }
                    }
                });
                break;
            case 2:// Master Key incorrect
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setConnectionStatus(12);
                        deviceStatus.setMasterKeyValid(false);
                        // A wrong master key closes the link outright; there is no retry path for
                        // it.
                        carchabix.MKDisconnectAndClose(false);
                    }
                });
                break;
            case 3:// Master Correct
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setMasterKeyValid(true);
                        carchabix.MKStatus();
                    }
                });
                break;
            case 8:// Car Locked
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a lock, proximity may only unlock next, and OneOperation lets that
                        // single command through.
                        deviceStatus.setLock(true);
                        deviceStatus.setUnlock(false);
                        isLockProx = false;
                        isUnlockProx = true;
                        OneOperation = true;
                        btnUnlock.setBackgroundResource(R.drawable.ic_unlock_unpress);
                        btnLock.setBackgroundResource(R.drawable.ic_lock_press);
                    }
                });
                break;
            case 9:// Car UNLocked
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setLock(false);
                        deviceStatus.setUnlock(true);
                        isLockProx = true;
                        isUnlockProx = false;
                        OneOperation = true;
                        btnUnlock.setBackgroundResource(R.drawable.ic_unlock_press);
                        btnLock.setBackgroundResource(R.drawable.ic_lock_unpress);
                    }
                });
                break;
            case 10:// Engine Deactivate ON
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setEngineDeactive(true);
                    }
                });
                break;
            case 11:// Engine Deactivate OFF
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setEngineDeactive(false);
                    }
                });
                break;
            case 12:// ACC ON
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setAcc(true);
                        // On push-start cars ACC on means the engine side is live, so proximity is
                        // armed to stop; self-start cars only change the icon.
                        if (!deviceStatus.isSelfStart()) {
                            isStartProx = false;
                            isStopProx = true;
                            OneOperation = true;
                            btnStart.setBackgroundResource(R.drawable.ic_p_smartkey_on);
                        } else {
                            btnStart.setBackgroundResource(R.drawable.ic_s_acc_on);
                        }
                    }
                });
                break;
            case 13:// ACC OFF
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setAcc(false);
                        // On push-start cars ACC off also clears power, start and isPushPowerOn,
                        // which ProxSS_OnOff reads to choose start or stop.
                        if (!deviceStatus.isSelfStart()) {
                            deviceStatus.setPower(false);
                            deviceStatus.setStart(false);
                            isPushPowerOn = false;
                            isStartProx = true;
                            isStopProx = false;
                            OneOperation = true;
                            isProxStopDisable = false;
                            btnStart.setBackgroundResource(R.drawable.ic_p_all_off);
                        } else {
                            btnStart.setBackgroundResource(R.drawable.ic_s_all_off);
                        }
                    }
                });
                break;
            case 14:// Power ON
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setPower(true);
                        btnStart.setBackgroundResource(R.drawable.ic_s_power_on);
                    }
                });
                break;
            case 15:// Power OFF
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On self-start cars power off ends any pending proximity stop and re-arms
                        // proximity start, because the engine is now fully off.
                        if (deviceStatus.isSelfStart()) {
                            if (isProxStopDisable) {
                                isStartProx = true;
                                isProxStopDisable = false;
                                fromProxStart = true;
                                isStopProx = false;
                                fromProxPushStartOff = true;
                            }
                            deviceStatus.setAcc(false);
                            isStartProx = true;
                            isStopProx = false;
                            OneOperation = true;
                        }
                        deviceStatus.setPower(false);
                        deviceStatus.setStart(false);
                        if (deviceStatus.isSelfStart()) {
                            btnStart.setBackgroundResource(R.drawable.ic_s_all_off);
                        } else {
                            btnStart.setBackgroundResource(R.drawable.ic_p_all_off);
                        }
                    }
                });
                break;
            case 16:// Start ON
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setStart(true);
                        isStartProx = false;
                        isStopProx = true;
                        OneOperation = true;
                        btnStart.setBackgroundResource(R.drawable.ic_s_start);
                    }
                });
                break;
            case 17:// POWER PUSH ON
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Push power on reports ACC, power and start all on; isPushPowerOn stays
                        // set until ACC off arrives.
                        deviceStatus.setPower(true);
                        deviceStatus.setStart(true);
                        deviceStatus.setAcc(true);
                        isPushPowerOn = true;
                        btnStart.setBackgroundResource(R.drawable.ic_p_power_on);
                    }
                });
                break;
            case 18:// POWER PUSH OFF
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setPower(false);
                        deviceStatus.setStart(false);
                        btnStart.setBackgroundResource(R.drawable.ic_p_smartkey_on);
                    }
                });
                break;
            case 21:// Auto Lock ON
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setAutoLock(true);
                        setSecurityButtonState();
                    }
                });
                break;
            case 22:// Auto Lock OFF
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setAutoLock(false);
                        setSecurityButtonState();
                    }
                });
                break;
            case 23:// Auto Engine DeActive ON
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setAutoEngineDeacive(true);
                        setSecurityButtonState();
                    }
                });
                break;
            case 24:// Auto Engine DeActive OFF
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setAutoEngineDeacive(false);
                        setSecurityButtonState();
                    }
                });
                break;
            case 25:// Push Start
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A car type change clears the ignition state and swaps the labels; the
                        // auto security row is shown only for self-start cars.
                        tvProxAutoStart.setText(getResources().getString(R.string.btnAutoSmartKey));
                        deviceStatus.setSelfStart(false);
                        deviceStatus.setAcc(false);
                        deviceStatus.setPower(false);
                        deviceStatus.setStart(false);
                        tvAutoSecurity.setText(getResources().getString(R.string.auto_lock));
                        layoutAutoSecurity.setVisibility(View.GONE);
                        btnStart.setBackgroundResource(R.drawable.ic_p_all_off);
                    }
                });
                break;
            case 26:// Self Start
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvProxAutoStart.setText(getResources().getString(R.string.btnAutoStartStop));
                        deviceStatus.setSelfStart(true);
                        deviceStatus.setAcc(false);
                        deviceStatus.setPower(false);
                        deviceStatus.setStart(false);
                        tvAutoSecurity.setText(getResources().getString(R.string.auto_security));
                        layoutAutoSecurity.setVisibility(View.VISIBLE);
                        btnStart.setBackgroundResource(R.drawable.ic_s_all_off);
                    }
                });
                break;
            case 27:// Proximity LU ON
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Proximity toggles re-derive the direction flags through ProxLU_OnOff or
                        // ProxSS_OnOff, but only with a car connected.
                        deviceStatus.setProximityLockUnlock(true);
                        if (connectedCar != null) {
                            ProxLU_OnOff();
                        }
                        btnProxLU.setBackgroundResource(R.drawable.ic_prox_lu_on);
                    }
                });
                break;
            case 28:// Proximity LU OFF
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setProximityLockUnlock(false);
                        if (connectedCar != null) {
                            ProxLU_OnOff();
                        }
                        btnProxLU.setBackgroundResource(R.drawable.ic_prox_lu_off);
                    }
                });
                break;
            case 29:// Proximity SS ON
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setProximityStartStop(true);
                        btnProxSS.setBackgroundResource(R.drawable.ic_prox_ss_on);
                        if (connectedCar != null) {
                            ProxSS_OnOff();
                            if (ActivityCompat.checkSelfPermission(Main.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Main.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                        }
                    }
                });
                break;
            case 30:// Proximity SS OFF
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setProximityStartStop(false);
                        if (connectedCar != null) {
                            ProxSS_OnOff();
                        }
                        btnProxSS.setBackgroundResource(R.drawable.ic_prox_ss_off);
                    }
                });
                break;
            case 31:// Single Wire
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setDoubleWire(false);
                    }
                });
                break;
            case 32:// Double wire
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceStatus.setDoubleWire(true);
                    }
                });
                break;
            // Code 33 is accepted and does nothing.
            case 33:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                break;
        }
    }

    @OnClick(R.id.img_notify)
    void notificationClick() {
        onClickSettings();
    }

    @OnClick(R.id.img_scan)
    void scanClick() {
        goForScanning();
    }


    /**
     * Called for each RSSI reading from the device; every reading starts its own ProximityTask, so
     * the averaging runs off the UI thread.
     */
    @Override
    public void RssiResponse(int rssi) {
        Rssi = rssi;
        new ProximityTask().execute();
    }

    /**
     * Low battery only warns when auto engine deactivate is on; any other status turns that option
     * off and sends a notification.
     */
    @Override
    public void batteryLevelAlert(int status) { // 0 = low
        if (status == 0) {
            if (connectedCar != null) {
                if (deviceStatus != null) {
                    if (deviceStatus.isAutoEngineDeacive()) {
                        notificationModel.createNotification("Battery level is less then 20%. And auto Engine Deactive on Disconnect is on.");
                    }
                }
            }
        } else {
            if (connectedCar != null) {
                if (deviceStatus != null) {
                    if (deviceStatus.isAutoEngineDeacive()) {
                        carchabix.MKAutoEngineDeadOff();
                        notificationModel.createNotification("Turning Engine Deactive on Disconnect OFF, to avoid trouble.");
                    }
                }
            }
        }
    }

    /**
     * Results from ConnectionHelper: 0 opens the car scanner, 1 is ignored and 2 connects to a
     * saved car as a known device.
     */
    @Override
    public void connectionHelperCallback(int result, String deviceMac, CarDataModel carDataModel, BluetoothDevice BLEdevice) {
        switch (result) {
            case 0:
                goForScanning();
                break;
            case 1:
                break;
            case 2: // Connect
                requestForConnection(new ConnectionCredentials(false, BLEdevice, carDataModel));
                break;
        }
    }


    /**
     * Stores the fix on the connected car, or on the last car when a fix arrives after a
     * disconnect, in the local database and shared preferences, then detaches the presenter.
     */
    @Override
    public void onLocationUpdate(Location location) {
        if (location != null) {
            if (connectedCar != null) {
                connectedCar.setLat("" + location.getLatitude());
                connectedCar.setLon("" + location.getLongitude());
                CCXApplication.localDbOperations.updateLatitude(connectedCar.getMac(), connectedCar.getLat());
                CCXApplication.localDbOperations.updateLongitude(connectedCar.getMac(), connectedCar.getLon());
            } else if (lastConnectedCar != null) {
                lastConnectedCar.setLat("" + location.getLatitude());
                lastConnectedCar.setLon("" + location.getLongitude());
                CCXApplication.localDbOperations.updateLatitude(lastConnectedCar.getMac(), lastConnectedCar.getLat());
                CCXApplication.localDbOperations.updateLongitude(lastConnectedCar.getMac(), lastConnectedCar.getLon());
            }
            presenter.detachView();
            CCXApplication.sharedPref.writeValue(CONSTANTS.SHARE_PREF_LATTITUDE, "" + location.getLatitude());
            CCXApplication.sharedPref.writeValue(CONSTANTS.SHARE_PREF_LONGITUDE, "" + location.getLongitude());
        }
    }

    @Override
    public void onAddressUpdate(Address address) {

    }

    /**
     * The Retry action restarts the location refresh on the same presenter.
     */
    @Override
    public void onLocationSettingsUnsuccessful() {
        Snackbar.make(parentView, "Location settings requirements not satisfied. Car Park Location can't be saved.",
                Snackbar.LENGTH_LONG).setAction("Retry", (view1) -> {
            presenter.startLocationRefresh();
        }).show();
    }

    /**
     * Server response 1 leads to the car data being saved, 3 shows a failure alert, and any other
     * value is ignored.
     */
    @Override
    public void saveCarResponse(int saveCarResponse) {
        if (saveCarResponse == 1) {
            saveCarDataCall.saveCarDataInDB();
        } else if (saveCarResponse == 3) {
            CCXApplication.showSimpleTextAlert(parentView, "Call Failed.");
        }
    }

    /**
     * REORDER_TO_FRONT brings back an existing SelectCar screen instead of stacking a new one; its
     * result returns under code 69.
     */
    private void goForScanning() {
        isNavigated = true;
        Intent select = new Intent(Main.this, SelectCar.class);
        select.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(select, 69);
    }

    /**
     * Refreshes the saved car list and matches the device by MAC address; a match yields
     * known-device credentials, anything else new-device credentials with no car model.
     */
    private ConnectionCredentials isDeviceAlreadyRegistered(BluetoothDevice device) {
        CCXApplication.updateCarsList();
        if (!CCXApplication.myCarsList.isEmpty()) {
            for (CarDataModel carDataModel : CCXApplication.myCarsList) {
                if (carDataModel.getMac().equals(device.getAddress())) {
                    return new ConnectionCredentials(false, device, carDataModel);
                }
            }
        }
        return new ConnectionCredentials(true, device, null);
    }

    /**
     * Runs connectionHelper.connectionInit on a background thread; afterwards isFirstConReq is set
     * true.
     */
    private class ConnectionHelperTask extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            connectionHelper.connectionInit();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isFirstConReq) {
                isFirstConReq = true;
            }
        }
    }

    /**
     * Connects only with Bluetooth on and no car connected, and only when the credentials agree: a
     * new device without a model, or a known device with one.
     */
    private void requestForConnection(ConnectionCredentials connectionCredentials) {
        if (isBluetoothOn) {
            if (connectedCar == null) {
                setConnectionStatus(1);
                connectionCredential = connectionCredentials;
                // Credentials that mix these, such as a new device with a model, leave the panel
                // on "Connecting..." with no connect call made.
                if (connectionCredential.getIsNewDevice() && connectionCredential.getCarDataModel() == null) {
                    carchabix.ConnectWithMK(connectionCredential.getDevice(), false);
                } else if (!connectionCredential.getIsNewDevice() && connectionCredential.getCarDataModel() != null) {
                    carchabix.ConnectWithMK(connectionCredential.getDevice(), false);
                }
            }
        } else {
            setConnectionStatus(0);
        }
    }

    /**
     * Fine location is requested through RxPermissions; the result only sets permissionGranted or
     * shows the settings snackbar.
     */
    private void requestForLocationPermission() {
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(granted -> {
                    if (granted) {
                        locationPermissionGranted();
                    } else {
                        locationPermissionDenied();
                    }
                });
    }

    /**
     * The snackbar's Settings action opens this app's details page under
     * APPLICATION_SETTING_INTENET_CODE, which onActivityResult checks again.
     */
    private void locationPermissionDenied() {
        permissionGranted = false;
        Snackbar.make(parentView, "Location Premission require for scanning. Please allow it from settings. ",
                Snackbar.LENGTH_LONG).setAction("Settings", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + "com.elsatec.maximus")), CONSTANTS.APPLICATION_SETTING_INTENET_CODE);
            }
        }).show();
    }

    private void locationPermissionGranted() {
        permissionGranted = true;
    }

    /**
     * Redraws the whole panel by replaying deviceStatus through OperationsResponse, so the icons
     * and proximity flags go through the same code as live reports.
     */
    private void SetCarUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaying the lock, unlock and ignition codes also re-arms OneOperation and the
                // proximity directions, as a real report would.
                if (deviceStatus.isLock()) {
                    OperationsResponse(8);
                }
                if (deviceStatus.isUnlock()) {
                    OperationsResponse(9);
                }
                if (deviceStatus.isEngineDeactive()) {
                    OperationsResponse(10);
                } else {
                    OperationsResponse(11);
                }
                if (deviceStatus.isSelfStart()) {
                    tvProxAutoStart.setText(getResources().getString(R.string.btnAutoStartStop));
                    tvAutoSecurity.setText(getResources().getString(R.string.auto_security));
                    layoutAutoSecurity.setVisibility(View.VISIBLE);
                    if (deviceStatus.isStart()) {
                        OperationsResponse(16);
                    } else if (deviceStatus.isPower()) {
                        OperationsResponse(14);
                    } else if (deviceStatus.isAcc()) {
                        OperationsResponse(12);
                    } else {
                        OperationsResponse(15);
                    }
                } else if (!deviceStatus.isSelfStart()) {
                    tvProxAutoStart.setText(getResources().getString(R.string.btnAutoSmartKey));
                    tvAutoSecurity.setText(getResources().getString(R.string.auto_lock));
                    layoutAutoSecurity.setVisibility(View.GONE);
                    if (deviceStatus.isPower()) {
                        OperationsResponse(17);
                    } else if (deviceStatus.isAcc()) {
                        OperationsResponse(12);
                    } else {
                        OperationsResponse(13);
                    }
                }
                if (deviceStatus.isProximityLockUnlock()) {
                    btnProxLU.setBackgroundResource(R.drawable.ic_prox_lu_on);
                } else {
                    btnProxLU.setBackgroundResource(R.drawable.ic_prox_lu_off);
                }
                if (deviceStatus.isProximityStartStop()) {
                    btnProxSS.setBackgroundResource(R.drawable.ic_prox_ss_on);
                } else {
                    btnProxSS.setBackgroundResource(R.drawable.ic_prox_ss_off);
                }
            }
        });
        // Runs after the replay so the security icon reflects the auto lock and engine deactivate
        // flags.
        setSecurityButtonState();
    }


    /**
     * On self-start cars the security icon is on only when auto engine deactivate and auto lock
     * are both on; on push-start cars auto lock alone decides.
     */
    public void setSecurityButtonState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deviceStatus.isSelfStart()) {
                    if (deviceStatus.isAutoEngineDeacive() && deviceStatus.isAutoLock()) {
                        btnSecurity.setBackgroundResource(R.drawable.ic_security_on);
                    } else {
                        btnSecurity.setBackgroundResource(R.drawable.ic_security_off);
                    }
                } else {
                    if (deviceStatus.isAutoLock()) {
                        btnSecurity.setBackgroundResource(R.drawable.ic_security_on);
                    } else {
                        btnSecurity.setBackgroundResource(R.drawable.ic_security_off);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the popup content on each long press from the current deviceStatus and places it in
     * the single secuPopup made in resetVariables.
     */
    private void setSecrPopUp() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.double_popup_items, null);
        TextView autoLockLabel = contentView.findViewById(R.id.d_tv1);
        autoLockLabel.setText("Auto Lock Doors      ");
        final SwitchButton autoLockSwitch = contentView.findViewById(R.id.d_switch1);
        // Each switch is preset before its listener is attached, so restoring the checked state
        // sends no command; later flips send the matching on or off call.
        if (deviceStatus.isAutoLock()) {
            autoLockSwitch.setBackColorRes(R.color.themeRed);
            autoLockSwitch.setChecked(true);
        }
        autoLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    autoLockSwitch.setBackColorRes(R.color.themeRed);
                    carchabix.MKAutoLockOn();
                } else {
                    autoLockSwitch.setBackColorRes(R.color.md_grey_300);
                    carchabix.MKAutoLockOff();
                }
            }
        });

        TextView engineDeactivateLabel = contentView.findViewById(R.id.d_tv2);
        engineDeactivateLabel.setText("Auto Engine Deactivate");
        final SwitchButton engineDeactivateSwitch = contentView.findViewById(R.id.d_switch2);
        if (deviceStatus.isAutoEngineDeacive()) {
            engineDeactivateSwitch.setBackColorRes(R.color.themeRed);
            engineDeactivateSwitch.setChecked(true);
        }
        engineDeactivateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    engineDeactivateSwitch.setBackColorRes(R.color.themeRed);
                    carchabix.MKAutoEngineDeadOn();
                } else {
                    engineDeactivateSwitch.setBackColorRes(R.color.md_grey_300);
                    carchabix.MKAutoEngineDeadOff();
                }
            }
        });
        secuPopup.setAnimStyle(3);
        secuPopup.setPreferredDirection(1);
        secuPopup.setContentView(contentView);
    }

    /**
     * Maps an averaged RSSI to a signal icon by checking the thresholds in index order, so the
     * first one reached picks the icon; for example, a value below ranges[1] but at least
     * ranges[2] shows four bars.
     */
    public void setRssi(final int RSSI) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connectedCar != null) {
                    lastRssi = RSSI;
                    // Any level from ranges[0] to ranges[9] also returns from the low-range panel
                    // to the control view.
                    if (RSSI > ranges[0]) {
                        if (isRssiUiFlip) {
                            isRssiUiFlip = false;
                            setConnectionStatus(6);
                        }
                        Signals.setImageDrawable(getResources().getDrawable(R.drawable.ic_signals_five));
                    } else if (RSSI >= ranges[1]) {
                        if (isRssiUiFlip) {
                            isRssiUiFlip = false;
                            setConnectionStatus(6);
                        }
                        Signals.setImageDrawable(getResources().getDrawable(R.drawable.ic_signals_five));
                    } else if (RSSI >= ranges[2]) {
                        if (isRssiUiFlip) {
                            isRssiUiFlip = false;
                            setConnectionStatus(6);
                        }
                        Signals.setImageDrawable(getResources().getDrawable(R.drawable.ic_signals_four));
                    } else if (RSSI >= ranges[3]) {
                        if (isRssiUiFlip) {
                            isRssiUiFlip = false;
                            setConnectionStatus(6);
                        }
                        Signals.setImageDrawable(getResources().getDrawable(R.drawable.ic_signals_four));
                    } else if (RSSI >= ranges[4]) {
                        if (isRssiUiFlip) {
                            isRssiUiFlip = false;
                            setConnectionStatus(6);
                        }
                        Signals.setImageDrawable(getResources().getDrawable(R.drawable.ic_signals_three));
                    } else if (RSSI >= ranges[5]) {
                        if (isRssiUiFlip) {
                            isRssiUiFlip = false;
                            setConnectionStatus(6);
                        }
                        Signals.setImageDrawable(getResources().getDrawable(R.drawable.ic_signals_three));
                    } else if (RSSI >= ranges[6]) {
                        if (isRssiUiFlip) {
                            isRssiUiFlip = false;
                            setConnectionStatus(6);
                        }
                        Signals.setImageDrawable(getResources().getDrawable(R.drawable.ic_signals_two));
                    } else if (RSSI >= ranges[7]) {
                        if (isRssiUiFlip) {
                            isRssiUiFlip = false;
                            setConnectionStatus(6);
                        }
                        Signals.setImageDrawable(getResources().getDrawable(R.drawable.ic_signals_two));
                    } else if (RSSI >= ranges[8]) {
                        if (isRssiUiFlip) {
                            isRssiUiFlip = false;
                            setConnectionStatus(6);
                        }
                        Signals.setImageDrawable(getResources().getDrawable(R.drawable.ic_signals_one));
                    } else if (RSSI >= ranges[9]) {
                        if (isRssiUiFlip) {
                            isRssiUiFlip = false;
                            setConnectionStatus(6);
                        }
                        Signals.setImageDrawable(getResources().getDrawable(R.drawable.ic_signals_one));
                    } else if (RSSI >= ranges[10]) {
                        Signals.setImageDrawable(getResources().getDrawable(R.drawable.ic_signals_zero));
                    } else {
                        isRssiUiFlip = true;
                        setConnectionStatus(11);
                    }
                }
            }
        });

    }


    /**
     * Integer.parseInt throws NumberFormatException if the car profile holds a non-numeric range;
     * the parsed steps are meant for getRange, where 1 to 10 pick a threshold.
     */
    public void UpdateRanges() {
        ProxLockRange = Integer.parseInt(connectedCar.getProxLock());
        ProxUnlockRange = Integer.parseInt(connectedCar.getProxUnlock());
        ProxStartRange = Integer.parseInt(connectedCar.getProxStart());
        ProxStopRange = Integer.parseInt(connectedCar.getProxStop());
    }


    /**
     * ButterKnife.bind must run here before any bound view is used; the location presenter is
     * built once per activity and reused for every refresh.
     */
    private void initBindings() {
        CCXApplication.setStatusNavigationBar(this);
        ButterKnife.bind(this);
        rxPermissions = new RxPermissions(this);
        rxLocation = new RxLocation(this);
        presenter = new LocationPresenter(rxLocation);
        subscribeToTopic();
    }

    /**
     * Subscribes to a Firebase Cloud Messaging topic so the app receives messages sent to that
     * topic.
     */
    public void subscribeToTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic("CarChabiXUpdates");
    }

    /**
     * resetVariables must run before getLastConnectedCarData because it creates connectionHelper;
     * the device instance is then torn down and rebuilt with this activity before getInstance is
     * read.
     */
    private void initObj() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        parentView = findViewById(android.R.id.content);
        isFirstConReq = false;
        isSwitching = false;
        RKCount = 0;
        saveCarDataCall = new SaveCarDataCall(this, this);
        notificationModel = new NotificationModel(this);
        resetVariables();
        DeviceInstance.DestroyInstance();
        new DeviceInstance(this);
        lastConnectedCar = connectionHelper.getLastConnectedCarData();
        carchabix = DeviceInstance.getInstance();
        carchabix.initListner(this, this, this);
    }

    /**
     * Asks for a 4-digit numeric key in a dialog that cannot be cancelled by tapping outside; a
     * valid entry is stored under the device address and sent for checking, and a bad or cancelled
     * entry only shows a snackbar.
     */
    public void dialogCheckRegularKey() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRKDailogShowing) {
                    setConnectionStatus(4);
                    isRKDailogShowing = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
                    builder.setCancelable(false);
                    View view = getLayoutInflater().inflate(R.layout.dialog_single_key, null);
                    TextInputLayout til_singleKey = view.findViewById(R.id.til_single_key);
                    final EditText inputkey = view.findViewById(R.id.et_singleKey);
                    inputkey.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                    inputkey.setInputType(InputType.TYPE_CLASS_NUMBER);
                    til_singleKey.setHint("Enter Regular Key");
                    Button btnDone = view.findViewById(R.id.btnDone_singleKeyInput);
                    Button btnCancle = view.findViewById(R.id.btnCancle_singleKeyInput);
                    builder.setView(view);
                    final AlertDialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.show();
                    btnDone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String key = inputkey.getText().toString();
                            // The length filter already caps input at 4 characters, so this check
                            // mainly rejects shorter or empty entries.
                            if (!key.equals("") && key.length() == 4) {
                                connectionKeys = key;
                                CCXApplication.sharedPref.writeValue(connectionCredential.getDevice().getAddress(), connectionKeys);
                                carchabix.CheckRegularKey(CCXApplication.sharedPref.readValue(connectionCredential.getDevice().getAddress(), "1010"));
                                dialog.dismiss();
                            } else {
                                Snackbar.make(findViewById(android.R.id.content), "Error: Wrong Key Input!", Snackbar.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        }
                    });
                    btnCancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Snackbar.make(findViewById(android.R.id.content), "Error: Key not inserted", Snackbar.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Wraps proximityOperation so each RSSI reading is processed off the UI thread; nothing is
     * done before or after.
     */
    private class ProximityTask extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            proximityOperation();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    /**
     * Turns a range step into a threshold: steps 1 to 10 give ranges[0] to ranges[9], and any
     * other value, including 0, gives ranges[10].
     */
    private int getRange(int i) {
        switch (i) {
            case 1:

                return ranges[0];
            case 2:

                return ranges[1];
            case 3:

                return ranges[2];
            case 4:

                return ranges[3];
            case 5:

                return ranges[4];
            case 6:

                return ranges[5];
            case 7:

                return ranges[6];
            case 8:

                return ranges[7];
            case 9:

                return ranges[8];
            case 10:

                return ranges[9];
            default:

                return ranges[10];
        }

    }

    /**
     * Re-arms proximity start/stop from the current state: a self-start car that is running may
     * only stop, one with ACC and power on but not started gets neither direction, and any other
     * state may only start; push-start cars use isPushPowerOn.
     */
    private void ProxSS_OnOff() {
        if (deviceStatus.isProximityStartStop()) {
            OneOperation = true;
            fromProxStart = true;
            fromProxStop = true;
            isStopProx = false;
            isStartProx = false;
            if (deviceStatus.isSelfStart()) {
                if (deviceStatus.isAcc() && deviceStatus.isPower()) {
                    if (deviceStatus.isStart()) {
                        isStopProx = true;
                    }
                } else {
                    isStartProx = true;
                }
            } else {
                if (!isPushPowerOn) {
                    isStartProx = true;
                } else if (isPushPowerOn) {
                    isStopProx = true;
                }
            }
        } else {
            isStartProx = false;
            isStopProx = false;
        }
    }

    /**
     * When proximity lock/unlock is on, a locked car may only unlock and an unlocked car may only
     * lock; if neither is reported, the previous directions stay.
     */
    private void ProxLU_OnOff() {
        if (deviceStatus.isProximityLockUnlock()) {
            OneOperation = true;
            fromProxLock = true;
            fromProxUnlock = true;
            if (deviceStatus.isLock()) {
                isUnlockProx = true;
            } else if (deviceStatus.isUnlock()) {
                isLockProx = true;
            }
        } else {
            isUnlockProx = false;
            isLockProx = false;
        }
    }

    /**
     * Called once per RSSI reading; it builds the averaged signal and, when the flags allow, sends
     * at most one lock, unlock, start or stop per pass, waiting on OneOperation for the next state
     * report.
     */
    private void proximityOperation() {

        // Collect 170 RSSI samples, then act on their average
        if (rssi_count < 170) {
            // The first 170 readings only fill the window; average_rssi stays 0 until then, and
            // the != 0 checks below block every automatic action.
            rssiValues[rssi_count++] = Rssi;
        } else if (rssi_count == 170) {
            // The 171st call averages the full window; integer division truncates toward zero, so
            // a sum of -11305 gives -66.
            int PreviousAverage = average_rssi;
            int sum = 0;
            for (int i = 0; i < rssi_count; i++) {
                sum += rssiValues[i];
            }
            average_rssi = sum / 170;
            if (PreviousAverage == 0) {
                PreviousAverage = average_rssi;
            }
            // A sharp drop is softened: from -60 to -80 the difference is 20, above 9, so half of
            // it is added back and the average becomes -70.
            if (PreviousAverage > average_rssi) {
                int Diff = (average_rssi - PreviousAverage);
                if (Diff < 0) {
                    Diff = Diff * -1;
                }
                if (Diff > 9) {
                    int half = (Diff) / 2;
                    average_rssi = average_rssi + half;
                }
            }
            // The window restarts with the current reading in slot 0, so the next average covers
            // this reading and the next 169.
            rssi_count = 0;
            setRssi(average_rssi);
            rssiValues[rssi_count++] = Rssi;

            // An average weaker than -80 re-arms proximity start and lock unless a manual press is
            // pending.
            if (average_rssi < -80) {
                if (!isManualPressed) {
                    fromProxStart = true;
                    fromProxLock = true;
                }
                OneOperation = true;
            }
            // The thresholds set here use the range steps, so a strong average re-arms proximity
            // unlock and, on self-start cars, proximity stop.
            if (average_rssi >= getRange(ProxUnlockRange)) {
                if (!isManualPressed)
                    fromProxUnlock = true;
            }
            if (deviceStatus.isSelfStart()) {
                if (average_rssi >= getRange(ProxStartRange)) {
                    if (!isManualPressed)
                        fromProxStop = true;
                }
            }

        }
        // Re-enable proximity stop once the signal is back above the stop range
        if (average_rssi > getRange(ProxStopRange) + 5 && isProxStopDisable) {
            // The +5 margin keeps stop and re-enable apart: with a stop threshold of -85 the
            // average must rise above -80 before MKProxStopDisable is sent and stopping is allowed
            // again.
            isProxStopDisable = false;
            OneOperation = true;
            isStartProx = false;
            isStopProx = true;
            fromProxPushStartOff = true;
            carchabix.MKProxStopDisable();
        }

        //Prox Lock UnLock
        if (deviceStatus.isProximityLockUnlock() && OneOperation) {
            int Lock = getRange(ProxLockRange);
            int UnLock = getRange(ProxUnlockRange);
            // Lock needs the average at or below the lock threshold and fromProxUnlock set; unlock
            // needs it at or above the unlock threshold and fromProxLock set, and either one
            // clears OneOperation.
            if (isLockProx) {
                if (average_rssi <= Lock) {
                    if (average_rssi != 0) {
                        if (fromProxUnlock) {
                            OneOperation = false;
                            isLockProx = false;
                            isUnlockProx = true;
                            fromProxLock = true;
                            carchabix.MKLock();
                        }
                    }
                }
            }
            if (isUnlockProx) {
                if (average_rssi >= UnLock) {
                    if (average_rssi != 0) {
                        if (fromProxLock) {
                            OneOperation = false;
                            isLockProx = true;
                            isUnlockProx = false;
                            fromProxUnlock = true;
                            carchabix.MKUnlock();
                        }
                    }
                }
            }
        }

        //Prox Start Stop
        if (deviceStatus.isProximityStartStop() && OneOperation && !deviceStatus.isEngineDeactive()) {
            // Start and stop are skipped while engine deactivate is on.
            int StartRange = getRange(ProxStartRange);
            int StopRange = getRange(ProxStopRange);
            // Proximity start sends MKStart on self-start cars and MKAccOn on push-start cars,
            // then arms the stop direction.
            if (isStartProx) {
                if (average_rssi >= StartRange) {
                    if (average_rssi != 0) {
                        if (fromProxStart) {
                            isManualPressed = false;
                            isProxStopDisable = false;
                            OneOperation = false;
                            isStartProx = false;
                            fromProxStop = true;
                            isStopProx = true;
                            if (deviceStatus.isSelfStart()) {
                                carchabix.MKStart();
                            } else {
                                carchabix.MKAccOn();
                            }
                        }
                    }
                }
            }
            // Proximity stop marks isProxStopDisable and arms start again; on push-start cars ACC
            // is turned off only when power is off.
            if (isStopProx) {
                if (average_rssi <= StopRange) {
                    if (average_rssi != 0) {
                        if (fromProxStop) {
                            isProxStopDisable = true;
                            isManualPressed = false;
                            isStartProx = true;
                            fromProxStart = true;
                            isStopProx = false;
                            fromProxPushStartOff = true;
                            if (deviceStatus.isSelfStart()) {
                                carchabix.MKProxStop();
                            } else {
                                if (!deviceStatus.isPower()) {
                                    carchabix.MKAccOff();
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Puts every proximity flag, the sample window, the unit state and the range table back to
     * their start values, and makes new helper and popup objects.
     */
    private void resetVariables() {
        fromProxLock = false;
        fromProxUnlock = false;
        fromProxStart = false;
        fromProxStop = false;
        OneOperation = false;
        disableProxStop = false;
        isProxStopDisable = false;
        // The window size must match the 170 used in proximityOperation.
        rssiValues = new int[170];
        Rssi = 0;
        connectedCar = null;
        connectionHelper = new ConnectionHelper(this);
        deviceStatus = new DeviceStatus(false, false
                , false, false, false, false,
                false, false, false, false,
                false, false, false, false);
        // Thresholds come from BluetoothDistance.getMaxRanges, read by index 0 to 10.
        ranges = new BluetoothDistance().getMaxRanges();
        secuPopup = new QMUIPopup(this, 2);
    }

    /**
     * Back moves the task behind other apps instead of finishing the activity, so the connection
     * stays up.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(false);
    }

    /**
     * Destruction unbinds the service, drops the car link and then ends the whole app process.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService();
        if (connectedCar != null) {
            if (carchabix != null) {
                carchabix.MKDisconnect(false);
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * The result arrives in onLocationUpdate or onLocationSettingsUnsuccessful on the presenter's
     * callbacks.
     */
    private void getLocation() {
        presenter.startLocationRefresh();
    }

    /**
     * Every panel state goes through here on the UI thread, so background callbacks can call it;
     * flipper child 0 is the status panel and child 1 the control view.
     */
    private void setConnectionStatus(final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (index) {
                    case 0: // Bluetooth off
                        viewFlipper.setDisplayedChild(0);
                        status.setText("Bluetooth is Off");
                        statusProgressBar.setVisibility(View.GONE);
                        tryAgain.setVisibility(View.VISIBLE);
                        tryAgain.setText("Turn On Bluetooth.");
                        status.setTextColor(getResources().getColor(R.color.md_red_400));
                        break;
                    case 1: // Connecting
                        viewFlipper.setDisplayedChild(0);
                        status.setText("Connecting...");
                        tryAgain.setVisibility(View.GONE);
                        statusProgressBar.setVisibility(View.VISIBLE);
                        status.setTextColor(getResources().getColor(R.color.md_green_300));
                        break;
                    case 2: // Disconnected
                        statusProgressBar.setVisibility(View.GONE);
                        tryAgain.setVisibility(View.VISIBLE);
                        tryAgain.setText("Try Again");
                        viewFlipper.setDisplayedChild(0);
                        status.setText("Disconnected");
                        status.setTextColor(getResources().getColor(R.color.md_red_200));
                        break;
                    case 3: // Scanning
                        viewFlipper.setDisplayedChild(0);
                        status.setText("Scanning...");
                        tryAgain.setVisibility(View.GONE);
                        statusProgressBar.setVisibility(View.VISIBLE);
                        status.setTextColor(getResources().getColor(R.color.ksw_md_ripple_checked));
                        break;
                    case 4: // Validating keys
                        viewFlipper.setDisplayedChild(0);
                        status.setText("Validating Keys");
                        tryAgain.setVisibility(View.GONE);
                        statusProgressBar.setVisibility(View.VISIBLE);
                        status.setTextColor(getResources().getColor(R.color.md_blue_200));
                        break;
                    case 5: // Car not found
                        statusProgressBar.setVisibility(View.GONE);
                        tryAgain.setVisibility(View.VISIBLE);
                        tryAgain.setText("Try Again");
                        viewFlipper.setDisplayedChild(0);
                        status.setText("Car not found");
                        status.setTextColor(getResources().getColor(R.color.Black));
                        break;
                    case 6: // Connected
                        // Connected only flips to the control view and leaves the status text as
                        // it was.
                        viewFlipper.setDisplayedChild(1);
                        break;
                    case 7: // No internet
                        viewFlipper.setDisplayedChild(0);
                        statusProgressBar.setVisibility(View.GONE);
                        tryAgain.setVisibility(View.GONE);
                        status.setText("Internet not available!");
                        status.setTextColor(getResources().getColor(R.color.md_red_A100));
                        break;
                    case 8: // Access out of time
                        viewFlipper.setDisplayedChild(0);
                        statusProgressBar.setVisibility(View.GONE);
                        tryAgain.setVisibility(View.GONE);
                        status.setText("Car Access is out of time. Please park car aside. For more access contact with Vendor.");
                        status.setTextColor(getResources().getColor(R.color.md_red_A100));
                        break;
                    // Codes 9 and 10 change only the small status line and never flip the view.
                    case 9: // Proximity stop disabled
                        tv_status.setText("Proximity Stop is temporarily Off");
                        tv_status.setTextColor(getResources().getColor(R.color.Black));
                        break;
                    case 10:
                        tv_status.setText("Connected");
                        tv_status.setTextColor(getResources().getColor(R.color.connected_color));
                        break;
                    case 11: // Low range
                        viewFlipper.setDisplayedChild(0);
                        statusProgressBar.setVisibility(View.GONE);
                        tryAgain.setVisibility(View.GONE);
                        status.setText("Range is low, Unable to communicate with device.");
                        status.setTextColor(getResources().getColor(R.color.Black));
                        break;
                    case 12: // Master key invalid
                        viewFlipper.setDisplayedChild(0);
                        statusProgressBar.setVisibility(View.GONE);
                        tryAgain.setVisibility(View.GONE);
                        status.setText("MasterKey isn't valid!");
                        status.setTextColor(getResources().getColor(R.color.md_red_400));
                        break;
                    case 13: // Regular key invalid
                        viewFlipper.setDisplayedChild(0);
                        statusProgressBar.setVisibility(View.GONE);
                        tryAgain.setVisibility(View.GONE);
                        status.setText("RegularKey isn't valid!");
                        status.setTextColor(getResources().getColor(R.color.md_red_400));
                        break;
                    case 14: // Connection timeout
                        viewFlipper.setDisplayedChild(0);
                        statusProgressBar.setVisibility(View.GONE);
                        tryAgain.setVisibility(View.GONE);
                        status.setText("Connection Timeout. Reduce the distance and try again.");
                        status.setTextColor(getResources().getColor(R.color.md_red_400));
                        break;
                    case 15: // Switching car
                        viewFlipper.setDisplayedChild(0);
                        status.setText("Please wait...");
                        tryAgain.setVisibility(View.GONE);
                        statusProgressBar.setVisibility(View.VISIBLE);
                        status.setTextColor(getResources().getColor(R.color.md_blue_200));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Asks a newly registered unit's owner to pick push or self start in a dialog that cannot be
     * dismissed; the choice is kept in isSelfStart and confirmed next.
     */
    private void getCarType() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Main.this);
                builder.setCancelable(false);
                View view = getLayoutInflater().inflate(R.layout.car_type_dialoge, null);
                TextView tv = view.findViewById(R.id.tv_d_CT);
                tv.setText("Choose your car type");
                Button btnPushStart = view.findViewById(R.id.btn_d_CTL);
                Button btnSelfStart = view.findViewById(R.id.btn_d_CTR);
                btnPushStart.setText("Push Start");
                btnSelfStart.setText("Self Start");
                builder.setView(view);
                final android.app.AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCancelable(false);
                dialog.show();
                btnPushStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isSelfStart = false;
                        dialog.dismiss();
                        confirmCarType();
                    }
                });
                btnSelfStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        isSelfStart = true;
                        dialog.dismiss();
                        confirmCarType();
                    }
                });
            }
        });
    }

    /**
     * Confirming sends the matching car type command; "Not Sure" reopens the type choice, so the
     * user leaves only by confirming one.
     */
    private void confirmCarType() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Main.this);
                builder.setCancelable(false);
                View view = getLayoutInflater().inflate(R.layout.car_type_dialoge, null);
                TextView tv = view.findViewById(R.id.tv_d_CT);
                tv.setText("Are you sure, you want to change Car Type?");
                Button btnDone = view.findViewById(R.id.btn_d_CTL);
                Button btnCancle = view.findViewById(R.id.btn_d_CTR);
                btnDone.setText("Sure");
                btnCancle.setText("Not Sure");
                builder.setView(view);
                final android.app.AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCancelable(false);
                dialog.show();
                btnDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isSelfStart) {
                            carchabix.MKCarTypePush();
                        } else if (isSelfStart) {
                            carchabix.MKCarTypeSelf();
                        }
                        dialog.dismiss();
                    }
                });
                btnCancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        getCarType();
                    }
                });
            }
        });
    }

    /**
     * Called by the bound service: 1 locks and 2 unlocks, clearing the proximity flag as the
     * manual buttons do, and any other value or a missing car does nothing.
     */
    @Override
    public void performOperation(int operation) {
        if (connectedCar != null) {
            if (carchabix != null) {
                if (operation == 1) {
                    fromProxLock = false;
                    carchabix.MKLock();
                } else if (operation == 2) {
                    fromProxUnlock = false;
                    carchabix.MKUnlock();
                }
            }
        }
    }

    /**
     * Binds only when a car is connected, not already bound and the stop is not due to opening
     * this app's own screens.
     */
    private void startService() {
        if (connectedCar != null && !bound && !isNavigated) {
            bindService(new Intent(this, ForegroundService.class), serviceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds whenever bound, whether or not a car is connected, and clears the service callbacks
     * first so it stops calling into this activity.
     */
    private void stopService() {
        if (connectedCar != null && bound) {
            foregroundService.setCallbacks(null);
            unbindService(serviceConnection);
            bound = false;
        } else if (connectedCar == null && bound) {
            foregroundService.setCallbacks(null);
            unbindService(serviceConnection);
            bound = false;
        }
    }
}
