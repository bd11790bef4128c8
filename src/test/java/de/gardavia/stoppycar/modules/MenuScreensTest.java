/*
 * Goes through the statistics, achievements, settings and about screens from the main menu, and
 * checks what each shows by recording the texts drawn with a chosen font. On statistics and
 * achievements, the bottom-right button (780, ROW_2 = 320) starts a Play Games activity for
 * result, and back returns to the menu; playGamesButtonShowsThenBackReturns checks both. Settings
 * changes are checked in the service, and after startAgain in what was saved.
 */
package de.gardavia.stoppycar.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import de.gardavia.stoppycar.GameRun;
import de.gardavia.stoppycar.interfaces.GooglePlayGamesHandler;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.player.Settings;
import de.gardavia.stoppycar.player.achievements.AchievementRepository;

import java.util.List;

import net.seldelia.kengine.evo.GameManager;

import org.junit.Test;

public class MenuScreensTest extends GameRun {

	/** The Play Games button at the bottom right starts that screen; back returns to the menu. */
	private void playGamesButtonShowsThenBackReturns(String action) {
		tap(780, ROW_2);
		// Robolectric records the activity started for result instead of launching it, so its
		// intent action can be compared.
		assertEquals(action, shadowOf(phone.getActivity()).getNextStartedActivityForResult().intent.getAction());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(module() instanceof MainModule);
	}

	@Test
	public void statisticsShowTheSavedProfileAndLeaderboardsWhenSignedIn() {
		List<String> drawn = startToMainMenu("din_big");
		PlayerProfile profile = GameManager.getService(PlayerProfile.class);
		profile.setHighScore(42);
		tap(300, ROW_1);
		assertTrue(module() instanceof StatsModule);
		phone.play(1);
		assertTrue(drawn.contains("42"));
		assertTrue(drawn.contains("-"));

		// The screen reads the profile while it draws. With 2 attempts and a total of 30, the next
		// frame draws 15, the total divided by the attempts.
		profile.setAttempts(2);
		profile.setTotalScore(30);
		// drawn is cleared so that only the texts of the next frame are checked.
		drawn.clear();
		phone.play(1);
		assertTrue(drawn.contains("15"));

		phone.play(1);
		playGamesButtonShowsThenBackReturns("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	@Test
	public void achievementsListTheListedOnesWithADetailCardAndPlayGamesWhenSignedIn() {
		List<String> drawn = startToMainMenu("din_arrow");
		PlayerProfile profile = GameManager.getService(PlayerProfile.class);
		profile.unlockAchievement(GameManager.getService(AchievementRepository.class).get("DIST_PER_GAME_1"));
		tap(780, ROW_1);
		AchievementsModule achievements = (AchievementsModule) module();
		// back, Play Games and the twelve listed achievements
		assertEquals(14, achievements.getButtons().length);
		phone.play(2);
		// The list screen must leave the shared batch white after its frame.
		assertTrue(drawsUntinted());

		// (190, 1603) is the first tile of the list. Tapping it opens the detail card with that
		// achievement's title and text.
		tap(190, 1603);
		phone.play(1);
		assertTrue(drawn.contains("Road trip 1"));
		assertTrue(drawn.contains("Drive 1 km in one game"));

		playGamesButtonShowsThenBackReturns("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	@Test
	public void settingsToggleAndSaveSoundAndVibrationSignOutAndInAndReturn() {
		startToMainMenu();
		tap(780, ROW_2);
		assertTrue(module() instanceof SettingsModule);
		phone.play(2);
		Settings settings = GameManager.getService(Settings.class);

		// The sound toggle is at (180, 1400) and vibration at (180, 1140). Because start cleared
		// the saved settings, one tap each turns both off.
		tap(180, 1400);
		tap(180, 1140);
		assertFalse(settings.isSoundEnabled());
		assertFalse(settings.isVibrationEnabled());

		GooglePlayGamesHandler playGames = GameManager.getService(GooglePlayGamesHandler.class);
		assertTrue(playGames.isSignedIn());
		// While signed in, the right button of the first row logs out, which clears the handler's
		// sign-in and the profile's flag.
		tap(780, ROW_1);
		assertFalse(playGames.isSignedIn());
		assertFalse(GameManager.getService(PlayerProfile.class).isGoogleSignedIn());

		tap(780, ROW_2);
		assertTrue(module() instanceof AboutModule);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(module() instanceof SettingsModule);
		// signed out, the login button slides in where logout was
		phone.play(2);
		tap(780, ROW_1);
		assertTrue(playGames.isSignedIn());
		assertTrue(GameManager.getService(PlayerProfile.class).isGoogleSignedIn());
		// Back leaves settings for the menu, and back on the menu ends the activity. startAgain
		// keeps the saved preferences, so both toggles must come back off from what settings
		// saved.
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(module() instanceof MainModule);
		key(KeyEvent.KEYCODE_BACK);

		startAgain();
		assertTrue(phone.playUntil(() -> module() instanceof MainModule));
		assertFalse(GameManager.getService(Settings.class).isSoundEnabled());
		assertFalse(GameManager.getService(Settings.class).isVibrationEnabled());
	}

	@Test
	public void aboutShowsTheAboutTextAndBackReturnsToSettings() {
		List<String> drawn = startToMainMenu("din_small");
		tap(780, ROW_2);
		phone.play(2);
		tap(780, ROW_2);
		assertTrue(module() instanceof AboutModule);
		phone.play(1);
		assertTrue(drawn.contains("StoppyCar\nA game by Gardavia.\nHold to brake, release to drive."));

		phone.play(1);
		// The about screen's back button is at (300, 320).
		tap(300, ROW_2);
		assertTrue(module() instanceof SettingsModule);
	}
}
