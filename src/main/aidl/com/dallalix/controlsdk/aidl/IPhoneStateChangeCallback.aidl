package com.dallalix.controlsdk.aidl;

import android.telephony.ServiceState;

/**
 * Phone state events of each SIM slot, reported by the control service.
 */
interface IPhoneStateChangeCallback {
    void onSignalStrengthsChanged(int slotId, int dbm, int asuLevel);

    void onServiceStateChanged(int slotId, in ServiceState serviceState);

    void onDataConnectionStateChanged(int slotId, int state);
}
