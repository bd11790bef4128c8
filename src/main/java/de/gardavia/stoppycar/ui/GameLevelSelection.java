/*
 * Builds and animates a level-picker screen for the traffic game. show() lays out numbered level
 * buttons in a three-column grid and adds three arrow buttons, keeping them all in one array, then
 * starts an entrance animation. render() advances the inherited tween manager and draws the title
 * and buttons. touchDown() converts screen pixels into the game's coordinate space and clicks the
 * first button that contains the point. show() must run before render() or touchDown(), since both
 * use the title and array it creates.
 */
package de.gardavia.stoppycar.ui;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import de.gardavia.stoppycar.interfaces.AdHandler;
import de.gardavia.stoppycar.modules.MainModule;
import de.gardavia.stoppycar.modules.ModuleManager;
import de.gardavia.stoppycar.modules.TrafficJam;
import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.ui.controls.Button;
import de.gardavia.stoppycar.ui.controls.ButtonFactory;
import de.gardavia.stoppycar.ui.controls.Label;
import de.gardavia.stoppycar.ui.controls.TextButton;
import de.gardavia.stoppycar.ui.controls.tween.UiElementAccessor;

import net.seldelia.kengine.evo.GameLauncher;
import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.LanguageManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

public class GameLevelSelection extends AbstractGameUi {

    /**
     * Holds the level buttons at indices 0 to n-1, then car selection, back and tutorial in the
     * last three slots; initTween() depends on those three fixed positions.
     */
    private TextButton[] buttons;
    private Label title;

    public GameLevelSelection(TrafficJam jam) {
        super(jam, 0f, 0f, 0f, 0f);
    }

    @Override
    public void show() {
        ResourceManager rm = GameManager.getService(ResourceManager.class);
        LanguageManager lang = GameManager.getService(LanguageManager.class);
        ButtonFactory buttonFactory = new ButtonFactory();
        PlayerProfile playerProfile = GameManager.getService(PlayerProfile.class);

        assert rm != null;
        assert lang != null;
        assert playerProfile != null;

        BitmapFont font = rm.get("din_big", BitmapFont.class);
        // The title Y is clamped to the screen height. For a height of 1920 it is (1620 / 2) + 580
        // = 1390, but for a height of 600 the formula gives 730, so it is capped at 600.
        title = new Label(lang.get("game.level.selection"), font,
                0, Math.min(getJam().getHeight(), (getJam().getHeight() - 300f) / 2f + 280f + 300f), getJam().getWidth());
        title.setAlign(Align.center);
        title.setColor(TrafficJam.UI_COLOR_FOREGROUND);
        title.setScale(0.5f);

        // Shows between one and nine level buttons, plus three fixed buttons. An unlocked level of
        // 0 gives 1 + 3 = 4 slots; an unlocked level of 12 gives 9 + 3 = 12.
        buttons = new TextButton[Math.max(1, Math.min(playerProfile.getUnlockedLevel(), 9)) + 3];
        float centerX = (getJam().getWidth() / 2f);
        float centerY = getJam().getHeight() / 2f;
        for (int i = 0; i < buttons.length - 3; i++) {
            String text = String.valueOf(i + 1);
            // Column i % 3 places the button at centerX - 300, centerX or centerX + 300, and each
            // row i / 3 moves it 200 lower, starting 200 above centerY. For i = 4 that is column
            // 1, row 1, which is the exact screen centre. Levels are numbered from 1 because the
            // tutorial uses 0.
            TextButton button = buttonFactory.createTextButton(text, "ui#level_sign",
                    (i % 3) * 300 + centerX - 300, centerY - (i / 3) * 200 + 200, getButtonAction(i + 1));
            // The factory positions the button by its corner, so subtracting half the width and
            // height centres it on the grid point.
            button.setX(button.getX() - (button.getWidth() / 2f));
            button.setY(button.getY() - (button.getHeight() / 2f));
            button.setFont(rm.get("din_arrow_big", BitmapFont.class));
            button.setFontColor(Color.WHITE);
            button.setAlign(Align.center);
            buttons[i] = button;
        }

        TextButton carSettings = buttonFactory.createTextButton(lang.get("car.selection"),
                "ui#arrow_white_right", getJam().getWidth() - 100, getJam().getHeight() / 2f - 550, getButtonAction("car.selection"));
        // Shifting left by the button's own width puts its right edge at width - 100, mirroring
        // the left-side buttons that start at x = 100.
        carSettings.setX(carSettings.getX() - carSettings.getWidth());
        buttons[buttons.length - 3] = carSettings;

        TextButton back = buttonFactory.createTextButton(lang.get("game.back"),
                "ui#arrow_white_left", 100, getJam().getHeight() / 2f - 700, getButtonAction("back"));
        back.setAlign(Align.right);
        buttons[buttons.length - 2] = back;

        TextButton tutorial = buttonFactory.createTextButton(lang.get("game.tutorial"),
                "ui#arrow_white_right", getJam().getWidth() - 100, getJam().getHeight() / 2f - 700, getButtonAction(0));
        tutorial.setX(tutorial.getX() - tutorial.getWidth());
        buttons[buttons.length - 1] = tutorial;

        initTween();
    }

    public Runnable getButtonAction(final String action) {
        return new Runnable() {
            @Override
            public void run() {
                GameLauncher launcher = GameManager.getService(GameLauncher.class);
                ModuleManager moduleManager = GameManager.getService(ModuleManager.class);

                assert launcher != null;
                assert moduleManager != null;

                // Any other string, such as an unrecognised key, does nothing.
                switch (action) {
                    case "back":
                        launcher.setGameModule(moduleManager.get(MainModule.class));
                        AdHandler adHandler = GameManager.getService(AdHandler.class);
                        // random is 0, 1 or 2, so an interstitial is shown about one time in
                        // three, and only when an AdHandler service exists. The module switch
                        // above happens in every case.
                        int random = (int) (Math.random() * 3);
                        if (random == 0 && adHandler != null) {
                            adHandler.showInterstitial(true);
                        }
                        break;
                    case "car.selection":
                        getJam().setState(TrafficJam.State.CarSelection);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void hide() {
    }

    @Override
    public void render(SpriteBatch batch) {
        // Tweens are advanced before drawing, so this frame uses positions updated by the elapsed
        // delta time.
        tweenManager.update(GameManager.graphics.getDeltaTime());
        title.renderUI(batch);
        for (Button button : getButtons()) {
            button.renderUI(batch);
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Screen Y grows downward while game Y grows upward, so Y is flipped before scaling. With
        // a screen height of 1000, screenY 250 maps to 0.75 of the jam height.
        float x = ((float) screenX / GameManager.graphics.getWidth()) *
                getJam().getWidth();
        float y = ((float) (GameManager.graphics.getHeight() - screenY) / GameManager.graphics.getHeight()) *
                getJam().getHeight();

        // The base class gets the touch first; buttons are tested only if it declines, and the
        // first button hit wins.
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

    /**
     * Returns the live array itself.
     */
    public Button[] getButtons() {
        return buttons;
    }

    public Runnable getButtonAction(final int action) {
        return new Runnable() {
            @Override
            public void run() {
                // The level is initialised before the state switch, so it is ready when the Game
                // state takes over.
                getJam().initializeLevel(action);
                getJam().setState(TrafficJam.State.Game);
            }
        };
    }

    /**
     * The sequence first snaps the buttons off screen, then the parallel block slides them back.
     * Each target(getX()) is read while the timeline is being built, before any set has run, so it
     * captures the laid-out position.
     */
    private void initTween() {
        Button rightDown = buttons[buttons.length - 3];
        Button leftUp = buttons[buttons.length - 2];
        Button rightUp = buttons[buttons.length - 1];

        Timeline timeline = Timeline.createSequence().beginSequence();

        timeline = timeline.push(Tween.set(leftUp, UiElementAccessor.POSITION_X).target(-leftUp.getWidth()));
        timeline = timeline.push(Tween.set(rightUp, UiElementAccessor.POSITION_X).target(getJam().getWidth()));
        timeline = timeline.push(Tween.set(rightDown, UiElementAccessor.POSITION_X).target(getJam().getWidth()));
        for (int i = 0; i < buttons.length - 3; i++) {
            timeline = timeline.push(Tween.set(buttons[i], UiElementAccessor.POSITION_X).target(getJam().getWidth()));
        }

        timeline = timeline.end().beginParallel();

        // Tween.from starts the title at the top edge and eases it down to the Y set in show().
        timeline = timeline.push(Tween.from(title, UiElementAccessor.POSITION_Y, 1).target(getJam().getHeight()).ease(TweenEquations.easeOutExpo));
        timeline = timeline.push(Tween.to(leftUp, UiElementAccessor.POSITION_X, 1).delay(.1f)
                .target(leftUp.getX()).ease(TweenEquations.easeOutExpo));
        timeline = timeline.push(Tween.to(rightUp, UiElementAccessor.POSITION_X, 1)
                .target(rightUp.getX()).ease(TweenEquations.easeOutExpo));
        timeline = timeline.push(Tween.to(rightDown, UiElementAccessor.POSITION_X, 1).delay(.3f)
                .target(rightDown.getX()).ease(TweenEquations.easeOutExpo));
        for (int i = 0; i < buttons.length - 3; i++) {
            // Delays stagger the buttons by column and then by row. For i = 4: 0.2 + 0.1 + 0.3 =
            // 0.6 s.
            timeline = timeline.push(Tween.to(buttons[i], UiElementAccessor.POSITION_X, 1)
                    .delay((i % 3) * 0.2f + (i / 3) * .1f + .3f)
                    .target(buttons[i].getX()).ease(TweenEquations.easeOutExpo));
        }

        timeline.end().start(tweenManager);
    }
}
