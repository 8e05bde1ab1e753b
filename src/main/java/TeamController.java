/**
 * Keeps a team screen's menus, labels and paging buttons in step with the player's team mode, and
 * applies incoming team packets to ActorManager's parallel team-slot arrays. It also turns menu
 * picks and form input into PacketWriter messages for NetworkClient. Menu entries are picked by
 * byte indexes into the three aligned tables menuLabels, menuIds and menuTypes, and a picked id is
 * handled by dispatchRequest. PlayerCharacter.mode is copied from the player's own slot flag by
 * the packet handlers and read by the menu builders, so menus follow the last team update.
 * Requests that set GameContext.waitingReply are answered by the list and text handlers, which
 * clear it. Every form child is reached by a fixed position, so this code depends on each form's
 * child order.
 */
public final class TeamController {

    /**
     * Null until the first getInstance call creates the single object; every later call returns
     * that same object.
     */
    private static TeamController instance = null;

    /**
     * Aligned entry for entry with menuIds and menuTypes: index i of each table describes one menu
     * entry, and the action byte arrays built in refreshMenu and updateMenuSelection are indexes
     * into all three. Adding, removing or reordering an entry shifts every one of those arrays.
     */
    public static final String[] menuLabels = {
        "\u67e5\u770b", "\u9080\u8bf7\u7ec4\u961f",
        "\u63d0\u5347\u961f\u957f", "\u9010\u51fa\u961f\u4f0d",
        "\u89e3\u6563\u961f\u4f0d", "\u9000\u51fa\u961f\u4f0d",
        "\u52a0\u4e3a\u597d\u53cb", "\u79c1\u804a",
        "\u67e5\u770b\u5b9d\u7269", "\u5206\u914d\u5b9d\u7269"
    };
    /**
     * These are the values dispatchRequest switches on. Index 1 (-1291845630) and index 7
     * (-1291845631) are handled locally. Indexes 0, 2, 3 and 6 send the selected member's id.
     * Indexes 8 and 9 send the grid cursor. Indexes 4 and 5 fall to the default case and send an
     * empty packet.
     */
    public static final int[] menuIds = {
        917524, -1291845630, 917523, 917512,
        917510, 917511, 917525, -1291845631,
        917532, 917530
    };
    /**
     * Only entry 0 has type 2 and the rest have 3. The values are only passed on to
     * Draw.setupItemMenu.
     */
    public static final byte[] menuTypes = new byte[] {
        2, 3, 3, 3,
        3, 3, 3, 3, 3, 3
    };

    /**
     * Sent by requests 917506, 917507, 917514 and 917529. When its input field is blank it is
     * reset to 0 by 917506 or to -1 by 917514. Otherwise the value already held is sent, not the
     * field's text.
     */
    public byte lootFlag;
    /**
     * Parsed from the search form by request 917514 and reused unchanged by every 917529 page
     * request, so later pages repeat the same query. A blank field stores 0.
     */
    private int sortOrder;
    /**
     * Handled the same way as lootFlag: reset to 0 by 917506 or -1 by 917514 when its field is
     * blank, otherwise sent as held.
     */
    public byte rollFlag;
    /**
     * Only request 917507 sends it, and this class never assigns it.
     */
    public byte dropFlag;

    private TeamController() {
    }

    /**
     * Lazily creates the single object on the first call and returns the same object afterward.
     */
    public static TeamController getInstance() {
        if (instance == null)
            instance = new TeamController();
        return instance;
    }

    /**
     * Decides which labels, buttons and action menu the given widget's form shows, keyed on the
     * form type and then the form's selectedIndex. It reads PlayerCharacter.mode, so its output
     * changes after team packets update that mode. readMemberData also calls it once a grid has
     * been filled.
     */
    public static void refreshMenu(FocusableWidget widget) {
        byte[] actions = null;
        switch (widget.layout.formType) {
            case 917505:
                // Member list page. An empty list blanks the label at child 2 and drops the
                // widget's listener, so no action menu is attached.
                if (widget.layout.selectedIndex == 28) {
                    ActionItem list = (ActionItem) widget;
                    if (list.items.size() == 0) {
                        TextField2 emptyLabel = (TextField2) widget.layout.getChildren().elementAt(2);
                        emptyLabel.setLeftLabel("");
                        if (widget instanceof ActionItem)
                            ((ActionItem) widget).listener = null;
                        return;
                    }

                    TextField2 actionLabel = (TextField2) widget.layout.getChildren().elementAt(2);
                    actionLabel.setLeftLabel("\u64cd\u4f5c");
                    // Row 0 of the member list at child 4 is compared with the player's tag. For
                    // example, in mode 2 with the player in row 0, actions {1,4,5} map to ids
                    // -1291845630, 917510 and 917511. With someone else in row 0, actions
                    // {0,6,7,2,3} map to 917524, 917525, -1291845631, 917523 and 917512.
                    if (PlayerCharacter.getInstance().mode == 2) {
                        ActionItem members = (ActionItem) widget.layout.getChildren().elementAt(4);
                        TableRow firstRow = (TableRow) members.items.elementAt(0);
                        // Position 3 of a member row's values holds the member id as a Long;
                        // dispatchRequest reads the same position.
                        long firstId = ((Long) firstRow.getValues().elementAt(3)).longValue();
                        if (firstId == PlayerCharacter.getInstance().getTag())
                            actions = new byte[] {
                                1, 4, 5
                            };
                        else
                            actions = new byte[] {
                                0, 6, 7, 2, 3
                            };
                    } else if (PlayerCharacter.getInstance().mode == 1) {
                        // In mode 1, a player in row 0 gets only action 5 (id 917511). Otherwise
                        // the player gets {0,6,7}, meaning ids 917524, 917525 and -1291845631.
                        ActionItem members = (ActionItem) widget.layout.getChildren().elementAt(4);
                        TableRow firstRow = (TableRow) members.items.elementAt(0);
                        long firstId = ((Long) firstRow.getValues().elementAt(3)).longValue();
                        if (firstId == PlayerCharacter.getInstance().getTag())
                            actions = new byte[] {
                                5
                            };
                        else
                            actions = new byte[] {
                                0, 6, 7
                            };
                    }

                    // Passes the chosen indexes together with the three aligned tables, so each
                    // index resolves to one label, id and type.
                    Draw.setupItemMenu(
                            widget, actions, menuLabels, menuIds, menuTypes);
                    return;
                }

                // Settings page. In any mode but 2 the confirm button at child 9 is hidden and a
                // non-empty label at child 2 is blanked. In mode 2 the button is shown, and the
                // label is replaced only if it already has text. The -2146566121 packet handler
                // applies the same rule, except that in mode 2 it sets the label unconditionally.
                if (widget.layout.selectedIndex == 31) {
                    TextItem confirmButton = (TextItem) widget.layout.getChildren()
                            .elementAt(9);
                    TextField2 actionLabel = (TextField2) widget.layout.getChildren()
                            .elementAt(2);
                    if (PlayerCharacter.getInstance().mode != 2) {
                        if (confirmButton.getVisible())
                            confirmButton.setVisible(false);

                        if (actionLabel.leftLabel != null && !actionLabel.leftLabel.equals("")) {
                            actionLabel.setLeftLabel("");
                            // Nothing follows the switch, so this break ends the method just as
                            // the return below does.
                            break;
                        }
                    } else {
                        if (!confirmButton.getVisible())
                            confirmButton.setVisible(true);

                        if (actionLabel.leftLabel != null && !actionLabel.leftLabel.equals(""))
                            actionLabel.setLeftLabel("\u786e\u8ba4");
                    }
                    return;
                }

                // Item grid page. A cell whose id is -1 counts as empty: its listener and label
                // are cleared so no menu opens. An occupied cell gets actions {8,9}, ids 917532
                // and 917530, which dispatchRequest sends with the grid cursor.
                if (widget.layout.selectedIndex == 143 &&
                        widget instanceof ItemGrid) {
                    TextField2 actionLabel = (TextField2) widget.layout.getChildren()
                            .elementAt(2);
                    ItemGrid grid = (ItemGrid) widget;
                    if (grid.itemIds[0][grid.cursor] == -1) {
                        grid.listener = null;
                        actionLabel.setLeftLabel("");
                        break;
                    }

                    actionLabel.setLeftLabel("\u64cd\u4f5c");
                    Draw.setupItemMenu(widget,
                            new byte[] {
                                8, 9
                            },
                            menuLabels, menuIds, menuTypes);
                    return;
                }
                break;
            // Paged list form, with the previous button at child 4 and the next button at child 5.
            // For example, with pageCount 3, page 1 shows only next, page 3 shows only previous,
            // and page 2 shows both with focus left where it was.
            case 917515: {
                ActionItem list = (ActionItem) widget;
                // An empty list hides both paging buttons and clears the text at child 2.
                if (list.items.size() == 0) {
                    ((TextItem) widget.layout.getChildren().elementAt(4)).setVisible(false);
                    ((TextItem) widget.layout.getChildren().elementAt(5)).setVisible(false);
                    ((TextField2) widget.layout.getChildren().elementAt(2)).setText("");
                    return;
                }

                // A single page needs no paging, so both buttons stay hidden.
                if (list.pageCount == 1) {
                    ((TextItem) widget.layout.getChildren().elementAt(4)).setVisible(false);
                    ((TextItem) widget.layout.getChildren().elementAt(5)).setVisible(false);
                    return;
                }

                if (list.currentPage == 1) {
                    TextItem previousButton = (TextItem) widget.layout.getChildren().elementAt(4);
                    previousButton.setVisible(false);
                    TextItem nextButton = (TextItem) widget.layout.getChildren().elementAt(5);
                    nextButton.setVisible(true);
                    // Focus moves to the next button only when the list does not hold it, so a
                    // user scrolling the list keeps focus there.
                    if (!((ActionItem) widget).isFocused()) {
                        previousButton.setFocused(false, widget.layout);
                        nextButton.setFocused(true, widget.layout);
                    }
                    return;
                }

                // On the last page, focus moves to the previous button because the next button is
                // about to be hidden.
                if (list.currentPage == list.pageCount) {
                    TextItem previousButton = (TextItem) widget.layout.getChildren().elementAt(4);
                    previousButton.setVisible(true);
                    previousButton.setFocused(true, widget.layout);
                    TextItem nextButton = (TextItem) widget.layout.getChildren().elementAt(5);
                    nextButton.setFocused(false, widget.layout);
                    nextButton.setVisible(false);
                    return;
                }

                ((TextItem) widget.layout.getChildren().elementAt(4)).setVisible(true);
                ((TextItem) widget.layout.getChildren().elementAt(5)).setVisible(true);
                break;
            }
            default:
                break;
        }

    }

    /**
     * Applies one server packet chosen by packetType. Each case must read its fields from the
     * stream in exactly the order the sender wrote them, since any mismatch shifts every later
     * read.
     */
    public static void handleTeamPacket(int packetType, ByteStream in) {
        switch (packetType) {
            // Fills children 3 to 7 of the current form: two strings, an int shown as text, and
            // two more strings. These are the same five fields that submitAction 917506 reads
            // back.
            case -2146566135: {
                String[] names = new String[2];
                for (int i = 0; i < names.length; ++i) {
                    names[i] = in.readUTF2();
                    ((InputField) GameContext.screenManager.currentForm.getChildren()
                            .elementAt(i + 3))
                            .setText(names[i]);
                }

                ((InputField) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(5))
                        .setText("" + in.readInt());
                ((InputField) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(6))
                        .setText(in.readUTF2());
                ((InputField) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(7))
                        .setText(in.readUTF2());
                return;
            }
            // Updates an existing member. The four slots are searched for the id, and a match is
            // overwritten field by field. An id with no matching slot leaves the rest of the
            // record in the stream.
            case -2146566129: {
                long memberId = in.readLong();

                // Scans a fixed four slots, so teamIds must have at least four entries.
                for (byte slot = 0; slot < 4; ++slot) {
                    if (memberId == ActorManager.getInstance().teamIds[slot]) {
                        ActorManager.getInstance().teamIds[slot] = memberId;
                        ActorManager.getInstance().teamNames[slot] = in.readUTF2();
                        ActorManager.getInstance().teamTypes[slot] = in.readByte();
                        ActorManager.getInstance().teamLevels[slot] = in.readShort();
                        ActorManager.getInstance().teamCamps[slot] = in.readByte();
                        ActorManager.getInstance().teamStates[slot] = in.readByte();
                        ActorManager.getInstance().teamFlags[slot] = in.readByte();
                        // For another member, a flag of 0 clears the slot; the update is then
                        // logged and the method returns.
                        if (memberId != PlayerCharacter.getInstance().getTag()) {
                            if (ActorManager.getInstance().teamFlags[slot] == 0)
                                ActorManager.getInstance().clearTeamSlot(slot);

                            Draw.printLineDebug("UPDATA\u961f\u4f0d\uff1a" + ActorManager.getInstance().teamNames[slot] + "(" + memberId + ")" + "\u88ab\u66f4\u65b0\uff0c\u6b64\u89d2\u8272teamstate-" + ActorManager.getInstance().teamFlags[slot]);
                            return;
                        }
                        // The player's mode mirrors the flag in its own slot, and this mode is
                        // what refreshMenu and updateMenuSelection later read.
                        PlayerCharacter.getInstance().mode = ActorManager.getInstance().teamFlags[slot];
                        Draw.printLineDebug("UPDATA\u961f\u4f0d\uff1a\u4e3b\u89d2\u81ea\u5df1(" + ActorManager.getInstance().teamNames[slot] + ")\uff0c\u81ea\u5df1\u7684teamstate-" + PlayerCharacter.getInstance().mode);
                        if (ActorManager.getInstance().teamFlags[slot] == 0) {
                            ActorManager.getInstance().clearTeamSlot(slot);
                            return;
                        }
                        break;
                    }
                }
                return;
            }
            // Adds a member to the first slot whose id is 0. For example, with teamIds {A, B, 0,
            // 0} a new member C lands in slot 2. If the id equals A or B, the method logs and
            // returns before reading the record's remaining fields, and it does the same when
            // every slot is taken.
            case -2146566127: {
                long memberId = in.readLong();

                byte slot;
                // The scan stops at the first zero id, so it relies on occupied slots being packed
                // from slot 0. Slots past a gap are neither checked for duplicates nor chosen.
                for (slot = 0; slot < ActorManager.getInstance().teamIds.length
                        && ActorManager.getInstance().teamIds[slot] != 0L; ++slot) {
                    if (ActorManager.getInstance().teamIds[slot] == memberId) {
                        Draw.printLineDebug("ADD\u961f\u4f0d\uff1aError! \u961f\u4f0d\u4e2d\u5df2\u7ecf\u6709\u8fd9\u4e2a\u4eba\u4e86!\u4e0d\u6267\u884c\u540e\u9762\u7684\u547d\u4ee4return\uff01" + memberId);
                        return;
                    }
                }

                if (slot >= ActorManager.getInstance().teamIds.length)
                    return;

                ActorManager.getInstance().teamIds[slot] = memberId;
                ActorManager.getInstance().teamNames[slot] = in.readUTF2();
                ActorManager.getInstance().teamTypes[slot] = in.readByte();
                ActorManager.getInstance().teamLevels[slot] = in.readShort();
                ActorManager.getInstance().teamCamps[slot] = in.readByte();
                ActorManager.getInstance().teamStates[slot] = in.readByte();
                ActorManager.getInstance().teamFlags[slot] = in.readByte();

                // If the member's actor is loaded, visible2 is set true only when the new flag is
                // 2.
                ButtonStyle actor;
                if ((actor = (ButtonStyle) ActorManager.getInstance().findActor(memberId)) != null)
                    actor.visible2 = ActorManager.getInstance().teamFlags[slot] == 2;

                // The player's own record sets PlayerCharacter.mode, and a flag of 0 then clears
                // the slot that was just filled.
                if (ActorManager.getInstance().teamIds[slot] == PlayerCharacter.getInstance().getTag()) {
                    PlayerCharacter.getInstance().mode = ActorManager.getInstance().teamFlags[slot];
                    if (ActorManager.getInstance().teamFlags[slot] == 0)
                        ActorManager.getInstance().clearTeamSlot(slot);

                    Draw.printLineDebug("ADD\u961f\u4f0d\uff1a\u4e3b\u89d2\u81ea\u5df1(" + ActorManager.getInstance().teamNames[slot] + ")\uff0c\u81ea\u5df1\u7684teamstate-" + PlayerCharacter.getInstance().mode);
                    return;
                }

                // For another member, a flag of 0 likewise frees the slot straight away.
                if (ActorManager.getInstance().teamFlags[slot] == 0)
                    ActorManager.getInstance().clearTeamSlot(slot);

                Draw.printLineDebug("ADD\u961f\u4f0d\uff1a" + ActorManager.getInstance().teamNames[slot] + "("
                        + ActorManager.getInstance().teamIds[slot] + ")\u52a0\u5165\u4e86\u961f\u4f0d\uff0c\u6b64\u89d2\u8272teamstate-" + ActorManager.getInstance().teamFlags[slot]);
                return;
            }
            // Removes a member. The matching slot among the first four is cleared. If it was the
            // player, mode drops to 0 and the whole team is reset through resetTeam. An id that is
            // not found changes nothing.
            case -2146566126: {
                long memberId = in.readLong();

                for (byte slot = 0; slot < 4; ++slot) {
                    if (memberId == ActorManager.getInstance().teamIds[slot]) {
                        ActorManager.getInstance().clearTeamSlot(slot);
                        if (memberId == PlayerCharacter.getInstance().getTag()) {
                            PlayerCharacter.getInstance().mode = 0;

                            ActorManager.getInstance().resetTeam();
                            Draw.printLineDebug("DEL\u961f\u4f0d\uff1a\uff08\u91cd\u7f6e\u961f\u4f0dclearTeam()\uff09\u4e3b\u89d2\u81ea\u5df1(" + ActorManager.getInstance().teamNames[slot] + ")\uff0c\u81ea\u5df1\u7684teamstate-" + PlayerCharacter.getInstance().mode);
                        } else
                            Draw.printLineDebug("DEL\u961f\u4f0d\uff1a" + ActorManager.getInstance().teamNames[slot] + "(" + memberId + ")" + "\u88ab\u5220\u9664\u51fa\u961f\u4f0d\uff0c\u6b64\u89d2\u8272teamstate-" + ActorManager.getInstance().teamFlags[slot]);
                        return;
                    }
                }
                return;
            }
            // Reads three strings and three option bytes for the form at position 3 of the
            // screen's form stack. The strings go to children 3 to 5. Each option byte picks a
            // label from the lists at children 10 to 12 for fields 6 to 8.
            case -2146566121: {
                String line1 = in.readUTF2();
                String line2 = in.readUTF2();
                String line3 = in.readUTF2();
                byte option1 = in.readByte();
                byte option2 = in.readByte();
                byte option3 = in.readByte();
                ((InputField) ((UiForm) GameContext.screen.formStack.elementAt(3))
                        .getChildren()
                        .elementAt(3))
                        .setText(line1);
                ((InputField) ((UiForm) GameContext.screen.formStack.elementAt(3))
                        .getChildren()
                        .elementAt(4))
                        .setText(line2);
                ((InputField) ((UiForm) GameContext.screen.formStack.elementAt(3))
                        .getChildren()
                        .elementAt(5))
                        .setText(line3);

                // Each choice field shows the label of the selected entry in its list
                InputField field1 = (InputField) ((UiForm) GameContext.screen.formStack.elementAt(3))
                        .getChildren()
                        .elementAt(6);
                ScrollableList list1 = (ScrollableList) ((UiForm) GameContext.screen.formStack.elementAt(3))
                        .getChildren()
                        .elementAt(10);
                // labelAt returns an empty string for an out-of-range option, so a bad byte blanks
                // the field rather than throwing.
                field1.setText(labelAt(list1, option1));
                InputField field2 = (InputField) ((UiForm) GameContext.screen.formStack.elementAt(3))
                        .getChildren()
                        .elementAt(7);
                ScrollableList list2 = (ScrollableList) ((UiForm) GameContext.screen.formStack.elementAt(3))
                        .getChildren()
                        .elementAt(11);
                field2.setText(labelAt(list2, option2));
                InputField field3 = (InputField) ((UiForm) GameContext.screen.formStack.elementAt(3))
                        .getChildren()
                        .elementAt(8);
                ScrollableList list3 = (ScrollableList) ((UiForm) GameContext.screen.formStack.elementAt(3))
                        .getChildren()
                        .elementAt(12);
                field3.setText(labelAt(list3, option3));

                TextItem confirmButton = (TextItem) ((UiForm) GameContext.screen.formStack.elementAt(3))
                        .getChildren()
                        .elementAt(9);
                TextField2 actionLabel = (TextField2) ((UiForm) GameContext.screen.formStack.elementAt(3))
                        .getChildren()
                        .elementAt(2);
                // Outside mode 2 the confirm button is hidden and any label text is cleared. In
                // mode 2 the button is shown and the label is always set, even when it was empty.
                if (PlayerCharacter.getInstance().mode != 2) {
                    if (confirmButton.getVisible())
                        confirmButton.setVisible(false);

                    if (actionLabel.leftLabel != null && !actionLabel.leftLabel.equals("")) {
                        actionLabel.setLeftLabel("");
                        return;
                    }
                    break;
                }

                if (!confirmButton.getVisible())
                    confirmButton.setVisible(true);

                actionLabel.setLeftLabel("\u786e\u8ba4");
                return;
            }
            // Rebuilds the list at child 4 from a count byte followed by that many strings, moves
            // focus onto it, and clears the pending-reply flag.
            case -2146566115: {
                byte count = in.readByte();
                // readByte is signed, so a count byte of 200 arrives as -56. The guard turns that
                // into an empty array, and both loops then run zero times.
                String[] entries = new String[count > 0 ? count : 0];

                for (int i = 0; i < count; ++i)
                    entries[i] = in.readUTF2();

                ScrollableList list = (ScrollableList) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(4);
                if (list.items.size() > 0)
                    list.items.removeAllElements();

                // The list's selectedField is set to 1 each time it is refilled.
                list.selectedField = 1;

                for (int i = 0; i < count; ++i) {
                    ListItem item = new ListItem(list);
                    item.addItem((short) 5, entries[i]);
                    // Each item is added along with the total count of entries.
                    list.addItem(item, count);
                }

                // Moves the form's focus from its current item to the list at child 4.
                GameContext.screenManager.currentForm.switchSelection(
                        GameContext.screenManager.currentForm.focusedItem,
                        GameContext.screen.currentForm.focusedItem.kind, list, 4);
                // Clears the flag that dispatchRequest or submitAction set when the request was
                // sent.
                if (GameContext.waitingReply) {
                    GameContext.waitingReply = false;
                    return;
                }
                break;
            }
            // Shows an icon byte and a text in the TextReader at child 5, after moving focus onto
            // it, and clears the pending-reply flag.
            case -2146566113: {
                byte icon = in.readByte();
                String text = in.readUTF2();
                TextReader reader = (TextReader) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(5);
                GameContext.screenManager.currentForm.switchSelection(
                        GameContext.screenManager.currentForm.focusedItem,
                        GameContext.screen.currentForm.focusedItem.kind, reader, 5);
                reader.setIconsAndText(icon, text);
                if (GameContext.waitingReply)
                    GameContext.waitingReply = false;
                break;
            }
            default:
                break;
        }

    }

    /**
     * Carries out a menu id picked from menuIds, or any other request id. Two ids act locally, and
     * the rest queue a packet whose id equals requestId and then mark a reply as pending.
     */
    public static void dispatchRequest(int requestId) {
        switch (requestId) {
            // Opens a chat with the selected member, using the id at value position 3 and the name
            // at position 0.
            case -1291845631: {
                ActionItem members = (ActionItem) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(4);
                TableRow row = (TableRow) members.items.elementAt(members.selectedRow);
                ChatInput.openChat(((Long) row.getValues().elementAt(3)).longValue(),
                        (String) row.getValues().elementAt(0),
                        true);
                return;
            }
            // Opens a text-input box, passing 917526 as one of its arguments and sending no packet
            // here.
            case -1291845630:
                MessageBox.showInput((byte) 3, (byte) 3, "\u8f93\u5165\u73a9\u5bb6\u59d3\u540d",
                        "\u786e\u5b9a", "\u8fd4\u56de", 917526, 0, (byte) 6,
                        (byte) 4, null);
                return;
            // Each of these ids sends the selected member's id. Id 917524 also records that id in
            // lastTargetId.
            case 917512:
            case 917523:
            case 917524:
            case 917525: {
                PacketWriter packet = new PacketWriter(requestId);
                ActionItem members = (ActionItem) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(4);
                TableRow row = (TableRow) members.items.elementAt(members.selectedRow);
                packet.writeLong(((Long) row.getValues().elementAt(3)).longValue());
                if (requestId == 917524)
                    ActorManager.getInstance().lastTargetId = (Long) row.getValues().elementAt(3);

                NetworkClient.getInstance().queueMessage(packet);
                GameContext.waitingReply = true;
                return;
            }
            // Sends the item grid's cursor from child 3 as a single byte. The cast keeps only the
            // low 8 bits, so a cursor of 130 is written as -126.
            case 917530:
            case 917532: {
                ItemGrid grid = (ItemGrid) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(3);
                PacketWriter packet = new PacketWriter(requestId);
                packet.writeByte((byte) grid.cursor);
                NetworkClient.getInstance().queueMessage(packet);
                GameContext.waitingReply = true;
                return;
            }
            // Ids with no case of their own, such as 917510 and 917511 from the menu, send a
            // packet with no body.
            default: {
                PacketWriter packet = new PacketWriter(requestId);
                NetworkClient.getInstance().queueMessage(packet);
                GameContext.waitingReply = true;
                return;
            }
        }
    }

    /**
     * Builds a packet from the current form's input fields for one action id, using and updating
     * the instance's loot, roll and sort fields. Ids without a case send nothing.
     */
    public final void submitAction(int actionId) {
        PacketWriter packet;
        switch (actionId) {
            case 917506: {
                String firstText;
                String secondText;
                InputField firstField;
                // A null or blank field becomes an empty string, so the packet always carries a
                // string here.
                if ((firstField = (InputField) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(3))
                        .getTrimmedText() != null &&
                        !firstField.getTrimmedText().equals(""))
                    firstText = firstField.getTrimmedText();
                else
                    firstText = "";

                InputField secondField;
                if ((secondField = (InputField) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(4))
                        .getTrimmedText() != null &&
                        !secondField.getTrimmedText().equals(""))
                    secondText = secondField.getTrimmedText();
                else
                    secondText = "";

                InputField numberField = (InputField) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(5);
                InputField lootField = (InputField) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(6);
                InputField rollField = (InputField) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(7);
                (packet = new PacketWriter(917506)).writeString(firstText);
                packet.writeString(secondText);
                // A non-empty number field goes through Integer.parseInt, so non-numeric text
                // throws NumberFormatException before anything is queued. A blank field sends 0.
                if (numberField.getTrimmedText() != null &&
                        !numberField.getTrimmedText().equals(""))
                    packet.writeInt(Integer.parseInt(numberField.getTrimmedText()));
                else
                    packet.writeInt(0);

                // Only blankness of the field matters here. A blank field forces the flag to 0,
                // and otherwise the flag already held is sent.
                if (lootField.getTrimmedText() == null || lootField.getTrimmedText().equals(""))
                    this.lootFlag = 0;
                packet.writeByte(this.lootFlag);
                if (rollField.getTrimmedText() == null || rollField.getTrimmedText().equals(""))
                    this.rollFlag = 0;
                packet.writeByte(this.rollFlag);
                NetworkClient.getInstance().queueMessage(packet);
                GameContext.waitingReply = true;
                return;
            }
            case 917507:
                // Sends only in mode 2, and in any other mode nothing is queued. Unlike 917506,
                // the texts are written as returned, the flags are sent without blank checks, and
                // dropFlag is appended.
                if (PlayerCharacter.getInstance().mode == 2) {
                    InputField firstField = (InputField) GameContext.screenManager.currentForm.getChildren()
                            .elementAt(3);
                    InputField secondField = (InputField) GameContext.screenManager.currentForm.getChildren()
                            .elementAt(4);
                    InputField numberField = (InputField) GameContext.screenManager.currentForm.getChildren()
                            .elementAt(5);
                    (packet = new PacketWriter(917507)).writeString(firstField.getTrimmedText());
                    packet.writeString(secondField.getTrimmedText());
                    if (numberField.getTrimmedText() != null &&
                            !numberField.getTrimmedText().equals(""))
                        packet.writeInt(Integer.parseInt(numberField.getTrimmedText()));
                    else
                        packet.writeInt(0);
                    packet.writeByte(this.lootFlag);
                    packet.writeByte(this.rollFlag);
                    packet.writeByte(this.dropFlag);
                    NetworkClient.getInstance().queueMessage(packet);
                    GameContext.waitingReply = true;
                    return;
                }
                break;
            case 917514: {
                // The fields below are read from currentForm after MenuBuilder.pushForm has run.
                MenuBuilder.pushForm();
                InputField lootField = (InputField) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(3);
                InputField rollField = (InputField) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(4);
                // Here a blank field sets the flag to -1, not the 0 used by 917506.
                if (lootField.getTrimmedText() == null || lootField.getTrimmedText().equals(""))
                    this.lootFlag = -1;

                if (rollField.getTrimmedText() == null || rollField.getTrimmedText().equals(""))
                    this.rollFlag = -1;

                (packet = new PacketWriter(917514)).writeByte(this.lootFlag);
                packet.writeByte(this.rollFlag);
                InputField sortField;
                // The parsed sort value is kept in the sortOrder field so that 917529 page
                // requests can resend it.
                if ((sortField = (InputField) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(5))
                        .getTrimmedText() != null &&
                        !sortField.getTrimmedText().equals(""))
                    this.sortOrder = Integer.parseInt(sortField.getTrimmedText());
                else
                    this.sortOrder = 0;

                packet.writeInt(this.sortOrder);
                // The search ends with a constant byte 1, whereas a 917529 page request ends with
                // the page number as a short.
                packet.writeByte((byte) 1);
                NetworkClient.getInstance().queueMessage(packet);
                GameContext.waitingReply = true;
                return;
            }
            case 917529: {
                // Pages the result list with whichever paging button is visible and focused. For
                // example, from page 3 the previous button sends page 2 along with lootFlag,
                // rollFlag and sortOrder. From page 1 it computes 0, keeps page 1 and sends
                // nothing.
                ActionItem pager
                        = (ActionItem) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(3);
                TextItem previousButton = (TextItem) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(4);
                TextItem nextButton = (TextItem) GameContext.screenManager.currentForm.getChildren()
                        .elementAt(5);
                if (previousButton.getVisible() && previousButton.isFocused()) {
                    short previousPage = (short) (pager.currentPage - 1);
                    if (previousPage < 1)
                        pager.currentPage = 1;
                    else {
                        pager.currentPage = previousPage;
                        (packet = new PacketWriter(917529)).writeByte(this.lootFlag);
                        packet.writeByte(this.rollFlag);
                        packet.writeInt(this.sortOrder);
                        packet.writeShort(pager.currentPage);
                        NetworkClient.getInstance().queueMessage(packet);
                        GameContext.waitingReply = true;
                    }
                }

                // Going past pageCount clamps currentPage to pageCount and returns without a
                // request. For example, next on page 4 of 4 stays on page 4.
                if (nextButton.getVisible() && nextButton.isFocused()) {
                    short nextPage = (short) (pager.currentPage + 1);
                    if (nextPage > pager.pageCount) {
                        pager.currentPage = pager.pageCount;
                        return;
                    }
                    pager.currentPage = nextPage;
                    (packet = new PacketWriter(917529)).writeByte(this.lootFlag);
                    packet.writeByte(this.rollFlag);
                    packet.writeInt(this.sortOrder);
                    packet.writeShort(pager.currentPage);
                    NetworkClient.getInstance().queueMessage(packet);
                    GameContext.waitingReply = true;
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Returns the first string of the ListItem at index. For example, index -1, or index 3 in a
     * three-item list, yields an empty string instead of throwing.
     */
    private static String labelAt(ScrollableList list, int index) {
        if (index < 0 || index >= list.items.size())
            return "";
        return (String) ((ListItem) list.items.elementAt(index))
                .getItems()
                .elementAt(0);
    }

    /**
     * Acts only while key code 196608 is pressed. On form 917505 with selectedIndex 84, a
     * non-empty list at child 3 sends its selected index as one byte under id 917520. On form
     * 917515, a focused, non-empty list sends the selected row's id under 917517 and marks a reply
     * as pending.
     */
    public static void requestPlayerInfo() {
        if (GameContext.isKeyPressed(196608)) {
            switch (GameContext.screenManager.currentForm.formType) {
                case 917505:
                    if (GameContext.screenManager.currentForm.selectedIndex == 84) {
                        ScrollableList list = (ScrollableList) GameContext.screenManager.currentForm.getChildren()
                                .elementAt(3);
                        if (list.items.size() == 0)
                            return;

                        PacketWriter packet;
                        (packet = new PacketWriter(917520))
                                .writeByte((byte) list.selectedIndex);
                        NetworkClient.getInstance().queueMessage(packet);
                    }
                    break;
                case 917515: {
                    ActionItem list;
                    if ((list = (ActionItem) GameContext.screenManager.currentForm
                            .getChildren()
                            .elementAt(3))
                            .isFocused()) {
                        if (list.items.size() == 0)
                            return;

                        TableRow row = (TableRow) list.items.elementAt(list.selectedRow);
                        PacketWriter packet;
                        (packet = new PacketWriter(917517)).writeLong(
                                ((Long) row.getValues().elementAt(5)).longValue());
                        NetworkClient.getInstance().queueMessage(packet);
                        GameContext.waitingReply = true;
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Rebuilds the member-list menu when the selection moves, and only while the list has rows.
     * Mode 1 gets {0,5}. In mode 2, for example, a three-row list with row 2 selected gets
     * {0,1,2,3,4,5}, selecting row 0 gives {0,1,4,5}, and a one-row list gives {0,1,4}.
     */
    public static void updateMenuSelection(FocusableWidget widget) {
        switch (widget.layout.formType) {
            case 917505:
                if (widget.layout.selectedIndex == 28 &&
                        ((ActionItem) widget).items.size() > 0) {
                    byte[] actions = null;
                    if (PlayerCharacter.getInstance().mode == 1) {
                        actions = new byte[] {
                            0, 5
                        };
                    } else if (PlayerCharacter.getInstance().mode == 2) {
                        if (((ActionItem) widget).items.size() > 1)
                            if (((ActionItem) widget).selectedRow != 0)
                                actions = new byte[] {
                                    0, 1, 2, 3, 4, 5
                                };
                            else
                                actions = new byte[] {
                                    0, 1, 4, 5
                                };
                        else if (((ActionItem) widget).items.size() == 1)
                            actions = new byte[] {
                                0, 1, 4
                            };
                    }

                    Draw.setupItemMenu((ActionItem) widget, actions,
                            menuLabels, menuIds, menuTypes);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Fills one page of an item grid from the stream: a page size, a record count, then one record
     * per item placed by its slot number. It then sets the tooltip from slot 0 and refreshes the
     * grid's menu.
     */
    public final void readMemberData(ByteStream in, ItemGrid grid, byte type) {
        grid.setPageSize(in.readShort(), (byte) 0);
        short count = in.readShort();
        // The record count is kept in slotWidths[0].
        grid.slotWidths[0] = count;
        for (short n = 0; n < count; ++n) {
            short slot = in.readShort();
            int itemId = in.readInt();
            String itemName = in.readUTF2();
            byte stackCount = in.readByte();
            short iconId = in.readShort();
            int colorCode = in.readInt();
            // Every field is read before the bounds check, so a record with a bad slot is still
            // consumed and the stream stays aligned. For example, slot 25 in a 20-slot grid is
            // read and then dropped.
            if (slot < 0
                    || slot >= grid.itemIds[0].length
                    || slot >= grid.itemNames[0].length
                    || slot >= grid.stackCounts[0].length
                    || slot >= grid.itemIconIds[0].length
                    || slot >= grid.colorCodes[0].length)
                continue;
            grid.itemIds[0][slot] = itemId;
            grid.itemNames[0][slot] = itemName;
            grid.stackCounts[0][slot] = stackCount;
            grid.itemIconIds[0][slot] = iconId;
            grid.colorCodes[0][slot] = colorCode;
        }

        // Only slot 0 drives the tooltip. Its colour is set only when the code indexes
        // GameData.qualityColors; otherwise the previous colour stays.
        if (grid.itemNames[0][0] != null && !grid.itemNames[0][0].equals("")) {
            // The quality table holds hexadecimal colour strings
            int quality = grid.colorCodes[0][0];
            if (quality >= 0 && quality < GameData.qualityColors.length)
                grid.tooltip.setTextColor(
                        Integer.parseInt(GameData.qualityColors[quality], 16));
            grid.tooltip.setText(grid.itemNames[0][0]);
        } else
            grid.tooltip.setText("");

        grid.showCount = true;
        grid.highlighted = false;
        // Runs the form's menu logic on the refilled grid, so the label and actions match the cell
        // under the cursor.
        refreshMenu(grid);
    }
}
