/*
 * Builds and runs a centered pop-up list of text rows, each with a label, an int id and a byte
 * kind kept in three parallel arrays. Each add or remove re-runs layout(), which sizes the rows
 * from the widest label and centers a new BorderWidget frame. While NpcManager has an npcMenu and
 * there are more than five rows, paint, the key handlers and handlePointer all use the same
 * five-row window around the selection, and a ScrollBar follows it. On confirm, handleKey first
 * changes the form history according to the row's kind, then passes the row's id to a handler
 * chosen by the owner's form type, or sends it to the server as a packet.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuBuilder {
    /**
     * Shared by every instance and overwritten for each row in drawItems just before its label is
     * drawn, so its value only holds for the row being painted.
     */
    private static int textColor;
    private short menuX;
    private short menuY;
    private short menuWidth;
    private short menuHeight;
    private short itemWidth;
    private short itemHeight;
    /**
     * Rebuilt by every layout() call, so it always matches the latest item count; handlePointer
     * uses its bounds to tell taps inside the menu from taps outside it.
     */
    private BorderWidget popupFrame;
    /**
     * The widget that opened the menu; its pending flag, listener, layout and index are all read
     * or changed when a row is confirmed or the menu is cancelled.
     */
    private FocusableWidget owner;
    /**
     * -1 means the menu is centered vertically; any other value is used as menuY instead.
     */
    private short fixedY = -1;
    /**
     * Created only by addItems, and only when an npcMenu is open and there are more than five
     * labels; otherwise it stays null and the scroll handling is skipped.
     */
    private ScrollBar scrollBar;
    /**
     * labels, ids and kinds are parallel: add and remove always change all three at the same
     * index, so entry i of each describes row i.
     */
    private String[] labels;
    private int[] ids;
    private byte[] kinds;
    /**
     * Absolute index into labels. Because it is a byte, the menu can only address indexes up to
     * 127.
     */
    private byte selectedIndex = 0;

    public MenuBuilder(final FocusableWidget widget) {
        this.labels = new String[0];
        this.ids = new int[0];
        this.kinds = new byte[0];
        this.owner = widget;
    }

    /**
     * Recomputes all geometry from the current labels. Every row is 4 pixels of padding plus 21
     * wider than the widest label, and NPC menus add room for a quest-mark icon. The height is
     * rows times itemHeight, plus a 2-pixel gap between rows, plus 4 pixels of padding top and
     * bottom. With 3 rows and itemHeight 21, that is 63 + 4 + 8 = 75.
     */
    private void layout() {
        if (NpcManager.getInstance().npcMenu != null) {
            // The icon width comes from iconKind3; drawItems shifts every NPC quest mark left by
            // this same width.
            this.itemWidth = (short) (this.maxLabelWidth() + 4 + Assets2.getInstance().iconKind3.tileWidth + 21);
        } else {
            this.itemWidth = (short) (this.maxLabelWidth() + 4 + 21);
        }
        if (GameContext.useBitmapFont) {
            this.itemHeight = 21;
        } else {
            // The system font row is the font height plus 3, which leaves space above and below
            // the text.
            this.itemHeight = (short) (GameCanvas.fontHeight + 2 + 1);
        }
        if (NpcManager.getInstance().npcMenu != null) {
            if (this.labels.length <= 5) {
                this.menuHeight = (short) (this.labels.length * this.itemHeight + (this.labels.length - 1 << 1) + 8);
                this.menuWidth = (short) (this.itemWidth + 8);
            } else {
                // More than five NPC rows: the frame holds exactly five rows (4 gaps × 2 = 8, plus
                // 8 of padding). It is 6 pixels wider to fit the scroll bar that addItems places
                // at the right edge.
                this.menuHeight = (short) (5 * this.itemHeight + 8 + 8);
                this.menuWidth = (short) (this.itemWidth + 8 + 6);
            }
        } else {
            // If every item has been removed, this comes to 0 - 2 + 8 = 6, a frame holding no
            // rows.
            this.menuHeight = (short) (this.labels.length * this.itemHeight + (this.labels.length - 1 << 1) + 8);
            this.menuWidth = (short) (this.itemWidth + 8);
        }
        // Shifts bind more loosely than minus, so this is (screenWidth - menuWidth) / 2, which
        // centers the frame.
        this.menuX = (short) (GameCanvas.screenWidth - this.menuWidth >> 1);
        this.menuY = (short) (GameCanvas.screenHeight - this.menuHeight >> 1);
        if (this.fixedY != -1) {
            this.menuY = this.fixedY;
        }
        this.popupFrame = new BorderWidget((byte) (-1), this.menuX, this.menuY, this.menuWidth, this.menuHeight, null, (byte)1);
    }

    /**
     * The frame is drawn first so the rows land on top of it. Beyond five NPC rows, only five are
     * drawn: the first five while the selection is in rows 0–2, the last five once it is within
     * three of the end, and otherwise the rows from two above it to two below it.
     */
    public final void paint(final Graphics graphics) {
        this.popupFrame.paint(graphics);
        if (NpcManager.getInstance().npcMenu != null) {
            if (this.labels.length <= 5) {
                this.drawItems(graphics, 0, this.labels.length, false);
            } else if (this.selectedIndex <= 2) {
                this.drawItems(graphics, 0, 5, false);
            } else if (this.selectedIndex >= this.labels.length - 3) {
                this.drawItems(graphics, this.labels.length - 5, this.labels.length, true);
            } else {
                this.drawItems(graphics, this.selectedIndex - 2, this.selectedIndex - 2 + 5, true);
            }
        } else {
            this.drawItems(graphics, 0, this.labels.length, false);
        }
        if (this.scrollBar != null) {
            this.scrollBar.paint(graphics);
        }
    }

    // When windowed, rows are placed relative to start instead of their absolute index
    private void drawItems(final Graphics graphics, final int start, final int end, final boolean windowed) {
        // Only the first matching class-change item gets the guide highlight
        int pipeX = -1;
        // Each row sits at menuY + 4 + (itemHeight + 2) × row. It is an outer rounded rectangle,
        // then a gradient 1 pixel inside it, then a second gradient 2 pixels inside whose colours,
        // and the text colour, depend on whether the row is selected.
        for (int i = start; i < end; ++i) {
            Draw.fillRoundRect(graphics, this.menuX + 4, this.menuY + 4 + (2 + this.itemHeight) * (windowed ? (i - start) : i), this.itemWidth, this.itemHeight, this.itemHeight / 5, this.itemHeight / 5, 7303799);
            Draw.fillGradientRoundRect(graphics, this.menuX + 4 + 1, this.menuY + 4 + (2 + this.itemHeight) * (windowed ? (i - start) : i) + 1, this.itemWidth - 2, this.itemHeight - 2, this.itemHeight / 5, this.itemHeight / 5, 16645631, 14211556);
            if (this.selectedIndex == i) {
                Draw.fillGradientRoundRect(graphics, this.menuX + 4 + 2, this.menuY + 4 + (2 + this.itemHeight) * (windowed ? (i - start) : i) + 2, this.itemWidth - 4, this.itemHeight - 4, this.itemHeight / 5, this.itemHeight / 5, 8802362, 5318166);
                textColor = 16775873;
            } else {
                Draw.fillGradientRoundRect(graphics, this.menuX + 4 + 2, this.menuY + 4 + (2 + this.itemHeight) * (windowed ? (i - start) : i) + 2, this.itemWidth - 4, this.itemHeight - 4, this.itemHeight / 5, this.itemHeight / 5, 15129005, 12630426);
                textColor = 5981992;
            }
            // The guide outline is drawn only when GameContext.frameTick is a multiple of 4, so it
            // blinks. The rows it marks are picked by id for guide commands 1 and 3, and by label
            // text for commands 5 to 8.
            if ((NewbieGuide.getInstance().getCommand() == 1 || NewbieGuide.getInstance().getCommand() == 3) && NewbieGuide.getInstance().getState() == 1 && this.ids[i] == 1114369 && GameContext.frameTick % 4 == 0) {
                Draw.drawNestedRect(graphics, this.menuX + 4 - 2, this.menuY + 4 + (2 + this.itemHeight) * (windowed ? (i - start) : i) - 2, this.itemWidth + 4, this.itemHeight + 4, NewbieGuide.colors);
            }
            if (NewbieGuide.getInstance().getCommand() == 5 && NewbieGuide.getInstance().getState() == 3 && this.labels[i].indexOf("寻路") != -1 && GameContext.frameTick % 4 == 0) {
                Draw.drawNestedRect(graphics, this.menuX + 4 - 2, this.menuY + 4 + (2 + this.itemHeight) * (windowed ? (i - start) : i) - 2, this.itemWidth + 4, this.itemHeight + 4, NewbieGuide.colors);
            }
            if (NewbieGuide.getInstance().getCommand() == 6 && NewbieGuide.getInstance().getState() == 1 && this.labels[i].indexOf("简单难度") != -1 && GameContext.frameTick % 4 == 0) {
                Draw.drawNestedRect(graphics, this.menuX + 4 - 2, this.menuY + 4 + (2 + this.itemHeight) * (windowed ? (i - start) : i) - 2, this.itemWidth + 4, this.itemHeight + 4, NewbieGuide.colors);
            }
            if (NewbieGuide.getInstance().getCommand() == 7 && NewbieGuide.getInstance().getState() == 1 && this.labels[i].equals("治疗") && GameContext.frameTick % 4 == 0) {
                Draw.drawNestedRect(graphics, this.menuX + 4 - 2, this.menuY + 4 + (2 + this.itemHeight) * (windowed ? (i - start) : i) - 2, this.itemWidth + 4, this.itemHeight + 4, NewbieGuide.colors);
            }
            if (NewbieGuide.getInstance().getCommand() == 8 && NewbieGuide.getInstance().getState() == 2 && this.labels[i].equals("传送") && GameContext.frameTick % 4 == 0) {
                Draw.drawNestedRect(graphics, this.menuX + 4 - 2, this.menuY + 4 + (2 + this.itemHeight) * (windowed ? (i - start) : i) - 2, this.itemWidth + 4, this.itemHeight + 4, NewbieGuide.colors);
            }
            // Rows whose label contains "转职" but not "介绍" qualify here. pipeX records the first
            // such row, so later matches are skipped. The outline height is (itemHeight + 4) << 1,
            // which doubles it and covers the row below as well.
            if (NewbieGuide.getInstance().getCommand() == 10 && NewbieGuide.getInstance().getState() == 1 && this.labels[i].indexOf("转职") != -1 && this.labels[i].indexOf("介绍") == -1 && pipeX == -1) {
                pipeX = i;
                if (GameContext.frameTick % 4 == 0) {
                    Draw.drawNestedRect(graphics, this.menuX + 4 - 2, this.menuY + 4 + (2 + this.itemHeight) * (windowed ? (i - start) : i) - 2, this.itemWidth + 4, this.itemHeight + 4 << 1, NewbieGuide.colors);
                }
            }
            // Two tiles of the corner sprite trim each row: one at its bottom-left and one at its
            // top-right, with 0 and 3 as the last drawTile argument.
            Assets.getInstance().cornerSprite.drawTile(graphics, this.menuX + 4, this.menuY + 4 + (2 + this.itemHeight) * (windowed ? (i - start) : i) + this.itemHeight - Assets.getInstance().cornerSprite.tileHeight, 0, 0);
            Assets.getInstance().cornerSprite.drawTile(graphics, this.menuX + 4 + this.itemWidth - Assets.getInstance().cornerSprite.tileWidth, this.menuY + 4 + (2 + this.itemHeight) * (windowed ? (i - start) : i), 0, 3);
            if (GameContext.useBitmapFont) {
                Draw.drawCenteredSmallText(graphics, this.labels[i], this.menuX + 4, this.menuY + 4 + (2 + this.itemHeight) * (windowed ? (i - start) : i) - 1, this.itemWidth, this.itemHeight, textColor);
                if (NpcManager.getInstance().npcMenu != null && MapLayer.getInstance().menuStates[i] != 0) {
                    // The icon's right edge meets the left edge of the centered label. The label's
                    // left edge is (itemWidth - textWidth) / 2 from the row start, and the
                    // iconKind3 width is subtracted from that. Because the enclosing test already
                    // requires a nonzero state, the conditional always takes the icon width.
                    final int iconX = this.menuX + 4 + (this.itemWidth - TextMetrics.textWidth(this.labels[i], 12) >> 1) - ((MapLayer.getInstance().menuStates[i] != 0) ? Assets2.getInstance().iconKind3.tileWidth : 0);
                    // Vertically centred on the row using iconKind4's height; all four icon kinds
                    // are placed with this one position.
                    final int iconY = this.menuY + 4 + (2 + this.itemHeight) * (windowed ? (i - start) : i) - 1 + (this.itemHeight - Assets2.getInstance().iconKind4.tileHeight >> 1);
                    // menuStates is indexed by the absolute row i, not the window position. States
                    // 1–3 cycle through three frames using frameTick % 3, while state 4 always
                    // shows frame 0.
                    if (MapLayer.getInstance().menuStates[i] == 1) {
                        Assets2.getInstance().iconKind1.drawTile(graphics, iconX, iconY, GameContext.frameTick % 3);
                    } else if (MapLayer.getInstance().menuStates[i] == 2) {
                        Assets2.getInstance().iconKind2.drawTile(graphics, iconX, iconY, GameContext.frameTick % 3);
                    } else if (MapLayer.getInstance().menuStates[i] == 3) {
                        Assets2.getInstance().iconKind3.drawTile(graphics, iconX, iconY, GameContext.frameTick % 3);
                    } else if (MapLayer.getInstance().menuStates[i] == 4) {
                        Assets2.getInstance().iconKind4.drawTile(graphics, iconX, iconY, 0);
                    }
                }
            } else {
                Draw.drawCenteredText(graphics, this.labels[i], this.menuX + 4 + 1, this.menuY + 4 + (2 + this.itemHeight) * (windowed ? (i - start) : i) + 1, this.itemWidth, this.itemHeight, textColor);
                if (NpcManager.getInstance().npcMenu != null && MapLayer.getInstance().menuStates[i] != 0) {
                    // The system-font branch repeats the bitmap-font placement, but measures with
                    // GameCanvas.font and is offset by 1 pixel to match how the label is drawn.
                    final int iconX = this.menuX + 4 + 1 + (this.itemWidth - GameCanvas.font.stringWidth(this.labels[i]) >> 1) - ((MapLayer.getInstance().menuStates[i] != 0) ? Assets2.getInstance().iconKind3.tileWidth : 0);
                    final int iconY = this.menuY + 4 + (2 + this.itemHeight) * (windowed ? (i - start) : i) - 1 + (this.itemHeight - Assets2.getInstance().iconKind4.tileHeight >> 1);
                    if (MapLayer.getInstance().menuStates[i] == 1) {
                        Assets2.getInstance().iconKind1.drawTile(graphics, iconX, iconY, GameContext.frameTick % 3);
                    } else if (MapLayer.getInstance().menuStates[i] == 2) {
                        Assets2.getInstance().iconKind2.drawTile(graphics, iconX, iconY, GameContext.frameTick % 3);
                    } else if (MapLayer.getInstance().menuStates[i] == 3) {
                        Assets2.getInstance().iconKind3.drawTile(graphics, iconX, iconY, GameContext.frameTick % 3);
                    } else if (MapLayer.getInstance().menuStates[i] == 4) {
                        Assets2.getInstance().iconKind4.drawTile(graphics, iconX, iconY, 0);
                    }
                }
            }
        }
    }

    public final String[] getLabels() {
        return this.labels;
    }

    public final byte getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void setSelectedIndex(final byte selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Wraps from the last row to 0. For a scrolled NPC menu of 8 rows, selecting rows 3, 4 and 5
     * sets the scroll position to 1, 2 and 3 (row − 2). Rows 6 and 7 leave it at 3, which is
     * already the last window, and wrapping to 0 resets it. This keeps the bar matched to the
     * window that paint draws.
     */
    public final void selectNext() {
        ++this.selectedIndex;
        if (this.selectedIndex > this.labels.length - 1) {
            this.selectedIndex = 0;
        }
        if (NpcManager.getInstance().npcMenu != null && this.labels.length > 5 && this.scrollBar != null) {
            if (this.selectedIndex == 0) {
                this.scrollBar.setScrollPos((short) 0);
            } else if (this.selectedIndex > 2 && this.selectedIndex <= this.labels.length - 3) {
                this.scrollBar.setScrollPos((short) (this.selectedIndex - 2));
            }
        }
    }

    /**
     * Wraps from 0 to the last row and jumps the bar to the final window, which is length − 5.
     * Moving up through rows 4, 3 and 2 of an 8-row menu gives positions 2, 1 and 0. Rows above
     * the middle band keep the current position, because the window does not move there.
     */
    public final void selectPrevious() {
        --this.selectedIndex;
        if (this.selectedIndex < 0) {
            this.selectedIndex = (byte) (this.labels.length - 1);
        }
        if (NpcManager.getInstance().npcMenu != null && this.labels.length > 5 && this.scrollBar != null) {
            if (this.selectedIndex == (byte) (this.labels.length - 1)) {
                this.scrollBar.setScrollPos((short) (this.labels.length - 5));
            } else if (this.selectedIndex >= 2 && this.selectedIndex < this.labels.length - 3) {
                this.scrollBar.setScrollPos((short) (this.selectedIndex - 2));
            }
        }
    }

    /**
     * Measures with the same font that drawItems uses: size-12 TextMetrics for the bitmap font,
     * otherwise GameCanvas.font. Without this match, labels could overflow their rows. Returns 0
     * when there are no labels.
     */
    private int maxLabelWidth() {
        int maxWidth = 0;
        for (int i = 0, textWidth = 0; i < this.labels.length; ++i) {
            if (GameContext.useBitmapFont) {
                textWidth = TextMetrics.textWidth(this.labels[i], 12);
            } else {
                textWidth = GameCanvas.font.stringWidth(this.labels[i]);
            }
            if (textWidth > maxWidth) {
                maxWidth = textWidth;
            }
        }
        return maxWidth;
    }

    /**
     * Indexes ids with the current selection, so on an empty menu the array access throws.
     */
    public final int getSelectedId() {
        return this.ids[this.selectedIndex];
    }

    public final int[] getIds() {
        return this.ids;
    }

    /**
     * Null or empty labels are skipped without any change, so ids and kinds stay aligned with
     * labels. Every accepted item triggers a full layout, which also rebuilds popupFrame.
     */
    public final void addItemWithKind(final String s, final int n, final byte n2) {
        if (s != null && !s.equals("")) {
            this.labels = Draw.insertString(this.labels, this.labels.length, s);
            this.ids = Draw.insertInt(this.ids, this.ids.length, n);
            this.kinds = Draw.insertByte(this.kinds, this.kinds.length, n2);
            this.layout();
        }
    }

    public final void addItem(final String s, final int n) {
        if (s != null && !s.equals("")) {
            this.labels = Draw.insertString(this.labels, this.labels.length, s);
            this.ids = Draw.insertInt(this.ids, this.ids.length, n);
            // Kind 3 matches none of the history cases in handleKey, so items added this way leave
            // the form history untouched.
            this.kinds = Draw.insertByte(this.kinds, this.kinds.length, (byte) 3);
            this.layout();
        }
    }

    /**
     * Does nothing if the two arrays differ in length. The scroll bar is created here, after all
     * items are in, so its position and height use the final frame geometry. It spans all labels
     * with five visible and starts at the top. It is never created a second time.
     */
    public final void addItems(final String[] array, final int[] array2) {
        if (array.length != array2.length) {
            return;
        }
        for (int i = 0; i < array.length; ++i) {
            this.addItemWithKind(array[i], array2[i], (byte) 3);
        }
        if (NpcManager.getInstance().npcMenu != null && this.labels.length > 5 && this.scrollBar == null) {
            this.scrollBar = new ScrollBar((short) (this.menuX + this.menuWidth - 7), (short) (this.menuY + 2), (short) 1, (short) (this.menuHeight - 4), null);
            this.scrollBar.setRange((short) this.labels.length, (short) 5);
            this.scrollBar.setScrollPos((short) 0);
        }
    }

    /**
     * Either array being null, or a length mismatch between labels and ids, stops the call before
     * anything is added. The kinds array is indexed alongside them.
     */
    public final void addItemsWithKinds(final String[] array, final int[] array2, final byte[] array3) {
        if (array == null || array2 == null || array.length != array2.length) {
            return;
        }
        for (int i = 0; i < array.length; ++i) {
            this.addItemWithKind(array[i], array2[i], array3[i]);
        }
    }

    /**
     * Indexes outside the current range are ignored. A removal relayouts the menu but does not
     * change selectedIndex or the scroll bar.
     */
    public final void removeItem(final int n) {
        if (n >= 0 && n <= this.labels.length - 1) {
            this.labels = Draw.removeString(this.labels, n);
            this.ids = Draw.removeInt(this.ids, n);
            this.kinds = Draw.removeByte(this.kinds, n);
            this.layout();
        }
    }

    /**
     * The key checks run in order and only the first match acts: 4096 moves up, 8192 moves down,
     * and 196608 confirms the selected row. Otherwise 262144 cancels.
     */
    public final void handleKey() {
        if (GameCanvas.isKeyPressed(4096)) {
            this.selectPrevious();
            return;
        }
        if (GameCanvas.isKeyPressed(8192)) {
            this.selectNext();
            return;
        }
        if (GameCanvas.isKeyPressed(196608)) {
            // Clearing pending comes first, so the owner no longer counts as waiting on this menu
            // while the chosen handler runs.
            this.owner.pending = false;
            // The item's kind decides how the form history changes before the action runs
            switch (this.kinds[this.selectedIndex]) {
                case 0:
                    // Kind 0 clears the saved history and the current form stack, and clears the
                    // waiting-for-reply flag.
                    GameCanvas.formState.formHistory.removeAllElements();
                    GameContext.screen.formStack.removeAllElements();
                    GameContext.waitingReply = false;
                    break;
                case 1:
                    if (GameContext.screen.formStack.size() > 0) {
                        // Kind 1 saves a {formType, selectedIndex} pair. When the screen has
                        // stacked forms, the pair comes from the first one, is added to the
                        // screen's own formHistory, and the stack is emptied. Otherwise it comes
                        // from the current form and goes to formState's history.
                        GameContext.screen.formHistory.addElement(new int[]{((UiForm) GameContext.screen.formStack.elementAt(0)).formType, ((UiForm) GameContext.screen.formStack.elementAt(0)).selectedIndex});
                        GameContext.screen.formStack.removeAllElements();
                        break;
                    }
                    if (GameCanvas.formState.currentForm != null) {
                        GameCanvas.formState.formHistory.addElement(new int[]{GameCanvas.formState.currentForm.formType, GameCanvas.formState.currentForm.selectedIndex});
                        break;
                    }
                    break;
                case 2:
                    pushForm();
                    break;
                case 5:
                    // Kind 5 keeps only the oldest history entry, and kind 6 drops the newest one;
                    // both do nothing when there is nothing to remove.
                    while (GameCanvas.formState.formHistory.size() > 1) {
                        GameCanvas.formState.formHistory.removeElementAt(GameCanvas.formState.formHistory.size() - 1);
                    }
                    break;
                case 6:
                    if (GameCanvas.formState.formHistory.size() > 0) {
                        GameCanvas.formState.formHistory.removeElementAt(GameCanvas.formState.formHistory.size() - 1);
                        break;
                    }
                    break;
            }
            // Read after the history step, so a handler runs with the history already changed for
            // this item.
            final int formType = this.owner.layout.formType;
            // The selected id goes to the handler of the owner's form type
            switch (formType) {
                case -1879048191:
                    PackController.getInstance().handleItemAction(this.owner.layout, this.ids[this.selectedIndex]);
                    return;
                case 786433:
                    ItemMenuHandler.getInstance();
                    ItemMenuHandler.onMenuAction(this.owner, this.ids[this.selectedIndex]);
                    return;
                case -1610612733:
                    ((ScrollableList) this.owner).onCommand(this.ids[this.selectedIndex]);
                    return;
                case -1509949439: {
                    final Button2 control;
                    // The owner's second layout child is a Button2; when its selection is 0 the id
                    // is treated as a skill tip, and otherwise it goes to the list as a command.
                    if ((control = (Button2) this.owner.layout.getChildren().elementAt(1)).getSelectedIndex() == 0) {
                        GamePacketHandler.getInstance().handleSkillTip(this.ids[this.selectedIndex]);
                        return;
                    }
                    ((ScrollableList) this.owner).onCommand(this.ids[this.selectedIndex]);
                    return;
                }
                case -1342177275:
                case 393217:
                case 393221:
                    MailDraft.getInstance().handleAction(this.ids[this.selectedIndex]);
                    return;
                case -1308622847:
                case 1507329:
                    GamePacketHandler.getInstance().handleSkillTip(this.ids[this.selectedIndex]);
                    return;
                case -536870910:
                case 720897:
                case 720898:
                    MarketActionHandler.getInstance().onAction(this.ids[this.selectedIndex]);
                    return;
                case -268435451:
                case 851973:
                    AnimationController.getInstance().handleSlotAction(this.owner, this.ids[this.selectedIndex]);
                    return;
                case -251658238:
                case 983809:
                case 983811:
                case 983813:
                    MessageHandler.getInstance().handleMenuClick(this.owner, this.ids[this.selectedIndex]);
                    return;
                case -218103807:
                    ChatInput.instance.handleCommand(this.ids[this.selectedIndex], this.owner);
                    return;
                case -201326591:
                case -201326331:
                    ShopController.getInstance();
                    ShopController.onMenuAction(this.ids[this.selectedIndex], this.owner);
                    return;
                case -184549375:
                    ExchangeManager.getInstance().onCommand(this.ids[this.selectedIndex], this.owner.layout);
                    return;
                case 196618:
                    MenuManager.getInstance();
                    MenuManager.runMenuAction(this.ids[this.selectedIndex], this.owner);
                    return;
                case 196640:
                    TileMap2D.getInstance();
                    TileMap2D.onMenuAction(this.ids[this.selectedIndex]);
                    return;
                case 262157:
                    // The same form type goes to different handlers depending on the layout's
                    // selectedIndex: 85 uses MessageHandler, anything else uses ProfileForm.
                    if (this.owner.layout.selectedIndex == 85) {
                        MessageHandler.getInstance().handleMenuClick(this.owner, this.ids[this.selectedIndex]);
                        return;
                    }
                    ProfileForm.getInstance().dispatchAction(this.owner.layout, this.ids[this.selectedIndex]);
                    return;
                case 262401:
                case 458764:
                    NameMenu.getInstance();
                    NameMenu.runCommand(this.ids[this.selectedIndex], this.owner);
                    return;
                case 327689:
                    ChatInput.handleForm(this.ids[this.selectedIndex], this.owner.layout);
                    return;
                case 458753:
                    NameMenu.getInstance();
                    NameMenu.runCommand(this.ids[this.selectedIndex]);
                    return;
                case 589837:
                case 589838:
                case 589841:
                case 589845:
                case 1310726:
                case 1310729:
                case 1310730:
                    PackController.getInstance();
                    PackController.handleCraftAction(this.owner, this.ids[this.selectedIndex]);
                    return;
                case 589856:
                case 589857:
                case 589858:
                case 589859:
                case 589860:
                case 1048600:
                    PackController.getInstance().handleItemCommand(this.ids[this.selectedIndex]);
                    return;
                case 917505:
                    TeamController.getInstance();
                    TeamController.dispatchRequest(this.ids[this.selectedIndex]);
                    return;
                case 983301:
                    MessageHandler.getInstance();
                    MessageHandler.handleSacrificeDialog(this.owner, this.ids[this.selectedIndex]);
                    return;
                case 983553:
                    MessageHandler.getInstance();
                    MessageHandler.handleItemAction(this.owner, this.ids[this.selectedIndex]);
                    return;
                case 1114113:
                case 1114114:
                    TaskMenu.getInstance();
                    TaskMenu.dispatchAction(this.owner, this.ids[this.selectedIndex]);
                    return;
                case 1114120:
                case 1114121:
                    TaskMenu.getInstance();
                    TaskMenu.sendTaskCommand(this.owner, this.ids[this.selectedIndex]);
                    return;
                case 1310721:
                    ItemActionHandler.getInstance().onCommand(this.ids[this.selectedIndex]);
                    return;
                case 1310722:
                    ItemActionHandler.getInstance().onAction(this.ids[this.selectedIndex]);
                    return;
                case 1376257:
                case 1376260:
                case 1376263:
                case 1376274:
                case 1376275:
                    ActionRouter.getInstance();
                    ActionRouter.route(this.ids[this.selectedIndex], this.owner);
                    return;
                case 1441793:
                case 1441802:
                    // Only a layout whose selectedIndex is 133 is sent to ProfileForm; every other
                    // one goes to MicroblogController.
                    if (this.owner.layout.selectedIndex == 133) {
                        ProfileForm.getInstance().dispatchAction(this.owner.layout, this.ids[this.selectedIndex]);
                        return;
                    }
                    MicroblogController.getInstance().handleMenuAction(this.owner, this.ids[this.selectedIndex]);
                    return;
                case 2097153:
                case 2097157:
                case 2097161:
                case 2097171:
                case 2097409:
                    ShopHandler.getInstance().onCommand(this.ids[this.selectedIndex], this.owner);
                    return;
                case 2097174:
                    ShopHandler.getInstance().onCommand(this.ids[this.selectedIndex], this.owner);
                    return;
                case 2424834:
                    Tool.getInstance();
                    Tool.sendKey(this.ids[this.selectedIndex]);
                    return;
                case 2490373:
                case 2490375:
                    FormDialogs.getInstance().dispatchCommand(this.ids[this.selectedIndex]);
                    return;
                default:
                    // Any form type not listed sends the row id as a server message. The owner's
                    // index is appended only when it is zero or more. The reply flag is then set,
                    // and a kind-0 item clears it again on its next confirm.
                    final PacketWriter packetWriter = new PacketWriter(this.ids[this.selectedIndex]);
                    final int index;
                    if ((index = this.owner.getIndex()) >= 0) {
                        packetWriter.writeInt(index);
                    }
                    NetworkClient.getInstance().queueMessage(packetWriter);
                    GameContext.waitingReply = true;
                    return;
            }
        } else {
            // Cancel does not close the menu here. For the listed form types it only clears the
            // owner's listener, as do form 262157 when its layout's selectedIndex is 88 and form
            // 1376263 when it is 68.
            if (GameCanvas.isKeyPressed(262144)) {
                this.owner.pending = false;
                switch (this.owner.layout.formType) {
                    case -201326591:
                    case -201326331:
                    case 196618:
                    case 1048577:
                    case 1441793:
                    case 1441802:
                    case 2097153:
                        this.owner.listener = null;
                        return;
                    case 262157:
                        if (this.owner.layout.selectedIndex == 88) {
                            this.owner.listener = null;
                        }
                        return;
                    case 1376263:
                        if (this.owner.layout.selectedIndex == 68) {
                            this.owner.listener = null;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Saves the screen's whole form stack as one Vector entry and then empties the stack; with no
     * stacked forms it saves the current form object itself. The history can therefore hold
     * Vectors, form objects and the int[] pairs from kind 1, and code that reads it must tell them
     * apart.
     */
    public static void pushForm() {
        if (GameContext.screen.formStack.size() > 0) {
            Draw.printLineDebug("当前curFormVector>0~~~~~~~~~~~~~");
            final Vector formSnapshot = new Vector();
            // The stack is copied element by element into a new Vector before it is cleared, so
            // the saved entry still holds the forms after removeAllElements.
            for (int i = 0; i < GameContext.screen.formStack.size(); ++i) {
                formSnapshot.addElement(GameContext.screen.formStack.elementAt(i));
            }
            GameCanvas.formState.formHistory.addElement(formSnapshot);
            GameContext.screen.formStack.removeAllElements();
        } else {
            Draw.printLineDebug("当前curForm>0~~~~~~~~~~~~~");
            if (GameCanvas.formState.currentForm != null) {
                GameCanvas.formState.formHistory.addElement(GameCanvas.formState.currentForm);
            }
        }
    }

    /**
     * Acts only while GameData.enabled is set and key bit 268435456 is pressed. Returns true when
     * the tap was handled: a row was hit, the tap fell outside the frame, or it fell inside a
     * frame whose scroll bar reports isContainer.
     */
    public final boolean handlePointer() {
        if (GameData.enabled && GameCanvas.isKeyPressed(268435456)) {
            final int length = this.labels.length;
            // Hit-testing uses the same five-row windows as paint, so a tap selects the row
            // actually drawn under it. The scroll bar is not moved here.
            if (NpcManager.getInstance().npcMenu != null) {
                if (this.labels.length <= 5) {
                    for (byte n2 = 0; n2 < length; ++n2) {
                        if (GameCanvas.inRect(this.menuX + 4, this.menuY + 4 + (2 + this.itemHeight) * n2, this.itemWidth, this.itemHeight)) {
                            this.selectedIndex = n2;
                            // 131072 is one of the bits of 196608, the mask handleKey checks for
                            // confirm, so a tapped row is selected here and then acted on through
                            // the key path.
                            GameCanvas.consumeKey(131072);
                            return true;
                        }
                    }
                } else if (this.selectedIndex <= 2) {
                    for (byte b2 = 0; b2 < 5; ++b2) {
                        if (GameCanvas.inRect(this.menuX + 4, this.menuY + 4 + (2 + this.itemHeight) * b2, this.itemWidth, this.itemHeight)) {
                            this.selectedIndex = b2;
                            GameCanvas.consumeKey(131072);
                            return true;
                        }
                    }
                } else if (this.selectedIndex >= this.labels.length - 3) {
                    // The last window starts at length − 5; subtracting that start turns the
                    // absolute index into the on-screen row. With 8 labels, a tap on screen row 0
                    // selects index 3.
                    for (byte b2 = (byte) (this.labels.length - 5); b2 < (byte) this.labels.length; ++b2) {
                        if (GameCanvas.inRect(this.menuX + 4, this.menuY + 4 + (2 + this.itemHeight) * (b2 - (byte) (this.labels.length - 5)), this.itemWidth, this.itemHeight)) {
                            this.selectedIndex = b2;
                            GameCanvas.consumeKey(131072);
                            return true;
                        }
                    }
                } else {
                    for (byte n3 = (byte) (this.selectedIndex - 2); n3 < (byte) (this.selectedIndex - 2 + 5); ++n3) {
                        if (GameCanvas.inRect(this.menuX + 4, this.menuY + 4 + (2 + this.itemHeight) * (n3 - (byte) (this.selectedIndex - 2)), this.itemWidth, this.itemHeight)) {
                            this.selectedIndex = n3;
                            GameCanvas.consumeKey(131072);
                            return true;
                        }
                    }
                }
            } else {
                for (byte n4 = 0; n4 < length; ++n4) {
                    if (GameCanvas.inRect(this.menuX + 4, this.menuY + 4 + (2 + this.itemHeight) * n4, this.itemWidth, this.itemHeight)) {
                        this.selectedIndex = n4;
                        GameCanvas.consumeKey(131072);
                        return true;
                    }
                }
            }
            // A tap on the screen but outside the frame passes 262144, the code handleKey checks
            // for cancel.
            if (!GameCanvas.inRect(this.popupFrame.posX, this.popupFrame.posY, this.popupFrame.width, this.popupFrame.height) && GameCanvas.inRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight)) {
                GameCanvas.consumeKey(262144);
                return true;
            }
            // Taps inside the frame that miss every row are claimed only when a scroll bar exists
            // and isContainer returns true; otherwise they fall through to false.
            if (GameCanvas.inRect(this.popupFrame.posX, this.popupFrame.posY, this.popupFrame.width, this.popupFrame.height) && this.scrollBar != null && this.scrollBar.isContainer()) {
                return true;
            }
        }
        return false;
    }
    
    static { textColor = 5981992; }

    // Another name of addItem, as some files call it (README.md, "Names").
    public final void add(final String s, final int n) {
        addItem(s, n);
    }
}
