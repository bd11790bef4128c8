/*
 * Passes every Google Play Games request straight to StoppyCarActivity, returning its answers
 * unchanged and keeping no state of its own. Connection, sign-in, achievement and leaderboard
 * screens, profile uploads and connection callbacks are all handled by the activity; dispose does
 * nothing.
 */
package de.gardavia.stoppycar.android;

import de.gardavia.stoppycar.interfaces.GooglePlayGamesHandler;
import de.gardavia.stoppycar.player.PlayerProfile;

public class AndroidPlayHandler implements GooglePlayGamesHandler {

	private final StoppyCarActivity stoppyCarActivity;

	/**
	 * The activity is not checked for null, so a null one fails only at the first forwarded call.
	 */
	public AndroidPlayHandler(StoppyCarActivity stoppyCarActivity) {
		this.stoppyCarActivity = stoppyCarActivity;
	}

	@Override
	public void connect() {
		stoppyCarActivity.googleConnect();
	}

	@Override
	public void disconnect() {
		stoppyCarActivity.googleDisconnect();
	}

	@Override
	public boolean isConnected() {
		return stoppyCarActivity.isConnected();
	}

	@Override
	public void signIn() {
		stoppyCarActivity.googleSignIn();
	}

	@Override
	public void signOut() {
		stoppyCarActivity.googleSignOut();
	}

	@Override
	public boolean isSignedIn() {
		return stoppyCarActivity.isSignedIn();
	}

	@Override
	public void showAchievements() {
		stoppyCarActivity.showAchievements();
	}

	@Override
	public void showLeaderboards() {
		stoppyCarActivity.showLeaderboards();
	}

	@Override
	public void pushPlayerProfile(PlayerProfile playerProfile) {
		stoppyCarActivity.pushPlayerProfile(playerProfile);
	}

	@Override
	public void addConnectionCallback(ConnectionCallback connectionCallback) {
		// The callback is handed to the activity; this class keeps no list of its own.
		stoppyCarActivity.addConnectionCallback(connectionCallback);
	}

	@Override
	public void dispose() {

	}
}
