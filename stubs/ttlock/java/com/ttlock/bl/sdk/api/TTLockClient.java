// Stand-in for the TTLock Bluetooth lock SDK (not served; a device): only the members the app calls.
// The locks in Bluetooth range are given by the system property "ttlock.locks" as name=mac pairs separated by
// commas (no lock is in range without it). A lock found in range keeps its locked state as a device would.
// Callbacks arrive on the main thread, after the call returns, as the radio answers later.
package com.ttlock.bl.sdk.api;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.entity.ControlLockResult;
import com.ttlock.bl.sdk.entity.LockError;

import java.util.HashMap;
import java.util.Map;

public class TTLockClient {
    private static final int UNLOCK = 3;
    private static final int LOCK = 6;
    private static final TTLockClient DEFAULT = new TTLockClient();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Boolean> locked = new HashMap<>();
    private boolean prepared;
    private ScanLockCallback scan;

    public static TTLockClient getDefault() {
        return DEFAULT;
    }

    public boolean isBLEEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void prepareBTService(Context context) {
        prepared = true;
    }

    public void startScanLock(ScanLockCallback callback) {
        scan = callback;
        handler.post(() -> {
            if (scan != callback) return;
            if (!prepared) {
                callback.onFail(LockError.BLE_SERVER_NOT_INIT);
                return;
            }
            for (String[] lock : locksInRange()) {
                if (scan == callback) callback.onScanLockSuccess(new ExtendedBluetoothDevice(lock[0], lock[1]));
            }
        });
    }

    public void stopScanLock() {
        scan = null;
    }

    public void controlLock(int action, String lockData, String lockMac, ControlLockCallback callback) {
        handler.post(() -> {
            boolean inRange = false;
            for (String[] lock : locksInRange()) inRange |= lock[1].equalsIgnoreCase(lockMac);
            if (!prepared || !inRange || lockData == null || lockData.isEmpty() || (action != UNLOCK && action != LOCK)) {
                callback.onFail(LockError.LOCK_CONNECT_FAIL);
                return;
            }
            locked.put(lockMac.toUpperCase(), action == LOCK);
            callback.onControlLockSuccess(new ControlLockResult(action));
        });
    }

    /** Whether the lock with this MAC address is locked: what the device itself would show. */
    public boolean isLocked(String lockMac) {
        return locked.getOrDefault(lockMac.toUpperCase(), true);
    }

    private static String[][] locksInRange() {
        String value = System.getProperty("ttlock.locks", "").trim();
        if (value.isEmpty()) return new String[0][];
        String[] pairs = value.split(",");
        String[][] locks = new String[pairs.length][];
        for (int i = 0; i < pairs.length; i++) locks[i] = pairs[i].trim().split("=", 2);
        return locks;
    }
}
