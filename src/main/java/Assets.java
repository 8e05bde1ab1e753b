import javax.microedition.lcdui.Image;

/**
 * Single shared holder for sprites and images; the constructor is private, so every caller reaches
 * the same fields through getInstance().
 */
public final class Assets {

    private static Assets instance;

    public Sprite headerSprite, leftSprite, rightSprite,
            itemIcon, downSprite, checkSprite, crossSprite,
            starSprite, tabSprite, playSprite, pauseSprite,
            spriteNormal, sliderSprite, scrollSprite, dotSprite,
            lockSprite, cursorSprite, borderSprite, shadowSprite,
            arrowSprite;

    /** Digit glyphs 0-9, one tile each. */
    public Sprite digitFont;

    /** The corner mark of framed boxes, drawn plain at the top left and turned (transform 7) at the bottom right. */
    public Sprite cornerSprite;

    /** The images of the pack /ui/uiImg.kpk, by pack position. */
    public Image[] uiImages;

    // What the callers draw with the sprites of /ui/uiImg.kpk (pack image, frames):
    // rightSprite (6, 11): the value digits of a "value / range" label, beside digitFont (TextItem).
    // downSprite (9, 4): the animated mark on the source slot of an item move (ItemGrid).
    // checkSprite (11, 2): the mark in column 0 of the mail list 393217/7, frame 1 for 0, frame 0 for 1 (TableRow).
    // crossSprite (12, 2): the icons of a text area's marker line, frame 0 left, frame 1 right (TextReader).
    // tabSprite (14, 11), playSprite (15, 10): a mall price before and after the arrow; a plain price is
    // drawn with digitFont (ItemListPanel). pauseSprite (18, 2): the badge over a mall cell's corner.
    // arrowSprite (22, 1): the icon after cell 3 of a flagged table row (TableRow) and the mark beside a
    // locked trade grid (ItemGrid).

    public Image[] images;

    /** /other/bubble.png: the speech bubble over an actor that shows an emoticon (StartupScreen stage 15). */
    public Image bubbleImage;

    // 公开字段，供外部访问
    public Image blankImage = null;

    public Image iconImage;

    private Assets() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static Assets getInstance() {
        if (instance == null)
            instance = new Assets();
        return instance;
    }
}
