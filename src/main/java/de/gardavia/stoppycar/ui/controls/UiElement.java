/*
 * Builds a tree of UI rectangles. Each element stores its position relative to its parent and
 * works out its absolute position by adding up the parent chain on every read. Rendering walks
 * children in insertion order, and hit testing uses the bounds scaled about their center. Only
 * addChild and removeChild set or clear the parent link.
 */
package de.gardavia.stoppycar.ui.controls;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import net.seldelia.kengine.evo.interfaces.RenderableUI;

public class UiElement implements RenderableUI {

    private float x, y, width, height;
    private float scaleX = 1, scaleY = 1;
    private Color color = Color.WHITE;
    private Array<UiElement> childs;
    private UiElement parent;

    public UiElement(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        childs = new Array<>();
    }

    @Override
    public void renderUI(SpriteBatch batch) {
        for (UiElement uie : childs) {
            uie.renderUI(batch);
        }
    }

    public boolean contains(Vector2 pos) {
        return contains(pos.x, pos.y);
    }

    public boolean contains(float x, float y) {
        float scaledWidth = getWidth() * getScaleX();
        float scaledHeight = getHeight() * getScaleY();
        // Example: x 100, width 200 and scale 0.5 give a scaled width of 100 starting at 100 + 50,
        // so the hit area spans 150 to 250.
        Rectangle rect = new Rectangle(getX() + (getWidth() - scaledWidth) / 2, getY() + (getHeight() - scaledHeight) / 2, scaledWidth, scaledHeight);
        return rect.contains(x, y);
    }

    public void addChild(UiElement uie) {
        // The check uses equals, which this class does not override, so adding the same element
        // twice is ignored.
        if (!childs.contains(uie, false)) {
            childs.add(uie);
            uie.parent = this;
        }
    }

    public void removeChild(UiElement uie) {
        childs.removeValue(uie, false);
        // The link is cleared only when this element is the child's parent, so removing an element
        // that is not a child leaves its own parent intact.
        if (uie.parent == this) {
            uie.parent = null;
        }
    }

    public Array<UiElement> getChilds() {
        // Returns a copy, so callers cannot change the child list except through addChild and
        // removeChild.
        return new Array<>(childs);
    }

    public UiElement getParent() {
        return parent;
    }

    public float getX() {
        float x = this.x;
        if (getParent() != null) {
            x += getParent().getX();
        }
        return x;
    }

    public void setX(float x) {
        // Converts an absolute value to a relative one: with the parent at absolute x 40,
        // setX(100) stores 60. Call it after addChild, since a value set before attaching is read
        // as relative afterwards.
        this.x = (getParent() != null) ? x - getParent().getX() : x;
    }

    public float getRelativeX() {
        return x;
    }

    public void setRelativeX(float x) {
        this.x = x;
    }

    public float getY() {
        float y = this.y;
        if (getParent() != null) {
            y += getParent().getY();
        }
        return y;
    }

    public void setY(float y) {
        this.y = (getParent() != null) ? y - getParent().getY() : y;
    }

    public float getRelativeY() {
        return y;
    }

    public void setRelativeY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

}
