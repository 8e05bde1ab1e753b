/*
 * Validates the single text field of an input form when OK is pressed and hands the result to
 * MessageBox. Checks run in order: empty text, length above MessageBox.getInputType(), then for
 * modes other than 4 a numeric cap and a zero check, and in delete mode a confirmation match. Each
 * failure shows an error alert over the form. Accepted text is stored with MessageBox.setInputText
 * before returning to GameContext.parentForm, while Cancel removes the commands and restores the
 * full-screen parent.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class NumberInputListener implements CommandListener
{
	@Override
    public final void commandAction(final Command paramCommand, final Displayable paramDisplayable)
    {

		if (paramCommand == okCommand4)
		{
			
			if(tf.getString().equals("")|| tf.getString()==null )
			{
				Alert alert = new Alert("错误", "请您输入内容！", null, AlertType.ERROR);
				GameContext.midlet.display.setCurrent(alert, form4);
			}
			else if(tf.getString().length() > MessageBox.getInputType())
			{
				Alert alert = new Alert("错误", "请您输入的内容已超出最大范围，请您重新输入！", null, AlertType.ERROR);
				GameContext.midlet.display.setCurrent(alert, form4);
			}
			else
			{
				// input mode 4 takes the text as is, other modes expect a number
				if(MessageBox.getInputMode()!=4 && Long.parseLong(tf.getString().toString().trim()) > MessageBox.maxCount)
					tf.setString(MessageBox.maxCount + "") ;
				else if(MessageBox.getInputMode()!=4 && tf.getString().equals("0"))
				{
					Alert alert = new Alert("错误", "请您输入数量！", null, AlertType.ERROR);
					GameContext.midlet.display.setCurrent(alert, form4);
					return;
				}
				else if(MessageBox.deleteMode && MessageBox.pendingInput != null && !MessageBox.pendingInput.equals("") && !tf.getString().toString().trim().equals("del"))
				{
					// With deleteMode and a non-empty pendingInput, the entry must equal
					// pendingInput exactly unless it is "del"; this check is skipped when the
					// value was just clamped to maxCount.
					if(!tf.getString().toString().trim().equals(MessageBox.pendingInput))
					{
						Alert alert = new Alert("错误", "请您正确输入！", null, AlertType.ERROR);
						GameContext.midlet.display.setCurrent(alert, form4);
						return;
					}	
				}
				
				// Numbers are parsed again, so a clamped entry is stored as the cap (maxCount 99
				// and input 150 give "99") and "007" is stored as "7"; a non-numeric entry makes
				// Long.parseLong throw.
				if(MessageBox.getInputMode()!=4)
				{
					long count = Long.parseLong(tf.getString().toString().trim());
					MessageBox.setInputText(count+""); 
				}
				else
				{
					MessageBox.setInputText( tf.getString().toString().trim()); 
				}
                
                GameContext.midlet.display.setCurrent(GameContext.parentForm);
			}
		}
		else if(paramCommand == cancelCommand4)
		{
			((Displayable)form4).removeCommand(okCommand4);
            ((Displayable)form4).removeCommand(cancelCommand4);
            ((Canvas) GameContext.parentForm).setFullScreenMode(true);
			GameContext.midlet.display.setCurrent(GameContext.parentForm);
		}    		
    }
	private final Command okCommand4;
	private final TextField tf;
	private final Form form4;
	private final Command cancelCommand4;

    /**
     * The first argument is not kept; the commands are matched by reference.
     */
    NumberInputListener( final MessageBox l, final Command okCmd, final TextField textField, final Form form, final Command cancelCmd)
    {
		okCommand4 = okCmd;
		tf = textField;
		form4 = form;
		cancelCommand4 = cancelCmd;
    }

}
