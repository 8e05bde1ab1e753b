import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The world's jobs on the game scene (issue 15), against the game server stand-in's world area:
 * the start map's NPC and its talk menu, the other player and the player menu, the main menu, ...
 * Each test begins and ends on the game scene with nothing open.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldJobsTest {

    static final int KEY_0 = 48;
    static final int LSK = -6;
    static final int RSK = -7;
    static final int FIRE = -5;
    static final int DOWN = -2;

    @BeforeClass
    public static void enter() throws Exception {
        Phone.startWithServers();
        Phone.enterGame("worldtester");
    }

    static int subState() throws Exception {
        return ((Byte) Phone.get(null, "GameContext", "subStateId")).intValue();
    }

    static void waitForSubState(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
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
        for (int i = 0; i < 5 && !name.equals(targetName()); i++) {
            Phone.press(KEY_0);
        }
        assertEquals(name, targetName());
    }

    /** Closes what is open with the right soft key (a text being read takes one press more). */
    static void close() throws Exception {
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

    @Test
    public void j21_npcTalkMenuAndItsText() throws Exception {
        target("守城老人");
        Phone.press(LSK);
        Object menu = waitForField(actors(), "npcMenu", 5000);
        List<String> labels = Arrays.asList((String[]) Phone.get(menu, null, "labels"));
        assertEquals("交谈", labels.get(0));
        waitForSubState(3, 2000);

        // 交谈: the talk window, with the NPC's text from the stand-in
        Phone.press(FIRE);
        Phone.waitForForm(0x00100003, 5000);
        Object form = Phone.get(Phone.get(null, "GameContext", "screen"), null, "currentForm");
        Object reader = ((java.util.Vector) Phone.get(form, null, "children")).elementAt(3);
        long end = System.currentTimeMillis() + 5000;
        while (Phone.get(reader, null, "text") == null || !((String) Phone.get(reader, null, "text")).contains("守城")) {
            assertTrue("no NPC text", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        close();
    }

    @Test
    public void j24_mainMenuGridAndSubMenu() throws Exception {
        Phone.press(RSK);
        waitForSubState(2, 3000);
        Object current = Phone.get(null, "ChatScreen", "current");
        assertEquals("菜单选项", Phone.get(current, null, "name"));
        Object[] items = (Object[]) Phone.get(current, null, "items");
        assertEquals(12, items.length);
        assertEquals("背包", Phone.get(items[1], null, "text"));
        assertEquals("退出游戏", Phone.get(items[11], null, "text"));

        // key 5 opens the 社交 page, back returns to the grid, back again leaves it
        Phone.press(48 + 5);
        current = Phone.get(null, "ChatScreen", "current");
        assertEquals("社交", Phone.get(current, null, "name"));
        items = (Object[]) Phone.get(current, null, "items");
        assertEquals("邮件", Phone.get(items[3], null, "text"));
        Phone.press(RSK);
        assertEquals("菜单选项", Phone.get(Phone.get(null, "ChatScreen", "current"), null, "name"));
        Phone.press(RSK);
        backToScene();
    }
}
