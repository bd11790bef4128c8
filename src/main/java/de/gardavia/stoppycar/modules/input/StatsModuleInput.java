/*
 * Processes input on the stats screen: back or escape calls backToOrigin and vibrates if the
 * player enabled it. Touches are converted into module coordinates and hit-tested against its
 * buttons once the base Input handler passes on them.
 */
package de.gardavia.stoppycar.modules.input;

import com.badlogic.gdx.Input.Keys;

import de.gardavia.stoppycar.StoppyCarLauncher;
import de.gardavia.stoppycar.modules.StatsModule;
import de.gardavia.stoppycar.player.Settings;
import de.gardavia.stoppycar.ui.controls.Button;

import net.seldelia.kengine.evo.GameManager;

public class StatsModuleInput extends Input<StatsModule> {

    public StatsModuleInput(StatsModule module) {
        super(module);
    }

    @Override
    public boolean keyDown(int keycode) {
        boolean handled = false;

        if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
            module.backToOrigin();

            final Settings settings = GameManager.getService(Settings.class);
            assert settings != null;
            if (settings.isVibrationEnabled())
                GameManager.input.vibrate(StoppyCarLauncher.FEEDBACK_VIBRATION);

            // Only back and escape count as handled; other keys return false so a chaining
            // processor may try them.
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // With a 720-pixel-wide screen and a module width of 480, screenX 360 maps to x 240.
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

            // No button contains the point, so the touch stays unhandled.
            return false;
        } else
            return true;
    }
}
