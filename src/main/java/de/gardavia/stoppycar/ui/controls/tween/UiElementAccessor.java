/*
 * Lets the Universal Tween Engine read and write a UiElement's position or scale, picked by one of
 * nine tween type constants. getValues copies the current values into the engine's array and
 * returns how many it wrote. setValues writes the interpolated values back through the element's
 * setters. Absolute types go through setX and setY, which subtract the parent's current position
 * on each step. Relative types write the stored offsets directly, so the element moves along with
 * a moving parent.
 */
package de.gardavia.stoppycar.ui.controls.tween;

import aurelienribon.tweenengine.TweenAccessor;

import de.gardavia.stoppycar.ui.controls.UiElement;

public class UiElementAccessor implements TweenAccessor<UiElement> {

    /**
     * Absolute types act on positions summed over the parent chain; the REL_ types act only on the
     * offset from the parent.
     */
    public static final int POSITION_XY = 0;
    public static final int POSITION_X = 1;
    public static final int POSITION_Y = 2;
    public static final int REL_POSITION_XY = 3;
    public static final int REL_POSITION_X = 4;
    public static final int REL_POSITION_Y = 5;
    public static final int SCALE_XY = 6;
    public static final int SCALE_X = 7;
    public static final int SCALE_Y = 8;

    @Override
    public int getValues(UiElement uie, int tweenType, float[] returnValues) {
        // Paired types write two values and keep this default of 2; single-axis types lower it to
        // 1.
        int returnValuesSize = 2;
        switch (tweenType) {
            case POSITION_XY:
                returnValues[0] = uie.getX();
                returnValues[1] = uie.getY();
                break;
            case POSITION_X:
                returnValues[0] = uie.getX();
                returnValuesSize = 1;
                break;
            case POSITION_Y:
                returnValues[0] = uie.getY();
                returnValuesSize = 1;
                break;
            case REL_POSITION_XY:
                returnValues[0] = uie.getRelativeX();
                returnValues[1] = uie.getRelativeY();
                break;
            case REL_POSITION_X:
                returnValues[0] = uie.getRelativeX();
                returnValuesSize = 1;
                break;
            case REL_POSITION_Y:
                returnValues[0] = uie.getRelativeY();
                returnValuesSize = 1;
                break;
            case SCALE_XY:
                returnValues[0] = uie.getScaleX();
                returnValues[1] = uie.getScaleY();
                break;
            case SCALE_X:
                returnValues[0] = uie.getScaleX();
                returnValuesSize = 1;
                break;
            case SCALE_Y:
                returnValues[0] = uie.getScaleY();
                returnValuesSize = 1;
                break;
            default:
                assert false;
                // An unknown type trips the assertion when assertions are enabled; otherwise -1 is
                // returned as the value count.
                returnValuesSize = -1;
                break;
        }
        return returnValuesSize;
    }

    @Override
    public void setValues(UiElement uie, int tweenType, float[] newValues) {
        switch (tweenType) {
            case POSITION_XY:
                uie.setX(newValues[0]);
                uie.setY(newValues[1]);
                break;
            case POSITION_X:
                uie.setX(newValues[0]);
                break;
            case POSITION_Y:
                uie.setY(newValues[0]);
                break;
            case REL_POSITION_XY:
                uie.setRelativeX(newValues[0]);
                uie.setRelativeY(newValues[1]);
                break;
            case REL_POSITION_X:
                uie.setRelativeX(newValues[0]);
                break;
            case REL_POSITION_Y:
                uie.setRelativeY(newValues[0]);
                break;
            case SCALE_XY:
                uie.setScaleX(newValues[0]);
                uie.setScaleY(newValues[1]);
                break;
            case SCALE_X:
                uie.setScaleX(newValues[0]);
                break;
            case SCALE_Y:
                uie.setScaleY(newValues[0]);
                break;
            // With assertions disabled, an unknown type leaves the element unchanged.
            default:
                assert false;
                break;
        }
    }

}
