import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The chat, against the game server stand-in: the chat window's seven channel pages,
 * speaking in a channel through the phone's text box, private chat, emoticons, item links, the
 * channel filter and the overlay's lines over the game. Each test starts and ends on the game
 * scene with the chat window closed. Choices are made with the left soft key, which the chat
 * takes as fire: the hero reads the keys held down whatever window is open, and fire held is its
 * attack.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatJobsTest {
    /**
     * Form types as Phone.formType and waitForForm report them; the game scene itself is type 0.
     */
    private static final int CHAT_WINDOW = -1593835519;
    private static final int ITEM_PICKER = -218103807;

    @BeforeClass
    public static void enter() throws Exception {
        Phone.startWithServers();
        Phone.enterGame("chatter1");
    }

    @Test
    public void j25a_privateChatFromTheNearbyList() throws Exception {
        // Main menu 附近: the players near the hero; 私聊 in the menu of 路人甲's row.
        Phone.menu(new String[] {"附近"});
        Phone.waitForForm(0x0003000A, 5000);
        // Child 3 of the 附近 form is taken as the players' list; a change to that form's layout
        // moves it.
        Object list = ((Vector) Phone.get(Phone.get(Phone.get(null, "GameContext", "screen"), null, "currentForm"), null, "children")).elementAt(3);
        Phone.press(-6);
        Object menu = Phone.get(list, null, "listener");
        assertEquals("私聊", ((String[]) Phone.get(menu, null, "labels"))[2]);
        // From the first entry, two presses of down reach entry 2, which is asserted above to be
        // 私聊.
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-6);
        Phone.waitForForm(CHAT_WINDOW, 5000);
        waitForBox();
        assertEquals("对路人甲说", ((Form) Phone.shown()).getTitle());
        Phone.type(new String[] {"明天见"});
        Phone.command("发送");
        waitForCanvas();
        // Channel logs by index as these tests read them: 0 综合, 1 世界, 2 附近, 5 私聊.
        waitForLine(5, "你对路人甲说：明天见");
        assertTrue(log(0).indexOf("你对路人甲说：明天见") >= 0);

        // The answer comes while the window is closed: in the overlay strip over the game, and
        // on page 私聊.
        closeChat();
        waitForLine(5, "路人甲对你说");
        // The strip is read straight from ChatOverlay, because the chat window is closed.
        String[] strip = (String[]) Phone.get(null, "ChatOverlay", "chatLines");
        assertTrue(join(strip), join(strip).indexOf("路人甲对你说") >= 0);
    }

    @Test
    public void j25b_chatKeyAndMenuOpenTheChannelPages() throws Exception {
        openChat();
        Phone.command("返回");
        waitForCanvas();
        // the * key, released on the text box, is not left held on the game's canvas
        assertEquals(0, ((Integer) Phone.get(null, "GameContext", "keysHeld")).intValue());
        assertEquals("综合", pageTitle());
        // -4 moves one page on and -3 one page back: 系统, 综合, 世界 in that order.
        Phone.press(-4);
        assertEquals("世界", pageTitle());
        Phone.press(-3);
        assertEquals("综合", pageTitle());
        Phone.press(-3);
        assertEquals("系统", pageTitle());
        Phone.press(-4);
        assertEquals("综合", pageTitle());
        closeChat();

        // The main menu's 聊天 opens the pages without the box.
        Phone.menu(new String[] {"聊天"});
        Phone.waitForForm(CHAT_WINDOW, 5000);
        // This gives the box time to appear if it were going to, so the assertFalse below cannot
        // pass too early.
        Thread.sleep(500);
        assertFalse(Phone.shown() instanceof Form);
        assertEquals("综合", pageTitle());
        closeChat();
    }

    @Test
    public void j25c_speakInAChannel() throws Exception {
        openChat();
        Phone.choose(0); // 世界
        Phone.type(new String[] {"大家好"});
        Phone.command("发送");
        waitForCanvas();
        waitForLine(1, "：大家好");
        assertTrue(log(0), log(0).indexOf("[世界]") >= 0 && log(0).indexOf("大家好") >= 0);
        // Page 2 (附近) has no log, or an empty one: the world line does not go there.
        assertEquals("", log(2));

        // The page of the channel shows it too; its box speaks there without a channel choice.
        Phone.press(35);
        assertEquals("世界", pageTitle());
        assertTrue(log(1).indexOf("大家好") >= 0);
        Phone.press(-6);
        waitForBox();
        Phone.type(new String[] {"第二句"});
        Phone.command("发送");
        waitForCanvas();
        waitForLine(1, "：第二句");
        assertTrue(log(1).indexOf("大家好") < log(1).indexOf("第二句"));

        // Up scrolls the log back from the newest line, down forward again.
        Phone.press(-1);
        // scroll counts lines back from the newest: 1 after one up and 0 after one down.
        assertEquals(1, ((Integer) Phone.get(chat(), null, "scroll")).intValue());
        Phone.press(-2);
        assertEquals(0, ((Integer) Phone.get(chat(), null, "scroll")).intValue());
        closeChat();
    }

    @Test
    public void j25d_emoticonGoesIntoTheLine() throws Exception {
        openChat();
        Phone.choose(1); // 附近
        Phone.type(new String[] {"笑"});
        Phone.command("表情");
        waitForCanvas();
        assertTrue((Boolean) Phone.get(null, "ChatInput", "pickerOpen"));
        Phone.press(-4);
        Phone.press(-4);
        Phone.press(-6);
        waitForBox();
        // The emoticon is appended to the text already typed as # and its code.
        assertEquals("笑#3", Phone.typed());
        Phone.command("发送");
        waitForCanvas();
        waitForLine(2, "：笑#3");
        closeChat();
    }

    @Test
    public void j25e_itemLinkFromTheBag() throws Exception {
        openChat();
        Phone.choose(0);
        Phone.type(new String[] {"看"});
        Phone.command("物品");
        Phone.waitForForm(ITEM_PICKER, 5000);
        Phone.press(-6); // the item's menu
        Phone.press(-6); // 选择物品
        waitForBox();
        String draft = Phone.typed();
        // More than three characters means the brackets hold a name and are not just "看[]".
        assertTrue(draft, draft.startsWith("看[") && draft.endsWith("]") && draft.length() > 3);
        Phone.command("发送");
        waitForCanvas();
        // Sending from the item link returns to the chat window and not to the item picker.
        assertEquals(CHAT_WINDOW, Phone.formType());
        waitForLine(1, "：" + draft);
        closeChat();
    }

    @Test
    public void j25f_channelFilterOnTheSettingsPage() throws Exception {
        // 聊天设置: 世界 off; closing the settings sends the mask, the stand-in's answer sets it.
        setChannel(0, "关闭", 30);
        openChat();
        Phone.choose(0);
        Phone.type(new String[] {"综合页不显示"});
        Phone.command("发送");
        waitForCanvas();
        waitForLine(1, "：综合页不显示");
        // The line is in the 世界 log (waited for above) but not on 综合.
        assertTrue(log(0), log(0).indexOf("综合页不显示") < 0);
        closeChat();
        // Switch 世界 back on so later tests find world lines on 综合 again.
        setChannel(0, "开启", 31);
    }

    @Test
    public void j25g_overlayLines() throws Exception {
        // A line said in 附近 shows as the speaker's bubble, one in 世界 runs in the top ticker.
        openChat();
        Phone.choose(1);
        Phone.type(new String[] {"有人吗"});
        Phone.command("发送");
        waitForCanvas();
        waitForOverlay("bubbles", ";有人吗");
        // On the open window, the left soft key brings the speak box back.
        Phone.press(-6);
        waitForBox();
        Phone.choose(0);
        Phone.type(new String[] {"收购材料"});
        Phone.command("发送");
        waitForCanvas();
        waitForOverlay("tickerTexts", "：收购材料");

        // The game master's priority ticker and a subtitle come while the window is closed.
        Phone.press(-6);
        waitForBox();
        // These two lines are sent as ordinary chat; the answers they bring are checked only after
        // the window is closed.
        Phone.type(new String[] {"/top! 维护公告"});
        Phone.command("发送");
        waitForCanvas();
        Phone.press(-6);
        waitForBox();
        Phone.type(new String[] {"/sub 欢迎来到测试地图"});
        Phone.command("发送");
        waitForCanvas();
        closeChat();
        waitForOverlay("priorityTexts", "维护公告");
        waitForOverlay("scrollTexts", "欢迎来到测试地图");
    }

    /** A world line that ends in # (no emoticon code after it) runs in the ticker and the scene still paints. */
    @Test
    public void j25h_worldLineEndingInHash() throws Exception {
        openChat();
        Phone.choose(0);
        Phone.type(new String[] {"收购#"});
        Phone.command("发送");
        waitForCanvas();
        closeChat();
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            String[] ticker = (String[]) Phone.get(null, "ChatOverlay", "tickerTexts");
            if (ticker.length > 0 && ticker[0].endsWith("：收购#") && ((Number) Phone.get(null, "ChatOverlay", "tickerState")).intValue() == 0) {
                break;
            }
            assertTrue("the line is not in the ticker", System.currentTimeMillis() < end);
            Thread.sleep(40);
        }
        // The frame has to paint with a trailing # that has no emoticon code after it.
        Phone.paintFrame();
    }

    @Test
    public void mistake_privateLineWithNoTarget() throws Exception {
        openChat();
        Phone.command("返回");
        waitForCanvas();
        // The first * press opened the window; two more presses on the open window reach page 私聊.
        Phone.press(42);
        Phone.press(42);
        assertEquals("私聊", pageTitle());
        Phone.press(-6);
        waitForBox();
        Phone.type(new String[] {"在吗"});
        Phone.command("发送");
        waitForCanvas();
        Object box = Phone.get(Phone.get(null, "GameContext", "screen"), null, "messageBox");
        assertTrue(box != null);
        assertEquals("请先选择私聊对象！", join((String[]) Phone.get(box, null, "lines")));
        Phone.press(-6);
        // The refused line must not appear in the 私聊 log.
        assertTrue(log(5).indexOf("在吗") < 0);
        closeChat();
    }

    // ---- the chat window as the player sees it ----

    /** Settings, page 聊天设置: turns the switch of a channel (row) to that choice and closes. */
    private static void setChannel(int row, String choice, int mask) throws Exception {
        Phone.menu(new String[] {"设置"});
        Phone.waitForForm(0xA6000001, 5000);
        // # moves from the settings' first page to 聊天设置.
        Phone.press(35);
        assertEquals("聊天设置", pageTitle());
        for (int i = 0; i < row; i++) {
            Phone.press(-2);
        }
        // -4 turns the focused switch to its other choice.
        Phone.press(-4);
        Object form = Phone.get(Phone.get(null, "GameContext", "screen"), null, "currentForm");
        // Switch rows start at child 4 of the settings form.
        Object option = ((Vector) Phone.get(form, null, "children")).elementAt(4 + row);
        assertEquals(choice, ((String[]) Phone.get(option, null, "options"))[((Integer) Phone.get(option, null, "selectedIndex")).intValue()]);
        // The settings are closed with the right soft key, which sends the mask; channelFlags
        // changes only when the answer comes.
        Phone.press(-7);
        Phone.waitForForm(0, 5000);
        long end = System.currentTimeMillis() + 5000;
        while (((Short) Phone.get(null, "ChatOverlay", "channelFlags")).intValue() != mask) {
            assertTrue("channel flags " + Phone.get(null, "ChatOverlay", "channelFlags"), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** The chat key: the window opens on page 综合 with the speak box over it. */
    private static void openChat() throws Exception {
        Phone.press(42);
        Phone.waitForForm(CHAT_WINDOW, 5000);
        waitForBox();
    }

    private static void closeChat() throws Exception {
        Phone.press(-7);
        Phone.waitForForm(0, 5000);
        // Form type 0 together with subStateId 0 is taken as the plain game scene.
        assertEquals(0, ((Byte) Phone.get(null, "GameContext", "subStateId")).intValue());
    }

    private static void waitForBox() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!(Phone.shown() instanceof Form)) {
            assertTrue("no text box", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // This pause lets the box take the keys before the test types into it.
        Thread.sleep(200);
    }

    private static void waitForCanvas() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (Phone.shown() instanceof Form) {
            assertTrue("the text box stays", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        Thread.sleep(300);
    }

    private static Object chat() throws Exception {
        return Phone.get(null, "ChatInput", "instance");
    }

    /** The title of the page shown (its tab bar's caption). */
    private static String pageTitle() throws Exception {
        Object form = Phone.get(Phone.get(null, "GameContext", "screen"), null, "currentForm");
        return (String) Phone.get(((Vector) Phone.get(form, null, "children")).elementAt(1), null, "caption");
    }

    /** The log of a channel's page as its lines are drawn, one message a line. */
    private static String log(int channel) throws Exception {
        Object[] channels = (Object[]) Phone.get(null, "Channels", "channels");
        // A channel that has no log yet reads as empty.
        if (channels[channel] == null) {
            return "";
        }
        Vector messages = (Vector) Phone.get(channels[channel], null, "messages");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < messages.size(); i++) {
            text.append(join((String[]) Phone.get(messages.elementAt(i), null, "parts"))).append('\n');
        }
        return text.toString();
    }

    private static void waitForLine(int channel, String text) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (log(channel).indexOf(text) < 0) {
            assertTrue("no line " + text + " in " + log(channel), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** Waits until a queue of the overlay holds the line (a bubble as "speaker;content"). */
    private static void waitForOverlay(String queue, String text) throws Exception {
        long end = System.currentTimeMillis() + 6000;
        while (true) {
            Object[] lines = (Object[]) Phone.get(null, "ChatOverlay", queue);
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < lines.length; i++) {
                // Bubbles are [speaker, content] pairs and are joined as "speaker;content"; the
                // other queues hold plain values.
                all.append(lines[i] instanceof String[] ? ((String[]) lines[i])[0] + ";" + ((String[]) lines[i])[1] : lines[i]).append('\n');
            }
            if (all.indexOf(text) >= 0) {
                return;
            }
            assertTrue("no " + text + " in " + queue + ": " + all, System.currentTimeMillis() < end);
            Thread.sleep(40);
        }
    }

    private static String join(String[] parts) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            text.append(parts[i]);
        }
        return text.toString();
    }
}
