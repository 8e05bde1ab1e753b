/**
 * Holds text wrapped into lines for display, along with selection state and records. setText wraps
 * the text and stores the lines and their count, and getLineHeight multiplies that count by the
 * font height. reset clears the selection and the active flag.
 */
public final class WrappedText {
    String[] parts;
    Record current = null;
    int offset = 0;
    byte lineCount = (byte) 1;
    Record[] items = new Record[0];
    boolean active;
    byte selected = (byte) -1;

    public WrappedText() {
        this.selected = (byte) -1;
        this.active = false;
    }

    public final void reset() {
        this.selected = (byte) -1;
        this.active = false;
    }

    public final void setText(String text) {
        // Lines are wrapped to 221 pixels; a '#' (code 35) at the end of any line but the last
        // moves to the next line together with the character after it, so "ab#" and "cd" become
        // "ab" and "#cd".
        String[] lines = Draw.wrapText(text, 221, false);
        int lineCount = lines.length;
        for (int i = 0; i < lineCount; i++) {
            int hashIdx = -1;
            int lineLen = lines[i].length();
            if (lineCount > 1 && i != lineCount - 1) {
                if ((hashIdx = lines[i].lastIndexOf(35)) >= 0 && hashIdx == lineLen - 1) {
                    lines[i] = lines[i].substring(0, hashIdx);
                    lines[i + 1] = new StringBuffer().append("#").append(lines[i + 1]).toString();
                } else if ((hashIdx = lines[i].lastIndexOf(35)) >= 0 && hashIdx == lineLen - 2) {
                    String splitStr = lines[i].substring(lineLen - 2, lineLen);
                    lines[i] = lines[i].substring(0, hashIdx);
                    lines[i + 1] = new StringBuffer().append(splitStr).append(lines[i + 1]).toString();
                }
            }
        }
        this.parts = lines;
        int i2 = lines.length;
        // The count is stored as a byte, so it holds up to 127 lines.
        this.lineCount = (byte) i2;
    }

    public final boolean hasItems() {
        if (this.items != null && this.items.length > 0) {
            return true;
        }
        return false;
    }

    public final int getLineHeight() {
        return GameContext.fontHeight * this.lineCount;
    }
}
