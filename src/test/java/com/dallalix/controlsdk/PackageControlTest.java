/*
 * Checks install and uninstall results as they arrive through PackageControl's observer callbacks.
 * A two-byte demo.apk is written to a fresh temporary directory before each test. ControlService
 * names the package after the file without ".apk", so both results carry "demo".
 */
package com.dallalix.controlsdk;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PackageControlTest extends ConnectedTestBase {
    private PackageControl control;
    private String apk;
    private final List<String> results = new ArrayList<>();

    @Before
    public void createControlAndApk() throws Exception {
        control = new PackageControl(sdk);
        apk = new File(Files.createTempDirectory("apks").toFile(), "demo.apk").getPath();
        Files.write(new File(apk).toPath(), new byte[] {'P', 'K'});
    }

    @Test
    public void installPackage() {
        control.installPackage(apk, (name, code) -> results.add(name + " " + code));
        assertEquals(List.of("demo " + PackageControl.INSTALL_SUCCEEDED), results);
    }

    @Test
    public void uninstallPackage() {
        // Uninstall succeeds only for a name that a previous install added, so this install must
        // run first even though its result is ignored.
        control.installPackage(apk, (name, code) -> { });
        control.uninstallPackage("demo", (name, code) -> results.add(name + " " + code));
        assertEquals(List.of("demo " + PackageManager.DELETE_SUCCEEDED), results);
    }
}
