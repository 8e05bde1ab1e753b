/*
 * Keeps one shared mail draft (recipient, subject, body, attached inventory item and postage) and
 * turns mail menu actions into network requests. handleAction is the entry point for action codes.
 * It reads widgets of Game.screen.currentForm by fixed child position, opens LCDUI text forms
 * whose listeners receive the typed values, and queues packets through NetworkClient while setting
 * GameContext.waitingReply. onMessage applies server replies by opcode, onResult adjusts widget
 * menus and listeners per form type, and onSelect handles confirm keys on lists and the read view.
 * reset and clearItemSelection write into the form at formStack index 1, so that compose form must
 * be on the stack when they run.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class MailDraft {
    /**
     * Created on the first getInstance call; nothing in this class sets it back to null.
     */
    private static MailDraft instance = null;
    // 邮件草稿数据
    public String[] draftFields = new String[3];  // [0]收件人 [1]主题 [2]正文
    // 邮件发送参数
    private long messageId = -1L;            // 消息ID
    /**
     * Sent with the send request and subtracted in the funds check before sending. Because it is
     * private, only reset and setPostage change it after construction.
     */
    private long postage = 0L;
    /**
     * Inventory page of the attached item, taken from the tab control's selected index; -1 means
     * nothing is attached. It is written into both the send and the clear packets.
     */
    private byte rowIndex = -1;               // 物品栏页索引
    /**
     * Cell of the attached item within its page, taken from the grid cursor; -1 together with
     * rowIndex means no attachment.
     */
    private byte colIndex = -1;               // 物品栏格子索引
    /**
     * Number of items attached. handleAction sets it directly only for stacks of one or fewer; for
     * larger stacks it opens a count input box instead and does not set it here.
     */
    public byte quantity = -1;               // 附件数量

    // 邮件附件信息
    public String itemName;                  // 物品名称
    /**
     * Used as an index into GameData.qualityColors, whose entry is parsed as a hex colour for the
     * name text and slot icon. clearItemSelection sets it to -1 and passes that value straight to
     * setTextColor.
     */
    public int itemId;                       // 物品品质索引
    /**
     * Recipient name taken from a mail row in onSelect. The send step keeps messageId only while
     * draftFields[0] still equals this name.
     */
    private String lastRecipient;            // 最近收件人
    /**
     * Set to true whenever recipient and subject are copied from the form into draftFields; reset
     * sets it back to false.
     */
    public boolean hasDraft;                 // 是否有草稿
    /**
     * Read from column 3 of the selected mail row when a mail is opened. It is the id sent by the
     * read, take-attachment and delete requests, and by the take request in onSelect.
     */
    private long selectedMailId;             // 选中的邮件ID
    /**
     * Only read here, in onResult and onSelect, where a value of zero or less selects the branch
     * that locks the read view. reset sets it to -1.
     */
    public long balance;                     // 余额
    /**
     * Icon index copied onto the slot button. A value of -1 there, together with an amount of "0",
     * is how onResult and onSelect detect that a mail carries nothing.
     */
    public short itemSlot = -1;              // 物品图标索引
    /**
     * Copied from grid.quantities. The slot shows a count badge only when this is above 1.
     */
    public byte itemGrade;                   // 物品等级
    /**
     * Row position of the mail that was last opened through the read or view actions.
     */
    public short selectedIndex;              // 选中的邮件序号

    // 共享数组引用
    public static final String[] emptyStrings = {"查看", "写信", "添加物品", "发送", "选择物品", "金钱", "读取", "收取附件", "回复", "删除", "清空", "删除物品", "查看"};
    /**
     * The three tables are parallel: the same index pairs a label in emptyStrings with an action
     * code here and a size in layoutSizes, 13 entries each. Every code here is a case in
     * handleAction. For example, index 1 pairs "写信" with the code that opens the compose form, and
     * index 3 pairs "发送" with the send request.
     */
    public static final int[] emptyInts = {589839, -1342177279, -1342177275, 393218, -1342177277, -1342177274, 393221, 393224, -1342177272, 393233, 393225, -1342177271, 393222};
    /**
     * One entry per label and action code. All three tables are passed together to
     * Draw.setupItemMenu.
     */
    public static final byte[] layoutSizes = {3, 3, 2, 3, 3, 3, 2, 3, 3, 3, 3, 3, 3};
    // 页面状态
    public byte pageState;

    /**
     * The private constructor means getInstance is the only source of an instance, so every mail
     * screen shares the same draft state.
     */
    private MailDraft() {
    }

    public static MailDraft getInstance() {
        if (instance == null) {
            instance = new MailDraft();
        }
        return instance;
    }

    /**
     * Adjusts a form after a widget reports back, choosing the work by the form type of the
     * widget's layout and reaching siblings by fixed child position. handleAction calls it on the
     * item grid right after opening the inventory page.
     */
    public final void onResult(FocusableWidget widget) {
        TextField2 element;
        ActionItem container;
        Button2 tabCtrl;
        Button toggleCtrl;
        switch (widget.layout.formType) {
            case -1342177275:
                // Only an ItemGrid is handled for this form type; any other widget falls through
                // to the break and changes nothing.
                if (widget instanceof ItemGrid) {
                    ItemGrid grid = (ItemGrid) widget;
                    tabCtrl = (Button2) grid.layout.getChildren().elementAt(1);
                    // An item id of -1 marks an empty cell, so the grid's listener is dropped and
                    // that cell offers no menu. Otherwise a menu is built from the shared tables.
                    if (grid.itemIds[tabCtrl.getSelectedIndex()][grid.cursor] == -1) {
                        element = (TextField2) grid.layout.getChildren().elementAt(2);
                        element.setLeftLabel("");
                        grid.listener = null;
                    } else {
                        element = (TextField2) grid.layout.getChildren().elementAt(2);
                        element.setLeftLabel("");
                        Draw.setupItemMenu(grid, new byte[]{0, 4}, emptyStrings, emptyInts, layoutSizes);
                    }
                    return;
                }
                break;
            case 393217:
                // Only when the layout's selected index is 7 and the list is empty: the label is
                // cleared and the list at child 3 loses its listener, so an empty list offers no
                // actions.
                if (widget.layout.selectedIndex == 7 && ((ActionItem) widget).items.size() == 0) {
                    element = (TextField2) widget.layout.getChildren().elementAt(2);
                    element.setLeftLabel("");
                    container = (ActionItem) widget.layout.getChildren().elementAt(3);
                    container.listener = null;
                }
                break;
            case 393219:
                // For selected index 1, the label is cleared in both branches and the list at
                // child 3 loses its listener whether or not it has rows.
                if (widget.layout.selectedIndex == 1) {
                    container = (ActionItem) widget;
                    if (container.items.size() == 0) {
                        element = (TextField2) widget.layout.getChildren().elementAt(2);
                        element.setLeftLabel("");
                    } else {
                        element = (TextField2) widget.layout.getChildren().elementAt(2);
                        element.setLeftLabel("");
                    }
                    container = (ActionItem) widget.layout.getChildren().elementAt(3);
                    container.listener = null;
                }
                break;
            case 393221:
                // Child positions in the read view: 3 recipient, 4 subject, 5 body, 7 attachment
                // button, 10 amount. They are read after the two removals from the end, which does
                // not shift lower positions, but the form must still have at least 11 children
                // afterwards.
                int[] navRows = {3, 4, 5, 7, 10};
                InputField recipientField = (InputField) widget.layout.getChildren().elementAt(navRows[0]);
                recipientField.setHint("");
                widget.layout.getChildren().removeElementAt(widget.layout.getChildren().size() - 1);
                widget.layout.getChildren().removeElementAt(widget.layout.getChildren().size() - 1);
                toggleCtrl = (Button) widget.layout.getChildren().elementAt(navRows[3]);
                InputField amountTextField = (InputField) widget.layout.getChildren().elementAt(navRows[4]);
                InputField subjectTextField = (InputField) widget.layout.getChildren().elementAt(navRows[1]);
                TextReader bodyTextField = (TextReader) widget.layout.getChildren().elementAt(navRows[2]);
                // There are three outcomes. With no balance, every field loses its listener. With
                // a balance but nothing attached (icon -1 and amount "0"), the fields are also
                // locked. Otherwise each field gets a menu rebuilt from the shared tables.
                if (this.balance <= 0L) {
                    toggleCtrl.listener = null;
                    recipientField.listener = null;
                    amountTextField.listener = null;
                    subjectTextField.listener = null;
                    bodyTextField.listener = null;
                    if (toggleCtrl.iconIndex == -1 && amountTextField.getTrimmedText().equals("0")) {
                        element = (TextField2) widget.layout.getChildren().elementAt(2);
                        element.setLeftLabel("");
                    } else {
                        element = (TextField2) widget.layout.getChildren().elementAt(2);
                        element.setLeftLabel("");
                    }
                } else if (toggleCtrl.iconIndex == -1 && amountTextField.getTrimmedText().equals("0")) {
                    toggleCtrl.listener = null;
                    recipientField.listener = null;
                    amountTextField.listener = null;
                    subjectTextField.listener = null;
                    bodyTextField.listener = null;
                    element = (TextField2) widget.layout.getChildren().elementAt(2);
                    element.setLeftLabel("");
                } else {
                    byte[] menuLayout = {};
                    Draw.setupItemMenu(toggleCtrl, menuLayout, emptyStrings, emptyInts, layoutSizes);
                    Draw.setupItemMenu(recipientField, menuLayout, emptyStrings, emptyInts, layoutSizes);
                    Draw.setupItemMenu(amountTextField, menuLayout, emptyStrings, emptyInts, layoutSizes);
                    Draw.setupItemMenu(subjectTextField, menuLayout, emptyStrings, emptyInts, layoutSizes);
                    Draw.setupItemMenu(bodyTextField, menuLayout, emptyStrings, emptyInts, layoutSizes);
                }
                // Builds a hidden 110 by 130 reader centred on screen and appends it as the last
                // child. The shift binds looser than the minus, so the x position is (screenWidth
                // - 110) / 2; for example, a 240-wide screen gives 65 and a 320-high screen gives
                // y = 95.
                TextReader bubble = new TextReader((byte) 11, (short) (Game.screenWidth - 110 >> 1),
                        (short) (Game.screenHeight - 130 >> 1), (short) 110, (short) 130,
                        (byte) 0, widget.layout, false);
                bubble.setText("");
                bubble.visible = false;
                widget.layout.addChild(bubble);
                break;
        }
    }

    /**
     * Applies a server reply by opcode; opcodes not listed here are ignored.
     */
    public final void onMessage(int opcode, ByteStream packet) {
        TextReader bubble;
        switch (opcode) {
            case -2147090428:
                // Only a page state byte is read from this packet.
                this.pageState = packet.readByte();
                break;
            case -2147090416:
                byte idx = packet.readByte();
                String text = packet.readUTF2();
                // The target reader sits just above the current scroll position. Focus moves to it
                // before its icons and text are filled, and waitingReply is cleared so input
                // resumes.
                bubble = (TextReader) Game.screen.currentForm.getChildren().elementAt(Game.screen.currentForm.getScrollPosition() - 1);
                Game.screen.currentForm.switchSelection(Game.screen.currentForm.focusedItem,
                        Game.screen.currentForm.focusedItem.kind,
                        bubble,
                        Game.screen.currentForm.getScrollPosition() - 1);
                bubble.setIconsAndText(idx, text);
                if (GameContext.waitingReply) {
                    GameContext.waitingReply = false;
                }
                break;
            case -2147090414:
                byte slotIdx = packet.readByte();
                String slotText = packet.readUTF2();
                // Same as the previous case, but the reader is always child 11 of the current
                // form.
                bubble = (TextReader) Game.screen.currentForm.getChildren().elementAt(11);
                Game.screen.currentForm.switchSelection(Game.screen.currentForm.focusedItem,
                        Game.screen.currentForm.focusedItem.kind,
                        bubble,
                        11);
                bubble.setIconsAndText(slotIdx, slotText);
                if (GameContext.waitingReply) {
                    GameContext.waitingReply = false;
                }
                break;
            case -2147090412:
                // pushForm runs before the form stack is emptied. The same sequence closes the
                // screen in the item-view action when the owner mark is "7".
                MenuBuilder.pushForm();
                Game.screen.formStack.removeAllElements();
                break;
        }
    }

    /**
     * Runs the action behind a menu entry, whose codes are those listed in emptyInts. Codes that
     * match no case are still sent to the server as empty packets.
     */
    public final void handleAction(int action) {
        switch (action) {
            case -1342177279:
                MailDraft self = this;
                // Native compose form with recipient and subject fields limited to 6 characters
                // and a body of up to 50, all with constraint 0 (TextField.ANY). Stored draft
                // values are put back so that reopening keeps earlier input.
                Form form = new Form("");
                TextField inputField = new TextField("请输入收件人：", "", 6, 0);
                TextField amountField = new TextField("请输入主题：", "", 6, 0);
                TextField descField = new TextField("", "", 50, 0);
                form.append(inputField);
                form.append(amountField);
                form.append(descField);
                if (self.draftFields[0] != null && !self.draftFields[0].equals("")) {
                    inputField.setString("" + self.draftFields[0]);
                }
                if (self.draftFields[1] != null && !self.draftFields[1].equals("")) {
                    amountField.setString("" + self.draftFields[1]);
                }
                if (self.draftFields[2] != null && !self.draftFields[2].equals("")) {
                    descField.setString("" + self.draftFields[2]);
                }
                // Command types 4 and 3 are Command.OK and Command.CANCEL; the listener gets both
                // commands and all three fields. Setting the form as current replaces the game
                // screen until the listener acts.
                Command confirmCmd = new Command("", 4, 0);
                Command cancelCmd = new Command("", 3, 1);
                form.addCommand(confirmCmd);
                form.addCommand(cancelCmd);
                form.setCommandListener(new MailComposeListener(self, confirmCmd, inputField, form, amountField, descField, cancelCmd));
                Game.midlet.display.setCurrent(form);
                break;
            case -1342177277:
                // The item picker keeps its page tabs at child 1 and its grid at child 3. The
                // selection is stored first so that the checks and copies below can index the grid
                // arrays.
                Button2 tabCtrl = (Button2) Game.screen.currentForm.getChildren().elementAt(1);
                ItemGrid grid = (ItemGrid) Game.screen.currentForm.getChildren().elementAt(3);
                this.rowIndex = tabCtrl.getSelectedIndex();
                this.colIndex = (byte) grid.cursor;
                // A positive level marks an item that cannot be mailed. The selection is rolled
                // back to -1 so that no attachment is kept.
                if (grid.levels[this.rowIndex][this.colIndex] > 0) {
                    this.rowIndex = -1;
                    this.colIndex = -1;
                    MessageBox.show((byte) 3, (byte) 0, "此物品不可以邮寄！", "", "", 0, -1);
                    return;
                } else {
                    this.itemName = grid.itemNames[this.rowIndex][this.colIndex];
                    this.itemId = grid.colorCodes[this.rowIndex][this.colIndex];
                    this.itemSlot = grid.itemIconIds[this.rowIndex][this.colIndex];
                    this.itemGrade = grid.quantities[this.rowIndex][this.colIndex];
                    // For a stack of more than one, a count input box is opened with its own
                    // action code, and its upper limit is set to the stack size right after it is
                    // shown.
                    if (grid.stackCounts[this.rowIndex][this.colIndex] > 1) {
                        MessageBox.showInput((byte) 3, (byte) 3, "", "", "", -1342177276, 0, (byte) 2, (byte) 0, null);
                        MessageBox.maxCount = grid.stackCounts[this.rowIndex][this.colIndex];
                    } else {
                        // For a single item the picker is popped, and the name (child 8) and slot
                        // (child 7) of the form underneath are filled in. The colour string is
                        // parsed as hex; for example, "FF0000" gives 16711680.
                        this.quantity = grid.stackCounts[this.rowIndex][this.colIndex];
                        Game.screen.currentForm.popForm();
                        TextItem nameField = (TextItem) Game.screen.currentForm.getChildren().elementAt(8);
                        nameField.setText(this.itemName);
                        nameField.setTextColor(Integer.parseInt(GameData.qualityColors[this.itemId], 16));
                        Button slot = (Button) Game.screen.currentForm.getChildren().elementAt(7);
                        slot.iconIndex = this.itemSlot;
                        if (this.itemGrade > 1) {
                            slot.setCount(this.quantity);
                        }
                        slot.iconColor = Integer.parseInt(GameData.qualityColors[this.itemId], 16);
                        Draw.setupItemMenu(slot, new byte[]{11, 10, 5, 1, 3}, emptyStrings, emptyInts, layoutSizes);
                    }
                }
                break;
            case -1342177275:
                // waitingReply stays true while the inventory page is built and is cleared
                // afterwards. onResult then sets up the grid's menu for the cell under the cursor.
                GameContext.waitingReply = true;
                PackController.getInstance();
                PackController.initDefaultPage();
                Draw.applyPageState((byte) 5, (short) 18, -1342177275, (byte) 1, true);
                onResult((ItemGrid) Game.screen.currentForm.getChildren().elementAt(3));
                GameContext.waitingReply = false;
                break;
            case -1342177274:
                // Mailing money is allowed only when pathGrid.openTime exceeds 50. For example, 50
                // is refused, while 120 offers up to 70.
                if (PlayerCharacter.getInstance().pathGrid.openTime - 50L <= 0L) {
                    MessageBox.show((byte) 3, (byte) 0, "您身上没有金钱可邮寄", "", "", 0, -1);
                } else {
                    MailDraft box = this;
                    InputField amountInput = (InputField) Game.screen.currentForm.getChildren().elementAt(10);
                    Form dialog = new Form("");
                    // The field label shows the amount available, the maximum length comes from
                    // the amount widget's getCursorIndex, and constraint 2 is TextField.NUMERIC.
                    // Any amount already entered is prefilled.
                    TextField amtField = new TextField("" + (PlayerCharacter.getInstance().pathGrid.openTime - 50L) + "", "",
                            amountInput.getCursorIndex(), 2);
                    dialog.append(amtField);
                    if (amountInput.getTrimmedText() != null && !amountInput.getTrimmedText().equals("")) {
                        amtField.setString(amountInput.getTrimmedText());
                    }
                    Command okCmd = new Command("", 4, 0);
                    Command exitCmd = new Command("", 3, 1);
                    dialog.addCommand(okCmd);
                    dialog.addCommand(exitCmd);
                    dialog.setCommandListener(new AmountInputListener(box, okCmd, amtField, dialog, exitCmd));
                    Game.midlet.display.setCurrent(dialog);
                }
                break;
            case -1342177272:
                // Copies only recipient and subject from children 3 and 4 into the draft, then
                // pops the form; the body is left as it was.
                InputField recipient = (InputField) Game.screen.currentForm.getChildren().elementAt(3);
                InputField subject = (InputField) Game.screen.currentForm.getChildren().elementAt(4);
                this.draftFields[0] = recipient.getTrimmedText();
                this.draftFields[1] = subject.getTrimmedText();
                this.hasDraft = true;
                Game.screen.currentForm.popForm();
                break;
            case -1342177271:
                clearItemSelection();
                break;
            case 393218:
                // Checks run in order: with both recipient and subject present, the funds are
                // checked; with only a recipient, a subject prompt appears; without a recipient, a
                // recipient prompt appears.
                if (this.draftFields[0] != null && !this.draftFields[0].equals("") &&
                        this.draftFields[1] != null && !this.draftFields[1].equals("")) {
                    // Money left after the 50 reserve and postage must not go negative. For
                    // example, openTime 200 with postage 30 leaves 120 and sends, while postage
                    // 160 leaves -10 and is refused.
                    long remaining = PlayerCharacter.getInstance().pathGrid.openTime - 50L - this.postage;
                    if (remaining < 0L) {
                        MessageBox.show((byte) 3, (byte) 0, "您身上已经没有足够的金钱支付邮费了！", "", "", 0, -1);
                    } else {
                        PacketWriter writer = new PacketWriter(action);
                        // messageId is kept only while the recipient is unchanged from the row
                        // picked in onSelect. A null or different lastRecipient makes equals
                        // false, so -1 is sent.
                        if (!this.draftFields[0].equals(this.lastRecipient)) {
                            this.messageId = -1L;
                        }
                        // Field order is messageId, recipient, subject, body, postage, row, cell,
                        // quantity, and the server must read them in the same order. A null body
                        // is stored as "" first, so writeString always receives a string.
                        writer.writeLong(this.messageId);
                        writer.writeString(this.draftFields[0]);
                        writer.writeString(this.draftFields[1]);
                        if (this.draftFields[2] == null || this.draftFields[2].equals("")) {
                            this.draftFields[2] = "";
                        }
                        writer.writeString(this.draftFields[2]);
                        writer.writeLong(this.postage);
                        // When nothing is attached, all three of these bytes are -1.
                        writer.writeByte(this.rowIndex);
                        writer.writeByte(this.colIndex);
                        writer.writeByte(this.quantity);
                        NetworkClient.getInstance().queueMessage(writer);
                        GameContext.waitingReply = true;
                    }
                } else if (this.draftFields[0] != null && !this.draftFields[0].equals("")) {
                    if (this.draftFields[1] == null || this.draftFields[1].equals("")) {
                        MessageBox.show((byte) 3, (byte) 0, "请填写邮件主题！", "", "", 0, -1);
                    }
                } else {
                    MessageBox.show((byte) 3, (byte) 0, "请添加收件人！", "", "", 0, -1);
                }
                break;
            case 393221:
            case 393222:
                // The mail list is child 3 and its selected row supplies the id as a Long in
                // column 3. The row position and id are kept for the later take and delete
                // requests.
                ActionItem container = (ActionItem) Game.screen.currentForm.getChildren().elementAt(3);
                TableRow row = (TableRow) container.items.elementAt(container.selectedRow);
                this.selectedIndex = container.selectedRow;
                this.selectedMailId = ((Long) row.getValues().elementAt(3)).longValue();
                PacketWriter readPkt = new PacketWriter(action);
                readPkt.writeLong(this.selectedMailId);
                NetworkClient.getInstance().queueMessage(readPkt);
                GameContext.waitingReply = true;
                break;
            case 393224:
                PacketWriter takePkt = new PacketWriter(action);
                takePkt.writeLong(this.selectedMailId);
                NetworkClient.getInstance().queueMessage(takePkt);
                GameContext.waitingReply = true;
                break;
            case 393225:
                // Sends the page and cell of the current attachment.
                PacketWriter clearPkt = new PacketWriter(393225);
                clearPkt.writeByte(this.rowIndex);
                clearPkt.writeByte(this.colIndex);
                NetworkClient.getInstance().queueMessage(clearPkt);
                GameContext.waitingReply = true;
                break;
            case 393233:
                PacketWriter deletePkt = new PacketWriter(393233);
                deletePkt.writeLong(this.selectedMailId);
                NetworkClient.getInstance().queueMessage(deletePkt);
                GameContext.waitingReply = true;
                break;
            case 589839:
                // The request carries flag 1, the grid page, the cursor and the item id in that
                // cell. An owner mark of "7" also closes the screen stack.
                ItemGrid itemGrid = (ItemGrid) Game.screen.currentForm.getChildren().elementAt(3);
                PacketWriter selectPkt = new PacketWriter(action);
                selectPkt.writeByte((byte) 1);
                selectPkt.writeInt(itemGrid.currentPage);
                selectPkt.writeInt(itemGrid.cursor);
                selectPkt.writeInt(itemGrid.itemIds[itemGrid.currentPage][itemGrid.cursor]);
                NetworkClient.getInstance().queueMessage(selectPkt);
                GameContext.waitingReply = true;
                if (itemGrid.owners[itemGrid.currentPage][itemGrid.cursor].equals("7")) {
                    MenuBuilder.pushForm();
                    Game.screen.formStack.removeAllElements();
                }
                break;
            default:
                // Any other code is queued as a packet with no body.
                PacketWriter genericPkt = new PacketWriter(action);
                NetworkClient.getInstance().queueMessage(genericPkt);
                GameContext.waitingReply = true;
                break;
        }
    }

    // 重置所有草稿数据
    public final void reset() {
        for (int i = 0; i < this.draftFields.length; i++) {
            this.draftFields[i] = null;
        }
        this.messageId = -1L;
        this.postage = 0L;
        this.lastRecipient = "";
        this.selectedMailId = -1L;
        this.balance = -1L;
        this.hasDraft = false;
        clearItemSelection();
        InputField item3 = (InputField) ((UiForm) Game.screen.formStack.elementAt(1)).getChildren().elementAt(3);
        InputField item4 = (InputField) ((UiForm) Game.screen.formStack.elementAt(1)).getChildren().elementAt(4);
        TextReader item5 = (TextReader) ((UiForm) Game.screen.formStack.elementAt(1)).getChildren().elementAt(5);
        InputField item10 = (InputField) ((UiForm) Game.screen.formStack.elementAt(1)).getChildren().elementAt(10);
        byte[] firstLayout = {};
        item3.setText("");
        Draw.setupItemMenu(item3, firstLayout, emptyStrings, emptyInts, layoutSizes);
        byte[] sharedLayout = {};
        item4.setText("");
        Draw.setupItemMenu(item4, sharedLayout, emptyStrings, emptyInts, layoutSizes);
        // An amount of "0", together with the slot icon of -1 set by clearItemSelection, is the
        // "nothing attached" state that onResult and onSelect test for.
        item10.setText("0");
        Draw.setupItemMenu(item10, sharedLayout, emptyStrings, emptyInts, layoutSizes);
        item5.setText("");
        Draw.setupItemMenu(item5, sharedLayout, emptyStrings, emptyInts, layoutSizes);
    }

    // 清除附件选中
    private void clearItemSelection() {
        // Resets all attachment fields to their empty values and also updates the slot (child 7)
        // and name (child 8) of the compose form at formStack index 1.
        this.rowIndex = -1;
        this.colIndex = -1;
        this.quantity = -1;
        this.itemName = "";
        this.itemId = -1;
        this.itemSlot = -1;
        this.itemGrade = -1;
        Button slot = (Button) ((UiForm) Game.screen.formStack.elementAt(1)).getChildren().elementAt(7);
        slot.iconIndex = this.itemSlot;
        slot.setCount((byte) 0);
        Draw.setupItemMenu(slot, new byte[]{}, emptyStrings, emptyInts, layoutSizes);
        TextItem itemName = (TextItem) ((UiForm) Game.screen.formStack.elementAt(1)).getChildren().elementAt(8);
        itemName.setText(this.itemName);
        itemName.setTextColor(this.itemId);
    }

    /**
     * Acts only while GameContext.isKeyPressed(196608) is true; otherwise every action is ignored.
     */
    public final void onSelect(int action) {
        if (GameContext.isKeyPressed(196608)) {
            switch (action) {
                case 393219:
                    ActionItem container = (ActionItem) Game.screen.currentForm.getChildren().elementAt(3);
                    TableRow row = (TableRow) container.items.elementAt(container.selectedRow);
                    // In a mail row, column 4 holds the message id and column 0 the sender's name.
                    // The list is popped, and the name is written into the recipient field (child
                    // 3) of the form below.
                    this.messageId = ((Long) row.getValues().elementAt(4)).longValue();
                    this.lastRecipient = (String) row.getValues().elementAt(0);
                    this.draftFields[0] = this.lastRecipient;
                    Game.screen.currentForm.popForm();
                    InputField input = (InputField) Game.screen.currentForm.getChildren().elementAt(3);
                    input.setText(this.lastRecipient);
                    break;
                case 393221:
                    Button btn = (Button) Game.screen.currentForm.getChildren().elementAt(7);
                    InputField amountField = (InputField) Game.screen.currentForm.getChildren().elementAt(10);
                    // With no balance, a mail that carries nothing does nothing, and any other
                    // mail sends a take-attachment request. With a balance and nothing attached,
                    // recipient and subject are copied into the draft and the view is popped.
                    if (this.balance <= 0L) {
                        if (btn.iconIndex == -1 && amountField.getTrimmedText().equals("0")) {
                            break;
                        }
                        PacketWriter readPkt = new PacketWriter(393224);
                        readPkt.writeLong(this.selectedMailId);
                        NetworkClient.getInstance().queueMessage(readPkt);
                        GameContext.waitingReply = true;
                        return;
                    }
                    if (btn.iconIndex == -1 && amountField.getTrimmedText().equals("0")) {
                        InputField item3 = (InputField) Game.screen.currentForm.getChildren().elementAt(3);
                        InputField item4 = (InputField) Game.screen.currentForm.getChildren().elementAt(4);
                        this.draftFields[0] = item3.getTrimmedText();
                        this.draftFields[1] = item4.getTrimmedText();
                        this.hasDraft = true;
                        Game.screen.currentForm.popForm();
                    }
                    break;
            }
        }
    }

    /**
     * Rebuilds the menus of the slot, amount, subject, body and recipient widgets at children 7,
     * 10, 4, 5 and 3 of the current form. amountValue must not be null because equals is called on
     * it.
     */
    static void updateFieldStates(MailDraft self, int slotIdx, String amountValue) {
        FocusableWidget slot = (FocusableWidget) Game.screen.currentForm.getChildren().elementAt(7);
        FocusableWidget amountField = (FocusableWidget) Game.screen.currentForm.getChildren().elementAt(10);
        FocusableWidget recipientField = (FocusableWidget) Game.screen.currentForm.getChildren().elementAt(3);
        FocusableWidget subjectField = (FocusableWidget) Game.screen.currentForm.getChildren().elementAt(4);
        FocusableWidget bodyField = (FocusableWidget) Game.screen.currentForm.getChildren().elementAt(5);
        if (amountValue.equals("0")) {
            Draw.setupItemMenu(slot, slotIdx == -1 ? new byte[]{} : new byte[]{}, emptyStrings, emptyInts, layoutSizes);
            byte[] fieldLayout = {};
            Draw.setupItemMenu(amountField, fieldLayout, emptyStrings, emptyInts, layoutSizes);
            Draw.setupItemMenu(subjectField, fieldLayout, emptyStrings, emptyInts, layoutSizes);
            Draw.setupItemMenu(bodyField, fieldLayout, emptyStrings, emptyInts, layoutSizes);
            Draw.setupItemMenu(recipientField, new byte[]{}, emptyStrings, emptyInts, layoutSizes);
        } else {
            Draw.setupItemMenu(slot, slotIdx == -1 ? new byte[]{} : new byte[]{}, emptyStrings, emptyInts, layoutSizes);
            byte[] fieldLayout = {};
            Draw.setupItemMenu(amountField, fieldLayout, emptyStrings, emptyInts, layoutSizes);
            Draw.setupItemMenu(subjectField, fieldLayout, emptyStrings, emptyInts, layoutSizes);
            Draw.setupItemMenu(bodyField, fieldLayout, emptyStrings, emptyInts, layoutSizes);
            Draw.setupItemMenu(recipientField, new byte[]{}, emptyStrings, emptyInts, layoutSizes);
        }
    }

    /**
     * Writes the private postage of the given instance and returns the same value, so the caller
     * can use it inline.
     */
    static long setPostage(MailDraft self, long value) {
        self.postage = value;
        return value;
    }
}
