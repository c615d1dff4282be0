/**
 * Plain holder for a segment's curve values and a road object.
 */
public final class TXSegInfo {
    int curve;
    int absoluteCurve;
    TXRoadObject obj;
}
