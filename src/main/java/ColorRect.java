/*
 * Plays short sprite effects and resolves melee hits, both driven by a shared byte table indexed
 * by id. Each instance is one effect, built either from a table row or from explicit mode,
 * duration and delay values. update advances its frames by mode and ends it by setting phase 0,
 * and render draws the current frame relative to the camera. The static getters decode fixed
 * columns of unitTable rows. collectHitMarks and applyHit place an attack rectangle in front of an
 * attacker and test it against every snapshot actor. unitTable and setLabels must be loaded before
 * any instance is built or any getter runs.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Instances are independent effects. The static half shares animTable, unitTable and the hit*
 * fields, so those are global to every effect and every hit check.
 */
public final class ColorRect {
   /**
    * One row per id, read at fixed columns 0 to 45. Two-byte fields are stored high byte first, so
    * columns 5 and 6 holding 0x01 and 0x2C make getRadius return 300.
    */
   public static byte[][] unitTable = null;
   // animation indices that are shifted by the facing direction
   private static byte[] thresholds = new byte[]{4, 13, 18, 27, 34, 38};
   private short unitId = 0;
   private byte animIndex = 0;
   /**
    * 0 plays the motion once, 1 loops until duration runs out, and 2 loops while the player's
    * state is 6.
    */
   private byte mode = 0;
   /**
    * 1 means running. setPhase(0) clears active and rewinds the sequence and frame to 0, and
    * update does nothing while phase is 0.
    */
   private byte phase = 0;
   private short posX = 0;
   private short posY = 0;
   private boolean active = false;
   private byte direction = 0;
   /**
    * Wall-clock construction time. In mode 1, update compares the time elapsed since this value
    * against duration.
    */
   private long startTime = 0L;
   /**
    * Milliseconds. The table constructor derives it from column 41 times 100, so 3 gives 300 ms.
    */
   private short duration = 0;
   /**
    * Counted in update calls, not milliseconds. While it is above 0, update only decrements it and
    * render draws nothing.
    */
   private byte delay = 0;
   /**
    * Index into animTable.motions. frameIndex walks that motion's entries.
    */
   private byte sequenceIndex = 0;
   private byte frameIndex = 0;
   private boolean flagC = false;
   private boolean flagD = false;
   /**
    * Only consulted for side values other than 0. It supplies the drawing position, visibility
    * and, for side 1, the frozen check that stops the effect.
    */
   private Actor2 owner;
   /**
    * 0 draws at the fixed posX/posY, shifted along the facing. Any other value follows the owner's
    * pixel position without that shift.
    */
   private byte side = 0;
   /**
    * Picks the offset in columns 44/45 instead of 38/39 when render shifts a side-0 effect along
    * its facing.
    */
   protected boolean useAltRange = false;
   private static AnimationData animTable = new AnimationData();
   /**
    * Screen-space target and attack rectangles recorded by applyHit when the player attacks. They
    * are rewritten for every candidate actor, so after the loop they hold the lowest-index
    * candidate's values.
    */
   static int hitX = 0;
   static int hitY = 0;
   static int hitW = 0;
   static int hitH = 0;
   static int dstX = 0;
   static int dstY = 0;
   static int attackW = 0;
   static int attackH = 0;

   /**
    * Builds an effect from row unitId. Column 41 above 0 selects timed looping for that many
    * tenths of a second, and 0 selects play-once; column 40 is the start delay. An animIndex of 9
    * forces mode 2; this test uses the parameter, not the shifted value.
    */
   public ColorRect(short unitId, byte animIndex, short x, short y, byte direction, Actor2 owner, boolean useAltRange, byte side) {
      this.unitId = unitId;
      this.animIndex = animIndex;
      this.animIndex = applyOffset(this.animIndex, direction);
      setPosition(x, y);
      // setDirection runs applyPhase while phase is still 0, which clears active. That is why
      // active is set to true only afterwards, and setPhase(1) then picks the sequence.
      setDirection(direction);
      this.owner = owner;
      this.useAltRange = useAltRange;
      this.side = side;
      // Preliminary choice; it can be overridden below when animIndex is 9.
      this.mode = unitTable[this.unitId][41] > 0 ? (byte)1 : (byte)0;
      this.active = true;
      this.setPhase((byte)1);
      this.startTime = System.currentTimeMillis();
      this.duration = (short)(unitTable[this.unitId][41] * 100);
      this.delay = unitTable[this.unitId][40];
      if (animIndex == 9) {
         this.mode = 2;
      }

   }

   /**
    * Builds an effect whose timing is given directly. animIndex is not shifted by direction, and
    * unitId stays 0, so render's facing offsets come from row 0.
    */
   public ColorRect(byte animIndex, short x, short y, byte direction, Actor2 owner, boolean useAltRange, byte side, byte mode, short duration, byte delay) {
      this.unitId = (short)0;
      this.animIndex = animIndex;
      this.setPosition(x, y);
      this.setDirection(direction);
      this.owner = owner;
      this.useAltRange = useAltRange;
      this.side = side;
      this.mode = mode;
      this.active = true;
      this.setPhase((byte)1);
      this.startTime = System.currentTimeMillis();
      this.duration = duration;
      this.delay = delay;
   }

   /**
    * Scans thresholds in order and adds offset to the first equal entry. For example, 27 with
    * offset 3 returns 30, and 5 returns 5.
    */
   private static byte applyOffset(byte index, byte offset) {
      for(byte i = 0; i < thresholds.length; ++i) {
         if (index == thresholds[i]) {
            index = (byte)(index + offset);
            break;
         }
      }

      return index;
   }

   /**
    * Called once per tick. It only acts in phase 1, and each branch either advances one frame,
    * counts down delay, or ends the effect.
    */
   public final void update() {
      boolean finished = true;
      if (this.phase == 1) {
         // A following effect stops as soon as its owner is frozen and logs a debug line with the
         // owner's name.
         if (this.side == 1 && this.owner != null && this.owner.frozen) {
            this.setPhase((byte)0);
            Draw.printLineDebug(new StringBuffer().append("活物").append(this.owner.getName()).append("\u5df2\u68cd\uff01\u8ddf\u968f\u6301\u7eed\u7279\u6548\u505c\u6b62\uff01").toString());
         } else if (this.mode == 1) {
            long elapsed = System.currentTimeMillis() - this.startTime;
            // Expiry is checked before delay, so a delay longer than the duration ends the effect
            // without ever advancing a frame.
            if (elapsed > (long)this.duration) {
               this.setPhase((byte)0);
            } else if (this.delay <= 0) {
               this.advanceFrame();
            } else {
               --this.delay;
            }
         } else if (this.mode == 2) {
            // Stays alive only while the player singleton is in state 6, looping frames. Any other
            // state ends it on the same tick.
            if (PlayerCharacter.getInstance().getState() == 6) {
               this.advanceFrame();
            } else {
               this.setPhase((byte)0);
            }
         } else if (this.delay <= 0) {
            if (this.frameIndex < animTable.motions[this.sequenceIndex].length - 1) {
               ++this.frameIndex;
               finished = false;
            }

            if (finished) {
               this.setPhase((byte)0);
            }
         } else {
            --this.delay;
         }
      }

   }

   /**
    * Draws nothing unless the effect is active and delay has reached 0. Visibility also requires
    * no owner, a visible owner, or an owner in group 1, plus GameContext.showEffects.
    */
   public final void render(Graphics graphics) {
      int drawX = 0;
      int drawY = 0;
      if (this.active) {
         if (this.owner == null || this.owner.isVisible() || this.owner.getGroup() == 1) {
            if (GameContext.showEffects) {
               if (this.delay <= 0) {
                  // Converts world pixels to screen pixels by subtracting the camera position. A
                  // following effect with a null owner falls back to posX/posY.
                  if (this.side == 0) {
                     drawX = this.posX - TileMap2D.getInstance().cameraX;
                     drawY = this.posY - TileMap2D.getInstance().cameraY;
                     TileMap2D.getInstance();
                     TileMap2D.getInstance();
                  } else if (this.owner != null) {
                     drawX = this.owner.pixelX - TileMap2D.getInstance().cameraX;
                     drawY = this.owner.pixelY - TileMap2D.getInstance().cameraY;
                     TileMap2D.getInstance();
                     TileMap2D.getInstance();
                  } else {
                     drawX = this.posX - TileMap2D.getInstance().cameraX;
                     drawY = this.posY - TileMap2D.getInstance().cameraY;
                     TileMap2D.getInstance();
                     TileMap2D.getInstance();
                  }

                  // Direction 0 moves the effect left, 1 right, 2 up and 3 down, by the scaled
                  // table size. For example, columns 38/39 holding 45 give 30 pixels.
                  if (this.side == 0) {
                     if (!this.useAltRange) {
                        switch(this.direction) {
                        case 0:
                           drawX -= getSizeScaled(this.unitId);
                           break;
                        case 1:
                           drawX += getSizeScaled(this.unitId);
                           break;
                        case 2:
                           drawY -= getSizeScaled(this.unitId);
                           break;
                        case 3:
                           drawY += getSizeScaled(this.unitId);
                        }
                     } else {
                        switch(this.direction) {
                        case 0:
                           drawX -= getOffsetScaled(this.unitId);
                           break;
                        case 1:
                           drawX += getOffsetScaled(this.unitId);
                           break;
                        case 2:
                           drawY -= getOffsetScaled(this.unitId);
                           break;
                        case 3:
                           drawY += getOffsetScaled(this.unitId);
                        }
                     }
                  }

                  if (this.active) {
                     // Images come from EffectLoader, and the frame is drawn at the computed
                     // screen point without flipping.
                     AnimationData.drawFrame(graphics, EffectLoader.getInstance().images, animTable, this.sequenceIndex, this.frameIndex, drawX, drawY, false, false);
                  }

               }
            }
         }
      }
   }

   /**
    * Re-runs applyPhase so a direction change is reflected immediately under the current phase.
    */
   private void setDirection(byte direction) {
      this.direction = direction;
      this.applyPhase();
   }

   private void setPhase(byte phase) {
      this.phase = phase;
      this.applyPhase();
   }

   public final byte getPhase() {
      return this.phase;
   }

   /**
    * Fills the shared animTable that every instance indexes through motions, so it must run before
    * any effect is constructed or updated.
    */
   public static void setLabels(String frames, String motions) {
      animTable.loadFrames(frames);
      animTable.loadMotions(motions);
   }

   /**
    * Looping advance: after the last frame it wraps back to 0. A 4-frame motion cycles 0, 1, 2, 3,
    * 0.
    */
   private void advanceFrame() {
      if (this.frameIndex < animTable.motions[this.sequenceIndex].length - 1) {
         ++this.frameIndex;
      } else {
         this.frameIndex = 0;
      }

   }

   /**
    * Phase 0 resets the effect to inactive at sequence 0 and frame 0. Phase 1 switches to
    * animIndex only when it differs from the current sequence and lies inside motions. An
    * out-of-range index keeps the old sequence, and repeating the same index keeps the current
    * frame.
    */
   private void applyPhase() {
      switch(this.phase) {
      case 0:
         this.active = false;
         this.sequenceIndex = 0;
         this.frameIndex = 0;
         break;
      case 1:
         byte index = this.animIndex;
         if (this.sequenceIndex != index && index < animTable.motions.length) {
            this.sequenceIndex = index;
            this.frameIndex = 0;
         }
      }

   }

   /**
    * Stores world coordinates. Render subtracts the camera position later, not here.
    */
   private void setPosition(short x, short y) {
      this.posX = x;
      this.posY = y;
      TileMap2D.getInstance();
      TileMap2D.getInstance();
   }

   public static byte getKind(short id) {
      return unitTable[id][0];
   }

   public static byte getSlot(short id) {
      return unitTable[id][4];
   }

   /**
    * Two-byte decode: column 5 is the high byte and column 6 the low byte, each masked to 0..255
    * before combining.
    */
   public static short getRadius(short id) {
      int low = unitTable[id][6] & 255;
      return (short)(low + ((unitTable[id][5] & 255) << 8));
   }

   public static byte getGroup(short id) {
      return unitTable[id][7];
   }

   public static short getSpeed(short id) {
      int low = unitTable[id][9] & 255;
      return (short)(low + ((unitTable[id][8] & 255) << 8));
   }

   public static short getRange(short id) {
      int low = unitTable[id][11] & 255;
      return (short)(low + ((unitTable[id][10] & 255) << 8));
   }

   public static short getCost(short id) {
      int low = unitTable[id][13] & 255;
      return (short)(low + ((unitTable[id][12] & 255) << 8));
   }

   public static short getDelay(short id) {
      int low = unitTable[id][15] & 255;
      return (short)(low + ((unitTable[id][14] & 255) << 8));
   }

   public static short getReload(short id) {
      int low = unitTable[id][17] & 255;
      return (short)(low + ((unitTable[id][16] & 255) << 8));
   }

   public static short getHitBox(short id) {
      int low = unitTable[id][19] & 255;
      return (short)(low + ((unitTable[id][18] & 255) << 8));
   }

   /**
    * Column 20 selects which target states applyHit ignores.
    */
   private static byte getAnimState(short id) {
      return unitTable[id][20];
   }

   public static short getMoveSpeed(short id) {
      // A single signed byte, so table values above 127 come out negative.
      return (short)unitTable[id][21];
   }

   private static byte getEffect(short id) {
      return unitTable[id][23];
   }

   /**
    * Tenths of a second turned into milliseconds; 4 gives 400.
    */
   public static short getLifetime(short id) {
      return (short)(unitTable[id][25] * 100);
   }

   /**
    * Whole seconds turned into milliseconds. Columns 26/27 holding 0 and 5 give 5000.
    */
   public static int getDurationMs(short id) {
      int low = unitTable[id][27] & 255;
      return ((low + ((unitTable[id][26] & 255) << 8)) * 1000);
   }

   public static short getPower(short id) {
      return (short)(unitTable[id][28] * 100);
   }

   /**
    * Scales the raw value to two thirds with integer division. For example, 100 becomes 200 / 3 =
    * 66, and 1 becomes 0.
    */
   private static short getWidthScaled(short id) {
      int low = unitTable[id][30] & 255;
      short value = (short)(low + ((unitTable[id][29] & 255) << 8));
      return (short)((value << 1) / 3);
   }

   private static short getHeightScaled(short id) {
      int low = unitTable[id][32] & 255;
      short value = (short)(low + ((unitTable[id][31] & 255) << 8));
      return (short)((value << 1) / 3);
   }

   private static short getDepthScaled(short id) {
      int low = unitTable[id][34] & 255;
      short value = (short)(low + ((unitTable[id][33] & 255) << 8));
      return (short)((value << 1) / 3);
   }

   /**
    * Row 0 ignores column 35 and returns 7 plus PlayerCharacter.nextCycle() on every call.
    */
   public static byte getPriority(short id) {
      byte value = unitTable[id][35];
      if (id == 0) {
         value = (byte)(7 + PlayerCharacter.nextCycle());
      }

      return value;
   }

   public static byte getTier(short id) {
      return unitTable[id][36];
   }

   public static byte getFlags(short id) {
      return unitTable[id][37];
   }

   private static short getSizeScaled(short id) {
      int low = unitTable[id][39] & 255;
      short value = (short)(low + ((unitTable[id][38] & 255) << 8));
      return (short)((value << 1) / 3);
   }

   public static byte getTargetType(short id) {
      return unitTable[id][42];
   }

   public static byte getAttackType(short id) {
      return unitTable[id][43];
   }

   private static short getOffsetScaled(short id) {
      int low = unitTable[id][45] & 255;
      short value = (short)(low + ((unitTable[id][44] & 255) << 8));
      return (short)((value << 1) / 3);
   }

   /**
    * Returns one character for each actor the attack box would hit, in descending snapshot order,
    * or an empty string if there are none. The characters are y for state 2, d for state 5, f for
    * states 3 and 4, and 1 for any other state. It changes nothing.
    */
   public static String collectHitMarks(short id, Actor2 attacker) {
      String marks = "";

      for(int i = ActorManager.getInstance().actorsSnapshot.length - 1; i >= 0; --i) {
         // Candidates exclude actors with the attacker's tag and any group other than 1, 2, 4 or
         // 6.
         if (ActorManager.getInstance().actorsSnapshot[i].tag != attacker.tag && (ActorManager.getInstance().actorsSnapshot[i].group == 4 || ActorManager.getInstance().actorsSnapshot[i].group == 2 || ActorManager.getInstance().actorsSnapshot[i].group == 6 || ActorManager.getInstance().actorsSnapshot[i].group == 1)) {
            int centerX = ((Actor2)ActorManager.getInstance().actorsSnapshot[i]).pixelX - TileMap2D.getInstance().cameraX;
            ActorManager.getInstance();
            // The target rectangle is centred on the actor's pixel position, with its select size,
            // in screen coordinates.
            int targetX = centerX - (ActorManager.getInstance().actorsSnapshot[i].selectWidth >> 1);
            int centerY = ((Actor2)ActorManager.getInstance().actorsSnapshot[i]).pixelY - TileMap2D.getInstance().cameraY;
            ActorManager.getInstance();
            int targetY = centerY - (ActorManager.getInstance().actorsSnapshot[i].selectHeight >> 1);
            short targetW = ActorManager.getInstance().actorsSnapshot[i].selectWidth;
            short targetH = ActorManager.getInstance().actorsSnapshot[i].selectHeight;
            int boxX = 0;
            int boxY = 0;
            short boxW = 0;
            short boxH = 0;
            int originX = attacker.pixelX - TileMap2D.getInstance().cameraX;
            int originY = attacker.pixelY - TileMap2D.getInstance().cameraY;
            // the attack box is rotated for vertical facings
            switch(attacker.getDirection()) {
            case 0:
               // Example: origin (100, 50) with depth 20, width 30 and height 12 gives a 30 by 12
               // box at (65, 44), centred 20 pixels left of the attacker.
               boxX = originX - getDepthScaled(id) - (getWidthScaled(id) >> 1);
               boxY = originY - (getHeightScaled(id) >> 1);
               boxW = getWidthScaled(id);
               boxH = getHeightScaled(id);
               break;
            case 1:
               boxX = originX + getDepthScaled(id) - (getWidthScaled(id) >> 1);
               boxY = originY - (getHeightScaled(id) >> 1);
               boxW = getWidthScaled(id);
               boxH = getHeightScaled(id);
               break;
            case 2:
               // Vertical facings reuse centerY as the box centre, and the table width becomes the
               // box height.
               centerY = originY - getDepthScaled(id);
               boxX = originX - (getHeightScaled(id) >> 1);
               boxY = centerY - (getWidthScaled(id) >> 1);
               boxW = getHeightScaled(id);
               boxH = getWidthScaled(id);
               break;
            case 3:
               centerY = originY + getDepthScaled(id);
               boxX = originX - (getHeightScaled(id) >> 1);
               boxY = centerY - (getWidthScaled(id) >> 1);
               boxW = getHeightScaled(id);
               boxH = getWidthScaled(id);
            }

            // Frozen and non-hostile actors are skipped even when overlapping.
            if (Draw.rectsOverlap(targetX, targetY, targetW, targetH, boxX, boxY, boxW, boxH) && !ActorManager.getInstance().actorsSnapshot[i].frozen && attacker.isHostileTo(ActorManager.getInstance().actorsSnapshot[i])) {
               if (ActorManager.getInstance().actorsSnapshot[i].getState() == 2) {
                  marks = new StringBuffer().append(marks).append('y').toString();
               } else if (ActorManager.getInstance().actorsSnapshot[i].getState() == 5) {
                  marks = new StringBuffer().append(marks).append('d').toString();
               } else if (ActorManager.getInstance().actorsSnapshot[i].getState() != 3 && ActorManager.getInstance().actorsSnapshot[i].getState() != 4) {
                  marks = new StringBuffer().append(marks).append('1').toString();
               } else {
                  marks = new StringBuffer().append(marks).append('f').toString();
               }
            }
         }
      }

      return marks;
   }

   /**
    * For each overlapping, unfrozen, hostile candidate, this filters by target state (column 20)
    * and queues a reaction chosen by column 22. For player attacks it then updates counters, the
    * hit count and hit effects, and every counted hit is logged. An overlapping target that is
    * rejected only produces a debug line.
    */
   public static void applyHit(short id, Actor2 attacker) {
      boolean staggerBoosted = false;

      for(int i = ActorManager.getInstance().actorsSnapshot.length - 1; i >= 0; --i) {
         if (ActorManager.getInstance().actorsSnapshot[i].tag != attacker.tag && (ActorManager.getInstance().actorsSnapshot[i].group == 4 || ActorManager.getInstance().actorsSnapshot[i].group == 2 || ActorManager.getInstance().actorsSnapshot[i].group == 6 || ActorManager.getInstance().actorsSnapshot[i].group == 1)) {
            int centerX = ((Actor2)ActorManager.getInstance().actorsSnapshot[i]).pixelX - TileMap2D.getInstance().cameraX;
            ActorManager.getInstance();
            int targetX = centerX - (ActorManager.getInstance().actorsSnapshot[i].selectWidth >> 1);
            int centerY = ((Actor2)ActorManager.getInstance().actorsSnapshot[i]).pixelY - TileMap2D.getInstance().cameraY;
            ActorManager.getInstance();
            int targetY = centerY - (ActorManager.getInstance().actorsSnapshot[i].selectHeight >> 1);
            short targetW = ActorManager.getInstance().actorsSnapshot[i].selectWidth;
            short targetH = ActorManager.getInstance().actorsSnapshot[i].selectHeight;
            int boxX = 0;
            int boxY = 0;
            short boxW = 0;
            short boxH = 0;
            int originX = attacker.pixelX - TileMap2D.getInstance().cameraX;
            int originY = attacker.pixelY - TileMap2D.getInstance().cameraY;
            // the attack box is rotated for vertical facings
            switch(attacker.getDirection()) {
            case 0:
               boxX = originX - getDepthScaled(id) - (getWidthScaled(id) >> 1);
               boxY = originY - (getHeightScaled(id) >> 1);
               boxW = getWidthScaled(id);
               boxH = getHeightScaled(id);
               break;
            case 1:
               boxX = originX + getDepthScaled(id) - (getWidthScaled(id) >> 1);
               boxY = originY - (getHeightScaled(id) >> 1);
               boxW = getWidthScaled(id);
               boxH = getHeightScaled(id);
               break;
            case 2:
               centerY = originY - getDepthScaled(id);
               boxX = originX - (getHeightScaled(id) >> 1);
               boxY = centerY - (getWidthScaled(id) >> 1);
               boxW = getHeightScaled(id);
               boxH = getWidthScaled(id);
               break;
            case 3:
               centerY = originY + getDepthScaled(id);
               boxX = originX - (getHeightScaled(id) >> 1);
               boxY = centerY - (getWidthScaled(id) >> 1);
               boxW = getHeightScaled(id);
               boxH = getWidthScaled(id);
            }

            // The rectangles are recorded before the overlap test, so misses overwrite them too.
            if (attacker == PlayerCharacter.getInstance()) {
               hitX = targetX;
               hitY = targetY;
               hitW = targetW;
               hitH = targetH;
               dstX = boxX;
               dstY = boxY;
               attackW = boxW;
               attackH = boxH;
            }

            if (Draw.rectsOverlap(targetX, targetY, targetW, targetH, boxX, boxY, boxW, boxH)) {
               if (ActorManager.getInstance().actorsSnapshot[i].frozen) {
                  Draw.printLineDebug("对已经真死的人无效！");
               } else if (attacker.isHostileTo(ActorManager.getInstance().actorsSnapshot[i])) {
                  // Column 20 value 0 skips state-5 targets, 1 skips states 5 and 3, and 2 skips
                  // state 3. Other values skip none.
                  if (getAnimState(id) == 0 && ActorManager.getInstance().actorsSnapshot[i].getState() == 5) {
                     Draw.printLineDebug("对已经处于死状态的敌人无效！");
                  } else if (getAnimState(id) == 1 && ActorManager.getInstance().actorsSnapshot[i].getState() == 5) {
                     Draw.printLineDebug("对已经处于死状态的敌人无效！");
                  } else if (getAnimState(id) == 1 && ActorManager.getInstance().actorsSnapshot[i].getState() == 3) {
                     Draw.printLineDebug("对已经处于浮空状态的敌人无效！");
                  } else if (getAnimState(id) == 2 && ActorManager.getInstance().actorsSnapshot[i].getState() == 3) {
                     Draw.printLineDebug("对已经处于浮空状态的敌人无效！");
                  } else {
                     int hitType = 0;
                     // Column 22 values 1 and 2 become reaction 2, 3 becomes 3, and 4 becomes 4.
                     // Anything else leaves 0, so no reaction is queued, but the bookkeeping below
                     // still runs.
                     switch(unitTable[id][22]) {
                     case 1:
                        hitType = 2;
                        break;
                     case 2:
                        hitType = 2;
                        break;
                     case 3:
                        hitType = 3;
                        break;
                     case 4:
                        hitType = 4;
                     }

                     if (hitType != 0) {
                        if (hitType != 1 && hitType != 2) {
                           if (hitType == 3) {
                              // When canTrade is set, continue skips everything else for this
                              // target, including counters, the hit count, the effect and the log.
                              if (ActorManager.getInstance().actorsSnapshot[i].canTrade) {
                                 Draw.printLineDebug(new StringBuffer().append(ActorManager.getInstance().actorsSnapshot[i].getName()).append("处于霸体状态！浮空无效！").toString());
                                 continue;
                              }

                              // Reaction 3 is queued regardless of the target's current state. The
                              // effect value comes from column 23.
                              ActorManager.getInstance().actorsSnapshot[i].setPendingAction((byte)3, (short)getEffect(id));
                           } else if (hitType == 4) {
                              if (ActorManager.getInstance().actorsSnapshot[i].canTrade) {
                                 Draw.printLineDebug(new StringBuffer().append(ActorManager.getInstance().actorsSnapshot[i].getName()).append("处于霸体状态！倒地无效！").toString());
                                 continue;
                              }

                              // Targets already in state 3, 4 or 5 get no reaction 4, but the hit
                              // still counts below.
                              if (ActorManager.getInstance().actorsSnapshot[i].getState() != 3 && ActorManager.getInstance().actorsSnapshot[i].getState() != 4 && ActorManager.getInstance().actorsSnapshot[i].getState() != 5) {
                                 ActorManager.getInstance().actorsSnapshot[i].setPendingAction((byte)4, (short)getEffect(id));
                              }
                           }
                        } else {
                           if (ActorManager.getInstance().actorsSnapshot[i].canTrade) {
                              Draw.printLineDebug(new StringBuffer().append(ActorManager.getInstance().actorsSnapshot[i].getName()).append("处于霸体状态！硬直无效！").toString());
                              continue;
                           }

                           if (ActorManager.getInstance().actorsSnapshot[i].getState() != 3 && ActorManager.getInstance().actorsSnapshot[i].getState() != 4 && ActorManager.getInstance().actorsSnapshot[i].getState() != 5) {
                              // A target already in state 6 has its wait extended instead of a new
                              // reaction. The steps are +500 ms while waitFlag is under 4, +300 ms
                              // under 7, +100 ms under 11, and nothing after that, capped at
                              // 30000. For example, flag 3 with 1000 ms becomes flag 4 with 1500
                              // ms.
                              if (ActorManager.getInstance().actorsSnapshot[i].getState() == 6) {
                                 // extends an existing stagger at most once per call
                                 if (!staggerBoosted) {
                                    staggerBoosted = true;
                                    if (ActorManager.getInstance().actorsSnapshot[i].waitFlag < 4) {
                                       ActorManager.getInstance().actorsSnapshot[i].waitFlag++;
                                       ActorManager.getInstance().actorsSnapshot[i].waitDuration += 500;
                                       if (ActorManager.getInstance().actorsSnapshot[i].waitDuration > 30000) {
                                          ActorManager.getInstance().actorsSnapshot[i].waitDuration = 30000;
                                       }
                                    } else if (ActorManager.getInstance().actorsSnapshot[i].waitFlag < 7) {
                                       ActorManager.getInstance().actorsSnapshot[i].waitFlag++;
                                       ActorManager.getInstance().actorsSnapshot[i].waitDuration += 300;
                                       if (ActorManager.getInstance().actorsSnapshot[i].waitDuration > 30000) {
                                          ActorManager.getInstance().actorsSnapshot[i].waitDuration = 30000;
                                       }
                                    } else if (ActorManager.getInstance().actorsSnapshot[i].waitFlag < 11) {
                                       ActorManager.getInstance().actorsSnapshot[i].waitFlag++;
                                       ActorManager.getInstance().actorsSnapshot[i].waitDuration += 100;
                                       if (ActorManager.getInstance().actorsSnapshot[i].waitDuration > 30000) {
                                          ActorManager.getInstance().actorsSnapshot[i].waitDuration = 30000;
                                       }
                                    }
                                 }
                              } else {
                                 ((Actor2)ActorManager.getInstance().actorsSnapshot[i]).timeout = (short)(unitTable[id][24] * 100);
                                 // The timeout above is column 24 tenths of a second. Only column
                                 // 22 value 2 sets logMoves and copies the attacker's facing into
                                 // aiMode; value 1 clears it.
                                 ActorManager.getInstance().actorsSnapshot[i].logMoves = unitTable[id][22] == 2;
                                 if (ActorManager.getInstance().actorsSnapshot[i].logMoves) {
                                    ActorManager.getInstance().actorsSnapshot[i].aiMode = attacker.getDirection();
                                 }

                                 ActorManager.getInstance().actorsSnapshot[i].setPendingAction((byte)2, (short)getEffect(id));
                              }
                           }
                        }
                     }

                     // Only player hits touch counter 4. Target type 1 resets it and 2 sets it,
                     // and ids 3, 6, 9, 12, 15 and 18 reset it afterward whatever the type.
                     byte targetType = getTargetType(id);
                     if (attacker == PlayerCharacter.getInstance()) {
                        if (targetType != 0) {
                           if (targetType == 1) {
                              ActorManager.getInstance();
                              ActorManager.resetCounter((byte)4);
                           } else if (targetType == 2) {
                              ActorManager.getInstance();
                              ActorManager.setCounter((byte)4);
                           }
                        }

                        if (id == 3 || id == 6 || id == 9 || id == 12 || id == 15 || id == 18) {
                           ActorManager.getInstance();
                           ActorManager.resetCounter((byte)4);
                        }
                     }

                     if (attacker == PlayerCharacter.getInstance()) {
                        // Counts once per target hit in this call. When the count equals 99, 999
                        // or 9999, one message is queued carrying 0, 1 or 2.
                        PlayerCharacter.getInstance().stepCount++;
                        if (PlayerCharacter.getInstance().stepCount == 99) {
                           PacketWriter packet = new PacketWriter(1507343);
                           packet.writeByte((byte)0);
                           NetworkClient.getInstance().queueMessage(packet);
                        } else if (PlayerCharacter.getInstance().stepCount == 999) {
                           PacketWriter packet = new PacketWriter(1507343);
                           packet.writeByte((byte)1);
                           NetworkClient.getInstance().queueMessage(packet);
                        } else if (PlayerCharacter.getInstance().stepCount == 9999) {
                           PacketWriter packet = new PacketWriter(1507343);
                           packet.writeByte((byte)2);
                           NetworkClient.getInstance().queueMessage(packet);
                        }

                        // Clamped so the count cannot grow past 29999 through this path.
                        if (PlayerCharacter.getInstance().stepCount > 29999) {
                           PlayerCharacter.getInstance().stepCount = 29999;
                        }

                        PlayerCharacter.getInstance().lastMoveTime = System.currentTimeMillis();
                        PlayerCharacter.getInstance().attackState = 1;
                     }

                     // Only ids below 19 spawn a hit effect, at the target's pixel position with
                     // the target as owner and side 1. The effect therefore follows the target and
                     // stops when it is frozen.
                     if (attacker == PlayerCharacter.getInstance() && isFirstTier(id)) {
                        if (attacker.group == 2) {
                           // If the attacker's refreshMotion returns 5, the effect uses animation
                           // index facing plus 4 and the attacker's facing. Otherwise it uses a
                           // random index from Draw.randomInt(0, 3) and the target's facing.
                           if (((ButtonStyle)attacker).refreshMotion() == 5) {
                              EffectManager.getInstance().addEffect(id, (byte)(attacker.getDirection() + 4), ((Actor2)ActorManager.getInstance().actorsSnapshot[i]).pixelX, ((Actor2)ActorManager.getInstance().actorsSnapshot[i]).pixelY, attacker.getDirection(), ActorManager.getInstance().actorsSnapshot[i], false, (byte)1);
                           } else {
                              EffectManager.getInstance().addEffect(id, (byte)Draw.randomInt(0, 3), ((Actor2)ActorManager.getInstance().actorsSnapshot[i]).pixelX, ((Actor2)ActorManager.getInstance().actorsSnapshot[i]).pixelY, ActorManager.getInstance().actorsSnapshot[i].getDirection(), ActorManager.getInstance().actorsSnapshot[i], false, (byte)1);
                           }
                        } else if (attacker.group == 1) {
                           if (((PlayerCharacter)attacker).refreshMotion() == 5) {
                              EffectManager.getInstance().addEffect(id, (byte)(attacker.getDirection() + 4), ((Actor2)ActorManager.getInstance().actorsSnapshot[i]).pixelX, ((Actor2)ActorManager.getInstance().actorsSnapshot[i]).pixelY, attacker.getDirection(), ActorManager.getInstance().actorsSnapshot[i], false, (byte)1);
                           } else {
                              EffectManager.getInstance().addEffect(id, (byte)Draw.randomInt(0, 3), ((Actor2)ActorManager.getInstance().actorsSnapshot[i]).pixelX, ((Actor2)ActorManager.getInstance().actorsSnapshot[i]).pixelY, ActorManager.getInstance().actorsSnapshot[i].getDirection(), ActorManager.getInstance().actorsSnapshot[i], false, (byte)1);
                           }
                        } else {
                           EffectManager.getInstance().addEffect(id, (byte)Draw.randomInt(0, 3), ((Actor2)ActorManager.getInstance().actorsSnapshot[i]).pixelX, ((Actor2)ActorManager.getInstance().actorsSnapshot[i]).pixelY, ActorManager.getInstance().actorsSnapshot[i].getDirection(), ActorManager.getInstance().actorsSnapshot[i], false, (byte)1);
                        }
                     }

                     // Logged for every accepted hit, including hits where column 22 produced no
                     // reaction.
                     Draw.printLineDebug(new StringBuffer().append("碰撞成功：  ").append(attacker.getName()).append("(").append(attacker.pixelX).append(",").append(attacker.pixelY).append(")").append("撞到了活物-").append(ActorManager.getInstance().actorsSnapshot[i].getName()).append("(").append(((Actor2)ActorManager.getInstance().actorsSnapshot[i]).pixelX).append(",").append(((Actor2)ActorManager.getInstance().actorsSnapshot[i]).pixelY).append("),").append(" 技能id-").append(id).toString());
                  }
               }
            }
         }
      }

   }

   /**
    * Ids below 73 count as available. Negative ids also pass this test.
    */
   public static boolean isAvailable(short id) {
      return id < 73;
   }

   /**
    * Ids below 19 are first tier; in applyHit this gates spawning an effect on the target.
    */
   public static boolean isFirstTier(short id) {
      return id < 19;
   }
}
