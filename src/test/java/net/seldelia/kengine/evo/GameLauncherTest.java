/*
 * Checks three things about GameLauncher: how it switches modules, that update runs once a frame,
 * and that screenshots match the screen size. A module set while another runs waits until the
 * running one finishes, unless the running one is skippable. Replaced modules are kept on a stack,
 * newest first.
 */
package net.seldelia.kengine.evo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;

import org.junit.Test;

public class GameLauncherTest extends EngineRun {

	@Test
	public void aModuleSetWhileAnotherRunsWaitsAndReplacedModulesGoOntoTheStack() {
		Module first = new Module(), second = new Module();
		Launcher launcher = start(new Launcher(false, first));
		assertSame(first, launcher.getCurrentGameModule());

		// second waits as the next module through a frame while first is unfinished. Only
		// first.finish() followed by a frame hands over.
		launcher.setGameModule(second);
		phone.frame();
		assertSame(first, launcher.getCurrentGameModule());
		assertSame(second, launcher.getNextGameModule());
		first.finish();
		phone.frame();
		assertSame(second, launcher.getCurrentGameModule());

		Module[] more = new Module[5];
		for (int i = 0; i < more.length; i++) {
			more[i] = new Module();
			((Module) launcher.getCurrentGameModule()).skippable = true;
			launcher.setGameModule(more[i]);
		}
		assertSame(more[4], launcher.getCurrentGameModule());
		// The stack lists the replaced modules newest first. first finished instead of being
		// replaced, so it does not appear.
		assertArrayEquals(new GameModule[] { more[3], more[2], more[1], more[0], second }, launcher.getGameModuleStack());
	}

	@Test
	public void theLauncherIsUpdatedOnceAFrame() {
		// A one-element array lets the anonymous subclass count calls.
		int[] updates = { 0 };
		start(new Launcher(false, new Module()) {
			@Override
			public void update(float delta) {
				updates[0]++;
			}
		});
		// start() may already have played frames, so the count is compared with its value just
		// before one more frame.
		int before = updates[0];
		phone.frame();
		assertEquals(before + 1, updates[0]);
	}

	@Test
	public void saveScreenshotWritesAPngOfTheScreensSize() {
		Launcher launcher = start(new Launcher(false, new Module()));
		FileHandle file = Gdx.files.local("screenshot.png");

		launcher.saveScreenshot(file);
		Pixmap png = new Pixmap(file);
		// The surface here is 1080 by 1920, and the PNG must have that same size.
		assertEquals(Gdx.graphics.getWidth(), png.getWidth());
		assertEquals(Gdx.graphics.getHeight(), png.getHeight());
	}
}
