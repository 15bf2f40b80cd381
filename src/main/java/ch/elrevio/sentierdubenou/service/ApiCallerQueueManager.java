/*
 * Queues call descriptions and dispatches them one at a time to ApiCaller from a Handler loop on
 * the thread that created the manager. onResume starts the loop: every 500 ms the runnable takes
 * the oldest queued call and starts it with the parent as both Context and listener, or
 * reschedules itself when the queue is empty or the parent is gone. After a dispatch the loop does
 * not repost itself, so nextCall() must be called to reach the next entry. Retry puts the last
 * dispatched call back after a wait that doubles up to 30 s, and lastCallSuccess or retryReset
 * bring the wait back to 1 s.
 */
package ch.elrevio.sentierdubenou.service;

import android.content.Context;
import android.os.Handler;

import ch.elrevio.sentierdubenou.logic.ITaskDone;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApiCallerQueueManager {

	/**
	 * One queued request; downLoad selects ApiCaller.download() when true and upload() when false.
	 */
	public static class CallerWaiting {
		public CallKind callKind;
		public String language;
		public Object[] parameters;
    	public boolean downLoad;
		public CallerWaiting(CallKind callKind, String language, boolean downLoad, Object... parameters) {
			this.callKind = callKind;
			this.language = language;
			this.parameters = parameters;
			this.downLoad = downLoad;
		}
	}
	
	/**
	 * Shared by all managers and incremented per construction, giving each manager its own id,
	 * which ApiCaller passes back to the listener in taskDone.
	 */
	private static int instanceCount = 0;
	public int instanceId;
	/**
	 * The call most recently taken from the queue; Retry re-enqueues this same object.
	 */
	public CallerWaiting lastCallerWaiting;
	public volatile int retryCount;
	
	// Synchronized: Retry adds from its own thread while the Handler's runnable takes calls.
	private List<CallerWaiting> pendingCalls = Collections.synchronizedList(new ArrayList<CallerWaiting>());
	private WeakReference<ITaskDone> parentActivity;
	private Handler handler = new Handler();
	private Runnable runnable;
	private ApiCaller apiCaller;

	private final int retryWatingTimeInitial = 1000; // reset to this value after data reception success
	/**
	 * Doubled by each Retry and capped: 1000, 2000, 4000, 8000, 16000, then 30000 ms.
	 */
	private volatile int retryWatingTimeCurrent = retryWatingTimeInitial;
	private final int RETRY_WAITING_TIME_MAX = 30000;

	
	public ApiCallerQueueManager(ITaskDone parentActivity) {
		instanceId = ++instanceCount;
		retryCount = 0;
		this.parentActivity = new WeakReference<ITaskDone>(parentActivity);
    }
	
	public int uniqueId() {
		return instanceId;
	}
	
	/**
	 * Drops the parent reference and every pending post; queued calls remain in the list.
	 */
	public void cleanUp() {
		parentActivity = null;
		if (handler != null) {
			if (runnable != null) {
				handler.removeCallbacks(runnable);
				runnable = null;
			}
			// A null token removes every callback and message posted to this handler, including
			// runnables posted by earlier loops.
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	public void EnqueueCaller(CallerWaiting call) {
		pendingCalls.add(call);
	}
	
	/**
	 * Stops the polling loop only; a call already handed to ApiCaller keeps running, and queued
	 * calls wait for onResume.
	 */
	public void onPause() {
		if (handler != null) {
			if (runnable != null) {
				handler.removeCallbacks(runnable);
				runnable = null;
			}
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	public void onResume() {
		if (handler != null) {
			if (runnable != null) {
				handler.removeCallbacks(runnable);
				runnable = null;
			}
			handler.removeCallbacksAndMessages(null);
		}
		CreateApiCallerRunner();
	}

	/**
	 * Clears any earlier loop first so that at most one polling runnable is posted at a time.
	 */
	private void CreateApiCallerRunner() {
		if (handler != null) {
			if (runnable != null) {
				handler.removeCallbacks(runnable);
				runnable = null;
			}
			handler.removeCallbacksAndMessages(null);
		}
		runnable = new Runnable() {
			@Override
		    public void run() {
				ITaskDone weakTaskDone = parentActivity.get();
				if ((pendingCalls.size() > 0) && (weakTaskDone != null)) {
					// Taking index 0 keeps dispatch in FIFO order.
					lastCallerWaiting = pendingCalls.remove(0);
					// The parent must also be a Context, or this cast throws.
					apiCaller = new ApiCaller((Context) weakTaskDone, instanceId, weakTaskDone, lastCallerWaiting.callKind,
							lastCallerWaiting.language, lastCallerWaiting.parameters);
					if (lastCallerWaiting.downLoad) {
						apiCaller.download();
					} else {
						apiCaller.upload();
					}
				} else {
			    	//nothing to call for now, check again later
					handler.removeCallbacks(this);
					handler.removeCallbacksAndMessages(null);
					// Rescheduling happens only on this branch; after a dispatch the loop waits
					// for nextCall().
					handler.postDelayed(this, 500);
		        }
			}
		};
	    handler.postDelayed(runnable, 500);
	}
	
	public void nextCall() {
		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}
		handler.removeCallbacksAndMessages(null);
		// The short 50 ms delay starts the next queued call almost immediately after the previous
		// one finishes.
		handler.postDelayed(runnable, 50);
	}
	
	public void lastCallSuccess() {
		retryWatingTimeCurrent = retryWatingTimeInitial;
		retryCount = 0;
	}
	
	public void retryReset() {
		retryWatingTimeCurrent = retryWatingTimeInitial;
		retryCount = 0;
	}
	
	/**
	 * Re-queues the last dispatched call after the current delay on a separate thread.
	 */
	public void Retry() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// wait() needs the monitor of the object it is called on, here the anonymous
					// Runnable; nothing notifies that object, so this acts as a sleep of the
					// current retry delay.
					synchronized (this) {
						wait(retryWatingTimeCurrent);
					}
				} catch (InterruptedException e) {
					//ignore
				}
				// Example: with a 16000 ms wait, the next one is min(32000, 30000) = 30000 ms.
				retryWatingTimeCurrent = Math.min(retryWatingTimeCurrent * 2, RETRY_WAITING_TIME_MAX);
				retryCount++;
				// Appended to the tail, behind any newer calls, and dispatched only when the loop
				// next runs, which after a dispatch needs nextCall() or onResume().
				EnqueueCaller(lastCallerWaiting);
			}
		}).start();
	}
}
