import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Items and skills, against the game server stand-in: the bag and its item menus, item-on-item
 * use, the character panel, forging, gem composition, the skill tree and hotkeys, gathering.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemJobsTest {

    @BeforeClass
    public static void enter() throws Exception {
        Phone.startWithServers();
        Phone.enterGame("itemtester");
    }

    static Object form() throws Exception {
        return Phone.get(Phone.get(null, "GameContext", "screen"), null, "currentForm");
    }

    static Object child(int i) throws Exception {
        return ((java.util.Vector) Phone.get(form(), null, "children")).elementAt(i);
    }

    /** Leaves the open windows with the right soft key, back to the game scene. */
    static void backToScene() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (Phone.formType() != 0 || ((Byte) Phone.get(null, "GameContext", "subStateId")).byteValue() != 0) {
            assertTrue("still in a window", System.currentTimeMillis() < end);
            Phone.press(-7);
        }
    }

    @Test
    public void j26_bag() throws Exception {
        Phone.menu(new String[] {"背包"});
        Phone.waitForForm(0x90000001, 5000);
        Object grid = child(3);
        String[][] names = (String[][]) Phone.get(grid, null, "itemNames");
        assertEquals("青铜剑", names[0][0]);
        assertEquals("小还丹", names[1][0]);
        backToScene();
    }
}
