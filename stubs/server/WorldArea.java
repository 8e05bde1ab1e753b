/*
 * Stand-in code, for runs on this machine only: the world area of the game server stand-in. The
 * start map's actors (an NPC, a monster, the first of the other players), the hero's moves,
 * the NPC's talk menu built from GameServerStandIn.npcOptions, the player menu's duel, combat and the
 * hotkey bar's use, death and revive, the PK switch, the picture quality, the notices, and the server
 * popups and windows of the NPC's own options. Every reply is computed from the request and the state
 * GameServerStandIn keeps (the hero's place and points, the bag, the bar).
 *
 *   on entering: 0x80010008 the time of day, 0x80010007 the skill table, 0x800F0001 no equipment
 *                worn (skills past the basic attack need a weapon in the hand: the items area), the bar (0x8004000F) with a
 *                skill, an item, a skill short of MP and the basic attack in 宏1 where the bar's
 *                keys are empty, the three actors (0x80040002), a tip (0x80030009)
 *   0x00220001 move (long time, byte dir, byte moving, short x, short y, int map) -> heroX/heroY
 *   0x00100001 talk to an NPC (long id, or int id)  -> 0x80100002 its option menu (with quest marks)
 *   0x00100002 an option of it (long npc, int option; 0x00110101 for a task's option) -> the option: 交谈 a text window (0x80020001)
 *              and its text (0x80100009); 传送 a window of destination buttons; 带路 path arrows
 *              to the monster (0x80030010) and an auto-walk beside it (0x80030003); 问答 an input box; 留言 a two-input box;
 *              治疗 the hero's HP and MP full (0x80040028/29, a tip); 转职 a box (the level it takes);
 *              the other areas' options run their Area.Action
 *   0x00100011/12 a destination button -> 0x80020004 confirm box; 0x00100013 / 0x00100014 its
 *              confirm -> 0x80040007 the hero put at the revive point / the map's centre
 *   0x00100020 the answer (int) -> a box telling right or wrong; 0x00100021 (UTF, UTF) -> a box
 *   0x0004001E duel (long player) -> a box with the player's answer, a countdown (0x80030005) and
 *              the player's walk up beside the hero (0x80040027)
 *   0x00240001 skill (short id, short x, short y, byte dir) -> the monster's HP (0x80040028) when in
 *              reach, its death and return, its blow back (0x80040009, the hero's HP), at zero HP the
 *              revive text (0x80040022); the hero's MP (0x80040029)
 *   0x00040013 bar item (int id, short x, short y, byte dir) -> HP or MP, the bag slot (0x80090002)
 *   0x00040008 revive here, 0x00040023 at the revive point -> HP (0x80040028), stand (0x80040008)
 *   0x00040024 PK switch (byte 0 on) -> the hero's camp (0x80040025) and a tip
 *   0x00180009 picture quality (int) -> kept; 0x0001000F system notice -> a text window;
 *   (0x00010010 guild notice: SocialArea, which keeps the guild)
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class WorldArea implements Area {
    static final long HERO_ID = 1L;
    /** The start map's NPC. */
    static final long NPC_ID = 100L;
    static final String NPC_NAME = "守城老人";
    /** The start map's monster. */
    static final long MOB_ID = 200L;
    static final String MOB_NAME = "野狼";
    /** The request id every option of the NPC's menu sends (with the NPC id and the option's number). */
    static final int NPC_OPTION = 0x00100002;
    /** The request id of a task's option (one with a quest mark), the entry the newbie guide outlines; the same body. */
    static final int TASK_TALK = 0x00110101;
    /** The windows of the NPC's options. */
    static final int TALK_FORM = 0x00100003;
    static final int PORTAL_FORM = 0x00100010;
    /** The plain action ids of the portal window's buttons, and of their confirm boxes. */
    static final int TO_REVIVE_POINT = 0x00100011;
    static final int TO_CENTRE = 0x00100012;
    static final int GO_REVIVE_POINT = 0x00100013;
    static final int GO_CENTRE = 0x00100014;
    static final int ANSWER = 0x00100020;
    static final int MESSAGE = 0x00100021;
    /** The world area's own options of the NPC, before the other areas' ones. */
    static final List<String> OWN_OPTIONS = Arrays.asList("交谈", "传送", "带路", "问答", "留言", "治疗", "转职");
    /** Skills: the basic attack (0-18) and its follow-ups (19-72, not learned), 火球术, 雷霆一击 (more MP than the hero has) and 冰封术 (not learned). */
    static final int FIREBALL = 80;
    static final int THUNDER = 81;
    /** Ids below 73 are the basic attack's (PlayerCharacter.useSkill); the table holds the skills above. */
    static final int SKILLS = 90;
    /** The revive point, a little above the start place, still beside the NPC and the other player. */
    static final int REVIVE_X = 160;
    static final int REVIVE_Y = 112;
    /** The centre of the start map (the jar's map 1: 30 x 30 tiles of 16 pixels, 24 units each). */
    static final int CENTRE_X = 360;
    static final int CENTRE_Y = 360;

    int mobX;
    int mobY;
    int mobHp = 60;
    final int mobMaxHp = 60;
    int heroCamp = 1;
    int quality;
    private int messages;
    /** The labels of the NPC menu last sent, by option number. */
    private final List<String> shownOptions = new ArrayList<String>();

    public void entered(GameServerStandIn server) throws IOException {
        Payload time = new Payload(); // the server's time of day for the HUD clock: local ms
        long now = System.currentTimeMillis();
        time.out.writeLong(now + java.util.TimeZone.getDefault().getOffset(now));
        server.send(0x80010008, time.bytes());
        server.send(0x80010007, skillTable());
        server.send(0x800F0001, wornNothing());
        fillBar(server);
        server.send(0x8004000F, server.barPacket());
        mobX = server.heroX;
        mobY = server.heroY + 45;
        mobHp = mobMaxHp;
        server.send(0x80040002, spawn(3, NPC_ID, NPC_NAME, server.heroX + 45, server.heroY, 100, 100, 0, new byte[] {0}));
        server.send(0x80040002, monster());
        Payload tail = new Payload(); // two longs, job, gender, extra type, extra value, extra flag, extra level
        tail.out.writeLong(0L);
        tail.out.writeLong(0L);
        tail.out.writeByte(12);
        tail.out.writeByte(1);
        tail.out.writeByte(0);
        tail.out.writeInt(0);
        tail.out.writeBoolean(false);
        tail.out.writeByte(0);
        server.send(0x80040002, spawn(2, server.playerIds[0], server.playerNames[0], server.heroX - 45, server.heroY, 100, 100, 0, tail.bytes()));
        server.send(0x80030009, tip("欢迎来到测试地图，" + NPC_NAME + "就在你的右边。", 5, true));
    }

    /** 0x800F0001: the 16 equipment slots (short slot, int -1 for an empty one): nothing worn yet. */
    static byte[] wornNothing() throws IOException {
        Payload p = new Payload();
        for (int slot = 0; slot < 16; slot++) {
            p.out.writeShort(slot);
            p.out.writeInt(-1);
        }
        return p.bytes();
    }

    /** The bar's empty keys get the world's skills, the bag's first 小还丹 and 清心散 (page 2) and the basic attack in 宏1. */
    private void fillBar(GameServerStandIn server) {
        Object[][] bar = server.bar;
        if (bar[0] == null) {
            bar[0] = new Object[] {0, FIREBALL, 0, "火球术", -1, -1};
        }
        Bag.Item pill = firstOf(server.bag, "小还丹");
        if (bar[1] == null && pill != null) {
            bar[1] = new Object[] {1, pill.id, (int) pill.icon, pill.name, pill.page, pill.slot};
        }
        if (bar[2] == null) {
            bar[2] = new Object[] {0, THUNDER, 0, "雷霆一击", -1, -1};
        }
        if (bar[3] == null) {
            bar[3] = new Object[] {0, FIREBALL, 0, "火球术", -1, -1};
        }
        if (bar[4] == null) {
            Bag.Item potion = firstOf(server.bag, "清心散");
            if (potion != null) {
                bar[4] = new Object[] {1, potion.id, (int) potion.icon, potion.name, potion.page, potion.slot};
            }
        }
        if (bar[8] == null) {
            bar[8] = new Object[] {0, 0, 0, "普通攻击", -1, -1};
        }
    }

    static Bag.Item firstOf(Bag bag, String name) {
        for (Bag.Item[] page : bag.pages) {
            for (Bag.Item item : page) {
                if (item != null && item.name.equals(name)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 0x80010007: short n, then 46 bytes per skill (ColorRect): [0] 0 learned, [4] weapon (0 any),
     * [5-6] MP cost, [7] 0 flat cost, [8-9], [12-13], [16-17] the follow-ups on a target hit
     * falling, staggered, down, [21] state needed (0 standing or walking), [22] 4 knocks down,
     * [25] chant, [26-27] cooldown s, [28] shared cooldown x100 ms, [29-34] reach width, height,
     * depth, [35] the action the caster plays.
     */
    static byte[] skillTable() throws IOException {
        Payload p = new Payload();
        p.out.writeShort(SKILLS);
        for (int id = 0; id < SKILLS; id++) {
            byte[] row = new byte[46];
            row[0] = (byte) (id < 73 && id > 18 ? 1 : 0);
            if (id > 0 && id < 19) { // a weapon's basic attack knocks down; its follow-ups on a target falling, staggered, down
                row[22] = 4;
                put(row, 8, 16 + id * 3);
                put(row, 12, 17 + id * 3);
                put(row, 16, 18 + id * 3);
            }
            int cost = id == FIREBALL ? 10 : id == THUNDER ? 80 : 0;
            row[5] = (byte) (cost >> 8);
            row[6] = (byte) cost;
            row[27] = (byte) (id == FIREBALL ? 1 : 0);
            row[28] = 3;
            put(row, 29, 90);
            put(row, 31, 90);
            put(row, 33, 45);
            p.out.write(row);
        }
        return p.bytes();
    }

    private static void put(byte[] row, int at, int value) {
        row[at] = (byte) (value >> 8);
        row[at + 1] = (byte) value;
    }

    private byte[] monster() throws IOException {
        return spawn(4, MOB_ID, MOB_NAME, mobX, mobY, mobHp, mobMaxHp, 2, new byte[] {0, 1});
    }

    /** 0x80040002: the common actor header (ActorManager.handlePacket), then the kind's own tail. */
    static byte[] spawn(int kind, long id, String name, int x, int y, int hp, int maxHp, int camp, byte[] tail) throws IOException {
        Payload p = new Payload();
        p.out.writeByte(kind);
        p.out.writeLong(id);
        p.out.writeUTF(name);
        p.out.writeUTF("");     // title
        p.out.writeByte(1);     // level
        p.out.writeShort(x);
        p.out.writeShort(y);
        p.out.writeShort(0);    // layer
        p.out.writeByte(2);     // speed
        p.out.writeByte(0);     // action
        p.out.writeInt(hp);
        p.out.writeInt(maxHp);
        p.out.writeInt(50);     // mp
        p.out.writeInt(50);     // max mp
        p.out.writeByte(camp);
        p.out.writeLong(0L);
        p.out.writeShort(0);
        p.out.writeShort(0);
        p.out.writeBoolean(true);
        p.out.write(tail);
        return p.bytes();
    }

    public boolean handle(GameServerStandIn server, int cmd, DataInputStream body) throws IOException {
        switch (cmd) {
        case 0x00220001: { // move
            body.readLong();
            body.readByte();
            body.readByte();
            server.heroX = body.readShort();
            server.heroY = body.readShort();
            return true;
        }
        case 0x00100001: { // talk to an NPC: PlayerCharacter sends a long, TaskMenu an int
            long id = body.available() >= 8 ? body.readLong() : body.readInt();
            if (id == NPC_ID) {
                server.send(0x80100002, npcMenu(server));
                for (Area area : server.areas) {
                    if (area instanceof MoreArea) {
                        ((MoreArea) area).npcTalk(server);
                    }
                }
            } else {
                server.send(0x80100002, new byte[] {0});
            }
            return true;
        }
        case TASK_TALK:
        case NPC_OPTION: {
            long npc = body.readLong();
            int option = body.readInt();
            if (npc != NPC_ID || option < 0 || option >= shownOptions.size()) {
                server.send(0x80020003, new byte[0]);
                return true;
            }
            boolean guided = false; // the newbie guide's lesson answers it
            for (Area area : server.areas) {
                if (area instanceof MoreArea) {
                    guided = ((MoreArea) area).npcPicked(server, shownOptions.get(option), cmd);
                }
            }
            if (!guided) {
                option(server, shownOptions.get(option));
            }
            return true;
        }
        case TO_REVIVE_POINT:
        case TO_CENTRE: {
            boolean revive = cmd == TO_REVIVE_POINT;
            server.send(0x8002000A, new byte[0]);
            server.send(0x80020004, box(0, "确定传送到" + (revive ? "复活点" : "地图中央") + "吗？", "确定", "取消",
                    revive ? GO_REVIVE_POINT : GO_CENTRE, 0));
            return true;
        }
        case GO_CENTRE:
        case GO_REVIVE_POINT:
            // the teleport itself: a wait box without commands would time out on the phone at once
            // (MessageBox.update counts from the last showLoading)
            moveHero(server, cmd == GO_REVIVE_POINT ? REVIVE_X : CENTRE_X, cmd == GO_REVIVE_POINT ? REVIVE_Y : CENTRE_Y);
            return true;
        case ANSWER: {
            int answer = body.readInt();
            server.send(0x80020004, box(3, answer == 7 ? "答对了！三加四正是七。" : "答错了，" + answer + "不对，再想想。", "确定", "", 0, 0));
            return true;
        }
        case MESSAGE: {
            String title = body.readUTF();
            String text = body.readUTF();
            messages++;
            server.send(0x80020004, box(3, "老朽收下了你的第" + messages + "条留言《" + title + "》：" + text, "确定", "", 0, 0));
            return true;
        }
        case 0x0004001E: { // duel with a player of the map
            long target = body.readLong();
            String name = playerName(server, target);
            if (name == null) {
                server.send(0x80020004, box(3, "对方已不在此地图。", "确定", "", 0, 0));
            } else {
                server.send(0x80020004, box(3, name + "接受了你的切磋请求，10秒后切磋开始！", "确定", "", 0, 0));
                Payload countdown = new Payload();
                countdown.out.writeInt(10);
                server.send(0x80030005, countdown.bytes());
                Payload walk = new Payload(); // 0x80040027: long id, short x, short y: the player walks up beside the hero
                walk.out.writeLong(target);
                walk.out.writeShort(server.heroX - 30);
                walk.out.writeShort(server.heroY);
                server.send(0x80040027, walk.bytes());
            }
            return true;
        }
        case 0x00240001: { // a skill: the basic attack (key 4, 5) or one of the bar
            short skill = body.readShort();
            body.readShort();
            body.readShort();
            body.readByte();
            attack(server, skill);
            return true;
        }
        case 0x00040013: { // an item of the bar
            int id = body.readInt();
            useItem(server, id);
            return true;
        }
        case 0x00040008: // revive here
        case 0x00040023: // revive at the revive point
            if (server.hp <= 0) {
                int was = server.hp;
                server.hp = server.maxHp / 2;
                server.send(0x80040028, hpChange(HERO_ID, server.hp, server.maxHp, server.hp - was));
                if (cmd == 0x00040023) {
                    server.heroX = REVIVE_X;
                    server.heroY = REVIVE_Y;
                }
                Payload stand = new Payload(); // long id, byte facing, byte 0 (stand at), short x, short y
                stand.out.writeLong(HERO_ID);
                stand.out.writeByte(0);
                stand.out.writeByte(0);
                stand.out.writeShort(server.heroX);
                stand.out.writeShort(server.heroY);
                server.send(0x80040008, stand.bytes());
            }
            return true;
        case 0x00040024: { // PK switch: option 0 switches it on
            heroCamp = body.readByte() == 0 ? 2 : 1;
            Payload camp = new Payload();
            camp.out.writeLong(HERO_ID);
            camp.out.writeByte(heroCamp);
            camp.out.writeLong(0L);
            server.send(0x80040025, camp.bytes());
            server.send(0x80030009, tip(heroCamp == 2 ? "杀戮开关已开启，你处于红名状态。" : "杀戮开关已关闭。", 5, true));
            return true;
        }
        case 0x00180009:
            quality = body.readInt();
            return true;
        case 0x0001000F: { // system notice
            ServerForm form = ServerForm.page(0x0001000F, "系统公告", "", "返回");
            form.add(ServerForm.reader(ServerForm.C, 50, ServerForm.W - 2 * ServerForm.C, 230, true, ServerForm.nb(-1, -1, -1, -1)));
            form.text(3, "本地测试服务器：地图上有" + NPC_NAME + "、" + MOB_NAME + "和" + server.playerNames[0] + "。");
            server.send(0x80020001, form.bytes());
            return true;
        }
        default:
            return false;
        }
    }

    /** The hero's blow: the monster in reach takes it; a living monster strikes back. */
    private void attack(GameServerStandIn server, int skill) throws IOException {
        if (server.hp <= 0) {
            return;
        }
        int cost = skill == FIREBALL ? 10 : skill == THUNDER ? 80 : 0;
        if (cost > 0 && server.mp >= cost) {
            server.mp -= cost;
            Payload mp = new Payload();
            mp.out.writeLong(HERO_ID);
            mp.out.writeInt(server.mp);
            mp.out.writeInt(server.maxMp);
            server.send(0x80040029, mp.bytes());
        }
        int dx = mobX - server.heroX;
        int dy = mobY - server.heroY;
        if (mobHp <= 0 || dx * dx + dy * dy > 75 * 75) {
            return;
        }
        int damage = skill == FIREBALL ? 35 : 25;
        mobHp = Math.max(0, mobHp - damage);
        server.send(0x80040028, hpChange(MOB_ID, mobHp, mobMaxHp, -damage));
        if (mobHp == 0) {
            // the monster falls, and a new one stands in its place a moment later
            final GameServerStandIn s = server;
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(1500);
                        Payload gone = new Payload();
                        gone.out.writeLong(MOB_ID);
                        s.send(0x80040003, gone.bytes());
                        mobHp = mobMaxHp;
                        s.send(0x80040002, monster());
                    } catch (Exception e) {
                        System.out.println("monster's return: " + e);
                    }
                }
            }.start();
            return;
        }
        Payload blow = new Payload(); // long id, short skill, short x, short y, byte facing
        blow.out.writeLong(MOB_ID);
        blow.out.writeShort(0);
        blow.out.writeShort(mobX);
        blow.out.writeShort(mobY);
        blow.out.writeByte(2);
        server.send(0x80040009, blow.bytes());
        int was = server.hp;
        server.hp = Math.max(0, server.hp - 40);
        server.send(0x80040028, hpChange(HERO_ID, server.hp, server.maxHp, server.hp - was));
        if (server.hp == 0) {
            server.send(0x80040022, GameServerStandIn.utf("你被" + MOB_NAME + "打败了。"));
        }
    }

    private void useItem(GameServerStandIn server, int id) throws IOException {
        Bag.Item item = server.bag.find(id);
        if (item == null || server.hp <= 0) {
            server.send(0x80030009, tip("背包里没有这件物品了。", 3, true));
            return;
        }
        if (item.name.equals("小还丹")) {
            int was = server.hp;
            server.hp = Math.min(server.maxHp, server.hp + 50);
            server.send(0x80040028, hpChange(HERO_ID, server.hp, server.maxHp, server.hp - was));
        } else {
            server.mp = Math.min(server.maxMp, server.mp + 30);
            Payload mp = new Payload();
            mp.out.writeLong(HERO_ID);
            mp.out.writeInt(server.mp);
            mp.out.writeInt(server.maxMp);
            server.send(0x80040029, mp.bytes());
        }
        item.count--;
        if (item.count <= 0) {
            server.bag.remove(item);
        }
        server.send(0x80090002, server.bag.changed(new int[][] {{item.page, item.slot}}));
    }

    /** 0x80040028: long id, bool shown, byte 0 (a change), int hp, int max, int change, byte 0. */
    static byte[] hpChange(long id, int hp, int max, int change) throws IOException {
        Payload p = new Payload();
        p.out.writeLong(id);
        p.out.writeBoolean(true);
        p.out.writeByte(0);
        p.out.writeInt(hp);
        p.out.writeInt(max);
        p.out.writeInt(change);
        p.out.writeByte(0);
        return p.bytes();
    }

    /** 0x80040007: the hero put at a place. */
    private static void moveHero(GameServerStandIn server, int x, int y) throws IOException {
        server.heroX = x;
        server.heroY = y;
        Payload p = new Payload();
        p.out.writeLong(HERO_ID);
        p.out.writeShort(x);
        p.out.writeShort(y);
        server.send(0x80040007, p.bytes());
    }

    static String playerName(GameServerStandIn server, long id) {
        for (int i = 0; i < server.playerIds.length; i++) {
            if (server.playerIds[i] == id) {
                return server.playerNames[i];
            }
        }
        return null;
    }

    /** 0x80100002: byte n, per option UTF label, int id, int option number, byte quest mark. */
    private byte[] npcMenu(GameServerStandIn server) throws IOException {
        shownOptions.clear();
        shownOptions.addAll(OWN_OPTIONS);
        shownOptions.addAll(server.npcOptions.keySet());
        Payload p = new Payload();
        p.out.writeByte(shownOptions.size());
        for (int i = 0; i < shownOptions.size(); i++) {
            String label = shownOptions.get(i);
            Integer mark = server.npcMarks.get(label);
            p.out.writeUTF(label);
            p.out.writeInt(mark == null ? NPC_OPTION : TASK_TALK);
            p.out.writeInt(i);
            p.out.writeByte(mark == null ? 0 : mark);
        }
        return p.bytes();
    }

    private void option(GameServerStandIn server, String label) throws IOException {
        if (label.equals("交谈")) {
            talk(server);
        } else if (label.equals("传送")) {
            ServerForm form = ServerForm.page(PORTAL_FORM, "传送阵", "确定", "返回");
            form.add(ServerForm.button(ServerForm.C, 60, 120, "复活点", TO_REVIVE_POINT, true, ServerForm.nb(-1, 4, -1, -1)));
            form.add(ServerForm.button(ServerForm.C, 90, 120, "地图中央", TO_CENTRE, false, ServerForm.nb(3, -1, -1, -1)));
            server.send(0x80020001, form.bytes());
        } else if (label.equals("带路")) {
            // the arrows from the hero to the monster, and the walk to the tile above it (tiles of 16 pixels, 24 units)
            Payload arrows = new Payload();
            arrows.out.writeBoolean(true);
            arrows.out.writeShort(server.heroX / 24);
            arrows.out.writeShort(server.heroY / 24);
            arrows.out.writeShort(mobX / 24);
            arrows.out.writeShort(mobY / 24);
            server.send(0x80030010, arrows.bytes());
            Payload walk = new Payload();
            walk.out.writeByte(1); // steps of short row, short column, short map
            walk.out.writeShort(mobY / 24 - 1);
            walk.out.writeShort(mobX / 24);
            walk.out.writeShort(1);
            server.send(0x80030003, walk.bytes());
        } else if (label.equals("问答")) {
            Payload p = new Payload(); // mode 3: text, labels, ids, byte field size, byte input kind (2 int), long max
            p.out.writeByte(3);
            p.out.writeByte(3);
            p.out.writeUTF("老朽考考你：三加四等于几？");
            p.out.writeUTF("回答");
            p.out.writeUTF("取消");
            p.out.writeInt(ANSWER);
            p.out.writeInt(0);
            p.out.writeByte(4);
            p.out.writeByte(2);
            p.out.writeLong(100L);
            server.send(0x80020004, p.bytes());
        } else if (label.equals("治疗")) {
            // the hero's HP and MP back to full
            int was = server.hp;
            server.hp = server.maxHp;
            server.mp = server.maxMp;
            server.send(0x80040028, hpChange(HERO_ID, server.hp, server.maxHp, server.hp - was));
            Payload mp = new Payload();
            mp.out.writeLong(HERO_ID);
            mp.out.writeInt(server.mp);
            mp.out.writeInt(server.maxMp);
            server.send(0x80040029, mp.bytes());
            server.send(0x80030009, tip(NPC_NAME + "为你治好了伤（+" + (server.hp - was) + "）。", 3, true));
        } else if (label.equals("转职")) {
            server.box("转职要到10级才可以，少侠先去历练吧。");
        } else if (label.equals("留言")) {
            Payload p = new Payload(); // mode 6: text, labels, ids, two field names, byte field size, byte input kind (4 text)
            p.out.writeByte(3);
            p.out.writeByte(6);
            p.out.writeUTF("给" + NPC_NAME + "留言");
            p.out.writeUTF("留言");
            p.out.writeUTF("取消");
            p.out.writeInt(MESSAGE);
            p.out.writeInt(0);
            p.out.writeUTF("标题");
            p.out.writeUTF("内容");
            p.out.writeByte(20);
            p.out.writeByte(4);
            server.send(0x80020004, p.bytes());
        } else {
            server.npcOptions.get(label).run(server);
        }
    }

    /** 交谈: the NPC's text window, then its text, which tells what the NPC offers now. */
    private void talk(GameServerStandIn server) throws IOException {
        ServerForm form = ServerForm.page(TALK_FORM, NPC_NAME, "", "返回");
        form.add(ServerForm.reader(ServerForm.C, 50, ServerForm.W - 2 * ServerForm.C, 230, true, ServerForm.nb(-1, -1, -1, -1)));
        server.send(0x80020001, form.bytes());
        StringBuilder text = new StringBuilder("少侠，老朽在此守城多年。");
        if (server.npcOptions.isEmpty()) {
            text.append("眼下没有别的可以帮你。");
        } else {
            text.append("老朽还能为你做的有：");
            for (Map.Entry<String, Area.Action> option : server.npcOptions.entrySet()) {
                text.append(option.getKey()).append("、");
            }
            text.setLength(text.length() - 1);
            text.append("。");
        }
        server.send(0x80100009, GameServerStandIn.utf(text.toString()));
    }

    /** 0x80030009: UTF text, short seconds, bool at the top. */
    static byte[] tip(String text, int seconds, boolean top) throws IOException {
        Payload p = new Payload();
        p.out.writeUTF(text);
        p.out.writeShort(seconds);
        p.out.writeBoolean(top);
        return p.bytes();
    }

    /** 0x80020004 in mode 0: byte box type, byte mode, UTF message, UTF left label, UTF right label, int left id, int right id. */
    static byte[] box(int type, String message, String left, String right, int leftId, int rightId) throws IOException {
        Payload p = new Payload();
        p.out.writeByte(type);
        p.out.writeByte(0);
        p.out.writeUTF(message);
        p.out.writeUTF(left);
        p.out.writeUTF(right);
        p.out.writeInt(leftId);
        p.out.writeInt(rightId);
        return p.bytes();
    }
}
