/*
 * Draws the chat layers over the game screen and advances their animations once per frame, all
 * kept in shared static state. New chat messages go through addMessage, which shows one at once
 * and queues the rest with a frame delay. Each message is wrapped into a three-line panel that
 * slides away after a timer. Separate queues feed a top ticker, a bubble line and a bottom
 * scrolling caption, and each scrolls off the screen and is dropped when done. update moves the
 * animations, draw paints the panel and the emoticon over a target actor, and the static
 * drawBubble, drawTop and drawScrollText paint the other layers. Text codes such as #3 or #15 are
 * drawn as emoticon tiles.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 聊天气泡
 */
public final class ChatOverlay {
	public byte chatType = 4;

	public static byte[] indexes;

	static {
		indexes = (new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 });
	}

	/**
	 * Frames left before the next queued message may be shown; wrapLines sets it to 15 and update
	 * counts it down.
	 */
	private static int queueDelay = 0;
	/**
	 * Queued message texts, kept index-aligned with pendingColors and capped at 50 by addMessage.
	 */
	private static String[] pendingMessages = new String[0];
	private static int[][] pendingColors = new int[0][];
	/**
	 * The three panel lines and their per-character color rows, both filled by wrapLines.
	 */
	private static String[] chatLines = new String[3];
	private static int[][] chatLineColors = new int[3][];
	public static short channelFlags = 4095;
	/**
	 * Frames the panel stays fully open; once it reaches zero, update lowers slideOffset by 4 each
	 * frame.
	 */
	private static int displayTimer = 0;
	/**
	 * Height by which the panel is raised; draw paints the panel only while this is positive.
	 */
	private static int slideOffset = 0;
	private static int panelHeight = 0;
	private static Graphics bufferGraphics = null;
	private static int bottomMargin = GameContext.lineHeight * 3;
	public static Sprite emoticonSprite;
	public static long targetId;
	public static int emoticonIndex;
	/**
	 * Emoticon index to draw above the target actor, or -1 for none.
	 */
	private static int headEmoticon = -1;
	private static ChatOverlay instance = null;
	private long lastFrameTime = 0L;
	
	static int fastFrameCount = 0;
	static int frameSamples = 0;
	
	private static int bubbleX = GameContext.screenWidth;
	private static String[][] bubbles = new String[0][];
	private static int[][] bubbleWidths = new int[0][];
	private static int bubbleMargin = 5;
	private static int tickerX = GameContext.screenWidth;

	static String[] tickerTexts = new String[0];
	private static int[] tickerWidths = new int[0];
	static String[] priorityTexts = new String[0];
	private static int[] priorityWidths = new int[0];
	
	private static byte tickerSpeed = 4;
	private static int[] tickerBackground;
	
	/**
	 * -1 means idle, 0 means the head of tickerTexts is scrolling, and 1 means the head of
	 * priorityTexts is scrolling.
	 */
	static byte tickerState = -1;
	/**
	 * Current baseline of the bottom caption; it starts at screenHeight and moves up 3 px per
	 * frame.
	 */
	private static int scrollY = GameContext.screenHeight;
	private static String[] scrollLines;
	private static int[][] scrollLineColors = new int[0][];
	private static String[] scrollTexts = new String[0];
	private static int[][] scrollColors = new int[0][];
	
	private static int[] currentScrollColors;
	
	/**
	 * Loads the emoticon sheet that every emoticon draw uses, and replaces null panel lines with
	 * empty strings.
	 */
	public ChatOverlay() {
		emoticonSprite = new Sprite(Draw.createImageFromPath("/other/emoticon1.png"), (byte) 1, (byte) 27, true);
		for (int i = 0; i < 3; i++) {
			if (chatLines[i] == null) chatLines[i] = "";
		}
	}

	public static ChatOverlay getInstance() {
		if (instance == null) {
			instance = new ChatOverlay();
		}
		return instance;
	}

	public final void update() {
		// 帧间隔过短的次数过多时进入死循环
		if(!GameContext.speedCheckDisabled && frameSamples <= 20) {
			long elapsed = System.currentTimeMillis() - lastFrameTime;
			lastFrameTime = System.currentTimeMillis();
			frameSamples++;
			if (elapsed < 89L && ++fastFrameCount > 10) {
				while(true);
			}
		}
		
		updateBubble();
		
		if(displayTimer > 0) {
			displayTimer--;
		} else {
			if(slideOffset != 0) {
				slideOffset -= 4;
				headEmoticon = -1;
			}
		}
		
		// Pops at most one queued message per expiry; because wrapLines resets the delay to 15,
		// queued messages appear about 16 frames apart.
		if(--queueDelay < 0) {
			queueDelay = 0;
			if(pendingMessages.length > 0) {
				wrapLines(pendingMessages[0], pendingColors[0]);
				pendingColors = Draw.removeIntRow(pendingColors, 0);
				pendingMessages = Draw.removeString(pendingMessages, 0);
			}
		}
		
		if(scrollTexts.length != 0 && scrollColors.length != 0) {
			// 这是底部滚动字幕的前移高度步长
			int step = 3;
			scrollY -= step;
			if(scrollTexts.length != 0) {
				// With screenHeight 320 and lineHeight 16, the head caption is dropped once
				// scrollY falls below 284, which takes 13 frames from 320.
				if(scrollY + GameContext.lineHeight < GameContext.screenHeight - 20) {
					scrollTexts = Draw.removeString(scrollTexts, 0);
					scrollColors = Draw.removeIntRow(scrollColors, 0);
					scrollLineColors = new int[0][];
					if(scrollTexts.length != 0 && scrollColors.length != 0) {
						// The next caption is wrapped and colored only when it becomes the head,
						// and it restarts from the screen bottom.
						scrollLines = Draw.wrapText(scrollTexts[0], GameContext.screenWidth - 4, false);
						currentScrollColors = scrollColors[0];
						scrollLineColors = splitColors(scrollLines, currentScrollColors);
						scrollY = GameContext.screenHeight;
					}
				}
			}
		}
	}

	/**
	 * Moves the bubble line left by 3 px per frame and runs the ticker state machine.
	 */
	public static void updateBubble() {
		if (bubbles.length != 0) {
			bubbleX -= 3;
			// The exit distance is the stored content width minus the stored name width.
			int nWidth = bubbleWidths[0][1] - bubbleWidths[0][0];
			if (bubbleX + nWidth <= 0) {
				bubbles = Draw.removeStringRow(bubbles, 0);
				bubbleWidths = Draw.removeIntRow(bubbleWidths, 0);
				bubbleX = GameContext.screenWidth;
			}
		}
		switch (tickerState) {
		case -1:
			// Priority texts are picked first, so any type-11 text runs before any type-7 text
			// that has not started yet.
			if(priorityTexts.length != 0) {
				tickerState = 1;
				break;
			}
			if(tickerTexts.length != 0) {
				tickerState = 0;
				break;
			}
			break;
		case 0:
			tickerX -= tickerSpeed;
			// An item is done when its right edge passes x = 0: with width 120, speed 4 and
			// screenWidth 240 this takes 90 frames.
			if(tickerX + tickerWidths[0] <= 0) {
				tickerTexts = Draw.removeString(tickerTexts, 0);
				tickerWidths = Draw.removeInt(tickerWidths, 0);
				tickerX = GameContext.screenWidth;
				headEmoticon = -1;
				tickerState = -1;
			}
			break;
		case 1:
			tickerX -= tickerSpeed;
			if(tickerX + priorityWidths[0] <= 0) {
				priorityTexts = Draw.removeString(priorityTexts, 0);
				priorityWidths = Draw.removeInt(priorityWidths, 0);
				tickerX = GameContext.screenWidth;
				headEmoticon = -1;
				tickerState = -1;
			}
			break;
		}
	}

	/**
	 * Handles commands routed from module 5; any other command value is ignored.
	 */
	public final static void dispatch(int cmd, ByteStream packet) {
		switch (cmd) {
		case -2147155966:
			Channels.dispatch(packet);
			return;
		case -2147155964:
			channelFlags = packet.readShort();
			return;
		case -2147155960:
			if (GameContext.screen.currentForm != null) {
				// Puts the received icon counts and text into element 4 of the current form,
				// focuses it and clears the label of element 2; when no form is open, nothing is
				// read from the packet.
				TextReader inputFieldx = (TextReader) GameContext.screen.currentForm.getChildren()
						.elementAt(4);
				GameContext.screen.currentForm.switchSelection(null, 0, inputFieldx, 4);
				boolean booleanx = true;
				inputFieldx.visible = booleanx;
				byte bp_namex = packet.readByte();
				byte bp_typex = packet.readByte();
				inputFieldx.setIconCounts(bp_namex, bp_typex);
				String ps_contentx = packet.readUTF2();
				inputFieldx.setText(ps_contentx);
				inputFieldx.setFocused(true, GameContext.screen.currentForm);

				TextField2 tpcontent = (TextField2) GameContext.screen.currentForm.getChildren()
						.elementAt(2);
				tpcontent.setLeftLabel("");
				return;
			}
			break;
		case -2147155952:
			// Keeps the current form as the background before pushing it and emptying the form
			// stack.
			GameContext.screen.background = GameContext.screen.currentForm;
			MenuBuilder.pushForm();
			GameContext.screen.formStack.removeAllElements();
			break;
		default:
			break;
		}
	}

	public final void update(Graphics graphics) {
		draw(graphics);
	}

	public final void draw(Graphics graphics) {
		if (!GameContext.showChat) {
			return;
		}
		// Lines are drawn from the raised top edge downward, each over its own background strip.
		if (slideOffset > 0) {
			for (int line = 0; line < 3; line++) {
				Draw.fillRect(graphics, 0, GameContext.screenHeight - 25 - slideOffset + GameContext.lineHeight * line,
						GameContext.screenWidth, GameContext.lineHeight, 4276282);
				String text = chatLines[line];
				int[] colors = chatLineColors[line];
				int y = GameContext.screenHeight - 25 - slideOffset + GameContext.lineHeight * line;
				if (text != null && !"".equals(text.trim())) {
					int x = 2;
					char[] chars = text.toCharArray();
					int length = chars.length;
					boolean isEmoticon = false;
					int skip = 0;
					for (int n = 0; n < length; n++) {
						// The two-digit form is tested first, and it needs two more characters:
						// #15 gives index 14, #27 gives 26, while #28 falls to the one-digit form
						// with index 1, and the 8 is then drawn as text.
						if (n != length - 2 && chars[n] == '#' && n < length - 2 && (chars[n] == '#' && chars[n + 1] == '1'
								&& chars[n + 2] >= '0' && chars[n + 2] <= '9'
								|| chars[n] == '#' && chars[n + 1] == '2' && chars[n + 2] >= '0' && chars[n + 2] <= '7')) {
							isEmoticon = true;
							skip = 2;
							emoticonIndex = (chars[n + 1] - '0') * 10 + (chars[n + 2] - '0') - 1;
						} else if (n != length - 1 && chars[n] == '#' && chars[n + 1] >= '1' && chars[n + 1] <= '9') {
							isEmoticon = true;
							skip = 1;
							emoticonIndex = chars[n + 1] - '1';
						}
						if (isEmoticon) {
							byte frame = ChatInput.emoticonFrames[emoticonIndex][GameContext.frameTick % ChatInput.emoticonFrames[emoticonIndex].length];
							emoticonSprite.drawTile(graphics, x, y, emoticonIndex);
							// The loop's own increment skips the # itself, and skip jumps over the
							// digits, so colors[n] stays aligned with character positions.
							n += skip;
							x += emoticonSprite.tileWidth;
							isEmoticon = false;
							// While the panel is open, the last emoticon drawn is also shown above
							// the target actor.
							if (displayTimer > 0) {
								headEmoticon = emoticonIndex;
							}
						} else {
							graphics.setColor(colors[n]);
							graphics.drawChar(chars[n], x, y, 20);
							x += graphics.getFont().charWidth(chars[n]);
						}
					}
				}
			}
			graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
		}
		// 目标角色头顶的表情
		Actor2 actor;
		if (headEmoticon >= 0 && (actor = ActorManager.getInstance().findActor(targetId)) != null) {
			int x = actor.pixelX - TileMap2D.getInstance().cameraX;
			// Screen position is the actor's pixel position minus the camera offset, raised 51 px
			// for the bubble image.
			int y = actor.pixelY - TileMap2D.getInstance().cameraY - 51;
			Draw.drawImage2(graphics, Assets.getInstance().bubbleImage, x, y);
			byte frame = ChatInput.emoticonFrames[emoticonIndex][GameContext.frameTick % ChatInput.emoticonFrames[emoticonIndex].length];
			emoticonSprite.drawTile(graphics, x + 5, y + 2, emoticonIndex);
		}
	}

	public static void clearBubbles() {
		bubbles = new String[0][];
		bubbleWidths = new int[0][];
		bubbleMargin = 5;
		bubbleX = GameContext.screenWidth;
	}

	public static void clearTickers() {
		tickerTexts = new String[0];
		tickerWidths = new int[0];
		priorityTexts = new String[0];
		priorityWidths = new int[0];
		tickerX = GameContext.screenWidth;
		tickerState = -1;
	}

	/**
	 * The text before the first ";" is the speaker name and the rest is the content; a message
	 * without ";" makes substring throw.
	 */
	public final static void addBubble(String message) {
		int separator = message.indexOf(";");
		String[] parts = new String[2];
		parts[0] = message.substring(0, separator); // 这是聊天的名字
		parts[1] = message.substring(separator + 1, message.length()); // 这是聊天内容

		bubbles = Draw.insertStringRow(bubbles, bubbles.length, parts);
		int[] widths = new int[2];
		int count = parts.length;
		for (int i = 0; i < count; i++) {
			widths[i] = GameContext.font.stringWidth(parts[i]);
		}
		bubbleWidths = Draw.insertIntRow(bubbleWidths, bubbleWidths.length, widths);
	}
	
	public static final void drawBubble(Graphics g, boolean flag) {
		if (bubbles.length != 0) {
			// The bubble line sits one line plus 16 px above the bottom margin.
			int y = GameContext.screenHeight - bottomMargin - GameContext.lineHeight - 16;
			g.setColor(16771584);
			// 气泡说话人字数
			if (bubbles[0][0].length() > 0) { // 发话人名不为空时以“<>”显示
				g.drawString("<" + bubbles[0][0] + ">", 10, y, 0);
				// After a named speaker, the clip starts past the name, so the scrolling content
				// never covers it.
				g.setClip(bubbleMargin + bubbleWidths[0][0] + 20, y,
						GameContext.screenWidth - bubbleMargin - bubbleWidths[0][0] - 10, GameContext.lineHeight);
			}
			g.drawString(bubbles[0][1], bubbleX, y, 0);
		}
		g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
	}

	/**
	 * Type 7 queues a normal ticker text and type 11 queues a priority text; any other type queues
	 * nothing.
	 */
	public final static void addTop(String text, final byte type) {
		switch (type) {
		case 7: {
			tickerTexts = Draw.insertString(tickerTexts, tickerTexts.length, text);
			int width = GameContext.font.stringWidth(text);
			tickerWidths = Draw.insertInt(tickerWidths, tickerWidths.length, width);
		}
			break;
		case 11:
			priorityTexts = Draw.insertString(priorityTexts, priorityTexts.length, text);
			int width = GameContext.font.stringWidth(text);
			priorityWidths = Draw.insertInt(priorityWidths, priorityWidths.length, width);
			break;
		}
		
		// Allocated once, with one constant value for each pixel of a screen-wide, one-line band.
		if (ChatOverlay.tickerBackground == null) {
			ChatOverlay.tickerBackground = new int[GameContext.screenWidth * GameContext.lineHeight];
			for (int j = 0; j < GameContext.screenWidth * GameContext.lineHeight; j++) {
				ChatOverlay.tickerBackground[j] = 2134982714;
			}
		}
		
	}
	
	/**
	 * Draws only texts[0], in one color, at tickerX just below the font image height; emoticon
	 * codes are parsed as in draw.
	 */
	public static final void drawTop(Graphics g, String[] texts, int color) {
		if (texts.length == 0)
			return;
		int y = Assets2.getInstance().fontImage.getHeight() + 3;
		g.setColor(color);
		int x = ChatOverlay.tickerX;
		boolean isEmoticon = false;
		int skip = 0;
		char[] chars = texts[0].toCharArray();
		int length = chars.length;
		for (int n = 0; n < length; n++) {
			if ((n != length - 2)
					&& (chars[n] == '#')
					&& (((n < length - 2) && (chars[n] == '#')
							&& (chars[(n + 1)] == '1')
							&& (chars[(n + 2)] >= '0') && (chars[(n + 2)] <= '9'))
							|| ((n < length - 2) && (chars[n] == '#')
									&& (chars[(n + 1)] == '2')
									&& (chars[(n + 2)] >= '0') && (chars[(n + 2)] <= '7')))) {
				isEmoticon = true;
				skip = 2;
				emoticonIndex = ((chars[(n + 1)] - '0') * 10
						+ (chars[(n + 2)] - '0') - 1);
			} else if ((n != length - 1) && (chars[n] == '#')
					&& (chars[(n + 1)] >= '1')
					&& (chars[(n + 1)] <= '9')) {
				isEmoticon = true;
				skip = 1;
				emoticonIndex = (chars[(n + 1)] - '1');
			}
			if (isEmoticon) {
				byte frame = ChatInput.emoticonFrames[emoticonIndex][(GameContext.frameTick % ChatInput.emoticonFrames[emoticonIndex].length)];
				emoticonSprite.drawTile(g, x, y, emoticonIndex);
				n += skip;
				x += emoticonSprite.tileWidth;
				isEmoticon = false;
				if (ChatOverlay.displayTimer > 0) {
					headEmoticon = emoticonIndex;
				}
			} else {
				g.drawChar(chars[n], x, y, 20);
				x += g.getFont().charWidth(chars[n]);
			}
		}
	}

	/**
	 * Shows the message at once when no delay is pending; otherwise it is queued, and past 50
	 * queued messages the oldest is dropped.
	 */
	public static final void addMessage(byte type, String text, ColorSpan[] spans) {
		int[] colors = buildColors(type, text, spans);
		if (queueDelay <= 0) {
			wrapLines(text, colors);
			return;
		}
		pendingColors = Draw.insertIntRow(pendingColors, pendingColors.length, colors);
		pendingMessages = Draw.insertString(pendingMessages, pendingMessages.length, text);
		// 排队消息过多时丢弃最早的一条
		if (pendingMessages.length > 50) {
			pendingColors = Draw.removeIntRow(pendingColors, 0);
			pendingMessages = Draw.removeString(pendingMessages, 0);
		}
	}

	/**
	 * Each character gets the channel color for type, and spans then override it over an inclusive
	 * start..end range, so end must be below the text length.
	 */
	private static final int[] buildColors(byte type, String text, ColorSpan[] spans) {
		int length = text.length();
		int[] colors = new int[length];
		for (int i = 0; i < length; i++) {
			colors[i] = Channels.textColors[type];
		}
		if (spans != null) {
			for (int i = 0; i < spans.length; i++) {
				short start = spans[i].start;
				short end = spans[i].end;
				for (int j = start; j <= end; j++) {
					colors[j] = spans[i].color;
				}
			}
		}
		return colors;
	}

	/**
	 * Wraps text to the screen width minus 4, fills the panel and opens it for 60 frames.
	 */
	private static void wrapLines(String text, int[] colors) {
		queueDelay = 15;
		String[] lines = Draw.wrapText(text, GameContext.screenWidth - 4, false);
		int count = lines.length;
		for (int i = 0; i < count; i++) {
			int lineLength = lines[i].length();
			// 不让表情代码在行尾被拆开
			if (count > 1 && i != count - 1) {
				int hashIndex;
				if ((hashIndex = lines[i].lastIndexOf('#')) >= 0 && hashIndex == lineLength - 1) {
					lines[i] = lines[i].substring(0, hashIndex);
					lines[i + 1] = "#" + lines[i + 1];
				} else if ((hashIndex = lines[i].lastIndexOf('#')) >= 0 && hashIndex == lineLength - 2) {
					String tail = lines[i].substring(lineLength - 2, lineLength);
					lines[i] = lines[i].substring(0, hashIndex);
					lines[i + 1] = tail + lines[i + 1];
				}
			}
		}
		int lineCount = lines.length;
		int[][] lineColors = new int[0][];
		int offset = 0;
		// Color rows are cut one after another, each as long as its line, so moving characters
		// between lines keeps the offsets in step.
		for (int i = 0; i < lineCount; i++) {
			int[] row = new int[lines[i].length()];
			System.arraycopy(colors, offset, row, 0, row.length);
			lineColors = Draw.insertIntRow(lineColors, lineColors.length, row);
			offset += row.length;
		}
		int min = Math.min(chatLines.length, lines.length);
		for (int i = 0; i < min; i++) {
			chatLines[i] = lines[i];
			chatLineColors[i] = lineColors[i];
		}
		int rest = lines.length;
		// Lines past the wrapped count are blanked so text from an earlier message does not
		// remain.
		while (chatLines.length > rest) {
			chatLines[rest] = "";
			rest++;
			if (rest >= chatLines.length) {
				break;
			}
		}
		int visibleLines = lines.length;
		if (visibleLines > 3) {
			visibleLines = 3;
		}
		// Only up to three lines are visible: with lineHeight 16 and two lines, panelHeight is 36.
		panelHeight = visibleLines * GameContext.lineHeight + 4;
		displayTimer = 60;
		slideOffset = panelHeight;
	}

	public static final void addScrollText(String text, ColorSpan[] spans) {
		// An empty queue means the new text becomes the head, so it starts from the screen bottom.
		if (scrollTexts.length == 0) {
			scrollY = GameContext.screenHeight;
		}
		if (scrollTexts.length != 0) {
			// A text equal to any queued caption is ignored.
			for (int i = scrollTexts.length - 1; i >= 0; i--) {
				if (text.equals(scrollTexts[i])) {
					return;
				}
			}
		}
		scrollTexts = Draw.insertString(scrollTexts, scrollTexts.length, text);
		int[] colors = buildColors((byte) 8, text, spans);
		scrollColors = Draw.insertIntRow(scrollColors, scrollColors.length, colors);
		scrollLines = Draw.wrapText(scrollTexts[0], GameContext.screenWidth - 4, false);
		currentScrollColors = scrollColors[0];
		scrollLineColors = splitColors(scrollLines, currentScrollColors);
	}

	/**
	 * Appends one color row per line to the static scrollLineColors and returns that array; update
	 * clears it before each new head is split.
	 */
	private static int[][] splitColors(String[] lines, int[] colors) {
		int count = lines.length;
		int offset = 0;
		for (int i = 0; i < count; i++) {
			int[] row = new int[lines[i].length()];
			System.arraycopy(colors, offset, row, 0, row.length);
			scrollLineColors = Draw.insertIntRow(scrollLineColors, scrollLineColors.length, row);
			offset += row.length;
		}
		return scrollLineColors;
	}

	public static void drawScrollText(Graphics g) {
		if (scrollTexts.length != 0 && scrollColors.length != 0) {
			g.setFont(GameContext.font);
			// Clips drawing to a two-line band above the bottom margin, so the caption appears
			// only while it passes through that band.
			g.setClip(0, GameContext.screenHeight - bottomMargin - (GameContext.lineHeight << 1),
					GameContext.screenWidth, GameContext.lineHeight << 1);
			int count = scrollLines.length;
			for (int i = 0; i < count; i++) {
				Draw.drawOutlinedText(g, scrollLines[i], 2, scrollY - bottomMargin - GameContext.lineHeight + i * GameContext.lineHeight, 14732418, 0);
			}
			g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
		}
	}
}
