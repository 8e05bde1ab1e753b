/*
 * Stand-in code, for runs on this machine only: the social area of the game server stand-in.
 * It answers the team (0x000Exxxx), the friends and blacklist (0x0007xxxx), the nearby players
 * (0x0003000A-0D), the guild (0x0015xxxx, the guild notice 0x00010010), the mail (0x0006xxxx),
 * the tasks (0x0011xxxx) and the activities (0x0025xxxx). The other players are the server's
 * playerIds/playerNames; they answer as players would (they accept an invitation, mail back).
 * Every window goes out as a server-built form (0x80020001) in the layout UiManager.parseUIPacket
 * reads, filled from the state kept here.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SocialArea implements Area {
    static final int UI = 0x80020001;

    /** The activities (活动公告): {id, name, text, place "x:y" in server coordinates}. */
    static final Object[][] ACTIVITIES = {
        {1, "每日答题", "每天十二点，在城中答题，答对有奖。", "240:240"},
        {2, "守卫王城", "每晚八点，守卫王城，击退来犯之敌。", "330:150"},
    };

    /** The tasks the start map's NPC offers: {id, name, text, place "x:y", reward money}. */
    static final Object[][] TASKS = {
        {701, "巡视城门", "守城老人请你去城门看看有无异常。", "240:200", 100},
        {702, "拜访药师", "城南的药师捎来口信，请你去一趟。", "120:400", 200},
    };

    /** The accepted tasks: id -> done (the hero has been to the task's place). */
    final Map<Integer, Boolean> tasks = new LinkedHashMap<Integer, Boolean>();
    /** The tasks handed in. */
    final Set<Integer> finished = new LinkedHashSet<Integer>();
    /** The other players' places on the start map (server coordinates), by index of playerIds. */
    final int[][] places = {{115, 160}, {300, 300}, {400, 220}};
    final int[] levels = {12, 25, 8};
    /** Friends and the blacklist: player ids. */
    final Set<Long> friends = new LinkedHashSet<Long>();
    final Set<Long> blacklist = new LinkedHashSet<Long>();
    /** The team: member ids, the leader first; empty when the hero is in no team. */
    final List<Long> team = new ArrayList<Long>();

    /** The hero's guild: its name, level, funds and notice; the members (the hero, id 1, is the leader). */
    String guildName = "青云帮";
    int guildLevel = 1;
    int guildFunds = 3000;
    String guildNotice = "本帮每晚八点守卫王城，望帮众准时到场。";
    final List<Long> guildMembers = new ArrayList<Long>();
    /** The players who asked to join the guild (路人乙, 路人丙). */
    final List<Long> guildApplicants = new ArrayList<Long>(java.util.Arrays.asList(3L, 4L));
    /** The guild notice window is open (it cleared the client's actors). */
    boolean noticeShown;
    /** The funds each guild level costs to reach (level 2 to 5). */
    static final int[] UPGRADE_COST = {0, 0, 2000, 5000, 10000, 20000};

    {
        guildMembers.add(1L);
    }

    public void entered(GameServerStandIn server) throws IOException {
        places[0] = new int[] {server.heroX - 45, server.heroY}; // the first player stands beside the hero
        for (final Object[] task : TASKS) {
            server.npcOptions.put((String) task[1], new Area.Action() {
                public void run(GameServerStandIn s) throws IOException {
                    offer(s, task);
                }
            });
        }
        marks(server);
    }

    /** The NPC's quest marks: a yellow ! on a task to take, a yellow ? on one to hand in, a white ? on one under way. */
    void marks(GameServerStandIn server) {
        for (Object[] task : TASKS) {
            int id = ((Integer) task[0]).intValue();
            Boolean done = tasks.get(id);
            if (finished.contains(id)) {
                server.npcMarks.remove(task[1]);
            } else {
                server.npcMarks.put((String) task[1], done == null ? 1 : done.booleanValue() ? 3 : 4);
            }
        }
    }

    /** The NPC's option of a task: accept it, hand it in, or what remains to be done. */
    void offer(GameServerStandIn server, Object[] task) throws IOException {
        int id = ((Integer) task[0]).intValue();
        Boolean done = tasks.get(id);
        if (finished.contains(id)) {
            server.box("你已经完成了" + task[1] + "。");
        } else if (done == null) {
            server.send(UI, taskForm(0x00110001, "接受任务", task, task[2] + "（地点：" + task[3] + "）"));
        } else if (done.booleanValue()) {
            server.send(UI, taskForm(0x00110002, "提交任务", task, task[1] + "已完成，奖励" + task[4] + "金钱。"));
        } else {
            server.box(task[1] + "尚未完成：" + task[2]);
        }
    }

    /** The NPC's task window: its text and the task id (TaskMenu.menu); the confirm key sends the form's request. */
    private static byte[] taskForm(int type, String title, Object[] task, String text) throws IOException {
        Form f = new Form(type, title, title.substring(0, 2), "返回");
        int reader = f.reader(16, 50, 208, 230, "", true);
        DataOutputStream d = f.data(reader, 5);
        d.writeUTF(text);
        d.writeInt(((Integer) task[0]).intValue());
        return f.bytes();
    }

    static Object[] task(int id) {
        for (Object[] t : TASKS) {
            if (((Integer) t[0]).intValue() == id) {
                return t;
            }
        }
        return null;
    }

    /** A task is done once the hero has been to its place. */
    void checkTasks(GameServerStandIn server) {
        for (Map.Entry<Integer, Boolean> e : tasks.entrySet()) {
            String[] place = ((String) task(e.getKey())[3]).split(":");
            if (Math.abs(server.heroX - Integer.parseInt(place[0])) < 40 && Math.abs(server.heroY - Integer.parseInt(place[1])) < 40) {
                e.setValue(Boolean.TRUE);
            }
        }
        marks(server);
    }

    /** 0x00110008: my tasks, one row each (MenuPanel: int id, UTF title, UTF text with its place, done, shareable). */
    private byte[] taskList() throws IOException {
        Form f = new Form(0x00110008, "我的任务", "操作", "返回");
        int panel = f.panel(16, 50, 208, 230, true);
        DataOutputStream d = f.data(panel, 0);
        d.writeByte(tasks.size());
        for (Map.Entry<Integer, Boolean> e : tasks.entrySet()) {
            Object[] t = task(e.getKey());
            d.writeInt(e.getKey());
            d.writeUTF((String) t[1]);
            d.writeUTF(t[1] + (e.getValue() ? "（已完成）" : "（未完成）") + " 前往[x,FFFF00,地点," + t[3] + "]");
            d.writeBoolean(e.getValue());
            d.writeBoolean(true);
        }
        return f.bytes();
    }

    /** The index of that player in the server's playerIds; -1 for none. */
    static int player(GameServerStandIn server, long id) {
        for (int i = 0; i < server.playerIds.length; i++) {
            if (server.playerIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** 0x0003000A: the players near the hero (the blacklist left out): name, level, place, id. */
    private byte[] nearby(GameServerStandIn server) throws IOException {
        Form f = new Form(0x0003000A, "附近玩家", "操作", "返回");
        int table = f.table(16, 50, 208, 230, true);
        DataOutputStream d = f.data(table, 0);
        List<Integer> near = new ArrayList<Integer>();
        for (int i = 0; i < server.playerIds.length; i++) {
            if (!blacklist.contains(server.playerIds[i])) {
                near.add(i);
            }
        }
        d.writeByte(4);
        d.writeByte(3);
        d.writeShort(near.size());
        for (int i : near) {
            Form.cell(d, server.playerNames[i]);
            Form.cell(d, levels[i] + "级");
            Form.cell(d, places[i][0] + "," + places[i][1]);
            Form.cell(d, server.playerIds[i]);
        }
        return f.bytes();
    }

    /** 0x0003000C: a player's details. */
    private byte[] profile(GameServerStandIn server, int i) throws IOException {
        Form f = new Form(0x0003000C, server.playerNames[i], "", "返回");
        int table = f.table(16, 50, 208, 230, true);
        DataOutputStream d = f.data(table, 0);
        String[][] rows = {{"名字", server.playerNames[i]}, {"等级", levels[i] + "级"},
            {"好友", friends.contains(server.playerIds[i]) ? "是" : "否"},
            {"队伍", team.contains(server.playerIds[i]) ? "同队" : "无"}};
        d.writeByte(2);
        d.writeByte(2);
        d.writeShort(rows.length);
        for (String[] r : rows) {
            Form.cell(d, r[0]);
            Form.cell(d, r[1]);
        }
        return f.bytes();
    }

    /** Sends the walk (0x80040027) or the jump (0x80040007) of the hero to x, y. */
    void move(GameServerStandIn server, boolean walk, int x, int y) throws IOException {
        server.heroX = x;
        server.heroY = y;
        Payload p = new Payload();
        p.out.writeLong(1L);
        p.out.writeShort(x);
        p.out.writeShort(y);
        server.send(walk ? 0x80040027 : 0x80040007, p.bytes());
        checkTasks(server);
    }

    /** 0x00150001: the guild's page; its text carries the menu of the guild's other pages. */
    private byte[] guildHome() throws IOException {
        Form f = new Form(0x00150001, guildName, "操作", "返回");
        f.label(16, 40, "帮主：我");
        int reader = f.readerWithMenu(16, 50, 208, 230, new String[] {"帮派成员", "帮派升级", "帮派列表", "入帮申请"},
            new int[] {0x00150012, 0x00150007, 0x00150004, 0x00150013});
        DataOutputStream d = f.data(reader, 5);
        d.writeUTF("帮派：" + guildName + "\n等级：" + guildLevel + "级\n资金：" + guildFunds + "\n成员：" + guildMembers.size()
            + "人\n公告：" + guildNotice);
        return f.bytes();
    }

    /** 0x00150012: the members (name, rank, level, id); 查看 and 私聊 from each row. */
    private byte[] guildMemberList(GameServerStandIn server) throws IOException {
        java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
        for (long id : guildMembers) {
            int i = player(server, id);
            rows.add(new Object[] {i < 0 ? "我" : server.playerNames[i], id == 1L ? "帮主" : "帮众", (i < 0 ? 1 : levels[i]) + "级", id});
        }
        return guildTable(0x00150012, "帮派成员", rows);
    }

    /** 0x00150004: the guilds (name, level, members, the leader's id): the hero's as it is now, and 白虎堂 of 路人丙. */
    private byte[] guildList() throws IOException {
        return guildTable(0x00150004, "帮派列表", java.util.Arrays.asList(new Object[][] {
            {guildName, guildLevel + "级", guildMembers.size() + "人", 1L}, {"白虎堂", "3级", "12人", 4L}}));
    }

    /** 0x00150013: the players who asked to join (name, level, 申请, id); one who joins by 入帮邀请 leaves the list. */
    private byte[] guildApplicants(GameServerStandIn server) throws IOException {
        java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
        for (long id : guildApplicants) {
            int i = player(server, id);
            rows.add(new Object[] {server.playerNames[i], levels[i] + "级", "申请", id});
        }
        return guildTable(0x00150013, "入帮申请", rows);
    }

    /** A guild page of one table: rows of three texts, of which the first three columns are shown, and the row's player id. */
    private static byte[] guildTable(int type, String title, java.util.List<Object[]> rows) throws IOException {
        Form f = new Form(type, title, "操作", "返回");
        DataOutputStream d = f.data(f.table(16, 50, 208, 230, true), 0);
        d.writeByte(4);
        d.writeByte(3);
        d.writeShort(rows.size());
        for (Object[] r : rows) {
            Form.cell(d, (String) r[0]);
            Form.cell(d, (String) r[1]);
            Form.cell(d, (String) r[2]);
            Form.cell(d, ((Long) r[3]).longValue());
        }
        return f.bytes();
    }

    /** 0x00150007 (form id 71): the levels still to reach and what each costs (升级所需资金). */
    private byte[] guildUpgrades() throws IOException {
        Form f = new Form(0x00150007, "帮派升级", "升级", "返回");
        f.id = 71;
        int table = f.table(16, 50, 208, 230, true);
        DataOutputStream d = f.data(table, 0);
        d.writeByte(4);
        d.writeByte(3);
        d.writeShort(UPGRADE_COST.length - 1 - guildLevel);
        for (int level = guildLevel + 1; level < UPGRADE_COST.length; level++) { // guild, level, members, the funds it costs
            Form.cell(d, guildName);
            Form.cell(d, level + "级");
            Form.cell(d, "上限" + level * 10 + "人");
            Form.cell(d, String.valueOf(UPGRADE_COST[level]));
        }
        return f.bytes();
    }

    /** A team member record (0x800E0011 add, 0x800E000F update): id, name, type, level, camp, state, flag (2 leader, 1 member). */
    private void member(GameServerStandIn server, int cmd, long id) throws IOException {
        int i = player(server, id);
        Payload p = new Payload();
        p.out.writeLong(id);
        p.out.writeUTF(i < 0 ? "我" : server.playerNames[i]);
        p.out.writeByte(0);
        p.out.writeShort(i < 0 ? 1 : levels[i]);
        p.out.writeByte(1);
        p.out.writeByte(1);
        p.out.writeByte(team.indexOf(id) == 0 ? 2 : 1);
        server.send(cmd, p.bytes());
    }

    /** 0x800E0012: a member leaves the team. */
    private static void memberGone(GameServerStandIn server, long id) throws IOException {
        Payload p = new Payload();
        p.out.writeLong(id);
        server.send(0x800E0012, p.bytes());
    }

    /** The player of that index takes the hero's invitation: a new team with the hero leading, or one more member. */
    private String invite(GameServerStandIn server, int i) throws IOException {
        if (i < 0) {
            return "没有这个玩家。";
        }
        long id = server.playerIds[i];
        if (blacklist.contains(id)) {
            return server.playerNames[i] + "在你的黑名单中。";
        }
        if (team.contains(id)) {
            return server.playerNames[i] + "已在队伍中。";
        }
        if (!team.isEmpty() && team.get(0) != 1L) {
            return "只有队长可以邀请组队。";
        }
        if (team.isEmpty()) {
            team.add(1L);
            member(server, 0x800E0011, 1L);
        }
        team.add(id);
        member(server, 0x800E0011, id);
        return server.playerNames[i] + "接受了你的组队邀请，加入了队伍。";
    }

    /** The team's levels (最低等级 - 最高等级 of 0x000E0002; "" for a team made by an invitation) and the members it seeks. */
    String teamLevels = "";
    int teamWanted;
    /** The choices of the 创建 page's lists (分配, 掷骰), and the team's: -1 for a team made by an invitation. */
    static final String[] LOOT_MODES = {"队长分配", "轮流分配", "自由拾取"};
    static final String[] ROLL_MODES = {"不掷骰", "掷骰"};
    int lootMode = -1;

    /**
     * 0x000E0001: the team window's pages (Button2 tabs): form id 28 the team, the leader first
     * (name, rank, level, id); form id 29 创建, the fields TeamController.submitAction reads
     * (3 最低等级, 4 最高等级, 5 招募人数: the phone's form takes 1-80 in each; 6 分配, 7 掷骰)
     * and 8 the button that sends 0x000E0002; form id 143 宝物 (lootPage).
     */
    private byte[] teamForm(GameServerStandIn server) throws IOException {
        Form f = new Form(0x000E0001, "队伍", "操作", "返回", true);
        f.id = 28;
        f.label(16, 40, team.isEmpty() ? "你不在队伍中" : "队伍：" + team.size() + "人" + teamLevels + (teamWanted > 0 ? "，招募" + teamWanted + "人" : "")
            + (lootMode >= 0 ? "，" + LOOT_MODES[lootMode] : ""));
        int table = f.table(16, 60, 208, 220, true);
        DataOutputStream d = f.data(table, 0);
        d.writeByte(5);
        d.writeByte(3);
        d.writeShort(team.size());
        for (long id : team) { // name, rank, level (drawn as digits + 级), id, the leader's badge
            int i = player(server, id);
            Form.cell(d, i < 0 ? "我" : server.playerNames[i]);
            Form.cell(d, team.indexOf(id) == 0 ? "队长" : "队员");
            Form.cell(d, i < 0 ? 1 : levels[i]);
            Form.cell(d, id);
            d.writeByte(0);
            d.writeBoolean(team.indexOf(id) == 0);
        }
        Form c = new Form(0x000E0001, "创建", "", "返回", true);
        c.id = 29;
        String[] hints = {"最低等级", "最高等级", "招募人数", "分配", "掷骰"};
        for (int k = 0; k < hints.length; k++) {
            c.field(16, 50 + 26 * k, hints[k], k == 2 ? 1 : 0, k == 0, k == 0 ? -1 : k + 2, k + 4);
        }
        c.button(16, 190, "创建", 0x000E0002, 7, -1);
        for (String[] modes : new String[][] {LOOT_MODES, ROLL_MODES}) { // 9 分配's list, 10 掷骰's, shown by their fields
            DataOutputStream l = c.data(c.list(120, 128, 100, 80), 0);
            l.writeByte(1);
            l.writeByte(1);
            l.writeShort(modes.length);
            for (String m : modes) {
                Form.cell(l, m);
            }
        }
        Payload both = new Payload();
        both.out.write(f.bytes());
        both.out.write(c.bytes());
        both.out.write(lootPage());
        return both.bytes();
    }

    /** The team's loot not yet handed out: {name, bag page, kind}; the members take their turns, the leader first. */
    final List<Object[]> teamLoot = new ArrayList<Object[]>(java.util.Arrays.asList(
        new Object[] {"玄铁剑", 0, 103}, new Object[] {"虎骨", 2, 304}));
    int lootTurn;

    /** 0x000E0001 form id 143 (宝物): the team's loot in an item grid (child 3, TeamController.readMemberData). */
    private byte[] lootPage() throws IOException {
        Form f = new Form(0x000E0001, "宝物", "操作", "返回", true);
        f.id = 143;
        int grid = f.grid(16, 50, 2, 4);
        DataOutputStream d = f.data(grid, 28);
        d.writeShort(8);
        d.writeShort(teamLoot.size());
        for (int k = 0; k < teamLoot.size(); k++) { // slot, item id, name, count, icon, quality colour
            d.writeShort(k);
            d.writeInt(((Integer) teamLoot.get(k)[2]).intValue() * 10000 + k);
            d.writeUTF((String) teamLoot.get(k)[0]);
            d.writeByte(1);
            d.writeShort(0);
            d.writeInt(1);
        }
        return f.bytes();
    }

    /** The team window again: the open pages close first (0x8002000A). */
    private void teamAgain(GameServerStandIn server) throws IOException {
        server.send(0x8002000A, new byte[0]);
        server.send(UI, teamForm(server));
    }

    /** Enemies (the friend window's third page): player ids. */
    final Set<Long> enemies = new LinkedHashSet<Long>();

    /**
     * 0x00070001: the friend window's three pages (form ids 1 好友, 2 黑名单, 3 仇人), each a list of
     * name, level, place, online flag, id; an empty page's confirm key asks for a name to add.
     */
    private byte[] friendPages(GameServerStandIn server) throws IOException {
        Payload all = new Payload();
        String[] titles = {"好友", "黑名单", "仇人"};
        List<Set<Long>> lists = new ArrayList<Set<Long>>();
        lists.add(friends);
        lists.add(blacklist);
        lists.add(enemies);
        for (int page = 0; page < 3; page++) {
            Form f = new Form(0x00070001, titles[page], "", "返回", true);
            f.id = page + 1;
            int table = f.table(16, 50, 208, 230, true);
            DataOutputStream d = f.data(table, 0);
            d.writeByte(5);
            d.writeByte(3);
            d.writeShort(lists.get(page).size());
            for (long id : lists.get(page)) {
                int i = player(server, id);
                Form.cell(d, server.playerNames[i]);
                Form.cell(d, levels[i] + "级");
                Form.cell(d, i == 0 ? "本地图" : "在线");
                Form.cell(d, (byte) 1);
                Form.cell(d, id);
            }
            all.out.write(f.bytes());
        }
        return all.bytes();
    }

    /** Adds the player of that name to a friend page (a friend leaves the blacklist and the other way round). */
    private void addByName(GameServerStandIn server, Set<Long> list, String name) throws IOException {
        int i = java.util.Arrays.asList(server.playerNames).indexOf(name);
        if (i < 0) {
            server.box("没有叫" + name + "的玩家。");
            return;
        }
        long id = server.playerIds[i];
        if (list == blacklist) {
            friends.remove(id);
        } else {
            blacklist.remove(id);
        }
        list.add(id);
        pagesAgain(server);
    }

    /** The friend window again: the open pages close, the new ones take their place on the form stack. */
    private void pagesAgain(GameServerStandIn server) throws IOException {
        server.send(0x8002000A, new byte[0]);
        server.send(UI, friendPages(server));
    }

    /** A mail in the hero's mailbox. */
    static final class Mail {
        long id;
        String from;
        String subject;
        String text;
        String gift; // the item it carries, taken into the bag; null for none
        boolean read;
    }

    final List<Mail> mailbox = new ArrayList<Mail>();
    private long nextMail = 1;
    /** The mail shown last (0x00060005). */
    private Mail shown;
    static final int POSTAGE = 50;

    /**
     * 0x00060001: the mailbox's two pages: the letters (form id 7; each row unread flag, sender,
     * subject, id; its menu reads or deletes), and the letter being written (form id 8; children 3
     * to, 4 subject, 5 text, 7 the item, 8 its name, 10 the money, 13 a detail text; child 9 carries
     * the menu 写信, 添加物品, 金钱, 发送, MailDraft's requests).
     */
    private byte[] mailPages() throws IOException {
        Form inbox = new Form(0x00060001, "收件箱", "操作", "返回", true);
        inbox.id = 7;
        int table = inbox.tableWithMenu(16, 50, 208, 230, new String[] {"读取", "删除", "清空"}, new int[] {0x00060005, 0x00060011, 0x00060009}, new byte[] {2, 3, 3});
        DataOutputStream d = inbox.data(table, 0);
        d.writeByte(4);
        d.writeByte(3);
        d.writeShort(mailbox.size());
        for (Mail m : mailbox) {
            Form.cell(d, (byte) (m.read ? 0 : 1));
            Form.cell(d, m.from);
            Form.cell(d, m.subject);
            Form.cell(d, m.id);
        }
        Form write = new Form(0x00060005, "写信", "操作", "返回", true);
        write.id = 8;
        write.field(16, 50, "收件人");                                  // 3
        write.field(16, 72, "主题");                                    // 4
        write.reader(16, 94, 208, 80, "", false);                       // 5
        write.label(16, 180, "物品");                                   // 6
        write.picture(60, 180);                                         // 7
        write.label(90, 180, "");                                       // 8
        write.buttonWithMenu(16, 270, "操作", new String[] {"写信", "添加物品", "金钱", "发送"}, new int[] {0xB0000001, 0xB0000005, 0xB0000006, 0x00060002},
            new byte[] {3, 2, 3, 3}); // 9 (添加物品 opens the bag's picker over the mailbox: kind 2 keeps its pages)
        write.field(16, 200, "金钱");                                   // 10
        write.label(16, 225, "邮费：" + POSTAGE);                         // 11
        write.label(16, 245, "");                                       // 12
        write.reader(16, 60, 208, 180, "", false);                      // 13 the detail text (UiManager hides it)
        Payload both = new Payload();
        both.out.write(inbox.bytes());
        both.out.write(write.bytes());
        return both.bytes();
    }

    /** 0x00060005 (form 0x00060005): a letter; its text's menu takes the item or deletes the letter. */
    private byte[] mailView(Mail m) throws IOException {
        Form f = new Form(0x00060005, m.subject, "操作", "返回");
        int reader = f.readerWithMenu(16, 50, 208, 230, new String[] {"收取附件", "删除"}, new int[] {0x00060008, 0x00060011});
        f.data(reader, 5).writeUTF("发件人：" + m.from + "\n" + m.text + "\n附件：" + (m.gift == null ? "无" : m.gift));
        return f.bytes();
    }

    private Mail mail(long id) {
        for (Mail m : mailbox) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** The mailbox comes again: the open pages close first (0x8002000A). */
    private void mailboxAgain(GameServerStandIn server) throws IOException {
        server.send(0x8002000A, new byte[0]);
        server.send(UI, mailPages());
    }

    public boolean handle(GameServerStandIn server, int cmd, DataInputStream body) throws IOException {
        switch (cmd) {
        case 0x00060001: // the mailbox
            server.send(UI, mailPages());
            return true;
        case 0x00060002: { // send: long reply-to id, UTF to, UTF subject, UTF text, long money, byte page, byte slot, byte count
            body.readLong();
            String to = body.readUTF();
            String subject = body.readUTF();
            String text = body.readUTF();
            long money = body.readLong();
            int page = body.readByte();
            int slot = body.readByte();
            int count = body.readByte();
            Bag.Item item = page >= 0 && page < Bag.PAGES && slot >= 0 && slot < Bag.SLOTS ? server.bag.pages[page][slot] : null;
            int i = java.util.Arrays.asList(server.playerNames).indexOf(to);
            String refused = i < 0 ? "没有叫" + to + "的玩家。" : money < 0 || money + POSTAGE > server.bag.money[0] ? "你身上的金钱不够。"
                : page < 0 ? null : item == null || count < 1 || count > item.count ? "背包里没有这么多物品。" : null;
            if (refused != null) {
                server.send(0x80020003, new byte[0]);
                server.box(refused);
                return true;
            }
            server.bag.money[0] -= money + POSTAGE;
            server.send(0x8009000B, server.bag.moneyPacket());
            String sent = money > 0 ? money + "金钱" : "";
            if (item != null) { // the item (or that many of the stack) leaves the bag
                item.count -= count;
                if (item.count <= 0) {
                    server.bag.remove(item);
                }
                server.send(0x80090002, server.bag.changed(new int[][] {{page, slot}}));
                sent += (sent.length() > 0 ? "和" : "") + item.name + "×" + count;
            }
            // the player writes back, with a small gift
            Mail back = new Mail();
            back.id = nextMail++;
            back.from = to;
            back.subject = "回复：" + subject;
            back.text = "收到你的信了" + (sent.length() > 0 ? "，还有" + sent + "，多谢！" : "。") + "送你一颗回春丹。";
            back.gift = "回春丹";
            mailbox.add(back);
            mailboxAgain(server);
            // its key's command 0xB0000002 (MessageBox) empties the client's letter draft
            server.send(0x80020004, WorldArea.box(0, "信已寄给" + to + "。", "确定", "", 0xB0000002, -1));
            return true;
        }
        case 0x00060005: // read (long id)
        case 0x00060006: {
            Mail m = mail(body.readLong());
            if (m == null) {
                server.send(0x80020003, new byte[0]);
                return true;
            }
            m.read = true;
            shown = m;
            server.send(UI, mailView(m));
            return true;
        }
        case 0x00060008: { // take the item (long id) into the bag
            Mail m = mail(body.readLong());
            server.send(0x80020003, new byte[0]);
            if (m == null || m.gift == null) {
                server.box("这封信没有附件。");
                return true;
            }
            Bag.Item item = server.bag.add(1, m.gift, 119, 1);
            if (item == null) {
                server.box("背包已满。");
                return true;
            }
            server.send(0x80090002, server.bag.changed(new int[][] {{item.page, item.slot}}));
            server.box("你收取了" + m.gift + "。");
            m.gift = null;
            return true;
        }
        case 0x00060009: // clear: byte page, byte slot of the item picked for the draft (-1 for none); the letters go
            body.readByte();
            body.readByte();
            mailbox.clear();
            mailboxAgain(server);
            return true;
        case 0x00060011: { // delete (long id)
            Mail m = mail(body.readLong());
            if (m != null) {
                mailbox.remove(m);
            }
            mailboxAgain(server);
            return true;
        }
        case 0x00070001: // the friend window
            server.send(UI, friendPages(server));
            return true;
        case 0x00070004: // add a friend by name (UTF)
            addByName(server, friends, body.readUTF());
            return true;
        case 0x0007000B: // add to the blacklist by name (UTF)
            addByName(server, blacklist, body.readUTF());
            return true;
        case 0x0007000A: // add an enemy by name (UTF)
            addByName(server, enemies, body.readUTF());
            return true;
        case 0x00070007: // the friend window's rows (long player id): 删除 a friend
        case 0x00070008: // 移入黑名单 a friend
        case 0x00070009: // 删除 from the blacklist
        case 0x00070010: { // 删除 an enemy
            long id = body.readLong();
            (cmd == 0x00070009 ? blacklist : cmd == 0x00070010 ? enemies : friends).remove(id);
            if (cmd == 0x00070008) {
                blacklist.add(id);
            }
            pagesAgain(server);
            return true;
        }
        case 0x00070002: { // 黑名单 from the player menu (long player id)
            int i = player(server, body.readLong());
            if (i >= 0) {
                friends.remove(server.playerIds[i]);
                blacklist.add(server.playerIds[i]);
            }
            server.send(0x80020003, new byte[0]);
            server.box(i < 0 ? "没有这个玩家。" : "你已将" + server.playerNames[i] + "加入黑名单。");
            return true;
        }
        case 0x000E0001: // the team
            server.send(UI, teamForm(server));
            return true;
        case 0x000E0002: { // 创建: UTF lowest level, UTF highest, int members sought, byte loot, byte roll; the hero leads a new team
            String low = body.readUTF();
            String high = body.readUTF();
            int wanted = body.readInt();
            int loot = body.readByte();
            if (team.isEmpty()) {
                lootMode = loot >= 0 && loot < LOOT_MODES.length ? loot : 0;
                teamLevels = low.length() + high.length() == 0 ? "" : "，" + low + "-" + high + "级";
                teamWanted = wanted;
                team.add(1L);
                member(server, 0x800E0011, 1L);
            }
            teamAgain(server);
            return true;
        }
        case 0x000E001C: // 查看宝物 (byte grid cell)
        case 0x000E001A: { // 分配宝物 (byte grid cell): the member whose turn it is takes it (the hero: into the bag)
            int cell = body.readByte();
            server.send(0x80020003, new byte[0]);
            if (cell < 0 || cell >= teamLoot.size() || team.isEmpty()) {
                server.box(team.isEmpty() ? "你不在队伍中。" : "这里没有宝物。");
                return true;
            }
            Object[] loot = teamLoot.get(cell);
            long to = team.get(lootTurn % team.size());
            int i = player(server, to);
            if (cmd == 0x000E001C) {
                server.box(loot[0] + "：队伍宝物，下一件归" + (i < 0 ? "我" : server.playerNames[i]) + "。");
                return true;
            }
            if (i < 0) {
                Bag.Item item = server.bag.add(((Integer) loot[1]).intValue(), (String) loot[0], ((Integer) loot[2]).intValue(), 1);
                if (item == null) {
                    server.box("背包已满。");
                    return true;
                }
                server.send(0x80090002, server.bag.changed(new int[][] {{item.page, item.slot}}));
            }
            teamLoot.remove(cell);
            lootTurn++;
            teamAgain(server);
            server.box(loot[0] + "分给了" + (i < 0 ? "我" : server.playerNames[i]) + "。");
            return true;
        }
        case 0x000E0004: // 组队邀请 (long player id)
            server.box(invite(server, player(server, body.readLong())));
            return true;
        case 0x000E0016: { // 邀请组队 by name (UTF)
            String name = body.readUTF();
            int i = java.util.Arrays.asList(server.playerNames).indexOf(name);
            String text = invite(server, i);
            teamAgain(server);
            server.box(text);
            return true;
        }
        case 0x000E0006: // 解散队伍 (the leader): every member leaves, the hero last
        case 0x000E0007: // 退出队伍: the hero leaves; the others stay together
            if (cmd == 0x000E0007 || team.indexOf(1L) == 0) {
                for (int k = team.size() - 1; k >= 0; k--) {
                    if (cmd == 0x000E0006 || team.get(k) == 1L) {
                        memberGone(server, team.get(k));
                    }
                }
                team.clear();
                teamLevels = "";
                teamWanted = 0;
                lootMode = -1;
            }
            teamAgain(server);
            return true;
        case 0x000E0008: { // 逐出队伍 (long member id), by the leader
            long id = body.readLong();
            if (team.indexOf(1L) == 0 && id != 1L && team.remove(id)) {
                memberGone(server, id);
            }
            teamAgain(server);
            return true;
        }
        case 0x000E0013: { // 提升队长 (long member id): that member leads
            long id = body.readLong();
            if (team.indexOf(1L) == 0 && team.remove(id)) {
                team.add(0, id);
                member(server, 0x800E000F, id);
                member(server, 0x800E000F, 1L);
            }
            teamAgain(server);
            return true;
        }
        case 0x000E0014: { // 查看 a member (long id)
            int i = player(server, body.readLong());
            if (i < 0) {
                teamAgain(server);
            } else {
                server.send(UI, profile(server, i));
            }
            return true;
        }
        case 0x000E0015: { // 加为好友 a member (long id)
            int i = player(server, body.readLong());
            if (i >= 0 && !blacklist.contains(server.playerIds[i])) {
                friends.add(server.playerIds[i]);
            }
            server.send(0x80020003, new byte[0]);
            server.box(i < 0 ? "没有这个玩家。" : "你已将" + server.playerNames[i] + "加为好友。");
            return true;
        }
        case 0x00150001: // the guild
            server.send(UI, guildHome());
            return true;
        case 0x00150004: // the guilds (byte widget, short row of the menu)
            server.send(UI, guildList());
            return true;
        case 0x00150013: // the players who asked to join (byte widget, short row of the menu)
            server.send(UI, guildApplicants(server));
            return true;
        case 0x00150012: // its members (byte widget, short row of the menu)
            server.send(UI, guildMemberList(server));
            return true;
        case 0x00150007: // its upgrades (from the guild page's menu: widget 4); 升级 from the table (widget 3): the row
            if (body.available() >= 3 && body.readByte() == 3) {
                int level = guildLevel + 1 + body.readShort();
                if (level == guildLevel + 1 && level < UPGRADE_COST.length && guildFunds >= UPGRADE_COST[level]) {
                    guildFunds -= UPGRADE_COST[level];
                    guildLevel = level;
                    server.box(guildName + "升到了" + level + "级。");
                } else {
                    server.box(level != guildLevel + 1 ? "须先升到" + (guildLevel + 1) + "级。"
                        : "帮派资金不足，升到" + level + "级需要" + UPGRADE_COST[level] + "。");
                }
            }
            server.send(UI, guildUpgrades());
            return true;
        case 0x0015001A: { // 入帮邀请 (long player id): the player joins
            int i = player(server, body.readLong());
            if (i >= 0 && !guildMembers.contains(server.playerIds[i])) {
                guildMembers.add(server.playerIds[i]);
                guildApplicants.remove(server.playerIds[i]);
            }
            server.box(i < 0 ? "没有这个玩家。" : server.playerNames[i] + "接受了邀请，加入了" + guildName + "。");
            return true;
        }
        case 0x00010010: // 帮派公告
            server.send(0x80010011, GameServerStandIn.utf(guildName + "公告：" + guildNotice));
            noticeShown = true;
            return true;
        case 0x0018000A: // a notice window closed: the actors it cleared from the client's map come back
            if (!noticeShown) {
                return false;
            }
            noticeShown = false;
            for (byte[][] actor : new ArrayList<byte[][]>(server.actorsSent.values())) {
                server.send(0x80040000 | actor[0][0], actor[1]);
            }
            return true;
        case 0x00110008: // my tasks
            checkTasks(server);
            server.send(UI, taskList());
            return true;
        case 0x00110001: { // accept (int task id)
            int id = body.readInt();
            if (task(id) != null && !finished.contains(id) && !tasks.containsKey(id)) {
                tasks.put(id, Boolean.FALSE);
                checkTasks(server);
            }
            return true;
        }
        case 0x00110002: { // submit (int task id): the reward into the bag's money
            int id = body.readInt();
            checkTasks(server);
            Object[] t = task(id);
            if (t != null && Boolean.TRUE.equals(tasks.get(id))) {
                tasks.remove(id);
                finished.add(id);
                server.npcOptions.remove(t[1]);
                server.bag.money[0] += ((Integer) t[4]).intValue();
                server.send(0x8009000B, server.bag.moneyPacket());
                server.box("你完成了" + t[1] + "，获得" + t[4] + "金钱。");
            }
            return true;
        }
        case 0x00110005: { // 奖励 (int task id)
            Object[] t = task(body.readInt());
            server.box(t == null ? "没有这个任务。" : t[1] + "：" + t[4] + "金钱");
            return true;
        }
        case 0x00110006: { // 共享 (int task id): the team members take it too
            Object[] t = task(body.readInt());
            StringBuilder names = new StringBuilder();
            for (long member : team) {
                int i = player(server, member);
                if (i >= 0) {
                    names.append(names.length() > 0 ? "、" : "").append(server.playerNames[i]);
                }
            }
            server.box(t == null ? "没有这个任务。" : names.length() == 0
                ? "你不在队伍中，无法共享" + t[1] + "。" : names + "接受了共享的任务" + t[1] + "。");
            return true;
        }
        case 0x00110007: // 放弃 (int task id): the list without it
            tasks.remove(body.readInt());
            server.send(UI, taskList());
            return true;
        case 0x0003000A: // the players near
            server.send(UI, nearby(server));
            return true;
        case 0x0003000D: { // 寻径 (long player id): the hero walks to that player
            int i = player(server, body.readLong());
            if (i >= 0) {
                move(server, true, places[i][0], places[i][1]);
            }
            server.send(0x80020003, new byte[0]);
            return true;
        }
        case 0x0003000C: { // 查看 (long player id)
            int i = player(server, body.readLong());
            if (i >= 0) {
                server.send(UI, profile(server, i));
            } else {
                server.send(0x80020003, new byte[0]);
            }
            return true;
        }
        case 0x00070005: { // 加为好友 (long player id)
            int i = player(server, body.readLong());
            if (i >= 0 && !blacklist.contains(server.playerIds[i])) {
                friends.add(server.playerIds[i]);
            }
            server.send(0x80020003, new byte[0]);
            server.box(i < 0 ? "没有这个玩家。" : blacklist.contains(server.playerIds[i])
                ? server.playerNames[i] + "在你的黑名单中。" : "你已将" + server.playerNames[i] + "加为好友。");
            return true;
        }
        case 0x00070006: { // 屏蔽 (long player id): into the blacklist; the nearby list without that player
            int i = player(server, body.readLong());
            if (i >= 0) {
                friends.remove(server.playerIds[i]);
                blacklist.add(server.playerIds[i]);
            }
            server.send(UI, nearby(server));
            return true;
        }
        case 0x00250001: // 活动公告: the list of activities
            server.send(UI, activityList());
            return true;
        case 0x00250002: { // an activity's details: int id
            int id = body.readInt();
            for (Object[] a : ACTIVITIES) {
                if (((Integer) a[0]).intValue() == id) {
                    server.send(UI, activityDetail(a));
                }
            }
            return true;
        }
        case 0x00110003: // 寻路: UTF place "x:y"; the hero walks there
        case 0x00110004: { // 传送: the hero is put there
            String[] place = body.readUTF().split(":");
            move(server, cmd == 0x00110003, Integer.parseInt(place[0]), Integer.parseInt(place[1]));
            return true;
        }
        default:
            return false;
        }
    }

    private static byte[] activityList() throws IOException {
        Form f = new Form(0x00250001, "活动公告", "查看", "返回");
        int table = f.table(16, 50, 208, 230, true);
        DataOutputStream d = f.data(table, 0);
        d.writeByte(3); // columns: name, name, id
        d.writeByte(1); // the name is shown
        d.writeShort(ACTIVITIES.length);
        for (Object[] a : ACTIVITIES) {
            Form.cell(d, (String) a[1]);
            Form.cell(d, (String) a[1]);
            Form.cell(d, ((Integer) a[0]).intValue());
        }
        return f.bytes();
    }

    private static byte[] activityDetail(Object[] a) throws IOException {
        Form f = new Form(0x00250002, "活动详情", "操作", "返回");
        f.label(16, 40, "");                                     // 3 the activity's name (Tool.text)
        f.reader(16, 60, 208, 80, (String) a[2], false);         // 4 its text
        int panel = f.panel(16, 150, 208, 130, true);            // 5 the places
        DataOutputStream d = f.data(panel, 0);
        d.writeByte(1);
        d.writeUTF("地点：[x,FFFF00," + a[1] + "," + a[3] + "]");
        return f.bytes();
    }

    /**
     * A server-built form (UI packet 0x80020001): int type, short width, short height, byte n,
     * the n widgets, then the user data: int id, byte m, m x (byte child, short client type),
     * m payloads. Children 0-2 are the frame, the title and the soft-key bar.
     */
    static final class Form {
        static final int W = 240;
        static final int H = 320;
        private final Payload widgets = new Payload();
        private final Payload index = new Payload();
        private final List<Payload> data = new ArrayList<Payload>();
        private final int type;
        private int count;
        /** The form's id (UiForm.selectedIndex): the tab or page some forms tell apart. */
        int id;

        Form(int type, String title, String left, String right) throws IOException {
            this(type, title, left, right, false);
        }

        /** A page of a tabbed window: child 1 is the tab bar (Button2), captioned with the title. */
        Form(int type, String title, String left, String right, boolean tab) throws IOException {
            this.type = type;
            DataOutputStream w = widgets.out;
            w.writeByte(5); w.writeByte(0); at(0, 0); w.writeShort(232); w.writeShort(300); tail(true, false, -1, -1);
            if (tab) {
                w.writeByte(7); at(4, 16); w.writeShort(W - 8); w.writeByte(5); w.writeInt(5); w.writeByte(0); tail(false, false, 0, 0);
                data(1, 0).writeUTF(title);
            } else {
                w.writeByte(0); w.writeByte(0); at(8, 16); w.writeUTF(title); w.writeShort(W - 16); tail(false, false, 0, 0);
            }
            w.writeByte(0); w.writeByte(1); at(0, 296); w.writeUTF(left); w.writeUTF(right); w.writeBoolean(false);
            w.writeShort(W); tail(false, false, 0, 0);
        }

        private void at(int x, int y) throws IOException {
            widgets.out.writeByte(0);
            widgets.out.writeShort(x);
            widgets.out.writeShort(y);
        }

        /** Ends a widget: the neighbours (up, down) and focus of a focusable one, no menu. */
        private int tail(boolean visited, boolean focused, int up, int down) throws IOException {
            DataOutputStream w = widgets.out;
            if (visited) {
                w.writeByte(up); w.writeByte(down); w.writeByte(-1); w.writeByte(-1);
                w.writeBoolean(focused);
            }
            w.writeBoolean(false);
            w.writeByte(0);
            return count++;
        }

        /** A table (ActionItem) of selectable rows. */
        int table(int x, int y, int w, int h, boolean focused) throws IOException {
            widgets.out.writeByte(12); widgets.out.writeByte(1); at(x, y);
            widgets.out.writeShort(w); widgets.out.writeShort(h); widgets.out.writeBoolean(false); widgets.out.writeBoolean(true);
            return tail(true, focused, -1, -1);
        }

        /** A panel of text rows (MenuPanel). */
        int panel(int x, int y, int w, int h, boolean focused) throws IOException {
            widgets.out.writeByte(9); widgets.out.writeByte(0); at(x, y);
            widgets.out.writeShort(w); widgets.out.writeShort(h);
            return tail(true, focused, -1, -1);
        }

        /** A text area (TextReader). */
        int reader(int x, int y, int w, int h, String text, boolean focused) throws IOException {
            widgets.out.writeByte(11); widgets.out.writeByte(0); at(x, y);
            widgets.out.writeShort(w); widgets.out.writeShort(h); widgets.out.writeShort(0); widgets.out.writeUTF(text);
            widgets.out.writeBoolean(true);
            return tail(true, focused, -1, -1);
        }

        /** A text area (TextReader) whose confirm key opens a menu of these requests. */
        int readerWithMenu(int x, int y, int w, int h, String[] labels, int[] commands) throws IOException {
            DataOutputStream o = widgets.out;
            o.writeByte(11); o.writeByte(0); at(x, y);
            o.writeShort(w); o.writeShort(h); o.writeShort(0); o.writeUTF("");
            o.writeBoolean(true);
            return menuTail(labels, commands, null);
        }

        /** A text field (InputField type 0). */
        int field(int x, int y, String hint) throws IOException {
            DataOutputStream o = widgets.out;
            o.writeByte(2); o.writeByte(0); at(x, y); o.writeBoolean(false);
            o.writeShort(50); o.writeShort(150); o.writeUTF(hint); o.writeByte(3); o.writeShort(16); o.writeUTF("");
            return tail(true, false, -1, -1);
        }

        /** A text field (InputField type 0) of that mask (0 any text, 1 digits), with its neighbours up and down. */
        int field(int x, int y, String hint, int mask, boolean focused, int up, int down) throws IOException {
            DataOutputStream o = widgets.out;
            o.writeByte(2); o.writeByte(0); at(x, y); o.writeBoolean(false);
            o.writeShort(50); o.writeShort(150); o.writeUTF(hint); o.writeByte(mask); o.writeShort(16); o.writeUTF("");
            return tail(true, focused, up, down);
        }

        /** A button (TextItem type 1) that sends its action code, with its neighbours up and down. */
        int button(int x, int y, String text, int code, int up, int down) throws IOException {
            DataOutputStream o = widgets.out;
            o.writeByte(1); o.writeByte(1); at(x, y); o.writeBoolean(false); o.writeBoolean(true); o.writeUTF(text);
            o.writeShort(60); o.writeInt(code);
            return tail(true, false, up, down);
        }

        /** A pop-up choice list (ScrollableList type 0), not shown until a field opens it. */
        int list(int x, int y, int w, int h) throws IOException {
            DataOutputStream o = widgets.out;
            o.writeByte(10); o.writeByte(0); at(x, y); o.writeShort(w); o.writeShort(h); o.writeBoolean(false); o.writeBoolean(false);
            return tail(true, false, -1, -1);
        }

        /** An item grid (ItemGrid type 0) of rows x columns, focused, with its tooltip. */
        int grid(int x, int y, int rows, int columns) throws IOException {
            DataOutputStream o = widgets.out;
            o.writeByte(8); o.writeByte(0); at(x, y); o.writeShort(rows); o.writeShort(columns); o.writeBoolean(true); o.writeBoolean(true);
            return tail(true, true, -1, -1);
        }

        /** An item's picture (Button type 1: the client draws the item's icon in it; none yet: -1). */
        int picture(int x, int y) throws IOException {
            DataOutputStream o = widgets.out;
            o.writeByte(4); o.writeByte(1); at(x, y); o.writeBoolean(false); o.writeShort(-1); o.writeBoolean(false);
            return tail(true, false, -1, -1);
        }

        /** A button (TextItem type 1, no request of its own), focused, whose confirm key opens a menu of these requests. */
        int buttonWithMenu(int x, int y, String text, String[] labels, int[] commands, byte[] kinds) throws IOException {
            DataOutputStream o = widgets.out;
            o.writeByte(1); o.writeByte(1); at(x, y); o.writeBoolean(false); o.writeBoolean(true); o.writeUTF(text);
            o.writeShort(60); o.writeInt(0);
            return menuTail(labels, commands, kinds);
        }

        /** A table (ActionItem) of selectable rows, focused, whose confirm key opens a menu of these requests (with their kinds). */
        int tableWithMenu(int x, int y, int w, int h, String[] labels, int[] commands, byte[] kinds) throws IOException {
            DataOutputStream o = widgets.out;
            o.writeByte(12); o.writeByte(1); at(x, y);
            o.writeShort(w); o.writeShort(h); o.writeBoolean(false); o.writeBoolean(true);
            return menuTail(labels, commands, kinds);
        }

        private int menuTail(String[] labels, int[] commands, byte[] kinds) throws IOException {
            DataOutputStream o = widgets.out;
            o.writeByte(-1); o.writeByte(-1); o.writeByte(-1); o.writeByte(-1);
            o.writeBoolean(true);
            o.writeBoolean(false);
            o.writeByte(labels.length);
            for (int i = 0; i < labels.length; i++) {
                o.writeUTF(labels[i]);
                o.writeInt(commands[i]);
                o.writeByte(kinds == null ? 3 : kinds[i]);
            }
            return count++;
        }

        /** A line of text (TextItem type 0). */
        int label(int x, int y, String text) throws IOException {
            widgets.out.writeByte(1); widgets.out.writeByte(0); at(x, y);
            widgets.out.writeBoolean(false); widgets.out.writeBoolean(true); widgets.out.writeUTF(text);
            return tail(false, false, 0, 0);
        }

        /** The payload of a child's user data, read by the parser of that widget's class. */
        DataOutputStream data(int child, int clientType) throws IOException {
            index.out.writeByte(child);
            index.out.writeShort(clientType);
            Payload p = new Payload();
            data.add(p);
            return p.out;
        }

        static void cell(DataOutputStream d, String s) throws IOException {
            d.writeByte(5);
            d.writeUTF(s);
        }

        static void cell(DataOutputStream d, int v) throws IOException {
            d.writeByte(3);
            d.writeInt(v);
        }

        static void cell(DataOutputStream d, long v) throws IOException {
            d.writeByte(4);
            d.writeLong(v);
        }

        static void cell(DataOutputStream d, byte v) throws IOException {
            d.writeByte(1);
            d.writeByte(v);
        }

        byte[] bytes() throws IOException {
            Payload p = new Payload();
            p.out.writeInt(type);
            p.out.writeShort(W);
            p.out.writeShort(H);
            p.out.writeByte(count);
            p.out.write(widgets.bytes());
            p.out.writeInt(id);
            p.out.writeByte(data.size());
            p.out.write(index.bytes());
            for (Payload d : data) {
                p.out.write(d.bytes());
            }
            return p.bytes();
        }
    }
}
