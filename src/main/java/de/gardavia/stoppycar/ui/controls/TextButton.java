/*
 * Draws a button's label over whatever the base button renders. The text is laid out in the label
 * color and shrunk with a font scale when its width plus both horizontal paddings would exceed
 * maxWidth. It is then drawn wrapped and aligned inside the button width less the paddings.
 * renderUI changes the font's color and scale only while it draws: it saves the old color first,
 * then sets scale back to 1 and puts the color back at the end.
 */
package de.gardavia.stoppycar.ui.controls;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

public abstract class TextButton extends Button {

    private String text;
    private BitmapFont font;
    private Color color = Color.BLACK;
    private int align = Align.left;
    private float paddingHorizontal = 50;
    private float paddingVertical;
    /**
     * Upper bound for text width plus both horizontal paddings. It starts as the button width less
     * 80, and a negative value turns off the shrink step in renderUI.
     */
    private float maxWidth;
    private float textOffsetX;
    private float textOffsetY;

    public TextButton(TextureRegion background, float x, float y, String text) {
        super(background, x, y);
        ResourceManager rm = GameManager.getService(ResourceManager.class);
        assert rm != null;
        this.font = rm.get("din_arrow", BitmapFont.class);
        this.text = text;
        maxWidth = getWidth() - 80;
        setTextOffsetX(0);
        setTextOffsetY(0);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setFont(BitmapFont font) {
        this.font = font;
    }

    public BitmapFont getFont() {
        return font;
    }

    public void setFontColor(Color color) {
        this.color = color;
    }

    public Color getFontColor() {
        return color;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public float getPaddingVertical() {
        return paddingVertical;
    }

    public void setPaddingVertical(float paddingVertical) {
        this.paddingVertical = paddingVertical;
    }

    public float getPaddingHorizontal() {
        return paddingHorizontal;
    }

    public void setPaddingHorizontal(float paddingHorizontal) {
        this.paddingHorizontal = paddingHorizontal;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public float getTextOffsetX() {
        return textOffsetX;
    }

    public void setTextOffsetX(float textOffsetX) {
        this.textOffsetX = textOffsetX;
    }

    public float getTextOffsetY() {
        return textOffsetY;
    }

    public void setTextOffsetY(float textOffsetY) {
        this.textOffsetY = textOffsetY;
    }

    @Override
    public void renderUI(SpriteBatch batch) {
        // The base button renders before the text, so the text is painted over whatever it draws.
        super.renderUI(batch);
        // Copy, since the font hands out its live color instance
        Color oldColor = new Color(getFont().getColor());
        getFont().setColor(getFontColor());
        GlyphLayout layout = new GlyphLayout(font, getText());
        // Example: text 700 wide with padding 50 needs 800, so with maxWidth 720 the scale becomes
        // 720 / 800 = 0.9. The layout is then measured again so its height matches the scaled
        // glyphs.
        if (getMaxWidth() >= 0 && layout.width + getPaddingHorizontal() * 2 > getMaxWidth()) {
            float newScale = getMaxWidth() / (layout.width + getPaddingHorizontal() * 2);
            getFont().getData().setScale(newScale);
            layout.setText(font, getText());
        }
        // Text wraps at the button width minus both paddings. The y divides height plus text
        // height by 1.9, so with height 100 and text height 30 the text sits about 68.4 above the
        // bottom, before vertical padding and offset are added.
        getFont().draw(batch, getText(), getX() + getPaddingHorizontal() + getTextOffsetX(), getY() + (getHeight() + layout.height) / 1.9f + getPaddingVertical() + getTextOffsetY(), getWidth() - getPaddingHorizontal() * 2, getAlign(), true);
        // Scale goes to 1 rather than to its earlier value. UiAchievement loads the same font key,
        // so if both get one font object, a leftover scale or color would carry into its draws.
        getFont().getData().setScale(1.0f);
        getFont().setColor(oldColor);
    }
}
