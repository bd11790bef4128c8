/*
 * Handles input for the settings screen: back or escape leaves to the module's origin and vibrates
 * when enabled. Touches reach the module's buttons only if the base Input handler declines them.
 */
package de.gardavia.stoppycar.modules.input;

import com.badlogic.gdx.Input.Keys;

import de.gardavia.stoppycar.StoppyCarLauncher;
import de.gardavia.stoppycar.modules.SettingsModule;
import de.gardavia.stoppycar.player.Settings;
import de.gardavia.stoppycar.ui.controls.Button;

import net.seldelia.kengine.evo.GameManager;

public class SettingsModuleInput extends Input<SettingsModule> {

    public SettingsModuleInput(SettingsModule module) {
        super(module);
    }

    @Override
    public boolean keyDown(int keycode) {
        boolean handled = false;

        if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
            module.backToOrigin();

            final Settings settings = GameManager.getService(Settings.class);
            assert settings != null;
            // Settings is looked up at each key press rather than cached, so the current vibration
            // choice is the one used.
            if (settings.isVibrationEnabled())
                GameManager.input.vibrate(StoppyCarLauncher.FEEDBACK_VIBRATION);

            handled = true;
        }

        return handled;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        float x = (float) screenX / GameManager.graphics.getWidth() * module.getWidth();
        // y is flipped because screen rows count down from the top while module coordinates count
        // up from the bottom.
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
