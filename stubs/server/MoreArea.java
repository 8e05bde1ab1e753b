/*
 * Stand-in code, for runs on this machine only: the game server stand-in's answers for the rest
 * of the game: the newbie guide of a new role, the world map, the microblog and the
 * profile, the customer-service questions, matchmaking, the wedding-venue booking, the 9-choice
 * pick, the titles and the trait change. The in-game settings are the client's own.
 *
 * The newbie guide (lessons, each ended by 0x0004002A) is started on a role's entries, once the
 * role-name page has closed (0x0018000A), until the role has finished it; as every test makes a
 * new role, it is started only when the system property standin.newbie is set
 * (java -Dstandin.newbie=1 GameServerStandIn ...).
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MoreArea implements Area {
    static final int UI = 0x80020001;

    /**
     * The newbie guide's lessons: the pages, then the command the client runs after the last one
     * (0 back to the game; 6 the dungeon's difficulty menu, 0x00030013; 9 the skill window on its
     * second page; 5 the main menu on its 任务 cell). The next lesson follows once the game is
     * back: at once after a command 0, after the difficulty chosen (DIFFICULTY) after a command 6,
     * after the skill window's close (0x00170010) after a command 9.
     */
    static final Object[][] LESSONS = {
        {new String[] {"欢迎来到这个世界！我是新手向导。", "方向键行走，中间键攻击，右软键打开菜单。"}, 0},
        {new String[] {"副本有三种难度，新手先选简单难度吧。"}, 6},
        {new String[] {"升级得到技能点，可以在技能窗口加点学习技能。", "第二页是更高级的技能。"}, 9},
        {new String[] {"接下来看看你的任务吧。"}, 5},
    };
    /** The lesson the role is at (LESSONS.length: the guide is done). */
    int lesson;
    /** Entered: the guide waits for the role-name page to close (0x0018000A), which leaves the role name taken and the revive box free to come. */
    boolean guideWaits;
    /** The dungeon's difficulties (map menu 0x80030004, the choice sent back as DIFFICULTY + byte index) and the one chosen. */
    static final String[] DIFFICULTIES = {"简单难度", "普通难度", "困难难度"};
    static final int DIFFICULTY = 0x00030014;
    int difficulty;

    /**
     * The guide's lessons at the start map's NPC, once LESSONS are done: each is sent with the
     * NPC's menu when the role talks to the NPC (the client outlines in it: 1 the task entry,
     * 0x00110101; 7 治疗, which it also selects; 10 转职). Picking the outlined entry ends the
     * lesson; the next one comes with the next talk.
     */
    static final Object[][] NPC_LESSONS = {
        {new String[] {"守城老人有任务交给你，选闪烁的任务，再按左软键接受。"}, 1},
        {new String[] {"受了伤可以找守城老人治疗。"}, 7},
        {new String[] {"到了10级，就可以找守城老人转职了。"}, 10},
    };
    /** The NPC lesson the role is at (NPC_LESSONS.length: all done). */
    int npcLesson;
    /**
     * The guide's lessons of boxes (0x80020004 mode 2, sent at the lesson's end): 2 follows 转职
     * taken in the lesson of command 10, in place of its box, and boxes the newbie gift (领取, the
     * left button, outlined; GIFT with the lesson's command); 8 follows the gift and boxes the
     * NPC's portal (传送, the right button, outlined: 0x00100001 with the NPC's id, its menu with
     * 传送 outlined, which ends the lesson); 4 follows 传送 taken, in place of its window, and its
     * request (0x00030012) gets the path arrows to the monster (0x80030010) and the last lesson,
     * 11 (the main menu again).
     */
    static final Object[][] BOX_LESSONS = {
        {new String[] {"转职要到10级才可以。先领取新手礼包吧：提示框里闪烁的按钮就是要按的。"}, 2},
        {new String[] {"想去远处，可以找守城老人传送。"}, 8},
        {new String[] {"先别走远，野狼就在附近，跟着地上的箭头去打它吧。"}, 4},
        {new String[] {"菜单里还有很多功能，慢慢看吧。"}, 11},
    };
    /** The box lesson the role is at (-1 not yet, BOX_LESSONS.length all done), and the gift's request and money. */
    int boxLesson = -1;
    static final int GIFT = 0x0004002B;
    static final int GIFT_MONEY = 100;

    /** The titles (称号): {id, name, what it takes}; status per title: 1 in use, 2 usable, 3 not yet. */
    static final Object[][] TITLES = {
        {1, "初入江湖", "新角色进入游戏即得。"},
        {2, "侠客", "角色等级达到10级可用。"},
        {3, "武林盟主", "在武林大会中夺魁可用。"},
    };
    final byte[] titleStatus = {1, 2, 3};

    /** The kinds of customer-service question (form 0x00230001), sent as 1..4. */
    static final String[] KINDS = {"账号问题", "充值问题", "游戏错误", "意见建议"};
    /** The questions sent: {kind, phone model, text}; a question's id is its place + 1. */
    final List<Object[]> questions = new ArrayList<Object[]>();

    /** The 9-choice pick (form 0x00100034): the prizes behind the nine cells, laid out anew each round. */
    static final String[] PRIZES = {"金币100", "金币200", "金币500", "经验1000", "经验2000", "回复药水", "强化石", "谢谢参与", "谢谢参与"};
    /** A round's cells (prize per cell), how many picks it has left, and the rounds played. */
    final String[] cells = new String[9];
    int picksLeft;
    int rounds;

    /** The wedding venue's hours (form 0x00270001) and those booked, per date "yyyy-MM-dd". */
    static final int[] HOURS = {9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
    final java.util.Map<String, java.util.Set<Integer>> booked = new java.util.HashMap<String, java.util.Set<Integer>>();

    /** Matchmaking: the role's requirement (0x00260006) and what the other players say of themselves. */
    String requirement = "";
    static final String[] PROFILES = {"25岁，住在北京，喜欢音乐和旅行。", "23岁，住在上海，喜欢读书。", "27岁，住在北京，喜欢打球。"};

    /** The world map (蜀山): the places {map id, name, words, x, y, up, down, left, right (place indexes, -1 none)}. */
    static final Object[][] PLACES = {
        {1, "测试地图", "新手出生的地方。", 20, 80, -1, -1, -1, 1},
        {2, "城郊", "城外的田野。", 90, 80, 3, -1, 0, 2},
        {3, "渡口", "去往他乡的船在此停靠。", 160, 80, -1, -1, 1, -1},
        {4, "山道", "通往山顶的小路。", 90, 20, -1, 1, -1, -1},
    };

    /** The microblog's posts, newest first: {long id, author, text, replies ("who：text")}; three a page. */
    final List<Object[]> posts = new ArrayList<Object[]>();
    long nextPost = 1;
    /** The home page shown last, the authors the role follows, and the shares to other microblogs {site, account, post text}. */
    int page = 1;
    /** The search text the client sends with each page (0x80160013 sets it): an author's page asks for that author's posts. */
    String search = "";
    final java.util.Set<String> followed = new java.util.LinkedHashSet<String>();
    /** Who follows whom (filled on first use): the role ("我") those in followed; each other player the next one, the last the role. */
    final java.util.Map<String, java.util.Set<String>> follows = new java.util.LinkedHashMap<String, java.util.Set<String>>();
    final List<String[]> shares = new ArrayList<String[]>();
    static final String[] SITES = {"外部微博一", "外部微博二"};

    /** The profile (资料 tab, 0x00160010): nickname, gender, birthday, city, phone, QQ, hobby mask, job mask, online-time mask. */
    String[] profile = {"", "", "1990-1-1", "", "", "", "", "", ""};
    int[] profileFlags = {0, 1, 0, 1};

    /** The traits a role can change to (the client's AccountMenu.effectIntros tell what each does), sent as 1..5. */
    static final String[] TRAITS = {"好战", "精进", "平和", "节俭", "勤勉"};
    /** The role's trait, 1..5. */
    byte trait = 3;

    public boolean handle(GameServerStandIn server, int cmd, DataInputStream body) throws IOException {
        switch (cmd) {
        case 0x0004002A: // a lesson's end; after a command 0 the next one follows at once
            if (lesson < LESSONS.length && (Integer) LESSONS[lesson++][1] == 0) {
                sendLesson(server);
            } else if (boxLesson == 0 || boxLesson == 1) {
                guideBox(server);
            }
            return true;
        case GIFT: // the newbie gift's 领取: int the lesson's command; the money, then the next box lesson
            if (boxLesson == 0 && body.readInt() == 2) {
                server.bag.money[0] += GIFT_MONEY;
                server.send(0x8009000B, server.bag.moneyPacket());
                server.send(0x80030009, WorldArea.tip("领取新手礼包：" + GIFT_MONEY + "金钱", 3, true));
                guideLesson(server, BOX_LESSONS[++boxLesson]);
            }
            return true;
        case 0x00030012: // the guide's command 4: path arrows (0x80030010) from the hero's tile to the monster's, then the last lesson
            for (Area area : server.areas) {
                if (area instanceof WorldArea) {
                    Payload arrows = new Payload();
                    arrows.out.writeBoolean(true);
                    arrows.out.writeShort(server.heroX / 24);
                    arrows.out.writeShort(server.heroY / 24);
                    arrows.out.writeShort(((WorldArea) area).mobX / 24);
                    arrows.out.writeShort(((WorldArea) area).mobY / 24);
                    server.send(0x80030010, arrows.bytes());
                }
            }
            if (boxLesson == 2) {
                guideLesson(server, BOX_LESSONS[++boxLesson]);
            }
            return true;
        case 0x0018000A: // the role-name page closed (LoginController.roleName cleared): the guide starts
            if (!guideWaits) {
                return false;
            }
            guideWaits = false;
            sendLesson(server);
            return true;
        case 0x00170010: // the skill window closed in the guide's lesson of command 9
            if (lesson > 0 && lesson < LESSONS.length && (Integer) LESSONS[lesson - 1][1] == 9) {
                sendLesson(server);
            }
            return true;
        case 0x00030013: { // the dungeon's difficulty menu (the guide's command 6): byte n, n x (UTF label, byte index, int command, bool grey)
            Payload p = new Payload();
            p.out.writeByte(DIFFICULTIES.length);
            for (int i = 0; i < DIFFICULTIES.length; i++) {
                p.out.writeUTF(DIFFICULTIES[i]);
                p.out.writeByte(i);
                p.out.writeInt(DIFFICULTY);
                p.out.writeBoolean(false);
            }
            server.send(0x80030004, p.bytes());
            return true;
        }
        case DIFFICULTY: { // byte index: the difficulty chosen; in the guide the next lesson follows
            int chosen = body.readByte();
            if (chosen >= 0 && chosen < DIFFICULTIES.length) {
                difficulty = chosen;
            }
            server.send(0x80030009, WorldArea.tip("副本难度：" + DIFFICULTIES[difficulty], 5, true));
            if (lesson > 0 && lesson < LESSONS.length && (Integer) LESSONS[lesson - 1][1] == 6) {
                sendLesson(server);
            }
            return true;
        }
        case 0x00040029: { // the trait chosen in form 0x00040028: byte trait
            byte chosen = body.readByte();
            if (chosen >= 1 && chosen <= TRAITS.length) {
                trait = chosen;
            }
            server.send(UI, traitList());
            server.box("您的性格现在是" + TRAITS[trait - 1] + "。");
            return true;
        }
        case 0x00230001: { // customer service: the kinds of question, and the questions sent
            Window w = new Window(0x00230001, "客服", "选择", "返回");
            int list = w.list(16, 50, 208, 230, true, null);
            DataOutputStream d = w.data(list, 0);
            d.writeByte(2); // columns: name, kind
            d.writeByte(1);
            d.writeShort(KINDS.length + 1);
            for (int i = 0; i <= KINDS.length; i++) {
                d.writeByte(5);
                d.writeUTF(i < KINDS.length ? KINDS[i] : "查看回复（" + questions.size() + "）");
                d.writeByte(1);
                d.writeByte(i < KINDS.length ? i + 1 : 0);
            }
            server.send(UI, w.bytes());
            return true;
        }
        case 0x00230005: { // the question form: child 4 the phone model, child 5 the question (the client heads it with the kind)
            Window w = new Window(0x00230005, "", "输入", "返回");
            w.label(16, 50, "手机型号：");
            w.label(16, 70, "");
            w.reader(16, 100, 208, 180, "", true, null);
            server.send(UI, w.bytes());
            return true;
        }
        case 0x00230006: { // a question: byte kind, UTF phone model, UTF text
            byte kind = body.readByte();
            String model = body.readUTF();
            String text = body.readUTF();
            questions.add(new Object[] {kind, model, text});
            server.box("您的问题已提交，客服回复后可在“查看回复”中查看。");
            return true;
        }
        case 0x00230007: { // the questions sent (form id 168): child 3 the list (text, id), child 4 the answer
            Window w = new Window(0x00230007, "查看回复", "查看", "返回");
            w.id = 168;
            int list = w.list(16, 50, 208, 120, true, null);
            w.reader(16, 180, 208, 100, "", false, null);
            DataOutputStream d = w.data(list, 0);
            d.writeByte(2); // columns: text, id
            d.writeByte(1);
            d.writeShort(questions.size());
            for (int i = 0; i < questions.size(); i++) {
                d.writeByte(5);
                d.writeUTF((String) questions.get(i)[2]);
                d.writeByte(3);
                d.writeInt(i + 1);
            }
            server.send(UI, w.bytes());
            return true;
        }
        case 0x00230008: { // int question id -> 0x80230009 the answer
            int id = body.readInt();
            if (id >= 1 && id <= questions.size()) {
                Object[] q = questions.get(id - 1);
                byte kind = (Byte) q[0];
                server.send(0x80230009, GameServerStandIn.utf("您好！您的" + (kind >= 1 && kind <= KINDS.length ? KINDS[kind - 1] : "问题")
                        + "“" + q[2] + "”（手机型号：" + q[1] + "）已收到，我们会尽快处理。"));
            }
            return true;
        }
        case 0x00100036: { // a cell picked in the 9-choice form: byte cell 0-8
            int cell = body.readByte();
            if (picksLeft > 0 && cell >= 0 && cell < 9) {
                picksLeft--;
                if (cells[cell].startsWith("金币")) {
                    server.bag.money[0] += Integer.parseInt(cells[cell].substring(2));
                    server.send(0x8009000B, server.bag.moneyPacket());
                }
                server.box("第" + (cell + 1) + "格：" + cells[cell] + "！本轮还可以翻" + picksLeft + "次。");
            } else {
                // B7000001: the client gives the cell back to be picked
                Payload p = new Payload();
                p.out.writeByte(0);
                p.out.writeByte(0);
                p.out.writeUTF("本轮的次数已经用完了。");
                p.out.writeUTF("确定");
                p.out.writeUTF("");
                p.out.writeInt(0xB7000001);
                p.out.writeInt(-1);
                server.send(0x80020004, p.bytes());
            }
            return true;
        }
        case 0x00100038: // the 9-choice form closed: int role id; the round ends
            body.readInt();
            picksLeft = 0;
            return true;
        case 0x00270003: { // a venue booking: int venue, UTF "yyyy-MM-dd hh:00:00"
            body.readInt();
            String[] when = body.readUTF().split(" ");
            int hour = Integer.parseInt(when[1].substring(0, 2));
            java.util.Set<Integer> taken = booked.get(when[0]);
            if (taken == null) {
                booked.put(when[0], taken = new java.util.HashSet<Integer>());
            }
            boolean free = taken.add(hour);
            server.send(UI, weddingForm(when[0]));
            server.box(free ? "预约成功！" + when[0] + " " + hour + "点的庆婚场地为您保留。" : "该时间段的庆婚场地已被预约。");
            return true;
        }
        case 0x00260006: // matchmaking: UTF requirement -> the candidates it fits
            requirement = body.readUTF();
            server.send(UI, candidates(server));
            return true;
        case 0x00260008: { // a candidate's details: long player id -> 0x80260009 the text
            long id = body.readLong();
            for (int i = 0; i < server.playerIds.length; i++) {
                if (server.playerIds[i] == id) {
                    server.send(0x80260009, GameServerStandIn.utf(server.playerNames[i] + "：" + PROFILES[i % PROFILES.length]));
                }
            }
            return true;
        }
        case 0x00030007: // the world map, with the place the hero is on (the start map, id 1)
            server.send(0x80030008, worldMap(1));
            return true;
        case 0x00160001: // the microblog's home: its first page; the search text (0x80160013) is blank again
            search = "";
            server.send(0x80160013, GameServerStandIn.utf(search));
            server.send(UI, microblog(server, 1));
            return true;
        case 0x00160005: { // a page: byte tab (0 home, 1 my posts or the searched author's, 2-4 tabs 132, 135, 136 of the role or the searched author), byte page, UTF search text -> the rows of that page (0x80020002)
            int tab = body.readByte();
            int p = body.readByte();
            search = body.readUTF();
            String whose = search.length() > 0 ? search : "我";
            server.send(0x80020002, tab == 1 ? postsUpdate(131, 3, whose, p) : tab >= 2 && tab <= 4 ? rowsUpdate(server, TABS[tab], whose, p) : postsUpdate(p));
            return true;
        }
        case 0x00160007: // a new post: UTF text; it heads the first page (0x80020002)
            posts.add(0, new Object[] {nextPost++, "我", body.readUTF(), new ArrayList<String>()});
            server.send(0x80020002, postsUpdate(1));
            return true;
        case 0x00160008: { // a reply: long post id, UTF text; the post shows it and its count
            Object[] post = post(body.readLong());
            String text = body.readUTF();
            if (post != null) {
                replies(post).add("我：" + text);
            }
            server.send(0x80020002, postsUpdate(page));
            return true;
        }
        case 0x00160009: { // 添加关注: int post id (MenuItem.index), byte page of the follow list; the post's author is followed
            String who = author(server, body.readInt());
            int p = body.readByte();
            if (who != null && !"我".equals(who) && followed.add(who)) {
                server.box("您已关注" + who + "。");
            }
            // the follow list's page the request names; not the posts' page, as a list's update puts the
            // client's selection back on its first row
            server.send(0x80020002, rowsUpdate(server, 135, "我", p));
            return true;
        }
        case 0x0016000D: { // 取消关注: int row id (a post, a reply or a player), byte page of the follow list; the author is no longer followed
            String who = author(server, body.readInt());
            int p = body.readByte();
            if (who != null && followed.remove(who)) {
                server.box("您已取消关注" + who + "。");
            }
            server.send(0x80020002, postsUpdate(page));
            server.send(0x80020002, rowsUpdate(server, 135, "我", p));
            return true;
        }
        case 0x00160011: { // 删除 / 删除回复: long row id, byte tab (1 我的微博, 2 评论), byte page; only the role's own post or a reply to it goes
            long id = body.readLong();
            int tab = body.readByte();
            int p = body.readByte();
            Object[] post = post(id >= REPLY ? (id - REPLY) / 1000 : id);
            if (post != null && "我".equals(post[1])) {
                if (id < REPLY) {
                    posts.remove(post);
                } else if ((id - REPLY) % 1000 < replies(post).size()) {
                    replies(post).remove((int) ((id - REPLY) % 1000));
                }
            }
            server.send(0x80020002, tab == 2 ? rowsUpdate(server, 132, "我", p) : postsUpdate(131, 3, "我", p));
            server.send(0x80020002, postsUpdate(page));
            return true;
        }
        case 0x0016000A: { // 查看资料: int row id (a post, a reply or a player) -> form 0x0016000A, the author's page
            String author = author(server, body.readInt());
            if (author != null) {
                search = author;
                server.send(0x80160012, new byte[] {1});
                server.send(0x80160013, GameServerStandIn.utf(search));
                server.send(UI, authorPage(server, author));
            }
            return true;
        }
        case 0x00160200: { // 分享 -> 0x80160200: byte n, the microblogs to share to
            Payload p = new Payload();
            p.out.writeByte(SITES.length);
            for (String site : SITES) {
                p.out.writeUTF(site);
            }
            server.send(0x80160200, p.bytes());
            return true;
        }
        case 0x00160201: { // byte site, long post id -> 0x80160202: the site's account and password are asked each time
            int site = body.readByte();
            if (site >= 0 && site < SITES.length && post(body.readLong()) != null) {
                server.send(0x80160202, GameServerStandIn.utf("登录" + SITES[site]));
            }
            return true;
        }
        case 0x00160203: { // UTF account, UTF password, int site, int post id: the post is shared
            String account = body.readUTF();
            body.readUTF();
            int site = body.readInt();
            Object[] post = post(body.readInt());
            if (post != null && site >= 0 && site < SITES.length) {
                shares.add(new String[] {SITES[site], account, (String) post[2]});
                server.box("已将“" + post[2] + "”分享到" + SITES[site] + "（" + account + "），共分享" + shares.size() + "条。");
            }
            return true;
        }
        case 0x00160010: // the profile: UTF nickname, int gender, UTF birthday, UTF city, UTF phone, UTF QQ, int hobbies, int job, int online times
            profile[0] = body.readUTF();
            profileFlags[0] = body.readInt();
            profile[2] = body.readUTF();
            profile[3] = body.readUTF();
            profile[4] = body.readUTF();
            profile[5] = body.readUTF();
            profileFlags[1] = body.readInt();
            profileFlags[2] = body.readInt();
            profileFlags[3] = body.readInt();
            server.box("您的个人资料已提交。");
            return true;
        case 0x00030020: // the title list
            server.send(UI, titleList());
            return true;
        case 0x00030022: { // 查看: int title id -> its page
            int id = body.readInt();
            Object[] t = TITLES[id - 1];
            Window w = new Window(0x00030022, (String) t[1], "", "返回");
            w.reader(16, 50, 208, 230, t[2] + (titleStatus[id - 1] == 1 ? "（正在使用）" : ""), true, null);
            server.send(UI, w.bytes());
            return true;
        }
        case 0x00030024: { // 使用: int title id, usable -> in use; the one in use before becomes usable
            int id = body.readInt();
            if (titleStatus[id - 1] == 2) {
                for (int i = 0; i < titleStatus.length; i++) {
                    if (titleStatus[i] == 1) {
                        titleStatus[i] = 2;
                    }
                }
                titleStatus[id - 1] = 1;
            }
            server.send(UI, titleList());
            return true;
        }
        default:
            return false;
        }
    }

    public void entered(GameServerStandIn server) throws IOException {
        server.npcOptions.put("九宫翻牌", new Area.Action() {
            public void run(GameServerStandIn s) throws IOException {
                s.send(UI, ninePick());
            }
        });
        server.npcOptions.put("预约婚礼", new Area.Action() {
            public void run(GameServerStandIn s) throws IOException {
                s.send(UI, weddingForm(java.time.LocalDate.now().plusDays(1).toString()));
            }
        });
        server.npcOptions.put("择偶", new Area.Action() {
            public void run(GameServerStandIn s) throws IOException {
                Window w = new Window(0x00260005, "择偶", "操作", "返回");
                w.label(16, 44, "您的择偶要求：");
                w.reader(16, 64, 208, 200, requirement, true, new Object[] {"编辑要求", 0xB4000001, "提交", 0x00260006});
                s.send(UI, w.bytes());
            }
        });
        server.npcOptions.put("转换性格", new Area.Action() {
            public void run(GameServerStandIn s) throws IOException {
                s.send(UI, traitList());
            }
        });
        guideWaits = true;
    }

    /** The NPC's menu sent (WorldArea): the guide's lesson at the NPC, once LESSONS are done. */
    void npcTalk(GameServerStandIn server) throws IOException {
        if (lesson >= LESSONS.length && npcLesson < NPC_LESSONS.length) {
            guideLesson(server, NPC_LESSONS[npcLesson]);
        }
    }

    /** 0x80030011: byte pages, the pages, int command (only with -Dstandin.newbie). */
    private void guideLesson(GameServerStandIn server, Object[] lesson) throws IOException {
        if (System.getProperty("standin.newbie") == null) {
            return;
        }
        String[] pages = (String[]) lesson[0];
        Payload p = new Payload();
        p.out.writeByte(pages.length);
        for (String page : pages) {
            p.out.writeUTF(page);
        }
        p.out.writeInt((Integer) lesson[1]);
        server.send(0x80030011, p.bytes());
    }

    /**
     * An option of the NPC's menu picked (its label, the request id): the lesson that outlined it
     * is done. True when the guide answers it (转职 in the lesson of command 10: the next lesson).
     */
    boolean npcPicked(GameServerStandIn server, String label, int id) throws IOException {
        if (lesson < LESSONS.length) {
            return false;
        }
        if (npcLesson < NPC_LESSONS.length) {
            int command = (Integer) NPC_LESSONS[npcLesson][1];
            if (command == 1 ? id == WorldArea.TASK_TALK : label.equals(command == 7 ? "治疗" : "转职")) {
                npcLesson++;
                if (command == 10) {
                    guideLesson(server, BOX_LESSONS[++boxLesson]);
                    return System.getProperty("standin.newbie") != null;
                }
            }
        } else if (boxLesson == 1 && label.equals("传送")) {
            guideLesson(server, BOX_LESSONS[++boxLesson]);
            return System.getProperty("standin.newbie") != null;
        }
        return false;
    }

    /** 0x80020004 mode 2 (type, mode, text, labels, ids, the payload the buttons send): the box of the box lesson the role is at. */
    private void guideBox(GameServerStandIn server) throws IOException {
        boolean gift = boxLesson == 0;
        Payload p = new Payload();
        p.out.writeByte(0);
        p.out.writeByte(2);
        p.out.writeUTF(gift ? "领取新手礼包（" + GIFT_MONEY + "金钱）？" : "要找" + WorldArea.NPC_NAME + "传送吗？");
        p.out.writeUTF(gift ? "领取" : "取消");
        p.out.writeUTF(gift ? "取消" : "传送");
        p.out.writeInt(gift ? GIFT : -2);
        p.out.writeInt(gift ? 0 : 0x00100001);
        if (gift) {
            p.out.writeInt(2);
        } else {
            p.out.writeLong(WorldArea.NPC_ID);
        }
        server.send(0x80020004, p.bytes());
    }

    /** 0x80030011, the lesson the role is at: byte pages, the pages, int command. */
    private void sendLesson(GameServerStandIn server) throws IOException {
        if (lesson >= LESSONS.length || System.getProperty("standin.newbie") == null) {
            return;
        }
        String[] pages = (String[]) LESSONS[lesson][0];
        Payload p = new Payload();
        p.out.writeByte(pages.length);
        for (String page : pages) {
            p.out.writeUTF(page);
        }
        p.out.writeInt((Integer) LESSONS[lesson][1]);
        server.send(0x80030011, p.bytes());
    }

    /** Form 0x00100034: a new round of three picks; child 3 the nine cells (client type 35), child 4 the rules. */
    private byte[] ninePick() throws IOException {
        rounds++;
        for (int i = 0; i < 9; i++) {
            cells[i] = PRIZES[(i * 4 + rounds) % 9];
        }
        picksLeft = 3;
        Window w = new Window(0x00100034, "九宫翻牌", "", "返回");
        int grid = w.grid(60, 60, 120, 120, true);
        w.reader(16, 200, 208, 80, "按数字键1-9翻开一格，每轮可翻三格，每格只能翻一次。", false, null);
        DataOutputStream d = w.data(grid, 35);
        d.writeShort(9);
        d.writeShort(9);
        for (int i = 0; i < 9; i++) {
            d.writeShort(i);
            d.writeUTF(String.valueOf(i + 1));
        }
        return w.bytes();
    }

    /**
     * Form 0x00270001: child 3 the date, child 4 the hours (client type 30: a free hour has stack
     * count 1), child 5 the dates (the venue id after the rows).
     */
    private byte[] weddingForm(String date) throws IOException {
        Window w = new Window(0x00270001, "预约庆婚场地", "", "返回");
        w.label(16, 44, "");
        int grid = w.grid(16, 64, 208, 150, true);
        int list = w.list(16, 230, 208, 50, false, null);
        java.util.Set<Integer> taken = booked.get(date);
        DataOutputStream d = w.data(grid, 30);
        d.writeShort(HOURS.length);
        d.writeShort(HOURS.length);
        for (int i = 0; i < HOURS.length; i++) {
            d.writeShort(i);
            d.writeUTF(HOURS[i] + "点");
            d.writeByte(taken != null && taken.contains(HOURS[i]) ? 0 : 1);
        }
        d = w.data(list, 0);
        d.writeByte(1);
        d.writeByte(1);
        d.writeShort(1);
        d.writeByte(5);
        d.writeUTF(date);
        d.writeInt(1); // the venue
        return w.bytes();
    }

    /**
     * Form 0x00260007: child 4 the players whose words fit the requirement (any two characters of
     * it in what they say of themselves; all when none fits): name, level, words, id, the first
     * three shown (TableRow lays out three columns for the form, the narrow middle one two
     * characters wide); child 5 a candidate's details.
     */
    private byte[] candidates(GameServerStandIn server) throws IOException {
        List<Integer> fit = new ArrayList<Integer>();
        for (int i = 0; i < server.playerIds.length; i++) {
            for (int k = 0; k + 2 <= requirement.length(); k++) {
                if (PROFILES[i % PROFILES.length].contains(requirement.substring(k, k + 2))) {
                    fit.add(i);
                    break;
                }
            }
        }
        if (fit.isEmpty()) {
            for (int i = 0; i < server.playerIds.length; i++) {
                fit.add(i);
            }
        }
        Window w = new Window(0x00260007, "择偶：" + requirement, "操作", "返回");
        w.label(16, 44, "符合要求的玩家：");
        int table = w.table(16, 64, 208, 130, true, new Object[] {"私聊", 0xB4000002, "加为好友", 0xB4000003, "查看", 0x00260008});
        w.reader(16, 200, 208, 80, "", false, null);
        DataOutputStream d = w.data(table, 0);
        d.writeByte(4); // columns: name, level, words, id
        d.writeByte(3); // shown
        d.writeShort(fit.size());
        for (int i : fit) {
            d.writeByte(5);
            d.writeUTF(server.playerNames[i]);
            d.writeByte(1);
            d.writeByte(10);
            d.writeByte(5);
            d.writeUTF(PROFILES[i % PROFILES.length]);
            d.writeByte(4);
            d.writeLong(server.playerIds[i]);
        }
        return w.bytes();
    }

    /**
     * 0x80030008: int length, short map id, the zlib-packed map (UTF version, short rows, short
     * cols, 3 bytes, short n + n tile ids, rows x cols tiles, short objects + (image, x, y) per
     * place, short overlays); then short the hero's place, short n + per place UTF name, UTF
     * words, short id, short up, down, left, right.
     */
    private static byte[] worldMap(int here) throws IOException {
        Payload map = new Payload();
        map.out.writeUTF("WORLD");
        map.out.writeShort(5);  // rows of 24 pixels
        map.out.writeShort(10); // columns
        map.out.write(new byte[3]);
        map.out.writeShort(1);
        map.out.writeShort(0);
        for (int i = 0; i < 50; i++) {
            map.out.writeShort(0);
        }
        map.out.writeShort(PLACES.length);
        for (Object[] place : PLACES) {
            map.out.writeShort(0); // image 0 of /world/worldmap.kpk
            map.out.writeShort((Integer) place[3]);
            map.out.writeShort((Integer) place[4]);
        }
        map.out.writeShort(0);
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(map.bytes());
        deflater.finish();
        byte[] packed = new byte[4096];
        int n = deflater.deflate(packed);
        Payload p = new Payload();
        p.out.writeInt(2 + n);
        p.out.writeShort(here);
        p.out.write(packed, 0, n);
        p.out.writeShort(here);
        p.out.writeShort(PLACES.length);
        for (Object[] place : PLACES) {
            p.out.writeUTF((String) place[1]);
            p.out.writeUTF((String) place[2]);
            p.out.writeShort((Integer) place[0]);
            for (int k = 5; k < 9; k++) {
                p.out.writeShort((Integer) place[k]);
            }
        }
        return p.bytes();
    }

    /**
     * Form 0x00160001, tab 130 (the home page): child 1 the tab, 3-5 lines, child 6 the posts
     * (long id, UTF author, UTF text, bool 添加关注 offered, bool, UTF extra), then the pages.
     */
    private byte[] microblog(GameServerStandIn server, int page) throws IOException {
        if (posts.isEmpty()) {
            for (int i = 0; i < server.playerNames.length; i++) {
                posts.add(new Object[] {nextPost++, server.playerNames[i], "今天在" + (i + 1) + "号地图打怪，收获不少。", new ArrayList<String>()});
            }
        }
        this.page = page;
        Window w = new Window(0x00160001, "微博", 1, "操作", "返回");
        w.id = 130;
        w.label(16, 44, "首页");
        w.label(16, 60, "每页三条");
        w.label(16, 76, "");
        int panel = w.panel(16, 96, 208, 190, true);
        writePosts(w.data(panel, 0), null, page);

        // tab 131 (我的微博): child 3 the role's own posts
        Window mine = new Window(0x00160001, "我的微博", 1, "操作", "返回");
        mine.id = 131;
        writePosts(mine.data(mine.panel(16, 44, 208, 240, true), 0), "我", 1);
        Payload tail = new Payload();

        // tabs 132 (评论: the replies to the role's posts), 135 (关注: the players followed), 136 (粉丝: those following the role): child 3
        for (int tab = 2; tab <= 4; tab++) {
            tail.out.write(rowsTab(server, 0x00160001, tab, "我"));
        }
        Payload both = new Payload();
        both.out.write(w.bytes());
        both.out.write(mine.bytes());
        both.out.write(tail.bytes());
        both.out.write(profileTab(0x00160001, "资料", profile, profileFlags));
        return both.bytes();
    }

    /**
     * Form 0x0016000A, an author's page: the client's four tabs (MicroblogController's page kinds
     * 1, 3, 4, 5) 微博 (131: the author's words, child 4, and posts, child 3), 关注 (135: whom the
     * author follows), 粉丝 (136: the author's followers) and 资料 (133, where the client opens
     * it: the words, child 3, and the profile, the role's kept one or a player's name).
     */
    private byte[] authorPage(GameServerStandIn server, String author) throws IOException {
        String words = author + (followed.contains(author) ? "（已关注）" : "") + "：" + words(server, author);
        Window w = new Window(0x0016000A, author, 1, "操作", "返回");
        w.id = 131;
        int panel = w.panel(16, 96, 208, 190, true);
        w.label(16, 44, words);
        writePosts(w.data(panel, 0), author, 1);
        Payload page = new Payload();
        page.out.write(w.bytes());
        page.out.write(rowsTab(server, 0x0016000A, 3, author));
        page.out.write(rowsTab(server, 0x0016000A, 4, author));
        page.out.write("我".equals(author) ? profileTab(0x0016000A, words, profile, profileFlags)
                : profileTab(0x0016000A, words, new String[] {author, "", "", "", "", "", "", "", ""}, new int[4]));
        return page.bytes();
    }

    /** A tab of rows (132, 135 or 136 by the page kind) of that one's: child 3 the rows. */
    private byte[] rowsTab(GameServerStandIn server, int type, int tab, String whose) throws IOException {
        Window rows = new Window(type, TAB_NAMES[tab - 2], 1, "操作", "返回");
        rows.id = TABS[tab];
        writeRows(rows.data(rows.panel(16, 44, 208, 240, true), 0), rows(server, TABS[tab], whose), 1);
        return rows.bytes();
    }

    /** Tab 133 (资料): child 3 that line, child 6 the profile rows (label, value; rows 1, 6, 7, 8 as flags). */
    private static byte[] profileTab(int type, String line, String[] profile, int[] profileFlags) throws IOException {
        Window me = new Window(type, "资料", 1, "操作", "返回");
        me.id = 133;
        me.label(16, 44, line);
        me.label(16, 60, "");
        me.label(16, 76, "");
        int table = me.table(16, 96, 208, 190, true, null);
        DataOutputStream d = me.data(table, 0);
        String[] labels = {"昵称", "性别", "生日", "城市", "手机", "QQ", "爱好", "职业", "在线时间"};
        d.writeByte(2);
        d.writeByte(2);
        d.writeShort(labels.length);
        for (int i = 0; i < labels.length; i++) {
            d.writeByte(5);
            d.writeUTF(labels[i]);
            int flag = i == 1 ? 0 : i >= 6 ? i - 5 : -1;
            if (flag >= 0) {
                d.writeByte(3);
                d.writeInt(profileFlags[flag]);
            } else {
                d.writeByte(5);
                d.writeUTF(profile[i]);
            }
        }
        return me.bytes();
    }

    /** What a player says of himself; the role's name for the role. */
    private static String words(GameServerStandIn server, String who) {
        int i = java.util.Arrays.asList(server.playerNames).indexOf(who);
        return i < 0 ? server.heroName : PROFILES[i % PROFILES.length];
    }

    /** Who follows whom, filled on first use. */
    private java.util.Map<String, java.util.Set<String>> follows(GameServerStandIn server) {
        if (follows.isEmpty()) {
            for (int i = 0; i < server.playerNames.length; i++) {
                follows.put(server.playerNames[i], new java.util.HashSet<String>(java.util.Collections.singleton(i + 1 < server.playerNames.length ? server.playerNames[i + 1] : "我")));
            }
            follows.put("我", followed);
        }
        return follows;
    }

    /** The page kinds (the tab's index) and the form ids of the tabs; rows of replies and of players have ids from REPLY and PLAYER on. */
    static final int[] TABS = {130, 131, 132, 135, 136, 133};
    static final String[] TAB_NAMES = {"评论", "关注", "粉丝"};
    static final long REPLY = 0x10000000L, PLAYER = 0x20000000L;

    /**
     * The rows {long id, author, text, 添加关注 offered} of tab 132 (the role's), 135 or 136 of
     * that one's (those followed, the followers); the role's row has the id after the players'.
     */
    private List<Object[]> rows(GameServerStandIn server, int form, String whose) {
        List<Object[]> rows = new ArrayList<Object[]>();
        int i = 0;
        java.util.Set<String> theirs = follows(server).get(whose);
        for (java.util.Map.Entry<String, java.util.Set<String>> e : follows.entrySet()) {
            String who = e.getKey();
            if (form == 135 ? theirs != null && theirs.contains(who) : form == 136 && e.getValue().contains(whose)) {
                rows.add(new Object[] {PLAYER + i, who, who + "：" + words(server, who), !"我".equals(who) && !followed.contains(who)});
            }
            i++;
        }
        for (Object[] post : form == 132 ? posts : new ArrayList<Object[]>()) {
            for (int k = 0; "我".equals(post[1]) && k < replies(post).size(); k++) {
                String who = replies(post).get(k).substring(0, replies(post).get(k).indexOf('：'));
                rows.add(new Object[] {REPLY + (Long) post[0] * 1000 + k, who, replies(post).get(k) + "（回复“" + post[2] + "”）", !"我".equals(who) && !followed.contains(who)});
            }
        }
        return rows;
    }

    /** 0x80020002: child 3 of tab 132, 135 or 136 (of that one's) gets the rows of that page. */
    private byte[] rowsUpdate(GameServerStandIn server, int form, String whose, int page) throws IOException {
        Payload p = new Payload();
        p.out.writeInt(form);
        p.out.writeByte(1);
        p.out.writeByte(3);
        writeRows(p.out, rows(server, form, whose), page);
        return p.bytes();
    }

    /** The rows of a page, as writePosts writes posts (no 回复 link; three a page), then short pages. */
    private static void writeRows(DataOutputStream d, List<Object[]> rows, int page) throws IOException {
        int pages = Math.max(1, (rows.size() + 2) / 3);
        int first = (Math.max(1, Math.min(page, pages)) - 1) * 3;
        int n = Math.min(3, rows.size() - first);
        d.writeByte(n);
        for (int i = first; i < first + n; i++) {
            d.writeLong((Long) rows.get(i)[0]);
            d.writeUTF((String) rows.get(i)[1]);
            d.writeUTF((String) rows.get(i)[2]);
            d.writeBoolean((Boolean) rows.get(i)[3]);
            d.writeBoolean(true);
            d.writeUTF("");
        }
        d.writeShort(pages);
    }

    /** The author of a row: a post's, a reply's ("who：text") or a player's (the role's after them). */
    private String author(GameServerStandIn server, long id) {
        if (id >= PLAYER) {
            List<String> names = new ArrayList<String>(follows(server).keySet());
            return id - PLAYER < names.size() ? names.get((int) (id - PLAYER)) : null;
        }
        Object[] post = post(id >= REPLY ? (id - REPLY) / 1000 : id);
        if (post == null || id < REPLY) {
            return post == null ? null : (String) post[1];
        }
        int k = (int) ((id - REPLY) % 1000);
        return k < replies(post).size() ? replies(post).get(k).substring(0, replies(post).get(k).indexOf('：')) : null;
    }

    /** 0x80020002 for the home page (form id 130): its child 6 gets the posts of that page. */
    private byte[] postsUpdate(int page) throws IOException {
        this.page = page;
        return postsUpdate(130, 6, null, page);
    }

    /** 0x80020002: that child of the form of that id gets the posts (of that author, or all) of that page. */
    private byte[] postsUpdate(int form, int child, String author, int page) throws IOException {
        Payload p = new Payload();
        p.out.writeInt(form);
        p.out.writeByte(1);
        p.out.writeByte(child);
        writePosts(p.out, author, page);
        return p.bytes();
    }

    /**
     * The posts (of that author, or all) of a page: byte n, n x (long id, UTF author "(replies)",
     * UTF text with a 回复 link and the replies under it, bool 添加关注 offered (not the role's own,
     * not followed), bool, UTF extra), short pages. A row needs a link ([a,colour,text,extra])
     * for the down key to go on to the next row.
     */
    private void writePosts(DataOutputStream d, String author, int page) throws IOException {
        List<Object[]> shown = new ArrayList<Object[]>();
        for (Object[] post : posts) {
            if (author == null || author.equals(post[1])) {
                shown.add(post);
            }
        }
        int pages = Math.max(1, (shown.size() + 2) / 3);
        page = Math.max(1, Math.min(page, pages));
        int first = (page - 1) * 3;
        int n = Math.min(3, shown.size() - first);
        d.writeByte(n);
        for (int i = first; i < first + n; i++) {
            Object[] post = shown.get(i);
            StringBuilder text = new StringBuilder((String) post[2]).append(" [a,ff0000,回复,").append(post[0]).append("]");
            for (String reply : replies(post)) {
                text.append('\n').append(reply);
            }
            d.writeLong((Long) post[0]);
            d.writeUTF(post[1] + "(" + replies(post).size() + ")");
            d.writeUTF(text.toString());
            d.writeBoolean(!"我".equals(post[1]) && !followed.contains(post[1]));
            d.writeBoolean(true);
            d.writeUTF("");
        }
        d.writeShort(pages);
    }

    private Object[] post(long id) {
        for (Object[] post : posts) {
            if ((Long) post[0] == id) {
                return post;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<String> replies(Object[] post) {
        return (List<String>) post[3];
    }

    /** Form 0x00040028: child 3 the traits (name, trait byte), child 4 the chosen one's description. */
    private byte[] traitList() throws IOException {
        Window w = new Window(0x00040028, "转换性格", "选择", "返回");
        int list = w.list(16, 50, 208, 110, true, null);
        w.reader(16, 170, 208, 110, "", false, null);
        DataOutputStream d = w.data(list, 0);
        d.writeByte(2); // columns: name, trait
        d.writeByte(1);
        d.writeShort(TRAITS.length);
        for (int i = 0; i < TRAITS.length; i++) {
            d.writeByte(5);
            d.writeUTF(TRAITS[i] + (i + 1 == trait ? "（当前）" : ""));
            d.writeByte(1);
            d.writeByte(i + 1);
        }
        return w.bytes();
    }

    /** Form 0x00030020 (id 178): child 5 the titles table (name, id, status) with 查看 and 使用. */
    private byte[] titleList() throws IOException {
        Window w = new Window(0x00030020, "称号", "操作", "返回");
        w.id = 178;
        w.label(16, 40, "选择称号后按左软键操作");
        String using = "";
        for (int i = 0; i < TITLES.length; i++) {
            if (titleStatus[i] == 1) {
                using = (String) TITLES[i][1];
            }
        }
        w.label(16, 60, "正在使用：" + using);
        int table = w.table(16, 80, 208, 200, true, new Object[] {"查看", 0x00030022, "使用", 0x00030024});
        DataOutputStream d = w.data(table, 0);
        d.writeByte(4); // columns: name, what it takes, id, status
        d.writeByte(1); // the name is shown
        d.writeShort(TITLES.length);
        for (int i = 0; i < TITLES.length; i++) {
            d.writeByte(5);
            d.writeUTF((String) TITLES[i][1]);
            d.writeByte(5);
            d.writeUTF((String) TITLES[i][2]);
            d.writeByte(3);
            d.writeInt((Integer) TITLES[i][0]);
            d.writeByte(1);
            d.writeByte(titleStatus[i]);
        }
        return w.bytes();
    }

    /**
     * A server-built window (UI packet 0x80020001) in the layout UiManager.parseUIPacket reads:
     * int type, short width, short height, byte n, the n widgets (each may carry a menu: label,
     * command, kind), then int id, byte m, m x (byte child, short client type), m payloads.
     * Children 0-2 are the frame, the title and the soft-key bar.
     */
    static final class Window {
        private final Payload widgets = new Payload();
        private final Payload index = new Payload();
        private final List<Payload> data = new ArrayList<Payload>();
        private final int type;
        private int count;
        /** The form's id (UiForm.selectedIndex). */
        int id;

        Window(int type, String title, String left, String right) throws IOException {
            this(type, title, 0, left, right);
        }

        /** A window whose child 1 is its title, or, given tabs, the page tabs (Button2). */
        Window(int type, String title, int tabs, String left, String right) throws IOException {
            this.type = type;
            DataOutputStream w = widgets.out;
            w.writeByte(5); w.writeByte(0); at(0, 0); w.writeShort(232); w.writeShort(300); tail(true, false, null);
            if (tabs > 0) {
                w.writeByte(7); at(4, 16); w.writeShort(232);
                w.writeByte(tabs); w.writeInt(tabs); w.writeByte(0);
                tail(false, false, null);
            } else {
                w.writeByte(0); w.writeByte(0); at(8, 16); w.writeUTF(title); w.writeShort(224); tail(false, false, null);
            }
            w.writeByte(0); w.writeByte(1); at(0, 296); w.writeUTF(left); w.writeUTF(right); w.writeBoolean(false);
            w.writeShort(240); tail(false, false, null);
        }

        private void at(int x, int y) throws IOException {
            widgets.out.writeByte(0);
            widgets.out.writeShort(x);
            widgets.out.writeShort(y);
        }

        /** Ends a widget: the neighbours and focus of a focusable one, then its menu {label, command, ...} (kind 3). */
        private int tail(boolean visited, boolean focused, Object[] menu) throws IOException {
            DataOutputStream w = widgets.out;
            if (visited) {
                w.writeByte(-1); w.writeByte(-1); w.writeByte(-1); w.writeByte(-1);
                w.writeBoolean(focused);
            }
            w.writeBoolean(false);
            w.writeByte(menu == null ? 0 : menu.length / 2);
            for (int i = 0; menu != null && i < menu.length; i += 2) {
                w.writeUTF((String) menu[i]);
                w.writeInt((Integer) menu[i + 1]);
                w.writeByte(3);
            }
            return count++;
        }

        /** A table (ActionItem) of selectable rows; its data: byte columns, byte shown, short rows, typed cells. */
        int table(int x, int y, int w, int h, boolean focused, Object[] menu) throws IOException {
            widgets.out.writeByte(12); widgets.out.writeByte(1); at(x, y);
            widgets.out.writeShort(w); widgets.out.writeShort(h); widgets.out.writeBoolean(false); widgets.out.writeBoolean(true);
            return tail(true, focused, menu);
        }

        /** A list (ScrollableList); its data: byte columns, byte shown, short rows, typed cells. */
        int list(int x, int y, int w, int h, boolean focused, Object[] menu) throws IOException {
            widgets.out.writeByte(10); widgets.out.writeByte(0); at(x, y);
            widgets.out.writeShort(w); widgets.out.writeShort(h); widgets.out.writeBoolean(false); widgets.out.writeBoolean(true);
            return tail(true, focused, menu);
        }

        /** A panel of text rows (MenuPanel). */
        int panel(int x, int y, int w, int h, boolean focused) throws IOException {
            widgets.out.writeByte(9); widgets.out.writeByte(0); at(x, y);
            widgets.out.writeShort(w); widgets.out.writeShort(h);
            return tail(true, focused, null);
        }

        /** A grid (ItemGrid); its data is read by the client type given with data(). */
        int grid(int x, int y, int w, int h, boolean focused) throws IOException {
            widgets.out.writeByte(8); widgets.out.writeByte(0); at(x, y);
            widgets.out.writeShort(w); widgets.out.writeShort(h); widgets.out.writeBoolean(false); widgets.out.writeBoolean(true);
            return tail(true, focused, null);
        }

        /** A text area (TextReader). */
        int reader(int x, int y, int w, int h, String text, boolean focused, Object[] menu) throws IOException {
            widgets.out.writeByte(11); widgets.out.writeByte(0); at(x, y);
            widgets.out.writeShort(w); widgets.out.writeShort(h); widgets.out.writeShort(0); widgets.out.writeUTF(text);
            widgets.out.writeBoolean(true);
            return tail(true, focused, menu);
        }

        /** A line of text (TextItem type 0). */
        int label(int x, int y, String text) throws IOException {
            widgets.out.writeByte(1); widgets.out.writeByte(0); at(x, y);
            widgets.out.writeBoolean(false); widgets.out.writeBoolean(true); widgets.out.writeUTF(text);
            return tail(false, false, null);
        }

        /** The payload of a child's user data, read by the parser of that widget's class. */
        DataOutputStream data(int child, int clientType) throws IOException {
            index.out.writeByte(child);
            index.out.writeShort(clientType);
            Payload p = new Payload();
            data.add(p);
            return p.out;
        }

        byte[] bytes() throws IOException {
            Payload p = new Payload();
            p.out.writeInt(type);
            p.out.writeShort(240);
            p.out.writeShort(320);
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
