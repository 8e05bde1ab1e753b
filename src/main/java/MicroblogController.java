/*
 * Drives the microblog screens: builds the focused list's context menu from form type and tab,
 * turns menu choices and page keys into PacketWriter messages queued on NetworkClient, and handles
 * server events that store search text, open a login form or fill a share submenu. Each tab keeps
 * its own page number in a byte field that starts at 1, reached through getPage and setPage by tab
 * id. Every queued message sets GameContext.waitingReply to true, while the login and share-list
 * events clear it. The share submenu needs buildMenu on tab 131 with entries first, since only
 * that stores currentList.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class MicroblogController
{
    /**
     * Created lazily by getInstance and then shared, so page numbers, content and currentList
     * carry over between calls from any screen.
     */
    private static MicroblogController instance = null;

    /**
     * Page number per tab, starting at 1; getPage and setPage map tab id 130 to pageMain, 131 to
     * pageReply, 132 to pageComment, 135 to pageManage and 136 to pageShare, changePage moves them
     * one step at a time, and resetPages sets all five back to 1.
     */
    private byte pageMain    = 1;
    private byte pageReply   = 1;
    private byte pageComment = 1;
    private byte pageManage  = 1;
    private byte pageShare   = 1;

    private boolean enabled = false;

    /**
     * Trailing string of every refresh and page request; it starts empty, is replaced by event
     * -2146041837, and handleKey passes it to changePage as the search text.
     */
    public String content = "";
    public boolean busy = false;
    /**
     * Assigned only in buildMenu for tab 131 when its list has entries; onEvent's share-list case
     * attaches its submenu to this panel, so that assignment has to come first.
     */
    private MenuPanel currentList;//保存选中项列表
    /**
     * Submenu position picked for command 1442305, stored in handleMenuAction and exposed through
     * getSelectedKind.
     */
    private byte selectedKind;//保存当前分类

    public static MicroblogController getInstance()
    {
        if (instance == null)
        {
            instance = new MicroblogController();
        }
        return instance;
    }

    /**
     * Handles a server event by code, reading only that event's fields from data; codes not listed
     * are ignored and their payload is left unread.
     */
    public final void onEvent(int eventCode, ByteStream data)
    {
        switch (eventCode)
        {
            case -2146041838:
            {
                // One byte is read and dropped so the payload is consumed; nothing is stored.
                data.readByte();
                return;
            }
            case -2146041837:
                content = data.readUTF2();
                return;
            case -2146041342:    //服务器提示用户输入账号和密码。
            {
                // The received string becomes the form title.
                String txt = data.readUTF2();
                // 创建登录表单 微博登录对话框
                Form form3 = new Form(txt);
                // Command type 4 is Command.OK and 3 is Command.CANCEL; priority 0 ranks the
                // confirm command ahead of the back command.
                Command command3 = new Command("确定", 4, 0);//确定命令
                Command command4 = new Command("返回", 3, 1);//返回命令
                form3.addCommand(command3);
                form3.addCommand(command4);
                TextField[] textField = new TextField[2];
                // Both fields allow up to 50 characters; constraint 0 is TextField.ANY, and the
                // second field masks input with PASSWORD.
                textField[0] = new TextField("微博账号", "", 50, 0);//账号
                textField[1] = new TextField("微博密码", "", 50, TextField.PASSWORD);
                form3.append(textField[0]);
                form3.append(textField[1]);//添加账号和密码文本字段
                form3.setCommandListener(new LoginCommandListener(this, command3, textField, form3, command4));//设置命令监听器
                // The login form replaces whatever is on the display, and waitingReply is cleared
                // once it is shown.
                MainCanvas.midlet.display.setCurrent(form3);
                GameContext.waitingReply = false;
            }
            break;

            case -2146041344:  //根据服务器数据构建分享选项菜单
            {
                // A new MenuBuilder replaces any menu on the list saved by buildMenu for tab 131;
                // if that never ran, currentList is still null here.
                currentList.listener = new MenuBuilder(currentList);
                // One count byte is followed by that many strings; a count of zero still sets
                // pending, with an empty submenu.
                int itemCount = data.readByte();//读取列表项数量
                for (int i = 0; i < itemCount; i++)
                {
                    String txt = data.readUTF2();
                    // Every entry carries command 1442305, and handleMenuAction sends the chosen
                    // entry's position in this submenu as the share kind.
                    currentList.listener.add(txt, 1442305);
                }
                currentList.pending = true;
                GameContext.waitingReply = false;
                return;
            }
            default:
                break;
        }
    }

    //设置列表项
    private static void buildFollowMenu(FocusableWidget focusableWidget)
    {
        // Only the follow and view-profile entries are offered, without checking the entry's
        // completed flag; an empty list leaves listener and pending unchanged.
        MenuPanel ml = (MenuPanel)focusableWidget;
        if (ml.items.size() > 0)//有列表项
        {
            focusableWidget.listener = new MenuBuilder(focusableWidget);

            focusableWidget.listener.add("添加关注", 1441801);
            focusableWidget.listener.add("查看资料", 1441802);
            focusableWidget.pending = true;
        }
    }

    /**
     * Picks the menu from the widget's form type and its tab (layout.selectedIndex), replacing any
     * listener with a new MenuBuilder and setting pending when a menu is built. Form type 1441793
     * has menus for tabs 130, 131, 132, 135 and 136; form type 1441802 only for 131, 135 and 136.
     * Any other pairing leaves the widget untouched.
     */
    public final void buildMenu(FocusableWidget focusedWidget)
    {
        switch (focusedWidget.layout.formType)
        {
            case 1441793:
            {
                switch (focusedWidget.layout.selectedIndex)
                {
                    // Post and refresh are always offered; reply, the follow toggle and view
                    // profile need a non-empty list, since only then is an item read at
                    // selectedIndex. A completed entry offers 1441801 to follow, otherwise 1441805
                    // to unfollow.
                    case 130:
                    {
                        MenuPanel lstTopics = (MenuPanel)focusedWidget;
                        boolean hasEntries = lstTopics.items.size() > 0;
                        focusedWidget.listener = new MenuBuilder(focusedWidget);
                        focusedWidget.listener.add("发表", 1441799);
                        focusedWidget.listener.add("更新", 1441797);
                        if (hasEntries)
                        {
                            focusedWidget.listener.add("回复", 1441800);
                            MenuItem data = (MenuItem)lstTopics.items.elementAt(lstTopics.selectedIndex);
                            if (data.completed)
                            {
                                focusedWidget.listener.add("添加关注", 1441801);
                            }
                            else
                            {
                                focusedWidget.listener.add("取消关注", 1441805);
                            }
                            focusedWidget.listener.add("查看资料", 1441802);
                        }
                        focusedWidget.pending = true;
                    }
                    break;
                    // Reply, delete (1441809) and share (1442304) appear only for a non-empty
                    // list, and only then is this panel kept in currentList for the share submenu.
                    case 131:
                    {
                        MenuPanel listPanel6 = (MenuPanel)focusedWidget;
                        boolean hasEntries = listPanel6.items.size() > 0;
                        focusedWidget.listener = new MenuBuilder(focusedWidget);
                        focusedWidget.listener.add("发表", 1441799);
                        focusedWidget.listener.add("更新", 1441797);
                        if (hasEntries)
                        {
                            focusedWidget.listener.add("回复", 1441800);
                            focusedWidget.listener.add("删除", 1441809);
                            focusedWidget.listener.add("分享", 1442304);
                            currentList = listPanel6;
                        }
                        focusedWidget.pending = true;
                    }
                    break;
                    // Like tab 130 but without reply, and with delete-reply (1441809) added after
                    // view profile for the selected entry.
                    case 132:
                    {
                        MenuPanel lstTopics = (MenuPanel)focusedWidget;
                        boolean flag = lstTopics.items.size() > 0;
                        focusedWidget.listener = new MenuBuilder(focusedWidget);
                        focusedWidget.listener.add("发表", 1441799);
                        focusedWidget.listener.add("更新", 1441797);
                        if (flag)
                        {
                            MenuItem data = (MenuItem)lstTopics.items.elementAt(lstTopics.selectedIndex);
                            if (data.completed)
                            {
                                focusedWidget.listener.add("添加关注", 1441801);
                            }
                            else
                            {
                                focusedWidget.listener.add("取消关注", 1441805);
                            }
                            focusedWidget.listener.add("查看资料", 1441802);
                            focusedWidget.listener.add("删除回复", 1441809);
                        }
                        focusedWidget.pending = true;
                    }
                    break;
                    // An empty list gets no menu, not even refresh; otherwise unfollow and view
                    // profile are offered with no completed check.
                    case 135:
                    {
                        MenuPanel currentItem = (MenuPanel)focusedWidget;
                        boolean item6 = currentItem.items.size() > 0;
                        if (item6)
                        {
                            focusedWidget.listener = new MenuBuilder(focusedWidget);
                            focusedWidget.listener.add("取消关注", 1441805);
                            focusedWidget.listener.add("查看资料", 1441802);
                            focusedWidget.pending = true;
                        }
                    }
                    break;
                    // Only the per-entry part of tab 130's menu: follow toggle by completed, then
                    // view profile; an empty list gets no menu.
                    case 136:
                    {
                        MenuPanel listPanel4 = (MenuPanel)focusedWidget;
                        boolean hasEntries = listPanel4.items.size() > 0;
                        if (hasEntries)
                        {
                            //如果有列表项
                            focusedWidget.listener = new MenuBuilder(focusedWidget);
                            MenuItem data = (MenuItem)listPanel4.items.elementAt(listPanel4.selectedIndex);
                            if (data.completed)
                            {
                                focusedWidget.listener.add("添加关注", 1441801);
                            }
                            else
                            {
                                focusedWidget.listener.add("取消关注", 1441805);
                            }
                            focusedWidget.listener.add("查看资料", 1441802);
                            focusedWidget.pending = true;
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
            return;
            case 1441802:
            {
                // Tab 131 here offers refresh and, with entries, reply; tabs 135 and 136 both go
                // to buildFollowMenu, where return and break end the method alike.
                switch (focusedWidget.layout.selectedIndex)
                {
                    case 131:
                    {
                        MenuPanel listPanel = (MenuPanel)focusedWidget;
                        boolean flag = listPanel.items.size() > 0;
                        focusedWidget.listener = new MenuBuilder(focusedWidget);
                        focusedWidget.listener.add("更新", 1441797);
                        if (flag)
                        {
                            focusedWidget.listener.add("回复", 1441800);
                        }
                        focusedWidget.pending = true;
                        return;
                    }
                    case 135:
                        buildFollowMenu(focusedWidget);
                        return;
                    case 136:
                        buildFollowMenu(focusedWidget);
                        break;
                    default:
                        break;
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Runs the chosen command on focusedWidget: most commands write a PacketWriter tagged with the
     * command code and queue it, while post and reply open an input form instead. The listener is
     * set to null at the end for every command, so the widget has no menu builder until buildMenu
     * assigns one again.
     */
    public final void handleMenuAction(FocusableWidget focusedWidget, int command)
    {
        switch (command)
        {
            case 1441797:
            {
                //更新：按当前分类和页码请求数据
                Button2 button = (Button2)GameContext.screen.currentForm.getChildren().elementAt(1);
                PacketWriter binaryWriter = new PacketWriter(command);
                binaryWriter.writeByte(getPageKind(button));
                // The page is picked by kind, not tab id: kinds 0 to 4 write pageMain to
                // pageShare, and any other kind writes no page. On form 1441802 with button index
                // 3, getPageKind gives 5, so the packet is the kind byte followed straight by
                // content.
                switch (getPageKind(button))
                {
                    case 0:
                        binaryWriter.writeByte(pageMain);
                        break;
                    case 1:
                        binaryWriter.writeByte(pageReply);
                        break;
                    case 2:
                        binaryWriter.writeByte(pageComment);
                        break;
                    case 3:
                        binaryWriter.writeByte(pageManage);
                        break;
                    case 4:
                        binaryWriter.writeByte(pageShare);
                        break;
                    default:
                        break;
                }
                binaryWriter.writeString(content);
                NetworkClient.getInstance().queueMessage(binaryWriter);
                GameContext.waitingReply = true;
                break;
            }
            case 1441799:
            {
                // sendText does not write the 0L entry id for a post.
                showInputForm("请输入内容：", command, 0L);
                break;
            }
            case 1441800:
            {
                MenuPanel listPanel4 = (MenuPanel)focusedWidget;
                MenuItem listItem4 = (MenuItem)listPanel4.items.elementAt(listPanel4.selectedIndex);
                // The prompt uses the item text up to its first '(', so "abc(12)" becomes "abc";
                // text without '(' is used whole, and the entry's createdTime goes along as the
                // form's param.
                String userName = listItem4.getText();
                if (userName.indexOf('(') != -1)
                {
                    userName = userName.substring(0, userName.indexOf('('));
                }
                showInputForm("您对" + userName + "进行回复:", command, listItem4.createdTime);
            }
            break;
            case 1441801:
            case 1441805:
            {
                //加关注 / 取消关注
                MenuPanel listPanel = (MenuPanel)focusedWidget;
                MenuItem item = (MenuItem)listPanel.items.elementAt(listPanel.selectedIndex);
                // Follow and unfollow share one body: the entry's int index, then tab 135's page
                // (pageManage) whichever tab is showing.
                PacketWriter binaryWriter = new PacketWriter(command);
                binaryWriter.writeInt(item.index);
                binaryWriter.writeByte(getPage((short)135));
                NetworkClient.getInstance().queueMessage(binaryWriter);
                GameContext.waitingReply = true;
                break;
            }
            case 1441802:
            {
                //查看资料内容
                GameContext.screen.currentForm.getChildren().elementAt(1);
                MenuPanel listPanel2 = (MenuPanel)focusedWidget;
                MenuItem listItem2 = (MenuItem)listPanel2.items.elementAt(listPanel2.selectedIndex);
                // Pending screen data and the form stack are cleared and every page reset to 1
                // before the profile request for the entry's index is queued.
                GameContext.screen.pendingData = new byte[0];
                GameContext.screen.formStack.removeAllElements();
                resetPages();
                PacketWriter binaryWriter2 = new PacketWriter(command);
                binaryWriter2.writeInt(listItem2.index);
                NetworkClient.getInstance().queueMessage(binaryWriter2);
                GameContext.waitingReply = true;
            }
            break;
            case 1441809:
            {
                //删除
                Button2 button2 = (Button2)GameContext.screen.currentForm.getChildren().elementAt(1);
                MenuPanel listPanel2 = (MenuPanel)focusedWidget;
                MenuItem listItem2 = (MenuItem)listPanel2.items.elementAt(listPanel2.selectedIndex);
                PacketWriter binaryWriter2 = new PacketWriter(command);
                // Body is the entry's createdTime, the tab button's raw index, then a page: index
                // 2 reads pageComment and any other index pageReply, so index 0 and 1 both send
                // tab 131's page.
                binaryWriter2.writeLong(listItem2.createdTime);
                binaryWriter2.writeByte(button2.getSelectedIndex());
                int pagetemp = 131;
                switch (button2.getSelectedIndex())
                {
                    case 1:
                        pagetemp = 131;
                        break;
                    case 2:
                        pagetemp = 132;
                        break;
                    default:
                        break;
                }
                binaryWriter2.writeByte(getPage((short)pagetemp));

                NetworkClient.getInstance().queueMessage(binaryWriter2);
                GameContext.waitingReply = true;
            }
            break;
            case 1442304:
            {
                // Only the command code is sent; the share submenu entries are added later by
                // onEvent code -2146041344.
                PacketWriter binaryWriter74 = new PacketWriter(command);
                NetworkClient.getInstance().queueMessage(binaryWriter74);
                GameContext.waitingReply = true;
                break;
            }
            case 1442305:
            {
                MenuPanel listPanel71 = (MenuPanel)focusedWidget;
                MenuItem listItem71 = (MenuItem)listPanel71.items.elementAt(
                    listPanel71.selectedIndex);
                PacketWriter binaryWriter71 = new PacketWriter(command);
                // The submenu position is read from the listener here, before the last line of the
                // method nulls it, and sent ahead of the selected entry's createdTime.
                selectedKind = listPanel71.listener.getSelectedIndex();
                binaryWriter71.writeByte(selectedKind);
                binaryWriter71.writeLong(listItem71.createdTime);
                NetworkClient.getInstance().queueMessage(binaryWriter71);
                GameContext.waitingReply = true;
                break;
            }
            default:
                break;
        }
        focusedWidget.listener = null;
    }

    /**
     * Gives the kind byte for refresh and page requests. Form type 1441793 passes the button's
     * index through; form type 1441802 maps 0, 1, 2, 3 to 1, 3, 4, 5 and anything else to 1, so
     * index 2 yields 4; any other form type gives 1.
     */
    private static byte getPageKind(Button2 button)
    {
        switch (button.layout.formType)
        {
            case 1441793:
                return button.getSelectedIndex();
            case 1441802:
            {
                byte num5;
                switch (button.getSelectedIndex())
                {
                    case 0:
                        num5 = (byte)1;
                        break;
                    case 1:
                        num5 = (byte)3;
                        break;
                    case 2:
                        num5 = (byte)4;
                        break;
                    case 3:
                        num5 = (byte)5;
                        break;
                    default:
                        num5 = (byte)1;
                        break;
                }
                return num5;
            }
            default:
                return (byte)1;
        }
    }

    /**
     * Returns "" whenever GameData.enabled is true; otherwise "(4)" for action code 1441803, "(6)"
     * for 1441804 and "" for any other code.
     */
    public static String getTagSuffix(TextItem textItem)
    {
        if (GameData.enabled)
        {
            return "";
        }
        String str = "";

        if (textItem.getActionCode() == 1441803)
        {
            str = "(4)";
        }
        else if (textItem.getActionCode() == 1441804)
        {
            str = "(6)";
        }
        return str;
    }

    private void showInputForm(String prompt, int command, long param)
    {
        // Only commands 1441799 and 1441800 get a title; any other command leaves it null.
        String title = null;
        if (command == 1441799)
        {
            title = "发表微博";
        }
        else if (command == 1441800)
        {
            title = "微博回复";
        }
        Form form = new Form(title);
        // The field takes up to 100 characters with constraint 0, TextField.ANY.
        TextField item = new TextField(prompt, "", 100, 0);
        form.append(item);
        Command okCommand = new Command("确定", 4, 0);
        Command cancelCommand = new Command("取消", 3, 1);
        form.addCommand(okCommand);
        form.addCommand(cancelCommand);
        form.setCommandListener(new InputCommandListener(this, okCommand, item, form, command, param, cancelCommand));
        MainCanvas.midlet.display.setCurrent(form);
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    public final void setEnabled(boolean value)
    {
        enabled = value;
    }

    /**
     * Sets all five tab pages back to 1, as the profile command does before sending.
     */
    public final void resetPages()
    {
        pageMain = 1;
        pageReply = 1;
        pageComment = 1;
        pageManage = 1;
        pageShare = 1;
    }

    /**
     * Unknown tab ids return 1, so callers always get a page byte to write.
     */
    private byte getPage(short id)
    {
        switch (id)
        {
            case 130:
                return pageMain;
            case 131:
                return pageReply;
            case 132:
                return pageComment;
            case 135:
                return pageManage;
            case 136:
                return pageShare;
            default:
                break;
        }
        return 1;
    }

    /**
     * Unknown ids change nothing.
     */
    private void setPage(short id, byte num2)
    {
        switch (id)
        {
            case 130:
                pageMain = num2;
                return;
            case 131:
                pageReply = num2;
                return;
            case 132:
                pageComment = num2;
                return;
            case 135:
                pageManage = num2;
                return;
            case 136:
                pageShare = num2;
                break;
            default:
                break;
        }
    }

    /**
     * typeID 0 goes back one page and 1 goes forward; other values do nothing. The page is stored
     * before the packet is written, so the request carries the new page, and unlike refresh it
     * always includes a page byte. Going back from page 1 or less, or forward from maxpage or
     * beyond, only shows a message box. Example: on page 3 with maxpage 3, typeID 1 shows the
     * last-page notice, while typeID 0 stores 2 and sends kind, 2 and searchText.
     */
    public final void changePage(byte typeID, Button2 button, short pageID, short maxpage, String searchText)
    {
        if (typeID == 0)
        {
            if (getPage(pageID) > 1)
            {
                PacketWriter binaryWriter = new PacketWriter(1441797);
                setPage(pageID, (byte)(getPage(pageID) - 1));
                binaryWriter.writeByte(getPageKind(button));
                binaryWriter.writeByte(getPage(pageID));
                binaryWriter.writeString(searchText);
                NetworkClient.getInstance().queueMessage(binaryWriter);
                GameContext.waitingReply = true;
                return;
            }
            MessageBox.show((byte)3, (byte)0, "当前页已是第一页", "确定", "", 0, -1);
            return;
        }
        if (typeID == 1)
        {
            if (getPage(pageID) >= maxpage)
            {
                MessageBox.show((byte)3, (byte)0, "当前页已是最后一页", "确定", "", 0, -1);
                return;
            }
            PacketWriter binaryWriter = new PacketWriter(1441797);
            setPage(pageID, (byte)(getPage(pageID) + 1));
            binaryWriter.writeByte(getPageKind(button));
            binaryWriter.writeByte(getPage(pageID));
            binaryWriter.writeString(searchText);

            NetworkClient.getInstance().queueMessage(binaryWriter);
            GameContext.waitingReply = true;
        }
    }

    /**
     * When MainCanvas.hasFlag(16) is true it pages back, otherwise flag 64 pages forward, so one
     * call moves at most one page. The list is child 6 of the current form on tab 130 and child 3
     * otherwise; an empty list ignores the keys. Its pageSize serves as changePage's maxpage and
     * content as the search text.
     */
    public final void handleKey(FocusableWidget menu)
    {
        if (MainCanvas.hasFlag(16))
        {
            Button2 button = (Button2)GameContext.screen.currentForm.getChildren().elementAt(1);
            MenuPanel listPanel2;
            if (menu.layout.selectedIndex == 130)
            {
                listPanel2 = (MenuPanel)GameContext.screen.currentForm.getChildren().elementAt(6);
            }
            else
            {
                listPanel2 = (MenuPanel)GameContext.screen.currentForm.getChildren().elementAt(3);
            }
            if (listPanel2.items.size() == 0)
            {
                return;
            }
            listPanel2.items.elementAt(listPanel2.selectedIndex);
            changePage((byte)0, button, (short)menu.layout.selectedIndex, listPanel2.pageSize, content);
            return;
        }
        if (MainCanvas.hasFlag(64))
        {
            Button2 button = (Button2)GameContext.screen.currentForm.getChildren().elementAt(1);
            MenuPanel listPanel2;
            if (menu.layout.selectedIndex == 130)
            {
                listPanel2 = (MenuPanel)GameContext.screen.currentForm.getChildren().elementAt(6);
            }
            else
            {
                listPanel2 = (MenuPanel)GameContext.screen.currentForm.getChildren().elementAt(3);
            }
            if (listPanel2.items.size() == 0)
            {
                return;
            }
            listPanel2.items.elementAt(listPanel2.selectedIndex);
            changePage((byte)1, button, (short)menu.layout.selectedIndex, listPanel2.pageSize, content);
        }
    }

    //供命令监听器访问本类的私有数据
    static MenuPanel getCurrentList(MicroblogController controller){return controller.currentList;}
    static byte getSelectedKind(MicroblogController controller){return controller.selectedKind;}
    /**
     * Sends text confirmed in an input form: 1441799 writes only the text, 1441800 writes entryId
     * as a long before it, and other commands send nothing.
     */
    static void sendText(MicroblogController controller, String input, int command, long entryId)
    {
        switch (command)
        {
            case 1441799:
            {
                PacketWriter binaryWriter = new PacketWriter(command);
                binaryWriter.writeString(input);
                NetworkClient.getInstance().queueMessage(binaryWriter);
                GameContext.waitingReply = true;
            }
            return;
            case 1441800:
            {
                PacketWriter binaryWriter = new PacketWriter(command);
                binaryWriter.writeLong(entryId);
                binaryWriter.writeString(input);
                NetworkClient.getInstance().queueMessage(binaryWriter);
                GameContext.waitingReply = true;
            }
            break;
            default: break;
        }
    }
}
