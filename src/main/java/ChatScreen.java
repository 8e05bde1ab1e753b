/*
 * Shows a modal 3-by-4 grid menu whose pages come from the "rightMenu" record, and fills settings
 * forms from stored key and option values. The constructor computes the layout into static fields
 * before loadMenus, because the title panel is built from x, y, width and height; render and
 * checkTouch then place the twelve cells with one shared formula. The static current page is
 * shared with Menu: handleKeys moves its 1-based cursor, selects or confirms cells, or climbs to
 * the parent page, whose id is the current pageId shifted right by four. At the root page it
 * resets the menu and returns the game to sub-state 0.
 */
import javax.microedition.lcdui.Graphics;

public final class ChatScreen {
    public static boolean visible = false;
    public byte mode = 0;
    protected short width;
    protected short height;
    protected short x;
    protected short y;
    private TextFrame menuPanel;
    public boolean dirty = false;
    int pendingIndex = 0;
    private static short gapY;
    private static short cellH;
    private static short panelH;
    private static short cellW;
    private static short innerW;
    /**
     * Labels for the twelve cells in grid order, left to right and top to bottom, so index i
     * matches cursor value i + 1.
     */
    private static final String[] keyLabels = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    public static final byte[] sectionIds = new byte[]{(byte) 45, (byte) 3, (byte) 23, (byte) 33, (byte) 24};
    public static final String[] settingsTitles = new String[]{"技能设置", "聊天设置", "显示设置", "按键设置", "其它设置"};
    /**
     * Page being shown and navigated; it is static, so Menu.paint and every ChatScreen see the
     * same page, and while it is null render and handleKeys do nothing.
     */
    public static Menu current = null;
    public Menu[] menus;

    public ChatScreen() {
        // With the bitmap font a cell is 43 by 16, so innerW is 43 * 3 + 20 = 149, panelH is 16 *
        // 4 + 25 = 89, width is 161 and height is 89 + 24 + 7 = 120; on a 240-pixel-wide screen x
        // is (240 - 149 - 12) / 2 = 39.
        if (GameContext.useBitmapFont) {
            cellW = 43;
        } else {
            cellW = (short) (GameContext.charWidth * 3 + 7);
        }
        innerW = (short) ((cellW * 3) + 20);
        if (GameContext.useBitmapFont) {
            cellH = 16;
        } else {
            cellH = (short) (GameContext.fontHeight + 4);
        }
        panelH = (short) ((cellH << 2) + 25);
        gapY = 24;
        this.x = (short) (((GameContext.screenWidth - innerW) - 12) / 2);
        this.y = (short) (((((GameContext.screenHeight - panelH) - gapY) - 6) - 1) / 2);
        this.width = (short) ((innerW + 6) + 6);
        this.height = (short) (((panelH + gapY) + 6) + 1);
        loadMenus();
        this.mode = (byte) 0;
    }

    /**
     * checkTouch may first turn a tap into a confirm or back event; then at most one move,
     * direct-select or back branch runs, and the confirm check runs on its own afterwards.
     */
    public final void handleKeys() {
        checkTouch();
        if (current != null) {
            Menu cm = current;
            current.owner.checkTouch();
            if (GameContext.isKeyDown(4096)) {
                // The cursor holds cells 1 to 12; subtracting 3 moves up one row, so the top row 1
                // to 3 stays put. If the new cell's item is disabled, the cursor goes back to
                // previousCursor.
                switch (cm.cursor) {
                    case (byte) 1:
                    case (byte) 2:
                    case (byte) 3:
                        break;
                    default:
                        cm.setCursor((byte) (cm.cursor - 3));
                        if (!cm.items[cm.cursor - 1].enabled) {
                            cm.setCursor(cm.previousCursor);
                        }
                        break;
                }
            } else if (GameContext.isKeyDown(8192)) {
                switch (cm.cursor) {
                    case (byte) 10:
                    case (byte) 11:
                    case (byte) 12:
                        break;
                    default:
                        cm.setCursor((byte) (cm.cursor + 3));
                        if (!cm.items[cm.cursor - 1].enabled) {
                            cm.setCursor(cm.previousCursor);
                        }
                        break;
                }
            } else if (GameContext.isKeyDown(16384)) {
                // Left and right step through the linear order, so moving left from cell 4 lands
                // on cell 3, the end of the row above; only cells 1 and 12 block.
                switch (cm.cursor) {
                    case (byte) 1:
                        break;
                    default:
                        cm.setCursor((byte) (cm.cursor - 1));
                        if (!cm.items[cm.cursor - 1].enabled) {
                            cm.setCursor(cm.previousCursor);
                        }
                        break;
                }
            } else if (GameContext.isKeyDown(32768)) {
                switch (cm.cursor) {
                    case (byte) 12:
                        break;
                    default:
                        cm.setCursor((byte) (cm.cursor + 1));
                        if (!cm.items[cm.cursor - 1].enabled) {
                            cm.setCursor(cm.previousCursor);
                        }
                        break;
                }
            } else if (GameContext.isKeyDown(2)) {
                cm.setCursor((byte) 1);
                cm.onSelect();
            } else if (GameContext.isKeyDown(4)) {
                cm.setCursor((byte) 2);
                cm.onSelect();
            } else if (GameContext.isKeyDown(8)) {
                cm.setCursor((byte) 3);
                cm.onSelect();
            } else if (GameContext.isKeyDown(16)) {
                cm.setCursor((byte) 4);
                cm.onSelect();
            } else if (GameContext.isKeyDown(32)) {
                cm.setCursor((byte) 5);
                cm.onSelect();
            } else if (GameContext.isKeyDown(64)) {
                cm.setCursor((byte) 6);
                cm.onSelect();
            } else if (GameContext.isKeyDown(128)) {
                cm.setCursor((byte) 7);
                cm.onSelect();
            } else if (GameContext.isKeyDown(256)) {
                cm.setCursor((byte) 8);
                cm.onSelect();
            } else if (GameContext.isKeyDown(512)) {
                cm.setCursor((byte) 9);
                cm.onSelect();
                if (NewbieGuide.getInstance().getCommand() == 5 && NewbieGuide.getInstance().getState() == 1 && cm.cursor == 9) {
                    NewbieGuide.getInstance().advanceState();
                }
            } else if (GameContext.isKeyDown(1)) {
                cm.setCursor((byte) 11);
                cm.onSelect();
            } else if (GameContext.isKeyDown(1024)) {
                cm.setCursor((byte) 10);
                cm.onSelect();
            } else if (GameContext.isKeyDown(2048)) {
                cm.setCursor((byte) 12);
                cm.onSelect();
            } else if (GameContext.isKeyDown(262144)) {
                // A sub-page goes back to its parent, shows that page's title and calls
                // popHistory; the root page (pageId 0) instead clears dirty, resets to the root
                // with cursor 5 and sets sub-state 0.
                if (current.pageId != 0) {
                    // go back to the parent page named by the high bits of the page id
                    int oi2 = cm.pageId >> 4;
                    Menu menu = null;
                    for (int i = 0; i < cm.owner.menus.length; i++) {
                        if (oi2 == cm.owner.menus[i].pageId) {
                            menu = cm.owner.menus[i];
                            break;
                        }
                    }
                    current = menu;
                    cm.owner.menuPanel.setText(current.name);
                    cm.popHistory();
                } else {
                    cm.owner.dirty = false;
                    cm.owner.reset();
                    GameContext.setSubState((byte) 0);
                }
                if (NewbieGuide.getInstance().getState() > 1) {
                    NewbieGuide.getInstance().resetState();
                }
            }
            // Checked even after a move or select in the same frame; checkTouch posts 131072 after
            // it has set the cursor to the tapped cell.
            if (GameContext.isKeyDown(131072) || GameContext.isKeyDown(65536)) {
                cm.confirmSelection();
                if (NewbieGuide.getInstance().getCommand() == 5 && NewbieGuide.getInstance().getState() == 1 && cm.cursor == 9) {
                    NewbieGuide.getInstance().advanceState();
                }
            }
        }
    }

    /**
     * Draws four nested rounded rectangles with corner radius height / 9 as the frame, then the
     * twelve cells, filling the one at cursor - 1 solid and the others with a gradient, and
     * finally lets Menu.paint draw the page contents.
     */
    public final void render(javax.microedition.lcdui.Graphics g) {
        if (current != null) {
            Graphics graphics = g;
            Draw.fillRoundRect(graphics, this.x, this.y, this.width, this.height, this.height / 9, this.height / 9, 1118999);
            Draw.drawRoundRect(graphics, this.x + 2, this.y + 2, this.width - 4, this.height - 4, this.height / 9, this.height / 9, 12630426);
            Draw.drawRoundRect(graphics, this.x + 3, this.y + 3, this.width - 6, this.height - 6, this.height / 9, this.height / 9, 14211556);
            Draw.fillRoundRect(graphics, this.x + 4, this.y + 4, (int) (this.width - 8), (int) (this.height - 8), this.height / 9, this.height / 9, 4276282);
            byte row = (byte) 0;
            byte col = (byte) 0;
            byte i = (byte) 0;
            while (i < (byte) 12) {
                row = (byte) (i / 3);
                col = (byte) (i % 3);
                // The same geometry as checkTouch: with the bitmap font column 2 starts at x + 11
                // + 48 * 2 = x + 107, and row 3 at y + 34 + 21 * 3 = y + 97.
                int cellX = (int) (((this.x + 6) + 5) + ((cellW + 5) * col));
                int cellY = (int) ((((this.y + gapY) + 1) + 5) + ((cellH + 5) * row)) + 4;
                int radius = (int) (GameContext.useBitmapFont ? cellH / 2 : cellH / 5);
                if (current.cursor - 1 == i) {
                    Draw.fillRoundRect(graphics, cellX, cellY, cellW, cellH, radius, radius, 8802362);
                } else {
                    Draw.fillGradientRoundRect(graphics, cellX, cellY, cellW, cellH, radius, radius, 15129005, 12630426);
                }
                // During guide command 5, state 1, cells whose item text contains the searched
                // string get an outline only on every fourth frame, so it blinks; the length check
                // skips cells beyond a short page's items.
                if (NewbieGuide.getInstance().getCommand() == 5 && NewbieGuide.getInstance().getState() == 1 && i < current.items.length && current.items[i].text.indexOf("任务") != -1 && GameContext.frameTick % 4 == 0) {
                    Draw.drawNestedRect(graphics, cellX - 2, cellY - 2, cellW + 4, cellH + 4, NewbieGuide.colors);
                }
                i = (byte) (i + 1);
            }
            Menu.paint(g);
        }
    }

    /**
     * The record holds a page count byte, then for each page an int pageId, an item count byte and
     * that many pairs of a UTF label and an int id. If the record is missing, nothing is built and
     * menus and menuPanel stay null.
     */
    private void loadMenus() {
        byte[] data;
        if ((data = Draw.accessRecord(true, null, "rightMenu")) == null) {
            return;
        }
        ByteStream r = new ByteStream(data);
        byte count = r.readByte();
        this.menus = new Menu[count];
        for (int i = 0; i < count; i++) {
            int value = r.readInt();
            String name;
            if (value != 0) {
                // high bits name the parent page, the low nibble its 1-based item
                int index = value >> 4;
                byte target = (byte) (value & 0xf);
                name = null;
                // For example, value 0x12 looks for the page with pageId 1 and uses its second
                // item's text. The search walks the whole array and meets unbuilt null entries, so
                // a parent must come earlier in the record than its children.
                for (int j = 0; j < this.menus.length; j++) {
                    if (index == this.menus[j].pageId) {
                        name = this.menus[j].items[target - 1].text;
                        break;
                    }
                }
            } else {
                name = "菜单选项";
            }
            byte size = r.readByte();
            String[] labels = new String[size];
            int[] ids = new int[size];
            for (int j = 0; j < size; j++) {
                labels[j] = r.readUTF2();
                ids[j] = r.readInt();
            }
            this.menus[i] = new Menu(this, name, value, labels, ids);
        }
        current = this.menus[0];
        // Cell 5 is the middle of the second row.
        current.setCursor((byte) 5);
        this.menuPanel = new TextFrame((byte) -1, this.x, (short) (this.y + 1), this.width, this.height, null);
        this.menuPanel.setText(current.name);
    }

    /**
     * Returns to the root page, its title and cursor 5, as loadMenus leaves them; this needs the
     * record to have loaded.
     */
    public final void reset() {
        this.mode = (byte) 0;
        current = this.menus[0];
        this.menuPanel.setText(current.name);
        current.setCursor((byte) 5);
    }

    /**
     * Fills the list at child index 4 of the form at formStack index sec, one row per option with
     * its caption and the name of its bound key. Every keyValues entry is copied into the static
     * keyBindings, but the last six entries get no row.
     */
    public static void openSection(int sec) {
        UiForm form = (UiForm) GameContext.screen.formStack.elementAt(sec);
        ScrollableList sl = (ScrollableList) form.getChildren().elementAt(4);
        sl.dragging = true;
        int max = GameContext.optionNames.length;
        sl.selectedField = (byte) 1;
        ScrollableList.keyBindings = new int[max];
        for (int i = 0; i < max; i++) {
            ListItem item = new ListItem(sl);
            ScrollableList.keyBindings[i] = GameContext.keyValues[i];
            if (i < max - 6) {
                item.addItem((short) 5, ListItem.getBitName(ScrollableList.keyBindings[i]));
                item.setCaption(GameContext.optionNames[i]);
                sl.addItem(item, max);
            }
        }
    }

    /**
     * Sets the option widgets at child indexes 4 to 7 from the low four bits of setupFlags:
     * setupFlags 5 (binary 101) gives 1, 0, 1, 0.
     */
    public static void applySettings(int sec) {
        UiForm form = (UiForm) GameContext.screen.formStack.elementAt(sec);
        for (byte i = (byte) 0; i < (byte) 4; i = (byte) (i + 1)) {
            Object child = form.getChildren().elementAt(i + 4);
            ((OptionWidget) child).setSelectedIndex((byte) ((GameContext.setupFlags >> i) % 2));
        }
    }

    /**
     * Runs only on a touch event while GameData.enabled holds. A tap on a valid cell moves the
     * cursor there and posts 131072, which handleKeys treats as confirm; a tap on an invalid cell
     * does nothing; a tap outside every cell posts 262144, which handleKeys treats as back.
     */
    public final void checkTouch() {
        if (GameData.enabled && GameContext.isKeyDown(268435456)) {
            for (byte i = (byte) 0; i < (byte) 12; i = (byte) (i + 1)) {
                byte row = (byte) (i / 3);
                byte col = (byte) (i % 3);
                if (GameContext.hitTest((int) (((this.x + 6) + 5) + ((cellW + 5) * col)), (int) ((((this.y + gapY) + 1) + 5) + ((cellH + 5) * row)) + 4, cellW, cellH)) {
                    if (current.isValidIndex(i)) {
                        current.setCursor((byte) (i + 1));
                        GameContext.addEvent(131072);
                        return;
                    }
                    return;
                }
            }
            GameContext.addEvent(262144);
        }
    }

    /**
     * These accessors expose the private panel and the static sizes, which stay zero until a
     * ChatScreen has been constructed.
     */
    static TextFrame getPanel(ChatScreen screen) {
        return screen.menuPanel;
    }

    static short getCellWidth() {
        return cellW;
    }

    static short getGapY() {
        return gapY;
    }

    static short getCellH() {
        return cellH;
    }

    static String[] getKeyLabels() {
        return keyLabels;
    }
}
