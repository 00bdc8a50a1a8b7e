/*
 * Holds mutable static display settings: a mode, an 800 by 480 screen size, visibility, negative
 * offset arrays, margins and a hidden position.
 */
package Lanka;

public final class DisplayConfig {

    public static int mode = 0;
    public static float screenWidth  = 800.0f;
    public static float screenHeight = 480.0f;

    public static boolean visible = true;

    /**
     * These four arrays are package-private, so only classes in Lanka can read or change them;
     * each entry is negative.
     */
    static int[] borderOffsets  = {-12, -12};
    static int[] paddingOffsets = {-12, -12};
    static int[] edgeInsets     = {-4, -4, -4, -4};
    static int[] cornerInsets   = {-12, -12, -12, -12};

    public static int margin  = 20;
    public static int spacing = 10;

    public static int hiddenY = -100;
}
