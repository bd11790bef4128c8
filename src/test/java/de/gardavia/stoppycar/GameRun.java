package de.gardavia.stoppycar;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.android.DeviceGLThread;

import de.gardavia.stoppycar.android.PlayStoppyCar;
import de.gardavia.stoppycar.modules.MainModule;

import net.seldelia.kengine.evo.GameLauncher;
import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.GameModule;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts StoppyCarActivity on the host stand-ins, as the README's start does, and ends the run. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRun {

	protected DeviceGLThread phone;

	@After
	public void endRun() {
		if (phone != null) phone.finish();
		GameManager.dispose();
	}

	protected void start() {
		phone = PlayStoppyCar.start();
	}

	protected void startToMainMenu() {
		start();
		assertTrue(phone.playUntil(() -> module() instanceof MainModule));
		// the menu's buttons slide in
		phone.play(2);
	}

	protected GameModule module() {
		GameLauncher launcher = GameManager.getService(GameLauncher.class);
		return launcher == null ? null : launcher.getCurrentGameModule();
	}

	/** Touches the point x, y of the game's 1080-wide world (origin bottom left). */
	protected void tap(float x, float y) {
		PlayStoppyCar.touch(phone, x, DeviceGLThread.HEIGHT - y, 0);
	}

	protected void key(int keyCode) {
		PlayStoppyCar.key(phone, keyCode);
	}
}
