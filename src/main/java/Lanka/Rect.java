package Lanka;

/**
 *
 * A rectangle given by its four edges.
 *
 */
public final class Rect {
    /**
    * Edge coordinates.
    */
	
    float left, top, right, bottom;
}
