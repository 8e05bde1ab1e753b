import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The trade jobs against the server stand-ins, as a phone user drives them: the NPC shop, the
 * mall, the recharge that stays unpaid, the market, the player trade, the warehouse and the
 * exchange. Each test begins and ends on the game scene with no window open.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeJobsTest {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LSK = -6;
    static final int RSK = -7;
    static final int STAR = 42;
    static final int POUND = 35;

    @BeforeClass
    public static void enter() throws Exception {
        Phone.startWithServers();
        Phone.enterGame("trader1");
    }

    /**
     * Walks the hero beside the actor of that name and targets it with key 0; the actor.
     */
    private static Object approach(String name) throws Exception {
        Object actors = Phone.get(null, "ActorManager", "instance");
        Object hero = Phone.get(null, "PlayerCharacter", "instance");
        Object actor = null;
        for (Object a : (Object[]) Phone.get(actors, null, "actors")) {
            if (name.equals(Phone.get(a, null, "name"))) {
                actor = a;
            }
        }
        assertTrue("no " + name + " on the map", actor != null);
        for (int i = 0; i < 20; i++) {
            int dx = ((Number) Phone.get(actor, null, "pixelX")).intValue() - ((Number) Phone.get(hero, null, "pixelX")).intValue();
            int dy = ((Number) Phone.get(actor, null, "pixelY")).intValue() - ((Number) Phone.get(hero, null, "pixelY")).intValue();
            if (dx * dx + dy * dy < 40 * 40) {
                break;
            }
            Phone.press(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP));
        }
        for (int i = 0; i < 8 && Phone.get(actors, null, "menuTarget") != actor; i++) {
            Phone.tap('0');
        }
        assertTrue(Phone.get(actors, null, "menuTarget") == actor);
        return actor;
    }

    /** Opens the targeted actor's menu (left soft key), kept in that field of ActorManager, and picks the entry of that label. */
    private static void actorMenu(String field, String label) throws Exception {
        Object actors = Phone.get(null, "ActorManager", "instance");
        Phone.tap(LSK);
        // the menu is set before its entries are added: waited for until it has that one
        waitFor(field, () -> Phone.get(actors, null, field) != null
                && Arrays.asList((String[]) Phone.get(Phone.get(actors, null, field), null, "labels")).contains(label));
        Object menu = Phone.get(actors, null, field);
        int index = Arrays.asList((String[]) Phone.get(menu, null, "labels")).indexOf(label);
        assertTrue("no entry " + label, index >= 0);
        for (int i = 0; i < index; i++) {
            Phone.press(DOWN);
        }
        Phone.press(FIRE);
    }

    /** Talks to the start map's NPC and picks the option of that label. */
    private static void npcOption(String label) throws Exception {
        approach("\u5b88\u57ce\u8001\u4eba");
        actorMenu("npcMenu", label);
    }

    private static Object screen() throws Exception {
        return Phone.get(null, "GameContext", "screen");
    }

    private static Object form() throws Exception {
        return Phone.get(screen(), null, "currentForm");
    }

    private static Object child(int i) throws Exception {
        return ((Vector) Phone.get(form(), null, "children")).elementAt(i);
    }

    private static Object pack() throws Exception {
        return Phone.get(Phone.get(null, "PlayerCharacter", "instance"), null, "pathGrid");
    }

    private static long money() throws Exception {
        return ((Long) Phone.get(pack(), null, "openTime")).longValue();
    }

    /** Waits until the condition holds. */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call().booleanValue()) {
            assertTrue("no " + what, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** Answers the input box: the centre key opens the phone's form, the value is typed, OK, then the left soft key. */
    private static void enterAmount(String value) throws Exception {
        Phone.tap(FIRE);
        Thread.sleep(500);
        Phone.type(new String[] {value});
        Phone.command("\u786e\u5b9a");
        Thread.sleep(500);
        Phone.tap(LSK);
    }

    /** The names of the grid page's items, null for an empty cell (id -1). */
    private static List<String> names(Object grid, int page) throws Exception {
        String[] names = ((String[][]) Phone.get(grid, null, "itemNames"))[page].clone();
        int[] ids = ((int[][]) Phone.get(grid, null, "itemIds"))[page];
        for (int i = 0; i < names.length; i++) {
            names[i] = ids[i] == -1 ? null : names[i];
        }
        return Arrays.asList(names);
    }

    private static int count(Object grid, int page, String name) throws Exception {
        int slot = names(grid, page).indexOf(name);
        return slot < 0 ? 0 : ((byte[][]) Phone.get(grid, null, "stackCounts"))[page][slot];
    }

    /** Moves the focused grid's cursor from its first cell to the cell of that item. */
    private static void toCell(Object grid, int page, String name) throws Exception {
        int slot = names(grid, page).indexOf(name);
        assertTrue("no " + name, slot >= 0);
        for (int i = 0; i < slot % 7; i++) {
            Phone.tap(RIGHT);
        }
        for (int i = 0; i < slot / 7; i++) {
            Phone.tap(DOWN);
        }
    }

    /** Moves the focus with the key (through a grid's rows first) until that widget has it, its cursor on the first cell. */
    private static void focus(Object widget, int key) throws Exception {
        for (int i = 0; i < 8 && Phone.get(form(), null, "focusedItem") != widget; i++) {
            Phone.tap(key);
        }
        assertTrue(Phone.get(form(), null, "focusedItem") == widget);
        for (int i = 0; i < 8 && ((Short) Phone.get(widget, null, "cursor")).intValue() % 7 != 0; i++) {
            Phone.tap(LEFT);
        }
        for (int i = 0; i < 8 && ((Short) Phone.get(widget, null, "cursor")).intValue() >= 7; i++) {
            Phone.tap(UP);
        }
    }

    /** Closes what is open with the right soft key, back to the game scene. */
    private static void closeAll() throws Exception {
        for (int i = 0; i < 6 && (form() != null || box() != null); i++) {
            Phone.tap(RSK);
        }
        assertEquals(null, form());
        Phone.waitForScene("GameScene", 2000);
    }

    private static String tip() throws Exception {
        Object tip = Phone.get(screen(), null, "tooltip");
        return tip == null ? "" : String.valueOf(Phone.get(tip, null, "text"));
    }

    private static String box() throws Exception {
        Object box = Phone.get(screen(), null, "messageBox");
        return box == null ? null : (String) Phone.get(box, null, "message");
    }

    private static String text(Object widget) throws Exception {
        return (String) Phone.get(widget, null, "text");
    }

    /** Opens the item menu of the focused widget and picks its entry at that place (0 the first). */
    private static void menu(int entry) throws Exception {
        Phone.tap(FIRE);
        Object menu = Phone.get(Phone.get(form(), null, "focusedItem"), null, "listener");
        for (int i = 0; i < 8 && ((Byte) Phone.get(menu, null, "selectedIndex")).intValue() != entry; i++) {
            Phone.tap(DOWN);
        }
        Phone.tap(FIRE);
    }

    @Test
    public void j33_shopBuysSellsAndAutoSells() throws Exception {
        approach("\u5b88\u57ce\u8001\u4eba");
        int sent = GameServerStandIn.received.size();
        actorMenu("npcMenu", "\u5546\u5e97");
        // The keys held on the menu, beside the wolf, neither walked nor attacked.
        List<Integer> requests = new ArrayList<Integer>(GameServerStandIn.received.subList(sent, GameServerStandIn.received.size()));
        assertTrue(requests.toString(), !requests.contains(0x00220001) && !requests.contains(0x00240001));
        Phone.waitForForm(-201326591, 10000);
        // Down reaches the bag below the goods before anything is bought, Up the goods again.
        focus(child(7), DOWN);
        focus(child(3), UP);
        final long before = money();
        // 查看 the first good, 金疮药: its detail panel.
        menu(0);
        waitFor("detail", () -> String.valueOf(text(child(8))).contains("\u552e\u4ef7"));
        Phone.tap(RSK);
        // 购买 three of them: the price is taken, they come into the bag's potion page.
        menu(1);
        enterAmount("3");
        waitFor("money taken", () -> money() == before - 30);
        assertEquals(String.valueOf(before - 30), text(child(6)));
        Phone.tap(POUND);
        Object bag = child(7);
        assertEquals(3, count(bag, 1, "\u91d1\u75ae\u836f"));
        // 出售 two of them from the bag, confirmed: half the price each comes back.
        focus(bag, DOWN);
        toCell(bag, 1, "\u91d1\u75ae\u836f");
        menu(3);
        enterAmount("2");
        assertEquals("\u786e\u5b9a\u51fa\u552e\u6b64\u7269\u54c1\u5417\uff1f", box());
        Thread.sleep(500);
        assertEquals(before - 30, money());
        Phone.tap(LSK);
        waitFor("money back", () -> money() == before - 20);
        assertEquals(1, count(bag, 1, "\u91d1\u75ae\u836f"));
        // 破旧木剑 (a grey one, third good) bought one at a time, then 自动出售 sells the grey equipment.
        Phone.tap(STAR);
        bag = child(7);
        Phone.tap(RIGHT);
        Phone.tap(RIGHT);
        menu(1);
        final Object equipment = bag;
        waitFor("sword bought", () -> names(equipment, 0).contains("\u7834\u65e7\u6728\u5251"));
        Phone.tap(DOWN);
        menu(1);
        assertEquals("\u786e\u5b9a\u81ea\u52a8\u51fa\u552e\u7070\u8272\u7269\u54c1\u5417\uff1f", box());
        Phone.tap(LSK);
        waitFor("grey sold", () -> !names(equipment, 0).contains("\u7834\u65e7\u6728\u5251"));
        waitFor("paid for it", () -> money() == before - 20 - 20 + 8); // the money comes after the bag
        closeAll();
    }

    @Test
    public void j33b_shopWontTakeSomeItems() throws Exception {
        npcOption("\u5546\u5e97");
        Phone.waitForForm(-201326591, 10000);
        // 回城符 (fourth good): bought, then its bag cell tells the shop won't take it back.
        for (int i = 0; i < 3; i++) {
            Phone.tap(RIGHT);
        }
        menu(1);
        enterAmount("1");
        waitFor("scroll bought", () -> names(pack(), 3).contains("\u56de\u57ce\u7b26"));
        final long before = money();
        for (int i = 0; i < 3; i++) {
            Phone.tap(POUND);
        }
        Object bag = child(7);
        focus(bag, DOWN);
        toCell(bag, 3, "\u56de\u57ce\u7b26");
        assertTrue(tip(), tip().contains("\u6b64\u7269\u54c1\u4e0d\u80fd\u5356"));
        // 出售 anyway: the shop refuses, the bag and money stay.
        menu(3);
        Phone.tap(LSK);
        waitFor("refusal", () -> "\u6b64\u7269\u54c1\u4e0d\u80fd\u5356".equals(box()));
        Phone.tap(LSK);
        assertEquals(before, money());
        assertEquals(1, count(bag, 3, "\u56de\u57ce\u7b26"));
        closeAll();
    }

    @Test
    public void j39_exchangeTakesTheItemsGiven() throws Exception {
        npcOption("\u5151\u6362");
        Phone.waitForForm(-184549375, 10000);
        assertEquals(1, ((Number) Phone.get(child(4), null, "state")).intValue()); // the first cost's item picture, not the role box (style 0)
        // 大还丹 (first cell) costs two 兑换券 each; the player holds five.
        assertEquals("\u5927\u8fd8\u4e39", tip().split(",")[2]);
        assertEquals("\u5151\u6362\u5238", text(child(5)));
        assertEquals(5L, Phone.get(child(6), null, "value"));
        assertEquals(2L, Phone.get(child(6), null, "maximum"));
        menu(1);
        assertTrue(box(), box().contains("\u60a8\u5171\u80fd\u5151\u6362" + "2\u4e2a"));
        enterAmount("2");
        waitFor("tickets given", () -> ((Long) Phone.get(child(6), null, "value")).longValue() == 1L);
        assertEquals(2, count(pack(), 1, "\u5927\u8fd8\u4e39"));
        assertEquals(1, count(pack(), 3, "\u5151\u6362\u5238"));
        // 精铁 (second cell, one 兑换券 each): the one ticket left buys one.
        Phone.tap(RIGHT);
        menu(1);
        assertTrue(box(), box().contains("\u60a8\u5171\u80fd\u5151\u6362" + "1\u4e2a"));
        Phone.tap(RSK);
        Phone.tap(LEFT);
        // 查看: what one costs.
        menu(0);
        waitFor("detail", () -> String.valueOf(text(child(19))).contains("\u5151\u6362\u5238" + "2"));
        closeAll();
    }

    @Test
    public void j38_warehouseKeepsItemsAndMoney() throws Exception {
        npcOption("\u4ed3\u5e93");
        Phone.waitForForm(0x000C0001, 10000);
        Object bank = child(2);
        Object bag = child(4);
        assertTrue(names(bag, 0).contains("\u5e03\u8863"));
        // 整理 on the warehouse's empty page (its one entry, once the cursor has moved), then Down reaches the bag.
        Phone.tap(RIGHT);
        menu(0);
        // 放入: the bag's 布衣 goes into the warehouse's page beside it.
        focus(bag, DOWN);
        toCell(bag, 0, "\u5e03\u8863");
        menu(0);
        waitFor("robe kept", () -> names(bank, 0).contains("\u5e03\u8863"));
        assertTrue(!names(bag, 0).contains("\u5e03\u8863"));
        assertTrue(!names(pack(), 0).contains("\u5e03\u8863"));
        // 取回: back into the bag.
        focus(bank, UP);
        toCell(bank, 0, "\u5e03\u8863");
        menu(0);
        waitFor("robe back", () -> names(pack(), 0).contains("\u5e03\u8863"));
        assertTrue(!names(bank, 0).contains("\u5e03\u8863"));
        // The money page (the last tab): 存入金币 100.
        Phone.tap(STAR);
        Phone.waitForForm(0x000C0001, 1000);
        final long carried = money();
        assertEquals(String.valueOf(carried), text(child(5)));
        assertEquals("0", text(child(3)));
        Phone.tap(FIRE);
        enterAmount("100");
        waitFor("money kept", () -> "100".equals(text(child(3))));
        assertEquals(String.valueOf(carried - 100), text(child(5)));
        assertEquals(carried - 100, money());
        closeAll();
    }

    @Test
    public void j35_rechargeOrderStaysUnpaid() throws Exception {
        final long money = money();
        final long gold = ((Long) Phone.get(pack(), null, "startTime")).longValue();
        Phone.openMenuEntry(0x00200008);
        Phone.waitForForm(0x00200008, 10000);
        // The channels, each row showing its name; the first, a card channel, lists its cards.
        Vector rows = (Vector) Phone.get(child(3), null, "items");
        assertEquals("CARD_SZX", ((Vector) Phone.get(rows.elementAt(0), null, "items")).elementAt(0));
        assertEquals("OTHER", ((Vector) Phone.get(rows.elementAt(2), null, "items")).elementAt(0));
        Phone.tap(FIRE);
        Phone.waitForForm(0x00200009, 10000);
        assertEquals("CARD_SZX", text(child(1)));
        // 充值 on the first card: its serial and password typed into the phone's form, confirmed.
        menu(0);
        Thread.sleep(500);
        Phone.type(new String[] {"1234567890", "654321"});
        Phone.command("\u786e\u5b9a");
        waitFor("confirm box", () -> "\u60a8\u786e\u5b9a\u5145\u503c\u64cd\u4f5c\u5417?".equals(box()));
        Phone.tap(LSK);
        // The order is taken, and nothing is credited.
        waitFor("order taken", () -> String.valueOf(box()).contains("\u5c1a\u672a\u5230\u8d26"));
        assertTrue(box(), box().contains("50"));
        Thread.sleep(500);
        assertEquals(money, money());
        assertEquals(gold, ((Long) Phone.get(pack(), null, "startTime")).longValue());
        Phone.tap(LSK);
        closeAll();
        assertEquals(money, money());
    }

    @Test
    public void j37_playerTradeChangesHands() throws Exception {
        // Another player can be targeted with the PK switch on (设置, 其它设置, its first switch).
        Phone.openMenuEntry(0xA6000001);
        Phone.waitForForm(0xA6000001, 5000);
        for (int i = 0; i < 4; i++) {
            Phone.tap(POUND);
        }
        Phone.tap(LEFT);
        Phone.waitForBox("\u9996\u6b21\u5f00\u542f", 5000);
        Phone.tap(LSK);
        Phone.tap(RSK);
        waitFor("PK on", () -> ((Number) Phone.get(Phone.get(null, "PlayerCharacter", "instance"), null, "faction")).intValue() == 2);
        closeAll();
        Phone.openMenuEntry(0xA6000001); // the settings, opened again, take the switch up
        Phone.waitForForm(0xA6000001, 5000);
        closeAll();
        final long before = money();
        approach("\u8def\u4eba\u7532");
        actorMenu("playerMenu", "\u4ea4\u6613");
        Phone.waitForForm(0x000D0005, 10000);
        Object mine = child(7);
        Object theirs = child(4);
        // 放入物品: the bag's picker, 青铜剑 chosen.
        menu(0);
        Phone.waitForForm(-268435451, 5000);
        toCell(child(3), 0, "\u9752\u94dc\u5251");
        menu(0);
        Phone.waitForForm(0x000D0005, 5000);
        assertEquals("\u9752\u94dc\u5251", names(mine, 0).get(0));
        // 100 of the money, typed into the phone's form.
        Phone.tap(DOWN);
        Phone.tap(FIRE);
        Thread.sleep(500);
        Phone.type(new String[] {"100"});
        Phone.command("\u786e\u5b9a");
        Thread.sleep(500);
        assertEquals("100", text(child(8)));
        assertEquals(String.valueOf(before - 100), text(child(10)));
        // 锁定物品: the other side locks in turn, its item and money show.
        Phone.tap(UP);
        menu(2);
        waitFor("their offer", () -> "\u8fd8\u9b42\u4e39".equals(names(theirs, 0).get(0)));
        assertEquals("200", text(child(5)));
        // 确认交易: the items and money change hands, the window closes.
        menu(1);
        waitFor("trade done", () -> String.valueOf(box()).contains("\u4ea4\u6613\u6210\u529f"));
        assertEquals(null, form());
        assertEquals(before - 100 + 200, money());
        assertTrue(!names(pack(), 0).contains("\u9752\u94dc\u5251"));
        assertEquals(2, count(pack(), 1, "\u8fd8\u9b42\u4e39"));
        Phone.tap(LSK);
        closeAll();
    }

    @Test
    public void j34_mallSellsForGold() throws Exception {
        final Object pack = pack();
        final long gold = ((Long) Phone.get(pack, null, "startTime")).longValue();
        Phone.openMenuEntry(0x00200001);
        Phone.waitForForm(0x00200001, 10000);
        Object goods = child(3);
        assertEquals("\u53cc\u500d\u7ecf\u9a8c\u4e39", ((String[]) Phone.get(goods, null, "titles"))[0]);
        assertEquals(String.valueOf(gold), text(child(8)));
        // 查看 the first good, then 购买 two of it, confirmed: the gold goes, they come into the bag.
        menu(1);
        waitFor("detail", () -> String.valueOf(text(child(9))).contains("\u5143\u5b9d"));
        Phone.tap(RSK);
        menu(0);
        enterAmount("2");
        assertEquals("\u786e\u5b9a\u8d2d\u4e70\u6b64\u7269\u54c1\u5417\uff1f", box());
        Phone.tap(LSK);
        waitFor("bought", () -> String.valueOf(box()).contains("\u8d2d\u4e70\u6210\u529f"));
        assertEquals(gold - 100, ((Long) Phone.get(pack, null, "startTime")).longValue());
        assertEquals(2, count(pack, 3, "\u53cc\u500d\u7ecf\u9a8c\u4e39"));
        Phone.tap(LSK);
        closeAll();
    }

    @Test
    public void j34b_mallGivesToANamedPlayer() throws Exception {
        final long gold = ((Long) Phone.get(pack(), null, "startTime")).longValue();
        Phone.openMenuEntry(0x00200001);
        Phone.waitForForm(0x00200001, 10000);
        // 赠送 two of the first good (50 gold each): the count, then the name form.
        menu(2);
        enterAmount("2");
        Phone.waitForForm(0x00200005, 10000);
        assertTrue(text(child(3)), text(child(3)).contains("100"));
        // 输入姓名: 路人甲, typed into the phone's form; 确定 gives it, the gold goes.
        menu(0);
        Thread.sleep(500);
        Phone.type(new String[] {"\u8def\u4eba\u7532"});
        Phone.command("\u786e\u5b9a");
        Thread.sleep(500);
        menu(1);
        waitFor("given", () -> String.valueOf(box()).contains("\u8d60\u9001\u7ed9\u8def\u4eba\u7532"));
        assertEquals(gold - 100, ((Long) Phone.get(pack(), null, "startTime")).longValue());
        Phone.tap(LSK);
        closeAll();
    }

    @Test
    public void j34c_giftPackIsClaimed() throws Exception {
        Phone.openMenuEntry(0x00200001);
        Phone.waitForForm(0x00200001, 10000);
        // 新手礼包 (the third good, a row down) has 查看礼包: the pack's items.
        Phone.tap(DOWN);
        menu(3);
        Phone.waitForForm(0x00200016, 10000);
        assertEquals(Arrays.asList("\u4eba\u53c2", "\u8695\u4e1d"), names(child(3), 0).subList(0, 2));
        // 查看 the first, then 领奖: the items go into the bag, the pack shows empty.
        menu(0);
        waitFor("detail", () -> String.valueOf(text(child(4))).contains("\u4eba\u53c2"));
        Phone.tap(RSK);
        menu(1);
        waitFor("claimed", () -> String.valueOf(box()).contains("\u5df2\u9886\u53d6"));
        assertEquals(3, count(pack(), 1, "\u4eba\u53c2"));
        assertEquals(2, count(pack(), 2, "\u8695\u4e1d"));
        assertEquals(null, names(child(3), 0).get(0));
        Phone.tap(LSK);
        closeAll();
    }

    @Test
    public void j35b_rechargeForAnotherPlayer() throws Exception {
        final long gold = ((Long) Phone.get(pack(), null, "startTime")).longValue();
        Phone.openMenuEntry(0x00200008);
        Phone.waitForForm(0x00200008, 10000);
        // OTHER (the third channel): the other player's name, typed into the phone's form.
        Phone.tap(DOWN);
        Phone.tap(DOWN);
        Phone.tap(FIRE);
        waitFor("name box", () -> String.valueOf(box()).contains("\u6635\u79f0"));
        Phone.tap(FIRE);
        Thread.sleep(500);
        Phone.type(new String[] {"\u8def\u4eba\u7532"});
        Phone.command("\u786e\u5b9a");
        Thread.sleep(500);
        Phone.tap(LSK);
        // The channels for him; a card channel, its first card, the card's serial and password.
        Phone.waitForForm(0x00200012, 10000);
        assertEquals("\u4e3a\u8def\u4eba\u7532\u5145\u503c", text(child(1)));
        Phone.tap(FIRE);
        Phone.waitForForm(0x00200009, 10000);
        menu(0);
        Thread.sleep(500);
        Phone.type(new String[] {"1111222233", "999999"});
        Phone.command("\u786e\u5b9a");
        waitFor("confirm box", () -> "\u60a8\u786e\u5b9a\u5145\u503c\u64cd\u4f5c\u5417?".equals(box()));
        Phone.tap(LSK);
        // The order for him is taken; nothing is credited.
        waitFor("order taken", () -> String.valueOf(box()).contains("\u4e3a\u8def\u4eba\u7532"));
        assertTrue(box(), box().contains("\u5c1a\u672a\u5230\u8d26"));
        assertEquals(gold, ((Long) Phone.get(pack(), null, "startTime")).longValue());
        Phone.tap(LSK);
        closeAll();
    }

    /** Moves the focus with the key until that widget has it. */
    private static void focusOn(Object widget, int key) throws Exception {
        for (int i = 0; i < 6 && Phone.get(form(), null, "focusedItem") != widget; i++) {
            Phone.tap(key);
        }
        assertTrue("focus on " + ((Vector) Phone.get(form(), null, "children")).indexOf(Phone.get(form(), null, "focusedItem")),
                Phone.get(form(), null, "focusedItem") == widget);
    }

    /** Types the value into the focused field through the phone's own input form. */
    private static void typeIn(String value) throws Exception {
        Phone.tap(FIRE);
        Thread.sleep(500);
        Phone.type(new String[] {value});
        Phone.command("\u786e\u5b9a");
        Thread.sleep(500);
    }

    /** In the market's browse page: the name part and the level range typed in, then 搜索. */
    private static void search(String name, String from, String to) throws Exception {
        focusOn(child(3), UP);
        typeIn(name);
        focusOn(child(4), DOWN);
        typeIn(from);
        focusOn(child(5), RIGHT);
        typeIn(to);
        focusOn(child(3), UP);
        focusOn(child(11), RIGHT);
        Phone.tap(FIRE);
    }

    @Test
    public void j36_findsListingByNameAndLevel() throws Exception {
        marketPage(19);
        assertEquals(3, ((Vector) Phone.get(child(6), null, "items")).size());
        // The name 玄 and the level range 1 to 5, then 搜索: only 玄铁 of the three listings.
        search("\u7384", "1", "5");
        assertTrue(listed(6, 1).contains("\u7384\u94c1"));
        // 查看物品 on the one found: its seller and price.
        focusOn(child(6), DOWN);
        menu(0);
        waitFor("detail", () -> String.valueOf(text(child(12))).contains("\u4ef7\u683c\uff1a120"));
        closeAll();
    }

    @Test
    public void j36_marketBuysAnotherSellersItem() throws Exception {
        final long before = money();
        marketPage(19);
        final Object table = child(6);
        assertEquals(3, ((Vector) Phone.get(table, null, "items")).size());
        // 查看物品: the first listing's seller and price.
        menu(0);
        waitFor("detail", () -> String.valueOf(text(child(12))).contains("\u8def\u4eba\u4e59"));
        Phone.tap(RSK);
        // 购买 it, 玄铁 x3 for 120: the money goes to the seller, the item comes into the bag.
        menu(1);
        waitFor("bought", () -> String.valueOf(box()).contains("\u7384\u94c1"));
        assertEquals(before - 120, money());
        assertEquals(3, count(pack(), 2, "\u7384\u94c1"));
        Phone.tap(LSK);
        Phone.waitForForm(0x000B0001, 5000);
        assertEquals(2, ((Vector) Phone.get(child(6), null, "items")).size());
        closeAll();
    }

    @Test
    public void j36b_sellsABagItem() throws Exception {
        marketPage(20);
        // 寄售价格 in the slot's menu: 300, typed into the phone's form.
        menu(1);
        Thread.sleep(500);
        Phone.type(new String[] {"300"});
        Phone.command("\u786e\u5b9a");
        Thread.sleep(500);
        assertEquals("300", text(child(5)));
        // 添加物品: the bag's picker; 选择物品 on 兽皮 (materials page), one of the two.
        menu(0);
        Phone.waitForForm(-536870910, 5000);
        Phone.tap(POUND);
        Phone.tap(POUND);
        toCell(child(3), 2, "\u517d\u76ae");
        menu(1);
        enterAmount("1");
        Phone.waitForForm(0x000B0002, 5000);
        assertEquals("\u517d\u76ae", text(child(4)));
        // 出售: it leaves the bag and is listed.
        menu(2);
        waitFor("listed", () -> String.valueOf(box()).contains("\u517d\u76ae\u00d71"));
        assertEquals(1, count(pack(), 2, "\u517d\u76ae"));
        Phone.tap(LSK);
        // A search by its name finds it, at its price.
        Phone.waitForForm(0x000B0002, 5000);
        Phone.tap(POUND);
        Phone.waitForForm(0x000B0001, 5000);
        search("\u517d", "1", "5");
        waitFor("found", () -> ((Vector) Phone.get(child(6), null, "items")).size() == 1);
        Object row = ((Vector) Phone.get(child(6), null, "items")).elementAt(0);
        assertTrue(String.valueOf(Phone.get(row, null, "values")), String.valueOf(Phone.get(row, null, "values")).contains("300"));
        closeAll();
    }

    /** Opens the market (main menu 寄售) on its page of that form id, the pages being the sale page, then forms 19, 14 and 177. */
    private static void marketPage(int id) throws Exception {
        Phone.openMenuEntry(0x000B0002);
        Phone.waitForForm(0x000B0002, 10000);
        for (int i = 0; i < Arrays.asList(20, 19, 14, 177).indexOf(id); i++) {
            Phone.tap(POUND);
        }
        waitFor("form " + id, () -> formId() == id);
    }

    private static int formId() throws Exception {
        return form() == null ? -1 : ((Number) Phone.get(form(), null, "selectedIndex")).intValue();
    }

    /** The listings of the market page's table at that child, once it shows that many. */
    private static String listed(int child, int rows) throws Exception {
        waitFor(rows + " rows", () -> form() != null && ((Vector) Phone.get(child(child), null, "items")).size() == rows);
        return String.valueOf(Phone.get(((Vector) Phone.get(child(child), null, "items")).elementAt(0), null, "values"));
    }

    @Test
    public void j36c_findsListingByCategory() throws Exception {
        marketPage(14);
        // The category 药品 (the choice's second), the level range 1 to 5, then 搜索: only 金创膏.
        Object choice = child(9);
        focusOn(choice, UP);
        Phone.tap(RIGHT);
        assertEquals(1, ((Number) Phone.get(choice, null, "selectedIndex")).intValue());
        focusOn(child(4), DOWN);
        typeIn("1");
        focusOn(child(5), RIGHT);
        typeIn("5");
        focusOn(child(12), RIGHT);
        Phone.tap(FIRE);
        assertTrue(listed(6, 1).contains("\u91d1\u521b\u818f"));
        // 查看物品 on the one found: its price.
        focusOn(child(6), DOWN);
        menu(0);
        waitFor("detail", () -> String.valueOf(text(child(13))).contains("\u4ef7\u683c\uff1a60"));
        closeAll();
    }

    @Test
    public void j36d_findsListingByFaceValue() throws Exception {
        marketPage(177);
        // The face value range 500 to 1000, then 搜索: only 紫晶石, for 800.
        final Object from = child(3);
        focusOn(from, UP);
        typeIn("500");
        focusOn(child(5), RIGHT);
        typeIn("1000");
        focusOn(child(6), RIGHT);
        Phone.tap(FIRE);
        assertTrue(listed(8, 1).contains("\u7d2b\u6676\u77f3"));
        // 购买 the one found: it comes into the bag.
        focusOn(child(8), DOWN);
        menu(1);
        waitFor("bought", () -> String.valueOf(box()).contains("\u7d2b\u6676\u77f3"));
        Phone.tap(LSK);
        assertEquals(1, count(pack(), 2, "\u7d2b\u6676\u77f3"));
        closeAll();
    }

    @Test
    public void j35c_rechargeBySmsStaysUnpaid() throws Exception {
        final long money = money();
        final long gold = ((Long) Phone.get(pack(), null, "startTime")).longValue();
        Phone.openMenuEntry(0x00200008);
        Phone.waitForForm(0x00200008, 10000);
        // CARD_DUANDAI (the second channel): its amounts, recharged with the left soft key's 充值.
        Phone.tap(DOWN);
        Phone.tap(FIRE);
        Phone.waitForForm(0x00200009, 10000);
        assertEquals("\u5145\u503c", Phone.get(child(2), null, "leftLabel"));
        Phone.tap(FIRE);
        // The 点播 box tells what SMS would be sent; 取消 sends none, and nothing is credited.
        waitFor("SMS box", () -> String.valueOf(box()).contains("1066000000"));
        assertEquals("\u70b9\u64ad", Phone.get(Phone.get(screen(), null, "messageBox"), null, "leftLabel"));
        Phone.tap(RSK);
        closeAll();
        assertEquals(money, money());
        assertEquals(gold, ((Long) Phone.get(pack(), null, "startTime")).longValue());
    }

    @Test
    public void m1_moneyTypedWrong() throws Exception {
        // The mail's 金钱 (社交, 邮件, the letter page): a money amount that is no amount.
        Phone.menuTaps(new String[] {"\u793e\u4ea4", "\u90ae\u4ef6"});
        Phone.waitForForm(0x00060001, 5000);
        Phone.tap(POUND);
        Phone.waitForForm(0x00060005, 5000);
        Phone.tap(FIRE);
        Object menu = Phone.get(child(9), null, "listener");
        int entry = Arrays.asList((String[]) Phone.get(menu, null, "labels")).indexOf("\u91d1\u94b1");
        assertTrue(entry >= 0);
        for (int i = 0; i < 8 && ((Byte) Phone.get(menu, null, "selectedIndex")).intValue() != entry; i++) {
            Phone.tap(DOWN);
        }
        Phone.tap(FIRE);
        Thread.sleep(500);
        Phone.type(new String[] {"-5"});
        Phone.command("");
        Thread.sleep(500);
        Object shown = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        assertTrue("no alert: " + shown, shown instanceof javax.microedition.lcdui.Alert);
        assertEquals("\u8bf7\u60a8\u6b63\u786e\u8f93\u5165\u91d1\u94b1\u6570\uff01", ((javax.microedition.lcdui.Alert) shown).getString());
        // The alert goes back to the amount form; 返回 leaves it, nothing typed is kept.
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, (javax.microedition.lcdui.Displayable) shown);
        Thread.sleep(500);
        javax.microedition.lcdui.Displayable amountForm = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        java.lang.reflect.Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object item : (Vector) commands.invoke(amountForm)) {
            javax.microedition.lcdui.Command command = item instanceof javax.microedition.lcdui.Command
                    ? (javax.microedition.lcdui.Command) item : (javax.microedition.lcdui.Command) Phone.get(item, null, "command");
            if (command.getCommandType() == javax.microedition.lcdui.Command.CANCEL) {
                org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, amountForm);
                break;
            }
        }
        Thread.sleep(500);
        assertTrue(!"-5".equals(Phone.get(child(10), null, "text")));
        closeAll();
    }
}
