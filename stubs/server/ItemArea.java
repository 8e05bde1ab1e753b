/*
 * Stand-in code, for runs on this machine only: the items area of the game server stand-in. It
 * answers the bag's item menus (view, use, move, sort, drop, equip, compare) from the bag that
 * GameServerStandIn keeps, the use of one item on another, the character panel and what the
 * hero wears, forging and gem composition.
 *
 *   0x0009000F view (byte 1, byte page, short slot, int id)  -> 0x80090010 durability, details
 *   0x00090004 use (byte page, short slot, int id, byte n)   -> the stack one less (0x80090002); a
 *              potion gives HP or MP
 *   0x00090005 move (byte page, int id, short from, short to, byte n) -> both slots (0x80090002)
 *   0x00090006 drop (byte page, short slot, int id, byte n)  -> the slot emptied (0x80090002)
 *   0x00090007 sort (byte page)                              -> stacks joined, by kind (0x80090002)
 *   0x00090008 equip (byte page, short slot, int id)         -> worn; what was worn back in its
 *              place (0x80090002); a weapon: 0x80040011 the weapon type
 *   0x00090009 compare (int id, byte page, short slot)       -> 0x8009000A both items' details
 *   0x0004000D character window    -> 0x80020001 its four pages, 0x800F0008 the figure's look,
 *                                     0x800F0001 the 16 slots worn
 *   0x000F0005 查看 (short slot, int id) -> 0x80090010 the worn item's details
 *   0x000F0002 卸下 (short slot, int id) -> back in the bag (0x80090002), the slot (0x800F0003)
 *   NPC option 炼化装备              -> 0x80020001 the refine window (form 0x000F0201; the client lists
 *              the bag's equipment whose owner text holds 5)
 *   0x000F0203 one chosen (int id, byte 0, short slot) -> 0x80020001 its refine form (0x000F0202)
 *   0x000F0204 炼化 confirmed (same fields) -> the refine level one up in its details (0x80090002), a box
 *   NPC option 装备开孔              -> 0x80020001 the socket window (0x000F0305; the client lists the
 *              bag's equipment with sockets left); 0x000F0306 开孔 (int id, byte 0, short slot) -> one
 *              socket more opened (0x80090002), a box
 *   NPC option 宝石镶嵌              -> 0x80020001 the inlay window (0x000F0301; equipment with sockets
 *              open); 0x000F0302 one chosen (int id, byte 0, short slot) -> 0x80020001 its inlay form
 *              (0x000F0303: it and the bag's gems)
 *   0x000F0304 镶嵌 (int id, byte 0, short slot, int gem id, byte 3, short gem slot, byte hole -1)
 *              -> 0x800F0308 when a socket is free, else 0x80020001 the sockets filled (list
 *              0x000F0309), whose choice sends 0x000F0310 (the same, with the hole) -> 0x800F0308;
 *              0x000F0307 the same, sent by the client after 0x800F0308 -> the gem in the free
 *              socket or in place of the hole's, one gem less (0x80090002), a box
 *   NPC option 装备祭炼              -> 0x80020001 its list (0x000F0101); the row's 0x000F0102 -> the
 *              blueprint window (0x000F0102; the client lists the materials whose owner text holds 1);
 *              0x000F0104 a blueprint (int id) -> what it makes (0x000F0103); 0x000F0105 (int
 *              blueprint id) -> the equipment it takes (0x000F0105); 0x000F0106 祭炼 (int blueprint
 *              id, int id, byte 0, short slot) -> equipment, blueprint and two ores gone, the new
 *              equipment in the bag (0x80090002), the window again (its list as it now is), a box;
 *              refused (no blueprint, no such equipment, too little ore): a box with the reason
 *   use of 重铸石 (id group 1261)     -> 0x80020001 the re-forge window (0x00090015; the stone in its
 *              soft-key bar); 0x00090015 (int stone id, byte page, short slot, int id, byte 0, short
 *              slot) -> a new soul count in the item's details, one stone less (0x80090002), a box;
 *              no stone left or no such item: a box with the reason
 *   NPC option 宝石合成              -> 0x80020001 the gem window (form 0x00140001)
 *   0x00140003 查看 a gem (int id, bool bound) -> 0x80140004 its details
 *   0x00140002 合成 (int id)          -> 0x80020001 the composition form (0x00140002) of that gem
 *   0x00140005 合成 confirmed (int id, bool bound) -> three gems one level up (bound if a bound gem went in):
 *                                      the bag's slots (0x80090002), a box
 *   use of an item of id group 1252 (鉴定符)                  -> 0x80020001 the equipment to use it on
 *              (form 0x00090020); 0x00090020 the one chosen -> its details gain the identified
 *              attribute, one 鉴定符 less (0x80090002), and a box that tells it (0x80020004)
 */
import java.io.DataInputStream;
import java.io.IOException;

class ItemArea implements Area {
    /** The weapon type a worn weapon gives the hero (0x80040011; 0 none). */
    static final byte WEAPON_TYPE = 1;
    /** What the hero wears: the 16 slots of the character panel (时装 法宝 手镯 玉佩 武器 头 肩 鞋 衣服 裤子 腰带 手套 披风 戒指 项链 耳环). */
    final Bag.Item[] worn = new Bag.Item[16];

    public void entered(GameServerStandIn server) throws IOException {
        server.npcOptions.put("炼化装备", new Action() {
            public void run(GameServerStandIn s) throws IOException {
                s.send(0x80020003, new byte[0]);
                Payload p = gridForm(0x000F0201, 3);
                p.out.writeInt(0);
                p.out.writeByte(1);
                p.out.writeByte(1);
                p.out.writeShort(0);
                p.out.writeUTF("选择要炼化的装备");
                s.send(0x80020001, p.bytes());
            }
        });
        server.npcOptions.put("装备祭炼", new Action() {
            public void run(GameServerStandIn s) throws IOException {
                s.send(0x80020003, new byte[0]);
                Payload rows = new Payload(); // columns: name, description (shown beside), the request the row sends
                rows.out.writeByte(3);
                rows.out.writeByte(1);
                rows.out.writeShort(1);
                rows.out.writeByte(5);
                rows.out.writeUTF("图纸祭炼");
                rows.out.writeByte(5);
                rows.out.writeUTF("用图纸、一件装备和材料祭炼出新的装备");
                rows.out.writeByte(3);
                rows.out.writeInt(0x000F0102);
                s.send(0x80020001, window(0x000F0101, "装备祭炼", null, new byte[][] {reader(170, 110), list(50, 110)}, 4, 0, rows.bytes()));
            }
        });
        server.npcOptions.put("宝石镶嵌", new Action() {
            public void run(GameServerStandIn s) throws IOException {
                s.send(0x80020003, new byte[0]);
                s.send(0x80020001, window(0x000F0301, "宝石镶嵌", null, new byte[][] {ServerForm.titleBar(34), grid(64, 3, true, -1, -1), reader(160, 110)}, 3, 0, GameServerStandIn.utf("选择有空孔的装备")));
            }
        });
        server.npcOptions.put("装备开孔", new Action() {
            public void run(GameServerStandIn s) throws IOException {
                s.send(0x80020003, new byte[0]);
                s.send(0x80020001, window(0x000F0305, "装备开孔", null, new byte[][] {ServerForm.titleBar(34), grid(64, 3, true, -1, -1), reader(160, 110)}, 3, 0, GameServerStandIn.utf("选择要开孔的装备")));
            }
        });
        server.npcOptions.put("宝石合成", new Action() {
            public void run(GameServerStandIn s) throws IOException {
                s.send(0x80020003, new byte[0]);
                s.send(0x80020001, gemForm());
            }
        });
    }

    /**
     * A forging window: 0 frame, 1 title, 2 soft-key bar (carrying the values, Integer, Byte or
     * Short, that the client sends back; none when null), then the widgets; the widget of that
     * child (-1 none) is filled with data as that client type.
     */
    static byte[] window(int type, String title, Object[] values, byte[][] widgets, int child, int clientType, byte[] data) throws IOException {
        Payload p = new Payload();
        p.out.writeInt(type);
        p.out.writeShort(ServerForm.W);
        p.out.writeShort(ServerForm.H);
        p.out.writeByte(3 + widgets.length);
        p.out.write(ServerForm.border(232, 300));
        p.out.write(ServerForm.titleBar(16));
        p.out.write(ServerForm.softbar(296, "", "返回"));
        for (byte[] w : widgets) {
            p.out.write(w);
        }
        p.out.writeInt(0);
        p.out.writeByte(1 + (values == null ? 0 : 1) + (child < 0 ? 0 : 1));
        p.out.writeByte(1);
        p.out.writeShort(0);
        if (values != null) {
            p.out.writeByte(2);
            p.out.writeShort(0);
        }
        if (child >= 0) {
            p.out.writeByte(child);
            p.out.writeShort(clientType);
        }
        p.out.writeUTF(title);
        if (values != null) {
            p.out.writeBoolean(true);
            p.out.writeByte(values.length);
            for (Object v : values) {
                p.out.writeByte(v instanceof Integer ? 3 : v instanceof Byte ? 1 : 2);
                if (v instanceof Integer) {
                    p.out.writeInt((Integer) v);
                } else if (v instanceof Byte) {
                    p.out.writeByte((Byte) v);
                } else {
                    p.out.writeShort((Short) v);
                }
            }
        }
        if (child >= 0) {
            p.out.write(data);
        }
        return p.bytes();
    }

    /** An item grid (type 8) of rows of 7, with its name line, and its neighbours up and down. */
    static byte[] grid(int y, int rows, boolean focused, int up, int down) throws IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream d = ServerForm.at(b, 8, 0, ServerForm.C, y);
        d.writeShort(rows);
        d.writeShort(7);
        d.writeBoolean(true);
        d.writeBoolean(true);
        ServerForm.tail(d, true, focused, ServerForm.nb(up, down, -1, -1));
        return b.toByteArray();
    }

    /** A list (type 10), focused. */
    static byte[] list(int y, int h) throws IOException {
        return wide(10, 0, y, h, false);
    }

    /** A table (ActionItem, type 12), focused. */
    static byte[] table(int y, int h) throws IOException {
        return wide(12, 1, y, h, true);
    }

    /** A focused widget of that kind across the window, with no neighbours. */
    static byte[] wide(int kind, int sub, int y, int h, boolean flag) throws IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream d = ServerForm.at(b, kind, sub, ServerForm.C, y);
        d.writeShort(ServerForm.W - 2 * ServerForm.C);
        d.writeShort(h);
        d.writeBoolean(flag);
        d.writeBoolean(true);
        ServerForm.tail(d, true, true, ServerForm.nb(-1, -1, -1, -1));
        return b.toByteArray();
    }

    static byte[] reader(int y, int h) throws IOException {
        return ServerForm.reader(ServerForm.C, y, ServerForm.W - 2 * ServerForm.C, h, false, ServerForm.nb(-1, -1, -1, -1));
    }

    /** The bag's materials page holds at least n of that id group. */
    static Bag.Item material(Bag bag, int kind, int n) {
        for (Bag.Item item : bag.pages[2]) {
            if (item != null && item.kind == kind && item.count >= n) {
                return item;
            }
        }
        return null;
    }

    /** A blueprint (id group 312): the equipment it takes (id group; with two 铁矿石), the new one's name and details. */
    static final Object[] PLAN = {312, 105, "玄铁护腕", "玄铁护腕 护腕\n防御+12\n等级10"};

    /** The gems set in each item's sockets (by item id), socket by socket. */
    final java.util.Map<Integer, java.util.List<String>> inlaid = new java.util.HashMap<Integer, java.util.List<String>>();

    /** The times each item (by id) was re-forged. */
    final java.util.Map<Integer, Integer> reforged = new java.util.HashMap<Integer, Integer>();

    /** The refine levels of the items refined (炼化), by item id. */
    final java.util.Map<Integer, Integer> refined = new java.util.HashMap<Integer, Integer>();

    /** A window of a title, the soft-key bar, a grid (child 3, focused, with its name line; filled by the client or by data) and a text. */
    static Payload gridForm(int type, int rows) throws IOException {
        Payload p = new Payload();
        p.out.writeInt(type);
        p.out.writeShort(ServerForm.W);
        p.out.writeShort(ServerForm.H);
        p.out.writeByte(5);
        p.out.write(ServerForm.border(232, 300));
        p.out.write(ServerForm.titleBar(16));
        p.out.write(ServerForm.softbar(296, "", "返回"));
        p.out.writeByte(8);
        p.out.writeByte(0);
        p.out.writeByte(0);
        p.out.writeShort(ServerForm.C);
        p.out.writeShort(50);
        p.out.writeShort(rows);
        p.out.writeShort(7);
        p.out.writeBoolean(true);
        p.out.writeBoolean(true);
        p.out.write(new byte[] {-1, -1, -1, -1, 1, 0, 0});
        p.out.write(ServerForm.reader(ServerForm.C, 160, ServerForm.W - 2 * ServerForm.C, 100, false, ServerForm.nb(-1, -1, -1, -1)));
        return p;
    }

    /**
     * The refine window of one item (form 0x000F0202): 1 title, 2 soft-key bar, 3 a table of one
     * row (ActionItem: name, refine level, then the int id, byte 0, short bag slot the client
     * sends back), 4 text.
     */
    private byte[] refineForm(Bag.Item item) throws IOException {
        Payload p = new Payload();
        p.out.writeInt(0x000F0202);
        p.out.writeShort(ServerForm.W);
        p.out.writeShort(ServerForm.H);
        p.out.writeByte(5);
        p.out.write(ServerForm.border(232, 300));
        p.out.write(ServerForm.titleBar(16));
        p.out.write(ServerForm.softbar(296, "炼化", "返回"));
        p.out.write(table(50, 60));
        p.out.write(ServerForm.reader(ServerForm.C, 120, ServerForm.W - 2 * ServerForm.C, 140, false, ServerForm.nb(-1, -1, -1, -1)));
        p.out.writeInt(0);
        p.out.writeByte(3);
        p.out.writeByte(1);
        p.out.writeShort(0);
        p.out.writeByte(3);
        p.out.writeShort(0);
        p.out.writeByte(4);
        p.out.writeShort(5);
        p.out.writeUTF("炼化装备");
        p.out.writeByte(5); // columns, of which 2 shown, one row
        p.out.writeByte(2);
        p.out.writeShort(1);
        p.out.writeByte(5);
        p.out.writeUTF(item.name);
        p.out.writeByte(5);
        p.out.writeUTF("炼化+" + refineLevel(item));
        p.out.writeByte(3);
        p.out.writeInt(item.id);
        p.out.writeByte(1);
        p.out.writeByte(0);
        p.out.writeByte(2);
        p.out.writeShort(item.slot);
        p.out.writeUTF(item.tooltip);
        return p.bytes();
    }

    /** The 祭炼 window's list (client type 25): the bag's equipment the blueprint takes. */
    private static byte[] sacrificeCells(Bag bag) throws IOException {
        java.util.List<Bag.Item> fit = new java.util.ArrayList<Bag.Item>();
        for (Bag.Item item : bag.pages[0]) {
            if (item != null && item.kind == (Integer) PLAN[1] && !item.name.equals(PLAN[2])) {
                fit.add(item);
            }
        }
        Payload cells = new Payload();
        cells.out.writeShort(21);
        cells.out.writeShort(fit.size());
        for (int i = 0; i < fit.size(); i++) {
            Bag.Item item = fit.get(i);
            cells.out.writeShort(i);
            cells.out.writeInt(item.id);
            cells.out.writeUTF(item.name);
            cells.out.writeInt(item.color);
            cells.out.writeByte(item.quantity);
            cells.out.writeByte(item.count);
            cells.out.writeShort(item.icon);
            cells.out.writeShort(item.slot);
        }
        return cells.bytes();
    }

    int refineLevel(Bag.Item item) {
        Integer level = refined.get(item.id);
        return level == null ? 0 : level;
    }

    /** The gem window (form 0x00140001): 1 title, 2 soft-key bar, 3 the gems (the client fills it from the bag), 4 text. */
    static byte[] gemForm() throws IOException {
        Payload p = new Payload();
        p.out.writeInt(0x00140001);
        p.out.writeShort(ServerForm.W);
        p.out.writeShort(ServerForm.H);
        p.out.writeByte(5);
        p.out.write(ServerForm.border(232, 300));
        p.out.write(ServerForm.titleBar(16));
        p.out.write(ServerForm.softbar(296, "", "返回"));
        p.out.write(grid(50, 3, true, -1, -1)); // ItemGrid of 3 rows of 7, with its name line
        p.out.write(ServerForm.reader(ServerForm.C, 160, ServerForm.W - 2 * ServerForm.C, 100, false, ServerForm.nb(-1, -1, -1, -1)));
        p.out.writeInt(0);
        p.out.writeByte(1);
        p.out.writeByte(1);
        p.out.writeShort(0);
        p.out.writeUTF("宝石合成：三颗同级宝石合成一颗高一级的");
        return p.bytes();
    }

    /**
     * The composition form of a gem (0x00140002): 1 title, 2 soft-key bar that carries the gem's id twice
     * (the values ItemActionHandler sends), 3 text, 4 the gems put in and 8 the gem made (pictures with
     * the menu 查看 0x00140003 / 合成 0x00140005), 5-7 their names.
     */
    static byte[] compositionForm(Bag.Item gem) throws IOException {
        Payload p = new Payload();
        p.out.writeInt(0x00140002);
        p.out.writeShort(ServerForm.W);
        p.out.writeShort(ServerForm.H);
        p.out.writeByte(9);
        p.out.write(ServerForm.border(232, 300));
        p.out.write(ServerForm.titleBar(16));
        p.out.write(ServerForm.softbar(296, "", "返回"));
        p.out.write(ServerForm.reader(ServerForm.C, 200, ServerForm.W - 2 * ServerForm.C, 80, false, ServerForm.nb(-1, -1, -1, -1)));
        picture(p, 40, 8);
        p.out.write(ServerForm.titleBar(110));
        p.out.write(ServerForm.titleBar(130));
        p.out.write(ServerForm.titleBar(150));
        picture(p, 160, 4);
        p.out.writeInt(0);
        p.out.writeByte(4);
        p.out.writeByte(1);
        p.out.writeShort(0);
        p.out.writeByte(2);
        p.out.writeShort(0);
        p.out.writeByte(3);
        p.out.writeShort(5);
        p.out.writeByte(5);
        p.out.writeShort(0);
        p.out.writeUTF("宝石合成");
        p.out.writeBoolean(true);
        p.out.writeByte(2);
        p.out.writeByte(3);
        p.out.writeInt(gem.id);
        p.out.writeByte(3);
        p.out.writeInt(gem.id);
        p.out.writeUTF(gem.name + " x" + gem.count + "：三颗合成一颗" + gem.name.replace("(1级)", "(2级)"));
        p.out.writeUTF(gem.name + " x3 -> " + gem.name.replace("(1级)", "(2级)"));
        return p.bytes();
    }

    /** An item's picture (type 4, style 1: the client draws the gem's icon in it) with the menu 查看 / 合成; its right or left neighbour is the other one. */
    private static void picture(Payload p, int x, int other) throws IOException {
        p.out.writeByte(4);
        p.out.writeByte(1);
        p.out.writeByte(0);
        p.out.writeShort(x);
        p.out.writeShort(70);
        p.out.writeBoolean(false);
        p.out.writeShort(-1);
        p.out.writeBoolean(true);
        p.out.write(new byte[] {-1, -1, (byte) (other == 4 ? 4 : -1), (byte) (other == 8 ? 8 : -1)});
        p.out.writeBoolean(other == 8);
        p.out.writeBoolean(false);
        p.out.writeByte(2);
        p.out.writeUTF("查看");
        p.out.writeInt(0x00140003);
        p.out.writeByte(3);
        p.out.writeUTF("合成");
        p.out.writeInt(0x00140005);
        p.out.writeByte(3);
    }

    public boolean handle(GameServerStandIn server, int cmd, DataInputStream body) throws IOException {
        Bag bag = server.bag;
        switch (cmd) {
        case 0x0009000F: { // view: byte 1, byte page, short slot, int id (the shop's bag grid sends a byte slot)
            body.readByte();
            int page = body.readByte();
            int slot = body.available() == 5 ? body.readByte() : body.readShort();
            Bag.Item item = at(bag, page, slot, body.readInt());
            if (item != null) {
                Payload p = new Payload(); // durability, details
                p.out.writeByte(item.durability);
                p.out.writeUTF(item.tooltip);
                server.send(0x80090010, p.bytes());
            }
            break;
        }
        case 0x00090004: { // use: byte page, short slot, int id, byte count
            int page = body.readByte();
            int slot = body.readShort();
            Bag.Item item = at(bag, page, slot, body.readInt());
            if (item != null && item.kind == 1252) { // used on another item: the equipment to choose from
                server.send(0x80020001, targetForm(bag));
                return true;
            }
            if (item != null && item.kind == 1261) { // 重铸石: the re-forge window of the bag's equipment (the client fills it); the stone in its soft-key bar
                server.send(0x80020001, window(0x00090015, "重新炼制", new Object[] {item.id, (byte) page, (short) slot},
                        new byte[][] {ServerForm.titleBar(34), grid(64, 3, true, -1, -1), reader(160, 110)}, 3, 0, GameServerStandIn.utf("选择要重新炼制的装备")));
                return true;
            }
            if (item != null) {
                use(server, item);
                if (--item.count <= 0) {
                    bag.remove(item);
                }
                server.send(0x80090002, bag.changed(new int[][] {{page, slot}}));
            }
            server.send(0x80020003, new byte[0]);
            break;
        }
        case 0x00090005: { // move: byte page, int id, short from, short to, byte count
            int page = body.readByte();
            int id = body.readInt();
            int from = body.readShort();
            int to = body.readShort();
            int count = body.readByte();
            Bag.Item item = at(bag, page, from, id);
            if (item != null && to >= 0 && to < Bag.SLOTS) {
                Bag.Item there = bag.pages[page][to];
                if (count >= item.count || count <= 0) {
                    bag.pages[page][from] = there;
                    if (there != null) {
                        there.slot = from;
                    }
                    bag.pages[page][to] = item;
                    item.slot = to;
                } else if (there == null) {
                    Bag.Item part = bag.add(page, item.name, item.kind, count);
                    bag.pages[page][part.slot] = null;
                    part.slot = to;
                    part.tooltip = item.tooltip;
                    part.color = item.color;
                    bag.pages[page][to] = part;
                    item.count -= count;
                } else if (there.kind == item.kind) {
                    there.count += count;
                    item.count -= count;
                }
                server.send(0x80090002, bag.changed(new int[][] {{page, from}, {page, to}}));
            }
            server.send(0x80020003, new byte[0]);
            break;
        }
        case 0x00090006: { // drop: byte page, short slot, int id, byte count
            int page = body.readByte();
            int slot = body.readShort();
            Bag.Item item = at(bag, page, slot, body.readInt());
            if (item != null) {
                bag.remove(item);
                server.send(0x80090002, bag.changed(new int[][] {{page, slot}}));
            }
            server.send(0x80020003, new byte[0]);
            break;
        }
        case 0x00090007: { // sort: byte page; stacks of one kind are joined, then ordered by kind
            int page = body.readByte();
            if (page >= 0 && page < Bag.PAGES) {
                sort(bag, page);
                int[][] slots = new int[Bag.SLOTS][];
                for (int i = 0; i < Bag.SLOTS; i++) {
                    slots[i] = new int[] {page, i};
                }
                server.send(0x80090002, bag.changed(slots));
            }
            server.send(0x80020003, new byte[0]);
            break;
        }
        case 0x00090008: { // equip: byte page, short slot, int id
            int page = body.readByte();
            int slot = body.readShort();
            Bag.Item item = at(bag, page, slot, body.readInt());
            if (item != null && wearSlot(item) >= 0) {
                wear(server, item);
            }
            server.send(0x80020003, new byte[0]);
            break;
        }
        case 0x00090020: { // the target chosen: byte page, short slot, int id of the item used; byte list type, short target slot, int target id
            int page = body.readByte();
            int slot = body.readShort();
            Bag.Item scroll = at(bag, page, slot, body.readInt());
            body.readByte();
            int targetSlot = body.readShort();
            Bag.Item target = at(bag, 0, targetSlot, body.readInt());
            server.send(0x80020003, new byte[0]);
            if (scroll == null || target == null) {
                return true;
            }
            String text;
            if (target.tooltip.indexOf("已鉴定") >= 0) {
                text = target.name + "已经鉴定过了。";
            } else {
                target.tooltip = target.tooltip + "\n已鉴定：" + (target.kind == 101 ? "攻击+3" : "防御+2");
                if (--scroll.count <= 0) {
                    bag.remove(scroll);
                }
                server.send(0x80090002, bag.changed(new int[][] {{page, slot}, {0, targetSlot}}));
                text = "鉴定成功！" + target.name + (target.kind == 101 ? "攻击+3" : "防御+2");
            }
            server.box(text);
            return true;
        }
        case 0x0004000D: { // the character window, then what is worn (0x800F0001: per slot short slot, int id, record)
            server.send(0x80020001, characterForms(server));
            // the figure (child 3): the role's look bytes as the role list gives them, one unread, facing 0, facing2 1, level 1
            server.send(0x800F0008, new byte[] {1, 1, 1, 0, 0, 1, 1});
            Payload p = new Payload();
            for (int i = 0; i < worn.length; i++) {
                p.out.writeShort(i);
                writeWorn(p, worn[i]);
            }
            server.send(0x800F0001, p.bytes());
            return true;
        }
        case 0x000F0005: { // 查看 a worn item: short slot, int id
            int slot = body.readShort();
            int id = body.readInt();
            Bag.Item item = slot >= 0 && slot < worn.length ? worn[slot] : null;
            if (item != null && item.id == id) {
                Payload p = new Payload();
                p.out.writeByte(item.durability);
                p.out.writeUTF(item.tooltip);
                server.send(0x80090010, p.bytes());
            }
            return true;
        }
        case 0x000F0002: { // 卸下: short slot, int id; back to the equipment page of the bag
            int slot = body.readShort();
            int id = body.readInt();
            Bag.Item item = slot >= 0 && slot < worn.length ? worn[slot] : null;
            server.send(0x80020003, new byte[0]);
            if (item == null || item.id != id) {
                return true;
            }
            Bag.Item back = bag.add(0, item.name, item.kind, item.count);
            if (back == null) {
                server.box("背包已满，不能卸下。");
                return true;
            }
            bag.pages[0][back.slot] = item;
            item.page = 0;
            item.slot = back.slot;
            item.equipped = false;
            worn[slot] = null;
            server.send(0x80090002, bag.changed(new int[][] {{0, item.slot}}));
            server.send(0x800F0003, wornSlot(slot));
            if (slot == 4) {
                server.send(0x80040011, new byte[] {0});
            }
            return true;
        }
        case 0x00090015: { // 重新炼制, confirmed: int stone id, byte page, short slot, int equipment id, byte 0, short bag slot
            int stoneId = body.readInt();
            int page = body.readByte();
            Bag.Item stone = at(bag, page, body.readShort(), stoneId);
            int id = body.readInt();
            body.readByte();
            int slot = body.readShort();
            Bag.Item item = at(bag, 0, slot, id);
            server.send(0x80020003, new byte[0]);
            if (stone == null || item == null) {
                server.box(stone == null ? "重铸石已经用完了，不能重新炼制。" : "背包里没有这件装备，不能重新炼制。");
                return true;
            }
            int times = reforged.containsKey(id) ? reforged.get(id) + 1 : 1;
            reforged.put(id, times);
            int souls = 1 + (id + times) % 4; // the soul count drawn anew
            item.tooltip = item.tooltip.replaceAll("\n魂魄数\\d+", "") + "\n魂魄数" + souls;
            if (--stone.count <= 0) {
                bag.remove(stone);
            }
            server.send(0x80090002, bag.changed(new int[][] {{stone.page, stone.slot}, {0, slot}}));
            server.box("重新炼制成功！" + item.name + "魂魄数" + souls + "，需要重新注魂。");
            return true;
        }
        case 0x000F0102: { // the 祭炼 list's row: the blueprints of the bag (the client fills the window)
            server.send(0x80020001, window(0x000F0102, "选择图纸", null, new byte[][] {grid(50, 3, true, -1, -1), reader(160, 110)}, -1, 0, null));
            return true;
        }
        case 0x000F0104: { // a blueprint chosen: int id; what it makes, and from what
            Bag.Item plan = bag.find(body.readInt());
            if (plan == null || plan.kind != (Integer) PLAN[0]) {
                server.box("这不是图纸。");
                return true;
            }
            Payload rows = new Payload(); // columns: the new equipment, what it takes, the blueprint id
            rows.out.writeByte(3);
            rows.out.writeByte(2);
            rows.out.writeShort(1);
            rows.out.writeByte(5);
            rows.out.writeUTF((String) PLAN[2]);
            rows.out.writeByte(5);
            rows.out.writeUTF("铁护腕 铁矿石x2");
            rows.out.writeByte(3);
            rows.out.writeInt(plan.id);
            server.send(0x80020001, window(0x000F0103, plan.name, null, new byte[][] {table(50, 100)}, 3, 0, rows.bytes()));
            return true;
        }
        case 0x000F0105: { // the product chosen: int blueprint id; the bag's equipment it can take (client type 25), the blueprint in the soft-key bar
            Bag.Item plan = bag.find(body.readInt());
            if (plan == null) {
                server.box("图纸已经用完了。");
                return true;
            }
            server.send(0x80020001, window(0x000F0105, "选择要祭炼的装备", new Object[] {plan.id}, new byte[][] {grid(50, 3, true, -1, -1), reader(160, 110)}, 3, 25, sacrificeCells(bag)));
            return true;
        }
        case 0x000F0106: { // 祭炼, confirmed: int blueprint id, int equipment id, byte 0, short bag slot; all three go, the new equipment comes
            Bag.Item plan = bag.find(body.readInt());
            int id = body.readInt();
            body.readByte();
            int slot = body.readShort();
            Bag.Item item = at(bag, 0, slot, id);
            Bag.Item ore = material(bag, 301, 2);
            server.send(0x80020003, new byte[0]);
            if (plan == null || item == null || item.kind != (Integer) PLAN[1]) {
                server.box(plan == null ? "图纸已经用完了，不能祭炼。" : item == null ? "背包里没有这件装备，不能祭炼。" : "这件装备不能用这张图纸祭炼。");
                return true;
            }
            if (ore == null) {
                server.box("铁矿石不足两块，不能祭炼。");
                return true;
            }
            bag.remove(item);
            Bag.Item made = bag.add(0, (String) PLAN[2], (Integer) PLAN[1], 1);
            made.tooltip = (String) PLAN[3];
            made.color = 2;
            ore.count -= 2;
            if (ore.count <= 0) {
                bag.remove(ore);
            }
            if (--plan.count <= 0) {
                bag.remove(plan);
            }
            server.send(0x80090002, bag.changed(new int[][] {{0, slot}, {0, made.slot}, {2, ore.slot}, {2, plan.slot}}));
            // the window again, its list as it now is (the client draws the name line and the menu anew)
            server.send(0x80020001, window(0x000F0105, "选择要祭炼的装备", new Object[] {plan.id}, new byte[][] {grid(50, 3, true, -1, -1), reader(160, 110)}, 3, 25, sacrificeCells(bag)));
            server.box("祭炼成功！得到" + made.name + "。");
            return true;
        }
        case 0x000F0306: { // 开孔: int id, byte 0, short bag slot; one socket more opened
            int id = body.readInt();
            body.readByte();
            int slot = body.readShort();
            Bag.Item item = at(bag, 0, slot, id);
            server.send(0x80020003, new byte[0]);
            if (item == null) {
                return true;
            }
            if (item.opened >= item.sockets) {
                server.box(item.name + "的孔已经开满了。");
                return true;
            }
            item.opened++;
            item.tooltip = item.tooltip.replaceAll("\n孔\\d+/\\d+", "") + "\n孔" + item.opened + "/" + item.sockets;
            server.send(0x80090002, bag.changed(new int[][] {{0, slot}}));
            server.box("开孔成功！" + item.name + "已开" + item.opened + "孔。");
            return true;
        }
        case 0x000F0302: { // the equipment chosen to inlay: int id, byte 0, short bag slot; its inlay window (it and the gems, the client fills them)
            int id = body.readInt();
            body.readByte();
            int slot = body.readShort();
            if (at(bag, 0, slot, id) != null) {
                server.send(0x80020001, window(0x000F0303, "宝石镶嵌", new Object[] {(byte) 0, (short) slot},
                        new byte[][] {ServerForm.titleBar(34), grid(64, 1, false, -1, 6), SkillArea.label(ServerForm.C, 104, ""), grid(124, 2, true, 4, -1), reader(190, 90)},
                        3, 0, GameServerStandIn.utf("选择要镶嵌的宝石")));
            }
            return true;
        }
        case 0x000F0304: // 镶嵌 asked (hole -1): a socket free -> 0x800F0308; all filled -> the sockets to put it in instead (0x000F0309)
        case 0x000F0310: // a socket of that list chosen (the hole) -> 0x800F0308
        case 0x000F0307: { // sent by the client after 0x800F0308: the gem goes in the free socket, or in place of the hole's
            int id = body.readInt();
            body.readByte();
            int slot = body.readShort();
            Bag.Item item = at(bag, 0, slot, id);
            int gemId = body.readInt();
            Bag.Item gem = at(bag, body.readByte(), body.readShort(), gemId);
            int hole = body.readByte();
            if (item == null || gem == null) {
                return true;
            }
            java.util.List<String> gems = inlaid.get(id);
            if (gems == null) {
                inlaid.put(id, gems = new java.util.ArrayList<String>());
            }
            boolean free = item.group < item.opened;
            if (cmd == 0x000F0304 && !free && gems.isEmpty()) {
                server.box(item.name + "没有空的孔，请先开孔。");
            } else if (cmd == 0x000F0304 && !free) {
                Payload rows = new Payload(); // one column: the socket and its gem
                rows.out.writeByte(1);
                rows.out.writeByte(1);
                rows.out.writeShort(gems.size());
                for (int i = 0; i < gems.size(); i++) {
                    rows.out.writeByte(5);
                    rows.out.writeUTF("孔" + (i + 1) + "：" + gems.get(i));
                }
                server.send(0x80020001, window(0x000F0309, "选择要替换宝石的孔", null, new byte[][] {list(50, 200)}, 3, 0, rows.bytes()));
            } else if (cmd != 0x000F0307) {
                server.send(0x800F0308, new byte[0]);
            } else if (hole >= 0 && hole < gems.size() || free) {
                if (hole >= 0 && hole < gems.size()) {
                    gems.set(hole, gem.name);
                } else {
                    gems.add(gem.name);
                    item.group++;
                }
                item.tooltip = item.tooltip.replaceAll("\n镶嵌：[^\n]*", "");
                for (String g : gems) {
                    item.tooltip += "\n镶嵌：" + g;
                }
                if (--gem.count <= 0) {
                    bag.remove(gem);
                }
                server.send(0x80020003, new byte[0]);
                server.send(0x80090002, bag.changed(new int[][] {{0, slot}, {gem.page, gem.slot}}));
                server.box("镶嵌成功！" + item.name + "镶嵌了" + gem.name + "。");
            }
            return true;
        }
        case 0x000F0203: { // the equipment chosen to refine: int id, byte 0, short bag slot
            int id = body.readInt();
            body.readByte();
            Bag.Item item = at(bag, 0, body.readShort(), id);
            server.send(0x80020003, new byte[0]);
            if (item != null) {
                server.send(0x80020001, refineForm(item));
            }
            return true;
        }
        case 0x000F0204: { // 炼化, confirmed: int id, byte 0, short bag slot; the refine level one up
            int id = body.readInt();
            body.readByte();
            int slot = body.readShort();
            Bag.Item item = at(bag, 0, slot, id);
            server.send(0x80020003, new byte[0]);
            if (item == null) {
                return true;
            }
            int level = refineLevel(item) + 1;
            refined.put(item.id, level);
            item.tooltip = item.tooltip.replaceAll("\n炼化\\+\\d+", "") + "\n炼化+" + level;
            server.send(0x80090002, bag.changed(new int[][] {{0, slot}}));
            server.box("炼化成功！" + item.name + "炼化+" + level + "。");
            return true;
        }
        case 0x00140003: { // 查看 a gem: int id, bool bound
            Bag.Item gem = bag.find(body.readInt());
            server.send(0x80140004, GameServerStandIn.utf(gem == null ? "" : gem.tooltip));
            return true;
        }
        case 0x00140002: { // 合成 on a gem of the gem window: int id; the composition form of that gem
            Bag.Item gem = bag.find(body.readInt());
            if (gem != null) {
                server.send(0x80020001, compositionForm(gem));
            }
            return true;
        }
        case 0x00140005: { // 合成 confirmed in the composition form: int id, bool bound; three gems make one of the next level
            Bag.Item gem = bag.find(body.readInt());
            boolean bound = body.readBoolean();
            server.send(0x80020003, new byte[0]);
            if (gem == null) {
                return true;
            }
            int level = gem.name.indexOf("(1级)") >= 0 ? 1 : 2;
            if (gem.count < 3 || level > 1) {
                server.box(gem.name + (level > 1 ? "已是最高等级。" : "不足三颗，不能合成。"));
                return true;
            }
            gem.count -= 3;
            int[] from = {gem.page, gem.slot};
            if (gem.count == 0) {
                bag.remove(gem);
            }
            Bag.Item made = bag.add(3, "红宝石(2级)", 304, 1);
            made.color = 3;
            made.owner = "4";
            made.level = 0;
            made.tooltip = "红宝石(2级)\n镶嵌后攻击+8";
            if (bound || gem.level > 0) {
                made.level = 1;
            }
            server.send(0x80090002, bag.changed(new int[][] {from, {made.page, made.slot}}));
            server.box("合成成功！得到" + made.name + "。");
            return true;
        }
        case 0x00090009: { // compare: int id, byte page, short slot
            int id = body.readInt();
            int page = body.readByte();
            Bag.Item item = at(bag, page, body.readShort(), id);
            if (item != null) {
                Bag.Item on = wearSlot(item) >= 0 ? worn[wearSlot(item)] : null;
                server.send(0x8009000A, GameServerStandIn.utf(item.tooltip + "\n当前装备：" + (on == null ? "无" : on.tooltip)));
            }
            break;
        }
        default:
            return false;
        }
        return true;
    }

    /**
     * The targets of an item used on another (form 0x00090020): 1 title, 2 soft-key bar, 3 the
     * equipment of the bag (ItemGrid, client type 34: short slots, short n, per item short bag
     * slot, short list slot, int id, UTF name, short icon, int colour; then byte list type), 4 text.
     */
    private static byte[] targetForm(Bag bag) throws IOException {
        Payload p = new Payload();
        p.out.writeInt(0x00090020);
        p.out.writeShort(ServerForm.W);
        p.out.writeShort(ServerForm.H);
        p.out.writeByte(5);
        p.out.write(ServerForm.border(232, 300));
        p.out.write(ServerForm.titleBar(16));
        p.out.write(ServerForm.softbar(296, "", "返回"));
        p.out.write(grid(50, 3, true, -1, -1)); // ItemGrid of 3 rows of 7, with its name line
        p.out.write(ServerForm.reader(ServerForm.C, 160, ServerForm.W - 2 * ServerForm.C, 100, false, ServerForm.nb(-1, -1, -1, -1)));
        p.out.writeInt(0);
        p.out.writeByte(2);
        p.out.writeByte(1);
        p.out.writeShort(0);
        p.out.writeByte(3);
        p.out.writeShort(34);
        p.out.writeUTF("选择要鉴定的装备");
        java.util.List<Bag.Item> gear = new java.util.ArrayList<Bag.Item>();
        for (Bag.Item item : bag.pages[0]) {
            if (item != null) {
                gear.add(item);
            }
        }
        p.out.writeShort(21);
        p.out.writeShort(gear.size());
        for (int i = 0; i < gear.size(); i++) {
            Bag.Item item = gear.get(i);
            p.out.writeShort(item.slot);
            p.out.writeShort(i);
            p.out.writeInt(item.id);
            p.out.writeUTF(item.name);
            p.out.writeShort(item.icon);
            p.out.writeInt(item.color);
        }
        p.out.writeByte(0); // the list's type: the bag's equipment page
        return p.bytes();
    }

    /** The item in that slot when its id is the one asked for, else null. */
    static Bag.Item at(Bag bag, int page, int slot, int id) {
        if (page < 0 || page >= Bag.PAGES || slot < 0 || slot >= Bag.SLOTS) {
            return null;
        }
        Bag.Item item = bag.pages[page][slot];
        return item != null && item.id == id ? item : null;
    }

    /** What using one item does to the hero: potions give life (id group 201) or mana (202). */
    private void use(GameServerStandIn server, Bag.Item item) {
        if (item.kind == 201) {
            server.hp = Math.min(server.maxHp, server.hp + 50);
        } else if (item.kind == 202) {
            server.mp = Math.min(server.maxMp, server.mp + 30);
        }
    }

    /** The panel slot an item goes to: weapons (id group 101) 武器, clothes (102) 衣服; -1 for what is not worn. */
    static int wearSlot(Bag.Item item) {
        return item.kind == 101 ? 4 : item.kind == 102 ? 8 : -1;
    }

    /** Puts the bag item on; what was worn in its slot goes to the item's place in the bag. */
    void wear(GameServerStandIn server, Bag.Item item) throws IOException {
        Bag bag = server.bag;
        int slot = wearSlot(item);
        Bag.Item old = worn[slot];
        bag.remove(item);
        item.equipped = true;
        worn[slot] = item;
        if (old != null) {
            old.equipped = false;
            old.page = item.page;
            old.slot = item.slot;
            bag.pages[item.page][item.slot] = old;
        }
        server.send(0x80090002, bag.changed(new int[][] {{item.page, item.slot}}));
        server.send(0x800F0003, wornSlot(slot));
        if (slot == 4) {
            server.send(0x80040011, new byte[] {WEAPON_TYPE}); // the weapon the hero holds: skills past the first tier need one
        }
    }

    /** 0x800F0003: short slot, then as in the bag int id (-1 empty) and the record. */
    private byte[] wornSlot(int slot) throws IOException {
        Payload p = new Payload();
        p.out.writeShort(slot);
        writeWorn(p, worn[slot]);
        return p.bytes();
    }

    private static void writeWorn(Payload p, Bag.Item item) throws IOException {
        p.out.writeInt(item == null ? -1 : item.id);
        if (item != null) {
            Bag.writeRecord(p, item);
        }
    }

    /**
     * The character window (form 0x0004000D), four pages: 85 the equipment (3 the figure, 4-19 the
     * 16 slots, 20 text), 86 and 87 the attributes, 88 the things in use (5 text).
     */
    private byte[] characterForms(GameServerStandIn server) throws IOException {
        Payload p = new Payload();
        String[] texts = {null, "生命 " + server.hp + "/" + server.maxHp + "\n法力 " + server.mp + "/" + server.maxMp,
            "攻击 " + (worn[4] == null ? 10 : 22) + "\n防御 " + (worn[8] == null ? 5 : 10), null};
        for (int page = 0; page < 4; page++) {
            p.out.writeInt(0x0004000D);
            p.out.writeShort(ServerForm.W);
            p.out.writeShort(ServerForm.H);
            p.out.writeByte(page == 0 ? 21 : page == 3 ? 6 : 4);
            p.out.write(ServerForm.border(232, 300));
            p.out.write(SkillArea.tab());
            p.out.write(ServerForm.softbar(296, page == 0 ? "操作" : "", "返回"));
            if (page == 0) {
                p.out.write(picture(96, 60, 48, 80, false, -1, -1, -1, -1));
                for (int i = 0; i < 16; i++) {
                    int row = i / 4;
                    int col = i % 4;
                    p.out.write(ServerForm.slot(ServerForm.C + 4 + 52 * col, 150 + 30 * row, i == 0,
                            ServerForm.nb(row > 0 ? i : -1, row < 3 ? 8 + i : -1, col > 0 ? 3 + i : -1, col < 3 ? 5 + i : -1)));
                }
                p.out.write(ServerForm.reader(ServerForm.C, 60, ServerForm.W - 2 * ServerForm.C, 200, false, ServerForm.nb(-1, -1, -1, -1)));
            } else if (page == 3) {
                p.out.write(SkillArea.label(ServerForm.C, 50, "使用中"));
                p.out.write(SkillArea.label(ServerForm.C, 70, ""));
                p.out.write(ServerForm.reader(ServerForm.C, 90, ServerForm.W - 2 * ServerForm.C, 180, false, ServerForm.nb(-1, -1, -1, -1)));
            } else {
                p.out.write(ServerForm.reader(ServerForm.C, 50, ServerForm.W - 2 * ServerForm.C, 230, true, ServerForm.nb(-1, -1, -1, -1)));
            }
            p.out.writeInt(85 + page);
            if (texts[page] == null) {
                p.out.writeByte(0);
            } else {
                p.out.writeByte(1);
                p.out.writeByte(3);
                p.out.writeShort(5);
                p.out.writeUTF(texts[page]);
            }
        }
        return p.bytes();
    }

    /** Type 4 sub 0: a picture button. */
    private static byte[] picture(int x, int y, int w, int h, boolean focused, int up, int down, int left, int right) throws IOException {
        Payload p = new Payload();
        p.out.writeByte(4);
        p.out.writeByte(0);
        p.out.writeByte(0);
        p.out.writeShort(x);
        p.out.writeShort(y);
        p.out.writeShort(w);
        p.out.writeShort(h);
        p.out.writeBoolean(false);
        p.out.writeBoolean(false);
        p.out.writeByte(up);
        p.out.writeByte(down);
        p.out.writeByte(left);
        p.out.writeByte(right);
        p.out.writeBoolean(focused);
        p.out.writeBoolean(false);
        p.out.writeByte(0);
        return p.bytes();
    }

    private static void sort(Bag bag, int page) {
        Bag.Item[] items = bag.pages[page];
        for (int i = 0; i < Bag.SLOTS; i++) {
            for (int j = i + 1; j < Bag.SLOTS && items[i] != null; j++) {
                if (items[j] != null && items[j].kind == items[i].kind && items[i].quantity > 1
                        && items[i].count + items[j].count <= items[i].quantity) {
                    items[i].count += items[j].count;
                    items[j] = null;
                }
            }
        }
        java.util.List<Bag.Item> list = new java.util.ArrayList<Bag.Item>();
        for (Bag.Item item : items) {
            if (item != null) {
                list.add(item);
            }
        }
        java.util.Collections.sort(list, new java.util.Comparator<Bag.Item>() {
            public int compare(Bag.Item a, Bag.Item b) {
                return a.kind != b.kind ? a.kind - b.kind : a.id - b.id;
            }
        });
        for (int i = 0; i < Bag.SLOTS; i++) {
            items[i] = i < list.size() ? list.get(i) : null;
            if (items[i] != null) {
                items[i].slot = i;
            }
        }
    }
}
