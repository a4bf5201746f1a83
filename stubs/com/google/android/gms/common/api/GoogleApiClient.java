/*
 * Stand-in for Play services' com.google.android.gms.common.api.GoogleApiClient, with its
 * Builder and the ConnectionCallbacks and OnConnectionFailedListener interfaces, written from
 * its caller RGToDoDetails. There is no Play services here: connecting means having Android's
 * LocationManager, which the stand-in LocationServices.FusedLocationApi hands on to. As in the
 * real client, connect() returns at once and the callback comes later on the main thread.
 * getContext() is for the stand-in FusedLocationApi; the app calls the other members.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of the location API.
 */
public class GoogleApiClient {

	/**
	 * Error code given when the device has no location service.
	 */
	private static final int SERVICE_MISSING = 1;

	/**
	 * Called when the client connects or its connection is suspended.
	 */
	public interface ConnectionCallbacks {

		/**
		 * The client is connected.
		 * @param connectionHint Extra data, or null.
		 */
		void onConnected(Bundle connectionHint);

		/**
		 * The connection is suspended.
		 * @param cause Why.
		 */
		void onConnectionSuspended(int cause);
	}

	/**
	 * Called when the client fails to connect.
	 */
	public interface OnConnectionFailedListener {

		/**
		 * The client failed to connect.
		 * @param result Why.
		 */
		void onConnectionFailed(ConnectionResult result);
	}

	/**
	 * Builds a GoogleApiClient.
	 */
	public static class Builder {

		/**
		 * The Context.
		 */
		private final Context context;

		/**
		 * The connection callbacks.
		 */
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		/**
		 * The failure listeners.
		 */
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		/**
		 * The APIs.
		 */
		private final List<Api> apis = new ArrayList<Api>();

		/**
		 * @param context The Context.
		 */
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * @param listener Called when the client connects.
		 * @return This Builder.
		 */
		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		/**
		 * @param listener Called when the client fails to connect.
		 * @return This Builder.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		/**
		 * @param api An API to connect to.
		 * @return This Builder.
		 */
		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		/**
		 * @return The client, not connected yet.
		 */
		public GoogleApiClient build() {
			if (apis.isEmpty()) {
				throw new IllegalStateException("must call addApi() to add at least one API");
			}
			return new GoogleApiClient(this);
		}
	}

	/**
	 * The Context.
	 */
	private final Context context;

	/**
	 * The connection callbacks.
	 */
	private final List<ConnectionCallbacks> callbacks;

	/**
	 * The failure listeners.
	 */
	private final List<OnConnectionFailedListener> failedListeners;

	/**
	 * The main thread's handler, where the callbacks run.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Whether a connect() is waiting for its callback.
	 */
	private boolean connecting;

	/**
	 * Whether the client is connected.
	 */
	private boolean connected;

	/**
	 * @param builder The Builder.
	 */
	private GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
		failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
	}

	/**
	 * Connects. The callbacks come later on the main thread: onConnected when the device has
	 * a LocationManager, else onConnectionFailed.
	 */
	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					// disconnect() came first.
					return;
				}
				connecting = false;
				// Unlike Play services, which connects to its own service, a LocationManager
				// counts as connected here.
				if (context.getSystemService(Context.LOCATION_SERVICE) != null) {
					connected = true;
					for (ConnectionCallbacks callback : callbacks) {
						callback.onConnected(null);
					}
				} else {
					Log.w("GoogleApiClient", "no location service");
					ConnectionResult result = new ConnectionResult(SERVICE_MISSING);
					for (OnConnectionFailedListener listener : failedListeners) {
						listener.onConnectionFailed(result);
					}
				}
			}
		});
	}

	/**
	 * Disconnects.
	 */
	public void disconnect() {
		connecting = false;
		connected = false;
	}

	/**
	 * @return Whether the client is connected.
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Used by the stand-in LocationServices.FusedLocationApi to reach Android's LocationManager.
	 * @return The Context.
	 */
	public Context getContext() {
		return context;
	}
}
