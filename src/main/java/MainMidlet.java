import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {
    public Display display = null;
    private GameContext gameCanvas = null;

    public MainMidlet() {
    }

    /**
     * The method is called when the application has to be suspended,
     * for example when an incoming call arrives.
     */
    public void pauseApp() {
        // Pause is handled statically by GameContext. This MIDlet keeps no state of its own for
        // it.
        GameContext.pause();
    }

    /**
     * This method is called when the application exits. It notifies the
     * platform that the MIDlet has been destroyed.
     */
    public void destroyApp(boolean unconditional) {
        // Notify that MIDlet has been destroyed
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started.
     * Creates the game canvas if needed, initializes it and makes it current.
     */
    public void startApp() {

        // A new hook is made on every startApp call, including each resume after pauseApp.
        new StartupHook( this );

        // GameCanvas object initialization and reference
        display = Display.getDisplay(this);
        try {

            // The canvas is built only once. Later calls to startApp reuse it and only call init
            // again.
            if (gameCanvas == null)
                gameCanvas = new GameContext(this);

            gameCanvas.init();

            display.setCurrent(gameCanvas);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same start sequence as startApp, without creating the startup hook.
     */
    public void startAppBackup(MainMidlet midlet) {

        display = Display.getDisplay(this);
        try {
            if (gameCanvas == null)
                gameCanvas = new GameContext(this);

            gameCanvas.init();

            display.setCurrent(gameCanvas);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
