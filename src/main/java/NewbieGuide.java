/*
 * Shows tutorial dialogue as a portrait above a framed text box, one page at a time, with a
 * typewriter reveal. setPages must run before paint or update. It wraps each page into lines,
 * parses colour markup into RichText blocks and records each page's line count, which paint and
 * update use to size the box. paint draws the current page and moves charIndex forward every
 * frame. update turns a confirm event into a page turn, held back for 2000 ms after the last turn.
 * When the last page is confirmed, the stored command picks the next sub-state and may queue a
 * network request.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NewbieGuide
{
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static NewbieGuide instance = null;
    /**
     * Portrait drawn above the box; if it is null, reset loads it from a resource path.
     */
    private Image newbieImage = Assets2.getInstance().portraitImage;
    /**
     * Pages of the current dialogue; null until setPages, and paint draws nothing while it is
     * null.
     */
    private String[] pages = null;
    private byte pageIndex = 0;
    /**
     * Display lines for each page, indexed [page][line], after RichText splitting and a second
     * width wrap.
     */
    private String[][] wrappedLines;
    /**
     * Parsed markup for each page, whose segment offsets and hexadecimal colour strings paint uses
     * to colour single characters.
     */
    private RichText[] textBlocks;
    /**
     * Action run by update when the last page is confirmed; 0 to 11 are handled, and any other
     * value logs a debug line and falls back to sub-state 0.
     */
    private int command;
    /**
     * Tutorial step counter that starts at 1; setCommand only preselects the menu entry while it
     * is 1.
     */
    private byte state = 1;
    private int left = 6;
    private int top;
    private int width = GameContext.screenWidth - 12;
    /**
     * Recomputed from the current page's line count in setPages, paint and update, so hit tests in
     * update use the box of the page shown.
     */
    private int height; // text box height
    private int imageX = 15;
    private int imageY = 88;
    /**
     * Wrapped line count for each page; pages with fewer than two lines are still sized as two.
     */
    private short[] lineCounts = null;

    public static final int[] colors = { 16768512, 16773120, 16768512 };
    /**
     * When true at the end of the last page, it overrides the command's sub-state with 3 and is
     * then cleared.
     */
    private boolean pendingFlag = false;
    /**
     * Time of the last page turn in milliseconds; confirms are ignored until 2000 ms have passed
     * since then. The value 0 from reset lets the first turn through at once.
     */
    private long lastPageTime = 0L;
    /**
     * Flat offset within the page of the last revealed character; paint draws characters up to and
     * including it, then adds 1 to 3.
     */
    private int charIndex = 0;

    public static NewbieGuide getInstance()
    {
        if (instance == null)
        {
            instance = new NewbieGuide();
        }
        return instance;
    }

    /**
     * Prepares for a new dialogue and must run before paint, because it is what places the box
     * top. Without it, top stays 0.
     */
    public final void reset()
    {
        this.textBlocks = null;
        this.pages = null;
        this.pageIndex = 0;
        this.wrappedLines = null;
        this.lineCounts = null;
        this.command = 0;
        this.state = 1;
        if (this.newbieImage == null)
        {
            this.newbieImage = Draw.createImageFromPath("/other/newbie.png");
        }
        this.left = 6;
        // The box starts 2 pixels above the portrait's bottom edge, so the two overlap; with
        // imageY 88 and a 40-pixel-tall portrait, top is 126.
        this.top = this.imageY + this.newbieImage.getHeight() - 2;
        this.width = GameContext.screenWidth - 12;
        this.lastPageTime = 0L;
        this.charIndex = 0;
    }

    public final void paint(Graphics g)
    {
        if (this.pages == null)
        {
            return;
        }
        // A page holding an empty string draws nothing at all, portrait included.
        if (Draw.isEmptyString(this.pages[this.pageIndex]))
        {
            return;
        }
        if (this.newbieImage != null)
        {
            Draw.drawImage2(g, this.newbieImage, imageX, imageY);
        }


        if (GameContext.useBitmapFont) {
            // Height is line pitch times at least two lines plus 12 pixels of padding. With the
            // bitmap font, 3 lines give 16*3+12 = 60, and a 1-line page still gets 16*2+12 = 44.
            this.height = 16 * (this.lineCounts[this.pageIndex] < 2 ? 2 : this.lineCounts[this.pageIndex]) + 12;
        } else {
            this.height = (GameContext.fontHeight + 4) * (this.lineCounts[this.pageIndex] < 2 ? 2 : this.lineCounts[this.pageIndex]) + 12;
        }
        int boxX = this.left;
        int boxY = this.top;
        int boxW = this.width;
        int boxH = this.height;
        // Corner radius scales with height, so a 60-pixel box gets 60 / 11 = 5.
        int radius1 = boxH / 11;
        int radius2 = boxH / 11;
        // Four nested round rects, each inset one more pixel and drawn outer first, so each covers
        // the previous one's interior and leaves a 1-pixel ring of each colour.
        Draw.fillRoundRect(g, boxX + 1, boxY + 1, boxW - 2, boxH - 2, radius1, radius2, 7303799);
        Draw.fillRoundRect(g, boxX + 2, boxY + 2, boxW - 4, boxH - 4, radius1, radius2, 16645631);
        Draw.fillRoundRect(g, boxX + 3, boxY + 3, boxW - 6, boxH - 6, radius1, radius2, 7303799);
        Draw.fillRoundRect(g, boxX + 4, boxY + 4, boxW - 8, boxH - 8, radius1, radius2, 7891041);
        // Corner tiles are drawn over the four box corners, using frames 0, 5, 1 and 7 of the
        // sprite.
        Assets.getInstance().cornerSprite.drawTile(g, boxX, boxY, 0, 0);
        Assets.getInstance().cornerSprite.drawTile(g, boxX + boxW - Assets.getInstance().cornerSprite.tileWidth, boxY, 0, 5);
        Assets.getInstance().cornerSprite.drawTile(g, boxX, boxY + boxH - Assets.getInstance().cornerSprite.tileHeight, 0, 1);
        Assets.getInstance().cornerSprite.drawTile(g, boxX + boxW - Assets.getInstance().cornerSprite.tileWidth,
                boxY + boxH - Assets.getInstance().cornerSprite.tileHeight, 0, 7);
        // characters of the page drawn before the current line
        int prevLen = 0;
        for (int i = 0; i < this.wrappedLines[this.pageIndex].length; i++)
        {
            int yPos;
            if (GameContext.useBitmapFont) {
                // Line pitch matches the height formula: 16 pixels for the bitmap font, font
                // height plus 4 otherwise, starting 6 pixels below the box top.
                yPos = this.top + 6 + i * 16;
            } else {
                yPos = this.top + 6 + i * (GameContext.fontHeight + 4);
            }
            // Text starts one corner-tile width inside the box's left edge.
            int currentX = Assets.getInstance().cornerSprite.tileWidth;
            String lineText = this.wrappedLines[this.pageIndex][i];
            // totalLen is the flat offset of this line's first character and is used to match
            // rich-text segment ranges; prevLen builds the same sum step by step for the reveal
            // limit.
            int totalLen = 0;
            for (int m = 0; m < i; m++)
            {
                totalLen += this.wrappedLines[this.pageIndex][m].length();
            }
            char[] chars = lineText.toCharArray();
            if (i > 0)
            {
                prevLen += this.wrappedLines[this.pageIndex][i - 1].length();
            }
            // typewriter effect: only characters up to charIndex are shown
            for (int ci = 0; ci < chars.length && prevLen + ci <= this.charIndex; ci++)
            {
                // use the color of the rich-text segment covering this character, else the default
                if (this.textBlocks[this.pageIndex].flatPositions == null
                        || this.textBlocks[this.pageIndex].flatPositions.length == 0)
                {
                    if (GameContext.useBitmapFont) {
                        TextMetrics.setColor(15849115);
                    } else {
                        g.setColor(15849115);
                    }
                }
                else
                {
                    // Looks for a segment whose range [start, start + base text length) holds this
                    // character's offset. On a match, its reading is parsed as a hexadecimal
                    // colour and the search stops. Each miss sets the default colour, so an
                    // unmatched character ends up in the default colour.
                    for (int ti = 0; ti < this.textBlocks[this.pageIndex].flatPositions.length; ti++)
                    {
                        if (this.textBlocks[this.pageIndex].flatPositions[ti] <= totalLen + ci
                                && totalLen + ci < this.textBlocks[this.pageIndex].flatPositions[ti]
                                        + this.textBlocks[this.pageIndex].flatBaseTexts[ti].length())
                        {
                            if (GameContext.useBitmapFont) {
                                TextMetrics.setSolidColor(Integer.parseInt(this.textBlocks[this.pageIndex].flatReadings[ti], 16));
                            } else {
                                g.setColor(Integer.parseInt(this.textBlocks[this.pageIndex].flatReadings[ti], 16));
                            }
                            break;
                        }
                        if (GameContext.useBitmapFont) {
                            TextMetrics.setColor(15849115);
                        } else {
                            g.setColor(15849115);
                        }
                    }
                }
                // X advances by each character's own width, so proportional text lays out left to
                // right; anchor 20 is TOP|LEFT in MIDP Graphics.
                int charW = 0;
                if (GameContext.useBitmapFont) {
                    charW = Draw.charWidth(GameContext.font, chars[ci]);
                    Draw.drawSmallChar(g, chars[ci], this.left + currentX, yPos);
                } else {
                    charW = g.getFont().charWidth(chars[ci]);
                    g.drawChar(chars[ci], this.left + currentX, yPos, 20);
                }
                currentX += charW;
            }
        }
        // Reveal speed grows with page length: up to 15 characters reveal 1 per frame, 16 to 30
        // reveal 2, longer pages 3. A 40-character page is fully shown on the 14th paint, once
        // charIndex reaches 39.
        int pageLen = this.pages[this.pageIndex].length();
        int charsToShow;
        if (pageLen <= 15)
        {
            charsToShow = 1;
        }
        else if (pageLen > 15 && pageLen <= 30)
        {
            charsToShow = 2;
        }
        else
        {
            charsToShow = 3;
        }
        // charIndex keeps growing after the whole page is shown; only a page turn in update sets
        // it back to 0.
        this.charIndex += charsToShow;
    }

    /**
     * Builds the per-page layout state. The passed array is changed in place, because its last
     * element gets the continue prompt appended.
     */
    public final void setPages(String[] texts)
    {
        this.pages = texts;
        this.wrappedLines = new String[texts.length][0];
        this.textBlocks = new RichText[texts.length];
        this.lineCounts = new short[texts.length];
        // The wrapping width is the box width less 14, and RichText and wrapText are both given 10
        // pixels less than that.
        int textWidth = this.width - 14;
        for (int i = 0; i < texts.length; i++)
        {
            if (i == texts.length - 1)
            {
                // The wording depends on GameData.enabled, the same switch that allows box hits in
                // update; it uses the colour-tag format that RichText parses.
                String continueHint = GameData.enabled ? "[c,ff0000,(点击继续),0]" : "[c,ff0000,(按中间键继续),0]";
                texts[i] = texts[i] + continueHint;
            }
            this.textBlocks[i] = new RichText(texts[i], textWidth - 10);
            String[] segments = null;
            if (this.textBlocks[i].lineTexts != null && this.textBlocks[i].lineTexts.length > 0)
            {
                // Each RichText line is wrapped again and appended, so a page can yield more lines
                // than RichText made. A page with no lines keeps an empty array and a count of 0.
                for (int lineIdx = 0; lineIdx < this.textBlocks[i].lineTexts.length; lineIdx++)
                {
                    segments = Draw.wrapText(this.textBlocks[i].lineTexts[lineIdx], textWidth - 10, GameContext.useBitmapFont);
                    this.wrappedLines[i] = Draw.concatStrings(this.wrappedLines[i], segments);
                }
            }
            this.lineCounts[i] = (short) this.wrappedLines[i].length;
        }
        // Sized for whatever page pageIndex points at, which reset returns to 0.
        if (GameContext.useBitmapFont) {
            this.height = 16 * (this.lineCounts[this.pageIndex] < 2 ? 2 : this.lineCounts[this.pageIndex]) + 12;
        } else {
            this.height = (GameContext.fontHeight + 4) * (this.lineCounts[this.pageIndex] < 2 ? 2 : this.lineCounts[this.pageIndex]) + 12;
        }
    }

    /**
     * Reads pages.length and lineCounts, so setPages must have run before the first call.
     */
    public final void update()
    {
        // With GameData.enabled and flag 0x10000000 set, a hit inside the box posts event 65536,
        // the event checked next.
        if (GameData.enabled && GameContext.hasFlag(0x10000000))
        {
            if (GameContext.inRect(this.left, this.top, this.width, this.height))
            {
                GameContext.addEvent(65536);
            }
        }
        if (GameContext.hasFlag(65536))
        {
            // Confirms within 2000 ms of the last page turn are ignored, including on the last
            // page.
            if (System.currentTimeMillis() - lastPageTime < 2000L)
            {
                return;
            }
            // Try to go to next page
            boolean morePages = false;
            if (this.pageIndex == this.pages.length - 1)
            {
                morePages = false;
            }
            else
            {
                // A page turn recomputes height for later hit tests, restarts the reveal and
                // stamps the time for the 2000 ms gate.
                this.pageIndex++;
                if (GameContext.useBitmapFont) {
                    this.height = 16 * (this.lineCounts[this.pageIndex] < 2 ? 2 : this.lineCounts[this.pageIndex]) + 12;
                } else {
                    this.height = (GameContext.fontHeight + 4)
                        * (this.lineCounts[this.pageIndex] < 2 ? 2
                        : this.lineCounts[this.pageIndex]) + 12;
                }
                this.charIndex = 0;
                morePages = true;
                long now = System.currentTimeMillis();
                this.lastPageTime = now;
            }
            // Only execute command when reaching last page
            if (!morePages)
            {
                // Each listed command sets sub-state 0, 2 or 3. Commands 4, 6 and 9 also queue a
                // request, and 9 marks waitingReply. Command 5 opens a ChatScreen with cursor 9
                // before switching to sub-state 2.
                switch (this.command)
                {
                    case 0:
                        GameContext.setSubState((byte) 0);
                        break;
                    case 1:
                        GameContext.setSubState((byte) 3);
                        break;
                    case 2:
                        GameContext.setSubState((byte) 0);
                        break;
                    case 3:
                        GameContext.setSubState((byte) 3);
                        break;
                    case 4:
                        GameContext.setSubState((byte) 0);
                        NetworkClient.getInstance().queueRequest(196626);
                        break;
                    case 5:
                        GameScene.menu = new ChatScreen();
                        ChatScreen.current.setCursor((byte) 9);
                        GameContext.setSubState((byte) 2);
                        break;
                    case 6:
                        GameContext.setSubState((byte) 0);
                        NetworkClient.getInstance().queueRequest(196627);
                        break;
                    case 7:
                        GameContext.setSubState((byte) 3);
                        break;
                    case 8:
                        GameContext.setSubState((byte) 0);
                        break;
                    case 9:
                        GameContext.setSubState((byte) 0);
                        NetworkClient.getInstance().queueRequest(1507329);
                        GameContext.waitingReply = true;
                        break;
                    case 10:
                        GameContext.setSubState((byte) 3);
                        break;
                    case 11:
                        GameContext.setSubState((byte) 2);
                        break;
                    default:
                        GameContext.setSubState((byte) 0);
                        Draw.printLineDebug("未知命令号：" + this.command);
                        break;
                }
                // A pending flag forces scene 3
                if (this.pendingFlag)
                {
                    GameContext.setSubState((byte) 3);
                    this.pendingFlag = false;
                }
                // Request 262186 is queued after every finished dialogue, whatever the command or
                // pendingFlag.
                NetworkClient.getInstance().queueRequest(262186);
            }
        }
    }

    public final int getCommand()
    {
        return this.command;
    }

    /**
     * Stores the command. For command 7 during state 1, it also moves the NPC menu selection to
     * the first entry labelled 治疗, leaving the selection unchanged if there is none.
     */
    public final void setCommand(int cmd)
    {
        this.command = cmd;
        if (cmd == 7 && this.state == 1 && ActorManager.getInstance().npcMenu != null)
        {
            MenuBuilder menu = ActorManager.getInstance().npcMenu;
            for (int i = 0; i < menu.getLabels().length; i++)
            {
                if (menu.getLabels()[i].equals("治疗"))
                {
                    menu.setSelectedIndex((byte) i);
                    return;
                }
            }
        }
    }

    public final void resetCommand()
    {
        this.command = 0;
        Draw.printLineDebug("UINewbie.resetCommand()");
    }

    public final byte getState()
    {
        return this.state;
    }

    /**
     * Has no upper bound; as a byte, state wraps from 127 to -128.
     */
    public final void advanceState()
    {
        this.state++;
    }

    public final void resetState()
    {
        this.state = 1;
    }

    public final void setPendingFlag(boolean flag)
    {
        this.pendingFlag = flag;
    }

    /**
     * Setting this to the current time delays the next page turn by 2000 ms, while 0 allows it at
     * once.
     */
    public final void setLastPageTime(long time)
    {
        this.lastPageTime = time;
    }
}
