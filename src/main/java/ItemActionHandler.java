/**
 * Turns item-screen input into queued network packets, and keeps the item menu and its label in
 * step with the focused widget, through one shared instance returned by getInstance. onCommand
 * sends the selected grid item's id and records in bound whether that cell has a positive level.
 * onAction later reuses that bound value with an id taken from the text field's item list.
 * dispatchEvent handles the text reply by writing it into a TextReader and clearing
 * GameContext.waitingReply, which every sending path here sets. onMerge sends the six stored item
 * fields plus a byte from the selected list entry.
 */
public final class ItemActionHandler
{
    private static ItemActionHandler instance = null;
    /**
     * Parallel menu tables: entry i has label actionLabels[i], command code actionCodes[i] and
     * kind actionKinds[i]. refreshState hands all three to Draw.setupItemMenu, so the arrays must
     * keep the same length and order.
     */
    private static String[] actionLabels = {"查看", "合成"};
    private static int[] actionCodes = {1310723, 1310722};
    private static byte[] actionKinds = {3, 2};
    /**
     * amount, kind, level, id, slot and quality are written by onMerge in this order, as int,
     * byte, short, int, byte and short, so changing a field's type changes the packet layout.
     */
    public int amount;
    public byte kind;
    public short level;
    public int id;
    public byte slot;
    public short quality;
    /**
     * Set by onCommand from the grid cell's level and read back by onAction, so onAction sends
     * whatever the last onCommand recorded, or false before any.
     */
    public boolean bound;
    /**
     * Taken from the second entry of the text field's item list when the merge confirmation box
     * opens.
     */
    public int sourceIndex;
    
    private ItemActionHandler() {
        super();
    }
    
    /**
     * The instance is created on the first call, and the same object is returned after that.
     */
    public static ItemActionHandler getInstance() {
        if (ItemActionHandler.instance == null) {
            ItemActionHandler.instance = new ItemActionHandler();
        }
        return ItemActionHandler.instance;
    }
    
    /**
     * Only one event id is handled; any other id is ignored. The text goes to the form child just
     * before the scroll position, after selection moves to it, so the form must hold a TextReader
     * at that index.
     */
    public static void dispatchEvent(final int eventId, final ByteStream byteStream) {
        switch (eventId) {
            case -2146172924: {
                final String text = byteStream.readUTF2();
                final TextReader textReader = (TextReader)GameContext.screen.currentForm.getChildren().elementAt(GameContext.screen.currentForm.getScrollPosition() - 1);
                GameContext.screen.currentForm.switchSelection(GameContext.screen.currentForm.focusedItem, GameContext.screen.currentForm.focusedItem.kind, textReader, GameContext.screen.currentForm.getScrollPosition() - 1);
                textReader.setText(text);
                // Either branch leaves the switch; the test only makes sure waitingReply ends
                // false.
                if (GameContext.waitingReply) {
                    GameContext.waitingReply = false;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Expects the current form to hold Buttons at children 4 and 8 and a TextField2 at child 2.
     * The focused button decides which of the field's first two items is sent.
     */
    public final void onAction(final int command) {
        final Button button = (Button)GameContext.screen.currentForm.getChildren().elementAt(4);
        final Button button2 = (Button)GameContext.screen.currentForm.getChildren().elementAt(8);
        if (button.label != null && button.label != null) {
            final TextField2 textField = (TextField2)GameContext.screen.currentForm.getChildren().elementAt(2);
            switch (command) {
                case 1310723: {
                    // With neither button focused, the value stays 0 and 0 is sent.
                    int itemValue = 0;
                    if (button.focused) {
                        itemValue = (Integer)textField.items.elementAt(0);
                    }
                    else if (button2.focused) {
                        itemValue = (Integer)textField.items.elementAt(1);
                    }
                    // Packet body: the command id, the chosen item value, then the bound flag from
                    // the last onCommand.
                    final PacketWriter packetWriter = new PacketWriter(command);
                    packetWriter.writeInt(itemValue);
                    packetWriter.writeBoolean(this.bound);
                    NetworkClient.getInstance().queueMessage(packetWriter);
                    GameContext.waitingReply = true;
                    break;
                }
                case 1310725: {
                    // The box carries its own two reply codes for confirm and cancel. Nothing is
                    // sent here; only sourceIndex is stored for the reply.
                    MessageBox.show((byte)0, (byte)0, "注意如果使用绑定的宝石进行合成，合成后的宝石将会自动绑定，是否要进行合成？", "确定", "取消", -1241513983, -1241513982);
                    this.sourceIndex = (Integer)textField.items.elementAt(1);
                    break;
                }
            }
        }
    }
    
    /**
     * Reads the ItemGrid at child 3 of the current form; the selected cell is row 0 at the grid
     * cursor.
     */
    public final void onCommand(final int command) {
        switch (command) {
            case 1310723: {
                final PacketWriter packetWriter = new PacketWriter(command);
                final ItemGrid itemGrid = (ItemGrid)GameContext.screen.currentForm.getChildren().elementAt(3);
                // A level above zero marks the item bound: level 2 gives true, and 0 or a negative
                // level gives false.
                if (itemGrid.levels[0][itemGrid.cursor] > 0) {
                    this.bound = true;
                }
                else {
                    this.bound = false;
                }
                packetWriter.writeInt(itemGrid.itemIds[0][itemGrid.cursor]);
                packetWriter.writeBoolean(this.bound);
                NetworkClient.getInstance().queueMessage(packetWriter);
                GameContext.waitingReply = true;
                break;
            }
            case 1310722: {
                // Same lookup as above, but only the item id is written. bound is still updated,
                // so a later onAction sees it.
                final PacketWriter packetWriter2 = new PacketWriter(command);
                final ItemGrid itemGrid2 = (ItemGrid)GameContext.screen.currentForm.getChildren().elementAt(3);
                if (itemGrid2.levels[0][itemGrid2.cursor] > 0) {
                    this.bound = true;
                }
                else {
                    this.bound = false;
                }
                packetWriter2.writeInt(itemGrid2.itemIds[0][itemGrid2.cursor]);
                NetworkClient.getInstance().queueMessage(packetWriter2);
                GameContext.waitingReply = true;
                break;
            }
            default: {
                // Any other command is sent as a packet that carries only its id.
                final PacketWriter packetWriter3 = new PacketWriter(command);
                NetworkClient.getInstance().queueMessage(packetWriter3);
                GameContext.waitingReply = true;
                break;
            }
        }
    }
    
    /**
     * Chooses behaviour from the form type of the widget's layout. A widget of the wrong class for
     * that form type is left alone.
     */
    public static void refreshState(final FocusableWidget focusableWidget) {
        switch (focusableWidget.layout.formType) {
            case 1310721: {
                if (!(focusableWidget instanceof ItemGrid)) {
                    break;
                }
                // An id of -1 marks an empty cell: the listener is dropped and the label on child
                // 2 is cleared, so no menu is offered.
                if (((ItemGrid)focusableWidget).itemIds[0][((ItemGrid)focusableWidget).cursor] == -1) {
                    final TextField2 titleField = (TextField2)focusableWidget.layout.getChildren().elementAt(2);
                    if (((ItemGrid)focusableWidget).listener != null) {
                        ((ItemGrid)focusableWidget).listener = null;
                    }
                    titleField.setLeftLabel("");
                    break;
                }
                // Offers both menu entries, indexes 0 and 1 of the tables, and gives child 2 its
                // action caption.
                Draw.setupItemMenu(focusableWidget, new byte[] { 0, 1 }, ItemActionHandler.actionLabels, ItemActionHandler.actionCodes, ItemActionHandler.actionKinds);
                final TextField2 menuField = (TextField2)focusableWidget.layout.getChildren().elementAt(2);
                menuField.setLeftLabel("操作");
                break;
            }
            case 1310732: {
                if (!(focusableWidget instanceof ScrollableList)) {
                    break;
                }
                // An empty list clears the label; a non-empty one leaves it unchanged.
                if (((ScrollableList)focusableWidget).items.size() <= 0) {
                    final TextField2 emptyField = (TextField2)focusableWidget.layout.getChildren().elementAt(2);
                    emptyField.setLeftLabel("");
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Runs only while GameCanvas.hasFlag reports the given flag. Each command reads the
     * ScrollableList at child 3 and does nothing when the list is empty.
     */
    public final void onMerge(final int command) {
        if (GameCanvas.hasFlag(196608)) {
            switch (command) {
                case 1310727: {
                    final ScrollableList list = (ScrollableList)GameContext.screen.currentForm.getChildren().elementAt(3);
                    if (list.items.size() > 0) {
                        // The byte sent last comes from the second entry of the selected list
                        // item's data.
                        final ListItem listItem = (ListItem)list.items.elementAt(list.selectedIndex);
                        final PacketWriter packetWriter = new PacketWriter(1310728);
                        packetWriter.writeInt(this.amount);
                        packetWriter.writeByte(this.kind);
                        packetWriter.writeShort(this.level);
                        packetWriter.writeInt(this.id);
                        packetWriter.writeByte(this.slot);
                        packetWriter.writeShort(this.quality);
                        packetWriter.writeByte(((Byte)listItem.getItems().elementAt(1)).byteValue());
                        NetworkClient.getInstance().queueMessage(packetWriter);
                        GameContext.waitingReply = true;
                        // Returning here has the same effect as the break below, since nothing
                        // follows the switch.
                        return;
                    }
                    break;
                }
                case 1310732: {
                    final ScrollableList list = (ScrollableList)GameContext.screen.currentForm.getChildren().elementAt(3);
                    if (list.items.size() > 0) {
                        final ListItem listItem = (ListItem)list.items.elementAt(list.selectedIndex);
                        final PacketWriter packetWriter2 = new PacketWriter(1310731);
                        // The first three fields are sent as zeros, keeping the same int, byte,
                        // short layout as the packet above, followed by the stored id, slot and
                        // quality.
                        packetWriter2.writeInt(0);
                        packetWriter2.writeByte((byte)0);
                        packetWriter2.writeShort((short)0);
                        packetWriter2.writeInt(this.id);
                        packetWriter2.writeByte(this.slot);
                        packetWriter2.writeShort(this.quality);
                        packetWriter2.writeByte(((Byte)listItem.getItems().elementAt(1)).byteValue());
                        NetworkClient.getInstance().queueMessage(packetWriter2);
                        GameContext.waitingReply = true;
                        break;
                    }
                    break;
                }
            }
        }
    }
}
