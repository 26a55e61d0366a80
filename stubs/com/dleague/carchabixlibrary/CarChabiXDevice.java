// Stand-in for the vendor's key-module library (com.dleague.carchabixlibrary). The vendor library
// is not available from any registry, so this class simulates the car's Bluetooth key module: it
// keeps each module's state (keys, lock, engine, security and proximity settings, timers), answers
// every command through the registered listeners with the codes the app switches on, posting the
// answers to the main looper as a device's answers arrive later, and writes each received command
// to the Android log under the tag "CarChabiXDevice", as the module's serial log would show it.
package com.dleague.carchabixlibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dleague.carchabixlibrary.responselisteners.ConnectionResponseListener;
import com.dleague.carchabixlibrary.responselisteners.OperationsResponseListener;
import com.dleague.carchabixlibrary.responselisteners.RssiResponseListner;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class CarChabiXDevice {

    private static final String TAG = "CarChabiXDevice";
    private static final long KEY_TIMEOUT_MS = 10000;

    /**
     * The simulated modules, one per MAC, kept per application: a new CarChabiXDevice in the same
     * application finds the same modules again, a new application starts with factory-fresh ones.
     */
    private static final Map<Context, Map<String, Module>> MODULES = new WeakHashMap<>();

    /** What the getters report while no module is connected. */
    private static final Module DEFAULTS = new Module("00:00:00:00:00:00");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Module> modules;

    private volatile ConnectionResponseListener connectionListener;
    private volatile OperationsResponseListener operationsListener;
    private volatile RssiResponseListner rssiListener;

    /** The module of the open link, or null. */
    private Module module;
    /** True once the regular key was accepted on the open link. */
    private boolean keyValid;

    /** While the regular key is outstanding the module answers -1 every 10 s and keeps waiting. */
    private final Runnable keyTimeout = new Runnable() {
        @Override
        public void run() {
            synchronized (CarChabiXDevice.this) {
                if (module != null && !keyValid) {
                    answer(-1);
                    handler.postDelayed(this, KEY_TIMEOUT_MS);
                }
            }
        }
    };

    public CarChabiXDevice(Context context) {
        Context app = context != null ? context.getApplicationContext() : null;
        Context key = app != null ? app : context;
        synchronized (MODULES) {
            Map<String, Module> map = MODULES.get(key);
            if (map == null) {
                map = new HashMap<>();
                MODULES.put(key, map);
            }
            modules = map;
        }
    }

    public void initListner(ConnectionResponseListener connectionResponseListener,
                            OperationsResponseListener operationsResponseListener,
                            RssiResponseListner rssiResponseListner) {
        connectionListener = connectionResponseListener;
        operationsListener = operationsResponseListener;
        rssiListener = rssiResponseListner;
    }

    // ---- Link and keys ----

    public synchronized void ConnectWithMK(BluetoothDevice device, boolean autoConnect) {
        String mac = device.getAddress();
        log("ConnectWithMK", mac, autoConnect);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            answerConnection(0, mac);
            return;
        }
        closeLink();
        synchronized (modules) {
            module = modules.get(mac);
            if (module == null) {
                module = new Module(mac);
                modules.put(mac, module);
            }
        }
        handler.postDelayed(keyTimeout, KEY_TIMEOUT_MS);
        answerConnection(1, mac);
    }

    public synchronized void CheckRegularKey(String key) {
        log("CheckRegularKey", key);
        if (module == null) {
            return;
        }
        if (module.regularKey.equals(key)) {
            keyValid = true;
            handler.removeCallbacks(keyTimeout);
            answer(1);
        } else {
            answer(0);
        }
    }

    public synchronized void MKCheckMasterKeyForKeyChange(String key, String which) {
        Module m = command("MKCheckMasterKeyForKeyChange", key, which);
        if (m == null) {
            return;
        }
        m.allowedKeyChange = m.masterKey.equals(key) ? which : null;
        answer(m.allowedKeyChange != null ? 3 : 2);
    }

    public synchronized void ChangeRegularKey(String key) {
        Module m = command("ChangeRegularKey", key);
        if (m == null) {
            return;
        }
        boolean allowed = "1".equals(m.allowedKeyChange) && isKey(key);
        m.allowedKeyChange = null;
        if (allowed) {
            m.regularKey = key;
        }
        answer(allowed ? 4 : 5);
    }

    public synchronized void ChangeMasterKey(String key) {
        Module m = command("ChangeMasterKey", key);
        if (m == null) {
            return;
        }
        boolean allowed = "2".equals(m.allowedKeyChange) && isKey(key);
        m.allowedKeyChange = null;
        if (allowed) {
            m.masterKey = key;
        }
        answer(allowed ? 6 : 7);
    }

    public synchronized void MKDisconnect(boolean close) {
        log("MKDisconnect", close);
        if (module == null) {
            return;
        }
        String mac = module.mac;
        closeLink();
        answerConnection(0, mac);
    }

    /** A closed link reports nothing, so unlike MKDisconnect this answers nothing. */
    public synchronized void MKDisconnectAndClose(boolean close) {
        log("MKDisconnectAndClose", close);
        closeLink();
    }

    public synchronized void RegisterRssi() {
        log("RegisterRssi");
    }

    /** Reports every status, then connection complete (2). */
    public synchronized void MKStatus() {
        Module m = command("MKStatus");
        if (m == null) {
            return;
        }
        if (m.typeSet) {
            answer(m.selfStart ? 26 : 25);
        }
        answer(m.locked ? 8 : 9);
        answer(m.engineDead ? 10 : 11);
        if (m.selfStart) {
            answer(m.started ? 16 : m.power ? 14 : m.acc ? 12 : 15);
        } else {
            answer(m.power ? 17 : m.acc ? 12 : 13);
        }
        answer(m.autoLock ? 21 : 22);
        answer(m.autoEngineDead ? 23 : 24);
        answer(m.proxLockUnlock ? 27 : 28);
        answer(m.proxStartStop ? 29 : 30);
        answer(m.lockingMode == 2 ? 32 : 31);
        answerConnection(2, m.mac);
    }

    // ---- Car operations ----

    public synchronized void MKLock() {
        Module m = command("MKLock");
        if (m != null) {
            m.locked = true;
            answer(8);
        }
    }

    public synchronized void MKUnlock() {
        Module m = command("MKUnlock");
        if (m != null) {
            m.locked = false;
            answer(9);
        }
    }

    public synchronized void MKTrunk() {
        if (command("MKTrunk") != null) {
            answer(20);
        }
    }

    public synchronized void MKAccOn() {
        Module m = command("MKAccOn");
        if (m != null && !m.engineDead) {
            m.acc = true;
            answer(12);
        }
    }

    public synchronized void MKAccOff() {
        Module m = command("MKAccOff");
        if (m != null) {
            m.acc = false;
            if (!m.selfStart) {
                m.power = false;
                m.started = false;
            }
            answer(13);
        }
    }

    public synchronized void MKPowerOn() {
        Module m = command("MKPowerOn");
        if (m != null && !m.engineDead) {
            m.acc = true;
            m.power = true;
            answer(14);
        }
    }

    public synchronized void MKStart() {
        Module m = command("MKStart");
        if (m != null && !m.engineDead) {
            m.setEngine(true);
            answer(16);
        }
    }

    public synchronized void MKStop() {
        Module m = command("MKStop");
        if (m != null) {
            m.setEngine(false);
            answer(15);
        }
    }

    /** Proximity stop of a self-start car: stops like MKStop. */
    public synchronized void MKProxStop() {
        Module m = command("MKProxStop");
        if (m != null) {
            m.setEngine(false);
            answer(15);
        }
    }

    /** Proximity stop enabled again after MKProxStop: acknowledged with 33. */
    public synchronized void MKProxStopDisable() {
        Module m = command("MKProxStopDisable");
        if (m != null) {
            answer(33);
        }
    }

    public synchronized void MKPushPowerOn() {
        Module m = command("MKPushPowerOn");
        if (m != null && !m.engineDead) {
            m.setEngine(true);
            answer(17);
        }
    }

    public synchronized void MKPushPowerOff() {
        Module m = command("MKPushPowerOff");
        if (m != null) {
            m.power = false;
            m.started = false;
            answer(18);
        }
    }

    // ---- Settings ----

    public synchronized void MKEngineDeadOn() {
        Module m = command("MKEngineDeadOn");
        if (m != null) {
            m.engineDead = true;
            m.setEngine(false);
            answer(10);
        }
    }

    public synchronized void MKEngineDeadOff() {
        Module m = command("MKEngineDeadOff");
        if (m != null) {
            m.engineDead = false;
            answer(11);
        }
    }

    public synchronized void MKAutoLockOn() {
        Module m = command("MKAutoLockOn");
        if (m != null) {
            m.autoLock = true;
            answer(21);
        }
    }

    public synchronized void MKAutoLockOff() {
        Module m = command("MKAutoLockOff");
        if (m != null) {
            m.autoLock = false;
            answer(22);
        }
    }

    public synchronized void MKAutoEngineDeadOn() {
        Module m = command("MKAutoEngineDeadOn");
        if (m != null) {
            m.autoEngineDead = true;
            answer(23);
        }
    }

    public synchronized void MKAutoEngineDeadOff() {
        Module m = command("MKAutoEngineDeadOff");
        if (m != null) {
            m.autoEngineDead = false;
            answer(24);
        }
    }

    public synchronized void MKCarTypePush() {
        setCarType("MKCarTypePush", false);
    }

    public synchronized void MKCarTypeSelf() {
        setCarType("MKCarTypeSelf", true);
    }

    /** 2 double wire; 3 single wire with lock feedback, 4 single wire with unlock feedback. */
    public synchronized void MKLockingMode(int code) {
        Module m = command("MKLockingMode", code);
        if (m != null && code >= 2 && code <= 4) {
            m.lockingMode = code;
            answer(code == 2 ? 32 : 31);
        }
    }

    /** Zero-based step 0..9, read back through MKGetTimer(2). */
    public synchronized void MKSelfStartTimer(int step) {
        Module m = command("MKSelfStartTimer", step);
        if (m != null && step >= 0 && step <= 9) {
            m.selfStartStep = step;
            answer(19);
        }
    }

    public synchronized void MKEngineKillTimer(int minutes) {
        Module m = command("MKEngineKillTimer", minutes);
        if (m != null && minutes >= 0) {
            m.engineKillMinutes = minutes;
            answer(19);
        }
    }

    /** Each argument: -1 leaves the setting alone, 0 turns it off, 1 turns it on. */
    public synchronized void MKProximitySecurity(int lockUnlock, int startStop, int autoLock, int autoStart) {
        Module m = command("MKProximitySecurity", lockUnlock, startStop, autoLock, autoStart);
        if (m == null) {
            return;
        }
        m.proxAutoLock = apply(autoLock, m.proxAutoLock);
        m.proxAutoStart = apply(autoStart, m.proxAutoStart);
        if (lockUnlock != -1) {
            m.proxLockUnlock = lockUnlock == 1;
            answer(m.proxLockUnlock ? 27 : 28);
        }
        if (startStop != -1) {
            m.proxStartStop = startStop == 1;
            answer(m.proxStartStop ? 29 : 30);
        }
    }

    /** 0 hands the module to its remote, keeping the settings; 1 restores app mode from them. */
    public synchronized void MKSwitchMode(int mode, String settings) {
        Module m = command("MKSwitchMode", mode, settings);
        if (m == null) {
            return;
        }
        if (mode == 0) {
            m.remoteSettings = settings;
        } else if (mode == 1) {
            m.restoreSettings(settings != null ? settings : m.remoteSettings);
        }
    }

    // ---- Getters, answered at once from the connected module (or factory defaults) ----

    public synchronized boolean getIsEngineKill() {
        return state().engineDead;
    }

    /** True for a self-start car. */
    public synchronized boolean MKGetCarType() {
        return state().selfStart;
    }

    public synchronized boolean MKGetAutoLock() {
        return state().autoLock;
    }

    /** Auto engine deactivate. */
    public synchronized boolean MKGetSecurity() {
        return state().autoEngineDead;
    }

    public synchronized boolean MKGetProximityLU() {
        return state().proxLockUnlock;
    }

    public synchronized boolean MKGetProximitySS() {
        return state().proxStartStop;
    }

    /** True for double wire. */
    public synchronized boolean isLockingMode() {
        return state().lockingMode == 2;
    }

    /** True until the car type has been set. */
    public synchronized boolean isNewDevice() {
        return !state().typeSet;
    }

    public synchronized String getSerialNumber() {
        return state().serialNumber;
    }

    public synchronized String getFirmware() {
        return state().firmware;
    }

    public synchronized String getMKSettings() {
        return state().settings();
    }

    /**
     * 1: engine kill timer as seek bar progress (minutes * 10). 2: self-start timer as the slider
     * value of its step, (step + 1) * 0.25 rounded down to one decimal ("0.2", "0.5", ... "2.5").
     */
    public synchronized String MKGetTimer(int which) {
        Module m = state();
        if (which == 1) {
            return String.valueOf(m.engineKillMinutes * 10);
        } else if (which == 2) {
            return String.valueOf((int) ((m.selfStartStep + 1) * 2.5) / 10.0);
        }
        return "0";
    }

    // ---- Internals ----

    private void setCarType(String name, boolean selfStart) {
        Module m = command(name);
        if (m != null) {
            m.typeSet = true;
            m.selfStart = selfStart;
            m.setEngine(false);
            answer(selfStart ? 26 : 25);
        }
    }

    /** Logs the command and returns the module it reaches: null without a valid key session. */
    private Module command(String name, Object... args) {
        log(name, args);
        return keyValid ? module : null;
    }

    private Module state() {
        return module != null ? module : DEFAULTS;
    }

    private void closeLink() {
        handler.removeCallbacks(keyTimeout);
        module = null;
        keyValid = false;
    }

    private void answer(final int operation) {
        handler.post(() -> {
            OperationsResponseListener listener = operationsListener;
            if (listener != null) {
                listener.OperationsResponse(operation);
            }
        });
    }

    private void answerConnection(final int result, final String mac) {
        handler.post(() -> {
            ConnectionResponseListener listener = connectionListener;
            if (listener != null) {
                listener.ConnectionResponse(result, mac);
            }
        });
    }

    private static void log(String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? " " : ",").append(args[i]);
        }
        Log.i(TAG, line.toString());
    }

    private static boolean isKey(String key) {
        return key != null && key.matches("[0-9]{4}");
    }

    private static boolean apply(int value, boolean current) {
        return value == -1 ? current : value == 1;
    }

    /** The state of one simulated key module, in its factory state when created. */
    private static class Module {
        final String mac;
        final String serialNumber;
        final String firmware = "1.0";
        String regularKey = "1010";
        String masterKey = "1010";
        /** "1" regular or "2" master key change allowed by the last master key check, or null. */
        String allowedKeyChange;
        boolean typeSet;
        boolean selfStart;
        /** 2 double wire, 3 or 4 single wire (lock or unlock feedback). */
        int lockingMode = 3;
        boolean locked;
        boolean acc;
        boolean power;
        boolean started;
        boolean engineDead;
        boolean autoLock;
        boolean autoEngineDead;
        boolean proxLockUnlock;
        boolean proxStartStop;
        boolean proxAutoLock;
        boolean proxAutoStart;
        int selfStartStep = 3;
        int engineKillMinutes = 1;
        String remoteSettings;

        Module(String mac) {
            this.mac = mac;
            serialNumber = "IK-" + mac.replace(":", "");
        }

        void setEngine(boolean on) {
            acc = on;
            power = on;
            started = on;
        }

        /** Settings as "key=value" pairs separated by ';', read back by restoreSettings. */
        String settings() {
            return "AL=" + bit(autoLock) + ";AED=" + bit(autoEngineDead)
                    + ";PLU=" + bit(proxLockUnlock) + ";PSS=" + bit(proxStartStop)
                    + ";PAL=" + bit(proxAutoLock) + ";PAS=" + bit(proxAutoStart)
                    + ";SST=" + selfStartStep + ";EKT=" + engineKillMinutes + ";LM=" + lockingMode;
        }

        /** Unknown or malformed entries are skipped, leaving those settings as they are. */
        void restoreSettings(String settings) {
            if (settings == null) {
                return;
            }
            for (String entry : settings.split(";")) {
                String[] pair = entry.split("=", 2);
                if (pair.length != 2) {
                    continue;
                }
                int value;
                try {
                    value = Integer.parseInt(pair[1].trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                switch (pair[0].trim()) {
                    case "AL": autoLock = value == 1; break;
                    case "AED": autoEngineDead = value == 1; break;
                    case "PLU": proxLockUnlock = value == 1; break;
                    case "PSS": proxStartStop = value == 1; break;
                    case "PAL": proxAutoLock = value == 1; break;
                    case "PAS": proxAutoStart = value == 1; break;
                    case "SST": if (value >= 0 && value <= 9) selfStartStep = value; break;
                    case "EKT": if (value >= 0) engineKillMinutes = value; break;
                    case "LM": if (value >= 2 && value <= 4) lockingMode = value; break;
                    default: break;
                }
            }
        }

        private static int bit(boolean b) {
            return b ? 1 : 0;
        }
    }
}
