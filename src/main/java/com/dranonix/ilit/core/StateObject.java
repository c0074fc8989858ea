/*
 * Two independent flags with getters and setters. Both start false, and nothing here ties one to
 * the other.
 */
package com.dranonix.ilit.core;

/**
 * Download and extraction flags of the class-selection task, kept across a configuration change.
 */
public class StateObject {
	private boolean isDownloading;
	private boolean isExtracting;

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

	public boolean isExtracting() {
		return isExtracting;
	}

	public void setExtracting(boolean isExtracting) {
		this.isExtracting = isExtracting;
	}
}
