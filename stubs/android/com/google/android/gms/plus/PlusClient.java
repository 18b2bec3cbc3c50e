// Stand-in for Google+ sign-in (PlusClient); sign-in services are not rebuilt here. connect()
// reports a failure without a resolution, as a device that cannot sign in would.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient implements GooglePlayServicesClient {
	private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

	private PlusClient(GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.failedListener = failedListener;
	}

	@Override
	public void connect() {
		failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
	}

	@Override
	public void disconnect() {
	}

	public String getAccountName() {
		return null;
	}

	public static class Builder {
		private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
			// The connection callbacks are dropped, so onConnected never runs, and setActions and
			// setScopes change nothing.
			this.failedListener = failedListener;
		}

		public Builder setActions(String... actions) {
			return this;
		}

		public Builder setScopes(String... scopes) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(failedListener);
		}
	}
}
