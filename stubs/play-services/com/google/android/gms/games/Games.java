// Stand-in for Google Play Games' Games entry point (the Play Games service is not rebuilt):
// leaderboard and achievement calls are logged with the id and value they are given, the screens
// are plain intents, and no current player is known.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {

	private static final String TAG = "Games";

	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("games");

	public static final PlayersApi Players = new PlayersApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final AchievementsApi Achievements = new AchievementsApi();

	private Games() {
	}

	public static final class PlayersApi {
		public Player getCurrentPlayer(GoogleApiClient client) {
			return null;
		}
	}

	public static final class LeaderboardsApi {
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Log.i(TAG, "submitScore " + leaderboardId + " " + score);
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}
	}

	public static final class AchievementsApi {
		public void unlock(GoogleApiClient client, String id) {
			Log.i(TAG, "unlock " + id);
		}

		public void setSteps(GoogleApiClient client, String id, int numSteps) {
			Log.i(TAG, "setSteps " + id + " " + numSteps);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}
}
