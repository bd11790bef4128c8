/*
 * Main menu: on show it connects Google Play Games for signed-in profiles, places a city sign and
 * up to five buttons that lead to modules fetched from the ModuleManager, and starts a tween
 * timeline that slides them in. render tiles the road texture up the screen, renderUI draws the
 * sign and buttons, and update advances the tweens. The final button positions are set in show
 * before initTween, which reads them as tween targets. No exit button is created on iOS, so that
 * field can be null.
 */
package de.gardavia.stoppycar.modules;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import de.gardavia.stoppycar.interfaces.AdHandler;
import de.gardavia.stoppycar.interfaces.GooglePlayGamesHandler;
import de.gardavia.stoppycar.modules.input.MainModuleInput;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.ui.controls.Button;
import de.gardavia.stoppycar.ui.controls.ButtonFactory;
import de.gardavia.stoppycar.ui.controls.Image;
import de.gardavia.stoppycar.ui.controls.TextButton;
import de.gardavia.stoppycar.ui.controls.tween.UiElementAccessor;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.LanguageManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

public class MainModule extends StoppyCarGameModule {
    private TextureRegion road;

    private Image citysign;
    private TextButton play;
    private TextButton score;
    private TextButton achievements;
    private TextButton exit;
    private TextButton settings;

    private TweenManager tweenManager;

    /**
     * LoadingModule builds this module only after all queued resources are loaded, so the road
     * region can be fetched here once.
     */
    public MainModule() {
        ResourceManager rm = GameManager.getService(ResourceManager.class);
        assert rm != null;

        road = rm.get("road#", TextureRegion.class);

        // The same manager is kept across show calls; each show starts a new timeline on it.
        tweenManager = new TweenManager();
    }

    @Override
    public void show() {
        GooglePlayGamesHandler googlePlayGamesHandler = GameManager.getService(GooglePlayGamesHandler.class);
        PlayerProfile playerProfile = GameManager.getService(PlayerProfile.class);

        // Connects only when the profile says the player is signed in and a handler service is
        // registered.
        if (playerProfile != null && playerProfile.isGoogleSignedIn()) {
            if (googlePlayGamesHandler != null) {
                googlePlayGamesHandler.connect();
            }
        }

        ResourceManager rm = GameManager.getService(ResourceManager.class);
        assert rm != null;

        setBackground(Color.WHITE);

        OrthographicCamera cam = new OrthographicCamera(width, height);
        cam.translate(width / 2f, height / 2f, 0);
        setCamera(cam);

        OrthographicCamera camUi = new OrthographicCamera(width, height);
        camUi.translate(width / 2f, height / 2f, 0);
        setUiCamera(camUi);

        ModuleManager moduleManager = GameManager.getService(ModuleManager.class);
        LanguageManager lang = GameManager.getService(LanguageManager.class);

        ButtonFactory buttonFactory = new ButtonFactory();

        assert moduleManager != null;
        assert lang != null;

        citysign = new Image(rm.get("ui#citysign", TextureRegion.class), getWidth() / 2, getHeight() - 200);
        // The sign is shifted left by half its width and down by its height, so it is centred with
        // its top edge 200 pixels below the screen top.
        citysign.setX(citysign.getX() - citysign.getWidth() / 2);
        citysign.setY(citysign.getY() - citysign.getHeight());

        // The play button opens the traffic module; subtracting half its width centres it 400
        // pixels below the middle.
        play = buttonFactory.createTextButton(lang.get("game.play"), "ui#arrow_blue_big", getWidth() / 2, getHeight() / 2 - 400, moduleManager.get(TrafficJam.class));
        play.setX(play.getX() - play.getWidth() / 2);
        play.setFont(rm.get("din_arrow_big", BitmapFont.class));
        play.setFontColor(Color.WHITE);
        // Caps the text width at the button width minus 330.
        play.setMaxWidth(play.getWidth() - 330);

        // Left buttons start at x = 100 with right-aligned text; right buttons subtract their own
        // width so their right edge is 100 from the screen edge.
        score = buttonFactory.createTextButton(lang.get("game.score"), "ui#arrow_white_left", 100, getHeight() / 2 - 550, moduleManager.get(StatsModule.class));
        score.setAlign(Align.right);

        achievements = buttonFactory.createTextButton(lang.get("game.achievements"), "ui#arrow_white_right", getWidth() - 100, getHeight() / 2 - 550, moduleManager.get(AchievementsModule.class));
        achievements.setX(achievements.getX() - achievements.getWidth());

        if (GameManager.app.getType() != Application.ApplicationType.iOS) {
            // The exit button gets the string "quit" as its target instead of a module, and is
            // created only outside iOS.
            exit = buttonFactory.createTextButton(lang.get("game.exit"), "ui#arrow_white_left", 100, getHeight() / 2 - 700, "quit");
            exit.setAlign(Align.right);
        }

        settings = buttonFactory.createTextButton(lang.get("game.settings"), "ui#arrow_white_right", getWidth() - 100, getHeight() / 2 - 700, moduleManager.get(SettingsModule.class));
        settings.setX(settings.getX() - settings.getWidth());

        GameManager.input.setInputProcessor(new MainModuleInput(this));
        AdHandler adHandler = GameManager.getService(AdHandler.class);

        if (adHandler != null) {
            adHandler.showBottomBanner(false);
            adHandler.showTopBanner(false);
        }

        initTween();
    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {

    }

    @Override
    public void render(SpriteBatch batch) {
        batch.begin();
        // Blending is off while the road tiles are drawn and is turned back on before end, so
        // later drawing with this batch blends again.
        batch.disableBlending();

        // Road tiles are stacked from y = 0 in steps of the region height until they cover the
        // screen height; the last tile may reach past the top.
        for (int i = 0; i < getHeight(); i += road.getRegionHeight()) {
            batch.draw(road, 0, i);
        }

        batch.enableBlending();
        batch.end();
    }

    @Override
    public void renderUI(SpriteBatch batch) {
        batch.begin();

        citysign.renderUI(batch);

        // Null entries are skipped.
        for (Button button : getButtons())
            if (button != null)
                button.renderUI(batch);

        batch.end();
    }

    @Override
    public void update(float delta) {
        tweenManager.update(delta);
    }

    @Override
    public boolean isSkippable() {
        return true;
    }

    /**
     * Returns a new array on each call, in the order play, settings, exit, score, achievements,
     * without exit on iOS.
     */
    public Button[] getButtons() {
        // iOS has no exit button
        if (GameManager.app.getType() == Application.ApplicationType.iOS) {
            return new Button[] { play, settings, score, achievements };
        }

        return new Button[] { play, settings, exit, score, achievements };
    }

    private void initTween() {
        Button main = play;
        Button leftUp = score;
        // This is the exit button, which is null on iOS, so every tween on it is guarded.
        Button leftDown = exit;
        Button rightUp = achievements;
        Button rightDown = settings;

        // The first sequence places the side buttons off screen at once: left ones at minus their
        // width, right ones at the screen width.
        Timeline t = Timeline.createSequence().beginSequence();

        t = t.push(Tween.set(leftUp, UiElementAccessor.POSITION_X).target(-leftUp.getWidth()));
        if (leftDown != null)
            t = t.push(Tween.set(leftDown, UiElementAccessor.POSITION_X).target(-leftDown.getWidth()));
        t = t.push(Tween.set(rightUp, UiElementAccessor.POSITION_X).target(getWidth()));
        t = t.push(Tween.set(rightDown, UiElementAccessor.POSITION_X).target(getWidth()));
        // Everything in this parallel block starts together after the setup sequence; the delays
        // make the side buttons arrive at different times.
        t = t.end().beginParallel();
        // Tween.from starts the sign at the screen height and moves it down to the position set in
        // show over 1 second.
        t = t.push(Tween.from(citysign, UiElementAccessor.POSITION_Y, 1).target(getHeight()).ease(TweenEquations.easeOutExpo));
        t = t.push(Tween.from(main, UiElementAccessor.POSITION_Y, 1.5f).target(-main.getHeight()).ease(TweenEquations.easeOutExpo));
        // getX() is read here while the timeline is being built, before the set tweens run, so the
        // target is the position from show, not the off-screen one.
        t = t.push(Tween.to(leftUp, UiElementAccessor.POSITION_X, 1).delay(0.6f).target(leftUp.getX()).ease(TweenEquations.easeOutExpo));
        if (leftDown != null)
            t = t.push(Tween.to(leftDown, UiElementAccessor.POSITION_X, 1).delay(0.4f).target(leftDown.getX()).ease(TweenEquations.easeOutExpo));
        t = t.push(Tween.to(rightUp, UiElementAccessor.POSITION_X, 1).delay(0.5f).target(rightUp.getX()).ease(TweenEquations.easeOutExpo));
        t = t.push(Tween.to(rightDown, UiElementAccessor.POSITION_X, 1).delay(0.3f).target(rightDown.getX()).ease(TweenEquations.easeOutExpo));
        t = t.end();

        // The timeline only moves when update calls tweenManager.update with the frame delta.
        t.start(tweenManager);
    }
}
