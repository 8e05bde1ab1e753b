/*
 * Follows the credential form's submit flow, but each field's rules come from
 * items[i].getMaskMode(), and accepted text is written straight into items[i] instead of a shared
 * values array. Mask 2 and 3 need valid text of at least 6 characters. Mask 1 must be non-empty
 * with at least 11 characters, and mask 0 needs an '@' and a '.' when non-empty. On one form type
 * the last two fields must also match. Any failure shows a one-second alert over the form; if none
 * fails, the display returns to the full-screen canvas. Cancel returns to the canvas without
 * writing.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class ProfileFormListener implements CommandListener {
    private final Command submitCommand;
    private final TextField[] inputs;
    private final int count;
    /**
     * items[i] both selects the rules for inputs[i] and receives its accepted text.
     */
    private final InputField[] items;
    private final Form form;
    private final Command cancelCommand;

    ProfileFormListener(final Command submitCommand, final TextField[] inputs, final int count, final InputField[] items, final Form form, final Command cancelCommand) {
        this.submitCommand = submitCommand;
        this.inputs = inputs;
        this.count = count;
        this.items = items;
        this.form = form;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.submitCommand) {
            boolean b = true;
            String s = null;
            String s2 = null;
            // on this form the last two fields hold the password and its confirmation
            if (GameContext.screen.currentForm.formType == -1610612717) {
                s = inputs[count - 1].getString().trim();
                s2 = inputs[count - 2].getString().trim();
            }
            // The first failing branch wins. The invalid-text, mismatch and empty branches go on
            // to later fields, while the 6- and 11-character rules and the '@' rule break.
            for (int i = 0; i < count; ++i) {
                final String string = this.inputs[i].getString();
                // Config.debugMode skips only this validity check, not the 6-character minimum
                // below.
                if ((this.items[i].getMaskMode() == 2 || this.items[i].getMaskMode() == 3) && !TextUtil.isValidText(string, (byte) 1) && !Config.debugMode) {
                    final Alert alert;
                    (alert = new Alert("\u9519\u8bef", "\u542b\u6709\u975e\u6cd5\u5b57\u7b26\uff01", null, AlertType.ERROR)).setTimeout(1000);
                    App.midlet.display.setCurrent(alert, this.form);
                    b = false;
                }
                else if ((this.items[i].getMaskMode() == 2 || this.items[i].getMaskMode() == 3) && string.length() < 6) {
                    final Alert alert2;
                    (alert2 = new Alert("\u9519\u8bef", this.items[i].getHint() + "\u4e0d\u80fd\u5c0f\u4e8e6\u4f4d\uff01", null, AlertType.ERROR)).setTimeout(1000);
                    App.midlet.display.setCurrent(alert2, this.form);
                    b = false;
                    break;
                }
                else if (s != null && s2 != null && !s.equals(s2)) {
                    final Alert alert3;
                    (alert3 = new Alert("\u9519\u8bef", "\u786e\u8ba4\u5bc6\u7801\u8f93\u5165\u6709\u8bef\uff0c\u8bf7\u60a8\u91cd\u65b0\u8f93\u5165\uff01", null, AlertType.ERROR)).setTimeout(1000);
                    App.midlet.display.setCurrent(alert3, this.form);
                    b = false;
                }
                else if (this.items[i].getMaskMode() == 1 && TextUtil.isEmptyString(string)) {
                    final Alert alert4;
                    (alert4 = new Alert("\u9519\u8bef", this.items[i].getHint() + "\u4e0d\u80fd\u4e3a\u7a7a\uff01", null, AlertType.ERROR)).setTimeout(1000);
                    App.midlet.display.setCurrent(alert4, this.form);
                    b = false;
                }
                else {
                    // A 10-character mask 1 entry breaks the loop here, leaving later items
                    // unchanged.
                    if (this.items[i].getMaskMode() == 1 && string != null && !string.equals("") && string.length() < 11) {
                        final Alert alert5;
                        (alert5 = new Alert("\u9519\u8bef", this.items[i].getHint() + "\u4e0d\u80fd\u5c0f\u4e8e11\u4f4d\uff01", null, AlertType.ERROR)).setTimeout(1000);
                        App.midlet.display.setCurrent(alert5, this.form);
                        b = false;
                        break;
                    }
                    if (this.items[i].getMaskMode() == 0 && string != null && !string.equals("") && (string.indexOf("@") < 0 || string.indexOf(".") < 0)) {
                        final Alert alert6;
                        (alert6 = new Alert("\u9519\u8bef", this.items[i].getHint() + "\u8bf7\u60a8\u6b63\u786e\u8f93\u5165", null, AlertType.ERROR)).setTimeout(1000);
                        App.midlet.display.setCurrent(alert6, this.form);
                        b = false;
                        break;
                    }
                    // Items are written one field at a time, so a break later in the loop leaves
                    // earlier items already updated.
                    this.items[i].setText(string);
                }
            }
            // The canvas is shown only when no field failed; otherwise the last alert returns to
            // this form.
            if (b) {
                App.canvas.setFullScreenMode(true);
                App.midlet.display.setCurrent(App.canvas);
            }
            return;
        }
        if (command == this.cancelCommand) {
            App.canvas.setFullScreenMode(true);
            App.midlet.display.setCurrent(App.canvas);
        }
    }
}
