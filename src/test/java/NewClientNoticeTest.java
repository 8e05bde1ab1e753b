import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.junit.Test;

/**
 * The last step of LoginJobsTest.j14_newClientNotice, in a class of its own as it ends the MIDlet: the newer client's notice and its
 * 确定, which hands the download address to the phone (MicroEmulator reports the platform request
 * as a message) and ends the MIDlet.
 */
public class NewClientNoticeTest {

    @Test
    public void j14_noticeOpensTheAddressAndEnds() throws Exception {
        // A Vector, as the listener is called from the emulator's side while this thread reads the
        // list.
        final Vector requests = new Vector();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable thrown) {
                requests.addElement(text);
            }
        });
        Phone.startWithServers(new String[] {"1.0.2.0"});
        Phone.sendLogin("noticejob", "pass123");
        Phone.waitForScene("GameViewDelegate", 20000);
        Phone.waitForBox("\u65b0\u7248\u672c\u5ba2\u6237\u7aef", 5000);
        Phone.press(-6);
        Thread.sleep(500);
        assertEquals("\u65b0\u7248\u5ba2\u6237\u7aef\u4e0b\u8f7d", ((javax.microedition.lcdui.Form) Phone.current()).getTitle());
        Phone.command("\u786e\u5b9a");
        long end = System.currentTimeMillis() + 5000;
        // Both must hold: the MIDlet has left MainMidlet and the platform request has been
        // reported. This is polled every 100 ms for up to 5 s.
        while (MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MainMidlet") || requests.isEmpty()) {
            assertTrue("the MIDlet still runs, requests " + requests, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        assertEquals("[MIDlet requests that the device handle the following URL: http://127.0.0.1/client/1.0.2.0/game.jad]", requests.toString());
    }
}
