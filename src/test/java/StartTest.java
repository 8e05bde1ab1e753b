import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet starts in MicroEmulator, headless, as a phone starts it, and goes through the splash
 * logos, the soft-key set-up (three keys pressed), the sound prompt (left to run out), the loading
 * screen, the first run's network choice and the login screen, whose form then takes the down key.
 */
public class StartTest {

    private static ClassLoader game;

    private static Object get(Object owner, String cls, String name) throws Exception {
        Class c = owner != null ? owner.getClass() : game.loadClass(cls);
        while (true) {
            try {
                java.lang.reflect.Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    private static String sceneName() throws Exception {
        Object scene = get(null, "GameContext", "scene");
        return scene == null ? "" : scene.getClass().getName();
    }

    private static void waitForScene(String name, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!sceneName().equals(name)) {
            assertTrue("no " + name + ", still " + sceneName(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    private static void press(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Thread.sleep(250);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Thread.sleep(250);
    }

    @Test
    public void startReachesTheLoginScreen() throws Exception {
        Headless.main(new String[] {"--device", "game/device.xml", "--rms", "memory",
                "--appclasspath", "target/classes", "MainMidlet"});
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) {
            Thread.sleep(100);
        }
        game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();

        waitForScene("MenuScreen", 20000);
        press(-6);
        press(-7);
        press(-5);
        waitForScene("SoundPrompt", 5000);
        waitForScene("StartupScreen", 10000);
        waitForScene("LoginScreen", 20000);

        // A first run asks for the network first; select keeps the choice and shows the login form.
        Object screen = get(null, "GameContext", "screen");
        assertEquals(-1610612685, ((Integer) get(get(screen, null, "currentForm"), null, "formType")).intValue());
        press(-5);
        Object form = get(screen, null, "currentForm");
        assertEquals(-1610612735, ((Integer) get(form, null, "formType")).intValue());
        assertEquals(10, ((Vector) get(form, null, "children")).size());
        Object focused = get(form, null, "focusedItem");
        press(-2);
        assertNotSame(focused, get(form, null, "focusedItem"));
    }
}
