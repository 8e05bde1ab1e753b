import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The login screen's settings item opens the font setting; choosing the second option and going
 * back turns the 12-pixel bitmap font off, the first option turns it on again.
 */
public class FontSettingTest {

    private static boolean bitmapFont() throws Exception {
        return ((Boolean) Phone.get(null, "GameContext", "useBitmapFont")).booleanValue();
    }

    @Test
    public void fontChoiceSwitchesTheBitmapFont() throws Exception {
        Phone.start(new String[0]);
        Phone.waitForScene("MenuScreen", 20000);
        Phone.press(-6);
        Phone.press(-7);
        Phone.press(-5);
        Phone.waitForScene("LoginScreen", 30000);
        Phone.waitForForm(-1610612685, 5000);
        Phone.press(-5);
        // The bitmap font is on before any choice is made.
        assertTrue(bitmapFont());

        Phone.press(-2);
        Phone.press(-5);
        Phone.waitForForm(-1610612718, 5000);
        // -4 picks the second option (off) and -3 below goes back to the first; the right soft key
        // (-7) leaves and applies the choice.
        Phone.press(-4);
        Phone.press(-7);
        Phone.waitForForm(-1610612735, 5000);
        assertFalse(bitmapFont());

        Phone.press(-5);
        Phone.waitForForm(-1610612718, 5000);
        Phone.press(-3);
        Phone.press(-7);
        Phone.waitForForm(-1610612735, 5000);
        assertTrue(bitmapFont());
    }
}
