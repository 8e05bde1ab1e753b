/*
 * Draws and drives a scrollable grid of item slots inside a UiForm, with per-slot data held in
 * parallel arrays indexed [page][slot]. Storage comes from allocateSlots (one page), or from
 * allocatePages followed by setPageSize for each page, and clearSlot resets a slot to empty. paint
 * lays out cells by layer (30 for wide cells, 35 for tall square cells, otherwise 16-pixel
 * squares) from scrollRow downwards. onEnter reads key state to move cursor, keeps scrollRow and
 * the scroll bar in step and calls notifySlotChanged, which dispatches on layout.formType to
 * refresh menus and tips. The same method runs a two-step move: pendingAction and cursorSlot mark
 * the source, and a confirm on another slot queues a move request or asks for a quantity first.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemGrid extends FocusableWidget {

    /**
     * Set to -1 when no action is pending; 589829 and 786440 put the grid into move mode, in which
     * onEnter skips handleSelect, confirm sends a move request from cursorSlot to cursor, and the
     * cancel keys set it back to -1.
     */
    public int pendingAction = -1;
    /**
     * Source slot of a pending move; onEnter cancels the move if the confirm lands on this same
     * slot, and paint draws the animated marker over it.
     */
    public short cursorSlot;
    /**
     * Page of the move source; a move request is only built when this equals currentPage,
     * otherwise confirm just clears pendingAction.
     */
    public byte cursorPage;
    /**
     * Number of rows the page needs, ceil(slotCounts / columns), set by the public constructor and
     * setPageSize; paint compares it with visibleRows to size the frame and to decide whether the
     * scroll bar is drawn.
     */
    short pageCount;
    short visibleRows;
    short columns = 7;
    /**
     * Slot count per page, read through currentPage; with five entries setPageSize can only
     * address pages 0 to 4.
     */
    public short[] slotCounts = new short[]{7, 7, 7, 7, 7};
    /**
     * Index of the focused slot within the current page; its row is cursor / columns, and onEnter
     * keeps it between 0 and slotCounts[currentPage] - 1.
     */
    short cursor;
    /**
     * First row drawn; scrollDown and scrollUp move it by one row at a time so the cursor row
     * stays among the visibleRows rows shown.
     */
    short scrollRow = 0;
    private ScrollBar scrollBar;
    /**
     * Horizontal spacing unit: the default column pitch in paint is (cellSize << 1) + 16, so a
     * value of 2 gives 20 pixels per column.
     */
    public int cellSize;
    /**
     * Vertical spacing unit: the default row pitch is (marginY << 1) + 16, which is the 20 pixels
     * hard-coded in paint's frame heights when marginY is 2.
     */
    public int marginY;
    Sprite itemIcon;        //道具图标精灵图
    private Sprite countFont;  //数量精灵图
    short[] slotWidths = new short[5];
    byte currentPage = 0;
    /**
     * The per-slot arrays from here down are indexed [page][slot] and are created together by
     * allocateSlots, or by allocatePages plus setPageSize; an itemIds value of -1 marks an empty
     * slot.
     */
    public int[][] itemIds = null;
    public short[][] itemIconIds = null;
    public String[][] itemNames = null;
    private boolean[][] marked = null;
    /**
     * Stack size of the item in a slot; onEnter asks for a move quantity when it exceeds 1, and in
     * most forms paint draws it as digits only when quantities is above 1.
     */
    public byte[][] stackCounts = null;
    public byte[][] quantities = null;
    public boolean[][] locked = null;
    public int[][] colorCodes = null;
    public byte[][] levels = null;
    public boolean[][] equipped = null;
    public boolean[][] disabled = null;
    public long[][] cooldownStart = null;
    public long[][] expireTime = null;
    public int[][] sortKeys = null;
    public long[][] timestamps = null;
    public String[][] tooltips = null;
    public String[][] labels = null;
    public byte[][] rarities = null;
    public boolean[][] hidden = null;
    public boolean[][] pinned = null;
    public byte[][] durabilities = null;
    public String[][] owners = null;
    public byte[][] weights = null;
    public byte[][] tiers = null;
    public byte[][] groups = null;
    public short[][] cooldownSeconds = null;
    /**
     * Elapsed cooldown in milliseconds; any positive value makes paint draw a countdown ring using
     * cooldownSeconds * 1000 minus this, so 5 seconds with 2000 elapsed leaves 3000.
     */
    public long[][] cooldownElapsed = null;
    public boolean[][] visible = null;
    /**
     * Indexed by slot alone and read only in form 589846, where a 0 entry draws the shield tile
     * over that slot.
     */
    public byte[] emptyMarks = null;
    public short[] sizes = null;
    public short[][] spriteIds = null;
    public long openTime;
    public long startTime;
    public long updateTime;
    public int dragOffsetX;
    public int dragOffsetY;

    /**
     * paint returns at once while this is false, so nothing of the grid, frame or tooltip is
     * drawn.
     */
    boolean active;
    /**
     * Created by setTooltipMode(true); notifySlotChanged writes the focused item's name into it in
     * form 917505, so that form needs the tooltip enabled first.
     */
    public TextItem tooltip;
    private boolean tooltipShown;
    /**
     * When true, paint surrounds each filled slot with a rounded outline in the item's quality
     * colour.
     */
    boolean showCount = true;
    //边框高亮
    boolean highlighted;
    /**
     * Width of a cell on layer 30; the height of those cells is cellHeight.
     */
    private byte wideCellSize = 48;
    /**
     * Cell height on layer 30; the row pitch there is (marginY << 1) + cellHeight and the frame
     * uses 4 + cellHeight per row.
     */
    public byte cellHeight;

    public short paddingX = 4;
    public short paddingY = 3;
    public short scrollStep = 3;
    public short pageStep = 3;
    /**
     * Side length of the square cells used on layer 35.
     */
    private byte tallCellSize = 36;

    /**
     * Shared setup for the public constructor: it sets the state, the slot count of the current
     * page, the widget size and the cell spacing, but leaves pageCount at zero.
     */
    private ItemGrid(byte gridType, short x, short y, short w, short h, short rows, short spacing, short cols, byte mode,
                     UiForm form) {
        super(gridType, x, y, (short) 0, (short) 0, form);
        // super.state is what the layout switches below and in paint read; only state 0 gets a
        // frame, cell borders and a content width.
        setState(mode);
        visited = true;
        // The first page starts with rows * cols slots, for example 4 rows of 7 columns give 28.
        this.slotCounts[this.currentPage] = (short) (rows * cols);
        // Form 851973 allocates single-page storage at once; in other forms the slot arrays stay
        // null until allocateSlots or allocatePages is called by the owner.
        if (layout != null && layout.formType == 851973) {
            allocateSlots(slotCounts[currentPage]);
            // initDefaultPage for kind 7 runs after allocateSlots, so the arrays it may fill
            // already exist.
            if (this.kind == 7) {
                PackController.getInstance().initDefaultPage();
            }
        }
        this.visibleRows = rows;
        this.pageCount = 0;
        this.columns = cols;
        short contentWidth;
        switch (super.state) {
            case 0:
                // In state 0 the content is 18 pixels per column plus fixed edges: 7 columns give
                // 3 + 126 - 2 + 19 = 146, and width becomes 150.
                contentWidth = (short) (3 + 18 * this.columns - 2 + 19);
                break;
            default:
                contentWidth = 0;
                break;
        }
        this.width = (short) (contentWidth + 4);
        // Height is 18 pixels per visible row plus fixed padding: 4 rows give 72 - 2 + 6 + 4 = 80.
        this.height = (short) ((short) (18 * this.visibleRows - 2 + 6) + 4);
        this.countFont = Assets.getInstance().leftSprite;
        this.itemIcon = Assets.getInstance().itemIcon;
        switch (mode) {
            case 0:
                // Since width - 24 equals 18 * cols when state is also 0, this reduces to 18 - 16
                // = 2 for any column count, giving the 20-pixel column pitch.
                this.cellSize = (this.width - 4 - 1 - 19) / cols - 16;
                break;
            default:
                break;
        }
        this.marginY = 2;
    }

    /**
     * Builds the grid and then derives its row count and scroll bar, which the private constructor
     * leaves unset.
     */
    public ItemGrid(byte gridType, short x, short y, short rows, short cols, byte mode, UiForm form) {
        this(gridType, x, y, (short) 0, (short) 0, rows, (short) 0, cols, mode, form);
        // pageCount is the row count rounded up: 28 slots in 7 columns give 4 rows, 30 slots give
        // 5.
        if (slotCounts[currentPage] % cols == 0) {
            pageCount = (short) (slotCounts[currentPage] / cols);
        } else {
            pageCount = (short) (slotCounts[currentPage] / cols + 1);
        }
        // Must come after pageCount is set, because createScrollBar sizes the bar from it.
        createScrollBar();
    }

    /**
     * Rebuilds the scroll bar to the right of the cells and sets its range to total rows against
     * visible rows; setPageSize calls it again after the slot count changes.
     */
    public final void createScrollBar() {
        // Subtraction binds tighter than the shift, so the whole leftover width is halved: with
        // width 150, cellSize 2 and 7 columns the cells take 20 * 7 + 1 - 1 = 140, and (150 - 4 -
        // 140 - 3) >> 1 = 1.
        int marginLeft = width - 4 - (((cellSize << 1) + 16) * columns + 1 - (cellSize >> 1)) - 3 >> 1;
        // The bar starts just past the cells plus that margin; in the same example that is posX +
        // 4 + 140 + 1 = posX + 145.
        short barX = (short) (posX + 4 + (((cellSize << 1) + 16) * columns + 1 - (cellSize >> 1)) + marginLeft);
        short barY = (short) (posY + 3);
        // The bar covers the smaller of pageCount and visibleRows rows at 20 pixels each when
        // marginY is 2, so a page that fits gets a shorter bar.
        int barHeight = pageCount <= visibleRows ? pageCount * ((marginY << 1) + 16) : visibleRows * ((marginY << 1) + 16);
        scrollBar = new ScrollBar(barX, barY, (short) 0, (short) barHeight, null);
        // Same rounded-up row count as pageCount, taken from the current page's slot count.
        scrollBar.setRange((short) (slotCounts[currentPage] % columns == 0 ? slotCounts[currentPage] / columns
                : slotCounts[currentPage] / columns + 1), visibleRows);
    }

    /**
     * Draws the frame, every cell in the visible row range with icon, cooldown, count, markers and
     * name, then the focus border, the scroll bar, the tooltip and the corner tiles, in that order
     * so later items sit on top.
     */
    public final void paint(Graphics graphics) {
        if (!active) {
            return;
        }
        Graphics graphics1 = graphics;
        // The frame is two filled rectangles, an outer one 2 pixels out and an inner one 1 pixel
        // out, both as tall as the smaller of pageCount and visibleRows rows.
        switch (super.state) {
            case 0:
                if (getLayer() == 30) {
                    // Layer 30 uses wideCellSize columns and rows of 4 + cellHeight pixels.
                    Draw.fillRect(graphics1, posX - 2, posY - 2 + (marginY << 1), columns * ((cellSize << 1) + wideCellSize) + 4,
                            pageCount <= visibleRows ? pageCount * (4 + cellHeight) + 2 : visibleRows * (4 + cellHeight) + 2, 14402670);
                    Draw.fillRect(graphics1, posX - 1, posY - 1 + (marginY << 1), columns * ((cellSize << 1) + wideCellSize) + 2,
                            pageCount <= visibleRows ? pageCount * (4 + cellHeight) : visibleRows * (4 + cellHeight), 6314307);
                    break;
                }
                if (getLayer() == 35) {
                    Draw.fillRect(graphics1, posX - 2, posY - 2 + (marginY << 1), columns * ((cellSize << 1) + tallCellSize) + 4,
                            pageCount <= visibleRows ? pageCount * (4 + tallCellSize) + 2 : visibleRows * (4 + tallCellSize) + 2, 14402670);
                    Draw.fillRect(graphics1, posX - 1, posY - 1 + (marginY << 1), columns * ((cellSize << 1) + tallCellSize) + 2,
                            pageCount <= visibleRows ? pageCount * (4 + tallCellSize) : visibleRows * (4 + tallCellSize), 6314307);
                    break;
                }
                // The default frame uses 20 pixels per row: 5 rows with 4 visible give 4 * 20 + 2
                // = 82 for the outer rectangle.
                Draw.fillRect(graphics1, posX - 2, posY - 2 + (marginY << 1), columns * ((cellSize << 1) + 16) + 4,
                        pageCount <= visibleRows ? pageCount * 20 + 2 : visibleRows * 20 + 2, 14402670);
                Draw.fillRect(graphics1, posX - 1, posY - 1 + (marginY << 1), columns * ((cellSize << 1) + 16) + 2,
                        pageCount <= visibleRows ? pageCount * 20 : visibleRows * 20, 6314307);
                break;
            default:
                break;
        }
        // Rows needed for the current page, rounded up like pageCount.
        int totalRows =
                slotCounts[currentPage] % columns == 0 ? slotCounts[currentPage] / columns : slotCounts[currentPage] / columns + 1;
        int lastRow;
        // lastRow is the end of the visible window clipped to totalRows, but never fewer than
        // visibleRows; with 10 slots, 7 columns and 4 visible rows it is 4, and rows 2 and 3 are
        // skipped by the slot bound check below.
        if ((lastRow = scrollRow + visibleRows > totalRows ? totalRows : scrollRow + visibleRows) < visibleRows) {
            lastRow = visibleRows;
        }
        for (int row = scrollRow; row < lastRow; row++) {
            for (int col = 0; col < columns; col++) {
                // Slot index within the page, which is also the second index into every per-slot
                // array.
                int slot = row * columns + col;
                int cellX = 0;
                int cellY = 0;
                switch (super.state) {
                    case 0:
                        if (getLayer() == 30) {
                            // Columns are spaced by (cellSize << 1) plus the cell width and
                            // shifted by half of cellSize plus 1; with defaults, column 3 starts
                            // at posX + 60 + 1 + 1 = posX + 62.
                            cellX = posX + col * ((cellSize << 1) + wideCellSize) + (cellSize >> 1) + 1;
                            // Rows are placed relative to scrollRow, so the first drawn row always
                            // sits at the top of the frame.
                            cellY = posY + (row - scrollRow) * ((marginY << 1) + cellHeight) + (marginY << 1) + 1;
                            break;
                        }
                        if (getLayer() == 35) {
                            cellX = posX + col * ((cellSize << 1) + tallCellSize) + (cellSize >> 1) + 1;
                            cellY = posY + (row - scrollRow) * ((marginY << 1) + tallCellSize) + (marginY << 1) + 1;
                            break;
                        }
                        cellX = posX + col * ((cellSize << 1) + 16) + (cellSize >> 1) + 1;
                        cellY = posY + (row - scrollRow) * ((marginY << 1) + 16) + (marginY << 1) + 1;
                        break;
                    default:
                        break;
                }
                // Equivalent to slot < slotCounts[currentPage]; positions beyond the page's last
                // slot get no cell.
                if (row * columns + col + 1 <= this.slotCounts[currentPage]) {
                    switch (super.state) {
                        case 0:
                            // A highlighted grid replaces the recessed frame with a filled square
                            // and four one-pixel border lines around the 16 by 16 cell.
                            if (highlighted) {
                                Draw.fillRect(graphics, cellX, cellY, 16, 16, 4013373);
                                Draw.drawLine(graphics, cellX, cellY - 1, cellX + 16, cellY - 1, 14402670);
                                //上边框
                                Draw.drawLine(graphics, cellX - 1, cellY, cellX - 1, cellY + 16, 14402670);
                                //左边框
                                Draw.drawLine(graphics, cellX + 16, cellY, cellX + 16, cellY + 16, 14402670);
                                //右边框
                                Draw.drawLine(graphics, cellX, cellY + 16, cellX + 16, cellY + 16, 14402670);
                                //下边框
                                break;
                            }
                            if (getLayer() == 30) {
                                BorderPainter.drawRecessFrame(graphics, cellX, cellY, wideCellSize, cellHeight);
                                break;
                            }
                            if (getLayer() == 35) {
                                BorderPainter.drawRecessFrame(graphics, cellX, cellY, tallCellSize, tallCellSize);
                                break;
                            }
                            BorderPainter.drawRecessFrame(graphics, cellX, cellY, 16, 16);
                            break;
                        default:
                            break;
                    }
                    // A slot is drawn as filled only when both its item id and icon id are set;
                    // the empty value -1 written by clearSlot fails this test.
                    if (itemIds != null && itemIconIds != null && itemIds[currentPage][slot] != -1
                            && itemIconIds[currentPage][slot] != -1) {
                        switch (super.state) {
                            case 0:
                                // The outline colour is the GameData.qualityColors entry selected
                                // by colorCodes, parsed as a base-16 integer.
                                if (showCount) {
                                    Integer.parseInt(GameData.qualityColors[colorCodes[currentPage][slot]], 16);
                                    BorderPainter.drawRecessFrame(graphics, cellX, cellY, 16, 16);
                                    Draw.drawRoundRect(graphics, cellX - 1, cellY - 1, 18, 18, 9, 9,
                                            Integer.parseInt(GameData.qualityColors[colorCodes[currentPage][slot]], 16));
                                }
                                break;
                            default:
                                break;
                        }
                        // The icon is centred in the 16-pixel cell; a 12-pixel tile is offset by
                        // (16 - 12) >> 1 = 2 on that axis.
                        itemIcon.drawTile(graphics, cellX + (16 - itemIcon.tileWidth >> 1), cellY + (16 - itemIcon.tileHeight >> 1),
                                itemIconIds[currentPage][slot]);
                        // 冷却倒计时
                        if (cooldownElapsed[currentPage][slot] > 0L) {
                            // The ring gets the remaining time in milliseconds together with the
                            // total in seconds.
                            long remaining = cooldownSeconds[currentPage][slot] * 1000 - cooldownElapsed[currentPage][slot];
                            Draw.drawCountdownRing(graphics, cellX - 2, cellY - 2, remaining, cooldownSeconds[currentPage][slot]);
                        }
                        if (countFont != null) {
                            // In most forms the digits come from stackCounts but are only drawn
                            // when quantities exceeds 1; in form -184549375 both the test and the
                            // digits use quantities.
                            if (layout.formType != -184549375) {
                                if (quantities[currentPage][slot] > 1) {
                                    // The digit value is used directly as the tile index, and at
                                    // most two digits are drawn: 23 gives tens 2 and ones 3.
                                    byte tens = (byte) (stackCounts[currentPage][slot] / 10);
                                    byte ones = (byte) (stackCounts[currentPage][slot] % 10);
                                    if (tens == 0) {
                                        // The ones digit is right-aligned one pixel past the
                                        // cell's bottom-right corner; the tens digit goes one tile
                                        // width further left, overlapping by a pixel.
                                        countFont.drawTile(graphics, cellX + 16 - countFont.tileWidth + 1, cellY + 16 - countFont.tileHeight + 1, ones);
                                    } else {
                                        //个位
                                        countFont.drawTile(graphics, cellX + 16 - countFont.tileWidth + 1, cellY + 16 - countFont.tileHeight + 1, ones);
                                        //十位
                                        countFont.drawTile(graphics, cellX + 16 - 2 * countFont.tileWidth + 2, cellY + 16 - countFont.tileHeight + 1, tens);
                                    }
                                }
                            } else if (quantities[currentPage][slot] > 1) {
                                byte tens = (byte) (quantities[currentPage][slot] / 10);
                                byte ones = (byte) (quantities[currentPage][slot] % 10);
                                if (tens == 0) {
                                    countFont.drawTile(graphics, cellX + 16 - countFont.tileWidth + 1, cellY + 16 - countFont.tileHeight + 1, ones);
                                } else {
                                    //个位
                                    countFont.drawTile(graphics, cellX + 16 - countFont.tileWidth + 1, cellY + 16 - countFont.tileHeight + 1, ones);
                                    //十位
                                    countFont.drawTile(graphics, cellX + 16 - 2 * countFont.tileWidth + 2, cellY + 16 - countFont.tileHeight + 1, tens);
                                }
                            }
                        }
                        // In forms -1879048191 and 786433, while a move is pending, the source
                        // slot shows an animated marker whose frame is GameContext.frameTick
                        // modulo the sprite's tile count; the check compares the slot index only.
                        switch (layout.formType) {
                            case -1879048191:
                            case 786433:
                                switch (pendingAction) {
                                    case 589829:
                                    case 786440:
                                        if (slot == cursorSlot) {
                                            Assets.getInstance().downSprite.drawTile(graphics, cellX - 3, cellY - 3, GameContext.frameTick %
                                                    Assets.getInstance().downSprite.tileCount);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Layer 30 cells show the item name centred in the cell, in one colour when
                    // the stack count is exactly 1 and another colour otherwise.
                    if (getLayer() == 30) {
                        if (itemNames[currentPage][slot] != null && !itemNames[currentPage][slot].equals("")) {
                            if (stackCounts[currentPage][slot] == 1) {
                                graphics.setColor(16777215);
                            } else {
                                graphics.setColor(10725556);
                            }
                            // With the bitmap font the width comes from TextMetrics at size 12 and
                            // the text is raised 2 pixels; otherwise the device font's stringWidth
                            // and fontHeight are used.
                            if (GameContext.useBitmapFont) {
                                graphics.drawString(itemNames[currentPage][slot], cellX + (wideCellSize - TextMetrics.measure(itemNames[currentPage][slot],
                                        12) >> 1), cellY + (cellHeight - 12 >> 1) - 2, Graphics.TOP | Graphics.LEFT);
                            } else {
                                graphics.drawString(itemNames[currentPage][slot], cellX + (wideCellSize - GameContext.font.stringWidth(
                                        itemNames[currentPage][slot]) >> 1), cellY + (cellHeight - AppContext.fontHeight >> 1),
                                        Graphics.TOP | Graphics.LEFT);
                            }
                            //物品名
                        }
                    } else if (getLayer() == 35) {
                        // Layer 35 colours each name by the dialog's option flag at the same slot
                        // index, so optionFlags needs at least as many entries as the grid has
                        // slots.
                        if (DialogController.getInstance().optionFlags[slot]) {
                            graphics.setColor(16777215);
                        } else {
                            graphics.setColor(10725556);
                        }
                        if (GameContext.useBitmapFont) {
                            graphics.drawString(itemNames[currentPage][slot], cellX + (tallCellSize - TextMetrics.measure(itemNames[currentPage][slot],
                                    12) >> 1), cellY + (tallCellSize - 12 >> 1) - 2, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawString(itemNames[currentPage][slot], cellX + (tallCellSize - GameContext.font.stringWidth(
                                    itemNames[currentPage][slot]) >> 1), cellY + (tallCellSize - AppContext.fontHeight >> 1),
                                    Graphics.TOP | Graphics.LEFT);
                        }
                        //物品名
                    }
                }
                // In form 589846 the shield tile is drawn on every in-range slot whose emptyMarks
                // entry is 0, whether or not it holds an item.
                switch (layout.formType) {
                    case 589846:
                        if (row * columns + col + 1 <= this.slotCounts[currentPage] && emptyMarks[slot] == 0) {
                            Assets2.getInstance().shieldIcon.drawTile(graphics, cellX, cellY, 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // The focus border is drawn in a second pass over the same rows so it lies above every
        // cell; layer 35 grids never show it.
        if (getLayer() != 35 && isFocused()) {
            for (int row = scrollRow; row < lastRow; row++) {
                for (int col = 0; col < columns; col++) {
                    int cellX0 = 0;
                    int cellY0 = 0;
                    switch (super.state) {
                        case 0:
                            if (getLayer() == 30) {
                                cellX0 = posX + col * ((cellSize << 1) + wideCellSize) + (cellSize >> 1) + 1;
                                cellY0 = posY + (row - scrollRow) * ((marginY << 1) + cellHeight) + (marginY << 1) + 1;
                                break;
                            }
                            cellX0 = posX + col * ((cellSize << 1) + 16) + (cellSize >> 1) + 1;
                            cellY0 = posY + (row - scrollRow) * ((marginY << 1) + 16) + (marginY << 1) + 1;
                            break;
                        default:
                            break;
                    }
                    // Only the cursor cell gets the border, drawn 3 pixels outside the cell, so 16
                    // + 6 = 22 pixels square in the default layout; a cursor outside the drawn
                    // rows shows no border.
                    if (row * columns + col == cursor) {
                        if (getLayer() == 30) {
                            BorderPainter.drawAnimatedBorder(graphics, cellX0 - 3, cellY0 - 3, wideCellSize + 6, cellHeight + 6, 2);
                        } else {
                            BorderPainter.drawAnimatedBorder(graphics, cellX0 - 3, cellY0 - 3, 22, 22, 2);
                        }
                    }
                }
            }
        }
        switch (super.state) {
            case 0:
                // The scroll bar appears only when the page has more rows than fit.
                if (visibleRows < pageCount) {
                    scrollBar.paint(graphics);
                }
                break;
            default:
                break;
        }
        if (tooltipShown) {
            if (visibleRows < pageCount) {
                // With a scroll bar present the tooltip is 5 pixels wider than the width
                // setTooltipMode gives it.
                tooltip.width = (short) (columns * ((cellSize << 1) + 16) + 4 + 5);
            }
            tooltip.paint(graphics);
        }
        // The first corner tile goes at the frame's top-left; the other three use the same tile
        // with an extra argument and are placed so their edges meet the outer frame rectangle's
        // right and bottom edges.
        Assets.getInstance().cornerSprite.drawTile(graphics, posX - 2, posY - 2 + (marginY << 1), 0);
        // Each branch uses the same width and height formula as the frame fill for that layer, so
        // the corners stay aligned when the frame is resized.
        if (getLayer() == 30) {
            Assets.getInstance().cornerSprite.drawTile(graphics, posX + columns * ((cellSize << 1) + wideCellSize) + 2 - Assets.getInstance().cornerSprite.tileWidth,
                    posY - 2 + (marginY << 1), 0, 5);
            Assets.getInstance().cornerSprite.drawTile(graphics, posX - 2, posY - 2 + (marginY << 1) + (pageCount <= visibleRows ? pageCount * (4
                    + cellHeight) + 2 : visibleRows * (4 + cellHeight) + 2) - Assets.getInstance().cornerSprite.tileHeight, 0, 1);
            Assets.getInstance().cornerSprite.drawTile(graphics, posX + columns * ((cellSize << 1) + wideCellSize) + 2 - Assets.getInstance().cornerSprite.tileWidth,
                    posY - 2 + (marginY << 1) + (pageCount <= visibleRows ? pageCount * (4 + cellHeight) + 2 : visibleRows * (4 +
                    cellHeight) + 2) - Assets.getInstance().cornerSprite.tileHeight, 0, 7);
        } else if (getLayer() == 35) {
            Assets.getInstance().cornerSprite.drawTile(graphics, posX + columns * ((cellSize << 1) + tallCellSize) + 2 - Assets.getInstance().cornerSprite.tileWidth,
                    posY - 2 + (marginY << 1), 0, 5);
            Assets.getInstance().cornerSprite.drawTile(graphics, posX - 2, posY - 2 + (marginY << 1) + (pageCount <= visibleRows ? pageCount * (4 +
                    tallCellSize) + 2 : visibleRows * (4 + tallCellSize) + 2) - Assets.getInstance().cornerSprite.tileHeight, 0, 1);
            Assets.getInstance().cornerSprite.drawTile(graphics, posX + columns * ((cellSize << 1) + tallCellSize) + 2 - Assets.getInstance().cornerSprite.tileWidth,
                    posY - 2 + (marginY << 1) + (pageCount <= visibleRows ? pageCount * (4 + tallCellSize) + 2 : visibleRows * (4 +
                    tallCellSize) + 2) - Assets.getInstance().cornerSprite.tileHeight, 0, 7);
        } else {
            Assets.getInstance().cornerSprite.drawTile(graphics, posX + columns * ((cellSize << 1) + 16) + 2 - Assets.getInstance().cornerSprite.tileWidth,
                    posY - 2 + (marginY << 1), 0, 5);
            Assets.getInstance().cornerSprite.drawTile(graphics, posX - 2, posY - 2 + (marginY << 1) + (pageCount <= visibleRows ? pageCount * 20
                    + 2 : visibleRows * 20 + 2) - Assets.getInstance().cornerSprite.tileHeight, 0, 1);
            Assets.getInstance().cornerSprite.drawTile(graphics, posX + columns * ((cellSize << 1) + 16) + 2 - Assets.getInstance().cornerSprite.tileWidth, posY
                    - 2 + (marginY << 1) + (pageCount <= visibleRows ? pageCount * 20 + 2 : visibleRows * 20 + 2)
                    - Assets.getInstance().cornerSprite.tileHeight, 0, 7);
        }
        // In form 851973 an arrow is drawn 22 pixels left of the grid: for kind 7 at trade stage 1
        // and for kind 4 when confirmedFlag is 1.
        if (layout.formType == 851973) {
            if (AnimationController.getInstance().tradeStage == 1 && kind == 7) {
                Assets.getInstance().arrowSprite.drawTile(graphics, posX - 22, posY + 5, 0);
            }
            if (AnimationController.getInstance().confirmedFlag == 1 && kind == 4) {
                Assets.getInstance().arrowSprite.drawTile(graphics, posX - 22, posY + 5, 0);
            }
        }
    }

    /**
     * Replaces all slot arrays with a single page of n slots and clears it; clearPage walks
     * slotCounts[0] entries, so that count must not exceed n.
     */
    public final void allocateSlots(short n) {
        this.itemIds = new int[1][n];
        this.itemIconIds = new short[1][n];
        this.itemNames = new String[1][n];
        this.marked = new boolean[1][n];
        this.quantities = new byte[1][n];
        this.stackCounts = new byte[1][n];
        this.colorCodes = new int[1][n];
        this.levels = new byte[1][n];
        this.equipped = new boolean[1][n];
        this.disabled = new boolean[1][n];
        this.cooldownStart = new long[1][n];
        this.expireTime = new long[1][n];
        this.locked = new boolean[1][n];
        this.sortKeys = new int[1][n];
        this.timestamps = new long[1][n];
        this.tooltips = new String[1][n];
        this.labels = new String[1][n];
        this.rarities = new byte[1][n];
        this.hidden = new boolean[1][n];
        this.spriteIds = new short[1][n];
        this.pinned = new boolean[1][n];
        this.durabilities = new byte[1][n];
        this.owners = new String[1][n];
        this.weights = new byte[1][n];
        this.tiers = new byte[1][n];
        this.groups = new byte[1][n];
        this.cooldownSeconds = new short[1][n];
        this.cooldownElapsed = new long[1][n];
        this.visible = new boolean[1][n];
        this.clearPage((byte) 0);
    }

    /**
     * Creates the outer arrays with b empty page entries; each page must then be given storage
     * with setPageSize before paint, clearSlot or navigation touch it.
     */
    public final void allocatePages(byte b) {
        this.itemIds = new int[b][];
        this.itemIconIds = new short[b][];
        this.itemNames = new String[b][];
        this.marked = new boolean[b][];
        this.quantities = new byte[b][];
        this.stackCounts = new byte[b][];
        this.colorCodes = new int[b][];
        this.levels = new byte[b][];
        this.equipped = new boolean[b][];
        this.disabled = new boolean[b][];
        this.cooldownStart = new long[b][];
        this.expireTime = new long[b][];
        this.locked = new boolean[b][];
        this.sortKeys = new int[b][];
        this.timestamps = new long[b][];
        this.tooltips = new String[b][];
        this.labels = new String[b][];
        this.rarities = new byte[b][];
        this.hidden = new boolean[b][];
        this.spriteIds = new short[b][];
        this.pinned = new boolean[b][];
        this.durabilities = new byte[b][];
        this.owners = new String[b][];
        this.weights = new byte[b][];
        this.tiers = new byte[b][];
        this.groups = new byte[b][];
        this.cooldownSeconds = new short[b][];
        this.cooldownElapsed = new long[b][];
        this.visible = new boolean[b][];
    }

    /**
     * Records n slots for the page, gives every array a fresh row of that size, marks all slots
     * empty, then rebuilds the row count and scroll bar.
     */
    public final void setPageSize(short n, byte page) {
        this.slotCounts[page] = n;
        this.itemIds[page] = new int[n];
        this.itemIconIds[page] = new short[n];
        this.itemNames[page] = new String[n];
        this.marked[page] = new boolean[n];
        this.quantities[page] = new byte[n];
        this.stackCounts[page] = new byte[n];
        this.colorCodes[page] = new int[n];
        this.levels[page] = new byte[n];
        this.equipped[page] = new boolean[n];
        this.disabled[page] = new boolean[n];
        this.cooldownStart[page] = new long[n];
        this.expireTime[page] = new long[n];
        this.locked[page] = new boolean[n];
        this.sortKeys[page] = new int[n];
        this.timestamps[page] = new long[n];
        this.tooltips[page] = new String[n];
        this.labels[page] = new String[n];
        this.rarities[page] = new byte[n];
        this.hidden[page] = new boolean[n];
        this.spriteIds[page] = new short[n];
        this.pinned[page] = new boolean[n];
        this.durabilities[page] = new byte[n];
        this.owners[page] = new String[n];
        this.weights[page] = new byte[n];
        this.tiers[page] = new byte[n];
        this.groups[page] = new byte[n];
        this.cooldownSeconds[page] = new short[n];
        this.cooldownElapsed[page] = new long[n];
        this.visible[page] = new boolean[n];
        this.clearPage(page);
        // pageCount comes from n, while createScrollBar reads slotCounts[currentPage] for its
        // range, so both describe the same page only when page is currentPage.
        this.pageCount = (n % columns == 0) ? (short) (n / columns) : (short) (n / columns + 1);
        this.createScrollBar();
    }

    /**
     * Throws IndexOutOfBoundsException when the current page has no slots; otherwise puts the
     * cursor on slot 0 and writes a debug line.
     */
    public final void selectFirstSlot(short slot) {
        if (0 > this.slotCounts[this.currentPage] - 1) {
            throw new IndexOutOfBoundsException("\u5f53\u524d\u683c\u8d8a\u754c");
        }
        this.cursor = 0;
        Draw.printLineDebug("======\u5f53\u524d\u80cc\u5305\u683c\u5b50\u7d22\u5f15 = " + this.cursor);
    }

    /**
     * Handles one frame of key input: the first key test that passes decides the action, and each
     * move path updates cursor, then scrollRow, then the scroll bar and the slot-change callbacks.
     */
    public final void onEnter() {
        // handleSelect runs on every call except while a move is pending.
        if (this.pendingAction != 786440 && this.pendingAction != 589829) {
            this.handleSelect();
        }
        // This branch moves the cursor up one row; on row 0 with no pending action it hands focus
        // to the layout through navigate and returns before any scrolling or callbacks.
        if (AppContext.keyDown(4096)) {
            int row;
            if ((row = cursor / columns) != 0) {
                cursor -= columns;
                if (cursor < 0) {
                    cursor = 0;
                }
            } else if (layout != null && pendingAction == -1) {
                this.navigate(layout);
                return;
            }
            // Scrolling reads the already updated cursor, so it must follow the cursor change, and
            // the bar is then synced to the new scrollRow.
            this.scrollUp();
            if (this.scrollBar != null) {
                this.scrollBar.setScrollPos(scrollRow);
            }
            this.notifySlotChanged();
            return;
        }
        if (AppContext.keyDown(8192)) {
            // While a server reply is awaited this branch leaves the cursor where it is and only
            // re-runs scrolling and the callbacks.
            if (GameContext.waitingReply) {
                this.scrollDown();
                if (this.scrollBar != null) {
                    this.scrollBar.setScrollPos(scrollRow);
                }
                this.notifySlotChanged();
                return;
            }
            int row;
            // The last row index is the rounded-up row count minus one: 30 slots in 7 columns give
            // row 4, 28 slots give row 3.
            if ((row = cursor / columns) != ((slotCounts[currentPage] % columns == 0) ? (slotCounts[currentPage] / columns - 1) : (slotCounts
                    [currentPage] / columns))) {
                cursor += columns;
                // Moving down into a short last row clamps to the last slot: cursor 24 with 30
                // slots becomes 31 and is clamped to 29.
                if (cursor >= this.slotCounts[currentPage]) {
                    cursor = (short) (slotCounts[currentPage] - 1);
                }
            } else if (layout != null && pendingAction == -1) {
                this.navigate(layout);
                return;
            }
            this.scrollDown();
            if (this.scrollBar != null) {
                this.scrollBar.setScrollPos(scrollRow);
            }
            this.notifySlotChanged();
            return;
        }
        // This branch steps one slot back; at slot 0 with no pending action focus leaves through
        // navigate.
        if (AppContext.keyDown(16384)) {
            --cursor;
            if (cursor < 0) {
                cursor = 0;
                if (layout != null && pendingAction == -1) {
                    this.navigate(layout);
                    return;
                }
            }
            this.scrollUp();
            if (this.scrollBar != null) {
                this.scrollBar.setScrollPos(scrollRow);
            }
            this.notifySlotChanged();
            return;
        }
        // This branch steps one slot forward; at the last slot with no pending action focus leaves
        // through navigate.
        if (AppContext.keyDown(32768)) {
            ++cursor;
            if (cursor >= this.slotCounts[currentPage]) {
                cursor = (short) (slotCounts[currentPage] - 1);
                if (layout != null && pendingAction == -1) {
                    this.navigate(layout);
                    return;
                }
            }
            this.scrollDown();
            if (this.scrollBar != null) {
                this.scrollBar.setScrollPos(scrollRow);
            }
            this.notifySlotChanged();
            return;
        }
        // Confirm key: first resolves a pending move, then runs the form-specific confirm action
        // below, which runs whether or not a move was handled.
        if (AppContext.keyDown(196608)) {
            if (pendingAction == 786440 || pendingAction == 589829) {
                if (cursor != cursorSlot) {
                    if (currentPage == cursorPage) {
                        // A stack larger than 1 opens a numeric input capped at the stack size;
                        // the page, item id, source slot and target slot travel with it in the
                        // ByteStream, and pendingAction is passed so the same request code is used
                        // later.
                        if (this.stackCounts[cursorPage][cursorSlot] > 1) {
                            // 叠加物品先询问移动数量
                            ByteStream byteStream;
                            (byteStream = new ByteStream()).writeByte(currentPage);
                            byteStream.writeInt(this.itemIds[cursorPage][cursorSlot]);
                            byteStream.writeShort(cursorSlot);
                            byteStream.writeShort(cursor);
                            MessageBox.maxCount = this.stackCounts[cursorPage][cursorSlot];
                            MessageBox.showInput((byte) 3, (byte) 3,
                                    "\u8bf7\u60a8\u8f93\u5165\u8981\u79fb\u52a8\u7684\u7269\u54c1\u6570\u91cf,\u8be5\u7269\u54c1\u5171\u6709"
                                    + MessageBox.maxCount + "\u4e2a", "\u786e\u5b9a", "\u53d6\u6d88", pendingAction,
                                    -1879048191, (byte) 2, (byte) 0, byteStream);
                        } else {
                            // A single item is moved at once with a count of 1 written after the
                            // page, item id and both slot indices.
                            int action = pendingAction;
                            PacketWriter packetWriter = new PacketWriter(action);
                            switch (action) {
                                case 589829:
                                case 786440:
                                    packetWriter.writeByte(currentPage);
                                    packetWriter.writeInt(itemIds[cursorPage][cursorSlot]);
                                    packetWriter.writeShort(cursorSlot);
                                    packetWriter.writeShort(cursor);
                                    packetWriter.writeByte((byte) 1);
                                    NetworkClient.getInstance().queueMessage(packetWriter);
                                    // Leaving move mode and setting waitingReply means further
                                    // input in that branch only refreshes until the reply clears
                                    // the flag.
                                    pendingAction = -1;
                                    GameContext.waitingReply = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // A confirm on another page, or on the source slot itself, just leaves
                        // move mode without sending anything.
                        pendingAction = -1;
                    }
                } else {
                    pendingAction = -1;
                }
            }
            // Shop forms build the item menu using the selected index of the form's second child
            // as the page; when that creates a listener, pending is set and the method returns.
            switch (layout.formType) {
                case -201326591:
                case -201326331:
                    Button2 pageButton = (Button2) layout.getChildren().elementAt(1);
                    ShopController.getInstance().buildItemMenu(this, pageButton.getSelectedIndex(), cursor);
                    if (this.listener != null) {
                        this.pending = true;
                        return;
                    }
                    break;
                // Form 589843 queues request 589844 with the item id; the page index here is
                // super.state.
                case 589843:
                    if (itemIds[super.state][cursor] != -1) {
                        PacketWriter packetWriter = new PacketWriter(589844);
                        packetWriter.writeInt(itemIds[super.state][cursor]);
                        NetworkClient.getInstance().queueMessage(packetWriter);
                        GameContext.waitingReply = true;
                    }
                    break;
                // These forms open the grid menu only for a filled slot on page 0; empty slots do
                // nothing.
                case 983298:
                case 983553:
                    if (this.itemIds[0][cursor] != -1) {
                        MessageHandler.getInstance().handleGridMenu(this, layout.formType);
                        return;
                    }
                    break;
                case 983811:
                    if (this.itemIds[0][cursor] != -1) {
                        MessageHandler.getInstance().handleUseItem(this);
                        return;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // Either of these two keys only cancels move mode and has no other effect in this method.
        if (AppContext.keyDown(2048)) {
            if (pendingAction == 786440 || pendingAction == 589829) {
                pendingAction = -1;
                return;
            }
        } else if (AppContext.keyDown(1024)) {
            if (pendingAction == 786440 || pendingAction == 589829) {
                pendingAction = -1;
                return;
            }
        } else if (AppContext.keyDown(262144) && (pendingAction == 786440 || pendingAction == 589829)) {
            // This key cancels move mode and also clears the stored input, so the same press is
            // not handled again elsewhere.
            pendingAction = -1;
            AppContext.clearInput();
        }
    }

    /**
     * Refreshes the UI that depends on one slot, picking the action from layout.formType; several
     * forms attach a MenuBuilder listener with their options for a filled slot and set listener to
     * null for an empty one, so no menu opens there.
     */
    public final void handleSlotAction(ItemGrid grid, byte page, short slot) {
        switch (layout.formType) {
            case -1879048191:
                PackController.getInstance().updateSlotIcon(grid, page, slot);
                return;
            case -1342177275:
                MailDraft.getInstance().onResult(grid);
                return;
            case -1308622847:
                GamePacketHandler.getInstance().applyOperation(grid);
                return;
            case -536870910:
                MarketActionHandler.getInstance().updateButtons(grid);
                return;
            case -268435451:
                // An empty slot gets no listener, so the form has no menu to show for it.
                if (grid.itemIds[page][slot] != -1) {
                    grid.listener = new MenuBuilder(grid);
                    grid.listener.addItem("\u9009\u62e9\u7269\u54c1", -268435450);
                    return;
                }
                grid.listener = null;
                return;
            case -251658238:
                if (grid.itemIds[page][slot] != -1) {
                    grid.listener = new MenuBuilder(grid);
                    grid.listener.addItem("\u67e5\u770b", 589839);
                    grid.listener.addItem("\u88c5\u5907", 589832);
                    return;
                }
                grid.listener = null;
                return;
            case -218103807:
                if (grid.itemIds[page][slot] != -1) {
                    grid.listener = new MenuBuilder(grid);
                    grid.listener.addItem("\u9009\u62e9\u7269\u54c1", -218103806);
                    return;
                }
                grid.listener = null;
                return;
            case -201326591:
            case -201326331:
                ShopController.getInstance().buildItemMenu(grid, page, slot);
                return;
            case 589837:
            case 589838:
            case 589841:
            case 589845:
            case 1310726:
            case 1310729:
            case 1310730:
                // These forms share one menu whose second entry uses the form type itself as its
                // action code.
                if (grid.itemIds[page][slot] != -1) {
                    grid.listener = new MenuBuilder(grid);
                    grid.listener.addItem("\u67e5\u770b", 589839);
                    grid.listener.addItem("\u9009\u62e9\u7269\u54c1", layout.formType);
                    return;
                }
                grid.listener = null;
                return;
            // Form 589846 reads its widgets from the third form on the stack by child position:
            // the label at 2, name fields at 4 and 7, and the two grids at 5 and 8.
            case 589846: {
                InputField actionLabel = (InputField) ((UiForm) GameContext.screen.formStack.elementAt(2)).getChildren().elementAt(2);
                TextItem leftName = (TextItem) ((UiForm) GameContext.screen.formStack.elementAt(2)).getChildren().elementAt(4);
                TextItem rightName = (TextItem) ((UiForm) GameContext.screen.formStack.elementAt(2)).getChildren().elementAt(7);
                ItemGrid leftGrid = (ItemGrid) ((UiForm) GameContext.screen.formStack.elementAt(2)).getChildren().elementAt(5);
                ItemGrid rightGrid = (ItemGrid) ((UiForm) GameContext.screen.formStack.elementAt(2)).getChildren().elementAt(8);
                // Only the focused grid updates its name field; the left name also takes the
                // item's quality colour, and both sides show the action label only for a filled
                // slot.
                if (leftGrid.isFocused()) {
                    if (leftGrid.itemIds[0][cursor] == -1) {
                        actionLabel.setText("");
                    } else {
                        actionLabel.setText("\u67e5\u770b");
                    }
                    if (leftGrid.itemNames[0][cursor] != null && !leftGrid.itemNames[0][cursor].equals("")) {
                        leftName.setTextColor(Integer.parseInt(GameData.qualityColors[leftGrid.colorCodes[0][cursor]], 16));
                        leftName.setText(leftGrid.itemNames[0][cursor]);
                        return;
                    }
                    leftName.setText("");
                    return;
                }
                if (rightGrid.isFocused()) {
                    if (rightGrid.itemIds[0][cursor] == -1) {
                        actionLabel.setText("");
                    } else {
                        actionLabel.setText("\u67e5\u770b");
                    }
                    if (rightGrid.itemNames[0][cursor] != null && !rightGrid.itemNames[0][cursor].equals("")) {
                        rightName.setText(rightGrid.itemNames[0][cursor]);
                        return;
                    }
                    rightName.setText("");
                    return;
                }
                break;
            }
            case 786433:
                ItemMenuHandler.getInstance().buildItemMenu(grid, page, slot);
                return;
            case 851973:
                AnimationController.getInstance().showSlotMenu(grid, page, slot);
                return;
            case 917505:
                // Form 917505 refreshes the team menu only when its selectedIndex is 143.
                if (layout.selectedIndex == 143) {
                    TeamController.getInstance().refreshMenu(grid);
                    return;
                }
                break;
            case 983301:
                MessageHandler.getInstance().showSacrificeMenu(grid, page, slot);
                return;
            case 983809:
                MessageHandler.getInstance().showSelectMenu(grid, page, slot);
                return;
            case 983811:
                // Form 983811 picks the menu by kind: 4 opens the select menu, 6 the item menu,
                // and other kinds do nothing.
                if (kind == 4) {
                    MessageHandler.getInstance().showSelectMenu(grid, page, slot);
                    return;
                }
                if (kind == 6) {
                    MessageHandler.getInstance().showItemMenu(grid, page, slot);
                    return;
                }
                break;
            case 983813:
                MessageHandler.getInstance().showEmbedMenu(grid, page, slot);
                return;
            case 1310721:
                ItemActionHandler.getInstance().refreshState(grid);
                return;
            case 1507329:
                // Form 1507329 shows the action label only when the current screen form's
                // selectedIndex is 121.
                if (GameContext.screen.currentForm.selectedIndex == 121) {
                    InputField actionLabel = (InputField) GameContext.screen.currentForm.getChildren().elementAt(2);
                    if (itemIds[0][cursor] != -1) {
                        actionLabel.setText("\u67e5\u770b");
                        return;
                    }
                    actionLabel.setText("");
                }
                break;
            case 1507334: {
                TextField2 actionLabel = (TextField2) GameContext.screen.currentForm.getChildren().elementAt(2);
                if (grid.itemIds[0][cursor] != -1) {
                    actionLabel.setText("\u8bbe\u7f6e");
                    return;
                }
                actionLabel.setText("");
                return;
            }
            case 2097174:
                ShopHandler.getInstance().openItemMenu(grid);
                return;
            case 2555905:
                DialogController.getInstance().handleKeyEvent(grid);
                return;
            default:
                break;
        }
    }

    /**
     * Runs after every cursor change: the slot action always comes first, then the page text, then
     * any form-specific tip or menu refresh.
     */
    private void notifySlotChanged() {
        this.handleSlotAction(this, this.currentPage, cursor);
        PackController.getInstance().updatePageText(layout, this, currentPage);
        switch (layout.formType) {
            case -201326591:
            case -201326331:
                ShopController.getInstance().showItemTip(kind, this);
                return;
            case -184549375:
                ExchangeManager.getInstance().updateTip(kind, this);
                ExchangeManager.getInstance().refreshRewards(this);
                ExchangeManager.getInstance().setupMenu(this);
                return;
            case 589837:
            case 589838:
            case 589841:
            case 589845:
            case 1310726:
            case 1310729:
            case 1310730:
                PackController.getInstance().showItemTip((byte) 4, this);
                return;
            case 589856:
            case 589857:
            case 589858:
            case 589859:
            case 589860:
            case 1048600:
                // These forms rebuild their item menu on every cursor change, without a slot
                // argument.
                PackController.getInstance().showItemMenu(layout.formType);
                break;
            case 917505:
                // Form 917505 writes the item name and quality colour into tooltip only for a
                // filled slot; empty slots keep the previous text.
                if (layout.selectedIndex == 143 && itemIds[0][cursor] != -1) {
                    this.tooltip.setTextColor(Integer.parseInt(GameData.qualityColors[colorCodes[0][cursor]], 16));
                    this.tooltip.setText(itemNames[0][cursor]);
                    return;
                }
                break;
            case 983809:
                MessageHandler.getInstance().updateTooltip((byte) 4, this);
                return;
            case 983811:
                MessageHandler.getInstance().updateTooltip((byte) 6, this);
                return;
            case 983813:
                MessageHandler.getInstance().updateTooltip((byte) 4, this);
                return;
            case 1507329:
            case 1507334:
                GamePacketHandler.getInstance().updateLabel(cursor);
                return;
            default:
                break;
        }
    }

    /**
     * After the base focus change, form -1879048191 resets when folded, and form 851973 refreshes
     * the slot action for kinds 7 and 4 and, when folded, the page text as well.
     */
    public final void setFocused(boolean b, UiForm form) {
        super.setFocused(b, form);
        switch (form.formType) {
            case -1879048191:
                if (form.folded) {
                    PackController.getInstance().resetAndNotify(form);
                }
                break;
            case 851973:
                if (kind != 7 && kind != 4) {
                    break;
                }
                this.handleSlotAction(this, this.currentPage, cursor);
                if (form.folded) {
                    PackController.getInstance().updatePageText(form, this, currentPage);
                    return;
                }
                break;
            default:
                break;
        }
    }

    //代码滚动条逻辑
    private void scrollDown() {
        int row;
        // row is the cursor's one-based row; when it passes the last visible row the window moves
        // down one row, for example cursor 28 with 7 columns, 4 visible rows and scrollRow 0 gives
        // row 5, so scrollRow becomes 1.
        if ((row = cursor / columns + 1) > scrollRow + visibleRows) {
            ++scrollRow;
            int totalRows = (slotCounts[currentPage] % columns == 0) ? (slotCounts[currentPage] / columns) : (slotCounts[currentPage] / columns + 1);
            // scrollRow never goes past totalRows - visibleRows, so with 5 rows and 4 visible it
            // stops at 1.
            if (scrollRow > totalRows - visibleRows) {
                scrollRow = (short) (totalRows - visibleRows);
            }
        }
    }

    private void scrollUp() {
        int row;
        // When the cursor row is above the window it moves up one row, matching the one-row cursor
        // steps in onEnter.
        if ((row = cursor / columns) < scrollRow) {
            --scrollRow;
        }
    }

    /**
     * Walks slotCounts[page] slots, so that page's arrays must be at least that long.
     */
    private void clearPage(byte page) {
        for (int i = 0; i < slotCounts[page]; ++i) {
            clearSlot((short) i, page);
        }
    }

    /**
     * Writes the empty state for one slot: ids, counts and codes become -1, names, tooltips and
     * labels null, flags false, cooldown fields 0, and owners the string "0"; paint skips the icon
     * and ring based on these values.
     */
    public final void clearSlot(short n, byte b) {
        itemIds[b][n] = -1;
        itemIconIds[b][n] = -1;
        itemNames[b][n] = null;
        marked[b][n] = false;
        stackCounts[b][n] = -1;
        quantities[b][n] = -1;
        colorCodes[b][n] = -1;
        levels[b][n] = -1;
        equipped[b][n] = false;
        disabled[b][n] = false;
        cooldownStart[b][n] = -1L;
        expireTime[b][n] = -1L;
        locked[b][n] = false;
        sortKeys[b][n] = -1;
        timestamps[b][n] = -1L;
        tooltips[b][n] = null;
        labels[b][n] = null;
        rarities[b][n] = -1;
        hidden[b][n] = false;
        spriteIds[b][n] = -1;
        pinned[b][n] = false;
        durabilities[b][n] = -1;
        owners[b][n] = "0";
        weights[b][n] = 0;
        tiers[b][n] = 0;
        groups[b][n] = 0;
        cooldownSeconds[b][n] = 0;
        cooldownElapsed[b][n] = 0L;
        visible[b][n] = false;
    }

    /**
     * Touch entry point: a hit on the scroll bar is reported first, otherwise the slot cells are
     * tested.
     */
    public final boolean isContainer() {
        if (scrollBar != null && scrollBar.isContainer()) {
            return true;
        }
        return this.hitTestSlots();
    }

    /**
     * Tests the touch point against each cell in the same row range that paint draws; returns
     * false when the touched cell is already the cursor, true when the cursor moves there or
     * nothing is hit.
     */
    public final boolean hitTestSlots() {
        int totalRows = (slotCounts[currentPage] % columns == 0) ? (slotCounts[currentPage] / columns) : (slotCounts[currentPage] / columns + 1);
        int lastRow;
        if ((lastRow = scrollRow + visibleRows > totalRows ? totalRows : scrollRow + visibleRows) < visibleRows) {
            lastRow = visibleRows;
        }
        for (int row = scrollRow; row < lastRow; ++row) {
            for (int col = 0; col < columns; ++col) {
                int cellX = 0;
                int cellY = 0;
                switch (super.state) {
                    case 0:
                        if (getLayer() == 30) {
                            // The pitch here, cellSize plus cell width plus 2, matches paint's
                            // (cellSize << 1) plus cell width when cellSize is 2: both give 20
                            // pixels for default cells.
                            cellX = posX + col * (cellSize + wideCellSize + 2) + (cellSize >> 1) + 1 - 1;
                            // Rows use marginY + 16 + 2, which is also 20 when marginY is 2, so
                            // hit rows line up with the drawn rows.
                            cellY = posY + (row - scrollRow) * (marginY + cellHeight + 2) + (marginY >> 1) + 1 + 2;
                            break;
                        }
                        if (getLayer() == 35) {
                            cellX = posX + col * (cellSize + tallCellSize + 2) + (cellSize >> 1) + 1 - 1;
                            cellY = posY + (row - scrollRow) * (marginY + tallCellSize + 2) + (marginY >> 1) + 1 + 2;
                            break;
                        }
                        cellX = posX + col * (cellSize + 16 + 2) + (cellSize >> 1) + 1 - 1;
                        cellY = posY + (row - scrollRow) * (marginY + 16 + 2) + (marginY >> 1) + 1 + 2;
                        break;
                    default:
                        break;
                }
                if (row * columns + col + 1 <= this.slotCounts[this.currentPage]) {
                    if (getLayer() == 35) {
                        // On layer 35 a touch selects the dialog option cursor + 1 and confirms it
                        // at once; the loop carries on instead of returning.
                        if (GameContext.inRect(cellX, cellY, tallCellSize, tallCellSize)) {
                            if (cursor != row * columns + col) {
                                cursor = (short) (row * columns + col);
                            }
                            DialogController.getInstance().selectedOption = (byte) (cursor + 1);
                            DialogController.getInstance().confirmChoice(DialogController.getInstance().selectedOption, 1048630);
                        }
                    } else if (GameContext.inRect(cellX, cellY, (getLayer() == 30) ? (wideCellSize + 1) : 17,
                            (getLayer() == 30) ? (cellHeight + 1) : 17)) {
                        // A touch on the current slot still runs the slot-change callbacks, but
                        // returns false to report that the cursor did not move.
                        if (cursor == row * columns + col) {
                            this.notifySlotChanged();
                            return false;
                        }
                        cursor = (short) (row * columns + col);
                        this.notifySlotChanged();
                        return true;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Turning the tooltip on creates it once and places it over the grid's top edge, then moves
     * the grid down by the tooltip height; each call with true moves the grid down again, and
     * turning it off discards the tooltip while posY stays as it is.
     */
    public final void setTooltipMode(boolean tooltipShown) {
        this.tooltipShown = tooltipShown;
        if (this.tooltipShown) {
            if (this.tooltip == null) {
                this.tooltip = new TextItem((byte) -1, (short) 0, (short) 0, (short) 0, (short) 0, layout, (byte) 4, false);
                this.tooltip.setText("");
            }
            if (this.tooltip != null) {
                short tipX = (short) (this.getPosX() - 2);
                short tipY = this.getPosY();
                // The width matches the default frame: 7 columns with cellSize 2 give 7 * 20 + 4 =
                // 144.
                short tipWidth = (short) (columns * ((cellSize << 1) + 16) + 4);
                short tipHeight;
                if (GameContext.useBitmapFont) {
                    // The bitmap font uses a fixed 17-pixel height; otherwise the device font
                    // height plus 2 is used.
                    tipHeight = 17;
                } else {
                    tipHeight = (short) (AppContext.fontHeight + 2);
                }
                this.tooltip.posX = tipX;
                this.tooltip.posY = tipY;
                this.tooltip.width = tipWidth;
                this.tooltip.height = tipHeight;
                this.posY += tipHeight;
                return;
            }
        } else {
            this.tooltip = null;
        }
    }
}
