import javax.microedition.lcdui.Graphics;

/**
 * A styled button/frame with rounded corners and gradient colors.
 * Draws a rounded-rect button with centered text and corner decorations.
 */
public final class TextFrame extends FocusableWidget {

    String text;           // button label text
    private short baseWidth;   // pre-calculated width
    private short textWidth;   // pixel width of the text

    public TextFrame(byte id, short x, short y, short w, short h, UiForm form) {
        super(id, x, y, w, h, form);
        // Height is fixed at 24 whatever h was passed in.
        height = 24;
        // Trims 8 pixels from the given width; for w = 100 this gives 92.
        baseWidth = (short) (width + 1 - 9);
        width = baseWidth;
    }

    // Draw the rounded button with gradient fill and border
    public final void paint(Graphics g) {
        // Shadow/outer border
        Draw.fillRoundRect(g, posX + 5, posY + 4, width - 2, height, height / 5, height / 5, 0x6F7277);
        // Outer gradient border
        Draw.fillGradientRoundRect(g, posX + 6, posY + 5, width - 4, height - 2,
                height / 5, height / 5, 0xFDFDFF, 0xD8D9E4);
        // Inner gradient fill
        Draw.fillGradientRoundRect(g, posX + 7, posY + 6, width - 6, height - 4,
                height / 5, height / 5, 0x513226, 0x2D1412);

        // Center the text
        int textX = (GameContext.screenWidth - textWidth) >> 1;
        // For the default height of 24 this gives posY + 9.
        int textY = posY + 2 + ((height - 12) >> 1) + 1;
        if (GameContext.useBitmapFont)
            Draw.drawSmallTextColors(g, text, textX, textY, 0xFDE8BF, 0xD2AB5E);
        else {
            textY = posY + 4 + ((height - GameContext.fontHeight) >> 1) + 1;
            Draw.drawGradientText(g, text, (GameContext.screenWidth - textWidth) >> 1, textY,
                    0xFDE8BF, 0xD2AB5E);
        }

        // Corner decorations
        Assets.getInstance().cornerSprite.drawTile(g, posX, posY - 1, 0, 0);
        // The second corner sits at the right edge, shifted 8 pixels out, and uses transform 5 so
        // it mirrors the first.
        Assets.getInstance().cornerSprite.drawTile(g, posX + width - Assets.getInstance().cornerSprite.tileWidth + 8,
                posY - 1, 0, 5);
    }

    // No special enter behavior for text frame
    protected final void onEnter() {
    }

    // Set button text and calculate width
    public final void setText(String label) {
        // textWidth must be refreshed here since paint reads it; setting text directly would leave
        // the centring stale.
        text = label;

        if (GameContext.useBitmapFont)
            textWidth = (short) TextMetrics.measureWidth(label, 12);
        else
            textWidth = (short) GameContext.font.stringWidth(label);
    }
}
