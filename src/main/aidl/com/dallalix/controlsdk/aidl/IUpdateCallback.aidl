package com.dallalix.controlsdk.aidl;

/**
 * Progress of an A/B OTA upgrade, reported by the control service.
 */
interface IUpdateCallback {
    void onStatusUpdate(int status, float percent);

    void onPayloadApplicationComplete(int errorCode);
}
