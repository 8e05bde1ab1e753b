/*
 * Holds one table row as a list of typed cell values and paints it into an MIDP Graphics context.
 * addValue appends a value with its type code and recomputes the row height. paintRow turns each
 * cell into text through formatValue, which also rebuilds the shared RichText whose colour tags
 * the per-character loop reads. When the owning table's layout has selectedIndex 32, the row is
 * drawn as a grid of four cells on two lines. Otherwise column widths are chosen by the layout's
 * formType, and each cell is drawn character by character: centred when it fits, scrolled
 * horizontally when it overflows and the row is focused. The scroll position and the widest
 * overflow seen persist in fields across paint calls.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TableRow {

    /**
     * Cell objects in insertion order; index n pairs with valueTypes[n]. Some layouts also read
     * trailing flags from index 3 or 4 as Byte, Boolean or Integer, so each element must be the
     * boxed type that the current formType casts it to.
     */
    private Vector values;
    /**
     * Number of text lines in the grid layout, half of valueColumn rounded up. It is set only by
     * addValue when selectedIndex is 32; otherwise it stays 0 and is still passed to
     * drawIndicatorFrame.
     */
    private byte rows;
    /**
     * Total row height in pixels, recomputed by every addValue call; it is 0 until the first value
     * is added.
     */
    private short height;
    /**
     * One type code per value, parallel to values and kept the same length: 1 Byte, 2 Short, 3
     * Integer, 4 Long, 5 String, as formatValue decodes them.
     */
    private byte valueTypes[];
    /**
     * Parse of the cell most recently passed to formatValue. paintRow reads its flat tag arrays to
     * colour characters, and in the 1376263 family it also reads its first base text to centre the
     * cell.
     */
    private RichText richText;
    /**
     * Colour of every cell in the four-cell grid layout. The table layout uses 0x5b4728 or per-tag
     * colours instead.
     */
    private static int textColor = 0x6f7277;
    /**
     * Read once when the class initialises, so a later change to GameContext.fontHeight does not
     * reach it. The byte cast keeps only the low 8 bits.
     */
    private static final byte defaultLineHeight = (byte) GameContext.fontHeight;
    private byte lineHeight; // line height in use
    private ActionItem table; // the table this row belongs to
    /**
     * Horizontal scroll in pixels for overflowing cells of a focused row, shared by all columns of
     * the row. It grows by 3 per timer tick and wraps to 0 once it passes maxTextWidth +
     * maxColumnWidth.
     */
    private int scrollOffset;
    /**
     * Widest overflowing text seen on this row. It is raised in paintRow and never lowered, so the
     * scroll cycle can only lengthen.
     */
    private int maxTextWidth;
    /**
     * Widest column in which overflow occurred, kept the same way as maxTextWidth. Together they
     * bound scrollOffset.
     */
    private int maxColumnWidth;

    /**
     * Starts with no values, so getHeight returns 0 until addValue runs. The bitmap font path
     * fixes the line height at 12 pixels, the same figure passed to TextMetrics throughout
     * paintRow; the system font path uses the height captured at class load.
     */
    public TableRow(ActionItem righttable) {
        scrollOffset = 0;
        maxTextWidth = 0;
        maxColumnWidth = 0;
        valueTypes = new byte[0];
        values = new Vector();
        table = righttable;
        if (GameContext.useBitmapFont) {
            lineHeight = 12;
        } else {
            lineHeight = defaultLineHeight;
        }
    }

    /**
     * Returns the row's own Vector, not a copy. Elements added through it get no type code, which
     * leaves valueTypes shorter than values.
     */
    public final Vector getValues() {
        return values;
    }

    /**
     * Appends the code at position valueTypes.length and the value at the end of values, so
     * formatValue(n) finds the code for value n. Height depends only on table state, not on the
     * value, so repeated calls give the same height.
     */
    public final void addValue(byte what, Object value) {
        valueTypes = Draw.insertByte(valueTypes, valueTypes.length, what);
        values.addElement(value);
        if (table.layout.selectedIndex == 32) {
            // valueColumn / 2 + valueColumn % 2 is half rounded up. With valueColumn 5 and
            // lineHeight 12: rows = 2 + 1 = 3 and height = 3 * 12 + 5 = 41.
            rows = (byte) ((table.valueColumn / 2) + (table.valueColumn % 2));
            height = (short) ((rows * lineHeight) + 5);
        } else if (GameContext.useBitmapFont) {
            height = 20;
        } else {
            height = (short) (GameContext.fontHeight + 5);
        }
    }

    public final short getHeight() {
        return height;
    }

    /**
     * Draws the row at (x, y) across width pixels. In the table layout the height argument is a
     * bottom limit: a row whose stored height would cross it is skipped entirely. focused selects
     * the frame state and enables scrolling of overflowing cells. The call mutates scrollOffset,
     * maxTextWidth, maxColumnWidth and richText, and it restores the clip after each column.
     */
    public final void paintRow(Graphics graphics, int x, int y, int width, int height, boolean focused) {
        if (table.layout.selectedIndex == 32) {
            // The grid layout frames the row with its stored height and does no bound check
            // against the height argument.
            BorderPainter.drawIndicatorFrame(graphics, x, y, width, this.height, rows, focused); // draw frames/background
            int fontHeight = 0;
            int col1X = 0;
            // Lays out cells 0 to 3 as two lines of two. n >> 1 picks the line (0, 0, 1, 1), and n
            // % 2 picks left-aligned at x + 7 or right-aligned to end at x + width - 7.
            // formatValue(n) indexes valueTypes[n], so at least four values must have been added,
            // and value 4 is read as a Byte.
            for (int n = 0; n < 4; n++) {
                String string = formatValue(n); // text string for each cell
                if (GameContext.useBitmapFont) {
                    // The second line gets 8 extra pixels. With y 10 and lineHeight 12, cells 0
                    // and 1 draw at 10 + 1 + 0 = 11, and cells 2 and 3 at 11 + 12 + 8 = 31. The
                    // max keeps the padding term from going negative.
                    if (n > 1) {
                        fontHeight = ((y + 1) + (lineHeight * (n >> 1))) + Math.max(0, lineHeight - 12) + 8;
                    } else {
                        fontHeight = (y + 1 + (lineHeight * (n >> 1))) + Math.max(0, lineHeight - 12);
                    }
                    if (n < 3) {
                        col1X = n % 2 == 0 ? x + 7 : (x + width - 7) - TextMetrics.measure(string, 12);
                    } else if ((Byte) this.values.elementAt(4) == 1) {
                        col1X = ((x + width) - 7) - TextMetrics.textWidth(string, 12) - (Assets.getInstance().arrowSprite.tileWidth + 2);
                    } else {
                        col1X = ((x + width) - 7) - TextMetrics.measure(string, 12);
                    }
                    Draw.drawSmallText(graphics, string, col1X, fontHeight, textColor);
                } else {
                    // Same placement as the bitmap branch, but measured with the system font, with
                    // its height in place of the fixed 12.
                    if (n > 1) {
                        fontHeight = ((y + 1) + (lineHeight * (n >> 1))) + Math.max(0, lineHeight - GameContext.fontHeight) + 8;
                    } else {
                        fontHeight = ((y + 1) + (lineHeight * (n >> 1))) + Math.max(0, lineHeight - GameContext.fontHeight);
                    }
                    if (n < 3) {
                        col1X = n % 2 == 0 ? x + 7 : (x + width - 7) - GameContext.font.stringWidth(string);
                    } else if ((Byte) this.values.elementAt(4) == 1) {
                        col1X = ((x + width) - 7) - GameContext.font.stringWidth(string) - (Assets.getInstance().arrowSprite.tileWidth + 2);
                    } else {
                        col1X = ((x + width) - 7) - GameContext.font.stringWidth(string);
                    }
                    Draw.drawColorText(graphics, string, col1X, fontHeight, textColor);
                }
            }
            // Relies on col1X and fontHeight still holding cell 3's values from the last pass of
            // the loop. The arrow sits 4 pixels right of the end of cell 3's text and 2 pixels
            // higher.
            if ((Byte) this.values.elementAt(4) == 1) {
                Assets.getInstance().arrowSprite.drawTile(graphics, col1X + ((GameContext.useBitmapFont) ? TextMetrics.textWidth(formatValue(3), 12) : GameContext.font.stringWidth(formatValue(3))) + 4, fontHeight - 2, 0);
            }
        } else {
            // Table layout. Each case fills columnWidths for its formType, and any index a case
            // leaves unset stays 0. One unit is 12 with the bitmap font or GameContext.charWidth
            // otherwise; << 1 doubles it and << 2 quadruples it. The array has valueColumn slots,
            // so a case that writes index 2 or 3 needs at least 3 or 4 columns, or the store
            // throws ArrayIndexOutOfBoundsException.
            int totalWidth = width;
            int columnWidths[] = new int[table.valueColumn];
            switch (table.layout.formType) {
                default:
                    // Equal split by integer division: 100 pixels over 3 columns gives 33 each and
                    // leaves 1 pixel unused.
                    for (int col = 0; col < columnWidths.length; col++) {
                        columnWidths[col] = totalWidth / table.valueColumn;
                    }
                    break;

                // A 20-pixel first column. In the three-column variant the middle gains 20 and the
                // last loses 20, so the total is kept: with 120 pixels, 20 + (50 + 20) + (50 - 20)
                // = 120.
                case 262401:
                    columnWidths[0] = 20;
                    if (table.layout.selectedIndex == 99 || table.layout.selectedIndex == 148) {
                        columnWidths[1] = totalWidth - columnWidths[0];
                        break;
                    }
                    columnWidths[1] = ((totalWidth - columnWidths[0]) / 2) + columnWidths[0];
                    columnWidths[2] = ((totalWidth - columnWidths[0]) / 2) - columnWidths[0];
                    break;

                case 393217:
                    // Only selectedIndex 7 sets widths: a column sized to the check sprite plus 1,
                    // a last column of 6 units, and the remainder less 1 in the middle. Any other
                    // index leaves all widths 0.
                    if (table.layout.selectedIndex == 7) {
                        columnWidths[0] = Assets.getInstance().checkSprite.tileWidth + 1;
                        columnWidths[1] = ((totalWidth - (columnWidths[0] + ((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) * 6)) - 1);
                        columnWidths[2] = ((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) * 6;
                    }
                    break;

                case 393219:
                case 458753:
                    // The first column is 6 units. The last fits three digit-font tiles plus one
                    // unit and 2 pixels, less 1. The middle takes what is left, so the three sum
                    // to totalWidth - 1.
                    columnWidths[0] = ((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) * 6;
                    columnWidths[1] = totalWidth - (columnWidths[0] + Assets.getInstance().digitFont.tileWidth * 3 + ((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) + 2);
                    columnWidths[2] = (Assets.getInstance().digitFont.tileWidth * 3 + ((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) + 2) - 1;
                    break;

                case 196662:
                    // Keyed on the screen's current form, not on the table layout. selectedIndex
                    // 184 gives two columns, the second 4 units plus 1 wide.
                    if (GameContext.screen.currentForm.selectedIndex == 184) {
                        columnWidths[1] = (((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) << 2) + 1;
                        columnWidths[0] = totalWidth - columnWidths[1];
                        break;
                    }
                    columnWidths[0] = ((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) * 3 + 1;
                    columnWidths[2] = (((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) << 2) + 1;
                    columnWidths[1] = (totalWidth - columnWidths[0]) - columnWidths[2];
                    break;

                case 458764:
                    // Reads child 1 of the current form as a Button2. Its selected index 1
                    // switches to two columns; any other index gives three. When currentForm is
                    // null, no widths are set.
                    if (GameContext.screen.currentForm != null) {
                        if (((Button2) GameContext.screen.currentForm.getChildren().elementAt(1)).getSelectedIndex() == 1) {
                            columnWidths[0] = (((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) << 1) + 1;
                            columnWidths[1] = totalWidth - columnWidths[0];
                            break;
                        }
                        columnWidths[0] = (((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) << 1) + 1;
                        columnWidths[2] = ((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) << 2;
                        columnWidths[1] = (totalWidth - columnWidths[0]) - columnWidths[2];
                    }
                    break;

                case 720897:
                case 720898:
                    // selectedIndex 20 leaves all widths 0. Otherwise there is a 23-pixel first
                    // column, and the rest is halved between the other two, which can lose 1 pixel
                    // to integer division.
                    if (table.layout.selectedIndex != 20) {
                        columnWidths[0] = 23;
                        columnWidths[1] = (totalWidth - columnWidths[0]) / 2;
                        columnWidths[2] = (totalWidth - columnWidths[0]) / 2;
                    }
                    break;

                case 917505:
                    // The first column fits 5 units, the badge image and 1 pixel. The other two
                    // follow the same digit-based rule as 393219.
                    columnWidths[0] = (((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) * 5 + Assets2.getInstance().tileImage.getWidth()) + 1;
                    columnWidths[1] = totalWidth - (columnWidths[0] + Assets.getInstance().digitFont.tileWidth * 3 + ((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) + 2);
                    columnWidths[2] = (Assets.getInstance().digitFont.tileWidth * 3 + ((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) + 2) - 1;
                    break;

                case 1048583:
                    // Fixed outer columns of 2 units plus 1 and 3 units plus 1; the middle takes
                    // the remainder.
                    columnWidths[0] = (((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) << 1) + 1;
                    columnWidths[2] = ((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) * 3 + 1;
                    columnWidths[1] = (totalWidth - columnWidths[0]) - columnWidths[2];
                    break;

                case 1048626:
                    // Three columns of 2 units plus 1, and a fourth that takes the rest less 5
                    // pixels. With charWidth 6 the first three are 13 each, and a width of 150
                    // leaves 150 - 39 - 5 = 106.
                    columnWidths[0] = (((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) << 1) + 1;
                    columnWidths[1] = (((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) << 1) + 1;
                    columnWidths[2] = (((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) << 1) + 1;
                    columnWidths[3] = totalWidth - columnWidths[0] - columnWidths[1] - columnWidths[2] - 5;
                    break;

                case 1114113:
                case 1114114:
                case 1114117:
                    // A 17-pixel first column for the icon, and one text column that takes the
                    // rest.
                    columnWidths[0] = 17;
                    columnWidths[1] = totalWidth - columnWidths[0];
                    break;

                case 1376263:
                    // For index 68 the first and last columns share the same 3-unit-plus-1 width
                    // and the centre gets the rest. For index 71 the middle fits "99" plus the
                    // suffix character and 2 pixels, the sides take half the rest each, and the
                    // third is trimmed by 5 or 3 pixels. Any other index falls back to an equal
                    // split.
                    switch (table.layout.selectedIndex) {
                        case 68:
                            columnWidths[0] = ((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) * 3 + 1;
                            columnWidths[1] = totalWidth - (columnWidths[0] << 1);
                            columnWidths[2] = columnWidths[0];
                            break;
                        case 71:
                            int levelWidth = ((GameContext.useBitmapFont) ? TextMetrics.textWidth("99\u7ea7", 12) : GameContext.font.stringWidth("99\u7ea7")) + 2;
                            columnWidths[0] = (totalWidth - levelWidth) >> 1;
                            columnWidths[1] = levelWidth;
                            columnWidths[2] = GameContext.useBitmapFont ? (columnWidths[0] - 5) : (columnWidths[0] - 3);
                            break;
                        default:
                            for (int col = 0; col < columnWidths.length; col++) {
                                columnWidths[col] = totalWidth / table.valueColumn;
                            }
                            break;
                    }
                    break;
                case 1376274:
                case 1376275:
                    // Shift binds looser than multiplication, so this subtracts 3 units times 2,
                    // that is 6 units. With the bitmap font and 150 pixels: 150 - 72 = 78, then 36
                    // and 36.
                    columnWidths[0] = totalWidth - (((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) * 3 << 1);
                    columnWidths[1] = ((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) * 3;
                    columnWidths[2] = columnWidths[1];
                    break;

                case 2097157:
                    // The last two columns are fixed at 4 units plus 1 and 5 units plus 1; the
                    // first absorbs the rest.
                    columnWidths[1] = (((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) << 2) + 1;
                    columnWidths[2] = ((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) * 5 + 1;
                    columnWidths[0] = (totalWidth - columnWidths[1]) - columnWidths[2];
                    break;

                case 2490375:
                    // A fixed middle column of 2 units plus 1, with the rest halved to each side.
                    columnWidths[1] = (((GameContext.useBitmapFont) ? 12 : GameContext.charWidth) << 1) + 1;
                    columnWidths[0] = (totalWidth - columnWidths[1]) / 2;
                    columnWidths[2] = (totalWidth - columnWidths[1]) / 2;
                    break;
            }
            int widths[] = columnWidths;
            // columnX adds up each drawn column's width plus a 2-pixel gap and gives the left
            // offset of the next column.
            int columnX = 0;
            // The whole row must fit above the height argument. A row that would cross it is not
            // drawn at all, not clipped.
            if (y + this.height <= height) {
                BorderPainter.drawIndicatorFrame(graphics, x - 1, y - 1, width + 6, this.height, rows, focused);
                // Corner tiles at the frame's bottom-left and top-right, positioned from the tile
                // size.
                Assets.getInstance().cornerSprite.drawTile(graphics, x - 2, (y + this.height) - Assets.getInstance().cornerSprite.tileHeight, 0, 0);
                Assets.getInstance().cornerSprite.drawTile(graphics, (x + 6 + width) - Assets.getInstance().cornerSprite.tileWidth, y - 2, 0, 3);
                for (int column = 0; column < table.valueColumn; column++) {
                    String text = formatValue(column);
                    // An empty cell ends the column loop, so no later column or separator line is
                    // drawn for this row.
                    if (text == null || text.equals("")) {
                        break;
                    }
                    // The clip is saved here because an overflowing column narrows it. It is
                    // restored after the column's overlays.
                    int cx = graphics.getClipX();
                    int cy = graphics.getClipY();
                    int cw = graphics.getClipWidth();
                    int ch = graphics.getClipHeight();
                    int charOffset = 0;
                    int clipY = 0;
                    // Top of the text line, pushed down when the line height is larger than the
                    // glyph height. With the bitmap font, lineHeight is 12, so this gives y + 1.
                    if (GameContext.useBitmapFont) {
                        clipY = (y + 1) + Math.max(0, lineHeight - 12);
                    } else {
                        clipY = (y + 1) + Math.max(0, lineHeight - GameContext.fontHeight);
                    }
                    boolean overflow = false;
                    // Overflowing text is clipped to its own column, starting at x + 1 for column
                    // 0 or x + 1 + columnX, and flagged for scrolling. The running maxima grow
                    // only from overflowing cells.
                    if ((GameContext.useBitmapFont ? TextMetrics.textWidth(text, 12) : GameContext.font.stringWidth(text)) > widths[column]) {
                        int tw = 0;
                        tw = GameContext.useBitmapFont ? TextMetrics.textWidth(text, 12) : GameContext.font.stringWidth(text);
                        int ww = widths[column];
                        if (maxTextWidth < tw) {
                            maxTextWidth = tw;
                        }
                        if (maxColumnWidth < ww) {
                            maxColumnWidth = ww;
                        }
                        graphics.setClip((x + 1 + ((column <= 0) ? 0 : columnX)), clipY, ww, (this.height - 3));
                        overflow = true;
                    }
                    char chars[] = text.toCharArray();
                    // Each character is coloured and drawn on its own, advancing charOffset by its
                    // width, so tag colours and the scroll shift apply per character.
                    for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                        // colour of the rich-text tag covering this character, else the default colour
                        if (richText.flatPositions.length > 0) {
                            // A tag covers positions from flatPositions[tag] up to, but not
                            // including, that position plus the length of its base text. A tag
                            // that does not match resets the default colour, and the break stops
                            // at the first covering tag. flatReadings holds the colour as hex
                            // text; parseInt throws NumberFormatException on anything else.
                            for (int tag = 0; tag < richText.flatPositions.length; tag++) {
                                if (richText.flatPositions[tag] <= charIndex && charIndex < richText.flatPositions[tag] + richText.flatBaseTexts[tag].length()) {
                                    if (GameContext.useBitmapFont) {
                                        TextMetrics.setSolidColor(Integer.parseInt(richText.flatReadings[tag], 16));
                                    } else {
                                        graphics.setColor(Integer.parseInt(richText.flatReadings[tag], 16));
                                    }
                                    break;    // leave the tag loop
                                }
                                if (GameContext.useBitmapFont) {
                                    TextMetrics.setColor(0x5b4728);
                                } else {
                                    graphics.setColor(0x5b4728);
                                }
                            }

                        } else if (GameContext.useBitmapFont) {
                            TextMetrics.setColor(0x5b4728);
                        } else {
                            graphics.setColor(0x5b4728);
                        }
                        int charWidth = 0;
                        if (GameContext.useBitmapFont) {
                            charWidth = Draw.charWidth(GameContext.font, chars[charIndex]);
                        } else {
                            charWidth = graphics.getFont().charWidth(chars[charIndex]);
                        }
                        // Scrolling advances only for a focused, overflowing cell, and only when
                        // Draw's timer has run out; the timer is then reset. For text 100 wide in
                        // a 40-pixel column, the offset climbs past 140 before wrapping to 0.
                        if (focused && overflow) {
                            if (Draw.isTimedOut()) {
                                scrollOffset += 3;
                                if (scrollOffset > maxTextWidth + maxColumnWidth) {
                                    scrollOffset = 0;
                                }
                                Draw.resetTimer();
                            }
                        }
                        int col1X = 0;
                        int scrollBase = 0;
                        int scollX = 0;
                        scrollBase = (focused ? widths[column] : 0);
                        scollX = (focused ? scrollOffset : 0);
                        // When focused and overflowing, the start moves by widths[column] -
                        // scrollOffset. At offset 0 the text begins one column width to the right,
                        // outside the clip; in a 40-pixel column, at offset 40 it reaches the cell
                        // edge and then moves left 3 pixels per tick. Column 0 text starts at x +
                        // 3, the others at x + 2 + columnX.
                        col1X = x + 2 + charOffset + ((column <= 0) ? 1 : columnX) - (overflow ? (scollX - scrollBase) : 0);
                        char letter = chars[charIndex];
                        // Glyph placement by formType; anchor 20 is Graphics.TOP | Graphics.LEFT.
                        // Most cases centre by (column width - full text width) >> 1 when the
                        // whole text fits. Otherwise they draw unshifted, so overflowing text is
                        // left-aligned and scrolls.
                        switch (table.layout.formType) {
                            default:
                                if (GameContext.useBitmapFont) {
                                    Draw.drawSmallChar(graphics, letter, col1X, clipY);
                                } else {
                                    graphics.drawChar(letter, col1X, clipY, 20);
                                }
                                break;

                            case 196618:
                            case 262157:
                            case 262401:
                            case 983299:
                            case 983554:
                            case 1441793:
                            case 1441802:
                                if (GameContext.useBitmapFont) {
                                    // These cases cast the raw value to String, so every drawn
                                    // column must hold a String. The bitmap branch measures with
                                    // TextMetrics.measure(..., 12).
                                    if (TextMetrics.measure((String) values.elementAt(column), 12) > widths[column]) {
                                        Draw.drawSmallChar(graphics, letter, col1X, clipY);
                                    } else {
                                        Draw.drawSmallChar(graphics, letter, col1X + ((widths[column] - TextMetrics.measure((String) values.elementAt(column), 12)) >> 1), clipY);
                                    }
                                } else {
                                    if (GameContext.font.stringWidth((String) values.elementAt(column)) <= widths[column]) {
                                        graphics.drawChar(letter, col1X + ((widths[column] - GameContext.font.stringWidth((String) values.elementAt(column))) >> 1), clipY, 20);
                                    } else {
                                        graphics.drawChar(letter, col1X, clipY, 20);
                                    }
                                }
                                break;

                            case 393217:
                                // Column 0 is the check mark drawn after the loop, so only the
                                // other columns get text. No text at all is drawn for any other
                                // selectedIndex.
                                if (table.layout.selectedIndex == 7 && column != 0) {
                                    if (GameContext.useBitmapFont) {
                                        if (TextMetrics.measure((String) values.elementAt(column), 12) > widths[column]) {
                                            Draw.drawSmallChar(graphics, letter, col1X, clipY);
                                        } else {
                                            Draw.drawSmallChar(graphics, letter, col1X + ((widths[column] - TextMetrics.measure((String) values.elementAt(column), 12)) >> 1), clipY);
                                        }
                                    } else {
                                        if (GameContext.font.stringWidth((String) values.elementAt(column)) > widths[column]) {
                                            graphics.drawChar(letter, col1X, clipY, 20);
                                        } else {
                                            graphics.drawChar(letter, col1X + ((widths[column] - GameContext.font.stringWidth((String) values.elementAt(column))) >> 1), clipY, 20);
                                        }
                                    }
                                }
                                break;

                            case 393219:
                            case 458753:
                                // Value 3 as Byte 0 turns the text grey, 0x787567, overriding any
                                // tag colour. Column 2 is skipped here because its digits are
                                // drawn with the digit font after the loop.
                                if ((Byte) values.elementAt(3) == 0) {
                                    if (GameContext.useBitmapFont) {
                                        TextMetrics.setColor(0x787567);
                                    } else {
                                        graphics.setColor(0x787567);
                                    }
                                }
                                if (column != 2) {
                                    if (GameContext.useBitmapFont) {
                                        if (TextMetrics.measure((String) values.elementAt(column), 12) > widths[column]) {
                                            Draw.drawSmallChar(graphics, letter, col1X, clipY);
                                        } else {
                                            Draw.drawSmallChar(graphics, letter, col1X + ((widths[column] - TextMetrics.measure((String) values.elementAt(column), 12)) >> 1), clipY);
                                        }
                                    } else {
                                        if (GameContext.font.stringWidth((String) values.elementAt(column)) > widths[column]) {
                                            graphics.drawChar(letter, col1X, clipY, 20);
                                        } else {
                                            graphics.drawChar(letter, col1X + ((widths[column] - GameContext.font.stringWidth((String) values.elementAt(column))) >> 1), clipY, 20);
                                        }
                                    }
                                }
                                break;

                            case 196640:
                            case 196662:
                            case 458764:
                            case 1048626:
                            case 2424833:
                                if (GameContext.useBitmapFont) {
                                    // Centring measures the formatted text rather than a String
                                    // cast, so numeric cells work in these layouts.
                                    if (TextMetrics.measure(formatValue(column), 12) > widths[column]) {
                                        Draw.drawSmallChar(graphics, letter, col1X, clipY);
                                    } else {
                                        Draw.drawSmallChar(graphics, letter, col1X + ((widths[column] - TextMetrics.measure(formatValue(column), 12)) >> 1), clipY);
                                    }
                                } else {
                                    if (GameContext.font.stringWidth(formatValue(column)) <= widths[column]) {
                                        graphics.drawChar(letter, col1X + ((widths[column] - GameContext.font.stringWidth(formatValue(column))) >> 1), clipY, 20);
                                    } else {
                                        graphics.drawChar(letter, col1X, clipY, 20);
                                    }
                                }
                                break;

                            case 720897:
                            case 720898:
                                if (table.layout.selectedIndex != 20) {
                                    // Column 1 takes its colour from value 4 read as an Integer,
                                    // which overrides any tag colour. Column 2 is centred on its
                                    // formatted text. Column 0 is left for the icon drawn after
                                    // the loop.
                                    if (column == 1) {
                                        if (GameContext.useBitmapFont) {
                                            TextMetrics.setColor(((Integer) values.elementAt(4)).intValue());
                                            if (TextMetrics.measure((String) values.elementAt(column), 12) > widths[column]) {
                                                Draw.drawSmallChar(graphics, letter, col1X, clipY);
                                            } else {
                                                Draw.drawSmallChar(graphics, letter, col1X + ((widths[column] - TextMetrics.measure((String) values.elementAt(column), 12)) >> 1), clipY);
                                            }
                                        } else {
                                            graphics.setColor(((Integer) values.elementAt(4)).intValue());
                                            if (GameContext.font.stringWidth((String) values.elementAt(column)) > widths[column]) {
                                                graphics.drawChar(letter, col1X, clipY, 20);
                                            } else {
                                                graphics.drawChar(letter, col1X + ((widths[column] - GameContext.font.stringWidth((String) values.elementAt(column))) >> 1), clipY, 20);
                                            }
                                        }
                                    } else if (column == 2) {
                                        if (GameContext.useBitmapFont) {
                                            if (TextMetrics.measure(formatValue(column), 12) > widths[column]) {
                                                Draw.drawSmallChar(graphics, letter, col1X, clipY);
                                            } else {
                                                Draw.drawSmallChar(graphics, letter, col1X + ((widths[column] - TextMetrics.measure(formatValue(column), 12)) >> 1), clipY);
                                            }
                                        } else {
                                            if (GameContext.font.stringWidth(formatValue(column)) > widths[column]) {
                                                graphics.drawChar(letter, col1X, clipY, 20);
                                            } else {
                                                graphics.drawChar(letter, col1X + ((widths[column] - GameContext.font.stringWidth(formatValue(column))) >> 1), clipY, 20);
                                            }
                                        }
                                    }
                                }
                                break;

                            case 1048583:
                                // The same centring rule, measured on the raw value cast to
                                // String.
                                String cellText = (String) values.elementAt(column);
                                if (GameContext.useBitmapFont) {
                                    if (TextMetrics.measure(cellText, 12) > widths[column]) {
                                        Draw.drawSmallChar(graphics, letter, col1X, clipY);
                                    } else {
                                        Draw.drawSmallChar(graphics, letter, col1X + ((widths[column] - TextMetrics.measure(cellText, 12)) >> 1), clipY);
                                    }
                                } else {
                                    if (GameContext.font.stringWidth(cellText) <= widths[column]) {
                                        graphics.drawChar(letter, col1X + ((widths[column] - GameContext.font.stringWidth(cellText)) >> 1), clipY, 20);
                                    } else {
                                        graphics.drawChar(letter, col1X, clipY, 20);
                                    }
                                }
                                break;

                            case 1114113:
                            case 1114114:
                            case 1114117:
                                // Column 0 is the item icon drawn after the loop. The other
                                // columns are always left-aligned, never centred.
                                if (column != 0) {
                                    if (GameContext.useBitmapFont) {
                                        Draw.drawSmallChar(graphics, letter, col1X, clipY);
                                    } else {
                                        graphics.drawChar(letter, col1X, clipY, 20);
                                    }
                                }
                                break;

                            case 1376263:
                            case 1376274:
                            case 1376275:
                                String shownText = null;
                                // Centring measures the first tag's base text when the cell has
                                // tags, or the raw value otherwise, not the plain text being
                                // drawn.
                                if (richText.flatBaseTexts.length > 0) {
                                    shownText = richText.flatBaseTexts[0];
                                } else {
                                    shownText = (String) values.elementAt(column);
                                }
                                if (GameContext.useBitmapFont) {
                                    if (TextMetrics.measure(shownText, 12) > widths[column]) {
                                        Draw.drawSmallChar(graphics, letter, col1X, clipY);
                                    } else {
                                        Draw.drawSmallChar(graphics, letter, col1X + ((widths[column] - TextMetrics.measure(shownText, 12)) >> 1), clipY);
                                    }
                                } else {
                                    if (GameContext.font.stringWidth(shownText) <= widths[column]) {
                                        graphics.drawChar(letter, col1X + ((widths[column] - GameContext.font.stringWidth(shownText)) >> 1), clipY, 20);
                                    } else {
                                        graphics.drawChar(letter, col1X, clipY, 20);
                                    }
                                }
                                break;

                            case 917505:
                                // Column 0 leaves room for the badge image at its left.
                                // Overflowing text starts after the image plus 2 pixels; fitting
                                // text is centred on text-plus-image width and shifted 9 pixels
                                // right. Column 2 is drawn with digits after the loop.
                                if (column == 0) {
                                    if (GameContext.useBitmapFont) {
                                        if ((TextMetrics.textWidth((String) values.elementAt(column), 12) + Assets2.getInstance().tileImage.getWidth()) > widths[column]) {
                                            Draw.drawSmallChar(graphics, letter, col1X + Assets2.getInstance().tileImage.getWidth() + 2, clipY);
                                        } else {
                                            Draw.drawSmallChar(graphics, letter, col1X + 9 + ((widths[column] - ((TextMetrics.textWidth((String) values.elementAt(column), 12) + Assets2.getInstance().tileImage.getWidth()))) >> 1), clipY);
                                        }
                                    } else {
                                        if ((GameContext.font.stringWidth((String) values.elementAt(column)) + Assets2.getInstance().tileImage.getWidth()) > widths[column]) {
                                            graphics.drawChar(letter, col1X + Assets2.getInstance().tileImage.getWidth() + 2, clipY, 20);
                                        } else {
                                            graphics.drawChar(letter, col1X + 9 + ((widths[column] - ((GameContext.font.stringWidth((String) values.elementAt(column)) + Assets2.getInstance().tileImage.getWidth()))) >> 1), clipY, 20);
                                        }
                                    }
                                } else if (column == 1) {
                                    if (GameContext.useBitmapFont) {
                                        if (TextMetrics.measure((String) values.elementAt(column), 12) > widths[column]) {
                                            Draw.drawSmallChar(graphics, letter, col1X, clipY);
                                        } else {
                                            Draw.drawSmallChar(graphics, letter, col1X + ((widths[column] - TextMetrics.measure((String) values.elementAt(column), 12)) >> 1), clipY);
                                        }
                                    } else {
                                        if (GameContext.font.stringWidth((String) values.elementAt(column)) > widths[column]) {
                                            graphics.drawChar(letter, col1X, clipY, 20);
                                        } else {
                                            graphics.drawChar(letter, col1X + ((widths[column] - GameContext.font.stringWidth((String) values.elementAt(column))) >> 1), clipY, 20);
                                        }
                                    }
                                }

                                break;

                            case 2097157:
                                // Column 2 is centred on its text plus the suffix character, but
                                // only the text is drawn here. The suffix is drawn after the loop
                                // into the space left at the end.
                                if (column == 2) {
                                    String levelText = formatValue(column) + "\u7ea7";
                                    if (GameContext.useBitmapFont) {
                                        if (TextMetrics.measure(levelText, 12) > widths[column]) {
                                            Draw.drawSmallChar(graphics, letter, col1X, clipY);
                                        } else {
                                            Draw.drawSmallChar(graphics, letter, col1X + ((widths[column] - TextMetrics.measure(levelText, 12)) >> 1), clipY);
                                        }
                                    } else {
                                        if (GameContext.font.stringWidth(levelText) > widths[column]) {
                                            graphics.drawChar(letter, col1X, clipY, 20);
                                        } else {
                                            graphics.drawChar(letter, col1X + ((widths[column] - GameContext.font.stringWidth(levelText)) >> 1), clipY, 20);
                                        }
                                    }
                                } else if (GameContext.useBitmapFont) {
                                    if (TextMetrics.measure(formatValue(column), 12) > widths[column]) {
                                        Draw.drawSmallChar(graphics, letter, col1X, clipY);
                                    } else {
                                        Draw.drawSmallChar(graphics, letter, col1X + ((widths[column] - TextMetrics.measure(formatValue(column), 12)) >> 1), clipY);
                                    }
                                } else {
                                    if (GameContext.font.stringWidth(formatValue(column)) <= widths[column]) {
                                        graphics.drawChar(letter, col1X + ((widths[column] - GameContext.font.stringWidth(formatValue(column))) >> 1), clipY, 20);
                                    } else {
                                        graphics.drawChar(letter, col1X, clipY, 20);
                                    }
                                }
                                break;

                            case 2490375:
                                // Every column except index 3 is centred on its formatted text.
                                if (column != 3) {
                                    if (GameContext.useBitmapFont) {
                                        if (TextMetrics.measure(formatValue(column), 12) > widths[column]) {
                                            Draw.drawSmallChar(graphics, letter, col1X, clipY);
                                        } else {
                                            Draw.drawSmallChar(graphics, letter, col1X + ((widths[column] - TextMetrics.measure(formatValue(column), 12)) >> 1), clipY);
                                        }
                                    } else {
                                        if (GameContext.font.stringWidth(formatValue(column)) > widths[column]) {
                                            graphics.drawChar(letter, col1X, clipY, 20);
                                        } else {
                                            graphics.drawChar(letter, col1X + ((widths[column] - GameContext.font.stringWidth(formatValue(column))) >> 1), clipY, 20);
                                        }
                                    }
                                }
                                break;
                        }
                        // Advancing by each glyph's own width keeps the characters as tightly
                        // spaced as a drawn string.
                        charOffset += charWidth;
                    }

                    // Left edge of the column for overlays: x + 2 for column 0, and x + 2 +
                    // columnX after that.
                    int clipX2 = x + 2 + ((column <= 0) ? 0 : columnX);
                    switch (table.layout.formType) {
                        default:
                            break;

                        case 393217:
                            // Value 0 read as a Byte picks the check tile: 0 draws tile 1, 1 draws
                            // tile 0, and any other value draws nothing. The mark is centred on
                            // the row height and raised 2 pixels.
                            if (table.layout.selectedIndex == 7 && column == 0) {
                                int markY = clipY + ((this.height - Assets.getInstance().checkSprite.tileHeight) >> 1) - 2;
                                if ((Byte) values.elementAt(0) == 0) {
                                    Assets.getInstance().checkSprite.drawTile(graphics, clipX2, markY, 1);
                                } else if ((Byte) values.elementAt(0) == 1) {
                                    Assets.getInstance().checkSprite.drawTile(graphics, clipX2, markY, 0);
                                }
                            }
                            break;

                        case 393219:
                        case 458753:
                            // Centres the digit tiles in the column, counting at least one tile
                            // for empty text, then moves 7 pixels left. The suffix follows 1 pixel
                            // after the last digit and 5 pixels higher. Example: width 40, tile 6,
                            // two digits gives col2X = clipX2 + 14 - 7 = clipX2 + 7, and the
                            // suffix at clipX2 + 20.
                            if (column == 2) {
                                int labelY = clipY + ((this.height - Assets.getInstance().digitFont.tileHeight) >> 1);
                                int col2X = clipX2 + ((widths[column] - (Assets.getInstance().digitFont.tileWidth * ((formatValue(column).length() != 0) ? formatValue(column).length() : 1))) >> 1) - 7;
                                Draw.drawDigitString(graphics, formatValue(column), col2X, labelY - 1);
                                if (GameContext.useBitmapFont) {
                                    Draw.drawSmallText(graphics, "\u7ea7", col2X + 1 + Assets.getInstance().digitFont.tileWidth * ((formatValue(column).length() != 0) ? formatValue(column).length() : 1), labelY - 5, ((Byte) values.elementAt(3) == 0) ? 0x787567 : 0x5b4728);
                                } else {
                                    // The system-font suffix turns grey 0xa49f8d when value 3 is
                                    // Byte 0. Otherwise it keeps whatever colour was last set.
                                    if ((Byte) values.elementAt(3) == 0) {
                                        graphics.setColor(0xa49f8d);
                                    }
                                    graphics.drawString("\u7ea7", col2X + 1 + Assets.getInstance().digitFont.tileWidth * ((formatValue(column).length() != 0) ? formatValue(column).length() : 1), labelY - 5, 20);
                                }
                            }
                            break;

                        case 917505:
                            if (column == 0) {
                                // Value 4 read as a Boolean decides whether the badge image is
                                // drawn at the left of column 0, centred on the row height and
                                // raised 2 pixels.
                                if ((Boolean) values.elementAt(4)) {
                                    int badgeTop = clipY + ((this.height - Assets2.getInstance().tileImage.getHeight()) >> 1);
                                    int badgeX = clipX2 + 1;
                                    int badgeY = badgeTop - 2;
                                    Draw.drawImage2(graphics, Assets2.getInstance().tileImage, badgeX, badgeY);
                                }
                            } else if (column == 2) {
                                int labelY = clipY + ((this.height - Assets.getInstance().digitFont.tileHeight) >> 1);
                                int col2X = clipX2 + ((widths[column] - (Assets.getInstance().digitFont.tileWidth * ((formatValue(column).length() != 0) ? formatValue(column).length() : 1))) >> 1) - 7;
                                Draw.drawDigitString(graphics, formatValue(column), col2X, labelY - 1);
                                if (GameContext.useBitmapFont) {
                                    Draw.drawSmallText(graphics, "\u7ea7", col2X + 1 + Assets.getInstance().digitFont.tileWidth * ((formatValue(column).length() != 0) ? formatValue(column).length() : 1), labelY - 5, 0x5b4728);
                                } else {
                                    graphics.drawString("\u7ea7", col2X + 1 + Assets.getInstance().digitFont.tileWidth * ((formatValue(column).length() != 0) ? formatValue(column).length() : 1), labelY - 5, 20);
                                }
                            }
                            break;

                        case 720897:
                        case 720898:
                            if (table.layout.selectedIndex != 20 && column == 0) {
                                // Icon frame: an 18 by 18 rounded fill in 0xdbc46e, a 16 by 16
                                // dark fill inside it, and an outline in the row colour from value
                                // 4. The item icon tile index is value 0 read as a Short.
                                int iconY = clipY + ((this.height - 16) >> 1) - 2;
                                int iconX = clipX2 + 4;
                                Draw.fillRoundRect(graphics, iconX - 1, iconY - 1, 18, 18, 8, 8, 0xdbc46e);
                                Draw.fillRoundRect(graphics, iconX, iconY, 16, 16, 8, 8, 0x3d3d3d);
                                Draw.drawRoundRect(graphics, iconX - 1, iconY - 1, 18, 18, 8, 8, ((Integer) values.elementAt(4)).intValue());
                                Assets.getInstance().itemIcon.drawTile(graphics, iconX, iconY, ((Short) values.elementAt(0)).shortValue());
                            }
                            break;

                        case 2097157:
                            if (column == 2) {
                                // Puts the suffix one unit (12 or charWidth) back from the right
                                // end of the centred text-plus-suffix span. That lands it right
                                // after the digits drawn in the character loop when the suffix is
                                // one unit wide.
                                int levelX = 0;
                                String levelText = formatValue(column) + "\u7ea7";
                                if (GameContext.useBitmapFont) {
                                    Draw.drawSmallText(graphics, "\u7ea7", clipX2 + ((widths[column] - TextMetrics.measure(levelText, 12)) >> 1) + TextMetrics.measure(levelText, 12) - 12, clipY, 0x5b4728);
                                } else {
                                    levelX = (clipX2 + ((widths[column] - GameContext.font.stringWidth(levelText)) >> 1) + GameContext.font.stringWidth(levelText)) - GameContext.charWidth;
                                    graphics.setColor(0x5b4728);
                                    graphics.drawString("\u7ea7", levelX, clipY, 20);
                                }
                            }
                            break;

                        case 1114113:
                        case 1114114:
                        case 1114117:
                            if (column == 0) {
                                // Item icon for column 0, with its tile index from value 0 read as
                                // a Byte. It is centred on the row height and raised 1 pixel.
                                int iconTop = clipY + ((this.height - Assets.getInstance().itemIcon.tileHeight) >> 1);
                                int iconX = clipX2 + 1;
                                int iconY = iconTop - 1;
                                Assets.getInstance().itemIcon.drawTile(graphics, iconX, iconY, (Byte) values.elementAt(0));
                            }
                            break;
                    }
                    // Restoring the saved clip keeps an overflow clip from cutting off the next
                    // column or the separator line.
                    graphics.setClip(cx, cy, cw, ch);
                    // The 2-pixel step leaves the gap in which the separator line is drawn.
                    columnX += widths[column] + 2;

                    // Separators go only between columns, at the new columnX, from clipY + 1 down
                    // to clipY + row height - 5.
                    if (column < table.valueColumn - 1) {
                        int col1 = x + columnX;
                        int lineTop = clipY + 1;
                        int lineX2 = x + columnX;
                        int col2X = (clipY + this.height) - 5;
                        Draw.drawLine(graphics, col1, lineTop, lineX2, col2X, 0x583b33);
                    }
                }

            }
        }
    }

    /**
     * Converts value n to text according to its type code; an unknown code leaves s as the empty
     * string. Value n must be the boxed type its code names, or the cast throws
     * ClassCastException. The text returned is richText.plainText, not s itself.
     */
    private String formatValue(int n) {
        String s = "";
        switch (valueTypes[n]) {
            case 1:
                s = ((Byte) values.elementAt(n)).byteValue() + "";
                break;

            case 2:
                s = ((Short) values.elementAt(n)).shortValue() + "";
                break;

            case 3:
                s = ((Integer) values.elementAt(n)).intValue() + "";
                break;

            case 4:
                s = ((Long) values.elementAt(n)).longValue() + "";
                break;

            case 5:
                s = (String) values.elementAt(n);
                break;
        }
        // Rebuilds the shared richText on every call. The colour loop in paintRow reads
        // richText.flatPositions, tags and colors for the cell just formatted, so formatValue(column)
        // must run before those loops. Any later formatValue call in the same pass swaps in
        // another cell's tags.
        richText = new RichText(s, 0x7fffffff);
        return richText.plainText;
    }
}
