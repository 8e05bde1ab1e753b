/**
 * Handles NPC-related server packets and list-driven menu actions for a few form types through one
 * lazily created shared instance. The NPC menu packet fills menuCommands and menuStates, closes
 * open forms, replaces any player or map menu with a new NPC menu and moves the game into
 * sub-state 3. onMenuAction reads the selected row of the current form's list, queues a request
 * through NetworkClient and sets GameContext.waitingReply, a flag that onNpcPacket clears after
 * the packets it handles. For two form types onMenuAction also records extraId and raises
 * pendingAction. refreshMenuLabel keeps the form's left label in step with whether that list has
 * items.
 */
public final class MapLayer {
    private static MapLayer instance = null;

    public static MapLayer getInstance() {
        if (instance == null) {
            instance = new MapLayer();
        }
        return instance;
    }

    /**
     * Command id per NPC menu entry, at the same index as the names and ids passed to npcMenu.
     */
    public int[] menuCommands;
    /**
     * One state byte per entry, indexed like menuCommands.
     */
    public byte[] menuStates;
    /**
     * Long taken from the selected row by onMenuAction in two form types.
     */
    public long extraId;
    /**
     * Raised together with MenuBuilder.pushForm after those requests; nothing in this class clears
     * it.
     */
    public boolean pendingAction;

    /**
     * 刷新当前焦点组件的左侧菜单标签 显示"查看"或清空标签
     *
     * @param focusable 需要刷新标签的可聚焦组件
     */
    public static void refreshMenuLabel(FocusableWidget focusable) {
        // Two form types hold an ActionItem list and the third a ScrollableList. In each, child 2
        // of the layout must be a TextField2, whose left label shows 查看 only while the list has
        // items. Other form types are left untouched.
        int formType = focusable.layout.formType;
        switch (formType) {
            case 1048583:
            case 1048626: {
                TextField2 labelComp = (TextField2) focusable.layout
                        .getChildren().elementAt(2);
                // 获取当前列表项并根据是否有数据设置标签
                ActionItem list = (ActionItem) focusable;
                if (list.items.size() == 0) {
                    labelComp.setLeftLabel("");
                } else {
                    labelComp.setLeftLabel("查看");
                }
                break;
            }
            case 1048645: {
                TextField2 label = (TextField2) (focusable.layout.getChildren().elementAt(2));
                ScrollableList list = (ScrollableList) (focusable);
                if (list.items.size() == 0) {
                    label.setLeftLabel("");
                } else {
                    label.setLeftLabel("查看");
                }
            }
            default:
                break;
        }
    }

    public final void onNpcPacket(int packetType, ByteStream stream) {
        switch (packetType) {
            case -2146435070: {
                // Ignored while a message box of dialog type 5 is open, and waitingReply is left
                // as it was in that case.
                if (GameContext.screen.messageBox != null && GameContext.screen.messageBox.dialogType == 5) {
                    return;
                }
                Draw.printLineDebug("---------------------------接收NPC菜单-----------------------------");

                int count = stream.readByte();
                Draw.printLineDebug("NPC菜单项:" + count);
                // An empty menu only clears the waiting flag and keeps the previous arrays.
                if (count == 0) {
                    GameContext.waitingReply = false;
                    return;
                }
                String[] names = new String[count];
                int[] ids = new int[count];
                this.menuCommands = new int[count];
                menuStates = new byte[count];

                int i;
                // Per entry the stream holds a name, an id, a command int and a state byte, in
                // that order; reading them in any other order would misalign every later entry.
                for (i = 0; i < count; ++i) {
                    names[i] = stream.readUTF2();
                    Draw.printLineDebug("--------------------------finds[" + i + "]=" + names[i]);
                    ids[i] = stream.readInt();
                    Draw.printLineDebug("--------------------------fcens[" + i + "]=" + Integer.toHexString(ids[i]));
                    this.menuCommands[i] = stream.readInt();
                    Draw.printLineDebug("--------------------------npcMenuCommand[" + i + "]=" + Integer.toHexString(this.menuCommands[i]));
                    // 标识：
                    // 为1表明有可接任务 标识为黄叹号，
                    // 为2表明有可做的日常任务 标识为蓝叹号，
                    // 为3表明有可还任务 标识为黄问号，
                    // 为4表明任务还没完成 标识为白问号。
                    menuStates[i] = stream.readByte();
                    if (menuStates[i] == 1) {
                        Draw.printLineDebug("--------------------------黄叹号，表示有可接任务-----------------");
                    } else if (menuStates[i] == 2) {
                        Draw.printLineDebug("--------------------------蓝叹号，表示可接的日常任务-----------------");
                    } else if (menuStates[i] == 3) {
                        Draw.printLineDebug("--------------------------黄问号，表示有可还任务-----------------");
                    } else if (menuStates[i] == 4) {
                        Draw.printLineDebug("--------------------------白问好，表示任务还没完成-----------------");
                    }
                }
                // 有可能菜单未关闭
                if (GameContext.ui.currentForm != null || GameContext.ui.formStack.size() > 0) {
                    Draw.printLineDebug("当前Form或curFormVector不为空清空UI");
                    GameContext.screen.closeAll();
                }
                // 注销掉旧的，这样才能重设
                if (ActorManager.getInstance().playerMenu != null) {
                    ActorManager.getInstance().playerMenu = null;
                }
                if (TileMap2D.getInstance().mapMenu != null) {
                    TileMap2D.getInstance().mapMenu = null;
                }

                // The new menu gets only names and ids; commands and states stay in this object at
                // the same indexes.
                ActorManager.getInstance().npcMenu = new MenuBuilder(null);
                ActorManager.getInstance().npcMenu.addItems(names, ids);

                // Sub-state 5 defers the switch through NewbieGuide's pending flag; any other
                // sub-state except 3 switches to 3 directly.
                if (GameContext.getSubState() != 3) { // 非NPC对话模式
                    if (GameContext.getSubState() == 5) {
                        Draw.printLineDebug("当前状态为新手提示状态");
                        NewbieGuide.getInstance().setPendingFlag(true);
                    } else {
                        GameContext.setSubState((byte) 3);
                    }
                }
                GameContext.waitingReply = false;
                return;
            }
            case -2146435063: {
                // The reply text goes to the child just before the current scroll position, which
                // must be a TextReader; focus is moved to it before its text is set.
                String text = stream.readUTF2();
                TextReader textReader = (TextReader) GameContext.ui.currentForm
                        .getChildren().elementAt(
                        GameContext.ui.currentForm.getScrollPosition() - 1);
                GameContext.ui.currentForm.switchSelection(
                        GameContext.ui.currentForm.focusedItem,
                        GameContext.ui.currentForm.focusedItem.kind, textReader,
                        GameContext.ui.currentForm.getScrollPosition() - 1);
                textReader.setText(text);
                if (GameContext.waitingReply) {
                    GameContext.waitingReply = false;
                }
            }
            default:
        }
    }

    public final void onMenuAction(int formType) {
        // No action runs unless GameContext.hasFlag(196608) holds.
        if (GameContext.hasFlag(196608)) {
            ActionItem list;
            TableRow row;
            PacketWriter packet;
            switch (formType) {
                case 1048583: {
                    // The list sits at child 3 here (child 4 in the next case). A request goes out
                    // only when the list has rows and is focused, and it sends columns 3 (int) and
                    // 4 (long) of the selected row.
                    list = (ActionItem) GameContext.ui.currentForm.getChildren().elementAt(3);
                    if (list.items.size() > 0 && list.isFocused()) {
                        row = (TableRow) list.items.elementAt(list.selectedRow);
                        packet = new PacketWriter(1048584);

                        packet.writeInt(((Integer) row.getValues().elementAt(3)).intValue());
                        packet.writeLong(((Long) row.getValues().elementAt(4)).longValue());
                        NetworkClient.getInstance().queueMessage(packet);
                        GameContext.waitingReply = true;
                    }
                    break;
                }
                case 1048626: {
                    list = (ActionItem) GameContext.ui.currentForm.getChildren().elementAt(4);
                    if (list.items.size() > 0 && list.isFocused()) {
                        row = (TableRow) list.items.elementAt(list.selectedRow);
                        packet = new PacketWriter(1048644);
                        // Column 5 is stored in extraId and column 4 is sent; the form is pushed
                        // and pendingAction raised after queueing.
                        this.extraId = (Long) row.getValues().elementAt(5);

                        packet.writeLong(((Long) row.getValues().elementAt(4)).longValue());
                        NetworkClient.getInstance().queueMessage(packet);
                        GameContext.waitingReply = true;
                        MenuBuilder.pushForm();
                        pendingAction = true;
                    }
                    break;
                }
                case 1048645: {
                    ScrollableList scrollList = (ScrollableList) GameContext.ui.currentForm.getChildren().elementAt(3);
                    if (scrollList.items.size() > 0 && scrollList.isFocused()) {
                        // Here the row is a ListItem, and its value at index 1 is both stored and
                        // sent as a long, so it must be a Long.
                        ListItem item = (ListItem) scrollList.items.elementAt(scrollList.selectedIndex);
                        PacketWriter request = new PacketWriter(1048646);
                        this.extraId = (Long) item.getItems().elementAt(1);

                        request.writeLong(this.extraId);
                        NetworkClient.getInstance().queueMessage(request);
                        GameContext.waitingReply = true;
                        MenuBuilder.pushForm();
                        pendingAction = true;
                    }
                }
                default:
                    break;
            }
        }
    }
}
