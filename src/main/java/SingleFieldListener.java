/*
 * Handles OK and Cancel on a form with one text field that edits a menu value. OK checks the entry
 * against inputType and shows an error alert over the form when an empty entry is not allowed.
 * Otherwise it sets MicroblogController's busy flag if the text changed, writes the trimmed text
 * into column 1 of the selected row of the ActionItem at itemIndex on the current screen, and
 * shows the game canvas. Cancel detaches both commands and returns to the canvas in full-screen
 * mode.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class SingleFieldListener implements CommandListener {
    private final Command okCommand;
    private final TextField textField;
    /**
     * 0 requires text and 2 requires a number; with any other value an empty entry is accepted.
     */
    private final byte inputType;
    private final Form form;
    private final String originalValue;
    private final byte itemIndex;
    private final Command cancelCommand;

    SingleFieldListener(Command okCommand, TextField textField,
                        byte inputType, Form form, String originalValue,
                        byte itemIndex, Command cancelCommand) {
        this.okCommand = okCommand;
        this.textField = textField;
        this.inputType = inputType;
        this.form = form;
        this.originalValue = originalValue;
        this.itemIndex = itemIndex;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // The first test lets through non-empty text or any inputType but 0; the nested test then
        // rejects an empty entry only when inputType is 2.
        if (command == this.okCommand) {
            // Validate text fields
            if (!this.textField.getString().equals("") && this.textField.getString() != null 
                || this.inputType != 0) {
                // Validate numeric fields
                if (!this.textField.getString().equals("") && this.textField.getString() != null 
                    || this.inputType != 2) {
                    // Mark as changed if the value differs
                    if (!this.textField.getString().equals(this.originalValue)) {
                        // The entry is compared untrimmed, so adding only trailing spaces still
                        // counts as a change even though the stored text is trimmed.
                        MicroblogController.getInstance().busy = true;
                    }
                    // Save value and return to game
                    ActionItem menuItem = (ActionItem)GameContext.screen.currentForm.getChildren().elementAt(this.itemIndex);
                    ActionItem subItem = menuItem;
                    Vector items = menuItem.items;
                    subItem = (ActionItem)menuItem;
                    TableRow detail = (TableRow)items.elementAt(((ActionItem)subItem).selectedRow);
                    detail.getValues().removeElementAt(1);
                    detail.getValues().insertElementAt(new String(this.textField.getString().toString().trim()), 1);
                    Game.midlet.display.setCurrent(Game.canvas);
                } else {
                    // Empty numeric field: show error
                    Alert alert = new Alert("错误", "请您输入数字！", null, AlertType.ERROR);
                    // Passing the form as the next displayable returns the user to it once the
                    // alert is dismissed, keeping the entry for correction.
                    Game.midlet.display.setCurrent(alert, this.form);
                }
            } else {
                // Empty text field: show error
                Alert alert = new Alert("错误", "请您输入文字！", null, AlertType.ERROR);
                Game.midlet.display.setCurrent(alert, this.form);
            }
            return;
        }
        // Cancel button: return to game world
        if (command == this.cancelCommand) {
            this.form.removeCommand(this.okCommand);
            this.form.removeCommand(this.cancelCommand);
            Game.canvas.setFullScreenMode(true);
            Game.midlet.display.setCurrent(Game.canvas);
        }
    }
}
