/*
 * Formats an object array as a single bracketed, comma-separated line, so {"a", "b"} gives "[a,
 * b]".
 */
package net.seldelia.kengine.evo.utils;

public class ArrayUtils {
    private ArrayUtils() {}
    
    /**
     * Returns null for a null or empty array, and any line breaks in element text become single
     * spaces.
     */
    public static String toString(Object[] objs) {
        String string = null;
        if (objs != null && objs.length != 0) {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < objs.length; i++) {
                if (i == 0) result.append("[");
                result.append(objs[i].toString());
                if (i + 1 < objs.length) result.append(", ");
                if (i + 1 == objs.length) result.append("]");
            }
            if (result.toString().isEmpty()) result = null;
            if (result != null)
                string = result.toString().replaceAll("\\r\\n|\\r|\\n", " ");
        }
        return string;
    }
}
