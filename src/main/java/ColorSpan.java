/**
 * A coloured run of a chat or subtitle line: the characters start..end (end inclusive) are drawn
 * in color instead of the colour of the message type.
 */
public final class ColorSpan {
    short start;
    short end;
    int color;

    /**
     * Both bounds are inclusive: start 2, end 4 colours three characters.
     */
    public ColorSpan(short start, short end, int color) {
        this.start = start;
        this.end = end;
        this.color = color;
    }
}
