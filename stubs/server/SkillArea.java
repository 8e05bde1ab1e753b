/*
 * Stand-in code, for runs on this machine only: the skills area of the game server stand-in. It
 * answers the skill tree (two pages), adding points, the hotkeys set from the tree (the bar that
 * GameServerStandIn keeps) and gathering: the start map's NPC offers 采矿, which starts a
 * gathering the stand-in ends after a while with ore put in the bag, unless the player stops it.
 *
 *   0x00170001 skill window         -> 0x80020001 its three pages (form 0x00170001, page ids 92 and 93
 *                                      the tree, 122 the bar's keys), 0x80170002 the tree's skills,
 *                                      0x8017000B which of them are learned
 *   0x00170003 加点 (int skill)      -> the skill one level up for its cost in points: 0x80170007 the
 *                                      pages again; a skill learned so: 0x8017000B
 *   0x00170006 设置技能              -> 0x80020001 the tree's skills to choose from (form 0x00170006)
 *   0x00170005 the bar's keys       -> GameServerStandIn.bar changed; 0x8004000F the bar
 * The skills' ids are rows of the skill table that WorldArea sends (0x80010007), from 73 on: the
 * client takes an id below 73 for the basic attack of the weapon held (PlayerCharacter.useSkill).
 *   0x00170004 查看 (int skill)      -> 0x80170009 its text
 *
 *   NPC option 采矿                 -> 0x8017000C start (short ms of one round of the animation)
 *   (GATHER_MS later)               -> 0x8017000E stop, 0x80090002 the ore's slot in the bag
 *   0x0017000D the player's stop    -> the gathering ends with nothing gathered
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class SkillArea implements Area {
    /** How long a gathering takes, and one round of its animation. */
    static final int GATHER_MS = 3000;
    static final int ROUND_MS = 1000;
    /** The gathering going on (a new one replaces it), null when none. */
    private Object gathering;

    /** The skill tree's pages: per skill row, column, id (its skill-table row), name, level, top level, points it costs;
     *  the client sizes a page's grid by its last skill, so that one has the highest row and column. */
    static final String[] PAGE_NAMES = {"攻击", "辅助"};
    final Object[][][] skills = {
        {{1, 1, 80, "火球术", 1, 5, 1}, {1, 2, 81, "雷霆一击", 1, 5, 1}, {2, 2, 82, "冰封术", 0, 5, 1}},
        {{1, 1, 83, "强身术", 0, 3, 2}, {1, 2, 84, "疾风步", 0, 3, 2}},
    };
    /** The points the hero has to spend on skills. */
    int points = 3;

    public void entered(GameServerStandIn server) throws IOException {
        server.npcOptions.put("采矿", new Action() {
            public void run(GameServerStandIn s) throws IOException {
                gather(s);
            }
        });
    }

    public boolean handle(GameServerStandIn server, int cmd, DataInputStream body) throws IOException {
        switch (cmd) {
        case 0x0017000D: // the player stopped gathering
            gathering = null;
            return true;
        case 0x00170001:
            server.send(0x80020001, treeForms());
            server.send(0x80170002, tree(false));
            server.send(0x8017000B, learned());
            return true;
        case 0x00170003: { // 加点
            Object[] skill = skill(body.readInt());
            if (skill == null) {
                server.send(0x80020003, new byte[0]);
            } else if ((Integer) skill[4] >= (Integer) skill[5]) {
                server.send(0x80170009, GameServerStandIn.utf(skill[3] + "已达到最高等级。"));
            } else if (points < (Integer) skill[6]) {
                server.send(0x80170009, GameServerStandIn.utf("技能点不足，" + skill[3] + "升级需要" + skill[6] + "点。"));
            } else {
                points -= (Integer) skill[6];
                skill[4] = (Integer) skill[4] + 1;
                server.send(0x80170007, tree(true));
                if ((Integer) skill[4] == 1) {
                    server.send(0x8017000B, learned());
                }
            }
            return true;
        }
        case 0x00170006: // 设置技能: the skills to choose from
            server.send(0x80020001, pickerForm());
            return true;
        case 0x00170005: { // the bar's 18 keys as the player left them: int id (-1 none), byte bag page, short bag slot
            for (int i = 0; i < server.bar.length; i++) {
                int id = body.readInt();
                int page = body.readByte();
                int slot = body.readShort();
                Bag.Item item = page >= 0 ? ItemArea.at(server.bag, page, slot, id) : null;
                Object[] skill = skill(id);
                if (item != null) {
                    server.bar[i] = new Object[] {1, id, (int) item.icon, item.name, page, slot};
                } else if (skill != null) {
                    server.bar[i] = new Object[] {0, id, id, skill[3], -1, -1};
                } else if (id == 0) {
                    server.bar[i] = new Object[] {0, 0, 0, "普通攻击", -1, -1};
                } else {
                    server.bar[i] = null;
                }
            }
            server.send(0x8004000F, server.barPacket());
            return true;
        }
        case 0x00170004: { // 查看
            Object[] skill = skill(body.readInt());
            server.send(0x80170009, GameServerStandIn.utf(skill == null ? "" : skill[3] + " " + skill[4] + "/" + skill[5] + "级\n升级需要" + skill[6] + "点技能点"));
            return true;
        }
        default:
            return false;
        }
    }

    private void gather(final GameServerStandIn server) throws IOException {
        final Object mine = new Object();
        gathering = mine;
        server.send(0x80020003, new byte[0]);
        Payload p = new Payload();
        p.out.writeShort(ROUND_MS);
        server.send(0x8017000C, p.bytes());
        Thread done = new Thread() {
            public void run() {
                try {
                    Thread.sleep(GATHER_MS);
                    if (gathering != mine) {
                        return;
                    }
                    gathering = null;
                    server.send(0x8017000E, new byte[0]);
                    Bag.Item ore = null;
                    for (Bag.Item item : server.bag.pages[2]) {
                        if (item != null && item.kind == 301 && item.count < item.quantity) {
                            ore = item;
                            break;
                        }
                    }
                    if (ore == null) {
                        ore = server.bag.add(2, "铁矿石", 301, 0);
                        if (ore == null) {
                            return;
                        }
                        ore.tooltip = "铁矿石\n炼化装备的材料";
                    }
                    ore.count++;
                    server.send(0x80090002, server.bag.changed(new int[][] {{ore.page, ore.slot}}));
                } catch (Exception e) {
                    System.out.println("gathering: " + e);
                }
            }
        };
        done.setDaemon(true);
        done.start();
    }

    /**
     * The skill picker of 设置技能 (form 0x00170006): 0 frame, 1 tab, 2 soft-key bar, 3 the tree's
     * skills, learned or not (ItemGrid, client type 23: short slots, short n, per skill short slot,
     * int id, UTF name, byte flag, short icon, UTF text), 4 the skill's text, 5 details.
     */
    private byte[] pickerForm() throws IOException {
        Payload p = new Payload();
        p.out.writeInt(0x00170006);
        p.out.writeShort(ServerForm.W);
        p.out.writeShort(ServerForm.H);
        p.out.writeByte(6);
        p.out.write(ServerForm.border(232, 300));
        p.out.write(tab());
        p.out.write(ServerForm.softbar(296, "选择", "返回"));
        p.out.write(ItemArea.grid(50, 3, true, -1, -1)); // ItemGrid of 3 rows of 7, with its name line
        p.out.write(ServerForm.reader(ServerForm.C, 160, ServerForm.W - 2 * ServerForm.C, 100, false, ServerForm.nb(-1, -1, -1, -1)));
        p.out.write(ServerForm.reader(ServerForm.C, 60, ServerForm.W - 2 * ServerForm.C, 180, false, ServerForm.nb(-1, -1, -1, -1)));
        p.out.writeInt(0); // the page's id
        p.out.writeByte(1);
        p.out.writeByte(3);
        p.out.writeShort(23);
        java.util.List<Object[]> known = new java.util.ArrayList<Object[]>();
        for (Object[][] page : skills) {
            for (Object[] skill : page) {
                known.add(skill);
            }
        }
        p.out.writeShort(21);
        p.out.writeShort(known.size());
        for (int i = 0; i < known.size(); i++) {
            Object[] skill = known.get(i);
            p.out.writeShort(i);
            p.out.writeInt((Integer) skill[2]);
            p.out.writeUTF((String) skill[3]);
            p.out.writeByte(1);
            p.out.writeShort((Integer) skill[2]);
            p.out.writeUTF(skill[3] + ((Integer) skill[4] > 0 ? " " + skill[4] + "级" : " 未学习"));
        }
        return p.bytes();
    }

    /** 0x8017000B: byte n, per skill short its skill-table row, byte 0 learned (level 1 or more), 1 not. */
    private byte[] learned() throws IOException {
        Payload p = new Payload();
        p.out.writeByte(skills[0].length + skills[1].length);
        for (Object[][] page : skills) {
            for (Object[] skill : page) {
                p.out.writeShort((Integer) skill[2]);
                p.out.writeByte((Integer) skill[4] > 0 ? 0 : 1);
            }
        }
        return p.bytes();
    }

    Object[] skill(int id) {
        for (Object[][] page : skills) {
            for (Object[] skill : page) {
                if ((Integer) skill[2] == id) {
                    return skill;
                }
            }
        }
        return null;
    }

    /**
     * 0x80170002 / 0x80170007: per page byte n, per skill byte row, byte column, int id, UTF name,
     * short icon, byte level, byte top level, int type, byte flag, bool selectable, int cost (0 at
     * the top level); the update has the info line after each page.
     */
    private byte[] tree(boolean update) throws IOException {
        Payload p = new Payload();
        for (Object[][] page : skills) {
            p.out.writeByte(page.length);
            for (Object[] skill : page) {
                boolean top = (Integer) skill[4] >= (Integer) skill[5];
                p.out.writeByte((Integer) skill[0]);
                p.out.writeByte((Integer) skill[1]);
                p.out.writeInt((Integer) skill[2]);
                p.out.writeUTF((String) skill[3]);
                p.out.writeShort((Integer) skill[2]);
                p.out.writeByte((Integer) skill[4]);
                p.out.writeByte((Integer) skill[5]);
                p.out.writeInt(0);
                p.out.writeByte(0);
                p.out.writeBoolean(true);
                p.out.writeInt(top ? 0 : (Integer) skill[6]);
            }
            if (update) {
                p.out.writeUTF(info());
            }
        }
        return p.bytes();
    }

    private String info() {
        return "剩余技能点：" + points;
    }

    /**
     * The skill window's pages (0x80020001, three forms in one packet), the two of the tree: 0 frame, 1 the page tabs,
     * 2 the soft-key bar, 3 the skill's name, 4 and 5 the points it costs, 6 the tree's frame, 7 the
     * points left; the client adds the skill buttons from 8 on.
     */
    private byte[] treeForms() throws IOException {
        Payload p = new Payload();
        for (int page = 0; page < 3; page++) {
            if (page == 2) {
                p.out.write(keysForm());
                break;
            }
            p.out.writeInt(0x00170001);
            p.out.writeShort(ServerForm.W);
            p.out.writeShort(ServerForm.H);
            p.out.writeByte(8);
            p.out.write(ServerForm.border(232, 300));
            p.out.write(tab());
            p.out.write(ServerForm.softbar(296, "操作", "返回"));
            p.out.write(label(40, 48, ""));
            p.out.write(label(ServerForm.C, 250, ""));
            p.out.write(label(100, 250, ""));
            p.out.write(ServerForm.border(200, 180));
            p.out.write(label(ServerForm.C, 270, info()));
            p.out.writeInt(92 + page); // the page's id
            p.out.writeByte(0);
        }
        return p.bytes();
    }

    /**
     * The window's third page (id 122), the bar's keys laid out as the settings page 045 is (tools/make_resources.py;
     * GamePacketHandler.layoutButtons places both): 3 frame, 4 the focused key's label (a text box), 5 the 技能页 key's
     * field, the rows' headers 6/16/11/22 with their keys 7-10, 17-21, 12-15, 23-27, 28 text.
     */
    private byte[] keysForm() throws IOException {
        int[][] rows = {{6, 7, 8, 9, 10}, {16, 17, 18, 19, 20, 21}, {11, 12, 13, 14, 15}, {22, 23, 24, 25, 26, 27}};
        String[] names = {"第一页：快捷键1-4", "第一页：攻击", "第二页：快捷键1-4", "第二页：攻击"};
        byte[][] widgets = new byte[29][];
        ByteArrayOutputStream b = new ByteArrayOutputStream(); // type 5 sub 2: the frame under the tabs
        DataOutputStream d = ServerForm.at(b, 5, 2, 4, 61);
        d.writeShort(ServerForm.W - 8);
        d.writeShort(147);
        d.writeInt(0);
        ServerForm.tail(d, true, false, ServerForm.nb(-1, -1, -1, -1));
        widgets[3] = b.toByteArray();
        b = new ByteArrayOutputStream(); // type 1 sub 4: a text box
        d = ServerForm.at(b, 1, 4, 12, 63);
        d.writeBoolean(false);
        d.writeBoolean(true);
        d.writeUTF("");
        d.writeShort(ServerForm.W - 24);
        ServerForm.tail(d, false, false, ServerForm.nb(-1, -1, -1, -1));
        widgets[4] = b.toByteArray();
        b = new ByteArrayOutputStream(); // type 2 sub 0: InputField
        d = ServerForm.at(b, 2, 0, 12, 82);
        d.writeBoolean(false);
        d.writeShort(50);
        d.writeShort(150);
        d.writeUTF("技能页");
        d.writeByte(3);
        d.writeShort(16);
        d.writeUTF("");
        ServerForm.tail(d, true, false, ServerForm.nb(-1, 7, -1, -1));
        widgets[5] = b.toByteArray();
        for (int r = 0; r < rows.length; r++) {
            int y = 100 + 36 * r;
            widgets[rows[r][0]] = label(ServerForm.C + 4, y, names[r]);
            for (int k = 1; k < rows[r].length; k++) {
                int key = rows[r][k];
                int up = r > 0 ? rows[r - 1][Math.min(k, rows[r - 1].length - 1)] : 5;
                int down = r < 3 ? rows[r + 1][Math.min(k, rows[r + 1].length - 1)] : -1;
                widgets[key] = ServerForm.slot(28 + 40 * (k - 1), y + 20, key == 7,
                        ServerForm.nb(up, down, k > 1 ? key - 1 : -1, k < rows[r].length - 1 ? key + 1 : -1));
            }
        }
        widgets[28] = ServerForm.reader(12, 99, ServerForm.W - 36, 105, false, ServerForm.nb(-1, -1, -1, -1));
        Payload p = new Payload();
        p.out.writeInt(0x00170001);
        p.out.writeShort(ServerForm.W);
        p.out.writeShort(ServerForm.H);
        p.out.writeByte(29);
        p.out.write(ServerForm.border(232, 300));
        p.out.write(tab());
        p.out.write(ServerForm.softbar(296, "操作", "返回"));
        for (int i = 3; i < 29; i++) {
            p.out.write(widgets[i]);
        }
        p.out.writeInt(122);
        p.out.writeByte(0);
        return p.bytes();
    }

    private static void tail(Payload p, boolean visited, boolean focused, int up, int down, int left, int right) throws IOException {
        ServerForm.tail(p.out, visited, focused, ServerForm.nb(up, down, left, right));
    }

    /** Type 7: the page tabs (Button2), as tools/make_resources.py writes them. */
    static byte[] tab() throws IOException {
        return ServerForm.tab(5);
    }

    /** Type 1 sub 0: a TextItem that shows a text. */
    static byte[] label(int x, int y, String text) throws IOException {
        Payload p = new Payload();
        p.out.writeByte(1);
        p.out.writeByte(0);
        p.out.writeByte(0);
        p.out.writeShort(x);
        p.out.writeShort(y);
        p.out.writeBoolean(false);
        p.out.writeBoolean(true);
        p.out.writeUTF(text);
        p.out.writeBoolean(false);
        p.out.writeByte(0);
        return p.bytes();
    }
}
