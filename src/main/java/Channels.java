import java.util.Vector;

/**
 * The chat channels: one message log per page of the chat window. Channel 0 gathers the lines of
 * the channels whose bit is set in ChatOverlay.channelFlags, channel 5 is the private talk and
 * channel 6 the system notices.
 *
 * Chat line packet 0x80050002: byte type, long sender id (0 for none), UTF line, byte span count,
 * then per span short start, short end (inclusive), int colour. Types 0..6 are channels, 7 and 11
 * the top ticker (normal, priority), 8 the bottom subtitles, any other type the bubble
 * ("name;content").
 */
public final class Channels {

    /** Titles of the seven chat pages. */
    public static String[] channelNames = {"综合", "世界", "附近", "队伍", "帮派", "私聊", "系统"};
    /** Text colour of each channel's log. */
    public static int[] channelColors = {0xFFFFFF, 0xFFE08A, 0xFFFFFF, 0x8AE0FF, 0x9CFF8A, 0xFF9CE0, 0xFF6A4A};
    /** Colour of each message type in the overlay (types 0..11). */
    public static int[] textColors = {0xFFFFFF, 0xFFE08A, 0xFFFFFF, 0x8AE0FF, 0x9CFF8A, 0xFF9CE0, 0xFF6A4A,
            0xFFFFFF, 0xE0CC82, 0xFFFFFF, 0xFFFFFF, 0xFFD200};
    /** Lines kept per channel. */
    private static final int MAX_MESSAGES = 30;

    /**
     * Index is the channel byte. get() with an id outside 0..6 throws, which is why dispatch
     * checks the type first.
     */
    private static Channels[] channels = new Channels[7];
    /** The channel shown by the chat window. */
    public static Channels current;

    final byte id;
    /** The messages, oldest first (WrappedText). */
    Vector messages = new Vector();
    /** A line arrived while another channel was shown. */
    boolean unread;

    private Channels(byte id) {
        this.id = id;
    }

    public static Channels get(byte id) {
        if (channels[id] == null) {
            channels[id] = new Channels(id);
        }
        return channels[id];
    }

    /** Clears the view state of all channels (their selection and unread marks); the logs stay. */
    public static void resetAll() {
        for (int i = 0; i < channels.length; i++) {
            if (channels[i] != null) {
                channels[i].unread = false;
                for (int j = 0; j < channels[i].messages.size(); j++) {
                    ((WrappedText) channels[i].messages.elementAt(j)).reset();
                }
            }
        }
        current = null;
    }

    /** Makes this the channel shown by the chat window. */
    public void activate() {
        current = this;
        this.unread = false;
    }

    /** Appends a line of message type {@code type}; the oldest line goes past MAX_MESSAGES. */
    public void addMessage(WrappedText text, boolean fromSelf, byte type) {
        // An offset of 0 counts as "no colour yet", so a line coloured exactly 0x000000 gets the
        // channel colour instead.
        if (text.offset == 0) {
            text.offset = channelColors[type];
        }
        this.messages.addElement(text);
        // The 31st line drops the oldest, so each log holds at most 30.
        if (this.messages.size() > MAX_MESSAGES) {
            this.messages.removeElementAt(0);
        }
        // A channel is marked unread only when it is not the one shown and the line is someone
        // else's.
        if (current != this && !fromSelf) {
            this.unread = true;
        }
    }

    /** Number of wrapped lines in the log. */
    public int lineCount() {
        int n = 0;
        for (int i = 0; i < this.messages.size(); i++) {
            n += ((WrappedText) this.messages.elementAt(i)).lineCount;
        }
        return n;
    }

    /** True when the lines of the channel are also shown in channel 0. */
    public static boolean isEnabled(byte channel) {
        if (channel <= 0) {
            return true;
        }
        // Channel n uses bit n-1. For example, channelFlags 0b0101 mirrors channels 1 and 3 into
        // channel 0.
        return (ChatOverlay.channelFlags >> (channel - 1) & 1) != 0;
    }

    /** Handles chat line packet 0x80050002. */
    public static void dispatch(ByteStream packet) {
        byte type = packet.readByte();
        long senderId = packet.readLong();
        String text = packet.readUTF2();
        byte count = packet.readByte();
        // count is a signed byte, so at most 127 spans can be read.
        ColorSpan[] spans = new ColorSpan[count];
        for (int i = 0; i < count; i++) {
            short start = packet.readShort();
            short end = packet.readShort();
            spans[i] = new ColorSpan(start, end, packet.readInt());
        }
        if (senderId != 0L && text.indexOf('#') >= 0) {
            ChatOverlay.targetId = senderId;
        }
        switch (type) {
        case 7:
        case 11:
            ChatOverlay.addTop(text, type);
            return;
        case 8:
            ChatOverlay.addScrollText(text, spans);
            return;
        default:
            // Other types become a bubble only when the line holds ';'; otherwise they are
            // dropped.
            if (type < 0 || type >= channels.length) {
                if (text.indexOf(';') >= 0) {
                    ChatOverlay.addBubble(text);
                }
                return;
            }
            break;
        }
        // A sender id of 0 is never counted as the player's own line.
        boolean fromSelf = senderId != 0L && senderId == PlayerCharacter.getInstance().getTag();
        WrappedText wrapped = new WrappedText();
        wrapped.setText(text);
        wrapped.offset = channelColors[type];
        get(type).addMessage(wrapped, fromSelf, type);
        // The same WrappedText object goes into both logs, so resetting it in one resets it in the
        // other.
        if (type != 0 && isEnabled(type)) {
            get((byte) 0).addMessage(wrapped, fromSelf, type);
        }
        // The overlay is skipped while the chat window (sub-state 4) shows the log itself.
        if (GameContext.getSubState() != 4) {
            ChatOverlay.addMessage(type, text, spans);
        }
    }
}
