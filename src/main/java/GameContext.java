import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas: it owns the frame thread, the current scene, the three-level state
 * (scene / state / sub-state), the key and pointer input, the fonts and the screen size.
 * The other classes reach it through the static self-reference {@link #screen}.
 */
public class GameContext extends Canvas implements Runnable {

    /** The canvas itself. */
    public static GameContext screen;
    public static MainMidlet midlet;

    // ---- screen and fonts ----
    public static short screenWidth;
    public static short screenHeight;
    /** Width the anti-tamper checks compare with the pictograph. */
    public static int canvasWidth;
    public static Font font;
    public static short fontHeight;
    public static short lineHeight;
    public static short charWidth;
    /** Text is drawn with the 12-px glyph font of /x1font.dat instead of {@link #font}. */
    public static boolean useBitmapFont;
    public static Image pictograph;

    // ---- frames ----
    public static int frameTick;
    public static int frameDelta;
    public static long clock;
    public static boolean speedCheckDisabled;
    private static final int FRAME_MILLIS = 90;
    private Thread thread;
    private static boolean paused;

    /** A request is out and its reply has not been handled yet. */
    public static boolean waitingReply;

    // ---- state machine ----
    /** The current scene. */
    public static Paintable scene;
    private static byte sceneId;
    private static byte gameState;
    private static byte subStateId;
    public static byte previousSubState;

    // ---- keys and pointer ----
    private static int keysPressed;
    private static int keysHeld;
    private static int keysReleased;
    /** The key bit of the last key pressed. */
    public static int pendingKeyCode;
    /** The raw key code of the last key pressed. */
    public static int lastRawKey;
    /** Raw codes of the left and right soft keys, record "xkeysoft"; null for the defaults. */
    public static int[] softKeyCodes;
    public static String[] keyNames = new String[3];
    public static int pointerX;
    public static int pointerY;

    public GameContext(MainMidlet m) {
        midlet = m;
        screen = this;
        setFullScreenMode(true);
        screenWidth = (short) getWidth();
        screenHeight = (short) getHeight();
        canvasWidth = screenWidth;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = (short) font.getHeight();
        lineHeight = fontHeight;
        charWidth = (short) font.charWidth('\u4e2d');
        loadNetSettings();
    }

    /** Called on every startApp: the first call builds the first scene and starts the frame thread. */
    public void init() {
        paused = false;
        if (thread != null) {
            return;
        }
        setScene((byte) 1);
        thread = new Thread(this);
        thread.start();
    }

    public static void pause() {
        paused = true;
        resetKeys();
    }

    protected void showNotify() {
        paused = false;
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (true) {
            long start = System.currentTimeMillis();
            frameDelta = (int) (start - last);
            last = start;
            clock += frameDelta;
            if (!paused) {
                frameTick++;
                try {
                    if (scene != null) {
                        scene.update();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                repaint();
                serviceRepaints();
            }
            long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        if (scene != null) {
            scene.paint(g);
        }
    }

    // ---- the three-level state ----

    /** Sets the top-level scene and builds its screen. */
    public static void setScene(byte id) {
        sceneId = id;
        switch (id) {
        case 1:
            scene = new SplashScreen();
            break;
        case 2:
            scene = new StartupScreen();
            break;
        case 3:
            scene = new LoginScreen();
            break;
        case 5:
            scene = new GameScene();
            break;
        case 7:
            scene = new SoundPrompt();
            break;
        }
    }

    public static byte getScene() {
        return sceneId;
    }

    public static byte getState() {
        return gameState;
    }

    public static void setState(byte state) {
        gameState = state;
    }

    public static byte getSubState() {
        return subStateId;
    }

    public static void setSubState(byte state) {
        previousSubState = subStateId;
        subStateId = state;
    }

    // ---- keys ----

    /** True when a key of the mask was pressed and has not been cleared. */
    public static boolean isKeyPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    /** True while a key of the mask is held down. */
    public static boolean isKeyHeld(int mask) {
        return (keysHeld & mask) != 0;
    }

    /** True when a key of the mask was released and has not been cleared. */
    public static boolean isKeyReleased(int mask) {
        return (keysReleased & mask) != 0;
    }

    public static void resetKeys() {
        keysPressed = 0;
        keysReleased = 0;
        pendingKeyCode = 0;
    }

    /** Acts as if the keys of the mask had been pressed. */
    public static void addEvent(int mask) {
        keysPressed |= mask;
    }

    /** Maps a raw key code to the game's key bit. */
    private int keyBit(int code) {
        int left = softKeyCodes != null && softKeyCodes.length > 0 && softKeyCodes[0] != 0 ? softKeyCodes[0] : -6;
        int right = softKeyCodes != null && softKeyCodes.length > 1 && softKeyCodes[1] != 0 ? softKeyCodes[1] : -7;
        if (code == left || code == -21) {
            return 131072;
        }
        if (code == right || code == -22) {
            return 262144;
        }
        if (code >= KEY_NUM0 && code <= KEY_NUM9) {
            return 1 << (code - KEY_NUM0);
        }
        if (code == KEY_STAR) {
            return 1024;
        }
        if (code == KEY_POUND) {
            return 2048;
        }
        int action = 0;
        try {
            action = getGameAction(code);
        } catch (Exception e) {
        }
        switch (action) {
        case UP:
            return 4096;
        case DOWN:
            return 8192;
        case LEFT:
            return 16384;
        case RIGHT:
            return 32768;
        case FIRE:
            return 65536;
        }
        return 0;
    }

    protected void keyPressed(int code) {
        lastRawKey = code;
        int bit = keyBit(code);
        keysPressed |= bit;
        keysHeld |= bit;
        pendingKeyCode = bit;
    }

    protected void keyRepeated(int code) {
        keysPressed |= keyBit(code);
    }

    protected void keyReleased(int code) {
        int bit = keyBit(code);
        keysHeld &= ~bit;
        keysReleased |= bit;
    }

    protected void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        keysPressed |= 0x10000000;
        keysHeld |= 0x10000000;
    }

    protected void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    protected void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        keysHeld &= ~0x10000000;
        keysReleased |= 0x10000000;
    }

    /** True when the pointer lies inside the rectangle. */
    public static boolean inRect(int x, int y, int w, int h) {
        return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }

    // ---- members added for the form framework (issue 3) ----

    // ---- members added for the widgets (issue 4) ----
    /** The form shown now and receiving input (null when no form is open). */
    public UiForm currentForm;
    /** The tab pages of the current tabbed window; page 0 keeps the selected tab in foldedIndex. */
    public Vector formStack = new Vector();
    /** Back-navigation history: int[]{formType, id}, a UiForm, a Vector copy of formStack, or a Byte page. */
    public Vector formHistory = new Vector();
    /** The item or skill tip bubble drawn over the current form. */
    public SpeechBubble tooltip;
    /** A form drawn behind the current form (the previous form kept visible). */
    public UiForm background;
    /** The background form was painted this frame. */
    public boolean popupShown;
    /** Mode of the login screen: 0 the main login menu, 1 a sub form shown full screen. */
    public byte screenMode;
    /** The role slot chosen for character creation. */
    public short selectedRole;
    /** Killing mode has never been switched on yet (its first-time warning is pending). */
    public boolean hasSlaughter;

    /** Closes the whole UI; in the play state the game leaves the form sub-screen. */
    public void closeAll() {
        currentForm = null;
        formStack.removeAllElements();
        formHistory.removeAllElements();
        tooltip = null;
        background = null;
        if (getState() == 0 && getSubState() != 0) {
            setSubState((byte) 0);
        }
    }

    /** The "exit" item of the login menu: leaves the game. */
    public void flushScreen() {
        midlet.notifyDestroyed();
    }

    // ---- members added for the dialogs and menus (issue 5) ----

    // ---- members added for the network and login side (issue 6) ----
    /** Game server of the socket connection; set from the chosen server-list row. */
    public static String host = "";
    /** Port of the game server, digits only (it goes into "socket://host:port"). */
    public static String port = "";
    /** The "payload=" value of the chosen server-list row, sent in the game-login packet. */
    public static String serverPayload = "";
    /** Bytes written raw right after the socket opens, before the first frame. */
    public static String clientTag = "";
    /** Passport (HTTP login) host, used when useCustomHost is set; else GameData.serverHosts. */
    public static String loginHost = "";
    /** Path prefix that the passport requests (clogin?..., cregist?...) are appended to. */
    public static String loginPath = "/";
    /** Path of the first (probe) request through the WAP gateway in network mode 1. */
    public static String probePath = "/";
    /** Requests go to loginHost only: no rotation through GameData.serverHosts. */
    public static boolean useCustomHost;
    /** 1 = WAP (through the carrier's gateway), 2 = NET (direct); record "xnetMode". */
    public static byte netMode = 2;
    /** Distribution-channel tag, sent as "from=". */
    public static String fromTag = "";
    /** JAR name, sent as "jar=". */
    public static String jarName = "";
    /** Packed a.b.c.d client version. */
    public static int clientVersion;
    /** Saved account and password per login type (index GameData.flagB; 4 = own account). */
    public static String[] userNames = {"", "", "", "", ""};
    public static String[] passwords = {"", "", "", "", ""};
    /** Server time from the role-list phase (0x80010008). */
    public static long serverTime;
    /** Set when the role list has arrived. */
    public static boolean loginDone;
    /** The login screen clears this at the start of each paint. */
    public static boolean fullRepaint;
    /** A recharge or update notice form is on screen (RechargeNotice). */
    public static boolean noticeShown;

    /** Records that hold the saved account and password of each login type. */
    private static final String[] ACCOUNT_RECORDS = {"lelepasswprd", "danglepasswprd", "game9numpasswuord", "game9accountpasswuord", "acandpsw"};

    /**
     * Reads the network and passport settings from the MIDlet's application properties (JAD or
     * manifest) and the saved accounts and network mode from the record store.
     */
    static void loadNetSettings() {
        host = appProperty("Game-Server-Host", host);
        port = appProperty("Game-Server-Port", port);
        clientTag = appProperty("Game-Client-Tag", clientTag);
        loginHost = appProperty("Game-Login-Host", loginHost);
        loginPath = appProperty("Game-Login-Path", loginPath);
        probePath = appProperty("Game-Probe-Path", loginPath);
        useCustomHost = !"false".equals(appProperty("Game-Custom-Host", loginHost.length() > 0 ? "true" : "false"));
        fromTag = appProperty("Game-From", fromTag);
        jarName = appProperty("Game-Jar-Name", jarName);
        String version = appProperty("Game-Client-Version", "1.0.0.0");
        int packed = 0;
        int part = 0;
        for (int i = 0; i <= version.length(); i++) {
            if (i == version.length() || version.charAt(i) == '.') {
                packed = (packed << 8) | (part & 0xFF);
                part = 0;
            } else if (version.charAt(i) >= '0' && version.charAt(i) <= '9') {
                part = part * 10 + (version.charAt(i) - '0');
            }
        }
        clientVersion = packed;
        try {
            netMode = (byte) Integer.parseInt(appProperty("Game-Net-Mode", String.valueOf(netMode)));
        } catch (NumberFormatException e) {
        }
        byte[] mode = Draw.loadBytes("xnetMode", 1);
        if (mode != null) {
            netMode = mode[0] == 0 ? 1 : mode[0];
        }
        for (int i = 0; i < ACCOUNT_RECORDS.length; i++) {
            String[] saved = Draw.loadStrings(ACCOUNT_RECORDS[i], 2);
            if (saved != null) {
                userNames[i] = saved[0];
                passwords[i] = saved[1];
            }
        }
    }

    private static String appProperty(String name, String fallback) {
        String value = midlet == null ? null : midlet.getAppProperty(name);
        return value == null ? fallback : value.trim();
    }

    /** The handset platform name, sent as "phoneType=". */
    public static String getPhoneType() {
        String platform = System.getProperty("microedition.platform");
        return platform == null ? "" : platform;
    }

    /** The handset IMEI where the platform tells it, sent as "imei=". */
    public String getImei() {
        String imei = System.getProperty("com.nokia.IMEI");
        if (imei == null) {
            imei = System.getProperty("phone.imei");
        }
        return imei == null ? "" : imei;
    }

    // ---- members added for the world screen (issue 7) ----

    // ---- members added for the actors (issue 8) ----

    // ---- members added for the item side (issue 9) ----

    // ---- members added for the feature controllers (issue 10) ----

    // ---- members added for the start-up screens (issue 2) ----
}
