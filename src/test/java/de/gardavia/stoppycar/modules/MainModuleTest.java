package de.gardavia.stoppycar.modules;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import de.gardavia.stoppycar.GameRun;

import org.junit.Test;

public class MainModuleTest extends GameRun {

	private static final float ROW_1 = 1920 / 2f - 550 + 60, ROW_2 = 1920 / 2f - 700 + 60;

	@Test
	public void eachMenuButtonOpensItsModuleAndBackExits() {
		startToMainMenu();

		tap(540, 1920 / 2f - 400 + 75);
		assertTrue(module() instanceof TrafficJam);
		phone.finish();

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

	private void backToMainMenu() {
		phone.play(1);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(phone.playUntil(() -> module() instanceof MainModule));
		phone.play(2);
	}
}
