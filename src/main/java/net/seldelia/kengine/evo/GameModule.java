package net.seldelia.kengine.evo;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Disposable;

import net.seldelia.kengine.evo.interfaces.Renderable;
import net.seldelia.kengine.evo.interfaces.RenderableUI;
import net.seldelia.kengine.evo.interfaces.Updateable;

/**
 * A game module
 * <p>
 * The {@link GameLauncher} displays the {@link GameModule} on the screen
 * </p>
 * 
 */
public interface GameModule extends Disposable, Renderable, RenderableUI,
		Updateable {
	/**
	 * Resize this screen
	 * 
	 * @param width
	 *            The width
	 * @param height
	 *            The height
	 */
	public void resize(final int width, final int height);

	/**
	 * Pause this screen
	 */
	public void pause();

	/**
	 * Resume the screen
	 */
	public void resume();

	/**
	 * Return <code>true</code> if the screen is skippable.
	 * 
	 * @return <code>true</code> if the screen can be skipped
	 */
	public boolean isSkippable();

	/**
	 * Return <code>true</code> when the screen finished
	 * 
	 * @return <code>true</code> when the screen finished
	 */
	public boolean isFinished();

	/**
	 * Set onscreen
	 */
	public void show();

	/**
	 * Remove from screen
	 */
	public void hide();

	/**
	 * Return the MainScreen camera. Can be null.
	 * 
	 * @return The camera
	 */
	public Camera getCamera();

	/**
	 * Return the UI camera. Can be null.
	 * 
	 * @return The camera
	 */
	public Camera getUICamera();

	/**
	 * The background color or <code>null</code> for leave it off the current
	 * screen state
	 * <p>
	 * Notes: Can be null
	 * </p>
	 * 
	 * @return The background color or <code>null</code> for leave it off the
	 *         current screen state
	 */
	public Color getBackground();
}
