/*
 * Draws a rounded text bubble whose text may carry coloured ranges. setText does all the layout:
 * it parses the text into a RichText, wraps each of its lines to the bubble width, picks width and
 * height when they are zero, and moves the bubble so it stays on screen. paint then draws a
 * border, a fill and the text one character at a time, taking each character's colour from the
 * RichText ranges or from the bubble's own colour. GameContext.useBitmapFont selects the bitmap or
 * system font path in every size and draw step.
 */
import javax.microedition.lcdui.Graphics;

public final class SpeechBubble
{
    /**
     * Holds 16 more than the value passed to setX.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    private String text;
    private RichText layout;
    /**
     * Widest bubble for the system font when no width is given; with the bitmap font, 80 is used
     * instead.
     */
    private static final short defaultWidth = (short)(GameContext.charWidth * 5 + 20);
    private boolean enabled = true;
    private int color = 2307907;
    private short pageIndex = 0;
    private static short lineSpacing = (short)(GameCanvas.lineHeight + 2);
    /**
     * Sized to width times height in setText and filled with one constant value.
     */
    private int[] bufferPixels = null;
    /**
     * Rows drawn by paint, taken from the RichText segment count; lines holds the wrapped strings
     * those rows index.
     */
    private int lineCount;
    private String[] lines;
    
    /**
     * The height argument is not stored: height starts at 0 so setText computes it. width must be
     * assigned before setText, because the wrap width is derived from it.
     */
    public SpeechBubble(final int x, final int y, final int width, final int ignoredHeight, final String text) {
        super();
        this.setX(x);
        this.y = y;
        this.width = width;
        this.height = 0;
        this.setText(text);
    }
    
    public final void paint(final Graphics graphics) {
        // Outside sub-state 1, the bubble draws even when disabled.
        if (GameContext.getSubState() == 1 && (!this.enabled || GameContext.screen.currentForm.focusedItem.pending || GameContext.screen.uiBusy)) {
            return;
        }
        if (this.text == null || this.text.equals("")) {
            return;
        }
        // The outer rectangle is one pixel larger on each side, which forms the border. Corner
        // size is height / ((lines + 4) * 3 / 2), so two lines at height 28 give 28 / 9 = 3.
        Draw.fillRoundRect(graphics, this.x - 1, this.y - 1, this.width + 2, this.height + 2, this.height / ((this.lines.length + 4) * 3 / 2), this.height / ((this.lines.length + 4) * 3 / 2), 5198681);
        Draw.fillRoundRect(graphics, this.x, this.y, this.width, this.height, this.height / ((this.lines.length + 4) * 3 / 2), this.height / ((this.lines.length + 4) * 3 / 2), 11440500);
        final int x = this.x + 7;
        for (int i = 0; i < this.lineCount; ++i) {
            int lineY;
            if (GameContext.useBitmapFont) {
                // Bitmap rows are 13 pixels apart; system-font rows are one pixel more than the
                // line height.
                lineY = this.y + 1 + i * 13;
            }
            else {
                lineY = this.y + 1 + (GameCanvas.lineHeight + 1) * i;
            }
            int offsetX = 0;
            final String line = this.lines[i];
            // number of characters in the lines before this one
            int charOffset = 0;
            for (int j = 0; j < i; ++j) {
                charOffset += this.lines[j].length();
            }
            final char[] charArray = line.toCharArray();
            // charOffset + k is this character's position in the whole text, which is what the
            // RichText ranges are measured against.
            for (int k = 0; k < charArray.length; ++k) {
                if (this.layout.flatPositions == null || this.layout.flatPositions.length == 0) {
                    if (GameContext.useBitmapFont) {
                        TextMetrics.setColor(this.color);
                    }
                    else {
                        graphics.setColor(this.color);
                    }
                }
                else {
                    // The first range that contains the character sets its colour by parsing the
                    // matching reading as hexadecimal, and the loop stops there. Each range tested
                    // before the match sets the default colour. Example: position 4 with a base
                    // text of length 3 colours characters 4 to 6.
                    for (int l = 0; l < this.layout.flatPositions.length; ++l) {
                        if (this.layout.flatPositions[l] <= charOffset + k && charOffset + k < this.layout.flatPositions[l] + this.layout.flatBaseTexts[l].length()) {
                            if (GameContext.useBitmapFont) {
                                TextMetrics.setSolidColor(Integer.parseInt(this.layout.flatReadings[l], 16));
                                break;
                            }
                            graphics.setColor(Integer.parseInt(this.layout.flatReadings[l], 16));
                            break;
                        }
                        else {
                            if (GameContext.useBitmapFont) {
                                TextMetrics.setColor(this.color);
                            }
                            else {
                                graphics.setColor(this.color);
                            }
                        }
                    }
                }
                int charWidth = 0;
                if (GameContext.useBitmapFont) {
                    charWidth = Draw.charWidth(GameCanvas.font, charArray[k]);
                    // Bitmap glyphs are drawn 2 pixels above the row's y.
                    Draw.drawSmallChar(graphics, charArray[k], x + offsetX, lineY - 2);
                }
                else {
                    charWidth = graphics.getFont().charWidth(charArray[k]);
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                    graphics.drawChar(charArray[k], x + offsetX, lineY, 20);
                }
                offsetX += charWidth;
            }
        }
    }
    
    public final void setX(final int x) {
        // Every x passes through here, including the re-placement in setText, so the 16 offset is
        // added each time.
        this.x = x + 16;
    }
    
    public final void setY(final int y) {
        this.y = y;
    }
    
    public final void setWidth(final int width) {
        this.width = width;
    }
    
    public final void setHeight(final int height) {
        this.height = height;
    }
    
    public final void setText(final String text) {
        this.text = text;
        // The wrap width is the bubble width, or 80 or defaultWidth when the width is 0, minus 14
        // for padding. With the bitmap font and width 0, that gives 66.
        this.layout = new RichText(text, ((this.width == 0) ? (GameContext.useBitmapFont ? 80 : SpeechBubble.defaultWidth) : this.width) - 14);
        this.lineCount = this.layout.segmentCount;
        this.lines = new String[0];
        if (this.layout.lineTexts != null && this.layout.lineTexts.length > 0) {
            for (int i = 0; i < this.layout.lineTexts.length; ++i) {
                // Each RichText line is wrapped again and appended, so lines can outnumber
                // lineTexts.
                this.lines = Draw.concatStrings(this.lines, Draw.wrapText(this.layout.lineTexts[i], ((this.width == 0) ? (GameContext.useBitmapFont ? 80 : SpeechBubble.defaultWidth) : this.width) - 14, GameContext.useBitmapFont));
            }
        }
        if (this.width == 0) {
            // If the first line nearly fills the default width, the bubble takes the full default
            // width. Otherwise it fits the widest line that is no wider than defaultWidth, plus
            // 14.
            if ((GameContext.useBitmapFont ? TextMetrics.textWidth(this.lines[0], 12) : GameContext.font.stringWidth(this.lines[0])) + 14 >= (GameContext.useBitmapFont ? 80 : SpeechBubble.defaultWidth)) {
                this.width = (GameContext.useBitmapFont ? 80 : SpeechBubble.defaultWidth);
            }
            else {
                int maxWidth = 0;
                for (int i = 0; i < this.lines.length; ++i) {
                    final int lineWidth = GameContext.useBitmapFont ? TextMetrics.textWidth(this.lines[i], 12) : GameContext.font.stringWidth(this.lines[i]);
                    if (maxWidth < lineWidth && lineWidth <= SpeechBubble.defaultWidth) {
                        maxWidth = lineWidth;
                    }
                }
                this.width = maxWidth + 14;
            }
        }
        if (this.lines != null && this.lines.length > 1) {
            // Each extra line lifts the bubble 16 pixels so it grows upward: three lines move y up
            // by 32.
            this.y -= 16 * (this.lines.length - 1);
        }
        if (this.height == 0) {
            if (GameContext.useBitmapFont) {
                // Height is 14 per line with the bitmap font and lineSpacing per line otherwise,
                // applied only when no height was set.
                this.height = this.lines.length * 14;
            }
            else {
                this.height = this.lines.length * SpeechBubble.lineSpacing;
            }
        }
        if (this.x + this.width > GameCanvas.screenWidth) {
            // Flips the bubble to the left of its anchor. Since setX adds 16 again, x becomes x -
            // width - 6, so x 200 and width 60 give 134.
            this.setX(this.x - this.width - 34 + 12);
        }
        if (this.y + this.height > GameCanvas.screenHeight) {
            // Moves the bubble up by its height less 5 when it would pass the bottom edge.
            this.y = this.y - this.height + 5;
        }
        this.bufferPixels = new int[this.width * this.height];
        for (int j = 0; j < this.width * this.height; ++j) {
            this.bufferPixels[j] = -777088652;
        }
    }
    
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
    
    public final boolean isEnabled() {
        return this.enabled;
    }
    
    public final void setColor(final int color) {
        this.color = color;
    }
}
