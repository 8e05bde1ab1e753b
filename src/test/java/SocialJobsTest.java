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
            Phone.press(-2);
        }
        Phone.press(-5);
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
        Phone.press(-2);
        Phone.press(-5);
        Phone.waitForForm(0x00250002, 5000);
        assertEquals("守卫王城", Phone.get(child(3), null, "text"));

        // 寻路 from the place's menu: the hero walks to the activity's place (330:150 = pixel 220, 100).
        Object hero = Phone.get(null, "PlayerCharacter", "instance");
        Phone.press(-5);
        Phone.press(-5);
        long end = System.currentTimeMillis() + 10000;
        while (((Number) Phone.get(hero, null, "pixelX")).intValue() < 200) {
            assertTrue("the hero does not walk: " + Phone.get(hero, null, "pixelX"), System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        backToGame();
    }

    @Test
    public void j42_nearbyPlayersAndTheirMenu() throws Exception {
        Phone.menu(new String[] {"附近"});
        Phone.waitForForm(0x0003000A, 5000);
        Vector list = rows(3);
        assertEquals(3, list.size());
        assertEquals("路人甲", values(list.elementAt(0)).elementAt(0));

        // 屏蔽 the first: the list comes back without that player.
        Phone.press(-5);
        assertEquals("[寻径, 查看, 私聊, 加为好友, 组队邀请, 屏蔽]", java.util.Arrays.toString(menuOf(child(3))));
        for (int i = 0; i < 5; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
        Thread.sleep(1000);
        list = rows(3);
        assertEquals(2, list.size());
        assertEquals("路人乙", values(list.elementAt(0)).elementAt(0));

        // 加为好友 路人乙: the box tells it.
        Phone.press(-5);
        for (int i = 0; i < 3; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
        assertEquals("你已将路人乙加为好友。", box());

        // 查看 路人乙: the details show the friendship.
        Phone.press(-5);
        Phone.press(-2);
        Phone.press(-5);
        Phone.waitForForm(0x0003000C, 5000);
        assertEquals("是", values(rows(3).elementAt(2)).elementAt(1));
        backToGame();

        // 寻径 to 路人乙 (300, 300 = pixel 200, 200): the hero walks there.
        Phone.menu(new String[] {"附近"});
        Phone.waitForForm(0x0003000A, 5000);
        Object hero = Phone.get(null, "PlayerCharacter", "instance");
        Phone.press(-5);
        Phone.press(-5);
        long end = System.currentTimeMillis() + 15000;
        while (((Number) Phone.get(hero, null, "pixelY")).intValue() < 180) {
            assertTrue("the hero does not walk: " + Phone.get(hero, null, "pixelY"), System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        backToGame();
    }
}
