/*
 * Registry that holds at most one module per exact class and serves as a shared service for the
 * other modules. Lookups compare getClass() exactly, so a subclass instance never matches a
 * request for its parent class.
 */
package de.gardavia.stoppycar.modules;

import com.badlogic.gdx.utils.Array;

import net.seldelia.kengine.evo.GameModule;
import net.seldelia.kengine.evo.interfaces.Service;

public class ModuleManager implements Service {
    private Array<GameModule> modules;

    public ModuleManager() {
        modules = new Array<GameModule>();
    }

    /**
     * Swaps in a module only when one of the same class already exists; otherwise nothing is added
     * and false is returned.
     */
    public <M extends GameModule> boolean replace(M module) {
        boolean replaced = false;
        GameModule existing = get(module.getClass());
        if (existing != null) {
            modules.removeValue(existing, true);
            replaced = add(module);
        }

        return replaced;
    }

    public <M extends GameModule> boolean add(M module) {
        boolean added = false;
        // Adds nothing if a module of the same class is present; that earlier instance is kept and
        // false is returned.
        if (get(module.getClass()) == null) {
            modules.add(module);
            added = true;
        }
        return added;
    }

    @SuppressWarnings("unchecked")
    public <M extends GameModule> M get(Class<M> type) {
        M mod = null;
        // Linear search; the first exact class match is returned, otherwise null.
        for (GameModule module : modules) {
            if (module.getClass() == type) {
                mod = (M) module;
                break;
            }
        }

        return mod;
    }

    @Override
    public void dispose() {
        // Only drops the references; the modules themselves are not disposed here.
        modules.clear();
    }
}
