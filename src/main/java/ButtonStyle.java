/*
 * Represents a hero-style actor and draws it in layers each frame, and swaps its head, body and
 * weapon animation data. drawBack paints the ground image, any graphic picked by miningStage, the
 * sprite frame, then an effect icon beside the sprite with an optional blink overlay. drawFacing
 * stacks the name, label and HP bar upward above the head, then adds level digits and markers.
 * drawOverlay moves per-slot numbers upward a few pixels on each call until they expire. The
 * effect, blink and overlay counters advance once per draw call, so their speed follows the paint
 * rate.
 */
import javax.microedition.lcdui.Graphics;

public class ButtonStyle extends Actor2
{	private static byte[] yOffsets = { 35 };

	/**
	 * 0 draws no effect icon; 1, 2 and 3 cycle swordIcon tiles 4–7, 8–11 and 0–3, each kept in its
	 * own frame counter below.
	 */
	private byte effectType;

	private byte effectFrame1 = 4;

	private byte effectFrame2 = 8;

	private byte effectFrame3 = 0;

	/**
	 * While true, a potionIcon tile blinks over the effect icon; drawBack clears it when the run
	 * ends.
	 */
	private boolean blinking;

	private byte blinkFrame = 0;

	private byte blinkTicks = 0;

	public byte mode2 = 0;

	public byte frame = 1;

	public byte skill = 1;

	public byte weaponKind = 1;

	public byte stance = 0;

	public byte facing2 = 1;

	public boolean visible2 = false;

	/**
	 * Positive values draw shopIcon tile damageValue-1 and negative ones draw helpIcon tile
	 * |damageValue|-1, only in battle for group 2.
	 */
	public byte damageValue = 0;

	/**
	 * Set to 1 when an effect is drawn during a mining stage; nothing in this class resets it, so
	 * later effect placement keeps the mining-stage side.
	 */
	byte hasLabel = 0;

	/** Gender of a player actor (0 or 1); with the job it picks the head and body styles. */
	public byte gender = 0;

	/** The four trailing values of a player spawn or update record (0x80040001/2/4). */
	public byte extraType = 0;

	public int extraValue = 0;

	public boolean extraFlag = false;

	public byte extraLevel = 0;

	/** Equipment code of the last appearance record (0x80040005). */
	public byte equipCode = 0;

	public ButtonStyle()
	{
		setGroup((byte) 2);
		// Every hero starts from the base look (head, body and weapon 1) and the shared cells.
		initAnimation((byte) 1, EffectLoader.getInstance().cells);
	}

	public void update()
	{
		super.update();
	}

	/**
	 * Draw order is the painter's order: ground image, slot graphic behind, sprite, slot graphic
	 * in front, effect icon, blink overlay.
	 */
	public final void drawBack(Graphics g, int x, int y)
	{
		// An actor outside group 1 and outside battle is skipped unless it is the player's target
		// or a team member, or unless the current form is one of the listed form types and
		// findActor finds nothing for this tag.
		if (getGroup() != 1
				&& !GameContext.slaughterFlag
				&& (GameContext.screen.currentForm == null
						|| GameContext.screen.currentForm.formType != 262157
								&& GameContext.screen.currentForm.formType != -2146500604
								&& GameContext.screen.currentForm.formType != 196620
								&& GameContext.screen.currentForm.formType != -1610612733
								&& GameContext.screen.currentForm.formType != -1610612714
						|| ActorManager.getInstance().findActor(getTag()) != null)
				&& !PlayerCharacter.getInstance().isHostileTo(this)
				&& !ActorManager.getInstance().isTeamMember(getTag()))
		{
			return;
		}
		// An invisible actor keeps only its ground image, and only in group 1.
		if (!isVisible())
		{
			if (group == 1)
				Draw.drawImage2(g, Assets2.getInstance().bgImage, x
						- (Assets2.getInstance().bgImage.getWidth() >> 1), y
						- (Assets2.getInstance().bgImage.getHeight() >> 1));
			return;
		}
		// Images are centred on (x, y) by subtracting half their size: a 20×8 image starts at
		// (x-10, y-4).
		if (isMiningStage(miningStage))
		{
			Draw.drawImage2(g, Assets2.getInstance().bgImage, x
					- (Assets2.getInstance().bgImage.getWidth() >> 1), y
					- (Assets2.getInstance().bgImage.getHeight() >> 1));
		}
		else if (group == 2)
		{
			// The actor the menu is aimed at gets no ground image in group 2.
			if (ActorManager.getInstance().menuTarget != this)
				Draw.drawImage2(g, Assets2.getInstance().bgImage, x
						- (Assets2.getInstance().bgImage.getWidth() >> 1), y
						- (Assets2.getInstance().bgImage.getHeight() >> 1));
		}
		else if (group == 1)
			Draw.drawImage2(g, Assets2.getInstance().bgImage, x
					- (Assets2.getInstance().bgImage.getWidth() >> 1), y
					- (Assets2.getInstance().bgImage.getHeight() >> 1));
		// Inside a mining stage only stage 3 draws here, behind the sprite, shifted 10 px to one
		// side and animated by frameTick modulo tileCount; outside one, the whole slot image is
		// drawn top-centred with a ribbonIcon tile on it.
		if (miningStage > 0 && Assets2.getInstance().slots[miningStage] != null)
		{
			if (isMiningStage(miningStage))
			{
				int temp_x = 0;
				int temp_y = 0;
				if (miningStage == 3)
				{
					if (mirrored)
					{
						// The tile bottom lands at y+5: with tileHeight 30 its top is y-25.
						// Transform 2 is passed when mirrored, 0 otherwise.
						Assets2.getInstance().slots[miningStage].drawTile(g,
								x - 10 - (Assets2.getInstance().slots[miningStage].tileWidth >> 1), y - 5 + 10
										- Assets2.getInstance().slots[miningStage].tileHeight, GameContext.frameTick
										% Assets2.getInstance().slots[miningStage].tileCount, 2);
					}
					else
					{
						Assets2.getInstance().slots[miningStage]
								.drawTile(g, x + 10 - (Assets2.getInstance().slots[miningStage].tileWidth >> 1), y - 5 + 10
										- Assets2.getInstance().slots[miningStage].tileHeight, GameContext.frameTick
										% Assets2.getInstance().slots[miningStage].tileCount, 0);
					}
				}
			}
			else if (mirrored)
			{
				Draw.drawImageTransformed(g,
						Assets2.getInstance().slots[miningStage].image, x,
								y - 5 - Assets2.getInstance().slots[miningStage].tileHeight,
								2, Graphics.TOP | Graphics.HCENTER);
				Assets2.getInstance().ribbonIcon
						.drawTile(g, x - (Assets2.getInstance().ribbonIcon.tileWidth >> 1), y
								- 5 - Assets2.getInstance().slots[miningStage].tileHeight,
								GameContext.frameTick % Assets2.getInstance().ribbonIcon.tileCount);
			}
			else
			{
				Draw.drawImageTransformed(g,
						Assets2.getInstance().slots[miningStage].image, x,
						y - 5 - Assets2.getInstance().slots[miningStage].tileHeight, 0,
						Graphics.TOP | Graphics.HCENTER);
				Assets2.getInstance().ribbonIcon
						.drawTile(g, x - (Assets2.getInstance().ribbonIcon.tileWidth >> 1), y
								- 5 - Assets2.getInstance().slots[miningStage].tileHeight,
								GameContext.frameTick % Assets2.getInstance().ribbonIcon.tileCount);
			}
		}
		// With a slot graphic the sprite is raised by half its height: tileHeight 30 gives y-20,
		// or y-15 inside a mining stage.
		if (miningStage > 0 && Assets2.getInstance().slots[miningStage] != null)
		{
			int mod = 0;
			if (isMiningStage(miningStage))
			{
				mod = 5;
			}
			AnimationData.drawSpriteFrame(g, cells, anim, motionIndex,
					frameIndex, x, y + mod - 5
							- (Assets2.getInstance().slots[miningStage].tileHeight >> 1), mirrored,
							false, this);
		}
		else
		{
			AnimationData.drawSpriteFrame(g, cells, anim, motionIndex,
					frameIndex, x, y, mirrored, false, this);
		}
		// Stage 6 is drawn after the sprite so it sits in front; x - -10 is x+10, the opposite
		// sides from stage 3.
		if (miningStage > 0 && Assets2.getInstance().slots[miningStage] != null && isMiningStage(miningStage))
		{
			int temp_x = 0;
			int temp_y = 0;
			if (miningStage == 6)
			{
				if (mirrored)
				{
					Assets2.getInstance().slots[miningStage].drawTile(g,
							x
									- -10
									- (Assets2.getInstance().slots[miningStage].tileWidth >> 1), y - 5 + 10
									- Assets2.getInstance().slots[miningStage].tileHeight, GameContext.frameTick
									% Assets2.getInstance().slots[miningStage].tileCount, 2);
				}
				else
				{
					Assets2.getInstance().slots[miningStage]
							.drawTile(g, x - 10 - (Assets2.getInstance().slots[miningStage].tileWidth >> 1), y - 5 + 10
									- Assets2.getInstance().slots[miningStage].tileHeight, GameContext.frameTick
									% Assets2.getInstance().slots[miningStage].tileCount, 0);
				}
			}
		}
	  // CCC is the icon top: with a slot, y-40-35+5 = y-70 in a mining stage and y-25-35+5 = y-55
	  // otherwise; with none, y-34. AAA is x-2·tileWidth on the left or x+tileWidth/2+6 (or +8) on
	  // the right, picked by mirrored and getDirection; a direction matching no branch leaves AAA
	  // at 0.
	  if(effectType!=0){
	    int AAA = 0;
	    int BBB = 0;
	    int CCC;
		if (miningStage > 0 && Assets2.getInstance().slots[miningStage] != null) {
			int mod = 0;
			if (isMiningStage(miningStage)) {
				// remembered so the effect keeps its place after the stage ends
				hasLabel = 1;
				mod = 40;
			} else {
				mod = 25;
			}
			CCC = y - mod - yOffsets[0] + 5;
			if (mirrored) {
				if (isMiningStage(miningStage)) {
					if (getDirection() == 1 || getDirection() == 3 || getDirection() == 2) {
						AAA = x - (Assets2.getInstance().swordIcon.tileWidth << 1);
					}
				} else if (getDirection() == 1 || getDirection() == 3) {
					AAA = x - (Assets2.getInstance().swordIcon.tileWidth << 1);
				} else if (getDirection() == 2) {
					AAA = x + (Assets2.getInstance().swordIcon.tileWidth >> 1) + 6;
				}
			} else if (isMiningStage(miningStage)) {
				if (getDirection() == 0 || getDirection() == 3 || getDirection() == 2) {
					AAA = x + (Assets2.getInstance().swordIcon.tileWidth >> 1) + 6;
				}
			} else if (getDirection() == 0 || getDirection() == 3) {
				AAA = x + (Assets2.getInstance().swordIcon.tileWidth >> 1) + 6;
			} else if (getDirection() == 2) {
				AAA = x - (Assets2.getInstance().swordIcon.tileWidth << 1);
			}
		} else {
			CCC = y - yOffsets[0] + 1;
			if (mirrored) {
				// After a mining stage, direction 2 keeps the side it had during the stage instead
				// of switching.
				if (hasLabel == 1) {
					if (getDirection() == 2) {
						AAA = x - (Assets2.getInstance().swordIcon.tileWidth << 1);
					} else if (getDirection() == 1 || getDirection() == 3) {
						AAA = x - (Assets2.getInstance().swordIcon.tileWidth << 1);
					}
				} else if (getDirection() == 1 || getDirection() == 3) {
					AAA = x - (Assets2.getInstance().swordIcon.tileWidth << 1);
				} else if (getDirection() == 2) {
					AAA = x + (Assets2.getInstance().swordIcon.tileWidth >> 1) + 8;
				}
			} else if (hasLabel == 1) {
				if (getDirection() == 2) {
					AAA = x + (Assets2.getInstance().swordIcon.tileWidth >> 1) + 8;
				} else if (getDirection() == 0 || getDirection() == 3) {
					AAA = x + (Assets2.getInstance().swordIcon.tileWidth >> 1) + 8;
				}
			} else if (getDirection() == 0 || getDirection() == 3) {
				AAA = x + (Assets2.getInstance().swordIcon.tileWidth >> 1) + 8;
			} else if (getDirection() == 2) {
				AAA = x - (Assets2.getInstance().swordIcon.tileWidth << 1);
			}
		}
	  	// Each call draws the current tile and then steps the counter, wrapping at the range end:
	  	// type 1 shows 4, 5, 6, 7, 4, …
	  	if(effectType==1){
	  		Assets2.getInstance().swordIcon.drawTile(g, AAA, CCC, effectFrame1);
	  		effectFrame1++;
	  		if(effectFrame1>7)effectFrame1=4;
	  	}else{
	  		if(effectType==2){
	  			Assets2.getInstance().swordIcon.drawTile(g, AAA, CCC, effectFrame2);
	  			effectFrame2++;
	  			if(effectFrame2>11)effectFrame2=8;
	  		}else{
	  			if(effectType==3){
			  		Assets2.getInstance().swordIcon.drawTile(g, AAA, CCC, effectFrame3);
			  		effectFrame3++;
			  		if(effectFrame3>3)effectFrame3=0;
	  			}
	  		}
	  	}
	  	if(blinking){
	  		// The subtraction binds before >>1, so the potion tile is centred on the sword tile:
	  		// widths 16 and 8 give AAA+4.
	  		Assets2.getInstance().potionIcon.drawTile(g, AAA + (Assets2.getInstance().swordIcon.tileWidth - Assets2.getInstance().potionIcon.tileWidth>>1), CCC + (Assets2.getInstance().swordIcon.tileHeight - Assets2.getInstance().potionIcon.tileHeight>>1), blinkFrame);
	  		// Tiles 0 and 1 alternate while blinkTicks is under 8. At 8 the frame stays 2, so the
	  		// ninth draw shows tile 2, and the tick count of 9 then ends the run and zeroes both
	  		// counters.
	  		blinkFrame++;
	  		blinkTicks++;
	  		if(blinkFrame>1&&blinkTicks<8)blinkFrame=0;
	  		if(blinkTicks>8&&blinkFrame>1){
	  			boolean reset=false;
	  			blinking=reset;
	  			blinkFrame=0;
	  			blinkTicks=0;
	  		}
	  	}
	  }
	}

	/**
	 * Decides which of name, decorated label and HP bar to show and in which colour, stacks them
	 * upward from the head, then draws them with level digits and markers.
	 */
	public final void drawFacing(Graphics g, int x, int y, byte facing)
	{
		short lineHeight = GameContext.lineHeight;
		String name = getName();
		String deco = getDecoratedLabel();
		short name_w = (short) (GameContext.font.stringWidth(name));
		short deco_w = (short) (GameContext.font.stringWidth(deco));
		short nameRow = 0;
		short labelRow = 0;
		short barRow = 0;
		int drawName = 0;
		int font_flag = 0;
		int drawLabel = 0;
		int drawBar = 0;
		// Group 1 shows only the label, and only when it is non-null and not "<>"; faction 2 uses
		// palette entry 0, others entry 3.
		if (group == 1)
		{
			drawName = 0;
			drawBar = 0;
			drawLabel = (deco != null && !deco.equals("<>")) ? 1 : 0;
			if (faction == 2)
			{
				font_flag = Actor2.colorPalette[0];
			}
			else
			{
				font_flag = Actor2.colorPalette[3];
			}
		}
		else
		{
			// In battle, hostile actors follow the near toggles and others the far toggles;
			// outside battle only hostile actors can show a name or bar.
			if (GameContext.slaughterFlag)
			{
				if (PlayerCharacter.getInstance().isHostileTo(this))
				{
					if (GameContext.showHpNear)
						drawBar = 1;
					if (GameContext.showNameNear)
						drawName = 1;
					font_flag = Actor2.colorPalette[0];
				}
				else
				{
					if (GameContext.showHpFar)
						drawBar = 1;
					if (GameContext.showNameFar)
						drawName = 1;
					font_flag = Actor2.colorPalette[3];
				}
			}
			else
			{
				drawName = 0;
				drawBar = 0;
				if (PlayerCharacter.getInstance().isHostileTo(this))
				{
					if (GameContext.showHpNear)
						drawBar = 1;
					if (GameContext.showNameNear)
						drawName = 1;
					font_flag = Actor2.colorPalette[0];
				}
			}
			// Team membership forces the bar and palette 5; the menu target check runs after it,
			// so its palette 4 wins when both apply.
			if (ActorManager.getInstance().isTeamMember(getTag()))
			{
				drawBar = 1;
				font_flag = Actor2.colorPalette[5];
			}
			if (ActorManager.getInstance().menuTarget == this)
			{
				drawName = 1;
				drawBar = 1;
				font_flag = Actor2.colorPalette[4];
			}
			// Outside group 1 the label shows only together with the name.
			drawLabel=(deco==null||deco.equals("<>"))?0:drawName;
		}
		
		short mc_mc = 0;
		
		// Raises all rows above the slot graphic: tileHeight minus 5, or half the height for
		// stages 3 and 6.
		if (miningStage > 0 && Assets2.getInstance().slots[miningStage] != null)
		{
			mc_mc = (short) (Assets2.getInstance().slots[miningStage].tileHeight - 5);
			if(miningStage==6){
				mc_mc = (short) (Assets2.getInstance().slots[miningStage].tileHeight >> 1);
			}else if(miningStage==3){
				mc_mc = (short) (Assets2.getInstance().slots[miningStage].tileHeight >> 1);
			}
		}
		
		short barX=(short)(x - 16);
		short labelX=(short)(x - (deco_w >> 1));
		short nameX=(short)(x - (name_w >> 1));
		// rows stack upwards: bar at the bottom, then label, then name
		if (drawName == 0 && drawLabel != 0 && drawBar == 0)
		{
			labelRow = (short) (y - yOffsets[facing] - lineHeight - mc_mc);
		}
		else if (drawName == 0 && drawLabel == 0 && drawBar == 0)
		{
			// nothing to place
		}
		else if (drawName != 0 && drawLabel != 0 && drawBar == 0)
		{
			labelRow = (short) (y - yOffsets[facing] - lineHeight - mc_mc);
			nameRow = (short) (labelRow - 1 - lineHeight);
		}
		else if (drawName != 0 && drawLabel == 0 && drawBar == 0)
		{
			nameRow = (short) (y - yOffsets[facing] - lineHeight - mc_mc);
		}
		else if (drawName != 0 && drawLabel == 0 && drawBar != 0)
		{
			barRow = (short) (y - yOffsets[facing] - 4 - mc_mc);
			nameRow = (short) (barRow - 1 - lineHeight);
		}
		else
		{
			barRow = (short) (y - yOffsets[facing] - 4 - mc_mc);
			labelRow = (short) (barRow - 1 - lineHeight);
			nameRow = (short) (labelRow - 1 - lineHeight);
		}
		// Invisible actors draw only the group 1 gem marker, placed above the label row when a
		// label would show.
		if(!isVisible()){
			if (group == 1)
			{
				if(drawLabel!=0)
				Assets2.getInstance().gemIcon.drawTile(g, x-(Assets2.getInstance().gemIcon.tileWidth>>1), labelRow-1-Assets2.getInstance().gemIcon.tileHeight, GameContext.frameTick % Assets2.getInstance().gemIcon.tileCount);
				else
				Assets2.getInstance().gemIcon.drawTile(g, x-(Assets2.getInstance().gemIcon.tileWidth>>1), y - yOffsets[facing]-1-Assets2.getInstance().gemIcon.tileHeight-mc_mc, GameContext.frameTick % Assets2.getInstance().gemIcon.tileCount);
			}
			return;
		}
		if (drawName != 0)
		{
			// Each text is drawn once in colour 0 one pixel down-right as a shadow, then in its
			// colour on top.
			Draw.drawColorText(g, name, nameX + 1, nameRow + 1,
					0);
			Draw.drawColorText(g, name, nameX, nameRow,
					font_flag);
		}
		if (drawLabel != 0)
		{
			Draw.drawColorText(g, deco, labelX + 1, labelRow + 1,
					0);
			// animPhase 2 and 3 recolour the label with palette 6 and 7; other phases keep the
			// chosen colour.
			if (animPhase == 0 || animPhase == 1)
			{
				Draw.drawColorText(g, deco, labelX, labelRow,
						font_flag);
			}
			else if (animPhase == 2)
			{
				Draw.drawColorText(g, deco, labelX, labelRow,
						Actor2.colorPalette[6]);
			}
			else if (animPhase == 3)
			{
				Draw.drawColorText(g, deco, labelX, labelRow,
						Actor2.colorPalette[7]);
			}
			else
			{
				Draw.drawColorText(g, deco, labelX, labelRow,
						font_flag);
			}
		}
		if(drawBar!=0){
			// The fill is scaled to the 30-pixel inner track: hp 50 and maxHp 100 give 15.
			// A zero maxHp would divide by zero, so it maps to an empty bar.
			int sx=0;
			if(maxHp == 0)
				sx = 0;
			else
				sx = 30 * hp / maxHp;
			// Three nested rectangles form the bar frame; the 30×2 black track is what the fill
			// covers.
			Draw.fillRect(g, barX - 1, barRow - 1, 34, 6, 5322530);
			Draw.fillRect(g, barX, barRow, 32, 4, 15324722);
			Draw.fillRect(g, barX + 1, barRow + 1, 30, 2, 0);
			// When paused2 is set, a pale segment sx+lastFrame wide shows for one draw and the
			// flag is cleared.
			if (paused2)
			{
				Draw.fillRect(g, barX + 1, barRow + 1, sx + lastFrame, 2,
						16774359);
				paused2 = false;
			}
			if (!frozen)
			{
					// The fill is at least 1 px wide, so hp 0 still shows a sliver; frozen skips
					// it.
					Draw.fillRect(g, barX + 1, barRow + 1, (sx <= 0) ? 1
							: sx, 2, 14745621);
			}
			byte ii = 0;
			// Each non-zero buffer entry adds a 2×2 square under the bar, 3 px apart, coloured by
			// its type.
			for (byte i = 0; i < buffer.length; i++)
			{
				if (buffer[i] != 0)
				{
					Draw.fillRect(g, barX + 1 + ii, barRow + 1
							+ 4, 2, 2, Actor2.colorForType(buffer[i]));
					ii += 3;
				}
			}
			byte[] ps;
			ps = Draw.toDigitBytes((long) getLevel());
			// The level digits end 2 px left of the bar: level 25 with 5-px tiles starts at
			// barX-12.
			Draw.drawDigitsLeft(g, barX - 2
					- ps.length
					* (Assets.getInstance().leftSprite.tileWidth), barRow - 1, ps,
					Assets.getInstance().leftSprite);
		}
		if(isVisible()&&GameContext.slaughterFlag&&group==2){
			if(damageValue>0){
				if(drawBar!=0)
				Assets2.getInstance().shopIcon.drawTile(g, barX - Assets2.getInstance().shopIcon.tileWidth-11, barRow - 1-5, damageValue-1);
				else
				Assets2.getInstance().shopIcon.drawTile(g, x-(Assets2.getInstance().shopIcon.tileWidth>>1), y - yOffsets[facing]-mc_mc-12, damageValue-1);
			}else if(damageValue<0){
				if(drawBar!=0)
				Assets2.getInstance().helpIcon.drawTile(g, barX - Assets2.getInstance().helpIcon.tileWidth-11, barRow - 1-5, Math.abs(damageValue)-1);
				else
				Assets2.getInstance().helpIcon.drawTile(g, x-(Assets2.getInstance().helpIcon.tileWidth>>1), y - yOffsets[facing]-mc_mc-12, Math.abs(damageValue)-1);
			}
		}
		if (group == 1)
		{
			if(drawLabel!=0)
			Assets2.getInstance().gemIcon.drawTile(g, x-(Assets2.getInstance().gemIcon.tileWidth>>1), labelRow-1-Assets2.getInstance().gemIcon.tileHeight, GameContext.frameTick % Assets2.getInstance().gemIcon.tileCount);
			else
			Assets2.getInstance().gemIcon.drawTile(g, x-(Assets2.getInstance().gemIcon.tileWidth>>1), y - yOffsets[facing]-1-Assets2.getInstance().gemIcon.tileHeight-mc_mc, GameContext.frameTick % Assets2.getInstance().gemIcon.tileCount);
		}
	}

	/**
	 * Each slot with a positive slotTypes entry is a floating number: slotTypes is its vertical
	 * offset, which shrinks each call so the number rises; cooldowns gives the value shown, sign
	 * dropped; slotCounts picks the style; slotLevels is a horizontal drift.
	 */
	public final void drawOverlay(Graphics g, int x, int y)
	{
		for (int i = 0; i < slotTypes.length; i++)
		{
			if (slotTypes[i] > 0)
			{
				byte[] b;
				b = Draw.toDigitBytes((cooldowns[i] < 0) ? (long) (-cooldowns[i])
						: cooldowns[i]);
				// Drift grows away from zero on every call, and a zero drift becomes -1, so it
				// heads left.
				if(slotLevels[i]>0)
					slotLevels[i]++;
				else
					slotLevels[i]--;
				// The player's own numbers always draw; 0 or 1 use digits (scrollKnob for positive
				// values, buttonBg otherwise), 2 uses the lock image, and any other count skips
				// the 2 px rise.
				if (this == PlayerCharacter.getInstance())
				{
					if (cooldowns[i] > 0)
					{
						if (slotCounts[i] == 0 || slotCounts[i] == 1)
						{
							Draw.drawDigits(g, x,
									y - 51 - GameContext.lineHeight + 3
											+ slotTypes[i], b, Assets2.getInstance().scrollKnob);

						}
						else if (slotCounts[i] == 2)
						{

							Draw.drawImage2(
									g,
									Assets2.getInstance().lockImage,
									x
											- (Assets2.getInstance().lockImage.getWidth() >> 1),
									y - 51 - GameContext.lineHeight + 3
											+ slotTypes[i]);
						}
						else
						{
							continue;
						}
					}
					else
					{
						if (slotCounts[i] == 0 || slotCounts[i] == 1)
						{
							Draw.drawDigits(g, x,
									y - 51 - GameContext.lineHeight + 3
											+ slotTypes[i], b, Assets2.getInstance().buttonBg);

						}
						else if (slotCounts[i] == 2)
						{
							Draw.drawImage2(
									g,
									Assets2.getInstance().lockImage,
									x
											- (Assets2.getInstance().lockImage.getWidth() >> 1),
									y - 51 - GameContext.lineHeight + 3
											+ slotTypes[i]);
						}
						else
						{
							continue;
						}
					}
					slotTypes[i] -= 2;
				}
				else
				{
					// Other actors' numbers are drawn only in battle, but most cases still rise
					// outside it, so they expire there too.
					if (cooldowns[i] > 0)
					{
						if (slotCounts[i] == 0 || slotCounts[i] == 1)
						{
							if (GameContext.slaughterFlag)
							{
								Draw.drawDigits(g, x,
										y - 51 - GameContext.lineHeight + 3
												+ slotTypes[i], b, Assets2.getInstance().scrollKnob);
							}
							slotTypes[i] -= 2;
						}
						else if (slotCounts[i] == 2)
						{
							if (GameContext.slaughterFlag)
							{
								Draw.drawImage2(
										g,
										Assets2.getInstance().lockImage,
										x
												- (Assets2.getInstance().lockImage.getWidth() >> 1),
										y - 51 - GameContext.lineHeight + 3
												+ slotTypes[i]);
							}
							slotTypes[i] -= 2;
						}
					}
					else
					{
						// Count 0 with a non-positive value is the only style that applies the
						// horizontal drift.
						if (slotCounts[i] == 0)
						{
							if (GameContext.slaughterFlag)
							{
								Draw.drawDigits(g, x + slotLevels[i],
										y - 51 - GameContext.lineHeight + 3
												+ slotTypes[i], b, Assets2.getInstance().titleBar);
								
							}
							slotTypes[i] -= 2;
						}
						else if (slotCounts[i] == 1)
						{

							// Count 1 holds at a fixed height while the offset is above 13, then
							// rises 6 px per call and 3 px below 7: from 13 it draws at offsets 7
							// and 1, then -5, and expires next call.
							if (slotTypes[i] > 13)
							{
								if (GameContext.slaughterFlag)
								{
									Draw.drawDigits(g, x,
											y - 51 - GameContext.lineHeight
													+ 12 + 6, b, Assets2.getInstance().panelFrame);
									slotTypes[i] -= 6;
								}
							}
							else if (slotTypes[i] < 7)
							{

								if (GameContext.slaughterFlag)
								{
									Draw.drawDigits(g, x,
											y - 51 - GameContext.lineHeight
													+ 12 - 18 + slotTypes[i], b, Assets2.getInstance().panelFrame); 
								}
								slotTypes[i] -= 3;
							}
							else
							{
								if (GameContext.slaughterFlag)
								{
									Draw.drawDigits(g, x,
											y - 51 - GameContext.lineHeight
													+ 12 - 18 + slotTypes[i], b, Assets2.getInstance().panelFrame);
								}
								slotTypes[i] -= 6;
							}

						}
						else if (slotCounts[i] == 2)
						{
							if (GameContext.slaughterFlag)
							{
								Draw.drawImage2(
										g,
										Assets2.getInstance().lockImage,
										x
												- (Assets2.getInstance().lockImage.getWidth() >> 1),
										y - 51 - GameContext.lineHeight + 3
												+ slotTypes[i]);
							}
							slotTypes[i] -= 2;
						}
					}
				}
			}
			else
			{
				// An expired slot is zeroed in all four arrays so it can be reused.
				slotTypes[i] = 0;
				cooldowns[i] = 0;
				slotCounts[i] = 0;
				slotLevels[i] = 0;
			}
		}
	}

	public final void setMode(byte mode)
	{
		mode2 = mode;
	}

	public final void setGender(byte gender)
	{
		this.gender = gender;
	}

	public final byte getMode()
	{
		return mode2;
	}

	/**
	 * Gives the motion group 1–6 for the current weaponKind, with -1 treated as group 1.
	 */
	public final byte refreshMotion()
	{
		if (weaponKind == -1)
			return 1;
		else
			return toLevel(weaponKind);
	}

	/**
	 * Folds a weapon id into 1–6: 7 gives 1, 12 gives 6, 6 stays 6. A negative id keeps its sign:
	 * -1 gives -1, -6 gives 6.
	 */
	public static byte toLevel(byte weaponKind)
	{
		byte ret = (byte) (weaponKind % 6);
		if (ret != 0)
			return ret;
		return 6;
	}

	/**
	 * Slot 0 changes the head, 1 the body and 2 the weapon, each by applying a diff to anim from
	 * shared EffectLoader data or a resource file.
	 */
	public final void loadEquipment(byte slot, byte ID)
	{
		// Weapon ids are folded by toLevel, and head and body ids above 6 fall back to 1, so -1 is
		// the only value that returns early.
		if (slot == 2)
		{
			ID = toLevel(ID);
		}
		if ((slot == 0 || slot == 1) && ID > 6)
		{
			ID = 1;
		}
		if (ID == -1)
		{
			return;
		}
		if ((slot == 0 || slot == 1) && ID > 6
				&& EffectLoader.equipLoaded[ID - 7] == 0)
		{
			EffectLoader.getInstance();
			EffectLoader.loadEffect(cells, EffectLoader.getInstance().assetsPath, "/obj/objequip" + ID + ".kpk");
			EffectLoader.equipLoaded[ID - 7] = 1;
		}
		if (slot == 2 && ID > 6
				&& EffectLoader.weaponLoaded[ID] == 0)
		{
			EffectLoader.getInstance();
			EffectLoader.loadEffect(cells, EffectLoader.getInstance().assetsPath, "/obj/objweapon" + ID
					+ ".kpk");
			EffectLoader.weaponLoaded[ID] = 1;
		}
		byte[] data = null;
		if (slot == 0)
		{
			String filestr = "head" + ID + ".axi";
			if (ID > 6)
			{
				data = Draw.readResourceBytes("/obj/" + filestr);
				ByteStream bs = new ByteStream(data);
				anim.applyDiff(bs);
			}
			else
			{
				// Head and body diffs come from EffectLoader tables indexed by the folded id, so
				// ids must stay inside those tables.
				data = EffectLoader.getInstance().headData[ID];
				ByteStream bs = new ByteStream(data);
				anim.applyDiff(bs);
			}
		}
		else if (slot == 1)
		{
			String filestr = "body" + ID + ".axi";
			if (ID > 6)
			{
				data = Draw.readResourceBytes("/obj/" + filestr);
				ByteStream bs = new ByteStream(data);
				anim.applyDiff(bs);
			}
			else
			{
				data = EffectLoader.getInstance().bodyData[ID];
				ByteStream bs = new ByteStream(data);
				anim.applyDiff(bs);
			}
		}
		else if (slot == 2)
		{
			String filestr = "weapon" + ID + ".axi";
			if (refreshMotion() != toLevel(ID) || ID <= 6)
			{ // refresh animation data
				// The body is reloaded from defaultEquip first, so the weapon diffs apply to a
				// known base. A non-1 group also swaps in that group's motion table.
				loadEquipment((byte) 1, EffectLoader.getInstance().defaultEquip);
				if (toLevel(ID) != 1)
				{
					data = EffectLoader.getInstance().weaponData[toLevel(ID)];
					ByteStream bs = new ByteStream(data);
					anim.applyPartialDiff(bs);
					anim.motionCount = EffectLoader.getInstance().motionCounts[toLevel(ID)];
					anim.motions = EffectLoader.getInstance().motionData[toLevel(ID)];
				}
				// Weapon 1 needs no file; any other id applies its own weapon file on top of the
				// group data.
				if (ID != 1)
				{
					data = Draw.readResourceBytes("/obj/" + filestr);
					ByteStream bs = new ByteStream(data);
					anim.applyDiff(bs);
				}
				Draw.printLineDebug("换filestr，重置数据，换axd，换axi！");
			}
			else
			{
				data = Draw.readResourceBytes("/obj/" + filestr);
				ByteStream bs = new ByteStream(data);
				anim.applyDiff(bs);
				Draw.printLineDebug("换filestr，不重置数据！");
			}
		}
	}

	/**
	 * Builds a fresh AnimationData whose frames are copied row by row from the shared frameData,
	 * so this sprite's later diffs change only its own copy. The motion table for group 1 is
	 * assigned, not copied, and is shared.
	 */
	public static void initSprites(ButtonStyle spr)
	{
		spr.anim = new AnimationData();
		spr.anim.frameCount = EffectLoader.getInstance().frameTotal;
		spr.anim.frames = new short[spr.anim.frameCount][];
		for (int i0 = 0; i0 < EffectLoader.getInstance().frameData.length; i0++)
		{
			spr.anim.frames[i0] = new short[EffectLoader.getInstance().frameData[i0].length];
			System.arraycopy(EffectLoader.getInstance().frameData[i0], 0, spr.anim.frames[i0], 0,
					EffectLoader.getInstance().frameData[i0].length);
		}
		spr.anim.motionCount = EffectLoader.getInstance().motionCounts[1];
		spr.anim.motions = EffectLoader.getInstance().motionData[1];
		// Starts from the default equipment and resets skill, frame and weaponKind to 1, matching
		// the group 1 motions set just above.
		spr.setMotion(EffectLoader.getInstance().defaultEquip);
		spr.skill = 1;
		spr.frame = 1;
		spr.weaponKind = 1;
	}

	/**
	 * Takes effect on the next drawBack; 0 hides the effect icon, and each type resumes its own
	 * saved frame counter.
	 */
	public final void setEffectType(byte effectType)
	{
		this.effectType = effectType;
	}

	/**
	 * Returns the effect type last set by setEffectType.
	 */
	public final byte resetWait()
	{
		return effectType;
	}

	/**
	 * Blink counters are cleared only when a run finishes, so turning it off mid-run leaves them
	 * where they stopped and the next run resumes from there.
	 */
	public final void setBlinking(boolean blinking)
	{
		this.blinking = blinking;
	}

}
