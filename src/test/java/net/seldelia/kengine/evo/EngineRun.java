package net.seldelia.kengine.evo;

import android.os.Bundle;
import android.view.KeyEvent;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.DeviceGLThread;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URISyntaxException;

import net.seldelia.kengine.evo.config.GameLauncherConfig;
import net.seldelia.kengine.evo.modules.AbstractGameModule;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs a caller's own launcher on the Android host stand-ins, as a game built on the engine does. */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineRun {

	/** An Android activity hosting the launcher given to start(). */
	public static class HostActivity extends AndroidApplication {
		static GameLauncher launcher;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			initialize(launcher, new AndroidApplicationConfiguration());
		}
	}

	/** A caller's launcher: it shows the given module first. */
	public static class Launcher extends GameLauncher {
		private final GameModule first;

		public Launcher(boolean engineIntro, GameModule first) {
			super(new GameLauncherConfig(engineIntro));
			this.first = first;
		}

		@Override
		public void initialize() {
			setGameModule(first);
		}

		@Override
		public void update(float delta) {
		}

		@Override
		public void render(SpriteBatch batch) {
		}

		@Override
		public void renderUI(SpriteBatch batch) {
		}
	}

	/** A caller's module that is finished or skippable when the test says so. */
	public static class Module extends AbstractGameModule {
		public boolean skippable;

		public void finish() {
			setFinished(true);
		}

		@Override
		public boolean isSkippable() {
			return skippable;
		}

		@Override
		public void show() {
		}

		@Override
		public void hide() {
		}

		@Override
		public void dispose() {
		}

		@Override
		public void update(float delta) {
		}

		@Override
		public void render(SpriteBatch batch) {
		}

		@Override
		public void renderUI(SpriteBatch batch) {
		}
	}

	protected DeviceGLThread phone;

	protected <L extends GameLauncher> L start(L launcher) {
		HostActivity.launcher = launcher;
		phone = new DeviceGLThread(Robolectric.buildActivity(HostActivity.class).setup());
		return launcher;
	}

	/** Presses the key for one frame, then releases it. */
	protected void press(int keyCode) {
		phone.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		phone.frame();
		phone.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		phone.frame();
	}

	/**
	 * Internal files are read from the test data in src/test/resources/engine-test from now on:
	 * the Android host's own files read only the apk's assets.
	 */
	protected void readTestData() {
		Files android = Gdx.files;
		File root;
		try {
			root = new File(EngineRun.class.getResource("/engine-test").toURI());
		} catch (URISyntaxException e) {
			throw new AssertionError(e);
		}
		InvocationHandler handler = (proxy, method, args) -> method.getName().equals("internal")
				? android.absolute(new File(root, (String) args[0]).getPath())
				: method.invoke(android, args);
		Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] { Files.class }, handler);
	}

	protected FileHandle testData(String path) {
		return Gdx.files.internal(path);
	}

	@After
	public void endRun() throws ReflectiveOperationException {
		if (phone != null) phone.finish();
		GameManager.dispose();
		Field development = GameManager.class.getDeclaredField("development");
		development.setAccessible(true);
		development.setBoolean(null, false);
		if (Gdx.app != null) GameManager.setDebugMode(false);
	}
}
