/*
 * Handles the OK and Cancel commands of a text-entry form. A non-empty entry is trimmed and sent
 * through MicroblogController.sendText with the slot and token captured at construction, and an
 * empty one raises an error alert over the form. Cancel returns to the game canvas.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class InputCommandListener implements CommandListener {
   private final Command okCommand;
   private final TextField inputField;
   private final Form form;
   private final int slot;
   private final long token;
   private final Command cancelCommand;
   private final MicroblogController owner;

   InputCommandListener(MicroblogController owner, Command okCommand, TextField inputField, Form form, int slot, long token, Command cancelCommand) {
       this.owner = owner;
       this.okCommand = okCommand;
       this.inputField = inputField;
       this.form = form;
       this.slot = slot;
       this.token = token;
       this.cancelCommand = cancelCommand;
   }

   public final void commandAction(Command c, Displayable s) {
       if (c == this.okCommand) {
           // On an empty entry the form stays behind the alert, so the user can type again.
           if (!this.inputField.getString().equals("") && this.inputField.getString() != null) {
               MicroblogController.sendText(this.owner, this.inputField.getString().toString().trim(), this.slot, this.token);
               // This path switches back to the canvas but leaves both commands on the form and
               // does not set full-screen mode.
               GameContext.midlet.display.setCurrent(GameContext.this_);
           } else {
              Alert alert = new Alert("错误", "请您输入文字！", null, AlertType.ERROR);
               GameContext.midlet.display.setCurrent(alert, this.form);
           }
       } else if (c == this.cancelCommand) {
           // Both commands are removed before switching away, so the form carries neither if it is
           // shown again.
           this.form.removeCommand(this.okCommand);
           this.form.removeCommand(this.cancelCommand);
           ((Canvas)GameContext.this_).setFullScreenMode(true);
           GameContext.midlet.display.setCurrent(GameContext.this_);
       }

   }
}
