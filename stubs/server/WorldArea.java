/*
 * Stand-in code, for runs on this machine only: the world area of the game server stand-in (issue
 * 15). The start map's actors (an NPC, a monster, the first of the other players), the hero's moves,
 * the NPC's talk menu built from GameServerStandIn.npcOptions, the player menu's duel, combat and the
 * hotkey bar's use, death and revive, the PK switch, the picture quality, the notices, and the server
 * popups. Every reply is computed from the request and the state GameServerStandIn keeps.
 *
 *   0x00220001 move (long time, byte dir, byte moving, short x, short y, int map) -> heroX/heroY
 *   0x00100001 talk to an NPC (long id, or int id)  -> 0x80100002 its option menu (with quest marks)
 *   0x00100002 an option of it (long npc, int option) -> the option's Area.Action; 交谈 answers a
 *              text window (0x80020001) and its text (0x80100009)
 *   0x0004001E duel (long player)                  -> 0x80020004 the other player's answer
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class WorldArea implements Area {
    /** The start map's NPC. */
    static final long NPC_ID = 100L;
    static final String NPC_NAME = "守城老人";
    /** The start map's monster. */
    static final long MOB_ID = 200L;
    static final String MOB_NAME = "野狼";
    /** The request id every option of the NPC's menu sends (with the NPC id and the option's number). */
    static final int NPC_OPTION = 0x00100002;
    /** The talk window's type. */
    static final int TALK_FORM = 0x00100003;

    int mobHp = 60;
    final int mobMaxHp = 60;
    /** The labels of the NPC menu last sent, by option number. */
    private final List<String> shownOptions = new ArrayList<String>();

    public void entered(GameServerStandIn server) throws IOException {
        server.send(0x80040002, spawn(3, NPC_ID, NPC_NAME, server.heroX + 45, server.heroY, 100, 100, 0, new byte[] {0}));
        server.send(0x80040002, spawn(4, MOB_ID, MOB_NAME, server.heroX, server.heroY + 45, mobHp, mobMaxHp, 3, new byte[] {0, 1}));
        Payload tail = new Payload(); // two longs, job, gender, extra type, extra value, extra flag, extra level
        tail.out.writeLong(0L);
        tail.out.writeLong(0L);
        tail.out.writeByte(12);
        tail.out.writeByte(1);
        tail.out.writeByte(0);
        tail.out.writeInt(0);
        tail.out.writeBoolean(false);
        tail.out.writeByte(0);
        server.send(0x80040002, spawn(2, server.playerIds[0], server.playerNames[0], server.heroX - 45, server.heroY, 100, 100, 1, tail.bytes()));
    }

    /** 0x80040002: the common actor header (ActorManager.handlePacket), then the kind's own tail. */
    static byte[] spawn(int kind, long id, String name, int x, int y, int hp, int maxHp, int camp, byte[] tail) throws IOException {
        Payload p = new Payload();
        p.out.writeByte(kind);
        p.out.writeLong(id);
        p.out.writeUTF(name);
        p.out.writeUTF("");     // title
        p.out.writeByte(1);     // level
        p.out.writeShort(x);
        p.out.writeShort(y);
        p.out.writeShort(0);    // layer
        p.out.writeByte(2);     // speed
        p.out.writeByte(0);     // action
        p.out.writeInt(hp);
        p.out.writeInt(maxHp);
        p.out.writeInt(50);     // mp
        p.out.writeInt(50);     // max mp
        p.out.writeByte(camp);
        p.out.writeLong(0L);
        p.out.writeShort(0);
        p.out.writeShort(0);
        p.out.writeBoolean(true);
        p.out.write(tail);
        return p.bytes();
    }

    public boolean handle(GameServerStandIn server, int cmd, DataInputStream body) throws IOException {
        switch (cmd) {
        case 0x00220001: { // move
            body.readLong();
            body.readByte();
            body.readByte();
            server.heroX = body.readShort();
            server.heroY = body.readShort();
            return true;
        }
        case 0x00100001: { // talk to an NPC: PlayerCharacter sends a long, TaskMenu an int
            long id = body.available() >= 8 ? body.readLong() : body.readInt();
            if (id == NPC_ID) {
                server.send(0x80100002, npcMenu(server));
            } else {
                server.send(0x80100002, new byte[] {0});
            }
            return true;
        }
        case NPC_OPTION: {
            long npc = body.readLong();
            int option = body.readInt();
            if (npc != NPC_ID || option < 0 || option >= shownOptions.size()) {
                server.send(0x80020003, new byte[0]);
                return true;
            }
            String label = shownOptions.get(option);
            if (label.equals("交谈")) {
                talk(server);
            } else {
                server.npcOptions.get(label).run(server);
            }
            return true;
        }
        case 0x0004001E: { // duel with a player of the map
            long target = body.readLong();
            String name = playerName(server, target);
            server.send(0x80020004, box(0, "切磋", name == null ? "对方已不在此地图。" : name + "接受了你的切磋请求，切磋开始！", 0, 0));
            return true;
        }
        default:
            return false;
        }
    }

    static String playerName(GameServerStandIn server, long id) {
        for (int i = 0; i < server.playerIds.length; i++) {
            if (server.playerIds[i] == id) {
                return server.playerNames[i];
            }
        }
        return null;
    }

    /** 0x80100002: byte n, per option UTF label, int id, int option number, byte quest mark. */
    private byte[] npcMenu(GameServerStandIn server) throws IOException {
        shownOptions.clear();
        shownOptions.add("交谈");
        shownOptions.addAll(server.npcOptions.keySet());
        Payload p = new Payload();
        p.out.writeByte(shownOptions.size());
        for (int i = 0; i < shownOptions.size(); i++) {
            String label = shownOptions.get(i);
            Integer mark = server.npcMarks.get(label);
            p.out.writeUTF(label);
            p.out.writeInt(NPC_OPTION);
            p.out.writeInt(i);
            p.out.writeByte(mark == null ? 0 : mark);
        }
        return p.bytes();
    }

    /** 交谈: the NPC's text window, then its text, which tells what the NPC offers now. */
    private void talk(GameServerStandIn server) throws IOException {
        ServerForm form = ServerForm.page(TALK_FORM, NPC_NAME, "", "返回");
        form.add(ServerForm.reader(ServerForm.C, 50, ServerForm.W - 2 * ServerForm.C, 230, true, ServerForm.nb(-1, -1, -1, -1)));
        server.send(0x80020001, form.bytes());
        StringBuilder text = new StringBuilder("少侠，老朽在此守城多年。");
        if (server.npcOptions.isEmpty()) {
            text.append("眼下没有什么可以帮你的。");
        } else {
            text.append("老朽能为你做的有：");
            for (Map.Entry<String, Area.Action> option : server.npcOptions.entrySet()) {
                text.append(option.getKey()).append("、");
            }
            text.setLength(text.length() - 1);
            text.append("。");
        }
        server.send(0x80100009, GameServerStandIn.utf(text.toString()));
    }

    /** 0x80020004 in mode 0: byte box type, byte mode, UTF title, UTF text, UTF extra, int left id, int right id. */
    static byte[] box(int type, String title, String text, int left, int right) throws IOException {
        Payload p = new Payload();
        p.out.writeByte(type);
        p.out.writeByte(0);
        p.out.writeUTF(title);
        p.out.writeUTF(text);
        p.out.writeUTF("");
        p.out.writeInt(left);
        p.out.writeInt(right);
        return p.bytes();
    }
}
