package de.gardavia.stoppycar.modules;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import de.gardavia.stoppycar.GameRun;

import net.seldelia.kengine.evo.GameLauncher;
import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

import org.junit.Test;

public class LoadingModuleTest extends GameRun {

	@Test
	public void loadingScreenDrainsTheQueueThenShowsTheMainMenu() {
		start();
		assertTrue(module() instanceof LoadingModule);
		ResourceManager rm = GameManager.getService(ResourceManager.class);
		int queued = rm.getToLoadCount();
		assertTrue(queued > 0);

		phone.frame();
		assertTrue(rm.getToLoadCount() < queued);
		assertTrue(phone.playUntil(() -> module() instanceof MainModule));
	}

	@Test
	public void backKeyDuringLoadingEndsTheGame() {
		start();
		key(KeyEvent.KEYCODE_BACK);

		assertTrue(phone.isFinished());
		assertNull(GameManager.getService(GameLauncher.class));
	}
}
