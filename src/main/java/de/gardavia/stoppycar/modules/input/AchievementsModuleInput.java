/*
 * Handles input for the achievements screen, returning to the module's origin on back or escape
 * and turning an unclaimed touch into a click on the button under it.
 */
package de.gardavia.stoppycar.modules.input;

import com.badlogic.gdx.Input.Keys;

import de.gardavia.stoppycar.StoppyCarLauncher;
import de.gardavia.stoppycar.modules.AchievementsModule;
import de.gardavia.stoppycar.player.Settings;
import de.gardavia.stoppycar.ui.controls.Button;

import net.seldelia.kengine.evo.GameManager;

public class AchievementsModuleInput extends Input<AchievementsModule> {

    public AchievementsModuleInput(AchievementsModule module) {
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

            handled = true;
        }

        return handled;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // e.g. screenX 540 on a 1080-pixel-wide screen with a module width of 800 gives x 400; y
        // is measured from the bottom edge.
        float x = (float) screenX / GameManager.graphics.getWidth() * module.getWidth();
        float y = (float) (GameManager.graphics.getHeight() - screenY) / GameManager.graphics.getHeight() * module.getHeight();

        // The base Input handler gets the touch first; buttons are tested only when it reports the
        // touch unhandled.
        boolean result = super.touchDown(screenX, screenY, pointer, button);
        if (!result) {
            for (Button btn : module.getButtons()) {
                // Buttons are tested in the module's list order and the first hit wins, so
                // overlapping buttons never both click.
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
