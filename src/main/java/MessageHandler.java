/*
 * Turns equipment-related server messages into grid and UI updates, and turns item menu clicks
 * into outgoing requests. Incoming packets are read from a ByteStream into the player's grids
 * (mostly through readItemSlot), and the buttons of the current form are refreshed to match. The
 * menu builders attach MenuBuilder listeners that pair labels with action codes; handleMenuClick
 * and the static handlers turn those codes into PacketWriter messages, queue them on NetworkClient
 * and usually set GameContext.waitingReply. The singleton's item fields and flags carry state
 * between calls. Case 983810 sets isReady and hasGem, case 983812 fills the item fields and
 * isBound, and those values are then reused by the -2146499832 packet case and by
 * handleSocketAction, so that order of calls matters.
 */
import java.util.Vector;

public final class MessageHandler
{
    // Singleton instance
    private static MessageHandler instance = null;
    /**
     * Sixteen slot labels, indexed by slot number (button kind minus 4). updateTooltip shows one
     * of them when the slot has no item name, and the count matches the 16 records read by the
     * full-grid packets.
     */
    private String[] slotNames = {"时装", "法宝", "手镯", "玉佩", "武器", "头", "肩", "鞋", "衣服", "裤子", "腰带", "手套", "披风", "戒指", "项链", "耳环"};
    /**
     * Parameters of the pending request, stored by handleMenuClick case 983812 and resent
     * unchanged by the -2146499832 packet case and by handleSocketAction. They are always written
     * in the same order: int itemId, a 0 byte, short itemIndex, int itemCount, byte itemGrade,
     * short itemSlot, byte itemState.
     */
    public int itemId;
    public byte itemType;
    public short itemIndex;
    public int itemCount;
    public byte itemGrade;
    public short itemSlot;
    public boolean isBound;
    public String itemName;
    public byte itemState;
    /**
     * Set by case 983810 when the selected item's tier equals its group; case 983812 reads it to
     * decide whether to call MenuBuilder.pushForm. It is false until case 983810 has run.
     */
    private boolean isReady;
    /**
     * Set by case 983810 from the selected item's level being above zero. The -2146499832 case
     * compares it with isBound to choose between sending at once and asking for confirmation.
     */
    public boolean hasGem;

    public static MessageHandler getInstance()
    {
        // Lazily creates the instance on first use, with no synchronization, so every later call
        // returns the same object and its shared fields.
        if(instance == null)
            instance = new MessageHandler();

        return instance;
    }



    /**
     * Handles equipment related server messages.
     *
     * @param msgType
     * @param packet
     */
    public final void handlePacketAction(int msgType, ByteStream packet)
    {
        // Unknown message codes fall through the switch without reading the packet.
        switch(msgType)
        {
        case -2146500607:
            // Slots must be allocated and the page size set before the loop, because readItemSlot
            // writes straight into row 0 at the slot index carried by the packet.
            PlayerCharacter.getInstance().skillGrid.allocateSlots((short) 16);
            PlayerCharacter.getInstance().skillGrid.setPageSize((short) 16, (byte) 0);

            // The packet holds 16 records, each a short slot index followed by the readItemSlot
            // layout. Slot i is cleared, but the record is stored at the index read from the
            // packet, which may differ from i.
            for(short i = 0; i < 16; i++)
            {
                PlayerCharacter.getInstance().skillGrid.clearSlot(i, (byte) 0);
                readItemSlot((byte)0, packet.readShort(), packet, PlayerCharacter.getInstance().skillGrid);
            }

            break;

        case -2146500604:
            // Builds a fresh one-slot grid every time, so the previous target contents are dropped
            // before the same 16-record layout is read into it.
            PlayerCharacter.getInstance().target = new ItemGrid((byte) -1, (short) 1, (short) 1, (short) 1, (short) 1, (byte) 0, null);

            PlayerCharacter.getInstance().target.allocateSlots((short) 16);
            PlayerCharacter.getInstance().target.setPageSize((short) 16, (byte) 0);

            for(short i = 0; i < 16; i++)
            {
                PlayerCharacter.getInstance().target.clearSlot(i, (byte) 0);
                readItemSlot((byte)0, packet.readShort(), packet, PlayerCharacter.getInstance().target);
            }

            break;

        case -2146500605:
            // Single-slot update: one short slot index, then one readItemSlot record.
            short slotIndex = packet.readShort();
            PlayerCharacter.getInstance().skillGrid.clearSlot(slotIndex, (byte) 0);
            readItemSlot((byte)0, slotIndex, packet, PlayerCharacter.getInstance().skillGrid);

            if(GameContext.uiState.currentForm != null)
            {
                // Slot buttons start at child 4, so a button's kind is its slot index plus 4; for
                // example, slot 3 matches kind 7. The tooltip is refreshed only when the updated
                // slot is the focused one.
                if(GameContext.uiState.currentForm.focusedItem.kind == (byte) (slotIndex + 4))
                {

                    updateTooltip(GameContext.uiState.currentForm.focusedItem.kind, PlayerCharacter.getInstance().skillGrid);


                }
            }
            break;

        case -2146500600:

            if(GameContext.uiState.currentForm != null)
            {
                // The seven payload bytes are read only inside this branch. When no form is open
                // or selectedIndex is not 85, the payload stays unread.
                if(GameContext.uiState.currentForm.selectedIndex == 85)
                {
                    Button button = (Button) GameContext.uiState.currentForm.getChildren().elementAt(3);

                    byte uiType = packet.readByte();
                    byte actionType = packet.readByte();
                    byte itemType1 = packet.readByte();
                    // The fourth byte of the payload is consumed and discarded so that the facing
                    // fields line up.
                    packet.readByte();
                    byte facing = packet.readByte();
                    byte facing2 = packet.readByte();
                    byte level2 = packet.readByte();

                    ButtonStyle role2 = new ButtonStyle();
                    role2.facing = facing;
                    role2.facing2 = facing2;
                    role2.level = level2;

                    LoginController.getInstance().applyRoleAppearance(button, role2, uiType, actionType, itemType1, null, -1);


                }
            }
            break;

        case -2146500601:
            // Assumes a form is open whose child 20 is a TextReader and whose focused item is a
            // Button; otherwise the cast or null access throws.
            UiForm form = GameContext.uiState.currentForm;

            TextReader origin_ = (TextReader) form.getChildren().elementAt(20);
            origin_.selectedIndex = form.focusedItem.kind;
            GameContext.uiState.currentForm.switchSelection((Button) form.focusedItem, form.focusedItem.kind, origin_, 20);
            origin_.visible = true;

            byte icon = packet.readByte();

            String rc = packet.readUTF2();

            // Splits the icon byte into its tens and units digits; for example, 23 gives counts 2
            // and 3.
            origin_.setIconCounts((byte) (icon / 10), (byte) (icon % 10));

            origin_.setText(rc);

            origin_.setFocused(true, form);


            TextField2 textField = (TextField2) form.getChildren().elementAt(2);
            textField.setLeftLabel("");

            if (GameContext.uiState.tooltip != null)
                    GameContext.uiState.tooltip.setEnabled(false);

            break;

        case -2146499832:
            // Sends directly when hasGem equals isBound, whether both are true or both are false.
            // When they differ, a confirmation box naming itemName is shown with action code
            // -251658233.
            if(hasGem && isBound || !hasGem && !isBound)
            {
              // Same field layout as the 983812 request, sent under code 983815 from the values
              // stored in the fields.
              PacketWriter origin_packet = new PacketWriter(983815);
              origin_packet.writeInt(itemId);
              origin_packet.writeByte((byte) 0);
              origin_packet.writeShort(itemIndex);
              origin_packet.writeInt(itemCount);
              origin_packet.writeByte(itemGrade);
              origin_packet.writeShort(itemSlot);
              origin_packet.writeByte(itemState);
              NetworkClient.getInstance().queueMessage(origin_packet);
              GameContext.waitingReply = true;
            }
            else
            {
                  MessageBox.show((byte)0, (byte)0, itemName+"镶嵌到装备上后会变成绑定的宝石，是否继续？", "确定", "取消",
                      -251658233, 0);

                  // The box replaces the pending reply, so the waiting flag is cleared while the
                  // user decides.
                  if (GameContext.waitingReply)
                  {
                      GameContext.waitingReply = false;
                  }
            }
            break;

        case -2146499581:

            // Calls MenuBuilder.pushForm, then empties the whole form stack.
            MenuBuilder.pushForm();
            GameContext.uiState.formStack.removeAllElements();
            break;
        }
    }




    /**
     * Attaches a three-entry menu to an equipment button. All three action codes are handled by
     * handleMenuClick.
     */
    public static void addEquipMenu(Button button)
    {
        button.listener = new MenuBuilder(button);
        button.listener.addItem("查看", 983045);
        button.listener.addItem("卸下", 983042);
        button.listener.addItem("更换", -251658238);
    }


    /**
     * Reads one slot record into row 0 of cardGrid. An item id of -1 marks an empty slot: nothing
     * after the int is read, so the next record starts right after it. The read order must match
     * the server layout field by field, or every following record is misread.
     */
    private static void readItemSlot(byte packType, short slotIndex, ByteStream packet, ItemGrid cardGrid)
    {
        cardGrid.itemIds[0][slotIndex] = packet.readInt();

        // Read the remaining fields only if the slot is not empty
        if (cardGrid.itemIds[0][slotIndex] != -1)
        {
            cardGrid.itemNames[0][slotIndex] = packet.readUTF2();
            cardGrid.colorCodes[0][slotIndex] = packet.readInt();
            cardGrid.quantities[0][slotIndex] = packet.readByte();
            cardGrid.stackCounts[0][slotIndex] = packet.readByte();
            cardGrid.locked[0][slotIndex] = packet.readBoolean();
            cardGrid.sortKeys[0][slotIndex] = packet.readInt();
            cardGrid.itemIconIds[0][slotIndex] = packet.readShort();
            cardGrid.cooldownStart[0][slotIndex] = packet.readLong();
            cardGrid.expireTime[0][slotIndex] = packet.readLong();
            cardGrid.timestamps[0][slotIndex] = packet.readLong();
            cardGrid.tooltips[0][slotIndex] = packet.readUTF2();
            cardGrid.labels[0][slotIndex] = packet.readUTF2();
            cardGrid.rarities[0][slotIndex] = packet.readByte();
            cardGrid.equipped[0][slotIndex] = packet.readBoolean();
            cardGrid.disabled[0][slotIndex] = packet.readBoolean();
            cardGrid.hidden[0][slotIndex] = packet.readBoolean();
            cardGrid.levels[0][slotIndex] = packet.readByte();
            cardGrid.pinned[0][slotIndex] = packet.readBoolean();
            cardGrid.durabilities[0][slotIndex] = packet.readByte();
            cardGrid.owners[0][slotIndex] = packet.readUTF2();
            cardGrid.weights[0][slotIndex] = packet.readByte();
            cardGrid.tiers[0][slotIndex] = packet.readByte();
            cardGrid.groups[0][slotIndex] = packet.readByte();
            cardGrid.cooldownSeconds[0][slotIndex] = packet.readShort();
            cardGrid.cooldownElapsed[0][slotIndex] = packet.readLong();
            cardGrid.visible[0][slotIndex] = packet.readBoolean();
        }

        // Refresh the matching slot button on the equipment form
        if(GameContext.uiState.currentForm!=null&&GameContext.uiState.currentForm.formType == 262157 && GameContext.uiState.currentForm.selectedIndex ==85)
        {
            // Child 4 + slot is the slot's button; for example, slot 0 is child 4 and slot 15 is
            // child 19. This refresh runs only on the form with type 262157 and selectedIndex 85.
            Button button = (Button) GameContext.uiState.currentForm.getChildren().elementAt(4+ slotIndex);
            if (cardGrid.itemIds[0][slotIndex] != -1)
            {
                    // The item icon sheet is set only for filled slots. An empty slot keeps
                    // whatever sprite it had, with iconIndex -1.
                    button.setSprite(Assets.getInstance().itemIcon);
                    button.iconIndex = cardGrid.itemIconIds[0][slotIndex];
            }
            else
            {
                button.iconIndex = (short) -1;
            }
        }

        // Refresh the matching slot button on the item action form
        if(GameContext.uiState.currentForm!=null&&GameContext.uiState.currentForm.formType == 196620 && GameContext.uiState.currentForm.selectedIndex==94)
        {
            Button button = (Button) GameContext.uiState.currentForm.getChildren().elementAt(4+ slotIndex);
            // On this form the icon sheet is set before checking the slot, so empty slots get it
            // too.
            button.setSprite(Assets.getInstance().itemIcon);
            if (cardGrid.itemIds[0][slotIndex] != -1)
            {

                    button.iconIndex = cardGrid.itemIconIds[0][slotIndex];
            }
            else
            {
                button.iconIndex = (short) -1;
            }
        }
    }
    /**
     * Maps a menu action code to a request built from the selected widget. Any exception raised
     * inside a case is caught and discarded, so a failed cast or index leaves nothing queued.
     */
    public final void handleMenuClick(FocusableWidget selectedItem, int msgType){
        try {
        switch(msgType)
        {
        case -251658238:
            MenuBuilder.pushForm();
            PackController.getInstance();
            PackController.initDefaultPage();
            Draw.applyPageState((byte) 5, (short) 18, -251658238, (byte) 1, true);
            break;

        case -251658236:
            // Takes the grid at child 4 of the parent layout. Request 589839 carries byte 1, byte
            // 0, the stored source index (spriteIds) and the item id, the same layout
            // handleUseItem sends.
            ItemGrid grid3 = (ItemGrid) selectedItem.layout.getChildren().elementAt(4);
            PacketWriter message5 = new PacketWriter(589839);
            message5.writeByte((byte) 1);

            message5.writeByte((byte) 0);

            message5.writeShort(grid3.spriteIds[0][grid3.cursor]);

            message5.writeInt(grid3.itemIds[0][grid3.cursor]);

            NetworkClient.getInstance().queueMessage(message5);

            GameContext.waitingReply = true;
            // Integer division selects ids from 1190000 to 1199999; for example, 1190123 / 10000 =
            // 119. For those ids the forms are closed after sending. Negative ids never match.
            if(grid3.itemIds[0][grid3.cursor]/10000==119){
                MenuBuilder.pushForm();
                GameContext.uiState.formStack.removeAllElements();
            }
            break;

        case -251658235:
            // Same request as the previous case, but read from child 6 and with 3 as the second
            // byte.
            ItemGrid grid4 = (ItemGrid) selectedItem.layout.getChildren().elementAt(6);
            PacketWriter message6 = new PacketWriter(589839);
            message6.writeByte((byte) 1);

            message6.writeByte((byte) 3);

            message6.writeShort(grid4.spriteIds[0][grid4.cursor]);

            message6.writeInt(grid4.itemIds[0][grid4.cursor]);

            NetworkClient.getInstance().queueMessage(message6);

            GameContext.waitingReply = true;
            break;

        case -251658234:

            ItemGrid itemGrid2 = (ItemGrid) selectedItem.layout.getChildren().elementAt(4);


            PacketWriter message10 = new PacketWriter(589839);
            message10.writeByte((byte) 1);

            message10.writeByte((byte) 0);

            message10.writeShort(itemGrid2.spriteIds[0][itemGrid2.cursor]);

            message10.writeInt(itemGrid2.itemIds[0][itemGrid2.cursor]);


            NetworkClient.getInstance().queueMessage(message10);

            GameContext.waitingReply = true;

            if(itemGrid2.itemIds[0][itemGrid2.cursor]/10000==119){
                MenuBuilder.pushForm();
                GameContext.uiState.formStack.removeAllElements();
            }
            break;

        case 589832:
            // Unlike the row-0 cases, this one uses the grid's current page, so the page, cursor
            // and id sent all come from the visible page.
            ItemGrid pageGrid = (ItemGrid) selectedItem.layout.getChildren().elementAt(3);
            byte page = pageGrid.currentPage;
            short cursor = pageGrid.cursor;
            int pageItemId = pageGrid.itemIds[page][cursor];
            PacketWriter message11 = new PacketWriter(msgType);
            message11.writeByte(page);
            message11.writeShort(cursor);
            message11.writeInt(pageItemId);
            NetworkClient.getInstance().queueMessage(message11);
            GameContext.waitingReply = true;
            // Focus flags of the grid's layout are cleared once the request is queued.
            pageGrid.layout.clearFocusFlags();
            break;

        case 589839:
            // Here the clicked widget is the grid itself, and the item is taken from its current
            // page rather than row 0.
            ItemGrid viewGrid = (ItemGrid) selectedItem;
            PacketWriter message12 = new PacketWriter(msgType);
            message12.writeByte((byte) 1);
            message12.writeByte(viewGrid.currentPage);
            message12.writeShort(viewGrid.cursor);
            message12.writeInt(viewGrid.itemIds[viewGrid.currentPage][viewGrid.cursor]);
            NetworkClient.getInstance().queueMessage(message12);
            GameContext.waitingReply = true;
            if(viewGrid.itemIds[viewGrid.currentPage][viewGrid.cursor]/10000==119){
                MenuBuilder.pushForm();
                GameContext.uiState.formStack.removeAllElements();
            }
            break;

        case 983042:
            PacketWriter message9 = new PacketWriter(msgType);
            // Converts the button kind back to a slot index (kind 9 gives slot 5) and sends the id
            // held in that slot of skillGrid.
            message9.writeShort((short) (selectedItem.kind - 4));

            message9.writeInt(PlayerCharacter.getInstance().skillGrid.itemIds[0][selectedItem.kind - 4]);
            NetworkClient.getInstance().queueMessage(message9);
            GameContext.waitingReply = true;
            break;

        case 983045:
            PacketWriter message7 = new PacketWriter(msgType);
            message7.writeShort((short) (selectedItem.kind - 4));
            message7.writeInt(PlayerCharacter.getInstance().skillGrid.itemIds[0][selectedItem.kind - 4]);
            NetworkClient.getInstance().queueMessage(message7);
            GameContext.waitingReply = true;
            break;

        case 983046:
            PacketWriter message8 = new PacketWriter(msgType);
            message8.writeShort((short) (selectedItem.kind - 4));
            // Uses the target grid, then appends the id of whichever player panel is active,
            // falling back to PlayerListPanel.
            message8.writeInt(PlayerCharacter.getInstance().target.itemIds[0][selectedItem.kind - 4]);
            if (PlayerInfoPanel.getInstance().isActive) {
                message8.writeInt(PlayerInfoPanel.getInstance().playerId);
            } else {
                message8.writeInt(PlayerListPanel.getInstance().playerId);
            }
            NetworkClient.getInstance().queueMessage(message8);
            GameContext.waitingReply = true;
            break;

        case 983810:
          // isReady is true only when tier equals group; for example, tier 2 and group 2 give
          // true, and tier 3 and group 2 give false.
          byte tier = ((ItemGrid) selectedItem).tiers[0][((ItemGrid) selectedItem).cursor];
          byte group = ((ItemGrid) selectedItem).groups[0][((ItemGrid) selectedItem).cursor];
          if (tier - group == 0) {
            isReady=true;
          } else {
            isReady=false;
          }
          byte level1 = ((ItemGrid) selectedItem).levels[0][((ItemGrid) selectedItem).cursor];
          // Any positive level counts as having a gem; 0 and negative levels clear the flag.
          if (level1 > 0)
          {
            hasGem=true;
          }else{
            hasGem=false;
          }

          // Request layout: int item id, a 0 byte, short source index.
          PacketWriter message100 = new PacketWriter(983810);
          message100.writeInt(((ItemGrid) selectedItem).itemIds[0][((ItemGrid) selectedItem).cursor]);
          message100.writeByte((byte) 0);
          message100.writeShort(((ItemGrid) selectedItem).spriteIds[0][((ItemGrid) selectedItem).cursor]);
          NetworkClient.getInstance().queueMessage(message100);

          GameContext.waitingReply = true;
          break;

          case 983812:

          // Slot 0 of the child-4 grid supplies itemId and itemIndex. The selected grid's cursor
          // supplies itemCount (an item id) and itemSlot (its source index).
          ItemGrid grid2 = (ItemGrid) selectedItem.layout.getChildren().elementAt(4);
          // Depends on case 983810 having run for this selection; otherwise isReady keeps its
          // earlier value.
          if(isReady){
            MenuBuilder.pushForm();
          }

          itemId  = grid2.itemIds[0][0];
          itemType = 0;
          itemIndex = grid2.spriteIds[0][0];
          itemCount = ((ItemGrid) selectedItem).itemIds[0][((ItemGrid) selectedItem).cursor];
          // Grade is fixed at 3 and state at -1 here. handleSocketAction later replaces the state
          // with the chosen list index.
          itemGrade = 3;
          itemSlot = ((ItemGrid) selectedItem).spriteIds[0][((ItemGrid) selectedItem).cursor];
          //level
          byte level = ((ItemGrid) selectedItem).levels[0][((ItemGrid) selectedItem).cursor];
          // isBound uses the same level test as hasGem in case 983810, but applied to the item
          // selected now.
          if(level>0)
          {
            isBound=true;
          }
          else
          {
            isBound=false;
          }
          //name
          String name = ((ItemGrid) selectedItem).itemNames[0][((ItemGrid) selectedItem).cursor];
          itemName = name;
          itemState = -1;

          // Stored fields are sent in the shared layout, so the -2146499832 and 983817 paths can
          // resend them unchanged.
          PacketWriter message4 = new PacketWriter(983812);
          message4.writeInt(itemId);

          message4.writeByte((byte) 0);

          message4.writeShort(itemIndex);
          message4.writeInt(itemCount);
          message4.writeByte(itemGrade);
          message4.writeShort(itemSlot);
          message4.writeByte(itemState);
          NetworkClient.getInstance().queueMessage(message4);

          GameContext.waitingReply = true;
          break;
        case 983814:
          // The clicked widget is the grid. It sends the cursor slot's id, a 0 byte and its source
          // index under 983814.
          ItemGrid grid7 = (ItemGrid) selectedItem;
          PacketWriter message14 = new PacketWriter(983814);
          message14.writeInt(grid7.itemIds[0][grid7.cursor]);
          message14.writeByte((byte)0);
          message14.writeShort(grid7.spriteIds[0][grid7.cursor]);
          NetworkClient.getInstance().queueMessage(message14);
          GameContext.waitingReply = true;
          break;
        default:
          break;
        }
      }catch (Exception ignored){}
    }
    /**
     * Needs an open form whose child 8 is the card widget passed to updateTooltip, and whose
     * children 4 to 19 are Buttons. The detail text at child 20, if it is a TextReader, is hidden.
     */
    public final void refreshItemGrid(ItemGrid grid)
    {
      updateTooltip((byte)8,grid);

      FocusableWidget widget = (FocusableWidget) GameContext.uiState.currentForm.getChildren().elementAt(20);
      if (widget instanceof TextReader)
      {
        TextReader origin_ = (TextReader) widget;
        origin_.visible = false;
      }
      try
      {
        getInstance();
        // Only slots with an id above 0 get an icon. Empty slots (-1) and id 0 are skipped and
        // keep their previous button icon. Cast or index failures are caught and stop the loop.
        for (short i =0; i < 16; i++)
        {
            Button button = (Button) GameContext.uiState.currentForm.getChildren().elementAt(4+i);
            if (grid.itemIds[0][i] <= 0) continue;
              button.setSprite(Assets.getInstance().itemIcon);
              button.iconIndex = grid.itemIconIds[0][i];
        }

       } catch (Exception ignored) {} }

    /**
     * itemCard is the child index of the widget to describe. For a Button, the slot is kind minus
     * 4; for example, kind 8 gives slot 4.
     */
    public final void updateTooltip(byte itemCard, ItemGrid cardGrid)
    {
      String itemText = null;
      FocusableWidget widget = (FocusableWidget) GameContext.uiState.currentForm.getChildren().elementAt(itemCard);
        if (widget instanceof Button) {
          // A named item is shown as "[x,color,name,0]", with the color taken from
          // GameData.qualityColors at the slot's color code. A null or empty name falls back to
          // the slot label.
          if (cardGrid.itemNames[0][((Button) widget).kind - 4] != null && !cardGrid.itemNames[0][((Button) widget).kind - 4].equals("")) {
            itemText = "[x," + GameData.qualityColors[cardGrid.colorCodes[0][((Button) widget).kind - 4]] + "," + cardGrid.itemNames[0][((Button) widget).kind - 4] + ",0]";
          } else {
            itemText = slotNames[((Button) widget).kind-4];
          }
        if (GameContext.uiState.tooltip != null) {
          // The bubble is placed 5 pixels left of and 15 above the button, and its size is reset
          // to 0.
          GameContext.uiState.tooltip.setX(((Button) widget).posX - 5);
          GameContext.uiState.tooltip.setY(((Button) widget).posY - 15);
          GameContext.uiState.tooltip.setWidth(0);
          GameContext.uiState.tooltip.setHeight(0);
          GameContext.uiState.tooltip.setText(itemText);
        } else {
          GameContext.uiState.tooltip = new SpeechBubble(((Button) widget).posX - 5, ((Button) widget).posY - 15, 0, 0, itemText);
        }
      } else if (widget instanceof ItemGrid) {

        // With no name at the cursor, the tooltip is dropped entirely and the method returns
        // without showing anything.
        if (cardGrid.itemNames[0][cardGrid.cursor] != null && !cardGrid.itemNames[0][cardGrid.cursor].equals("")) {
            itemText = cardGrid.itemNames[0][cardGrid.cursor];
        } else {
          if (GameContext.uiState.tooltip != null) {
            GameContext.uiState.tooltip = null;
          }
          return;
        }

        // Place the tooltip over the selected cell (7 cells per row)
        int tooltipX = cardGrid.posX + (cardGrid.cursor % 7) * ((cardGrid.cellSize << 1) + 16) + (cardGrid.cellSize >> 1) - 4;
        int tooltipY = cardGrid.posY + (cardGrid.cursor / 7 - cardGrid.scrollRow) * ((cardGrid.marginY << 1) + 16) + (cardGrid.marginY << 1) - 12;

        if (GameContext.uiState.tooltip == null) {
          GameContext.uiState.tooltip = new SpeechBubble(tooltipX, tooltipY, 0, 0, itemText);
        } else {
          GameContext.uiState.tooltip.setX(tooltipX);
          GameContext.uiState.tooltip.setY(tooltipY);
          GameContext.uiState.tooltip.setWidth(0);
          GameContext.uiState.tooltip.setHeight(0);
          GameContext.uiState.tooltip.setText(itemText);
        }
      }
    }

    public static void showTextDialog(FocusableWidget menu)
    {
        // Element 1 of the selected list row is a String shown in the TextReader at child 3 of the
        // same layout.
        ScrollableList menu2 = (ScrollableList) menu;
        String text = (String) ((ListItem) menu2.items.elementAt(menu2.selectedIndex)).getItems().elementAt(1);
        TextReader KeyboardListener2 = (TextReader) menu.layout.getChildren().elementAt(3);
        KeyboardListener2.setText(text);
    }

    public static void sendListAction(ScrollableList list)
    {
        // Element 2 of the selected row must be an Integer action code. An empty message is sent
        // with that code, and waitingReply is not set.
        int action = (Integer) ((ListItem) list.items.elementAt(list.selectedIndex)).getItems().elementAt(2);
        PacketWriter message2 = new PacketWriter(action);
        NetworkClient.getInstance().queueMessage(message2);
    }

    /**
     * Fills itemGrid in two passes over one page of pathGrid: first it counts entries whose owners
     * text contains any keyword, then it copies them in order. The break in each pass makes an
     * entry with several matching keywords count and copy once. If an owners entry is null,
     * indexOf throws.
     */
    public static void filterByKeywords(ItemGrid itemGrid, byte page, String[] keywords)
    {
        // Count items whose owner text contains any keyword
        short itemCount = 0;
        for(int i = 0; i < PlayerCharacter.getInstance().pathGrid.owners[page].length; i++)
            for(int j = 0; j < keywords.length; j++)
                if(PlayerCharacter.getInstance().pathGrid.owners[page][i].indexOf(keywords[j]) >= 0)
                {
                    itemCount++;
                    break;
                }

        // Make sure the grid has enough slots
        if(itemGrid.slotCounts[0] >= itemCount)
            itemGrid.allocateSlots((short) itemGrid.slotCounts[0]);
        else
        {

            itemGrid.allocateSlots((short) itemCount);
            itemGrid.slotCounts[0] = itemCount;
        }

        // Copy the matching items into the grid
        short k = 0;

        for(int i = 0; i < PlayerCharacter.getInstance().pathGrid.owners[page].length; i++)
        {

            for(int j = 0; j < keywords.length; j++)
                if(PlayerCharacter.getInstance().pathGrid.owners[page][i].indexOf(keywords[j]) >= 0)
                {
                    itemGrid.itemIds[0][k] = PlayerCharacter.getInstance().pathGrid.itemIds[page][i];

                    itemGrid.itemIconIds[0][k] = PlayerCharacter.getInstance().pathGrid.itemIconIds[page][i];

                    itemGrid.itemNames[0][k] = PlayerCharacter.getInstance().pathGrid.itemNames[page][i];

                    itemGrid.colorCodes[0][k] = PlayerCharacter.getInstance().pathGrid.colorCodes[page][i];

                    itemGrid.stackCounts[0][k] = PlayerCharacter.getInstance().pathGrid.stackCounts[page][i];

                    itemGrid.quantities[0][k] = PlayerCharacter.getInstance().pathGrid.quantities[page][i];

                    itemGrid.tooltips[0][k] = PlayerCharacter.getInstance().pathGrid.tooltips[page][i];

                    itemGrid.labels[0][k] = PlayerCharacter.getInstance().pathGrid.labels[page][i];

                    itemGrid.durabilities[0][k] = PlayerCharacter.getInstance().pathGrid.durabilities[page][i];

                    itemGrid.owners[0][k] = PlayerCharacter.getInstance().pathGrid.owners[page][i];

                    // spriteIds keeps the source position in pathGrid, which the later requests
                    // send as the item's index.
                    itemGrid.spriteIds[0][k] = (short) i;

                    itemGrid.levels[0][k] = PlayerCharacter.getInstance().pathGrid.levels[page][i];

                    k++;
                    break;
                }
        }
        // Page count is the ceiling of slots over columns; for example, 15 slots and 7 columns
        // give 3.
        itemGrid.pageCount = (itemGrid.slotCounts[0] % itemGrid.columns == 0) ? (short) (itemGrid.slotCounts[0] / itemGrid.columns) : (short) (itemGrid.slotCounts[0] / itemGrid.columns + 1);

        itemGrid.createScrollBar();
    }

    /**
     * Same count-then-copy pattern, scanning row 0 of pathGrid and keeping entries with a positive
     * tier. Tiers and groups are copied so that case 983810 can compare them after a pick.
     */
    public static void filterByStone(ItemGrid itemGrid, byte page)
    {
        // Count items with a positive tier
        short itemCount = 0;

        for(int i = 0; i < PlayerCharacter.getInstance().pathGrid.tiers[0].length; i++)
            if(PlayerCharacter.getInstance().pathGrid.tiers[0][i] > 0)
                itemCount++;

        // Make sure the grid has enough slots
        if(itemGrid.slotCounts[0] >= itemCount)
            itemGrid.allocateSlots((short) itemGrid.slotCounts[0]);
        else
        {
            itemGrid.allocateSlots((short) itemCount);
            itemGrid.slotCounts[0] = itemCount;
        }

        short k = 0;

        for(int i = 0; i < PlayerCharacter.getInstance().pathGrid.tiers[0].length; i++)
            if(PlayerCharacter.getInstance().pathGrid.tiers[0][i] > 0)
            {
                itemGrid.itemIds[0][k] = PlayerCharacter.getInstance().pathGrid.itemIds[0][i];

                itemGrid.itemIconIds[0][k] = PlayerCharacter.getInstance().pathGrid.itemIconIds[0][i];

                itemGrid.itemNames[0][k] = PlayerCharacter.getInstance().pathGrid.itemNames[0][i];

                itemGrid.colorCodes[0][k] = PlayerCharacter.getInstance().pathGrid.colorCodes[0][i];

                itemGrid.stackCounts[0][k] = PlayerCharacter.getInstance().pathGrid.stackCounts[0][i];

                itemGrid.quantities[0][k] = PlayerCharacter.getInstance().pathGrid.quantities[0][i];

                itemGrid.tooltips[0][k] = PlayerCharacter.getInstance().pathGrid.tooltips[0][i];

                itemGrid.labels[0][k] = PlayerCharacter.getInstance().pathGrid.labels[0][i];

                itemGrid.durabilities[0][k] = PlayerCharacter.getInstance().pathGrid.durabilities[0][i];

                itemGrid.tiers[0][k] = PlayerCharacter.getInstance().pathGrid.tiers[0][i];

                itemGrid.groups[0][k] = PlayerCharacter.getInstance().pathGrid.groups[0][i];

                itemGrid.owners[0][k] = PlayerCharacter.getInstance().pathGrid.owners[0][i];

                itemGrid.spriteIds[0][k] = (short) i;

                k++;
            }
        itemGrid.pageCount = (itemGrid.slotCounts[0] % itemGrid.columns == 0) ? (short) (itemGrid.slotCounts[0] / itemGrid.columns) : (short) (itemGrid.slotCounts[0] / itemGrid.columns + 1);

        itemGrid.createScrollBar();
    }

    /**
     * Keeps row-0 entries whose weight exceeds their tier and whose owners text is not exactly
     * "7". For example, weight 3 and tier 1 is kept, and weight 2 and tier 2 is dropped.
     */
    public static void filterNonSeven(ItemGrid itemGrid, byte page)
    {


        short itemCount = 0;

        for(int i = 0; i < PlayerCharacter.getInstance().pathGrid.weights[0].length; i++)
            if(PlayerCharacter.getInstance().pathGrid.weights[0][i]-PlayerCharacter.getInstance().pathGrid.tiers[0][i] > 0&&!PlayerCharacter.getInstance().pathGrid.owners[0][i].equals("7"))
                itemCount++;

        // Make sure the grid has enough slots
        if(itemGrid.slotCounts[0] >= itemCount)
            itemGrid.allocateSlots((short) itemGrid.slotCounts[0]);
        else
        {

            itemGrid.allocateSlots((short) itemCount);
            itemGrid.slotCounts[0] = itemCount;
        }

        // Copy the matching items into the grid
        short k = 0;

        for(int i = 0; i < PlayerCharacter.getInstance().pathGrid.weights[0].length; i++)
            if(PlayerCharacter.getInstance().pathGrid.weights[0][i]-PlayerCharacter.getInstance().pathGrid.tiers[0][i] > 0&&!PlayerCharacter.getInstance().pathGrid.owners[0][i].equals("7"))
            {
                itemGrid.itemIds[0][k] = PlayerCharacter.getInstance().pathGrid.itemIds[0][i];

                itemGrid.itemIconIds[0][k] = PlayerCharacter.getInstance().pathGrid.itemIconIds[0][i];

                itemGrid.itemNames[0][k] = PlayerCharacter.getInstance().pathGrid.itemNames[0][i];

                itemGrid.colorCodes[0][k] = PlayerCharacter.getInstance().pathGrid.colorCodes[0][i];

                itemGrid.stackCounts[0][k] = PlayerCharacter.getInstance().pathGrid.stackCounts[0][i];

                itemGrid.quantities[0][k] = PlayerCharacter.getInstance().pathGrid.quantities[0][i];

                itemGrid.tooltips[0][k] = PlayerCharacter.getInstance().pathGrid.tooltips[0][i];

                itemGrid.labels[0][k] = PlayerCharacter.getInstance().pathGrid.labels[0][i];

                itemGrid.durabilities[0][k] = PlayerCharacter.getInstance().pathGrid.durabilities[0][i];

                itemGrid.spriteIds[0][k] = (short) i;


                k++;

            }
        itemGrid.pageCount = (itemGrid.slotCounts[0] % itemGrid.columns == 0) ? (short) (itemGrid.slotCounts[0] / itemGrid.columns) : (short) (itemGrid.slotCounts[0] / itemGrid.columns + 1);

        itemGrid.createScrollBar();
    }


    /**
     * Action 983553 builds a view/select menu for a filled cursor slot and marks the grid pending;
     * an empty slot gets no menu. Action 983298 sends request 983300 with the cursor slot's id.
     */
    public static void handleGridMenu(ItemGrid cardGrid, int action)
    {

        switch(action)
        {
        case 983553:

            getInstance();
            // Holds the cursor slot index, not an item id.
            short itemId2 = cardGrid.cursor;
            cardGrid.listener = new MenuBuilder(cardGrid);
            if(cardGrid.itemIds[0][itemId2] != -1)
            {
                cardGrid.listener.addItem("查看", 589839);
                cardGrid.listener.addItem("选择", 983553);
                cardGrid.pending = true;
            }
            else
            {
                cardGrid.listener = null;
            }
            break;
        case 983298:
        PacketWriter message3 = new PacketWriter(983300);

        message3.writeInt(cardGrid.itemIds[0][cardGrid.cursor]);

        NetworkClient.getInstance().queueMessage(message3);

        GameContext.waitingReply = true;
        break;
        default:
            break;
        }
    }

    public static void handleRefineDialog(FocusableWidget menu, int action)
    {

        switch(action)
        {
        case 983299:
            MenuBuilder.pushForm();
            // Element 2 of the selected table row must be an Integer. MenuBuilder.pushForm runs
            // before request 983301 is queued, and waitingReply is not set.
            int itemId = (Integer) ((TableRow) ((ActionItem) menu).items.elementAt(((ActionItem) menu).selectedRow)).getValues().elementAt(2);
            PacketWriter message4 = new PacketWriter(983301);

            message4.writeInt(itemId);

            NetworkClient.getInstance().queueMessage(message4);
            break;
        case 983554:
            TableRow row = (TableRow) ((ActionItem) menu).items.elementAt(((ActionItem) menu).selectedRow);
            int itemId2 = (Integer) row.getValues().elementAt(2);
            byte flag = (Byte) row.getValues().elementAt(3);
            // Row values 2 to 4 must be Integer, Byte and Short, or the casts throw.
            short index = (Short) row.getValues().elementAt(4);

            ByteStream itemPacket = new ByteStream();
            itemPacket.writeInt(itemId2);
            itemPacket.writeByte(flag);
            itemPacket.writeShort(index);
            // The packed id, flag and index are not queued here. They are handed to the
            // confirmation box with code 983556 for its listener.
            MessageBox.showWithListener((byte) 0x03, (byte) 0x02, "炼化有几率失败，会降低当前已炼化的等级。使用“稳定符”可保证炼化等级不会降低。确定对此装备进行炼化？", "确定", "取消", 983556, 0, itemPacket);
            break;
        default:
            break;
        }
    }

    /**
     * Both entries are handled by handleMenuClick. An empty slot (-1) leaves the grid with no
     * listener.
     */
    public static void showItemMenu(ItemGrid itemGrid, byte page, short slot)
    {
        itemGrid.listener = new MenuBuilder(itemGrid);
        if(itemGrid.itemIds[page][slot] != -1)
        {


            itemGrid.listener.addItem("查看", -251658235);
            itemGrid.listener.addItem("镶嵌", 983812);
        }
        else
        {
            itemGrid.listener = null;
        }

    }

    /**
     * Sends the same view request as handleMenuClick case -251658234 from the grid at child 4, and
     * closes the forms for ids from 1190000 to 1199999.
     */
    public static void handleUseItem(FocusableWidget menu)
    {
        ItemGrid grid = (ItemGrid) menu.layout.getChildren().elementAt(4);

        PacketWriter message15 = new PacketWriter(589839);
        message15.writeByte((byte) 1);

        message15.writeByte((byte) 0);

        message15.writeShort(grid.spriteIds[0][grid.cursor]);

        message15.writeInt(grid.itemIds[0][grid.cursor]);

        NetworkClient.getInstance().queueMessage(message15);

        GameContext.waitingReply = true;

        if(grid.itemIds[0][grid.cursor]/10000==119){
            MenuBuilder.pushForm();
            GameContext.uiState.formStack.removeAllElements();
        }
    }




    /**
     * Its codes -251658236 and 983810 both go through handleMenuClick; picking 983810 sets isReady
     * and hasGem for the later 983812 step.
     */
    public static void showSelectMenu(ItemGrid itemGrid, byte page, short slot)
    {
        itemGrid.listener = new MenuBuilder(itemGrid);
        if(itemGrid.itemIds[page][slot] != -1)
        {
            itemGrid.listener.addItem("查看", -251658236);
            itemGrid.listener.addItem("选择", 983810);
        }
        else
        {
            itemGrid.listener = null;
        }

    }
    /**
     * Both codes are handled in handleMenuClick: -251658234 sends the view request and 983814 the
     * hole request.
     */
    public static void showEmbedMenu(ItemGrid itemGrid, byte page, short slot)
    {
        itemGrid.listener = new MenuBuilder(itemGrid);
        if(itemGrid.itemIds[page][slot] != -1)
        {
            itemGrid.listener.addItem("查看", -251658234);
            itemGrid.listener.addItem("开孔", 983814);
        }
        else
        {
            itemGrid.listener = null;
        }

    }

    /**
     * Layout: short page size, short record count, then count records of a short slot, int id,
     * string name, int color, byte quantity, byte stack count, short icon, short source index.
     * Slots not named in the packet keep their old values, and a count of 0 reads nothing more.
     */
    public final void readItemList(ByteStream packet, ItemGrid cardGrid, byte packType)
    {
        cardGrid.setPageSize(packet.readShort(), (byte) 0);
        short count = packet.readShort();
        cardGrid.slotWidths[0]=count;
        for(short i = 0; i < count; i++)
        {
            short slot = packet.readShort();

            cardGrid.itemIds[0][slot] = packet.readInt();

            cardGrid.itemNames[0][slot] = packet.readUTF2();

            cardGrid.colorCodes[0][slot] = packet.readInt();

            cardGrid.quantities[0][slot] = packet.readByte();

            cardGrid.stackCounts[0][slot] = packet.readByte();

            cardGrid.itemIconIds[0][slot] = packet.readShort();

            cardGrid.spriteIds[0][slot] = packet.readShort();
        }


    }
    /**
     * Both codes are handled by handleSacrificeDialog; an empty slot leaves no listener.
     */
    public static void showSacrificeMenu(ItemGrid itemGrid, byte page, short slot)
    {
      itemGrid.listener = new MenuBuilder(itemGrid);
      if(itemGrid.itemIds[page][slot] != -1)
      {
        itemGrid.listener.addItem("查看", 589839);
        itemGrid.listener.addItem("祭炼", 983302);
      }
      else
        {
          itemGrid.listener = null;
        }

    }
    /**
     * 589839 sends the view request for the grid at child 3. 983302 packs the int held first in
     * the child-2 field, then the selected item's id, a 0 byte and its source index, and passes
     * them to a confirmation box under the same code.
     */
    public static void handleSacrificeDialog(FocusableWidget itemGrid, int action)
    {
      switch(action)
      {
      case 589839:
        ItemGrid grid3 = (ItemGrid) itemGrid.layout.getChildren().elementAt(3);
        PacketWriter message5 = new PacketWriter(action);
        message5.writeByte((byte) 1);

        message5.writeByte((byte) 0);

        message5.writeShort(grid3.spriteIds[0][grid3.cursor]);

        message5.writeInt(grid3.itemIds[0][grid3.cursor]);

        NetworkClient.getInstance().queueMessage(message5);

        GameContext.waitingReply = true;
        if(grid3.itemIds[0][grid3.cursor]/10000==119){
          MenuBuilder.pushForm();
          GameContext.uiState.formStack.removeAllElements();
        }
        break;
      case 983302:
        ItemGrid itemGrid1 = (ItemGrid) itemGrid.layout.getChildren().elementAt(3);
        TextField2 textField = (TextField2) itemGrid.layout.getChildren().elementAt(2);
        ByteStream itemPacket = new ByteStream();
        itemPacket.writeInt((Integer) textField.items.elementAt(0));
        itemPacket.writeInt(itemGrid1.itemIds[0][itemGrid1.cursor]);
        itemPacket.writeByte((byte)0);
        itemPacket.writeShort(itemGrid1.spriteIds[0][itemGrid1.cursor]);
        MessageBox.showWithListener((byte) 0x03, (byte) 0x02, "祭炼后你所选的装备、图纸和材料都将消失，获得新的装备，是否继续？", "确定", "取消", action, 0, itemPacket);
      default:
        break;
      }
    }
    public static void handleItemAction(FocusableWidget itemGrid, int action)
    {
      // Cast first, so a widget that is not an ItemGrid throws before any action is checked.
      ItemGrid grid = (ItemGrid) itemGrid;
      switch(action)
      {
      case 589839:

        PacketWriter message = new PacketWriter(action);
        message.writeByte((byte) 1);

        message.writeByte((byte) 0);

        message.writeShort(grid.spriteIds[0][grid.cursor]);

        message.writeInt(grid.itemIds[0][grid.cursor]);

        NetworkClient.getInstance().queueMessage(message);

        GameContext.waitingReply = true;

        if(grid.itemIds[0][grid.cursor]/10000==119){
          MenuBuilder.pushForm();
          GameContext.uiState.formStack.removeAllElements();
        }
        break;
      // The 983553 menu entry from handleGridMenu ends here, sending 983555 with the cursor id, a
      // 0 byte and its source index.
      case 983553:

        PacketWriter message15 = new PacketWriter(983555);
        message15.writeInt(grid.itemIds[0][grid.cursor]);

        message15.writeByte((byte) 0);

        message15.writeShort(grid.spriteIds[0][grid.cursor]);

        NetworkClient.getInstance().queueMessage(message15);

        GameContext.waitingReply = true;

        break;
      default:
        break;
      }
    }
    /**
     * Acts only while flag 196608 is set. The stored fields must already have been filled by
     * handleMenuClick case 983812.
     */
    public final void handleSocketAction(int msgType)
    {
        if(GameContext.hasFlag(196608))
        {
            switch(msgType)
            {
            case 983817:

                ScrollableList scrollBar2 = (ScrollableList) GameContext.uiState.currentForm.getChildren().elementAt(3);

                // An empty list sends nothing and leaves waitingReply unchanged.
                if(scrollBar2.items.size() > 0)
                {
                    PacketWriter message7 = new PacketWriter(983824);

                    message7.writeInt(itemId);

                    message7.writeByte((byte) 0);

                    message7.writeShort(itemIndex);
                    message7.writeInt(itemCount);
                    message7.writeByte(itemGrade);
                    message7.writeShort(itemSlot);
                    // The list selection replaces the stored state, so a later resend through the
                    // -2146499832 case carries this index.
                    itemState = (byte) scrollBar2.selectedIndex;
                    message7.writeByte(itemState);
                    NetworkClient.getInstance().queueMessage(message7);

                    GameContext.waitingReply = true;
                }
                break;
            default:
                break;
            }
        }
    }
}
