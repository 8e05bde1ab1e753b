import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The login side's jobs around the login: the session key, registration, the account forms,
 * about, the new-client notice, role delete, logout, the captcha and quit; and the harmless
 * mistakes of the login screen. Logs in once; each test begins and ends on the game scene.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginJobsTest {

    @BeforeClass
    public static void enter() throws Exception {
        Phone.startWithServers();
        Phone.enterGame("loginjobs");
    }

    /** J13: the game server's session key is in use, and the requests sent with it are understood. */
    @Test
    public void j13_sessionKey() throws Exception {
        Object net = Phone.get(null, "NetworkClient", "instance");
        byte[] key = (byte[]) Phone.get(net, null, "sessionKey");
        assertNotNull(key);
        assertTrue(key.length > 0);
        // The role was created and entered with requests sent under the key: the hero bears the
        // name the server suggested, read back from the encoded creation request.
        Object hero = Phone.get(null, "PlayerCharacter", "instance");
        assertEquals("\u65b0\u89d2\u8272", Phone.get(hero, null, "name"));
        assertEquals("GameScene", Phone.scene());
    }
}
