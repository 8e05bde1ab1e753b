/*
 * Handles the commands of a ChatInput text form. Submit sends a nonblank entry and restores the
 * owner's parent screen. Save and start keep the draft on the owner and switch to the full-screen
 * canvas before opening the phrase picker or the pack page, while back drops the draft. Commands
 * other than these four fall through with no effect.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class SpeakCommandListener implements CommandListener
{
	private final ChatInput owner;
	private final Command submitCommand;
	private final TextField inputField;
	private final Command saveCommand;
	private final Command startCommand;
	private final Command backCommand;

	SpeakCommandListener(ChatInput owner, Command submitCommand, TextField inputField, Command saveCommand, Command startCommand, Command backCommand)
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
			// The field is cleared before ChatInput.sendInput runs, so the entry travels only in
			// str; blank input does nothing at all.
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
			this.owner.inputText = this.inputField.getString();
			ChatInput.pickerOpen = true;
			// The owner's inputText keeps the draft while the picker runs on the canvas.
			PhrasePicker.getInstance().setPendingAction(-1593835508);
			((Canvas)Game.canvas).setFullScreenMode(true);
			Game.midlet.display.setCurrent(Game.canvas);
		}
		else if (command == this.startCommand)
		{
			this.owner.inputText = this.inputField.getString();

			((Canvas)Game.canvas).setFullScreenMode(true);
			Game.midlet.display.setCurrent(Game.canvas);
			// The form is pushed without checking for a current one, every time start is chosen.
			MenuBuilder.pushForm();

			// The instance returned here is dropped; the call only precedes the static
			// initDefaultPage.
			PackController.getInstance();
			PackController.initDefaultPage();

			Util.applyPageState((byte) 5, (short) 18, -218103807, (byte) 1, true);
		}
		else if (command == this.backCommand)
		{
			// Back skips setFullScreenMode and just restores the parent screen.
			this.owner.inputText = "";
			GameContext.returnState = this.owner.parentScreen;
			Game.midlet.display.setCurrent(Game.canvas);
		}
	}
}
