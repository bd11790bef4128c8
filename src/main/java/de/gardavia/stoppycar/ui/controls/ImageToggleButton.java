/*
 * Image button with an active and an inactive picture and two display modes chosen by
 * inactiveOnTop. When it is false, the inactive picture replaces the active one while inactive;
 * when it is true, the active picture is always drawn and the inactive one is laid over it while
 * inactive.
 */
package de.gardavia.stoppycar.ui.controls;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public abstract class ImageToggleButton extends ImageButton {

    /**
     * Starts false, so a new button shows its inactive look until setActive(true).
     */
    private boolean active;
    private boolean inactiveOnTop;
    private TextureRegion inactive;

    public ImageToggleButton(TextureRegion background, float x, float y, TextureRegion active, TextureRegion inactive) {
        super(background, x, y, active);

        this.inactive = inactive;
    }

    @Override
    public void renderUI(SpriteBatch batch) {
        super.renderUI(batch);

        if (isInactiveOnTop() && !isActive()) {
            batch.draw(getInactive(), getX() + (getWidth() - getInactive().getRegionWidth()) / 2.f, getY() + (getHeight() - getInactive().getRegionHeight()) / 2.f);
        }
    }

    @Override
    public TextureRegion getImage() {
        // ImageButton.renderUI draws whatever this returns, which is how the swap mode works
        // without drawing code of its own.
        return (!isActive() && !isInactiveOnTop()) ? getInactive() : super.getImage();
    }

    public TextureRegion getActive() {
        return super.getImage();
    }

    public TextureRegion getInactive() {
        return inactive;
    }

    public void setInactive(TextureRegion inactive) {
        this.inactive = inactive;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isInactiveOnTop() {
        return inactiveOnTop;
    }

    public void setInactiveOnTop(boolean inactiveOnTop) {
        this.inactiveOnTop = inactiveOnTop;
    }
}
