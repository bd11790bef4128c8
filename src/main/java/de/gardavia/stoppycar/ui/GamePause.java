/*
 * Pause overlay drawn over the running game. show() builds a pause button and five text buttons
 * and starts their entrance animations. render() first draws the Game state's UI, so the paused
 * scene stays visible, then advances this class's tween manager and draws the buttons. touchDown()
 * maps screen coordinates and clicks the first button that contains the point. Actions resume
 * play, record the run and move to results, or switch to the settings, stats or achievements
 * modules.
 */
package de.gardavia.stoppycar.ui;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import de.gardavia.stoppycar.modules.AchievementsModule;
import de.gardavia.stoppycar.modules.ModuleManager;
import de.gardavia.stoppycar.modules.SettingsModule;
import de.gardavia.stoppycar.modules.StatsModule;
import de.gardavia.stoppycar.modules.TrafficJam;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.ui.controls.Button;
import de.gardavia.stoppycar.ui.controls.ButtonFactory;
import de.gardavia.stoppycar.ui.controls.TextButton;
import de.gardavia.stoppycar.ui.controls.tween.UiElementAccessor;

import net.seldelia.kengine.evo.GameLauncher;
import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.LanguageManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

public class GamePause extends AbstractGameUi {
    /**
     * This field has the same name as the one GameLevelSelection inherits, so every tween
     * reference in this class uses this separate instance.
     */
    private TweenManager tweenManager = new TweenManager();

    private Button pause;
    private TextButton resume;
    private TextButton settings;
    private TextButton score;
    private TextButton achievements;
    private TextButton exit;

    public GamePause(TrafficJam jam) {
        super(jam, 0f, 0f, 0f, 0f);
    }

    @Override
    public void show() {
        ResourceManager rm = GameManager.getService(ResourceManager.class);
        LanguageManager lang = GameManager.getService(LanguageManager.class);
        ButtonFactory buttonFactory = new ButtonFactory();

        assert rm != null;
        assert lang != null;

        // The pause button sits at the bottom right with y = 10; after the shift below, its right
        // edge is at width - 55. Tapping it resumes, just like the resume button.
        pause = buttonFactory.createButton("ui#pause_bottom",
                getJam().getWidth() - 55, 10, getButtonAction("resume"));
        pause.setX(pause.getX() - pause.getWidth());
        resume = buttonFactory.createTextButton(lang.get("game.resume"), "ui#arrow_blue_big",
                getJam().getWidth() / 2f, getJam().getHeight() / 2f - 400, getButtonAction("resume"));
        resume.setX(resume.getX() - (resume.getWidth() / 2f));
        resume.setFont(rm.get("din_arrow_big", BitmapFont.class));
        resume.setFontColor(Color.WHITE);
        // Limits the label to 330 units less than the button's width.
        resume.setMaxWidth(resume.getWidth() - 330);

        score = buttonFactory.createTextButton(lang.get("game.score"),
                "ui#arrow_white_left", 100, getJam().getHeight() / 2f - 550, getButtonAction("score"));
        score.setAlign(Align.right);

        achievements = buttonFactory.createTextButton(lang.get("game.achievements"),
                "ui#arrow_white_right", getJam().getWidth() - 100, getJam().getHeight() / 2f - 550, getButtonAction("achievements"));
        achievements.setX(achievements.getX() - achievements.getWidth());

        exit = buttonFactory.createTextButton(lang.get("game.exit"),
                "ui#arrow_white_left", 100, getJam().getHeight() / 2f - 700, getButtonAction("quit"));
        exit.setAlign(Align.right);

        settings = buttonFactory.createTextButton(lang.get("game.settings"),
                "ui#arrow_white_right", getJam().getWidth() - 100, getJam().getHeight() / 2f - 700, getButtonAction("settings"));
        settings.setX(settings.getX() - settings.getWidth());

        initTween();

        // Added outside the timeline and started at once, it rises from below the screen: a
        // 70-unit-high button starts at y = -50 and eases up to y = 10.
        tweenManager.add(Tween.from(pause, UiElementAccessor.POSITION_Y, 1).target(-pause.getHeight() / 1.4f).start());
    }

    @Override
    public void hide() {
        // Killing the tweens stops any unfinished entrance animation from a previous show() moving
        // buttons after the overlay closes.
        tweenManager.killAll();
    }

    @Override
    public void render(SpriteBatch batch) {
        // The Game state may have no UI, in which case only the overlay is drawn.
        AbstractGameUi gameUi = getJam().getStateUi(TrafficJam.State.Game);
        if (gameUi != null) {
            gameUi.render(batch);
        }
        tweenManager.update(GameManager.graphics.getDeltaTime());
        for (Button button : getButtons()) {
            button.renderUI(batch);
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        float x = ((float) screenX / GameManager.graphics.getWidth()) *
                getJam().getWidth();
        float y = ((float) (GameManager.graphics.getHeight() - screenY) / GameManager.graphics.getHeight()) *
                getJam().getHeight();

        if (!super.touchDown(screenX, screenY, pointer, button)) {
            for (Button btn : getButtons()) {
                if (btn.contains(x, y)) {
                    btn.doClick();
                    return true;
                }
            }
            return false;
        }

        return true;
    }

    public Button[] getButtons() {
        // Builds a new array on every call. The order sets click priority in touchDown(), with
        // pause tested first.
        return new Button[] {
                pause, resume, settings, score, achievements, exit
        };
    }

    public Runnable getButtonAction(final String action) {
        return new Runnable() {
            @Override
            public void run() {
                GameLauncher launcher = GameManager.getService(GameLauncher.class);
                ModuleManager moduleManager = GameManager.getService(ModuleManager.class);

                assert launcher != null;
                assert moduleManager != null;

                switch (action) {
                    case "resume":
                        getJam().setState(TrafficJam.State.Game);
                        break;
                    case "quit":
                        // The statistics are updated and saved before switching to Result, so the
                        // result screen sees the finished run.
                        PlayerProfile playerProfile = GameManager.getService(PlayerProfile.class);
                        assert playerProfile != null;
                        playerProfile.updateHighScore();
                        playerProfile.updateTotalScore();
                        playerProfile.updateTotalDistance();
                        playerProfile.addAttempt();
                        playerProfile.save();
                        getJam().setState(TrafficJam.State.Result);
                        break;
                    case "settings":
                        // Each module switch sets keep-alive on the jam first, so the flag is in
                        // place before setGameModule() runs.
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
                    default:
                        break;
                }
            }
        };
    }

    private void initTween() {
        Button main = resume;
        Button leftUp = score;
        Button leftDown = exit;
        Button rightUp = achievements;
        Button rightDown = settings;

        // The snap phase moves the side buttons just past the left or right edge. As in level
        // selection, the targets below read the positions set in show() because the snaps have not
        // run yet.
        Timeline timeline = Timeline.createSequence().beginSequence();

        timeline = timeline.push(Tween.set(leftUp, UiElementAccessor.POSITION_X).target(-leftUp.getWidth()));
        if (leftDown != null) {
            timeline = timeline.push(Tween.set(leftDown, UiElementAccessor.POSITION_X).target(-leftDown.getWidth()));
        }
        timeline = timeline.push(Tween.set(rightUp, UiElementAccessor.POSITION_X).target(getJam().getWidth()));
        timeline = timeline.push(Tween.set(rightDown, UiElementAccessor.POSITION_X).target(getJam().getWidth()));

        timeline = timeline.end().beginParallel();

        // The resume button rises from below the screen over 1.5 s, half a second longer than the
        // side buttons.
        timeline = timeline.push(Tween.from(main, UiElementAccessor.POSITION_Y, 1.5f).target(-main.getHeight()).ease(TweenEquations.easeOutExpo));
        // The staggered delays bring the side buttons in as right-lower at 0.3 s, left-lower at
        // 0.4 s, right-upper at 0.5 s and left-upper at 0.6 s.
        timeline = timeline.push(Tween.to(leftUp, UiElementAccessor.POSITION_X, 1)
                .delay(.6f).target(leftUp.getX()).ease(TweenEquations.easeOutExpo));
        if (leftDown != null) {
            timeline = timeline.push(Tween.to(leftDown, UiElementAccessor.POSITION_X, 1)
                    .delay(0.4f).target(leftDown.getX()).ease(TweenEquations.easeOutExpo));
        }
        timeline = timeline.push(Tween.to(rightUp, UiElementAccessor.POSITION_X, 1)
                .delay(0.5f).target(rightUp.getX()).ease(TweenEquations.easeOutExpo));
        timeline = timeline.push(Tween.to(rightDown, UiElementAccessor.POSITION_X, 1)
                .delay(0.3f).target(rightDown.getX()).ease(TweenEquations.easeOutExpo));

        timeline.end().start(tweenManager);
    }
}
