/*
 * Checks that the SDK's Wi-Fi control builds a static configuration: STATIC assignment, the given
 * address with its prefix, the gateway, and only the one DNS server given, since the second is
 * null.
 */
package com.dallalix.controlsdk;

import static org.junit.Assert.assertEquals;

import android.net.InetAddresses;
import android.net.IpConfiguration;
import android.net.StaticIpConfiguration;
import android.net.wifi.WifiConfiguration;

import org.junit.Test;

import java.util.List;

public class WifiBTConfigControlTest extends ConnectedTestBase {

    @Test
    public void staticWifiConfiguration() {
        WifiConfiguration config = new WifiBTConfigControl(sdk).getWifiConfiguration(true,
                "192.0.2.20", "192.0.2.1", "24", "192.0.2.53", null);
        assertEquals(IpConfiguration.IpAssignment.STATIC, config.getIpAssignment());
        StaticIpConfiguration ip = config.getStaticIpConfiguration();
        assertEquals("192.0.2.20/24", ip.getIpAddress().toString());
        assertEquals(InetAddresses.parseNumericAddress("192.0.2.1"), ip.getGateway());
        assertEquals(List.of(InetAddresses.parseNumericAddress("192.0.2.53")), ip.getDnsServers());
    }
}
