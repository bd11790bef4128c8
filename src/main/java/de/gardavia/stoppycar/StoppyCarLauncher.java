/*
 * Sets up the game's start: the constructor registers whichever platform handlers it is given as
 * services, and initialize then registers the preload resources, languages and module manager
 * before it starts the loading module. Every service goes through GameManager, so later code finds
 * it by class rather than by reference. The per-frame update and render hooks do nothing here. On
 * pause, a running traffic jam is switched to its paused state and the player profile and settings
 * are saved.
 */
package de.gardavia.stoppycar;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import de.gardavia.stoppycar.interfaces.AdHandler;
import de.gardavia.stoppycar.interfaces.GooglePlayGamesHandler;
import de.gardavia.stoppycar.interfaces.SocialMediaHandler;
import de.gardavia.stoppycar.modules.LoadingModule;
import de.gardavia.stoppycar.modules.ModuleManager;
import de.gardavia.stoppycar.modules.TrafficJam;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.player.Settings;
import de.gardavia.stoppycar.resources.StoppyResourceManager;
import de.gardavia.stoppycar.ui.controls.UiElement;
import de.gardavia.stoppycar.ui.controls.tween.UiElementAccessor;
import de.gardavia.stoppycar.utils.SponsorUtils;

import java.util.Locale;

import net.seldelia.kengine.evo.GameLauncher;
import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.annotations.Version;
import net.seldelia.kengine.evo.config.GameLauncherConfig;
import net.seldelia.kengine.evo.resources.LanguageManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

@Version(build = 2, major = 0, minor = 2, revision = 0)
public class StoppyCarLauncher extends GameLauncher {

	public static final int FEEDBACK_VIBRATION = 35;

	/**
	 * Null handlers are skipped, so a platform without ads, sharing or game services can pass null
	 * for that argument.
	 */
	public StoppyCarLauncher(AdHandler adHandler, SocialMediaHandler socialMediaHandler, GooglePlayGamesHandler googlePlayGamesHandler) {
		super(new GameLauncherConfig(false));

		if(adHandler != null) {
			GameManager.addService(adHandler);
			// Both banners are hidden as soon as the ad handler is registered; showing them is
			// left to later calls.
			adHandler.showTopBanner(false);
			adHandler.showBottomBanner(false);
		}
		if(socialMediaHandler != null) {
			GameManager.addService(socialMediaHandler);
		}
		if(googlePlayGamesHandler != null) {
			GameManager.addService(googlePlayGamesHandler);
		}
	}

	@Override
	public void initialize() {
		// The back key is caught so the game reacts to it instead of the system; the menu key is
		// caught only in development mode.
		GameManager.input.setCatchBackKey(true);
		if(GameManager.isDevelopmentMode()) GameManager.input.setCatchMenuKey(true);

		// Only the loading screen and preload fonts are queued here, plus the sponsor resources
		// when that check passes; the manager is registered after all of them are queued.
		ResourceManager rm = new StoppyResourceManager();
		rm.load(GameManager.files.internal("ui/loading.res"), false);
		rm.load(GameManager.files.internal("fonts/preload_fonts.res"), false);

		// Sponsors
		if(SponsorUtils.isSponsoredByOeffentliche()) {
			rm.load(GameManager.files.internal("ui/oeffentliche.res"), false);
		}

		GameManager.addService(rm);

		LanguageManager lang = new LanguageManager();
		lang.load(GameManager.files.internal("lang/en_US.lang"), false);
		lang.load(GameManager.files.internal("lang/de_DE.lang"), false);
		// Locale.getDefault().toString() yields forms such as "de_DE" or "en_US", which match the
		// names of the two files loaded above; any other locale string is passed to setCurrent
		// unchanged.
		lang.setCurrent(Locale.getDefault().toString());
		GameManager.addService(lang);

		ModuleManager moduleManager = new ModuleManager();
		moduleManager.add(new LoadingModule());
		GameManager.addService(moduleManager);

		// The accessor is registered before the first module is set, so tweens on UiElement
		// objects can run from the loading module onward.
		Tween.registerAccessor(UiElement.class, new UiElementAccessor());

		// The module is fetched back from the manager so the running module is the same instance
		// the manager holds.
		setGameModule(moduleManager.get(LoadingModule.class));
	}

	@Override
	public void update(float delta) {

	}

	@Override
	public void render(SpriteBatch spriteBatch) {

	}

	@Override
	public void renderUI(SpriteBatch spriteBatch) {

	}

	@Override
	public void pause() {
		// The base pause runs first, then the game-specific pausing and saving.
		super.pause();

		// Only a TrafficJam in State.Game moves to State.Pause; any other module or state is left
		// as it is.
		if(getCurrentGameModule() instanceof TrafficJam) {
			TrafficJam jam = (TrafficJam)getCurrentGameModule();
			if(jam.getState() == TrafficJam.State.Game) {
				jam.setState(TrafficJam.State.Pause);
			}
		}

		PlayerProfile playerProfile = GameManager.getService(PlayerProfile.class);
		Settings settings = GameManager.getService(Settings.class);

		// Each object is saved only when its service lookup returned one.
		if(playerProfile != null) playerProfile.save();
		if(settings != null) settings.save();
	}
}
