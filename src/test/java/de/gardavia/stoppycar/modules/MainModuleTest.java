/*
 * Taps each main menu button and checks the module it opens. backToMainMenu returns to the menu
 * between taps, and back on the menu finishes the activity.
 */
package de.gardavia.stoppycar.modules;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import de.gardavia.stoppycar.GameRun;

import org.junit.Test;

public class MainModuleTest extends GameRun {

	@Test
	public void eachMenuButtonOpensItsModuleAndBackExits() {
		startToMainMenu();

		tapBigButton();
		assertTrue(module() instanceof TrafficJam);

		// The run is started again to reach the menu after the jam.
		startToMainMenu();
		tap(300, ROW_1);
		assertTrue(module() instanceof StatsModule);
		backToMainMenu();
		tap(780, ROW_1);
		assertTrue(module() instanceof AchievementsModule);
		backToMainMenu();
		tap(780, ROW_2);
		assertTrue(module() instanceof SettingsModule);
		backToMainMenu();
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(phone.isFinished());
	}

	/**
	 * Plays a moment, presses back, waits for the main menu, then lets its buttons slide in again
	 * so the next tap hits them.
	 */
	private void backToMainMenu() {
		phone.play(1);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(phone.playUntil(() -> module() instanceof MainModule));
		phone.play(2);
	}
}
