/*
 * Checks ControlSdkService against the ControlService that ConnectedTestBase registers. Each test
 * calls the SDK, then reads the result back through the SDK or inspects device's fields and its
 * commands list. Beyond the plain switches, it covers the connection lifecycle, calls made before
 * binding completes, a binder whose every transaction fails, the fallback version string, and how
 * the A/B upgrade delivers callbacks with and without a Handler. Every test gets a fresh device,
 * so each commands list holds only that test's own calls, in order.
 */
package com.dallalix.controlsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.UpdateEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ControlSdkServiceTest extends ConnectedTestBase {

    @Test
    public void connectsChecksAndDisconnectsTwice() {
        assertSame(sdk, connected);
        assertTrue(sdk.isConnected());
        sdk.disconnect();
        assertFalse(sdk.isConnected());
        // Android refuses to unbind a connection that is no longer bound.
        shadowOf(context).setUnbindServiceShouldThrowIllegalArgument(true);
        // With unbind now throwing IllegalArgumentException, this second disconnect must swallow
        // it and still leave isConnected false.
        sdk.disconnect();
        assertFalse(sdk.isConnected());
    }

    @Test
    public void serviceDisconnectedMakesIsConnectedFalse() {
        // Simulates the system dropping the binding. The sdk from ConnectedTestBase holds the only
        // bound connection, so it sits at index 0.
        shadowOf(context).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        assertFalse(sdk.isConnected());
    }

    @Test
    public void nullCallBackStillConnects() {
        // A null callback must not stop binding; the connection still completes once the looper is
        // idled.
        ControlSdkService quiet = new ControlSdkService(context, null);
        idleMainLooper();
        assertTrue(quiet.isConnected());
    }

    @Test
    public void callsBeforeConnectionThrowIllegalState() {
        // No idle follows construction, so binding has not completed. Each call, whether direct or
        // through a wrapper class, must throw IllegalStateException.
        ControlSdkService early = new ControlSdkService(context, null);
        assertThrows(IllegalStateException.class, early::getVersion);
        assertThrows(IllegalStateException.class, () -> new CustomControl(early).getDevIMEI());
        assertThrows(IllegalStateException.class,
                () -> new PackageControl(early).uninstallPackage("demo", (name, code) -> { }));
        assertThrows(IllegalStateException.class, () -> new WifiBTConfigControl(early)
                .getWifiConfiguration(false, null, null, null, null, null));
    }

    @Test
    public void remoteExceptionComesBackAsItsCause() {
        // Every transaction throws DeadObjectException, which is a RemoteException, so any SDK
        // call through this binder fails.
        Binder dead = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws DeadObjectException {
                throw new DeadObjectException();
            }
        };
        // Replaces the binder registered in connect for the same component name, so the
        // ControlSdkService built next binds this failing one instead.
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(
                "com.dallalix.controlsdk", "com.dallalix.controlsdk.ControlService"), dead);
        ControlSdkService broken = new ControlSdkService(context, null);
        idleMainLooper();
        // The checked RemoteException is expected to arrive wrapped in an unchecked exception,
        // with the original kept as its cause.
        RuntimeException e = assertThrows(RuntimeException.class, broken::getVersion);
        assertTrue(e.getCause() instanceof DeadObjectException);
    }

    @Test
    public void getVersion() {
        device.version = "2.5";
        assertEquals("2.5", sdk.getVersion());
        // When the service returns a null version, getVersion is expected to fall back to "0.02".
        device.version = null;
        assertEquals("0.02", sdk.getVersion());
    }

    @Test
    public void isDallalixDeviceByManufacturerOrDevice() {
        // Robolectric's default Build values match neither check. The later steps show that a
        // matching manufacturer alone is enough, and so is the device name alone with another
        // manufacturer.
        assertFalse(ControlSdkService.isDallalixDevice());
        ShadowBuild.setManufacturer("Dallalix");
        assertTrue(ControlSdkService.isDallalixDevice());
        ShadowBuild.setManufacturer("other");
        ShadowBuild.setDevice("axs");
        assertTrue(ControlSdkService.isDallalixDevice());
    }

    @Test
    public void gpsSwitch() {
        assertTrue(sdk.enableGps(true));
        assertTrue(sdk.getGpsStatus());
    }

    @Test
    public void jackMicStatus() {
        device.jackMic = true;
        assertTrue(sdk.getJackMicStatus());
    }

    @Test
    public void takeScreenshot() {
        sdk.takeScreenshot();
        assertEquals(List.of("takeScreenshot"), device.commands);
    }

    @Test
    public void factoryReset() {
        sdk.factoryReset();
        assertEquals(List.of("factoryReset"), device.commands);
    }

    @Test
    public void screenLock() {
        sdk.lockScreen();
        assertTrue(device.screenLocked);
        sdk.unLockScreen();
        assertFalse(device.screenLocked);
        sdk.setUnlockSlide();
        assertTrue(device.unlockSlide);
    }

    @Test
    public void cameraSwitch() {
        sdk.setCameraDisabled(true);
        assertTrue(sdk.getCameraDisabled());
    }

    @Test
    public void allKeyWakeup() {
        sdk.setAllKeyWakeupEnable(true);
        assertTrue(sdk.getAllKeyWakeupState());
    }

    @Test
    public void shutdownAndReboot() {
        sdk.shutdown();
        sdk.reboot();
        assertEquals(List.of("shutdown", "reboot"), device.commands);
    }

    @Test
    public void mobileDataUsesTheDefaultSlot() {
        // Only index 1 of dataEnabled turns true, so setMobileDataEnabled acts on the default data
        // slot, and SLOT_ID_2 is array index 1.
        device.defaultDataSlot = CustomControl.SLOT_ID_2;
        sdk.setMobileDataEnabled(true);
        assertArrayEquals(new boolean[] {false, true}, device.dataEnabled);
        assertTrue(sdk.isMobileDataEnabled());
    }

    @Test
    public void adbSwitch() {
        sdk.setAdbEnabled(true);
        assertTrue(sdk.getAdbEnabled());
    }

    @Test
    public void usbFunction() {
        sdk.setUsbFunction(ControlSdkService.USB_FUNCTION_MTP);
        assertEquals("mtp", sdk.getUsbFunction());
    }

    @Test
    public void sysTime() {
        // A value far above Integer.MAX_VALUE (2147483647) shows the long crosses the binder
        // without truncation.
        sdk.setSysTime(1765000000000L);
        assertEquals(1765000000000L, device.sysTime);
    }

    @Test
    public void otaUpgrade() throws Exception {
        // createTempFile makes a real file. ControlService records otaUpgrade only when the path
        // names an existing file, and returns false otherwise.
        File update = File.createTempFile("update", ".zip");
        assertTrue(sdk.otaUpgrade(update.getPath()));
        assertEquals(List.of("otaUpgrade " + update.getPath()), device.commands);
    }

    @Test
    public void externalSdInBothClassesAndFormat() {
        // Both ControlSdkService and CustomControl must report the same device field, here set to
        // false.
        device.externalSd = false;
        assertFalse(sdk.isExternalSdExist());
        assertFalse(new CustomControl(sdk).isExternalSdExist());
        sdk.formatSDCard();
        assertEquals(List.of("formatSDCard"), device.commands);
    }

    @Test
    public void otaUpgradeABReportsThroughTheHandler() throws Exception {
        List<String> events = new ArrayList<>();
        // With a Handler, callbacks are posted to its looper instead of running inside the call.
        // That is why no event exists until the main looper is idled.
        assertTrue(sdk.otaUpgradeAB(payload(), recorder(events),
                new Handler(Looper.getMainLooper())));
        assertTrue(events.isEmpty());
        idleMainLooper();
        // The 100-byte payload fits in one 4096-byte read. This gives a single DOWNLOADING update
        // at 100/100 = 1.0, then UPDATED_NEED_REBOOT at 1.0, then SUCCESS.
        assertEquals(List.of("status " + UpdateEngine.UpdateStatusConstants.DOWNLOADING + " 1.0",
                "status " + UpdateEngine.UpdateStatusConstants.UPDATED_NEED_REBOOT + " 1.0",
                "complete " + UpdateEngine.ErrorCodeConstants.SUCCESS), events);
    }

    @Test
    public void otaUpgradeABWithoutHandlerCallsBackDirectly() throws Exception {
        List<String> events = new ArrayList<>();
        // Without a Handler the callbacks run during the binder call itself, so the completion
        // event is already recorded when otaUpgradeAB returns.
        assertTrue(sdk.otaUpgradeAB(payload(), recorder(events), null));
        assertEquals("complete " + UpdateEngine.ErrorCodeConstants.SUCCESS,
                events.get(events.size() - 1));
    }

    @Test
    public void ethernetConfigurationAndState() {
        NetConfig config = new NetConfig(true, "192.0.2.10", "255.255.255.0", "192.0.2.1",
                "192.0.2.53");
        assertEquals(0, sdk.setEthConfiguration(0, config));
        NetConfig back = sdk.getEthConfiguration(0);
        // The configuration is parceled both ways, so a different object returns. Equal toString
        // output shows its printed fields survived the trip.
        assertNotSame(config, back);
        assertEquals(config.toString(), back.toString());
        // Both calls answer 0 from ControlService. An ethid never set would also read back 0 from
        // getEthState.
        assertEquals(0, sdk.setEthState(0, 1));
        assertEquals(1, sdk.getEthState(0));
    }

    /**
     * Any existing file serves as payload; its 100 zero bytes yield the single progress step
     * traced above.
     */
    private static String payload() throws Exception {
        File file = File.createTempFile("payload", ".bin");
        Files.write(file.toPath(), new byte[100]);
        return file.getPath();
    }

    /**
     * Records each callback as one string, so a test can compare order and values in a single
     * assertEquals.
     */
    private static UpdateCallback recorder(List<String> events) {
        return new UpdateCallback() {
            @Override
            public void onStatusUpdate(int status, float percent) {
                events.add("status " + status + " " + percent);
            }

            @Override
            public void onPayloadApplicationComplete(int errorCode) {
                events.add("complete " + errorCode);
            }
        };
    }
}
