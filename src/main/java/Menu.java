/*
 * Models one page of a grid menu inside a ChatScreen: entries built from parallel label and action
 * arrays, a 1-based cursor, and a static painter that draws whichever Menu is ChatScreen.current.
 * Confirming an entry either runs its nonzero action or, for a zero action, moves to a child page
 * found among the owner's menus. Cursor positions are kept as a nibble stack in the owner's
 * pendingIndex. A new Menu makes itself current at the end of its constructor, so paint and later
 * selections act on it.
 */
import javax.microedition.lcdui.Graphics;

public final class Menu {
    MenuEntry[] items = null;
    String name = null;
    int pageId;
    /**
     * One-based: the highlighted entry is items[cursor - 1].
     */
    byte cursor = 1;
    /**
     * Set to the old cursor on every setCursor call, including calls whose target is rejected.
     */
    public byte previousCursor = 1;
    private MenuEntry selected = null;
    /**
     * True after setCursor was asked for a slot past the last entry; onSelect does nothing while
     * it is set.
     */
    private boolean pending = false;
    final ChatScreen owner;

    /**
     * labels and actions are read in parallel, so actions must be at least as long as labels or
     * the loop throws ArrayIndexOutOfBoundsException. With no labels, setCursor(1) fails its check
     * and the menu starts pending.
     */
    public Menu(ChatScreen owner, String name, int pageId, String[] labels, int[] actions) {
        super();
        this.owner = owner;
        this.name = name;
        this.pageId = pageId;
        this.items = new MenuEntry[labels.length];
        int count = this.items.length;
        int i;
        for(i = 0; i < count; ++i) {
            this.items[i] = new MenuEntry(owner, labels[i], actions[i]);
        }

        this.setCursor(((byte)1));
        ChatScreen.current = this;
    }

    public final void setCursor(byte newCursor) {
        this.previousCursor = this.cursor;
        // The 1-based cursor is converted to an index first; with 4 entries, setCursor(5) tests 4
        // < 4, fails, keeps the old cursor and sets pending.
        if(this.isValidIndex(newCursor - 1)) {
            this.cursor = newCursor;
            this.pending = false;
        }
        else {
            this.pending = true;
        }
    }

    /**
     * Also caches the entry in selected.
     */
    private MenuEntry selectedItem() {
        this.selected = this.items[this.cursor - 1];
        return this.selected;
    }

    /**
     * True when index is below the entry count; with 3 entries, 2 passes and 3 fails.
     */
    boolean isValidIndex(int index) {
        if(index < this.items.length) {
            return true;
        }

        return false;
    }

    public final void onSelect() {
        if(!this.pending) {
            this.confirmSelection();
        }
    }

    /**
     * The fixed-label check runs before anything else, so that request is queued in addition to
     * whatever the entry's action does.
     */
    void confirmSelection() {
        if(this.selectedItem().text.equals("\u670D\u52A1")) {
            NetworkClient.getInstance().queueRequest(1572875);
        }

        // Records the cursor before dispatch, replacing the top history nibble when the stack is
        // nonzero.
        this.updateHistory(false);
        MenuEntry item = this.selectedItem();
        // A nonzero value is an action and every branch returns, so only zero-valued entries reach
        // the child-page lookup below.
        if(item.value != 0) {
            // Read through ChatScreen.current, which matches this menu only while it is the
            // current one.
            int action = ChatScreen.current.selectedItem().value;
            switch(action) {
                case -1879048191: {
                    Draw.applyPageState(((byte)6), (((short)12)), -1879048191, (((byte)2)), false);
                    return;
                }
                case -1593835519: {
                    // Resets input mode, moves to sub-state 4 if not already there, builds a fresh
                    // ChatInput and makes channel 0 the only active channel after a reset.
                    ChatInput.inputMode = 0;
                    Draw.applyPageState(((byte)7), (((short)25)), -1593835519, (((byte)0)), false);
                    if(GameContext.getSubState() != 4) {
                        GameContext.setSubState(((byte)4));
                    }

                    ChatInput.instance = new ChatInput(((byte)0));
                    Channels.resetAll();
                    Channels.get(((byte)0)).activate();
                    return;
                }
                case -1509949439: {
                    // waitingReply stays true while every settings form is filled and is cleared
                    // at the end of this branch.
                    GameContext.waitingReply = true;
                    int panel = 0;
                    while(panel < ChatScreen.sectionIds.length) {
                        UiManager.getInstance().showUI(((short)ChatScreen.sectionIds[panel]), 0xA6000001);
                        ++panel;
                    }

                    // The first stacked form becomes the current form before the per-page setup
                    // runs.
                    GameContext.screen.currentForm = (UiForm)GameContext.screen.formStack.elementAt(0);
                    int page = 0;
                    while(page < GameContext.screen.formStack.size()) {
                        int child = 0;
                        while(child < ((UiForm)GameContext.screen.formStack.elementAt(page)).getChildren().size()) {
                            FocusableWidget widget = ((FocusableWidget)((UiForm)GameContext.screen.formStack.elementAt(page)).getChildren().elementAt(child));
                            // List buttons get one item per stacked form and show at most 6: 8
                            // forms give itemCount 8 and visibleCount 6, 4 forms give 4 and 4.
                            // Each also receives the title for its page and the pending data
                            // array.
                            if(widget instanceof Button2) {
                                if(GameContext.screen.formStack.size() > 6) {
                                    ((Button2)widget).itemCount = GameContext.screen.formStack.size();
                                    ((Button2)widget).visibleCount = 6;
                                }
                                else {
                                    ((Button2)widget).itemCount = GameContext.screen.formStack.size();
                                    ((Button2)widget).visibleCount = (((byte)GameContext.screen.formStack.size()));
                                }

                                ((Button2)widget).caption = ChatScreen.settingsTitles[page];
                                ((Button2)widget).items = GameContext.screen.pendingData;
                            }

                            ++child;
                        }

                        // Per-page setup is chosen by the form's position in the stack; pages past
                        // index 4 get only the button setup above.
                        switch(page) {
                            case 0: {
                                GamePacketHandler.getInstance().layoutButtons(0);
                                break;
                            }
                            case 1: {
                                int bit = 0;
                                // Bits 0 to 4 of channelFlags drive the options at children 4 to
                                // 8; (flags >> bit) % 2 is that bit, so flags 0b00101 give indexes
                                // 1, 0, 1, 0, 0.
                                while(bit < 5) {
                                    ((OptionWidget)((UiForm)GameContext.screen.formStack.elementAt(page)).getChildren().elementAt(bit + 4)).setSelectedIndex(((((byte)((ChatOverlay.channelFlags >> bit) % 2)))));
                                    ++bit;
                                }

                                break;
                            }
                            case 2: {
                                ChatScreen.applySettings(page);
                                break;
                            }
                            case 3: {
                                ChatScreen.openSection(page);
                                break;
                            }
                            case 4: {
                                OptionWidget option = ((OptionWidget)((UiForm)GameContext.screen.formStack.elementAt(page)).getChildren().elementAt(4));
                                // Faction 2 selects option index 0 and sets slaughterFlag; any
                                // other faction selects index 1 and clears it.
                                if(PlayerCharacter.getInstance().faction == 2) {
                                    GameContext.slaughterFlag = true;
                                    option.setSelectedIndex(((byte)0));
                                }
                                else {
                                    GameContext.slaughterFlag = false;
                                    option.setSelectedIndex(((byte)1));
                                }

                                // The stored key is per user name and user index; hasSlaughter is
                                // true exactly when nothing is stored under it.
                                byte[] stored = Draw.loadBytes("slaughter" + GameContext.userNames[GameData.flagB] + "_" + GameContext.userIndex, 1);
                                if(stored == null) {
                                    GameContext.screen.hasSlaughter = true;
                                }
                                else {
                                    GameContext.screen.hasSlaughter = false;
                                }

                                option = ((OptionWidget)((UiForm)GameContext.screen.formStack.elementAt(page)).getChildren().elementAt(5));
                                // Each stored setting is a single byte used directly as the option
                                // index; the defaults are 0 for showChat and font and 1 for
                                // autoAttack.
                                stored = Draw.loadBytes("showChat", 1);
                                if(stored == null) {
                                    option.setSelectedIndex(((byte)0));
                                }
                                else {
                                    option.setSelectedIndex(stored[0]);
                                }

                                option = ((OptionWidget)((UiForm)GameContext.screen.formStack.elementAt(page)).getChildren().elementAt(6));
                                stored = Draw.loadBytes("font", 1);
                                if(stored == null) {
                                    option.setSelectedIndex(((byte)0));
                                }
                                else {
                                    option.setSelectedIndex(stored[0]);
                                }

                                option = ((OptionWidget)((UiForm)GameContext.screen.formStack.elementAt(page)).getChildren().elementAt(8));
                                stored = Draw.loadBytes("autoAttack", 1);
                                if(stored == null) {
                                    option.setSelectedIndex(((byte)1));
                                }
                                else {
                                    option.setSelectedIndex(stored[0]);
                                }

                                break;
                            }
                        }

                        ++page;
                    }

                    // Buttons keep the reference they were given, so replacing the field with an
                    // empty array leaves their items unchanged.
                    GameContext.screen.pendingData = new byte[0];
                    GameContext.waitingReply = false;
                    return;
                }
                case 65539: 
                case 65540: {
                    // Unlike the other request branches, the request is queued before waitingReply
                    // is raised.
                    NetworkClient.getInstance().queueRequest(action);
                    GameContext.waitingReply = true;
                    return;
                }
                case 393217: 
                case 720898: {
                    GameContext.waitingReply = true;
                    // The action id itself becomes the packet's message id; the pack controller's
                    // default page is reset after queuing.
                    PacketWriter packet = new PacketWriter(action);
                    NetworkClient.getInstance().queueMessage(packet);
                    PackController.getInstance();
                    PackController.initDefaultPage();
                    return;
                }
                case 1441793: {
                    GameContext.waitingReply = true;
                    // Microblog pages are reset before the request so the reply starts from a
                    // clean state.
                    MicroblogController.getInstance().resetPages();
                    NetworkClient.getInstance().queueRequest(action);
                    return;
                }
                default: {
                    // Any other nonzero action is sent as a plain request and the menu waits for
                    // its reply.
                    GameContext.waitingReply = true;
                    NetworkClient.getInstance().queueRequest(action);
                    return;
                }
            }
        }

        // A zero-valued entry with no matching child page leaves only the history update done
        // above.
        Menu child = this.findChildById();
        if(child != null) {
            ChatScreen.current = this.findChildById();
            ChatScreen.getPanel(this.owner).setText(ChatScreen.current.name);
            // The child's starting cursor is 5 if it has at least 5 entries, else 2 if it has at
            // least 2, else 1; a child with 3 entries starts on 2.
            if(ChatScreen.current.isValidIndex(4)) {
                ChatScreen.current.setCursor(((byte)5));
            }
            else if(ChatScreen.current.isValidIndex(1)) {
                ChatScreen.current.setCursor(((byte)2));
            }
            else {
                ChatScreen.current.setCursor(((byte)1));
            }

            // mode counts descents; the push that follows records the child's starting cursor
            // because the child is now current.
            ++this.owner.mode;
            this.updateHistory(true);
        }
    }

    /**
     * Not entering replaces the top nibble: pendingIndex 0x12 with cursor 3 becomes 0x1, then
     * 0x13; from 0 it only pushes, giving 0x3. Entering always pushes a new nibble.
     */
    private void updateHistory(boolean entering) {
        if(!entering) {
            if(this.owner.pendingIndex != 0) {
                this.popHistory();
            }

            this.pushHistory(ChatScreen.current.cursor);
            return;
        }

        this.pushHistory(ChatScreen.current.cursor);
    }

    void popHistory() {
        // Dropping the low nibble returns to the parent level's value.
        this.owner.pendingIndex >>= 4;
    }

    // Each menu level keeps its cursor in one 4-bit nibble.
    private void pushHistory(byte value) {
        // Pushing 5 onto 0x13 gives 0x135; a value above 15 would carry into the parent's nibble.
        this.owner.pendingIndex = (this.owner.pendingIndex << 4) + value;
    }

    /**
     * Nothing is drawn without a current menu; the owner's panel is painted first so the entry
     * texts land on top of it.
     */
    public static void paint(Graphics graphics) {
        int offset;
        if(ChatScreen.current == null) {
            return;
        }

        ChatScreen.getPanel(ChatScreen.current.owner).paint(graphics);
        int i;
        for(i = 0; i < ChatScreen.current.items.length; ++i) {
            // Entries fill a 3-column grid with 5-pixel gaps: i = 4 lands in column 1, row 1.
            int left = ChatScreen.current.owner.x + 6 + 5 + i % 3 * (ChatScreen.getCellWidth() + 5);
            int top = 0;
            // The text baseline is 5 pixels into the cell for the bitmap font and 7 for the device
            // font.
            if(GameContext.useBitmapFont) {
                top = ChatScreen.current.owner.y + ChatScreen.getGapY() + 1 + 5 + i / 3 * (ChatScreen.getCellH() + 5) + 5;
            }
            else {
                top = ChatScreen.current.owner.y + ChatScreen.getGapY() + 1 + 5 + i / 3 * (ChatScreen.getCellH() + 5) + 7;
            }

            if(GameContext.useBitmapFont) {
                // Shift binds looser than subtraction, so the whole gap is halved to centre the
                // text: a 60-pixel cell with 40-pixel text gives offset 10.
                offset = ChatScreen.getCellWidth() - TextMetrics.textWidth(ChatScreen.getKeyLabels()[i] + ChatScreen.current.items[i].text, 12) >> 1;
            }
            else {
                offset = ChatScreen.getCellWidth() - GameContext.font.stringWidth(ChatScreen.getKeyLabels()[i] + ChatScreen.current.items[i].text) >> 1;
            }

            // The entry under the cursor is drawn in the light colour and the others in the dark
            // one; bitmap text sits one pixel higher.
            if(ChatScreen.current.cursor - 1 == i) {
                if(GameContext.useBitmapFont) {
                    Draw.drawSmallText(graphics, ChatScreen.getKeyLabels()[i] + ChatScreen.current.items[i].text, left + offset, top - 1, 0xFFFAC1);
                }
                else {
                    Draw.drawColorText(graphics, ChatScreen.getKeyLabels()[i] + ChatScreen.current.items[i].text, left + offset, top, 0xFFFAC1);
                }
            }
            else if(GameContext.useBitmapFont) {
                Draw.drawSmallText(graphics, ChatScreen.getKeyLabels()[i] + ChatScreen.current.items[i].text, left + offset, top - 1, 0x5B4728);
            }
            else {
                Draw.drawColorText(graphics, ChatScreen.getKeyLabels()[i] + ChatScreen.current.items[i].text, left + offset, top, 0x5B4728);
            }
        }

        // The border reuses the grid maths for the cursor cell, 4 pixels down from the row start,
        // so it frames the highlighted entry.
        BorderPainter.drawAnimatedBorder(graphics, ChatScreen.current.owner.x + 6 + 5 + (ChatScreen.current.cursor - 1) % 3 * (ChatScreen.getCellWidth() + 5), ChatScreen.current.owner.y + ChatScreen.getGapY() + 1 + 5 + (ChatScreen.current.cursor - 1) / 3 * (ChatScreen.getCellH() + 5) + 4, ChatScreen.getCellWidth(), ChatScreen.getCellH(), -2);
        // Corner tiles are placed flush with the bottom-left and bottom-right of the owner's area,
        // using the sprite's tile size.
        Assets.getInstance().cornerSprite.drawTile(graphics, ChatScreen.current.owner.x, ChatScreen.current.owner.y + ChatScreen.current.owner.height - Assets.getInstance().cornerSprite.tileHeight, 0, 1);
        Assets.getInstance().cornerSprite.drawTile(graphics, ChatScreen.current.owner.x + ChatScreen.current.owner.width - Assets.getInstance().cornerSprite.tileWidth, ChatScreen.current.owner.y + ChatScreen.current.owner.height - Assets.getInstance().cornerSprite.tileHeight, 0, 7);
    }

    // A submenu's page id is this page id shifted by one nibble plus the cursor.
    private Menu findChildById() {
        // With pageId 0x2 and cursor 3 the child id is 0x23.
        int childId = (this.pageId << 4) + this.cursor;
        int i;
        // Linear search over the owner's menus; the first match wins and null means the entry has
        // no child page.
        for(i = 0; i < this.owner.menus.length; ++i) {
            if(childId == this.owner.menus[i].pageId) {
                return this.owner.menus[i];
            }
        }

        return null;
    }
}
