/**
 * Runs the shop screen. onMessage reads a server list of shop slots into a private ItemGrid and
 * opens five UI panels. It then walks every form on the screen's form stack, copying the slots
 * into the shop grid and setting tab buttons, labels and icons, before refreshing the tooltip and
 * menu of the focused grid. A second message code fills a text reader for the item under a grid's
 * cursor instead. showItemTip builds the tooltip for a grid's cursor cell, buildItemMenu picks
 * that cell's menu entries by focused widget kind and form type, and onMenuAction turns a chosen
 * entry's code into a packet or a dialog.
 */
public final class ShopController {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ShopController instance = null;
    /**
     * Staging table filled by onMessage; only page 0 is written, and its arrays are copied into
     * on-screen grids of kind 3 in the same call.
     */
    private ItemGrid shopTable;

    public static ShopController getInstance() {
        if (instance == null) {
            instance = new ShopController();
        }
        return instance;
    }

    /**
     * The first two codes share one branch that loads the shop and differs only in panel ids, text
     * fields and the kind 5 button; the third code shows an item description and reads only one
     * string from the stream.
     */
    public final void onMessage(int code, ByteStream stream) {
        switch (code) {
            case -2145845247:
            case -2145845232: {
                // Wire order is label, short count, then count entries; the label later becomes
                // the caption of every Button2 on the form stack.
                String label = stream.readUTF2();
                ByteStream stream1 = stream;
                ShopController shop = this;
                // A new grid is built per message, so earlier shop contents are dropped rather
                // than merged.
                this.shopTable = new ItemGrid((byte) -1, (short) 1, (short) 1,
                        (short) 1, (short) 1, (byte) 0, null);
                short count = stream1.readShort();
                // Page 0 is allocated and sized before the loop, which writes into itemIds[0] and
                // its sibling arrays.
                shop.shopTable.allocatePages((byte) 1);
                shop.shopTable.setPageSize(count, (byte) 0);
                // Each entry is a slot index followed by the item fields; an id of -1 marks an empty slot
                for (int i = 0; i < count; i++) {
                    // The slot index comes from the stream rather than from i, so entries may
                    // arrive in any order; as a signed byte it can address at most 128 slots.
                    byte slot = stream1.readByte();
                    shop.shopTable.itemIds[0][slot] = stream1.readInt();
                    // Only non-empty slots carry the nine following fields; reading them for an
                    // empty slot would shift every later read in the stream.
                    if (shop.shopTable.itemIds[0][slot] != -1) {
                        shop.shopTable.itemNames[0][slot] = stream1.readUTF2();
                        shop.shopTable.colorCodes[0][slot] = stream1.readInt();
                        shop.shopTable.quantities[0][slot] = stream1.readByte();
                        shop.shopTable.stackCounts[0][slot] = stream1.readByte();
                        shop.shopTable.itemIconIds[0][slot] = stream1.readShort();
                        shop.shopTable.cooldownStart[0][slot] = stream1.readLong();
                        shop.shopTable.timestamps[0][slot] = stream1.readLong();
                        shop.shopTable.durabilities[0][slot] = stream1.readByte();
                        shop.shopTable.owners[0][slot] = stream1.readUTF2();
                    } else {
                        // Empty slots get sentinels: null name, -1 in each numeric field and owner
                        // "0".
                        shop.shopTable.itemNames[0][slot] = null;
                        shop.shopTable.colorCodes[0][slot] = -1;
                        shop.shopTable.quantities[0][slot] = -1;
                        shop.shopTable.stackCounts[0][slot] = -1;
                        shop.shopTable.itemIconIds[0][slot] = -1;
                        shop.shopTable.cooldownStart[0][slot] = -1L;
                        shop.shopTable.timestamps[0][slot] = -1L;
                        shop.shopTable.durabilities[0][slot] = -1;
                        shop.shopTable.owners[0][slot] = "0";
                    }
                }
                // Shows UI ids 34 through 38; the second argument depends on the code and matches
                // the form types that showItemTip and buildItemMenu compare against.
                for (int i = 0; i < 5; i++) {
                    switch (code) {
                        case -2145845247:
                            UiManager.getInstance().showUI((short) (i + 34), -201326591);
                            break;
                        case -2145845232:
                            UiManager.getInstance().showUI((short) (i + 34), -201326331);
                            break;
                    }
                }
                // The first stacked form becomes current before widgets are patched, so the
                // focusedItem reads after the loop refer to that form.
                GameContext.screen.currentForm = (UiForm) GameContext.screen.formStack.elementAt(0);
                // Each child of each stacked form is tested against every widget type below in
                // turn, not in an else chain.
                for (int i = 0; i < GameContext.screen.formStack.size(); i++) {
                    for (int j = 0; j < ((UiForm) GameContext.screen.formStack.elementAt(i)).getChildren().size(); j++) {
                        FocusableWidget widget;
                        if ((widget = (FocusableWidget) ((UiForm) GameContext.screen.formStack.elementAt(i)).getChildren().elementAt(j)) instanceof Button2) {
                            // At most five tabs are shown at once
                            if (GameContext.screen.formStack.size() > 5) {
                                Button2 button2 = (Button2) widget;
                                int count2 = GameContext.screen.formStack.size();
                                Button2 button21 = button2;
                                // itemCount holds the total number of stacked forms while
                                // visibleCount is capped at five; seven forms give 7 and 5, three
                                // forms give 3 and 3.
                                button2.itemCount = count2;
                                Button2 button22 = (Button2) widget;
                                int k = 5;
                                Button2 button23 = button22;
                                button22.visibleCount = (byte) k;
                            } else {
                                Button2 button2 = (Button2) widget;
                                int count2 = GameContext.screen.formStack.size();
                                Button2 button21 = button2;
                                button2.itemCount = count2;
                                Button2 button22 = (Button2) widget;
                                byte b = (byte) GameContext.screen.formStack.size();
                                Button2 button23 = button22;
                                button22.visibleCount = b;
                            }
                            Button2 button2 = (Button2) widget;
                            String label1 = label;
                            Button2 button21 = button2;
                            // Every Button2 takes the same label and the screen's current
                            // pendingData array, which is replaced with an empty array only after
                            // the loop.
                            button2.caption = label1;
                            Button2 button22 = (Button2) widget;
                            byte[] pendingData = GameCanvas.activeScreen.pendingData;
                            Button2 button23 = button22;
                            button22.items = pendingData;
                        }
                        if (widget instanceof ItemGrid) {
                            // Kind 3 grids get a field-by-field copy of shopTable page 0, bounded
                            // by shopTable.slotCounts[0]; kind 7 grids are refreshed through
                            // PackController instead.
                            if (widget.kind == 3) {
                                ItemGrid grid = (ItemGrid) widget;
                                ShopController shop1 = this;
                                grid.allocatePages((byte) 1);
                                grid.setPageSize(shop1.shopTable.slotCounts[0], (byte) 0);
                                for (int k = 0; k < shop1.shopTable.slotCounts[0]; k++) {
                                    grid.itemIds[0][k] = shop1.shopTable.itemIds[0][k];
                                    grid.itemNames[0][k] = shop1.shopTable.itemNames[0][k];
                                    grid.colorCodes[0][k] = shop1.shopTable.colorCodes[0][k];
                                    grid.quantities[0][k] = shop1.shopTable.quantities[0][k];
                                    grid.stackCounts[0][k] = shop1.shopTable.stackCounts[0][k];
                                    grid.itemIconIds[0][k] = shop1.shopTable.itemIconIds[0][k];
                                    grid.cooldownStart[0][k] = shop1.shopTable.cooldownStart[0][k];
                                    grid.timestamps[0][k] = shop1.shopTable.timestamps[0][k];
                                    grid.durabilities[0][k] = shop1.shopTable.durabilities[0][k];
                                    grid.owners[0][k] = shop1.shopTable.owners[0][k];
                                }
                            } else if (widget.kind == 7) {
                                PackController.getInstance().refreshAllPages(7);
                            }
                        }
                        if (widget instanceof TextItem) {
                            switch (code) {
                                case -2145845247:
                                    // Kind 6 text shows openTime for the first code and startTime
                                    // for the second; only the second code also relabels kind 4
                                    // text as "工资".
                                    if (widget.kind == 6) {
                                        ((TextItem) widget).setValue(PlayerCharacter.getInstance().pathGrid.openTime);
                                    }
                                    break;
                                case -2145845232:
                                    if (widget.kind == 6) {
                                        ((TextItem) widget).setValue(PlayerCharacter.getInstance().pathGrid.startTime);
                                    }
                                    if (widget.kind == 4) {
                                        ((TextItem) widget).setText("工资");
                                    }
                                    break;
                            }
                        }
                        if (widget instanceof Button) {
                            switch (code) {
                                case -2145845232:
                                    // Only the second code changes the kind 5 button, giving it
                                    // the item icon sprite and icon index 99.
                                    if (widget.kind == 5) {
                                        ((Button) widget).setSprite(Assets.getInstance().itemIcon);
                                        Button button = (Button) widget;
                                        int k = 99;
                                        Button button1 = button;
                                        button.iconIndex = (short) k;
                                    }
                                    break;
                            }
                        }
                    }
                }
                // Reset after every Button2 has taken the previous array, so the next message
                // starts without stale pending data.
                GameCanvas.activeScreen.pendingData = new byte[0];
                // Both calls cast the current form's focused widget to ItemGrid, so that widget
                // must be a grid here or a ClassCastException is thrown; its kind is also passed
                // as the child index showItemTip looks up.
                showItemTip(GameCanvas.activeScreen.currentForm.focusedItem.kind, (ItemGrid) GameCanvas.activeScreen.currentForm.focusedItem);
                ItemGrid grid;
                ItemGrid grid2;
                // Builds the menu for the focused grid's current page and cursor slot.
                buildItemMenu((ItemGrid) GameContext.screen.currentForm.focusedItem, (grid = (ItemGrid) GameContext.screen.currentForm.focusedItem).currentPage, (grid2 = (ItemGrid) GameContext.screen.currentForm.focusedItem).cursor);
                return;
            }
            // Opens a description view for the cursor item: the form's children at indices 8, 3
            // and 2 must be a TextReader, an ItemGrid and a TextField2, or the casts fail.
            case -2145845242: {
                TextReader reader = (TextReader) GameContext.screen.currentForm.getChildren().elementAt(8);
                TextReader reader1 = reader;
                boolean shown = true;
                TextReader reader2 = reader;
                reader.visible = shown;
                ItemGrid grid = (ItemGrid) GameCanvas.activeScreen.currentForm.getChildren().elementAt(3);
                byte kind = grid.kind;
                TextReader reader3 = reader1;
                // The reader's selected index is set to the grid's kind before focus moves from
                // the focused grid to child 8.
                reader1.selectedIndex = kind;
                GameCanvas.activeScreen.currentForm.switchSelection((ItemGrid) GameCanvas.activeScreen.currentForm.focusedItem, GameCanvas.activeScreen.currentForm.focusedItem.kind, reader1, 8);
                String text = stream.readUTF2();
                byte[] codes = grid.durabilities[0];
                ItemGrid grid1 = grid;
                // The durability byte is split into tens and units digits for two icon counts; 37
                // gives 3 and 7, while -1 gives 0 and -1 because Java division and remainder
                // truncate toward zero.
                byte b = (byte) (codes[grid.cursor] / 10);
                byte[] codes1 = grid.durabilities[0];
                ItemGrid grid2 = grid;
                reader1.setIconCounts(b, (byte) (codes1[grid.cursor] % 10));
                reader1.setText(text);
                reader1.setFocused(true, GameCanvas.activeScreen.currentForm);
                TextField2 field;
                (field = (TextField2) GameContext.screen.currentForm.getChildren().elementAt(2)).setLeftLabel("");
                // The tooltip is disabled while the reader has focus.
                GameCanvas.activeScreen.tooltip.setEnabled(false);
                break;
            }
        }
    }

    /**
     * Does nothing unless the child at index is an ItemGrid; the text and position come from the
     * grid argument, while the child's kind selects which price line is appended.
     */
    public static void showItemTip(byte index, ItemGrid grid) {
        FocusableWidget widget;
        if ((widget = (FocusableWidget) GameContext.screen.currentForm.getChildren().elementAt(index)) instanceof ItemGrid) {
            Object o = null;
            int[][] itemIds = grid.itemIds;
            ItemGrid grid1 = grid;
            int[] ids = itemIds[grid.currentPage];
            ItemGrid grid2 = grid;
            String text;
            // An empty slot (id -1) yields null text, which removes the tooltip below.
            if (ids[grid.cursor] == -1) {
                text = null;
            } else {
                // Text has the form "[a,<colour tag>,<name>,0]", with the tag looked up in
                // GameData.qualityColors by the slot's colour code; empty slots never reach this
                // lookup.
                StringBuffer buffer = new StringBuffer().append("[a,");
                String[] colorTags = GameData.qualityColors;
                int[][] colorCodes = grid.colorCodes;
                ItemGrid grid3 = grid;
                int[] colors = colorCodes[grid.currentPage];
                ItemGrid grid4 = grid;
                StringBuffer buffer1 = buffer.append(colorTags[colors[grid.cursor]]).append(",");
                String[][] itemNames = grid.itemNames;
                ItemGrid grid5 = grid;
                String[] names = itemNames[grid.currentPage];
                ItemGrid grid6 = grid;
                text = buffer1.append(names[grid.cursor]).append(",0]").toString();
            }
            if (text == null || text.equals("")) {
                GameCanvas.activeScreen.tooltip = null;
                return;
            }
            // Cells are laid out seven to a row
            short baseX = grid.posX;
            ItemGrid grid3 = grid;
            // Column step is twice cellSize plus 16; with cursor 9 and cellSize 10 the column is
            // 2, the step 36, so x = posX + 72 + 5 - 3 = posX + 74.
            int x = baseX + grid.cursor % 7 * ((grid.cellSize << 1) + 16) + (grid.cellSize >> 1) - 3;
            short baseY = grid.posY;
            ItemGrid grid4 = grid;
            int row = grid.cursor / 7;
            ItemGrid grid5 = grid;
            // Row offsets count from scrollRow; with cursor 9, scrollRow 0 and marginY 4, row is 1
            // and y = posY + 24 + 8 - 10 = posY + 22.
            int y = baseY + (row - grid.scrollRow) * ((grid.marginY << 1) + 16) + (grid.marginY << 1) - 10;
            // Kind 3 adds a "售价" line whose value is read from cooldownStart on page 0, whatever
            // the grid's current page.
            if (widget.kind == 3) {
                StringBuffer buffer = new StringBuffer().append(text).append("\n售价");
                long[] prices = grid.cooldownStart[0];
                ItemGrid grid6 = grid;
                text = buffer.append(prices[grid.cursor]).toString();
            } else if (widget.kind == 7 && grid.layout.formType == -201326591) {
                long[][] expireTime = grid.expireTime;
                ItemGrid grid6 = grid;
                long[] times = expireTime[grid.currentPage];
                ItemGrid grid7 = grid;
                if (times[grid.cursor] == -1L) {
                    text = new StringBuffer().append(text).append("\n此物品不能卖").toString();
                } else {
                    StringBuffer buffer = new StringBuffer().append(text).append("\n售价");
                    long[][] expireTime1 = grid.expireTime;
                    ItemGrid grid8 = grid;
                    long[] times1 = expireTime1[grid.currentPage];
                    ItemGrid grid9 = grid;
                    text = buffer.append(times1[grid.cursor]).toString();
                }
            }
            // An existing bubble is moved and retexted instead of rebuilt; width and height are
            // passed as 0 in both paths.
            if (GameCanvas.activeScreen.tooltip == null) {
                GameContext.screen.tooltip = new SpeechBubble(x, y, 0, 0, text);
                return;
            }
            GameCanvas.activeScreen.tooltip.setX(x);
            GameCanvas.activeScreen.tooltip.setY(y);
            GameCanvas.activeScreen.tooltip.setWidth(0);
            GameCanvas.activeScreen.tooltip.setHeight(0);
            GameCanvas.activeScreen.tooltip.setText(text);
        }
    }

    /**
     * Chooses entries by the focused widget's kind and form type, not by the grid argument; index
     * and slot select the cell, and branches not listed leave grid.listener unchanged.
     */
    public static void buildItemMenu(ItemGrid grid, byte index, short slot) {
        switch (GameCanvas.activeScreen.currentForm.focusedItem.kind) {
            case 3:
                grid.listener = new MenuBuilder(grid);
                // Shop slots with an item offer view and buy; compare is added only when the id is
                // below 9999999, and an empty slot gets no menu at all.
                if (grid.itemIds[index][slot] != -1) {
                    grid.listener.addItem("查看", 1638405);
                    grid.listener.addItem("购买", 1638402);
                    if (grid.itemIds[index][slot] < 9999999) {
                        grid.listener.addItem("比较", 1638407);
                        return;
                    }
                    return;
                }
                grid.listener = null;
                return;
            case 7:
                switch (GameCanvas.activeScreen.currentForm.formType) {
                    case -201326591:
                        grid.listener = new MenuBuilder(grid);
                        // On the first form type a non-empty slot gets view, the two bulk-sell
                        // entries and sell; an empty slot still gets the two bulk-sell entries,
                        // which need no item.
                        if (grid.itemIds[index][slot] != -1) {
                            grid.listener.addItem("查看", 589839);
                            grid.listener.addItem("自动出售", 1638404);
                            grid.listener.addItem("白装出售", 1638417);
                            grid.listener.addItem("出售", 1638403);
                            return;
                        }
                        grid.listener.addItem("自动出售", 1638404);
                        grid.listener.addItem("白装出售", 1638417);
                        return;
                    case -201326331:
                        grid.listener = new MenuBuilder(grid);
                        // On the second form type only non-empty slots get a menu, with a single
                        // view entry.
                        if (grid.itemIds[index][slot] != -1) {
                            grid.listener.addItem("查看", 589839);
                            return;
                        } else {
                            grid.listener = null;
                            return;
                        }
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Entries that queue a packet set GameContext.waitingReply after queueing; entries that open a
     * dialog pass their own code and, where needed, a stream of item data to be used when the
     * dialog is answered.
     */
    public static void onMenuAction(int code, FocusableWidget widget) {
        switch (code) {
            case 589839: {
                ItemGrid grid = (ItemGrid) widget;
                PacketWriter writer;
                (writer = new PacketWriter(code)).writeByte((byte) 1);
                ItemGrid grid1 = grid;
                writer.writeByte(grid.currentPage);
                ItemGrid grid2 = grid;
                writer.writeByte((byte) grid.cursor);
                int[][] itemIds = grid.itemIds;
                ItemGrid grid3 = grid;
                int[] ids = itemIds[grid.currentPage];
                ItemGrid grid4 = grid;
                writer.writeInt(ids[grid.cursor]);
                NetworkClient.getInstance().queueMessage(writer);
                GameContext.waitingReply = true;
                String[][] owners = grid.owners;
                ItemGrid grid5 = grid;
                String[] names = owners[grid.currentPage];
                ItemGrid grid6 = grid;
                // An item whose owner string is "7" also pushes the form and clears the whole form
                // stack.
                if (names[grid.cursor].equals("7")) {
                    MenuBuilder.pushForm();
                    GameContext.screen.formStack.removeAllElements();
                }
                return;
            }
            case 1638402: {
                ItemGrid grid = (ItemGrid) widget;
                int i2 = 0;
                byte[][] quantities = grid.quantities;
                ItemGrid grid1 = grid;
                byte[] codes = quantities[grid.currentPage];
                ItemGrid grid2 = grid;
                // Buying asks for a count only when quantities exceeds 1; otherwise a packet with
                // id, cursor and count 1 is sent at once.
                if (codes[grid.cursor] > 1) {
                    byte[][] stackCounts = grid.stackCounts;
                    ItemGrid grid3 = grid;
                    byte[] counts = stackCounts[grid.currentPage];
                    ItemGrid grid4 = grid;
                    byte b;
                    // The input limit is stackCounts when positive, 0 when zero, and otherwise
                    // quantities; quantity 5 with stack count 3 gives 3, with stack count -1 gives
                    // 5.
                    if (counts[grid.cursor] > 0) {
                        byte[][] stackCounts1 = grid.stackCounts;
                        ItemGrid grid5 = grid;
                        byte[] counts2 = stackCounts1[grid.currentPage];
                        ItemGrid grid6 = grid;
                        b = counts2[grid.cursor];
                    } else {
                        byte[][] stackCounts1 = grid.stackCounts;
                        ItemGrid grid5 = grid;
                        byte[] counts2 = stackCounts1[grid.currentPage];
                        ItemGrid grid6 = grid;
                        if (counts2[grid.cursor] == 0) {
                            b = 0;
                        } else {
                            byte[][] quantities1 = grid.quantities;
                            ItemGrid grid7 = grid;
                            byte[] codes3 = quantities1[grid.currentPage];
                            ItemGrid grid8 = grid;
                            b = codes3[grid.cursor];
                        }
                    }
                    ByteStream stream;
                    // The buy stream carries item id and cursor but no page, unlike the sell
                    // stream below.
                    ByteStream stream1 = stream = new ByteStream();
                    int[][] itemIds = grid.itemIds;
                    ItemGrid grid5 = grid;
                    int[] ids = itemIds[grid.currentPage];
                    ItemGrid grid6 = grid;
                    stream1.writeInt(ids[grid.cursor]);
                    ItemGrid grid7 = grid;
                    stream.writeByte((byte) grid.cursor);
                    MessageBox.maxCount = b;
                    MessageBox.showInput((byte) 3, (byte) 3, "请输入购买数量", "确定", "取消", 1638402, 0, (byte) 2, (byte) 0, stream);
                    return;
                }
                PacketWriter writer;
                PacketWriter writer1 = writer = new PacketWriter(code);
                int[][] itemIds = grid.itemIds;
                ItemGrid grid3 = grid;
                int[] ids = itemIds[grid.currentPage];
                ItemGrid grid4 = grid;
                writer1.writeInt(ids[grid.cursor]);
                ItemGrid grid5 = grid;
                writer.writeByte((byte) grid.cursor);
                writer.writeByte((byte) 1);
                NetworkClient.getInstance().queueMessage(writer);
                GameContext.waitingReply = true;
                return;
            }
            case 1638403: {
                ItemGrid grid = (ItemGrid) widget;
                int i2 = 0;
                byte[][] stackCounts = grid.stackCounts;
                ItemGrid grid1 = grid;
                byte[] counts = stackCounts[grid.currentPage];
                ItemGrid grid2 = grid;
                // Selling asks for a count only when stackCounts exceeds 1, capping input at that
                // stack count; the stream carries id, page and cursor.
                if (counts[grid.cursor] > 1) {
                    byte[][] stackCounts1 = grid.stackCounts;
                    ItemGrid grid3 = grid;
                    byte[] counts2 = stackCounts1[grid.currentPage];
                    ItemGrid grid4 = grid;
                    byte b = counts2[grid.cursor];
                    ByteStream stream;
                    ByteStream stream1 = stream = new ByteStream();
                    int[][] itemIds = grid.itemIds;
                    ItemGrid grid5 = grid;
                    int[] ids = itemIds[grid.currentPage];
                    ItemGrid grid6 = grid;
                    stream1.writeInt(ids[grid.cursor]);
                    ItemGrid grid7 = grid;
                    stream.writeByte(grid.currentPage);
                    ItemGrid grid8 = grid;
                    stream.writeByte((byte) grid.cursor);
                    MessageBox.maxCount = b;
                    MessageBox.showInput((byte) 3, (byte) 3, "请输入出售数量", "确定", "取消", 1638403, 0, (byte) 2, (byte) 0, stream);
                    return;
                }
                // Single items get a yes/no dialog whose stream already holds count 1 after id,
                // page and cursor.
                ByteStream stream;
                ByteStream stream1 = stream = new ByteStream();
                int[][] itemIds = grid.itemIds;
                ItemGrid grid3 = grid;
                int[] ids = itemIds[grid.currentPage];
                ItemGrid grid4 = grid;
                stream1.writeInt(ids[grid.cursor]);
                ItemGrid grid5 = grid;
                stream.writeByte(grid.currentPage);
                ItemGrid grid6 = grid;
                stream.writeByte((byte) grid.cursor);
                stream.writeByte((byte) 1);
                MessageBox.showWithListener((byte) 3, (byte) 0, "确定出售此物品吗？", "确定", "返回", 1638403, 0, stream);
                return;
            }
            // Both bulk-sell entries open confirmation dialogs carrying only their own code and no
            // item data.
            case 1638404:
                MessageBox.show((byte) 1, (byte) 0, "确定自动出售灰色物品吗？", "确定", "返回", 1638404, 0);
                return;
            case 1638405:
            // View and compare send just the cursor item's id under the chosen code.
            case 1638407: {
                ItemGrid grid = (ItemGrid) widget;
                PacketWriter writer;
                PacketWriter writer1 = writer = new PacketWriter(code);
                int[][] itemIds = grid.itemIds;
                ItemGrid grid1 = grid;
                int[] ids = itemIds[grid.currentPage];
                ItemGrid grid2 = grid;
                writer1.writeInt(ids[grid.cursor]);
                NetworkClient.getInstance().queueMessage(writer);
                GameContext.waitingReply = true;
                return;
            }
            case 1638417:
                MessageBox.show((byte) 1, (byte) 0, "确定自动出售所有白色装备吗？", "确定", "返回", 1638417, 0);
                return;
        }
    }
}
