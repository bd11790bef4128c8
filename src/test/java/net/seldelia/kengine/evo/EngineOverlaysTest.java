/*
 * Checks what the engine does at start for each launcher setup. With the intro enabled, the engine
 * logos play before the first module. The Development and Debug annotations switch their mode and
 * log level on and add an overlay text. A registered keyboard becomes the input processor, and its
 * bindings resolve keys from a test file.
 */
package net.seldelia.kengine.evo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.List;

import net.seldelia.kengine.evo.annotations.Debug;
import net.seldelia.kengine.evo.annotations.Development;
import net.seldelia.kengine.evo.input.Keyboard;
import net.seldelia.kengine.evo.modules.EngineIntro;

import org.junit.Test;

public class EngineOverlaysTest extends EngineRun {

	/**
	 * The launcher passes true for the intro, yet the test finds the first module current at once.
	 * The annotation alone makes it skip the intro.
	 */
	@Development
	public static class DevelopmentLauncher extends Launcher {
		public DevelopmentLauncher(GameModule first) {
			super(true, first);
		}
	}

	@Debug
	public static class DebugLauncher extends Launcher {
		public DebugLauncher(GameModule first) {
			super(false, first);
		}
	}

	/**
	 * Puts a RecordingFont under the "tele-marines" key of the engine's own resources and plays
	 * one frame. The result holds every string drawn with that font in that frame, and nothing
	 * drawn with other fonts.
	 */
	private List<String> recordEngineText(GameLauncher launcher) {
		List<String> drawn = new ArrayList<>();
		RecordingFont.record(launcher.getEngineResources(), "tele-marines", drawn);
		phone.frame();
		return drawn;
	}

	@Test
	public void anEnabledIntroPlaysTheEngineLogosThenHandsOverToTheFirstModule() {
		Module first = new Module();
		// The intro runs first, and the caller's module waits as the next module until the intro
		// ends.
		Launcher launcher = start(new Launcher(true, first));
		assertTrue(launcher.getCurrentGameModule() instanceof EngineIntro);
		assertSame(first, launcher.getNextGameModule());

		// Three seconds in, the intro is still showing. playUntil then gives up after a minute of
		// wall time, so a missing handover fails the test instead of hanging it.
		phone.play(3);
		assertTrue(launcher.getCurrentGameModule() instanceof EngineIntro);
		assertTrue(phone.playUntil(() -> launcher.getCurrentGameModule() == first));
	}

	@Test
	public void aDevelopmentLauncherSkipsTheIntroDrawsTheOverlayAndLogsInfo() {
		Module first = new Module();
		GameLauncher launcher = start(new DevelopmentLauncher(first));
		// Development mode sets the log level to info, one step less verbose than the debug
		// launcher's level checked below.
		assertTrue(GameManager.isDevelopmentMode());
		assertEquals(Application.LOG_INFO, Gdx.app.getLogLevel());
		assertSame(first, launcher.getCurrentGameModule());

		List<String> drawn = recordEngineText(launcher);
		assertTrue(drawn.contains("Development mode"));
		assertTrue(drawn.contains("Not for deployment"));
	}

	@Test
	public void aDebugLauncherTurnsDebugModeOnAndDrawsItsOverlay() {
		GameLauncher launcher = start(new DebugLauncher(new Module()));
		assertTrue(GameManager.isDebugMode());
		assertEquals(Application.LOG_DEBUG, Gdx.app.getLogLevel());
		assertTrue(recordEngineText(launcher).contains("Debug mode"));
	}

	@Test
	public void aRegisteredKeyboardTakesTheInputAndItsEngineDebugBindingTogglesDebugMode() {
		start(new Launcher(false, new Module()));
		// Redirects internal files to the test data, so that bindings.json can be found.
		readTestData();
		Keyboard keyboard = new Keyboard();
		// fire's only name fails to resolve, so the load reports it; the others still load
		assertFalse(keyboard.load(testData("bindings.json")));
		// Adding the keyboard as a service makes it Gdx's input processor; no separate
		// registration call is made.
		GameManager.addService(keyboard);
		assertSame(keyboard, Gdx.input.getInputProcessor());

		// press() holds a key for one frame only. D turns debug mode on, and the later press of
		// space turns it off again.
		press(KeyEvent.KEYCODE_D);
		assertTrue(GameManager.isDebugMode());
		press(KeyEvent.KEYCODE_SPACE);
		assertFalse(GameManager.isDebugMode());

		// Only key-down events are sent from here on, so shift, C and D all stay held for the
		// checks that follow.
		phone.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
		phone.frame();
		// Shift alone leaves boost unpressed. Once C is down as well, boost reads as pressed.
		assertFalse(keyboard.getBinding("boost").isPressed());
		phone.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
		phone.frame();
		assertTrue(keyboard.getBinding("boost").isPressed());
		// D is engine_debug's key and part of jump's set, whose other key is held
		phone.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
		phone.frame();
		assertTrue(keyboard.getBinding("jump").isPressed());
		// a set whose key names all fail to resolve is left out, so fire is never pressed
		assertFalse(keyboard.getBinding("fire").isPressed());
	}
}
