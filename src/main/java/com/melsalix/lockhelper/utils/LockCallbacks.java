/*
 * Contract through which a lock page reports an entered key, a cancel or a reset to its host
 * activity.
 */
package com.melsalix.lockhelper.utils;

/**
 * Implemented by the activities that host a lock page: the page reports through these.
 */
public interface LockCallbacks {
    void onKeyEntered(String key);

    void onCancel();

    void onReset();
}
