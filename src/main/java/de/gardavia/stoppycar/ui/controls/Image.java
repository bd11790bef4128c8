/*
 * Non-interactive element that draws one texture region stretched to its bounds; its width and
 * height follow the region's pixel size on construction and on every setRegion.
 */
package de.gardavia.stoppycar.ui.controls;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Image extends UiElement {

    private TextureRegion region;

    public Image(TextureRegion region, float x, float y) {
        super(x, y, 0, 0);

        if (region == null) {
            throw new IllegalArgumentException("region must not be null!");
        }
        this.region = region;
        // Size is taken from the region after the null check, so a 64x32 region gives a 64x32
        // element until it is resized.
        setWidth(region.getRegionWidth());
        setHeight(region.getRegionHeight());
    }

    @Override
    public void renderUI(SpriteBatch batch) {
        batch.draw(getRegion(), getX(), getY(), getWidth(), getHeight());

        super.renderUI(batch);
    }

    public TextureRegion getRegion() {
        return region;
    }

    public void setRegion(TextureRegion region) {
        if (region == null) {
            throw new IllegalArgumentException("region must not be null!");
        }
        this.region = region;
        setWidth(region.getRegionWidth());
        setHeight(region.getRegionHeight());
    }
}
