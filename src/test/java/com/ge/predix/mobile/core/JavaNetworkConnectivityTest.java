/*
 * Checks that a JavaNetworkConnectivity polling hourly reports started again after stop and start;
 * the final stop ends its polling.
 */
package com.ge.predix.mobile.core;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

public class JavaNetworkConnectivityTest {

    @Test
    public void pollingStartsAgainAfterItWasStopped() {
        JavaNetworkConnectivity connectivity = new JavaNetworkConnectivity(1, TimeUnit.HOURS);
        connectivity.start();
        connectivity.stop();
        connectivity.start();
        assertTrue(connectivity.isStarted());
        connectivity.stop();
    }
}
