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
        PassportStandIn.main(new String[] {"8080", "127.0.0.1", "9000"});
        Thread server = new Thread() {
            public void run() {
                try {
                    GameServerStandIn.main(new String[] {"9000", "client"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        server.setDaemon(true);
        server.start();

        Phone.start(new String[] {"--propertiesjad", "emulator/game.jad"});
        Phone.waitForScene("MenuScreen", 20000);
        Phone.press(-6);
        Phone.press(-7);
        Phone.press(-5);
        Phone.waitForScene("LoginScreen", 30000);
        Phone.waitForForm(-1610612685, 5000);
        Phone.press(-5);
        Thread.sleep(500);

        // The account field opens the phone's form for account and password.
        Phone.press(-1);
        Phone.press(-1);
        Phone.press(-1);
        Phone.press(-5);
        Thread.sleep(1000);
        Phone.type(new String[] {"tester1", "pass123"});
        Phone.command("\u786e\u5b9a");
        Thread.sleep(1000);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        Phone.waitForScene("GameViewDelegate", 20000);

        // The server list: the stand-in's one server; then the empty role list.
        Thread.sleep(1000);
        Phone.press(-5);
        Thread.sleep(1000);
        Phone.press(-6);
        Phone.waitForForm(-1610612733, 15000);

        // A new role: the creation form, its Create button, and the role list again.
        Phone.press(-6);
        Phone.waitForForm(-1610612714, 15000);
        Thread.sleep(500);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        Phone.waitForForm(-1610612733, 15000);
        Thread.sleep(1000);

        // Enter the game with the new role, past the role-name page.
        Phone.press(-5);
        Thread.sleep(1000);
        Phone.press(-5);
        Phone.waitForForm(-1610612697, 15000);
        Thread.sleep(500);
        Phone.press(-7);
        Phone.waitForScene("GameScene", 20000);
        Thread.sleep(2000);
        Object map = Phone.get(null, "TileMap2D", "instance");
        assertTrue(((Boolean) Phone.get(map, null, "mapReady")).booleanValue());

        // The hero walks on the map with the direction keys.
        Object hero = Phone.get(null, "PlayerCharacter", "instance");
        Object x = Phone.get(hero, null, "pixelX");
        Phone.press(-4);
        Phone.press(-4);
        Phone.press(-4);
        Thread.sleep(1000);
        assertFalse(x.equals(Phone.get(hero, null, "pixelX")));
    }
}
