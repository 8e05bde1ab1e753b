/*
 * Draws an NPC, monster or map-sprite actor with its name, title, HP bar, status dots, level and
 * floating numbers. drawBack picks a sprite set from the actor's group, draws a ground image and
 * the current animation frame, and outlines the menu target. drawFacing stacks the name, title and
 * HP bar above the unit at a height taken from tierOffsets. drawOverlay animates numbers that rise
 * on each call by using up per-slot counters inherited from Actor2. drawBack and drawFacing return
 * early while the unit is invisible; drawOverlay does not check visibility.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LabeledUnit extends Actor2 {
    /**
     * Gap in pixels between the unit's anchor and its lowest label row, indexed by tier in
     * drawFacing and by facing in drawOverlay; either index must lie in 0 to 11.
     */
    private static byte[] tierOffsets = {25, 25, 33, 33, 33, 33, 35, 35, 30, 45, 45, 45};
    /**
     * Grade 0 gives a hostile unit's name palette entry 1; any other grade gives entry 0.
     */
    public byte grade;

    public LabeledUnit() {
        this.grade = 0;
        // Monsters are group 4.
        setGroup((byte) 4);
    }

    public void update() {
        super.update();
    }

    public final void setAnimation(AnimationData anim) {
        this.anim = anim;
    }

    /**
     * Sprite type of an NPC or monster, sent in its spawn and update records; it indexes the
     * animation tables of EffectLoader.
     */
    private byte kind;

    public final void setKind(byte kind) {
        this.kind = kind;
    }

    public final byte getType() {
        return kind;
    }

    public void drawBack(Graphics g, int x, int y) {
        Image[] spriteArr = null;
        if (!isVisible()) {
            return;
        }
        // Group 3 uses the NPC images, 5 the map sprites and 4 the monster images; group 6 and any
        // other group pass a null image array to drawFrame.
        if (this.group == 3) {
            spriteArr = EffectLoader.getInstance().npcImages;
        } else if (this.group == 6) {
            spriteArr = null;
        } else if (this.group == 5) {
            spriteArr = EffectLoader.getInstance().mapSpriteImages;
        } else if (this.group == 4) {
            spriteArr = EffectLoader.getInstance().mobImages;
        }
        if (this.group == 3) {
            if (ActorManager.getInstance().menuTarget != this) {
                // The ground image is centred on x and drawn 7 pixels above y; an NPC skips it
                // while it is the menu target.
                Draw.drawImage2(g, Assets2.getInstance().bgImage, x - (Assets2.getInstance().bgImage.getWidth() >> 1), (y - 6) - 1);
            }
        } else if (this.group == 4) {
            Draw.drawImage2(g, Assets2.getInstance().bgImage, x - (Assets2.getInstance().bgImage.getWidth() >> 1), (y - 6) - 1);
        }
        AnimationData.drawFrame(g, spriteArr, this.anim, this.motionIndex, this.frameIndex, x, y, this.mirrored, false);
        if (GameData.enabled && Actor2.enabled && this.group == 3 && ActorManager.getInstance().menuTarget == this) {
            // The outline is drawn in camera space, selectWidth wide and centred on pixelX, with
            // its height taken from Actor.offsets for the current facing and its bottom edge 2
            // pixels above the anchor.
            Draw.drawRect(g, (this.pixelX - TileMap2D.getInstance().cameraX) - (this.selectWidth >> 1), ((this.pixelY - TileMap2D.getInstance().cameraY) - Actor.offsets[this.facing]) - 2, this.selectWidth, Actor.offsets[this.facing], 16711680);
        }
    }

    public void drawFacing(Graphics g, int screenX, int screenY, byte tier) {
        String name = getName();
        String title = getDecoratedLabel();
        GameContext.font.stringWidth(name);
        GameContext.font.stringWidth(title);
        boolean drawText = false;
        boolean drawHp = false;
        short nameY = 0;
        short titleY = 0;
        short barY = 0;
        if (!isVisible()) {
            return;
        }
        short lineHeight;
        short nameWidth;
        short titleWidth;
        if (GameContext.useBitmapFont) {
            lineHeight = 12;
            nameWidth = (short) TextMetrics.textWidth(name, 12);
            titleWidth = (short) TextMetrics.textWidth(title, 12);
        } else {
            lineHeight = GameContext.fontHeight;
            nameWidth = (short) GameContext.font.stringWidth(name);
            titleWidth = (short) GameContext.font.stringWidth(title);
        }
        int nameColor;
        // Hostile units follow the near-range name and HP settings, others the far-range ones; the
        // menu target below overrides both and always shows the name and the bar.
        if (PlayerCharacter.getInstance().isHostileTo(this)) {
            if (GameContext.showHpNear) {
                drawHp = true;
            }
            if (GameContext.showNameNear) {
                drawText = true;
            }
            nameColor = this.grade == 0 ? Actor2.colorPalette[1] : Actor2.colorPalette[0];
        } else {
            if (GameContext.showHpFar) {
                drawHp = true;
            }
            if (GameContext.showNameFar) {
                drawText = true;
            }
            nameColor = Actor2.colorPalette[3];
        }
        if (ActorManager.getInstance().menuTarget == this) {
            drawText = true;
            drawHp = true;
            nameColor = Actor2.colorPalette[4];
        }
        // A title shows only when names are drawn and it is neither null nor the placeholder "<>",
        // so hasTitle never holds without drawText.
        boolean hasTitle = title != null && !title.equals("<>") && drawText;
        // The bar is 32 pixels wide, so starting 16 left of screenX centres it; name and title are
        // centred by halving their widths.
        short barX = (short) (screenX - 16);
        short titleX = (short) (screenX - (titleWidth >> 1));
        short nameX = (short) (screenX - (nameWidth >> 1));
        // Rows are stacked upwards from the unit: HP bar, then title, then name
        if (!drawText && hasTitle && !drawHp) {
            titleY = (short) ((screenY - tierOffsets[tier]) - lineHeight);
        } else if (!drawText && !hasTitle && !drawHp) {
            // nothing is drawn above the unit
        } else if (drawText && hasTitle && !drawHp) {
            titleY = (short) ((screenY - tierOffsets[tier]) - lineHeight);
            nameY = (short) ((titleY - 1) - lineHeight);
        } else if (drawText && !hasTitle && !drawHp) {
            nameY = (short) ((screenY - tierOffsets[tier]) - lineHeight);
        } else if (drawText && !hasTitle && drawHp) {
            // For example, tier 0 (offset 25), screenY 100 and lineHeight 12 put the bar at 71 and
            // the name at 58.
            barY = (short) ((screenY - tierOffsets[tier]) - 4);
            nameY = (short) ((barY - 1) - lineHeight);
        } else {
            // This branch is also reached when only the bar is drawn; name and title rows are then
            // computed but skipped below. With tier 0, screenY 100 and lineHeight 12, the bar,
            // title and name sit at 71, 58 and 45.
            barY = (short) ((screenY - tierOffsets[tier]) - 4);
            titleY = (short) ((barY - 1) - lineHeight);
            nameY = (short) ((titleY - 1) - lineHeight);
        }
        if (drawText) {
            if (GameContext.useBitmapFont) {
                // Each line is drawn twice, first in black one pixel down and right as a shadow;
                // the bitmap font is drawn 3 pixels higher.
                Draw.drawSmallText(g, name, nameX + 1, (nameY + 1) - 3, 0);
                Draw.drawSmallText(g, name, nameX, nameY - 3, nameColor);
            } else {
                Draw.drawColorText(g, name, nameX + 1, nameY + 1, 0);
                Draw.drawColorText(g, name, nameX, nameY, nameColor);
            }
        }
        if (hasTitle) {
            if (GameContext.useBitmapFont) {
                Draw.drawSmallText(g, title, titleX + 1, (titleY + 1) - 3, 0);
                Draw.drawSmallText(g, title, titleX, titleY - 3, nameColor);
            } else {
                Draw.drawColorText(g, title, titleX + 1, titleY + 1, 0);
                Draw.drawColorText(g, title, titleX, titleY, nameColor);
            }
        }
        if (drawHp) {
            // The fill is scaled to the 30-pixel inner strip, so hp 50 of maxHp 200 gives 7
            // pixels; maxHp must be nonzero.
            int barFill = (this.hp * 30) / this.maxHp;
            Draw.fillRect(g, barX - 1, barY - 1, 34, 6, 5322530);
            Draw.fillRect(g, barX, barY, 32, 4, 15324722);
            Draw.fillRect(g, barX + 1, barY + 1, 30, 2, 0);
            if (this.paused2) {
                // When paused2 is set, the fill plus lastFrame is drawn underneath once and the
                // flag is cleared, so it lasts one frame.
                Draw.fillRect(g, barX + 1, barY + 1, barFill + this.lastFrame, 2, 16774359);
                this.paused2 = false;
            }
            if (!this.frozen) {
                // A unit at zero or negative HP still shows a 1-pixel fill; frozen units show no
                // fill.
                Draw.fillRect(g, barX + 1, barY + 1, barFill <= 0 ? 1 : barFill, 2, 14745621);
            }
            byte bi = 0;
            // Each nonzero buffer entry adds a 2-by-2 dot below the bar, spaced 3 pixels apart and
            // coloured by Actor2.colorForType.
            for (byte i2 = 0; i2 < this.buffer.length; i2++) {
                if (this.buffer[i2] != 0) {
                    Draw.fillRect(g, barX + 1 + bi, barY + 1 + 4, 2, 2, Actor2.colorForType(this.buffer[i2]));
                    bi += 3;
                }
            }
            byte[] idDigits = Draw.toDigitBytes((long) getLevel());
            // The level digits end 2 pixels left of the bar; their start is the digit count times
            // the tile width further left.
            Draw.drawDigitsLeft(g, barX - 2 - idDigits.length * Assets.getInstance().leftSprite.tileWidth, barY - 1, idDigits, Assets.getInstance().leftSprite);
        }
    }

    public void drawOverlay(Graphics g, int screenX, int screenY) {
        int yOffset = -tierOffsets[getFacing()];
        int ty = screenY;
        // A positive slotTypes entry is both the slot's active flag and its vertical offset, which
        // shrinks on each call so the number rises; once it reaches 0 or less, all four arrays are
        // cleared for that slot.
        for (int i = 0; i < this.slotTypes.length; i++) {
            if (this.slotTypes[i] > 0) {
                // The value shown is the cooldown's absolute value.
                byte[] digitBytes = Draw.toDigitBytes(this.cooldowns[i] < 0 ? (long) -this.cooldowns[i] : this.cooldowns[i]);
                // slotLevels moves one pixel further from zero per call in the direction of its
                // sign, with zero moving negative; it is used as the x offset only for style 0
                // with a non-positive value.
                if (this.slotLevels[i] > 0) {
                    this.slotLevels[i] = (short) (this.slotLevels[i] + 1);
                } else {
                    this.slotLevels[i] = (short) (this.slotLevels[i] - 1);
                }
                // A positive value is drawn with scrollKnob digits for styles 0 and 1; slotCounts
                // 2 draws the lock image instead in either branch.
                if (this.cooldowns[i] > 0) {
                    if (this.slotCounts[i] == 0 || this.slotCounts[i] == 1) {
                        Draw.drawDigits(g, screenX, ((ty + yOffset) - GameContext.fontHeight) + 3 + this.slotTypes[i], digitBytes, Assets2.getInstance().scrollKnob);
                        this.slotTypes[i] = (short) (this.slotTypes[i] - 2);
                    } else if (this.slotCounts[i] == 2) {
                        Draw.drawImage2(g, Assets2.getInstance().lockImage, screenX - (Assets2.getInstance().lockImage.getWidth() >> 1), ((ty + yOffset) - GameContext.fontHeight) + 3 + this.slotTypes[i]);
                        this.slotTypes[i] = (short) (this.slotTypes[i] - 2);
                    }
                } else if (this.slotCounts[i] == 0) {
                    Draw.drawDigits(g, screenX + this.slotLevels[i], ((ty + yOffset) - GameContext.fontHeight) + 3 + this.slotTypes[i], digitBytes, Assets2.getInstance().titleBar);
                    this.slotTypes[i] = (short) (this.slotTypes[i] - 2);
                } else if (this.slotCounts[i] == 1) {
                    // For style 1 with a non-positive value, an offset of 20 steps through 14, 8,
                    // 2 and -1 before clearing: it drops 6 above 13, 6 from 7 to 13 and 3 below 7,
                    // and is drawn at a fixed height while above 13.
                    if (this.slotTypes[i] > 13) {
                        Draw.drawDigits(g, screenX, ((ty + yOffset) - GameContext.fontHeight) + 12 + 6, digitBytes, Assets2.getInstance().panelFrame);
                        this.slotTypes[i] = (short) (this.slotTypes[i] - 6);
                    } else if (this.slotTypes[i] < 7) {
                        Draw.drawDigits(g, screenX, (((ty + yOffset) - GameContext.fontHeight) + 12) - 18 + this.slotTypes[i], digitBytes, Assets2.getInstance().panelFrame);
                        this.slotTypes[i] = (short) (this.slotTypes[i] - 3);
                    } else {
                        Draw.drawDigits(g, screenX, (((ty + yOffset) - GameContext.fontHeight) + 12) - 18 + this.slotTypes[i], digitBytes, Assets2.getInstance().panelFrame);
                        this.slotTypes[i] = (short) (this.slotTypes[i] - 6);
                    }
                } else if (this.slotCounts[i] == 2) {
                    Draw.drawImage2(g, Assets2.getInstance().lockImage, screenX - (Assets2.getInstance().lockImage.getWidth() >> 1), ((ty + yOffset) - GameContext.fontHeight) + 3 + this.slotTypes[i]);
                    this.slotTypes[i] = (short) (this.slotTypes[i] - 2);
                }
            } else {
                this.slotTypes[i] = 0;
                this.cooldowns[i] = 0;
                this.slotCounts[i] = 0;
                this.slotLevels[i] = 0;
            }
        }
    }
}
