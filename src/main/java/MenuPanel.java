/*
 * Shows a focusable, scrolling list of MenuItem rows stacked top to bottom, drawn inside a clip
 * set to the panel's bounds, and keeps a selected row, a first visible row and an optional scroll
 * bar in step. addItem appends to items and then points rows at that same Vector. countVisible
 * measures how many rows from topIndex fit in the height, and paint, the pointer hit test in
 * isContainer and the key handling in onEnter all rely on it. Key handling moves the selection
 * between rows, pages long rows by visibleRows lines, and moves a per-row selectedRow cursor
 * across text segments whose flatExtras entry is not "0". For some form types it also asks
 * TaskMenu or MicroblogController to build a menu for this panel.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuPanel extends FocusableWidget {

    /**
     * MenuItem objects appended by addItem; after any addItem call this is the very same Vector as
     * rows.
     */
    public Vector items;
    /**
     * Text lines per page when paging inside one tall item; set once in the constructor from the
     * height.
     */
    private byte visibleRows;
    public short pageSize;
    /**
     * Created by addItem only when the item count reaches countVisible(), otherwise null; every
     * use checks for null first.
     */
    public ScrollBar scrollBar;
    /**
     * Index into rows of the selected row; paint compares it with i + topIndex to decide which row
     * is focused.
     */
    public short selectedIndex = 0;
    /**
     * Index into rows of the first row drawn; kept so that selectedIndex stays inside the visible
     * window.
     */
    public short topIndex = 0;
    /**
     * True once paging down inside the selected item has reached its last page, so the next down
     * press moves to another row instead of paging again.
     */
    private boolean atEnd = false;
    /**
     * List that paint, isContainer and onEnter actually read; addItem makes it alias items.
     */
    public Vector rows;

    /**
     * The x and y arguments are not used; the superclass gets 0,0. visibleRows is the line height
     * divided into h, minus one: with the bitmap font, h = 100 gives 100 / 16 - 1 = 5.
     */
    public MenuPanel(byte type, short x, short y, short w, short h, UiForm layout) {
        super(type, (short) 0, (short) 0, w, h, layout);
        if (GameContext.useBitmapFont) {
            this.visibleRows = (byte) (h / 16 - 1);
        } else {
            this.visibleRows = (byte) (h / MenuItem.defaultHeight - 1);
        }
        this.items = new Vector();
        this.rows = new Vector();
        this.visited = true;
    }

    /**
     * Saves the caller's clip, clips to the panel, draws from topIndex up to one row more than
     * countVisible() so a partly visible last row shows cut off by the clip, draws the scroll bar,
     * then restores the clip.
     */
    public final void paint(Graphics g) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        g.setClip(this.posX, this.posY, this.width, this.height);
        int visibleCount = countVisible();
        // Limits drawing to rows that exist: 10 rows, topIndex 7 and visibleCount 4 give min(3, 5)
        // = 3.
        int drawCount = Math.min(this.rows.size() - this.topIndex, visibleCount + 1);
        int yOffset = 0;
        for (int i = 0; i < drawCount; i++) {
            MenuItem item = (MenuItem) this.rows.elementAt(i + this.topIndex);
            int prevIndex;
            // yOffset sums the draw heights of rows already placed on this page; each row also
            // adds a 4 px gap plus a 4 px top inset, so with heights 20 and 30 the third row is
            // drawn at posY + 4 + 8 + 50.
            if ((prevIndex = i + this.topIndex - 1) >= 0 && i > 0) {
                yOffset += ((MenuItem) this.rows.elementAt(prevIndex)).getDrawHeight();
            }
            // Only the selected row is focused, and only while this panel is the form's focused
            // item.
            if (this.selectedIndex == i + this.topIndex && this.layout.focusedItem == this) {
                item.setFocused(true);
            } else {
                item.setFocused(false);
            }
            // Width is reduced by the 4 px inset and 10 px on the right, where addItem places the
            // scroll bar.
            item.draw(g, this.posX + 4, this.posY + 4 + i * 4 + yOffset,
                    this.width - 4 - 10, item.isFocused());
        }
        if (this.scrollBar != null) {
            this.scrollBar.paint(g);
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /**
     * Adds each row's draw height plus 2 px from topIndex down and stops before the row that
     * reaches height - 4. With height 100 and rows of 30: 32 and 64 count, 96 stops, result 2.
     * Returns at least 1 so a row taller than the panel is still shown.
     */
    public final int countVisible() {
        int count = 0;
        int y = 0;
        for (int i = 0; i < this.items.size() - this.topIndex; i++) {
            y += ((MenuItem) this.items.elementAt(i + this.topIndex)).getDrawHeight() + 2;
            if (this.height - 4 <= y) {
                break;
            }
            count++;
        }
        if (count == 0) {
            count = 1;
        }
        return count;
    }

    /**
     * Called at the end of each direction-key branch; for form type 1114120 with items present it
     * has TaskMenu build its menu for this panel again, and for any other form type it does
     * nothing.
     */
    private void notifyCommand() {
        switch (this.layout.formType) {
            case 1114120:
                if (this.items.size() > 0) {
                    TaskMenu.getInstance();
                    TaskMenu.buildMenu(this, this.layout.formType);
                }
                break;
            default:
                break;
        }
    }

    /**
     * handleSelect runs first. The branch for key 196608 does not return, so it can combine with a
     * direction key. The direction branches are checked in order and each ends with notifyCommand,
     * so only the first pressed direction is handled.
     */
    protected final void onEnter() {
        handleSelect();
        if (GameContext.isKeyPressed(196608)) {
            switch (this.layout.formType) {
                case 1114120:
                case 1114121:
                    if (this.items.size() > 0) {
                        TaskMenu.getInstance();
                        TaskMenu.buildMenu(this, this.layout.formType);
                        this.pending = true;
                    }
                    if (NewbieGuide.getInstance().getCommand() == 5
                            && NewbieGuide.getInstance().getState() == 2) {
                        NewbieGuide.getInstance().advanceState();
                    }
                    break;

                case 1441793:
                case 1441802:
                    MicroblogController.getInstance().buildMenu(this);
                    break;
                default:
                    break;
            }
        }
        // move to the next selectable link of the current row
        if (GameContext.isKeyPressed(32768)) {
            // selectedRow -1 means no segment is chosen and the loop ends at once. Otherwise the
            // cursor steps forward until it rests on an entry whose flatExtras is not "0"; on the
            // last entry, if that is "0", wrapped is set and it steps backward instead.
            if (this.rows.size() > 0) {
                MenuItem item = (MenuItem) this.rows.elementAt(this.selectedIndex);
                if (item.wrappedText.flatBaseTexts.length > 0) {
                    boolean resetScroll = true;
                    boolean wrapped = false;
                    while (resetScroll) {
                        if (item.selectedRow == -1) {
                            break;
                        }
                        if (item.selectedRow < item.wrappedText.flatBaseTexts.length - 1) {
                            if (wrapped) {
                                item.selectedRow--;
                            } else {
                                item.selectedRow++;
                            }
                        } else if (item.wrappedText.flatExtras[item.selectedRow].equals("0")) {
                            item.selectedRow--;
                            wrapped = true;
                        }
                        if (!item.wrappedText.flatExtras[item.selectedRow].equals("0")) {
                            resetScroll = false;
                            String line = null;
                            int page = 0;
                            for (int j = 0; j < item.lines.length; j++) {
                                line = item.lines[j];
                                int lineOffset = 0;
                                int k = 0;
                                while (k < j) {
                                    lineOffset += item.lines[k].length();
                                    k++;
                                }
                                char[] chars = line.toCharArray();
                                for (int k2 = 0; k2 < chars.length; k2++) {
                                    if (item.wrappedText.flatPositions[item.selectedRow] == lineOffset + k2) {
                                        page = j;
                                    }
                                }
                            }
                            item.setStartRow((byte)(page / this.visibleRows * this.visibleRows));
                            item.updateHeight();
                            // For items longer than one page, atEnd follows whether the segment
                            // lies past the first page.
                            if (item.lines.length > this.visibleRows) {
                                if (page >= this.visibleRows) {
                                    this.atEnd = true;
                                } else {
                                    this.atEnd = false;
                                }
                            }
                        }
                    }
                }
            }
            notifyCommand();
            return;
        }
        // move to the previous selectable link of the current row
        if (GameContext.isKeyPressed(16384)) {
            // Mirror of the forward step: the cursor moves backward, and at entry 0, if that is
            // "0", it turns and steps forward until it finds an entry not marked "0".
            if (this.rows.size() > 0) {
                MenuItem item = (MenuItem) this.rows.elementAt(this.selectedIndex);
                if (item.wrappedText.flatBaseTexts.length > 0) {
                    boolean resetScroll = true;
                    boolean wrapped = false;
                    while (resetScroll) {
                        if (item.selectedRow == -1) {
                            break;
                        }
                        if (item.selectedRow > 0) {
                            if (wrapped) {
                                item.selectedRow++;
                            } else {
                                item.selectedRow--;
                            }
                        } else if (item.wrappedText.flatExtras[item.selectedRow].equals("0")) {
                            item.selectedRow++;
                            wrapped = true;
                        }
                        if (!item.wrappedText.flatExtras[item.selectedRow].equals("0")) {
                            resetScroll = false;
                            String line = null;
                            int page = 0;
                            for (int j = 0; j < item.lines.length; j++) {
                                line = item.lines[j];
                                int lineOffset = 0;
                                int k = 0;
                                while (k < j) {
                                    lineOffset += item.lines[k].length();
                                    k++;
                                }
                                char[] chars = line.toCharArray();
                                for (int k2 = 0; k2 < chars.length; k2++) {
                                    if (item.wrappedText.flatPositions[item.selectedRow] == lineOffset + k2) {
                                        page = j;
                                    }
                                }
                            }
                            // Same page rounding as the forward case; moving backward then clears
                            // atEnd for multi-page items.
                            page = page / this.visibleRows;
                            item.setStartRow((byte)(page * this.visibleRows));
                            item.updateHeight();
                            if (item.lines.length > this.visibleRows) {
                                this.atEnd = false;
                            }
                        }
                    }
                }
            }
            notifyCommand();
            return;
        }
        // scroll up within the row or move to the previous row
        if (GameContext.isKeyPressed(4096)) {
            if (this.rows.size() > 0) {
                MenuItem item = (MenuItem) this.rows.elementAt(this.selectedIndex);
                if (item.getStartRow() == 0) {
                    // When the selection is already the top visible row, or the item has no
                    // segments, the window scrolls up one row and its new top row is selected;
                    // otherwise only the selection moves.
                    if (this.selectedIndex <= this.topIndex || item.wrappedText.flatBaseTexts.length <= 0) {
                        if (this.topIndex > 0) {
                            this.topIndex--;
                        }
                        this.selectedIndex = this.topIndex;
                        // At the very top of the list, for these two form types, the inherited
                        // navigate is called with the layout.
                        if (this.topIndex == 0 && this.selectedIndex == 0
                                && (this.layout.formType == 1441793 || this.layout.formType == 1441802)) {
                            navigate(this.layout);
                        }
                    } else {
                        this.selectedIndex--;
                    }
                    // This test reads the segments of the row being left; only then is item
                    // switched to the new selection.
                    if (item.wrappedText.flatBaseTexts.length > 0) {
                        item = (MenuItem) this.rows.elementAt(this.selectedIndex);
                        // Runs while the new row is not focused. A cursor past 0 is set to -1 once
                        // (only when selectedIndex > 0), then moved forward past entries marked
                        // "0". A cursor at 3 with flatExtras[0] not "0" goes 3, -1, 0 and stops.
                        boolean resetCursor = true;
                        boolean cursorReset = false;
                        while (resetCursor && !item.isFocused()) {
                            if (item.selectedRow > 0) {
                                if (item.selectedRow == item.wrappedText.flatExtras.length - 1) {
                                    resetCursor = false;
                                }
                                if (this.selectedIndex > 0 && !cursorReset) {
                                    item.selectedRow = -1;
                                    cursorReset = true;
                                }
                            } else if (item.selectedRow == -1 || !item.wrappedText.flatExtras[item.selectedRow].equals("0")) {
                                resetCursor = false;
                            } else {
                                item.selectedRow++;
                            }
                            if (item.selectedRow == -1 || item.wrappedText.flatExtras[item.selectedRow].equals("0")) {
                                item.selectedRow++;
                            } else {
                                resetCursor = false;
                            }
                        }
                    }
                    ((MenuItem) this.rows.elementAt(this.selectedIndex)).setStartRow((byte)0);
                    ((MenuItem) this.rows.elementAt(this.selectedIndex)).updateHeight();
                    // topIndex may have changed, so the scroll bar gets the new position and
                    // range.
                    if (this.scrollBar != null) {
                        int visibleCount = countVisible();
                        this.scrollBar.setScrollPos(this.topIndex);
                        this.scrollBar.setRange((short) this.rows.size(), (short) visibleCount);
                    }
                } else {
                    // Pages up inside the item: start row 10 with visibleRows 5 becomes 5.
                    item.setStartRow((byte)(item.getStartRow() - this.visibleRows));
                    item.updateHeight();
                    if (this.scrollBar != null) {
                        int visibleCount = countVisible();
                        this.scrollBar.setScrollPos(this.topIndex);
                        this.scrollBar.setRange((short) this.rows.size(), (short) visibleCount);
                    }
                }
                // Every upward move clears atEnd, so the next down press pages inside the item
                // again.
                this.atEnd = false;
            }
            notifyCommand();
            return;
        }
        // scroll down within the row or move to the next row
        if (GameContext.isKeyPressed(8192)) {
            if (this.rows.size() > 0) {
                MenuItem item = (MenuItem) this.rows.elementAt(this.selectedIndex);
                Draw.printLineDebug(new StringBuffer()
                        .append("1uti.strArray.length: ").append(item.lines.length)
                        .append("   ").append(this.visibleRows).toString());
                Draw.printLineDebug(new StringBuffer()
                        .append("uti.curIndex: ").append(item.selectedRow).toString());
                // When the item fits one page or is already on its last page, the selection moves
                // on; otherwise the item pages down.
                if (item.lines.length <= this.visibleRows || this.atEnd) {
                    // On the last row, or for an item with no segments, selectedIndex stays and
                    // only topIndex is raised until the selection is visible; these two form types
                    // then call navigate.
                    if (this.selectedIndex >= this.rows.size() - 1 || item.wrappedText.flatBaseTexts.length <= 0) {
                        Draw.printLineDebug(new StringBuffer()
                                .append("22selectIndex: ").append(this.selectedIndex).toString());
                        int visibleCount = countVisible();
                        // Raises topIndex until selectedIndex < visibleCount + topIndex:
                        // visibleCount 4, topIndex 0 and selectedIndex 5 end with topIndex 2.
                        while (visibleCount + this.topIndex <= this.selectedIndex) {
                            this.topIndex++;
                        }
                        if (this.layout.formType == 1441793 || this.layout.formType == 1441802) {
                            navigate(this.layout);
                        }
                    } else {
                        // The row being left is reset to its first page before selectedIndex
                        // advances.
                        item.setStartRow((byte)0);
                        this.selectedIndex++;
                        Draw.printLineDebug(new StringBuffer()
                                .append("11selectIndex: ").append(this.selectedIndex).toString());
                        int visibleCount = countVisible();
                        while (visibleCount + this.topIndex <= this.selectedIndex) {
                            this.topIndex++;
                        }
                        this.atEnd = false;
                    }
                    // Again tests the old row's segments, then resets the new row's cursor as in
                    // the up branch, but this loop runs only while the new row reports focus,
                    // which paint sets.
                    if (item.wrappedText.flatBaseTexts.length > 0) {
                        item = (MenuItem) this.rows.elementAt(this.selectedIndex);
                        boolean resetCursor = true;
                        while (resetCursor && item.isFocused()) {
                            if (item.selectedRow > 0) {
                                if (item.selectedRow == item.wrappedText.flatExtras.length - 1) {
                                    resetCursor = false;
                                }
                                if (this.selectedIndex < this.rows.size() - 1) {
                                    item.selectedRow = -1;
                                }
                            } else if (item.selectedRow == -1 || !item.wrappedText.flatExtras[item.selectedRow].equals("0")) {
                                resetCursor = false;
                            } else {
                                item.selectedRow++;
                            }
                            if (item.selectedRow == -1 || item.wrappedText.flatExtras[item.selectedRow].equals("0")) {
                                item.selectedRow++;
                            } else {
                                resetCursor = false;
                            }
                        }
                    }
                    if (this.scrollBar != null) {
                        int visibleCount = countVisible();
                        this.scrollBar.setScrollPos(this.topIndex);
                        this.scrollBar.setRange((short) this.rows.size(), (short) visibleCount);
                    }
                } else {
                    // Pages down: 12 lines with visibleRows 5 go from start 0 to 5 (5 + 5 ≤ 12),
                    // then to 10, where 10 + 5 > 12 sets atEnd.
                    item.setStartRow((byte)(item.getStartRow() + this.visibleRows));
                    item.updateHeight();
                    if (item.getStartRow() + this.visibleRows > item.lines.length) {
                        this.atEnd = true;
                    }
                    if (this.scrollBar != null) {
                        int visibleCount = countVisible();
                        this.scrollBar.setScrollPos(this.topIndex);
                        this.scrollBar.setRange((short) this.rows.size(), (short) visibleCount);
                    }
                }
            }
            notifyCommand();
        }
    }

    /**
     * Pointer hit test. An empty list gives false; the scroll bar is asked first. The row under
     * the pointer is found with the same layout as paint; tapping another row selects it. Tapping
     * the selected row walks its visible lines: the already-chosen focused segment gives false,
     * another selectable segment becomes chosen and gives true.
     */
    public final boolean isContainer() {
        MenuPanel menuPanel = this;
        if (this.items.size() == 0) {
            return false;
        }
        if (this.scrollBar != null && this.scrollBar.isContainer()) {
            return true;
        }
        int visibleCount = countVisible();
        int drawCount = Math.min(this.rows.size() - this.topIndex, visibleCount + 1);
        int yOffset = 0;
        for (int i = 0; i < drawCount; i++) {
            MenuItem item = (MenuItem) this.rows.elementAt(i + this.topIndex);
            int prevIndex;
            if ((prevIndex = i + this.topIndex - 1) >= 0 && i > 0) {
                yOffset += ((MenuItem) this.rows.elementAt(prevIndex)).getDrawHeight();
            }
            int itemX = this.posX + 4;
            int itemY = this.posY + 4 + i * 4 + yOffset;
            if (GameContext.inRect(itemX, itemY, this.width - 4 - 10, item.getDrawHeight())) {
                if (this.selectedIndex != i + this.topIndex) {
                    this.selectedIndex = (byte) (i + this.topIndex);
                    return true;
                }
                // Text starts 7 px to the right of the row's x.
                int charX = itemX + 7;
                int lineCount = 0;
                int lineIdx = item.getStartRow();
                while (lineIdx < item.lines.length) {
                    int lineY = 0;
                    if (GameContext.screen.currentForm.formType == 2424834) {
                        int lineHeight = 0;
                        if (GameContext.useBitmapFont) {
                            lineHeight = 14;
                        } else {
                            lineHeight = GameContext.lineHeight - 1;
                        }
                        lineY = itemY + 2 + lineHeight * lineCount;
                    } else {
                        int lineHeight = 0;
                        if (GameContext.useBitmapFont) {
                            lineHeight = 14;
                        } else {
                            lineHeight = GameContext.lineHeight - 1;
                        }
                        lineY = itemY + 2 + lineHeight * (lineCount + 1);
                    }
                    int charXPos = 0;
                    String line = item.lines[lineIdx];
                    // totalLen is this line's start offset in the row's joined text, the scale
                    // that flatPositions uses.
                    int totalLen = 0;
                    int i2 = 0;
                    while (i2 < lineIdx) {
                        totalLen += item.lines[i2].length();
                        i2++;
                    }
                    char[] chars = line.toCharArray();
                    int k = 0;
                    while (k < chars.length) {
                        // A row with no segment positions answers at its first character: false
                        // for the two microblog-style form types, true for others.
                        if (item.wrappedText.flatPositions == null || item.wrappedText.flatPositions.length == 0) {
                            if (menuPanel.layout.formType != 1441793 && menuPanel.layout.formType != 1441802) {
                                return true;
                            }
                            return false;
                        }
                        for (int j = 0; j < item.wrappedText.flatPositions.length; j++) {
                            // Character offset totalLen + k belongs to segment j when it lies in
                            // [position, position + length): position 10 and length 4 cover 10 to
                            // 13.
                            if (item.wrappedText.flatPositions[j] <= totalLen + k && totalLen + k < item.wrappedText.flatPositions[j] + item.wrappedText.flatBaseTexts[j].length()) {
                                if (item.selectedRow == j && item.isFocused()) {
                                    if (GameContext.inRect(charX + charXPos, lineY,
                                            GameContext.useBitmapFont ? Draw.charWidth(GameContext.font, chars[k]) : GameContext.charWidth,
                                            GameContext.useBitmapFont ? 15 : GameContext.fontHeight)) {
                                        return false;
                                    }
                                } else {
                                    if (!item.wrappedText.flatExtras[j].equals("0")) {
                                        if (GameContext.inRect(charX + charXPos, lineY,
                                                GameContext.useBitmapFont ? Draw.charWidth(GameContext.font, chars[k]) : GameContext.charWidth,
                                                GameContext.useBitmapFont ? 15 : GameContext.fontHeight)) {
                                            item.selectedRow = (byte) j;
                                            item.setFocused(true);
                                            return true;
                                        }
                                    }
                                }
                                // Only the first segment containing the character is checked.
                                break;
                            }
                        }
                        // Moves x on by the glyph's width, from Draw for the bitmap font or from
                        // the platform font otherwise.
                        charXPos += (GameContext.useBitmapFont ? Draw.charWidth(GameContext.font, chars[k]) : GameContext.font.charWidth(chars[k]));
                        k++;
                    }
                    lineCount++;
                    lineIdx++;
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Appends the item and measures the page from the current topIndex. Once the count reaches
     * that page size a new scroll bar is made 6 px from the right edge, 3 px below the top and 6
     * px shorter than the panel; below it the bar is removed.
     */
    public final void addItem(MenuItem item) {
        this.items.addElement(item);
        int pageRows = countVisible();
        if (this.items.size() >= pageRows) {
            this.scrollBar = new ScrollBar((short) (this.posX + this.width - 6),
                    (short) (this.posY + 3),
                    (short) 1,
                    (short) (this.height - 6), null);
            this.scrollBar.setRange((short) this.items.size(), (short) pageRows);
        } else {
            this.scrollBar = null;
        }
        this.topIndex = 0;
        // Makes rows the same Vector as items, so later additions show in rows at once.
        this.rows = this.items;
    }

    public final int getIndex() {
        return -1;
    }
}
