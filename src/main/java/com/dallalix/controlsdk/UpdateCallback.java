/*
 * Receives an A/B OTA upgrade's status updates with their progress, then one final error code.
 */
package com.dallalix.controlsdk;

/**
 * Listener of an A/B OTA upgrade started by ControlSdkService.otaUpgradeAB. Calls arrive on the
 * handler's thread when a handler was given, otherwise on a binder thread.
 */
public interface UpdateCallback {
    void onStatusUpdate(int status, float percent);

    void onPayloadApplicationComplete(int errorCode);
}
