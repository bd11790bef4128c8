/*
 * Shows an about screen with a tiled road background, a plate panel carrying an info sign and the
 * localized about text, and a back button that calls backToOrigin(). The constructor loads
 * textures, font and plate. show() sets up cameras, the button list, input, ads and a one-second
 * intro timeline. update() must run every frame for that timeline to move.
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
import de.gardavia.stoppycar.modules.input.AboutModuleInput;
import de.gardavia.stoppycar.ui.controls.Button;
import de.gardavia.stoppycar.ui.controls.Panel;
import de.gardavia.stoppycar.ui.controls.TextButton;
import de.gardavia.stoppycar.ui.controls.tween.UiElementAccessor;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.LanguageManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

@SuppressWarnings("ConstantConditions")
public class AboutModule extends StoppyCarGameModule {
    private Array<Button> buttons;
    private LanguageManager lang;
    private TextureRegion road;
    private TextureRegion infoSign;
    private BitmapFont font;
    private Panel plate;
    private TweenManager tweenManager;

    /**
     * Loads assets once per instance. The plate is built only if the "plate" skin is available;
     * show() tries again if it is not.
     */
    public AboutModule() {
        ResourceManager rm = GameManager.getService(ResourceManager.class);
        assert rm != null;
        road = rm.get("road#", TextureRegion.class);
        infoSign = rm.get("ui#info", TextureRegion.class);
        font = rm.get("din_small", BitmapFont.class);

        Skin skin = rm.get("plate", Skin.class);
        if (skin != null) {
            // The x works out to 75 and the width to screen width minus 150, which centers the
            // plate. On a 720-wide screen it spans 75 to 645.
            plate = new Panel(skin.getDrawable("plate"), ((getWidth() - (getWidth() - 150f)) / 2f), getHeight() - 900f, getWidth() - 150f, 700f);
        }

        tweenManager = new TweenManager();
    }

    @Override
    public void show() {
        // Each camera is shifted by half its viewport so that (0, 0) is the bottom-left corner,
        // matching the positions used below.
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
        // Rebuilt on every show, so buttons from an earlier visit are not kept.
        buttons = new Array<Button>();

        TextureRegion region = rm.get("ui#arrow_white_left", TextureRegion.class);
        final TextButton back = new TextButton(region, 100, getHeight() / 2 - 700f, lang.get("game.back")) {
            @Override
            public void onClick() {
                backToOrigin();
            }
        };
        back.setAlign(Align.right);
        buttons.add(back);

        // Set input processor
        GameManager.input.setInputProcessor(new AboutModuleInput(this));

        // Advertisement
        AdHandler adHandler = GameManager.getService(AdHandler.class);
        if (adHandler != null) {
            adHandler.showBottomBanner(false);
            adHandler.showTopBanner(true);
        }

        if (plate == null) {
            Skin skin = GameManager.getService(ResourceManager.class).get("plate", Skin.class);
            if (skin != null) {
                plate = new Panel(skin.getDrawable("plate"), ((getWidth() - (getWidth() - 150f)) / 2f), getHeight() - 900f, getWidth() - 150f, 700f);
            }
        }

        // First the back button is parked just off the left edge. Then, in parallel, the plate
        // drops in from the top edge while the button slides back. back.getX() is read while the
        // timeline is built, before the set step runs, so the button returns to its laid-out x of
        // 100.
        Timeline timeline = Timeline.createSequence();
        timeline = timeline.beginSequence();
        timeline = timeline.push(Tween.set(back, UiElementAccessor.POSITION_X).target(-back.getWidth()));
        timeline = timeline.end();
        timeline = timeline.beginParallel();
        timeline = timeline.push(Tween.from(plate, UiElementAccessor.POSITION_Y, 1f).target(getHeight()).ease(TweenEquations.easeOutExpo));
        timeline = timeline.push(Tween.to(back, UiElementAccessor.POSITION_X, 1f).target(back.getX()).ease(TweenEquations.easeOutExpo));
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
        // The road tiles are drawn opaque. Blending is switched back on before end() so later
        // drawing blends normally.
        batch.disableBlending();
        // Stacks the tile upward from y = 0 until the screen height is covered. A 256-high tile on
        // a 1280-high screen is drawn at 0, 256, 512, 768 and 1024.
        for (int i = 0; i < getHeight(); i += road.getRegionHeight()) {
            batch.draw(road, 0, i);
        }
        batch.enableBlending();
        batch.end();
    }

    @Override
    public void renderUI(SpriteBatch batch) {
        batch.begin();

        float width = plate.getWidth();
        float height = plate.getHeight();
        float x = plate.getX();
        float y = plate.getY();
        plate.renderUI(batch);

        // The sign sits 25 left of the plate, with its top edge 25 above the plate's top, so it
        // overlaps the corner.
        batch.draw(infoSign, x - 25f, y + height - infoSign.getRegionHeight() + 25f);
        // Wrapped to the plate width minus 20 and centered, starting 10 in from the left and 20
        // below the plate top.
        font.draw(batch, lang.get("about.text"), x + 10f, y + height - 20f, width - 20f, Align.center, true);

        for (Button button : getButtons()) {
            button.renderUI(batch);
        }

        batch.end();
    }

    @Override
    public void update(float delta) {
        // Advances the intro timeline; without this call the animation never moves.
        tweenManager.update(delta);
    }

    /**
     * Returns a new array copied from the list on each call.
     */
    public Button[] getButtons() {
        return buttons.toArray(Button.class);
    }

    @Override
    public boolean isSkippable() {
        return true;
    }
}
