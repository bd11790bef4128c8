/*
 * Routes input on the about screen: back or escape returns to the module's origin with optional
 * vibration feedback. A touch the base Input handler does not consume is mapped into module
 * coordinates and clicks the first button that contains it.
 */
package de.gardavia.stoppycar.modules.input;

import com.badlogic.gdx.Input.Keys;

import de.gardavia.stoppycar.StoppyCarLauncher;
import de.gardavia.stoppycar.modules.AboutModule;
import de.gardavia.stoppycar.player.Settings;
import de.gardavia.stoppycar.ui.controls.Button;

import net.seldelia.kengine.evo.GameManager;

public class AboutModuleInput extends Input<AboutModule> {

    public AboutModuleInput(AboutModule module) {
        super(module);
    }

    @Override
    public boolean keyDown(int keycode) {
        boolean handled = false;

        if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
            module.backToOrigin();

            final Settings settings = GameManager.getService(Settings.class);
            // The assert only runs with assertions enabled; otherwise a missing Settings service
            // throws a NullPointerException on the next line.
            assert settings != null;
            if (settings.isVibrationEnabled())
                GameManager.input.vibrate(StoppyCarLauncher.FEEDBACK_VIBRATION);

            handled = true;
        }

        return handled;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Scales screen pixels to module units and flips y to a bottom-left origin; e.g. screenY
        // 1920 on a 1920-pixel-high screen gives y 0.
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
