/*
 * Handles the OK and Cancel commands of a form holding a phone-model field and a question field.
 * OK checks each field for empty text, model first, and shows an error alert over the form for the
 * first empty one. When both are filled it copies their trimmed text into children 4 and 5 of
 * GameContext.screen.currentForm, sets the left label of child 2 and returns to
 * GameContext.parentForm. Cancel removes both commands from the form, puts the parent back in
 * full-screen mode and shows it.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class ModelQuestionListener implements CommandListener
{
	@Override
    public final void commandAction(final Command paramCommand, final Displayable paramDisplayable)
    {	
		if (paramCommand == okCommand3)
		{
			if(modelTF.getString().equals("") || modelTF.getString()==null)
			{
				Alert alert = new Alert("错误", "请您输入手机型号！", null, AlertType.ERROR);
				GameContext.midlet.display.setCurrent(alert, form3);
			}
			else if(questionTF.getString().equals("")||questionTF.getString()==null)
			{
				Alert alert = new Alert("错误", "请您输入问题内容！", null, AlertType.ERROR);
				GameContext.midlet.display.setCurrent(alert, form3);
			}
			else
			{
				// Children are fetched by fixed position and cast, so the current form must hold a
				// TextItem at 4, a TextReader at 5 and a TextField2 at 2.
				final TextItem modelTFItem =(TextItem)GameContext.screen.currentForm.getChildren().elementAt(4);
				modelTFItem.setText(modelTF.getString().toString().trim());
				
				final TextReader questionTFItem =(TextReader)GameContext.screen.currentForm.getChildren().elementAt(5);
				questionTFItem.setText(questionTF.getString().toString().trim());

				final TextField2 advisePhoneItem = (TextField2)GameContext.screen.currentForm.getChildren().elementAt(2);
				advisePhoneItem.setLeftLabel("确定");
				
                GameContext.midlet.display.setCurrent(GameContext.parentForm);
			}
		}
		else if(paramCommand == cancelCommand3)
		{
			((Displayable)form3).removeCommand(okCommand3);
            ((Displayable)form3).removeCommand(cancelCommand3);
            ((Canvas) GameContext.parentForm).setFullScreenMode(true);
			GameContext.midlet.display.setCurrent(GameContext.parentForm);
		}	
    }
	private final Command okCommand3;
	private final TextField modelTF;
	private final Form form3;
	private final TextField questionTF;
	private final Command cancelCommand3;

    /**
     * Commands are matched by reference in commandAction, so the same Command objects that were
     * added to the form must be passed here; the first argument is not stored.
     */
    ModelQuestionListener( final PostComposer l, final Command okCmd, final TextField textField, final Form form, final TextField questionTF2, final Command cancelCmd)
    {
		okCommand3 = okCmd;
		modelTF = textField;
		form3 = form;
		questionTF = questionTF2;
		cancelCommand3 = cancelCmd;
    }
	
}
