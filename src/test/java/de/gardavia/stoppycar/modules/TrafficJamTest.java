/*
 * Plays the traffic jam through its states: level selection, game, intermediate results, result,
 * pause and car selection. GameRun's drive plays like a careful braker, and playing with no input
 * leads to a crash. The private rescueLane and npcs arrays are read through field() to follow an
 * emergency convoy, and Robolectric shadows report the vibration and the started intents. Saving
 * is checked in savedProfile and savedSettings, which hold what was flushed to Preferences and not
 * only the in-memory state.
 */
package de.gardavia.stoppycar.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Array;

import de.gardavia.stoppycar.GameRun;
import de.gardavia.stoppycar.entities.Vehicle;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.player.Settings;
import de.gardavia.stoppycar.ui.GameResults;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TrafficJamTest extends GameRun {

	private TrafficJam jam() {
		return (TrafficJam) module();
	}

	@Test
	public void reachingTheLevelsDistanceShowsTheIntermediateResultsAndGoesOnToTheNextLevel() {
		PlayerProfile profile = startLevel(1);

		// drive stops as soon as the state leaves Game, or after 300 seconds (18000 frames).
		// Finishing level 1 by distance ends in Intermediate and unlocks level 2.
		assertTrue(drive(() -> jam().getState() != TrafficJam.State.Game, 300));
		assertEquals(TrafficJam.State.Intermediate, jam().getState());
		assertTrue(profile.getCurrentLevelScore() > 0);
		assertEquals(2, profile.getUnlockedLevel());
		phone.play(2);
		// The share button is at the same spot (840, 1275) as on the result screen.
		tap(840, 1275);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(phone.getActivity()).getNextStartedActivity().getAction());

		phone.play(2);
		// On the intermediate results the big button goes on to the next level.
		tapBigButton();
		assertEquals(TrafficJam.State.Game, jam().getState());
		assertEquals(2, profile.getCurrentLevel());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void onceTheJamHasFormedEmergencyConvoysPassWithTheirSpecialLightsAndAreDroppedOnceFarAhead() {
		PlayerProfile profile = startLevel(9);
		// The test keeps the arrays read here, so it follows the convoy only while the jam keeps
		// these same instances.
		Array<Vehicle> convoy = (Array<Vehicle>) field(TrafficJam.class, "rescueLane", jam());
		Array<Vehicle> npcs = (Array<Vehicle>) field(TrafficJam.class, "npcs", jam());

		assertTrue(drive(() -> convoy.size > 0, 600));
		assertTrue(profile.getCurrentLevelScore() > 7);
		Vehicle first = convoy.first();
		assertTrue(first.isSpecialLightEnabled());
		// The convoy starts behind the player, with a lower y, and has to pass it within 120
		// seconds.
		assertTrue(first.getY() < jam().getPlayer().getY());
		assertTrue(drive(() -> first.getY() > jam().getPlayer().getY(), 120));
		assertTrue(drive(() -> convoy.size == 0, 120));
		// once the convoy is far ahead, it is no longer driven
		assertFalse(npcs.contains(first, true));
	}

	@Test
	public void aCrashShowsTheGameOverResultsAndBackReturnsToTheMainMenu() {
		startLevel(1);

		// With no input the car runs into traffic, and the results report a crash.
		phone.playUntil(() -> jam().getState() != TrafficJam.State.Game);
		assertEquals(TrafficJam.State.Result, jam().getState());
		assertTrue(((GameResults) jam().getStateUi()).isCrashed());
		Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
		// The vibrator's shadow keeps the last vibration length, 500 ms.
		assertEquals(500, shadowOf(vibrator).getMilliseconds());

		phone.play(2);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(module() instanceof MainModule);
	}

	@Test
	public void pauseButtonAndBackKeyPauseTheRoundAndBackAgainSavesAndShowsTheResults() {
		PlayerProfile profile = startLevel(1);
		phone.play(1);

		// (925, 30) is the pause button near the bottom right of the 1080-wide world.
		tap(925, 30);
		assertEquals(TrafficJam.State.Pause, jam().getState());
		phone.play(2);
		tapBigButton();
		assertEquals(TrafficJam.State.Game, jam().getState());

		key(KeyEvent.KEYCODE_BACK);
		assertEquals(TrafficJam.State.Pause, jam().getState());
		// The first back pauses the round. A second back ends it with Result and saves, so the
		// stored attempts is 1.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(TrafficJam.State.Result, jam().getState());
		assertEquals(1, savedProfile().getInteger("attempts"));
		assertEquals(profile.getAttempts(), 1);
	}

	@Test
	public void pausingTheActivityPausesTheRoundAndSavesProfileAndSettings() {
		PlayerProfile profile = startLevel(1);
		GameManager.getService(Settings.class).setSoundEnabled(false);

		phone.pause();
		assertEquals(TrafficJam.State.Pause, jam().getState());
		assertEquals(1, savedProfile().getInteger("level.unlocked"));
		assertTrue(savedSettings().getBoolean("sound"));

		// Resuming the activity leaves the round paused; it does not carry on by itself.
		phone.resume();
		assertEquals(TrafficJam.State.Pause, jam().getState());
		assertFalse(profile.isNonstop());
	}

	@Test
	public void firstPlayIsTheTutorialThatEndsInTheResults() {
		startToMainMenu();
		// Start cleared the saved profile, so the first Play goes straight into a tutorial game
		// instead of the level selection.
		tapBigButton();
		PlayerProfile profile = GameManager.getService(PlayerProfile.class);
		assertEquals(TrafficJam.State.Game, jam().getState());
		assertTrue(jam().isTutorial());

		// as the info texts say: speed up, brake, then drive up to the car ahead and follow it
		assertTrue(drive(() -> jam().getPlayer().getSpeed() > 800, 10));
		// the info texts' own colour is not left on the font that the screens share
		assertEquals(TrafficJam.UI_COLOR_FOREGROUND, GameManager.getService(ResourceManager.class).get("din", BitmapFont.class).getColor());
		// Holding the brake for 2.5 seconds is the tutorial's braking step. The careful drive then
		// finishes the tutorial in Result without a crash.
		hold(2.5f);
		assertTrue(drive(() -> jam().getState() != TrafficJam.State.Game, 120));
		assertEquals(TrafficJam.State.Result, jam().getState());
		assertFalse(((GameResults) jam().getStateUi()).isCrashed());
		assertTrue(profile.getScore() > 1);
	}
}
