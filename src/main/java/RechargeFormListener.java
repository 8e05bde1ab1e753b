/*
 * Handles the two commands of a recharge form that collects a serial number and a password for the
 * ShopHandler that created it. Confirm checks both fields in turn and shows an error alert over
 * the form when one is empty. Otherwise it stores both trimmed values on the owner, switches back
 * to the game canvas and opens a confirmation message box. Cancel removes both commands from the
 * form and returns to the game canvas in full-screen mode.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class RechargeFormListener implements CommandListener {
    private final Command confirmCommand;
    private final TextField serialField;
    private final Form form;
    private final TextField passwordField;
    private final Command cancelCommand;
    private final ShopHandler owner;

    RechargeFormListener(ShopHandler owner, Command confirmCommand, TextField serialField, Form form, TextField passwordField, Command cancelCommand) {
        this.owner = owner;
        this.confirmCommand = confirmCommand;
        this.serialField = serialField;
        this.form = form;
        this.passwordField = passwordField;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.confirmCommand) {
            // Display.setCurrent(alert, form) shows the alert and then returns to this same form,
            // so the user can correct the field.
            if (this.serialField.getString().equals("") || this.serialField.getString() == null) {
                Alert alert = new Alert("\u9519\u8bef", "\u8bf7\u60a8\u8f93\u5165\u5e8f\u5217\u53f7\uff01", null, AlertType.ERROR);
                GameContext.midlet.display.setCurrent(alert, this.form);
                return;
            }
            if (this.passwordField.getString().equals("") || this.passwordField.getString() == null) {
                Alert alert = new Alert("\u9519\u8bef", "\u8bf7\u60a8\u8f93\u5165\u5bc6\u7801\uff01", null, AlertType.ERROR);
                GameContext.midlet.display.setCurrent(alert, this.form);
                return;
            }
            // Values are trimmed only after the empty checks, so a field holding only spaces
            // passes them and is stored as an empty string.
            this.owner.firstToken = this.serialField.getString().toString().trim();
            this.owner.secondToken = this.passwordField.getString().toString().trim();
            GameContext.midlet.display.setCurrent(GameContext.gameCanvas);
            // Both tokens are already written to the owner when this message box opens.
            MessageBox.show((byte) 3, (byte) 0, "\u60a8\u786e\u5b9a\u5145\u503c\u64cd\u4f5c\u5417?", "\u5145\u503c", "\u53d6\u6d88", -201326328, 0);
            return;
        }
        if (command == this.cancelCommand) {
            // Only cancel removes the commands, and the confirm path leaves them attached to the
            // form.
            this.form.removeCommand(this.confirmCommand);
            this.form.removeCommand(this.cancelCommand);
            ((Canvas) GameContext.gameCanvas).setFullScreenMode(true);
            GameContext.midlet.display.setCurrent(GameContext.gameCanvas);
        }
    }
}
