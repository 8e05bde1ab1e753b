/**
 * Turns server messages into skill-tree and hotkey-window state, and turns the player's menu
 * choices and key presses back into outgoing packets. handlePacket reads each message's fields
 * into parallel per-page arrays sized by allocateLevels, then creates or refreshes Button,
 * TextItem and TextReader children of the open UiForms, which are reached by fixed child indexes
 * rather than by reference. handleAction and undoStep scroll those children by fixed pixel steps
 * counted in skillScrollStep and keyScrollStep, and restoreLayout puts the hotkey widgets back at
 * the positions layoutButtons recorded. The hotkey side keeps slotTypes, slotPages and slotIndexes
 * parallel to eighteen slot buttons at child indexes 7 to 27, with 11, 16 and 22 as group headers;
 * layoutButtons fills them from GameScene.panels and buildSlots writes them back, so layoutButtons
 * has to run first. clearLevels, resetSkillScroll and clearRefs drop this shared state.
 */
final public class GamePacketHandler {
	/**
	 * Created by the first getInstance call and returned by every later one.
	 */
	private static GamePacketHandler instance = null;

	/**
	 * 技能树的滚动条
	 */
	public ScrollBar skillScrollBar;

	/**
	 * 键盘设置窗口的滚动条
	 */
	public ScrollBar keyScrollBar;

	/**
	 * Set back to 0 by createHint and resetSkillScroll.
	 */
	private short selectedIndex = 0;

	/**
	 * 当前选中技能按钮所在的行
	 */
	private byte focusRow;

	/**
	 * 当前选中快捷键按钮所在的组
	 */
	private byte focusGroup;

	/**
	 * 技能树滚动的步数
	 */
	private byte skillScrollStep;

	/**
	 * 键盘设置窗口滚动的步数
	 */
	private byte keyScrollStep;

	/**
	 * 技能树的数据，[0]是第一页，[1]是第二页
	 */
	private byte[][] rows;

	/**
	 * One-based column of each skill button per page, parallel to rows; a button's x is the
	 * border's x plus column × 40 minus 15, and column − 1 is its index in grid.
	 */
	private byte[][] columns;

	/**
	 * Skill id per page and entry; it becomes Button.value, which commands 1507331 and 1507332
	 * send back to the server.
	 */
	private int[][] skillIds;

	/**
	 * Skill names per page; the length of a page's array is its number of skill buttons, and the
	 * level labels and the hidden TextReader are found by offsets from it (8 + length + i and 8 +
	 * 2 × length).
	 */
	public String[][] skillNames;

	/**
	 * Current level per skill; with maxLevels it is handed to the level label's setRange.
	 */
	private byte[][] levels;

	/**
	 * Upper level per skill, the second argument of setRange.
	 */
	private byte[][] maxLevels;

	/**
	 * Copied into Button.type when the tree is built or updated.
	 */
	private int[][] skillTypes;

	/**
	 * One byte per skill, read in stream order between the type and the selectable flag and stored
	 * per page with the other fields.
	 */
	private byte[][] extraFlags;

	/**
	 * Icon index per skill, copied into Button.iconIndex.
	 */
	private short[][] iconIds;

	/**
	 * Copied into Button.selectable.
	 */
	private boolean[][] selectable;

	/**
	 * Point cost per skill, copied into Button.cost; a cost of 0 on the first button switches the
	 * info labels to the maximum-level text.
	 */
	private int[][] costs;

	/**
	 * 技能按钮在网格中的位置，值是按钮的编号，0表示空位
	 */
	private byte[][] grid;

	/**
	 * 要放入物品或技能的快捷键按钮编号
	 */
	private byte targetSlot;

	/**
	 * 快捷键的数据：类型、页、索引
	 */
	private byte[] slotTypes;

	/**
	 * Bag page of the item held by each of the eighteen hotkey positions, in slotIds order; -1
	 * after a slot is cleared. buildSlots sends it as a byte.
	 */
	private byte[] slotPages;

	/**
	 * Bag cursor position of that item, parallel to slotPages; -1 after clearing, sent as a short
	 * by buildSlots.
	 */
	private short[] slotIndexes;

	/**
	 * Set by the first -1308622843 command and cleared by the key-binding handlers once a key is
	 * bound, cancelled with 262144 or rejected.
	 */
	public boolean confirming = false;

	/**
	 * Binding mask of the function whose key overlapped the pressed key, captured before the
	 * yes/no box is shown; -1 until a conflict is found.
	 */
	public int pendingKey = -1;

	/**
	 * Index of that conflicting function in the binding array that was searched.
	 */
	public int keyIndex = -1;

	/**
	 * Public step counter reset to 0 by restoreLayout and clearRefs.
	 */
	public byte phase = 0;

	/**
	 * 快捷键窗口中标签和按钮的原始纵坐标
	 */
	private short[] labelY;

	/**
	 * Y position of each slot button in slotIds order, captured by layoutButtons after its layout
	 * pass; restoreLayout copies it back to undo scrolling.
	 */
	private short[] slotY;

	public int lastKey = -1;

	/**
	 * 按钮弹出菜单的文字
	 */
	public static final String[] labels = {
	 "查看", "加点", "设置技能",  "设置物品", "清空本键", "清空所有", "查看", "选择物品",
	 "查看" };

	/**
	 * 菜单项对应的命令
	 */
	public static final int[] actionCodes = {
	 1507332, 1507331, 1507334, -1308622847, -1308622846, -1308622845, 589839,
	 -1308622844, 1507336 };

	/**
	 * 菜单项的类型
	 */
	public static final byte[] actionGroups = {
	 3, 3, 2, 2, 3, 3,  
	 3, 3, 3 };

	/**
	 * Private, so instances come from getInstance.
	 */
	private GamePacketHandler() {
	}

	/**
	 * Creates the instance on first use; there is no locking around the null check.
	 */
	public static GamePacketHandler getInstance() {
		if (instance == null) {
			instance = new GamePacketHandler();
		}
		return instance;
	}

	/**
	 * Dispatches one server message by its id i; the stream must sit at the start of that
	 * message's body, because each handler reads its fields in a fixed order without length
	 * checks. Ids not listed fall through to default and leave the body unread.
	 */
	public final void handlePacket(int i, ByteStream dataInputStream) {
		switch (i) {
		case -2145976318:
			// 创建技能树
			handleSkillTree(dataInputStream);
			break;
		case -2145976313:
			// 更新技能树
			handleSkillUpdate(dataInputStream);
			break;
		case -2145976311:
			handleTipText(dataInputStream);
			break;
		case -2145976310:
			GameContext.waitingReply = true;
			layoutButtons(GameContext.ui.formStack.size() - 1);
			GameContext.waitingReply = false;
			return;
		case -2145976309:// 服务器返回学习技能
			handleSkillLearned(dataInputStream);
			break;
		case -2145976308:// 服务器发出开始采矿命令
			handleStartGather(dataInputStream);
			break;
		case -2145976306:// 服务器发出停止采矿命令
			handleStopGather();
			break;
		case -2145976302:
			handleNpcMessage(dataInputStream);
			break;
		case -2145976301:// 服务器通知客户端关闭所有界面
			MenuBuilder.pushForm();
			GameContext.ui.formStack.removeAllElements();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the skill tree from a message. allocateLevels(1, 0) first discards both pages; page 0
	 * is read when the current form's type is 1507329 and formStack[0] has selectedIndex 92, page
	 * 1 when formStack[1] has selectedIndex 93, so the body must hold exactly the pages these
	 * tests select, in that order. The same tests decide which form gets new children: skill
	 * buttons at 8 + i, level labels at 8 + count + i and a hidden TextReader at 8 + 2 × count, so
	 * the form must hold exactly eight children beforehand.
	 */
	private void handleSkillTree(ByteStream dataInputStream) {
		allocateLevels( (byte)1, (byte)0);
		if ( (GameContext.ui.currentForm.formType == 1507329)
				&& ((UiForm)GameContext.ui.formStack.elementAt(0)).selectedIndex == 92) {
			// The count byte sizes every page array; the per-skill fields below must be read in
			// this exact order, since one missing or extra read shifts all later values.
			byte count = dataInputStream.readByte();
			allocateLevels( (byte)2, count);
			for (int i = 0; i < count; i++) {
				rows[0][i] = dataInputStream.readByte();
				columns[0][i] = dataInputStream.readByte();
				skillIds[0][i] = dataInputStream.readInt();
				skillNames[0][i] = dataInputStream.readUTF2();
				iconIds[0][i] = dataInputStream.readShort();
				levels[0][i] = dataInputStream.readByte();
				maxLevels[0][i] = dataInputStream.readByte();
				skillTypes[0][i] = dataInputStream.readInt();
				extraFlags[0][i] = dataInputStream.readByte();
				selectable[0][i] = dataInputStream.readBoolean();
				costs[0][i] = dataInputStream.readInt();
			}
		}
		if (GameContext.ui.currentForm.formType == 1507329
				&& ((UiForm)GameContext.ui.formStack.elementAt(1)).selectedIndex == 93) {
			// Page 1 uses the same field order and follows page 0 in the body when both tests
			// pass.
			byte count = dataInputStream.readByte();
			allocateLevels( (byte)3, count);
			for (int i = 0; i < count; i++) {
				rows[1][i] = dataInputStream.readByte();
				columns[1][i] = dataInputStream.readByte();
				skillIds[1][i] = dataInputStream.readInt();
				skillNames[1][i] = dataInputStream.readUTF2();
				iconIds[1][i] = dataInputStream.readShort();
				levels[1][i] = dataInputStream.readByte();
				maxLevels[1][i] = dataInputStream.readByte();
				skillTypes[1][i] = dataInputStream.readInt();
				extraFlags[1][i] = dataInputStream.readByte();
				selectable[1][i] = dataInputStream.readBoolean();
				costs[1][i] = dataInputStream.readInt();
			}
		}
		// Menu groups 0 and 1 select labels[0] and labels[1] with codes 1507332 and 1507331, which
		// handleSkillTip turns into packets carrying the focused button's skill id.
		byte[] menuGroups = new byte[] { 0, 1 };
		// 第一页技能树
		if (GameContext.ui.currentForm.formType == 1507329
				&& ((UiForm)GameContext.ui.formStack.elementAt(0)).selectedIndex == 92) 
		{
			UiForm form = (UiForm)GameContext.ui.formStack.elementAt(0);
			// Fixed child layout of the tree form: 3 is the title, 6 the border, 7 the
			// description, and skill buttons start at 8; children 4 and 5 of currentForm hold the
			// cost caption and value.
			BorderWidget borderWidget = (BorderWidget)form.getChildren().elementAt(6);
			TextItem title = (TextItem)form.getChildren().elementAt(3);
			TextItem info = (TextItem)form.getChildren().elementAt(7);
			// The border sits 12 px left of the title and below it by 14 px with the bitmap font
			// or 17 px otherwise; the description goes 1 px under the border.
			borderWidget.posX = (short)(title.getPosX() - 12);
			if (GameContext.useBitmapFont) 
			{
				borderWidget.posY = (short)(title.getPosY() + 12 + 2);
			} else 
			{
				borderWidget.posY = (short)(title.getPosY() + 17);
			}
			info.posY = (short)(borderWidget.getPosY()
					+ borderWidget.getHeight2() + 1);
			// Grid size comes from the last entry's row and column, so a page must have at least
			// one entry and list its largest row and column last; a last entry at row 5, column 3
			// gives a 5 × 3 grid.
			grid = new byte[rows[0][rows[0].length - 1]][columns[0][columns[0].length - 1]];
			// New Java arrays already hold 0, which marks an empty cell.
			for (int i = 0; i < grid.length; i++) 
			{
				for (int j = 0; j < grid[i].length; j++) 
				{
					grid[i][j] = 0;
				}
			}
			for (int s1 = 0; s1 < skillNames[0].length; s1++) 
			{
				// Screen position from grid position: x = border x + column × 40 − 15, y = border
				// y + row × 45 − 41; with the border at (10, 20), row 1 column 1 lands at (35,
				// 24).
				short buttonPosX = (short)(borderWidget.getPosX()
						+ columns[0][s1] * 40 - 15);
				short buttonPosY = (short)(borderWidget.getPosY()
						+ rows[0][s1] * 45 - 41);
				// The id s1 + 8 equals the child index addChild gives this button, which later
				// lookups by elementAt(i + 8) rely on.
				Button button = new Button((byte)(s1 + 8), buttonPosX,
						buttonPosY, (byte)1, form, false);
				// Cells hold the button id, which is at least 8, so 0 still means empty; rows and
				// columns are one-based, hence the − 1.
				grid[rows[0][s1] - 1][columns[0][s1] - 1] = (byte)(s1 + 8);
				form.addChild(button);
				// The first skill starts focused, matching the cost text set later from entry 0.
				if (s1 == 0) {
					button.setFocused(true, form);
				}
				button.setSprite(Assets.getInstance().spriteNormal);
				button.iconIndex = iconIds[0][s1];
				button.label = skillNames[0][s1];
				button.value = skillIds[0][s1];
				button.type = skillTypes[0][s1];
				button.visibleFlag = true;
				button.selectable = selectable[0][s1];
				button.cost = costs[0][s1];
				Draw.setupItemMenu(button, menuGroups, labels,
						actionCodes, actionGroups);
			}
			// Second pass: neighbour lookups need the grid filled, which holds once the first loop
			// has placed every button.
			for (int i = 0; i < skillNames[0].length; i++) 
			{
				Button button = (Button)form.getChildren().elementAt(i + 8);
				// Level label for skill i, at child 8 + count + i, 7 px right of the button's x
				// and 20 px above its bottom edge, showing levels against maxLevels.
				TextItem levelText;
				(levelText = new TextItem((byte)(8 + skillNames[0].length + i),
						(short)(button.getPosX() + 7), (short)(button
								.getPosY()
								+ button.getHeight2() - 20), (short)0,
						(short)0, form, (byte)2, false))
						.setRange((long)levels[0][i], (long)maxLevels[0][i]);
				levelText.deactivate(false);
				levelText.setEnabled(false);
				form.addChild(levelText);
				// Up link: the cell straight above, then upper-left, then upper-right; in column 1
				// upper-left is skipped, and row 1 gets none. A button at row 3, column 2 tries
				// grid[1][1], then grid[1][0], then grid[1][2].
				byte up;
				// 上
				if (rows[0][i] - 1 > 0) 
				{
					up = grid[rows[0][i] - 2][columns[0][i] - 1];
					if (up == 0) 
					{
						// 左上
						if (rows[0][i] - 1 > 0 && columns[0][i] - 1 > 0) 
						{
							up = grid[rows[0][i] - 2][columns[0][i] - 2];
							if (up == 0) 
							{
								// 右上
								if (rows[0][i] - 1 > 0
										&& columns[0][i] != grid[0].length) 
								{
									up = grid[rows[0][i] - 2][columns[0][i]];
								} else 
								{
									up = 0;
								}
							}
						} else if (rows[0][i] - 1 > 0
								&& columns[0][i] != grid[0].length) 
						{
							up = grid[rows[0][i] - 2][columns[0][i]];
						} else 
						{
							up = 0;
						}
					}
				} else 
				{
					up = 0;
				}
				// Direction 0 receives the up result, 1 down, 2 left and 3 right; a 0 result
				// leaves that direction unset.
				if (up != 0) 
				{
					button.setNeighborIndex((byte)0, up);
				}
				// Down link mirrors the up search on the next row: straight below, then
				// lower-left, then lower-right; a button on the grid's last row gets none.
				byte down;
				// 下
				if (rows[0][i] != grid.length) 
				{
					down = grid[rows[0][i]][columns[0][i] - 1];
					if (down == 0) 
					{
						if (rows[0][i] != grid.length
								&& columns[0][i] - 1 > 0) {
							down = grid[rows[0][i]][columns[0][i] - 2];
							if (down == 0) {
								if (rows[0][i] > 0
										&& columns[0][i] != grid[0].length) 
								{
									down = grid[rows[0][i]][columns[0][i]];
								} else {
									down = 0;
								}
							}
						} else if (rows[0][i] > 0
								&& columns[0][i] != grid[0].length) 
						{
							down = grid[rows[0][i]][columns[0][i]];
						} else 
						{
							down = 0;
						}
					}
				} else 
				{
					down = 0;
				}
				if (down != 0) {
					button.setNeighborIndex((byte)1, down);
				}
				// Left link looks up to two cells left on the same row: column 4 tries indexes 2
				// then 1, column 2 checks one cell and column 1 gets none.
				byte left;
				// 左
				if (columns[0][i] - 1 > 0) {
					left = grid[rows[0][i] - 1][columns[0][i] - 2];
					if (left == 0) {
						if (columns[0][i] - 2 > 0) {
							left = grid[rows[0][i] - 1][columns[0][i] - 3];
						} else {
							left = 0;
						}
					}
				} else 
				{
					left = 0;
				}
				if (left != 0) {
					button.setNeighborIndex((byte)2, left);
				}
				// Right link looks up to two cells right: in a 5-wide grid, column 3 tries indexes
				// 3 then 4, column 4 tries only index 4 and column 5 gets none.
				byte right;
				// 右
				if (columns[0][i] != grid[0].length) {
					right = grid[rows[0][i] - 1][columns[0][i]];
					if (right == 0) {
						if (columns[0][i] + 1 != grid[0].length) {
							right = grid[rows[0][i] - 1][columns[0][i] + 1];
						} else {
							right = 0;
						}
					}
				} else {
					right = 0;
				}
				if (right != 0) {
					button.setNeighborIndex((byte)3, right);
				}
				// Entry 0 sets the cost text on currentForm: child 5 gets the cost and child 4 the
				// cost caption, or child 5 is emptied and child 4 shows the maximum-level caption
				// when the cost is 0.
				if (i == 0) 
				{
					if (button.cost != 0) 
					{
						TextItem info2 = (TextItem)GameContext.ui.currentForm.getChildren()
								.elementAt(5);
						info2.setText("" + button.cost);
						info2 = (TextItem)GameContext.ui.currentForm.getChildren()
								.elementAt(4);
						info2.setText("所需点数");
					} else 
					{
						TextItem info2 = (TextItem)GameContext.ui.currentForm
								.getChildren().elementAt(5);
						info2.setText("");
						info2 = (TextItem)GameContext.ui.currentForm.getChildren()
								.elementAt(4);
						info2.setText("达到最高等级");
					}
				}
				// After the last entry a hidden 110 × 130 TextReader is added at child 8 + 2 ×
				// count, centred and shifted 10 px down; handleTipText and switchTree find it
				// there. On a 240 × 320 screen it sits at (65, 105).
				if (i == skillNames[0].length - 1) 
				{
					TextReader textReader = new TextReader((byte)(8 + skillNames[0].length + i
							+ 1), (short)(GameContext.screenWidth - 110 >> 1),
					 (short)((GameContext.screenHeight - 130 >> 1) + 10),
					 (short)110, (short)130, (byte)0, form, false);
					textReader.setMarkerWidth((short)0);
					textReader.setText("");
					textReader.visible = false;
					form.addChild(textReader);
				}
			}
		}
		// 第二页技能树
		if (GameContext.ui.currentForm.formType == 1507329
				&& ((UiForm)GameContext.ui.formStack.elementAt(1)).selectedIndex == 93) 
		{
			// Page 1 repeats the page 0 construction on formStack[1]; grid is reassigned, so the
			// page 0 grid is dropped once this block runs.
			UiForm form = (UiForm)GameContext.ui.formStack.elementAt(1);
			BorderWidget borderWidget = (BorderWidget)form.getChildren().elementAt(6);
			TextItem title = (TextItem)form.getChildren().elementAt(3);
			TextItem info = (TextItem)form.getChildren().elementAt(7);
			borderWidget.posX = (short)(title.getPosX() - 12);
			if (GameContext.useBitmapFont) {
				borderWidget.posY = (short)(title.getPosY() + 12 + 2);
			} else 
			{
				borderWidget.posY = (short)(title.getPosY() + 17);
			}
			info.posY = (short)(borderWidget.getPosY()
					+ borderWidget.getHeight2() + 1);
			// Same size rule: the last entry of page 1 must hold its largest row and column.
			grid = new byte[rows[1][rows[1].length - 1]][columns[1][columns[1].length - 1]];
			for (int n2 = 0; n2 < grid.length; n2++) {
				for (int s1 = 0; s1 < grid[n2].length; s1++) {
					grid[n2][s1] = 0;
				}
			}
			for (int s1 = 0; s1 < skillNames[1].length; s1++) {
				short buttonPosX = (short)(borderWidget.getPosX()
						+ columns[1][s1] * 40 - 15);
				short buttonPosY = (short)(borderWidget.getPosY()
						+ rows[1][s1] * 45 - 41);
				Button button = new Button((byte)(s1 + 8), buttonPosX,
						buttonPosY, (byte)1, form, false);
				grid[rows[1][s1] - 1][columns[1][s1] - 1] = (byte)(s1 + 8);
				form.addChild(button);
				if (s1 == 0) 
				{
					button.setFocused(true, form);
				}
				button.setSprite(Assets.getInstance().spriteNormal);
				button.iconIndex = iconIds[1][s1];
				button.label = skillNames[1][s1];
				button.value = skillIds[1][s1];
				button.type = skillTypes[1][s1];
				button.visibleFlag = true;
				button.selectable = selectable[1][s1];
				button.cost = costs[1][s1];
				Draw.setupItemMenu(button, menuGroups, labels,
						actionCodes, actionGroups);
			}
			for (int s1 = 0; s1 < skillNames[1].length; s1++) {
				Button button = (Button)form.getChildren().elementAt(s1 + 8);
				TextItem levelText;
				(levelText = new TextItem((byte)(8 + skillNames[1].length + s1),
						(short)(button.getPosX() + 7), (short)(button
								.getPosY()
								+ button.getHeight2() - 20), (short)0,
						(short)0, form, (byte)2, false))
						.setRange((long)levels[1][s1], (long)maxLevels[1][s1]);
				levelText.deactivate(false);
				levelText.setEnabled(false);
				form.addChild(levelText);
				byte up;
				// Same four-direction neighbour search as page 0, using page 1's coordinates.
				if (rows[1][s1] - 1 > 0) {
					up = grid[rows[1][s1] - 2][columns[1][s1] - 1];
					if (up == 0) {
						if (rows[1][s1] - 1 > 0 && columns[1][s1] - 1 > 0) {
							up = grid[rows[1][s1] - 2][columns[1][s1] - 2];
							if (up == 0) {
								if (rows[1][s1] - 1 > 0
										&& columns[1][s1] != grid[0].length) {
									up = grid[rows[1][s1] - 2][columns[1][s1]];
								} else {
									up = 0;
								}
							}
						} else if (rows[1][s1] - 1 > 0
								&& columns[1][s1] != grid[0].length) {
							up = grid[rows[1][s1] - 2][columns[1][s1]];
						} else {
							up = 0;
						}
					}
				} else {
					up = 0;
				}
				if (up != 0) {
					button.setNeighborIndex((byte)0, up);
				}
				byte down;
				if (rows[1][s1] != grid.length) {
					down = grid[rows[1][s1]][columns[1][s1] - 1];
					if (down == 0) {
						if (rows[1][s1] != grid.length
								&& columns[1][s1] - 1 > 0) {
							down = grid[rows[1][s1]][columns[1][s1] - 2];
							if (down == 0) {
								if (rows[1][s1] > 0
										&& columns[1][s1] != grid[0].length) {
									down = grid[rows[1][s1]][columns[1][s1]];
								} else {
									down = 0;
								}
							}
						} else if (rows[1][s1] > 0
								&& columns[1][s1] != grid[0].length) {
							down = grid[rows[1][s1]][columns[1][s1]];
						} else {
							down = 0;
						}
					}
				} else {
					down = 0;
				}
				if (down != 0) {
					button.setNeighborIndex((byte)1, down);
				}
				byte left;
				if (columns[1][s1] - 1 > 0) {
					left = grid[rows[1][s1] - 1][columns[1][s1] - 2];
					if (left == 0) {
						if (columns[1][s1] - 2 > 0) {
							left = grid[rows[1][s1] - 1][columns[1][s1] - 3];
						} else {
							left = 0;
						}
					}
				} else {
					left = 0;
				}
				if (left != 0) {
					button.setNeighborIndex((byte)2, left);
				}
				byte right;
				if (columns[1][s1] != grid[0].length) {
					right = grid[rows[1][s1] - 1][columns[1][s1]];
					if (right == 0) {
						if (columns[1][s1] + 1 != grid[0].length) {
							right = grid[rows[1][s1] - 1][columns[1][s1] + 1];
						} else {
							right = 0;
						}
					}
				} else {
					right = 0;
				}
				if (right != 0) {
					button.setNeighborIndex((byte)3, right);
				}
				if (s1 == 0) {
					if (button.cost != 0) {
						TextItem info2 = (TextItem)GameContext.ui.currentForm
								.getChildren().elementAt(5);
						info2.setText("" + button.cost);
						info2 = (TextItem)GameContext.ui.currentForm.getChildren()
								.elementAt(4);
						info2.setText("所需点数");
					} else {
						TextItem info2 = (TextItem)GameContext.ui.currentForm
								.getChildren().elementAt(5);
						info2.setText("");
						info2 = (TextItem)GameContext.ui.currentForm.getChildren()
								.elementAt(4);
						info2.setText("达到最高等级");
					}
				}
				if (s1 == skillNames[1].length - 1) {
					TextReader textReader = new TextReader((byte)(8 + skillNames[1].length + s1
							+ 1), (short)(GameContext.screenWidth - 110 >> 1),
					 (short)((GameContext.screenHeight - 130 >> 1) + 10),
					 (short)110, (short)130, (byte)0, form, false);
					textReader.setMarkerWidth((short)0);
					textReader.setText("");
					textReader.visible = false;
					form.addChild(textReader);
				}
			}
			// 新手引导
			if (NewbieGuide.getInstance().getCommand() == 9
					&& NewbieGuide.getInstance().getState() == 1) 
			{
				((Button2)GameContext.ui.currentForm.getChildren()
						.elementAt(1)).setSelectedIndex((byte)1);
			}
		}

		// The scroll bar is created once and kept until resetSkillScroll drops it; its row count
		// comes from page 0's last row.
		if (skillScrollBar == null) {
			showWindow( (short)rows[0][rows[0].length - 1], (short)3);
		}
		// The title (child 3) takes the label of the button at child 8, the first skill.
		TextItem info2 = (TextItem)GameContext.ui.currentForm.getChildren()
				.elementAt(3);
		Button button2 = (Button)GameContext.ui.currentForm.getChildren()
				.elementAt(8);
		info2.setText(button2.label);
		// grid is needed only for neighbour lookup and is released once links are set.
		if (grid != null) {
			grid = null;
		}
		// Re-fills the hotkey layout on the top form from GameScene.panels; layoutButtons expects
		// that form to carry the slot widgets at children 4 to 28.
		layoutButtons(GameContext.ui.formStack.size() - 1);
		// 背包窗口的提示标签刷新
		for (int n2 = 0; n2 < GameContext.ui.formStack.size(); n2++) 
		{
			// Any stacked form with selectedIndex 121 gets its child 3 ItemGrid icon sprite reset,
			// its child 4 reader set to the tooltip of slot 0 (or emptied when that id is -1), and
			// its child 5 reader hidden.
			if (((UiForm)GameContext.ui.formStack.elementAt(n2)).selectedIndex == 121)
			{
				TextReader textReader = (TextReader)((UiForm)GameContext.ui.formStack
						.elementAt(n2)).getChildren().elementAt(4);
				ItemGrid itemGrid = (ItemGrid)((UiForm)GameContext.ui.formStack
						.elementAt(n2)).getChildren().elementAt(3);
				itemGrid.itemIcon = Assets.getInstance().spriteNormal;
				if (itemGrid.itemIds[0][0] != -1)
				{
					textReader.setText(itemGrid.tooltips[0][0]);
				} else 
				{
					textReader.setText("");
				}
				textReader = (TextReader)((UiForm)GameContext.ui.formStack
						.elementAt(n2)).getChildren().elementAt(5);
				if (textReader.visible) 
				{
					textReader.visible = false;
				}
			}
		}
		// Ends by setting state 0 and sub-state 1 and clearing waitingReply; the checks only avoid
		// redundant writes.
		if (GameContext.getState() != 0) {
			GameContext.setState((byte)0);
		}
		if (GameContext.getSubState() != 1) {
			GameContext.setSubState((byte)1);
		}
		if (GameContext.waitingReply) {
			GameContext.waitingReply = false;
		}
	}

	/**
	 * Refreshes an already built tree in place: the same per-skill fields are read, then a
	 * description string per page for child 7. No children are added, so a page's count must equal
	 * the count it was built with, or the offsets 8 + j and 8 + count + j reach other widgets.
	 * allocateLevels(1, 0) discards both pages first, so a page whose test fails here is left
	 * null.
	 */
	private void handleSkillUpdate(ByteStream dataInputStream) {
		allocateLevels( (byte)1, (byte)0);
		if ( (GameContext.ui.currentForm.formType == 1507329)
				&& ((UiForm)GameContext.ui.formStack.elementAt(0)).selectedIndex == 92) {
			byte actionsCount = dataInputStream.readByte();
			allocateLevels( (byte)2, actionsCount);
			for (int j = 0; j < actionsCount; j++) {
				rows[0][j] = dataInputStream.readByte();
				columns[0][j] = dataInputStream.readByte();
				skillIds[0][j] = dataInputStream.readInt();
				skillNames[0][j] = dataInputStream.readUTF2();
				iconIds[0][j] = dataInputStream.readShort();
				levels[0][j] = dataInputStream.readByte();
				maxLevels[0][j] = dataInputStream.readByte();
				skillTypes[0][j] = dataInputStream.readInt();
				extraFlags[0][j] = dataInputStream.readByte();
				selectable[0][j] = dataInputStream.readBoolean();
				costs[0][j] = dataInputStream.readInt();
				// Button for entry j, at the child index handleSkillTree gave it.
				Button button = (Button)((UiForm)GameContext.ui.formStack
						.elementAt(0)).getChildren().elementAt( (byte)(j + 8));
				TextItem text = (TextItem)((UiForm)GameContext.ui.formStack
						.elementAt(0)).getChildren().elementAt(
						(byte) (8 + skillNames[0].length + j));
				button.iconIndex = iconIds[0][j];
				button.label = skillNames[0][j];
				button.value = skillIds[0][j];
				button.type = skillTypes[0][j];
				button.selectable = selectable[0][j];
				button.cost = costs[0][j];
				text.setRange((long)levels[0][j], (long)maxLevels[0][j]);
				text.deactivate(false);
				text.setEnabled(false);
			}
			// 描述文字更新
			TextItem info2;
			(info2 = (TextItem)GameContext.ui.currentForm.getChildren()
					.elementAt(7)).setText(dataInputStream.readUTF2());
		}
		
		if (GameContext.ui.currentForm.formType == 1507329
				&& ((UiForm)GameContext.ui.formStack.elementAt(1)).selectedIndex == 93) 
		{
			// Page 1's block follows page 0's description string in the body.
			byte actionsCount = dataInputStream.readByte();
			allocateLevels( (byte)3, actionsCount);
			for (int j = 0; j < actionsCount; j++) 
			{
				rows[1][j] = dataInputStream.readByte();
				columns[1][j] = dataInputStream.readByte();
				skillIds[1][j] = dataInputStream.readInt();
				skillNames[1][j] = dataInputStream.readUTF2();
				iconIds[1][j] = dataInputStream.readShort();
				levels[1][j] = dataInputStream.readByte();
				maxLevels[1][j] = dataInputStream.readByte();
				skillTypes[1][j] = dataInputStream.readInt();
				extraFlags[1][j] = dataInputStream.readByte();
				selectable[1][j] = dataInputStream.readBoolean();
				costs[1][j] = dataInputStream.readInt();
				Button button = (Button)((UiForm)GameContext.ui.formStack
						.elementAt(1)).getChildren().elementAt( (byte)(j + 8));
				TextItem text = (TextItem)((UiForm)GameContext.ui.formStack
						.elementAt(1)).getChildren().elementAt(
						(byte) (8 + skillNames[1].length + j));
				button.iconIndex = iconIds[1][j];
				button.label = skillNames[1][j];
				button.value = skillIds[1][j];
				button.type = skillTypes[1][j];
				button.selectable = selectable[1][j];
				button.cost = costs[1][j];
				text.setRange((long)levels[1][j], (long)maxLevels[1][j]);
				text.deactivate(false);
				text.setEnabled(false);
			}
			// 描述文字更新
			TextItem info2;
			(info2 = (TextItem)GameContext.ui.currentForm.getChildren()
					.elementAt(7)).setText(dataInputStream.readUTF2());
		}
		if (GameContext.waitingReply) {
			GameContext.waitingReply = false;
		}
	}

	/**
	 * Shows a server text in a TextReader of the current form. For forms with selectedIndex 92 and
	 * 93 the reader is at 8 + 2 × count, the one handleSkillTree adds after the level labels, so 5
	 * skills give child 18; other forms use their last child. switchSelection is passed the
	 * focused item, its kind, the reader and its index before the text is set.
	 */
	private void handleTipText(ByteStream dataInputStream) {
		String text = dataInputStream.readUTF2();
		int childIndex;
		if (GameContext.ui.currentForm.selectedIndex == 92) {
			childIndex = 8 + (skillNames[0].length << 1);
		} else if (GameContext.ui.currentForm.selectedIndex == 93) {
			childIndex = 8 + (skillNames[1].length << 1);
		} else {
			childIndex = GameContext.ui.currentForm.getChildren().size() - 1;
		}
		TextReader textReader = (TextReader)GameContext.ui.currentForm.getChildren()
				.elementAt(childIndex);
		GameContext.ui.currentForm.switchSelection(GameContext.ui.currentForm.focusedItem,
				GameContext.ui.currentForm.focusedItem.kind, textReader, childIndex);
		textReader.setText(text);
		if (GameContext.waitingReply) {
			GameContext.waitingReply = false;
		}
	}

	/**
	 * Like handleTipText, but the reader is taken as the current form's last child whatever the
	 * form.
	 */
	private void handleNpcMessage(ByteStream dataInputStream) {
		String text = dataInputStream.readUTF2();
		TextReader textReader = (TextReader)GameContext.ui.currentForm.getChildren()
				.elementAt(GameContext.ui.currentForm.getChildren().size() - 1);
		GameContext.ui.currentForm.switchSelection(GameContext.ui.currentForm.focusedItem,
				GameContext.ui.currentForm.focusedItem.kind, textReader,
				GameContext.ui.currentForm.getChildren().size() - 1);
		textReader.setText(text);
		if (GameContext.waitingReply) {
			GameContext.waitingReply = false;
		}
	}

	/**
	 * Updates learned flags from a list of (short index, byte flag) pairs. A count of 0 or less
	 * ends the read at once. A negative index is followed by no flag byte; an index past unitTable
	 * still has its flag read and is then skipped, so the stream stays aligned. The debug text
	 * treats a stored 0 as learned.
	 */
	private void handleSkillLearned(ByteStream dataInputStream) {
		byte size;
		if ((size = dataInputStream.readByte()) <= 0) {
			return;
		}
		Draw.printLineDebug("学习新技能，更新" + size + "条技能，");
		// A byte counter suffices because size is a positive byte, at most 127.
		for (byte i = 0; i < size; i++) {
			short index;
			if ((index = dataInputStream.readShort()) >= 0) {
				byte learned = dataInputStream.readByte();
				if (index >= ColorRect.unitTable.length) {
					continue;
				}
				ColorRect.unitTable[index][0] = learned;
				Draw.printLineDebug("学习新技能，学习了技能" + index + "，会不会："
						+ ColorRect.unitTable[index][0] + "(0就是会了)");
			}
		}
	}

	/**
	 * Reads a short duration, keeps it in PlayerCharacter.maxWaitMs and starts a wait of mode 1
	 * with -1 as the second argument and that duration.
	 */
	private void handleStartGather(ByteStream dataInputStream) {
		PlayerCharacter.maxWaitMs = dataInputStream.readShort();
		PlayerCharacter.getInstance().beginWait( (byte)1, (short)-1,
				PlayerCharacter.maxWaitMs);
		Draw.printLineDebug("服务器发送开始采矿命令："
				+ PlayerCharacter.maxWaitMs);
	}

	/**
	 * Cancels the wait begun by handleStartGather by zeroing its start time, mode, duration and
	 * flag, plus the map's blackoutTimer; this message has no body.
	 */
	private void handleStopGather() {
		PlayerCharacter.getInstance().waitStart = 0L;
		PlayerCharacter.getInstance().waitMode = 0;
		PlayerCharacter.getInstance().waitDuration = 0;
		TileMap2D.getInstance().blackoutTimer = 0;
		PlayerCharacter.getInstance().waitFlag = 0;
		Draw.printLineDebug("服务器发送停止采矿命令！");
	}

	/**
	 * 创建技能树的滚动条
	 */
	private void showWindow(short total, short step) {
		// The bar sits 14 px in from the border's right edge, starting 2 px below its top with the
		// border's height minus 4. setRange receives the given total and the constant 3, and the
		// position is reset to 0 to match skillScrollStep.
		BorderWidget border = (BorderWidget)GameContext.ui.currentForm.getChildren()
				.elementAt(6);
		skillScrollBar = new ScrollBar((short)(border.getPosX() + border.getWidth2() - 14),
				(short)(border.getPosY() + 2), (short)1, (short)(border.getHeight2() - 4),
				GameContext.ui.currentForm);
		skillScrollBar.setRange(total, (short)3);
		skillScrollBar.setScrollPos((short)0);
	}

	/**
	 * 创建键盘设置窗口的滚动条，两个参数没有用到
	 */
	public final void createHint(short total, short step) {
		// The two branches differ only in which form supplies the border (child 3), title (4) and
		// input (5): formStack[0] when the current form's type is -1509949439, else the top form.
		// The bar starts 6 px below title and input and is 8 px shorter than the border minus
		// both; the fixed range (4, 3) pairs with keyScrollStep's cap of 1 in handleAction, which
		// is 4 − 3.
		selectedIndex = 0;
		BorderWidget border;
		TextItem title;
		InputField input;
		if (GameContext.ui.currentForm.formType == -1509949439) {
			border = (BorderWidget)((UiForm)GameContext.ui.formStack.elementAt(0))
					.getChildren().elementAt(3);
			title = (TextItem)((UiForm)GameContext.ui.formStack.elementAt(0))
					.getChildren().elementAt(4);
			input = (InputField)((UiForm)GameContext.ui.formStack.elementAt(0))
					.getChildren().elementAt(5);
			keyScrollBar = new ScrollBar((short)(border.getPosX() + border.getWidth2() - 14),
					(short)(border.getPosY() + title.getHeight2() + input.getHeight2() + 6),
					(short)1,
					(short)(border.getHeight2() - title.getHeight2() - input.getHeight2() - 8),
					GameContext.ui.currentForm);
			keyScrollBar.setRange( (short)4, (short)3);
			keyScrollBar.setScrollPos((short)0);
		} else {
			border = (BorderWidget)((UiForm)GameContext.ui.formStack
					.elementAt(GameContext.ui.formStack.size() - 1)).getChildren()
					.elementAt(3);
			title = (TextItem)((UiForm)GameContext.ui.formStack
					.elementAt(GameContext.ui.formStack.size() - 1)).getChildren()
					.elementAt(4);
			input = (InputField)((UiForm)GameContext.ui.formStack
					.elementAt(GameContext.ui.formStack.size() - 1)).getChildren()
					.elementAt(5);
			keyScrollBar = new ScrollBar((short)(border.getPosX() + border.getWidth2() - 14),
					(short)(border.getPosY() + title.getHeight2() + input.getHeight2() + 6),
					(short)1,
					(short)(border.getHeight2() - title.getHeight2() - input.getHeight2() - 8),
					GameContext.ui.currentForm);
			keyScrollBar.setRange( (short)4, (short)3);
			keyScrollBar.setScrollPos((short)0);
		}
	}

	/**
	 * 向下滚动
	 */
	public final void handleAction(int i) {
		// For form type 1507329 it scrolls the selected tree page down one row; for form type
		// -1509949439 it scrolls the hotkey groups; other codes do nothing. A step is taken only
		// when focus is low enough: tree row index 3 or more, or the last slot group.
		switch (i)
		{
		case 1507329:// 技能树窗口
		{
			Button2 b2 = (Button2)GameContext.ui.currentForm.getChildren()
					.elementAt(1);
			// Largest step is the page's last row minus 3 visible rows, so a last row of 7 allows
			// 4 steps; this relies on the last entry having the largest row.
			byte maxStep = (byte) (rows[b2.getSelectedIndex()][rows[b2
					.getSelectedIndex()].length - 1] - 3);
			for (int j = 0; j < skillNames[b2.getSelectedIndex()].length; j++) {
				Button button = (Button)GameContext.ui.currentForm.getChildren()
						.elementAt(j + 8);
				// focusRow is the zero-based row of the focused button; with no focused button it
				// keeps its old value.
				if (button.focused) {
					focusRow = (byte) (rows[b2.getSelectedIndex()][j] - 1);
					break;
				}
			}
			// When the step already equals maxStep, the increment overshoots and is undone before
			// anything moves: maxStep 4 and step 4 give 5, clamped back to 4, then return.
			if (skillScrollStep <= maxStep && focusRow >= 3) {
				skillScrollStep++;
				if (skillScrollStep > maxStep) {
					skillScrollStep = maxStep;
					return;
				}
				// One step lifts every button and its level label by 45 px, the row pitch used in
				// layout.
				for (int j = 0; j < skillNames[b2.getSelectedIndex()].length; j++) {
					Button moved;
					(moved = (Button)GameContext.ui.currentForm.getChildren()
							.elementAt(j + 8)).posY = (short) (moved.getPosY() - 45);
					TextItem levelText;
					(levelText = (TextItem)GameContext.ui.currentForm.getChildren()
							.elementAt(j + 8 + skillNames[b2.getSelectedIndex()].length)).posY = (short) (levelText.getPosY() - 45);
				}
				skillScrollBar.setScrollPos( (short)skillScrollStep);
			}
			// focusRow is read again after the move.
			for (int j = 0; j < skillNames[b2.getSelectedIndex()].length; j++) {
				Button button = (Button)GameContext.ui.currentForm.getChildren()
						.elementAt(j + 8);
				if (button.focused) {
					focusRow = (byte) (rows[b2.getSelectedIndex()][j] - 1);
					break;
				}
			}
		}
			break;
		case -1509949439: // 键盘设置窗口
			if (GameContext.ui.currentForm.selectedIndex != 122) // 非快捷栏
			{
				Button2 tabs;
				if ( (tabs = (Button2)GameContext.ui.currentForm.getChildren()
						.elementAt(1)).getSelectedIndex() == 0) {
					// labelIds are the four group headers; slotIds the eighteen slot buttons,
					// which split by position into groups of 4, 4, 5 and 5.
					byte[] labelIds = new byte[] { 6, 11, 16, 22 };
					byte[] slotIds = new byte[] { 7, 8, 9, 10, 12, 13, 14, 15, 17,
					 18, 19, 20, 21, 23, 24, 25, 26, 27 };
					for (int t = 0; t < slotIds.length; t++) {
						Button b;
						if ( (b = (Button)GameContext.ui.currentForm.getChildren()
								.elementAt(slotIds[t])).focused) {
							// Position t maps to a group: 0–3 → 0, 4–7 → 1, 8–12 → 2, 13–17 → 3.
							if (t >= 0 && t < 4) {
								focusGroup = 0;
							} else if (t >= 4 && t < 8) {
								focusGroup = 1;
							} else if (t >= 8 && t < 13) {
								focusGroup = 2;
							} else if (t >= 13 && t <= 17) {
								focusGroup = 3;
							}
							break;
						}
					}
					// Only focus in group 3 scrolls, and only from step 0 to 1; at step 1 the
					// overshoot is clamped and the method returns.
					if (keyScrollStep <= 1 && focusGroup >= 3) {
						keyScrollStep++;
						if (keyScrollStep > 1) {
							keyScrollStep = 1;
							return;
						}
						// The outer loop repeats the shift slotIds.length times, so one step moves
						// headers and buttons up 18 × 2 = 36 px; undoStep moves them back by the
						// same amount.
						for (int s1 = 0; s1 < slotIds.length; s1++) {
							for (byte b1 = 0; b1 < labelIds.length; b1++) 
							{
								TextItem d2;
								(d2 = (TextItem)GameContext.ui.currentForm.getChildren()
										.elementAt(labelIds[b1])).posY = (short) (d2.getPosY() - 2);
							}
							for (byte b1 = 0; b1 < slotIds.length; b1++) {
								Button d2;
								(d2 = (Button)GameContext.ui.currentForm.getChildren()
										.elementAt(slotIds[b1])).posY = (short) (d2
										.getPosY() - 2);
							}
						}
						keyScrollBar.setScrollPos( (short)keyScrollStep);
					}
					// focusGroup is recomputed after the move; the breaks leave the loop at the
					// first focused button.
					for (int t = 0; t < slotIds.length; t++) {
						Button b;
						if ( (b = (Button)GameContext.ui.currentForm.getChildren()
								.elementAt(slotIds[t])).focused) {
							if (t >= 0 && t < 4) {
								focusGroup = 0;
								break;
							} else if (t >= 4 && t < 8) {
								focusGroup = 1;
								break;
							} else if (t >= 8 && t < 13) {
								focusGroup = 2;
								break;
							} else if (t >= 13 && t <= 17) {
								focusGroup = 3;
								break;
							}
							break;
						}
					}
				}
				// A non-122 form with a tab other than 0 selected does nothing.
				break;
			}
			// With selectedIndex 122 the same grouping and 36 px step apply, without the tab test.
			byte[] labelIds = new byte[] { 6, 11, 16, 22 };
			byte[] slotIds = new byte[] { 7, 8, 9, 10, 12, 13, 14, 15, 17, 18,
			 19, 20, 21, 23, 24, 25, 26, 27 };
			for (int t = 0; t < slotIds.length; t++) {
				Button b;
				if ( (b = (Button)GameContext.ui.currentForm.getChildren()
						.elementAt(slotIds[t])).focused) {
					if (t >= 0 && t < 4) {
						focusGroup = 0;
					} else if (t >= 4 && t < 8) {
						focusGroup = 1;
					} else if (t >= 8 && t < 13) {
						focusGroup = 2;
					} else if (t >= 13 && t <= 17) {
						focusGroup = 3;
					}
					break;
				}
			}
			if (keyScrollStep <= 1 && focusGroup >= 3) {
				keyScrollStep++;
				if (keyScrollStep > 1) {
					keyScrollStep = 1;
					return;
				}
				for (int s1 = 0; s1 < slotIds.length; s1++) {
					for (byte b1 = 0; b1 < labelIds.length; b1++) {
						TextItem d2;
						(d2 = (TextItem)GameContext.ui.currentForm.getChildren()
								.elementAt(labelIds[b1])).posY = (short) (d2.getPosY() - 2);
					}
					for (byte b1 = 0; b1 < slotIds.length; b1++) {
						Button d2;
						(d2 = (Button)GameContext.ui.currentForm.getChildren()
								.elementAt(slotIds[b1])).posY = (short) (d2.getPosY() - 2);
					}
				}
				keyScrollBar.setScrollPos( (short)keyScrollStep);
			}
				for (int t = 0; t < slotIds.length; t++) 
				{
					Button b;
					if ( (b = (Button)GameContext.ui.currentForm.getChildren()
							.elementAt(slotIds[t])).focused) 
					{
						if (t >= 0 && t < 4) 
						{
							focusGroup = 0;
							break;
						} else if (t >= 4 && t < 8) 
						{
							focusGroup = 1;
							break;
						} else if (t >= 8 && t < 13) 
						{
							focusGroup = 2;
							break;
						} else if (t >= 13 && t <= 17) 
						{
							focusGroup = 3;
							break;
						}
						break;
					}
				}
				break;
		default:
			break;
		}
	}

	/**
	 * Sets child 3 of the current form to the widget's label when it is a Button; other widgets
	 * leave it unchanged.
	 */
	public static void updateTitle(FocusableWidget widget) {
		if (widget instanceof Button) {
			TextItem info2;
			(info2 = (TextItem)GameContext.ui.currentForm.getChildren()
					.elementAt(3)).setText(((Button)widget).label);
		}
	}

	/**
	 * 向上滚动
	 */
	public final void undoStep(int arg0) {
		// Reverse of handleAction: the hotkey case moves headers and buttons down 36 px and the
		// tree case moves buttons and labels down 45 px, undoing one step. Stepping back needs
		// only a step above 0; the focus group or row found first does not gate it.
		switch (arg0) {
		case -1509949439: // 键盘设置窗口
			if (GameContext.ui.currentForm.selectedIndex != 122) {
				Button2 tabs;
				if ( (tabs = (Button2)GameContext.ui.currentForm.getChildren()
						.elementAt(1)).getSelectedIndex() == 0) {
					byte[] labelIds = new byte[] { 6, 11, 16, 22 };
					byte[] slotIds = new byte[] { 7, 8, 9, 10, 12, 13, 14, 15, 17,
					 18, 19, 20, 21, 23, 24, 25, 26, 27 };
					for (int t = 0; t < slotIds.length; t++) {
						Button b;
						if ( (b = (Button)GameContext.ui.currentForm.getChildren()
								.elementAt(slotIds[t])).focused) {
							if (t >= 0 && t < 4) {
								focusGroup = 0;
							} else if (t >= 4 && t < 8) {
								focusGroup = 1;
							} else if (t >= 8 && t < 13) {
								focusGroup = 2;
							} else if (t >= 13 && t <= 17) {
								focusGroup = 3;
							}
							break;
						}
					}
					// At step 0 nothing moves.
					if (keyScrollStep == 0) {
						return;
					}
					keyScrollStep--;
					if (keyScrollStep < 0) {
						keyScrollStep = 0;
						return;
					}
					// 18 passes of 2 px, 36 px in all, matching handleAction's step.
					for (int s1 = 0; s1 < slotIds.length; s1++) {
						for (byte b1 = 0; b1 < labelIds.length; b1++) {
							TextItem d2;
							(d2 = (TextItem)GameContext.ui.currentForm.getChildren()
									.elementAt(labelIds[b1])).posY = (short) (d2.getPosY() + 2);
						}
						for (byte b1 = 0; b1 < slotIds.length; b1++) {
							Button d2;
							(d2 = (Button)GameContext.ui.currentForm.getChildren()
									.elementAt(slotIds[b1])).posY = (short) (d2
									.getPosY() + 2);
						}
					}
					keyScrollBar.setScrollPos( (short)keyScrollStep);
				}
				// A tab other than 0 does nothing.
				break;
			}
			byte[] labelIds = new byte[] { 6, 11, 16, 22 };
			byte[] slotIds = new byte[] { 7, 8, 9, 10, 12, 13, 14, 15, 17, 18,
			 19, 20, 21, 23, 24, 25, 26, 27 };
			for (int t = 0; t < slotIds.length; t++) {
				Button b;
				if ( (b = (Button)GameContext.ui.currentForm.getChildren()
						.elementAt(slotIds[t])).focused) {
					if (t >= 0 && t < 4) {
						focusGroup = 0;
					} else if (t >= 4 && t < 8) {
						focusGroup = 1;
					} else if (t >= 8 && t < 13) {
						focusGroup = 2;
					} else if (t >= 13 && t <= 17) {
						focusGroup = 3;
					}
					break;
				}
			}
				if (keyScrollStep == 0) 
				{
					return;
				}
				keyScrollStep--;
				if (keyScrollStep < 0) 
				{
					keyScrollStep = 0;
					return;
				}
				for (int s1 = 0; s1 < slotIds.length; s1++) 
				{
					for (byte b1 = 0; b1 < labelIds.length; b1++) 
					{
						TextItem d2;
						(d2 = (TextItem)GameContext.ui.currentForm.getChildren()
								.elementAt(labelIds[b1])).posY = (short) (d2.getPosY() + 2);
					}
					for (byte b1 = 0; b1 < slotIds.length; b1++) 
					{
						Button d2;
						(d2 = (Button)GameContext.ui.currentForm.getChildren()
								.elementAt(slotIds[b1])).posY = (short) (d2.getPosY() + 2);
					}
				}
			keyScrollBar.setScrollPos( (short)keyScrollStep);
			break;
		case 1507329: {
			Button2 tabs = (Button2)GameContext.ui.currentForm.getChildren()
					.elementAt(1);
			for (int l2 = 0; l2 < skillNames[tabs.getSelectedIndex()].length; l2++) {
				Button button = (Button)GameContext.ui.currentForm.getChildren()
						.elementAt(l2 + 8);
				if (button.focused) {
					focusRow = (byte) (rows[tabs.getSelectedIndex()][l2] - 1);
					break;
				}
			}
			if (skillScrollStep == 0) {
				return;
			} else {
				skillScrollStep--;
				if (skillScrollStep < 0) {
					skillScrollStep = 0;
					return;
				}
				// 45 px per step, the row pitch of the tree layout.
				for (int l2 = 0; l2 < skillNames[tabs.getSelectedIndex()].length; l2++) {
					Button moved;
					(moved = (Button)GameContext.ui.currentForm.getChildren()
							.elementAt(l2 + 8)).posY = (short) (moved.getPosY() + 45);
					TextItem levelText;
					(levelText = (TextItem)GameContext.ui.currentForm.getChildren()
							.elementAt(l2 + 8 + skillNames[tabs.getSelectedIndex()].length)).posY = (short) (levelText.getPosY() + 45);
				}
				skillScrollBar.setScrollPos( (short)skillScrollStep);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * mode 1：创建两页的数组；mode 2、3：按 count 创建第一页、第二页的数组
	 */
	private void allocateLevels(byte mode, byte count) {
		// Mode 1 must run first on a fresh instance or after clearLevels, because modes 2 and 3
		// index the outer arrays it creates; it also drops both pages. Any other mode does
		// nothing. count comes from a signed byte in the stream.
		if (mode == 1) {
			rows = new byte[2][];
			columns = new byte[2][];
			skillIds = new int[2][];
			skillNames = new String[2][];
			iconIds = new short[2][];
			levels = new byte[2][];
			maxLevels = new byte[2][];
			skillTypes = new int[2][];
			extraFlags = new byte[2][];
			selectable = new boolean[2][];
			costs = new int[2][];
		} else if (mode == 2) {
			rows[0] = new byte[count];
			columns[0] = new byte[count];
			skillIds[0] = new int[count];
			skillNames[0] = new String[count];
			iconIds[0] = new short[count];
			levels[0] = new byte[count];
			maxLevels[0] = new byte[count];
			skillTypes[0] = new int[count];
			extraFlags[0] = new byte[count];
			selectable[0] = new boolean[count];
			costs[0] = new int[count];
		} else if (mode == 3) {
			rows[1] = new byte[count];
			columns[1] = new byte[count];
			skillIds[1] = new int[count];
			skillNames[1] = new String[count];
			iconIds[1] = new short[count];
			levels[1] = new byte[count];
			maxLevels[1] = new byte[count];
			skillTypes[1] = new int[count];
			extraFlags[1] = new byte[count];
			selectable[1] = new boolean[count];
			costs[1] = new int[count];
		}
	}

	/**
	 * 保存快捷键设置
	 */
	public final void resetAll() {
		// Order matters: the skill scroll state is dropped, buildSlots sends the top form's slots
		// and rebuilds GameScene.panels, then keyValues is saved under "xkeyset" + user name + "_"
		// + userIndex and read back from that record with defaultKeyValues.length entries.
		resetSkillScroll();
		buildSlots(GameContext.ui.formStack.size() - 1);
		Draw.saveInts(GameContext.keyValues, "xkeyset"+GameContext.userNames[GameData.flagB]+"_"+GameContext.userIndex);
		GameContext.keyValues=Draw.loadInts("xkeyset"+GameContext.userNames[GameData.flagB]+"_"+GameContext.userIndex,GameContext.defaultKeyValues.length);
	}

	/**
	 * 读取物品列表，数据总是放在第0页
	 */
	public static void handleAddItem(ByteStream dataInputStream, ItemGrid itemGrid, byte page) {
		// The first short goes to setPageSize with 0 as second argument; the second short is the
		// record count, kept in slotWidths[0]. Each record is read in full before its slot is
		// checked, so an out-of-range slot is skipped without misaligning the stream.
		itemGrid.setPageSize(dataInputStream.readShort(), (byte)0);
		short count = dataInputStream.readShort();
		itemGrid.slotWidths[0] = count;
		for (short s = 0; s < count; s++) {
			short slot = dataInputStream.readShort();
			int itemId = dataInputStream.readInt();
			String itemName = dataInputStream.readUTF2();
			byte itemFlag = dataInputStream.readByte();
			short itemIconId = dataInputStream.readShort();
			String tooltip = dataInputStream.readUTF2();
			if (slot < 0 || slot >= itemGrid.itemIds[0].length) {
				continue;
			}
			itemGrid.itemIds[0][slot] = itemId;
			itemGrid.itemNames[0][slot] = itemName;
			itemGrid.stackCounts[0][slot] = itemFlag;
			itemGrid.itemIconIds[0][slot] = itemIconId;
			itemGrid.tooltips[0][slot] = tooltip;
		}
		// 标签显示第一个物品信息
		itemGrid.tooltip.setText(itemGrid.itemNames[0][0]);
		itemGrid.showCount = false;
		itemGrid.highlighted = true;
	}

	/**
	 * 切换技能树的页
	 */
	public final void switchTree(int page) {
		// Moves the existing buttons and level labels of the current form to the chosen page's
		// coordinates with handleSkillTree's formulas; no children are added, so the form must
		// already hold that page's count of buttons. Focus goes to the first button, the title
		// follows it, and scroll state and bar are rebuilt from the page's last row.
		GameContext.ui.currentForm.focusedItem.setFocused(false, GameContext.ui.currentForm);
		BorderWidget border = (BorderWidget)GameContext.ui.currentForm.getChildren()
				.elementAt(6);
		for (int i = 0; i < skillNames[page].length; i++) {
			Button button = (Button)GameContext.ui.currentForm.getChildren()
					.elementAt(i + 8);
			TextItem levelText = (TextItem)GameContext.ui.currentForm.getChildren()
					.elementAt(8 + skillNames[page].length + i);
			if (i == 0) {
				button.setFocused(true, GameContext.ui.currentForm);
			}
			short posX = (short)(border.getPosX() + columns[page][i] * 40 - 15);
			short posY = (short)(border.getPosY() + rows[page][i] * 45 - 41);
			button.posX = posX;
			button.posY = posY;
			short textX = (short)(button.getPosX() + 7);
			short textY = (short)(button.getPosY() + button.getHeight2() - 20);
			levelText.posX = textX;
			levelText.posY = textY;
			// On the last entry, for forms with selectedIndex 92 or 93, a visible TextReader at 8
			// + 2 × count triggers popForm.
			if ((GameContext.ui.currentForm.selectedIndex == 92
					|| GameContext.ui.currentForm.selectedIndex == 93)
					&& i == skillNames[page].length - 1) {
				TextReader textReader = (TextReader)GameContext.ui.currentForm.getChildren()
						.elementAt(8 + skillNames[page].length + i + 1);
				if (textReader.visible) {
					GameContext.ui.currentForm.popForm();
				}
			}
		}
		TextItem title = (TextItem)GameContext.ui.currentForm.getChildren()
				.elementAt(3);
		Button first = (Button)GameContext.ui.currentForm.getChildren()
				.elementAt(8);
		title.setText(first.label);
		resetSkillScroll();
		showWindow((short)rows[page][rows[page].length - 1], (short)3);
	}

	/**
	 * 背包窗口：显示第 i 个物品的提示
	 */
	public static void updateLabel(int i) {
		// Acts only on the form with selectedIndex 121: child 4 shows the tooltip of page 0 cell
		// i, or is emptied when that cell's id is -1; i must be a valid page 0 index.
		if (GameContext.ui.currentForm.selectedIndex == 121) {
			TextReader textReader;
			textReader = (TextReader)GameContext.ui.currentForm.getChildren()
					.elementAt(4);
			ItemGrid itemGrid = (ItemGrid)GameContext.ui.currentForm.getChildren()
					.elementAt(3);
			if (itemGrid.itemIds[0][i] != -1) {
				textReader.setText(itemGrid.tooltips[0][i]);
				return;
			}
			textReader.setText("");
		}
	}

	/**
	 * 菜单命令的处理
	 */
	public final void handleSkillTip(int i) {
		// Runs one menu command. Some codes change only local widgets, some send a packet and set
		// waitingReply, and any unlisted code is sent as a bodiless packet of that id. Menus are
		// built by index into labels and actionCodes: {2, 3, 4, 5} means set skill (1507334), set
		// item (-1308622847), clear slot (-1308622846) and clear all (-1308622845), and 8 adds
		// view (1507336).
		switch (i)
		{
		case -1308622847:
		{
			// 设置物品：打开背包
			targetSlot = ((Button)GameContext.ui.currentForm.focusedItem).kind;
			// targetSlot holds the focused slot button's kind, later used as that button's child
			// index via elementAt(targetSlot). The bag page then opens, its pages are refreshed,
			// child 5 of formStack[0] to [4] is deactivated, so the stack must hold at least five
			// forms, and applyOperation sets the new grid's menu.
			Draw.applyPageState( (byte)5, (short)12, -1308622847,(byte)2,false);
			PackController.getInstance().refreshAllPages(3);
			for (byte k2 = 0; k2 < 5; k2++) {
				TextItem m2;
				(m2 = (TextItem)( (UiForm)GameContext.ui.formStack.elementAt(k2))
						.getChildren().elementAt(5)).deactivate(false);
			}
			ItemGrid itemGrid;
			applyOperation(itemGrid = (ItemGrid)GameContext.ui.currentForm.getChildren()
					.elementAt(3));
			return;
		}
		case -1308622846: {
			// 清空本键
			int formIndex;
			// The slots live on the top form when it has type 1507329 and selectedIndex 122,
			// otherwise on formStack[0].
			if (GameContext.ui.currentForm.formType == 1507329
					&& GameContext.ui.currentForm.selectedIndex == 122) {
				formIndex = GameContext.ui.formStack.size() - 1;
			} else {
				formIndex = 0;
			}
			int[] slotIds = new int[] { 7, 8, 9, 10, 12, 13, 14, 15, 17, 18, 19,
			 20, 21, 23, 24, 25, 26, 27 };
			// n is the slot's position in slotIds, which is also its index in the slot arrays.
			for (int n = 0; n < slotIds.length; n++) {
				Button b;
				if ( (b = (Button)( (UiForm)GameContext.ui.formStack
						.elementAt(formIndex)).getChildren().elementAt(slotIds[n]))
						.isFocused()) {
					// Icon 23 with spriteNormal marks an empty slot; buildSlots turns icon 23 into
					// icon -1 and type -1. The menu without entry 8 is set because an empty slot
					// has nothing to view.
					b.iconIndex = 23;
					if (b.value != -1) {
						b.value = -1;
					}
					if (b.label != null) {
						if (!b.label.equals("")) {
							b.label = "";
						}
					} else {
						b.label = "";
					}
					b.setSprite(Assets.getInstance().spriteNormal);
					slotTypes[n] = 0;
					slotPages[n] = -1;
					slotIndexes[n] = -1;
					Draw.setupItemMenu(b, new byte[] { 2, 3, 4,
					 5 }, labels, actionCodes, actionGroups);
					TextItem textItem;
					(textItem = (TextItem)((UiForm)GameContext.ui.formStack
							.elementAt(formIndex)).getChildren().elementAt(4)).setText("");
					return;
				}
			}
			// With no focused slot nothing changes.
			return;
		}
		case -1308622845: {
			// 清空所有
			int formIndex;
			if (GameContext.ui.currentForm.formType == 1507329
					&& GameContext.ui.currentForm.selectedIndex == 122) {
				formIndex = GameContext.ui.formStack.size() - 1;
			} else {
				formIndex = 0;
			}
			// Same reset as the single-slot case, applied to all eighteen positions, then the
			// title is emptied once.
			int[] slotIds = { 7, 8, 9, 10, 12, 13, 14, 15, 17, 18, 19, 20, 21, 23, 24, 25, 26, 27 };
			for (int n = 0; n < slotIds.length; n++) {
				Button b = (Button)( (UiForm)GameContext.ui.formStack
						.elementAt(formIndex)).getChildren().elementAt(slotIds[n]);
				b.iconIndex = 23;
				if (b.value != -1) {
					b.value = -1;
				}
				if (b.label != null) {
					if (!b.label.equals("")) {
						b.label = "";
					}
				} else {
					b.label = "";
				}
				b.setSprite(Assets.getInstance().spriteNormal);
				slotTypes[n] = 0;
				slotPages[n] = -1;
				slotIndexes[n] = -1;
				Draw.setupItemMenu(b, new byte[] { 2, 3,
				 4, 5 }, labels, actionCodes, actionGroups);
			}
			TextItem textItem;
			(textItem = (TextItem)( (UiForm)GameContext.ui.formStack
					.elementAt(formIndex)).getChildren().elementAt(4)).setText("");
			return;
		}

		case -1308622844: {
			// 把背包中选中的物品放到快捷键上
			Button2 tabs = (Button2)GameContext.ui.currentForm.getChildren()
					.elementAt(1);
			// The chosen item is read from the bag (page = selected tab, cell = cursor) before
			// popForm closes it; afterwards currentForm is the hotkey form, whose child targetSlot
			// receives the item.
			ItemGrid itemGrid = (ItemGrid)GameContext.ui.currentForm.getChildren()
					.elementAt(3); 
			byte page = tabs.getSelectedIndex();
			byte cursor = (byte) (itemGrid.cursor); 
			short icon = itemGrid.itemIconIds[page][cursor];
			int itemId = itemGrid.itemIds[page][cursor]; 
			String name = itemGrid.itemNames[page][cursor]; 
			GameContext.ui.currentForm.popForm();
			Button b;
			if (!(b = (Button)GameContext.ui.currentForm.getChildren()
					.elementAt(targetSlot)).isFocused()) {
				b.setFocused(true, GameContext.ui.currentForm);
			}
			b.iconIndex = icon;
			b.setSprite(Assets.getInstance().itemIcon);
			b.value = itemId;
			b.label = name;
			// Child index to slot position: 7–10 minus 7, 12–15 minus 8, 17–21 minus 9, anything
			// else minus 10, which fits 23–27; child 24 is position 14. Type 1 marks an item.
			if (targetSlot >= 7 && targetSlot < 11)
			{
				slotTypes[targetSlot - 7] = 1;
				slotPages[targetSlot - 7] = page;
				slotIndexes[targetSlot - 7] = (short)cursor;
			} else if (targetSlot >= 12 && targetSlot < 16) {
				slotTypes[targetSlot - 8] = 1;
				slotPages[targetSlot - 8] = page;
				slotIndexes[targetSlot - 8] = (short)cursor;
			} else if (targetSlot >= 17 && targetSlot < 22) {
				slotTypes[targetSlot - 9] = 1;
				slotPages[targetSlot - 9] = page;
				slotIndexes[targetSlot - 9] = (short)cursor;
			} else {
				slotTypes[targetSlot - 10] = 1;
				slotPages[targetSlot - 10] = page;
				slotIndexes[targetSlot - 10] = (short)cursor;
			}
			TextItem textItem;
			textItem = (TextItem)GameContext.ui.currentForm.getChildren()
					.elementAt(4);
			textItem.setText(name);
			// An empty slot (spriteNormal, icon 23) gets {2, 3, 4, 5} and a filled one adds entry
			// 8; for children 7–15 the sprite test is made on currentForm's focused item, for
			// 17–27 on b itself.
			if (b.kind >= 7 && b.kind < 11 || b.kind >= 12
					&& b.kind < 16) {
				if (((Button)GameContext.ui.currentForm.focusedItem).sprite == Assets
						.getInstance().spriteNormal
						&& b.iconIndex == 23) {
					Draw.setupItemMenu(b, new byte[] { 2, 3,
					 4, 5 }, labels, actionCodes, actionGroups);
				} else {
					Draw.setupItemMenu(b, new byte[] { 2, 3,
					 4, 5, 8 }, labels, actionCodes, actionGroups);
				}
				return;
			} else if (b.kind >= 17 && b.kind < 22
					|| b.kind >= 23 && b.kind < 28) {
				if (b.sprite == Assets.getInstance().spriteNormal && b.iconIndex == 23) {
					Draw.setupItemMenu(b, new byte[] { 2, 3,
					 4, 5 }, labels, actionCodes, actionGroups);
				} else {
					Draw.setupItemMenu(b, new byte[] { 2, 3,
					 4, 5, 8 }, labels, actionCodes, actionGroups);
				}
				return;
			}
		}
			break;
		case -1308622843:
			// The first call only sets confirming; a call with confirming already set does
			// nothing.
			if (!confirming) {
				confirming = true;
				return;
			}
			break;
		case -1308622842: {
			// 清除第18个快捷键的按键
			if (GameContext.ui.currentForm.formType != -1509949439
					&& GameContext.ui.currentForm.selectedIndex != 122) {
				// Runs only for a form of type -1509949439 or one with selectedIndex 122.
				break;
			}
			// On the -1509949439 form the binding is cleared only with tab 0 selected: list item
			// 18 of formStack[3] child 4, keyBindings[18] and keyValues[18] are zeroed and
			// formStack[0]'s input shows keyName(0), which is "".
			if (GameContext.ui.currentForm.formType == -1509949439) {
				Button2 tabs;
				if ((tabs = (Button2)GameContext.ui.currentForm.getChildren()
						.elementAt(1)).getSelectedIndex() == 0) {
					ScrollableList list = (ScrollableList)((UiForm)GameContext.ui.formStack
							.elementAt(3)).getChildren().elementAt(4);
					ListItem item = (ListItem)list.items.elementAt(18);
					ScrollableList.keyBindings[18] = 0;
					item.setFirstItem((Object)"");
					GameContext.keyValues[18] = 0;
					InputField input;
					(input = (InputField)((UiForm)GameContext.ui.formStack
							.elementAt(0)).getChildren().elementAt(5))
							.setText("" + keyName(GameContext.keyValues[18]));
				}
				return;
			}
			// On the 122 form keyValues[18] is zeroed and the top form's input is emptied.
			GameContext.keyValues[18] = 0;
			InputField input;
			(input = (InputField)((UiForm)GameContext.ui.formStack
					.elementAt(GameContext.ui.formStack.size() - 1)).getChildren().elementAt(5))
					.setText("" + keyName(GameContext.keyValues[18]));
			return;
		}
		case 589839: {
			// Body: byte 1, then the grid's page, cursor and the item id at that cell, each as an
			// int.
			ItemGrid itemGrid = (ItemGrid)GameContext.ui.currentForm.getChildren()
					.elementAt(3);
			PacketWriter writer;
			(writer = new PacketWriter(i)).writeByte((byte)1);
			writer.writeInt(itemGrid.currentPage);
			writer.writeInt(itemGrid.cursor);
			writer.writeInt(itemGrid.itemIds[itemGrid.currentPage][itemGrid.cursor]);
			NetworkClient.getInstance().queueMessage(writer);
			GameContext.waitingReply = true;
			// When the owner string of that cell is "7", every form is closed right after sending.
			if (itemGrid.owners[itemGrid.currentPage][itemGrid.cursor].equals("7")) {
				MenuBuilder.pushForm();
				GameContext.ui.formStack.removeAllElements();
				return;
			}
		}
			break;
		case 1507331:
			// The skill id is sent only while the focused item reports focused; otherwise nothing
			// is sent.
			if (GameContext.ui.currentForm.focusedItem.focused) {
				PacketWriter writer;
				(writer = new PacketWriter(i))
						.writeInt(((Button)GameContext.ui.currentForm.focusedItem).value);
				NetworkClient.getInstance().queueMessage(writer);
				GameContext.waitingReply = true;
				return;
			}
			break;
		case 1507332:
			if (GameContext.ui.currentForm.focusedItem.focused) {
				PacketWriter writer;
				(writer = new PacketWriter(i))
						.writeInt(((Button)GameContext.ui.currentForm.focusedItem).value);
				NetworkClient.getInstance().queueMessage(writer);
				GameContext.waitingReply = true;
				return;
			}
			break;
		case 1507334: {
			// targetSlot remembers which slot button the chosen skill goes to; handleKeyEvent's
			// 1507334 branch reads it. The request has no body.
			targetSlot = ((Button)GameContext.ui.currentForm.focusedItem).kind;
			PacketWriter writer = new PacketWriter(i);
			NetworkClient.getInstance().queueMessage(writer);
			GameContext.waitingReply = true;
			return;
		}
		case 1507336: {
			// Mode sent before the value: 1 for a filled skill slot (spriteNormal, icon not 23), 0
			// for an item slot (itemIcon), -1 for an empty slot or any other sprite.
			int mode = -1;
			if (((Button)GameContext.ui.currentForm.focusedItem).sprite == Assets
					.getInstance().spriteNormal) {
				if (((Button)GameContext.ui.currentForm.focusedItem).iconIndex != 23) {
					mode = 1;
				}
			} else if (((Button)GameContext.ui.currentForm.focusedItem).sprite == Assets
					.getInstance().itemIcon) {
				mode = 0;
			}
			PacketWriter writer;
			(writer = new PacketWriter(i)).writeByte((byte)mode);
			writer.writeInt(((Button)GameContext.ui.currentForm.focusedItem).value);
			NetworkClient.getInstance().queueMessage(writer);
			GameContext.waitingReply = true;
			return;
		}
		default: {
			// Any other code is sent as a bodiless packet of that id.
			PacketWriter writer = new PacketWriter(i);
			NetworkClient.getInstance().queueMessage(writer);
			GameContext.waitingReply = true;
		}
			break;
		}
	}

	/**
	 * Sets the menu for a bag cell, only for ItemGrid widgets on a form of type -1308622847. An
	 * empty cell (id -1) clears the left label and the grid's listener; a filled one shows the
	 * operation caption and groups {6, 7}, view (589839) and pick item (-1308622844).
	 */
	public static void applyOperation(FocusableWidget widget) {
		switch (widget.layout.formType)
		{
		case -1308622847:
			if (widget instanceof ItemGrid) {
				Button2 tabs = (Button2)widget.layout.getChildren()
						.elementAt(1);
				if ( ((ItemGrid)widget).itemIds[tabs.getSelectedIndex()][ ((ItemGrid)widget).cursor] == -1) {
					TextField2 field = (TextField2)widget.layout.getChildren()
							.elementAt(2);
					field.setLeftLabel("");
					( (ItemGrid)widget).listener = null;
					return;
				}
				TextField2 field = (TextField2)widget.layout.getChildren()
						.elementAt(2);
				field.setLeftLabel("操作");
				Draw.setupItemMenu(widget, new byte[] { 6, 7 },
						labels, actionCodes, actionGroups);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only while GameContext.isKeyPressed(196608) holds. Code 1507329 on the bag form (121)
	 * requests the item under the cursor on page 0 with packet 1507345; code 1507334 puts the
	 * chosen bag entry on slot targetSlot as a skill.
	 */
	public final void handleKeyEvent(int k) {
		if (GameContext.isKeyPressed(196608)) {
			switch (k)
			{
			case 1507329: // 背包窗口：查看物品
				if (GameContext.ui.currentForm.selectedIndex == 121) {
					ItemGrid itemGrid = (ItemGrid)GameContext.ui.currentForm
							.getChildren().elementAt(3);
					if (itemGrid.itemIds[0][itemGrid.cursor] != -1) {
						PacketWriter writer = new PacketWriter(1507345);
						writer.writeInt(itemGrid.itemIds[0][itemGrid.cursor]);
						NetworkClient.getInstance().queueMessage(writer);
						GameContext.waitingReply = true;
					}
				}
				break;
			case 1507334: { // 把背包中选中的技能放到快捷键上
				Button2 tabs = (Button2)GameContext.ui.currentForm.getChildren()
						.elementAt(1);
				ItemGrid itemGrid = (ItemGrid)GameContext.ui.currentForm
						.getChildren().elementAt(3);
				// An empty cell ends the command with the bag still open.
				if (itemGrid.itemIds[tabs.getSelectedIndex()][itemGrid.cursor] == -1) {
					return;
				}
				byte page = tabs.getSelectedIndex();
				byte cursor = (byte) (itemGrid.cursor);
				short icon = itemGrid.itemIconIds[page][cursor];
				int itemId = itemGrid.itemIds[page][cursor];
				String name = itemGrid.itemNames[page][cursor];
				GameContext.ui.currentForm.popForm();
				Button b;
				if (!(b = (Button)GameContext.ui.currentForm.getChildren()
						.elementAt(targetSlot)).isFocused()) {
					b.setFocused(true, GameContext.ui.currentForm);
				}
				b.iconIndex = icon;
				// Unlike the item case, the slot gets spriteNormal and type 0, and its slotPages
				// and slotIndexes entries keep their earlier values.
				b.setSprite(Assets.getInstance().spriteNormal);
				b.value = itemId;
				b.label = name;
				// Same child-to-position mapping as the item case: child 24 is position 14.
				if (targetSlot >= 7 && targetSlot < 11) {
					slotTypes[targetSlot - 7] = 0;
				} else if (targetSlot >= 12 && targetSlot < 16) {
					slotTypes[targetSlot - 8] = 0;
				} else if (targetSlot >= 17 && targetSlot < 22) {
					slotTypes[targetSlot - 9] = 0;
				} else {
					slotTypes[targetSlot - 10] = 0;
				}
				TextItem textItem = (TextItem)GameContext.ui.currentForm.getChildren()
						.elementAt(4);
				textItem.setText(name);
				if (b.kind >= 7 && b.kind < 11 || b.kind >= 12
						&& b.kind < 16) {
					if (((Button)GameContext.ui.currentForm.focusedItem).sprite == Assets
							.getInstance().spriteNormal
							&& b.iconIndex == 23) {
						Draw.setupItemMenu(b, new byte[] { 2, 3,
						 4, 5 }, labels, actionCodes, actionGroups);
					} else {
						Draw.setupItemMenu(b, new byte[] { 2, 3,
						 4, 5, 8 }, labels, actionCodes, actionGroups);
					}
					return;
				} else if (b.kind >= 17 && b.kind < 22
						|| b.kind >= 23 && b.kind < 28) {
					if (b.sprite == Assets.getInstance().spriteNormal && b.iconIndex == 23) {
						Draw.setupItemMenu(b, new byte[] { 2, 3,
						 4, 5 }, labels, actionCodes, actionGroups);
					} else {
						Draw.setupItemMenu(b, new byte[] { 2, 3,
						 4, 5, 8 }, labels, actionCodes, actionGroups);
					}
					return;
				}
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * For code 1507334 it refreshes the open picker: the grid switches to spriteNormal icons,
	 * child 4 shows the tooltip of page 0 cell 0 and the left label reads the set caption, or both
	 * are emptied when that cell is -1, and the child 5 reader is hidden. Other codes do nothing.
	 */
	public final void updateSettingLabel(int i) {
		switch (i) {
		case 1507334: {
			TextReader b = (TextReader)GameContext.ui.currentForm.getChildren()
					.elementAt(4);
			ItemGrid itemGrid = (ItemGrid)GameContext.ui.currentForm.getChildren()
					.elementAt(3);
			TextField2 field = (TextField2)GameContext.ui.currentForm.getChildren()
					.elementAt(2);
			itemGrid.itemIcon = Assets.getInstance().spriteNormal;
			if (itemGrid.itemIds[0][0] != -1) {
				b.setText(itemGrid.tooltips[0][0]);
				field.setLeftLabel("设置");
			} else {
				b.setText("");
				field.setLeftLabel("");
			}
			b = (TextReader)GameContext.ui.currentForm.getChildren()
					.elementAt(5);
			if (b.visible) {
				b.visible = false;
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 清除技能树的数据
	 */
	public final void clearLevels() {
		// Drops the skill-tree arrays and the slot arrays; afterwards allocateLevels(1, …) must
		// run before tree data is read, and layoutButtons before any slot command or buildSlots.
		if (rows != null) {
			rows = null;
		}
		if (columns != null) {
			columns = null;
		}
		if (skillIds != null) {
			skillIds = null;
		}
		if (skillNames != null) {
			skillNames = null;
		}
		if (levels != null) {
			levels = null;
		}
		if (maxLevels != null) {
			maxLevels = null;
		}
		if (skillTypes != null) {
			skillTypes = null;
		}
		if (extraFlags != null) {
			extraFlags = null;
		}
		if (iconIds != null) {
			iconIds = null;
		}
		if (selectable != null) {
			selectable = null;
		}
		if (costs != null) {
			costs = null;
		}
		if (grid != null) {
			grid = null;
		}
		if (slotTypes != null) {
			slotTypes = null;
		}
		if (slotPages != null) {
			slotPages = null;
		}
		if (slotIndexes != null) {
			slotIndexes = null;
		}
	}

	/**
	 * Drops the skill scroll bar so the next tree build or switchTree makes a new one, and zeroes
	 * the scroll counters; widget positions are not touched.
	 */
	public final void resetSkillScroll() {
		if (skillScrollBar != null) {
			skillScrollBar = null;
		}
		selectedIndex = 0;
		focusRow = 0;
		skillScrollStep = 0;
	}

	/**
	 * 排列快捷键窗口的控件，并用保存的快捷键数据填充按钮
	 */
	public final void layoutButtons(int index) {
		// For index 0 the widgets keep their built positions; other forms are stacked from the
		// tabs: border 45 px below, title 2 px into the border, input 2 px under the title, header
		// 6 overlapping the input by 3 px, then rows in screen order 7–10, header 16, 17–21,
		// header 11, 12–15, header 22, 23–27.
		UiForm form = (UiForm)GameContext.ui.formStack.elementAt(index);
		if (index != 0) {
			Button2 tabs = (Button2)form.getChildren().elementAt(1);
			BorderWidget border;
			(border = (BorderWidget)form.getChildren().elementAt(3)).posX = tabs.getPosX();
			border.posY = (short)(tabs.getPosY() + 45);
			TextItem title;
			(title = (TextItem)form.getChildren().elementAt(4)).posY = (short)(border.getPosY() + 2);
			InputField input;
			(input = (InputField)form.getChildren().elementAt(5)).posY = (short)(title.getPosY()
					+ title.getHeight2() + 2);
			TextItem header1;
			(header1 = (TextItem)form.getChildren().elementAt(6)).posY = (short)(input.getPosY()
					+ input.getHeight2() - 3);
			int[] row1 = { 7, 8, 9, 10 };
			// Buttons sit 6 px below the first header and 7 px below the others; each later header
			// is placed under the first button of the row above it.
			for (byte b = 0; b < row1.length; b++) {
				Button button;
				(button = (Button)form.getChildren().elementAt(row1[b])).posY = (short)(header1.getPosY()
						+ header1.getHeight2() + 6);
			}
			Button first1 = (Button)form.getChildren().elementAt(7);
			TextItem header2;
			(header2 = (TextItem)form.getChildren().elementAt(16)).posY = (short)(first1.getPosY()
					+ first1.getHeight2());
			int[] row2 = { 17, 18, 19, 20, 21 };
			for (byte b = 0; b < row2.length; b++) {
				Button button;
				(button = (Button)form.getChildren().elementAt(row2[b])).posY = (short)(header2.getPosY()
						+ header2.getHeight2() + 7);
			}
			Button first2 = (Button)form.getChildren().elementAt(17);
			TextItem header3;
			(header3 = (TextItem)form.getChildren().elementAt(11)).posY = (short)(first2.getPosY()
					+ first2.getHeight2());
			int[] row3 = { 12, 13, 14, 15 };
			for (byte b = 0; b < row3.length; b++) {
				Button button;
				(button = (Button)form.getChildren().elementAt(row3[b])).posY = (short)(header3.getPosY()
						+ header3.getHeight2() + 7);
			}
			Button first3 = (Button)form.getChildren().elementAt(12);
			TextItem header4;
			(header4 = (TextItem)form.getChildren().elementAt(22)).posY = (short)(first3.getPosY()
					+ first3.getHeight2());
			int[] row4 = { 23, 24, 25, 26, 27 };
			for (byte b = 0; b < row4.length; b++) {
				Button button;
				(button = (Button)form.getChildren().elementAt(row4[b])).posY = (short)(header4.getPosY()
						+ header4.getHeight2() + 7);
			}
		}
		// The slot arrays are recreated at 18 entries here, replacing any slot data not yet sent
		// by buildSlots.
		int[] slotIds = { 7, 8, 9, 10, 12, 13, 14, 15, 17, 18, 19, 20, 21, 23, 24, 25, 26, 27 };
		slotY = new short[slotIds.length];
		// menu and macroMenu both hold {2, 3, 4, 5, 8}.
		byte[] menu = { 2, 3, 4, 5, 8 };
		byte[] macroMenu = { 2, 3, 4, 5, 8 };
		slotTypes = new byte[18];
		slotPages = new byte[18];
		slotIndexes = new short[18];
		for (int i = 0; i < slotIds.length; i++) {
			Button button = (Button)form.getChildren().elementAt(slotIds[i]);
			TextItem title = (TextItem)form.getChildren().elementAt(4);
			// Positions 0–7 map to panels[0] to panels[7]; 8–12 to the children of panels[8];
			// 13–17 to panels[9].children[child − 23], so child 23 is child 0 and 27 is child 4.
			if (i >= 0 && i < 8) {
				SkillSlot slot = GameScene.panels[i];
				button.iconIndex = slot.iconId;
				button.label = slot.label;
				// Type 1 shows the item sprite with spellId as value; types 0 and -1 show
				// spriteNormal with itemId; other types leave sprite and value unchanged.
				if (slot.type != 0 && slot.type != -1) {
					if (slot.type == 1) {
						button.setSprite(Assets.getInstance().itemIcon);
						button.value = slot.spellId;
					}
				} else {
					button.setSprite(Assets.getInstance().spriteNormal);
					button.value = slot.itemId;
				}
				slotTypes[i] = slot.type;
				slotPages[i] = slot.bagRow;
				slotIndexes[i] = slot.bagCol;
				button.available = true;
				// An iconId of -1 becomes the placeholder 23 with spriteNormal, the empty-slot
				// marker used across this class.
				if (slot.iconId == -1) {
					button.iconIndex = 23;
					button.setSprite(Assets.getInstance().spriteNormal);
				}
				// Only position 0 gets the shorter menu when empty; positions 1–7 get menu with
				// entry 8 whatever they hold.
				if (i == 0) {
					if (button.sprite == Assets.getInstance().spriteNormal) {
						if (button.iconIndex == 23) {
							Draw.setupItemMenu(button, new byte[] { 2, 3, 4, 5 }, labels, actionCodes, actionGroups);
						} else {
							Draw.setupItemMenu(button, menu, labels, actionCodes, actionGroups);
						}
					} else {
						Draw.setupItemMenu(button, menu, labels, actionCodes, actionGroups);
					}
				} else {
					Draw.setupItemMenu(button, menu, labels, actionCodes, actionGroups);
				}
				// Positions 0–7 show the slot's keyIndex as count; macro slots show 0.
				button.setCount(slot.keyIndex);
			} else if (i >= 8 && i < 13) {
				// 宏1
				button.available = true;
				SkillSlot slot = GameScene.panels[8].children[i - 8];
				button.iconIndex = slot.iconId;
				button.label = slot.label;
				if (slot.type != 0 && slot.type != -1) {
					if (slot.type == 1) {
						button.setSprite(Assets.getInstance().itemIcon);
						button.value = slot.spellId;
					}
				} else {
					button.setSprite(Assets.getInstance().spriteNormal);
					button.value = slot.itemId;
				}
				Draw.setupItemMenu(button, macroMenu, labels, actionCodes, actionGroups);
				button.setCount((byte)0);
				if (slot.iconId == -1) {
					button.iconIndex = 23;
					button.setSprite(Assets.getInstance().spriteNormal);
				}
				slotTypes[i] = slot.type;
				slotPages[i] = slot.bagRow;
				slotIndexes[i] = slot.bagCol;
			} else {
				// 宏2
				Draw.setupItemMenu(button, macroMenu, labels, actionCodes, actionGroups);
				SkillSlot slot = GameScene.panels[9].children[slotIds[i] - 23];
				button.iconIndex = slot.iconId;
				button.label = slot.label;
				if (slot.type != 0 && slot.type != -1) {
					if (slot.type == 1) {
						button.setSprite(Assets.getInstance().itemIcon);
						button.value = slot.spellId;
					}
				} else {
					button.setSprite(Assets.getInstance().spriteNormal);
					button.value = slot.itemId;
				}
				if (slot.iconId == -1) {
					button.iconIndex = 23;
					button.setSprite(Assets.getInstance().spriteNormal);
				}
				button.setCount((byte)0);
				// Group 3 availability follows GameScene.toggleEnabled; buildSlots sends -1 for an
				// unavailable slot there.
				button.available = GameScene.toggleEnabled;
				slotTypes[i] = slot.type;
				slotPages[i] = slot.bagRow;
				slotIndexes[i] = slot.bagCol;
			}
			button.visibleFlag = true;
			if (i == 0) {
				title.setText(button.label);
			}
			// Recorded after positions are final, so restoreLayout can undo scrolling.
			slotY[i] = button.getPosY();
		}
		byte[] labelIds = { 6, 11, 16, 22 };
		labelY = new short[labelIds.length];
		for (byte b = 0; b < labelIds.length; b++) {
			TextItem label = (TextItem)form.getChildren().elementAt(labelIds[b]);
			labelY[b] = label.getPosY();
		}
		// A new key scroll bar is made only when keyScrollBar is null, as after restoreLayout or
		// clearRefs.
		if (keyScrollBar == null) {
			createHint((short)4, (short)3);
		}
		// Child 28 is a reader hidden on every layout; child 5 shows the name of key 18.
		TextReader textReader = (TextReader)form.getChildren().elementAt(28);
		textReader.visible = false;
		InputField input;
		(input = (InputField)form.getChildren().elementAt(5))
				.setText("" + keyName(GameContext.keyValues[18]));
	}

	/**
	 * 把快捷键按钮的数据发给服务器并保存到本地
	 */
	public final void buildSlots(int index) {
		// Sends packet 1507333 with, per slot in slotIds order, an int value, a byte page and a
		// short index, then rebuilds GameScene.panels from the same data. Types come from the
		// sprite (spriteNormal 0, itemIcon 1), and the placeholder icon 23 overrides both icon and
		// type to -1. layoutButtons must have run, as slotPages and slotIndexes are read here.
		int[] values = new int[18];
		short[] icons = new short[18];
		String[] names = new String[18];
		PacketWriter writer = new PacketWriter(1507333);
		int[] slotIds = { 7, 8, 9, 10, 12, 13, 14, 15, 17, 18, 19, 20, 21, 23, 24, 25, 26, 27 };
		for (int i = 0; i < slotIds.length; i++) {
			Button button = (Button)((UiForm)GameContext.ui.formStack.elementAt(index))
					.getChildren().elementAt(slotIds[i]);
			if (i >= 0 && i < 8) {
				writer.writeInt(button.value);
				values[i] = button.value;
				if (button.sprite == Assets.getInstance().spriteNormal) {
					slotTypes[i] = 0;
				} else if (button.sprite == Assets.getInstance().itemIcon) {
					slotTypes[i] = 1;
				}
			} else if (i >= 8 && i < 13) {
				writer.writeInt(button.value);
				values[i] = button.value;
				if (button.sprite == Assets.getInstance().spriteNormal) {
					slotTypes[i] = 0;
				} else if (button.sprite == Assets.getInstance().itemIcon) {
					slotTypes[i] = 1;
				}
			} else {
				if (button.available) {
					writer.writeInt(button.value);
					values[i] = button.value;
					if (button.sprite == Assets.getInstance().spriteNormal) {
						slotTypes[i] = 0;
					} else if (button.sprite == Assets.getInstance().itemIcon) {
						slotTypes[i] = 1;
					}
				} else {
					// An unavailable group 3 slot is sent as -1 with type -1, whatever its button
					// holds.
					writer.writeInt(-1);
					values[i] = -1;
					slotTypes[i] = -1;
				}
			}
			if (button.iconIndex == 23) {
				icons[i] = -1;
				slotTypes[i] = -1;
			} else {
				icons[i] = button.iconIndex;
			}
			names[i] = button.label;
			writer.writeByte(slotPages[i]);
			writer.writeShort(slotIndexes[i]);
		}
		NetworkClient.getInstance().queueMessage(writer);
		// Positions 0–3 and 4–7 are built with the same keys keyValues[6] to [9]; a button at
		// child 12 holding item 305 with the item sprite becomes panels[4] with type 1, value 305
		// and key keyValues[6].
		GameScene.panels[0] = new SkillSlot(GameContext.keyValues[6], slotTypes[0], values[0], icons[0], names[0], slotPages[0], slotIndexes[0]);
		GameScene.panels[1] = new SkillSlot(GameContext.keyValues[7], slotTypes[1], values[1], icons[1], names[1], slotPages[1], slotIndexes[1]);
		GameScene.panels[2] = new SkillSlot(GameContext.keyValues[8], slotTypes[2], values[2], icons[2], names[2], slotPages[2], slotIndexes[2]);
		GameScene.panels[3] = new SkillSlot(GameContext.keyValues[9], slotTypes[3], values[3], icons[3], names[3], slotPages[3], slotIndexes[3]);
		GameScene.panels[4] = new SkillSlot(GameContext.keyValues[6], slotTypes[4], values[4], icons[4], names[4], slotPages[4], slotIndexes[4]);
		GameScene.panels[5] = new SkillSlot(GameContext.keyValues[7], slotTypes[5], values[5], icons[5], names[5], slotPages[5], slotIndexes[5]);
		GameScene.panels[6] = new SkillSlot(GameContext.keyValues[8], slotTypes[6], values[6], icons[6], names[6], slotPages[6], slotIndexes[6]);
		GameScene.panels[7] = new SkillSlot(GameContext.keyValues[9], slotTypes[7], values[7], icons[7], names[7], slotPages[7], slotIndexes[7]);
		// panels[8] and panels[9] are containers of type 2 on key keyValues[4], labelled with the
		// macro names, holding positions 8–12 and 13–17 as children 0–4.
		GameScene.panels[8] = new SkillSlot(GameContext.keyValues[4], (byte)2, 0, (short)0, "宏1", (byte)-1, (short)-1);
		GameScene.panels[8].setChild((byte)0, slotTypes[8], values[8], icons[8], names[8], slotPages[8], slotIndexes[8]);
		GameScene.panels[8].setChild((byte)1, slotTypes[9], values[9], icons[9], names[9], slotPages[9], slotIndexes[9]);
		GameScene.panels[8].setChild((byte)2, slotTypes[10], values[10], icons[10], names[10], slotPages[10], slotIndexes[10]);
		GameScene.panels[8].setChild((byte)3, slotTypes[11], values[11], icons[11], names[11], slotPages[11], slotIndexes[11]);
		GameScene.panels[8].setChild((byte)4, slotTypes[12], values[12], icons[12], names[12], slotPages[12], slotIndexes[12]);
		GameScene.panels[9] = new SkillSlot(GameContext.keyValues[4], (byte)2, 0, (short)0, "宏2", (byte)-1, (short)-1);
		GameScene.panels[9].setChild((byte)0, slotTypes[13], values[13], icons[13], names[13], slotPages[13], slotIndexes[13]);
		GameScene.panels[9].setChild((byte)1, slotTypes[14], values[14], icons[14], names[14], slotPages[14], slotIndexes[14]);
		GameScene.panels[9].setChild((byte)2, slotTypes[15], values[15], icons[15], names[15], slotPages[15], slotIndexes[15]);
		GameScene.panels[9].setChild((byte)3, slotTypes[16], values[16], icons[16], names[16], slotPages[16], slotIndexes[16]);
		GameScene.panels[9].setChild((byte)4, slotTypes[17], values[17], icons[17], names[17], slotPages[17], slotIndexes[17]);
	}

	/**
	 * 由按键值得出按键的名称，按键值是2的幂
	 */
	public static String keyName(int keyCode) {
		// Returns the label of the highest set bit: shifting until zero counts that bit, so 8
		// gives bit 3 and keyLabels[3], and with several bits only the highest counts. Expects a
		// positive value whose highest bit indexes keyLabels; 0 gives "".
		if (keyCode == 0) {
			return "";
		}
		int bit = 0;
		while ( (keyCode >>= 1) != 0) {
			bit++;
		}
		return GameContext.keyLabels[bit];
	}

	/**
	 * 键盘设置窗口：把输入的按键设为第18个功能的按键
	 */
	public final void handleKeyBinds() {
		// Binds the pending key to function 18 on the key-setting list. Codes 1 to 2048 are
		// accepted; the first other function, skipping UiForm.defaultIndex, whose mask shares a
		// bit records keyIndex and pendingKey and opens a yes/no box with codes -1308622840 and
		// -1308622841, leaving the binding unchanged for now. 262144 only clears confirming; any
		// other value shows an error box. resetKeys runs even when no key was pending.
		if (GameContext.pendingKeyCode != 0) {
			ScrollableList list = (ScrollableList)((UiForm)GameContext.ui.formStack
					.elementAt(3)).getChildren().elementAt(4);
			ListItem item = (ListItem)list.items.elementAt(18);
			if (GameContext.pendingKeyCode >= 1 && GameContext.pendingKeyCode <= 2048) {
				boolean free = true;
				for (int k3 = 0; k3 < ScrollableList.keyBindings.length; k3++) 
				{
					if (UiForm.defaultIndex != k3
							&& (ScrollableList.keyBindings[k3] & GameContext.pendingKeyCode) != 0) 
					{
						this.keyIndex = k3;
						this.pendingKey = ScrollableList.keyBindings[k3];
						free = false;
						// 按键已被占用，询问用户
						MessageBox
								.show( (byte)2, (byte)0,
										"您所输入的按键已经作用于其他功能上，是否确定操作",
										"是", "否", -1308622840, -1308622841);
						break;
					}
				}
				if (free) {
					// A free key is stored in keyBindings[18] and shown in list item 18 and in
					// formStack[0]'s input.
					ScrollableList.keyBindings[18] = GameContext.pendingKeyCode;
					item.setFirstItem( (Object)ListItem
							.getBitName(ScrollableList.keyBindings[18]));
					InputField input;
					(input = (InputField)((UiForm)GameContext.ui.formStack
							.elementAt(0)).getChildren().elementAt(5)).setText(""+ 
									keyName(ScrollableList.keyBindings[18]));
					if (confirming) {
						confirming = false;
					}
				}
			} else if (GameContext.pendingKeyCode == 262144) {
				if (confirming) {
					confirming = false;
				}
			} else {
				if (confirming) {
					confirming = false;
				}
				MessageBox
						.show( (byte)2, (byte)0, "不能设置您所输入的按键！",
								"确定", "", -1308622841, -1);
			}
		}
		GameContext.resetKeys();
	}

	/**
	 * 快捷栏窗口：把输入的按键设为第18个功能的按键
	 */
	public final void handleHotkeyBind() {
		// Same checks as handleKeyBinds, but against GameContext.keyValues, with yes code
		// -1308622839 and the result shown in the top form's input.
		if (GameContext.pendingKeyCode != 0) {
			if (GameContext.pendingKeyCode >= 1 && GameContext.pendingKeyCode <= 2048) {
				boolean free = true;
				for (int k3 = 0; k3 < GameContext.keyValues.length; k3++) {
					if ( (UiForm.defaultIndex != k3)
							&& ( (GameContext.keyValues[k3] & GameContext.pendingKeyCode) != 0)) {
						this.keyIndex = k3;
						this.pendingKey = GameContext.keyValues[k3];
						free = false;
						MessageBox
								.show( (byte)2, (byte)0,
										"您所输入的按键已经作用于其他功能上，是否确定操作",
										"是", "否", -1308622839, -1308622841);
						break;
					}
				}
				if (free) {
					GameContext.keyValues[18] = GameContext.pendingKeyCode;
					InputField input;
					(input = (InputField)((UiForm)GameContext.ui.formStack
							.elementAt(GameContext.ui.formStack.size() - 1))
							.getChildren().elementAt(5)).setText(""
							+ keyName(GameContext.keyValues[18]));
					if (confirming) {
						confirming = false;
					}
				}
			} else if (GameContext.pendingKeyCode == 262144) {
				if (confirming) {
					confirming = false;
				}
			} else {
				if (confirming) {
					confirming = false;
				}
				MessageBox
						.show( (byte)2, (byte)0, "不能设置您所输入的按键！",
								"确定", "", -1308622841, -1);
			}
		}
		GameContext.resetKeys();
	}

	/**
	 * 把快捷键按钮还原为原来的位置
	 */
	public final void restoreLayout() {
		// The counters are reset before the null check, so they clear even with no open form.
		// Positions are restored on formStack[0] for form type -1509949439, else on the top form:
		// headers from labelY, buttons from slotY, each button unfocused and the first (child 7)
		// refocused; child 28 is hidden and the key scroll bar dropped so layoutButtons makes a
		// new one.
		if (focusGroup != 0) {
			focusGroup = 0;
		}
		if (phase != 0) {
			phase = 0;
		}
		if (keyScrollStep != 0) {
			keyScrollStep = 0;
		}
		if (GameContext.ui.currentForm == null) {
			return;
		} else {
			byte[] labelIds = new byte[] { 6, 11, 16, 22 };
			byte[] slotIds = new byte[] { 7, 8, 9, 10, 12, 13, 14, 15, 17, 18, 19,
			 20, 21, 23, 24, 25, 26, 27 };
			if (GameContext.ui.currentForm.formType == -1509949439) {
				for (byte b = 0; b < labelIds.length; b++) {
					TextItem d2;
					(d2 = (TextItem)( (UiForm)GameContext.ui.formStack
							.elementAt(0)).getChildren().elementAt(labelIds[b])).posY = labelY[b];
				}
				for (byte b = 0; b < slotIds.length; b++) {
					Button d2;
					(d2 = (Button)( (UiForm)GameContext.ui.formStack
							.elementAt(0)).getChildren().elementAt(slotIds[b])).setFocused(
							false, (UiForm)GameContext.ui.formStack.elementAt(0));
					if (slotY != null) {
						d2.posY = slotY[b];
					}
					if (b == 0) {
						d2.setFocused(true, (UiForm)GameContext.ui.formStack
								.elementAt(0));
					}
				}
				TextReader b = (TextReader)( (UiForm)GameContext.ui.formStack
						.elementAt(0)).getChildren().elementAt(28);
				if (b.visible) {
					b.visible = false;
				}
			} else {
				for (byte b = 0; b < labelIds.length; b++) {
					TextItem d2 = (TextItem)( (UiForm)GameContext.ui.formStack
							.elementAt(GameContext.ui.formStack.size() - 1))
							.getChildren().elementAt(labelIds[b]);
					if (labelY != null) {
						d2.posY = labelY[b];
					}
				}
				for (byte b = 0; b < slotIds.length; b++) {
					Button d2;
					(d2 = (Button)( (UiForm)GameContext.ui.formStack
							.elementAt(GameContext.ui.formStack.size() - 1))
							.getChildren().elementAt(slotIds[b])).setFocused(
							false, (UiForm)GameContext.ui.formStack.elementAt(
									GameContext.ui.formStack.size() - 1));
					d2.posY = slotY[b];
					if (b == 0) {
						d2.setFocused(true, (UiForm)GameContext.ui.formStack
								.elementAt(GameContext.ui.formStack.size() - 1));
					}
				}
				TextReader b = (TextReader)( (UiForm)GameContext.ui.formStack
						.elementAt(GameContext.ui.formStack.size() - 1))
						.getChildren().elementAt(28);
				if (b.visible) {
					b.visible = false;
				}
			}
			if (keyScrollBar != null) {
				keyScrollBar = null;
			}
		}
	}

	/**
	 * 清除键盘设置窗口用到的资源
	 */
	public final void clearRefs() {
		// Resets the same counters as restoreLayout and drops the scroll bar and the saved
		// positions without moving widgets; layoutButtons must run again before restoreLayout,
		// which reads slotY and labelY.
		if (focusGroup != 0) {
			focusGroup = 0;
		}
		if (phase != 0) {
			phase = 0;
		}
		if (keyScrollStep != 0) {
			keyScrollStep = 0;
		}
		if (keyScrollBar != null) {
			keyScrollBar = null;
		}
		if (labelY != null) {
			labelY = null;
		}
		if (slotY != null) {
			slotY = null;
		}
	}

}
