import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The list widget of type 10 ("UIList"): a vertical list of ListItem rows with one selected row,
 * a scroll bar when the rows do not fit, and a confirm action that depends on the form type.
 * Lists that are not active (a pop-up list opened by UiForm.switchSelection) are not drawn and
 * do not keep focus.
 */
public final class ScrollableList extends FocusableWidget {
    /** The rows, each a ListItem. */
    public Vector items;
    /** Index of the selected row. */
    public short selectedIndex;
    /** Number of item fields each single-line row paints. */
    public byte selectedField;
    /** The list is open and shown. */
    public boolean active;
    /** Key-settings list: each row shows its caption and a confirm starts editing the row's key. */
    public boolean dragging;
    /** Key bit of each game function, shown by the key-settings list (record "xkeyset..."). */
    public static int[] keyBindings;
    /** Row whose key conflicts with the key being assigned; the conflict box clears it. */
    public int editingIndex = -1;
    /** Key bit waiting to be assigned once the conflict box is confirmed. */
    public int pendingKey;

    /**
     * Index of the first row painted.
     */
    private short scrollOffset;
    /**
     * Derived from the first row's height, so rows of other heights may show more or fewer.
     */
    private short visibleCount;
    private ScrollBar scrollBar;

    // Commands of the role-list menu (LoginController: 进入游戏 / 删除角色).
    private static final int CMD_ENTER_GAME = -1610612701;
    private static final int CMD_DELETE_ROLE = -1610612700;
    // Requests of the role list: 0x00080002 enters the game with the chosen slot (MessageBox shows
    // the wait box after it), 0x00080004 deletes the role in the slot.
    private static final int REQ_ENTER_GAME = 524290;
    private static final int REQ_DELETE_ROLE = 524292;

    public ScrollableList(byte index, short x, short y, short width, short height, UiForm form, byte listType, boolean flag) {
        super(index, x, y, width, height, form);
        this.state = listType;
        this.items = new Vector();
        this.selectedIndex = 0;
        this.selectedField = 1;
        this.active = true;
        this.visited = true;
    }

    /**
     * Appends a row. total is the number of rows the list gets in all, so the visible row count
     * and the scroll bar range are known while the list is still being filled.
     */
    public final void addItem(ListItem item, int total) {
        this.items.addElement(item);
        // Every row is measured by the first one, plus a two-pixel gap; a first row of height 0 or
        // less falls back to the font height plus 6.
        int rowHeight = ((ListItem) this.items.elementAt(0)).getRowHeight() + 2;
        if (rowHeight <= 2) {
            rowHeight = GameContext.fontHeight + 6;
        }
        // Two pixels of margin above and below: height 100 with 20-pixel rows gives (100 - 4) / 20
        // = 4 rows.
        this.visibleCount = (short) ((this.height - 4) / rowHeight);
        if (this.visibleCount < 1) {
            this.visibleCount = 1;
        }
        // A total below the rows already added is raised to their count.
        if (total < this.items.size()) {
            total = this.items.size();
        }
        if (total > this.visibleCount) {
            this.scrollBar = new ScrollBar((short) (this.posX + this.width - 5), this.posY, (short) 1, (short) (this.height - 6), null);
            this.scrollBar.setRange((short) total, this.visibleCount);
        } else {
            this.scrollBar = null;
        }
        // Each added row scrolls the list back to the top.
        this.scrollOffset = 0;
    }

    public final void paint(Graphics g) {
        if (!this.active) {
            return;
        }
        // The list may be moved after its rows were added; the scroll bar follows it.
        if (this.scrollBar != null && this.scrollBar.getPosX() != this.posX + this.width - 5) {
            this.scrollBar = new ScrollBar((short) (this.posX + this.width - 5), this.posY, (short) 1, (short) (this.height - 6), null);
            this.scrollBar.setRange((short) this.items.size(), this.visibleCount);
            this.scrollBar.setScrollPos(this.scrollOffset);
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // Rows draw their corner marks two pixels outside the row, so the clip is that much larger.
        g.setClip(this.posX - 2, this.posY - 2, this.width + 4, this.height + 4);
        int rowWidth = this.rowWidth();
        int bottom = this.posY + this.height;
        int rowY = this.posY + 2;
        // Painting stops at the first row that would not fit whole.
        for (int i = this.scrollOffset; i < this.items.size(); ++i) {
            ListItem row = (ListItem) this.items.elementAt(i);
            if (rowY + row.getRowHeight() > bottom) {
                break;
            }
            // The selected row is highlighted only while the list has focus.
            row.paint(g, this.posX + 2, rowY, rowWidth, bottom, this.focused && i == this.selectedIndex);
            rowY += row.getRowHeight() + 2;
        }
        if (this.scrollBar != null) {
            this.scrollBar.paint(g);
        }
        // Restores the caller's clip.
        g.setClip(clipX, clipY, clipW, clipH);
    }

    private int rowWidth() {
        // The scroll bar takes 8 pixels from the rows: width 120 gives 116, or 108 with a bar.
        return this.scrollBar != null ? this.width - 4 - 8 : this.width - 4;
    }

    public final void onEnter() {
        // Runs before the key tests below, even while a key is being edited.
        this.handleSelect();
        // While a key of the key-settings list is being edited every key goes to the editor.
        if (this.dragging && UiForm.defaultIndex != -1) {
            this.editKey();
            return;
        }
        if (GameContext.isKeyPressed(4096)) {
            // An empty list only passes focus on.
            if (this.items.size() == 0) {
                this.navigate(this.layout);
                return;
            }
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                // Past the top: focus that moves away leaves row 0 selected, otherwise the
                // selection wraps to the last row.
                if (!this.navigate(this.layout)) {
                    this.selectedIndex = (short) (this.items.size() - 1);
                } else {
                    this.selectedIndex = 0;
                }
            }
            this.showSelected();
            this.onSelectionChanged();
        } else if (GameContext.isKeyPressed(8192)) {
            if (this.items.size() == 0) {
                this.navigate(this.layout);
                return;
            }
            ++this.selectedIndex;
            if (this.selectedIndex > this.items.size() - 1) {
                // Past the bottom: focus that moves away leaves the last row selected, otherwise
                // the selection wraps to row 0.
                if (!this.navigate(this.layout)) {
                    this.selectedIndex = 0;
                } else {
                    this.selectedIndex = (short) (this.items.size() - 1);
                }
            }
            this.showSelected();
            this.onSelectionChanged();
        } else if (GameContext.isKeyPressed(49152)) {
            this.navigate(this.layout);
        } else if (GameContext.isKeyPressed(196608)) {
            // An empty list never confirms.
            if (this.items.size() > 0) {
                this.confirm();
            }
        }
    }

    /** Scrolls so that the selected row is shown and moves the scroll bar with it. */
    private void showSelected() {
        if (this.selectedIndex < this.scrollOffset) {
            this.scrollOffset = this.selectedIndex;
        } else if (this.selectedIndex > this.scrollOffset + this.visibleCount - 1) {
            // With 4 visible rows, offset 0 and row 5 selected, the offset becomes 5 - 4 + 1 = 2.
            this.scrollOffset = (short) (this.selectedIndex - this.visibleCount + 1);
        }
        // Keeps the offset from going negative.
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
        if (this.scrollBar != null) {
            this.scrollBar.setScrollPos(this.scrollOffset);
        }
    }

    /** Form-specific follow-up when another row was selected. */
    private void onSelectionChanged() {
        if (this.items.size() == 0) {
            return;
        }
        switch (this.layout.formType) {
            case -1610612733:
                this.updateRoleMenu();
                break;
            case 262184: {
                // The description of the chosen trait; the list is filled when the form opens
                // with the first description.
                TextReader reader = (TextReader) this.layout.getChildren().elementAt(4);
                // A row past the last description leaves the text as it is.
                if (this.selectedIndex < AccountMenu.effectIntros.length) {
                    reader.setText(AccountMenu.effectIntros[this.selectedIndex]);
                }
                break;
            }
            case 983297:
                MessageHandler.getInstance();
                MessageHandler.showTextDialog(this);
                break;
            default:
                break;
        }
    }

    /**
     * Role list: an existing normal role gets the enter/delete menu and the label 操作, a role of
     * type 4 gets no menu, and an empty slot gets the label 创建.
     */
    private void updateRoleMenu() {
        ListItem row = (ListItem) this.items.elementAt(this.selectedIndex);
        TextField2 actionLabel = (TextField2) this.layout.getChildren().elementAt(2);
        Vector values = row.getItems();
        // Element 0 says the slot holds a role and element 1 is the role type; both are read only
        // when the row has two values.
        if (values.size() > 1 && ((Boolean) values.elementAt(0)).booleanValue()) {
            if (((Byte) values.elementAt(1)).byteValue() == 1) {
                Draw.setupItemMenu(this, new byte[]{0, 1}, new String[]{"进入游戏", "删除角色"}, new int[]{CMD_ENTER_GAME, CMD_DELETE_ROLE}, new byte[]{3, 3});
                actionLabel.setLeftLabel("操作");
            } else {
                // Without a listener the row has no menu.
                this.listener = null;
                actionLabel.setLeftLabel("");
            }
        } else {
            this.listener = null;
            actionLabel.setLeftLabel("创建");
        }
    }

    /** The confirm key on a row. Lists with a menu answer through the menu (handleSelect). */
    private void confirm() {
        if (this.dragging) {
            // Starts editing the key of this row; the next key pressed is assigned to it.
            UiForm.defaultIndex = this.selectedIndex;
            GameContext.resetKeys();
            return;
        }
        switch (this.layout.formType) {
            case -1610612734: {
                // Server list: command -12 connects to the server of the selected row.
                ListItem row = (ListItem) this.items.elementAt(this.selectedIndex);
                MessageBox.show((byte) 3, (byte) 0, "确定进入" + row.getItemText(0) + "吗？", "确定", "返回", -12, 0);
                GameContext.resetKeys();
                return;
            }
            case -1610612733: {
                // An empty role slot opens the role creation.
                ListItem row = (ListItem) this.items.elementAt(this.selectedIndex);
                // Only a row whose first value is false starts a creation; a row without values
                // does nothing.
                if (row.getItems().size() > 0 && !((Boolean) row.getItems().elementAt(0)).booleanValue()) {
                    LoginController.getInstance().selectRole(this.selectedIndex);
                    GameContext.resetKeys();
                }
                return;
            }
            case -1610612711:
                this.openAccountItem();
                return;
            case 983297:
                MessageHandler.getInstance();
                MessageHandler.sendListAction(this);
                GameContext.resetKeys();
                return;
            case 2293761: {
                // Customer service: the kind picked and its name head the question form the server
                // sends next (PostComposer.kind and draft); the row of kind 0 asks for the
                // questions already sent and their answers.
                ListItem row = (ListItem) this.items.elementAt(this.selectedIndex);
                // Element 0 is the kind's name and element 1 its kind.
                byte kind = ((Byte) row.getItems().elementAt(1)).byteValue();
                if (kind != 0) {
                    PostComposer.getInstance().kind = kind;
                    PostComposer.getInstance().draft = (String) row.getItems().elementAt(0);
                }
                // The request is queued for kind 0 as well, but kind 0 leaves kind and draft as
                // they were.
                NetworkClient.getInstance().queueRequest(kind != 0 ? 2293765 : 2293767);
                GameContext.waitingReply = true;
                GameContext.resetKeys();
                return;
            }
            case 1114120:
                TaskMenu.getInstance();
                TaskMenu.sendSelectedItem(this);
                GameContext.resetKeys();
                return;
            case 917505: {
                // A choice list of the team pages (InputField opened it for the field it serves):
                // the row becomes that field's text and the flag TeamController.submitAction
                // sends for it (分配 lootFlag, 掷骰 rollFlag, then dropFlag). Page 29 has its
                // fields 6-7 three children before their lists, pages 30 (3-4) and 31 (6-8) four.
                int field = this.kind - (this.layout.selectedIndex == 29 ? 3 : 4);
                // Any flag other than 0 or 1 lands in dropFlag.
                int flag = field - (this.layout.selectedIndex == 30 ? 3 : 6);
                ((InputField) this.layout.getChildren().elementAt(field)).setText(((ListItem) this.items.elementAt(this.selectedIndex)).getItemText(0));
                if (flag == 0) {
                    TeamController.getInstance().lootFlag = (byte) this.selectedIndex;
                } else if (flag == 1) {
                    TeamController.getInstance().rollFlag = (byte) this.selectedIndex;
                } else {
                    TeamController.getInstance().dropFlag = (byte) this.selectedIndex;
                }
                this.layout.clearSelection();
                GameContext.resetKeys();
                return;
            }
            case -1610612694: {
                // Notice list (GameScene.interactWithTarget): each row carries the request of its
                // notice (GameData.noticeIds).
                ListItem row = (ListItem) this.items.elementAt(this.selectedIndex);
                // Element 1 of each notice row is an Integer request id.
                NetworkClient.getInstance().queueRequest(((Integer) row.getItems().elementAt(1)).intValue());
                GameContext.waitingReply = true;
                GameContext.resetKeys();
                return;
            }
            default:
                break;
        }
    }

    /**
     * Account list (AccountMenu.buildAccountList): 账号绑定, 账号解绑, 找回密码, 修改密码,
     * 修复游戏, after one channel entry on channel builds.
     */
    private void openAccountItem() {
        int item = this.selectedIndex;
        // Channel builds have one more row at the top, so the row index is shifted down by one.
        if (GameContext.fromTag.indexOf(GameData.platformName) >= 0 || GameContext.fromTag.indexOf(GameData.channelName) >= 0) {
            --item;
        }
        // A result outside 0-3 returns without resetting keys.
        switch (item) {
            case 0:
                AccountMenu.showBindHelp();
                break;
            case 1:
                AccountMenu.showUnbindHelp();
                break;
            case 2:
                // Command -1610612688 asks the passport for the password of the account typed in.
                MessageBox.showInput((byte) 3, (byte) 3, "请输入您的账号", "确定", "返回", -1610612688, 0, (byte) 16, (byte) 4, null);
                break;
            case 3:
                AccountMenu.showChangePasswordHint();
                break;
            default:
                return;
        }
        GameContext.resetKeys();
    }

    /**
     * Assigns the key just pressed to the row being edited (UiForm.defaultIndex). A digit, * or #
     * key already used by another row asks first (commands -5 yes / -4 no, MessageBox); the back
     * key ends the editing; other keys cannot be assigned.
     */
    private void editKey() {
        int code = GameContext.pendingKeyCode;
        // No key has been pressed yet; editing stays open.
        if (code == 0) {
            return;
        }
        int row = UiForm.defaultIndex;
        // Only the key bits from 1 to 2048 can be assigned.
        if (code >= 1 && code <= 2048) {
            for (int k = 0; k < keyBindings.length; ++k) {
                // The first other row sharing any bit with the key triggers the box; the key is
                // not assigned until that box is answered.
                if (k != row && (keyBindings[k] & code) != 0) {
                    // Saved so the confirmation can clear that row and assign the key.
                    this.editingIndex = k;
                    this.pendingKey = code;
                    MessageBox.show((byte) 2, (byte) 0, "您所输入的按键已经作用于其他功能上，是否确定操作", "是", "否", -5, -4);
                    GameContext.resetKeys();
                    return;
                }
            }
            // No conflict: the key is stored, the row shows its name, and editing ends.
            keyBindings[row] = code;
            ((ListItem) this.items.elementAt(row)).setFirstItem(ListItem.getBitName(code));
            UiForm.defaultIndex = -1;
        } else if (code == 262144) {
            // The back key ends editing and leaves the binding unchanged.
            UiForm.defaultIndex = -1;
        } else {
            // Editing stays open after the alert, waiting for another key.
            MessageBox.showAlert("不能设置您所输入的按键！");
        }
        GameContext.resetKeys();
    }

    /** Runs a command of the list's menu (MenuBuilder): the role list's enter and delete. */
    public final void onCommand(int id) {
        switch (id) {
            case CMD_ENTER_GAME: {
                PacketWriter request = new PacketWriter(REQ_ENTER_GAME);
                // The slot index is sent as one byte, so it must fit in a byte.
                request.writeByte((byte) this.selectedIndex);
                NetworkClient.getInstance().queueMessage(request);
                MessageBox.showLoading("请稍候");
                break;
            }
            case CMD_DELETE_ROLE: {
                // The slot travels with the box; the typed word must be DEL (NumberInputListener).
                ByteStream slot = new ByteStream();
                slot.writeByte((byte) this.selectedIndex);
                // Both are set before the box opens, so the typed word can be checked against DEL.
                MessageBox.deleteMode = true;
                MessageBox.pendingInput = "DEL";
                MessageBox.showInput((byte) 3, (byte) 3, "删除角色", "确定", "返回", REQ_DELETE_ROLE, 0, (byte) 3, (byte) 4, slot);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The touch handler. A tap on the scroll bar scrolls, a tap on another row selects it; both
     * return true. A tap on the selected row returns false, so the form confirms it.
     */
    public final boolean isContainer() {
        // A closed or empty list never takes a tap, so the form handles it.
        if (!this.active || this.items.size() == 0) {
            return false;
        }
        // The scroll bar is checked before the rows.
        if (this.scrollBar != null && this.scrollBar.isContainer()) {
            return true;
        }
        int rowWidth = this.rowWidth();
        int bottom = this.posY + this.height;
        int rowY = this.posY + 2;
        for (int i = this.scrollOffset; i < this.items.size(); ++i) {
            ListItem row = (ListItem) this.items.elementAt(i);
            if (rowY + row.getRowHeight() > bottom) {
                break;
            }
            // In the key-settings list the hit area starts at x 0, so a tap on the caption left of
            // the list also selects the row; its right edge stays the same.
            int hitX = this.dragging ? 0 : this.posX + 2;
            int hitWidth = this.dragging ? this.posX + 2 + rowWidth : rowWidth;
            if (GameContext.inRect(hitX, rowY, hitWidth, row.getRowHeight())) {
                if (this.selectedIndex == i) {
                    return false;
                }
                this.selectedIndex = (short) i;
                this.showSelected();
                this.onSelectionChanged();
                return true;
            }
            rowY += row.getRowHeight() + 2;
        }
        // A tap that hits no row is still consumed.
        return true;
    }
}
