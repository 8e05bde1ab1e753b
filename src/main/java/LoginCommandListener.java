/*
 * Handles OK and Cancel on a login form with two fields, account first and password second. OK
 * shows a one-second alert over the form when Draw.isEmptyString reports either value. Otherwise
 * it queues a message with code 1442307 to the network client, returns to the full-screen game
 * canvas and sets GameContext.waitingReply. Cancel only returns to the canvas.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class LoginCommandListener implements CommandListener {
   private final Command okCommand;
   private final TextField[] fields;
   private final Form form;
   private final Command cancelCommand;
   private final MicroblogController owner;

   LoginCommandListener(MicroblogController owner, Command okCommand, TextField[] fields, Form form, Command cancelCommand) {
       this.owner = owner;
       this.okCommand = okCommand;
       this.fields = fields;
       this.form = form;
       this.cancelCommand = cancelCommand;
   }

   public final void commandAction(Command c, Displayable s) {
       if (c == this.okCommand) {
           boolean valid = true;
           String account = this.fields[0].getString();
           String password = this.fields[1].getString();

           if (Draw.isEmptyString(account) || Draw.isEmptyString(password)) {
              Alert alert;
              (alert = new Alert("错误", "账号或密码不能为空", null, AlertType.ERROR)).setTimeout(1000);
               GameContext.midlet.display.setCurrent(alert, this.form);
               valid = false;
           }

           // The fields are written in this order: account, password, the owner's selected kind,
           // then the index of the item selected in the owner's current list.
           if (valid) {
               PacketWriter packet;
              (packet = new PacketWriter(1442307)).writeString(account);
               packet.writeString(password);
               MenuPanel list;
              // The item comes from the current list's items at its selectedIndex, so the list
              // needs a selection within range when OK is pressed.
              MenuItem item = (MenuItem)(list = MicroblogController.getCurrentList(this.owner)).items.elementAt(MicroblogController.getCurrentList(this.owner).selectedIndex);
               packet.writeInt(MicroblogController.getSelectedKind(this.owner));
               packet.writeInt(item.index);
               NetworkClient.getInstance().queueMessage(packet);
               ((Canvas)GameContext.this_).setFullScreenMode(true);
               GameContext.midlet.display.setCurrent(GameContext.this_);
               // Set only after the message is queued; the empty-field path leaves it unchanged.
               GameContext.waitingReply = true;
           }
       } else if (c == this.cancelCommand) {
           ((Canvas)GameContext.this_).setFullScreenMode(true);
           GameContext.midlet.display.setCurrent(GameContext.this_);
       }

   }
}
