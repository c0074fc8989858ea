/*
 * Process-wide request scheduler reached through getInstance. Every public method locks the same
 * object, so active and queue always change together.
 */
package com.dranonix.ilit.network;

import java.util.ArrayList;

/**
 * Queue of ILITHttpConnection requests. Each runs on its own worker thread, at most
 * MAX_CONNECTIONS at once, in push order; a completed request starts the next queued one.
 */
public class ILITConnectionManager {

	private static final int MAX_CONNECTIONS = 5;

	private static ILITConnectionManager instance;

	private ArrayList<ILITHttpConnection> active = new ArrayList<ILITHttpConnection>();
	private ArrayList<ILITHttpConnection> queue = new ArrayList<ILITHttpConnection>();

	public static synchronized ILITConnectionManager getInstance() {
		if (instance == null)
			instance = new ILITConnectionManager();
		return instance;
	}

	public synchronized void push(ILITHttpConnection connection) {
		queue.add(connection);
		// Starts at most one request per push, and only while a slot is free; otherwise the
		// request waits for a didComplete.
		if (active.size() < MAX_CONNECTIONS)
			startNext();
	}

	/**
	 * thread is the caller's handler thread, not the worker's; it is not needed here.
	 */
	public synchronized void didComplete(ILITHttpConnection connection, Thread thread) {
		// A connection that never reports here keeps its slot forever, since active shrinks
		// nowhere else.
		active.remove(connection);
		startNext();
	}

	/**
	 * The caller must hold the lock. Takes the head of the queue and starts it on a new thread.
	 */
	private void startNext() {
		if (!queue.isEmpty()) {
			ILITHttpConnection next = queue.remove(0);
			active.add(next);
			new Thread(next).start();
		}
	}
}
