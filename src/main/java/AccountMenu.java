/**
 * Builds the account, help, contact and settings screens. Each show method asks UiManager to open
 * a form by id and type code, then fills children of GameContext.ui.currentForm by fixed index, so
 * those indexes must match the form layouts. The confirm methods check that the InputFields they
 * read by child index hold non-blank text, then either open a MessageBox whose two codes stand for
 * the confirm and edit choices, or pass the field indexes to Draw.showPasswordForm. The font and
 * network settings keep a one-byte value through Draw.loadBytes and Draw.saveBytes. handleEvent
 * writes a string read from a ByteStream into the current form and clears
 * GameContext.waitingReply.
 */
public final class AccountMenu {

    /**
     * Created on the first getInstance call and then reused.
     */
    private static AccountMenu instance = null;
    /**
     * Labels that buildAccountList appends, in this order, after any channel-specific entry.
     */
    private String[] menuItems = {"账号绑定", "账号解绑", "找回密码", "修改密码", "修复游戏"};
    /**
     * showBindHelp shows entry 0 and showUnbindHelp shows entry 1.
     */
    private final static String[] bindHelpTexts = {"账号绑定可以提高您账号的安全性。请填写解绑密码（必填，无法修改，请牢记）和手机号码，这样方便您找回密码。", "解除绑定可解除绑定的账号和绑定状态。(之前无解绑密码的账号，解绑密码可以填写账号密码)", "如果您的账号已绑定，此操作可通过短信认证方式帮您找回遗忘的密码。只有原绑定的手机号发短信才能够成功执行此操作。"};
    /**
     * The network screen uses the option's selected index to pick entry 0 or 1, and
     * showFontSetting shows entry 2.
     */
    public final static String[] settingOptions = {"设置WAP连接，手机中可以使用中国移动CMWAP，中国联通UNIWAP进行登录游戏", "设置NET连接，手机中可以使用中国移动CMNET,中国联通UNINET,WIFI,3GNET进行登录游戏", "是否使用点阵字库，速度快的机器、小屏幕且内存足够建议使用。", "是否使用透明背景，速度快的机器建议使用。"};
    public final static String[] weaponIntros = {"使用武器：大剑   细剑\n攻击类型：[c,ff0000,近战 外功,0]\n可转职业：荒火—怒焰  荒火—葬剑\n介绍：上古洪荒传下来的古老门派，以淬炼肉体闻名，他们强大的肉体堪与神魔媲美，在他们强大的肉体支撑下荒火独有的外功招式才能发挥的淋漓尽致，那凶狠、猛烈、不顾一切的攻击方式使任何对手见了都会胆怯。", "使用武器：法杖  幡\n攻击类型：[c,ff0000,远程 内功,0]\n可转职业：逍遥—天策  逍遥—玄黄\n介绍：逍遥派一向行事低调，他们喜欢钻研天地五行之气并与之交融，他们可以通过咒语催动五行供自己使用，腾云驾雾无所不能，同样也可以发动移山倒海一样毁灭性的攻击，这使得他们有一个不好嗜好：喜欢别人称他们为神仙。", "使用武器：弓  匕首\n攻击类型：[c,ff0000,近战 远程 外功,0]\n可转职业：青云—万花  青云—魍魉\n介绍：青云为蜀山之中的代表门派，青云弟子多以身手敏捷和善于使用陷阱著称，轻功了得的他们在很多地方都是以杀手的形象被人们传说着，再加上杀伤力不凡的青云独特的外功心法，使得青云门人的攻击手段令神魔胆寒。"};
    public final static String[] effectIntros = {"因强行击杀损失的善恶值减少，但是装备的耐久消耗的更快。", "装备注魂后的成长速度加快，但是角色死亡后的惩罚提高。", "能力均衡的角色。", "修理装备花费的金币减少，但是每次使用回复药品后的回复量略微降低。", "在线超过一定时间可获得额外的在线奖励，但是通过打怪获得的经验略微减少。"};

    public static AccountMenu getInstance() {
        if (instance == null) {
            instance = new AccountMenu();
        }
        return instance;
    }

    /**
     * The type code passed here is the one confirmRegister checks for in its switch, so register
     * confirmation only works on a form opened this way.
     */
    public static void showRegisterHint() {
        UiManager.getInstance().showUI((short) 6, -1610612729);
        // Child 5 must be a TextReader in form 6's layout, or the cast throws.
        TextReader textReader = (TextReader) GameContext.ui.currentForm.getChildren().elementAt(5);
        textReader.setText("请输入您希望的账号和密码，只能由数字和字母组成。\n注:账号和密码6~16位");

        TextFrame t = (TextFrame) GameContext.ui.currentForm.getChildren().elementAt(1);
        t.setText("注　册");
    }

    /**
     * Opens the form with the type code that confirmBind's switch accepts.
     */
    public static void showBindHelp() {
        UiManager.getInstance().showUI((short) 7, -1610612728);
        TextReader textReader = (TextReader) GameContext.ui.currentForm.getChildren().elementAt(7);
        textReader.setText(bindHelpTexts[0]);
    }

    /**
     * Opens the form with the type code that confirmUnbind's switch accepts.
     */
    public static void showUnbindHelp() {
        UiManager.getInstance().showUI((short) 8, -1610612720);
        TextReader textReader = (TextReader) GameContext.ui.currentForm.getChildren().elementAt(6);
        textReader.setText(bindHelpTexts[1]);
    }

    public static void showChangePasswordHint() {
        UiManager.getInstance().showUI((short) 11, -1610612717);
        TextReader textReader = (TextReader) GameContext.ui.currentForm.getChildren().elementAt(7);
        textReader.setText("请输入您的新密码，只能由数字和字母组成。\n注:密码6~16位");

    }

    public static void showContactInfo() {
        UiManager.getInstance().showUI((short) 5, -1610612730);
        String info = "示例工作室版权所有" + "\n" + "蜀无双wap官网：" + "\n"
                + "wap.studio.example" + "\n" + "蜀无双WEB官网：" + "\n" + "sws.studio.example" + "\n" + "官方微博：" + "\n" + "t.sina.com.cn/studio" + "\n" + "公司官网：" + "\n" + "www.studio.example" + "\n" + "客服信箱：" + "\n" + "support@studio.example" + "\n" + "客服电话：" + "\n" + "工作日9:00-18:00：" + "\n" + "000-00000000" + "\n" + "18:00-9:00：" + "\n" + "000-00000001" + "\n" + "休息日全天：" + "\n" + "000-00000001" + "\n" + "QQ群：" + "10000000";
        // indexOf finds the tag anywhere in fromTag. The platform check runs first, so if both
        // names occur, the platform text wins. If neither occurs, the default text set above
        // stays.
        if (GameContext.fromTag.indexOf(GameData.platformName) >= 0) {
            info = "示例工作室版权所有" + "\n" + "蜀无双九游官网：" + "\n" + "http://sws.9game.cn/Index.Aspx" + "\n" + "蜀无双九游论坛：" + "\n" + "http://bbs.9game.cn/Board.Aspx?Id=9618" + "\n" + "客服信箱：" + "\n" + "support@studio.example" + "\n" + "客服电话：" + "\n" + "工作日9:00-18:00：" + "\n" + "000-00000000" + "\n" + "18:00-9:00：" + "\n" + "000-00000001" + "\n" + "休息日全天：" + "\n" + "000-00000001";
        } else if (GameContext.fromTag.indexOf(GameData.channelName) >= 0) {
            info = "示例工作室版权所有" + "\n" + "蜀无双当乐官网：" + "\n" + "http://3g.d.cn/341" + "\n" + "蜀无双当乐论坛：" + "\n" + "http://zt.d.cn/a091111_netgame_forum_promotion/index.pih?fid=7236&cid=341" + "\n" + "客服信箱：" + "\n" + "support@studio.example" + "\n" + "客服电话：" + "\n" + "工作日9:00-18:00：" + "\n" + "000-00000000" + "\n" + "18:00-9:00：" + "\n" + "000-00000001" + "\n" + "休息日全天：" + "\n" + "000-00000001";
        }

        TextReader textReader = (TextReader) GameContext.ui.currentForm.getChildren().elementAt(3);
        textReader.setText(info);
    }

    /**
     * If either field is blank after trimming, Draw.showPasswordForm gets indexes 3 and 4. If both
     * have text but form.formType is not the register type, nothing happens.
     */
    public static void confirmRegister(UiForm form) {
        InputField id = (InputField) form.getChildren().elementAt(3);
        InputField password = (InputField) form.getChildren().elementAt(4);
        // Trimmed length is tested, so input made only of spaces counts as empty.
        if (id.getTrimmedText().length() > 0 && password.getTrimmedText().length() > 0) {
            switch (form.formType) {
                case -1610612729:
                    // The summary repeats the entered values. The last two codes go back to the
                    // caller's handlers for "确定" and "修改".
                    MessageBox.show((byte) 3, (byte) 0, new StringBuffer().append("账号：").append(id.getTrimmedText()).append("\n密码：").append(password.getTrimmedText()).append("\n是否确定注册?").toString(), "确定", "修改", -1610612716, -1610612704);
                    break;
            }
        } else {
            Draw.showPasswordForm(form, new byte[]{3,4});
        }
    }

    /**
     * Child 5 holds the unbind password and child 6 the phone number. All four fields must be
     * non-blank before the confirm dialog opens.
     */
    public static void confirmBind(UiForm form) {
        InputField id = (InputField) form.getChildren().elementAt(3);
        InputField password = (InputField) form.getChildren().elementAt(4);
        InputField temporary = (InputField) form.getChildren().elementAt(5);
        InputField phoneNumber = (InputField) form.getChildren().elementAt(6);
        if (id.getTrimmedText().length() > 0 && password.getTrimmedText().length() > 0 && temporary.getTrimmedText().length() > 0 && phoneNumber.getTrimmedText().length() > 0) {
            switch (form.formType) {
                case -1610612728:
                    String pwd = temporary.getTrimmedText();
                    String phoneNum = phoneNumber.getTrimmedText();
                    MessageBox.show((byte) 3, (byte) 0, new StringBuffer().append("账号：").append(id.getTrimmedText()).append("\n密码：").append(password.getTrimmedText()).append("\n解绑密码：").append(pwd).append("\n手机号：").append(phoneNum).append("\n是否确定绑定?").toString(), "确定", "修改", -1610612692, -1610612691);
                    break;
            }
        } else {
            Draw.showPasswordForm(form, new byte[]{3,4,5,6});
        }
    }

    /**
     * Only children 3 and 4 decide whether the dialog opens. Child 5 is copied into the summary
     * even when blank, while the fallback passes indexes 3, 4 and 5.
     */
    public static void confirmUnbind(UiForm form) {
        InputField id = (InputField) form.getChildren().elementAt(3);
        InputField password = (InputField) form.getChildren().elementAt(4);
        if (id.getTrimmedText().length() > 0 && password.getTrimmedText().length() > 0) {
            switch (form.formType) {
                case -1610612720:
                    String pwd = ((InputField) form.getChildren().elementAt(5)).getTrimmedText();
                    MessageBox.show((byte) 3, (byte) 0, new StringBuffer().append("账号：").append(id.getTrimmedText()).append("\n密码：").append(password.getTrimmedText()).append("\n解绑密码：").append(pwd).append("\n是否确定为该账号解除绑定？").toString(), "确定", "修改", -1610612690, -1610612689);
            }
        } else {
            Draw.showPasswordForm(form, new byte[]{3,4,5});
        }
    }

    /**
     * Unlike the other confirm methods, this one does not check form.formType. The dialog shows a
     * fixed message without echoing the entered values.
     */
    public static void confirmPasswordChange(UiForm form) {
        InputField id = (InputField) form.getChildren().elementAt(3);
        InputField oldPwd = (InputField) form.getChildren().elementAt(4);
        InputField newPwd = (InputField) form.getChildren().elementAt(5);
        InputField phoneNum = (InputField) form.getChildren().elementAt(6);
        if (id.getTrimmedText().length() > 0 && oldPwd.getTrimmedText().length() > 0 && newPwd.getTrimmedText().length() > 0 && phoneNum.getTrimmedText().length() > 0) {
            MessageBox.show((byte) 3, (byte) 0, "您以修改了登陆密码，您确定以后使用此密码登陆吗？", "确定修改", "重新修改", -1610612703, -1610612702);
        } else {
            Draw.showPasswordForm(form, new byte[]{3,4,5,6});
        }
    }

    public static void showFontSetting() {
        UiManager.getInstance().showUI((short) 10, -1610612718);
        OptionWidget option = (OptionWidget) GameContext.ui.currentForm.getChildren().elementAt(3);
        // Reads the byte that toggleFont saves under "font". With no saved data the option starts
        // at index 0.
        byte[] data = Draw.loadBytes("font", 1);
        byte selected = 0;
        if (data != null) {
            selected = data[0];
        }
        option.setSelectedIndex(selected);
        TextReader textReader = (TextReader) GameContext.ui.currentForm.getChildren().elementAt(4);
        textReader.setText(settingOptions[2]);
    }

    public static void showNetworkSetting() {
        UiManager.getInstance().showUI((short) 46, -1610612685);
        OptionWidget option = (OptionWidget) GameContext.ui.currentForm.getChildren().elementAt(3);
        // stored mode is 1-based; 0 is treated as 1, missing defaults to 2
        byte[] xnet = Draw.loadBytes("xnetMode", 1);
        // Worked cases: nothing stored gives 2, so option 1. A stored 0 gives 1, so option 0. A
        // stored 1 gives option 0.
        byte index = 2;
        if (xnet != null) {
            if(xnet[0]==0){
				index=1;
			}else{
				index=xnet[0];
			}
        }
        option.setSelectedIndex((byte)(index-1));
        TextReader textReader = (TextReader) GameContext.ui.currentForm.getChildren().elementAt(4);
        // The description follows the option just selected, so it shows entry 0 or 1 of
        // settingOptions.
        textReader.setText(settingOptions[option.selectedIndex]);

        TextItem textItem = (TextItem) GameContext.ui.currentForm.getChildren().elementAt(5);
        if (GameData.enabled) {
            textItem.setText("触摸方向箭头选择网络");
        } else {
            textItem.setText("按左右方向键选择网络");
        }
        // Centers the hint horizontally. For a 240-wide screen and a 100-wide text, (240-100)>>1 =
        // 70.
        textItem.posX = (short) ((GameContext.screenWidth - textItem.getWidth2()) >> 1);
    }

    /**
     * selectedIndex indexes settingOptions directly, so it must lie in 0..3 or the array access
     * throws.
     */
    public static void refreshNetworkLabel(OptionWidget option) {
        TextReader textReader = (TextReader) GameContext.ui.currentForm.getChildren().elementAt(4);
        textReader.setText(settingOptions[option.selectedIndex]);
    }

    public static void toggleFont() {
        OptionWidget option = (OptionWidget) GameContext.ui.currentForm.getChildren().elementAt(3);
        // index 0 turns the bitmap font on, index 1 turns it off
        if (option.selectedIndex == 0) {
            // The glyph table is loaded only when both caches are empty. If loading throws, the
            // trace is printed and the bitmap font flag is still set to true.
            if (GlyphCache.glyphs == null && GlyphCache.resourceChars == null) {
                try {
                    GlyphCache.loadGlyphTable("/x1font.dat");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            GameContext.useBitmapFont = true;
        } else if (option.selectedIndex == 1) {
        	GameContext.useBitmapFont = false;
        	// Clearing both caches makes the next switch to index 0 reload the table from the
        	// resource.
        	if (GlyphCache.glyphs != null) {
        		GlyphCache.glyphs = null;
        	}
        	if (GlyphCache.resourceChars != null) {
        		GlyphCache.resourceChars = null;
        	}
        }
        		// The index is saved for any value, including one that changed neither branch, and
        		// showFontSetting reads it back.
        		Draw.saveBytes(new byte[]{(byte) option.selectedIndex}, "font");
    }

    /**
     * Unlike the other builders, this is an instance method, reached through getInstance.
     */
    public final void buildAccountList() {
        UiManager.getInstance().showUI((short) 42, -1610612711);

        ScrollableList list = (ScrollableList) GameContext.ui.currentForm.getChildren().elementAt(3);

        ListItem item;
        // The selection starts on entry 1 whether or not a channel entry is added.
        list.selectedField = 1;
        // The same fromTag test as showContactInfo decides which extra entry, if any, goes before
        // the fixed menu items.
        if (GameContext.fromTag.indexOf(GameData.platformName) >= 0) {
            item = new ListItem(list);
            item.addItem((short) 5, "九游账号管理");
            list.addItem(item, 1);
        } else if (GameContext.fromTag.indexOf(GameData.channelName) >= 0) {
            item = new ListItem(list);
            item.addItem((short) 5, "当乐用户中心");
            list.addItem(item, 1);
        }
        for (int i = 0; i < menuItems.length; i++) {
            item = new ListItem(list);
            // new String gives each list item its own copy of the label.
            item.addItem((short) 5, new String(menuItems[i]));
            list.addItem(item, menuItems.length);
        }
    }
    
    

    /**
     * Only one reply type is handled, and all other types are ignored. The current form must have
     * an InputField at child 7 when this reply arrives, or the cast throws.
     */
    public static void handleEvent(int type, ByteStream ds) {
        switch (type) {
            case -2146959356:
                String pwd = ds.readUTF2();
                InputField inputField = (InputField) GameContext.ui.currentForm.getChildren().elementAt(7);
                inputField.setText(pwd);
                // Clearing the flag ends the wait for this server reply.
                GameContext.waitingReply = false;
                break;
        }
    }
}
