package de.gardavia.stoppycar;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Preferences;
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

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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
		// The profile and settings keep their Preferences in static fields, bound to the first
		// test's context: each run starts from empty ones, as a new install does.
		clearPreferences(PlayerProfile.class);
		clearPreferences(Settings.class);
	}

	private static void clearPreferences(Class<?> type) {
		try {
			Field field = type.getDeclaredField("preferences");
			field.setAccessible(true);
			((Preferences) field.get(null)).clear();
			((Preferences) field.get(null)).flush();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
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

	/**
	 * Plays the traffic jam as a careful player until the condition holds: the touch is held
	 * (brake) when the car ahead is within braking distance, and let go otherwise.
	 */
	protected boolean drive(BooleanSupplier until, float maxSeconds) {
		boolean braking = false;
		View view = phone.getView();
		for (int i = 0; i < maxSeconds * 60 && !until.getAsBoolean() && module() instanceof TrafficJam; i++) {
			Vehicle player = ((TrafficJam) module()).getPlayer(), ahead = player.getUpFrontVehicle();
			float closing = ahead == null ? 0 : Math.max(0, player.getSpeed() - ahead.getSpeed());
			boolean brake = ahead != null && player.getDistance(ahead) < closing * closing / 800 + 90;
			if (brake != braking) {
				long now = SystemClock.uptimeMillis();
				view.dispatchTouchEvent(MotionEvent.obtain(now, now, brake ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 540, 900, 0));
				braking = brake;
			}
			phone.frame();
		}
		if (braking) {
			long now = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 540, 900, 0));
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
