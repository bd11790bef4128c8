/*
 * Element that draws a scene2d Drawable stretched to the panel's position and size, which the
 * caller sets; a null drawable is rejected both in the constructor and in setDrawable.
 */
package de.gardavia.stoppycar.ui.controls;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class Panel extends UiElement {

    private Drawable drawable;

    public Panel(Drawable drawable, float x, float y, float width, float height) {
        super(x, y, width, height);

        if (drawable == null) {
            throw new IllegalArgumentException("drawable must not be null!");
        }
        this.drawable = drawable;
    }

    @Override
    public void renderUI(SpriteBatch batch) {
        // The Drawable decides how it fills the bounds; a nine-patch, for example, keeps its
        // corners unscaled.
        getDrawable().draw(batch, getX(), getY(), getWidth(), getHeight());

        super.renderUI(batch);
    }

    public void setDrawable(Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException("drawable must not be null!");
        }
        this.drawable = drawable;
    }
    public Drawable getDrawable() {
        return drawable;
    }
}
