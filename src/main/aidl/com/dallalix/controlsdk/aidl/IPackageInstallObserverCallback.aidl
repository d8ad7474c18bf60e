package com.dallalix.controlsdk.aidl;

/**
 * Result of an install request, reported by the control service.
 */
interface IPackageInstallObserverCallback {
    void packageInstalled(String packageName, int returnCode);
}
