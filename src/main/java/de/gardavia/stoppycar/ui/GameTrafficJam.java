/*
 * Draws the in-game overlay for a traffic-jam round: the best score, the current level sign, a
 * navigation bar with a moving icon, a circular score ring with the whole score in its centre,
 * tutorial info texts, the pause button and achievement pop-ups. The constructor loads fonts and
 * textures and registers this object with the player profile and the info-text service. Their
 * callbacks create labels and pop-ups and hand their animations to one TweenManager. render
 * advances that manager every frame before drawing, so every slide runs only while rendering. hide
 * kills all pending tweens and puts the pause button back at its starting spot.
 */
package de.gardavia.stoppycar.ui;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import de.gardavia.stoppycar.graphics.TangoColors;
import de.gardavia.stoppycar.modules.TrafficJam;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.player.achievements.AchievementEvent;
import de.gardavia.stoppycar.player.achievements.AchievementListener;
import de.gardavia.stoppycar.services.InfoTextService;
import de.gardavia.stoppycar.services.InfoTextServiceEvent;
import de.gardavia.stoppycar.services.InfoTextServiceListener;
import de.gardavia.stoppycar.ui.controls.Button;
import de.gardavia.stoppycar.ui.controls.ButtonFactory;
import de.gardavia.stoppycar.ui.controls.Label;
import de.gardavia.stoppycar.ui.controls.TextButton;
import de.gardavia.stoppycar.ui.controls.UiAchievement;
import de.gardavia.stoppycar.ui.controls.tween.UiElementAccessor;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.LanguageManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

public class GameTrafficJam extends AbstractGameUi implements AchievementListener, InfoTextServiceListener {

    /**
     * Pop-up currently on screen; null when there is none, and cleared by its own tween or by
     * hide.
     */
    private UiAchievement achievement;

    /**
     * infoText is the label on screen and nextInfoText the one sliding in; the timeline callback
     * in onInfoTextChanged moves the second into the first.
     */
    private Label infoText, nextInfoText;
    /**
     * Drives every animation in this class; it only advances inside render.
     */
    private TweenManager tweenManager;
    private LanguageManager lang;

    private BitmapFont font, fontBig;
    private CircularProgressIndicator circularProgressIndicator;
    private PlayerProfile playerProfile;

    private Button pause;
    private TextButton levelSign;
    private TextureRegion navigationBar, navigationIcon;

    public GameTrafficJam(TrafficJam jam) {
        super(jam, 0, 0, 0, 0);

        tweenManager = new TweenManager();
        lang = GameManager.getService(LanguageManager.class);

        ResourceManager rm = GameManager.getService(ResourceManager.class);
        assert rm != null;

        font = rm.get("din", BitmapFont.class);
        fontBig = rm.get("din_big", BitmapFont.class);

        // Both fonts use the foreground colour; Label instances that draw with font restore its
        // colour after each draw.
        font.setColor(TrafficJam.UI_COLOR_FOREGROUND);
        fontBig.setColor(TrafficJam.UI_COLOR_FOREGROUND);

        circularProgressIndicator = new CircularProgressIndicator(200, 175, 60, TrafficJam.UI_COLOR_BACKGROUND);

        playerProfile = GameManager.getService(PlayerProfile.class);
        assert playerProfile != null;
        playerProfile.addListener(this);

        InfoTextService infoTextService = GameManager.getService(InfoTextService.class);
        assert infoTextService != null;
        infoTextService.addListener(this);

        TextureRegion region = rm.get("ui#pause_bottom", TextureRegion.class);
        // Pause button sits at the right with a 55 margin and is pushed down by height / 1.4, so
        // only about 29% of its height stays above y = 0; hide restores this same y.
        pause = new Button(region,
                getJam().getWidth() - region.getRegionWidth() - 55,
                -region.getRegionHeight() / 1.4f) {
            @Override
            public void onClick() {
                getJam().setState(TrafficJam.State.Pause);
            }
        };

        ButtonFactory buttonFactory = new ButtonFactory();
        // The sign's action is empty, so it only displays the level, and render rewrites its text
        // every frame.
        levelSign = buttonFactory.createTextButton(
                "0", "ui#level_sign_small", 50, getJam().getHeight() / 2.f + 520, new Runnable() {
            @Override
            public void run() {
            }
        });
        levelSign.setPaddingHorizontal(5);
        levelSign.setFont(rm.get("din_arrow_big", BitmapFont.class));
        levelSign.setFontColor(Color.WHITE);
        levelSign.setAlign(Align.center);
        navigationBar = rm.get("ui#navigation_bar", TextureRegion.class);
        navigationIcon = rm.get("ui#navigation_icon", TextureRegion.class);
    }

    @Override
    public void show() {
        if (getJam().getState() == TrafficJam.State.Pause) {
            // Tween.from jumps the button to y = 10 and eases it back over one second to the y it
            // already had, the value hide set.
            tweenManager.add(Tween.from(pause, UiElementAccessor.POSITION_Y, 1).target(10).start());
        }
    }

    @Override
    public void hide() {
        // Stopping tweens first keeps an unfinished slide from overwriting the reset y below.
        tweenManager.killAll();
        pause.setY(-pause.getHeight() / 1.4f);
        // Dropping the pop-up here hides it even though its tween was killed before finishing.
        achievement = null;
    }

    @Override
    public void render(SpriteBatch batch) {
        // Advancing tweens before drawing means the positions from this frame's step are the ones
        // drawn.
        tweenManager.update(GameManager.graphics.getDeltaTime());

        // highscore
        if (playerProfile.getHighScore() > 0 && !getJam().isTutorial()) {
            font.draw(batch,
                    lang.get("statistics.best") + ": " + Integer.toString(playerProfile.getHighScore()),
                    55, getJam().getHeight()-45);
        }

        // level
        if (!getJam().isTutorial()) {
            levelSign.setText(Integer.toString(playerProfile.getCurrentLevel()));
            levelSign.renderUI(batch);

            // navigation
            batch.draw(navigationBar, 88, getJam().getHeight() / 2.f - 505);
            // The icon starts half its height below the bar's start, so its centre lies on the
            // bar's start, and rises by the distance-to-max ratio times 1005 minus half the icon
            // height; with a ratio of 0.5 and a 40-pixel icon it sits at H/2 - 525 + 492.5.
            batch.draw(navigationIcon, 83, (float) (getJam().getHeight() / 2.f - 505 - navigationIcon.getRegionHeight() / 2 + (playerProfile.getDistance() / getJam().getMaxDistance()) * (1005-navigationIcon.getRegionHeight() / 2)));
        }

        // score
        if (getJam().getScore() > 0) {
            // A frozen score shows a full ring in CHAMELEON_2 and no progress arc; otherwise the
            // full ring uses the background colour as a track.
            if (getJam().isScoreFreeze())
                circularProgressIndicator.setColor(TangoColors.CHAMELEON_2);
            else
                circularProgressIndicator.setColor(TrafficJam.UI_COLOR_BACKGROUND);
            circularProgressIndicator.draw(batch, 1.f, getJam().getWidth() / 2f, getJam().getHeight() - 400f);
            if (!getJam().isScoreFreeze()) {
                // progress
                if (getJam().isGainingPoints()) {
                    circularProgressIndicator.setColor(TrafficJam.UI_COLOR_ACCENT);
                } else if (getJam().isLoosingPoints()) {
                    circularProgressIndicator.setColor(TangoColors.SCARLET_RED_1);
                } else {
                    circularProgressIndicator.setColor(TangoColors.ALUMINUM_3);
                }
                // The score is fractional: its part after the point fills the ring, so a score of
                // 3.25 draws a quarter arc while the text below shows 3.
                circularProgressIndicator.draw(batch, getJam().getScore() - (int) getJam().getScore(), getJam().getWidth() / 2f, getJam().getHeight() - 400f);
            }
        }

        // The layout measures the text so it can be centred horizontally on the ring and
        // vertically around y = height - 400.
        GlyphLayout layout = new GlyphLayout();
        if ((int) getJam().getScore() > 0) {
            layout.setText(fontBig, Integer.toString((int) getJam().getScore()));
            fontBig.draw(batch, Integer.toString((int) getJam().getScore()), (getJam().getWidth() - layout.width) / 2,
                    getJam().getHeight() + layout.height / 2 - 400);
        }
        // Info labels only render during the tutorial, though onInfoTextChanged creates them in
        // any case.
        if (getJam().isTutorial()) {
            if (infoText != null) infoText.renderUI(batch);
            if (nextInfoText != null) nextInfoText.renderUI(batch);
        }
        if (getJam().getState() == TrafficJam.State.Game) {
            pause.renderUI(batch);
        }
        if (achievement != null) achievement.renderUI(batch);
    }

    @Override
    public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
        // Converts screen pixels to the jam's coordinate space, flipping y because screen y grows
        // downward; on a 1080x1920 screen with a 540x960 jam, a touch at (540, 0) becomes (270,
        // 960).
        float x = (float) screenX / GameManager.graphics.getWidth() * getJam().getWidth();
        float y = (float) (GameManager.graphics.getHeight() - screenY) / GameManager.graphics.getHeight() * getJam().getHeight();

        // The base class gets the touch first; the pause button is tested only if it declined.
        boolean result = super.touchDown(screenX, screenY, pointer, button);
        if (result) {
            return true;
        }

        if (pause.contains(x, y)) {
            pause.doClick();
        }

        // Returns false even after a pause click, so the caller treats the touch as unconsumed.
        return false;
    }

    @Override
    public void onAchievementUnlocked(Object source, AchievementEvent event) {
        // The pop-up starts centred horizontally just below the bottom edge, at y = -HEIGHT, which
        // is where the tween rises from.
        achievement = new UiAchievement((getJam().getWidth() - UiAchievement.WIDTH) / 2f, -UiAchievement.HEIGHT, event.getAchievement());
        // Rises to 0 in 2 seconds, waits 3, then returns. COMPLETE fires only after the return,
        // which clears the pop-up unless a later unlock has replaced it.
        tweenManager.add(Tween.to(achievement, UiElementAccessor.POSITION_Y, 2).target(0).ease(Quad.INOUT).repeatYoyo(1, 3).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                if (type == TweenCallback.COMPLETE && ((Tween) source).getTarget() == achievement) {
                    achievement = null;
                }
            }
        }));
    }

    @Override
    public void onInfoTextChanged(Object source, InfoTextServiceEvent event) {
        // Parallel timeline: the old label slides out while the new one slides in, each over one
        // second.
        Timeline tl = Timeline.createParallel();
        if (infoText != null) {
            // A target x of minus its width moves the old label fully past the left edge.
            tl = tl.push(Tween.to(infoText, UiElementAccessor.POSITION_X, 1).target(-infoText.getWidth()).ease(TweenEquations.easeOutExpo));
        }
        TweenCallback callback = new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                // On COMPLETE the newest pending label is promoted; if a second change arrives
                // mid-slide, the first timeline's callback promotes that newer label.
                if (nextInfoText != null) {
                    infoText = nextInfoText;
                    nextInfoText = null;
                }
            }
        };
        tl = tl.setCallbackTriggers(TweenCallback.COMPLETE).setCallback(callback);

        // The new label starts at x = jam width, just off the right edge, 650 below the top, with
        // a width that leaves 64 on each side once it arrives at x = 64.
        nextInfoText = new Label(event.getNew(), font, getJam().getWidth(), getJam().getHeight() - 650, getJam().getWidth() - 128);
        nextInfoText.setAlign(Align.center);
        tl = tl.push(Tween.to(nextInfoText, UiElementAccessor.POSITION_X, 1).target(64).ease(TweenEquations.easeOutExpo));
        // Starting it on tweenManager ties the slides to render's updates and to hide's killAll.
        tl.start(tweenManager);

    }
}
