/*
 * Stand-in code, for runs on this machine only: the trade area of the game server stand-in. Every
 * trade moves items into and out of the shared bag and money (GameServerStandIn.bag).
 *
 *   NPC option 商店   -> 0x80190001 the goods (ShopController), 0x80020003
 *   0x00190002 buy, 0x00190003 sell, 0x00190004 / 0x00190011 auto-sell grey / white equipment
 *                     -> 0x80090002 the bag's changed slots, 0x8009000B the money, 0x80020003
 *   0x00190005 view, 0x00190007 compare -> 0x80190006 the detail text
 *   NPC option 兑换   -> 0x80130001 the exchange goods and what each costs (ExchangeManager)
 *   0x00130002 view -> 0x80130003; 0x00130004 exchange -> 0x80090002, 0x80130001 the list as it now is
 *   NPC option 仓库   -> 0x80020001 the warehouse window (five pages beside the bag's, a money page)
 *   0x000C0002 put, 0x000C0003 take -> 0x80090002, 0x800C0004 / 0x800C0005 the warehouse's slot;
 *   0x000C000A drop -> 0x800C000B; 0x000C0006 sort -> 0x800C0007 the page (every cell);
 *   0x000C000C / 0x000C000D money in / out -> 0x800C000E carried and kept, 0x8009000B
 *   0x00200001 the mall (main menu 商城) -> 0x80020001 its goods page; 0x00200002 buy -> the gold
 *              (money[1]) taken, 0x80090002, 0x8009000B, a box; 0x00200003 view -> 0x80200004
 *              0x00200005 give -> 0x80020001 the name form; 0x00200006 name -> the gold taken,
 *              0x8009000B, a box; 0x00200014 the gift pack -> 0x80020001 its grid (0x00200016);
 *              0x00200017 view -> 0x80200017; 0x00200018 claim -> 0x80090002, the empty pack, a box
 *   0x00200008 recharge (main menu 充值) -> 0x80020001 the channels; 0x00200009 a channel -> its
 *              cards; 0x00200011 the other player's name (OTHER) -> the channels for him
 *              (0x00200012); 0x00200010 a card's serial and password -> a box: the order is
 *              taken and stays unpaid, no money is ever credited; 0x00200020 an SMS amount
 *              (CARD_DUANDAI) -> 0x80200020 the number and text the client's 点播 would send, an
 *              order that stays unpaid too
 *   0x000B0002 the market (main menu 寄售) -> 0x80020001 the sale page (form 20) and the search
 *              pages (forms 19, 14, 177); 0x000B0001 -> the listings (form 19); 0x000B0007 put up
 *              for sale -> 0x80090002, 0x800B0013, the market again, a box; 0x000B0003 search (a
 *              part of the name and a level range, a category too, or a face value range) ->
 *              0x80020002 the listings found, in that page's table; 0x000B0004 view -> 0x800B0009;
 *              0x000B0005 buy -> the money taken, 0x80090002, 0x8009000B, 0x80020002 the pages'
 *              listings without it, a box
 *   0x000D0003 trade with the other player (player menu 交易) -> 0x80020001 the trade window;
 *   0x000D0008 lock -> 0x800D0009 the other side (played here) locks its item and money;
 *   0x000D000B confirm -> 0x8002000A the window closes, 0x80090002 / 0x8009000B what changed
 *              hands, a box; 0x000D0001 cancel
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
    /** The warehouse: five pages beside the bag's five, and the money kept there (money[0]). */
    private final Bag bank = new Bag();
    /** The warehouse window's form type and the id of its money page. */
    static final int BANK_FORM = 0x000C0001;
    static final int BANK_MONEY_PAGE = 27;

    /** The recharge channels (the code the client sends back, OTHER: for another player) and each one's cards: label, id. */
    static final String[] CHANNELS = {"CARD_SZX", "CARD_DUANDAI", "OTHER"};
    /** The SMS (短代) recharge: the number the client's 点播 texts, and the order code it sends. */
    static final String SMS_NUMBER = "1066000000";
    static final Object[][] CARDS = {{"面值50元", 50}, {"面值100元", 100}};
    /** The recharge orders taken: channel, card id, serial, for whom. None is ever paid here. */
    final List<String> orders = new ArrayList<String>();
    /** Whom the recharge is for: "" oneself, else the other player's name (0x00200011). */
    private String rechargeFor = "";

    /** The player trade in progress: with whom (0 none), the hero's locked offer (bag slots and counts) and money. */
    private long tradeWith;
    private final List<int[]> offer = new ArrayList<int[]>();
    private long offerMoney;
    private boolean otherLocked;
    /** What the other player puts up: an item (name, id group, count, colour) and money. */
    static final Object[] OTHER_OFFER = {"还魂丹", 205, 2, 1};
    static final long OTHER_MONEY = 200;

    /** The mall's goods, paid in gold (money[1]): id, name, price, the most bought at once, the bag page and id group they go to. */
    static final Object[][] MALL = {
        {801, "双倍经验丹", 50, 5, 3, 320},
        {802, "坐骑·白马", 300, 1, 3, 321},
        {803, "新手礼包", 100, 1, 3, 322},
    };
    static final int MALL_TICK = 1;
    /** The good whose label carries a 6: the client gives it 查看礼包 (ShopHandler.buildBuyMenu). */
    static final int PACK_GOOD = 803;
    /** The player's gift pack (查看礼包, 领奖): name, bag page, id group, count each; 领奖 empties it. */
    final List<Object[]> giftPack = new ArrayList<Object[]>();

    /** The market's listings (寄售): entry id, item name, id group, count, price, seller (-1: the hero). */
    final List<Object[]> listings = new ArrayList<Object[]>();
    /** The last search of each market page (form id): type, name part, from, to. */
    private final java.util.Map<Integer, Object[]> searches = new java.util.HashMap<Integer, Object[]>();
    private long nextListing = 9101L;

    /** How many of each exchange good the player has taken. */
    private final int[] exchanged = new int[EXCHANGE.length];

    public void entered(GameServerStandIn server) throws IOException {
        server.bag.money[1] += 500; // gold for the mall
        server.send(0x8009000B, server.bag.moneyPacket()); // what the player carries, for the shop and the trades
        server.npcOptions.put("商店", new Action() {
            public void run(GameServerStandIn s) throws IOException {
                s.send(0x80190001, goods());
                done(s); // the goods window (ShopController) leaves the NPC pick's wait to this
            }
        });
        Bag.Item tickets = server.bag.add(3, "兑换券", 311, 5);
        tickets.color = 1;
        tickets.price = 1;
        server.send(0x80090002, server.bag.changed(new int[][] {{tickets.page, tickets.slot}}));
        for (Bag.Item[] page : bank.pages) { // the warehouse starts empty
            java.util.Arrays.fill(page, null);
        }
        java.util.Arrays.fill(bank.money, 0L);
        giftPack.add(new Object[] {"人参", 1, 206, 3});
        giftPack.add(new Object[] {"蚕丝", 2, 306, 2});
        listings.add(new Object[] {9001L, "玄铁", 304, 3, 120L, 1});
        listings.add(new Object[] {9002L, "紫晶石", 305, 1, 800L, 2});
        listings.add(new Object[] {9003L, "金创膏", 207, 5, 60L, 2});
        server.npcOptions.put("仓库", new Action() {
            public void run(GameServerStandIn s) throws IOException {
                s.send(0x80020001, bankWindow(s.bag));
            }
        });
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
            p.out.writeShort(-1); // the client caps the count by this limit when not -1; personal holds the cap left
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
            Bag.Item item = pay(server, 0, (long) count * (Integer) goods[2], "您的金钱不足！", (Integer) goods[7], (String) goods[1], (Integer) goods[8], count);
            if (item == null) {
                return true;
            }
            item.color = (Integer) goods[3];
            item.price = (Integer) goods[5];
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
                server.box("此物品不能卖");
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
                server.box(cmd == 0x00190004 ? "没有灰色物品可出售" : "没有白色装备可出售");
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
        case 0x000C0002:   // put into the warehouse: byte page, int id, short slot, byte count
        case 0x000C0003: { // take out of it: the same
            int page = body.readByte();
            int id = body.readInt();
            int slot = body.readShort();
            int count = body.readByte();
            Bag from = cmd == 0x000C0002 ? bag : bank;
            Bag.Item item = page >= 0 && page < Bag.PAGES && slot >= 0 && slot < Bag.SLOTS ? from.pages[page][slot] : null;
            if (item == null || item.id != id || count <= 0) {
                done(server);
                return true;
            }
            Bag.Item moved = move(from, item, Math.min(count, item.count), cmd == 0x000C0002 ? bank : bag);
            if (moved == null) {
                server.box(cmd == 0x000C0002 ? "仓库已满！" : "背包已满！");
                done(server);
                return true;
            }
            Bag.Item inBag = cmd == 0x000C0002 ? item : moved;
            Bag.Item inBank = cmd == 0x000C0002 ? moved : item;
            server.send(0x80090002, bag.changed(new int[][] {{page, inBag.slot}}));
            server.send(cmd == 0x000C0002 ? 0x800C0004 : 0x800C0005, bank.slot(page, inBank.slot));
            return true;
        }
        case 0x000C000A: { // drop from the warehouse: byte page, short slot, int id, byte count
            int page = body.readByte();
            int slot = body.readShort();
            int id = body.readInt();
            Bag.Item item = page >= 0 && page < Bag.PAGES && slot >= 0 && slot < Bag.SLOTS ? bank.pages[page][slot] : null;
            if (item != null && item.id == id) {
                bank.remove(item);
                server.send(0x800C000B, bank.slot(page, slot));
            } else {
                done(server);
            }
            return true;
        }
        case 0x000C0006: { // sort a warehouse page: byte page
            int page = body.readByte();
            if (page < 0 || page >= Bag.PAGES) {
                done(server);
                return true;
            }
            List<Bag.Item> items = new ArrayList<Bag.Item>();
            for (Bag.Item item : bank.pages[page]) {
                if (item != null) {
                    items.add(item);
                }
            }
            java.util.Collections.sort(items, new java.util.Comparator<Bag.Item>() {
                public int compare(Bag.Item a, Bag.Item b) {
                    return a.kind != b.kind ? a.kind - b.kind : a.id - b.id;
                }
            });
            java.util.Arrays.fill(bank.pages[page], null);
            for (int i = 0; i < items.size(); i++) {
                items.get(i).slot = i;
                bank.pages[page][i] = items.get(i);
            }
            Payload p = new Payload(); // every cell: the client reads the colour of the one under the cursor, empty or not
            p.out.writeUTF("");
            p.out.writeByte(page);
            p.out.writeShort(Bag.SLOTS);
            p.out.writeShort(Bag.SLOTS);
            Bag.Item none = new Bag.Item(); // an empty cell as the client clears one, in colour 0
            none.id = -1;
            none.name = "";
            none.quantity = -1;
            none.count = -1;
            none.kind = -1;
            none.icon = -1;
            none.durability = -1;
            none.owner = "0";
            for (int slot = 0; slot < Bag.SLOTS; slot++) {
                Bag.Item item = bank.pages[page][slot] == null ? none : bank.pages[page][slot];
                p.out.writeShort(slot);
                p.out.writeInt(item.id);
                Bag.writeRecord(p, item);
            }
            server.send(0x800C0007, p.bytes());
            return true;
        }
        case 0x000C000C:   // money into the warehouse: long amount
        case 0x000C000D: { // money out of it
            long amount = body.readLong();
            long[] from = cmd == 0x000C000C ? bag.money : bank.money;
            long[] to = cmd == 0x000C000C ? bank.money : bag.money;
            if (amount <= 0 || amount > from[0]) {
                server.box("金币不足！");
            } else {
                from[0] -= amount;
                to[0] += amount;
            }
            Payload p = new Payload(); // what the player carries, what the warehouse keeps
            p.out.writeLong(bag.money[0]);
            p.out.writeLong(bank.money[0]);
            server.send(0x800C000E, p.bytes());
            server.send(0x8009000B, bag.moneyPacket());
            return true;
        }
        case 0x00200008:   // recharge for oneself: the channels
        case 0x00200012: { // recharge for another player, once named
            if (cmd == 0x00200008) {
                rechargeFor = "";
            }
            server.send(0x80020001, listWindow(cmd, cmd == 0x00200008 ? "充值" : "为" + rechargeFor + "充值",
                    CHANNELS.length - (cmd == 0x00200008 ? 0 : 1), CHANNELS, null, null));
            return true;
        }
        case 0x00200011: { // the other player's name (the OTHER channel)
            String name = body.readUTF();
            boolean known = false;
            for (String player : server.playerNames) {
                known |= player.equals(name);
            }
            if (!known) {
                server.box("没有名为" + name + "的玩家！");
                done(server);
                return true;
            }
            rechargeFor = name;
            return handle(server, 0x00200012, body);
        }
        case 0x00200009: { // a channel: its cards
            String channel = body.readUTF();
            String[] labels = new String[CARDS.length];
            int[] ids = new int[CARDS.length];
            for (int i = 0; i < CARDS.length; i++) {
                labels[i] = (String) CARDS[i][0];
                ids[i] = (Integer) CARDS[i][1];
            }
            server.send(0x80020001, listWindow(cmd, channel, labels.length, labels, ids,
                    "选择面值后按充值，输入充值卡的序列号和密码。"));
            return true;
        }
        case 0x00200020: { // the SMS recharge (CARD_DUANDAI): byte card index
            int i = body.readByte();
            if (i < 0 || i >= CARDS.length) {
                done(server);
                return true;
            }
            String code = "CZ" + CARDS[i][1] + "N" + (orders.size() + 1);
            // Taken as an order like the cards: the SMS is the player's to send, nothing is credited here.
            orders.add("CARD_DUANDAI " + CARDS[i][1] + " " + code + " " + rechargeFor);
            Payload p = new Payload(); // number, text, the box's message, token, server id
            p.out.writeUTF(SMS_NUMBER);
            p.out.writeUTF(code);
            p.out.writeUTF("发送短信" + code + "到" + SMS_NUMBER + "，" + CARDS[i][0] + "，由运营商扣费，到账前不会增加金币。确定点播吗？");
            p.out.writeUTF("");
            p.out.writeByte(1);
            server.send(0x80200020, p.bytes());
            return true;
        }
        case 0x00200010: { // a card recharge: UTF channel, int card, UTF serial, UTF password, UTF remark
            String channel = body.readUTF();
            int card = body.readInt();
            String serial = body.readUTF();
            body.readUTF();
            String remark = body.readUTF();
            String whom = remark.length() > 0 ? remark : rechargeFor;
            // The order is taken and stays unpaid: no card is checked here, no money is credited.
            orders.add(channel + " " + card + " " + serial + " " + whom);
            Payload p = new Payload();
            p.out.writeByte(3);
            p.out.writeByte(0);
            p.out.writeUTF("充值订单已提交（" + card + "元" + (whom.length() > 0 ? "，为" + whom : "") + "），尚未到账。");
            p.out.writeUTF("确定");
            p.out.writeUTF("");
            p.out.writeInt(0);
            p.out.writeInt(-1);
            server.send(0x80020004, p.bytes());
            done(server);
            return true;
        }
        case 0x000D0003: { // trade with a player: long id
            long id = body.readLong();
            String name = WorldArea.playerName(server, id);
            if (name == null) {
                server.box("对方已不在此地图。");
                done(server);
                return true;
            }
            tradeWith = id;
            offer.clear();
            offerMoney = 0;
            otherLocked = false;
            server.send(0x80020001, tradeWindow(name));
            return true;
        }
        case 0x000D0008: { // lock: long money, byte n, n x (byte page, short slot, int id, byte count)
            long money = body.readLong();
            int n = body.readByte();
            List<int[]> items = new ArrayList<int[]>();
            for (int i = 0; i < n; i++) {
                int page = body.readByte();
                int slot = body.readShort();
                int id = body.readInt();
                int count = body.readByte();
                Bag.Item item = page >= 0 && page < Bag.PAGES && slot >= 0 && slot < Bag.SLOTS ? bag.pages[page][slot] : null;
                if (item != null && item.id == id && count > 0 && count <= item.count) {
                    items.add(new int[] {page, slot, id, count});
                }
            }
            if (tradeWith == 0 || money < 0 || money > bag.money[0]) {
                server.box("交易金额不正确！");
                done(server);
                return true;
            }
            offer.clear();
            offer.addAll(items);
            offerMoney = money;
            // The other player (played here) locks his offer in turn.
            otherLocked = true;
            Payload p = new Payload();
            p.out.writeLong(OTHER_MONEY);
            p.out.writeByte(1);
            p.out.writeInt((Integer) OTHER_OFFER[1] * 10000 + 1);
            p.out.writeShort(0);
            p.out.writeUTF((String) OTHER_OFFER[0]);
            p.out.writeByte((Integer) OTHER_OFFER[2]);
            p.out.writeByte(99);
            p.out.writeInt((Integer) OTHER_OFFER[3]);
            p.out.writeUTF(OTHER_OFFER[0] + "\n恢复生命200点");
            p.out.writeByte(0);
            p.out.writeByte(0);
            p.out.writeShort(0);
            p.out.writeLong(System.currentTimeMillis());
            server.send(0x800D0009, p.bytes());
            return true;
        }
        case 0x000D000B: { // confirm: both sides locked, the items and money change hands
            if (tradeWith == 0 || !otherLocked) {
                return true;
            }
            List<int[]> slots = new ArrayList<int[]>();
            for (int[] o : offer) {
                Bag.Item item = bag.pages[o[0]][o[1]];
                if (item != null && item.id == o[2]) {
                    item.count -= o[3];
                    if (item.count <= 0) {
                        bag.remove(item);
                    }
                    slots.add(new int[] {o[0], o[1]});
                }
            }
            int kind = (Integer) OTHER_OFFER[1];
            Bag.Item got = bag.add(kind / 100 - 1, (String) OTHER_OFFER[0], kind, (Integer) OTHER_OFFER[2]);
            if (got != null) {
                got.color = (Integer) OTHER_OFFER[3];
                got.price = 20;
                got.tooltip = OTHER_OFFER[0] + "\n恢复生命200点";
                slots.add(new int[] {got.page, got.slot});
            }
            bag.money[0] += OTHER_MONEY - offerMoney;
            String name = WorldArea.playerName(server, tradeWith);
            tradeWith = 0;
            offer.clear();
            server.send(0x8002000A, new byte[0]); // the trade window closes
            server.send(0x80090002, bag.changed(slots.toArray(new int[0][])));
            server.send(0x8009000B, bag.moneyPacket());
            server.box("与" + name + "的交易成功！");
            return true;
        }
        case 0x000D0001: // the trade is called off: nothing changes hands
            tradeWith = 0;
            offer.clear();
            otherLocked = false;
            return true;
        case 0x00200001: { // the mall (main menu 商城): its goods page
            server.send(0x80020001, mallWindow());
            return true;
        }
        case 0x00200002: { // buy in the mall: int tick, int index, int id, byte count
            body.readInt();
            int index = body.readInt();
            int id = body.readInt();
            int count = body.readByte();
            Object[] good = index >= 0 && index < MALL.length && (Integer) MALL[index][0] == id ? MALL[index] : null;
            if (good == null || count <= 0 || count > (Integer) good[3]) {
                done(server);
                return true;
            }
            Bag.Item item = pay(server, 1, (long) count * (Integer) good[2], "您的元宝不足，请先充值！", (Integer) good[4], (String) good[1], (Integer) good[5], count);
            if (item == null) {
                return true;
            }
            item.color = 3;
            item.price = -1;
            item.tooltip = good[1] + "\n商城物品";
            server.send(0x80090002, bag.changed(new int[][] {{item.page, item.slot}}));
            server.send(0x8009000B, bag.moneyPacket());
            server.box("购买成功，" + good[1] + "×" + count + "已放入背包。");
            done(server);
            return true;
        }
        case 0x00200003: { // view a mall good: int tick, int index, int id
            body.readInt();
            int index = body.readInt();
            if (index >= 0 && index < MALL.length) {
                Payload p = new Payload();
                p.out.writeByte(0);
                p.out.writeUTF(MALL[index][1] + "\n价格：" + MALL[index][2] + "元宝");
                server.send(0x80200004, p.bytes());
            }
            done(server);
            return true;
        }
        case 0x00200005: { // give a mall good: int tick, int index, int id, byte count -> the name form
            body.readInt();
            int index = body.readInt();
            int id = body.readInt();
            int count = body.readByte();
            if (index >= 0 && index < MALL.length && (Integer) MALL[index][0] == id && count > 0 && count <= (Integer) MALL[index][3]) {
                server.send(0x80020001, giftWindow(index, count));
            } else {
                done(server);
            }
            return true;
        }
        case 0x00200006: { // give it: UTF name, int tick, short index, int id, byte count
            String name = body.readUTF();
            body.readInt();
            int index = body.readShort();
            int id = body.readInt();
            int count = body.readByte();
            if (index < 0 || index >= MALL.length || (Integer) MALL[index][0] != id || count <= 0) {
                done(server);
                return true;
            }
            if (!java.util.Arrays.asList(server.playerNames).contains(name)) {
                server.box("没有名为" + name + "的玩家！");
                done(server);
                return true;
            }
            long cost = (long) count * (Integer) MALL[index][2];
            if (cost > bag.money[1]) {
                server.box("您的元宝不足，请先充值！");
                done(server);
                return true;
            }
            bag.money[1] -= cost;
            server.send(0x8009000B, bag.moneyPacket());
            server.send(0x8002000A, new byte[0]); // the name form closes
            server.box("已将" + MALL[index][1] + "×" + count + "赠送给" + name + "，花费" + cost + "元宝。");
            return true;
        }
        case 0x00200014: { // the gift pack of a good that has one: int tick, int index, int id
            body.readInt();
            int index = body.readInt();
            if (index >= 0 && index < MALL.length && (Integer) MALL[index][0] == PACK_GOOD) {
                server.send(0x80020001, packWindow());
            } else {
                done(server);
            }
            return true;
        }
        case 0x00200017:   // view a gift pack item: byte cell
        case 0x00200018: { // claim the pack: all of its items go into the bag
            int cell = body.readByte();
            if (cell < 0 || cell >= giftPack.size()) {
                done(server);
                return true;
            }
            if (cmd == 0x00200017) {
                Object[] g = giftPack.get(cell);
                Payload p = new Payload();
                p.out.writeByte(0);
                p.out.writeUTF(g[0] + "×" + g[3] + "\n礼包物品，领奖后放入背包");
                server.send(0x80200017, p.bytes());
                return true;
            }
            List<int[]> slots = new ArrayList<int[]>();
            for (java.util.Iterator<Object[]> it = giftPack.iterator(); it.hasNext();) {
                Object[] g = it.next();
                Bag.Item item = bag.add((Integer) g[1], (String) g[0], (Integer) g[2], (Integer) g[3]);
                if (item == null) {
                    break;
                }
                item.price = 5;
                item.tooltip = g[0] + "\n礼包物品";
                slots.add(new int[] {item.page, item.slot});
                it.remove();
            }
            server.send(0x80090002, bag.changed(slots.toArray(new int[0][])));
            server.send(0x80020001, packWindow()); // the pack again, what is left of it
            server.box(giftPack.isEmpty() ? "礼包已领取，物品已放入背包。" : "背包已满！");
            return true;
        }
        case 0x000B0001: { // the market: the other players' listings
            searches.clear();
            server.send(0x80020001, marketWindow(server, "", 0, Short.MAX_VALUE));
            return true;
        }
        case 0x000B0002: { // the market entry of the main menu (寄售): the sale page, then the listings
            searches.clear();
            Payload p = new Payload();
            p.out.write(sellForm());
            p.out.write(marketWindow(server, "", 0, Short.MAX_VALUE));
            p.out.write(searchForm(server, 14, -1, "", 0, Short.MAX_VALUE));
            p.out.write(searchForm(server, 177, -1, "", 0, Short.MAX_VALUE));
            server.send(0x80020001, p.bytes());
            return true;
        }
        case 0x000B0007: { // put up for sale: byte page, byte slot, byte count, long price, byte
            int page = body.readByte();
            int slot = body.readByte();
            int count = body.readByte();
            long price = body.readLong();
            Bag.Item item = page >= 0 && page < Bag.PAGES && slot >= 0 && slot < Bag.SLOTS ? bag.pages[page][slot] : null;
            if (item == null || count <= 0 || count > item.count || price <= 0) {
                server.box("寄售失败！");
                done(server);
                return true;
            }
            listings.add(new Object[] {nextListing++, item.name, item.kind, count, price, -1});
            item.count -= count;
            if (item.count <= 0) {
                bag.remove(item);
            }
            server.send(0x80090002, bag.changed(new int[][] {{page, slot}}));
            server.send(0x800B0013, new byte[0]); // the sale page is cleared: the market again
            handle(server, 0x000B0002, body);
            server.box("您的" + item.name + "×" + count + "已寄售，售价" + price + "金。");
            return true;
        }
        case 0x000B0003: { // search: byte tab, short type, name, short level (or face value) from, to
            body.readByte();
            int type = body.readShort();
            String name = body.readUTF();
            int min = body.readShort();
            int max = body.readShort();
            // A category (form 14) comes with its type; the name search (form 19) with a name; the face value (177) with neither.
            int id = type >= 0 ? 14 : name.length() == 0 ? 177 : 19;
            searches.put(id, new Object[] {type, name, min, max});
            server.send(0x80020002, listingUpdate(server, id)); // the found listings in the page's table, what was typed kept
            done(server);
            return true;
        }
        case 0x000B0004:   // view a listing: long entry id
        case 0x000B0005: { // buy it
            long id = body.readLong();
            Object[] listing = null;
            for (Object[] l : listings) {
                if ((Long) l[0] == id) {
                    listing = l;
                }
            }
            if (listing == null) {
                server.box("该物品已被买走！");
                done(server);
                return true;
            }
            if (cmd == 0x000B0004) {
                Payload p = new Payload();
                p.out.writeByte(0);
                p.out.writeUTF(listing[1] + "×" + listing[3] + "\n卖家：" + ((Integer) listing[5] < 0 ? server.heroName : server.playerNames[(Integer) listing[5]]) + "\n价格：" + listing[4] + "金");
                server.send(0x800B0009, p.bytes());
                return true;
            }
            int kind = (Integer) listing[2];
            Bag.Item item = pay(server, 0, (Long) listing[4], "您的金钱不足！", kind / 100 - 1, (String) listing[1], kind, (Integer) listing[3]);
            if (item == null) {
                return true;
            }
            item.price = 10;
            item.tooltip = listing[1] + "\n从寄售买来";
            listings.remove(listing);
            server.send(0x80090002, bag.changed(new int[][] {{item.page, item.slot}}));
            server.send(0x8009000B, bag.moneyPacket());
            server.send(0x80020002, listingUpdate(server, 19, 14, 177)); // the pages' listings, as last searched, without it
            done(server);
            server.box("您花" + listing[4] + "金买下了" + listing[1] + "×" + listing[3] + "。");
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
                server.box("您的" + good[4] + "不足！");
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
            // the list as it now is: every good's count follows the tickets held (0x80130005 would
            // set only the focused good's)
            server.send(0x80130001, exchangeList(bag));
            done(server);
            return true;
        }
        default:
            return false;
        }
    }

    /** Moves count of the item to the same page of the other bag, onto a stack of its kind or a free slot; null when there is no room. */
    private static Bag.Item move(Bag from, Bag.Item item, int count, Bag to) {
        Bag.Item moved = null;
        for (Bag.Item other : to.pages[item.page]) {
            if (other != null && item.quantity > 1 && other.kind == item.kind && other.count + count <= item.quantity) {
                moved = other;
                moved.count += count;
            }
        }
        if (moved == null) {
            moved = to.add(item.page, item.name, item.kind, count);
            if (moved == null) {
                return null;
            }
            moved.color = item.color;
            moved.quantity = item.quantity;
            moved.tooltip = item.tooltip;
            moved.label = item.label;
            moved.price = item.price;
            moved.icon = item.icon;
            moved.level = item.level;
            moved.durability = item.durability;
            moved.grade = item.grade;
        }
        item.count -= count;
        if (item.count <= 0) {
            from.remove(item);
        }
        return moved;
    }

    /**
     * The warehouse window (0x80020001): five item pages, each with the warehouse's page (child 2,
     * kind 2) over the bag's (child 4, which the client fills), then the money page (id 27): the
     * money kept (3) and carried (5), and the 存入/取出 buttons.
     */
    private byte[] bankWindow(Bag bag) throws IOException {
        Payload p = new Payload();
        int[] pageTypes = {14, 16, 17, 18, 15}; // the grid client types that show pages 0..4
        for (int page = 0; page < Bag.PAGES; page++) {
            List<byte[]> w = new ArrayList<byte[]>();
            w.add(ServerForm.border(232, 300));
            w.add(tab());
            w.add(grid(ServerForm.C, 62, 3, 7, true, new int[] {-1, 4, -1, -1}));
            w.add(label(ServerForm.W / 2, 134, ""));
            w.add(grid(ServerForm.C, 152, 3, 7, false, new int[] {2, -1, -1, -1}));
            w.add(ServerForm.softbar(296, "操作", "返回"));
            w.add(ServerForm.reader(ServerForm.C, 60, ServerForm.W - 2 * ServerForm.C, 180, false, new int[] {-1, -1, -1, -1}));
            Payload data = new Payload();
            data.out.writeByte(page);
            data.out.write(bank.page(page));
            form(p, BANK_FORM, w, page, new int[] {2}, new int[] {pageTypes[page]}, data.bytes());
        }
        List<byte[]> w = new ArrayList<byte[]>();
        w.add(ServerForm.border(232, 300));
        w.add(tab());
        w.add(label(ServerForm.C, 66, "仓库金币"));
        w.add(label(ServerForm.C + 130, 66, "")); // the sums as text: the digit glyphs' art is blank here
        w.add(label(ServerForm.C, 96, "身上金币"));
        w.add(label(ServerForm.C + 130, 96, ""));
        w.add(ServerForm.softbar(296, "", "返回"));
        w.add(ServerForm.button(ServerForm.C, 130, 100, "存入金币", 0x000C000C, true, new int[] {-1, 8, -1, -1}));
        w.add(ServerForm.button(ServerForm.C, 160, 100, "取出金币", 0x000C000D, false, new int[] {7, -1, -1, -1}));
        Payload data = new Payload();
        data.out.writeLong(bank.money[0]);
        data.out.writeLong(bag.money[0]);
        form(p, BANK_FORM, w, BANK_MONEY_PAGE, new int[] {3, 5}, new int[] {4, 4}, data.bytes());
        return p.bytes();
    }

    /**
     * A window of one list (child 3; rows of a text, and an int id when ids is given) with a
     * hidden text (child 4) when there is one: the recharge channels and cards.
     */
    private static byte[] listWindow(int type, String title, int rows, String[] labels, int[] ids, String note) throws IOException {
        List<byte[]> w = new ArrayList<byte[]>();
        w.add(ServerForm.border(232, 300));
        w.add(ServerForm.titleBar(16));
        w.add(ServerForm.softbar(296, "选择", "返回"));
        Payload list = new Payload(); // type 10: a list, focused
        list.out.writeByte(10);
        list.out.writeByte(0);
        anchor(list, ServerForm.C, 50);
        list.out.writeShort(ServerForm.W - 2 * ServerForm.C);
        list.out.writeShort(200);
        list.out.writeBoolean(false);
        list.out.writeBoolean(true);
        for (int n : new int[] {-1, -1, -1, -1}) {
            list.out.writeByte(n);
        }
        list.out.writeBoolean(true);
        list.out.writeBoolean(false);
        list.out.writeByte(0);
        w.add(list.bytes());
        Payload data = new Payload();
        data.out.writeUTF(title);
        data.out.writeByte(2);    // columns: the text (the one the list draws), then the id or the channel code
        data.out.writeByte(1);
        data.out.writeShort(rows);
        for (int i = 0; i < rows; i++) {
            if (ids == null) {
                data.out.writeByte(5);
                data.out.writeUTF(labels[i]);
                data.out.writeByte(5);
                data.out.writeUTF(labels[i]);
            } else {
                data.out.writeByte(5);
                data.out.writeUTF(labels[i]);
                data.out.writeByte(3);
                data.out.writeInt(ids[i]);
            }
        }
        int[] filled = {1, 3};
        int[] types = {0, 0};
        if (note != null) {
            w.add(ServerForm.reader(ServerForm.C, 60, ServerForm.W - 2 * ServerForm.C, 180, false, new int[] {-1, -1, -1, -1}));
            data.out.writeUTF(note);
            filled = new int[] {1, 3, 4};
            types = new int[] {0, 0, 5};
        }
        Payload p = new Payload();
        form(p, type, w, 0, filled, types, data.bytes());
        return p.bytes();
    }

    /**
     * The trade window (0x000D0005): the other side's six slots (child 4) and money (5) over the
     * hero's six slots (7) and money (8), the money left (10) and a detail text (11).
     */
    private static byte[] tradeWindow(String name) throws IOException {
        List<byte[]> w = new ArrayList<byte[]>();
        int c = ServerForm.C;
        w.add(ServerForm.border(232, 300));
        w.add(tab()); // a one-page tab: the bag's picker opens over this window and draws its tab
        w.add(ServerForm.softbar(296, "操作", "取消"));
        w.add(label(c, 44, name + "放入"));
        w.add(grid(c, 60, 1, 6, false, new int[] {-1, 7, -1, -1}));
        w.add(field(c + 80, 90, false, new int[] {-1, -1, -1, -1}));
        w.add(label(c, 120, "我放入"));
        w.add(grid(c, 136, 1, 6, true, new int[] {4, 8, -1, -1}));
        w.add(field(c + 80, 166, false, new int[] {7, -1, -1, -1}));
        w.add(label(c, 196, "身上剩余"));
        w.add(amount(c + 80, 196));
        w.add(ServerForm.reader(c, 60, ServerForm.W - 2 * c, 180, false, new int[] {-1, -1, -1, -1}));
        Payload data = new Payload();
        data.out.writeUTF("与" + name + "交易");
        Payload p = new Payload();
        form(p, 0x000D0005, w, 0, new int[] {1}, new int[] {0}, data.bytes());
        return p.bytes();
    }

    /**
     * The mall window (0x00200001, form id 106): a one-page tab, then the goods the client lays
     * out itself (UiManager.buildPageLayout): int tick, byte n, per good int id, UTF name, short,
     * short, byte, long price, long, UTF, byte colour, byte the most at once, UTF label; bool
     * false: the prices are in gold.
     */
    private static byte[] mallWindow() throws IOException {
        List<byte[]> w = new ArrayList<byte[]>();
        w.add(ServerForm.border(232, 300));
        w.add(tab());
        w.add(ServerForm.softbar(296, "操作", "返回"));
        Payload data = new Payload();
        data.out.writeUTF("热卖");
        Payload p = new Payload();
        form(p, 0x00200001, w, 106, new int[] {1}, new int[] {0}, data.bytes());
        p.out.writeInt(MALL_TICK);
        p.out.writeByte(MALL.length);
        for (Object[] good : MALL) {
            p.out.writeInt((Integer) good[0]);
            p.out.writeUTF((String) good[1]);
            p.out.writeShort(0);
            p.out.writeShort(0);
            p.out.writeByte(0);
            p.out.writeLong((Integer) good[2]);
            p.out.writeLong((Integer) good[2]);
            p.out.writeUTF(good[2] + "元宝");
            p.out.writeByte(3);
            p.out.writeByte((Integer) good[3]);
            p.out.writeUTF((Integer) good[0] == PACK_GOOD ? "6" : "");
        }
        p.out.writeBoolean(false);
        return p.bytes();
    }

    /** The market's categories (form 14's choice): the listings' id groups 1xx, 2xx, 3xx, the rest. */
    static final String[] CATEGORIES = {"装备", "药品", "材料", "杂物"};

    /**
     * The listings table's data (form 19, 14 or 177) of the listings that fit the search: a part
     * of the name and a level range, with a category (type, -1 any) on form 14; a face value
     * (price) range on form 177.
     */
    private void listingRows(GameServerStandIn server, Payload data, int id, int type, String name, int min, int max) throws IOException {
        List<Object[]> shown = new ArrayList<Object[]>();
        for (Object[] l : listings) {
            int level = (Integer) l[2] / 100; // the id group's hundreds: the level, and the category one under it
            boolean fits = id == 177 ? (Long) l[4] >= min && (Long) l[4] <= max // face value: the price
                    : ((String) l[1]).contains(name) && level >= min && level <= max
                    && (type < 0 || Math.min(level - 1, CATEGORIES.length - 1) == type);
            if (fits) {
                shown.add(l);
            }
        }
        data.out.writeByte(7);
        data.out.writeByte(3);
        data.out.writeShort(shown.size());
        for (Object[] l : shown) {
            data.out.writeByte(2);
            data.out.writeShort(0);
            data.out.writeByte(5);
            data.out.writeUTF(l[1] + "×" + l[3]);
            data.out.writeByte(5);
            data.out.writeUTF(l[4] + "金");
            data.out.writeByte(4);
            data.out.writeLong((Long) l[0]);
            data.out.writeByte(3);
            data.out.writeInt(0xFCFFDE); // the frame colour of the icon
            data.out.writeByte(4);
            int seller = (Integer) l[5];
            data.out.writeLong(seller < 0 ? WorldArea.HERO_ID : server.playerIds[seller]);
            data.out.writeByte(5);
            data.out.writeUTF(seller < 0 ? server.heroName : server.playerNames[seller]);
        }
        data.out.writeShort(1); // pages
    }

    /** 0x80020002: the listings table of each of these market pages (form ids), as last searched there. */
    private byte[] listingUpdate(GameServerStandIn server, int... ids) throws IOException {
        Payload p = new Payload();
        for (int id : ids) {
            Object[] s = searches.containsKey(id) ? searches.get(id) : new Object[] {-1, "", 0, (int) Short.MAX_VALUE};
            p.out.writeInt(id);
            p.out.writeByte(1);
            p.out.writeByte(id == 177 ? 8 : 6);
            listingRows(server, p, id, (Integer) s[0], (String) s[1], (Integer) s[2], (Integer) s[3]);
        }
        return p.bytes();
    }

    /**
     * The search by category (form 14): the name part (child 3), the level fields (4, 5), the
     * listings (6), the page buttons (7, 8), the category choice (9), labels (10, 11: the dash
     * the client draws between the level fields), 搜索 (12) and the detail text (13). By face
     * value (form 177): the range fields (3, 5) with the dash label between (4), 搜索 (6), a label
     * (7), the listings (8), the page buttons (9, 10) and the detail text (11).
     */
    private byte[] searchForm(GameServerStandIn server, int id, int type, String name, int min, int max) throws IOException {
        List<byte[]> w = new ArrayList<byte[]>();
        int c = ServerForm.C;
        w.add(ServerForm.border(232, 300));
        w.add(tab());
        w.add(ServerForm.softbar(296, "", "返回"));
        int table = id == 14 ? 6 : 8;
        if (id == 14) {
            w.add(field(c, 86, "名称", 40, 110, false, new int[] {9, 4, -1, 12}, 0));
            w.add(field(c, 110, "等级", 40, 50, false, new int[] {3, table, -1, 5}, 1));
            w.add(field(c + 114, 110, "", 0, 50, false, new int[] {3, table, 4, 12}, 1));
            w.add(rowMenu(listings(c, 152, 96, new int[] {4, 7, -1, -1}, false)));
        } else {
            w.add(field(c, 62, "面值", 40, 44, true, new int[] {-1, table, -1, 5}, 1));
            w.add(label(c + 92, 60, ""));
            w.add(field(c + 110, 62, "", 0, 44, false, new int[] {-1, table, 3, 6}, 1));
            w.add(ServerForm.button(c + 168, 62, 36, "搜索", 0x000B0003, false, new int[] {-1, table, 5, -1}));
            w.add(label(c, 88, "寄售物品"));
        }
        w.add(ServerForm.button(c, 260, 60, "上一页", 720913, false, new int[] {table, -1, -1, table + 2}));
        w.add(ServerForm.button(c + 148, 260, 60, "下一页", 720914, false, new int[] {table, -1, table + 1, -1}));
        if (id == 14) {
            Payload choice = new Payload(); // type 3: the category choice, focused, its caption before it
            choice.out.writeByte(3);
            choice.out.writeByte(1);
            anchor(choice, c + 36, 62);
            choice.out.writeShort(120);
            choice.out.writeBoolean(true);
            choice.out.writeUTF("分类");
            choice.out.writeByte(CATEGORIES.length);
            for (String category : CATEGORIES) {
                choice.out.writeUTF(category);
            }
            choice.out.writeByte(Math.max(type, 0));
            for (int n : new int[] {-1, 3, -1, -1}) {
                choice.out.writeByte(n);
            }
            choice.out.writeBoolean(true);
            choice.out.writeBoolean(false);
            choice.out.writeByte(0);
            w.add(choice.bytes());
            w.add(label(c, 134, "寄售物品"));
            w.add(label(c + 98, 108, ""));
            w.add(ServerForm.button(c + 168, 62, 36, "搜索", 0x000B0003, false, new int[] {-1, table, 3, -1}));
        } else {
            w.add(3 + 5, rowMenu(listings(c, 106, 146, new int[] {3, 9, -1, -1}, false)));
        }
        w.add(ServerForm.reader(c, 60, ServerForm.W - 2 * c, 180, false, new int[] {-1, -1, -1, -1}));
        Payload data = new Payload();
        data.out.writeUTF(id == 14 ? "分类搜索" : "面值搜索");
        listingRows(server, data, id, type, name, min, max);
        Payload p = new Payload();
        form(p, 0x000B0001, w, id, new int[] {1, table}, new int[] {0, 0}, data.bytes());
        return p.bytes();
    }

    /** The listings table (type 12 sub 1: a row chosen with the keys), with its neighbours. */
    private static byte[] listings(int x, int y, int h, int[] nb, boolean focused) throws IOException {
        Payload table = new Payload();
        table.out.writeByte(12);
        table.out.writeByte(1);
        anchor(table, x, y);
        table.out.writeShort(ServerForm.W - 2 * x);
        table.out.writeShort(h);
        table.out.writeBoolean(false);
        table.out.writeBoolean(true);
        ServerForm.tail(table.out, true, focused, nb);
        return table.bytes();
    }

    /**
     * The listings table with its rows' menu in place of none: 查看物品, 购买, 私聊卖家 (the client's
     * codes and kinds). The client gives it only to the table of form 19; forms 14 and 177 get it here.
     */
    private static byte[] rowMenu(byte[] table) throws IOException {
        Payload p = new Payload();
        p.out.write(table, 0, table.length - 2);
        p.out.writeBoolean(false);
        p.out.writeByte(3);
        String[] names = {"查看物品", "购买", "私聊卖家"};
        int[] codes = {0x000B0004, 0x000B0005, -536870911};
        for (int i = 0; i < 3; i++) {
            p.out.writeUTF(names[i]);
            p.out.writeInt(codes[i]);
            p.out.writeByte(3);
        }
        return p.bytes();
    }

    /**
     * The market window (0x000B0001, form id 19: browse) of the listings whose name has that part
     * and whose level (the id group) is in the range: the page tab (child 1), the name field (3),
     * the level fields (4, 5), the listings
     * table (6; per row the icon, the name, the price text, long entry id, int colour, long seller
     * id, seller name; three shown; the client gives it 查看物品, 购买 and 私聊卖家), the page
     * buttons (7, 8), labels (9, and 10: the dash the client draws between the level fields),
     * 搜索 (11) and the detail text (12, the last: 0x800B0009 fills it).
     */
    private byte[] marketWindow(GameServerStandIn server, String name, int min, int max) throws IOException {
        List<byte[]> w = new ArrayList<byte[]>();
        int c = ServerForm.C;
        w.add(ServerForm.border(232, 300));
        w.add(tab());
        w.add(ServerForm.softbar(296, "操作", "返回"));
        w.add(field(c, 62, "名称", 40, 110, false, new int[] {-1, 4, -1, 11}, 0));
        w.add(field(c, 86, "等级", 40, 50, false, new int[] {3, 6, -1, 5}, 1));
        w.add(field(c + 114, 86, "", 0, 50, false, new int[] {3, 6, 4, 11}, 1));
        w.add(listings(c, 128, 120, new int[] {4, 7, -1, -1}, true));
        w.add(ServerForm.button(c, 260, 60, "上一页", 720913, false, new int[] {6, -1, -1, 8}));
        w.add(ServerForm.button(c + 148, 260, 60, "下一页", 720914, false, new int[] {6, -1, 7, -1}));
        w.add(label(c, 110, "寄售物品"));
        w.add(label(c + 98, 84, ""));
        w.add(ServerForm.button(c + 168, 62, 36, "搜索", 0x000B0003, false, new int[] {-1, 5, 3, -1}));
        w.add(ServerForm.reader(c, 60, ServerForm.W - 2 * c, 180, false, new int[] {-1, -1, -1, -1}));
        Payload data = new Payload();
        data.out.writeUTF("名称搜索");
        listingRows(server, data, 19, -1, name, min, max);
        Payload p = new Payload();
        form(p, 0x000B0001, w, 19, new int[] {1, 6}, new int[] {0, 0}, data.bytes());
        return p.bytes();
    }

    /**
     * The gift form (0x00200005): the good and count given (child 3), the name field (4, whose
     * menu has 输入姓名 and 确定); the soft-key bar (2) keeps tick, index, id and count for 0x00200006.
     */
    private static byte[] giftWindow(int index, int count) throws IOException {
        List<byte[]> w = new ArrayList<byte[]>();
        w.add(ServerForm.border(232, 300));
        w.add(ServerForm.titleBar(16));
        w.add(ServerForm.softbar(296, "操作", "返回"));
        w.add(label(ServerForm.C, 50, MALL[index][1] + "×" + count + "，共" + count * (Integer) MALL[index][2] + "元宝，赠送给："));
        w.add(field(ServerForm.C, 80, true, new int[] {-1, -1, -1, -1}, 0));
        Payload data = new Payload();
        data.out.writeUTF("赠送");
        data.out.writeBoolean(true);
        data.out.writeByte(4);
        data.out.writeByte(3);
        data.out.writeInt(MALL_TICK);
        data.out.writeByte(2);
        data.out.writeShort(index);
        data.out.writeByte(3);
        data.out.writeInt((Integer) MALL[index][0]);
        data.out.writeByte(1);
        data.out.writeByte(count);
        Payload p = new Payload();
        form(p, 0x00200005, w, 0, new int[] {1, 2}, new int[] {0, 0}, data.bytes());
        return p.bytes();
    }

    /** The gift pack window (0x00200016): its items in a grid (child 3, client type 29: 查看, 领奖) and a detail text (4, the last). */
    private byte[] packWindow() throws IOException {
        List<byte[]> w = new ArrayList<byte[]>();
        w.add(ServerForm.border(232, 300));
        w.add(ServerForm.titleBar(16));
        w.add(ServerForm.softbar(296, "", "返回"));
        w.add(grid(ServerForm.C, 50, 1, 7, true, new int[] {-1, -1, -1, -1}, true));
        w.add(ServerForm.reader(ServerForm.C, 60, ServerForm.W - 2 * ServerForm.C, 180, false, new int[] {-1, -1, -1, -1}));
        Payload data = new Payload();
        data.out.writeUTF("新手礼包");
        data.out.writeShort(7);
        data.out.writeShort(giftPack.size());
        for (int i = 0; i < giftPack.size(); i++) {
            Object[] g = giftPack.get(i);
            data.out.writeShort(i);
            data.out.writeInt((Integer) g[2] * 10000 + i);
            data.out.writeUTF((String) g[0]);
            data.out.writeByte((Integer) g[3]);
            data.out.writeShort(0);
            data.out.writeUTF("");
        }
        Payload p = new Payload();
        form(p, 0x00200016, w, 0, new int[] {1, 3}, new int[] {0, 29}, data.bytes());
        return p.bytes();
    }

    /**
     * The sale page (0x000B0002, form id 20): the item slot (child 3, a picture whose menu has
     * 添加物品, 寄售价格 and 出售, as MarketActionHandler.resetSelection gives it), the item's name
     * (4) and the price field (5, the same menu).
     */
    private static byte[] sellForm() throws IOException {
        List<byte[]> w = new ArrayList<byte[]>();
        int c = ServerForm.C;
        w.add(ServerForm.border(232, 300));
        w.add(tab());
        w.add(ServerForm.softbar(296, "操作", "返回"));
        Payload slot = new Payload(); // type 4 sub 2: a picture, focused
        slot.out.writeByte(4);
        slot.out.writeByte(2);
        anchor(slot, c, 66);
        slot.out.writeShort(-1);
        slot.out.writeBoolean(true);
        for (int n : new int[] {-1, 5, -1, -1}) {
            slot.out.writeByte(n);
        }
        slot.out.writeBoolean(true);
        saleMenu(slot);
        w.add(slot.bytes());
        w.add(label(ServerForm.W / 2, 70, ""));
        byte[] price = field(c, 100, "价格", 40, 110, false, new int[] {3, -1, -1, -1}, 1);
        Payload priceField = new Payload();
        priceField.out.write(price, 0, price.length - 2); // the field, its menu in place of none
        saleMenu(priceField);
        w.add(priceField.bytes());
        Payload data = new Payload();
        data.out.writeUTF("寄售");
        Payload p = new Payload();
        form(p, 0x000B0002, w, 20, new int[] {1}, new int[] {0}, data.bytes());
        return p.bytes();
    }

    /** The sale slot's menu: 添加物品, 寄售价格, 出售 (the client's codes and kinds). */
    private static void saleMenu(Payload p) throws IOException {
        p.out.writeBoolean(false);
        p.out.writeByte(3);
        String[] names = {"添加物品", "寄售价格", "出售"};
        int[] codes = {-536870910, -536870905, 0x000B0007};
        for (int i = 0; i < 3; i++) {
            p.out.writeUTF(names[i]);
            p.out.writeInt(codes[i]);
            p.out.writeByte(i == 0 ? 2 : 3);
        }
    }

    /** An input field (type 2 sub 0), with its neighbours (up, down, left, right). */
    private static byte[] field(int x, int y, boolean focused, int[] nb) throws IOException {
        return field(x, y, focused, nb, 3);
    }

    /** An input field of that input mode (0 any text, 1 digits, 3 six letters or digits or more). */
    private static byte[] field(int x, int y, boolean focused, int[] nb, int mode) throws IOException {
        return field(x, y, "", 50, 150, focused, nb, mode);
    }

    /** An input field with its hint drawn in the hint's width before the box of that width. */
    private static byte[] field(int x, int y, String hint, int hintWidth, int boxWidth, boolean focused, int[] nb, int mode) throws IOException {
        Payload p = new Payload();
        p.out.writeByte(2);
        p.out.writeByte(0);
        anchor(p, x, y);
        p.out.writeBoolean(false);
        p.out.writeShort(hintWidth);
        p.out.writeShort(boxWidth);
        p.out.writeUTF(hint);
        p.out.writeByte(mode);
        p.out.writeShort(10);
        p.out.writeUTF("");
        ServerForm.tail(p.out, true, focused, nb);
        return p.bytes();
    }

    /** One form of a window: int type, short width, short height, byte n, the widgets, int form id, byte filled, (byte child, short client type) each, their data. */
    private static void form(Payload p, int type, List<byte[]> widgets, int id, int[] filled, int[] types, byte[] data) throws IOException {
        p.out.writeInt(type);
        p.out.writeShort(ServerForm.W);
        p.out.writeShort(ServerForm.H);
        p.out.writeByte(widgets.size());
        for (byte[] widget : widgets) {
            p.out.write(widget);
        }
        p.out.writeInt(id);
        p.out.writeByte(filled.length);
        for (int i = 0; i < filled.length; i++) {
            p.out.writeByte(filled[i]);
            p.out.writeShort(types[i]);
        }
        p.out.write(data);
    }

    /** A page tab (type 7): each form of a window that has one goes on the client's form stack. */
    private static byte[] tab() throws IOException {
        return ServerForm.tab(6);
    }

    /** An item grid (type 8) of rows x columns, focusable, with its neighbours (up, down, left, right). */
    private static byte[] grid(int x, int y, int rows, int columns, boolean focused, int[] nb) throws IOException {
        return grid(x, y, rows, columns, focused, nb, false);
    }

    /** An item grid, with the name line over it (tooltip) or not. */
    private static byte[] grid(int x, int y, int rows, int columns, boolean focused, int[] nb, boolean tooltip) throws IOException {
        Payload p = new Payload();
        p.out.writeByte(8);
        p.out.writeByte(0);
        anchor(p, x, y);
        p.out.writeShort(rows);
        p.out.writeShort(columns);
        p.out.writeBoolean(tooltip);
        p.out.writeBoolean(true);
        ServerForm.tail(p.out, true, focused, nb);
        return p.bytes();
    }

    /**
     * A text label (type 1 sub 0): with its text here it is drawn from x on; with "" (its text
     * sent later) centred on x, as TextItem keeps the width of the first text set.
     */
    private static byte[] label(int x, int y, String text) throws IOException {
        Payload p = new Payload();
        p.out.writeByte(1);
        p.out.writeByte(0);
        anchor(p, x, y);
        p.out.writeBoolean(false);
        p.out.writeBoolean(true);
        p.out.writeUTF(text);
        p.out.writeBoolean(false);
        p.out.writeByte(0);
        return p.bytes();
    }

    /** An amount label (type 1 sub 3). */
    private static byte[] amount(int x, int y) throws IOException {
        Payload p = new Payload();
        p.out.writeByte(1);
        p.out.writeByte(3);
        anchor(p, x, y);
        p.out.writeBoolean(false);
        p.out.writeBoolean(true);
        p.out.writeLong(0L);
        p.out.writeBoolean(false);
        p.out.writeByte(0);
        return p.bytes();
    }

    private static void anchor(Payload p, int x, int y) throws IOException {
        p.out.writeByte(0);
        p.out.writeShort(x);
        p.out.writeShort(y);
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
    /**
     * Takes cost of that currency (0 money, 1 元宝) for count of the item, put into the bag; null, after the box
     * of what was short (lack, or room) and the end of the wait, when the player can't pay or the bag is full.
     */
    private static Bag.Item pay(GameServerStandIn server, int currency, long cost, String lack, int page, String name, int kind, int count) throws IOException {
        Bag.Item item = cost > server.bag.money[currency] ? null : server.bag.add(page, name, kind, count);
        if (item == null) {
            server.box(cost > server.bag.money[currency] ? lack : "背包已满！");
            done(server);
        } else {
            server.bag.money[currency] -= cost;
        }
        return item;
    }

    static void done(GameServerStandIn server) throws IOException {
        server.send(0x80020003, new byte[0]);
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
