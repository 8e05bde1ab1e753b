/*
 * Keeps the player's pack grid (PlayerCharacter.pathGrid) in step with server messages and turns
 * pack menu choices into outgoing packets. handlePacket reads a ByteStream by command id, writes
 * slot data into the pack's 27 parallel per-page arrays, then pushes that data into whatever form
 * is current. Most of that pushing goes through refreshAllPages, which copies every page into the
 * grid at one child index of the first five stacked forms. The outgoing side (handleItemAction,
 * handleCraftAction, handleItemCommand, handleUseItem) reads the cursor slot of a grid, queues a
 * PacketWriter and usually sets GameContext.waitingReply. A pack slot is one column across all
 * parallel arrays, so every reader, resizer and copier must treat all of them alike.
 */
import java.util.Vector;

/**
 * Reached as a lazy singleton through getInstance. The instance fields carry a pick from one call
 * to a later one, while most helpers are static and work only on shared game state.
 */
public final class PackController {
    /**
     * Created on the first getInstance call and never reset in this class, so pendingType, the
     * three selected fields and closeRequested persist across forms.
     */
    private static PackController instance = null;
    /**
     * Byte read at the end of a slot list in readSlotList and echoed in the packets that
     * handleItemCommand builds. It keeps its last value, which is 0 before any list has arrived.
     */
    private byte pendingType;
    /**
     * Together with selectedSlot and selectedItemId, this records the pack slot chosen in
     * handleItemAction's 589828 branch when the item id falls in one of the five listed prefix
     * groups. handleItemCommand sends these three as the source item for action ids 589856 to
     * 589860.
     */
    private byte selectedPage;

    private short selectedSlot;
    private int   selectedItemId;

    /**
     * Set to true in handleItemAction when the chosen slot's owners entry is "7", just before the
     * form stack is cleared. Nothing in this class sets it back to false.
     */
    public boolean closeRequested;

    /**
     * Menu texts, codes and flags that showItemMenu passes to Draw.setupItemMenu as parallel
     * arrays. Entry i of each array belongs together, so all three must keep seven entries in the
     * same order. The byte pairs built in showItemMenu hold values from 0 to 6, matching these
     * positions.
     */
    private static String[] actionLabels = { "查看", "选择", "选择", "选择", "选择", "选择", "选择" };
    /**
     * Every code here is also an action id that handleItemCommand switches on, so adding a code
     * needs a matching case there.
     */
    private static int[] actionCodes = { 589839, 589856, 589857, 589858, 589859, 589860, 1048600 };
    private static byte[] actionFlags = { 2, 3, 3, 3, 3, 3, 3 };


    /**
     * Returns the one shared controller, building it on the first call with no locking. Callers in
     * this class often call it only for its side effect and then use static members.
     */
    public static PackController getInstance() {
        if (instance == null) {
            instance = new PackController();
        }
        return instance;
    }

    /**
     * If the description reader at child 6 is showing, it is hidden and focus goes back to the
     * item grid at child 3. The header's left label is then restored and pressed keys are cleared.
     * If the reader is already hidden, nothing changes. This undoes what the -2146893814 reply in
     * handlePacket sets up on the same child indexes.
     */
    public static void resetAndNotify(UiForm overlayForm) {
        TextReader descReader = (TextReader)overlayForm.getChildren().elementAt(6);
        if (descReader.visible) {
            descReader.visible = false;
            ItemGrid grid = (ItemGrid)overlayForm.getChildren().elementAt(3);
            grid.setFocused(true, overlayForm);
            TextField2 fHeader = (TextField2)overlayForm.getChildren().elementAt(2);
            fHeader.setLeftLabel("操作");
            GameContext.resetKeys();
        }
    }

    /**
     * Dispatches one server message by commandId and reads its fields from reader in wire order.
     * The order of reads in each case is the message format, so no read may be moved or skipped.
     * Unknown ids are ignored. Several cases return early on an out-of-range page or slot; that
     * leaves the rest of the message unread and the arrays partly updated.
     */
    public final void handlePacket(int commandId, ByteStream reader) {
        switch (commandId) {
        case -2146893823: {   // Full pack: all 5 pages
            // Pages are allocated before parsing starts, so each page index read below is checked
            // against the newly sized itemIds array.
            PlayerCharacter.getInstance().pathGrid.allocatePages((byte)5);
            for (int pageCount = 0; pageCount < 5; pageCount++) {
                byte pageIndex = reader.readByte();
                // A page index outside the allocated pages aborts the whole message, so the drag
                // offsets and the form refresh below are skipped. Example: with five pages, an
                // index of 5 or -1 returns here.
                if (pageIndex < 0 || pageIndex >= PlayerCharacter.getInstance().pathGrid.itemIds.length) {
                    return;
                }
                UiManager.getInstance().parseGridCells(reader, PlayerCharacter.getInstance().pathGrid, pageIndex);
            }

            // Two ints follow the page blocks and are stored as they arrive. copyPageState later
            // passes them on to the widget at child 5 through setRange.
            PlayerCharacter.getInstance().pathGrid.dragOffsetX = reader.readInt();
            PlayerCharacter.getInstance().pathGrid.dragOffsetY = reader.readInt();
            // Only the two form types below hold a mirrored pack grid that is refreshed here. For
            // any other form type nothing on screen changes.
            if (GameContext.gameState.currentForm != null) {
                switch (GameContext.gameState.currentForm.formType) {
                case -1879048191: {
                    // Copies pathGrid into the grid at child 3 of each of the first five stacked
                    // forms. It then moves the current form's grid back to slot 0 and the top row,
                    // so the menu and name label below are rebuilt for slot 0.
                    refreshAllPages(3);
                    ItemGrid packGrid = (ItemGrid)GameContext.gameState.currentForm.getChildren().elementAt(3);
                    if (packGrid.cursor != 0) {
                        packGrid.selectFirstSlot((short)0);
                    }
                    if (packGrid.scrollRow != 0) {
                        packGrid.scrollRow = 0;
                    }

                    getInstance();
                    // Rebuilds the context menu for the slot under the cursor, which is slot 0
                    // after the reset above. The menu depends on the page and on whether the slot
                    // holds an item.
                    updateSlotIcon(packGrid, packGrid.currentPage, packGrid.cursor);
                    // The quality color is parsed as a hex string. A slot whose colorCodes value
                    // is -1 (empty) keeps the previous color.
                    if (packGrid.colorCodes[packGrid.currentPage][packGrid.cursor] != -1) {
                        packGrid.tooltip.setTextColor(Integer.parseInt(GameData.qualityColors[packGrid.colorCodes[packGrid.currentPage][packGrid.cursor]], 16));
                    }
                    // Unlike updatePageText, this passes the stored name straight through and does
                    // not substitute an empty string for an empty slot.
                    packGrid.tooltip.setText(packGrid.itemNames[packGrid.currentPage][packGrid.cursor]);
                    break;
                }
                case 786433: {
                    // Same reset sequence as the case above, except that form type 786433 keeps
                    // its mirrored grid at child 4.
                    refreshAllPages(4);
                    ItemGrid grid = (ItemGrid)GameContext.gameState.currentForm.getChildren().elementAt(4);
                    if (grid.cursor != 0) {
                        grid.selectFirstSlot((short)0);
                    }

                    if (grid.scrollRow != 0) {
                        grid.scrollRow = 0;
                    }

                    getInstance();
                    updateSlotIcon(grid, grid.currentPage, grid.cursor);
                    if (grid.colorCodes[grid.currentPage][grid.cursor] != -1) {
                        grid.tooltip.setTextColor(Integer.parseInt(GameData.qualityColors[grid.colorCodes[grid.currentPage][grid.cursor]], 16));
                    }
                    grid.tooltip.setText(grid.itemNames[grid.currentPage][grid.cursor]);
                    break;
                }
                }
            }
            return;
        }
        case -2146893822: { // updata specific items
            // Partial update. It starts with a count, then each entry gives a page byte, a slot
            // short and an item id. The full record follows only when the id is not -1.
            short updateCount = reader.readShort();
            Draw.printLineDebug("updataNum: " + updateCount);

            // The loop variable is named pageIndex, but it counts entries and not pages.
            for (int pageIndex = 0; pageIndex < updateCount; pageIndex++) {
                byte slotPage = reader.readByte();
                Draw.printLineDebug("type: " + slotPage);
                short curIndex = reader.readShort();
                Draw.printLineDebug("curIndex：" + curIndex);
                // An entry with a page or slot outside pathGrid stops processing. Earlier entries
                // stay applied; later entries and the trailing drag offsets are not read.
                if (!isSlotInRange(PlayerCharacter.getInstance().pathGrid, slotPage, curIndex)) {
                    return;
                }
                // The item id is stored first and decides the branch. A value of -1 means the slot
                // was emptied, and no more bytes follow for that entry.
                PlayerCharacter.getInstance().pathGrid.itemIds[slotPage][curIndex] = reader.readInt();
                if (PlayerCharacter.getInstance().pathGrid.itemIds[slotPage][curIndex] != -1) {
                    Draw.printLineDebug("ObjPlayer.getInstance().myPack.stuffId[" + slotPage + "][" + curIndex + "]:" + PlayerCharacter.getInstance().pathGrid.itemIds[slotPage][curIndex]);
                    // These fields are read in exactly this order. Inserting or moving one read
                    // shifts every later field of this entry and of all entries after it.
                    PlayerCharacter.getInstance().pathGrid.itemNames[slotPage][curIndex] = reader.readUTF2();
                    PlayerCharacter.getInstance().pathGrid.colorCodes[slotPage][curIndex] = reader.readInt();
                    PlayerCharacter.getInstance().pathGrid.quantities[slotPage][curIndex] = reader.readByte();
                    PlayerCharacter.getInstance().pathGrid.stackCounts[slotPage][curIndex] = reader.readByte();
                    Draw.printLineDebug("ObjPlayer.getInstance().myPack.stuffNum[" + slotPage + "][" + curIndex + "]:" + PlayerCharacter.getInstance().pathGrid.stackCounts[slotPage][curIndex]);
                    PlayerCharacter.getInstance().pathGrid.locked[slotPage][curIndex] = reader.readBoolean();
                    PlayerCharacter.getInstance().pathGrid.sortKeys[slotPage][curIndex] = reader.readInt();
                    PlayerCharacter.getInstance().pathGrid.itemIconIds[slotPage][curIndex] = reader.readShort();
                    PlayerCharacter.getInstance().pathGrid.cooldownStart[slotPage][curIndex] = reader.readLong();
                    PlayerCharacter.getInstance().pathGrid.expireTime[slotPage][curIndex] = reader.readLong();
                    PlayerCharacter.getInstance().pathGrid.timestamps[slotPage][curIndex] = reader.readLong();
                    PlayerCharacter.getInstance().pathGrid.tooltips[slotPage][curIndex] = reader.readUTF2();
                    PlayerCharacter.getInstance().pathGrid.labels[slotPage][curIndex] = reader.readUTF2();
                    PlayerCharacter.getInstance().pathGrid.rarities[slotPage][curIndex] = reader.readByte();
                    PlayerCharacter.getInstance().pathGrid.equipped[slotPage][curIndex] = reader.readBoolean();
                    PlayerCharacter.getInstance().pathGrid.disabled[slotPage][curIndex] = reader.readBoolean();
                    PlayerCharacter.getInstance().pathGrid.hidden[slotPage][curIndex] = reader.readBoolean();
                    PlayerCharacter.getInstance().pathGrid.levels[slotPage][curIndex] = reader.readByte();
                    PlayerCharacter.getInstance().pathGrid.pinned[slotPage][curIndex] = reader.readBoolean();
                    PlayerCharacter.getInstance().pathGrid.durabilities[slotPage][curIndex] = reader.readByte();
                    PlayerCharacter.getInstance().pathGrid.owners[slotPage][curIndex] = reader.readUTF2();
                    PlayerCharacter.getInstance().pathGrid.weights[slotPage][curIndex] = reader.readByte();
                    PlayerCharacter.getInstance().pathGrid.tiers[slotPage][curIndex] = reader.readByte();
                    PlayerCharacter.getInstance().pathGrid.groups[slotPage][curIndex] = reader.readByte();
                    PlayerCharacter.getInstance().pathGrid.cooldownSeconds[slotPage][curIndex] = reader.readShort();
                    PlayerCharacter.getInstance().pathGrid.cooldownElapsed[slotPage][curIndex] = reader.readLong();
                    PlayerCharacter.getInstance().pathGrid.visible[slotPage][curIndex] = reader.readBoolean();
                } else {
                    // The empty-slot values match the defaults written by copyPageData and
                    // resizePackSlots: null names and texts, -1 for most numbers, "0" for owners,
                    // and 0 or false for the rest. An emptied slot therefore looks the same as one
                    // that was never filled.
                    PlayerCharacter.getInstance().pathGrid.itemNames[slotPage][curIndex] = null;
                    PlayerCharacter.getInstance().pathGrid.colorCodes[slotPage][curIndex] = -1;
                    PlayerCharacter.getInstance().pathGrid.quantities[slotPage][curIndex] = -1;
                    PlayerCharacter.getInstance().pathGrid.stackCounts[slotPage][curIndex] = -1;
                    PlayerCharacter.getInstance().pathGrid.locked[slotPage][curIndex] = false;
                    PlayerCharacter.getInstance().pathGrid.sortKeys[slotPage][curIndex] = -1;
                    PlayerCharacter.getInstance().pathGrid.itemIconIds[slotPage][curIndex] = -1;
                    PlayerCharacter.getInstance().pathGrid.cooldownStart[slotPage][curIndex] = -1L;
                    PlayerCharacter.getInstance().pathGrid.expireTime[slotPage][curIndex] = -1L;
                    PlayerCharacter.getInstance().pathGrid.timestamps[slotPage][curIndex] = -1L;
                    PlayerCharacter.getInstance().pathGrid.tooltips[slotPage][curIndex] = null;
                    PlayerCharacter.getInstance().pathGrid.labels[slotPage][curIndex] = null;
                    PlayerCharacter.getInstance().pathGrid.rarities[slotPage][curIndex] = -1;
                    PlayerCharacter.getInstance().pathGrid.equipped[slotPage][curIndex] = false;
                    PlayerCharacter.getInstance().pathGrid.disabled[slotPage][curIndex] = false;
                    PlayerCharacter.getInstance().pathGrid.hidden[slotPage][curIndex] = false;
                    PlayerCharacter.getInstance().pathGrid.levels[slotPage][curIndex] = -1;
                    PlayerCharacter.getInstance().pathGrid.pinned[slotPage][curIndex] = false;
                    PlayerCharacter.getInstance().pathGrid.durabilities[slotPage][curIndex] = -1;
                    PlayerCharacter.getInstance().pathGrid.owners[slotPage][curIndex] = "0";
                    PlayerCharacter.getInstance().pathGrid.weights[slotPage][curIndex] = 0;
                    PlayerCharacter.getInstance().pathGrid.tiers[slotPage][curIndex] = 0;
                    PlayerCharacter.getInstance().pathGrid.groups[slotPage][curIndex] = 0;
                    PlayerCharacter.getInstance().pathGrid.cooldownSeconds[slotPage][curIndex] = 0;
                    PlayerCharacter.getInstance().pathGrid.cooldownElapsed[slotPage][curIndex] = 0L;
                    PlayerCharacter.getInstance().pathGrid.visible[slotPage][curIndex] = false;
                }
            }

            // The drag offsets come after all entries, as in the full-pack message, and are read
            // only when every entry passed the range check.
            PlayerCharacter.getInstance().pathGrid.dragOffsetX = reader.readInt();
            PlayerCharacter.getInstance().pathGrid.dragOffsetY = reader.readInt();
            if (GameContext.gameState.currentForm != null) {
                switch (GameContext.gameState.currentForm.formType) {
                case -1879048191: {
                    // Child 1 is read as a Button2. When its selected index is 5, the mirrored
                    // grids are left as they are.
                    Button2 sideBtn = (Button2)GameContext.gameState.currentForm.getChildren().elementAt(1);
                    if (sideBtn.getSelectedIndex() != 5) {
                        refreshAllPages(3);
                    }
                    break;
                }
                case -201326591:
                case -201326331:
                    // For these two form types the mirrored grid sits at child 7. After the copy,
                    // ShopController.showItemTip redraws the name bubble for the current form's
                    // focused item, using that item's kind as the page.
                    refreshAllPages(7);
                    ShopController.getInstance();
                    ShopController.showItemTip(GameContext.gameState.currentForm.focusedItem.kind, (ItemGrid)GameContext.gameState.currentForm.focusedItem);
                    break;
                case 786433:
                    refreshAllPages(4);
                    break;
                case 983811: {
                    // The single slot in child 4 keeps, in spriteIds[0][0], an index into pathGrid
                    // page 0. Its tooltip is refreshed from that pack slot, and the label at child
                    // 5 gets the grid's own stored name.
                    ItemGrid gemGrid = (ItemGrid)GameContext.gameState.currentForm.getChildren().elementAt(4);
                    gemGrid.tooltips[0][0] = PlayerCharacter.getInstance().pathGrid.tooltips[0][gemGrid.spriteIds[0][0]];
                    TextItem gemName = (TextItem)GameContext.gameState.currentForm.getChildren().elementAt(5);
                    gemName.setText(gemGrid.itemNames[0][0]);
                    ItemGrid resultGrid = (ItemGrid)GameContext.gameState.currentForm.getChildren().elementAt(6);
                    MessageHandler.getInstance();
                    // The result grid at child 6 is rebuilt through MessageHandler with type 3 and
                    // keyword "4". The slot action is then rerun at its cursor, and the tooltip is
                    // refreshed for index 6.
                    MessageHandler.filterByKeywords(resultGrid, (byte)3, new String[]{ "4" });
                    resultGrid.handleSlotAction(resultGrid, (byte)0, resultGrid.cursor);
                    MessageHandler.getInstance().updateTooltip((byte)6, resultGrid);
                    break;
                }
                }
            }
            return;
        }
        case -2146893821: {   // resizePack
            // Resize message: a page count, then pairs of page byte and new slot count. Pages can
            // only grow. A count smaller than the page's current length, or a page that is out of
            // range or not allocated, ends the message at that pair.
            byte pageCount = reader.readByte();

            for (int i = 0; i < pageCount; ++i) {
                byte page = reader.readByte();
                short slotCount = reader.readShort();
                ItemGrid packGrid = PlayerCharacter.getInstance().pathGrid;
                // Both itemIds and slotCounts are bounds-checked because resizePackSlots writes
                // slotCounts[page] and reads itemIds[page]. An equal count passes and simply
                // rebuilds the page at the same size.
                if (page < 0 || page >= packGrid.itemIds.length || page >= packGrid.slotCounts.length
                        || packGrid.itemIds[page] == null || slotCount < packGrid.itemIds[page].length) {
                    return;
                }
                // Example: page 2 holding 20 slots with slotCount 30 gets 30-slot arrays, with the
                // old 20 slots first and 10 empty slots after them.
                resizePackSlots(page, slotCount);
            }
            return;
        }
        case -2146893814: {
            // Description reply. The text goes into the reader at child 6, which is made visible
            // and focused, and the header's left label is cleared. resetAndNotify later reverses
            // each of these steps.
            TextReader descReader = (TextReader)GameContext.gameState.currentForm.getChildren().elementAt(6);
            GameContext.gameState.currentForm.switchSelection((ItemGrid)GameContext.gameState.currentForm.focusedItem, GameContext.gameState.currentForm.focusedItem.kind, descReader, 6);
            descReader.visible = true;
            descReader.setText(reader.readUTF2());
            descReader.setFocused(true, GameContext.gameState.currentForm);
            TextField2 header = (TextField2)GameContext.gameState.currentForm.getChildren().elementAt(2);
            header.setLeftLabel("");
            return;
        }
        case -2146893813: {
            // Three longs arrive in this order and are stored before any widget is touched, so
            // pathGrid holds them even when no form is open.
            PlayerCharacter.getInstance().pathGrid.openTime = reader.readLong();
            Draw.printLineDebug("ObjPlayer.getInstance().myPack.money: " + PlayerCharacter.getInstance().pathGrid.openTime);
            PlayerCharacter.getInstance().pathGrid.startTime = reader.readLong();
            PlayerCharacter.getInstance().pathGrid.updateTime = reader.readLong();
            if (GameContext.gameState.currentForm != null) {
                TextItem moneyItem;
                switch (GameContext.gameState.currentForm.formType) {
                case -1879048191:
                    // For form type -1879048191 the values go to the form at stack position 5, not
                    // to the current form. That is the sixth entry, one past the five forms that
                    // refreshAllPages walks. The three values land at children 3, 5 and 7.
                    UiForm packForm = (UiForm)GameContext.gameState.formStack.elementAt(5);
                    moneyItem = (TextItem)packForm.getChildren().elementAt(3);
                    moneyItem.setValue(PlayerCharacter.getInstance().pathGrid.openTime);
                    moneyItem = (TextItem)packForm.getChildren().elementAt(5);
                    moneyItem.setValue(PlayerCharacter.getInstance().pathGrid.startTime);
                    moneyItem = (TextItem)packForm.getChildren().elementAt(7);
                    moneyItem.setValue(PlayerCharacter.getInstance().pathGrid.updateTime);
                    break;
                case -201326591:
                    // Every stacked form gets openTime at its child 6. The next form type writes
                    // startTime into the same child instead.
                    for (int sideForm = 0; sideForm < GameContext.gameState.formStack.size(); ++sideForm) {
                        UiForm stackForm = (UiForm)GameContext.gameState.formStack.elementAt(sideForm);
                        moneyItem = (TextItem)stackForm.getChildren().elementAt(6);
                        moneyItem.setValue(PlayerCharacter.getInstance().pathGrid.openTime);
                    }
                    break;
                case -201326331:
                    for (int sideForm = 0; sideForm < GameContext.gameState.formStack.size(); ++sideForm) {
                        UiForm stackForm = (UiForm)GameContext.gameState.formStack.elementAt(sideForm);
                        moneyItem = (TextItem)stackForm.getChildren().elementAt(6);
                        moneyItem.setValue(PlayerCharacter.getInstance().pathGrid.startTime);
                    }
                    break;
                case 2097153:
                case 2097171:
                    // Only stacked forms whose child 3 is an ItemListPanel receive updateTime at
                    // child 8. The instanceof test picks out forms with that layout before the
                    // cast.
                    for (int sideForm = 0; sideForm < GameContext.gameState.formStack.size(); ++sideForm) {
                        UiForm stackForm = (UiForm)GameContext.gameState.formStack.elementAt(sideForm);
                        if (stackForm.getChildren().elementAt(3) instanceof ItemListPanel) {
                            moneyItem = (TextItem)stackForm.getChildren().elementAt(8);
                            moneyItem.setValue(PlayerCharacter.getInstance().pathGrid.updateTime);
                        }
                    }

                    // formHistory holds Vectors of forms. Each saved form with the same layout is
                    // updated as well, not only the forms on the current stack.
                    if (GameContext.gameState.formHistory != null) {
                        for (int i = 0; i < GameContext.gameState.formHistory.size(); i++) {
                            Vector formGroup = (Vector) GameContext.gameState.formHistory.elementAt(i);
                            for (int j = 0; j < formGroup.size(); j++) {
                                UiForm form = (UiForm) formGroup.elementAt(j);
                                if (form.getChildren().elementAt(3) instanceof ItemListPanel) {
                                    moneyItem = (TextItem) form.getChildren().elementAt(8);
                                    moneyItem.setValue(PlayerCharacter.getInstance().pathGrid.updateTime);
                                }
                            }
                        }
                    }
                    break;
                }
            }
            return;
        }
        case -2146893812: {
            // Cooldown message. One short and one long are shared by every listed slot and written
            // into cooldownSeconds and cooldownElapsed. A count of page and slot pairs follows.
            short timeParam = reader.readShort();
            long lastTimeParam = reader.readLong();
            byte timeCount = reader.readByte();

            // A byte counter is enough because timeCount is itself a byte. A negative count skips
            // the loop entirely.
            for (byte i = 0; i < timeCount; ++i) {
                byte kind = reader.readByte();
                short cursor = reader.readShort();
                // An out-of-range pair stops the loop. Earlier slots keep their new values and the
                // remaining pairs stay unread.
                if (!isSlotInRange(PlayerCharacter.getInstance().pathGrid, kind, cursor)) {
                    return;
                }
                PlayerCharacter.getInstance().pathGrid.cooldownSeconds[kind][cursor] = timeParam;
                PlayerCharacter.getInstance().pathGrid.cooldownElapsed[kind][cursor] = lastTimeParam;
            }
            return;
        }
        case -2146893808: {
            // Item detail reply: a durability byte and a tooltip string for the focused slot,
            // shown in a detail reader whose child index depends on the form type. The durability
            // is split into two icon counts, tens and units. For example, 37 gives 3 and 7, and -1
            // gives 0 and -1.
            UiForm form = GameContext.gameState.currentForm;
            ItemGrid itemGrid;
            FocusableWidget star;
            TextReader textReader;
            TextField2 tab;
            switch (form.formType) {
            case -1879048191:
                itemGrid = (ItemGrid) form.getChildren().elementAt(3);
                // The values are written into the current form's own grid at its page and cursor,
                // not into pathGrid, so a later refreshAllPages would replace them with the pack's
                // copy.
                itemGrid.durabilities[itemGrid.currentPage][itemGrid.cursor] = reader.readByte();
                itemGrid.tooltips[itemGrid.currentPage][itemGrid.cursor] = reader.readUTF2();
                TextReader tooltipPanel = (TextReader) form.getChildren().elementAt(6);
                GameContext.gameState.currentForm.switchSelection((ItemGrid) form.focusedItem, form.focusedItem.kind, tooltipPanel, 6);
                tooltipPanel.visible = true;
                tooltipPanel.setIconCounts((byte) (itemGrid.durabilities[itemGrid.currentPage][itemGrid.cursor] / 10), (byte) (itemGrid.durabilities[itemGrid.currentPage][itemGrid.cursor] % 10));
                tooltipPanel.setText(itemGrid.tooltips[itemGrid.currentPage][itemGrid.cursor]);
                tooltipPanel.setFocused(true, form);
                tab = (TextField2) form.getChildren().elementAt(2);
                tab.setText("");
                return;
            case -1342177275:
            case -1308622847:
            case -536870910:
            case -251658238:
                itemGrid = (ItemGrid) form.getChildren().elementAt(3);
                itemGrid.durabilities[itemGrid.currentPage][itemGrid.cursor] = reader.readByte();
                itemGrid.tooltips[itemGrid.currentPage][itemGrid.cursor] = reader.readUTF2();
                // Form type -1308622847 shares the grid at child 3 with the other three types but
                // shows the detail in child 6. The other three use child 4.
                if (form.formType == -1308622847) {
                    TextReader gachaDetail1 = (TextReader) form.getChildren().elementAt(6);
                    GameContext.gameState.currentForm.switchSelection((ItemGrid) form.focusedItem, form.focusedItem.kind, gachaDetail1, 6);
                    gachaDetail1.visible = true;
                    gachaDetail1.setIconCounts((byte) (itemGrid.durabilities[itemGrid.currentPage][itemGrid.cursor] / 10), (byte) (itemGrid.durabilities[itemGrid.currentPage][itemGrid.cursor] % 10));
                    gachaDetail1.setText(itemGrid.tooltips[itemGrid.currentPage][itemGrid.cursor]);
                    gachaDetail1.setFocused(true, form);
                    tab = (TextField2) form.getChildren().elementAt(2);
                    tab.setText("");
                    return;
                }

                TextReader detailPanel1 = (TextReader) form.getChildren().elementAt(4);
                GameContext.gameState.currentForm.switchSelection((ItemGrid) form.focusedItem, form.focusedItem.kind, detailPanel1, 4);
                detailPanel1.visible = true;
                detailPanel1.setIconCounts((byte) (itemGrid.durabilities[itemGrid.currentPage][itemGrid.cursor] / 10), (byte) (itemGrid.durabilities[itemGrid.currentPage][itemGrid.cursor] % 10));
                detailPanel1.setText(itemGrid.tooltips[itemGrid.currentPage][itemGrid.cursor]);
                detailPanel1.setFocused(true, form);
                tab = (TextField2) form.getChildren().elementAt(2);
                tab.setText("");
                return;
            case -201326591:
            case -201326331:
                // These two form types keep their grid at child 7 and always write page 0,
                // whatever currentPage is. The detail reader at child 8 gets selectedIndex 7, the
                // grid's child index, before the selection switch.
                itemGrid = (ItemGrid) form.getChildren().elementAt(7);
                itemGrid.durabilities[0][itemGrid.cursor] = reader.readByte();
                itemGrid.tooltips[0][itemGrid.cursor] = reader.readUTF2();
                TextReader gachaDetail = (TextReader) form.getChildren().elementAt(8);
                gachaDetail.selectedIndex = 7;
                GameContext.gameState.currentForm.switchSelection((ItemGrid) form.focusedItem, form.focusedItem.kind, gachaDetail, 8);
                gachaDetail.visible = true;
                String gachaTip = itemGrid.tooltips[0][itemGrid.cursor];
                gachaDetail.setIconCounts((byte) (itemGrid.durabilities[0][itemGrid.cursor] / 10), (byte) (itemGrid.durabilities[0][itemGrid.cursor] % 10));
                gachaDetail.setText(gachaTip);
                gachaDetail.setFocused(true, form);
                tab = (TextField2) form.getChildren().elementAt(2);
                tab.setText("");
                // The bubble that showItemTip may have created is disabled rather than cleared, so
                // GameContext.gameState.tooltip still refers to it.
                if (GameContext.gameState.tooltip != null) {
                    GameContext.gameState.tooltip.setEnabled(false);
                }
                return;
            case 262157:
                star = GameContext.gameState.currentForm.focusedItem;
                // Skill grid slots are addressed by the focused widget's kind minus 4, so kind 4
                // is slot 0 and kind 9 is slot 5. The values are stored even for an empty slot;
                // only the display is skipped when itemIds holds -1.
                PlayerCharacter.getInstance().skillGrid.durabilities[0][star.kind - 4] = reader.readByte();
                PlayerCharacter.getInstance().skillGrid.tooltips[0][star.kind - 4] = reader.readUTF2();
                if (PlayerCharacter.getInstance().skillGrid.itemIds[0][star.kind - 4] == -1) {
                    return;
                }

                // The reader at child 20 and the header at child 2 are taken from the focused
                // widget's own layout and not from the current form.
                textReader = (TextReader) star.layout.getChildren().elementAt(20);
                textReader.selectedIndex = star.kind;
                GameContext.gameState.currentForm.switchSelection((Button) star, star.kind, textReader, 20);
                String tipText2 = PlayerCharacter.getInstance().skillGrid.tooltips[0][star.kind - 4];
                textReader.setIconCounts((byte) (PlayerCharacter.getInstance().skillGrid.durabilities[0][star.kind - 4] / 10), (byte) (PlayerCharacter.getInstance().skillGrid.durabilities[0][star.kind - 4] % 10));
                textReader.setText(tipText2);
                textReader.setFocused(true, star.layout);
                tab = (TextField2) star.layout.getChildren().elementAt(2);
                tab.setText("");
                if (GameContext.gameState.tooltip == null) {
                    return;
                }

                GameContext.gameState.tooltip.setEnabled(false);
                return;
            case 589837:
            case 589838:
            case 589841:
            case 589845:
            case 1310726:
            case 1310729:
            case 1310730:
                // These seven form types are the same set that handleCraftAction serves. They
                // share a layout with the grid at child 4 and the detail reader at child 5, which
                // gets the focused kind as its selectedIndex.
                itemGrid = (ItemGrid) form.getChildren().elementAt(4);
                itemGrid.durabilities[itemGrid.currentPage][itemGrid.cursor] = reader.readByte();
                itemGrid.tooltips[itemGrid.currentPage][itemGrid.cursor] = reader.readUTF2();
                TextReader detailPanel = (TextReader) form.getChildren().elementAt(5);
                detailPanel.selectedIndex = form.focusedItem.kind;
                GameContext.gameState.currentForm.switchSelection((ItemGrid) form.focusedItem, form.focusedItem.kind, detailPanel, 5);
                detailPanel.visible = true;
                detailPanel.setIconCounts((byte) (itemGrid.durabilities[itemGrid.currentPage][itemGrid.cursor] / 10), (byte) (itemGrid.durabilities[itemGrid.currentPage][itemGrid.cursor] % 10));
                detailPanel.setText(itemGrid.tooltips[itemGrid.currentPage][itemGrid.cursor]);
                detailPanel.setFocused(true, form);
                tab = (TextField2) form.getChildren().elementAt(2);
                tab.setText("");
                if (GameContext.gameState.tooltip == null) {
                    return;
                }

                GameContext.gameState.tooltip.setEnabled(false);
                return;
            case 589843:
            case 983301:
            case 983553:
                // Grid at child 3 and detail at child 4, as in the non-gacha branch above, but
                // selectedIndex is not set and the bubble is left alone.
                itemGrid = (ItemGrid) form.getChildren().elementAt(3);
                itemGrid.durabilities[itemGrid.currentPage][itemGrid.cursor] = reader.readByte();
                itemGrid.tooltips[itemGrid.currentPage][itemGrid.cursor] = reader.readUTF2();
                TextReader itemDetail = (TextReader) form.getChildren().elementAt(4);
                GameContext.gameState.currentForm.switchSelection((ItemGrid) form.focusedItem, form.focusedItem.kind, itemDetail, 4);
                itemDetail.visible = true;
                itemDetail.setIconCounts((byte) (itemGrid.durabilities[itemGrid.currentPage][itemGrid.cursor] / 10), (byte) (itemGrid.durabilities[itemGrid.currentPage][itemGrid.cursor] % 10));
                itemDetail.setText(itemGrid.tooltips[itemGrid.currentPage][itemGrid.cursor]);
                itemDetail.setFocused(true, form);
                tab = (TextField2) form.getChildren().elementAt(2);
                tab.setText("");
                return;
            case 589859:
                // Here the two fields go straight to the reader one position before the form's
                // scroll position, and no slot arrays change. The pending-reply flag is cleared
                // afterwards.
                byte kindEquiped = reader.readByte();
                String nameEquiped = reader.readUTF2();
                textReader = (TextReader) form.getChildren().elementAt(form.getScrollPosition() - 1);
                GameContext.gameState.currentForm.switchSelection(GameContext.gameState.currentForm.focusedItem, GameContext.gameState.currentForm.focusedItem.kind, textReader, GameContext.gameState.currentForm.getScrollPosition() - 1);
                textReader.setIconsAndText(kindEquiped, nameEquiped);
                if (GameContext.waitingReply) {
                    GameContext.waitingReply = false;
                }
                return;
            case 786433:
                // The grid's child index is taken from the focused item's kind, so the reply lands
                // in whichever grid had focus. In this layout the header is child 5, not 2.
                itemGrid = (ItemGrid) form.getChildren().elementAt(form.focusedItem.kind);
                itemGrid.durabilities[itemGrid.currentPage][itemGrid.cursor] = reader.readByte();
                itemGrid.tooltips[itemGrid.currentPage][itemGrid.cursor] = reader.readUTF2();
                TextReader equipped = (TextReader) form.getChildren().elementAt(6);
                equipped.selectedIndex = form.focusedItem.kind;
                GameContext.gameState.currentForm.switchSelection((ItemGrid) form.focusedItem, form.focusedItem.kind, equipped, 6);
                equipped.visible = true;
                equipped.setIconCounts((byte) (itemGrid.durabilities[itemGrid.currentPage][itemGrid.cursor] / 10), (byte) (itemGrid.durabilities[itemGrid.currentPage][itemGrid.cursor] % 10));
                equipped.setText(itemGrid.tooltips[itemGrid.currentPage][itemGrid.cursor]);
                equipped.setFocused(true, form);
                tab = (TextField2) form.getChildren().elementAt(5);
                tab.setText("");
                return;
            case 851973:
                star = GameContext.gameState.currentForm.focusedItem;
                // The selection is switched to the reader at child 11 of the focused widget's
                // layout before the two fields are read from the stream. The values are stored on
                // page 0 at the grid's cursor.
                ItemGrid owner = (ItemGrid) star.layout.getChildren().elementAt(7);
                TextReader scrollOffset = (TextReader) star.layout.getChildren().elementAt(11);
                scrollOffset.selectedIndex = star.kind;
                GameContext.gameState.currentForm.switchSelection((ItemGrid) star, star.kind, scrollOffset, 11);
                owner.durabilities[0][owner.cursor] = reader.readByte();
                owner.tooltips[0][owner.cursor] = reader.readUTF2();
                scrollOffset.visible = true;
                scrollOffset.setIconCounts((byte) (owner.durabilities[owner.currentPage][owner.cursor] / 10), (byte) (owner.durabilities[owner.currentPage][owner.cursor] % 10));
                scrollOffset.setText(owner.tooltips[owner.currentPage][owner.cursor]);
                scrollOffset.setFocused(true, star.layout);
                tab = (TextField2) star.layout.getChildren().elementAt(2);
                tab.setText("");
                return;
            case 983809:    // Rune extract weapon
            case 983813:
                star = GameContext.gameState.currentForm.focusedItem;
                // The grid at child 4 of the focused widget's form takes the values on page 0. The
                // reader one before the current form's scroll position then receives the icons and
                // the text in a single setIconsAndText call.
                itemGrid = (ItemGrid) star.layout.getChildren().elementAt(4);
                itemGrid.durabilities[0][itemGrid.cursor] = reader.readByte();
                itemGrid.tooltips[0][itemGrid.cursor] = reader.readUTF2();
                textReader = (TextReader) GameContext.gameState.currentForm.getChildren().elementAt(GameContext.gameState.currentForm.getScrollPosition() - 1);
                GameContext.gameState.currentForm.switchSelection(GameContext.gameState.currentForm.focusedItem, GameContext.gameState.currentForm.focusedItem.kind, textReader, GameContext.gameState.currentForm.getScrollPosition() - 1);
                textReader.setIconsAndText(itemGrid.durabilities[0][itemGrid.cursor], itemGrid.tooltips[0][itemGrid.cursor]);

                tab = (TextField2) star.layout.getChildren().elementAt(2);
                tab.setText("");
                if (GameContext.gameState.tooltip != null) {
                    GameContext.gameState.tooltip.setEnabled(false);
                }
                return;
            case 983811:
                star = GameContext.gameState.currentForm.focusedItem;
                // A focused kind of 4 targets the grid at child 4, and any other kind targets the
                // grid at child 6. Both branches read the same two fields, show them in the reader
                // at child 7, clear waitingReply and disable the bubble.
                if (star.kind == 4) {   // Rune merge weapon
                    ItemGrid gridResult = (ItemGrid)star.layout.getChildren().elementAt(4);
                    gridResult.durabilities[0][gridResult.cursor] = reader.readByte();
                    gridResult.tooltips[0][gridResult.cursor] = reader.readUTF2();

                    String tipText = gridResult.tooltips[0][gridResult.cursor];
                    textReader = (TextReader)GameContext.gameState.currentForm.getChildren().elementAt(7);
                    GameContext.gameState.currentForm.switchSelection(GameContext.gameState.currentForm.focusedItem, GameContext.gameState.currentForm.focusedItem.kind, textReader, 7);
                    textReader.setIconsAndText(gridResult.durabilities[0][gridResult.cursor], tipText);

                    if (GameContext.waitingReply) {
                        GameContext.waitingReply = false;
                    }

                    tab = (TextField2)star.layout.getChildren().elementAt(2);
                    tab.setText("");
                    if (GameContext.gameState.tooltip != null) {
                        GameContext.gameState.tooltip.setEnabled(false);
                    }
                } else {
                    ItemGrid gridResult = (ItemGrid)star.layout.getChildren().elementAt(6); // result grid
                    gridResult.durabilities[0][gridResult.cursor] = reader.readByte();
                    gridResult.tooltips[0][gridResult.cursor] = reader.readUTF2();

                    String tip = gridResult.tooltips[0][gridResult.cursor];
                    textReader = (TextReader)GameContext.gameState.currentForm.getChildren().elementAt(7); // tip
                    GameContext.gameState.currentForm.switchSelection(GameContext.gameState.currentForm.focusedItem, GameContext.gameState.currentForm.focusedItem.kind, textReader, 7);
                    textReader.setIconsAndText(gridResult.durabilities[0][gridResult.cursor], tip);

                    if (GameContext.waitingReply) {
                        GameContext.waitingReply = false;
                    }

                    tab = (TextField2)star.layout.getChildren().elementAt(2);
                    tab.setText("");
                    if (GameContext.gameState.tooltip != null) {
                        GameContext.gameState.tooltip.setEnabled(false);
                    }
                }
                return;
            }
            // Form types without a case here read nothing from the stream and change nothing.
            return;
        }
        case -2146893800: {
            // Plain description reply. The single string is shown in the reader one before the
            // scroll position, and the header's left label is cleared as in the -2146893814 reply.
            String desc = reader.readUTF2();
            TextReader reader4 = (TextReader)GameContext.gameState.currentForm.getChildren().elementAt(GameContext.gameState.currentForm.getScrollPosition() - 1);
            GameContext.gameState.currentForm.switchSelection(GameContext.gameState.currentForm.focusedItem, GameContext.gameState.currentForm.focusedItem.kind, reader4, GameContext.gameState.currentForm.getScrollPosition() - 1);
            reader4.setText(desc);
            if (GameContext.waitingReply) {
                GameContext.waitingReply = false;
            }
            TextField2 header = (TextField2)GameContext.gameState.currentForm.getChildren().elementAt(2);
            header.setLeftLabel("");
            return;
        }
        default:
            return;
        }
    }

    /**
     * Returns true only when page indexes an allocated page of itemIds and slot lies inside that
     * page's array. Every write at a page and slot taken from the stream is checked this way
     * first. Example: if itemIds[1] has length 25, then (1, 24) passes while (1, 25) and (-1, 0)
     * fail. Only itemIds is checked, so the other parallel arrays are expected to share its shape.
     */
    private static boolean isSlotInRange(ItemGrid grid, int page, int slot) {
        return page >= 0 && page < grid.itemIds.length && grid.itemIds[page] != null
                && slot >= 0 && slot < grid.itemIds[page].length;
    }

    /**
     * Rebuilds one page of target with source.slotCounts[page] slots. Every array is newly
     * allocated, filled with the empty-slot defaults, and then overwritten with the source page.
     * The copies use each source array's own length, so slotCounts[page] must be at least that
     * long.
     */
    private static void copyPageData(byte page, ItemGrid target, ItemGrid source) {
        short slotCount = source.slotCounts[page];
        target.slotCounts[page] = slotCount;
        target.itemIds[page] = new int[slotCount];
        target.itemNames[page] = new String[slotCount];
        target.colorCodes[page] = new int[slotCount];
        target.quantities[page] = new byte[slotCount];
        target.stackCounts[page] = new byte[slotCount];
        target.locked[page] = new boolean[slotCount];
        target.sortKeys[page] = new int[slotCount];
        target.itemIconIds[page] = new short[slotCount];
        target.cooldownStart[page] = new long[slotCount];
        target.expireTime[page] = new long[slotCount];
        target.timestamps[page] = new long[slotCount];
        target.tooltips[page] = new String[slotCount];
        target.labels[page] = new String[slotCount];
        target.rarities[page] = new byte[slotCount];
        target.equipped[page] = new boolean[slotCount];
        target.disabled[page] = new boolean[slotCount];
        target.hidden[page] = new boolean[slotCount];
        target.levels[page] = new byte[slotCount];
        target.pinned[page] = new boolean[slotCount];
        target.durabilities[page] = new byte[slotCount];
        target.owners[page] = new String[slotCount];
        target.weights[page] = new byte[slotCount];
        target.tiers[page] = new byte[slotCount];
        target.groups[page] = new byte[slotCount];
        target.cooldownSeconds[page] = new short[slotCount];
        target.cooldownElapsed[page] = new long[slotCount];
        target.visible[page] = new boolean[slotCount];

        // The defaults are written first so that any slots past the source length stay empty. For
        // example, a slotCounts of 30 with a 25-slot source would leave slots 25 to 29 empty.
        for (int i = 0; i < slotCount; i++) {
            target.itemIds[page][i] = -1;
            target.itemNames[page][i] = null;
            target.colorCodes[page][i] = -1;
            target.quantities[page][i] = -1;
            target.stackCounts[page][i] = -1;
            target.locked[page][i] = false;
            target.sortKeys[page][i] = -1;
            target.itemIconIds[page][i] = -1;
            target.cooldownStart[page][i] = -1L;
            target.expireTime[page][i] = -1L;
            target.timestamps[page][i] = -1L;
            target.tooltips[page][i] = null;
            target.labels[page][i] = null;
            target.rarities[page][i] = -1;
            target.equipped[page][i] = false;
            target.disabled[page][i] = false;
            target.hidden[page][i] = false;
            target.levels[page][i] = -1;
            target.pinned[page][i] = false;
            target.durabilities[page][i] = -1;
            target.owners[page][i] = "0";
            target.weights[page][i] = 0;
            target.tiers[page][i] = 0;
            target.groups[page][i] = 0;
            target.cooldownSeconds[page][i] = 0;
            target.cooldownElapsed[page][i] = 0L;
            target.visible[page][i] = false;
        }

        // The copy is element by element into new arrays, so target and source never share a page
        // array, and later edits to one grid do not show in the other.
        System.arraycopy(source.itemIds[page], 0, target.itemIds[page], 0, source.itemIds[page].length);
        System.arraycopy(source.itemNames[page], 0, target.itemNames[page], 0, source.itemNames[page].length);
        System.arraycopy(source.colorCodes[page], 0, target.colorCodes[page], 0, source.colorCodes[page].length);
        System.arraycopy(source.quantities[page], 0, target.quantities[page], 0, source.quantities[page].length);
        System.arraycopy(source.stackCounts[page], 0, target.stackCounts[page], 0, source.stackCounts[page].length);
        System.arraycopy(source.locked[page], 0, target.locked[page], 0, source.locked[page].length);
        System.arraycopy(source.sortKeys[page], 0, target.sortKeys[page], 0, source.sortKeys[page].length);
        System.arraycopy(source.itemIconIds[page], 0, target.itemIconIds[page], 0, source.itemIconIds[page].length);
        System.arraycopy(source.cooldownStart[page], 0, target.cooldownStart[page], 0, source.cooldownStart[page].length);
        System.arraycopy(source.expireTime[page], 0, target.expireTime[page], 0, source.expireTime[page].length);
        System.arraycopy(source.timestamps[page], 0, target.timestamps[page], 0, source.timestamps[page].length);
        System.arraycopy(source.tooltips[page], 0, target.tooltips[page], 0, source.tooltips[page].length);
        System.arraycopy(source.labels[page], 0, target.labels[page], 0, source.labels[page].length);
        System.arraycopy(source.rarities[page], 0, target.rarities[page], 0, source.rarities[page].length);
        System.arraycopy(source.equipped[page], 0, target.equipped[page], 0, source.equipped[page].length);
        System.arraycopy(source.disabled[page], 0, target.disabled[page], 0, source.disabled[page].length);
        System.arraycopy(source.hidden[page], 0, target.hidden[page], 0, source.hidden[page].length);
        System.arraycopy(source.levels[page], 0, target.levels[page], 0, source.levels[page].length);
        System.arraycopy(source.pinned[page], 0, target.pinned[page], 0, source.pinned[page].length);
        System.arraycopy(source.durabilities[page], 0, target.durabilities[page], 0, source.durabilities[page].length);
        System.arraycopy(source.owners[page], 0, target.owners[page], 0, source.owners[page].length);
        System.arraycopy(source.weights[page], 0, target.weights[page], 0, source.weights[page].length);
        System.arraycopy(source.tiers[page], 0, target.tiers[page], 0, source.tiers[page].length);
        System.arraycopy(source.groups[page], 0, target.groups[page], 0, source.groups[page].length);
        System.arraycopy(source.cooldownSeconds[page], 0, target.cooldownSeconds[page], 0, source.cooldownSeconds[page].length);
        System.arraycopy(source.cooldownElapsed[page], 0, target.cooldownElapsed[page], 0, source.cooldownElapsed[page].length);
        System.arraycopy(source.visible[page], 0, target.visible[page], 0, source.visible[page].length);
    }

    /**
     * Builds a new sideGrid and gives it a copy of all five pathGrid pages. pathGrid must already
     * have five allocated pages, because copyPageData reads source.slotCounts and each array for
     * pages 0 to 4.
     */
    public static void initDefaultPage() {
        PlayerCharacter.getInstance().sideGrid = new ItemGrid((byte)-1, (short)1, (short)1, (short)1, (short)1, (byte)0, null);
        PlayerCharacter.getInstance().sideGrid.allocatePages((byte)5);

        for (byte page = 0; page < 5; page++) {
            getInstance();
            copyPageData(page, PlayerCharacter.getInstance().sideGrid, PlayerCharacter.getInstance().pathGrid);
        }
    }

    /**
     * Mirrors the whole pack into one form's grid. All five pages are reallocated and copied and
     * the drag offsets are taken over. The view is then set up for the given page: its name label,
     * row count and scroll bar. Finally the slot action is rerun at the grid's current page and
     * cursor.
     */
    public final void copyPageState(ItemGrid target, ItemGrid source, byte page) {
        target.allocatePages((byte)5);

        for (int i = 0; i < 5; i++) {
            copyPageData((byte)i, target, source);
        }

        target.dragOffsetX = source.dragOffsetX;
        target.dragOffsetY = source.dragOffsetY;
        // On form type -1879048191 the two copied offsets are also handed to the widget at child 5
        // as a range.
        if (GameContext.gameState.currentForm != null && GameContext.gameState.currentForm.formType == -1879048191) {
            TextItem moneyItem = (TextItem)GameContext.gameState.currentForm.getChildren().elementAt(5);
            moneyItem.setRange(target.dragOffsetX, target.dragOffsetY);
        }

        getInstance();
        updatePageText(target.layout, target, page);
        // Rounds slots up to whole rows. With 7 columns, 25 slots give 3 full rows plus one
        // partial row, so pageCount is 4, while 21 slots give exactly 3. columns must not be 0.
        target.pageCount = (short)(target.slotCounts[page] % target.columns == 0 ? target.slotCounts[page] / target.columns : target.slotCounts[page] / target.columns + 1);
        target.createScrollBar();
        target.handleSlotAction(target, target.currentPage, target.cursor);
    }

    /**
     * Grows one pathGrid page to newSize slots. It allocates new arrays, fills them with the
     * empty-slot defaults and copies the old contents to the front. handlePacket checks before
     * calling that newSize is not below the current length, which keeps the copies in bounds.
     */
    private void resizePackSlots(byte page, short newSize) {
        PlayerCharacter.getInstance().pathGrid.slotCounts[page] = newSize;
        int[] newItemIds = new int[newSize];
        String[] newNames = new String[newSize];
        int[] newStuffInfo = new int[newSize];
        byte[] newStuffNum = new byte[newSize];
        byte[] newStuffNumMax = new byte[newSize];
        boolean[] newStuffNeLock = new boolean[newSize];
        int[] curStuffIdUseInfo = new int[newSize];
        short[] newStuffIconId = new short[newSize];
        long[] newStartTime = new long[newSize];
        long[] newEndTime = new long[newSize];
        long[] newStuffAddedTime = new long[newSize];
        String[] newStuffDescUnRead = new String[newSize];
        String[] newStuffDescRead = new String[newSize];
        byte[] newStuffQuality = new byte[newSize];
        boolean[] newStuffEquiped = new boolean[newSize];
        boolean[] newStuffNeUse = new boolean[newSize];
        boolean[] newStuffUnSee = new boolean[newSize];
        byte[] newStuffLevel = new byte[newSize];
        boolean[] newStuffLook = new boolean[newSize];
        byte[] newStuffScore = new byte[newSize];
        String[] newStuffOwner = new String[newSize];
        byte[] newStuffLife = new byte[newSize];
        byte[] newStuffNum1 = new byte[newSize];
        byte[] newStuffNum2 = new byte[newSize];
        short[] newStuffNum3 = new short[newSize];
        long[] newStuffNum4 = new long[newSize];
        boolean[] newStuffNum5 = new boolean[newSize];

        for (int i = 0; i < newSize; i++) {
            newItemIds[i] = -1;
            newNames[i] = null;
            newStuffInfo[i] = -1;
            newStuffNum[i] = -1;
            newStuffNumMax[i] = -1;
            newStuffNeLock[i] = false;
            curStuffIdUseInfo[i] = -1;
            newStuffIconId[i] = -1;
            newStartTime[i] = -1L;
            newEndTime[i] = -1L;
            newStuffAddedTime[i] = -1L;
            newStuffDescUnRead[i] = null;
            newStuffDescRead[i] = null;
            newStuffQuality[i] = -1;
            newStuffEquiped[i] = false;
            newStuffNeUse[i] = false;
            newStuffUnSee[i] = false;
            newStuffLevel[i] = -1;
            newStuffLook[i] = false;
            newStuffScore[i] = -1;
            newStuffOwner[i] = "0";
            newStuffLife[i] = 0;
            newStuffNum1[i] = 0;
            newStuffNum2[i] = 0;
            newStuffNum3[i] = 0;
            newStuffNum4[i] = 0L;
            newStuffNum5[i] = false;
        }

        // Each copy starts at index 0, so existing items keep their slot numbers and the new empty
        // slots are added at the end.
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.itemIds[page], 0, newItemIds, 0, PlayerCharacter.getInstance().pathGrid.itemIds[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.itemNames[page], 0, newNames, 0, PlayerCharacter.getInstance().pathGrid.itemNames[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.colorCodes[page], 0, newStuffInfo, 0, PlayerCharacter.getInstance().pathGrid.colorCodes[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.quantities[page], 0, newStuffNum, 0, PlayerCharacter.getInstance().pathGrid.quantities[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.stackCounts[page], 0, newStuffNumMax, 0, PlayerCharacter.getInstance().pathGrid.stackCounts[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.locked[page], 0, newStuffNeLock, 0, PlayerCharacter.getInstance().pathGrid.locked[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.sortKeys[page], 0, curStuffIdUseInfo, 0, PlayerCharacter.getInstance().pathGrid.sortKeys[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.itemIconIds[page], 0, newStuffIconId, 0, PlayerCharacter.getInstance().pathGrid.itemIconIds[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.cooldownStart[page], 0, newStartTime, 0, PlayerCharacter.getInstance().pathGrid.cooldownStart[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.expireTime[page], 0, newEndTime, 0, PlayerCharacter.getInstance().pathGrid.expireTime[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.timestamps[page], 0, newStuffAddedTime, 0, PlayerCharacter.getInstance().pathGrid.timestamps[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.tooltips[page], 0, newStuffDescUnRead, 0, PlayerCharacter.getInstance().pathGrid.tooltips[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.labels[page], 0, newStuffDescRead, 0, PlayerCharacter.getInstance().pathGrid.labels[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.rarities[page], 0, newStuffQuality, 0, PlayerCharacter.getInstance().pathGrid.rarities[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.equipped[page], 0, newStuffEquiped, 0, PlayerCharacter.getInstance().pathGrid.equipped[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.disabled[page], 0, newStuffNeUse, 0, PlayerCharacter.getInstance().pathGrid.disabled[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.hidden[page], 0, newStuffUnSee, 0, PlayerCharacter.getInstance().pathGrid.hidden[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.levels[page], 0, newStuffLevel, 0, PlayerCharacter.getInstance().pathGrid.levels[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.pinned[page], 0, newStuffLook, 0, PlayerCharacter.getInstance().pathGrid.pinned[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.durabilities[page], 0, newStuffScore, 0, PlayerCharacter.getInstance().pathGrid.durabilities[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.owners[page], 0, newStuffOwner, 0, PlayerCharacter.getInstance().pathGrid.owners[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.weights[page], 0, newStuffLife, 0, PlayerCharacter.getInstance().pathGrid.weights[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.tiers[page], 0, newStuffNum1, 0, PlayerCharacter.getInstance().pathGrid.tiers[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.groups[page], 0, newStuffNum2, 0, PlayerCharacter.getInstance().pathGrid.groups[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.cooldownSeconds[page], 0, newStuffNum3, 0, PlayerCharacter.getInstance().pathGrid.cooldownSeconds[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.cooldownElapsed[page], 0, newStuffNum4, 0, PlayerCharacter.getInstance().pathGrid.cooldownSeconds[page].length);
        System.arraycopy(PlayerCharacter.getInstance().pathGrid.visible[page], 0, newStuffNum5, 0, PlayerCharacter.getInstance().pathGrid.visible[page].length);
        // The new arrays replace the old ones only after all the copies are done, so no reader
        // sees a page where some fields have the new size and others the old.
        PlayerCharacter.getInstance().pathGrid.itemIds[page] = newItemIds;
        PlayerCharacter.getInstance().pathGrid.itemNames[page] = newNames;
        PlayerCharacter.getInstance().pathGrid.colorCodes[page] = newStuffInfo;
        PlayerCharacter.getInstance().pathGrid.quantities[page] = newStuffNum;
        PlayerCharacter.getInstance().pathGrid.stackCounts[page] = newStuffNumMax;
        PlayerCharacter.getInstance().pathGrid.locked[page] = newStuffNeLock;
        PlayerCharacter.getInstance().pathGrid.sortKeys[page] = curStuffIdUseInfo;
        PlayerCharacter.getInstance().pathGrid.itemIconIds[page] = newStuffIconId;
        PlayerCharacter.getInstance().pathGrid.cooldownStart[page] = newStartTime;
        PlayerCharacter.getInstance().pathGrid.expireTime[page] = newEndTime;
        PlayerCharacter.getInstance().pathGrid.timestamps[page] = newStuffAddedTime;
        PlayerCharacter.getInstance().pathGrid.tooltips[page] = newStuffDescUnRead;
        PlayerCharacter.getInstance().pathGrid.labels[page] = newStuffDescRead;
        PlayerCharacter.getInstance().pathGrid.rarities[page] = newStuffQuality;
        PlayerCharacter.getInstance().pathGrid.equipped[page] = newStuffEquiped;
        PlayerCharacter.getInstance().pathGrid.disabled[page] = newStuffNeUse;
        PlayerCharacter.getInstance().pathGrid.hidden[page] = newStuffUnSee;
        PlayerCharacter.getInstance().pathGrid.levels[page] = newStuffLevel;
        PlayerCharacter.getInstance().pathGrid.pinned[page] = newStuffLook;
        PlayerCharacter.getInstance().pathGrid.durabilities[page] = newStuffScore;
        PlayerCharacter.getInstance().pathGrid.owners[page] = newStuffOwner;
        PlayerCharacter.getInstance().pathGrid.weights[page] = newStuffLife;
        PlayerCharacter.getInstance().pathGrid.tiers[page] = newStuffNum1;
        PlayerCharacter.getInstance().pathGrid.groups[page] = newStuffNum2;
        PlayerCharacter.getInstance().pathGrid.cooldownSeconds[page] = newStuffNum3;
        PlayerCharacter.getInstance().pathGrid.cooldownElapsed[page] = newStuffNum4;
        PlayerCharacter.getInstance().pathGrid.visible[page] = newStuffNum5;
        // Only form type -1879048191 mirrors the pack through child 3 here. Other open forms are
        // not refreshed by a resize.
        if (GameContext.gameState.currentForm != null && GameContext.gameState.currentForm.formType == -1879048191) {
            refreshAllPages(3);
        }
    }

    /**
     * Walks the first five forms on formStack and calls copyPageState on the grid at gridIndex in
     * each one, passing the loop index as the page to show. Form i therefore shows pack page i.
     * The stack must hold at least five forms, each with an ItemGrid at gridIndex.
     */
    public final void refreshAllPages(int gridIndex) {
        for (int i = 0; i < 5; i++) {
            UiForm form = (UiForm)GameContext.gameState.formStack.elementAt(i);
            ItemGrid grid = (ItemGrid)form.getChildren().elementAt(gridIndex);
            copyPageState(grid, PlayerCharacter.getInstance().pathGrid, (byte)i);
        }
    }

    /**
     * Turns a pack menu choice into a request for the slot under the cursor of the grid at child
     * 3. Most branches queue a packet and set waitingReply. 589829 only marks the grid, and 589830
     * asks for confirmation first.
     */
    public final void handleItemAction(UiForm form, int actionId) {
        ItemGrid grid = (ItemGrid)form.getChildren().elementAt(3);
        PacketWriter writer;
        switch (actionId) {
        case 589828:
        case 589843:
            // The request is sent only when the slot's cooldownElapsed is 0. Otherwise the choice
            // does nothing and waitingReply is left as it was.
            if (grid.cooldownElapsed[grid.currentPage][grid.cursor] == 0L) {
                writer = new PacketWriter(actionId);
                writer.writeByte(grid.currentPage);
                writer.writeShort(grid.cursor);
                writer.writeInt(grid.itemIds[grid.currentPage][grid.cursor]);
                writer.writeByte(grid.stackCounts[grid.currentPage][grid.cursor]);
                NetworkClient.getInstance().queueMessage(writer);
                if (actionId == 589828) {
                    // The item id divided by 10000 gives its prefix group; for example, id
                    // 12520037 has prefix 1252. For the five prefixes checked here, the slot is
                    // remembered and MenuBuilder.pushForm is called, so handleItemCommand can
                    // later send this item together with a chosen target.
                    if (grid.itemIds[grid.currentPage][grid.cursor] / 10000 == 1252) {
                        this.selectedPage = grid.currentPage;
                        this.selectedSlot = grid.cursor;
                        this.selectedItemId = grid.itemIds[grid.currentPage][grid.cursor];
                        MenuBuilder.pushForm();
                    } else if (grid.itemIds[grid.currentPage][grid.cursor] / 10000 == 1253) {
                        this.selectedPage = grid.currentPage;
                        this.selectedSlot = grid.cursor;
                        this.selectedItemId = grid.itemIds[grid.currentPage][grid.cursor];
                        MenuBuilder.pushForm();
                    } else if (grid.itemIds[grid.currentPage][grid.cursor] / 10000 == 1502) {
                        this.selectedPage = grid.currentPage;
                        this.selectedSlot = grid.cursor;
                        this.selectedItemId = grid.itemIds[grid.currentPage][grid.cursor];
                        MenuBuilder.pushForm();
                    } else if (grid.itemIds[grid.currentPage][grid.cursor] / 10000 == 1223) {
                        this.selectedPage = grid.currentPage;
                        this.selectedSlot = grid.cursor;
                        this.selectedItemId = grid.itemIds[grid.currentPage][grid.cursor];
                        MenuBuilder.pushForm();
                    } else if (grid.itemIds[grid.currentPage][grid.cursor] / 10000 == 1503) {
                        this.selectedPage = grid.currentPage;
                        this.selectedSlot = grid.cursor;
                        this.selectedItemId = grid.itemIds[grid.currentPage][grid.cursor];
                        MenuBuilder.pushForm();
                    }
                }

                // Set after the packet is queued, for 589843 as well as 589828.
                GameContext.waitingReply = true;
            }
            break;
        case 589829:
            // No packet is sent. The grid records the action along with the source page and slot,
            // to be read later by code that works on the grid.
            grid.pendingAction = 589829;
            grid.cursorSlot = grid.cursor;
            grid.cursorPage = grid.currentPage;
            break;
        case 589830:
            // The slot's page, cursor, id and stack count are packed into a ByteStream and passed
            // to the confirmation box with listener id 589830. Nothing is sent at this point.
            ByteStream data = new ByteStream();
            data.writeByte(grid.currentPage);
            data.writeShort(grid.cursor);
            data.writeInt(grid.itemIds[grid.currentPage][grid.cursor]);
            data.writeByte(grid.stackCounts[grid.currentPage][grid.cursor]);
            MessageBox.showWithListener((byte)0, (byte)2, "确定要删除此物品吗？", "确定", "取消", 589830, 0, data);
            break;
        case 589831:
            // Sends only the current page index.
            writer = new PacketWriter(actionId);
            writer.writeByte(grid.currentPage);
            NetworkClient.getInstance().queueMessage(writer);
            GameContext.waitingReply = true;
            break;
        case 589832:
            grid = (ItemGrid)form.getChildren().elementAt(3);
            byte page = grid.currentPage;
            short slot = grid.cursor;
            int itemId = grid.itemIds[page][slot];
            writer = new PacketWriter(actionId);
            writer.writeByte(page);
            writer.writeShort(slot);
            writer.writeInt(itemId);
            NetworkClient.getInstance().queueMessage(writer);
            GameContext.waitingReply = true;
            break;
        case 589833:
            // The field order differs from 589832: the item id comes first, then the page and the
            // slot.
            writer = new PacketWriter(actionId);
            writer.writeInt(grid.itemIds[grid.currentPage][grid.cursor]);
            writer.writeByte(grid.currentPage);
            writer.writeShort(grid.cursor);
            NetworkClient.getInstance().queueMessage(writer);
            GameContext.waitingReply = true;
            break;
        case 589839:
            grid = (ItemGrid)form.getChildren().elementAt(3);
            page = grid.currentPage;
            slot = grid.cursor;
            itemId = grid.itemIds[page][slot];
            // An owners value of exactly "7" closes the forms before the request: closeRequested
            // is set, pushForm is called and the form stack is emptied. The request is sent in
            // both cases, with a leading byte 1.
            if (grid.owners[page][slot].equals("7")) {
                this.closeRequested = true;
                MenuBuilder.pushForm();
                GameContext.gameState.formStack.removeAllElements();
            }

            writer = new PacketWriter(actionId);
            writer.writeByte((byte)1);
            writer.writeByte(page);
            writer.writeShort(slot);
            writer.writeInt(itemId);
            NetworkClient.getInstance().queueMessage(writer);
            GameContext.waitingReply = true;
        }

    }

    /**
     * Points grid.tooltip at the name label of form 786433 (child 3) or form 851973 (child 6),
     * then writes the name of the cursor slot on the given page. Other form types keep whatever
     * tooltip the grid already had, and a null tooltip ends the call. An empty slot, with id -1 or
     * a null name, shows an empty string. A colorCodes value of -1 leaves the color unchanged.
     */
    public static void updatePageText(UiForm form, ItemGrid grid, byte page) {
        switch (form.formType) {
        case 786433:
            grid.tooltip = (TextItem)form.getChildren().elementAt(3);
            break;
        case 851973:
            grid.tooltip = (TextItem)form.getChildren().elementAt(6);
        }

        if (grid.tooltip == null) {
            return;
        }

        String itemName = grid.itemNames[page][grid.cursor] != null && grid.itemIds[page][grid.cursor] != -1 ? grid.itemNames[page][grid.cursor] : "";
        if (grid.colorCodes[page][grid.cursor] != -1) {
            grid.tooltip.setTextColor(Integer.parseInt(GameData.qualityColors[grid.colorCodes[page][grid.cursor]], 16));
        }

        grid.tooltip.setText(itemName);
    }

    /**
     * Rebuilds the grid's context menu for one slot. A new MenuBuilder replaces the old listener,
     * then entries from GameData tables are added according to the page. An empty slot gets the
     * sort menu on any page. On form 786433 a filled slot gets ItemMenuHandler's menu instead.
     * Pages above 4 leave the new menu with no entries.
     */
    public static void updateSlotIcon(ItemGrid grid, byte page, short itemIndex) {
        grid.listener = new MenuBuilder(grid);
        if (grid.itemIds[page][itemIndex] != -1) {
            switch (page) {
            case 0:
                if (GameContext.gameState.currentForm.formType == 786433) {
                    ItemMenuHandler.getInstance().buildItemMenu(grid, page, itemIndex);
                    break;
                }

                grid.listener.addItemsWithKinds(GameData.itemMenuLabels, GameData.itemMenuIds, GameData.itemMenuTypes);
                // Items whose id divided by 10000 is 119, for example 1190005, lose menu entry 2.
                if (grid.itemIds[grid.currentPage][grid.cursor] / 10000 == 119) {
                    grid.listener.removeItem(2);
                }
                break;
            case 1:
                if (GameContext.gameState.currentForm.formType == 786433) {
                    ItemMenuHandler.getInstance().buildItemMenu(grid, page, itemIndex);
                    break;
                }

                grid.listener.addItemsWithKinds(GameData.useMenuLabels, GameData.useMenuIds, GameData.useMenuTypes);
                break;
            case 2:
                if (GameContext.gameState.currentForm.formType == 786433) {
                    ItemMenuHandler.getInstance().buildItemMenu(grid, page, itemIndex);
                    break;
                }

                grid.listener.addItemsWithKinds(GameData.bagMenuLabels, GameData.bagMenuIds, GameData.bagMenuTypes);
                break;
            case 3:
                if (GameContext.gameState.currentForm.formType == 786433) {
                    ItemMenuHandler.getInstance().buildItemMenu(grid, page, itemIndex);
                    break;
                }

                grid.listener.addItemsWithKinds(GameData.useMenuLabels, GameData.useMenuIds, GameData.useMenuTypes);
                // On page 3, a slot whose visible flag is false loses entry 1. An owners string
                // that contains "6" anywhere then loses entry 0 and gains an entry for action
                // 589843. Removing index 1 before index 0 keeps the second removal from hitting a
                // shifted entry.
                if (!grid.visible[page][itemIndex]) {
                    grid.listener.removeItem(1);
                }

                if (grid.owners[page][itemIndex].indexOf("6") >= 0) {
                    grid.listener.removeItem(0);
                    grid.listener.addItemWithKind("查看礼包", 589843, (byte)2);
                }
                break;
            case 4:
                if (GameContext.gameState.currentForm.formType == 786433) {
                    ItemMenuHandler.getInstance().buildItemMenu(grid, page, itemIndex);
                } else {
                    grid.listener.addItemsWithKinds(GameData.equipMenuLabels, GameData.equipMenuIds, GameData.equipMenuTypes);
                }
            }
        } else {
            grid.listener.addItemsWithKinds(GameData.sortMenuLabels, GameData.sortMenuIds, GameData.sortMenuTypes);
        }

    }

    /**
     * Compacts pack page 0 into grid page 0. Items with an id above 0 are copied in order, and
     * spriteIds records each one's original pack slot. Example: pack ids [-1, 500, -1, 700] fill
     * grid slots 0 and 1, with spriteIds 1 and 3.
     */
    public static void rebuildPackList(ItemGrid grid, byte currentPage) {
        short newSlotCount = 0;

        int n;
        for (n = 0; n < PlayerCharacter.getInstance().pathGrid.itemIds[0].length; n++) {
            if (PlayerCharacter.getInstance().pathGrid.itemIds[0][n] > 0) {
                newSlotCount++;
            }
        }

        // The grid keeps its slot count if that is already large enough, and otherwise grows to
        // the item count. allocateSlots is called in both cases.
        if (grid.slotCounts[0] >= newSlotCount) {
            grid.allocateSlots(grid.slotCounts[0]);
        } else {
            grid.allocateSlots(newSlotCount);
            grid.slotCounts[0] = newSlotCount;
        }

        n = 0;

        // Ten pack fields plus spriteIds are copied. The grid's other arrays keep whatever
        // allocateSlots left in them.
        for (int i = 0; i < PlayerCharacter.getInstance().pathGrid.itemIds[0].length; i++) {
            if (PlayerCharacter.getInstance().pathGrid.itemIds[0][i] > 0) {
                grid.itemIds[0][n] = PlayerCharacter.getInstance().pathGrid.itemIds[0][i];
                grid.itemIconIds[0][n] = PlayerCharacter.getInstance().pathGrid.itemIconIds[0][i];
                grid.itemNames[0][n] = PlayerCharacter.getInstance().pathGrid.itemNames[0][i];
                grid.colorCodes[0][n] = PlayerCharacter.getInstance().pathGrid.colorCodes[0][i];
                grid.stackCounts[0][n] = PlayerCharacter.getInstance().pathGrid.stackCounts[0][i];
                grid.quantities[0][n] = PlayerCharacter.getInstance().pathGrid.quantities[0][i];
                grid.tooltips[0][n] = PlayerCharacter.getInstance().pathGrid.tooltips[0][i];
                grid.labels[0][n] = PlayerCharacter.getInstance().pathGrid.labels[0][i];
                grid.durabilities[0][n] = PlayerCharacter.getInstance().pathGrid.durabilities[0][i];
                grid.owners[0][n] = PlayerCharacter.getInstance().pathGrid.owners[0][i];
                grid.spriteIds[0][n] = (short)i;
                n++;
            }
        }

        // Same rounding up to whole rows as in copyPageState, based on the slot count chosen
        // above.
        grid.pageCount = (short)(grid.slotCounts[0] % grid.columns == 0 ? grid.slotCounts[0] / grid.columns : grid.slotCounts[0] / grid.columns + 1);
        grid.createScrollBar();
    }

    /**
     * Places a name bubble over the grid's cursor cell when child 4 of the current form is an
     * ItemGrid. A null or empty name sets the bubble to null. Once created, the bubble object is
     * reused and only moved and retitled.
     */
    public static void showItemTip(byte page, ItemGrid grid) {
        FocusableWidget element = (FocusableWidget)GameContext.gameState.currentForm.getChildren().elementAt(4);
        if (element instanceof ItemGrid) {
            String name = grid.itemNames[0][grid.cursor];
            if (name != null && !name.equals("")) {
                // bubble position follows the cursor cell in a 7-column grid
                int x = grid.posX + grid.cursor % 7 * ((grid.paddingX << 1) + 16) + (grid.paddingX >> 1) - 4;
                // The row is cursor / 7 minus the scroll row. With paddingY 4, cursor 9 and
                // scrollRow 0, y = posY + 1*24 + 8 - 12 = posY + 20.
                int y = grid.posY + (grid.cursor / 7 - grid.scrollRow) * ((grid.paddingY << 1) + 16) + (grid.paddingY << 1) - 12;
                if (GameContext.gameState.tooltip == null) {
                    GameContext.gameState.tooltip = new SpeechBubble(x, y, 0, 0, name);
                } else {
                    GameContext.gameState.tooltip.setX(x);
                    GameContext.gameState.tooltip.setY(y);
                    GameContext.gameState.tooltip.setWidth(0);
                    GameContext.gameState.tooltip.setHeight(0);
                    GameContext.gameState.tooltip.setText(name);
                }
            } else {
                GameContext.gameState.tooltip = null;
            }

            // Only these three form types color the bubble, using the slot's quality color parsed
            // as hex. The colorCodes value is used as an index into qualityColors.
            if ((GameContext.gameState.currentForm.formType == 589838 || GameContext.gameState.currentForm.formType == 589845 || GameContext.gameState.currentForm.formType == 1310730)
                    && GameContext.gameState.tooltip != null) {
                GameContext.gameState.tooltip.setColor(Integer.parseInt(GameData.qualityColors[grid.colorCodes[0][grid.cursor]], 16));
            }
        }
    }

    /**
     * Sends a craft request for the target slot of the grid at child 4 of the element's form. For
     * the first group, the source item comes from the header's items vector. For 589845, a
     * confirmation box with listener id -1879048189 is shown instead and nothing is sent.
     */
    public static void handleCraftAction(FocusableWidget element, int actionId) {
        UiForm form = element.layout;
        switch (actionId) {
        case 589837:
        case 589838:
        case 589841:
        case 589845:
        case 1310726:
        case 1310729:
        case 1310730: {
            if (actionId == 589845) {
                MessageBox.show((byte)0, (byte)0,
                        "\u91cd\u65b0\u70bc\u5236\u88c5\u5907\u5c5e\u6027\uff0c\u4f1a\u4f7f\u5df2\u6ce8\u7684\u9b42\u9b44\u548c\u9b42\u9b44\u7b49\u7ea7\u6d88\u5931\uff0c\u9b42\u9b44\u6570\u4f1a\u91cd\u65b0\u968f\u673a\u751f\u6210\uff0c\u9700\u8981\u91cd\u65b0\u6ce8\u9b42\u3002\u70bc\u5316\u7b49\u7ea7\u548c\u5b9d\u77f3\u5747\u4f1a\u4fdd\u7559\uff0c\u662f\u5426\u7ee7\u7eed\uff1f",
                        "确定", "取消", -1879048189, 0);
                return;
            }

            TextField2 header = (TextField2)form.getChildren().elementAt(2);
            // The header's items must hold an Integer, a Byte and a Short at positions 0 to 2. Any
            // other boxed type there makes these casts throw.
            int sourceId = (Integer)header.items.elementAt(0);
            byte sourcePage = (Byte)header.items.elementAt(1);
            short sourceSlot = (Short)header.items.elementAt(2);
            ItemGrid grid = (ItemGrid)form.getChildren().elementAt(4);
            PacketWriter writer = new PacketWriter(actionId);
            // Action 1310730 calls pushForm first and sends zeros in place of the three source
            // fields.
            if (actionId == 1310730) {
                MenuBuilder.pushForm();
                writer.writeInt(0);
                writer.writeByte((byte)0);
                writer.writeShort((short)0);
            } else {
                writer.writeInt(sourceId);
                writer.writeByte(sourcePage);
                writer.writeShort(sourceSlot);
            }

            // The target is sent as the item id, page byte 0 and the spriteIds value.
            // rebuildPackList and filterPackList fill spriteIds with the pack slot index.
            writer.writeInt(grid.itemIds[grid.currentPage][grid.cursor]);
            writer.writeByte((byte)0);
            writer.writeShort(grid.spriteIds[grid.currentPage][grid.cursor]);
            NetworkClient.getInstance().queueMessage(writer);
            GameContext.waitingReply = true;
            break;
        }
        case 589839: {
            // The fields are 1, 0, the pack slot from spriteIds and the item id. An item whose id
            // prefix is 119 also closes the forms after the packet is queued.
            ItemGrid grid = (ItemGrid)form.getChildren().elementAt(4);
            PacketWriter writer = new PacketWriter(actionId);
            writer.writeByte((byte)1);
            writer.writeByte((byte)0);
            writer.writeShort(grid.spriteIds[grid.currentPage][grid.cursor]);
            writer.writeInt(grid.itemIds[grid.currentPage][grid.cursor]);
            NetworkClient.getInstance().queueMessage(writer);
            GameContext.waitingReply = true;
            if (grid.itemIds[grid.currentPage][grid.cursor] / 10000 == 119) {
                MenuBuilder.pushForm();
                GameContext.gameState.formStack.removeAllElements();
            }
            break;
        }
        }
    }

    /**
     * Works like rebuildPackList but skips owners "7" and groups the copies by filter. For each
     * filter value in turn, every page 0 item whose colorCode equals it is appended. Example:
     * filters {2, 1} list every code-2 item before any code-1 item. The grid is sized for every
     * eligible item, not only the ones that match.
     */
    public static void filterPackList(ItemGrid grid, byte page, byte[] filters) {
        short n = 0;

        int count;
        int i;
        for (count = 0; count < PlayerCharacter.getInstance().pathGrid.itemIds[0].length; count++) {
            if (PlayerCharacter.getInstance().pathGrid.itemIds[0][count] > 0 && !PlayerCharacter.getInstance().pathGrid.owners[0][count].equals("7")) {
                n++;
            }
        }

        if (grid.slotCounts[0] >= n) {
            grid.allocateSlots(grid.slotCounts[0]);
        } else {
            grid.allocateSlots(n);
            grid.slotCounts[0] = n;
        }

        n = 0;

        for (count = 0; count < filters.length; count++) {
            for (i = 0; i < PlayerCharacter.getInstance().pathGrid.itemIds[0].length; i++) {
                if (PlayerCharacter.getInstance().pathGrid.itemIds[0][i] > 0 && !PlayerCharacter.getInstance().pathGrid.owners[0][i].equals("7") && PlayerCharacter.getInstance().pathGrid.colorCodes[0][i] == filters[count]) {
                    grid.itemIds[0][n] = PlayerCharacter.getInstance().pathGrid.itemIds[0][i];
                    grid.itemIconIds[0][n] = PlayerCharacter.getInstance().pathGrid.itemIconIds[0][i];
                    grid.itemNames[0][n] = PlayerCharacter.getInstance().pathGrid.itemNames[0][i];
                    grid.colorCodes[0][n] = PlayerCharacter.getInstance().pathGrid.colorCodes[0][i];
                    grid.stackCounts[0][n] = PlayerCharacter.getInstance().pathGrid.stackCounts[0][i];
                    grid.quantities[0][n] = PlayerCharacter.getInstance().pathGrid.quantities[0][i];
                    grid.tooltips[0][n] = PlayerCharacter.getInstance().pathGrid.tooltips[0][i];
                    grid.labels[0][n] = PlayerCharacter.getInstance().pathGrid.labels[0][i];
                    grid.durabilities[0][n] = PlayerCharacter.getInstance().pathGrid.durabilities[0][i];
                    grid.owners[0][n] = PlayerCharacter.getInstance().pathGrid.owners[0][i];
                    grid.spriteIds[0][n] = (short)i;
                    n++;
                }
            }
        }

        grid.pageCount = (short)(grid.slotCounts[0] % grid.columns == 0 ? grid.slotCounts[0] / grid.columns : grid.slotCounts[0] / grid.columns + 1);
        grid.createScrollBar();
    }

    /**
     * Reads a sparse page. First comes a size, where a negative value ends the call. Then a count
     * of entries follows, each with slot index, id, name, icon and color. Last come size mark
     * bytes. A bad slot index ends the call before the marks are read, so highlighted is not set.
     */
    public static void readPackPage(ByteStream reader, ItemGrid grid, byte page) {
        short bitsetSize = reader.readShort();
        if (bitsetSize < 0) {
            return;
        }
        grid.setPageSize(bitsetSize, (byte)0);
        grid.emptyMarks = new byte[bitsetSize];
        short slotCount = reader.readShort();
        // slotWidths[0] receives the entry count, not the page size.
        grid.slotWidths[0] = slotCount;

        for (short indices = 0; indices < slotCount; ++indices) {
            short slotIndex = reader.readShort();
            if (!isSlotInRange(grid, 0, slotIndex)) {
                return;
            }
            grid.itemIds[0][slotIndex] = reader.readInt();
            grid.itemNames[0][slotIndex] = reader.readUTF2();
            grid.itemIconIds[0][slotIndex] = reader.readShort();
            grid.colorCodes[0][slotIndex] = reader.readInt();
        }

        for (short mark = 0; mark < bitsetSize; ++mark) {
            grid.emptyMarks[mark] = reader.readByte();
        }

        grid.highlighted = true;
    }

    /**
     * Same layout as readPackPage without the color int per entry. It also turns off counts, sets
     * the item icon from Assets and marks the UI busy, but only after all entries and marks have
     * been read.
     */
    public static void readShopPage(ByteStream reader, ItemGrid grid, byte page) {
        short bitsetSize = reader.readShort();
        if (bitsetSize < 0) {
            return;
        }
        grid.setPageSize(bitsetSize, (byte)0);
        grid.emptyMarks = new byte[bitsetSize];
        short slotCount = reader.readShort();
        grid.slotWidths[0] = slotCount;

        for (short item = 0; item < slotCount; ++item) {
            short slotIndex = reader.readShort();
            if (!isSlotInRange(grid, 0, slotIndex)) {
                return;
            }
            grid.itemIds[0][slotIndex] = reader.readInt();
            grid.itemNames[0][slotIndex] = reader.readUTF2();
            grid.itemIconIds[0][slotIndex] = reader.readShort();
        }

        for (short mark = 0; mark < bitsetSize; ++mark) {
            grid.emptyMarks[mark] = reader.readByte();
        }

        grid.showCount = false;
        grid.highlighted = true;
        grid.itemIcon = Assets.getInstance().itemIcon;
        GameContext.gameState.uiBusy = true;
    }

    /**
     * Reads a list whose entries carry a size short before the slot index. Sizes are kept in
     * grid.sizes per slot and later sent by handleItemCommand. A negative entry count returns
     * after setPageSize has already run.
     */
    public final void readSlotList(ByteStream reader, ItemGrid grid, byte page) {
        grid.setPageSize(reader.readShort(), (byte)0);
        short slotCount = reader.readShort();
        if (slotCount < 0) {
            return;
        }
        // sizes is rebuilt to the current length of itemIds[0], or to 0 when that page is null, so
        // it lines up slot for slot with the items.
        grid.sizes = new short[grid.itemIds[0] == null ? 0 : grid.itemIds[0].length];
        grid.slotWidths[0] = slotCount;

        for (short slots = 0; slots < slotCount; ++slots) {
            short size = reader.readShort();
            short slotIndex = reader.readShort();
            if (!isSlotInRange(grid, 0, slotIndex)) {
                return;
            }
            grid.sizes[slotIndex] = size;
            grid.itemIds[0][slotIndex] = reader.readInt();
            grid.itemNames[0][slotIndex] = reader.readUTF2();
            grid.itemIconIds[0][slotIndex] = reader.readShort();
            grid.colorCodes[0][slotIndex] = reader.readInt();
        }

        // pendingType is read only when every entry passed the range check. An early return leaves
        // the previous value in place.
        this.pendingType = reader.readByte();
        // With at least one entry, slot 0's name and quality color are shown on the grid's
        // tooltip, which must already be set.
        if (slotCount > 0) {
            grid.tooltip.setTextColor(Integer.parseInt(GameData.qualityColors[grid.colorCodes[0][0]], 16));
            grid.tooltip.setText(grid.itemNames[0][0]);
        }

    }

    /**
     * Acts only while key 196608 is down, and only for action 589846 on a form whose selectedIndex
     * is 186. Whichever of the grids at children 5 and 8 has focus, checked in that order, sends
     * its cursor item's id as request 589847. Nothing is sent for an empty slot.
     */
    public static void handleUseItem(int actionId) {
        if (GameContext.isKeyDown(196608)) {
            UiForm form;
            ItemGrid packGrid;
            ItemGrid gridB;
            PacketWriter writer;
            switch (actionId) {
            case 589846:
                if (GameContext.gameState.currentForm.selectedIndex == 186) {
                    form = GameContext.gameState.currentForm;
                    packGrid = (ItemGrid)form.getChildren().elementAt(5);
                    gridB = (ItemGrid)form.getChildren().elementAt(8);
                    if (packGrid.isFocused()) {
                        if (packGrid.itemIds[0][packGrid.cursor] != -1) {
                            writer = new PacketWriter(589847);
                            writer.writeInt(packGrid.itemIds[0][packGrid.cursor]);
                            NetworkClient.getInstance().queueMessage(writer);
                            GameContext.waitingReply = true;
                        }
                    } else if (gridB.isFocused() && gridB.itemIds[0][gridB.cursor] != -1) {
                        writer = new PacketWriter(589847);
                        writer.writeInt(gridB.itemIds[0][gridB.cursor]);
                        NetworkClient.getInstance().queueMessage(writer);
                        GameContext.waitingReply = true;
                    }
                }
            }
        }

    }

    /**
     * Sends the pick from the list at child 3 of the current form, as read by readSlotList.
     * Nothing is sent for an empty slot with id -1. The branches differ in what goes with the
     * picked id and its size: a fixed 1 and pendingType, the remembered source slot from
     * handleItemAction, or the layout's kind.
     */
    public final void handleItemCommand(int actionId) {
        ItemGrid grid;
        PacketWriter writer;
        switch (actionId) {
        case 589839:
            grid = (ItemGrid)GameContext.gameState.currentForm.getChildren().elementAt(3);
            if (grid.itemIds[0][grid.cursor] != -1) {
                writer = new PacketWriter(actionId);
                writer.writeByte((byte)1);
                writer.writeByte(this.pendingType);
                writer.writeShort(grid.sizes[grid.cursor]);
                writer.writeInt(grid.itemIds[0][grid.cursor]);
                NetworkClient.getInstance().queueMessage(writer);
                GameContext.waitingReply = true;
            }

            return;
        case 589856:
        case 589857:
        case 589858:
        case 589859:
        case 589860:
            grid = (ItemGrid)GameContext.gameState.currentForm.getChildren().elementAt(3);
            if (grid.itemIds[0][grid.cursor] != -1) {
                writer = new PacketWriter(actionId);
                // selectedPage, selectedSlot and selectedItemId come from the last use request
                // with a listed prefix. If no such request was made they are still 0.
                writer.writeByte(this.selectedPage);
                writer.writeShort(this.selectedSlot);
                writer.writeInt(this.selectedItemId);
                writer.writeByte(this.pendingType);
                writer.writeShort(grid.sizes[grid.cursor]);
                writer.writeInt(grid.itemIds[0][grid.cursor]);
                NetworkClient.getInstance().queueMessage(writer);
                GameContext.waitingReply = true;
            }

            return;
        case 1048600:
            grid = (ItemGrid)GameContext.gameState.currentForm.getChildren().elementAt(3);
            if (grid.itemIds[0][grid.cursor] != -1) {
                writer = new PacketWriter(actionId);
                writer.writeByte(grid.layout.kind);
                writer.writeShort(grid.sizes[grid.cursor]);
                writer.writeInt(grid.itemIds[0][grid.cursor]);
                NetworkClient.getInstance().queueMessage(writer);
                GameContext.waitingReply = true;
            }
        }

    }

    /**
     * For the six target actions on a filled cursor slot, sets the header label and builds a
     * two-entry menu. Entry 0 of the tables is followed by this action's entry; for example,
     * 589858 gives {0, 3}, which is code 589858. Other action ids do nothing.
     */
    public static void showItemMenu(int paramInt) {
        byte[] flags = null;
        TextField2 header = (TextField2)GameContext.gameState.currentForm.getChildren().elementAt(2);
        ItemGrid grid = (ItemGrid)GameContext.gameState.currentForm.getChildren().elementAt(3);
        switch (paramInt) {
        case 589856:
        case 589857:
        case 589858:
        case 589859:
        case 589860:
        case 1048600:
            if (grid.itemIds[0][grid.cursor] != -1) {
                header.setLeftLabel("操作");
                if (paramInt == 589856) {
                    flags = new byte[]{ 0, 1 };
                } else if (paramInt == 589857) {
                    flags = new byte[]{ 0, 2 };
                } else if (paramInt == 589858) {
                    flags = new byte[]{ 0, 3 };
                } else if (paramInt == 589859) {
                    flags = new byte[]{ 0, 4 };
                } else if (paramInt == 589860) {
                    flags = new byte[]{ 0, 5 };
                } else if (paramInt == 1048600) {
                    flags = new byte[]{ 0, 6 };
                }

                Draw.setupItemMenu(grid, flags, actionLabels, actionCodes, actionFlags);
                return;
            }

            // Reached only for an empty slot, since the filled case returns above. The header
            // label is cleared and the grid's listener is dropped.
            header.setLeftLabel("");
            if (grid.listener != null) {
                grid.listener = null;
            }
        }
    }
}
