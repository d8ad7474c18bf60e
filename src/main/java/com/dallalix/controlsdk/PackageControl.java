/*
 * Installs and removes packages through the IControlService binder taken from a ControlSdkService
 * at construction. Each call wraps the caller's observer in an AIDL stub and passes it with the
 * request; the stub forwards the package name and return code the service reports back to that
 * observer. A null binder makes both calls log and throw IllegalStateException, and binder
 * failures are rethrown as unchecked RuntimeException.
 */
package com.dallalix.controlsdk;

import android.os.RemoteException;
import android.util.Log;

import com.dallalix.controlsdk.aidl.IControlService;
import com.dallalix.controlsdk.aidl.IPackageDeleteObserverCallback;
import com.dallalix.controlsdk.aidl.IPackageInstallObserverCallback;

public class PackageControl {
    private static final String TAG = "PackageControl";

    private volatile IControlService mControlService;

    /**
     * Return codes seen by the observers: success is 1 and each listed failure is negative, so
     * among these values returnCode < 0 means failure.
     */
    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_FAILED_INSUFFICIENT_STORAGE = -4;
    public static final int INSTALL_FAILED_INVALID_APK = -2;
    public static final int INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES = -104;
    public static final int INSTALL_FAILED_OLDER_SDK = -12;
    public static final int INSTALL_FAILED_CPU_ABI_INCOMPATIBLE = -16;

    public PackageControl(ControlSdkService service) {
        if (null == service) {
            throw new NullPointerException("service must not be null");
        }
        mControlService = service.mControlService;
    }

    public interface PackageInstallObserverCallback {
        void packageInstalled(String packageName, int returnCode);
    }
    /**
     * A normal return only means the request reached the service without a binder error; the
     * outcome is whatever cb.packageInstalled later receives. A null cb is not rejected here and
     * fails only when the stub is called.
     */
    public void installPackage(String fileName, PackageInstallObserverCallback cb) {
        if (null == mControlService) {
            Log.e(TAG, "installPackage(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            mControlService.installPackage(fileName, new IPackageInstallObserverCallback.Stub() {
                @Override
                public void packageInstalled(String packageName, int returnCode) {
                    cb.packageInstalled(packageName, returnCode);
                }
            });
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public interface PackageDeleteObserverCallback {
        void packageDeleted(String packageName, int returnCode);
    }
    /**
     * Same flow as installPackage: the result arrives only through cb.packageDeleted, and a null
     * cb is not checked.
     */
    public void uninstallPackage(String packageName, PackageDeleteObserverCallback cb) {
        if (null == mControlService) {
            Log.e(TAG, "uninstallPackage(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            mControlService.uninstallPackage(packageName, new IPackageDeleteObserverCallback.Stub() {
                @Override
                public void packageDeleted(String packageName, int returnCode) {
                    cb.packageDeleted(packageName, returnCode);
                }
            });
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
