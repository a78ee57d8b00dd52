// Stand-in for the TTLock Bluetooth lock SDK (not served; a device): only the members the app calls.
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface LockCallback {
    void onFail(LockError error);
}
