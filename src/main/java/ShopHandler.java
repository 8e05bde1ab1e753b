/*
 * Drives item-list, grid and account menus on the current form. It builds context menus, turns
 * chosen commands into network packets, and applies some server replies to the form's widgets.
 * Command ids given to MenuBuilder.addItem and Draw.setupItemMenu, such as 0x200002 (2097154),
 * reappear as cases in onCommand. onCommand reads the selection from widgets at fixed positions in
 * the focused layout, writes it into a PacketWriter and queues it on NetworkClient. Most sending
 * paths set GameContext.waitingReply, and two reply cases of dispatchPacket clear it. handleAction
 * and sendRequest share targetName, targetId, firstToken, secondToken and remark through the one
 * instance from getInstance.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ShopHandler
{
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ShopHandler Instance;
    /**
     * Read from the selected list entry in handleAction and compared there with literal markers.
     * sendRequest writes it for id 2097168.
     */
    public String targetName;
    /**
     * Set from the selected list entry just before the two-field form in onCommand opens.
     * sendRequest writes it for id 2097168.
     */
    public int targetId;
    public String firstToken;
    public String secondToken;
    /**
     * Trailing string of sendRequest for ids 2097168 and 2097169. handleAction resets it to empty
     * unless its id is 0x200012.
     */
    public String remark;

    public ShopHandler()
    {
        targetName = "";
        remark = "";
    }

    public static ShopHandler getInstance()
    {
        if(Instance == null)
        {
            Instance = new ShopHandler();
        }
        return Instance;
    }

    /**
     * Applies a server reply identified by i, reading its fields from bytestream in the order they
     * arrive. Ids without a case leave the stream unread.
     */
    public static void dispatchPacket(int i, ByteStream bytestream)
    {
        switch(i)
        {
            case -2145386492:
            {
                // The focused layout must hold a TextReader at item 9, an ItemListPanel at item 3
                // and a TextField2 at item 2; any other type fails the casts with
                // ClassCastException.
                FocusableWidget focusablewidget = GameContext.screen.currentForm.focusedItem;
                TextReader reader = (TextReader)focusablewidget.layout.getItems().elementAt(9);
                // Selection moves from the focused list entry to the reader. The reader is then
                // shown and focused, while the list at item 3 loses focus.
                GameContext.screen.currentForm.switchSelection((ItemListPanel)focusablewidget.layout.focusedItem, focusablewidget.layout.focusedItem.kind, reader, 9);
                reader.visible = true;
                ItemListPanel listpanel = (ItemListPanel)focusablewidget.layout.getItems().elementAt(3);
                listpanel.setFocused(false, focusablewidget.layout);
                // The count byte must be read before the string to match the reply layout.
                byte counts = bytestream.readByte();
                String s = bytestream.readUTF2();
                // tens digit and units digit are passed separately
                reader.setIconCounts((byte)(counts / 10), (byte)(counts % 10));
                reader.setText(s);
                reader.setFocused(true, focusablewidget.layout);
                byte byte0 = focusablewidget.kind;
                // The reader records the kind of the widget it was opened from.
                reader.selectedIndex = byte0;
                TextField2 label = (TextField2)focusablewidget.layout.getItems().elementAt(2);
                label.setLeftLabel("");
                break;
            }
            case -2145386473:
            {
                byte counts1 = bytestream.readByte();
                String s1 = bytestream.readUTF2();
                // The reader is the child just before the form's scroll position, so that position
                // must be at least 1.
                TextReader reader1 = (TextReader)GameContext.screen.currentForm.getChildren().elementAt(GameContext.screen.currentForm.getScrollPosition() - 1);
                GameContext.screen.currentForm.switchSelection(GameContext.screen.currentForm.focusedItem, GameContext.screen.currentForm.focusedItem.kind, reader1, GameContext.screen.currentForm.getScrollPosition() - 1);
                // Example: a count of 25 gives 2 and 5.
                reader1.setIconCounts((byte)(counts1 / 10), (byte)(counts1 % 10));
                reader1.setText(s1);
                if(GameContext.waitingReply)
                {
                    GameContext.waitingReply = false;
                }
                break;
            }
            case -2145386464:
            {
                // Four strings and a byte arrive in this order. The third string is only shown in
                // the message box; the others and the byte are stored on the shared Account.
                String s2 = bytestream.readUTF2();
                String s3 = bytestream.readUTF2();
                String s4 = bytestream.readUTF2();
                String s5 = bytestream.readUTF2();
                byte byte1 = bytestream.readByte();
                Account.getInstance().setName(s2);
                Account.getInstance().setPassword(s3);
                Account.getInstance().setSessionToken(s5);
                Account.getInstance().setServerId(byte1);
                MessageBox.show((byte)3, (byte)0, s4, "\u70B9\u64AD", "\u53D6\u6D88", -18, 0);
                GameContext.waitingReply = false;
            }
            // fall through

            default:
            {
                return;
            }
        }
    }

    /**
     * Installs a new MenuBuilder on the panel in place of any earlier listener. Its three fixed
     * ids are onCommand cases 2097154, 2097155 and 2097157.
     */
    public static void buildBuyMenu(ItemListPanel listpanel)
    {
        listpanel.listener = new MenuBuilder(listpanel);
        listpanel.listener.addItem("\u8D2D\u4E70", 0x200002);
        listpanel.listener.addItem("\u67E5\u770B", 0x200003);
        listpanel.listener.addItem("\u8D60\u9001", 0x200005);
        // A fourth entry, 0x200014 (onCommand case 2097172), is added only when the selected label
        // contains the character 6. Example: a label "x6" adds it and "x5" does not.
        if(listpanel.labels[listpanel.selectedIndex].indexOf(String.valueOf(6)) > -1)
        {
            listpanel.listener.addItem("\u67E5\u770B\u793C\u5305", 0x200014);
        }
    }

    /**
     * Both ids are cases of onCommand: -201326329 opens the two-field form and -201326330 moves
     * selection to a reader.
     */
    public static void buildRechargeMenu(ScrollableList list)
    {
        list.listener = new MenuBuilder(list);
        list.listener.addItem("\u5145\u503C", -201326329);
        list.listener.addItem("\u8BF4\u660E", -201326330);
    }

    /**
     * -201326332 opens the name input, and 0x200006 is onCommand case 2097158, which sends the
     * entered name.
     */
    public static void buildNameMenu(FocusableWidget focusablewidget)
    {
        focusablewidget.listener = new MenuBuilder(focusablewidget);
        focusablewidget.listener.addItem("\u8F93\u5165\u59D3\u540D", -201326332);
        focusablewidget.listener.addItem("\u786E\u5B9A", 0x200006);
    }

    /**
     * Runs a menu command for the given widget. Each case reads what it needs from the current
     * form, then either opens a dialog or queues a packet; ids without a case do nothing.
     */
    public final void onCommand(int i, FocusableWidget focusablewidget)
    {
        switch(i)
        {
            case -201326332:
            {
                Draw.showInputForm(focusablewidget.layout, new byte[] {
                    4
                });
                return;
            }
            case -201326330:
            {
                TextReader reader = (TextReader)GameContext.screen.currentForm.getChildren().elementAt(GameContext.screen.currentForm.getScrollPosition() - 1);
                GameContext.screen.currentForm.switchSelection(GameContext.screen.currentForm.focusedItem, GameContext.screen.currentForm.focusedItem.kind, reader, GameContext.screen.currentForm.getScrollPosition() - 1);
                return;
            }
            case -201326329:
            {
                // Child 3 of the current form must be a ScrollableList whose selected entry holds
                // an Integer at item 1; that value becomes targetId.
                ScrollableList list = (ScrollableList)GameContext.screen.currentForm.getChildren().elementAt(3);
                targetId = ((Integer)((ListItem)list.items.elementAt(list.selectedIndex)).getItems().elementAt(1)).intValue();
                Form form = new Form("\u8BF7\u8F93\u5165");
                // Both fields accept up to 21 characters with constraint 0, which is
                // TextField.ANY.
                TextField textfield = new TextField("\u5E8F\u5217\u53F7\uFF1A", "", 21, 0);
                TextField textfield1 = new TextField("\u5BC6\u7801\uFF1A", "", 21, 0);
                form.append(textfield);
                form.append(textfield1);
                // Command types 4 and 3 are Command.OK and Command.CANCEL in MIDP.
                Command command = new Command("\u786E\u5B9A", 4, 0);
                Command command1 = new Command("\u53D6\u6D88", 3, 1);
                form.addCommand(command);
                form.addCommand(command1);
                form.setCommandListener(new RechargeFormListener(this, command, textfield, form, textfield1, command1));
                // The native form replaces the game screen on the MIDlet's Display.
                GameContext.midlet.display.setCurrent(form);
                return;
            }
            case 2097154:
            {
                ItemListPanel listpanel = (ItemListPanel)focusablewidget.layout.getItems().elementAt(3);
                focusablewidget.layout.getItems().elementAt(1);
                // The flags value of the selected entry caps the amount. Above 1, a number input
                // is shown with MessageBox.maxCount set to that cap, preset to "1", and carrying
                // lastTick, selected index and item id under this case's own id 0x200002.
                if(listpanel.flags[listpanel.selectedIndex] > 1)
                {
                    ByteStream bytestream = new ByteStream();
                    bytestream.writeInt(listpanel.lastTick);
                    bytestream.writeInt(listpanel.selectedIndex);
                    bytestream.writeInt(listpanel.itemIds[listpanel.selectedIndex]);
                    MessageBox.maxCount = listpanel.flags[listpanel.selectedIndex];
                    MessageBox.showInputWithDefault((byte)3, (byte)3, "\u8BF7\u8F93\u5165\u8D2D\u4E70\u6570\u91CF", "\u786E\u5B9A", "\u53D6\u6D88", 0x200002, 0, (byte)2, (byte)0, bytestream, "1");
                    return;
                } else
                {
                    // With a cap of 1 or less, a two-button message box carries the same three
                    // ints plus a trailing byte 1.
                    ByteStream bytestream1 = new ByteStream();
                    bytestream1.writeInt(listpanel.lastTick);
                    bytestream1.writeInt(listpanel.selectedIndex);
                    bytestream1.writeInt(listpanel.itemIds[listpanel.selectedIndex]);
                    bytestream1.writeByte((byte)1);
                    MessageBox.showWithListener((byte)3, (byte)0, "\u786E\u5B9A\u8D2D\u4E70\u6B64\u7269\u54C1\u5417\uFF1F", "\u786E\u5B9A", "\u8FD4\u56DE", 0x200002, 0, bytestream1);
                    return;
                }
            }
            case 2097155:
            {
                focusablewidget.layout.getItems().elementAt(1);
                ItemListPanel listpanel3 = (ItemListPanel)focusablewidget.layout.getItems().elementAt(3);
                // The packet id is the command id i itself, followed by lastTick, selected index
                // and item id.
                PacketWriter packetwriter = new PacketWriter(i);
                packetwriter.writeInt(listpanel3.lastTick);
                packetwriter.writeInt(listpanel3.selectedIndex);
                packetwriter.writeInt(listpanel3.itemIds[listpanel3.selectedIndex]);
                NetworkClient.getInstance().queueMessage(packetwriter);
                GameContext.waitingReply = true;
                return;
            }
            case 2097157:
            {
                ItemListPanel listpanel1 = (ItemListPanel)focusablewidget.layout.getItems().elementAt(3);
                focusablewidget.layout.getItems().elementAt(1);
                // Same split as case 2097154, but the input uses this case's id 0x200005, and the
                // single-item path sends at once, after MenuBuilder.pushForm(), with a trailing
                // byte 1.
                if(listpanel1.flags[listpanel1.selectedIndex] > 1)
                {
                    ByteStream bytestream2 = new ByteStream();
                    bytestream2.writeInt(listpanel1.lastTick);
                    bytestream2.writeInt(listpanel1.selectedIndex);
                    bytestream2.writeInt(listpanel1.itemIds[listpanel1.selectedIndex]);
                    MessageBox.maxCount = listpanel1.flags[listpanel1.selectedIndex];
                    MessageBox.showInputWithDefault((byte)3, (byte)3, "\u8BF7\u8F93\u5165\u8D2D\u4E70\u6570\u91CF", "\u786E\u5B9A", "\u53D6\u6D88", 0x200005, 0, (byte)2, (byte)0, bytestream2, "1");
                    return;
                } else
                {
                    MenuBuilder.pushForm();
                    PacketWriter packetwriter1 = new PacketWriter(i);
                    packetwriter1.writeInt(listpanel1.lastTick);
                    packetwriter1.writeInt(listpanel1.selectedIndex);
                    packetwriter1.writeInt(listpanel1.itemIds[listpanel1.selectedIndex]);
                    packetwriter1.writeByte((byte)1);
                    NetworkClient.getInstance().queueMessage(packetwriter1);
                    GameContext.waitingReply = true;
                    return;
                }
            }
            case 2097158:
            {
                // The name comes from child 4 of the layout. The four values come from item 2,
                // whose items must be Integer, Short, Integer and Byte in that order, or the casts
                // throw.
                InputField nameInput = (InputField)focusablewidget.layout.getChildren().elementAt(4);
                TextField2 valuesField = (TextField2)focusablewidget.layout.getItems().elementAt(2);
                int j = ((Integer)valuesField.items.elementAt(0)).intValue();
                short k = ((Short)valuesField.items.elementAt(1)).shortValue();
                int l = ((Integer)valuesField.items.elementAt(2)).intValue();
                byte i1 = ((Byte)valuesField.items.elementAt(3)).byteValue();
                String s = nameInput.getTrimmedText();
                // A null or empty trimmed name only shows a one-button message box, and nothing is
                // sent.
                if(s == null || "".equals(s))
                {
                    MessageBox.showWithListener((byte)0, (byte)0, "\u8BF7\u8F93\u5165\u59D3\u540D\uFF1F", "\u786E\u5B9A", "", 0, -1, null);
                    return;
                } else
                {
                    // Payload order is name, int, short, int, byte.
                    PacketWriter packetwriter2 = new PacketWriter(i);
                    packetwriter2.writeString(s);
                    packetwriter2.writeInt(j);
                    packetwriter2.writeShort(k);
                    packetwriter2.writeInt(l);
                    packetwriter2.writeByte(i1);
                    NetworkClient.getInstance().queueMessage(packetwriter2);
                    GameContext.waitingReply = true;
                    return;
                }
            }
            case 2097172:
            {
                GameContext.screen.background = GameContext.screen.currentForm;
                MenuBuilder.pushForm();
                ItemListPanel listpanel2 = (ItemListPanel)focusablewidget.layout.getItems().elementAt(3);
                PacketWriter packetwriter3 = new PacketWriter(i);
                packetwriter3.writeInt(listpanel2.lastTick);
                packetwriter3.writeInt(listpanel2.selectedIndex);
                packetwriter3.writeInt(listpanel2.itemIds[listpanel2.selectedIndex]);
                NetworkClient.getInstance().queueMessage(packetwriter3);
                GameContext.waitingReply = true;
                return;
            }
            case 2097175:
            {
                PacketWriter packetwriter8 = new PacketWriter(i);
                ItemGrid highlightgrid = (ItemGrid)focusablewidget.layout.getItems().elementAt(3);
                // The grid cursor is sent as one byte, so a cursor above 127 arrives negative.
                packetwriter8.writeByte((byte)highlightgrid.cursor);
                NetworkClient.getInstance().queueMessage(packetwriter8);
                GameContext.waitingReply = true;
                return;
            }
            case 2097176:
            {
                PacketWriter packetwriter9 = new PacketWriter(i);
                ItemGrid highlightgrid1 = (ItemGrid)focusablewidget.layout.getItems().elementAt(3);
                // Same payload as case 2097175, under its own packet id.
                packetwriter9.writeByte((byte)highlightgrid1.cursor);
                NetworkClient.getInstance().queueMessage(packetwriter9);
                GameContext.waitingReply = true;
                return;
            }
            default:
            {
                return;
            }
        }
    }

    /**
     * Does nothing unless GameContext.isKeyPressed(0x30000) is true at the time of the call.
     */
    public final void handleAction(int i)
    {
        if(!GameContext.isKeyPressed(0x30000))
        {
            return;
        }
        switch(i)
        {
            case 2097153:
                // Acts only when the current form's selectedIndex is 156. It then sends the
                // Integer at item 1 of the selected entry in child 3 under packet id 0x200013 and
                // pushes the form.
                if(GameContext.screen.currentForm.selectedIndex == 156)
                {
                    PacketWriter packetwriter = new PacketWriter(0x200013);
                    ScrollableList list = (ScrollableList)GameContext.screen.currentForm.getChildren().elementAt(3);
                    packetwriter.writeInt(((Integer)((ListItem)list.items.elementAt(list.selectedIndex)).getItems().elementAt(1)).intValue());
                    NetworkClient.getInstance().queueMessage(packetwriter);
                    GameContext.waitingReply = true;
                    MenuBuilder.pushForm();
                }
                return;

            case 2097160:
            case 2097170:
            {
                ScrollableList list2 = (ScrollableList)GameContext.screen.currentForm.getChildren().elementAt(3);
                // targetName is read as a String from item 1 of the selected entry. The literal
                // "OTHER" opens a text input instead; any other name is sent at once under packet
                // id 0x200009.
                targetName = (String)((ListItem)list2.items.elementAt(list2.selectedIndex)).getItems().elementAt(1);
                if(targetName.equals("OTHER"))
                {
                    // remark is cleared for id 2097160 but kept when i is 0x200012, which equals
                    // 2097170.
                    if(i != 0x200012 && remark != null && !remark.equals(""))
                    {
                        remark = "";
                    }
                    MessageBox.showInput((byte)3, (byte)3, "\u8BF7\u8F93\u5165\u5BF9\u65B9\u5728\u672C\u670D\u7684\u6635\u79F0", "\u786E\u5B9A", "\u8FD4\u56DE", -201326327, -201326326, (byte)6, (byte)4, null);
                } else
                {
                    if(i != 0x200012 && remark != null && !remark.equals(""))
                    {
                        remark = "";
                    }
                    PacketWriter packetwriter2 = new PacketWriter(0x200009);
                    packetwriter2.writeString(targetName);
                    NetworkClient.getInstance().queueMessage(packetwriter2);
                    GameContext.waitingReply = true;
                }
                // Both branches push the form afterwards.
                MenuBuilder.pushForm();
                return;
            }

            case 2097161:
                // Acts only when targetName holds this literal. The selected index of child 3 is
                // then sent as one byte under packet id 0x200020, so an index above 127 wraps
                // negative.
                if(targetName.equals("CARD_DUANDAI"))
                {
                    ScrollableList list1 = (ScrollableList)GameContext.screen.currentForm.getChildren().elementAt(3);
                    PacketWriter packetwriter1 = new PacketWriter(0x200020);
                    packetwriter1.writeByte((byte)list1.selectedIndex);
                    NetworkClient.getInstance().queueMessage(packetwriter1);
                    GameContext.waitingReply = true;
                }
                return;

            default:
                return;
        }
    }

    /**
     * Builds a packet with id i and queues it. Ids other than 2097168 and 2097169 go out with no
     * payload.
     */
    public final void sendRequest(int i)
    {
        PacketWriter packetwriter = new PacketWriter(i);
        switch(i)
        {
            // 2097168 writes the name, targetId and both tokens, then falls through so remark is
            // appended too; 2097169 sends the remark alone.
            case 2097168:
                packetwriter.writeString(targetName);
                packetwriter.writeInt(targetId);
                packetwriter.writeString(firstToken);
                packetwriter.writeString(secondToken);
            // fall through

            case 2097169:
                packetwriter.writeString(remark);
                break;
        }
        NetworkClient.getInstance().queueMessage(packetwriter);
    }

    /**
     * Fills page 0 of the grid from a reply. The reply holds a page-size short, an item count,
     * then that many records, each with slot, id, name, stack count, icon id and a string kept in
     * tooltips.
     */
    public static void readItemList(ByteStream bytestream, ItemGrid highlightgrid, byte byte0)
    {
        highlightgrid.setPageSize(bytestream.readShort(), (byte)0);
        short itemCount = bytestream.readShort();
        int capacity = highlightgrid.itemIds[0].length;
        // The shown count is clamped to 0..capacity of page 0. Example: 12 items with capacity 10
        // give 10, and a negative count gives 0.
        highlightgrid.slotWidths[0] = (short)Math.max(0, Math.min(itemCount, capacity));
        // Every record is read in full even when its slot is dropped, so the stream stays aligned
        // for the next record.
        for(short record = 0; record < itemCount; record++)
        {
            short slot = bytestream.readShort();
            int itemId = bytestream.readInt();
            String itemName = bytestream.readUTF2();
            byte stackCount = bytestream.readByte();
            short iconId = bytestream.readShort();
            String colorCode = bytestream.readUTF2();
            /**
             * A slot outside any of the five page-0 arrays is skipped rather than written.
             */
            if(slot >= 0 && slot < highlightgrid.itemIds[0].length && slot < highlightgrid.itemNames[0].length && slot < highlightgrid.stackCounts[0].length && slot < highlightgrid.itemIconIds[0].length && slot < highlightgrid.tooltips[0].length)
            {
                highlightgrid.itemIds[0][slot] = itemId;
                highlightgrid.itemNames[0][slot] = itemName;
                highlightgrid.stackCounts[0][slot] = stackCount;
                highlightgrid.itemIconIds[0][slot] = iconId;
                highlightgrid.tooltips[0][slot] = colorCode;
            }
        }

        // With at least one item, the tooltip shows whatever name slot 0 now holds.
        if(itemCount > 0 && highlightgrid.itemNames[0].length > 0)
        {
            highlightgrid.tooltip.setText(highlightgrid.itemNames[0][0]);
            highlightgrid.showCount = false;
            highlightgrid.highlighted = true;
        }
    }

    public static void openItemMenu(ItemGrid highlightgrid)
    {
        // An item id of -1 marks an empty slot: the label at item 2 is cleared and the grid's
        // listener is removed.
        if(highlightgrid.itemIds[0][highlightgrid.cursor] == -1)
        {
            TextField2 label = (TextField2)highlightgrid.layout.getItems().elementAt(2);
            label.setLeftLabel("");
            highlightgrid.listener = null;
        } else
        {
            // An occupied slot gets a two-entry menu whose ids 0x200017 and 0x200018 are onCommand
            // cases 2097175 and 2097176; both send the cursor position.
            TextField2 label1 = (TextField2)highlightgrid.layout.getItems().elementAt(2);
            label1.setLeftLabel("\u64CD\u4F5C");
            Draw.setupItemMenu(highlightgrid, new byte[] {
                0, 1
            }, new String[] {
                "\u67E5\u770B", "\u9886\u5956"
            }, new int[] {
                0x200017, 0x200018
            }, new byte[] {
                3, 3
            });
        }
    }

}
