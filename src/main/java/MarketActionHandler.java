/**
 * 市场动作处理器 - 处理市场模块的所有命令动作
 */
public final class MarketActionHandler {
    /**
     * Holds the single handler; getInstance creates it on the first call and returns the same
     * object after that.
     */
    private static MarketActionHandler instance = null;

    // 动作标签
    public static final String[] actionLabels = {
        "查看","选择物品","查看物品","删除物品","出售","删除","添加物品",
        "寄售价格","查看物品","购买","私聊卖家"
    };
    
    // 动作代码
    public static final int[] actionCodes = {
        589839,-536870908,720902,-536870909,720903,-536870909,-536870910,
        -536870905,720900,720901,-536870911
    };
    
    // 动作标志
    public static final byte[] actionFlags = {
        (byte)3,(byte)3,(byte)3,(byte)3,(byte)3,(byte)3,(byte)2,
        (byte)3,(byte)3,(byte)3,(byte)3
    };
    
    // 选中状态
    private byte selectedRow = -1;
    /**
     * Column of the chosen cell in the item grid, taken from the grid cursor; -1 means no item is
     * chosen, and resetSelection puts it back to -1.
     */
    private byte selectedCol = (byte)-1;
    /**
     * Quantity written as one byte into the sell packet (720903). This method sets it only when
     * the cell's stack count is 1 or less; larger stacks go through a quantity input box instead.
     */
    public byte selectedCount = -1;
    /**
     * Owner string copied from the grid cell. When it equals "7", action 720902 pushes a form and
     * empties the form stack before sending.
     */
    private String selectedCode;
    /**
     * Holds the text from the grid's itemNames at the chosen cell, not a number; it is shown in
     * the label at child 4 and cleared to "" by resetSelection.
     */
    public String selectedPrice;
    /**
     * Index into GameData.qualityColors, whose entry is parsed as base-16 text to colour the label
     * and icon; resetSelection sets it to -1 and passes that to setTextColor as is.
     */
    public int selectedQuality;
    /**
     * Icon id copied into the item viewer's iconIndex. A value below 0 there is how action 720903
     * tells that no item has been put in.
     */
    public short selectedValue = -1;
    /**
     * Copied from the grid's quantities table; the viewer shows selectedCount only when this is
     * above 1.
     */
    public byte selectedGrade;
    
    // 槽位搜索信息
    public byte[] slotTypes = {-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1};
    /**
     * The four slot arrays keep, per tab index from getSelectedTab(), the last search's type,
     * keyword, lower bound and upper bound. applyEntry fills them when a search is sent, and
     * stepValue(720914) resends them so later pages match the first search. Nine entries means tab
     * indexes 0 to 8.
     */
    public String[] slotNames = {"","","","","","","","",""};
    public short[] slotMinValues = {-1,(short)-1,(short)-1,(short)-1,(short)-1,(short)-1,(short)-1,(short)-1,(short)-1};
    public short[] slotMaxValues = {-1,(short)-1,(short)-1,(short)-1,(short)-1,(short)-1,(short)-1,(short)-1,(short)-1};

    /**
     * Private so that other code goes through getInstance.
     */
    private MarketActionHandler() {
    }

    public static MarketActionHandler getInstance() {
        if (instance == null) {
            instance = new MarketActionHandler();
        }
        return instance;
    }

    /**
     * 处理网络响应
     */
    public static void handleResponse(int cmd, ByteStream packet) {
        // Reacts to two server replies; any other cmd is ignored and leaves the packet unread.
        switch(cmd) {
            // Reads one type byte and one string in that order, which must match the reply's
            // layout, then shows them in the text field just above the current scroll position.
            case -2146762743:
                byte itemType = packet.readByte();
                String itemName = packet.readUTF2();
                // Takes the child at scroll position minus 1, so the form must be scrolled at
                // least one row for the index to be valid.
                TextReader actionField = (TextReader)GameContext.screen.currentForm.getChildren().elementAt(GameContext.screen.currentForm.getScrollPosition() - 1);
                // Moves the form's focus to that field before its icon and text are replaced.
                GameContext.screen.currentForm.switchSelection(GameContext.screen.currentForm.focusedItem, GameContext.screen.currentForm.focusedItem.kind, actionField, GameContext.screen.currentForm.getScrollPosition() - 1);
                actionField.setIconsAndText(itemType, itemName);
                // Clears the pending-reply flag that the send paths in this class set after
                // queueing a request.
                if(GameContext.waitingReply) {
                    GameContext.waitingReply = false;
                }
                break;
            // Pushes a form and then empties the form stack, the same pair of steps used for owner
            // "7" in actions 589839 and 720902.
            case -2146762733:
                MenuBuilder.pushForm();
                GameContext.screen.formStack.removeAllElements();
                break;
        }
    }

    /**
     * Dispatches one code from actionCodes, or another code passed in, to local UI work or to a
     * request. Any code without its own case falls to default, which queues a packet carrying only
     * that code.
     */
    public final void onAction(int actionCode) {
        switch(actionCode) {
            // Code -536870911 is the "私聊卖家" entry, at index 10 of the tables.
            case -536870911: {
                ActionItem list = null;
                // Form 177 lays its children out two places later, so the list is child 8 there
                // and child 6 elsewhere; the same choice is repeated in action 720900/720901,
                // updateButtons and stepValue.
                if(GameContext.screen.currentForm.selectedIndex != 177) {
                    list = (ActionItem)GameContext.screen.currentForm.getChildren().elementAt(6);
                } else {
                    list = (ActionItem)GameContext.screen.currentForm.getChildren().elementAt(8);
                }
                // Reads the selected table row. Value 5 is used as a Long tag and value 6 as a
                // String name.
                TableRow item = (TableRow)list.items.elementAt(list.selectedRow);
                // Opening a chat is refused when the row's tag equals the player's own tag.
                if(PlayerCharacter.getInstance().getTag() == ((Long)item.getValues().elementAt(5)).longValue()) {
                    MessageBox.show((byte)3, (byte)0, "这是您自己寄售的物品！", "确定", "", 0, -1);
                    break;
                }
                // Opens the chat with the row's tag and name; the true flag is passed on to
                // openChat unchanged.
                ChatInput.openChat(((Long)item.getValues().elementAt(5)).longValue(),
                      (String)item.getValues().elementAt(6),
                      true);
                break;
            }
            // Code -536870910 is "添加物品", the only entry whose flag is 2. The wait flag is set
            // while the pack page is prepared and cleared again at the end, so no reply is
            // expected here.
            case -536870910: {
                GameContext.waitingReply = true;
                PackController.getInstance();
                PackController.initDefaultPage();
                // Uses the same code -536870910 as the page state; updateButtons later checks
                // layout.formType against this value to find the grid case.
                Draw.applyPageState((byte)5, (short)18, -536870910, (byte)1, true);
                ItemGrid actionBar = (ItemGrid)GameContext.screen.currentForm.getChildren().elementAt(3);
                // Sets the soft-key label and item menu for the cell under the grid cursor right
                // after the page is built.
                updateButtons(actionBar);
                GameContext.waitingReply = false;
                break;
            }
            // Both "删除物品" (index 3) and "删除" (index 5) carry this code, so both clear the chosen
            // item.
            case -536870909:
                resetSelection();
                break;
            // "选择物品": copies the cell at (tab index, grid cursor) into the selection fields, then
            // either asks for a quantity or returns to the consign form.
            case -536870908: {
                Button2 gridItems = (Button2)GameContext.screen.currentForm.getChildren().elementAt(1);
                ItemGrid actionBar = (ItemGrid)GameContext.screen.currentForm.getChildren().elementAt(3);
                // The row is the tab index from the Button2 at child 1, and the column is the grid
                // cursor; every grid table below is indexed [row][col].
                selectedRow = gridItems.getSelectedIndex();
                selectedCol = (byte)actionBar.cursor;
                selectedCode = actionBar.owners[selectedRow][selectedCol];
                selectedValue = actionBar.itemIconIds[selectedRow][selectedCol];
                selectedGrade = actionBar.quantities[selectedRow][selectedCol];
                // A cell with levels above 0 cannot be consigned. The selection is undone field by
                // field, and selectedPrice and selectedQuality are left as they were, because they
                // are assigned only after this check.
                if((actionBar.levels[selectedRow][selectedCol]) > 0) {
                    selectedRow = -1;
                    selectedCol = -1;
                    selectedCode = "";
                    selectedValue = -1;
                    selectedGrade = 0;
                    MessageBox.show((byte)3, (byte)0, "此物品不可以寄卖！", "确定", "", 0, -1);
                    break;
                }
                selectedPrice = actionBar.itemNames[selectedRow][selectedCol];
                selectedQuality = actionBar.colorCodes[selectedRow][selectedCol];
                // For a stack of more than one, an input box asks for the amount. Setting maxCount
                // after showInput limits the entry to the stack size, for example at most 20 for a
                // stack of 20.
                if(actionBar.stackCounts[selectedRow][selectedCol] > 1) {
                    MessageBox.showInput((byte)3, (byte)3, "请输入物品数量",
                                 "确定","返回",
                                 -536870907,0,
                                 (byte)2, (byte)0, null);
                    MessageBox.maxCount = actionBar.stackCounts[selectedRow][selectedCol];
                } else {
                    // With one item, or none, the stack count is the quantity. popForm returns to
                    // the consign form, whose children 3, 4 and 5 are then filled.
                    selectedCount = actionBar.stackCounts[selectedRow][selectedCol];
                    GameContext.screen.currentForm.popForm();
                    TextItem priceLabel = (TextItem)GameContext.screen.currentForm.getChildren().elementAt(4);
                    priceLabel.setText(selectedPrice);
                    // The colour string is parsed in base 16, so an entry such as "FF8000" gives
                    // 16744448. A string that is not hex would throw NumberFormatException here.
                    priceLabel.setTextColor(Integer.parseInt(GameData.qualityColors[selectedQuality], 16));
                    Button itemViewer = (Button)GameContext.screen.currentForm.getChildren().elementAt(3);
                    itemViewer.iconIndex = selectedValue;
                    // The count is drawn on the viewer only when selectedGrade is above 1;
                    // otherwise the viewer keeps whatever count it had.
                    if(selectedGrade > 1)
                    {
                        itemViewer.setCount(selectedCount);
                    }
                    itemViewer.iconColor = Integer.parseInt(GameData.qualityColors[selectedQuality], 16);
                    // Positions index the three parallel tables: 2 gives "查看物品"/720902, 3 gives
                    // "删除物品"/-536870909, 7 gives "寄售价格"/-536870905, and 4 gives "出售"/720903. These
                    // are the menu entries once an item is in place.
                    byte[] buttonPositions = new byte[]{2,3,7,4};
                    Draw.setupItemMenu((FocusableWidget)itemViewer, buttonPositions, actionLabels, actionCodes, actionFlags);
                    InputField priceInput = (InputField)GameContext.screen.currentForm.getChildren().elementAt(5);
                    // The price field gets the same menu as the item viewer, so either widget can
                    // sell, view or remove.
                    Draw.setupItemMenu((FocusableWidget)priceInput, buttonPositions, actionLabels, actionCodes, actionFlags);
                }
                break;
            }
            // "寄售价格" (index 7): shows the input form for the current form with the single position
            // 5.
            case -536870905: {
                byte[] addButtonPositions = new byte[]{5};
                Draw.showInputForm(GameContext.screen.currentForm, addButtonPositions);
                break;
            }
            // "查看": sends byte 1, the page byte, the cursor as an int and that cell's item id as
            // an int. For example, page 0 with cursor 4 sends the id at itemIds[0][4].
            case 589839: {
                ItemGrid actionBar = (ItemGrid)GameContext.screen.currentForm.getChildren().elementAt(3);
                PacketWriter detailPacket = new PacketWriter(actionCode);
                detailPacket.writeByte((byte)1);
                detailPacket.writeByte(actionBar.currentPage);
                detailPacket.writeInt(actionBar.cursor);
                detailPacket.writeInt(actionBar.itemIds[actionBar.currentPage][actionBar.cursor]);
                NetworkClient.getInstance().queueMessage(detailPacket);
                GameContext.waitingReply = true;
                // The detail request is already queued; owner "7" additionally pushes a form and
                // empties the stack.
                if((actionBar.owners[actionBar.currentPage][actionBar.cursor]).equals("7")) {
                    MenuBuilder.pushForm();
                    GameContext.screen.formStack.removeAllElements();
                }
                break;
            }
            // "查看物品" (index 8, code 720900) and "购买" (index 9, code 720901) build the same request
            // and differ only in the code the packet carries.
            case 720900:
            case 720901: {
                ActionItem listControl = null;
                if(GameContext.screen.currentForm.selectedIndex != 177) {
                    listControl = (ActionItem)GameContext.screen.currentForm.getChildren().elementAt(6);
                } else {
                    listControl = (ActionItem)GameContext.screen.currentForm.getChildren().elementAt(8);
                }
                TableRow selectedItem = (TableRow)listControl.items.elementAt(listControl.selectedRow);
                PacketWriter rentPacket = new PacketWriter(actionCode);
                // Sends value 3 of the selected row, which must be a Long, as an 8-byte long.
                rentPacket.writeLong(((Long)selectedItem.getValues().elementAt(3)).longValue());
                NetworkClient.getInstance().queueMessage(rentPacket);
                GameContext.waitingReply = true;
                break;
            }
            case 720902: {
                // A null or empty code skips the owner check; the request below is sent either
                // way.
                if(!(selectedCode == null || (selectedCode.equals("")))) {
                    if(selectedCode.equals("7")) {
                        MenuBuilder.pushForm();
                        GameContext.screen.formStack.removeAllElements();
                    }
                }
                PacketWriter selectPacket = new PacketWriter(actionCode);
                // Row and column go out as single bytes, so with nothing chosen the server
                // receives -1 and -1.
                selectPacket.writeByte((byte)selectedRow);
                selectPacket.writeByte((byte)selectedCol);
                NetworkClient.getInstance().queueMessage(selectPacket);
                GameContext.waitingReply = true;
                break;
            }
            // "出售": checks that an item is in place and that the price is valid, then sends the
            // sale.
            case 720903: {
                InputField priceField = (InputField)GameContext.screen.currentForm.getChildren().elementAt(5);
                Button itemView = (Button)GameContext.screen.currentForm.getChildren().elementAt(3);
                // iconIndex is -1 after resetSelection and the icon id after a pick, so a negative
                // value means nothing has been put in.
                if((itemView.iconIndex) < 0) {
                    MessageBox.show((byte)3, (byte)0, "请放入要寄卖的物品！", "确定", "", 0, -1);
                    break;
                }
                long price = 0L;
                try {
                    // Empty text, non-digits or a number beyond the long range throw and go to the
                    // catch; a value of exactly 0 is refused separately. In both cases the field
                    // is set back to "0".
                    price = Long.parseLong(priceField.getTrimmedText());
                    if(price == 0L) {
                        MessageBox.show((byte)3, (byte)0, "请输入寄售价格，按中间键进行输入！", "确定", "", 0, -1);
                        priceField.setText(String.valueOf(0));
                        break;
                    }
                }
                catch(Exception e) {
                    e.equals(e);
                    MessageBox.show((byte)3, (byte)0, "请正确输入寄售价格，按中间键进行输入！", "确定", "", 0, -1);
                    priceField.setText(String.valueOf(0));
                    break;
                }
                PacketWriter rentPacket = new PacketWriter(actionCode);
                // Layout: row byte, column byte, count byte, price as long, then a constant byte
                // 1. For example, row 1, column 5, count 3 and price 1200 give 1, 5, 3, 1200, 1.
                rentPacket.writeByte((byte)selectedRow);
                rentPacket.writeByte((byte)selectedCol);
                rentPacket.writeByte(selectedCount);
                rentPacket.writeLong(price);
                rentPacket.writeByte((byte)1);
                NetworkClient.getInstance().queueMessage(rentPacket);
                GameContext.waitingReply = true;
                break;
            }
            // Codes with no case of their own, such as -536870907, are sent as a bare request and
            // a reply is awaited.
            default: {
                PacketWriter defaultPacket = new PacketWriter(actionCode);
                NetworkClient.getInstance().queueMessage(defaultPacket);
                GameContext.waitingReply = true;
            }
        }
    }

    /**
     * Refreshes the soft-key label, the item menu and the page buttons for a widget, choosing the
     * case by the formType of the widget's layout. Forms of other types are left untouched.
     */
    public static void updateButtons(FocusableWidget field) {
        ActionItem pagedList = null;
        TextItem cl1 = null;
        TextItem cl2 = null;
        switch(field.layout.formType) {
            // Grid form: an empty cell (item id -1) clears the label and the listener so it has no
            // menu. A filled cell gets "操作" with positions 0 and 1, which are "查看"/589839 and
            // "选择物品"/-536870908.
            case -536870910:
                if(field instanceof ItemGrid) {
                    Button2 tabs = (Button2)field.layout.getChildren().elementAt(1);
                    ItemGrid actionBar2 = (ItemGrid)field;
                    // The item id is read at [tab index][cursor], the same indexing that onAction
                    // uses for the grid tables.
                    if(actionBar2.itemIds[tabs.getSelectedIndex()][actionBar2.cursor] ==
                       -1) {
                        TextField2 menu = (TextField2)field.layout.getChildren().elementAt(2);
                        menu.setLeftLabel("");
                        actionBar2.listener = null;
                    } else {
                        TextField2 menu = (TextField2)field.layout.getChildren().elementAt(2);
                        menu.setLeftLabel("操作");
                        byte[] buttonPositions = new byte[]{0, 1};
                        Draw.setupItemMenu(field, buttonPositions, actionLabels, actionCodes, actionFlags);
                    }
                }
                break;
            // Paged result list: when it is empty, the label is cleared, the listener is removed
            // and both page buttons are hidden; when it has rows, the buttons are set by the
            // current page.
            case 720897:
                pagedList = (ActionItem)field;
                // The list, prev button and next button are children 6, 7 and 8 on most forms, and
                // children 8, 9 and 10 on form 177.
                if(pagedList.items.size() == 0) {
                    if(field.layout.selectedIndex != 177) {
                        TextField2 menu = (TextField2)
                                      field.layout.getChildren().elementAt(2);
                        menu.setLeftLabel("");
                        ((ActionItem)field.layout.getChildren().elementAt(6)).listener = null;
                        cl1 =
                        (TextItem)field.layout.
                        getChildren().elementAt(7);
                        cl2 =
                        (TextItem)field.layout.
                        getChildren().elementAt(8);
                        cl1.setVisible(false);
                        cl2.setVisible(false);
                    } else {
                        TextField2 menu = (TextField2)
                                      field.layout.getChildren().elementAt(2);
                        menu.setLeftLabel("");
                        ((ActionItem)field.layout.getChildren().elementAt(8)).listener = null;
                        cl1 =
                        (TextItem)field.layout.
                        getChildren().elementAt(9);
                        cl2 =
                        (TextItem)field.layout.
                        getChildren().elementAt(10);
                        cl1.setVisible(false);
                        cl2.setVisible(false);
                    }
                } else {
                    TextField2 menu = (TextField2)
                                  field.layout.getChildren().elementAt(2);
                    menu.setLeftLabel("操作");
                    // Only form 19 gets positions 8, 9 and 10 ("查看物品"/720900, "购买"/720901,
                    // "私聊卖家"/-536870911). The null check skips the setup while a listener is
                    // already attached.
                    if(pagedList.layout.selectedIndex == 19 && pagedList.listener == null) {
                        byte[] acmds = new byte[]{8, 9, 10};
                        Draw.setupItemMenu(pagedList, acmds, actionLabels, actionCodes, actionFlags);
                    }
                    if(field.layout.selectedIndex != 177) {
                        cl1 = (TextItem)
                              field.layout.getChildren().elementAt(7);
                        cl2 = (TextItem)
                              field.layout.getChildren().elementAt(8);
                    } else {
                        cl1 = (TextItem)
                              field.layout.getChildren().elementAt(9);
                        cl2 = (TextItem)
                              field.layout.getChildren().elementAt(10);
                    }
                    // For a single page both buttons are hidden and the method returns at once.
                    if(pagedList.pageCount == 1) {
                        cl1.setVisible(false);
                        cl2.setVisible(false);
                        return;
                    }
                    // First page: previous is hidden and next is shown; if focus sat on the now
                    // hidden previous button, it moves to next. For example, with 3 pages, page 1
                    // shows only next, page 3 shows only previous, and page 2 shows both.
                    if(pagedList.currentPage == 1) {
                        cl1.setVisible(false);
                        cl2.setVisible(true);
                        if(cl1.isFocused()) {
                            cl1.setFocused(false, field.layout);
                            cl2.setFocused(true, field.layout);
                            return;
                        }
                    } else
                    if(pagedList.currentPage == pagedList.pageCount) {
                        // Last page: previous is shown and always takes focus from next, which is
                        // then hidden.
                        cl1.setVisible(true);
                        cl1.setFocused(true, field.layout);
                        cl2.setFocused(false, field.layout);
                        cl2.setVisible(false);
                    } else {
                        cl1.setVisible(true);
                        cl2.setVisible(true);
                    }
                }
                break;
            // Merchant list, only on form 21, whose previous and next buttons are children 4 and 5
            // and whose label reads "查看" when rows exist.
            case 720898:
                if(field.layout.selectedIndex == 21) {
                    pagedList = (ActionItem)field;
                    if(pagedList.items.size() == 0) {
                        cl1 = (TextItem)field.layout.
                              getChildren().elementAt(4);
                        cl1.setVisible(false);
                        cl2 = (TextItem)field.layout.
                              getChildren().elementAt(5);
                        cl2.setVisible(false);
                        TextField2 menu = (TextField2)
                                      field.layout.getChildren().elementAt(2);
                        menu.setLeftLabel("");
                        break;
                    }
                    TextField2 menu = (TextField2)
                                  field.layout.getChildren().elementAt(2);
                    menu.setLeftLabel("查看");
                    if(pagedList.pageCount == 1) {
                        cl1 = (TextItem)field.layout.
                              getChildren().elementAt(4);
                        cl1.setVisible(false);
                        cl2 = (TextItem)field.layout.
                              getChildren().elementAt(5);
                        cl2.setVisible(false);
                        break;
                    }
                    if(pagedList.currentPage == 1) {
                        cl1 = (TextItem)field.layout.
                              getChildren().elementAt(4);
                        cl1.setVisible(false);
                        cl2 = (TextItem)field.layout.
                              getChildren().elementAt(5);
                        cl2.setVisible(true);
                        // When the list itself does not hold focus, focus moves from the hidden
                        // previous button to next; when the list holds focus, it is left alone.
                        if(!pagedList.isFocused()) {
                            cl1.setFocused(false, field.layout);
                            cl2.setFocused(true, field.layout);
                            break;
                        }
                        break;
                    }
                    if(pagedList.currentPage == pagedList.pageCount) {
                        cl1 = (TextItem)field.layout.
                              getChildren().elementAt(4);
                        cl1.setVisible(true);
                        cl1.setFocused(true, field.layout);
                        cl2 = (TextItem)field.layout.
                              getChildren().elementAt(5);
                        cl2.setFocused(false, field.layout);
                        cl2.setVisible(false);
                        break;
                    }
                    cl1 = (TextItem)
                          field.layout.getChildren().elementAt(4);
                    cl1.setVisible(true);
                    cl2 = (TextItem)
                          field.layout.getChildren().elementAt(5);
                    cl2.setVisible(true);
                }
                break;
        }
    }

    /**
     * Handles the search command 720899. It checks the bound fields, sends tab, type, keyword,
     * lower and upper bound, and keeps the same values in the slot arrays for paging.
     */
    public final void applyEntry(int cmd) {
        switch(cmd) {
            case 720899:
                if(GameContext.screen.currentForm.selectedIndex != 177) {
                    // The packet is created first but queued only at the end, so any early return
                    // from a failed check sends nothing.
                    PacketWriter packet = new PacketWriter(cmd);
                    // Screen 189 sends no type or keyword, only the two bounds. Its fields must
                    // parse as shorts before anything is sent.
                    if(GameContext.screen.currentForm.selectedIndex == 189) {
                        InputField priceMin = (InputField)GameContext.screen.currentForm.getChildren().elementAt(4);
                        InputField priceMax = (InputField)GameContext.screen.currentForm.getChildren().elementAt(5);
                        Button2 actionBar = (Button2)GameContext.screen.currentForm.getChildren().elementAt(1);
                        try {
                            Short.parseShort(priceMin.getTrimmedText());
                            Short.parseShort(priceMax.getTrimmedText());
                        } catch(NumberFormatException e) {
                            MessageBox.show((byte)3, (byte)0, "请填写等级范围，按中间键进行填写！", "确定", "", 0, -1);
                            return;
                        }
                        // Wire order is tab byte, type short, keyword string, lower short, upper
                        // short; form 189 sends type -1 and an empty keyword.
                        packet.writeByte(actionBar.getSelectedTab());
                        packet.writeShort((short)-1);
                        packet.writeString("");
                        packet.writeShort(Short.parseShort(priceMin.getTrimmedText()));
                        packet.writeShort(Short.parseShort(priceMax.getTrimmedText()));
                        // Saving the bounds under the tab index lets stepValue(720914) repeat this
                        // search for other pages.
                        slotTypes[actionBar.getSelectedTab()] = (byte)-1;
                        slotNames[actionBar.getSelectedTab()] = "";
                        slotMinValues[actionBar.getSelectedTab()] = Short.parseShort(priceMin.getTrimmedText());
                        slotMaxValues[actionBar.getSelectedTab()] = Short.parseShort(priceMax.getTrimmedText());
                    } else {
                        InputField keywordField = (InputField)GameContext.screen.currentForm.getChildren().elementAt(3);
                        InputField priceMin = (InputField)GameContext.screen.currentForm.getChildren().elementAt(4);
                        InputField priceMax = (InputField)GameContext.screen.currentForm.getChildren().elementAt(5);
                        Button2 actionBar = (Button2)GameContext.screen.currentForm.getChildren().elementAt(1);
                        // Forms other than 19 refuse the keyword placeholder "分类". Form 19 refuses
                        // the placeholder "物品名称" or an empty name, and the message tells which of
                        // the two checks failed.
                        if((GameContext.screen.currentForm.selectedIndex != 19 && keywordField.getTrimmedText().equals("分类")) || (GameContext.screen.currentForm.selectedIndex == 19 && (keywordField.getTrimmedText().equals("物品名称") || keywordField.getTrimmedText().equals("") || keywordField.getTrimmedText() == null))) {
                            String message;
                            if(GameContext.screen.currentForm.selectedIndex == 19 && (keywordField.getTrimmedText().equals("物品名称") || keywordField.getTrimmedText().equals("") || keywordField.getTrimmedText() == null)) {
                                message = "请填写物品名称，按中间键进行填写！";
                            } else {
                                message = "请选择搜索类型，按中间键进行选择！";
                            }
                            MessageBox.show((byte)3, (byte)0, message, "确定", "", 0, -1);
                            return;
                        }
                        // Bounds that are empty or exactly "0" are refused before any number is
                        // parsed.
                        if(priceMin.getTrimmedText() == null || priceMin.getTrimmedText().equals("") || priceMin.getTrimmedText().equals("0") || priceMax.getTrimmedText() == null || priceMax.getTrimmedText().equals("") || priceMax.getTrimmedText().equals("0")) {
                            MessageBox.show((byte)3, (byte)0, "请填写等级范围，按中间键进行填写！", "确定", "", 0, -1);
                            return;
                        }
                        // A lower bound above the upper bound is refused; for example, 50 and 10
                        // show the range error.
                        if(Integer.parseInt(priceMin.getTrimmedText()) > Integer.parseInt(priceMax.getTrimmedText())) {
                            MessageBox.show((byte)3, (byte)0, "请正确填写等级范围，按中间键进行填写！", "确定", "", 0, -1);
                            return;
                        }
                        // Outside form 19 the search type is the selected index of the option
                        // widget at child 9. It is sent as a short and stored as a byte.
                        if(GameContext.screen.currentForm.selectedIndex != 19) {
                            OptionWidget picker = (OptionWidget)GameContext.screen.currentForm.getChildren().elementAt(9);
                            packet.writeByte(actionBar.getSelectedTab());
                            packet.writeShort((short) picker.selectedIndex);
                            packet.writeString(keywordField.getTrimmedText());
                            packet.writeShort(Short.parseShort(priceMin.getTrimmedText()));
                            packet.writeShort(Short.parseShort(priceMax.getTrimmedText()));
                            slotTypes[actionBar.getSelectedTab()] = (byte)picker.selectedIndex;
                            slotNames[actionBar.getSelectedTab()] = keywordField.getTrimmedText();
                            slotMinValues[actionBar.getSelectedTab()] = Short.parseShort(priceMin.getTrimmedText());
                            slotMaxValues[actionBar.getSelectedTab()] = Short.parseShort(priceMax.getTrimmedText());
                        } else {
                            if(GameContext.screen.currentForm.selectedIndex == 19) {
                                packet.writeByte(actionBar.getSelectedTab());
                                packet.writeShort((short)-1);
                                packet.writeString(keywordField.getTrimmedText());
                                packet.writeShort(Short.parseShort(priceMin.getTrimmedText()));
                                packet.writeShort(Short.parseShort(priceMax.getTrimmedText()));
                                slotTypes[actionBar.getSelectedTab()] = (byte)-1;
                                slotNames[actionBar.getSelectedTab()] = keywordField.getTrimmedText();
                                slotMinValues[actionBar.getSelectedTab()] = Short.parseShort(priceMin.getTrimmedText());
                                slotMaxValues[actionBar.getSelectedTab()] = Short.parseShort(priceMax.getTrimmedText());
                            }
                        }
                    }
                    // Queues whichever packet the branch above filled and marks a reply as
                    // pending.
                    NetworkClient.getInstance().queueMessage(packet);
                    GameContext.waitingReply = true;
                } else {
                    // Form 177 reads its bounds from children 3 and 5 and sends no type or
                    // keyword. For example, "5" and "10" send the tab, -1, "", 5 and 10.
                    Button2 actionBar = (Button2)GameContext.screen.currentForm.getChildren().elementAt(1);
                    InputField priceMin = (InputField)GameContext.screen.currentForm.getChildren().elementAt(3);
                    InputField priceMax = (InputField)GameContext.screen.currentForm.getChildren().elementAt(5);
                    if(priceMin.getTrimmedText() != null && !priceMin.getTrimmedText().equals("") && !priceMin.getTrimmedText().equals("0") && priceMax.getTrimmedText() != null && !priceMax.getTrimmedText().equals("") && !priceMax.getTrimmedText().equals("0")) {
                        // Both bounds have passed the empty and zero check here; an order error
                        // gives a separate message from the missing-value message below.
                        if(Integer.parseInt(priceMin.getTrimmedText()) > Integer.parseInt(priceMax.getTrimmedText())) {
                            MessageBox.show((byte)3, (byte)0, "请正确填写面值等级范围，按中间键进行填写！", "确定", "", 0, -1);
                            return;
                        }
                        PacketWriter packet = new PacketWriter(cmd);
                        packet.writeByte(actionBar.getSelectedTab());
                        packet.writeShort((short)-1);
                        packet.writeString("");
                        packet.writeShort(Short.parseShort(priceMin.getTrimmedText()));
                        packet.writeShort(Short.parseShort(priceMax.getTrimmedText()));
                        slotTypes[actionBar.getSelectedTab()] = (byte)-1;
                        slotNames[actionBar.getSelectedTab()] = "";
                        slotMinValues[actionBar.getSelectedTab()] = Short.parseShort(priceMin.getTrimmedText());
                        slotMaxValues[actionBar.getSelectedTab()] = Short.parseShort(priceMax.getTrimmedText());
                        NetworkClient.getInstance().queueMessage(packet);
                        GameContext.waitingReply = true;
                    } else {
                        MessageBox.show((byte)3, (byte)0, "请填写面值范围，按中间键进行填写！", "确定", "", 0, -1);
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Clears every selection field to its empty value and resets the widgets of the bottom form in
     * the stack (index 0), not the current form. This restores the consign screen to the state
     * with no item.
     */
    public final void resetSelection() {
        selectedRow = (byte)-1;
        selectedCol = (byte)-1;
        selectedCount = (byte)-1;
        selectedCode = "";
        selectedPrice = "";
        selectedQuality = -1;
        selectedValue = (short)-1;
        selectedGrade = (byte)-1;
        // The item viewer gets icon -1 and count 0, which later makes action 720903 refuse to
        // sell.
        Button itemView = (Button)((UiForm)GameContext.screen.formStack.elementAt(0)).getChildren().elementAt(3);
        itemView.iconIndex = selectedValue;
        itemView.setCount((byte)0);
        // Positions 6, 7 and 4 give "添加物品"/-536870910, "寄售价格"/-536870905 and "出售"/720903, the menu
        // used when no item is chosen.
        byte[] positions = new byte[]{6,7,4};
        Draw.setupItemMenu((FocusableWidget)itemView, positions, actionLabels, actionCodes, actionFlags);
        InputField priceInput = (InputField)((UiForm)GameContext.screen.formStack.elementAt(0)).getChildren().elementAt(5);
        Draw.setupItemMenu((FocusableWidget)priceInput, positions, actionLabels, actionCodes, actionFlags);
        TextItem priceLabel = (TextItem)((UiForm)GameContext.screen.formStack.elementAt(0)).getChildren().elementAt(4);
        priceLabel.setText(selectedPrice);
        // selectedQuality is -1 at this point, so -1 is passed straight to setTextColor.
        priceLabel.setTextColor(selectedQuality);
        InputField inputField = (InputField)((UiForm)GameContext.screen.formStack.elementAt(0)).getChildren().elementAt(5);
        // The price field returns to "0", which action 720903 refuses as a price.
        inputField.setText("0");
    }

    /**
     * Moves a paged list one page back or forward, depending on which visible page button has
     * focus, and requests that page. 720913 pages the merchant list on form 21, and 720914 pages
     * search results.
     */
    public final void stepValue(int direction) {
        switch(direction) {
        default:
            break;
        case 720913:
            if(GameContext.screen.currentForm.selectedIndex == 21) {
                ActionItem merchantList = (ActionItem)GameContext.screen.currentForm.getChildren().elementAt(3);
                TextItem prevButton = (TextItem)GameContext.screen.currentForm.getChildren().elementAt(4);
                TextItem nextButton = (TextItem)GameContext.screen.currentForm.getChildren().elementAt(5);
                if(prevButton.getVisible() && prevButton.isFocused()) {
                    // Going back from page 1 would give 0, so the page is held at 1 and no request
                    // is sent.
                    short page = (short)(merchantList.currentPage - 1);
                    if(page < 1) {
                        merchantList.currentPage = 1;
                    } else {
                        merchantList.currentPage = page;
                        PacketWriter packet = new PacketWriter(720913);
                        packet.writeShort(merchantList.currentPage);
                        NetworkClient.getInstance().queueMessage(packet);
                        GameContext.waitingReply = true;
                    }
                }
                // Both button checks run in turn, but only a visible, focused button acts, so
                // normally one request at most is sent.
                if(nextButton.getVisible() && nextButton.isFocused()) {
                    short page = (short)(merchantList.currentPage + 1);
                    // Going past the last page clamps to pageCount and sends nothing; for example,
                    // next on page 3 of 3 computes 4 and stays at 3.
                    if(page > merchantList.pageCount) {
                        merchantList.currentPage = merchantList.pageCount;
                        break;
                    }
                    merchantList.currentPage = page;
                    PacketWriter packet = new PacketWriter(720913);
                    packet.writeShort(merchantList.currentPage);
                    NetworkClient.getInstance().queueMessage(packet);
                    GameContext.waitingReply = true;
                }
            }
            break;
        case 720914:
            // The tab index selects which saved search criteria from the slot arrays are replayed.
            Button2 actionBar = (Button2)GameContext.screen.currentForm.getChildren().elementAt(1);
            ActionItem list = null;
            TextItem leftBtn = null;
            TextItem rightBtn = null;
            // Same child layout choice as elsewhere: children 6, 7 and 8 normally, and 8, 9 and 10
            // on form 177.
            if(GameContext.screen.currentForm.selectedIndex != 177) {
                list = (ActionItem)GameContext.screen.currentForm.getChildren().elementAt(6);
                leftBtn = (TextItem)GameContext.screen.currentForm.getChildren().elementAt(7);
                rightBtn = (TextItem)GameContext.screen.currentForm.getChildren().elementAt(8);
            } else {
                list = (ActionItem)GameContext.screen.currentForm.getChildren().elementAt(8);
                leftBtn = (TextItem)GameContext.screen.currentForm.getChildren().elementAt(9);
                rightBtn = (TextItem)GameContext.screen.currentForm.getChildren().elementAt(10);
            }
            if(leftBtn.getVisible() && leftBtn.isFocused()) {
                short page = (short)(list.currentPage - 1);
                if(page < 1) {
                    list.currentPage = 1;
                } else {
                    list.currentPage = page;
                    // Resends the tab's saved search with the new page. The order is tab byte,
                    // page short, type as one byte, keyword, lower bound and upper bound.
                    PacketWriter searchPacket = new PacketWriter(720914);
                    searchPacket.writeByte(actionBar.getSelectedTab());
                    searchPacket.writeShort(list.currentPage);
                    searchPacket.writeByte(slotTypes[actionBar.getSelectedTab()]);
                    searchPacket.writeString(slotNames[actionBar.getSelectedTab()]);
                    searchPacket.writeShort(slotMinValues[actionBar.getSelectedTab()]);
                    searchPacket.writeShort(slotMaxValues[actionBar.getSelectedTab()]);
                    NetworkClient.getInstance().queueMessage(searchPacket);
                    GameContext.waitingReply = true;
                }
            }
            if(rightBtn.getVisible() && rightBtn.isFocused()) {
                short page = (short)(list.currentPage + 1);
                // Past the last page the page is clamped and the method returns, so no request is
                // sent.
                if(page > list.pageCount) {
                    list.currentPage = list.pageCount;
                    return;
                }
                list.currentPage = page;
                PacketWriter searchPacket = new PacketWriter(720914);
                searchPacket.writeByte(actionBar.getSelectedTab());
                searchPacket.writeShort(list.currentPage);
                searchPacket.writeByte(slotTypes[actionBar.getSelectedTab()]);
                searchPacket.writeString(slotNames[actionBar.getSelectedTab()]);
                searchPacket.writeShort(slotMinValues[actionBar.getSelectedTab()]);
                searchPacket.writeShort(slotMaxValues[actionBar.getSelectedTab()]);
                NetworkClient.getInstance().queueMessage(searchPacket);
                GameContext.waitingReply = true;
            }
        }
    }

    /**
     * Sends a request for the selected merchant row, but only while the given key is pressed and
     * cmd is 720898.
     */
    public static void onListAction(int cmd) {
        if (GameContext.isKeyPressed(196608)) {
            switch(cmd) {
                case 720898: {
                    // Only form 21 holds the merchant list at child 3 and the text field at child
                    // 6 that this case reads.
                    if (GameContext.screen.currentForm.selectedIndex != 21) {
                        break;
                    }

                    ActionItem merchantList = (ActionItem) GameContext.screen.currentForm.getChildren().elementAt(3);
                    TextReader actionField = (TextReader) GameContext.screen.currentForm.getChildren().elementAt(6);
                    // Nothing is sent if the list is empty, if the text field at child 6 is
                    // showing, or if the list lacks focus.
                    if (merchantList.items.size() <= 0 ||
                            actionField.visible ||
                            !(merchantList.isFocused()))
                        break;

                    // Sends the selected row index as a single byte under code 720904 and waits
                    // for the reply.
                    PacketWriter packet = new PacketWriter(720904);
                    packet.writeByte((byte) merchantList.selectedRow);
                    NetworkClient.getInstance().queueMessage(packet);
                    GameContext.waitingReply = true;
                    break;
                }
            }
        }
    }
}
