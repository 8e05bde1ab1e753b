/**
 * A lazily created singleton that turns server replies into updates of the item grids on the
 * current form, and turns menu picks on those grids into outgoing requests. handlePacket reads one
 * slot record, a whole page, or two long values from a ByteStream. It writes them into the grid's
 * parallel per-page arrays, refreshes page text through PackController, and clears
 * GameContext.waitingReply after each call. onMenuAction picks the grid at child 2 or 4 by the
 * widget's kind, then records a pending move, opens a confirm or quantity dialog, or queues a
 * packet. buildItemMenu fills a fresh MenuBuilder with exactly the action ids that onMenuAction
 * handles.
 */
public final class ItemMenuHandler {
    private static ItemMenuHandler instance = null;

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static ItemMenuHandler getInstance() {
        if (instance == null) {
            instance = new ItemMenuHandler();
        }
        return instance;
    }

    /**
     * The command picks the payload layout; an unlisted command reads nothing but still clears
     * waitingReply.
     */
    public final void handlePacket(int command, ByteStream data) {
        switch (command) {
            case -2146697212:
            case -2146697211:
            case -2146697207:
            case -2146697205:
                // All four slot-update commands write into the grid at child index 2 of the
                // current form.
                ItemGrid grid = (ItemGrid) ((ItemGrid) GameContext.ui.currentForm.getChildren().elementAt(2));
                byte page = data.readByte();
                short idx = data.readShort();
                // A page or slot out of range, or a page with no array, leaves the rest of the
                // record unread; for example, page 3 on a grid with three pages breaks here, and
                // waitingReply is still cleared below.
                if (page < 0 || page >= grid.itemIds.length || grid.itemIds[page] == null
                        || idx < 0 || idx >= grid.itemIds[page].length) {
                    break;
                }

                // An id of -1 marks an empty slot; no further fields are read, so the other arrays
                // keep their previous values for that slot.
                grid.itemIds[page][idx] = data.readInt();
                // The fields are read one after another, so this order must match the sender's
                // layout exactly or every later field shifts.
                if (grid.itemIds[page][idx] != -1) {
                    grid.itemNames[page][idx] = data.readUTF2();
                    grid.colorCodes[page][idx] = data.readInt();
                    grid.quantities[page][idx] = data.readByte();
                    grid.stackCounts[page][idx] = data.readByte();
                    grid.locked[page][idx] = data.readBoolean();
                    grid.sortKeys[page][idx] = data.readInt();
                    grid.itemIconIds[page][idx] = data.readShort();
                    grid.cooldownStart[page][idx] = data.readLong();
                    grid.expireTime[page][idx] = data.readLong();
                    grid.timestamps[page][idx] = data.readLong();
                    grid.tooltips[page][idx] = data.readUTF2();
                    grid.labels[page][idx] = data.readUTF2();
                    grid.rarities[page][idx] = data.readByte();
                    grid.equipped[page][idx] = data.readBoolean();
                    grid.disabled[page][idx] = data.readBoolean();
                    grid.hidden[page][idx] = data.readBoolean();
                    grid.levels[page][idx] = data.readByte();
                    grid.pinned[page][idx] = data.readBoolean();
                    grid.durabilities[page][idx] = data.readByte();
                    grid.owners[page][idx] = data.readUTF2();
                    grid.weights[page][idx] = data.readByte();
                    grid.tiers[page][idx] = data.readByte();
                    grid.groups[page][idx] = data.readByte();
                    grid.cooldownSeconds[page][idx] = data.readShort();
                    grid.cooldownElapsed[page][idx] = data.readLong();
                     grid.visible[page][idx] = data.readBoolean();}

                ItemGrid targetGrid = grid;
                byte targetPage = grid.currentPage;
                // This re-applies the slot action at the grid's own current page and cursor, not
                // at the page and slot just updated.
                grid.handleSlotAction(targetGrid, targetPage, grid.cursor);

                PackController controller = PackController.getInstance();
                controller.updatePageText(GameContext.ui.currentForm, grid, page);

                // Only this command also refreshes the grid at child 4, using the same page index.
                if (command == -2146697212) {
                    grid = (ItemGrid) ((ItemGrid) GameContext.ui.currentForm.getChildren().elementAt(4));
                    controller = PackController.getInstance();
                    controller.updatePageText(GameContext.ui.currentForm, grid, page);
                }
                break;
            case -2146697209:
                // The leading string is read only to move the stream past it.
                data.readUTF2();

                grid = (ItemGrid) ((ItemGrid) GameContext.ui.currentForm.getChildren().elementAt(2));
                // Pages are allocated before the page byte is read, so the range check below tests
                // against the new array length.
                grid.allocatePages((byte) 5);

                // The cursor and scroll row are reset so that the menu and tooltip below describe
                // the first slot.
                if (grid.cursor != 0) {
                    grid.selectFirstSlot((short) 0);
                }

                if (grid.scrollRow != 0) {
                    int zero = 0;
                    grid.scrollRow = 0;
                }

                byte pageIndex = data.readByte();
                if (pageIndex < 0 || pageIndex >= grid.itemIds.length) {
                    break;
                }
                // parseGridCells fills the page from the rest of the stream, and the menu is then
                // built for the slot under the cursor.
                UiManager.getInstance().parseGridCells(data, grid, pageIndex);
                getInstance().buildItemMenu(grid, pageIndex, grid.cursor);
                // The slot's color code indexes GameData.qualityColors, and that string is parsed
                // as base 16, so "ff0000" gives 16711680.
                grid.tooltip.setTextColor(Integer.parseInt(GameData.qualityColors[grid.colorCodes[pageIndex][grid.cursor]], 16));
                grid.tooltip.setText(grid.itemNames[pageIndex][grid.cursor]);
                break;
            case -2146697202:
                // The first long is kept as pathGrid.openTime and shown at child 5; the second
                // long is shown only at child 3.
                PlayerCharacter.getInstance().pathGrid.openTime = data.readLong();
                long value = data.readLong();
                ((TextItem) GameContext.ui.currentForm.getChildren().elementAt(3)).setValue(value);
                ((TextItem) GameContext.ui.currentForm.getChildren().elementAt(5)).setValue(PlayerCharacter.getInstance().pathGrid.openTime);
        }

        GameContext.waitingReply = false;
    }

    /**
     * The grid is taken from child 2 of the layout for kind 2 and from child 4 for kind 4.
     */
    public static void onMenuAction(FocusableWidget parent, int actionId) {
        ItemGrid grid = null;

        if (parent.kind == 2) {
            grid = (ItemGrid) ((ItemGrid) parent.layout.getChildren().elementAt(2));
        } else if (parent.kind == 4) {
            grid = (ItemGrid) ((ItemGrid) parent.layout.getChildren().elementAt(4));
        }

        switch (actionId) {
            case 589829:
            case 786440:
                // A move sends nothing; it stores the action id and the source slot and page for a
                // later step.
                grid.pendingAction = actionId;
                grid.cursorSlot = grid.cursor;
                grid.cursorPage = grid.currentPage;
                return;
            case 589830:
            case 786442:
                // The payload carries page, slot, id and stack count and is passed to the confirm
                // box together with actionId.
                ByteStream byteStream = new ByteStream();
                byteStream.writeByte(grid.currentPage);
                byteStream.writeShort(grid.cursor);
                byteStream.writeInt(grid.itemIds[grid.currentPage][grid.cursor]);
                byteStream.writeByte(grid.stackCounts[grid.currentPage][grid.cursor]);
                MessageBox.showWithListener((byte)0, (byte)2, "确定要删除此物品吗？", "确定", "取消", actionId, 0, byteStream);
                return;
            case 589831:
            case 786438:
                // A sort sends only the page and blocks on waitingReply until handlePacket clears
                // it.
                PacketWriter writer = new PacketWriter(actionId);
                writer.writeByte(grid.currentPage);
                NetworkClient.getInstance().queueMessage(writer);
                GameContext.waitingReply = true;
                return;
            case 589839:
                writer = new PacketWriter(actionId);
                // The first byte tells which grid the request is about: 2 for the kind 2 grid,
                // otherwise 1.
                if (parent.kind == 2) {
                    writer.writeByte((byte)2);
                } else {
                    writer.writeByte((byte)1);
                }
                writer.writeByte(grid.currentPage);
                writer.writeShort(grid.cursor);
                writer.writeInt(grid.itemIds[grid.currentPage][grid.cursor]);
                NetworkClient.getInstance().queueMessage(writer);
                GameContext.waitingReply = true;
                // When the slot's owners value is "7", the current form is pushed and the form
                // stack is emptied.
                if (grid.owners[grid.currentPage][grid.cursor].equals("7")) {
                    MenuBuilder.pushForm();
                    GameContext.ui.formStack.removeAllElements();
                }
                return;
            case 786434:
            case 786435:
                // Stacks above one open a quantity prompt capped by maxCount; this payload orders
                // page, id, then slot, unlike the delete payload.
                if (grid.stackCounts[grid.currentPage][grid.cursor] > 1) {
                    byteStream = new ByteStream();
                    byteStream.writeByte(grid.currentPage);
                    byteStream.writeInt(grid.itemIds[grid.currentPage][grid.cursor]);
                    byteStream.writeShort(grid.cursor);
                    MessageBox.maxCount = grid.stackCounts[grid.currentPage][grid.cursor];
                    MessageBox.showInput((byte)3, (byte)3, "输入存取数量", "确定", "取消", actionId, 0, (byte)7, (byte)0, byteStream);
                    return;
                } else {
                    // A single item is sent at once with a count of 1, and waitingReply is left
                    // unset.
                    writer = new PacketWriter(actionId);
                    writer.writeByte(grid.currentPage);
                    writer.writeInt(grid.itemIds[grid.currentPage][grid.cursor]);
                    writer.writeShort(grid.cursor);
                    writer.writeByte((byte)1);
                    NetworkClient.getInstance().queueMessage(writer);
                    return;
                }
        }

    }

    /**
     * Each call replaces the grid's listener, so any earlier menu entries are discarded.
     */
    public static void buildItemMenu(ItemGrid grid, byte pageIndex, short slotIndex) {
        grid.listener = new MenuBuilder(grid);
        // A filled slot gets the full menu; an empty slot gets only the sort entry, and a grid of
        // any other kind gets no entries.
        if (grid.itemIds[pageIndex][slotIndex] != -1) {
            switch (grid.kind) {
                case 2:
                    grid.listener.addItem("取回", 786435);
                    grid.listener.addItem("查看", 589839);
                    grid.listener.addItem("移动", 786440);
                    grid.listener.addItem("整理", 786438);
                    grid.listener.addItem("丢弃", 786442);
                    return;
                case 4:
                    // Kind 4 uses the 786434 put-in id, while its other entries use the 589xxx ids
                    // that onMenuAction pairs with kind 2's 786xxx ids.
                    grid.listener.addItem("放入", 786434);
                    grid.listener.addItem("查看", 589839);
                    grid.listener.addItem("移动", 589829);
                    grid.listener.addItem("整理", 589831);
                    grid.listener.addItem("丢弃", 589830);
            }

        } else {
            switch (grid.kind) {
                case 2:
                    grid.listener.addItem("整理", 786438);
                    return;
                case 4:
                    grid.listener.addItem("整理", 589831);
            }

        }
    }
}
