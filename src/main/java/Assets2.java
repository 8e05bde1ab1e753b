import javax.microedition.lcdui.Image;

/**
 * Holder of shared sprites and images. Every field starts null, and slots holds eight null
 * entries, until assigned; MenuBuilder draws iconKind1 to iconKind4 and expects them set whenever
 * an NPC menu is open.
 */
public final class Assets2 {
	private static Assets2 instance;
	public Sprite panelFrame = null;
	public Sprite titleBar = null;
	public Sprite buttonBg = null;
	public Sprite scrollKnob = null;
	public Image bgImage = null;
	public Sprite selectorFrame = null;
	public Sprite menuItemBg = null;
	public Sprite arrowLeft = null;
	public Sprite arrowRight = null;
	public Sprite levelIcon = null;
	public Sprite starIcon = null;
	public Sprite[] slots = new Sprite[8];
	public Image fontImage = null;
	public Image cursorImage = null;
	public Image tileImage = null;
	public Sprite coinIcon = null;
	public Sprite gemIcon = null;
	public Image mapImage = null;
	public Sprite iconKind1 = null;
	public Sprite iconKind2 = null;
	public Sprite iconKind3 = null;
	public Sprite iconKind4 = null;
	public Image logoImage = null;
	public Image buttonImage = null;
	public Image dialogImage = null;
	public Image highlightImage = null;
	public Image shadowImage = null;
	public Image crownImage = null;
	public Sprite badgeIcon = null;
	public Image heartImage = null;
	public Image bannerImage = null;
	public Sprite ribbonIcon = null;
	public Image keyImage = null;
	public Image lockImage = null;
	public Sprite shopIcon = null;
	public Sprite helpIcon = null;
	public Sprite mailIcon = null;
	public Image portraitImage = null;
	public Sprite swordIcon = null;
	public Sprite shieldIcon = null;
	public Sprite potionIcon = null;
	// StartupScreen stage 30 loads /other/*.png into the fields above, in declaration order:
	// numbigyellow, numsmallyellow, numsmallred, numsmallgreen -> panelFrame, titleBar, buttonBg,
	// scrollKnob (digits of a crit, a hit, damage, healing); shadow -> bgImage; select ->
	// selectorFrame; tasktanblue, tasktanyellow, taskwenwhite, taskwenyellow -> menuItemBg, arrowLeft,
	// arrowRight, levelIcon (quest marks over NPCs); mouse -> starIcon (the tap mark); bighpmp,
	// smallhpmp -> fontImage, cursorImage (HP/MP frames); leader -> tileImage; profession -> coinIcon;
	// myhead -> gemIcon; combo -> mapImage; tasktansm, tasktan2sm, taskwensm, taskwen2sm ->
	// iconKind1-4 (quest marks on the minimap and in NPC menus); exp -> logoImage; keyleft ->
	// buttonImage; keyright -> highlightImage; 51, 52 -> shadowImage, crownImage (key badges of the
	// hotkey bar); jiantou -> heartImage; hand -> bannerImage; miss -> lockImage; vip, vip2 ->
	// shopIcon, helpIcon (karma marks); arrow -> mailIcon (path markers); newbie -> portraitImage;
	// magic -> swordIcon; seal -> shieldIcon; magicupgrade -> potionIcon. slots and ribbonIcon hold
	// the mounts (ActorManager).
	/** /other/laba.png [2 frames]: the chat horn of the left corner button of the HUD. */
	public Sprite laba = null;
	/** /other/keykuang.png: the frame of the two HUD corner buttons. */
	public Image keyFrame = null;
	/** The picture shown while a map loads; sent by the server with the map transfer, else null. */
	public Image loadingImage = null;

	private Assets2() {
	}

	/**
	 * Creates the instance on the first call; later calls return that same instance.
	 */
	public static Assets2 getInstance() {
		if (instance == null) {
			instance = new Assets2();
		}
		return instance;
	}
}
