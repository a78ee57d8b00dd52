// Stand-in for the TTLock Bluetooth lock SDK (not served; a device): only the members the app calls.
package com.ttlock.bl.sdk.entity;

public enum LockError {
    BLE_SERVER_NOT_INIT,
    LOCK_CONNECT_FAIL
}
