/*
 * Stand-in for a start-up hook of an outside platform (a vendor SDK that is not part of this
 * project and is served by no registry). MainMidlet.startApp only creates it with the MIDlet;
 * MainMidlet.startAppBackup is the same start without it. It does nothing.
 */
import javax.microedition.midlet.MIDlet;

public class StartupHook {
    public StartupHook(MIDlet midlet) {
    }
}
