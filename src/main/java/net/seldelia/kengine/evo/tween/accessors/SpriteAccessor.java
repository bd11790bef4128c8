/*
 * Adapts a libGDX Sprite to the Universal Tween Engine so tweens can animate its position, scale,
 * rotation and alpha. The engine calls getValues to read the current numbers of one property
 * group, chosen by the integer type constants below. It then interpolates them and pushes each
 * step back through setValues with the same type. Both methods must agree on how many values each
 * type uses and which array slot holds each one.
 */
package net.seldelia.kengine.evo.tween.accessors;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;

public class SpriteAccessor implements TweenAccessor<Sprite> {
    /**
     * Tween type ids: POSITION and SCALE carry two values (x then y), and the others carry one.
     */
    public static final int POSITION = 0;
    public static final int POSITION_X = 1;
    public static final int POSITION_Y = 2;
    public static final int SCALE = 3;
    public static final int SCALE_X = 4;
    public static final int SCALE_Y = 5;
    public static final int ROTATION = 6;
    public static final int ALPHA = 7;

    /**
     * Writes the current values into returnValues and returns how many were written, which the
     * engine takes as the tween's value count; for example, SCALE on a sprite scaled 2 by 3 stores
     * [2, 3] and returns 2.
     */
    public int getValues(Sprite target, int tweenType, float[] returnValues) {
        int returnValue;
        switch (tweenType) {
            case POSITION:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                returnValue = 2;
                break;
            case POSITION_X:
                returnValues[0] = target.getX();
                returnValue = 1;
                break;
            case POSITION_Y:
                returnValues[0] = target.getY();
                returnValue = 1;
                break;
            case SCALE:
                returnValues[0] = target.getScaleX();
                returnValues[1] = target.getScaleY();
                returnValue = 2;
                break;
            case SCALE_X:
                returnValues[0] = target.getScaleX();
                returnValue = 1;
                break;
            case SCALE_Y:
                returnValues[0] = target.getScaleY();
                returnValue = 1;
                break;
            case ROTATION:
                returnValues[0] = target.getRotation();
                returnValue = 1;
                break;
            case ALPHA:
                returnValues[0] = target.getColor().a;
                returnValue = 1;
                break;
            // Unknown types trip the assertion when assertions are enabled, and otherwise report
            // -1 values.
            default:
                assert false;
                returnValue = -1;
                break;
        }
        return returnValue;
    }

    public void setValues(Sprite target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case ROTATION:
                target.setRotation(newValues[0]);
                break;
            case POSITION:
                target.setX(newValues[0]);
                target.setY(newValues[1]);
                break;
            case POSITION_X:
                target.setX(newValues[0]);
                break;
            case POSITION_Y:
                target.setY(newValues[0]);
                break;
            case SCALE:
                target.setScale(newValues[0], newValues[1]);
                break;
            case SCALE_X:
                // setScale needs both axes, so the axis not being tweened is read back from the
                // sprite to keep it unchanged.
                target.setScale(newValues[0], target.getScaleY());
                break;
            case SCALE_Y:
                target.setScale(target.getScaleX(), newValues[0]);
                break;
            case ALPHA:
                // Only alpha changes, while red, green and blue are copied from the current tint.
                Color colors = target.getColor();
                target.setColor(colors.r, colors.g, colors.b, newValues[0]);
                break;
            default:
                assert false;
                break;
        }
    }
}
