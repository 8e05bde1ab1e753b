import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The game in headless MicroEmulator, driven as a phone user drives it: keys, text typed into
 * the phone's own input forms, and their commands. The game's state is read through its class
 * loader.
 */
class Phone {

    private static ClassLoader game;

    /** Starts the MIDlet on the 240x320 device with an empty record store. */
    static void start(String[] extra) throws Exception {
        // The test's start arguments go between these and the three trailing ones. With two extra
        // arguments that is 4 + 2 + 3 = 9, ending with --appclasspath target/classes MainMidlet.
        String[] args = {"--device", "game/device.xml", "--rms", "memory"};
        String[] all = new String[args.length + extra.length + 3];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(extra, 0, all, args.length, extra.length);
        all[all.length - 3] = "--appclasspath";
        all[all.length - 2] = "target/classes";
        all[all.length - 1] = "MainMidlet";
        Headless.main(all);
        // Waits up to 100 x 100 ms for the MIDlet to be created.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) {
            Thread.sleep(100);
        }
        // The game's classes are loaded from --appclasspath by the MIDlet's own loader, so get()
        // and paintFrame() must load classes through it to see the running game's static fields.
        game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /**
     * Starts the two server stand-ins on free ports of 127.0.0.1, and the game with the README's
     * JAD pointed at them; goes through the soft-key set-up and the first run's network choice to
     * the login screen.
     */
    static void startWithServers() throws Exception {
        startWithServers(new String[0]);
    }

    /** The same, with the passport stand-in's optional start arguments (the newest client version). */
    static void startWithServers(String[] passportExtra) throws Exception {
        String passport = String.valueOf(freePort());
        String free = String.valueOf(freePort());
        while (free.equals(passport)) { // the two ports were free at once: never the same one
            free = String.valueOf(freePort());
        }
        final String game = free;
        // Layout: passport port, host, game port, then the optional extra arguments.
        String[] passportArgs = new String[3 + passportExtra.length];
        passportArgs[0] = passport;
        passportArgs[1] = "127.0.0.1";
        passportArgs[2] = game;
        System.arraycopy(passportExtra, 0, passportArgs, 3, passportExtra.length);
        PassportStandIn.main(passportArgs);
        Thread server = new Thread() {
            public void run() {
                try {
                    GameServerStandIn.main(new String[] {game, "client"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        server.setDaemon(true);
        server.start();
        File jad = new File("target/test-" + passport + ".jad");
        String text = new String(Files.readAllBytes(new File("emulator/game.jad").toPath()), "UTF-8");
        Files.write(jad.toPath(), text.replace("127.0.0.1:8080", "127.0.0.1:" + passport).getBytes("UTF-8"));

        start(new String[] {"--propertiesjad", jad.getPath()});
        waitForScene("MenuScreen", 20000);
        press(-6);
        press(-7);
        press(-5);
        waitForScene("LoginScreen", 30000);
        // The start only goes on once this form type is shown, for up to 5 s.
        waitForForm(-1610612685, 5000);
        press(-5);
        Thread.sleep(500);
    }

    /**
     * From the login screen: the account typed into the phone's form, the login, the server list,
     * a new role on the empty role list, and the game scene with that role.
     */
    static void enterGame(String account) throws Exception {
        login(account, "pass123");
        createRole();
        enterRole();
    }

    /**
     * From the login screen: the account and password typed into the phone's form, the login,
     * the stand-in's one server, up to the role list.
     */
    static void login(String account, String password) throws Exception {
        sendLogin(account, password);
        waitForScene("GameViewDelegate", 20000);
        Thread.sleep(1000);
        if (boxText().indexOf("\u65b0\u7248\u672c\u5ba2\u6237\u7aef") >= 0) {
            press(-7); // the newer client's offer: 取消
        }
        serverToRoleList();
    }

    /** From the login screen: 登录's phone form with the account and password, then the login entry. */
    static void sendLogin(String account, String password) throws Exception {
        press(-1);
        press(-1);
        press(-1);
        press(-5);
        Thread.sleep(1000);
        type(new String[] {account, password});
        command("\u786e\u5b9a");
        Thread.sleep(1000);
        press(-2);
        press(-2);
        press(-2);
        press(-5);
    }

    /** On the server list: the stand-in's one server, up to the role list. */
    static void serverToRoleList() throws Exception {
        press(-5);
        Thread.sleep(1000);
        press(-6);
        waitForForm(-1610612733, 15000);
        Thread.sleep(1000);
    }

    /** From the role list on an empty slot: the creation form, its Create button, and the role list with the new role. */
    static void createRole() throws Exception {
        // Null keeps the name the creation form suggests.
        createRole(null);
    }

    /** The same, with the name typed into the phone's form of the name field instead of the one suggested (null). */
    static void createRole(String name) throws Exception {
        press(-6);
        waitForForm(-1610612714, 15000);
        Thread.sleep(500);
        press(-2);
        press(-2);
        press(-2);
        // The name field's phone form is opened and filled only when a name is given.
        if (name != null) {
            press(-5);
            Thread.sleep(1000);
            type(new String[] {name});
            command("\u786e\u5b9a");
            Thread.sleep(500);
        }
        press(-2);
        press(-5);
        waitForForm(-1610612733, 15000);
        Thread.sleep(1000);
    }

    /** From the role list: the selected role's menu, 进入游戏, past the role-name page to the game scene. */
    static void enterRole() throws Exception {
        press(-5);
        Thread.sleep(1000);
        press(-5);
        waitForForm(-1610612697, 15000);
        Thread.sleep(500);
        press(-7);
        waitForScene("GameScene", 20000);
        Thread.sleep(2000);
    }

    static void waitForBox(String part, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Polls every 100 ms; the failure message shows the box still up.
        while (boxText().indexOf(part) < 0) {
            assertTrue("no box with " + part + ", box " + boxText(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** What the phone's display shows now (the game's canvas or one of the phone's own forms). */
    static Displayable current() {
        return display().getCurrent();
    }

    /** The text of the phone's alert shown now, or null. */
    static String alert() throws Exception {
        Displayable current = display().getCurrent();
        return current instanceof Alert ? ((Alert) current).getString() : null;
    }

    /** The text of the popup box shown over the game, "" when none is. */
    static String boxText() throws Exception {
        Object box = get(get(null, "GameContext", "screen"), null, "messageBox");
        // No box yet shown gives "", so callers can search it without a null check.
        if (box == null) {
            return "";
        }
        String[] lines = (String[]) get(box, null, "lines");
        StringBuffer text = new StringBuffer();
        // A null lines array gives ""; lines are joined with no separator.
        for (int i = 0; lines != null && i < lines.length; i++) {
            text.append(lines[i]);
        }
        return text.toString();
    }

    /** The phone key of each cell of the main menu's grid, 1 to 12. */
    private static final int[] CELL_KEYS = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '0', '#'};

    /**
     * Opens the main menu (right soft key) and picks the entry of that action with the digit
     * keys, through the sub-menus that lead to it (a page id is its parent's id << 4 | cell).
     */
    /**
     * Picks the cell (1-12) of the main menu's page shown: its key, but for keys 5 and 0 the
     * arrows and the left soft key.
     */
    private static void pickCell(int cell) throws Exception {
        // Every cell but 5 and 11 (keys 5 and 0) is picked by its own key.
        if (cell != 5 && cell != 11) {
            press(CELL_KEYS[cell - 1]);
            return;
        }
        // The grid's cursor is moved to the cell with the arrows: from cursor 3 to cell 5 takes
        // two presses of -4. Then the left soft key picks it.
        int at = ((Byte) get(get(null, "ChatScreen", "current"), null, "cursor")).intValue();
        for (; at < cell; at++) {
            press(-4);
        }
        for (; at > cell; at--) {
            press(-3);
        }
        press(-6);
    }

    static void openMenuEntry(int action) throws Exception {
        press(-7);
        Thread.sleep(300);
        // The first entry whose value is the action wins, searched menu by menu.
        Object[] menus = (Object[]) get(get(null, "GameScene", "menu"), null, "menus");
        for (int m = 0; m < menus.length; m++) {
            Object[] items = (Object[]) get(menus[m], null, "items");
            for (int i = 0; i < items.length; i++) {
                if (((Integer) get(items[i], null, "value")).intValue() == action) {
                    int page = ((Integer) get(menus[m], null, "pageId")).intValue();
                    // Each 4-bit digit of the page id is one cell, the lowest being the last one
                    // picked. Eight digits fill an int.
                    int[] path = new int[8];
                    int depth = 0;
                    // Page id 0 is the top page, so it adds no cell. Page 0x23 gives path {3, 2}.
                    for (; page != 0; page >>= 4) {
                        path[depth++] = page & 0xf;
                    }
                    // The path is replayed from the highest digit, so 0x23 picks cell 2, then cell
                    // 3.
                    while (depth > 0) {
                        pickCell(path[--depth]);
                    }
                    // The entry's index in its page is 0-based; cells are 1-based.
                    pickCell(i + 1);
                    return;
                }
            }
        }
        throw new AssertionError("no main-menu entry " + Integer.toHexString(action));
    }

    /** Waits for the alert shown now to time out, or dismisses it as its user would when it has no timeout. */
    static void dismissAlert() throws Exception {
        Displayable current = display().getCurrent();
        // Only an alert with no timeout is dismissed. A timed one is left to close by itself.
        if (current instanceof Alert && ((Alert) current).getTimeout() == Alert.FOREVER) {
            display().commandAction(Alert.DISMISS_COMMAND, current);
        }
        // Waits up to 50 x 100 ms for the alert to go, then lets the next screen settle.
        for (int i = 0; i < 50 && display().getCurrent() instanceof Alert; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
    }

    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** A field of the owner, or a static field of the game class when the owner is null. */
    static Object get(Object owner, String cls, String name) throws Exception {
        Class c = owner != null ? owner.getClass() : game.loadClass(cls);
        while (true) {
            try {
                // Inherited fields are found by walking up the superclasses.
                Field field = c.getDeclaredField(name);
                // Needed for private fields of the game's classes.
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    /** Paints a frame of the game's canvas into an image, as the display does; a fault in its paint is thrown here. */
    static void paintFrame() throws Exception {
        Method paint = game.loadClass("GameContext").getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        // Painted into an image the size of the 240x320 device. A fault in paint reaches the
        // caller wrapped in an InvocationTargetException.
        paint.invoke(get(null, "GameContext", "screen"), Image.createImage(240, 320).getGraphics());
    }

    static String scene() throws Exception {
        Object scene = get(null, "GameContext", "scene");
        // No scene gives "", so waitForScene can compare without a null check.
        return scene == null ? "" : scene.getClass().getName();
    }

    static void waitForScene(String name, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!scene().equals(name)) {
            assertTrue("no " + name + ", still " + scene(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    static void waitForForm(int type, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (formType() != type) {
            assertTrue("no form " + type + ", still " + formType(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** The type of the form shown now. */
    static int formType() throws Exception {
        Object form = get(get(null, "GameContext", "screen"), null, "currentForm");
        // No form shown gives 0.
        return form == null ? 0 : ((Integer) get(form, null, "formType")).intValue();
    }

    static void press(int key) throws Exception {
        // Held for 200 ms, unlike tap(), and followed by 250 ms for the game to act on it.
        display().keyPressed(key);
        Thread.sleep(200);
        display().keyReleased(key);
        Thread.sleep(250);
    }

    /**
     * A key typed on the keyboard of MicroEmulator's window, as its input method hands it on:
     * pressed as the character typed and released as the character of the key let go, so # (shift
     * and 3) goes down as '#' and, shift let go first, up as '3'; the emulator then sends each later
     * press of that character as a repeat of the key it still holds.
     */
    static void typeKey(char pressed, char released) throws Exception {
        // Goes through the device's input method, not the display, so the emulator's own key
        // handling and repeats apply.
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        input.buttonPressed(null, pressed);
        Thread.sleep(200);
        input.buttonReleased(null, released);
        Thread.sleep(250);
    }

    /**
     * A short tap of the key: pressed and released before the next frame.
     */
    static void tap(int key) throws Exception {
        display().keyPressed(key);
        display().keyReleased(key);
        Thread.sleep(250);
    }

    /** Types the values into the text fields of the phone's input form, in order. */
    static void type(String[] values) throws Exception {
        Form form = (Form) display().getCurrent();
        // Items that are not text fields are skipped. Extra values are ignored, and fields beyond
        // the values keep their text.
        for (int i = 0, v = 0; i < form.size() && v < values.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(values[v++]);
            }
        }
    }

    /** Chooses the command of that label on the phone's input form. */
    static void command(String label) throws Exception {
        Displayable current = display().getCurrent();
        // getCommands is not public, so it is read through reflection. Its items are either
        // Commands or objects holding one in a field named command.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(current);
        for (int i = 0; i < list.size(); i++) {
            Object item = list.elementAt(i);
            Command command = item instanceof Command ? (Command) item : (Command) get(item, null, "command");
            if (command.getLabel().equals(label)) {
                display().commandAction(command, current);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current);
    }

    /** What the phone shows now: the game's canvas or one of the phone's own forms. */
    static Displayable shown() {
        return display().getCurrent();
    }

    /** Picks the entry of that index in the first choice group of the phone's input form. */
    static void choose(int index) throws Exception {
        Form form = (Form) display().getCurrent();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof ChoiceGroup) {
                ((ChoiceGroup) form.get(i)).setSelectedIndex(index, true);
                return;
            }
        }
        throw new AssertionError("no choice on " + form.getTitle());
    }

    /** The text of the first text field of the phone's input form. */
    static String typed() throws Exception {
        Form form = (Form) display().getCurrent();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField) {
                return ((TextField) form.get(i)).getString();
            }
        }
        throw new AssertionError("no text field on " + form.getTitle());
    }

    /** The keys of the main menu's twelve cells: 1-9, *, 0, #. */
    private static final int[] MENU_KEYS = {49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 48, 35};

    /** Opens the main menu with the right soft key and picks the entries of those labels, page by page, by their keys. */
    static void menu(String[] path) throws Exception {
        menu(path, false);
    }

    /**
     * Phone.menu with key taps.
     */
    static void menuTaps(String[] path) throws Exception {
        menu(path, true);
    }

    private static void menu(String[] path, boolean taps) throws Exception {
        press(-7);
        Thread.sleep(300);
        for (int p = 0; p < path.length; p++) {
            Object[] items = (Object[]) get(get(null, "ChatScreen", "current"), null, "items");
            int cell = -1;
            for (int i = 0; i < items.length; i++) {
                // On a duplicate label the last matching cell wins.
                if (path[p].equals(get(items[i], null, "text"))) {
                    cell = i;
                }
            }
            assertTrue("no menu entry " + path[p], cell >= 0);
            if (taps) {
                // MENU_KEYS is 0-based, as the items' indexes are.
                tap(MENU_KEYS[cell]);
            } else {
                press(MENU_KEYS[cell]);
            }
        }
    }

    private static DisplayAccess display() {
        // Always the display of the MIDlet running now, so this follows a MIDlet restart.
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }
}
