/*
 * Stand-in code, for runs on this machine only: the trade area of the game server stand-in. Every
 * trade moves items into and out of the shared bag and money (GameServerStandIn.bag).
 *
 *   NPC option 商店   -> 0x80190001 the goods (ShopController)
 *   0x00190002 buy, 0x00190003 sell, 0x00190004 / 0x00190011 auto-sell grey / white equipment
 *                     -> 0x80090002 the bag's changed slots, 0x8009000B the money, 0x80020003
 *   0x00190005 view, 0x00190007 compare -> 0x80190006 the detail text
 *   NPC option 兑换   -> 0x80130001 the exchange goods and what each costs (ExchangeManager)
 *   0x00130002 view -> 0x80130003; 0x00130004 exchange -> 0x80090002, 0x80130005 the limits now
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class TradeArea implements Area {
    /**
     * The shop's goods: id, name, price, quality colour, stack cap (1: one at a time), resale price
     * (-1: the shop takes it not back), equipment, then the bag page and id group it goes to.
     */
    static final Object[][] GOODS = {
        {501, "金疮药", 10, 1, 20, 5, false, 1, 203},
        {502, "皮甲", 40, 1, 1, 20, true, 0, 103},
        {503, "破旧木剑", 20, 0, 1, 8, true, 0, 104},
        {504, "回城符", 5, 1, 10, -1, false, 3, 310},
    };

    /** The exchange: id, name, quality colour, what one costs (item id, name, count), the most one player may take (-1: no limit but what he holds). */
    static final Object[][] EXCHANGE = {
        {204, "大还丹", 2, 311, "兑换券", 2, -1},
        {303, "精铁", 1, 311, "兑换券", 1, 3},
    };
    /** How many of each exchange good the player has taken. */
    private final int[] exchanged = new int[EXCHANGE.length];

    public void entered(GameServerStandIn server) throws IOException {
        server.send(0x8009000B, server.bag.moneyPacket()); // what the player carries, for the shop and the trades
        server.npcOptions.put("商店", new Action() {
            public void run(GameServerStandIn s) throws IOException {
                s.send(0x80190001, goods());
            }
        });
        Bag.Item tickets = server.bag.add(3, "兑换券", 311, 5);
        tickets.color = 1;
        tickets.price = 1;
        server.send(0x80090002, server.bag.changed(new int[][] {{tickets.page, tickets.slot}}));
        server.npcOptions.put("兑换", new Action() {
            public void run(GameServerStandIn s) throws IOException {
                s.send(0x80130001, exchangeList(s.bag));
            }
        });
    }

    /** How many the player holds of the item id, over the bag's pages. */
    static int held(Bag bag, int id) {
        int n = 0;
        for (int page = 0; page < Bag.PAGES; page++) {
            for (Bag.Item item : bag.pages[page]) {
                if (item != null && item.kind == id) {
                    n += item.count;
                }
            }
        }
        return n;
    }

    /** How many more of the exchange good at i the player may take now. */
    private int personal(Bag bag, int i) {
        Object[] good = EXCHANGE[i];
        int can = held(bag, (Integer) good[3]) / (Integer) good[5];
        return (Integer) good[6] < 0 ? can : Math.min(can, (Integer) good[6] - exchanged[i]);
    }

    /** 0x80130001: UTF title, short n, per slot byte slot, int id, UTF name, int colour, short limit, short personal, short icon, byte, UTF; then per slot a section of what it costs (short icon, UTF name, short held, short needed). */
    private byte[] exchangeList(Bag bag) throws IOException {
        Payload p = new Payload();
        p.out.writeUTF("兑换");
        p.out.writeShort(EXCHANGE.length);
        for (int i = 0; i < EXCHANGE.length; i++) {
            Object[] good = EXCHANGE[i];
            p.out.writeByte(i);
            p.out.writeInt((Integer) good[0]);
            p.out.writeUTF((String) good[1]);
            p.out.writeInt((Integer) good[2]);
            p.out.writeShort((Integer) good[6] < 0 ? -1 : (Integer) good[6] - exchanged[i]);
            p.out.writeShort(personal(bag, i));
            p.out.writeShort(0);
            p.out.writeByte(0);
            p.out.writeUTF("");
        }
        p.out.writeByte(EXCHANGE.length);
        for (Object[] good : EXCHANGE) {
            p.out.writeByte(1);
            p.out.writeShort(0);
            p.out.writeUTF((String) good[4]);
            p.out.writeShort(held(bag, (Integer) good[3]));
            p.out.writeShort((Integer) good[5]);
        }
        return p.bytes();
    }

    /** Takes count of the item id out of the bag; the slots it touched. */
    static List<int[]> take(Bag bag, int id, int count) {
        List<int[]> slots = new ArrayList<int[]>();
        for (int page = 0; page < Bag.PAGES && count > 0; page++) {
            for (Bag.Item item : bag.pages[page]) {
                if (item != null && item.kind == id && count > 0) {
                    int n = Math.min(count, item.count);
                    item.count -= n;
                    count -= n;
                    if (item.count <= 0) {
                        bag.remove(item);
                    }
                    slots.add(new int[] {item.page, item.slot});
                }
            }
        }
        return slots;
    }

    public boolean handle(GameServerStandIn server, int cmd, DataInputStream body) throws IOException {
        Bag bag = server.bag;
        switch (cmd) {
        case 0x00190002: { // buy: int id, byte slot, byte count
            int id = body.readInt();
            body.readByte();
            int count = body.available() > 0 ? body.readByte() : 1;
            Object[] goods = goods(id);
            if (goods == null || count <= 0) {
                return true;
            }
            long cost = (long) count * (Integer) goods[2];
            if (cost > bag.money[0]) {
                box(server, "您的金钱不足！");
                done(server);
                return true;
            }
            Bag.Item item = bag.add((Integer) goods[7], (String) goods[1], (Integer) goods[8], count);
            if (item == null) {
                box(server, "背包已满！");
                done(server);
                return true;
            }
            item.color = (Integer) goods[3];
            item.price = (Integer) goods[5];
            bag.money[0] -= cost;
            server.send(0x80090002, bag.changed(new int[][] {{item.page, item.slot}}));
            server.send(0x8009000B, bag.moneyPacket());
            done(server);
            return true;
        }
        case 0x00190003: { // sell: int id, byte page, byte slot, byte count
            Bag.Item item = bag.find(body.readInt());
            body.readByte();
            body.readByte();
            int count = body.readByte();
            if (item == null || count <= 0) {
                return true;
            }
            if (item.price < 0) {
                box(server, "此物品不能卖");
                done(server);
                return true;
            }
            sell(server, new Bag.Item[] {item}, new int[] {Math.min(count, item.count)});
            return true;
        }
        case 0x00190004:   // sell every grey item of the equipment page the shop pays for
        case 0x00190011: { // sell every white piece of equipment
            List<Bag.Item> items = new ArrayList<Bag.Item>();
            for (int page = 0; page < Bag.PAGES; page++) {
                for (Bag.Item item : bag.pages[page]) {
                    if (item != null && page == 0 && item.price > 0 && !item.equipped
                            && item.color == (cmd == 0x00190004 ? 0 : 1)) {
                        items.add(item);
                    }
                }
            }
            int[] counts = new int[items.size()];
            for (int i = 0; i < counts.length; i++) {
                counts[i] = items.get(i).count;
            }
            if (counts.length == 0) {
                box(server, cmd == 0x00190004 ? "没有灰色物品可出售" : "没有白色装备可出售");
                done(server);
                return true;
            }
            sell(server, items.toArray(new Bag.Item[0]), counts);
            return true;
        }
        case 0x00190005:   // view a good: int id
        case 0x00190007: { // compare it with what is worn: int id
            Object[] goods = goods(body.readInt());
            if (goods != null) {
                String text = goods[1] + "\n售价" + goods[2];
                if (cmd == 0x00190007) {
                    text = goods[1] + "\n" + ((Boolean) goods[6] ? "当前未穿戴同类装备" : "此物品不是装备");
                }
                server.send(0x80190006, GameServerStandIn.utf(text));
            }
            done(server);
            return true;
        }
        case 0x00130002: { // view an exchange good: int id
            int id = body.readInt();
            for (Object[] good : EXCHANGE) {
                if ((Integer) good[0] == id) {
                    Payload p = new Payload();
                    p.out.writeByte(0);
                    p.out.writeUTF(good[1] + "\n每个需" + good[4] + good[5] + "个");
                    server.send(0x80130003, p.bytes());
                }
            }
            done(server);
            return true;
        }
        case 0x00130004: { // exchange: byte slot, int id, short count
            int i = body.readByte();
            int id = body.readInt();
            int count = body.readShort();
            if (i < 0 || i >= EXCHANGE.length || (Integer) EXCHANGE[i][0] != id || count <= 0) {
                done(server);
                return true;
            }
            Object[] good = EXCHANGE[i];
            if (count > personal(bag, i)) {
                box(server, "您的" + good[4] + "不足！");
                done(server);
                return true;
            }
            List<int[]> slots = take(bag, (Integer) good[3], count * (Integer) good[5]);
            Bag.Item item = bag.add(id / 100 - 1, (String) good[1], id, count); // id group 2xx potions, 3xx materials
            if (item != null) {
                item.color = (Integer) good[2];
                item.price = 10;
                slots.add(new int[] {item.page, item.slot});
            }
            exchanged[i] += count;
            server.send(0x80090002, bag.changed(slots.toArray(new int[0][])));
            Payload p = new Payload(); // the limits now and the cost section: held, needed
            p.out.writeShort((Integer) good[6] < 0 ? -1 : (Integer) good[6] - exchanged[i]);
            p.out.writeShort(personal(bag, i));
            p.out.writeShort(1);
            p.out.writeShort(held(bag, (Integer) good[3]));
            p.out.writeShort((Integer) good[5]);
            server.send(0x80130005, p.bytes());
            done(server);
            return true;
        }
        default:
            return false;
        }
    }

    private static void sell(GameServerStandIn server, Bag.Item[] items, int[] counts) throws IOException {
        int[][] slots = new int[items.length][];
        for (int i = 0; i < items.length; i++) {
            Bag.Item item = items[i];
            server.bag.money[0] += (long) counts[i] * item.price;
            item.count -= counts[i];
            if (item.count <= 0) {
                server.bag.remove(item);
            }
            slots[i] = new int[] {item.page, item.slot};
        }
        server.send(0x80090002, server.bag.changed(slots));
        server.send(0x8009000B, server.bag.moneyPacket());
        done(server);
    }

    /** 0x80020003: the request is answered, the client's wait ends. */
    static void done(GameServerStandIn server) throws IOException {
        server.send(0x80020003, new byte[0]);
    }

    /** A box with one OK button (UiManager 0x80020004: byte queue type, byte mode 0, text, labels, commands). */
    static void box(GameServerStandIn server, String text) throws IOException {
        Payload p = new Payload();
        p.out.writeByte(0);
        p.out.writeByte(0);
        p.out.writeUTF(text);
        p.out.writeUTF("确定");
        p.out.writeUTF("");
        p.out.writeInt(0);
        p.out.writeInt(-1);
        server.send(0x80020004, p.bytes());
    }

    private static Object[] goods(int id) {
        for (Object[] goods : GOODS) {
            if ((Integer) goods[0] == id) {
                return goods;
            }
        }
        return null;
    }

    /** 0x80190001: UTF title, short n, per slot byte slot, int id, UTF name, int colour, byte stack cap, byte count, short icon, long price, long, byte, UTF. */
    private static byte[] goods() throws IOException {
        Payload p = new Payload();
        p.out.writeUTF("杂货铺");
        p.out.writeShort(GOODS.length);
        for (int i = 0; i < GOODS.length; i++) {
            Object[] goods = GOODS[i];
            p.out.writeByte(i);
            p.out.writeInt((Integer) goods[0]);
            p.out.writeUTF((String) goods[1]);
            p.out.writeInt((Integer) goods[3]);
            p.out.writeByte((Integer) goods[4]);
            p.out.writeByte((Integer) goods[4]);
            p.out.writeShort(0);
            p.out.writeLong((Integer) goods[2]);
            p.out.writeLong(0L);
            p.out.writeByte(0);
            p.out.writeUTF("0");
        }
        return p.bytes();
    }
}
