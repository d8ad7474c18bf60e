/*
 * Walks an app's path through the SDK in a single Robolectric run. ControlService.register makes a
 * binder available for binding, ControlSdkService binds it, and the main looper is idled so the
 * connection callback fires before any call is made. The calls then go to ControlSdkService
 * directly and through CustomControl, PackageControl and WifiBTConfigControl. All three wrappers
 * are built on the same connected sdk, and each result is printed. Order matters here: every call
 * must come after the idle, because calls made before binding completes throw
 * IllegalStateException. disconnect comes last.
 */
package com.dallalix.controlsdk.example;

import android.app.Application;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;

import com.dallalix.controlsdk.ControlSdkService;
import com.dallalix.controlsdk.ControlService;
import com.dallalix.controlsdk.CustomControl;
import com.dallalix.controlsdk.NetConfig;
import com.dallalix.controlsdk.PackageControl;
import com.dallalix.controlsdk.WifiBTConfigControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

/**
 * An app using the SDK, run on Robolectric, the host here, against the stand-in of the device's
 * control service: mvn -B test -Dtest=ControlSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class ControlSdkExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ControlService.register(app);

        ControlSdkService sdk = new ControlSdkService(app, service -> System.out.println(
                "serviceConnected: isConnected = " + service.isConnected()));
        // Binding completes only when queued main-looper work runs. Without this idle the
        // connection callback has not fired yet, and each call below would throw
        // IllegalStateException.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        System.out.println("getVersion = " + sdk.getVersion());
        System.out.println("enableGps(true) = " + sdk.enableGps(true)
                + ", getGpsStatus = " + sdk.getGpsStatus());
        sdk.setUsbFunction(ControlSdkService.USB_FUNCTION_PTP);
        System.out.println("getUsbFunction = " + sdk.getUsbFunction());
        sdk.setEthConfiguration(0, new NetConfig(true, "192.0.2.10", "255.255.255.0",
                "192.0.2.1", "192.0.2.53"));
        System.out.println("getEthConfiguration(0) = " + sdk.getEthConfiguration(0));

        CustomControl custom = new CustomControl(sdk);
        System.out.println("getDevIMEI = " + custom.getDevIMEI());
        custom.setDataEnabledUsingSlotId(CustomControl.SLOT_ID_2, true);
        System.out.println("isMobileDataEnabled(SLOT_ID_2) = "
                + custom.isMobileDataEnabled(CustomControl.SLOT_ID_2));

        // Any existing file is accepted by ControlService's install, so two bytes are enough. The
        // package is named after the file minus ".apk", so the callback prints com.example.demo.
        File apk = new File(Files.createTempDirectory("example").toFile(), "com.example.demo.apk");
        Files.write(apk.toPath(), new byte[] {'P', 'K'});
        PackageControl packages = new PackageControl(sdk);
        packages.installPackage(apk.getPath(), (name, code) ->
                System.out.println("packageInstalled(" + name + ", " + code + ")"));
        // Uninstall reports success only for a name that an earlier install added, so this name
        // must match the file name above with ".apk" removed.
        packages.uninstallPackage("com.example.demo", (name, code) ->
                System.out.println("packageDeleted(" + name + ", " + code + ")"));

        WifiConfiguration wifi = new WifiBTConfigControl(sdk).getWifiConfiguration(true,
                "192.0.2.20", "192.0.2.1", "24", "192.0.2.53", null);
        System.out.println("getWifiConfiguration: " + wifi.getIpAssignment() + " "
                + wifi.getStaticIpConfiguration());

        // Must stay the last SDK call. Afterwards isConnected prints false, and a repeated
        // disconnect is tolerated as well.
        sdk.disconnect();
        System.out.println("after disconnect: isConnected = " + sdk.isConnected());
    }
}
