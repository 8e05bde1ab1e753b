/*
 * Draws text in a 1-bit bitmap font and measures it. drawText aligns a string by anchor bits, then
 * walks its characters, toggling colour on '$' markers and passing each visible glyph from
 * GlyphCache to drawBitmap. drawBitmap unpacks the bits into an ARGB buffer coloured by a per-row
 * gradient or a solid colour, optionally stamps an outline around it, and hands only the opaque
 * runs to drawClipped. Colour, outline and alpha settings are static and persist across calls
 * until changed. wrapText breaks text into lines by pixel width and keeps '$' colour spans
 * balanced per line.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextMetrics {
    public static void drawText(Graphics g, int fontSize, String text, int posX, int posY, int dir) {
        if (text == null || text.equals("")) {
            return;
        }

        // Every string is drawn one pixel right of the requested x.
        posX++;

        // Compute text height (with padding) and adjust Y for vertical alignment
        int textHeight = fontSize + 4;
        // Anchor bits in dir: 2 centres vertically on posY, 32 puts the bottom of the text box at
        // posY, 1 centres horizontally and 8 right-aligns; with none set, posX, posY is the
        // top-left. Bit 2 takes priority over bit 32, and bit 1 over bit 8.
        int baselineY;
        if ((dir & 2) == 2) {
            // Center vertically
            baselineY = posY - (textHeight / 2);
        } else {
            // Adjust for bottom alignment
            baselineY = posY;
            if ((dir & 32) == 32) {
                baselineY -= textHeight;
            }
        }

        // Compute total text width and adjust X for horizontal alignment
        int textWidth = textWidth(text, fontSize);
        // With fontSize 12 and text "ab中" the width is 6 + 6 + 12 = 24, so centring at x 100
        // starts drawing at 101 - 12 = 89.
        int charX = posX;
        if ((dir & 1) == 1) {
            // Center horizontally
            int aw = textWidth;
            charX = posX - (aw / 2);
        } else if ((dir & 8) == 8) {
            // Right align
            int aw = textWidth;
            charX -= aw;
        }

        int ch = 0;
        int chH = 0;
        int currentX = charX;
        int currentY = baselineY;

        // Draw each character
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            // Handle color marker toggle
            if (c == '$') {
                // '$' only switches colour; it is not drawn and does not move the cursor.
                toggleColorMarker(c);
                continue;
            }

            // Check if character is whitespace
            boolean isSpace = (c == ' ') || (c == '　');

            // Glyph position
            int offsetX = currentX;
            int offsetY = currentY;
            // Only size 12 draws glyphs; for other sizes the loop still advances the cursor but
            // draws nothing.
            switch (fontSize) {
                case 12:
                    // Spaces, both ASCII and the ideographic space, are skipped when drawing but
                    // still advance by their width.
                    if (!isSpace) {
                        drawBitmap(g, GlyphCache.version, GlyphCache.getGlyph(c), offsetX, offsetY);
                    }
                    break;
            }

            // Advance cursor position
            currentX += charWidth(c, fontSize);
        }
    }

    /**
     * Sums charWidth over every character, '$' markers included; null gives 0.
     */
    public static int textWidth(String text, int fontSize) {
        int totalWidth = 0;

        if (text == null) {
            return totalWidth;
        }
        for (int i = 0; i < text.length(); i++) {
            totalWidth += charWidth(text.charAt(i), fontSize);
        }
        return totalWidth;
    }

    /**
     * Characters below 128 take half the font size and all others the full size, so at size 12
     * that is 6 and 12 px; odd sizes round the half down.
     */
    public static int charWidth(char c, int fontSize) {
        if (c < 128) {
            // ASCII character: width is half font size
            return fontSize / 2;
        } else {
            // Full-size (CJK) character
            return fontSize;
        }
    }

    /**
     * The toggle is static, so a span opened by '$' in one string stays open into the next drawn
     * string until another '$'. Opening sets a top-to-bottom gradient through setColors. Closing
     * sets both ends to one colour without touching solidColor, so every gradient row comes out
     * that single colour.
     */
    private static void toggleColorMarker(char c) {
        switch (c) {
            case '$':
                if (colorToggled) {
                    gradientTop = 65280;
                    gradientBottom = 65280;
                } else {
                    setColors(16777215, 16711680);
                }
                colorToggled = !colorToggled;
                break;
        }
    }

    public static void setColors(int top, int bottom) {
        solidColor = false;
        gradientTop = top;
        gradientBottom = bottom;
    }

    /**
     * Solid mode uses gradientTop unchanged for every row; gradientBottom is left as it was.
     */
    public static void setSolidColor(int color) {
        solidColor = true;
        gradientTop = color;
    }

    public static void setOutlined(boolean enabled) {
        outlined = enabled;
    }

    /**
     * The value is ORed into each set pixel's RGB, so only its alpha bits should be set; the
     * default -16777216 is 0xFF000000, fully opaque.
     */
    public static void setAlphaMask(int alpha) {
        alphaMask = alpha;
    }

    public static void resetAlphaMask() {
        alphaMask = -16777216;
    }

    /**
     * Ignores fontSize and dir. Always draws at the GlyphCache.version size.
     */
    public static void drawChar(Graphics g, int fontSize, char c, int posX, int posY, int dir) {
        int charX = 0;
        int charY = 0;
        charX = posX;
        charY = posY;

        if (c == '$') {
            toggleColorMarker(c);
            return;
        }

        drawBitmap(g, GlyphCache.version, GlyphCache.getGlyph(c), charX, charY);
    }

    private static void drawBitmap(Graphics g, int size, byte[] bitmapData, int posX, int posY) {
        if (bitmapData == null) {
            return;
        }

        // Reset bit reading state
        bitIndex = 8;
        byteIndex = 0;
        currentByte = 0;

        // Ensure pixel buffers are allocated
        if (pixels == null || pixels.length != (size * size)) {
            pixels = new int[size * size];
        }
        if (outlined) {
            if (outlinePixels == null || outlinePixels.length != (size * size)) {
                outlinePixels = new int[size * size];
            }
        }

        // Build pixels from bitmap data
        int rowY = 0;
        int pixelIdx = 0;
        while (rowY < size) {
            // Compute gradient color for this row
            int color = gradientTop;
            int isSolid = solidColor ? 1 : 0;
            if (!(isSolid == 1)) {
                // rowY is always below size, so the modulo leaves it unchanged; each channel steps
                // from the top colour toward the bottom colour row by row.
                int rowFraction = rowY % size;
                int totalRows = size;
                int topR = (gradientTop >> 16) & 255;
                int topG = (gradientTop >> 8) & 255;
                int topB = gradientTop & 255;
                int bottomR = (gradientBottom >> 16) & 255;
                int bottomG = (gradientBottom >> 8) & 255;
                int bottomB = gradientBottom & 255;
                int r = interpolateColor(totalRows, topR, bottomR, rowFraction);
                int gComp = interpolateColor(totalRows, topG, bottomG, rowFraction);
                int b = interpolateColor(totalRows, topB, bottomB, rowFraction);
                color = (r << 16) | (gComp << 8) | b;
            }

            // Process each column in a row
            int colX = 0;
            while (colX < size) {
                int bit = 0;
                byte[] srcBuf = bitmapData;
                if (bitIndex == 8) {
                    bitIndex = 0;
                    currentByte = srcBuf[byteIndex++];
                }
                switch (bitIndex) {
                    case 0:
                        bit = (currentByte >> 7) & 1;
                        break;
                    case 1:
                        bit = (currentByte >> 6) & 1;
                        break;
                    case 2:
                        bit = (currentByte >> 5) & 1;
                        break;
                    case 3:
                        bit = (currentByte >> 4) & 1;
                        break;
                    case 4:
                        bit = (currentByte >> 3) & 1;
                        break;
                    case 5:
                        bit = (currentByte >> 2) & 1;
                        break;
                    case 6:
                        bit = (currentByte >> 1) & 1;
                        break;
                    case 7:
                        bit = currentByte & 1;
                        break;
                }
                bitIndex++;

                // Every pixel is written each time, with clear bits set to 0, so nothing from the
                // previous glyph remains in the reused buffers.
                if (bit == 1) {
                    // Set pixel: OR the alpha mask into the row color
                    pixels[pixelIdx] = alphaMask | color;
                    if (outlined) {
                        // Outline pixels use one fixed colour regardless of the text colour.
                        outlinePixels[pixelIdx] = -12500934;
                    }
                    colX++;
                    pixelIdx++;
                } else {
                    // Transparent pixel
                    int[] px = pixels;
                    int target = px[pixelIdx];
                    px[pixelIdx] = 0;
                    if (outlined) {
                        px = outlinePixels;
                        target = px[pixelIdx];
                        px[pixelIdx] = 0;
                    }
                    colX++;
                    pixelIdx++;
                }
            }
            rowY++;
        }

        // Draw outline if enabled
        if (outlined && outlineWidth > 0) {
            // The outline copy is stamped at every offset within outlineWidth except the centre (8
            // copies for width 1), before the main glyph, so the glyph lands on top.
            for (int lx = posX - outlineWidth; lx <= posX + outlineWidth; lx++) {
                for (int ly = posY - outlineWidth; ly <= posY + outlineWidth; ly++) {
                    if (lx != posX || ly != posY) {
                        // Both the outline copies and the main glyph are drawn 2 px below the
                        // requested y.
                        drawClipped(g, outlinePixels, size, lx, ly + 2);
                    }
                }
            }
        }

        // Draw the main pixel data
        drawClipped(g, pixels, size, posX, posY + 2);
    }

    /**
     * Draws a size-by-size glyph as MIDP's drawRGB does, inside the clip and over what is there:
     * MicroEmulator 2.0.4 writes every drawRGB pixel, transparent ones too, straight into the
     * screen and fails past its edge, so only the runs of visible pixels are handed to it.
     */
    private static void drawClipped(Graphics g, int[] pixels, int size, int x, int y) {
        // Intersects the glyph box with the clip; an empty intersection leaves the loops with
        // nothing to do.
        int left = Math.max(x, g.getClipX());
        int top = Math.max(y, g.getClipY());
        int right = Math.min(x + size, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(y + size, g.getClipY() + g.getClipHeight());
        for (int row = top; row < bottom; row++) {
            int start = left;
            while (start < right) {
                int end = start;
                // The run extends while the pixel's alpha byte is non-zero and stops at the first
                // transparent pixel or the clipped right edge.
                while (end < right && (pixels[(row - y) * size + end - x] >>> 24) != 0) {
                    end++;
                }
                if (end > start) {
                    // scanlength is size because the buffer holds full glyph rows; the offset
                    // addresses the run's first pixel relative to the glyph origin x, y.
                    g.drawRGB(pixels, (row - y) * size + start - x, size, start, row, end - start, 1, true);
                }
                // The pixel that ended the run is transparent or past the edge, so scanning
                // resumes after it.
                start = end + 1;
            }
        }
    }

    // ---- Rendering state ----

    // Solid color fill if true, gradient otherwise
    private static boolean solidColor = false;
    // Alpha mask applied when writing pixels
    private static int alphaMask = -16777216;
    // Outline pixel offset radius
    private static int outlineWidth = 1;
    // Reusable pixel buffer for character bitmap
    private static int[] pixels;
    // Whether outline is enabled
    private static boolean outlined = false;
    // Reusable outline buffer
    private static int[] outlinePixels;

    // Gradient/toggle colors
    private static int gradientTop = 14085119;
    private static int gradientBottom = 4491468;
    private static int shadowOffset = 0;
    private static boolean colorToggled = false;

    // Bit-reading state from drawBitmap
    private static int bitIndex;
    /**
     * Together with bitIndex and currentByte, this is a static cursor into the current glyph's
     * bytes, reset at the start of each drawBitmap.
     */
    private static int byteIndex;
    private static byte currentByte;

    /**
     * maxWidth is handed to textWidth as the font size; the line limit itself is fixed at 176 px.
     */
    public static String[] wrapText(String text, int maxWidth, int lineBreak) {
        String[] resultLines = null;
        char[] chars = text.toCharArray();
        String currentLine = "";
        Vector<String> lines = new Vector<String>();

        // Process each character: check newlines first, then width, punctuation
        for (int idx = 0; idx < chars.length; idx++) {
            if (chars[idx] == '\n') {
                // Each newline ends a line and is dropped, so consecutive newlines give empty
                // lines.
                lines.addElement(currentLine);
                currentLine = "";
            } else if (textWidth(currentLine, maxWidth) > 176) {
                char c = chars[idx];
                boolean isPunctuation;
                switch (c) {
                    case '!':
                    case ',':
                    case '.':
                    case '?':
                    case '·':
                    case '“':
                    case '”':
                    case '…':
                    case '、':
                    case '。':
                    case '《':
                    case '》':
                    case '！':
                    case '（':
                    case '）':
                    case '，':
                    case '：':
                    case '；':
                    case '？':
                        isPunctuation = true;
                        break;
                    default:
                        isPunctuation = false;
                        break;
                }
                if (!isPunctuation) {
                    lines.addElement(currentLine);
                    currentLine = "";
                }
            }

            if (chars[idx] != '\n') {
                currentLine += chars[idx];
            }
        }

        // Add last partial line
        if (!currentLine.equals("")) {
            // A trailing empty line is dropped; if no line was collected, the result stays null.
            lines.addElement(currentLine);
        }

        // Convert Vector to String array
        if (lines.size() > 0) {
            resultLines = new String[lines.size()];
            for (int idx = 0; idx < lines.size(); idx++) {
                resultLines[idx] = lines.elementAt(idx);
            }
        }

        // Ensure color markers are balanced across line breaks
        if (text != null && !text.equals("")) {
            balanceColorMarkers(resultLines);
        }

        return resultLines;
    }

    /**
     * When a line ends inside a '$' span, it is closed with '$' there and reopened with '$' at the
     * start of the next line, so each line can be drawn on its own. For example, "ab$cd" then
     * "ef$" become "ab$cd$" and "$ef$". Resetting openMarker matches the '$' just prepended, which
     * the next line's scan toggles again.
     */
    private static void balanceColorMarkers(String[] lines) {
        boolean openMarker = false;
        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            char[] lineChars = lines[lineIndex].toCharArray();
            for (int ci = 0; ci < lineChars.length; ci++) {
                switch (lineChars[ci]) {
                    case '$':
                        openMarker = !openMarker;
                        break;
                }
            }
            if (openMarker) {
                lines[lineIndex] = lines[lineIndex] + "$";
                lines[lineIndex + 1] = new String("$" + lines[lineIndex + 1]);
                openMarker = !openMarker;
            }
        }
    }

    private static int interpolateColor(int total, int start, int end, int step) {
        if (start == end) {
            return start;
        }

        // Integer division comes first, then the result is scaled by step. From 255 to 0 over 12
        // rows gives 21 per row, so row 5 is 255 - 105 = 150 and the last row is 24, short of end.
        int range = start > end ? start - end : end - start;
        int delta = (range / total) * step;

        return start > end ? start - delta : start + delta;
    }

    // Other names of textWidth and setSolidColor, as some files call them (README.md, "Names").
    public static int measure(String text, int fontSize) {
        return textWidth(text, fontSize);
    }

    public static int measureWidth(String text, int fontSize) {
        return textWidth(text, fontSize);
    }

    public static int stringWidth(String text, int fontSize) {
        return textWidth(text, fontSize);
    }

    /**
     * Unlike setColors, this switches to solid mode.
     */
    public static void setColor(int color) {
        setSolidColor(color);
    }
}
