/*
 * Draws and drives a single-line entry widget inside a UiForm. It shows an optional hint centred
 * to the left, a rounded box at offset boxX, and inside the box either text or a row of digit
 * tiles, chosen by state. The constructor fixes the height from the active font, and
 * setBoxGeometry sets the box size, widget width and scroll start that paint relies on. onEnter
 * checks form-specific neighbour fields and runs handleSelect, then on one key navigates and on
 * another opens the dialog or sends the request that the enclosing form type needs. paint keeps
 * per-frame state in scrollOffset and blinkState, so each repaint advances the scroll or flips the
 * blink.
 */
import javax.microedition.lcdui.Graphics;

public final class InputField extends FocusableWidget {
    /**
     * Computed once when the class loads: the system font height plus 2 pixels of padding. Later
     * changes to Game.fontHeight do not affect it.
     */
    private static byte defaultRowHeight = (byte)((Game.fontHeight + 2));
    /**
     * Mode 2 makes paint replace non-empty text with asterisks; other values leave the text
     * visible unless masked is set.
     */
    private byte maskMode = 0;
    private short cursorIndex = 0;
    private String hint;
    private String text;
    /**
     * Tile indices into the digit font, drawn left to right when state is 1.
     */
    private byte[] glyphs;
    /**
     * Masks the text independently of maskMode; either one is enough to show asterisks.
     */
    private boolean masked = false;
    /**
     * Horizontal offset of the box from posX; the hint is centred in the strip of this width to
     * the box's left.
     */
    private short boxX;
    private short boxWidth;
    /**
     * Extra x shift for text wider than the box; paint lowers it by 3 on every focused repaint.
     */
    private int scrollOffset;
    /**
     * Flipped on every repaint while the key-bind guide highlights this field, alternating the box
     * between two colours.
     */
    private boolean blinkState;

    /**
     * The height passed to the superclass is 0 and is then replaced: 16 with the bitmap font, else
     * defaultRowHeight. state picks what paint draws inside the box.
     */
    public InputField(byte kind, short x, short y, short reserved, short requestedHeight, UiForm layout, byte state, boolean editable) {
        super(kind, x, y, reserved, (short)0, layout);
        if(GameContext.useBitmapFont) {
            this.height = (short)16;
        } else {
            this.height = (short)defaultRowHeight;
        }

        this.state = state;
        this.visited = true;
    }

    public final void setMaskMode(byte mode) {
        this.maskMode = mode;
    }

    public final byte getMaskMode() {
        return this.maskMode;
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }

    public final String getHint() {
        return this.hint;
    }

    public final void setText(String text) {
        this.text = text;
    }

    /**
     * Text starts null, so setText must have been called first; paint's text branch has the same
     * need.
     */
    public final String getTrimmedText() {
        return this.text.trim();
    }

    public final void setCursorIndex(short index) {
        this.cursorIndex = index;
    }

    public final short getCursorIndex() {
        return this.cursorIndex;
    }

    /**
     * Stores the bytes from Util.toDigitBytes; paint uses each one as a tile index in the digit
     * font.
     */
    public final void setGlyphs(long value) {
        this.glyphs = Util.toDigitBytes(value);
    }

    public final short getBoxX() {
        return this.boxX;
    }

    /**
     * Width covers the box plus the 4-pixel gap paint leaves before it. For example, boxX 40 and
     * boxWidth 80 give width 124, and scrolling starts at 40, half the box.
     */
    public final void setBoxGeometry(short boxX, short boxWidth) {
        this.boxX = boxX;
        this.boxWidth = boxWidth;
        this.scrollOffset = boxWidth / 2;
        this.width = (short)(this.boxX + 4 + this.boxWidth);
    }

    public final void onEnter() {
        // The guide branch runs only while the packet handler is confirming, this field is
        // focused, and the current form has type -1509949439 or selected index 122. In that case
        // none of the normal handling below runs.
        if((GameContext.screen.currentForm.formType == -1509949439 || GameContext.screen.currentForm.selectedIndex == 122) && this.isFocused() && GamePacketHandler.getInstance().confirming) {
            Button2 button;
            if(Game.canvas.currentForm.formType == -1509949439) {
                // On the -1509949439 form the key binds are handled only while child 1's button
                // has index 0 selected.
                if((button = (Button2)GameContext.screen.currentForm.getChildren().elementAt(1)).getSelectedIndex() == 0) {
                    GamePacketHandler.getInstance().handleKeyBinds();
                }

            } else {
                if(Game.canvas.currentForm.selectedIndex == 122) {
                    GamePacketHandler.getInstance().handleHotkeyBind();
                }

            }
        } else {
            // Before the shared handling, some form types check specific sibling fields. When a
            // sibling is focused and key mask 196608 is pressed, the form switches selection to it
            // with a per-field code and redraws.
            switch(this.layout.formType) {
            case 720897:
                // On form 720897 the check is skipped for selected indices 19, 177 and 189.
                if(this.layout.selectedIndex != 19 && this.layout.selectedIndex != 177 && this.layout.selectedIndex != 189) {
                    InputField field = (InputField)this.layout.getChildren().elementAt(3);
                    if(field.focused && Game.isKeyPressed(196608)) {
                        GameContext.screen.currentForm.switchSelection(field, 3, null, 9);
                        Game.refreshView();
                    }
                }
                break;
            case 917505:
                switch(this.layout.selectedIndex) {
                case 29:
                    // Page 29 checks children 6 and 7 only when the player's mode is 0; page 31
                    // does the same for children 6 to 8 only in mode 2.
                    if(PlayerCharacter.getInstance().mode == 0) {
                        InputField field = (InputField)this.layout.getChildren().elementAt(6);
                        if(field.focused & Game.isKeyPressed(196608)) {
                            GameContext.screen.currentForm.switchSelection(field, 6, null, 9);
                            Game.refreshView();
                        }

                        field = (InputField)this.layout.getChildren().elementAt(7);
                        if(field.focused & Game.isKeyPressed(196608)) {
                            GameContext.screen.currentForm.switchSelection(field, 7, null, 10);
                            Game.refreshView();
                        }
                    }
                    break;
                case 30: {
                    InputField field = (InputField)this.layout.getChildren().elementAt(3);
                    if(field.focused & Game.isKeyPressed(196608)) {
                        GameContext.screen.currentForm.switchSelection(field, 3, null, 7);
                        Game.refreshView();
                    }

                    field = (InputField)this.layout.getChildren().elementAt(4);
                    if(field.focused & Game.isKeyPressed(196608)) {
                        GameContext.screen.currentForm.switchSelection(field, 4, null, 8);
                        Game.refreshView();
                    }
                    break;
                }
                case 31:
                    if(PlayerCharacter.getInstance().mode == 2) {
                        InputField field = (InputField)this.layout.getChildren().elementAt(6);
                        if(field.focused & Game.isKeyPressed(196608)) {
                            GameContext.screen.currentForm.switchSelection(field, 6, null, 10);
                            Game.refreshView();
                        }

                        field = (InputField)this.layout.getChildren().elementAt(7);
                        if(field.focused & Game.isKeyPressed(196608)) {
                            GameContext.screen.currentForm.switchSelection(field, 7, null, 11);
                            Game.refreshView();
                        }

                        field = (InputField)this.layout.getChildren().elementAt(8);
                        if(field.focused & Game.isKeyPressed(196608)) {
                            GameContext.screen.currentForm.switchSelection(field, 8, null, 12);
                            Game.refreshView();
                        }
                    }
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }

            // handleSelect runs after the sibling checks and before the key tests, on every
            // non-guide call.
            this.handleSelect();
            // Key mask 61440 is tested first, so when both masks are pressed the widget navigates
            // and no form action runs.
            if(Game.isKeyPressed(61440)) {
                this.navigate(this.layout);
            } else if(Game.isKeyPressed(196608)) {
                // Each action case returns once it acts. The 851973 and 917505 cases break when
                // their condition fails, so nothing opens. Unlisted form types open the generic
                // input form for this field's kind.
                switch(this.layout.formType) {
                case -1610612735:
                    LoginController.getInstance();
                    LoginController.sendPacket(this.layout);
                    return;
                case -1610612729:
                    AccountMenu.getInstance();
                    AccountMenu.confirmRegister(this.layout);
                    return;
                case -1610612728:
                    AccountMenu.getInstance();
                    AccountMenu.confirmBind(this.layout);
                    return;
                case -1610612720:
                    AccountMenu.getInstance();
                    AccountMenu.confirmUnbind(this.layout);
                    return;
                case -1610612717:
                    AccountMenu.getInstance();
                    AccountMenu.confirmPasswordChange(this.layout);
                    return;
                case -1610612712:
                    Draw.showAccountForm(this.layout, new byte[]{0, 1});
                    return;
                case 393221:
                    MailDraft.getInstance().onSelect(this.layout.formType);
                    Game.refreshView();
                    return;
                case 851973:
                    // The money form opens only while the trade stage is 0.
                    if(AnimationController.getInstance().tradeStage == 0) {
                        Draw.showMoneyForm(this.layout, new byte[]{this.kind}, PlayerCharacter.getInstance().pathGrid.openTime);
                        return;
                    }
                    break;
                case 917505:
                    // && binds tighter than ||, so this reads as (page 29 and mode 0) or (page 31
                    // and mode 2) or page 30, the same conditions as the sibling checks above.
                    if(this.layout.selectedIndex == 29 && PlayerCharacter.getInstance().mode == 0 || this.layout.selectedIndex == 31 && PlayerCharacter.getInstance().mode == 2 || this.layout.selectedIndex == 30) {
                        Draw.showInputForm(this.layout, new byte[]{this.kind});
                        return;
                    }
                    break;
                case 1376257:
                    ActionRouter.getInstance().dispatch(this, this.layout.formType);
                    // These two types mark the widget pending after starting their action.
                    this.pending = true;
                    return;
                case 2097157:
                    ShopHandler.getInstance();
                    ShopHandler.buildNameMenu(this);
                    this.pending = true;
                    return;
                default:
                    Draw.showInputForm(this.layout, new byte[]{this.kind});
                    return;
                }
            }

        }
    }

    /**
     * Paints in three layers: hint, box, then content, so later layers draw over earlier ones.
     */
    public final void paint(Graphics g) {
        int textColor;
        int boxColor;
        // The hint is drawn only when non-null and non-empty. It is centred in the boxX-wide
        // strip: (boxX - width) >> 1. For example, boxX 60 and a 24-pixel hint give x = posX + 18.
        if(this.hint != null && !"".equals(this.hint)) {
            if(GameContext.useBitmapFont) {
                // The -1610612735 form, the one onEnter sends to LoginController, gets bold
                // two-colour hint text; other forms use a single colour.
                if(Game.canvas.currentForm != null && Game.canvas.currentForm != null && Game.canvas.currentForm.formType == -1610612735) {
                    Draw.drawSmallTextBold(g, this.hint, this.posX + (this.boxX - TextMetrics.textWidth(this.hint, 12) >> 1), this.posY + (this.height - 12 >> 1) - 1, 16774059, 16767268, true);
                } else {
                    Util.drawSmallText(g, this.hint, this.posX + (this.boxX - TextMetrics.measureWidth(this.hint, 12) >> 1), this.posY + (this.height - 12 >> 1) - 1, 14802077);
                }
            } else if(Game.canvas.currentForm.formType == -1610612735) {
                Draw.drawOutlinedTextWithColor(g, this.hint, this.posX + (this.boxX - GameContext.font.stringWidth(this.hint) >> 1), this.posY + (this.height - GameContext.fontHeight >> 1), 131586, 16774059, 16702501);
            } else {
                Draw.drawColorText(g, this.hint, this.posX + (this.boxX - GameContext.font.stringWidth(this.hint) >> 1), this.posY + (this.height - GameContext.fontHeight >> 1), 14802077);
            }
        }

        // Base colours depend on whether the -1610612735 form is current.
        if(Game.canvas.currentForm != null && Game.canvas.currentForm.formType == -1610612735) {
            boxColor = 15849365;
            textColor = 4276282;
        } else {
            boxColor = 16640191;
            textColor = 3825267;
        }

        if(this.layout.focusedItem == this) {
            // In scene 3 with screen mode 0 the focused box uses the -1610612735 pair reversed:
            // dark box, light text.
            if(GameContext.getScene() == 3 && GameContext.screen.screenMode == 0) {
                boxColor = 4276282;
                textColor = 15849365;
            } else {
                boxColor = 15318912;
                textColor = 3825267;
            }
        }

        if(Game.canvas.currentForm != null && Game.canvas.currentForm.formType == -1610612735) {
            // Three rounded rectangles, each 1 pixel smaller per side, give a two-ring border
            // around an inner fill. The corner arc is height / 2 + 1, 9 for height 16, so the ends
            // come out rounded.
            Util.fillRoundRect(g, this.posX + 4 + this.boxX - 3, this.posY - 3, this.boxWidth + 6, this.height + 6, this.height / 2 + 1, this.height / 2 + 1, 4276282);
            Util.fillRoundRect(g, this.posX + 4 + this.boxX - 2, this.posY - 2, this.boxWidth + 4, this.height + 4, this.height / 2 + 1, this.height / 2 + 1, 16777215);
            Util.fillRoundRect(g, this.posX + 4 + this.boxX - 1, this.posY - 1, this.boxWidth + 2, this.height + 2, this.height / 2 + 1, this.height / 2 + 1, 6058866);
        } else if(Game.canvas.currentForm.formType == -1509949439 || Game.canvas.currentForm.selectedIndex == 122) {
            // while the guide is active the focused box blinks between two colours
            if(this.isFocused() && GamePacketHandler.getInstance().confirming) {
                if(Game.canvas.currentForm.formType == -1509949439) {
                    // If that button's index is not 0 during confirming, no box is filled at all
                    // on this frame.
                    if(((Button2)GameContext.screen.currentForm.getChildren().elementAt(1)).getSelectedIndex() == 0) {
                        // The colour alternates once per repaint, so the blink rate follows the
                        // redraw rate.
                        if(this.blinkState) {
                            Util.fillRoundRect(g, this.posX + 4 + this.boxX, this.posY, this.boxWidth, this.height, this.height / 2 + 1, this.height / 2 + 1, 16640191);
                            this.blinkState = false;
                        } else {
                            Util.fillRoundRect(g, this.posX + 4 + this.boxX, this.posY, this.boxWidth, this.height, this.height / 2 + 1, this.height / 2 + 1, 15318912);
                            this.blinkState = true;
                        }
                    }
                } else if(Game.canvas.currentForm.selectedIndex == 122) {
                    if(this.blinkState) {
                        Util.fillRoundRect(g, this.posX + 4 + this.boxX, this.posY, this.boxWidth, this.height, this.height / 2 + 1, this.height / 2 + 1, 16640191);
                        this.blinkState = false;
                    } else {
                        Util.fillRoundRect(g, this.posX + 4 + this.boxX, this.posY, this.boxWidth, this.height, this.height / 2 + 1, this.height / 2 + 1, 15318912);
                        this.blinkState = true;
                    }
                }
            } else {
                Util.fillRoundRect(g, this.posX + 4 + this.boxX, this.posY, this.boxWidth, this.height, this.height / 2 + 1, this.height / 2 + 1, boxColor);
            }
        } else {
            Util.fillRoundRect(g, this.posX + 4 + this.boxX, this.posY, this.boxWidth, this.height, this.height / 2 + 1, this.height / 2 + 1, boxColor);
        }

        int textWidth;
        int saveClipX;
        int saveClipY;
        int saveClipW;
        int saveClipH;
        // State 0 draws text and state 1 draws digit tiles; any other state leaves the box empty.
        switch(this.state) {
        case 0:
            String displayText = this.text;
            // Masking always shows exactly six asterisks, whatever the length, while empty text
            // stays empty.
            if(this.maskMode == 2 && displayText.length() > 0) {
                displayText = "******";
            } else if(this.masked && displayText.length() > 0) {
                displayText = "******";
            }

            if(GameContext.useBitmapFont) {
                textWidth = TextMetrics.measureWidth(displayText, 12);
            } else {
                textWidth = Game.font.stringWidth(displayText);
            }

            // Text narrower than the box is centred after a 2-pixel inset. For example, boxWidth
            // 80 and textWidth 30 put it 25 pixels further right.
            if(textWidth < this.boxWidth) {
                if(GameContext.useBitmapFont) {
                    Util.drawSmallText(g, displayText, this.posX + 4 + this.boxX + 2 + (this.boxWidth - textWidth >> 1), this.posY + (this.height - 12 >> 1) - 1, textColor);
                } else {
                    Draw.drawColorText(g, displayText, this.posX + 4 + this.boxX + 2 + (this.boxWidth - textWidth >> 1), this.posY + (this.height - GameContext.fontHeight >> 1), textColor);
                }
            } else {
                // The caller's clip is saved here and restored after drawing, so the narrowed clip
                // below does not leak into later painting.
                saveClipX = g.getClipX();
                saveClipY = g.getClipY();
                saveClipW = g.getClipWidth();
                saveClipH = g.getClipHeight();
                short limit = this.boxWidth;
                int endX;
                if(GameContext.useBitmapFont) {
                    endX = this.posX + 4 + this.boxX + 2 + TextMetrics.measureWidth(displayText, 12);
                } else {
                    endX = this.posX + 4 + this.boxX + 2 + Game.font.stringWidth(displayText);
                }

                // endX, the absolute right end of the text, is compared with boxWidth. Only when
                // it is larger is the clip narrowed and the text scrolled.
                if(endX > limit) {
                    // Clips 2 pixels in from the box's left edge and 4 pixels narrower than the
                    // box.
                    g.setClip(this.posX + 4 + this.boxX + 2, this.posY, this.boxWidth - 4, this.height);
                    // scroll the overflowing text leftwards while focused, restarting once it has left the box
                    if(this.focused) {
                        // For example, with boxWidth 80 the offset starts at 40. With 100-pixel
                        // text it reaches -101 after 47 focused frames, which makes the end 0 or
                        // less, so it jumps back to 80 and the text re-enters from the right.
                        this.scrollOffset -= 3;
                        int scrolledEnd;
                        if(GameContext.useBitmapFont) {
                            scrolledEnd = this.scrollOffset + TextMetrics.measureWidth(displayText, 12);
                        } else {
                            scrolledEnd = this.scrollOffset + Game.font.stringWidth(displayText);
                        }

                        if(scrolledEnd <= 0) {
                            this.scrollOffset = limit;
                        }
                    }
                }

                if(GameContext.useBitmapFont) {
                    // Unfocused text is drawn left-aligned. scrollOffset is kept, so scrolling
                    // resumes where it stopped when focus returns.
                    Util.drawSmallText(g, displayText, this.posX + 4 + this.boxX + 2 + (this.focused?this.scrollOffset:0), this.posY + (this.height - 12 >> 1) - 1, textColor);
                } else {
                    Draw.drawColorText(g, displayText, this.posX + 4 + this.boxX + 2 + (this.focused?this.scrollOffset:0), this.posY + (this.height - GameContext.fontHeight >> 1), textColor);
                }

                g.setClip(saveClipX, saveClipY, saveClipW, saveClipH);
            }
            break;
        case 1:
            if(this.glyphs != null && this.glyphs.length > 0) {
                // The tile row is centred on the box's midpoint. For example, 3 tiles 8 pixels
                // wide start 12 pixels left of it, with no 2-pixel inset.
                int iconX = this.posX + 4 + this.boxX + (this.boxWidth >> 1) - (this.glyphs.length * Assets.getInstance().digitFont.tileWidth >> 1);
                int iconY = this.posY + (this.height - Assets.getInstance().digitFont.tileHeight >> 1);

                for(int glyphIndex = 0; glyphIndex < this.glyphs.length; ++glyphIndex) {
                    Assets.getInstance().digitFont.drawTile(g, iconX + glyphIndex * Assets.getInstance().digitFont.tileWidth, iconY, this.glyphs[glyphIndex]);
                }
            }
        // State 1 falls through into this empty default, which has no effect.
        default:
        }

        return;
    }

    public final void setMasked(boolean masked) {
        this.masked = masked;
    }

    static {
        // built at class load but never stored
        String[] modeNames = new String[]{"\u4efb\u610f", "\u6570\u5b57", "\u5bc6\u7801"};
        // Index 2 holds "abc2" and index 9 "wxyz9", so from index 2 on, each entry ends with its
        // own index digit.
        String[] keyLabels = new String[]{"0", "1,.+_)(*&^%$#@", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    }
}
