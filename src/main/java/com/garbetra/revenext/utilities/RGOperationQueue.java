/*
 * Keeps a single shared priority queue of API tasks and starts the head task only while the
 * network is up and no other task runs. addTask queues a task and calls excecute. The finish
 * callbacks clear the running flag and call excecute again, and onConncetionChanged restarts work
 * when the network comes back.
 */
package com.garbetra.revenext.utilities;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.garbetra.revenext.api.RGBaseApi;
import com.garbetra.revenext.api.beans.response.RGBaseResponseBean;
import com.garbetra.revenext.interfaces.RGNetworkChangeListener;
import com.garbetra.revenext.interfaces.RGQueueRequestFinishListener;

import java.util.Map;
import java.util.PriorityQueue;

/**
 * Singleton priority queue of API calls without progress reporting. It runs at most one task at a
 * time, and a task is only removed on success.
 */
public class RGOperationQueue extends PriorityQueue<RGBaseApi>
		implements
			RGQueueRequestFinishListener,
			RGNetworkChangeListener {

	private static final long serialVersionUID = 1L;

	private static RGOperationQueue requestQueue;

	private boolean canExcecute = true;

	private static Context context;

	private static RGNetworkReceiver receiver;

	/**
	 * Tasks added since the queue was last found empty; each new task takes it as its position.
	 */
	private int count;

	/**
	 * Only onConncetionChanged writes this. It starts false, so the first availability event calls
	 * excecute.
	 */
	private boolean hasConnection;

	private boolean isExcecuting;

	private RGBaseApi currentTask;



	public RGOperationQueue(Context contextFactory) {
		super();
		context = contextFactory;
	}

	/**
	 * Creates the singleton and registers the connectivity receiver only on the first call; later
	 * calls ignore the context.
	 */
	public static synchronized RGOperationQueue getRequestQueue(
			Context contextFactory) {
		if (requestQueue == null) {
			requestQueue = new RGOperationQueue(contextFactory);
			IntentFilter filter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			receiver = new RGNetworkReceiver(requestQueue);
			context.registerReceiver(receiver, filter);

		}
		return requestQueue;
	}

	public synchronized void addTask(RGBaseApi task) {
		Log.v("QUEUE" , "=====added======"+task.count);
		task.position = count;
		requestQueue.add(task);
		task.setPending(true);
		count = count + 1;
		requestQueue.excecute();
	}

	public void clearQueue() {
		requestQueue.clear();
	}

	/**
	 * Requires a started task whose service exists, since both are used directly. The task stays
	 * queued, and the next excecute call starts it again.
	 */
	public void stopExcecution() {
		
		currentTask._discardResponse = true;
		
		currentTask.getService().cancel(true);
		
		currentTask.getService().shutdownHttpClient();
		
		requestQueue.setExcecuting(false);
	}

	public void excecute() {
		
		if (RGUtility.isNetworkAvailable(context)) {
			// peek leaves the task queued; only a success removes it.
			if (requestQueue.peek() != null && !requestQueue.isExcecuting()) {
				Log.v("QUEUE", "=====excecuting======"+requestQueue.peek().count);
				requestQueue.currentTask = requestQueue.peek();
				requestQueue.currentTask.callApi();
				requestQueue.setExcecuting(true);
			}
			// count resets only here, when the queue is found empty while online.
			if (requestQueue.peek() == null) {
				count = 0;
			}
		}
	}

	/**
	 * The finished task is removed wherever it sits, because another task may have taken its
	 * place at the head.
	 */
	@Override
	public void onRequestFinishedSuccessFully(RGBaseResponseBean responseBean) {
		Log.v("QUEUE", "=====success======");
		requestQueue.setExcecuting(false);
		requestQueue.currentTask.setPending(false);
		requestQueue.remove(requestQueue.currentTask);
		requestQueue.excecute();
	}

	@Override
	public void onRequestFailed(Map<String, Object> errorResponse) {
		Log.v("QUEUE" , "=====failed======");
		// The failed task stays queued, so it is retried at once if it is still at the head.
		requestQueue.setExcecuting(false);
		requestQueue.excecute();
	}

	@Override
	public void onConncetionChanged(boolean isAvailable) {
		if (isAvailable) {
			// Restarts work only on a change from disconnected to connected.
			if (!requestQueue.hasConnection) {
				requestQueue.excecute();
				requestQueue.hasConnection = true;
			}
		}else { 
			requestQueue.hasConnection = false;
		}
	}

	public boolean isExcecuting() {
		return isExcecuting;
	}

	private void setExcecuting(boolean isExcecuting) {
		this.isExcecuting = isExcecuting;
	}

	public boolean isCanExcecute() {
		return canExcecute;
	}

	public void setCanExcecute(boolean canExcecute) {
		this.canExcecute = canExcecute;
	}

	public static void setRequestQueue(RGOperationQueue requestQueue) {
		RGOperationQueue.requestQueue = requestQueue;
	}

}
