/**
 * Handles one game dialog's form events, network requests and grid loading, and keeps per-option
 * state in a single lazily created instance. Key and command codes arrive in handleKeyEvent,
 * onCommand and handleDialogResult, which read and update children of
 * GameContext.screen.currentForm by fixed child positions. The load methods fill row 0 of an
 * ItemGrid from a ByteStream. loadFlagData also builds optionFlags, which confirmChoice consumes,
 * so it must run before any option is chosen. Outgoing requests go through NetworkClient's queue,
 * and each one sets GameContext.waitingReply.
 */
public final class DialogController {

    private static DialogController instance = null;
    public int selectedIndex;
    public String reservationText, reservationDetail;
    /**
     * Holds one flag per record read by loadFlagData, in read order. confirmChoice clears a flag
     * once its request is queued, so each option is sent at most once per load.
     */
    public boolean[] optionFlags;
    /**
     * Holds the option number, 1 to 9, from the last number-key press in onCommand; the flag index
     * and the packet use this value minus one.
     */
    public byte selectedOption;

    private DialogController() {
    }

    /**
     * The instance is created on the first call and reused after that; no locking is done around
     * the null check.
     */
    public static DialogController getInstance() {
        if (instance == null) {
            instance = new DialogController();
        }
        return instance;
    }

    public static void handleKeyEvent(FocusableWidget widget) {
        switch (widget.layout.formType) {
            default:
                break;
            case 0x270001:
            	// Only an active ItemGrid updates the label, and child 2 of the same layout must
            	// be a TextField2 or the cast fails.
            	if (widget instanceof ItemGrid && ((ItemGrid) widget).active) {
            		TextField2 widget2 = (TextField2) widget.layout.getChildren().elementAt(2);
            		ItemGrid grid = (ItemGrid) widget;
            		// A stack count of exactly 1 marks the slot under the cursor as choosable, so
            		// the left label gets text; any other value clears the label.
            		if (grid.stackCounts[0][grid.cursor] == 1)
            			widget2.setLeftLabel("选择");
            		else
            			widget2.setLeftLabel("");
            	}
            	break;

        }
    }

    public final void onCommand(int i) {
        // When bit 0x30000 is down, the first group of commands is handled; otherwise only the
        // number-key handling below runs.
        if (GameContext.isKeyDown(0x30000)) {
            switch (i) {
                case 0x100034:
                    MenuBuilder.pushForm();
                    PacketWriter packet = new PacketWriter(0x100035); //发包 1048629
                    NetworkClient.getInstance().queueMessage(packet);
                    GameContext.waitingReply = true;
                    break;

                case 0x100035:
                    // Copies the tooltip of the cursor slot in grid child 3 into the TextReader
                    // just before the scroll position, moves focus to that reader, then clears the
                    // left label of child 2.
                    ItemGrid grid = (ItemGrid) GameContext.screen.currentForm.getChildren().elementAt(3);
                    String s = grid.tooltips[0][grid.cursor];
                    TextReader reader = (TextReader) GameContext.screen.currentForm.getChildren().elementAt(GameContext.screen.currentForm.getScrollPosition() - 1);
                    GameContext.screen.currentForm.switchSelection(GameContext.screen.currentForm.focusedItem, GameContext.screen.currentForm.focusedItem.kind, reader, GameContext.screen.currentForm.getScrollPosition() - 1);
                    reader.setText(s);
                    TextField2 field = (TextField2) GameContext.screen.currentForm.getChildren().elementAt(2);
                    field.setLeftLabel("");
                    break;

                case 0x270001:
                    ItemGrid hourGrid = (ItemGrid) GameContext.screen.currentForm.getChildren().elementAt(4);
                    // Goes ahead only for an active grid whose cursor slot has a stack count of 1,
                    // the same test that sets the label in handleKeyEvent.
                    if (hourGrid.active && hourGrid.stackCounts[0][hourGrid.cursor] == 1) {
                    	String hour = hourGrid.itemNames[0][hourGrid.cursor];
                        // Drops the last character of the slot name to keep the hour digits, then
                        // pads to two digits. A name of "9" plus one trailing character gives
                        // "09:00:00", and "14" plus one gives "14:00:00".
                        hour = hour.substring(0, hour.length() - 1);
                        String reservationTime;
                		if (hour.length() == 1) { // 如果只有一位
                			reservationTime = "0" + hour + ":00:00";
                		} else {
                			reservationTime = hour + ":00:00";
                		}

                        TextItem dateItem = (TextItem) GameContext.screen.currentForm.getChildren().elementAt(3);
                        // Joins the date text of child 3, a space and the time, so date text D
                        // becomes "D 09:00:00"; the result is kept in the field so it outlives
                        // this call.
                        reservationDetail = dateItem.getText() + " " + reservationTime;
                        // Opens a confirmation box with two button labels and result code
                        // 0xB5000002.
                        MessageBox.show((byte) 0, (byte) 0,
                                (new StringBuffer())
                                        .append("您确定预约").append(reservationDetail)
                                        .append(",该时间段的庆婚场地吗？")
                                        .toString(), "确定", "取消", 0xB5000002,
                                0);
                    }
                    break;
            }
        } else {
            switch (i) {

                case 0x100034: // 1048628
                    // Keys are tested from bit 2 up to bit 512, doubling each time, and only the
                    // first one down counts: bit 2 gives option 1, bit 8 gives option 3, and bit
                    // 512 gives option 9.
                    if (GameContext.isKeyDown(2)) {
                        selectedOption = 1;
                        confirmChoice(selectedOption, 0x100036); //1048630
                    } else if (GameContext.isKeyDown(4)) {
                        selectedOption = 2;
                        confirmChoice(selectedOption, 0x100036);
                    } else if (GameContext.isKeyDown(8)) {
                        selectedOption = 3;
                        confirmChoice(selectedOption, 0x100036);
                    } else if (GameContext.isKeyDown(16)) {
                        selectedOption = 4;
                        confirmChoice(selectedOption, 0x100036);
                    } else if (GameContext.isKeyDown(32)) {
                        selectedOption = 5;
                        confirmChoice(selectedOption, 0x100036);
                    } else if (GameContext.isKeyDown(64)) {
                        selectedOption = 6;
                        confirmChoice(selectedOption, 0x100036);
                    } else if (GameContext.isKeyDown(128)) {
                        selectedOption = 7;
                        confirmChoice(selectedOption, 0x100036);
                    } else if (GameContext.isKeyDown(256)) {
                        selectedOption = 8;
                        confirmChoice(selectedOption, 0x100036);
                    } else if (GameContext.isKeyDown(512)) {
                        selectedOption = 9;
                        confirmChoice(selectedOption, 0x100036);
                    }
                    break;
            }
        }
    }

    public static void loadSlotData(ByteStream stream, ItemGrid grid, byte type) {
        // Stream layout is a short page size, a short record count, then per record a short slot
        // index, a string and a byte stack count.
        grid.setPageSize(stream.readShort(), (byte) 0);
        short count;
        grid.slotWidths[0] = count = stream.readShort();
        // Each record names its own slot index, so records may arrive in any order, and slots that
        // are not named keep their earlier contents.
        for (short row = 0; row < count; row++) {
            short index = stream.readShort();
            grid.itemNames[0][index] = stream.readUTF2();
            grid.stackCounts[0][index] = stream.readByte();
        }

        // Row height is 14 with the bitmap font; otherwise it is two pixels more than the system
        // font height.
        if (GameContext.useBitmapFont) {
            grid.cellHeight = 14;
        } else {
            grid.cellHeight = (byte) (GameContext.fontHeight + 2);
        }
        // Visible rows and page count both take the grid's paddingX, and columns take its
        // paddingY.
        grid.visibleRows = grid.paddingX;
        grid.pageCount = grid.paddingX;
        grid.columns = grid.paddingY;
    }

    public static void handleDialogResult(int i) {
        switch (i) {
            default:
                break;
            case 0xB5000001:
                // Result 0xB5000001 moves focus to the ScrollableList just before the form's
                // scroll position; other results are ignored.
                ScrollableList list = (ScrollableList) GameContext.screen.currentForm.getChildren().elementAt(GameContext.screen.currentForm.getScrollPosition() - 1);
                GameContext.screen.currentForm.switchSelection(GameContext.screen.currentForm.focusedItem, GameContext.screen.currentForm.focusedItem.kind, list, GameContext.screen.currentForm.getScrollPosition() - 1);
                break;
        }
    }

    public final void loadFlagData(ByteStream stream, ItemGrid grid, byte type) {
        grid.setPageSize(stream.readShort(), (byte) 0);
        short count;
        grid.slotWidths[0] = count = stream.readShort(); // slot count
        // The array is sized by the record count and marked true by read order, not by slot index,
        // so the third record read enables option 3 whatever slot it fills.
        optionFlags = new boolean[count];
        for (short row = 0; row < count; row++) {
            short index = stream.readShort();
            grid.itemNames[0][index] = stream.readUTF2();
            optionFlags[row] = true;
        }

        // Unlike loadSlotData, sizing comes from scrollStep and pageStep, and no stack counts or
        // cell height are read or set.
        grid.visibleRows = grid.scrollStep;
        grid.pageCount = grid.scrollStep;
        grid.columns = grid.pageStep;
    }

    public static void loadCardData(ByteStream stream, ItemGrid grid, byte type) {
        grid.setPageSize(stream.readShort(), (byte) 0);
        short count;
        grid.slotWidths[0] = count = stream.readShort(); // slot count

        // Each record holds a short slot index, an int item id, a short icon id, a string name, an
        // int color code and a string tooltip; the reads must follow the stream exactly in this
        // order.
        for (short row = 0; row < count; row++) {
            short index = stream.readShort();
            grid.itemIds[0][index] = stream.readInt();
            grid.itemIconIds[0][index] = stream.readShort();
            grid.itemNames[0][index] = stream.readUTF2();
            grid.colorCodes[0][index] = stream.readInt();
            grid.tooltips[0][index] = stream.readUTF2();
        }

        // With at least one record, the grid tooltip shows slot 0's name in the color from
        // GameData.qualityColors at slot 0's color code, parsed as hex.
        if (count > 0) {
            grid.tooltip.setTextColor(Integer.parseInt(GameData.qualityColors[grid.colorCodes[0][0]], 16));
            grid.tooltip.setText(grid.itemNames[0][0]);
        }
    }

    public final void confirmChoice(byte b, int i) {
        // Option b maps to flag b-1, so b must lie in 1..optionFlags.length; once a flag is
        // cleared, repeat presses of that option do nothing.
        if (optionFlags[b - 1]) {
            PacketWriter packet = new PacketWriter(i);
            // The flag is cleared before queuing, so this option's request goes out once. The
            // packet carries the zero-based index, so option 3 sends byte 2.
            optionFlags[b - 1] = false;
            packet.writeByte((byte) (b - 1));
            NetworkClient.getInstance().queueMessage(packet);
            GameContext.waitingReply = true;
        }
    }
}
