/*
 * Holds shared layout settings as mutable static fields, defaulting to a 320 by 480 screen.
 */
package Lanka;

public final class ScreenSettings {
	public static int mode = 0;
	public static float screenHeight = 480f;
	public static float screenWidth = 320f;
	
	public static boolean enabled = true;
	
	/**
	 * Any class in this package can change these array elements in place, and every reader then
	 * sees the new values.
	 */
	static int[] marginOffsets = {-12, -12};
	static int[] insetOffsets = { -12, -12};
	static int[] cornerOffsets = { -4, -4, -4, -4};
	static int[] paddingOffsets = { -12, -12 , -12 , -12};
	public static int itemSpacing = 20;
	public static int gapHeight = 10;
	
	
	public static int offscreenY = -100;

}
