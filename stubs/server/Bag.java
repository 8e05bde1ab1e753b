/*
 * Stand-in code, for runs on this machine only: the player's bag and money as the game server
 * stand-in keeps them. Five pages of slots (PackController); each record is written in the order
 * UiManager.parseGridCells (full pack) and PackController (changed slots) read it.
 */
import java.io.IOException;

class Bag {
    static final int PAGES = 5;
    static final int SLOTS = 20;

    /** One stack of items in a slot. */
    static final class Item {
        int id;
        String name;
        int color;      // quality colour index (GameData.qualityColors)
        byte quantity;
        byte count;     // the stack count the bag shows
        boolean locked;
        int kind;       // the item's id group (sort key)
        short icon;
        String tooltip = "";
        String label = "";
        byte grade;
        boolean equipped;
        byte level = 1;
        byte durability;
        String owner = "";
        byte group;
        int price;
        int page;
        int slot;
    }

    final Item[][] pages = new Item[PAGES][SLOTS];
    /** The three currencies (0x8009000B): money, gold, bound gold. */
    final long[] money = new long[3];
    private int nextId = 1000;

    /** Puts a new stack in the first free slot of the page; null when the page is full. */
    Item add(int page, String name, int kind, int count) {
        for (int slot = 0; slot < SLOTS; slot++) {
            if (pages[page][slot] == null) {
                Item item = new Item();
                item.id = nextId++;
                item.name = name;
                item.kind = kind;
                item.count = (byte) count;
                item.quantity = 1;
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

    /** 0x80090002: short n, per slot byte page, short slot, int id (-1 empty) and the record. */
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

    /** 0x8009000B: the three currencies. */
    byte[] moneyPacket() throws IOException {
        Payload p = new Payload();
        for (int i = 0; i < 3; i++) {
            p.out.writeLong(money[i]);
        }
        return p.bytes();
    }

    private static void writeRecord(Payload p, Item item) throws IOException {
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
        p.out.writeByte(0);
        p.out.writeByte(0);
        p.out.writeByte(item.group);
        p.out.writeShort(0);
        p.out.writeLong(0L);
        p.out.writeBoolean(true);
    }
}
