import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * The chat window controller (form -1593835519, seven channel pages shown in sub-state 4). It keeps
 * the draft, opens the native text boxes whose commands come back through SpeakCommandListener
 * (speak in the channel of the page), ChannelChoiceCommandListener (speak with a channel choice) and
 * ExtendedInputCommandListener (ask), sends the chat request, draws the message log of the active
 * channel and handles the keys of the chat window.
 *
 * The chat request is 0x00050001; the server answers every chat line with 0x80050002, which
 * ChatOverlay hands to Channels.dispatch. Body: byte kind (0 speak, 1 ask), byte channel, long
 * target id (private chat, else 0), UTF text, int linked item id (-1 for none).
 */
public final class ChatInput {

    /** The chat request; its answer 0x80050002 carries the chat lines. */
    public static final int REQ_CHAT = 0x00050001;
    /** Longest draft, in characters. */
    public static final int MAX_LENGTH = 30;
    /** The private channel. */
    public static final byte PRIVATE_CHANNEL = 5;
    /** The channels a player can speak in from the channel choice (page 0 shows all channels). */
    private static final byte[] SPEAK_CHANNELS = {1, 2, 3, 4};

    /** The chat window of the current page, or null. */
    public static ChatInput instance;
    /** 1: the text box opens at once on the next key handling (chat hotkey, private chat, after an item was picked). */
    public static byte inputMode;
    /** Frames of the 27 emoticons of /other/emoticon1.png, one row per emoticon. */
    public static byte[][] emoticonFrames;
    /** The emoticon picker is showing instead of the chat page. */
    public static boolean pickerOpen;
    /** Target of the private chat. */
    public static long targetId = -1L;
    public static String targetName;

    static {
        // Each emoticon has one frame, its own index, so drawLine's frameTick modulo always picks
        // that one tile.
        emoticonFrames = new byte[27][];
        for (int i = 0; i < emoticonFrames.length; i++) {
            emoticonFrames[i] = new byte[]{(byte) i};
        }
    }

    /** The draft typed in the text box. */
    public String inputText = "";
    /** The sub-state the text box was opened from; the canvas returns to it when the box closes. */
    public byte parentScreen;
    /** 1: speak box of the page's channel, 2: speak box with a channel choice. */
    public byte boxType;
    /** What closing the item picker leads back to: 0 nothing, 1 the speak box, 2 the ask box. */
    public byte mode;
    /** An item was picked for the draft; the form close hands pendingResult to inputMode. */
    public boolean pendingSend;
    public byte pendingResult;
    /** The page (tab) this window shows. */
    private byte page;
    /** The channel the next line is sent to. */
    private byte channel;
    private int linkedItemId = -1;
    /** Lines scrolled up from the newest message. */
    private int scroll;

    public ChatInput(byte page) {
        this.page = page;
        this.channel = page;
        // Page 0 has no channel of its own, so it opens the box with the channel choice.
        this.boxType = (byte) (page == 0 ? 2 : 1);
        // Making any page other than private forgets the private target, so switching tabs drops
        // it.
        if (page != PRIVATE_CHANNEL) {
            targetId = -1L;
            targetName = null;
        }
    }

    // ---- opening the chat ----

    /** Opens the chat window for a private talk with the player; with openBox the text box opens at once. */
    public static void openChat(long playerId, String name, boolean openBox) {
        inputMode = (byte) (openBox ? 1 : 0);
        // The pages of a tabbed window it is opened from (friends, team) give way to the chat pages.
        GameContext.screen.formStack.removeAllElements();
        Draw.applyPageState((byte) 7, (short) 25, -1593835519, (byte) 0, false);
        if (GameContext.getSubState() != 4) {
            GameContext.setSubState((byte) 4);
        }
        // The page 0 constructor clears the target, so the target must be set after it. The window
        // then speaks in the private channel through the plain speak box.
        instance = new ChatInput((byte) 0);
        instance.channel = PRIVATE_CHANNEL;
        instance.boxType = 1;
        targetId = playerId;
        targetName = name;
        // resetAll leaves no channel current; page 0 is then made the shown one.
        Channels.resetAll();
        Channels.get((byte) 0).activate();
    }

    /** Builds the row menu of the chat contact list (form 327689). */
    public static void open(ActionItem list) {
        list.listener = new MenuBuilder(list);
        list.listener.addItem("私聊", -1593835502);
        list.listener.addItem("查看", 196620);
        list.pending = true;
    }

    /** Runs a command of the contact list menu. */
    public static void handleForm(int commandId, UiForm layout) {
        // Expects the list as child 3 and each row to hold the name at index 0 and a Long id at
        // index 3. An empty list throws here.
        ActionItem list = (ActionItem) layout.getChildren().elementAt(3);
        TableRow row = (TableRow) list.items.elementAt(list.selectedRow);
        long playerId = ((Long) row.getValues().elementAt(3)).longValue();
        switch (commandId) {
        case -1593835502:
            openChat(playerId, (String) row.getValues().elementAt(0), true);
            break;
        case 196620: {
            PlayerListPanel.inspect(playerId);
            PacketWriter msg = new PacketWriter(commandId);
            msg.writeLong(playerId);
            NetworkClient.getInstance().queueMessage(msg);
            GameContext.waitingReply = true;
            break;
        }
        default:
            break;
        }
        list.listener = null;
    }

    // ---- the text boxes ----

    /** Opens the speak box of this page's channel, or the channel choice on page 0. */
    public final void sendChat() {
        if (this.boxType == 2) {
            sendAsk();
            return;
        }
        // The target's name is shown only on the private channel and only when a name is known.
        Form form = new Form(this.channel == PRIVATE_CHANNEL && targetName != null ? "对" + targetName + "说" : "发言");
        // The draft is put back into the box. The length check in handleCommand keeps it within
        // MAX_LENGTH, which TextField requires.
        TextField field = new TextField("内容", this.inputText, MAX_LENGTH, TextField.ANY);
        form.append(field);
        Command[] c = addCommands(form, "发送");
        form.setCommandListener(new SpeakCommandListener(this, c[0], field, c[1], c[2], c[3]));
        // mode tells which box the item picker reopens: 1 here, 2 in sendAnswer.
        this.mode = 1;
        show(form);
    }

    /** Opens the speak box with the channel choice. */
    public final void sendAsk() {
        Form form = new Form("发言");
        ChoiceGroup choice = new ChoiceGroup("频道", ChoiceGroup.EXCLUSIVE);
        int selected = 0;
        for (int i = 0; i < SPEAK_CHANNELS.length; i++) {
            choice.append(Channels.channelNames[SPEAK_CHANNELS[i]], null);
            // When the current channel is not speakable (0 or 5), the first entry stays selected.
            if (SPEAK_CHANNELS[i] == this.channel) {
                selected = i;
            }
        }
        choice.setSelectedIndex(selected, true);
        TextField field = new TextField("内容", this.inputText, MAX_LENGTH, TextField.ANY);
        form.append(choice);
        form.append(field);
        Command[] c = addCommands(form, "发送");
        form.setCommandListener(new ChannelChoiceCommandListener(this, c[0], field, choice, c[1], c[2], c[3]));
        this.mode = 1;
        show(form);
    }

    /** Opens the ask box. */
    public final void sendAnswer() {
        Form form = new Form("提问");
        TextField field = new TextField("问题", this.inputText, MAX_LENGTH, TextField.ANY);
        form.append(field);
        Command[] c = addCommands(form, "提问");
        form.setCommandListener(new ExtendedInputCommandListener(this, c[0], field, c[1], c[2], c[3]));
        this.mode = 2;
        show(form);
    }

    /** Adds the commands every text box has; returns them as {submit, emoticon, item, back}. */
    private static Command[] addCommands(Form form, String submitLabel) {
        // Order matters: the listeners take these positionally as submit, emoticon, item, back.
        Command[] commands = {new Command(submitLabel, Command.OK, 1), new Command("表情", Command.SCREEN, 2),
                new Command("物品", Command.SCREEN, 3), new Command("返回", Command.BACK, 4)};
        for (int i = 0; i < commands.length; i++) {
            form.addCommand(commands[i]);
        }
        return commands;
    }

    private void show(Form form) {
        // Recorded before the form replaces the canvas, so the close commands can return to this
        // sub-state.
        this.parentScreen = GameContext.getSubState();
        GameContext.midlet.display.setCurrent(form);
    }

    /** Sends a line typed in one of the boxes. */
    static void sendInput(ChatInput owner, String text) {
        // Nothing is sent and the draft's link and mode are kept, so the box can be used again.
        if (owner.channel == PRIVATE_CHANNEL && targetId == -1L) {
            MessageBox.showAlert("请先选择私聊对象！");
            return;
        }
        PacketWriter msg = new PacketWriter(REQ_CHAT);
        // Kind 1 (ask) is sent only from the ask box (mode 2).
        msg.writeByte((byte) (owner.mode == 2 ? 1 : 0));
        msg.writeByte(owner.channel);
        msg.writeLong(owner.channel == PRIVATE_CHANNEL ? targetId : 0L);
        msg.writeString(text);
        msg.writeInt(owner.linkedItemId);
        NetworkClient.getInstance().queueMessage(msg);
        // Reset only after queueing, so a later line carries no stale item link and the log jumps
        // back to the newest line.
        owner.linkedItemId = -1;
        owner.mode = 0;
        owner.scroll = 0;
    }

    /** Takes the channel picked in the channel choice. */
    static void commitSelection(ChatInput owner, int choiceIndex) {
        // An index outside the choice (for example, -1 with nothing selected) keeps the previous
        // channel.
        if (choiceIndex >= 0 && choiceIndex < SPEAK_CHANNELS.length) {
            owner.channel = SPEAK_CHANNELS[choiceIndex];
        }
    }

    // ---- the item picker (form -218103807) ----

    /** "选择物品": links the picked item into the draft and closes the picker. */
    public final void handleCommand(int commandId, FocusableWidget owner) {
        if (commandId == -218103806 && owner instanceof ItemGrid) {
            ItemGrid grid = (ItemGrid) owner;
            int id = grid.itemIds[grid.currentPage][grid.cursor];
            String name = grid.itemNames[grid.currentPage][grid.cursor];
            String link = "[" + name + "]";
            // For example, a 25-character draft plus "[剑]" (3 characters) makes 28 and fits; a
            // 4-character name gives 31 and is refused. A later link replaces the item id, but
            // both texts stay in the draft.
            if (this.inputText.length() + link.length() > MAX_LENGTH) {
                MessageBox.showAlert("您输入的聊天字数已达上限！");
            } else {
                this.inputText = this.inputText + link;
                this.linkedItemId = id;
                this.pendingSend = true;
                this.pendingResult = 1;
            }
        }
        // Runs whether or not an item was linked, so the picker always closes here.
        owner.listener = null;
        GameContext.screen.currentForm.popForm();
    }

    /**
     * The item picker closed: the chat window comes back from the navigation history, where
     * MenuBuilder.pushForm put it when the picker opened, and the speak box opens again from the
     * draft on the next key handling.
     */
    public final void open() {
        inputMode = 1;
    }

    /** The item picker closed and no box was open: the draft and the link are dropped. */
    public final void clear() {
        this.inputText = "";
        this.linkedItemId = -1;
        this.mode = 0;
    }

    /** The item picker closed: as open(), the ask box opens again from the draft. */
    public final void close() {
        inputMode = 1;
    }

    // ---- the chat window ----

    /** Keys of the chat page: up/down scroll the log, left/right switch the page, fire or the left soft key open the text box, the right soft key closes the window. */
    public final void handleInput() {
        // Consumed once: the box opens on this call and the keys are read from the next one. Mode
        // 2 reopens the ask box, anything else the speak box.
        if (inputMode == 1) {
            inputMode = 0;
            if (this.mode == 2) {
                sendAnswer();
            } else {
                sendChat();
            }
            return;
        }
        Channels current = Channels.get(this.page);
        if (GameContext.isKeyPressed(4096)) {
            // Stops one line short of the total, so at least one line stays visible.
            if (this.scroll < current.lineCount() - 1) {
                this.scroll++;
            }
        } else if (GameContext.isKeyPressed(8192)) {
            if (this.scroll > 0) {
                this.scroll--;
            }
        } else if (GameContext.isKeyPressed(16384) || GameContext.isKeyPressed(32768)
                || GameContext.isKeyPressed(1024) || GameContext.isKeyPressed(2048)) {
            // Left and right switch the page as * and # do in the other tabbed windows: the tab
            // bar (child 1) makes the ChatInput of the new page.
            GameContext.pressKey(GameContext.isKeyPressed(16384) ? 1024 : GameContext.isKeyPressed(32768) ? 2048 : 0);
            ((Button2) GameContext.screen.currentForm.getChildren().elementAt(1)).onEnter();
        } else if (GameContext.isKeyPressed(65536) || GameContext.isKeyPressed(131072)) {
            sendChat();
        } else if (GameContext.isKeyPressed(262144)) {
            if (GameContext.screen.currentForm != null) {
                GameContext.screen.currentForm.popForm();
            }
        }
    }

    /** Draws the log of the page's channel, newest line at the bottom of the message area (child 4). */
    public final void paint(Graphics g) {
        UiForm form = GameContext.screen.currentForm;
        if (form == null || form.getChildren().size() <= 4) {
            return;
        }
        FocusableWidget area = (FocusableWidget) form.getChildren().elementAt(4);
        // For example, with an area 60 pixels high and 13-pixel lines, (60 - 4) / 13 gives 4 rows.
        // The 4 pixels are a 2-pixel margin above and below.
        int lineHeight = GameContext.useBitmapFont ? 13 : GameContext.fontHeight + 1;
        int rows = (area.height - 4) / lineHeight;
        if (rows <= 0) {
            return;
        }
        Vector lines = new Vector();
        Vector colors = new Vector();
        Vector messages = Channels.get(this.page).messages;
        for (int i = 0; i < messages.size(); i++) {
            WrappedText text = (WrappedText) messages.elementAt(i);
            for (int j = 0; j < text.lineCount; j++) {
                lines.addElement(text.parts[j]);
                colors.addElement(new Integer(text.offset));
            }
        }
        int last = lines.size() - 1 - this.scroll;
        int first = last - rows + 1;
        if (first < 0) {
            first = 0;
        }
        // Keeps long lines inside the message area; the full-screen clip is restored afterwards.
        g.setClip(area.posX, area.posY, area.width, area.height);
        int y = area.posY + 2;
        for (int i = first; i <= last; i++) {
            drawLine(g, (String) lines.elementAt(i), ((Integer) colors.elementAt(i)).intValue(), area.posX + 4, y);
            y += lineHeight;
        }
        g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
    }

    /** Draws one line; "#1".."#27" are drawn as emoticons. */
    private static void drawLine(Graphics g, String line, int color, int x, int y) {
        int length = line.length();
        for (int n = 0; n < length; n++) {
            char c = line.charAt(n);
            int emoticon = -1;
            int skip = 0;
            // The two-digit forms #10..#27 are tried first. "#12" is emoticon index 11, while
            // "#28" is emoticon 2 followed by '8', and "#0" stays text.
            if (c == '#' && n < length - 2 && (line.charAt(n + 1) == '1' && line.charAt(n + 2) >= '0' && line.charAt(n + 2) <= '9'
                    || line.charAt(n + 1) == '2' && line.charAt(n + 2) >= '0' && line.charAt(n + 2) <= '7')) {
                emoticon = (line.charAt(n + 1) - '0') * 10 + (line.charAt(n + 2) - '0') - 1;
                skip = 2;
            } else if (c == '#' && n < length - 1 && line.charAt(n + 1) >= '1' && line.charAt(n + 1) <= '9') {
                emoticon = line.charAt(n + 1) - '1';
                skip = 1;
            }
            // Without the sprite, n is not advanced, so '#' and its digits are drawn as ordinary
            // characters.
            if (emoticon >= 0 && ChatOverlay.emoticonSprite != null) {
                byte[] frames = emoticonFrames[emoticon];
                ChatOverlay.emoticonSprite.drawTile(g, x, y, frames[GameContext.frameTick % frames.length]);
                x += ChatOverlay.emoticonSprite.tileWidth;
                n += skip;
            } else if (GameContext.useBitmapFont) {
                Draw.drawSmallText(g, String.valueOf(c), x, y, color);
                x += TextMetrics.charWidth(c, 12);
            } else {
                g.setColor(color);
                g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
                x += GameContext.font.charWidth(c);
            }
        }
    }
}
