/*
 * Collects two texts, labelled phone model and question in showEditor, and sends them: child 4 of
 * the current form holds the first text, child 5 a TextReader with the full question, and child 2
 * a TextField2 whose left label is cleared on incoming text and reset to "输入" after sending.
 * confirmSend asks for confirmation when both are filled and otherwise opens showEditor, a form
 * prefilled from them; sendPost queues kind and both texts under code 2293766. onTextEntered and
 * selectItem handle a server text event and a list selection on forms 168 and 169.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PostComposer
{
    private static PostComposer instance = null;

    /**
     * Written as the first byte of each sendPost packet; nothing in this class assigns it.
     */
    public byte kind;

    public String draft;

    public static PostComposer getInstance()
    {
        if (instance == null)
        {
            instance = new PostComposer();
        }
        return instance;
    }

    public static void onTextEntered(int eventCode, ByteStream data)
    {
        switch (eventCode)
        {
            case -2145189879:
            {
                String txt = data.readUTF2();
                // The reader at child index scroll position minus one gets focus through
                // switchSelection before the received text is set on it.
                TextReader item6 = (TextReader)GameContext.screen.currentForm.getChildren().elementAt(GameContext.screen.currentForm.getScrollPosition() - 1);
                GameContext.screen.currentForm.switchSelection(GameContext.screen.currentForm.focusedItem, GameContext.screen.currentForm.focusedItem.kind, item6, GameContext.screen.currentForm.getScrollPosition() - 1);
                item6.setText(txt);
                if (GameContext.waitingReply)
                {
                    GameContext.waitingReply = false;
                }
                // The label of child 2 is emptied here and set back to "输入" by sendPost.
                TextField2 textBox5 = (TextField2)GameContext.screen.currentForm.getChildren().elementAt(2);
                textBox5.setLeftLabel("");
                break;
            }
            default:
                break;
        }
    }

    public final void sendPost(int num)
    {
        // Packet order is kind byte, child 4's text, then the reader's full text; both are emptied
        // once the message is queued.
        TextItem textBox = (TextItem)GameContext.screen.currentForm.getChildren().elementAt(4);
        TextReader textReader = (TextReader)GameContext.screen.currentForm.getChildren().elementAt(5);
        PacketWriter mutableMemoryStream = new PacketWriter(2293766);
        mutableMemoryStream.writeByte(kind);
        mutableMemoryStream.writeString(textBox.getText());
        mutableMemoryStream.writeString(textReader.fullText);
        NetworkClient.getInstance().queueMessage(mutableMemoryStream);
        GameContext.waitingReply = true;
        textBox.setText("");
        textReader.setText("");
        TextField2 textBox3 = (TextField2)GameContext.screen.currentForm.getChildren().elementAt(2);
        textBox3.setLeftLabel("输入");
    }

    public final void confirmSend()
    {
        // Acts only when MainCanvas.hasFlag(196608) is true; the confirmation box needs both texts
        // non-null and non-empty, otherwise the editor opens to fill them in.
        if (MainCanvas.hasFlag(196608))
        {
            TextItem textBox = (TextItem)GameContext.screen.currentForm.getChildren().elementAt(4);
            TextReader textReader = (TextReader)GameContext.screen.currentForm.getChildren().elementAt(5);

            if (textBox.getText() != null && !textBox.getText().equals("") && textReader.fullText != null && !textReader.fullText.equals(""))
            {
                MessageBox.show((byte)3, (byte)0, "您确定发送吗？", "确定", "修改", -1610612687, -1610612686);
                return;
            }
            showEditor();
        }
    }

    public static void selectItem(int actionCode)
    {
        if (MainCanvas.hasFlag(196608))
        {
            switch (actionCode)
            {
                case 2293767:
                {
                    // Only forms 168 and 169 respond; with a non-empty list, the selected entry's
                    // second item, an Integer, is sent as an int under code 2293768.
                    if (GameContext.screen.currentForm.selectedIndex != 168 && GameContext.screen.currentForm.selectedIndex != 169)
                    {
                        break;
                    }
                    ScrollableList listPanel = (ScrollableList)GameContext.screen.currentForm.getChildren().elementAt(3);
                    if (listPanel.items.size() > 0)
                    {
                        ListItem listItem = (ListItem)listPanel.items.elementAt(listPanel.selectedIndex);
                        PacketWriter mutableMemoryStream = new PacketWriter(2293768);
                        mutableMemoryStream.writeInt(((Integer)listItem.getItems().elementAt(1)).intValue());
                        NetworkClient.getInstance().queueMessage(mutableMemoryStream);
                        GameContext.waitingReply = true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    public final void showEditor()
    {
        String title = "请输入";
        Form form = new Form(title);
        TextField textBox = new TextField("手机型号：", "", 20, 0);
        TextField textBox2 = new TextField("请输入问题内容：", "", 100, 0);
        form.append(textBox);
        form.append(textBox2);
        TextItem textBox3 = (TextItem)GameContext.screen.currentForm.getChildren().elementAt(4);
        TextReader textReader = (TextReader)GameContext.screen.currentForm.getChildren().elementAt(5);
        // Fields are prefilled only from non-empty texts; the first field holds up to 20
        // characters and the second up to 100.
        if (textBox3.getText() != null && !textBox3.getText().equals(""))
        {
            textBox.setString("" + textBox3.getText());
        }
        if (textReader.fullText != null && !textReader.fullText.equals(""))
        {
            textBox2.setString("" + textReader.fullText);
        }
        Command okCommand = new Command("确定", 4, 0);
        Command backCommand = new Command("取消", 3, 1);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.setCommandListener(new ModelQuestionListener(this, okCommand, textBox, form, textBox2, backCommand));
        MainCanvas.midlet.display.setCurrent(form);
    }
}
