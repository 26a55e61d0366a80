/*
 * Defines one CarData row as a Room entity that can also travel between Android components as a
 * Parcelable. Room builds instances through the twelve-argument constructor and then calls setId.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.elsatec.maximus.models;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

@Entity(tableName = "CarData")
public class CarDataModel implements Parcelable {

    /**
     * A null id before insert lets SQLite assign the next key; rows read back always carry their
     * stored id.
     */
    @PrimaryKey(autoGenerate = true)
    Long id;

    @ColumnInfo(name = "Mac")
    String mac;

    @ColumnInfo(name = "RK")
    String regularKey;

    @ColumnInfo(name = "MK")
    String masterKey;

    @ColumnInfo(name = "CarName")
    String carName;

    @ColumnInfo(name = "OwnerId")
    String ownerId;

    @ColumnInfo(name = "Mode")
    String mode;

    @ColumnInfo(name = "ProxLock")
    String proxLock;

    @ColumnInfo(name = "ProxUnlock")
    String proxUnlock;

    @ColumnInfo(name = "ProxStart")
    String proxStart;

    @ColumnInfo(name = "ProxStop")
    String proxStop;

    @ColumnInfo(name = "Lat")
    String lat;

    @ColumnInfo(name = "Lon")
    String lon;


    @Ignore
    public CarDataModel() {
    }


    /**
     * Takes every column except id, which Room sets afterwards through setId.
     */
    public CarDataModel(String mac, String regularKey, String masterKey, String carName, String ownerId, String mode, String proxLock, String proxUnlock, String proxStart, String proxStop, String lat, String lon) {
        this.mac = mac;
        this.regularKey = regularKey;
        this.masterKey = masterKey;
        this.carName = carName;
        this.ownerId = ownerId;
        this.mode = mode;
        this.proxLock = proxLock;
        this.proxUnlock = proxUnlock;
        this.proxStart = proxStart;
        this.proxStop = proxStop;
        this.lat = lat;
        this.lon = lon;
    }


    /**
     * A leading byte of 0 means the id was null and no long follows; any other value means a long
     * id comes next. The strings after it follow the order in writeToParcel.
     */
    protected CarDataModel(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        mac = in.readString();
        regularKey = in.readString();
        masterKey = in.readString();
        carName = in.readString();
        ownerId = in.readString();
        mode = in.readString();
        proxLock = in.readString();
        proxUnlock = in.readString();
        proxStart = in.readString();
        proxStop = in.readString();
        lat = in.readString();
        lon = in.readString();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getRegularKey() {
        return regularKey;
    }

    public void setRegularKey(String regularKey) {
        this.regularKey = regularKey;
    }

    public String getMasterKey() {
        return masterKey;
    }

    public void setMasterKey(String masterKey) {
        this.masterKey = masterKey;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getProxLock() {
        return proxLock;
    }

    public void setProxLock(String proxLock) {
        this.proxLock = proxLock;
    }

    public String getProxUnlock() {
        return proxUnlock;
    }

    public void setProxUnlock(String proxUnlock) {
        this.proxUnlock = proxUnlock;
    }

    public String getProxStart() {
        return proxStart;
    }

    public void setProxStart(String proxStart) {
        this.proxStart = proxStart;
    }

    public String getProxStop() {
        return proxStop;
    }

    public void setProxStop(String proxStop) {
        this.proxStop = proxStop;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes byte 0 for a null id, or byte 1 then the long, so id 5 becomes 1 followed by 5.
        // This lets null survive the round trip.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(mac);
        dest.writeString(regularKey);
        dest.writeString(masterKey);
        dest.writeString(carName);
        dest.writeString(ownerId);
        dest.writeString(mode);
        dest.writeString(proxLock);
        dest.writeString(proxUnlock);
        dest.writeString(proxStart);
        dest.writeString(proxStop);
        dest.writeString(lat);
        dest.writeString(lon);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CarDataModel> CREATOR = new Creator<CarDataModel>() {
        @Override
        public CarDataModel createFromParcel(Parcel in) {
            return new CarDataModel(in);
        }

        @Override
        public CarDataModel[] newArray(int size) {
            return new CarDataModel[size];
        }
    };
}
