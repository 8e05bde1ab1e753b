/*
 * Shows a full-screen prompt asking whether to turn sound on, with a five-second countdown. update
 * reads touch input, then keys, then the deadline, and each choice sets SoundPlayer.enabled and
 * switches to scene 2. paint draws the question, the seconds left and two labels, using either
 * bitmap text or plain Graphics strings.
 */
import javax.microedition.lcdui.Graphics;

public final class SoundPrompt implements Paintable {

	/**
	 * Static, so every instance shares one timer; the constructor restarts it, and paint reads the
	 * now value last set by update.
	 */
	private static long now = 0L;
	private static long startTime = 0L;
	private static long deadline = 0L;

	public SoundPrompt() {
		now = startTime = System.currentTimeMillis();
		deadline = startTime + 5000L;
	}

	public final void update() {
		if (GameData.enabled
				&& GameContext.isKeyPressed(268435456) ) {
			// The two touch areas are 50 by 30 boxes at the bottom corners, 10 pixels in from each
			// side, where paint places the labels.
			if (GameContext.inRect(10, GameContext.screenHeight - 30, 50, 30)) {
				enableSound();
			} else if (GameContext.inRect((GameContext.screenWidth
					- 10 - 50), GameContext.screenHeight - 30, 50, 30)) {
				disableSound();
			}
		}
		if (GameContext.isKeyPressed(196608)){
			enableSound();
		}else if (GameContext.isKeyPressed(262144)){
			disableSound();
		}
		now = System.currentTimeMillis();
		// sound stays off when the prompt times out
		if (now > deadline) {		
			
			// This runs after the input checks, so once the deadline has passed it overrides an
			// enable chosen in the same frame.
			disableSound();
		}	
	}

	public final void paint(Graphics g) {
		Draw.fillRect(g, 0, 0, GameContext.screenWidth,
				GameContext.screenHeight, 0x41403a);
		String line0 = "是否开启声音？";

		// Shows whole seconds left plus one; for example, 2300 ms left gives 2 + 1 = 3.
		String line1 = new StringBuffer().append("（")
				.append((deadline - now) / 1000L + 1L).append("秒后默认关闭）")
				.toString();
		String enable = "开启";
		String disable = "关闭";
		if (GameContext.useBitmapFont) {
			Draw.drawSmallText(g, line0,(GameContext.screenWidth - TextMetrics.measure(line0, 12)) >> 1,
					(GameContext.screenHeight >> 1) - 30, 0xf7ffff);

			Draw.drawSmallText(g, line1,
					(GameContext.screenWidth - TextMetrics.measure(line1, 12)) >> 1,
					GameContext.screenHeight >> 1, 0xf7ffff);

			Draw.drawSmallText(g, enable, 10,GameContext.screenHeight - 30, 0xf7ffff);

			Draw.drawSmallText(g, disable, GameContext.screenWidth
					- 10 - (TextMetrics.measure(disable, 12)),
					GameContext.screenHeight - 30, 0xf7ffff);
		} else {
			g.setColor(0xf7ffff);
			// Anchor 17 is HCENTER|TOP, so x is the screen centre.
			g.drawString(line0, GameContext.screenWidth >> 1,
					(GameContext.screenHeight >> 1) - 30, 17);
			g.drawString(line1, GameContext.screenWidth >> 1,
					GameContext.screenHeight >> 1, 17);
			g.drawString(enable, 10, GameContext.screenHeight - 30,
					0);
			g.drawString(disable, GameContext.screenWidth - 10
					- disable.length() * GameContext.charWidth,
					GameContext.screenHeight - 30, 0);
		}

	}

	private static void enableSound() {
		SoundPlayer.enabled = true;
		GameContext.setScene((byte) 2);
	}

	private static void disableSound() {
		SoundPlayer.enabled = false;
		GameContext.setScene((byte) 2);
	}
}
