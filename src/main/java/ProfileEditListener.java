/*
 * Writes edits from an LCDUI form back into the game's InputField items when submit fires. Each
 * field's checks come from its item's mask mode, and extra rules are chosen by the current game
 * form's type and selected index. Accepted text goes straight into items[i]. A failing field shows
 * a one-second error alert over the form, and depending on the rule the loop skips that field,
 * stops, or returns at once. When no field fails, the display goes back to the full-screen canvas,
 * and on one form type focus is then moved between two children. Cancel returns to the canvas
 * without writing anything.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class ProfileEditListener implements CommandListener {
    private final Command submitCommand;
    private final int count;
    private final TextField[] inputs;
    /**
     * items[i] is the canvas item that receives inputs[i], and its getMaskMode selects which
     * checks apply.
     */
    private final InputField[] items;
    private final Form form;
    /**
     * owner supplies child 10 for the computed value and its focused item for the focus step at
     * the end.
     */
    private final UiForm owner;
    private final Command cancelCommand;

    ProfileEditListener(final Command submitCommand, final int count, final TextField[] inputs, final InputField[] items, final Form form, final UiForm owner, final Command cancelCommand) {
        this.submitCommand = submitCommand;
        this.count = count;
        this.inputs = inputs;
        this.items = items;
        this.form = form;
        this.owner = owner;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.submitCommand) {
            boolean b = true;
            // The exits differ by rule. continue skips setText for this field only, and break
            // stops all later fields. return leaves without showing the canvas or running the
            // focus step.
            for (int i = 0; i < count; ++i) {
                String s = inputs[i].getString();
                // Mask 2 and 3 entries shorter than 6 characters stop the loop, so later items
                // keep their old text.
                if ((this.items[i].getMaskMode() == 2 || this.items[i].getMaskMode() == 3) && s.length() < 6) {
                    final Alert alert;
                    (alert = new Alert("\u9519\u8bef", this.items[i].getHint() + "\u4e0d\u80fd\u5c0f\u4e8e6\u4f4d\uff01", null, AlertType.ERROR)).setTimeout(1000);
                    App.midlet.display.setCurrent(alert, this.form);
                    b = false;
                    break;
                }
                // A mask 1 entry failing isValidText kind 4 is skipped, but later fields are still
                // written. b stays false, so the canvas is not shown.
                if (this.items[i].getMaskMode() == 1 && !TextUtil.isValidText(s, (byte)4)) {
                    final Alert alert2;
                    (alert2 = new Alert("\u9519\u8bef", "\u542b\u6709\u975e\u6cd5\u5b57\u7b26\uff01", null, AlertType.ERROR)).setTimeout(1000);
                    App.midlet.display.setCurrent(alert2, this.form);
                    b = false;
                    continue;
                }
                // the new password (field 2) and its confirmation (field 3) must match
                if (i == 3 && this.items[i - 1].getMaskMode() == 2 && this.items[i].getMaskMode() == 2 && !inputs[i - 1].getString().equals(inputs[i].getString())) {
                    final Alert alert3;
                    (alert3 = new Alert("\u9519\u8bef", "\u65b0\u5bc6\u7801\u548c\u786e\u8ba4\u5bc6\u7801\u4e0d\u5339\u914d\uff01", null, AlertType.ERROR)).setTimeout(1000);
                    App.midlet.display.setCurrent(alert3, this.form);
                    b = false;
                    break;
                }
                if (this.items[i].getMaskMode() == 3) {
                    if (!TextUtil.isValidText(s, (byte)1)) {
                        final Alert alert4;
                        (alert4 = new Alert("\u9519\u8bef", "\u542b\u6709\u975e\u6cd5\u5b57\u7b26\uff01", null, AlertType.ERROR)).setTimeout(1000);
                        App.midlet.display.setCurrent(alert4, this.form);
                        b = false;
                        continue;
                    }
                }
                // A failure here returns at once: fields before it are already written and later
                // ones are not.
                if (this.items[i].getMaskMode() == 4) {
                    if (!TextUtil.isValidText(s, (byte)2)) {
                        final Alert alert5;
                        (alert5 = new Alert("\u9519\u8bef", "\u542b\u6709\u975e\u6cd5\u5b57\u7b26\uff01", null, AlertType.ERROR)).setTimeout(1000);
                        App.midlet.display.setCurrent(alert5, this.form);
                        return;
                    }
                }
                // On this form type the entry must be numeric, or Long.parseLong throws
                // NumberFormatException. It is capped at pathGrid.openTime, and lastSyncTime
                // becomes openTime minus it. With openTime 100, "30" gives 70, while "130" is
                // capped to "100" and gives 0. The result is shown in owner's child 10.
                if (GameContext.screen.currentForm != null && GameContext.screen.currentForm.formType == 851973) {
                    if (Long.parseLong(s) > PlayerCharacter.getInstance().pathGrid.openTime) {
                        s = "" + PlayerCharacter.getInstance().pathGrid.openTime;
                    }
                    final TextItem textItem = (TextItem) this.owner.getChildren().elementAt(10);
                    AnimationController.getInstance().lastSyncTime = PlayerCharacter.getInstance().pathGrid.openTime;
                    AnimationController.getInstance().lastSyncTime -= Long.parseLong(s);
                    textItem.setValue(AnimationController.getInstance().lastSyncTime);
                }
                else if (GameContext.screen.currentForm.formType == 917505 && (GameContext.screen.currentForm.selectedIndex == 29 || GameContext.screen.currentForm.selectedIndex == 30 || GameContext.screen.currentForm.selectedIndex == 31)) {
                    // Applied only while canvas child 5 is enabled and the entry is non-empty.
                    // Values outside 1 to 80, such as 0 or 81, alert and return.
                    final InputField inputField = (InputField) App.canvas.currentForm.getChildren().elementAt(5);
                    if (inputField.isEnabled() && s != null && !s.equals("") && (Integer.parseInt(s) <= 0 || Integer.parseInt(s) > 80)) {
                        final Alert alert6;
                        (alert6 = new Alert("\u9519\u8bef", "\u8bf7\u8f93\u5165\u4e00\u4e2a1-80\u4e4b\u95f4\u7684\u6570\u5b57", null, AlertType.ERROR)).setTimeout(1000);
                        App.midlet.display.setCurrent(alert6, this.form);
                        return;
                    }
                }
                else if (GameContext.screen.currentForm.formType == 720898 && GameContext.screen.currentForm.selectedIndex == 20) {
                    // A non-positive price becomes "0", so "-5" gives "0".
                    if (s != null && !s.equals("") && Integer.parseInt(s) <= 0) {
                        s = "0";
                    }
                    else if (s == null || s.equals("")) {
                        // An empty price alerts and returns before this field is written.
                        final Alert alert7;
                        (alert7 = new Alert("\u9519\u8bef", "\u8bf7\u8f93\u5165\u5bc4\u5356\u4ef7\u683c", null, AlertType.ERROR)).setTimeout(1000);
                        App.midlet.display.setCurrent(alert7, this.form);
                        return;
                    }
                    else if (s.indexOf("0") == 0) {
                        // Leading zeros are removed by parsing through Long, so "007" becomes "7";
                        // "0" itself was already handled by the first branch.
                        s = String.valueOf(Long.parseLong(s));
                    }
                }
                // Reached only when no rule above skipped, stopped or returned for this field, so
                // s may be the adjusted value.
                this.items[i].setText(s);
            }
            if (b) {
                App.canvas.setFullScreenMode(true);
                App.midlet.display.setCurrent(App.canvas);
            }
            // This step runs even when some field failed and the form is still showing.
            switch (GameContext.screen.currentForm.formType) {
                case 2097157: {
                    // When the owner's focused item has kind 6, focus moves from ActionItem child
                    // 6 to InputField child 4 of the current form.
                    if (this.owner.focusedItem.kind == 6) {
                        final UiForm uiForm;
                        ((ActionItem) (uiForm = GameContext.screen.currentForm).getChildren().elementAt(6)).setFocused(false, uiForm);
                        ((InputField) uiForm.getChildren().elementAt(4)).setFocused(true, uiForm);
                        break;
                    }
                    break;
                }
            }
        }
        else if (command == this.cancelCommand) {
            // The LCDUI text is discarded, and the items keep their earlier values.
            App.canvas.setFullScreenMode(true);
            App.midlet.display.setCurrent(App.canvas);
        }
    }
}
