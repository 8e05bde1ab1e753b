/*
 * A full-screen form that owns an ordered list of child widgets, tracks which child has focus, and
 * turns each onEnter pass into events, focus moves and per-form-type handler calls. onEnter first
 * hit-tests the pointer against fixed child slots and the bottom label bar. It then lets the
 * focused child react, pops the form when flag 0x40000 is set, and finally dispatches on formType.
 * Closing runs popForm, then applyFormAction for type-specific cleanup, then popNavigation, which
 * restores the newest entry of the screen's formHistory and calls initForm to refresh it.
 * switchSelection and clearSelection work as a pair that hands focus to another child for a while
 * and later gives it back; toIndex -1 means no such hand-off is active.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class UiForm extends FocusableWidget {
    /**
     * Children are reached by fixed positions throughout this class (slot 1 cast to Button2, slot
     * 3 to ItemGrid or BorderWidget, and so on, depending on formType), so the order of addChild
     * calls decides which widget each index cast expects.
     */
    private Vector children = new Vector();
    /**
     * Identifies which form this is; onEnter, applyFormAction and initForm each switch on it, and
     * values without a case get no special handling.
     */
    public int formType = 0;
    /**
     * Compared with fixed values (21, 27, 92, 93, 122) to choose hit areas and focus rules; the
     * initial -1 matches none of them.
     */
    public int selectedIndex = -1;
    public static int defaultIndex = -1;
    private int scrollPosition;
    public boolean folded = false;
    /**
     * Only the first form of a form stack uses this: popNavigation writes here the index of the
     * displayed form when switching within the stack, and reads it back to choose which form to
     * show when a whole saved stack is restored.
     */
    public byte foldedIndex = 0;
    /**
     * The child that currently holds focus; onEnter forwards to it after its own hit testing, and
     * paint draws its listener on top while its pending flag is set.
     */
    public FocusableWidget focusedItem = null;
    /**
     * Child index of the TextField2 bar used by the bottom-bar hit test: 2 by default, or 5 or 6
     * on form type 786433 depending on selectedIndex.
     */
    private byte activeSlot;
    /**
     * When a close is triggered through flag 0x40000, true pops this form; false keeps it open and
     * shows pendingMessage instead if that message is non-empty.
     */
    private boolean autoReturn = true;
    private static String pendingMessage = "";
    /**
     * Child that gave up focus in switchSelection; clearSelection gives focus back to it.
     */
    private int fromIndex;
    /**
     * Kind code of the child at fromIndex; clearSelection uses it to choose which cast to make
     * before refocusing.
     */
    private int fromType;
    /**
     * Child that received focus from switchSelection; -1 means no hand-off is active, and onEnter,
     * popForm and the Button2 pass all check this value.
     */
    private int toIndex = -1;
    private int toType;

    /**
     * Passes -1 as the first argument and null as the last one to FocusableWidget; formType stays
     * 0 until the caller sets it.
     */
    public UiForm(short x, short y, short w, short h) {
        super((byte) -1, x, y, w, h, null);
    }

    public final Vector getChildren() {
        // Returns the field itself, so callers that add or remove elements change this form's slot
        // layout.
        return children;
    }

    public final void addChild(FocusableWidget entry) {
        // Appends at the end, so the call order fixes the index that each slot lookup relies on.
        children.addElement(entry);
    }

    /**
     * Runs once per input pass. Pointer hit tests inside the handled block can post events and
     * break out early, but the focused child's own onEnter still runs after the block whenever
     * there is a focused item. The close check, the Button2 pass and the formType dispatch follow.
     */
    public final void onEnter() {
        if (focusedItem != null) {
            UiForm form = this;
            // The labelled block lets any matching hit area stop further hit testing with break
            // handled while still reaching the focusedItem.onEnter call below.
            handled: {
                MenuBuilder listener;
                // Pointer handling needs GameData.enabled and flag 0x10000000. It is skipped when
                // the focused item has a pending listener whose handlePointer returns true;
                // handlePointer is only called once the listener is non-null and the item is
                // pending.
                if (GameData.enabled && GameContext.hasFlag(0x10000000)
                        && (form.focusedItem == null || (listener = form.focusedItem.listener) == null
                        || !form.focusedItem.pending || !listener.handlePointer())) {
                    // The bottom-bar test is skipped in scene 3 with screenMode 0; the same
                    // combination also stops the close step further down.
                    if (GameContext.getScene() != 3 || GameContext.screen.screenMode != 0) {
                        if (GameContext.screen.currentForm.formType == 786433) {
                            if (GameContext.screen.currentForm.selectedIndex != 27) {
                                form.activeSlot = 5;
                            } else {
                                form.activeSlot = 6;
                            }
                        } else {
                            form.activeSlot = 2;
                        }
                        // A form with two or fewer children has no bar to test.
                        if (form.children.size() > 2) {
                            // hit test on the left label, the right label and the text area of the bottom bar
                            TextField2 field = (TextField2) form.children.elementAt(form.activeSlot);
                            if (field.leftLabel != null && field.leftLabel.length() > 0) {
                                // The left label box starts 4 px in from the bar's left edge and 3
                                // px above it. It is one pixel narrower than the label and 5 px
                                // shorter than the preferred bar height. A hit posts 0x20000.
                                if (GameContext.inRect(field.posX + 4, field.posY - 3, field.leftLabelWidth - 1, TextField2.getPreferredHeight() - 5)) {
                                    GameContext.addEvent(0x20000);
                                    break handled;
                                }
                            }
                            if (field.rightLabel != null && field.rightLabel.length() > 0) {
                                // The right label box is aligned to the bar's right edge: with
                                // posX 10, width 200 and rightLabelWidth 40, rightX is 10 + 200 -
                                // 40 - 4 = 166 and the box is 39 px wide. A hit posts 0x40000, the
                                // flag the close check after the block looks for.
                                int rightX = field.posX + field.getWidth2() - field.rightLabelWidth - 4;
                                if (GameContext.inRect(rightX, field.posY - 3, field.rightLabelWidth - 1, TextField2.getPreferredHeight() - 5)) {
                                    GameContext.addEvent(0x40000);
                                    break handled;
                                }
                            }
                            // The text area lies between the two labels: with posX 0,
                            // leftLabelWidth 40, width 240 and rightLabelWidth 40, it starts at x
                            // 44 and is 240 - 40 - 8 = 192 px wide, barHeight tall, one pixel
                            // below the bar top. A hit posts event 1.
                            if (GameContext.inRect(field.posX + 4 + field.leftLabelWidth, field.posY + 1, field.width - field.rightLabelWidth - 4 - 4, field.barHeight)) {
                                GameContext.addEvent(1);
                                break handled;
                            }
                        }
                    }
                    // On form type 0x170001 with selectedIndex 92 or 93, child 6 is a bordered
                    // area with two small 7x5 hit boxes near its right edge. They are tested only
                    // while the last child of the first stacked form (92) or of the second (93),
                    // read as a TextReader, is hidden.
                    if (GameContext.screen.currentForm.formType == 0x170001 && (GameContext.screen.currentForm.selectedIndex == 92 || GameContext.screen.currentForm.selectedIndex == 93)) {
                        FocusableWidget styledButton = (BorderWidget) GameContext.screen.currentForm.children.elementAt(6);
                        TextReader textReader = null;
                        if (GameContext.screen.currentForm.selectedIndex == 92) {
                            textReader = (TextReader) ((UiForm) GameContext.screen.formStack.elementAt(0)).children.elementAt(((UiForm) GameContext.screen.formStack.elementAt(0)).children.size() - 1);
                        }
                        if (GameContext.screen.currentForm.selectedIndex == 93) {
                            textReader = (TextReader) ((UiForm) GameContext.screen.formStack.elementAt(1)).children.elementAt(((UiForm) GameContext.screen.formStack.elementAt(1)).children.size() - 1);
                        }
                        if (GameContext.inRect(styledButton.getPosX(), styledButton.getPosY(), styledButton.getWidth2(), styledButton.getHeight2()) && !textReader.visible) {
                            // The upper box starts 16 px left of the right edge and 2 px below the
                            // top and posts 0x1000. The lower box sits 8 px above the bottom edge
                            // and posts 0x2000. A tap in the area but in neither box posts
                            // nothing, and testing continues.
                            if (GameContext.inRect((styledButton.getPosX() + styledButton.getWidth2()) - 16, styledButton.getPosY() + 2, 7, 5)) {
                                GameContext.addEvent(0x1000);
                            } else if (GameContext.inRect((styledButton.getPosX() + styledButton.getWidth2()) - 16, (styledButton.getPosY() + styledButton.getHeight2()) - 8, 7, 5)) {
                                GameContext.addEvent(0x2000);
                            }
                        }
                    }
                    // Two layouts share this logic. One is form type 0xA6000001 when its Button2
                    // at child 1 reports index 0, which reads the text and input widgets from the
                    // first stacked form. The other is selectedIndex 122, which reads them from
                    // the current form itself.
                    if (GameContext.screen.currentForm.formType == 0xA6000001 || GameContext.screen.currentForm.selectedIndex == 122) {
                        if (GameContext.screen.currentForm.formType == 0xA6000001) {
                            if (((Button2) GameContext.screen.currentForm.children.elementAt(1)).getSelectedIndex() == 0) {
                                FocusableWidget styledButton = (BorderWidget) GameContext.screen.currentForm.children.elementAt(3);
                                FocusableWidget styledButton2 = (TextItem) ((UiForm) GameContext.screen.formStack.elementAt(0)).children.elementAt(4);
                                FocusableWidget styledButton3 = (InputField) ((UiForm) GameContext.screen.formStack.elementAt(0)).children.elementAt(5);
                                // The whole area is shifted down by the TextItem's height plus 4,
                                // so a tap outside that shifted area ends hit testing for this
                                // pass.
                                if (!GameContext.inRect(styledButton.getPosX(), (styledButton.getPosY() + styledButton2.getHeight2()) + 4, styledButton.getWidth2(), styledButton.getHeight2())) {
                                    break handled;
                                }
                                // The upper box sits below the TextItem and the InputField (their
                                // heights plus 6). It posts 0x1000 only when the InputField is not
                                // focused; otherwise hit testing simply ends.
                                if (GameContext.inRect((styledButton.getPosX() + styledButton.getWidth2()) - 16, (styledButton.getPosY() + styledButton2.getHeight2()) + styledButton3.getHeight2() + 6, 7, 5)) {
                                    if (styledButton3.isFocused()) {
                                        break handled;
                                    }
                                    GameContext.addEvent(0x1000);
                                } else if (GameContext.inRect((styledButton.getPosX() + styledButton.getWidth2()) - 16, (styledButton.getPosY() + styledButton.getHeight2()) - 8, 7, 5)) {
                                    // When the InputField is focused and GamePacketHandler holds a
                                    // remembered key index, the lower box moves focus from the
                                    // input to the button at that child index and sets phase from
                                    // the index, instead of posting 0x2000.
                                    if (styledButton3.isFocused() && GamePacketHandler.getInstance().lastKey != -1) {
                                        FocusableWidget button = (Button) ((UiForm) GameContext.screen.formStack.elementAt(0)).children.elementAt(GamePacketHandler.getInstance().lastKey);
                                        styledButton3.setFocused(false, (UiForm) GameContext.screen.formStack.elementAt(0));
                                        button.setFocused(true, (UiForm) GameContext.screen.formStack.elementAt(0));
                                        // Indexes 12 to 15 give phase 1, 17 to 21 give phase 2 and
                                        // 23 to 27 give phase 3; any other index, such as 16 or
                                        // 22, leaves phase unchanged. For example, lastKey 19
                                        // fails the first test and is neither below 17 nor at
                                        // least 22, so phase becomes 2.
                                        if (GamePacketHandler.getInstance().lastKey >= 12 && GamePacketHandler.getInstance().lastKey < 16) {
                                            GamePacketHandler.getInstance().phase = 1;
                                        } else if (GamePacketHandler.getInstance().lastKey < 17 || GamePacketHandler.getInstance().lastKey >= 22) {
                                            if (GamePacketHandler.getInstance().lastKey >= 23 && GamePacketHandler.getInstance().lastKey < 28) {
                                                GamePacketHandler.getInstance().phase = 3;
                                            }
                                        } else {
                                            GamePacketHandler.getInstance().phase = 2;
                                        }
                                        // Cleared after use, so the next lower-box tap posts
                                        // 0x2000 instead of repeating the focus move.
                                        GamePacketHandler.getInstance().lastKey = -1;
                                        break handled;
                                    }
                                    GameContext.addEvent(0x2000);
                                }
                            }
                        } else if (GameContext.screen.currentForm.selectedIndex == 122) {
                            // Same geometry and phase ranges as the 0xA6000001 branch, but the
                            // widgets and the button that gets focus all come from the current
                            // form rather than from the first stacked form.
                            FocusableWidget styledButton = (BorderWidget) GameContext.screen.currentForm.children.elementAt(3);
                            FocusableWidget styledButton2 = (TextItem) GameContext.screen.currentForm.children.elementAt(4);
                            FocusableWidget styledButton3 = (InputField) GameContext.screen.currentForm.children.elementAt(5);
                            if (!GameContext.inRect(styledButton.getPosX(), (styledButton.getPosY() + styledButton2.getHeight2()) + 4, styledButton.getWidth2(), styledButton.getHeight2())) {
                                break handled;
                            }
                            if (GameContext.inRect((styledButton.getPosX() + styledButton.getWidth2()) - 16, (styledButton.getPosY() + styledButton2.getHeight2()) + styledButton3.getHeight2() + 6, 7, 5)) {
                                if (styledButton3.isFocused()) {
                                    break handled;
                                }
                                GameContext.addEvent(0x1000);
                            } else if (GameContext.inRect((styledButton.getPosX() + styledButton.getWidth2()) - 16, (styledButton.getPosY() + styledButton.getHeight2()) - 8, 7, 5)) {
                                if (styledButton3.isFocused() && GamePacketHandler.getInstance().lastKey != -1) {
                                    FocusableWidget button = (Button) GameContext.screen.currentForm.children.elementAt(GamePacketHandler.getInstance().lastKey);
                                    styledButton3.setFocused(false, GameContext.screen.currentForm);
                                    button.setFocused(true, GameContext.screen.currentForm);
                                    if (GamePacketHandler.getInstance().lastKey >= 12 && GamePacketHandler.getInstance().lastKey < 16) {
                                        GamePacketHandler.getInstance().phase = 1;
                                    } else if (GamePacketHandler.getInstance().lastKey < 17 || GamePacketHandler.getInstance().lastKey >= 22) {
                                        if (GamePacketHandler.getInstance().lastKey >= 23 && GamePacketHandler.getInstance().lastKey < 28) {
                                            GamePacketHandler.getInstance().phase = 3;
                                        }
                                    } else {
                                        GamePacketHandler.getInstance().phase = 2;
                                    }
                                    GamePacketHandler.getInstance().lastKey = -1;
                                    break handled;
                                }
                                GameContext.addEvent(0x2000);
                            }
                        }
                    }
                    // The scan stops at the first child that is hit, so where children overlap,
                    // the one with the lowest index wins.
                    int sizeChild = form.children.size();
                    for (int i = 0; i < sizeChild; i++) {
                        FocusableWidget entry = (FocusableWidget) form.children.elementAt(i);
                        // While a hand-off from switchSelection is active and the focused item is
                        // a ScrollableList or TextReader, the scan ends on its first iteration
                        // after testing only that focused item. Other focused types go on to the
                        // normal per-child test.
                        if (form.toIndex != -1) {
                            if (form.focusedItem instanceof ScrollableList) {
                                if (((ScrollableList) form.focusedItem).active && GameContext.inRect(((ScrollableList) form.focusedItem).getPosX(), ((ScrollableList) form.focusedItem).getPosY(), ((ScrollableList) form.focusedItem).getWidth2(), ((ScrollableList) form.focusedItem).getHeight2())) {
                                    ((ScrollableList) form.focusedItem).isContainer();
                                    // The rightmost 15 px of the list are left out of the 0x20000
                                    // event, so a tap there only reaches the isContainer call
                                    // above, whose return value is not used.
                                    if (GameContext.inRect(((ScrollableList) form.focusedItem).getPosX(), ((ScrollableList) form.focusedItem).getPosY(), ((ScrollableList) form.focusedItem).getWidth2() - 15, ((ScrollableList) form.focusedItem).getHeight2())) {
                                        GameContext.addEvent(0x20000);
                                    }
                                }
                                break;
                            }
                            if (form.focusedItem instanceof TextReader) {
                                if (((TextReader) form.focusedItem).visible && GameContext.inRect(((TextReader) form.focusedItem).getPosX(), ((TextReader) form.focusedItem).getPosY(), ((TextReader) form.focusedItem).getWidth2(), ((TextReader) form.focusedItem).getHeight2())) {
                                    ((TextReader) form.focusedItem).isContainer();
                                }
                                break;
                            }
                        }
                        // A child takes part only if hasNeighbor is true. A dragging
                        // ScrollableList also counts when the pointer is anywhere from x 0 across
                        // its width within its vertical extent, not only inside its own x range.
                        if (entry.hasNeighbor() && (GameContext.inRect(entry.getPosX(), entry.getPosY(), entry.getWidth2(), entry.getHeight2())
                                || entry instanceof ScrollableList && ((ScrollableList) entry).dragging && GameContext.inRect(0, entry.getPosY(), entry.getWidth2(), entry.getHeight2()))) {
                            // A tap on the already-focused child clears its pending flag if
                            // isContainer is true; otherwise it posts 0x20000 unless the child is
                            // already pending.
                            if (form.focusedItem == entry) {
                                if (entry.isContainer()) {
                                    form.focusedItem.pending = false;
                                    break;
                                }
                                if (!entry.pending) {
                                    GameContext.addEvent(0x20000);
                                }
                                break;
                            }
                            // Focus moves to a different child only when no hand-off is active;
                            // during a hand-off, a hit on another child just ends the scan.
                            if (form.toIndex == -1) {
                                form.focusedItem.pending = false;
                                int valid;
                                // valid is 0 for children that must not take focus. On form type
                                // 720897 that is an ActionItem with no items or a hidden TextItem;
                                // on form type 0xB0002 with selectedIndex 21 it is an empty
                                // ActionItem. Both codes are read from the child's layout form,
                                // not from this one.
                                if (entry.layout.formType == 720897) {
                                    if (entry instanceof ActionItem && ((ActionItem) entry).items.size() <= 0) {
                                        valid = 0;
                                    } else if (entry instanceof TextItem && !((TextItem) entry).getVisible()) {
                                        valid = 0;
                                    } else {
                                        valid = 1;
                                    }
                                } else if (entry.layout.formType == 0xB0002 && entry.layout.selectedIndex == 21 && entry instanceof ActionItem
                                        && ((ActionItem) entry).items.size() <= 0) {
                                    valid = 0;
                                } else {
                                    valid = 1;
                                }
                                // Hidden TextItems are rejected here on every form type, not only
                                // on 720897.
                                if (valid != 0 && (!(entry instanceof TextItem) || ((TextItem) entry).getVisible())) {
                                    // The old item is unfocused before the new one is focused; the
                                    // checks below read form.focusedItem again after these calls
                                    // rather than using entry.
                                    form.focusedItem.setFocused(false, form);
                                    entry.setFocused(true, form);
                                    FocusableWidget.recordRegion(form.focusedItem, entry);
                                    FocusableWidget.applyState(form, entry, (byte) -1);
                                    // After the move, an ItemGrid hit-tests its slots, a TextItem
                                    // or InputField gets a 0x20000 event, a ScrollableList or
                                    // ActionItem gets an isContainer call, and any other kind gets
                                    // nothing more.
                                    if (form.focusedItem instanceof ItemGrid) {
                                        ((ItemGrid) form.focusedItem).hitTestSlots();
                                        break;
                                    }
                                    if (!(form.focusedItem instanceof TextItem) && !(form.focusedItem instanceof InputField)) {
                                        if (!(form.focusedItem instanceof ScrollableList) && !(form.focusedItem instanceof ActionItem)) {
                                            break;
                                        }
                                        form.focusedItem.isContainer();
                                        break;
                                    }
                                    GameContext.addEvent(0x20000);
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // Runs whether or not a hit area matched above.
            this.focusedItem.onEnter();
            // In scene 3 with screenMode 0 the method returns here, which skips the Button2 pass
            // and the formType dispatch.
            if (GameContext.hasFlag(0x40000)) {
                if (GameContext.getScene() == 3 && GameContext.screen.screenMode == 0) {
                    return;
                }
                if (this.autoReturn) {
                    popForm();
                } else if (!"".equals(pendingMessage)) {
                    MessageBox.showAlert(pendingMessage);
                }
            }
        } else if (GameContext.hasFlag(0x40000)) {
            if (GameContext.getScene() == 3 && GameContext.screen.screenMode == 0) {
                return;
            }
            if (this.autoReturn) {
                popForm();
            }
        }
        // Each Button2 child gets its own onEnter on every pass, but only while a current form
        // exists and no hand-off is active; an active hand-off also skips the formType dispatch
        // below.
        if (GameContext.screen.currentForm != null) {
            if (this.toIndex != -1) {
                return;
            }
            int sizeChild = this.children.size();
            for (int j = 0; j < sizeChild; j++) {
                FocusableWidget h = (FocusableWidget) this.children.elementAt(j);
                if (h instanceof Button2) {
                    ((Button2) h).onEnter();
                }
            }
        }
        // Most cases pass formType to a singleton handler and return.
        switch (this.formType) {
            case -1879048191:
                if (GameContext.screen.currentForm != null) {
                    // When the Button2 at child 1 shows index 5, only the right label of the
                    // TextField2 at child 8 is checked, and a hit closes the form if autoReturn is
                    // set. Otherwise the cooldowns of the ItemGrid at child 3 are advanced.
                    if (((Button2) GameContext.screen.currentForm.children.elementAt(1)).getSelectedIndex() == 5) {
                        TextField2 field = (TextField2) GameContext.screen.currentForm.children.elementAt(8);
                        if (field.rightLabel != null && field.rightLabel.length() > 0) {
                            int rightX = field.posX + field.getWidth2() - field.rightLabelWidth - 4;
                            if (GameContext.inRect(rightX, field.posY - 3, field.rightLabelWidth - 1, TextField2.getPreferredHeight() - 5) && this.autoReturn) {
                                popForm();
                            }
                        }
                        break;
                    }
                    ItemGrid grid = (ItemGrid) GameContext.screen.currentForm.children.elementAt(3);
                    if (grid.itemIds != null) {
                        // count down the cooldowns of occupied slots
                        for (int i = 0; i < grid.itemIds.length; i++) {
                            if (grid.itemIds[i] != null) {
                                for (int j = 0; j < grid.itemIds[i].length; j++) {
                                    // Only occupied slots (item id above 0) with time left are
                                    // reduced by frameDelta; every other slot is set to 0. A value
                                    // can drop below zero for one pass: 50 minus a frameDelta of
                                    // 80 gives -30, and the next pass sets it to 0 because it is
                                    // no longer above 0.
                                    if (grid.itemIds[i][j] > 0 && grid.cooldownElapsed[i][j] > 0L) {
                                        grid.cooldownElapsed[i][j] -= (long) GameContext.frameDelta;
                                    } else {
                                        grid.cooldownElapsed[i][j] = 0L;
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
                break;
            case -1610612685:
                // The option index 0 or 1 is stored as netMode 1 or 2; any other index keeps the
                // previous netMode but still saves it. initForm reads this xnetMode record back.
                // applyFormAction returns false for this type, so popForm leaves navigation to
                // this branch.
                if (GameContext.hasFlag(0x30000)) {
                    OptionWidget option = (OptionWidget) GameContext.screen.currentForm.children.elementAt(3);
                    switch (option.selectedIndex) {
                        case 0:
                            GameContext.netMode = 1;
                            break;
                        case 1:
                            GameContext.netMode = 2;
                            break;
                        default:
                            break;
                    }
                    Draw.saveBytes(new byte[]{GameContext.netMode}, "xnetMode");
                    SoundPlayer.getInstance().play(0, 1, 0);
                    popNavigation();
                    GameContext.setScene((byte) 3);
                    return;
                }
                break;
            case -167772159: {
                // The world map is updated on every pass for this form type, before any input
                // handling.
                WorldMap.getInstance().update();
                touch: {
                    // Same bar geometry as the first hit test, with activeSlot fixed at 2; a
                    // right-label hit closes the form (or shows the alert) at once, without the
                    // scene-3 exception.
                    if (GameData.enabled && GameContext.hasFlag(0x10000000)) {
                        WorldMap.getInstance().onPointer(GameContext.pointerX, GameContext.pointerY);
                        this.activeSlot = 2;
                        if (this.children.size() > 2) {
                            TextField2 field = (TextField2) this.children.elementAt(this.activeSlot);
                            if (field.leftLabel != null && field.leftLabel.length() > 0) {
                                if (GameContext.inRect(field.posX + 4, field.posY - 3, field.leftLabelWidth - 1, TextField2.getPreferredHeight() - 5)) {
                                    GameContext.addEvent(0x20000);
                                    break touch;
                                }
                            }
                            if (field.rightLabel != null && field.rightLabel.length() > 0) {
                                int rightX = field.posX + field.getWidth2() - field.rightLabelWidth - 4;
                                if (GameContext.inRect(rightX, field.posY - 3, field.rightLabelWidth - 1, TextField2.getPreferredHeight() - 5)) {
                                    GameContext.addEvent(0x40000);
                                    if (GameContext.hasFlag(0x40000)) {
                                        if (this.autoReturn) {
                                            popForm();
                                        } else if (!"".equals(pendingMessage)) {
                                            MessageBox.showAlert(pendingMessage);
                                        }
                                    }
                                    break touch;
                                }
                            }
                            if (GameContext.inRect(field.posX + 4 + field.leftLabelWidth, field.posY + 1, field.width - field.rightLabelWidth - 4 - 4, field.barHeight)) {
                                GameContext.addEvent(1);
                            }
                        }
                    }
                }
                // After the close check, a set 0x40000 flag also resets the world map.
                if (GameContext.hasFlag(0x40000)) {
                    WorldMap.getInstance().reset();
                    return;
                }
                break;
            }
            case 262184:
                ActorManager.getInstance();
                ActorManager.checkMapEvent();
                return;
            case 393219:
            case 393221:
                MailDraft.getInstance().onSelect(formType);
                return;
            case 458753:
                NameMenu.getInstance();
                NameMenu.promptForName(formType);
                return;
            case 589846:
                PackController.getInstance();
                PackController.handleUseItem(formType);
                break;
            case 720898:
                MarketActionHandler.getInstance();
                MarketActionHandler.onListAction(formType);
                return;
            case 917505:
            case 917515:
                TeamController.getInstance();
                TeamController.requestPlayerInfo();
                return;
            case 983817:
                MessageHandler.getInstance().handleSocketAction(formType);
                return;
            case 1048583:
            case 1048626:
            case 1048645:
                MapLayer.getInstance().onMenuAction(formType);
                return;
            case 1048628:
            case 1048629:
            case 2555905:
                DialogController.getInstance().onCommand(formType);
                return;
            case 1310722:
                ItemActionHandler.getInstance();
                return;
            case 1310727:
            case 1310732:
                ItemActionHandler.getInstance().onMerge(formType);
                return;
            case 1441793:
            case 1441802:
                // Without flag 80 the case breaks and nothing else happens.
                if (GameContext.hasFlag(80)) {
                    Button2 button = (Button2) GameContext.screen.currentForm.children.elementAt(1);
                    MicroblogController.getInstance().handleKey(button);
                    return;
                }
                break;
            case 1507329:
                // With selectedIndex 92 or 93 on the current form and a focused item, the title is
                // updated from that item instead of a key event being handled.
                if (GameContext.screen.currentForm != null && this.focusedItem != null
                        && (GameContext.screen.currentForm.selectedIndex == 92 || GameContext.screen.currentForm.selectedIndex == 93)) {
                    GamePacketHandler.getInstance();
                    GamePacketHandler.updateTitle(this.focusedItem);
                    return;
                }
                GamePacketHandler.getInstance().handleKeyEvent(1507329);
                return;
            case 1507334:
                GamePacketHandler.getInstance().handleKeyEvent(1507334);
                return;
            case 2097153:
            case 2097160:
            case 2097161:
            case 2097170:
                ShopHandler.getInstance().handleAction(formType);
                return;
            case 2293765:
                PostComposer.getInstance().confirmSend();
                return;
            case 2293767:
                PostComposer.getInstance();
                PostComposer.selectItem(formType);
                return;
            case 2424833:
                Tool.getInstance().handleSelect(formType);
                return;
            default:
                break;
        }
    }

    /**
     * An active hand-off is undone first and the form stays open; only a later call, with toIndex
     * back at -1, clears the tooltip, runs the type cleanup and navigates.
     */
    public final void popForm() {
        if (toIndex != -1) {
            clearSelection();
            if (toIndex != -1) {
                toIndex = -1;
            }
            return;
        }
        // The tooltip is dropped unless the UI is busy, and reloadFlag is cleared along with it.
        if (GameContext.screen.tooltip != null && !GameContext.screen.uiBusy) {
            GameContext.screen.tooltip = null;
            if (GameContext.screen.reloadFlag) {
                GameContext.screen.reloadFlag = false;
            }
        }
        // applyFormAction returns false for forms that must stay open, for example when it has
        // just raised a confirmation box, and then no navigation happens.
        if (applyFormAction()) {
            popNavigation();
        }
        // For form type 0xA6000001 the scene menu is reset and, when present, replaced by a new
        // ChatScreen.
        if (formType == 0xA6000001) {
            GameScene.menu.reset();
            if (GameScene.menu != null) {
                GameScene.menu = new ChatScreen();
            }
        }
        // Glyph caches that are present are replaced with zero-length arrays rather than null;
        // caches that are null stay null.
        if (GlyphCache.glyphs != null) {
            GlyphCache.glyphs = new byte[0][];
        }
        if (GlyphCache.resourceChars != null) {
            GlyphCache.resourceChars = new char[0];
        }
    }

    /**
     * Runs the close-time cleanup for this formType and clears the pending close request; returns
     * true when navigation should go back, false to keep this form showing. Every false return
     * happens before the request handling at the end, so pendingCloseRequest and keepRequest are
     * left as they were in those cases.
     */
    private final boolean applyFormAction() {
        switch (formType) {
            case -1610612718: {
                AccountMenu.getInstance();
                AccountMenu.toggleFont();
                LoginController.getInstance().ready = true;
                break;
            }
            case -1610612697:
                LoginController.getInstance().roleName = null;
                NetworkClient.getInstance().queueRequest(1572874);
                break;
            case -1610612685:
                return false;
            case 0xA6000001:
                Draw.printLineDebug("从设置中返回");
                // Each stacked form is one page of this form, and index i selects what to apply;
                // pages past index 4 are ignored.
                for (int i = 0; i < GameContext.screen.formStack.size(); i++) {
                    switch (i) {
                        case 0: {
                            GamePacketHandler.getInstance().buildSlots(0);
                            GamePacketHandler.getInstance().restoreLayout();
                            GamePacketHandler.getInstance().clearRefs();
                            break;
                        }
                        case 1: {
                            int a = 0;
                            // Five OptionWidgets at children 4 to 8 are packed one bit each into
                            // channelFlags, which assumes each selection is 0 or 1: selections 1,
                            // 0, 1, 0, 0 give 1 + 4 = 5.
                            for (int j = 0; j < 5; j++) {
                                OptionWidget optionWidget = (OptionWidget) ((UiForm) GameContext.screen.formStack.elementAt(i)).children.elementAt(j + 4);
                                a |= optionWidget.selectedIndex << j;
                            }
                            ChatOverlay.channelFlags = (short) a;
                            // The packed value is queued as a short in a message of type 0x50003.
                            PacketWriter packet = new PacketWriter(0x50003);
                            packet.writeShort(ChatOverlay.channelFlags);
                            NetworkClient.getInstance().queueMessage(packet);
                            break;
                        }
                        case 2: {
                            byte a = 0;
                            // The same packing for four options at children 4 to 7 goes into
                            // setupFlags, which is then saved through saveSetup and also under the
                            // showsetup record.
                            for (int j = 0; j < 4; j++) {
                                OptionWidget optionWidget = (OptionWidget) ((UiForm) GameContext.screen.formStack.elementAt(i)).children.elementAt(j + 4);
                                a |= optionWidget.selectedIndex << j;
                            }
                            GameContext.setupFlags = (short) a;
                            GameContext.saveSetup();
                            Draw.saveShorts(new short[]{GameContext.setupFlags}, "showsetup");
                            break;
                        }
                        case 3: {
                            // Key bindings are saved under a per-user record name made of xkeyset,
                            // the user name, an underscore and userIndex, then read back from that
                            // same record, so keyValues holds what was stored.
                            Draw.saveInts(ScrollableList.keyBindings, new StringBuffer().append("xkeyset").append(GameContext.userNames[GameData.flagB]).append("_").append(GameContext.userIndex).toString());
                            GameContext.keyValues = Draw.loadInts(new StringBuffer().append("xkeyset").append(GameContext.userNames[GameData.flagB]).append("_").append(GameContext.userIndex).toString(), GameContext.defaultKeyValues.length);
                            // Panels 0 to 3 and panels 4 to 7 take the same four keys,
                            // keyValues[6] to keyValues[9], and panels 8 and 9 both take
                            // keyValues[4].
                            GameScene.panels[0].setKeyIndex(GameContext.keyValues[5 + 1]);
                            GameScene.panels[1].setKeyIndex(GameContext.keyValues[5 + 2]);
                            GameScene.panels[2].setKeyIndex(GameContext.keyValues[5 + 3]);
                            GameScene.panels[3].setKeyIndex(GameContext.keyValues[5 + 4]);
                            GameScene.panels[4].setKeyIndex(GameContext.keyValues[5 + 1]);
                            GameScene.panels[5].setKeyIndex(GameContext.keyValues[5 + 2]);
                            GameScene.panels[6].setKeyIndex(GameContext.keyValues[5 + 3]);
                            GameScene.panels[7].setKeyIndex(GameContext.keyValues[5 + 4]);
                            GameScene.panels[8].setKeyIndex(GameContext.keyValues[4]);
                            GameScene.panels[9].setKeyIndex(GameContext.keyValues[4]);
                            break;
                        }
                        case 4: {
                            OptionWidget optionWidget = (OptionWidget) ((UiForm) GameContext.screen.formStack.elementAt(i)).children.elementAt(5);
                            // Option index 0 turns chat display on; any other index turns it off.
                            GameContext.showChat = (optionWidget.selectedIndex == 0) ? true : false;
                            Draw.saveBytes(new byte[]{(byte) optionWidget.selectedIndex}, "showChat");
                            {
                                optionWidget = (OptionWidget) ((UiForm) GameContext.screen.formStack.elementAt(i)).children.elementAt(4);
                                byte tmp = (byte) optionWidget.selectedIndex;
                                // The per-user slaughter record is written only when the selection
                                // is 0, but the choice is queued as message type 0x40024 in every
                                // case.
                                if (tmp == 0) {
                                    Draw.saveBytes(new byte[]{tmp}, new StringBuffer().append("slaughter").append(GameContext.userNames[GameData.flagB]).append("_").append(GameContext.userIndex).toString());
                                }
                                PacketWriter packet = new PacketWriter(0x40024);
                                packet.writeByte(tmp);
                                NetworkClient.getInstance().queueMessage(packet);

                            }
                            // font
                            {
                                optionWidget = (OptionWidget) ((UiForm) GameContext.screen.formStack.elementAt(i)).children.elementAt(6);
                                // Index 0 selects the bitmap font and loads /x1font.dat only when
                                // both glyph caches are null; a failed load is printed and
                                // useBitmapFont is still set. Index 1 drops both caches. Other
                                // indices leave the flag unchanged but still save the choice.
                                if (optionWidget.selectedIndex == 0) {
                                    if ((GlyphCache.glyphs == null) && (GlyphCache.resourceChars == null)) {
                                        try {
                                            GlyphCache.loadGlyphTable("/x1font.dat");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    GameContext.useBitmapFont = true;
                                } else if (optionWidget.selectedIndex == 1) {
                                    GameContext.useBitmapFont = false;
                                    if (GlyphCache.glyphs != null) {
                                        GlyphCache.glyphs = null;
                                    }
                                    if (GlyphCache.resourceChars != null) {
                                        GlyphCache.resourceChars = null;
                                    }
                                    GameContext.useBitmapFont = false;
                                }
                                Draw.saveBytes(new byte[]{(byte) optionWidget.selectedIndex}, "font");

                                // dirtyFlag is raised after any font choice, whichever index was
                                // picked.
                                if (!GameContext.screen.dirtyFlag) {
                                    GameContext.screen.dirtyFlag = true;
                                }
                            }

                            optionWidget = (OptionWidget) ((UiForm) GameContext.screen.formStack.elementAt(i)).children.elementAt(8);
                            // Option index 0 enables auto attack; the index itself is what gets
                            // saved.
                            GameScene.autoAttack = optionWidget.selectedIndex == 0;
                            Draw.saveBytes(new byte[]{(byte) optionWidget.selectedIndex}, "autoAttack");
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            case -218103807:
                // ChatInput modes 1 and 2 open or close the input and make sure the sub-state is
                // 4; mode 0 only clears it; other modes do nothing.
                if (ChatInput.instance.mode == 1) {
                    ChatInput.instance.open();
                    if (GameContext.getSubState() != 4) {
                        GameContext.setSubState((byte) 4);
                    }
                    break;
                }
                if (ChatInput.instance.mode == 0) {
                    ChatInput.instance.clear();
                    break;
                }
                if (ChatInput.instance.mode == 2) {
                    ChatInput.instance.close();
                    if (GameContext.getSubState() != 4) {
                        GameContext.setSubState((byte) 4);
                    }
                }
                break;
            case 196620:
                if (MapLayer.getInstance().pendingAction) {
                    MapLayer.getInstance().pendingAction = false;
                }
                break;
            case 327689: {
                if (GameContext.getSubState() != 4) {
                    GameContext.setSubState((byte) 4);
                }
                break;
            }
            case 393217: {
                MailDraft.getInstance().reset();
                PlayerCharacter.getInstance().sideGrid = null;
                break;
            }
            case 393221: {
                Vector saved;
                UiForm savedForm;
                // Expects the newest history entry to be a Vector whose first element is the saved
                // form. In that form's ActionItem at child 3, the row at MailDraft's selectedIndex
                // gets its first value reset to Byte 0.
                if (GameContext.screen.formHistory.size() > 0
                        && (savedForm = (UiForm) (saved = (Vector) GameContext.screen.formHistory.elementAt(GameContext.screen.formHistory.size() - 1)).elementAt(0)) != null) {
                    ActionItem actionItem = (ActionItem) savedForm.children.elementAt(3);
                    TableRow row = (TableRow) actionItem.items.elementAt(MailDraft.getInstance().selectedIndex);
                    row.getValues().setElementAt(new Byte((byte) 0), 0);
                }
                break;
            }
            case 589846:
                if (GameContext.screen.uiBusy) {
                    GameContext.screen.uiBusy = false;
                }
                break;
            case 720897: {
                // Every market slot is reset: types and min/max values to -1, names to empty
                // strings.
                for (int i = 0; i < MarketActionHandler.getInstance().slotTypes.length; i++) {
                    MarketActionHandler.getInstance().slotTypes[i] = -1;
                }
                for (int i = 0; i < MarketActionHandler.getInstance().slotNames.length; i++) {
                    MarketActionHandler.getInstance().slotNames[i] = "";
                }
                for (int i = 0; i < MarketActionHandler.getInstance().slotMinValues.length; i++) {
                    MarketActionHandler.getInstance().slotMinValues[i] = -1;
                }
                for (int i = 0; i < MarketActionHandler.getInstance().slotMaxValues.length; i++) {
                    MarketActionHandler.getInstance().slotMaxValues[i] = -1;
                }
                break;
            }
            case 720898:
                MarketActionHandler.getInstance().resetSelection();
                PlayerCharacter.getInstance().sideGrid = null;
                break;
            case 851973: {
                AnimationController.getInstance().cancelTrade();
                break;
            }
            case 983817:
                MessageHandler.getInstance().itemState = -1;
                break;
            case 1048628: {
                // Queues message 1048632 carrying the player's tag cast to int.
                PacketWriter packet = new PacketWriter(1048632);
                packet.writeInt((int) PlayerCharacter.getInstance().getTag());
                NetworkClient.getInstance().queueMessage(packet);
                break;
            }
            case 1114113: {
                // If the task menu's current value equals any status code the form stays open;
                // otherwise it closes normally.
                for (int i = 0; i < TaskMenu.getInstance().statusCodes.length; i++) {
                    if (TaskMenu.getInstance().menu == TaskMenu.getInstance().statusCodes[i]) {
                        return false;
                    }
                }
                break;
            }
            case 0x160001: {
                // When busy is set, a two-button message box with ids -16 and -17 is shown instead
                // of closing, and busy is cleared so the next close goes through.
                if (MicroblogController.getInstance().busy) {
                    MessageBox.show((byte) 3, (byte) 0, "您的个人资料已修改，是否提交？", "确定", "返回", -16, -17);
                    MicroblogController.getInstance().busy = false;
                    return false;
                }
                break;
            }
            case 1441802: {
                GameContext.waitingReply = true;
                MicroblogController.getInstance();
                MicroblogController.getInstance().setEnabled(true);
                MicroblogController.getInstance().resetPages();
                NetworkClient.getInstance().queueRequest(1441793);
                break;
            }
            case 1507329: {
                GamePacketHandler.getInstance().resetAll();
                GamePacketHandler.getInstance().clearLevels();
                GamePacketHandler.getInstance().restoreLayout();
                GamePacketHandler.getInstance().clearRefs();
                // The extra request 0x170010 is queued only while the guide is at command 9 in
                // state 1.
                if ((NewbieGuide.getInstance().getCommand() == 9) && (NewbieGuide.getInstance().getState() == 1)) {
                    NetworkClient.getInstance().queueRequest(0x170010);
                }
                break;
            }
            case 2097170: {
                if ((ShopHandler.getInstance().remark != null) && !ShopHandler.getInstance().remark.equals("")) {
                    ShopHandler.getInstance().remark = "";
                }
                break;
            }
            case 2424833: {
                if (Tool.getInstance().shown) {
                    Tool.getInstance().shown = false;
                }
                break;
            }
            default:
                break;
        }

        // keepRequest spares pendingCloseRequest for a single close, since it is reset to false
        // right after.
        if ((GameContext.screen.pendingCloseRequest != null) && !GameContext.screen.keepRequest) {
            GameContext.screen.pendingCloseRequest = null;
        }
        GameContext.screen.keepRequest = false;
        return true;
    }


    /**
     * Uses formHistory as a stack whose top entry decides what comes back on screen; an empty
     * history closes everything. Entries come in four shapes: an int[] with a message type and an
     * int value to send, a single UiForm, a Vector holding a whole form stack, or a Byte selecting
     * another form inside the current stack.
     */
    public final void popNavigation() {
        Draw.printLineDebug("come income income income in");
        int tmpSize = GameContext.screen.formHistory.size();
        Draw.printLineDebug(new StringBuffer().append("~~~~~~~~~~~~~ tmpSize =============== ").append(tmpSize).toString());
        if (tmpSize > 0) {
            Object tj = GameContext.screen.formHistory.elementAt(tmpSize - 1);
            GameContext.screen.formHistory.removeElementAt(tmpSize - 1);
            // An int[] entry restores no form: the stack is emptied, the message is queued and
            // waitingReply is set.
            if (tj instanceof int[]) {
                GameContext.screen.formStack.removeAllElements();
                int types = ((int[]) tj)[0];
                int ri = ((int[]) tj)[1];
                PacketWriter packet = new PacketWriter(types);
                packet.writeInt(ri);
                NetworkClient.getInstance().queueMessage(packet);
                GameContext.waitingReply = true;
            } else if (tj instanceof UiForm) {
                GameContext.screen.formStack.removeAllElements();
                GameContext.screen.currentForm = (UiForm) tj;
                initForm(GameContext.screen.currentForm);
            } else if (tj instanceof Vector) {
                GameContext.screen.formStack.removeAllElements();
                Vector sf = (Vector) tj;
                Object tmp = sf.elementAt(0);
                // The first form of the restored stack carries foldedIndex, which picks the form
                // to show; foldedIndex 2 shows the third form. If element 0 is not a UiForm,
                // formStack stays emptied and currentForm is unchanged.
                if (tmp instanceof UiForm) {
                    Draw.printLineDebug(new StringBuffer().append("((UIForm) tj).foldedIndex-->").append(((UiForm) tmp).foldedIndex).toString());
                    GameContext.screen.formStack = sf;
                    GameContext.screen.currentForm = (UiForm) GameContext.screen.formStack.elementAt(((UiForm) tmp).foldedIndex);
                    initForm(GameContext.screen.currentForm);
                }
            } else if (tj instanceof Byte) {
                // A Byte switches forms without rebuilding the stack and stores the index in the
                // first form's foldedIndex, the field the Vector case reads.
                byte tmp = ((Byte) tj).byteValue();
                GameContext.screen.currentForm = (UiForm) GameContext.screen.formStack.elementAt(tmp);
                ((UiForm) GameContext.screen.formStack.elementAt(0)).foldedIndex = tmp;
                initForm(GameContext.screen.currentForm);
            }
        } else {
            GameContext.screen.closeAll();
        }
        // If ChatInput has its pendingSend flag set, the flag is cleared and pendingResult becomes
        // the shared inputMode.
        if ((ChatInput.instance != null) && ChatInput.instance.pendingSend) {
            ChatInput.instance.pendingSend = false;
            ChatInput.inputMode = ChatInput.instance.pendingResult;
        }
        // Guide states above 1 are reset whenever navigation goes back.
        if (NewbieGuide.getInstance().getState() > 1) {
            NewbieGuide.getInstance().resetState();
        }
    }

    /**
     * Refreshes a form that navigation has just put back on screen. Every call passes
     * GameContext.screen.currentForm, so form and currentForm inside refer to the same object.
     * Ends by moving scene 4 to scene 3.
     */
    private static void initForm(UiForm form) {
        switch (form.formType) {
            case -1879048191: {
                // A pending close request from the pack controller first refreshes all pages with
                // argument 3; the page text is then rebuilt for the grid's current page.
                if (PackController.getInstance().closeRequested) {
                    PackController.getInstance().refreshAllPages(3);
                    PackController.getInstance().closeRequested = false;
                }
                ItemGrid grid = (ItemGrid) form.children.elementAt(3);
                PackController.getInstance();
                PackController.updatePageText(form, grid, grid.currentPage);
                break;
            }
            case -1610612735: {
                if (GameContext.screen.screenMode == 1) {
                    GameContext.screen.screenMode = 0;
                }
                FocusableWidget first = (InputField) GameContext.screen.currentForm.children.elementAt(0);
                FocusableWidget second = (InputField) GameContext.screen.currentForm.children.elementAt(1);
                // Input heights are 16 px with the bitmap font, otherwise the font height plus 2,
                // cast to byte.
                if (GameContext.useBitmapFont) {
                    first.height = 16;
                    second.height = 16;
                } else {
                    first.height = (byte) (GameContext.fontHeight + 2);
                    second.height = (byte) (GameContext.fontHeight + 2);
                }
                // The net mode option at child 9 is restored from the xnetMode record only while
                // the ready flag set by applyFormAction for type -1610612718 is on. A stored 2
                // gives index 1, a stored 0 is treated as 1 and gives index 0, and a missing
                // record defaults to mode 2, index 1.
                if (LoginController.getInstance().ready) {
                    OptionWidget option = (OptionWidget) GameContext.screen.currentForm.children.elementAt(9);
                    byte[] saved = Draw.loadBytes("xnetMode", 1);
                    byte mode = 2;
                    if (saved != null) {
                        if (saved[0] == 0) {
                            mode = 1;
                        } else {
                            mode = saved[0];
                        }
                    }
                    option.setSelectedIndex((byte) (mode - 1));
                    LoginController.getInstance().ready = false;
                }
                break;
            }
            case -1593835519:
                if (GameContext.getSubState() != 4) {
                    GameContext.setSubState((byte) 4);
                }
                break;
            case 262157:
                MessageHandler.getInstance().updateTooltip(form.focusedItem.kind, PlayerCharacter.getInstance().skillGrid);
                break;
            case 393217:
                // Draft fields are copied into the inputs at children 3 and 4 only when the
                // Button2 at child 1 shows index 1; hasDraft is cleared either way, so a draft is
                // applied at most once.
                if (MailDraft.getInstance().hasDraft) {
                    Button2 temp = (Button2) GameContext.screen.currentForm.children.elementAt(1);
                    temp.getSelectedIndex();
                    if (temp.getSelectedIndex() == 1) {
                        ((InputField) GameContext.screen.currentForm.children.elementAt(3)).setText(MailDraft.getInstance().draftFields[0]);
                        ((InputField) GameContext.screen.currentForm.children.elementAt(4)).setText(MailDraft.getInstance().draftFields[1]);
                    }
                    MailDraft.getInstance().hasDraft = false;
                }
                break;
            case 1310721: {
                TextReader reader = (TextReader) GameContext.screen.currentForm.children.elementAt(4);
                reader.visible = false;
                ItemGrid grid = (ItemGrid) GameContext.screen.currentForm.children.elementAt(3);
                MessageHandler.getInstance();
                MessageHandler.filterByKeywords(grid, (byte) 3, new String[]{"4"});
                ItemActionHandler.getInstance();
                ItemActionHandler.refreshState(grid);
                // An itemIds[0][0] of -1 marks an empty first slot and leaves the tooltip
                // untouched; otherwise the colour is taken from qualityColors at the slot's colour
                // code and the value from its stack count.
                if (grid.itemIds[0][0] != -1) {
                    // colour codes are stored as hex strings
                    grid.tooltip.setTextColor(Integer.parseInt(GameData.qualityColors[grid.colorCodes[0][0]], 16));
                    grid.tooltip.setValue(grid.stackCounts[0][0]);
                }
                break;
            }
            default:
                break;
        }

        if (GameContext.getScene() == 4) {
            GameContext.setScene((byte) 3);
        }
    }

    /**
     * Clears pending on every child, including focusedItem when it is one of them.
     */
    public final void clearFocusFlags() {

        for (int i = 0; i < this.children.size(); i++) {
            FocusableWidget h = (FocusableWidget) this.children.elementAt(i);
            h.pending = false;
        }

    }

    /**
     * Children paint in list order, so later children draw over earlier ones; the focused item's
     * listener draws last while it is pending.
     */
    public final void paint(Graphics g) {
        int sizeChild = this.children.size();
        for (int i = 0; i < sizeChild; i++) {
            FocusableWidget h = (FocusableWidget) this.children.elementAt(i);
            // In state 0 with sub-state 4, a child of kind 4 gets the chat input painted just
            // before it. If the phrase picker is open, the picker is drawn instead and the loop
            // stops, so that child and all later ones are skipped for this frame, while the
            // listener and reloadFlag steps still run.
            if (GameContext.getState() == 0 && GameContext.getSubState() == 4 && h.kind == 4) {
                if (ChatInput.pickerOpen) {
                    PhrasePicker.getInstance().draw(g);
                    break;
                }
                if (ChatInput.instance != null) {
                    ChatInput.instance.paint(g);
                }

            }
            h.paint(g);
        }
        if ((this.focusedItem != null) && this.focusedItem.pending) {
            this.focusedItem.listener.paint(g);
        }
        // reloadFlag is cleared once a frame has been painted with a tooltip present.
        if (GameContext.screen.tooltip != null && GameContext.screen.reloadFlag) {
            GameContext.screen.reloadFlag = false;
        }
    }

    public final int getScrollPosition() {
        return this.scrollPosition;
    }

    public final void setScrollPosition(int vecPos) {
        this.scrollPosition = vecPos;
    }

    /**
     * Loads the pictograph image on first use and keeps it in GameContext; the result is its width
     * plus 32 px. An exception during this ends the MIDlet through notifyDestroyed.
     */
    public static final int getPictographWidth() {
        try {
            if (GameContext.pictograph == null) {
                GameContext.pictograph = Draw.createImageFromPath("/other/pictograph.png");
            }
            return GameContext.pictograph.getWidth() + 32;
        } catch (Exception e) {
            ((MIDlet) GameContext.midlet).notifyDestroyed();
            return GameContext.pictograph.getWidth() + 32;
        }
    }


    /**
     * Moves focus for a while from the child at fromSlot to the child at toSlot, recording both
     * indices and kind codes so that clearSelection can undo the move.
     */
    public final void switchSelection(FocusableWidget prev, int fromSlot, FocusableWidget formKey1, int toSlot) {
        fromIndex = fromSlot;
        FocusableWidget tmp = (FocusableWidget) children.elementAt(fromSlot);
        // Kind codes are 1 TextItem, 2 InputField, 3 OptionWidget, 4 Button, 8 ItemGrid, 10
        // ScrollableList, 11 TextReader, 12 ActionItem and 13 ItemListPanel. clearSelection maps
        // the same numbers back to the same casts, so both chains must change together. The first
        // matching instanceof wins, and a child that matches none leaves fromType as it was.
        if (tmp instanceof TextItem) {
            fromType = 1;
            ((TextItem) tmp).setFocused(false, this);
        } else if (tmp instanceof InputField) {
            fromType = 2;
            ((InputField) tmp).setFocused(false, this);
        } else if (tmp instanceof OptionWidget) {
            fromType = 3;
            ((OptionWidget) tmp).setFocused(false, this);
        } else if (tmp instanceof Button) {
            fromType = 4;
            ((Button) tmp).setFocused(false, this);
        } else if (tmp instanceof ItemGrid) {
            fromType = 8;
            ((ItemGrid) tmp).setFocused(false, this);
        } else if (tmp instanceof ScrollableList) {
            fromType = 10;
            ((ScrollableList) tmp).setFocused(false, this);
        } else if (tmp instanceof TextReader) {
            fromType = 11;
            ((TextReader) tmp).setFocused(false, this);
        } else if (tmp instanceof ActionItem) {
            fromType = 12;
            ((ActionItem) tmp).setFocused(false, this);
        } else if (tmp instanceof ItemListPanel) {
            fromType = 13;
            ((ItemListPanel) tmp).setFocused(false, this);
        }
        FocusableWidget formKey = (FocusableWidget) children.elementAt(toSlot);
        toIndex = toSlot;
        // Only an ItemGrid, ScrollableList, ActionItem or TextReader target is activated or made
        // visible and focused, but toIndex is set whatever the target's kind.
        if (formKey instanceof ItemGrid) {
            toType = 8;
            ((ItemGrid) formKey).active = true;
            ((ItemGrid) formKey).setFocused(true, this);
        } else if (formKey instanceof ScrollableList) {
            toType = 10;
            ((ScrollableList) formKey).active = true;
            ((ScrollableList) formKey).setFocused(true, this);
        } else if (formKey instanceof ActionItem) {
            toType = 12;
            ((ActionItem) formKey).visible = true;
            ((ActionItem) formKey).setFocused(true, this);
        } else if (formKey instanceof TextReader) {
            toType = 11;
            ((TextReader) formKey).visible = true;
            ((TextReader) formKey).setFocused(true, this);
        }
    }

    /**
     * Undoes switchSelection: the target is unfocused and deactivated or hidden before the source
     * is refocused, then toIndex returns to -1. With no hand-off active it returns at once.
     */
    public final void clearSelection() {
        if (toIndex == -1) {
            return;
        }
        FocusableWidget tmpKey1 = (FocusableWidget) children.elementAt(toIndex);
        if (toType == 8) {
            ((ItemGrid) tmpKey1).setFocused(false, this);
            ((ItemGrid) tmpKey1).active = false;
        } else if (toType == 10) {
            ((ScrollableList) tmpKey1).setFocused(false, this);
            ((ScrollableList) tmpKey1).active = false;
        } else if (toType == 12) {
            ((ActionItem) tmpKey1).setFocused(false, this);
            ((ActionItem) tmpKey1).visible = false;
        } else if (toType == 11) {
            ((TextReader) tmpKey1).setFocused(false, this);
            ((TextReader) tmpKey1).visible = false;
        }
        FocusableWidget fromKey1 = (FocusableWidget) children.elementAt(fromIndex);
        if (fromType == 1) {
            ((TextItem) fromKey1).setFocused(true, this);
        } else if (fromType == 2) {
            ((InputField) fromKey1).setFocused(true, this);
        } else if (fromType == 3) {
            ((OptionWidget) fromKey1).setFocused(true, this);
        } else if (fromType == 4) {
            ((Button) fromKey1).setFocused(true, this);
        } else if (fromType == 8) {
            ((ItemGrid) fromKey1).setFocused(true, this);
        } else if (fromType == 10) {
            ((ScrollableList) fromKey1).setFocused(true, this);
        } else if (fromType == 11) {
            ((TextReader) fromKey1).setFocused(true, this);
        } else if (fromType == 12) {
            ((ActionItem) fromKey1).setFocused(true, this);
        } else if (fromType == 13) {
            ((ItemListPanel) fromKey1).setFocused(true, this);
        }
        if (toIndex != -1) {
            toIndex = -1;
        }
    }

    // Another name of getChildren, as some files call it (README.md, "Names").
    public final Vector getItems() {
        return getChildren();
    }
}
