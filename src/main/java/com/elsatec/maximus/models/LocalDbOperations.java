/*
 * Wraps the local database so callers can store, list, clear and update car records without
 * reaching the DAO. The constructor fetches the database once, and every method checks that
 * reference first. If it is null, writes return silently and getAllCars returns null, so a skipped
 * write looks the same as a completed one. Each update passes its MAC string and new value
 * straight to one DAO call.
 */
package com.elsatec.maximus.models;

import android.content.Context;

import java.util.List;

public class LocalDbOperations {

    /**
     * This is null only if getAppDatabase returned null, and every method guards against that
     * case.
     */
    private AppDatabase dataBase;

    public LocalDbOperations(Context context) {
        dataBase = AppDatabase.getAppDatabase(context);
    }

    public void storeCarData(CarDataModel carDataModel){
        if(dataBase == null){
            return;
        }
        dataBase.carDataModelInterface().insert(carDataModel);
    }

    /**
     * Returns null rather than an empty list when no database is held, so callers must handle both
     * null and empty.
     */
    public List<CarDataModel> getAllCars(){
        if(dataBase == null){
            return null;
        }
        return dataBase.carDataModelInterface().loadAll();
    }

    /**
     * Calls the DAO's no-argument delete, so what gets removed is decided entirely by that DAO
     * method.
     */
    public void deleteAll(){
        if(dataBase == null){
            return;
        }
        dataBase.carDataModelInterface().delete();
    }

    public void updateNewRegularKey(String mac, String rk){
        if(dataBase == null){
            return;
        }
        dataBase.carDataModelInterface().setNewRK(mac,rk);
    }

    public void updateNewMasterKey(String mac, String mk){
        if(dataBase == null){
            return;
        }
        dataBase.carDataModelInterface().setNewMK(mac,mk);
    }

    public void updateNewName(String mac, String name){
        if(dataBase == null){
            return;
        }
        dataBase.carDataModelInterface().setNewName(mac,name);
    }

    public void updateMode(String macId, String newMode){
        if(dataBase == null){
            return;
        }
        dataBase.carDataModelInterface().updateMode(macId,newMode);
    }

    /**
     * Coordinates are passed as strings, so callers convert numbers themselves, and nothing here
     * checks their format.
     */
    public void updateLatitude(String macId, String newLatitude){
        if(dataBase == null){
            return;
        }
        dataBase.carDataModelInterface().updateLat(macId,newLatitude);
    }

    public void updateLongitude(String macId, String newLongitude){
        if(dataBase == null){
            return;
        }
        dataBase.carDataModelInterface().updateLon(macId,newLongitude);
    }

    /**
     * The four proximity updaters differ only in which DAO method they call, and each takes an
     * already-built string.
     */
    public void updateProximityLockValues(String macId, String proximityValues){
        if(dataBase ==null){
            return;
        }
        dataBase.carDataModelInterface().updateProximityLock(macId,proximityValues);
    }

    public void updateProximityUnlockValues(String macId, String proximityValues){
        if(dataBase ==null){
            return;
        }
        dataBase.carDataModelInterface().updateProximityUnlock(macId,proximityValues);
    }

    public void updateProximityStartValues(String macId, String proximityValues){
        if(dataBase ==null){
            return;
        }
        dataBase.carDataModelInterface().updateProximityStart(macId,proximityValues);
    }

    public void updateProximityStopValues(String macId, String proximityValues){
        if(dataBase ==null){
            return;
        }
        dataBase.carDataModelInterface().updateProximityStop(macId,proximityValues);
    }



}
