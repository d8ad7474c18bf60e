/*
 * STAND-IN for the device's control service (com.dallalix.controlsdk/.ControlService). That service
 * runs on the Dallalix device and is not part of this SDK; this plain replacement lets the SDK's code
 * run on Robolectric. It keeps the device's state in memory, so that what a call sets the matching
 * call reads back, records each command that has nothing to read back, and answers from its inputs.
 * Its device facts are public fields with plain defaults that a run may set. register() does the
 * Android system's part: it registers the binder for the component that the SDK binds.
 */
package com.dallalix.controlsdk;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.InetAddresses;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.net.wifi.WifiConfiguration;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.UpdateEngine;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dallalix.controlsdk.aidl.IControlService;
import com.dallalix.controlsdk.aidl.IPackageDeleteObserverCallback;
import com.dallalix.controlsdk.aidl.IPackageInstallObserverCallback;
import com.dallalix.controlsdk.aidl.IPhoneStateChangeCallback;
import com.dallalix.controlsdk.aidl.IUpdateCallback;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ControlService extends Service {

    // Device facts: plain defaults that a run may set. Per-slot arrays are indexed by slot id.
    public String version = "1.0";
    public String imei = "860000000000001";
    public String meid = "A0000000000001";
    public String serialNumber = "DLX0000001";
    public String emmc = "EMMC-32G-0001";
    public String basebandVersion = "MODEM-1.0";
    public int[] simState = {TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_ABSENT};
    public String[] simOperator = {"46000", ""};
    public int[] simNetworkType = {TelephonyManager.NETWORK_TYPE_LTE,
            TelephonyManager.NETWORK_TYPE_UNKNOWN};
    public boolean[] simRoaming = {false, false};
    public int[] signalDbm = {-95, -120};
    public int defaultDataSlot = CustomControl.SLOT_ID_1;
    public boolean modemExist = true;
    public boolean underQuickBoot = false;
    public boolean jackMic = false;
    public boolean externalSd = true;

    // State that the calls set.
    public final List<String> commands = new ArrayList<>();
    public boolean gpsEnabled;
    public boolean screenLocked;
    public boolean unlockSlide;
    public boolean cameraDisabled;
    public boolean allKeyWakeup;
    public boolean adbEnabled;
    public boolean[] dataEnabled = {false, false};
    public String usbFunction = ControlSdkService.USB_FUNCTION_NONE;
    public long sysTime;
    public final Map<Integer, NetConfig> ethConfigs = new HashMap<>();
    public final Map<Integer, Integer> ethStates = new HashMap<>();
    public final Map<Integer, Integer> lightColors = new HashMap<>();
    public final Map<Integer, Integer> lightBrightness = new HashMap<>();
    public final Set<String> installedPackages = new HashSet<>();
    private final List<IPhoneStateChangeCallback> mPhoneStateCallbacks = new ArrayList<>();

    /**
     * The Android system's part on Robolectric: creates the service and registers its binder for
     * the component that ControlSdkService binds. The binder is handed over as another process
     * would see it, so that asInterface builds a Proxy and every call crosses a Parcel.
     */
    public static ControlService register(Application application) {
        ControlService service = Robolectric.setupService(ControlService.class);
        final IBinder stub = service.onBind(null);
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        Shadows.shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName("com.dallalix.controlsdk", ControlService.class.getName()),
                remote);
        return service;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private int dataState(int slotId) {
        return dataEnabled[slotId] ? TelephonyManager.DATA_CONNECTED
                : TelephonyManager.DATA_DISCONNECTED;
    }

    private final IControlService.Stub mBinder = new IControlService.Stub() {
        @Override
        public String getVersion() {
            return version;
        }

        @Override
        public boolean enableGps(boolean enable) {
            gpsEnabled = enable;
            return true;
        }

        @Override
        public boolean getGpsStatus() {
            return gpsEnabled;
        }

        @Override
        public boolean getJackMicStatus() {
            return jackMic;
        }

        @Override
        public void takeScreenshot() {
            commands.add("takeScreenshot");
        }

        @Override
        public void factoryReset() {
            commands.add("factoryReset");
        }

        @Override
        public void setUnlockSlide() {
            unlockSlide = true;
        }

        @Override
        public void unLockScreen() {
            screenLocked = false;
        }

        @Override
        public void lockScreen() {
            screenLocked = true;
        }

        @Override
        public void setCameraDisabled(boolean disabled) {
            cameraDisabled = disabled;
        }

        @Override
        public boolean getCameraDisabled() {
            return cameraDisabled;
        }

        @Override
        public void setAllKeyWakeupEnable(boolean enable) {
            allKeyWakeup = enable;
        }

        @Override
        public boolean getAllKeyWakeupState() {
            return allKeyWakeup;
        }

        @Override
        public void shutdown() {
            commands.add("shutdown");
        }

        @Override
        public void reboot() {
            commands.add("reboot");
        }

        @Override
        public int getDefaultDataSlotId() {
            return defaultDataSlot;
        }

        @Override
        public void setDataEnabledUsingSlotId(int slotId, boolean enable) throws RemoteException {
            dataEnabled[slotId] = enable;
            for (IPhoneStateChangeCallback cb : new ArrayList<>(mPhoneStateCallbacks)) {
                cb.onDataConnectionStateChanged(slotId, dataState(slotId));
            }
        }

        @Override
        public boolean isMobileDataEnabled(int slotId) {
            return dataEnabled[slotId];
        }

        @Override
        public void setAdbEnabled(boolean enabled) {
            adbEnabled = enabled;
        }

        @Override
        public boolean getAdbEnabled() {
            return adbEnabled;
        }

        @Override
        public void setUsbFunction(String function) {
            usbFunction = function;
        }

        @Override
        public String getUsbFunction() {
            return usbFunction;
        }

        @Override
        public void setSysTime(long time) {
            sysTime = time;
        }

        @Override
        public boolean otaUpgrade(String file) {
            if (!new File(file).isFile()) {
                return false;
            }
            commands.add("otaUpgrade " + file);
            return true;
        }

        @Override
        public boolean isExternalSdExist() {
            return externalSd;
        }

        @Override
        public void formatSDCard() {
            commands.add("formatSDCard");
        }

        /**
         * Reads the payload, reporting the share read so far, then reports that the update is
         * applied and waits for a reboot.
         */
        @Override
        public boolean otaUpgradeAB(String file, IUpdateCallback callback) throws RemoteException {
            File payload = new File(file);
            if (!payload.isFile()) {
                return false;
            }
            commands.add("otaUpgradeAB " + file);
            long total = Math.max(1, payload.length());
            long read = 0;
            byte[] block = new byte[4096];
            try (FileInputStream in = new FileInputStream(payload)) {
                for (int n; (n = in.read(block)) > 0; ) {
                    read += n;
                    callback.onStatusUpdate(UpdateEngine.UpdateStatusConstants.DOWNLOADING,
                            (float) read / total);
                }
            } catch (IOException e) {
                return false;
            }
            callback.onStatusUpdate(UpdateEngine.UpdateStatusConstants.UPDATED_NEED_REBOOT, 1f);
            callback.onPayloadApplicationComplete(UpdateEngine.ErrorCodeConstants.SUCCESS);
            return true;
        }

        @Override
        public int setEthConfiguration(int ethid, NetConfig configuration) {
            ethConfigs.put(ethid, configuration);
            return 0;
        }

        @Override
        public NetConfig getEthConfiguration(int ethid) {
            return ethConfigs.get(ethid);
        }

        @Override
        public int setEthState(int ethid, int state) {
            ethStates.put(ethid, state);
            return 0;
        }

        @Override
        public int getEthState(int ethid) {
            return ethStates.getOrDefault(ethid, 0);
        }

        @Override
        public String getDevIMEI() {
            return imei;
        }

        @Override
        public String getDevMEID() {
            return meid;
        }

        @Override
        public int getActiveSimState() {
            return simState[defaultDataSlot];
        }

        @Override
        public String getActiveSimOperator() {
            return simOperator[defaultDataSlot];
        }

        @Override
        public int getActiveSimNetworkType() {
            return simNetworkType[defaultDataSlot];
        }

        @Override
        public String getActiveSimDevSoftVer() {
            return basebandVersion;
        }

        @Override
        public boolean isActiveSimNetworkRoaming() {
            return simRoaming[defaultDataSlot];
        }

        @Override
        public int getSimState(int slotId) {
            return simState[slotId];
        }

        @Override
        public String getSimOperator(int slotId) {
            return simOperator[slotId];
        }

        @Override
        public int getSimNetworkType(int slotId) {
            return simNetworkType[slotId];
        }

        @Override
        public boolean isSimNetworkRoaming(int slotId) {
            return simRoaming[slotId];
        }

        /**
         * As Android does on registration, reports each slot's current signal (asu as LTE gives
         * it: dBm + 140, within 0..97), service state and data state.
         */
        @Override
        public void registerPhoneStateChangeCallback(IPhoneStateChangeCallback cb)
                throws RemoteException {
            mPhoneStateCallbacks.add(cb);
            for (int slot = 0; slot < simState.length; slot++) {
                cb.onSignalStrengthsChanged(slot, signalDbm[slot],
                        Math.max(0, Math.min(97, signalDbm[slot] + 140)));
                ServiceState serviceState = new ServiceState();
                serviceState.setState(simState[slot] == TelephonyManager.SIM_STATE_READY
                        ? ServiceState.STATE_IN_SERVICE : ServiceState.STATE_OUT_OF_SERVICE);
                serviceState.setRoaming(simRoaming[slot]);
                cb.onServiceStateChanged(slot, serviceState);
                cb.onDataConnectionStateChanged(slot, dataState(slot));
            }
        }

        @Override
        public void unregisterPhoneStateChangeCallback() {
            mPhoneStateCallbacks.clear();
        }

        @Override
        public String getDevEMMC() {
            return emmc;
        }

        @Override
        public void setLedColor(int color) {
            lightColors.put(CustomControl.LIGHT_ID_NOTIFICATIONS, color);
        }

        @Override
        public boolean isModemExist() {
            return modemExist;
        }

        @Override
        public void setInfrared(int brightness) {
            lightBrightness.put(CustomControl.LIGHT_ID_INFRARED, brightness);
        }

        @Override
        public String getSnNumber() {
            return serialNumber;
        }

        @Override
        public void setLightColor(int light, int color) {
            lightColors.put(light, color);
        }

        @Override
        public void setLightBrightness(int light, int brightness) {
            lightBrightness.put(light, brightness);
        }

        @Override
        public boolean isUnderQuickBoot() {
            return underQuickBoot;
        }

        /**
         * The package is named after the file, without its ".apk".
         */
        @Override
        public void installPackage(String fileName, IPackageInstallObserverCallback cb)
                throws RemoteException {
            File apk = new File(fileName);
            String packageName = apk.getName().replaceFirst("\\.apk$", "");
            if (!apk.isFile()) {
                cb.packageInstalled(packageName, PackageControl.INSTALL_FAILED_INVALID_APK);
                return;
            }
            installedPackages.add(packageName);
            cb.packageInstalled(packageName, PackageControl.INSTALL_SUCCEEDED);
        }

        @Override
        public void uninstallPackage(String packageName, IPackageDeleteObserverCallback cb)
                throws RemoteException {
            cb.packageDeleted(packageName, installedPackages.remove(packageName)
                    ? PackageManager.DELETE_SUCCEEDED : PackageManager.DELETE_FAILED_INTERNAL_ERROR);
        }

        /**
         * Static: the address with its prefix length, the gateway and the DNS servers given;
         * otherwise DHCP.
         */
        @Override
        public WifiConfiguration getWifiConfiguration(boolean isStatic, String ipAddr,
                String gateway, String networkPrefix, String dns1, String dns2) {
            WifiConfiguration config = new WifiConfiguration();
            if (!isStatic) {
                config.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
                return config;
            }
            List<InetAddress> dnsServers = new ArrayList<>();
            for (String dns : new String[] {dns1, dns2}) {
                if (!TextUtils.isEmpty(dns)) {
                    dnsServers.add(InetAddresses.parseNumericAddress(dns));
                }
            }
            config.setStaticIpConfiguration(new StaticIpConfiguration.Builder()
                    .setIpAddress(new LinkAddress(ipAddr + "/" + networkPrefix))
                    .setGateway(InetAddresses.parseNumericAddress(gateway))
                    .setDnsServers(dnsServers)
                    .build());
            config.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
            return config;
        }
    };
}
