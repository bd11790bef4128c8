/*
 * Clickable UI element backed by an image: the background region sets its size and is drawn
 * stretched to its bounds, optionally tinted. doClick vibrates when Settings allows it and then
 * runs the subclass's onClick.
 */
package de.gardavia.stoppycar.ui.controls;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import de.gardavia.stoppycar.StoppyCarLauncher;
import de.gardavia.stoppycar.player.Settings;

import net.seldelia.kengine.evo.GameManager;

public abstract class Button extends UiElement {

    private TextureRegion background;

    public Button(TextureRegion background, float x, float y) {
        super(x, y, 0, 0);

        // Without a background the size stays 0 x 0; ImageButton then sizes itself from its image.
        if (background != null) {
            super.setWidth(background.getRegionWidth());
            super.setHeight(background.getRegionHeight());
            this.background = background;
        }
    }

    @Override
    public void renderUI(SpriteBatch batch) {
        if (getBackground() != null) {

            Color originalColor = null;
            // The batch colour is copied before tinting and restored afterwards, so later draws on
            // the batch are not tinted.
            if (getColor() != null) {
                originalColor = new Color(batch.getColor());
                batch.setColor(getColor());
            }

            batch.draw(getBackground(), getX(), getY(), getWidth(), getHeight());

            if (getColor() != null && originalColor != null) {
                batch.setColor(originalColor);
            }
        }
        super.renderUI(batch);
    }

    /**
     * Callers such as the touch handlers call this after a hit test; calling onClick alone skips
     * the vibration.
     */
    public void doClick() {
        Settings settings = GameManager.getService(Settings.class);
        assert settings != null;

        if (settings.isVibrationEnabled()) {
            GameManager.input.vibrate(StoppyCarLauncher.FEEDBACK_VIBRATION);
        }

        onClick();
    }

    public TextureRegion getBackground() {
        return background;
    }

    public void setBackground(TextureRegion background) {
        this.background = background;
    }

    public abstract void onClick();
}
