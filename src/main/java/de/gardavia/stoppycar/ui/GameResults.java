/*
 * Builds and runs the results panel shown after a traffic jam session, on a plate whose size and
 * contents depend on the tutorial flag and on whether sharing is possible. The constructor loads
 * fonts and textures once. show() sizes and places the plate, creates every button, attaches only
 * the share buttons the social media handler supports, and starts the entry animation. render()
 * advances that animation and draws the header, score, best and distance each frame. touchDown()
 * maps screen touches to jam coordinates and clicks the first matching button from getButtons().
 * show() must run before render() or touchDown(), because only show() creates the buttons they
 * use.
 */
package de.gardavia.stoppycar.ui;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import de.gardavia.stoppycar.enums.SocialMediaPlatform;
import de.gardavia.stoppycar.interfaces.AdHandler;
import de.gardavia.stoppycar.interfaces.SocialMediaHandler;
import de.gardavia.stoppycar.modules.AchievementsModule;
import de.gardavia.stoppycar.modules.MainModule;
import de.gardavia.stoppycar.modules.ModuleManager;
import de.gardavia.stoppycar.modules.SettingsModule;
import de.gardavia.stoppycar.modules.StatsModule;
import de.gardavia.stoppycar.modules.TrafficJam;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.ui.controls.Button;
import de.gardavia.stoppycar.ui.controls.ButtonFactory;
import de.gardavia.stoppycar.ui.controls.Image;
import de.gardavia.stoppycar.ui.controls.Panel;
import de.gardavia.stoppycar.ui.controls.TextButton;
import de.gardavia.stoppycar.ui.controls.tween.UiElementAccessor;
import de.gardavia.stoppycar.utils.MetricUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.seldelia.kengine.evo.GameLauncher;
import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.LanguageManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

/**
 * The results screen shown after a game session.
 */
public class GameResults extends AbstractGameUi {
    private TextButton achievements;

    private TextButton restart;

    private TextButton score;

    private TextButton exit;

    private TextButton settings;

    /**
     * Chooses the header text and restart label in render and the sign image picked in setCrashed.
     */
    private boolean crashed;

    private Button shareGooglePlus;

    private Button shareTwitter;

    private Button shareFacebook;

    private Button shareAny;

    /**
     * When true, the plate shrinks to 200 and render skips the score columns.
     */
    private boolean tutorial;

    private LanguageManager lang;

    private BitmapFont font;

    private BitmapFont fontBig;

    private PlayerProfile playerProfile;

    private TextureRegion newSign;

    /**
     * Owned by this screen and advanced only from render, so the entry animation pauses whenever
     * the screen is not rendered.
     */
    private TweenManager tweenManager;

    /**
     * Creates a new GameResults Ui associated with the {@link de.gardavia.stoppycar.modules.TrafficJam} object.
     *
     * @param jam The {@link de.gardavia.stoppycar.modules.TrafficJam} object.
     */
    public GameResults(TrafficJam jam) {
        // The x argument reduces to 75, so the plate keeps a 75 margin on each side: with a jam
        // width of 1080 it sits at x 75 with width 930. The y and the 600 height are provisional,
        // because show() resets both.
        super(jam, (jam.getWidth() - (jam.getWidth() - 150)) / 2, jam.getHeight() - 800f, jam.getWidth() - 150, 600);

        ResourceManager rm = GameManager.getService(ResourceManager.class);
        assert rm != null;
        lang = GameManager.getService(LanguageManager.class);

        font = rm.get("din", BitmapFont.class);
        fontBig = rm.get("din_big", BitmapFont.class);

        // The foreground colour is set once here, and render never changes it.
        font.setColor(TrafficJam.UI_COLOR_FOREGROUND);
        fontBig.setColor(TrafficJam.UI_COLOR_FOREGROUND);

        playerProfile = GameManager.getService(PlayerProfile.class);

        newSign = rm.get("ui#new", TextureRegion.class);

        tweenManager = new TweenManager();
    }

    @Override
    public void show() {
        // The language manager is fetched again on every show, so the button labels use the
        // language that is current at that moment.
        lang = GameManager.getService(LanguageManager.class);
        ButtonFactory buttonFactory = new ButtonFactory();
        ResourceManager rm = GameManager.getService(ResourceManager.class);

        Panel plate = getPlate();

        assert rm != null;

        // The plate is 200 high in the tutorial, 600 when sharing is possible so the share row
        // fits, and 400 otherwise.
        if (isTutorial()) {
            setPlateHeight(200f);
        } else {
            setPlateHeight(shouldShareScore() ? 600f : 400f);
        }

        // The share buttons sit 520 below the plate top, which gives y 80 on a 600-high plate.
        // Their x values are 200 apart around the plate centre minus 75: on a plate 930 wide they
        // land at 90, 290, 490 and 690. All four are created on every show even if they are never
        // attached.
        int shareButtonOffset = 520;
        shareGooglePlus = buttonFactory.createButton("ui#g-plus", plate.getWidth() / 2 - 75f - 300, plate.getHeight() - shareButtonOffset, getShareAction(SocialMediaPlatform.GOOGLE_PLUS));
        shareTwitter = buttonFactory.createButton("ui#twitter", plate.getWidth() / 2 - 75f - 100, plate.getHeight() - shareButtonOffset, getShareAction(SocialMediaPlatform.TWITTER));
        shareFacebook = buttonFactory.createButton("ui#facebook", plate.getWidth() / 2 - 75f + 100, plate.getHeight() - shareButtonOffset, getShareAction(SocialMediaPlatform.FACEBOOK));
        shareAny = buttonFactory.createButton("ui#share", plate.getWidth() / 2 - 75f + 300, plate.getHeight() - shareButtonOffset, getShareAction(SocialMediaPlatform.ANY));

        // This support check must match the one in getButtons, so that the buttons attached to the
        // plate are the same ones that receive clicks.
        if (shouldShareScore()) {
            SocialMediaHandler socialMediaHandler = GameManager.getService(SocialMediaHandler.class);
            if (socialMediaHandler != null) {
                if (socialMediaHandler.isSupporting(SocialMediaPlatform.GOOGLE_PLUS)) {
                    plate.addChild(shareGooglePlus);
                }
                if (socialMediaHandler.isSupporting(SocialMediaPlatform.TWITTER)) {
                    plate.addChild(shareTwitter);
                }
                if (socialMediaHandler.isSupporting(SocialMediaPlatform.FACEBOOK)) {
                    plate.addChild(shareFacebook);
                }
                if (socialMediaHandler.isSupporting(SocialMediaPlatform.ANY)) {
                    plate.addChild(shareAny);
                }
            }
        }

        restart = buttonFactory.createTextButton(lang.get("game.restart"), "ui#arrow_blue_big", getJam().getWidth() / 2f, getJam().getHeight() / 2f - 400, getButtonAction("restart"));
        // The button is built at the jam centre and then shifted left by half its width, which
        // centres it horizontally.
        restart.setX(restart.getX() - restart.getWidth() / 2f);
        restart.setFont(rm.get("din_arrow_big", BitmapFont.class));
        restart.setFontColor(Color.WHITE);
        // The label text is limited to the button width minus 330.
        restart.setMaxWidth(restart.getWidth() - 330f);

        // The left-hand buttons start at x 100 and right-align their text. The right-hand ones
        // start at jam width minus 100 and are then moved left by their own width, so their right
        // edge sits 100 from the screen edge.
        score = buttonFactory.createTextButton(lang.get("game.score"), "ui#arrow_white_left", 100f, getJam().getHeight() / 2f - 550, getButtonAction("score"));
        score.setAlign(Align.right);
        achievements = buttonFactory.createTextButton(lang.get("game.achievements"), "ui#arrow_white_right", getJam().getWidth() - 100f, getJam().getHeight() / 2f - 550, getButtonAction("achievements"));
        achievements.setX(achievements.getX() - achievements.getWidth());

        exit = buttonFactory.createTextButton(lang.get("game.exit"), "ui#arrow_white_left", 100f, getJam().getHeight() / 2f - 700, getButtonAction("quit"));
        exit.setAlign(Align.right);
        settings = buttonFactory.createTextButton(lang.get("game.settings"), "ui#arrow_white_right", getJam().getWidth() - 100f, getJam().getHeight() / 2f - 700, getButtonAction("settings"));
        settings.setX(settings.getX() - settings.getWidth());

        // The plate top ends 200 below the jam top. This uses the height set above, so it must
        // follow setPlateHeight.
        getPlate().setY(getJam().getHeight() - 200 - getPlate().getHeight());

        // initTween reads the button and plate positions as animation targets, so it must run
        // after all positions are final.
        initTween();
    }

    @Override
    public void hide() {
        // Removing the share buttons here keeps the next show from adding them to the plate a
        // second time.
        final Panel plate = getPlate();
        plate.removeChild(shareGooglePlus);
        plate.removeChild(shareTwitter);
        plate.removeChild(shareFacebook);
        plate.removeChild(shareAny);
    }

    /**
     * Check if the results should be shared. That is the case if this is not the tutorial, the player has a score
     * above zero and the platform supports sharing through a
     * {@link de.gardavia.stoppycar.interfaces.SocialMediaHandler}.
     *
     * @return Whether the player should be allowed to share his result or not.
     */
    private boolean shouldShareScore() {
        // This is evaluated on every call, so a score of zero or less, or a missing handler,
        // removes sharing from both the layout and the click list.
        return !isTutorial() && playerProfile.getScore() > 0 && (GameManager.getService(SocialMediaHandler.class) != null);
    }

    /**
     * Set the state of the results and the corresponding sign.
     *
     * @param crashed <code>true</code> if the player has crashed, <code>false</code> otherwise.
     */
    public void setCrashed(boolean crashed) {
        this.crashed = crashed;
        ResourceManager rm = GameManager.getService(ResourceManager.class);
        assert rm != null;

        TextureRegion sign;

        if (crashed) {
            // The crash sign and the jam sign are alternatives: exactly one of them is chosen for
            // the plate.
            sign = rm.get("ui#crash", TextureRegion.class);
        } else {
            sign = rm.get("ui#jam", TextureRegion.class);
        }

        // The sign overhangs the plate by 25 to the left and 25 above its top: on a 400-high
        // plate, a region 150 high gets y 275. It uses the plate height at the time of the call,
        // so calling this before show places it against the previous height.
        setSign(new Image(sign, -25f, getPlate().getHeight() - sign.getRegionHeight() + 25f));

    }

    /**
     * Whether the player has crashed during his game session or not.
     *
     * @return Whether the player has crashed or not.
     */
    public boolean isCrashed() {
        return crashed;
    }

    /**
     * Set whether the results belong to the tutorial.
     *
     * @param tutorial <code>true</code> if the results belong to the tutorial, <code>false</code> otherwise.
     */
    public void setTutorial(boolean tutorial) {
        this.tutorial = tutorial;
    }

    /**
     * Whether the results belong to the tutorial or not.
     *
     * @return Whether the results belong to the tutorial or not.
     */
    public boolean isTutorial() {
        return tutorial;
    }

    @Override
    public void render(SpriteBatch batch) {
        Panel plate = getPlate();
        // The base panel is drawn first and the tweens are advanced by the frame delta afterwards,
        // so the positions drawn this frame are the ones set on the previous frame.
        super.render(batch);
        tweenManager.update(GameManager.graphics.getDeltaTime());

        int paddingSide = 35;
        int paddingTop = 170;
        GlyphLayout layout = new GlyphLayout();
        // The big font is scaled to 0.45 for the header and numbers and set back to 1 further
        // down. Nothing in between returns early.
        fontBig.getData().setScale(0.45f);

        String text;

        // The restart label is re-chosen every frame: after a crash it reads as restart, otherwise
        // it reads as play.
        if (isCrashed()) {
            text = lang.get("game.gameover");
            restart.setText(lang.get("game.restart"));
        } else {
            text = lang.get("game.level.complete");
            restart.setText(lang.get("game.play"));
        }

        layout.setText(fontBig, text);
        // The header is centred across the full jam width and placed half its height below the
        // plate top.
        fontBig.draw(batch, text, (getJam().getWidth() - layout.width) / 2f, plate.getY() + plate.getHeight() - layout.height / 2f);

        // Three columns follow: score aligned left at the padding, best centred on the jam width,
        // and distance aligned right against the plate edge minus the padding.
        if (!isTutorial()) {
            text = lang.get("statistics.score");
            font.draw(batch, text, plate.getX() + paddingSide, plate.getY() + plate.getHeight() - paddingTop);

            text = lang.get("statistics.best");
            layout.setText(font, text);
            font.draw(batch, text, (getJam().getWidth() - layout.width) / 2f, plate.getY() + plate.getHeight() - paddingTop);

            if (playerProfile.isNewHighScore()) {
                // The new-record image sits 10 to the right of the centred best label. Subtracting
                // its height hangs it downward from the label's y.
                batch.draw(newSign, (getJam().getWidth() - layout.width) / 2f + layout.width + 10, plate.getY() + plate.getHeight() - paddingTop - newSign.getRegionHeight());
            }

            text = lang.get("statistics.trip_km");
            layout.setText(font, text);
            font.draw(batch, text, plate.getX() + plate.getWidth() - layout.width - paddingSide, plate.getY() + plate.getHeight() - paddingTop);
            // The compound assignment truncates to int, moving the number row below the labels.
            // For example, a label height of 30 adds 37.5, so paddingTop becomes 207.
            paddingTop += layout.height * 1.25f;

            text = Integer.toString(playerProfile.getScore());
            fontBig.draw(batch, text, plate.getX() + paddingSide, plate.getY() + plate.getHeight() - paddingTop);

            text = Integer.toString(playerProfile.getHighScore());
            layout.setText(fontBig, text);
            fontBig.draw(batch, text, (getJam().getWidth() - layout.width) / 2f, plate.getY() + plate.getHeight() - paddingTop);

            // Pixels are converted to kilometres and formatted to two decimals in the default
            // locale.
            text = String.format("%.2f", MetricUtils.fromPxToKm(playerProfile.getDistance()));
            layout.setText(fontBig, text);
            fontBig.draw(batch, text, plate.getX() + plate.getWidth() - layout.width - paddingSide, plate.getY() + plate.getHeight() - paddingTop);
        }

        fontBig.getData().setScale(1);

        // The buttons are drawn after the text, so they appear on top of it.
        Button[] buttons = getButtons();

        for (Button button : buttons) {
            button.renderUI(batch);
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Screen coordinates have their origin at the top left. They are scaled to jam units with
        // y flipped: on a 540x960 screen with a 1080x1920 jam, a touch at (270, 240) becomes (540,
        // 1440).
        float x = (float) screenX / GameManager.graphics.getWidth() * getJam().getWidth();
        float y = (float) (GameManager.graphics.getHeight() - screenY) / GameManager.graphics.getHeight() * getJam().getHeight();

        // The base class gets the first chance, using raw screen coordinates. Only if it declines
        // is the first button containing the converted point clicked, and restart comes first in
        // that list.
        boolean result = super.touchDown(screenX, screenY, pointer, button);
        if (!result) {
            for (Button btn : getButtons()) {
                if (btn.contains(x, y)) {
                    btn.doClick();
                    return true;
                }
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * A new list and array are built on every call, which happens every frame in render and on
     * every touch. The share buttons are appended only under the same conditions used in show.
     */
    public Button[] getButtons() {
        List<Button> buttons = new LinkedList<>();
        buttons.add(restart);
        buttons.add(settings);
        buttons.add(achievements);
        buttons.add(score);


        buttons.add(exit);
        if (shouldShareScore()) {
            SocialMediaHandler socialMediaHandler = GameManager.getService(SocialMediaHandler.class);
            if (socialMediaHandler != null) {
                if (socialMediaHandler.isSupporting(SocialMediaPlatform.GOOGLE_PLUS)) {
                    buttons.add(shareGooglePlus);
                }
                if (socialMediaHandler.isSupporting(SocialMediaPlatform.TWITTER)) {
                    buttons.add(shareTwitter);
                }
                if (socialMediaHandler.isSupporting(SocialMediaPlatform.FACEBOOK)) {
                    buttons.add(shareFacebook);
                }
                if (socialMediaHandler.isSupporting(SocialMediaPlatform.ANY)) {
                    buttons.add(shareAny);
                }
            }
        }

        Button[] buttonArray = new Button[buttons.size()];
        return buttons.toArray(buttonArray);
    }

    /**
     * Get a {@link java.lang.Runnable} that calls the specific target method inside the {@link de.gardavia.stoppycar.interfaces.SocialMediaHandler}
     * to share the current score.
     *
     * @param socialMediaPlatform The platform defining the target system / method.
     * @return A {@link java.lang.Runnable} calling the target method in the {@link de.gardavia.stoppycar.interfaces.SocialMediaHandler}.
     */
    public Runnable getShareAction(final SocialMediaPlatform socialMediaPlatform) {
        return new Runnable() {
            @Override
            public void run() {
                // The handler is looked up when the button is clicked, so a handler that is absent
                // at that moment makes the click do nothing.
                SocialMediaHandler socialMediaHandler = GameManager.getService(SocialMediaHandler.class);
                if (socialMediaHandler != null) {
                    GameLauncher launcher = GameManager.getService(GameLauncher.class);
                    assert launcher != null;
                    // Each case forwards its own platform with the same message. Any platform
                    // value not listed shares nothing.
                    switch (socialMediaPlatform) {
                        case ANY:
                            socialMediaHandler.share(SocialMediaPlatform.ANY, createShareMessage(playerProfile));
                            break;
                        case FACEBOOK:
                            socialMediaHandler.share(SocialMediaPlatform.FACEBOOK, createShareMessage(playerProfile));
                            break;
                        case GOOGLE_PLUS:
                            socialMediaHandler.share(SocialMediaPlatform.GOOGLE_PLUS, createShareMessage(playerProfile));
                            break;
                        case TWITTER:
                            socialMediaHandler.share(SocialMediaPlatform.TWITTER, createShareMessage(playerProfile));
                            break;
                    }
                }
            }
        };
    }

    /**
     * Create a sharing message from the player profile scores.
     *
     * @return A sharing message from the scores.
     */
    private String createShareMessage(PlayerProfile playerProfile) {
        // The current language key is split on "_" into language and country, so "de_DE" gives the
        // locale de/DE. A key without "_" makes index 1 out of range and throws.
        String[] languageInfos = lang.getCurrent().getKey().split("_");
        String language = languageInfos[0];
        String country = languageInfos[1];

        Locale locale = new Locale(language, country);
        // The locale decides how the score and the kilometre value are formatted in the localised
        // message template.
        return String.format(locale, lang.get("sharing.message.140"), playerProfile.getScore(), MetricUtils.fromPxToKm(playerProfile.getDistance()));
    }

    /**
     * Get a {@link java.lang.Runnable} that calls the specific actions to the buttons key.
     * <ul>
     * <li><b>restart:</b> Executes {@link de.gardavia.stoppycar.modules.TrafficJam#show}.</li>
     * </ul>
     *
     * @param action The button associated action to map.
     * @return A {@link java.lang.Runnable} wrapping the associated methods.
     */
    public Runnable getButtonAction(final String action) {
        return new Runnable() {
            @Override
            public void run() {
                GameLauncher launcher = GameManager.getService(GameLauncher.class);
                ModuleManager moduleManager = GameManager.getService(ModuleManager.class);

                assert launcher != null;
                assert moduleManager != null;

                // An action string that matches no case does nothing.
                switch (action) {
                    case "restart":
                        // Restart shows the jam again rather than switching modules.
                        getJam().show();
                        break;
                    case "quit":
                        launcher.setGameModule(moduleManager.get(MainModule.class));
                        AdHandler adHandler = GameManager.getService(AdHandler.class);
                        // This gives 0, 1 or 2 with equal chance, so an interstitial is requested
                        // on roughly one quit in three, and only when an ad handler exists.
                        int random = (int) (Math.random() * 3);
                        if (random == 0 && adHandler != null) {
                            adHandler.showInterstitial(true);
                        }
                        break;
                    case "settings":
                        // Settings, statistics and achievements set keep-alive before switching
                        // modules, while quit does not.
                        getJam().setKeepAlive(true);
                        launcher.setGameModule(moduleManager.get(SettingsModule.class));
                        break;
                    case "score":
                        getJam().setKeepAlive(true);
                        launcher.setGameModule(moduleManager.get(StatsModule.class));
                        break;
                    case "achievements":
                        getJam().setKeepAlive(true);
                        launcher.setGameModule(moduleManager.get(AchievementsModule.class));
                        break;
                }
            }
        };
    }

    /**
     * Initializes the tweening for the game results screen: the side buttons are first placed off screen, then
     * the plate, the restart button and the side buttons move in parallel into their positions.
     */
    private void initTween() {
        Button main = restart;
        Button leftUp = score;
        Button leftDown = exit;
        Button rightUp = achievements;
        Button rightDown = settings;

        // The first sequence step snaps the four side buttons off screen instantly. The parallel
        // group that follows moves everything into place.
        Timeline timeline = Timeline.createSequence().beginSequence();

        // Setup buttons off screen.
        timeline = timeline.push(Tween.set(leftUp, UiElementAccessor.POSITION_X).target(-leftUp.getWidth()));
        if (leftDown != null) timeline = timeline.push(Tween.set(leftDown, UiElementAccessor.POSITION_X).target(-leftDown.getWidth()));
        // The right-hand buttons start at the jam width, just past the right edge. The left ones
        // start at minus their own width.
        timeline = timeline.push(Tween.set(rightUp, UiElementAccessor.POSITION_X).target(getJam().getWidth()));
        timeline = timeline.push(Tween.set(rightDown, UiElementAccessor.POSITION_X).target(getJam().getWidth()));

        timeline = timeline.end().beginParallel();
        // Start plate enter tween
        timeline = timeline.push(Tween.from(getPlate(), UiElementAccessor.POSITION_Y, 1f).target(getJam().getHeight()).ease(TweenEquations.easeOutExpo));
        // Start restart enter tween
        timeline = timeline.push(Tween.from(main, UiElementAccessor.POSITION_Y, 1.5f).target(-main.getHeight()).ease(TweenEquations.easeOutExpo));

        // Start buttons enter tween
        timeline = timeline.push(Tween.to(leftUp, UiElementAccessor.POSITION_X, 1f).delay(.6f).target(leftUp.getX()).ease(TweenEquations.easeOutExpo));
        if (leftDown != null)
            timeline = timeline.push(Tween.to(leftDown, UiElementAccessor.POSITION_X, 1f).delay(.4f).target(leftDown.getX()).ease(TweenEquations.easeOutExpo));
        timeline = timeline.push(Tween.to(rightUp, UiElementAccessor.POSITION_X, 1f).delay(.5f).target(rightUp.getX()).ease(TweenEquations.easeOutExpo));
        timeline = timeline.push(Tween.to(rightDown, UiElementAccessor.POSITION_X, 1f).delay(.3f).target(rightDown.getX()).ease(TweenEquations.easeOutExpo));

        // The timeline runs on this screen's own manager, which render advances.
        timeline.end()
                .start(tweenManager);
    }
}
