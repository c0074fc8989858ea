/*
 * Stand-in for the analytics service's v3 dispatcher. There is nothing to dispatch.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static final GAServiceManager instance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return instance;
	}

	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
	}
}
