import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Logging in and entering the game, against the server stand-ins on this machine: the account
 * and password typed into the phone's form, the passport login, the server list, the role list,
 * a new role, the game scene with the map the server names, and the first steps on it.
 */
public class LoginTest {

    @Test
    public void loginCreatesARoleAndEntersTheGame() throws Exception {
        Phone.startWithServers();
        Phone.enterGame("tester1");
        // The map reports ready only once the map the server named has loaded, so this fails if
        // the scene came up without it.
        Object map = Phone.get(null, "TileMap2D", "instance");
        assertTrue(((Boolean) Phone.get(map, null, "mapReady")).booleanValue());

        // The hero walks on the map with the direction keys.
        Object hero = Phone.get(null, "PlayerCharacter", "instance");
        Object x = Phone.get(hero, null, "pixelX");
        Phone.press(-4);
        Phone.press(-4);
        Phone.press(-4);
        // The hero moves over later ticks, so the position is read again only after a second; x is
        // the boxed value from before the presses.
        Thread.sleep(1000);
        assertFalse(x.equals(Phone.get(hero, null, "pixelX")));
    }
}
