import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rest of the game, against the server stand-ins, as a phone user plays it: the
 * newbie guide of a new role, ... Each test begins and ends on the game scene.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MoreJobsTest {

    /**
     * Tests run in name order and share the one role entered here, each leaning on what earlier
     * names left: j50z deletes the post j50 wrote, j50rt finds j50r's reply, j51n still sees j51's
     * birthday, and each guide test takes the lesson the one before left next. '_' sorts before
     * letters, so j50_ runs before j50f and j47c_ before j47cr.
     */
    @BeforeClass
    public static void enter() throws Exception {
        // Set before the servers start, since the j47 tests expect the new role to come with the
        // guide running.
        System.setProperty("standin.newbie", "1");
        Phone.startWithServers();
        Phone.enterGame("morejobs");
    }

    static byte subState() throws Exception {
        return ((Byte) Phone.get(null, "GameContext", "subStateId")).byteValue();
    }

    /**
     * In these tests 5 is waited for before a guide lesson, 3 with a menu on the map, 2 with the
     * main menu and 0 once all is closed. Polls every 100 ms, and on timeout fails naming the
     * state still shown.
     */
    static void waitForSubState(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (subState() != state) {
            assertTrue("no sub-state " + state + ", still " + subState(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** the new role's guide pages the centre key turns; the last one ends the lesson. */
    @Test
    public void j47_newbieGuide() throws Exception {
        waitForSubState(5, 10000);
        Object guide = Phone.get(null, "NewbieGuide", "instance");
        String[] pages = (String[]) Phone.get(guide, null, "pages");
        assertEquals(2, pages.length);
        assertTrue(pages[1].indexOf("\u83dc\u5355") >= 0);
        // Count of messages already received, so only what the two key presses below send is
        // checked.
        int sent = GameServerStandIn.received.size();
        // The guide takes the centre key only after a page has shown about two seconds.
        Thread.sleep(2000);
        Phone.press(-5);
        assertEquals(1, ((Byte) Phone.get(guide, null, "pageIndex")).byteValue());
        Thread.sleep(2000);
        Phone.press(-5);
        // the centre key the guide took, held as a player holds it, struck nothing
        assertTrue(!GameServerStandIn.received.subList(sent, GameServerStandIn.received.size()).contains(0x00240001));
        // its end (0x0004002A) brings the next lesson
        long end = System.currentTimeMillis() + 5000;
        // Compared by identity: the next lesson puts in a new pages array, so this waits for a new
        // object, not changed contents.
        while (Phone.get(guide, null, "pages") == pages) {
            assertTrue("no next lesson", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        assertEquals("GameScene", Phone.scene());
    }

    /** Waits for the next guide lesson and turns its pages with the centre key (one each two seconds). */
    static Object lesson(int command) throws Exception {
        waitForSubState(5, 10000);
        Object guide = Phone.get(null, "NewbieGuide", "instance");
        assertEquals(command, ((Integer) Phone.get(guide, null, "command")).intValue());
        // The page count is read once, before the first tap.
        for (int i = ((String[]) Phone.get(guide, null, "pages")).length; i > 0; i--) {
            // Just over the two seconds a page must show, so every tap lands.
            Thread.sleep(2100);
            Phone.tap(-5);
        }
        return guide;
    }

    /** the guide's command 6: after the lesson the dungeon's difficulty menu (0x00030013) opens, 简单难度 outlined; picking it is sent. */
    @Test
    public void j47a_guideOpensDifficultyMenu() throws Exception {
        Object guide = lesson(6);
        // 3 is the sub-state with the difficulty menu on the map.
        waitForSubState(3, 5000);
        Object menu = Phone.get(Phone.get(null, "TileMap2D", "instance"), null, "mapMenu");
        assertEquals("\u7b80\u5355\u96be\u5ea6", ((String[]) Phone.get(menu, null, "labels"))[0]);
        // Index 0 is the first label, the one the guide outlines.
        assertEquals(0, ((Number) Phone.get(menu, null, "selectedIndex")).intValue());
        // Guide state 1 while it outlines its target.
        assertEquals(1, ((Byte) Phone.get(guide, null, "state")).intValue());
        Phone.press(-6);
        long end = System.currentTimeMillis() + 5000;
        // The tip may come a little after the pick, so the banner is polled for up to 5 s.
        while (WorldJobsTest.banner().indexOf("\u526f\u672c\u96be\u5ea6\uff1a\u7b80\u5355\u96be\u5ea6") < 0) {
            assertTrue("no tip, " + WorldJobsTest.banner(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        // Picking an entry takes the map menu away.
        assertEquals(null, Phone.get(Phone.get(null, "TileMap2D", "instance"), null, "mapMenu"));
        assertEquals("GameScene", Phone.scene());
    }

    /** the guide's command 9: after the lesson the skill window opens on its second page; its close brings the next lesson. */
    @Test
    public void j47b_guideOpensSkillPage() throws Exception {
        lesson(9);
        Phone.waitForForm(0x00170001, 5000);
        long end = System.currentTimeMillis() + 5000;
        // Polled because the page switch comes after the form shows.
        while (((Number) Phone.get(form(), null, "selectedIndex")).intValue() != 93) {
            assertTrue("not on the second page", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        close();
    }

    /** the guide's command 5: after the lesson the main menu opens on its 任务 cell, which the guide outlines; the cell opens the task list. */
    @Test
    public void j47c_guideOpensTaskCell() throws Exception {
        Object guide = lesson(5);
        waitForSubState(2, 5000);
        Object menu = Phone.get(null, "ChatScreen", "current");
        // The cursor 9 and the '9' key tapped below go with items[8]: keys count from 1, the array
        // from 0.
        assertEquals(9, ((Byte) Phone.get(menu, null, "cursor")).intValue());
        Object cell = ((Object[]) Phone.get(menu, null, "items"))[8];
        assertTrue(((String) Phone.get(cell, null, "text")).indexOf("\u4efb\u52a1") >= 0);
        assertEquals(1, ((Byte) Phone.get(guide, null, "state")).intValue());
        // The cell taken: the task list, the guide at its next step.
        Phone.tap('9');
        Phone.waitForForm(0x00110008, 5000);
        // Taking the cell moves the guide on from state 1 to 2.
        assertEquals(2, ((Byte) Phone.get(guide, null, "state")).intValue());
        close();
    }

    /**
     * a death while the guide runs (its lessons at the NPC to come) brings the revive
     * box; 回复活点 stands the hero up there, beside the NPC, out of the monster's reach.
     */
    @Test
    public void j47cr_reviveBoxDuringGuide() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Keeps pressing the centre key, up to 30 s, until a death brings the box; the message
        // gives the hp left.
        while (!Phone.boxText().contains("\u6253\u8d25")) {
            assertTrue("no revive box, hp " + WorldJobsTest.heroInt("hp"), System.currentTimeMillis() < end);
            Phone.press(-5);
            Thread.sleep(400);
        }
        // The right soft key is the box's right button.
        Phone.press(-7);
        WorldJobsTest.waitFor(WorldJobsTest.hero(), "hp", 50, 5000);
        // 112 * 2 / 3 = 74 in integer arithmetic: the pixelY waited for.
        WorldJobsTest.waitFor(WorldJobsTest.hero(), "pixelY", 112 * 2 / 3, 5000);
        WorldJobsTest.backToScene();
    }

    /** Targets the start map's NPC (key 0), talks to it (left soft key) and turns the pages of the guide's lesson that comes with its menu. */
    static Object lessonAtNpc(int command) throws Exception {
        // Set only on the first call (j47d); walkBack and npcOption read home, so they rely on
        // that call having run.
        if (home == null) {
            home = new int[] {heroAt("pixelX"), heroAt("pixelY")};
        }
        Object actors = Phone.get(null, "ActorManager", "instance");
        // Key 0 cycles the target, at most five times; the loop stops once the named NPC is
        // targeted.
        for (int i = 0; i < 5; i++) {
            Object target = Phone.get(actors, null, "menuTarget");
            // The literal comes first, so a null name just fails the match.
            if (target != null && "\u5b88\u57ce\u8001\u4eba".equals(Phone.get(target, null, "name"))) {
                break;
            }
            Phone.press('0');
        }
        Phone.press(-6);
        Object guide = lesson(command);
        waitForSubState(3, 5000);
        assertEquals(1, ((Byte) Phone.get(guide, null, "state")).intValue());
        return guide;
    }

    /** Where the hero stood at the first lesson at the NPC. */
    static int[] home;

    static Object npcMenu() throws Exception {
        return Phone.get(Phone.get(null, "ActorManager", "instance"), null, "npcMenu");
    }

    /** Picks that entry of the NPC's menu from its first, the shorter way round, with the left soft key (the arrows tapped). */
    static void pickNpcEntry(int place) throws Exception {
        int n = ((String[]) Phone.get(npcMenu(), null, "labels")).length;
        // The count of arrow taps is the shorter way round, which relies on the menu wrapping.
        // With n = 6, place 4 gives min(4, 2) = 2 taps up; place 2 gives 2 taps down; a tie goes
        // down. A place of -1 taps nothing and picks the first entry.
        for (int i = 0; i < Math.min(place, n - place); i++) {
            Phone.tap(place <= n - place ? -2 : -1);
        }
        Phone.press(-6);
    }

    /** the guide's command 1 (3 takes the same way): the NPC's task entry (0x00110101) outlined; taken, its window's 接受 is; accepting ends the step. */
    @Test
    public void j47d_guideOutlinesTaskEntry() throws Exception {
        Object guide = lessonAtNpc(1);
        int[] ids = (int[]) Phone.get(npcMenu(), null, "ids");
        int place = 0;
        // With no entry of that id, this ends in an ArrayIndexOutOfBoundsException.
        while (ids[place] != 0x00110101) {
            place++;
        }
        assertEquals("\u5de1\u89c6\u57ce\u95e8", ((String[]) Phone.get(npcMenu(), null, "labels"))[place]);
        pickNpcEntry(place);
        Phone.waitForForm(0x00110001, 5000);
        // Taking the entry moves the guide on to state 2.
        assertEquals(2, ((Byte) Phone.get(guide, null, "state")).intValue());
        assertEquals("\u63a5\u53d7", Phone.get(child(2), null, "leftLabel"));
        Phone.press(-5);
        Thread.sleep(500);
        // Command 0: the guide has no step left running.
        assertEquals(0, ((Integer) Phone.get(guide, null, "command")).intValue());
        assertEquals(0, Phone.formType());
        // Keys pressed in the windows also walked the hero, so the next lessons at the NPC start
        // from the same spot.
        walkBack(home[0], home[1]);
        assertEquals("GameScene", Phone.scene());
    }

    /** the guide's command 7: the NPC's 治疗 selected and outlined; taken, it ends the step and heals. */
    @Test
    public void j47e_guideOutlinesHeal() throws Exception {
        Object guide = lessonAtNpc(7);
        // The guide selects the entry itself, so no arrows are needed before the left soft key.
        int at = ((Number) Phone.get(npcMenu(), null, "selectedIndex")).intValue();
        assertEquals("\u6cbb\u7597", ((String[]) Phone.get(npcMenu(), null, "labels"))[at]);
        Phone.press(-6);
        long end = System.currentTimeMillis() + 5000;
        while (WorldJobsTest.banner().indexOf("\u6cbb\u597d\u4e86\u4f24") < 0) {
            assertTrue("no tip, " + WorldJobsTest.banner(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        assertEquals(0, ((Integer) Phone.get(guide, null, "command")).intValue());
        assertEquals("GameScene", Phone.scene());
    }

    /** the guide's command 10: the NPC's 转职 outlined; taken, the next lesson comes (instead of 转职's box). */
    @Test
    public void j47f_guideOutlinesJobChange() throws Exception {
        lessonAtNpc(10);
        pickNpcEntry(java.util.Arrays.asList((String[]) Phone.get(npcMenu(), null, "labels")).indexOf("\u8f6c\u804c"));
        waitForSubState(5, 5000);
        // The next command, 2, is the one j47g waits for.
        assertEquals(2, ((Integer) Phone.get(Phone.get(null, "NewbieGuide", "instance"), null, "command")).intValue());
        assertEquals("GameScene", Phone.scene());
    }

    /** the guide's command 2: after the lesson a box, its left button (领取) outlined; pressed, the gift comes (and the next lesson, j47h). */
    @Test
    public void j47g_guideOutlinesBoxLeftButton() throws Exception {
        Object guide = lesson(2);
        waitForBox("\u9886\u53d6\u65b0\u624b\u793c\u5305");
        assertEquals(1, ((Byte) Phone.get(guide, null, "state")).intValue());
        Phone.press(-6);
        long end = System.currentTimeMillis() + 5000;
        while (WorldJobsTest.banner().indexOf("\u65b0\u624b\u793c\u5305") < 0) {
            assertTrue("no tip, " + WorldJobsTest.banner(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        assertEquals("GameScene", Phone.scene());
    }

    /** the guide's command 8: after the lesson a box, its right button (传送) outlined; pressed, the NPC's menu with 传送 outlined; taken, it ends the step and the next lesson comes. */
    @Test
    public void j47h_guideOutlinesBoxRightButtonThenPortal() throws Exception {
        Object guide = lesson(8);
        waitForBox("\u4f20\u9001\u5417");
        assertEquals(1, ((Byte) Phone.get(guide, null, "state")).intValue());
        // The right soft key is the box's right button, the one outlined.
        Phone.press(-7);
        waitForSubState(3, 5000);
        // After the box the guide outlines the NPC menu's entry, state 2.
        assertEquals(2, ((Byte) Phone.get(guide, null, "state")).intValue());
        pickNpcEntry(java.util.Arrays.asList((String[]) Phone.get(npcMenu(), null, "labels")).indexOf("\u4f20\u9001"));
        waitForSubState(5, 5000);
        // The next command, 4, is the one j47i waits for.
        assertEquals(4, ((Integer) Phone.get(guide, null, "command")).intValue());
        assertEquals("GameScene", Phone.scene());
    }

    /** the guide's command 4: after the lesson the client asks the way (0x00030012): the path arrows on the map. */
    @Test
    public void j47i_guideAsksTheWay() throws Exception {
        lesson(4);
        long end = System.currentTimeMillis() + 5000;
        while (!((Boolean) Phone.get(null, "GameScene", "markersVisible")).booleanValue()) {
            assertTrue("no arrows", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        // More than one marker position means a path is drawn, not a lone point.
        assertTrue(((int[][]) Phone.get(null, "GameScene", "markerPositions")).length > 1);
        assertEquals("GameScene", Phone.scene());
    }

    /** the guide's command 11: after the lesson the main menu opens again. */
    @Test
    public void j47j_guideOpensMenuAgain() throws Exception {
        lesson(11);
        waitForSubState(2, 5000);
        assertTrue(Phone.get(null, "GameScene", "menu") != null);
        assertTrue(((Object[]) Phone.get(Phone.get(null, "ChatScreen", "current"), null, "items")).length > 0);
        // At most three right soft key presses, stopping once the main menu has closed.
        for (int i = 0; i < 3 && subState() == 2; i++) {
            Phone.press(-7);
            Thread.sleep(300);
        }
        assertEquals(0, subState());
        walkBack(home[0], home[1]);
        assertEquals("GameScene", Phone.scene());
    }

    /** Closes what is open with the right soft key (a text being read takes one press more). */
    static void close() throws Exception {
        // At most four presses; a text being read takes one more than the window itself.
        for (int i = 0; i < 4 && Phone.formType() != 0; i++) {
            Phone.press(-7);
            Thread.sleep(300);
        }
        assertEquals(0, Phone.formType());
        assertEquals("GameScene", Phone.scene());
    }

    static Object form() throws Exception {
        return Phone.get(Phone.get(null, "GameContext", "screen"), null, "currentForm");
    }

    static Object child(int index) throws Exception {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException when the form has fewer children.
        return ((java.util.Vector) Phone.get(form(), null, "children")).elementAt(index);
    }

    static Object values(Object table, int row) throws Exception {
        return Phone.get(((java.util.Vector) Phone.get(table, null, "items")).elementAt(row), null, "values");
    }

    /** Opens the focused widget's menu (left soft key) unless it is open, and runs its entry at that place. */
    static void menuEntry(int place) throws Exception {
        menuEntry(place, -5);
    }

    /** The same, the entry run with that key (the left soft key when the phone's form comes up: a key held then stays held on the map). */
    static void menuEntry(int place, int key) throws Exception {
        Object focused = Phone.get(form(), null, "focusedItem");
        // A press while the menu is already open would run the selected entry, not open the menu.
        if (!((Boolean) Phone.get(focused, null, "pending")).booleanValue()) {
            Phone.press(-6);
        }
        // the menu keeps the entry it was left on
        int at = ((Number) Phone.get(Phone.get(focused, null, "listener"), null, "selectedIndex")).intValue();
        for (; at < place; at++) {
            Phone.tap(-2);
        }
        for (; at > place; at--) {
            Phone.tap(-1);
        }
        // The centre key by default; -6 where a phone form comes up, since a held key would stay
        // held on the map.
        Phone.press(key);
    }

    static int heroAt(String axis) throws Exception {
        return ((Number) Phone.get(Phone.get(null, "PlayerCharacter", "instance"), null, axis)).intValue();
    }

    /** Walks the hero back to that place with the arrows. */
    static void walkBack(int x, int y) throws Exception {
        // At most 60 steps, each axis within 8 pixels. Positions are read again on each step, so a
        // blocked step is retried.
        for (int i = 0; i < 60 && (Math.abs(heroAt("pixelX") - x) > 8 || Math.abs(heroAt("pixelY") - y) > 8); i++) {
            int dx = heroAt("pixelX") - x;
            int dy = heroAt("pixelY") - y;
            // The y axis is walked first, then x. From (100, 130) to (100, 112): dy = 18, so -1
            // until dy is within 8; dx is then 0 and the loop ends.
            Phone.press(Math.abs(dy) > 8 ? (dy > 0 ? -1 : -2) : (dx > 0 ? -3 : -4));
            Thread.sleep(200);
        }
    }

    /** the world map, on the key set for 窗口4 in the key editor; the arrows go from place to place. */
    @Test
    public void j48_worldMap() throws Exception {
        Phone.openMenuEntry(0xA6000001);
        // The place is read before the window's arrows move the hero, for walkBack at the end.
        int x = heroAt("pixelX");
        int y = heroAt("pixelY");
        Phone.waitForForm(0xA6000001, 5000);
        // Three # presses move to the key editor tab (the same as in j60x).
        Phone.press('#');
        Phone.press('#');
        Phone.press('#');
        // Sixteen rows down to the row the doc comment names; the centre key edits it, '*' is the
        // new key, the left soft key keeps it.
        for (int i = 0; i < 16; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
        Phone.press('*');
        Phone.press(-6);
        Phone.press(-7);
        Thread.sleep(500);
        // The '*' key is stored at index 16 of the key values, the row edited.
        assertEquals(1024, ((int[]) Phone.get(null, "GameContext", "keyValues"))[16]);

        // The key just set now opens the world map on the map.
        Phone.press('*');
        Phone.waitForForm(0xF6000001, 5000);
        assertEquals("\u8700\u5c71\u5730\u56fe", Phone.get(child(1), null, "text"));
        assertTrue(((String) Phone.get(child(3), null, "fullText")).startsWith("\u6d4b\u8bd5\u5730\u56fe"));
        // Each arrow moves to a neighbouring place; child 3's text names where the selection is.
        Phone.press(-4);
        assertTrue(((String) Phone.get(child(3), null, "fullText")).startsWith("\u57ce\u90ca"));
        Phone.press(-1);
        assertTrue(((String) Phone.get(child(3), null, "fullText")).startsWith("\u5c71\u9053"));
        close();
        walkBack(x, y);
    }

    static void waitForRows(int n) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (((java.util.Vector) Phone.get(child(6), null, "items")).size() != n) {
            assertTrue("not " + n + " posts on the page", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** the microblog from the main menu; a post typed into the phone's text box heads the first page; its pages. */
    @Test
    public void j50_microblog() throws Exception {
        Phone.openMenuEntry(0x00160001);
        Phone.waitForForm(0x00160001, 5000);
        // Three posts before the new one.
        assertEquals(3, ((java.util.Vector) Phone.get(child(6), null, "items")).size());
        menuEntry(0, -6);
        waitForPhoneForm("\u53d1\u8868\u5fae\u535a");
        Phone.type(new String[] {"\u7b2c\u4e00\u6761\u5fae\u535a"});
        Phone.command("\u786e\u5b9a");
        long end = System.currentTimeMillis() + 5000;
        // The form must be back and the first row must start with the typed text and a space, so
        // an older post sharing a prefix doesn't match.
        while (Phone.formType() != 0x00160001 || !((String) Phone.get(((java.util.Vector) Phone.get(child(6), null, "items")).elementAt(0), null, "rawText")).startsWith("\u7b2c\u4e00\u6761\u5fae\u535a ")) {
            assertTrue("no new post", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        // Four posts now, three a page: key 6 turns to the second page (0x00160005), key 4 back.
        Phone.press('6');
        waitForRows(1);
        Phone.press('4');
        waitForRows(3);
        close();
    }

    /** Opens the microblog's 资料 tab, the third. */
    static void openProfileTab() throws Exception {
        openTab(133, 5);
    }

    /** Opens the microblog from the main menu and its tab of that id, that many # presses on (130 首页, 131 我的微博, 132 评论, 135 关注, 136 粉丝, 133 资料). */
    static void openTab(int id, int presses) throws Exception {
        Phone.openMenuEntry(0x00160001);
        Phone.waitForForm(0x00160001, 5000);
        // The # count is the tab's place in the list above: 131 takes 1, 132 takes 2, 135 takes 3,
        // 133 takes 5.
        for (int i = 0; i < presses; i++) {
            Phone.press('#');
        }
        assertEquals(id, ((Number) Phone.get(form(), null, "selectedIndex")).intValue());
    }

    static java.util.Vector rows() throws Exception {
        return (java.util.Vector) Phone.get(child(3), null, "items");
    }

    static void waitForTabRows(int n) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (rows().size() != n) {
            assertTrue("not " + n + " rows on the tab", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** Opens the microblog from the main menu and moves the selection of its posts down to that row (a row's 回复 link lets the down key go on). */
    static Object openPost(int row) throws Exception {
        Phone.openMenuEntry(0x00160001);
        Phone.waitForForm(0x00160001, 5000);
        for (int i = 0; i < row; i++) {
            Phone.tap(-2);
        }
        // Checks every tap moved one row; a tap that stopped on a link would leave the index
        // short.
        assertEquals(row, ((Number) Phone.get(child(6), null, "selectedIndex")).intValue());
        return ((java.util.Vector) Phone.get(child(6), null, "items")).elementAt(row);
    }

    static Object post(int row) throws Exception {
        return ((java.util.Vector) Phone.get(child(6), null, "items")).elementAt(row);
    }

    /** a reply typed into the phone's text box to the first post; the post shows it and its count. */
    @Test
    public void j50r_reply() throws Exception {
        openPost(0);
        menuEntry(2, -6);
        waitForPhoneForm("\u5fae\u535a\u56de\u590d");
        Phone.type(new String[] {"\u8bf4\u5f97\u597d"});
        Phone.command("\u786e\u5b9a");
        long end = System.currentTimeMillis() + 5000;
        while (((String) Phone.get(post(0), null, "text")).indexOf("(1)") < 0) {
            assertTrue("no reply count", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        // The reply is appended on its own line after the post.
        assertTrue(((String) Phone.get(post(0), null, "rawText")).endsWith("\n\u6211\uff1a\u8bf4\u5f97\u597d"));
        close();
    }

    /**
     * 添加关注 on another's post (the second row); the row stays chosen, so 查看资料 right after the box opens its author's
     * page, followed; back on the microblog the stand-in keeps him followed, so the post offers 取消关注.
     */
    @Test
    public void j50f_follow() throws Exception {
        // TRUE here means the post offers 添加关注, per turnFollow's rule.
        assertEquals(Boolean.TRUE, Phone.get(openPost(1), null, "completed"));
        menuEntry(3);
        waitForBox("\u5df2\u5173\u6ce8\u8def\u4eba\u7532");
        // The box closed, the row is still chosen, so the next entry acts on the same post.
        Phone.press(-6);
        menuEntry(4);
        Phone.waitForForm(0x0016000A, 5000);
        // The page text is filled a little after the form shows.
        Thread.sleep(300);
        String page = (String) Phone.get(child(3), null, "text");
        assertTrue(page, page.startsWith("\u8def\u4eba\u7532\uff08\u5df2\u5173\u6ce8\uff09\uff1a"));
        Phone.press(-7);
        Phone.waitForForm(0x00160001, 5000);
        long end = System.currentTimeMillis() + 5000;
        // Waits for the post to turn to 取消关注 (completed false).
        while (((Boolean) Phone.get(post(1), null, "completed")).booleanValue()) {
            assertTrue("still 添加关注", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        close();
    }

    /**
     * The post of the second row, its entry as completed is (true: 添加关注, false: 取消关注), menu entry 3, the
     * stand-in's box of that text, and the post's entry turned.
     */
    private static void turnFollow(boolean completed, String box, String stays) throws Exception {
        assertEquals(Boolean.valueOf(completed), Phone.get(openPost(1), null, "completed"));
        menuEntry(3);
        waitForBox(box);
        Phone.press(-6);
        long end = System.currentTimeMillis() + 5000;
        // Waits until the entry flips away from the state it started in.
        while (((Boolean) Phone.get(post(1), null, "completed")).booleanValue() == completed) {
            assertTrue(stays, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        close();
    }

    /** 查看资料 on that post: its author's page (form 0x0016000A), on its 资料 tab, followed, with the author's words; his posts, 更新 keeping them; his 粉丝 the role; closing it brings the microblog back. */
    @Test
    public void j50p_profile() throws Exception {
        openPost(1);
        menuEntry(4);
        Phone.waitForForm(0x0016000A, 5000);
        Thread.sleep(300);
        // 133 is the 资料 tab.
        assertEquals(133, ((Number) Phone.get(form(), null, "selectedIndex")).intValue());
        assertTrue(((String) Phone.get(child(3), null, "text")).startsWith("\u8def\u4eba\u7532\uff08\u5df2\u5173\u6ce8\uff09\uff1a"));
        Phone.press('#');
        assertEquals(1, ((java.util.Vector) Phone.get(child(3), null, "items")).size());
        // 更新 asks for the posts with the search text 0x80160013 set: still the author's, not the role's
        Object shown = rows().elementAt(0);
        menuEntry(0);
        long end = System.currentTimeMillis() + 5000;
        // The rows may be empty while the update is under way.
        while (rows().size() == 0 || rows().elementAt(0) == shown) {
            assertTrue("no update", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        assertTrue(((String) Phone.get(rows().elementAt(0), null, "rawText")).startsWith("\u4eca\u5929\u57281\u53f7"));
        Phone.press('#');
        Phone.press('#');
        // Two more # presses reach the 粉丝 tab, 136.
        assertEquals(136, ((Number) Phone.get(form(), null, "selectedIndex")).intValue());
        assertEquals(1, rows().size());
        assertEquals("\u6211", Phone.get(rows().elementAt(0), null, "text"));
        Phone.press(-7);
        Phone.waitForForm(0x00160001, 5000);
        close();
    }

    /** the 关注 tab (135) lists the player followed, with his words. */
    @Test
    public void j50pf_followTab() throws Exception {
        openTab(135, 3);
        assertEquals(1, rows().size());
        assertEquals("\u8def\u4eba\u7532", Phone.get(rows().elementAt(0), null, "text"));
        close();
    }

    /** 取消关注 on the followed author's post; the stand-in no longer keeps him followed, so the post offers 添加关注 again. */
    @Test
    public void j50pu_unfollow() throws Exception {
        turnFollow(false, "\u5df2\u53d6\u6d88\u5173\u6ce8\u8def\u4eba\u7532", "still 取消关注");
    }

    /** the 评论 tab (132) lists the reply to the role's post; 删除回复 takes it away. */
    @Test
    public void j50rt_repliesTab() throws Exception {
        openTab(132, 2);
        assertEquals(1, rows().size());
        assertTrue(((String) Phone.get(rows().elementAt(0), null, "rawText")).startsWith("\u6211\uff1a\u8bf4\u5f97\u597d"));
        menuEntry(4);
        waitForTabRows(0);
        close();
    }

    /** Opens 我的微博 (the second tab), 分享 on its first post and the first microblog offered, up to the phone's login form. */
    static void openShareLogin() throws Exception {
        openTab(131, 1);
        menuEntry(4);
        long end = System.currentTimeMillis() + 5000;
        while (Phone.get(child(3), null, "listener") == null) {
            assertTrue("no microblogs to share to", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        menuEntry(0, -6);
        waitForPhoneForm("\u767b\u5f55\u5916\u90e8\u5fae\u535a\u4e00");
    }

    /** 分享 of the role's own post to another microblog, logged in there with the phone's form. */
    @Test
    public void j50s_share() throws Exception {
        openShareLogin();
        Phone.type(new String[] {"me", "123"});
        Phone.command("\u786e\u5b9a");
        waitForBox("\u5206\u4eab\u5230\u5916\u90e8\u5fae\u535a\u4e00");
        Phone.press(-6);
        close();
    }

    /** a mistake: the other microblog's login form refuses an empty account or password. */
    @Test
    public void j50x_shareLoginWithNoAccount() throws Exception {
        openShareLogin();
        Phone.type(new String[] {"me", ""});
        Phone.command("\u786e\u5b9a");
        // The alert shows at once, with no wait; it then gives the form back by itself.
        assertTrue(Phone.shown() instanceof javax.microedition.lcdui.Alert);
        assertEquals("\u8d26\u53f7\u6216\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", ((javax.microedition.lcdui.Alert) Phone.shown()).getString());
        waitForPhoneForm("\u767b\u5f55\u5916\u90e8\u5fae\u535a\u4e00");
        Phone.command("\u8fd4\u56de");
        Thread.sleep(500);
        close();
    }

    /** Opens the microblog's 资料 tab and the phone's date form of the birthday row. */
    static void openBirthday() throws Exception {
        openProfileTab();
        // Two rows down from the nickname reach the birthday, row 2 of the values.
        Phone.tap(-2);
        Phone.tap(-2);
        menuEntry(0, -6);
        assertTrue(Phone.shown() instanceof javax.microedition.lcdui.Form);
    }

    /** the microblog's 资料 tab; the birthday typed into the phone's date form is submitted on closing, and shows the next time. */
    @Test
    public void j51_profileEditing() throws Exception {
        openBirthday();
        Phone.type(new String[] {"1990", "6", "5"});
        Phone.command("\u786e\u5b9a");
        Thread.sleep(500);
        // Column 1 holds the value shown; the date is not zero-padded.
        assertEquals("1990-6-5", ((java.util.Vector) values(child(6), 2)).elementAt(1));
        // The next time, the profile the stand-in kept.
        submitOnClosing();
        assertEquals("1990-6-5", ((java.util.Vector) values(child(6), 2)).elementAt(1));
        close();
    }

    /** Runs 修改信息 on the 资料 row that far down from the selected one and waits for the phone's form. */
    static void editRow(int down) throws Exception {
        for (int i = 0; i < down; i++) {
            Phone.tap(-2);
        }
        // The row stays selected after a form, so counts add up: editRow(1) leaves row 1,
        // editRow(5) then reaches row 6, the hobby row.
        menuEntry(0, -6);
        long end = System.currentTimeMillis() + 5000;
        while (!(Phone.shown() instanceof javax.microedition.lcdui.Form)) {
            assertTrue("no editor", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** gender (one choice) and hobby (several) picked in the phone's choice forms (ChoiceListener) are submitted on closing, and show the next time. */
    @Test
    public void j51g_genderAndHobbyEditing() throws Exception {
        openProfileTab();
        editRow(1);
        Phone.choose(1);
        Phone.command("\u786e\u5b9a");
        Thread.sleep(500);
        assertEquals("\u5973", ((java.util.Vector) values(child(6), 1)).elementAt(1));
        editRow(5);
        Phone.choose(1);
        Phone.choose(3);
        Phone.command("\u786e\u5b9a");
        Thread.sleep(500);
        // Hobbies are joined with commas in the order shown.
        assertEquals("\u6e38\u620f,\u770b\u4e66,\u542c\u6b4c", ((java.util.Vector) values(child(6), 6)).elementAt(1));
        submitOnClosing();
        assertEquals("\u5973", ((java.util.Vector) values(child(6), 1)).elementAt(1));
        assertEquals("\u6e38\u620f,\u770b\u4e66,\u542c\u6b4c", ((java.util.Vector) values(child(6), 6)).elementAt(1));
        close();
    }

    /** the nickname typed into the phone's one-field form (SingleFieldListener) is submitted on closing, and shows the next time. */
    @Test
    public void j51n_nicknameEditing() throws Exception {
        openProfileTab();
        menuEntry(0, -6);
        assertTrue(Phone.shown() instanceof javax.microedition.lcdui.Form);
        Phone.type(new String[] {"\u5c0f\u660e"});
        Phone.command("\u786e\u5b9a");
        Thread.sleep(500);
        assertEquals("\u5c0f\u660e", ((java.util.Vector) values(child(6), 0)).elementAt(1));
        submitOnClosing();
        assertEquals("\u5c0f\u660e", ((java.util.Vector) values(child(6), 0)).elementAt(1));
        // The birthday set by j51 is still kept after this submit.
        assertEquals("1990-6-5", ((java.util.Vector) values(child(6), 2)).elementAt(1));
        close();
    }

    /** a mistake: a birthday month out of range is refused by the date form. */
    @Test
    public void j51x_birthdayMonthOutOfRange() throws Exception {
        openBirthday();
        Phone.type(new String[] {"1990", "13", "5"});
        refused("\u6708\u4efd\u8f93\u5165\u9519\u8bef\uff01\u8bf7\u8f93\u51651~12\u4e4b\u95f4\u7684\u6570");
    }

    /** Closes the edited 资料 tab: its box 您的个人资料已修改，是否提交？, 确定, the stand-in's 已提交; then the tab again. */
    static void submitOnClosing() throws Exception {
        Phone.press(-7);
        // The box comes only because the tab was edited.
        assertEquals("\u60a8\u7684\u4e2a\u4eba\u8d44\u6599\u5df2\u4fee\u6539\uff0c\u662f\u5426\u63d0\u4ea4\uff1f", Phone.boxText());
        Phone.press(-6);
        waitForBox("\u5df2\u63d0\u4ea4");
        Phone.press(-6);
        close();
        openProfileTab();
    }

    /** Confirms the phone's form, which refuses it with an alert of that text, and cancels the form. */
    static void refused(String text) throws Exception {
        Phone.command("\u786e\u5b9a");
        assertTrue(Phone.shown() instanceof javax.microedition.lcdui.Alert);
        assertEquals(text, ((javax.microedition.lcdui.Alert) Phone.shown()).getString());
        // The alert's own dismiss command, found by its label.
        Phone.command(javax.microedition.lcdui.Alert.DISMISS_COMMAND.getLabel());
        Thread.sleep(300);
        // Cancelled after the refusal, so nothing is sent.
        Phone.command("\u53d6\u6d88");
        Thread.sleep(500);
        close();
    }

    /** a mistake: a post with no text is refused by the phone's text box. */
    @Test
    public void j50xp_postWithNoText() throws Exception {
        openPost(0);
        menuEntry(0, -6);
        waitForPhoneForm("\u53d1\u8868\u5fae\u535a");
        refused("\u8bf7\u60a8\u8f93\u5165\u6587\u5b57\uff01");
    }

    /** 删除 of the role's own post in 我的微博; it is gone from there. */
    @Test
    public void j50z_delete() throws Exception {
        openTab(131, 1);
        // Only the post j50 wrote is in 我的微博.
        assertEquals(1, rows().size());
        assertTrue(((String) Phone.get(rows().elementAt(0), null, "rawText")).startsWith("\u7b2c\u4e00\u6761\u5fae\u535a "));
        menuEntry(3);
        waitForTabRows(0);
        close();
    }

    /** a mistake: an empty nickname is refused by the one-field form. */
    @Test
    public void j51xn_nicknameWithNoText() throws Exception {
        openProfileTab();
        editRow(0);
        Phone.type(new String[] {""});
        refused("\u8bf7\u60a8\u8f93\u5165\u6587\u5b57\uff01");
    }

    /** a mistake: an empty phone number is refused by the one-field form. */
    @Test
    public void j51xp_phoneWithNoNumber() throws Exception {
        openProfileTab();
        editRow(4);
        Phone.type(new String[] {""});
        refused("\u8bf7\u60a8\u8f93\u5165\u6570\u5b57\uff01");
    }

    /** Waits for the phone's own form of that title. */
    static void waitForPhoneForm(String title) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // The title is compared only once a Form shows, since an alert may show in between.
        while (!(Phone.shown() instanceof javax.microedition.lcdui.Form) || !title.equals(Phone.shown().getTitle())) {
            assertTrue("no form " + title + ", shown " + Phone.shown(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** Opens customer service from the main menu and the question form of the first kind. */
    static void openQuestionForm() throws Exception {
        Phone.openMenuEntry(0x00230001);
        Phone.waitForForm(0x00230001, 5000);
        Phone.press(-5);
        Phone.waitForForm(0x00230005, 5000);
        assertEquals("\u8d26\u53f7\u95ee\u9898", Phone.get(child(1), null, "text"));
        // (the left soft key: a key still held when the phone's form comes up stays held on the map)
        Phone.press(-6);
        waitForPhoneForm("\u8bf7\u8f93\u5165");
    }

    /** a question typed into the phone's editor is sent; its answer is read from the list of questions sent. */
    @Test
    public void j52_customerServiceQuestion() throws Exception {
        openQuestionForm();
        // Two fields: the first shows on the question form (child 4), the second is the question
        // text.
        Phone.type(new String[] {"N95", "\u65e0\u6cd5\u767b\u5f55"});
        Phone.command("\u786e\u5b9a");
        Thread.sleep(500);
        assertEquals("N95", Phone.get(child(4), null, "text"));
        Phone.press(-5);
        assertEquals("\u60a8\u786e\u5b9a\u53d1\u9001\u5417\uff1f", Phone.boxText());
        Phone.press(-6);
        long end = System.currentTimeMillis() + 5000;
        while (Phone.boxText().indexOf("\u5df2\u63d0\u4ea4") < 0) {
            assertTrue("no answer, box: " + Phone.boxText(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        Phone.press(-6);
        Phone.press(-7);
        Thread.sleep(500);
        assertEquals(0, Phone.formType());

        // 查看回复, the last row: the question sent, and the answer to it.
        Phone.openMenuEntry(0x00230001);
        Phone.waitForForm(0x00230001, 5000);
        // Four rows down reach 查看回复, the last row.
        for (int i = 0; i < 4; i++) {
            Phone.tap(-2);
        }
        Phone.press(-5);
        Phone.waitForForm(0x00230007, 5000);
        // One question sent so far.
        assertEquals(1, ((java.util.Vector) Phone.get(child(3), null, "items")).size());
        Phone.press(-5);
        end = System.currentTimeMillis() + 5000;
        // fullText stays null until the answer arrives, so it is checked before the cast.
        while (Phone.get(child(4), null, "fullText") == null || ((String) Phone.get(child(4), null, "fullText")).indexOf("N95") < 0) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        // Greater than 0: the question text comes after the start of the answer.
        assertTrue(((String) Phone.get(child(4), null, "fullText")).indexOf("\u65e0\u6cd5\u767b\u5f55") > 0);
        close();
    }

    /** a mistake: a question with no text is refused by the editor. */
    @Test
    public void j52x_questionWithNoText() throws Exception {
        openQuestionForm();
        Phone.type(new String[] {"N95", ""});
        Phone.command("\u786e\u5b9a");
        // The editor refuses at once, so no wait is needed before the alert.
        assertTrue(Phone.shown() instanceof javax.microedition.lcdui.Alert);
        assertEquals("\u8bf7\u60a8\u8f93\u5165\u95ee\u9898\u5185\u5bb9\uff01", ((javax.microedition.lcdui.Alert) Phone.shown()).getString());
        Phone.command(javax.microedition.lcdui.Alert.DISMISS_COMMAND.getLabel());
        waitForPhoneForm("\u8bf7\u8f93\u5165");
        Phone.command("\u53d6\u6d88");
        Thread.sleep(500);
        Phone.press(-7);
        Thread.sleep(500);
        assertEquals(0, Phone.formType());
        assertEquals("GameScene", Phone.scene());
    }

    /** Waits for a popup box whose text holds that part. */
    static void waitForBox(String part) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (Phone.boxText().indexOf(part) < 0) {
            assertTrue("no box with " + part + ", box: " + Phone.boxText(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    static boolean[] optionFlags() throws Exception {
        return (boolean[]) Phone.get(Phone.get(null, "DialogController", "instance"), null, "optionFlags");
    }

    static byte[] hourCounts() throws Exception {
        // Only the first row of the counts is read.
        return ((byte[][]) Phone.get(child(4), null, "stackCounts"))[0];
    }

    /** matchmaking from the NPC; the requirement typed into the phone's form brings the players it fits, one is looked at and added as a friend. */
    @Test
    public void j53_matchmaking() throws Exception {
        npcOption("\u62e9\u5076", 0x00260005);
        menuEntry(0);
        waitForPhoneForm("\u8bf7\u8f93\u5165");
        Phone.type(new String[] {"\u5317\u4eac"});
        Phone.command("\u786e\u5b9a");
        Thread.sleep(500);
        assertEquals("\u5317\u4eac", Phone.get(child(4), null, "fullText"));
        menuEntry(1);
        Phone.waitForForm(0x00260007, 5000);
        java.util.Vector rows = (java.util.Vector) Phone.get(child(4), null, "items");
        // Two players fit the requirement typed.
        assertEquals(2, rows.size());
        assertEquals("\u8def\u4eba\u4e19", ((java.util.Vector) values(child(4), 1)).elementAt(0));
        // the window paints its rows (the columns the client lays out for it)
        Object window = form();
        // Paints on a 240 by 320 off-screen image so the row layout code runs; an exception there
        // fails the test through the reflective call.
        window.getClass().getMethod("paint", javax.microedition.lcdui.Graphics.class).invoke(window, javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        // 加为好友 the second row chosen, then 查看.
        Phone.tap(-2);
        menuEntry(1);
        waitForBox("\u8def\u4eba\u4e19\u52a0\u4e3a\u597d\u53cb");
        Phone.press(-6);
        menuEntry(2);
        long end = System.currentTimeMillis() + 5000;
        // Details fill in after the request, so null is waited past.
        while (Phone.get(child(5), null, "fullText") == null || ((String) Phone.get(child(5), null, "fullText")).indexOf("\u8def\u4eba\u4e19") < 0) {
            assertTrue("no details", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        close();
    }

    /** the wedding venue from the NPC; an hour booked after the confirm box shows taken, and can't be booked again. */
    @Test
    public void j54_weddingVenueBooking() throws Exception {
        npcOption("\u9884\u7ea6\u5a5a\u793c", 0x00270001);
        String date = (String) Phone.get(child(3), null, "text");
        assertEquals(10, date.length());
        // One count at index 1 before booking; booking moves it to index 0.
        assertEquals(1, hourCounts()[1]);
        Phone.tap(-4);
        Phone.press(-5);
        // The box text holds the date read above and the hour chosen by the left arrow.
        assertEquals("\u60a8\u786e\u5b9a\u9884\u7ea6" + date + " 10:00:00,\u8be5\u65f6\u95f4\u6bb5\u7684\u5e86\u5a5a\u573a\u5730\u5417\uff1f", Phone.boxText());
        Phone.press(-6);
        waitForBox("\u9884\u7ea6\u6210\u529f");
        assertEquals(0, hourCounts()[1]);
        assertEquals(1, hourCounts()[0]);
        Phone.press(-6);
        // The booked hour asks nothing more.
        Phone.tap(-4);
        Phone.press(-5);
        Thread.sleep(500);
        // An empty box text means no box came.
        assertEquals("", Phone.boxText());
        close();
    }

    /** the 9-choice pick from the NPC; keys 1-9 pick a cell once each, the round's picks run out, closing ends it. */
    @Test
    public void j55_nineChoicePick() throws Exception {
        npcOption("\u4e5d\u5bab\u7ffb\u724c", 0x00100034);
        Phone.press('3');
        waitForBox("\u7b2c3\u683c");
        assertTrue(Phone.boxText().indexOf("\u8fd8\u53ef\u4ee5\u7ffb2\u6b21") > 0);
        Phone.press(-6);
        // Key k marks optionFlags[k - 1]: '3' clears [2], '7' touches [6].
        assertEquals(false, optionFlags()[2]);
        // A picked cell asks nothing, so no box comes.
        Phone.press('3');
        Thread.sleep(500);
        assertEquals("", Phone.boxText());
        Phone.press('1');
        waitForBox("\u7b2c1\u683c");
        Phone.press(-6);
        Phone.press('9');
        // The third pick leaves 0 picks for the round.
        waitForBox("\u8fd8\u53ef\u4ee5\u7ffb0\u6b21");
        Phone.press(-6);
        // The fourth pick of the round is refused, and the cell can be picked again.
        Phone.press('7');
        waitForBox("\u7528\u5b8c");
        // The refused cell is cleared while the box shows, and set again once it is dismissed.
        assertEquals(false, optionFlags()[6]);
        Phone.press(-6);
        assertEquals(true, optionFlags()[6]);
        // The pick window stays open after the refusal.
        assertEquals(0x00100034, Phone.formType());
        close();
    }

    /** the titles from the main menu; 查看 shows one, 使用 puts another in use, one not yet earned is refused. */
    @Test
    public void j56_titles() throws Exception {
        Phone.openMenuEntry(0x00030020);
        Phone.waitForForm(0x00030020, 5000);
        // Three titles listed.
        assertEquals(3, ((java.util.Vector) Phone.get(child(5), null, "items")).size());
        menuEntry(0);
        Phone.waitForForm(0x00030022, 5000);
        assertTrue(((String) Phone.get(child(3), null, "fullText")).indexOf("\u6b63\u5728\u4f7f\u7528") > 0);
        Phone.press(-7);
        Thread.sleep(500);
        assertEquals(0, Phone.formType());

        // 使用 on the second title: it is in use, the first one no more.
        Phone.openMenuEntry(0x00030020);
        Phone.waitForForm(0x00030020, 5000);
        Phone.tap(-2);
        menuEntry(1);
        // The choice goes to the server, so its answer is waited for.
        Thread.sleep(1000);
        assertEquals("\u6b63\u5728\u4f7f\u7528\uff1a\u4fa0\u5ba2", Phone.get(child(4), null, "text"));
        // Column 3 of each row holds the title's state; the two rows have traded theirs.
        assertEquals(Byte.valueOf((byte) 2), ((java.util.Vector) values(child(5), 0)).elementAt(3));
        assertEquals(Byte.valueOf((byte) 1), ((java.util.Vector) values(child(5), 1)).elementAt(3));

        // The third is not earned yet.
        Phone.tap(-2);
        Phone.tap(-2);
        menuEntry(1);
        assertEquals("\u8be5\u79f0\u53f7\u60a8\u8fd8\u4e0d\u53ef\u4f7f\u7528\uff01", Phone.boxText());
        Phone.press(-6);
        Phone.press(-7);
        Thread.sleep(500);
        assertEquals(0, Phone.formType());
        assertEquals("GameScene", Phone.scene());
    }

    /**
     * Targets the start map's NPC (key 0 cycles the target), opens its talk menu and picks the
     * option of that label, until the form it opens is shown (the monster near by may take the
     * target meanwhile: then the NPC is targeted again).
     */
    static void npcOption(String label, int form) throws Exception {
        walkBack(home[0], home[1]); // the arrows pressed in the windows before walked the hero off
        Object actors = Phone.get(null, "ActorManager", "instance");
        // Up to three tries, since the monster nearby may take the target meanwhile.
        for (int attempt = 0; attempt < 3 && Phone.formType() != form; attempt++) {
            for (int i = 0; i < 5; i++) {
                Object target = Phone.get(actors, null, "menuTarget");
                if (target != null && "\u5b88\u57ce\u8001\u4eba".equals(Phone.get(target, null, "name"))) {
                    break;
                }
                Phone.press('0');
            }
            Phone.press(-6);
            long end = System.currentTimeMillis() + 5000;
            while (Phone.get(actors, null, "npcMenu") == null) {
                assertTrue("no NPC menu", System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
            // 3 is the sub-state of the NPC menu on the map.
            waitForSubState(3, 3000);
            String[] labels = (String[]) Phone.get(Phone.get(actors, null, "npcMenu"), null, "labels");
            int place = java.util.Arrays.asList(labels).indexOf(label);
            assertTrue("no NPC option " + label, place >= 0);
            // the shorter way round the menu, the arrows tapped, and the left soft key
            for (int i = 0; i < Math.min(place, labels.length - place); i++) {
                Phone.tap(place <= labels.length - place ? -2 : -1);
            }
            Phone.press(-6);
            end = System.currentTimeMillis() + 3000;
            // A short wait with no failure: a miss backs out and tries again.
            while (Phone.formType() != form && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            // Backs out with the right soft key, at most three times, until sub-state 0 and no
            // form.
            for (int i = 0; i < 3 && Phone.formType() != form && (subState() != 0 || Phone.formType() != 0); i++) {
                Phone.press(-7);
                Thread.sleep(300);
            }
        }
        // The last try must have opened the form.
        Phone.waitForForm(form, 1000);
    }

    /** the trait change from the NPC; each trait's description, the choice kept by the server. */
    @Test
    public void j59_traitChange() throws Exception {
        npcOption("\u8f6c\u6362\u6027\u683c", 0x00040028);
        Object intros = Phone.get(null, "AccountMenu", "effectIntros");
        // The window opens on the first trait, showing its description.
        assertEquals(((String[]) intros)[0], Phone.get(child(4), null, "fullText"));
        Phone.press(-2);
        assertEquals(((String[]) intros)[1], Phone.get(child(4), null, "fullText"));
        // The left soft key asks the server for the trait selected.
        Phone.press(-6);
        long end = System.currentTimeMillis() + 5000;
        while (Phone.boxText().indexOf("\u7cbe\u8fdb") < 0) {
            assertTrue("no answer, box: " + Phone.boxText(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        Object row = ((java.util.Vector) Phone.get(child(3), null, "items")).elementAt(1);
        // Row 1 is now marked current, the choice the server kept.
        assertTrue(((String) ((java.util.Vector) Phone.get(row, null, "items")).elementAt(0)).endsWith("\uff08\u5f53\u524d\uff09"));
        Phone.press(-6);
        Phone.press(-7);
        Thread.sleep(500);
        assertEquals(0, Phone.formType());
        assertEquals("GameScene", Phone.scene());
    }

    /** the settings from the main menu; a display switch and a key set in the key editor are kept and applied. */
    @Test
    public void j60_settings() throws Exception {
        Phone.openMenuEntry(0xA6000001);
        Phone.waitForForm(0xA6000001, 5000);
        // 显示设置 (the third tab): its first switch hides the hit-point bars of hostile actors.
        // # is typed as in the window (shift and 3): from the second on, the emulator sends it as a repeat.
        Phone.typeKey('#', '3');
        Phone.typeKey('#', '3');
        // Switches off the first setting of the display tab.
        Phone.press(-4);
        // 按键设置: the key of 窗口1 (the bag, row 13) becomes #, which 画质 had: asked first.
        Phone.typeKey('#', '3');
        // Thirteen rows down: the bag's row, 13.
        for (int i = 0; i < 13; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
        Phone.typeKey('#', '3');
        assertTrue(Phone.boxText().indexOf("\u5df2\u7ecf\u4f5c\u7528\u4e8e\u5176\u4ed6\u529f\u80fd") >= 0);
        // Yes moves # from 画质's row, 12, to the bag's: keys[12] becomes 0 and keys[13] holds the #
        // value.
        Phone.press(-6);
        Phone.press(-7);
        Thread.sleep(500);
        assertEquals(0, Phone.formType());
        // The display switch is applied after closing.
        assertEquals(Boolean.FALSE, Phone.get(null, "GameContext", "showHpNear"));
        int[] keys = (int[]) Phone.get(null, "GameContext", "keyValues");
        assertEquals(2048, keys[13]);
        assertEquals(0, keys[12]);

        // The # key now opens the bag on the map.
        Phone.typeKey('#', '3');
        Phone.waitForForm(0x90000001, 5000);
        Phone.press(-7);
        Thread.sleep(500);
        assertEquals(0, Phone.formType());
        assertEquals("GameScene", Phone.scene());
    }

    /** 技能设置 (the first tab): 清空本键 on the bar's first key; closing sends the bar, which the stand-in keeps and the scene shows. */
    @Test
    public void j60b_skillSettings() throws Exception {
        Phone.openMenuEntry(0xA6000001);
        Phone.waitForForm(0xA6000001, 5000);
        assertEquals("\u706b\u7403\u672f", Phone.get(child(7), null, "label"));
        // Shown as such: the key a key box (not the role-creation button, drawn as 新建角色), its label
        // in the text box above the rows (a plain label there is clipped away with the rows).
        assertEquals(1, ((Number) Phone.get(child(7), null, "state")).intValue());
        assertEquals(4, ((Number) Phone.get(child(4), null, "style")).intValue());
        assertEquals("\u706b\u7403\u672f", Phone.get(child(4), null, "text"));
        // 清空本键, with the left soft key.
        menuEntry(2, -6);
        assertEquals("", Phone.get(child(7), null, "label"));
        assertEquals("", Phone.get(child(4), null, "text"));
        close();
        // Closing sent the bar; the scene's first panel shows it empty.
        Object key1 = ((Object[]) Phone.get(null, "GameScene", "panels"))[0];
        assertEquals("", Phone.get(key1, null, "label"));

        // Opened again, the key is empty: the bar as the stand-in sent it back.
        Phone.openMenuEntry(0xA6000001);
        Phone.waitForForm(0xA6000001, 5000);
        assertEquals("", Phone.get(child(7), null, "label"));
        assertEquals(1, ((Number) Phone.get(child(7), null, "state")).intValue()); // a key's slot picture, not the role box (style 0)
        close();
    }

    /** 其它设置 (the last tab): the chat strip off and auto attack on are kept in their records (opened again) and applied. */
    @Test
    public void j60o_otherSettings() throws Exception {
        Phone.openMenuEntry(0xA6000001);
        Phone.waitForForm(0xA6000001, 5000);
        // Four # presses reach the last tab.
        for (int i = 0; i < 4; i++) {
            Phone.press('#');
        }
        Phone.tap(-2);
        // The sideways arrow changes the chat strip option; three rows down, the other arrow turns
        // auto attack on.
        Phone.press(-4);
        for (int i = 0; i < 3; i++) {
            Phone.press(-2);
        }
        Phone.press(-3);
        close();
        assertEquals(Boolean.FALSE, Phone.get(null, "GameContext", "showChat"));
        assertEquals(Boolean.TRUE, Phone.get(null, "GameScene", "autoAttack"));

        Phone.openMenuEntry(0xA6000001);
        Phone.waitForForm(0xA6000001, 5000);
        for (int i = 0; i < 4; i++) {
            Phone.press('#');
        }
        // The chat strip option shown is the one chosen before, read from its record.
        assertEquals("\u9690\u85cf", ((String[]) Phone.get(child(5), null, "options"))[((Number) Phone.get(child(5), null, "selectedIndex")).intValue()]);
        assertEquals(0, ((Number) Phone.get(child(8), null, "selectedIndex")).intValue());
        close();
    }

    /** a mistake: the key editor refuses a key it cannot set. */
    @Test
    public void j60x_keyEditorRefusesAKey() throws Exception {
        Phone.openMenuEntry(0xA6000001);
        Phone.waitForForm(0xA6000001, 5000);
        Phone.press('#');
        Phone.press('#');
        Phone.press('#');
        // Three # presses reach the key editor; the centre key edits the first row, and -3 is
        // offered as its key.
        Phone.press(-5);
        Phone.press(-3);
        assertEquals("\u4e0d\u80fd\u8bbe\u7f6e\u60a8\u6240\u8f93\u5165\u7684\u6309\u952e\uff01", Phone.boxText());
        Phone.press(-6);
        Phone.press(-7);
        Phone.press(-7);
        Thread.sleep(500);
        assertEquals(0, Phone.formType());
        int[] keys = (int[]) Phone.get(null, "GameContext", "keyValues");
        // The refused key leaves row 0's value as it was.
        assertEquals(4096, keys[0]);
    }
}
