/*
 * Handles the actions of several server-backed list and text forms by reading widgets at fixed
 * child positions of the current form. dispatchCommand turns a command id into a native LCDUI
 * text-entry form, a chat window, or a PacketWriter queued on NetworkClient. It sets
 * GameContext.waitingReply after each packet it queues. applyResult takes a reply stream for a
 * callback code, fills in the text widget and clears the waiting flag again. clearInput resets a
 * form's label and listener when its list is empty.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class FormDialogs {
    private static FormDialogs instance = null;

    public static FormDialogs getInstance() {
        if (instance == null) {
            instance = new FormDialogs();
        }
        return instance;
    }

    /**
     * activeWidget must be an ActionItem when its form type is 2490375, since the cast is
     * unchecked.
     */
    public static void clearInput(FocusableWidget activeWidget) {
        switch (activeWidget.layout.formType) {
            case 2490375:
                ActionItem listWidget;
                // With an empty list the label of child 2 is blanked and the listener dropped; a
                // non-empty list is left as it is.
                if ((listWidget = (ActionItem) activeWidget).items.size() == 0) {
                    TextField2 titleText = (TextField2) activeWidget.layout.getChildren().elementAt(2);
                    titleText.setLeftLabel("");
                    if (((ActionItem) activeWidget).listener != null) {
                        ((ActionItem) activeWidget).listener = null;
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    public static void applyResult(int callbackCode, ByteStream result) {
        switch (callbackCode) {
            case -2144993271:
                String fillerText = result.readUTF2();
                // The target is the child just before the form's scroll position, so a scroll
                // position of 5 selects child 4; focus moves to it before its text is set.
                TextReader editable = (TextReader) GameContext.screen.currentForm.getChildren().elementAt(GameContext.screen.currentForm.getScrollPosition() - 1);
                GameContext.screen.currentForm.switchSelection(GameContext.screen.currentForm.focusedItem, GameContext.screen.currentForm.focusedItem.kind, editable, GameContext.screen.currentForm.getScrollPosition() - 1);
                editable.setText(fillerText);
                if (GameContext.waitingReply) {
                    GameContext.waitingReply = false;
                }
                ((TextField2) GameContext.screen.currentForm.getChildren().elementAt(2)).setLeftLabel("");
                return;
            default:
                return;
        }
    }

    public final void dispatchCommand(int commandId) {
        Command okCmd;
        PacketWriter writer;
        switch (commandId) {
            case -1275068415:
                // Child 4 is the text widget whose current text prefills the native input field.
                TextReader promptInput = (TextReader) GameContext.screen.currentForm.getChildren().elementAt(4);
                Form textForm = new Form("\u8bf7\u8f93\u5165");
                // The field accepts at most 30 characters; constraint 0 is TextField.ANY.
                TextField inputField = new TextField("\u8bf7\u8f93\u5165\u60a8\u7684\u62e9\u5076\u8981\u6c42", "", 30, 0);
                textForm.append(inputField);
                if (!(promptInput.fullText == null || promptInput.fullText.equals(""))) {
                    inputField.setString(promptInput.fullText);
                }
                // Command type 4 is Command.OK and type 3 is Command.CANCEL; the listener receives
                // both commands, the field and the form.
                okCmd = new Command("\u786e\u5b9a", 4, 0);
                Command cancelCmd = new Command("\u53d6\u6d88", 3, 1);
                textForm.addCommand(okCmd);
                textForm.addCommand(cancelCmd);
                textForm.setCommandListener(new TextPromptListener(this, okCmd, inputField, textForm, cancelCmd));
                // Replaces the game screen with the native form until the listener acts.
                GameContext.midlet.display.setCurrent(textForm);
                return;
            case -1275068414:
                ActionItem targetField = (ActionItem) GameContext.screen.currentForm.getChildren().elementAt(4);
                if (targetField.items.size() > 0) {
                    // In each row, value 3 holds a Long id and value 0 a name; the selected row's
                    // id and name open a chat, and no packet is sent, so waitingReply stays
                    // unchanged.
                    TableRow selected = (TableRow) targetField.items.elementAt(targetField.selectedRow);
                    ChatInput.openChat(((Long) selected.getValues().elementAt(3)).longValue(), (String) selected.getValues().elementAt(0), true);
                    return;
                }
                return;
            case -1275068413:
                ActionItem dropdown = (ActionItem) GameContext.screen.currentForm.getChildren().elementAt(4);
                if (dropdown.items.size() > 0) {
                    TableRow selectedEntry = (TableRow) dropdown.items.elementAt(dropdown.selectedRow);
                    // Sends packet type 458757 carrying the selected row's id.
                    PacketWriter deleteMsg = new PacketWriter(458757);
                    deleteMsg.writeLong(((Long) selectedEntry.getValues().elementAt(3)).longValue());
                    NetworkClient.getInstance().queueMessage(deleteMsg);
                    GameContext.waitingReply = true;
                    return;
                }
                return;
            case 2490374:
                PacketWriter emailMsg = new PacketWriter(2490374);
                TextReader emailInput = (TextReader) GameContext.screen.currentForm.getChildren().elementAt(4);
                // A null or empty text is sent as an empty string.
                String emailText = (emailInput.fullText == null || emailInput.fullText.equals("")) ? "" : emailInput.fullText;
                emailMsg.writeString(emailText);
                NetworkClient.getInstance().queueMessage(emailMsg);
                GameContext.waitingReply = true;
                return;
            case 2490376:
                ActionItem entryDropdown = (ActionItem) GameContext.screen.currentForm.getChildren().elementAt(4);
                if (entryDropdown.items.size() > 0) {
                    TableRow entryInfo = (TableRow) entryDropdown.items.elementAt(entryDropdown.selectedRow);
                    writer = new PacketWriter(commandId);
                    writer.writeLong(((Long) entryInfo.getValues().elementAt(3)).longValue());
                    NetworkClient.getInstance().queueMessage(writer);
                    GameContext.waitingReply = true;
                    return;
                }
                return;
            default:
                // Any other id is sent as an empty packet whose type is the command id itself.
                writer = new PacketWriter(commandId);
                NetworkClient.getInstance().queueMessage(writer);
                GameContext.waitingReply = true;
                return;
        }
    }
}
