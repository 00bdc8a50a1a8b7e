package Lanka;

public class Bird {
    float x = 0, y = 0;
    byte state = 0;
    int imageIndex = 0;
    float velocity = 0, angle;
    public float anchorX, anchorY;
    int hitPoints;
    public Bird(float x1, float x2, float x3, float x4){
    
    }

	final void setPosition(float x, float y, float width, float height, int imageIndex) {
		this.x = x;
		this.y = y;
		state= 0;
		this.imageIndex = imageIndex;
	}
	// Places the sprite as setPosition does and keeps that spot as its anchor.
	final void init(float x, float y, float width, float height, int imageIndex) {
		setPosition(x, y, width, height, imageIndex);
		anchorX = x;
		anchorY = y;
	}
	// Rational approximation of arctangent for small arguments.
	private static  double atanPoly(double x){
		double x2=x*x;
        double num;
        num=x2*16.15364129822302D+268.42548195503974D;
        num=num*x2+1153.029351540485D;
        num=num*x2+1780.406316433197D;
        num=num*x2+896.7859740366387D;
        double den=x2+58.95697050844462D;
        den=den*x2+536.2653740312153D;
        den=den*x2+1666.7838148816338D;
        den=den*x2+2079.33497444541D;
        den=den*x2+896.7859740366387D;
        return (num/den)*x;
	}
	/**
	 * Expects x >= 0. Splitting at tan(pi/8) and tan(3pi/8) keeps the atanPoly argument below
	 * about 0.414.
	 */
	private static  double atanReduced(double x){
        if(x < 0.41421356237309503D)
            return atanPoly(x);
        if(x > 2.414213562373095D)
            return 1.5707963267948966D - atanPoly(1.0D / x);
        else
            return 0.7853981633974483D + atanPoly((x - 1.0D) / (x + 1.0D));
    }
	public static  double angleTo(double y, double x){
        // Also true when x is zero or tiny next to y, giving plus or minus pi/2; angleTo(0, 0)
        // returns pi/2.
        if(y + x == y)
        {
            double result;
            if(y >= 0.0D)
            {
                result = 1.5707963267948966D;
                return result;
            } else
            {
                result = -1.5707963267948966D;
                return result;
            }
        }
        double angle;
        if((angle = y / x) > 0.0D)
            angle = atanReduced(angle);
        else
            angle = -atanReduced(-angle);
        // Shifts left-half-plane results by pi, keeping output in (-pi, pi]. Example: angleTo(1, -1)
        // gives -pi/4, then 3pi/4.
        if(x < 0.0D)
            if(angle <= 0.0D)
                angle += 3.1415926535897931D;
            else
                angle -= 3.1415926535897931D;
        return angle;
    }


}
