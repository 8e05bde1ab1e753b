/*
 * Routes a text-entry form's commands back into the game canvas. Submit sends a nonblank entry
 * through ChatInput.sendInput, save hands off to PhrasePicker with a pending action code, start
 * opens the pack page through PackController and Util.applyPageState, and back discards the draft.
 * Each branch that acts ends by showing Game.canvas. The only state it touches is the owner
 * ChatInput and static game fields.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Same command routing as SpeakCommandListener, except the save action code and a menu null check
 * in the start branch.
 */
final class ExtendedInputCommandListener implements CommandListener
{
	private final ChatInput owner;
	private final Command submitCommand;
	private final TextField inputField;
	private final Command saveCommand;
	private final Command startCommand;
	private final Command backCommand;

	ExtendedInputCommandListener(ChatInput owner, Command submitCommand, TextField inputField, Command saveCommand, Command startCommand, Command backCommand)
	{
		this.owner = owner;
		this.submitCommand = submitCommand;
		this.inputField = inputField;
		this.saveCommand = saveCommand;
		this.startCommand = startCommand;

		this.backCommand = backCommand;
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == this.submitCommand)
		{
			// Whitespace-only input leaves the form up and the field untouched. Otherwise the
			// field and owner.inputText are cleared before sending, so the text goes out only
			// through str.
			if (!"".equals(this.inputField.getString().trim()))
			{
				String str = this.inputField.getString();
				this.inputField.setString("");
				this.owner.inputText = "";
				if (str.trim().equals("")) {
					return;
				}
				ChatInput.sendInput(this.owner, str);
				GameContext.returnState = this.owner.parentScreen;
				Game.midlet.display.setCurrent(Game.canvas);
			}
		}
		else if (command == this.saveCommand)
		{
			// The draft is copied to the owner and ChatInput.pickerOpen is raised before the
			// canvas takes over.
			this.owner.inputText = this.inputField.getString();
			ChatInput.pickerOpen = true;
			PhrasePicker.getInstance().setPendingAction(-1593835503);
			((Canvas)Game.canvas).setFullScreenMode(true);
			Game.midlet.display.setCurrent(Game.canvas);
		}
		else if (command == this.startCommand)
		{
			this.owner.inputText = this.inputField.getString();
			((Canvas)Game.canvas).setFullScreenMode(true);
			Game.midlet.display.setCurrent(Game.canvas);

			// The form is pushed only when one is open, so the menu stack is left alone otherwise.
			if(GameContext.screen.currentForm != null)
			{
				MenuBuilder.pushForm();
			}
			// The instance returned here is dropped; the call runs before the static
			// initDefaultPage.
			PackController.getInstance();
			PackController.initDefaultPage();

			Util.applyPageState((byte) 5, (short) 18, -218103807, (byte) 1, true);
		}
		else if (command == this.backCommand)
		{
			// The draft is dropped without being sent, and unlike save and start, full-screen mode
			// is not set.
			this.owner.inputText = "";
			GameContext.returnState = this.owner.parentScreen;
			Game.midlet.display.setCurrent(Game.canvas);
		}
	}
}
