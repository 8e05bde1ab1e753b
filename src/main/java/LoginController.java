/*
 * Drives the account side of the client: autoLogin reads the login form, picks an account slot and
 * a local store key from the source tag and the selected account type, saves the credentials, and
 * starts a connection task whose query comes from buildRequestUrl. Register and password-change
 * requests are built the same way against GameContext.loginHost. onPacket dispatches server
 * replies and rebuilds the three-slot role list, handing each record's look to
 * applyRoleAppearance. parseServerList and buildServerList turn a ';'- and ','-separated server
 * string into seven-column rows and fill the server list, putting the last-used server first when
 * one is stored. GameData.flagB, set by autoLogin, selects which userNames/passwords entry
 * buildRequestUrl(2) sends.
 */
import java.util.Hashtable;

// UI for the login and character select flow
public class LoginController {
    public byte state = 0;
    /**
     * Holds the last text read by onPacket for command -2147418100; it stays null until that
     * packet arrives, and no UI is shown for it here.
     */
    public String announcement = null;
    /**
     * The task for the latest login attempt, replaced on each autoLogin or register call;
     * changePassword uses a local task instead and leaves this field as it is.
     */
    private ServerConnectTask loginConnection = null;
    /**
     * Six text fields for each of the three role slots, filled by onPacket; field 0 is read but
     * never displayed, and fields 1 to 5 make up the list item text.
     */
    private String[][] roleInfo = new String[3][6];
    /**
     * Role type byte per slot; onPacket gives type 1 an action menu and removes the list listener
     * for type 4.
     */
    public byte[] roleTypes = new byte[3];
    /**
     * Whether each slot holds a role, read from the role packet; it decides between the role text
     * and the create prompt, and which left label the form gets.
     */
    private boolean[] roleExists = new boolean[3];
    public String roleName;
    /**
     * Parsed server rows of seven columns. Column 4 is a numeric status from which 100 is
     * subtracted to index GameData.serverStatusNames, and column 6 is compared with the stored
     * last-server record.
     */
    private String[][] serverList;
    /**
     * Flat comma-split fields of the current server group before they are grouped by seven.
     */
    private String[] serverEntries;
    /**
     * The ';'-split server groups; parseServerList displays only the first one.
     */
    private String[] serverStrings;

    static {
        byte[] bytes = new byte[]{0, 0, 0, 10, -124, 0, 0, 0, 0};
        serverIndex = 0;
    }

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static LoginController instance = null;
    public boolean ready;
    /**
     * Index into GameData.serverHosts that autoLogin uses when no custom host is set; the static
     * block also sets it to 0.
     */
    public static int serverIndex = 0;
    public static boolean connecting = false;

    /**
     * Lazily creates the shared controller; later calls return the same object.
     */
    public static LoginController getInstance() {
        if (instance == null) {
            instance = new LoginController();
        }

        return instance;
    }

    public final boolean equals(Object other) {
        System.out.println(new StringBuffer().append("").append(((byte[]) null)[10]).toString());
        return false;
    }

    /**
     * Reads credentials from the login form when it is on screen, saves them under a key that
     * depends on the source tag and account type, and starts the login request. If the user name
     * or the password for the chosen slot is empty, it reopens the password form and sends
     * nothing.
     */
    public final void autoLogin() {
        // Fresh input is read only in scene 3 with screen mode 0 and a form present; otherwise the
        // stored userNames/passwords entries for the current flagB are used unchanged.
        if (GameContext.getScene() == 3 && GameContext.screen.screenMode == 0 && GameContext.screen.currentForm != null) {
            // Child 8 is the account-type option. Its selectedIndex, together with fromTag, picks
            // the slot. For example, a tag containing channelName but not appName with index 1
            // gives slot 1, and any tag containing appName gives slot 4.
            OptionWidget accountType = (OptionWidget) GameContext.canvas.currentForm.getChildren().elementAt(8);
            if (GameContext.fromTag.indexOf(GameData.appName) < 0) {
                if (GameContext.fromTag.indexOf(GameData.channelName) >= 0) {
                    // A selectedIndex outside 0 to 2 leaves flagB at its previous value.
                    if (accountType.selectedIndex == 0) {
                        GameData.flagB = 0;
                    } else if (accountType.selectedIndex == 1) {
                        GameData.flagB = 1;
                    } else if (accountType.selectedIndex == 2) {
                        GameData.flagB = 4;
                    }
                } else if (GameContext.fromTag.indexOf(GameData.platformName) >= 0) {
                    if (accountType.selectedIndex == 0) {
                        GameData.flagB = 2;
                    } else if (accountType.selectedIndex == 1) {
                        GameData.flagB = 3;
                    } else if (accountType.selectedIndex == 2) {
                        GameData.flagB = 4;
                    }
                } else {
                    GameData.flagB = 4;
                }
            } else {
                GameData.flagB = 4;
            }

            // Children 0 and 1 are the user name and password fields; their trimmed text is
            // written into the slot just chosen.
            GameContext.userNames[GameData.flagB] = ((InputField) GameContext.canvas.currentForm.getChildren().elementAt(0)).getTrimmedText();
            GameContext.passwords[GameData.flagB] = ((InputField) GameContext.canvas.currentForm.getChildren().elementAt(1)).getTrimmedText();
        }

        // An empty string in either entry skips the request and goes to the password form instead.
        if (!GameContext.userNames[GameData.flagB].equals("") && !GameContext.passwords[GameData.flagB].equals("")) {
            MessageBox.showWait();
            // Drops the previous task so that a new one is always built below.
            this.loginConnection = null;
            Draw.printDebug(new StringBuffer().append("Save MainCanvas.userName: ").append(GameContext.userNames[GameData.flagB]).toString());
            // Only a mask is printed, so the debug log never shows the password.
            Draw.printDebug(new StringBuffer().append("Save MainCanvas.passWord: ").append("******").toString());
            String storeKey = "";
            // Repeats the slot choice and also picks the store key. Child 8 is read even when the
            // block above was skipped, so the current form must still hold the account-type
            // option.
            OptionWidget accountType = (OptionWidget) GameContext.canvas.currentForm.getChildren().elementAt(8);
            if (GameContext.fromTag.indexOf(GameData.appName) < 0) {
                if (GameContext.fromTag.indexOf(GameData.channelName) >= 0) {
                    if (accountType.selectedIndex == 0) {
                        storeKey = "lelepasswprd";
                        GameData.flagB = 0;
                    } else if (accountType.selectedIndex == 1) {
                        storeKey = "danglepasswprd";
                        GameData.flagB = 1;
                    } else if (accountType.selectedIndex == 2) {
                        storeKey = "acandpsw";
                        GameData.flagB = 4;
                    }
                } else if (GameContext.fromTag.indexOf(GameData.platformName) >= 0) {
                    if (accountType.selectedIndex == 0) {
                        storeKey = "game9numpasswuord";
                        GameData.flagB = 2;
                    } else if (accountType.selectedIndex == 1) {
                        storeKey = "game9accountpasswuord";
                        GameData.flagB = 3;
                    } else if (accountType.selectedIndex == 2) {
                        storeKey = "acandpsw";
                        GameData.flagB = 4;
                    }
                } else {
                    storeKey = "acandpsw";
                    GameData.flagB = 4;
                }
            } else {
                storeKey = "acandpsw";
                GameData.flagB = 4;
            }

            // The slot's user name and password are saved together as a two-element record under
            // storeKey.
            String[] credentials = new String[]{GameContext.userNames[GameData.flagB], GameContext.passwords[GameData.flagB]};
            Draw.saveStrings(credentials, storeKey);
            // With useCustomHost the request goes to loginHost; otherwise it goes to
            // GameData.serverHosts[serverIndex]. Either way the path is loginPath followed by the
            // type 2 login query for the flagB slot.
            if (GameContext.useCustomHost) {
                Draw.printLineDebug(new StringBuffer().append("\u901a\u884c\u8bc1_\u5730\u5740 http://:").append(GameContext.loginHost).append(GameContext.loginPath).toString());
                this.loginConnection = new ServerConnectTask(GameContext.loginHost, new StringBuffer().append(GameContext.loginPath).append(buildRequestUrl(2)).toString(), 1);
            } else {
                Draw.printLineDebug(new StringBuffer().append("---\u8fde\u63a5\u901a\u884c\u8bc1  \u767b\u9646\u6e38\u620f ---\u7d22\u5f15\u53f7\uff1a").append(serverIndex).toString());
                Draw.printLineDebug(new StringBuffer().append("\u901a\u884c\u8bc1_\u5730\u5740 http://:").append(GameData.serverHosts[serverIndex]).append(GameContext.loginPath).toString());
                this.loginConnection = new ServerConnectTask(GameData.serverHosts[serverIndex], new StringBuffer().append(GameContext.loginPath).append(buildRequestUrl(2)).toString(), 1);
            }

            // start2 gets the same type code used to build the query: 2 for login, 1 for register
            // and 3 for a password change.
            this.loginConnection.start2(2);
        } else {
            Draw.showPasswordForm(GameContext.canvas.currentForm, new byte[]{0, 1});
        }
    }

    // submits the register form to the login server
    public final void register() {
        // Always targets loginHost. The type 1 query reads the user name and password from
        // children 3 and 4 of GameContext.screen.currentForm, so that form must be the one on
        // screen.
        Draw.printLineDebug("---\u8fde\u63a5\u901a\u884c\u8bc1  \u6ce8\u518c ---");
        this.loginConnection = new ServerConnectTask(GameContext.loginHost, new StringBuffer().append(GameContext.loginPath).append(buildRequestUrl(1)).toString(), 1);
        Draw.printLineDebug(new StringBuffer().append("\u901a\u884c\u8bc1_\u5730\u5740 http://").append(GameContext.loginHost).append(GameContext.loginPath).toString());
        this.loginConnection.start2(1);
    }

    /**
     * Makes an 11-digit random account name with an empty password, stores both in
     * ServerConnectTask's static fields, and shows the register form prefilled with them. No
     * request is sent here.
     */
    public static void quickRegister() {
        Draw.printLineDebug("---\u8fde\u63a5\u901a\u884c\u8bc1  \u5feb\u901f\u6ce8\u518c\u672c\u5730 ---");
        ServerConnectTask.username = Draw.randomDigitString(11);
        ServerConnectTask.password = "";
        Draw.showRegisterForm(new String[]{"\u8d26\u53f7\uff1a", "\u5bc6\u7801\uff1a"}, new String[]{ServerConnectTask.username, ServerConnectTask.password}, new byte[]{3, 2}, new short[]{16, 16});
    }

    /**
     * Uses a local task, so loginConnection keeps its value. The type 3 query reads the user name
     * and the old and new passwords from children 3, 4 and 5 of the current form.
     */
    public static void changePassword() {
        Draw.printLineDebug("---\u8fde\u63a5\u901a\u884c\u8bc1  \u4fee\u6539\u5bc6\u7801 ---");
        Object unused = null;
        ServerConnectTask connection = new ServerConnectTask(GameContext.loginHost, new StringBuffer().append(GameContext.loginPath).append(buildRequestUrl(3)).toString(), 1);
        Draw.printLineDebug(new StringBuffer().append("\u901a\u884c\u8bc1_\u5730\u5740 http://").append(GameContext.loginHost).append(GameContext.loginPath).toString());
        connection.start2(3);
    }

    // applies a role's look to a preview button or a role list entry
    public final void applyRoleAppearance(FocusableWidget widget, ButtonStyle style, byte prop0, byte prop1, byte prop2, ListItem item, int index) { // 似乎是设置人物外形
        // Equipment slot 1 is first reset to the loader's default equip, so a role with no
        // overrides still shows that default.
        style.loadEquipment((byte) 1, EffectLoader.getInstance().defaultEquip);
        // Button path: the style becomes the button's panel, and showPanel is turned on if it was
        // off.
        if (widget != null && widget instanceof Button) {
            if (!((Button) widget).showPanel) {
                ((Button) widget).showPanel = true;
            }

            ((Button) widget).panel = style;
            Draw.toDigitBytes((long) style.getTag());
        } else if (widget != null && widget instanceof ScrollableList && item != null) {
            item.setProgressBar(style);
            // The text uses the [c,RRGGBB,text,0] colour markup on three lines: fields 1 and 2 on
            // the first, fields 3 and 5 on the second, and field 4 on the third.
            item.setText(new StringBuffer().append("[c,00FF18,").append(this.roleInfo[index][1]).append(",0]").append("  ").append("[c,FF8B00,").append(this.roleInfo[index][2]).append(",0]").append("\n").append("[c,89CBE2,").append(this.roleInfo[index][3]).append(",0]").append("  ").append("[c,89CBE2,").append(this.roleInfo[index][5]).append(",0]").append("\n").append("[c,89CBE2,").append(this.roleInfo[index][4]).append(",0]").toString());
            item.activate((byte) 1);
            item.resetProgress((short) 60);
            // Value 0 marks the item as holding a role (onPacket sets false for empty slots), and
            // value 1 carries its role type for later lookups.
            item.setValue((short) 0, new Boolean(true));
            item.setValue((short) 1, new Byte(this.roleTypes[index]));
        }

        // When all three props are 1, nothing more is loaded. Otherwise job and gender pick one
        // code used for both slots 0 and 1: jobs 1, 2 and 11 give 1 or 2, jobs 3, 4 and 12 give 3
        // or 4, jobs 5, 6 and 13 give 5 or 6, with gender 0 taking the lower value. Any other job
        // gives 1.
        if (prop0 != 1 || prop1 != 1 || prop2 != 1) {
            byte value1;
            byte value0;
            switch (style.job) {
                case 1:
                case 2:
                case 11:
                    if (style.gender == 0) {
                        value0 = 1;
                        value1 = 1;
                    } else {
                        value0 = 2;
                        value1 = 2;
                    }
                    break;
                case 3:
                case 4:
                case 12:
                    if (style.gender == 0) {
                        value0 = 3;
                        value1 = 3;
                    } else {
                        value0 = 4;
                        value1 = 4;
                    }
                    break;
                case 5:
                case 6:
                case 13:
                    if (style.gender == 0) {
                        value0 = 5;
                        value1 = 5;
                    } else {
                        value0 = 6;
                        value1 = 6;
                    }
                    break;
                default:
                    value0 = 1;
                    value1 = 1;
                    break;
            }

            // A code of 1 means no change, so each load is skipped on 1. For example, job 12 with
            // gender 1 and prop2 of 9 loads 9 into slot 2 and 4 into slots 0 and 1, replacing the
            // default set at the start.
            if (prop2 != 1) {
                style.loadEquipment((byte) 2, prop2);
            }

            if (value0 != 1) {
                style.loadEquipment((byte) 0, value0);
            }

            if (value1 != 1) {
                style.loadEquipment((byte) 1, value1);
            }
        }

    }

    // handles role list, account and related packets from the server
    public final void onPacket(int command, ByteStream stream) {
        // Dispatches on the command value; commands not listed read nothing from the stream.
        switch (command) {
            // Drops any message box and shows the role form. It then reads the selected-slot byte
            // and three slot records in order. Every field is read in sequence, so reordering or
            // skipping one read shifts all the reads after it.
            case -2147418111: { // 主要是设置人物界面
                if (GameContext.screen.messageBox != null) {
                    GameContext.screen.messageBox = null;
                }

                ChatOverlay.fastFrameCount = 0;
                ChatOverlay.frameSamples = 0;
                UiManager.getInstance().showUI((short) 2, -1610612733);
                ScrollableList roleList = (ScrollableList) GameContext.canvas.currentForm.getChildren().elementAt(3);
                roleList.selectedField = 1;
                // Used as an index into roleExists and roleTypes below, so it must be 0 to 2.
                byte selectedSlot = stream.readByte();

                for (int slot = 0; slot < 3; ++slot) {
                    ListItem item = new ListItem(roleList);
                    // Record layout: an exists flag, then, only if it is true, the type byte, six
                    // UTF strings, three prop bytes, one ignored byte, and the skin, tier, job and
                    // gender bytes.
                    this.roleExists[slot] = stream.readBoolean();
                    if (this.roleExists[slot]) {
                        this.roleTypes[slot] = stream.readByte();
                        this.roleInfo[slot][0] = stream.readUTF2();
                        this.roleInfo[slot][1] = stream.readUTF2();
                        this.roleInfo[slot][2] = stream.readUTF2();
                        this.roleInfo[slot][3] = stream.readUTF2();
                        this.roleInfo[slot][4] = stream.readUTF2();
                        this.roleInfo[slot][5] = stream.readUTF2();
                        byte prop0 = stream.readByte();
                        byte prop1 = stream.readByte();
                        byte prop2 = stream.readByte();
                        stream.readByte();
                        byte skin = stream.readByte();
                        byte tier = stream.readByte();
                        byte styleType = stream.readByte();
                        byte variant = stream.readByte();
                        ButtonStyle style;
                        (style = new ButtonStyle()).equipCode = skin;
                        style.job = styleType;
                        style.gender = variant;
                        style.setMode(tier);
                        // The appearance is applied before direction and state are set; the slot
                        // matching selectedSlot gets state 1 and the others get 0.
                        this.applyRoleAppearance(roleList, style, prop0, prop1, prop2, item, slot);
                        style.setDirection((byte) 1);
                        if (slot == selectedSlot) {
                            style.setState((byte) 1);
                        } else {
                            style.setState((byte) 0);
                        }
                    } else {
                        item.activate((byte) 1);
                        item.setText("\u8bf7\u70b9\u51fb\u786e\u8ba4\u952e\u521b\u5efa\u89d2\u8272\uff01");
                        item.setValue((short) 0, new Boolean(false));
                    }

                    // selectedIndex is reassigned on every pass, but it ends as selectedSlot once
                    // all three items are added.
                    roleList.addItem(item, 3);
                    roleList.selectedIndex = selectedSlot;
                }

                // Only the selected slot shapes the menu. Type 1 gets two actions with their
                // command codes and a label on child 2; type 4 loses its list listener and gets a
                // blank label; an empty slot gets a different left label.
                if (this.roleExists[selectedSlot]) {
                    if (this.roleTypes[selectedSlot] == 1) {
                        Draw.setupItemMenu(roleList, new byte[]{0, 1}, new String[]{"\u8fdb\u5165\u6e38\u620f", "\u5220\u9664\u89d2\u8272"}, new int[]{-1610612701, -1610612700}, new byte[]{3, 3});
                        TextField2 actionLabel;
                        (actionLabel = (TextField2) GameContext.screen.currentForm.getChildren().elementAt(2)).setLeftLabel("\u64cd\u4f5c");
                    } else if (this.roleTypes[selectedSlot] == 4) {
                        if (roleList.listener != null) {
                            roleList.listener = null;
                        }

                        TextField2 actionLabel;
                        (actionLabel = (TextField2) GameContext.screen.currentForm.getChildren().elementAt(2)).setLeftLabel("");
                    }
                } else {
                    TextField2 actionLabel;
                    (actionLabel = (TextField2) GameContext.screen.currentForm.getChildren().elementAt(2)).setLeftLabel("\u521b\u5efa");
                }

                // After the form is built, the local chat setting is loaded, the scene moves to 5,
                // and the newest form-history entry is dropped. The state is then set to 1 and
                // loginDone is flagged.
                Draw.loadShorts("localChatSet", 1);
                if (GameContext.getScene() != 5) {
                    GameContext.setScene((byte) 5);
                }

                if (GameContext.screen.formHistory.size() > 0) {
                    GameContext.screen.formHistory.removeElementAt(GameContext.screen.formHistory.size() - 1);
                }

                if (GameContext.getState() != 1) {
                    GameContext.setState((byte) 1);
                }

                GameContext.loginDone = true;
                return;
            }
            case -2147418110:
                return;
            case -2147418106: { // 更新右键菜单
                Draw.printLineDebug("\u4ece\u670d\u52a1\u5668\u66f4\u65b0\u53f3\u952e\u83dc\u5355");
                // Reads every remaining byte, capacity minus position, and stores them under
                // "rightMenu". The temporary array only supplies that length.
                byte[] data = stream.readBytes(new byte[stream.capacity() - stream.position].length);
                Draw.saveBytes(data, "rightMenu");
                break;
            }
            case -2147418105: { // 似乎是更新技能菜单
                int row;
                // The skill cooldown table is emptied, and unitTable is replaced with count rows
                // of 46 bytes each. For example, a count of 3 reads 138 bytes.
                int count = stream.readShort();
                PlayerCharacter.getInstance().skillCooldowns = new Hashtable();
                ColorRect.unitTable = null;
                ColorRect.unitTable = new byte[count][46];

                for (row = 0; row < count; ++row) {
                    for (int column = 0; column < ColorRect.unitTable[row].length; ++column) {
                        ColorRect.unitTable[row][column] = stream.readByte();
                    }
                }

                Draw.printLineDebug(new StringBuffer().append("\u4ece\u670d\u52a1\u5668\u83b7\u5f97\u6280\u80fd\u6570\u636e,\u5171\u8ba1").append(count).append("\u6761\u6280\u80fd\u3002").toString());
                break;
            }
            case -2147418104:
                GameContext.clock = stream.readLong();
                break;
            case -2147418103: { // 获得角色名
                // The name is always stored, but only a non-empty name with a form on screen
                // clears the actors and shows UI 43 with the name in child 3.
                this.roleName = stream.readUTF2();
                if (GameContext.canvas.currentForm != null && getInstance().roleName != null && !getInstance().roleName.equals("")) {
                    ActorManager.getInstance().clear();
                    UiManager.getInstance().showUI((short) 43, -1610612697);
                    TextReader nameReader;
                    (nameReader = (TextReader) GameContext.canvas.currentForm.getChildren().elementAt(3)).setText(getInstance().roleName);
                }
                break;
            }
            case -2147418100: {
                this.announcement = stream.readUTF2();
                break;
            }
            case -2147418098:
                ActorManager.getInstance().flagged = stream.readBoolean();
                break;
            // Shows the same UI 43 as the role-name packet, puts a fixed title in child 1, and
            // puts the text read from the stream in child 3.
            case -2147418095: // 公告
                ActorManager.getInstance().clear();
                UiManager.getInstance().showUI((short) 43, -1610612697);
                TextFrame titleFrame;
                (titleFrame = (TextFrame) GameContext.canvas.currentForm.getChildren().elementAt(1)).setText("\u5e2e\u6d3e\u516c\u544a");
                TextReader contentReader;
                (contentReader = (TextReader) GameContext.canvas.currentForm.getChildren().elementAt(3)).setText(stream.readUTF2());
                break;
            case -2147418080: // 似乎是开场动画
                GameScene.introActive = stream.readBoolean();
        }

        return;
    }

    /**
     * Only shows the account form for the given form with a fixed {0, 1} argument; nothing is
     * written to the network here.
     */
    public static void sendPacket(UiForm form) {
        Draw.showAccountForm(form, new byte[]{0, 1});
    }

    // builds the GET queries for login, register and related account actions
    public static String buildRequestUrl(int type) {
        // Types 5, 6 and 7 and unknown types leave the query empty, so "" is returned. Only the
        // type 2 user name goes through encodeName; every other field is appended as typed.
        String query = "";
        switch (type) {
            case 1:
                // Type 1 reads GameContext.screen.currentForm, while types 3, 8 and 9 read
                // GameContext.canvas.currentForm.
                query = new StringBuffer().append("cregist?type=r&usr=").append(((InputField) GameContext.screen.currentForm.getChildren().elementAt(3)).getTrimmedText()).append("&pwd=").append(((InputField) GameContext.screen.currentForm.getChildren().elementAt(4)).getTrimmedText()).append("&game=").append("x1").append("&from=").append(GameContext.fromTag).append("&cver=").append(LoginScreen.formatIpAddress(GameContext.clientVersion)).append("&att=").append("00").append("&version=").append(LoginScreen.formatIpAddress(GameContext.clientVersion)).append("&platform=").append(1).append("&phoneType=").append(GameContext.getPhoneType()).append("&imei=").append(GameContext.screen.getImei()).toString();
                break;
            case 2:
                // Sends the user name and password of the flagB slot chosen in autoLogin, plus
                // GameData.loginKey and the jar name.
                query = new StringBuffer().append("clogin?usr=").append(encodeName(GameContext.userNames[GameData.flagB])).append("&pwd=").append(GameContext.passwords[GameData.flagB]).append("&loginway=").append(GameData.loginKey).append("&game=").append("x1").append("&from=").append(GameContext.fromTag).append("&cver=").append(LoginScreen.formatIpAddress(GameContext.clientVersion)).append("&att=").append("00").append("&version=").append(LoginScreen.formatIpAddress(GameContext.clientVersion)).append("&jar=").append(GameContext.jarName).append("&platform=").append(1).append("&phoneType=").append(GameContext.getPhoneType()).append("&imei=").append(GameContext.screen.getImei()).toString();
                break;
            case 3:
                query = new StringBuffer().append("cchangepwd?usr=").append(((InputField) GameContext.canvas.currentForm.getChildren().elementAt(3)).getTrimmedText()).append("&opwd=").append(((InputField) GameContext.canvas.currentForm.getChildren().elementAt(4)).getTrimmedText()).append("&npwd=").append(((InputField) GameContext.canvas.currentForm.getChildren().elementAt(5)).getTrimmedText()).append("&from=").append(GameContext.fromTag).toString();
                break;
            case 4:
                // Types 4 and 11 send an empty user name and password and differ only in the type
                // value.
                query = new StringBuffer().append("cregist?type=fr&usr=&pwd=&game=").append("x1").append("&from=").append(GameContext.fromTag).append("&cver=").append(LoginScreen.formatIpAddress(GameContext.clientVersion)).append("&att=").append("00").append("&version=").append(LoginScreen.formatIpAddress(GameContext.clientVersion)).append("&platform=").append(1).append("&phoneType=").append(GameContext.getPhoneType()).append("&imei=").append(GameContext.screen.getImei()).toString();
                break;
            case 5:
            case 6:
            case 7:
            default:
                break;
            case 8:
                // A null or empty phone field is sent as an empty tel value.
                String phone = ((InputField) GameContext.canvas.currentForm.getChildren().elementAt(6)).getTrimmedText();
                if (phone == null || phone.equals("")) {
                    phone = "";
                }

                query = new StringBuffer().append("bindinfo?usr=").append(((InputField) GameContext.canvas.currentForm.getChildren().elementAt(3)).getTrimmedText()).append("&pwd=").append(((InputField) GameContext.canvas.currentForm.getChildren().elementAt(4)).getTrimmedText()).append("&rpwd=").append(((InputField) GameContext.canvas.currentForm.getChildren().elementAt(5)).getTrimmedText()).append("&tel=").append(phone).toString();
                break;
            case 9:
                query = new StringBuffer().append("removebind?usr=").append(((InputField) GameContext.canvas.currentForm.getChildren().elementAt(3)).getTrimmedText()).append("&pwd=").append(((InputField) GameContext.canvas.currentForm.getChildren().elementAt(4)).getTrimmedText()).append("&from=").append(GameContext.fromTag).append("&rpwd=").append(((InputField) GameContext.canvas.currentForm.getChildren().elementAt(5)).getTrimmedText()).toString();
                break;
            case 10:
                // The user name comes from the message box input, not from a form field.
                query = new StringBuffer().append("findpwd?usr=").append(MessageBox.getInputText()).append("&from=").append(GameContext.fromTag).toString();
                break;
            case 11:
                query = new StringBuffer().append("cregist?type=fr2&usr=&pwd=&game=").append("x1").append("&from=").append(GameContext.fromTag).append("&cver=").append(LoginScreen.formatIpAddress(GameContext.clientVersion)).append("&att=").append("00").append("&version=").append(LoginScreen.formatIpAddress(GameContext.clientVersion)).append("&platform=").append(1).append("&phoneType=").append(GameContext.getPhoneType()).append("&imei=").append(GameContext.screen.getImei()).toString();
        }

        // Spaces in any field become '_'. For example, a type 1 user name "a b" is sent as "a_b".
        // Hex-encoded type 2 names contain no spaces, so they are unaffected.
        query = Draw.replaceAll(query, " ", "_");
        return query;
    }

    // splits the raw server list string and shows its first group
    public final int parseServerList(String raw) {
        // Splits on ';', displays only the first group, and returns the number of groups. raw must
        // not be null.
        Draw.printLineDebug(new StringBuffer().append("\u670d\u52a1\u5668\u5217\u8868\u539f\u59cb\u4e32:").append(raw).toString());
        this.serverStrings = Draw.splitTextOnChar(raw, raw.length(), ';');
        int count = this.serverStrings.length;
        this.buildServerList(this.serverStrings[0]);
        return count;
    }

    // fills the server list widget
    private void buildServerList(String serverText) { //似乎是登录选择服务器
        // Form history is cleared before the server form is shown.
        if (GameContext.screen.formHistory.size() > 0) {
            GameContext.screen.formHistory.removeAllElements();
        }

        this.serverEntries = Draw.splitTextOnChar(serverText, serverText.length(), ',');
        // Fields are grouped by seven and the count is truncated, so 15 fields give 2 servers and
        // the last field is ignored.
        byte serverCount = (byte) (this.serverEntries.length / 7);
        this.serverList = null;
        this.serverList = new String[serverCount][7];
        UiManager.getInstance().showUI((short) 1, -1610612734);
        ScrollableList list = (ScrollableList) GameContext.canvas.currentForm.getChildren().elementAt(3);
        list.selectedField = 1;

        byte index;
        for (index = 0; index < serverCount; ++index) {
            String column0 = this.serverEntries[index * 7];
            String column1 = this.serverEntries[index * 7 + 1];
            String column3 = "";
            String column2 = "";
            String column4 = "";
            String column5 = "";
            String column6 = "";
            // Columns 2 to 6 are copied only when non-empty; otherwise they stay as empty strings.
            if (this.serverEntries[index * 7 + 2].length() > 0) {
                column2 = this.serverEntries[index * 7 + 2];
            }

            if (this.serverEntries[index * 7 + 3].length() > 0) {
                column3 = this.serverEntries[index * 7 + 3];
            }

            if (this.serverEntries[index * 7 + 4].length() > 0) {
                column4 = this.serverEntries[index * 7 + 4];
            }

            if (this.serverEntries[index * 7 + 5].length() > 0) {
                column5 = this.serverEntries[index * 7 + 5];
            }

            if (this.serverEntries[index * 7 + 6].length() > 0) {
                column6 = this.serverEntries[index * 7 + 6];
            }

            this.serverList[index][0] = column0;
            this.serverList[index][1] = column1;
            this.serverList[index][2] = column2;
            this.serverList[index][3] = column3;
            this.serverList[index][4] = column4;
            this.serverList[index][5] = column5;
            this.serverList[index][6] = column6;
        }

        // Any exception during the last-server lookup or list building falls to the catch block,
        // which builds the plain list.
        try {
            String[] lastServer;
            // With no stored "xlastserver" record, every server is listed in order.
            if ((lastServer = Draw.loadStrings("xlastserver", 1)) == null) {
                for (index = 0; index < serverCount; ++index) {
                    ListItem item = new ListItem(list);
                    // Status is column 4 minus 100, so "101" selects serverStatusNames[1]. Each
                    // item gets all seven columns under key 5, in column order, with the status
                    // name shown in parentheses after the first.
                    byte statusIndex = (byte) (Byte.parseByte(this.serverList[index][4]) - 100);
                    item.setValue((short) 5, new StringBuffer().append(this.serverList[index][0]).append("(").append(GameData.serverStatusNames[statusIndex]).append(")").toString());
                    item.setValue((short) 5, this.serverList[index][1]);
                    item.setValue((short) 5, this.serverList[index][2]);
                    item.setValue((short) 5, this.serverList[index][3]);
                    item.setValue((short) 5, this.serverList[index][4]);
                    item.setValue((short) 5, this.serverList[index][5]);
                    item.setValue((short) 5, this.serverList[index][6]);
                    list.addItem(item, serverCount);
                }
            } else {
                String last0 = "";
                String last1 = "";
                String last2 = "";
                String last3 = "";
                String last4 = "";
                String last5 = "";
                String last6 = "";

                for (index = 0; index < serverCount; ++index) {
                    // The record's first string is matched against column 6 of each row, and the
                    // first match is taken.
                    if (lastServer[0].equals(this.serverList[index][6])) {
                        byte statusIndex = (byte) (Byte.parseByte(this.serverList[index][4]) - 100);
                        last0 = new StringBuffer().append(this.serverList[index][0]).append("(").append(GameData.serverStatusNames[statusIndex]).append(")").toString();
                        last1 = this.serverList[index][1];
                        last2 = this.serverList[index][2];
                        last3 = this.serverList[index][3];
                        last4 = this.serverList[index][4];
                        last5 = this.serverList[index][5];
                        last6 = this.serverList[index][6];
                        break;
                    }
                }

                // All seven still empty means no row matched, so the plain list is built.
                if ((last0 == null || last0.equals("")) && (last1 == null || last1.equals("")) && (last2 == null || last2.equals("")) && (last3 == null || last3.equals("")) && (last4 == null || last4.equals("")) && (last5 == null || last5.equals("")) && (last6 == null || last6.equals(""))) {
                    for (index = 0; index < serverCount; ++index) {
                        ListItem item = new ListItem(list);
                        byte statusIndex = (byte) (Byte.parseByte(this.serverList[index][4]) - 100);
                        item.setValue((short) 5, new StringBuffer().append(this.serverList[index][0]).append("(").append(GameData.serverStatusNames[statusIndex]).append(")").toString());
                        item.setValue((short) 5, this.serverList[index][1]);
                        item.setValue((short) 5, this.serverList[index][2]);
                        item.setValue((short) 5, this.serverList[index][3]);
                        item.setValue((short) 5, this.serverList[index][4]);
                        item.setValue((short) 5, this.serverList[index][5]);
                        item.setValue((short) 5, this.serverList[index][6]);
                        list.addItem(item, serverCount);
                    }
                } else {
                    // Builds serverCount + 1 items. Item 0 repeats the matched server with a fixed
                    // suffix in place of its status, and item i shows row i - 1, so the last-used
                    // server appears twice. For example, with 3 servers and a match at row 1, the
                    // order is row 1, row 0, row 1, row 2.
                    for (index = 0; index < serverCount + 1; ++index) {
                        ListItem item = new ListItem(list);
                        if (index == 0) {
                            item.setValue((short) 5, new StringBuffer().append(last0).append("(\u4e0a\u6b21\u767b\u5f55)").toString());
                            item.setValue((short) 5, last1);
                            item.setValue((short) 5, last2);
                            item.setValue((short) 5, last3);
                            item.setValue((short) 5, last4);
                            item.setValue((short) 5, last5);
                            item.setValue((short) 5, last6);
                        } else {
                            byte statusIndex = (byte) (Byte.parseByte(this.serverList[index - 1][4]) - 100);
                            item.setValue((short) 5, new StringBuffer().append(this.serverList[index - 1][0]).append("(").append(GameData.serverStatusNames[statusIndex]).append(")").toString());
                            item.setValue((short) 5, this.serverList[index - 1][1]);
                            item.setValue((short) 5, this.serverList[index - 1][2]);
                            item.setValue((short) 5, this.serverList[index - 1][3]);
                            item.setValue((short) 5, this.serverList[index - 1][4]);
                            item.setValue((short) 5, this.serverList[index - 1][5]);
                            item.setValue((short) 5, this.serverList[index - 1][6]);
                        }

                        // The second argument is the total number of items being added.
                        list.addItem(item, serverCount + 1);
                    }
                }
            }
        } catch (Exception e) {
            for (index = 0; index < serverCount; ++index) {
                ListItem item = new ListItem(list);
                byte statusIndex = (byte) (Byte.parseByte(this.serverList[index][4]) - 100);
                item.setValue((short) 5, new StringBuffer().append(this.serverList[index][0]).append("(").append(GameData.serverStatusNames[statusIndex]).append(")").toString());
                item.setValue((short) 5, this.serverList[index][1]);
                item.setValue((short) 5, this.serverList[index][2]);
                item.setValue((short) 5, this.serverList[index][3]);
                item.setValue((short) 5, this.serverList[index][4]);
                item.setValue((short) 5, this.serverList[index][5]);
                item.setValue((short) 5, this.serverList[index][6]);
                list.addItem(item, serverCount);
            }
        }
    }

    // queues the 524291 request and opens the role form with random preset choices
    public final void selectRole(short roleId) {
        // Queues the fixed-command request and sets waitingReply, clears the actors, stores roleId
        // on the canvas, and shows UI 32.
        PacketWriter request = new PacketWriter(524291);
        NetworkClient.getInstance().queueMessage(request);
        GameContext.waitingReply = true;
        ActorManager.getInstance().clear();
        GameContext.canvas.selectedRole = roleId;
        UiManager.getInstance().showUI((short) 32, -1610612714);
        // The three random picks preset options 3, 4 and 5. The first also selects the intro text
        // for child 9 and the job (first pick plus 11).
        byte firstChoice = (byte) Draw.randomInt(0, 2);
        byte secondChoice = (byte) Draw.randomInt(0, 1);
        byte thirdChoice = (byte) Draw.randomInt(0, 4);
        OptionWidget firstOption;
        (firstOption = (OptionWidget) GameContext.canvas.currentForm.getChildren().elementAt(3)).setSelectedIndex(firstChoice);
        OptionWidget secondOption;
        (secondOption = (OptionWidget) GameContext.canvas.currentForm.getChildren().elementAt(4)).setSelectedIndex(secondChoice);
        OptionWidget thirdOption;
        (thirdOption = (OptionWidget) GameContext.canvas.currentForm.getChildren().elementAt(5)).setSelectedIndex(thirdChoice);
        thirdOption.setSelectedIndex(thirdChoice);
        TextReader introReader;
        (introReader = (TextReader) GameContext.canvas.currentForm.getChildren().elementAt(9)).setText(AccountMenu.weaponIntros[firstChoice]);
        ButtonStyle style = new ButtonStyle();
        // Gives job 11, 12 or 13, which applyRoleAppearance groups with jobs 1/2, 3/4 and 5/6.
        byte code = (byte) (firstChoice + 11);
        style.job = code;
        style.setGender(secondChoice);
        code = 0;
        // The code depends only on firstChoice: 0 gives 25, 1 gives 9 and 2 gives 17. Any other
        // value leaves 0.
        if (firstChoice == 0 && secondChoice == 0) {
            code = 25;
        } else if (firstChoice == 0 && secondChoice == 1) {
            code = 25;
        } else if (firstChoice == 1 && secondChoice == 0) {
            code = 9;
        } else if (firstChoice == 1 && secondChoice == 1) {
            code = 9;
        } else if (firstChoice == 2 && secondChoice == 0) {
            code = 17;
        } else if (firstChoice == 2 && secondChoice == 1) {
            code = 17;
        }

        // Props of 0 differ from 1, so the job and gender loads always run. For example, job 12
        // with gender 0 puts 9 in slot 2 and 3 in slots 0 and 1. A null item and -1 are passed
        // because only the Button branch is used.
        this.applyRoleAppearance((FocusableWidget) ((Button) GameContext.canvas.currentForm.getChildren().elementAt(6)), style, (byte) 0, (byte) 0, code, null, -1);
    }

    // encodes the user name as comma-separated hex character codes
    private static String encodeName(String name) {
        // Each char becomes its hex code followed by a comma, trailing comma included. For
        // example, "ab" gives "61,62,", a char of U+4E2D gives "4e2d,", and an empty name gives
        // "".
        String encoded = "";

        for (int i = 0; i < name.length(); ++i) {
            char c = name.charAt(i);
            String withHex = new StringBuffer().append(encoded).append(Integer.toHexString(c)).toString();
            encoded = new StringBuffer().append(withHex).append(',').toString();
        }

        return encoded;
    }
}
