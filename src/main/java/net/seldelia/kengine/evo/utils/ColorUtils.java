/*
 * Blends two libGDX colors channel by channel.
 */
package net.seldelia.kengine.evo.utils;

import com.badlogic.gdx.graphics.Color;

public class ColorUtils {
    private ColorUtils() {}
    
    /**
     * Linearily creates a new color "between" two other colors
     * 
     * @param percentage    Between 0.0 and 1.0 (inclusive)
     */
    public static Color mix(Color src, Color dest, float percentage) {
        // Out-of-range percentages return src or dest itself rather than a new Color, so a caller
        // that modifies the result also modifies that input.
        Color result;
        if (percentage >= 1f) {
            result = dest;
        } else if (percentage <= 0f) {
            result = src;
            
        } else {
            // Each channel moves the given fraction from src toward dest, so r going from 0.2 to
            // 1.0 at 0.25 gives 0.2 + 0.8 * 0.25 = 0.4.
            result = new Color();
            result.r = src.r + (dest.r - src.r) * percentage;
            result.g = src.g + (dest.g - src.g) * percentage;
            result.b = src.b + (dest.b - src.b) * percentage;
            result.a = src.a + (dest.a - src.a) * percentage;
        }
        return result;
    }
}
