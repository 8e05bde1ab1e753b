/*
 * Checks a mail compose form when its send command fires, copies the trimmed recipient, subject
 * and body into the owning draft's fields, mirrors them onto the canvas's current form, and then
 * shows the canvas. On cancel, it removes both commands from the form and shows the canvas in
 * full-screen mode. Each failed check shows an error alert that returns to the form and stops the
 * send, so the draft is left unchanged.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class MailComposeListener implements CommandListener {
  private final Command sendCommand;

  private final TextField recipientField;

  private final Form form;

  private final TextField subjectField;

  private final TextField bodyField;

  private final Command cancelCommand;

  private final MailDraft owner;

  /**
   * Commands are matched by reference in commandAction, so sendCommand and cancelCommand must be
   * the same instances that were added to the form.
   */
  MailComposeListener(final MailDraft owner, final Command sendCommand,
      final TextField recipientField, final Form form,
      final TextField subjectField, final TextField bodyField,
      final Command cancelCommand) {
    this.owner = owner;
    this.sendCommand = sendCommand;
    this.recipientField = recipientField;
    this.form = form;
    this.subjectField = subjectField;
    this.bodyField = bodyField;
    this.cancelCommand = cancelCommand;
  }

  public final void commandAction(final Command command,
      final Displayable displayable) {
    if (command == this.sendCommand) {
      if (this.recipientField.getString().equals("")
          || this.recipientField.getString() == null) {
        Alert alert = new Alert("错误", "请您输入收件人！", null,
            AlertType.ERROR);
        // The two-argument setCurrent shows the alert and then switches back to form, so the user
        // can correct the field; the return skips every later step.
        App.midlet.display.setCurrent(alert, form);
        return;
      }
      if (!this.recipientField.getString().equals("")
          && this.recipientField.getString() != null) {
        // The recipient is passed to isValidText with mode 2, while subject and body use mode 3,
        // so each field is checked with its own setting.
        if (Draw.isValidText(this.recipientField.getString(), (byte) 2)
            == false) {
          Alert alert = new Alert("错误",
              "您输入的收件人名称中含有非法字符,请您重新输入！", null,
              AlertType.ERROR);
          App.midlet.display.setCurrent(alert, form);
          return;
        }
      }
      if (this.subjectField.getString().equals("")
          || this.subjectField.getString() == null) {
        Alert alert = new Alert("错误", "请您输入邮件主题！", null,
            AlertType.ERROR);
        App.midlet.display.setCurrent(alert, form);
        return;
      }
      if (!this.subjectField.getString().equals("")
          && this.subjectField.getString() != null) {
        if (Draw.isValidText(this.subjectField.getString(), (byte) 3) == false) {
          Alert alert = new Alert("错误",
              "您输入的邮件主题含有非法字符,请您重新输入！", null,
              AlertType.ERROR);
          App.midlet.display.setCurrent(alert, form);
          return;
        }
      }
      // The body is optional: an empty body passes straight through, and only a non-empty body is
      // checked for characters.
      if (!this.bodyField.getString().equals("")
          && this.bodyField.getString() != null) {
        if (Draw.isValidText(this.bodyField.getString(), (byte) 3) == false) {
          Alert alert = new Alert("错误",
              "您输入的邮件内容含有非法字符,请您重新输入!", null,
              AlertType.ERROR);
          App.midlet.display.setCurrent(alert, form);
          return;
        }
      }
      // These writes run only after every check has passed; trimming turns "  bob " into "bob",
      // and draftFields needs at least three slots.
      this.owner.draftFields[0] = this.recipientField.getString().toString().trim();
      this.owner.draftFields[1] = this.subjectField.getString().toString().trim();
      this.owner.draftFields[2] = this.bodyField.getString().toString().trim();

      // Items 3, 4 and 5 of the canvas container show recipient, subject and body.
      InputField recipientItem = (InputField) GameContext.screen.currentForm.getChildren().elementAt(3);
      // The casts depend on the current form's child order: if a different item type sits at index
      // 4 or 5, a ClassCastException ends the send after the draft was already updated.
      InputField subjectItem = (InputField) GameContext.screen.currentForm.getChildren().elementAt(4);
      TextReader bodyItem = (TextReader) GameContext.screen.currentForm.getChildren().elementAt(5);
      recipientItem.setText(this.owner.draftFields[0]);
      subjectItem.setText(this.owner.draftFields[1]);
      bodyItem.setText(this.owner.draftFields[2]);

      App.midlet.display.setCurrent(App.canvas);

    } else if (command == this.cancelCommand) {
      // Cancel leaves draftFields and the canvas items untouched, so the text typed on the form is
      // not carried over.
      this.form.removeCommand(this.sendCommand);
      this.form.removeCommand(this.cancelCommand);
      ((Canvas) App.canvas).setFullScreenMode(true);
      App.midlet.display.setCurrent(App.canvas);
    }
  }
}
