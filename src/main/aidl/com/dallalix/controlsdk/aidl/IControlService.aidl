package com.dallalix.controlsdk.aidl;

import android.net.wifi.WifiConfiguration;
import com.dallalix.controlsdk.NetConfig;
import com.dallalix.controlsdk.aidl.IPackageDeleteObserverCallback;
import com.dallalix.controlsdk.aidl.IPackageInstallObserverCallback;
import com.dallalix.controlsdk.aidl.IPhoneStateChangeCallback;
import com.dallalix.controlsdk.aidl.IUpdateCallback;

/**
 * The binder interface of the device's control service
 * (com.dallalix.controlsdk/.ControlService). The SDK's classes forward each call to it.
 */
interface IControlService {
    // ControlSdkService
    String getVersion();
    boolean enableGps(boolean enable);
    boolean getGpsStatus();
    boolean getJackMicStatus();
    void takeScreenshot();
    void factoryReset();
    void setUnlockSlide();
    void unLockScreen();
    void lockScreen();
    void setCameraDisabled(boolean disabled);
    boolean getCameraDisabled();
    void setAllKeyWakeupEnable(boolean enable);
    boolean getAllKeyWakeupState();
    void shutdown();
    void reboot();
    int getDefaultDataSlotId();
    void setDataEnabledUsingSlotId(int slotId, boolean enable);
    boolean isMobileDataEnabled(int slotId);
    void setAdbEnabled(boolean enabled);
    boolean getAdbEnabled();
    void setUsbFunction(String function);
    String getUsbFunction();
    void setSysTime(long sysTime);
    boolean otaUpgrade(String file);
    boolean isExternalSdExist();
    void formatSDCard();
    boolean otaUpgradeAB(String file, IUpdateCallback callback);
    int setEthConfiguration(int ethid, in NetConfig configuration);
    NetConfig getEthConfiguration(int ethid);
    int setEthState(int ethid, int state);
    int getEthState(int ethid);

    // CustomControl
    String getDevIMEI();
    String getDevMEID();
    int getActiveSimState();
    String getActiveSimOperator();
    int getActiveSimNetworkType();
    String getActiveSimDevSoftVer();
    boolean isActiveSimNetworkRoaming();
    int getSimState(int slotId);
    String getSimOperator(int slotId);
    int getSimNetworkType(int slotId);
    boolean isSimNetworkRoaming(int slotId);
    void registerPhoneStateChangeCallback(IPhoneStateChangeCallback cb);
    void unregisterPhoneStateChangeCallback();
    String getDevEMMC();
    void setLedColor(int color);
    boolean isModemExist();
    void setInfrared(int brightness);
    String getSnNumber();
    void setLightColor(int light, int color);
    void setLightBrightness(int light, int brightness);
    boolean isUnderQuickBoot();

    // PackageControl
    void installPackage(String fileName, IPackageInstallObserverCallback cb);
    void uninstallPackage(String packageName, IPackageDeleteObserverCallback cb);

    // WifiBTConfigControl
    WifiConfiguration getWifiConfiguration(boolean isStatic, String ipAddr, String gateway,
            String networkPrefix, String dns1, String dns2);
}
