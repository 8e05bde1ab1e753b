/*
 * Displays a piece of text or a number inside a form and runs the form's reaction when it is
 * activated. The byte `style` picks one of five looks: a plain centred label (0), a rounded button
 * (1), a digit readout drawn with a tile font (2 and 3), or a framed box whose text scrolls
 * sideways when too wide (4). Content comes in through setText, setValue or setRange. paint draws
 * that content according to `style`. onEnter reads the pressed key, then branches on `actionCode`:
 * it queues network requests, opens menus or message boxes, or pages other widgets. Many branches
 * reach sibling widgets by fixed child index in `layout` or the current form, so they depend on
 * that form's child order.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextItem extends FocusableWidget {

    // Container of text data; responsible for label, scrolling, and digit display
    private boolean visible;
    /**
     * When true, the digit styles draw a rounded background box behind the digits; deactivate
     * clears it and nothing else in this class sets it back.
     */
    private boolean active;
    /**
     * Selects the branch taken in the constructor, setText and paint; values other than 0 to 4
     * produce no drawing of their own.
     */
    private byte style;
    /**
     * Fixed once at class load as the font height plus 2.
     */
    public static final byte itemHeight;
    /**
     * The height given to the digit styles; like itemHeight it is read from GameContext.fontHeight
     * only once, at class initialization.
     */
    private static byte lineHeight;
    /**
     * Value branched on by onEnter; it stays 0 until setActionCode is called, and 0 has its own
     * branch there.
     */
    private int actionCode;
    /**
     * In the button and scroll-box styles a value of 0 makes paint fall back to built-in colours;
     * the constructor gives styles 0 and 4 a non-zero default.
     */
    private int textColor;
    /**
     * Set by setText for style 4 when the text is wider than the box; each setText call clears it
     * first.
     */
    private boolean scrolling;
    public int focusIndex;
    public int rowIndex;
    public int colIndex;
    /**
     * Shared by all instances and rewritten on every button-style paint from that item's focus
     * state, so it only holds the colour for the item currently being drawn.
     */
    private static int currentColor;
    private String text;
    /**
     * In the scroll box this is an absolute x position of the text start; the plain-label style
     * instead adds it to posX as an offset.
     */
    private short scrollX;
    /**
     * `value` and `maximum` are only compared in paint, to choose between the two-row and one-row
     * digit drawing on form -184549375.
     */
    private long value;
    private long maximum;
    /**
     * Digit sequences built by Draw.toDigitBytes; setRange places a byte 10 between the current
     * and total parts of rangeBytes and displayBytes.
     */
    private byte[] valueBytes;
    private byte[] rangeBytes;
    private byte[] displayBytes;

    static {
        // The static initializer runs when the class is first used, so GameContext.fontHeight must
        // already be set then; later font changes do not update these two values.
        itemHeight = (byte)(GameContext.fontHeight + 2);
        lineHeight = (byte)GameContext.fontHeight;
    }

    /**
     * Clears active so that the digit styles stop drawing their background box.
     */
    public final void deactivate(boolean unused) {
        this.active = false;
    }

    public final boolean getActive() {
        return this.active;
    }

    /**
     * Sets every flag to its default and stores the style, then picks a height for that style;
     * position, width and `layout` come from the superclass constructor. Example: with the bitmap
     * font, style 0 gets height 12 and style 4 gets height 16.
     */
    public TextItem(byte type, short x, short y, short width, short height, UiForm form, byte itemStyle, boolean flag) {
        super(type, x, y, width, height, form);
        this.visible = true;
        this.active = true;
        this.style = 0;
        this.scrolling = false;
        this.focusIndex = 0;
        this.rowIndex = 0;
        this.colIndex = 0;
        // Overrides the 0 default written just above; the switch below reads this same value.
        this.style = itemStyle;
        switch(itemStyle) {
            case 0: {
                if(GameContext.useBitmapFont) {
                    this.height = ((short)12);
                }
                else {
                    this.height = ((short)GameContext.fontHeight);
                }

                this.textColor = 14802077;
                break;
            }
            case 1: {
                // Button-style items start out marked as visited.
                this.visited = true;
                // On form 720897 the height grows with the vertical position: with the bitmap font
                // and posY 20, the height is 20 - 2 + 12 + 1 = 31.
                if(this.layout.formType == 720897) {
                    if(GameContext.useBitmapFont) {
                        this.height = ((short)(this.posY - 2 + 12 + 1));
                    }
                    else {
                        this.height = ((short)(this.posY - 2 + GameContext.fontHeight + 1));
                    }
                }
                else {
                    if(GameContext.useBitmapFont) {
                        this.height = 14;
                    }
                    else {
                        this.height = ((short)(GameContext.fontHeight + 2));
                    }
                }

                break;
            }
            // Both digit styles share one layout, and after this branch their height is the static
            // lineHeight.
            case 2: 
            case 3: {
                this.height = ((short)Assets.getInstance().digitFont.tileHeight);
                this.height = ((short)TextItem.lineHeight);
                break;
            }
            case 4: {
                if(GameContext.useBitmapFont) {
                    this.height = ((short)16);
                }
                else {
                    this.height = ((short)(GameContext.fontHeight + 4));
                }

                this.textColor = 3553996;
                break;
            }
        }
    }

    /**
     * Only the action -1879048191 has an effect. It refreshes the shown number from the player's
     * pathGrid, reading openTime, startTime or updateTime for kind 3, 5 or 7. Any other kind or
     * action leaves the item unchanged.
     */
    public final void handleAction(int action) {
        switch(action) {
            case -1879048191: {
                switch(this.kind) {
                    case 3: {
                        this.setValue(((long)PlayerCharacter.getInstance().pathGrid.openTime));
                        return;
                    }
                    case 5: {
                        this.setValue(((long)PlayerCharacter.getInstance().pathGrid.startTime));
                        return;
                    }
                    case 7: {
                        this.setValue(((long)PlayerCharacter.getInstance().pathGrid.updateTime));
                        return;
                    }
                }

                return;
            }
        }

        return;
    }

    /**
     * Changing the style after construction does not recompute the height chosen by the
     * constructor.
     */
    public final void setState(byte newStyle) {
        this.style = newStyle;
    }

    public final byte getState() {
        return this.style;
    }

    public final String getText() {
        return this.text;
    }

    /**
     * Clears scrolling first, so a shorter replacement text in style 4 stops scrolling. In style 0
     * the width is measured only when no text was set before: the first text sets the width, and
     * later texts keep it. In style 4 the text is measured, and if it is wider than the box,
     * scrolling starts with the text's left edge placed 4 pixels inside the right border.
     */
    public final void setText(String newText) {
        this.scrolling = false;
        short measured = 0;
        if(this.style == 0) {
            if(this.text == null) {
                if(GameContext.useBitmapFont) {
                    // Bitmap-font widths are measured with the same 12 that serves as the bitmap
                    // text height elsewhere in this class.
                    this.width = ((short)TextMetrics.measureWidth(newText, 12));
                }
                else {
                    this.width = ((short)GameContext.font.stringWidth(newText));
                }
            }

            this.text = newText;
        }
        else if(this.style == 4) {
            this.text = newText;
            if(GameContext.useBitmapFont) {
                measured = ((short)TextMetrics.measureWidth(this.text, 12));
            }
            else {
                measured = ((short)GameContext.font.stringWidth(this.text));
            }

            if(measured > this.width) {
                // Example: posX 10 and width 60 start the scroll at x 66; adjustScroll then moves
                // it left on every paint.
                this.scrollX = ((short)(this.posX + this.width - 4));
                this.scrolling = true;
            }
        }
        else {
            this.text = newText;
        }
    }

    /**
     * Stores the number both as decimal text, which the amount-input branch of onEnter parses, and
     * as digit bytes for painting. valueBytes and rangeBytes stay as they were.
     */
    public final void setValue(long amount) {
        this.text = new StringBuffer().append(amount).append("").toString();
        this.displayBytes = Draw.toDigitBytes(amount);
    }

    /**
     * Example: setRange(3, 12) stores the digits of 3 in valueBytes and byte 10 followed by the
     * digits of 12 in rangeBytes, and displayBytes gets the digits of 3, then byte 10, then the
     * digits of 12.
     */
    public final void setRange(long current, long total) {
        this.value = current;
        this.maximum = total;
        this.valueBytes = Draw.toDigitBytes(current);
        // Starting from an empty array makes byte 10 the first element of rangeBytes.
        this.rangeBytes = new byte[0];
        this.rangeBytes = Draw.insertByte(this.rangeBytes, this.rangeBytes.length, (byte)10);
        this.rangeBytes = Draw.insertBytes(this.rangeBytes, this.rangeBytes.length, Draw.toDigitBytes(total));
        this.displayBytes = Draw.toDigitBytes(current);
        this.displayBytes = Draw.insertByte(this.displayBytes, this.displayBytes.length, (byte)10);
        this.displayBytes = Draw.insertBytes(this.displayBytes, this.displayBytes.length, Draw.toDigitBytes(total));
    }

    /**
     * Runs handleSelect first. If key mask 61440 is down, the item navigates within its layout and
     * stops. Otherwise it acts only when mask 196608 is down, branching on actionCode. Codes not
     * listed below are queued as a network request, and waitingReply is set.
     */
    public final void onEnter() {
        this.handleSelect();
        if(GameContext.isKeyDown(61440)) {
            this.navigate(this.layout);
            return;
        }

        if(!GameContext.isKeyDown(196608)) {
            return;
        }

        switch(this.actionCode) {
            case -1610612730: {
                // Each AccountMenu branch calls MenuBuilder.pushForm before building its screen;
                // some branches also set screenMode to 1 afterwards.
                MenuBuilder.pushForm();
                AccountMenu.getInstance().showContactInfo();
                GameContext.screen.screenMode = 1;
                return;
            }
            case -1610612728: {
                MenuBuilder.pushForm();
                AccountMenu.getInstance().showBindHelp();
                return;
            }
            case -1610612718: {
                MenuBuilder.pushForm();
                AccountMenu.getInstance().showFontSetting();
                GameContext.screen.screenMode = 1;
                return;
            }
            case -1610612713: {
                // Requires child 8 of the current form to be an OptionWidget; any other layout
                // fails the cast or the index lookup. The code selects the last option, stores
                // that index in flagA, saves it under "platform" and then starts quick
                // registration.
                OptionWidget platformOption = (OptionWidget)GameContext.canvas.currentForm.getChildren().elementAt(8);
                platformOption.setSelectedIndex(((byte)(platformOption.options.length - 1)));
                GameData.flagA = ((byte)(platformOption.options.length - 1));
                Draw.saveBytes(new byte[]{GameData.flagA}, "platform");
                LoginController.getInstance().quickRegister();
                return;
            }
            case -1610612711: {
                MenuBuilder.pushForm();
                AccountMenu.getInstance().buildAccountList();
                GameContext.screen.screenMode = 1;
                return;
            }
            case -1610612699: {
                return;
            }
            case -1610612698: {
                GameContext.canvas.flushScreen();
                return;
            }
            case -1258291199: {
                // Passes the item's own action code to the dialog controller.
                DialogController.getInstance().handleDialogResult(this.actionCode);
                return;
            }
            // Children 0 and 1 of the current form must be the account and password fields. If
            // both are non-empty and equal, a message box with a login choice and a change choice
            // appears, and no login happens here.
            case -1073741823: {
                InputField accountField = (InputField)GameContext.canvas.currentForm.getChildren().elementAt(0);
                InputField passwordField = (InputField)GameContext.canvas.currentForm.getChildren().elementAt(1);
                if(accountField.getTrimmedText() != null && !accountField.getTrimmedText().equals("") && passwordField.getTrimmedText() != null && !passwordField.getTrimmedText().equals("") && accountField.getTrimmedText().equals(passwordField.getTrimmedText())) {
                    MessageBox.show((byte)3, (byte)0, "您的账号与密码相同，为确保您账号的安全请您修改密码！", "登录", "修改", -1610612684, -1610612683);
                    return;
                }

                // The chosen option index becomes flagA and picks loginKey from the tags in
                // fromTag. Example: fromTag lacks appName but contains channelName, and flagA is
                // 1, giving "LOGIN_DL_ACC". If flagA is above 2 in the first two branches,
                // loginKey keeps its earlier value.
                OptionWidget platformOption = (OptionWidget)GameContext.canvas.currentForm.getChildren().elementAt(8);
                GameData.flagA = ((byte)platformOption.selectedIndex);
                if(GameContext.fromTag.indexOf(GameData.appName) < 0) {
                    if(GameContext.fromTag.indexOf(GameData.channelName) >= 0) {
                        if(GameData.flagA == 0) {
                            GameData.loginKey = "LOGIN_DL_NUM";
                        }
                        else if(GameData.flagA == 1) {
                            GameData.loginKey = "LOGIN_DL_ACC";
                        }
                        else if(GameData.flagA == 2) {
                            GameData.loginKey = "LOGIN_XING_ACC";
                        }
                    }
                    else if(GameContext.fromTag.indexOf(GameData.platformName) >= 0) {
                        if(GameData.flagA == 0) {
                            GameData.loginKey = "LOGIN_JY_NUM";
                        }
                        else if(GameData.flagA == 1) {
                            GameData.loginKey = "LOGIN_JY_ACC";
                        }
                        else if(GameData.flagA == 2) {
                            GameData.loginKey = "LOGIN_XING_ACC";
                        }
                    }
                    else {
                        GameData.loginKey = "LOGIN_XING_ACC";
                    }
                }
                else {
                    GameData.loginKey = "LOGIN_XING_ACC";
                }

                // flagA is saved under "platform" before auto-login starts, whichever key was
                // chosen.
                Draw.saveBytes(new byte[]{GameData.flagA}, "platform");
                LoginController.getInstance().autoLogin();
                return;
            }
            // Moves the list in child 3 back one page and points its selection at the page's first
            // entry (pageIndex shifted left by 3, so eight entries per page). Example: page 2
            // becomes page 1 with selection 8, and child 6 shows 2 out of pageSize. On the first
            // page nothing happens.
            case -201326335: {
                ItemListPanel listPanel = ((ItemListPanel)this.layout.getChildren().elementAt(3));
                if(listPanel.pageIndex > 0) {
                    listPanel.pageIndex = ((short)(listPanel.pageIndex - 1));
                    listPanel.selectedIndex = ((short)(listPanel.pageIndex << 3));
                    ((TextItem)this.layout.getChildren().elementAt(6)).setRange(((long)(listPanel.pageIndex + 1)), ((long)listPanel.pageSize));
                    return;
                }

                break;
            }
            // Mirror of the previous case: it advances only while pageIndex is below pageSize - 1,
            // so pageSize serves as the page count.
            case -201326334: {
                ItemListPanel listPanel = ((ItemListPanel)this.layout.getChildren().elementAt(3));
                if(listPanel.pageIndex < listPanel.pageSize - 1) {
                    listPanel.pageIndex = ((short)(listPanel.pageIndex + 1));
                    listPanel.selectedIndex = ((short)(listPanel.pageIndex << 3));
                    ((TextItem)this.layout.getChildren().elementAt(6)).setRange(((long)(listPanel.pageIndex + 1)), ((long)listPanel.pageSize));
                    return;
                }

                break;
            }
            // With action 0, only forms 1441793 and 1441802 react: the item's kind, read together
            // with layout.selectedIndex 130 or 133, sets the selected index of the mode button in
            // child 1.
            case 0: {
                if(this.layout.formType != 1441793 && this.layout.formType != 1441802) {
                    break;
                }

                Button2 modeButton = ((Button2)GameContext.canvas.currentForm.getChildren().elementAt(1));
                switch(this.layout.selectedIndex) {
                    case 130: {
                        switch(this.kind) {
                            case 3: {
                                modeButton.setSelectedIndex((byte)3);
                                return;
                            }
                            case 4: {
                                modeButton.setSelectedIndex((byte)4);
                                return;
                            }
                            case 5: {
                                modeButton.setSelectedIndex((byte)1);
                                break;
                            }
                        }

                        return;
                    }
                    // Under index 133, form 1441802 uses lower indices than form 1441793: kind 3,
                    // 4 and 5 select 1, 2 and 0 rather than 3, 4 and 1.
                    case 133: {
                        switch(this.kind) {
                            case 3: {
                                if(this.layout.formType == 1441793) {
                                    modeButton.setSelectedIndex((byte)3);
                                }
                                else {
                                    modeButton.setSelectedIndex((byte)1);
                                }

                                break;
                            }
                            case 4: {
                                if(this.layout.formType == 1441793) {
                                    modeButton.setSelectedIndex((byte)4);
                                }
                                else {
                                    modeButton.setSelectedIndex((byte)2);
                                }

                                break;
                            }
                            case 5: {
                                if(this.layout.formType == 1441793) {
                                    modeButton.setSelectedIndex((byte)1);
                                }
                                else {
                                    modeButton.setSelectedIndex((byte)0);
                                }

                                break;
                            }
                        }

                        return;
                    }
                }

                return;
            }
            case 196641: 
            case 196645: 
            case 196646: 
            case 196647: 
            case 196660: 
            case 196661: {
                // These codes are sent as plain requests, the same as the default branch.
                NetworkClient.getInstance().queueRequest(this.actionCode);
                GameContext.waitingReply = true;
                return;
            }
            case 524289: {
                // Child 7 holds the nickname. An empty or null nickname only shows a message box.
                InputField nameField = (InputField)GameContext.canvas.currentForm.getChildren().elementAt(7);
                if(nameField.getTrimmedText() != null && !nameField.getTrimmedText().equals("")) {
                    // The packet fields follow this order: the selected role, the choices in
                    // children 4, 3 and 5 (the last sent one higher than its index), then the
                    // name. The reader of this message depends on that order.
                    PacketWriter packet = new PacketWriter(524289);
                    OptionWidget firstChoice = (OptionWidget)GameContext.canvas.currentForm.getChildren().elementAt(4);
                    OptionWidget secondChoice = (OptionWidget)GameContext.canvas.currentForm.getChildren().elementAt(3);
                    OptionWidget thirdChoice = (OptionWidget)GameContext.canvas.currentForm.getChildren().elementAt(5);
                    packet.writeByte((byte)GameContext.screen.selectedRole);
                    packet.writeByte((byte)firstChoice.selectedIndex);
                    packet.writeByte((byte)secondChoice.selectedIndex);
                    packet.writeByte((byte)(thirdChoice.selectedIndex + 1));
                    packet.writeString(nameField.getTrimmedText());
                    NetworkClient.getInstance().queueMessage(packet);
                    GameContext.waitingReply = true;
                    return;
                }

                MessageBox.show((byte)3, (byte)0, "请填写昵称！", "确定", "", 0, -1);
                return;
            }
            case 720899: {
                MarketActionHandler.getInstance().applyEntry(this.actionCode);
                return;
            }
            case 720913: 
            case 720914: {
                MarketActionHandler.getInstance().stepValue(this.actionCode);
                return;
            }
            case 786444: {
                // Caps the input box at the player's pathGrid openTime before showing it.
                MessageBox.maxCount = PlayerCharacter.getInstance().pathGrid.openTime;
                MessageBox.showInput((byte)3, (byte)3, "输入存入金币数量", "确定", "取消", 786444, 0, (byte)10, (byte)3, null);
                return;
            }
            case 786445: {
                // Child 3 must be a TextItem. Long.parseLong throws NumberFormatException on
                // non-numeric text, and text written by setValue is always a decimal number.
                // Without text the cap is 0.
                TextItem amountItem = ((TextItem)GameContext.canvas.currentForm.getChildren().elementAt(3));
                if(amountItem.text != null) {
                    MessageBox.maxCount = Long.parseLong(amountItem.text);
                }
                else {
                    MessageBox.maxCount = 0L;
                }

                MessageBox.showInput((byte)3, (byte)3, "输入金币数量", "确定", "取消", 786445, 0, (byte)10, (byte)3, null);
                return;
            }
            case 851976: {
                return;
            }
            case 917506: 
            case 917507: 
            case 917514: 
            case 917529: {
                // Action 917506 is refused while the player's mode is non-zero; the other team
                // codes go straight to TeamController.
                if(this.actionCode == 917506 && PlayerCharacter.getInstance().mode != 0) {
                    MessageBox.show((byte)0, (byte)0, "您已在队伍中，不可以创建队伍了！", "确定", "", 0, -1);
                    return;
                }

                TeamController.getInstance().submitAction(this.actionCode);
                return;
            }
            // The list is child 6 when layout.selectedIndex is 130 and child 3 otherwise. The page
            // changes only if that list has rows. The first argument is 0 here and 1 in the next
            // case.
            case 1441803: {
                Button2 modeButton = ((Button2)GameContext.canvas.currentForm.getChildren().elementAt(1));
                MenuPanel menuPanel;
                if(this.layout.selectedIndex == 130) {
                    menuPanel = ((MenuPanel)GameContext.canvas.currentForm.getChildren().elementAt(6));
                }
                else {
                    menuPanel = ((MenuPanel)GameContext.canvas.currentForm.getChildren().elementAt(3));
                }

                if(menuPanel.rows.size() != 0) {
                    menuPanel.rows.elementAt(menuPanel.selectedIndex);
                    MicroblogController.getInstance().changePage((byte)0, modeButton, ((short)this.layout.selectedIndex), menuPanel.pageSize, MicroblogController.getInstance().content);
                    return;
                }

                break;
            }
            case 1441804: {
                Button2 modeButton = ((Button2)GameContext.canvas.currentForm.getChildren().elementAt(1));
                MenuPanel menuPanel;
                if(this.layout.selectedIndex == 130) {
                    menuPanel = ((MenuPanel)GameContext.canvas.currentForm.getChildren().elementAt(6));
                }
                else {
                    menuPanel = ((MenuPanel)GameContext.canvas.currentForm.getChildren().elementAt(3));
                }

                if(menuPanel.rows.size() != 0) {
                    menuPanel.rows.elementAt(menuPanel.selectedIndex);
                    MicroblogController.getInstance().changePage((byte)1, modeButton, ((short)this.layout.selectedIndex), menuPanel.pageSize, MicroblogController.getInstance().content);
                    return;
                }

                break;
            }
            default: {
                NetworkClient.getInstance().queueRequest(this.actionCode);
                GameContext.waitingReply = true;
                break;
            }
        }
    }

    /**
     * Shifts the scroll position 4 pixels left per call. Once the text's right end, less 4, passes
     * posX, it jumps back to posX + width - 4. Example: posX 10, width 60 and text width 100 start
     * at 66; the jump comes when scrollX drops below -86, on the 39th call at -90. Null or empty
     * text leaves scrollX unchanged.
     */
    private void adjustScroll() {
        if(this.text != null) {
            if(!this.text.equals("")) {
                this.scrollX = ((short)(this.scrollX - 4));
                if(GameContext.useBitmapFont) {
                    if(this.scrollX + TextMetrics.measureWidth(this.text, 12) - 4 < this.posX) {
                        this.scrollX = ((short)(this.posX + this.width - 4));
                    }
                }
                else if(this.scrollX + GameContext.font.stringWidth(this.text) - 4 < this.posX) {
                    this.scrollX = ((short)(this.posX + this.width - 4));
                }

                return;
            }
        }
    }

    /**
     * Draws according to style. Afterwards, on form 720897, every item also draws a connecting
     * line, whatever its style.
     */
    public final void paint(Graphics g) {
        switch(this.style) {
            case 0: {
                if(this.text == null) {
                    return;
                }

                if(this.text.equals("")) {
                    return;
                }

                // On these forms the label is clipped to the area of the frame in child 3 below
                // the header in child 4 and the input in child 5; the clip is reset to the whole
                // canvas after drawing.
                if(this.layout.formType == -1509949439 || this.layout.formType == 1507329 && this.layout.selectedIndex == 122) {
                    Button2 modeButton = ((Button2)GameContext.canvas.currentForm.getChildren().elementAt(1));
                    if(this.layout.formType != -1509949439 || modeButton.getSelectedIndex() == 0) {
                        BorderWidget frame = ((BorderWidget)GameContext.canvas.currentForm.getChildren().elementAt(3));
                        TextItem header = ((TextItem)GameContext.canvas.currentForm.getChildren().elementAt(4));
                        InputField input = ((InputField)GameContext.canvas.currentForm.getChildren().elementAt(5));
                        g.setClip(frame.getPosX(), frame.getPosY() + header.getHeight2() + input.getHeight2() + 5, frame.getWidth2(), frame.getHeight2() - header.getHeight2() - input.getHeight2() - 7);
                    }
                }

                // Form -1610612735 uses outlined or bold text whose colours depend on focus; other
                // forms draw the text centred within the item's box in textColor.
                if(GameContext.canvas.currentForm != null && GameContext.canvas.currentForm.formType == -1610612735) {
                    if(this.focused) {
                        if(GameContext.useBitmapFont) {
                            Draw.drawSmallTextBold(g, this.text, this.posX + this.scrollX, this.posY, 16773803, 16767781, true);
                        }
                        else {
                            Draw.drawOutlinedTextWithColor(g, this.text, this.posX + this.scrollX, this.posY, 4276282, 16708011, 16767270);
                        }
                    }
                    else if(GameContext.useBitmapFont) {
                        Draw.drawSmallTextBold(g, this.text, this.posX + this.scrollX, this.posY, 8517373, 1558999, true);
                    }
                    else {
                        Draw.drawOutlinedTextWithColor(g, this.text, this.posX + this.scrollX, this.posY, 4276282, 8517373, 1558999);
                    }
                }
                else if(GameContext.useBitmapFont) {
                    int textY;
                    // With the bitmap font the text sits 3 pixels lower, except on form 1507329 at
                    // index 92 or 93.
                    if(this.layout.formType == 1507329 && (this.layout.selectedIndex == 92 || this.layout.selectedIndex == 93)) {
                        textY = this.posY;
                    }
                    else {
                        textY = this.posY + 3;
                    }

                    Draw.drawCenteredSmallText(g, this.text, this.posX + this.scrollX, textY, this.width, this.height, this.textColor);
                }
                else {
                    Draw.drawCenteredText(g, this.text, this.posX + this.scrollX, this.posY, this.width, this.height, this.textColor);
                }

                if(this.layout.formType == -1509949439 || this.layout.formType == 1507329 && this.layout.selectedIndex == 122) {
                    g.setClip(0, 0, ((Canvas)GameContext.canvas).getWidth(), ((Canvas)GameContext.canvas).getHeight());
                }

                break;
            }
            case 1: {
                int textY;
                if(this.visible) {
                    // The background follows layout.focusedItem, while the text colour below
                    // follows the item's own focused flag. There are three nested rounded
                    // rectangles, each 1 pixel inside the last, with corner radius height / 2.
                    if(this.layout.focusedItem == this) {
                        Draw.fillRoundRect(g, this.posX - 2, this.posY - 2, this.width + 4, this.height + 4, this.height / 2, this.height / 2, 7303799);
                        Draw.fillGradientRoundRect(g, this.posX - 1, this.posY - 1, this.width + 2, this.height + 2, this.height / 2, this.height / 2, 16645631, 14211556);
                        Draw.fillGradientRoundRect(g, this.posX, this.posY, this.width, this.height, this.height / 2, this.height / 2, 8802362, 5318166);
                    }
                    else {
                        Draw.fillGradientRoundRect(g, this.posX - 2, this.posY - 2, this.width + 4, this.height + 4, this.height / 2, this.height / 2, 7303799, 5198681);
                        Draw.fillGradientRoundRect(g, this.posX - 1, this.posY - 1, this.width + 2, this.height + 2, this.height / 2, this.height / 2, 16645631, 14211556);
                        Draw.fillGradientRoundRect(g, this.posX, this.posY, this.width, this.height, this.height / 2, this.height / 2, 12558447, 10258533);
                    }

                    // Corner tiles go at the bottom-left and top-right, each pushed 2 pixels out
                    // to match the outer rectangle.
                    Assets.getInstance().cornerSprite.drawTile(g, this.posX - 2, this.posY + this.height - Assets.getInstance().cornerSprite.tileHeight + 2, 0, 0);
                    Assets.getInstance().cornerSprite.drawTile(g, this.posX + 2 + this.width - Assets.getInstance().cornerSprite.tileWidth, this.posY - 2, 0, 3);
                    if(this.focused) {
                        TextItem.currentColor = 16775873;
                    }
                    else {
                        TextItem.currentColor = 5981992;
                    }

                    if(GameContext.useBitmapFont) {
                        // Centres the text vertically. Example: with height 14 and the bitmap
                        // font, (14 - 12 >> 1) - 1 = 0, so the text starts at posY.
                        textY = this.posY + (this.height - 12 >> 1) - 1;
                    }
                    else {
                        textY = this.posY + (this.height - GameContext.fontHeight >> 1);
                    }

                    String label = this.text;
                    // On the two microblog forms the controller adds a suffix to the label, and
                    // the suffix is counted when centring.
                    if(this.layout.formType == 1441793 || this.layout.formType == 1441802) {
                        label = new StringBuffer().append(this.text).append(MicroblogController.getInstance().getTagSuffix(this)).toString();
                    }

                    if(GameContext.useBitmapFont) {
                        if(this.textColor != 0) {
                            // Centres horizontally with a 1-pixel nudge. Example: width 60 and
                            // label width 40 give posX + 11. A textColor of 0 falls back to the
                            // shared focus colour.
                            Draw.drawSmallText(g, label, this.posX + 1 + (this.width - TextMetrics.measureWidth(label, 12) >> 1), textY, this.textColor);
                        }
                        else {
                            Draw.drawSmallText(g, label, this.posX + 1 + (this.width - TextMetrics.measureWidth(label, 12) >> 1), textY, TextItem.currentColor);
                        }
                    }
                    else if(this.textColor != 0) {
                        Draw.drawColorText(g, label, this.posX + 1 + (this.width - GameContext.font.stringWidth(label) >> 1), textY, this.textColor);
                    }
                    else {
                        Draw.drawColorText(g, label, this.posX + 1 + (this.width - GameContext.font.stringWidth(label) >> 1), textY, TextItem.currentColor);
                    }
                }

                break;
            }
            case 2: 
            case 3: {
                int digitsY;
                BorderWidget frame;
                // On form 1507329 at index 92 or 93 the digits are clipped to the frame in child
                // 6, inset by 1 pixel on each side.
                if(this.layout.formType == 1507329 && (this.layout.selectedIndex == 92 || this.layout.selectedIndex == 93)) {
                    frame = ((BorderWidget)GameContext.canvas.currentForm.getChildren().elementAt(6));
                    g.setClip(frame.posX + 1, frame.posY + 1, frame.width - 2, frame.height - 2);
                }

                // Nothing is drawn until setValue or setRange has produced at least one digit
                // byte.
                if(this.displayBytes != null) {
                    if(this.displayBytes.length > 0) {
                        if(this.active) {
                            if(GameContext.useBitmapFont) {
                                // The box is sized for ten digit tiles and centred on posX, so
                                // posX is the centre for these styles. Example: tileWidth 6 gives
                                // an inner box 62 wide starting at posX - 31, and the outer box
                                // extends 1 pixel beyond it on each side.
                                Draw.fillRoundRect(g, this.posX - (Assets.getInstance().digitFont.tileWidth * 10 + 2 >> 1) - 1, this.posY + (this.height - 6) - 1, Assets.getInstance().digitFont.tileWidth * 10 + 4, 14, 2, 2, 5198681);
                                Draw.fillRoundRect(g, this.posX - (Assets.getInstance().digitFont.tileWidth * 10 + 2 >> 1), this.posY + (this.height - 6), Assets.getInstance().digitFont.tileWidth * 10 + 2, 12, 2, 2, 16640191);
                            }
                            else {
                                Draw.fillRoundRect(g, this.posX - (Assets.getInstance().digitFont.tileWidth * 10 + 2 >> 1) - 1, this.posY + (this.height - (GameContext.fontHeight >> 1)) - 1, Assets.getInstance().digitFont.tileWidth * 10 + 4, GameContext.fontHeight + 2, GameContext.fontHeight / 5, GameContext.fontHeight / 5, 5198681);
                                Draw.fillRoundRect(g, this.posX - (Assets.getInstance().digitFont.tileWidth * 10 + 2 >> 1), this.posY + (this.height - (GameContext.fontHeight >> 1)), Assets.getInstance().digitFont.tileWidth * 10 + 2, GameContext.fontHeight, GameContext.fontHeight / 5, GameContext.fontHeight / 5, 16640191);
                            }
                        }

                        if(GameContext.useBitmapFont) {
                            if(this.active) {
                                // Example: with the bitmap font and tileHeight 8, (12 - 8 - 2 >>
                                // 1) = 1, so the digits start at posY + height - 1 while active,
                                // moved up 2 to sit in the box.
                                digitsY = this.posY + (this.height - (12 - Assets.getInstance().digitFont.tileHeight - 2 >> 1)) - 2;
                            }
                            else {
                                digitsY = this.posY + (this.height - (12 - Assets.getInstance().digitFont.tileHeight - 2 >> 1));
                            }
                        }
                        else {
                            digitsY = this.posY + (this.height - (GameContext.fontHeight - Assets.getInstance().digitFont.tileHeight - 2 >> 1));
                        }

                        // While value is below maximum, the two parts are drawn separately using
                        // rightSprite; once it reaches maximum, the combined sequence is drawn.
                        if(this.layout.formType == -184549375) {
                            if(this.value < this.maximum) {
                                Draw.drawTwoDigitRows(g, this.posX, digitsY, this.valueBytes, this.rangeBytes, Assets.getInstance().rightSprite, Assets.getInstance().digitFont);
                            }
                            else {
                                Draw.drawDigits(g, this.posX, digitsY, this.displayBytes, Assets.getInstance().digitFont);
                            }
                        }
                        else {
                            Draw.drawDigits(g, this.posX, digitsY, this.displayBytes, Assets.getInstance().digitFont);
                        }
                    }
                }

                if(this.layout.formType == 1507329 && (this.layout.selectedIndex == 92 || this.layout.selectedIndex == 93)) {
                    g.setClip(0, 0, ((Canvas)GameContext.canvas).getWidth(), ((Canvas)GameContext.canvas).getHeight());
                }

                break;
            }
            // Draws a frame of three rounded rectangles with corner tiles. A scrolling item moves
            // its text and clips it to the frame inset by 4 pixels on each side.
            case 4: {
                Draw.fillGradientRoundRect(g, this.posX - 1, this.posY - 1, this.width + 2, this.height + 2, this.height / 2, this.height / 2, 7303799, 5198681);
                Draw.fillGradientRoundRect(g, this.posX, this.posY, this.width, this.height, this.height / 2, this.height / 2, 16645631, 14211556);
                Draw.fillGradientRoundRect(g, this.posX + 1, this.posY + 1, this.width - 2, this.height - 2, this.height / 2, this.height / 2, 12558447, 10258533);
                Assets.getInstance().cornerSprite.drawTile(g, this.posX - 1, this.posY + this.height - Assets.getInstance().cornerSprite.tileHeight + 1, 0, 0);
                Assets.getInstance().cornerSprite.drawTile(g, this.posX + 1 + this.width - Assets.getInstance().cornerSprite.tileWidth, this.posY - 1, 0, 3);
                if(this.scrolling) {
                    this.adjustScroll();
                    g.setClip(this.posX + 4, this.posY, this.width - 8, this.height);
                    if(GameContext.useBitmapFont) {
                        Draw.drawSmallText(g, this.text, ((int)this.scrollX), this.posY + (this.height - 12 >> 1), this.textColor);
                    }
                    else {
                        Draw.drawColorText(g, this.text, ((int)this.scrollX), this.posY + (this.height - GameContext.fontHeight >> 1), this.textColor);
                    }

                    g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                }
                else if(GameContext.useBitmapFont) {
                    // Text is centred only if strictly narrower than the box. Text of equal or
                    // greater width scrolls even when setText did not turn scrolling on.
                    if(this.width - TextMetrics.measureWidth(this.text, 12) > 0) {
                        if(this.textColor != 0) {
                            Draw.drawSmallTextColors(g, this.text, this.posX + (this.width - TextMetrics.measureWidth(this.text, 12) >> 1), this.posY + 1, this.textColor, this.textColor);
                        }
                        else {
                            // This colour pair is used only after setTextColor(0), because the
                            // constructor gives style 4 a non-zero colour.
                            Draw.drawSmallTextColors(g, this.text, this.posX + (this.width - TextMetrics.measureWidth(this.text, 12) >> 1), this.posY + 1, 16640191, 13806430);
                        }

                        break;
                    }

                    this.adjustScroll();
                    g.setClip(this.posX + 4, this.posY, this.width - 8, this.height);
                    Draw.drawSmallText(g, this.text, ((int)this.scrollX), this.posY + (this.height - 12 >> 1), this.textColor);
                    g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                }
                else if(this.width - GameContext.font.stringWidth(this.text) > 0) {
                    if(this.textColor != 0) {
                        Draw.drawGradientText(g, this.text, this.posX + (this.width - GameContext.font.stringWidth(this.text) >> 1), this.posY + 1, this.textColor, this.textColor);
                    }
                    else {
                        Draw.drawGradientText(g, this.text, this.posX + (this.width - GameContext.font.stringWidth(this.text) >> 1), this.posY + 1, 16640191, 13806430);
                    }
                }
                else {
                    this.adjustScroll();
                    g.setClip(this.posX + 4, this.posY, this.width - 8, this.height);
                    Draw.drawColorText(g, this.text, ((int)this.scrollX), this.posY + (this.height - GameContext.fontHeight >> 1), this.textColor);
                    g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                }

                break;
            }
        }

        if(this.layout.formType == 720897 && this.layout.selectedIndex != 190) {
            if(this.layout.selectedIndex != 177) {
                InputField input = ((InputField)this.layout.getChildren().elementAt(5));
                int labelIndex = this.layout.selectedIndex != 19 ? 11 : 10;
                TextItem label = ((TextItem)this.layout.getChildren().elementAt(labelIndex));
                g.setColor(16640191);
                g.drawLine(label.getPosX() + GameContext.labelOffset, label.getPosY() + 10, input.getPosX() + 2, label.getPosY() + 10);
                return;
            }

            InputField input = ((InputField)this.layout.getChildren().elementAt(5));
            TextItem label = ((TextItem)this.layout.getChildren().elementAt(4));
            g.setColor(16640191);
            g.drawLine(label.getPosX() + 2 + GameContext.labelOffset, label.getPosY() + 10, input.getPosX() + 2, label.getPosY() + 10);
        }
    }

    public final int getActionCode() {
        return this.actionCode;
    }

    /**
     * Sets the code that onEnter branches on.
     */
    public final void setActionCode(int code) {
        this.actionCode = code;
    }

    /**
     * Passing 0 makes the button and scroll-box styles use their built-in colours.
     */
    public final void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * Only the button style checks this flag.
     */
    public final void setVisible(boolean flag) {
        this.visible = flag;
    }

    public final boolean getVisible() {
        return this.visible;
    }
}
