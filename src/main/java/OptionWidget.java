/*
 * A selector widget that cycles through a list of strings with left and right keys or taps on its
 * arrows. The orientation passed at construction, kept in state, picks one of two layouts. State 0
 * puts a title above a bar with a "current/total" digit counter; state 1 puts a label left of a
 * rounded box flanked by arrows. Options are appended with addOption, selectedIndex wraps at both
 * ends, and every change rebuilds the counter through updateIndex. On specific forms, identified
 * by formType, a change also runs handleCommand. It edits sibling widgets found by fixed child
 * positions: login fields, a character preview, a network label or a confirmation dialog.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *	<code>OptionWidget</code>选择选项
 */
public final class OptionWidget extends FocusableWidget {

	/**
	 * Starts empty and grows by one per addOption; paint indexes it with selectedIndex, so it must
	 * not be empty when drawn in mode 0.
	 */
	String[] options;

	private String text;
	private short textWidth;
	/**
	 * Pixel gap between the label's right edge and the left arrow in the state 1 layout.
	 */
	private short labelGap;
	public int selectedIndex = 0;
	private boolean dirty = false;
	/**
	 * Used only in mode 1, where the shown value is startValue + selectedIndex; startValue 10 with
	 * index 3 shows "13".
	 */
	int startValue;

	/**
	 * 0 shows the option string; 1 shows the number built from startValue.
	 */
	byte mode = 0;
	
	/**
	 * Digits of the current position, separator code 10, then digits of the total.
	 */
	private byte[] numLabel;
	/**
	 * Number of digits before the separator, used by paintSelector to keep the separator in a
	 * fixed column.
	 */
	private int startLabel;

	/**
	 * Height is given to super as 0, then set to 34 for orientation 0 or 16 for orientation 1; any
	 * other orientation keeps 0.
	 */
	public OptionWidget(byte widgetType, short x, short y, short width,
			short height, UiForm container, byte orientation, boolean value) {
		super(widgetType, x, y, width, (short) 0, container);
		this.state = orientation;
		options = new String[0];
		switch (orientation) {
		case 0:
			this.height = 34;
			break;
		case 1:
			this.height = 16;
			break;
		}
		visited = true;
		labelGap = 7;
	}

	/**
	 * Caches the label width, from bitmap-font metrics at size 12 or from the device font, for
	 * positioning the label in paint.
	 */
	public final void setText(String text) {
		this.text = text;
		if (GameContext.useBitmapFont) {
			textWidth = (short) TextMetrics.textWidth(text,
					12);
			return;
		}
		textWidth = (short) GameCanvas.font
				.stringWidth(text);
	}

	/**
	 * The new total is shown at once while the current index is unchanged; adding a third option
	 * at index 0 yields the label 1, 10, 3.
	 */
	public final void addOption(String option) {
		options = Draw.insertString(options, options.length,
				option);
		int numOptions = options.length;
		updateIndex(selectedIndex + 1, numOptions);
	}

	// 生成“当前/总数”的数字标签，10 为分隔符
	private void updateIndex(int curr, int max) {
		numLabel = Draw.toDigitBytes((long) curr);
		startLabel = numLabel.length;
		numLabel = Draw.insertByte(numLabel, numLabel.length, (byte) 10);
		numLabel = Draw.insertBytes(numLabel, numLabel.length, Draw.toDigitBytes((long) max));
	}

	/**
	 * Takes a byte, so indexes above 127 cannot be set through this method.
	 */
	public final void setSelectedIndex(byte selectedIndex) {
		this.selectedIndex = selectedIndex;
		updateIndex(selectedIndex + 1, options.length);
	}

	/**
	 * State 0 draws the stacked selector and state 1 the inline box; other states draw nothing.
	 */
	public final void paint(Graphics g) {
		int color0;
		int color1;
		int color2;
		int PointerX;
		switch (state) {
		case 0:
			paintSelector(g);
			break;
		case 1:
			// color0 is the value text, color1 the border and color2 the fill; one form type gets
			// its own palette, and focus darkens the fill.
			if (GameCanvas.instance.currentForm != null
					&& GameCanvas.instance.currentForm.formType == -1610612735) {
				color0 = 0x9D345B;
				color1 = 0xF2636F;
				color2 = 0x9D345B;
			} else {
				color0 = 0xFDE8BF;
				color1 = 0xF0B709;
				color2 = 0x86503A;
			}
			if (layout.focusedItem == this) {
				if (GameCanvas.instance.currentForm != null
						&& GameCanvas.instance.currentForm.formType == -1610612735) {
					color2 = 0x630B4F;
				} else {
					color2 = 0x512616;
				}
			}
			// 计算选项背景的宽度
			int stringWidth = width
					- ((Assets.getInstance().uiImages[0].getHeight() + 4) << 1);
			// The box width is width minus an arrow slot of arrow-image height + 4 on each side;
			// width 120 with arrow height 8 leaves 96.
			PointerX = this.posX;
			// With a zero label width the left arrow starts labelGap left of posX; otherwise it
			// starts at posX.
			if (this.textWidth == 0) {
				PointerX = this.posX - this.textWidth - this.labelGap;
			}
			// The box begins right after the left arrow slot.
			int optionX = PointerX + Assets.getInstance().uiImages[0].getHeight() + 4;
			// 左右键
			Image tempm = Assets.getInstance().uiImages[0];
			// Both arrows are centred vertically by the image width; the right one sits 4 pixels
			// past the box.
			Draw.drawImageWithTransform(g, tempm, PointerX, posY
					+ (height - tempm.getWidth() >> 1), 6);
			Draw.drawImageWithTransform(g, tempm, optionX + 4 + stringWidth, posY
					+ (height - tempm.getWidth() >> 1), 5);
			// The outer rectangle is one pixel larger on every side and painted first, so color1
			// shows as a border around the color2 fill; corners use height / 5.
			Utils.fillRoundRect(g, optionX - 1, posY - 1, stringWidth + 2, height + 2, height / 5, height / 5, color1);
			Utils.fillRoundRect(g, optionX, posY, stringWidth, height, height / 5, height / 5, color2);
			// 绘制选项标题
			if (GameContext.useBitmapFont) {
				// The label is drawn ending labelGap left of the arrow, at PointerX - textWidth -
				// labelGap.
				if (GameCanvas.instance.currentForm != null
						&& GameCanvas.instance.currentForm.formType == -1610612735) {
					Draw.drawSmallTextBold(g, text, PointerX
							- textWidth - labelGap, posY, 0xFFF3AB, 0xFFD924, true);
				} else {
					Draw.drawCenteredSmallText(g, text, PointerX
							- textWidth - labelGap, posY, textWidth, height - 3,
							0xE1DC9D);
				}
			} else {
				if (GameCanvas.instance.currentForm != null
						&& GameCanvas.instance.currentForm.formType == -1610612735) {
					Draw.drawOutlinedTextWithColor(g, this.text, PointerX
							- this.textWidth - this.labelGap, posY,
							0x020202, 0xFFF3AB, 0xFEDC25);
				} else {
					Utils.drawCenteredText(g, text, PointerX
							- textWidth - labelGap, posY, textWidth, height,
							0xE1DC9D);
				}
			}

			// 绘制选项显示
			String str = "";
			// With any mode other than 0 or 1 the shown text stays empty.
			switch (mode) {
			case 0:
				str = options[selectedIndex];
				break;
			case 1:
				str = (startValue + selectedIndex) + "";
				break;
			}
			if (GameContext.useBitmapFont) {
				if (GameCanvas.instance.currentForm != null
						&& GameCanvas.instance.currentForm.formType == -1610612735) {
					// Centres by hand: optionX plus half the leftover width; a 96-pixel box with
					// 40-pixel text starts 28 pixels in.
					Draw.drawSmallTextBold(g, str, optionX
							+ (stringWidth - TextMetrics.textWidth(str, 12)
							>> 1), posY + (height - 3 - 12 >> 1), 0xFFF3AB, 0xFFD924, true);
				} else {
					Draw.drawCenteredSmallText(g, str, optionX, posY, stringWidth, height
							- 3, color0);
				}
			} else {
				// Outlined text is used only for scene 3 with screenMode 0; elsewhere plain
				// centred text in color0.
				if (GameContext.getScene() == 3 && GameContext.screen.screenMode == 0) {
					Draw.drawOutlinedTextWithColor(g, str, optionX
							+ (stringWidth - TextMetrics.textWidth(str, 12) >> 1),
							posY + (height - 12 >> 1) - 3, 0x020202, 0xFFF3AB,
							0xFEDC25);
				} else {
					Utils.drawCenteredText(g, str, optionX, posY, stringWidth, height,
							color0);
				}
			}
			break;
		}
	}

	/**
	 * Splits the height in half: the title sits in the upper half and the bar fills the lower half
	 * starting center + 2 below posY. With height 34, center is 17 and the bar starts 19 pixels
	 * down.
	 */
	private void paintSelector(Graphics g) {
		int center = height >> 1;
		int foregroundColor = 0x82ECFF;
		int backgroundColor = 0x87B0;
		if (layout.focusedItem == this) {
			foregroundColor = 0xBBCE;
			backgroundColor = 0x084D7B;
		}

		// 绘制选择器标题
		if (GameContext.useBitmapFont) {
			Draw.drawSmallText(g, text, posX, posY
					+ Math.max(0, center - 12), 0xE1DC9D);
		} else {
			Draw.drawColorText(g, text, posX, posY
					+ Math.max(0, center - GameCanvas.fontHeight), 0xE1DC9D);
		}
		int top = posY + center + 2;
		// 绘制选择器
		Utils.fillRect(g, posX, top,
				width, center, backgroundColor);
		// 绘制选择器连接条
		Utils.drawLine(g, posX - 2, top - 2, posX
				+ width + 2, top - 2, 0x87B0);
		// 绘制左右键
		Draw.drawImageWithTransform(g, Assets.getInstance().uiImages[0], posX + 2,
				top + ((center - Assets.getInstance().uiImages[0].getWidth()) >> 1),
				6);
		Draw.drawImageWithTransform(g, Assets.getInstance().uiImages[0],
				posX + width - 2 - Assets.getInstance().uiImages[0].getHeight(),
				top + ((center - Assets.getInstance().uiImages[0].getWidth()) >> 1),
				5);
		// 绘制当前选择
		if (GameContext.useBitmapFont) {
			Draw.drawCenteredSmallText(g, options[selectedIndex], posX, top, width, center,
					foregroundColor);
		} else {
			Utils.drawCenteredText(g, options[selectedIndex], posX, top, width, center,
					foregroundColor);
		}
		// 绘制当前索引和总选项数
		int indLen = numLabel.length;
		// Places the counter digits just above the bar, one pixel clear of its top half.
		int loc = posY + (center - Assets.getInstance().digitFont.tileHeight - 1);
		for (int i = 0; i < indLen; i++) {
			// The separator at index startLabel always lands at posX + width + 2 minus four tile
			// widths, whatever the number of digits before it.
			int startX = posX + (width + 2) - (Assets.getInstance().digitFont.tileWidth << 2)
					- startLabel * Assets.getInstance().digitFont.tileWidth;
			Assets.getInstance().digitFont.drawTile(g,
					startX + i * Assets.getInstance().digitFont.tileWidth, loc, numLabel[i]);
		}
	}

	/**
	 * Runs handleSelect and key 12288 navigation first. Form type 111 never cycles; otherwise key
	 * 16384 steps back and 32768 forward, each wrapping around. handleCommand sees the new index
	 * before the counter is rebuilt.
	 */
	public final void onEnter() {
		handleSelect();
		if (GameCanvas.isKeyPressed(12288)) {
			navigate(layout);
		}
		switch (layout.formType) {
		case 111:
			return;
		default:
			if (GameCanvas.isKeyPressed(16384)) {
				selectedIndex--;
				if (selectedIndex < 0) {
					// Wraps from the first option to the last.
					selectedIndex = (byte) (options.length - 1);
				}
				handleCommand();
				updateIndex(selectedIndex + 1, options.length);
				return;
			}
			if (GameCanvas.isKeyPressed(32768)) {
				selectedIndex++;
				if (selectedIndex > options.length - 1) {
					selectedIndex = 0;
				}
				handleCommand();
				updateIndex(selectedIndex + 1, options.length);
			}
			return;
		}
	}

	/**
	 * Branches on the form type and reaches sibling widgets by fixed child index, so each form's
	 * child order must match these positions.
	 */
	private void handleCommand() {
		switch (layout.formType) {
		case -1610612735: {
			// When child 9 has focus, its index 0 or 1 sets GameCanvas.netMode to 1 or 2. The
			// method then saves GameContext.netMode as one byte under "xnetMode" and resets the
			// login screen scroll.
			OptionWidget sec = (OptionWidget) GameCanvas.instance.currentForm.getChildren()
					.elementAt(9);
			if (sec.isFocused()) {
				switch (sec.selectedIndex) {
				case 0:
					GameCanvas.netMode = 1;
					break;
				case 1:
					GameCanvas.netMode = 2;
					break;
				}
				Draw.saveBytes(new byte[] { GameContext.netMode }, "xnetMode");
				if (GameContext.scene instanceof LoginScreen) {
					((LoginScreen) GameContext.scene).resetScroll();
				}
				return;
			}
			// Otherwise this widget picks the account type. The flagB value and input setup depend
			// on whether fromTag lacks appName and contains channelName or platformName.
			byte mi = (byte) selectedIndex;
			LoginInfo.flagA = mi;
			InputField nameBox = (InputField) GameContext.screen.currentForm.getChildren().elementAt(0);
			InputField passwordBox = (InputField) GameContext.screen.currentForm.getChildren().elementAt(1);
			if (GameContext.fromTag.indexOf(GameData.appName) < 0
					&& GameContext.fromTag.indexOf(
							LoginInfo.channelName) >= 0) {
				// Indexes 0 and 1 set flagB 0 and 1 here (2 and 3 for platformName), with
				// setCursorIndex 50, mask mode 0 and a masked password. Index 2, and the final
				// else, use flagB 4, setCursorIndex 16, mask modes 3 and 2 and an unmasked
				// password.
				switch (mi) {

				case 0: {
					LoginInfo.flagB = 0;
					nameBox.setCursorIndex((short) 50);
					nameBox.setMaskMode((byte) 0);
					passwordBox.setCursorIndex((short) 50);
					passwordBox.setMaskMode((byte) 0);
					passwordBox.setMasked(true);
					break;
				}
				case 1: {
					LoginInfo.flagB = 1;
					nameBox.setCursorIndex((short) 50);
					nameBox.setMaskMode((byte) 0);
					passwordBox.setCursorIndex((short) 50);
					passwordBox.setMaskMode((byte) 0);
					passwordBox.setMasked(true);
					break;
				}
				case 2: {
					LoginInfo.flagB = 4;
					nameBox.setCursorIndex((short) 16);
					nameBox.setMaskMode((byte) 3);
					passwordBox.setCursorIndex((short) 16);
					passwordBox.setMaskMode((byte) 2);
					passwordBox.setMasked(false);
				}
				}
			} else if (GameContext.fromTag.indexOf(GameData.appName) < 0
					&& GameContext.fromTag.indexOf(
							LoginInfo.platformName) >= 0) {
				switch (mi) {
				case 0: {
					LoginInfo.flagB = 2;
					nameBox.setCursorIndex((short) 50);
					nameBox.setMaskMode((byte) 0);
					passwordBox.setCursorIndex((short) 50);
					passwordBox.setMaskMode((byte) 0);
					passwordBox.setMasked(true);
					break;
				}
				case 1: {
					LoginInfo.flagB = 3;
					nameBox.setCursorIndex((short) 50);
					nameBox.setMaskMode((byte) 0);
					passwordBox.setCursorIndex((short) 50);
					passwordBox.setMaskMode((byte) 0);
					passwordBox.setMasked(true);
					break;
				}
				case 2: {
					LoginInfo.flagB = 4;
					nameBox.setCursorIndex((short) 16);
					nameBox.setMaskMode((byte) 3);
					passwordBox.setCursorIndex((short) 16);
					passwordBox.setMaskMode((byte) 2);
					passwordBox.setMasked(false);
				}
				}
			} else {
				LoginInfo.flagB = 4;
				nameBox.setCursorIndex((short) 16);
				nameBox.setMaskMode((byte) 3);
				passwordBox.setCursorIndex((short) 16);
				passwordBox.setMaskMode((byte) 2);
				passwordBox.setMasked(false);
			}
			// 按账号类型填入默认用户名和密码
			nameBox.setText(GameContext.userNames[GameData.flagB]);
			passwordBox.setText(GameContext.passwords[GameData.flagB]);
			return;
		}
		case -1610612714: {
			// Character creation form: children 3, 4 and 5 are the role, gender and style
			// selectors, 6 the preview button and 9 the tips reader.
			OptionWidget roleOption = (OptionWidget) GameCanvas.instance.currentForm.getChildren().elementAt(3);
			OptionWidget genderOption = (OptionWidget) GameCanvas.instance.currentForm.getChildren().elementAt(4);
			OptionWidget styleOption = (OptionWidget) GameCanvas.instance.currentForm.getChildren().elementAt(5);
			TextReader tips = (TextReader) GameCanvas.instance.currentForm.getChildren().elementAt(9);
			Button preview = (Button) GameContext.screen.currentForm.getChildren().elementAt(6);
			// 更变选项
			ButtonStyle bst = new ButtonStyle();
			if (roleOption.isFocused()) {
				tips.setText(AccountMenu.weaponIntros[selectedIndex]);
			} else if (styleOption.isFocused()) {
				tips.setText(AccountMenu.effectIntros[selectedIndex]);
			}
			int roleType = 0;
			int gender = 0;
			int frame = 0;
			// Role index 0, 1 and 2 maps to job 11, 12 and 13 with frames 25, 9 and 17; gender 0
			// or 1 is copied as is. Any other combination keeps job 0, gender 0 and frame 0.
			if (roleOption.selectedIndex == 0 && genderOption.selectedIndex == 0) {
				roleType = 11;
				gender = 0;
				frame = 25;
			} else if (roleOption.selectedIndex == 0 && genderOption.selectedIndex == 1) {
				roleType = 11;
				gender = 1;
				frame = 25;
			} else if (roleOption.selectedIndex == 1 && genderOption.selectedIndex == 0) {
				roleType = 12;
				gender = 0;
				frame = 9;
			} else if (roleOption.selectedIndex == 1 && genderOption.selectedIndex == 1) {
				roleType = 12;
				gender = 1;
				frame = 9;
			} else if (roleOption.selectedIndex == 2 && genderOption.selectedIndex == 0) {
				roleType = 13;
				gender = 0;
				frame = 17;
			} else if (roleOption.selectedIndex == 2 && genderOption.selectedIndex == 1) {
				roleType = 13;
				gender = 1;
				frame = 17;
			}
			bst.job = (byte) roleType;
			bst.gender = (byte) gender;
			LoginController.getInstance().applyRoleAppearance(preview, bst, (byte) 1, (byte) 1,
					(byte) frame, null, -1);
			return;
		}
		case -1610612685: {
			// Only a change on child 3 refreshes the network label, passing this widget.
			OptionWidget labelID = (OptionWidget) GameCanvas.instance.currentForm.getChildren()
					.elementAt(3);
			if (labelID.isFocused()) {
				AccountMenu.getInstance();
				AccountMenu.refreshNetworkLabel(this);
				return;
			}
			break;
		}
		case -1509949439: {
			// Acts only on tab 4 with child 4 focused. Moving that option off index 0 while
			// hasSlaughter is set forces index 1 and opens a confirm dialog carrying command
			// -1610612693.
			Button2 tabs = (Button2) layout.getChildren().elementAt(1);
			OptionWidget killOption;
			if (tabs.getSelectedIndex() == 4
					&& (killOption = (OptionWidget) layout.getChildren().elementAt(4)).isFocused()) {
				if (killOption.selectedIndex == 0 && GameContext.screen.hasSlaughter) {
					killOption.setSelectedIndex((byte) 1);
					MessageBox.show((byte) 3, (byte) 0,
							"\u9996\u6b21\u5f00\u542f\uff1a\u5f53\u60a8\u5f00\u542f\u6740\u622e\u5f00\u5173\u540e\u4f1a\u51cf\u5c112\u70b9\u5584\u6076\u503c\uff0c\u5e76\u4f7f\u60a8\u6b63\u5904\u5728\u7ea2\u540d\u72b6\u6001\u4e0b\uff0c\u60a8\u53ef\u4ee5\u4e3b\u52a8\u653b\u51fb\u5176\u4ed6\u73a9\u5bb6\uff0c\u4f46\u662f\u7ea2\u540d\u65f6\u6b7b\u4ea1\u4f1a\u53d7\u5230\u66f4\u4e25\u5389\u7684\u60e9\u7f5a\uff0c\u662f\u5426\u4f9d\u7136\u51b3\u5b9a\u5f00\u542f\u6740\u622e\uff1f",
							"\u786e\u5b9a", "\u53d6\u6d88", -1610612693, 0);
				}
			}
			break;
		}
		}
	}

	/**
	 * Hit test for pointer input: touching an arrow zone presses 16384 (left) or 32768 (right) and
	 * returns true, so the next onEnter moves the selection.
	 */
	public final boolean isContainer() {
		switch (state) {
		case 0: {
			int center = height >> 1;
			int top = posY + center + 2;
			// In state 0 each zone is the arrow-image height + 7 pixels wide and spans the bar's
			// height.
			if (GameContext.inRect(posX, top, Assets
					.getInstance().uiImages[0].getHeight() + 2 + 5,
					center)) {
				GameCanvas.pressKey(16384);
				return true;
			}
			if (GameCanvas.isPointerIn(posX - 4 + width
					- Assets.getInstance().uiImages[0].getHeight() - 5, top, Assets
					.getInstance().uiImages[0].getHeight() + 2 + 5,
					center)) {
				GameCanvas.pressKey(32768);
				return true;
			}
			break;
		}
		case 1: {
			int stringWidth = width
					- ((Assets.getInstance().uiImages[0].getHeight() + 4) << 1);
			// Repeats the state 1 geometry from paint so the touch zones line up with the drawn
			// arrows; the right zone starts 5 pixels inside the box end.
			int PointerX = posX;
			if (textWidth == 0) {
				PointerX = posX - textWidth - labelGap;
			}
			int optionX = PointerX + Assets.getInstance().uiImages[0].getHeight() + 4;
			//左右键
			if (GameContext.inRect(PointerX, posY, Assets.getInstance().uiImages[0].getHeight() + 4 + 5, height)) {
				GameCanvas.pressKey(16384);
				return true;
			}
			if (GameContext.inRect(optionX + stringWidth - 5, posY, Assets.getInstance().uiImages[0].getHeight() + 4 + 5, height)) {
				GameCanvas.pressKey(32768);
				return true;
			}
			break;
		}
		}
		// No arrow zone was hit, or the state has no zones.
		return false;
	}
}
