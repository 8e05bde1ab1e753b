import javax.microedition.lcdui.Graphics;

/**
 * One level of a nested grid menu on a ChatScreen. Items are shown three per row, and the cursor
 * is 1-based, so item index is cursor - 1.
 */
public final class Menu {
    MenuItem2[] items = null;
    String name = null;
    int pageId;
    byte cursor = 1;
    public byte previousCursor = 1;
    private MenuItem2 selected = null;
    private boolean pending = false;
    final ChatScreen owner;

    /**
     * labels and actions are paired by index, so actions must be at least as long as labels.
     * Constructing a menu also makes it ChatScreen.currentMenu, so the last menu built is the one
     * shown.
     */
    public Menu(ChatScreen owner, String name, int pageId, String[] labels, int[] actions) {
        super();
        this.owner = owner;
        this.name = name;
        this.pageId = pageId;
        this.items = new MenuItem2[labels.length];
        int count = this.items.length;
        int i;
        for(i = 0; i < count; ++i) {
            this.items[i] = new MenuItem2(owner, labels[i], actions[i]);
        }

        this.setCursor(((byte)1));
        ChatScreen.currentMenu = this;
    }

    /**
     * previousCursor is overwritten even when the new value is rejected. A rejected cursor leaves
     * cursor unchanged and sets pending, which makes onSelect do nothing until a valid cursor is
     * set.
     */
    public final void setCursor(byte newCursor) {
        this.previousCursor = this.cursor;
        if(this.isValidIndex(newCursor - 1)) {
            this.cursor = newCursor;
            this.pending = false;
        }
        else {
            this.pending = true;
        }
    }

    /**
     * This also caches the item in selected, so repeated calls read items[cursor - 1] again.
     */
    private MenuItem2 selectedItem() {
        this.selected = this.items[this.cursor - 1];
        return this.selected;
    }

    boolean isValidIndex(int index) {
        if(index < this.items.length) {
            return true;
        }

        return false;
    }

    /**
     * While pending is set, a selection press is ignored.
     */
    public final void onSelect() {
        if(!this.pending) {
            this.confirmSelection();
        }
    }

    /**
     * A nonzero action is dispatched and the method returns. An action of 0 means the item opens a
     * submenu, found through findChildById.
     */
    void confirmSelection() {
        // This label sends an extra request first, then falls through to the normal action or
        // submenu handling.
        if(this.selectedItem().label.equals("\u670D\u52A1")) {
            NetworkClient.getInstance().queueRequest(1572875);
        }

        // This replaces the top history nibble with the current cursor before any action or
        // navigation runs.
        this.updateHistory(false);
        MenuItem2 item = this.selectedItem();
        if(item.action != 0) {
            int action = ChatScreen.currentMenu.selectedItem().action;
            switch(action) {
                case -1879048191: {
                    Draw.applyPageState(((byte)6), (((short)12)), -1879048191, (((byte)2)), false);
                    return;
                }
                case -1593835519: {
                    ChatInput.inputMode = 0;
                    Draw.applyPageState(((byte)7), (((short)25)), -1593835519, (((byte)0)), false);
                    if(GameContext.gameState() != 4) {
                        GameContext.setGameState(((byte)4));
                    }

                    ChatInput.instance = new ChatInput(((byte)0));
                    Channels.clear();
                    Channels.getChannel(((byte)0)).open();
                    return;
                }
                case -1509949439: {
                    // busy stays set while all panels are built and is cleared only at the end of
                    // this case.
                    GameContext.busy = true;
                    int panel = 0;
                    while(panel < ChatScreen.panelIds.length) {
                        UiManager.getInstance().showUI(((short)ChatScreen.panelIds[panel]), 0xA6000001);
                        ++panel;
                    }

                    GameContext.currentScreen.firstPage = (UiForm)GameContext.currentScreen.pages.elementAt(0);
                    int page = 0;
                    while(page < GameContext.currentScreen.pages.size()) {
                        int child = 0;
                        while(child < ((UiForm)GameContext.currentScreen.pages.elementAt(page)).getChildren().size()) {
                            FocusableWidget widget = ((FocusableWidget)((UiForm)GameContext.currentScreen.pages.elementAt(page)).getChildren().elementAt(child));
                            if(widget instanceof Button2) {
                                // The button grid is capped at six columns, while pageCount still
                                // holds the real number of pages.
                                if(GameContext.currentScreen.pages.size() > 6) {
                                    ((Button2)widget).pageCount = GameContext.currentScreen.pages.size();
                                    ((Button2)widget).columns = 6;
                                }
                                else {
                                    ((Button2)widget).pageCount = GameContext.currentScreen.pages.size();
                                    ((Button2)widget).columns = (((byte)GameContext.currentScreen.pages.size()));
                                }

                                ((Button2)widget).label = ChatScreen.pageLabels[page];
                                ((Button2)widget).iconData = GameContext.currentScreen.pendingBytes;
                            }

                            ++child;
                        }

                        switch(page) {
                            case 0: {
                                GamePacketHandler.getInstance().layoutButtons(0);
                                break;
                            }
                            case 1: {
                                // Bits 0 to 4 of charMask drive the option widgets at child
                                // indices 4 to 8. For example, mask 0b00101 selects 1, 0, 1, 0, 0.
                                int bit = 0;
                                while(bit < 5) {
                                    ((OptionWidget)((UiForm)GameContext.currentScreen.pages.elementAt(page)).getChildren().elementAt(bit + 4)).setSelectedIndex(((((byte)((ChatOverlay.charMask >> bit) % 2)))));
                                    ++bit;
                                }

                                break;
                            }
                            case 2: {
                                ChatScreen.refreshPanel(page);
                                break;
                            }
                            case 3: {
                                ChatScreen.layoutPanel(page);
                                break;
                            }
                            case 4: {
                                OptionWidget option = ((OptionWidget)((UiForm)GameContext.currentScreen.pages.elementAt(page)).getChildren().elementAt(4));
                                if(PlayerCharacter.getInstance().kind == 2) {
                                    GameContext.slaughterFlag = true;
                                    option.setSelectedIndex(((byte)0));
                                }
                                else {
                                    GameContext.slaughterFlag = false;
                                    option.setSelectedIndex(((byte)1));
                                }

                                // No stored record for this region and user counts as hasSlaughter
                                // true.
                                byte[] stored = Draw.loadBytes("slaughter" + GameContext.regionNames[GameData.flagB] + "_" + GameContext.userName, 1);
                                if(stored == null) {
                                    GameContext.currentScreen.hasSlaughter = true;
                                }
                                else {
                                    GameContext.currentScreen.hasSlaughter = false;
                                }

                                option = ((OptionWidget)((UiForm)GameContext.currentScreen.pages.elementAt(page)).getChildren().elementAt(5));
                                // Stored values are one byte used directly as the option index.
                                // The defaults are showChat 0, font 0 and autoAttack 1.
                                stored = Draw.loadBytes("showChat", 1);
                                if(stored == null) {
                                    option.setSelectedIndex(((byte)0));
                                }
                                else {
                                    option.setSelectedIndex(stored[0]);
                                }

                                option = ((OptionWidget)((UiForm)GameContext.currentScreen.pages.elementAt(page)).getChildren().elementAt(6));
                                stored = Draw.loadBytes("font", 1);
                                if(stored == null) {
                                    option.setSelectedIndex(((byte)0));
                                }
                                else {
                                    option.setSelectedIndex(stored[0]);
                                }

                                option = ((OptionWidget)((UiForm)GameContext.currentScreen.pages.elementAt(page)).getChildren().elementAt(8));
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

                    // The bytes were given to every button above, so they are cleared only after
                    // all pages are laid out.
                    GameContext.currentScreen.pendingBytes = new byte[0];
                    GameContext.busy = false;
                    return;
                }
                case 65539: 
                case 65540: {
                    // These two actions queue the request before setting busy. Other actions set
                    // busy first.
                    NetworkClient.getInstance().queueRequest(action);
                    GameContext.busy = true;
                    return;
                }
                case 393217: 
                case 720898: {
                    GameContext.busy = true;
                    PacketWriter packet = new PacketWriter(action);
                    NetworkClient.getInstance().queueMessage(packet);
                    PackController.getInstance();
                    PackController.initDefaultPage();
                    return;
                }
                case 1441793: {
                    GameContext.busy = true;
                    MicroblogController.getInstance().resetPages();
                    NetworkClient.getInstance().queueRequest(action);
                    return;
                }
                default: {
                    GameContext.busy = true;
                    NetworkClient.getInstance().queueRequest(action);
                    return;
                }
            }
        }

        Menu child = this.findChildById();
        if(child != null) {
            ChatScreen.currentMenu = this.findChildById();
            ChatScreen.getHeader(this.owner).setText(ChatScreen.currentMenu.name);
            // The child opens on item 5 if it has at least five items, otherwise on item 2,
            // otherwise on item 1. Item 5 is row 1, column 1 of the three-column grid.
            if(ChatScreen.currentMenu.isValidIndex(4)) {
                ChatScreen.currentMenu.setCursor(((byte)5));
            }
            else if(ChatScreen.currentMenu.isValidIndex(1)) {
                ChatScreen.currentMenu.setCursor(((byte)2));
            }
            else {
                ChatScreen.currentMenu.setCursor(((byte)1));
            }

            // revision is bumped on each submenu entry, and then the child's starting cursor is
            // pushed as a new history level.
            ++this.owner.revision;
            this.updateHistory(true);
        }
    }

    /**
     * Each level stores its cursor in one 4-bit nibble of owner.packedCursor. For example, 0x25
     * holds cursor 2 for the outer level and 5 for the inner one.
     */
    private void updateHistory(boolean entering) {
        if(!entering) {
            // With an empty history (0) there is no top nibble to replace, so the cursor is only
            // pushed.
            if(this.owner.packedCursor != 0) {
                this.popHistory();
            }

            this.pushHistory(ChatScreen.currentMenu.cursor);
            return;
        }

        this.pushHistory(ChatScreen.currentMenu.cursor);
    }

    void popHistory() {
        // This drops the innermost level. For example, 0x253 becomes 0x25.
        this.owner.packedCursor >>= 4;
    }

    // Each menu level keeps its cursor in one 4-bit nibble.
    private void pushHistory(byte value) {
        // For example, 0x25 with value 3 becomes 0x253. A cursor above 15 would spill into the
        // parent's nibble.
        this.owner.packedCursor = (this.owner.packedCursor << 4) + value;
    }

    /**
     * Does nothing until some menu is current. Item i is drawn at column i % 3 and row i / 3.
     */
    public static void paint(Graphics graphics) {
        int offset;
        if(ChatScreen.currentMenu == null) {
            return;
        }

        ChatScreen.getHeader(ChatScreen.currentMenu.owner).paint(graphics);
        int i;
        for(i = 0; i < ChatScreen.currentMenu.items.length; ++i) {
            int left = ChatScreen.currentMenu.owner.x + 6 + 5 + i % 3 * (ChatScreen.itemWidth() + 5);
            int top = 0;
            if(GameContext.smallScreen) {
                top = ChatScreen.currentMenu.owner.y + ChatScreen.titleHeight() + 1 + 5 + i / 3 * (ChatScreen.rowHeight() + 5) + 5;
            }
            else {
                top = ChatScreen.currentMenu.owner.y + ChatScreen.titleHeight() + 1 + 5 + i / 3 * (ChatScreen.rowHeight() + 5) + 7;
            }

            if(GameContext.smallScreen) {
                // The subtraction binds before >> 1, so this centres the text in the cell. For
                // example, width 60 and text 40 give an offset of 10.
                offset = ChatScreen.itemWidth() - TextMetrics.stringWidth(ChatScreen.itemPrefixes()[i] + ChatScreen.currentMenu.items[i].label, 12) >> 1;
            }
            else {
                offset = ChatScreen.itemWidth() - GameContext.font.stringWidth(ChatScreen.itemPrefixes()[i] + ChatScreen.currentMenu.items[i].label) >> 1;
            }

            // The cursor item is drawn in the highlight colour, and the others in the normal
            // colour.
            if(ChatScreen.currentMenu.cursor - 1 == i) {
                if(GameContext.smallScreen) {
                    Draw.drawSmallText(graphics, ChatScreen.itemPrefixes()[i] + ChatScreen.currentMenu.items[i].label, left + offset, top - 1, 0xFFFAC1);
                }
                else {
                    Draw.drawColorText(graphics, ChatScreen.itemPrefixes()[i] + ChatScreen.currentMenu.items[i].label, left + offset, top, 0xFFFAC1);
                }
            }
            else if(GameContext.smallScreen) {
                Draw.drawSmallText(graphics, ChatScreen.itemPrefixes()[i] + ChatScreen.currentMenu.items[i].label, left + offset, top - 1, 0x5B4728);
            }
            else {
                Draw.drawColorText(graphics, ChatScreen.itemPrefixes()[i] + ChatScreen.currentMenu.items[i].label, left + offset, top, 0x5B4728);
            }
        }

        // The border uses the same grid position as the cursor item, with a row offset of 4
        // instead of the text's 5 or 7.
        BorderPainter.drawAnimatedBorder(graphics, ChatScreen.currentMenu.owner.x + 6 + 5 + (ChatScreen.currentMenu.cursor - 1) % 3 * (ChatScreen.itemWidth() + 5), ChatScreen.currentMenu.owner.y + ChatScreen.titleHeight() + 1 + 5 + (ChatScreen.currentMenu.cursor - 1) / 3 * (ChatScreen.rowHeight() + 5) + 4, ChatScreen.itemWidth(), ChatScreen.rowHeight(), -2);
        Assets.getInstance().cornerSprite.paint(graphics, ChatScreen.currentMenu.owner.x, ChatScreen.currentMenu.owner.y + ChatScreen.currentMenu.owner.height - Assets.getInstance().cornerSprite.height, 0, 1);
        Assets.getInstance().cornerSprite.paint(graphics, ChatScreen.currentMenu.owner.x + ChatScreen.currentMenu.owner.width - Assets.getInstance().cornerSprite.width2, ChatScreen.currentMenu.owner.y + ChatScreen.currentMenu.owner.height - Assets.getInstance().cornerSprite.height, 0, 7);
    }

    // A submenu's page id is this page id shifted by one nibble plus the cursor.
    private Menu findChildById() {
        int childId = (this.pageId << 4) + this.cursor;
        int i;
        for(i = 0; i < this.owner.menus.length; ++i) {
            if(childId == this.owner.menus[i].pageId) {
                return this.owner.menus[i];
            }
        }

        return null;
    }
}
