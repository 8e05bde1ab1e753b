/*
 * Handles the OK and Cancel commands of a form where the player types a money amount for a mail
 * draft. OK checks that the text parses as a long, is not negative and is within a limit read from
 * the player character's pathGrid. It then stores the amount in the draft and in an input field of
 * the current in-game form, and returns to the main canvas. Cancel removes both commands, restores
 * full-screen mode and returns without touching the draft. Invalid input shows an error alert and
 * goes back to the amount form.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class AmountInputListener implements CommandListener
{
		private final Command okCommand;
		private final TextField amountField;
		private final Form form;
		private final Command cancelCommand;
		private final MailDraft mailDraft;

		public final void commandAction(Command command, Displayable displayable)
		{
			long l;
			if (command == this.okCommand)
			{
				
				// Element 10 of the current in-game form's children is cast to InputField; a
				// different layout makes this cast throw.
				InputField moneyField = (InputField)GameContext.screen.currentForm.getChildren().elementAt(10);
				
				// Blank input is treated as zero, so OK on an empty field sets the amount to 0.
				if ((this.amountField.getString().toString().trim().equals("")) || (this.amountField.getString() == null))
				{
					this.amountField.setString("0");
				}
				l = 0L;
				try
				{
					l = Long.parseLong(this.amountField.getString().toString().trim());
				}
				catch (Exception e)
				{
					Alert alert = new Alert("错误", "请您正确输入金钱数！", null, AlertType.ERROR);
					// Passing the form as the next displayable shows the alert, then returns to
					// the amount form so the user can try again.
					GameContext.midlet.display.setCurrent(alert, this.form);
					return;
				}
				if (l < 0L)
				{
					Alert alert = new Alert("错误", "请您正确输入金钱数！", null, AlertType.ERROR);
					GameContext.midlet.display.setCurrent(alert, this.form);
					return;
				}
				// The limit sits 50 below openTime: with openTime 1050 the largest accepted amount
				// is 1000.
				if (l > PlayerCharacter.getInstance().pathGrid.openTime - 50L)
				{
					Alert alert = new Alert("错误", "您输入过大，请您重新输入！", null, AlertType.ERROR);
					GameContext.midlet.display.setCurrent(alert, this.form);
					return;
				}
				MailDraft.updateFieldStates(this.mailDraft, this.mailDraft.itemSlot, this.amountField.getString().toString().trim());
				moneyField.setText(this.amountField.getString().toString().trim());
				MailDraft.setPostage(this.mailDraft, Long.parseLong(this.amountField.getString().toString().trim()));
				GameContext.midlet.display.setCurrent(GameContext.mainCanvas);
			}
			else if (command == this.cancelCommand)
			{
				((Displayable)this.form).removeCommand(this.okCommand);
				((Displayable)this.form).removeCommand(this.cancelCommand);
				((Canvas)GameContext.mainCanvas).setFullScreenMode(true);
				GameContext.midlet.display.setCurrent(GameContext.mainCanvas);
			}
		}

		AmountInputListener(MailDraft mailDraft, Command okCommand, TextField amountField, Form form, Command cancelCommand)
		{
			this.mailDraft = mailDraft;
			this.okCommand = okCommand;
			this.amountField = amountField;
			this.form = form;
			this.cancelCommand = cancelCommand;
		}
}
