package net.seldelia.kengine.evo.interfaces;

/**
 * Implementations advance their own state by delta; EngineIntro passes it straight to its tween
 * manager.
 */
public interface Updateable {

	/**
	 * Use to update implementing object
	 * @param delta Time passed as delta since last update
	 */
	public void update(float delta);

}
