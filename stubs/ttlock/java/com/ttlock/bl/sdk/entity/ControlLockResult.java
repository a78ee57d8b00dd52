// Stand-in for the TTLock Bluetooth lock SDK (not served; a device): only the members the app calls.
package com.ttlock.bl.sdk.entity;

public class ControlLockResult {
    public final int controlAction;

    public ControlLockResult(int controlAction) {
        this.controlAction = controlAction;
    }
}
