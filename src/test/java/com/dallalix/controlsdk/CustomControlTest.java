/*
 * Checks CustomControl's identity, telephony, data, phone-state and light calls against the
 * ControlService from ConnectedTestBase. Each test sets device fields first and asserts what comes
 * back. The "Active" calls read the default data slot rather than a slot of their own. The
 * per-slot calls index the same arrays, with SLOT_ID_1 at index 0. The phone-state test traces
 * what a callback receives on registration and after a data change, and checks that nothing
 * arrives once it is unregistered.
 */
package com.dallalix.controlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomControlTest extends ConnectedTestBase {
    private CustomControl control;

    @Before
    public void createControl() {
        control = new CustomControl(sdk);
    }

    @Test
    public void deviceIdentity() {
        device.imei = "861234567890123";
        device.meid = "A1000012345678";
        device.serialNumber = "SN-42";
        device.emmc = "EMMC-64G";
        assertEquals("861234567890123", control.getDevIMEI());
        assertEquals("A1000012345678", control.getDevMEID());
        assertEquals("SN-42", control.getSnNumber());
        assertEquals("EMMC-64G", control.getDevEMMC());
    }

    @Test
    public void simInformationActiveMeansDefaultDataSlot() {
        // Slot 2 is made the default, and its SIM is the only one present. Every Active result
        // must therefore come from index 1, while slot 1 still reads ABSENT, an empty operator and
        // UNKNOWN.
        device.defaultDataSlot = CustomControl.SLOT_ID_2;
        device.simState = new int[] {TelephonyManager.SIM_STATE_ABSENT,
                TelephonyManager.SIM_STATE_READY};
        device.simOperator = new String[] {"", "46001"};
        device.simNetworkType = new int[] {TelephonyManager.NETWORK_TYPE_UNKNOWN,
                TelephonyManager.NETWORK_TYPE_NR};
        device.simRoaming = new boolean[] {false, true};
        device.basebandVersion = "BB-7";
        assertEquals(CustomControl.SLOT_ID_2, control.getDefaultDataSlotId());
        assertEquals(TelephonyManager.SIM_STATE_READY, control.getActiveSimState());
        assertEquals("46001", control.getActiveSimOperator());
        assertEquals(TelephonyManager.NETWORK_TYPE_NR, control.getActiveSimNetworkType());
        assertTrue(control.isActiveSimNetworkRoaming());
        assertEquals("BB-7", control.getActiveSimDevSoftVer());
        assertEquals(TelephonyManager.SIM_STATE_ABSENT, control.getSimState(CustomControl.SLOT_ID_1));
        assertEquals("", control.getSimOperator(CustomControl.SLOT_ID_1));
        assertEquals(TelephonyManager.NETWORK_TYPE_UNKNOWN,
                control.getSimNetworkType(CustomControl.SLOT_ID_1));
        assertFalse(control.isSimNetworkRoaming(CustomControl.SLOT_ID_1));
    }

    @Test
    public void mobileDataPerSlot() {
        control.setDataEnabledUsingSlotId(CustomControl.SLOT_ID_2, true);
        assertTrue(control.isMobileDataEnabled(CustomControl.SLOT_ID_2));
        assertFalse(control.isMobileDataEnabled(CustomControl.SLOT_ID_1));
    }

    @Test
    public void phoneStateEventsUntilUnregistered() {
        // These values make the asu clamp visible: -80 + 140 = 60 and -100 + 140 = 40, both inside
        // 0..97.
        device.signalDbm = new int[] {-80, -100};
        List<String> events = new ArrayList<>();
        // Registering replays each slot's current state at once, as signal, then service, then
        // data. Slot 0's default READY SIM gives in service and slot 1's ABSENT gives out of
        // service. Both data states start disconnected.
        control.registerPhoneStateChangeCallback(new CustomControl.PhoneStateChangeCallback() {
            @Override
            public void onSignalStrengthsChanged(int slotId, int dbm, int asuLevel) {
                events.add("signal " + slotId + " " + dbm + " " + asuLevel);
            }

            @Override
            public void onServiceStateChanged(int slotId, ServiceState serviceState) {
                events.add("service " + slotId + " " + serviceState.getState());
            }

            @Override
            public void onDataConnectionStateChanged(int slotId, int state) {
                events.add("data " + slotId + " " + state);
            }
        });
        // This adds the seventh event, "data 0" connected, which shows SLOT_ID_1 maps to index 0.
        control.setDataEnabledUsingSlotId(CustomControl.SLOT_ID_1, true);
        assertEquals(List.of("signal 0 -80 60", "service 0 " + ServiceState.STATE_IN_SERVICE,
                "data 0 " + TelephonyManager.DATA_DISCONNECTED, "signal 1 -100 40",
                "service 1 " + ServiceState.STATE_OUT_OF_SERVICE,
                "data 1 " + TelephonyManager.DATA_DISCONNECTED,
                "data 0 " + TelephonyManager.DATA_CONNECTED), events);
        // After unregistering, disabling data notifies nobody. The count stays at six registration
        // events plus one.
        control.unregisterPhoneStateChangeCallback();
        control.setDataEnabledUsingSlotId(CustomControl.SLOT_ID_1, false);
        assertEquals(7, events.size());
    }

    @Test
    public void modemAndQuickBoot() {
        // Both values are set opposite to ControlService's defaults (modem present, no quick
        // boot), so the assertions prove the values are read from the service.
        device.modemExist = false;
        device.underQuickBoot = true;
        assertFalse(control.isModemExist());
        assertTrue(control.isUnderQuickBoot());
    }

    @Test
    public void lights() {
        // setLedColor writes the LIGHT_ID_NOTIFICATIONS colour and setInfrared the
        // LIGHT_ID_INFRARED brightness. Each map therefore holds one of these fixed ids next to
        // the GPS entry set by id.
        control.setLedColor(0xFF00FF00);
        control.setInfrared(50);
        control.setLightColor(CustomControl.LIGHT_ID_GPS, 0xFF0000FF);
        control.setLightBrightness(CustomControl.LIGHT_ID_GPS, 128);
        assertEquals(Map.of(CustomControl.LIGHT_ID_NOTIFICATIONS, 0xFF00FF00,
                CustomControl.LIGHT_ID_GPS, 0xFF0000FF), device.lightColors);
        assertEquals(Map.of(CustomControl.LIGHT_ID_INFRARED, 50, CustomControl.LIGHT_ID_GPS, 128),
                device.lightBrightness);
    }
}
