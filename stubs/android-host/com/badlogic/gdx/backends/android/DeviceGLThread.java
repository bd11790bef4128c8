// Stand-in for the GL thread of a device's GLSurfaceView (under Robolectric the view's own GL thread
// would draw at random times, so it is stopped): it gives libGDX's AndroidGraphics a 1080 x 1920
// portrait surface with a GL that draws nothing, plays frames of a fixed 1/60 s of game time, idles
// Android's main looper after each, and finishes the activity properly (pause, stop, destroy while
// frames run) so that the game is disposed.
package com.badlogic.gdx.backends.android;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.graphics.GL20;

import org.robolectric.android.controller.ActivityController;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

public class DeviceGLThread {

	public static final int WIDTH = 1080, HEIGHT = 1920;
	public static final float FRAME_SECONDS = 1 / 60f;

	private final ActivityController<? extends AndroidApplication> controller;
	private final AndroidGraphics graphics;
	private final GL10 gl;
	private boolean finished;
	private boolean realTime;
	private long lastFrameNanos;

	public DeviceGLThread(ActivityController<? extends AndroidApplication> controller) {
		this.controller = controller;
		graphics = (AndroidGraphics) controller.get().getGraphics();
		stopAndroidsGLThread();
		Object nullGL = NullGL.create();
		gl = (GL10) nullGL;
		graphics.setGL20((GL20) nullGL);
		graphics.onSurfaceCreated(gl, null);
		graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
	}

	/** The GLSurfaceView's own GL thread would play frames too, at any time: this class plays them. */
	private void stopAndroidsGLThread() {
		try {
			Field field = GLSurfaceView.class.getDeclaredField("mGLThread");
			field.setAccessible(true);
			Object thread = field.get(graphics.getView());
			Method exit = thread.getClass().getDeclaredMethod("requestExitAndWait");
			exit.setAccessible(true);
			exit.invoke(thread);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public AndroidApplication getActivity() {
		return controller.get();
	}

	/** The game's view, where touches and keys arrive. */
	public View getView() {
		return graphics.getView();
	}

	/** With real time on, each frame also takes 1/60 s of wall time, as on a phone. */
	public void setRealTime(boolean realTime) {
		this.realTime = realTime;
	}

	/** Plays one frame; once the game has asked to exit, finishes the activity instead. */
	public void frame() {
		if (finished) return;
		if (realTime) {
			long sleep = lastFrameNanos + (long) (FRAME_SECONDS * 1e9) - System.nanoTime();
			if (sleep > 0) {
				try {
					Thread.sleep(sleep / 1000000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			lastFrameNanos = System.nanoTime();
		}
		graphics.lastFrameTime = System.nanoTime() - (long) (FRAME_SECONDS * 1e9);
		graphics.onDrawFrame(gl);
		shadowOf(Looper.getMainLooper()).idle();
		if (controller.get().isFinishing()) finish();
	}

	public void play(float seconds) {
		for (int i = 0; i < Math.round(seconds / FRAME_SECONDS) && !finished; i++) frame();
	}

	/** Plays frames until the condition holds, for at most a minute of wall time. */
	public boolean playUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean() && !finished && System.currentTimeMillis() < end) frame();
		return condition.getAsBoolean();
	}

	public boolean isFinished() {
		return finished;
	}

	public void pause() {
		whileFramesRun(() -> controller.pause());
	}

	public void resume() {
		controller.resume();
		frame();
	}

	/** The activity goes to the background (pause, stop), as when the person switches apps. */
	public void stop() {
		pause();
		controller.stop();
	}

	/** The activity comes back to the foreground (restart, start, resume). */
	public void restart() {
		controller.restart();
		resume();
	}

	/** Finishes the activity; libGDX disposes the game in the frame that its destroy waits for. */
	public void finish() {
		if (finished) return;
		finished = true;
		if (!controller.get().isFinishing()) controller.get().finish();
		whileFramesRun(() -> controller.pause().stop().destroy());
	}

	/**
	 * libGDX's pause and destroy wait for a frame of the GL thread: a helper thread plays it while
	 * the caller waits on libGDX's lock, and the action returns only once that frame has ended.
	 */
	private void whileFramesRun(Runnable action) {
		Thread caller = Thread.currentThread();
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		AtomicBoolean done = new AtomicBoolean();
		Thread glThread = new Thread(() -> {
			while (!done.get()) {
				LockInfo lock = threads.getThreadInfo(caller.getId()).getLockInfo();
				if (lock != null && lock.getIdentityHashCode() == System.identityHashCode(graphics.synch)) graphics.onDrawFrame(gl);
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		glThread.start();
		try {
			action.run();
		} finally {
			done.set(true);
			try {
				glThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
