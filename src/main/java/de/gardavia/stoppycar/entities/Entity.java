package de.gardavia.stoppycar.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import net.seldelia.kengine.evo.interfaces.Renderable;
import net.seldelia.kengine.evo.interfaces.Updateable;

/**
 * A thing in the game world with a position and a texture region. Its size is the region's
 * unless a subclass overrides getWidth/getHeight, and the bounding rectangle follows both.
 */
public abstract class Entity implements Renderable, Updateable {

	private final TextureRegion region;
	private float x, y;
	private final Rectangle boundingRectangle = new Rectangle();

	public Entity(TextureRegion region, float x, float y) {
		this.region = region;
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void translateX(float amount) {
		x += amount;
	}

	public void translateY(float amount) {
		y += amount;
	}

	public float getWidth() {
		return region.getRegionWidth();
	}

	public float getHeight() {
		return region.getRegionHeight();
	}

	public Rectangle getBoundingRectangle() {
		return boundingRectangle.set(getX(), getY(), getWidth(), getHeight());
	}
}
