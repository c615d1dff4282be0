/**
 * Animates a rocket: set places it at the bottom center of TXIngameCanvas. Each tick then moves it
 * halfway toward a target for five ticks, aiming at the boat when enemyNumber is 2 and otherwise
 * at that enemy.
 */
public class TXRocketObject {
	  public int xPic, yPic;
	    public int picNumber, enemyNumber;
	    public int state;
	    public boolean available = false;
	    public void tick(long t) {
	        picNumber++;
	        if (picNumber > 2)
	            picNumber = 2;
	        state--;
	        if (state >= 0)
	            if (enemyNumber == 2) {
	                // The gap is halved with integer division: going from x 120 toward 40, the
	                // steps are 80, 60, 50, 45, 43.
	                xPic -= (xPic - TXIngameCanvas.getInstance().boatX - 12) / 2;
	                yPic -= (yPic - TXIngameCanvas.getInstance().boatY - 12) / 2;
	            } else {
	                xPic -= (xPic - TXIngameCanvas.getInstance().enX[enemyNumber] - 13) / 2;
                    yPic -= (yPic - TXIngameCanvas.getInstance().enY[enemyNumber] - 13) / 2;
	            }
	    }
	    public void set(int enemy) {
	        picNumber = 0;
	        state = 5;
	        enemyNumber = enemy;
	        xPic = TXIngameCanvas.getInstance().getWidth() / 2;
	        yPic = TXIngameCanvas.getInstance().getHeight() - 16;
	    }
	}
