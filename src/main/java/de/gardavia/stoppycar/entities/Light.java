/*
 * Draws one light sprite, placed relative to its owning vehicle when there is one. A flashing
 * light keeps a ticker that counts seconds within a repeating cycle: the light is drawn for the
 * first activeDuration of each cycle and hidden for the remaining inactiveDuration. The offset
 * sets where the ticker starts in that cycle, so lights with equal durations can blink out of
 * step. Vehicle decides which light types are rendered, so render here only settles blink timing
 * and position.
 */
package de.gardavia.stoppycar.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.interfaces.Renderable;

/**
 * This class represents a (flashing) light.
 *
 * @see #isFlashing()
 * @see Type
 */
public class Light implements Renderable {

	private Vector2 position;
	private Vehicle vehicle;
	private Type type;
	private boolean flashing;
	private float inactiveDuration;
	private float activeDuration;
	private float offset;
	/**
	 * Seconds into the current active-then-inactive cycle; it starts at the offset.
	 */
	private float ticker;
	private TextureRegion texture;

	@SuppressWarnings("SameParameterValue")
	public Light(TextureRegion texture, float x, float y, boolean flashing, float inactiveDuration,
	             float activeDuration, float offset, Vehicle vehicle, Type type) {
		this.position = new Vector2(x, y);
		this.vehicle = vehicle;
		this.type = type;
		this.flashing = flashing;
		this.inactiveDuration = inactiveDuration;
		this.activeDuration = activeDuration;
		this.offset = offset;
		// Starting at the offset shifts this light's phase, e.g. an offset of 0.5 with 0.5 s on
		// and 0.5 s off begins in the dark half.
		this.ticker = offset;
		this.texture = texture;
	}

	public Light(TextureRegion texture, float x, float y, Vehicle vehicle, Type type) {
		// Non-flashing light with zero durations and offset, drawn on every render call it
		// receives.
		this(texture, x, y, false, 0, 0, 0, vehicle, type);
	}

	@Override
	public void render(SpriteBatch spriteBatch) {
		if (isFlashing()) {
			ticker += GameManager.graphics.getDeltaTime();
			// Wraps the ticker into one cycle, e.g. 0.5 s on, 0.5 s off and a ticker of 2.2 become
			// 0.2.
			while (ticker >= getInactiveDuration() + getActiveDuration()) {
				ticker -= (getInactiveDuration() + getActiveDuration());
			}
		}

		// Visible while the ticker is within the active part, so 0.2 is drawn and 0.7 is not for
		// the durations above.
		if (!isFlashing() || ticker <= getActiveDuration()) {
			float xOff = 0;
			float yOff = 0;

			// x and y are offsets from the vehicle's position; without a vehicle they are
			// absolute.
			if (getVehicle() != null) {
				xOff = getVehicle().getX();
				yOff = getVehicle().getY();
			}

			spriteBatch.draw(getTexture(), getX() + xOff, getY() + yOff);
		}
	}

	public void reset() {
		// Restarts the blink cycle at the phase the offset gives.
		ticker = getOffset();
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public Type getType() {
		return type;
	}

	public float getX() {
		return position.x;
	}

	public void setX(float x) {
		position.x = x;
	}

	public float getY() {
		return position.y;
	}

	public void setY(float y) {
		position.y = y;
	}

	public void setPosition(float x, float y) {
		this.position.x = x;
		this.position.y = y;
	}

	public TextureRegion getTexture() {
		return texture;
	}

	public void setTexture(TextureRegion texture) {
		this.texture = texture;
	}

	/**
	 * Signals if the light is flashing or not.
	 *
	 * @return a boolean value
	 */
	public boolean isFlashing() {
		return flashing;
	}

	public void setFlashing(boolean flashing) {
		this.flashing = flashing;
	}

	public float getInactiveDuration() {
		return inactiveDuration;
	}

	/**
	 * Sets the duration the light is inactive.
	 *
	 * @param inactiveDuration the duration
	 */
	public void setInactiveDuration(float inactiveDuration) {
		this.inactiveDuration = inactiveDuration;
	}

	public float getOffset() {
		return offset;
	}

	/**
	 * Sets the offset. The change is immediately applied to the light.
	 *
	 * @param offset the new offset
	 */
	public void setOffset(float offset) {
		// Moves the ticker by the change in offset so the phase shifts at once, e.g. ticker 0.3,
		// offset 0.1 changed to 0.4 gives ticker 0.6.
		ticker = ticker - this.offset + offset;
		this.offset = offset;
	}

	public float getActiveDuration() {
		return activeDuration;
	}

	public void setActiveDuration(float activeDuration) {
		this.activeDuration = activeDuration;
	}

	enum Type {
		BlinkerLeft, BlinkerRight, BrakeLight, Headlight, SpecialLight
	}
}
