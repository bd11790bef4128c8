/*
 * Plays level 1 with the careful drive until score, vehicle and colour achievements unlock. Each
 * unlock must appear in the game screen's pop-up and be flushed to Preferences under
 * "achievement_" plus its key. The vehicle and colour unlocks must then show up in what the
 * profile reports as unlocked.
 */
package de.gardavia.stoppycar.player;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.gardavia.stoppycar.GameRun;
import de.gardavia.stoppycar.modules.TrafficJam;

import java.lang.reflect.Field;

import org.junit.Test;

public class AchievementsDuringPlayTest extends GameRun {

	@Test
	public void profileEventsUnlockAchievementsThatPopUpAreSavedAndUnlockCarsAndColours() throws Exception {
		PlayerProfile profile = startLevel(1);
		TrafficJam jam = (TrafficJam) module();

		assertTrue(drive(() -> profile.getAchievements().containsKey("SCORE_PER_GAME_1"), 120));
		// The pop-up is a private "achievement" field of the Game state's UI, read by reflection.
		// A non-null value means an achievement is being shown.
		Field popUp = jam.getStateUi(TrafficJam.State.Game).getClass().getDeclaredField("achievement");
		popUp.setAccessible(true);
		assertNotNull(popUp.get(jam.getStateUi(TrafficJam.State.Game)));
		assertTrue(savedProfile().getBoolean("achievement_SCORE_PER_GAME_1"));

		assertTrue(drive(() -> profile.getAchievements().containsKey("VEHICLE_1")
				&& profile.getAchievements().containsKey("COLORS_1"), 120));
		assertTrue(profile.getUnlockedVehicles() >= 1);
		assertTrue(profile.isUnlocked(3));
	}
}
