package de.gardavia.stoppycar.modules.input;

import com.badlogic.gdx.InputAdapter;

/**
 * Base of each module's input processor: it holds the module the input acts on. Every callback
 * returns false (not handled) unless a subclass overrides it.
 */
public abstract class Input<M> extends InputAdapter {

	protected final M module;

	public Input(M module) {
		this.module = module;
	}
}
