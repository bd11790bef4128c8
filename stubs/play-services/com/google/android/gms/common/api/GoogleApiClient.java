// Stand-in for Google Play services' GoogleApiClient (sign-in is not rebuilt): there is no server,
// so connect() succeeds at once and tells the connection callbacks; disconnect, reconnect and
// isConnected keep that state.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs each registered onConnected, with a null bundle, inside connect() before it returns, unlike
 * Play services, which connects asynchronously; the builder ignores failure listeners, APIs and
 * scopes.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle bundle);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final List<ConnectionCallbacks> connectionCallbacks;
	private boolean connected;

	private GoogleApiClient(List<ConnectionCallbacks> connectionCallbacks) {
		this.connectionCallbacks = connectionCallbacks;
	}

	public void connect() {
		if (connected) return;
		connected = true;
		for (ConnectionCallbacks callbacks : connectionCallbacks) callbacks.onConnected(null);
	}

	public void disconnect() {
		connected = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public boolean isConnected() {
		return connected;
	}

	public static final class Builder {

		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(connectionCallbacks);
		}
	}
}
