/**
 * Holds process-wide static data: a few mutable flags and strings, then read-only tables for item
 * menus, bag categories, achievements, notices, server status names and punctuation. Each menu
 * comes as a label, id and type triple whose arrays share a length and line up by index.
 * achievementNames and achievementRanges pair up the same way, row by row and entry by entry. The
 * class declares no methods.
 */
public class GameData
{
	public static byte flagA = 0;
	public static byte flagB = 0;
	public static boolean debugMode = false;
	public static boolean enabled = true;
	public static String loginKey = "LOGIN_XING_ACC";
	public static String appName = "xiang";
	public static String channelName = "dcn";
	public static String platformName = "9game";
	public static final String serverHosts[] = { "203.0.113.10", "203.0.113.11" };

	public static final String itemMenuLabels[] = { "查看", "装备", "比较", "移动", "整理", "丢弃" };
	/**
	 * Ids line up with itemMenuLabels by index. The equip, bag, use and sort triples follow the
	 * same pattern, and an id recurs wherever its label does: 589839 with 查看, 589831 with 整理.
	 */
	public static final int[] itemMenuIds = { 589839, 589832, 589833, 589829, 589831, 589830 };
	public static final byte[] itemMenuTypes = { 3, 3, 3, 3, 3, 3 };
	public static final String[] equipMenuLabels = { "查看", "整理" };
	public static final int [] equipMenuIds = { 589839, 589831 };
	public static final byte[] equipMenuTypes = { 3, 3 };
	public static final String[] bagMenuLabels = { "查看", "移动", "整理", "丢弃" };
	public static final int[] bagMenuIds = { 589839, 589829, 589831, 589830 };
	public static final byte[] bagMenuTypes = { 3, 3, 3, 3 };
	public static final String[] useMenuLabels = { "查看", "使用", "移动", "整理", "丢弃" };
	public static final int[] useMenuIds = { 589839, 589828, 589829, 589831, 589830 };
	public static final byte[] useMenuTypes = { 3, 3, 3, 3, 3 };
	public static final String[] sortMenuLabels = { "整理" };
	public static final int[] sortMenuIds = { 589831 };
	public static final byte[] sortMenuTypes = { 3 };
	public static final String[] bagCategoryNames = { "背包-装备", "背包-药品", "背包-材料", "背包-杂货", "背包-任务", "背包-金钱" };
	/**
	 * Six six-digit hex strings, the same count as bagCategoryNames.
	 */
	public static final String[] qualityColors = { "d5d5d5", "fcffde", "5bff73", "76e7ff", "ad10a4", "ffc556" };

	public static final String[][] achievementNames = {
		{ "10级", "20级", "30级", "40级", "50级", "有钱了", "我最有钱", "加入帮派", "炼化成功", "4级炼化", "7级炼化", "9级炼化", "为了怒焰", "为了葬剑", "为了天策", "为了玄黄", "为了万花", "为了魍魉", "全部强化", "装备齐全", "全都是紫色", "全都是蓝色", "失败", "完蛋了", "冷静一下", "重新开始", "这就是监狱", "爱交朋友", "60级", "70级", "怒焰的荣耀", "葬剑的荣耀", "天策的荣耀", "玄黄的荣耀", "万花的荣耀", "魍魉的荣耀" },
		{ "占领地盘", "你死了", "他不喜欢你", "原来是塔", "你太脆了", "100次了", "连击", "超级连击", "连击之王" },
		{ "打通简单", "打通普通", "打通困难", "打通地狱", "打通噩梦", "征服简单", "征服普通", "征服困难", "征服地狱", "征服噩梦", "玩转简单", "玩转普通", "玩转困难", "玩转地狱", "玩转噩梦", "牛魔王", "蘑菇", "好多蘑菇", "捉蝴蝶", "杀猪啦", "采花大盗", "将军照杀", "仙人注意", "打渔啦", "别用弓指我", "驱鬼", "开箱子去", "幻境达人", "精通简单", "精通普通", "精通困难", "精通地狱", "精通噩梦", "通天塔1层", "通天塔5层", "通天塔10层", "通天塔15层", "通天塔20层", "通天塔30层", "通天塔40层", "通天塔50层" }
	};

	/**
	 * Each row has as many entries as the matching achievementNames row (36, 9 and 41) and pairs
	 * with it by position, so 加入帮派 at index 7 of row 0 goes with 8. Values rise within each row,
	 * and no value appears in two rows.
	 */
	public static final short[][] achievementRanges = {
		{ 1, 2, 3, 4, 5, 6, 7, 8, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 78, 93, 94, 95, 96, 97, 98, 99, 100 },
		{ 9, 24, 25, 26, 27, 28, 47, 48, 49 },
		{ 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 69, 70, 71, 72, 73, 74, 75, 76, 77, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92 }
	};

	/**
	 * Three titles, the same count as the rows of achievementNames.
	 */
	public static final String[] historyTitles = { "成长经历", "战斗经历", "冒险经历" };
	public static final String[] buttonColors = { "787b93", "004eff" };

	public static final String[] noticeTitles = { "系统公告", "帮派公告", "活动公告", "微博首页" };
	/**
	 * Parallel to noticeTitles; both hold four entries.
	 */
	public static final int[] noticeIds = { 65551, 65552, 2424833, 1441793 };

	public static final String[] serverStatusNames = { "正常", "流畅", "繁忙", "爆满", "紧急维护", "例行维护", "维护中" };

	static
	{
		byte[] reservedIds = { 100, 101, 102, 103, 104, 105, 106 };
	}

	/**
	 * Mixes ASCII symbols with full-width CJK punctuation such as '。' and '，'. Several entries are
	 * int constants, which Java accepts in a char array because each fits in char.
	 */
	public static final char[] punctuationChars = { '-', '(', ')', '~', '"', '/', '&', '*', '@', '.', '?', '!', '#', '_', ',', ':', ';', '%', '=', '+', '<', '>', 39, 92, '{', '}', '。', '，', '、', 65306, 8220, 8221, 8217, 65311, 65281, 12304, 12305, 12298, 12299, 8230 };
}
