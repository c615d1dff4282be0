import java.util.Random;

/**
 * Integer maths for phones without floating point. Angles are whole degrees, and sin and cos
 * return 8.8 fixed point, so 256 stands for 1.0.
 */
public final class TXMath {
    
    private static final Random random = new Random();
    
    /**
     * sin of 0 to 90 degrees, times 256.
     */
    private static final int[] SIN = {
        0, 4, 9, 13, 18, 22, 27, 31, 36, 40, 44, 49, 53, 58, 62, 66,
        71, 75, 79, 83, 88, 92, 96, 100, 104, 108, 112, 116, 120, 124, 128, 132,
        136, 139, 143, 147, 150, 154, 158, 161, 165, 168, 171, 175, 178, 181, 184, 187,
        190, 193, 196, 199, 202, 204, 207, 210, 212, 215, 217, 219, 222, 224, 226, 228,
        230, 232, 234, 236, 237, 239, 241, 242, 243, 245, 246, 247, 248, 249, 250, 251,
        252, 253, 254, 254, 255, 255, 255, 256, 256, 256, 256
    };
    
    /**
     * A pseudo-random int that is never negative, so rand() % n lies in 0..n-1.
     */
    public static int rand() {
        return random.nextInt() >>> 1;
    }
    
    public static int abs( int a ) {
        return a < 0 ? -a : a;
    }
    
    public static int sin( int angle ) {
        angle %= 360;
        if( angle < 0 )
            angle += 360;
        if( angle <= 90 )
            return SIN[angle];
        if( angle <= 180 )
            return SIN[180 - angle];
        if( angle <= 270 )
            return -SIN[angle - 180];
        return -SIN[360 - angle];
    }
    
    public static int cos( int angle ) {
        return sin( angle + 90 );
    }
}
