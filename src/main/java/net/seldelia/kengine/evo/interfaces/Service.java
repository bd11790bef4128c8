/*
 * Marker type for engine services; each must supply Disposable's dispose.
 */
package net.seldelia.kengine.evo.interfaces;

import com.badlogic.gdx.utils.Disposable;

public interface Service extends Disposable {

}
