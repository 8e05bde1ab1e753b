/*
 * Stand-in for the game socket server, for runs on this machine only. Plain Java SE, not part of
 * the MIDlet. It speaks the framing of NetworkClient / ReceiverThread / CommandRouter:
 *
 *   on connect the client writes the raw bytes of its client tag (no length, no terminator);
 *   client -> server: int totalLength (= 7 + N, counts itself), byte 0x40, byte seq,
 *                     byte checksum (sum of the N bytes), N bytes = int cmd + payload;
 *                     after the game login the stand-in sends a session code and key of its
 *                     own making (0x80120002); the client answers 0x00120003 with the code and
 *                     from then on transforms checksum + body with the key and the sequence
 *                     (NetworkClient.encodePacket), which the stand-in undoes; a frame whose
 *                     checksum does not match after that is a broken session: the stand-in
 *                     drops the connection;
 *   server -> client: int totalLength (= 10 + payload, counts itself), 2 bytes (skipped),
 *                     int cmd, payload.
 * Strings are Java modified UTF-8 with a 2-byte length (DataOutputStream.writeUTF).
 *
 * What it answers:
 *   0x00210001 game login          -> 0x80120002 session code and key, 0x80010006 right menu,
 *                                     0x80010001 role list: the roles of the user logged in
 *                                     (each user has a list of its own, empty at first)
 *   0x00120003 session code        -> the key is used from the next frame on (a wrong code
 *                                     drops the connection)
 *   0x0001000A logout (main menu)  -> 0x80020003 end of waiting, 0x80020004 confirm box whose OK
 *                                     sends 0x0001000A again
 *   0x0001000A confirmed           -> 0x8001000C announcement (the role and its time online),
 *                                     then the connection is closed a moment later
 *   0x00080003 open role creation  -> 0x80080004 suggested name
 *   0x00080001 create role         -> 0x80010001 role list with the new role in its slot
 *   0x00080004 delete role (byte slot, UTF typed word; DEL)
 *                                  -> a captcha first: 0x80120001 a 100x50 picture of a 4-digit
 *                                     code (DIGITS), 0x80020004 an input box whose OK sends
 *                                     0x00120001 with the slot and the typed code
 *   0x00120001 captcha answer      -> the right code: the role is deleted, 0x80010001 role list
 *                                     with the slot empty; a wrong one: a new picture and box
 *   0x00080002 enter game (byte slot, the row chosen on the role list; any other 0x0008xxxx
 *              enters with the slot the list opened on)
 *                                  -> 0x80010009 role name, 0x80090001 empty pack,
 *                                     0x80030001 start map transfer,
 *                                     0x80030002 map data (map read from the jar),
 *                                     0x80040001 self record, 0x8004000F empty skill/item bar
 * Every other request goes to the areas (Area, one file per area of the game) in turn; what no
 * area takes is logged and ignored. The state the areas share (the bag and money, the hero's
 * place and points) is kept here.
 *
 *   java GameServerStandIn <port> <clientTag> [displayId]
 *   e.g. javac -d /tmp/standins stubs/server/*.java && java -cp /tmp/standins GameServerStandIn 9000 X1TAG 1
 * <clientTag> must be the client's Game-Client-Tag setting; it may be "" (empty). displayId is
 * the map whose /mapdata/<id>.cxm and /mapmini/<id>.k the JAR carries (default 1).
 * It listens on 127.0.0.1 only, one client at a time.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class GameServerStandIn {
    private final int tagLength;
    private final short displayId;
    /** An account's roles, per slot: null for an empty slot, else {name, class(11..13), gender(0/1), style}; and the slot its role list opens on. */
    private static final class Account {
        final Object[][] roles = new Object[3][];
        int selectedSlot = 0;
    }
    /** The accounts by user name (0x00210001), and the one logged in. */
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private Account account = new Account();
    /** The areas that answer the requests the login part does not; each adds itself here. */
    final List<Area> areas = new ArrayList<Area>();
    /** The command of each request received, in order (the tests look at it). */
    static final Vector<Integer> received = new Vector<Integer>();
    final Bag bag = new Bag();
    /** The hero's name: the role that entered the game. */
    String heroName = "测试角色";
    /** The hero's world position and points. */
    int heroX = 160;
    int heroY = 160;
    int hp = 100;
    int maxHp = 100;
    int mp = 50;
    int maxMp = 50;
    /** The hotkey bar's 18 keys: null for an empty key, else {type, id, icon, label, bag row, bag column}. */
    final Object[][] bar = new Object[18][];
    /** The other players the stand-in plays; the first stands on the start map beside the hero. */
    final long[] playerIds = {2L, 3L, 4L};
    final String[] playerNames = {"路人甲", "路人乙", "路人丙"};
    /** The options that areas give the start map's NPC (shop, warehouse, ...): label -> what picking it does. */
    final Map<String, Area.Action> npcOptions = new LinkedHashMap<String, Area.Action>();
    /** The quest mark an NPC option shows (1 yellow !, 2 blue !, 3 yellow ?, 4 white ?): label -> mark; none for 0. */
    final Map<String, Integer> npcMarks = new LinkedHashMap<String, Integer>();
    private OutputStream out;
    private final Random random = new Random();
    /** This connection's session code and key (0x80120002); the key is used once the client has answered with the code. */
    private short sessionCode;
    private byte[] sessionKey;
    private boolean keyInUse;
    /** The logout was asked (0x0001000A from the main menu) and its confirm box is open. */
    private boolean logoutAsked;
    private long enteredAt;
    private Socket socket;
    /** The code of the captcha picture sent last, null when none is asked. */
    private String captcha;
    /** The digits of the captcha pictures: 3 columns x 5 rows of 6-pixel blocks, row by row. */
    static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111",
            "111101111001111"};

    GameServerStandIn(int tagLength, short displayId) {
        this.tagLength = tagLength;
        this.displayId = displayId;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java GameServerStandIn <port> <clientTag> [displayId]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        short displayId = args.length > 2 ? Short.parseShort(args[2]) : 1;
        GameServerStandIn server = new GameServerStandIn(args[1].getBytes("UTF-8").length, displayId);
        // the areas of the game, one line each
        server.areas.add(new ItemArea());
        server.areas.add(new SkillArea());
        server.areas.add(new ChatArea());
        server.areas.add(new WorldArea());
        server.areas.add(new SocialArea());
        server.areas.add(new MoreArea());
        server.areas.add(new TradeArea());
        ServerSocket listener = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        System.out.println("game server stand-in on 127.0.0.1:" + port);
        while (true) {
            Socket socket = listener.accept();
            System.out.println("client connected: " + socket.getRemoteSocketAddress());
            try {
                server.serve(socket);
            } catch (IOException e) {
                System.out.println("client gone: " + e);
            } finally {
                socket.close();
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        this.socket = socket;
        sessionKey = null;
        keyInUse = false;
        logoutAsked = false;
        byte[] tag = new byte[tagLength];
        in.readFully(tag);
        System.out.println("client tag: \"" + new String(tag, "UTF-8") + "\"");
        while (true) {
            int length = in.readInt();
            if (length < 7) {
                throw new IOException("bad frame length " + length);
            }
            byte[] frame = new byte[length - 4];
            in.readFully(frame);
            // frame[0] = 0x40, frame[1] = sequence, frame[2] = checksum, then cmd + payload
            if (keyInUse) {
                decode(frame, frame[1]);
            }
            byte sum = 0;
            for (int i = 3; i < frame.length; i++) {
                sum += frame[i];
            }
            if (sum != frame[2]) {
                throw new IOException("checksum mismatch: the frame was not sent with this session's key");
            }
            DataInputStream body = new DataInputStream(new java.io.ByteArrayInputStream(frame, 3, frame.length - 3));
            int cmd = body.readInt();
            received.add(cmd);
            System.out.println(String.format("<- 0x%08X seq %d (%d payload bytes)", cmd, frame[1], frame.length - 7));
            handle(cmd, body);
        }
    }

    private void handle(int cmd, DataInputStream body) throws IOException {
        if (cmd != 0x0001000A) {
            logoutAsked = false; // the confirm box was cancelled: the player went on playing
        }
        switch (cmd) {
        case 0x00210001: { // game login: UTF payload, int version, UTF user, UTF pwd, UTF token, byte, UTF from, UTF md5
            String payload = body.readUTF();
            int version = body.readInt();
            String user = body.readUTF();
            System.out.println("   login " + payload + " version " + version + " user " + user);
            account = accounts.get(user);
            if (account == null) {
                account = new Account();
                accounts.put(user, account);
            }
            sendSessionKey();
            send(0x80010006, rightMenu());
            send(0x80010001, roleList());
            break;
        }
        case 0x00120003: // session code: the key holds from the next frame on
            if (sessionKey == null || body.readShort() != sessionCode) {
                throw new IOException("wrong session code");
            }
            keyInUse = true;
            break;
        case 0x0001000A:
            if (!logoutAsked) {
                logoutAsked = true;
                send(0x80020003, new byte[0]);
                Payload box = new Payload(); // type 3 (clears the queue), mode 0, text, left, right, left id, right id
                box.out.writeByte(3);
                box.out.writeByte(0);
                box.out.writeUTF("确定要退出游戏吗？");
                box.out.writeUTF("确定");
                box.out.writeUTF("取消");
                box.out.writeInt(0x0001000A);
                box.out.writeInt(0);
                send(0x80020004, box.bytes());
            } else {
                Object[] role = account.roles[account.selectedSlot];
                long minutes = (System.currentTimeMillis() - enteredAt) / 60000;
                send(0x8001000C, utf((role == null ? "" : "【" + role[0] + "】") + "已退出游戏，本次在线" + minutes + "分钟。欢迎再来！"));
                // the client shows the announcement when the connection drops: it is closed once
                // the client has had time to read it
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                socket.close();
            }
            break;
        case 0x00080003:
            send(0x80080004, utf("新角色"));
            break;
        case 0x00080001: { // create role: byte slot, byte gender, byte class, byte style, UTF name
            int slot = body.readByte();
            byte gender = body.readByte();
            byte job = body.readByte();
            byte style = body.readByte();
            String name = body.readUTF();
            if (slot >= 0 && slot < 3) {
                account.roles[slot] = new Object[] {name, Byte.valueOf((byte) (job + 11)), Byte.valueOf(gender), Byte.valueOf(style)};
                account.selectedSlot = slot;
            }
            send(0x80010001, roleList());
            break;
        }
        case 0x00080004: { // delete role: byte slot, UTF the word the player typed
            int slot = body.readByte();
            if (slot >= 0 && slot < 3 && account.roles[slot] != null && body.readUTF().equalsIgnoreCase("DEL")) {
                sendCaptcha(slot, "请输入图中的验证码");
            } else {
                send(0x80010001, roleList());
            }
            break;
        }
        case 0x00120001: { // captcha answer: byte slot (the box's data), UTF the code typed
            int slot = body.readByte();
            String answer = body.readUTF();
            if (captcha != null && captcha.equals(answer.trim())) {
                captcha = null;
                account.roles[slot] = null;
                send(0x80010001, roleList());
            } else {
                sendCaptcha(slot, "验证码错误，请重新输入图中的验证码");
            }
            break;
        }
        case 0x00080002: { // enter the game: byte slot, the row chosen on the role list
            int slot = body.readByte();
            if (slot >= 0 && slot < 3) {
                account.selectedSlot = slot;
            }
            enterGame();
            break;
        }
        default:
            if ((cmd & 0xFFFF0000) == 0x00080000) {
                enterGame();
                break;
            }
            for (Area area : areas) {
                if (area.handle(this, cmd, body)) {
                    return;
                }
            }
            System.out.println("   (ignored)");
            break;
        }
    }

    private void enterGame() throws IOException {
        Object[] role = account.roles[account.selectedSlot];
        String name = role == null ? "测试角色" : (String) role[0];
        heroName = name;
        enteredAt = System.currentTimeMillis();
        logoutAsked = false;
        send(0x80010009, utf(name));
        send(0x80090001, bag.fullPack());

        Payload start = new Payload(); // status 0, title, subtitle, no overlay picture
        start.out.writeByte(0);
        start.out.writeUTF("");
        start.out.writeUTF("");
        start.out.writeByte(0);
        send(0x80030001, start.bytes());

        Payload map = new Payload();
        map.out.writeShort(displayId); // map id
        map.out.writeShort(displayId); // display id: the map resources are read from the jar
        map.out.writeUTF("测试地图");
        map.out.writeUTF("1");
        map.out.writeByte(0);  // npc areas
        map.out.writeShort(1); // npc ids: the start map's NPC (WorldArea)
        map.out.writeShort(0);
        map.out.writeByte(1);  // npc frames: /npc/npc0.afd
        map.out.writeByte(0);
        map.out.writeShort(1); // mob ids: the start map's monster
        map.out.writeShort(0);
        map.out.writeByte(1);  // mob frames: /mob/mob0.afd, .aad
        map.out.writeByte(0);
        map.out.writeByte(1);  // map source: the jar
        send(0x80030002, map.bytes());

        Payload self = new Payload();
        self.out.writeByte(1);       // kind (skipped by the client)
        self.out.writeLong(1L);      // id
        self.out.writeUTF(name);
        self.out.writeUTF("");       // title
        self.out.writeByte(1);       // level
        self.out.writeShort(heroX);  // world x
        self.out.writeShort(heroY);  // world y
        self.out.writeShort(0);      // map layer
        self.out.writeByte(4);       // speed
        self.out.writeByte(0);       // action
        self.out.writeInt(hp);
        self.out.writeInt(maxHp);
        self.out.writeInt(mp);
        self.out.writeInt(maxMp);
        self.out.writeByte(1);       // camp
        self.out.writeLong(0L);      // camp sub
        self.out.writeShort(0);      // offset x
        self.out.writeShort(0);      // offset y
        self.out.writeBoolean(true); // visible
        self.out.writeLong(0L);
        self.out.writeLong(0L);
        self.out.writeByte(role == null ? 11 : ((Byte) role[1]).byteValue()); // job
        self.out.writeByte(role == null ? 0 : ((Byte) role[2]).byteValue());  // gender
        self.out.writeByte(0);       // extra type
        self.out.writeInt(0);        // extra value
        self.out.writeBoolean(false);
        self.out.writeByte(0);       // extra level
        send(0x80040001, self.bytes());

        send(0x8004000F, barPacket());
        for (Area area : areas) {
            area.entered(this);
        }
    }

    /**
     * 0x80120002: short code, byte key length, key. The key is pairs (op, operand); the ops the
     * client knows are 5 (+5), 40 (-operand), 66 (+operand), 71 (not); any other xors the operand.
     */
    private void sendSessionKey() throws IOException {
        sessionCode = (short) (1 + random.nextInt(30000));
        byte[] ops = {5, 40, 66, 71, 17};
        sessionKey = new byte[2 * (4 + random.nextInt(5))];
        for (int i = 0; i < sessionKey.length; i += 2) {
            sessionKey[i] = ops[i / 2 < ops.length ? i / 2 : random.nextInt(ops.length)];
            sessionKey[i + 1] = (byte) (1 + random.nextInt(120));
        }
        keyInUse = false;
        Payload p = new Payload();
        p.out.writeShort(sessionCode);
        p.out.writeByte(sessionKey.length);
        p.out.write(sessionKey);
        send(0x80120002, p.bytes());
    }

    /**
     * A new 4-digit code as a 100x50 picture (0x80120001: int count, count ARGB ints) and the input
     * box for it (0x80020004 mode 3: text, labels, ids, max length, input mode 4 = text, max count,
     * then the data the client sends back before the typed text: the slot).
     */
    private void sendCaptcha(int slot, String text) throws IOException {
        captcha = String.valueOf(1000 + random.nextInt(9000));
        int[] rgb = new int[100 * 50];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = random.nextInt(8) == 0 ? 0xFF8080A0 : 0xFFE0E0D0; // speckled ground
        }
        for (int d = 0; d < 4; d++) {
            String glyph = DIGITS[captcha.charAt(d) - '0'];
            for (int b = 0; b < 15; b++) {
                if (glyph.charAt(b) == '1') {
                    for (int y = 0; y < 6; y++) {
                        for (int x = 0; x < 6; x++) {
                            rgb[(10 + (b / 3) * 6 + y) * 100 + 8 + d * 22 + (b % 3) * 6 + x] = 0xFF202060;
                        }
                    }
                }
            }
        }
        Payload picture = new Payload();
        picture.out.writeInt(rgb.length);
        for (int c : rgb) {
            picture.out.writeInt(c);
        }
        send(0x80120001, picture.bytes());
        Payload box = new Payload();
        box.out.writeByte(3);
        box.out.writeByte(3);
        box.out.writeUTF(text);
        box.out.writeUTF("确定");
        box.out.writeUTF("取消");
        box.out.writeInt(0x00120001);
        box.out.writeInt(0);
        box.out.writeByte(4);  // at most 4 characters
        box.out.writeByte(4);  // text
        box.out.writeLong(0);
        box.out.writeByte(slot);
        send(0x80020004, box.bytes());
    }

    /** Undoes NetworkClient.encodePacket's transform of checksum + body (frame[2..]) in place. */
    private void decode(byte[] frame, byte seq) {
        int k = (seq + 256) % (sessionKey.length >> 1) << 1;
        for (int m = 2; m < frame.length; m++) {
            if (k >= sessionKey.length) {
                k = 0;
            }
            switch (sessionKey[k]) {
            case 5:
                frame[m] = (byte) (frame[m] - 5);
                break;
            case 40:
                frame[m] = (byte) (frame[m] + sessionKey[k + 1]);
                break;
            case 66:
                frame[m] = (byte) (frame[m] - sessionKey[k + 1]);
                break;
            case 71:
                frame[m] = (byte) ~frame[m];
                break;
            default:
                frame[m] = (byte) (frame[m] ^ sessionKey[k + 1]);
                break;
            }
            k += 2;
        }
    }

    /** 0x8004000F: per key byte type, int id, short icon, UTF label, byte bag row, short bag column; then the toggle flag and a count. */
    byte[] barPacket() throws IOException {
        Payload p = new Payload();
        for (int i = 0; i < bar.length; i++) {
            Object[] key = bar[i] != null ? bar[i] : new Object[] {-1, -1, -1, "", -1, -1};
            p.out.writeByte((Integer) key[0]);
            p.out.writeInt((Integer) key[1]);
            p.out.writeShort((Integer) key[2]);
            p.out.writeUTF((String) key[3]);
            p.out.writeByte((Integer) key[4]);
            p.out.writeShort((Integer) key[5]);
        }
        p.out.writeBoolean(true);
        p.out.writeByte(0);
        return p.bytes();
    }

    /** byte selectedSlot, then per slot: bool exists [byte type, 6 UTF, 8 bytes]. */
    private byte[] roleList() throws IOException {
        Payload p = new Payload();
        p.out.writeByte(account.selectedSlot);
        for (int slot = 0; slot < 3; slot++) {
            Object[] role = account.roles[slot];
            p.out.writeBoolean(role != null);
            if (role != null) {
                p.out.writeByte(1); // role type 1: menu 进入游戏 / 删除角色
                p.out.writeUTF("");                 // info0 (not shown)
                p.out.writeUTF((String) role[0]);   // name
                p.out.writeUTF("1级");              // level
                p.out.writeUTF("本地测试");         // info3
                p.out.writeUTF("");                 // info4
                p.out.writeUTF("");                 // info5
                p.out.writeByte(1);                 // prop0
                p.out.writeByte(1);                 // prop1
                p.out.writeByte(1);                 // prop2
                p.out.writeByte(0);                 // ignored
                p.out.writeByte(1);                 // skin
                p.out.writeByte(1);                 // tier
                p.out.writeByte(((Byte) role[1]).byteValue()); // style type (class)
                p.out.writeByte(((Byte) role[2]).byteValue()); // variant (gender)
            }
        }
        return p.bytes();
    }

    /**
     * The "rightMenu" record: byte pages, per page int id, byte n, n x (UTF label, int command).
     * A page's id is its parent's id << 4 | the parent's cell (1-based); command 0 opens that page.
     * The commands are those ChatScreen/Menu.confirmSelection handle: the local bag, chat and
     * settings windows, and the requests of the game's areas. 任务 is cell 9, where the newbie
     * guide's command 5 puts the cursor.
     */
    private static byte[] rightMenu() throws IOException {
        Object[][] pages = {
            {0, new Object[] {"人物", 0x0004000D, "背包", 0x90000001, "技能", 0x00170001,
                              "活动", 0x00250001, "社交", 0, "聊天", 0xA1000001,
                              "商城", 0, "设置", 0xA6000001, "任务", 0x00110008,
                              "服务", 0, "附近", 0x0003000A, "退出游戏", 0x0001000A}},
            {5, new Object[] {"好友", 0x00070001, "组队", 0x000E0001, "帮派", 0x00150001,
                              "邮件", 0x00060001, "微博", 0x00160001}},
            {7, new Object[] {"商城", 0x00200001, "寄售", 0x000B0002, "充值", 0x00200008}},
            {10, new Object[] {"客服", 0x00230001, "系统公告", 0x0001000F, "称号", 0x00030020}},
        };
        Payload p = new Payload();
        p.out.writeByte(pages.length);
        for (Object[] page : pages) {
            Object[] items = (Object[]) page[1];
            p.out.writeInt((Integer) page[0]);
            p.out.writeByte(items.length / 2);
            for (int i = 0; i < items.length; i += 2) {
                p.out.writeUTF((String) items[i]);
                p.out.writeInt((Integer) items[i + 1]);
            }
        }
        return p.bytes();
    }

    static byte[] utf(String s) throws IOException {
        Payload p = new Payload();
        p.out.writeUTF(s);
        return p.bytes();
    }

    /**
     * The actors on the client's map as last sent (0x80040001 the hero, 0x80040002 the others; byte
     * kind, long id first), by id; 0x80040003 takes one off. A notice window (0x80010011) clears the
     * client's actors, so they are sent again once it closes (0x0018000A, SocialArea).
     */
    final Map<Long, byte[][]> actorsSent = new LinkedHashMap<Long, byte[][]>();

    /** A box with one OK key (0x80020004 mode 0, MessageBox.show): byte box type, byte mode, the text, the keys' labels and ids. */
    void box(String text) throws IOException {
        send(0x80020004, WorldArea.box(0, text, "确定", "", 0, -1));
    }

    /** Sends a reply or a packet of the server's own to the client. */
    synchronized void send(int cmd, byte[] payload) throws IOException {
        if (cmd == 0x80040001 || cmd == 0x80040002) {
            actorsSent.put(new DataInputStream(new java.io.ByteArrayInputStream(payload, 1, 8)).readLong(), new byte[][] {{(byte) (cmd & 0xFF)}, payload});
        } else if (cmd == 0x80040003) {
            actorsSent.remove(new DataInputStream(new java.io.ByteArrayInputStream(payload, 0, 8)).readLong());
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(frame);
        d.writeInt(4 + 2 + 4 + payload.length);
        d.writeByte(0x40);
        d.writeByte(0);
        d.writeInt(cmd);
        d.write(payload);
        out.write(frame.toByteArray());
        out.flush();
        System.out.println(String.format("-> 0x%08X (%d payload bytes)", cmd, payload.length));
    }
}
