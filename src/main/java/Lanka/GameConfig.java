/*
 * Holds mutable static settings shared across the package: design screen size, sound flag, player
 * and enemy gun offset tables, scroll speeds and a sprite offset.
 */
package Lanka;

public final class GameConfig
{

    public static int state = 0;
    
    public static float designWidth = 400;
    
    public static float designHeight = 240;
    
    public static boolean soundOn = true;
    
    static int playerGunOffsetX[] = {
        -12, -12
    };
    static int playerGunOffsetY[] = {
        -12, -12
    };
    static int enemyGunOffsetX[] = {
        -4, -4, -4, -4
    };
    static int enemyGunOffsetY[] = {
        -12, -12, -12, -12
    };
    
    public static int scrollSpeed = 20;
    public static int introScrollSpeed = 10;
    public static int spriteOffset = -100;
	
}
