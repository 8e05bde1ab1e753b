/*
 * Models a hotkey slot on the HUD. Type -1 is empty; type 0 shows itemId with a cooldown read from
 * the player's skillCooldowns; type 1 shows spellId with a cooldown from the player's pathGrid
 * cell at bagRow, bagCol; type 2 is a group of five child slots drawn in a fixed bottom panel. The
 * public constructor always creates the five children, which setChild fills, advanceSelection
 * cycles through, and getSelectedId and getSelectedType report on. drawMain draws the slot by
 * type, shows a one-frame flash after markFlash, and sends the selection back to the first filled
 * child 8 seconds after the last advanceSelection.
 */
import javax.microedition.lcdui.Graphics;

public final class SkillSlot {
    /**
     * These are computed once, when the class initializes: on a 240 by 320 screen panelX is (240 -
     * 187) >> 1 = 26 and panelY is 320 - 29 = 291, so innerX is 28 and slotX is 127.
     */
    private static short panelX = (short) ((GameContext.screenWidth - 187) >> 1);
    private static short panelY = (short) (((GameContext.screenHeight - 23) - 7) + 1);
    public static final short innerX = (short) (panelX + 2);
    public static final short innerY = (short) (panelY + 2);
    public static final short slotX = (short) (panelX + 98 + 3);
    public static final short innerBottom = innerY;
    /**
     * Tile index in leftSprite for the key label, set by setKeyIndex; -1 means no label is drawn.
     */
    public byte keyIndex = -1;
    public byte type = -1;
    /**
     * Set to 0 by markFlash; the next drawMain draws the flash frame and sets it back to -1.
     */
    private byte flashPending = -1;
    public String label = "";
    public short iconId = -1;
    public short itemId = -1;
    public int spellId = -1;
    public byte bagRow = -1;
    public short bagCol = -1;
    private byte selectedIndex = 0;
    public SkillSlot[] children = new SkillSlot[5];
    /**
     * Time of the last advanceSelection; because it starts at 0, the first drawMain already resets
     * the selection.
     */
    private long lastTouchMillis = 0L;

    public SkillSlot(int key, byte type, int id, short icon, String label, byte row, short col) {
        this.type = type;
        setKeyIndex(key);
        this.iconId = icon;
        this.label = label;
        // Types -1 and 2 clear both ids; type 0 stores id as itemId, and type 1 stores it as
        // spellId together with its bag row and column. Other values keep the -1 defaults.
        switch (this.type) {
            case (byte) -1:
                this.itemId = (short) -1;
                this.spellId = -1;
                break;
            case (byte) 0:
                this.itemId = (short) id;
                break;
            case (byte) 1:
                this.spellId = id;
                this.bagRow = row;
                this.bagCol = col;
                break;
            case (byte) 2:
                this.itemId = (short) -1;
                this.spellId = -1;
                break;
        }
        // The children share the parent's key and start out empty.
        this.children[0] = new SkillSlot(key);
        this.children[1] = new SkillSlot(key);
        this.children[2] = new SkillSlot(key);
        this.children[3] = new SkillSlot(key);
        this.children[4] = new SkillSlot(key);
    }

    /**
     * Builds an empty child with no children of its own, which ends the recursion; such a child
     * cannot use setChild, drawMain or the selection methods, since they all read children.
     */
    private SkillSlot(int key) {
        setKeyIndex(key);
        this.type = (byte) -1;
        this.itemId = (short) -1;
        this.spellId = -1;
        this.children = null;
    }

    /**
     * Types 0 and 1 overwrite the child's id, icon and label; any other type changes only the type
     * and leaves the earlier values in place.
     */
    public final void setChild(byte index, byte type, int id, short icon, String label, byte row, short col) {
        this.children[index].type = type;
        switch (this.children[index].type) {
            case (byte) 0:
                this.children[index].itemId = (short) id;
                this.children[index].iconId = icon;
                this.children[index].label = label;
                return;
            case (byte) 1:
                this.children[index].spellId = id;
                this.children[index].iconId = icon;
                this.children[index].label = label;
                this.children[index].bagRow = row;
                this.children[index].bagCol = col;
                return;
            case (byte) 2:
                return;
            default:
                return;
        }
    }

    /**
     * The rounded form draws the four edges as separate lines, each starting one pixel in, so the
     * top-left corner pixel stays empty; otherwise a plain rectangle is drawn.
     */
    private static void drawFrame(Graphics g, int x, int y, int w, int h, int color, boolean rounded) {
        if (rounded) {
            Draw.drawLine(g, x + 1, y, (x + w) - 1, y, color);
            Draw.drawLine(g, x + 1, (y + h) - 1, (x + w) - 1, (y + h) - 1, color);
            Draw.drawLine(g, x, y + 1, x, (y + h) - 1, color);
            Draw.drawLine(g, (x + w) - 1, y + 1, (x + w) - 1, (y + h) - 1, color);
            return;
        }
        Draw.drawRect(g, x, y, w, h, color);
    }

    /**
     * Draws an 18 by 18 cell: the iconId tile when the passed id is zero or more, tile 23
     * otherwise. The frame color depends on whether the type is 0 or -1; with a null sprite only
     * the background and frame appear.
     */
    private void drawIcon(Graphics g, int x, int y, Sprite sprite, int itemCount) {
        Draw.fillRect(g, x, y, 18, 18, 4013373);
        if (sprite != null) {
            if (itemCount >= 0) {
                sprite.drawTile(g, x + 1, y + 1, this.iconId);
            } else {
                sprite.drawTile(g, x + 1, y + 1, 23);
            }
        }
        if (this.type == (byte) 0 || this.type == (byte) -1) {
            drawFrame(g, x, y, 18, 18, 14333035, false);
        } else {
            drawFrame(g, x, y, 18, 18, 9993312, false);
        }
    }

    public final void drawMain(Graphics g, short hudX, short hudY) {
        long elapsed;
        Long last;
        long now = System.currentTimeMillis();
        if (this.type == (byte) 0 || this.type == (byte) -1) {
            drawIcon(g, hudX, hudY, Assets.getInstance().spriteNormal, this.itemId);
            drawFrame(g, hudX - 2, hudY - 2, 22, 22, 9277575, true);
            Draw.drawImage2(g, Assets2.getInstance().crownImage, (hudX + 3) - 0, hudY - 9);
            if (this.keyIndex >= 0) {
                Assets.getInstance().leftSprite.drawTile(g, hudX + 6, hudY - 7, this.keyIndex);
            }
            // The last use time is looked up in skillCooldowns under a Short of itemId; a missing
            // entry counts as time 0, so elapsed is huge and no ring is drawn. With a 5000 ms
            // duration and a use 2000 ms ago, the ring gets elapsed 2000 and 5 seconds.
            if (this.itemId >= 0) {
                if (((Long) PlayerCharacter.getInstance().skillCooldowns.get(new Short(this.itemId))) != null) {
                    last = (Long) PlayerCharacter.getInstance().skillCooldowns.get(new Short(this.itemId));
                } else {
                    last = new Long(0);
                }
                elapsed = now - last.longValue();
                if (elapsed < ColorRect.getDurationMs(this.itemId)) {
                    Draw.drawCountdownRing(g, hudX - 1, hudY - 1, elapsed, (short) (ColorRect.getDurationMs(this.itemId) / 1000));
                }
            }
        } else if (this.type == (byte) 1) {
            drawIcon(g, hudX, hudY, Assets.getInstance().itemIcon, this.spellId);
            drawFrame(g, hudX - 2, hudY - 2, 22, 22, 9277575, true);
            Draw.drawImage2(g, Assets2.getInstance().crownImage, (hudX + 3) - 0, hudY - 9);
            if (this.keyIndex >= 0) {
                Assets.getInstance().leftSprite.drawTile(g, hudX + 6, hudY - 7, this.keyIndex);
            }
            // Used only while cooldownElapsed is positive; elapsed becomes cooldownSeconds * 1000
            // minus cooldownElapsed, so 10 seconds and 4000 give 6000.
            if (this.spellId >= 0 && this.bagRow >= 0 && this.bagCol >= 0 && PlayerCharacter.getInstance().pathGrid.cooldownElapsed[this.bagRow][this.bagCol] > 0) {
                elapsed = (((long) (PlayerCharacter.getInstance().pathGrid.cooldownSeconds[this.bagRow][this.bagCol] * 1000)) - PlayerCharacter.getInstance().pathGrid.cooldownElapsed[this.bagRow][this.bagCol]) + 0;
                Draw.drawCountdownRing(g, hudX - 1, hudY - 1, elapsed, PlayerCharacter.getInstance().pathGrid.cooldownSeconds[this.bagRow][this.bagCol]);
            }
        } else if (this.type == (byte) 2) {
            // A group ignores hudX and hudY and draws at the static panel position, with its
            // children starting at innerX, 19 pixels apart, and four images between them.
            Draw.fillRect(g, panelX + 1, panelY + 1, 96, 20, 1644825);
            drawFrame(g, panelX, panelY, 98, 22, 14333035, true);
            Draw.drawImage2(g, Assets2.getInstance().shadowImage, (innerX + 49) - 8, innerY - 9);
            if (this.keyIndex >= 0) {
                Assets.getInstance().leftSprite.drawTile(g, (innerX + 49) - 5, innerY - 7, this.keyIndex);
            }
            drawChildren(g, innerX, innerY);
            for (byte i = (byte) 0; i < (byte) 4; i++) {
                Draw.drawImage2(g, Assets2.getInstance().heartImage, innerX + 16 + (i * 19), innerY + 4);
            }
        }
        if (this.flashPending == (byte) 0) {
            drawFrame(g, hudX, hudY, 18, 18, 16711680, false);
            this.flashPending = (byte) -1;
        }
        // While the player is in state 6 with targetId equal to this itemId and waitMode 0, this
        // frame is drawn on every frame, not just once.
        if (this.type == (byte) 0 && PlayerCharacter.getInstance().getState() == (byte) 6 && PlayerCharacter.getInstance().targetId == this.itemId && PlayerCharacter.getInstance().waitMode == (byte) 0) {
            drawFrame(g, hudX, hudY, 18, 18, 16711680, false);
        }
        // Runs for every type, so a group goes back to its first filled child 8000 ms after the
        // last advanceSelection.
        if (now - this.lastTouchMillis > 8000) {
            resetSelection();
        }
    }

    /**
     * Draws the five children 19 pixels apart with the same cooldown rules as drawMain, animates
     * the selected child, and frames any child that matches the player's current target.
     */
    private void drawChildren(Graphics g, short baseX, short baseY) {
        byte i = (byte) 0;
        while (true) {
            if (i < (byte) 5) {
                Long last;
                long elapsed;
                if (this.children[i].type == (byte) 0 || this.children[i].type == (byte) -1) {
                    this.children[i].drawIcon(g, baseX + (i * 19), baseY, Assets.getInstance().spriteNormal, this.children[i].itemId);
                    if (this.children[i].itemId >= 0) {
                        if (((Long) PlayerCharacter.getInstance().skillCooldowns.get(new Short(this.children[i].itemId))) != null) {
                            last = (Long) PlayerCharacter.getInstance().skillCooldowns.get(new Short(this.children[i].itemId));
                        } else {
                            last = new Long(0);
                        }
                        long now = System.currentTimeMillis();
                        elapsed = (now - last.longValue()) + 0;
                        if (elapsed < ColorRect.getDurationMs(this.children[i].itemId)) {
                            Draw.drawCountdownRing(g, (baseX + (i * 19)) - 1, baseY - 1, elapsed, (short) (ColorRect.getDurationMs(this.children[i].itemId) / 1000));
                        }
                    }
                } else {
                    if (this.children[i].type == (byte) 1) {
                        this.children[i].drawIcon(g, baseX + (i * 19), baseY, Assets.getInstance().itemIcon, this.children[i].spellId);
                        if (this.children[i].spellId >= 0 && this.children[i].bagRow >= 0 && this.children[i].bagCol >= 0 && PlayerCharacter.getInstance().pathGrid.cooldownElapsed[this.children[i].bagRow][this.children[i].bagCol] > 0) {
                            elapsed = (((long) (PlayerCharacter.getInstance().pathGrid.cooldownSeconds[this.children[i].bagRow][this.children[i].bagCol] * 1000)) - PlayerCharacter.getInstance().pathGrid.cooldownElapsed[this.children[i].bagRow][this.children[i].bagCol]) + 0;
                            Draw.drawCountdownRing(g, (baseX + (i * 19)) - 1, baseY - 1, elapsed, PlayerCharacter.getInstance().pathGrid.cooldownSeconds[this.children[i].bagRow][this.children[i].bagCol]);
                        }
                    }
                }
                // The selected cell gets a frame and, clipped to the cell, a two-phase sweep that
                // shares state through GameScene.mode and GameScene.actionCode. While actionCode
                // is 0, strips run along the top and bottom edges as mode steps 0, 2, up to 16.
                // When mode wraps to 0, the side strips start in that same frame and actionCode
                // steps through the same values, after which the top and bottom phase resumes. The
                // clip is then restored to the full screen.
                if (i == this.selectedIndex) {
                    drawFrame(g, baseX + (i * 19), baseY, 18, 18, 16711680, false);
                    g.setClip((baseX + (i * 19)) + 0, baseY, 18, 18);
                    if (GameScene.actionCode == 0) {
                        Draw.fillRect(g, (baseX + (i * 19)) + 0 + GameScene.mode, baseY, 6, 1, 16776960);
                        Draw.fillRect(g, ((baseX + (i * 19)) + 0) + ((18 - GameScene.mode) + 1), ((baseY + 1) + 18) - 2, 6, 1, 16751616);
                        Draw.fillRect(g, (baseX + (i * 19)) + 0 + GameScene.mode, baseY, 4, 1, 16762368);
                        Draw.fillRect(g, ((baseX + (i * 19)) + 0) + ((18 - GameScene.mode) + 1), ((baseY + 1) + 18) - 2, 4, 1, 16762368);
                        Draw.fillRect(g, (baseX + (i * 19)) + 0 + GameScene.mode, baseY, 2, 1, 16751616);
                        Draw.fillRect(g, ((baseX + (i * 19)) + 0) + ((18 - GameScene.mode) + 1), ((baseY + 1) + 18) - 2, 2, 1, 16776960);
                        GameScene.mode += 2;
                        if (GameScene.mode > 17) {
                            GameScene.mode = 0;
                        }
                    }
                    if (GameScene.mode == 0) {
                        Draw.fillRect(g, (baseX + (i * 19)) + 0, ((baseY + 18) - GameScene.actionCode) + 1, 1, 6, 16751616);
                        Draw.fillRect(g, ((baseX + 1) + (i * 19)) + (18 - 2), baseY + GameScene.actionCode, 1, 6, 16776960);
                        Draw.fillRect(g, (baseX + (i * 19)) + 0, ((baseY + 18) - GameScene.actionCode) + 1, 1, 4, 16762368);
                        Draw.fillRect(g, ((baseX + 1) + (i * 19)) + (18 - 2), baseY + GameScene.actionCode, 1, 4, 16762368);
                        Draw.fillRect(g, (baseX + (i * 19)) + 0, ((baseY + 18) - GameScene.actionCode) + 1, 1, 2, 16776960);
                        Draw.fillRect(g, ((baseX + 1) + (i * 19)) + (18 - 2), baseY + GameScene.actionCode, 1, 2, 16751616);
                        GameScene.actionCode += 2;
                        if (GameScene.actionCode > 17) {
                            GameScene.actionCode = 0;
                        }
                    }
                    g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                }
                if (this.children[i].type == (byte) 0 && PlayerCharacter.getInstance().getState() == (byte) 6 && PlayerCharacter.getInstance().targetId == this.children[i].itemId && PlayerCharacter.getInstance().waitMode == (byte) 0) {
                    drawFrame(g, baseX + (i * 19), baseY, 18, 18, 16711680, false);
                }
                i = (byte) (i + 1);
            } else {
                return;
            }
        }
    }

    public final void markFlash() {
        this.flashPending = (byte) 0;
    }

    /**
     * Moves to the next child, wrapping from 4 to 0, and keeps stepping past empty children; the
     * loop stops only at a child whose type is not -1. The recorded time postpones the 8-second
     * reset.
     */
    public final void advanceSelection() {
        this.lastTouchMillis = System.currentTimeMillis();
        this.selectedIndex = (byte) (this.selectedIndex + 1);
        if (this.selectedIndex > (byte) 4) {
            this.selectedIndex = (byte) 0;
        }
        while (this.children[this.selectedIndex].type == (byte) -1) {
            this.selectedIndex = (byte) (this.selectedIndex + 1);
            if (this.selectedIndex > (byte) 4) {
                this.selectedIndex = (byte) 0;
            }
        }
    }

    /**
     * Selects the first child from index 0 whose type is not -1, or falls back to 0 when all five
     * are empty.
     */
    private void resetSelection() {
        this.selectedIndex = (byte) 0;
        while (true) {
            if (this.children[this.selectedIndex].type == (byte) -1) {
                this.selectedIndex = (byte) (this.selectedIndex + 1);
                if (this.selectedIndex > (byte) 4) {
                    this.selectedIndex = (byte) 0;
                    return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Returns the selected child's itemId for type 0, its spellId for type 1 and -1 for any other
     * type.
     */
    public final int getSelectedId() {
        switch (this.children[this.selectedIndex].type) {
            case (byte) 0:
                return this.children[this.selectedIndex].itemId;
            case (byte) 1:
                return this.children[this.selectedIndex].spellId;
            default:
                return -1;
        }
    }

    public final byte getSelectedType() {
        return this.children[this.selectedIndex].type;
    }

    /**
     * Maps the single-bit codes 1, 2, 4 up to 512 to tile indexes 0 to 9 by bit position, so 64
     * gives 6; any other code, including one with several bits set, gives -1 and no label.
     */
    public final void setKeyIndex(int key) {
        switch (key) {
            case 1:
                this.keyIndex = (byte) 0;
                return;
            case 2:
                this.keyIndex = (byte) 1;
                return;
            case 4:
                this.keyIndex = (byte) 2;
                return;
            case 8:
                this.keyIndex = (byte) 3;
                return;
            case 16:
                this.keyIndex = (byte) 4;
                return;
            case 32:
                this.keyIndex = (byte) 5;
                return;
            case 64:
                this.keyIndex = (byte) 6;
                return;
            case 128:
                this.keyIndex = (byte) 7;
                return;
            case 256:
                this.keyIndex = (byte) 8;
                return;
            case 512:
                this.keyIndex = (byte) 9;
                return;
            default:
                this.keyIndex = (byte) -1;
                return;
        }
    }
}
