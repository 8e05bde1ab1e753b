/*
 * Lays out and paints one entry of a MenuPanel: a one-line label that scrolls sideways when it
 * passes a right edge, an optional done or not-done status word beside it, and a body of wrapped
 * text whose option spans are colored, with the selected one underlined. The constructor must run
 * layoutText before updateHeight, since drawHeight comes from rowCount, and lineHeight is set
 * between them for the same reason. draw is called each frame and moves the label's scroll every
 * time, so scrollOffset carries state from frame to frame. setStartRow only stores the row, so
 * callers must call updateHeight after it.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuItem {

    // 渲染流程:
    // 1. layoutText(): 将 wrappedText.lineTexts 按 maxWidth 折成 lines[]
    // 2. draw(): 根据 lines[] 逐行逐字渲染

    public RichText wrappedText; // 排版后的RichText
    private MenuPanel owner;
    public int index;
    public long createdTime;

    public String label;
    private String text, rawText;
    public boolean completed;
    public boolean selectable;
    public static final short defaultHeight = MainCanvas.fontHeight;
    /**
     * Pixel height of the framed item, recomputed only in updateHeight.
     */
    private int drawHeight;

    /**
     * Number of wrapped body lines plus one for the label row; set by layoutText.
     */
    private byte rowCount;
    private short lineHeight;
    public byte selectedRow; // 当前选中选项的索引（0-based）
    /**
     * First body line to draw; earlier rows are left out of both the frame height and the text
     * loop.
     */
    private byte startRow;

    public final void setStartRow(byte v) {
        this.startRow = v;
    }

    public final byte getStartRow() {
        return startRow;
    }

    public final String getText() {
        return text;
    }

    private boolean focused;
    /**
     * Horizontal shift of the label in pixels, moved 3 px left on each draw call while the label
     * is too wide.
     */
    private int scrollOffset = 0;
    /**
     * Screen x where the label is clipped and the status word starts; set once in the constructor.
     */
    private int rightEdge = 0;
    public String[] lines; // 展示到屏幕的所有折行后的行

    private int maxWidth;

    public MenuItem(MenuPanel owner, int index, String text, String rawText, boolean completed, boolean selectable) {
        this.owner = owner;
        this.index = index;
        this.text = text;
        this.rawText = rawText;
        this.completed = completed;
        this.selectable = selectable;
        // Inner width for wrapping: the panel width less 7 px of indent and 5 px of padding on
        // each side, so a 176 px panel gives 152.
        maxWidth = owner.width - 7 * 2 - 5 * 2;
        layoutText(rawText);
        // Bitmap font rows are a fixed 15 px; otherwise the system font height is used.
        this.lineHeight = MainCanvas.useBitmapFont ? (short) 15 : defaultHeight;
        this.startRow = 0;
        Draw.log("oneHeight: " + lineHeight);
        updateHeight();
        // A completed item selects its last option, the last index of readingEnds[0].
        if (completed) {
            this.selectedRow = (byte)(wrappedText.readingEnds[0].length-1);
        }
        else{
            this.selectedRow=0;
            // 统计开头已答对的选项数
            for (int i=0;i<wrappedText.flatExtras.length;i++){
                // An extra of "0" counts as done without checking the text.
                if (wrappedText.flatExtras[i].equals("0")){
                    this.selectedRow++;
                }
                else{
                    // Entries past the end of readingEnds[0] have no text to look up, so counting
                    // stops there.
                    if(i>=wrappedText.readingEnds[0].length)
                        break;
                    // Finds the first '(' after the option's reading text, then the '/' and ')'
                    // after it; a mark such as "(3/3)" whose two sides match counts as done, while
                    // "(1/3)" or a missing mark stops the count, so selectedRow lands on the first
                    // unfinished option.
                    int end=rawText.indexOf("(",rawText.indexOf(wrappedText.readingEnds[0][i]));
                    int mid=rawText.indexOf("/", end);
                    int begin= rawText.indexOf(")", mid);
                    if (end!=-1 && begin != -1 && mid!=-1 &&
                            rawText.substring(end + 1, mid).equals(rawText.substring(mid + 1, begin))){
                        this.selectedRow++;
                    }
                    else{
                        break;
                    }
                }
            }
        }

        // 计算右对齐位置
        if (owner.layout.formType == 0x00160001
                || owner.layout.formType == 0x0016000A
                || owner.layout.formType == 0x00250002) {
            // Right edge of a 176 px area centered on screen, less 26 px of margin; on a 240 px
            // screen that is 32 + 176 - 26 = 182.
            this.rightEdge = (MainCanvas.screenWidth - 176 >> 1) + 176 - 7 * 2 - 6 * 2;
        } else {
            // Other forms reserve room at the right for the status word, so the edge moves left by
            // its width.
            this.rightEdge = (MainCanvas.screenWidth - 176 >> 1) + 176 - 7 * 2 - 6 * 2
                    - (MainCanvas.useBitmapFont ? TextMetrics.textWidth("已完成", 12) : MainCanvas.font.stringWidth("已完成"));
        }

        // The first scrolling frame starts the label halfway to the edge.
        this.scrollOffset = this.rightEdge >> 1;
    }

    public final void setFocused(boolean focused) { this.focused = focused; }

    public final boolean isFocused() { return this.focused; }

    /**
     * 绘制菜单项
     *
     * @param g        图形上下文
     * @param x        绘制起始 X 坐标
     * @param y        绘制起始 Y 坐标
     * @param width    项目宽度（像素）
     * @param selected 是否为当前选中的项目（用于显示容器高亮或指示）
     */
    public final void draw(Graphics g, int x, int y, int width, boolean selected) {
        // The frame covers only the rows from startRow on, matching drawHeight.
        BorderPainter.drawIndicatorFrame(g, x, y, width, drawHeight, rowCount - startRow, selected);
        x += 7;

        // 裁剪显示，防止文字溢出到边框外
        int oldClipX = g.getClipX(), oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth(), oldClipH = g.getClipHeight();

        // 处理过长文本：超过rightEdge则裁剪+滚动
        int st = x;
        int en = x + (MainCanvas.useBitmapFont ? TextMetrics.textWidth(text, 12) : MainCanvas.font.stringWidth(text));
        // Only a label reaching past rightEdge scrolls, clipped to one line between x and
        // rightEdge.
        if (en > this.rightEdge) {
            g.setClip(st, y + 2, this.rightEdge - st, lineHeight);
            // 移动滚动偏移进行滚动播放
            scrollOffset = this.scrollOffset - 3;
            // 检查滚动后是否已经完全移出左边界，如果是则重置到右边界
            int en2 = scrollOffset + (MainCanvas.useBitmapFont ? TextMetrics.textWidth(text, 12) : MainCanvas.font.stringWidth(text));
            // en2 leaves out x, so the label restarts at rightEdge once the offset reaches minus
            // its width; a 100 px label resets after passing -100.
            if (en2 <= 0) {
                // 从右边界重新开始滚动
                scrollOffset = this.rightEdge;
            }
        } else {
            // A label that fits is drawn unshifted.
            scrollOffset = 0;
        }

        // 绘制 text 加滚动偏移
        int txtColor = owner.layout.formType == 0x00160001
                ||
                owner.layout.formType == 0x0016000A
                    ? 2243275
                    : 214371;
        if (MainCanvas.useBitmapFont) {
            Draw.drawSmallText(g, text, x+scrollOffset, y + 2, txtColor);
        } else {
            Draw.drawColorText(g, text, x+scrollOffset, y + 2, txtColor);
        }

        // Restores the clip so the status word and the body are not cut by the label's clip.
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);

        // ========== 第二阶段：绘制"已完成"或"未完成"在右侧 ==========
        if (owner.layout.formType != 0x00160001
                && owner.layout.formType != 0x0016000A
                && owner.layout.formType != 0x00250002) {
            // Drawn in black at rightEdge, in the space the constructor reserved for it.
            String statusText = completed ? "已完成" : "未完成";
            int statusColor = 0;
            int statusX = this.rightEdge;
            int statusY = y + 2;
            if (MainCanvas.useBitmapFont) {
                Draw.drawSmallText(g, statusText, statusX, statusY, statusColor);
            } else {
                Draw.drawColorText(g, statusText, statusX, statusY, statusColor);
            }
        }

        // ========== 第三阶段：绘制文本 ==========
        // 保存完整剪切区域状态
        oldClipX = g.getClipX();
        oldClipY = g.getClipY();
        oldClipW = g.getClipWidth();
        oldClipH = g.getClipHeight();

        // 从startRow开始逐行绘制lines[]
        int offsetY = 0;
        for (int i = startRow; i < lines.length; i++) {
            int cumX = 0; // 当前行内已绘制字符的累计宽度
            // temp = 当前行首字符在全文中的累计索引
            String line = lines[i];
            // With Tool shown, the first body line starts on the label's own row; otherwise body
            // lines begin one step below it. The step is 14 px with the bitmap font, else
            // fontHeight - 1.
            int lineY = Tool.getInstance().shown ? y + 2 + offsetY * (GameContext.useBitmapFont ? 14 : GameContext.fontHeight - 1)
                    : y + 2 + (offsetY + 1) * (MainCanvas.useBitmapFont ? 14 : MainCanvas.fontHeight - 1);
            int temp = 0;
            // temp sums the lengths of the earlier lines, so temp + k is this character's index
            // across the whole wrapped body, on the same scale as flatPositions.
            for (int j = 0; j < i; j++) {
                temp += lines[j].length();
            }

            // draw line
            char[] characters = line.toCharArray();
            // 逐个绘制字符：
            for (int k = 0; k < characters.length; k++, cumX += MainCanvas.useBitmapFont ? Draw.charWidth(MainCanvas.font, characters[k-1]) : g.getFont().charWidth(characters[k-1])) {
                // 1. 颜色：按字符所在的选项区域设置
                int j2 = 0;
                if (wrappedText.flatPositions == null || wrappedText.flatPositions.length == 0) {
                    // 没有选项区域，直接使用普通颜色
                    g.setColor(214371); // #034563
                } else {
                    // Option span j2 covers flatPositions[j2] up to the length of its base text;
                    // with a span at 4 and base text "ab", characters 4 and 5 fall inside. A
                    // character outside every span keeps the default color set at the end of each
                    // pass.
                    while (j2 < wrappedText.flatPositions.length) {
                        if (wrappedText.flatPositions[j2] <= temp + k && temp + k < wrappedText.flatPositions[j2] + wrappedText.flatBaseTexts[j2].length()) {
                            // 2. 高亮显示：若是当前选中选项，画下划线
                            if (selectedRow == j2 && focused) {
                                if (MainCanvas.useBitmapFont) {
                                    TextMetrics.setSolidColor(12845268);
                                } else {
                                    g.setColor(12845268);
                                }
                                // A one-pixel underline as wide as this character, 14 px below the
                                // line top with the bitmap font, else fontHeight - 3.
                                Draw.drawRect(g, x + cumX, lineY + (MainCanvas.useBitmapFont ? 14 : MainCanvas.fontHeight - 3), MainCanvas.useBitmapFont ? Draw.charWidth(MainCanvas.font, characters[k]) : (int) MainCanvas.charWidth, 1, 12845268);
                                break;
                            }
                            // 使用选项自身的颜色
                            if (MainCanvas.useBitmapFont) {
                                // Option colors are hex strings parsed from flatReadings.
                                TextMetrics.setSolidColor(Integer.parseInt(wrappedText.flatReadings[j2], 16));
                            } else {
                                g.setColor(Integer.parseInt(wrappedText.flatReadings[j2], 16));
                            }
                            break;
                        }
                        if (MainCanvas.useBitmapFont) {
                            TextMetrics.setSolidColor(214371);
                        } else {
                            g.setColor(214371);
                        }
                        j2++;
                    }
                }

                // 标记文字颜色
                if (owner.layout.formType == 0x00160001
                        || owner.layout.formType == 0x0016000A) {
                    int color = 6498601; // 默认标记色 #632929
                    // On panel selection 132, a line that follows a blank line gets '回' and '复' in
                    // red and its other characters in blue.
                    if (owner.layout.selectedIndex == 132 && i > 0 && "".equals(lines[i - 1].trim())) {
                        // 字符为"回"或"复"时使用红色
                        if (characters[k] == '回'
                                || characters[k] == '复') {
                            color = 16711680; // 红色 #ff0000
                        } else {
                            color = 2243275; // #223acb
                        }
                    }
                    if (MainCanvas.useBitmapFont) {
                        TextMetrics.setSolidColor(color);
                    } else {
                        g.setColor(color);
                    }
                }

                // 3. 字符定位：x+cumX 为当前字符的X偏移
                if (MainCanvas.useBitmapFont) {
                    // Bitmap mode draws with the color set through TextMetrics, the system font
                    // with g's color; each branch above sets both in the same way.
                    Draw.drawSmallChar(g, characters[k], x + cumX, lineY);
                } else {
                    g.drawChar(characters[k], x + cumX, lineY, Graphics.LEFT | Graphics.TOP);
                }
            }

            offsetY++;
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    public final void updateHeight() {
        Draw.log("rowNum: " + this.rowCount + "  getStarRow(): " + this.getStartRow());
        // Visible rows times lineHeight, plus 2: 3 wrapped lines give rowCount 4, so with startRow
        // 1 and lineHeight 15 the height is 3 * 15 + 2 = 47.
        this.drawHeight = (short) ((this.rowCount - this.startRow) * this.lineHeight + 2);
    }

    public final int getDrawHeight() {
        return this.drawHeight;
    }

    public final int getIndex() {
        return this.index;
    }

    /**
     * 文本排版（使用 RichText 管理数据）：
     * 1. 创建 RichText(rawText, maxWidth) 对象
     * 2. 遍历 wrappedText.lineTexts，对每行按 maxWidth 宽度折行
     * 3. 将所有折行结果存入 lines[]，用于 draw() 逐行绘制
     */
    private void layoutText(String rawText) {
        lines = new String[0]; // 折行后的行列表

        // ========== Step 1: 创建 RichText 对象 ==========
        wrappedText = new RichText(rawText, maxWidth);

        // ========== Step 2: 遍历 lineTexts，对每行进行 maxWidth 宽度折行 ==========
        for (int i = 0; i < wrappedText.lineTexts.length; i++) {
            String lineText = wrappedText.lineTexts[i];

            // 调用 Draw.wrapText 将一行折成多行（基于 maxWidth）
            String[] wrappedLines = Draw.wrapText(lineText, maxWidth, MainCanvas.useBitmapFont);

            // 追加到当前 lines 列表
            lines = Draw.concatStrings(lines, wrappedLines);
        }

        // 计算菜单项行数：lines数 + 1（标签行）
        this.rowCount = (byte) (lines.length + 1);
    }
}
