/*
 * Declares the Room queries on the CarData table: load all rows, look up a row by Mac, insert,
 * clear the table, and one single-column update per setter, each selecting its rows by Mac.
 */
package com.elsatec.maximus.models;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface CarDataInterface {
    @Query("Select * FROM CarData")
    List<CarDataModel> loadAll();

    /**
     * With LIKE, any % or _ in mac acts as a wildcard, and SQLite's LIKE ignores ASCII case,
     * unlike the = used by the updates below.
     */
    @Query("Select * FROM CarData WHERE Mac LIKE :mac")
    CarDataModel getCarDataByMac(String mac);

    /**
     * Inserts each argument as its own row in a single call.
     */
    @Insert
    void insert(CarDataModel... carData);

    /**
     * Removes every row; because id uses AUTOINCREMENT, later inserts keep counting past ids that
     * were used before.
     */
    @Query("DELETE FROM CarData")
    void delete();

    /**
     * SQLite column names ignore case, so carName, lat and mac match CarName, Lat and Mac. Each
     * update returns the number of rows it changed, which is 0 when no row has that Mac.
     */
    @Query("UPDATE CarData SET carName= :newName WHERE Mac = :mac")
    int setNewName(String mac, String newName);

    @Query("UPDATE CarData SET RK= :rk WHERE Mac = :mac")
    int setNewRK(String mac, String rk);

    @Query("UPDATE CarData SET MK= :mk WHERE Mac = :mac")
    int setNewMK(String mac, String mk);

    @Query("UPDATE CarData SET lat= :lat WHERE mac = :mac")
    int updateLat(String mac, String lat);

    @Query("UPDATE CarData SET lon= :lon WHERE mac = :mac")
    int updateLon(String mac, String lon);

    @Query("UPDATE CarData SET Mode= :mode WHERE mac = :mac")
    int updateMode(String mac, String mode);

    @Query("UPDATE CarData SET ProxUnlock= :unlock WHERE mac = :mac")
    int updateProximityUnlock(String mac, String unlock);

    @Query("UPDATE CarData SET ProxLock= :lock WHERE mac = :mac")
    int updateProximityLock(String mac, String lock);

    @Query("UPDATE CarData SET ProxStart= :start WHERE mac = :mac")
    int updateProximityStart(String mac, String start);

    @Query("UPDATE CarData SET ProxStop= :stop WHERE mac = :mac")
    int updateProximityStop(String mac, String stop);

}
