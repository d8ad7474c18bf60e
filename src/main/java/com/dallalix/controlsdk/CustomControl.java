/*
 * Exposes device, SIM, mobile-data, storage and light controls by forwarding each call to an
 * IControlService binder taken from a ControlSdkService when this object is built. Every public
 * method follows one pattern: check that the binder reference is non-null, otherwise log and throw
 * IllegalStateException, then make the remote call and rethrow any RemoteException wrapped in an
 * unchecked RuntimeException. Phone-state events travel the other way: the caller's
 * PhoneStateChangeCallback is wrapped in an IPhoneStateChangeCallback stub and handed to the
 * service, and each stub method passes its arguments to the caller's callback unchanged. The
 * object keeps no other state.
 */
package com.dallalix.controlsdk;

import android.os.RemoteException;
import android.telephony.ServiceState;
import android.util.Log;

import com.dallalix.controlsdk.aidl.IControlService;
import com.dallalix.controlsdk.aidl.IPhoneStateChangeCallback;

public class CustomControl {
    private static final String TAG = "CustomControl";

    /**
     * Copied once from the service in the constructor and never reassigned in this class, so if it
     * was null at construction every method of this object throws IllegalStateException for its
     * whole life; building a new CustomControl is the only way to pick up a later value.
     */
    private volatile IControlService mControlService;

    /**
     * Slot indexes are zero-based: the first SIM slot is 0 and the second is 1, and these are the
     * values to pass as slotId below.
     */
    public static final int SLOT_ID_1 = 0;
    public static final int SLOT_ID_2 = 1;

    /**
     * Passed unchanged to the service; nothing in this class checks that a light argument is one
     * of these values.
     */
    public static final int LIGHT_ID_NOTIFICATIONS = 4;
    public static final int LIGHT_ID_INFRARED = 8;
    public static final int LIGHT_ID_FLASHLIGHT = 9;
    public static final int LIGHT_ID_LINK = 10;
    public static final int LIGHT_ID_SD = 11;
    public static final int LIGHT_ID_GPS = 12;
    public static final int LIGHT_ID_NET = 13;
    public static final int LIGHT_ID_POWER = 14;

    /**
     * Caller-side listener for phone-state events; registerPhoneStateChangeCallback adapts it to
     * the binder callback type, so callers never implement the AIDL stub themselves.
     */
    public interface PhoneStateChangeCallback {
        void onSignalStrengthsChanged(int slotId, int dbm, int asuLevel);

        void onServiceStateChanged(int slotId, ServiceState serviceState);

        void onDataConnectionStateChanged(int slotId, int state);
    }

    /**
     * A null service fails here at once with NullPointerException rather than later on the field
     * read.
     */
    public CustomControl(ControlSdkService service) {
        if (null == service) {
            throw new NullPointerException("service must not be null");
        }
        // Only the binder reference is kept, not the service object, so this captures whatever the
        // service held at this moment.
        mControlService = service.mControlService;
    }

    /**
     * The null check and RemoteException wrapping here are the pattern every method below repeats;
     * nothing is cached, so each call is a fresh cross-process request.
     */
    public String getDevIMEI() {
        if (null == mControlService) {
            Log.e(TAG, "getDevIMEI(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.getDevIMEI();
        } catch (RemoteException e) {
            // Wrapping keeps the public signature free of the checked RemoteException; callers get
            // a RuntimeException whose cause is the original binder failure, for example when the
            // service process has died.
            throw new RuntimeException(e);
        }
    }

    public String getDevMEID() {
        if (null == mControlService) {
            Log.e(TAG, "getDevMEID(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.getDevMEID();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public int getActiveSimState() {
        if (null == mControlService) {
            Log.e(TAG, "getActiveSimState(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.getActiveSimState();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public String getActiveSimOperator() {
        if (null == mControlService) {
            Log.e(TAG, "getActiveSimOperator(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.getActiveSimOperator();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public int getActiveSimNetworkType() {
        if (null == mControlService) {
            Log.e(TAG, "getActiveSimNetworkType(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.getActiveSimNetworkType();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public String getActiveSimDevSoftVer() {
        if (null == mControlService) {
            Log.e(TAG, "getActiveSimDevSoftVer(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.getActiveSimDevSoftVer();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isActiveSimNetworkRoaming() {
        if (null == mControlService) {
            Log.e(TAG, "isActiveSimNetworkRoaming(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.isActiveSimNetworkRoaming();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public int getDefaultDataSlotId() {
        if (null == mControlService) {
            Log.e(TAG, "getDefaultDataSlotId(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.getDefaultDataSlotId();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * slotId is forwarded without a range check, so an index other than SLOT_ID_1 or SLOT_ID_2
     * reaches the service unchanged and how it is handled is up to the service.
     */
    public int getSimState(int slotId) {
        if (null == mControlService) {
            Log.e(TAG, "getSimState(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.getSimState(slotId);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public String getSimOperator(int slotId) {
        if (null == mControlService) {
            Log.e(TAG, "getSimOperator(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.getSimOperator(slotId);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns nothing, so the caller cannot tell from this call whether the change took effect;
     * isMobileDataEnabled with the same slotId reads the state back.
     */
    public void setDataEnabledUsingSlotId(int slotId, boolean enable) {
        if (null == mControlService) {
            Log.e(TAG, "setDataEnabledUsingSlotId(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            mControlService.setDataEnabledUsingSlotId(slotId, enable);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the per-slot data switch that setDataEnabledUsingSlotId changes, using the same
     * zero-based slot numbering.
     */
    public boolean isMobileDataEnabled(int slotId) {
        if (null == mControlService) {
            Log.e(TAG, "isMobileDataEnabled(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.isMobileDataEnabled(slotId);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Per-slot counterpart of getActiveSimNetworkType; the int comes straight from the service
     * with no mapping on this side.
     */
    public int getSimNetworkType(int slotId) {
        if (null == mControlService) {
            Log.e(TAG, "getActiveSimNetworkType(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.getSimNetworkType(slotId);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isSimNetworkRoaming(int slotId) {
        if (null == mControlService) {
            Log.e(TAG, "isActiveSimNetworkRoaming(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.isSimNetworkRoaming(slotId);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A new stub wrapper is made on every call, so registering the same cb twice hands the service
     * two distinct binder objects. cb is not checked here; a null cb causes nothing on this side
     * at registration and the NullPointerException surfaces only when the first event reaches the
     * stub.
     */
    public void registerPhoneStateChangeCallback(PhoneStateChangeCallback cb) {
        if (null == mControlService) {
            Log.e(TAG, "registerPhoneStateChangeCallback(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            // When events come from another process, binder delivers these stub calls on a binder
            // thread, so cb runs off the main thread and must hand off any UI work itself.
            mControlService.registerPhoneStateChangeCallback(new IPhoneStateChangeCallback.Stub() {
                @Override
                public void onSignalStrengthsChanged(int slotId, int dbm, int asuLevel) {
                    cb.onSignalStrengthsChanged(slotId, dbm, asuLevel);
                }

                @Override
                public void onServiceStateChanged(int slotId, ServiceState serviceState) {
                    cb.onServiceStateChanged(slotId, serviceState);
                }

                @Override
                public void onDataConnectionStateChanged(int slotId, int state) {
                    cb.onDataConnectionStateChanged(slotId, state);
                }
            });
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * No callback is passed, so this call does not say which registration to drop; matching it to
     * an earlier registerPhoneStateChangeCallback is left to the service.
     */
    public void unregisterPhoneStateChangeCallback() {
        if (null == mControlService) {
            Log.e(TAG, "unregisterPhoneStateChangeCallback(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            mControlService.unregisterPhoneStateChangeCallback();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Like the other queries, the answer is not cached; each call asks the service again, so it
     * reflects the state at call time.
     */
    public boolean isExternalSdExist() {
        if (null == mControlService) {
            Log.e(TAG, "isExternalSdExist(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.isExternalSdExist();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public String getDevEMMC() {
        if (null == mControlService) {
            Log.e(TAG, "getDevEMMC(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.getDevEMMC();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void setLedColor(int color) {
        if (null == mControlService) {
            Log.e(TAG, "setLedColor(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            mControlService.setLedColor(color);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isModemExist() {
        if (null == mControlService) {
            Log.e(TAG, "isModemExist(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.isModemExist();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * brightness is sent as-is with no clamping, so its valid range is whatever the service
     * accepts.
     */
    public void setInfrared(int brightness) {
        if (null == mControlService) {
            Log.e(TAG, "setInfrared(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            mControlService.setInfrared(brightness);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public String getSnNumber() {
        if (null == mControlService) {
            Log.e(TAG, "getSnNumber(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.getSnNumber();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Both arguments are forwarded unchanged; pairing light with one of the LIGHT_ID_ constants is
     * the caller's job, as no check is made here. setLightBrightness takes the same light values.
     */
    public void setLightColor(int light, int color) {
        if (null == mControlService) {
            Log.e(TAG, "setLightColor(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            mControlService.setLightColor(light, color);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void setLightBrightness(int light, int brightness) {
        if (null == mControlService) {
            Log.e(TAG, "setLightBrightness(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            mControlService.setLightBrightness(light, brightness);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isUnderQuickBoot() {
        if (null == mControlService) {
            Log.e(TAG, "isUnderQuickBoot(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.isUnderQuickBoot();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
