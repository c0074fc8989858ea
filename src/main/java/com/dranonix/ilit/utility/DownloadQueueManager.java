package com.dranonix.ilit.utility;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

/**
 * Runs queued downloads one at a time, in enqueue order, on this thread's own Looper.
 */
public class DownloadQueueManager extends Thread {

	private static final String TAG = DownloadQueueManager.class
			.getSimpleName();

	private DownloadQueueListener listener;

	private Handler handler;

	private int totalQueued;

	private int totalCompleted;

	public DownloadQueueManager(DownloadQueueListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			// preparing a looper on current thread
			Looper.prepare();

			// now, the handler will automatically bind to the
			// Looper that is attached to the current thread
			// You don't need to specify the Looper explicitly
			// enqueueDownload waits for it under the manager's lock
			synchronized (this) {
				handler = new Handler();
				notifyAll();
			}
			Looper.loop();

			Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
				@Override
				public boolean queueIdle() {
					if (handler != null)
						handler.getLooper().quitSafely();
					return false;
				}
			});

		} catch (Throwable t) {
			Log.e(TAG, "DownloadQueueManager halted due to an error", t);
		}
	}

	public synchronized void enqueueDownload(final DownloadTasks task) {
		// A task enqueued right after start() waits until run() has created the handler.
		while (handler == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// The listener hears "start" before task.run(), and the update from the
						// finally block after it.
						notifyStart(task.getItemID(),
								task.getDownloadType(), task.getDownloadURL());
						task.run();
					} finally {
						// Held under the manager's lock because the getters read it from other
						// threads. It is counted even when the task throws.
						synchronized (DownloadQueueManager.this) {
							totalCompleted++;
						}
						notifyUpdate(task.getItemID(),
								task.getDownloadType(), task.isSuccess(), task.getDownloadURL());
					}
				}
			});
		}

		totalQueued++;
	}

	public synchronized void requestStop() {
		Log.v(TAG, "Queue request stop !");
		try {
			if (handler != null) {
				// quit() discards pending messages, so queued tasks that have not started never
				// run.
				handler.getLooper().quit();
				Log.v(TAG, "Quiting looper!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notifyStart(String itemID,int downloadType, String downloadURL) {
		if (listener != null) {
			listener.handleQueueTaskStart(itemID,downloadType,downloadURL);
		}
	}

	private void notifyUpdate(String itemID,int downloadType,boolean isSuccess, String downloadURL) {
		if (listener != null) {
			listener.handleQueueUpdate(itemID,downloadType, isSuccess,
					downloadURL);
		}
	}

	public interface DownloadQueueListener {
		void handleQueueTaskStart(String itemID,int downloadType,String downloadURL);

		void handleQueueUpdate(String itemID,int downloadType,boolean isSuccess,
				String downloadURL);

	}

	/**
	 * getTotalQueued minus getTotalCompleted gives the tasks not yet finished; 5 queued and 3
	 * completed leaves 2.
	 */
	public synchronized int getTotalQueued() {
		return totalQueued;
	}

	public synchronized int getTotalCompleted() {
		return totalCompleted;
	}
}
