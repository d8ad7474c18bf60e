/*
 * Asks the IControlService binder, captured from a ControlSdkService at construction, to build an
 * android WifiConfiguration from static or dynamic IP settings and returns the object it sends
 * back. A null binder makes the call log through loge and throw IllegalStateException, and a
 * RemoteException is rethrown unchecked.
 */
package com.dallalix.controlsdk;

import android.net.wifi.WifiConfiguration;
import android.os.RemoteException;
import android.util.Log;

import com.dallalix.controlsdk.aidl.IControlService;

public class WifiBTConfigControl {
    private static final String TAG = "WifiConfigControl";
    private static final boolean DEBUG = true;

    private volatile IControlService mControlService;

    public WifiBTConfigControl(ControlSdkService service) {
        if (null == service) {
            throw new NullPointerException("service must not be null");
        }
        mControlService = service.mControlService;
    }

    /**
     * Arguments pass through in the order isStatic, ipAddr, gateway, networkPrefix, dns1, dns2,
     * unlike NetConfig's address, mask, gateway order, so swapped String arguments compile without
     * complaint.
     */
    public WifiConfiguration getWifiConfiguration(boolean isStatic, String ipAddr, String gateway,
                                                  String networkPrefix, String dns1, String dns2) {
        if (null == mControlService) {
            loge("getWifiConfiguration(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.getWifiConfiguration(isStatic, ipAddr, gateway, networkPrefix,
                    dns1, dns2);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Concatenating with an empty string turns any object into its toString text and null into the
     * text null, so a null message does not throw here.
     */
    private void loge(Object e) {
        Log.e(TAG, e + "");
    }
}
