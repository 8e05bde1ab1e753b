/*
 * Handles confirm and cancel for a form of text fields that edit on-screen input items. On confirm
 * it walks the first count field and item pairs in order. Items with mask mode 2 or 3 must pass a
 * character check and a minimum length, chosen by which names GameContext.fromTag contains and by
 * GameData.flagA; each pair that passes has its text copied into its item. Any failure shows a
 * one-second error alert over the form and keeps the form up. Only a fully valid pass, or cancel,
 * switches back to the canvas in full-screen mode.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// Listener for text field forms - validates and applies changes
final class FieldSubmitListener implements CommandListener {
    private final Command confirmCommand;
    /**
     * Number of pairs processed; fields[i] belongs to items[i], and both arrays must hold at least
     * this many entries.
     */
    private final int count;
    private final TextField[] fields;
    private final InputField[] items;
    private final Form form;
    private final Command cancelCommand;

    FieldSubmitListener(Command confirmCommand, int count, TextField[] fields, InputField[] items, Form form,
            Command cancelCommand) {
        this.confirmCommand = confirmCommand;
        this.count = count;
        this.fields = fields;
        this.items = items;
        this.form = form;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == confirmCommand) {
            // Cleared by any failed check; confirm leaves the form only while this stays true.
            boolean valid = true;

            for (int i = 0; i < count; i++) {
                String text = fields[i].getString();
                // This character check is skipped entirely while GameData.debugMode is set. A
                // field that fails it is neither length-checked nor copied to its item, but the
                // loop goes on, so later valid fields are still applied, and a later alert takes
                // the place of this one as the current screen.
                if ((items[i].getMaskMode() == 2 || items[i].getMaskMode() == 3)
                        && !Draw.isValidText(text, (byte) 1)
                        && !GameData.debugMode) {
                    Alert alert7 = new Alert("错误", "含有非法字符！", null, AlertType.ERROR);
                    alert7.setTimeout(1000);
                    GameContext.midlet.display.setCurrent(alert7, form);
                    valid = false;
                    // The remaining fields are still checked
                    continue;
                }

                // Minimum lengths for masked fields are as follows. It is 6 when fromTag contains
                // appName. With channelName or platformName it is 1, unless flagA is 2, which
                // raises it to 6. It is 6 when none of the three names is present. If fromTag
                // contains several names, every matching rule applies. For example, fromTag
                // holding only channelName with flagA 1 accepts "abc", but with flagA 2 rejects
                // it.
                if ((items[i].getMaskMode() == 2 || items[i].getMaskMode() == 3)
                        && text.length() < 6
                        && GameContext.fromTag.indexOf(GameData.appName) >= 0) {
                    Alert alert6 = new Alert("错误", items[i].getHint() + "不能小于6位！", null, AlertType.ERROR);
                    alert6.setTimeout(1000);
                    GameContext.midlet.display.setCurrent(alert6, form);
                    valid = false;
                    // A length failure ends the loop, so later fields are neither checked nor
                    // applied, while earlier pairs keep the text already copied to them.
                    break;
                }

                if ((items[i].getMaskMode() == 2 || items[i].getMaskMode() == 3)
                        && text.length() < 1
                        && GameContext.fromTag.indexOf(GameData.channelName) >= 0
                        && GameData.flagA != 2) {
                    Alert alert5 = new Alert("错误", items[i].getHint() + "不能小于1位！", null, AlertType.ERROR);
                    alert5.setTimeout(1000);
                    GameContext.midlet.display.setCurrent(alert5, form);
                    valid = false;
                    break;
                }

                if ((items[i].getMaskMode() == 2 || items[i].getMaskMode() == 3)
                        && text.length() < 6
                        && GameContext.fromTag.indexOf(GameData.channelName) >= 0
                        && GameData.flagA == 2) {
                    Alert alert4 = new Alert("错误", items[i].getHint() + "不能小于6位！", null, AlertType.ERROR);
                    alert4.setTimeout(1000);
                    GameContext.midlet.display.setCurrent(alert4, form);
                    valid = false;
                    break;
                }

                if ((items[i].getMaskMode() == 2 || items[i].getMaskMode() == 3)
                        && text.length() < 1
                        && GameContext.fromTag.indexOf(GameData.platformName) >= 0
                        && GameData.flagA != 2) {
                    Alert alert3 = new Alert("错误", items[i].getHint() + "不能小于1位！", null, AlertType.ERROR);
                    alert3.setTimeout(1000);
                    GameContext.midlet.display.setCurrent(alert3, form);
                    valid = false;
                    break;
                }

                if ((items[i].getMaskMode() == 2 || items[i].getMaskMode() == 3)
                        && text.length() < 6
                        && GameContext.fromTag.indexOf(GameData.platformName) >= 0
                        && GameData.flagA == 2) {
                    Alert alert2 = new Alert("错误", items[i].getHint() + "不能小于6位！", null, AlertType.ERROR);
                    alert2.setTimeout(1000);
                    GameContext.midlet.display.setCurrent(alert2, form);
                    valid = false;
                    break;
                }

                // This applies only when fromTag contains none of the three names, which is the
                // case the rules above leave uncovered.
                if ((items[i].getMaskMode() == 2 || items[i].getMaskMode() == 3)
                        && text.length() < 6
                        && GameContext.fromTag.indexOf(GameData.appName) < 0
                        && GameContext.fromTag.indexOf(GameData.channelName) < 0
                        && GameContext.fromTag.indexOf(GameData.platformName) < 0) {
                    Alert alert = new Alert("错误", items[i].getHint() + "不能小于6位！", null, AlertType.ERROR);
                    alert.setTimeout(1000);
                    GameContext.midlet.display.setCurrent(alert, form);
                    valid = false;
                    break;
                }

                // A field whose mask mode is neither 2 nor 3 skips every check and comes straight
                // here.
                items[i].setText(text);
            }

            // When any pair failed, nothing switches here, so the alert already shown returns to
            // the form.
            if (valid) {
                ((Canvas) GameContext.canvas).setFullScreenMode(true);
                GameContext.midlet.display.setCurrent(GameContext.canvas);
            }
        } else if (cmd == cancelCommand) {
            ((Canvas) GameContext.canvas).setFullScreenMode(true);
            GameContext.midlet.display.setCurrent(GameContext.canvas);
        }
    }
}
