import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The social jobs against the game server stand-in (SocialArea): team, friends and blacklist,
 * nearby players, guild, mail, tasks and activities, each driven from the game scene by keys and
 * the phone's input forms, and back to the game scene.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialJobsTest {

    @BeforeClass
    public static void enter() throws Exception {
        Phone.startWithServers();
        Phone.enterGame("social1");
    }

    /** The notice list (LSK with no target) and its entry of that row. */
    private static void notice(int row, int form) throws Exception {
        Phone.press(-6);
        Phone.waitForForm(-1610612694, 5000);
        for (int i = 0; i < row; i++) {
            Phone.tap(-2);
        }
        Phone.tap(-5);
        Phone.waitForForm(form, 5000);
    }

    /** The rows of the table (ActionItem) that is child n of the form shown. */
    private static Vector rows(int child) throws Exception {
        return (Vector) Phone.get(child(child), null, "items");
    }

    /** The values of a table row. */
    private static Vector values(Object row) throws Exception {
        return (Vector) Phone.get(row, null, "values");
    }

    private static Object child(int n) throws Exception {
        Object form = Phone.get(Phone.get(null, "GameContext", "screen"), null, "currentForm");
        return ((Vector) Phone.get(form, null, "children")).elementAt(n);
    }

    /** The text of the message box shown now, waited for; the box is closed with its left key. */
    private static String box() throws Exception {
        Object screen = Phone.get(null, "GameContext", "screen");
        long end = System.currentTimeMillis() + 5000;
        while (Phone.get(screen, null, "messageBox") == null) {
            assertTrue("no message box", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        String text = (String) Phone.get(Phone.get(screen, null, "messageBox"), null, "message");
        Phone.press(-6);
        return text;
    }

    /** The labels of the menu the widget has open. */
    private static String[] menuOf(Object widget) throws Exception {
        return (String[]) Phone.get(Phone.get(widget, null, "listener"), null, "labels");
    }

    /** The game's actors. */
    private static Object actors() throws Exception {
        return Phone.get(null, "ActorManager", "instance");
    }

    /** Key 0 cycles the target until that actor is targeted (null: the hero itself). */
    private static void target(String name) throws Exception {
        for (int i = 0; i < 8; i++) {
            Object target = Phone.get(actors(), null, "menuTarget");
            if (target != null && (name == null ? target == Phone.get(null, "PlayerCharacter", "instance")
                    : name.equals(Phone.get(target, null, "name")))) {
                return;
            }
            Phone.press(48);
        }
        Object[] all = (Object[]) Phone.get(actors(), null, "actorsSnapshot");
        StringBuilder seen = new StringBuilder();
        for (Object a : all) {
            seen.append(Phone.get(a, null, "name")).append('@').append(Phone.get(a, null, "pixelX")).append(',').append(Phone.get(a, null, "pixelY")).append(' ');
        }
        throw new AssertionError("cannot target " + name + ": " + seen);
    }

    /** Talks to the start map's NPC and picks its option of that label. */
    private static void npcOption(String label) throws Exception {
        target("守城老人");
        Phone.press(-6);
        long end = System.currentTimeMillis() + 5000;
        // the menu is set before its entries are added: waited for until it has that one
        while (Phone.get(actors(), null, "npcMenu") == null
                || !java.util.Arrays.asList((String[]) Phone.get(Phone.get(actors(), null, "npcMenu"), null, "labels")).contains(label)) {
            assertTrue("no NPC menu", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        pickIn(Phone.get(actors(), null, "npcMenu"), label);
    }

    /** The task list (main menu 任务): the rows of its panel. */
    private static Vector taskRows() throws Exception {
        Phone.menuTaps(new String[] {"任务"});
        Phone.waitForForm(0x00110008, 5000);
        return (Vector) Phone.get(child(3), null, "items");
    }

    /** Picks the entry of that label from the menu the widget has open. */
    private static void pick(Object widget, String label) throws Exception {
        pickIn(Phone.get(widget, null, "listener"), label);
    }

    /** Picks the entry of that label from an open menu (MenuBuilder), moving its cursor there. */
    private static void pickIn(Object menu, String label) throws Exception {
        String[] labels = (String[]) Phone.get(menu, null, "labels");
        int row = java.util.Arrays.asList(labels).indexOf(label);
        assertTrue("no menu entry " + label + " in " + java.util.Arrays.toString(labels), row >= 0);
        int at = ((Byte) Phone.get(menu, null, "selectedIndex")).intValue();
        for (int i = 0; i < (row - at + labels.length) % labels.length; i++) {
            Phone.tap(-2);
        }
        Phone.tap(-5);
    }

    /** The nearby list (main menu 附近) and the entry of that label from its first row's menu. */
    private static void nearbyFirst(String label) throws Exception {
        Phone.menuTaps(new String[] {"附近"});
        Phone.waitForForm(0x0003000A, 5000);
        Phone.tap(-5);
        pick(child(3), label);
    }

    /** Closes what is open with the right soft key until the game scene is back. */
    private static void backToGame() throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (((Byte) Phone.get(null, "GameContext", "subStateId")).byteValue() != 0) {
            assertTrue("still in sub-state " + Phone.get(null, "GameContext", "subStateId"), System.currentTimeMillis() < end);
            Phone.press(-7);
        }
        Thread.sleep(300);
    }

    @Test
    public void j46_activitiesListDetailsAndWalk() throws Exception {
        notice(2, 0x00250001);
        Vector list = rows(3);
        assertEquals(2, list.size());
        assertEquals("每日答题", values(list.elementAt(0)).elementAt(0));
        Phone.tap(-2);
        Phone.tap(-5);
        Phone.waitForForm(0x00250002, 5000);
        assertEquals("守卫王城", Phone.get(child(3), null, "text"));

        // 寻路 from the place's menu: the hero walks to the activity's place (330:150 = pixel 220, 100).
        Object hero = Phone.get(null, "PlayerCharacter", "instance");
        Phone.tap(-5);
        Phone.tap(-5);
        long end = System.currentTimeMillis() + 10000;
        while (((Number) Phone.get(hero, null, "pixelX")).intValue() < 200) {
            assertTrue("the hero does not walk: " + Phone.get(hero, null, "pixelX"), System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        backToGame();
    }

    @Test
    public void j40_teamInviteMembersAndDisband() throws Exception {
        // 组队邀请 from the nearby list: 路人甲 takes it, and the hero leads a new team.
        nearbyFirst("组队邀请");
        assertEquals("路人甲接受了你的组队邀请，加入了队伍。", box());
        backToGame();
        assertEquals(2, ((Number) Phone.get(Phone.get(null, "PlayerCharacter", "instance"), null, "mode")).intValue());

        // The team window lists the leader and the member.
        Phone.menuTaps(new String[] {"社交", "组队"});
        Phone.waitForForm(0x000E0001, 5000);
        Vector members = rows(4);
        assertEquals(2, members.size());
        assertEquals("路人甲", values(members.elementAt(1)).elementAt(0));

        // 邀请组队 by name, typed into the phone's form: 路人乙 joins.
        Phone.tap(-5);
        assertEquals("[邀请组队, 解散队伍, 退出队伍]", java.util.Arrays.toString(menuOf(child(4))));
        pick(child(4), "邀请组队");
        Thread.sleep(300);
        Phone.tap(-5);
        Thread.sleep(500);
        Phone.type(new String[] {"路人乙"});
        Phone.command("确定");
        Thread.sleep(300);
        Phone.press(-6);
        assertEquals("路人乙接受了你的组队邀请，加入了队伍。", box());
        assertEquals(3, rows(4).size());
        assertEquals("路人乙", values(rows(4).elementAt(2)).elementAt(0));

        // 解散队伍: the list is empty and the hero is in no team.
        Phone.tap(-5);
        pick(child(4), "解散队伍");
        Thread.sleep(1000);
        assertEquals(0, rows(4).size());
        assertEquals(0, ((Number) Phone.get(Phone.get(null, "PlayerCharacter", "instance"), null, "mode")).intValue());
        backToGame();
    }

    @Test
    public void j40b_teamLeave() throws Exception {
        nearbyFirst("组队邀请");
        assertEquals("路人甲接受了你的组队邀请，加入了队伍。", box());
        backToGame();
        Phone.menuTaps(new String[] {"社交", "组队"});
        Phone.waitForForm(0x000E0001, 5000);
        assertEquals(2, rows(4).size());

        // 退出队伍: the hero is in no team and sees none.
        Phone.tap(-5);
        pick(child(4), "退出队伍");
        Thread.sleep(1000);
        assertEquals(0, rows(4).size());
        assertEquals(0, ((Number) Phone.get(Phone.get(null, "PlayerCharacter", "instance"), null, "mode")).intValue());
        backToGame();
    }

    @Test
    public void j40c_teamKickAndLead() throws Exception {
        nearbyFirst("组队邀请");
        box();
        backToGame();
        Phone.menuTaps(new String[] {"附近"});
        Phone.waitForForm(0x0003000A, 5000);
        Phone.tap(-2);
        Phone.tap(-5);
        pick(child(3), "组队邀请");
        assertEquals("路人乙接受了你的组队邀请，加入了队伍。", box());
        backToGame();
        Phone.menuTaps(new String[] {"社交", "组队"});
        Phone.waitForForm(0x000E0001, 5000);
        assertEquals(3, rows(4).size());

        // 逐出队伍 from 路人乙's row (the leader's menu of another member): 路人乙 is out.
        Phone.tap(-2);
        Phone.tap(-2);
        Phone.tap(-5);
        assertEquals("[查看, 加为好友, 私聊, 提升队长, 逐出队伍]", java.util.Arrays.toString(menuOf(child(4))));
        pick(child(4), "逐出队伍");
        Thread.sleep(1000);
        assertEquals(2, rows(4).size());
        assertEquals("路人甲", values(rows(4).elementAt(1)).elementAt(0));

        // 提升队长 from 路人甲's row: 路人甲 leads, the hero is a member and can only leave.
        Phone.tap(-2);
        Phone.tap(-5);
        pick(child(4), "提升队长");
        Thread.sleep(1000);
        assertEquals("路人甲", values(rows(4).elementAt(0)).elementAt(0));
        assertEquals("队长", values(rows(4).elementAt(0)).elementAt(1));
        assertEquals(1, ((Number) Phone.get(Phone.get(null, "PlayerCharacter", "instance"), null, "mode")).intValue());
        Phone.tap(-2);
        Phone.tap(-5);
        pick(child(4), "退出队伍");
        Thread.sleep(1000);
        assertEquals(0, rows(4).size());
        backToGame();
    }

    /** Types the text into the phone's form the focused field of the window opens. */
    private static void typeField(String text) throws Exception {
        Phone.tap(-5);
        Thread.sleep(500);
        Phone.type(new String[] {text});
        Phone.command("确定");
        Thread.sleep(300);
    }

    /** The form id (selectedIndex) of the page shown. */
    private static int page() throws Exception {
        return ((Integer) Phone.get(Phone.get(Phone.get(null, "GameContext", "screen"), null, "currentForm"), null, "selectedIndex")).intValue();
    }

    /** The names in the loot page's grid (child 3) of the team window. */
    private static String[] lootNames() throws Exception {
        Phone.tap(35);
        Phone.tap(35);
        Thread.sleep(300);
        assertEquals(143, page());
        return ((String[][]) Phone.get(child(3), null, "itemNames"))[0];
    }

    @Test
    public void j40d_teamCreate() throws Exception {
        Phone.menuTaps(new String[] {"社交", "组队"});
        Phone.waitForForm(0x000E0001, 5000);
        assertEquals(0, rows(4).size());

        // The 创建 page: the levels and the members sought typed, the way of sharing the loot chosen,
        // then its button: the hero leads the new team.
        Phone.tap(35);
        Thread.sleep(300);
        assertEquals(29, page());
        typeField("10");
        Phone.tap(-2);
        typeField("30");
        Phone.tap(-2);
        typeField("3");

        // 分配 opens its list: 轮流分配 is the field's choice.
        Phone.tap(-2);
        Phone.tap(-5);
        Phone.tap(-2);
        Phone.tap(-5);
        assertEquals("轮流分配", Phone.get(child(6), null, "text"));
        Phone.tap(-2);
        Phone.tap(-2);
        Phone.tap(-5);
        Thread.sleep(1000);
        Phone.waitForForm(0x000E0001, 5000);
        assertEquals(1, rows(4).size());
        assertEquals("我", values(rows(4).elementAt(0)).elementAt(0));
        assertEquals("队长", values(rows(4).elementAt(0)).elementAt(1));
        assertEquals("队伍：1人，10-30级，招募3人，轮流分配", Phone.get(child(3), null, "text"));
        assertEquals(2, ((Number) Phone.get(Phone.get(null, "PlayerCharacter", "instance"), null, "mode")).intValue());
        backToGame();
    }

    @Test
    public void j40e_teamLoot() throws Exception {
        // The loot page (宝物) of the team j40d made: 查看宝物 tells whose turn it is.
        Phone.menuTaps(new String[] {"社交", "组队"});
        Phone.waitForForm(0x000E0001, 5000);
        assertEquals("玄铁剑", lootNames()[0]);
        Phone.tap(-5);
        assertEquals("[查看宝物, 分配宝物]", java.util.Arrays.toString(menuOf(child(3))));
        pick(child(3), "查看宝物");
        assertEquals("玄铁剑：队伍宝物，下一件归我。", box());

        // 分配宝物: the hero takes it; the window comes again and its loot page has it no more.
        Phone.tap(-5);
        pick(child(3), "分配宝物");
        assertEquals("玄铁剑分给了我。", box());
        Phone.waitForForm(0x000E0001, 5000);
        assertEquals("虎骨", lootNames()[0]);
        backToGame();
    }

    @Test
    public void j43_guildNoticeUpgradeInviteAndMembers() throws Exception {
        // 帮派公告 from the notice list.
        notice(1, -1610612697);
        assertEquals("帮派公告", Phone.get(child(1), null, "text"));
        assertTrue(((String) Phone.get(child(3), null, "text")).startsWith("青云帮公告：本帮每晚八点"));
        backToGame();

        // The guild's page, and its upgrade table with the funds each level costs.
        Phone.menuTaps(new String[] {"社交", "帮派"});
        Phone.waitForForm(0x00150001, 5000);
        assertTrue(((String) Phone.get(child(4), null, "text")).contains("等级：1级"));
        Phone.tap(-5);
        pick(child(4), "帮派升级");
        Phone.waitForForm(0x00150007, 5000);
        assertEquals(4, rows(3).size());
        Object screen = Phone.get(null, "GameContext", "screen");
        long end = System.currentTimeMillis() + 5000;
        while (Phone.get(screen, null, "tooltip") == null) {
            assertTrue("no 升级所需资金", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        assertEquals("升级所需资金： 2000", Phone.get(Phone.get(screen, null, "tooltip"), null, "text"));
        Phone.tap(-5);
        pick(child(3), "升级");
        assertEquals("青云帮升到了2级。", box());
        assertEquals(3, rows(3).size());
        backToGame();

        // 入帮邀请 from the player menu of 路人甲 (a team member can be targeted).
        nearbyFirst("组队邀请");
        box();
        backToGame();
        target("路人甲");
        Phone.press(-6);
        end = System.currentTimeMillis() + 5000;
        while (Phone.get(actors(), null, "playerMenu") == null) {
            assertTrue("no player menu", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        pickIn(Phone.get(actors(), null, "playerMenu"), "入帮邀请");
        assertEquals("路人甲接受了邀请，加入了青云帮。", box());
        backToGame();

        // The member list: 查看 from its row menu shows the member.
        Phone.menuTaps(new String[] {"社交", "帮派"});
        Phone.waitForForm(0x00150001, 5000);
        Phone.tap(-5);
        pick(child(4), "帮派成员");
        Phone.waitForForm(0x00150012, 5000);
        assertEquals(2, rows(3).size());
        Phone.tap(-2);
        Phone.tap(-5);
        assertEquals("[查看, 私聊]", java.util.Arrays.toString(menuOf(child(3))));
        pick(child(3), "查看");
        Phone.waitForForm(0x0003000C, 5000);
        assertEquals("路人甲", values(rows(3).elementAt(0)).elementAt(1));
        backToGame();
        target(null);
    }

    /** The guild's page (社交, 帮派) and the entry of that label from its menu. */
    private static void guildPage(String label) throws Exception {
        Phone.menuTaps(new String[] {"社交", "帮派"});
        Phone.waitForForm(0x00150001, 5000);
        Phone.tap(-5);
        pick(child(4), label);
    }

    @Test
    public void j43b_guildList() throws Exception {
        // 帮派列表: the hero's guild as j43 left it (2级, 路人甲 joined), and 白虎堂.
        guildPage("帮派列表");
        Phone.waitForForm(0x00150004, 5000);
        assertEquals(2, rows(3).size());
        assertEquals("[青云帮, 2级, 2人, 1]", values(rows(3).elementAt(0)).toString());
        assertEquals("白虎堂", values(rows(3).elementAt(1)).elementAt(0));
        backToGame();
    }

    @Test
    public void j43c_guildApplicants() throws Exception {
        // 入帮申请: the players who asked to join; 路人乙 and 路人丙 (路人甲 joined in j43).
        guildPage("入帮申请");
        Phone.waitForForm(0x00150013, 5000);
        assertEquals(2, rows(3).size());
        assertEquals("[路人乙, 25级, 申请, 3]", values(rows(3).elementAt(0)).toString());
        assertEquals("路人丙", values(rows(3).elementAt(1)).elementAt(0));
        backToGame();
    }

    @Test
    public void j43d_guildRowView() throws Exception {
        // 查看 on 白虎堂's row of 帮派列表: its leader 路人丙's view.
        guildPage("帮派列表");
        Phone.waitForForm(0x00150004, 5000);
        Phone.tap(-2);
        Phone.tap(-5);
        assertEquals("[查看, 私聊]", java.util.Arrays.toString(menuOf(child(3))));
        pick(child(3), "查看");
        Phone.waitForForm(0x0003000C, 5000);
        assertEquals("路人丙", values(rows(3).elementAt(0)).elementAt(1));
        backToGame();
    }

    /** Answers the input box shown now: its line opens the phone's form, the text is typed, the left key sends it. */
    private static void answerBox(String text) throws Exception {
        Thread.sleep(300);
        Phone.tap(-5);
        Thread.sleep(500);
        Phone.type(new String[] {text});
        Phone.command("确定");
        Thread.sleep(300);
        Phone.press(-6);
    }

    @Test
    public void j41_friendsAndBlacklistByName() throws Exception {
        Phone.menuTaps(new String[] {"社交", "好友"});
        Phone.waitForForm(0x00070001, 5000);
        assertEquals(0, rows(3).size());

        // The empty friend list asks for a name: 路人丙 becomes a friend.
        Phone.tap(-5);
        answerBox("路人丙");
        Thread.sleep(1000);
        Phone.waitForForm(0x00070001, 5000);
        assertEquals(1, rows(3).size());
        assertEquals("路人丙", values(rows(3).elementAt(0)).elementAt(0));

        // The blacklist page: 路人丙 moves there from the friends.
        Phone.tap(35);
        Thread.sleep(300);
        assertEquals(2, ((Integer) Phone.get(Phone.get(Phone.get(null, "GameContext", "screen"), null, "currentForm"), null, "selectedIndex")).intValue());
        Phone.tap(-5);
        answerBox("路人丙");
        Thread.sleep(1000);
        assertEquals(0, rows(3).size());
        Phone.tap(35);
        Thread.sleep(300);
        assertEquals(1, rows(3).size());
        backToGame();
    }

    /** The friend window (社交, 好友) on its page of that index (0 好友, 1 黑名单, 2 仇人). */
    private static void friendPage(int page) throws Exception {
        Phone.waitForForm(0x00070001, 5000);
        for (int i = 0; i < page; i++) {
            Phone.tap(35);
        }
        Thread.sleep(300);
    }

    @Test
    public void j41a_friendViewAndWhisper() throws Exception {
        // 路人甲 becomes a friend by name; his row's menu: 查看 shows the friendship, 私聊 opens the box to him.
        Phone.menuTaps(new String[] {"社交", "好友"});
        friendPage(0);
        Phone.tap(-5);
        answerBox("路人甲");
        Thread.sleep(1000);
        friendPage(0);
        Phone.tap(-5);
        assertEquals("[查看, 私聊, 组队邀请, 添加好友, 删除, 移入黑名单]", java.util.Arrays.toString(menuOf(child(3))));
        pick(child(3), "查看");
        Phone.waitForForm(0x0003000C, 5000);
        assertEquals("是", values(rows(3).elementAt(2)).elementAt(1));
        backToGame();
        Phone.menuTaps(new String[] {"社交", "好友"});
        friendPage(0);
        Phone.tap(-5);
        pick(child(3), "私聊");
        long end = System.currentTimeMillis() + 5000;
        while (!(Phone.shown() instanceof javax.microedition.lcdui.Form)) {
            assertTrue("no text box", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        assertEquals("对路人甲说", Phone.shown().getTitle());
        Phone.command("返回");
        backToGame();
    }

    @Test
    public void j41b_friendAddDeleteAndBlacklist() throws Exception {
        // 添加好友 路人乙 from 路人甲's menu; 删除 路人乙 (the second row's menu); 路人甲 移入黑名单, then 删除 from there.
        Phone.menuTaps(new String[] {"社交", "好友"});
        friendPage(0);
        Phone.tap(-5);
        pick(child(3), "添加好友");
        answerBox("路人乙");
        Thread.sleep(1000);
        friendPage(0);
        assertEquals(2, rows(3).size());
        Phone.tap(-2);
        Phone.tap(-5);
        pick(child(3), "删除");
        Thread.sleep(1000);
        friendPage(0);
        assertEquals(1, rows(3).size());
        assertEquals("路人甲", values(rows(3).elementAt(0)).elementAt(0));
        Phone.tap(-5);
        pick(child(3), "移入黑名单");
        Thread.sleep(1000);
        friendPage(0);
        assertEquals(0, rows(3).size());
        friendPage(1);
        assertEquals(2, rows(3).size());
        Phone.tap(-2);
        Phone.tap(-5);
        assertEquals("[查看, 添加黑名单, 删除]", java.util.Arrays.toString(menuOf(child(3))));
        pick(child(3), "删除");
        Thread.sleep(1000);
        friendPage(1);
        assertEquals(1, rows(3).size());
        assertEquals("路人丙", values(rows(3).elementAt(0)).elementAt(0));
        backToGame();
    }

    @Test
    public void j41c_enemyAddAndDelete() throws Exception {
        // The empty enemy page takes 路人乙 by name; his row's menu 删除 empties it again.
        Phone.menuTaps(new String[] {"社交", "好友"});
        friendPage(2);
        Phone.tap(-5);
        answerBox("路人乙");
        Thread.sleep(1000);
        friendPage(2);
        assertEquals("路人乙", values(rows(3).elementAt(0)).elementAt(0));
        Phone.tap(-5);
        assertEquals("[查看, 添加仇人, 删除, 黑名单]", java.util.Arrays.toString(menuOf(child(3))));
        pick(child(3), "删除");
        Thread.sleep(1000);
        friendPage(2);
        assertEquals(0, rows(3).size());
        backToGame();
    }

    @Test
    public void j42_nearbyPlayersAndTheirMenu() throws Exception {
        // The players near, the blacklist (路人丙, j41) left out.
        Phone.menuTaps(new String[] {"附近"});
        Phone.waitForForm(0x0003000A, 5000);
        Vector list = rows(3);
        assertEquals(2, list.size());
        assertEquals("路人甲", values(list.elementAt(0)).elementAt(0));

        // 寻径 to 路人甲, who stands beside the hero (115, 160 = pixel 76, 106): the hero walks there.
        Object hero = Phone.get(null, "PlayerCharacter", "instance");
        Phone.tap(-5);
        assertEquals("[寻径, 查看, 私聊, 加为好友, 组队邀请, 屏蔽]", java.util.Arrays.toString(menuOf(child(3))));
        Phone.tap(-5);
        long end = System.currentTimeMillis() + 10000;
        while (((Number) Phone.get(hero, null, "pixelX")).intValue() > 80) {
            assertTrue("the hero does not walk: " + Phone.get(hero, null, "pixelX"), System.currentTimeMillis() < end);
            Thread.sleep(200);
        }

        // 加为好友 路人乙: the box tells it; 查看 shows the friendship.
        Phone.tap(-2);
        Phone.tap(-5);
        pick(child(3), "加为好友");
        assertEquals("你已将路人乙加为好友。", box());
        Phone.tap(-5);
        pick(child(3), "查看");
        Phone.waitForForm(0x0003000C, 5000);
        assertEquals("是", values(rows(3).elementAt(2)).elementAt(1));
        backToGame();

        // 屏蔽 路人乙: the list comes back without that player.
        Phone.menuTaps(new String[] {"附近"});
        Phone.waitForForm(0x0003000A, 5000);
        Phone.tap(-2);
        Phone.tap(-5);
        pick(child(3), "屏蔽");
        Thread.sleep(1000);
        list = rows(3);
        assertEquals(1, list.size());
        assertEquals("路人甲", values(list.elementAt(0)).elementAt(0));
        backToGame();
    }

    /** The mailbox (社交, 邮件), turned to its second page, the letter being written. */
    private static void mailCompose() throws Exception {
        Phone.menuTaps(new String[] {"社交", "邮件"});
        Phone.waitForForm(0x00060001, 5000);
        Phone.tap(35);
        Phone.waitForForm(0x00060005, 5000);
    }

    /** The letter page's menu (child 9): 写信 opens the phone's form, whose fields are typed and sent; returns what the form opened with. */
    private static String writeLetter(String to, String subject, String text) throws Exception {
        Phone.tap(-5);
        pick(child(9), "写信");
        Thread.sleep(500);
        javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) Phone.shown();
        String opened = "";
        for (int i = 0; i < form.size(); i++) {
            opened += ((javax.microedition.lcdui.TextField) form.get(i)).getString();
        }
        Phone.type(new String[] {to, subject, text});
        Phone.command("");
        Thread.sleep(300);
        return opened;
    }

    /** The text the phone shows in its alert now; the alert is dismissed, back to the form. */
    private static String alert() throws Exception {
        Object shown = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        assertTrue("no alert: " + shown, shown instanceof javax.microedition.lcdui.Alert);
        String text = ((javax.microedition.lcdui.Alert) shown).getString();
        // its key: the alert's dismiss command
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, (javax.microedition.lcdui.Displayable) shown);
        long end = System.currentTimeMillis() + 10000;
        while (org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof javax.microedition.lcdui.Alert) {
            assertTrue("the alert stays", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        return text;
    }

    @Test
    public void j44_mailSendReplyTakeAndDelete() throws Exception {
        mailCompose();
        writeLetter("路人甲", "问候", "你好");
        assertEquals("路人甲", Phone.get(child(3), null, "text"));

        // 金钱: 100 of the 5000 go with the letter (the phone's amount form).
        Phone.tap(-5);
        pick(child(9), "金钱");
        Thread.sleep(500);
        Phone.type(new String[] {"100"});
        Phone.command("");
        Thread.sleep(300);
        assertEquals("100", Phone.get(child(10), null, "text"));

        // 发送: the money and the postage leave; 路人甲 writes back.
        Phone.tap(-5);
        pick(child(9), "发送");
        assertEquals("信已寄给路人甲。", box());
        Phone.waitForForm(0x00060001, 5000);
        Object pack = Phone.get(Phone.get(null, "PlayerCharacter", "instance"), null, "pathGrid");
        assertEquals(4850L, ((Long) Phone.get(pack, null, "openTime")).longValue());

        // A second letter at once: 写信 opens empty, and only its postage goes, not the first letter's 100 again.
        Phone.tap(35);
        Phone.waitForForm(0x00060005, 5000);
        assertEquals("", writeLetter("路人甲", "再问候", ""));
        Phone.tap(-5);
        pick(child(9), "发送");
        assertEquals("信已寄给路人甲。", box());
        Phone.waitForForm(0x00060001, 5000);
        assertEquals(4800L, ((Long) Phone.get(pack, null, "openTime")).longValue());
        Vector letters = rows(3);
        assertEquals(2, letters.size());
        assertEquals("路人甲", values(letters.elementAt(0)).elementAt(1));

        // 读取, then 收取附件: the gift goes into the bag.
        Phone.tap(-5);
        pick(child(3), "读取");
        Phone.waitForForm(0x00060005, 5000);
        assertTrue(((String) Phone.get(child(3), null, "text")).contains("回春丹"));
        Phone.tap(-5);
        pick(child(3), "收取附件");
        assertEquals("你收取了回春丹。", box());

        // 删除: the mailbox comes back with the other letter.
        Phone.tap(-5);
        pick(child(3), "删除");
        Phone.waitForForm(0x00060001, 5000);
        Thread.sleep(500);
        assertEquals(1, rows(3).size());
        backToGame();
    }

    @Test
    public void j44b_mailClear() throws Exception {
        mailCompose();
        writeLetter("路人甲", "再会", "再见");
        Phone.tap(-5);
        pick(child(9), "发送");
        assertEquals("信已寄给路人甲。", box());
        Phone.waitForForm(0x00060001, 5000);
        assertEquals(2, rows(3).size());

        // 清空: the mailbox comes back with no letters.
        Phone.tap(-5);
        pick(child(3), "清空");
        Thread.sleep(1000);
        Phone.waitForForm(0x00060001, 5000);
        assertEquals(0, rows(3).size());
        backToGame();
    }

    /** 添加物品 from the letter page's menu: the bag's picker, turned to that page. */
    private static void mailPicker(int page) throws Exception {
        Phone.tap(-5);
        pick(child(9), "添加物品");
        Phone.waitForForm(0xB0000005, 5000);
        for (int i = 0; i < page; i++) {
            Phone.tap(35);
        }
        Thread.sleep(300);
    }

    @Test
    public void j44c_mailItemAttachment() throws Exception {
        // 选择物品 on 小还丹 (a stack of 10): the count box takes 3; the letter's item slot shows it.
        mailCompose();
        writeLetter("路人甲", "赠药", "");
        mailPicker(1);
        assertEquals("小还丹", ((String[][]) Phone.get(child(3), null, "itemNames"))[1][0]);
        Phone.tap(-5);
        pick(child(3), "选择物品");
        answerBox("3");
        Phone.waitForForm(0x00060005, 5000);
        assertEquals("小还丹", Phone.get(child(8), null, "text"));
        assertEquals("[删除物品, 清空, 金钱, 写信, 发送]", java.util.Arrays.toString(menuOf(child(7))));
        assertEquals(1, ((Number) Phone.get(child(7), null, "state")).intValue()); // the item's picture, not the role box (style 0)

        // 发送: the three leave the bag; 路人甲's reply tells of them.
        Phone.tap(-5);
        pick(child(9), "发送");
        assertEquals("信已寄给路人甲。", box());
        Phone.waitForForm(0x00060001, 5000);
        Object pack = Phone.get(Phone.get(null, "PlayerCharacter", "instance"), null, "pathGrid");
        assertEquals(7, ((byte[][]) Phone.get(pack, null, "stackCounts"))[1][0]);
        Phone.tap(-5);
        pick(child(3), "读取");
        Phone.waitForForm(0x00060005, 5000);
        assertTrue(((String) Phone.get(child(3), null, "text")).contains("小还丹×3"));
        backToGame();
    }

    @Test
    public void j45_tasksFromTheNpcToTheReward() throws Exception {
        assertEquals(0, taskRows().size());
        backToGame();

        // The NPC offers 巡视城门: its window, and the confirm key accepts it.
        npcOption("巡视城门");
        Phone.waitForForm(0x00110001, 5000);
        assertTrue(((String) Phone.get(child(3), null, "text")).startsWith("守城老人请你去城门"));
        Phone.tap(-5);
        backToGame();

        // The list shows it, not done; 查看奖励 tells the reward.
        Vector tasks = taskRows();
        assertEquals(1, tasks.size());
        assertEquals("巡视城门", Phone.get(tasks.elementAt(0), null, "text"));
        assertEquals(Boolean.FALSE, Phone.get(tasks.elementAt(0), null, "completed"));
        Phone.tap(-5);
        assertEquals("[寻路, 传送, 查看奖励, 共享任务, 放弃任务]", java.util.Arrays.toString(menuOf(child(3))));
        pick(child(3), "查看奖励");
        assertEquals("巡视城门：100金钱", box());

        // 共享任务: the team member (路人甲, who joined in j43) takes it too.
        Phone.tap(-5);
        pick(child(3), "共享任务");
        assertEquals("路人甲接受了共享的任务巡视城门。", box());

        // 传送 puts the hero at the gate (240, 200 = pixel 160, 133); the task is done there.
        Phone.tap(-5);
        pick(child(3), "传送");
        Object hero = Phone.get(null, "PlayerCharacter", "instance");
        long end = System.currentTimeMillis() + 5000;
        while (((Number) Phone.get(hero, null, "pixelX")).intValue() != 160) {
            assertTrue("the hero is not put at the gate: " + Phone.get(hero, null, "pixelX"), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        backToGame();
        assertEquals(Boolean.TRUE, Phone.get(taskRows().elementAt(0), null, "completed"));
        backToGame();

        // The NPC takes it back: the reward goes into the money, the list is empty.
        npcOption("巡视城门");
        Phone.waitForForm(0x00110002, 5000);
        Phone.tap(-5);
        assertEquals("你完成了巡视城门，获得100金钱。", box());
        backToGame();
        assertEquals(0, taskRows().size());
        backToGame();

        // 放弃任务 drops an accepted task from the list.
        npcOption("拜访药师");
        Phone.waitForForm(0x00110001, 5000);
        Phone.tap(-5);
        backToGame();
        assertEquals(1, taskRows().size());
        Phone.tap(-5);
        pick(child(3), "放弃任务");
        Thread.sleep(1000);
        assertEquals(0, ((Vector) Phone.get(child(3), null, "items")).size());
        backToGame();
        target(null);
    }

    @Test
    public void m1_mailWithNoRecipient() throws Exception {
        mailCompose();
        writeLetter("", "问候", "");
        assertEquals("请您输入收件人！", alert());
        Phone.type(new String[] {"路人乙", "问候", ""});
        Phone.command("");
        backToGame();
    }

    @Test
    public void m2_mailWithNoSubject() throws Exception {
        mailCompose();
        writeLetter("路人乙", "", "");
        assertEquals("请您输入邮件主题！", alert());
        Phone.type(new String[] {"路人乙", "问候", ""});
        Phone.command("");
        backToGame();
    }

    @Test
    public void m3_mailMoneyWithNoneOnThePlayer() throws Exception {
        // All the money but the postage goes to 路人乙; then there is none left to mail.
        mailCompose();
        writeLetter("路人乙", "赠金", "");
        Object pack = Phone.get(Phone.get(null, "PlayerCharacter", "instance"), null, "pathGrid");
        long all = ((Long) Phone.get(pack, null, "openTime")).longValue() - 50;
        Phone.tap(-5);
        pick(child(9), "金钱");
        Thread.sleep(500);
        Phone.type(new String[] {String.valueOf(all)});
        Phone.command("");
        Thread.sleep(300);
        Phone.tap(-5);
        pick(child(9), "发送");
        box();
        Phone.waitForForm(0x00060001, 5000);
        Phone.tap(35);
        Phone.waitForForm(0x00060005, 5000);
        Phone.tap(-5);
        pick(child(9), "金钱");
        assertEquals("您身上没有金钱可邮寄", box());
        backToGame();
    }

    @Test
    public void m4_teamCreateWhileInATeam() throws Exception {
        // The hero leads the team of j40d: 创建 is refused.
        Phone.menuTaps(new String[] {"社交", "组队"});
        Phone.waitForForm(0x000E0001, 5000);
        Phone.tap(35);
        Thread.sleep(300);
        for (int i = 0; i < 5; i++) {
            Phone.tap(-2);
        }
        Phone.tap(-5);
        assertEquals("您已在队伍中，不可以创建队伍了！", box());
        backToGame();
    }

    @Test
    public void m5_mailBoundItem() throws Exception {
        // 蓝宝石(1级) of the sundries is bound: it cannot go with a letter.
        mailCompose();
        mailPicker(3);
        Phone.tap(-4);
        Phone.tap(-4);
        assertEquals("蓝宝石(1级)", ((String[][]) Phone.get(child(3), null, "itemNames"))[3][2]);
        Phone.tap(-5);
        pick(child(3), "选择物品");
        assertEquals("此物品不可以邮寄！", box());
        backToGame();
    }
}
