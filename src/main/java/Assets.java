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

    // ---- used by the widgets (issue 4); which pack image each one is, is not yet wired ----
    /** Second digit set: the value row of a "value / range" label (TextItem). */
    public Sprite digitImages;
    /** Badge icons over the corner of a mall cell, by badge index (ItemListPanel). */
    public Sprite iconSprites;
    /** Digits of a mall price: plain, the old price, and the new price after the arrow (ItemListPanel). */
    public Sprite plainDigits, highlightDigits, accentDigits;
    /** Two icons drawn on a text area's marker line: frame 0 left, frame 1 right (TextReader). */
    public Sprite iconSet;
    /** Icon after cell 3 of a two-column table row whose flag cell is 1 (TableRow). */
    public Sprite gameScene;
    /** Two-frame mark in column 0 of table 393217/7: frame 1 for 0, frame 0 for 1 (TableRow). */
    public Sprite mixedField;
    /** Animated mark on the source slot of an item move (ItemGrid). */
    public Sprite digits;
    /** Mark beside a trade grid once that side has locked (ItemGrid). */
    public Sprite scene;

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
