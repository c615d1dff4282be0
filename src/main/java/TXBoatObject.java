/**
 * A boat that advances along z each tick but is never placed closer than 1792 units ahead of the
 * player's car. It flips picNumber every tick, and its life grows with difficulty.
 */
public class TXBoatObject
{
    public int x_pos = 650;
    public int z_pos;
    public int picNumber;
    
    public int blowState = 0;
    
    public int life = 0;
    
    
    public TXBoatObject() {
        life = 10+5*TripleX.difLevel;
    }
    public void tick( long dt ) 
    {
        z_pos += 6*dt*256/2000;
        if( z_pos < TXIngameCanvas.getInstance().car.z_pos + 1792 )
        {
            z_pos = TXIngameCanvas.getInstance().car.z_pos + 1792;
        }
        picNumber = 1 - picNumber;
    }
}
