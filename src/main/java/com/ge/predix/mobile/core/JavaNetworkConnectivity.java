/*
 * Polls the host's network interfaces on a daemon Timer and reports the result to the
 * PredixConnectionManager. Polling starts on an AuthenticatedNotification or a direct start call.
 * It first runs at once, then repeats at the configured interval. stop cancels the timer and swaps
 * in a fresh one, which allows a later restart. A qualifying interface with any address yields
 * Undetermined, and otherwise the result is Offline.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.core.notifications.AuthenticatedNotification;
import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.google.common.eventbus.Subscribe;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

class JavaNetworkConnectivity extends ReachabilityManager implements ConnectionTypeProvider{
	private long watchTimeInterval;
	private boolean started;
	private Timer timer;

	@Inject
	PredixConnectionManager connectionManager = Platform.instance.connectionManager();

    JavaNetworkConnectivity(long watchInterval, TimeUnit watchUnit) {
        timer = new Timer(true);
        // The interval is kept in milliseconds, so (5, SECONDS) gives 5000. Timer.schedule rejects
        // a period of zero or less when start runs.
        watchTimeInterval = watchUnit.toMillis(watchInterval);
    }

	@Subscribe
	public void authenticationComplete(AuthenticatedNotification notification) {
		start();     
	}
	
	boolean isStarted() {
		return started;		
	}
	
	void start() {
		// The flag keeps repeated authentication notifications from scheduling a second polling
		// task.
		if (started) {
			return;
		}
		started = true;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				queryConnectionState();
			}
		}, 0, watchTimeInterval);
	}

    void stop() {
        timer.cancel();
        timer.purge();
        // a cancelled timer takes no new task, so the next start schedules on a new one
        timer = new Timer(true);
        // Clearing the flag lets the next start schedule again.
        started = false;
    }

	private void queryConnectionState(){
		PredixSDKLogger.trace(this, "Java network detection ping");

		// A null manager skips the report, but the interface query still runs.
		if (connectionManager != null) {
			connectionManager.typeChanged(getConnectionType());
		}
	}

    public ConnectionTypeProvider.ConnectionType getConnectionType(){
		Boolean hasInterfaceWithAddress = false;
		try {
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			for (NetworkInterface netint : Collections.list(nets)) {
				// Loopback, point-to-point, virtual and the named interface are skipped, so only
				// the remaining interfaces that are up count.
				if (netint.isUp() &&
						!netint.isLoopback() &&
						!netint.isPointToPoint() &&
						!netint.isVirtual() &&
						!"awdl0".equals(netint.getName())) {
					if (netint.getInetAddresses().hasMoreElements()) {
						hasInterfaceWithAddress = true;
					}
				}
			}

		} catch (SocketException e) {
			// A SocketException leaves the flag false, so the result is Offline.
			PredixSDKLogger.trace(this,"Encountered Socket exception during query of network interfaces", e);
		}
		if (hasInterfaceWithAddress) {
			// Having an address does not prove the network is reachable, hence Undetermined rather
			// than a specific type.
			return ConnectionTypeProvider.ConnectionType.Undetermined;
		} else {
			return ConnectionTypeProvider.ConnectionType.Offline;
		}
	}
}
