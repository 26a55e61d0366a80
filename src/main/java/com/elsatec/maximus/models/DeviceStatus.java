/*
 * Holds a snapshot of fifteen on/off flags for a device: five setting-like options (auto lock,
 * engine deactivation, automatic engine deactivation, proximity lock/unlock, proximity start/stop)
 * and ten state bits such as lock, ACC, power, start, trunk and key validity. Each flag is a plain
 * boolean read and written directly through its getter and setter. The class does no checks, so
 * any combination can be stored, including lock and unlock both true.
 */
package com.elsatec.maximus.models;

public class DeviceStatus {

    /**
     * The constructor sets these five first, in this order.
     */
    private boolean isAutoLock;
    private boolean isEngineDeactive;
    private boolean isAutoEngineDeacive;
    private boolean isProximityLockUnlock;
    private boolean isProximityStartStop;

    /**
     * The constructor sets all of these except isDoubleWire.
     */
    private boolean isLock;
    private boolean isUnlock;
    private boolean isAcc;
    private boolean isPower;
    private boolean isStart;
    private boolean isSelfStart;
    private boolean isTrunk;
    private boolean isRegularKeyValid;
    private boolean isMasterKeyValid;
    /**
     * This flag is not a constructor parameter, so it stays false after either constructor and
     * changes only through setDoubleWire.
     */
    private boolean isDoubleWire;

    /**
     * Leaves all fifteen flags false, so callers fill them through the setters.
     */
    public DeviceStatus() {
    }

    /**
     * The argument order matches the field declaration order: five settings, then nine state
     * flags. Callers passing positional booleans must follow it exactly, because every parameter
     * is boolean and a swapped pair still compiles.
     */
    public DeviceStatus(boolean isAutoLock, boolean isEngineDeactive, boolean isAutoEngineDeacive,
                        boolean isProximityLockUnlock, boolean isProximityStartStop,
                        boolean isLock, boolean isUnlock, boolean isAcc, boolean isPower,
                        boolean isStart, boolean isSelfStart, boolean isTrunk, boolean isRegularKeyValid,
                        boolean isMasterKeyValid) {
        this.isAutoLock = isAutoLock;
        this.isEngineDeactive = isEngineDeactive;
        this.isAutoEngineDeacive = isAutoEngineDeacive;
        this.isProximityLockUnlock = isProximityLockUnlock;
        this.isProximityStartStop = isProximityStartStop;
        this.isLock = isLock;
        this.isUnlock = isUnlock;
        this.isAcc = isAcc;
        this.isPower = isPower;
        this.isStart = isStart;
        this.isSelfStart = isSelfStart;
        this.isTrunk = isTrunk;
        this.isRegularKeyValid = isRegularKeyValid;
        this.isMasterKeyValid = isMasterKeyValid;
    }

    /**
     * Getters and setters touch only their own field and have no side effects.
     */
    public boolean isRegularKeyValid() {
        return isRegularKeyValid;
    }

    public void setRegularKeyValid(boolean regularKeyValid) {
        this.isRegularKeyValid = regularKeyValid;
    }

    public boolean isMasterKeyValid() {
        return isMasterKeyValid;
    }

    public void setMasterKeyValid(boolean masterKeyValid) {
        this.isMasterKeyValid = masterKeyValid;
    }

    public boolean isAutoLock() {
        return isAutoLock;
    }

    public void setAutoLock(boolean autoLock) {
        this.isAutoLock = autoLock;
    }

    public boolean isEngineDeactive() {
        return isEngineDeactive;
    }

    public void setEngineDeactive(boolean engineDeactive) {
        this.isEngineDeactive = engineDeactive;
    }

    public boolean isAutoEngineDeacive() {
        return isAutoEngineDeacive;
    }

    public void setAutoEngineDeacive(boolean autoEngineDeacive) {
        this.isAutoEngineDeacive = autoEngineDeacive;
    }

    public boolean isProximityLockUnlock() {
        return isProximityLockUnlock;
    }

    public void setProximityLockUnlock(boolean proximityLockUnlock) {
        this.isProximityLockUnlock = proximityLockUnlock;
    }

    public boolean isProximityStartStop() {
        return isProximityStartStop;
    }

    public void setProximityStartStop(boolean proximityStartStop) {
        this.isProximityStartStop = proximityStartStop;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        this.isLock = lock;
    }

    public boolean isUnlock() {
        return isUnlock;
    }

    public void setUnlock(boolean unlock) {
        this.isUnlock = unlock;
    }

    public boolean isAcc() {
        return isAcc;
    }

    public void setAcc(boolean acc) {
        this.isAcc = acc;
    }

    public boolean isPower() {
        return isPower;
    }

    public void setPower(boolean power) {
        this.isPower = power;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        this.isStart = start;
    }

    public boolean isSelfStart() {
        return isSelfStart;
    }

    public void setSelfStart(boolean selfStart) {
        this.isSelfStart = selfStart;
    }

    public boolean isTrunk() {
        return isTrunk;
    }

    public void setTrunk(boolean trunk) {
        this.isTrunk = trunk;
    }

    /**
     * Reads false unless setDoubleWire has run, even on objects built with the fourteen-argument
     * constructor.
     */
    public boolean isDoubleWire() {
        return isDoubleWire;
    }

    public void setDoubleWire(boolean doubleWire) {
        isDoubleWire = doubleWire;
    }
}
