/*
 * Draws a labelled unit's name, and an optional title line beneath it, centred horizontally above
 * an anchor point. Each line is drawn twice: a shadow in colour 0 offset one pixel, then the line
 * in the name colour. The style byte picks an optional animated icon drawn just left of the name.
 * The unit registers itself in group 3 when constructed, and setParent attaches the animation
 * data.
 */
import javax.microedition.lcdui.Graphics;

public class Actor extends LabeledUnit {

    public byte style;

    /**
     * Vertical lift above the anchor, indexed by the drawFacing index argument, so that index must
     * be 0 to 2.
     */
    public static final byte[] offsets = {35, 35, 35};

    public Actor(){
        style = 0;
        setGroup((byte) 3);
    }

    public final void setStyle(byte newStyle) {
        style = newStyle;
    }

    public final void setParent(AnimationData animData) {
        anim = animData;
    }

    public void drawOverlay(Graphics g, int x, int y) {
    }

    /**
     * When the unit is not visible, nothing is drawn. The label "<>" counts as no title. With a
     * title and a 12 px line height, an anchor at y=100 with index 0 puts the title at
     * 100-35-1-12=52 and the name at 52-1-12=39. Without a title, the name takes 52.
     */
    public void drawFacing(Graphics g, int x, int y, byte index) {
        int nameX = 0;
        String name = getName();
        String title = getDecoratedLabel();
        int textWidth = GameContext.font.stringWidth(name);
        int titleWidth = GameContext.font.stringWidth(title);
        short nameY = 0;
        int titleOffset = 0;
        short textHeight = 0;
        int borderWidth = 0;
        int titleHeight = 0;
        int borderOffset = 0;

        if (isVisible()) {
            short height;
            if (GameContext.useBitmapFont) {
                height = 12;
                textWidth = (short)TextMetrics.textWidth(name, height);
                titleWidth = (short)TextMetrics.textWidth(title, height);
            } else {
                height = GameContext.fontHeight;
                textWidth = (short)GameContext.font.stringWidth(name);
                titleWidth = (short)GameContext.font.stringWidth(title);
            }

            int nameColor = Actor2.colorPalette[2];
            // The unit that is the current menu target gets the highlight palette entry instead of
            // the normal one.
            if (ActorManager.getInstance().menuTarget == this) {
                nameColor = Actor2.colorPalette[4];
            }

            boolean hasTitle = title != null && !title.equals("<>");
            Sprite icon = null;
            // Styles outside 1 to 4 leave icon null, so the name stays centred alone.
            switch (style) {
                case 1:
                    icon = Assets2.getInstance().arrowLeft;
                    break;
                case 2:
                    icon = Assets2.getInstance().menuItemBg;
                    break;
                case 3:
                    icon = Assets2.getInstance().levelIcon;
                    break;
                case 4:
                    icon = Assets2.getInstance().arrowRight;
            }

            nameX = (short)(x - (textWidth >> 1));
            titleOffset = (short)(x - (titleWidth >> 1));
            if (hasTitle) {
                titleHeight = (short)(y - offsets[index] - 1 - height);
                nameY = (short)(titleHeight - 1 - height);
            } else if (!hasTitle) {
                nameY = (short)(y - offsets[index] - 1 - height);
            }

            if (icon != null) {
                // The shift binds after the addition, so icon and name are centred as one block.
                // With x=50, textWidth=30 and a 10 px tile, the icon starts at 30 and the name at
                // 40. The icon's bottom lines up with the text line, and its frame cycles with the
                // frame tick.
                nameX = (short)(x - (textWidth + icon.tileWidth >> 1) + icon.tileWidth);
                icon.drawTile(g, x - (textWidth + icon.tileWidth >> 1), nameY + height - icon.tileHeight, GameContext.frameTick % icon.tileCount);
            }

            // The bitmap font path draws 3 px higher than the device-font path.
            if (GameContext.useBitmapFont) {
                Draw.drawSmallText(g, name, nameX + 1, nameY + 1 - 3, 0);
                Draw.drawSmallText(g, name, nameX, nameY - 3, nameColor);
            } else {
                Draw.drawColorText(g, name, nameX + 1, nameY + 1, 0);
                Draw.drawColorText(g, name, nameX, nameY, nameColor);
            }

            if (hasTitle) {
                if (GameContext.useBitmapFont) {
                    Draw.drawSmallText(g, title, titleOffset + 1, titleHeight + 1 - 3, 0);
                    Draw.drawSmallText(g, title, titleOffset, titleHeight - 3, nameColor);
                } else {
                    Draw.drawColorText(g, title, titleOffset + 1, titleHeight + 1, 0);
                    Draw.drawColorText(g, title, titleOffset, titleHeight, nameColor);
                }
            }
        }
    }
}
