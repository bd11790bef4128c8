package net.seldelia.kengine.evo.interfaces;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * This pass is separate from render() so UI can be drawn on top of world objects.
 */
public interface RenderableUI {

	/**
	 * Used to render implementing object on top of other objects
	 * @param batch SpriteBatch to use for rendering
	 */
	public void renderUI(SpriteBatch batch);

}
