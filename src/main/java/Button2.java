/*
 * Draws a row of icon tabs under a captioned panel and switches GameContext.screen.currentForm
 * among the forms held in GameContext.screen.formStack. The chosen tab is stored in foldedIndex of
 * formStack element 0. Each selection path (arrow taps, tab taps, the key bits in onEnter,
 * setSelectedIndex) reads that value, changes it, writes it back and then points currentForm at
 * the form with the same index. paint and handleTouch derive the same scroll window and selected
 * slot from that index, so what is drawn and what is hit-tested line up. Every path except
 * setSelectedIndex then calls onSelectionChanged, which does extra work chosen by the new form's
 * formType.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Tab bar that switches between the screen's forms.

public final class Button2 extends FocusableWidget {
    /**
     * Only a mirror of the real state. paint, getSelectedIndex and every select method reload it
     * from foldedIndex of the first form in GameContext.screen.formStack, and that form is where the
     * current tab is stored.
     */
    byte selectedIndex = 0;
    /**
     * Tile indices into Assets.itemIcon, one per tab. paint picks an entry either by a computed
     * iconIndex or, while a popup is shown, by the tab number. selectItem rejects any index
     * outside this array.
     */
    public byte[] items;
    /**
     * Total tab count. paint and handleTouch compare selectedIndex with itemCount - 1, - 2 and - 3
     * to spot the last tabs, and handleTouch switches to fixed tap rectangles only when itemCount
     * exceeds maxVisible.
     */
    int itemCount;
    /**
     * Upper bound for visibleCount, applied in the constructor. It is also compared with itemCount
     * to decide whether icons are shifted relative to their slots.
     */
    public byte maxVisible = 5;
    /**
     * Number of tab slots drawn and hit-tested. Slot k sits 28 pixels right of slot k - 1: 27 is
     * added to the offset and 1 more comes from the slot number.
     */
    public byte visibleCount;
    /**
     * Text centred in the top band; it is skipped when null or empty.
     */
    String caption;

    public Button2(byte type, short flags, short count, short x, short y, UiForm parent, byte index) {
        super(type, (short) 0, (short) 0, x, (short) 0, parent);
        this.state = 0;
        // Width is x minus 8; for example x = 200 gives 200 + 1 - 9 = 192.
        this.width = (short) (x + 1 - 9);
        this.posX = 0;
        this.posY = 0;
        // Height is the panel band (fontHeight + 2) plus 21 pixels for the tab row. With
        // fontHeight 16 that is 39, of which paint uses height - 21 = 18 for the panel.
        this.height = (short) (21 + GameContext.fontHeight + 2);
        // Clamps visibleCount to maxVisible so no more slots are drawn than allowed.
        if (this.visibleCount > this.maxVisible) {
            this.visibleCount = this.maxVisible;
        }
    }

    /**
     * Draws the panel, the corner sprites, the caption, then one tab per visible slot and finally
     * the two starSprite tiles. The mirror is refreshed first so every later calculation uses the
     * stored foldedIndex.
     */
    public final void paint(Graphics g) {
        int offset = 0;
        int visibleStart = 0;

        // With an empty formStack the last mirrored value is kept instead of reading element 0.
        if (GameContext.screen.formStack.size() > 0) {
            this.selectedIndex = ((UiForm) GameContext.screen.formStack.elementAt(0)).foldedIndex;
        }

        // Sets the scroll window. When there are more items than slots, the first visible tab is
        // chosen so the selection stays in the last slot once it goes past it. With visibleCount
        // 5, selectedIndex 3 gives 0 (since 3 < 4), and selectedIndex 6 gives 6 - 5 + 1 = 2.
        if (this.items.length > this.visibleCount) {
            visibleStart = this.selectedIndex < this.visibleCount - 1 ? 0 : this.selectedIndex - this.visibleCount + 1;
        }

        // Panel background
        Draw.fillRoundRect(g, this.posX, this.posY, this.width, this.height - 21,
                this.height / 5, this.height / 5, 7303799);
        // Three nested round rectangles form the panel, each inset by one more pixel and using
        // arcs of height / 5. Their height leaves out the 21-pixel tab row below.
        Draw.fillGradientRoundRect(g, this.posX + 1, this.posY + 1, this.width - 2,
                this.height - 21 - 2, this.height / 5, this.height / 5, 16645631, 14211556);
        Draw.fillGradientRoundRect(g, this.posX + 2, this.posY + 2, this.width - 4,
                this.height - 21 - 4, this.height / 5, this.height / 5, 5321254, 2954258);

        // Side scroll arrows
        Assets.getInstance().scrollSprite.drawTile(g, this.posX - 4, this.posY - 4, 0, 0);
        // Frame 5 of scrollSprite is placed so its right edge sits 4 pixels past the panel's right
        // edge, matching tile 0, which starts 4 pixels before the left edge.
        Assets.getInstance().scrollSprite.drawTile(g,
                this.posX - 4 + this.width - Assets.getInstance().scrollSprite.tileWidth + 8,
                this.posY - 4, 0, 5);

        // Caption centred in the panel
        if (this.caption != null && !this.caption.equals("")) {
            // Bitmap text is measured with TextMetrics at size 12 and centred on a fixed 12-pixel
            // height; otherwise the device font's width and fontHeight are used. The >> 1 applies
            // after the subtraction, so width 200 and text width 60 give an x offset of 70.
            if (GameContext.useBitmapFont) {
                Draw.drawSmallTextColors(g, this.caption,
                        this.posX + (this.width - TextMetrics.textWidth(this.caption, 12) >> 1),
                        this.posY + (this.height - 21 - 12 >> 1), 16640191, 13806430);
            } else {
                Draw.drawTwoToneText(g, this.caption,
                        this.posX + (this.width - GameContext.font.stringWidth(this.caption) >> 1),
                        this.posY + (this.height - 21 - GameContext.fontHeight >> 1), 16640191, 13806430);
            }
        }

        // The first slot starts past the left arrow column (starSprite.tileHeight + 5) and just
        // below the caption band.
        int tabX = this.posX + Assets.getInstance().starSprite.tileHeight + 5;
        int tabY = this.posY + GameContext.fontHeight + 2 + 1;
        int iconIndex = 0;
        int tab = visibleStart;

        // Visits visibleCount tabs starting at visibleStart. The value tab - visibleStart is the
        // slot number used in every x position.
        while (tab < visibleStart + this.visibleCount) {
            // offset grows by 27 for every slot after the first. Together with the slot number
            // added to each x, slot 2 lands at tabX + 54 + 2 = tabX + 56.
            if (tab - visibleStart > 0) {
                offset += 27;
            }

            // Calculate which slot the selection bar is in
            int barSlot;
            // barSlot is the slot that holds the selection highlight. The last two tabs go to the
            // last two slots, other selections past visibleCount - 3 stay pinned in slot
            // visibleCount - 3, and early selections use their own index. With itemCount 8 and
            // visibleCount 5, selectedIndex 7 gives 4, 6 gives 3, 4 gives 2 and 1 gives 1.
            if (this.selectedIndex == this.itemCount - 2
                    || this.selectedIndex == this.itemCount - 1) {
                barSlot = this.selectedIndex == this.itemCount - 2
                        ? this.visibleCount - 2
                        : this.visibleCount - 1;
            } else if (this.selectedIndex > this.visibleCount - 3) {
                barSlot = this.visibleCount - 3;
            } else {
                barSlot = this.selectedIndex;
            }

            // The selected slot is drawn two pixels lower than the others and with rounder corners
            // (arc 9 instead of 5). Its icon is later moved down by the same 2 pixels.
            if (tab - visibleStart == barSlot) {
                // This tab has the "selected" bar
                int selY = tabY + 2;
                int innerY = tabY + 2;
                int btnY = tabY + 2 + 1;

                // If a dropdown is open, tabs render differently
                if (GameContext.screen.background != null && GameContext.screen.popupShown) {
                    // With a background present and popupShown set, the selected tab is drawn at
                    // tabY like the others, which cancels the 2-pixel drop.
                    selY = tabY;
                    innerY = tabY;
                    btnY = tabY + 1;
                }

                // Shadow
                Draw.fillRoundRect(g, tabX + offset + (tab - visibleStart), selY, 25, 20, 9, 9, 14516012);
                // Frame
                Draw.fillRoundRect(g, tabX + offset + (tab - visibleStart), innerY, 24, 19, 9, 9, 14402670);
                // Fill
                Draw.fillRoundRect(g, tabX + offset + (tab - visibleStart) + 1, btnY, 22, 17, 9, 9, 6314307);
            } else {
                // Unselected slots are drawn at tabY with arc 5, two flat layers and a gradient
                // fill inset by one pixel.
                Draw.fillRoundRect(g, tabX + offset + (tab - visibleStart), tabY, 25, 20, 5, 5, 5198681);
                Draw.fillRoundRect(g, tabX + offset + (tab - visibleStart), tabY, 24, 19, 5, 5, 16645631);
                Draw.fillGradientRoundRect(g, tabX + offset + (tab - visibleStart) + 1, tabY + 1,
                        22, 17, 5, 5, 16757760, 14516012);
            }

            // If dropdown is showing, draw a highlight over another tab
            if (GameContext.screen.background != null && GameContext.screen.popupShown) {
                // Child 1 of the background must be a Button2 here. Its position anchors a second
                // row of plain tabs in matching slots; the + 1 + 2 in popX is cancelled by the - 3
                // in each x.
                Button2 popupTab = (Button2) GameContext.screen.background.getChildren().elementAt(1);
                int popX = popupTab.posX + Assets.getInstance().starSprite.tileHeight + 5 + 1 + 2;
                int popY = popupTab.posY + GameContext.fontHeight + 2 + 1;
                Draw.fillRoundRect(g, popX + offset + (tab - visibleStart) - 3, popY, 25, 20, 5, 5, 5198681);
                Draw.fillRoundRect(g, popX + offset + (tab - visibleStart) - 3, popY, 24, 19, 5, 5, 16645631);
                Draw.fillGradientRoundRect(g, popX + offset + (tab - visibleStart) + 1 - 3, popY + 1,
                        22, 17, 5, 5, 16757760, 14516012);
            }

            // Draw the icon for this tab
            g.setColor(16776998);
            // No icon is drawn when items is empty. The colour set just above is for the ellipsis
            // text.
            if (this.items.length > 0) {
                // overflow marks a slot whose tab continues off-screen, and it applies only when
                // items outnumber the slots. It is the last slot while at least three tabs remain
                // after the selection (selectedIndex < itemCount - 3), or the first slot once
                // selectedIndex reaches visibleCount - 2.
                boolean overflow = (this.items.length > this.visibleCount
                        && tab == visibleStart + this.visibleCount - 1
                        && this.selectedIndex < this.itemCount - 3)
                        || (this.items.length > this.visibleCount
                                && tab == visibleStart
                                && this.selectedIndex >= this.visibleCount - 2);

                // "…" overflow indicator replaces the icon
                if (overflow && !GameContext.screen.popupShown) {
                    // The ellipsis is centred in the 25-pixel slot using the device font width.
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                    g.drawString("…",
                            tabX + offset + (tab - visibleStart)
                                    + (25 - GameContext.font.stringWidth("…") >> 1),
                            tabY, 20);
                } else {
                    // iconIndex is recomputed only when no popup is shown, and it shifts the icon
                    // shown in a slot relative to tab. With itemCount 8 and visibleCount 5,
                    // selectedIndex 3 (visibleCount - 2) or 6 draws tab + 1 in each slot,
                    // selectedIndex 4 draws tab + 2, and 7 draws tab itself.
                    if (!GameContext.screen.popupShown) {
                        if (tab > visibleStart + this.visibleCount - 1) {
                            iconIndex = visibleStart + this.visibleCount - 1;
                        } else if (this.itemCount > this.maxVisible
                                && (this.selectedIndex == this.visibleCount - 2
                                        || this.selectedIndex >= this.itemCount - 2
                                                && this.selectedIndex < this.itemCount - 1)) {
                            iconIndex = tab + 1;
                        } else if (this.itemCount > this.maxVisible
                                && this.selectedIndex > this.visibleCount - 3) {
                            iconIndex = this.selectedIndex < this.itemCount - 2 ? tab + 2 : tab;
                        } else {
                            iconIndex = tab;
                        }
                    }

                    // Draw centered icon
                    int iconY;
                    // The icon is centred in the 20-pixel tab height, so a 16-pixel tile gets (20
                    // - 16) >> 1 = 2. In the selected slot it drops 2 more pixels with its tab,
                    // and a shown popup cancels that drop again below.
                    if (tab - visibleStart == barSlot) {
                        iconY = tabY + (20 - Assets.getInstance().itemIcon.tileHeight >> 1) + 2;
                    } else {
                        iconY = tabY + (20 - Assets.getInstance().itemIcon.tileHeight >> 1);
                    }
                    if (GameContext.screen.background != null && GameContext.screen.popupShown) {
                        iconY = tabY + (20 - Assets.getInstance().itemIcon.tileHeight >> 1);
                    }

                    // The tile comes from items at iconIndex normally, or at the raw tab number
                    // while a popup is shown. Either index must lie inside items, or the array
                    // access throws.
                    Assets.getInstance().itemIcon.drawTile(g,
                            tabX + 1 + offset + (tab - visibleStart)
                                    + (25 - Assets.getInstance().itemIcon.tileWidth >> 1),
                            iconY, this.items[!GameContext.screen.popupShown ? iconIndex : tab]);
                }
            }
            tab++;
        }

        // Scroll arrows for tabs
        if (Assets.getInstance().starSprite != null) {
            // Tile 0 and tile 1 are each centred in a 15-pixel column at the left and right edges,
            // half a tile below the caption band. handleTouch tests these same rectangles.
            Assets.getInstance().starSprite.drawTile(g,
                    this.posX + (15 - Assets.getInstance().starSprite.tileWidth >> 1),
                    this.posY + GameContext.fontHeight + 2 + (Assets.getInstance().starSprite.tileHeight >> 1),
                    0);
            Assets.getInstance().starSprite.drawTile(g,
                    this.width + this.posX - 15 + (15 - Assets.getInstance().starSprite.tileWidth >> 1),
                    this.posY + GameContext.fontHeight + 2 + (Assets.getInstance().starSprite.tileHeight >> 1),
                    1);
        }
    }

    /**
     * Touch is handled first. Key bits 1024 and 2048 then step the selection back or forward, and
     * only one of them acts per call.
     */
    protected final void onEnter() {
        this.handleTouch();

        if (GameContext.isPressed(1024)) {
            this.selectPrevious();
        } else if (GameContext.isPressed(2048)) {
            this.selectNext();
        }
    }

    /**
     * Refreshes the mirror from the stored foldedIndex when formStack is non-empty, so callers
     * such as onSelectionChanged see the value a select method has just written.
     */
    public final byte getSelectedIndex() {
        if (GameContext.screen.formStack.size() > 0) {
            this.selectedIndex = ((UiForm) GameContext.screen.formStack.elementAt(0)).foldedIndex;
        }
        return this.selectedIndex;
    }

    /**
     * Runs only when GameData.enabled is set and input bit 268435456 is pressed. The two arrow
     * rectangles are tried first, then each visible slot; the first tab tap that matches selects a
     * tab and returns.
     */
    public final void handleTouch() {
        if (GameData.enabled && GameContext.isPressed(268435456)) {
            // Uses the same rectangle where paint draws starSprite tile 0, made one pixel narrower
            // and one pixel shorter.
            if (GameContext.hitRect(
                    this.posX + (15 - Assets.getInstance().starSprite.tileWidth >> 1),
                    (short) (this.posY + GameContext.fontHeight + 2 + (Assets.getInstance().starSprite.tileHeight >> 1)),
                    Assets.getInstance().starSprite.tileWidth - 1,
                    Assets.getInstance().starSprite.tileHeight - 1)) {
                this.selectPrevious();
            } else if (GameContext.hitRect(
                    this.width + this.posX - 15 + (15 - Assets.getInstance().starSprite.tileWidth >> 1),
                    (short) (this.posY + GameContext.fontHeight + 2 + (Assets.getInstance().starSprite.tileHeight >> 1)),
                    Assets.getInstance().starSprite.tileWidth - 1,
                    Assets.getInstance().starSprite.tileHeight - 1)) {
                this.selectNext();
            }

            // Hit-test each visible tab
            int startTab = 0;
            // tabW is the left x of slot 0, the value paint calls tabX. startTab repeats paint's
            // scroll window so slot numbers match what was drawn.
            int tabW = this.posX + Assets.getInstance().starSprite.tileHeight + 5;
            int tabY = this.posY + GameContext.fontHeight + 2 + 1;
            int xOff = 0;
            if (this.items.length > this.visibleCount) {
                startTab = this.selectedIndex < this.visibleCount - 1 ? 0 : this.selectedIndex - this.visibleCount + 1;
            }

            int slotCheck = startTab;
            while (slotCheck < startTab + this.visibleCount) {
                if (slotCheck - startTab > 0) {
                    xOff += 27;
                }
                // Find which slot is selected
                int barSlot;
                // Uses the same barSlot rule as paint, so a tap on the slot that is already
                // selected is ignored in the branches that map slots to tabs.
                if (this.selectedIndex == this.itemCount - 2 || this.selectedIndex == this.itemCount - 1) {
                    barSlot = this.selectedIndex == this.itemCount - 2
                            ? this.visibleCount - 2
                            : this.visibleCount - 1;
                } else if (this.selectedIndex > this.visibleCount - 3) {
                    barSlot = this.visibleCount - 3;
                } else {
                    barSlot = this.selectedIndex;
                }

                // Tap target depends on where the selected slot is
                if (this.itemCount <= this.maxVisible) {
                    // With no more tabs than maxVisible, the tapped slot maps straight to tab
                    // startTab + slot.
                    if (GameContext.hitRect(tabW + xOff + (slotCheck - startTab), tabY, 25, 20)
                            && slotCheck - startTab != barSlot) {
                        this.selectItem((byte) slotCheck);
                        return;
                    }
                } else if (this.selectedIndex == this.itemCount - 2) {
                    // Otherwise taps are matched against five fixed 25 by 20 rectangles, 28 pixels
                    // apart, at getPosX() + starSprite.tileWidth + 2, 30, 58, 86 and 114, and each
                    // picks a tab relative to selectedIndex. With the second-to-last tab selected,
                    // the rightmost rectangle moves one forward and the others move back by one or
                    // two.
                    if (GameContext.inRect(this.getPosX() + Assets.getInstance().starSprite.tileWidth + 114, tabY, 25, 20)) {
                        this.selectItem((byte) (this.selectedIndex + 1));
                        return;
                    } else if (GameContext.inRect(this.getPosX() + Assets.getInstance().starSprite.tileWidth + 58, tabY, 25, 20)) {
                        this.selectItem((byte) (this.selectedIndex - 1));
                        return;
                    } else if (GameContext.inRect(this.getPosX() + Assets.getInstance().starSprite.tileWidth + 2, tabY, 25, 20)) {
                        this.selectItem((byte) (this.selectedIndex - 1));
                        return;
                    } else if (GameContext.inRect(this.getPosX() + Assets.getInstance().starSprite.tileWidth + 30, tabY, 25, 20)) {
                        this.selectItem((byte) (this.selectedIndex - 2));
                        return;
                    }
                } else if (this.selectedIndex == this.itemCount - 1) {
                    // With the last tab selected, the rectangles at 86 and 2 step back one, 58
                    // steps back two and 30 steps back three.
                    if (GameContext.inRect(this.getPosX() + Assets.getInstance().starSprite.tileWidth + 86, tabY, 25, 20)) {
                        this.selectItem((byte) (this.selectedIndex - 1));
                        return;
                    } else if (GameContext.inRect(this.getPosX() + Assets.getInstance().starSprite.tileWidth + 58, tabY, 25, 20)) {
                        this.selectItem((byte) (this.selectedIndex - 2));
                        return;
                    } else if (GameContext.inRect(this.getPosX() + Assets.getInstance().starSprite.tileWidth + 2, tabY, 25, 20)) {
                        this.selectItem((byte) (this.selectedIndex - 1));
                        return;
                    } else if (GameContext.inRect(this.getPosX() + Assets.getInstance().starSprite.tileWidth + 30, tabY, 25, 20)) {
                        this.selectItem((byte) (this.selectedIndex - 3));
                        return;
                    }
                } else if (this.selectedIndex > this.visibleCount - 3
                        && this.selectedIndex < this.itemCount - 3) {
                    // Tabs offset differently based on scroll position
                    if (GameContext.inRect(this.getPosX() + Assets.getInstance().starSprite.tileWidth + 2, tabY, 25, 20)
                            || GameContext.inRect(this.getPosX() + Assets.getInstance().starSprite.tileWidth + 30, tabY, 25, 20)) {
                        // With the selection in the middle of a long list, the two leftmost
                        // rectangles step back one and the two rightmost step forward one.
                        this.selectItem((byte) (this.selectedIndex - 1));
                        return;
                    } else if (GameContext.inRect(this.getPosX() + Assets.getInstance().starSprite.tileWidth + 114, tabY, 25, 20)
                            || GameContext.inRect(this.getPosX() + Assets.getInstance().starSprite.tileWidth + 86, tabY, 25, 20)) {
                        this.selectItem((byte) (this.selectedIndex + 1));
                        return;
                    }
                } else if (this.selectedIndex >= this.itemCount - 3) {
                    // The earlier branches leave only the third-to-last tab for this one. Here the
                    // left pair of rectangles steps back one, 86 steps forward one and 114 steps
                    // forward two.
                    if (GameContext.inRect(this.getPosX() + Assets.getInstance().starSprite.tileWidth + 2, tabY, 25, 20)
                            || GameContext.inRect(this.getPosX() + Assets.getInstance().starSprite.tileWidth + 30, tabY, 25, 20)) {
                        this.selectItem((byte) (this.selectedIndex - 1));
                        return;
                    } else if (GameContext.inRect(this.getPosX() + Assets.getInstance().starSprite.tileWidth + 86, tabY, 25, 20)) {
                        this.selectItem((byte) (this.selectedIndex + 1));
                        return;
                    } else if (GameContext.inRect(this.getPosX() + Assets.getInstance().starSprite.tileWidth + 114, tabY, 25, 20)) {
                        this.selectItem((byte) (this.selectedIndex + 2));
                        return;
                    }
                } else if (GameContext.hitRect(tabW + xOff + (slotCheck - startTab), tabY, 25, 20)
                        && slotCheck - startTab != barSlot) {
                    // Early selections in a long list map the tapped slot straight to its tab, as
                    // in the short-list case.
                    this.selectItem((byte) slotCheck);
                    return;
                } else if (GameContext.inRect(this.width - Assets.getInstance().itemIcon.tileWidth + 9, tabY, 28, 20)) {
                    this.selectItem((byte) (this.selectedIndex + 1));
                    return;
                }

                slotCheck++;
            }
        }
    }

    // Move selection to previous form (wraps around)
    private void selectPrevious() {
        // changed stays true unless the index wraps. Wrapping from 0 to the last form (with 4
        // forms, to 3) skips clearFocusFlags on the form being left.
        boolean changed = true;
        this.selectedIndex = ((UiForm) GameContext.screen.formStack.elementAt(0)).foldedIndex;
        this.selectedIndex--;
        if (this.selectedIndex < 0) {
            this.selectedIndex = (byte) (GameContext.screen.formStack.size() - 1);
            changed = false;
        }
        ((UiForm) GameContext.screen.formStack.elementAt(0)).foldedIndex = this.selectedIndex;
        if (changed) {
            GameContext.screen.currentForm.clearFocusFlags();
        }
        // currentForm moves only after clearFocusFlags has run on the form being left, and after
        // element 0 already holds the new index.
        GameContext.screen.currentForm = (UiForm) GameContext.screen.formStack.elementAt(this.selectedIndex);
        this.onSelectionChanged();
    }

    // Move selection to next form (wraps around)
    public final void selectNext() {
        // Mirrors selectPrevious in the other direction. From the last form (4 forms, index 3) the
        // index becomes 4, exceeds size - 1 and wraps to 0 without clearing focus flags.
        boolean changed = true;
        this.selectedIndex = ((UiForm) GameContext.screen.formStack.elementAt(0)).foldedIndex;
        this.selectedIndex++;
        if (this.selectedIndex > GameContext.screen.formStack.size() - 1) {
            this.selectedIndex = 0;
            changed = false;
        }
        ((UiForm) GameContext.screen.formStack.elementAt(0)).foldedIndex = this.selectedIndex;
        if (changed) {
            GameContext.screen.currentForm.clearFocusFlags();
        }
        GameContext.screen.currentForm = (UiForm) GameContext.screen.formStack.elementAt(this.selectedIndex);
        this.onSelectionChanged();
    }

    public final void setSelectedIndex(byte index) {
        // Indices above the last form are clamped to it (with 4 forms, 9 becomes 3) and then skip
        // clearFocusFlags. A negative index is not clamped, so elementAt throws. Unlike the other
        // select methods, this one does not run onSelectionChanged.
        boolean changed = true;
        this.selectedIndex = ((UiForm) GameContext.screen.formStack.elementAt(0)).foldedIndex;
        this.selectedIndex = index;
        if (this.selectedIndex > GameContext.screen.formStack.size() - 1) {
            this.selectedIndex = (byte) (GameContext.screen.formStack.size() - 1);
            changed = false;
        }
        ((UiForm) GameContext.screen.formStack.elementAt(0)).foldedIndex = this.selectedIndex;
        if (changed) {
            GameContext.screen.currentForm.clearFocusFlags();
        }
        GameContext.screen.currentForm = (UiForm) GameContext.screen.formStack.elementAt(this.selectedIndex);
    }

    private void selectItem(byte index) {
        this.selectedIndex = ((UiForm) GameContext.screen.formStack.elementAt(0)).foldedIndex;
        // index is checked against items, not formStack, so it must also be a valid formStack
        // index for the elementAt calls below.
        if (index >= this.items.length || index < 0) {
            throw new IndexOutOfBoundsException("标签项数组越界");
        }
        // Update master tab bar's stored index
        if (GameContext.screen.formStack.size() > 0) {
            ((UiForm) GameContext.screen.formStack.elementAt(0)).foldedIndex = index;
        }
        this.selectedIndex = index;
        ((UiForm) GameContext.screen.formStack.elementAt(0)).foldedIndex = this.selectedIndex;
        // Focus flags of the form being left are always cleared here, even when index equals the
        // current selection.
        GameContext.screen.currentForm.clearFocusFlags();
        GameContext.screen.currentForm = (UiForm) GameContext.screen.formStack.elementAt(this.selectedIndex);
        this.onSelectionChanged();
    }

    // Per-form behavior when switching to this tab
    private void onSelectionChanged() {
        // Dispatches on the formType of the form that was just made current; form types not listed
        // do nothing. Several branches read that form's children by fixed position, so each form
        // type must keep its widgets at those child indices.
        switch (GameContext.screen.currentForm.formType) {
            case -1879048191: {
                // Child 3 is cast to FocusableWidget before the ItemGrid check, so it must at
                // least be a FocusableWidget.
                FocusableWidget grid = (FocusableWidget) GameContext.screen.currentForm.getChildren().elementAt(3);
                if (grid instanceof ItemGrid) {
                    ((ItemGrid) grid).currentPage = this.selectedIndex;
                    ((ItemGrid) grid).handleSlotAction((ItemGrid) grid, this.selectedIndex,
                            ((ItemGrid) grid).cursor);
                    // pageCount is the ceiling of slotCounts[page] / columns. For 10 slots in 4
                    // columns, 10 % 4 = 2, so the result is 10 / 4 + 1 = 3; 8 slots give exactly
                    // 2.
                    if (((ItemGrid) grid).slotCounts[((ItemGrid) grid).currentPage]
                            % ((ItemGrid) grid).columns == 0) {
                        ((ItemGrid) grid).pageCount = (short) (((ItemGrid) grid).slotCounts[((ItemGrid) grid).currentPage]
                                / ((ItemGrid) grid).columns);
                    } else {
                        ((ItemGrid) grid).pageCount = (short) (((ItemGrid) grid).slotCounts[((ItemGrid) grid).currentPage]
                                / ((ItemGrid) grid).columns + 1);
                    }
                    ((ItemGrid) grid).createScrollBar();
                    // Once the scroll bar is rebuilt, child 5 receives the grid's drag offsets as
                    // its range.
                    TextItem scroll = ((TextItem) GameContext.screen.currentForm.getChildren().elementAt(5));
                    scroll.setRange(((ItemGrid) grid).dragOffsetX, ((ItemGrid) grid).dragOffsetY);
                }
                // On any tab other than 5, a visible popup in child 6 is hidden and unfocused,
                // child 2's left label is reset and focus returns to the grid.
                if (this.getSelectedIndex() != 5) {
                    TextReader popup = ((TextReader) GameContext.screen.currentForm.getChildren().elementAt(6));
                    if (popup.visible) {
                        popup.visible = false;
                        ((FocusableWidget) popup).setFocused(false, GameContext.screen.currentForm);
                        ((TextField2) ((TextField2) GameContext.screen.currentForm.getChildren().elementAt(2)))
                                .setLeftLabel("操作");
                        ((ItemGrid) grid).setFocused(true, GameContext.screen.currentForm);
                    }
                }
                break;
            }
            case -1593835519:
                // A new ChatInput replaces the shared instance for the chosen tab. The same index
                // sets the chat type and picks the Channels entry to activate.
                ChatInput.instance = new ChatInput(this.selectedIndex);
                ChatOverlay.getInstance().chatType = this.selectedIndex;
                Channels.get(this.selectedIndex).activate();
                break;
            case -1509949439:
                // Tab 0 creates a hint with arguments 4 and 3; any other tab restores the layout
                // instead.
                if (this.getSelectedIndex() == 0) {
                    GamePacketHandler.getInstance().createHint((short) 4, (short) 3);
                } else {
                    GamePacketHandler.getInstance().restoreLayout();
                }
                break;
            case -1476395007:
                // Same chat setup as the other chat form type above.
                ChatInput.instance = new ChatInput(this.selectedIndex);
                ChatOverlay.getInstance().chatType = this.selectedIndex;
                Channels.get(this.selectedIndex).activate();
                break;
            case -1342177275:
            case -1308622847:
            case -536870910:
            case -268435451:
            case -251658238:
            case -218103807: {
                // These form types only move the grid in child 3 to the page of the selected tab.
                FocusableWidget grid = (FocusableWidget) GameContext.screen.currentForm.getChildren().elementAt(3);
                if (grid instanceof ItemGrid) {
                    ((ItemGrid) grid).currentPage = this.selectedIndex;
                    ((ItemGrid) grid).handleSlotAction((ItemGrid) grid, this.selectedIndex,
                            ((ItemGrid) grid).cursor);
                }
                break;
            }
            case -201326591:
            case -201326331: {
                // Child 7 holds the item grid
                FocusableWidget grid = (FocusableWidget) GameContext.screen.currentForm.getChildren().elementAt(7);
                // In these forms the grid is child 7 and the popup is child 8.
                if (grid instanceof ItemGrid) {
                    ((ItemGrid) grid).currentPage = this.selectedIndex;
                    ((ItemGrid) grid).handleSlotAction((ItemGrid) grid, this.selectedIndex,
                            ((ItemGrid) grid).cursor);
                }
                TextReader popup = ((TextReader) GameContext.screen.currentForm.getChildren().elementAt(8));
                // With the popup hidden, the tip and menu are built for the focused item, which
                // must be an ItemGrid for these casts to succeed. With the popup shown, only the
                // screen tooltip is disabled.
                if (!popup.visible) {
                    ShopController.getInstance();
                    ShopController.showItemTip(((ItemGrid) GameContext.screen.currentForm.focusedItem).kind,
                            (ItemGrid) GameContext.screen.currentForm.focusedItem);
                    ShopController.getInstance();
                    ShopController.buildItemMenu(
                            (ItemGrid) GameContext.screen.currentForm.focusedItem,
                            ((ItemGrid) GameContext.screen.currentForm.focusedItem).currentPage,
                            ((ItemGrid) GameContext.screen.currentForm.focusedItem).cursor);
                } else {
                    GameContext.screen.tooltip.setEnabled(false);
                }
                break;
            }
            case 196620:
                // Tab 0 refreshes the grid for the player's target and, when a Button has focus,
                // its tooltip. Other tabs drop the screen tooltip.
                if (this.getSelectedIndex() == 0) {
                    FocusableWidget selected = GameContext.screen.currentForm.focusedItem;
                    MessageHandler.getInstance().refreshItemGrid(PlayerCharacter.getInstance().target);
                    if (selected instanceof Button) {
                        MessageHandler.getInstance()
                                .updateTooltip(((Button) selected).kind,
                                        PlayerCharacter.getInstance().target);
                    }
                } else if (GameContext.screen.tooltip != null) {
                    GameContext.screen.tooltip = null;
                }
                break;
            case 262157:
                // Tab 0 clears the form's selection and shows the tooltip for the focused item,
                // which must be a Button, against the player's skill grid. screen.tooltip must be
                // non-null by then, since setEnabled is called on it.
                if (this.getSelectedIndex() == 0) {
                    GameContext.screen.currentForm.clearSelection();
                    GameContext.screen.currentForm.getChildren().elementAt(8);
                    FocusableWidget selected = GameContext.screen.currentForm.focusedItem;
                    MessageHandler.getInstance()
                            .updateTooltip(((Button) selected).kind,
                                    PlayerCharacter.getInstance().skillGrid);
                    GameContext.screen.tooltip.setEnabled(true);
                    ((TextField2) ((TextField2) GameContext.screen.currentForm.getChildren().elementAt(2)))
                            .setLeftLabel("操作");
                } else if (GameContext.screen.tooltip != null) {
                    GameContext.screen.tooltip = null;
                }
                break;
            case 458764: {
                // Child 3 is passed to NameMenu.handleAction.
                ActionItem info = ((ActionItem) GameContext.screen.currentForm.getChildren().elementAt(3));
                NameMenu.getInstance();
                NameMenu.handleAction(info);
                break;
            }
            case 786433: {
                // Same page switch as the other grid forms, with the grid in child 4.
                FocusableWidget grid = (FocusableWidget) GameContext.screen.currentForm.getChildren().elementAt(4);
                if (grid instanceof ItemGrid) {
                    ((ItemGrid) grid).currentPage = this.selectedIndex;
                    ((ItemGrid) grid).handleSlotAction((ItemGrid) grid, this.selectedIndex,
                            ((ItemGrid) grid).cursor);
                }
                break;
            }
            case 1048579: {
                // Empties the left label of child 2.
                TextField2 clear = (TextField2) GameContext.screen.currentForm.getChildren().elementAt(2);
                clear.setLeftLabel("");
                break;
            }
            case 1114120:
                // Unless the form's selectedIndex is 44, the first row of the MenuPanel in child 3
                // is advanced past entries whose flatExtras value is "0". It stops at the first
                // entry that is not "0", or at the last entry.
                if (GameContext.screen.currentForm.selectedIndex != 44) {
                    MenuPanel list = ((MenuPanel) GameContext.screen.currentForm.getChildren().elementAt(3));
                    if (list.rows.size() > 0
                            && ((MenuItem) list.rows.elementAt(0)).wrappedText.flatBaseTexts.length > 0) {
                        MenuItem entry = ((MenuItem) list.rows.elementAt(0));
                        boolean scrollActive = true;
                        // Keep scrolling down past items with value "0"
                        while (scrollActive) {
                            if (entry.selectedRow <= 0) {
                                if (entry.selectedRow != -1
                                        && entry.selectedRow < entry.wrappedText.flatExtras.length - 1
                                        && entry.wrappedText.flatExtras[entry.selectedRow].equals("0")) {
                                    entry.selectedRow++;
                                } else {
                                    scrollActive = false;
                                }
                            } else if (entry.selectedRow == entry.wrappedText.flatExtras.length - 1) {
                                scrollActive = false;
                            }
                            if (entry.selectedRow == -1
                                    || (entry.selectedRow < entry.wrappedText.flatExtras.length - 1
                                    && entry.wrappedText.flatExtras[entry.selectedRow].equals("0"))) {
                                entry.selectedRow++;
                            } else {
                                scrollActive = false;
                            }
                        }
                    }
                }
                break;
            case 1376263:
                // Form selectedIndex 69 rebuilds the submenu in child 4: its items are emptied,
                // the router is reset and then dispatched for the form, in that order.
                if (GameContext.screen.currentForm.selectedIndex == 69) {
                    ActionItem subMenu = (ActionItem) ((ActionItem) GameContext.screen.currentForm.getChildren()
                            .elementAt(4));
                    subMenu.items.removeAllElements();
                    ActionRouter.reset();
                    ActionRouter.dispatch(GameContext.screen.currentForm, subMenu);
                }
                // Any form selectedIndex other than 71 drops the screen tooltip.
                if (GameContext.screen.currentForm.selectedIndex != 71
                        && GameContext.screen.tooltip != null) {
                    GameContext.screen.tooltip = null;
                }
                break;
            case 1507329:
                // formStack element selectedIndex is the form just made current. Its values 92 and
                // 93 switch the tree to the selected tab, 122 restores the layout and then creates
                // the 4, 3 hint, and other values do nothing.
                if (((UiForm) GameContext.screen.formStack.elementAt(this.selectedIndex)).selectedIndex != 92
                        && ((UiForm) GameContext.screen.formStack.elementAt(this.selectedIndex)).selectedIndex != 93) {
                    if (((UiForm) GameContext.screen.formStack.elementAt(this.selectedIndex)).selectedIndex == 122) {
                        GamePacketHandler.getInstance().restoreLayout();
                        GamePacketHandler.getInstance().createHint((short) 4, (short) 3);
                    }
                } else {
                    GamePacketHandler.getInstance().switchTree(this.selectedIndex);
                }
                break;
        }
    }

    // Another name of getSelectedIndex, as some files call it (README.md, "Names").
    public final byte getSelectedTab() {
        return getSelectedIndex();
    }
}
