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
	/** /other/leader.png: the team leader's mark (StartupScreen stage 30). */
	public Image leader = null;
	/** /other/seal.png, one frame: the seal over slots that are not open (StartupScreen stage 30). */
	public Sprite seal = null;
	// ---- the other /other/*.png images of StartupScreen stage 30 (frames in brackets) ----
	/** numbigyellow [10]: big digits (critical hit count). */
	public Sprite numBigYellow = null;
	/** numsmallyellow [10]: small yellow digits (hit count). */
	public Sprite numSmallYellow = null;
	/** numsmallred [10]: small red digits. */
	public Sprite numSmallRed = null;
	/** numsmallgreen [10]: small green digits. */
	public Sprite numSmallGreen = null;
	/** select [2]: the cursor over the targeted actor. */
	public Sprite select = null;
	/** tasktanblue [2], tasktanyellow [2], taskwenwhite [1], taskwenyellow [2]: quest marks over NPCs. */
	public Sprite taskTanBlue = null;
	public Sprite taskTanYellow = null;
	public Sprite taskWenWhite = null;
	public Sprite taskWenYellow = null;
	/** mouse [3]: the mark where the map was tapped. */
	public Sprite mouse = null;
	/** bighpmp: the frame of the player's HP/MP bars; smallhpmp: the target's and team members'. */
	public Image bigHpMp = null;
	public Image smallHpMp = null;
	/** profession [10]: class icons. */
	public Sprite profession = null;
	/** myhead [2]. */
	public Sprite myHead = null;
	/** combo: the label beside the hit count. */
	public Image comboImage = null;
	/** tasktansm [2], tasktan2sm [2], taskwensm [2], taskwen2sm [1]: the quest marks on the minimap. */
	public Sprite taskTanSm = null;
	public Sprite taskTan2Sm = null;
	public Sprite taskWenSm = null;
	public Sprite taskWen2Sm = null;
	/** exp: the bar along the bottom edge. */
	public Image expImage = null;
	/** keyleft, keyright: the icons of the two bottom corner buttons; keykuang: their frame. */
	public Image keyLeft = null;
	public Image keyRight = null;
	public Image keyFrame = null;
	/** laba [2]: the chat horn of the left corner button. */
	public Sprite laba = null;
	/** 51, 52. */
	public Image image51 = null;
	public Image image52 = null;
	/** jiantou: the arrow marking the player's place on the world map. */
	public Image arrowImage = null;
	/** hand, miss. */
	public Image handImage = null;
	public Image missImage = null;
	/** vip [6], vip2 [6]: the marks of a positive and a negative karma. */
	public Sprite vip = null;
	public Sprite vip2 = null;
	/** arrow [6]: the path markers. */
	public Sprite arrow = null;
	/** newbie: the picture of the newbie guide. */
	public Image newbieImage = null;
	/** magic [12], magicupgrade [4]. */
	public Sprite magic = null;
	public Sprite magicUpgrade = null;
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
