/**
 * Enemy vehicle that weaves across the road, stays pinned ahead of the player's car and shoots at
 * it. Each tick it may switch sideways direction at random, moves by a step that grows with
 * difficulty, and bounces off ±200. While it is not blowing up and is close enough to the car, it
 * is held a fixed distance ahead, picks a sprite from its direction and the car's lateral
 * position, and schedules bursts of shots that halve the car's speed.
 */
public class TXEnemyObject 
{
    public int life;
    
    public int x_pos;
    public int z_pos;
    public int picNumber;
    public int shooting = 0;
    public boolean shooted = false;
    public boolean fullSprite = true;    
    
    public int blowState = 0;
       
    public long nextShootingTime;    
    public long shootingPeriod = 5000;
    public int damage = 10;
    public int direction;
    
    
    public void tick( long dt, int difLevel ) 
    {
        // A 1 in 30 chance each of switching to right or to left; any other value keeps the
        // current direction, and the starting direction 0 means no sideways motion.
        int decision = TXMath.rand()%30;
        if( decision == 1 )
        {
            direction = 1;
        }
        else
            if( decision == 2 )
            {
                direction = -1;                
            }
        
        // The sideways step is 30 plus 20 per difficulty level, for example 70 at level 2.
        x_pos += direction * (30+20*difLevel);
        if( x_pos <  -200 )
        {
            direction = 1;
            x_pos = -200;
        }
        else
            if( x_pos > 200 )
            {
                direction = -1;
                x_pos = 200;
            }

        if( blowState == 0 )
        {
            TXCar car = TXIngameCanvas.getInstance().car;
            
            // At level 1 an enemy less than 1536 ahead of the car, or behind it, is moved to 1024
            // ahead; since that is inside the threshold, it stays pinned on later ticks while the
            // car keeps moving. Farther away it loses the full sprite.
            if( z_pos < car.z_pos + 1024+ 2*difLevel*256 )
            {
                z_pos = car.z_pos + 1024/2+ 2*difLevel*256;
                fullSprite = true;
                picNumber = 0;
                // Heading right, it uses sprite 4 when the car is more than 4 to its right and 3
                // when the car is nearly level. Heading left, it uses 2 or 1 when the car is to
                // its left. With no direction, it uses 3 or 4 once the car is more than 20 off.
                // Otherwise it keeps picNumber 0.
                if( direction == 1 )
                {
                    if( car.x_pos > x_pos + 4 )
                    {
                        picNumber = 4;
                    }
                    else
                        if( car.x_pos > x_pos - 10 )
                        {
                            picNumber = 3;
                        }
                }
                else if( direction == -1 )
                {
                    if( car.x_pos < x_pos - 4 )
                    {
                        picNumber = 2;
                    }
                    else
                        if( car.x_pos <  x_pos )
                        {
                            picNumber = 1;
                        }
                }
                else
                {
                    if( car.x_pos > x_pos + 20 )
                    {
                        picNumber = 3;
                    }
                    else
                        if( car.x_pos < x_pos - 20 )
                        {
                            picNumber = 4;
                        }
                }
                
                if( nextShootingTime < System.currentTimeMillis() && blowState == 0 )
                {
                    // The next burst comes 5000 ms minus 500 per difficulty level plus a random
                    // part of the period later; the burst length is set to 2 to 9.
                    nextShootingTime = System.currentTimeMillis() + shootingPeriod 
                            -  TripleX.difLevel*500+TXMath.rand()%shootingPeriod;
                    shooting = 2+TXMath.rand()%8;
                }
                
                // Each tick with an even shooting count halves the car's speed.
                if( shooting > 0 && shooting % 2 == 0 )
                {
                    car.velocity /= 2;
                }
            }
            else
                fullSprite = false;
        }
        else
            fullSprite = false;
    }
    
    public TXEnemyObject() 
    {
    }
}
