/**
 * Plain holder for one object's position, identifiers and blow and gone flags.
 */
public class TXRoadObject {
	    public int objX;
	    public int objID;
	    public int image;
	    public boolean blow;
	    public boolean gone;
}
