/*
 * Shows the start-of-level plate with a centred hint and a looping brake animation beneath it. The
 * plate is centred on the jam, and show() drops it in from the top with a one-second ease-out.
 * show() must run before render(), because the language manager that render() needs is fetched
 * there.
 */
package de.gardavia.stoppycar.ui;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import de.gardavia.stoppycar.modules.TrafficJam;
import de.gardavia.stoppycar.ui.controls.Panel;
import de.gardavia.stoppycar.ui.controls.tween.UiElementAccessor;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.graphics.Animation;
import net.seldelia.kengine.evo.resources.LanguageManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

public class GameIntro extends AbstractGameUi {

	private LanguageManager lang;

	private BitmapFont font;

	private Animation brake;

	public GameIntro(TrafficJam jam) {
		super(jam, (jam.getWidth() - (jam.getWidth() - 150)) / 2, (jam.getHeight() - 350) / 2, jam.getWidth() - 150, 350);

		ResourceManager rm = GameManager.getService(ResourceManager.class);

		assert rm != null;

		this.font = rm.get("din", BitmapFont.class);
		this.font.setColor(TrafficJam.UI_COLOR_FOREGROUND);

		this.brake = rm.get("brake", Animation.class);
		// The animation is switched on once here, and render() advances it by the frame time.
		this.brake.setAnimated(true);
	}

	@Override
	public void show() {
		this.lang = GameManager.getService(LanguageManager.class);

		Timeline timeline = Timeline.createSequence();
		timeline = timeline.beginParallel();

		timeline.push(
				Tween.from(this.getPlate(), UiElementAccessor.POSITION_Y, 1)
						.target(this.getJam().getHeight())
						.ease(TweenEquations.easeOutExpo)
		);

		timeline.end();
		timeline.start(this.tweenManager);
	}

	@Override
	public void hide() { }

	@Override
	public void render(SpriteBatch batch) {
		Panel plate = this.getPlate();

		this.brake.update(GameManager.graphics.getDeltaTime());

		super.render(batch);

		String text;
		GlyphLayout layout;

		text = this.lang.get("info.touch_to_break");
		layout = new GlyphLayout(this.font, text);
		// The hint is centred horizontally and placed 64 above the plate's vertical centre.
		this.font.draw(batch, text, plate.getX() + (plate.getWidth() - layout.width) / 2, plate.getY() + (plate.getHeight() + layout.height) / 2 + 64);

		// The current brake frame is centred horizontally and drawn 64 below the plate's vertical
		// centre, so it sits under the hint.
		batch.draw(this.brake.getRegion(), plate.getX() + (plate.getWidth() - this.brake.getRegion().getRegionWidth()) / 2, plate.getY() + (plate.getHeight() - this.brake.getRegion().getRegionHeight()) / 2 - 64);
    }
}
