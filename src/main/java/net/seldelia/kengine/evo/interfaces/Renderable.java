package net.seldelia.kengine.evo.interfaces;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The caller supplies the batch; EngineIntro's implementation calls begin() and end() on it
 * itself.
 */
public interface Renderable {

	/**
	 * Used to render implementing object
	 * @param batch SpriteBatch to use for rendering
	 */
	public void render(SpriteBatch batch);

}
