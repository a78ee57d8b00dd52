package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

/**
 * 设置电梯可控楼层 回调
 * Callback for setting the controllable floors of the elevator
 */
public interface SetElevatorControlableFloorsCallback extends LockCallback{

    /**
     * 设置成功
     * Set successful
     */
    void onSetElevatorControlableFloorsSuccess();

    /**
     * 当操作失败时回调
     * Callback when the operation fails
     * @param error 失败原因
     *              Reason for failure
     */
    @Override
    void onFail(LockError error);
}
