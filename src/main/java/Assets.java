import javax.microedition.lcdui.Image;

/**
 * Single shared holder for sprites and images; the constructor is private, so every caller reaches
 * the same fields through getInstance().
 */
public final class Assets {

    private static Assets instance;

    public Sprite headerSprite, leftSprite, rightSprite,
            upSprite, downSprite, checkSprite, crossSprite,
            starSprite, tabSprite, playSprite, pauseSprite,
            menuSprite, sliderSprite, scrollSprite, dotSprite,
            lockSprite, cursorSprite, borderSprite, shadowSprite,
            arrowSprite;

    public Image[] images;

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
