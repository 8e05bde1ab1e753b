/*
 * Keeps the client's list of actors and applies server messages to it. It also drives the pop-up
 * menus for players and NPCs, a five-slot team table and an unordered table of id pairs.
 * handlePacket reads each message field by field in wire order, then builds a new Actor2 subclass
 * or finds an existing one by tag through findActor, and writes the decoded values into it.
 * refresh takes a snapshot of the list, makes sure menuTarget points at a usable actor, and calls
 * update on each entry. openMenu builds the player menu; handleMenu later applies input to
 * whichever menu exists and queues the chosen command to NetworkClient.
 */
import java.util.Vector;

public class ActorManager {

	/**
	 * Backing field for getInstance; it stays null until the first call.
	 */
	private static ActorManager instance = null;

	public ActorManager() {
	}

	/**
	 * Creates the shared object on the first call and returns that same object afterwards. The
	 * constructor is public, so objects made with new are separate and share none of this state.
	 */
	public static ActorManager getInstance() {
		if (instance == null) {
			instance = new ActorManager();
		}
		return instance;
	}

	/**
	 * Current actor list. Adding or removing reassigns this reference to whatever
	 * Draw.appendEntity or Draw.removeEntity returns.
	 */
	public Actor2[] actors = new Actor2[0];
	/**
	 * The array the last refresh walked; it is the same reference actors held at that moment.
	 */
	public Actor2[] actorsSnapshot = new Actor2[0];
	/**
	 * Actor that the pop-up menus act on. refresh and removeActor move it to the local player
	 * instead of leaving it on a distant, dead or removed actor.
	 */
	public Actor2 menuTarget = null;

	/**
	 * Tag of the actor last inspected from the player menu.
	 */
	public long lastTargetId;
	public MenuBuilder playerMenu = null;
	public MenuBuilder npcMenu = null;

	public boolean flagged = false;

	/**
	 * Five parallel team arrays: index i in each one describes the same member, and resetTeam and
	 * clearTeamSlot change all seven together.
	 */
	public long[] teamIds = new long[5];
	public String[] teamNames = new String[5];
	public byte[] teamTypes = new byte[5];
	public short[] teamLevels = new short[5];
	public byte[] teamCamps = new byte[5];
	public byte[] teamStates = new byte[5];
	public byte[] teamFlags = new byte[5];
	public String serverText;

	/**
	 * Walks the list from the end, so when two entries share a tag the later one is returned. It
	 * returns null for an empty list or an unknown tag, and the handlers below test for that
	 * before using the result.
	 */
	public final Actor2 findActor(long targetId) {
		for (int i = actors.length - 1; i >= 0; i--) {
			if (actors[i].getTag() == targetId) {
				return actors[i];
			}
		}
		return null;
	}

	/**
	 * Ignores null and appends only when Draw.indexOfEntity returns -1 for this object.
	 */
	private void addActor(Actor2 actor) {
		if (actor == null) {
			return;
		}
		int idx = Draw.indexOfEntity(actors, actor);
		if (idx == -1) {
			actors = Draw.appendEntity(actors, actor);
		}
	}

	/**
	 * Removes the last entry with a matching tag. If the menu was aimed at that actor, the target
	 * moves to the local player first, so the menu does not keep pointing at the removed object.
	 */
	private long removeActor(long targetId) {
		for (int i = actors.length - 1; i >= 0; i--) {
			if (actors[i].getTag() == targetId) {
				if (menuTarget != null && menuTarget.getTag() == targetId) {
					menuTarget = PlayerCharacter.getInstance();
				}
				actors = Draw.removeEntity(actors, i);
				return -1L;
			}
		}
		return -1L;
	}

	/**
	 * Drops every actor and the snapshot; menuTarget becomes null until the next refresh sets it
	 * to the local player.
	 */
	public final void clear() {
		actors = new Actor2[0];
		actorsSnapshot = new Actor2[0];
		menuTarget = null;
	}

	public final void refresh() {
		// The loop below walks this captured reference, so if an update call makes actors point at
		// a new array, this pass still visits exactly the entries it started with.
		Actor2[] cursor = actors;
		actorsSnapshot = cursor;
		int i;
		if (menuTarget != null) {
			// A target that isNear rejects or that is no longer alive is replaced by the local
			// player, as is a null target in the else branch, so menuTarget is non-null after this
			// block.
			if (!PlayerCharacter.getInstance().isNear(menuTarget) || (menuTarget != null && !menuTarget.isAlive())) {
				menuTarget = PlayerCharacter.getInstance();
			}
		} else {
			menuTarget = PlayerCharacter.getInstance();
		}
		for (i = actorsSnapshot.length - 1; i >= 0; i--) {
			actorsSnapshot[i].update();
		}

	}

	public final void handlePacket(int opcode, ByteStream reader) {

		// Each case must read fields in exactly the order the message carries them, because all
		// reads consume the same stream in sequence; one read too many or too few shifts every
		// later field of that message.
		switch (opcode) {

			// Full record of the local player. The values go straight into the PlayerCharacter
			// singleton, which is then tagged, placed and added to the list like any other actor.
			case -2147221503 : {

				// Leading kind byte of the shared record layout; its value is not used in this
				// case.
				reader.readByte();
				long targetId = reader.readLong();
				String name = reader.readUTF2();
				String title = reader.readUTF2();
				byte level = reader.readByte();
				short worldX = reader.readShort();
				short worldY = reader.readShort();
				short map = reader.readShort();
				byte speed = reader.readByte();
				byte action = reader.readByte();

				PlayerCharacter.getInstance().hp = reader.readInt();
				PlayerCharacter.getInstance().maxHp = reader.readInt();
				PlayerCharacter.getInstance().mp = reader.readInt();
				PlayerCharacter.getInstance().maxMp = reader.readInt();

				PlayerCharacter.getInstance().faction = reader.readByte();
				PlayerCharacter.getInstance().sortKey = reader.readLong();

				short offX = reader.readShort();
				short offY = reader.readShort();

				// The offset shorts are scaled by two thirds with integer division: 300 gives 600
				// / 3 = 200, and 301 gives 602 / 3 = 200. The same scaling is used for grid values
				// and effect positions further down.
				PlayerCharacter.getInstance().gridX = (short) ((offX << 1) / 3);
				PlayerCharacter.getInstance().gridY = (short) ((offY << 1) / 3);

				PlayerCharacter.getInstance().setVisible(reader.readBoolean());

				// two longs that are read but not used
				PlayerCharacter.getInstance();
				reader.readLong();
				PlayerCharacter.getInstance();
				reader.readLong();
				PlayerCharacter.getInstance().job = reader.readByte();
				PlayerCharacter.getInstance().gender = reader.readByte();
				PlayerCharacter.getInstance().extraType = reader.readByte();
				PlayerCharacter.getInstance().extraValue = reader.readInt();
				PlayerCharacter.getInstance().extraFlag = reader.readBoolean();
				PlayerCharacter.getInstance().extraLevel = reader.readByte();

				// An hp of zero or below marks the actor frozen, which later forces state 5 in
				// place of the action the server sent.
				if (PlayerCharacter.getInstance().hp > 0) {
					PlayerCharacter.getInstance().frozen = false;
				} else {
					PlayerCharacter.getInstance().frozen = true;
				}

				PlayerCharacter.getInstance().setTag(targetId);
				PlayerCharacter.getInstance().setName(name);
				PlayerCharacter.getInstance().setTitle(title);
				PlayerCharacter.getInstance().level = level;
				PlayerCharacter.getInstance().setLayer(map);
				PlayerCharacter.getInstance().setSpeed(speed);

				// Equipment slot 1 gets EffectLoader's default before position and state are set.
				PlayerCharacter.getInstance().loadEquipment((byte) 1,
						EffectLoader.getInstance().defaultEquip);
				PlayerCharacter.getInstance().setPosition(worldX, worldY);
				PlayerCharacter.getInstance().setFacing((byte) 0);

				if (PlayerCharacter.getInstance().frozen) {
					PlayerCharacter.getInstance().setState((byte) 5);
				} else {
					PlayerCharacter.getInstance().setState(action);
				}

				// The player is the same singleton object every time, so addActor's -1 check
				// decides whether it is appended again on a repeated message.
				addActor(PlayerCharacter.getInstance());

				// paused is also set on the local player by the kind-2 update path when the tag
				// matches.
				PlayerCharacter.getInstance().paused = true;
				Draw.printLineDebug("添加了一个我自己"
						+ PlayerCharacter.getInstance().getTag()
						+ "：，名字："
						+ PlayerCharacter.getInstance().getName()
						+ ",速度:"
						+ PlayerCharacter.getInstance().getMoveStep()
						+ ",职业："
						+ PlayerCharacter.getInstance().job
						+ ",性别："
						+ PlayerCharacter.getInstance().gender
						+ ",camp:"
						+ PlayerCharacter.getInstance().faction
						+ ",campsub:"
						+ PlayerCharacter.getInstance().sortKey);

				break;
			}

			// Creation of any other object. The shared header is read first, then the kind byte
			// picks the class and its trailing fields: 2 builds a ButtonStyle, 3 an Actor, 4 a
			// LabeledUnit, 5 a LabelOverlay and 6 a BlankWidget; any other kind adds nothing.
			case -2147221502 : {
				byte kind = reader.readByte();

				long targetId = reader.readLong();
				String name = reader.readUTF2();
				String title = reader.readUTF2();
				byte level = reader.readByte();
				short worldX = reader.readShort();
				short worldY = reader.readShort();
				short layer = reader.readShort();
				byte speed = reader.readByte();
				byte action = reader.readByte();

				int hp = reader.readInt();
				int maxHp = reader.readInt();
				int mp = reader.readInt();
				int maxMp = reader.readInt();

				byte camp = reader.readByte();
				long campSub = reader.readLong();

				// Same two-thirds scaling as in the local-player case, applied while reading.
				short gridX = (short) ((reader.readShort() << 1) / 3);
				short gridY = (short) ((reader.readShort() << 1) / 3);

				boolean visible = reader.readBoolean();

				switch (kind) {
					case 2 :
						ButtonStyle button = new ButtonStyle();

						// Two longs in the kind-2 trailer are skipped; job, gender and the four
						// extra fields follow in that order.
						reader.readLong();
						reader.readLong();
						button.job = reader.readByte();
						button.gender = reader.readByte();

						button.extraType = reader.readByte();
						button.extraValue = reader.readInt();
						button.extraFlag = reader.readBoolean();
						button.extraLevel = reader.readByte();

						button.hp = hp;
						button.maxHp = maxHp;
						button.mp = mp;
						button.maxMp = maxMp;

						button.faction = camp;
						button.sortKey = campSub;
						button.gridX = gridX;
						button.gridY = gridY;

						if (button.hp > 0) {
							button.frozen = false;
						} else {
							button.frozen = true;
						}

						button.setTag(targetId);

						button.setName(name);

						button.setTitle(title);

						button.level = level;
						button.setPosition(worldX, worldY);
						button.setLayer(layer);
						button.setSpeed(speed);

						button.setVisible(visible);

						button.loadEquipment((byte) 1,
								EffectLoader.getInstance().defaultEquip);

						if (button.frozen) {
							button.setState((byte) 5);
						} else {
							button.setState(action);
						}

						addActor(button);
						Draw.printLineDebug("添加了一个其他玩家" + button.getTag() + "，名字："
								+ name + ",速度:" + speed + ",职业："
								+ button.job + ",性别：" + button.gender
								+ ",camp:" + button.faction + ",campsub:"
								+ button.sortKey);
						break;
					case 3 :
						Actor npcActor = new Actor();
						npcActor.hp = hp;
						npcActor.maxHp = maxHp;
						npcActor.mp = mp;
						npcActor.maxMp = maxMp;

						npcActor.faction = camp;
						npcActor.sortKey = campSub;
						npcActor.gridX = gridX;
						npcActor.gridY = gridY;

						if (npcActor.hp > 0) {
							npcActor.frozen = false;
						} else {
							npcActor.frozen = true;
						}
						// The kind byte is applied before getType is used to index npcAnimations
						// on the next statement.
						npcActor.setKind(reader.readByte());

						npcActor.setParent(EffectLoader.getInstance().npcAnimations[npcActor
								.getType()]);

						npcActor.setTag(targetId);

						npcActor.setName(name);

						npcActor.setTitle(title);

						npcActor.level = level;
						npcActor.setPosition(worldX, worldY);
						npcActor.setLayer(layer);

						npcActor.setSpeed(speed);
						npcActor.setVisible(visible);

						if (npcActor.frozen) {
							npcActor.setState((byte) 5);
						} else {
							// A living Actor always starts in state 0 here; the header's action
							// byte is not used for this kind.
							npcActor.setState((byte) 0);
						}
						addActor(npcActor);
						Draw.printLineDebug("添加了一个npc" + npcActor.getTag() + "，名字："
								+ name + ",速度:" + speed + ",类型：" + npcActor.getType());
						break;
					case 4 :
						LabeledUnit entity = new LabeledUnit();
						entity.hp = hp;
						entity.maxHp = maxHp;
						entity.mp = mp;
						entity.maxMp = maxMp;

						entity.faction = camp;
						entity.sortKey = campSub;
						entity.gridX = gridX;
						entity.gridY = gridY;

						if (entity.hp > 0) {
							entity.frozen = false;
						} else {
							entity.frozen = true;
						}

						// Kind, then grade, are read before getType indexes mobAnimations.
						entity.setKind(reader.readByte());

						entity.grade = reader.readByte();

						entity.setAnimation(EffectLoader.getInstance().mobAnimations[entity
								.getType()]);

						entity.setTag(targetId);

						entity.setName(name);

						entity.setTitle(title);

						entity.level = level;
						entity.setPosition(worldX, worldY);
						entity.setLayer(layer);

						entity.setSpeed(speed);

						entity.setVisible(visible);

						if (entity.frozen) {
							entity.setState((byte) 5);
						} else {
							entity.setState(action);
						}
						addActor(entity);
						Draw.printLineDebug("添加了一个怪物" + entity.getTag() + "，名字："
								+ name + ",速度:" + speed + ",类型："
								+ entity.getType());
						break;

					case 5 :
						LabelOverlay overlay = new LabelOverlay();
						overlay.hp = hp;
						overlay.maxHp = maxHp;
						overlay.mp = mp;
						overlay.maxMp = maxMp;

						overlay.faction = camp;
						overlay.sortKey = campSub;
						overlay.gridX = gridX;
						overlay.gridY = gridY;

						// mode indexes mapSpriteAnimations. A value above 1 ends the handler
						// without adding the object. Overlays are always put on layer 0 with speed
						// 0, whatever the header said.
						overlay.mode = reader.readByte();
						if (overlay.mode > 1) {
							return;
						}

						overlay.setTarget(EffectLoader.getInstance().mapSpriteAnimations[overlay.mode]);

						overlay.setTag(targetId);

						overlay.setName(name);

						overlay.setTitle(title);

						overlay.level = level;
						overlay.setPosition(worldX, worldY);
						overlay.setLayer((short) 0);

						overlay.setSpeed((byte) 0);

						overlay.setVisible(visible);

						overlay.setState((byte) 0);
						addActor(overlay);
						Draw.printLineDebug("添加了一个动画" + overlay.getTag() + "，类型："
								+ overlay.mode);
						break;
					case 6 :
						// BlankWidget gets only the header values and reads no trailer. There is
						// no frozen check, so its state is the sent action even at zero hp.
						Actor2 actor2 = new BlankWidget();
						actor2.hp = hp;
						actor2.maxHp = maxHp;
						actor2.mp = mp;
						actor2.maxMp = maxMp;

						actor2.faction = camp;
						actor2.sortKey = campSub;
						actor2.gridX = gridX;
						actor2.gridY = gridY;

						actor2.setTag(targetId);
						actor2.setName(name);
						actor2.setTitle(title);

						actor2.level = level;
						actor2.setPosition(worldX, worldY);
						actor2.setLayer(layer);
						actor2.setSpeed(speed);
						actor2.setVisible(visible);

						actor2.setState(action);

						addActor(actor2);
						break;
					default :
						break;
				}
				break;
			}

			// Removal by tag; an unknown tag changes nothing.
			case -2147221501 : {

				long idd = reader.readLong();
				Draw.printLineDebug("删除了一个活物： id-" + idd);
				removeActor(idd);
				break;
			}

			// Update of an existing object using the same header layout as creation. When the tag
			// is not found, the kind-specific trailer is left unread. Kind 5 only logs.
			case -2147221500 : {

				byte kind = reader.readByte();

				long targetId = reader.readLong();
				String name = reader.readUTF2();
				String title = reader.readUTF2();
				byte level = reader.readByte();
				short worldX = reader.readShort();
				short worldY = reader.readShort();
				short layer = reader.readShort();
				byte speed = reader.readByte();
				byte action = reader.readByte();

				int hp = reader.readInt();
				int maxHp = reader.readInt();
				int mp = reader.readInt();
				int maxMp = reader.readInt();

				byte camp = reader.readByte();
				long campSub = reader.readLong();

				short gridX = (short) ((reader.readShort() << 1) / 3);
				short gridY = (short) ((reader.readShort() << 1) / 3);

				boolean visible = reader.readBoolean();

				switch (kind) {
					case 2 :

						Actor2 actor3 = findActor(targetId);

						if (actor3 != null) {

							reader.readLong();
							reader.readLong();
							// The kind-2 trailer is written through ButtonStyle casts, so the tag
							// must belong to an object created as a ButtonStyle or a
							// ClassCastException is thrown.
							actor3.job = reader.readByte();
							((ButtonStyle) actor3).gender = reader.readByte();
							((ButtonStyle) actor3).extraType = reader.readByte();
							((ButtonStyle) actor3).extraValue = reader.readInt();
							((ButtonStyle) actor3).extraFlag = reader.readBoolean();
							((ButtonStyle) actor3).extraLevel = reader.readByte();

							actor3.hp = hp;
							actor3.maxHp = maxHp;
							actor3.mp = mp;
							actor3.maxMp = maxMp;

							actor3.faction = camp;
							actor3.sortKey = campSub;
							actor3.gridX = gridX;
							actor3.gridY = gridY;

							if (actor3.hp > 0) {
								actor3.frozen = false;
							} else {
								actor3.frozen = true;
							}
							// lastFrame is zeroed on updates of kinds 2, 3 and 4; the hp handler
							// below sets it again on damage.
							actor3.lastFrame = 0;

							actor3.setTag(targetId);

							actor3.setName(name);

							actor3.setTitle(title);

							actor3.level = level;

							actor3.setLayer(layer);

							actor3.setSpeed(speed);

							actor3.setVisible(visible);

							// Frozen actors are always moved to the sent position and put in state
							// 5.
							if (actor3.frozen) {
								actor3.setPosition(worldX, worldY);
								actor3.setState((byte) 5);
							} else {
								// For the local player, the server position and action are applied
								// only when its current state is outside the listed set, or when
								// GameContext.getState() is 2. For example, in state 101 (set by
								// the path-walk message) or 108 (set by the move message), the
								// client keeps its own position and only logs.
								if (actor3.getTag() == PlayerCharacter.getInstance().getTag()) {

									byte playerState = actor3.getState();
									// own position is kept while in one of these states
									if ((playerState != 1 && playerState != 100
											&& playerState != 101
											&& playerState != 103
											&& playerState != 104
											&& playerState != 105
											&& playerState != 106
											&& playerState != 108)
											|| GameContext.getState() == 2) {
										actor3.setPosition(worldX, worldY);
										actor3.setState(action);
									} else {
										Draw.printLineDebug("更新其他玩家,不更新坐标，因为玩家处于"
												+ playerState
												+ "状态,name-"
												+ name
												+ ",objX:"
												+ worldX
												+ ",objY:"
												+ worldY);
									}

								} else {
									actor3.setPosition(worldX, worldY);

									actor3.setState(action);
								}
							}

							if (actor3.getTag() == PlayerCharacter.getInstance().getTag()) {
								PlayerCharacter.getInstance().paused = true;
							}
							Draw.printLineDebug("更新其他玩家：name-" + name + ",camp:" + camp
									+ ",campsub:" + campSub);
						}

						break;
					case 3 :

						// Kind 3 casts to Actor and reads its kind byte before the shared values
						// are copied in.
						Actor2 act2 = findActor(targetId);
						if (act2 != null) {

							((Actor) act2).setKind(reader.readByte());
							act2.hp = hp;
							act2.maxHp = maxHp;
							act2.mp = mp;
							act2.maxMp = maxMp;

							act2.faction = camp;
							act2.sortKey = campSub;
							act2.gridX = gridX;
							act2.gridY = gridY;

							if (act2.hp > 0) {
								act2.frozen = false;
							} else {
								act2.frozen = true;
							}
							act2.lastFrame = 0;

							act2.setTag(targetId);

							act2.setName(name);

							act2.setTitle(title);

							act2.level = level;

							act2.setPosition(worldX, worldY);

							act2.setLayer(layer);

							act2.setSpeed(speed);

							act2.setVisible(visible);

							if (act2.frozen) {
								act2.setState((byte) 5);
							} else {
								act2.setState(action);
							}
							Draw.printLineDebug("更新npc：name-" + name);
						}
						break;
					case 4 :

						// Kind 4 reads kind and then grade, matching the creation layout.
						Actor2 act23 = findActor(targetId);
						if (act23 != null) {
							((LabeledUnit) act23).setKind(reader.readByte());
							((LabeledUnit) act23).grade = reader.readByte();
							act23.hp = hp;
							act23.maxHp = maxHp;
							act23.mp = mp;
							act23.maxMp = maxMp;

							act23.faction = camp;
							act23.sortKey = campSub;
							act23.gridX = gridX;
							act23.gridY = gridY;

							if (act23.hp > 0) {
								act23.frozen = false;
							} else {
								act23.frozen = true;
							}
							act23.lastFrame = 0;

							act23.setTag(targetId);

							act23.setName(name);

							act23.setTitle(title);

							act23.level = level;

							act23.setPosition(worldX, worldY);

							act23.setLayer(layer);

							act23.setSpeed(speed);

							act23.setVisible(visible);

							if (act23.frozen) {
								act23.setState((byte) 5);
							} else {
								act23.setState(action);
							}
							Draw.printLineDebug("更新怪：name-" + name);
						}
						break;
					// No trailer is read for kind 5.
					case 5 :
						Draw.printLineDebug("更新地图动画：name-" + name);
						break;
					case 6 :

						// Kind 6 has no trailer and no frozen handling, matching its creation
						// case.
						Actor2 act22 = findActor(targetId);
						if (act22 != null) {
							act22.setTag(targetId);
							act22.setName(name);
							act22.setTitle(title);
							act22.level = level;
							act22.setPosition(worldX, worldY);
							act22.setLayer(layer);
							act22.setSpeed(speed);
							act22.setVisible(visible);

							act22.setState(action);

							act22.hp = hp;
							act22.maxHp = maxHp;
							act22.mp = mp;
							act22.maxMp = maxMp;

							act22.faction = camp;
							act22.sortKey = campSub;
							act22.gridX = gridX;
							act22.gridY = gridY;
						}
						break;
					default :
						break;
				}

				break;
			}

			// Appearance change. The found object is cast to ButtonStyle without a group check.
			// Reads in order: two ignored bytes, weapon code, an ignored byte, equipCode, partId,
			// job, gender.
			case -2147221499 : {

				ButtonStyle p = (ButtonStyle) findActor(reader.readLong());
				if (p != null) {
					reader.readByte();
					reader.readByte();
					byte weaponCode = reader.readByte();
					reader.readByte();
					p.equipCode = reader.readByte();
					byte partId = reader.readByte();
					p.job = reader.readByte();
					p.gender = reader.readByte();
					p.setMode(partId);

					// type comes from toLevel(weaponCode); a type of 0 sends the handler to the
					// error log below.
					byte type = ButtonStyle.toLevel(weaponCode);

					int headStyle = 0;
					int bodyStyle = 0;

					// Head and body styles come from job and gender. Jobs 1, 2 and 11 give 1 or 2;
					// jobs 3, 4 and 12 give 3 or 4; jobs 5, 6 and 13 give 5 or 6, with gender 0
					// taking the odd value. Any other job gives 1. For example, job 12 with gender
					// 1 gives head 4 and body 4.
					switch (p.job) {
						case 1 :
						case 2 :
						case 11 :

							if (p.gender == 0) {
								headStyle = 1;
								bodyStyle = 1;
							} else {
								headStyle = 2;
								bodyStyle = 2;
							}
							break;
						case 3 :
						case 4 :
						case 12 :

							if (p.gender == 0) {
								headStyle = 3;
								bodyStyle = 3;
							} else {
								headStyle = 4;
								bodyStyle = 4;
							}
							break;
						case 5 :
						case 6 :
						case 13 :

							if (p.gender == 0) {
								headStyle = 5;
								bodyStyle = 5;
							} else {
								headStyle = 6;
								bodyStyle = 6;
							}
							break;
						default :

							headStyle = 1;
							bodyStyle = 1;
							break;
					}

					Draw.printLineDebug("服务器发过来的换装数据：(" + headStyle + "," + bodyStyle + "," + type
							+ ") 换 " + p.getName());

					// Every job branch sets both styles above zero, so only a zero type fails this
					// check.
					if (headStyle != 0 && bodyStyle != 0 && type != 0) {
						// Nothing to do when head, body and weapon already equal the stored frame,
						// skill and weaponKind.
						if (headStyle == p.frame && bodyStyle == p.skill && type == p.weaponKind) {
							return;
						}

						// sharedCount counts the other actors whose anim is the very object p
						// holds.
						int sharedCount = 0;
						for (short index = 0; index < getInstance().actors.length; index++) {

							if (getInstance().actors[index] != p) {
								if (p.anim == getInstance().actors[index].anim) {
									sharedCount++;
								} else {

									// Only groups 1 and 2 are read as ButtonStyle here. An actor
									// matching all three styles hands its anim to p, which records
									// the triple and stops without loading anything.
									if (getInstance().actors[index].getGroup() == 1
											|| getInstance().actors[index].getGroup() == 2) {
										if (((ButtonStyle) getInstance().actors[index]).frame == headStyle
												&& ((ButtonStyle) getInstance().actors[index]).skill == bodyStyle
												&& ((ButtonStyle) getInstance().actors[index]).weaponKind == type) {
											// reuse another actor's already built appearance
											p.anim = getInstance().actors[index].anim;
											p.frame = (byte) headStyle;
											p.skill = (byte) bodyStyle;
											p.weaponKind = type;
											Draw.printLineDebug("服务器换装中，节省一份内存："
													+ getInstance().actors[index].getName()
													+ " 与 " + p.getName());

											return;
										}

									}
								}
							}
						}
						// p was sharing an anim, but no actor has the new triple, so initSprites
						// rebuilds p's sprites before anything is loaded.
						if (sharedCount > 0) {
							Draw.printLineDebug("原先此角色为引用别人换装，但现在内存中没有适配的数据，则重新生成XAnimate，name为"
									+ p.getName());

							ButtonStyle.initSprites(p);
							// After the rebuild, the triple (1, 1, 1) needs no further loading, so
							// the handler returns.
							if (type == 1 && headStyle == 1 && bodyStyle == 1) {
								Draw.printLineDebug("基础男剑，不用换装！return");
								return;
							}

						}

						// Changing head or body back to style 1 from another value first rebuilds
						// the sprites with initSprites.
						if (headStyle == 1 && p.frame != headStyle || bodyStyle == 1 && p.skill != bodyStyle) {

							ButtonStyle.initSprites(p);
							Draw.printLineDebug("基础男剑，重置换装！");
						}
						// On a weapon change, slot 2 is loaded. If refreshMotion then reports the
						// same level as toLevel(type), only weaponKind is recorded and the block
						// below handles head and body. Otherwise head and body are reloaded here,
						// skipping style 1, and all three stored values are updated before
						// returning.
						if (type != p.weaponKind) {
							p.loadEquipment((byte) 2, type);

							if (p.refreshMotion() == ButtonStyle.toLevel(type)) {

								p.weaponKind = type;

							} else {

								if (headStyle > 0 && headStyle != 1) {
									p.loadEquipment((byte) 0, (byte) headStyle);
								}
								if (bodyStyle > 0 && bodyStyle != 1) {
									p.loadEquipment((byte) 1, (byte) bodyStyle);
								}
								p.frame = (byte) headStyle;
								p.skill = (byte) bodyStyle;
								p.weaponKind = type;
								Draw.printLineDebug("服务器发过来的换装数据：武器种类发生变化，重置换装数据(重置头和身换装)！走axd换装");

								return;
							}
						}

						Draw.printLineDebug("服务器发过来的换装数据：武器种类没变！走axi换装");

						// Same weapon: only the parts whose style differs from the stored frame or
						// skill are reloaded and recorded.
						if (headStyle != p.frame) {
							p.loadEquipment((byte) 0, (byte) headStyle);
							p.frame = (byte) headStyle;
						}
						if (bodyStyle != p.skill) {
							p.loadEquipment((byte) 1, (byte) bodyStyle);
							p.skill = (byte) bodyStyle;
						}
					} else {
						Draw.printLineDebug("服务器发过来的换装数据错误，(" + headStyle + "," + bodyStyle + "," + type + ")");
					}

				}

				break;
			}

			// Forced reposition; both coordinates are read before the null check returns.
			case -2147221497 : {

				long id3 = reader.readLong();
				Actor2 actor = findActor(id3);
				short x = reader.readShort();
				short y = reader.readShort();

				if (actor == null) {
					return;
				}

				Draw.printLineDebug("服务器强制" + id3 + "(x-" + actor.pixelX + ",y-" + actor.pixelY
						+ "),瞬移至：x-" + x + ",y-" + y);
				actor.setPosition(x, y);

				break;
			}

			// Move with a mode byte. Mode 0 places the actor and sets state 0. Mode 1 places it,
			// sets facing and direction, aims it at the tile under its new pixel position and
			// enters state 108. Other modes change nothing.
			case -2147221496 : {

				Actor2 actor21 = findActor(reader.readLong());
				byte facing2 = reader.readByte();
				byte type2 = reader.readByte();
				short x = reader.readShort();
				short y = reader.readShort();

				if (actor21 == null) {
					return;
				}

				switch (type2) {

					case 0 :

						actor21.setPosition(x, y);
						Draw.printLineDebug(actor21.getName() + " 瞬移至坐标 x:" + x + ",y:" + y);
						actor21.setState((byte) 0);

						break;

					case 1 :

						actor21.setPosition(x, y);
						actor21.setFacing(facing2);
						actor21.setDirection(actor21.getFacing());

						// setDestination takes the tile row (from Y) first and the column (from X)
						// second, here and in the path-walk handler.
						actor21.setDestination(TileMap2D.getInstance().pixelToTileY(actor21.pixelY),
								TileMap2D.getInstance().pixelToTileX(actor21.pixelX));
						actor21.setState((byte) 108);
						break;
					default :
						break;
				}

				break;
			}

			// Skill action. A message carrying the local player's own tag falls through to break
			// without change. Position and facing are applied before any state check, so even a
			// refused action moves the actor.
			case -2147221495 : {

				long id5 = reader.readLong();
				Actor2 actor3 = findActor(id5);
				short skillParam = reader.readShort();
				short x = reader.readShort();
				short y = reader.readShort();
				byte facing = reader.readByte();

				if (actor3 == null) {
					return;
				}

				if (id5 != PlayerCharacter.getInstance().tag) {

					actor3.setPosition(x, y);
					actor3.setFacing(facing);

					// Group 4: a skill whose getPriority exceeds 6 is refused while the actor is
					// in states 2 to 5; otherwise the actor enters state 7. Lower priorities leave
					// the state alone.
					if (actor3.group == 4) {

						if (ColorRect.getPriority(skillParam) > 6) {

							if (actor3.getState() == 2 || actor3.getState() == 3
									|| actor3.getState() == 4
									|| actor3.getState() == 5) {
								Draw.printLineDebug("收到其他活物动作更新："
										+ actor3.getName() + "处于不可释放技能"
										+ skillParam + "的状态" + actor3.getState()
										+ "中！");
								return;
							}
							actor3.setState((byte) 7);

						}

					} else if (actor3.group == 2) {

						// Group 2: getMoveSpeed gives a required state. The action passes when
						// that value equals the current state, or when it is 0 and the actor is in
						// state 0, 1 or 6. For example, required 0 in state 1 passes, required 3
						// in state 0 is refused, and required 3 in state 3 passes. A passing actor
						// is set to getPriority of the parameter.
						byte state2 = (byte) ColorRect.getMoveSpeed(skillParam);
						if ((state2 != 0
								|| actor3.getState() != 0
								&& actor3.getState() != 1
								&& actor3.getState() != 6)
								&& state2 != actor3.getState()) {
							Draw.printLineDebug("收到其他活物动作更新："
									+ actor3.getName() + "处于不可释放技能"
									+ skillParam + "的状态" + actor3.getState()
									+ "中！");
							return;
						}
						actor3.setState(ColorRect.getPriority(skillParam));
					}

					// Each positive getTier or getAttackType adds an effect at the two-thirds
					// scaled position; the second call passes true where the first passes false.
					if (ColorRect.getTier(skillParam) > 0) {
						EffectManager.getInstance().addEffect(skillParam,
								ColorRect.getTier(skillParam),
								(short) ((x << 1) / 3), (short) ((y << 1) / 3),
								facing, actor3, false,
								ColorRect.getFlags(skillParam));
					}
					if (ColorRect.getAttackType(skillParam) > 0) {
						EffectManager.getInstance().addEffect(skillParam,
								ColorRect.getAttackType(skillParam),
								(short) ((x << 1) / 3), (short) ((y << 1) / 3),
								facing, actor3, true,
								ColorRect.getFlags(skillParam));
					}
					ColorRect.applyHit(skillParam, actor3);
					return;
				}

				break;
			}

			// The style byte applies only to group 3 actors, cast to Actor; for other groups it is
			// left unread.
			case -2147221493 : {

				Actor2 actor7 = findActor(reader.readLong());

				if (actor7 != null && actor7.getGroup() == 3) {
					((Actor) actor7).setStyle(reader.readByte());
					return;
				}
				break;
			}

			case -2147221492 :

				PlayerCharacter.getInstance().guardState = reader.readByte();
				return;

			// Plays an effect at the actor's current pixel position and facing; all six fields are
			// read before the null check.
			case -2147221490 : {

				Actor2 actor5 = findActor(reader.readLong());
				byte effectId = reader.readByte();
				byte direction = reader.readByte();
				byte effectType = reader.readByte();
				short duration = reader.readShort();
				byte offset = reader.readByte();

				if (actor5 == null) {
					return;
				}

				EffectManager.getInstance().addEffect(effectId, actor5.getPixelX(),
						actor5.getPixelY(), actor5.getFacing(), actor5, false,
						direction, effectType, duration, offset);

				Draw.printLineDebug("收到播放技能命令：" + actor5.getName() + ",特效montionID:"
						+ effectId + ",跟踪:" + direction + ",技能形式:" + effectType
						+ ",总需时间:" + duration + ",延迟:" + offset);

				break;
			}

			case -2147221489 : {

				// Skill bar: 18 entries of six fields are read first, each in the order kind, id,
				// value, label, flag, extra, followed by a boolean and a count byte.
				int[] slotIds = new int[18];
				byte[] slotKinds = new byte[18];
				short[] slotValues = new short[18];
				String[] slotLabels = new String[18];
				byte[] slotFlags = new byte[18];
				short[] slotExtras = new short[18];

				for (int i = 0; i < slotIds.length; i++) {

					slotKinds[i] = reader.readByte();
					slotIds[i] = reader.readInt();
					slotValues[i] = reader.readShort();
					slotLabels[i] = reader.readUTF2();
					slotFlags[i] = reader.readByte();
					slotExtras[i] = reader.readShort();
				}

				GameScene.toggleEnabled = reader.readBoolean();
				GameScene.toggleEnabled = true;
				GameScene.toggleCount = reader.readByte();

				// Panels 0 to 7 take entries 0 to 7, paired with keyValues 6, 7, 8 and 9 and then
				// 6, 7, 8 and 9 again.
				GameScene.panels[0] = new SkillSlot(GameContext.keyValues[6], slotKinds[0],
						slotIds[0], slotValues[0], slotLabels[0], slotFlags[0],
						slotExtras[0]);

				GameScene.panels[1] = new SkillSlot(GameContext.keyValues[7], slotKinds[1],
						slotIds[1], slotValues[1], slotLabels[1], slotFlags[1],
						slotExtras[1]);

				GameScene.panels[2] = new SkillSlot(GameContext.keyValues[8], slotKinds[2],
						slotIds[2], slotValues[2], slotLabels[2], slotFlags[2],
						slotExtras[2]);

				GameScene.panels[3] = new SkillSlot(GameContext.keyValues[9], slotKinds[3],
						slotIds[3], slotValues[3], slotLabels[3], slotFlags[3],
						slotExtras[3]);

				GameScene.panels[4] = new SkillSlot(GameContext.keyValues[6], slotKinds[4],
						slotIds[4], slotValues[4], slotLabels[4], slotFlags[4],
						slotExtras[4]);

				GameScene.panels[5] = new SkillSlot(GameContext.keyValues[7], slotKinds[5],
						slotIds[5], slotValues[5], slotLabels[5], slotFlags[5],
						slotExtras[5]);

				GameScene.panels[6] = new SkillSlot(GameContext.keyValues[8], slotKinds[6],
						slotIds[6], slotValues[6], slotLabels[6], slotFlags[6],
						slotExtras[6]);

				GameScene.panels[7] = new SkillSlot(GameContext.keyValues[9], slotKinds[7],
						slotIds[7], slotValues[7], slotLabels[7], slotFlags[7],
						slotExtras[7]);

				// Panels 8 and 9 are fixed containers built with kind 2 and keyValues[4]. Each
				// gets five children at positions 0 to 4, from entries 8 to 12 and from entries 13
				// to 17 respectively.
				GameScene.panels[8] = new SkillSlot(GameContext.keyValues[4],
						(byte) 2, 0, (short) 0, "宏1", (byte) -1, (short) -1);

				GameScene.panels[8].setChild((byte) 0, slotKinds[8], slotIds[8],
						slotValues[8], slotLabels[8], slotFlags[8],
						slotExtras[8]);
				GameScene.panels[8].setChild((byte) 1, slotKinds[9], slotIds[9],
						slotValues[9], slotLabels[9], slotFlags[9],
						slotExtras[9]);
				GameScene.panels[8].setChild((byte) 2, slotKinds[10], slotIds[10],
						slotValues[10], slotLabels[10], slotFlags[10],
						slotExtras[10]);
				GameScene.panels[8].setChild((byte) 3, slotKinds[11], slotIds[11],
						slotValues[11], slotLabels[11], slotFlags[11],
						slotExtras[11]);
				GameScene.panels[8].setChild((byte) 4, slotKinds[12], slotIds[12],
						slotValues[12], slotLabels[12], slotFlags[12],
						slotExtras[12]);

				GameScene.panels[9] = new SkillSlot(GameContext.keyValues[4], (byte) 2,
						0, (short) 0, "宏2", (byte) -1, (short) -1);

				GameScene.panels[9].setChild((byte) 0, slotKinds[13], slotIds[13],
						slotValues[13], slotLabels[13], slotFlags[13],
						slotExtras[13]);
				GameScene.panels[9].setChild((byte) 1, slotKinds[14], slotIds[14],
						slotValues[14], slotLabels[14], slotFlags[14],
						slotExtras[14]);
				GameScene.panels[9].setChild((byte) 2, slotKinds[15], slotIds[15],
						slotValues[15], slotLabels[15], slotFlags[15],
						slotExtras[15]);
				GameScene.panels[9].setChild((byte) 3, slotKinds[16], slotIds[16],
						slotValues[16], slotLabels[16], slotFlags[16],
						slotExtras[16]);
				GameScene.panels[9].setChild((byte) 4, slotKinds[17], slotIds[17],
						slotValues[17], slotLabels[17], slotFlags[17],
						slotExtras[17]);

				break;
			}

			// Buff update. The actor's buffer is filled with exactly buffer.length bytes, so the
			// message must carry that many before the speed and flags.
			case -2147221488 : {

				Actor2 actor8 = findActor(reader.readLong());

				if (actor8 == null) {
					return;
				}

				for (byte i = 0; i < actor8.buffer.length; i++) {
					actor8.buffer[i] = reader.readByte();
				}

				byte speed2 = reader.readByte();
				boolean canAttack = reader.readBoolean();
				boolean canCast = reader.readBoolean();
				boolean superArmor = reader.readBoolean();
				actor8.setSpeed(speed2);
				// The three booleans are stored in read order into canMove, canAttack and
				// canTrade.
				actor8.canMove = canAttack;
				actor8.canAttack = canCast;
				actor8.canTrade = superArmor;

				// mountId is stored in miningStage. When it is positive, its sprite is loaded into
				// the Assets2 slots on first use, so it must be below the length of that array.
				byte mountId = reader.readByte();

				actor8.miningStage = mountId;

				if (mountId > 0
						&& Assets2.getInstance().slots[mountId] == null) {
					// For ids that Actor2.isMiningStage accepts, only 3 and 6 load a sprite. Other
					// such ids leave the slot null, so the check runs again on the next message.
					if (Actor2.isMiningStage(mountId)) {
						if (mountId == 3) {
							Assets2.getInstance().slots[mountId] = new Sprite(
									"/other/horse" + mountId + ".png", (byte) 1,
									(byte) 1, true);
						} else if (mountId == 6) {
							Assets2.getInstance().slots[mountId] = new Sprite(
									"/other/horse" + mountId + ".png", (byte) 1,
									(byte) 1, true);
						}

					} else {
						Assets2.getInstance().slots[mountId] = new Sprite(
								"/other/horse" + mountId + ".png", (byte) 1, (byte) 1,
								true);
					}
					// The shared ribbonIcon is created once, together with the first mount sprite
					// loaded here.
					if (Assets2.getInstance().ribbonIcon == null) {
						Assets2.getInstance().ribbonIcon = new Sprite(
								"/other/horsexing.png", (byte) 1, (byte) 3, true);
					}
				}
				// An actor with a positive mountId facing 2 or 3 is turned to facing 0.
				if (mountId > 0
						&& (actor8.getFacing() == 3 || actor8.getFacing() == 2)) {
					actor8.setFacing((byte) 0);
				}

				Draw.printLineDebug("收到更新buff：" + actor8.getName() + ",速度:" + speed2
						+ ",是否可攻击:" + canAttack + ",是否可施法:" + canCast
						+ ",是否霸体:" + superArmor + ",坐骑id:" + actor8.miningStage);

				break;
			}

			case -2147221487 :

				PlayerCharacter.getInstance().lastDir = reader.readByte();
				return;

			// Text reply for the open form. It expects the form's children to hold an InputField
			// at index 2, a ScrollableList at 3 and a TextReader at 4, and focusedItem to be a
			// ScrollableList; other layouts throw ClassCastException.
			case -2147221477 : {

				UiForm form = GameContext.screen.currentForm;

				TextReader warPanel = (TextReader) form.getChildren()
						.elementAt(4);

				ScrollableList list2 = (ScrollableList) GameContext.screen.currentForm
						.getChildren().elementAt(3);

				warPanel.setSelectedIndex(list2.kind);

				GameContext.screen.currentForm.switchSelection((ScrollableList) form.focusedItem,
						form.focusedItem.kind, warPanel, 4);

				warPanel.setVisible(true);
				warPanel.setText(reader.readUTF2());
				warPanel.setFocused(true, GameContext.screen.currentForm);

				InputField field = (InputField) GameContext.screen.currentForm
						.getChildren().elementAt(2);
				field.setText("");

				break;
			}

			case -2147221476 : {

				// Marks owned slots. Ids are 1-based: id 1 sets slots[0], and an id of 0 would
				// index -1 and throw.
				byte slotCount = reader.readByte();
				for (byte i = 0; i < slotCount; i++) {
					byte slotId = reader.readByte();
					PlayerCharacter.getInstance().slots[slotId - 1] = 1;
				}

				break;
			}

			case -2147221475 :

				PlayerCharacter.getInstance().slots[reader.readByte() - 1] = 1;
				break;

			case -2147221470 :

				// Stored only here; other code reads the field directly.
				this.serverText = reader.readUTF2();
				break;

			case -2147221467 : {

				Actor2 actor6 = findActor(reader.readLong());
				byte camp3 = reader.readByte();
				long campSub3 = reader.readLong();

				if (actor6 != null) {
					actor6.faction = camp3;
					actor6.sortKey = campSub3;

					Draw.printLineDebug("收到更改阵营命令：" + actor6.getName() + ","
							+ actor6.faction + "," + actor6.sortKey);
				}

				break;
			}

			// Pair table commands: 0 adds a pair, 1 removes by key, 2 clears everything. Any other
			// value reads nothing more.
			case -2147221466 : {

				byte subCmd = reader.readByte();
				if (subCmd == 0) {
					long a = reader.readLong();
					long b = reader.readLong();
					addPair(a, b);
					Draw.printLineDebug("收到更改对立表命令：添加" + a + "," + b);

				} else if (subCmd == 1) {
					long a2 = reader.readLong();
					removePair(a2);
					Draw.printLineDebug("收到更改对立表命令：删除" + a2);

				} else if (subCmd == 2) {
					clearPairs();
					Draw.printLineDebug("收到更改对立表命令：全删除");

				}

				break;
			}

			case -2147221465 : {

				Actor2 actor2 = findActor(reader.readLong());
				short x = reader.readShort();
				short y = reader.readShort();

				// The server values are scaled by two thirds only for the tile comparison and the
				// destination; setPosition still receives the raw x and y. For example, x 300
				// gives aimX 200.
				short aimX = (short) ((x << 1) / 3);
				short aimY = (short) ((y << 1) / 3);

				if (actor2 == null) {
					return;
				}
				// Already on the target tile: snap to the point and go idle without pathing.
				if (TileMap2D.getInstance().pixelToTileX(aimX) == TileMap2D
						.getInstance().pixelToTileX(actor2.getPixelX())
						&& TileMap2D.getInstance().pixelToTileY(aimY) == TileMap2D
						.getInstance().pixelToTileY(actor2.getPixelY())) {
					actor2.setPosition(x, y);
					actor2.setState((byte) 0);

					Draw.printLineDebug(actor2.getName()
							+ " (服务器发的A星坐标与目前活物在一个格子内)瞬移至坐标 x:" + aimX + ",y:" + aimY);
					return;
				}
				// State 101 is set before setDestination. An empty path afterwards means no route
				// was found, so the actor is placed at the target and set idle instead.
				actor2.setState((byte) 101);

				actor2.setDestination(TileMap2D.getInstance().pixelToTileY(aimY),
						TileMap2D.getInstance().pixelToTileX(aimX));
				if (actor2.path.length <= 0) {
					actor2.setPosition(x, y);
					actor2.setState((byte) 0);

					Draw.printLineDebug(actor2.getName() + " (A星寻径失败 这个很少出)瞬移至坐标 x:" + aimX
							+ ",y:" + aimY);
					return;
				}

				Draw.printLineDebug("服务器发送A*寻径行走：name=" + actor2.getName() + ",aimX:"
						+ aimX + ",aimY:" + aimY);
				break;
			}

			case -2147221464 : {

				// These defaults, curHp 0, max 1 and delta 0, are what the miss source 2 keeps,
				// because that message carries no numbers after the source byte.
				int curHp = 0;
				int maxHp3 = 1;
				int hpDelta = 0;
				byte fallDownByMe = 0;
				int tempHealth = 0;
				long targetId2 = reader.readLong();
				Actor2 actor10 = findActor(targetId2);
				if (actor10 == null) {
					return;
				}

				boolean isShow = reader.readBoolean();

				byte hpSource = reader.readByte();
				if (hpSource == 2) {

					Draw.printLineDebug("hp变化MISS：" + actor10.getName() + ",id-" + targetId2
							+ ",curHp:" + curHp + ",maxHp:" + maxHp3 + ",upDateHp:"
							+ hpDelta + ",isShow:" + isShow + ",isFallDownByMe:"
							+ fallDownByMe);

				} else {

					curHp = reader.readInt();
					maxHp3 = reader.readInt();

					hpDelta = reader.readInt();
					fallDownByMe = reader.readByte();

					// The previous hp is kept to size the hit reaction below.
					tempHealth = actor10.hp;

					// Every non-miss update unfreezes the actor; the zero-hp check below freezes
					// it again when needed.
					actor10.frozen = false;

					actor10.hp = curHp;
					actor10.maxHp = maxHp3;

					Draw.printLineDebug("hp变化：" + actor10.getName() + ",id-" + targetId2
							+ ",curHp:" + curHp + ",maxHp:" + maxHp3 + ",upDateHp:"
							+ hpDelta + ",isShow:" + isShow + ",isFallDownByMe:"
							+ fallDownByMe);

				}

				if (actor10 == PlayerCharacter.getInstance() && hpDelta < 0) {
					GameScene.redFlash = true;
				}

				// A shown change, or any shown miss, goes into the first display slot whose
				// slotTypes entry is zero or below. Source 0 and misses use type 10; other sources
				// use type 25 and also call resetCounter. When no slot is free, nothing is shown.
				if (isShow && hpDelta != 0 || isShow && hpSource == 2) {
					// put the change into the first free display slot
					for (int i = 0; i < actor10.cooldowns.length; i++) {
						if (actor10.slotTypes[i] <= 0) {
							actor10.cooldowns[i] = hpDelta;
							actor10.slotCounts[i] = hpSource;
							if (hpSource == 0 || hpSource == 2) {
								actor10.slotTypes[i] = 10;
							} else {
								actor10.slotTypes[i] = 25;
								getInstance();
								resetCounter((byte) 4);
							}
							actor10.slotLevels[i] = (byte) Draw.randomBit(2);
							break;
						}
					}
					// A loss sets lastFrame in proportion to the share of max hp lost: 50 for the
					// player, 30 for others. For example, 400 to 300 with max 1000 gives 50 * 100
					// / 1000 = 5 for the player and 3 for others. The sent max must not be zero.
					if (hpDelta < 0) {

						if (actor10 == PlayerCharacter.getInstance()) {

							actor10.lastFrame = 50 * (tempHealth - curHp) / maxHp3;
							actor10.paused2 = true;
						} else {

							actor10.lastFrame = 30 * (tempHealth - curHp) / maxHp3;
							actor10.paused2 = true;
						}
					}
				}

				// A non-miss update at zero hp or below freezes the actor. Unless it is already in
				// state 3, 4 or 5, its pending action is cleared and state 4 starts.
				if (curHp <= 0 && hpSource != 2) {

					actor10.frozen = true;
					if (actor10.getState() == 3 || actor10.getState() == 4
							|| actor10.getState() == 5) {
						Draw.printLineDebug("玩家正在死 ：id-" + targetId2 + ",当前状态："
								+ actor10.getState());
					} else {
						Draw.printLineDebug("玩家正在 ：id-" + targetId2 + ",当前状态："
								+ actor10.getState());

						actor10.pendingAction = -1;
						actor10.pendingTimer = 0;

						actor10.setState((byte) 4);
						Draw.printLineDebug("死了：id-" + targetId2 + "当前血量为0，播放倒地动画");
					}

					if (fallDownByMe == 1) {
						return;
					}
				}

				break;
			}

			// Both values are read before the lookup, so the message is consumed even for an
			// unknown tag.
			case -2147221463 : {

				long id10 = reader.readLong();
				int curMp = reader.readInt();
				int maxMp3 = reader.readInt();

				Actor2 actor9 = findActor(id10);
				if (actor9 == null) {
					return;
				}

				actor9.mp = curMp;
				actor9.maxMp = maxMp3;
				Draw.printLineDebug("mp变化：" + actor9.getName() + ",id-" + id10 + ",curMp:"
						+ curMp + ",maxMp:" + maxMp3);
				break;
			}

			case -2147221456 :

				// combatMode is static, so one message changes it for every Actor2.
				Actor2.combatMode = reader.readByte();

				Draw.printLineDebug("收到阵营判断方式变更命令，方式：" + Actor2.combatMode);

				break;

			case -2147221455 : {

				ButtonStyle styled = (ButtonStyle) findActor(reader.readLong());
				if (styled != null) {
					boolean isHide = reader.readBoolean();
					styled.setBlinking(isHide);
				}

				break;
			}

			case -2147221453 : {

				Actor2 actor91 = findActor(reader.readLong());
				byte newSpeed = reader.readByte();

				if (actor91 != null) {
					actor91.setSpeed(newSpeed);
				}
				break;
			}

			default :
				break;
		}

	}

	/**
	 * Builds the player menu only when no message box of dialogType 5 is open and no form is
	 * showing or stacked. Otherwise a pending waitingReply is cleared. The item ids double as
	 * outgoing command numbers in handleMenu, which sends only positive ones, so the negative chat
	 * id is handled locally.
	 */
	public final void openMenu() {
		if (GameContext.screen.messageBox == null
				|| (GameContext.screen.messageBox != null && GameContext.screen.messageBox.dialogType != 5)) {
			if (GameContext.screen.currentForm == null
					&& GameContext.screen.formStack.size() <= 0) {
				playerMenu = new MenuBuilder(null);
				playerMenu.addItem("查看", 196620);

				playerMenu.addItem("私聊", -1593835502);
				playerMenu.addItem("加为好友", 458757);
				playerMenu.addItem("组队邀请", 917508);
				playerMenu.addItem("入帮邀请", 1376282);
				playerMenu.addItem("交易", 851971);
				playerMenu.addItem("黑名单", 458754);
				playerMenu.addItem("切磋", 262174);

				GameContext.setSubState((byte) 3);
				return;
			} else if (GameContext.waitingReply) {
				GameContext.waitingReply = false;
			}
		}
	}

	/**
	 * Runs one input step on whichever menu exists, the player menu taking precedence. The up,
	 * down, confirm and cancel masks are tested as exclusive branches. When neither menu exists,
	 * the sub-state is reset to 0.
	 */
	public final void handleMenu() {
		if (playerMenu != null || npcMenu != null) {

			if (playerMenu != null) {
				playerMenu.handlePointer();
			} else if (npcMenu != null) {
				npcMenu.handlePointer();
			}
			if (GameContext.isPressed(4096)) {
				if (playerMenu != null) {
					playerMenu.selectPrevious();
				} else if (npcMenu != null) {
					npcMenu.selectPrevious();
				}
			} else if (GameContext.isPressed(8192)) {
				if (playerMenu != null) {
					playerMenu.selectNext();
				} else if (npcMenu != null) {
					npcMenu.selectNext();
				}
			} else if (GameContext.isPressed(196608)) {
				if (playerMenu != null) {
					// Confirming a menu aimed at the local player closes it without sending
					// anything.
					if (menuTarget.getTag() == PlayerCharacter.getInstance().getTag()) {
						playerMenu = null;
						if (GameContext.getState() != 0) {
							GameContext.setState((byte) 0);
						}
						if (GameContext.getSubState() != 0) {
							GameContext.setSubState((byte) 0);
						}
						return;
					}
					int command = playerMenu.getSelectedId();

					switch (command) {

						case -1593835502 :

							ChatInput.openChat(menuTarget.getTag(),
									menuTarget.getName(), true);
							break;

						case 196620 :

							ActorManager.getInstance().lastTargetId = menuTarget
									.getTag();
							PlayerInfoPanel.inspect(menuTarget.getTag());
						case 458757 :
							GameContext.waitingReply = true;
							break;
						case 851971 :
							GameContext.waitingReply = true;
							break;
						default :
					}

					// Positive commands are sent as a packet carrying the target's tag.
					if (command > 0) {

						PacketWriter p = new PacketWriter(command);

						p.writeLong(menuTarget.getTag());

						NetworkClient.getInstance().queueMessage(p);
						Draw
								.printLineDebug("-------------发送其他玩家菜单的相关内容-------------");
						Draw.printLineDebug("-------------发送相应的其他玩家菜单的命令号-------------="
								+ Integer.toHexString(command));
					}

					playerMenu = null;

					Draw
							.printLineDebug("-------------将其他玩家菜单清空了-------------");
				} else if (npcMenu != null) {

					// NewbieGuide hooks: guide commands 1 or 3 in state 1 advance when the
					// selected id matches, and commands 7 and 8 reset when the selected label
					// equals the expected text.
					if ((NewbieGuide.getInstance().getCommand() == 1 || NewbieGuide
							.getInstance().getCommand() == 3)
							&& NewbieGuide.getInstance().getState() == 1) {
						if (npcMenu.getIds()[npcMenu.getSelectedIndex()] == 1114369) {
							NewbieGuide.getInstance().advanceState();
						}
					}

					if (NewbieGuide.getInstance().getCommand() == 7
							&& NewbieGuide.getInstance().getState() == 1) {
						if (npcMenu.getLabels()[npcMenu.getSelectedIndex()].equals("治疗")) {
							NewbieGuide.getInstance().resetCommand();
						}
					}

					if (NewbieGuide.getInstance().getCommand() == 8
							&& NewbieGuide.getInstance().getState() == 2) {
						if (npcMenu.getLabels()[npcMenu.getSelectedIndex()].equals("传送")) {
							NewbieGuide.getInstance().resetCommand();
						}
					}

					int command = npcMenu.getSelectedId();

					switch (command) {

						case 393217 :
						case 720898 :

							PackController.getInstance();
							PackController.initDefaultPage();
							break;
						default :
							break;
					}

					if (command > 0) {

						PacketWriter p = new PacketWriter(command);
						// NPC commands carry the target's tag only when menuTarget is in group 3,
						// else 0, followed by the int from MapLayer.menuCommands at the selected
						// index. That array must be set whenever a positive command is chosen.
						if (ActorManager.getInstance().menuTarget.group != 3) {

							p.writeLong(0L);
						} else {
							p.writeLong(menuTarget.getTag());
						}

						p.writeInt(MapLayer.getInstance().menuCommands[npcMenu
								.getSelectedIndex()]);

						NetworkClient.getInstance().queueMessage(p);
						Draw.printLineDebug("--------------------------NPC菜单命令------------="
								+ Integer.toHexString(command));
						GameContext.waitingReply = true;
						Draw.printLineDebug("-------------发送NPC菜单的相关内容-------------");
					}
					// The menu data in MapLayer is dropped with the menu, so the next NPC menu
					// starts empty.
					npcMenu = null;

					if (MapLayer.getInstance().menuStates != null) {

						MapLayer.getInstance().menuStates = null;
					}
					if (MapLayer.getInstance().menuCommands != null) {

						MapLayer.getInstance().menuCommands = null;
					}

					Draw.printLineDebug("-------------将NPC菜单清空了-------------");
				}
				// Both confirm paths that reach here return the game state and sub-state to 0.
				if (GameContext.getState() != 0) {
					GameContext.setState((byte) 0);
				}
				if (GameContext.getSubState() != 0) {
					GameContext.setSubState((byte) 0);
				}
			} else if (GameContext.isPressed(262144)) {

				// Cancel discards whichever menu exists without sending anything.
				if (playerMenu != null) {

					playerMenu = null;
					Draw.printLineDebug("-------------将其他玩家菜单清空了-------------");
				} else if (npcMenu != null) {

					npcMenu = null;
					Draw.printLineDebug("-------------将NPC菜单清空了-------------");
				}
				if (GameContext.getState() != 0) {
					GameContext.setState((byte) 0);
				}
				if (GameContext.getSubState() != 0) {

					GameContext.setSubState((byte) 0);
				}
			}
			return;
		}
		Draw.printLineDebug("-------------其他玩家菜单和NPC菜单都为空了-------------");
		GameContext.setSubState((byte) 0);
	}

	/**
	 * Only team slots 0 to 3 are compared, and only when the local player's mode is non-zero. A
	 * tag of 0 is never a member, so cleared slots, whose id is 0, do not match.
	 */
	public final boolean isTeamMember(long entityId) {
		if (entityId == 0L) {
			return false;
		}
		if (PlayerCharacter.getInstance().mode != 0) {
			int i = 0;
			for (i = 0; i < 4; i++) {
				if (entityId == teamIds[i]) {
					return true;
				}
			}
		}
		return false;
	}

	public static void resetCounter(byte kind) {

		// Restarts shakeTimer at 4 only once it has fallen to -13 or below, so calls made while it
		// is above that leave it alone.
		if (TileMap2D.getInstance().shakeTimer <= -13) {

			TileMap2D.getInstance().shakeTimer = 4;
		}
	}

	public static void setCounter(byte kind) {

		// Sets flashTimer to 4 on every call.
		TileMap2D.getInstance().flashTimer = 4;
	}

	/**
	 * Allocates fresh arrays, so names become null, whereas clearTeamSlot sets a name to "".
	 */
	public final void resetTeam() {
		teamIds = new long[5];
		teamNames = new String[5];
		teamTypes = new byte[5];
		teamLevels = new short[5];
		teamCamps = new byte[5];
		teamStates = new byte[5];
		teamFlags = new byte[5];
	}

	/**
	 * index must be 0 to 4, the size of every team array.
	 */
	public final void clearTeamSlot(byte index) {
		teamIds[index] = 0L;
		teamNames[index] = "";
		teamTypes[index] = 0;
		teamLevels[index] = 0;
		teamCamps[index] = 0;
		teamStates[index] = 0;
		teamFlags[index] = 0;
	}

	/**
	 * Parallel vectors: the Long at index i in pairKeys pairs with the Long at the same index in
	 * pairValues. addPair, removePair and clearPairs change both together, so the indices stay
	 * aligned.
	 */
	private static Vector pairKeys = new Vector();
	private static Vector pairValues = new Vector();

	/**
	 * Pairs are unordered: (a, b) is not added when (a, b) or (b, a) is already stored.
	 */
	private static void addPair(long a, long b) {
		for (int i = 0; i < pairKeys.size(); i++) {
			if (pairKeys.elementAt(i) != null) {
				if ((((Long) pairKeys.elementAt(i)).longValue() == a && ((Long) pairValues
						.elementAt(i)).longValue() == b)
						|| (((Long) pairKeys.elementAt(i)).longValue() == b && ((Long) pairValues
								.elementAt(i)).longValue() == a)) {
					Draw.printLineDebug("对立表中有相同的项目，不添加");
					return;
				}
			}
		}

		pairKeys.addElement(new Long(a));
		pairValues.addElement(new Long(b));
	}

	/**
	 * Compares only the key side with id, so a pair stored as (x, id) stays.
	 */
	private static void removePair(long id) {
		for (int i = 0; i < pairKeys.size(); i++) {
			if (pairKeys.elementAt(i) != null) {
				if (((Long) pairKeys.elementAt(i)).longValue() == id) {
					pairKeys.removeElementAt(i);
					pairValues.removeElementAt(i);

				}
			}
		}
	}

	public static void clearPairs() {
		pairKeys.removeAllElements();
		pairValues.removeAllElements();
	}

	/**
	 * Uses the same unordered rule as addPair: after addPair(5, 9), hasPair(9, 5) is true.
	 */
	public static boolean hasPair(long a, long b) {
		for (int i = 0; i < pairKeys.size(); i++) {
			if (pairKeys.elementAt(i) != null) {
				if ((((Long) pairKeys.elementAt(i)).longValue() == a && ((Long) pairValues
						.elementAt(i)).longValue() == b)
						|| (((Long) pairKeys.elementAt(i)).longValue() == b && ((Long) pairValues
								.elementAt(i)).longValue() == a)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void checkMapEvent() {
		// On the 131072 mask with a form of type 262184 open, sends the selected item's second
		// element, a Byte, in a 262185 packet and waits for the reply. currentForm is only read
		// after isPressed passes.
		if (GameContext.isPressed(131072)
				&& GameContext.screen.currentForm.formType == 262184) {
			ScrollableList list = (ScrollableList) GameContext.screen.currentForm
					.getChildren().elementAt(3);

			ListItem item = (ListItem) list.items.elementAt(list.selectedIndex);

			PacketWriter p = new PacketWriter(262185);

			p.writeByte(((Byte) item.getItems().elementAt(1)).byteValue());
			NetworkClient.getInstance().queueMessage(p);
			GameContext.waitingReply = true;
		}
	}

}
