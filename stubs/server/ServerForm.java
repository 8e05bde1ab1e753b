/*
 * Stand-in code, for runs on this machine only: a server-built window (UI packet 0x80020001) being
 * written for the game server stand-in's areas, in the layout UiManager.parseUIPacket reads: int form
 * type, short width, short height, byte widget count, the widgets, then int form id, byte count of
 * filled widgets, (byte index, short client type) per filled widget, then each one's data. The
 * widget layouts are those of tools/make_resources.py (the local forms).
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ServerForm {
    static final int W = 240;
    static final int H = 320;
    static final int C = 16;

    private final int type;
    private final List<byte[]> widgets = new ArrayList<byte[]>();
    private final Payload data = new Payload();
    private int filled;
    private final Payload index = new Payload();

    /** A form of that type (the request id its keys and menus are chosen by). */
    ServerForm(int type) {
        this.type = type;
    }

    /** The frame, the title and the soft-key bar: children 0, 1 and 2. */
    static ServerForm page(int type, String title, String left, String right) throws IOException {
        ServerForm f = new ServerForm(type);
        f.add(border(232, 300));
        f.add(titleBar(16));
        f.add(softbar(296, left, right));
        f.text(1, title);
        return f;
    }

    /** Adds a widget; returns its child index. */
    int add(byte[] widget) {
        widgets.add(widget);
        return widgets.size() - 1;
    }

    /** The text of a TextFrame (title, client type 0) or TextReader (client type 5) child. */
    ServerForm text(int child, String text) throws IOException {
        index.out.writeByte(child);
        index.out.writeShort(widgets.get(child)[0] == 11 ? 5 : 0);
        data.out.writeUTF(text);
        filled++;
        return this;
    }

    byte[] bytes() throws IOException {
        Payload p = new Payload();
        p.out.writeInt(type);
        p.out.writeShort(W);
        p.out.writeShort(H);
        p.out.writeByte(widgets.size());
        for (byte[] w : widgets) {
            p.out.write(w);
        }
        p.out.writeInt(0); // form id
        p.out.writeByte(filled);
        p.out.write(index.bytes());
        p.out.write(data.bytes());
        return p.bytes();
    }

    // ---- widgets, as tools/make_resources.py writes them ----

    static DataOutputStream at(ByteArrayOutputStream b, int kind, int sub, int x, int y) throws IOException {
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(kind);
        if (sub >= 0) {
            d.writeByte(sub);
        }
        d.writeByte(0); // anchor 0: absolute
        d.writeShort(x);
        d.writeShort(y);
        return d;
    }

    static void tail(DataOutputStream d, boolean visited, boolean focused, int[] nb) throws IOException {
        if (visited) {
            for (int n : nb) {
                d.writeByte(n);
            }
            d.writeBoolean(focused);
        }
        d.writeBoolean(false); // isUserData
        d.writeByte(0);        // no menu
    }

    private static final int[] NONE = {-1, -1, -1, -1};

    static byte[] border(int w, int h) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = at(b, 5, 0, 0, 0);
        d.writeShort(w);
        d.writeShort(h);
        tail(d, true, false, NONE);
        return b.toByteArray();
    }

    /** The page tabs (type 7) across the window, under the frame's top; style is both of its values. */
    static byte[] tab(int style) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = at(b, 7, -1, 4, 16);
        d.writeShort(W - 8);
        d.writeByte(style);
        d.writeInt(style);
        d.writeByte(0);
        tail(d, false, false, NONE);
        return b.toByteArray();
    }

    static byte[] titleBar(int y) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = at(b, 0, 0, 8, y);
        d.writeUTF("");
        d.writeShort(W - 16);
        tail(d, false, false, NONE);
        return b.toByteArray();
    }

    static byte[] softbar(int y, String left, String right) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = at(b, 0, 1, 0, y);
        d.writeUTF(left);
        d.writeUTF(right);
        d.writeBoolean(false);
        d.writeShort(W);
        tail(d, false, false, NONE);
        return b.toByteArray();
    }

    /** A TextReader (type 11). */
    static byte[] reader(int x, int y, int w, int h, boolean focused, int[] nb) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = at(b, 11, 0, x, y);
        d.writeShort(w);
        d.writeShort(h);
        d.writeShort(0);
        d.writeUTF("");
        d.writeBoolean(true);
        tail(d, true, focused, nb);
        return b.toByteArray();
    }

    /** A TextItem with a plain action id (type 1 sub 1): selecting it sends the id. */
    static byte[] button(int x, int y, int w, String text, int code, boolean focused, int[] nb) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = at(b, 1, 1, x, y);
        d.writeBoolean(false);
        d.writeBoolean(true);
        d.writeUTF(text);
        d.writeShort(w);
        d.writeInt(code);
        tail(d, true, focused, nb);
        return b.toByteArray();
    }

    /** Type 4 sub 1: a slot (Button), in which the client draws an item's or a skill's icon (none: -1). */
    static byte[] slot(int x, int y, boolean focused, int[] nb) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = at(b, 4, 1, x, y);
        d.writeBoolean(false);
        d.writeShort(-1);
        d.writeBoolean(false);
        tail(d, true, focused, nb);
        return b.toByteArray();
    }

    static int[] nb(int up, int down, int left, int right) {
        return new int[] {up, down, left, right};
    }
}
