/*
 * Receives the current set of reachability states in a single call.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.enums.ReachabilityStatus;

import java.util.Set;

interface ConnectivityCallBack
{
	void connectivityStatus(Set<ReachabilityStatus> status);
}
