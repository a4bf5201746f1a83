/*
 * Keeps a single shared priority queue of API tasks and starts the head task only while the
 * network is up and no other task runs. It reports the queue size, the count of tasks added since
 * the queue last emptied, and the running task's media path and API type to an upload listener.
 * addTask queues a task and calls excecute. The finish callbacks clear the running flag and call
 * excecute again, and onConncetionChanged restarts work when the network returns.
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
import com.garbetra.revenext.interfaces.RGUploadQueueListener;

import java.util.Map;
import java.util.PriorityQueue;

/**
 * Singleton priority queue of API calls that runs one task at a time and reports progress to an
 * upload listener. Ordering comes from the RGBaseApi comparison, and a task stays in the queue
 * until its success callback removes it.
 */
public class RGOperationFileQueue extends PriorityQueue<RGBaseApi>
		implements
			RGQueueRequestFinishListener,
			RGNetworkChangeListener {

	private static final long serialVersionUID = 1L;

	/**
	 * The one shared instance; instance methods act on it rather than on this, so they assume they
	 * run on the object getRequestQueue returned.
	 */
	private static RGOperationFileQueue requestFileQueue;

	private boolean canExcecute = true;

	/**
	 * Static and overwritten by every constructor call; excecute checks the network through it,
	 * and the receiver is registered on it.
	 */
	private static Context context;

	private static RGNetworkReceiver receiver;

	/**
	 * Tasks added since the queue was last found empty, used as each new task's position. Example:
	 * three additions give positions 0, 1 and 2 and a count of 3.
	 */
	private int count;

	/**
	 * Set by excecute whenever the network is up and cleared on disconnect, so onConncetionChanged
	 * restarts work only on a change from down to up.
	 */
	public boolean hasConnection;

	/**
	 * True from the start of a task until a finish callback or stopExcecution; while it is true,
	 * excecute starts nothing.
	 */
	private boolean isExcecuting;

	public RGBaseApi currentTask;

	RGUploadQueueListener _uploadQueueListener;

	public RGOperationFileQueue(Context contextFactory,RGUploadQueueListener uploadQueueListener) {
		super();
		context = contextFactory;
		if (uploadQueueListener!=null) {
			
			_uploadQueueListener = uploadQueueListener;
		}
	}

	/**
	 * Creates the singleton and registers the connectivity receiver only on the first call. Later
	 * calls ignore the context and replace the listener only when a non-null one is given.
	 */
	public static synchronized RGOperationFileQueue getRequestQueue(
			Context contextFactory,RGUploadQueueListener uploadQueueListener) {
		if (requestFileQueue == null) {
			requestFileQueue = new RGOperationFileQueue(contextFactory , uploadQueueListener);
			IntentFilter filter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			receiver = new RGNetworkReceiver(requestFileQueue);
			context.registerReceiver(receiver, filter);

		}else {
			if (uploadQueueListener!=null) {
				
				requestFileQueue._uploadQueueListener = uploadQueueListener;
			}
		}
		return requestFileQueue;
	}
	
	/**
	 * Does the same as getRequestQueue, on the same singleton.
	 */
	public static synchronized RGOperationFileQueue getRequestFileQueue(
			Context contextFactory,RGUploadQueueListener uploadQueueListener) {
		if (requestFileQueue == null) {
			requestFileQueue = new RGOperationFileQueue(contextFactory , uploadQueueListener);
			IntentFilter filter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			receiver = new RGNetworkReceiver(requestFileQueue);
			context.registerReceiver(receiver, filter);

		}else {
			if (uploadQueueListener!=null) {
				
				requestFileQueue._uploadQueueListener = uploadQueueListener;
			}
		}
		return requestFileQueue;
	}

	/**
	 * If another task is running, the new one just waits in the queue.
	 */
	public synchronized void addTask(RGBaseApi task) {
		Log.v("QUEUE" , "=====added======"+task.count);
		task.position = count;
		requestFileQueue.add(task);
		task.setPending(true);
		count = count + 1;
		updateListeners(this.size() , count , null , null);
		requestFileQueue.excecute();
		Log.v("APICOUNT" , "Count= "+count);
	}

	public void clearQueue() {
		requestFileQueue.clear();
		updateListeners(0 , 0 , null , null);
	}

	/**
	 * Requires that excecute has started a task, since currentTask is used directly. The task
	 * stays queued, so the next excecute call starts it again.
	 */
	public void stopExcecution() {
		
		requestFileQueue.currentTask._discardResponse = true;
		
		requestFileQueue.setExcecuting(false);
		
		if (requestFileQueue.currentTask.getService()!=null) {
			
			requestFileQueue.currentTask.getService().cancel(true);
			
			requestFileQueue.currentTask.getService().shutdownHttpClient();
		}
	
		updateListeners(0, 0, null , null);
	}

	/**
	 * Does nothing while offline. Once the queue is found empty, it resets count to 0 and reports
	 * that.
	 */
	public void excecute() {
		
		if (RGUtility.isNetworkAvailable(context)) {
			hasConnection = true;
			if (requestFileQueue.peek() != null
					&& !requestFileQueue.isExcecuting()) {
				Log.v("QUEUE", "=====excecuting======"+requestFileQueue.peek().count);
				// peek rather than poll: the task stays queued until a success removes it.
				requestFileQueue.currentTask = requestFileQueue.peek();
				requestFileQueue.currentTask.callApi();
				requestFileQueue.setExcecuting(true);	
				
				Log.d("FILEPATH", ""+requestFileQueue.currentTask._mediaFilePath);
				
				updateListeners(this.size() , count , requestFileQueue.currentTask._mediaFilePath , requestFileQueue.currentTask._apiType);
			}
			if (requestFileQueue.peek() == null) {

					count = 0;
					updateListeners(this.size() , count , null , null);
				
			}
		}
	}

	/**
	 * The finished task is removed wherever it sits: a higher-priority task added meanwhile sits
	 * at the head, and a task taken out of the queue while it ran is no longer there.
	 */
	@Override
	public void onRequestFinishedSuccessFully(RGBaseResponseBean responseBean) {
		Log.v("QUEUE", "=====success======");
		if (requestFileQueue!=null) {
			requestFileQueue.setExcecuting(false);
			requestFileQueue.currentTask.setPending(false);
			requestFileQueue.remove(requestFileQueue.currentTask);
			requestFileQueue.excecute();
			
		}
		
		updateListeners(this.size() , count , null , null);
	}

	@Override
	public void onRequestFailed(Map<String, Object> errorResponse) {
		Log.v("QUEUE" , "=====failed======");
		updateListeners(this.size() , count , null , null);
		// The failed task stays queued, so excecute picks it again at once if it is still at the
		// head.
		requestFileQueue.setExcecuting(false);
		requestFileQueue.excecute();
	}

	@Override
	public void onConncetionChanged(boolean isAvailable) {
		if (isAvailable) {
			if (!requestFileQueue.hasConnection) {
				requestFileQueue.excecute();
				requestFileQueue.hasConnection = true;
				updateListeners(this.size() , count , null , null);
			}
		}else { 
			// Reports 0 and 0 even though the tasks stay queued.
			requestFileQueue.hasConnection = false;
			updateListeners(0 , 0 , null , null);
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
	
/**
 * filePath and uploadType are null except when excecute starts a task.
 */
public void updateListeners(int mQueueSize,int mTotalCount,String filePath, String uploadType) {
	 if(_uploadQueueListener != null){
		 _uploadQueueListener.queueUpdated(mQueueSize,mTotalCount, filePath,uploadType);
	 }
}

/**
 * Replaces the singleton without registering a receiver for it.
 */
public static void setRequestFileQueue(RGOperationFileQueue requestFileQueue) {
	RGOperationFileQueue.requestFileQueue = requestFileQueue;
}

}
