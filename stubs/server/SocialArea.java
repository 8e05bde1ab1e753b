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
import java.util.List;

class SocialArea implements Area {
    static final int UI = 0x80020001;

    /** The activities (活动公告): {id, name, text, place "x:y" in server coordinates}. */
    static final Object[][] ACTIVITIES = {
        {1, "每日答题", "每天十二点，在城中答题，答对有奖。", "240:240"},
        {2, "守卫王城", "每晚八点，守卫王城，击退来犯之敌。", "330:150"},
    };

    public boolean handle(GameServerStandIn server, int cmd, DataInputStream body) throws IOException {
        switch (cmd) {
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
            int x = Integer.parseInt(place[0]);
            int y = Integer.parseInt(place[1]);
            server.heroX = x;
            server.heroY = y;
            Payload p = new Payload();
            p.out.writeLong(1L);
            p.out.writeShort(x);
            p.out.writeShort(y);
            server.send(cmd == 0x00110003 ? 0x80040027 : 0x80040007, p.bytes());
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
            this.type = type;
            DataOutputStream w = widgets.out;
            w.writeByte(5); w.writeByte(0); at(0, 0); w.writeShort(232); w.writeShort(300); tail(true, false, -1, -1);
            w.writeByte(0); w.writeByte(0); at(8, 16); w.writeUTF(title); w.writeShort(W - 16); tail(false, false, 0, 0);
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
