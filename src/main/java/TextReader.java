/*
 * Shows a block of colour-tagged text inside a framed, focusable widget, in one of two modes set
 * at construction. In paged mode (state 1) it shows one page of lines with a page-number label and
 * arrows. In line mode (state 0) it scrolls one line at a time with a scroll bar, or scrolls
 * itself by pixels when isScrollMode holds. setText must run first: it builds the RichText, wraps
 * it into lines, resets paging and scroll state, and creates or drops the scroll bar. onEnter and
 * isContainer then move topLine and currentPage on input, and paint draws whatever those fields
 * select.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Paging and scrolling both work on topLine, the index of the first wrapped line shown; paint and
 * onEnter read the same fields, so any change to one must keep the other consistent.
 */
public final class TextReader extends FocusableWidget  {
    /**
     * Parsed form of the current text; paint reads its flat span arrays to colour each character
     * by its flat index.
     */
    private RichText richText;
    /**
     * Wrapped display lines, built by setText; stays null until the first setText, and paint draws
     * nothing but the frame until then.
     */
    private String[] lines;
    private int lineCount;
    /**
     * Rows that fit in the text area, fixed in the constructor from the widget height and the row
     * pitch.
     */
    private short linesPerPage;
    private int textWidth;
    private ScrollBar scrollBar;
    /**
     * Index into lines of the first row shown; it moves by a whole page in state 1 and by one line
     * in state 0.
     */
    private short topLine;
    /**
     * Pixels reserved at the left of the text for the marker; it shifts textX and narrows the wrap
     * width used by setText.
     */
    private short markerWidth;
    private short markerX;
    private short markerY;
    /**
     * Tile indexes for the page label: current-page digits, a separator byte, then page-count
     * digits.
     */
    private byte[] pageLabelDigits;
    private int currentPage;
    private int pageCount;
    /**
     * Number of current-page digits only, used to put the separator near the horizontal centre.
     */
    private int pageLabelLength;
    private short markerCenterX;
    private short markerCenterY;
    private byte leftIconCount;
    private byte rightIconCount;
    String fullText;
    boolean visible;
    /**
     * Pixel amount that rows are moved upward; only the self-scrolling mode keeps a non-zero value
     * between paints.
     */
    private int scrollOffset;
    /**
     * Grows as pages or lines are first shown; paint reads it by page index in state 1 or by
     * topLine in state 0, so it needs an entry there.
     */
    private int[] savedHeights;
    private int[] savedWidths;
    private int currentWidth;
    private int currentHeight;
    /**
     * In some form types this picks which child grid gets focus when the reader hands focus back.
     */
    byte selectedIndex;
    String text;

    /**
     * Derives linesPerPage from the mode, the font pitch and, for paged mode, the room the digit
     * label needs. Only modes 0 and 1 set it.
     */
    public TextReader(byte id, short x, short y, short w, short h, byte mode, UiForm uiForm, boolean flag) {
        super(id, x, y, w, h, uiForm);
        this.leftIconCount = 0;
        this.rightIconCount = 0;
        this.visible = true;
        // A negative offset equal to the height puts the first row just below the box, so
        // self-scrolling text enters from the bottom.
        this.scrollOffset = -this.height;
        this.currentWidth = 0;
        this.currentHeight = 0;
        switch (mode) {
            case 1: {
                if (GameContext.useBitmapFont) {
                    // Paged mode keeps a strip of one digit-tile height plus 2 px for the page
                    // label, and uses a 13 px pitch with the bitmap font. Example: height 100,
                    // tile height 10 gives (100-10-2)/13 = 6 rows.
                    this.linesPerPage = (byte)((this.height - Assets.getInstance().digitFont.tileHeight - 2) / 13);
                    break;
                }
                this.linesPerPage = (byte)((this.height - Assets.getInstance().digitFont.tileHeight - 2) / (GameContext.lineHeight + 1));
                break;
            }
            case 0: {
                if (GameContext.useBitmapFont) {
                    // Line mode uses the whole height less 2 px. Example: height 100 gives 98/13 =
                    // 7 rows.
                    this.linesPerPage = (byte)((this.height - 2) / 13);
                    break;
                }
                this.linesPerPage = (byte)((this.height - 2) / (GameContext.lineHeight + 1));
                break;
            }
        }
        // The text area is 14 px narrower than the widget.
        this.textWidth = this.width - 14;
        super.state = mode;
        super.visited = true;
    }

    // Recomputes the page count and rebuilds the "page / pages" label digits.
    private void updatePaging(int currentPage) {
        // Ceiling division of lines by rows per page. Example: 13 lines at 6 per page gives 13/6 =
        // 2 plus 1 for the remainder, so 3 pages.
        this.pageCount = this.lineCount % this.linesPerPage == 0 ? this.lineCount / this.linesPerPage : this.lineCount / this.linesPerPage + 1;
        // An empty text still reports one page, so the label reads page one of one and paint can
        // index page 0 of the saved arrays.
        if (this.pageCount == 0) {
            this.pageCount = 1;
        }
        this.currentPage = currentPage;
        // pageLabelLength is taken before the separator and page count are appended, so it counts
        // only the current-page digits.
        this.pageLabelDigits = Draw.toDigitBytes(currentPage);
        this.pageLabelLength = this.pageLabelDigits.length;
        this.pageLabelDigits = Draw.insertByte(this.pageLabelDigits, this.pageLabelDigits.length, (byte)'\n');
        this.pageLabelDigits = Draw.insertBytes(this.pageLabelDigits, this.pageLabelDigits.length, Draw.toDigitBytes(this.pageCount));
    }

    /**
     * Reacts to the keys held this frame. handleSelect runs first. Key mask 196608 starts
     * form-specific confirm actions and returns. Otherwise a form-specific switch may move focus
     * to a sibling, and then the mode switch pages or scrolls the text.
     */
    public final void onEnter() {
        this.handleSelect();
        // Every path through this branch returns, so the paging and scrolling code below never
        // sees this key.
        if (GameContext.isKeyDown(196608)) {
            final TextReader textReader = this;
            switch (textReader.layout.formType) {
                case 1114113:
                case 1114114: {
                    // Only acts when the form's focused item has kind 3; in other cases the key
                    // does nothing here.
                    if (textReader.layout.focusedItem.kind == 3) {
                        final PacketWriter packetWriter;
                        (packetWriter = new PacketWriter(textReader.layout.formType)).writeInt(TaskMenu.getInstance().menu);
                        NetworkClient.getInstance().queueMessage(packetWriter);
                        // Clears the newbie guide command only while it is at command 1 or 3 in
                        // state 2.
                        if ((NewbieGuide.getInstance().getCommand() == 1 || NewbieGuide.getInstance().getCommand() == 3) && NewbieGuide.getInstance().getState() == 2) {
                            NewbieGuide.getInstance().resetCommand();
                        }
                        // Form 1114113 closes every screen; form 1114114 pops only the top form.
                        if (textReader.layout.formType == 1114113) {
                            GameContext.screen.closeAll();
                            break;
                        }
                        textReader.layout.popForm();
                    }
                    return;
                }
                case 2097409: {
                    // Child 1 of this layout is cast to Button2; the player's pendingCount chooses
                    // index 2 when positive and 1 otherwise.
                    final Button2 button2 = (Button2)textReader.layout.getChildren().elementAt(1);
                    if (PlayerCharacter.getInstance().pendingCount > 0) {
                        button2.setSelectedIndex((byte)2);
                        break;
                    }
                    button2.setSelectedIndex((byte)1);
                    break;
                }
                case 1376257:
                case 1376263: {
                    // The action router takes over for these forms, and pending is set on this
                    // reader once the dispatch returns.
                    ActionRouter.getInstance().dispatch(textReader, textReader.layout.formType);
                    textReader.pending = true;
                    break;
                }
            }
            return;
        }
        // This second switch runs for any other key state. Its cases mostly hide the reader and
        // hand focus to a sibling looked up by a fixed child index, so the form's child order must
        // match these indexes.
        final TextReader textReader2 = this;
        switch (textReader2.layout.formType) {
            default: {
                // Form types not listed only change the child-2 label, and only when key 265216 is
                // down.
                if (GameContext.isKeyDown(265216)) {
                    ((TextField2)textReader2.layout.getChildren().elementAt(2)).setText("操作");
                    break;
                }
                break;
            }
            case -1610612697:
            case 720898:
            case 1048583:
            case 1507329: {
                break;
            }
            case 2097153: {
                if (GameContext.isKeyDown(262144)) {
                    // The reader hides and unfocuses itself before the item list panel at child 3
                    // gets focus, and the layout's selection is cleared, so the panel starts
                    // unselected.
                    textReader2.visible = false;
                    textReader2.setFocused(false, textReader2.layout);
                    ((ItemListPanel)textReader2.layout.getChildren().elementAt(3)).setFocused(true, textReader2.layout);
                    ((TextField2)textReader2.layout.getChildren().elementAt(2)).setText("操作");
                    textReader2.layout.clearSelection();
                    GameContext.refreshView();
                    break;
                }
                break;
            }
            // Same handoff as above, but the sibling at child 3 is an ItemGrid and the selection
            // is kept.
            case -1879048191:
            case -1342177275:
            case -536870910:
            case -251658238: {
                if (GameContext.isKeyDown(262144)) {
                    textReader2.visible = false;
                    textReader2.setFocused(false, textReader2.layout);
                    ((ItemGrid)textReader2.layout.getChildren().elementAt(3)).setFocused(true, textReader2.layout);
                    ((TextField2)textReader2.layout.getChildren().elementAt(2)).setText("操作");
                    break;
                }
                break;
            }
            case -1879047679: {
                if (GameContext.isKeyDown(262144)) {
                    ((TextField2)textReader2.layout.getChildren().elementAt(2)).setText("查看");
                    break;
                }
                break;
            }
            case -1593835519: {
                if (GameContext.isKeyDown(262144)) {
                    textReader2.visible = false;
                    // Clears the layout's focused item outright instead of passing focus to a
                    // sibling.
                    textReader2.layout.focusedItem = null;
                    ((TextField2)textReader2.layout.getChildren().elementAt(2)).setText("操作");
                    break;
                }
                break;
            }
            case -201326591:
            case -201326331: {
                if (GameContext.isKeyDown(262144)) {
                    if (GameContext.screen.tooltip != null) {
                        GameContext.screen.tooltip.setEnabled(true);
                        final Vector children = textReader2.layout.getChildren();
                        // selectedIndex is used here as the child index of the ItemGrid whose tip
                        // is shown, and only when a tooltip exists.
                        final ItemGrid itemGrid = (ItemGrid)children.elementAt(textReader2.selectedIndex);
                        ShopController.getInstance();
                        ShopController.showItemTip(textReader2.selectedIndex, itemGrid);
                    }
                    ((TextField2)textReader2.layout.getChildren().elementAt(2)).setText("操作");
                    break;
                }
                break;
            }
            case 983809:
            case 983811:
            case 983813:
            case 589837:
            case 589838:
            case 589841:
            case 589845:
            case -184549375: {
                if (GameContext.isKeyDown(262144)) {
                    if (GameContext.screen.tooltip != null) {
                        GameContext.screen.tooltip.setEnabled(true);
                    }
                    ((TextField2)textReader2.layout.getChildren().elementAt(2)).setText("操作");
                    break;
                }
                break;
            }
            case 1114113: {
                if (GameContext.isKeyDown(262144) && textReader2.kind == 6) {
                    textReader2.visible = false;
                    textReader2.setFocused(false, textReader2.layout);
                    ((ActionItem)textReader2.layout.getChildren().elementAt(4)).setFocused(true, textReader2.layout);
                    final TextField2 textField2 = (TextField2)textReader2.layout.getChildren().elementAt(2);
                    // Chooses the left label by form type, so form 1114113 gets the first label
                    // and 1114114, below, the second. Focus moves to the ActionItem at child 4
                    // only when this reader's kind is 6.
                    if (textReader2.layout.formType == 1114113) {
                        textField2.setLeftLabel("接任务");
                        break;
                    }
                    textField2.setLeftLabel("交任务");
                    break;
                }
                break;
            }
            case 1114114: {
                if (GameContext.isKeyDown(262144) && textReader2.kind == 6) {
                    textReader2.visible = false;
                    textReader2.setFocused(false, textReader2.layout);
                    ((ActionItem)textReader2.layout.getChildren().elementAt(4)).setFocused(true, textReader2.layout);
                    final TextField2 textField3 = (TextField2)textReader2.layout.getChildren().elementAt(2);
                    if (textReader2.layout.formType == 1114113) {
                        textField3.setLeftLabel("接任务");
                        break;
                    }
                    textField3.setLeftLabel("交任务");
                    break;
                }
                break;
            }
            case 1114117: {
                if (GameContext.isKeyDown(262144) && textReader2.kind == 4) {
                    textReader2.visible = false;
                    textReader2.setFocused(false, textReader2.layout);
                    ((ActionItem)textReader2.layout.getChildren().elementAt(3)).setFocused(true, textReader2.layout);
                    ((TextField2)textReader2.layout.getChildren().elementAt(2)).setText("查看");
                    break;
                }
                break;
            }
            case 1048629: {
                if (GameContext.isKeyDown(262144)) {
                    ((TextField2)textReader2.layout.getChildren().elementAt(2)).setText("查看");
                    break;
                }
                break;
            }
            case 196620: {
                if (GameContext.isKeyDown(262144)) {
                    if (GameContext.screen.tooltip != null) {
                        GameContext.screen.tooltip.setEnabled(true);
                    }
                    if (textReader2.layout.selectedIndex == 94) {
                        ((TextField2)textReader2.layout.getChildren().elementAt(2)).setText("查看");
                        break;
                    }
                    break;
                }
                break;
            }
            case 262157: {
                if (GameContext.isKeyDown(262144)) {
                    if (GameContext.screen.tooltip != null && textReader2.layout.selectedIndex == 85) {
                        GameContext.screen.tooltip.setEnabled(true);
                    }
                    ((TextField2)textReader2.layout.getChildren().elementAt(2)).setText("操作");
                    break;
                }
                break;
            }
            case 786433: {
                if (GameContext.isKeyDown(262144)) {
                    textReader2.visible = false;
                    textReader2.setFocused(false, textReader2.layout);
                    ItemGrid itemGrid2 = null;
                    // selectedIndex picks which grid child, 4 or 2, receives focus; the label on
                    // child 5 is changed, not child 2.
                    switch (textReader2.selectedIndex) {
                        case 4: {
                            itemGrid2 = (ItemGrid)textReader2.layout.getChildren().elementAt(4);
                            break;
                        }
                        case 2: {
                            itemGrid2 = (ItemGrid)textReader2.layout.getChildren().elementAt(2);
                            break;
                        }
                    }
                    itemGrid2.setFocused(true, textReader2.layout);
                    ((TextField2)textReader2.layout.getChildren().elementAt(5)).setText("操作");
                    break;
                }
                break;
            }
            case 393217: {
                if (textReader2.layout.selectedIndex == 8 && GameContext.isKeyDown(262144)) {
                    // Acts on the reader at child 13 instead of this one, and only if that reader
                    // has focus; focus then returns to the button at child 7.
                    final TextReader textReader6 = (TextReader)textReader2.layout.getChildren().elementAt(13);
                    if (textReader6.focused) {
                        textReader6.visible = false;
                        textReader6.setFocused(false, textReader2.layout);
                        ((Button)textReader2.layout.getChildren().elementAt(7)).setFocused(true, textReader2.layout);
                        ((TextField2)textReader2.layout.getChildren().elementAt(2)).setText("操作");
                        break;
                    }
                    break;
                }
                break;
            }
            case 589846: {
                if (textReader2.layout.selectedIndex == 186 && GameContext.isKeyDown(262144)) {
                    ((TextField2)textReader2.layout.getChildren().elementAt(2)).setText("查看");
                    break;
                }
                break;
            }
            // Like the handoff above, but the grid is chosen from child 4 or 7.
            case 851973: {
                if (GameContext.isKeyDown(262144)) {
                    ItemGrid itemGrid3 = null;
                    switch (textReader2.selectedIndex) {
                        case 4: {
                            itemGrid3 = (ItemGrid)textReader2.layout.getChildren().elementAt(4);
                            break;
                        }
                        case 7: {
                            itemGrid3 = (ItemGrid)textReader2.layout.getChildren().elementAt(7);
                            break;
                        }
                    }
                    textReader2.visible = false;
                    textReader2.setFocused(false, textReader2.layout);
                    itemGrid3.setFocused(true, textReader2.layout);
                    ((TextField2)textReader2.layout.getChildren().elementAt(2)).setText("操作");
                    break;
                }
                break;
            }
            case 983553: {
                if (GameContext.isKeyDown(262144)) {
                    ((TextField2)textReader2.layout.getChildren().elementAt(2)).setText("选择");
                    break;
                }
                break;
            }
            case 1310730:
            case 1310729:
            case 1310726: {
                if (GameContext.isKeyDown(262144)) {
                    if (GameContext.screen.tooltip != null) {
                        GameContext.screen.tooltip.setEnabled(true);
                    }
                    ((TextField2)textReader2.layout.getChildren().elementAt(2)).setText("操作");
                    break;
                }
                break;
            }
        }
        // Mode-specific navigation runs after the form switch, so the same key can both relabel a
        // sibling and move the text.
        switch (textReader2.state) {
            case 1: {
                // pageCount is zero only before the first setText, because updatePaging always
                // leaves it at 1 or more.
                if (textReader2.pageCount == 0) {
                    return;
                }
                // Key mask 12288 leaves the reader through navigate without changing the page.
                if (GameContext.isKeyDown(12288)) {
                    textReader2.navigate(textReader2.layout);
                    return;
                }
                if (GameContext.isKeyDown(16384)) {
                    --textReader2.currentPage;
                    if (textReader2.currentPage < 1) {
                        textReader2.currentPage = 1;
                    }
                    textReader2.topLine -= (short)textReader2.linesPerPage;
                    if (textReader2.topLine < 0) {
                        textReader2.topLine += (short)textReader2.linesPerPage;
                        textReader2.navigate(textReader2.layout);
                    }
                    textReader2.updatePaging(textReader2.currentPage);
                    return;
                }
                if (GameContext.isKeyDown(32768)) {
                    ++textReader2.currentPage;
                    if (textReader2.currentPage > textReader2.pageCount) {
                        textReader2.currentPage = textReader2.pageCount;
                    }
                    else if (textReader2.savedHeights.length < textReader2.pageCount && textReader2.savedWidths.length < textReader2.pageCount) {
                        textReader2.savedHeights = Draw.insertInt(textReader2.savedHeights, textReader2.savedHeights.length, textReader2.currentHeight);
                        textReader2.savedWidths = Draw.insertInt(textReader2.savedWidths, textReader2.savedWidths.length, textReader2.currentWidth);
                    }
                    // Moves forward a page and undoes it when the new top is past the last line.
                    // Example: 13 lines, 6 per page, topLine 12 gives 18, so it goes back to 12
                    // and focus leaves.
                    textReader2.topLine += (short)textReader2.linesPerPage;
                    if (textReader2.topLine >= textReader2.lineCount) {
                        textReader2.topLine -= (short)textReader2.linesPerPage;
                        textReader2.navigate(textReader2.layout);
                    }
                    textReader2.updatePaging(textReader2.currentPage);
                    return;
                }
                break;
            }
            case 0: {
                // The self-scrolling mode ignores these keys; its motion comes only from paint.
                if (textReader2.isScrollMode()) {
                    return;
                }
                if (textReader2.scrollBar != null) {
                    if (GameContext.isKeyDown(4096)) {
                        // Scrolls up one line; at the top the line is restored and focus leaves.
                        // The scroll bar is synced in either case.
                        --textReader2.topLine;
                        if (textReader2.topLine < 0) {
                            ++textReader2.topLine;
                            textReader2.navigate(textReader2.layout);
                        }
                        textReader2.scrollBar.setScrollPos(textReader2.topLine);
                        return;
                    }
                    if (GameContext.isKeyDown(8192)) {
                        ++textReader2.topLine;
                        // Keeps a full page in view. Example: 10 lines, 7 rows gives a top limit
                        // of 3, and stepping to 4 (4+7 > 10) reverts to 3 and leaves.
                        if (textReader2.topLine + textReader2.linesPerPage > textReader2.lineCount) {
                            --textReader2.topLine;
                            textReader2.navigate(textReader2.layout);
                        }
                        textReader2.scrollBar.setScrollPos(textReader2.topLine);
                        return;
                    }
                    if (GameContext.isKeyDown(49152)) {
                        textReader2.navigate(textReader2.layout);
                        return;
                    }
                    break;
                }
                else if (GameContext.isKeyDown(61440)) {
                    textReader2.navigate(textReader2.layout);
                    return;
                }
                break;
            }
        }
    }

    /**
     * Draws the frame, then in paged mode the page label, arrows and marker, then the visible rows
     * one character at a time with rich-text colours. In self-scrolling mode it also advances
     * scrollOffset, so each paint moves the text.
     */
    @Override
    public final void paint(final Graphics graphics) {
        final TextReader textReader = this;
        if (!textReader.visible) {
            return;
        }
        // A rounded highlight with corner radius height/11 is drawn only when this reader is the
        // layout's focused item.
        if (textReader.layout != null && textReader.layout.focusedItem == textReader) {
            Draw.fillRoundRect(graphics, textReader.posX, textReader.posY, textReader.width, textReader.height, textReader.height / 11, textReader.height / 11, 15966756);
        }
        if (GameContext.useBitmapFont) {
            BorderPainter.drawStateFrame(graphics, textReader.posX, textReader.posY, textReader.width, textReader.height, textReader.layout != null && textReader.layout.focusedItem == textReader, true);
        }
        else {
            BorderPainter.drawStateFrame(graphics, textReader.posX, textReader.posY, textReader.width, textReader.height, textReader.layout != null && textReader.layout.focusedItem == textReader, true);
        }
        // Before setText there are no lines, so only the frame is drawn.
        if (textReader.lines == null) {
            return;
        }
        if (textReader.state == 1) {
            // Centred on the area right of the marker: the current-page digits end 2 px left of
            // that centre, so the separator starts near it. Example: width 120, marker 0, two
            // digits of 6 px start at posX + 60 - 12 - 2.
            final int labelX = textReader.posX + (textReader.width + textReader.markerWidth) / 2 - textReader.pageLabelLength * Assets.getInstance().digitFont.tileWidth - 2;
            int labelY;
            if (GameContext.useBitmapFont) {
                // Centres the label vertically in the strip below the text rows. Example: height
                // 100 and 6 rows of 13 px give (100+78)/2 = 89, minus half a tile height.
                labelY = textReader.posY + (textReader.height + textReader.linesPerPage * 13) / 2 - Assets.getInstance().digitFont.tileHeight / 2;
            }
            else {
                labelY = textReader.posY + (textReader.height + textReader.linesPerPage * (GameContext.lineHeight + 1)) / 2 - Assets.getInstance().digitFont.tileHeight / 2;
            }
            for (int i = 0; i < textReader.pageLabelDigits.length; ++i) {
                Assets.getInstance().digitFont.drawTile(graphics, labelX + i * Assets.getInstance().digitFont.tileWidth, labelY, textReader.pageLabelDigits[i]);
            }
            // The back arrow shows only after page 1 and the forward arrow only before the last
            // page; both use the same image with different transforms.
            if (textReader.currentPage > 1) {
                Draw.drawImageWithTransform(graphics, Assets.getInstance().uiImages[0], labelX - Assets.getInstance().uiImages[0].getHeight() - 2, labelY, 6);
            }
            if (textReader.currentPage < textReader.pageCount) {
                final int labelWidth = textReader.pageLabelDigits.length * Assets.getInstance().digitFont.tileWidth;
                Draw.drawImageWithTransform(graphics, Assets.getInstance().uiImages[0], labelX + labelWidth + 2, labelY, 5);
            }
            // Marker rectangle is 24 by 9 px at the position that setMarkerWidth computed.
            if (textReader.markerWidth > 0) {
                Draw.fillRect(graphics, textReader.markerX, textReader.markerY, 24, 9, 34736);
            }
        }
        int visibleLines;
        // Paged and line-stepped modes draw at most one page from topLine; the self-scrolling mode
        // draws every line, clipped to the frame inset by 4 px top and bottom.
        if (!textReader.isScrollMode()) {
            visibleLines = Math.min(textReader.lineCount - textReader.topLine, textReader.linesPerPage);
        }
        else {
            graphics.setClip(textReader.posX, textReader.posY + 2 + 2, textReader.width, textReader.height - 4 - 4);
            visibleLines = textReader.lineCount;
        }
        // Text starts 7 px in from the left edge plus the marker width.
        final int textX = textReader.posX + 7 + textReader.markerWidth;
        // Reads the saved entry for the current page or for topLine; onEnter and the row loop
        // below append these entries.
        if (textReader.state == 1) {
            textReader.currentWidth = textReader.savedWidths[textReader.currentPage - 1];
            textReader.currentHeight = textReader.savedHeights[textReader.currentPage - 1];
        }
        else if (textReader.state == 0) {
            textReader.currentWidth = textReader.savedWidths[textReader.topLine];
            textReader.currentHeight = textReader.savedHeights[textReader.topLine];
        }
        // lineIndex counts from topLine, so in self-scrolling mode, where every line is drawn,
        // topLine must stay 0; setText sets it so and the key paths return early in that mode.
        for (int row = 0; row < visibleLines; ++row) {
            final int lineIndex = textReader.topLine + row;
            int lineY;
            if (!textReader.isScrollMode()) {
                // Outside self-scrolling mode the offset is forced to 0 so rows sit at fixed
                // pitch.
                textReader.scrollOffset = 0;
            }
            if (GameContext.useBitmapFont) {
                lineY = textReader.posY + 1 + row * 13 - textReader.scrollOffset;
            }
            else {
                lineY = textReader.posY + 1 + (GameContext.lineHeight + 1) * row - textReader.scrollOffset;
            }
            for (int markLine = 0; markLine < textReader.lines.length; ++markLine) {
                // Lines that are a single space carry the icon marks; each is drawn at its own row
                // position, measured from topLine.
                if (textReader.lines[markLine].equals(" ") && textReader.lines[markLine].length() == 1 && markLine - textReader.topLine >= 0) {
                    if (GameContext.useBitmapFont) {
                        paintLineMarks(graphics, textX, textReader.posY + 1 + 13 * (markLine - textReader.topLine) - textReader.scrollOffset, markLine);
                    }
                    else {
                        paintLineMarks(graphics, textX, textReader.posY + 1 + (GameContext.lineHeight + 1) * (markLine - textReader.topLine) - textReader.scrollOffset, markLine);
                    }
                }
            }
            int charOffset = 0;
            final String s = textReader.lines[lineIndex];
            int textPos = 0;
            // Sums the lengths of the earlier wrapped lines to get this line's start index in the
            // flat text. Example: lines "ab" and "cde" give index 2 for the second line, so its
            // char 1 is flat index 3.
            for (int i = 0; i < lineIndex; ++i) {
                textPos += textReader.lines[i].length();
            }
            final char[] charArray = s.toCharArray();
            for (int j = 0; j < charArray.length; ++j) {
                if (textReader.richText.flatPositions != null && textReader.richText.flatPositions.length != 0) {
                    for (int k = 0; k < textReader.richText.flatPositions.length; ++k) {
                        // A span covers flat indexes from its start up to, but not including,
                        // start plus its base-text length. The first span that covers the
                        // character sets its hex colour and ends the search. Spans checked before
                        // a hit set the default colour.
                        if (textReader.richText.flatPositions[k] <= textPos + j && textPos + j < textReader.richText.flatPositions[k] + textReader.richText.flatBaseTexts[k].length()) {
                            if (GameContext.useBitmapFont) {
                                // The span colour is parsed from a hexadecimal string, so the span
                                // data must hold valid hex.
                                TextMetrics.setSolidColor(Integer.parseInt(textReader.richText.flatReadings[k], 16));
                                break;
                            }
                            graphics.setColor(Integer.parseInt(textReader.richText.flatReadings[k], 16));
                            break;
                        }
                        else if (GameContext.useBitmapFont) {
                            TextMetrics.setColor(15849115);
                        }
                        else {
                            graphics.setColor(15849115);
                        }
                    }
                }
                else if (GameContext.useBitmapFont) {
                    TextMetrics.setColor(15849115);
                }
                else {
                    graphics.setColor(15849115);
                }
                // Characters are drawn one by one so each can take its own colour, and charOffset
                // advances by each character's own width.
                int charWidth;
                if (GameContext.useBitmapFont) {
                    charWidth = Draw.charWidth(GameContext.font, charArray[j]);
                    Draw.drawSmallChar(graphics, charArray[j], textX + charOffset + 3, lineY + 2);
                }
                else {
                    charWidth = graphics.getFont().charWidth(charArray[j]);
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT in MIDP.
                    graphics.drawChar(charArray[j], textX + charOffset + 2, lineY + 3, 20);
                }
                charOffset += charWidth;
            }
            // In line mode one entry per drawn row is appended until the saved arrays have as many
            // entries as there are lines, so later topLine values can be indexed.
            if (textReader.state == 0 && textReader.savedHeights.length < textReader.lines.length && textReader.savedWidths.length < textReader.lines.length) {
                textReader.savedHeights = Draw.insertInt(textReader.savedHeights, textReader.savedHeights.length, textReader.currentHeight);
                textReader.savedWidths = Draw.insertInt(textReader.savedWidths, textReader.savedWidths.length, textReader.currentWidth);
            }
        }
        // The self-scrolling mode restores the full-screen clip, draws the corners and returns
        // without the scroll bar.
        if (textReader.isScrollMode()) {
            if (textReader.scrollBar != null) {
                int totalHeight;
                if (GameContext.useBitmapFont) {
                    totalHeight = textReader.lines.length * 13;
                }
                else {
                    totalHeight = textReader.lines.length * (GameContext.lineHeight + 1);
                }
                // Moves 2 px per paint and wraps to one box height below once the offset passes
                // the total text height. Example: 5 lines of 13 px gives 65, so the offset climbs
                // from -height past 65, then restarts.
                if (textReader.scrollOffset > totalHeight) {
                    textReader.scrollOffset = -textReader.height;
                }
                else {
                    textReader.scrollOffset += 2;
                }
            }
            graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
            textReader.paintCorners(graphics);
            return;
        }
        textReader.paintCorners(graphics);
        if (textReader.scrollBar != null) {
            textReader.scrollBar.paint(graphics);
        }
    }

    /**
     * Draws the same tile at the four inner corners, 2 px from each edge, with a different
     * transform code for each corner.
     */
    private void paintCorners(final Graphics graphics) {
        Assets.getInstance().cornerSprite.drawTile(graphics, this.posX + 2, this.posY + 2, 0, 0);
        Assets.getInstance().cornerSprite.drawTile(graphics, this.posX + this.width - Assets.getInstance().cornerSprite.tileWidth - 2, this.posY + 2, 0, 5);
        Assets.getInstance().cornerSprite.drawTile(graphics, this.posX + 2, this.posY + this.height - Assets.getInstance().cornerSprite.tileHeight - 2, 0, 1);
        Assets.getInstance().cornerSprite.drawTile(graphics, this.posX + this.width - Assets.getInstance().cornerSprite.tileWidth - 2, this.posY + this.height - Assets.getInstance().cornerSprite.tileHeight - 2, 0, 7);
    }

    /**
     * Draws leftIconCount tiles of frame 0 and then rightIconCount tiles of frame 1, both runs
     * starting at x, centred on the font height. Example: font 12 px, tile 8 px gives y + 2.
     * Nothing is drawn unless leftIconCount is positive.
     */
    private void paintLineMarks(final Graphics graphics, final int x, final int y, final int line) {
        if (GameContext.useBitmapFont) {
            TextMetrics.measure(this.lines[line], 12);
        }
        else {
            GameContext.font.stringWidth(this.lines[line]);
        }
        if (this.leftIconCount > 0) {
            int iconX = x;
            for (int i = 0; i < this.leftIconCount; ++i) {
                Assets.getInstance().crossSprite.drawTile(graphics, iconX + i * Assets.getInstance().crossSprite.tileWidth, y + (GameContext.font.getHeight() - Assets.getInstance().crossSprite.tileHeight >> 1), 0);
            }
            for (int j = 0; j < this.rightIconCount; ++j) {
                Assets.getInstance().crossSprite.drawTile(graphics, iconX + j * Assets.getInstance().crossSprite.tileWidth, y + (GameContext.font.getHeight() - Assets.getInstance().crossSprite.tileHeight >> 1), 1);
            }
        }
    }

    /**
     * True only when a current form exists, the reader is in line mode, and hasNeighbor reports no
     * neighbour; this is the self-scrolling mode.
     */
    private boolean isScrollMode() {
        if (GameContext.screen.currentForm == null) {
            return false;
        }
        if (this.state == 0 && !this.hasNeighbor()) {
            return true;
        }
        return false;
    }

    public final void setIconCounts(final byte b, final byte b2) {
        this.leftIconCount = b;
        this.rightIconCount = b2;
    }

    /**
     * Replaces the content. A null argument leaves everything unchanged. Call setMarkerWidth
     * first, because markerWidth is read here for the wrap width and later changes do not rewrap.
     */
    public final void setText(final String s) {
        if (s == null) {
            return;
        }
        this.fullText = s;
        this.text = s;
        // Each saved array restarts with one entry, enough for page 1 or topLine 0.
        this.savedHeights = new int[1];
        this.savedWidths = new int[1];
        this.lines = new String[0];
        if (GameContext.useBitmapFont) {
            // Wrap width is the text width less the marker and 12 px for the bitmap font or 6 px
            // otherwise. Example: width 120 gives textWidth 106, so 94 px with the bitmap font and
            // no marker.
            this.richText = new RichText(s, this.textWidth - this.markerWidth - 12);
        }
        else {
            this.richText = new RichText(s, this.textWidth - this.markerWidth - 6);
        }
        if (this.richText.lineTexts != null && this.richText.lineTexts.length > 0) {
            for (int i = 0; i < this.richText.lineTexts.length; ++i) {
                // Each rich-text line is wrapped again to the same width and appended, so one
                // source line can become several display lines.
                final String[] wrapText = Draw.wrapText(this.richText.lineTexts[i], this.textWidth - this.markerWidth - (GameContext.useBitmapFont ? 12 : 6), GameContext.useBitmapFont);
                this.lines = Draw.concatStrings(this.lines, wrapText);
            }
        }
        this.lineCount = this.lines.length;
        this.updatePaging(1);
        // Only line mode gets a scroll bar, sized to the line count and the page height; paged
        // mode leaves scrollBar as it was. topLine returns to 0 either way.
        if (this.lines.length > this.linesPerPage) {
            if (this.state != 1) {
                this.scrollBar = new ScrollBar((short)(this.posX + this.width - 6 + this.markerWidth - 4), (short)(this.posY + 8), (short)1, (short)(this.height - 16), null);
                this.scrollBar.setRange((short)this.lines.length, this.linesPerPage);
            }
            this.topLine = 0;
        }
        else {
            if (this.state != 1) {
                this.scrollBar = null;
            }
            this.topLine = 0;
        }
        if (this.isScrollMode() && this.scrollBar != null) {
            // Unary minus binds before the shift, so height 100 gives -50 and the first row starts
            // mid-box.
            this.scrollOffset = -this.height >> 1;
        }
        else {
            this.scrollOffset = 0;
        }
    }

    public final void setSelectedIndex(final byte selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Stores the marker width and, when positive, places the 24 by 9 px marker rectangle near the
     * lower left. A zero or negative width keeps the old marker position.
     */
    public final void setMarkerWidth(final short markerWidth) {
        this.markerWidth = markerWidth;
        if (this.markerWidth > 0) {
            // Example: height 90 gives n = 180/15 = 12, a centre 74 px down, and a rectangle top
            // at posY + 70.
            final short n = (short)((this.height << 1) / 15);
            this.markerCenterX = (short)((this.markerWidth + 7) / 2);
            this.markerCenterY = (short)(this.height - (n + 4));
            // Offsets of 12 and 4 centre the 24 px width and place the top 4 px above the centre
            // line.
            this.markerX = (short)(this.posX + this.markerCenterX - 12);
            this.markerY = (short)(this.posY + this.markerCenterY - 4);
        }
    }

    /**
     * Handles a pointer hit. In line mode it defers to the scroll bar, except in self-scrolling
     * mode. In paged mode a touch on the label strip below the rows turns the page, and the method
     * returns true when it acted.
     */
    public final boolean isContainer() {
        switch (super.state) {
            case 0: {
                if (this.isScrollMode()) {
                    return false;
                }
                if (this.scrollBar != null && this.scrollBar.isContainer()) {
                    return true;
                }
                break;
            }
            case 1: {
                // The touch strip runs from the bottom of the text rows to the bottom of the
                // widget.
                int top;
                int areaHeight;
                if (GameContext.useBitmapFont) {
                    top = this.posY + this.linesPerPage * 13;
                    areaHeight = this.height - this.linesPerPage * 13;
                }
                else {
                    top = this.posY + this.linesPerPage * (GameContext.lineHeight + 1);
                    areaHeight = this.height - this.linesPerPage * (GameContext.lineHeight + 1);
                }
                // The left half of the strip, after the marker and a 7 px inset, passes key 16384,
                // which onEnter treats as page back, to GameContext.consumeKey, and only when a
                // previous page exists.
                if (this.currentPage > 1 && GameContext.inRect(this.posX + this.markerWidth + 7, top, (this.width - this.markerWidth >> 1) - 7, areaHeight)) {
                    GameContext.consumeKey(16384);
                    return true;
                }
                // The right half passes key 32768, the page-forward key, only when a later page
                // exists.
                if (this.currentPage < this.pageCount && GameContext.inRect(this.posX + this.markerWidth + (this.width - this.markerWidth >> 1), top, (this.width - this.markerWidth >> 1) - 7, areaHeight)) {
                    GameContext.consumeKey(32768);
                    return true;
                }
                break;
            }
        }
        return false;
    }

    public final void setVisible(final boolean visible) {
        this.visible = visible;
    }

    /**
     * The tens digit of b sets the left icon count and the units digit the right one. Example: 23
     * gives 2 left and 3 right. The text is then set as in setText.
     */
    public final void setIconsAndText(final byte b, final String s) {
        this.setIconCounts((byte)(b / 10), (byte)(b % 10));
        this.setText(s);
    }
}
