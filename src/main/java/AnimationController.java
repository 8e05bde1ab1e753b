/**
 * Keeps a twelve-slot trade table and moves items between it, the on-screen item grids and the
 * network. Slots 0-5 are filled locally by storeItem from a grid, while slots 6-11 are filled from
 * a server packet in onServerPacket. refreshPage copies the two halves into the grid children at
 * indexes 7 and 4. showSlotMenu builds each slot's menu from tradeStage and confirmedFlag, and
 * handleSlotAction carries out the chosen command. All state sits in one lazily created shared
 * instance.
 */
public final class AnimationController {

    /**
     * Recorded just before the quantity prompt for a stacked item; this class only writes them.
     */
    public byte selectedPage;
    public short selectedSlot;

    /**
     * Parallel per-slot arrays: index i in every one describes the same trade slot, and after
     * resetSlots each has 12 entries, with -1 or "" marking an empty slot.
     */
    private int[] itemIds = null;
    private short[] itemTypes = null;
    private String[] itemNames = null;
    private byte[] itemQuantities = null;
    private byte[] itemBound = null;
    private int[] itemPrices = null;
    /**
     * Origin of each locally placed item (grid page and index), set by storeItem and used to hand
     * the item back to sideGrid and in outgoing packets.
     */
    private byte[] slotPages = null;
    private short[] slotIndexes = null;
    private String[] itemDescs = null;
    private byte[] itemEnhanceLevels = null;
    /**
     * Allocated only when the item packet arrives, with six entries indexed by the received
     * entry's position rather than by slot; they stay null until then.
     */
    private byte[] itemSubTypes = null;
    private short[] itemSubValues = null;

    /**
     * Trailing long of the item packet, sent back unchanged in request 851983.
     */
    private long serverTime;
    private long tradeAmount;
    public long lastSyncTime;
    /**
     * tradeStage is 0 while editing and 1 once the lock request 851976 is sent; confirmedFlag
     * becomes 1 when the item packet arrives and unlocks the confirm menu entries.
     */
    public byte tradeStage = 0;
    public byte confirmedFlag = 0;

    private static AnimationController instance = null;

    private AnimationController() {
        // Allocating here means every array exists before getInstance returns.
        this.resetSlots();
    }

    public static AnimationController getInstance() {
        if (AnimationController.instance == null) {
            AnimationController.instance = new AnimationController();
        }
        return AnimationController.instance;
    }

    /**
     * Replaces every array rather than clearing it; itemEnhanceLevels is left at Java's default 0
     * and itemSubTypes/itemSubValues are untouched.
     */
    public final void resetSlots() {
        this.itemIds = new int[12];
        this.itemTypes = new short[12];
        this.itemNames = new String[12];
        this.itemQuantities = new byte[12];
        this.itemBound = new byte[12];
        this.itemPrices = new int[12];
        this.itemDescs = new String[12];
        this.itemEnhanceLevels = new byte[12];
        this.slotPages = new byte[12];
        this.slotIndexes = new short[12];

        for (int i1 = 0; i1 < 12; i1++) {
            this.itemIds[i1] = -1;
            this.itemTypes[i1] = -1;
            this.itemNames[i1] = "";
            this.itemQuantities[i1] = -1;
            this.itemBound[i1] = -1;
            this.itemPrices[i1] = -1;
            this.itemDescs[i1] = "";
            this.slotPages[i1] = -1;
            this.slotIndexes[i1] = -1;
        }

        this.tradeStage = 0;
        this.confirmedFlag = 0;
    }

    /**
     * Dispatches one incoming message by its code, reading fields from input in the exact order
     * the server wrote them.
     */
    public final void onServerPacket(int code, ByteStream input) {
        switch (code) {
            case -2146631671:
                this.tradeAmount = input.readLong();
                Object placeholder = null;
                InputField amountField;
                // The amount box is child 5 of the current form when that form has type 851973,
                // otherwise child 5 of the bottom form on the stack; refreshPage uses the same
                // choice.
                if (GameContext.navigator.currentForm.formType == 851973) {
                    amountField = (InputField)GameContext.navigator.currentForm.getChildren().elementAt(5);
                } else {
                    amountField = (InputField)((UiForm)GameContext.screen.formStack.elementAt(0)).getChildren().elementAt(5);
                }
                amountField.setText(new StringBuffer().append("").append(this.tradeAmount).toString());

                byte count = input.readByte();
                // Incoming entries start at slot 6 so they fill only the second half of the table.
                byte slot = 6;
                this.itemSubTypes = new byte[6];
                this.itemSubValues = new short[6];

                for (int i = 0; i < 6; ++i) {
                    this.itemSubTypes[i] = -1;
                    this.itemSubValues[i] = -1;
                }

                // Every field of an entry is read even when the entry is skipped, keeping the
                // stream aligned for the next entry and the trailing long; with count 8, entries
                // 0-5 land in slots 6-11 and entries 6-7 are read and dropped.
                for (int i = 0; i < count; ++i) {
                    int entryId = input.readInt();
                    short entryType = input.readShort();
                    String entryName = input.readUTF2();
                    byte entryQuantity = input.readByte();
                    byte entryBound = input.readByte();
                    int entryPrice = input.readInt();
                    String entryDesc = input.readUTF2();
                    byte entryEnhance = input.readByte();
                    byte entrySubType = input.readByte();
                    short entrySubValue = input.readShort();
                    if (i >= this.itemSubTypes.length || slot >= this.itemIds.length) {
                        continue;
                    }
                    this.itemIds[slot] = entryId;
                    this.itemTypes[slot] = entryType;
                    this.itemNames[slot] = entryName;
                    this.itemQuantities[slot] = entryQuantity;
                    this.itemBound[slot] = entryBound;
                    this.itemPrices[slot] = entryPrice;
                    this.itemDescs[slot] = entryDesc;
                    this.itemEnhanceLevels[slot] = entryEnhance;
                    // Because slot starts at 6 and rises with i, index i here equals slot minus 6.
                    this.itemSubTypes[i] = entrySubType;
                    this.itemSubValues[i] = entrySubValue;
                    ++slot;
                }

                this.serverTime = input.readLong();
                // Refreshing both pages after setting the flag lets the redrawn grids show the
                // received items.
                this.confirmedFlag = 1;
                this.refreshPage(7);
                this.refreshPage(4);
                break;
            case -2146631676:
                // Java evaluates arguments left to right, so the three strings and two ints are
                // consumed in stream order.
                MessageBox.show((byte)3, (byte)1,
                        input.readUTF2(), input.readUTF2(), input.readUTF2(),
                        input.readInt(), input.readInt());
                break;
            case -2146631668:
                // With state 0, sub-state 0 and no message box open, request 851981 is sent and
                // the method returns; in every other case 851975 is sent.
                if (GameContext.getState() == 0
                        && GameContext.getSubState() == 0
                        && GameContext.screen.messageBox == null) {
                    NetworkClient.getInstance().queueRequest(851981);
                    return;
                }
                NetworkClient.getInstance().queueRequest(851975);
                break;
        }
    }

    public final void cancelTrade() {
        NetworkClient.getInstance().queueRequest(851969);
        this.resetSlots();
    }

    /**
     * Picks the grid child whose index equals widget.kind (7, 3 or 4); menuIndex records 7 or 4
     * and stays 0 for kind 3.
     */
    public final void handleSlotAction(FocusableWidget widget, int command) {
        ItemGrid grid = null;
        int menuIndex = 0;

        if (widget.kind == 7) {
            grid = (ItemGrid)widget.layout.getChildren().elementAt(7);
            menuIndex = 7;
        } else if (widget.kind == 3) {
            grid = (ItemGrid)widget.layout.getChildren().elementAt(3);
        } else if (widget.kind == 4) {
            grid = (ItemGrid)widget.layout.getChildren().elementAt(4);
            menuIndex = 4;
        }

        switch (command) {
            case -268435453:
                MenuBuilder.pushForm();
                Draw.applyPageState((byte)5, (short)18, -268435451, (byte)1, true);
                break;
            case -268435450:
                // A level value of 1 blocks the item with a message box and ends the action.
                if (grid.levels[grid.currentPage][grid.cursor] == 1) {
                    MessageBox.showWithListener((byte)2, (byte)0, "此物品已绑定不可交易！",
                            "确定", "", 0, -1, null);
                    return;
                }
                // Stacks larger than one first ask for a count, capped by MessageBox.maxCount;
                // single items go straight in with quantity 0, so storeItem copies the grid's own
                // stack count.
                if (grid.stackCounts[grid.currentPage][grid.cursor] > 1) {
                    this.selectedPage = grid.currentPage;
                    this.selectedSlot = grid.cursor;
                    MessageBox.maxCount = grid.stackCounts[grid.currentPage][grid.cursor];
                    MessageBox.showInput((byte)3, (byte)3, "请输入交易物品数量",
                            "确定", "取消", command, 0, (byte)7, (byte)0, null);
                } else {
                    this.storeItem(grid, grid.currentPage, grid.cursor, (byte)0);
                    // Clearing the id in both the grid and the player's sideGrid hides the item
                    // from the inventory while it sits in the trade table.
                    grid.itemIds[grid.currentPage][grid.cursor] = -1;
                    PlayerCharacter.getInstance().sideGrid.itemIds[grid.currentPage][grid.cursor] =
                            grid.itemIds[grid.currentPage][grid.cursor];
                    grid.handleSlotAction(grid, grid.currentPage, grid.cursor);
                    grid.layout.popForm();
                    this.refreshPage(7);
                }
                break;
            case -268435449:
                // grid.quantities holds what refreshPage copied from itemBound; when above 1, the
                // stack count is added back to the origin slot recorded by storeItem.
                if (grid.quantities[grid.currentPage][grid.cursor] > 1) {
                    PlayerCharacter.getInstance().sideGrid.stackCounts[this.slotPages[grid.cursor]][this.slotIndexes[grid.cursor]] +=
                            grid.stackCounts[grid.currentPage][grid.cursor];
                }

                PlayerCharacter.getInstance().sideGrid.itemIds[this.slotPages[grid.cursor]][this.slotIndexes[grid.cursor]] =
                        grid.itemIds[grid.currentPage][grid.cursor];

                byte page = grid.currentPage;
                short cursor = grid.cursor;

                // Only the trade slot at the cursor is cleared, so this assumes the cursor indexes
                // slots 0-5 on the page-7 grid.
                this.itemIds[cursor] = -1;
                this.itemTypes[cursor] = -1;
                this.itemNames[cursor] = "";
                this.itemQuantities[cursor] = -1;
                this.itemBound[cursor] = -1;
                this.itemPrices[cursor] = -1;
                this.itemDescs[cursor] = "";

                grid.itemIds[page][cursor] = -1;
                grid.itemIconIds[page][cursor] = -1;
                grid.itemNames[page][cursor] = "";
                grid.stackCounts[page][cursor] = -1;
                grid.quantities[page][cursor] = -1;
                grid.colorCodes[page][cursor] = -1;
                grid.tooltips[page][cursor] = "";
                grid.durabilities[page][cursor] = 0;

                grid.handleSlotAction(grid, grid.currentPage, grid.cursor);
                break;
            case -268435448:
                // Integer division groups ids by their leading digits, e.g. 1190042 / 10000 = 119;
                // that group sends a detail request with serverTime, the sub fields and the id,
                // and waits for a reply.
                if (grid.itemIds[grid.currentPage][grid.cursor] / 10000 == 119) {
                    MenuBuilder.pushForm();
                    GameContext.screen.formStack.removeAllElements();

                    PacketWriter writer;
                    (writer = new PacketWriter(851983)).writeLong(this.serverTime);
                    writer.writeByte(this.itemSubTypes[grid.cursor]);
                    writer.writeShort(this.itemSubValues[grid.cursor]);
                    writer.writeInt(grid.itemIds[grid.currentPage][grid.cursor]);
                    NetworkClient.getInstance().queueMessage(writer);
                    GameContext.waitingReply = true;
                } else {
                    // Other items show their tooltip in the text reader at child 11.
                    TextReader reader = (TextReader)widget.layout.getChildren().elementAt(11);
                    TextReader reader1 = reader;
                    int index = menuIndex;
                    TextReader reader2 = reader;
                    reader.selectedIndex = (byte)index;

                    GameContext.screen.currentForm.switchSelection(
                            (ItemGrid)widget, widget.kind, reader1, 11);

                    boolean visible = true;
                    TextReader reader3 = reader1;
                    reader1.visible = visible;

                    // Durability is split into tens and units, e.g. 37 gives 3 and 7.
                    reader1.setIconCounts(
                            (byte)(grid.durabilities[grid.currentPage][grid.cursor] / 10),
                            (byte)(grid.durabilities[grid.currentPage][grid.cursor] % 10));
                    reader1.setText(grid.tooltips[grid.currentPage][grid.cursor]);
                    reader1.setFocused(true, widget.layout);

                    TextField2 field;
                    (field = (TextField2)widget.layout.getChildren().elementAt(2))
                            .setLeftLabel("");
                }
                break;
            case 589839:
                PacketWriter writer;
                (writer = new PacketWriter(589839)).writeByte((byte)1);
                writer.writeByte(getInstance().slotPages[grid.cursor]);
                writer.writeShort(getInstance().slotIndexes[grid.cursor]);
                writer.writeInt(getInstance().itemIds[grid.cursor]);

                // Items in the 119 group also clear the form stack before the request is queued.
                if (getInstance().itemIds[grid.cursor] / 10000 == 119) {
                    MenuBuilder.pushForm();
                    GameContext.screen.formStack.removeAllElements();
                }

                NetworkClient.getInstance().queueMessage(writer);
                GameContext.waitingReply = true;
                break;
            case 851976:
                byte count = 0;
                // Counts occupied local slots 0-5 so the count byte matches the records written
                // below, e.g. slots 0 and 3 filled give 2, then two records in slot order.
                for (int i = 0; i < 6; ++i) {
                    if (this.itemIds[i] != -1) {
                        ++count;
                    }
                }

                InputField amountField = (InputField)widget.layout.getChildren().elementAt(8);
                // A blank amount becomes "0" so Long.parseLong gets a number instead of throwing
                // NumberFormatException.
                if ("".equals(amountField.getTrimmedText())) {
                    amountField.setText("0");
                }

                (writer = new PacketWriter(command)).writeLong(
                        Long.parseLong(amountField.getTrimmedText()));
                writer.writeByte(count);

                for (int i = 0; i < 6; ++i) {
                    if (this.itemIds[i] != -1) {
                        writer.writeByte(this.slotPages[i]);
                        writer.writeShort(this.slotIndexes[i]);
                        writer.writeInt(this.itemIds[i]);
                        writer.writeByte(this.itemQuantities[i]);
                    }
                }

                NetworkClient.getInstance().queueMessage(writer);
                // Stage 1 narrows the menus that showSlotMenu builds.
                this.tradeStage = 1;
                this.refreshPage(7);
                this.refreshPage(4);
                break;
            case 851979:
                NetworkClient.getInstance().queueRequest(851979);
                break;
        }
    }

    /**
     * Copies one half of the table into the current page of the grid child at index, using the
     * same form choice as the item packet; the fields map as itemTypes to itemIconIds, itemBound
     * to quantities and itemPrices to colorCodes.
     */
    public final void refreshPage(int index) {
        Object placeholder = null;
        ItemGrid grid;

        if (GameContext.navigator.currentForm.formType == 851973) {
            grid = (ItemGrid)GameContext.navigator.currentForm.getChildren().elementAt(index);
        } else {
            grid = (ItemGrid)((UiForm)GameContext.screen.formStack.elementAt(0)).getChildren().elementAt(index);
        }

        // page 7 shows slots 0-5, page 4 shows slots 6-11
        if (index == 7) {
            for (int i = 0; i < 6; ++i) {
                grid.itemIds[grid.currentPage][i] = this.itemIds[i];
                grid.itemIconIds[grid.currentPage][i] = this.itemTypes[i];
                grid.itemNames[grid.currentPage][i] = this.itemNames[i];
                grid.stackCounts[grid.currentPage][i] = this.itemQuantities[i];
                grid.quantities[grid.currentPage][i] = this.itemBound[i];
                grid.colorCodes[grid.currentPage][i] = this.itemPrices[i];
                grid.tooltips[grid.currentPage][i] = this.itemDescs[i];
                grid.durabilities[grid.currentPage][i] = this.itemEnhanceLevels[i];
            }
            // The returned instance is discarded, and updatePageText is called statically only for
            // page 7.
            PackController.getInstance();
            PackController.updatePageText(grid.layout, grid, grid.currentPage);
        } else if (index == 4) {
            byte column = 0;
            for (int i = 6; i < 12; ++i) {
                grid.itemIds[grid.currentPage][column] = this.itemIds[i];
                grid.itemIconIds[grid.currentPage][column] = this.itemTypes[i];
                grid.itemNames[grid.currentPage][column] = this.itemNames[i];
                grid.stackCounts[grid.currentPage][column] = this.itemQuantities[i];
                grid.quantities[grid.currentPage][column] = this.itemBound[i];
                grid.colorCodes[grid.currentPage][column] = this.itemPrices[i];
                grid.tooltips[grid.currentPage][column] = this.itemDescs[i];
                grid.durabilities[grid.currentPage][column] = this.itemEnhanceLevels[i];
                ++column;
            }
        }

        // Runs for every index, so any other index only re-handles the cursor slot without copying
        // data.
        grid.handleSlotAction(grid, grid.currentPage, grid.cursor);
    }

    /**
     * Fills the first empty local slot among 0-5; when all six are taken nothing is stored.
     */
    public final void storeItem(ItemGrid grid, byte page, short slot, byte quantity) {
        for (int i = 0; i < 6; ++i) {
            if (this.itemIds[i] == -1) {
                this.itemIds[i] = grid.itemIds[page][slot];
                this.itemTypes[i] = grid.itemIconIds[page][slot];
                this.itemNames[i] = grid.itemNames[page][slot];

                // A positive quantity overrides the stack size, e.g. 3 taken from a stack of 10
                // stores 3.
                if (quantity > 0) {
                    this.itemQuantities[i] = quantity;
                } else {
                    this.itemQuantities[i] = grid.stackCounts[page][slot];
                }

                this.itemBound[i] = grid.quantities[page][slot];
                this.itemPrices[i] = grid.colorCodes[page][slot];
                this.itemDescs[i] = grid.tooltips[page][slot];
                this.itemEnhanceLevels[i] = grid.durabilities[page][slot];
                this.slotPages[i] = page;
                this.slotIndexes[i] = slot;
                return;
            }
        }
    }

    /**
     * Sets grid.listener to a menu chosen by whether the slot holds an item, the trade stage and
     * the grid kind; the command numbers added are the ones handleSlotAction switches on, and
     * other stage or kind values leave the listener unchanged.
     */
    public final void showSlotMenu(ItemGrid grid, byte page, short slot) {
        if (grid.itemIds[page][slot] != -1) {
            switch (this.tradeStage) {
                case 0:
                    switch (grid.kind) {
                        case 4:
                            grid.listener = new MenuBuilder(grid);
                            grid.listener.addItem("查看物品", -268435448);
                            break;
                        case 7:
                            grid.listener = new MenuBuilder(grid);
                            grid.listener.addItem("取回物品", -268435449);
                            grid.listener.addItem("查看物品", 589839);
                            grid.listener.addItem("锁定物品", 851976);
                            break;
                    }
                    break;
                case 1:
                    switch (grid.kind) {
                        case 4:
                            grid.listener = new MenuBuilder(grid);
                            grid.listener.addItem("查看物品", -268435448);
                            // The confirm entry appears only after the item packet has set
                            // confirmedFlag.
                            if (this.confirmedFlag == 1) {
                                grid.listener.addItem("确认交易", 851979);
                            }
                            break;
                        case 7:
                            grid.listener = new MenuBuilder(grid);
                            grid.listener.addItem("查看物品", 589839);
                            if (this.confirmedFlag == 1) {
                                grid.listener.addItem("确认交易", 851979);
                            }
                            break;
                    }
                    break;
            }
        } else {
            switch (this.tradeStage) {
                case 0:
                    switch (grid.kind) {
                        case 4:
                            // An empty slot in a kind 4 grid offers no menu before locking.
                            grid.listener = null;
                            break;
                        case 7:
                            grid.listener = new MenuBuilder(grid);
                            grid.listener.addItem("放入物品", -268435453);
                            grid.listener.addItem("锁定物品", 851976);
                            break;
                    }
                    break;
                case 1:
                    switch (grid.kind) {
                        case 4:
                        case 7:
                            // After locking, empty slots offer only the confirm entry, and only
                            // once confirmedFlag is 1.
                            grid.listener = null;
                            if (this.confirmedFlag == 1) {
                                grid.listener = new MenuBuilder(grid);
                                grid.listener.addItem("确认交易", 851979);
                            }
                            break;
                    }
                    break;
            }
        }
    }
}
