/*
 * Unlocks the first vehicle and colour tiers and opens car selection from the level selection. It
 * steps through the cars with the first row's arrows and picks colours on the plate. It then
 * checks the player car of the next round and what is saved after leaving.
 */
package de.gardavia.stoppycar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import de.gardavia.stoppycar.GameRun;
import de.gardavia.stoppycar.modules.TrafficJam;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.player.achievements.AchievementRepository;

import net.seldelia.kengine.evo.GameManager;

import org.junit.Test;

public class CarSelectionTest extends GameRun {

	/** Centre of colour button i on the plate: five a row, 160 apart. */
	private void tapColor(int i) {
		// 63 moves from a button's corner to its centre. For example, i = 1 gives (373, 918), i =
		// 2 gives (533, 918), and i = 5 starts the next row 160 lower.
		tap(150 + 160 * (i % 5) + 63, 855 - 160 * (i / 5) + 63);
	}

	@Test
	public void theChosenUnlockedCarAndColourAreSavedAndDriveTheNextRound() {
		startToMainMenu();
		PlayerProfile profile = GameManager.getService(PlayerProfile.class);
		AchievementRepository achievements = GameManager.getService(AchievementRepository.class);
		profile.unlockAchievement(achievements.get("VEHICLE_1"));
		profile.unlockAchievement(achievements.get("COLORS_1"));
		profile.unlockLevel(1);
		tapBigButton();
		phone.play(2);
		tap(780, ROW_1);
		TrafficJam jam = (TrafficJam) module();
		assertEquals(TrafficJam.State.CarSelection, jam.getState());
		phone.play(2);

		// The right arrow (780) goes forward, car then supermini, and the left arrow (300) goes
		// back.
		tap(780, ROW_1);
		assertEquals("car", profile.getSelectedVehicle());
		tap(780, ROW_1);
		assertEquals("supermini", profile.getSelectedVehicle());
		tap(300, ROW_1);
		assertEquals("car", profile.getSelectedVehicle());
		// colours tier 1 gives the car colours 0 and 1 only
		tapColor(2);
		assertEquals(0, profile.getSelectedColor());
		tapColor(1);
		assertEquals(1, profile.getSelectedColor());
		phone.frame();
		assertTrue(drawsUntinted());

		// restart starts a new round at the level selection
		tapBigButton();
		assertEquals(TrafficJam.State.Selection, jam.getState());
		phone.play(2);
		tapLevelSign(1);
		assertEquals(TrafficJam.State.Game, jam.getState());
		// The delta of 0 makes this an exact float comparison of the car's width.
		assertEquals(120, jam.getPlayer().getWidth(), 0);
		assertEquals("vehicles.colors.black", jam.getPlayer().getPrimaryColor().toString());
		phone.frame();
		assertTrue(drawsUntinted());
		key(KeyEvent.KEYCODE_BACK);
		// The first back pauses and the second ends the round, which saves the profile. The colour
		// is stored per vehicle under "vehicle.color.selected_" plus the vehicle name.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("car", savedProfile().getString("vehicle.selected"));
		assertEquals(1, savedProfile().getInteger("vehicle.color.selected_car"));
	}
}
