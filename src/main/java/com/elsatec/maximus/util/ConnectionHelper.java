/*
 * Decides which stored car, if any, the app should reconnect to. The constructor takes its
 * listener from the Context, so that Context must implement ConnectionHelperListener.
 * connectionInit refreshes two lists: the bonded Bluetooth devices whose name equals the
 * DeviceName resource, and the app-wide car list. It then reads the last connected MAC from shared
 * preferences and matches that MAC against both lists. The matches go into a shared
 * ConnectionModel, and one status is reported through the listener. getLastConnectedCarData and
 * getMakingConnectionWith are lookups over the same state.
 */
package com.elsatec.maximus.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.elsatec.maximus.R;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.models.CarDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ConnectionHelper {

    private CarDataModel makingConnectionWith;
    private Context context;
    private boolean dataInDB;
    private boolean pairedCCX;
    private String lastKnownDeviceAddress;
    private List<CarDataModel> myCars;
    private List<BluetoothDevice> pairedCarChabiX;
    private String userUid;
    private ConnectionHelperListener connectionHelperListener;
    /**
     * Scratch holder filled by connectionInit and its helpers. It is reused across calls, so
     * values from an earlier call stay set until they are overwritten.
     */
    private ConnectionModel connectionModel;

    public ConnectionHelper(Context mContext){
        this.context=mContext;
        makingConnectionWith=null;
        dataInDB=false;
        pairedCCX=false;
        connectionModel = new ConnectionModel() ;
        lastKnownDeviceAddress="";
        myCars= new ArrayList<>();
        pairedCarChabiX = new ArrayList<>();
        // Replaces the empty list just created with a reference to CCXApplication.myCarsList
        // itself, so both names point to the same list object.
        myCars=CCXApplication.myCarsList;
        // Throws ClassCastException unless the Context passed in implements
        // ConnectionHelperListener.
        connectionHelperListener=(ConnectionHelperListener)context;
    }

    /**
     * Must run before any matching, because it rebuilds pairedCarChabiX and points myCars at the
     * refreshed application list, and the later steps read both.
     */
    public void dataCollector(){
        pairedCCX=getPairedCCX();
        CCXApplication.updateCarsList();
        myCars=CCXApplication.myCarsList;

    }

    /**
     * Callback status: 2 means the saved MAC matches both a bonded device and a stored car. 1
     * means stored cars exist but that MAC is not among the bonded devices. 0 means there are no
     * stored cars, no saved MAC, or no stored car under the saved, bonded MAC.
     */
    public void connectionInit(){

        dataCollector();
        if(!myCars.isEmpty() && myCars!=null){
            dataInDB=true;
        }else{
            dataInDB=false;
        }

        // "0" is the default when no MAC has been saved, and that case goes straight to status 0
        // with an empty MAC.
        lastKnownDeviceAddress=CCXApplication.sharedPref.readValue(CONSTANTS.SHARE_PREF_LAST_CONNECTED,"0");

        if(!lastKnownDeviceAddress.equals("0")){
            connectionModel.setMac(lastKnownDeviceAddress);
            //if data found in the db and the ccx is paired
            if(dataInDB && pairedCCX){
                // Example: a saved MAC, a bonded DeviceName device with that MAC and a stored car
                // with that MAC give status 2. The same bonded device with no matching car gives
                // 0, and no bonded device with that MAC gives 1.
                if(getBleDevice(lastKnownDeviceAddress)){
                    if(getDeviceData(lastKnownDeviceAddress)){
                        connectionHelperListener.connectionHelperCallback(2,lastKnownDeviceAddress,connectionModel.getCarDataModel(),connectionModel.getDevice());
                    }else{
                        connectionHelperListener.connectionHelperCallback(0,lastKnownDeviceAddress,null,null);
                    }
                }else{
                    connectionHelperListener.connectionHelperCallback(1,lastKnownDeviceAddress,null,null);
                }
            }else if(!dataInDB && pairedCCX){
                connectionHelperListener.connectionHelperCallback(0,lastKnownDeviceAddress,null,null);
            }else if(dataInDB && !pairedCCX){
                connectionHelperListener.connectionHelperCallback(1,lastKnownDeviceAddress,null,null);
            }else{
                connectionHelperListener.connectionHelperCallback(0,lastKnownDeviceAddress,null,null);
            }
        }else{
            connectionHelperListener.connectionHelperCallback(0,"",null,null);
        }
    }

    /**
     * Scans every bonded candidate without breaking early, so if several match, the last one is
     * the one stored in connectionModel. Returns whether any device matched.
     */
    private boolean getBleDevice(String myLastKnownConnection){

        boolean status=false;
        for(BluetoothDevice bt:pairedCarChabiX){
            if(bt!=null && bt.getAddress()!=null){
                if(myLastKnownConnection.equals(bt.getAddress())){
                    status=true;
                    connectionModel.setDevice(bt);
                }
            }
        }
        return status;

    }

    /**
     * Same full scan over myCars, so the last car whose MAC matches is the one kept in
     * connectionModel.
     */
    private boolean getDeviceData(String myLastKnownConnection){

        boolean status=false;

        for(CarDataModel carDataModel:myCars){
            if(myLastKnownConnection.equals(carDataModel.getMac())){
                status=true;
                connectionModel.setCarDataModel(carDataModel);
            }
        }
        return status;
    }

    /**
     * Points myCars at the list returned by the local database instead of the shared application
     * list. Returns true when that list has at least one car.
     */
    private boolean fetchAllCarsFromDb(){
        myCars= new ArrayList<>();
        myCars= CCXApplication.localDbOperations.getAllCars();
        return !myCars.isEmpty();
    }

    private boolean getPairedCCX(){
        pairedCarChabiX = new ArrayList<>();
        // getBondedDevices lists only devices already paired with the phone, so no discovery
        // happens here.
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            // Devices with a null or empty name are skipped before their name is compared with the
            // DeviceName string resource.
            if(device.getName()!=null && !device.getName().isEmpty()){
                if(device.getName().equals(context.getString(R.string.DeviceName))){
                    pairedCarChabiX.add(device);
                }
            }
        }
        return !pairedCarChabiX.isEmpty();
    }

    /**
     * Returns the cached car only when its MAC equals mac. If the MAC differs or nothing is
     * cached, it returns null.
     */
    public CarDataModel getMakingConnectionWith(String mac){
        if(makingConnectionWith!=null && makingConnectionWith.getMac().equals(mac)){
            return makingConnectionWith;
        }else{
            return null;
        }
    }

    /**
     * Returns the first car whose MAC matches, unlike getDeviceData, which keeps the last one.
     * Returns null when no car matches.
     */
    private CarDataModel getDataAgainstDevice(String mac){
        // search from car list and return car model
        for(CarDataModel carDataModel:myCars){
            if(carDataModel.getMac().equals(mac)){
                return carDataModel;
            }
        }
        return null;
    }


    /**
     * Searches the current myCars without refreshing it, so run connectionInit or dataCollector
     * first to get fresh data. Returns null when no MAC is saved or no car has that MAC.
     */
    public CarDataModel getLastConnectedCarData(){

        String myLastKnownConnection=CCXApplication.sharedPref.readValue(CONSTANTS.SHARE_PREF_LAST_CONNECTED,"0");
        if(!myLastKnownConnection.equals("0")){

            for(CarDataModel localDbCarDataModel:myCars){

                if(localDbCarDataModel.getMac().equals(myLastKnownConnection)){
                    return localDbCarDataModel;
                }
            }
        }

        return null;
    }


    /**
     * Non-static inner class, so each instance holds a reference to its ConnectionHelper. It
     * groups the MAC, the car and the bonded device that one callback reports.
     */
    public class ConnectionModel{
        BluetoothDevice device;
        String mac;
        CarDataModel carDataModel;

        public ConnectionModel(String mac, CarDataModel carDataModel, BluetoothDevice device) {
            this.mac= mac;
            this.carDataModel = carDataModel;
            this.device = device;
        }

        public ConnectionModel(){}

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public CarDataModel getCarDataModel() {
            return carDataModel;
        }

        public void setCarDataModel(CarDataModel carDataModel) {
            this.carDataModel = carDataModel;
        }

        public BluetoothDevice getDevice() {
            return device;
        }

        public void setDevice(BluetoothDevice device) {
            this.device = device;
        }

    }

}
