/*
 * Base for in-game overlay screens drawn over a traffic jam. The constructor builds a skinned
 * plate panel from the resource service and attaches a jam sign image to it as a child, and render
 * draws only that plate. Subclasses replace or remove the sign with setSign, resize the plate with
 * setPlateHeight, and supply show and hide. Every input callback returns false, so events pass
 * through unless a subclass overrides them.
 */
package de.gardavia.stoppycar.ui;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import de.gardavia.stoppycar.modules.TrafficJam;
import de.gardavia.stoppycar.ui.controls.Image;
import de.gardavia.stoppycar.ui.controls.Panel;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.interfaces.Renderable;
import net.seldelia.kengine.evo.resources.ResourceManager;

public abstract class AbstractGameUi implements Renderable, InputProcessor {
	private TrafficJam jam;
	private Panel plate;
	private Image sign;

	/**
	 * Created by the constructor, but nothing here updates it, so a subclass that starts tweens on
	 * it has to call update itself.
	 */
	protected TweenManager tweenManager;

	/**
	 * Base Ui
	 *
	 * @param jam Verkehrsbehinderung
	 */
	public AbstractGameUi(TrafficJam jam, float x, float y, float width, float height) {
		this.jam = jam;

		ResourceManager rm = GameManager.getService(ResourceManager.class);
		assert rm != null;
		Skin skin = rm.get("plate", Skin.class);

		plate = new Panel(skin.getDrawable("plate"), x, y, width, height);

		TextureRegion sign = rm.get("ui#jam", TextureRegion.class);
		// The sign sits 25 units left of the plate's edge, with its top 25 units above the plate's
		// top. For a height of 600 and a region 200 high, y is 425.
		this.sign = new Image(sign, -25, height - sign.getRegionHeight() + 25);
		plate.addChild(this.sign);

		tweenManager = new TweenManager();
	}

	/**
	 * rendert dieses UI Element
	 *
	 * @param batch ihr Zeichenstift
	 */
	@Override
	public void render(SpriteBatch batch) {
		getPlate().renderUI(batch);
	}

	public Panel getPlate() {
		return plate;
	}

	/**
	 * Höhe der Grafik verändern und Schild entsprechend positionieren
	 *
	 * @param height neue Höhe
	 */
	public void setPlateHeight(float height) {
		plate.setHeight(height);
		if (sign != null) {
			// Recomputed from the plate's y so the sign keeps its 25-unit overhang above the new
			// top. For plate y 100, height 600 and sign height 200, y is 525.
			sign.setY(plate.getY() + height - sign.getHeight() + 25);
		}
	}

	public Image getSign() {
		return sign;
	}

	/**
	 * Schild setzen
	 *
	 * @param sign das Schild
	 */
	public void setSign(Image sign) {
		// Passing null only detaches the current sign, and setPlateHeight then skips repositioning
		// it.
		if (this.sign != null) {
			plate.removeChild(this.sign);
		}

		if (sign != null) {
			plate.addChild(sign);
		}

		this.sign = sign;
	}

	public TrafficJam getJam() {
		return jam;
	}

	@Override
	public boolean keyDown(int keycode) {
		// None of these callbacks consumes input; subclasses override the ones they handle.
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * UI ausblenden
	 */
	public abstract void hide();

	/**
	 * Animation für die Einblendung
	 */
	public abstract void show();
}
