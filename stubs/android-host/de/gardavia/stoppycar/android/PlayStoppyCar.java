// The start that a person runs here, standing in for a phone: it starts StoppyCarActivity through
// Robolectric on the host stand-ins and plays it, with the touch screen and keys driven by a
// script. Run: mvn -q test -Dtest=PlayStoppyCar -Dplay="wait 3; tap 540 1460; key back" [-Dlocale=de_DE]
//   wait S       plays S seconds          tap X Y      touches screen pixel X, Y (top left origin)
//   hold X Y S   keeps a touch S seconds  key K        presses back, space or menu
//   pause        pauses the activity      resume       resumes it
// Without a script it plays 10 seconds. After each command one line tells what is on the screen.
package de.gardavia.stoppycar.android;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.DeviceGLThread;

import de.gardavia.stoppycar.modules.LoadingModule;
import de.gardavia.stoppycar.modules.TrafficJam;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.utils.MetricUtils;

import java.util.Locale;

import net.seldelia.kengine.evo.GameLauncher;
import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.GameModule;
import net.seldelia.kengine.evo.resources.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlayStoppyCar {

	private DeviceGLThread phone;

	@Test
	public void play() {
		String locale = System.getProperty("locale");
		if (locale != null) {
			String[] parts = locale.split("_");
			Locale.setDefault(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
		}
		ShadowLog.stream = System.out;
		phone = start();
		phone.setRealTime(true);
		System.out.println("screen: " + describeScreen(phone));
		for (String command : System.getProperty("play", "wait 10").split(";")) {
			if (command.isBlank()) continue;
			run(command.trim().split("\\s+"));
			System.out.println("> " + command.trim() + "  screen: " + describeScreen(phone));
		}
		phone.finish();
	}

	/** Starts the activity as Android does and gives it a surface: the game's create() runs. */
	public static DeviceGLThread start() {
		return new DeviceGLThread(Robolectric.buildActivity(StoppyCarActivity.class).setup());
	}

	private void run(String[] c) {
		switch (c[0]) {
			case "wait":
				phone.play(Float.parseFloat(c[1]));
				break;
			case "tap":
				touch(phone, Float.parseFloat(c[1]), Float.parseFloat(c[2]), 0);
				break;
			case "hold":
				touch(phone, Float.parseFloat(c[1]), Float.parseFloat(c[2]), Float.parseFloat(c[3]));
				break;
			case "key":
				key(phone, c[1].equals("back") ? KeyEvent.KEYCODE_BACK
						: c[1].equals("space") ? KeyEvent.KEYCODE_SPACE : KeyEvent.KEYCODE_MENU);
				break;
			case "pause":
				phone.pause();
				break;
			case "resume":
				phone.resume();
				break;
			default:
				System.out.println("unknown command: " + String.join(" ", c));
		}
	}

	/** Touches screen pixel x, y (origin top left) for the given seconds, then lets go. */
	public static void touch(DeviceGLThread phone, float x, float y, float seconds) {
		touchEvent(phone, MotionEvent.ACTION_DOWN, x, y);
		phone.frame();
		phone.play(seconds);
		touchEvent(phone, MotionEvent.ACTION_UP, x, y);
		phone.frame();
	}

	/** Sends one touch event at screen pixel x, y; the game reads it in the next frame. */
	public static void touchEvent(DeviceGLThread phone, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		phone.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	public static void key(DeviceGLThread phone, int keyCode) {
		View view = phone.getView();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		phone.frame();
	}

	public static String describeScreen(DeviceGLThread phone) {
		if (phone.isFinished()) return "the game has exited";
		GameLauncher launcher = GameManager.getService(GameLauncher.class);
		GameModule module = launcher == null ? null : launcher.getCurrentGameModule();
		if (module == null) return "no module";
		String text = module.getClass().getSimpleName();
		if (module instanceof LoadingModule) {
			text += ", resources still queued: " + GameManager.getService(ResourceManager.class).getToLoadCount();
		} else if (module instanceof TrafficJam) {
			PlayerProfile profile = GameManager.getService(PlayerProfile.class);
			text += String.format(Locale.ROOT, ", state %s, level %d, score %d, distance %.0f m", ((TrafficJam) module).getState(),
					profile.getCurrentLevel(), profile.getCurrentLevelScore(), MetricUtils.fromPxToM(profile.getDistance()));
		}
		return text;
	}
}
