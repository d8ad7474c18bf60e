package com.dallalix.controlsdk.aidl;

/**
 * Result of an uninstall request, reported by the control service.
 */
interface IPackageDeleteObserverCallback {
    void packageDeleted(String packageName, int returnCode);
}
