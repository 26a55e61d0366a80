/*
 * Lets the user pick a Bluetooth car key and returns it to the calling activity as a result.
 * onCreate binds views, sets up state and asks for fine-location permission; a grant leads to
 * startScan, and the scanner answers in ScanResponse. That fills the my-cars section from
 * Main.connectedCar and the new-cars section from the scan results, using saved-car names where
 * MAC addresses match. Tapping a row returns RESULT_OK with the device only if the system already
 * has it bonded; otherwise a dialog offers a rescan or the system Bluetooth settings, and coming
 * back from settings turns the adapter off and on and scans again. Back and the toolbar arrow
 * return RESULT_CANCELED.
 */
package com.elsatec.maximus.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.dleague.carchabixlibrary.ScanCarChabiX;
import com.dleague.carchabixlibrary.responselisteners.ScanResponseListner;
import com.elsatec.maximus.R;
import com.elsatec.maximus.adapters.MultiCarAdapter;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.models.CarDataModel;
import com.elsatec.maximus.models.MultiCarModel;
import com.elsatec.maximus.util.CONSTANTS;
import com.elsatec.maximus.util.SmartDialogBuilder;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SelectCar extends AppCompatActivity implements ScanResponseListner {

    @BindView(R.id.layoutMyCars)
    LinearLayout layoutMyCars;
    @BindView(R.id.layoutNew)
    LinearLayout layoutNewCars;
    @BindView(R.id.myCarsList)
    ListView myCarsListView;
    @BindView(R.id.newCarsList)
    ListView newCarsListView;
    @BindView(R.id.iv_scanAgain)
    ImageView btn_scan;
    @BindView(R.id.selectCarToolbar)
    Toolbar toolbar;
    @BindView(R.id.selectCar_viewFlipper)
    ViewFlipper viewFlipper;
    @BindView(R.id.selectCar_status)
    TextView tv_status;

    private MultiCarAdapter adapterMyCars, adapterNewCars;
    private ScanCarChabiX scanCarChabiX;
    private BluetoothAdapter bluetoothAdapter;
    private List<ScanResult> scanResults;
    private List<MultiCarModel> listMyCars;
    private List<MultiCarModel> listNewCars;
    private View parentView;
    private View rootView;
    /**
     * isReceiverReg pairs register in onResume with unregister in onStop. isManualPair is set when
     * the user opens system Bluetooth settings, so the next onResume restarts the adapter and
     * rescans. isRefreshing holds that rescan until the adapter reports STATE_ON.
     */
    private boolean isReceiverReg, isManualPair, isRefreshing;
    /**
     * One-tap guard for the new-cars list: at most one device is returned until Reset() clears it.
     */
    private boolean newCarsClick;

    private boolean permissionGranted;
    private RxPermissions rxPermissions;
    private SmartDialogBuilder smartDialogBuilder;
    private List<CarDataModel> carDataModelList;

    /**
     * Copies adapter on/off into Main.isBluetoothOn, and on STATE_ON starts a held rescan.
     * Turning-on, turning-off and the ERROR default leave the flag as it was.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Main.isBluetoothOn = false;
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Main.isBluetoothOn = true;
                        if (isRefreshing) {
                            isRefreshing = false;
                            // isRefreshing is cleared before scanning, so a later STATE_ON, such
                            // as one from the user toggling Bluetooth, does not start a second
                            // scan.
                            startScan();
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car);
        // initBindings must run before requestPermission because it creates rxPermissions. init
        // must also run first because the grant path uses bluetoothAdapter, smartDialogBuilder and
        // the lists it creates.
        initBindings();
        init();
        requestPermission();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToMainEmpty();
            }
        });
    }

    /**
     * Cancels with an empty result intent; used for Back, the toolbar arrow and a my-cars tap
     * while a car is already connected.
     */
    private void returnToMainEmpty() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag stops a second onResume without an onStop in between from registering the
        // receiver twice; onStop clears it so the next onResume registers again.
        if (!isReceiverReg) {
            final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, filter);
            isReceiverReg = true;
        }
        // Back from system Bluetooth settings: old rows are cleared, the adapter is switched off,
        // and after 2000 ms it is switched on; a new scan starts once it is on, so the bond checks
        // run again.
        if (isManualPair) {
            isManualPair = false;
            Reset();
            // The loading dialog stays up through the off/on cycle; startScan dismisses it before
            // showing its own.
            smartDialogBuilder.loadingDialog("Refreshing Bluetooth...");
            bluetoothAdapter.disable();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRefreshing = true;
                    bluetoothAdapter.enable();
                }
            },2000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isReceiverReg) {
            unregisterReceiver(bluetoothReceiver);
            isReceiverReg = false;
        }
    }

    @Override
    public void onBackPressed() {
        returnToMainEmpty();
    }

    @OnClick(R.id.iv_scanAgain)
    void scanClick() {
        // Rows are cleared even when Bluetooth is off; then no scan starts and both sections stay
        // hidden until a later scan answers.
        Reset();
        if (bluetoothAdapter.isEnabled()) {
            startScan();
        }
    }

    /**
     * A new adapter is built on each call. With an empty list the section stays hidden, as Reset()
     * left it.
     */
    private void SetNewCarsList() {
        if (!listNewCars.isEmpty()) {
            adapterNewCars = new MultiCarAdapter(listNewCars, this);
            newCarsListView.setAdapter(adapterNewCars);
            layoutNewCars.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds new-cars rows from the scan results. A result whose MAC equals a saved car's MAC
     * takes the saved car name, one row per matching saved car, and a result matching none gets
     * one row under the device's own name. Example: with saved car Alpha at MAC A and results A
     * and B, the rows are Alpha (A) and B's device name. Each row's paired flag comes from
     * isBleDevicePaired.
     */
    private void addScanResultRows() {
        if (!carDataModelList.isEmpty()) {
            for (ScanResult result : scanResults) {
                boolean isSavedCar = false;
                for (CarDataModel carDataModel : carDataModelList) {
                    if (result.getDevice().getAddress().equals(carDataModel.getMac())) {
                        isSavedCar = true;
                        listNewCars.add(new MultiCarModel(carDataModel.getCarName(), result.getRssi(), result.getDevice().getAddress(),isBleDevicePaired(result.getDevice())));
                    }
                }
                if (!isSavedCar) {
                    listNewCars.add(new MultiCarModel(result.getDevice().getName(), result.getRssi(), result.getDevice().getAddress(),isBleDevicePaired(result.getDevice())));
                }
            }
        } else {
            // With no saved cars, every row uses the name the device reports, which Android may
            // give as null.
            for (ScanResult result : scanResults) {
                listNewCars.add(new MultiCarModel(result.getDevice().getName(), result.getRssi(), result.getDevice().getAddress(),isBleDevicePaired(result.getDevice())));
            }
        }
    }

    /**
     * Appends the connected car to the my-cars rows, with Main.lastRssi as its signal and the
     * paired flag fixed to true, and returns whether it did. listMyCars is emptied only by
     * Reset(), so a call without a Reset() first adds another copy.
     */
    private boolean checkIfConnectedWithCar() {
        if (Main.connectedCar != null) {
            listMyCars.add(new MultiCarModel(Main.connectedCar.getCarName(), Main.lastRssi, Main.connectedCar.getMac(), true));
            adapterMyCars = new MultiCarAdapter(listMyCars, this);
            myCarsListView.setAdapter(adapterMyCars);
            layoutMyCars.setVisibility(View.VISIBLE);
            return true;
        } else {
            layoutMyCars.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * scanResults starts empty so Reset() and the row-click handlers can iterate it before any
     * scan has answered.
     */
    private void init() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        carDataModelList = new ArrayList<>();
        scanCarChabiX = new ScanCarChabiX(this);
        parentView = this.findViewById(android.R.id.content);
        listMyCars = new ArrayList<>();
        listNewCars = new ArrayList<>();
        scanResults = new ArrayList<>();
        isManualPair = false;

        // Replaces the empty list above with the shared CCXApplication.myCarsList reference.
        // addScanResultRows reads that list directly.
        carDataModelList = CCXApplication.myCarsList;
        smartDialogBuilder = new SmartDialogBuilder(this);
        newCarsClick = false;
    }

    /**
     * Every scan goes through here. Any open dialog is closed first, so only the Scanning dialog
     * shows; then the list page is selected and the rescan button is disabled. ScanResponse
     * re-enables the button and swaps the grey icon back to black.
     */
    private void startScan() {
        if (smartDialogBuilder.isDialogShowing()) {
            smartDialogBuilder.dismissDialog();
        }
        viewFlipper.setDisplayedChild(0);
        smartDialogBuilder.loadingDialog("Scanning...");
        btn_scan.setEnabled(false);
        btn_scan.setImageDrawable(getDrawable(R.drawable.ic_refresh_grey));
        scanCarChabiX.ScanMKDevice(2500);
    }

    private void initBindings() {
        ButterKnife.bind(this);
        CCXApplication.setStatusNavigationBar(this);
        rxPermissions = new RxPermissions(this);
    }

    /**
     * Clears the rows and the one-tap guard and hides both sections; the flipper page and status
     * text are left for the next scan answer to set. After a scan, scanResults refers to the
     * scanner's own list, so clear() empties that list.
     */
    private void Reset() {
        newCarsClick = false;
        scanResults.clear();
        listMyCars.clear();
        listNewCars.clear();
        layoutNewCars.setVisibility(View.GONE);
        layoutMyCars.setVisibility(View.GONE);
    }

    @OnItemClick(R.id.myCarsList)
    void makeConnectionWithMyCar(int position) {
        if (Main.connectedCar != null) {
            returnToMainEmpty();
        } else {
            for (ScanResult result : scanResults) {
                if (result.getDevice().getAddress().equals(listMyCars.get(position).getAddress())) {
                    returnToMain(false, result.getDevice());
                }
            }
        }
    }

    @OnItemClick(R.id.newCarsList)
    void makeConnectionWithNewCar(int position) {
        for (ScanResult result : scanResults) {
            if (result.getDevice().getAddress().equals(listNewCars.get(position).getAddress())) {
                if (!newCarsClick) {
                    newCarsClick=true;
                    returnToMain(true, result.getDevice());
                }
            }
        }
    }

    /**
     * Bonding is checked against the system's bonded set at tap time. On success the caller gets
     * the flag under isNewDevice and the BluetoothDevice under bleDevice, with RESULT_OK.
     */
    private void returnToMain(boolean isNewCar, BluetoothDevice bluetoothDevice) {
        if (isBleDevicePaired(bluetoothDevice)) {
            Intent intent = new Intent();
            intent.putExtra("isNewDevice", isNewCar);
            intent.putExtra("bleDevice", bluetoothDevice);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            alertDialogForPair();
        }
    }

    public void scanResultNotFound() {
        Reset();
    }

    /**
     * Uses the scanner's list as scanResults (same reference). New-car rows are appended after
     * what the lists already hold, because Reset() is not called here.
     */
    public void scanResultFound(List<ScanResult> scanResultList) {
        this.scanResults = scanResultList;
        addScanResultRows();
        checkIfConnectedWithCar();
        SetNewCarsList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the app-details settings with the permission granted, requestPermission
        // runs again and leads to a scan.
        if (requestCode == CONSTANTS.APPLICATION_SETTING_INTENET_CODE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                requestPermission();
            } else {
                // Still denied: an indefinite Snackbar reopens the app-details screen with the
                // same request code, so this check repeats on each return until the permission is
                // granted.
                Snackbar snackbar = Snackbar.make(
                        findViewById(android.R.id.content),
                        "You have previously declined this permission.\n" +
                                "You must approve this permission in \"Permissions\" in the app settings on your device. ",
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction("Settings", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:com.elsatec.maximus")),
                                        CONSTANTS.APPLICATION_SETTING_INTENET_CODE);
                            }
                        });

                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setMaxLines(5);  // show multiple line
                snackbar.show();

            }
        }
    }

    @Override
    public void ScanResponse(int responseCode, List<ScanResult> scanResultList) {
        btn_scan.setEnabled(true);
        btn_scan.setImageDrawable(getDrawable(R.drawable.ic_refresh_black));
        smartDialogBuilder.dismissDialog();
        boolean ConnectedFound = false;
        // 1: devices found, 0: nothing found
        switch (responseCode) {
            case 1:
                viewFlipper.setDisplayedChild(0);
                scanResultFound(scanResultList);
                break;
            case 0:
                // With code 0 and an empty list, a connected car still counts as a result and
                // keeps the list page. A non-empty list with code 0 leads to the not-found page.
                if (scanResultList.isEmpty()) {
                    ConnectedFound = checkIfConnectedWithCar();
                }
                if (ConnectedFound) {
                    viewFlipper.setDisplayedChild(0);
                } else {
                    tv_status.setText("iKey not found!");
                    viewFlipper.setDisplayedChild(1);
                    scanResultNotFound();
                }
                break;

        }
    }

    /**
     * Asks for fine location through RxPermissions; the lambda gets the grant result, and a grant
     * goes on to locationPermissionGranted, which can start the scan.
     */
    public void requestPermission() {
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
     * The Settings action uses APPLICATION_SETTING_INTENET_CODE, so onActivityResult rechecks the
     * permission when the user returns.
     */
    private void locationPermissionDenied() {
        permissionGranted = false;
        Snackbar.make(parentView, "Location Premission require for scanning. Please allow it from settings. ",
                Snackbar.LENGTH_INDEFINITE)
                .setAction("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:com.elsatec.maximus")),
                                CONSTANTS.APPLICATION_SETTING_INTENET_CODE);
                    }
                }).show();

    }

    private void locationPermissionGranted() {
        permissionGranted = true;
        if (bluetoothAdapter.isEnabled()) {
            startScan();
        } else {
            // enable() is asynchronous, so isEnabled() can still be false right after it, and the
            // status page then asks for a rescan. The later STATE_ON broadcast does not scan,
            // since isRefreshing is set only by the refresh in onResume.
            bluetoothAdapter.enable();
            Main.isBluetoothOn = true;
            if (bluetoothAdapter.isEnabled()) {
                startScan();
            } else {
                tv_status.setText("Tap Rescan to Scan again!");
                viewFlipper.setDisplayedChild(1);
            }
        }
    }

    /**
     * A device counts as paired only when its address is in the bonded set and that bonded entry
     * has a non-empty name. For example, a bonded entry at the same MAC whose name is null gives
     * false. A null device gives false.
     */
    private boolean isBleDevicePaired(BluetoothDevice device) {
        if (device != null) {
            String name;
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            for (BluetoothDevice pDevice : pairedDevices) {
                name = pDevice.getName();
                if (name != null && !name.isEmpty()) {
                    if (pDevice.getAddress().equals(device.getAddress())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Posted to the UI thread so it can be called from any thread. The dialog cannot be cancelled,
     * so the user leaves it only through Rescan, which clears rows and scans, or Settings.
     */
    private void alertDialogForPair() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SelectCar.this);
                final View view = getLayoutInflater().inflate(R.layout.dailog_pairing_guide, null);
                final TextView tvInfo = view.findViewById(R.id.tv_dp_info);
                final Button settingsButton = view.findViewById(R.id.btn_dp_CTR);
                final Button rescanButton = view.findViewById(R.id.btn_dp_CTL);
                builder.setView(view);
                final android.app.AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(false);
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alertDialog.show();
                rescanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        Reset();
                        startScan();
                    }
                });
                settingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before leaving, so the onResume on return runs the adapter off/on
                        // refresh and rescans.
                        isManualPair = true;
                        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                        alertDialog.dismiss();
                    }
                });
            }
        });

    }
}
