/*
 * Runs the in-game screen: update() handles keys and per-frame logic, and paint() draws the map,
 * HUD, minimap, overlays and the loading screen. Both methods switch first on
 * GameContext.getState(). State 0 draws the map and HUD, state 1 shows a full-screen form, and
 * state 2 shows map loading. In state 0 the sub-state then decides which overlay takes input and
 * drawing. Much of the shared data lives in static fields read by other classes, such as the skill
 * panels, marker path, countdown and notice queue. Loading ends inside paint(), which moves the
 * context back to state 0 once the map is ready. The intro crawl in sub-state 6 hands control back
 * to the previous sub-state when its closing bars have finished.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Paintable through update() and paint(). An instance keeps the per-frame counters for
 * the quality flash, the minimap blink and pulse, and the intro's done flag, bar height and
 * wrapped lines. Most other shared state is static, so it survives when a new GameScene replaces
 * an old one.
 */
public class GameScene
    implements Paintable {

    /**
     * Labels drawn for GameContext.qualityLevel 0, 1 and 2. The index comes straight from
     * qualityLevel, and the quality key in update() keeps that value within 0..2.
     */
    private static String[] qualityNames = new String[]{
        "\u9ad8\u753b\u8d28", "\u4e2d\u753b\u8d28",
        "\u4f4e\u753b\u8d28"};
    /**
     * Counts down by one for every 60 seconds that pass in update(). While it is above zero,
     * paint() draws it with an icon beside the clock.
     */
    public static short timedCount = 0;
    /**
     * Start, in milliseconds, of the current 60-second step of timedCount. update() restarts it
     * after each decrement and sets it to 0 once the count reaches 0.
     */
    public static long timedStart = 0L;
    /**
     * Image index in EffectLoader's table for the player portrait. It is selected by tier, which
     * is the job's base (1, 3 or 5) plus gender. With gender 0 or 1 the tier stays within 1..6, so
     * entry 0 is not reached by that path. Example: base 3 with gender 1 gives tier 4, which gives
     * image 160.
     */
    public static final short[] tierOffsets = new short[]{
        0, 0, 78, 129, 160, 187, 243};
    /**
     * Counts paints since the quality key was pressed. The label is taken down when this count
     * passes 15.
     */
    private int flashFrames;
    /**
     * Set by the quality key in update(). paint() clears it after the quality label has been drawn
     * for 16 frames.
     */
    private static boolean flashActive = false;
    /**
     * When this is set, the next paint draws an outline around the whole screen and clears the
     * flag, so each set lasts exactly one frame.
     */
    public static boolean redFlash = false;
    /**
     * Skill bar slots. Entries 0-3 plus entry 8 form the first page, and entries 4-7 plus entry 9
     * form the second; toggleCount picks the page. Null entries are skipped when drawing.
     */
    public static SkillSlot[] panels = new SkillSlot[10];
    /**
     * Shared menu screen, created by the first constructor call when it is still null. In
     * sub-state 2, keys and drawing go to it.
     */
    public static ChatScreen menu;
    /**
     * Six static slots that every constructor call refills from Draw.randomInt(20, 600), so
     * creating a new GameScene reseeds them.
     */
    private static short[] timers = new short[6];
    /**
     * Companion slots to timers, refilled by each constructor call from Draw.randomInt(30, 360).
     */
    private static short[] intervals = new short[6];
    /**
     * Tile window around the camera, recomputed on every paint in state 0. It covers the screen's
     * tiles plus viewMargin on every side. The window fixes the minimap box size and decides which
     * NPC zones get a blip.
     */
    private short viewMinY;
    private short viewMinX;
    private short viewMaxY;
    private short viewMaxX;
    /**
     * Extra tiles added on each side of the visible screen for the minimap window. With the value
     * 7, the window is 14 tiles wider and 14 tiles taller than the screen.
     */
    private static short viewMargin = 7;
    /**
     * Map image for the minimap. It is positioned as if it holds two pixels per tile, matching the
     * blips. When it is null, the box shows only its fill colour and the blips.
     */
    public static Image minimap;
    /**
     * Frame counter that drives the blink of the player's minimap blip. It wraps back to 1 after
     * passing 10000, so it stays inside the short range.
     */
    private short frameCounter;
    /**
     * Step of the expanding ring on the minimap. Every 40th frameTick resets it to 1, and it then
     * grows by one per paint until it reaches 10, where the ring stops drawing.
     */
    private byte pulseStep;
    public static byte mode = 1;
    public static byte actionCode = 0;
    /**
     * Lets the page key move toggleCount to 1. While this is false, that key keeps the skill bar
     * on its first page.
     */
    public static boolean toggleEnabled;
    /** The auto-attack option of the settings form (record "autoAttack": option 0 is on). */
    public static boolean autoAttack;
    /**
     * Skill bar page: 0 draws panels 0-3 and 8, and any other value draws panels 4-7 and 9. The
     * page key itself only ever writes 0 or 1.
     */
    public static byte toggleCount = 0;
    /**
     * While this is set, paint() shows countdownSeconds minus the whole seconds since
     * countdownStart, as minutes and seconds under the minimap. It stops drawing once that value
     * goes negative, but the flag is not cleared here.
     */
    public static boolean countdownActive = false;
    public static long countdownStart = 0L;
    public static int countdownSeconds = 0;
    /**
     * Queue of ListPanel notices, shown one at a time from the head. When a new activeBanner
     * starts, the queue is emptied.
     */
    public static Vector pendingNotices = new Vector();
    /**
     * Banner shown ahead of the notice queue. While it is non-null, the queue does not advance.
     */
    public static ListPanel activeBanner;
    public static boolean loadingDone = false;
    /**
     * Two-digit buffers for the clock's hours and minutes, refilled on each paint.
     */
    private byte[] leftDigits;
    private byte[] rightDigits;
    /**
     * Top-left corner of the minimap image on screen, x then y, recomputed on each paint. Zone,
     * actor and player blips are all placed relative to it.
     */
    private short[] popupPos;
    /**
     * Time of the last message that sendChat accepted. Further calls within 20 seconds of it are
     * dropped.
     */
    private static long lastBroadcastTime = 0L;
    /**
     * Path markers drawn over the map. markerPositions holds one tile x and y pair per marker, and
     * markerTypes holds a code at the same index that picks the frame and transform. The two
     * arrays must be the same length while the markers are visible.
     */
    public static boolean markersVisible = false;
    public static int[][] markerPositions = new int[0][];
    public static int[] markerTypes = new int[0];
    /**
     * Phase of the moving highlight along the markers, 0..4. It advances once per paint while the
     * markers are visible.
     */
    public static int markerPhase = 0;
    /**
     * When set, the loading screen switches to sub-state 6 as it enters the map, and the intro
     * crawl plays. drawIntro clears the flag when its closing bars are gone.
     */
    public static boolean introActive = false;
    private boolean pendingExit;
    /**
     * Offset of the intro text below the top of the box, in pixels. It starts at 208, the box
     * height, and drops by one each frame, which moves the text upward.
     */
    private static int introScroll = 0;
    /**
     * Becomes true when the crawl runs out or is skipped with key -1. From then on drawIntro draws
     * the closing bars instead of the text.
     */
    private boolean introFinished;
    /**
     * Height of each closing black bar. It starts at half the screen height, so the two bars meet
     * in the middle, and shrinks by an eighth of the screen height each frame.
     */
    private int introBarHeight;
    private String introText;
    /**
     * Wrapped lines of introText. They are built on first use and cleared when the intro ends, so
     * the next run wraps the text again.
     */
    private String[] introLines;

    static {
        short[] table = {1, 9, 17, 15, 45, 51, 62, 74, 68, 67, 67, 9, 84};
    }

    /**
     * Sets up the per-instance buffers and the intro state, with the bars starting at half the
     * screen height. The chat menu is shared by all instances, so it is only created when none
     * exists yet.
     */
    public GameScene() {
        super();
        this.frameCounter = 1;
        this.pulseStep = 0;
        this.pendingExit = false;
        this.introFinished = false;
        this.introBarHeight = GameContext.screenHeight >> 1;
        this.introText = "\uff11\uff10\uff10\u5e74\u524d\u4e00\u65e0\u540d\u6076\u9b54\u4ece\u5929\u800c\u964d\uff0c\u5728\uff11\uff10\u5929\u4e4b\u5185\u706d\u6389\u4e86\u8700\u5c71\u5927\u5c0f\u51e0\u5341\u4e2a\u95e8\u6d3e\uff0c\u903c\u8d70\u9752\u4e91\u72ec\u5360\u8700\u5c71\uff0c\u4e0d\u65ad\u62db\u5175\u4e70\u9a6c\uff0c\u8a93\u8981\u706d\u6389\u795e\u4ed9\u72ec\u5360\u5929\u5730\uff0c\uff11\uff10\uff10\u5e74\u6765\u5929\u5ead\u65e9\u5df2\u7b4b\u75b2\u529b\u5c3d\uff0c\u65e0\u5948\u4e4b\u4e0b\u53ea\u597d\u6682\u4e14\u7b54\u5e94\u8352\u706b\u3001\u900d\u9065\u7684\u6761\u4ef6\u8054\u624b\u5bf9\u654c\uff0c\u5f85\u9664\u6389\u6076\u9b54\u540e\u518d\u4ece\u957f\u8ba1\u8bae\uff0c\u8352\u706b\u7684\u76ee\u6807\u662f\u6076\u9b54\u624b\u4e2d\u7684\u9b54\u5251\uff0c\u800c\u900d\u9065\u76ee\u7684\u5219\u662f\u4e3a\u4e86\u5f97\u5230\u6076\u9b54\u4e4b\u7075\uff0c\u6b64\u65f6\u9752\u4e91\u4e5f\u5df2\u7ecf\u6062\u590d\u4e86\u5143\u6c14\u51c6\u5907\u590d\u4ec7\uff0c\u56db\u52bf\u529b\u805a\u9996\u8700\u5c71\u4e4b\u5dc5\uff0c\u6000\u7740\u4e0d\u540c\u7684\u76ee\u7684\u51c6\u5907\u4e0e\u6076\u9b54\u4e00\u6218\uff0c\u5230\u5e95\u8c01\u53ef\u4ee5\u5982\u613f\u4ee5\u507f\uff0c\u6218\u573a\u5c31\u5728\u8700\u5c71\uff0c\u81ea\u53e4\u6210\u738b\u8d25\u5bc7\uff0c\u8ba9\u6211\u4eec\u6765\u770b\u770b\u8c01\u624d\u662f\u771f\u6b63\u7684\u201c\u8700\u00b7\u65e0\u53cc\u201d\uff01";
        this.introLines = null;
        this.leftDigits = new byte[2];
        this.rightDigits = new byte[2];
        this.popupPos = new short[2];
        if (GameScene.menu == null) {
            GameScene.menu = new ChatScreen();
        }

        // Every constructor call reseeds all six static timer and interval slots with new random
        // values.
        for (byte index = 0; index < GameScene.timers.length; index++) {
            GameScene.timers[index] = (short) Draw.randomInt(20, 600);
            GameScene.intervals[index] = (short) Draw.randomInt(30, 360);
        }

    }

    /**
     * Runs one frame of input and logic. The outer switch follows GameContext.getState(). In state
     * 0, the inner switch on the sub-state decides which overlay takes the keys, and then the
     * world upkeep runs whatever the sub-state is. Queued skill moves are handled last, after any
     * state change made earlier in the same frame.
     */
    public final void update() {
        // A phrase picker waiting on action 1 or 2 takes the input first. resetKeys is then called
        // before the state handlers below run.
        if (PhrasePicker.getInstance().pendingAction == 1 || PhrasePicker.getInstance().pendingAction == 2) {
            PhrasePicker.getInstance().handleInput();
            GameContext.resetKeys();
        }

        switch (GameContext.getState()) {
            case 0: 
                switch (GameContext.getSubState()) {
                    // Sub-state 0 is the plain map view. Every key check here is independent, so
                    // more than one key action can fire in the same frame.
                    case 0: 
                        // With GameData.enabled set, code 268435456 is tested against two
                        // keyFrame-sized areas just above the logo image. The right area opens the
                        // menu, as key 262144 does. The left area calls interactWithTarget, as key
                        // 131072 does.
                        if (GameData.enabled && GameContext.isKeyPressed(268435456)) {
                            if (GameContext.inRect(GameContext.screenWidth - Assets2.getInstance().keyFrame.getWidth() + 1, GameContext.screenHeight - (Assets2.getInstance().logoImage.getHeight() + Assets2.getInstance().keyFrame.getHeight()), Assets2.getInstance().keyFrame.getWidth() - 2, Assets2.getInstance().keyFrame.getHeight())) {
                                GameScene.menu.reset();
                                GameContext.setSubState((byte) 2);
                            } else if (GameContext.inRect(0, GameContext.screenHeight - (Assets2.getInstance().logoImage.getHeight() + Assets2.getInstance().keyFrame.getHeight()), Assets2.getInstance().keyFrame.getWidth() - 2, Assets2.getInstance().keyFrame.getHeight())) {
                                interactWithTarget();
                            }
                        }

                        // Opens chat input. Sub-state 4 sends later frames to the new ChatInput,
                        // and the channels are reset with channel 0 made active.
                        if (GameContext.isKeyPressed(GameContext.keyValues[11])) {
                            ChatInput.inputMode = 1;
                            Draw.applyPageState((byte) 7, (short) 25, -1593835519, (byte) 0, false);
                            if (GameContext.getSubState() != 4) {
                                GameContext.setSubState((byte) 4);
                            }

                            ChatInput.instance = new ChatInput((byte) 0);
                            Channels.resetAll();
                            Channels.get((byte) 0).activate();
                        }

                        // Each of these keys queues a fixed request code with NetworkClient and
                        // sets waitingReply.
                        if (GameContext.isKeyPressed(GameContext.keyValues[24])) {
                            NetworkClient.getInstance().queueRequest(196618);
                            GameContext.waitingReply = true;
                        }

                        if (GameContext.isKeyPressed(GameContext.keyValues[13])) {
                            Draw.applyPageState((byte) 6, (short) 12, -1879048191, (byte) 2, false);
                        }

                        if (GameContext.isKeyPressed(GameContext.keyValues[15])) {
                            NetworkClient.getInstance().queueRequest(917505);
                            GameContext.waitingReply = true;
                        }

                        if (GameContext.isKeyPressed(GameContext.keyValues[14])) {
                            NetworkClient.getInstance().queueRequest(1114120);
                            GameContext.waitingReply = true;
                        }

                        if (GameContext.isKeyPressed(GameContext.keyValues[16])) {
                            NetworkClient.getInstance().queueRequest(196615);
                            GameContext.waitingReply = true;
                        }

                        if (GameContext.isKeyPressed(GameContext.keyValues[17])) {
                            NetworkClient.getInstance().queueRequest(458753);
                            GameContext.waitingReply = true;
                        }

                        // Flips the skill bar page between 0 and 1 while toggleEnabled is set.
                        // With toggleEnabled off, this key returns the bar to page 0.
                        if (GameContext.isKeyPressed(GameContext.keyValues[18])) {
                            if (GameScene.toggleEnabled && GameScene.toggleCount == 0) {
                                GameScene.toggleCount = (byte) (GameScene.toggleCount + 1);
                            } else {
                                GameScene.toggleCount = 0;
                            }
                        }

                        if (GameContext.isKeyPressed(GameContext.keyValues[19])) {
                            NetworkClient.getInstance().queueRequest(1507329);
                            GameContext.waitingReply = true;
                        }

                        if (GameContext.isKeyPressed(GameContext.keyValues[20])) {
                            NetworkClient.getInstance().queueRequest(262157);
                            GameContext.waitingReply = true;
                        }

                        // Fills the settings tabs. Each ChatScreen.sectionIds form is shown and
                        // the first stacked form becomes current. Every form's Button2 children
                        // then get the tab count and titles, and each tab index gets its own setup
                        // below. waitingReply is set at the start and cleared at the end.
                        if (GameContext.isKeyPressed(GameContext.keyValues[23])) {
                            GameContext.waitingReply = true;

                            int index;
                            // The loops below treat formStack index i as settings tab i, matching
                            // settingsTitles[i] and the cases of the switch.
                            for (index = 0; index < ChatScreen.sectionIds.length; index++) {
                                UiManager.getInstance().showUI((short) ChatScreen.sectionIds[index], -1509949439);
                            }

                            // The form at stack index 0 is made current, so the settings open on
                            // the first tab.
                            GameContext.screen.currentForm = (UiForm) GameContext.screen.formStack.elementAt(0);

                            for (index = 0; index < GameContext.screen.formStack.size(); index++) {
                                for (int slot = 0; slot < ((UiForm) GameContext.screen.formStack.elementAt(index)).getChildren().size(); slot++) {
                                    FocusableWidget widget;
                                    if ((widget = (FocusableWidget) ((UiForm) GameContext.screen.formStack.elementAt(index)).getChildren().elementAt(slot)) instanceof Button2) {
                                        // A tab strip shows at most five entries. With 7 forms,
                                        // itemCount is 7 and visibleCount is 5; with 3 forms, both
                                        // are 3.
                                        if (GameContext.screen.formStack.size() > 5) {
                                            ((Button2) widget).itemCount = GameContext.screen.formStack.size();
                                            ((Button2) widget).visibleCount = (byte) 5;
                                        } else {
                                            ((Button2) widget).itemCount = GameContext.screen.formStack.size();
                                            ((Button2) widget).visibleCount = (byte) GameContext.screen.formStack.size();
                                        }

                                        ((Button2) widget).caption = ChatScreen.settingsTitles[index];
                                        ((Button2) widget).items = GameContext.screen.pendingData;
                                    }
                                }

                                // The setup for each tab depends on the order of
                                // ChatScreen.sectionIds, and the child indices used below depend on
                                // each form's layout.
                                switch (index) {
                                    case 0: 
                                        GamePacketHandler.getInstance().layoutButtons(0);
                                        break;
                                    case 1: 
                                        // Channel option i, which is child i + 4, takes bit i of
                                        // channelFlags. Example: flags 0b10110 give options 0, 1,
                                        // 1, 0, 1 for slots 0-4.
                                        for (int slot = 0; slot < 5; slot++) {
                                            ((OptionWidget) ((UiForm) GameContext.screen.formStack.elementAt(index)).getChildren().elementAt(slot + 4)).setSelectedIndex((byte) ((ChatOverlay.channelFlags >> slot) % 2));
                                        }
                                        break;
                                    case 2: 
                                        ChatScreen.applySettings(index);
                                        break;
                                    case 3: 
                                        ChatScreen.openSection(index);
                                        break;
                                    case 4: 
                                        OptionWidget option = 
                                            (OptionWidget) ((UiForm) GameContext.screen.formStack.elementAt(index)).getChildren().elementAt(4);
                                        // The assignment sets GameContext.slaughterFlag as a side
                                        // effect, and its result also picks option 0 for camp 2
                                        // and option 1 for any other camp.
                                        if (GameContext.slaughterFlag = PlayerCharacter.getInstance().faction == 2) {
                                            option.setSelectedIndex((byte) 0);
                                        } else {
                                            option.setSelectedIndex((byte) 1);
                                        }
                                        // On a first run neither record exists yet: option 0 is the default of both.
                                        byte[] showChat = Draw.loadBytes("showChat", 1), font = Draw.loadBytes("font", 1);
                                        ((OptionWidget) ((UiForm) GameContext.screen.formStack.elementAt(index)).getChildren().elementAt(5)).setSelectedIndex(showChat == null ? 0 : showChat[0]);
                                        ((OptionWidget) ((UiForm) GameContext.screen.formStack.elementAt(index)).getChildren().elementAt(6)).setSelectedIndex(font == null ? 0 : font[0]);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            // Each Button2 already holds the old pendingData array as its items.
                            // Assigning a new empty array here changes only the GameContext field,
                            // so those references stay as they are.
                            GameContext.screen.pendingData = new byte[0];
                            GameContext.waitingReply = false;
                        }

                        // Cycles quality through 0, 1, 2 and back to 0, and starts the 16-frame
                        // label flash. It also queues the new level on NetworkClient in a packet
                        // with code 1572873.
                        if (GameContext.isKeyPressed(GameContext.keyValues[12])) {
                            this.flashFrames = 0;
                            GameScene.flashActive = true;
                            if (++GameContext.qualityLevel > 2) {
                                GameContext.qualityLevel = 0;
                            }

                            // At level 2, ActorManager.menuTarget is moved back to the player if
                            // another actor was selected.
                            if (ActorManager.getInstance().menuTarget != 
                                PlayerCharacter.getInstance() && GameContext.qualityLevel == 2) {
                                ActorManager.getInstance().menuTarget = PlayerCharacter.getInstance();
                            }

                            GameContext.setQuality(GameContext.qualityLevel);
                            PacketWriter packet = new PacketWriter(1572873);
                            packet.writeInt(GameContext.qualityLevel);
                            NetworkClient.getInstance().queueMessage(packet);
                        }

                        // This break leaves only the inner sub-state switch. The world upkeep
                        // below still runs, but the menu key check that follows is skipped for
                        // this frame.
                        if (GameContext.isKeyPressed(131072)) {
                            interactWithTarget();
                            break;
                        }

                        // Opens the shared menu from the map view. The sub-state test skips it if
                        // an earlier key this frame has already moved away from sub-state 0, for
                        // example the chat key moving to sub-state 4.
                        if (GameContext.isKeyPressed(262144) && GameContext.getSubState() == 0 && 
                            GameScene.menu != null) {
                            GameScene.menu.reset();
                            GameContext.setSubState((byte) 2);
                        }
                        break;
                    // Sub-state 1 is a form overlay. The current form gets onEnter unless the
                    // phrase picker is waiting on action 1 or 2, in which case the picker takes
                    // the input instead.
                    case 1: 
                        if (PhrasePicker.getInstance().pendingAction != 1 && 
                            PhrasePicker.getInstance().pendingAction != 2) {
                            if (GameContext.screen.currentForm != null) {
                                GameContext.screen.currentForm.onEnter();
                            }
                        } else {
                            PhrasePicker.getInstance().handleInput();
                        }

                        GameContext.resetKeys();
                        break;
                    // Sub-state 2 sends all keys to the shared menu.
                    case 2: 
                        GameScene.menu.handleKeys();
                        GameContext.resetKeys();
                        break;
                    // Sub-state 3 is an actor or map menu. For input, a map menu is checked before
                    // the player and NPC menus.
                    case 3: 
                        if (TileMap2D.getInstance().mapMenu != null) {
                            TileMap2D.getInstance().update();
                        } else if (ActorManager.getInstance().playerMenu != null || 
                                        ActorManager.getInstance().npcMenu != null) {
                            ActorManager.getInstance().handleMenu();
                        }

                        GameContext.resetKeys();
                        break;
                    // Sub-state 4 is chat input. A focused item of kind 4 receives onEnter;
                    // otherwise the ChatInput instance, if there is one, handles the keys.
                    case 4: 
                        if (PhrasePicker.getInstance().pendingAction != 1 && 
                            PhrasePicker.getInstance().pendingAction != 2) {
                            if (GameContext.screen.currentForm != null && 
                                GameContext.screen.currentForm.focusedItem != null && 
                                GameContext.screen.currentForm.focusedItem.kind == 4) {
                                GameContext.screen.currentForm.onEnter();
                            } else if (ChatInput.instance != null) {
                                ChatInput.instance.handleInput();
                            }
                        } else {
                            PhrasePicker.getInstance().handleInput();
                        }

                        GameContext.resetKeys();
                        break;
                    case 5: 
                        NewbieGuide.getInstance().update();
                        GameContext.resetKeys();
                        break;
                    // Sub-state 6 is the intro. Any tap on the screen is turned into key -1, and
                    // key -1 skips straight to the closing bars. Keys are only reset while the
                    // crawl is still running.
                    case 6: 
                        if (!this.introFinished) {
                            if (GameData.enabled && GameContext.isKeyPressed(268435456) && GameContext.isPointerIn(0, 0, GameContext.screenWidth, GameContext.screenHeight)) {
                                GameContext.pressKey(-1);
                            }

                            if (GameContext.isKeyPressed(-1)) {
                                this.introFinished = true;
                                this.introBarHeight = GameContext.screenHeight >> 1;
                            }

                            GameContext.resetKeys();
                        }
                        break;
                    default:
                        break;
                }

                // World upkeep runs for every sub-state of state 0, including the menus and the
                // intro.
                ActorManager.getInstance().refresh();
                EffectManager.getInstance().purgeFinished();
                TileMap2D.getInstance().centerCameraOnPlayer();
                // Every 60 seconds the count drops by one and the clock restarts; for example, 3
                // becomes 2 after one minute and reaches 0 after three. At 0, timedStart is set
                // back to 0. If timedStart is still 0 when the count turns positive, the elapsed
                // test passes at once, so the first drop happens on the next update.
                if (GameScene.timedCount == 0) {
                    GameScene.timedStart = 0L;
                } else if (System.currentTimeMillis() - GameScene.timedStart >= 60000L) {
                    if (--GameScene.timedCount == 0) {
                        GameScene.timedStart = 0L;
                    } else {
                        GameScene.timedStart = System.currentTimeMillis();
                    }
                }

                ChatOverlay.getInstance().update();
                GameContext.resetKeys();
                break;
            case 1: 
                // State 1 hands the frame to the current form, which must already be set while in
                // this state.
                GameContext.screen.currentForm.onEnter();
                break;
            case 2: 
                // Loading advances by 20 per frame: 0, 20, 40, 60, 80, 100. Once loadStep reaches
                // 100, paint() either enters the map or holds loadStep at 100.
                if (TileMap2D.getInstance().loadStep <= 80) {
                    TileMap2D.getInstance().loadStep += 20;
                }

                ChatOverlay.getInstance();
                ChatOverlay.updateBubble();
                break;
            default:
                break;
        }

        // Queued moves wait until the map is ready and the player is paused. Each entry is a short
        // array of x, y and a map id.
        if (PlayerCharacter.getInstance().pendingSkills != null && 
            PlayerCharacter.getInstance().pendingSkills.size() > 0 && 
            TileMap2D.getInstance().mapReady && 
            PlayerCharacter.getInstance().paused) {
            short[] skill = 
                (short[]) PlayerCharacter.getInstance().pendingSkills.elementAt(0);
            // Only an entry for the current map is taken. Otherwise the head entry stays in the
            // queue and holds back every entry behind it until that map is loaded.
            if (TileMap2D.getInstance().mapId == skill[2]) {
                // State 106 also makes paint() draw the player's path as dots.
                PlayerCharacter.getInstance().setState((byte) 106);
                PlayerCharacter.getInstance().setDestination(skill[0], skill[1]);
                PlayerCharacter.getInstance().pendingSkills.removeElementAt(0);
                PlayerCharacter.getInstance().sendMoveCmd();
            }
        }

    }

    /**
     * Draws one frame. In state 0, the map and HUD are drawn unless chat input covers the screen;
     * then the sub-state overlay is drawn, and then at most one banner or notice. States 1 and 2
     * draw a form or the loading screen. The picker, chat bubble, ticker, edge flash and codeImage
     * are drawn after the state switch in every state, so they sit on top.
     */
    public final void paint(Graphics graphics) {
        switch (GameContext.getState()) {
            case 0: 
                // In sub-state 4 the map and HUD are not drawn at all; only the chat form is
                // painted below.
                if (GameContext.getSubState() != 4) {
                    TileMap2D.getInstance().paint(graphics);
                    EffectManager.getInstance().drawInactive(graphics);
                    ChatOverlay.drawScrollText(graphics);
                    // The label stays for 16 paints. The count reaches 16 on the sixteenth paint,
                    // which clears the flag but still draws the label that frame. Anchor 17 is
                    // HCENTER|TOP, so the text is centred on x.
                    if (GameScene.flashActive) {
                        this.flashFrames++;
                        if (this.flashFrames > 15) {
                            GameScene.flashActive = false;
                            this.flashFrames = 0;
                        }

                        // Sets the colour to red, 0xFF0000, for the quality label.
                        graphics.setColor(16711680);
                        graphics.drawString(GameScene.qualityNames[GameContext.qualityLevel], 
                                         GameContext.screenWidth >> 1, 40, 17);
                    }

                    // Page state 1 of the mail draft shows the header sprite 5 pixels from the
                    // right edge and 30 pixels above the bottom.
                    switch (MailDraft.getInstance().pageState) {
                        case 1: 
                            Assets.getInstance().headerSprite.drawTile(graphics, 
                                           GameContext.screenWidth - (Assets.getInstance().headerSprite.tileWidth + 5), 
                                           GameContext.screenHeight - (Assets.getInstance().headerSprite.tileHeight + 30), 
                                           0);
                            break;
                        default:
                            break;
                    }

                    ChatOverlay.getInstance().draw(graphics);
                    // In states 103 and 106, each node of the player's path is drawn as a 1x1 dot
                    // at its tile centre, in screen coordinates.
                    if (PlayerCharacter.getInstance().getState() == 103 || 
                        PlayerCharacter.getInstance().getState() == 106) {
                        for (int i = 0; i < PlayerCharacter.getInstance().path.length; i++) {
                            TileMap2D.getInstance();
                            int nodeX = TileMap2D.tileToPixelCenterX((short) PlayerCharacter.getInstance().path[i][0]) - TileMap2D.getInstance().cameraX - 1;
                            TileMap2D.getInstance();
                            Draw.fillRect(graphics, nodeX, TileMap2D.tileToPixelCenterY((short) PlayerCharacter.getInstance().path[i][1]) - TileMap2D.getInstance().cameraY, 1, 1, 16711680);
                        }
                    }

                    // Every fifth marker (i % 5 == 0) takes its frame and transform from its type;
                    // the others use frames 0 and 1. The marker whose i % 5 equals markerPhase is
                    // drawn with the next frame. With markerPhase 2, markers 2, 7, 12 and so on
                    // are lit, and the lit set moves forward one step per paint.
                    if (GameScene.markersVisible && GameScene.markerPositions != null) {
                        for (int i = 0; i < GameScene.markerPositions.length; i++) {
                            if (i % 5 == 0) {
                                int frame = 0;
                                int transform = 0;
                                // Types 0-3 use frame 4 and types 4-7 use frame 2, each with its
                                // own transform. Any other type falls back to frame 0 and
                                // transform 0.
                                switch (GameScene.markerTypes[i]) {
                                    case 0: 
                                        transform = 2;
                                        frame = 4;
                                        break;
                                    case 1: 
                                        transform = 5;
                                        frame = 4;
                                        break;
                                    case 2: 
                                        transform = 0;
                                        frame = 4;
                                        break;
                                    case 3: 
                                        transform = 6;
                                        frame = 4;
                                        break;
                                    case 4: 
                                        transform = 3;
                                        frame = 2;
                                        break;
                                    case 5: 
                                        transform = 5;
                                        frame = 2;
                                        break;
                                    case 6: 
                                        transform = 0;
                                        frame = 2;
                                        break;
                                    case 7: 
                                        transform = 6;
                                        frame = 2;
                                        break;
                                    default: 
                                        break;
                                }

                                if (i % 5 == GameScene.markerPhase % 5) {
                                    Sprite marker = Assets2.getInstance().mailIcon;
                                    TileMap2D.getInstance();
                                    // Each marker is centred on its tile centre and raised 10
                                    // pixels.
                                    int markerX = TileMap2D.tileToPixelCenterX((short) GameScene.markerPositions[i][0]) - TileMap2D.getInstance().cameraX - (Assets2.getInstance().mailIcon.tileWidth >> 1);
                                    TileMap2D.getInstance();
                                    marker.drawTile(graphics, markerX, -10 + TileMap2D.tileToPixelCenterY((short) GameScene.markerPositions[i][1]) - TileMap2D.getInstance().cameraY - (Assets2.getInstance().mailIcon.tileHeight >> 1), frame + 1, transform);
                                } else {
                                    Sprite marker = Assets2.getInstance().mailIcon;
                                    TileMap2D.getInstance();
                                    int markerX = TileMap2D.tileToPixelCenterX((short) GameScene.markerPositions[i][0]) - TileMap2D.getInstance().cameraX - (Assets2.getInstance().mailIcon.tileWidth >> 1);
                                    TileMap2D.getInstance();
                                    marker.drawTile(graphics, markerX, -10 + TileMap2D.tileToPixelCenterY((short) GameScene.markerPositions[i][1]) - TileMap2D.getInstance().cameraY - (Assets2.getInstance().mailIcon.tileHeight >> 1), frame, transform);
                                }
                            } else if (i % 5 == GameScene.markerPhase % 5) {
                                Sprite marker = Assets2.getInstance().mailIcon;
                                TileMap2D.getInstance();
                                int markerX = TileMap2D.tileToPixelCenterX((short) GameScene.markerPositions[i][0]) - TileMap2D.getInstance().cameraX - (Assets2.getInstance().mailIcon.tileWidth >> 1);
                                TileMap2D.getInstance();
                                marker.drawTile(graphics, markerX, -10 + TileMap2D.tileToPixelCenterY((short) GameScene.markerPositions[i][1]) - TileMap2D.getInstance().cameraY - (Assets2.getInstance().mailIcon.tileHeight >> 1), 1);
                            } else {
                                Sprite marker = Assets2.getInstance().mailIcon;
                                TileMap2D.getInstance();
                                int markerX = TileMap2D.tileToPixelCenterX((short) GameScene.markerPositions[i][0]) - TileMap2D.getInstance().cameraX - (Assets2.getInstance().mailIcon.tileWidth >> 1);
                                TileMap2D.getInstance();
                                marker.drawTile(graphics, markerX, -10 + TileMap2D.tileToPixelCenterY((short) GameScene.markerPositions[i][1]) - TileMap2D.getInstance().cameraY - (Assets2.getInstance().mailIcon.tileHeight >> 1), 0);
                            }
                        }

                        // Wraps the phase back to 0 after 4, keeping it in 0..4.
                        if (++GameScene.markerPhase == 5) {
                            GameScene.markerPhase = 0;
                        }
                    }

                    // In player state 6, a progress bar fills over waitDuration: castProgress = 46
                    // * elapsed / waitDuration, raised to at least 1. With waitDuration 2000 and
                    // 1000 ms elapsed, the fill is 23 pixels. From 44 onward a second colour set
                    // is used.
                    if (PlayerCharacter.getInstance().getState() == 6) {
                        if (PlayerCharacter.getInstance().waitMode == 0 && 
                            PlayerCharacter.getInstance().waitDuration > 0 || 
                            PlayerCharacter.getInstance().waitMode == 1) {
                            int castProgress;
                            if ((castProgress = (int) (46 * (System.currentTimeMillis() - PlayerCharacter.getInstance().waitStart) / PlayerCharacter.getInstance().waitDuration)) <= 0) {
                                castProgress = 1;
                            }

                            if (castProgress >= 44) {
                                Draw.fillRect(graphics, (GameContext.screenWidth >> 1) - 25, GameContext.screenHeight - 65, 50, 6, 15392000);
                                Draw.fillRect(graphics, (GameContext.screenWidth >> 1) - 25 + 1, GameContext.screenHeight - 65 + 1, 48, 4, 16776888);
                                Draw.fillRect(graphics, (GameContext.screenWidth >> 1) - 25 + 2, GameContext.screenHeight - 65 + 2, 46, 2, 10223520);
                                Draw.fillRect(graphics, (GameContext.screenWidth >> 1) - 25 + 2, GameContext.screenHeight - 65 + 2, castProgress, 2, 10223520);
                            } else {
                                Draw.fillRect(graphics, (GameContext.screenWidth >> 1) - 25, GameContext.screenHeight - 65, 50, 6, 4013373);
                                Draw.fillRect(graphics, (GameContext.screenWidth >> 1) - 25 + 1, GameContext.screenHeight - 65 + 1, 48, 4, 14333035);
                                Draw.fillRect(graphics, (GameContext.screenWidth >> 1) - 25 + 2, GameContext.screenHeight - 65 + 2, 46, 2, 0);
                                Draw.fillRect(graphics, (GameContext.screenWidth >> 1) - 25 + 2, GameContext.screenHeight - 65 + 2, castProgress, 2, 65418);
                            }
                        }
                    }

                    // Bottom strip: a 23-pixel band ending 7 pixels above the screen bottom, with
                    // a second band from there downward. The keyFrame image sits at each end, and
                    // the tap areas in update() match these positions.
                    Draw.fillRect(graphics, 0, GameContext.screenHeight - 7 - 23, 
                                  GameContext.screenWidth, 23, 4013373);
                    Draw.fillRect(graphics, 0, GameContext.screenHeight - 7, 
                                  GameContext.screenWidth, 23, 1644825);
                    Draw.drawImage2(graphics, Assets2.getInstance().keyFrame, 0, 
                                    GameContext.screenHeight - 7 - 23);
                    Draw.drawImage2(graphics, Assets2.getInstance().keyFrame, 
                                    GameContext.screenWidth - 
                                    Assets2.getInstance().keyFrame.getWidth(), 
                                    GameContext.screenHeight - 7 - 23);
                    // Left soft-key icon. A button image appears when another actor is targeted.
                    // Otherwise the laba sprite is drawn, and while ActorManager.flagged is set it
                    // shows frame 1 on every eighth frameTick. This matches interactWithTarget,
                    // which sends code 65549 when flagged is set and nothing else is targeted.
                    if (ActorManager.getInstance().menuTarget != null && 
                        ActorManager.getInstance().menuTarget != 
                        PlayerCharacter.getInstance()) {
                        Draw.drawImage2(graphics, Assets2.getInstance().buttonImage, 2, 
                                        GameContext.screenHeight - 7 - 23 + 6);
                    } else if (ActorManager.getInstance().flagged) {
                        int chatFrame;
                        if (GameContext.frameTick % 8 != 0) {
                            chatFrame = 0;
                        } else {
                            chatFrame = 1;
                        }

                        Assets2.getInstance().laba.drawTile(graphics, 7, 
                                          GameContext.screenHeight - 7 - 23 + 5, 
                                          chatFrame);
                    } else {
                        Assets2.getInstance().laba.drawTile(graphics, 7, 
                                          GameContext.screenHeight - 7 - 23 + 5, 
                                          0);
                    }

                    Draw.drawImage2(graphics, Assets2.getInstance().highlightImage, 
                                    GameContext.screenWidth - 
                                    Assets2.getInstance().keyFrame.getWidth() + 2, 
                                    GameContext.screenHeight - 7 - 23 + 6);
                    // Slots sit 22 pixels apart from SkillSlot.slotX. The extra panel, 8 or 9,
                    // takes the fifth position at +88.
                    if (GameScene.toggleCount == 0) {
                        for (short slot = 0; slot < 4; slot++) {
                            if (GameScene.panels[slot] != null) {
                                GameScene.panels[slot].drawMain(graphics, (short) (SkillSlot.slotX + slot * 22), SkillSlot.innerBottom);
                            }
                        }

                        if (GameScene.panels[8] != null) {
                            GameScene.panels[8].drawMain(graphics, (short) (SkillSlot.slotX + 88), SkillSlot.innerBottom);
                        }
                    } else {
                        for (short slot = 4; slot < 8; slot++) {
                            if (GameScene.panels[slot] != null) {
                                GameScene.panels[slot].drawMain(graphics, (short) (SkillSlot.slotX + (slot - 4) * 22), SkillSlot.innerBottom);
                            }
                        }

                        if (GameScene.panels[9] != null) {
                            GameScene.panels[9].drawMain(graphics, (short) (SkillSlot.slotX + 88), SkillSlot.innerBottom);
                        }
                    }

                    // guardState is read as a percentage of the inner bar width. On a 240-pixel
                    // screen the width is 220, so a guardState of 50 fills 110 pixels.
                    Draw.drawRect(graphics, 17, GameContext.screenHeight - 6, 
                                  GameContext.screenWidth - 18, 5, 5526355);
                    Draw.fillRect(graphics, 18, GameContext.screenHeight - 5, 
                                  PlayerCharacter.getInstance().guardState * 
                                  (GameContext.screenWidth - 18 - 2) / 100, 2, 
                                  16776960);
                    Draw.fillRect(graphics, 18, GameContext.screenHeight - 3, 
                                  PlayerCharacter.getInstance().guardState * 
                                  (GameContext.screenWidth - 18 - 2) / 100, 1, 
                                  16762368);
                    Draw.drawImage2(graphics, Assets2.getInstance().logoImage, 0, 
                                    GameContext.screenHeight - 
                                    Assets2.getInstance().logoImage.getHeight());
                    // The HP bar is 52 pixels wide; for example, hp 300 of 1000 gives 15. The
                    // black fill first clears the whole track.
                    short hpWidth = 
                            (short) (PlayerCharacter.getInstance().hp * 52 / 
                                    PlayerCharacter.getInstance().maxHp);
                    Draw.fillRect(graphics, 36, 14, 52, 7, 0);
                    // paused2 draws a light fill lastFrame pixels past the HP value. The flag is
                    // cleared right after drawing, so the trail shows for a single frame.
                    if (PlayerCharacter.getInstance().paused2) {
                        Draw.fillRect(graphics, 36, 14, hpWidth + 
                                      PlayerCharacter.getInstance().lastFrame, 
                                      7, 16774359);
                        PlayerCharacter.getInstance().paused2 = false;
                    }

                    // While frozen is set, the HP fill is left out, so only the black track and
                    // any trail show.
                    if (!PlayerCharacter.getInstance().frozen) {
                        Draw.fillRect(graphics, 36, 14, hpWidth, 7, 
                                      14745621);
                        Draw.fillRect(graphics, 36, 14, hpWidth, 3, 
                                      16737327);
                    }

                    // The MP bar is 32 pixels wide: (mp << 5) / maxMp, so mp 500 of 1000 gives 16.
                    short mpWidth = 
                            (short) ((PlayerCharacter.getInstance().mp << 5) / 
                                    ((Actor2) PlayerCharacter.getInstance()).maxMp);
                    Draw.fillRect(graphics, 47, 24, 32, 5, 0);
                    Draw.fillRect(graphics, 47, 24, mpWidth, 5, 39151);
                    Draw.fillRect(graphics, 47, 24, mpWidth, 2, 57087);
                    Draw.drawImage2(graphics, Assets2.getInstance().fontImage, 6, 3);
                    Draw.drawDigitsLeft(graphics, 49, 4, 
                                        Draw.toDigitBytes((long) ((Actor2) PlayerCharacter.getInstance()).level), 
                                        Assets.getInstance().digitFont);
                    // The job picks the portrait tier base and the class icon frame. Jobs 1-6 map
                    // to frames 0-5, and jobs 11-13 map to frames 7-9. Frame 6 is used for group-3
                    // targets further down. Any other job keeps base 1 and frame 0.
                    int tierBase = 1;
                    int classFrame = 0;
                    switch (PlayerCharacter.getInstance().job) {
                        case 1: 
                            tierBase = 1;
                            classFrame = 0;
                            break;
                        case 2: 
                            tierBase = 1;
                            classFrame = 1;
                            break;
                        case 3: 
                            tierBase = 3;
                            classFrame = 2;
                            break;
                        case 4: 
                            tierBase = 3;
                            classFrame = 3;
                            break;
                        case 5: 
                            tierBase = 5;
                            classFrame = 4;
                            break;
                        case 6: 
                            tierBase = 5;
                            classFrame = 5;
                            break;
                        case 11: 
                            tierBase = 1;
                            classFrame = 7;
                            break;
                        case 12: 
                            tierBase = 3;
                            classFrame = 8;
                            break;
                        case 13: 
                            tierBase = 5;
                            classFrame = 9;
                            break;
                        default:
                            break;
                    }

                    // Example: job 5 with gender 0 gives tier 5, which selects image 187 from
                    // EffectLoader.
                    byte tier = (byte) (tierBase + 
                                PlayerCharacter.getInstance().gender);
                    Draw.drawImageTransformed(graphics, EffectLoader.getInstance().images[GameScene.tierOffsets[tier]], 
                                                 20, 19, 0, 3);
                    Assets2.getInstance().coinIcon.drawTile(graphics, 29, 21, classFrame);
                    // Player mode 2 puts tileImage over the portrait, the same marker drawn for
                    // team members whose teamFlags value is 2.
                    if (PlayerCharacter.getInstance().mode == 2) {
                        Draw.drawImage2(graphics, Assets2.getInstance().tileImage, 21, 3);
                    }

                    // Buff icons run in rows of five, 11 pixels apart from x 41. At index 5, x
                    // starts over, and buff / 5 moves y down 11 pixels. Empty entries take no
                    // space, so icons are packed to the left. Each icon's frame is the buff value
                    // minus 1.
                    byte buffX = 0;
                    for (byte buff = 0; buff < PlayerCharacter.getInstance().buffer.length; 
                         buff++) {
                        if (buff == 5) {
                            buffX = 0;
                        }

                        if (PlayerCharacter.getInstance().buffer[buff] != 0) {
                            Assets.getInstance().sliderSprite.drawTile(graphics, buffX + 41, 
                                           33 + buff / 5 * 11, 
                                           PlayerCharacter.getInstance().buffer[buff] - 
                                           1);
                            buffX += 11;
                        }
                    }

                    // Faction 2 uses palette entry 0 for the name, and any other faction uses
                    // entry 3.
                    int nameColor = Actor2.colorPalette[3];
                    if (PlayerCharacter.getInstance().faction == 2) {
                        nameColor = Actor2.colorPalette[0];
                    }

                    // The player's own name is drawn only when the player is the selected target.
                    // Each text is drawn twice, first in black one pixel down and right as a
                    // shadow, then in its colour.
                    if (ActorManager.getInstance().menuTarget == 
                        PlayerCharacter.getInstance()) {
                        Draw.drawColorText(graphics, 
                                           PlayerCharacter.getInstance().getName(), 
                                           99, 10, 0);
                        Draw.drawColorText(graphics, 
                                           PlayerCharacter.getInstance().getName(), 
                                           98, 9, nameColor);
                    }

                    // A positive damageValue shows shopIcon frame damageValue - 1, and a negative
                    // one shows helpIcon frame |damageValue| - 1; zero shows nothing.
                    if (PlayerCharacter.getInstance().damageValue > 0) {
                        Assets2.getInstance().shopIcon.drawTile(graphics, 76, 0, 
                                          PlayerCharacter.getInstance().damageValue - 
                                          1);
                    } else if (PlayerCharacter.getInstance().damageValue < 0) {
                        Assets2.getInstance().helpIcon.drawTile(graphics, 76, 0, 
                                          Math.abs(PlayerCharacter.getInstance().damageValue) - 
                                          1);
                    }

                    // Target panel for actors in groups 2 and 3. The HP bar is 21 pixels and the
                    // MP bar 23; for example, hp 50 of 200 gives a 5-pixel fill.
                    if (ActorManager.getInstance().menuTarget != null && 
                        (ActorManager.getInstance().menuTarget.getGroup() == 3 || 
                         ActorManager.getInstance().menuTarget.getGroup() == 2)) {
                        short targetHp = 
                                (short) (ActorManager.getInstance().menuTarget.hp * 
                                        21 / 
                                        ActorManager.getInstance().menuTarget.maxHp);
                        Draw.fillRect(graphics, 121, 18, 21, 4, 0);
                        Draw.fillRect(graphics, 121, 18, targetHp, 4, 
                                      14745621);
                        short targetMp = 
                                (short) (ActorManager.getInstance().menuTarget.mp * 
                                        23 / 
                                        ((Actor2) ActorManager.getInstance().menuTarget).maxMp);
                        Draw.fillRect(graphics, 115, 25, 23, 2, 0);
                        Draw.fillRect(graphics, 115, 25, targetMp, 2, 40191);
                        Draw.drawImage2(graphics, Assets2.getInstance().cursorImage, 100, 
                                        10);
                        int targetNameColor;
                        if (ActorManager.getInstance().menuTarget.getGroup() == 
                            3) {
                            targetNameColor = Actor2.colorPalette[2];
                        } else {
                            targetNameColor = Actor2.colorPalette[3];
                        }

                        // A target name longer than two characters is shortened to its first two
                        // characters followed by "...".
                        if (ActorManager.getInstance().menuTarget.getName().length() > 
                            2) {
                            Draw.drawColorText(graphics, 
                                               ActorManager.getInstance().menuTarget.getName().substring(0, 
                                                                                                     2) + 
                                               "...", 
                                               153, 13, 0);
                            Draw.drawColorText(graphics, 
                                               ActorManager.getInstance().menuTarget.getName().substring(0, 
                                                                                                     2) + 
                                               "...", 
                                               152, 12, targetNameColor);
                        } else {
                            Draw.drawColorText(graphics, 
                                               ActorManager.getInstance().menuTarget.getName(), 
                                               153, 13, 0);
                            Draw.drawColorText(graphics, 
                                               ActorManager.getInstance().menuTarget.getName(), 
                                               152, 12, targetNameColor);
                        }

                        // Group-3 targets use icon frame 6. Group-2 targets use the same
                        // job-to-frame mapping as the player's own icon.
                        int targetIcon = 0;
                        if (ActorManager.getInstance().menuTarget.getGroup() == 
                            3) {
                            targetIcon = 6;
                        } else if (ActorManager.getInstance().menuTarget.getGroup() == 
                                       2) {
                            switch (ActorManager.getInstance().menuTarget.job) {
                                case 1: 
                                    targetIcon = 0;
                                    break;
                                case 2: 
                                    targetIcon = 1;
                                    break;
                                case 3: 
                                    targetIcon = 2;
                                    break;
                                case 4: 
                                    targetIcon = 3;
                                    break;
                                case 5: 
                                    targetIcon = 4;
                                    break;
                                case 6: 
                                    targetIcon = 5;
                                    break;
                                case 11: 
                                    targetIcon = 7;
                                    break;
                                case 12: 
                                    targetIcon = 8;
                                    break;
                                case 13: 
                                    targetIcon = 9;
                                    break;
                                default:
                                    break;
                            }
                        }

                        Assets2.getInstance().coinIcon.drawTile(graphics, 103, 15, targetIcon);
                        Draw.drawDigitsLeft(graphics, 129, 10, 
                                      Draw.toDigitBytes((long) ActorManager.getInstance().menuTarget.getLevel()), 
                                      Assets.getInstance().digitFont);
                        // For group-2 targets, the actor is cast to ButtonStyle, and visible2 adds
                        // tileImage over the target portrait.
                        if (ActorManager.getInstance().menuTarget.getGroup() == 
                            2 && 
                            ((ButtonStyle) ActorManager.getInstance().menuTarget).visible2) {
                            Draw.drawImage2(graphics, Assets2.getInstance().tileImage, 
                                            100, 10);
                        }
                    }

                    // Team panel, shown while the player's mode is not 0. It scans four team slots
                    // and skips the player's own tag and empty slots with tag 0. row counts only
                    // the members actually drawn, so rows stack 30 pixels apart with no gaps.
                    if (PlayerCharacter.getInstance().mode != 0 && 
                        ActorManager.getInstance().teamIds != null) {
                        int row = 0;
                        for (int member = 0; member < 4; member++) {
                            if (ActorManager.getInstance().teamIds[member] != 
                                PlayerCharacter.getInstance().getTag() && 
                                ActorManager.getInstance().teamIds[member] != 
                                0L) {
                                // teamCamps is read on a 0-10 scale for the 21-pixel HP bar, so 5
                                // gives 10 pixels. teamStates is read the same way for the
                                // 23-pixel MP bar.
                                short memberHp = 
                                        (short) (ActorManager.getInstance().teamCamps[member] * 
                                                21 / 
                                                10);
                                Draw.fillRect(graphics, 27, 
                                              60 + row * 30, 21, 
                                              4, 0);
                                Draw.fillRect(graphics, 27, 
                                              60 + row * 30, 
                                              memberHp, 4, 14745621);
                                short memberMp = 
                                        (short) (ActorManager.getInstance().teamStates[member] * 
                                                23 / 
                                                10);
                                Draw.fillRect(graphics, 21, 
                                              67 + row * 30, 23, 
                                              2, 0);
                                Draw.fillRect(graphics, 21, 
                                              67 + row * 30, 
                                              memberMp, 2, 40191);
                                Draw.drawImage2(graphics, Assets2.getInstance().cursorImage, 6, 
                                                52 + row * 30);
                                if (ActorManager.getInstance().teamNames[member].length() > 
                                    2) {
                                    Draw.drawColorText(graphics, 
                                                       ActorManager.getInstance().teamNames[member].substring(0, 
                                                                                                           2) + 
                                                       "...", 
                                                       59, 
                                                       56 + row * 30 + 1, 
                                                       0);
                                    Draw.drawColorText(graphics, 
                                                       ActorManager.getInstance().teamNames[member].substring(0, 
                                                                                                           2) + 
                                                       "...", 
                                                       58, 
                                                       56 + row * 30, 
                                                       Actor2.colorPalette[5]);
                                } else {
                                    Draw.drawColorText(graphics, 
                                                       ActorManager.getInstance().teamNames[member], 
                                                       59, 
                                                       56 + row * 30 + 1, 
                                                       0);
                                    Draw.drawColorText(graphics, 
                                                       ActorManager.getInstance().teamNames[member], 
                                                       58, 
                                                       56 + row * 30, 
                                                       Actor2.colorPalette[5]);
                                }

                                int memberIcon = 0;
                                switch (ActorManager.getInstance().teamTypes[member]) {
                                    case 1: 
                                        memberIcon = 0;
                                        break;
                                    case 2: 
                                        memberIcon = 1;
                                        break;
                                    case 3: 
                                        memberIcon = 2;
                                        break;
                                    case 4: 
                                        memberIcon = 3;
                                        break;
                                    case 5: 
                                        memberIcon = 4;
                                        break;
                                    case 6: 
                                        memberIcon = 5;
                                        break;
                                    case 11: 
                                        memberIcon = 7;
                                        break;
                                    case 12: 
                                        memberIcon = 8;
                                        break;
                                    case 13: 
                                        memberIcon = 9;
                                        break;
                                    default:
                                        break;
                                }

                                Assets2.getInstance().coinIcon.drawTile(graphics, 9, 
                                                  57 + row * 30, 
                                                  memberIcon);
                                Draw.drawDigitsLeft(graphics, 35, 
                                              52 + row * 30, 
                                              Draw.toDigitBytes((long) ActorManager.getInstance().teamLevels[member]), 
                                              Assets.getInstance().digitFont);
                                if (ActorManager.getInstance().teamFlags[member] == 
                                    2) {
                                    Draw.drawImage2(graphics, 
                                                    Assets2.getInstance().tileImage, 
                                                    6, 
                                                    52 + row * 30);
                                }

                                // Buff dots for a team member whose actor is currently loaded: 4x4
                                // squares 5 pixels apart, five per row, with the second row 4
                                // pixels lower. Each colour comes from Actor2.colorForType.
                                byte dotX = 0;
                                Actor2 memberActor;
                                if ((memberActor = (ButtonStyle) ActorManager.getInstance().findActor(ActorManager.getInstance().teamIds[member])) != null) {
                                    for (byte buffIndex = 0; buffIndex < memberActor.buffer.length; buffIndex++) {
                                        if (buffIndex == 5) {
                                            dotX = 0;
                                        }

                                        if (memberActor.buffer[buffIndex] != 0) {
                                            Draw.fillRect(graphics, dotX + 26, 72 + row * 30 + (buffIndex / 5 << 2), 4, 4, Actor2.colorForType(memberActor.buffer[buffIndex]));
                                            dotX += 5;
                                        }
                                    }
                                }

                                row++;
                            }
                        }
                    }

                    // stepCount is drawn as digits near the player. For directions 1 and 3 the
                    // label goes to the left of the player; otherwise it goes to the right. When
                    // attackState is 1, the panelFrame digits are used for that one frame, 5
                    // pixels higher and with 19-pixel spacing, and attackState is then reset.
                    if (PlayerCharacter.getInstance().stepCount > 0) {
                        byte[] hitDigits = Draw.toDigitBytes((long) PlayerCharacter.getInstance().stepCount);
                        if (PlayerCharacter.getInstance().getDirection() != 1 && PlayerCharacter.getInstance().getDirection() != 3) {
                            short hitX = (short) (((Actor2) PlayerCharacter.getInstance()).pixelX - TileMap2D.getInstance().cameraX + 20 + (hitDigits.length * 12 >> 1));
                            Draw.drawImage2(graphics, Assets2.getInstance().mapImage, hitX + (hitDigits.length * 12 >> 1), ((Actor2) PlayerCharacter.getInstance()).pixelY - TileMap2D.getInstance().cameraY - 55);
                            if (PlayerCharacter.getInstance().attackState == 1) {
                                Draw.drawDigitsLeft(graphics, hitX - (hitDigits.length * 19 >> 1), ((Actor2) PlayerCharacter.getInstance()).pixelY - TileMap2D.getInstance().cameraY - 50 - 5, hitDigits, Assets2.getInstance().panelFrame);
                                PlayerCharacter.getInstance().attackState = 0;
                            } else {
                                Draw.drawDigitsLeft(graphics, hitX - (hitDigits.length * 12 >> 1), ((Actor2) PlayerCharacter.getInstance()).pixelY - TileMap2D.getInstance().cameraY - 50, hitDigits, Assets2.getInstance().titleBar);
                            }
                        } else {
                            Draw.drawImage2(graphics, Assets2.getInstance().mapImage, ((Actor2) PlayerCharacter.getInstance()).pixelX - TileMap2D.getInstance().cameraX - 20 - Assets2.getInstance().mapImage.getWidth(), ((Actor2) PlayerCharacter.getInstance()).pixelY - TileMap2D.getInstance().cameraY - 55);
                            short hitX = (short) (((Actor2) PlayerCharacter.getInstance()).pixelX - TileMap2D.getInstance().cameraX - 20 - Assets2.getInstance().mapImage.getWidth() - (hitDigits.length * 12 >> 1));
                            if (PlayerCharacter.getInstance().attackState == 1) {
                                Draw.drawDigitsLeft(graphics, hitX - (hitDigits.length * 19 >> 1), ((Actor2) PlayerCharacter.getInstance()).pixelY - TileMap2D.getInstance().cameraY - 50 - 5, hitDigits, Assets2.getInstance().panelFrame);
                                PlayerCharacter.getInstance().attackState = 0;
                            } else {
                                Draw.drawDigitsLeft(graphics, hitX - (hitDigits.length * 12 >> 1), ((Actor2) PlayerCharacter.getInstance()).pixelY - TileMap2D.getInstance().cameraY - 50, hitDigits, Assets2.getInstance().titleBar);
                            }
                        }
                    }

                    // After 3 seconds without a new lastMoveTime, the counter is cleared. Because
                    // lastMoveTime is set to 0 here, this test stays true and keeps stepCount at 0
                    // until lastMoveTime is set again.
                    if (System.currentTimeMillis() - PlayerCharacter.getInstance().lastMoveTime > 3000L) {
                        PlayerCharacter.getInstance().lastMoveTime = 0L;
                        PlayerCharacter.getInstance().stepCount = 0;
                    }

                    // Keeps frameCounter within 1..10001 so the short never overflows.
                    if (this.frameCounter > 10000) {
                        this.frameCounter = 1;
                    } else {
                        this.frameCounter = (short) (this.frameCounter + 1);
                    }

                    // Tiles are 16 pixels. Example on a 240x320 screen with the camera at (320,
                    // 480): x spans tiles 13..42 and y spans tiles 23..57.
                    this.viewMinY = (short) (TileMap2D.getInstance().cameraY / 16 - viewMargin);
                    this.viewMinX = (short) (TileMap2D.getInstance().cameraX / 16 - viewMargin);
                    this.viewMaxY = (short) (this.viewMinY + GameContext.screenHeight / 16 + (viewMargin << 1));
                    this.viewMaxX = (short) (this.viewMinX + GameContext.screenWidth / 16 + (viewMargin << 1));
                    // Any exception while drawing the minimap is caught here, so a missing image
                    // or an out-of-range index does not stop the rest of the HUD from drawing.
                    // Without a minimap image the box is placed at its top-left corner.
                    try {
                        // Each tile becomes two pixels. The example window gives a 60x70 box whose
                        // left edge is 240 - 60 - 5 = 175, leaving 5 pixels from the right edge;
                        // the top is at y 5.
                        short mapLeft = (short) (GameContext.screenWidth - (this.viewMaxX - this.viewMinX + 1 << 1) - 5);
                        short mapWidth = (short) (this.viewMaxX - this.viewMinX + 1 << 1);
                        short mapHeight = (short) (this.viewMaxY - this.viewMinY + 1 << 1);
                        TileMap2D.getInstance();
                        short playerTileX = TileMap2D.pixelToTileX(((Actor2) PlayerCharacter.getInstance()).pixelX);
                        TileMap2D.getInstance();
                        short playerTileY = TileMap2D.pixelToTileY(((Actor2) PlayerCharacter.getInstance()).pixelY);
                        // An image narrower than the box, or no image at all, is centred
                        // horizontally in the box.
                        if (minimap == null || minimap.getWidth() < mapWidth) {
                            this.popupPos[0] = (short) (mapWidth - (minimap == null ? mapWidth : minimap.getWidth()) >> 1);
                            this.popupPos[0] += mapLeft;
                        } else {
                            // Otherwise the image scrolls to keep the player in the middle and is
                            // then clamped. Near the left edge it is pinned to mapLeft. Near the
                            // right edge, overflow pushes it back so its right edge meets the box.
                            // Example with the box at 175, width 60 and a 200-pixel image: player
                            // tile 50 gives 105 with no overflow, and tile 95 gives 15 with
                            // overflow 20, which becomes 35.
                            this.popupPos[0] = (short) (mapLeft - ((playerTileX << 1) - (mapWidth >> 1)));
                            if (playerTileX << 1 > mapWidth >> 1) {
                                int overflow;
                                if ((overflow = mapLeft + mapWidth - this.popupPos[0] - minimap.getWidth()) > 0) {
                                    this.popupPos[0] += overflow;
                                }
                            } else {
                                this.popupPos[0] = mapLeft;
                            }
                        }

                        // The vertical position follows the same rules, with the top of the box at
                        // y 5.
                        if (minimap == null || minimap.getHeight() < mapHeight) {
                            this.popupPos[1] = (short) (mapHeight - (minimap == null ? mapHeight : minimap.getHeight()) >> 1);
                            this.popupPos[1] += 5;
                        } else {
                            this.popupPos[1] = (short) (5 - ((playerTileY << 1) - (mapHeight >> 1)));
                            if (playerTileY << 1 > mapHeight >> 1) {
                                int overflow;
                                if ((overflow = mapHeight + 5 - this.popupPos[1] - minimap.getHeight()) > 0) {
                                    this.popupPos[1] += overflow;
                                }
                            } else {
                                this.popupPos[1] = 5;
                            }
                        }

                        // The clip keeps the image, blips and ring inside the box.
                        graphics.setClip(mapLeft, 5, mapWidth, mapHeight);
                        Draw.fillRect(graphics, mapLeft, 5, mapWidth, mapHeight, 733265);
                        if (minimap != null) {
                            Draw.drawImageWithTransform(graphics, minimap, this.popupPos[0], this.popupPos[1], 0);
                        }

                        // Zone blips are drawn first, then actor blips, then the player, so the
                        // player's blip is on top.
                        this.drawZones(graphics, this.popupPos[0], this.popupPos[1]);
                        this.drawSprites(graphics, this.popupPos[0], this.popupPos[1]);
                        // the player's blip blinks between two sizes
                        if (this.frameCounter % 3 == 0) {
                            fillSquare(graphics, this.popupPos[0], this.popupPos[1], playerTileX << 1, playerTileY << 1, 2, 65280);
                        } else {
                            fillSquare(graphics, this.popupPos[0], this.popupPos[1], playerTileX << 1, playerTileY << 1, 3, 65280);
                        }

                        // Every 40th frameTick restarts the ring. Its diameter runs 10, 20 and so
                        // on up to 90 pixels over nine paints, centred on the player's blip.
                        if (GameContext.frameTick % 40 == 0) {
                            this.pulseStep = 1;
                        }

                        if (this.pulseStep >= 1 && this.pulseStep < 10) {
                            graphics.setColor(65280);
                            byte radius = (byte) (10 * this.pulseStep);
                            graphics.drawArc(this.popupPos[0] + (playerTileX << 1) - (radius >> 1), this.popupPos[1] + (playerTileY << 1) - (radius >> 1), radius, radius, 0, 360);
                            this.pulseStep++;
                        }

                        // The clip is reset to the full screen before drawing the frame, corners
                        // and labels, which sit outside the box.
                        graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                        graphics.setColor(16376966);
                        graphics.drawRect(mapLeft - 1, 4, mapWidth + 1, mapHeight + 1);
                        graphics.setColor(5322530);
                        graphics.drawRect(mapLeft - 2, 3, mapWidth + 3, mapHeight + 3);
                        // The same corner tile is drawn at all four corners, with transform codes
                        // 0, 5, 1 and 7.
                        Assets.getInstance().cornerSprite.drawTile(graphics, mapLeft - 5, 0, 0);
                        Assets.getInstance().cornerSprite.drawTile(graphics, mapLeft + mapWidth - (Assets.getInstance().cornerSprite.tileWidth - 5), 0, 0, 5);
                        Assets.getInstance().cornerSprite.drawTile(graphics, mapLeft - 5, mapHeight + 5 - (Assets.getInstance().cornerSprite.tileHeight - 5), 0, 1);
                        Assets.getInstance().cornerSprite.drawTile(graphics, mapLeft + mapWidth - (Assets.getInstance().cornerSprite.tileWidth - 5), mapHeight + 5 - (Assets.getInstance().cornerSprite.tileHeight - 5), 0, 7);
                        // The map name is right-aligned 2 pixels from the screen edge, just below
                        // the box. Text width comes from TextMetrics for the bitmap font and from
                        // the Font otherwise.
                        if (GameContext.useBitmapFont) {
                            short nameX = (short) (GameContext.screenWidth - TextMetrics.stringWidth(TileMap2D.getInstance().mapName, 12) - 2);
                            Draw.drawSmallOutlinedText(graphics, TileMap2D.getInstance().mapName, nameX, mapHeight + 5 + 2, 16776960, 1452898);
                        } else {
                            short nameX = (short) (GameContext.screenWidth - GameContext.font.stringWidth(TileMap2D.getInstance().mapName) - 2);
                            Draw.drawOutlinedText(graphics, TileMap2D.getInstance().mapName, nameX, mapHeight + 5 + 1, 16776960, 1452898);
                        }

                        // Player tile coordinates, shown as (x.y) on the line under the map name.
                        String coordText = "(" + playerTileX + "." + playerTileY + ")";
                        if (GameContext.useBitmapFont) {
                            Draw.drawSmallOutlinedText(graphics, coordText, (short) (GameContext.screenWidth - TextMetrics.textWidth(coordText, 12) - 2), mapHeight + 5 + 1 + GameContext.lineHeight - 3, 16776960, 1452898);
                        } else {
                            Draw.drawOutlinedText(graphics, coordText, (short) (GameContext.screenWidth - GameContext.font.stringWidth(coordText) - 2), mapHeight + 5 + 2 + GameContext.lineHeight - 3, 16776960, 1452898);
                        }

                        // Example: 300 seconds with 75 elapsed leaves 225, drawn as 3 and 45 with
                        // two white dots as a colon. A black box first clears the width of both
                        // numbers.
                        if (GameScene.countdownActive) {
                            long currentTime;
                            int elapsed = (int) (((currentTime = System.currentTimeMillis()) - countdownStart) / 1000L);
                            int remaining;
                            if ((remaining = countdownSeconds - elapsed) >= 0) {
                                short timerX = (short) (GameContext.screenWidth - 30);
                                short timerY = (short) (mapHeight + 5 + 2 + (GameContext.lineHeight << 1) - 3);
                                byte[] minutes = Draw.toDigitBytes((long) (remaining / 60));
                                byte[] seconds = Draw.toDigitBytes((long) (remaining % 60));
                                Draw.fillRect(graphics, timerX, timerY, minutes.length * Assets.getInstance().digitFont.tileWidth + seconds.length * Assets.getInstance().digitFont.tileWidth, 7, 0);
                                Draw.drawDigitsLeft(graphics, timerX, timerY, minutes, Assets.getInstance().digitFont);
                                Draw.drawDigitsLeft(graphics, timerX + minutes.length * Assets.getInstance().digitFont.tileWidth + 1, timerY, seconds, Assets.getInstance().digitFont);
                                Draw.fillRect(graphics, timerX + minutes.length * Assets.getInstance().digitFont.tileWidth, timerY + 2, 1, 1, 16777215);
                                Draw.fillRect(graphics, timerX + minutes.length * Assets.getInstance().digitFont.tileWidth, timerY + 4, 1, 1, 16777215);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Example: a clock of 9:07 fills leftDigits with {0, 9} and rightDigits with
                    // {0, 7}. The colon is drawn as two dots between them.
                    this.leftDigits[0] = (byte) (Draw.hoursOf(GameContext.clock) / 10);
                    this.leftDigits[1] = (byte) (Draw.hoursOf(GameContext.clock) % 10);
                    this.rightDigits[0] = (byte) (Draw.minutesOf(GameContext.clock) / 10);
                    this.rightDigits[1] = (byte) (Draw.minutesOf(GameContext.clock) % 10);
                    short clockX = (short) ((GameContext.screenWidth >> 1) - 9);
                    Draw.fillRect(graphics, clockX + 1, 2, 18, 7, 0);
                    Draw.drawDigitsLeft(graphics, clockX, 2, this.leftDigits, Assets.getInstance().digitFont);
                    Draw.drawDigitsLeft(graphics, clockX + 10, 2, this.rightDigits, Assets.getInstance().digitFont);
                    Draw.fillRect(graphics, clockX + 9, 4, 1, 1, 16777215);
                    Draw.fillRect(graphics, clockX + 9, 6, 1, 1, 16777215);
                    // While timedCount is positive, a cursor icon and the count are drawn to the
                    // right of the clock.
                    if (GameScene.timedCount > 0) {
                        Assets.getInstance().cursorSprite.drawTile(graphics, clockX + 23, 1, 0);
                        byte[] countDigits = Draw.toDigitBytes((long) GameScene.timedCount);
                        Draw.drawDigitsLeft(graphics, clockX + 23 + Assets.getInstance().cursorSprite.tileWidth - 16, 2, countDigits, Assets.getInstance().digitFont);
                    }

                    TileMap2D.getInstance();
                    // In debug mode, the ColorRect hit and attack boxes are outlined in blue and
                    // green.
                    if (GameData.debugMode) {
                        Draw.drawRect(graphics, ColorRect.hitX, ColorRect.hitY, ColorRect.hitW, ColorRect.hitH, 255);
                        Draw.drawRect(graphics, ColorRect.dstX, ColorRect.dstY, ColorRect.attackW, ColorRect.attackH, 65280);
                    }
                }

                // The sub-state overlay is drawn on top of the map and HUD. In sub-state 4 it is
                // drawn alone, because the map was skipped.
                switch (GameContext.getSubState()) {
                    case 1:
                        // popupShown records whether the background was painted this frame. It
                        // turns false when the background is missing or locked.
                        if (GameContext.screen.background != null && !GameContext.screen.backgroundLocked) {
                            if (!GameContext.screen.popupShown) {
                                GameContext.screen.popupShown = true;
                            }

                            GameContext.screen.background.paint(graphics);
                        } else if (GameContext.screen.popupShown) {
                            GameContext.screen.popupShown = false;
                        }

                        if (GameContext.screen.currentForm != null) {
                            GameContext.screen.currentForm.paint(graphics);
                        }

                        if (GameContext.screen.tooltip != null && GameContext.screen.tooltip.isEnabled()) {
                            GameContext.screen.tooltip.paint(graphics);
                        }
                        break;
                    case 2:
                        if (GameScene.menu != null) {
                            GameScene.menu.render(graphics);
                        }
                        break;
                    case 3:
                        // Only one menu is drawn, chosen in this order: the player menu, then the
                        // NPC menu, then the map menu.
                        if (ActorManager.getInstance().playerMenu != null) {
                            ActorManager.getInstance().playerMenu.paint(graphics);
                            break;
                        }

                        if (ActorManager.getInstance().npcMenu != null) {
                            ActorManager.getInstance().npcMenu.paint(graphics);
                            break;
                        }

                        if (TileMap2D.getInstance().mapMenu != null) {
                            TileMap2D.getInstance().mapMenu.paint(graphics);
                        }
                        break;
                    case 4:
                        if (GameContext.screen.currentForm != null) {
                            GameContext.screen.currentForm.paint(graphics);
                        }
                        break;
                    case 5:
                        NewbieGuide.getInstance().paint(graphics);
                        break;
                    case 6:
                        this.drawIntro(graphics);
                        break;
                    default:
                        break;
                }

                // A banner runs through three states. State 0 records the start time in
                // ListPanel.lastSeenTime and empties the notice queue; state 1 paints it for
                // getYPos() seconds; state 2 drops it. Each break leaves the state switch, so the
                // notice queue does not advance on any frame that has a banner. Neither banners
                // nor notices are handled in sub-state 5.
                if (GameScene.activeBanner != null && GameContext.getSubState() != 5) {
                    if (GameScene.activeBanner.state == 0) {
                        ListPanel.lastSeenTime = System.currentTimeMillis();
                        GameScene.activeBanner.state = 1;
                        GameScene.pendingNotices.removeAllElements();
                        break;
                    }

                    if (GameScene.activeBanner.state == 1) {
                        // Example: a getYPos() of 3 keeps the banner up while no more than 3000 ms
                        // have passed.
                        if (System.currentTimeMillis() - ListPanel.lastSeenTime <= GameScene.activeBanner.getYPos() * 1000) {
                            GameScene.activeBanner.paint(graphics);
                            break;
                        }

                        GameScene.activeBanner.state = 2;
                        break;
                    }

                    if (GameScene.activeBanner.state == 2) {
                        GameScene.activeBanner = null;
                    }
                    break;
                }

                // Queued notices go through the same three states one at a time, and the head is
                // removed once it reaches state 2. The start time is shared with banners through
                // the static ListPanel.lastSeenTime.
                if (GameScene.pendingNotices != null && !GameScene.pendingNotices.isEmpty() && GameContext.getSubState() != 5 && GameScene.pendingNotices.elementAt(0) != null) {
                    ListPanel notice;
                    if ((notice = (ListPanel) GameScene.pendingNotices.elementAt(0)).state == 0) {
                        ListPanel.lastSeenTime = System.currentTimeMillis();
                        notice.state = 1;
                        break;
                    }

                    if (notice.state == 1) {
                        if (System.currentTimeMillis() - ListPanel.lastSeenTime <= notice.getYPos() * 1000) {
                            notice.paint(graphics);
                            break;
                        }

                        notice.state = 2;
                        break;
                    }

                    // Removing the head lets the next notice start from its own state 0 on a later
                    // paint.
                    if (notice.state == 2) {
                        GameScene.pendingNotices.removeElementAt(0);
                    }
                }
                break;
            case 1:
                // State 1 clears a fixed 240x320 area before painting the form.
                Draw.fillRect(graphics, 0, 0, 240, 320, 255);
                GameContext.screen.currentForm.paint(graphics);
                break;
            case 2:
                {
                    Draw.fillRect(graphics, 0, 0, GameContext.screenWidth, GameContext.screenHeight, 4276282);
                    // The loading bar is 140 pixels wide, centred, and 45 pixels above the bottom.
                    // Its fill is loadStep * 140 / 100, so 60 gives 84 pixels. The animation
                    // sprite moves 120 pixels to the right as loadStep goes from 0 to 100.
                    short barX = (short) (GameContext.screenWidth - 140 >> 1);
                    short barY = (short) (GameContext.screenHeight - 45);
                    Draw.fillRect(graphics, barX, barY, 140, 7, 7838105);
                    Draw.fillRect(graphics, barX, barY + 1, 140, 5, 5198681);
                    Draw.fillRect(graphics, barX, barY + 2, 140, 3, 0);
                    Draw.fillRect(graphics, barX, barY + 2, TileMap2D.getInstance().loadStep * 140 / 100, 2, 16252927);
                    Draw.fillRect(graphics, barX, barY + 4, TileMap2D.getInstance().loadStep * 140 / 100, 1, 11909829);
                    Draw.drawImage2(graphics, StartupScreen.loadingImage, barX - StartupScreen.loadingImage.getWidth() + 2, barY - 7);
                    Draw.drawImageWithTransform(graphics, StartupScreen.loadingImage, barX + 140 - 2, barY - 7, 2);
                    StartupScreen.loadingAnim.drawTile(graphics, barX + 10 - (StartupScreen.loadingAnim.tileWidth >> 1) + TileMap2D.getInstance().loadStep * 120 / 100, barY - StartupScreen.loadingAnim.tileHeight,
                            GameContext.frameTick % StartupScreen.loadingAnim.tileCount);
                    // When a loading image exists, it is framed at y 80. Otherwise the map title
                    // and subtitle are wrapped to the screen width minus 20 and centred, starting
                    // at y 95 and y 165.
                    if (Assets2.getInstance().loadingImage != null) {
                        int imageX = GameContext.screenWidth - Assets2.getInstance().loadingImage.getWidth() >> 1;
                        Draw.drawImage2(graphics, Assets2.getInstance().loadingImage, imageX, 80);
                        Draw.drawRect(graphics, imageX - 1, 79, 
                                      Assets2.getInstance().loadingImage.getWidth() + 2, 
                                      Assets2.getInstance().loadingImage.getHeight() + 
                                      2, 13426141);
                    } else {
                        String[] titleLines = 
                            Draw.wrapText(TileMap2D.getInstance().titleText, 
                                          GameContext.screenWidth - 20, 
                                          GameContext.useBitmapFont);
                        String[] subtitleLines = 
                            Draw.wrapText(TileMap2D.getInstance().subtitleText, 
                                          GameContext.screenWidth - 20, 
                                          GameContext.useBitmapFont);
                        if (GameContext.useBitmapFont) {
                            for (byte line = 0; line < titleLines.length; line++) {
                                graphics.setColor(16252927);
                                Draw.drawSmallText(graphics, titleLines[line], 
                                              GameContext.screenWidth - 
                                              TextMetrics.stringWidth(titleLines[line], 
                                                            12) >> 
                                              1, 95 + line * 14, 
                                              14802077);
                            }

                            for (byte line = 0; line < subtitleLines.length; line++) {
                                graphics.setColor(16252927);
                                Draw.drawSmallText(graphics, subtitleLines[line], 
                                              GameContext.screenWidth - 
                                              TextMetrics.stringWidth(subtitleLines[line], 
                                                            12) >> 
                                              1, 165 + line * 14, 
                                              14802077);
                            }
                        } else {
                            for (byte line = 0; line < titleLines.length; line++) {
                                graphics.setColor(16252927);
                                graphics.drawString(titleLines[line], 
                                                    GameContext.screenWidth >> 
                                                    1, 
                                                    95 + line * (GameContext.lineHeight + 
                                                    2), 17);
                            }

                            for (byte line = 0; line < subtitleLines.length; line++) {
                                graphics.setColor(16252927);
                                graphics.drawString(subtitleLines[line], 
                                                    GameContext.screenWidth >> 
                                                    1, 
                                                    165 + line * (GameContext.lineHeight + 
                                                    2), 17);
                            }
                        }
                    }

                    // At 100 the map is entered only if it is ready and the player is paused.
                    // Otherwise loadStep is held at 100, so update() adds nothing more and this
                    // check repeats every frame.
                    if (TileMap2D.getInstance().loadStep >= 100) {
                        if (TileMap2D.getInstance().mapReady && 
                            PlayerCharacter.getInstance().paused) {
                            // Dialogs and menus left over from before loading are dropped. A
                            // message box with dialogType 5 is kept.
                            if (GameContext.screen.messageBox != null && 
                                GameContext.screen.messageBox.dialogType != 5) {
                                GameContext.screen.messageBox = null;
                            }

                            if (ActorManager.getInstance().npcMenu != null) {
                                ActorManager.getInstance().npcMenu = null;
                            }

                            if (ActorManager.getInstance().playerMenu != 
                                null) {
                                ActorManager.getInstance().playerMenu = 
                                        null;
                            }

                            if (TileMap2D.getInstance().mapMenu != null) {
                                TileMap2D.getInstance().mapMenu = null;
                            }

                            // The sequence resets the loader, camera, packet-handler lists and
                            // forms before switching to state 0 and sub-state 0. Form 43 and the
                            // intro set below depend on this order, because they are opened or
                            // switched to after closeAll.
                            TileMap2D.getInstance().loadStep = 0;
                            TileMap2D.getInstance().centerCameraOnPlayer();
                            GamePacketHandler.getInstance().clearLevels();
                            GamePacketHandler.getInstance().resetSkillScroll();
                            GamePacketHandler.getInstance().clearRefs();
                            GameContext.screen.closeAll();
                            GameContext.setState((byte) 0);
                            GameContext.setSubState((byte) 0);
                            // A non-empty LoginController.roleName opens form 43 and writes the
                            // name into its child 3, which must be a TextReader.
                            if (LoginController.getInstance().roleName != 
                                null && 
                                !LoginController.getInstance().roleName.equals("")) {
                                UiManager.getInstance().showUI((short) 43, -1610612697);
                                ((TextReader) GameContext.screen.currentForm.getChildren().elementAt(3)).setText(LoginController.getInstance().roleName);
                            }

                            // With introActive set, the scene goes to sub-state 6 right after the
                            // switch to sub-state 0.
                            if (GameScene.introActive) {
                                GameContext.setSubState((byte) 6);
                            }

                            Draw.printLineDebug("\u8f7d\u5165\u5730\u56fe\u6570\u636e\u5b8c\u6210\uff01\u8fdb\u5165\u6e38\u620f\uff01");
                            Assets2.getInstance().loadingImage = null;
                        } else {
                            TileMap2D.getInstance().loadStep = 100;
                        }
                    }
                    break;
                }
            default:
                break;
        }

        // The phrase picker is drawn over every state while ChatInput.pickerOpen is set.
        if (ChatInput.pickerOpen) {
            PhrasePicker.getInstance().draw(graphics);
        }

        // The bubble receives true only while a full-screen form is shown in state 1.
        if (GameContext.getState() == 1) {
            ChatOverlay.drawBubble(graphics, true);
        } else {
            ChatOverlay.drawBubble(graphics, false);
        }

        // Ticker state 0 draws tickerTexts and ticker state 1 draws priorityTexts, each in its own
        // colour; an empty or null array draws nothing.
        switch (ChatOverlay.tickerState) {
            case 0: 
                if (ChatOverlay.tickerTexts != null && 
                    ChatOverlay.tickerTexts.length != 0) {
                    ChatOverlay.drawTop(graphics, ChatOverlay.tickerTexts, 16771584);
                }
                break;
            case 1: 
                if (ChatOverlay.priorityTexts != null && 
                    ChatOverlay.priorityTexts.length != 0) {
                    ChatOverlay.drawTop(graphics, 
                                          ChatOverlay.priorityTexts, 14232063);
                }
                break;
            default:
                break;
        }

        // Draws a red outline around the whole screen for this one frame.
        if (GameScene.redFlash) {
            Draw.drawRect(graphics, 0, 0, GameContext.screenWidth, 
                          GameContext.screenHeight, 16711680);
            GameScene.redFlash = false;
        }

        // Once the map is ready in state 0, a non-empty serverText with no roleName set clears the
        // menus, handler lists and forms. It then shows the text in a two-button message box with
        // request codes 262152 and 262179 and returns to sub-state 0. serverText is set to null at
        // the end, so the box appears once per text.
        if (TileMap2D.getInstance().mapReady && 
            PlayerCharacter.getInstance().paused && 
            GameContext.getState() == 0 && 
            ActorManager.getInstance().serverText != null && 
            !ActorManager.getInstance().serverText.equals("") && 
            (LoginController.getInstance().roleName == null || 
             LoginController.getInstance().roleName.equals(""))) {
            if (ActorManager.getInstance().npcMenu != null) {
                ActorManager.getInstance().npcMenu = null;
            }

            if (ActorManager.getInstance().playerMenu != null) {
                ActorManager.getInstance().playerMenu = null;
            }

            if (TileMap2D.getInstance().mapMenu != null) {
                TileMap2D.getInstance().mapMenu = null;
            }

            GamePacketHandler.getInstance().resetSkillScroll();
            GamePacketHandler.getInstance().clearLevels();
            GameContext.screen.closeAll();
            MessageBox.clearQueue();
            MessageBox.show((byte) 3, (byte) 5, ActorManager.getInstance().serverText, "\u539f\u5730\u590d\u6d3b", "\u56de\u590d\u6d3b\u70b9", 262152, 262179);
            GameScene.menu.reset();
            if (GameScene.menu != null) {
                GameScene.menu = new ChatScreen();
            }

            if (GameContext.getSubState() != 0) {
                GameContext.setSubState((byte) 0);
            }

            ActorManager.getInstance().serverText = null;
        }

        // codeImage is drawn last at the top-left corner (anchor 20 is TOP|LEFT), above every
        // other layer.
        if (PacketHandler.getInstance().codeImage != null) {
            graphics.drawImage(PacketHandler.getInstance().codeImage, 0, 0, 20);
        }
    }

    /**
     * Acts on the current target. A group-3 target gets a packet with code 1048577 carrying its
     * tag. A group-2 target opens the actor menu in sub-state 3. With no target, or with the
     * player selected, it either sends code 65549 while ActorManager.flagged is set or opens form
     * 44 listing GameData's notice titles. The left soft key and the left tap area both call it.
     */
    private static void interactWithTarget() {
        if (ActorManager.getInstance().menuTarget != null && ActorManager.getInstance().menuTarget != PlayerCharacter.getInstance() && ActorManager.getInstance().menuTarget.getGroup() == 3) {
            PacketWriter packet = new PacketWriter(1048577);
            packet.writeLong(ActorManager.getInstance().menuTarget.getTag());
            NetworkClient.getInstance().queueMessage(packet);
            GameContext.waitingReply = true;
            return;
        }

        if (ActorManager.getInstance().menuTarget != null && ActorManager.getInstance().menuTarget != PlayerCharacter.getInstance() && ActorManager.getInstance().menuTarget.getGroup() == 2) {
            // waitingReply is raised around openMenu and lowered again straight after it, since no
            // request is sent on this path.
            GameContext.waitingReply = true;
            ActorManager.getInstance().openMenu();
            GameContext.setSubState((byte) 3);
            GameContext.waitingReply = false;
            return;
        }

        if (ActorManager.getInstance().menuTarget == null || ActorManager.getInstance().menuTarget == PlayerCharacter.getInstance()) {
            if (ActorManager.getInstance().flagged) {
                PacketWriter packet = new PacketWriter(65549);
                NetworkClient.getInstance().queueMessage(packet);
                return;
            }

            GameContext.screen.closeAll();
            UiManager.getInstance().showUI((short) 44, -1610612694);
            // Child 3 of form 44 must be a ScrollableList. Each row holds the title as field kind
            // 5 and the notice id as kind 3, so noticeIds must be at least as long as
            // noticeTitles.
            ScrollableList list = (ScrollableList) GameContext.screen.currentForm.getChildren().elementAt(3);
            list.items.removeAllElements();
            list.selectedField = (byte) 1;
            for (int i = 0; i < GameData.noticeTitles.length; ++i) {
                ListItem item = new ListItem(list);
                item.addItem((short) 5, GameData.noticeTitles[i]);
                item.addItem((short) 3, new Integer(GameData.noticeIds[i]));
                list.addItem(item, GameData.noticeTitles.length);
            }
        }
    }

    /**
     * Puts a 3-pixel white blip at the centre of each NPC box, given as {x, y, width, height} in
     * pixels. Example: {100, 40, 32, 16} has its centre at (116, 48), which then becomes a tile.
     * Zones whose centre tile lies outside the view window are skipped.
     */
    private void drawZones(Graphics g, int mapX, int mapY) {
        if (TileMap2D.getInstance().npcBounds != null) {
            for (int zone = 0; zone < TileMap2D.getInstance().npcBounds.length; ++zone) {
                TileMap2D.getInstance();
                short tileY = TileMap2D.pixelToTileY((short) (TileMap2D.getInstance().npcBounds[zone][1] + (TileMap2D.getInstance().npcBounds[zone][3] >> 1)));
                TileMap2D.getInstance();
                short tileX = TileMap2D.pixelToTileX((short) (TileMap2D.getInstance().npcBounds[zone][0] + (TileMap2D.getInstance().npcBounds[zone][2] >> 1)));
                if (this.viewMinX <= tileX && tileX <= this.viewMaxX && this.viewMinY <= tileY && tileY <= this.viewMaxY) {
                    this.drawBlip(g, mapX, mapY, tileX, tileY, 3, 16777215);
                }
            }
        }

    }

    /**
     * Walks the actor array from the end, so actors with lower indices are drawn last and end up
     * on top. Group-3 actors get an animated icon for styles 1-4 and a 2-pixel cyan blip
     * otherwise. Group-2 actors appear only in team mode and only if they are team members.
     * Group-4 actors get a red blip.
     */
    private void drawSprites(Graphics g, int mapX, int mapY) {
        for (short index = (short) (ActorManager.getInstance().actors.length - 1); index >= 0; --index) {
            if (ActorManager.getInstance().actors[index] != null) {
                if (ActorManager.getInstance().actors[index].getGroup() == 3) {
                    TileMap2D.getInstance();
                    short tileX = TileMap2D.pixelToTileX(((Actor2) ActorManager.getInstance().actors[index]).pixelX);
                    TileMap2D.getInstance();
                    short tileY = TileMap2D.pixelToTileY(((Actor2) ActorManager.getInstance().actors[index]).pixelY);
                    byte b;
                    if ((b = ((Actor) ActorManager.getInstance().actors[index]).style) == 1) {
                        // Icons are shifted 2 pixels left and centred on the tile. frameTick
                        // modulo the tile count animates them.
                        Assets2.getInstance().iconKind1.drawTile(g, mapX + (tileX << 1) - 2 - (Assets2.getInstance().iconKind1.tileWidth >> 1), mapY + (tileY << 1) - (Assets2.getInstance().iconKind1.tileHeight >> 1), GameContext.frameTick % Assets2.getInstance().iconKind1.tileCount);
                    } else if (b == 2) {
                        Assets2.getInstance().iconKind2.drawTile(g, mapX + (tileX << 1) - 2 - (Assets2.getInstance().iconKind1.tileWidth >> 1), mapY + (tileY << 1) - (Assets2.getInstance().iconKind2.tileHeight >> 1), GameContext.frameTick % Assets2.getInstance().iconKind1.tileCount);
                    } else if (b == 3) {
                        Assets2.getInstance().iconKind3.drawTile(g, mapX + (tileX << 1) - 2 - (Assets2.getInstance().iconKind1.tileWidth >> 1), mapY + (tileY << 1) - (Assets2.getInstance().iconKind3.tileHeight >> 1), GameContext.frameTick % Assets2.getInstance().iconKind1.tileCount);
                    } else if (b == 4) {
                        Assets2.getInstance().iconKind4.drawTile(g, mapX + (tileX << 1) - 2 - (Assets2.getInstance().iconKind2.tileWidth >> 1), mapY + (tileY << 1) - (Assets2.getInstance().iconKind4.tileHeight >> 1), GameContext.frameTick % Assets2.getInstance().iconKind4.tileCount);
                    } else {
                        this.drawBlip(g, mapX, mapY, tileX, tileY, 2, 65535);
                    }
                } else if (ActorManager.getInstance().actors[index].getGroup() == 2) {
                    if (PlayerCharacter.getInstance().mode != 0 && ActorManager.getInstance().isTeamMember(ActorManager.getInstance().actors[index].getTag())) {
                        TileMap2D.getInstance();
                        short tileX = TileMap2D.pixelToTileX(((Actor2) ActorManager.getInstance().actors[index]).pixelX);
                        TileMap2D.getInstance();
                        this.drawBlip(g, mapX, mapY, tileX, TileMap2D.pixelToTileY(((Actor2) ActorManager.getInstance().actors[index]).pixelY), 2, 16771584);
                    }
                } else if (ActorManager.getInstance().actors[index].getGroup() == 4) {
                    TileMap2D.getInstance();
                    short tileX = TileMap2D.pixelToTileX(((Actor2) ActorManager.getInstance().actors[index]).pixelX);
                    TileMap2D.getInstance();
                    this.drawBlip(g, mapX, mapY, tileX, TileMap2D.pixelToTileY(((Actor2) ActorManager.getInstance().actors[index]).pixelY), 2, 16711680);
                }

            }
        }
    }

    /**
     * Turns tile coordinates into minimap pixel offsets at two pixels per tile before drawing.
     */
    private void drawBlip(Graphics g, int mapX, int mapY, int tileX, int tileY, int size, int color) {
        fillSquare(g, mapX, mapY, tileX << 1, tileY << 1, size, color);
    }

    /**
     * Draws a square with a one-pixel border in colour 5322530, the same colour as the minimap's
     * outer frame. Example: size 2 at offset (40, 20) gives a 4x4 border from (39, 19) and a 2x2
     * fill at (40, 20).
     */
    private static void fillSquare(Graphics g, int mapX, int mapY, int dx, int dy, int size, int color) {
        g.setColor(5322530);
        g.fillRect(mapX + dx - 1, mapY + dy - 1, size + 2, size + 2);
        g.setColor(color);
        g.fillRect(mapX + dx, mapY + dy, size, size);
    }

    /**
     * Posts text to chat channel 6, and also to channel 0 when channel 6 is enabled. At most one
     * message is accepted per 20 seconds; calls inside that window are ignored and do not restart
     * it. Example: calls at 0 s, 5 s and 21 s accept the first and the third. The same WrappedText
     * object is added to both channels.
     */
    public static void sendChat(String text) {
        long currentTime;
        if ((currentTime = System.currentTimeMillis()) - lastBroadcastTime > 20000L) {
            WrappedText wrapped = new WrappedText();
            wrapped.setText(text);

            // The message's offset field is set to channel 6's entry in Channels.channelColors.
            int channelType = Channels.channelColors[6];
            wrapped.offset = channelType;

            Channels channels = Channels.get((byte) 6);
            channels.addMessage(wrapped, false, (byte) 6);

            if (Channels.isEnabled((byte) 6)) {
                channels = Channels.get((byte) 0);
                channels.addMessage(wrapped, false, (byte) 0);
            }

            lastBroadcastTime = currentTime;
        }
    }

    /**
     * Hides and clears the marker path. paint() checks markersVisible and markerPositions for null
     * before reading markerTypes, so code that shows markers again must set both arrays.
     */
    public static void reset() {
        markersVisible = false;
        markerPositions = null;
        markerTypes = null;
        markerPhase = 0;
    }

    /**
     * Paints the intro: a 176x208 text box centred on the screen, with lines scrolling up one
     * pixel per frame and fading near its edges. After that come two black bars that open from the
     * middle. When the bars are gone, it restores GameContext.previousSubState and resets the
     * intro fields for another run.
     */
    private void drawIntro(Graphics graphics) {
        int by;
        if (!introActive) {
            return;
        }
        if (!introFinished) {
            by = (GameContext.screenWidth - 176) >> 1;
            // Top of the text box; on a 320-pixel screen it is (320 - 208) / 2 = 56.
            int top = (GameContext.screenHeight - 208) >> 1;
            int textHeight = 0;
            // The text is wrapped only once per run of the intro. The total height is worked out
            // again on every frame.
            if (introLines == null) {
                if (GameContext.useBitmapFont) {
                    introLines = TextMetrics.wrapText(introText, GlyphCache.version, 176);
                    textHeight = introLines.length * (GlyphCache.version + 4);
                } else {
                    introLines = TextMetrics.wrapText(introText, GameContext.charWidth, 176);
                    textHeight = introLines.length * (GameContext.lineHeight + 4);
                }
                // Starting at 208 puts the first line at the bottom edge of the box.
                introScroll = 208;
            }
            textHeight = introLines.length * ((GameContext.useBitmapFont ? GlyphCache.version : GameContext.lineHeight) + 4);
            Draw.fillRect(graphics, 0, 0, GameContext.screenWidth, GameContext.screenHeight, 0);
            for (int i = 0; i < introLines.length; ++i) {
                int alpha;
                int lineY;
                if (GameContext.useBitmapFont) {
                    TextMetrics.setOutlined(false);
                    TextMetrics.setColor(16777215);
                    lineY = top + introScroll + i * (GlyphCache.version + 4);
                    // Lines are drawn only while their top lies inside the box.
                    if (lineY < top || lineY > top + 208) {
                        continue;
                    }
                    // lines fade in at the top and bottom edges of the text area
                    if (lineY < top || lineY - top >= GlyphCache.version) {
                        // Inside this branch the line is at least one glyph height below the top;
                        // only a line within one glyph height of the bottom is dimmed.
                        if (lineY > top + 208 || top + 208 - lineY >= GlyphCache.version) {
                            TextMetrics.resetAlphaMask();
                        } else {
                            alpha = (top + 208 - lineY) * 255 / GlyphCache.version;
                            if (alpha < 0) {
                                alpha = 0;
                            }
                            // The alpha goes into the top byte of the mask, so 127 becomes
                            // 0x7F000000.
                            TextMetrics.setAlphaMask(alpha << 24);
                        }
                    } else {
                        alpha = (lineY - top) * 255 / GlyphCache.version;
                        if (alpha < 0 || lineY - top < 0) {
                            alpha = 0;
                        }
                        TextMetrics.setAlphaMask(alpha << 24);
                    }
                    // Anchor 20 is TOP|LEFT, so each line starts at the box's left edge.
                    TextMetrics.drawText(graphics, GlyphCache.version, introLines[i], by, top + introScroll + i * (GlyphCache.version + 4), 20);
                    continue;
                }
                lineY = top + introScroll + i * (GameContext.lineHeight + 4);
                if (lineY < top || lineY > top + 208) {
                    continue;
                }
                // Without the bitmap font, fading is done by greying the text colour toward the
                // black background, with the same proportions.
                if (lineY < top || lineY - top >= GameContext.lineHeight) {
                    if (lineY > top + 208 || top + 208 - lineY >= GameContext.lineHeight) {
                        graphics.setColor(16777215);
                    } else {
                        alpha = (top + 208 - lineY) * 255 / GameContext.lineHeight;
                        if (alpha < 0) {
                            alpha = 0;
                        }
                        graphics.setColor(alpha, alpha, alpha);
                    }
                } else {
                    alpha = (lineY - top) * 255 / GameContext.lineHeight;
                    if (alpha < 0 || lineY - top < 0) {
                        alpha = 0;
                    }
                    graphics.setColor(alpha, alpha, alpha);
                }
                graphics.drawString(introLines[i], by, lineY, 20);
            }
            // One pixel of scroll per paint, so the crawl speed follows the frame rate.
            --introScroll;
            // The prompt is centred two line heights below the box. Its text is one of two strings
            // chosen by GameData.enabled.
            if (GameContext.useBitmapFont) {
                TextMetrics.resetAlphaMask();
                TextMetrics.setColor(16777215);
                TextMetrics.drawText(graphics, GlyphCache.version, GameData.enabled ? "\u70b9\u51fb\u7ee7\u7eed" : "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", GameContext.screenWidth >> 1, top + 208 + (GlyphCache.version << 1), 17);
            } else {
                graphics.setColor(16777215);
                graphics.drawString(GameData.enabled ? "\u70b9\u51fb\u7ee7\u7eed" : "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", GameContext.screenWidth >> 1, top + 208 + (GameContext.lineHeight << 1), 17);
            }
            // The intro ends once the scroll has carried the text past the top of the box.
            if (introScroll < -top - textHeight - 208 + (GameContext.useBitmapFont ? GlyphCache.version : (int) GameContext.lineHeight)) {
                // Example: with top 56 and 20 lines at height 16 (400 pixels), the limit is -56 -
                // 400 - 208 + 16 = -648, which is reached 857 frames after the start at 208.
                introFinished = true;
                introBarHeight = GameContext.screenHeight >> 1;
            }
            return;
        }
        // Each paint draws a black bar of introBarHeight at the top and at the bottom, then
        // shrinks it. On a 320-pixel screen the bars go 160, 120, 80, 40, 0, and the fifth paint
        // takes the height to -40, which ends the intro.
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameContext.screenWidth, introBarHeight);
        graphics.fillRect(0, GameContext.screenHeight - introBarHeight, GameContext.screenWidth, introBarHeight);
        introBarHeight -= GameContext.screenHeight >> 3;
        if (introBarHeight < 0) {
            // Returns to the sub-state held in previousSubState and drops the wrapped lines and
            // done flag, so a later run starts the crawl from the beginning.
            GameContext.setSubState(GameContext.previousSubState);
            introActive = false;
            Assets2.getInstance().loadingImage = null;
            introLines = null;
            introFinished = false;
        }
    }
}
