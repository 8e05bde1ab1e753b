/*
 * Draws a paged two-column grid of item cells and moves a selection through it with keys or a
 * pointer. The list is a set of parallel arrays indexed by the same item position, and itemIds
 * sets how many items there are. paint shows up to eight cells of the page chosen by pageIndex.
 * When this panel holds focus and kind is 3, paint also redraws the selected cell's texts,
 * scrolling any that are too wide. onEnter reads input and changes selectedIndex, or hands off to
 * navigate. After each move it calls ShopHandler.buildBuyMenu, and activate does the same while
 * marking the panel pending.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemListPanel extends FocusableWidget {
    /**
     * Its length is the item count. paint and onEnter index every other per-item array with
     * positions below this length, so those arrays must be at least as long, except badgeIcons,
     * which may be null.
     */
    int[] itemIds = null;
    String[] titles = null;
    short[] statusIcons = null;
    short[] badgeIcons = null;
    byte[] secondaryIcons = null;
    long[] values = null;
    long[] secondaryValues = null;
    String[] subtitles = null;
    byte[] colorIndices = null;
    byte[] flags = null;
    String[] labels = null;
    /**
     * Set while paint draws one cell: true when that cell is the selection and the form's focused
     * item has this panel's kind.
     */
    boolean active = false;
    /**
     * Only read by the up-key path, which applies its per-page edge rules only when this is
     * positive.
     */
    byte pageSize;
    /**
     * Absolute position in the whole list, not in the page. Its page is selectedIndex / 8, its
     * column is selectedIndex % 2, and its row in the page is (selectedIndex - pageIndex * 8) / 2.
     */
    short selectedIndex;
    private boolean highlighted;
    /**
     * Marquee offset in pixels for the selected title, and subScrollOffset below is the same for
     * its subtitle. paint lowers them by 3 each time, and every selection change sets them back to
     * 0.
     */
    private short scrollOffset = 0;
    private short subScrollOffset = 0;
    public short pageIndex;
    public int lastTick;
    private short itemWidth;
    private short itemHeight;
    private short lastSelected = 0;

    /**
     * Geometry comes from the screen size only. Two cells plus the 4-pixel gap fill the width. For
     * a 240-pixel-wide screen, width is 228, itemWidth is 112, and the right column starts 116
     * pixels in, ending at 228. For a 320-pixel-high screen, height is 218 and itemHeight is (320
     * - 104) / 4 = 54, so each row steps 56 pixels.
     */
    public ItemListPanel(byte type, short x, short y, short w, short h, UiForm form) {
        super((byte)3, (short)6, (short)48, (short)0, (short)0, form);
        this.width = (short)(GameContext.screenWidth - 12);
        this.height = (short)(GameContext.screenHeight - 48 - 18 - 36);
        this.itemWidth = (short)((GameContext.screenWidth >> 1) - 8);
        this.itemHeight = (short)((GameContext.screenHeight - 48 - 18 - 2 - 36) / 4);
    }

    /**
     * Draws the visible page cell by cell, then handles the focused cell's texts in a second pass.
     * Unfocused cells have their texts clipped to the cell; the focused cell's texts are drawn
     * later so they can scroll.
     */
    public final void paint(Graphics graphics) {
        int drawn = 0;
        if(this.itemIds == null || this.itemIds.length == 0) {
            return;
        }

        // The first item on the page: pageIndex * 8, so page 2 starts at item 16.
        int index = pageIndex << 3;

        // at most eight items per page, laid out in two columns
        for(; index < this.itemIds.length && drawn <= 7; ++drawn) {
            short slot;
            if(pageIndex > 0) {
                // The cell's place inside the page, 0 to 7. For example, pageIndex 1 and index 11
                // give slot 3, that is row 1 and column 1. Its x is posX + itemWidth + 4 and its y
                // is posY + 56 when itemHeight is 54. A page always starts at a multiple of 8, so
                // index % 2 picks the same column as slot % 2.
                slot = (short)(index - (pageIndex << 3));
            } else {
                slot = (short)index;
            }

            if(this.selectedIndex == index && layout.focusedItem.kind == kind) {
                highlighted = true;
            } else {
                highlighted = false;
            }

            // Four nested rounded rectangles, each 1 pixel smaller per side, form the cell's
            // border and its fill. Only the innermost colour depends on highlighted.
            Draw.fillRoundRect(graphics, this.posX - 1 + (index % 2 == 1?this.itemWidth + 4:0), this.posY - 1 + slot / 2 * (this.itemHeight + 2), this.itemWidth + 2, this.itemHeight + 2, this.itemHeight / 5, this.itemHeight / 5, 7303799);
            Draw.fillRoundRect(graphics, this.posX + (index % 2 == 1?this.itemWidth + 4:0), this.posY + slot / 2 * (this.itemHeight + 2), this.itemWidth, this.itemHeight, this.itemHeight / 5, this.itemHeight / 5, 16645631);
            Draw.fillRoundRect(graphics, this.posX + 1 + (index % 2 == 1?this.itemWidth + 4:0), this.posY + 1 + slot / 2 * (this.itemHeight + 2), this.itemWidth - 2, this.itemHeight - 2, this.itemHeight / 5, this.itemHeight / 5, 7303799);
            Draw.fillRoundRect(graphics, this.posX + 2 + (index % 2 == 1?this.itemWidth + 4:0), this.posY + 2 + slot / 2 * (this.itemHeight + 2), this.itemWidth - 4, this.itemHeight - 4, this.itemHeight / 5, this.itemHeight / 5, highlighted?15259825:12299659);
            // A corner tile goes in each of the four corners, and the right and bottom ones are
            // pulled in by the tile size.
            Assets.getInstance().cornerSprite.drawTile(graphics, this.posX + (index % 2 == 1?this.itemWidth + 4:0), this.posY + slot / 2 * (this.itemHeight + 2), 0, 0);
            Assets.getInstance().cornerSprite.drawTile(graphics, this.posX + (index % 2 == 1?this.itemWidth + 4:0) + this.itemWidth - Assets.getInstance().cornerSprite.tileWidth, this.posY + slot / 2 * (this.itemHeight + 2), 0, 5);
            Assets.getInstance().cornerSprite.drawTile(graphics, this.posX + (index % 2 == 1?this.itemWidth + 4:0), this.posY + slot / 2 * (this.itemHeight + 2) + this.itemHeight - Assets.getInstance().cornerSprite.tileHeight, 0, 1);
            Assets.getInstance().cornerSprite.drawTile(graphics, this.posX + (index % 2 == 1?this.itemWidth + 4:0) + this.itemWidth - Assets.getInstance().cornerSprite.tileWidth, this.posY + slot / 2 * (this.itemHeight + 2) + this.itemHeight - Assets.getInstance().cornerSprite.tileHeight, 0, 3);
            // A highlighted cell's title and subtitle are skipped here and drawn by the focused
            // pass below.
            if(!highlighted) {
                int titleX = this.posX + (index % 2 == 1?this.itemWidth + 4:0) + 18;
                // The current clip is saved so it can be restored after the text clips below.
                // Without that, later drawing in this cell and the following cells would be cut to
                // the text area.
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                // The clip keeps the title inside the text area: 18 pixels in from the cell's left
                // for the icon column, and 4 pixels short of its right edge.
                graphics.setClip(titleX, this.posY + slot / 2 * (this.itemHeight + 2), (short)(this.itemWidth - 18 - 4), (GameContext.useBitmapFont?(short)12:GameContext.fontHeight) + 4);
                if(GameContext.useBitmapFont) {
                    // The title colour comes from Settings.qualityColors, indexed by colorIndices
                    // and parsed as hexadecimal. Colour index 4 gets its own outline colour,
                    // different from every other index.
                    if(this.colorIndices[index] == 4) {
                        Draw.drawSmallOutlinedText(graphics, this.titles[index], titleX, this.posY + slot / 2 * (this.itemHeight + 2) + 1, Integer.parseInt(Settings.qualityColors[this.colorIndices[index]], 16), 0);
                    } else {
                        Draw.drawSmallOutlinedText(graphics, this.titles[index], titleX, this.posY + slot / 2 * (this.itemHeight + 2) + 1, Integer.parseInt(Settings.qualityColors[this.colorIndices[index]], 16), 4276282);
                    }
                } else if(this.colorIndices[index] == 4) {
                    Draw.drawOutlinedText(graphics, this.titles[index], titleX, this.posY + slot / 2 * (this.itemHeight + 2), Integer.parseInt(Settings.qualityColors[this.colorIndices[index]], 16), 0);
                } else {
                    Draw.drawOutlinedText(graphics, this.titles[index], titleX, this.posY + slot / 2 * (this.itemHeight + 2), Integer.parseInt(Settings.qualityColors[this.colorIndices[index]], 16), 4276282);
                }

                // right-align the subtitle when it fits
                int alignOffset = 0;
                // The available width is itemWidth - 22. A subtitle narrower than that is pushed
                // right by the spare width. With itemWidth 112 and a 50-pixel subtitle, the offset
                // is 90 - 50 = 40, so the text starts 58 pixels into the cell. Wider subtitles
                // stay left-aligned and are cut by the clip.
                if((GameContext.useBitmapFont?TextMetrics.textWidth(this.subtitles[index], 12):GameContext.font.stringWidth(this.subtitles[index])) < this.itemWidth - 18 - 4) {
                    if(GameContext.useBitmapFont) {
                        alignOffset = this.itemWidth - 18 - 4 - TextMetrics.measureWidth(this.subtitles[index], 12);
                    } else {
                        alignOffset = this.itemWidth - 18 - 4 - GameContext.font.stringWidth(this.subtitles[index]);
                    }
                }

                int subtitleX = this.posX + (index % 2 == 1?this.itemWidth + 4:0) + 18 + alignOffset;
                // The subtitle line sits 34 pixels (18 + 16) below the cell's top.
                graphics.setClip(subtitleX, this.posY + slot / 2 * (this.itemHeight + 2) + 18 + 16, (short)(this.itemWidth - 18 - 4), (GameContext.useBitmapFont?(short)12:GameContext.fontHeight) + 2);
                if(GameContext.useBitmapFont) {
                    Draw.drawSmallText(graphics, this.subtitles[index], subtitleX, this.posY + slot / 2 * (this.itemHeight + 2) + 18 + 16, 5981992);
                } else {
                    Draw.drawColorText(graphics, this.subtitles[index], subtitleX, this.posY + slot / 2 * (this.itemHeight + 2) + 18 + 16, 5981992);
                }

                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }

            // A negative entry means no badge. The badge is drawn slightly above and left of the
            // cell's corner, so it overlaps the border.
            if(this.badgeIcons != null && this.badgeIcons[index] >= 0) {
                Assets.getInstance().pauseSprite.drawTile(graphics, this.posX + (index % 2 == 1?this.itemWidth + 4:0) - 7, this.posY + slot / 2 * (this.itemHeight + 2) - 6, this.badgeIcons[index]);
            }

            // The icon row is 18 pixels below the cell top: a 16x16 backing box, the status icon
            // in it, then the secondary icon 18 pixels further right.
            Draw.fillRoundRect(graphics, this.posX + (index % 2 == 1?this.itemWidth + 4:0) + 2, this.posY + slot / 2 * (this.itemHeight + 2) + 18, 16, 16, 3, 3, 4013373);
            Assets.getInstance().itemIcon.drawTile(graphics, this.posX + (index % 2 == 1?this.itemWidth + 4:0) + 2, this.posY + slot / 2 * (this.itemHeight + 2) + 18, this.statusIcons[index]);
            Assets.getInstance().itemIcon.drawTile(graphics, this.posX + (index % 2 == 1?this.itemWidth + 4:0) + 18 + 2, this.posY + slot / 2 * (this.itemHeight + 2) + 18, this.secondaryIcons[index]);
            // With no secondary value, only the main value is drawn, in digitFont. Otherwise the
            // main value uses tabSprite, then an image and the secondary value in playSprite
            // follow. These are placed past a width of four tabSprite digits, whatever the main
            // value's real digit count.
            if(this.secondaryValues[index] == 0L) {
                Draw.drawDigitsLeft(graphics, this.posX + (index % 2 == 1?this.itemWidth + 4:0) + 18 + 18 + 2, this.posY + slot / 2 * (this.itemHeight + 2) + 22, Draw.toDigitBytes(this.values[index]), Assets.getInstance().digitFont);
            } else {
                Draw.drawDigitsLeft(graphics, this.posX + (index % 2 == 1?this.itemWidth + 4:0) + 18 + 18 + 2, this.posY + slot / 2 * (this.itemHeight + 2) + 22, Draw.toDigitBytes(this.values[index]), Assets.getInstance().tabSprite);
                Draw.drawImageWithTransform(graphics, Assets.getInstance().uiImages[0], this.posX + (index % 2 == 1?this.itemWidth + 4:0) + 18 + 18 + (Assets.getInstance().tabSprite.tileWidth << 2) + 3 + 2, this.posY + slot / 2 * (this.itemHeight + 2) + 22, 5);
                Draw.drawDigitsLeft(graphics, this.posX + (index % 2 == 1?this.itemWidth + 4:0) + 18 + 18 + 2 + (Assets.getInstance().tabSprite.tileWidth << 2) + 15, this.posY + slot / 2 * (this.itemHeight + 2) + 22, Draw.toDigitBytes(this.secondaryValues[index]), Assets.getInstance().playSprite);
            }

            ++index;
        }

        // the focused item's texts scroll when they are wider than the cell
        if(layout.focusedItem.kind == kind && kind == 3) {
            int titleX = this.posX + (this.selectedIndex % 2 == 1?this.itemWidth + 4:0) + 18;
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            GameContext.font.stringWidth(this.titles[this.selectedIndex]);
            int titleWidth;
            if(GameContext.useBitmapFont) {
                titleWidth = TextMetrics.measureWidth(this.titles[this.selectedIndex], 12);
            } else {
                titleWidth = GameContext.font.stringWidth(this.titles[this.selectedIndex]);
            }

            short textWidth = (short)(this.itemWidth - 18 - 4);
            // Marquee: each paint moves the text 3 pixels left, drawn at scrollOffset + 40. When
            // the text's right end passes 40 pixels left of the area's start, it restarts at
            // textWidth, just outside the right edge of the clip. For example, with textWidth 90
            // and titleWidth 150, the reset happens when scrollOffset reaches -192, after 64
            // paints. The text then comes back in from titleX + 130. Scroll speed follows the
            // paint rate.
            if(titleWidth > textWidth) {
                graphics.setClip(titleX, this.posY + (this.selectedIndex - (pageIndex << 3)) / 2 * (this.itemHeight + 2), textWidth, (GameContext.useBitmapFont?(short)12:GameContext.fontHeight) + 2);
                this.scrollOffset = (short)(this.scrollOffset - 3);
                if(this.scrollOffset + titleWidth <= -40) {
                    this.scrollOffset = textWidth;
                }

                if(GameContext.useBitmapFont) {
                    if(this.colorIndices[this.selectedIndex] == 4) {
                        Draw.drawSmallOutlinedText(graphics, this.titles[this.selectedIndex], titleX + this.scrollOffset + 40, this.posY + (this.selectedIndex - (pageIndex << 3)) / 2 * (this.itemHeight + 2), Integer.parseInt(Settings.qualityColors[this.colorIndices[this.selectedIndex]], 16), 16439948);
                    } else {
                        Draw.drawSmallOutlinedText(graphics, this.titles[this.selectedIndex], titleX + this.scrollOffset + 40, this.posY + (this.selectedIndex - (pageIndex << 3)) / 2 * (this.itemHeight + 2), Integer.parseInt(Settings.qualityColors[this.colorIndices[this.selectedIndex]], 16), 4276282);
                    }
                } else {
                    if(this.colorIndices[this.selectedIndex] == 4) {
                        Draw.drawOutlinedText(graphics, this.titles[this.selectedIndex], titleX + this.scrollOffset + 40, this.posY + (this.selectedIndex - (pageIndex << 3)) / 2 * (this.itemHeight + 2), Integer.parseInt(Settings.qualityColors[this.colorIndices[this.selectedIndex]], 16), 16439948);
                    } else {
                        Draw.drawOutlinedText(graphics, this.titles[this.selectedIndex], titleX + this.scrollOffset + 40, this.posY + (this.selectedIndex - (pageIndex << 3)) / 2 * (this.itemHeight + 2), Integer.parseInt(Settings.qualityColors[this.colorIndices[this.selectedIndex]], 16), 4276282);
                    }
                }
            } else if(GameContext.useBitmapFont) {
                if(this.colorIndices[this.selectedIndex] == 4) {
                    Draw.drawSmallOutlinedText(graphics, this.titles[this.selectedIndex], titleX + this.scrollOffset, this.posY + (this.selectedIndex - (pageIndex << 3)) / 2 * (this.itemHeight + 2) + 1, Integer.parseInt(Settings.qualityColors[this.colorIndices[this.selectedIndex]], 16), 16439948);
                } else {
                    Draw.drawSmallOutlinedText(graphics, this.titles[this.selectedIndex], titleX + this.scrollOffset, this.posY + (this.selectedIndex - (pageIndex << 3)) / 2 * (this.itemHeight + 2) + 1, Integer.parseInt(Settings.qualityColors[this.colorIndices[this.selectedIndex]], 16), 4276282);
                }
            } else {
                if(this.colorIndices[this.selectedIndex] == 4) {
                    Draw.drawOutlinedText(graphics, this.titles[this.selectedIndex], titleX + this.scrollOffset, this.posY + (this.selectedIndex - (pageIndex << 3)) / 2 * (this.itemHeight + 2), Integer.parseInt(Settings.qualityColors[this.colorIndices[this.selectedIndex]], 16), 16439948);
                } else {
                    Draw.drawOutlinedText(graphics, this.titles[this.selectedIndex], titleX + this.scrollOffset, this.posY + (this.selectedIndex - (pageIndex << 3)) / 2 * (this.itemHeight + 2), Integer.parseInt(Settings.qualityColors[this.colorIndices[this.selectedIndex]], 16), 4276282);
                }
            }

            int subtitleX = this.posX + (this.selectedIndex % 2 == 1?this.itemWidth + 4:0) + 18;
            int subtitleWidth;
            if(GameContext.useBitmapFont) {
                subtitleWidth = TextMetrics.measureWidth(this.subtitles[this.selectedIndex], 12);
            } else {
                subtitleWidth = GameContext.font.stringWidth(this.subtitles[this.selectedIndex]);
            }

            short subtitleSpace = (short)(this.itemWidth - 18 - 4);
            // The subtitle follows the same marquee rule as the title, using its own
            // subScrollOffset, so the two lines wrap around independently.
            if(subtitleWidth > subtitleSpace) {
                graphics.setClip(subtitleX, this.posY + (this.selectedIndex - (pageIndex << 3)) / 2 * (this.itemHeight + 2) + 18 + 16, (short)(this.itemWidth - 18 - 4), (GameContext.useBitmapFont?(short)12:GameContext.fontHeight) + 2);
                this.subScrollOffset = (short)(this.subScrollOffset - 3);
                if(this.subScrollOffset + subtitleWidth <= -40) {
                    this.subScrollOffset = subtitleSpace;
                }

                if(GameContext.useBitmapFont) {
                    Draw.drawSmallText(graphics, this.subtitles[this.selectedIndex], subtitleX + this.subScrollOffset + 40, this.posY + (this.selectedIndex - (pageIndex << 3)) / 2 * (this.itemHeight + 2) + 18 + 16, 5981992);
                } else {
                    Draw.drawColorText(graphics, this.subtitles[this.selectedIndex], subtitleX + this.subScrollOffset + 40, this.posY + (this.selectedIndex - (pageIndex << 3)) / 2 * (this.itemHeight + 2) + 18 + 16, 5981992);
                }
            } else {
                // The subtitle fits here, so this offset is zero or more. It right-aligns the text
                // the same way the unfocused cells do.
                int alignOffset;
                if(GameContext.useBitmapFont) {
                    alignOffset = this.itemWidth - 18 - 4 - TextMetrics.measureWidth(this.subtitles[this.selectedIndex], 12);
                } else {
                    alignOffset = this.itemWidth - 18 - 4 - GameContext.font.stringWidth(this.subtitles[this.selectedIndex]);
                }

                int alignedX = this.posX + (this.selectedIndex % 2 == 1?this.itemWidth + 4:0) + 18 + alignOffset;
                graphics.setClip(alignedX, this.posY + (this.selectedIndex - (pageIndex << 3)) / 2 * (this.itemHeight + 2) + 18 + 16, (short)(this.itemWidth - 18 - 4), (GameContext.useBitmapFont?(short)12:GameContext.fontHeight) + 2);
                if(GameContext.useBitmapFont) {
                    Draw.drawSmallText(graphics, this.subtitles[this.selectedIndex], alignedX, this.posY + (this.selectedIndex - (pageIndex << 3)) / 2 * (this.itemHeight + 2) + 18 + 16, 5981992);
                } else {
                    Draw.drawColorText(graphics, this.subtitles[this.selectedIndex], alignedX, this.posY + (this.selectedIndex - (pageIndex << 3)) / 2 * (this.itemHeight + 2) + 18 + 16, 5981992);
                }
            }

            // The saved clip is restored only after both the title and the subtitle have been
            // drawn.
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }

    }

    /**
     * Handles one round of input: a pointer press inside the panel first, and otherwise the
     * direction and action keys. Each move that changes the selection resets both marquee offsets,
     * so the new item's texts start from rest.
     */
    public final void onEnter() {
        if(this.itemIds == null || this.itemIds.length == 0) {
            return;
        }

        // A pointer press is handled only when GameData.enabled is set, key mask 268435456 is
        // pressed, the pointer is inside the panel, and no activation is pending. Once handled,
        // the key checks below are skipped for this call.
        boolean handledPointer = false;
        if(GameData.enabled && GameContext.isKeyPressed(268435456) && GameContext.inRect(this.posX, this.posY, this.width, this.height) && !this.pending) {
            // cell under the pointer: two columns, four rows
            byte column = (byte)(GameContext.pointerX / (GameContext.screenWidth >> 1));
            byte row = (byte)((GameContext.pointerY - this.posY) / (this.itemHeight + 2));
            if(column < 2 && row < 4) {
                short touched;
                if((touched = (short)((this.pageIndex << 3) + (row << 1) + column)) < this.itemIds.length) {
                    // Tapping the selected item activates it. Tapping another item selects it, and
                    // tapping an empty cell past the list's end hands off to navigate.
                    if(this.selectedIndex == touched) {
                        this.activate(this);
                    } else {
                        this.selectedIndex = touched;
                        this.lastSelected = touched;
                        this.scrollOffset = 0;
                        this.subScrollOffset = 0;
                    }
                } else {
                    this.navigate(layout);
                }
            }

            handledPointer = true;
        }

        if(handledPointer) {
            return;
        }

        // handleSelect runs before the key checks, on every call that was not handled as a pointer
        // press.
        this.handleSelect();
        // Key mask 4096 moves the selection up one row (minus 2). On a later page (pageIndex > 0)
        // with a positive pageSize, the first row of that page (pageIndex * 8 and pageIndex * 8 +
        // 1) is the edge, and there navigate runs instead. Otherwise items 0 and 1 are the edge.
        if(GameContext.isKeyDown(4096)) {
            if(this.pageSize > 0) {
                if(this.pageIndex > 0) {
                    if(this.selectedIndex != this.pageIndex << 3) {
                        if(this.selectedIndex != (this.pageIndex << 3) + 1) {
                            this.selectedIndex = (short)(this.selectedIndex - 2);
                            this.scrollOffset = 0;
                            this.subScrollOffset = 0;
                            ShopHandler.getInstance();
                            ShopHandler.buildBuyMenu(this);
                            return;
                        }
                    }

                    this.navigate(layout);
                    ShopHandler.getInstance();
                    ShopHandler.buildBuyMenu(this);
                    return;
                }
            }

            if(this.selectedIndex != 0) {
                if(this.selectedIndex != 1) {
                    this.selectedIndex = (short)(this.selectedIndex - 2);
                    this.scrollOffset = 0;
                    this.subScrollOffset = 0;
                } else {
                    this.navigate(layout);
                }
            } else {
                this.navigate(layout);
            }

            ShopHandler.getInstance();
            ShopHandler.buildBuyMenu(this);
        } else {
            // Key mask 8192 moves the selection down one row (plus 2). The left side of the shift
            // binds first, so the test is length > (pageIndex + 1) * 8. When more items follow
            // this page, the edge is its last row. Otherwise the edge is the list's last two
            // positions, and navigate runs there. Since plus 2 happens only below length - 2, the
            // selection never passes the end. With 5 items, item 2 moves to 4, while item 3
            // navigates.
            if(GameContext.isKeyDown(8192)) {
                if(this.itemIds.length > this.pageIndex + 1 << 3) {
                    if(this.selectedIndex != (this.pageIndex + 1 << 3) - 1) {
                        if(this.selectedIndex != (this.pageIndex + 1 << 3) - 2) {
                            this.selectedIndex = (short)(this.selectedIndex + 2);
                            this.scrollOffset = 0;
                            this.subScrollOffset = 0;
                        } else {
                            this.navigate(layout);
                        }
                    } else {
                        this.navigate(layout);
                    }
                } else {
                    if(this.selectedIndex != this.itemIds.length - 1) {
                        if(this.selectedIndex != this.itemIds.length - 2) {
                            this.selectedIndex = (short)(this.selectedIndex + 2);
                            this.scrollOffset = 0;
                            this.subScrollOffset = 0;
                        } else {
                            this.navigate(layout);
                        }
                    } else {
                        this.navigate(layout);
                    }
                }

                ShopHandler.getInstance();
                ShopHandler.buildBuyMenu(this);
            } else if(GameContext.isKeyDown(49152)) {
                if(this.selectedIndex % 2 == 1) {
                    this.selectedIndex = (short)(this.selectedIndex - 1);
                    this.scrollOffset = 0;
                    this.subScrollOffset = 0;
                } else {
                    if(this.selectedIndex == this.itemIds.length - 1) {
                        return;
                    }

                    this.selectedIndex = (short)(this.selectedIndex + 1);
                    this.scrollOffset = 0;
                    this.subScrollOffset = 0;
                }

                ShopHandler.getInstance();
                ShopHandler.buildBuyMenu(this);
            } else if(GameContext.isKeyDown(196608)) {
                this.activate(this);
            }
        }

    }

    /**
     * Acts only for three form types. For those, it marks the panel pending, which keeps onEnter
     * from handling further pointer presses, and builds the buy menu for it. For any other form
     * type, activation does nothing.
     */
    private void activate(ItemListPanel panel) {
        switch(layout.formType) {
            case 2097153:
            case 2097171:
            case 2097409:
                panel.pending = true;
                ShopHandler.getInstance();
                ShopHandler.buildBuyMenu(panel);
                break;
        }

    }
}
