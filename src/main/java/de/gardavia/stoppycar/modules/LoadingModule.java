/*
 * Shows a loading screen while queued resource files load a little each frame, then runs a worker
 * thread that registers the player, settings, text and achievement services and adds the menu
 * modules to the ModuleManager. show() queues the files, builds the worker thread without starting
 * it and fetches the loading graphics. update() drains the resource queue, starts the thread once
 * the queue is done, and then counts a cooldown. renderUI() moves a car along a track by combined
 * resource and step progress, then shows a crash image when finished. The worker thread and the
 * application thread both write currentStep, and the application thread sets loaded.
 */
package de.gardavia.stoppycar.modules;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import de.gardavia.stoppycar.graphics.OeffentlicheColors;
import de.gardavia.stoppycar.graphics.TangoColors;
import de.gardavia.stoppycar.interfaces.AdHandler;
import de.gardavia.stoppycar.modules.input.LoadingModuleInput;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.player.Settings;
import de.gardavia.stoppycar.player.achievements.AchievementRepository;
import de.gardavia.stoppycar.services.InfoTextService;
import de.gardavia.stoppycar.utils.SponsorUtils;

import net.seldelia.kengine.evo.GameLauncher;
import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.LanguageManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

public class LoadingModule extends StoppyCarGameModule {
    /**
     * Worker that runs steps 1 to 9 and posts step 10; update starts it at most once, after all
     * queued resources are loaded.
     */
    private Thread loading;
    private TextureRegion icon;
    private TextureRegion background;
    private TextureRegion car;
    private TextureRegion crash;
    private BitmapFont font;
    // Sponsoring logos
    private TextureRegion sponsorLogo;
    private TextureRegion sponsorBackground;
    private TextureRegion sponsorSlogan;

    private LanguageManager lang;
    private ResourceManager rm;
    /**
     * Becomes true only in the last step, which is posted back to the application thread, so every
     * module has been added by then.
     */
    private boolean loaded;
    /**
     * Seconds passed since loaded became true; isFinished waits for at least 2.
     */
    private float cooldown;
    /**
     * Counts finished loading steps from 0 to 10; renderUI reads it while the worker thread
     * increments it.
     */
    private int currentStep;
    /**
     * Number of queued assets, captured once after all load calls; progress measures finished
     * assets as this minus the remaining count.
     */
    private int resourceCount;
    private int totalSteps;

    public LoadingModule() {
    }

    @Override
    public void show() {
        OrthographicCamera cam = new OrthographicCamera(width, height);
        cam.translate(width / 2f, height / 2f, 0);
        setCamera(cam);

        OrthographicCamera camUi = new OrthographicCamera(width, height);
        camUi.translate(width / 2f, height / 2f, 0);
        setUiCamera(camUi);

        AdHandler adHandler = GameManager.getService(AdHandler.class);
        if (adHandler != null) {
            adHandler.showBottomBanner(false);
            adHandler.showTopBanner(false);
        }

        // Manager initialisieren
        lang = GameManager.getService(LanguageManager.class);
        rm = GameManager.getService(ResourceManager.class);

        // Loading Step #0: Ressourcen laden
        rm.load(GameManager.files.internal("fonts/fonts.res"), true);
        rm.load(GameManager.files.internal("images/game.res"), true);
        rm.load(GameManager.files.internal("vehicles/cars.res"), true);
        rm.load(GameManager.files.internal("vehicles/trucks.res"), true);
        rm.load(GameManager.files.internal("vehicles/lights.res"), true);
        rm.load(GameManager.files.internal("ui/ui.res"), true);
        rm.load(GameManager.files.internal("ui/ui_singles.res"), true);
        rm.load(GameManager.files.internal("sounds/sounds.res"), true);
        rm.load(GameManager.files.internal("achievements/achievements.res"), true);
        rm.load(GameManager.files.internal("vehicles/prototypes/prototypes.res"), true);
        // The sponsor prototype file is queued only when sponsored, so it is then also counted in
        // resourceCount.
        if (SponsorUtils.isSponsoredByOeffentliche()) {
            rm.load(GameManager.files.internal("vehicles/prototypes/proto_oeffentliche.res"), true);
        }

        cooldown = 0;
        currentStep = 0;
        // Must equal the number of currentStep increments below (ten: nine on the worker thread,
        // one in the posted runnable), or the progress bar will not reach its end.
        totalSteps = 10;

        // Created but not started here; update starts it only after rm.isLoaded(), so the services
        // below can use loaded resources.
        loading = new Thread(new Runnable() {
            @Override
            public void run() {
                // Loading Step #1: PlayerProfile laden
                PlayerProfile playerProfile = new PlayerProfile();
                GameManager.addService(playerProfile);
                currentStep++;

                // Loading Step #2: Einstellungen laden
                GameManager.addService(new Settings());
                currentStep++;

                // Loading Step #3: InfoTextService laden
                GameManager.addService(new InfoTextService());
                currentStep++;

                // Loading Step #4: Achievements
                AchievementRepository achievementRepository = new AchievementRepository(GameManager.files.internal("achievements/achievements.json"));
                // Registers the achievement repository as a listener, so changes to the profile
                // reach it.
                playerProfile.addListener(achievementRepository);
                GameManager.addService(achievementRepository);
                currentStep++;

                // Loading Step #5: MainModule
                GameLauncher launcher = GameManager.getService(GameLauncher.class);
                final ModuleManager moduleManager = GameManager.getService(ModuleManager.class);

                assert launcher != null;
                assert moduleManager != null;

                moduleManager.add(new MainModule());
                // get returns the instance held by the manager, so if a MainModule was already
                // registered, add returns false and the launcher receives the earlier instance.
                launcher.setGameModule(moduleManager.get(MainModule.class));
                currentStep++;

                // Loading Step #6: Stats
                moduleManager.add(new StatsModule());
                currentStep++;

                // Loading Step #7: Erfolge
                moduleManager.add(new AchievementsModule());
                currentStep++;

                // Loading Step #8: Ueber
                moduleManager.add(new AboutModule());
                currentStep++;

                // Loading Step #9: Einstellungen
                moduleManager.add(new SettingsModule());
                currentStep++;

                // The traffic module is added on the application thread, not the worker. loaded is
                // set only after it, so completion means every module exists.
                GameManager.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Loading Step #10: Verkehr
                        moduleManager.add(new TrafficJam());
                        currentStep++;

                        loaded = true;
                    }
                });
            }
        });

        icon = rm.get("loading#jam", TextureRegion.class);
        background = rm.get("loading#background", TextureRegion.class);
        car = rm.get("loading#car", TextureRegion.class);
        crash = rm.get("loading#crash", TextureRegion.class);
        font = rm.get("din_big", BitmapFont.class);

        // Read after every load call, so it holds the full number of queued assets.
        resourceCount = rm.getToLoadCount();

        if (SponsorUtils.isSponsoredByOeffentliche()) {
            setBackground(OeffentlicheColors.BLUE);
            sponsorBackground = rm.get("oeffentliche#loading", TextureRegion.class);
            sponsorLogo = rm.get("oeffentliche#logo", TextureRegion.class);
            sponsorSlogan = rm.get("oeffentliche#slogan", TextureRegion.class);
        } else {
            setBackground(TangoColors.ALUMINUM_3);
        }

        GameManager.input.setInputProcessor(new LoadingModuleInput(this));
    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {

    }

    @Override
    public void render(SpriteBatch batch) {

    }

    @Override
    public void renderUI(SpriteBatch batch) {
        // Default y for the track; the sponsored branch moves it below the title.
        float yPos = 250;
        batch.begin();

        // The title is drawn at half scale; the scale is set back to 1 before the track is drawn,
        // because the font object comes from the shared resource manager.
        font.getData().setScale(0.5f);
        font.setColor(TrafficJam.UI_COLOR_FOREGROUND);

        String title = lang.get("game.name");

        GlyphLayout layout = new GlyphLayout(font, title);

        if (SponsorUtils.isSponsoredByOeffentliche()) {
            // The sponsor background is centred, then shifted down by (1920 - height) / 2.5; at
            // height 1600 that is 128 pixels lower.
            batch.draw(sponsorBackground, (getWidth() - sponsorBackground.getRegionWidth()) / 2.0f, (getHeight() - sponsorBackground.getRegionHeight()) / 2.0f - (1920 - getHeight()) / 2.5f);
            // The logo sits half its own height above the bottom, and the slogan sits at twice the
            // logo height.
            batch.draw(sponsorLogo, (getWidth() - sponsorLogo.getRegionWidth()) / 2.0f, sponsorLogo.getRegionHeight() / 2);
            batch.draw(sponsorSlogan, (getWidth() - sponsorSlogan.getRegionWidth()) / 2.0f,  sponsorLogo.getRegionHeight() * 2);

            font.draw(batch, title, (getWidth() - layout.width) / 2, getHeight() - layout.height);
            // Puts the track below the title: two title heights plus 1.5 track heights below the
            // top.
            yPos = getHeight() - layout.height * 2 - background.getRegionHeight() * 1.5f;
        } else {

            batch.draw(icon, (getWidth() - icon.getRegionWidth()) / 2, (getHeight() - icon.getRegionHeight()) / 2 + 50);
            // 220+60 Pixel spacing between dash and title
            font.draw(batch, title, (getWidth() - layout.width) / 2, Math.min(getHeight() - layout.height, (getHeight() - icon.getRegionHeight()) / 2 + 280 + icon.getRegionHeight() + layout.height));
        }

        font.getData().setScale(1);
        batch.draw(background, (getWidth() - background.getRegionWidth()) / 2, yPos);

        if (loaded) {
            // The crash image takes the parked car's spot at the right end of the track, 26 pixels
            // inside the edge.
            batch.draw(crash, ((getWidth() + background.getRegionWidth()) / 2 - crash.getRegionWidth() - 26), yPos + 39);
        } else {
            // Usable distance for the moving car: the track width minus the 26 and 22 pixel insets
            // and 2.25 car widths, so it stops before the parked car; track 800 and car 100 give
            // 527.
            float trackLength = background.getRegionWidth() - 26 - 22 - car.getRegionWidth() * 2.25f;
            // Finished assets plus finished steps, divided by all assets plus all steps; with 30
            // assets, 10 still queued and step 0, progress is 20 / 40 = 0.5.
            float progress = ((resourceCount - rm.getToLoadCount()) + currentStep) / (float) (resourceCount + totalSteps);
            batch.draw(car, ((getWidth() + background.getRegionWidth()) / 2 - car.getRegionWidth() - 26), yPos + 39);
            // The moving car starts 22 pixels inside the left edge and moves right by progress
            // times the usable length.
            batch.draw(car, (getWidth() - background.getRegionWidth()) / 2 + 22 + trackLength * progress, yPos + 39);
        }

        batch.end();
    }

    @Override
    public void update(float delta) {
        // Order matters: first drain the queue, then start the thread once (the NEW state check
        // keeps start from being called twice), and only after loaded count the cooldown.
        if (!rm.isLoaded()) {
            rm.performLoading();
        } else if (!loaded && !loading.isAlive() && loading.getState() == Thread.State.NEW) {
            loading.start();
        } else if (loaded) {
            cooldown += delta;
        }
    }

    @Override
    public boolean isFinished() {
        // Finishes two seconds after loading, so the crash image stays visible for that time.
        return rm.isLoaded() && loaded && cooldown >= 2;
    }
}
