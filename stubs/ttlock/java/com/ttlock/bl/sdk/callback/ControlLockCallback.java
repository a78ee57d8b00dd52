// Stand-in for the TTLock Bluetooth lock SDK (not served; a device): only the members the app calls.
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.ControlLockResult;

public interface ControlLockCallback extends LockCallback {
    void onControlLockSuccess(ControlLockResult controlLockResult);
}
