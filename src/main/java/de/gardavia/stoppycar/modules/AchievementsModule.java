/*
 * Shows an achievements screen. It has a road background, a plate panel that slides down holding
 * one icon button per listed achievement, and a back button. When the player is signed in to
 * Google Play Games, it also has a button that opens that service's achievements view. show()
 * rebuilds the cameras, plate, buttons and intro timeline every time and hands the module to
 * AchievementsModuleInput. update() drives the timeline. Clicking an icon adds a detail card for
 * that achievement to the plate.
 */
package de.gardavia.stoppycar.modules;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import de.gardavia.stoppycar.interfaces.AdHandler;
import de.gardavia.stoppycar.interfaces.GooglePlayGamesHandler;
import de.gardavia.stoppycar.modules.input.AchievementsModuleInput;
import de.gardavia.stoppycar.player.achievements.Achievement;
import de.gardavia.stoppycar.player.achievements.AchievementRepository;
import de.gardavia.stoppycar.ui.controls.Button;
import de.gardavia.stoppycar.ui.controls.ButtonFactory;
import de.gardavia.stoppycar.ui.controls.Panel;
import de.gardavia.stoppycar.ui.controls.TextButton;
import de.gardavia.stoppycar.ui.controls.UiAchievement;
import de.gardavia.stoppycar.ui.controls.tween.UiElementAccessor;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.LanguageManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

@SuppressWarnings("ConstantConditions")
public class AchievementsModule extends StoppyCarGameModule {
    private TweenManager tweenManager;
    private BitmapFont font;
    private TextButton achievements;
    private Array<Button> buttons;
    private LanguageManager lang;
    private Panel plate;
    private UiAchievement selectedAchievement;
    private TextureRegion road;

    /**
     * Loads only the tween manager, road tile and font here; the plate and buttons are rebuilt in
     * show().
     */
    public AchievementsModule() {
        this.tweenManager = new TweenManager();
        ResourceManager rm = GameManager.getService(ResourceManager.class);
        assert rm != null;
        this.road = rm.get("road#", TextureRegion.class);
        this.font = rm.get("din", BitmapFont.class);
    }

    @Override
    public void show() {
        // Both cameras are shifted by half the viewport so that (0, 0) is the bottom-left corner.
        OrthographicCamera cam = new OrthographicCamera(width, height);
        cam.translate(width / 2f, height / 2f, 0f);
        setCamera(cam);
        OrthographicCamera camUi = new OrthographicCamera(width, height);
        camUi.translate(width / 2f, height / 2f, 0f);
        setUiCamera(camUi);

        ResourceManager rm = GameManager.getService(ResourceManager.class);
        assert rm != null;
        lang = GameManager.getService(LanguageManager.class);
        setBackground(Color.WHITE);

        Skin skin = rm.get("plate", Skin.class);
        // Centered with a margin of 75 on each side, 700 high, and starting 900 below the screen
        // top.
        this.plate = new Panel(skin.getDrawable("plate"), ((getWidth() - (getWidth() - 150f)) / 2f), getHeight() - 900f, getWidth() - 150f, 700f);

        this.buttons = new Array<Button>();

        ButtonFactory buttonFactory = new ButtonFactory();

        TextureRegion region = rm.get("ui#arrow_white_left", TextureRegion.class);
        TextButton back = new TextButton(region, 100, getHeight() / 2 - 700f, lang.get("game.back")) {
            @Override
            public void onClick() {
                backToOrigin();
            }
        };
        back.setAlign(Align.right);
        buttons.add(back);

        // Add achievements
        GooglePlayGamesHandler googlePlayGamesHandler = GameManager.getService(GooglePlayGamesHandler.class);
        if (googlePlayGamesHandler != null && googlePlayGamesHandler.isSignedIn()) {
            TextureRegion rightButtonGPG = rm.get("ui#arrow_white_right_gpg", TextureRegion.class);
            // Created at getWidth() - 100 and then moved left by its own width, so its right edge
            // ends 100 from the right border. Its text is capped at 180 less than the button width
            // and shifted 50 right.
            this.achievements = new TextButton(rightButtonGPG, getWidth() - 100, getHeight() / 2 - 700f, lang.get("game.achievements")) {
                @Override
                public void onClick() {
                    // Fetched again at click time; nothing happens if no service is registered by
                    // then.
                    GooglePlayGamesHandler googlePlayGamesHandler = GameManager.getService(GooglePlayGamesHandler.class);
                    if (googlePlayGamesHandler != null) {
                        googlePlayGamesHandler.showAchievements();
                    }
                }
            };
            this.achievements.setX(this.achievements.getX() - achievements.getWidth());
            this.achievements.setMaxWidth(this.achievements.getWidth() - 180f);
            this.achievements.setTextOffsetX(50f);
            buttons.add(achievements);
        }

        // row steps y down by 140 and wraps after 3. Each wrap moves column, which steps x right
        // by 140. Only listed achievements take a cell. Example: the 4th listed icon gets row 0
        // and column 1, so x = 192 and y = plate height - 180.
        int row = 0;
        int column = 0;
        AchievementRepository repository = GameManager.getService(AchievementRepository.class);
        assert repository != null;
        for (final Achievement achievement : repository.getAll()) {
            if (achievement.isListed()) {
                TextureRegion iconbase = rm.get("achievements#iconbase", TextureRegion.class);
                TextureRegion icondetails = rm.get("achievements#icondetails", TextureRegion.class);
                TextureRegion icon = rm.get("achievements#" + achievement.getIcon(), TextureRegion.class);

                // The y is measured from the plate height, not the screen height. The button goes
                // into the plate as a child and into the module's button list.
                Button btn = new Button(icon, column * 140 + 52, this.plate.getHeight() - 180f - (row * 140)){
                    @Override
                    public void renderUI(SpriteBatch batch) {
                        // A copy is taken so the saved value stays the same whatever setColor
                        // later does to the batch.
                        Color originalColor = new Color(batch.getColor());
                        if (achievement.isAchieved()) {
                            batch.setColor(achievement.getLevel().getColor());
                        } else {
                            // sub() changes a Color in place, so it works on a copy and leaves the
                            // level's color untouched. A level color of (0.8, 0.6, 0.4, 1) becomes
                            // (0.6, 0.4, 0.2, 1), with alpha unchanged.
                            Color color = new Color(achievement.getLevel().getColor());
                            color.sub(0.2f, 0.2f, 0.2f, 0.f);
                            batch.setColor(color);
                        }
                        // Layers are drawn at one spot in order: the tinted base, then the detail
                        // overlay, then the button's background region.
                        batch.draw(iconbase, getX(), getY());
                        batch.setColor(originalColor);
                        if (!achievement.isAchieved()) {
                            // For locked achievements, details and icon are drawn in 75% gray.
                            // Achieved ones use the restored batch color.
                            batch.setColor(0.75f, 0.75f, 0.75f, 1f);
                        }
                        batch.draw(icondetails, getX(), getY());
                        batch.draw(getBackground(), getX(), getY());
                        if (!achievement.isAchieved()) {
                            batch.setColor(originalColor);
                        }
                    }

                    @Override
                    public void onClick() {
                        // Every click builds a new card, centered horizontally on the plate at y
                        // 40, and adds it as a plate child. selectedAchievement then refers to the
                        // newest card.
                        selectedAchievement = new UiAchievement((plate.getWidth() - UiAchievement.WIDTH) / 2, 40, achievement);
                        plate.addChild(selectedAchievement);
                    }
                };
                this.plate.addChild(btn);
                buttons.add(btn);

                row++;
                if (row >= 3) {
                    column++;
                    row = 0;
                }
            }
        }

        GameManager.input.setInputProcessor(new AchievementsModuleInput(this));
        // Advertisement
        AdHandler adHandler = GameManager.getService(AdHandler.class);
        // The ad service is optional, so this screen works without one.
        if (adHandler != null) {
            adHandler.showBottomBanner(false);
            adHandler.showTopBanner(true);
        }

        // Animations
        Timeline timeline = Timeline.createSequence();
        timeline = timeline.beginSequence();
        timeline = timeline.push(Tween.set(back, UiElementAccessor.POSITION_X).target(-back.getWidth()));
        timeline = timeline.push(Tween.set(this.achievements, UiElementAccessor.POSITION_X).target(getWidth()));
        timeline = timeline.end();
        timeline = timeline.beginParallel();
        timeline = timeline.push(Tween.from(this.plate, UiElementAccessor.POSITION_Y, 1f).target(getHeight()).ease(TweenEquations.easeOutExpo));
        timeline = timeline.push(Tween.to(back, UiElementAccessor.POSITION_X, 1f).delay(0.4f).target(back.getX()).ease(TweenEquations.easeOutExpo));
        if (this.achievements != null) {
            timeline = timeline.push(Tween.to(this.achievements, UiElementAccessor.POSITION_X, 1f).delay(0.3f).target(this.achievements.getX()).ease(TweenEquations.easeOutExpo));
        }
        timeline = timeline.end();
        timeline.start(tweenManager);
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

        // The road tiles are drawn opaque, and blending is restored before end().
        batch.disableBlending();
        // Stacks the tile upward from y = 0 until the screen height is covered. The last tile may
        // overhang the top.
        for (int i = 0; i < getHeight(); i += road.getRegionHeight()) {
            batch.draw(road, 0, i);
        }
        batch.enableBlending();

        batch.end();
    }

    @Override
    public void renderUI(SpriteBatch batch) {
        batch.begin();

        this.plate.renderUI(batch);

        // The list holds the back button, the optional achievements button, then one button per
        // listed achievement.
        for (Button button : getButtons()) {
            if (button != null)
                button.renderUI(batch);
        }
        batch.end();

    }

    @Override
    public void update(float delta) {
        // Advances the intro timeline; without this call nothing slides in.
        tweenManager.update(delta);
    }

    /**
     * Returns a new array copied from the button list on each call.
     */
    public Button[] getButtons() {
        return buttons.toArray(Button.class);
    }

    @Override
    public boolean isSkippable() {
        return true;
    }

}
