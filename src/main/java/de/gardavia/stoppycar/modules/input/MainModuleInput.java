/*
 * Handles input on the main screen: back or escape closes the application. Touches go first to the
 * base Input handler and then to the module's buttons, in module coordinates.
 */
package de.gardavia.stoppycar.modules.input;

import com.badlogic.gdx.Input.Keys;

import de.gardavia.stoppycar.modules.MainModule;
import de.gardavia.stoppycar.ui.controls.Button;

import net.seldelia.kengine.evo.GameManager;

public class MainModuleInput extends Input<MainModule> {

    public MainModuleInput(MainModule module) {
        super(module);
    }

    @Override
    public boolean keyDown(int keycode) {
        boolean handled = false;

        if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
            GameManager.app.exit();

            handled = true;
        }

        return handled;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Dividing by the screen size before multiplying keeps the result in module units whatever
        // the display resolution; the cast makes the division floating-point.
        float x = (float) screenX / GameManager.graphics.getWidth() * module.getWidth();
        float y = (float) (GameManager.graphics.getHeight() - screenY) / GameManager.graphics.getHeight() * module.getHeight();

        boolean result = super.touchDown(screenX, screenY, pointer, button);
        if (!result) {
            for (Button btn : module.getButtons()) {
                if (btn.contains(x, y)) {
                    btn.doClick();
                    return true;
                }
            }

            return false;
        } else
            return true;
    }
}
