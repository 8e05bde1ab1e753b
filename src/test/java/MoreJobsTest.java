import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rest of the game (issue 20), against the server stand-ins, as a phone user plays it: the
 * newbie guide of a new role, ... Each test begins and ends on the game scene.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MoreJobsTest {

    @BeforeClass
    public static void enter() throws Exception {
        System.setProperty("standin.newbie", "1");
        Phone.startWithServers();
        Phone.enterGame("morejobs");
    }

    static byte subState() throws Exception {
        return ((Byte) Phone.get(null, "GameContext", "subStateId")).byteValue();
    }

    static void waitForSubState(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (subState() != state) {
            assertTrue("no sub-state " + state + ", still " + subState(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** J47: the new role's guide pages the centre key turns; the last one hands the game back. */
    @Test
    public void j47_newbieGuide() throws Exception {
        waitForSubState(5, 10000);
        Object guide = Phone.get(null, "NewbieGuide", "instance");
        String[] pages = (String[]) Phone.get(guide, null, "pages");
        assertEquals(2, pages.length);
        assertTrue(pages[1].indexOf("\u83dc\u5355") >= 0);
        Thread.sleep(2000);
        Phone.press(-5);
        assertEquals(1, ((Byte) Phone.get(guide, null, "pageIndex")).byteValue());
        Thread.sleep(2000);
        Phone.press(-5);
        waitForSubState(0, 5000);
        assertEquals("GameScene", Phone.scene());
    }
}
