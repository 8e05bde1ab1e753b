import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Items and skills, against the game server stand-in: the bag and its item menus, item-on-item
 * use, the character panel, forging, gem composition, the skill tree and hotkeys, gathering.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemJobsTest {

    @BeforeClass
    public static void enter() throws Exception {
        Phone.startWithServers();
        Phone.enterGame("itemtester");
    }

    static Object form() throws Exception {
        return Phone.get(Phone.get(null, "GameContext", "screen"), null, "currentForm");
    }

    static Object child(int i) throws Exception {
        return ((java.util.Vector) Phone.get(form(), null, "children")).elementAt(i);
    }

    /** Leaves the open windows with the right soft key, back to the game scene. */
    static void backToScene() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (Phone.formType() != 0 || ((Byte) Phone.get(null, "GameContext", "subStateId")).byteValue() != 0) {
            assertTrue("still in a window", System.currentTimeMillis() < end);
            Phone.press(-7);
        }
    }

    /** The focused widget's item menu: opened with the left soft key, the entry of that label chosen with the down key and the left soft key. */
    static void pick(String label) throws Exception {
        Object focus = Phone.get(form(), null, "focusedItem");
        Phone.press(-6);
        Object menu = Phone.get(focus, null, "listener");
        String[] labels = (String[]) Phone.get(menu, null, "labels");
        int at = java.util.Arrays.asList(labels).indexOf(label);
        assertTrue("no " + label + " in " + java.util.Arrays.toString(labels), at >= 0);
        for (int i = ((Byte) Phone.get(menu, null, "selectedIndex")).byteValue(); i < at; i++) {
            Phone.tap(-2);
        }
        for (int i = ((Byte) Phone.get(menu, null, "selectedIndex")).byteValue(); i > at; i--) {
            Phone.tap(-1);
        }
        Phone.press(-6);
    }

    /** The bag's grid on the tab shown. */
    static Object bag() throws Exception {
        return child(3);
    }

    static Object slot(String field, int page, int slot) throws Exception {
        return java.lang.reflect.Array.get(java.lang.reflect.Array.get(Phone.get(bag(), null, field), page), slot);
    }

    /** Waits until the bag's slot shows that field's value. */
    static void waitForSlot(String field, int page, int slot, Object value) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!value.equals(slot(field, page, slot))) {
            assertTrue(field + " of " + page + "/" + slot + " is " + slot(field, page, slot) + ", not " + value, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** Opens the bag from the main menu; the equipment tab first. */
    static void openBag() throws Exception {
        Phone.menu(new String[] {"背包"});
        Phone.waitForForm(0x90000001, 5000);
    }

    @Test
    public void j26a_bagViewCompareEquipUseDrop() throws Exception {
        openBag();
        assertEquals("青铜剑", slot("itemNames", 0, 0));
        // 查看: the stand-in's details of the item under the cursor.
        pick("查看");
        Object details = child(6);
        long end = System.currentTimeMillis() + 5000;
        while (!((Boolean) Phone.get(details, null, "visible")).booleanValue()) {
            assertTrue("no details", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        Phone.press(-7);
        // 比较: its details beside what is worn in its slot (nothing yet).
        pick("比较");
        end = System.currentTimeMillis() + 5000;
        while (Phone.get(details, null, "text") == null || ((String) Phone.get(details, null, "text")).indexOf("当前装备：无") < 0) {
            assertTrue("no comparison", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        Phone.press(-7);
        // 装备: the sword leaves the bag for the hero's hand.
        pick("装备");
        waitForSlot("itemIds", 0, 0, Integer.valueOf(-1));
        waitForHero("lastDir", Byte.valueOf(ItemArea.WEAPON_TYPE));
        // 使用 on the potions tab: the stack of ten drops to nine.
        Phone.press(35);
        assertEquals("小还丹", slot("itemNames", 1, 0));
        pick("使用");
        waitForSlot("stackCounts", 1, 0, Byte.valueOf((byte) 9));
        // 丢弃, confirmed: the item is gone from the bag.
        Phone.tap(-4);
        assertEquals("清心散", slot("itemNames", 1, 1));
        pick("丢弃");
        Phone.press(-6);
        waitForSlot("itemIds", 1, 1, Integer.valueOf(-1));
        backToScene();
    }

    @Test
    public void j26b_bagMoveAndSort() throws Exception {
        openBag();
        Phone.press(35);
        Phone.press(35);
        assertEquals("铁矿石", slot("itemNames", 2, 0));
        // 移动 two of the eight ores to the fifth slot, the count typed into the phone's form.
        pick("移动");
        for (int i = 0; i < 4; i++) {
            Phone.tap(-4);
        }
        Phone.press(-6);
        Phone.tap(-5);
        Thread.sleep(300);
        Phone.type(new String[] {"2"});
        Phone.command("确定");
        Thread.sleep(300);
        Phone.press(-6);
        waitForSlot("stackCounts", 2, 4, Byte.valueOf((byte) 2));
        assertEquals(Byte.valueOf((byte) 6), slot("stackCounts", 2, 0));
        // 整理: the two stacks of ore are one again, in order before the hides.
        pick("整理");
        waitForSlot("stackCounts", 2, 0, Byte.valueOf((byte) 8));
        assertEquals("兽皮", slot("itemNames", 2, 1));
        assertEquals(Integer.valueOf(-1), slot("itemIds", 2, 4));
        backToScene();
    }

    @Test
    public void mistake1_dropCancelledKeepsTheItem() throws Exception {
        openBag();
        Phone.tap(-4);
        assertEquals("布衣", slot("itemNames", 0, 1));
        pick("丢弃");
        Object box = Phone.get(Phone.get(null, "GameContext", "screen"), null, "messageBox");
        assertTrue(box != null);
        assertEquals("取消", Phone.get(box, null, "rightLabel"));
        Phone.press(-7);
        Thread.sleep(1000);
        assertEquals("布衣", slot("itemNames", 0, 1));
        backToScene();
    }

    static Object hero() throws Exception {
        return Phone.get(null, "PlayerCharacter", "instance");
    }

    /** The count of the bag's first stack of ore (page 2, slot 0), as the hero's pack holds it. */
    static byte ore() throws Exception {
        return ((byte[][]) Phone.get(Phone.get(hero(), null, "pathGrid"), null, "stackCounts"))[2][0];
    }

    /** Picks the option of that label in the start map NPC's talk menu. */
    static void npcOption(String label) throws Exception {
        for (int i = 0; i < 5 && !"守城老人".equals(targetName()); i++) {
            Phone.press(48);
        }
        Phone.press(-6);
        long end = System.currentTimeMillis() + 5000;
        Object menu;
        // the menu is set before its entries are added: waited for until it has that one
        while ((menu = Phone.get(Phone.get(null, "ActorManager", "instance"), null, "npcMenu")) == null
                || !java.util.Arrays.asList((String[]) Phone.get(menu, null, "labels")).contains(label)) {
            assertTrue("no NPC menu", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        int at = java.util.Arrays.asList((String[]) Phone.get(menu, null, "labels")).indexOf(label);
        assertTrue(at >= 0);
        for (int i = 0; i < at; i++) {
            Phone.tap(-2);
        }
        Phone.tap(-5);
    }

    /** Picks 采矿 in the start map NPC's talk menu. */
    static void startGathering() throws Exception {
        npcOption("采矿");
        waitForHero("state", Byte.valueOf((byte) 6));
        assertEquals(Byte.valueOf((byte) 1), Phone.get(hero(), null, "waitMode"));
    }

    static String targetName() throws Exception {
        Object target = Phone.get(Phone.get(null, "ActorManager", "instance"), null, "menuTarget");
        return target == null ? null : (String) Phone.get(target, null, "name");
    }

    static void waitForHero(String field, Object value) throws Exception {
        long end = System.currentTimeMillis() + 6000;
        while (!value.equals(Phone.get(hero(), null, field))) {
            assertTrue("hero's " + field + " is " + Phone.get(hero(), null, field), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    @Test
    public void j32_gathering() throws Exception {
        // The stand-in ends the gathering it started, with one ore more in the bag.
        byte before = ore();
        startGathering();
        waitForHero("waitMode", Byte.valueOf((byte) 0));
        long end = System.currentTimeMillis() + 3000;
        while (ore() != before + 1) {
            assertTrue("no ore gathered", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        // The player stops the next one by walking: nothing more is gathered.
        startGathering();
        Phone.press(-3);
        Phone.press(-3);
        waitForHero("waitMode", Byte.valueOf((byte) 0));
        Thread.sleep(SkillArea.GATHER_MS + 500);
        assertEquals(before + 1, ore());
        backToScene();
    }

    /** Waits until the object's field holds that value. */
    static void waitFor(Object owner, String field, Object value) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!value.equals(Phone.get(owner, null, field))) {
            assertTrue(field + " is " + Phone.get(owner, null, field) + ", not " + value, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    @Test
    public void j27_itemUsedOnAnother() throws Exception {
        // 使用 on 鉴定符: the stand-in's list of equipment to use it on.
        openBag();
        Phone.press(35);
        Phone.press(35);
        Phone.press(35);
        assertEquals("鉴定符", slot("itemNames", 3, 0));
        pick("使用");
        Phone.waitForForm(0x00090020, 5000);
        Thread.sleep(300);
        assertEquals("布衣", ((String[][]) Phone.get(child(3), null, "itemNames"))[0][0]);
        // 选择 the clothes: one scroll used, the clothes identified, a box telling it.
        pick("选择");
        Phone.waitForBox("鉴定成功", 5000);
        Phone.press(-6);
        Object pack = Phone.get(hero(), null, "pathGrid");
        assertEquals(2, ((byte[][]) Phone.get(pack, null, "stackCounts"))[3][0]);
        assertTrue(((String[][]) Phone.get(pack, null, "tooltips"))[0][1].contains("已鉴定"));
        backToScene();
    }

    @Test
    public void j28_characterPanel() throws Exception {
        // The sword worn since the bag's 装备 stands in the panel's 武器 slot (slot 4).
        Phone.menu(new String[] {"人物"});
        Phone.waitForForm(0x0004000D, 5000);
        assertEquals(1, ((Number) Phone.get(child(8), null, "state")).intValue()); // a slot's picture, not the role box (style 0)
        // The figure box (3) draws the role from its look (0x800F0008), not 新建角色.
        waitFor(child(3), "showPanel", Boolean.TRUE);
        assertEquals(1, ((Number) Phone.get(Phone.get(child(3), null, "panel"), null, "level")).intValue());
        Object doll = Phone.get(hero(), null, "skillGrid");
        waitFor(child(8), "iconIndex", ((short[][]) Phone.get(doll, null, "itemIconIds"))[0][4]);
        assertEquals("青铜剑", ((String[][]) Phone.get(doll, null, "itemNames"))[0][4]);
        // 卸下 on it: back in the bag, the slot empty, no weapon in the hand.
        Phone.tap(-2);
        assertEquals(child(8), Phone.get(form(), null, "focusedItem"));
        pick("卸下");
        long end = System.currentTimeMillis() + 5000;
        while (((int[][]) Phone.get(doll, null, "itemIds"))[0][4] != -1) {
            assertTrue("still worn", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        waitForHero("lastDir", Byte.valueOf((byte) 0));
        assertEquals("青铜剑", ((String[][]) Phone.get(Phone.get(hero(), null, "pathGrid"), null, "itemNames"))[0][0]);
        // 更换: the bag's item pickers, 装备 on the sword, worn again.
        pick("更换");
        Phone.waitForForm(0xF1000002, 5000);
        pick("装备");
        end = System.currentTimeMillis() + 5000;
        while (((int[][]) Phone.get(doll, null, "itemIds"))[0][4] == -1) {
            assertTrue("not worn again", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        waitForHero("lastDir", Byte.valueOf(ItemArea.WEAPON_TYPE));
        backToScene();
    }

    @Test
    public void j29_refine() throws Exception {
        // The NPC's 炼化装备: the bag's equipment; 选择 the clothes, then 炼化 and its warning box.
        npcOption("炼化装备");
        Phone.waitForForm(0x000F0201, 5000);
        Thread.sleep(300);
        assertEquals("布衣", ((String[][]) Phone.get(child(3), null, "itemNames"))[0][0]);
        pick("选择");
        Phone.waitForForm(0x000F0202, 5000);
        Thread.sleep(300);
        Phone.press(-6);
        Phone.waitForBox("炼化有几率失败", 5000);
        Phone.press(-6);
        Phone.waitForBox("炼化成功", 5000);
        Phone.press(-6);
        String[][] details = (String[][]) Phone.get(Phone.get(hero(), null, "pathGrid"), null, "tooltips");
        assertTrue(details[0][1], details[0][1].endsWith("炼化+1"));
        backToScene();
    }

    /** The hero's pack (the bag as the client keeps it). */
    static Object pack() throws Exception {
        return Phone.get(hero(), null, "pathGrid");
    }

    @Test
    public void j29a_socket() throws Exception {
        // The NPC's 装备开孔: the bag's equipment with sockets left to open (the clothes); 开孔 on it opens one.
        npcOption("装备开孔");
        Phone.waitForForm(0x000F0305, 5000);
        Thread.sleep(300);
        assertEquals("布衣", ((String[][]) Phone.get(child(4), null, "itemNames"))[0][0]);
        pick("开孔");
        Phone.waitForBox("开孔成功", 5000);
        Phone.press(-6);
        assertEquals(1, ((byte[][]) Phone.get(pack(), null, "tiers"))[0][1]);
        backToScene();
    }

    @Test
    public void j29b_inlay() throws Exception {
        // The NPC's 宝石镶嵌: the equipment with a socket open; 选择 the clothes, then 镶嵌 the bound sapphire, past its box.
        npcOption("宝石镶嵌");
        Phone.waitForForm(0x000F0301, 5000);
        Thread.sleep(300);
        assertEquals("布衣", ((String[][]) Phone.get(child(4), null, "itemNames"))[0][0]);
        pick("选择");
        Phone.waitForForm(0x000F0303, 5000);
        Thread.sleep(300);
        assertEquals("布衣", ((String[][]) Phone.get(child(4), null, "itemNames"))[0][0]);
        assertEquals("蓝宝石(1级)", ((String[][]) Phone.get(child(6), null, "itemNames"))[0][1]);
        Phone.tap(-4);
        pick("镶嵌");
        Phone.waitForBox("镶嵌到装备上后会变成绑定的宝石", 5000);
        Phone.press(-6);
        Phone.waitForBox("镶嵌成功", 5000);
        Phone.press(-6);
        assertEquals(1, ((byte[][]) Phone.get(pack(), null, "groups"))[0][1]);
        assertTrue(((String[][]) Phone.get(pack(), null, "tooltips"))[0][1].endsWith("镶嵌：蓝宝石(1级)"));
        assertEquals(Integer.valueOf(-1), Integer.valueOf(((int[][]) Phone.get(pack(), null, "itemIds"))[3][2]));
        backToScene();
    }

    @Test
    public void j29b_inlayReplacesGem() throws Exception {
        // 镶嵌 with every socket open filled: the stand-in's list of the sockets; the one chosen gets the topaz instead.
        npcOption("宝石镶嵌");
        Phone.waitForForm(0x000F0301, 5000);
        Thread.sleep(300);
        pick("选择");
        Phone.waitForForm(0x000F0303, 5000);
        Thread.sleep(300);
        assertEquals("黄玉(1级)", ((String[][]) Phone.get(child(6), null, "itemNames"))[0][1]);
        Phone.tap(-4);
        pick("镶嵌");
        Phone.waitForForm(0x000F0309, 5000);
        Thread.sleep(300);
        Phone.press(-6);
        Phone.waitForBox("镶嵌成功", 5000);
        Phone.press(-6);
        String details = ((String[][]) Phone.get(pack(), null, "tooltips"))[0][1];
        assertTrue(details, details.endsWith("镶嵌：黄玉(1级)") && details.indexOf("蓝宝石") < 0);
        backToScene();
    }

    @Test
    public void j29c_reforge() throws Exception {
        // 使用 on the bag's 重铸石: the re-forge window of the bag's equipment; 选择物品 the clothes, past the warning box.
        openBag();
        Phone.press(35);
        Phone.tap(-4);
        Phone.tap(-4);
        assertEquals("重铸石", slot("itemNames", 1, 2));
        pick("使用");
        Phone.waitForForm(0x00090015, 5000);
        Thread.sleep(300);
        assertEquals("布衣", ((String[][]) Phone.get(child(4), null, "itemNames"))[0][0]);
        pick("选择物品");
        Phone.waitForBox("重新炼制装备属性", 5000);
        Phone.press(-6);
        Phone.waitForBox("重新炼制成功", 5000);
        Phone.press(-6);
        assertTrue(((String[][]) Phone.get(pack(), null, "tooltips"))[0][1].contains("魂魄数"));
        assertEquals(1, ((byte[][]) Phone.get(pack(), null, "stackCounts"))[1][2]);
        // Once more with the last stone; then, none left, the stand-in tells why it refuses.
        for (String answer : new String[] {"重新炼制成功", "重铸石已经用完了"}) {
            pick("选择物品");
            Phone.waitForBox("重新炼制装备属性", 5000);
            Phone.press(-6);
            Phone.waitForBox(answer, 5000);
            Phone.press(-6);
        }
        backToScene();
    }

    @Test
    public void j29d_sacrifice() throws Exception {
        // The NPC's 装备祭炼: its list, the blueprints of the bag, what the blueprint makes, the equipment it takes; 祭炼, past its box.
        npcOption("装备祭炼");
        Phone.waitForForm(0x000F0101, 5000);
        Thread.sleep(300);
        Phone.press(-6);
        Phone.waitForForm(0x000F0102, 5000);
        Thread.sleep(300);
        assertEquals("护腕图纸", ((String[][]) Phone.get(child(3), null, "itemNames"))[0][0]);
        Phone.press(-6);
        Phone.waitForForm(0x000F0103, 5000);
        Thread.sleep(300);
        Phone.press(-6);
        Phone.waitForForm(0x000F0105, 5000);
        Thread.sleep(300);
        assertEquals("铁护腕", ((String[][]) Phone.get(child(3), null, "itemNames"))[0][0]);
        pick("祭炼");
        Phone.waitForBox("祭炼后你所选的装备", 5000);
        Phone.press(-6);
        Phone.waitForBox("祭炼成功", 5000);
        Phone.press(-6);
        // The window's list as it now is, without the bracer used up.
        long end = System.currentTimeMillis() + 5000;
        while ("铁护腕".equals(((String[][]) Phone.get(child(3), null, "itemNames"))[0][0])) {
            assertTrue("still listed", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        assertTrue(java.util.Arrays.asList(((String[][]) Phone.get(pack(), null, "itemNames"))[0]).contains("玄铁护腕"));
        assertTrue(!java.util.Arrays.asList(((String[][]) Phone.get(pack(), null, "itemNames"))[0]).contains("铁护腕"));
        assertTrue(!java.util.Arrays.asList(((String[][]) Phone.get(pack(), null, "itemNames"))[2]).contains("护腕图纸"));
        backToScene();
    }

    @Test
    public void j30_gemComposition() throws Exception {
        // The NPC's 宝石合成: the gems of the bag; 合成 on the rubies, then in their composition form, turns three into one of level 2.
        npcOption("宝石合成");
        Phone.waitForForm(0x00140001, 5000);
        Thread.sleep(300);
        assertEquals("红宝石(1级)", ((String[][]) Phone.get(child(3), null, "itemNames"))[0][0]);
        pick("合成");
        // The composition form of the rubies; 合成 on its picture, past the bound-gem warning.
        Phone.waitForForm(0x00140002, 5000);
        Thread.sleep(300);
        pick("合成");
        Phone.waitForBox("绑定的宝石", 5000);
        Phone.press(-6);
        Phone.waitForBox("合成成功", 5000);
        Phone.press(-6);
        Object pack = Phone.get(hero(), null, "pathGrid");
        assertEquals(1, ((byte[][]) Phone.get(pack, null, "stackCounts"))[3][1]);
        assertTrue(java.util.Arrays.asList(((String[][]) Phone.get(pack, null, "itemNames"))[3]).contains("红宝石(2级)"));
        backToScene();
    }

    @Test
    public void j31a_skillTreeAddPoint() throws Exception {
        Phone.menu(new String[] {"技能"});
        Phone.waitForForm(0x00170001, 5000);
        long end = System.currentTimeMillis() + 5000;
        while (((java.util.Vector) Phone.get(form(), null, "children")).size() < 15) {
            assertTrue("no skill buttons", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        // The tree's first page: 火球术, 雷霆一击, and 冰封术 not learned yet (level 0 of 5).
        assertEquals("火球术", Phone.get(child(8), null, "label"));
        Object frost = child(10);
        assertEquals("冰封术", Phone.get(frost, null, "label"));
        Object level = child(13);
        assertEquals(Long.valueOf(0), Phone.get(level, null, "value"));
        assertEquals(1, ((byte[][]) Phone.get(null, "ColorRect", "unitTable"))[82][0]);
        // 加点 on 冰封术: one level up, one point spent, and the skill is learned.
        Phone.tap(-4);
        Phone.tap(-2);
        assertEquals(frost, Phone.get(form(), null, "focusedItem"));
        pick("加点");
        waitFor(level, "value", Long.valueOf(1));
        assertEquals("剩余技能点：2", Phone.get(child(7), null, "text"));
        assertEquals(0, ((byte[][]) Phone.get(null, "ColorRect", "unitTable"))[82][0]);
        // The second page, its skills in one row: 强身术, and right of it 疾风步.
        Phone.press(35);
        assertEquals("强身术", Phone.get(child(8), null, "label"));
        assertEquals("疾风步", Phone.get(child(9), null, "label"));
        Phone.tap(-4);
        assertEquals(child(9), Phone.get(form(), null, "focusedItem"));
        backToScene();
    }

    /** The skill window's page of the bar's keys (the third tab), with the first key focused. */
    static void openKeys() throws Exception {
        Phone.menu(new String[] {"技能"});
        Phone.waitForForm(0x00170001, 5000);
        Phone.press(35);
        Phone.press(35);
        assertEquals(Integer.valueOf(122), Phone.get(form(), null, "selectedIndex"));
        assertEquals(child(7), Phone.get(form(), null, "focusedItem"));
        assertEquals(1, ((Number) Phone.get(child(7), null, "state")).intValue()); // a key's slot picture, not the role box (style 0)
        // laid out as 045 is: the focused key's label in the text box above the rows
        assertEquals(4, ((Number) Phone.get(child(4), null, "style")).intValue());
        assertEquals(Phone.get(child(7), null, "label"), Phone.get(child(4), null, "text"));
    }

    /** 设置技能 on the focused key: the stand-in's skill list, the skill at that place chosen. */
    static void setSkill(int at, String name) throws Exception {
        pick("设置技能");
        Phone.waitForForm(0x00170006, 5000);
        Thread.sleep(300);
        for (int i = 0; i < at; i++) {
            Phone.tap(-4);
        }
        Phone.press(-6);
        Phone.waitForForm(0x00170001, 5000);
        assertEquals(name, Phone.get(Phone.get(form(), null, "focusedItem"), null, "label"));
        assertEquals(name, Phone.get(child(4), null, "text"));
    }

    /** 设置物品 on the focused key: the bag's pages, the item at the cursor of the first chosen; its name. */
    static String setItem() throws Exception {
        pick("设置物品");
        long end = System.currentTimeMillis() + 5000;
        while (Phone.formType() == 0x00170001) {
            assertTrue("no bag", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        Thread.sleep(300);
        String name = ((String[][]) Phone.get(child(3), null, "itemNames"))[0][((Number) Phone.get(child(3), null, "cursor")).intValue()];
        assertTrue(name != null && name.length() > 0);
        pick("选择物品");
        Phone.waitForForm(0x00170001, 5000);
        assertEquals(name, Phone.get(Phone.get(form(), null, "focusedItem"), null, "label"));
        assertEquals(name, Phone.get(child(4), null, "text"));
        return name;
    }

    /** Moves the keys page's focus with the arrows to that key: its row as shown (7-10, 17-21, 12-15, 23-27), then its column. */
    static void focusKey(int kind) throws Exception {
        for (int i = 0; i < 20; i++) {
            int at = ((Number) Phone.get(Phone.get(form(), null, "focusedItem"), null, "kind")).intValue();
            int row = keyRow(at) - keyRow(kind);
            if (at == kind) {
                return;
            }
            Phone.tap(row < 0 ? -2 : row > 0 ? -1 : at < kind ? -4 : -3);
        }
        assertEquals(child(kind), Phone.get(form(), null, "focusedItem"));
    }

    static int keyRow(int kind) {
        return kind < 11 ? 0 : kind < 16 ? 2 : kind < 22 ? 1 : 3;
    }

    /** The bar's first key as the game scene shows it, once the stand-in has the bar. */
    static void waitForKey(String label) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!label.equals(Phone.get(((Object[]) Phone.get(null, "GameScene", "panels"))[0], null, "label"))) {
            assertTrue("key 1 is " + Phone.get(((Object[]) Phone.get(null, "GameScene", "panels"))[0], null, "label"), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    static boolean cast(int skill) throws Exception {
        return ((java.util.Hashtable) Phone.get(hero(), null, "skillCooldowns")).containsKey(Short.valueOf((short) skill));
    }

    @Test
    public void j31b_skillOnHotkeyThenUsed() throws Exception {
        // 冰封术 (learned by 加点 above) on the bar's first key, which then casts it.
        openKeys();
        setSkill(2, "冰封术");
        backToScene();
        waitForKey("冰封术");
        assertTrue(!cast(82));
        Phone.press(49);
        long end = System.currentTimeMillis() + 3000;
        while (!cast(82)) {
            assertTrue("冰封术 not cast", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    @Test
    public void j31c_clearKeyAndAll() throws Exception {
        openKeys();
        pick("清空本键");
        assertEquals("", Phone.get(child(7), null, "label"));
        backToScene();
        waitForKey("");
        openKeys();
        pick("清空所有");
        backToScene();
        Thread.sleep(1000);
        Object[] panels = (Object[]) Phone.get(null, "GameScene", "panels");
        for (int i = 0; i < 8; i++) {
            assertEquals("key " + i, "", Phone.get(panels[i], null, "label"));
        }
    }

    @Test
    public void j31d_keysOfTheOtherRows() throws Exception {
        // 设置技能 on the last key of the second page's 宏 row.
        openKeys();
        focusKey(27);
        setSkill(0, "火球术");
        // 清空本键, then 设置技能, on the fourth key of the first page: its menu has 查看 again.
        focusKey(10);
        pick("清空本键");
        setSkill(0, "火球术");
        Phone.press(-6);
        String[] labels = (String[]) Phone.get(Phone.get(child(10), null, "listener"), null, "labels");
        assertTrue(java.util.Arrays.toString(labels), java.util.Arrays.asList(labels).contains("查看"));
        Phone.press(-7);
        // 设置物品 on the first key of the second page: the bar keeps the item on that key, with its place in the bag.
        focusKey(12);
        String name = setItem();
        backToScene();
        Thread.sleep(1000);
        Object[] panels = (Object[]) Phone.get(null, "GameScene", "panels");
        assertEquals(name, Phone.get(panels[4], null, "label"));
        assertEquals(Byte.valueOf((byte) 0), Phone.get(panels[4], null, "bagRow"));
        assertEquals("火球术", Phone.get(((Object[]) Phone.get(panels[9], null, "children"))[4], null, "label"));
    }
}
