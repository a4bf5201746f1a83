package com.garbetra.revenext.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbetra.revenext.interfaces.RGNetworkChangeListener;

/**
 * Connectivity receiver of the operation queues. RGOperationQueue and RGOperationFileQueue
 * register one on ConnectivityManager.CONNECTIVITY_ACTION with themselves as the listener; each
 * broadcast tells the listener whether a network is now available.
 */
public class RGNetworkReceiver extends BroadcastReceiver {

	private RGNetworkChangeListener _networkChangeListener;

	/**
	 * @param networkChangeListener
	 *            told of every connectivity change
	 */
	public RGNetworkReceiver(RGNetworkChangeListener networkChangeListener) {
		super();
		_networkChangeListener = networkChangeListener;
	}

	/**
	 * The status is read the same way as the queues read it before running a task, so a queue
	 * woken by "available" also finds the network when it runs.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Called on every broadcast, even when availability did not change, so the listener must
		// accept the same value twice in a row.
		_networkChangeListener.onConncetionChanged(RGUtility
				.isNetworkAvailable(context));
	}

}
