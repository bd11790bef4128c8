package de.gardavia.stoppycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.backends.android.DeviceGLThread;

import de.gardavia.stoppycar.android.PlayStoppyCar;
import de.gardavia.stoppycar.entities.Vehicle;
import de.gardavia.stoppycar.modules.MainModule;
import de.gardavia.stoppycar.modules.TrafficJam;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.player.Settings;

import net.seldelia.kengine.evo.GameLauncher;
import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.GameModule;
import net.seldelia.kengine.evo.RecordingFont;
import net.seldelia.kengine.evo.resources.ResourceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts StoppyCarActivity on the host stand-ins, as the README's start does, and ends the run. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRun {

	/** The centres of the two rows of white arrow buttons under the big blue one. */
	protected static final float ROW_1 = 1920 / 2f - 550 + 60, ROW_2 = 1920 / 2f - 700 + 60;

	protected DeviceGLThread phone;

	private final Locale deviceLocale = Locale.getDefault();

	@After
	public void endRun() {
		if (phone != null) phone.finish();
		GameManager.dispose();
		Locale.setDefault(deviceLocale);
	}

	/** Starts the game again, as a person does after leaving it: what was saved stays. */
	protected void startAgain() {
		if (phone != null) phone.finish();
		phone = PlayStoppyCar.start();
	}

	protected void start() {
		startAgain();
		// The profile and settings keep their Preferences in static fields, bound to the first
		// test's context: each run starts from empty ones, as a new install does.
		for (Preferences saved : new Preferences[] { savedProfile(), savedSettings() }) {
			saved.clear();
			saved.flush();
		}
	}

	/** What the profile has saved. */
	protected static Preferences savedProfile() {
		return preferences(PlayerProfile.class);
	}

	protected static Preferences savedSettings() {
		return preferences(Settings.class);
	}

	private static Preferences preferences(Class<?> type) {
		return (Preferences) field(type, "preferences", null);
	}

	/** The value of a field that the game keeps to itself. */
	protected static Object field(Class<?> type, String name, Object owner) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the batch that the game draws with has been left untinted by the last frame. */
	protected static boolean drawsUntinted() {
		SpriteBatch batch = (SpriteBatch) field(GameLauncher.class, "batch", GameManager.getService(GameLauncher.class));
		return batch.getColor().equals(Color.WHITE);
	}

	/** Starts and plays up to the main menu; texts drawn with the given fonts are recorded. */
	protected List<String> startToMainMenu(String... recordedFonts) {
		start();
		List<String> drawn = new ArrayList<>();
		// the fonts are swapped once loaded, before the modules that keep them are built
		assertTrue(phone.playUntil(() -> GameManager.getService(ResourceManager.class).isLoaded()));
		for (String font : recordedFonts) RecordingFont.record(GameManager.getService(ResourceManager.class), font, drawn);
		assertTrue(phone.playUntil(() -> module() instanceof MainModule));
		// the menu's buttons slide in
		phone.play(2);
		return drawn;
	}

	/** Taps the big blue button: Play on the main menu, resume, restart or next level in the jam. */
	protected void tapBigButton() {
		tap(540, 1920 / 2f - 400 + 75);
	}

	/** Opens the traffic jam's level selection with levels up to the given one unlocked. */
	protected void openLevelSelection(int unlockedLevel) {
		startToMainMenu();
		GameManager.getService(PlayerProfile.class).unlockLevel(unlockedLevel);
		tapBigButton();
		assertEquals(TrafficJam.State.Selection, ((TrafficJam) module()).getState());
		phone.play(2);
	}

	/** Taps the sign of level n on the level selection: three a row, 300 apart, rows 200 apart. */
	protected void tapLevelSign(int n) {
		tap(240 + (n - 1) % 3 * 300, 1920 / 2f + 200 - (n - 1) / 3 * 200);
	}

	/** From the main menu with levels up to n unlocked, Play opens the level selection and starts level n. */
	protected PlayerProfile startLevel(int n) {
		openLevelSelection(n);
		PlayerProfile profile = GameManager.getService(PlayerProfile.class);
		tapLevelSign(n);
		assertEquals(TrafficJam.State.Game, ((TrafficJam) module()).getState());
		assertEquals(n, profile.getCurrentLevel());
		return profile;
	}

	protected GameModule module() {
		GameLauncher launcher = GameManager.getService(GameLauncher.class);
		return launcher == null ? null : launcher.getCurrentGameModule();
	}

	/** Touches the point x, y of the game's 1080-wide world (origin bottom left). */
	protected void tap(float x, float y) {
		PlayStoppyCar.touch(phone, x, DeviceGLThread.HEIGHT - y, 0);
	}

	/**
	 * Plays the traffic jam as a careful player until the condition holds: the touch is held
	 * (brake) when the car ahead is closer than the player's stopping distance beyond its own, and
	 * let go otherwise.
	 */
	protected boolean drive(BooleanSupplier until, float maxSeconds) {
		boolean braking = false;
		for (int i = 0; i < maxSeconds * 60 && !until.getAsBoolean() && module() instanceof TrafficJam
				&& ((TrafficJam) module()).getState() == TrafficJam.State.Game; i++) {
			Vehicle player = ((TrafficJam) module()).getPlayer(), ahead = player.getUpFrontVehicle();
			// both brake at 400 per second squared: keep the gap the car ahead could stop in
			float v = player.getSpeed(), aheadV = ahead == null ? 0 : ahead.getSpeed();
			boolean brake = ahead != null && player.getDistance(ahead) < Math.max(0, v * v - aheadV * aheadV) / 800 + 80;
			if (brake != braking) {
				PlayStoppyCar.touchEvent(phone, brake ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 540, 900);
				braking = brake;
			}
			phone.frame();
		}
		if (braking) {
			PlayStoppyCar.touchEvent(phone, MotionEvent.ACTION_UP, 540, 900);
			phone.frame();
		}
		return until.getAsBoolean();
	}

	/** Holds the touch (brakes) for the given seconds. */
	protected void hold(float seconds) {
		PlayStoppyCar.touch(phone, 540, 900, seconds);
	}

	protected void key(int keyCode) {
		PlayStoppyCar.key(phone, keyCode);
	}
}
