package Lanka;

public final class GameConfig
{

    /**
     * Static mutable settings shared game-wide; a change made anywhere is seen everywhere.
     */
    public static int level = 0;
    
    public static float screenWidth = 128;
    
    public static float screenHeight = 160;
    
    public static boolean soundEnabled = true;
    
    static int leftKeys[] = {
        -12, -12
    };
    static int rightKeys[] = {
        -12, -12
    };
    static int hitKeys[] = {
        -4, -4, -4, -4
    };
    static int fireKeys[] = {
        -12, -12, -12, -12
    };
    
    public static int maxLives = 20;
    public static int startLives = 10;
    public static int minY = -100;
	
}
