/*
 * Builds UiForm widget trees from a binary UI description and keeps them up to date afterwards;
 * the description comes from a bundled resource file or from a server packet. showUI turns a
 * numeric type into a resource path, and loadUIFile reads that file into a ByteStream for
 * parseUIPacket. handleServerCommand handles server commands: whole-form packets, which may hold
 * several forms, go through parseUIPacket, partial updates through updateWidgetData, and other
 * commands open message boxes, start a countdown or close forms. parseUIPacket reads the form size
 * and then each widget record in stream order, placing each widget relative to earlier children
 * with computeWidgetPosition. For server forms it then calls parseUIData, whose per-type readers
 * fill each widget's content. The addToStack, stackReady and formNotFound fields carry state
 * between these calls: forms holding a tab widget go onto GameContext.gameState.formStack, and all
 * other forms replace currentForm.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class UiManager {
	
	/**
	 * Created by the first getInstance call and returned on every later call; all parsing state
	 * below belongs to this one object.
	 */
	private static UiManager instance = null;
	
	// set when a tab widget arrives, so the parsed form goes onto the form stack
	private boolean addToStack;
	
	/**
	 * Set when a server (top-form) packet has pushed a tabbed form onto the form stack.
	 * handleServerCommand checks it after every form in the packet is parsed, wires the tab
	 * widgets to the stack, makes stack entry 0 the current form and then clears it. Forms loaded
	 * from resources never set it.
	 */
	private boolean stackReady;
	
	/**
	 * Set by updateWidgetData when an update names a form id that matches neither the current form
	 * nor any stacked form. handleServerCommand then stops reading the rest of the update packet
	 * and resets the flag.
	 */
	private boolean formNotFound;

	/**
	 * Lazy singleton accessor: the first call creates the manager, and later calls return that
	 * same object.
	 */
	public static UiManager getInstance() {
		if (instance == null) {
			instance = new UiManager();
		}
		return instance;
	}

	/**
	 * Loads the resource form for type, using command topForm as its form type, and then moves
	 * game state 0 into sub-state 4 for one topForm value or sub-state 1 for any other. Parsing is
	 * synchronous, so the form is already stored when the sub-state changes.
	 */
	public final void showUI(short type, int topForm) {
		// Each digit is appended to the String as a decimal int, so no arithmetic combines them:
		// type 7 gives "/uiInter/007.ui", 42 gives "/uiInter/042.ui" and 123 gives
		// "/uiInter/123.ui". A four-digit type such as 1234 gives "/uiInter/1234.ui", because 1234
		// / 100 is 12.
		String labName = "/uiInter/"
				+ type / 100
				+ (type % 100) / 10
				+ (type % 10)
				+ ".ui";
		loadUIFile(labName, topForm);

		// Only this one form command selects sub-state 4. The sub-state changes only while the
		// game is in state 0, and only when it differs from the target.
		if (topForm == -1593835519) {
			if (GameContext.getState() == 0 && GameContext.getSubState() != 4) {
				GameContext.setSubState((byte) 4);
			}
		} else {
			if (GameContext.getState() == 0 && GameContext.getSubState() != 1) {
				GameContext.setSubState((byte) 1);
			}
		}
	}

	/**
	 * Reads the whole resource into memory and parses it as a non-top form, with command used as
	 * its form type. A null or empty path does nothing. Any exception from opening, reading or
	 * parsing is printed and swallowed, so a failed load leaves the current form and the stack as
	 * they were.
	 */
	private void loadUIFile(String path, int command) {
		try {
			if (path != null && !path.equals("")) {
				InputStream is = Draw.openResource(path);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int b;
				// Copies one byte at a time until read returns -1 at end of stream; the ByteStream
				// that follows needs the complete array.
				while ((b = is.read()) != -1) {
					baos.write(b);
				}
				byte[] data = baos.toByteArray();
				baos.close();
				ByteStream stream = new ByteStream(data);
				Draw.printLineDebug(new StringBuffer().append("command: ").append(
						Integer.toHexString(command)).toString());
				// isTopForm is false here, so the stream has no leading command int and no
				// parseUIData section after the widgets.
				parseUIPacket(stream, false, command);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses one form. Layout: a command int (top forms only), width and height shorts, a
	 * widget-count byte, then for each widget its type byte, a type-specific record and a common
	 * trailer. Top forms continue with the user-data section and form-type fix-ups. The finished
	 * form goes onto the stack or becomes currentForm. Each read advances the shared stream, so
	 * the reads must stay in exactly this order. Any exception is logged and ends this form's
	 * parse.
	 */
	private void parseUIPacket(ByteStream input, boolean isTopForm, int command) {
		// A new form always starts without a leftover tooltip from the previous screen.
		if (GameContext.screen.tooltip != null) {
			GameContext.screen.tooltip = null;
		}

		int formCommand = 0;

		try {
			if (isTopForm) {
				formCommand = input.readInt();
				Draw.printLineDebug(new StringBuffer()
						.append("UI\u547d\u4ee4\u53f7\uff1a").append(
								Integer.toHexString(formCommand)).toString());
				// For these form commands, MenuBuilder.pushForm runs before the new form is built.
				// Other commands go straight to parsing.
				switch (formCommand) {
				case 589837:
				case 589838:
				case 589841:
				case 589845:
				case 1310726:
				case 1310729:
					MenuBuilder.pushForm();
					break;
				default:
					break;
				}
			}

			short formWidth = input.readShort();
			short formHeight = input.readShort();
			Draw.printLineDebug(new StringBuffer().append("--------UI\u5bbd---------UI\u9ad8-----------").append(formWidth).append("---------").append(formHeight).toString());
			// Centers the form: subtraction binds tighter than >>, so x is (screenWidth -
			// formWidth) / 2. For example, a 200-wide form on a 240 screen gets x 20. A form wider
			// than the screen gets a negative origin, e.g. (240 - 260) >> 1 = -10.
			UiForm form = new UiForm((short)(GameContext.screenWidth - formWidth >> 1), (short)(GameContext.screenHeight - formHeight >> 1), formWidth, formHeight);
			// Server forms take their type from their own command int; resource forms take the
			// command passed in by showUI.
			if (isTopForm) {
				form.formType = formCommand;
			} else {
				form.formType = command;
			}

			// The count is a signed byte, so values above 127 read as negative and the widget loop
			// below does not run.
			byte widgetCount = input.readByte();
			Draw.printLineDebug(new StringBuffer().append("widgetNum: ").append(widgetCount).toString());
			// If the current form already has this form type, the scroll position goes to the
			// existing form rather than to the new one.
			if (GameContext.gameState.currentForm != null && GameContext.gameState.currentForm.formType == form.formType) {
				GameContext.gameState.currentForm.setScrollPosition((int) widgetCount);
			} else {
				form.setScrollPosition((int) widgetCount);
			}

			Draw.printLineDebug(new StringBuffer().append("\u672c\u754c\u9762\u5171\u6709 ").append(widgetCount).append(" \u4e2a\u63a7\u4ef6").toString());

			// index is both the widget's own id and the position other records use to name it:
			// position references and neighbor bytes are child indexes into form.getChildren(), so
			// they can only name widgets added earlier in this loop.
			for (byte index = 0; index < widgetCount; index++) {
				FocusableWidget widget = null;
				// The type byte selects both the widget class and the layout of the record that
				// follows. For an unlisted type, widget stays null and the trailer is not read for
				// it.
				byte widgetType = input.readByte();
				Draw.printLineDebug(new StringBuffer().append("\u7b2c ")
						.append(index).append(" \u4e2aUI\u754c\u9762\u7c7b\u578b = ")
						.append(widgetType).toString());
				switch (widgetType) {
				// Text frames: sub-type 0 is a single text with a width, and sub-type 1 is a
				// two-label info text with a flag.
				case 0: {
					byte frameType = input.readByte();
					switch (frameType) {
					case 0: {
						short[] position = parseWidgetPosition(input);
						String text = input.readUTF2();
						short frameWidth = input.readShort();
						// Built at 0,0 with zero height first, because computeWidgetPosition needs
						// the control itself (its height for relations 0 and 5). The real
						// coordinates are assigned afterwards.
						TextFrame frame = new TextFrame(index, (short) 0, (short) 0,
								frameWidth, (short) 0, form);
						short[] location = computeWidgetPosition(frame,
								(byte) position[0], (byte) position[1],
								(byte) position[2], position[3], position[4], form);
						frame.posX = location[0];
						// Single-text frames are placed one pixel lower than the computed
						// position; the two-label variant below is not shifted.
						frame.posY = (short)(location[1] + 1);
						frame.setText(text);
						widget = frame;
						form.addChild(frame);
						break;
					}
					// Record order: position, left text, right text, flag, width. Both texts are
					// read before the widget exists and are applied after placement.
					case 1: {
						short[] position = parseWidgetPosition(input);
						String firstText = input.readUTF2();
						String secondText = input.readUTF2();
						boolean flag = input.readBoolean();
						short fieldWidth = input.readShort();
						TextField2 infoText = new TextField2(index, (short) 0,
								(short) 0, fieldWidth, (short) 0, form, flag);
						short[] location = computeWidgetPosition(infoText,
								(byte) position[0], (byte) position[1],
								(byte) position[2], position[3], position[4], form);
						infoText.posX = location[0];
						infoText.posY = location[1];
						infoText.setLeftLabel(firstText);
						infoText.setRightLabel(secondText);
						widget = infoText;
						form.addChild(infoText);
						break;
					}
					default:
						break;
					}
					break;
				}
				// Labels share a prefix of sub-type byte, position, flag and a boolean passed to
				// setVisible. The rest of the record depends on the sub-type. Unlike most widget
				// types, the sub-type byte here comes before the position.
				case 1: {
					byte labelType = input.readByte();
					Draw.printLineDebug(new StringBuffer().append(labelType).append("").toString());
					short[] position = parseWidgetPosition(input);
					TextItem label = null;
					boolean flag = input.readBoolean();
					boolean scrolling = input.readBoolean();
					short[] location;
					switch (labelType) {
					// Sub-type 0 holds only text and is built with zero width.
					case 0: {
						String text = input.readUTF2();
						label = new TextItem(index, (short) 0, (short) 0,
								(short) 0, (short) 0, form, labelType, flag);
						location = computeWidgetPosition(label,
								(byte) position[0], (byte) position[1],
								(byte) position[2], position[3], position[4], form);
						label.posX = location[0];
						label.posY = location[1];
						label.setText(text);
						label.setVisible(scrolling);
						break;
					}
					// Sub-type 1 adds a width before construction and an int action code after the
					// text.
					case 1: {
						String text = input.readUTF2();
						short labelWidth = input.readShort();
						label = new TextItem(index, (short) 0, (short) 0,
								labelWidth, (short) 0, form, labelType, flag);
						location = computeWidgetPosition(label,
								(byte) position[0], (byte) position[1],
								(byte) position[2], position[3], position[4], form);
						label.posX = location[0];
						label.posY = location[1];
						label.setText(text);
						label.setActionCode(input.readInt());
						label.setVisible(scrolling);
						break;
					}
					// Sub-type 2 holds two longs for a range. Java evaluates arguments left to
					// right, so the first long read becomes the first argument.
					case 2:
						label = new TextItem(index, (short) 0, (short) 0,
								(short) 0, (short) 0, form, labelType, flag);
						location = computeWidgetPosition(label,
								(byte) position[0], (byte) position[1],
								(byte) position[2], position[3], position[4], form);
						label.posX = location[0];
						label.posY = location[1];
						label.setRange(input.readLong(), input.readLong());
						label.setVisible(scrolling);
						// For these two form types the range label is deactivated; setVisible
						// above has already run.
						switch (form.formType) {
						case -1879048191:
						case -184549375:
							label.deactivate(false);
							break;
						default:
							break;
						}
						break;
					// Sub-type 3 reads one long value. For two form types that value is then
					// overwritten with the player's pathGrid.openTime, but the long is still read
					// so the stream stays aligned.
					case 3:
						label = new TextItem(index, (short) 0, (short) 0,
								(short) 0, (short) 0, form, labelType, flag);
						location = computeWidgetPosition(label,
								(byte) position[0], (byte) position[1],
								(byte) position[2], position[3], position[4], form);
						label.posX = location[0];
						label.posY = location[1];
						label.setValue(input.readLong());
						switch (form.formType) {
						case -1879048191:
							// For this form type the label receives its form type through
							// handleAction after its value is set.
							label.handleAction(form.formType);
							break;
						case 786433:
							label.setValue(PlayerCharacter.getInstance().pathGrid.openTime);
							break;
						case 851973:
							label.setValue(PlayerCharacter.getInstance().pathGrid.openTime);
							label.deactivate(false);
							break;
						default:
							break;
						}
						label.setVisible(scrolling);
						break;
					// Sub-type 4 is like sub-type 1 (text and width) but has no action code.
					case 4: {
						String text = input.readUTF2();
						short labelWidth = input.readShort();
						label = new TextItem(index, (short) 0, (short) 0,
								labelWidth, (short) 0, form, labelType, flag);
						location = computeWidgetPosition(label,
								(byte) position[0], (byte) position[1],
								(byte) position[2], position[3], position[4], form);
						label.posX = location[0];
						label.posY = location[1];
						label.setText(text);
						label.setVisible(scrolling);
						break;
					}
					default:
						break;
					}

					widget = label;
					form.addChild(label);
					break;
				}
				// Input field record: sub-type, position, flag, then two geometry shorts and a
				// hint. Sub-type 0 continues with a mask-mode byte, a cursor short and initial
				// text; sub-type 1 continues with one long of glyphs. Other sub-types read nothing
				// more.
				case 2: {
					byte fieldType = input.readByte();
					short[] position = parseWidgetPosition(input);
					boolean flag = input.readBoolean();
					InputField field = new InputField(index, (short) 0,
							(short) 0, (short) 0, (short) 0, form,
							fieldType, flag);
					short[] location = computeWidgetPosition(field,
							(byte) position[0], (byte) position[1],
							(byte) position[2], position[3], position[4], form);
					field.posX = location[0];
					field.posY = location[1];
					// Both shorts are read left to right, in the order setBoxGeometry takes them.
					field.setBoxGeometry(input.readShort(), input.readShort());
					field.setHint(input.readUTF2());
					switch (fieldType) {
					case 0:
						field.setMaskMode(input.readByte());
						field.setCursorIndex(input.readShort());
						field.setText(input.readUTF2());
						break;
					case 1:
						field.setGlyphs(input.readLong());
						break;
					default:
						break;
					}

					widget = field;
					form.addChild(field);
					break;
				}
				// parseRadioComponent reads the whole radio record itself, including its options
				// and selected index.
				case 3: {
					OptionWidget radio = parseRadioComponent(input, form, index);
					widget = radio;
					form.addChild(radio);
					break;
				}
				// Picture/button record: sub-type, position, then a sub-type-specific tail.
				// Sub-types 1 and 2 use the constructor without a size.
				case 4: {
					byte pictureType = input.readByte();
					short[] position = parseWidgetPosition(input);
					Button picture = null;
					short[] location;
					switch (pictureType) {
					// Sub-type 0: width, height, a boolean that is read and dropped, then the
					// flag.
					case 0: {
						short pictureWidth = input.readShort();
						short pictureHeight = input.readShort();
						input.readBoolean();
						boolean flag = input.readBoolean();
						picture = new Button(index, (short) 0, (short) 0,
								pictureWidth, pictureHeight, pictureType, form, flag);
						location = computeWidgetPosition(picture,
								(byte) position[0], (byte) position[1],
								(byte) position[2], position[3], position[4], form);
						picture.posX = location[0];
						picture.posY = location[1];
						break;
					}
					// Sub-type 1: animated flag, icon id, flag. refreshPictureState may then
					// replace the icon for certain form types.
					case 1: {
						boolean animated = input.readBoolean();
						short pictureId = input.readShort();
						boolean flag = input.readBoolean();
						picture = new Button(index, (short) 0, (short) 0,
								pictureType, form, flag);
						location = computeWidgetPosition(picture,
								(byte) position[0], (byte) position[1],
								(byte) position[2], position[3], position[4], form);
						picture.posX = location[0];
						picture.posY = location[1];
						picture.setIconShown(animated);
						picture.iconIndex = pictureId;
						refreshPictureState(picture);
						break;
					}
					// Sub-type 2: like sub-type 1 without the animated flag.
					case 2: {
						short pictureId = input.readShort();
						boolean flag = input.readBoolean();
						picture = new Button(index, (short) 0, (short) 0,
								pictureType, form, flag);
						location = computeWidgetPosition(picture,
								(byte) position[0], (byte) position[1],
								(byte) position[2], position[3], position[4], form);
						picture.posX = location[0];
						picture.posY = location[1];
						picture.iconIndex = pictureId;
						refreshPictureState(picture);
						break;
					}
					// Sub-type 3: a leading string that is read and dropped, then icon id and
					// flag. refreshPictureState is not applied here.
					case 3: {
						input.readUTF2();
						short pictureId = input.readShort();
						boolean flag = input.readBoolean();
						picture = new Button(index, (short) 0, (short) 0,
								pictureType, form, flag);
						location = computeWidgetPosition(picture,
								(byte) position[0], (byte) position[1],
								(byte) position[2], position[3], position[4], form);
						picture.posX = location[0];
						picture.posY = location[1];
						picture.iconIndex = pictureId;
						break;
					}
					default:
						break;
					}

					widget = picture;
					form.addChild(picture);
					break;
				}
				// Borders are not placed with computeWidgetPosition: left and top start as the
				// first two values parseWidgetPosition returned, unless a border sub-type below
				// replaces them.
				case 5: {
					byte borderType = input.readByte();
					short[] position = parseWidgetPosition(input);
					short left = position[0];
					short top = position[1];
					short borderWidth = input.readShort();
					short borderHeight = input.readShort();
					switch (borderType) {
					case 0:
					case 1:
						// Because the test uses &&, sub-types 0 and 1 are centered only when the
						// width is not 176 and the height is not 208. For example, 240x320 is
						// centered, while 176x220 keeps the raw values. Centering works like the
						// form origin: (240 - 200) >> 1 = 20.
						if (GameContext.screenWidth != 176 && GameContext.screenHeight != 208) {
							left = (short)(GameContext.screenWidth - borderWidth >> 1);
							top = (short)(GameContext.screenHeight - borderHeight >> 1);
						}
						break;
					case 2: {
						// Sub-type 2 carries an extra int that is read and dropped. For two form
						// types, child 1 is cast to Button2 and the border is placed 45 px below
						// it, so those forms must have a tab at index 1 or the ClassCastException
						// ends the parse.
						input.readInt();
						if (form.formType != -1593835519 && form.formType != -1509949439) {
							break;
						}
						FocusableWidget anchor = (Button2) form.getChildren().elementAt(1);
						left = anchor.getPosX();
						top = (short)(anchor.getPosY() + 45);
						break;
					}
					default:
						break;
					}

					BorderWidget border = new BorderWidget(index, left, top, borderWidth, borderHeight, form, borderType);
					widget = border;
					form.addChild(border);
					break;
				}
				// A tab record: position, width, visible-count byte, item-count int and one byte
				// appended to the shared pendingData. Setting addToStack makes this form go onto
				// formStack instead of replacing currentForm.
				case 7: {
					short[] position = parseWidgetPosition(input);
					short tabWidth = input.readShort();
					Button2 tab = new Button2(index, (short) 0, (short) 0,
							tabWidth, (short) 0, form, (byte) 0);
					short[] location = computeWidgetPosition(tab,
							(byte) position[0], (byte) position[1],
							(byte) position[2], position[3], position[4], form);
					// Tabs sit 4 px right of and below their computed anchor.
					tab.posX = (short)(location[0] + 4);
					tab.posY = (short)(location[1] + 4);
					tab.visibleCount = input.readByte();
					tab.itemCount = input.readInt();
					// items stays empty here; handleServerCommand replaces it with the shared
					// pendingData array after all forms in the packet are parsed.
					tab.items = new byte[0];
					// pendingData grows by one byte per tab across every form of the packet, e.g.
					// three tabbed forms give three bytes. handleServerCommand resets it to empty
					// after use.
					GameContext.gameState.pendingData = Draw.insertByte(GameContext.gameState.pendingData, GameContext.gameState.pendingData.length, input.readByte());
					if (form.formType == -1593835519) {
						// For this form type the tab fills the screen between equal margins:
						// screen 240 with posX 10 gives width 220.
						tab.width = (short)(GameContext.screenWidth - (tab.posX << 1));
					}

					widget = tab;
					form.addChild(tab);
					this.addToStack = true;
					break;
				}
				// Grid record: sub-type, position, width, height, a tooltip-mode boolean and a
				// boolean copied into grid.active.
				case 8: {
					byte gridType = input.readByte();
					short[] position = parseWidgetPosition(input);
					short gridWidth = input.readShort();
					short gridHeight = input.readShort();
					boolean tooltipMode = input.readBoolean();
					boolean pendingAction = input.readBoolean();
					ItemGrid grid = new ItemGrid(index, (short) 0, (short) 0,
							gridWidth, gridHeight, gridType, form);
					short[] location = computeWidgetPosition(grid,
							(byte) position[0], (byte) position[1],
							(byte) position[2], position[3], position[4], form);
					grid.posX = location[0];
					grid.posY = location[1];
					grid.setTooltipMode(tooltipMode);
					grid.active = pendingAction;
					widget = grid;
					form.addChild(grid);
					break;
				}
				// Menu panel record: a byte that is read and ignored, then position, width and
				// height.
				case 9: {
					input.readByte();
					short[] position = parseWidgetPosition(input);
					short panelWidth = input.readShort();
					short panelHeight = input.readShort();
					MenuPanel panel = new MenuPanel(index, (short) 0,
							(short) 0, panelWidth, panelHeight, form);
					short[] location = computeWidgetPosition(panel,
							(byte) position[0], (byte) position[1],
							(byte) position[2], position[3], position[4], form);
					panel.posX = location[0];
					panel.posY = location[1];
					widget = panel;
					form.addChild(panel);
					break;
				}
				// List record: sub-type, position, size, the constructor flag and a boolean copied
				// into list.active.
				case 10: {
					byte listType = input.readByte();
					short[] position = parseWidgetPosition(input);
					short listWidth = input.readShort();
					short listHeight = input.readShort();
					boolean flag = input.readBoolean();
					boolean active = input.readBoolean();
					ScrollableList list = new ScrollableList(index,
							(short) 0, (short) 0, listWidth, listHeight,
							form, listType, flag);
					short[] location = computeWidgetPosition(list,
							(byte) position[0], (byte) position[1],
							(byte) position[2], position[3], position[4], form);
					list.posX = location[0];
					list.posY = location[1];
					list.active = active;
					widget = list;
					form.addChild(list);
					break;
				}
				// Text area record: sub-type, position, width, height, marker width, text, flag.
				// The marker width is applied after placement.
				case 11: {
					byte areaType = input.readByte();
					short[] position = parseWidgetPosition(input);
					short areaWidth = input.readShort();
					short areaHeight = input.readShort();
					short markerWidth = input.readShort();
					String text = input.readUTF2();
					boolean flag = input.readBoolean();
					TextReader textArea = new TextReader(index, (short) 0,
							(short) 0, areaWidth, areaHeight, areaType, form, flag);
					short[] location = computeWidgetPosition(textArea,
							(byte) position[0], (byte) position[1],
							(byte) position[2], position[3], position[4], form);
					textArea.posX = location[0];
					textArea.posY = location[1];
					textArea.setMarkerWidth(markerWidth);
					textArea.setText(text);
					// The text area starts hidden for these form types. Some are shown again
					// later: parseTextAreaData does so for 1114113 and 1114114, and
					// handleServerCommand does so for 2097161.
					switch (form.formType) {
					case -1879048191:
					case -1593835519:
					case -1476395007:
					case -1342177275:
					case -1308622847:
					case -536870910:
					case -268435451:
					case -251658238:
					case -218103807:
					case -201326591:
					case -201326331:
					case -184549375:
					case 196640:
					case 589843:
					case 589856:
					case 589857:
					case 589858:
					case 589859:
					case 589860:
					case 720897:
					case 720898:
					case 786433:
					case 851973:
					case 917505:
					case 983298:
					case 983301:
					case 983553:
					case 1048583:
					case 1048600:
					case 1048629:
					case 1114113:
					case 1114114:
					case 1114117:
					case 1310722:
					case 2097161:
					case 2097174:
					case 2293767:
					case 2424833:
					case 2490375:
						textArea.visible = false;
						break;
					default:
						break;
					}

					widget = textArea;
					form.addChild(textArea);
					break;
				}
				// Table record: sub-type, position, size, the constructor flag and a boolean that
				// sets table.visible.
				case 12: {
					byte tableType = input.readByte();
					short[] position = parseWidgetPosition(input);
					short tableWidth = input.readShort();
					short tableHeight = input.readShort();
					boolean flag = input.readBoolean();
					boolean showHeader = input.readBoolean();
					ActionItem table = new ActionItem(index, (short) 0,
							(short) 0, tableWidth, tableHeight, form, tableType, flag);
					short[] location = computeWidgetPosition(table,
							(byte) position[0], (byte) position[1],
							(byte) position[2], position[3], position[4], form);
					table.posX = location[0];
					table.posY = location[1];
					table.visible = showHeader;
					widget = table;
					form.addChild(table);
					break;
				}
				default:
					break;
				}

				// The trailer below exists only for widgets that were created; it has to be read
				// for each of them, or the next widget would start mid-record.
				if (widget != null) {
					// Only widgets reporting isVisited() carry the navigation block. Its four
					// bytes are neighbor child indexes for directions 0 to 3, followed by a
					// boolean saying whether this widget starts focused.
					if (widget.isVisited()) {
						byte neighbor0 = input.readByte();
						byte neighbor1 = input.readByte();
						byte neighbor2 = input.readByte();
						byte neighbor3 = input.readByte();
						boolean focused = input.readBoolean();
						// folded is cleared while a navigable widget is set up and set back to
						// true once the whole form has been parsed.
						form.folded = false;
						widget.setFocused(focused, form);
						widget.setNeighborIndex((byte) 0, neighbor0);
						widget.setNeighborIndex((byte) 1, neighbor1);
						widget.setNeighborIndex((byte) 2, neighbor2);
						widget.setNeighborIndex((byte) 3, neighbor3);
						if (focused) {
							form.focusedItem = widget;
							ActionItem table;
							// A focused table in state 0 switches to clip paging; tables in other
							// states are left as they are.
							if (widget instanceof ActionItem && (table = (ActionItem) widget).getState() == 0) {
								table.useClipPaging = true;
							}
						}
					}

					// isUserData is only logged; the user data itself comes later in parseUIData,
					// for top forms only.
					boolean isUserData = input.readBoolean();
					Draw.printLineDebug(new StringBuffer().append("-----------------isUserData=").append(isUserData).toString());
					// Each menu entry is a name string, a command int and a kind byte. With a
					// length of 0 or less (bytes above 127 are negative), no MenuBuilder listener
					// is attached.
					byte menuLength = input.readByte();
					Draw.printLineDebug(new StringBuffer().append("menuLength: ").append(menuLength).toString());
					if (menuLength > 0) {
						String[] names = new String[menuLength];
						int[] cmds = new int[menuLength];
						byte[] inns = new byte[menuLength];

						for (int k = 0; k < menuLength; ++k) {
							names[k] = input.readUTF2();
							Draw.printLineDebug(new StringBuffer().append(k).append("names[k] = ").append(names[k]).toString());
							cmds[k] = input.readInt();
							Draw.printLineDebug(new StringBuffer().append(k).append("cmds[k] = ").append(cmds[k]).toString());
							inns[k] = input.readByte();
							Draw.printLineDebug(new StringBuffer().append("---------------inns[k]").append(inns[k]).toString());
						}

						widget.listener = new MenuBuilder(widget);
						widget.listener.addItemsWithKinds(names, cmds, inns);
					}
				}
			}

			// Only server forms carry the user-data section and the form-type fix-ups below;
			// parseUIData must run first, because the fix-ups test form.selectedIndex, which it
			// sets.
			if (isTopForm) {
				this.parseUIData(input, form);
				switch (form.formType) {
				// For these two form types child 1 must be a tab. Its counts are fixed and its
				// width is set to the form width minus 8, e.g. 232 for a 240-wide form.
				case 1441793: {
					Button2 tab = (Button2) form.getChildren().elementAt(1);
					tab.visibleCount = 6;
					tab.maxVisible = 7;
					tab.itemCount = 6;
					tab.width = (short)(form.getWidth2() - 8);
					break;
				}
				case 1441802: {
					Button2 tab = (Button2) form.getChildren().elementAt(1);
					tab.visibleCount = 4;
					tab.maxVisible = 7;
					tab.itemCount = 4;
					tab.width = (short)(form.getWidth2() - 8);
					break;
				}
				// For selectedIndex 156, the tab is widened and the list at child 3 is centered
				// inside the border at child 0. For example, a border at x 10 with width 220 and a
				// list 200 wide give list x = 10 + 20 / 2 = 20.
				case 2097153:
					if (form.selectedIndex == 156) {
						Button2 tab = (Button2) form.getChildren().elementAt(1);
						tab.visibleCount = 7;
						tab.width = (short)(GameContext.screenWidth - 8);
						FocusableWidget list = (ScrollableList) form.getChildren().elementAt(3);
						FocusableWidget border = (BorderWidget) form.getChildren().elementAt(0);
						list.posX = (short)(border.getPosX() + (border.getWidth2() - list.getWidth2()) / 2);
					}

					// buildPageLayout reads more of the stream, so for this form type it runs only
					// when selectedIndex is 106 or 120.
					if (form.selectedIndex != 106 && form.selectedIndex != 120) {
						break;
					}
					buildPageLayout(form, input);
					break;
				case 2097171:
					buildPageLayout(form, input);
					break;
				// When selectedIndex is not 120, only the tab is widened and no page layout is
				// read; when it is 120, the page layout follows.
				case 2097409:
					if (form.selectedIndex != 120) {
						Button2 tab = (Button2) form.getChildren().elementAt(1);
						tab.visibleCount = 7;
						tab.width = (short)(GameContext.screenWidth - 8);
						break;
					}
					buildPageLayout(form, input);
					break;
				default:
					break;
				}

				// A form holding a tab is appended to formStack and stackReady is set for
				// handleServerCommand; any other form replaces currentForm. addToStack is reset so
				// the next form in the same packet starts clear.
				if (this.addToStack) {
					GameContext.gameState.formStack.addElement(form);
					this.stackReady = true;
					this.addToStack = false;
				} else {
					GameContext.gameState.currentForm = form;
				}
			} else {
				// Resource forms release the stream buffer once parsed. They do not set
				// stackReady, so the tab wiring in handleServerCommand does not run for them.
				input.buffer = null;
				if (this.addToStack) {
					GameContext.gameState.formStack.addElement(form);
					this.addToStack = false;
				} else {
					GameContext.gameState.currentForm = form;
				}
			}

			// folded is set only after the form has been stored; an exception above skips this
			// line.
			form.folded = true;
		} catch (Exception e) {
			// The error is logged and swallowed. A form that fails before the storing step is
			// dropped, and addToStack keeps whatever value a tab record gave it.
			Draw.printLineDebug(new StringBuffer().append("\u9519\u8bef\uff1a ").append(e.toString()).toString());
		}

	}

	/**
	 * Reads the user-data section of a server form: an int saved as selectedIndex (the id that
	 * updateWidgetData looks forms up by), a count byte, then count pairs of child index and
	 * client type short. After that come the payloads, in the same order as the pairs. All headers
	 * are read before any payload, because the payloads follow the full header list in the stream.
	 */
	private void parseUIData(ByteStream input, UiForm ui) {
		try {
			ui.selectedIndex = input.readInt();
			Draw.printLineDebug(new StringBuffer().append("enter in parseUIData----=").append(ui.selectedIndex).toString());
			byte dataCount = input.readByte();
			Draw.printLineDebug(new StringBuffer().append("\u7528\u6237\u6570\u636e\u63a7\u4ef6\u6570\u91cf = ").append(dataCount).toString());
			// A negative count makes these array allocations throw; the catch below prints that
			// and the form keeps whatever data was applied.
			short[] clientTypes = new short[dataCount];
			FocusableWidget[] widgets = new FocusableWidget[dataCount];

			for (int i = 0; i < dataCount; ++i) {
				byte widgetIndex = input.readByte();
				Draw.printLineDebug(new StringBuffer().append("---1-- ").append(widgetIndex).toString());
				Draw.printLineDebug(new StringBuffer().append("---2-- ").append(ui.getChildren().size()).toString());
				clientTypes[i] = input.readShort();
				// The child index must name a widget that parseUIPacket has already added;
				// elementAt throws for an index outside the children list.
				widgets[i] = (FocusableWidget) ui.getChildren().elementAt(widgetIndex);
			}

			for (int i = 0; i < dataCount; ++i) {
				short clientType = clientTypes[i];
				FocusableWidget widget = widgets[i];
				int formType = ui.formType;
				Draw.printLineDebug(new StringBuffer().append("clientType = ").append(clientType).toString());
				// The client type is stored on the widget so that a later partial update, which
				// sends no client type, can recover it with getLayer.
				widget.setLayer(clientType);
				// The first matching instanceof branch chooses the reader, and each reader
				// consumes exactly its widget's payload before the next widget is read.
				if (widget instanceof TextFrame) {
					((TextFrame) widget).setText(input.readUTF2());
				} else if (widget instanceof TextField2) {
					parseInputFieldData(input, (TextField2) widget);
				} else if (widget instanceof ScrollableList) {
					parseListData(input, (ScrollableList) widget, ui);
				} else if (widget instanceof ActionItem) {
					parseTableData(input, (ActionItem) widget, ui);
				} else if (widget instanceof TextReader) {
					parseTextAreaData(input, clientType, (TextReader) widget, ui);
				} else if (widget instanceof Button) {
					parsePictureData(input, clientType, (Button) widget);
				} else if (widget instanceof TextItem) {
					parseLabelData(input, clientType, (TextItem) widget, ui);
				} else if (widget instanceof ItemGrid) {
					parseGridData(input, clientType, (ItemGrid) widget, ui);
				} else if (widget instanceof InputField) {
					parseTextFieldData(input, clientType, (InputField) widget);
				} else if (widget instanceof OptionWidget) {
					parseRadioData(input, clientType, (OptionWidget) widget);
				} else if (widget instanceof MenuPanel) {
					parseDataGridData(input, (MenuPanel) widget, formType, ui);
				} else if (widget instanceof Button2) {
					// Tabs take only a caption string as their data.
					String caption = input.readUTF2();
					((Button2) widget).caption = caption;
				} else {
					Draw.printLineDebug("！！！错误：没有相匹配的控件类型");
				}
			}

			// The buffer is released only when fully consumed. Otherwise, the loop in
			// handleServerCommand parses the remaining bytes as another form.
			if (input.remaining() <= 0) {
				input.buffer = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a table: column count, a visible-column byte stored as valueColumn, a row count short,
	 * then rowCount rows of columnCount cells, each prefixed by a value-type byte. Existing rows
	 * are removed first, so an update replaces rather than appends. After the rows, the owning
	 * form's type chooses a follow-up handler, and some of these read a trailing page count.
	 */
	private static void parseTableData(ByteStream input, ActionItem table,
			UiForm ui) throws IOException {
		byte columnCount = input.readByte();
		byte visibleColumns = input.readByte();
		table.items.removeAllElements();
		table.valueColumn = visibleColumns;
		short rowCount = input.readShort();

		for (int row = 0; row < rowCount; ++row) {
			TableRow tableRow = new TableRow(table);

			for (int column = 0; column < columnCount; ++column) {
				byte valueType = input.readByte();
				// Value types: 0 boolean, 1 byte, 2 short, 3 int, 4 long, 5 string, and 8 an int
				// turned into digit bytes. Any other type reads nothing and adds no cell.
				switch (valueType) {
				case 0:
					tableRow.addValue(valueType, new Boolean(input.readBoolean()));
					break;
				case 1:
					tableRow.addValue(valueType, new Byte(input.readByte()));
					break;
				case 2:
					tableRow.addValue(valueType, new Short(input.readShort()));
					break;
				case 3: {
					// On three profile form types an int cell holds bit flags and is stored as
					// text (type 5). On all other forms it is kept as an Integer.
					if (table.layout.formType != 1441793
							&& table.layout.formType != 1441802
							&& table.layout.formType != 196620) {
						tableRow.addValue(valueType, new Integer(input.readInt()));
						break;
					}
					// profile rows carry bit flags that are shown as text
					int flags = input.readInt();
					// Text stays empty unless a matching row and non-zero flags fill it.
					String text = "";
					if (flags != 0) {
						switch (row) {
						case 1:
							// In row 1, flags equal to 1 select genders[0], and any other non-zero
							// value selects genders[1]. The raw flags are stored as genderIndex
							// either way.
							if (flags == 1) {
								text = ProfileForm.getInstance().genders[0];
							} else {
								text = ProfileForm.getInstance().genders[1];
							}

							ProfileForm.getInstance().genderIndex = flags;
							break;
						case 6:
							// Each set bit adds that array entry plus a comma. For example, flags
							// 5 (bits 0 and 2) give "hobbies[0],hobbies[2]," and the comma is
							// trimmed below. Bits at or beyond the array length are ignored.
							for (int bit = 0; bit < ProfileForm.getInstance().hobbies.length; ++bit) {
								if ((1 << bit & flags) != 0) {
									String joined = new StringBuffer().append(text).append(ProfileForm.getInstance().hobbies[bit]).toString();
									text = new StringBuffer().append(joined).append(",").toString();
								}
							}

							// The length check keeps substring from running on an empty string
							// when no known bit was set.
							if (text.length() > 0) {
								text = text.substring(0, text.length() - 1);
							}

							ProfileForm.getInstance().hobbyIndex = flags;
							break;
						case 7:
							// Row 7 builds occupation text in the same way, from the set bits of
							// flags.
							for (int bit = 0; bit < ProfileForm.getInstance().occupations.length; ++bit) {
								if ((1 << bit & flags) != 0) {
									String joined = new StringBuffer().append(text).append(ProfileForm.getInstance().occupations[bit]).toString();
									text = new StringBuffer().append(joined).append(",").toString();
								}
							}

							if (text.length() > 0) {
								text = text.substring(0, text.length() - 1);
							}

							ProfileForm.getInstance().occupationIndex = flags;
							break;
						case 8:
							// Row 8 does the same for online times, and the raw flags become
							// onlineTimeIndex.
							for (int bit = 0; bit < ProfileForm.getInstance().onlineTimes.length; ++bit) {
								if ((1 << bit & flags) != 0) {
									String joined = new StringBuffer().append(text).append(ProfileForm.getInstance().onlineTimes[bit]).toString();
									text = new StringBuffer().append(joined).append(",").toString();
								}
							}

							if (text.length() > 0) {
								text = text.substring(0, text.length() - 1);
							}

							ProfileForm.getInstance().onlineTimeIndex = flags;
							break;
						default:
							break;
						}
					} else {
						// Zero flags leave the cell text empty and reset the stored profile index
						// for that row to 0.
						switch (row) {
						case 1:
							ProfileForm.getInstance().genderIndex = 0;
							break;
						case 6:
							ProfileForm.getInstance().hobbyIndex = 0;
							break;
						case 7:
							ProfileForm.getInstance().occupationIndex = 0;
							break;
						case 8:
							ProfileForm.getInstance().onlineTimeIndex = 0;
							break;
						default:
							break;
						}
					}

					// The text cell is added with type 5 so it is handled like any other string
					// cell.
					tableRow.addValue((byte) 5, text);
					break;
				}
				case 4:
					tableRow.addValue(valueType, new Long(input.readLong()));
					break;
				case 5:
					tableRow.addValue(valueType, input.readUTF2());
					break;
				case 8: {
					int value = input.readInt();
					tableRow.addValue(valueType, Draw.toDigitBytes((long) value));
					break;
				}
				default:
					break;
				}
			}

			table.addItem(tableRow);
		}

		// Follow-up by form type. Several handlers receive the filled table, and form types
		// 720897, 917515 and (for selectedIndex 21) 720898 also read a short page count that
		// follows the rows.
		switch (table.layout.formType) {
		case 196640:
			TileMap2D.getInstance();
			TileMap2D.dispatchEvent(table);
			break;
		case 327689:
			if (table.items.size() > 0) {
				// A non-empty table opens chat input. An empty one drops its listener and clears
				// the left label of the info text at child 2.
				ChatInput.open(table);
			} else {
				table.listener = null;
				TextField2 infoText = (TextField2) table.layout.getChildren().elementAt(2);
				infoText.setLeftLabel("");
			}
			break;
		case 393217:
		case 393219:
			MailDraft.getInstance().onResult(table);
			break;
		case 458753:
		case 458764:
			NameMenu.getInstance();
			NameMenu.handleAction(table);
			break;
		case 720897:
			// The page count short comes after all rows, so it has to be read here, before any
			// later payload.
			table.pageCount = input.readShort();
			MarketActionHandler.getInstance();
			MarketActionHandler.updateButtons(table);
			break;
		case 720898:
			// Only this selectedIndex sends the page count for this form type.
			if (table.layout.selectedIndex == 21) {
				table.pageCount = input.readShort();
			}

			MarketActionHandler.getInstance();
			MarketActionHandler.updateButtons(table);
			break;
		case 917505:
			TeamController.getInstance();
			TeamController.refreshMenu(table);
			break;
		case 917515:
			table.pageCount = input.readShort();
			TeamController.getInstance();
			TeamController.refreshMenu(table);
			break;
		case 1048583:
		case 1048626:
			MapLayer.getInstance();
			MapLayer.refreshMenuLabel(table);
			break;
		case 1114113:
		case 1114114:
			TaskMenu.getInstance();
			TaskMenu.showTaskMenu(table, table.layout.formType);
			break;
		case 2424833:
			Tool.getInstance().handleEvent(table);
			break;
		case 2490375:
			FormDialogs.getInstance();
			FormDialogs.clearInput(table);
			break;
		default:
			break;
		}

	}

	/**
	 * Reads list data: a column-count byte, a byte stored as selectedField, an item count short,
	 * then the items, each made of column cells prefixed by a value-type byte (the same codes as
	 * tables, without 8). After the items, the form type can trigger extra reads and handlers.
	 */
	private static void parseListData(ByteStream input, ScrollableList list,
			UiForm ui) throws IOException {
		byte dataTypeLength = input.readByte();
		Draw.printLineDebug(new StringBuffer().append("dataTypeLength: ").append(dataTypeLength).toString());
		byte visibleLength = input.readByte();
		Draw.printLineDebug(new StringBuffer().append("visableLength: ").append(visibleLength).toString());
		short dataLength = input.readShort();
		Draw.printLineDebug(new StringBuffer().append("dataLength: ").append(dataLength).toString());
		// The second byte becomes selectedField, not a row count.
		list.selectedField = visibleLength;

		for (int item = 0; item < dataLength; ++item) {
			ListItem entry = new ListItem(list);

			for (int column = 0; column < dataTypeLength; ++column) {
				byte valueType = input.readByte();
				switch (valueType) {
				case 0:
					entry.addItem((short) valueType, new Boolean(input.readBoolean()));
					break;
				case 1:
					entry.addItem((short) valueType, new Byte(input.readByte()));
					break;
				case 2:
					entry.addItem((short) valueType, new Short(input.readShort()));
					break;
				case 3:
					entry.addItem((short) valueType, new Integer(input.readInt()));
					break;
				case 4:
					entry.addItem((short) valueType, new Long(input.readLong()));
					break;
				case 5: {
					String text = input.readUTF2();
					// A null string from the stream is replaced with "", so setText and addItem
					// never get null.
					if (text == null) {
						text = "";
					}

					// Each string cell sets the entry text, so with several string columns the
					// last one wins.
					entry.setText(text);
					// Forms outside this list activate each entry that has a string cell; listed
					// forms send command 0 to the list for each string cell instead.
					if (list.layout.formType != 720897 && list.layout.formType != 917505 && list.layout.formType != 983297 && list.layout.formType != 1114120 && list.layout.formType != 262157 && list.layout.formType != 1048581 && list.layout.formType != 262184 && list.layout.formType != 2293762 && list.layout.formType != 2293761 && list.layout.formType != 2293764 && list.layout.formType != 2097160 && list.layout.formType != 2097161 && list.layout.formType != 2097170 && list.layout.formType != 2097153 && list.layout.formType != 2424833 && list.layout.formType != 1310727 && list.layout.formType != 2293767 && list.layout.formType != 2555905 && list.layout.formType != 983817 && list.layout.formType != 1310732 && list.layout.formType != 1048645) {
						entry.activate((byte) 1);
					} else {
						list.onCommand((byte) 0);
					}

					entry.addItem((short) valueType, text);
					break;
				}
				default:
					break;
				}
			}

			// The total item count is passed with each entry.
			list.addItem(entry, dataLength);
		}

		switch (list.layout.formType) {
		// This form's text area at child 4 shows the first effect intro.
		case 262184:
			((TextReader) list.layout.getChildren().elementAt(4)).setText(AccountMenu.effectIntros[0]);
			break;
		case 917505:
			// Only selectedIndex 84 sends an extra byte with the list's selected row.
			if (list.layout.selectedIndex == 84) {
				list.selectedIndex = (short) input.readByte();
			}

			TeamController.getInstance();
			TeamController.refreshMenu(list);
			break;
		case 1048645:
			MapLayer.getInstance();
			MapLayer.refreshMenuLabel(list);
			break;
		case 1310727:
		case 1310732:
			// Six trailing values are read in a fixed order: int, byte, short, int, byte, short.
			// Only form 1310732 then refreshes the handler state.
			ItemActionHandler.getInstance().amount = input.readInt();
			ItemActionHandler.getInstance().kind = input.readByte();
			ItemActionHandler.getInstance().level = input.readShort();
			ItemActionHandler.getInstance().id = input.readInt();
			ItemActionHandler.getInstance().slot = input.readByte();
			ItemActionHandler.getInstance().quality = input.readShort();
			if (list.layout.formType == 1310732) {
				ItemActionHandler.getInstance();
				ItemActionHandler.refreshState(list);
			}
			break;
		case 2097161:
			// When ShopHandler's targetName equals this literal, only the left label of child 2 is
			// set and the recharge menu is not built.
			if ("CARD_DUANDAI".equals(ShopHandler.getInstance().targetName)) {
				TextField2 infoText = (TextField2) list.layout.getChildren().elementAt(2);
				infoText.setLeftLabel("充值");
				break;
			}

			ShopHandler.getInstance();
			ShopHandler.buildRechargeMenu(list);
			break;
		case 2555905: {
			// The int goes to DialogController, and the label at child 3 shows column 0 of the
			// first item. The list needs at least one item, or elementAt(0) throws.
			DialogController.getInstance().selectedIndex = input.readInt();
			ListItem first = (ListItem) list.items.elementAt(0);
			TextItem label = (TextItem) list.layout.getChildren().elementAt(3);
			label.setText(first.getItemText(0));
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Reads grid data chosen by client type. Types 14 to 18 only set currentPage (14→0, 16→1,
	 * 17→2, 18→3, 15→4) and then fall through to the generic read. Each other listed type
	 * allocates one page, hands page 0 to a specialised reader and returns. Unlisted types also
	 * use the generic read.
	 */
	private static void parseGridData(ByteStream input, short clientType,
			ItemGrid grid, UiForm ui) throws IOException {
		switch (clientType) {
		case 14:
			grid.currentPage = (byte) 0;
			break;
		case 15:
			grid.currentPage = (byte) 4;
			break;
		case 16:
			grid.currentPage = (byte) 1;
			break;
		case 17:
			grid.currentPage = (byte) 2;
			break;
		case 18:
			grid.currentPage = (byte) 3;
			break;
		case 22:
			// Type 22 reads one page with parseGridCells. On form 589843 it then also updates the
			// page text and the slot action for the cursor.
			grid.allocatePages((byte) 1);
			getInstance();
			parseGridCells(input, grid, (byte) 0);
			if (grid.layout.formType == 589843) {
				PackController.getInstance();
				PackController.updatePageText(grid.layout, grid, (byte) 0);
				grid.handleSlotAction(grid, (byte) 0, grid.cursor);
			}
			return;
		case 23:
			grid.allocatePages((byte) 1);
			GamePacketHandler.getInstance();
			GamePacketHandler.handleAddItem(input, grid, (byte) 0);
			return;
		case 25:
			grid.allocatePages((byte) 1);
			MessageHandler.getInstance().readItemList(input, grid, (byte) 0);
			return;
		case 28:
			grid.allocatePages((byte) 1);
			TeamController.getInstance().readMemberData(input, grid, (byte) 0);
			return;
		case 29:
			grid.allocatePages((byte) 1);
			ShopHandler.getInstance();
			ShopHandler.readItemList(input, grid, (byte) 0);
			ShopHandler.getInstance();
			ShopHandler.openItemMenu(grid);
			return;
		case 30:
			grid.allocatePages((byte) 1);
			DialogController.getInstance();
			DialogController.loadSlotData(input, grid, (byte) 0);
			return;
		case 32:
			grid.allocatePages((byte) 1);
			PackController.getInstance();
			PackController.readPackPage(input, grid, (byte) 0);
			return;
		case 33:
			grid.allocatePages((byte) 1);
			PackController.getInstance();
			PackController.readShopPage(input, grid, (byte) 0);
			return;
		case 34:
			grid.allocatePages((byte) 1);
			PackController.getInstance().readSlotList(input, grid, (byte) 0);
			return;
		case 35:
			grid.allocatePages((byte) 1);
			DialogController.getInstance().loadFlagData(input, grid, (byte) 0);
			return;
		case 36:
			grid.allocatePages((byte) 1);
			DialogController.getInstance();
			DialogController.loadCardData(input, grid, (byte) 0);
			return;
		default:
			break;
		}

		// Generic path: five pages are allocated and the stream names which page the cells fill. A
		// page byte outside 0..4 is consumed but stores nothing.
		grid.allocatePages((byte) 5);
		byte pageIndex = input.readByte();
		getInstance();
		parseGridCells(input, grid, pageIndex);
	}

	/**
	 * Reads one grid page: a usable-count short, a slot-count short, then that many slot records.
	 * Every field of a record is read even when the record is discarded, so the stream stays
	 * aligned for whatever follows. Called from parseGridData and from other classes, which pass
	 * their own page index.
	 */
	public static void parseGridCells(ByteStream input, ItemGrid grid,
			byte pageIndex) {
		short usableCount = input.readShort();
		Draw.printLineDebug(new StringBuffer().append("canUseNum: ")
				.append(usableCount).toString());
		// The page must be within both itemIds and slotWidths; if not, the counts are still read
		// but not stored.
		boolean pageValid = pageIndex >= 0 && pageIndex < grid.itemIds.length
				&& pageIndex < grid.slotWidths.length;
		if (pageValid) {
			grid.setPageSize(usableCount, pageIndex);
		}
		short slotCount = input.readShort();
		if (pageValid) {
			grid.slotWidths[pageIndex] = slotCount;
		}

		for (short n = 0; n < slotCount; n++) {
			short slot = input.readShort();
			int itemId = input.readInt();
			String itemName = input.readUTF2();
			int rarity = input.readInt();
			byte quantity = input.readByte();
			byte cooldownStart = input.readByte();
			boolean locked = input.readBoolean();
			int updateTime = input.readInt();
			short itemIconId = input.readShort();
			long openTime = input.readLong();
			long expireTime = input.readLong();
			long timestamp = input.readLong();
			String tooltip = input.readUTF2();
			String label = input.readUTF2();
			byte grade = input.readByte();
			boolean equipped = input.readBoolean();
			boolean disabled = input.readBoolean();
			boolean hidden = input.readBoolean();
			byte level = input.readByte();
			boolean pinned = input.readBoolean();
			byte durability = input.readByte();
			String owner = input.readUTF2();
			byte weight = input.readByte();
			byte tier = input.readByte();
			byte group = input.readByte();
			short cooldownSeconds = input.readShort();
			long cooldownElapsed = input.readLong();
			boolean shown = input.readBoolean();
			// Records for an invalid page or an out-of-range slot are skipped only after being
			// fully read. For example, slot 25 on a 20-slot page is dropped.
			if (!pageValid || slot < 0 || slot >= grid.itemIds[pageIndex].length) {
				continue;
			}
			// Locals and target arrays do not match by name: rarity goes to colorCodes, the
			// cooldownStart byte to stackCounts, updateTime to sortKeys, openTime to cooldownStart
			// and grade to rarities.
			grid.itemIds[pageIndex][slot] = itemId;
			grid.itemNames[pageIndex][slot] = itemName;
			grid.colorCodes[pageIndex][slot] = rarity;
			grid.quantities[pageIndex][slot] = quantity;
			grid.stackCounts[pageIndex][slot] = cooldownStart;
			grid.locked[pageIndex][slot] = locked;
			grid.sortKeys[pageIndex][slot] = updateTime;
			grid.itemIconIds[pageIndex][slot] = itemIconId;
			grid.cooldownStart[pageIndex][slot] = openTime;
			grid.expireTime[pageIndex][slot] = expireTime;
			grid.timestamps[pageIndex][slot] = timestamp;
			grid.tooltips[pageIndex][slot] = tooltip;
			grid.labels[pageIndex][slot] = label;
			grid.rarities[pageIndex][slot] = grade;
			grid.equipped[pageIndex][slot] = equipped;
			grid.disabled[pageIndex][slot] = disabled;
			grid.hidden[pageIndex][slot] = hidden;
			grid.levels[pageIndex][slot] = level;
			grid.pinned[pageIndex][slot] = pinned;
			grid.durabilities[pageIndex][slot] = durability;
			grid.owners[pageIndex][slot] = owner;
			grid.weights[pageIndex][slot] = weight;
			grid.tiers[pageIndex][slot] = tier;
			grid.groups[pageIndex][slot] = group;
			grid.cooldownSeconds[pageIndex][slot] = cooldownSeconds;
			grid.cooldownElapsed[pageIndex][slot] = cooldownElapsed;
			grid.visible[pageIndex][slot] = shown;
		}

	}

	/**
	 * Only client type 5 carries text. For the two task form types, the text area is shown and an
	 * int for the task menu follows. Partial updates pass ui as null, so that int is not read for
	 * them.
	 */
	private static void parseTextAreaData(ByteStream input, short clientType,
			TextReader textArea, UiForm ui) throws IOException {
		switch (clientType) {
		case 5:
			textArea.setText(input.readUTF2());
			break;
		default:
			break;
		}

		if (ui != null) {
			switch (ui.formType) {
			case 1114113:
			case 1114114:
				textArea.visible = true;
				TaskMenu.getInstance().menu = input.readInt();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * The label's state picks the payload format, and the client type refines it within that
	 * state. A pair with no matching case reads nothing.
	 */
	private static void parseLabelData(ByteStream input, short clientType,
			TextItem label, UiForm ui) throws IOException {
		switch (label.getState()) {
		case 0:
			switch (clientType) {
			case 3:
				// State 0 with client type 3 shows an int as decimal text, e.g. 42 becomes "42".
				label.setText(new StringBuffer().append(input.readInt()).append("").toString());
				return;
			case 4:
				label.setText(Long.toString(input.readLong()));
				break;
			case 5: {
				String name = input.readUTF2();
				Draw.printLineDebug(new StringBuffer().append("name---------->").append(name).toString());
				label.setText(name);
				return;
			}
			// Client type 12 carries text followed by an int text color.
			case 12:
				label.setText(input.readUTF2());
				label.setTextColor(input.readInt());
				return;
			default:
				break;
			}
			return;
		case 1:
			// State 1: client type 5 sends only text, and any other client type sends text
			// followed by an action code.
			if (clientType == 5) {
				label.setText(input.readUTF2());
				return;
			}
			label.setText(input.readUTF2());
			label.setActionCode(input.readInt());
			return;
		case 2:
			// State 2: client type 9 sends the range as two ints, 13 as two longs, and others send
			// nothing.
			switch (clientType) {
			case 9:
				label.setRange(input.readInt(), input.readInt());
				break;
			case 13:
				label.setRange(input.readLong(), input.readLong());
				break;
			default:
				break;
			}

			// With ui null (a partial update) this form check is skipped and the label stays
			// active.
			if (label.getActive() && ui != null
					&& ui.formType == 1310722) {
				label.deactivate(false);
			}
			break;
		case 3:
			switch (clientType) {
			case 4:
				label.setValue(input.readLong());
				break;
			case 8:
				label.setValue((long) input.readInt());
				break;
			default:
				break;
			}

			// On two mail form types, a state-3 label is deactivated and one more long is read
			// into MailDraft's balance. onResult runs for every state-3 label whatever its form.
			if (label.layout.formType == 393217
					|| label.layout.formType == 393221) {
				label.deactivate(false);
				MailDraft.getInstance().balance = input.readLong();
			}

			MailDraft.getInstance().onResult(label);
			return;
		case 4: {
			// State 4 reads its text first for every client type; only type 12 also reads a color
			// int.
			String text = input.readUTF2();
			Draw.printLineDebug(new StringBuffer().append("label.hours----->").append(0).toString());
			Draw.printLineDebug(new StringBuffer().append("label.minutes----->").append(0).toString());
			Draw.printLineDebug(new StringBuffer().append("label.seconds----->").append(0).toString());
			switch (clientType) {
			case 12:
				label.setText(text);
				label.setTextColor(input.readInt());
				return;
			default:
				label.setText(text);
				return;
			}
		}
		default:
			break;
		}

	}

	/**
	 * Clears the options and reads an option count. For client type 3, each iteration sets mode 1
	 * and reads an int into startValue, so the last one wins. For type 5, each iteration adds an
	 * option string. For other types nothing is read in the loop. The selected index byte is
	 * always read at the end.
	 */
	private static void parseRadioData(ByteStream input, short clientType,
			OptionWidget radio) throws IOException {
		radio.options = new String[0];
		byte count = input.readByte();

		for (int i = 0; i < count; ++i) {
			switch (clientType) {
			case 3:
				radio.mode = 1;
				radio.startValue = input.readInt();
				break;
			case 5:
				radio.addOption(input.readUTF2());
				break;
			default:
				break;
			}
		}

		radio.setSelectedIndex(input.readByte());
	}

	/**
	 * Reads a full radio record: sub-type, position, width, flag, caption text, option count,
	 * option strings and selected index byte. Placement happens before the text and options are
	 * set.
	 */
	private OptionWidget parseRadioComponent(ByteStream input, UiForm ui,
			byte index) {
		byte radioType = input.readByte();
		short[] position = parseWidgetPosition(input);
		short radioWidth = input.readShort();
		boolean flag = input.readBoolean();
		OptionWidget radio = new OptionWidget(index, (short) 0, (short) 0,
				radioWidth, (short) 0, ui, radioType, flag);
		short[] location = computeWidgetPosition(radio,
				(byte) position[0], (byte) position[1], (byte) position[2], position[3],
				position[4], ui);
		radio.posX = location[0];
		radio.posY = location[1];
		radio.setText(input.readUTF2());
		byte count = input.readByte();

		for (int i = 0; i < count; ++i) {
			radio.addOption(input.readUTF2());
		}

		radio.setSelectedIndex(input.readByte());
		return radio;
	}

	/**
	 * State 0 reads text for client types 3 (an int), 4 (a long), 5 (a string) and 10 (a hint then
	 * text); other types read nothing. State 1 reads a long of glyphs. Other states read nothing.
	 */
	private static void parseTextFieldData(ByteStream input, short clientType,
			InputField textField) throws IOException {
		switch (textField.getState()) {
		case 0:
			switch (clientType) {
			case 3:
				textField.setText(new StringBuffer().append("").append(input.readInt()).toString());
				break;
			case 4:
				textField.setText(new StringBuffer().append("").append(input.readLong()).toString());
				return;
			case 5:
				textField.setText(input.readUTF2());
				return;
			case 10:
				textField.setHint(input.readUTF2());
				textField.setText(input.readUTF2());
				return;
			default:
				break;
			}
			return;
		case 1:
			textField.setGlyphs(input.readLong());
			break;
		default:
			break;
		}

	}

	/**
	 * A leading false means two label strings follow. True means a count byte and that many typed
	 * values, using the same type codes as table cells, appended with addItem. Handlers such as
	 * the 983811 case in handleServerCommand later read these values back by position.
	 */
	private static void parseInputFieldData(ByteStream input, TextField2 infoText) {
		boolean hasFields = input.readBoolean();
		if (!hasFields) {
			String firstText = input.readUTF2();
			String secondText = input.readUTF2();
			infoText.setLeftLabel(firstText);
			infoText.setRightLabel(secondText);
			return;
		}

		byte count = input.readByte();
		for (int i = 0; i < count; ++i) {
			byte valueType = input.readByte();
			switch (valueType) {
			case 0:
				infoText.addItem(valueType, new Boolean(input.readBoolean()));
				break;
			case 1:
				infoText.addItem(valueType, new Byte(input.readByte()));
				break;
			case 2:
				infoText.addItem(valueType, new Short(input.readShort()));
				break;
			case 3:
				infoText.addItem(valueType, new Integer(input.readInt()));
				break;
			case 4:
				infoText.addItem(valueType, new Long(input.readLong()));
				break;
			case 5:
				infoText.addItem(valueType, input.readUTF2());
				break;
			case 8: {
				int value = input.readInt();
				infoText.addItem(valueType, Draw.toDigitBytes((long) value));
				break;
			}
			default:
				break;
			}
		}

	}

	/**
	 * State 0 with client type 26 reads eight appearance bytes (the fourth is dropped) into a
	 * ButtonStyle and applies them through LoginController; then showPanel is turned on. State 1
	 * reads an icon index and a frame count: counts of 2 or more are kept, and 0 or 1 become 0.
	 * Partial updates pass client type -1, so the type-26 and type-19 branches apply only to full
	 * form data.
	 */
	private static void parsePictureData(ByteStream input, short clientType,
			Button picture) throws IOException {
		switch (picture.getState()) {
		case 0:
			if (clientType == 26) {
				byte part1 = input.readByte();
				byte part2 = input.readByte();
				byte part3 = input.readByte();
				input.readByte();
				byte fillStyle = input.readByte();
				byte shape = input.readByte();
				byte textStyle = input.readByte();
				byte borderStyle = input.readByte();
				ButtonStyle style = new ButtonStyle();
				style.equipCode = fillStyle;
				style.job = textStyle;
				style.gender = borderStyle;
				style.setMode(shape);
				LoginController.getInstance().applyRoleAppearance(picture, style, part1, part2, part3, null, -1);
			}

			if (!picture.showPanel) {
				picture.showPanel = true;
				return;
			}
			break;
		case 1: {
			picture.iconIndex = input.readShort();
			byte frame = input.readByte();
			if (frame > 1) {
				picture.setCount(frame);
			} else {
				picture.setCount((byte) 0);
			}

			switch (clientType) {
			case 19:
				picture.setSprite(Assets.getInstance().itemIcon);
				return;
			default:
				return;
			}
		}
		default:
			break;
		}

	}

	/**
	 * Rebuilds a menu panel: items, scroll bar and listener are cleared, then itemCount records
	 * are read in one of three formats chosen by form type. Two form types then read a page size.
	 * Form 1114120 then selects a row, and 2424834 hands the panel to Tool.
	 */
	private static void parseDataGridData(ByteStream input, MenuPanel dataGrid,
			 int formType, UiForm ui) throws IOException {
		byte itemCount = input.readByte();
		dataGrid.items.removeAllElements();
		dataGrid.scrollBar = null;
		dataGrid.listener = null;

		for (int i = 0; i < itemCount; ++i) {
			MenuItem item;
			if (formType != 1441793 && formType != 1441802) {
				// This form sends only text; the item gets index -1 and an empty title.
				if (formType == 2424834) {
					String text = input.readUTF2();
					item = new MenuItem(dataGrid, -1, "", text, false, false);
				} else {
					// Java evaluates arguments left to right, so the stream order is int, title,
					// text and two booleans, matching the parameter order.
					item = new MenuItem(dataGrid, input.readInt(), input.readUTF2(), input.readUTF2(), input.readBoolean(), input.readBoolean());
				}
			} else {
				// Two form types send a long id (cast to int for the item index and kept whole in
				// createdTime), title, text, two flags and extra label text.
				long numericId = input.readLong();
				String title = input.readUTF2();
				String text = input.readUTF2();
				boolean firstFlag = input.readBoolean();
				boolean secondFlag = input.readBoolean();
				String extraText = input.readUTF2();
				item = new MenuItem(dataGrid, (int) numericId, title, text, firstFlag, secondFlag);
				item.createdTime = numericId;
				item.label = extraText;
			}

			dataGrid.addItem(item);
		}

		if (formType == 1441793 || formType == 1441802) {
			dataGrid.pageSize = input.readShort();
		}

		// && binds tighter than ||, so this runs when either the current form or ui has type
		// 1114120.
		if (GameContext.gameState.currentForm != null && GameContext.gameState.currentForm.formType == 1114120 || ui != null && ui.formType == 1114120) {
			if (dataGrid.rows.size() > 0
					&& ((MenuItem) dataGrid.rows.elementAt(0)).wrappedText.flatBaseTexts.length > 0) {
				MenuItem first = (MenuItem) dataGrid.rows.elementAt(0);
				// skip leading "0" value codes
				boolean searching = true;
				// Moves the first row's selectedRow past entries whose flatExtras value is "0".
				// For extras ["0","0","5"] starting at 0, it goes 0 to 1 to 2 and stops on "5". A
				// starting value of -1 stops the search and is then incremented to 0.
				while (searching) {
					if (first.selectedRow <= 0) {
						if (first.selectedRow != -1 && first.wrappedText.flatExtras[first.selectedRow].equals("0")) {
							first.selectedRow++;
						} else {
							searching = false;
						}
					} else if (first.selectedRow == first.wrappedText.flatExtras.length - 1) {
						searching = false;
					}

					if (first.selectedRow != -1 && !first.wrappedText.flatExtras[first.selectedRow].equals("0")) {
						searching = false;
						continue;
					}
					first.selectedRow++;
				}
			}

			// Selects the first row whose index TaskMenu lists as an option code and, if a scroll
			// bar exists, scrolls it into view. For example, with 5 visible rows, topIndex 0 and a
			// selected row of 7, topIndex steps to 3, because 5 + 3 > 7.
			for (int i = 0; i < dataGrid.rows.size(); ++i) {
				MenuItem entry = (MenuItem) dataGrid.rows.elementAt(i);
				if (TaskMenu.getInstance().isInOptionCodes(formType, entry.index)) {
					dataGrid.selectedIndex = (short) i;
					if (dataGrid.scrollBar != null) {
						int visibleCount = dataGrid.countVisible();
						while (visibleCount + dataGrid.topIndex <= dataGrid.selectedIndex) {
							dataGrid.topIndex++;
						}

						dataGrid.scrollBar.setScrollPos(dataGrid.topIndex);
						dataGrid.scrollBar.setRange((short) dataGrid.rows.size(), (short) visibleCount);
					}
					break;
				}
			}
		}

		switch (dataGrid.layout.formType) {
		case 2424834:
			Tool.getInstance().handleEvent(dataGrid);
			break;
		default:
			break;
		}

	}

	/**
	 * Reads a position record and returns {anchorType, referenceIndex, relationType, offsetX,
	 * offsetY}. Anchor 0 sends absolute offsets, anchor 1 a reference child, a relation and
	 * offsets, and anchor 2 only a reference child. Other anchors read nothing and return zeros
	 * after the anchor.
	 */
	private static short[] parseWidgetPosition(ByteStream input) {
		byte anchorType = input.readByte();
		byte referenceIndex = 0;
		byte relationType = 0;
		short offsetX = 0;
		short offsetY = 0;
		switch (anchorType) {
		case 0:
			offsetX = input.readShort();
			offsetY = input.readShort();
			break;
		case 1:
			referenceIndex = input.readByte();
			relationType = input.readByte();
			offsetX = input.readShort();
			offsetY = input.readShort();
			break;
		case 2:
			referenceIndex = input.readByte();
			break;
		default:
			break;
		}

		return new short[]{(short) anchorType, (short) referenceIndex, (short) relationType, offsetX, offsetY};
	}

	/**
	 * Handles one server command: full form data, partial widget updates, cancelling the waiting
	 * state, message boxes, box queue advance, a countdown, closing all forms and stepping
	 * navigation back. The form branches also switch the game into its form state and clear
	 * waitingReply.
	 */
	public final void handleServerCommand(int cmd, ByteStream input) {
		switch (cmd) {
		case -2147352575:
			Draw.printLineDebug("\u63a5\u53d7UI\u6570\u636e");

			// A packet can hold several forms back to back; each parseUIPacket call consumes one
			// form and its user data.
			while (input.remaining() > 0) {
				parseUIPacket(input, true, 0);
			}

			// When the packet stacked tabbed forms, each tab in each stacked form gets itemCount
			// equal to the stack size, with visibleCount capped at maxVisible. For example, 9
			// stacked forms with maxVisible 7 give 9 and 7, and 3 forms give 3 and 3. All tabs
			// share the pendingData array.
			if (this.stackReady) {
				Button2 lastTab = null;

				for (int i = 0; i < GameContext.gameState.formStack.size(); ++i) {
					for (int j = 0; j < ((UiForm) GameContext.gameState.formStack.elementAt(i)).getChildren().size(); ++j) {
						FocusableWidget child = (FocusableWidget) ((UiForm) GameContext.gameState.formStack.elementAt(i)).getChildren().elementAt(j);
						if (child instanceof Button2) {
							Button2 tab = (Button2) child;
							if (GameContext.screen.formStack.size() > tab.maxVisible) {
								tab.itemCount = GameContext.screen.formStack.size();
								tab.visibleCount = tab.maxVisible;
							} else {
								tab.itemCount = GameContext.screen.formStack.size();
								tab.visibleCount = (byte) GameContext.screen.formStack.size();
							}

							tab.items = GameContext.screen.pendingData;
							lastTab = tab;
						}
					}
				}

				// The first stacked form becomes current. For form type 1441802, the last tab
				// found in the loop (which needs at least one tab) selects index 3.
				GameContext.gameState.currentForm = (UiForm) GameContext.gameState.formStack.elementAt(0);
				if (GameContext.gameState.currentForm.formType == 1441802) {
					lastTab.setSelectedIndex((byte) 3);
				}

				// pendingData is emptied so the tab bytes of the next packet start fresh.
				GameContext.gameState.pendingData = new byte[0];
				this.stackReady = false;
				// For this form type, stack entries 0 to 4 each copy the matching page of the
				// player's pathGrid into the grid at child 4, so the stack must hold at least five
				// forms.
				if (GameContext.gameState.currentForm.formType == 786433) {
					for (byte page = 0; page < 5; page++) {
						UiForm stackedForm = (UiForm) GameContext.gameState.formStack.elementAt(page);
						ItemGrid grid = (ItemGrid) stackedForm.getChildren().elementAt(4);
						PackController.getInstance().copyPageState(grid, PlayerCharacter.getInstance().pathGrid, page);
					}
				}
			}

			// Per-form post-processing. Each case relies on the fixed child positions the packet
			// laid out (for example, a text area at child 20 or a grid at child 4) and casts them
			// without checking.
			switch (GameContext.gameState.currentForm.formType) {
			case 196620:
				if (GameContext.gameState.formStack.size() > 0) {
					if (((UiForm) GameContext.screen.formStack.elementAt(0)).selectedIndex == 94) {
						((TextReader) ((UiForm) GameContext.gameState.formStack.elementAt(0)).getChildren().elementAt(20)).visible = false;
						MessageHandler.getInstance().refreshItemGrid(PlayerCharacter.getInstance().target);
					}

					for (int i = 0; i < GameContext.gameState.formStack.size(); ++i) {
						if (((UiForm) GameContext.screen.formStack.elementAt(i)).selectedIndex == 126) {
							ScrollableList list = (ScrollableList) ((UiForm) GameContext.gameState.formStack.elementAt(i)).getChildren().elementAt(3);
							// For the stacked form with selectedIndex 126, the list at child 3 is
							// rebuilt. The first cell of each item is taken as a Byte range. Each
							// range that matches an entry of GameData.achievementRanges produces a
							// "[x,color,name,0]" string cell and the range as an Integer cell.
							byte[] ranges = new byte[list.items.size()];

							for (int j = 0; j < list.items.size(); ++j) {
								ranges[j] = ((Byte) ((ListItem) list.items.elementAt(j)).getItems().elementAt(0)).byteValue();
							}

							list.items.removeAllElements();
							list.selectedField = (byte) 1;

							for (int j = 0; j < ranges.length; ++j) {
								ListItem entry = new ListItem(list);
								String color = GameData.buttonColors[1];

								for (int row = 0; row < GameData.achievementNames.length; ++row) {
									for (int column = 0; column < GameData.achievementNames[row].length; ++column) {
										if (GameData.achievementRanges[row][column] == ranges[j]) {
											entry.addItem((short) 5,
													new StringBuffer().append("[x,").append(color).append(",")
													.append(GameData.achievementNames[row][column]).append(",").append("0]").toString());
											entry.addItem((short) 3, new Integer(GameData.achievementRanges[row][column]));
										}
									}
								}

								list.addItem(entry, ranges.length);
							}
						}
					}
				}
				break;
			case 262157:
				if (((UiForm) GameContext.screen.formStack.elementAt(0)).selectedIndex == 85) {
					((TextReader) ((UiForm) GameContext.gameState.formStack.elementAt(0)).getChildren().elementAt(20)).visible = false;
					FocusableWidget widget = (FocusableWidget) ((UiForm) GameContext.gameState.formStack.elementAt(0)).getChildren().elementAt(8);
					MessageHandler.getInstance().refreshItemGrid(PlayerCharacter.getInstance().skillGrid);
					if (widget instanceof Button) {
						MessageHandler.getInstance();
						MessageHandler.addEquipMenu((Button) widget);
					}
				}

				if (((UiForm) GameContext.screen.formStack.elementAt(3)).selectedIndex == 88) {
					((TextReader) ((UiForm) GameContext.gameState.formStack.elementAt(3)).getChildren().elementAt(5)).visible = false;
				}
				break;
			case 393217:
				if (((UiForm) GameContext.screen.formStack.elementAt(1)).selectedIndex == 8) {
					((TextReader) ((UiForm) GameContext.gameState.formStack.elementAt(1)).getChildren().elementAt(13)).visible = false;
				}
				break;
			case 589837:
			case 589838:
			case 589841:
			case 589845:
			case 1310726:
			case 1310729:
			case 1310730: {
				((TextReader) GameContext.gameState.currentForm.getChildren().elementAt(5)).visible = false;
				ItemGrid grid = (ItemGrid) GameContext.gameState.currentForm.getChildren().elementAt(4);
				if (GameContext.gameState.currentForm.formType == 589838) {
					PackController.getInstance();
					PackController.filterPackList(grid, (byte) 0, new byte[]{3, 4});
				} else {
					PackController.getInstance();
					PackController.rebuildPackList(grid, (byte) 0);
				}

				PackController.getInstance();
				PackController.updatePageText(grid.layout, grid, (byte) 0);
				PackController.getInstance();
				PackController.showItemTip((byte) 4, grid);
				grid.handleSlotAction(grid, (byte) 0, grid.cursor);
				break;
			}
			case 589846: {
				((TextReader) ((UiForm) GameContext.gameState.formStack.elementAt(2)).getChildren().elementAt(9)).visible = false;
				ItemGrid grid = (ItemGrid) ((UiForm) GameContext.gameState.formStack.elementAt(2)).getChildren().elementAt(5);
				TextField2 infoText = (TextField2) ((UiForm) GameContext.gameState.formStack.elementAt(2)).getChildren().elementAt(2);
				TextItem nameLabel = (TextItem) ((UiForm) GameContext.gameState.formStack.elementAt(2)).getChildren().elementAt(4);
				// An id of -1 in the first slot clears the left label; any other id sets it to a
				// fixed text.
				if (grid.itemIds[0][0] == -1) {
					infoText.setLeftLabel("");
				} else {
					infoText.setLeftLabel("查看");
				}

				if (grid.itemNames[0][0] != null && !grid.itemNames[0][0].equals("")) {
					// The quality color string is parsed in base 16, e.g. "FF0000" gives 16711680.
					// The name label shows the item name only when that name is non-empty.
					nameLabel.setTextColor(Integer.parseInt(GameData.qualityColors[grid.colorCodes[0][0]], 16));
					nameLabel.setText(grid.itemNames[0][0]);
					break;
				}
				nameLabel.setText("");
				break;
			}
			case 589856:
			case 589857:
			case 589858:
			case 589859:
			case 589860:
			case 1048600:
				PackController.getInstance();
				PackController.showItemMenu(GameContext.screen.currentForm.formType);
				break;
			case 983297: {
				FocusableWidget widget = (FocusableWidget) GameContext.gameState.currentForm.getChildren().elementAt(4);
				MessageHandler.getInstance();
				MessageHandler.showTextDialog(widget);
				break;
			}
			case 983298: {
				ItemGrid grid = (ItemGrid) GameContext.gameState.currentForm.getChildren().elementAt(3);
				MessageHandler.getInstance();
				MessageHandler.filterByKeywords(grid, (byte) 2, new String[]{"1"});
				PackController.getInstance();
				PackController.updatePageText(grid.layout, grid, (byte) 0);
				break;
			}
			case 983301: {
				ItemGrid grid = (ItemGrid) GameContext.gameState.currentForm.getChildren().elementAt(3);
				PackController.getInstance();
				PackController.updatePageText(grid.layout, grid, (byte) 0);
				MessageHandler.getInstance();
				MessageHandler.showSacrificeMenu(grid, (byte) 0, grid.cursor);
				break;
			}
			case 983553: {
				ItemGrid grid = (ItemGrid) GameContext.gameState.currentForm.getChildren().elementAt(3);
				MessageHandler.getInstance();
				MessageHandler.filterByKeywords(grid, (byte) 0, new String[]{"5"});
				PackController.getInstance();
				PackController.updatePageText(grid.layout, grid, (byte) 0);
				break;
			}
			case 983809: {
				((TextReader) GameContext.gameState.currentForm.getChildren().elementAt(5)).visible = false;
				ItemGrid grid = (ItemGrid) GameContext.gameState.currentForm.getChildren().elementAt(4);
				MessageHandler.getInstance();
				MessageHandler.filterByStone(grid, (byte) 0);
				grid.handleSlotAction(grid, (byte) 0, grid.cursor);
				MessageHandler.getInstance().updateTooltip((byte) 4, grid);
				break;
			}
			case 983811: {
				((TextReader) GameContext.gameState.currentForm.getChildren().elementAt(7)).visible = false;
				TextField2 infoText = (TextField2) GameContext.gameState.currentForm.getChildren().elementAt(2);
				// Child 2's first two values are a Byte page and a Short slot. They select a slot
				// of the player's pathGrid, which is copied into this one-slot grid, and the
				// source slot is kept in spriteIds.
				byte page = ((Byte) infoText.items.elementAt(0)).byteValue();
				short slot = ((Short) infoText.items.elementAt(1)).shortValue();
				ItemGrid grid = (ItemGrid) GameContext.gameState.currentForm.getChildren().elementAt(4);
				grid.slotCounts[0] = 1;
				grid.allocateSlots(grid.slotCounts[0]);
				grid.itemIds[0][0] = PlayerCharacter.getInstance().pathGrid.itemIds[page][slot];
				grid.itemIconIds[0][0] = PlayerCharacter.getInstance().pathGrid.itemIconIds[page][slot];
				grid.itemNames[0][0] = PlayerCharacter.getInstance().pathGrid.itemNames[page][slot];
				grid.stackCounts[0][0] = PlayerCharacter.getInstance().pathGrid.stackCounts[page][slot];
				grid.quantities[0][0] = PlayerCharacter.getInstance().pathGrid.quantities[page][slot];
				grid.tooltips[0][0] = PlayerCharacter.getInstance().pathGrid.tooltips[page][slot];
				grid.labels[0][0] = PlayerCharacter.getInstance().pathGrid.labels[page][slot];
				grid.durabilities[0][0] = PlayerCharacter.getInstance().pathGrid.durabilities[page][slot];
				grid.colorCodes[0][0] = PlayerCharacter.getInstance().pathGrid.colorCodes[page][slot];
				grid.spriteIds[0][0] = slot;
				TextItem nameLabel = (TextItem) GameContext.gameState.currentForm.getChildren().elementAt(5);
				nameLabel.setText(grid.itemNames[0][0]);
				nameLabel.setTextColor(Integer.parseInt(GameData.qualityColors[grid.colorCodes[0][0]], 16));
				grid.handleSlotAction(grid, (byte) 0, grid.cursor);
				ItemGrid targetGrid = (ItemGrid) GameContext.gameState.currentForm.getChildren().elementAt(6);
				MessageHandler.getInstance();
				MessageHandler.filterByKeywords(targetGrid, (byte) 3, new String[]{"4"});
				targetGrid.handleSlotAction(targetGrid, (byte) 0, targetGrid.cursor);
				MessageHandler.getInstance().updateTooltip((byte) 6, targetGrid);
				break;
			}
			case 983813: {
				((TextReader) GameContext.gameState.currentForm.getChildren().elementAt(5)).visible = false;
				ItemGrid grid = (ItemGrid) GameContext.gameState.currentForm.getChildren().elementAt(4);
				MessageHandler.getInstance();
				MessageHandler.filterNonSeven(grid, (byte) 0);
				grid.handleSlotAction(grid, (byte) 0, grid.cursor);
				MessageHandler.getInstance().updateTooltip((byte) 4, grid);
				break;
			}
			case 1310721: {
				((TextReader) GameContext.gameState.currentForm.getChildren().elementAt(4)).visible = false;
				ItemGrid grid = (ItemGrid) GameContext.gameState.currentForm.getChildren().elementAt(3);
				MessageHandler.getInstance();
				MessageHandler.filterByKeywords(grid, (byte) 3, new String[]{"4"});
				ItemActionHandler.getInstance();
				ItemActionHandler.refreshState(grid);
				if (grid.itemIds[0][0] != -1) {
					grid.tooltip.setTextColor(Integer.parseInt(GameData.qualityColors[grid.colorCodes[0][0]], 16));
					grid.tooltip.setText(grid.itemNames[0][0]);
				}
				break;
			}
			case 1507334:
				GamePacketHandler.getInstance().updateSettingLabel(GameContext.screen.currentForm.formType);
				break;
			case 2097161:
				((TextReader) GameContext.gameState.currentForm.getChildren().elementAt(4)).visible = true;
				break;
			case 2293765: {
				TextFrame frame = (TextFrame) GameContext.gameState.currentForm.getChildren().elementAt(1);
				frame.setText(PostComposer.getInstance().draft);
				break;
			}
			case 2424834: {
				TextItem label = (TextItem) GameContext.gameState.currentForm.getChildren().elementAt(3);
				label.setText(Tool.getInstance().text);
				break;
			}
			default:
				break;
			}

			// This form type returns before any game state or waiting flag changes.
			if (GameContext.gameState.currentForm.formType == 1507329) {
				return;
			}

			// Full form data moves the game to state 0, sub-state 1, and then clears waitingReply
			// if it was set.
			if (GameContext.getState() != 0) {
				GameContext.setState((byte) 0);
			}

			if (GameContext.getSubState() != 1) {
				GameContext.setSubState((byte) 1);
			}

			if (GameContext.waitingReply) {
				GameContext.waitingReply = false;
				return;
			}
			break;
		case -2147352574:
			// With no current form and an empty stack there is nothing to update, so only the
			// waiting flag is cleared.
			if (GameContext.gameState.currentForm == null && GameContext.gameState.formStack.size() <= 0) {
				if (GameContext.waitingReply) {
					GameContext.waitingReply = false;
				}
				return;
			}

			// Each loop reads the update for one form. A form id that cannot be found stops
			// processing the rest of the packet.
			while (input.remaining() > 0) {
				updateWidgetData(null, input);
				if (this.formNotFound) {
					this.formNotFound = false;
					return;
				}
			}
			break;
		case -2147352573:
			Draw.printLineDebug("\u53d6\u6d88waiting");
			GameContext.waitingReply = false;
			return;
		// Message boxes: a box-type byte and a mode byte, then a mode-specific record. The buffer
		// is released once the box is handled.
		case -2147352572:
			Draw.printLineDebug("\u63a5\u53d7\u5f39\u677f");

			try {
				byte boxType = input.readByte();
				byte boxMode = input.readByte();
				Draw.printLineDebug(new StringBuffer().append("enter in parseTopForm").append(boxMode).toString());

				switch (boxMode) {
				case 0: {
					String title = input.readUTF2();
					String content = input.readUTF2();
					String extra = input.readUTF2();
					int firstCommand = input.readInt();
					int secondCommand = input.readInt();
					// && binds before ||: the box is shown when nothing is open, or when the
					// commands are not exactly 262175 and 262176. Only when something is open and
					// both commands match is packet 262177 queued instead, with no box.
					if (GameContext.screen.currentForm == null && GameContext.getSubState() != 2 && ActorManager.getInstance().npcMenu == null && ActorManager.getInstance().playerMenu == null && TileMap2D.getInstance().mapMenu == null || firstCommand != 262175 || secondCommand != 262176) {
						MessageBox.show(boxType, boxMode, title, content, extra, firstCommand, secondCommand);
						break;
					}

					PacketWriter writer = new PacketWriter(262177);
					NetworkClient.getInstance().queueMessage(writer);
					return;
				}
				case 1:
					MessageBox.showWithParam(boxType, boxMode, input.readUTF2(), input.readUTF2(), input.readUTF2(), input.readInt(), input.readInt(), input.readInt());
					break;
				case 2: {
					String title = input.readUTF2();
					String content = input.readUTF2();
					String extra = input.readUTF2();
					int firstCommand = input.readInt();
					int secondCommand = input.readInt();
					// The payload is a copy of every byte after the fields read so far. In both
					// branches below it is sent with the reply packet or handed to the box
					// listener.
					ByteStream payload = new ByteStream(input.subBytes(input.position, input.capacity()));
					if (GameContext.screen.currentForm == null && GameContext.getSubState() != 2 && ActorManager.getInstance().npcMenu == null && ActorManager.getInstance().playerMenu == null && TileMap2D.getInstance().mapMenu == null) {
						// The single & works like && here, because both sides are plain
						// comparisons. When nothing is open and a command pair matches, packet
						// 2490386 is sent and the box still opens. When something is open and a
						// pair matches, 2490385 is sent and no box opens.
						if ((firstCommand == 2490381 & secondCommand == 2490382) || (firstCommand == 2490383 & secondCommand == 2490384)) {
							PacketWriter writer = new PacketWriter(2490386);
							writer.writeStream(payload);
							NetworkClient.getInstance().queueMessage(writer);
						}
					} else if ((firstCommand == 2490381 & secondCommand == 2490382) || (firstCommand == 2490383 & secondCommand == 2490384)) {
						PacketWriter writer = new PacketWriter(2490385);
						writer.writeStream(payload);
						NetworkClient.getInstance().queueMessage(writer);
						return;
					}

					MessageBox.showWithListener(boxType, boxMode, title, content, extra, firstCommand, secondCommand, payload);
					break;
				}
				case 3: {
					String title = input.readUTF2();
					String content = input.readUTF2();
					String extra = input.readUTF2();
					int firstCommand = input.readInt();
					int secondCommand = input.readInt();
					byte firstInput = input.readByte();
					byte secondInput = input.readByte();
					MessageBox.maxCount = input.readLong();
					MessageBox.showInput(boxType, boxMode, title, content, extra, firstCommand, secondCommand, firstInput, secondInput, new ByteStream(input.subBytes(input.position, input.capacity())));
					break;
				}
				case 4: {
					String title = input.readUTF2();
					String content = input.readUTF2();
					String extra = input.readUTF2();
					int firstCommand = input.readInt();
					int secondCommand = input.readInt();
					if (GameContext.screen.currentForm == null && GameContext.getSubState() != 2 && ActorManager.getInstance().npcMenu == null && ActorManager.getInstance().playerMenu == null && TileMap2D.getInstance().mapMenu == null) {
						MessageBox.show(boxType, boxMode, title, content, extra, firstCommand, secondCommand);
						// The two timer longs are read only when the box is shown; otherwise
						// packet 917528 is queued and they are not read.
						MessageBox.timerStart = input.readLong();
						MessageBox.timerEnd = input.readLong();
						break;
					}

					PacketWriter writer = new PacketWriter(917528);
					NetworkClient.getInstance().queueMessage(writer);
					break;
				}
				case 6: {
					String title = input.readUTF2();
					String content = input.readUTF2();
					String extra = input.readUTF2();
					int firstCommand = input.readInt();
					int secondCommand = input.readInt();
					String firstHint = input.readUTF2();
					String secondHint = input.readUTF2();
					byte firstInput = input.readByte();
					byte secondInput = input.readByte();
					MessageBox.showTwoInputs(boxType, boxMode, title, content, extra, firstCommand, secondCommand, firstHint, secondHint, firstInput, secondInput, new ByteStream(input.subBytes(input.position, input.capacity())));
					break;
				}
				default:
					break;
				}

				// Releasing the buffer here is safe because payload copies were already made with
				// subBytes.
				input.buffer = null;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			break;
		case -2147352568:
			MessageBox.advanceQueue();
			return;
		case -2147352567:
			// Stores the countdown length from the stream and the local start time in
			// milliseconds.
			GameScene.countdownSeconds = input.readShort();
			GameScene.timedStart = System.currentTimeMillis();
			break;
		case -2147352566:
			// Closes every form only while the game is in state 0, sub-state 1, with a current
			// form; form type 851973 first resets its animation slots.
			if (GameContext.getState() == 0 && GameContext.getSubState() == 1 && GameContext.screen.currentForm != null) {
				if (GameContext.gameState.currentForm.formType == 851973) {
					AnimationController.getInstance().resetSlots();
				}

				GameContext.screen.closeAll();
				return;
			}
			break;
		case -2147352565:
			// Steps the current form's navigation back and drops any open tooltip.
			if (GameContext.gameState.currentForm != null) {
				GameContext.gameState.currentForm.popNavigation();
			}

			if (GameContext.screen.tooltip != null) {
				GameContext.screen.tooltip = null;
				return;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Turns a parsed position into x,y. Anchor 0 uses the offsets as-is. Anchor 1 offsets from a
	 * reference child: relation 0 places above it, 1 to its right, 2 below, 3 at its bottom-right,
	 * 4 at its top-left and 5 bottom-aligned. For example, relation 1 with a reference at (10,20),
	 * width 50 and offset (4,0) gives (64,20). Anchor 2 places 3 px below the reference. Anything
	 * else gives (0,0).
	 */
	private static short[] computeWidgetPosition(FocusableWidget control,
			byte anchorType, byte referenceType, byte relationType,
			short offsetX, short offsetY, UiForm ui) {
		short posX = 0;
		short posY = 0;
		switch (anchorType) {
		case 0:
			posX = offsetX;
			posY = offsetY;
			break;
		case 1: {
			// The reference index must name a child added earlier in the same form, or elementAt
			// throws.
			FocusableWidget reference = (FocusableWidget) ui.getChildren().elementAt(referenceType);
			switch (relationType) {
			case 0:
				posX = (short)(reference.posX + offsetX);
				posY = (short)(reference.posY + offsetY - control.getHeight2());
				break;
			case 1:
				posX = (short)(reference.posX + offsetX + reference.width);
				posY = (short)(reference.posY + offsetY);
				break;
			case 2:
				posX = (short)(reference.posX + offsetX);
				posY = (short)(reference.posY + offsetY + reference.height);
				break;
			case 3:
				posX = (short)(reference.posX + offsetX + reference.width);
				posY = (short)(reference.posY + offsetY + reference.height);
				break;
			case 4:
				posX = (short)(reference.posX + offsetX);
				posY = (short)(reference.posY + offsetY);
				break;
			case 5:
				posX = (short)(reference.posX + offsetX);
				posY = (short)(reference.posY + offsetY + reference.height - control.getHeight2());
				break;
			default:
				break;
			}
			break;
		}
		case 2: {
			// Anchor 2 keeps the reference's x: for a reference at y 40 and height 16, y becomes
			// 59.
			FocusableWidget reference = (FocusableWidget) ui.getChildren().elementAt(referenceType);
			posX = reference.posX;
			posY = (short)(reference.posY + reference.height + 3);
			break;
		}
		default:
			break;
		}

		return new short[]{posX, posY};
	}

	/**
	 * Applies one partial update. The form id is matched against the current form first and then
	 * the stack; if several stacked forms match, the last one wins. For each listed child index,
	 * the widget's own type and its stored client type (getLayer) choose the reader, with ui
	 * passed as null so form-specific extras are skipped.
	 */
	private void updateWidgetData(FocusableWidget control, ByteStream input) {
		Draw.printLineDebug("-------------\u8fdb\u5165\u90e8\u5206\u66f4\u65b0-------------");
		// 1: target is the current form, 2: target is a form on the stack
		int target = 0;
		// Only meaningful when target is 2.
		byte stackIndex = 0;
		int formId = input.readInt();
		// This reads GameContext.screen.currentForm directly, so a current form must exist even
		// when only the stack holds forms.
		if (GameContext.screen.currentForm.selectedIndex == formId) {
			target = 1;
		} else {
			for (byte i = 0; i < GameContext.gameState.formStack.size(); ++i) {
				if (((UiForm) GameContext.screen.formStack.elementAt(i)).selectedIndex == formId) {
					target = 2;
					stackIndex = i;
				}
			}
		}

		// An unknown form id sets formNotFound and reads nothing more, leaving the remaining bytes
		// unread.
		if (target == 0) {
			this.formNotFound = true;
			return;
		}

		byte count = input.readByte();

		for (int n = 0; n < count; ++n) {
			byte widgetIndex = input.readByte();
			// target 1 takes the child from the current form, and target 2 from the matched
			// stacked form.
			if (target == 1) {
				control = (FocusableWidget) GameContext.gameState.currentForm.getChildren().elementAt(widgetIndex);
			} else if (target == 2) {
				control = (FocusableWidget) ((UiForm) GameContext.gameState.formStack.elementAt(stackIndex)).getChildren().elementAt(widgetIndex);
			}

			if (control instanceof TextItem) {
				TextItem label = (TextItem) control;
				try {
					parseLabelData(input, label.getLayer(), label, null);
				} catch (IOException e) {
					Draw.printLineDebug("-------------\u66f4\u65b0UILabel\u6570\u636e\u65f6\u5f02\u5e38-------------");
					e.printStackTrace();
				}
			} else if (control instanceof InputField) {
				InputField field = (InputField) control;
				try {
					parseTextFieldData(input, field.getLayer(), field);
				} catch (IOException e) {
					Draw.printLineDebug("-------------\u66f4\u65b0UITextField\u6570\u636e\u65f6\u5f02\u5e38-------------");
					e.printStackTrace();
				}
			} else if (control instanceof OptionWidget) {
				OptionWidget radio = (OptionWidget) control;
				try {
					parseRadioData(input, radio.getLayer(), radio);
				} catch (IOException e) {
					Draw.printLineDebug("-------------\u66f4\u65b0UIRadio\u6570\u636e\u65f6\u5f02\u5e38-------------");
					e.printStackTrace();
				}
			} else if (control instanceof Button) {
				Button picture = (Button) control;
				try {
					// Client type -1 limits picture updates to the state-based fields.
					parsePictureData(input, (short) -1, picture);
				} catch (IOException e) {
					Draw.printLineDebug("-------------\u66f4\u65b0UIPicture\u6570\u636e\u65f6\u5f02\u5e38-------------");
					e.printStackTrace();
				}
			} else if (control instanceof ScrollableList) {
				ScrollableList list = (ScrollableList) control;
				try {
					parseListData(input, list, null);
					// After a list update the selection returns to the first row.
					list.selectedIndex = (short) 0;
				} catch (IOException e) {
					Draw.printLineDebug("-------------\u66f4\u65b0UIList\u6570\u636e\u65f6\u5f02\u5e38-------------");
					e.printStackTrace();
				}
			} else if (control instanceof TextReader) {
				TextReader textArea = (TextReader) control;
				try {
					parseTextAreaData(input, textArea.getLayer(), textArea, null);
				} catch (IOException e) {
					Draw.printLineDebug("-------------\u66f4\u65b0UITextArea\u6570\u636e\u65f6\u5f02\u5e38-------------");
					e.printStackTrace();
				}
			} else if (control instanceof ActionItem) {
				ActionItem table = (ActionItem) control;
				try {
					parseTableData(input, table, null);
					table.selectedRow = 0;
					// On form id 69, the table at child 4 is emptied and refilled by ActionRouter
					// after this update.
					if (GameContext.screen.currentForm.selectedIndex == 69) {
						ActionItem otherTable = (ActionItem) GameContext.gameState.currentForm.getChildren().elementAt(4);
						otherTable.items.removeAllElements();
						ActionRouter.getInstance();
						ActionRouter.dispatch(GameContext.screen.currentForm, otherTable);
					}
				} catch (IOException e) {
					Draw.printLineDebug("-------------\u66f4\u65b0UITable\u6570\u636e\u65f6\u5f02\u5e38-------------");
					e.printStackTrace();
				}
			} else if (control instanceof MenuPanel) {
				MenuPanel panel = (MenuPanel) control;
				try {
					// The current form's type is passed even when the panel belongs to a stacked
					// form.
					parseDataGridData(input, panel, GameContext.gameState.currentForm.formType, null);
					panel.selectedIndex = 0;
				} catch (IOException e) {
					Draw.printLineDebug("-------------\u66f4\u65b0UITable\u6570\u636e\u65f6\u5f02\u5e38-------------");
					e.printStackTrace();
				}
			} else if (control instanceof ItemGrid) {
				ItemGrid grid = (ItemGrid) control;
				try {
					parseGridData(input, grid.getLayer(), grid, null);
				} catch (IOException e) {
					Draw.printLineDebug("-------------\u66f4\u65b0UIGrid\u6570\u636e\u65f6\u5f02\u5e38-------------");
					e.printStackTrace();
				}
			}
		}

		// The waiting flag is cleared once each matched form's update has been applied.
		if (GameContext.waitingReply) {
			GameContext.waitingReply = false;
		}
	}

	/**
	 * Overrides a picture's icon by form type: four form types get icon 98, one gets 99 and one
	 * gets -1, each with the item icon sprite. Other form types keep the icon read from the
	 * stream.
	 */
	private static void refreshPictureState(Button pic) {
		switch (pic.layout.formType) {
		case -201326591:
		case 393217:
		case 393221:
		case 1310722:
			pic.iconIndex = (short) 98;
			pic.setSprite(Assets.getInstance().itemIcon);
			return;
		case -201326331:
			pic.iconIndex = (short) 99;
			pic.setSprite(Assets.getInstance().itemIcon);
			break;
		case 720898:
			pic.iconIndex = (short) -1;
			pic.setSprite(Assets.getInstance().itemIcon);
			return;
		default:
			break;
		}

	}

	/**
	 * Builds a paged item view in code and appends it to the form as children with ids 3 to 9:
	 * panel, previous, next, page label, operation button, amount label and hidden notes. The
	 * neighbor indexes set below refer to those ids. The stream then supplies an int tick, an item
	 * count and one record per item, followed by an active flag.
	 */
	private static void buildPageLayout(UiForm ui, ByteStream input) {
		Button2 tab = (Button2) ui.getChildren().elementAt(1);
		tab.visibleCount = 7;
		tab.width = (short)(GameContext.screenWidth - 8);
		int lastTick = input.readInt();
		byte itemCount = input.readByte();
		ItemListPanel panel = new ItemListPanel((byte) 3, (short) 6, (short) 48, (short) 0, (short) 0, ui);
		panel.lastTick = lastTick;
		short size = (short) itemCount;
		panel.itemIds = new int[size];
		panel.titles = new String[size];
		panel.statusIcons = new short[size];
		panel.badgeIcons = new short[size];
		panel.secondaryIcons = new byte[size];
		panel.values = new long[size];
		panel.secondaryValues = new long[size];
		panel.subtitles = new String[size];
		panel.colorIndices = new byte[size];
		panel.flags = new byte[size];
		panel.labels = new String[size];
		// eight entries per page
		int length = panel.itemIds.length;
		// Eight items per page, rounded up with a minimum of one page: 17 items give 3 pages, 16
		// give 2, and 5 or 0 give 1.
		if (length / 8 > 0) {
			if (length % 8 == 0) {
				panel.pageSize = (byte)(length / 8);
			} else {
				panel.pageSize = (byte)(length / 8 + 1);
			}
		} else {
			panel.pageSize = 1;
		}

		panel.markVisited(true);
		ui.addChild(panel);
		// The buttons sit 44 px above the bottom edge, e.g. y 276 on a 320-high screen.
		TextItem previous = new TextItem((byte) 4, (short) 45, (short)(GameContext.screenHeight - 18 - 26), (short) 70, (short) 20, ui, (byte) 1, false);
		previous.setText("上一页");
		previous.markVisited(true);
		previous.setActionCode(-201326335);
		ui.addChild(previous);
		TextItem next = new TextItem((byte) 5, (short) 125, (short)(GameContext.screenHeight - 18 - 26), (short) 70, (short) 20, ui, (byte) 1, false);
		next.setText("下一页");
		next.markVisited(true);
		next.setActionCode(-201326334);
		ui.addChild(next);
		TextItem pageLabel = new TextItem((byte) 6, (short)(GameContext.screenWidth - 21), (short)(GameContext.screenHeight - 18 - 33), (short) 50, (short) 20, ui, (byte) 2, false);
		// The page label shows page 1 of pageSize and is not active.
		pageLabel.setRange(1L, panel.pageSize);
		pageLabel.deactivate(false);
		ui.addChild(pageLabel);
		Button operation = new Button((byte) 7, (short)(GameContext.font.stringWidth("操作 ") + 55), (short)(GameContext.screenHeight - 17), (byte) 2, ui, false);
		operation.setSprite(Assets.getInstance().itemIcon);
		operation.iconIndex = (short) 100;
		ui.addChild(operation);
		TextItem amountLabel;
		// The amount label's x follows the width of the text measured with the active font. The
		// bitmap-font version also sits 6 px higher than the system-font one.
		if (GameContext.useBitmapFont) {
			amountLabel = new TextItem((byte) 8, (short)(TextMetrics.textWidth("操作 ", 12) + 55 + 50), (short)(GameContext.screenHeight - 17 - 18), (short) 70, (short) 20, ui, (byte) 3, false);
		} else {
			amountLabel = new TextItem((byte) 8, (short)(GameContext.font.stringWidth("操作 ") + 55 + 50), (short)(GameContext.screenHeight - 17 - 12), (short) 70, (short) 20, ui, (byte) 3, false);
		}

		amountLabel.setValue(PlayerCharacter.getInstance().pathGrid.startTime);
		amountLabel.deactivate(false);
		ui.addChild(amountLabel);
		TextReader notes = new TextReader((byte) 9, (short) 45, (short) 60, (short) 150, (short) 200, (byte) 0, ui, false);
		notes.visible = false;
		ui.addChild(notes);
		panel.setFocused(true, ui);
		panel.setNeighborIndex((byte) 0, (byte) 4);
		panel.setNeighborIndex((byte) 1, (byte) 4);
		previous.setNeighborIndex((byte) 0, (byte) 3);
		previous.setNeighborIndex((byte) 1, (byte) 5);
		previous.setNeighborIndex((byte) 2, (byte) 5);
		previous.setNeighborIndex((byte) 3, (byte) 5);
		next.setNeighborIndex((byte) 0, (byte) 3);
		next.setNeighborIndex((byte) 1, (byte) 3);
		next.setNeighborIndex((byte) 2, (byte) 4);
		next.setNeighborIndex((byte) 3, (byte) 4);

		// Each record: int id, title, two shorts, a byte, two longs, subtitle, two bytes and a
		// label, in that order.
		for (byte i = 0; i < itemCount; ++i) {
			panel.itemIds[i] = input.readInt();
			panel.titles[i] = input.readUTF2();
			panel.statusIcons[i] = input.readShort();
			panel.badgeIcons[i] = input.readShort();
			panel.secondaryIcons[i] = input.readByte();
			panel.values[i] = input.readLong();
			panel.secondaryValues[i] = input.readLong();
			panel.subtitles[i] = input.readUTF2();
			panel.colorIndices[i] = input.readByte();
			panel.flags[i] = input.readByte();
			panel.labels[i] = input.readUTF2();
		}

		// Active items switch the operation icon to 98 and show openTime; inactive ones use icon
		// 100 and startTime.
		panel.active = input.readBoolean();
		if (panel.active) {
			operation.iconIndex = (short) 98;
			amountLabel.setValue(PlayerCharacter.getInstance().pathGrid.openTime);
		} else {
			operation.iconIndex = (short) 100;
			amountLabel.setValue(PlayerCharacter.getInstance().pathGrid.startTime);
		}

		// The buy menu is built only when at least one item was read.
		if (itemCount > 0) {
			ShopHandler.getInstance();
			ShopHandler.buildBuyMenu(panel);
		}

	}
}
