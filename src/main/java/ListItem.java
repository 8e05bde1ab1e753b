/*
 * Holds one row of a ScrollableList and paints it in one of two modes. State 0 shows the typed
 * values added through addItem as single-line fields; state 1, entered through activate, shows the
 * word-wrapped rich text stored by setText. getItemText turns each value into display text and
 * also rebuilds the shared richText, whose coloured segments paint reads as it draws character by
 * character. updateRowHeight recomputes the row height whenever the state or values change, so
 * setText, and resetProgress (whose inset narrows the wrap width), should come before activate. In
 * state 1 an optional Actor2 progress bar is drawn, plus an info box for one form type.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListItem {
    /**
     * Type code of each value, kept parallel to items by index: 1 Byte, 2 Short, 3 Integer, 4
     * Long, 5 String; getItemText switches on it.
     */
    private short[] itemTypes; // 各项的数据类型
    private Vector items; // 各项的数据
    /**
     * Replaced by every getItemText call with non-empty text and by setText; paint reads its flat
     * segment arrays to colour each character.
     */
    private RichText richText; // 富文本

    private ScrollableList owner;

    /**
     * 0 draws single-line fields, 1 draws wrapped multi-line text; paint draws nothing for any
     * other value.
     */
    private byte state;
    private String caption; // 可选描述标签
    private String[] lines; // 多行文本数组
    private byte lineCount; // 多行文本行数

    private byte lineHeight; // 基本行高
    private short rowHeight; // 行高
    /**
     * progress is the left inset for text and bar in state 1 (60 after resetProgress); barX and
     * barWidth are filled by layoutBar.
     */
    private short barX, barWidth, progress;
    private Actor2 progressBar;
    /**
     * labelX is the horizontal marquee offset for a field too wide for the row; maxWidth is the
     * owner's width less 14 and bounds the wrap width in setText.
     */
    private int maxWidth, labelX;

    public ListItem(ScrollableList owner) {
        this.state = 0;
        this.itemTypes = new short[0];
        this.items = new Vector();
        this.owner = owner;
        // Starting offset only; paint resets it to 0 or scrolls it for each field it draws.
        this.labelX = (owner.width - 16 - 16) / 2;
        // Base line height is the font height plus 4 pixels of spacing, e.g. a 12-pixel font gives
        // 16.
        this.lineHeight = (byte) (GameContext.font.getHeight() + 4);
        this.maxWidth = owner.width - 14;
    }

    public final byte getLineHeight() {
        // Refreshes from the current font so a font change is picked up; layoutBar and
        // updateRowHeight use the stored field as it was last set.
        this.lineHeight = (byte) (GameContext.font.getHeight() + 4);
        return this.lineHeight;
    }

    public final byte getState() {
        return this.state;
    }

    /**
     * The argument is ignored; switching to state 1 recomputes rowHeight from the current
     * lineCount, so setText should already have run.
     */
    public final void activate(byte unused) {
        this.state = 1;
        this.updateRowHeight();
    }

    public final Vector getItems() {
        return this.items;
    }

    public final void setCaption(String caption) {
        this.caption = caption;
    }

    public final void addItem(short type, Object value) {
        // The type is appended at the end so its index matches the value appended to items; the
        // row height is then refreshed.
        this.itemTypes = Draw.insertShort(itemTypes, itemTypes.length, type); // 复制新的，产生新实例
        this.items.addElement(value);
        this.updateRowHeight();
    }

    public final void setFirstItem(Object value) {
        // Only the value is replaced and its type code stays, so the new value must match the type
        // given to addItem; Vector throws if no item exists yet.
        this.items.setElementAt(value, 0);
        this.updateRowHeight();
    }

    /**
     * State 0 uses a fixed single-line height (14 with the bitmap font, otherwise
     * TextItem.itemHeight); state 1 stacks lineCount lines plus 2 pixels, e.g. 3 lines of 16 give
     * 50. Other states leave rowHeight unchanged.
     */
    private void updateRowHeight() {
        switch (state) {
            case 0:
                if (GameContext.useBitmapFont) {
                    this.rowHeight = 14;
                    return;
                }
                this.rowHeight = (short) TextItem.itemHeight;
                return;
            case 1:
                this.rowHeight = (short) (lineCount * lineHeight + 2);
            default:
        }
    }

    public final short getRowHeight() {
        return this.rowHeight;
    }

    /**
     * 状态0按列绘制单行文本，状态1绘制多行富文本
     */
    public final void paint(Graphics g, int x, int y, int width, int height, boolean isFocused) {
        if (this.state == 0) {
            // The row is drawn only when it fits completely above the bottom bound given in
            // height.
            if (y + rowHeight <= height) {
                int textColor = 5981992;
                int captionColor = 14802077;
                BorderPainter.drawShadowFrame(g, x, y, width, rowHeight,
                        isFocused);
                // childY and childHeight form the clip band used when a long field is clipped.
                int childY = y;
                int childHeight = height;
                int fontHeight;
                if (isFocused) {
                    // While the owner is dragging, the focused row flashes a filled rounded
                    // rectangle on frames where frameTick is a multiple of 3, but only if
                    // UiForm.defaultIndex is set.
                    if (this.owner.dragging
                            && UiForm.defaultIndex != -1
                            && GameContext.frameTick % 3 == 0) { // 拖拽时闪烁背景
                        Draw.fillRoundRect(g, x, y, width, rowHeight, rowHeight / 2, rowHeight / 2, 12299659);
                    }
                    // While dragging, the caption gets another colour and a highlight strip as
                    // wide as the caption, centred on the screen and shifted 45 pixels left to
                    // match where the caption is drawn below; fontHeight holds that width here.
                    if (this.owner.dragging) {
                        captionColor = 214371;
                        if (GameContext.useBitmapFont) {
                            fontHeight = (TextMetrics.textWidth(caption, 12) + 6);
                        } else {
                            fontHeight = (GameContext.font.stringWidth(caption));
                        }
                        // 选中位置名变色背景
                        Draw.fillRect(g, (GameContext.screenWidth - fontHeight >> 1) - 45, y, fontHeight, rowHeight, 15966756);
                    }
                }
                // Decorative dot tiles at the bottom-left and top-right corners, each pushed 2
                // pixels outside the frame.
                Assets.getInstance().dotSprite.drawTile(g, x - 2, y + 2 + rowHeight
                        - Assets.getInstance().dotSprite.tileHeight, 0, 0);
                Assets.getInstance().dotSprite.drawTile(g, x + 2 + width
                        - Assets.getInstance().dotSprite.tileWidth, y - 2, 0, 3);
                int nameWidth;
                ScrollableList list;
                // One pass per field up to the owner's selectedField count; each getItemText call
                // also resets richText to that field's segments, which the colour lookup below
                // relies on.
                for (int i = 0; i < (list = this.owner).selectedField; ++i) {
                    String itemText = this.getItemText(i);
                    nameWidth = 0;
                    if (GameContext.useBitmapFont) {
                        nameWidth = TextMetrics.textWidth(itemText, 12);
                    } else {
                        nameWidth = GameContext.font.stringWidth(itemText);
                    }

                    // fontHeight is reused to save the clip X; the whole clip is restored after
                    // the field so a narrowed clip does not carry over to later drawing.
                    fontHeight = g.getClipX();
                    int clipY = g.getClipY();
                    int clipW = g.getClipWidth();
                    int clipH = g.getClipHeight();
                    int nameX = 0;
                    // A field narrower than the inner width (width less 2 pixels each side) is
                    // centred, e.g. width 100 and text 40 wide give nameX = x + 28, and its
                    // marquee offset is reset.
                    if (nameWidth < width - 2 - 2) {
                        nameX = x + (width - 4 - nameWidth) / 2;
                        labelX = 0;
                    } else {
                        // 文本过长时裁剪并在选中时滚动
                        nameX = x + 2;
                        int nameEndX = x + nameWidth;
                        if (nameEndX > x) {
                            // Text is clipped to the inner box and, when focused, slides 3 pixels
                            // left per paint; once it has fully left the box (labelX + nameWidth
                            // <= 0) it restarts at 0. An unfocused row shows the start.
                            g.setClip(x + 2, childY, width - 4, childHeight);
                            if (isFocused) {
                                labelX -= 3;
                            } else {
                                labelX = 0;
                            }
                            if (labelX + nameWidth <= 0) {
                                labelX = 0;
                            }
                        }
                    }
                    // charHeight is the pen offset within the field, starting at progress and
                    // advancing by each character's width.
                    int charHeight = progress;
                    int charBasY;
                    if (GameContext.useBitmapFont) {
                        // Centres the glyph vertically as (rowHeight - 12) >> 1, e.g. 1 for the
                        // 14-pixel bitmap row.
                        charBasY = rowHeight - 12 >> 1;
                    } else {
                        charBasY = rowHeight - GameContext.fontHeight >> 1;
                    }
                    for (int j = 0; j < itemText.length(); ++j) {
                        char ch = itemText.charAt(j); // 获取当前字符
                        // Finds the first segment whose range from flatPositions[k] up to
                        // flatPositions[k] plus its base text length contains index j; its reading
                        // is parsed as a hex colour, and Integer.parseInt throws if it is not hex.
                        // Without a match textColor keeps its last value.
                        for (int k = 0; k < this.richText.flatPositions.length; ++k) {
                            // 当前字符落在某段富文本范围内时使用该段颜色
                            if (this.richText.flatPositions[k] <= j
                                    && j < this.richText.flatPositions[k]
                                    + this.richText.flatBaseTexts[k]
                                    .length()) {

                                textColor = Integer.parseInt(
                                        richText.flatReadings[k], 16);
                                break;
                            }
                        }
                        int chowth = 0;
                        if (GameContext.useBitmapFont) {
                            chowth = Draw.charWidth(GameContext.font, ch);
                            TextMetrics.setSolidColor(textColor);
                            Draw.drawSmallChar(g, ch, nameX + charHeight
                                    + labelX, y + charBasY - 1);
                        } else {
                            chowth = g.getFont().charWidth(ch);
                            g.setColor(textColor);
                            g.drawChar(ch, nameX + charHeight + labelX, y + charBasY, Graphics.TOP | Graphics.LEFT);
                        }
                        charHeight += chowth;
                    }

                    g.setClip(fontHeight, clipY, clipW, clipH);
                }
                // The caption is drawn only while dragging and only when non-empty, at half the
                // screen width minus 45.
                if (caption != null && !"".equals(caption)) {
                    if (this.owner.dragging) {
                        if (GameContext.useBitmapFont) {
                            nameWidth = TextMetrics.textWidth(caption, 12);
                        } else {
                            nameWidth = GameContext.font.stringWidth(caption);
                        }
                        int caption_Y = y;
                        int caption_X = (GameContext.screenWidth >> 1) - (45);
                        if (GameContext.useBitmapFont) {
                            Draw.drawCenteredSmallText(g, caption, caption_X, caption_Y - 1, 0, rowHeight, captionColor);
                        } else {
                            Draw.drawCenteredText(g, caption, caption_X, caption_Y, 0, rowHeight, captionColor);
                        }
                    }
                }
            }
        } else {
            if (this.state == 1) {
                // Multi-line mode draws the frame, then a corner tile at each of the four corners,
                // placed flush by subtracting the tile size on the right and bottom edges.
                BorderPainter.drawStateFrame(g, x, y, width, rowHeight,
                        isFocused, false);
                Assets.getInstance().cornerSprite.drawTile(g, x, y, 0);
                Assets.getInstance().cornerSprite.drawTile(g, x + width
                        - Assets.getInstance().cornerSprite.tileWidth, y, 0, 5);
                Assets.getInstance().cornerSprite.drawTile(g, x, y + rowHeight
                        - Assets.getInstance().cornerSprite.tileHeight, 0, 1);
                Assets.getInstance().cornerSprite.drawTile(g, x + width
                        - Assets.getInstance().cornerSprite.tileWidth, y + rowHeight
                        - Assets.getInstance().cornerSprite.tileHeight, 0, 7);
                // In this one form type a row with a progress inset gets a filled info box from x
                // + 60 to 8 pixels short of the right edge, rowHeight - 11 tall (39 for a 50-pixel
                // row). It has an outer border and a second border one pixel inside, and its fill
                // colour depends on focus.
                if (GameContext.ui.currentForm.formType == -1610612733) {
                    if (this.progress > 0) {
                        int infoX = x + 60;
                        int infoY = y + 6;
                        int infoW = x + width - 8 - (x + 60);
                        int infoH = y + rowHeight - 7 - (y + 6 - 2);
                        int color = isFocused ? 3618354 : 6183756;
                        Draw.fillRect(g, infoX, infoY - 1, infoW, infoH, color);

                        Draw.drawLine(g, infoX, infoY - 1, infoX + infoW, infoY - 1, 6183756);// 上

                        Draw.drawLine(g, infoX - 1, infoY, infoX - 1, infoY + infoH - 1, 6183756);// 左

                        Draw.drawLine(g, infoX + infoW, infoY, infoX + infoW, infoY + infoH - 1, 6183756);// 右

                        Draw.drawLine(g, infoX, infoY + infoH - 1, infoX + infoW, infoY + infoH - 1, 6183756);// 下

                        Draw.drawLine(g, infoX + 1, infoY, infoX + infoW - 1, infoY, 14402670);// 上

                        Draw.drawLine(g, infoX, infoY + 1, infoX, infoY + infoH - 2, 14402670);// 左

                        Draw.drawLine(g, infoX + infoW - 1, infoY + 1, infoX + infoW - 1, infoY + infoH - 2, 14402670);// 右

                        Draw.drawLine(g, infoX + 1, infoY + infoH - 2, infoX + infoW - 1, infoY + infoH - 2, 14402670);// 下
                    }
                }
                // Text starts 7 pixels inside the left edge plus the progress inset; the clip is
                // saved before the line loop and restored after it.
                int leftOffset = x + 7 + this.progress;
                int descTextY;
                int textOffsetX;
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipW = g.getClipWidth();
                int clipH = g.getClipHeight();
                for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
                    textOffsetX = 0;
                    if (GameContext.useBitmapFont) {
                        // In that form type the first line is pushed down by a quarter of the info
                        // box height, e.g. (50 - 11) / 4 = 9 pixels, otherwise by 4. Each later
                        // line steps 16 pixels with the bitmap font, or font height plus 4.
                        if (GameContext.ui.currentForm.formType == -1610612733) {
                            descTextY = y + (y + rowHeight - 7 - (y + 6 - 2)) / 4 + (lineIndex * (13 + 3));
                        } else {
                            descTextY = y + 4 + (lineIndex * (13 + 3));
                        }
                    } else if (GameContext.ui.currentForm.formType == -1610612733) {
                        descTextY = y + (y + rowHeight - 7 - (y + 6 - 2)) / 4 + ((GameContext.fontHeight + 4) * lineIndex);
                    } else {
                        descTextY = y + 4 + ((GameContext.fontHeight + 4) * lineIndex);
                    }
                    String descLine = lines[lineIndex];

                    // 之前各行的字符总数，用于定位富文本区段
                    int linesNum = 0;
                    // For the third line after lines of 5 and 4 characters, linesNum is 9, so its
                    // first character is matched against flat position 9.
                    for (int l = 0; l < lineIndex; ++l) {
                        linesNum += lines[l].length();
                    }

                    for (int charIndex = 0; charIndex < descLine.length(); ++charIndex) {
                        char ch = descLine.charAt(charIndex); // 获取当前字符
                        // Without segments every character uses the default colour. With segments
                        // the loop stops at the first matching range, and each non-matching
                        // segment tried before it resets the default, so an unmatched character
                        // ends up in the default colour.
                        if (this.richText.flatPositions == null || this.richText.flatPositions.length == 0) {
                            if (GameContext.useBitmapFont) {
                                TextMetrics.setSolidColor(5981992);
                            } else {
                                g.setColor(5981992);
                            }
                        } else {
                            for (int readingNo = 0; readingNo < richText.flatPositions.length; ++readingNo) {
                                if (this.richText.flatPositions[readingNo] <= linesNum + charIndex
                                        && linesNum + charIndex < this.richText.flatPositions[readingNo] + this.richText.flatBaseTexts[readingNo].length()) {
                                    g.setColor(Integer.parseInt(richText.flatReadings[readingNo], 16));
                                    if (GameContext.useBitmapFont) {
                                        TextMetrics.setSolidColor(Integer.parseInt(richText.flatReadings[readingNo], 16));
                                    } else {
                                        g.setColor(Integer.parseInt(richText.flatReadings[readingNo], 16));
                                    }
                                    break;
                                } else {
                                    if (GameContext.useBitmapFont) {
                                        TextMetrics.setSolidColor(5981992);
                                    } else {
                                        g.setColor(5981992);
                                    }
                                }
                            }
                        }
                        // Characters are placed one by one so the colour can change mid-line;
                        // textOffsetX accumulates their widths.
                        int charWidth = 0;
                        if (GameContext.useBitmapFont) {
                            charWidth = Draw.charWidth(GameContext.font, ch);
                            Draw.drawSmallChar(g, ch, leftOffset + textOffsetX, descTextY - 1);
                        } else {
                            charWidth = g.getFont().charWidth(ch);
                            g.drawChar(ch, leftOffset + textOffsetX, descTextY, Graphics.TOP | Graphics.LEFT);
                        }
                        textOffsetX += charWidth;
                    }
                }
                g.setClip(clipX, clipY, clipW, clipH);

                // 绘制进度条
                if (this.progress > 0) {
                    // Needs a bar set through setProgressBar whenever progress is positive; the
                    // bar is advanced once per paint and drawn at x + (progress + 7) / 2, e.g. x +
                    // 33 for progress 60, and rowHeight - 14 below the top.
                    progressBar.update();
                    progressBar.drawBack(g, x + (progress + 7 >> 1), y
                            + (rowHeight - 23) + 9);
                }
            }
        }
    }

    /**
     * @param index 被选中的特定索引
     * @return 指定索引的列表元素
     */
    public final String getItemText(int index) {
        Object text = "";
        // Unknown type codes give an empty string.
        switch (itemTypes[index]) {
            case 1:
                text = ((Byte) ((Byte) this.items.elementAt(index))).byteValue() + "";
                break;
            case 2:
                text = ((Short) ((Short) this.items.elementAt(index))).shortValue() + "";
                break;
            case 3:
                text = ((Integer) ((Integer) this.items.elementAt(index))).intValue() + "";
                break;
            case 4:
                text = ((Long) ((Long) this.items.elementAt(index))).longValue() + "";
                break;
            case 5:
                text = (String) ((String) this.items.elementAt(index));
            default:
        }
        // Non-empty text is parsed as rich text with the largest int as width, and its plain text
        // is returned; this replaces the shared richText. Empty or null text is returned as it is.
        if (text != null && !"".equals(text)) {
            this.richText = new RichText((String) text, Integer.MAX_VALUE);
            text = this.richText.plainText;
        }
        return (String) text;
    }

    /**
     * 返回最高位对应的名字
     */
    public static String getBitName(int value) {
        // For positive values, returns the keyLabels entry at the index of the highest set bit,
        // found by shifting right until zero; e.g. 12 (binary 1100) shifts to 6, 3, 1, 0 and gives
        // index 3. Zero maps to an empty string.
        if (value == 0) {
            return "";
        } else {
            int bitIndex = 0;

            while ((value >>= 1) != 0) {
                ++bitIndex;
            }

            return GameContext.keyLabels[bitIndex];
        }
    }

    public final void layoutBar(short unused1, short unused2) {
        if (this.progress > 0) {
            // Runs only with a positive inset: for lineHeight 16, 3 lines and progress 60, scaled
            // = 96 / 15 = 6, barX = 67 / 2 = 33 and barWidth = 48 - 10 = 38. Both arguments are
            // ignored.
            short scaled = (short) ((lineHeight * lineCount << 1) / 15);
            this.barX = (short) ((progress + 7) / 2);
            this.barWidth = (short) (lineHeight * lineCount - (scaled + 4));
        }
    }

    public final short getProgress() {
        return this.progress;
    }

    public final void resetProgress(short unused) {
        // Sets the fixed 60-pixel inset; call it before setText, since the wrap width subtracts
        // it.
        this.progress = 60;
    }

    public final Actor2 getProgressBar() {
        return this.progressBar;
    }

    public final void setProgressBar(Actor2 progressBar) {
        // A null argument keeps any bar already set.
        if (progressBar == null) {
            return;
        }
        this.progressBar = progressBar;
        // Every bar stored here is flagged as mirrored.
        this.progressBar.mirrored = true;
    }

    /**
     *
     * @param text 要处理的文本（包含富文本）
     */
    public final void setText(String text) {
        // Lines are cleared first, so if the rich text has no line texts the row ends up with zero
        // lines.
        this.lines = new String[0];
        this.lineCount = 0;
        String[] wrapped = null;
        Draw.printLineDebug("stringWidth - offsetWidth: " + (maxWidth - progress));
        // The wrap width is maxWidth less the progress inset and 30 more pixels, e.g. owner width
        // 240 and progress 60 give 226 - 60 - 30 = 136.
        this.richText = new RichText(text, maxWidth - progress - 30);
        if (this.richText.lineTexts != null) {
            for (int i = 0; i < this.richText.lineTexts.length; ++i) {
                // 对每段文本按宽度自动换行
                wrapped = Draw.wrapText(this.richText.lineTexts[i], (maxWidth - progress - 30), GameContext.useBitmapFont);
                // Wrapped pieces of each rich-text line are appended in order and the count is
                // stored as a byte. rowHeight is not recomputed here, so activate or addItem must
                // follow for it to reflect the new lines.
                this.lines = Draw.concatStrings((String[]) this.lines, wrapped);
            }
            this.lineCount = (byte) lines.length;
        }
    }

    public final byte getLineCount() {
        return this.lineCount;
    }

    // Other names of addItem and getItemText, as some files call them (README.md, "Names").
    public final void setValue(short type, Object value) {
        addItem(type, value);
    }

    public final String getField(int index) {
        return getItemText(index);
    }
}
