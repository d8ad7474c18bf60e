/*
 * Binds to a control service in another package and forwards device-control requests to it over
 * the IControlService binder interface. The constructor only starts an asynchronous bind; the
 * proxy arrives later in onServiceConnected and is stored in the volatile mControlService field,
 * and then the caller's CallBack is told the SDK is usable. Each method that talks to the service
 * first checks that field and throws IllegalStateException while it is null, then turns any
 * RemoteException into an unchecked RuntimeException. disconnect unbinds and clears the field, so
 * later calls throw again. isDallalixDevice and getDeviceProcessorInfo work without the service,
 * from Build fields and /proc/cpuinfo.
 */
package com.dallalix.controlsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dallalix.controlsdk.aidl.IControlService;
import com.dallalix.controlsdk.aidl.IUpdateCallback;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 控制SDK
 *
 */
public class ControlSdkService {

    /**
     * 日志标签
     */
    private static final String SERVICE_TAG = "ControlSdkService";

    /**
     * Controls only logd/loge. The Log.v calls in the connection and the Log.d calls in
     * isDallalixDevice always log.
     */
    private static final boolean DEBUG = true;

    /**
     * USB功能，不切换USB功能
     */
    public static final String USB_FUNCTION_NONE = "none";

    /**
     * USB功能，MTP传输文件模式
     */
    public static final String USB_FUNCTION_MTP = "mtp";

    /**
     * USB功能，PTP传输文件模式
     */
    public static final String USB_FUNCTION_PTP = "ptp";

    /**
     * USB功能，仅充电模式，不传输文件
     */
    public static final String USB_FUNCTION_CHARGING = "charging";

    /**
     * /proc/cpuinfo 文件信息
     */
    private static final String FILENAME_PROC_CPUINFO = "/proc/cpuinfo";

    /**
     * SDK提供者上下文
     */
    private final Context mContext;

    /**
     * 对象同步锁
     */
    private final Object mLock = new Object();

    /**
     * 控制服务对象
     */
    volatile IControlService mControlService;

    /**
     * 服务连接句柄
     */
    private ServiceConnection mConnection;

    /**
     * Listener told when the binder arrives; may be null, in which case the caller has to poll
     * isConnected to learn when calls stop throwing IllegalStateException.
     */
    private CallBack mCallerCallback;

    /**
     * 构建控制SDK服务
     *
     * @param context 调用者的运行时环境
     * @param listener 连接回调监听函数
     */
    public ControlSdkService(Context context, CallBack listener) {
        // Fails at construction, since bindService and unbindService both need the context.
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        mContext = context;
        mCallerCallback = listener;
        // The connection object must exist before bindService, because Android delivers the
        // connect and disconnect callbacks to it, on the main thread. The synchronized modifier
        // locks this anonymous connection object, not mLock.
        mConnection = new ServiceConnection() {
            @Override
            public synchronized void onServiceConnected(ComponentName className, IBinder service) {
                // The field is set before the listener runs, so serviceConnected can call SDK
                // methods at once without hitting the not-connected check.
                mControlService = IControlService.Stub.asInterface(service);
                if (mCallerCallback != null) {
                    mCallerCallback.serviceConnected(ControlSdkService.this);
                }

                Log.v(SERVICE_TAG, "Service onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Reached when the service process dies, not on unbind; the caller is not
                // notified, and later calls throw IllegalStateException. While still bound,
                // Android may reconnect, which runs onServiceConnected and the listener again.
                mControlService = null;

                Log.v(SERVICE_TAG, "Service onServiceDisconnected");
            }
        };

        // The action is this class's name; setClassName makes the intent explicit, which
        // bindService requires on newer Android releases.
        Intent intent = new Intent(ControlSdkService.class.getName());
        intent.setClassName("com.dallalix.controlsdk",
                "com.dallalix.controlsdk.ControlService");
        // BIND_AUTO_CREATE starts the service if it is not already running. A false result is only
        // left unlogged: no callback will ever arrive and isConnected stays false.
        boolean bindingSuccessful = mContext.bindService(intent, mConnection,
                Context.BIND_AUTO_CREATE);
        if(bindingSuccessful) {
            Log.v(SERVICE_TAG, "bindService successful");
        }
    }

    /**
     * 判断Service是否连接成功
     *
     * @return true 成功 false 失败
     */
    public boolean isConnected() {
        // True only between onServiceConnected and either disconnect or onServiceDisconnected.
        if (mControlService == null) {
            return false;
        }
        return true;
    }

    /**
     * 断开SDK与Service的联系，退出时调用
     */
    public void disconnect() {
        // disconnect is the only place that takes mLock; the forwarding methods read the volatile
        // field without it.
        synchronized (mLock) {
            try {
                // unbindService throws IllegalArgumentException when this connection is not bound,
                // for example on a second disconnect or after a failed bind, so swallowing it
                // makes disconnect safe to repeat.
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                // Do nothing if service is not connected
            }
            // Cleared by hand because Android does not call onServiceDisconnected for an explicit
            // unbind.
            mControlService = null;
        }
    }

    /**
     * 获取商务智能控制版本号
     */
    public String getVersion() {
        logd("getVersion()");

        // Guard shared by every service method below: with no binder yet, or after disconnect, the
        // call fails fast instead of dereferencing null.
        if (mControlService == null) {
            loge("getVersion(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            final String version = mControlService.getVersion();
            // A null reply from the service is replaced by the fixed string "0.02", so callers
            // never get null.
            return version == null ? "0.02" : version;
        } catch (RemoteException e) {
            // Wrapping keeps the method free of checked exceptions; a dead service surfaces as
            // RuntimeException with the RemoteException as its cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * 判断是否为可兼容的终端设备
     */
    public static boolean isDallalixDevice() {
        Log.d(SERVICE_TAG, android.os.Build.MANUFACTURER);
        Log.d(SERVICE_TAG, android.os.Build.DEVICE);
        // Needs no connection. Comparisons are exact and case-sensitive, and the literal is on the
        // left, so a null Build field yields false instead of an exception; either match alone is
        // enough.
        return "Dallalix".equals(android.os.Build.MANUFACTURER) ||
                "axs".equals(android.os.Build.DEVICE);
    }

    /**
     * 开关GPS
     *
     * @param enable true 打开GPS false 关闭GPS
     */
    public boolean enableGps(boolean enable) {
        logd("enableGps()");

        if (mControlService == null) {
            loge("enableGps(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            // The boolean comes straight from the service; this side does not re-read the GPS
            // state.
            return mControlService.enableGps(enable);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 查询GPS定位开关是否打开
     *
     * @return true 打开 false 未打开
     */
    public boolean getGpsStatus() {
        logd("getGpsStatus()");

        if (mControlService == null) {
            loge("getGpsStatus(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.getGpsStatus();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 查询耳机麦克风状态
     */
    public boolean getJackMicStatus() {
        logd("getJackMicStatus()");

        if (mControlService == null) {
            loge("getJackMicStatus(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.getJackMicStatus();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 截屏
     */
    public void takeScreenshot() {
        logd("takeScreenshot()");

        if (mControlService == null) {
            loge("takeScreenshot(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            mControlService.takeScreenshot();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 恢复出厂设置
     */
    public void factoryReset() {
        logd("showFactoryReset()");

        if (mControlService == null) {
            loge("showFactoryReset(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            // No result comes back; the only failures this method reports are the two exceptions
            // above.
            mControlService.factoryReset();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 无需手势滑动解屏
     */
    public void setUnlockSlide() {
        logd("unLockScreen()");

        if (mControlService == null) {
            loge("setUnlockSlide(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            mControlService.setUnlockSlide();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 解屏
     */
    public void unLockScreen() {
        logd("unLockScreen()");

        if (mControlService == null) {
            loge("unLockScreen(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            mControlService.unLockScreen();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 锁屏
     */
    public void lockScreen() {
        logd("lockScreen()");

        if (mControlService == null) {
            loge("lockScreen(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            mControlService.lockScreen();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 摄像头开关
     *
     * @param disabled true 摄像头不可用 false 摄像头可用
     */
    public void setCameraDisabled(boolean disabled) {
        logd("setCameraDisabled");

        if (mControlService == null) {
            loge("setCameraDisabled(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            // Inverted sense compared with the enable flags elsewhere: true turns the camera off.
            mControlService.setCameraDisabled(disabled);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 设置其他键亮屏使能
     */
    public void setAllKeyWakeupEnable(boolean enable) {
        logd("setAllKeyWakeupEnable");

        if (mControlService == null) {
            loge("setAllKeyWakeupEnable(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            // The flag is forwarded unchanged; getAllKeyWakeupState reads the value back from the
            // service.
            mControlService.setAllKeyWakeupEnable(enable);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取其他键亮屏使能
     */
    public boolean getAllKeyWakeupState() {
        logd("getAllKeyWakeupState");

        if (mControlService == null) {
            loge("getAllKeyWakeupState(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.getAllKeyWakeupState();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 查询 Camera 的状态
     *
     * @return true 摄像头不可用 false 摄像头可用
     */
    public boolean getCameraDisabled() {
        logd("getCameraDisabled()");

        if (mControlService == null) {
            loge("getCameraDisabled(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            // Same sense as setCameraDisabled: true means the camera cannot be used.
            return mControlService.getCameraDisabled();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 关机
     */
    public void shutdown() {
        logd("shutdown()");

        if (mControlService == null) {
            loge("shutdown(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            mControlService.shutdown();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 重启
     */
    public void reboot() {
        logd("reboot()");

        if (mControlService == null) {
            loge("reboot(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            mControlService.reboot();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 开关移动网络
     *
     * @param enable true 打开 false 关闭
     */
    public void setMobileDataEnabled(boolean enable) {
        logd("setMobileDataEnabled()");

        if (mControlService == null) {
            loge("setMobileDataEnabled(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            // Two remote calls: the service is asked for its default data slot first, and that
            // slot is then passed with the flag, so the slot is whatever the service reports at
            // call time. If the service dies between the two calls, the second one fails and
            // surfaces as RuntimeException.
            mControlService.setDataEnabledUsingSlotId(mControlService.getDefaultDataSlotId(), enable);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 查询移动网络状态
     *
     * @return true 打开 false 未打开
     */
    public boolean isMobileDataEnabled() {
        logd("isMobileDataEnabled()");

        if (mControlService == null) {
            loge("isMobileDataEnabled(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            // Same slot lookup as setMobileDataEnabled, so the query and the setter target the
            // same slot when nothing changes in between.
            return mControlService.isMobileDataEnabled(mControlService.getDefaultDataSlotId());
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 开关ADB
     *
     * @param enabled true 打开 false 关闭
     */
    public void setAdbEnabled(boolean enabled) {
        logd("setAdbEnabled()");

        if (mControlService == null) {
            loge("setAdbEnabled(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            mControlService.setAdbEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 查询ADB状态
     *
     * @return true 打开 false 未打开
     */
    public boolean getAdbEnabled() {
        logd("getAdbEnabled()");

        if (mControlService == null) {
            loge("getAdbEnabled(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.getAdbEnabled();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 设置USB功能模式
     *
     * @param function "none" 不启用模式切换 "mtp" MTP传输模式 "ptp" PTP传输模式 "charging" 仅充电模式
     */
    public void setUsbFunction(String function) {
        logd("setUsbFunction()");

        if (mControlService == null) {
            loge("setUsbFunction(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            // The string is not checked against the USB_FUNCTION_* constants; any value, null
            // included, reaches the service as given.
            mControlService.setUsbFunction(function);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the service's string unchanged; callers can compare it with the USB_FUNCTION_*
     * constants.
     */
    public String getUsbFunction() {
        logd("getUsbFunction()");

        if (mControlService == null) {
            loge("getUsbFunction(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            return mControlService.getUsbFunction();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 设置系统时间
     *
     * @param sysTime 系统时间
     */
    public void setSysTime(long sysTime) {
        logd("setSysTime()");

        if (mControlService == null) {
            loge("setSysTime(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            // The value is forwarded unchanged; its unit and range are decided by the service.
            mControlService.setSysTime(sysTime);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * OTA升级
     *
     * @param file 升级文件的路径
     */
    public boolean otaUpgrade(String file) {
        // The full path goes into the debug log.
        logd("otaUpgrade(" + file + ")");

        if (mControlService == null) {
            loge("otaUpgrade(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            // The boolean returned is the service's answer to the request, not a report that the
            // upgrade has finished.
            return mControlService.otaUpgrade(file);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 扩展存储是否存在
     *
     * @return true 存在 false 扩展存存储不存在
     */
    public boolean isExternalSdExist() {
        logd("isExternalSdExist()");

        if (mControlService == null) {
            loge("throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            // Presence is decided by the service; this side does no storage check of its own.
            return mControlService.isExternalSdExist();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 格式化SD卡
     */
    public void formatSDCard() {
        logd("formatSDCard()");

        if (mControlService == null) {
            loge("formatSDCard(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        try {
            // Like factoryReset, it returns nothing, so success is only the absence of an
            // exception.
            mControlService.formatSDCard();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取 Processor 信息
     */
    public String getDeviceProcessorInfo() {
        // The regex must match the whole line and captures its last token, which has to end in a
        // digit. Example: "Hardware : Foo Bar, Inc ABC123" gives ".*," up to "Foo Bar,", then
        // "Inc" as the word, and group 1 is "ABC123".
        String PROC_HARDWARE_REGEX = "Hardware\\s*:\\s*.*,\\s*\\w+\\s*(\\w+\\d+)$";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(FILENAME_PROC_CPUINFO));
            try {
                String cpuinfo;
                // Lines are read one at a time, and the first Hardware line that matches wins; a
                // Hardware line that does not match is skipped and the scan goes on.
                while ((null != (cpuinfo = reader.readLine()))) {
                    if (cpuinfo.startsWith("Hardware")) {
                        Pattern p = Pattern.compile(PROC_HARDWARE_REGEX);
                        Matcher m = p.matcher(cpuinfo);
                        if (m.matches()) {
                            return m.group(1);
                        }
                    }
                }
                // Reached when the file ends with no matching line; it gives the same "Unknown" as
                // an I/O error, so callers cannot tell the two apart.
                return "Unknown";
            } finally {
                // Runs on every return path; an IOException thrown by close is caught below and
                // also turns the result into "Unknown".
                reader.close();
            }
        } catch (IOException e) {
            logd("IO Exception when getting cpuinfo for Device Info screen");
            return "Unknown";
        }
    }

    /**
     * OTA A/B升级，升级回调监听支持在UI主线程中工作
     *
     * @param file 升级文件的路径
     * @param callback 升级回调监听
     * @param handler 升级回调监听所在消息线程句柄
     */
    public boolean otaUpgradeAB(String file, final UpdateCallback callback,
            final Handler handler) {
        logd("otaUpgradeAB(" + file + ")");

        if (mControlService == null) {
            loge("otaUpgrade(): throw IllegalStateException");
            throw new IllegalStateException("service not connected to system");
        }

        // A new stub is made on each call. The service calls it on a binder thread, so without a
        // handler the callback runs there; with one, each update is posted to the handler's
        // looper, for example the main thread. callback is not null-checked, and a null one throws
        // NullPointerException on the first update.
        IUpdateCallback updateCallback = new IUpdateCallback.Stub() {

            @Override
            public void onStatusUpdate(final int status, final float percent) {
                if (handler != null) {
                    // The parameters are final so the Runnable can capture them; the handler's
                    // queue keeps updates in arrival order.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStatusUpdate(status, percent);
                        }
                    });
                } else {
                    callback.onStatusUpdate(status, percent);
                }
            }

            @Override
            public void onPayloadApplicationComplete(final int errorCode) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPayloadApplicationComplete(errorCode);
                        }
                    });
                } else {
                    callback.onPayloadApplicationComplete(errorCode);
                }
            }

        };

        try {
            // The immediate boolean comes from the service; progress and the final error code
            // arrive later through the stub.
            return mControlService.otaUpgradeAB(file, updateCallback);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same guard as the other methods, but without logging. NetConfig crosses the process boundary
     * as AIDL data, and the meaning of the returned int is set by the service.
     */
    public int setEthConfiguration(int ethid ,NetConfig configuration){
        if (mControlService == null) {
            throw new IllegalStateException("service not connected to system");
        }
        try {
            return mControlService.setEthConfiguration(ethid,configuration);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the service's configuration for ethid as received; this method does not validate
     * ethid.
     */
    public NetConfig getEthConfiguration(int ethid){
        if (mControlService == null) {
            throw new IllegalStateException("service not connected to system");
        }
        try {
            return mControlService.getEthConfiguration(ethid);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * ethid and state are forwarded to the service unchanged. The meaning of the returned int is
     * set by the service.
     */
    public int setEthState(int ethid, int state) {
        if (mControlService == null) {
            throw new IllegalStateException("service not connected to system");
        }
        try {
            return mControlService.setEthState(ethid,state);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Forwards ethid and returns the service's int as is, the read-side partner of setEthState.
     */
    public int getEthState(int ethid) {
        if (mControlService == null) {
            throw new IllegalStateException("service not connected to system");
        }
        try {
            return mControlService.getEthState(ethid);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Concatenating with "" turns any object, null included, into a string, so a null message logs
     * "null" instead of throwing.
     */
    private void loge(Object message) {
        if (DEBUG) {
            Log.e(SERVICE_TAG, message + "");
        }
    }

    /**
     * Debug counterpart of loge; both are silenced together by the DEBUG flag.
     */
    private void logd(Object message) {
        if (DEBUG) {
            Log.d(SERVICE_TAG, message + "");
        }
    }

    /**
     * Called from onServiceConnected on the main thread, and again after each reconnect while the
     * binding stays active.
     */
    public static interface CallBack {
        /**
         * SDK服务与设备控制服务已经连接,可以开始使用SDK进行控制设备工作
         *
         * @param service 已经连接好的控制SDK
         */
        void serviceConnected(ControlSdkService service);
    }

}
