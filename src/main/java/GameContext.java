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
    /** The HUD clock, in ms of the day's time: the server's time (0x80010008), run on frame by frame. */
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
    private static byte inGameState;
    private static byte subStateId;
    public static byte previousSubState;

    // ---- keys and pointer ----
    private static int keysPressed;
    private static int keysHeld;
    private static int keysReleased;
    /** Presses, releases and the last pressed key bit that arrived since the frame began. */
    private static int keysQueued;
    private static int releasesQueued;
    private static int keyCodeQueued;
    /** Keys whose press a box, a form or a menu took: not held nor released for the hero until pressed again. */
    private static int keysTaken;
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
        // Every other name of the canvas is set before anything can reach the canvas through one
        // of them.
        ui = uiState = gameState = canvas = instance = screenManager = activeScreen = this;
        formState = this_ = parentForm = navigator = gameCanvas = context = game = mainCanvas = this;
        // Full-screen mode is switched on first so that the size read below is the size after the
        // switch.
        setFullScreenMode(true);
        screenWidth = (short) getWidth();
        screenHeight = (short) getHeight();
        canvasWidth = screenWidth;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = (short) font.getHeight();
        lineHeight = fontHeight;
        // The width of one CJK ideograph is used as the width of one character.
        charWidth = (short) font.charWidth('\u4e2d');
        // This reads application properties through midlet, which is set above.
        loadNetSettings();
    }

    /**
     * Called on every startApp. The first call loads the saved settings that nothing else loads
     * at start-up (the code's own defaults stay where a record is absent), builds the first scene
     * and starts the frame thread; later calls only resume.
     */
    public void init() {
        // Every call resumes the frames; only the first call gets past the thread check.
        paused = false;
        if (thread != null) {
            return;
        }
        // "font": 0 turns the bitmap font on (AccountMenu.toggleFont); with no record the
        // settings page shows 0 as well.
        byte[] saved = Draw.loadBytes("font", 1);
        // A missing record counts as 0, so the bitmap font is on by default. If the glyph table
        // fails to load, the system font stays.
        if (saved == null || saved[0] == 0) {
            try {
                GlyphCache.loadGlyphTable("/x1font.dat");
                useBitmapFont = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // "showChat": option 0 shows the chat strip.
        saved = Draw.loadBytes("showChat", 1);
        if (saved != null) {
            // With no record, the chat strip keeps its initial value (shown).
            showChat = saved[0] == 0;
        }
        short[] flags = Draw.loadShorts("showsetup", 1);
        if (flags != null) {
            setupFlags = flags[0];
        }
        // Applies setupFlags to the four name and HP switches, whether or not a record was found.
        saveSetup();
        saved = Draw.loadBytes("platform", 1);
        if (saved != null) {
            GameData.flagA = saved[0];
        }
        int[] index = Draw.loadInts("serverlistindex", 1);
        if (index != null) {
            LoginController.serverIndex = index[0];
        }
        // The first scene exists before the thread starts, so the first frame has something to
        // update.
        setScene((byte) 1);
        thread = new Thread(this);
        thread.start();
    }

    /** Stops the frames until the canvas is shown again or startApp runs; no key stays held. */
    public static void pause() {
        paused = true;
        // Only the frame's presses and releases are cleared. keysQueued is kept, so presses queued
        // while paused reach the first resumed frame.
        keysHeld = 0;
        resetKeys();
    }

    protected void showNotify() {
        paused = false;
    }

    /** A phone form or box shown over the canvas takes the keys' releases: none stays held. */
    protected void hideNotify() {
        synchronized (GameContext.class) {
            keysHeld = 0;
        }
    }

    /**
     * The frame loop. Each frame takes at least FRAME_MILLIS: ChatOverlay stops the game when
     * the early frames come faster than 89 ms.
     */
    public void run() {
        // last starts at the loop's start, so the first frameDelta is about 0.
        long last = System.currentTimeMillis();
        while (true) {
            long start = System.currentTimeMillis();
            frameDelta = (int) (start - last);
            last = start;
            // The clock runs on while paused too.
            clock += frameDelta;
            if (!paused) {
                frameTick++;
                // Input that arrived since the last frame is seen by this frame's update.
                synchronized (GameContext.class) {
                    keysPressed |= keysQueued;
                    keysReleased |= releasesQueued;
                    keysQueued = 0;
                    releasesQueued = 0;
                    if (keyCodeQueued != 0) {
                        // resetKeys zeroes pendingKeyCode at every frame end. It is non-zero only
                        // in the frame after a press and holds the last key bit pressed.
                        pendingKeyCode = keyCodeQueued;
                        keyCodeQueued = 0;
                    }
                }
                try {
                    // Network work runs before the update, so what is handled here is seen in the
                    // same frame. Errors are printed and the loop goes on.
                    NetworkClient.getInstance().flushOutgoing();
                    NetworkClient.getInstance().processIncoming();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                synchronized (GameContext.class) {
                    // A message box, or the game's form, menu or chat (sub-states 1-4), takes this frame's presses;
                    // the guide's box (sub-state 5) takes the centre key only, and the arrows still walk.
                    if (screen.messageBox != null || subStateId >= 1 && subStateId <= 4) {
                        // A taken bit stays set until that key is pressed again (keyPressed clears
                        // it). Until then, the hero sees the key neither held nor released.
                        keysTaken |= keysPressed;
                    } else if (subStateId == 5) {
                        // 65536 is the FIRE bit.
                        keysTaken |= keysPressed & 65536;
                    }
                }
                try {
                    // An open message box takes the input; the scene waits behind it.
                    if (screen.messageBox != null) {
                        screen.messageBox.update();
                    } else if (scene != null) {
                        scene.update();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Presses and releases last one frame: they are cleared after the update, before
                // the paint.
                resetKeys();
                repaint();
                // serviceRepaints waits for paint, so painting never overlaps the next update.
                serviceRepaints();
            }
            long now;
            // Sleeps until at least FRAME_MILLIS after the frame began; the loop covers a sleep
            // that ends early or is interrupted. A frame that already took longer does not sleep.
            while ((now = System.currentTimeMillis()) - start < FRAME_MILLIS) {
                try {
                    Thread.sleep(FRAME_MILLIS - (now - start));
                } catch (InterruptedException e) {
                }
            }
        }
    }

    protected void paint(Graphics g) {
        // The clip is set again before the box because the scene may leave a narrower one.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        if (scene != null) {
            scene.paint(g);
        }
        if (messageBox != null) {
            g.setClip(0, 0, screenWidth, screenHeight);
            messageBox.paint(g);
        }
    }

    // ---- the three-level state ----

    /**
     * Sets the top-level scene and builds its screen: 1 the logos, 7 the soft-key set-up when
     * no "xkeysoft" record was found and else the sound prompt, 2 the resource loading (the sound
     * prompt first when it comes from the soft-key set-up), 3 the login screen, 4 the server list
     * (the current form shown full screen), 5 the game.
     */
    public static void setScene(byte id) {
        // Set first because case 2 may change it to 7.
        sceneId = id;
        // Keys pressed on the old scene do not reach the new one.
        resetKeys();
        lastRawKey = 0;
        // Any other id is stored, but the old scene stays.
        switch (id) {
        case 1:
            scene = new SplashScreen();
            break;
        case 2:
            // When coming from the soft-key set-up (a MenuScreen), the sound prompt is shown and
            // the id stays 7. A later setScene(2), made when the scene is no longer a MenuScreen,
            // builds the StartupScreen.
            if (scene instanceof MenuScreen) {
                sceneId = 7;
                scene = new SoundPrompt();
            } else {
                scene = new StartupScreen();
            }
            break;
        case 3:
            scene = new LoginScreen();
            break;
        case 4:
            scene = new GameViewDelegate();
            break;
        case 5:
            scene = new GameScene();
            break;
        case 7:
            if (softKeyCodes == null) {
                scene = new MenuScreen();
            } else {
                scene = new SoundPrompt();
            }
            break;
        }
    }

    public static byte getScene() {
        return sceneId;
    }

    public static byte getState() {
        return inGameState;
    }

    public static void setState(byte state) {
        inGameState = state;
    }

    public static byte getSubState() {
        return subStateId;
    }

    public static void setSubState(byte state) {
        // previousSubState is overwritten even when the state does not change.
        previousSubState = subStateId;
        subStateId = state;
    }

    // ---- keys ----

    /** True when a key of the mask was pressed and has not been cleared. */
    public static boolean isKeyPressed(int mask) {
        // Presses are not masked by keysTaken, so the box or form that took a press still sees it.
        return (keysPressed & mask) != 0;
    }

    /** True while a key of the mask is held down, but for a key whose press was taken (keysTaken). */
    public static boolean isKeyHeld(int mask) {
        return (keysHeld & ~keysTaken & mask) != 0;
    }

    /** True when a key of the mask was released and has not been cleared, but for a taken key. */
    public static boolean isKeyReleased(int mask) {
        return (keysReleased & ~keysTaken & mask) != 0;
    }

    public static void resetKeys() {
        keysPressed = 0;
        keysReleased = 0;
        // pendingKeyCode is cleared with the presses, so it lasts only one frame.
        pendingKeyCode = 0;
    }

    /** Acts as if the keys of the mask had been pressed. */
    public static void addEvent(int mask) {
        // The press is not queued. It is seen by code that runs later in the same frame and is
        // cleared at that frame's end.
        keysPressed |= mask;
    }

    /** Maps a raw key code to the game's key bit. */
    private int keyBit(int code) {
        // The left soft key is the saved code, else -6, and -21 is accepted as well. The right one
        // is the saved code, else -7, plus -22.
        int left = softKeyCodes != null && softKeyCodes.length > 0 && softKeyCodes[0] != 0 ? softKeyCodes[0] : -6;
        int right = softKeyCodes != null && softKeyCodes.length > 1 && softKeyCodes[1] != 0 ? softKeyCodes[1] : -7;
        if (code == left || code == -21) {
            // Bit layout: bit n for digit n, 10 star, 11 pound, 12-15 up, down, left, right, 16
            // fire, 17 left soft and 18 right soft; keyLabels follows it. The pointer uses bit 28.
            return 131072;
        }
        if (code == right || code == -22) {
            return 262144;
        }
        // Soft keys are tested first, so a soft key saved under a digit's code acts as the soft
        // key.
        if (code >= KEY_NUM0 && code <= KEY_NUM9) {
            // KEY_NUM0..KEY_NUM9 are 48..57, so key '7' gives 1 << 7 = 128.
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
            // getGameAction throws for a code with no meaning; such a key maps to 0.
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
        // An unmapped key gives no bit, so it changes no key state.
        return 0;
    }

    protected void keyPressed(int code) {
        // The raw code is kept even for keys with no bit.
        lastRawKey = code;
        int bit = keyBit(code);
        synchronized (GameContext.class) {
            keysQueued |= bit;
            keysHeld |= bit;
            // A fresh press lets the hero see the key held again.
            keysTaken &= ~bit;
            // The last press before the frame begins wins.
            keyCodeQueued = bit;
        }
    }

    /**
     * A repeat counts as a press, for the key editors too (keyCodeQueued): MicroEmulator's window
     * releases a key typed with shift under another code (# is pressed as 35 and released as 51),
     * so it holds that key and sends every later press of it as a repeat.
     */
    protected void keyRepeated(int code) {
        // Unlike keyPressed, a repeat leaves keysHeld and keysTaken alone.
        int bit = keyBit(code);
        synchronized (GameContext.class) {
            keysQueued |= bit;
            keyCodeQueued = bit;
        }
    }

    protected void keyReleased(int code) {
        int bit = keyBit(code);
        synchronized (GameContext.class) {
            // keysHeld drops at once while the release is queued. A press and release inside one
            // frame reach the update as both, with no hold.
            keysHeld &= ~bit;
            releasesQueued |= bit;
        }
    }

    protected void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        synchronized (GameContext.class) {
            // The pointer is handled as one more key, on a bit of its own.
            keysQueued |= 0x10000000;
            keysHeld |= 0x10000000;
            keysTaken &= ~0x10000000;
        }
    }

    protected void pointerDragged(int x, int y) {
        pointerX = x;
        // Dragging only moves the point; the held state does not change.
        pointerY = y;
    }

    protected void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        synchronized (GameContext.class) {
            keysHeld &= ~0x10000000;
            releasesQueued |= 0x10000000;
        }
    }

    /** True when the pointer lies inside the rectangle. */
    public static boolean inRect(int x, int y, int w, int h) {
        // The rectangle is half-open, so w or h of 0 never matches. It tests the last pointer
        // position, whether or not the pointer is down.
        return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }

    // ---- used by the form framework ----
    /** Display name of each key bit, indexed by the bit number (see keyBit): 0-9, *, #, arrows, fire, soft keys. */
    public static String[] keyLabels = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#",
            "上", "下", "左", "右", "中", "左软键", "右软键"};
    /** Cleared when a form closes (or is painted) while the tooltip is up. */
    public boolean reloadFlag;
    /** Set when the font option changes, so the text is laid out again. */
    public boolean dirtyFlag;
    /** A request object dropped at every form close unless keepRequest is set. */
    public Object pendingCloseRequest;
    /** Keeps pendingCloseRequest over one form close; reset at every close. */
    public boolean keepRequest;

    // ---- used by the widgets ----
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
    /** X offset from a market label's left edge where its leader line to the input field starts (TextItem); no code in the tree sets it. */
    public static int labelOffset;

    /**
     * Closes the whole UI; in the play state the game leaves the form sub-screen. The server list
     * (scene 4) shows nothing but its form, whose history the list cleared: closed, it leads back
     * to the login screen, as a form popped in scene 4 does (UiForm.initForm). So does the role
     * list (scene 5, state 1), which clears its own history entry: it leaves the game server as a
     * lost connection does (NetworkClient.close2, then its reset to the login screen).
     */
    public void closeAll() {
        currentForm = null;
        formStack.removeAllElements();
        formHistory.removeAllElements();
        tooltip = null;
        background = null;
        // Only the play state leaves its sub-screen here.
        if (getState() == 0 && getSubState() != 0) {
            setSubState((byte) 0);
        }
        if (sceneId == 4) {
            // setScene clears the keys and builds a new LoginScreen.
            setScene((byte) 3);
        }
        if (sceneId == 5 && getState() == 1) {
            setState((byte) 0); // before the reset, whose own closeAll then finds no role list
            NetworkClient.getInstance().close2();
            NetworkClient.getInstance().disconnect();
        }
    }

    /** The "exit" item of the login menu: leaves the game. */
    public void flushScreen() {
        midlet.notifyDestroyed();
    }

    // ---- used by the dialogs and menus ----
    /** The message boxes waiting behind messageBox, oldest first. */
    public MessageBox[] messageQueue = new MessageBox[0];
    /** The shop grid (form 589846) is open: the tip bubble is not painted and a closing form keeps the pending dialog. */
    public boolean uiBusy;
    /** Suffix of the current player in per-player record names ("xkeyset", "slaughter" + account + "_" + userIndex). */
    public static int userIndex;

    // ---- used by the network and login side ----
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
    /** Set when the role list has arrived. */
    public static boolean loginDone;
    /** The login screen clears this at the start of each paint. */
    public static boolean fullRepaint;
    /** A recharge or update notice form is on screen (RechargeNotice). */
    public static boolean noticeShown;
    /** The sub-state to resume when a native chat input screen hands back to the canvas. */
    public static byte returnState;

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
        // The fallback is the already-read loginPath, so the probe follows a custom login path
        // unless set itself.
        probePath = appProperty("Game-Probe-Path", loginPath);
        // Off only when asked for: then the login goes to GameData.serverHosts in turn.
        useCustomHost = !"false".equals(appProperty("Game-Custom-Host", "true"));
        fromTag = appProperty("Game-From", fromTag);
        jarName = appProperty("Game-Jar-Name", jarName);
        String version = appProperty("Game-Client-Version", "1.0.0.0");
        int packed = 0;
        int part = 0;
        // i runs to length inclusive, so the last part is packed without a trailing dot.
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
            // A value that is not a number keeps the previous mode.
            netMode = (byte) Integer.parseInt(appProperty("Game-Net-Mode", String.valueOf(netMode)));
        } catch (NumberFormatException e) {
        }
        byte[] mode = Draw.loadBytes("xnetMode", 1);
        if (mode != null) {
            // The saved mode wins over the property; a stored 0 means WAP (1).
            netMode = mode[0] == 0 ? 1 : mode[0];
        }
        for (int i = 0; i < ACCOUNT_RECORDS.length; i++) {
            // A login type with no record keeps its empty name and password.
            String[] saved = Draw.loadStrings(ACCOUNT_RECORDS[i], 2);
            if (saved != null) {
                userNames[i] = saved[0];
                passwords[i] = saved[1];
            }
        }
    }

    private static String appProperty(String name, String fallback) {
        String value = midlet == null ? null : midlet.getAppProperty(name);
        // The value is trimmed. With no midlet yet or an unset property, the fallback is returned.
        return value == null ? fallback : value.trim();
    }

    /** The handset platform name, sent as "phoneType=". */
    public static String getPhoneType() {
        String platform = System.getProperty("microedition.platform");
        return platform == null ? "" : platform;
    }

    /** The handset IMEI where the platform tells it, sent as "imei=". */
    public String getImei() {
        // The two names are tried in order; "" comes back when neither is set.
        String imei = System.getProperty("com.nokia.IMEI");
        if (imei == null) {
            imei = System.getProperty("phone.imei");
        }
        return imei == null ? "" : imei;
    }

    // ---- used by the world screen ----
    /**
     * The default key table, one key bit per game function: [0-3] up, down, left, right,
     * [4] attack, [5] second attack, [6-9] hotkey slots 1-4, [10] cycle target, [11] chat,
     * [12] graphics quality, [13-24] window hotkeys (unbound), [25-28] up, down, left, right
     * again on the digit keys.
     */
    public static int[] defaultKeyValues = {4096, 8192, 16384, 32768, 65536, 32, 2, 8, 128, 512, 1, 1024, 2048,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 256, 16, 64};
    /** The live key table of the player (record "xkeyset..."); the defaults until one is loaded. */
    public static int[] keyValues = new int[defaultKeyValues.length];
    static {
        // keyValues starts as a copy, so changing it leaves the defaults untouched.
        System.arraycopy(defaultKeyValues, 0, keyValues, 0, keyValues.length);
    }
    /** Graphics quality: 0 high, 1 medium, 2 low. */
    public static byte qualityLevel;
    /** Effects on other players are added. */
    public static boolean showEffects = true;
    /** Every map-sprite overlay is drawn, not only modes 0 and 1. */
    public static boolean showAllLabels = true;
    /** PK ("slaughter") mode. */
    public static boolean slaughterFlag;
    /** The message box shown now (null when none). */
    public MessageBox messageBox;
    /** One byte per tab collected while a tabbed UI packet is parsed, handed to its tab bars. */
    public byte[] pendingData = new byte[0];
    /** The background form is not painted while set. */
    public boolean backgroundLocked;

    /** Sets the graphics quality: high draws everything, medium drops the minor overlays, low also other players' effects. */
    public static void setQuality(byte level) {
        qualityLevel = level;
        // Only level 0 shows all labels and only level 2 hides effects, so medium keeps the
        // effects.
        showAllLabels = level == 0;
        showEffects = level != 2;
    }

    /** The width of the display. */
    public static int getDisplayWidth() {
        return screenWidth;
    }

    // ---- used by the actors ----
    /**
     * The display switches of the name and hit-point bar over other actors: the "near" pair for
     * actors hostile to the player, the "far" pair for the others (settings page 2, setupFlags).
     */
    public static boolean showHpNear = true;
    public static boolean showNameNear = true;
    public static boolean showHpFar = true;
    public static boolean showNameFar = true;

    /** True while the pointer is held down inside the rectangle. */
    public static boolean isHeldIn(int x, int y, int w, int h) {
        // Uses the held state, so a pointer press taken by a box or form does not count until it
        // is pressed again.
        return isKeyHeld(0x10000000) && inRect(x, y, w, h);
    }

    // ---- used by the feature controllers ----
    /** The chat strip is drawn over the game (setting "showChat"). */
    public static boolean showChat = true;
    /** Captions of the key functions, one per entry of keyValues; the last six are not offered for editing. */
    public static String[] optionNames = {"上", "下", "左", "右", "攻击", "技能", "快捷键1", "快捷键2", "快捷键3", "快捷键4",
        "切换目标", "聊天", "画质", "窗口1", "窗口2", "窗口3", "窗口4", "窗口5", "技能页", "窗口6", "窗口7", "窗口8", "窗口9",
        "窗口10", "窗口11", "上(数字键)", "下(数字键)", "左(数字键)", "右(数字键)"};
    /** Four display switches of settings page 2 (record "showsetup"), bit i = option i. */
    public static short setupFlags;

    // ---- used by the start-up screens ----
    /** Sets the four name and hit-point bar switches from setupFlags (a set bit hides that item). */
    public static void saveSetup() {
        // A set bit hides its item: 0 shows all four, and 5 hides both HP bars.
        showHpNear = (setupFlags & 1) == 0;
        showNameNear = (setupFlags & 2) == 0;
        showHpFar = (setupFlags & 4) == 0;
        showNameFar = (setupFlags & 8) == 0;
    }
    /** The tab pages were built from the side grid (Draw.applyPageState mode 1). */
    public boolean inBattle;

    // ---- other names of the canvas and of its key and pointer tests ----
    // The files were renamed one by one, so several of them reach the canvas, or one of these
    // tests, under a name of their own (README.md, "Names"). These names are the same object or
    // the same method; every value the canvas keeps has one name.
    public static GameContext ui, uiState, gameState, canvas, instance, screenManager, activeScreen,
            formState, this_, parentForm, navigator, gameCanvas, context, game, mainCanvas;

    public static boolean isKeyDown(int mask) {
        // This is the press test, not the held test.
        return isKeyPressed(mask);
    }

    public static boolean hasFlag(int mask) {
        return isKeyPressed(mask);
    }

    public static boolean isPressed(int mask) {
        return isKeyPressed(mask);
    }

    public static boolean keyDown(int mask) {
        return isKeyPressed(mask);
    }

    public static void clearInput() {
        resetKeys();
    }

    public static void clearKeys() {
        resetKeys();
    }

    public static void refreshView() {
        // Only clears the keys.
        resetKeys();
    }

    public static void pressKey(int mask) {
        addEvent(mask);
    }

    public static void consumeKey(int mask) {
        // Adds the press just as addEvent does; nothing is removed.
        addEvent(mask);
    }

    public static boolean hitTest(int x, int y, int w, int h) {
        return inRect(x, y, w, h);
    }

    public static boolean hitRect(int x, int y, int w, int h) {
        return inRect(x, y, w, h);
    }

    public static boolean hitTestArea(int x, int y, int w, int h) {
        return inRect(x, y, w, h);
    }

    public static boolean isPointerIn(int x, int y, int w, int h) {
        return inRect(x, y, w, h);
    }
}
