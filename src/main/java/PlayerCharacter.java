/*
 * Singleton player actor that turns pointer and key input into targeting, skill and item use, and
 * tile movement each frame, and tells the server when it starts or stops moving or turns. update()
 * snapshots state and direction, handles pointer picks and quick-slot keys, runs a per-state
 * movement switch, fires repeat actions from chargeCount and rageCount, then lets the inherited
 * update move the actor and compares the snapshots to decide whether to call sendMoveCmd. Skill
 * presses go through useSkill or castSkill: canUseSkill checks, payCost, cooldown bookkeeping in
 * skillCooldowns and lastSkillTime, then a packet and effects, or beginWait for skills with a
 * lifetime. The selected actor lives in EntityManager's menuTarget, which tryTarget,
 * selectNearestTarget and the auto-walk state write; the player itself there means nothing is
 * selected.
 */
import java.util.Hashtable;
import java.util.Vector;

/**
 * Inherits state, direction, pixel and tile coordinates, mp and the buff flags canMove and
 * canAttack from ButtonStyle; this class only drives them from input.
 */
public final class PlayerCharacter extends ButtonStyle {
    /**
     * Null until the first getInstance call and again after reset().
     */
    private static PlayerCharacter instance = null;
    /**
     * Frame count of the star icon, copied when the pointer picks a walkable tile.
     */
    public static byte targetFacing = 0;
    /**
     * Pixel x of the star icon's top-left corner, chosen to centre the icon on a 16-pixel tile;
     * see the worked example in update().
     */
    public static short targetX = 0;
    public static short targetY = 0;
    /**
     * Wall-clock time in milliseconds of the last instant skill; useSkill and castSkill block any
     * skill until ColorRect.getPower milliseconds have passed since it.
     */
    public long lastSkillTime = 0;
    /**
     * Maps a Short skill id to a Long time in milliseconds of its last instant cast; canUseSkill
     * reads it and a missing entry counts as time 0.
     */
    public Hashtable skillCooldowns = new Hashtable();
    public short stepCount = 0;
    public long lastMoveTime = 0;
    public byte attackState = 0;
    public byte guardState = 0;
    /**
     * Its cooldownElapsed counters are reduced by GameContext.frameDelta on every update and held
     * at 0 once spent.
     */
    public ItemGrid pathGrid;
    public ItemGrid sideGrid;
    /**
     * useSkill and castSkill only pick a weapon-based basic attack when itemIds[0][4] is not -1;
     * otherwise they fall back to skill 0.
     */
    public ItemGrid skillGrid;
    public ItemGrid target;
    /**
     * canUseSkill rejects every skill except first-tier ones while this is 0.
     */
    public byte lastDir;
    /**
     * One hundred bytes, zeroed by initGrids.
     */
    public byte[] slots;
    public boolean paused = false;
    /**
     * May be null, so both auto-walk states check for null before clearing it; a direction key in
     * state 106 and each frame of state 103 empty it.
     */
    public Vector pendingSkills;
    public byte mode;
    /** Count of pending mall items; above 0 the mall text area switches its tab bar to page 2 (TextReader). No code in the tree sets it. */
    public int pendingCount;
    public static short maxWaitMs = 3000;
    /**
     * Repeat-cast counter. Above 10 it makes the end of update call castSkill every frame while
     * Hud.loadingDone holds, and lets direction keys break out of states 7 to 9. resetCounters
     * sets it back to 0.
     */
    private byte chargeCount = 0;
    /**
     * Counts releases of key 4 while Hud.loadingDone holds; above 10 it pins at 11 and the end of
     * update calls useSlot every frame until resetCounters.
     */
    private byte rageCount = 0;

    /**
     * Registers the new player as menuTarget, so selectNearestTarget starts out in its "nothing
     * selected" branch.
     */
    private PlayerCharacter() {
        setGroup((byte) 1);
        initGrids();
        EntityManager.getInstance().menuTarget = this;
    }

    /**
     * Builds pathGrid and skillGrid with identical arguments; sideGrid and target are not created
     * here and stay null until assigned elsewhere.
     */
    private void initGrids() {
        pathGrid = new ItemGrid((byte) -1, (short) 1, (short) 1, (short) 1, (short) 1, (byte) 0, null);
        skillGrid = new ItemGrid((byte) -1, (short) 1, (short) 1, (short) 1, (short) 1, (byte) 0, null);
        slots = new byte[100];
        for (byte i = 0; i < 100; i++) {
            slots[i] = 0;
        }
    }

    /**
     * Builds the player on first use; later calls return the same object until reset().
     */
    public static PlayerCharacter getInstance() {
        if (instance == null) {
            instance = new PlayerCharacter();
        }
        return instance;
    }

    /**
     * Drops the instance; the next getInstance runs the constructor again, which re-registers the
     * new player as menuTarget.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Per-frame driver. The order matters: snapshots first, then pointer and key input, then the
     * state switch and repeat actions, then the inherited update that applies movement, then the
     * move-command checks that compare the new state and direction against the snapshots.
     */
    public final void update() {
        // priority and modeFlag hold the state and facing from before this frame's input; the
        // checks after super.update compare against them.
        priority = this.state;
        modeFlag = direction;
        // Labelled so that picking an actor can leave with break and skip the tile-walk code
        // below.
        pointerCheck: {
            // Pointer input counts only when Settings.enabled is set, key mask 268435456 is down
            // and the pointer lies outside the bottom 29 pixels of the screen.
            if (Settings.enabled && GameCanvas.isKeyDown(268435456)
                    && GameCanvas.isPointerIn(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 29)) {
                Actor2 actor;
                // Scans the snapshot from its last entry to its first; the first actor whose box
                // holds the pointer and is either already selected or accepted by tryTarget ends
                // the pointer handling.
                for (int i = EntityManager.getInstance().actorsSnapshot.length - 1; i >= 0; i--) {
                    actor = EntityManager.getInstance().actorsSnapshot[i];
                    int width = 0;
                    int height = 0;
                    boolean flag = false;
                    // Actor instances take both sizes from Actor.offsets indexed by their facing;
                    // other actors use twice selectHeight and selectHeight. The value held in
                    // width becomes the box height in the test below, and height raises the box.
                    if (actor instanceof Actor) {
                        width = Actor.offsets[actor.facing];
                        height = Actor.offsets[actor.facing];
                        flag = true;
                    } else {
                        width = actor.selectHeight << 1;
                        height = actor.selectHeight;
                    }
                    // The hit box is centred horizontally on the actor and sits above its pixel
                    // position. It is raised by half the select height unless the actor is a
                    // Actor.
                    if (GameContext.inRect(actor.pixelX - TileMap2D.getInstance().cameraX - (actor.selectWidth >> 1), actor.pixelY - TileMap2D.getInstance().cameraY - (flag ? 0 : (actor.selectHeight >> 1)) - height - 2, actor.selectWidth, width)) {
                        // Tapping the actor that is already selected ends pointer handling without
                        // walking; a group 3 actor also sets Actor2.enabled.
                        if (EntityManager.getInstance().menuTarget == actor) {
                            if (actor.group == 3) {
                                Actor2.enabled = true;
                            }
                            GameCanvas.consumeKey(65536);
                            break pointerCheck;
                        } else if (tryTarget(actor)) {
                            if (actor.group == 3) {
                                Actor2.enabled = true;
                            }
                            break pointerCheck;
                        }
                    }
                }

                // Pointer coordinates are screen pixels; adding the camera offset gives world
                // pixels, which pixelToTileX and pixelToTileY turn into tile indices.
                short x = (short) (GameContext.pointerX + TileMap2D.getInstance().cameraX);
                short y = (short) (GameContext.pointerY + TileMap2D.getInstance().cameraY);
                short tileX = TileMap2D.getInstance().pixelToTileX(x);
                short tileY = TileMap2D.getInstance().pixelToTileY(y);
                // isWalkable takes the row first, so tileY goes before tileX.
                if (TileMap2D.getInstance().isWalkable(tileY, tileX)) {
                    // Row 0, column 0 and anything past the map edge are never set as a
                    // destination; state 103 is the auto-walk state that the switch below drives
                    // through walkToTarget.
                    if (tileY > 0 && tileX > 0 && tileY < TileMap2D.getInstance().rows && tileX < TileMap2D.getInstance().cols) {
                        setState((byte) 103);
                        setDestination(tileY, tileX);
                    }
                    // The star marker moves to any walkable picked tile, even one the range test
                    // above refused as a destination.
                    targetFacing = (byte) Assets2.getInstance().starIcon.tileCount;
                    // Example: tileX 5 and an icon 10 pixels wide give (5 << 4) + 8 - 5 = 83, so
                    // the icon's centre sits at pixel 88, the middle of that tile.
                    targetX = (short) ((tileX << 4) + 8 - (Assets2.getInstance().starIcon.tileWidth >> 1));
                    targetY = (short) ((tileY << 4) + 8 - (Assets2.getInstance().starIcon.tileHeight >> 1));
                }
            }
        }
        // These keep the id from a quick-slot press this frame and stay 0 otherwise; the repeat
        // calls at the end of the block pass them on.
        short slotSkillId = 0;
        int slotItemId = 0;

        // Labelled so some key branches can skip the state switch and repeat calls, while
        // super.update and the move checks still run.
        inputHandling: {
            // Key 10 cycles the selection backwards through the snapshot. Example: 5 actors with
            // the current one at index 2 gives indices 1, 0, 4, 3, 2; the first one tryTarget
            // accepts wins. With an empty snapshot the loop never runs, so the modulo never
            // divides by zero.
            if (GameContext.isKeyPressed(GameContext.keyValues[10])) {
                int count = EntityManager.getInstance().actorsSnapshot.length;
                int start = Utils.indexOfEntity(EntityManager.getInstance().actorsSnapshot, EntityManager.getInstance().menuTarget);
                for (int i = count - 1; i >= 0; i--) {
                    if (tryTarget(EntityManager.getInstance().actorsSnapshot[(i + start) % count])) {
                        break;
                    }
                }
                resetCounters();
                GameCanvas.clearInput();
            } else if (GameContext.isKeyPressed(GameContext.keyValues[6]) || GameContext.isHeldIn(SkillSlot.slotX - 2, SkillSlot.innerBottom - 2, 22, 22)) {
                SkillSlot slot;
                if (Hud.toggleCount == 0) {
                    slot = Hud.panels[0];
                } else {
                    slot = Hud.panels[4];
                }
                if (slot.type == 0) {
                    slotSkillId = slot.itemId;
                    slot.markFlash();
                    useSkill(slotSkillId);
                } else if (slot.type == 1) {
                    slotItemId = slot.spellId;
                    slot.markFlash();
                    useItem(slotItemId);
                }
                GameCanvas.clearInput();
            } else if (GameContext.isKeyPressed(GameContext.keyValues[7]) || GameContext.isHeldIn(SkillSlot.slotX - 2 + 22, SkillSlot.innerBottom - 2, 22, 22)) {
                SkillSlot slot;
                if (Hud.toggleCount == 0) {
                    slot = Hud.panels[1];
                } else {
                    slot = Hud.panels[5];
                }
                if (slot.type == 0) {
                    slotSkillId = slot.itemId;
                    slot.markFlash();
                    useSkill(slotSkillId);
                } else if (slot.type == 1) {
                    slotItemId = slot.spellId;
                    slot.markFlash();
                    useItem(slotItemId);
                }
                GameCanvas.clearInput();
            } else if (GameContext.isKeyPressed(GameContext.keyValues[8]) || GameContext.isHeldIn(SkillSlot.slotX - 2 + 44, SkillSlot.innerBottom - 2, 22, 22)) {
                SkillSlot slot;
                if (Hud.toggleCount == 0) {
                    slot = Hud.panels[2];
                } else {
                    slot = Hud.panels[6];
                }
                if (slot.type == 0) {
                    slotSkillId = slot.itemId;
                    slot.markFlash();
                    useSkill(slotSkillId);
                } else if (slot.type == 1) {
                    slotItemId = slot.spellId;
                    slot.markFlash();
                    useItem(slotItemId);
                }
                GameCanvas.clearInput();
            } else if (GameContext.isKeyPressed(GameContext.keyValues[9]) || GameContext.isHeldIn(SkillSlot.slotX - 2 + 66, SkillSlot.innerBottom - 2, 22, 22)) {
                SkillSlot slot;
                if (Hud.toggleCount == 0) {
                    slot = Hud.panels[3];
                } else {
                    slot = Hud.panels[7];
                }
                if (slot.type == 0) {
                    slotSkillId = slot.itemId;
                    slot.markFlash();
                    useSkill(slotSkillId);
                } else if (slot.type == 1) {
                    slotItemId = slot.spellId;
                    slot.markFlash();
                    useItem(slotItemId);
                }
                GameCanvas.clearInput();
            } else {
                // With Hud.loadingDone keys 4 and 5 start repeat actions through the counters;
                // without it they act only while held.
                if (Hud.loadingDone) {
                    // A press of key 5 sets chargeCount to 11, which makes the check at the end of
                    // this block call castSkill on this and every later frame until resetCounters.
                    if (GameContext.isKeyPressed(GameContext.keyValues[5])) {
                        chargeCount = 11;
                        if (chargeCount > 10) {
                            chargeCount = 11;
                        } else {
                            castSkill((short) 0);
                        }
                    } else if (GameContext.isKeyPressed(GameContext.keyValues[4]) || GameContext.isHeldIn(SkillSlot.innerX - 1, SkillSlot.innerY - 2, 96, 22)) {
                        resetCounters();
                        useSlot((short) 0, 0);
                        break inputHandling;
                    } else if (GameContext.isKeyReleased(GameContext.keyValues[4])) {
                        ++rageCount;
                        if (rageCount > 10) {
                            rageCount = 11;
                        } else {
                            useSlot((short) 0, 0);
                        }
                    }
                } else {
                    // Counters stay at 0 here, so no repeat action can start while loading is not
                    // done.
                    resetCounters();
                    if (GameContext.isKeyHeld(GameContext.keyValues[5])) {
                        castSkill((short) 0);
                        GameCanvas.clearInput();
                        break inputHandling;
                    } else if (GameContext.isKeyHeld(GameContext.keyValues[4]) || GameContext.isHeldIn(SkillSlot.innerX - 1, SkillSlot.innerY - 2, 96, 22)) {
                        useSlot((short) 0, 0);
                        GameCanvas.clearInput();
                        break inputHandling;
                    }
                }
            }

            // Per-state movement; states not listed ignore direction keys.
            switch (state) {
                case 0:
                case 6:
                    // Key pairs are tested in a fixed order: keys 2 or 27 give direction 0 (x
                    // decreasing), 3 or 28 give 1 (x increasing), 0 or 25 give 2 (y decreasing), 1
                    // or 26 give 3 (y increasing). In states 0 and 6 the first press only turns
                    // the player; a press while already facing that way switches to state 1 and
                    // steps.
                    if (!GameContext.isKeyHeld(GameContext.keyValues[2] | GameContext.keyValues[27])) {
                        if (!GameContext.isKeyHeld(GameContext.keyValues[3] | GameContext.keyValues[28])) {
                            if (!GameContext.isKeyHeld(GameContext.keyValues[0] | GameContext.keyValues[25])) {
                                if (GameContext.isKeyHeld(GameContext.keyValues[1] | GameContext.keyValues[26])) {
                                    if (direction == 3) {
                                        setState((byte) 1);
                                        stepTowards(direction);
                                    } else {
                                        setDirection((byte) 3);
                                    }
                                    resetCounters();
                                    GameCanvas.clearInput();
                                }
                            } else {
                                if (direction == 2) {
                                    setState((byte) 1);
                                    stepTowards((byte) 2);
                                } else {
                                    setDirection((byte) 2);
                                }
                                resetCounters();
                                GameCanvas.clearInput();
                            }
                        } else {
                            if (direction == 1) {
                                setState((byte) 1);
                                stepTowards(direction);
                            } else {
                                setDirection((byte) 1);
                            }
                            resetCounters();
                            GameCanvas.clearInput();
                        }
                    } else {
                        if (direction == 0) {
                            setState((byte) 1);
                            stepTowards(direction);
                        } else {
                            setDirection((byte) 0);
                        }
                        resetCounters();
                        GameCanvas.clearInput();
                    }

                    if (GameContext.isKeyHeld(1)) {
                    }
                    break;
                // State 1 keeps stepping while a direction key is held, with no turn-first rule;
                // with no key held it falls back to state 0.
                case 1:
                    if (!GameContext.isKeyHeld(GameContext.keyValues[2] | GameContext.keyValues[27])) {
                        if (!GameContext.isKeyHeld(GameContext.keyValues[3] | GameContext.keyValues[28])) {
                            if (!GameContext.isKeyHeld(GameContext.keyValues[0] | GameContext.keyValues[25])) {
                                if (GameContext.isKeyHeld(GameContext.keyValues[1] | GameContext.keyValues[26])) {
                                    stepTowards((byte) 3);
                                    // Short-circuit order matters. resetWait() runs only when the
                                    // first clause holds, and hasLabel is cleared only when
                                    // resetWait() returns nonzero.
                                    if ((miningStage <= 0 || Assets2.getInstance().slots[miningStage] == null) && resetWait() != 0 && hasLabel != 0) {
                                        hasLabel = 0;
                                    }
                                    resetCounters();
                                    GameCanvas.clearInput();
                                } else {
                                    setState((byte) 0);
                                }
                            } else {
                                stepTowards((byte) 2);
                                if ((miningStage <= 0 || Assets2.getInstance().slots[miningStage] == null) && resetWait() != 0 && hasLabel != 0) {
                                    hasLabel = 0;
                                }
                                resetCounters();
                                GameCanvas.clearInput();
                            }
                        } else {
                            stepTowards((byte) 1);
                            if ((miningStage <= 0 || Assets2.getInstance().slots[miningStage] == null) && resetWait() != 0 && hasLabel != 0) {
                                hasLabel = 0;
                            }
                            resetCounters();
                            GameCanvas.clearInput();
                        }
                    } else {
                        stepTowards((byte) 0);
                        if ((miningStage <= 0 || Assets2.getInstance().slots[miningStage] == null) && resetWait() != 0 && hasLabel != 0) {
                            hasLabel = 0;
                        }
                        resetCounters();
                        GameCanvas.clearInput();
                    }
                    break;
                // States 7 to 9 only let a direction key through while a repeat cast is running;
                // resetCounters runs first, so the castSkill check at the end of this block does
                // not fire on that frame.
                case 7:
                case 8:
                case 9:
                    if (Hud.loadingDone && chargeCount > 10) {
                        if (!GameContext.isKeyHeld(GameContext.keyValues[2] | GameContext.keyValues[27])) {
                            if (!GameContext.isKeyHeld(GameContext.keyValues[3] | GameContext.keyValues[28])) {
                                if (!GameContext.isKeyHeld(GameContext.keyValues[0] | GameContext.keyValues[25])) {
                                    if (GameContext.isKeyHeld(GameContext.keyValues[1] | GameContext.keyValues[26])) {
                                        resetCounters();
                                        if (direction == 3) {
                                            setState((byte) 1);
                                            stepTowards((byte) 3);
                                        } else {
                                            setDirection((byte) 3);
                                        }

                                        GameCanvas.clearInput();
                                    }
                                } else {
                                    resetCounters();
                                    if (direction == 2) {
                                        setState((byte) 1);
                                        stepTowards((byte) 2);
                                    } else {
                                        setDirection((byte) 2);
                                    }

                                    GameCanvas.clearInput();
                                }
                            } else {
                                resetCounters();
                                if (direction == 1) {
                                    setState((byte) 1);
                                    stepTowards(direction);
                                } else {
                                    setDirection((byte) 1);
                                }

                                GameCanvas.clearInput();
                            }
                        } else {
                            resetCounters();
                            if (direction == 0) {
                                setState((byte) 1);
                                stepTowards(direction);
                            } else {
                                setDirection((byte) 0);
                            }

                            GameCanvas.clearInput();
                        }
                    }
                    break;
                // In auto-walk state 103 any direction key cancels back to state 0; otherwise
                // queued pendingSkills are dropped and walkToTarget takes the next step.
                case 103:
                    if (GameContext.isKeyHeld(GameContext.keyValues[3] | GameContext.keyValues[28] | GameContext.keyValues[2] | GameContext.keyValues[27] | GameContext.keyValues[0] | GameContext.keyValues[25] | GameContext.keyValues[1] | GameContext.keyValues[26])) {
                        setState((byte) 0);
                        resetCounters();
                        GameCanvas.clearInput();
                    } else {
                        if (getInstance().pendingSkills != null && getInstance().pendingSkills.size() > 0) {
                            getInstance().pendingSkills.removeAllElements();
                        }
                        walkToTarget();
                    }
                    break;
                // States 104 and 105 behave alike: keep walking with no direction key held, else
                // cancel to state 0; pendingSkills is left alone here.
                case 104:
                    if (!GameContext.isKeyHeld(GameContext.keyValues[3] | GameContext.keyValues[28]) && !GameContext.isKeyHeld(GameContext.keyValues[2] | GameContext.keyValues[27]) && !GameContext.isKeyHeld(GameContext.keyValues[0] | GameContext.keyValues[25]) && !GameContext.isKeyHeld(GameContext.keyValues[1] | GameContext.keyValues[26])) {
                        walkToTarget();
                    } else {
                        setState((byte) 0);
                        resetCounters();
                        GameCanvas.clearInput();
                    }
                    break;
                case 105:
                    if (!GameContext.isKeyHeld(GameContext.keyValues[3] | GameContext.keyValues[28]) && !GameContext.isKeyHeld(GameContext.keyValues[2] | GameContext.keyValues[27]) && !GameContext.isKeyHeld(GameContext.keyValues[0] | GameContext.keyValues[25]) && !GameContext.isKeyHeld(GameContext.keyValues[1] | GameContext.keyValues[26])) {
                        walkToTarget();
                    } else {
                        setState((byte) 0);
                        resetCounters();
                        GameCanvas.clearInput();
                    }
                    break;
                // State 106 walks toward a tile and, once walkToTarget leaves state 0, interacts
                // with what stands there.
                case 106:
                    if (!GameContext.isKeyHeld(GameContext.keyValues[3] | GameContext.keyValues[28] | GameContext.keyValues[2] | GameContext.keyValues[27] | GameContext.keyValues[0] | GameContext.keyValues[25] | GameContext.keyValues[1] | GameContext.keyValues[26])) {
                        walkToTarget();
                        if (getState() == 0) {
                            // On arrival, pick the actor of group 3 standing on the player's tile
                            Actor2 self = this;
                            for (int i = EntityManager.getInstance().actorsSnapshot.length - 1; i >= 0; i--) {
                                if (EntityManager.getInstance().actorsSnapshot[i].tileX == self.tileX && EntityManager.getInstance().actorsSnapshot[i].tileY == self.tileY && EntityManager.getInstance().actorsSnapshot[i].group == 3) {
                                    EntityManager.getInstance().menuTarget = EntityManager.getInstance().actorsSnapshot[i];
                                    break;
                                }
                            }
                            // If no group 3 actor shares the tile, menuTarget keeps its earlier
                            // value, and the packet is still sent when that earlier target is
                            // group 3.
                            if (EntityManager.getInstance().menuTarget != null && EntityManager.getInstance().menuTarget.group == 3) {
                                PacketWriter packet;
                                (packet = new PacketWriter(1048577)).writeLong(EntityManager.getInstance().menuTarget.getTag());
                                NetworkClient.getInstance().queueMessage(packet);
                                GameContext.waitingReply = true;
                            }
                        }
                    } else {
                        setState((byte) 0);
                        if (getInstance().pendingSkills != null && getInstance().pendingSkills.size() > 0) {
                            getInstance().pendingSkills.removeAllElements();
                        }

                        resetCounters();
                        GameCanvas.clearInput();
                    }
                    break;
                default:
                    break;
            }

            // Repeat actions run once per frame while their counter is above 10, using the slot
            // ids from this frame's quick-slot press, or 0 when there was none.
            if (Hud.loadingDone) {
                if (chargeCount > 10) {
                    castSkill(slotSkillId);
                }

                if (rageCount > 10) {
                    useSlot(slotSkillId, slotItemId);
                }
            }
        }

        // The inherited update runs after all input handling; the tile coordinates are then
        // recomputed from the pixel position it leaves behind.
        super.update();
        this.tileX = TileMap2D.getInstance().pixelToTileX(pixelX);
        this.tileY = TileMap2D.getInstance().pixelToTileY(pixelY);
        // A move command goes out when the state crosses between the moving set (state 1 or 100
        // and above) and all other states. Example: 0 to 103 sends, 103 to 0 sends, 103 to 105
        // does not.
        if (state != priority) {
            if (priority != 1 && priority < 100 && (state == 1 || state >= 100)) {
                Utils.printLineDebug("发送移动命令理由：由站变走，old:" + priority + ";new:" + state);
                sendMoveCmd();
            } else {
                if (priority == 1 || priority >= 100) {
                    if (state != 1 && state < 100) {
                        Utils.printLineDebug("发送移动命令理由：由走变站，old:" + priority + ";new:" + state);
                        sendMoveCmd();
                    }
                }
            }
        }

        // A facing change also sends, but only when the position moved since lastPixelX and
        // lastPixelY; turning on the spot sends nothing.
        if (direction != modeFlag && (lastPixelX != pixelX || lastPixelY != pixelY)) {
            Utils.printLineDebug("发送移动命令理由：新老方向不相同且坐标不同，old:" + modeFlag + ";new:" + direction);
            sendMoveCmd();
        }

        // Counts down every pathGrid cooldown by this frame's time. A counter can end a frame
        // below zero, for example 30 minus a delta of 50 gives -20, and the next frame sets it to
        // 0.
        for (int i = 0; i < pathGrid.itemIds.length; ++i) {
            for (int j = 0; j < pathGrid.itemIds[i].length; ++j) {
                if (pathGrid.cooldownElapsed[i][j] > 0) {
                    pathGrid.cooldownElapsed[i][j] -= GameContext.frameDelta;
                } else {
                    pathGrid.cooldownElapsed[i][j] = 0;
                }
            }
        }

        // The last row of Hud.markerPositions holds the final marker as x then y; standing on that
        // tile clears all marker data and resets its phase.
        if (Hud.markersVisible) {
            if (tileX == Hud.markerPositions[Hud.markerPositions.length - 1][0] && tileY == Hud.markerPositions[Hud.markerPositions.length - 1][1]) {
                Hud.markersVisible = false;
                Hud.markerPositions = null;
                Hud.markerTypes = null;
                Hud.markerPhase = 0;
            }
        }

    }

    // True when the other actor is closer than 70 pixels
    public final boolean isNear(Actor2 c) {
        // Comparing squared distance with 70 squared, 4900, avoids a square root; an actor exactly
        // 70 pixels away is not near.
        return (pixelX - c.pixelX) * (pixelX - c.pixelX) + (pixelY - c.pixelY) * (pixelY - c.pixelY) < 4900;
    }

    /**
     * Turns to dir, moves the pixel position by one move step, and lets stepForward accept or
     * refuse the move. When refused it tries a one-step slide sideways, which leaves the player
     * facing the slide direction. Returns only whether the first step succeeded.
     */
    private boolean stepTowards(byte dir) {
        if (getDirection() != dir) {
            setDirection(dir);
        }

        // Tests the tile the player stands on, not the one ahead; the tile ahead is left to
        // stepForward.
        if (!TileMap2D.getInstance().isWalkable(this.tileY, this.tileX)) {
            return false;
        }

        // Directions 0 and 1 move along x, 2 and 3 along y, with 0 and 2 toward smaller
        // coordinates.
        switch (getDirection()) {
            case 0:
                pixelX -= getMoveStep();
                break;
            case 1:
                pixelX += getMoveStep();
                break;
            case 2:
                pixelY -= getMoveStep();
                break;
            case 3:
                pixelY += getMoveStep();
        }

        boolean moved;
        // The offset within the 16-pixel tile picks the slide side. Example: moving along x with
        // pixelY 37 gives 37 % 16 = 5, in the upper half, so it slides toward smaller y if both
        // the diagonal tile ahead and the tile beside it are walkable.
        if (!(moved = stepForward())) {
            // Blocked: slide sideways around the corner if the neighbouring tiles are free
            PlayerCharacter player = this;
            switch (getDirection()) {
                case 0:
                    if (player.pixelY % 16 <= 8) {
                        if (TileMap2D.getInstance().isWalkable((short)(player.tileY - 1), (short)(player.tileX - 1)) && TileMap2D.getInstance().isWalkable((short)(player.tileY - 1), player.tileX)) {
                            player.stepTowards((byte) 2);
                        }
                    } else if (TileMap2D.getInstance().isWalkable((short)(player.tileY + 1), (short)(player.tileX - 1)) && TileMap2D.getInstance().isWalkable((short)(player.tileY + 1), player.tileX)) {
                        player.stepTowards((byte) 3);
                    }
                    break;
                case 1:
                    if (player.pixelY % 16 <= 8) {
                        if (TileMap2D.getInstance().isWalkable((short)(player.tileY - 1), (short)(player.tileX + 1)) && TileMap2D.getInstance().isWalkable((short)(player.tileY - 1), player.tileX)) {
                            player.stepTowards((byte) 2);
                        }
                    } else if (TileMap2D.getInstance().isWalkable((short)(player.tileY + 1), (short)(player.tileX + 1)) && TileMap2D.getInstance().isWalkable((short)(player.tileY + 1), player.tileX)) {
                        player.stepTowards((byte) 3);
                    }
                    break;
                case 2:
                    if (player.pixelX % 16 <= 8) {
                        if (TileMap2D.getInstance().isWalkable((short)(player.tileY - 1), (short)(player.tileX - 1)) && TileMap2D.getInstance().isWalkable(player.tileY, (short)(player.tileX - 1))) {
                            player.stepTowards((byte) 0);
                        }
                    } else if (TileMap2D.getInstance().isWalkable((short)(player.tileY - 1), (short)(player.tileX + 1)) && TileMap2D.getInstance().isWalkable(player.tileY, (short)(player.tileX + 1))) {
                        player.stepTowards((byte) 1);
                    }
                    break;
                case 3:
                    if (player.pixelX % 16 <= 8) {
                        if (TileMap2D.getInstance().isWalkable((short)(player.tileY + 1), (short)(player.tileX - 1)) && TileMap2D.getInstance().isWalkable(player.tileY, (short)(player.tileX - 1))) {
                            player.stepTowards((byte) 0);
                        }
                    } else if (TileMap2D.getInstance().isWalkable((short)(player.tileY + 1), (short)(player.tileX + 1)) && TileMap2D.getInstance().isWalkable(player.tileY, (short)(player.tileX + 1))) {
                        player.stepTowards((byte) 1);
                    }
            }
        }

        // A successful slide does not change this result; callers only learn whether the step in
        // the requested direction worked.
        return moved;
    }

    /**
     * Follows the path one step when followPath returns true, then triggers useSlot so the auto
     * slot keeps firing while walking.
     */
    private final void walkToTarget() {
        if (followPath()) {
            stepTowards(getDirection());
        }

        // Tile coordinates are taken again from the pixel position, since stepTowards may have
        // moved the player.
        short tileY = TileMap2D.getInstance().pixelToTileY(pixelY);
        short tileX = TileMap2D.getInstance().pixelToTileX(pixelX);
        useSlot(tileY, tileX);
    }

    /**
     * Checks run in a fixed order and the first failing check decides the message. It only checks
     * the skill's cost against mp; payCost subtracts it. A skill with no entry in skillCooldowns counts as
     * last cast at time 0, so it is off cooldown.
     */
    public final boolean canUseSkill(short skillId) {
        Utils.printLineDebug("*** 判断技能" + skillId + "是否可用？ ***");
        // A skill that ColorRect reports as available but with a nonzero kind is refused.
        if (ColorRect.isAvailable(skillId) && ColorRect.getKind(skillId) != 0) {
            Utils.printLineDebug("*** 不可释放此技能" + skillId + "，此技能还没有学习，不能释放！");
            return false;
        } else if (skillId >= 605 && skillId <= 609 && isVisible() && job == 6) {
            Hud.sendChat("[提示]此技能需要潜行状态才能释放！");
            Utils.printLineDebug("*** 不可释放此技能" + skillId + "，此技能需要潜行状态！");
            return false;
        } else if (lastDir == 0 && !ColorRect.isFirstTier(skillId)) {
            Utils.printLineDebug("*** 不可释放此技能" + skillId + "，没有佩戴武器或耐久为0！");
            Hud.sendChat("[提示]没有配武器或耐久为0，不能释放此技能！");
            return false;
        } else {
            byte weaponType = refreshMotion();
            // Slot 0 and slots 11, 12 and 13 accept any weapon type; any other slot must equal the
            // type from refreshMotion.
            if (ColorRect.getSlot(skillId) != 0 && weaponType != ColorRect.getSlot(skillId) && ColorRect.getSlot(skillId) != 11 && ColorRect.getSlot(skillId) != 12 && ColorRect.getSlot(skillId) != 13) {
                Draw.printLineDebug("*** 不可释放此技能" + skillId + "，武器不匹配！" + weaponType + "!=" + ColorRect.getSlot(skillId) + "***");
                Hud.sendChat("[提示]职业武器不匹配，不能释放此技能！");
                return false;
            } else {
                long lastCast;
                lastCast = 0L;
                // Hashtable compares keys with equals, so a new Short with the same value finds
                // the entry stored at cast time.
                if (skillCooldowns.get(new Short(skillId)) != null) {
                    lastCast = (Long) skillCooldowns.get(new Short(skillId));
                }

                // Example: last cast at 10000 ms, now 10500 ms and a duration of 1000 ms gives 500
                // < 1000, so the skill is still cooling down.
                if (System.currentTimeMillis() - lastCast < ColorRect.getDurationMs(skillId)) {
                    Utils.printLineDebug("*** 不可释放此技能" + skillId + "，还在CD中！***");
                    return false;
                } else {
                    byte requiredState;
                    // A required state of 0 accepts states 0, 1 and 6; 4 accepts 4 or 5; any other
                    // value needs an exact match with the current state.
                    if ((requiredState = (byte) ColorRect.getMoveSpeed(skillId)) == 0 && (state == 0 || state == 1 || state == 6)
                            || requiredState == state || requiredState == 4 && (state == 4 || state == 5)) {
                        // Group 0 skills cost a flat getRadius amount of mp; other groups cost
                        // that many percent of maxMp, rounded down. Example: 20 percent of 350 is
                        // 7000 / 100 = 70.
                        if (ColorRect.getGroup(skillId) == 0) {
                            if (mp - ColorRect.getRadius(skillId) < 0) {
                                Utils.printLineDebug("*** 不可释放此技能" + skillId + "，mp不足！***");
                                Hud.sendChat("[提示]灵力不足，不能释放此技能！");
                                return false;
                            }
                        } else {
                            if (mp - ColorRect.getRadius(skillId) * maxMp / 100 < 0) {
                                Utils.printLineDebug("*** 不可释放此技能" + skillId + "，mp%不足！***");
                                Hud.sendChat("[提示]灵力不足，不能释放此技能！");
                                return false;
                            }
                        }

                        Utils.printLineDebug("*** 判断技能" + skillId + "可以使用 ***");
                        return true;
                    } else {
                        Utils.printLineDebug("*** 主角处于不可释放技能" + skillId + "的状态" + state + "中！***");
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Runs the same mp test as canUseSkill and, only when it passes, subtracts the cost; a failure
     * leaves mp unchanged.
     */
    public final boolean payCost(short skillId) {
            if (ColorRect.getGroup(skillId) == 0) {
                if (mp - ColorRect.getRadius(skillId) < 0) {
                    Utils.printLineDebug("*** 不可释放此技能" + skillId + "，mp不足！***");
                    Hud.sendChat("[提示]灵力不足，不能释放此技能！");
                    return false;
                }

                mp -= ColorRect.getRadius(skillId);
            } else {
                if (mp - ColorRect.getRadius(skillId) * maxMp / 100 < 0) {
                    Utils.printLineDebug("*** 不可释放此技能" + skillId + "，mp%不足！***");
                    Hud.sendChat("[提示]灵力不足，不能释放此技能！");
                    return false;
                }

                mp -= ColorRect.getRadius(skillId) * maxMp / 100;
            }

            return true;
    }

    /**
     * Returns 0 when the skill fired or a chant began, 1 when blocked for now (frozen, busy state,
     * shared cooldown) and 2 when refused. useSlot advances its selection on 0 or 2, so only 1
     * keeps the same entry for the next try.
     */
    private byte useSkill(short skillId) {
        Utils.printLineDebug("------------  按键开始,初始技能号：" + skillId + "------------");
        String bloodStatus = null;
        if (skillId < 0) {
            Utils.printLineDebug("不可释放此技能,技能id<0" + skillId + "！");
            return 2;
        } else if (frozen) {
            Utils.printLineDebug("不可释放此技能" + skillId + "，玩家已经棍了！");
            return 1;
        } else if (getState() == 6 || getState() == 7 || getState() == 8 || getState() == 9 || getState() == 10 || getState() == 11 || getState() == 12 || getState() == 13) {
            Utils.printLineDebug("不可释放此技能" + skillId + "，玩家还处于" + getState() + "状态中！");
            return 1;
        } else if (System.currentTimeMillis() - lastSkillTime < ColorRect.getPower(skillId)) {
            Utils.printLineDebug("不可释放此技能" + skillId + "，还在公共CD中！");
            return 1;
        } else if (!canMove && ColorRect.isFirstTier(skillId)) {
            Utils.printLineDebug("不可释放此技能" + skillId + "，因为有buff，不能平砍系");
            return 2;
        } else if (!canAttack && !ColorRect.isFirstTier(skillId)) {
            Utils.printLineDebug("不可释放此技能" + skillId + "，因为有buff，不能释放技能");
            return 2;
        } else {
            // When ColorRect reports the requested id as available, it is replaced by a basic
            // attack for the current weapon type: types 1 to 6 map to 1, 4, 7, 10, 13 and 16, plus
            // the 0 to 2 cycle. Example: type 3 with cycle 2 gives 9. Type 0, an unknown type or
            // an empty skillGrid[0][4] gives 0, and the cycle is not added.
            if (ColorRect.isAvailable(skillId)) {
                int yDelta = 0;
                // Advances the shared cycle even when the result ends up unused.
                byte cycle = nextCycle();
                if (skillGrid.itemIds[0][4] != -1) {
                    switch (refreshMotion()) {
                        case 0:
                            skillId = 0;
                            break;
                        case 1:
                            skillId = 1;
                            break;
                        case 2:
                            skillId = 4;
                            break;
                        case 3:
                            skillId = 7;
                            break;
                        case 4:
                            skillId = 10;
                            break;
                        case 5:
                            skillId = 13;
                            break;
                        case 6:
                            skillId = 16;
                            break;
                        default:
                            skillId = 0;
                    }
                } else {
                    skillId = 0;
                }

                if (skillId != 0) {
                    skillId += (short) cycle;
                }

                // The letters f, y and d in the collision result pick a follow-up id, tested in
                // order: speed and range on f, cost and delay on y, reload and hit box on d. The
                // first positive id that passes canUseSkill replaces the attack; an empty result
                // keeps it.
                bloodStatus = ColorRect.collectHitMarks(skillId, this);
                Utils.printLineDebug("初次碰撞检测结果:" + bloodStatus);
                if (!bloodStatus.equals("")) {
                    if (ColorRect.getSpeed(skillId) > 0 && bloodStatus.indexOf("f") >= 0 && canUseSkill(ColorRect.getSpeed(skillId))) {
                        skillId = ColorRect.getSpeed(skillId);
                    } else if (ColorRect.getRange(skillId) > 0 && bloodStatus.indexOf("f") >= 0 && canUseSkill(ColorRect.getRange(skillId))) {
                        skillId = ColorRect.getRange(skillId);
                    } else if (ColorRect.getCost(skillId) > 0 && bloodStatus.indexOf("y") >= 0 && canUseSkill(ColorRect.getCost(skillId))) {
                        skillId = ColorRect.getCost(skillId);
                    } else if (ColorRect.getDelay(skillId) > 0 && bloodStatus.indexOf("y") >= 0 && canUseSkill(ColorRect.getDelay(skillId))) {
                        skillId = ColorRect.getDelay(skillId);
                    } else if (ColorRect.getReload(skillId) > 0 && bloodStatus.indexOf("d") >= 0 && canUseSkill(ColorRect.getReload(skillId))) {
                        skillId = ColorRect.getReload(skillId);
                    } else if (ColorRect.getHitBox(skillId) > 0 && bloodStatus.indexOf("d") >= 0 && canUseSkill(ColorRect.getHitBox(skillId))) {
                        skillId = ColorRect.getHitBox(skillId);
                    }
                }
            }

            Utils.printLineDebug("最终释放技能id:" + skillId);
            // The final id is checked again, since substitution may have changed it.
            if (!canUseSkill(skillId)) {
                return 2;
            } else {
                short chantTime;
                // A lifetime of 0 means an instant skill: pay, record cooldowns, switch to the
                // skill's state, send the cast packet, spawn effects and apply the hit.
                if ((chantTime = ColorRect.getLifetime(skillId)) == 0) {
                    if (!payCost(skillId)) {
                        return 2;
                    }

                    Utils.printLineDebug("最终技能id:" + skillId + "可以使用！skillCanUse=true");
                    // Cooldown times are recorded only on this instant path; a skill that starts a
                    // chant gets no entry here.
                    skillCooldowns.put(new Short(skillId), new Long(System.currentTimeMillis()));
                    lastSkillTime = System.currentTimeMillis();
                    setState(ColorRect.getPriority(skillId));
                    PacketWriter packet;
                    (packet = new PacketWriter(2359297)).writeShort(skillId);
                    // Position is sent at 1.5 times the pixel value, rounded down; pixel 101
                    // becomes 303 >> 1 = 151.
                    packet.writeShort((short) (pixelX * 3 >> 1));
                    packet.writeShort((short) (pixelY * 3 >> 1));
                    packet.writeByte(getDirection());
                    NetworkClient.getInstance().queueMessage(packet);
                    if (ColorRect.getTier(skillId) > 0) {
                        EffectManager.getInstance().addEffect(skillId, ColorRect.getTier(skillId), pixelX, pixelY, getDirection(), this, false, ColorRect.getFlags(skillId));
                    }

                    if (ColorRect.getAttackType(skillId) > 0) {
                        EffectManager.getInstance().addEffect(skillId, ColorRect.getAttackType(skillId), pixelX, pixelY, getDirection(), this, true, ColorRect.getFlags(skillId));
                    }

                    ColorRect.applyHit(skillId, this);
                } else {
                    Utils.printLineDebug("最终技能id（吟唱）:" + skillId + "可以使用！skillCanUse=true");
                    beginWait((byte) 0, skillId, ColorRect.getLifetime(skillId));
                    byte castType;
                    if ((castType = ColorRect.getTargetType(skillId)) == 3) {
                        TileMap2D.getInstance().blackoutTimer = 1;
                    }
                }

                Utils.printLineDebug("------------  按键结束,最终技能号：" + skillId + "------------");
                return 0;
            }
        }
    }

    /**
     * Returns 0 once the packet is queued, 1 while frozen and 2 for a negative id. Unlike the
     * skill packet, the position goes out in raw pixels, and no cooldown is checked.
     */
    private byte useItem(int itemId) {
        if (itemId < 0) {
            Utils.printLineDebug("不可释放此物品,物品id<0" + itemId + "！");
            return 2;
        } else if (frozen) {
            Utils.printLineDebug("不可释放此物品" + itemId + "，玩家已经棍了！");
            return 1;
        } else {
            PacketWriter packet;
            (packet = new PacketWriter(262163)).writeInt(itemId);
            packet.writeShort(pixelX);
            packet.writeShort(pixelY);
            packet.writeByte(getDirection());
            NetworkClient.getInstance().queueMessage(packet);
            return 0;
        }
    }

    /**
     * With nothing selected (menuTarget is the player) it selects the nearest group 3 actor within
     * 70 pixels, if there is one. Otherwise it acts on the current target: group 2 opens the menu
     * when the sub-state is 0, and group 3 gets an interaction packet. It returns menuTarget,
     * which stays the player when nothing was found.
     */
    private final Actor2 selectNearestTarget() {
        Actor2 current;
        if ((current = EntityManager.getInstance().menuTarget) == this) {
            PlayerCharacter self = this;
            Actor2 nearest = null;
            Actor2[] actors = ActorManager.getInstance().actorsSnapshot;

            // Larger than any squared distance that passes isNear, so the first near actor always
            // replaces it; the strict < keeps the first one found on ties, scanning from the end.
            int minDist = 9999999;

            int dist;
            for (int i = actors.length - 1; i >= 0; i--) {
                if (actors[i].group == 3 && self.isNear(actors[i])
                        && (dist = (actors[i].getPixelX() - self.getPixelX()) * (actors[i].getPixelX() - self.getPixelX()) + (actors[i].getPixelY() - self.getPixelY()) * (actors[i].getPixelY() - self.getPixelY())) < minDist) {
                    minDist = dist;
                    nearest = actors[i];
                }
            }
            if (nearest != null) {
                EntityManager.getInstance().menuTarget = nearest;
            }
            return EntityManager.getInstance().menuTarget;
        } else {
            switch (current.group) {
                case 2:
                    if (GameContext.getSubState() == 0) {
                        GameContext.waitingReply = true;
                        EntityManager.getInstance().openMenu();
                        GameContext.setSubState((byte) 3);
                        GameContext.waitingReply = false;
                    }

                    Utils.printLineDebug("选中了其他玩家：" + current.tag);
                    break;
                case 3:
                    PacketWriter packet;
                    (packet = new PacketWriter(1048577)).writeLong(EntityManager.getInstance().menuTarget.getTag());
                    NetworkClient.getInstance().queueMessage(packet);
                    GameContext.waitingReply = true;
                    break;
                default:
                    break;
            }

            return EntityManager.getInstance().menuTarget;
        }
    }
    /**
     * Starts at 0, so the first nextCycle call returns 1, giving 1, 2, 0, 1 and so on.
     */
    private static byte cycleIndex = 0;

    // Cycles 0, 1, 2 to vary the basic attack
    public static byte nextCycle() {
        if (++cycleIndex > 2) {
            cycleIndex = 0;
        }

        return cycleIndex;
    }

    /**
     * Runs the same pipeline as useSkill but always starts from skill 0 and returns nothing. When
     * the collision check finds nothing, it tries to select a target first, and stops if a target
     * other than the player comes back.
     */
    private void castSkill(short requestedSkillId) {
        short skillId = 0;
        Utils.printLineDebug("------------  按键开始,初始技能号：" + 0 + "------------");
        String bloodStatus = "";
        if (frozen) {
            Utils.printLineDebug("不可释放此技能" + 0 + "，玩家已经棍了！");
        } else if (getState() == 6 || getState() == 7 || getState() == 8 || getState() == 9 || getState() == 10 || getState() == 11 || getState() == 12 || getState() == 13) {
            Utils.printLineDebug("不可释放此技能" + 0 + "，玩家还处于" + getState() + "状态中！");
        } else if (System.currentTimeMillis() - lastSkillTime < ColorRect.getPower((short) 0)) {
            Utils.printLineDebug("不可释放此技能" + 0 + "，还在公共CD中！");
        } else if (!canMove && ColorRect.isFirstTier((short) 0)) {
            Utils.printLineDebug("不可释放此技能" + 0 + "，因为有buff，不能平砍");
        } else if (!canAttack && !ColorRect.isFirstTier((short) 0)) {
            Utils.printLineDebug("不可释放此技能" + 0 + "，因为有buff，不能释放技能");
        } else {
            if (ColorRect.isAvailable((short) 0)) {
                int yDelta = 0;
                byte cycle = nextCycle();
                if (skillGrid.itemIds[0][4] != -1) {
                    switch (refreshMotion()) {
                        case 0:
                        	skillId = 0;
                            break;
                        case 1:
                        	skillId = 1;
                            break;
                        case 2:
                        	skillId = 4;
                            break;
                        case 3:
                        	skillId = 7;
                            break;
                        case 4:
                        	skillId = 10;
                            break;
                        case 5:
                        	skillId = 13;
                            break;
                        case 6:
                        	skillId = 16;
                            break;
                        default:
                        	skillId = 0;
                    }
                } else {
                	skillId = 0;
                }

                if (skillId != 0) {
                	skillId += (short) cycle;
                }

                bloodStatus = ColorRect.collectHitMarks(skillId, this);
                Utils.printLineDebug("初次碰撞检测结果:" + bloodStatus);
                if (!bloodStatus.equals("")) {
                    if (ColorRect.getSpeed(skillId) > 0 && bloodStatus.indexOf("f") >= 0 && canUseSkill(ColorRect.getSpeed(skillId))) {
                    	skillId = ColorRect.getSpeed(skillId);
                    } else if (ColorRect.getRange(skillId) > 0 && bloodStatus.indexOf("f") >= 0 && canUseSkill(ColorRect.getRange(skillId))) {
                    	skillId = ColorRect.getRange(skillId);
                    } else if (ColorRect.getCost(skillId) > 0 && bloodStatus.indexOf("y") >= 0 && canUseSkill(ColorRect.getCost(skillId))) {
                    	skillId = ColorRect.getCost(skillId);
                    } else if (ColorRect.getDelay(skillId) > 0 && bloodStatus.indexOf("y") >= 0 && canUseSkill(ColorRect.getDelay(skillId))) {
                    	skillId = ColorRect.getDelay(skillId);
                    } else if (ColorRect.getReload(skillId) > 0 && bloodStatus.indexOf("d") >= 0 && canUseSkill(ColorRect.getReload(skillId))) {
                    	skillId = ColorRect.getReload(skillId);
                    } else if (ColorRect.getHitBox(skillId) > 0 && bloodStatus.indexOf("d") >= 0 && canUseSkill(ColorRect.getHitBox(skillId))) {
                    	skillId = ColorRect.getHitBox(skillId);
                    }
                }
            }

            // Nothing hit: pick a target first
            if (bloodStatus.equals("")) {
                // During a repeat cast a new target also ends the repeat through resetCounters;
                // only when no target is found does the cast go on.
                if (Hud.loadingDone && chargeCount > 10) {
                    if (selectNearestTarget() != this) {
                        resetCounters();
                        return;
                    }
                } else if (selectNearestTarget() != this) {
                    return;
                }
            }

            Utils.printLineDebug("最终释放技能id:" + skillId);
            if (!canUseSkill(skillId)) {
                return;
            } else {
                short chantTime;
                if ((chantTime = ColorRect.getLifetime(skillId)) == 0) {
                    if (!payCost(skillId)) {
                        return;
                    }

                    Utils.printLineDebug("最终技能id:" + skillId + "可以使用！skillCanUse=true");
                    skillCooldowns.put(new Short(skillId), new Long(System.currentTimeMillis()));
                    lastSkillTime = System.currentTimeMillis();
                    setState(ColorRect.getPriority(skillId));
                    PacketWriter packet;
                    (packet = new PacketWriter(2359297)).writeShort(skillId);
                    packet.writeShort((short) (pixelX * 3 >> 1));
                    packet.writeShort((short) (pixelY * 3 >> 1));
                    packet.writeByte(getDirection());
                    NetworkClient.getInstance().queueMessage(packet);
                    if (ColorRect.getTier(skillId) > 0) {
                        EffectManager.getInstance().addEffect(skillId, ColorRect.getTier(skillId), pixelX, pixelY, getDirection(), this, false, ColorRect.getFlags(skillId));
                    }

                    if (ColorRect.getAttackType(skillId) > 0) {
                        EffectManager.getInstance().addEffect(skillId, ColorRect.getAttackType(skillId), pixelX, pixelY, getDirection(), this, true, ColorRect.getFlags(skillId));
                    }

                    ColorRect.applyHit(skillId, this);
                } else {
                    Utils.printLineDebug("最终技能id(吟唱):" + skillId + "可以使用！skillCanUse=true");
                    beginWait((byte) 0, skillId, ColorRect.getLifetime(skillId));
                    byte castType;
                    if ((castType = ColorRect.getTargetType(skillId)) == 3) {
                        TileMap2D.getInstance().blackoutTimer = 1;
                    }
                }

                Utils.printLineDebug("------------  按键结束,最终技能号：" + skillId + "------------");
            }
        }

    }

    /**
     * Fires the auto slot: panel 8 when Hud.toggleCount is 0, panel 9 otherwise, and only for type
     * 2 panels. The selected entry is a skill for type 0 and an item for type 1, and the selection
     * advances on result 0 or 2, so an entry that is only blocked for now is retried.
     */
    private void useSlot(short tileY, int slotId) {
        SkillSlot slot;
        if (Hud.toggleCount == 0) {
            slot = Hud.panels[8];
        } else {
            slot = Hud.panels[9];
        }

        if (slot.type == 2) {
            if (slot.getSelectedType() == 0) {
                byte result;
                if ((result = useSkill((short) slot.getSelectedId())) == 0 || result == 2) {
                    slot.advanceSelection();
                }
            } else if (slot.getSelectedType() == 1) {
                byte result;
                if ((result = useItem(slot.getSelectedId())) == 0 || result == 2) {
                    slot.advanceSelection();
                }
            }
        }

    }

    /**
     * Stops both repeat actions; the movement and cancel paths call it so a key press ends any
     * repeat that is running.
     */
    public final void resetCounters() {
        this.chargeCount = 0;
        this.rageCount = 0;
    }

    /**
     * Groups 0, 4, 5 and 6 are never selected. Group 2 is selected only with slaughterFlag or when
     * isTeamMember accepts its tag. Actors that are not visible are refused unless they are group
     * 1, and hostile ones are refused. The rest must be within 70 pixels, and on success the actor
     * becomes menuTarget.
     */
    private boolean tryTarget(Actor2 t) {
        if (t.group != 5 && t.group != 4 && t.group != 6 && t.group != 0) {
            if (!GameContext.slaughterFlag && !ActorManager.getInstance().isTeamMember(t.getTag()) && t.group == 2) {
                return false;
            } else if (!t.isVisible() && t.group != 1) {
                return false;
            } else if (isHostileTo(t)) {
                return false;
            } else if (isNear(t)) {
                EntityManager.getInstance().menuTarget = t;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
