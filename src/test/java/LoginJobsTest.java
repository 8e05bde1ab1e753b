import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The login side's jobs around the login: the session key, registration, the account forms,
 * about, the new-client notice, role delete, logout, the captcha and quit; and the harmless
 * mistakes of the login screen. Logs in once; each test begins and ends on the game scene.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginJobsTest {

    /** The account's password: j09_accounts changes it. */
    private static String password = "pass123";

    /**
     * Runs once before any test, while password still holds its first value, and leaves the game
     * scene that every test expects at its start and restores at its end.
     */
    @BeforeClass
    public static void enter() throws Exception {
        // the passport offers a client newer than the one of the JAD (1.0.0.0): j14_newClientNotice
        Phone.startWithServers(new String[] {"1.0.2.0"});
        // This login uses the password field, not the literal, so it and every later login share
        // the value j09_accounts may change.
        Phone.login("loginjobs", password);
        Phone.createRole();
        Phone.enterRole();
    }

    /**
     * the game server's session key is in use, and the requests sent with it are understood;
     * Back on the server list returns to the login screen with the account filled in, which logs
     * in again as it is.
     */
    @Test
    public void j13_sessionKey() throws Exception {
        Object net = Phone.get(null, "NetworkClient", "instance");
        byte[] key = (byte[]) Phone.get(net, null, "sessionKey");
        assertNotNull(key);
        assertTrue(key.length > 0);
        // The role was created and entered with requests sent under the key: the hero bears the
        // name the server suggested, read back from the encoded creation request.
        Object hero = Phone.get(null, "PlayerCharacter", "instance");
        assertEquals("\u65b0\u89d2\u8272", Phone.get(hero, null, "name"));
        assertEquals("GameScene", Phone.scene());

        loginToNewClientBox();
        // The first press closes the newer client's box, as in loginAsFilledIn. The second is Back
        // on the server list, which returns to the login screen.
        Phone.press(-7);
        Phone.press(-7);
        loginAsFilledIn();
        Phone.enterRole();
    }

    /** On the way back to the login screen: the account still filled in, and 登录 with it as it is, up to the role list. */
    private static void loginAsFilledIn() throws Exception {
        Phone.waitForScene("LoginScreen", 5000);
        Phone.waitForForm(-1610612735, 5000);
        // Child 0 of the login form is the account field, still holding the name from the last
        // login.
        Object account = ((java.util.Vector) Phone.get(currentForm(), null, "children")).elementAt(0);
        assertEquals("loginjobs", Phone.get(account, null, "text"));
        Phone.press(-1);
        Phone.press(-1);
        Phone.press(-1);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        Phone.waitForScene("GameViewDelegate", 20000);
        Phone.waitForBox("\u65b0\u7248\u672c\u5ba2\u6237\u7aef", 5000);
        Phone.press(-7);
        Phone.serverToRoleList();
    }

    /**
     * 注册 on the login screen, the phone's form, the register form (006.ui); a taken name is
     * refused with the passport's text; 修改 to another name, 注册成功 with the new account, and
     * the automatic login with it, whose role list is its own (empty).
     */
    @Test
    public void j08_registration() throws Exception {
        logout();
        Phone.press(-6);
        Phone.press(-4);
        Phone.press(-5);
        // A fixed pause lets the phone's form appear before its fields are read or typed into.
        Thread.sleep(1000);
        String offered = ((javax.microedition.lcdui.TextField) ((javax.microedition.lcdui.Form) Phone.current()).get(0)).getString();
        // The phone's registration form comes prefilled with an 11-digit number.
        assertTrue(offered.matches("[0-9]{11}"));
        Phone.type(new String[] {"loginjobs", "regpw12"});
        Phone.command("\u786e\u5b9a");
        Phone.waitForForm(-1610612729, 5000);
        Phone.press(-6);
        Phone.waitForBox("\u662f\u5426\u786e\u5b9a\u6ce8\u518c", 5000);
        Phone.press(-6);
        // loginjobs already exists from enter(), so registering it is refused.
        Phone.waitForBox("\u5df2\u88ab\u6ce8\u518c", 10000);
        Phone.press(-6);
        // 修改: the phone's form again, another name
        Phone.press(-6);
        Phone.waitForBox("\u662f\u5426\u786e\u5b9a\u6ce8\u518c", 5000);
        Phone.press(-7);
        Thread.sleep(1000);
        Phone.type(new String[] {"newjobs1", "regpw12"});
        Phone.command("\u786e\u5b9a");
        Thread.sleep(500);
        Phone.press(-6);
        Phone.waitForBox("newjobs1", 5000);
        Phone.press(-6);
        Phone.waitForBox("\u6ce8\u518c\u6210\u529f", 10000);
        // The success box repeats the password typed for the new account.
        assertTrue(Phone.boxText().indexOf("regpw12") >= 0);
        // its OK logs in with the new account: the server list, the role list, the game
        Phone.press(-6);
        Phone.waitForScene("GameViewDelegate", 20000);
        Phone.waitForBox("\u65b0\u7248\u672c\u5ba2\u6237\u7aef", 5000);
        Phone.press(-7);
        Phone.serverToRoleList();
        // the new account's own role list, empty: a role is made for it
        boolean[] exists = (boolean[]) Phone.get(Phone.get(null, "LoginController", "instance"), null, "roleExists");
        // The role list has three slots, and a freshly registered account has none of them filled.
        assertEquals("[false, false, false]", java.util.Arrays.toString(exists));
        Phone.createRole();
        Phone.enterRole();
    }

    /**
     * 账号 on the login screen, its list (042.ui) and forms: bind (007.ui), find password,
     * unbind (008.ui), change password (011.ui), each through the phone's form, its confirm box and
     * the passport's result text; then the login needs the new password.
     */
    @Test
    public void j09_accounts() throws Exception {
        logout();
        Phone.press(-6);
        Phone.press(-2);
        Phone.press(-4);
        Phone.press(-5);
        Phone.waitForForm(-1610612711, 5000);

        // 账号绑定
        accountForm(0, -1610612728, new String[] {"loginjobs", password, "unbind1", "13800138000"}, "\u662f\u5426\u786e\u5b9a\u7ed1\u5b9a");
        Phone.waitForBox("\u5df2\u7ed1\u5b9a\u624b\u673a13800138000", 10000);
        backToLoginScreen();

        // 找回密码: the bound phone
        Phone.press(-5);
        Phone.waitForForm(-1610612711, 5000);
        listRow(2);
        Phone.waitForBox("\u8bf7\u8f93\u5165\u60a8\u7684\u8d26\u53f7", 5000);
        Phone.press(-5);
        Thread.sleep(1000);
        Phone.type(new String[] {"loginjobs"});
        Phone.command("\u786e\u5b9a");
        Thread.sleep(500);
        Phone.press(-6);
        Phone.waitForBox("\u8bf7\u7528\u7ed1\u5b9a\u7684\u624b\u673a13800138000", 10000);
        backToLoginScreen();

        // 账号解绑
        Phone.press(-5);
        Phone.waitForForm(-1610612711, 5000);
        accountForm(1, -1610612720, new String[] {"loginjobs", password, "unbind1"}, "\u662f\u5426\u786e\u5b9a\u4e3a\u8be5\u8d26\u53f7\u89e3\u9664\u7ed1\u5b9a");
        Phone.waitForBox("\u5df2\u89e3\u9664\u7ed1\u5b9a", 10000);
        backToLoginScreen();

        // 修改密码
        Phone.press(-5);
        Phone.waitForForm(-1610612711, 5000);
        accountForm(3, -1610612717, new String[] {"loginjobs", password, "newpw99", "newpw99"}, "\u60a8\u786e\u5b9a\u4ee5\u540e\u4f7f\u7528\u6b64\u5bc6\u7801\u767b\u9646\u5417");
        Phone.waitForBox("\u5bc6\u7801\u4fee\u6539\u6210\u529f", 10000);
        // The password is set only after the success box appeared. Tests later in name order, and
        // all those after j09, log in with the new one.
        password = "newpw99";
        backToLoginScreen();
        Phone.press(-1);
        Phone.press(-3);
        Phone.login("loginjobs", password);
        Phone.enterRole();
    }

    /** On the account list: the row, its form, the values typed into the phone's form, and the form's confirm box, confirmed. */
    private static void accountForm(int row, int type, String[] values, String confirm) throws Exception {
        listRow(row);
        Phone.waitForForm(type, 5000);
        Phone.press(-6);
        Thread.sleep(1000);
        Phone.type(values);
        Phone.command("\u786e\u5b9a");
        Thread.sleep(500);
        Phone.press(-6);
        Phone.waitForBox(confirm, 5000);
        Phone.press(-6);
    }

    /** Dismisses the result box and goes back to the login screen. */
    private static void backToLoginScreen() throws Exception {
        Phone.press(-6);
        Phone.press(-7);
        Phone.waitForForm(-1610612735, 5000);
    }

    /** On a list form: moves to the row and confirms it. */
    private static void listRow(int row) throws Exception {
        // Child 3 of a list form is its list. Only one of the two loops below runs, pressing -2 to
        // move to a higher index or -1 to a lower one.
        Object list = ((java.util.Vector) Phone.get(currentForm(), null, "children")).elementAt(3);
        int at = ((Short) Phone.get(list, null, "selectedIndex")).intValue();
        for (; at < row; at++) {
            Phone.press(-2);
        }
        for (; at > row; at--) {
            Phone.press(-1);
        }
        Phone.press(-5);
    }

    /**
     * the passport's login reply carries the newer client's address: its box on the server
     * list, RechargeNotice's form with the download notice; 返回 back to the server list.
     */
    @Test
    public void j14_newClientNotice() throws Exception {
        loginToNewClientBox();
        Phone.press(-6);
        Thread.sleep(500);
        javax.microedition.lcdui.Form notice = (javax.microedition.lcdui.Form) Phone.current();
        assertEquals("\u65b0\u7248\u5ba2\u6237\u7aef\u4e0b\u8f7d", notice.getTitle());
        // The download address carries the version offered by the server list in enter().
        assertEquals("http://127.0.0.1/client/1.0.2.0/game.jad", Phone.get(null, "RechargeNotice", "url"));
        Phone.command("\u8fd4\u56de");
        Thread.sleep(500);
        // Going back from the notice lands on the server list again, not on the login screen.
        assertEquals("GameViewDelegate", Phone.scene());
        Phone.serverToRoleList();
        Phone.enterRole();
    }

    /** 关于 on the login screen shows the contact page (005.ui); back returns to the login screen. */
    @Test
    public void j11_about() throws Exception {
        logout();
        Phone.press(-6);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        Phone.waitForForm(-1610612730, 5000);
        Object form = Phone.get(Phone.get(null, "GameContext", "screen"), null, "currentForm");
        Object reader = ((java.util.Vector) Phone.get(form, null, "children")).elementAt(3);
        assertTrue(((String) Phone.get(reader, null, "text")).indexOf("\u5ba2\u670d\u4fe1\u7bb1") >= 0);
        Phone.press(-7);
        Phone.waitForForm(-1610612735, 5000);
        Phone.press(-1);
        Phone.press(-1);
        Phone.login("loginjobs", password);
        Phone.enterRole();
    }

    /**
     * 删除角色 on the role, DEL typed into the phone's form of its box, the captcha
     * the server then asks (a wrong code refused with a new picture, then the right one); the
     * role list shows the slot empty. Two roles are made (the suggested name in that slot,
     * hero02 in the next), and the first one chosen is the one entered.
     */
    @Test
    public void j15_roleDelete() throws Exception {
        toRoleList();
        deleteBox();
        Phone.type(new String[] {"DEL"});
        Phone.command("\u786e\u5b9a");
        Thread.sleep(500);
        Phone.press(-6);
        // the server asks for the code of its picture, drawn over the role list; a wrong
        // code brings a new picture, the code read from it deletes the role
        Phone.waitForBox("\u8bf7\u8f93\u5165\u56fe\u4e2d\u7684\u9a8c\u8bc1\u7801", 10000);
        String code = readCaptcha();
        // The wrong answer is always different from the real code, so the server must refuse it
        // and send a new picture.
        answerCaptcha(code.equals("1000") ? "1001" : "1000");
        Phone.waitForBox("\u9a8c\u8bc1\u7801\u9519\u8bef", 10000);
        // The new picture is read again, since its code need not match the first one.
        answerCaptcha(readCaptcha());
        // Deletion is awaited through roleExists[0] for up to 10 seconds. Past that the assertion
        // fails instead of looping forever.
        long end = System.currentTimeMillis() + 10000;
        while (((boolean[]) Phone.get(Phone.get(null, "LoginController", "instance"), null, "roleExists"))[0]) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        Phone.waitForForm(-1610612733, 5000);
        Object list = ((java.util.Vector) Phone.get(currentForm(), null, "children")).elementAt(3);
        Object slot = ((java.util.Vector) Phone.get(list, null, "items")).elementAt(0);
        String shown = "";
        // A slot's text is split over several lines; joined, an empty slot shows the create-role
        // prompt.
        for (String line : (String[]) Phone.get(slot, null, "lines")) {
            shown += line;
        }
        assertEquals("\u8bf7\u70b9\u51fb\u786e\u8ba4\u952e\u521b\u5efa\u89d2\u8272\uff01", shown);
        Phone.createRole();
        // The second role goes into the slot below, and moving up again selects the first slot,
        // which holds the suggested name that logout() expects in its announcement.
        Phone.press(-2);
        Phone.createRole("hero02");
        Phone.press(-1);
        Phone.enterRole();
        assertEquals("\u65b0\u89d2\u8272", Phone.get(Phone.get(null, "PlayerCharacter", "instance"), null, "name"));
    }

    /**
     * the main menu's 退出游戏, its confirm box, and the login screen with the announcement
     * the server sent as it closed the connection; then logged in again with the same role. Back
     * on the role list leaves the game server too, to the login screen with the account filled in.
     */
    @Test
    public void j63_logout() throws Exception {
        logout();
        Phone.press(-6);
        Phone.login("loginjobs", password);
        Phone.press(-7);
        Phone.waitForScene("LoginScreen", 5000);
        // Going back from the role list closes the game server's connection as well.
        assertNull(Phone.get(null, "NetworkClient", "connection"));
        loginAsFilledIn();
        Phone.enterRole();
    }

    /** The main menu's 退出游戏 and its confirm box, to the login screen with the server's announcement. */
    /** Logs out and in again, up to the newer client's box on the server list. */
    private static void loginToNewClientBox() throws Exception {
        logout();
        Phone.press(-6);
        Phone.sendLogin("loginjobs", password);
        Phone.waitForScene("GameViewDelegate", 20000);
        Phone.waitForBox("\u65b0\u7248\u672c\u5ba2\u6237\u7aef", 5000);
    }

    private static void logout() throws Exception {
        Phone.openMenuEntry(0x0001000A);
        Phone.waitForBox("\u786e\u5b9a\u8981\u9000\u51fa", 5000);
        Phone.press(-6);
        Phone.waitForScene("LoginScreen", 10000);
        Phone.waitForBox("\u5df2\u9000\u51fa\u6e38\u620f", 5000);
        // The announcement names the role that was in play. This passes only while the entered
        // role bears the suggested name, which is why j15_roleDelete and j08_registration enter a
        // role made with that name.
        assertTrue(Phone.boxText().indexOf("\u65b0\u89d2\u8272") >= 0);
    }

    /** Mistake: an empty account, then a password under six characters, refused by the phone's form. */
    @Test
    public void mistake_emptyAccountShortPassword() throws Exception {
        logout();
        Phone.press(-6);
        Phone.press(-1);
        Phone.press(-1);
        Phone.press(-1);
        Phone.press(-5);
        Thread.sleep(1000);
        // An empty account is refused before the short password is checked, so each alert is
        // tested alone.
        Phone.type(new String[] {"", "pass123"});
        Phone.command("\u786e\u5b9a");
        assertEquals("\u8d26\u53f7\uff1a\u4e0d\u80fd\u5c0f\u4e8e6\u4f4d\uff01", Phone.alert());
        Phone.dismissAlert();
        Phone.type(new String[] {"loginjobs", "pass"});
        Phone.command("\u786e\u5b9a");
        assertEquals("\u5bc6\u7801\uff1a\u4e0d\u80fd\u5c0f\u4e8e6\u4f4d\uff01", Phone.alert());
        Phone.dismissAlert();
        Phone.command("\u8fd4\u56de");
        Thread.sleep(500);
        assertEquals("LoginScreen", Phone.scene());
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-2);
        Phone.login("loginjobs", password);
        Phone.enterRole();
    }

    /** Mistake: a wrong password, refused by the passport with its error text in a box. */
    @Test
    public void mistake_wrongPassword() throws Exception {
        logout();
        Phone.press(-6);
        Phone.sendLogin("loginjobs", "wrong99");
        // A refused login stays on the login screen with no server list.
        Phone.waitForBox("\u5bc6\u7801\u9519\u8bef", 10000);
        assertEquals("LoginScreen", Phone.scene());
        Phone.press(-6);
        Phone.login("loginjobs", password);
        Phone.enterRole();
    }

    /** Mistake: a role delete with something else than DEL typed is refused by the phone's form. */
    @Test
    public void mistake_roleDeleteWithoutDel() throws Exception {
        toRoleList();
        deleteBox();
        Phone.type(new String[] {"abc"});
        Phone.command("\u786e\u5b9a");
        assertEquals("\u8bf7\u60a8\u6b63\u786e\u8f93\u5165\uff01", Phone.alert());
        Phone.dismissAlert();
        Phone.command("\u53d6\u6d88");
        Thread.sleep(500);
        Phone.press(-7);
        Thread.sleep(500);
        // An empty box text means no box is left open after cancelling.
        assertEquals("", Phone.boxText());
        // The refused delete left the first slot's role in place.
        assertTrue(((boolean[]) Phone.get(Phone.get(null, "LoginController", "instance"), null, "roleExists"))[0]);
        // the role's menu keeps 删除角色 chosen: up to 进入游戏
        Phone.press(-5);
        Thread.sleep(500);
        Phone.press(-1);
        Phone.press(-5);
        // A long wait, since entering the game loads the scene from the server.
        Phone.waitForForm(-1610612697, 15000);
        Thread.sleep(500);
        Phone.press(-7);
        Phone.waitForScene("GameScene", 20000);
        Thread.sleep(2000);
    }

    /** last (it ends the MIDlet): 退出 on the login screen; the phone is back at its launcher. */
    @Test
    public void z_j12_quit() throws Exception {
        logout();
        Phone.press(-6);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-4);
        // Before confirming, the MIDlet still runs. Only the confirm ends it, which is why this
        // test is named to sort last.
        assertEquals("MainMidlet", org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getName());
        Phone.press(-5);
        long end = System.currentTimeMillis() + 5000;
        // The current MIDlet changes once MainMidlet has ended. Five seconds are allowed before
        // failing.
        while (org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MainMidlet")) {
            assertTrue("the MIDlet still runs", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** The code a player reads from the server's picture drawn over the game (PacketHandler.codeImage). */
    private static String readCaptcha() throws Exception {
        javax.microedition.lcdui.Image picture = (javax.microedition.lcdui.Image) Phone.get(Phone.get(null, "PacketHandler", "instance"), null, "codeImage");
        // The sampling offsets below assume exactly this 100 by 50 size, so these checks fail
        // first if the picture changes.
        assertEquals(100, picture.getWidth());
        assertEquals(50, picture.getHeight());
        int[] rgb = new int[100 * 50];
        picture.getRGB(rgb, 0, 100, 0, 0, 100, 50);
        String code = "";
        // Four digits sit side by side, each a 3-wide, 5-high grid of 15 blocks read row by row. A
        // block is sampled at x = 11 + d*22 + col*6 and y = 13 + row*6. For digit 1, block 4 (row
        // 1, col 1) that is x = 39, y = 19, index 19*100 + 39 = 1939.
        for (int d = 0; d < 4; d++) {
            String blocks = "";
            for (int b = 0; b < 15; b++) {
                // The mask drops the alpha byte, so only the colour 0x202060 marks a block as set.
                blocks += (rgb[(13 + (b / 3) * 6) * 100 + 11 + d * 22 + (b % 3) * 6] & 0xFFFFFF) == 0x202060 ? "1" : "0";
            }
            // The 15-character pattern's position in GameServerStandIn.DIGITS is the digit. A
            // pattern not in it adds "-1" to the code.
            code += java.util.Arrays.asList(GameServerStandIn.DIGITS).indexOf(blocks);
        }
        return code;
    }

    /** The captcha box: its phone form, the code typed, and its OK. */
    private static void answerCaptcha(String code) throws Exception {
        Phone.press(-5);
        Thread.sleep(1000);
        Phone.type(new String[] {code});
        Phone.command("\u786e\u5b9a");
        Thread.sleep(500);
        Phone.press(-6);
    }

    /** From the game: logout and login again, to the role list. */
    private static void toRoleList() throws Exception {
        logout();
        Phone.press(-6);
        Phone.login("loginjobs", password);
    }

    /** On the role list: the role's menu, 删除角色, and the phone's form of its input box. */
    private static void deleteBox() throws Exception {
        Phone.press(-5);
        Thread.sleep(500);
        Phone.press(-2);
        Phone.press(-5);
        Phone.waitForBox("\u5220\u9664\u89d2\u8272", 5000);
        Phone.press(-5);
        Thread.sleep(1000);
        assertEquals("\u8bf7\u8f93\u5165DEL\u5220\u9664\u89d2\u8272\uff01",
                ((javax.microedition.lcdui.TextField) ((javax.microedition.lcdui.Form) Phone.current()).get(0)).getLabel());
    }

    private static Object currentForm() throws Exception {
        return Phone.get(Phone.get(null, "GameContext", "screen"), null, "currentForm");
    }
}
