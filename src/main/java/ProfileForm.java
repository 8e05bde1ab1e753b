/*
 * Runs a profile-editing screen and an item-list screen through menus, editor forms and network
 * packets. buildEditMenu attaches edit and submit actions to a list item, and dispatchAction
 * routes those to handleAction. handleAction either opens an editor for the selected row or packs
 * the whole profile into one packet. buildViewMenu offers view and use or cancel-use on a list
 * row, which dispatchAction turns into a packet carrying that row's id. Form children are read by
 * fixed position, so the form layouts must keep those indices.
 */
import java.util.Vector;

public class ProfileForm
{
    /**
     * Field titles in row order; the selected row number 0 to 8 in handleAction picks the label.
     */
    private String[] labels = { "昵称", "性别", "生日", "城市", "手机", "QQ", "爱好", "职业", "在线时间" };
    private static ProfileForm instance = null;

    public String[] genders = { "男", "女" };
    public String[] hobbies = { "游戏", "看书", "睡觉", "听歌", "美食", "聊天", "运动", "购物" };
    public String[] occupations = { "学生", "军人", "老板", "职工", "其他" };
    public String[] onlineTimes = { "早晨", "上午", "中午", "下午", "晚上", "午夜"};

    /**
     * Selected positions in genders, hobbies, occupations and onlineTimes; submit sends these as
     * ints, not as the row text.
     */
    public int genderIndex;
    public int hobbyIndex;
    public int occupationIndex;
    public int onlineTimeIndex;

    public static ProfileForm getInstance()
    {
        if (instance == null)
        {
            instance = new ProfileForm();
        }
        return instance;
    }

    /**
     * Replaces the item's listener with a two-entry menu whose command ids are the edit and submit
     * cases of dispatchAction, then sets pending on the item.
     */
    public static void buildEditMenu(FocusableWidget item)
    {
        ActionItem triggerItem = (ActionItem) item;
        triggerItem.listener = new MenuBuilder(triggerItem);
        triggerItem.listener.addItem("修改信息", -1879047935);
        triggerItem.listener.addItem("提交信息", 1441808);
        item.pending = true;
    }

    /**
     * Acts only on operation -2145910778, with child 4 as the selector and child 5 as the text
     * input. It copies the selector's kind into the input's selection, switches focus to the input
     * and shows it filled with the UTF string read from the reply. It then clears child 2's left
     * label.
     */
    public static void onResult(int operation, ByteStream reader)
    {
        switch (operation)
        {
            case -2145910778:
                UiForm curForm = GameContext.context.currentForm;
                TextReader input = (TextReader) curForm.getChildren().elementAt(5);
                ActionItem menu = (ActionItem) GameContext.context.currentForm.getChildren().elementAt(4);
                byte idx = menu.kind;
                input.selectedIndex = idx;
                GameContext.context.currentForm.switchSelection((ActionItem) curForm.focusedItem, curForm.focusedItem.kind, input, 5);
                input.visible = true;
                input.setText(reader.readUTF2());
                input.setFocused(true, GameContext.screen.currentForm);
                TextField2 field = (TextField2) GameContext.context.currentForm.getChildren().elementAt(2);
                field.setLeftLabel("");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the row menu only when the layout's selected index is 88. Column 1 of the selected
     * row is a status string, and the value 使用中 swaps the use entry for cancel-use.
     */
    public static void buildViewMenu(FocusableWidget item)
    {
        switch (item.layout.selectedIndex)
        {
            case 88:
                ActionItem triggerItem = (ActionItem) item;
                TableRow row = (TableRow) triggerItem.items.elementAt(triggerItem.selectedRow);
                item.listener = new MenuBuilder(item);
                item.listener.addItem("查看", 1572866);
                String status = (String) row.getValues().elementAt(1);
                if (status.equals("使用中"))
                {
                    item.listener.addItem("取消使用", 1572872);
                }
                else
                {
                    item.listener.addItem("使用", 1572867);
                }
                item.pending = true;
                break;
            default:
                break;
        }
    }

    /**
     * Edit and submit go to handleAction with the focused item. View, use and cancel-use send a
     * packet whose id is the command itself and whose body is the Integer in column 2 of the
     * selected row of child 4.
     */
    public final void dispatchAction(UiForm parent, int cmd)
    {
        switch (cmd)
        {
            case -1879047935:
            case 1441808:
                handleAction(parent.focusedItem, cmd);
                break;
            case 1572866:
            case 1572867:
            case 1572872:
                ActionItem triggerBtn = (ActionItem) parent.getChildren().elementAt(4);
                TableRow row = (TableRow) triggerBtn.items.elementAt(triggerBtn.selectedRow);
                int modeId = ((Integer) row.getValues().elementAt(2)).intValue();
                PacketWriter pkt = new PacketWriter(cmd);
                pkt.writeInt(modeId);
                NetworkClient.getInstance().queueMessage(pkt);
                // The row menu is dropped and waitingReply is set until the reply arrives.
                triggerBtn.listener = null;
                GameContext.waitingReply = true;
                break;
            default:
                break;
        }
    }

    public final void handleAction(FocusableWidget item, int cmd)
    {
        // Kind of the focused item, passed to the editor forms as their last argument.
        byte baseIndex = GameContext.context.currentForm.focusedItem.kind;
        switch (cmd)
        {
            case -1879047935:
                ActionItem triggerItem = (ActionItem) item;
                ActionItem menu = triggerItem;
                Vector valuesVec = menu.items;
                TableRow row = (TableRow) valuesVec.elementAt(menu.selectedRow);
                String val = (String) row.getValues().elementAt(1);
                // The selected row number picks the editor, in labels order; a row beyond 8 opens
                // nothing.
                short optionIndex = menu.selectedRow;
                switch (optionIndex)
                {
                    case 0:
                        // nickname
                    case 3:
                        // city
                        Draw.showSingleTextForm(item.layout, labels[optionIndex], val, (byte) 16, (byte) 0, baseIndex);
                        break;
                    case 1:
                        // gender
                        Draw.showChoiceForm(item.layout, labels[optionIndex], genders, val, (byte) 1, optionIndex, baseIndex);
                        break;
                    case 2:
                        // birthday, stored as "year-month-day"
                        String year = "";
                        String month = "";
                        String day = "";
                        // The birthday is split on its first two '-' characters, and with no '-'
                        // all three parts stay empty. A value such as a-bb-c gives year a, month
                        // bb and day c.
                        int sep1 = val.indexOf('-');
                        if (sep1 != -1)
                        {
                            year = val.substring(0, sep1);
                            int sep2 = val.indexOf('-', sep1 + 1);
                            month = val.substring(sep1 + 1, sep2);
                            day = val.substring(sep2 + 1);
                        }
                        Draw.showBirthdayForm(item.layout, (byte) 2, new String[] { year, month, day });
                        break;
                    case 4:
                    case 5:
                        // phone / QQ
                        Draw.showSingleTextForm(item.layout, labels[optionIndex], val, (byte) 11, (byte) 2, baseIndex);
                        break;
                    case 6:
                        // hobby
                        Draw.showChoiceForm(item.layout, labels[optionIndex], hobbies, val, (byte) 2, optionIndex, baseIndex);
                        break;
                    case 7:
                        // occupation
                        Draw.showChoiceForm(item.layout, labels[optionIndex], occupations, val, (byte) 1, optionIndex, baseIndex);
                        break;
                    case 8:
                        // online time
                        Draw.showChoiceForm(item.layout, labels[optionIndex], onlineTimes, val, (byte) 2, optionIndex, baseIndex);
                        break;
                }
                break;
            case 1441808:
                // Save profile
                ActionItem menu2 = (ActionItem) item.layout.getChildren().elementAt(6);
                Vector vec2 = menu2.items;
                TableRow row2 = (TableRow) vec2.elementAt(0);
                String nickname = (String) row2.getValues().elementAt(1);
                int gender = genderIndex;
                TableRow row3 = (TableRow) menu2.items.elementAt(2);
                String birthday = (String) row3.getValues().elementAt(1);
                TableRow row4 = (TableRow) menu2.items.elementAt(3);
                String city = (String) row4.getValues().elementAt(1);
                TableRow row5 = (TableRow) menu2.items.elementAt(4);
                String phone = (String) row5.getValues().elementAt(1);
                TableRow row6 = (TableRow) menu2.items.elementAt(5);
                String qq = (String) row6.getValues().elementAt(1);
                int hobby = hobbyIndex;
                int job = occupationIndex;
                int onlineTime = onlineTimeIndex;
                // Fields are written as nickname, gender, birthday, city, phone, QQ, hobby,
                // occupation, online time, with strings for text rows and ints for choices. This
                // order is the body layout of packet 1441808.
                PacketWriter pkt = new PacketWriter(1441808);
                pkt.writeString(nickname);
                pkt.writeInt(gender);
                pkt.writeString(birthday);
                pkt.writeString(city);
                pkt.writeString(phone);
                pkt.writeString(qq);
                pkt.writeInt(hobby);
                pkt.writeInt(job);
                pkt.writeInt(onlineTime);
                NetworkClient.getInstance().queueMessage(pkt);
                GameContext.waitingReply = true;
                break;
            default:
                break;
        }
    }
}
