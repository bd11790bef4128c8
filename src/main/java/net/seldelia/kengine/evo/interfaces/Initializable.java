package net.seldelia.kengine.evo.interfaces;

/**
 * Implemented by objects that need a setup step beyond construction, done in initialize().
 */
public interface Initializable {

	/**
	 * Performs additional initialization
	 */
	public void initialize();

}
