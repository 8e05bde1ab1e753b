/*
 * Handles the commands of a native text-entry screen that pairs a text field with a channel
 * choice, then hands the display back to the game canvas. Confirm sends non-blank text through
 * ChatInput. The full-screen and start commands keep the typed text in the owner and switch to
 * in-game screens. Back discards the text. Every path except back passes the choice group's
 * selected index to ChatInput.commitSelection before leaving.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class ChannelChoiceCommandListener implements CommandListener {

    private final Command confirmCommand;
    private final TextField textField;
    private final ChoiceGroup choiceGroup;
    private final Command fullScreenCommand;
    private final Command startCommand;
    private final Command backCommand;
    private final ChatInput owner;

    ChannelChoiceCommandListener(ChatInput owner, Command confirmCommand, TextField textField, ChoiceGroup choiceGroup, Command fullScreenCommand, Command startCommand, Command backCommand) {
        this.owner = owner;
        this.confirmCommand = confirmCommand;
        this.textField = textField;
        this.choiceGroup = choiceGroup;
        this.fullScreenCommand = fullScreenCommand;
        this.startCommand = startCommand;
        this.backCommand = backCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == this.confirmCommand) {
            // Blank or whitespace-only text is ignored entirely: the field keeps its content and
            // the form stays on screen.
            if(!"".equals(this.textField.getString().trim())) {
                String message = this.textField.getString();
                // The field and the owner's saved text are both cleared before sending, so
                // reopening the form starts empty.
                this.textField.setString("");
                this.owner.inputText = "";
                if(message.trim().equals("")) {
                    return;
                }

                // The choice is committed before the message goes out, so sendInput runs after the
                // index chosen on this form is recorded.
                ChatInput.commitSelection(this.owner, this.choiceGroup.getSelectedIndex());
                ChatInput.sendInput(this.owner, message);
                GameContext.returnState = this.owner.parentScreen;
                Game.midlet.display.setCurrent(Game.canvas);
            }
        } else if(command == this.fullScreenCommand) {
            // Here the typed text is saved in the owner rather than sent or cleared.
            this.owner.inputText = this.textField.getString();
            ChatInput.pickerOpen = true;
            ChatInput.commitSelection(this.owner, this.choiceGroup.getSelectedIndex());
            PhrasePicker.getInstance().setPendingAction(-1593835508);
            ((Canvas)Game.canvas).setFullScreenMode(true);
            Game.midlet.display.setCurrent(Game.canvas);
        } else if(command == this.startCommand) {
            this.owner.inputText = this.textField.getString();
            ChatInput.commitSelection(this.owner, this.choiceGroup.getSelectedIndex());
            ((Canvas)Game.canvas).setFullScreenMode(true);
            Game.midlet.display.setCurrent(Game.canvas);
            MenuBuilder.pushForm();
            PackController.getInstance();
            PackController.initDefaultPage();
            Draw.applyPageState((byte)5, (short)18, -218103807, (byte)1, true);
        } else if(command == this.backCommand) {
            // Back drops the typed text and, unlike the other commands, does not commit the choice
            // group's index.
            this.owner.inputText = "";
            GameContext.returnState = this.owner.parentScreen;
            Game.midlet.display.setCurrent(Game.canvas);
        }

    }
}
