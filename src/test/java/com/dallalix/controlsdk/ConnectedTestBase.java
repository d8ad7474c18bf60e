/*
 * Gives each test subclass a connected SDK. Before every test a fresh ControlService is registered
 * and a new ControlSdkService binds it. The main looper is then idled so that connected holds the
 * service handed to the callback. Subclasses set device facts through device and make their calls
 * through sdk.
 */
package com.dallalix.controlsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up: the path an app takes. The device's control service stand-in is registered, the
 * SDK binds it, and the main looper is idled until CallBack.serviceConnected has run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ConnectedTestBase {
    protected Application context;
    protected ControlService device;
    protected ControlSdkService sdk;
    protected ControlSdkService connected;

    @Before
    public void connect() {
        context = RuntimeEnvironment.getApplication();
        device = ControlService.register(context);
        sdk = new ControlSdkService(context, service -> connected = service);
        idleMainLooper();
    }

    protected static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
