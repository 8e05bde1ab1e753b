/*
 * Copies the text of a single-field input form into the TextReader at child 4 of
 * GameContext.screen.currentForm when OK is pressed, then returns to GameContext.parentForm.
 * Non-blank text must pass Draw.isValidText with mode 3, or an error alert appears over the form
 * and nothing is copied. Cancel removes both commands, restores full-screen mode on the parent and
 * shows it.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class TextPromptListener implements CommandListener
{
	@Override
    public final void commandAction(final Command paramCommand, final Displayable paramDisplayable)
    {
        if (paramCommand == okCommand2)
        {
            // The cast requires child 4 of the current form to be a TextReader.
            final TextReader textITem =
                    (TextReader) GameContext.screen.currentForm.getChildren().elementAt(4);
            if(!tf.getString().trim().equals("")&&tf.getString().trim()!=null)
				if(!Draw.isValidText(tf.getString(), (byte) 3) )
				{
					 Alert alert = new Alert("错误","您输入的择偶要求含有非法字符,请您重新输入!",null,AlertType.ERROR);	
					 GameContext.midlet.display.setCurrent(alert,form2);
					return;
				}
			
			// Blank input is reset to an empty string, so whitespace-only text clears the target
			// item.
			if(tf.getString().toString().trim().equals("")||tf.getString().trim()==null)
				tf.setString("");

            textITem.setText(tf.getString().toString().trim());
			GameContext.midlet.display.setCurrent(GameContext.parentForm);
			
		}
		else if(paramCommand == cancelCommand2)
			{
				((Displayable)form2).removeCommand(okCommand2);
            ((Displayable)form2).removeCommand(cancelCommand2);
            ((Canvas) GameContext.parentForm).setFullScreenMode(true);
			GameContext.midlet.display.setCurrent(GameContext.parentForm);
			}
			

    }
    
    private final Command okCommand2;
    private final TextField tf;
    private final Form form2;
    private final Command cancelCommand2;
    
    /**
     * The first argument is not stored; commands are matched by reference in commandAction.
     */
    TextPromptListener(final FormDialogs l2, final Command okCmd, final TextField textField, final Form form, final Command cancelCmd)
    {
        this.okCommand2 = okCmd;
        this.tf = textField;
        this.form2 = form;
        this.cancelCommand2 = cancelCmd;
    }
    
	
}
