package de.gardavia.stoppycar.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.gardavia.stoppycar.GameRun;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.ui.GameResults;

import net.seldelia.kengine.evo.GameManager;

import org.junit.Test;

public class TrafficJamTest extends GameRun {

	private TrafficJam jam() {
		return (TrafficJam) module();
	}

	private void play() {
		tap(540, 1920 / 2f - 400 + 75);
	}

	/** From the main menu with level 1 unlocked, Play opens the level selection and starts level 1. */
	private PlayerProfile startLevelOne() {
		startToMainMenu();
		PlayerProfile profile = GameManager.getService(PlayerProfile.class);
		profile.unlockLevel(1);
		play();
		assertEquals(TrafficJam.State.Selection, jam().getState());
		phone.play(2);
		tap(240, 1920 / 2f + 200);
		assertEquals(TrafficJam.State.Game, jam().getState());
		assertEquals(1, profile.getCurrentLevel());
		return profile;
	}

	@Test
	public void reachingTheLevelsDistanceShowsTheIntermediateResultsAndGoesOnToTheNextLevel() {
		PlayerProfile profile = startLevelOne();

		assertTrue(drive(() -> jam().getState() != TrafficJam.State.Game, 300));
		assertEquals(TrafficJam.State.Intermediate, jam().getState());
		assertTrue(profile.getCurrentLevelScore() > 0);
		assertEquals(2, profile.getUnlockedLevel());

		phone.play(2);
		play();
		assertEquals(TrafficJam.State.Game, jam().getState());
		assertEquals(2, profile.getCurrentLevel());
	}

	@Test
	public void aCrashShowsTheGameOverResults() {
		startLevelOne();

		phone.playUntil(() -> jam().getState() != TrafficJam.State.Game);
		assertEquals(TrafficJam.State.Result, jam().getState());
		assertTrue(((GameResults) jam().getStateUi()).isCrashed());
	}

	@Test
	public void firstPlayIsTheTutorialThatEndsInTheResults() {
		startToMainMenu();
		play();
		PlayerProfile profile = GameManager.getService(PlayerProfile.class);
		assertEquals(TrafficJam.State.Game, jam().getState());
		assertTrue(jam().isTutorial());

		// as the info texts say: speed up, brake, then drive up to the car ahead and follow it
		assertTrue(drive(() -> jam().getPlayer().getSpeed() > 800, 10));
		hold(2.5f);
		assertTrue(drive(() -> jam().getState() != TrafficJam.State.Game, 120));
		assertEquals(TrafficJam.State.Result, jam().getState());
		assertFalse(((GameResults) jam().getStateUi()).isCrashed());
		assertTrue(profile.getScore() > 1);
	}
}
