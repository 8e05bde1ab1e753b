/*
 * Base class for a map actor: it owns a tile-grid position and a local-pixel position, a numeric
 * state, a facing direction and a frame cursor into an AnimationData. update() runs once per tick.
 * It advances frames, moves along a tile path, ends timed states, finishes timed waits and fires
 * delayed actions. setState() and setDirection() both call refreshMotion(), which picks the motion
 * row for the new state and direction through setMotion(). Positions are sent to the server in
 * units 3/2 of local pixels and converted back on receipt. Subclasses supply the three draw hooks
 * used by render() and must be ButtonStyle instances if initAnimation() is called.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Actor2 {
    public static boolean enabled = false;
    
    /**
     * Eight packed 0xRRGGBB integers, indexed by callers outside this class.
     */
    public static final int[] colorPalette = new int[]{
            16712468, 16773162, 65535, 56856,
            16777215, 3498239, 12863997, 16756759
    };

    protected long tag = 0L;
    protected byte group = 0;
    protected byte state = 0;
    protected byte priority = 0;

    /**
     * Tile coordinates derived from the pixel position by TileMap2D; setPosition and
     * setPixelPosition keep both pairs in step.
     */
    protected short tileY = 0;
    protected short tileX = 0;
    /**
     * Local pixel position; the server works in units 3/2 of these, so every outgoing coordinate
     * is multiplied by 3 and shifted right once.
     */
    protected short pixelX = 0;
    protected short pixelY = 0;
    
    private boolean visible = true;
    private String name = "";
    private String label = "";
    private String decoratedLabel = "";
    protected byte animPhase = 0;
    protected byte direction = 0;

    protected byte modeFlag = 0;
    /**
     * Pixels moved per step; setSpeed rescales a raw speed into this, and the default of 5 is what
     * a raw speed of 6 would give.
     */
    private byte moveStep = 5;
    protected short param = 0;
    protected byte level = 1;
    /** Class of a player actor (records 0x80040001/2/4/5); drives the head and body styles. */
    protected byte job = 0;

    protected byte motionIndex = 0;
    protected byte frameIndex = 0;

    protected int hp, maxHp;
    protected int mp, maxMp, extra;
    protected int lastFrame = 0;
    protected boolean paused2 = false;

    private byte prevDirection = 0x0;
    /**
     * Set when the last horizontal heading was rightward (1, 5, 7) and cleared for leftward (0, 4,
     * 6); vertical headings leave it alone.
     */
    protected boolean mirrored = false;
    protected boolean locked = false;
    /**
     * Position at the last sendMoveCmd, kept for comparison against the current position.
     */
    protected short lastPixelX = 0;
    protected short lastPixelY = 0;

    /**
     * Delayed state change; -1 means none queued, otherwise update counts pendingTimer down and
     * applies it.
     */
    protected byte pendingAction = -1;
    protected short pendingTimer = 0;

    /**
     * Read by update as the knockback direction, using the same 0 to 3 codes as moveInDirection.
     */
    public byte aiMode = 0;

    /**
     * Start time of state 2, stamped by refreshMotion; state 2 ends once more than timeout ms have
     * passed.
     */
    private long stateTime = 0;
    protected short timeout = 0;
    /**
     * State 6 wait bookkeeping: the start time, the length in ms and the skill id to run when it
     * expires; cleared together by resetWait.
     */
    protected long waitStart = 0L;
    protected short waitDuration = 0;
    protected byte waitFlag = 0;
    protected short targetId = -1;
    /**
     * 0 means the wait ends by casting targetId, 1 means it restarts itself until something
     * changes the state.
     */
    protected byte waitMode = 0;
    protected boolean logMoves = false;

    protected int[] cooldowns = new int[5];
    protected short[] slotTypes = new short[5];
    protected byte[] slotCounts = new byte[5];
    protected short[] slotLevels = new short[5];
    
    /**
     * While set, setState accepts only states 4 and 5, and state 5 never times out back to 0.
     */
    protected boolean frozen = false;
    private long idleStart = 0L;
    
    /**
     * Hostility inputs for isHostileTo: 0 is never hostile, 2 is hostile to all, 1 uses sortKey
     * and combatMode, and values above 2 act as rival sides.
     */
    protected byte faction = 0;
    protected long sortKey = 0L;
    
    /**
     * Static, so one rule for faction-1 fights applies to every actor at once.
     */
    protected static byte combatMode = 0;
    protected byte[] buffer = new byte[10];

    protected boolean canMove = true;
    protected boolean canAttack = true;
    protected boolean canTrade = false;
    /**
     * Values 3 and 6 count as mining for isMiningStage; any positive value is cleared by
     * initGrids, which also notifies the server.
     */
    protected byte miningStage = 0;

    protected byte facing;
    protected AnimationData anim = new AnimationData();
    protected SpriteEntry[] cells;

    protected short gridX = 0;
    protected short gridY = 0;
    /**
     * Size of the debug selection box render draws centred on the actor; 21 wide gives a left edge
     * 10 px from the centre.
     */
    protected short selectWidth = 21;
    protected short selectHeight = 9;
    
    private short destTileY;
    private short destTileX;
    
    /**
     * Waypoints as {tileX, tileY} pairs, consumed from the front by followPath; an empty array
     * means no route.
     */
    protected int[][] path = new int[0][];

    /**
     * Converts to screen space by subtracting the camera. It draws back, facing and overlay layers
     * in that order, so later layers cover earlier ones. With debugMode on it adds a 3×3 centre
     * dot and the selection box.
     */
    public final void render(Graphics graphics) {
        int screenX = this.pixelX - TileMap2D.getInstance().cameraX;
        int screenY = this.pixelY - TileMap2D.getInstance().cameraY;
        
        drawBack(graphics, screenX, screenY);
        drawFacing(graphics, screenX, screenY, this.facing);
        drawOverlay(graphics, screenX, screenY);
        
        if (GameData.debugMode) {
            graphics.setColor(0xFF00FF);
            graphics.fillRect(screenX - 1, screenY - 1, 3, 3);
            graphics.setColor(0xFF00FF);
            graphics.drawRect(screenX - (this.selectWidth >> 1), screenY - (this.selectHeight >> 1), this.selectWidth, this.selectHeight);
        }
    }

    /**
     * Per-tick driver. The state switch is followed by the pendingAction countdown, so a delayed
     * action can override whatever the switch just chose.
     */
    public void update() {
        // Any state but 2 zeroes the state-2 timer each tick; while in state 2 the wait fields are
        // cleared instead. The latter also zeroes the map blackout timer, and the server is sent a
        // message if waitMode was 1.
        if (state != 2) {
            stateTime = 0;
            timeout = 0;
        } else if (state != 6) {
            this.resetWait();
        }

        switch (state) {
            case 2:
                // Ends state 2 once more than timeout ms have passed since refreshMotion stamped
                // stateTime; until then the motion loops.
                if (System.currentTimeMillis() - stateTime > timeout) {
                    setState((byte) 0);
                    break;
                }
                nextFrame();
                break;
            case 3:
                // States 3 and 4 play their motion once and then settle into state 5, which
                // setState time-stamps for the two-second idle.
                if (this.advanceFrame()) {
                    this.setState((byte) 5);
                    break;
                }
                break;
            case 4:
                if (this.advanceFrame()) {
                    this.setState((byte) 5);
                    break;
                }
                break;
            case 5:
                // State 5 lasts at least 2000 ms from idleStart and then returns to 0, unless the
                // actor is frozen, in which case it stays indefinitely.
                if (!this.frozen && System.currentTimeMillis() - this.idleStart >= 2000L) {
                    setState((byte) 0);
                }
                break;
            case 6:
                // Mode 0 loops the wait motion until waitDuration ms pass, then tries to cast
                // targetId. A negative id, a failed canUseSkill or a failed payCost each drop the
                // actor to state 0 with nothing sent.
                if (this.waitMode == 0) {
                    if (System.currentTimeMillis() - this.waitStart <= this.waitDuration) {
                        this.nextFrame();
                        break;
                    }
                    this.resetWait();
                    if (this.targetId < 0) {
                        setState((byte) 0);
                        return;
                    }
                    if (!PlayerCharacter.getInstance().canUseSkill(this.targetId)) {
                        setState((byte) 0);
                        return;
                    }
                    if (!PlayerCharacter.getInstance().payCost(this.targetId)) {
                        setState((byte) 0);
                        return;
                    }
                    // The cooldown entry and lastSkillTime are both stamped with the cast time,
                    // before the state changes.
                    PlayerCharacter.getInstance().skillCooldowns.put(new Short(this.targetId), new Long(System.currentTimeMillis()));
                    PlayerCharacter.getInstance().lastSkillTime = System.currentTimeMillis();
                    // The skill's priority from ColorRect becomes the new state, so the cast
                    // animation comes from the state-to-motion table in refreshMotion.
                    setState(ColorRect.getPriority(this.targetId));

                    PacketWriter packet = new PacketWriter(2359297);
                    packet.writeShort(this.targetId);
                    // Pixel 200 is sent as 300; an odd pixel such as 201 becomes 301 because the
                    // shift drops the half.
                    packet.writeShort((short) (this.pixelX * 3 >> 1));
                    packet.writeShort((short) (this.pixelY * 3 >> 1));
                    packet.writeByte(this.direction);
                    NetworkClient.getInstance().queueMessage(packet);

                    // Up to two effects are spawned: one when the tier is positive and one with
                    // the boolean set when the attack type is positive. The hit is applied
                    // afterwards either way.
                    if (ColorRect.getTier(this.targetId) > 0) {
                        EffectManager.getInstance().addEffect(this.targetId, ColorRect.getTier(this.targetId), this.pixelX, this.pixelY, direction, this, false, ColorRect.getFlags(this.targetId));
                    }
                    if (ColorRect.getAttackType(this.targetId) > 0) {
                        EffectManager.getInstance().addEffect(this.targetId, ColorRect.getAttackType(this.targetId), this.pixelX, this.pixelY, direction, this, true, ColorRect.getFlags(this.targetId));
                    }
                    ColorRect.applyHit(this.targetId, PlayerCharacter.getInstance());
                    break;
                }
                // Mode 1 loops its motion and, on expiry, starts a fresh wait of
                // PlayerCharacter.maxWaitMs with no target, repeating until the state is changed
                // elsewhere.
                if (this.waitMode == 1) {
                    if (System.currentTimeMillis() - this.waitStart <= this.waitDuration) {
                        this.nextFrame();
                        break;
                    }
                    this.beginWait((byte) 1, (short) -1, PlayerCharacter.maxWaitMs);
                }
                break;
            // States 7 to 13 are one-shot animations that return to state 0 on their last frame.
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                if (this.advanceFrame()) {
                    this.setState((byte) 0);
                    break;
                }
                break;
            // State 101 walks the stored path. followPath turns toward the next waypoint or drops
            // to state 0 when none remain. Either way the tile is recomputed from the pixel
            // position and the frame advances.
            case 101:
                if (this.followPath()) {
                    this.moveInDirection(this.direction);
                }
                this.setTile(TileMap2D.getInstance().pixelToTileY(this.pixelY), TileMap2D.getInstance().pixelToTileX(this.pixelX));
                this.nextFrame();
                break;
            // State 108 moves straight along the current direction every tick with no path,
            // stopped only by stepForward's rollback.
            case 108:
                this.moveInDirection(this.direction);
                this.setTile(TileMap2D.getInstance().pixelToTileY(this.pixelY), TileMap2D.getInstance().pixelToTileX(this.pixelX));
                this.nextFrame();
                break;
            default:
                nextFrame();
        }
        
        // A timer of 0 fires on the next tick, and a timer of 3 on the fourth, because it must go
        // below zero.
        if (this.pendingAction >= 0) {
            this.pendingTimer--;
            if (this.pendingTimer < 0) {
                this.setState(this.pendingAction);
                this.pendingAction = -1;
                this.pendingTimer = 0;
                // When logMoves is set, the firing action also pushes the actor back. The flag is
                // cleared afterwards, so each knockback is applied once.
                if (this.logMoves) {
                    DebugLog.printLineDebug("--客户端被击退：oldx-" + this.pixelX + ",oldy-" + this.pixelY);
                    // knockback: push 10 px along aiMode, or 4 px if the farther spot is blocked
                    switch (this.aiMode) {
                        case 0:
                            if (TileMap2D.getInstance().isWalkable(TileMap2D.getInstance().pixelToTileY(this.pixelY), TileMap2D.getInstance().pixelToTileX((short) (this.pixelX - 10)))) {
                                this.setPixelPosition((short) (this.pixelX - 10), this.pixelY);
                                break;
                            }
                            if (TileMap2D.getInstance().isWalkable(TileMap2D.getInstance().pixelToTileY(this.pixelY), TileMap2D.getInstance().pixelToTileX((short) (this.pixelX - 4)))) {
                                this.setPixelPosition((short) (this.pixelX - 4), this.pixelY);
                            }
                            break;
                        case 1:
                            if (TileMap2D.getInstance().isWalkable(TileMap2D.getInstance().pixelToTileY(this.pixelY), TileMap2D.getInstance().pixelToTileX((short) (this.pixelX + 10)))) {
                                this.setPixelPosition((short) (this.pixelX + 10), this.pixelY);
                                break;
                            }
                            if (TileMap2D.getInstance().isWalkable(TileMap2D.getInstance().pixelToTileY(this.pixelY), TileMap2D.getInstance().pixelToTileX((short) (this.pixelX + 4)))) {
                                this.setPixelPosition((short) (this.pixelX + 4), this.pixelY);
                            }
                            break;
                        case 2:
                            if (TileMap2D.getInstance().isWalkable(TileMap2D.getInstance().pixelToTileY((short) (this.pixelY - 10)), TileMap2D.getInstance().pixelToTileX(this.pixelX))) {
                                this.setPixelPosition(this.pixelX, (short) (this.pixelY - 10));
                                break;
                            }
                            if (TileMap2D.getInstance().isWalkable(TileMap2D.getInstance().pixelToTileY((short) (this.pixelY - 4)), TileMap2D.getInstance().pixelToTileX(this.pixelX))) {
                                this.setPixelPosition(this.pixelX, (short) (this.pixelY - 4));
                            }
                            break;
                        case 3:
                            if (TileMap2D.getInstance().isWalkable(TileMap2D.getInstance().pixelToTileY((short) (this.pixelY + 10)), TileMap2D.getInstance().pixelToTileX(this.pixelX))) {
                                this.setPixelPosition(this.pixelX, (short) (this.pixelY + 10));
                                break;
                            }
                            if (TileMap2D.getInstance().isWalkable(TileMap2D.getInstance().pixelToTileY((short) (this.pixelY + 4)), TileMap2D.getInstance().pixelToTileX(this.pixelX))) {
                                this.setPixelPosition(this.pixelX, (short) (this.pixelY + 4));
                                break;
                            }
                            break;
                    }
                    DebugLog.printLineDebug("--客户端被击退：newx-" + this.pixelX + ",newy-" + this.pixelY);
                    this.logMoves = false;
                }
            }
        }
    }

    /**
     * Headings 2 and 3 (vertical) change direction but keep the stored horizontal heading and
     * mirroring. Any other value updates both before the motion is refreshed.
     */
    public final void setDirection(byte direction) {
        this.direction = direction;
        if (direction != 0x2 && direction != 0x3) {
            this.prevDirection = direction;
            if (this.prevDirection == 0x0 || this.prevDirection == 0x4 || this.prevDirection == 0x6) {
                if (this.mirrored) {
                    this.mirrored = !this.mirrored;
                }
            } else if ((this.prevDirection == 0x1 || this.prevDirection == 0x5 || this.prevDirection == 0x7) && !this.mirrored) {
                this.mirrored = !this.mirrored;
            }
        }
        refreshMotion();
    }

    public final byte getDirection() {
        return direction;
    }

    /**
     * Applies a state and refreshes the motion row. A frozen actor ignores every state except 4
     * and 5, although player counters are still reset.
     */
    public final void setState(byte state) {
        // Movement states 100, 101, 103 to 106 and 108 reset the player's counters whichever actor
        // is changing state.
        if (state == 0x64 || state == 0x65 || state == 0x67 || state == 0x68 || state == 0x69 || state == 0x6a || state == 0x6c) {
            PlayerCharacter.getInstance().resetCounters();
        }
        if (frozen) {
            if (this == PlayerCharacter.getInstance()) {
                PlayerCharacter.getInstance().resetCounters();
            }
            if (state != 0x5 && state != 0x4) {
                return;
            }
        } else if (state == 0x5 && this.state != 0x5) {
            idleStart = System.currentTimeMillis();
        }
        this.state = state;
        refreshMotion();
    }

    public final byte getState() {
        return state;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setGroup(byte group) {
        this.group = group;
    }

    public final byte getGroup() {
        return group;
    }

    public final void setTag(long tag) {
        this.tag = tag;
    }

    public final long getTag() {
        return tag;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /**
     * Stores the label and caches it wrapped in angle brackets, so "Guard" reads back as
     * "<Guard>".
     */
    public final void setTitle(String label) {
        this.label = label;
        this.decoratedLabel = new StringBuffer().append("<").append(this.label).append(">").toString();
    }

    public final String getDecoratedLabel() {
        return decoratedLabel;
    }

    public final void setLayer(short param) {
        this.param = param;
    }

    public final short getParam() {
        return param;
    }

    public final byte getLevel() {
        return level;
    }

    /** An actor is alive until a record with hp 0 or less marks it dead (frozen). */
    public final boolean isAlive() {
        return !frozen;
    }

    /**
     * Scales speed by two thirds plus one: 6 gives 12/3+1 = 5, 7 gives 14/3+1 = 5, and 0 gives 1.
     */
    public final void setSpeed(byte moveStep) {
        this.moveStep = (byte) ((moveStep << 1) / 3 + 1);
    }

    public final byte getMoveStep() {
        return moveStep;
    }

    public final void setFacing(byte facing) {
        this.facing = facing;
    }

    public final byte getFacing() {
        return facing;
    }

    /**
     * Drawing hooks called by render in back, facing, overlay order with the actor's screen
     * position.
     */
    public abstract void drawBack(Graphics g, int x, int y);
    public abstract void drawFacing(Graphics g, int x, int y, byte facingType);
    public abstract void drawOverlay(Graphics g, int x, int y);

    public final void setCells(SpriteEntry[] spr) {
        cells = spr;
    }

    /**
     * Builds a fresh AnimationData whose frames deep-copy EffectLoader's frame table, while
     * motions refers to the loader's motion row 1 directly. It then sets three ButtonStyle fields
     * to 1, so it works only when this actor is a ButtonStyle and any other subclass throws
     * ClassCastException.
     */
    public final void initAnimation(byte id, SpriteEntry[] spr) {
        anim = new AnimationData();
        anim.frameCount = EffectLoader.getInstance().frameTotal;
        anim.frames = new short[anim.frameCount][];
        for (int i = 0; i < EffectLoader.getInstance().frameData.length; i++) {
            anim.frames[i] = new short[EffectLoader.getInstance().frameData[i].length];
            System.arraycopy(EffectLoader.getInstance().frameData[i], 0, anim.frames[i], 0, EffectLoader.getInstance().frameData[i].length);
        }
        anim.motionCount = EffectLoader.getInstance().motionCounts[1];
        anim.motions = EffectLoader.getInstance().motionData[1];
        ((ButtonStyle) this).skill = 1;
        ((ButtonStyle) this).frame = 1;
        ((ButtonStyle) this).weaponKind = 1;
        cells = spr;
    }

    /**
     * One-shot step: returns true without moving when already on the last frame of the current
     * motion. A 4-frame motion returns true once frameIndex is 3.
     */
    private boolean advanceFrame() {
        if (frameIndex < anim.motions[motionIndex].length - 1) {
            frameIndex = (byte) (frameIndex + 1);
            return false;
        }
        return true;
    }

    /**
     * Looping step: wraps to frame 0 after the last frame.
     */
    public final void nextFrame() {
        if (frameIndex < anim.motions[motionIndex].length - 1) {
            frameIndex = (byte) (frameIndex + 1);
        } else {
            frameIndex = 0;
        }
    }

    /**
     * Chooses the motion row and start frame. Re-requesting motions 9 to 11 restarts at frame 2,
     * and 6 to 8 at frame 0; re-requesting any other motion keeps the current frame.
     */
    final void setMotion(byte motionId) {
        if (motionIndex == motionId) {
            if (motionId == 9 || motionId == 10 || motionId == 11 || motionId == 6 || motionId == 7 || motionId == 8) {
                if (motionId == 9 || motionId == 10 || motionId == 11) {
                    motionIndex = motionId;
                    frameIndex = 2;
                    return;
                }
                if (motionId == 6 || motionId == 7 || motionId == 8) {
                    motionIndex = motionId;
                    frameIndex = 0;
                    return;
                }
            }
        } else {
            // Going from 12 to 14 into 9 to 11 starts at frame 2, and from 15 it starts at frame
            // 3, so these transitions skip the opening frames.
            if ((motionIndex == 12 || motionIndex == 13 || motionIndex == 14)
                    && (motionId == 9 || motionId == 10 || motionId == 11)) {
                motionIndex = motionId;
                frameIndex = 2;
                return;
            }
            if (motionIndex == 15 && (motionId == 9 || motionId == 10 || motionId == 11)) {
                motionIndex = motionId;
                frameIndex = 3;
                return;
            }
            // Ids at or past the end of the motion table are ignored, leaving the current motion
            // and frame untouched.
            if (anim == null) {
                DebugLog.printLineDebug(this.name + "setMontion()时，myXAnimate==null");
            } else if (anim.motions == null) {
                DebugLog.printLineDebug(this.name + "setMontion()时，myXAnimate.motionDat==null");
            } else if (motionId < anim.motions.length) {
                // In mining stages 3 and 6 the motion only switches when facing horizontally (0 or
                // 1); otherwise the old motion keeps playing.
                if (isMiningStage(miningStage)) {
                    if (direction == 0x0 || direction == 0x1) {
                        motionIndex = motionId;
                        frameIndex = 0;
                    }
                } else {
                    motionIndex = motionId;
                    frameIndex = 0;
                }
            }
        }
    }

    /**
     * Maps state and direction to a motion id. Each state has a base id: direction 3 uses the
     * base, 2 uses base+2, 0 or 1 use base+1, and any other value falls back to the base. State 7
     * facing left therefore plays motion 20.
     */
    private void refreshMotion() {
        switch (state) {
        case 0:
            if (direction == 0x3) {
                setMotion((byte) 0);
            } else if (direction == 0x2) {
                setMotion((byte) 2);
            } else if (direction == 0x0 || direction == 0x1) {
                setMotion((byte) 1);
            } else {
                setMotion((byte) 0);
            }
            break;
        // Movement states use the walk rows 3 to 5, or the standing rows 0 to 2 while miningStage
        // is positive. They also clear any wait, which ends a mode-1 wait with its server message.
        case 1:
        case 100:
        case 101:
        case 103:
        case 104:
        case 105:
        case 106:
        case 108:
            if (miningStage > 0) {
                if (direction == 0x3) {
                    setMotion((byte) 0);
                } else if (direction == 0x2) {
                    setMotion((byte) 2);
                } else if (direction == 0x0 || direction == 0x1) {
                    setMotion((byte) 1);
                } else {
                    setMotion((byte) 0);
                }
            } else {
                if (direction == 0x3) {
                    setMotion((byte) 3);
                } else if (direction == 0x2) {
                    setMotion((byte) 5);
                } else if (direction == 0x0 || direction == 0x1) {
                    setMotion((byte) 4);
                } else {
                    setMotion((byte) 3);
                }
            }
            resetWait();
            break;
        // Only state 2 stamps stateTime, so its timeout counts from the last call to setState or
        // setDirection in that state.
        case 2:
            if (direction == 0x3) {
                stateTime = System.currentTimeMillis();
                setMotion((byte) 6);
            } else if (direction == 0x2) {
                stateTime = System.currentTimeMillis();
                setMotion((byte) 8);
            } else if (direction == 0x0 || direction == 0x1) {
                stateTime = System.currentTimeMillis();
                setMotion((byte) 7);
            } else {
                stateTime = System.currentTimeMillis();
                setMotion((byte) 6);
            }
            // States 2 to 13 all pass through initGrids, so entering any of them ends a positive
            // miningStage.
            this.initGrids();
            break;
        case 3:
            if (direction == 0x3) {
                setMotion((byte) 9);
            } else if (direction == 0x2) {
                setMotion((byte) 11);
            } else if (direction == 0x0 || direction == 0x1) {
                setMotion((byte) 10);
            } else {
                setMotion((byte) 9);
            }
            this.initGrids();
            break;
        case 4:
            if (direction == 0x3) {
                setMotion((byte) 12);
            } else if (direction == 0x2) {
                setMotion((byte) 14);
            } else if (direction == 0x0 || direction == 0x1) {
                setMotion((byte) 13);
            } else {
                setMotion((byte) 12);
            }
            this.initGrids();
            break;
        // State 5 has a single motion for all directions and also clears any wait.
        case 5:
            setMotion((byte) 15);
            this.resetWait();
            this.initGrids();
            break;
        case 6:
            if (direction == 0x3) {
                setMotion((byte) 16);
            } else if (direction == 0x2) {
                setMotion((byte) 18);
            } else if (direction == 0x0 || direction == 0x1) {
                setMotion((byte) 17);
            } else {
                setMotion((byte) 16);
            }
            this.initGrids();
            break;
        case 7:
            if (direction == 0x3) {
                setMotion((byte) 19);
            } else if (direction == 0x2) {
                setMotion((byte) 21);
            } else if (direction == 0x0 || direction == 0x1) {
                setMotion((byte) 20);
            } else {
                setMotion((byte) 19);
            }
            this.initGrids();
            break;
        case 8:
            if (direction == 0x3) {
                setMotion((byte) 22);
            } else if (direction == 0x2) {
                setMotion((byte) 24);
            } else if (direction == 0x0 || direction == 0x1) {
                setMotion((byte) 23);
            } else {
                setMotion((byte) 22);
            }
            this.initGrids();
            break;
        case 9:
            if (direction == 0x3) {
                setMotion((byte) 25);
            } else if (direction == 0x2) {
                setMotion((byte) 27);
            } else if (direction == 0x0 || direction == 0x1) {
                setMotion((byte) 26);
            } else {
                setMotion((byte) 25);
            }
            this.initGrids();
            break;
        case 10:
            if (direction == 0x3) {
                setMotion((byte) 28);
            } else if (direction == 0x2) {
                setMotion((byte) 30);
            } else if (direction == 0x0 || direction == 0x1) {
                setMotion((byte) 29);
            } else {
                setMotion((byte) 28);
            }
            this.initGrids();
            break;
        case 11:
            if (direction == 0x3) {
                setMotion((byte) 31);
            } else if (direction == 0x2) {
                setMotion((byte) 33);
            } else if (direction == 0x0 || direction == 0x1) {
                setMotion((byte) 32);
            } else {
                setMotion((byte) 31);
            }
            this.initGrids();
            break;
        case 12:
            if (direction == 0x3) {
                setMotion((byte) 34);
            } else if (direction == 0x2) {
                setMotion((byte) 36);
            } else if (direction == 0x0 || direction == 0x1) {
                setMotion((byte) 35);
            } else {
                setMotion((byte) 34);
            }
            this.initGrids();
            break;
        // State 13 handles directions 0 and 1 separately but gives both the same row as the shared
        // branch in the other states.
        case 13:
            if (direction == 0x3) {
                setMotion((byte) 37);
            } else if (direction == 0x2) {
                setMotion((byte) 39);
            } else if (direction == 0x0) {
                setMotion((byte) 38);
            } else if (direction == 0x1) {
                setMotion((byte) 38);
            } else {
                setMotion((byte) 37);
            }
            this.initGrids();
            break;
        }
    }

    /**
     * Arguments are in (row, column) order, matching TileMap2D's pixelToTileY and pixelToTileX
     * results.
     */
    public final void setTile(short tileY, short tileX) {
        this.tileY = tileY;
        this.tileX = tileX;
    }

    // incoming coordinates are in server units (3/2 of local pixels)
    public final void setPosition(short x, short y) {
        // Inverse of the outgoing 3/2 scaling: 300 becomes 200, and 301 becomes 200 as well since
        // the division truncates.
        this.pixelX = (short) ((x << 1) / 3);
        this.pixelY = (short) ((y << 1) / 3);
        this.tileX = TileMap2D.getInstance().pixelToTileX(this.pixelX);
        this.tileY = TileMap2D.getInstance().pixelToTileY(this.pixelY);
    }

    // coordinates already in local pixels
    private void setPixelPosition(short x, short y) {
        this.pixelX = x;
        this.pixelY = y;
        this.tileX = TileMap2D.getInstance().pixelToTileX(this.pixelX);
        this.tileY = TileMap2D.getInstance().pixelToTileY(this.pixelY);
    }

    public final short getPixelX() {
        return pixelX;
    }

    public final short getPixelY() {
        return pixelY;
    }

    /**
     * Arguments are (row, column). Standing on the target clears the path and returns false;
     * otherwise PathFinder builds a new path from the current tile and the method returns true.
     */
    public final boolean setDestination(short destTileY, short destTileX) {
        this.destTileX = destTileX;
        this.destTileY = destTileY;
        if (this.tileX == this.destTileX && this.tileY == this.destTileY) {
            path = new int[0][];
            return false;
        }
        this.path = new PathFinder().findPath(this.tileX, this.tileY, this.destTileX, this.destTileY);
        return true;
    }

    /**
     * Called after moving. Returns true if the new position lies within the map and on a walkable
     * tile; otherwise it moves back one moveStep and returns false.
     */
    public final boolean stepForward() {
        short sx = this.pixelX;
        short sy = this.pixelY;

        boolean inBounds = true;
        // The bound check covers only directions 0 to 3, against 0 and the map size taken as cols
        // × 16 and rows × 16 pixels.
        switch (this.direction) {
            case 0x0:
                if (sx < 0) inBounds = false;
                break;
            case 0x1:
                if (sx > (TileMap2D.getInstance().cols << 4)) inBounds = false;
                break;
            case 0x2:
                if (sy < 0) inBounds = false;
                break;
            case 0x3:
                if (sy > (TileMap2D.getInstance().rows << 4)) inBounds = false;
                break;
        }

        if (inBounds && TileMap2D.getInstance().isWalkable(
                TileMap2D.getInstance().pixelToTileY(this.pixelY),
                TileMap2D.getInstance().pixelToTileX(this.pixelX))) {
            return true;
        }

        // blocked or out of bounds: undo the last step
        switch (this.direction) {
        case 0x0:
            this.pixelX = (short) (this.pixelX + this.moveStep);
            break;
        case 0x1:
            this.pixelX = (short) (this.pixelX - this.moveStep);
            break;
        case 0x2:
            this.pixelY = (short) (this.pixelY + this.moveStep);
            break;
        case 0x3:
            this.pixelY = (short) (this.pixelY - this.moveStep);
            break;
        }
        return false;
    }

    /**
     * Moves one moveStep along dir, with diagonals moving moveStep on both axes. stepForward's
     * result is discarded, so callers learn nothing of a blocked step.
     */
    protected final void moveInDirection(byte dir) {
        int step = this.moveStep;
        switch (dir) {
            case 0: this.pixelX = (short) (this.pixelX - step); break;
            case 1: this.pixelX = (short) (this.pixelX + step); break;
            case 2: this.pixelY = (short) (this.pixelY - step); break;
            case 3: this.pixelY = (short) (this.pixelY + step); break;
            case 4: this.pixelX = (short) (this.pixelX - step); this.pixelY = (short) (this.pixelY - step); break;
            case 5: this.pixelX = (short) (this.pixelX + step); this.pixelY = (short) (this.pixelY - step); break;
            case 6: this.pixelX = (short) (this.pixelX - step); this.pixelY = (short) (this.pixelY + step); break;
            case 7: this.pixelX = (short) (this.pixelX + step); this.pixelY = (short) (this.pixelY + step); break;
        }
        stepForward();
    }

    /**
     * Turns toward the first waypoint whose tile differs from the current one and returns true. It
     * returns false and falls to state 0 once none remain.
     */
    protected final boolean followPath() {
        while (path.length > 0) {
            int dx = path[0][0] - this.tileX;
            int dy = path[0][1] - this.tileY;
            // A waypoint already reached is passed to PathFinder.growArray with (0, -1) and the
            // loop checks the result again.
            if (dx == 0 && dy == 0) {
                path = PathFinder.growArray(path, 0, -1);
                continue;
            }

            // The eight headings come from the signs of dx and dy; a waypoint one tile right and
            // one tile up (dx > 0, dy < 0) gives direction 5.
            if (dx > 0) {
                if (dy > 0) this.setDirection((byte) 7);
                else if (dy < 0) this.setDirection((byte) 5);
                else this.setDirection((byte) 1);
            } else if (dx < 0) {
                if (dy > 0) this.setDirection((byte) 6);
                else if (dy < 0) this.setDirection((byte) 4);
                else this.setDirection((byte) 0);
            } else {
                if (dy > 0) this.setDirection((byte) 3);
                else if (dy < 0) this.setDirection((byte) 2);
            }
            return true;
        }

        path = new int[0][];
        this.setState((byte) 0);
        return false;
    }

    /**
     * Reports position and heading to the server, but only when the map is ready and
     * PlayerCharacter's paused flag is set.
     */
    public final void sendMoveCmd() {
        if (!TileMap2D.getInstance().mapReady) return;
        if (!PlayerCharacter.getInstance().paused) return;
        
        PacketWriter packet = new PacketWriter(2228225);
        // Both branches write the same layout: time, direction, a moving byte, server-unit x and
        // y, then map id. The moving byte is 1 for the movement states and 0 for everything else.
        switch (state) {
        case 1:
        case 100:
        case 101:
        case 103:
        case 104:
        case 105:
        case 106:
        case 108:
            packet.writeLong(System.currentTimeMillis());
            packet.writeByte(direction);
            packet.writeByte((byte) 1);
            packet.writeShort((short) (pixelX * 3 >> 1));
            packet.writeShort((short) (pixelY * 3 >> 1));
            packet.writeInt(TileMap2D.getInstance().mapId);
            NetworkClient.getInstance().queueMessage(packet);
            
            DebugLog.printLineDebug("走动  发送新的走命令sendMoveCmd,方向为：" + direction + ",状态为：" + state +",x：" + pixelX +",y：" + pixelY);
            lastPixelX = pixelX;
            lastPixelY = pixelY;
            break;
        default:
            packet.writeLong(System.currentTimeMillis());
            packet.writeByte(direction);
            packet.writeByte((byte) 0);
            packet.writeShort((short) (pixelX * 3 >> 1));
            packet.writeShort((short) (pixelY * 3 >> 1));
            packet.writeInt(TileMap2D.getInstance().mapId);
            NetworkClient.getInstance().queueMessage(packet);

            DebugLog.printLineDebug("站立  发送新的走命令sendMoveCmd,方向为：" + direction + ",状态为：" + state +",x：" + pixelX +",y：" + pixelY);
            lastPixelX = pixelX;
            lastPixelY = pixelY;
            break;
        }
    }

    /**
     * Queues a state to apply after timer more ticks, replacing any action already queued.
     */
    public final void setPendingAction(byte action, short timer) {
        pendingAction = action;
        pendingTimer = timer;
    }

    /**
     * Clears the state 6 wait and the map blackout timer. Ending a mode-1 wait also queues a
     * message to the server, so every path through here has that side effect.
     */
    private void resetWait() {
        waitStart = 0L;
        waitDuration = 0;
        waitFlag = 0;
        TileMap2D.getInstance().blackoutTimer = 0;
        if (waitMode == 1) {
            PacketWriter packet = new PacketWriter(1507341);
            NetworkClient.getInstance().queueMessage(packet);
            DebugLog.printLineDebug("客户端通知服务器停止采矿命令！");
        }
        waitMode = 0;
    }

    /**
     * waitStart is stamped before setState(6). The mode, target and duration are written
     * afterwards, even if a frozen actor rejects state 6. A non-negative target also spawns effect
     * type 9 at the actor.
     */
    public final void beginWait(byte mode, short targetId, short duration) {
        waitStart = System.currentTimeMillis();
        // If state 6 is already active, refreshMotion re-requests the same motion 16 to 18.
        // setMotion keeps the current frame for those, so a restarted mode-1 wait animates without
        // a jump.
        setState((byte) 6);
        waitMode = mode;
        this.targetId = targetId;
        waitDuration = duration;
        if (this.targetId >= 0) {
            EffectManager.getInstance().addEffect(targetId, (byte) 9, pixelX, pixelY, direction, this, false, (byte) 1);
        }
    }

    /**
     * Fixed colour lookup for types 1 to 9; any other type yields 0.
     */
    public static final int colorForType(byte type) {
        int color = 0;
        switch (type) {
        case 1: color = 14880512; break;
        case 2: color = 61183; break;
        case 3: color = 837222; break;
        case 4: color = 755688; break;
        case 5: color = 15908096; break;
        case 6: color = 11468584; break;
        case 7: color = 3973888; break;
        case 8: color = 16735232; break;
        case 9: color = 13004016; break;
        }
        return color;
    }

    /**
     * Called on entering states 2 to 13. A positive miningStage is reset to 0 and the server is
     * notified once, while a stage of 0 sends nothing.
     */
    private void initGrids() {
        if (miningStage > 0) {
            miningStage = 0;
            PacketWriter packet = new PacketWriter(262153);
            NetworkClient.getInstance().queueMessage(packet);
        }
    }

    /**
     * Decides hostility from faction, sortKey and the shared combatMode. Comparing an actor with
     * itself is hostile only when its faction is 2 or higher.
     */
    public final boolean isHostileTo(Actor2 other) {
        if (other == this) {
            if (this.faction == 0) return false;
            if (this.faction == 1) return false;
            if (this.faction == 2) return true;
            return true;
        } else {
            // Faction 0 on either side wins over everything, so a faction-0 actor is never hostile
            // even to faction 2.
            if (this.faction == 0 || other.faction == 0) return false;
            if (this.faction == 2 || other.faction == 2) return true;
            // Two faction-1 actors in combatMode 0 are hostile only if both keys are negative and
            // equal, or both positive and listed as a pair by ActorManager. A zero or mixed-sign
            // key means peace.
            if (this.faction == 1 && other.faction == 1) {
                if (combatMode == 0) {
                    if (this.sortKey == 0L || other.sortKey == 0L) return false;
                    if (this.sortKey < 0L && other.sortKey < 0L) {
                        return this.sortKey == other.sortKey;
                    }
                    if (this.sortKey > 0L && other.sortKey > 0L) {
                        return ActorManager.hasPair(this.sortKey, other.sortKey);
                    }
                    return false;
                } else if (combatMode == 1) {
                    return this.sortKey != other.sortKey;
                }
            }
            // Faction 1 is always hostile to factions above 2.
            if ((this.faction == 1 && other.faction > 2) || (this.faction > 2 && other.faction == 1)) {
                return true;
            }
            // Factions above 2 fight each other only when different, so 3 against 4 is hostile and
            // 3 against 3 is not.
            if (this.faction > 2 && other.faction > 2) {
                return this.faction != other.faction;
            }
            return false;
        }
    }

    /**
     * Stages 3 and 6 are the ones that restrict setMotion to horizontal facings.
     */
    public static boolean isMiningStage(byte stage) {
        return stage == 3 || stage == 6;
    }
}
