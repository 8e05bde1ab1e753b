/*
 * Draws one clickable cell of a UiForm and handles its selection, with the look chosen by the
 * state style byte from the constructor. Style 0 is a framed rounded box holding either an
 * attached panel or a fixed label. Style 1 is an item or skill slot: in some forms it clips to a
 * sibling border widget, draws connectors to the linked sibling button, tints its outline by
 * quality and overlays a digit count badge. Styles 2 and 3 draw only the icon, style 3 over a
 * solid fill. Any focused button also gets an animated border.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Button extends FocusableWidget {

    /**
     * Fill colour used only by style 3.
     */
    private int color;
    /**
     * Digit tile sheet for the count badge, assigned by setIconShown.
     */
    private Sprite iconSheet;
    String label = "";
    Actor2 panel;
    Sprite sprite;

    private boolean iconShown;
    short iconIndex;

    private byte tensDigit = 0;
    private byte onesDigit = 0;

    private short offsetX;
    private short offsetY;
    /**
     * Identifier another button's type is matched against when drawing connectors.
     */
    int value = -1;
    /**
     * The value of the button this one links from; 0 means no connector is drawn.
     */
    int type;
    /**
     * Read only on the form with selectedIndex 122, where false repaints the slot with a second
     * fill and border colour.
     */
    boolean available;
    /**
     * Chooses the square bordered slot instead of the rounded one in style 1.
     */
    boolean visibleFlag;
    boolean selectable = true;
    /**
     * Shown in a sibling text item while this slot is focused; 0 selects the alternative caption.
     */
    int cost;
    boolean showPanel;
    /**
     * Outline colour for style 1; -1 means none. It persists between paints once set from quality
     * data.
     */
    int iconColor = -1;

    public Button(byte kind, short posX, short posY, short widthVal, short heightVal, byte buttonStyle, UiForm parent, boolean focusable) {
        super(kind, posX, posY, widthVal, heightVal, parent);
        state = buttonStyle;
        color = 13284605;
        // visited is set to true here, at construction.
        visited = true;
        if (buttonStyle == 0) {
            offsetX = (short) (width / 2);
            offsetY = (short) (height - 4 + 10);
        }
    }

    public Button(byte kind, short posX, short posY, byte buttonStyle, UiForm parent, boolean focusable) {
        // Builds a default 16 by 16 button.
        this(kind, posX, posY, (short) 16, (short) 16, buttonStyle, parent, focusable);
    }

    public final void onEnter() {

        // The widget's own selection handling runs before the key checks, for either key mask.
        handleSelect();
        // One key mask returns navigation to the owning form. Another forwards a menu click only
        // when the form type is 196620, and is ignored otherwise.
        if (GameContext.isKeyDown(61440)) {
            navigate(layout);
        } else if (GameContext.isKeyDown(196608)) {
            switch (layout.formType) {
                case 196620:
                    MessageHandler.getInstance().handleMenuClick(this, 983046);
                    break;
            }
        }
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 0:
                // Four rounded rectangles, each inset one pixel from the last with alternating
                // colours, form the frame. The corner radius is height/9, so a 27 px button gets
                // radius 3.
                Draw.fillRoundRect(g, posX - 1, posY - 1, width + 2, height + 2, height / 9, height / 9, 5198681);
                Draw.fillRoundRect(g, posX, posY, width, height, height / 9, height / 9, 14402670);
                Draw.fillRoundRect(g, posX + 1, posY + 1, width - 2, height - 2, height / 9, height / 9, 5198681);
                Draw.fillRoundRect(g, posX + 2, posY + 2, width - 4, height - 4, height / 9, height / 9, 12299659);
                if (showPanel) {
                    if (showPanel && panel != null) {
                        // The panel is updated on every paint, then drawn centred horizontally, 23
                        // px above the bottom edge.
                        panel.update();
                        panel.drawBack(g, posX + (width >> 1), posY + (height - 23));
                    }
                } else if (GameContext.useBitmapFont) {
                    // The fixed label changes colour when the button is focused.
                    Draw.drawCenteredSmallText(g, "新建角色", posX, posY, width, height, isFocused() ? 10678783 : 48078);
                } else {
                    Draw.drawCenteredText(g, "新建角色", posX, posY, width, height, isFocused() ? 10678783 : 48078);
                }
                break;
            case 1:
                // In this form, clip drawing to just inside sibling 6's border. The Button2 at
                // sibling 1 gives the selected entry, whose skillNames length bounds the scan of
                // slot buttons starting at sibling index 8.
                if (layout.formType == 1507329 && (layout.selectedIndex == 92 || layout.selectedIndex == 93)) {
                    FocusableWidget border = (BorderWidget) GameContext.canvas.currentForm.getChildren().elementAt(6);
                    Button2 list = (Button2) GameContext.canvas.currentForm.getChildren().elementAt(1);

                    g.setClip(border.posX + 1, border.posY + 1, border.width - 2, border.height - 2);
                    g.setColor(14516012);
                    // Draw a connector and arrow from the button this one links to
                    if (type != 0) {
                        for (int i = 0; i < GamePacketHandler.getInstance().skillNames[list.getSelectedIndex()].length; ++i) {
                            Button other = (Button) GameContext.canvas.currentForm.getChildren().elementAt(i + 8);
                            // The first sibling whose value equals type ends the scan, through the
                            // break below, even if no position case draws. Each case draws two
                            // adjacent one-pixel lines for a two-pixel connector, then a border
                            // tile at the end touching this button.
                            if (type == other.value) {
                                if (getPosY() > other.getPosY() && other.getPosX() == getPosX()) {
                                    g.drawLine(other.getPosX() + (other.getHeight2() >> 1) - 1, other.getPosY() + other.getHeight2() + 1, getPosX() + (getWidth2() >> 1) - 1, getPosY() - 2);
                                    g.drawLine(other.getPosX() + (other.getHeight2() >> 1), other.getPosY() + other.getHeight2() + 1, getPosX() + (getWidth2() >> 1), getPosY() - 2);
                                    Assets.getInstance().borderSprite.drawTile(g, other.getPosX() + (other.getWidth2() - Assets.getInstance().borderSprite.tileWidth >> 1), getPosY() - 1 - Assets.getInstance().borderSprite.tileHeight, 0, 3);
                                    break;
                                }

                                if (getPosY() < other.getPosY() && other.getPosX() == getPosX()) {
                                    g.drawLine(other.getPosX() + (other.getHeight2() >> 1) - 1, other.getPosY() - 1, getPosX() + (getWidth2() >> 1) - 1, getPosY() + getHeight2() + 1);
                                    g.drawLine(other.getPosX() + (other.getHeight2() >> 1), other.getPosY() - 1, getPosX() + (getWidth2() >> 1), getPosY() + getHeight2() + 1);
                                    Assets.getInstance().borderSprite.drawTile(g, other.getPosX() + (other.getWidth2() - Assets.getInstance().borderSprite.tileWidth >> 1) + 1, getPosY() + getHeight2() + 1, 0, 0);
                                    break;
                                }

                                if (getPosX() > other.getPosX() && other.getPosY() == getPosY()) {
                                    g.drawLine(other.getPosX() + other.getHeight2() + 1, other.getPosY() + (other.getHeight2() >> 1) - 1, getPosX(), getPosY() + (getHeight2() >> 1) - 1);
                                    g.drawLine(other.getPosX() + other.getHeight2() + 1, other.getPosY() + (other.getHeight2() >> 1), getPosX(), getPosY() + (getHeight2() >> 1));
                                    Assets.getInstance().borderSprite.drawTile(g, getPosX() - Assets.getInstance().borderSprite.tileWidth + 1, getPosY() + (getHeight2() >> 1) - (Assets.getInstance().borderSprite.tileWidth >> 1) - 1, 0, 5);
                                    break;
                                }

                                if (getPosX() < other.getPosX() && other.getPosY() == getPosY()) {
                                    g.drawLine(other.getPosX(), other.getPosY() + (other.getHeight2() >> 1) - 1, getPosX() + getWidth2(), getPosY() + (getHeight2() >> 1) - 1);
                                    g.drawLine(other.getPosX(), other.getPosY() + (other.getHeight2() >> 1), getPosX() + getWidth2(), getPosY() + (getHeight2() >> 1));
                                    Assets.getInstance().borderSprite.drawTile(g, getPosX() + getWidth2() + 1, getPosY() + (getHeight2() >> 1) - (Assets.getInstance().borderSprite.tileWidth >> 1), 0, 6);
                                    break;
                                }

                                // The diagonal cases draw an elbow. It drops from the other button
                                // at a quarter of its width, then runs horizontally to this
                                // button's left edge at a quarter of its height.
                                if (getPosX() > other.getPosX() && getPosY() > other.getPosY()) {
                                    g.drawLine(other.getPosX() + (other.getWidth2() >> 2) - 1, other.getPosY() + other.getHeight2() + 1, other.getPosX() + (other.getWidth2() >> 2) - 1, getPosY() + (getHeight2() >> 2));
                                    g.drawLine(other.getPosX() + (other.getWidth2() >> 2), other.getPosY() + other.getHeight2() + 1, other.getPosX() + (other.getWidth2() >> 2), getPosY() + (getHeight2() >> 2));
                                    g.drawLine(other.getPosX() + (other.getWidth2() >> 2), getPosY() + (getHeight2() >> 2) - 1, getPosX(), getPosY() + (getHeight2() >> 2) - 1);
                                    g.drawLine(other.getPosX() + (other.getWidth2() >> 2), getPosY() + (getHeight2() >> 2), getPosX(), getPosY() + (getHeight2() >> 2));
                                    Assets.getInstance().borderSprite.drawTile(g, getPosX() - Assets.getInstance().borderSprite.tileWidth, getPosY() + (getHeight2() >> 2) - (Assets.getInstance().borderSprite.tileHeight >> 1) - 1, 0, 5);
                                    break;
                                }

                                if (getPosX() > other.getPosX() && getPosY() < other.getPosY()) {
                                    g.drawLine(other.getPosX() + (other.getWidth2() >> 2) - 1, other.getPosY(), other.getPosX() + (other.getWidth2() >> 2) - 1, getPosY() + getHeight2() - 4);
                                    g.drawLine(other.getPosX() + (other.getWidth2() >> 2), other.getPosY(), other.getPosX() + (other.getWidth2() >> 2), getPosY() + getHeight2() - 4);
                                    g.drawLine(other.getPosX() + (other.getWidth2() >> 2), getPosY() + getHeight2() - 5, getPosX(), getPosY() + getHeight2() - 5);
                                    g.drawLine(other.getPosX() + (other.getWidth2() >> 2), getPosY() + getHeight2() - 4, getPosX(), getPosY() + getHeight2() - 4);
                                    Assets.getInstance().borderSprite.drawTile(g, getPosX() - Assets.getInstance().borderSprite.tileWidth, getPosY() + getHeight2() - 4 - (Assets.getInstance().borderSprite.tileHeight >> 1) - 1, 0, 5);
                                    break;
                                }

                                if (getPosX() < other.getPosX() && getPosY() > other.getPosY()) {
                                    g.drawLine(other.getPosX() - 2, other.getPosY() + other.getHeight2() - (other.getHeight2() >> 2) - 1, getPosX() + getWidth2() - (getWidth2() >> 2), other.getPosY() + other.getHeight2() - (other.getHeight2() >> 2) - 1);
                                    g.drawLine(other.getPosX() - 2, other.getPosY() + other.getHeight2() - (other.getHeight2() >> 2), getPosX() + getWidth2() - (getWidth2() >> 2), other.getPosY() + other.getHeight2() - (other.getHeight2() >> 2));
                                    g.drawLine(getPosX() + getWidth2() - (getWidth2() >> 2) - 1, other.getPosY() + other.getHeight2() - (other.getHeight2() >> 2), getPosX() + getWidth2() - (getWidth2() >> 2) - 1, getPosY());
                                    g.drawLine(getPosX() + getWidth2() - (getWidth2() >> 2), other.getPosY() + other.getHeight2() - (other.getHeight2() >> 2), getPosX() + getWidth2() - (getWidth2() >> 2), getPosY());
                                    Assets.getInstance().borderSprite.drawTile(g, getPosX() + getWidth2() - (getWidth2() >> 2) - (Assets.getInstance().borderSprite.tileWidth >> 1) - 1, getPosY() - Assets.getInstance().borderSprite.tileHeight - 1, 0, 3);
                                    break;
                                }

                                if (getPosX() < other.getPosX() && getPosY() < other.getPosY()) {
                                    g.drawLine(other.getPosX() - 2, other.getPosY() + other.getHeight2() - (other.getHeight2() >> 2) - 1, getPosX() + getWidth2() - (getWidth2() >> 2), other.getPosY() + other.getHeight2() - (other.getHeight2() >> 2) - 1);
                                    g.drawLine(other.getPosX() - 2, other.getPosY() + other.getHeight2() - (other.getHeight2() >> 2), getPosX() + getWidth2() - (getWidth2() >> 2), other.getPosY() + other.getHeight2() - (other.getHeight2() >> 2));
                                    g.drawLine(getPosX() + getWidth2() - (getWidth2() >> 2) - 1, other.getPosY() + other.getHeight2() - (other.getHeight2() >> 2), getPosX() + getWidth2() - (getWidth2() >> 2) - 1, getPosY() + getHeight2());
                                    g.drawLine(getPosX() + getWidth2() - (getWidth2() >> 2), other.getPosY() + other.getHeight2() - (other.getHeight2() >> 2), getPosX() + getWidth2() - (getWidth2() >> 2), getPosY() + getHeight2());
                                    Assets.getInstance().borderSprite.drawTile(g, getPosX() + getWidth2() - (getWidth2() >> 2) - (Assets.getInstance().borderSprite.tileWidth >> 1) - 1, getPosY() + getHeight2() + 1, 0, 0);
                                }
                                break;
                            }
                        }
                    }
                }

                // In these forms the list area is clipped below two header siblings. It starts 5
                // px under the top of border child 3, past the heights of children 4 and 5, and is
                // 7 px shorter than the remaining height.
                if (layout.formType == -1509949439 || layout.formType == 1507329 && layout.selectedIndex == 122) {
                    FocusableWidget border = (BorderWidget) GameContext.canvas.currentForm.getChildren().elementAt(3);
                    FocusableWidget item1 = (TextItem) GameContext.canvas.currentForm.getChildren().elementAt(4);
                    FocusableWidget item2 = (InputField) GameContext.canvas.currentForm.getChildren().elementAt(5);
                    g.setClip(border.getPosX(), border.getPosY() + item1.getHeight2() + item2.getHeight2() + 5, border.getWidth2(), border.getHeight2() - item1.getHeight2() - item2.getHeight2() - 7);
                }

                if (visibleFlag) {
                    // Square slot: a fill plus four one-pixel lines drawn just outside the
                    // rectangle.
                    Draw.fillRect(g, posX, posY, width, height, 4013373);
                    Draw.drawLine(g, posX, posY - 1, posX + width, posY - 1, 14402670);
                    Draw.drawLine(g, posX - 1, posY, posX - 1, posY + height, 14402670);
                    Draw.drawLine(g, posX + width, posY, posX + width, posY + height, 14402670);
                    Draw.drawLine(g, posX, posY + height, posX + width, posY + height, 14402670);
                    if (layout.selectedIndex == 122) {
                        if (!available) {
                            Draw.fillRect(g, posX, posY, width, height, 4210491);
                            Draw.drawLine(g, posX, posY - 1, posX + width, posY - 1, 7300938);
                            Draw.drawLine(g, posX - 1, posY, posX - 1, posY + height, 7300938);
                            Draw.drawLine(g, posX + width, posY, posX + width, posY + height, 7300938);
                            Draw.drawLine(g, posX, posY + height, posX + width, posY + height, 7300938);
                        }
                    } else if ((layout.selectedIndex == 92 || layout.selectedIndex == 93) && isFocused()) {
                        // Because this runs inside paint, the focused slot rewrites sibling text
                        // items 4 and 5 on every frame with its cost and caption.
                        if (cost != 0) {
                            ((TextItem) layout.getChildren().elementAt(5)).setText("" + cost);
                            ((TextItem) layout.getChildren().elementAt(4)).setText("所需点数");
                        } else {
                            ((TextItem) layout.getChildren().elementAt(5)).setText("");
                            ((TextItem) layout.getChildren().elementAt(4)).setText("达到最高等级");
                        }
                    }
                } else {
                    // Radius height/2 rounds the ends fully.
                    Draw.fillRoundRect(g, posX - 1, posY - 1, width + 2, height + 2, height / 2, height / 2, 14402670);
                    Draw.fillRoundRect(g, posX, posY, width, height, height / 2, height / 2, 4013373);
                    // Redraws a colour already chosen, which only happens once iconIndex is a
                    // valid tile.
                    if (iconColor > -1 && iconIndex >= 0) {
                        Draw.drawRoundRect(g, posX - 1, posY - 1, width + 2, height + 2, height / 2, height / 2, iconColor);
                    }

                    if (layout.selectedIndex == 85 || layout.selectedIndex == 94) {
                        switch (layout.formType) {
                            case 196620:
                                // Slot buttons here assume kind is 4 or more, since kind-4 indexes
                                // column 0 of the level and colour tables. A level of -1 marks an
                                // empty slot. The quality colour string is parsed as hex, and a
                                // malformed string throws NumberFormatException.
                                if (PlayerCharacter.getInstance().target.levels[0][kind - 4] != -1) {
                                    iconColor = Integer.parseInt(GameData.qualityColors[PlayerCharacter.getInstance().target.colorCodes[0][kind - 4]], 16);
                                    Draw.drawRoundRect(g, posX - 1, posY - 1, width + 2, height + 2, height / 2, height / 2, iconColor);
                                }
                                break;
                            case 262157:
                                if (PlayerCharacter.getInstance().skillGrid.levels[0][kind - 4] == -1) {
                                    // An empty skill slot resets the outline colour to the frame
                                    // colour instead of a quality colour.
                                    iconColor = 14402670;
                                } else {
                                    iconColor = Integer.parseInt(GameData.qualityColors[PlayerCharacter.getInstance().skillGrid.colorCodes[0][kind - 4]], 16);
                                    Draw.drawRoundRect(g, posX - 1, posY - 1, width + 2, height + 2, height / 2, height / 2, iconColor);
                                }
                        }
                    }
                }

                drawIcon(g);
                if (!selectable) {
                    // Unselectable slots get an image tiled over the button and its one-pixel
                    // margin.
                    Draw.tileImage(g, Assets.getInstance().uiImages[21], posX - 1, posY - 1, width + 2, height + 2, 0);
                }

                // Count badge: ones digit, plus the tens digit when it is non-zero
                if (iconShown && sprite != null) {
                    // On this form only a single digit is shown, at the top-left, so counts of 10
                    // or more show no badge. Elsewhere the digits sit in the bottom-right corner.
                    // For a count of 23, 3 is drawn at the right edge and 2 one tile further left,
                    // overlapping by a pixel. A count of 0 shows nothing, while 10 draws both the
                    // 1 and 0 tiles.
                    if (GameContext.canvas.currentForm.selectedIndex == 122) {
                        if (tensDigit == 0 && onesDigit != 0) {
                            iconSheet.drawTile(g, posX, posY, onesDigit);
                        }
                    } else if (tensDigit == 0) {
                        if (onesDigit != 0) {
                            iconSheet.drawTile(g, posX + width - iconSheet.tileWidth, posY + height - iconSheet.tileHeight, onesDigit);
                        }
                    } else {
                        iconSheet.drawTile(g, posX + width - iconSheet.tileWidth, posY + height - iconSheet.tileHeight, onesDigit);
                        iconSheet.drawTile(g, posX + width - (iconSheet.tileWidth << 1) + 1, posY + height - iconSheet.tileHeight, tensDigit);
                    }
                }

                if (layout.formType == 1507329 || layout.formType == -1509949439) {
                    // Restores the full-canvas clip set earlier in this case, so widgets painted
                    // afterwards are not cut off. It runs for every button on these form types,
                    // even those whose clip was never changed.
                    g.setClip(0, 0, ((Canvas) GameContext.canvas).getWidth(), ((Canvas) GameContext.canvas).getHeight());
                }
                break;
            case 2:
                drawIcon(g);
                break;
            case 3:
                Draw.fillRect(g, posX, posY, width, height, color);
                drawIcon(g);
        }

        if (isFocused()) {
            // Every paint of a focused button advances the player character's frame, then draws
            // the border 3 px outside the button on each side.
            PlayerCharacter.getInstance().nextFrame();
            BorderPainter.drawAnimatedBorder(g, posX - 3, posY - 3, width + 6, height + 6, 3);
        }
    }

    private void drawIcon(Graphics g) {
        // A negative iconIndex hides the icon.
        if (sprite != null && iconIndex >= 0) {
            sprite.drawTile(g, posX, posY, iconIndex);
        }
    }

    public final void setSprite(Sprite icon) {
        this.sprite = icon;
        // The button takes the size of one tile; a null sprite clears the icon but keeps the
        // previous size.
        if (icon != null) {
            width = (short) icon.tileWidth;
            height = (short) icon.tileHeight;
        }
    }

    public final void setCount(byte count) {
        setIconShown(true);
        // Splits the count into decimal digits that index the digit sheet, so 127 gives tile 12
        // for tens and 7 for ones. A negative count gives negative digits.
        tensDigit = (byte) (count / 10);
        onesDigit = (byte) (count % 10);
    }

    public final void setIconShown(boolean show) {
        iconShown = show;
        // The digit sheet is reassigned on every call, even when hiding the badge.
        iconSheet = Assets.getInstance().leftSprite;
    }
}
