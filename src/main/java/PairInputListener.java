/*
 * Handles OK and Cancel for a form with two text fields whose values go to MessageBox. OK rejects
 * a first or second field that is empty after trimming, then either one longer than
 * MessageBox.getInputType(), showing an error alert over the form each time. Otherwise it stores
 * both trimmed values with setFirstFieldValue and setSecondFieldValue and returns to
 * GameContext.parentForm. Cancel removes the two commands, restores full-screen mode on the parent
 * and shows it.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class PairInputListener implements CommandListener
{
	@Override
    public final void commandAction(final Command paramCommand, final Displayable paramDisplayable)
    {
		if (paramCommand == okCommand5)
		{
			if(tf1.getString().trim().equals("")||tf1.getString().trim()==null )
			{
				// The error text is built from MessageBox.getFirstFieldValue(), the same slot that
				// a successful OK later overwrites.
				Alert alert = new Alert("错误", "请您输入"+MessageBox.getFirstFieldValue()+"！", null, AlertType.ERROR);
				GameContext.midlet.display.setCurrent(alert, form5);
			}
			else if(tf2.getString().trim().equals("")||tf2.getString().trim()==null)
			{
				Alert alert = new Alert("错误", "请您输入"+MessageBox.getSecondFieldValue()+"！", null, AlertType.ERROR);
				GameContext.midlet.display.setCurrent(alert, form5);
			}
			else if(tf1.getString().trim().length() > MessageBox.getInputType() ||
					tf2.getString().trim().length() > MessageBox.getInputType())
			{
				Alert alert = new Alert("错误", "请您输入的内容已超出最大范围，请您重新输入！", null, AlertType.ERROR);
				GameContext.midlet.display.setCurrent(alert, form5);
			}
			else
			{
				// Both values are stored only after every check passes, so a rejected entry leaves
				// MessageBox unchanged.
				MessageBox.setFirstFieldValue(tf1.getString().toString().trim()); 
				MessageBox.setSecondFieldValue(tf2.getString().toString().trim()); 
				
                GameContext.midlet.display.setCurrent(GameContext.parentForm);
			}
		}
		else if(paramCommand == cancelCommand5)
		{
			((Displayable)form5).removeCommand(okCommand5);
            ((Displayable)form5).removeCommand(cancelCommand5);
            ((Canvas) GameContext.parentForm).setFullScreenMode(true);
			GameContext.midlet.display.setCurrent(GameContext.parentForm);
		}
    }
	private final Command okCommand5;
	private final TextField tf1;
	private final Form form5;
	private final TextField tf2;
	private final Command cancelCommand5;

    /**
     * The first argument is not kept; the commands are matched by reference.
     */
    PairInputListener( final MessageBox l, final Command okCmd, final TextField textField1, final Form form,
    final TextField textField2, final Command cancelCmd)
    {
		okCommand5 = okCmd;
		tf1 = textField1;
		form5 = form;
		tf2 = textField2;
		cancelCommand5 = cancelCmd;
    }

}
