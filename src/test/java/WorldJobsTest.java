import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The world's jobs on the game scene, against the game server stand-in's world area:
 * the start map's NPC and its talk menu, the other player and the player menu, the main menu, ...
 * Each test begins and ends on the game scene with nothing open.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldJobsTest {

    /**
     * Digit keys are passed as their character codes, so KEY_0 is '0' and the tests also press
     * chars like '7' and '#'. The negative values are the phone's codes for the soft keys and
     * navigation keys.
     */
    static final int KEY_0 = 48;
    static final int LSK = -6;
    static final int RSK = -7;
    static final int FIRE = -5;
    static final int DOWN = -2;

    /**
     * Runs once for the whole class. The tests run in name order and build on each other: a06
     * leaves the sword equipped and the wolf at 25 HP for a07a, and a13 needs the PK switch that
     * a12 turns on.
     */
    @BeforeClass
    public static void enter() throws Exception {
        Phone.startWithServers();
        Phone.enterGame("worldtester");
    }

    static int subState() throws Exception {
        // The field is read as a Byte and then widened, so a field of another boxed type would
        // fail this cast.
        return ((Byte) Phone.get(null, "GameContext", "subStateId")).intValue();
    }

    static void waitForSubState(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Polls every 100 ms. Once the deadline has passed, the failure message reports the
        // sub-state it last saw.
        while (subState() != state) {
            assertTrue("no sub-state " + state + ", still " + subState(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    static Object actors() throws Exception {
        return Phone.get(null, "ActorManager", "instance");
    }

    static Object waitForField(Object owner, String name, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        Object value;
        // Returns the first non-null value it reads, even if that value is only partly filled in.
        while ((value = Phone.get(owner, null, name)) == null) {
            assertTrue("no " + name, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        return value;
    }

    static String targetName() throws Exception {
        Object target = Phone.get(actors(), null, "menuTarget");
        return target == null ? null : (String) Phone.get(target, null, "name");
    }

    /** Key 0 cycles the target until the actor of that name is targeted. */
    static void target(String name) throws Exception {
        // Checks before pressing, so an actor that is already targeted takes no press. More than
        // five actors ahead in the cycle makes the assert below fail.
        for (int i = 0; i < 5 && !name.equals(targetName()); i++) {
            Phone.press(KEY_0);
        }
        assertEquals(name, targetName());
    }

    /** Closes what is open with the right soft key (a text being read takes one press more). */
    static void close() throws Exception {
        // At most four presses, stopping as soon as both the sub-state and the form type are 0.
        // The 300 ms pause lets each close take effect before the check.
        for (int i = 0; i < 4 && (subState() != 0 || Phone.formType() != 0); i++) {
            Phone.press(RSK);
            Thread.sleep(300);
        }
        backToScene();
    }

    /** Back on the game scene with nothing open. */
    static void backToScene() throws Exception {
        waitForSubState(0, 5000);
        assertEquals(0, Phone.formType());
    }

    static Object hero() throws Exception {
        return Phone.get(null, "PlayerCharacter", "instance");
    }

    static int heroInt(String field) throws Exception {
        return ((Number) Phone.get(hero(), null, field)).intValue();
    }

    /** The actor of that name on the map. */
    static Object actor(String name) throws Exception {
        Object[] all = (Object[]) Phone.get(actors(), null, "actors");
        // The actors array can hold null slots. The first actor with a matching name wins, and
        // null comes back when none matches.
        for (Object a : all) {
            if (a != null && name.equals(Phone.get(a, null, "name"))) {
                return a;
            }
        }
        return null;
    }

    static int actorInt(String name, String field) throws Exception {
        return ((Number) Phone.get(actor(name), null, field)).intValue();
    }

    static int distanceToHero(String name) throws Exception {
        int dx = actorInt(name, "pixelX") - heroInt("pixelX");
        int dy = actorInt(name, "pixelY") - heroInt("pixelY");
        // The result is truncated to an int, so dx 3 and dy 4 give 5, and dx 1 and dy 1 give 1.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /** Waits until the hero's or an actor's field has that value. */
    static void waitFor(Object owner, String field, int value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Compares intValue, so Byte, Short and Integer fields all work here.
        while (((Number) Phone.get(owner, null, field)).intValue() != value) {
            assertTrue(field + " not " + value + " but " + Phone.get(owner, null, field), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** The option of the NPC's talk menu of that label, picked with the keys. */
    static void npcOption(String label) throws Exception {
        target("守城老人");
        Phone.press(LSK);
        Object menu = waitForField(actors(), "npcMenu", 5000);
        List<String> labels = Arrays.asList((String[]) Phone.get(menu, null, "labels"));
        assertTrue("no option " + label + " in " + labels, labels.contains(label));
        // Moves down as many times as the label's index, so it counts on the menu opening with its
        // first entry selected.
        for (int i = 0; i < labels.indexOf(label); i++) {
            Phone.tap(DOWN);
        }
        Phone.press(LSK);
    }

    /** The lines of the tip banner at the top, joined. */
    static String banner() throws Exception {
        Object banner = Phone.get(null, "GameScene", "activeBanner");
        // With no banner the text is empty, so contains() checks keep failing until a banner
        // shows.
        if (banner == null) {
            return "";
        }
        StringBuffer text = new StringBuffer();
        for (String line : (String[]) Phone.get(banner, null, "lines")) {
            text.append(line);
        }
        return text.toString();
    }

    /** The system channel's last chat line. */
    static String lastSystemLine() throws Exception {
        Object[] channels = (Object[]) Phone.get(null, "Channels", "channels");
        // Slot 6 is read as the system channel. An empty slot or an empty message list gives "".
        if (channels[6] == null) {
            return "";
        }
        java.util.Vector messages = (java.util.Vector) Phone.get(channels[6], null, "messages");
        if (messages.isEmpty()) {
            return "";
        }
        StringBuffer text = new StringBuffer();
        for (String part : (String[]) Phone.get(messages.lastElement(), null, "parts")) {
            text.append(part);
        }
        return text.toString();
    }

    @Test
    public void a00_j49_hud() throws Exception {
        // the points, the minimap and the stand-in's tip banner on entering
        assertEquals(100, heroInt("hp"));
        assertEquals(50, heroInt("mp"));
        assertTrue(Phone.get(null, "GameScene", "minimap") != null);
        assertTrue(banner(), banner().contains("守城老人"));
        // the clock runs from the server's time of day
        long now = System.currentTimeMillis();
        // The game clock is compared as local wall time in ms, so the default zone's offset is
        // added to UTC. For example, UTC+8 adds 28,800,000 ms. The tolerance is one minute.
        long local = now + java.util.TimeZone.getDefault().getOffset(now);
        long clock = ((Long) Phone.get(null, "GameContext", "clock")).longValue();
        assertTrue("clock " + clock + ", local " + local, Math.abs(local - clock) < 60000);
        backToScene();
    }

    @Test
    public void a01_j21_npcTalkMenuAndItsText() throws Exception {
        target("守城老人");
        Phone.press(LSK);
        Object menu = waitForField(actors(), "npcMenu", 5000);
        List<String> labels = Arrays.asList((String[]) Phone.get(menu, null, "labels"));
        assertEquals("交谈", labels.get(0));
        waitForSubState(3, 2000);
        // the other areas' options come after the world's own, a task's with its quest mark
        assertTrue(labels.toString(), labels.size() > 5);
        byte[] marks = (byte[]) Phone.get(Phone.get(null, "MapLayer", "instance"), null, "menuStates");
        // There is one mark per menu label, and at least one mark must be in 1 to 4.
        assertEquals(labels.size(), marks.length);
        assertTrue(Arrays.toString(marks), Arrays.toString(marks).matches(".*[1-4].*"));

        // 交谈: the talk window, with the NPC's text from the stand-in
        Phone.press(LSK);
        Phone.waitForForm(0x00100003, 5000);
        Object form = Phone.get(Phone.get(null, "GameContext", "screen"), null, "currentForm");
        Object reader = ((java.util.Vector) Phone.get(form, null, "children")).elementAt(3);
        long end = System.currentTimeMillis() + 5000;
        // The text stays null until the reply arrives, so it is polled rather than read once.
        while (Phone.get(reader, null, "text") == null || !((String) Phone.get(reader, null, "text")).contains("守城")) {
            assertTrue("no NPC text", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        close();
    }

    @Test
    public void a02_j24_mainMenuGridAndSubMenu() throws Exception {
        Phone.press(RSK);
        waitForSubState(2, 3000);
        Object current = Phone.get(null, "ChatScreen", "current");
        assertEquals("菜单选项", Phone.get(current, null, "name"));
        Object[] items = (Object[]) Phone.get(current, null, "items");
        assertEquals(12, items.length);
        assertEquals("背包", Phone.get(items[1], null, "text"));
        assertEquals("退出游戏", Phone.get(items[11], null, "text"));

        // key 7 opens the 商城 page, back returns to the grid, back again leaves it
        Phone.press('7');
        current = Phone.get(null, "ChatScreen", "current");
        assertEquals("商城", Phone.get(current, null, "name"));
        items = (Object[]) Phone.get(current, null, "items");
        assertEquals("寄售", Phone.get(items[1], null, "text"));
        Phone.press(RSK);
        assertEquals("菜单选项", Phone.get(Phone.get(null, "ChatScreen", "current"), null, "name"));
        Phone.press(RSK);
        backToScene();
    }

    @Test
    public void a03_j23_noticeList() throws Exception {
        target((String) Phone.get(hero(), null, "name"));
        Phone.press(LSK);
        Phone.waitForForm(0xA000002A, 5000);
        // 系统公告, the first of the list: the stand-in's text window
        Phone.press(LSK);
        Phone.waitForForm(0x0001000F, 5000);
        Object form = Phone.get(Phone.get(null, "GameContext", "screen"), null, "currentForm");
        Object reader = ((java.util.Vector) Phone.get(form, null, "children")).elementAt(3);
        assertTrue(((String) Phone.get(reader, null, "text")).contains("野狼"));
        close();
    }

    @Test
    public void a04_j61_pictureQuality() throws Exception {
        Phone.press('#');
        // '#' cycles the quality through 0, 1, 2 and back to 0. Three presses leave it where it
        // started for the later tests.
        assertEquals(1, ((Byte) Phone.get(null, "GameContext", "qualityLevel")).intValue());
        assertEquals(Boolean.TRUE, Phone.get(null, "GameScene", "flashActive"));
        Phone.press('#');
        assertEquals(2, ((Byte) Phone.get(null, "GameContext", "qualityLevel")).intValue());
        Phone.press('#');
        assertEquals(0, ((Byte) Phone.get(null, "GameContext", "qualityLevel")).intValue());
        backToScene();
    }

    @Test
    public void a05_j19_combat() throws Exception {
        // the monster stands below the hero: turn to it, then the attack key and the skill key
        Phone.press(DOWN);
        Object wolf = actor("野狼");
        Phone.press(FIRE);
        // The new wolf has 60 HP. The attack takes 25 (35 left, shown as "-25"), the strike-back
        // takes the hero from 100 to 60, and the two key-5 blows bring the wolf to 10 and then to
        // 0.
        waitFor(wolf, "hp", 35, 5000);
        int[] shown = (int[]) Phone.get(wolf, null, "cooldowns");
        assertTrue(Arrays.toString(shown), Arrays.toString(shown).contains("-25"));
        waitFor(hero(), "hp", 60, 3000);
        Thread.sleep(500);
        Phone.press('5');
        waitFor(wolf, "hp", 10, 5000);
        Thread.sleep(500);
        Phone.press('5');
        waitFor(wolf, "hp", 0, 5000);
        assertEquals(Boolean.TRUE, Phone.get(wolf, null, "frozen"));
        // a new one comes back in its place
        long end = System.currentTimeMillis() + 5000;
        // The replacement wolf counts only once it is back at its full 60 HP.
        while (actor("野狼") == null || actorInt("野狼", "hp") != 60) {
            assertTrue("no new wolf", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        backToScene();
    }

    @Test
    public void a06_j20_hotkeyBar() throws Exception {
        // a skill needs a weapon in the hand: 装备 on the bag's sword
        Phone.menu(new String[] {"背包"});
        Phone.waitForForm(0x90000001, 5000);
        Object sword = Phone.get(Phone.get(Phone.get(null, "GameContext", "screen"), null, "currentForm"), null, "focusedItem");
        Phone.press(LSK);
        Object menu = Phone.get(sword, null, "listener");
        List<String> labels = Arrays.asList((String[]) Phone.get(menu, null, "labels"));
        // Starts from the menu's current selection, not 0. So it only reaches 装备 when that label
        // is at or below the selection.
        for (int i = ((Byte) Phone.get(menu, null, "selectedIndex")).byteValue(); i < labels.indexOf("装备"); i++) {
            Phone.tap(DOWN);
        }
        Phone.press(LSK);
        waitFor(hero(), "lastDir", 1, 5000);
        close();

        // key 3: 小还丹 from the bag, key 1: 火球术
        int hp = heroInt("hp");
        Phone.press('3');
        // 小还丹 heals 50, capped at 100. For example, 60 goes to 100 and 30 goes to 80.
        waitFor(hero(), "hp", Math.min(100, hp + 50), 5000);
        Phone.press('1');
        // 火球术 costs 10 MP (50 to 40) and takes the fresh wolf from 60 to 25.
        waitFor(hero(), "mp", 40, 5000);
        waitFor(actor("野狼"), "hp", 25, 5000);

        // 技能页 (key 18) set to # in the settings' key editor, then # shows the bar's second page,
        // whose key 1 is 清心散
        Phone.openMenuEntry(0xA6000001);
        Phone.waitForForm(0xA6000001, 5000);
        // Three '#' presses reach the key editor page, and 18 taps down reach entry 18, 技能页.
        for (int i = 0; i < 3; i++) {
            Phone.press('#');
        }
        for (int i = 0; i < 18; i++) {
            Phone.tap(DOWN);
        }
        Phone.tap(FIRE);
        Phone.press('#');
        // '#' already drives the picture quality, so the editor asks before taking it over.
        Phone.waitForBox("已经作用于其他功能上", 5000);
        Phone.press(LSK);
        Phone.press(RSK);
        backToScene();
        // Entry 18 of the key table now holds the value the editor stores for '#'.
        assertEquals(2048, ((int[]) Phone.get(null, "GameContext", "keyValues"))[18]);
        Phone.press('#');
        assertEquals(1, ((Byte) Phone.get(null, "GameScene", "toggleCount")).intValue());
        Phone.press('1');
        // 清心散 on the bar's second page brings MP from 40 back up to 50.
        waitFor(hero(), "mp", 50, 5000);
        Phone.press('#');
        assertEquals(0, ((Byte) Phone.get(null, "GameScene", "toggleCount")).intValue());
        backToScene();
    }

    @Test
    public void a07_skillShortOfMp() throws Exception {
        int mp = heroInt("mp");
        Phone.press('7');
        long end = System.currentTimeMillis() + 3000;
        while (!lastSystemLine().contains("灵力不足")) {
            assertTrue("no warning, last line " + lastSystemLine(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        // The failed key-7 skill must leave the hero's MP untouched.
        assertEquals(mp, heroInt("mp"));
        backToScene();
    }

    /**
     * Mistake: key 5 with the sword on the wolf: its basic attack knocks the wolf down, and on the
     * wolf lying there the next blow would go on into the follow-up, which the hero has not
     * learned, so the basic attack alone strikes.
     */
    @Test
    public void a07a_followUpNotLearned() throws Exception {
        // the wolf left with 25 HP falls to the first blow; 小还丹 (key 3) to full HP before the
        // new one's two blows back
        Phone.press('5');
        long end = System.currentTimeMillis() + 5000;
        while (actor("野狼") == null || actorInt("野狼", "hp") != 60) {
            assertTrue("no new wolf", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        while (heroInt("hp") < 100) {
            int hp = heroInt("hp");
            Phone.press('3');
            waitFor(hero(), "hp", Math.min(100, hp + 50), 5000);
        }
        Object wolf = actor("野狼");
        Phone.press('5');
        waitFor(wolf, "hp", 35, 5000);
        waitFor(wolf, "state", 5, 3000);
        // The time is taken before the press, so any cast time at or after it comes from this
        // blow.
        long second = System.currentTimeMillis();
        Phone.press('5');
        waitFor(wolf, "hp", 10, 5000);
        // The map goes from skill id to last cast time in ms. Its keys are Shorts, so lookups must
        // use Short values, because an Integer key would never match.
        java.util.Hashtable cast = (java.util.Hashtable) Phone.get(hero(), null, "skillCooldowns");
        long basic = 0;
        // Ids 1 to 3 count as the sword's basic attack, and 19 to 72 as follow-ups that must never
        // appear.
        for (short id = 1; id <= 3; id++) {
            basic = Math.max(basic, cast.containsKey(Short.valueOf(id)) ? ((Long) cast.get(Short.valueOf(id))).longValue() : 0);
        }
        assertTrue("no basic attack of the sword in " + cast, basic >= second);
        for (short id = 19; id < 73; id++) {
            assertTrue("follow-up " + id + " cast", !cast.containsKey(Short.valueOf(id)));
        }
        backToScene();
    }

    /** 火球术 (key 1) costs 10 of the hero's 50 MP: the fifth cast, with just its cost left, still goes out. */
    @Test
    public void a07b_skillWithJustItsMp() throws Exception {
        java.util.Hashtable cast = (java.util.Hashtable) Phone.get(hero(), null, "skillCooldowns");
        // mp is the value expected after each cast: 40, 30, 20, 10, then 0. The last cast starts
        // with exactly its cost of 10.
        for (int mp = 40; mp >= 0; mp -= 10) {
            // The wolf strikes back 40, so the hero is healed until above 40 and cannot fall
            // during a cast.
            while (heroInt("hp") <= 40) { // the wolf strikes back 40 on each blow it outlives
                int hp = heroInt("hp");
                Phone.press('3');
                waitFor(hero(), "hp", Math.min(100, hp + 50), 5000);
            }
            long pressed = System.currentTimeMillis();
            Phone.press('1');
            long end = System.currentTimeMillis() + 3000;
            // A cast time at or after the press is what proves the skill went out. MP alone could
            // lag.
            while (lastCast(cast) < pressed) {
                assertTrue("no cast with " + (mp + 10) + " MP, last line " + lastSystemLine(), System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
            waitFor(hero(), "mp", mp, 5000);
            Thread.sleep(1100); // its cooldown
        }
        backToScene();
    }

    static long lastCast(java.util.Hashtable cast) {
        long last = 0;
        // The game thread writes into this Hashtable. Its methods lock the table itself, so
        // holding its monitor keeps them out while the values are iterated.
        synchronized (cast) {
            for (Object time : cast.values()) {
                last = Math.max(last, ((Long) time).longValue());
            }
        }
        return last;
    }

    @Test
    public void a08_j62_serverPopups() throws Exception {
        // an input box: the answer typed into the phone's form goes back with the box's command
        npcOption("问答");
        Phone.waitForBox("三加四", 5000);
        Phone.tap(FIRE);
        Thread.sleep(500);
        Phone.type(new String[] {"7"});
        Phone.command("确定");
        Thread.sleep(300);
        Phone.press(LSK);
        Phone.waitForBox("答对了", 5000);
        Phone.press(LSK);
        // a box of two inputs
        npcOption("留言");
        Phone.waitForBox("留言", 5000);
        Phone.tap(FIRE);
        Thread.sleep(500);
        Phone.type(new String[] {"问好", "老人家好"});
        Phone.command("确定");
        Thread.sleep(300);
        Phone.press(LSK);
        Phone.waitForBox("《问好》：老人家好", 5000);
        Phone.press(LSK);
        Thread.sleep(300);
        // An empty text means no box is left open.
        assertEquals("", Phone.boxText());
        backToScene();
    }

    @Test
    public void a09_j65_serverFormButton() throws Exception {
        // the NPC's portal window: its first button carries a plain action id, then a confirm box
        npcOption("传送");
        Phone.waitForForm(0x00100010, 5000);
        Phone.press(LSK);
        Phone.waitForBox("复活点", 5000);
        Phone.press(LSK);
        // the hero is put there, with no box left (a wait box from the server would time out at once)
        assertEquals("", Phone.boxText());
        // The integer results are 224/3 = 74 for y and 320/3 = 106 for x.
        waitFor(hero(), "pixelY", 112 * 2 / 3, 5000);
        assertEquals("", Phone.boxText());
        assertEquals(160 * 2 / 3, heroInt("pixelX"));
        backToScene();
    }

    @Test
    public void a10_j18_guideArrowsAndWalk() throws Exception {
        // 带路: arrows to the monster, and the hero walks to the tile above it
        npcOption("带路");
        long end = System.currentTimeMillis() + 5000;
        while (!Boolean.TRUE.equals(Phone.get(null, "GameScene", "markersVisible"))) {
            assertTrue("no path arrows", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        assertTrue(((int[][]) Phone.get(null, "GameScene", "markerPositions")).length > 1);
        // Rows are 16 px, so a pixelY of 100 is row 6. The hero must end one row above the wolf
        // and be standing still (state 0).
        int wolfRow = actorInt("野狼", "pixelY") / 16;
        end = System.currentTimeMillis() + 10000;
        while (heroInt("pixelY") / 16 != wolfRow - 1 || heroInt("state") != 0) {
            assertTrue("the hero is at " + heroInt("pixelY"), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        // arrived with the NPC still targeted, the hero talks to it (PlayerCharacter, state 106): its menu opens
        waitForField(actors(), "npcMenu", 5000);
        close();
    }

    @Test
    public void a11_j57_deathAndRevive() throws Exception {
        // the wolf strikes back until the hero falls: 原地复活 here, then 回复活点
        target((String) Phone.get(hero(), null, "name")); // the attack key on the NPC would talk to it
        for (int round = 0; round < 2; round++) {
            long end = System.currentTimeMillis() + 30000;
            // Attacks every 400 ms until the defeat box shows, for up to 30 s in each round.
            while (!Phone.boxText().contains("打败")) {
                assertTrue("the hero still stands, hp " + heroInt("hp"), System.currentTimeMillis() < end);
                Phone.press(FIRE);
                Thread.sleep(400);
            }
            assertEquals(0, heroInt("hp"));
            int y = heroInt("pixelY");
            // Round 0 takes the left soft key, reviving in place. Round 1 takes the right soft
            // key, reviving at the revive point.
            Phone.press(round == 0 ? LSK : RSK);
            waitFor(hero(), "hp", 50, 5000);
            assertEquals(Boolean.FALSE, Phone.get(hero(), null, "frozen"));
            if (round == 0) {
                // Reviving in place may shift the hero by at most 1 px.
                assertTrue("moved from " + y + " to " + heroInt("pixelY"), Math.abs(y - heroInt("pixelY")) <= 1);
            } else {
                // The revive point is the row the 复活点 portal also leads to, y = 74.
                waitFor(hero(), "pixelY", 112 * 2 / 3, 5000);
            }
        }
        backToScene();
    }

    /** The settings' last page (其它设置), from the main menu. */
    static void otherSettings() throws Exception {
        Phone.openMenuEntry(0xA6000001);
        Phone.waitForForm(0xA6000001, 5000);
        // Four '#' presses reach the last page, one more than the key editor needs.
        for (int i = 0; i < 4; i++) {
            Phone.press('#');
        }
    }

    @Test
    public void a12_j58_pkSwitch() throws Exception {
        // the first switch-on asks first; then the server makes the hero red-named
        otherSettings();
        Phone.press(-3);
        Phone.waitForBox("首次开启", 5000);
        Phone.press(LSK);
        Phone.press(RSK);
        // Faction 2 is the value this test takes as red-named.
        waitFor(hero(), "faction", 2, 5000);
        long end = System.currentTimeMillis() + 5000;
        while (!banner().contains("杀戮开关已开启")) {
            assertTrue("no tip, " + banner(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        backToScene();
    }

    @Test
    public void a13_j22_playerMenuDuel() throws Exception {
        // with the PK switch on (the settings show it), the other player can be targeted
        otherSettings();
        Phone.press(RSK);
        backToScene();
        target("路人甲");
        Phone.press(LSK);
        Object menu = waitForField(actors(), "playerMenu", 5000);
        List<String> labels = Arrays.asList((String[]) Phone.get(menu, null, "labels"));
        assertEquals(Arrays.asList("查看", "私聊", "加为好友", "组队邀请", "入帮邀请", "交易", "黑名单", "切磋"), labels);
        // Seven taps down reach 切磋, the eighth label.
        for (int i = 0; i < 7; i++) {
            Phone.tap(DOWN);
        }
        Phone.press(LSK);
        Phone.waitForBox("路人甲接受了你的切磋请求", 5000);
        assertEquals(Boolean.TRUE, Phone.get(null, "GameScene", "countdownActive"));
        // the server walks 路人甲 up beside the hero (the scene runs on once the box is closed)
        int far = distanceToHero("路人甲");
        Phone.press(LSK);
        long end = System.currentTimeMillis() + 8000;
        // 路人甲 has to come at least 5 px closer than it was.
        while (distanceToHero("路人甲") > far - 5) {
            assertTrue("路人甲 stays " + distanceToHero("路人甲") + " away, was " + far + ", hero at " + heroInt("pixelX") + "," + heroInt("pixelY") + ", 路人甲 at " + actorInt("路人甲", "pixelX") + "," + actorInt("路人甲", "pixelY"), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        backToScene();
    }

    @Test
    public void a14_j62_portalToCentre() throws Exception {
        // 传送 to 地图中央: the hero is put at the centre of the map, with no box left
        npcOption("传送");
        Phone.waitForForm(0x00100010, 5000);
        Phone.tap(DOWN);
        Phone.press(LSK);
        Phone.waitForBox("地图中央", 5000);
        Phone.press(LSK);
        Object map = Phone.get(null, "TileMap2D", "instance");
        // The centre is half the map's pixel size, rounded down for odd sizes.
        waitFor(hero(), "pixelX", ((Number) Phone.get(map, null, "pixelWidth")).intValue() / 2, 5000);
        assertEquals(((Number) Phone.get(map, null, "pixelHeight")).intValue() / 2, heroInt("pixelY"));
        assertEquals("", Phone.boxText());
        backToScene();
    }
}
