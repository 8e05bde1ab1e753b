/*
 * Checks an LCDUI form of text fields when its submit command fires. If every check passes, it
 * copies the entered text into the game's own input fields on the canvas form and shows the canvas
 * again. Each field's rules are chosen by its entry in fieldTypes. A failed rule shows a
 * one-second error alert over the form and leaves the form on screen. The values array is state
 * shared by both commands: submit stores each accepted field in it, and cancel compares against it
 * to decide whether to refill the canvas fields. Both commands call MenuBuilder.pushForm and
 * AccountMenu.showRegisterHint before returning to the canvas.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class CredentialFormListener implements CommandListener {
    private final Command submitCommand;
    /**
     * inputs, fieldTypes, labels and values are parallel arrays indexed by field, and only their
     * first count entries are read.
     */
    private final TextField[] inputs;
    private final int count;
    private final byte[] fieldTypes;
    private final Form form;
    private final String[] labels;
    /**
     * Cancel calls equals on the first two entries, so both must be set before cancel is used.
     */
    private final String[] values;
    private final Command cancelCommand;

    CredentialFormListener(final Command submitCommand, final TextField[] inputs, final int count, final byte[] fieldTypes, final Form form, final String[] labels, final String[] values, final Command cancelCommand) {
        this.submitCommand = submitCommand;
        this.inputs = inputs;
        this.count = count;
        this.fieldTypes = fieldTypes;
        this.form = form;
        this.labels = labels;
        this.values = values;
        this.cancelCommand = cancelCommand;
    }

    /**
     * Commands are matched by identity, and any command other than these two is ignored.
     */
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
            // Rules are tried in order and the first failing one wins. The invalid-text and
            // mismatch rules let the loop go on to later fields, while the three length and format
            // rules break out of it.
            for (int i = 0; i < count; ++i) {
                final String string = this.inputs[i].getString();
                // Types 2 and 3 must pass TextUtil.isValidText with kind 1. Config.debugMode skips
                // only this check, not the length check below.
                if ((fieldTypes[i] == 2 || fieldTypes[i] == 3) && !TextUtil.isValidText(string, (byte) 1) && !Config.debugMode) {
                    final Alert alert;
                    (alert = new Alert("\u9519\u8bef", "\u542b\u6709\u975e\u6cd5\u5b57\u7b26\uff01", null, AlertType.ERROR)).setTimeout(1000);
                    App.midlet.display.setCurrent(alert, this.form);
                    b = false;
                }
                else if ((fieldTypes[i] == 2 || fieldTypes[i] == 3) && string.length() < 6) {
                    final Alert alert2;
                    (alert2 = new Alert("\u9519\u8bef", this.labels[i] + "\u4e0d\u80fd\u5c0f\u4e8e6\u4f4d\uff01", null, AlertType.ERROR)).setTimeout(1000);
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
                else {
                    // Type 1 accepts empty text but otherwise needs at least 11 characters; a
                    // 10-character entry fails.
                    if (fieldTypes[i] == 1 && string != null && !string.equals("") && string.length() < 11) {
                        final Alert alert4;
                        (alert4 = new Alert("\u9519\u8bef", this.labels[i] + "\u4e0d\u80fd\u5c0f\u4e8e11\u4f4d\uff01", null, AlertType.ERROR)).setTimeout(1000);
                        App.midlet.display.setCurrent(alert4, this.form);
                        b = false;
                        break;
                    }
                    if (fieldTypes[i] == 0 && string != null && !string.equals("") && (string.indexOf("@") < 0 || string.indexOf(".") < 0)) {
                        final Alert alert5;
                        (alert5 = new Alert("\u9519\u8bef", this.labels[i] + "\u8bf7\u60a8\u6b63\u786e\u8f93\u5165", null, AlertType.ERROR)).setTimeout(1000);
                        App.midlet.display.setCurrent(alert5, this.form);
                        b = false;
                        break;
                    }
                    // Stored only after every rule for this field has passed.
                    this.values[i] = string;
                }
            }
            // b is still true only if no field failed; after a failure the alert returns to this
            // form instead.
            if (b) {
                MenuBuilder.pushForm();
                AccountMenu.getInstance();
                AccountMenu.showRegisterHint();
                final InputField[] array = new InputField[this.count];
                // Canvas form children at index i+3 are cast to the InputFields that mirror
                // inputs[i]; with count 4 these are children 3 to 6.
                for (int index = 0; index < this.count; ++index) {
                    (array[index] = (InputField) App.canvas.currentForm.getChildren().elementAt(index + 3)).setText(this.values[index]);
                }
                // Shows the game canvas again in full-screen mode with screenMode set to 1.
                GameContext.screen.screenMode = 1;
                App.canvas.setFullScreenMode(true);
                App.midlet.display.setCurrent(App.canvas);
            }
            return;
        }
        if (command == this.cancelCommand) {
            MenuBuilder.pushForm();
            AccountMenu.getInstance();
            AccountMenu.showRegisterHint();
            // The canvas fields are refilled from values only while the first two inputs still
            // equal their stored values; otherwise they are left as they were.
            if (this.values[0].equals(this.inputs[0].getString()) && this.values[1].equals(this.inputs[1].getString())) {
                final InputField[] array2 = new InputField[this.count];
                for (int j = 0; j < this.count; ++j) {
                    (array2[j] = (InputField) App.canvas.currentForm.getChildren().elementAt(j + 3)).setText(this.values[j]);
                }
            }
            GameContext.screen.screenMode = 1;
            App.canvas.setFullScreenMode(true);
            App.midlet.display.setCurrent(App.canvas);
        }
    }
}
