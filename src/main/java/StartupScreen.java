/*
 * Runs the loading screen: each paint call performs one loading stage, advances a progress step,
 * and redraws a progress bar, a moving animation and a notice. Stages run at steps 0, 15, 30, 45,
 * 60, 75 and 90, creating the network client and music, the UI images and sprites in Assets and
 * Assets2, and effect data through EffectLoader. After the stage at 90 the step jumps to 100, so
 * the seventh paint draws a full bar and then switches to scene 3. A stored "firstnetwork" record
 * decides whether that switch goes through the network setting menu first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StartupScreen
        implements Paintable {

    private static Image spareImage = null;
    /**
     * These are created by the constructor and drawn every frame, so paint needs the constructor
     * to have run first.
     */
    public static Image loadingImage = null;
    public static Sprite loadingAnim = null;
    /**
     * Holds a progress value from 0 to 100, which also selects the stage that paint runs.
     */
    private int step;

    public StartupScreen() {
        step = 0;
        loadingImage = Draw.createImageFromPath("/other/loading2.png");
        loadingAnim = new Sprite("/other/loading1.png", (byte) 1, (byte) 1, true);
    }

    /**
     * Left empty because all loading and drawing happens in paint.
     */
    public final void update() {
    }

    public final void paint(javax.microedition.lcdui.Graphics g) {
        // resources are loaded in stages, one stage per frame
        switch (step) {
            default:
                break;

            case 0:
                // Calling getInstance creates the network client singleton at this stage; the midi
                // file loads only when SoundPlayer is enabled.
                NetworkClient.getInstance();
                if (SoundPlayer.enabled) {
                    SoundPlayer.getInstance().load(new String[]{"/s.mid"}, new String[]{"audio/midi"});
                }
                break;

            case 15:
                Assets assets = Assets.getInstance();
                assets.uiImages = new Image[21];
                // The array comes from the packed file and replaces the one just allocated. Later
                // lines read indices up to 22, so the packed file must hold at least 23 images.
                assets.uiImages = Draw.loadImageArray("/ui/uiImg.kpk");
                // Each sprite wraps one image from that array, and one image can back more than
                // one sprite, as index 4 does for leftSprite and digitFont.
                assets.headerSprite = new Sprite(assets.uiImages[10], (byte) 1, (byte) 2, true);
                assets.leftSprite = new Sprite(assets.uiImages[4], (byte) 1, (byte) 11, true);
                assets.rightSprite = new Sprite(assets.uiImages[6], (byte) 1, (byte) 11, true);
                assets.itemIcon = new Sprite(assets.uiImages[8], (byte) 1, (byte) 121, true);
                assets.downSprite = new Sprite(assets.uiImages[9], (byte) 1, (byte) 4, true);
                assets.checkSprite = new Sprite(assets.uiImages[11], (byte) 1, (byte) 2, true);
                assets.crossSprite = new Sprite(assets.uiImages[12], (byte) 1, (byte) 2, true);
                assets.starSprite = new Sprite(assets.uiImages[13], (byte) 1, (byte) 11, true);
                assets.tabSprite = new Sprite(assets.uiImages[14], (byte) 1, (byte) 11, true);
                assets.playSprite = new Sprite(assets.uiImages[15], (byte) 1, (byte) 10, true);
                assets.pauseSprite = new Sprite(assets.uiImages[18], (byte) 1, (byte) 2, true);
                assets.spriteNormal = new Sprite(assets.uiImages[17], (byte) 1, (byte) 25, true);
                assets.sliderSprite = new Sprite(assets.uiImages[16], (byte) 1, (byte) 9, true);
                assets.scrollSprite = new Sprite(assets.uiImages[2], (byte) 1, (byte) 1, true);
                new Sprite(assets.uiImages[0], (byte) 1, (byte) 1, true);
                assets.dotSprite = new Sprite(assets.uiImages[1], (byte) 1, (byte) 1, true);
                new Sprite(assets.uiImages[3], (byte) 1, (byte) 1, true);
                assets.cornerSprite = new Sprite(assets.uiImages[5], (byte) 1, (byte) 1, true);
                assets.cursorSprite = new Sprite(assets.uiImages[19], (byte) 1, (byte) 1, true);
                assets.bubbleImage = Draw.createImageFromPath("/other/bubble.png");
                assets.borderSprite = new Sprite(assets.uiImages[20], (byte) 1, (byte) 1, true);
                assets.digitFont = new Sprite(assets.uiImages[4], (byte) 1, (byte) 11, true);
                assets.arrowSprite = new Sprite(assets.uiImages[22], (byte) 1, (byte) 1, true);
                break;

            case 30:
                Assets2 assets2 = Assets2.getInstance();
                // Assets2 images and sprites load straight from /other paths rather than from a
                // packed file.
                assets2.panelFrame = new Sprite("/other/numbigyellow.png", (byte) 1, (byte) 10, true);
                assets2.titleBar = new Sprite("/other/numsmallyellow.png", (byte) 1, (byte) 10, true);
                assets2.buttonBg = new Sprite("/other/numsmallred.png", (byte) 1, (byte) 10, true);
                assets2.scrollKnob = new Sprite("/other/numsmallgreen.png", (byte) 1, (byte) 10, true);
                assets2.bgImage = Draw.createImageFromPath("/other/shadow.png");
                assets2.selectorFrame = new Sprite("/other/select.png", (byte) 1, (byte) 2, true);
                assets2.menuItemBg = new Sprite("/other/tasktanblue.png", (byte) 1, (byte) 2, true);
                assets2.arrowLeft = new Sprite("/other/tasktanyellow.png", (byte) 1, (byte) 2, true);
                assets2.arrowRight = new Sprite("/other/taskwenwhite.png", (byte) 1, (byte) 1, true);
                assets2.levelIcon = new Sprite("/other/taskwenyellow.png", (byte) 1, (byte) 2, true);
                assets2.starIcon = new Sprite("/other/mouse.png", (byte) 1, (byte) 3, true);
                assets2.fontImage = Draw.createImageFromPath("/other/bighpmp.png");
                assets2.cursorImage = Draw.createImageFromPath("/other/smallhpmp.png");
                assets2.tileImage = Draw.createImageFromPath("/other/leader.png");
                assets2.coinIcon = new Sprite("/other/profession.png", (byte) 1, (byte) 10, true);
                assets2.gemIcon = new Sprite("/other/myhead.png", (byte) 1, (byte) 2, true);
                assets2.mapImage = Draw.createImageFromPath("/other/combo.png");
                assets2.iconKind1 = new Sprite("/other/tasktansm.png", (byte) 1, (byte) 2, true);
                assets2.iconKind2 = new Sprite("/other/tasktan2sm.png", (byte) 1, (byte) 2, true);
                assets2.iconKind3 = new Sprite("/other/taskwensm.png", (byte) 1, (byte) 2, true);
                assets2.iconKind4 = new Sprite("/other/taskwen2sm.png", (byte) 1, (byte) 1, true);
                assets2.logoImage = Draw.createImageFromPath("/other/exp.png");
                assets2.buttonImage = Draw.createImageFromPath("/other/keyleft.png");
                assets2.laba = new Sprite("/other/laba.png", (byte) 1, (byte) 2, true);
                assets2.highlightImage = Draw.createImageFromPath("/other/keyright.png");
                assets2.shadowImage = Draw.createImageFromPath("/other/51.png");
                assets2.crownImage = Draw.createImageFromPath("/other/52.png");
                assets2.keyFrame = Draw.createImageFromPath("/other/keykuang.png");
                assets2.heartImage = Draw.createImageFromPath("/other/jiantou.png");
                assets2.bannerImage = Draw.createImageFromPath("/other/hand.png");
                assets2.lockImage = Draw.createImageFromPath("/other/miss.png");
                assets2.shopIcon = new Sprite("/other/vip.png", (byte) 1, (byte) 6, true);
                assets2.helpIcon = new Sprite("/other/vip2.png", (byte) 1, (byte) 6, true);
                assets2.mailIcon = new Sprite("/other/arrow.png", (byte) 1, (byte) 6, true);
                assets2.portraitImage = Draw.createImageFromPath("/other/newbie.png");
                assets2.swordIcon = new Sprite("/other/magic.png", (byte) 1, (byte) 12, true);
                assets2.shieldIcon = new Sprite("/other/seal.png", (byte) 1, (byte) 1, true);
                assets2.potionIcon = new Sprite("/other/magicupgrade.png", (byte) 1, (byte) 4, true);
                break;

            case 45:
                // Effect work is split over four frames in this order: preload, then base effects
                // with groups 1 to 6, then release, then the sprite sheet and ColorRect labels.
                EffectLoader.getInstance().preload();
                break;

            case 60:

                EffectLoader.getInstance().loadEffects("/obj/base.afd");
                EffectLoader.getInstance().loadGroup((byte) 1);
                EffectLoader.getInstance().loadGroup((byte) 2);
                EffectLoader.getInstance().loadGroup((byte) 3);
                EffectLoader.getInstance().loadGroup((byte) 4);
                EffectLoader.getInstance().loadGroup((byte) 5);
                EffectLoader.getInstance().loadGroup((byte) 6);
                break;

            case 75:
                EffectLoader.getInstance().release();
                break;

            case 90:
                EffectLoader loader = EffectLoader.getInstance();
                EffectLoader.getInstance();
                loader.images = EffectLoader.loadSpriteSheet("/effect/sp.kpk");
                ColorRect.setLabels("/effect/sp.afd", "/effect/sp.aad");
                break;
        }
        // Steps advance by 15 up to 90. Since 90 exceeds 85, the next value is 100 rather than
        // 105, which ends loading on this frame.
        if (step <= 85) {
            step += 15;
        } else {
            step = 100;
        }
        // The whole screen is cleared each frame before the bar is redrawn.
        Draw.fillRect(g, 0, 0, GameContext.screenWidth, GameContext.screenHeight, 0x41403A);
        
        // Centers the 140-pixel bar, so a 240-wide screen gives (240 - 140) >> 1 = 50; the bar
        // sits 45 pixels above the bottom.
        short bx = (short) (GameContext.screenWidth - 140 >> 1);
        short by = (short) (GameContext.screenHeight - 45);
        // Three fills of 7, 5 and 3 rows, each inset by one row, make a framed slot with a black
        // core.
        Draw.fillRect(g, bx, by, 140, 7, 0x779999);
        Draw.fillRect(g, bx, by + 1, 140, 5, 0x4F5359);
        Draw.fillRect(g, bx, by + 2, 140, 3, 0);
        // 进度条
        Draw.fillRect(g, bx, by + 2, step * 140 / 100, 2, 0xF7FFFF);
        // This fill and the 2-row line above both scale step to 140 pixels: step 15 gives 21
        // pixels and step 100 gives the full 140.
        Draw.fillRect(g, bx, by + 4, step * 140 / 100, 1, 0xB5BAC5);
        // The loading image caps the left end of the bar, and a mirrored copy (transform 2) caps
        // the right end.
        Draw.drawImage2(g, loadingImage, bx - loadingImage.getWidth() + 2, by - 7);
        Draw.drawImageWithTransform(g, loadingImage, bx + 140 - 2, by - 7, 2);
        
        // The animation is centered on an x that moves from bx + 10 to bx + 130 as step goes from
        // 0 to 100, and it cycles its frames by frame tick.
        loadingAnim.drawTile(g, bx + 10 - (loadingAnim.tileWidth >> 1) + (step * 120) / 100, by - loadingAnim.tileHeight, GameContext.frameTick % loadingAnim.tileCount);
        

        String notice = "提   示";
        String notice2 = "各位亲爱的双迷，为了";
        String notice3 = "获得更流畅的游戏体验，";
        String notice4 = "建议选择NET接入点";
        String notice5 = "(如：GPRS连接互联网)";
        String notice6 = "进行游戏";
        if(GameContext.useBitmapFont) {
            Draw.drawSmallText(g, notice, (GameContext.screenWidth - TextMetrics.textWidth(notice, 12)) >> 1, 70, 0xF7FFFF);
            Draw.drawSmallText(g, notice2, (GameContext.screenWidth - TextMetrics.textWidth(notice2, 12)) >> 1, 85, 0xF7FFFF);
            Draw.drawSmallText(g, notice3, (GameContext.screenWidth - TextMetrics.textWidth(notice3, 12)) >> 1, 100, 0xF7FFFF);
            Draw.drawSmallText(g, notice4, (GameContext.screenWidth - TextMetrics.textWidth(notice4, 12)) >> 1, 115, 0xF7FFFF);
            Draw.drawSmallText(g, notice5, (GameContext.screenWidth - TextMetrics.textWidth(notice5, 12)) >> 1, 130, 0xF7FFFF);
            Draw.drawSmallText(g, notice6, (GameContext.screenWidth - TextMetrics.textWidth(notice6, 12)) >> 1, 145, 0xF7FFFF);
            
        }else {
            g.setColor(0xF7FFFF);
            g.drawString(notice, GameContext.screenWidth >> 1, 70, Graphics.HCENTER | Graphics.TOP);
            g.drawString(notice2, GameContext.screenWidth >> 1, 90, Graphics.HCENTER | Graphics.TOP);
            g.drawString(notice3, GameContext.screenWidth >> 1, 110, Graphics.HCENTER | Graphics.TOP);
            g.drawString(notice4, GameContext.screenWidth >> 1, 130, Graphics.HCENTER | Graphics.TOP);
            g.drawString(notice5, GameContext.screenWidth >> 1, 150, Graphics.HCENTER | Graphics.TOP);
            g.drawString(notice6, GameContext.screenWidth >> 1, 170, Graphics.HCENTER | Graphics.TOP);
        }

        // Step goes back to 0 before the scene switch, so any later paint would start the stages
        // again from 0.
        if (step >= 100) {
            step = 0;
            byte stored[];
            // A missing "firstnetwork" record means the first run. A one-byte marker is saved so
            // the next run takes the else branch and goes straight to scene 3 with sound 0.
            if ((stored = Draw.loadBytes("firstnetwork", 1)) == null) {
                Draw.saveBytes(new byte[]{1}, "firstnetwork");
                GameContext.setScene((byte) 3);
                MenuBuilder.pushForm();
                AccountMenu.getInstance();
                AccountMenu.showNetworkSetting();
                GameContext.screen.screenMode = 1;
            } else {
                GameContext.setScene((byte) 3);
                SoundPlayer.getInstance().play(0, 1, 0);
            }
        }
    }
}
