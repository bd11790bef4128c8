package net.seldelia.kengine.evo;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;

import net.seldelia.kengine.evo.annotations.Debug;
import net.seldelia.kengine.evo.annotations.Development;
import net.seldelia.kengine.evo.annotations.Version;
import net.seldelia.kengine.evo.input.Keyboard;
import net.seldelia.kengine.evo.interfaces.Service;
import net.seldelia.kengine.evo.tween.accessors.SpriteAccessor;

/**
 * The launcher manager is a singleton that manages the launcher's services.
 * <p>
 * You can access all libGDX static objects through Gdx.
 * </p>
 * 
 */
@Version(build = 0, major = 0, minor = 2, revision = 7)
public class GameManager extends Gdx {

	/**
	 * The libGDX version that is used for this engine
	 */
	private static final String LIBGDX_VERSION = "1.7.0.0";

	private static boolean debug = false;

	private static boolean development = false;

	private static Version version;

	static {
		// Static initialisers run in textual order, so this runs before services is assigned and
		// must not touch the registry.
		GameManager.registerTweenAccessors();
	}

	private static Array<Service> services = new Array<Service>();

	/**
	 * Hide standard public constructor
	 */
	private GameManager() {
	}

	/**
	 * Add a service to the launcher manager
	 * <p>
	 * Only one service of a type can be registered to the manager
	 * </p>
	 * 
	 * @param service
	 *            The service to add
	 */
	public static synchronized <S extends Service> void addService(
			final S service) {
		// The check matches any registered service whose class is this class or a subclass of it.
		// A duplicate is only logged, not added.
		if (GameManager.getService(service.getClass()) != null) {
			GameManager.app.error("GameManager", String.format(
					"A service from type '%s' is already registered. "
							+ "Remove the other service first.", service
							.getClass().toString()));
		} else {
			// Annotations are read before the service is stored, so the debug and development
			// modes are already set when the caller continues.
			GameManager.checkAnnotations(service);
			GameManager.checkRegistering(service);

			GameManager.services.add(service);
		}
	}

	/**
	 * Return the first instance of a service from the given type
	 * 
	 * @param type
	 *            The service type
	 * @return The first instance or <code>null</code> if its not present in
	 *         this manager
	 */
	@SuppressWarnings("unchecked")
	public static synchronized <S extends Service> S getService(
			final Class<S> type) {
		// Returns the first match in registration order. The type may be an interface, which
		// matches any implementer.
		for (final Service service : GameManager.services) {
			if ((service != null) && type.isAssignableFrom(service.getClass())) {
				return (S) service;
			}
		}

		return null;
	}

	/**
	 * Return a list of services from the given type
	 * 
	 * @param type
	 *            The service type
	 * @return The list of services
	 */
	@SuppressWarnings({ "unchecked" })
	public static synchronized <S extends Service> Array<S> getServices(
			final Class<S> type) {
		// A fresh array is built on every call, so callers can iterate it while services are added
		// or removed.
		final Array<S> services = new Array<S>();

		for (final Service service : GameManager.services) {
			if (type.isAssignableFrom(service.getClass())) {
				services.add((S) service);
			}
		}

		return services;
	}

	/**
	 * Remove a service from the launcher manager
	 * <p>
	 * {@link GameManager#getService(Class)} and
	 * {@link GameManager#getServices(Class)} can return no result if the
	 * service is removed.
	 * </p>
	 * 
	 * @param service
	 *            The service to remove
	 * @return True if there was a instance of this service that was removed
	 */
	public static synchronized <S extends Service> boolean removeService(
			final S service) {
		// Removes by reference rather than equals, and only the first occurrence.
		return GameManager.services.removeValue(service, true);
	}

	private static <S extends Service> void checkAnnotations(final S service) {
		// Use only for GameLaunchers
		if (GameLauncher.class.isAssignableFrom(service.getClass())) {
			// Version
			{
				// Only launcher classes set the version and modes; the last annotated launcher
				// registered sets the version.
				final Version version = service
						.getClass().getAnnotation(
								Version.class);

				if (version != null) {
					GameManager.version = version;
					GameManager.app.log("GameManager",
							"Version set to " + GameManager.getVersion());
				}
			}

			// Debug
			{
				final Debug debug = service.getClass().getAnnotation(
						Debug.class);

				if (debug != null) {
					GameManager.setDebugMode(true);
				}
			}

			// Development
			{
				final Development development = service.getClass()
						.getAnnotation(Development.class);

				if (development != null) {
					// Development mode is only ever switched on here, and the log level is updated
					// to follow it.
					GameManager.development = true;
					GameManager.setLogLevel();

					GameManager.app.log("GameManager", "Development enabled");
				}
			}
		}
	}

	private static <S extends Service> void checkRegistering(final S service) {
		// A registered Keyboard becomes the libGDX input processor, replacing any earlier one.
		if (service instanceof Keyboard) {
			GameManager.input
					.setInputProcessor((InputProcessor) service);
		}
	}

	/**
	 * Return the version
	 * <p>
	 * Return the version set in the {@link GameLauncher} with the annotation
	 * {@link Version Version}
	 * </p>
	 * 
	 * @return The version
	 */
	public static String getVersion() {
		final String s;

		// Without an annotated launcher, the placeholder is returned and an error is logged.
		if (GameManager.version == null) {
			GameManager.app.error("GameManager", "version not set!");
			s = "#.#.#.#";
		} else {
			s = String.format("%d.%d.%d.%d", GameManager.version.major(),
					GameManager.version.minor(), GameManager.version.build(),
					GameManager.version.revision());
		}

		return s;
	}

	/**
	 * Return the engine version
	 * <p>
	 * Return the version set in {@link GameManager} with the annotation
	 * {@link Version Version}
	 * 
	 * @return The version
	 */
	public static String getEngineVersion() {
		final Version engineVersion = GameManager.class
				.getAnnotation(Version.class);

		// The order is major.minor.build.revision, so this class's annotation gives 0.2.0.7.
		return String.format("%d.%d.%d.%d", engineVersion.major(),
				engineVersion.minor(), engineVersion.build(),
				engineVersion.revision());
	}

	/**
	 * Return the used libGDX version
	 * 
	 * @return The LibGDX version
	 */
	public static String getLibgdxVersion() {
		return GameManager.LIBGDX_VERSION;
	}

	/**
	 * Check if the debug mode is enabled
	 * 
	 * @return True if the debug mode is enabled
	 */
	public static boolean isDebugMode() {
		return GameManager.debug;
	}

	/**
	 * Enable/disable the debug mode
	 * 
	 * @param debug
	 *            True for enable the debug mode
	 */
	public static void setDebugMode(final boolean debug) {
		// The log level is reapplied on every call, but the message is logged only on a change.
		final boolean changed = GameManager.debug != debug;
		GameManager.debug = debug;

		GameManager.setLogLevel();

		if (changed) {
			GameManager.app.log("GameManager", String.format(
					"Debug %s", (debug ? "enabled" : "disabled")));
		}
	}

	/**
	 * Check if the development mode is enabled
	 * 
	 * @return True if the development mode is enabled
	 */
	public static boolean isDevelopmentMode() {
		return GameManager.development;
	}

	private static void registerTweenAccessors() {
		Tween.registerAccessor(Sprite.class, new SpriteAccessor());
	}

	private static void setLogLevel() {
		// Debug takes precedence over development: debug logs everything, development logs info
		// and above, otherwise only errors are logged.
		if (GameManager.isDebugMode()) {
			GameManager.app.setLogLevel(Application.LOG_DEBUG);
		} else if (GameManager.isDevelopmentMode()) {
			GameManager.app.setLogLevel(Application.LOG_INFO);
		} else {
			GameManager.app.setLogLevel(Application.LOG_ERROR);
		}
	}

	public static void dispose() {
		for (final Service s : GameManager.services) {
			// Launchers are skipped because GameLauncher.dispose calls this method, which would
			// otherwise recurse.
			if (!(s instanceof GameLauncher)) {
				s.dispose();
			}
		}

		GameManager.services.clear();
	}
}
