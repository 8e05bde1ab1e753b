/*
 * Stand-in code, for runs on this machine only: the player's bag and money as the game server
 * stand-in keeps them. Five pages of slots (PackController): 0 equipment, 1 potions, 2 materials,
 * 3 sundries, 4 task items (the bag's sixth tab shows the money). Each record is written in the
 * order UiManager.parseGridCells (full pack) and PackController (changed slots) read it.
 *
 * An item's id is its id group times 10000 plus a serial: the client tells items apart by
 * id / 10000 (PackController: 119 is looked up by the server; 1252, 1253, 1502, 1223, 1503 are
 * used on another item). A new role starts with the bag that the constructor fills.
 */
import java.io.IOException;

class Bag {
    static final int PAGES = 5;
    static final int SLOTS = 20;

    /** One stack of items in a slot. */
    static final class Item {
        int id;         // kind * 10000 + serial
        String name;
        int color;      // quality colour index (GameData.qualityColors)
        byte quantity;  // the most a stack holds; the bag shows the count only when this is over 1
        byte count;     // the stack count the bag shows
        boolean locked;
        int kind;       // the item's id group (id / 10000; also the sort key)
        short icon;
        String tooltip = "";
        String label = "";
        byte grade;
        boolean equipped;
        byte level;     // read by the client as the bound flag: 1 refuses trade, mail and the market
        byte durability;
        String owner = "";
        byte sockets;   // the sockets it can have (the client's weights)
        byte opened;    // the sockets opened (tiers)
        byte group;     // the gems inlaid (groups)
        int price;
        int page;
        int slot;
    }

    final Item[][] pages = new Item[PAGES][SLOTS];
    /** The three currencies (0x8009000B): money, gold, bound gold. */
    final long[] money = new long[3];
    private int nextSerial = 1;

    Bag() {
        Item sword = add(0, "青铜剑", 101, 1);
        sword.color = 1;
        sword.tooltip = "青铜剑 武器\n攻击+12\n等级1";
        sword.owner = "5"; // equipment that can be refined: the refine window lists those whose owner text holds 5
        Item robe = add(0, "布衣", 102, 1);
        robe.tooltip = "布衣 衣服\n防御+5\n等级1";
        robe.owner = "5";
        robe.sockets = 2; // the socket window lists equipment with sockets left to open, the inlay window that with sockets open
        add(0, "铁护腕", 105, 1).tooltip = "铁护腕 护腕\n防御+3\n等级1";
        add(1, "小还丹", 201, 10).tooltip = "小还丹\n恢复生命50点";
        add(1, "清心散", 202, 5).tooltip = "清心散\n恢复法力30点";
        add(2, "铁矿石", 301, 8).tooltip = "铁矿石\n炼化装备的材料";
        add(2, "兽皮", 303, 2).tooltip = "兽皮\n制作护甲的材料";
        Item plan = add(2, "护腕图纸", 312, 1);
        plan.tooltip = "护腕图纸\n祭炼：铁护腕和两块铁矿石，得玄铁护腕";
        plan.owner = "1"; // a blueprint: the 祭炼 window lists the materials whose owner text holds 1
        add(3, "鉴定符", 1252, 3).tooltip = "鉴定符\n对一件装备使用，鉴定它的属性";
        Item ruby = add(3, "红宝石(1级)", 302, 4);
        ruby.color = 2;
        ruby.owner = "4"; // a gem: the gem windows list the sundries whose owner text holds 4
        ruby.level = 0;   // a level over 0 marks a bound gem (ItemActionHandler)
        ruby.tooltip = "红宝石(1级)\n镶嵌后攻击+3\n三颗可合成一颗2级";
        add(1, "重铸石", 1261, 2).tooltip = "重铸石\n对一件装备使用，重新炼制它的属性";
        Item sapphire = add(3, "蓝宝石(1级)", 305, 1);
        sapphire.owner = "4";
        sapphire.level = 1; // bound
        sapphire.tooltip = "蓝宝石(1级)\n镶嵌后防御+3";
        Item topaz = add(3, "黄玉(1级)", 306, 1);
        topaz.owner = "4";
        topaz.tooltip = "黄玉(1级)\n镶嵌后生命+20";
        add(4, "村长的信", 401, 1).tooltip = "村长的信\n交给铁匠";
        money[0] = 5000;
        money[2] = 100;
    }

    /** Puts a new stack in the first free slot of the page; null when the page is full. */
    Item add(int page, String name, int kind, int count) {
        for (int slot = 0; slot < SLOTS; slot++) {
            if (pages[page][slot] == null) {
                Item item = new Item();
                item.id = kind * 10000 + nextSerial++;
                item.name = name;
                item.kind = kind;
                item.count = (byte) count;
                item.quantity = (byte) (page == 0 ? 1 : 99);
                item.page = page;
                item.slot = slot;
                pages[page][slot] = item;
                return item;
            }
        }
        return null;
    }

    Item find(int id) {
        for (int page = 0; page < PAGES; page++) {
            for (int slot = 0; slot < SLOTS; slot++) {
                if (pages[page][slot] != null && pages[page][slot].id == id) {
                    return pages[page][slot];
                }
            }
        }
        return null;
    }

    void remove(Item item) {
        pages[item.page][item.slot] = null;
    }

    /** 0x80090001: per page byte page, short usable slots, short records, the records; int, int. */
    byte[] fullPack() throws IOException {
        Payload p = new Payload();
        for (int page = 0; page < PAGES; page++) {
            int records = 0;
            for (int slot = 0; slot < SLOTS; slot++) {
                records += pages[page][slot] == null ? 0 : 1;
            }
            p.out.writeByte(page);
            p.out.writeShort(SLOTS);
            p.out.writeShort(records);
            for (int slot = 0; slot < SLOTS; slot++) {
                Item item = pages[page][slot];
                if (item != null) {
                    p.out.writeShort(slot);
                    p.out.writeInt(item.id);
                    writeRecord(p, item);
                }
            }
        }
        p.out.writeInt(0);
        p.out.writeInt(0);
        return p.bytes();
    }

    /** 0x80090002: short n, per slot byte page, short slot, int id (-1 empty) and the record; int, int as after the full pack. */
    byte[] changed(int[][] slots) throws IOException {
        Payload p = new Payload();
        p.out.writeShort(slots.length);
        for (int i = 0; i < slots.length; i++) {
            Item item = pages[slots[i][0]][slots[i][1]];
            p.out.writeByte(slots[i][0]);
            p.out.writeShort(slots[i][1]);
            p.out.writeInt(item == null ? -1 : item.id);
            if (item != null) {
                writeRecord(p, item);
            }
        }
        p.out.writeInt(0);
        p.out.writeInt(0);
        return p.bytes();
    }

    /** One page as a grid's cells (UiManager.parseGridCells): short usable slots, short records, per record short slot, int id and the record. */
    byte[] page(int page) throws IOException {
        Payload p = new Payload();
        int records = 0;
        for (int slot = 0; slot < SLOTS; slot++) {
            records += pages[page][slot] == null ? 0 : 1;
        }
        p.out.writeShort(SLOTS);
        p.out.writeShort(records);
        for (int slot = 0; slot < SLOTS; slot++) {
            Item item = pages[page][slot];
            if (item != null) {
                p.out.writeShort(slot);
                p.out.writeInt(item.id);
                writeRecord(p, item);
            }
        }
        return p.bytes();
    }

    /** One slot as the warehouse's slot updates carry it (ItemMenuHandler): byte page, short slot, int id (-1 empty) and the record. */
    byte[] slot(int page, int slot) throws IOException {
        Payload p = new Payload();
        Item item = pages[page][slot];
        p.out.writeByte(page);
        p.out.writeShort(slot);
        p.out.writeInt(item == null ? -1 : item.id);
        if (item != null) {
            writeRecord(p, item);
        }
        return p.bytes();
    }

    /** 0x8009000B: the three currencies. */
    byte[] moneyPacket() throws IOException {
        Payload p = new Payload();
        for (int i = 0; i < 3; i++) {
            p.out.writeLong(money[i]);
        }
        return p.bytes();
    }

    static void writeRecord(Payload p, Item item) throws IOException {
        p.out.writeUTF(item.name);
        p.out.writeInt(item.color);
        p.out.writeByte(item.quantity);
        p.out.writeByte(item.count);
        p.out.writeBoolean(item.locked);
        p.out.writeInt(item.kind);
        p.out.writeShort(item.icon);
        p.out.writeLong(0L);
        p.out.writeLong(item.price); // the shop's price for it; -1: the shop takes it not
        p.out.writeLong(0L);
        p.out.writeUTF(item.tooltip);
        p.out.writeUTF(item.label);
        p.out.writeByte(item.grade);
        p.out.writeBoolean(item.equipped);
        p.out.writeBoolean(false);
        p.out.writeBoolean(false);
        p.out.writeByte(item.level);
        p.out.writeBoolean(false);
        p.out.writeByte(item.durability);
        p.out.writeUTF(item.owner);
        p.out.writeByte(item.sockets);
        p.out.writeByte(item.opened);
        p.out.writeByte(item.group);
        p.out.writeShort(0);
        p.out.writeLong(0L);
        p.out.writeBoolean(true);
    }
}
