package Lanka;

/**
 *
 * The shot: its position and its speed.
 *
 */
public final class Ball {
    /**
    * Position x, y and speed vx, vy per frame.
    */
	
    float x, y, vx, vy;
}
