/**
 * Runs a server-driven exchange screen: an incoming message fills a staging grid of offered items
 * plus per-slot limits, then shows a form and copies that data into the form's own grid and reward
 * widgets. The reward arrays hold one row per section, and the grid cursor selects the row that
 * later messages and refreshRewards update or redraw. Menu commands send the selected item back to
 * the server or open a quantity box capped by the slot's limit. A single shared instance keeps
 * this state between messages, so the first message must arrive before the other cases or
 * onCommand use the arrays.
 */
public final class ExchangeManager
{
    /**
     * Staging grid filled while parsing, before the form exists; copyGrid later moves its first
     * page into the form's grid.
     */
    private ItemGrid grid;
    /**
     * Per-slot limit from the server, -1 for an empty slot; onCommand uses it as the quantity cap
     * unless it is -1, in which case personalNums is used.
     */
    private short[] limitNums;
    private short[] personalNums;
    private static ExchangeManager instance = null;
    /**
     * Rows added one per reward section by readRewards; the four reward arrays stay parallel, and
     * the row index is matched against the grid cursor.
     */
    private short[][] rewardIds;
    private String[][] rewardNames;
    private short[][] rewardCounts;
    private short[][] rewardCosts;


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ExchangeManager getInstance()
    {
        if (instance == null)
        {
            instance = new ExchangeManager();
        }
        return instance;
    }

    /**
     * Dispatches on the message id; an id matching no case reads nothing and does nothing.
     */
    public final void handleNetMessage(int msgId, ByteStream in)
    {
        short count = 0;
        byte slot = 0;
        switch (msgId)
        {
            case -2146238463:
            {
                String text = in.readUTF2();
                this.grid = new ItemGrid((byte)-1, (short)1, (short)1, (short)1, (short)1, (byte)0, null);


                // A negative count returns before any per-slot array is allocated, leaving only
                // the fresh empty staging grid.
                count = in.readShort();
                if (count < 0)
                {
                    return;
                }
                this.limitNums = new short[count];
                this.personalNums = new short[count];

                this.grid.allocatePages((byte)1);
                this.grid.setPageSize(count, (byte)0);

                // Each record carries its own slot byte, so slots may arrive in any order; a slot
                // outside 0..count-1 stops parsing and the form is never shown.
                for (int i = 0; i < count; i++)
                {
                    slot = in.readByte();
                    if ((slot < 0) || (slot >= count))
                    {
                        return;
                    }
                    this.grid.itemIds[0][slot] = in.readInt();
                    // An id of -1 marks an empty slot with no further fields on the stream, so its
                    // fields are set to -1 or null instead of read.
                    if (this.grid.itemIds[0][slot] != -1)
                    {
                        this.grid.itemNames[0][slot] = in.readUTF2();
                        this.grid.colorCodes[0][slot] = in.readInt();
                        
                        
                        this.limitNums[slot] = in.readShort();
                        
                        Draw.printLineDebug("---------------------限制输入数量--limitInputNum[" + slot + "]" + this.limitNums[slot]);
                        
                        this.personalNums[slot] = in.readShort();
                        
                        Draw.printLineDebug("---------------------这个人能兑换的个数--personalInputNum[" + slot + "]" + this.personalNums[slot]);
                        
                        this.grid.itemIconIds[0][slot] = in.readShort();
                        this.grid.durabilities[0][slot] = in.readByte();
                        this.grid.labels[0][slot] = in.readUTF2();
                    } else {
                        this.grid.itemNames[0][slot] = null;
                        this.grid.colorCodes[0][slot] = -1;
                        
                        
                        this.limitNums[slot] = -1;
                        
                        Draw.printLineDebug("---------------------限制输入数量--limitInputNum[" + slot + "]" + this.limitNums[slot]);
                        
                        this.personalNums[slot] = -1;
                        
                        Draw.printLineDebug("---------------------这个人能兑换的个数--personalInputNum[" + slot + "]" + this.personalNums[slot]);
                        
                        this.grid.itemIconIds[0][slot] = -1;
                        this.grid.durabilities[0][slot] = -1;
                        this.grid.labels[0][slot] = null;
                    }
                }

                // Reward sections follow the slot records directly in the stream, so they must be
                // read here, before any UI work.
                readRewards(in);


                // The form must be shown first, because currentForm is read next and its children
                // are taken by fixed index.
                UiManager.getInstance().showUI((short)39, -184549375);


                UiForm page = GameContext.uiState.currentForm;

                TextFrame textFrame = (TextFrame)page.getChildren().elementAt(1);
                textFrame.setText(text);


                ItemGrid formGrid = (ItemGrid)page.getChildren().elementAt(3);
                // Copying comes before updateTip, since the tooltip reads names and colour codes
                // from the form's grid, not the staging one.
                copyGrid(formGrid);
                updateTip((byte)3, formGrid);
                setupMenu(formGrid);

                // Initially shows the first reward section, if any was read.
                if ((this.rewardIds != null) && (this.rewardIds.length > 0) && (this.rewardIds[0] != null))
                {
                    // each reward occupies three widgets: icon button, name, count/cost
                    for (int i = 0; i < this.rewardIds[0].length; i++)
                    {
                        Button button = (Button)page.getChildren().elementAt(4 + i * 3);
                        button.setSprite(Assets.getInstance().itemIcon);
                        button.iconIndex = this.rewardIds[0][i];
                        
                        TextItem item = (TextItem)page.getChildren().elementAt(5 + i * 3);
                        item.setText(this.rewardNames[0][i]);
                        
                        TextItem item2 = (TextItem)page.getChildren().elementAt(6 + i * 3);
                        item2.setRange(this.rewardCounts[0][i], this.rewardCosts[0][i]);
                    }
                }
                break;
            }
            case -2146238461:
            {
                UiForm page = GameContext.uiState.currentForm;

                TextReader textReader = (TextReader)page.getChildren().elementAt(19);
                // The reader's selection follows the kind of the focused widget before switching
                // selection to widget 19.
                textReader.selectedIndex = page.focusedItem.kind;
                GameContext.uiState.currentForm.switchSelection((ItemGrid)page.focusedItem, page.focusedItem.kind, textReader,19);
                textReader.visible = true;
                
                ItemGrid formGrid = (ItemGrid)page.getChildren().elementAt(3);
                // Durability and tooltip arrive in this order and go into the slot under the form
                // grid's cursor.
                formGrid.durabilities[0][formGrid.cursor] = in.readByte();
                formGrid.tooltips[0][formGrid.cursor] = in.readUTF2();

                String str = formGrid.tooltips[0][formGrid.cursor];
                // Durability is split into tens and units digits, so 37 gives icon counts 3 and 7.
                textReader.setIconCounts((byte)(formGrid.durabilities[0][formGrid.cursor] / 10), (byte)(formGrid.durabilities[0][formGrid.cursor] % 10));
                textReader.setText(str);
                textReader.setFocused(true, page);

                TextField2 field = (TextField2)page.getChildren().elementAt(2);
                field.setLeftLabel("");


                GameContext.uiState.tooltip.setEnabled(false);
                break;
            }
            case -2146238459:
            {
                // The focused grid's cursor picks both the slot for the new limits and the reward
                // row to overwrite.
                ItemGrid grid = (ItemGrid)GameContext.uiState.currentForm.focusedItem;
                
                this.limitNums[grid.cursor] = in.readShort();
                
                this.personalNums[grid.cursor] = in.readShort();
                
                short j = in.readShort();
                // A negative pair count or a cursor with no matching reward row stops before any
                // pairs are read.
                if ((j < 0) || (this.rewardCounts == null) || (grid.cursor < 0) || (grid.cursor >= this.rewardCounts.length))
                {
                    break;
                }
                short[] rewardId = new short[j];
                short[] cost = new short[j];
                
                for (int k = 0; k < j; k++)
                {
                    rewardId[k] = in.readShort();
                    cost[k] = in.readShort();
                }
                
                // Copies min(j, row length) entries; pairs beyond the row's length are read from
                // the stream but dropped.
                for (int k = 0; (k < this.rewardCounts[grid.cursor].length) && (k < j); k++)
                {
                    this.rewardCounts[grid.cursor][k] = rewardId[k];
                }
                for (int k = 0; (k < this.rewardCosts[grid.cursor].length) && (k < j); k++)
                {
                    this.rewardCosts[grid.cursor][k] = cost[k];
                }
                
                // These are the count/cost widgets at 6 + k*3 for k = 0..4, so at most five
                // rewards are redrawn.
                int[] items = { 6, 9, 12, 15, 18 };
                for (int k = 0; (k < j) && (k < items.length) && (k < this.rewardCounts[grid.cursor].length) && (k < this.rewardCosts[grid.cursor].length); k++)
                {
                    TextItem item =
                        (TextItem)GameContext.uiState.currentForm.getChildren().elementAt(items[k]);
                    item.setRange(this.rewardCounts[grid.cursor][k], this.rewardCosts[grid.cursor][k]);
                }
                
                break;
            }
        }
    }

    
    /**
     * Redraws the icon, name and count/cost widgets for the reward section at the grid's cursor;
     * with no reward data or no row for that cursor it returns without changes.
     */
    public final void refreshRewards(FocusableWidget widget)
    {
        ItemGrid grid = (ItemGrid)widget;


        if ((this.rewardIds == null) || (grid.cursor < 0) || (grid.cursor >= this.rewardIds.length) || (this.rewardIds[grid.cursor] == null)) {
            return;
        }

        for (int i = 0; i < this.rewardIds[grid.cursor].length; i++)
        {
            Button button = (Button)widget.layout.getChildren().elementAt(4 + i * 3);
            button.setSprite(Assets.getInstance().itemIcon);
            button.iconIndex = this.rewardIds[grid.cursor][i];

            TextItem item = (TextItem)widget.layout.getChildren().elementAt(5 + i * 3);
            item.setText(this.rewardNames[grid.cursor][i]);

            TextItem item2 = (TextItem)widget.layout.getChildren().elementAt(6 + i * 3);
            item2.setRange(this.rewardCounts[grid.cursor][i], this.rewardCosts[grid.cursor][i]);
        }
    }

    /**
     * Replaces all reward rows with the sections in the stream, reading a section count, then for
     * each section an item count followed by id, name, count and cost per item.
     */
    private void readRewards(ByteStream in)
    {
        byte totalSections = in.readByte();

        this.rewardIds = new short[0][0];
        this.rewardNames = new String[0][0];
        this.rewardCounts = new short[0][0];
        this.rewardCosts = new short[0][0];

        for (int s = 0; s < totalSections; s++)
        {
            // A negative item count returns at once, keeping only the sections read before it.
            byte itemCount = in.readByte();
            if (itemCount < 0)
            {
                return;
            }

            short[] ids = new short[itemCount];
            String[] names = new String[itemCount];
            short[] counts = new short[itemCount];
            short[] costs = new short[itemCount];

            for (int i = 0; i < itemCount; i++)
            {

                ids[i] = in.readShort();
                names[i] = in.readUTF2();
                counts[i] = in.readShort();
                costs[i] = in.readShort();
            }

            // Passing the current length as the position adds each row after the existing ones,
            // keeping all four arrays the same length.
            this.rewardIds = Draw.insertShortRow(this.rewardIds, this.rewardIds.length, ids);
            this.rewardNames = Draw.insertStringRow(this.rewardNames, this.rewardNames.length, names);
            this.rewardCounts = Draw.insertShortRow(this.rewardCounts, this.rewardCounts.length, counts);
            this.rewardCosts = Draw.insertShortRow(this.rewardCosts, this.rewardCosts.length, costs);
        }
    }

    /**
     * Gives dest one page sized to the staging grid's first page and copies six per-slot fields;
     * tooltips are not copied.
     */
    private void copyGrid(ItemGrid dest)
    {
        dest.allocatePages((byte)1);

        dest.setPageSize(this.grid.slotCounts[0], (byte)0);
        for (int i = 0; i < this.grid.slotCounts[0]; i++)
        {
            dest.itemIds[0][i] = this.grid.itemIds[0][i];
            dest.itemNames[0][i] = this.grid.itemNames[0][i];
            dest.colorCodes[0][i] = this.grid.colorCodes[0][i];
            dest.itemIconIds[0][i] = this.grid.itemIconIds[0][i];
            dest.durabilities[0][i] = this.grid.durabilities[0][i];
            dest.labels[0][i] = this.grid.labels[0][i];
        }
    }

    /**
     * Attaches a two-entry menu whose command ids are the two cases handled by onCommand.
     */
    public static void setupMenu(FocusableWidget widget)
    {
        MenuBuilder menuManager = new MenuBuilder(widget);
        menuManager.addItem("查看", 1245186);
        menuManager.addItem("兑换", 1245188);

        widget.listener = menuManager;
    }

    /**
     * The widget at index is only checked to be an ItemGrid; all data comes from itemGrid. An
     * empty slot under the cursor clears the shared tooltip.
     */
    public static void updateTip(byte index, ItemGrid itemGrid)
    {
        FocusableWidget widget = (FocusableWidget)GameContext.uiState.currentForm.getChildren().elementAt(index);

        if ((widget instanceof ItemGrid))
        {
            String str = null;

            if (itemGrid.itemIds[itemGrid.currentPage][itemGrid.cursor] == -1) {
                str = null;
            }else {
                // Builds a markup string from the quality colour chosen by the slot's colour code
                // and the item name.
                str = "[a," + (String)GameData.qualityColors[itemGrid.colorCodes[itemGrid.currentPage][itemGrid.cursor]] + "," + itemGrid.itemNames[itemGrid.currentPage][itemGrid.cursor] + ",0]";
            }
            if ((str == null) || (str.equals(""))) {
                GameContext.uiState.tooltip = null;
            }else {
                // grid is laid out seven cells per row
                int i = itemGrid.posX + itemGrid.cursor % 7 * ((itemGrid.cellSize << 1) + 16) + (itemGrid.cellSize >> 1) - 3;
                // Example: cursor 9, cellSize 8, marginY 4, scrollRow 0 gives column 2, row 1, so
                // x = posX + 2*32 + 4 - 3 = posX + 65 and y = posY + 24 + 8 - 10 = posY + 22.
                int j = itemGrid.posY + (itemGrid.cursor / 7 - itemGrid.scrollRow) * ((itemGrid.marginY << 1) + 16) + (itemGrid.marginY << 1) - 10;
                
                // An existing tooltip is reused, with its width and height reset to 0 before the
                // new text is set.
                if (GameContext.uiState.tooltip == null) {
                    GameContext.uiState.tooltip = new SpeechBubble(i, j, 0, 0, str);
                }else {
                    GameContext.uiState.tooltip.setX(i);
                    GameContext.uiState.tooltip.setY(j);
                    GameContext.uiState.tooltip.setWidth(0);
                    GameContext.uiState.tooltip.setHeight(0);
                    GameContext.uiState.tooltip.setText(str);
                }
            }
        }
    }

    /**
     * Handles the two menu commands for the focused grid's cursor slot; other actions do nothing.
     */
    public final void onCommand(int action, UiForm form)
    {
        ItemGrid grid = (ItemGrid)form.focusedItem;
        switch (action)
        {
            case 1245186:
            {
                PacketWriter writer = new PacketWriter(action);
                writer.writeInt(grid.itemIds[0][grid.cursor]);
                NetworkClient.getInstance().queueMessage(writer);
                // Marks a reply as pending once the request is queued.
                GameContext.waitingReply = true;
                break;
            }
            case 1245188:
            {
                ByteStream stream = new ByteStream();
                // The payload is the slot index as one byte, then the item id, and is handed to
                // the input box.
                stream.writeByte((byte)grid.cursor);
                stream.writeInt(grid.itemIds[0][grid.cursor]);
                Draw.printLineDebug("grid.getGridIndex(): " + grid.cursor);
                Draw.printLineDebug("grid.stuffId[0][grid.getGridIndex()]: " + grid.itemIds[0][grid.cursor]);
                
                // A limit of -1 means no slot limit, so the personal allowance is the cap; for
                // example, limit -1 and personal 5 gives a cap of 5.
                if (this.limitNums[grid.cursor] == -1)
                {
                    MessageBox.maxCount = this.personalNums[grid.cursor];
                }
                else
                {
                    MessageBox.maxCount = this.limitNums[grid.cursor];
                }
                // With nothing left to exchange, no input box is shown.
                if (MessageBox.maxCount <= 0L) {
                    return;
                }
                
                // The digit count of the cap sets the input length, so a cap of 120 allows three
                // digits.
                String countText = "" + MessageBox.maxCount;
                MessageBox.showInput((byte)3, (byte)3, "请输入兑换数量，您共能兑换" + MessageBox.maxCount + "个", "确定", "取消", 1245188, 0, (byte)countText.length(), (byte)1, stream);
            }
        }
    }
}
