/*
 * Text element drawn with a shared BitmapFont; it sets the font's colour and scale for its own
 * draw and then restores them. A width of zero or more wraps the text inside a box of that width
 * using the alignment, while a negative width draws one unwrapped line anchored at x by the
 * alignment. Height is never stored but measured from a GlyphLayout of the current text, font and
 * width.
 */
package de.gardavia.stoppycar.ui.controls;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

public class Label extends UiElement {

    private String text;
    private BitmapFont font;
    private int align;
    private Color color;

    public Label(String text, BitmapFont font, float x, float y, float width) {
        super(x, y, width, 0);

        ResourceManager rm = GameManager.getService(ResourceManager.class);
        assert rm != null;

        this.text = text;
        this.font = font;
        this.align = Align.left;
        this.color = Color.WHITE;

        GlyphLayout layout = new GlyphLayout(getFont(), getText(), getColor(), getWidth(), getAlign(), true);
        setHeight(layout.height);
    }

    @Override
    public void renderUI(SpriteBatch batch) {
        // Colour and scale are saved because the font object is shared, for example with the
        // best-score text in GameTrafficJam, which would otherwise keep this label's settings.
        Color originalColor = new Color(font.getColor());
        float scaleX = font.getScaleX();
        float scaleY = font.getScaleY();

        font.setColor(getColor());
        font.getData().setScale(getScaleX(), getScaleY());

        // A negative width means no box: with center alignment and text 120 wide, drawing starts
        // at x - 60.
        if (getWidth() < 0) {
            GlyphLayout layout = new GlyphLayout(getFont(), getText());

            float x = getX();
            switch (getAlign()) {
                case Align.center:
                    x -= layout.width / 2.0f;
                    break;
                case Align.right:
                    x -= layout.width;
                    break;
            }

            font.draw(batch, getText(), x, getY());
        } else {
            font.draw(batch, getText(), getX(), getY(), getWidth(), getAlign(), true);
        }

        font.getData().setScale(scaleX, scaleY);
        font.setColor(originalColor);

        super.renderUI(batch);
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        updateHeight();
    }

    @Override
    public void setHeight(float height) {
        // height is always derived from the text layout
    }

    @Override
    public float getHeight() {
        // Recomputed from a wrapped layout at the current width on every call, so it always
        // matches the current text and font.
        GlyphLayout layout = new GlyphLayout(font, getText(), getColor(), getWidth(), getAlign(), true);
        return layout.height;
    }

    public void setText(String text) {
        this.text = text;
        updateHeight();
    }
    public String getText() {
        return text;
    }

    public void setFont(BitmapFont font) {
        if (font == null) {
            throw new IllegalArgumentException("font must not be null!");
        }
        this.font = font;
        updateHeight();
    }
    public BitmapFont getFont() {
        return font;
    }

    @Override
    public void setColor(Color color) {
        if (color == null) {
            throw new IllegalArgumentException("color must not be null!");
        }
        this.color = color;
    }
    @Override
    public Color getColor() {
        return color;
    }

    public void setAlign(int align) {
        this.align = align;
    }
    public int getAlign() {
        return align;
    }

    /**
     * Wrapping is on only for width >= 0, matching how renderUI draws the two width modes.
     */
    protected void updateHeight() {
        GlyphLayout layout = new GlyphLayout(getFont(), getText(), getColor(), getWidth(), getAlign(), getWidth() >= 0);
        setHeight(layout.height);
    }
}
