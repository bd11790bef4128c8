/*
 * Checks the Android services through a running game: which of the two ad banners each screen
 * shows, the interstitial request, the share chooser from the results, and the Play Games
 * handler's pushes, sign-in results and connection across stop and restart. Banner state is read
 * from the views next to the game view in its parent layout. Service calls are read from
 * Robolectric's ShadowLog by tag, and started intents from the activity's shadow.
 */
package de.gardavia.stoppycar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import de.gardavia.stoppycar.GameRun;
import de.gardavia.stoppycar.interfaces.AdHandler;
import de.gardavia.stoppycar.interfaces.GooglePlayGamesHandler;
import de.gardavia.stoppycar.modules.TrafficJam;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.player.achievements.AchievementRepository;

import java.util.ArrayList;
import java.util.List;

import net.seldelia.kengine.evo.GameManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AndroidServicesTest extends GameRun {

	/** Visibility of the top and the bottom banner. */
	private List<Integer> banners() {
		ViewGroup layout = (ViewGroup) phone.getView().getParent();
		List<Integer> visibility = new ArrayList<>();
		// Only AdView children count; the list keeps the layout's child order, so the first entry
		// is the top banner and the second is the bottom one.
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof AdView) visibility.add(layout.getChildAt(i).getVisibility());
		}
		return visibility;
	}

	private TrafficJam jam() {
		return (TrafficJam) module();
	}

	/** Plays level 1 until a point is scored, then drives into the jam. */
	private PlayerProfile scoreAndCrash() {
		openLevelSelection(1);
		// The level selection shows only the top banner.
		assertEquals(List.of(View.VISIBLE, View.GONE), banners());
		tapLevelSign(1);
		// Once a level runs, neither banner is visible.
		assertEquals(List.of(View.GONE, View.GONE), banners());
		PlayerProfile profile = GameManager.getService(PlayerProfile.class);
		// drive brakes like a careful player until the first point and gives up after 120 seconds
		// (7200 frames). After it returns, no touch is held, so playing on lets the car run until
		// the round reaches Result.
		assertTrue(drive(() -> profile.getScore() > 0, 120));
		assertTrue(phone.playUntil(() -> jam().getState() == TrafficJam.State.Result));
		return profile;
	}

	@Test
	public void theScreensShowAndHideTheBanners() {
		startToMainMenu();
		assertEquals(List.of(View.GONE, View.GONE), banners());
		// The left button of the first row (300, 470) opens the statistics, which show the top
		// banner.
		tap(300, ROW_1);
		assertEquals(List.of(View.VISIBLE, View.GONE), banners());

		scoreAndCrash();
		assertEquals(List.of(View.VISIBLE, View.GONE), banners());

		// The interstitial is asked for directly, and a frame is played before the log is read.
		// The last "InterstitialAd" entry must be the show message for the expected unit.
		GameManager.getService(AdHandler.class).showInterstitial(true);
		phone.frame();
		List<ShadowLog.LogItem> shown = ShadowLog.getLogsForTag("InterstitialAd");
		assertEquals("show ca-app-pub-0000000000000000/0000000003", shown.get(shown.size() - 1).msg);
	}

	@Test
	public void theResultsShareButtonOpensTheShareChooser() {
		PlayerProfile profile = scoreAndCrash();
		// Plays on so the result screen's buttons are in place before the tap.
		phone.play(2);

		// (840, 1275) is the share button on the result screen. The tap starts a chooser, which
		// the shadow records instead of opening.
		tap(840, 1275);
		Intent chooser = shadowOf(phone.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share your score", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("StoppyCar", send.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("My StoppyCar score", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Locale.US keeps the decimal point fixed. The distance is divided by 100000 to give km,
		// so 250000 is written as "2.50 km".
		assertEquals(String.format(java.util.Locale.US, "I scored %d points and drove %.2f km in StoppyCar!",
				profile.getScore(), profile.getDistance() / 100000), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void playGamesFollowsTheProfileTheSignInResultAndTheActivity() {
		startToMainMenu();
		StoppyCarActivity activity = (StoppyCarActivity) phone.getActivity();
		GooglePlayGamesHandler playGames = GameManager.getService(GooglePlayGamesHandler.class);
		PlayerProfile profile = GameManager.getService(PlayerProfile.class);
		assertTrue(playGames.isSignedIn());

		// each save pushes the level score and the unlocked achievements
		AchievementRepository achievements = GameManager.getService(AchievementRepository.class);
		profile.setCurrentLevel(3);
		profile.setCurrentLevelScore(7);
		profile.unlockAchievement(achievements.get("DIST_PER_GAME_3"));
		profile.unlockAchievement(achievements.get("SCORE_PER_GAME_3"));
		// The log is cleared right before save, so only this save's "Games" entries are checked.
		// Level 3 with a score of 7 goes to the level-3 leaderboard. Only the two tier-3
		// achievements that were unlocked are pushed, not tier 1.
		ShadowLog.clear();
		profile.save();
		List<String> pushed = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Games")) pushed.add(item.msg);
		assertTrue(pushed.contains("submitScore leaderboard_highscore_a3 7"));
		assertTrue(pushed.contains("unlock achievement_game_distance_3"));
		assertTrue(pushed.contains("unlock achievement_game_score_3"));
		assertFalse(pushed.contains("unlock achievement_game_distance_1"));

		List<String> told = new ArrayList<>();
		playGames.addConnectionCallback(new GooglePlayGamesHandler.ConnectionCallback() {
			@Override
			public void onConnectionEstablished() {
				told.add("established");
			}

			@Override
			public void onConnectionCanceld() {
				told.add("canceled");
			}
		});
		// A cancelled result for request 9001 leaves the profile signed out and tells the callback
		// "canceled".
		activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		assertFalse(profile.isGoogleSignedIn());
		// Disconnecting first lets the OK result connect again, so the callback hears "canceled"
		// and then "established".
		playGames.disconnect();
		activity.onActivityResult(9001, Activity.RESULT_OK, null);
		assertTrue(playGames.isConnected());
		assertEquals(List.of("canceled", "established"), told);

		profile.setGoogleSignedIn(true);
		// With the profile marked signed in, stopping the activity drops the connection and
		// restarting brings it back.
		phone.stop();
		assertFalse(playGames.isConnected());
		phone.restart();
		assertTrue(playGames.isConnected());
	}
}
