/**
 * Plain data holder: two short sizes, a count, a label and a timestamp.
 */
public final class Record {
   short sizeX;
   short sizeY;
   int count;
   String label;
   long timestamp;
}
