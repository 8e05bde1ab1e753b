/*
 * Wraps a rich-text string into centred lines and paints them in a bordered box with corner tiles,
 * colouring characters that fall inside RichText's marked spans. The constructor does all the
 * wrapping once, flattening every RichText line into the lines array. paint only reads that array
 * and richText's flat span arrays, mapping each drawn character back to its offset in the whole
 * text to choose a colour. GameContext.useBitmapFont selects one of two sets of metrics
 * throughout.
 */
import javax.microedition.lcdui.Graphics;

public final class ListPanel
{
	/**
	 * Computed once at class initialisation, so it uses whatever Game.screenWidth holds when
	 * ListPanel is first touched. A 240-pixel screen gives 160.
	 */
	private static short panelWidth = (short)(Game.screenWidth - 80);
	public static long lastSeenTime = 0L;
	private String[] lines = null;
	private short yPos = 5;
	private RichText richText;

	public byte state = 0;
	private byte lineCount;

	public ListPanel(String text, short y, boolean flag)
	{
		this.lines = new String[0];
		Object unusedRef = null;
		this.richText = new RichText(text, 80);
		// Each RichText line is wrapped again to panelWidth - 20 and appended, so lines holds
		// display lines in text order.
		for (int i = 0; i < this.richText.lineTexts.length; i++)
		{
			String[] wrapped = Draw.wrapText(this.richText.lineTexts[i], panelWidth - 20, GameContext.useBitmapFont);
			this.lines = Util.concatStrings(this.lines, wrapped);
		}
		// Because this is stored as a byte, it equals lines.length only up to 127 lines, and paint
		// draws lineCount lines.
		this.lineCount = (byte)this.lines.length;
		this.yPos = y;
	}

	public final short getYPos()
	{
		return this.yPos;
	}

	public final void paint(Graphics g)
	{
		if (this.lines != null)
		{
			short width = ListPanel.panelWidth;
			short height;
			if(  GameContext.useBitmapFont)
			{
				height = (short)25;
			}
			else
			{
				height = (short)(13 + Game.lineHeight);
			}
			// One line gets a fixed height, while two or more grow with the count: three
			// bitmap-font lines give 10 + 14 * 3 = 52.
			if (this.lines.length > 1)
			{
				if(  GameContext.useBitmapFont)
				{
					height = (short)(10 + 14 * this.lines.length);
				}
				else
				{
					height = (short)(10 + this.lines.length * (Game.lineHeight + 2));
				}
			}
			// Shift binds looser than minus, so this centres the box. With a 240-pixel screen,
			// (240 - 160) >> 1 gives 40.
			short x = (short)(Game.screenWidth - width >> 1);
			g.setColor(4276282);
			g.fillRect(x + 1, 51, width - 2, height - 2);
			g.setColor(0);
			g.drawRect(x + 1, 51, width - 2, height - 2);
			g.setColor(12630426);
			g.drawRect(x + 2, 52, width - 4, height - 4);
			// The four tiles sit on the frame's corners, pulled in by one less than the tile size
			// so they overlap the border.
			Assets.getInstance().cornerSprite.drawTile(g, x - 1, 49, 0);
			Assets.getInstance().cornerSprite.drawTile(g, x + width + 1 - (Assets.getInstance().cornerSprite.tileWidth - 1), 49, 0, 5);
			Assets.getInstance().cornerSprite.drawTile(g, x - 1, height + 50 - (Assets.getInstance().cornerSprite.tileHeight - 1), 0, 1);
			Assets.getInstance().cornerSprite.drawTile(g, x + width + 1 - (Assets.getInstance().cornerSprite.tileWidth - 1), height + 50 - (Assets.getInstance().cornerSprite.tileHeight - 1), 0, 7);
			int n = 0;
			for (int j = 0; j < this.lineCount; j++)
			{
				int k = j;
				int m = 0;
				int startX;
				int lineY;
				if (GameContext.useBitmapFont)
				{
					// Each line is centred on its own; the non-bitmap case estimates width as
					// Game.charWidth per character. Rows step by 14 or lineHeight + 2, the same
					// spacing used for the box height.
					startX = Game.screenWidth - BitmapFont.textWidth(this.lines[j], 12) >> 1;
					lineY = 55 + j * 14;
				}
				else
				{
					startX = Game.screenWidth - Game.charWidth * this.lines[j].length() >> 1;
					lineY = 55 + j * (Game.lineHeight + 2);
				}
				int offsetX = 0;
				Object lineText = this.lines[k];
				// offset of this line's first character within the whole text
				int charBase = 0;
				for (int prev = 0; prev < k; prev++) {
					charBase += this.lines[prev].length();
				}
				char[] chars = ((String)lineText).toCharArray();
				for (int idx = 0; idx < chars.length; idx++)
				{
					if ((this.richText.flatPositions != null) && (this.richText.flatPositions.length != 0))
					{
						// Spans are tried in order. The first span containing the character sets
						// the colour from its hex reading and ends the search, while one outside
						// every span keeps the default colour. Integer.parseInt throws
						// NumberFormatException on a reading that isn't hex.
						for (int h = 0; h < this.richText.flatPositions.length; h++) {
							if ((this.richText.flatPositions[h] <= charBase + idx) && (charBase + idx < this.richText.flatPositions[h] + this.richText.flatBaseTexts[h].length())) {
								if (GameContext.useBitmapFont)
								{
									TextMetrics.setSolidColor(Integer.parseInt(this.richText.flatReadings[h], 16));
								}
								else
									g.setColor(Integer.parseInt(this.richText.flatReadings[h], 16));
									break;
							}
							if (GameContext.useBitmapFont)
							{
								BitmapFont.setColor(14802077);
							}
							else
							{
								g.setColor(14802077);
							}
						}
					}
					else if (GameContext.useBitmapFont)
					{
						BitmapFont.setColor(14802077);
					}
					else
					{
						g.setColor(14802077);
					}
					int advance = 0;
					if (GameContext.useBitmapFont)
					{
						advance = Draw.charWidth(GameContext.font, chars[idx]);
						Util.drawSmallChar(g, chars[idx], startX + offsetX, lineY);
					}
					else
					{
						advance = g.getFont().charWidth(chars[idx]);
						// Anchor 20 is Graphics.TOP | Graphics.LEFT, so each glyph's top-left
						// corner sits at the running offset.
						g.drawChar(chars[idx], startX + offsetX, lineY, 20);
					}

					// Advancing by each glyph's own width keeps proportional characters from
					// overlapping.
					offsetX += advance;
				}
			}
		}
	}
}
