/*
 * Shows a list of TableRow entries in one of two modes, chosen by state. In state 0 it is a
 * read-only table that scrolls by whole rows. In state 1 it is a selectable list with one
 * highlighted row. addItem appends rows, recomputes how many fit and decides whether a ScrollBar
 * is needed, and paint draws from scrollOffset on. onEnter moves the selection or scroll on key
 * presses and calls navigate when the list edge is passed; other keys go to form-specific handlers
 * picked by layout.formType. dispatchItemAction and updateHint then refresh the form's menus,
 * input field or tooltip for the new selection.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ActionItem extends FocusableWidget {
    /**
     * Rows, each a TableRow; the first row's height sets the row pitch used by addItem and the
     * pointer hit test.
     */
    Vector items;

    /**
     * Rows that fit in the height, recomputed by each addItem as (height - 4) / (first row height
     * + 4); e.g. height 60 and row height 11 give 56 / 15 = 3.
     */
    private short visibleCount;
    /**
     * Index into items of the highlighted row in state 1; the key handling in onEnter scrolls so
     * it stays between scrollOffset and scrollOffset + visibleCount - 1.
     */
    short selectedRow = 0;

    public static long lastTime;

    /**
     * Column of the selected row read by getIndex; that column must hold an Integer.
     */
    byte valueColumn;
    /**
     * Index of the first row drawn; paint, the pointer test and the scroll bar position all count
     * from here.
     */
    private short scrollOffset = 0;
    /**
     * Created by addItem only when the rows outnumber visibleCount, otherwise null, so every user
     * checks for null first.
     */
    private ScrollBar scrollBar;
    /**
     * In state 0, when set, paint draws at most visibleCount rows from scrollOffset and narrows
     * them to leave room for the scroll bar.
     */
    boolean useClipPaging = false;
    /**
     * paint draws nothing while this is false.
     */
    boolean visible;
    short cursorStep = 1;
    short lastY;
    /** Pages of a paged table, as sent by the server after the rows; pages count from 1. */
    short pageCount;
    /** The page shown, 1..pageCount; the prev/next labels of the form step it. */
    short currentPage = 1;

    /**
     * The x and y arguments are not used; the superclass gets position 0,0. Width grows by 5 px,
     * which paint takes back off as row width. If the wider box reaches the screen width, it is
     * clamped to screen width minus 4 at x = 2, leaving 2 px on each side.
     */
    public ActionItem(byte type, short x, short y, short w, short h, UiForm form, byte state, boolean selectable) {
        super(type, (short)0, (short)0, w, h, form);
        this.state = state;
        this.items = new Vector();
        this.visited = true;
        this.width += 5;
        if(this.width >= GameContext.screenWidth) {
            this.posX = 2;
            this.width = (short)(GameContext.screenWidth - 4);
        }

        Draw.startTimer(100);
    }

    public final void paint(Graphics g) {
        if(this.visible) {
            switch(this.state) {
            case 0:
                if(this.useClipPaging) {
                    int count;
                    // count is the rows left after scrollOffset, capped at visibleCount; when it
                    // is zero or less no rows are drawn, but the scroll bar still is.
                    if((count = Math.min(this.items.size() - this.scrollOffset, this.visibleCount)) > 0) {
                        // The inner height is split evenly among the rows drawn; e.g. height 61
                        // with 3 rows gives a 20 px pitch.
                        short rowStep = (short)((this.height - 1) / count);
                        short rowWidth = (short)(this.width - 5);
                        if(this.scrollBar != null) {
                            // A scroll bar takes 14 more px, so width 100 gives rows of 81 px
                            // instead of 95.
                            rowWidth = (short)(this.width - 5 - 4 - 10);
                        }

                        BorderPainter.drawIndicatorFrame(g, this.posX, this.posY, rowWidth, this.height, count, false);

                        for(int i = 0; i < count; ++i) {
                            ((TableRow)this.items.elementAt(i + this.scrollOffset)).paintRow(g, this.posX, this.posY + rowStep * i, rowWidth, this.posY + this.height, false);
                        }
                    }

                    if(this.scrollBar != null) {
                        this.scrollBar.paint(g);
                    }

                    return;
                }

                int size;
                if((size = this.items.size()) > 0) {
                    // Without clip paging the height is split among all rows, not only those from
                    // scrollOffset, so with offset 0 every row fits the frame; e.g. height 61 with
                    // 6 rows gives 10 px each.
                    short rowStep = (short)((this.height - 1) / size);
                    BorderPainter.drawIndicatorFrame(g, this.posX, this.posY, this.width - 5, this.height, size, false);

                    for(int i = 0; i < size - this.scrollOffset; ++i) {
                        TableRow row = (TableRow)this.items.elementAt(i + this.scrollOffset);
                        row.paintRow(g, this.posX, this.posY + rowStep * i, this.width - 5, this.posY + this.height, false);
                    }
                }

                return;
            case 1:
                if(this.items.size() > 0 && this.items.size() > this.selectedRow) {
                    this.items.elementAt(this.selectedRow);
                }

                // The caller's clip is saved so the rows can be clipped to the widget box
                // (starting 3 px above posY) and restored afterwards.
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                g.setClip(this.posX, this.posY - 3, this.width, this.height);
                // One row more than visibleCount is drawn, so a partly visible bottom row shows,
                // cut off by the clip.
                int count = Math.min(this.items.size() - this.scrollOffset, this.visibleCount + 1);

                // A row is drawn highlighted only when it is selectedRow and this widget is the
                // form's focusedItem.
                for(int i = 0; i < count; ++i) {
                    TableRow row = (TableRow)this.items.elementAt(i + this.scrollOffset);
                    int offsetY;
                    int rowStep;
                    // these forms draw their rows more tightly packed
                    if(this.layout.formType != 720897 && this.layout.selectedIndex != 32) {
                        // Normal forms step by row height + 5; the tighter forms step by row
                        // height + 3 and shift up 2 px; e.g. row height 11 gives 16 against 14.
                        rowStep = row.getHeight() + 4 + 1;
                        offsetY = 0;
                    } else {
                        rowStep = row.getHeight() + 4 - 1;
                        offsetY = -2;
                    }

                    ((TableRow)this.items.elementAt(i + this.scrollOffset)).paintRow(g, this.posX + 4, this.posY + 4 + rowStep * i + offsetY, this.width - 5 - 4 - 10, this.posY + this.height, i + this.scrollOffset == this.selectedRow && this.layout.focusedItem == this);
                }

                if(this.scrollBar != null) {
                    this.scrollBar.paint(g);
                }

                g.setClip(clipX, clipY, clipWidth, clipHeight);
                // With no rows, the tooltip handling below is skipped, since it reads a row.
                if(this.items.size() == 0) {
                    return;
                }

                // While focused the tooltip is re-enabled if hidden; when not focused it is
                // disabled, so only the focused list shows it.
                if(this.isFocused()) {
                    // The first visible row, not the selected one, supplies the height and column
                    // 3 used below.
                    TableRow row = (TableRow)this.items.elementAt(this.scrollOffset);

                    if(GameContext.screen.tooltip != null && !GameContext.screen.tooltip.isEnabled()) {
                        GameContext.screen.tooltip.setEnabled(true);
                    }

                    switch(this.layout.formType) {
                    case 1376263:
                        if(GameContext.screen.tooltip == null && GameContext.screen.currentForm.selectedIndex == 71) {
                            // The bubble is created only once, under the selected row: y = posY +
                            // 4 + (row height + 5) × (selectedRow - scrollOffset + 1); e.g.
                            // selectedRow 2, offset 0, height 11 gives posY + 52. Its text is a
                            // fixed prefix plus column 3, which must be a String.
                            GameContext.screen.tooltip = new SpeechBubble(this.posX + 4 - 2 - 15, this.posY + 4 + (row.getHeight() + 4 + 1) * (this.selectedRow - this.scrollOffset + 1), this.width - 5 - 4 - 3, 0, "");
                            GameContext.screen.tooltip.setText("升级所需资金： " + ((String)row.getValues().elementAt(3)).toString());
                        }
                        break;
                    default:
                        break;
                    }
                    return;
                } else if(GameContext.screen.tooltip != null) {
                    GameContext.screen.tooltip.setEnabled(false);
                }
                break;
            default:
                break;
            }
        }
    }

    public final void onEnter() {
        this.handleSelect();
        if(GameContext.isKeyPressed(4096)) {
            if(this.state == 1) {
                this.selectedRow--;
                // Moving back past the first row asks navigate to move focus. If it declines, the
                // selection wraps to the last row and the view scrolls so that row sits at the
                // bottom; e.g. 10 rows with visibleCount 4 give selectedRow 9 and scrollOffset 6.
                // If navigate accepts, the selection resets to 0.
                if(this.selectedRow < 0) {
                    if(!this.navigate(this.layout)) {
                        // An empty list cannot wrap, so the selection stays at 0.
                        if(this.items.size() == 0) {
                            this.selectedRow = 0;
                            return;
                        }

                        this.selectedRow = (short)(this.items.size() - 1);
                        this.scrollOffset = (short)(this.selectedRow - this.visibleCount + 1);
                        if(this.scrollOffset < 0) {
                            this.scrollOffset = 0;
                        }
                    } else {
                        this.selectedRow = 0;
                    }
                }

                // Scroll up just far enough to keep the selection in view.
                if(this.selectedRow < this.scrollOffset) {
                    this.scrollOffset = this.selectedRow;
                }

                this.updateHint();
            } else if(this.state == 0) {
                // In state 0 the key scrolls back one row; at the top the step is undone and
                // navigate is called instead.
                this.scrollOffset--;
                if(this.scrollOffset < 0) {
                    ++this.scrollOffset;
                    this.navigate(this.layout);
                }
            }

            // The scroll bar follows scrollOffset in both modes.
            if(this.scrollBar != null) {
                this.scrollBar.setScrollPos(this.scrollOffset);
            }

            this.dispatchItemAction();
        } else if(GameContext.isKeyPressed(8192)) {
            if(this.state == 1) {
                this.selectedRow++;
                // Past the last row, if navigate declines, the selection wraps to the first row
                // and the view returns to the top; if it accepts, the selection stays on the last
                // row.
                if(this.selectedRow > this.items.size() - 1) {
                    if(!this.navigate(this.layout)) {
                        this.scrollOffset = this.selectedRow = 0;
                    } else {
                        this.selectedRow = (short)(this.items.size() - 1);
                    }
                }

                // Scroll down just enough that the selection becomes the last visible row; e.g.
                // selectedRow 5 with visibleCount 4 gives scrollOffset 2.
                if(this.selectedRow > this.scrollOffset + this.visibleCount - 1) {
                    this.scrollOffset = (short)(this.selectedRow - this.visibleCount + 1);
                }

                this.updateHint();
            } else if(this.state == 0) {
                // Forward scrolling in state 0 stops once the last row is shown: scrollOffset +
                // visibleCount may not exceed the row count.
                this.scrollOffset++;
                if(this.scrollOffset + this.visibleCount > this.items.size()) {
                    this.scrollOffset--;
                    this.navigate(this.layout);
                }
            }

            if(this.scrollBar != null) {
                this.scrollBar.setScrollPos(this.scrollOffset);
            }

            this.dispatchItemAction();
        } else if(GameContext.isKeyPressed(49152)) {
            this.navigate(this.layout);
        } else if(GameContext.isKeyPressed(196608)) {
            switch(this.layout.formType) {
            case 196618:
                // At index 124, column 1 of the selected row (an Integer) is sent in a 196619
                // packet and waitingReply is set; any other index opens the menu instead.
                if(this.layout.selectedIndex == 124) {
                    TableRow row = (TableRow)this.items.elementAt(this.selectedRow);
                    int rowId = ((Integer)row.getValues().elementAt(1)).intValue();
                    PacketWriter packet;
                    (packet = new PacketWriter(196619)).writeInt(rowId);
                    NetworkClient.getInstance().queueMessage(packet);
                    GameContext.waitingReply = true;
                    return;
                }

                MenuManager.getInstance();
                MenuManager.initMenu(this);
                return;
            case 262157:
                if(this.layout.selectedIndex == 89) {
                    ProfileForm.getInstance();
                    ProfileForm.buildEditMenu(this);
                    return;
                }

                if(this.items.size() > 0) {
                    ProfileForm.getInstance();
                    ProfileForm.buildViewMenu(this);
                    return;
                }
                break;
            case 262401:
                NameMenu.getInstance();
                NameMenu.initMenu(this);
                this.pending = true;
                return;
            case 327689:
                // With rows, chat input opens; an empty list clears listener instead.
                if(this.items.size() > 0) {
                    ChatInput.open(this);
                    return;
                }

                this.listener = null;
                break;
            case 983299:
            case 983554:
                MessageHandler.getInstance();
                MessageHandler.handleRefineDialog(this, this.layout.formType);
                return;
            case 1114117:
                TaskMenu.getInstance();
                TaskMenu.applyTaskResult(this);
                return;
            case 1376260:
            case 1376274:
            case 1376275:
                ActionRouter.getInstance();
                ActionRouter.openItem(this);
                return;
            case 1376263:
                if(this.items.size() > 0) {
                    ActionRouter.getInstance();
                    ActionRouter.openUpgrade(this);
                    return;
                }
                break;
            case 1441793:
                if(this.layout.selectedIndex == 133) {
                    ProfileForm.getInstance();
                    ProfileForm.buildEditMenu(this);
                    return;
                }
                break;
            case 2097157:
                ShopHandler.getInstance();
                ShopHandler.buildNameMenu(this);
                this.pending = true;
                return;
            default:
                break;
            }

        }
    }

    /**
     * Updates the form for the selected row, chosen by form type; it runs after key moves and
     * after a pointer picks a new row.
     */
    private final void dispatchItemAction() {
        switch(this.layout.formType) {
        case 458753:
            if(this.items.size() <= 0) {
                return;
            }

            // The third child, a TextField2, has its left label cleared. Then column 3 of the row
            // (a Byte) and the form's selectedIndex pick the NameMenu entries for the item menu; a
            // value other than 0 or 1 sets no menu.
            TableRow row = (TableRow)this.items.elementAt(this.selectedRow);
            TextField2 field;
            (field = (TextField2)this.layout.getChildren().elementAt(2)).setLeftLabel("");
            if(this.layout.selectedIndex == 1) {
                if(((Byte)row.getValues().elementAt(3)).byteValue() == 0) {
                    Draw.setupItemMenu(this, new byte[]{1, 9, 10}, NameMenu.labels, NameMenu.emptyCodes, NameMenu.flagBytes);
                    return;
                }

                if(((Byte)row.getValues().elementAt(3)).byteValue() == 1) {
                    Draw.setupItemMenu(this, new byte[]{0, 7, 4, 1, 9, 10}, NameMenu.labels, NameMenu.emptyCodes, NameMenu.flagBytes);
                    return;
                }
            } else if(this.layout.selectedIndex == 2) {
                if(((Byte)row.getValues().elementAt(3)).byteValue() == 0) {
                    Draw.setupItemMenu(this, new byte[]{2, 11}, NameMenu.labels, NameMenu.emptyCodes, NameMenu.flagBytes);
                    return;
                }

                if(((Byte)row.getValues().elementAt(3)).byteValue() == 1) {
                    Draw.setupItemMenu(this, new byte[]{0, 2, 11}, NameMenu.labels, NameMenu.emptyCodes, NameMenu.flagBytes);
                    return;
                }
            }
            break;
        case 458764:
            // The current form's fourth child, cast to ActionItem, goes to NameMenu regardless of
            // this widget's selection.
            ActionItem target = (ActionItem)GameContext.screen.currentForm.getChildren().elementAt(3);
            NameMenu.getInstance();
            NameMenu.handleAction(target);
            break;
        case 917505:
            if(this.layout.selectedIndex == 28) {
                byte[] menu = null;
                // Column 3 of the selected row (a Long) is compared with the player's tag, and the
                // player's own row gets the shorter menu; mode 2 offers more entries than mode 1,
                // and any other mode leaves menu null.
                if(PlayerCharacter.getInstance().mode == 2) {
                    long rowId;
                    if((rowId = ((Long)((TableRow)this.items.elementAt(this.selectedRow)).getValues().elementAt(3)).longValue()) == PlayerCharacter.getInstance().getTag()) {
                        menu = new byte[]{1, 4, 5};
                    } else {
                        menu = new byte[]{0, 6, 7, 2, 3};
                    }
                } else if(PlayerCharacter.getInstance().mode == 1) {
                    long rowId;
                    if((rowId = ((Long)((TableRow)this.items.elementAt(this.selectedRow)).getValues().elementAt(3)).longValue()) == PlayerCharacter.getInstance().getTag()) {
                        menu = new byte[]{5};
                    } else {
                        menu = new byte[]{0, 6, 7};
                    }
                }

                Draw.setupItemMenu(this, menu, TeamController.menuLabels, TeamController.menuIds, TeamController.menuTypes);
                return;
            }
            break;
        case 2097157:
            // Column 0 of the selected row is copied into the fifth child, an InputField.
            InputField input = (InputField)this.layout.getChildren().elementAt(4);
            if(this.items.size() > 0) {
                TableRow selected = (TableRow)this.items.elementAt(this.selectedRow);
                input.setText((String)selected.getValues().elementAt(0));
                return;
            }
            break;
        default:
            break;
        }

    }

    public final void addItem(TableRow row) {
        this.items.addElement(row);
        // The first row's height stands for all rows. Each call rebuilds or drops the scroll bar
        // and resets scrollOffset to 0, but selectedRow is left as it is.
        this.visibleCount = (short)((this.height - 4) / (((TableRow)this.items.elementAt(0)).getHeight() + 4));
        if(this.items.size() > this.visibleCount) {
            // The bar sits at x = posX + width - 5, and its range is set from the row count and
            // visibleCount.
            this.scrollBar = new ScrollBar((short)(this.posX + this.width - 5), this.posY, (short)1, (short)(this.height - 6), null);
            this.scrollBar.setRange((short)this.items.size(), this.visibleCount);
            this.scrollOffset = 0;
        } else {
            this.scrollBar = null;
            this.scrollOffset = 0;
        }
    }

    /**
     * Returns the Integer in valueColumn of the selected row, or -1 if the row has fewer columns;
     * the list must not be empty, or elementAt throws.
     */
    public final int getIndex() {
        TableRow row = (TableRow)this.items.elementAt(this.selectedRow);
        byte column = this.valueColumn;
        if(row.getValues().size() > column) {
            return ((Integer)row.getValues().elementAt(column)).intValue();
        }

        return -1;
    }

    /**
     * Handles a pointer press, first letting TaskMenu confirm on form 1114117. In state 1 an empty
     * list returns false, and a press taken by the scroll bar returns true.
     */
    public final boolean isContainer() {
        switch(this.layout.formType) {
        case 1114117:
            TaskMenu.getInstance();
            TaskMenu.confirmOperation(this.layout);
            break;
        default:
            break;
        }

        if(this.state == 1) {
            if(this.items.size() == 0) {
                return false;
            }

            if(this.scrollBar != null && this.scrollBar.isContainer()) {
                return true;
            }

            int count = Math.min(this.items.size() - this.scrollOffset, this.visibleCount + 1);
            short rowHeight = ((TableRow)this.items.elementAt(0)).getHeight();

            // Rows are tested at a pitch of row height + 4; e.g. height 11 puts visible row 2 at
            // posY + 4 + 30. Tapping the row already selected returns false. A new row is
            // selected, menus and hint are refreshed, and true is returned. A miss, or state 0,
            // also returns true.
            for(int i = 0; i < count; ++i) {
                if(GameContext.isPointerIn(this.posX + 4, this.posY + 4 + (rowHeight + 4) * i, this.width - 5 - 4 - 10, rowHeight)) {
                    if(this.selectedRow == i + this.scrollOffset) {
                        return false;
                    }

                    this.selectedRow = (byte)(i + this.scrollOffset);
                    this.dispatchItemAction();
                    this.updateHint();
                    return true;
                }
            }
        }

        return true;
    }

    /**
     * Acts only when a tooltip exists. On the upgrade form it moves the bubble under the selected
     * row, using the same formula as paint, and shows column 3 of that row; on the team form it
     * passes the selection to TeamController.
     */
    private void updateHint() {
        if(GameContext.screen.tooltip != null) {
            switch(this.layout.formType) {
            case 1376263:
                TableRow row = (TableRow)this.items.elementAt(this.selectedRow);
                GameContext.screen.tooltip.setX(this.posX + 4 - 2 - 15);
                GameContext.screen.tooltip.setY(this.posY + 4 + (row.getHeight() + 4 + 1) * (this.selectedRow - this.scrollOffset + 1));
                GameContext.screen.tooltip.setWidth(this.width - 5 - 4 - 3);
                GameContext.screen.tooltip.setText("升级所需资金： " + ((String)row.getValues().elementAt(3)).toString());
                return;
            case 917505:
                TeamController.getInstance();
                TeamController.updateMenuSelection(this);
                return;
            default:
                break;
            }
        }
    }
}
