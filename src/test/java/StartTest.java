import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.Vector;

import org.junit.Test;

/**
 * The MIDlet starts in MicroEmulator, headless, as a phone starts it, and goes through the splash
 * logos, the soft-key set-up (three keys pressed), the sound prompt (left to run out), the loading
 * screen, the first run's network choice and the login screen, whose form then takes the down key.
 */
public class StartTest {

    @Test
    public void startReachesTheLoginScreen() throws Exception {
        Phone.start(new String[0]);
        Phone.waitForScene("MenuScreen", 20000);
        // The soft-key set-up takes three keys: left soft key (-6), right soft key (-7), then
        // select (-5). The sound prompt that follows is left to time out.
        Phone.press(-6);
        Phone.press(-7);
        Phone.press(-5);
        Phone.waitForScene("SoundPrompt", 5000);
        Phone.waitForScene("StartupScreen", 10000);
        Phone.waitForScene("LoginScreen", 20000);

        // A first run asks for the network first; select keeps the choice and shows the login form.
        Phone.waitForForm(-1610612685, 5000);
        Phone.press(-5);
        assertEquals(-1610612735, Phone.formType());
        Object form = Phone.get(Phone.get(null, "GameContext", "screen"), null, "currentForm");
        assertEquals(10, ((Vector) Phone.get(form, null, "children")).size());
        Object focused = Phone.get(form, null, "focusedItem");
        // -2 is down. The form must hand its focus to another item, so the focused object changes.
        Phone.press(-2);
        assertNotSame(focused, Phone.get(form, null, "focusedItem"));
    }
}
