package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

/**
 * 设置电梯工作模式 回调
 * Callback for setting the elevator work mode
 */
public interface SetElevatorWorkModeCallback extends LockCallback{

    /**
     * 设置工作模式成功
     * Set the work mode successfully
     */
    void onSetElevatorWorkModeSuccess();

    /**
     * 当操作失败时回调
     * Callback when the operation fails
     * @param error 失败原因
     *              Reason for failure
     */
    @Override
    void onFail(LockError error);
}
