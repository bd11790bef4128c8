/*
 * Exits the application when back or escape is pressed during loading; every other key is reported
 * unhandled.
 */
package de.gardavia.stoppycar.modules.input;

import com.badlogic.gdx.Input.Keys;

import de.gardavia.stoppycar.modules.LoadingModule;

import net.seldelia.kengine.evo.GameManager;

public class LoadingModuleInput extends Input<LoadingModule> {

    public LoadingModuleInput(LoadingModule module) {
        super(module);
    }

    @Override
    public boolean keyDown(int keycode) {
        boolean handled = false;

        if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
            GameManager.app.exit();

            // Reporting true stops a chaining processor from passing the key on.
            handled = true;
        }

        return handled;
    }

}
