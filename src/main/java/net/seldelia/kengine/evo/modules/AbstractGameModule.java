/*
 * Supplies default game module behavior. Pause, resume and resize do nothing, and skipping is
 * refused. The cameras, background color and finished flag are plain fields: subclasses fill them
 * through the protected setters, and callers read them back through the module getters.
 */
package net.seldelia.kengine.evo.modules;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;

import net.seldelia.kengine.evo.GameModule;

public abstract class AbstractGameModule implements GameModule {

	private Color background;
	private Camera camera;
	/**
	 * Starts false; a subclass raises it with setFinished once its module is done.
	 */
	private boolean finished;
	private Camera uiCamera;

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public Camera getCamera() {
		return camera;
	}

	protected void setCamera(Camera camera) {
		this.camera = camera;
	}

	@Override
	public Camera getUICamera() {
		return uiCamera;
	}

	protected void setUiCamera(Camera camera) {
		this.uiCamera = camera;
	}

	@Override
	public boolean isFinished() {
		return this.finished;
	}

	protected void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * Subclasses override this to let their module be skipped.
	 */
	@Override
	public boolean isSkippable() {
		return false;
	}

	@Override
	public Color getBackground() {
		return background;
	}

	protected void setBackground(Color background) {
		this.background = background;
	}

}
