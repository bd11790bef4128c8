// Stand-in for Google+ sign-in's Plus entry point: revoking access disconnects the client.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {

	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("plus.login");
	public static final Account AccountApi = new Account();

	private Plus() {
	}

	public static final class Account {
		public void revokeAccessAndDisconnect(GoogleApiClient client) {
			client.disconnect();
		}
	}
}
