/*
 * Runs the login screen: it builds the sign-in form, advances a ticker each frame and paints the
 * screen. The constructor first clears shared game-scene state such as image caches, animations,
 * the tile map and the menu target. It then loads the backdrop images and calls buildForms, which
 * fills a UiForm, installs it as GameContext.screen.currentForm and drops its own reference. After
 * that, update and paint reach the form only through currentForm. They assume its children sit at
 * fixed positions: account field 0, password field 1, six menu items 2 to 7, login-mode choice 8
 * and connect-mode choice 9. paint sets scrollText from the choice at position 9, and update reads
 * it to move and wrap the ticker.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoginScreen implements Paintable {
    /**
     * Static, so every LoginScreen shares one set of star positions, and each construction
     * re-randomizes them.
     */
    private static short[] starX = new short[6];
    private static short[] starY = new short[6];
    private static byte frameCounter;
    private int menuY;
    private int menuX;
    private Image backImage;
    private Image backImageTop;
    private Image pictographImage;
    private Image arrowImage;
    private InputField accountField;
    /**
     * Centers a 108-pixel-wide field and then shifts it 25 pixels left, e.g. screenWidth 240 gives
     * (132 >> 1) - 25 = 41. As a static final it is computed once at class load, so
     * GameCanvas.screenWidth must already hold its value by then.
     */
    private static final short formLeft = (short) ((GameCanvas.screenWidth - 108 >> 1) - 25);
    private InputField passwordField;
    private UiForm form;
    private TextItem[] menuItems;
    private OptionWidget loginModeChoice;
    private OptionWidget connectModeChoice;
    /**
     * The order here fixes the menu item ids: label i becomes the TextItem with id i + 2.
     */
    private static final String[] menuLabels = {"登录", "注册", "设置", "账号", "关于", "退出"};
    /**
     * Each value is passed to setActionCode of the menu item at the same index, so it must stay
     * parallel to menuLabels.
     */
    private static final int[] menuColors = {-1073741823, -1610612713, -1610612718, -1610612711, -1610612730, -1610612698};
    /**
     * Cycles 0, 1, 2 and is added to the arrow's x, so the focus arrow shifts by one pixel per
     * painted frame.
     */
    private byte arrowFrame;
    private int scrollStep;
    private int scrollTop;
    private int scrollWidth;
    private int scrollHeight;
    private int scrollX;
    private int[] scrollLine;
    private String scrollText;
    private String versionText;
    /**
     * Filled by the first formatIpAddress call and then returned by every later call, whatever the
     * argument.
     */
    private static String ipAddressCache;

    public LoginScreen() {
        this.menuY = 0;
        this.menuX = 0;
        this.arrowFrame = 0;
        this.scrollStep = 0;
        this.accountField = null;
        this.passwordField = null;
        this.form = null;
        this.menuItems = null;
        this.loginModeChoice = null;
        this.connectModeChoice = null;
        // The ticker strip sits 30 pixels above the bottom edge. It is one line high: 12 pixels
        // for the bitmap font or the font height, plus 4 of padding.
        this.scrollTop = GameCanvas.screenHeight - 30;
        this.scrollWidth = GameCanvas.screenWidth;
        this.scrollHeight = (GameCanvas.useBitmapFont ? 12 : GameCanvas.fontHeight) + 4;
        // The ticker starts just past the right edge, so its text enters from the right.
        this.scrollX = 0 + this.scrollWidth;
        this.scrollLine = null;
        this.scrollText = "";
        this.versionText = null;
        // Forces the normal login layout, so update and paint take their mode-0 branches.
        if (GameCanvas.instance.screenMode != 0) {
            GameCanvas.instance.screenMode = 0;
        }
        if (GameContext.screen.messageBox != null) {
            GameContext.screen.messageBox = null;
        }
        EffectLoader.getInstance().npcImages = null;
        // Replacing the arrays drops the references to images loaded during play, and each cache
        // starts empty at its fixed capacity.
        EffectLoader.getInstance().npcImages = new Image[113];
        EffectLoader.getInstance().mobImages = null;
        EffectLoader.getInstance().mobImages = new Image[996];
        EffectLoader.getInstance().mapSpriteImages = null;
        EffectLoader.getInstance().mapSpriteImages = new Image[61];
        GameScene.minimap = null;
        EffectLoader.getInstance().clear(EffectLoader.getInstance().npcAnimations);
        EffectLoader.getInstance().clear(EffectLoader.getInstance().mobAnimations);
        EffectLoader.getInstance().clear(EffectLoader.getInstance().mapSpriteAnimations);
        TileMap2D.getInstance().reset();
        ActorManager.getInstance().menuTarget = null;
        this.backImage = Utils.createImageFromPath("/other/back.png");
        this.backImageTop = Utils.createImageFromPath("/other/back2.png");
        this.pictographImage = Utils.createImageFromPath("/other/pictograph.png");
        this.arrowImage = Utils.createImageFromPath("/other/jiantou.png");
        // Must run before the star loop and any paint, because buildForms is what installs
        // GameContext.screen.currentForm.
        this.buildForms();
        this.menuY = ((GameContext.useBitmapFont ? 12 : GameContext.charWidth) << 2) + 2;
        this.menuX = (GameCanvas.useBitmapFont ? 12 : GameCanvas.fontHeight) + 2;
        GameContext.screen.currentForm.getChildren().elementAt(5);
        for (byte i = 0; i < LoginScreen.starX.length; ++i) {
            LoginScreen.starX[i] = (short) Utils.randomInt(20, GameCanvas.screenWidth + 30);
            LoginScreen.starY[i] = (short) Utils.randomInt(30, GameCanvas.screenHeight);
        }
    }

    /**
     * Called once per tick. In mode 0 it lets the current form handle its step and then moves the
     * ticker 4 pixels left.
     */
    public final void update() {
        if (GameCanvas.instance.screenMode == 0) {
            if (GameContext.screen.currentForm != null) {
                GameContext.screen.currentForm.onEnter();
            }
            final LoginScreen loginScreen;
            // scrollText is only set in drawScrollingText, so the ticker does not move before a
            // paint has supplied non-empty text.
            if (!Utils.isEmptyString((loginScreen = this).scrollText)) {
                loginScreen.scrollX -= 4;
                int stringWidth = 0;
                if (GameCanvas.useBitmapFont) {
                    stringWidth = BitmapFont.stringWidth(loginScreen.scrollText, 12);
                } else {
                    stringWidth = GameCanvas.font.stringWidth(loginScreen.scrollText);
                }
                // Wraps once the text's right edge passes x = 0. For example, with scrollWidth 240
                // and a text 100 wide, scrollX = 240 - 4k reaches -100 at k = 85, so the text
                // restarts at the right edge after 85 updates.
                if (loginScreen.scrollX + stringWidth <= 0) {
                    loginScreen.resetScroll();
                }
            }
        } else if (GameContext.screen.screenMode == 1 && GameContext.screen.currentForm != null) {
            GameContext.screen.currentForm.onEnter();
        }
    }

    /**
     * Draws in a fixed order: background colour, then images, then version text, then form, then
     * decorations and ticker. Later layers cover earlier ones.
     */
    public final void paint(final Graphics graphics) {
        GameCanvas.fullRepaint = false;
        Utils.fillRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 1512515);
        // Subtraction binds tighter than >>, so x is (screen - image) / 2, which centers the
        // image. For example, a screen 240 wide and an image 200 wide give x = 20. This image is
        // bottom-aligned, back2 is top-aligned, and the pictograph is bottom-aligned on top of it.
        Utils.drawImage2(graphics, this.backImage, GameCanvas.screenWidth - this.backImage.getWidth() >> 1, GameCanvas.screenHeight - this.backImage.getHeight());
        Utils.drawImage2(graphics, this.backImageTop, GameCanvas.screenWidth - this.backImageTop.getWidth() >> 1, 0);
        Utils.drawImage2(graphics, this.pictographImage, GameCanvas.screenWidth - this.pictographImage.getWidth() >> 1, GameCanvas.screenHeight - this.pictographImage.getHeight());
        final Graphics graphics2 = graphics;
        final LoginScreen loginScreen;
        // Built once and kept, so the version number is formatted only on the first paint.
        if ((loginScreen = this).versionText == null) {
            loginScreen.versionText = "版本：" + formatIpAddress(GameContext.clientVersion);
        }
        if (GameCanvas.useBitmapFont) {
            // Right-aligned 5 pixels in from the right edge, measured with whichever font is
            // active so the text does not clip.
            Utils.drawSmallText(graphics2, loginScreen.versionText, GameCanvas.screenWidth - BitmapFont.stringWidth(loginScreen.versionText, 12) - 5, 5, 16702501);
        } else {
            Utils.drawColorText(graphics2, loginScreen.versionText, GameCanvas.screenWidth - graphics2.getFont().stringWidth(loginScreen.versionText) - 5, 5, 16702501);
        }
        // Outside mode 0 only the form is drawn, and only when the screen is in mode 1. No arrow,
        // corners or ticker appear.
        if (GameCanvas.instance.screenMode != 0) {
            if (GameContext.screen.screenMode == 1 && GameContext.screen.currentForm != null) {
                GameContext.screen.currentForm.paint(graphics);
                return;
            }
            return;
        } else {
            if (GameContext.screen.currentForm != null) {
                GameContext.screen.currentForm.paint(graphics);
                if (GameContext.screen.currentForm.focusedItem != null && GameContext.screen.currentForm.focusedItem instanceof TextItem) {
                    // Places the arrow two arrow-widths to the left of the focused text item,
                    // nudged by arrowFrame, and centers it vertically with (itemHeight -
                    // arrowHeight) >> 1.
                    Draw.drawImage2(graphics, this.arrowImage, ((TextItem) GameContext.screen.currentForm.focusedItem).posX - (this.arrowImage.getWidth() << 1) + this.arrowFrame, ((TextItem) GameContext.screen.currentForm.focusedItem).posY + (((TextItem) GameContext.screen.currentForm.focusedItem).height - this.arrowImage.getHeight() >> 1));
                    ++this.arrowFrame;
                    if (this.arrowFrame > 2) {
                        this.arrowFrame = 0;
                    }
                }
            }
            // This form type is the one buildForms assigns to the login form, so the two casts
            // below apply only when children 0 and 1 are the account and password fields.
            if (GameContext.screen.currentForm != null && GameContext.screen.currentForm.formType == -1610612735) {
                // corner decorations around the account and password fields
                InputField field;
                // Each field gets two tiles from cornerSprite. One is placed 3 pixels above the
                // field's top, the other 4 pixels above its bottom (getHeight2). Both are placed
                // left of the box start (getPosX + getBoxX) by about one tile width.
                Assets.getInstance().cornerSprite.drawTile(graphics, ((field = (InputField) GameContext.screen.currentForm.getChildren().elementAt(0)).getPosX() + field.getBoxX()) - Assets.getInstance().cornerSprite.tileWidth + 3, field.getPosY() - 3, 0, 3);
                Assets.getInstance().cornerSprite.drawTile(graphics, field.getPosX() + field.getBoxX() + 4 - Assets.getInstance().cornerSprite.tileWidth + 4, field.getPosY() + field.getHeight2() - 4, 0, 0);
                InputField field2;
                Assets.getInstance().cornerSprite.drawTile(graphics, ((field2 = (InputField) GameContext.screen.currentForm.getChildren().elementAt(1)).getPosX() + field2.getBoxX()) - Assets.getInstance().cornerSprite.tileWidth + 3, field2.getPosY() - 3, 0, 3);
                Assets.getInstance().cornerSprite.drawTile(graphics, field2.getPosX() + field2.getBoxX() + 4 - Assets.getInstance().cornerSprite.tileWidth + 4, field2.getPosY() + field2.getHeight2() - 4, 0, 0);
            }
            this.drawScrollingText(graphics);
        }
    }

    /**
     * Draws the ticker character by character from scrollX, confined to the ticker strip. The
     * caller's clip is restored afterwards so later drawing is not cut to the strip.
     */
    private final void drawScrollingText(final Graphics graphics) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, this.scrollTop, this.scrollWidth, this.scrollHeight);
        graphics.setColor(16771584);
        // The ticker text is the settingOptions entry picked by the selected index of child 9, so
        // changing that choice changes the text on the next paint.
        this.scrollText = AccountMenu.settingOptions[((OptionWidget) GameContext.screen.currentForm.getChildren().elementAt(9)).selectedIndex];
        int scrollX = this.scrollX;
        for (final char ch : this.scrollText.toCharArray()) {
            int charWidth = 0;
            if (GameCanvas.useBitmapFont) {
                Utils.drawSmallChar(graphics, ch, scrollX, this.scrollTop);
                charWidth = BitmapFont.charWidth(ch, 12);
            } else {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (scrollX, scrollTop) is the
                // glyph's top-left corner.
                graphics.drawChar(ch, scrollX, this.scrollTop, 20);
                charWidth = graphics.getFont().charWidth(ch);
            }
            // Each glyph advances by its own width, so mixed-width characters stay packed. Glyphs
            // outside the clip cost draw calls but are not shown.
            scrollX += charWidth;
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void resetScroll() {
        this.scrollX = 0 + this.scrollWidth;
    }

    public static final String formatIpAddress(final int n) {
        if (LoginScreen.ipAddressCache != null) {
            return LoginScreen.ipAddressCache;
        }
        final StringBuffer sb = new StringBuffer(4);
        sb.append(String.valueOf(n >>> 24)).append(".");
        sb.append(String.valueOf(n >>> 16 & 0xFF)).append(".");
        sb.append(String.valueOf(n >>> 8 & 0xFF)).append(".");
        sb.append(String.valueOf(n & 0xFF));
        return LoginScreen.ipAddressCache = sb.toString();
    }

    /**
     * Each widget is created only if its field is still null. Creation order matters: the password
     * field's y depends on the account field, and the menu grid and connect choice depend on both
     * fields' geometry.
     */
    private void buildForms() {
        if (this.form == null) {
            (this.form = new UiForm((short) 0, (short) 0, GameContext.screenWidth, GameContext.screenHeight)).setScrollPosition(8);
        }
        // The first constructor argument is the widget id. Ids 0, 1, 2 to 7, 8 and 9 are the
        // numbers used as neighbor targets and as child positions in paint.
        if (this.accountField == null) {
            (this.accountField = new InputField((byte) 0, LoginScreen.formLeft, (short) 159, (short) 108, (short) 0, this.form, (byte) 0, false)).setBoxGeometry((short) 30, (short) 78);
            this.accountField.setHint("账号：");
            // Picks 50 with mask mode 0 only when fromTag lacks appName, contains channelName or
            // platformName, and GameData.flagA is not 2. Every other combination gets 16 with mask
            // mode 3.
            if (GameContext.fromTag.indexOf(GameData.appName) < 0) {
                if (GameContext.fromTag.indexOf(GameData.channelName) >= 0) {
                    if (GameData.flagA != 2) {
                        this.accountField.setCursorIndex((short) 50);
                        this.accountField.setMaskMode((byte) 0);
                    } else {
                        this.accountField.setCursorIndex((short) 16);
                        this.accountField.setMaskMode((byte) 3);
                    }
                } else if (GameContext.fromTag.indexOf(GameData.platformName) >= 0 && GameData.flagA != 2) {
                    this.accountField.setCursorIndex((short) 50);
                    this.accountField.setMaskMode((byte) 0);
                } else {
                    this.accountField.setCursorIndex((short) 16);
                    this.accountField.setMaskMode((byte) 3);
                }
            } else {
                this.accountField.setCursorIndex((short) 16);
                this.accountField.setMaskMode((byte) 3);
            }
            // The null check comes first so setText never receives null; a missing or empty saved
            // name becomes "".
            if (GameContext.userNames[GameData.flagB] != null && !GameContext.userNames[GameData.flagB].equals("")) {
                this.accountField.setText(GameContext.userNames[GameData.flagB]);
            } else {
                this.accountField.setText("");
            }
            this.accountField.setEnabled(true);
            this.form.addChild(this.accountField);
            // Links the account field to id 1 (password) in direction 1 and to id 8 (login-mode
            // choice) in direction 0.
            this.accountField.setNeighborIndex((byte) 1, (byte) 1);
            this.accountField.setNeighborIndex((byte) 0, (byte) 8);
            (this.accountField.layout).formType = -1610612712;
        }
        if (this.passwordField == null) {
            (this.passwordField = new InputField((byte) 1, LoginScreen.formLeft, (short) (this.accountField.getPosY() + this.accountField.getHeight2() + 10), (short) 108, (short) 0, this.form, (byte) 0, false)).setBoxGeometry((short) 30, (short) 78);
            this.passwordField.setHint("密码：");
            // Same decision as for the account field. The 50 case uses mask mode 0 with masking
            // on, and the 16 case uses mask mode 2 with masking off.
            if (GameContext.fromTag.indexOf(GameData.appName) < 0) {
                if (GameContext.fromTag.indexOf(GameData.channelName) >= 0) {
                    if (GameData.flagA != 2) {
                        this.passwordField.setCursorIndex((short) 50);
                        this.passwordField.setMaskMode((byte) 0);
                        this.passwordField.setMasked(true);
                    } else {
                        this.passwordField.setCursorIndex((short) 16);
                        this.passwordField.setMaskMode((byte) 2);
                        this.passwordField.setMasked(false);
                    }
                } else if (GameContext.fromTag.indexOf(GameData.platformName) >= 0 && GameData.flagA != 2) {
                    this.passwordField.setCursorIndex((short) 50);
                    this.passwordField.setMaskMode((byte) 0);
                    this.passwordField.setMasked(true);
                } else {
                    this.passwordField.setCursorIndex((short) 16);
                    this.passwordField.setMaskMode((byte) 2);
                    this.passwordField.setMasked(false);
                }
            } else {
                this.passwordField.setCursorIndex((short) 16);
                this.passwordField.setMaskMode((byte) 2);
                this.passwordField.setMasked(false);
            }
            if (GameContext.passwords[GameData.flagB] != null && !GameContext.passwords[GameData.flagB].equals("")) {
                this.passwordField.setText(GameContext.passwords[GameData.flagB]);
            } else {
                this.passwordField.setText("");
            }
            this.passwordField.setEnabled(true);
            this.form.addChild(this.passwordField);
            // Links the password field back to id 0 in direction 0 and on to id 9 (connect choice)
            // in direction 1.
            this.passwordField.setNeighborIndex((byte) 0, (byte) 0);
            this.passwordField.setNeighborIndex((byte) 1, (byte) 9);
            (this.passwordField.layout).formType = -1610612712;
        }
        if (this.menuItems == null) {
            this.menuItems = new TextItem[6];
            for (int i = 0; i < this.menuItems.length; ++i) {
                int n = 0;
                int n2 = 0;
                // Lays the six items out in two columns of three rows, each pair sharing one row.
                // Even i goes in the left column at password x + 16 and y = base + i * 10. Odd i
                // goes 50 pixels further right at y = base + (i - 1) * 10. For example, i = 2 and
                // i = 3 share the row at base + 20.
                if (i % 2 == 0) {
                    n = (short) (this.passwordField.getPosX() + 16 + 0);
                    n2 = (short) (this.passwordField.getPosY() + this.passwordField.getHeight2() + 35 + i * 10);
                } else {
                    n = (short) (this.passwordField.getPosX() + 16 + 0 + 50);
                    n2 = (short) (this.passwordField.getPosY() + this.passwordField.getHeight2() + 35 + (i - 1) * 10);
                }
                (this.menuItems[i] = new TextItem((byte) (i + 2), (short) n, (short) n2, (short) GameContext.font.stringWidth(LoginScreen.menuLabels[i]), GameContext.useBitmapFont ? 12 : GameContext.fontHeight, this.form, (byte) 0, false)).setText(LoginScreen.menuLabels[i]);
                // The width comes from GameContext.font even when the bitmap font is active, so
                // the hit width may differ from the drawn text width.
                this.menuItems[i].markVisited(true);
                this.menuItems[i].setActionCode(LoginScreen.menuColors[i]);
                // The first item starts focused and is recorded as the form's focusedItem, which
                // is where paint draws the arrow.
                if (i == 0) {
                    this.menuItems[i].setFocused(true, this.form);
                    this.form.focusedItem = this.menuItems[i];
                }
                this.form.addChild(this.menuItems[i]);
                // Builds grid navigation for item i (id i + 2). Direction 1 goes to id i + 4 and
                // direction 0 to id i. Direction 3 goes from even i to id i + 3, and direction 2
                // from odd i to id i + 1. For example, i = 2 (id 4) links down to 6, up to 2 and
                // across to 5.
                if (i + 2 < this.menuItems.length) {
                    this.menuItems[i].setNeighborIndex((byte) 1, (byte) (2 + (i + 2)));
                }
                if (i - 2 >= 0) {
                    this.menuItems[i].setNeighborIndex((byte) 0, (byte) (i + 2 - 2));
                }
                if (i % 2 == 0) {
                    if (i + 1 < this.menuItems.length) {
                        this.menuItems[i].setNeighborIndex((byte) 3, (byte) (i + 2 + 1));
                    }
                } else if (i - 1 >= 0) {
                    this.menuItems[i].setNeighborIndex((byte) 2, (byte) (i + 2 - 1));
                }
                // Items in the top row override direction 0 to point at id 9, the connect-mode
                // choice, instead of leaving it unset.
                if (i == 0 || i == 1) {
                    this.menuItems[i].setNeighborIndex((byte) 0, (byte) 9);
                }
            }
        }
        if (this.loginModeChoice == null) {
            (this.loginModeChoice = new OptionWidget((byte) 8, (short) (LoginScreen.formLeft + 45), (short) 138, (short) 80, (short) 0, this.form, (byte) 1, false)).setText("登录方式");
            // Channel-specific account types are listed first, so the option order depends on
            // channelInfo. GameData.flagA is then used directly as the index into this list.
            if (GameContext.fromTag.indexOf(GameData.appName) < 0) {
                if (GameContext.fromTag.indexOf(GameData.channelName) >= 0) {
                    this.loginModeChoice.addOption("乐乐号");
                    this.loginModeChoice.addOption("当乐账号");
                } else if (GameContext.fromTag.indexOf(GameData.platformName) >= 0) {
                    this.loginModeChoice.addOption("九游账号");
                    this.loginModeChoice.addOption("九游昵称");
                }
            }
            // This option is always added last, so it is index 2 when two channel options come
            // first and index 0 otherwise.
            this.loginModeChoice.addOption("蓝石账号");
            this.loginModeChoice.setEnabled(true);
            // Uses GameData.flagA directly as the selected index.
            this.loginModeChoice.setSelectedIndex(GameData.flagA);
            this.form.addChild(this.loginModeChoice);
            this.loginModeChoice.setNeighborIndex((byte) 1, (byte) 0);
        }
        if (this.connectModeChoice == null) {
            (this.connectModeChoice = new OptionWidget((byte) 9, (short) (LoginScreen.formLeft + 45), (short) (this.accountField.getPosY() + this.accountField.getHeight2() + 10 + this.passwordField.getHeight2() + 8), (short) 80, (short) 0, this.form, (byte) 1, false)).setText("连接方式");
            this.connectModeChoice.addOption("WAP");
            this.connectModeChoice.addOption("NET");
            // stored connection mode is 1-based; defaults to NET when nothing is stored
            byte b = 0;
            final byte[] bytes;
            // A stored byte of 0 is treated as 1, so index 0 (WAP) is selected. A missing record
            // gives 2, so index 1 (NET) is selected.
            if ((bytes = Utils.loadBytes("xnetMode", 1)) != null) {
                if (bytes[0] == 0) {
                    b = 1;
                } else {
                    b = bytes[0];
                }
            } else {
                b = 2;
            }
            this.connectModeChoice.setEnabled(true);
            this.connectModeChoice.setSelectedIndex((byte) (b - 1));
            this.form.addChild(this.connectModeChoice);
            // Links the connect choice to id 1 in direction 0 and to id 2, the first menu item, in
            // direction 1.
            this.connectModeChoice.setNeighborIndex((byte) 0, (byte) 1);
            this.connectModeChoice.setNeighborIndex((byte) 1, (byte) 2);
        }
        // Hands the form to the screen and tags it with the type paint checks before drawing the
        // field corners.
        GameContext.screen.currentForm = this.form;
        GameContext.screen.currentForm.formType = -1610612735;
        // Clearing the reference means later code reaches this form only through
        // GameContext.screen.currentForm, and a later buildForms call would start a new UiForm.
        this.form = null;
    }

    static {
        // Runs once at class load. The version cache starts empty, so the first formatIpAddress
        // call builds it.
        LoginScreen.frameCounter = 2;
        LoginScreen.ipAddressCache = null;
    }
}
