/*
 * Button that draws an image centred over its background, with an optional tint that applies to
 * the image alone.
 */
package de.gardavia.stoppycar.ui.controls;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public abstract class ImageButton extends Button {

    private Color color;
    private TextureRegion image;

    public ImageButton(TextureRegion background, float x, float y, TextureRegion image) {
        super(background, x, y);

        if (image == null) {
            throw new IllegalArgumentException("image must not be null!");
        }
        // With a background the button keeps the background's size and the image is only centred
        // inside it.
        if (getBackground() == null) {
            setWidth(image.getRegionWidth());
            setHeight(image.getRegionHeight());
        }
        this.image = image;
    }

    public void setImageColor(Color color) {
        this.color = color;
    }
    public Color getImageColor() {
        return color;
    }

    @Override
    public void renderUI(SpriteBatch batch) {
        super.renderUI(batch);

        Color originalColor = null;
        if (getImageColor() != null) {
            originalColor = new Color(batch.getColor());
            batch.setColor(getImageColor());
        }

        // The centring offset is half the size difference: a 100-wide button with a 60-wide image
        // draws it at x + 20. Going through getImage lets ImageToggleButton swap which image is
        // drawn.
        batch.draw(getImage(), getX() + (getWidth() - getImage().getRegionWidth()) / 2.f, getY() + (getHeight() - getImage().getRegionHeight()) / 2.f);

        if (getImageColor() != null && originalColor != null) {
            batch.setColor(originalColor);
        }
    }

    public TextureRegion getImage() {
        return image;
    }

    public void setImage(TextureRegion image) {
        this.image = image;
    }
}
