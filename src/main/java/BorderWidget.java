/*
 * Paints a decorative frame for a form widget, choosing one of three styles from the borderType
 * kept in state. The constructor records the style and marks the widget visited. paint then draws
 * nested rectangles, each inset one pixel from the last. For some forms it layers extra content on
 * top, such as the world map or the scroll bars held by GamePacketHandler. Entering the widget
 * does nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class BorderWidget extends FocusableWidget {
    public BorderWidget(byte formType, short x, short y, short width, short height, UiForm parentLayout, byte borderType) {
        super(formType, x, y, width, height, parentLayout);
        // The border style goes into the inherited state field, which paint switches on; values
        // other than 0, 1 and 2 draw nothing.
        this.state = borderType;
        this.visited = true;
        switch (borderType) {
            case (byte) 0:
                return;
            case (byte) 1:
                // Style 1 copies the constructor's position and size into the fields paint reads;
                // the other styles keep whatever the superclass set.
                this.posX = x;
                this.posY = y;
                this.width = width;
                this.height = height;
                return;
            default:
                return;
        }
    }

    public final void onEnter() {
    }

    public final void paint(Graphics graphics) {
        switch (this.state) {
            case (byte) 0:
                // Style 0 draws four rounded rectangles, each one pixel further in and two pixels
                // narrower and shorter, so a 100-wide widget gets layers 100, 98, 96 and 94 wide.
                Draw.fillRoundRect(graphics, this.posX, this.posY, this.width, this.height, 4, 4, 1118999);
                Draw.fillRoundRect(graphics, this.posX + 1, this.posY + 1, this.width - 2, this.height - 2, 4, 4, 12630426);
                Draw.fillRoundRect(graphics, this.posX + 2, this.posY + 2, this.width - 4, this.height - 4, 4, 4, 14211556);
                Draw.fillRoundRect(graphics, this.posX + 3, this.posY + 3, this.width - 6, this.height - 6, 4, 4, 4276282);
                // Only the form of type -167772159 draws the world map inside this frame.
                switch (this.layout.formType) {
                    case -167772159:
                        WorldMap.getInstance().draw(graphics);
                        break;
                    default:
                        break;
                }
                return;
            case (byte) 1:
                Draw.fillRoundRect(graphics, this.posX, this.posY, this.width, this.height, 4, 4, 14402670);
                Draw.fillRoundRect(graphics, this.posX + 1, this.posY + 1, this.width - 2, this.height - 2, 4, 4, 6314307);
                return;
            case (byte) 2:
                // The cornered frame is drawn only on form type 1507329 while entry 92 or 93 is
                // selected; the keyScrollBar checks below run for every form.
                if (this.layout.formType == 1507329 && (this.layout.selectedIndex == 92 || this.layout.selectedIndex == 93)) {
                    Draw.fillRect(graphics, this.posX, this.posY, this.width, this.height, 14402670);
                    Draw.fillRect(graphics, this.posX + 1, this.posY + 1, this.width - 2, this.height - 2, 6314307);
                    Assets.getInstance().cornerSprite.drawTile(graphics, this.posX, this.posY, 0);
                    // The same corner tile goes in each corner, pulled in by the tile size on the
                    // right and bottom edges, with orientation codes 5, 1 and 7 for the other
                    // three corners.
                    Assets.getInstance().cornerSprite.drawTile(graphics, (this.posX + this.width) - Assets.getInstance().cornerSprite.tileWidth, this.posY, 0, 5);
                    Assets.getInstance().cornerSprite.drawTile(graphics, this.posX, (this.posY + this.height) - Assets.getInstance().cornerSprite.tileHeight, 0, 1);
                    Assets.getInstance().cornerSprite.drawTile(graphics, (this.posX + this.width) - Assets.getInstance().cornerSprite.tileWidth, (this.posY + this.height) - Assets.getInstance().cornerSprite.tileHeight, 0, 7);
                    if (GamePacketHandler.getInstance().skillScrollBar != null) {
                        GamePacketHandler.getInstance().skillScrollBar.paint(graphics);
                    }
                }
                // Selected entry 122 paints the key scroll bar whatever the form type.
                if (this.layout.selectedIndex == 122 && GamePacketHandler.getInstance().keyScrollBar != null) {
                    GamePacketHandler.getInstance().keyScrollBar.paint(graphics);
                }
                // Child 1 of the current form must be the tab bar (Button2); the hint shows only
                // while its tab 0 is selected.
                if (this.layout.formType == -1509949439
                        && ((Button2) GameContext.screen.currentForm.getChildren().elementAt(1)).getSelectedIndex() == 0
                        && GamePacketHandler.getInstance().keyScrollBar != null) {
                    GamePacketHandler.getInstance().keyScrollBar.paint(graphics);
                }
                return;
            default:
                return;
        }
    }
}
