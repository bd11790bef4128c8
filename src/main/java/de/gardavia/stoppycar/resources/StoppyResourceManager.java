/*
 * Adds a loader that reads a VehiclePrototype from a file and registers it under the given key
 * with the inherited add, returning add's result.
 */
package de.gardavia.stoppycar.resources;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonValue;

import de.gardavia.stoppycar.entities.VehiclePrototype;

import net.seldelia.kengine.evo.resources.ResourceManager;

public class StoppyResourceManager extends ResourceManager {
    public boolean loadVehiclePrototype(String key, FileHandle file, JsonValue params) {
        VehiclePrototype prototype = VehiclePrototype.loadFromFile(file);

        return add(key, prototype);
    }
}
