/*
 * Stand-in code, for runs on this machine only: the chat area of the game server stand-in.
 *
 *   0x00050001 a chat line: byte kind (0 speak, 1 ask), byte channel, long target id (private
 *              chat), UTF text, int linked item id (-1 none)
 *              -> 0x80050002 the line back in the channel it was said in (the private channel 5
 *                 names the player spoken to, who answers three seconds later; a linked item of the
 *                 bag is coloured by its quality), or a line of channel 系统 (6) when the player
 *                 spoken to is not known or the channel (综合, 系统) takes no lines;
 *                 a line in 世界 also runs in the top ticker (type 7), a line in 附近 also shows as
 *                 the speaker's bubble (type 9, "name;content"); the game master's lines
 *                 "/top! text" and "/sub text" come back three seconds later as the priority ticker
 *                 (type 11) and a bottom subtitle (type 8)
 *   0x00050003 the channel mask of the chat settings (short)
 *              -> 0x80050004 the mask kept, as the client's channel flags
 * Chat packet 0x80050002: byte type, long sender id, UTF line, byte span count, per span short
 * start, short end (inclusive), int colour.
 */
import java.io.DataInputStream;
import java.io.IOException;

class ChatArea implements Area {
    /** Channel names as the chat pages show them (Channels.channelNames). */
    static final String[] CHANNELS = {"综合", "世界", "附近", "队伍", "帮派", "私聊", "系统"};
    /** Quality colours of the items (GameData.qualityColors). */
    static final int[] QUALITY = {0xd5d5d5, 0xfcffde, 0x5bff73, 0x76e7ff, 0xad10a4, 0xffc556};
    static final int NAME_COLOUR = 0x76e7ff;
    static final int TAG_COLOUR = 0xffc556;
    /** The hero's id, as the self record (0x80040001) gives it. */
    static final long HERO_ID = 1L;

    /** The channels whose lines page 综合 shows, as the client last sent them. */
    short channelMask = 4095;

    public boolean handle(GameServerStandIn server, int cmd, DataInputStream body) throws IOException {
        switch (cmd) {
        case 0x00050001: {
            byte kind = body.readByte();
            byte channel = body.readByte();
            long target = body.readLong();
            String text = body.readUTF();
            int itemId = body.readInt();
            System.out.println("   chat kind " + kind + " channel " + channel + " to " + target + " item " + itemId + ": " + text);
            if (text.startsWith("/top! ")) {
                later(server, 11, 0L, text.substring(6), null);
            } else if (text.startsWith("/sub ")) {
                later(server, 8, 0L, text.substring(5), null);
            } else if (channel == 5) {
                String name = null;
                for (int i = 0; i < server.playerIds.length; i++) {
                    if (server.playerIds[i] == target) {
                        name = server.playerNames[i];
                    }
                }
                if (name == null) {
                    system(server, "对方不在线。");
                } else {
                    say(server, channel, "你对" + name + "说：", 2, name.length(), text, itemId);
                    String tag = "[" + CHANNELS[5] + "]";
                    later(server, 5, target, tag + name + "对你说：你说“" + text + "”？",
                            new int[][] {{0, tag.length() - 1, TAG_COLOUR}, {tag.length(), tag.length() + name.length() - 1, NAME_COLOUR}});
                }
            } else if (channel > 0 && channel < 5) {
                String self = server.heroName;
                say(server, channel, self + "：", 0, self.length(), text, itemId);
                if (channel == 1) {
                    line(server, 7, HERO_ID, self + "：" + text, null);
                } else if (channel == 2) {
                    line(server, 9, HERO_ID, self + ";" + text, null);
                }
            } else {
                system(server, "此频道不能发言。");
            }
            return true;
        }
        case 0x00050003: {
            channelMask = body.readShort();
            System.out.println("   channel mask " + Integer.toBinaryString(channelMask));
            Payload p = new Payload();
            p.out.writeShort(channelMask);
            server.send(0x80050004, p.bytes());
            return true;
        }
        default:
            return false;
        }
    }

    /** Sends "[channel]" + head + text, the name in head (from, length) and a linked item's name coloured. */
    private static void say(GameServerStandIn server, byte channel, String head, int from, int length, String text,
            int itemId) throws IOException {
        String tag = "[" + CHANNELS[channel] + "]";
        String line = tag + head + text;
        int[][] spans = {{0, tag.length() - 1, TAG_COLOUR}, {tag.length() + from, tag.length() + from + length - 1, NAME_COLOUR}};
        Bag.Item item = itemId == -1 ? null : server.bag.find(itemId);
        int at = item == null ? -1 : line.indexOf("[" + item.name + "]", tag.length() + head.length());
        if (at >= 0) {
            int[][] more = new int[3][];
            System.arraycopy(spans, 0, more, 0, 2);
            more[2] = new int[] {at, at + item.name.length() + 1, QUALITY[item.color % QUALITY.length]};
            spans = more;
        }
        line(server, channel, HERO_ID, line, spans);
    }

    /** A line of channel 系统. */
    private static void system(GameServerStandIn server, String text) throws IOException {
        line(server, 6, 0L, "[" + CHANNELS[6] + "]" + text, new int[][] {{0, 3, TAG_COLOUR}});
    }

    /**
     * A line sent three seconds later, as the player spoken to takes a while to answer and the
     * game master's announcements go out on the server's next round.
     */
    private static void later(final GameServerStandIn server, final int type, final long sender, final String text,
            final int[][] spans) {
        Thread later = new Thread() {
            public void run() {
                try {
                    Thread.sleep(3000);
                    line(server, type, sender, text, spans);
                } catch (Exception e) {
                    System.out.println("   line not sent: " + e);
                }
            }
        };
        later.setDaemon(true);
        later.start();
    }

    /** 0x80050002: one chat line of that type from the sender, with its colour spans. */
    static void line(GameServerStandIn server, int type, long sender, String text, int[][] spans) throws IOException {
        Payload p = new Payload();
        p.out.writeByte(type);
        p.out.writeLong(sender);
        p.out.writeUTF(text);
        p.out.writeByte(spans == null ? 0 : spans.length);
        for (int i = 0; spans != null && i < spans.length; i++) {
            p.out.writeShort(spans[i][0]);
            p.out.writeShort(spans[i][1]);
            p.out.writeInt(spans[i][2]);
        }
        server.send(0x80050002, p.bytes());
    }

    /** A starting item in the bag, so that a line can link one. */
    public void entered(GameServerStandIn server) throws IOException {
        for (int page = 0; page < Bag.PAGES; page++) {
            for (int slot = 0; slot < Bag.SLOTS; slot++) {
                if (server.bag.pages[page][slot] != null) {
                    return;
                }
            }
        }
        Bag.Item item = server.bag.add(0, "回春丹", 1190001, 5);
        item.color = 2;
        server.send(0x80090001, server.bag.fullPack());
    }
}
