/*
 * Drives the traffic jam module's level selection screen with taps and checks which state or
 * module each tap leads to. Each part reopens the screen with openLevelSelection(2) first, because
 * each earlier tap has left it.
 */
package de.gardavia.stoppycar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.gardavia.stoppycar.GameRun;
import de.gardavia.stoppycar.modules.MainModule;
import de.gardavia.stoppycar.modules.TrafficJam;
import de.gardavia.stoppycar.player.PlayerProfile;

import net.seldelia.kengine.evo.GameManager;

import org.junit.Test;

public class GameLevelSelectionTest extends GameRun {

	/**
	 * The cast holds only while the current module is the traffic jam. After the last tap the
	 * current module is MainModule, so the final check calls module() directly.
	 */
	private TrafficJam jam() {
		return (TrafficJam) module();
	}

	@Test
	public void onlyUnlockedLevelsStartAndTheOtherButtonsLeadOn() {
		openLevelSelection(2);
		PlayerProfile profile = GameManager.getService(PlayerProfile.class);

		// Level sign 3 is not open in this setup, so the tap leaves the screen in Selection. Sign
		// 2 then starts the game and becomes the profile's current level.
		tapLevelSign(3);
		assertEquals(TrafficJam.State.Selection, jam().getState());
		tapLevelSign(2);
		assertEquals(TrafficJam.State.Game, jam().getState());
		assertEquals(2, profile.getCurrentLevel());

		openLevelSelection(2);
		tap(780, ROW_2);
		assertEquals(TrafficJam.State.Game, jam().getState());
		assertTrue(jam().isTutorial());

		openLevelSelection(2);
		tap(780, ROW_1);
		assertEquals(TrafficJam.State.CarSelection, jam().getState());
		// Two seconds of game time pass before the next tap is read.
		phone.play(2);
		tap(300, ROW_2);
		assertEquals(TrafficJam.State.Selection, jam().getState());
		phone.play(2);
		tap(300, ROW_2);
		assertTrue(module() instanceof MainModule);
	}
}
