package Lanka;

public final class GameConfig
{

    /**
     * Static mutable settings shared game-wide; a change made anywhere is seen everywhere.
     */
    public static int state = 0;
    
    public static float designWidth = 400;
    
    public static float designHeight = 240;
    
    public static boolean soundOn = true;
    
    static int spriteOffsetX[] = {
        -12, -12
    };
    static int spriteOffsetY[] = {
        -12, -12
    };
    static int birdOffsetX[] = {
        -4, -4, -4, -4
    };
    static int birdOffsetY[] = {
        -12, -12, -12, -12
    };
    
    public static int scrollSpeed = 20;
    public static int introScrollSpeed = 10;
    public static int spriteOffset = -100;
	
}
