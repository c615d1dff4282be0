/**
 * Physics of the player's car on a road of segments, with 256 z units per segment. tick runs each
 * frame: it counts down the life timer, charges and spends turbo, turns key state into steering
 * and speed, caps speed by race state, moves the car along the current heading, clamps it to the
 * road edges, and then calls proceedCollisions. proceedCollisions checks the object on the segment
 * just behind the car once, slowing and shaking the car on a near hit, scoring a passed obstacle
 * or collecting a rocket pickup. Road data comes from TripleX, and flags and scores go to
 * TXIngameCanvas and TripleX.
 */
public class TXCar 
{
    public static final int SEGLEN = 256;
    public static final int SEGWIDTH = 512;
    
    private static final int WEIGHT = 5000;
    private static final int G_ACCEL = 10;
    private static final int F_ENGINE = 2000;
    
    private static final int SEG_METERS = 11;
    
    private static final int MAX_WHEEL = 40;
    
    private int K_ROAD = 200;
    private int POWER_MAX = 50000;    
    
    private int MAX_SPEED;
    /**
     * Points for each passed obstacle, indexed by objID 0 to 4; id 5 is the pickup and never
     * indexes this array.
     */
    private int[] obstScore = new int[] {10, 15, 10, 20, 20};
    
    public int x_pos;
    public int y_pos;
    public int z_pos = 1024;
    public int prev_x_pos;
    public int prev_z_pos = 1024;
    public int h_pos;

    public int object_climb_angle;
    public int cell_climb_angle;
    public int object_spin_angle;
    public int cell_spin_angle;
    public int added_climb_angle;
    public int weaponNumber;
    public int rocketNumber = 0;
    
    public long timeForShowScore;
    public int scoreNumber;
    
    public int life;
    public boolean myshoot = false, shooted = false;    
    public boolean finished = false;
    public int outOfTime;
    public int shaking;
    public final int MAX_LIFE = 160000;
    public int getRocket;
    
    private int pedals;
    private int skid_angle;
    private int skiding;
    private int wheel_angle;
    public int velocity;
    private int hVel;
    private int type;
    
    public long currentTurboTime;
    public final long maxTurboTime = 5000;
    public final long maxChargingTime = 10000;
    public int showCharging = 0;
        
    public boolean keyUp;
    public boolean keyDown;
    public boolean keyLeft;
    public boolean keyRight;
    
  
    
    public int getVelocity() {
        // Converts internal velocity to the displayed speed: the normal cap 2304 shows 32 and the
        // turbo cap 3840 shows 54.
        return 36 * velocity / ( 10*256 );
    }
    
    public int getCell() {
        // With 256 units per segment, this counts blocks of 256 segments, and getCellOffs gives
        // the segment within the block.
        return z_pos / ( 256 * 256 );
    }
    
    public int getCellOffs() {
        return z_pos / 256  % 256;
    }
    
    public int getObjectSpin() {
        return object_spin_angle / 256;
    }
    
    public int getCellSpin() {
        return cell_spin_angle / 256;
    }
    
    private boolean is_visible = false;
    final void setPos( int cellPosition, int xPos ) 
    {
        // Wraps z_pos once into 0..segCount, so cellPosition may be at most one lap out of
        // range.
        int segCount = 256 * TripleX.getInstance().getSegInfo().length;
        
        z_pos = cellPosition * 256;
        if( z_pos >= segCount )
            z_pos -= segCount;
        else
        if( z_pos < 0 )
            z_pos += segCount;
            
        x_pos = xPos * 256;
    }

    void tick( long dt ) {
        carLeft = false;
        carRight = false;
        
        prev_x_pos = x_pos;
        prev_z_pos = z_pos;
        
        if( !finished )
        {
            // life is a millisecond timer that counts down only while the race is unfinished;
            // running it out sets outOfTime to 30, which lowers the speed cap below.
            if( life > 1 )
            {
                if( life < dt +  2 ) // +  2 для того, чтобы наверняка жизнь закончилась.
                {
                    life = 0;
                    outOfTime = 30;
                }
                else
                    life -= dt;
            }
        }
        
        int curSegNumber = z_pos / 256;
        
        TXSegInfo currSegInfo = TripleX.getInstance().getSegInfo()[curSegNumber];
                
        // Turbo starts only with a full 5000 ms charge; otherwise showCharging is set to 3.
        // keyDown cancels turbo. Turbo drains 1 per ms and refills at a third of that rate, so an
        // empty tank takes 15000 ms to refill.
        if( keyUp && !carTurbo )
        {
            if( currentTurboTime >= maxTurboTime )
            {
                currentTurboTime = maxTurboTime;
                carTurbo = true;
            }
            else
            {
                showCharging = 3;
            }
        }
        if( keyDown )
            carTurbo = false;
        if( carTurbo )
        {
            currentTurboTime -= dt;
            if( currentTurboTime <= 0 )
            {
                currentTurboTime = 0;
                carTurbo = false;
            }
        }
        else
        {
            currentTurboTime += dt/3;
            if( currentTurboTime > maxTurboTime )
            {
                currentTurboTime = maxTurboTime;
            }
        }
        
        // Steering and motion use dt capped at 200 ms, while the life and turbo code above used
        // the full value.
        if( dt > 200 )
        {
            dt = 200;
        }
        if( keyLeft )
        {
            if( angleVelocity < 0 )
            {
                angleVelocity = 0;
                carLeft = false;
            }
            // At dt 100 each held tick adds 10240, and the turn counts as hard past 1280; turning
            // the other way first zeroes any opposite turn.
            angleVelocity += 50*8*256L*dt/1000;
            if( angleVelocity > 5*256 )
            {
                carLeft = true;
            }
        }
        if( keyRight )
        {
            if( angleVelocity > 0 )
            {
                angleVelocity = 0;
                carRight = false;
            }
            angleVelocity -= 50*8*256L*dt/1000;
            if( angleVelocity < -5*256 )
            {
                carRight = true;
            }
        }
        if( !keyLeft && !keyRight )
        {
            angleVelocity /= 2;
        }
        
        // On a 100 ms tick the car loses 25 when braking or after finishing, and gains 25 normally
        // or 51 with turbo.
        if( keyDown || finished )
        {
            velocity -= 256*dt/1000;
        }
        else
        {
            if( carTurbo )
            {
                velocity += 2*256*dt/1000;                
            }
            else
            {
                velocity += 1*256*dt/1000;
            }
        }
        int velMax = 1664;
        // Entering the last linePos segments with time left finishes the race; the bonus is set
        // only on the first such tick, as life/1000*10, so 12345 ms left gives 120. A finished car
        // keeps the cap of 1664; otherwise the cap is 1248 when out of time, 3840 with turbo and
        // 2304 normally.
        if( curSegNumber > (TripleX.getInstance().getSegInfo().length - TXIngameCanvas.linePos) && outOfTime ==0 && life > 0 )
        {
            if( !finished )
            {
                TXIngameCanvas.bonusScore = life/1000*10;
            }
            finished = true;
        }
        else
            if( outOfTime > 0 )
            {
                velMax -= velMax/4;
            }
            else
                if( carTurbo )
                {
                    velMax = 3840;
                }
                else
                    velMax = 2304;
        
        if( velocity > velMax )
        {
            velocity = velMax;
        }
        else
            if( velocity < 0 )
            {
                velocity = 0;
            }
        
        // Turning is skipped when the car moves less than one unit this tick, and the turn rate is
        // bounded by speed. carAngle is then held so that the heading computed below stays between
        // -15 and 15.
        if( dt*velocity/1000 != 0 )
        {
            int maxAngleVel = (int)(256*velocity/dt);
            if( angleVelocity > maxAngleVel )
            {
                angleVelocity = maxAngleVel;
            }
            else
                if( angleVelocity < -maxAngleVel )
                {
                    angleVelocity = -maxAngleVel;
                }
            carAngle += (angleVelocity*dt/1000);
            if( carAngle+256*currSegInfo.absoluteCurve < -15*256 )
            {
                carAngle = -256*currSegInfo.absoluteCurve-15*256;
            }
            else
                if( carAngle+256*currSegInfo.absoluteCurve > 15*256 )
                {
                    carAngle = -256*currSegInfo.absoluteCurve +15*256;
                }
        }
        
        int angle = currSegInfo.absoluteCurve + carAngle/256;
        int sin = TXMath.sin( angle );
        int cos = TXMath.cos( angle );
                
        // Distance for this tick: dt 100 at velocity 2304 gives 900, split between x and z by the
        // sine and cosine of the heading, each divided by 1000.
        long dpos = dt*velocity/256;
        x_pos += dpos * sin / 1000;
        z_pos += dpos * cos / 1000;
        
        // Crossing a road edge at ±190 clamps the car there, caps its speed at 2048 and turns it
        // back inward by 640 per 100 ms.
        if( x_pos < -190 )
        {
            if( velocity > 8*256 )
            {
                velocity = 8*256;
            }
            carAngle += (25*256L*dt/1000);
            x_pos = -190;
            carLeft = true;
        }
        else
            if( x_pos > 190 )
            {
                if( velocity > 8*256 )
                {
                    velocity = 8*256;
                }
                carAngle -= (25*256L*dt/1000);
                x_pos = 190;
                carRight = true;
            }
        proceedCollisions();
        return;
    }
    

    void proceedCollisions() 
    {
        int curSegNumber = z_pos / 256;
        // Checks the segment behind the one holding the car; the gone flag makes each object count
        // once.
        TXSegInfo currSegInfo = TripleX.getInstance().getSegInfo()[curSegNumber-1];

        if( currSegInfo.obj != null )
        {
            TXRoadObject obj = currSegInfo.obj;
            int objX = obj.objX;
            
            if( !obj.gone )
            {
                obj.gone = true;
                if( obj.objID != 5 )
                {
                    // Passing within 80 lateral units is a hit: speed drops to a twentieth and a
                    // 4-step shake starts. A miss scores obstScore plus 3 per difficulty level,
                    // for example 26 for objID 3 at level 2, shown for 800 ms.
                    if( TXMath.abs( x_pos + objX ) < 80 )
                    {
                        velocity /= 20;
                        if( life < 0 )
                        {
                            life = 0;
                        }
                        obj.blow = true;
                        shakingType = obj.objID;
                        shaking = 4;
                        
                        if( obj.objID == 1 )
                        {
                            obj.image = -1;
                        }
                    }
                    else
                    {
                        TripleX.score += obstScore[obj.objID] + 3*TripleX.difLevel;
                        TXIngameCanvas.needScore = true;
                        scoreNumber = obstScore[obj.objID] + 3*TripleX.difLevel;
                        timeForShowScore = System.currentTimeMillis() + 800;
                        TXIngameCanvas.firstScore = true;
                    }
                }
                else
                {
                    // Object 5 is a pickup, so only touching it matters; each touch adds one
                    // rocket and asks the canvas to redraw the weapon and sky.
                    if( TXMath.abs( x_pos + objX ) < 80 )
                    {
                        getRocket = 5;
                        TXIngameCanvas.getInstance().needWeapon = true;                    
                        TXIngameCanvas.getInstance().needSky = true;
                        ++rocketNumber;
                    }
                }
            }
        }
        
        return;
    }
    
    private int __sa;
    private int __ca;    
    
    int dirZ = 256, dirX = 0, icurve = 0, dir = 4;
    int carAngle = 0, angleVelocity = 0;
    boolean carLeft, carRight;
    boolean carTurbo, carTurboWait;
    
    int shakingType;
    
    int carY;
}
