package net.seldelia.kengine.evo;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.seldelia.kengine.evo.config.GameLauncherConfig;
import net.seldelia.kengine.evo.input.Binding;
import net.seldelia.kengine.evo.input.Keyboard;
import net.seldelia.kengine.evo.interfaces.Initializable;
import net.seldelia.kengine.evo.interfaces.Renderable;
import net.seldelia.kengine.evo.interfaces.RenderableUI;
import net.seldelia.kengine.evo.interfaces.Service;
import net.seldelia.kengine.evo.interfaces.Updateable;
import net.seldelia.kengine.evo.modules.EngineIntro;
import net.seldelia.kengine.evo.resources.LanguageManager;
import net.seldelia.kengine.evo.resources.ResourceManager;
import net.seldelia.kengine.evo.utils.ColorUtils;
import net.seldelia.kengine.evo.utils.ResourceUtils;

/**
 * Game launcher
 * 
 */
public abstract class GameLauncher implements ApplicationListener, Renderable,
		RenderableUI, Updateable, Initializable, Service {

	/**
	 * The reference height
	 */
	public static final int C_HEIGHT = 720;

	/**
	 * The reference width
	 */
	public static final int C_WIDTH = 1280;

	/**
	 * The current virtual height
	 */
	public static int HEIGHT;

	/**
	 * The current virtual width
	 */
	public static int WIDTH;

	private boolean drawDevMode = true;

	private Color background;
	private LanguageManager engineLanguages;
	private ResourceManager engineResources;

	private GameModule currentGameModule;
	private GameModule nextGameModule;
	private GameModule[] gameModuleStack;

	private GameLauncherConfig config;

	private SpriteBatch batch;

	private OrthographicCamera cam;

	/**
	 * Create a new instance of the game launcher
	 * 
	 * @param config
	 *            The configuration
	 */
	public GameLauncher(final GameLauncherConfig config) {
		// A launcher cannot run without a config, because create reads engineIntro from it.
		if (config == null) {
			throw new IllegalArgumentException("config must not be null!");
		}

		this.config = config;
	}

	@Override
	public final void create() {
		// Registering first lets GameManager read this class's Debug and Development annotations
		// before the intro check below asks for development mode.
		GameManager.addService(this);

		this.background = new Color(0f, 0f, 0f, 1f);
		this.engineLanguages = new LanguageManager();
		this.engineLanguages.load(
				ResourceUtils.toEngineResource("engine.lang"),
				false);
		this.engineResources = new ResourceManager();
		this.engineResources.load(
				ResourceUtils.toEngineResource("engine.res"),
				false);

		// WIDTH, HEIGHT and the camera must exist before any module is set or anything is
		// rendered.
		this.resize(GameManager.graphics.getWidth(),
				GameManager.graphics.getHeight());

		this.batch = new SpriteBatch();

		// Holds the last five replaced modules; see setCurrentGameModule.
		this.gameModuleStack = new GameModule[5];

		// Set the EngineIntro onscreen
		if (!GameManager.isDevelopmentMode() && this.config.engineIntro) {
			// The intro plays only outside development mode, and only when the config enables it.
			this.setGameModule(new EngineIntro());
		} else {
			GameManager.app.log("GameLauncher", "Skipping engine intro");
		}

		// Runs last so the subclass finds resources, camera and batch ready. A module it sets
		// while an unskippable intro runs is queued as next.
		this.initialize();
	}

	@Override
	public void resize(final int width, final int height) {
		// The module receives the real pixel size before the virtual size is recomputed.
		if (this.currentGameModule != null) {
			this.currentGameModule.resize(width, height);
		}

		// The orientation test reads the current graphics size, not the arguments. The short side
		// is fixed to the reference size and the long side scales: 1920x1080 gives 1280x720, and
		// 1080x1920 gives 1280x2275 (2275.6 truncated).
		if (GameManager.graphics.getHeight() > GameManager.graphics.getWidth()) {
			GameLauncher.HEIGHT = (int) (((float) height / width) * GameLauncher.C_WIDTH);
			GameLauncher.WIDTH = GameLauncher.C_WIDTH;
		} else {
			GameLauncher.WIDTH = (int) (((float) width / height) * GameLauncher.C_HEIGHT);
			GameLauncher.HEIGHT = GameLauncher.C_HEIGHT;
		}

		// A new camera is created on every call, so a Camera taken from getCamera before a resize
		// no longer matches. The translation puts the origin at the bottom-left corner.
		this.cam = new OrthographicCamera(GameLauncher.WIDTH, GameLauncher.HEIGHT);
		this.cam.translate(GameLauncher.WIDTH / 2, GameLauncher.HEIGHT / 2);
		this.cam.update();
	}

	@Override
	public final void render() {
		// A module background overrides the launcher's own colour for the clear.
		if ((this.currentGameModule != null)
				&& (this.currentGameModule.getBackground() != null)) {
			final Color moduleBg = this.currentGameModule.getBackground();
			GameManager.gl.glClearColor(moduleBg.r, moduleBg.g, moduleBg.b,
					moduleBg.a);
		} else {
			GameManager.gl.glClearColor(this.background.r, this.background.g,
					this.background.b, this.background.a);
		}

		GameManager.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		final float delta = GameManager.graphics.getDeltaTime();

		// Update the screen when the current state finished or skipped by the
		// user
		if ((this.nextGameModule != null)
				&& ((this.currentGameModule == null)
						|| this.currentGameModule.isFinished() || this.currentGameModule
						.isSkippable())) {
			// A pending module replaces the current one once that is missing, finished or
			// skippable. A finished module with nothing pending is cleared to null.
			this.setGameModule(this.nextGameModule);
		} else if ((this.currentGameModule != null)
				&& this.currentGameModule.isFinished()) {
			this.setGameModule(null);
		}

		this.cam.update();
		// The launcher camera is the default projection; the module cameras below may replace it.
		this.batch.getProjectionMatrix().set(this.cam.combined);

		// Run all updateables
		for (final Service s : GameManager.getServices(Service.class)) {
			// Services update in registration order. The launcher, a service too, is updated
			// once, below.
			if (s instanceof Updateable && s != this) {
				((Updateable) s).update(delta);
			}
		}

		this.update(delta);
		this.engineUpdate();

		if (this.currentGameModule != null) {
			this.currentGameModule.update(delta);

			// Set the MainScreen camera projection
			if (this.currentGameModule.getCamera() != null) {
				final Camera moduleCam = this.currentGameModule.getCamera();
				moduleCam.update();
				// Module cameras are updated here every frame, so modules need not update them
				// themselves.
				this.batch.getProjectionMatrix().set(moduleCam.combined);
			}

			// Draw the MainScreen content
			this.currentGameModule.render(this.batch);

			// Set the UI camera projection
			if (this.currentGameModule.getUICamera() != null) {
				final Camera moduleUICam = this.currentGameModule.getUICamera();
				moduleUICam.update();
				this.batch.getProjectionMatrix().set(moduleUICam.combined);
			} else {
				// Without a UI camera the UI is drawn in virtual units with the origin at the
				// bottom-left.
				this.batch.getProjectionMatrix().setToOrtho(0, GameLauncher.WIDTH, 0,
						GameLauncher.HEIGHT, 0, 1);
			}

			// Draw the UI content
			this.currentGameModule.renderUI(this.batch);
		} else {
			// With no module, the launcher's own render and renderUI draw the frame.
			this.render(this.batch);

			this.batch.getProjectionMatrix().setToOrtho(0, GameLauncher.WIDTH, 0,
					GameLauncher.HEIGHT, 0, 1);
			this.renderUI(this.batch);
		}

		// Draw the engine UI on top
		if (!(this.currentGameModule instanceof EngineIntro)) {
			// The overlay is skipped while the intro plays. Otherwise it always uses the
			// virtual-unit projection, whatever camera the module used.
			this.batch.getProjectionMatrix().setToOrtho(0, GameLauncher.WIDTH, 0,
					GameLauncher.HEIGHT, 0, 1);
			this.engineRenderUI();
		}
	}

	private void engineUpdate() {
		// Without a registered Keyboard no engine keys are handled.
		final Keyboard keyboard = GameManager.getService(Keyboard.class);
		if (keyboard != null) {
			final Binding debug = keyboard.getBinding("engine_debug");
			final Binding development = keyboard
					.getBinding("engine_development");

			// Debug toggles on each frame in which the binding reads as pressed and not used.
			if ((debug != null) && debug.isPressed() && !debug.isUsed()) {
				GameManager.setDebugMode(!GameManager.isDebugMode());
			}

			if (GameManager.isDevelopmentMode()) {
				// In development mode only, the dev overlay hides while the development binding is
				// held and returns when it is released.
				if ((development != null) && development.isPressed()
						&& this.drawDevMode) {
					this.drawDevMode = false;
				} else if ((development != null) && !development.isPressed()
						&& !this.drawDevMode) {
					this.drawDevMode = true;
				}
			}
		}
	}

	private void engineRenderUI() {
		// One layout is reused to measure each string for centring and right alignment.
		final GlyphLayout layout = new GlyphLayout();
		BitmapFont font;

		// Draw the development mode information
		if (GameManager.isDevelopmentMode() && this.drawDevMode) {
			font = this.engineResources
					.get("tele-marines", BitmapFont.class);

			this.batch.begin();
			// Text and icons are drawn at 60% alpha. The batch tint is reset to white after end so
			// later draws are not faded.
			this.batch.setColor(1f, 1f, 1f, 0.6f);
			font.setColor(1f, 0.0f, 0.0f, 0.6f);
			font.getData().setScale(1f);
			layout.setText(font, this.engineLanguages.get("dev.mode"));
			// y counts from the bottom, so HEIGHT - 5 places the text 5 units below the top edge;
			// x centres it.
			font.draw(this.batch, this.engineLanguages.get("dev.mode"),
					(GameLauncher.WIDTH - layout.width) / 2, GameLauncher.HEIGHT - 5);

			// Dark backgrounds get white text and the white icon, light ones black.
			if (this.isDarkBackground()) {
				font.setColor(1f, 1f, 1f, 0.6f);
			} else {
				font.setColor(0f, 0f, 0f, 0.6f);
			}

			font.getData().setScale(0.4f);
			layout.setText(font, this.engineLanguages.get("dev.deploy"));
			font.draw(this.batch, this.engineLanguages.get("dev.deploy"),
					(GameLauncher.WIDTH - layout.width) / 2, GameLauncher.HEIGHT - 35);

			if (this.isDarkBackground()) {
				this.batch.draw(this.engineResources.get("icon_w_64",
						Texture.class), 5f, 0f, 64, 64);
			} else {
				this.batch.draw(this.engineResources.get("icon_64",
						Texture.class), 5f, 0f, 64, 64);
			}

			this.batch.end();
			this.batch.setColor(1f, 1f, 1f, 1f);
		}

		// Draw the debug informations
		if (GameManager.isDebugMode()) {
			font = this.engineResources
					.get("tele-marines", BitmapFont.class);

			this.batch.begin();

			font.getData().setScale(1);
			// The mix factor is |fps/20 - 3| above 40 fps (60 gives 0, 50 gives 0.5, 41 gives
			// 0.95) and |fps/20 - 2| from 21 to 40 (40 gives 0, 30 gives 0.5). At 20 fps or lower
			// the text is plain red.
			if (GameManager.graphics.getFramesPerSecond() > 40) {
				font.setColor(ColorUtils
						.mix(new Color(0f, 1f, 0f, 0.6f),
								new Color(1f, 1f, 0f, 0.6f), Math
										.abs((GameManager.graphics
												.getFramesPerSecond() / 20f) - 3)));
			} else if (GameManager.graphics.getFramesPerSecond() > 20) {
				font.setColor(ColorUtils.mix(new Color(1f, 1f, 0f, 0.6f),
						new Color(1f, 0f, 0f, 0.6f), Math
								.abs((GameManager.graphics
										.getFramesPerSecond() / 20f) - 2)));
			} else {
				font.setColor(1f, 0f, 0f, 0.6f);
			}
			font.draw(this.batch, String.valueOf(GameManager.graphics
					.getFramesPerSecond()), 5, GameLauncher.HEIGHT - 5);

			font.getData().setScale(0.5f);

			if (this.isDarkBackground()) {
				font.setColor(1f, 1f, 1f, 0.6f);
			} else {
				font.setColor(0f, 0f, 0f, 0.6f);
			}
			layout.setText(font, this.engineLanguages.get("debug.mode"));
			// Right-aligned 5 units from the edge, one line height above the bottom.
			font.draw(this.batch, this.engineLanguages.get("debug.mode"),
					GameLauncher.WIDTH - layout.width - 5,
					font.getLineHeight());

			this.batch.end();
		}
	}

	/**
	 * Run when the game was paused.
	 * 
	 * @see com.badlogic.gdx.ApplicationListener#pause()
	 */
	@Override
	public void pause() {
		if (this.currentGameModule != null) {
			this.currentGameModule.pause();
		}
	}

	/**
	 * Runs when the game was resumed.
	 * 
	 * @see com.badlogic.gdx.ApplicationListener#resume()
	 */
	@Override
	public void resume() {
		if (this.currentGameModule != null) {
			this.currentGameModule.resume();
		}
	}

	/**
	 * Runs when the game was disposed.
	 * 
	 * @see com.badlogic.gdx.ApplicationListener#dispose()
	 */
	@Override
	public void dispose() {
		// The batch belongs to the launcher and is disposed here. GameManager.dispose then
		// disposes the other services and empties the registry.
		if (this.currentGameModule != null) {
			this.currentGameModule.dispose();
		}

		this.batch.dispose();
		GameManager.dispose();
	}

	/**
	 * Save a screenshot in the given file
	 * 
	 * @param file
	 *            The file
	 */
	public void saveScreenshot(final FileHandle file) {
		// Reads the whole back buffer, flipped so the PNG's first row is the top of the screen.
		// The pixmap holds native memory, so it is disposed after writing.
		final Pixmap pixmap = this.getScreenshot(0, 0,
				GameManager.graphics.getWidth(), GameManager.graphics.getHeight(), true);
		try {
			PixmapIO.writePNG(file, pixmap);
		} finally {
			pixmap.dispose();
		}
	}

	/**
	 * Create a screenshot based on the given parameters
	 * 
	 * @param x
	 *            The x-coordinate
	 * @param y
	 *            The y-coordinate
	 * @param width
	 *            The width in pixels
	 * @param height
	 *            The height in pixels
	 * @param flipY
	 *            Flip
	 * @return The generated screenshot as a {@link Pixmap Pixmap}
	 */
	public Pixmap getScreenshot(final int x, final int y, final int width,
			final int height, final boolean flipY) {
		final Pixmap pixmap;

		// Byte alignment 1 makes each row exactly width * 4 bytes with no padding, which the row
		// copy below relies on.
		GameManager.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);

		pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		final ByteBuffer pixels = pixmap.getPixels();
		// OpenGL returns rows bottom-up, starting at the lower-left corner (x, y).
		GameManager.gl.glReadPixels(x, y, width, height, GL20.GL_RGBA,
				GL20.GL_UNSIGNED_BYTE, pixels);

		// Copy the rows back into the pixmap, vertically flipped if requested
		final int numBytes = width * height * 4;
		final byte[] lines = new byte[numBytes];
		if (flipY) {
			// Row i of the result comes from row height - i - 1: with height 3, rows 2, 1, 0
			// become rows 0, 1, 2. The Buffer casts call position and clear as declared on Buffer,
			// which keeps this running on Java 8 when built with a newer JDK.
			final int numBytesPerLine = width * 4;
			for (int i = 0; i < height; i++) {
				((Buffer) pixels).position((height - i - 1) * numBytesPerLine);
				pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
			}
			((Buffer) pixels).clear();
			pixels.put(lines);
		} else {
			((Buffer) pixels).clear();
			pixels.get(lines);
		}

		return pixmap;
	}

	/**
	 * Initialize this launcher
	 * 
	 * @see net.seldelia.kengine.evo.interfaces.Initializable#initialize()
	 */
	@Override
	public abstract void initialize();

	/**
	 * Set the {@link GameModule GameModule}
	 * 
	 * @param gameModule
	 *            The given {@link GameModule GameModule}
	 */
	public void setGameModule(final GameModule gameModule) {
		// Passing the module that is already pending clears it from the pending slot, so it is not
		// applied twice.
		if (this.nextGameModule == gameModule) {
			this.nextGameModule = null;
		}

		// Set it instantly
		if (this.currentGameModule == null) {
			// The new module is shown before the old one is hidden. Null is allowed and leaves no
			// module.
			if (gameModule != null) {
				gameModule.show();
			}

			GameManager.app.debug("GameLauncher", String.format(
					"GameModule changed from '%s' to '%s'",
					this.currentGameModule, gameModule));
			this.setCurrentGameModule(gameModule);
		}
		// Set the screen when the current is finished or skippable
		else if (this.currentGameModule.isFinished()
				|| this.currentGameModule.isSkippable()) {
			if (gameModule != null) {
				gameModule.show();
			}

			GameManager.app.debug("GameLauncher", String.format(
					"GameModule changed from '%s' to '%s'",
					this.currentGameModule, gameModule));
			this.currentGameModule.hide();
			this.setCurrentGameModule(gameModule);
		}
		// Set as next
		else {
			// Queuing replaces any earlier pending module; render applies it once the current one
			// is finished or skippable.
			this.nextGameModule = gameModule;
			GameManager.app.debug("GameLauncher", String.format(
					"Set next GameModule to '%s'", this.nextGameModule));
		}
	}

	/**
	 * Return the current {@link GameModule GameModule}
	 * 
	 * @return The current {@link GameModule GameModule}. Can be null if there is
	 *         no one.
	 */
	public GameModule getCurrentGameModule() {
		return this.currentGameModule;
	}

	/**
	 * Return the next {@link GameModule GameModule}
	 * 
	 * @return The next {@link GameModule GameModule}. Can be null if there is
	 *         no one.
	 */
	public GameModule getNextGameModule() {
		return this.nextGameModule;
	}

	/**
	 * Return the {@link GameModule GameModule} stack.<br/>
	 * You can access the previous {@link GameModule GameModule}s from this
	 * stack.
	 * 
	 * @return The {@link GameModule GameModule} stack
	 */
	public GameModule[] getGameModuleStack() {
		// Returns a copy, so callers cannot reorder the history. Index 0 is the most recently
		// replaced module, and unfilled slots are null.
		final GameModule[] stackCopy = new GameModule[this.gameModuleStack.length];
		System.arraycopy(this.gameModuleStack, 0, stackCopy, 0,
				this.gameModuleStack.length);
		return stackCopy;
	}

	/**
	 * Return the engine's {@link ResourceManager resource manager}
	 * 
	 * @return The engine's {@link ResourceManager resource manager}
	 */
	public ResourceManager getEngineResources() {
		return this.engineResources;
	}

	/**
	 * Return the {@link SpriteBatch sprite batch}
	 * 
	 * @return The {@link SpriteBatch sprite batch}
	 */
	public SpriteBatch getSpriteBatch() {
		return this.batch;
	}

	/**
	 * Set a new background color
	 * <p>
	 * Hint: The {@link GameModule GameModule} will overwrite the current
	 * background color.
	 * </p>
	 * 
	 * @param color
	 *            The new background color
	 * @see Renderable#render(SpriteBatch)
	 */
	public void setBackgroundColor(final Color color) {
		if (color == null) {
			throw new IllegalArgumentException("background color can not be null");
		}

		this.background = color;
	}

	/**
	 * Return the current background color
	 * <p>
	 * Hint: The {@link GameModule GameModule} will overwrite the current
	 * background color.
	 * </p>
	 * 
	 * @return The current background color
	 * @see Renderable#render(SpriteBatch)
	 */
	public Color getBackgroundColor() {
		return this.background;
	}

	/**
	 * Returns true if the current background is dark.
	 * 
	 * @return True if the current background is dark
	 */
	public boolean isDarkBackground() {
		final float value;

		if ((this.currentGameModule != null)
				&& (this.currentGameModule.getBackground() != null)) {
			final Color moduleBg = this.currentGameModule.getBackground();
			// Unweighted mean of RGB, alpha ignored: (0.2, 0.4, 0.6) averages 0.4 and counts as
			// dark, while exactly 0.5 counts as light.
			value = ((moduleBg.r + moduleBg.g + moduleBg.b) / 3f);
		} else {
			value = ((this.background.r + this.background.g + this.background.b) / 3f);
		}

		return value < 0.5f;
	}

	public Camera getCamera() {
		return this.cam;
	}

	private void setCurrentGameModule(final GameModule gameModule) {
		if (this.currentGameModule != null) {
			// Shifts the history one place, so the oldest entry at index 4 drops off. A null
			// current module is not recorded.
			System.arraycopy(this.gameModuleStack, 0, this.gameModuleStack, 1,
					this.gameModuleStack.length - 1);
			this.gameModuleStack[0] = this.currentGameModule;
		}

		this.currentGameModule = gameModule;
	}
}
