/*
 * Builds, queues, draws and drives the game's modal dialog boxes. Static show helpers build a box,
 * wrap its text, size it, and then either make it current or place it in a queue, depending on a
 * placement mode. On each frame, update turns touch hits into key codes and reads the left, right
 * or input key. It then either writes a request packet to the network client and calls runCommand,
 * or handles the command locally in handleCommand; advanceQueue then brings up the next waiting
 * box. paint draws the frame, coloured text, input boxes and buttons using geometry fixed in the
 * constructor. The input text and the two field values are static, so every box shares them, and
 * the input helpers set them only after the box has been placed.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * 消息框
 * 当前显示的消息框保存在MainCanvas.instance.messageBox中，其余的在messageQueue中排队等待
 * 支持单按钮、确定/取消双按钮以及单/双输入框
 */
public final class MessageBox {
	
	//随917509命令发送的两个时间值
	public static long timerStart, timerEnd;
	
	/**
	 * Parsed form of the message. paint reads its flatPositions, flatBaseTexts and flatReadings
	 * arrays to pick a colour for each character.
	 */
	private RichText text;
	/**
	 * Wrapped display lines produced by wrapLines. The constructor sizes the box from how many
	 * there are, and paint draws them one row each.
	 */
	private String[] lines;
	/**
	 * Byte copy of lines.length and the loop bound in paint. Because of the byte cast, only the
	 * low eight bits of the line count survive.
	 */
	private byte lineCount;
	/**
	 * Chooses both the key handling in update and the extra drawing in paint. Type 0 sends a plain
	 * request, 1 writes extraParam, 2 writes the item stream, 3 has one input box, 4 goes through
	 * dispatchCommand, 5 sends an empty packet, and 6 has two input boxes.
	 */
	public byte dialogType;
	/**
	 * Screen geometry, fixed once in the constructor. buttonWidth here is the width of the input
	 * box, and its initializer is overwritten for types 3 and 6.
	 */
	private short left, top, width, height,
		textLeft,//文字显示位置
		textAreaWidth,//文字显示区域宽度
		buttonWidth = (short) ((MainCanvas.charWidth << 3) + 4),//输入框宽度
		leftLabelWidth, rightLabelWidth;//左右按钮宽度
	/**
	 * Set to 18 in the constructor. The same value sizes the touch rectangles in update and the
	 * button frames in paint.
	 */
	private int buttonHeight;//按钮高度
	
	/**
	 * Static, so it is shared by every box. It is passed as the maximum size of the TextField
	 * built in update.
	 */
	private static byte inputType;//输入框最大长度
	/**
	 * Mode 4 gives a TextField.ANY field and writeUTF output. Modes 0 to 3 give a NUMERIC field
	 * and the matching byte, short, int or long parse and write.
	 */
	private static byte inputMode;//输入数值类型：0 byte,1 short,2 int,3 long,4 字符串
	/**
	 * Set from outside. The storing branch of handleCommand compares the entered amount with it to
	 * decide between a partial store and emptying the slot.
	 */
	public static long maxCount;//最大数值
	/**
	 * A right id of -1 makes a single-button box. Both ids at -1 make a waiting box that only
	 * checks for its timeout. A positive id sends a packet; zero and negative ids go to
	 * handleCommand.
	 */
	private int leftCommandId = -1,//左命令ID
		rightCommandId = -1,//右命令ID
		extraParam = 0,//额外的整型参数
		contentY;//文字末行Y坐标
	
	/**
	 * An empty label means that button is neither drawn in paint nor hit-tested in update.
	 */
	private String leftLabel = "",//左按钮文字
		rightLabel = "",//右按钮文字
		message = "";//消息框内容
	
	/**
	 * Derived from rightCommandId. A single-button box centres its left button on the screen and
	 * is handled before the dialog-type switch in update.
	 */
	private boolean singleButton = false;
	/**
	 * Optional byte payload copied into outgoing packets by types 2, 3 and 6, and by type 0 for
	 * the sale and purchase ids. It is not a callback, even though the helpers call the parameter
	 * listener.
	 */
	private ByteStream item;
	/**
	 * When set, the type 3 input form shows the delete prompt. Both buttons of a type 3 box clear
	 * it again.
	 */
	public static boolean deleteMode;
	/**
	 * Value shown inside the type 3 input box and serialized on confirm. showInput seeds it with
	 * "0" for numeric modes and "" for text, so untouched numeric input fails the confirm check.
	 */
	private static String inputText = "";
	/**
	 * Field values and labels for the type 6 two-input box. showTwoInputs seeds them, and the form
	 * listener writes the values back through the setters.
	 */
	private static String firstFieldValue = "";
	private static String secondFieldValue = "";
	private static String firstFieldLabel = "";
	private static String secondFieldLabel = "";
	
	/**
	 * Only ever reset here: both buttons of a type 3 box set it to "" when it holds text.
	 */
	public static String pendingInput;
	
	/**
	 * Static row height taken from the font chosen in the constructor. Building any new box
	 * changes it for the box currently on screen as well.
	 */
	private static byte lineHeight = 0;
	/**
	 * Used as the per-line height when the constructor computes the box height: 12 with the bitmap
	 * font, fontHeight otherwise.
	 */
	private static byte charWidth;
	/**
	 * Time stamp written by showLoading. update compares it with the clock to time out boxes that
	 * have no commands.
	 */
	private static long openedAt = 0L;
	/**
	 * Number of animated dots after the waiting text, advanced and wrapped inside paint.
	 */
	private static byte dotCount = 0;
		
	/**
	 * Lays out one box. It measures both button labels, centres a box 166 pixels wide, wraps the
	 * message, and derives the height from the line count and dialog type; myType plays no part
	 * here, because show does the placement. Example: a plain box of 3 lines in the bitmap font is
	 * 3*12+12+18+20 = 86 pixels high, so on a 240-pixel screen top is (240-86)>>1 = 77.
	 */
	private MessageBox(byte myType, byte myDialogType, String myMessage, 
			String myLeftLabel, String myRightLabel, int myLeftCommandId, int myRightCommandId) {
		dialogType = myDialogType;
		leftLabel = myLeftLabel;
		rightLabel = myRightLabel;
		leftCommandId = myLeftCommandId;
		rightCommandId = myRightCommandId;
		// Only exactly -1 gives a single button. A right id of 0 still draws a second button,
		// whose press goes to handleCommand(0).
		if(rightCommandId==-1){
			singleButton=true;
		}else{
			singleButton=false;
		}
		if (MainCanvas.useBitmapFont) {
			// Label width minus one plus 24 leaves 12 pixels on each side, matching paint, which
			// draws the label 12 pixels inside the frame. A label measuring 24 gives a button 47
			// wide.
			leftLabelWidth = (short) (BitmapFont.stringWidth(leftLabel, 12) - 1 + 24);
		} else {
			leftLabelWidth = (short) (MainCanvas.font.stringWidth(leftLabel) - 1 + 24);
		}
		if (MainCanvas.useBitmapFont) {
			rightLabelWidth = (short) (BitmapFont.stringWidth(rightLabel, 12) - 1 + 24);
		} else {
			rightLabelWidth = (short) (MainCanvas.font.stringWidth(rightLabel) - 1 + 24);
		}
		// Subtraction binds before the shift, and -176+10 is -166, so this is
		// (screenWidth-166)>>1. Example: a 240-wide screen gives left = 37, centring the 166-pixel
		// width.
		left = (short) (MainCanvas.screenWidth - 176 + 10 >> 1);
		width = 166;
		// Text is inset 6 pixels on both sides, so the wrap width is 154.
		textLeft = (short) (left + 6);//文字显示位置
		textAreaWidth = (short) (width - 12);//文字显示区域宽度
		if (MainCanvas.useBitmapFont) {
			lineHeight = 22;
			charWidth = 12;
		} else {
			lineHeight = (byte) (MainCanvas.fontHeight + 2);
			charWidth = (byte) MainCanvas.fontHeight;
		}
		// Must run before the height is computed below, because the height depends on
		// lines.length.
		wrapLines(myMessage, textAreaWidth);
		message=myMessage;
		for(int i=0;i<lines.length;i++){
			Utils.log(lines[i]);
		}

		buttonHeight = 18;
		// Type 3 adds one lineHeight row for its input box. Example: 2 lines in the bitmap font
		// give 2*12+12+18+22+20 = 96. Type 6 adds 40 instead of 20 to make room for the second
		// field, and narrows its boxes to seven character widths plus 4 so the labels fit to their
		// left.
		if(dialogType==3){
			buttonWidth=(short) ((MainCanvas.charWidth << 3) + 4);
			height = (short) (lines.length * charWidth + 12 + buttonHeight + lineHeight + 20); 
		}else if(dialogType==6){
			buttonWidth=(short) (MainCanvas.charWidth * 7 + 4);
			height = (short) (lines.length * charWidth + 12 + buttonHeight + lineHeight + 40); 
		}
		else{
			height = (short) (lines.length * charWidth + 12 + buttonHeight + 20);
		}
		// Centres the box vertically. A box taller than the screen gets a negative top, and the
		// shift then rounds it toward negative infinity.
		top = (short) (MainCanvas.screenHeight - height >> 1);
	}
	
	//自动换行
	private void wrapLines(String myMessage, short textAreaWidth/*文字显示区域宽度*/) {
		// Starts from an empty array so concatStrings can append each wrapped piece in order.
		// RichText first splits the message into lineTexts; each of those is then wrapped to the
		// text width with Draw.wrapText, using GameContext.useBitmapFont, and the results are
		// joined into lines.
		lines = new String[0];
		String[] tmp = null;

		text = new RichText(myMessage, textAreaWidth);
		for (int i = 0; i < text.lineTexts.length; i++) {
			tmp = Draw.wrapText(text.lineTexts[i], textAreaWidth, GameContext.useBitmapFont);
			lines = Draw.concatStrings(lines, tmp);
		}
		lineCount = (byte) lines.length;
	}

	/**
	 * Public entry point without a payload: extraParam is -1 and item is null.
	 */
	public static final void show(byte myType, byte myDialogType, String myMessage, 
									String myLeftLabel, String myRightLabel,
									int myLeftCommandId, int myRightCommandId) {
		show(myType, myDialogType, myMessage, myLeftLabel, myRightLabel, myLeftCommandId, myRightCommandId, -1, null);
	}
	
	/**
	 * extraParam is written as an int only by type 1 boxes, after either button is pressed.
	 */
	public static final void showWithParam(byte myType, byte myDialogType, String myMessage, String myLeftLabel, 
								String myRightLabel, int myLeftCommandId, int myRightCommandId, int extraParam){
		show(myType, myDialogType, myMessage, myLeftLabel, myRightLabel, myLeftCommandId, myRightCommandId, extraParam, null);
	}
	
	/**
	 * The ByteStream passed in becomes the box's item, which is copied into the outgoing packet on
	 * a button press.
	 */
	public static final void showWithListener(byte myType, byte myDialogType, String myMessage, 
			String myLeftLabel, String myRightLabel,
			int myLeftCommandId, int myRightCommandId, ByteStream listener){
		show(myType, myDialogType, myMessage, myLeftLabel, myRightLabel, myLeftCommandId, myRightCommandId, -1,listener);
	}
	
	public static final void showInput(byte myType, byte myDialogType, String myMessage, 
			String myLeftLabel, String myRightLabel, int myLeftCommandId, int myRightCommandId, byte myInputType,byte myInputMode, ByteStream listener) {
		
		// The input state is assigned after show has placed the box. That works because the
		// statics are only read later, when paint and update run.
		show(myType, myDialogType, myMessage+"，请按中间键输入！", 
				myLeftLabel, myRightLabel,
				myLeftCommandId, myRightCommandId,-1,listener);
		inputType = myInputType;
		inputMode = myInputMode;
		if(myInputMode!=4){
			inputText="0";
		}else{
			inputText="";
		}
	}
		
	//带默认内容的输入框，类型与按钮参数固定
	public static final void showInputWithDefault(byte myType, byte myDialogType, String myMessage, 
			String myLeftLabel, String myRightLabel, int myLeftCommandId, int myRightCommandId,
			byte myInputType, byte myInputMode, ByteStream listener, String defaultText) {
		
		// Placement mode 3 and dialog type 3 are forced, whatever was passed in, so the queue is
		// emptied and a single input box shown. The right id of 0 still gives a second button,
		// handled locally.
		show((byte) 3, (byte) 3, myMessage+"，请按中间键输入！", 
				myLeftLabel, myRightLabel,
				myLeftCommandId, 0,-1,listener);
		// Fixed to a two-character limit and byte parsing. defaultText therefore has to parse as a
		// byte when the box is confirmed.
		inputType = 2;
		inputMode = 0;
		// inputMode has just been set to 0, so inputText takes defaultText.
		if(inputMode!=4){
			inputText = defaultText;
		}else{
			inputText="";
		}
	}

	public static final void showTwoInputs(byte myType, byte myDialogType, String myMessage, 
			String myLeftLabel, String myRightLabel, int myLeftCommandId, int myRightCommandId,
			String fistFieldLabel/*第一个输入框的标签*/, String secondFieldLabel, byte myInputType,byte myInputMode, ByteStream listener) {
		
		show(myType, myDialogType, myMessage+"，请按中间键输入！", 
				myLeftLabel, myRightLabel,
				myLeftCommandId, myRightCommandId,-1,listener);
		inputType = myInputType;
		inputMode = myInputMode;
		firstFieldLabel = fistFieldLabel;
		// The parameter shadows the static field of the same name, so the class name is needed to
		// assign the static.
		MessageBox.secondFieldLabel = secondFieldLabel;
		if(inputMode!=4){
			firstFieldValue ="0";
			secondFieldValue ="0";
		}else{
			firstFieldValue = "";
			secondFieldValue ="";
		}
	}

	
	
	private static final void show(byte myType/*0排队 1空闲时显示 2插到队首 3清空队列*/, byte myDialogType, String myMessage, 
									String myLeftLabel, String myRightLabel,
									int myLeftCommandId, int myRightCommandId, int extraParam, ByteStream item)  {
		// The box is laid out before placement is decided, so a mode 1 box that ends up discarded
		// is still built.
		MessageBox newMsg = new MessageBox(myType, myDialogType, myMessage, myLeftLabel, myRightLabel, myLeftCommandId, myRightCommandId);
		newMsg.extraParam = extraParam;
		newMsg.item = item;
		switch (myType) {
		case 0:
			// Mode 0 shows the box at once when nothing is on screen; otherwise it is appended at
			// the tail and waits for advanceQueue.
			if(MainCanvas.instance.messageBox != null){
				GameContext.screen.messageQueue=Draw.insertNode(GameContext.screen.messageQueue, GameContext.screen.messageQueue.length, newMsg);
			}else{
				MainCanvas.instance.messageBox = newMsg;
			}
			break;
		case 1:
			// Mode 1 drops the box silently when another box is showing, or when scene 5 is in a
			// non-zero state.
			if (GameContext.screen.messageBox != null || (GameContext.getScene() == 5 && GameContext.getState() != 0)) {
				break;
			}
			MainCanvas.instance.messageBox = newMsg;
			break;
		case 2:
			if (MainCanvas.instance.messageBox == null) {
				MainCanvas.instance.messageBox = newMsg;
			} else {
				// Mode 2 pushes the interrupted box to the head of the queue, so the next
				// advanceQueue brings it back after the new box closes.
				GameContext.screen.messageQueue = Draw.insertNode(GameContext.screen.messageQueue, 0, GameContext.screen.messageBox);
				MainCanvas.instance.messageBox = newMsg;
			}
			break;
		case 3:
			// Mode 3 replaces the current box and discards every waiting one.
			MainCanvas.instance.messageBox = newMsg;
			MainCanvas.instance.messageQueue=new MessageBox[0];
			break;
		}
	}
	
	public static final void showAlert(String myMessage) {
		// Interrupting single-button box. The right id of -1 leaves only the OK button, whose id 0
		// goes to handleCommand and advances the queue.
		MessageBox.show((byte) 2, (byte) 0, myMessage, "确定", "", 0, -1);
	}

	public static final void showConfirm(String myMessage) {
		// Same single-button box as showAlert, but placed with mode 3, so every waiting box is
		// discarded.
		MessageBox.show((byte) 3, (byte) 0, myMessage, "确定", "", 0, -1);
	}

	public static final void showWait() {
		showLoading("请稍候");
	}

	public static final void showLoading(String myMessage) {
		// The time stamp has to be taken here so the timeout in update counts from when the wait
		// began. Both command ids are -1, which gives no buttons, and dotCount 1 restarts the dot
		// animation.
		openedAt = System.currentTimeMillis();
		clearQueue();
		MessageBox.show((byte) 3, (byte) 0, myMessage, "", "", -1, -1);		
		dotCount = 1;
	}
	
	public final void update() {
		//触屏点击转换为按键
		if(GameData.enabled && GameContext.isKeyPressed(268435456)){
			if(singleButton){
				if (leftLabel != null && leftLabel.length() > 0 && 
						MainCanvas.hitTest(MainCanvas.screenWidth - leftLabelWidth >> 1, 
								top + height - buttonHeight - 1, leftLabelWidth, buttonHeight)) {
					MainCanvas.pressKey(131072);
				}	
			}else{
				if (leftLabel != null && leftLabel.length() > 0 && 
						MainCanvas.hitTest(left, 
								top + height - buttonHeight - 1, leftLabelWidth, buttonHeight)) {
					MainCanvas.pressKey(131072);
				}
				if (rightLabel != null && rightLabel.length() > 0
						&& MainCanvas.hitTestArea(left + width
								- rightLabelWidth, top + height
										- buttonHeight - 1, rightLabelWidth, buttonHeight)) {
					MainCanvas.pressKey(262144);
				}
				// A tap on the input box raises the key that opens the native input form. contentY
				// is recorded by paint, so this uses the position from the previous frame.
				if(dialogType==3&&MainCanvas.hitTestArea(left+(width-buttonWidth>>1),contentY+lineHeight, buttonWidth-1, lineHeight-1)){
					MainCanvas.pressKey(65536);
				}
				// For type 6, one rectangle two rows tall (2*lineHeight+1) covers both fields and
				// opens the same two-field form.
				if(dialogType==6&&MainCanvas.hitTestArea(left+(width-buttonWidth>>1)+20,contentY+lineHeight, 
						buttonWidth, (lineHeight<<1)+1)){
					MainCanvas.pressKey(65536);
				}
			}
		}
		
		// A box with no commands ignores keys and returns before clearKeys. Once 100000 ms have
		// passed since openedAt, showConfirm replaces it with the timeout notice and empties the
		// queue.
		if(leftCommandId == -1 && rightCommandId == -1) {//等待服务器响应
			if(System.currentTimeMillis()-openedAt>100000L){
				showConfirm("连接超时，请重新尝试！");
			}
			return;
		}
		// Single-button boxes are handled here, before the type switch. A positive id sends a bare
		// request and runs its follow-up; any other id goes to handleCommand. Both paths return
		// before clearKeys.
		if(singleButton&&MainCanvas.isKeyPressed(196608)){
			if (leftCommandId > 0) {
				NetworkClient.getInstance().queueRequest(leftCommandId);
				runCommand(leftCommandId);
				return;
			}
			handleCommand(leftCommandId);
			return;
		}
		switch (dialogType) {
		case 0:
			if (MainCanvas.isKeyPressed(131072)) {
				if (leftCommandId > 0) {
					//这两个命令需要带上消息框的数据包
					if(leftCommandId==1638403||leftCommandId==2097154){
						PacketWriter p = new PacketWriter(leftCommandId);
						if(item != null){
							p.writeStream(item);
						}
						NetworkClient.getInstance().queueMessage(p);
					}else{
						NetworkClient.getInstance().queueRequest(leftCommandId);
					}
					runCommand(leftCommandId);
				} else {
					handleCommand(leftCommandId);
				}
			} else if (MainCanvas.isKeyPressed(262144)) {
				if (rightCommandId > 0) {
					NetworkClient.getInstance().queueRequest(rightCommandId);
					runCommand(rightCommandId);
				} else {
					handleCommand(rightCommandId);
				}
			}
			break;
		case 1:
			if (MainCanvas.isKeyPressed(131072)) {
				if (leftCommandId > 0) {
					PacketWriter p = new PacketWriter(leftCommandId);
					// Type 1 puts the box's extraParam into the packet, for whichever button was
					// pressed.
					p.writeInt(extraParam);
					NetworkClient.getInstance().queueMessage(p);
					runCommand(leftCommandId);
				} else {
					handleCommand(leftCommandId);
				}
			} else if (MainCanvas.isKeyPressed(262144)) {
				if (rightCommandId > 0) {
					PacketWriter p = new PacketWriter(rightCommandId);
					p.writeInt(extraParam);
					NetworkClient.getInstance().queueMessage(p);
					runCommand(rightCommandId);
				} else {
					handleCommand(rightCommandId);
				}
			}
			break;
		case 2:
			if (MainCanvas.isKeyPressed(131072)) {
				if (leftCommandId > 0) {
					PacketWriter p = new PacketWriter(leftCommandId);
					p.writeStream(item);
					NetworkClient.getInstance().queueMessage(p);
					runCommand(leftCommandId);
				} else {
					handleCommand(leftCommandId);
				}
				// After either button, a newbie guide waiting at command 2 or 8 in state 1 moves
				// to its next state. These match the buttons that paint makes blink.
				if(NewbieGuide.getInstance().getCommand() ==2 &&NewbieGuide.getInstance().getState() ==1){
					NewbieGuide.getInstance().advanceState();
				}
				if(NewbieGuide.getInstance().getCommand() ==8 &&NewbieGuide.getInstance().getState() ==1){
					NewbieGuide.getInstance().advanceState();
				}
			} else if (MainCanvas.isKeyPressed(262144)) {
				if (rightCommandId > 0) {
					PacketWriter p = new PacketWriter(rightCommandId);
					p.writeStream(item);
					NetworkClient.getInstance().queueMessage(p);
					runCommand(rightCommandId);
				} else {
					handleCommand(rightCommandId);
				}
				if(NewbieGuide.getInstance().getCommand() ==2 &&NewbieGuide.getInstance().getState() ==1){
					NewbieGuide.getInstance().advanceState();
				}
				if(NewbieGuide.getInstance().getCommand() ==8 &&NewbieGuide.getInstance().getState() ==1){
					NewbieGuide.getInstance().advanceState();
				}
			}
			break;
		case 3:
			if (MainCanvas.isKeyPressed(65536)) {
				// Hands input to a native form: the canvas is replaced, and the field starts with
				// the current inputText and is limited to inputType characters.
				Form form = new Form("请输入");
				String inputLabel ;
				if(deleteMode){
					inputLabel="请输入DEL删除角色！";
				}else{
					inputLabel="请输入内容";
				}
				final TextField f = new TextField(inputLabel, ""+inputText, 
						inputType, inputMode==4?TextField.ANY:TextField.NUMERIC);
				form.append(f);
				final Command okCmd = new Command("确定", Command.OK, 0);
				Command esCmd = new Command("取消", Command.CANCEL, 1);
				form.addCommand(okCmd);
				form.addCommand(esCmd);
				form.setCommandListener(new CommandListener() {

					public void commandAction(Command cmd, Displayable dis) {
						if (cmd == okCmd) {
							inputText = f.getString().trim();
						}
						// 返回游戏画面
						MainCanvas.midlet.display.setCurrent(MainCanvas.instance);
					}

				});
				// A Displayable keeps a single command listener, so this NumberInputListener,
				// given the box, both commands, the field and the form, is the one that handles
				// the form's commands.
				form.setCommandListener(new NumberInputListener(this, okCmd, f, form, esCmd));
				MainCanvas.midlet.display.setCurrent(form);// 替换当前显示的屏幕为form
			} else if (MainCanvas.isKeyPressed(131072)) {
				if (leftCommandId > 0) {
					// An empty value, or "0" in any numeric mode, returns early: the box stays
					// open and clearKeys is skipped. Parsing follows inputMode, and text outside
					// the target type's range makes the parse method throw NumberFormatException,
					// for example "200" in byte mode.
					ByteStream bs = new ByteStream();
					if(inputText == null || inputText.equals("")) {
						return;
					}
					switch (inputMode) {
					case 0:
						if(inputText.equals("0")){
							return;
						}
						bs.writeByte(Byte.parseByte(inputText));
						break;
					case 1:
						if(inputText.equals("0")){
							return;
						}
						bs.writeShort(Short.parseShort(inputText));
						break;
					case 2:
						if(inputText.equals("0")){
							return;
						}
						bs.writeInt(Integer.parseInt(inputText));
						break;
					case 3:
						if(inputText.equals("0")){
							return;
						}
						bs.writeLong(Long.parseLong(inputText));
						break;
					case 4:
						bs.writeUTF(inputText);
						break;
					}
					// For sale and purchase, the quantity is appended to item as a byte and a type
					// 0 confirmation with the same id replaces the queue. The type 0 branch then
					// sends the id together with that item stream, so nothing is sent from here.
					switch (leftCommandId) {
					case 1638403:
						item.writeByte(Byte.parseByte(inputText));
						showWithListener((byte) 3, (byte) 0, "确定出售此物品吗？", "确定", "返回", 1638403, 0, item);
						return;
					case 2097154:
						item.writeByte(Byte.parseByte(inputText));
						showWithListener((byte) 3, (byte) 0, "确定购买此物品吗？", "确定", "返回", 2097154, 0, item);
						return;
					}
					// Any other id is sent as one packet holding the item bytes, if there are any,
					// followed by the encoded input.
					PacketWriter p = new PacketWriter(leftCommandId);
					if (item!=null) {
						p.writeStream(item);							
					}
					p.writeStream(bs);
					NetworkClient.getInstance().queueMessage(p);
					runCommand(leftCommandId);
				} else {
					handleCommand(leftCommandId);
				}
				// Delete mode and any pending input last for a single input session, so they are
				// cleared after the confirm button.
				if(deleteMode){
					deleteMode=false;
				}
				if(pendingInput!=null&&!pendingInput.equals("")){
					pendingInput="";
				}
			} else if (MainCanvas.isKeyPressed(262144)) {
				if (rightCommandId > 0) {
					PacketWriter p = new PacketWriter(rightCommandId);
					NetworkClient.getInstance().queueMessage(p);
					p.writeStream(item);
					NetworkClient.getInstance().queueMessage(p);
					runCommand(rightCommandId);
				} else {
					handleCommand(rightCommandId);
				}
				// The cancel button also ends the delete-mode prompt and clears the pending input.
				if(deleteMode){
					deleteMode=false;
				}
				if(pendingInput!=null&&!pendingInput.equals("")){
					pendingInput="";
				}
			}
			break;
		case 4:
			if (MainCanvas.isKeyPressed(131072)) {
				if (leftCommandId > 0) {
					// Type 4 sends through dispatchCommand, which also advances the queue itself.
					dispatchCommand(leftCommandId);
				} else {
					handleCommand(leftCommandId);
				}
			} else if (MainCanvas.isKeyPressed(262144)) {
				if (rightCommandId > 0) {
					dispatchCommand(rightCommandId);
				} else {
					handleCommand(rightCommandId);
				}
			}
			break;
		case 5:
			if (MainCanvas.isKeyPressed(131072)) {
				if (leftCommandId > 0) {
					// Type 5 sends a packet carrying only the command id, with no payload.
					PacketWriter p = new PacketWriter(leftCommandId);
					NetworkClient.getInstance().queueMessage(p);
					runCommand(leftCommandId);
				} else {
					handleCommand(leftCommandId);
				}
			} else if (MainCanvas.isKeyPressed(262144)) {
				if (rightCommandId > 0) {
					PacketWriter p = new PacketWriter(rightCommandId);
					NetworkClient.getInstance().queueMessage(p);
					runCommand(rightCommandId);
				} else {
					handleCommand(rightCommandId);
				}
			}
			break;
		case 6:
			if (MainCanvas.isKeyPressed(65536)) {
				Form form = new Form("请输入");
				// Both fields share the same length limit and constraint. The listener below
				// stores the trimmed text through the setters only on OK, and either command
				// returns to the canvas.
				final TextField f1 = new TextField("请输入"+firstFieldLabel, "" + firstFieldValue,
						inputType, inputMode == 4 ? TextField.ANY : TextField.NUMERIC);
				form.append(f1);
				final TextField f2 = new TextField("请输入"+secondFieldLabel, "" + secondFieldValue,
						inputType, inputMode == 4 ? TextField.ANY : TextField.NUMERIC);
				form.append(f2);
				final Command okCmd = new Command("确定", Command.OK, 0);
				Command esCmd = new Command("取消", Command.CANCEL, 1);
				form.addCommand(okCmd);
				form.addCommand(esCmd);
				form.setCommandListener(new CommandListener() {

					public void commandAction(Command cmd, Displayable dis) {
						if (cmd == okCmd) {
							setFirstFieldValue(f1.getString().trim());
							setSecondFieldValue(f2.getString().trim());
						}
						// 返回游戏画面
						MainCanvas.midlet.display.setCurrent(MainCanvas.instance);
					}

				});
				MainCanvas.midlet.display.setCurrent(form);// 替换当前显示的屏幕为form
			} else if (MainCanvas.isKeyPressed(131072)) {
				if (leftCommandId > 0) {
					ByteStream bs = new ByteStream();
					// Both fields must be non-empty. A numeric pair is rejected only when both
					// values are "0", so "0" and "5" goes through. The values are written in field
					// order with the width set by inputMode.
					if ((firstFieldValue == null || firstFieldValue.equals("")) || 
							(secondFieldValue == null || secondFieldValue.equals(""))) {
						return;
					}
					switch (inputMode) {
					case 0:
						if(firstFieldValue.equals("0") && secondFieldValue.equals("0")){
							return;
						}
						bs.writeByte(Byte.parseByte(firstFieldValue));
						bs.writeByte(Byte.parseByte(secondFieldValue));
						break;
					case 1:
						if(firstFieldValue.equals("0") && secondFieldValue.equals("0")){
							return;
						}
						bs.writeShort(Short.parseShort(firstFieldValue));
						bs.writeShort(Short.parseShort(secondFieldValue));
						break;
					case 2:
						if(firstFieldValue.equals("0") && secondFieldValue.equals("0")){
							return;
						}
						bs.writeInt(Integer.parseInt(firstFieldValue));
						bs.writeInt(Integer.parseInt(secondFieldValue));
						break;
					case 3:
						if(firstFieldValue.equals("0") && secondFieldValue.equals("0")){
							return;
						}
						bs.writeLong(Long.parseLong(firstFieldValue));
						bs.writeLong(Long.parseLong(secondFieldValue));
						break;
					case 4:
						bs.writeUTF(firstFieldValue);
						bs.writeUTF(secondFieldValue);
						break;
					}
					// Packet layout: the optional item bytes first, then the first value, then the
					// second.
					PacketWriter p = new PacketWriter(leftCommandId);
					if (item!=null) {
						p.writeStream(item);							
					}
					p.writeStream(bs);
					NetworkClient.getInstance().queueMessage(p);
					runCommand(leftCommandId);
				} else {
					handleCommand(leftCommandId);
				}
			} else if (MainCanvas.isKeyPressed(262144)) {
				if (rightCommandId > 0) {
					PacketWriter p = new PacketWriter(rightCommandId);
					NetworkClient.getInstance().queueMessage(p);
					p.writeStream(item);
					NetworkClient.getInstance().queueMessage(p);
					runCommand(rightCommandId);
				} else {
					handleCommand(rightCommandId);
				}
			}
			break;
		}
		// Consumes the keys read this frame, so one press triggers one action. Some early returns
		// above skip it.
		MainCanvas.clearKeys();
	}

	//命令已发送后在这里分支
	private static void runCommand(int leftCommandId) {
		switch (leftCommandId) {
		case -184549375:
			ExchangeManager.getInstance();
			// Refreshes the exchange tip for the focused grid item on the current form.
			ExchangeManager.updateTip(GameContext.screen.currentForm.focusedItem.kind, (ItemGrid) GameContext.screen.currentForm.focusedItem);
			GameContext.waitingReply = true;
			break;
		case 65546:
			PlayerCharacter.getInstance();
			// Resets the player character and advances the guide, then queues the request again
			// and disconnects.
			PlayerCharacter.reset();
			NewbieGuide.getInstance().advanceState();
			NetworkClient.getInstance().queueRequest(leftCommandId);
			NetworkClient.getInstance().disconnect();
			break;
		case 65547:
			NewbieGuide.getInstance().advanceState();
			PlayerCharacter.getInstance();
			PlayerCharacter.reset();
			break;
		// These ids need no local work beyond marking that a server reply is expected.
		case 458756:
		case 458762:
		case 458763:
		case 720912:
		case 786444:
		case 786445:
		case 917526:
		case 983301:
		case 983554:
		case 1048631:
		case 1376265:
		case 1376266:
		case 1376277:
		case 1638402:
		case 2097153:
			GameContext.waitingReply = true;
			break;
		case 589829: {
			ItemGrid it = null;
			// The grid whose pending action is cleared sits at child index 3 or 4, depending on
			// which form type is open.
			switch (GameContext.screen.currentForm.formType) {
			case -1879048191:
				it = (ItemGrid) GameContext.screen.currentForm.getChildren().elementAt(3);
				break;
			case 786433:
				it = (ItemGrid) GameContext.screen.currentForm.getChildren().elementAt(4);
				break;
			}
			it.pendingAction = -1;
			GameContext.waitingReply = true;
			break;
		}
		case 786440: {
			// The item grid at child index 2 of the current form has its pending action cleared
			// while the server reply is awaited.
			ItemGrid it=(ItemGrid) GameContext.screen.currentForm.getChildren().elementAt(2);
			it.pendingAction=-1;
			GameContext.waitingReply = true;
			break;
		}
		case 1114128: {
			// This id queues one more packet with the same command after the request sent by
			// update.
			PacketWriter p = new PacketWriter(1114128);
			NetworkClient.getInstance().queueMessage(p);
			break;
		}
		case 1245188:
			GameContext.resetKeys();
			GameContext.waitingReply = true;
			break;
		case 1638403:
		case 1638404:
		case 1638417:
			ShopController.getInstance();
			// Refreshes the shop tip for whichever grid item is focused on the current form.
			ShopController.showItemTip(GameContext.screen.currentForm.focusedItem.kind,(ItemGrid) GameContext.screen.currentForm.focusedItem);
			GameContext.waitingReply = true;
			break;
		case 2097157:
			MenuBuilder.pushForm();
			GameContext.waitingReply = true;
			break;
		}
		advanceQueue();
		
		if(leftCommandId==524290){
			showLoading("请稍候");		
		}
	}

	//不发送命令、在本地处理的分支
	private static void handleCommand(int leftCommandId) {
		switch (leftCommandId) {
		case -1879048191: {
			advanceQueue();
			ItemGrid itemGrid = (ItemGrid) GameContext.screen.currentForm.focusedItem;
			itemGrid.pendingAction = -1;
			break;
		}
		// Reads an int, a byte and a short from the label's items in that order. It adds the item
		// id and sprite id under the cursor of the grid at child 4, with a zero byte between them,
		// and sends 589845.
		case -1879048189: {
			advanceQueue();
			TextField2 label = (TextField2) GameContext.screen.currentForm.getChildren().elementAt(2);
			int intValue = ((Integer) label.items.elementAt(0)).intValue();
			byte byteValue = ((Byte) label.items.elementAt(1)).byteValue();
			short shortValue = ((Short) label.items.elementAt(2)).shortValue();
			ItemGrid itemGrid = (ItemGrid) GameContext.screen.currentForm.getChildren().elementAt(4);
			PacketWriter p = new PacketWriter(589845);
			p.writeInt(intValue);
			p.writeByte(byteValue);
			p.writeShort(shortValue);
			p.writeInt(itemGrid.itemIds[itemGrid.currentPage][itemGrid.cursor]);
			p.writeByte((byte) 0);
			p.writeShort(itemGrid.spriteIds[itemGrid.currentPage][itemGrid.cursor]);
			NetworkClient.getInstance().queueMessage(p);
			GameContext.waitingReply = true;
			break;
		}
		case -1610612716: {
			// Registration starts, then the loading box replaces this one.
			LoginController.getInstance().register();
			showLoading("请稍候");
			break;
		}
		case -1610612715: {
			advanceQueue();
			GameData.flagB=4;
			// A fromTag that lacks appName but contains the channel or platform name selects
			// platform 2; otherwise 0. Both branches set the same loginKey. Credential slot 4 is
			// then saved, and the pass is contacted at the custom login host or at the host picked
			// by serverIndex, with request kind 2.
			if(GameContext.fromTag.indexOf(GameData.appName)<0&&(GameContext.fromTag.indexOf(GameData.channelName)>=0||GameContext.fromTag.indexOf(GameData.platformName)>=0)){
				GameData.flagA=2;
				GameData.loginKey="LOGIN_XING_ACC";
			}else {
				GameData.flagA=0;
				GameData.loginKey="LOGIN_XING_ACC";
			}
			Draw.saveBytes(new byte[]{GameData.flagA}, "platform");
			Draw.saveStrings(new String[]{GameContext.userNames[GameData.flagB],GameContext.passwords[GameData.flagB]},"acandpsw");
			ServerConnectTask versionTask;
			if (GameContext.useCustomHost) {
				Draw.printLineDebug("通行证_地址 http://:"+ GameContext.loginHost + GameContext.loginPath+LoginController.buildRequestUrl(2));
				versionTask=new ServerConnectTask(GameContext.loginHost, GameContext.loginPath+LoginController.buildRequestUrl(2), 1);
			}else {
				Draw.printLineDebug("---连接通行证  登陆游戏 ---索引号："+LoginController.serverIndex);
				Draw.printLineDebug("通行证_地址 http://:"+ GameData.serverHosts[LoginController.serverIndex] + GameContext.loginPath+LoginController.buildRequestUrl(2));
				versionTask=new ServerConnectTask(GameData.serverHosts[LoginController.serverIndex], GameContext.loginPath+LoginController.buildRequestUrl(2), 1);
			}
			versionTask.start2(2);//连接通行证-登陆游戏
			showLoading("请稍候");
			break;
		}
		case -1610612713: {
			advanceQueue();
			// Selects the last option of the widget at child 8, stores that index as the saved
			// platform byte, then starts quick registration.
			OptionWidget optionWidget = (OptionWidget) GameContext.screen.currentForm.getChildren().elementAt(8);
			optionWidget.setSelectedIndex((byte) (optionWidget.options.length - 1));
			GameData.flagA = (byte) (optionWidget.options.length-1);
			Draw.saveBytes(new byte[]{GameData.flagA}, "platform");
			LoginController.getInstance();
			LoginController.quickRegister();
			break;
		}
		case -1610612704: {
			advanceQueue();
			// Opens the password form over the current form. Each of these cases passes its own
			// set of field indices: 3,4; 3,4,5,6; or 3,4,5.
			Draw.showPasswordForm(GameContext.screen.currentForm, new byte[]{3, 4});
			break;
		}
		case -1610612703: {
			showLoading("请稍候");
			LoginController.getInstance();
			LoginController.changePassword();
			break;
		}
		case -1610612702: {
			advanceQueue();
			Draw.showPasswordForm(GameContext.screen.currentForm,new byte[]{3, 4, 5, 6});
			break;
		}
		case -1610612696: {
			// Closes the connection before closing the box.
			NetworkClient.getInstance().close2();
			advanceQueue();
			break;
		}
		case -1610612695: {
			// Stops the list at child 3 reacting to input and relabels the left command of the
			// label at child 2.
			ScrollableList list = (ScrollableList) GameContext.screen.currentForm.getChildren().elementAt(3);
			list.listener = null;
			TextField2 label = (TextField2) GameContext.screen.currentForm.getChildren().elementAt(2);
			label.setLeftLabel("创建");
			break;
		}
		case -1610612693: {
			advanceQueue();
			OptionWidget optionWidget = (OptionWidget) GameContext.screen.currentForm.getChildren().elementAt(4);
			optionWidget.setSelectedIndex((byte) 0);
			break;
		}
		case -1610612692: {
			showLoading("请稍候");
			// Shows the loading box, then starts pass request kind 8 on the login host. The next
			// case does the same with kind 9.
			ServerConnectTask versionTask=new ServerConnectTask(GameContext.loginHost, GameContext.loginPath+LoginController.buildRequestUrl(8), 1);
			Draw.printLineDebug("通行证_地址 http://"+ GameContext.loginHost + GameContext.loginPath+LoginController.buildRequestUrl(8));
			versionTask.start2(8);
			break;
		}
		case -1610612691: {
			advanceQueue();
			Draw.showPasswordForm(GameContext.screen.currentForm,new byte[]{3, 4, 5, 6});
			break;
		}
		case -1610612690: {
			showLoading("请稍候");
			ServerConnectTask versionTask=new ServerConnectTask(GameContext.loginHost, GameContext.loginPath+LoginController.buildRequestUrl(9), 1);
			Draw.printLineDebug("通行证_地址 http://"+ GameContext.loginHost + GameContext.loginPath+LoginController.buildRequestUrl(9));
			versionTask.start2(9);
			break;
		}
		case -1610612689: {
			advanceQueue();
			Draw.showPasswordForm(GameContext.screen.currentForm,new byte[]{3, 4, 5});
			break;
		}
		case -1610612688: {
			// Sends pass request kind 10 only when some text was entered; with empty input the box
			// stays.
			if(inputText!=null&&!inputText.equals("")) {
				ServerConnectTask versionTask=new ServerConnectTask(GameContext.loginHost, GameContext.loginPath+LoginController.buildRequestUrl(10), 1);
				Draw.printLineDebug("通行证_地址 http://"+ GameContext.loginHost + GameContext.loginPath+LoginController.buildRequestUrl(10));
				versionTask.start2(10);
				showLoading("请稍候");
			}
			break;
		}
		case -1610612687: {
			advanceQueue();
			// Closes the box, then has the post composer send with its command.
			PostComposer.getInstance().sendPost(2293765);
			break;
		}
		case -1610612686: {
			advanceQueue();
			PostComposer.getInstance().showEditor();
			break;
		}
		case -1610612684: {
			advanceQueue();
			// Maps the selected option index to a login key for the source tag. Under the channel
			// name, 0, 1 and 2 give the DL number key, the DL account key and the XING key; under
			// the platform name they give the JY keys and the XING key. Any other index keeps the
			// previous key, and any other tag gets the XING key.
			OptionWidget optionWidget = (OptionWidget) GameContext.screen.currentForm.getChildren().elementAt(8);
			GameData.flagA = (byte) optionWidget.selectedIndex;
			if(GameContext.fromTag.indexOf(GameData.appName)<0) {
				if(GameContext.fromTag.indexOf(GameData.channelName)>=0) {
					if(GameData.flagA == 0){
						GameData.loginKey="LOGIN_DL_NUM";
					}else if(GameData.flagA==1) {
						GameData.loginKey="LOGIN_DL_ACC";
					}else if(GameData.flagA==2){
						GameData.loginKey="LOGIN_XING_ACC";
					}
				}else if(GameContext.fromTag.indexOf(GameData.platformName)>=0) {
					if(GameData.flagA==0) {
						GameData.loginKey="LOGIN_JY_NUM";
					}else if(GameData.flagA==1) {
						GameData.loginKey="LOGIN_JY_ACC";
					}else if(GameData.flagA==2) {
						GameData.loginKey="LOGIN_XING_ACC";
					}
				}else {
					GameData.loginKey="LOGIN_XING_ACC";
				}
			}else {
				GameData.loginKey="LOGIN_XING_ACC";
			}
			Draw.saveBytes(new byte[]{GameData.flagA}, "platform");
			LoginController.getInstance().autoLogin();
			break;
		}
		case -1610612683: {
			InputField textField = (InputField) GameContext.screen.currentForm.getChildren().elementAt(0);
			InputField textField2 = (InputField) GameContext.screen.currentForm.getChildren().elementAt(1);
			// Both strings are read before pushForm makes a new form current; they are then copied
			// into fields 3 and 4 of that form and submitted as a password change.
			String userName = textField.getTrimmedText();
			String password2 = textField2.getTrimmedText();
			advanceQueue();
			GameContext.screen.screenMode = 1;
			MenuBuilder.pushForm();
			AccountMenu.getInstance();
			AccountMenu.showChangePasswordHint();
			InputField textField3 = (InputField) GameContext.screen.currentForm.getChildren().elementAt(3);
			InputField textField4 = (InputField) GameContext.screen.currentForm.getChildren().elementAt(4);
			textField3.setText(userName);
			textField4.setText(password2);
			AccountMenu.getInstance();
			AccountMenu.confirmPasswordChange(GameContext.screen.currentForm);
			break;
		}
		case -1342177278: {
			advanceQueue();
			MailDraft.getInstance().reset();
			break;
		}
		case -1342177276: {
			if (!inputText.equals("0")) {
				advanceQueue();
				// "0" leaves the box open. Otherwise the quantity form is popped and the mail form
				// is refilled: the name, a colour parsed from a hexadecimal quality string, the
				// icon, and a count that is shown only for grades above 1.
				MailDraft.getInstance().quantity = Byte.parseByte(inputText);
				GameContext.screen.currentForm.popForm();
				TextItem input = (TextItem) GameContext.screen.currentForm.getChildren().elementAt(8);
				input.setText(MailDraft.getInstance().itemName);
				input.setTextColor(Integer.parseInt(GameData.qualityColors[MailDraft.getInstance().itemId],16));
				Button imce = (Button) GameContext.screen.currentForm.getChildren().elementAt(7);
				imce.iconIndex = MailDraft.getInstance().itemSlot;
				if (MailDraft.getInstance().itemGrade > 1) {
					imce.setCount(MailDraft.getInstance().quantity);
				}
				imce.iconColor=Integer.parseInt(GameData.qualityColors[MailDraft.getInstance().itemId],16);
				Draw.setupItemMenu(imce, new byte[] {11, 10, 5, 1, 3}, 
						MailDraft.emptyStrings, MailDraft.emptyInts, MailDraft.layoutSizes);	
			}
			break;
		}
		case -1342177262: {
			advanceQueue();
			TextField2 text = (TextField2) GameContext.screen.currentForm.getChildren().elementAt(2);
			// The reply label appears only while the balance is positive. The rest of the case
			// empties the attachment, resets the amount to "0" and detaches the field listeners.
			if (MailDraft.getInstance().balance <= 0L) {
				text.setLeftLabel("");
			} else {
				text.setLeftLabel("回复");
			}
			Button button = (Button) GameContext.screen.currentForm.getChildren().elementAt(7);
			button.listener = null;
			button.iconIndex = (short) -1;
			button.setCount((byte) 0);
			TextItem input = (TextItem) GameContext.screen.currentForm.getChildren().elementAt(8);
			input.setText("");
			InputField textField = (InputField) GameContext.screen.currentForm.getChildren().elementAt(10);
			textField.listener = null;
			textField.setText("0");
			InputField textField2 = (InputField) GameContext.screen.currentForm.getChildren().elementAt(3);
			textField2.listener = null;
			InputField textField3 = (InputField) GameContext.screen.currentForm.getChildren().elementAt(4);
			textField3.listener = null;
			TextReader msg = (TextReader) GameContext.screen.currentForm.getChildren().elementAt(5);
			msg.listener = null;
			break;
		}
		case -1308622841: {
			advanceQueue();
			// Leaving confirm mode just drops the flag, which is cleared only when it was set.
			if (GamePacketHandler.getInstance().confirming) {
				GamePacketHandler.getInstance().confirming = false;
			}
			break;
		}
		case -1308622840: {
			// Resolves a key conflict: the binding being edited is cleared and pendingKey moves to
			// slot 18. List row 18 and field 5 of the bottom form on the stack then show the new
			// name.
			int editingIndex = GamePacketHandler.getInstance().keyIndex;
			ScrollableList list = (ScrollableList) ((UiForm) GameContext.screen.formStack.elementAt(3)).getChildren().elementAt(4);
			ListItem row = (ListItem) list.items.elementAt(editingIndex);
			ScrollableList.keyBindings[GamePacketHandler.getInstance().keyIndex] = 0;
			GamePacketHandler.getInstance().keyIndex = -1;
			row.setFirstItem("");
			ListItem lastRow = (ListItem) list.items.elementAt(18);
			ScrollableList.keyBindings[18] = GamePacketHandler.getInstance().pendingKey;
			lastRow.setFirstItem(ListItem.getBitName(ScrollableList.keyBindings[18]));
			InputField textField = (InputField) ((UiForm) GameContext.screen.formStack.elementAt(0)).getChildren().elementAt(5);
			GamePacketHandler.getInstance();
			textField.setText("" + GamePacketHandler.keyName(ScrollableList.keyBindings[18]));
			if (GamePacketHandler.getInstance().confirming) {
				GamePacketHandler.getInstance().confirming = false;
			}
			advanceQueue();
			break;
		}
		case -1308622839: {
			// Same conflict handling, applied to GameContext.keyValues, with field 5 read from the
			// form on top of the stack.
			GameContext.keyValues[GamePacketHandler.getInstance().keyIndex] = 0;
			GamePacketHandler.getInstance().keyIndex = -1;
			GameContext.keyValues[18] = GamePacketHandler.getInstance().pendingKey;
			InputField textField = (InputField) ((UiForm) GameContext.screen.formStack.elementAt(GameContext.screen.formStack.size() - 1)).getChildren().elementAt(5);
			GamePacketHandler.getInstance();
			textField.setText("" + GamePacketHandler.keyName(GameContext.keyValues[18]));
			if (GamePacketHandler.getInstance().confirming) {
				GamePacketHandler.getInstance().confirming = false;
			}
			advanceQueue();
			break;
		}
		case -1258291198: {
			advanceQueue();
			PacketWriter p = new PacketWriter(2555907);
			// Sends the selected index and reservation detail under command 2555907.
			p.writeInt(DialogController.getInstance().selectedIndex);
			p.writeString(DialogController.getInstance().reservationDetail);
			NetworkClient.getInstance().queueMessage(p);
			GameContext.waitingReply = true;
			break;
		}
		case -1241513983: {
			advanceQueue();
			PacketWriter p = new PacketWriter(1310725);
			// Sends the source index and the bound flag under command 1310725.
			p.writeInt(ItemActionHandler.getInstance().sourceIndex);
			p.writeBoolean(ItemActionHandler.getInstance().bound);
			NetworkClient.getInstance().queueMessage(p);
			GameContext.waitingReply = true;
			break;
		}
		case -1241513982: {
			advanceQueue();
			GameContext.screen.closeAll();
			break;
		}
		case -1224736767: {
			advanceQueue();
			// selectedOption counts from 1, so flag index selectedOption-1 is the one marked as
			// seen.
			if (!DialogController.getInstance().optionFlags[DialogController.getInstance().selectedOption - 1]) {
				DialogController.getInstance().optionFlags[DialogController.getInstance().selectedOption - 1] = true;
			}
			break;
		}
		case -536870907: {
			if (!inputText.equals("0")) {
				advanceQueue();
				// Same pattern as the mail quantity case, for the market form: "0" keeps the box;
				// otherwise the count is stored, the form is popped and child 4's text and child
				// 3's icon are refilled.
				MarketActionHandler.getInstance().selectedCount = Byte.parseByte(inputText);
				GameContext.screen.currentForm.popForm();
				TextItem input = (TextItem) GameContext.screen.currentForm.getChildren().elementAt(4);
				input.setText(MarketActionHandler.getInstance().selectedPrice);
				input.setTextColor(Integer.parseInt(GameData.qualityColors[MarketActionHandler.getInstance().selectedQuality], 16));
				Button imce = (Button) GameContext.screen.currentForm.getChildren().elementAt(3);
				imce.setSprite(Assets.getInstance().itemIcon);
				imce.iconIndex = MarketActionHandler.getInstance().selectedValue;
				if (MarketActionHandler.getInstance().selectedGrade > 1) {
					imce.setCount(MarketActionHandler.getInstance().selectedCount);
				}
				imce.iconColor = Integer.parseInt(GameData.qualityColors[MarketActionHandler.getInstance().selectedQuality], 16);
				Draw.setupItemMenu(imce, new byte[]{2, 3, 4}, MarketActionHandler.actionLabels, MarketActionHandler.actionCodes, MarketActionHandler.actionFlags);
			}
			break;
		}
		case -536870906: {
			advanceQueue();
			MarketActionHandler.getInstance().resetSelection();
			break;
		}
		case -268435452: {
			// Nothing happens, so this box stays current.
			break;
		}
		case -268435450: {
			advanceQueue();
			byte row = AnimationController.getInstance().selectedPage;
			short column = AnimationController.getInstance().selectedSlot;
			// Outcome depends on the amount. 0 just pops the form. An amount between 0 and
			// maxCount stores part of the stack and leaves the rest: with maxCount 10 and an
			// amount of 3, the slot keeps 7. Anything else stores everything and empties the slot.
			// Each change is mirrored into the player's side grid before page 7 is refreshed.
			byte amount = Byte.parseByte(inputText);
			ItemGrid itemGrid = (ItemGrid) GameContext.screen.currentForm.getChildren().elementAt(3);
			if (amount == 0) {
				itemGrid.layout.popForm();
			} else if (amount > 0 && amount < maxCount) {
				AnimationController.getInstance().storeItem(itemGrid, row, column, amount);
				itemGrid.stackCounts[row][column] = (byte) (maxCount - amount);
				PlayerCharacter.getInstance().sideGrid.stackCounts[row][column] = itemGrid.stackCounts[row][column];
				itemGrid.handleSlotAction(itemGrid, itemGrid.currentPage, itemGrid.cursor);
				itemGrid.layout.popForm();
			} else {
				AnimationController.getInstance().storeItem(itemGrid, row, column, amount);
				itemGrid.itemIds[row][column] = -1;
				itemGrid.stackCounts[row][column] = 0;
				PlayerCharacter.getInstance().sideGrid.itemIds[row][column] = itemGrid.itemIds[row][column];
				PlayerCharacter.getInstance().sideGrid.stackCounts[row][column] = itemGrid.stackCounts[row][column];
				itemGrid.handleSlotAction(itemGrid, itemGrid.currentPage, itemGrid.cursor);
				itemGrid.layout.popForm();
			}
			AnimationController.getInstance().refreshPage(7);
			break;
		}
		case -266338297: {
			advanceQueue();
			InputField textField = (InputField) GameContext.screen.currentForm.getChildren().elementAt(4);
			TextField2 label = (TextField2) GameContext.screen.currentForm.getChildren().elementAt(2);
			// Packet 2097159 carries the trimmed field text, then the label's int, short, int and
			// byte items in that order.
			int intValue = ((Integer) label.items.elementAt(0)).intValue();
			short shortValue = ((Short) label.items.elementAt(1)).shortValue();
			int intValue1 = ((Integer) label.items.elementAt(2)).intValue();
			byte byteValue = ((Byte) label.items.elementAt(3)).byteValue();
			String s = textField.getTrimmedText();
			PacketWriter p = new PacketWriter(2097159);
			p.writeString(s);
			p.writeInt(intValue);
			p.writeShort(shortValue);
			p.writeInt(intValue1);
			p.writeByte(byteValue);
			NetworkClient.getInstance().queueMessage(p);
			GameContext.waitingReply = true;
			break;
		}
		case -266338296: {
			// Closes every form and sets state and sub-state back to 0 before sending 2097160.
			GameContext.screen.closeAll();
			if (GameContext.getState() != 0) {
				GameContext.setState((byte) 0);
			}
			if (GameContext.getSubState() != 0) {
				GameContext.setSubState((byte) 0);
			}
			advanceQueue();
			PacketWriter p = new PacketWriter(2097160);
			NetworkClient.getInstance().queueMessage(p);
			GameContext.waitingReply = true;
			break;
		}
		case -251658233: {
			advanceQueue();
			// Packet field order: item id, a zero byte, index, count, grade, slot, state. The
			// bound-gem case below repeats this order.
			PacketWriter p = new PacketWriter(983815);
			p.writeInt(MessageHandler.getInstance().itemId);
			MessageHandler.getInstance();
			p.writeByte((byte) 0);
			p.writeShort(MessageHandler.getInstance().itemIndex);
			p.writeInt(MessageHandler.getInstance().itemCount);
			p.writeByte(MessageHandler.getInstance().itemGrade);
			p.writeShort(MessageHandler.getInstance().itemSlot);
			p.writeByte(MessageHandler.getInstance().itemState);
			NetworkClient.getInstance().queueMessage(p);
			GameContext.waitingReply = true;
			break;
		}
		case -251658232: {
			advanceQueue();
			//装备与宝石绑定状态一致时直接镶嵌，否则先确认
			if (MessageHandler.getInstance().hasGem && MessageHandler.getInstance().isBound
					|| !MessageHandler.getInstance().hasGem && !MessageHandler.getInstance().isBound) {
				PacketWriter p = new PacketWriter(983815);
				p.writeInt(MessageHandler.getInstance().itemId);
				MessageHandler.getInstance();
				p.writeByte((byte) 0);
				p.writeShort(MessageHandler.getInstance().itemIndex);
				p.writeInt(MessageHandler.getInstance().itemCount);
				p.writeByte(MessageHandler.getInstance().itemGrade);
				p.writeShort(MessageHandler.getInstance().itemSlot);
				p.writeByte(MessageHandler.getInstance().itemState);
				NetworkClient.getInstance().queueMessage(p);
				GameContext.waitingReply = true;
				break;
			}
			// The confirmation is placed with mode 0; advanceQueue has already run, so it shows at
			// once when the queue was empty. Its id leads back to the plain inlay case above.
			// waitingReply is cleared because nothing has been sent yet.
			show((byte) 0, (byte) 0, MessageHandler.getInstance().itemName + "镶嵌到装备上后会变成绑定的宝石，是否继续？",
					"确定", "取消", -251658233, 0);
			if (GameContext.waitingReply) {
				GameContext.waitingReply = false;
			}
			break;
		}
		case -251658231: {
			advanceQueue();
			// Marks the item state as -1 and closes the current form.
			MessageHandler.getInstance().itemState = -1;
			GameContext.screen.currentForm.popForm();
			break;
		}
		case -201326328: {
			showLoading("请稍候");
			// Shows the loading box, then sends shop request 2097168.
			ShopHandler.getInstance().sendRequest(2097168);
			break;
		}
		case -201326327: {
			if (inputText != null && !inputText.equals("")) {
				advanceQueue();
				// Keeps the entered text as the shop remark and sends 2097169; with empty input
				// the box stays.
				ShopHandler.getInstance().remark = inputText;
				ShopHandler.getInstance().sendRequest(2097169);
				GameContext.waitingReply = true;
			}
			break;
		}
		case -201326326: {
			advanceQueue();
			GameContext.screen.currentForm.popForm();
			break;
		}
		case -201326325: {
			// Pops one form per history entry, plus one. The shop handler's target, tokens and
			// remark are then emptied.
			for (byte i = 0; i <= GameContext.screen.formHistory.size(); i++) {
				GameContext.screen.currentForm.popForm();
			}
			advanceQueue();
			if(ShopHandler.getInstance().targetName!=null&&!ShopHandler.getInstance().targetName.equals("")){
				ShopHandler.getInstance().targetName="";
			}
			if(ShopHandler.getInstance().targetId!=0){
				ShopHandler.getInstance().targetId =0;
			}
			if(ShopHandler.getInstance().firstToken!=null&&!ShopHandler.getInstance().firstToken.equals("")){
				ShopHandler.getInstance().firstToken="";
			}
			if(ShopHandler.getInstance().secondToken!=null&&!ShopHandler.getInstance().secondToken.equals("")){
				ShopHandler.getInstance().secondToken="";
			}
			if(ShopHandler.getInstance().remark!=null&&!ShopHandler.getInstance().remark.equals("")){
				ShopHandler.getInstance().remark="";
			}
			break;
		}
		case -18: {
			advanceQueue();
			// Closes the box, then starts the update checker.
			UpdateChecker.getInstance().start();
			break;
		}
		case -16: {
			advanceQueue();
			if(GameContext.screen.currentForm!=null){
				// Acts on the child at index 1 of the current form, enables the microblog
				// controller and closes the form. It does nothing when no form is open.
				Button2 view = (Button2) GameContext.screen.currentForm.getChildren().elementAt(1);
				ProfileForm.getInstance().handleAction(view, 1441808);
				MicroblogController.getInstance().setEnabled(true);
				GameContext.screen.currentForm.popForm();
			}
			break;
		}
		case -17: {
			advanceQueue();
			if(GameContext.screen.currentForm!=null){
				GameContext.screen.currentForm.popForm();
			}
			break;
		}
		case -14: {
			advanceQueue();
			// Opens the network settings form on top of the current form and switches the screen
			// to mode 1.
			MenuBuilder.pushForm();
			AccountMenu.getInstance();
			AccountMenu.showNetworkSetting();
			GameContext.screen.screenMode = 1;
			break;
		}
		case -12: {
			showLoading("请稍候");
			// Host, port and payload come from the selected server row, and field 6 is saved as
			// the last server. The old connection is then closed, and login packet 2162689 is
			// queued with: payload, version, user name, password, user id, a byte 1, fromTag and
			// md5. The user name is taken from ServerConnectTask unless the slot is 4 or that name
			// is empty.
			UiForm window = GameContext.screen.currentForm;
			ScrollableList list = (ScrollableList) window.getChildren().elementAt(3);
			Vector rows = list.items;
			ListItem row = (ListItem) rows.elementAt(list.selectedIndex);
			GameContext.host = row.getItemText(1);
			GameContext.port = row.getItemText(2);
			MainCanvas.serverPayload = row.getField(3);
			new StringBuffer().append("socket://").append(row.getField(1)).append(row.getField(2)).toString();
			Utils.saveStrings(new String[]{row.getField(6)}, "xlastserver");
			Utils.log("进入服务器:" + row.getField(0) + "," + row.getField(1) + "," + row.getField(2) + ","
					+ row.getField(3) + "," + row.getField(4) + "," + row.getField(5));
			new PacketWriter();
			NetworkClient.getInstance().close2();
			String payload = "payload=" + MainCanvas.serverPayload;
			PacketWriter p = new PacketWriter(2162689);
			p.writeString(payload);
			p.writeInt(GameContext.clientVersion);
			if (GameData.flagB != 4 && !ServerConnectTask.username.equals("")) {
				p.writeString(ServerConnectTask.username);
			} else {
				p.writeString(GameContext.userNames[GameData.flagB]);
			}
			p.writeString(GameContext.passwords[GameData.flagB]);
			p.writeString(ServerConnectTask.userId);
			p.writeByte((byte) 1);
			p.writeString(GameContext.fromTag);
			p.writeString(ServerConnectTask.getMd5());
			Draw.printLineDebug("First send gameserver --ver:" + GameContext.clientVersion + "," + "userName:"
					+ GameContext.userNames[GameData.flagB] + "," + "passWord:" + "******" + ","
					+ "PLATFORM:" + 1 + "," + "jarFrom:" + GameContext.fromTag + "," + "MD5:" + ServerConnectTask.getMd5());
			NetworkClient.getInstance().queueMessage(p);
			break;
		}
		case -11: {
			advanceQueue();
			// Closes the box, then shows notice kind 2 with the download URL.
			RechargeNotice.showNotice(GameContext.midlet, 2, ServerConnectTask.downloadUrl);
			break;
		}
		case -7:
		case -6:
		case -5:
		case -4: {
			// Key bindings on the list at child 4. -7 copies defaults for the list size plus 6
			// entries, but only relabels visible rows: 12 rows copy 18 bindings. -6 clears every
			// row and returns after advancing. -5 clears the row being edited and gives its
			// pending key to the row at defaultIndex. -4 just cancels.
			ScrollableList list = (ScrollableList) GameContext.screen.currentForm.getChildren().elementAt(4);
			switch (leftCommandId) {
			case -7:
				Utils.log("恢复默认~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				for (int i = 0; i < list.items.size() + 6; i++) {
					ScrollableList.keyBindings[i] = GameContext.defaultKeyValues[i];
					if (i < list.items.size()) {
						ListItem row = (ListItem) list.items.elementAt(i);
						row.setFirstItem(ListItem.getBitName(ScrollableList.keyBindings[i]));
					}
				}
				break;
			case -6:
				Utils.log("清空按键~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				for (int i = 0; i < list.items.size(); i++) {
					ListItem row = (ListItem) list.items.elementAt(i);
					ScrollableList.keyBindings[i] = 0;
					row.setFirstItem("");
				}
				advanceQueue();
				return;
			case -5: {
				int editingIndex = list.editingIndex;
				ListItem row = (ListItem) list.items.elementAt(editingIndex);
				Draw.printLineDebug("terms.length------->" + row.getItems().size());
				ScrollableList.keyBindings[list.editingIndex] = 0;
				list.editingIndex = -1;
				row.setFirstItem("");
				ListItem conflictRow = (ListItem) list.items.elementAt(UiForm.defaultIndex);
				ScrollableList.keyBindings[UiForm.defaultIndex] = list.pendingKey;
				conflictRow.setFirstItem(ListItem.getBitName(ScrollableList.keyBindings[UiForm.defaultIndex]));
				UiForm.defaultIndex = -1;
				break;
			}
			case -4:
				UiForm.defaultIndex = -1;
				break;
			default:
				return;
			}
			advanceQueue();
			break;
		}
		case -3: {
			// Closes the box, then closes every form.
			advanceQueue();
			GameContext.screen.closeAll();
			break;
		}
		case -2: {
			// Closes the box, then steps the current form's navigation back when a form is open.
			advanceQueue();
			if (GameContext.screen.currentForm != null) {
				GameContext.screen.currentForm.popNavigation();
			}
			break;
		}
		case -1: {
			// The id of a missing button: nothing happens.
			break;
		}
		case 0: {
			// The usual OK id. When the guide is at command 8 in state 1, it also resets the guide
			// and sends 1048577 with the menu target's tag.
			advanceQueue();
			if (NewbieGuide.getInstance().getCommand() == 8 && NewbieGuide.getInstance().getState() == 1) {
				NewbieGuide.getInstance().resetCommand();
				PacketWriter p = new PacketWriter(1048577);
				p.writeLong(ActorManager.getInstance().menuTarget.getTag());
				NetworkClient.getInstance().queueMessage(p);
				GameContext.waitingReply = true;
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Closes the current box and shows the next waiting one, if there is one. With an empty queue,
	 * messageBox stays null.
	 */
	public static void advanceQueue() {
		MainCanvas.instance.messageBox = null;
		if(MainCanvas.instance.messageQueue.length > 0) {
			MainCanvas.instance.messageBox = MainCanvas.instance.messageQueue[0];
			GameContext.screen.messageQueue = Draw.removeNode(GameContext.screen.messageQueue, 0);
		}		
	}
	//清除弹出框队列
	public static void clearQueue() {
		// Drops every waiting box and the current one; nothing is shown until the next show.
		MainCanvas.instance.messageQueue = new MessageBox[0];
		MainCanvas.instance.messageBox = null;
	}

	/**
	 * Each wrapped line is centred on its own. Rows are 12 pixels apart with the bitmap font,
	 * fontHeight+1 otherwise. Characters are drawn one at a time so that each can take a colour.
	 */
	public final void paint(Graphics myGraphics) {
		BorderPainter.drawInsetFrame(myGraphics, left, top, width, height);//底框
		int txtY=0;
		for (int i = 0; i < lineCount; i++) {
			int y = 0;
			int xx = 0;
			if (MainCanvas.useBitmapFont) {
				xx = textLeft + (textAreaWidth - BitmapFont.stringWidth(lines[i], 12) >> 1);
				y = top + 10 + i * 12;
			} else {
				xx = textLeft
						+ (textAreaWidth - MainCanvas.font.stringWidth(lines[i]) >> 1);
				y = top + 10 + (MainCanvas.fontHeight + 1) * i;
			}

			int nowWidth = 0;

			String contStr = lines[i];
			int jLen = 0;
			// jLen counts the characters of all earlier lines, giving each character an index into
			// the whole text. Example: with lines "ab" and "cde", the 'd' is at index 2+1 = 3.
			for (int m = 0; m < i; m++) {
				jLen += lines[m].length();
			}
			
			
			char[] contChars = contStr.toCharArray();
			int fLen = contChars.length;
			for (int j = 0; j < fLen; j++) {
				//彩色文字区段使用指定颜色
				if(text.flatPositions != null && text.flatPositions.length != 0){
					// A character whose index lies in [position, position+length) of a coloured
					// segment takes that segment's hexadecimal colour. Each range that misses
					// resets the default colour before the next one is tried.
					for (int m = 0; m < text.flatPositions.length; m++) {
						if (text.flatPositions[m] <= jLen + j
								&& jLen + j < text.flatPositions[m]+ text.flatBaseTexts[m].length()) {
							if (MainCanvas.useBitmapFont) {
								TextMetrics.setSolidColor(Integer.parseInt(text.flatReadings[m],16));
							} else {
								myGraphics.setColor(Integer.parseInt(text.flatReadings[m],16));
							}
							break;
						}
						if (MainCanvas.useBitmapFont) {
							BitmapFont.setColor(14802077);
						} else {
							myGraphics.setColor(14802077);
						}
					}
				}else{
					if (MainCanvas.useBitmapFont) {
						BitmapFont.setColor(14802077);
					} else {
						myGraphics.setColor(14802077);
					}					
				}
				
				int dis = 0;
				if (MainCanvas.useBitmapFont) {
					dis = Utils.charWidth(MainCanvas.font, contChars[j]);
					Draw.drawSmallChar(myGraphics, contChars[j], xx + nowWidth, y);
				} else {
					dis = myGraphics.getFont().charWidth(contChars[j]);
					myGraphics.drawChar(contChars[j], xx + nowWidth, y,
							Graphics.TOP | Graphics.LEFT);
				}
				// The pen moves by the actual width of each character, so mixed-width text stays
				// contiguous.
				nowWidth += dis;
			}
			// Ends up as the y of the last line; the input boxes are placed one lineHeight below
			// it.
			txtY=y;
		}
		if(dialogType==3){
			// Recorded here for the touch test in update. Before the first paint it is still 0.
			contentY=txtY;
			Utils.fillRoundRect(myGraphics, left+(width-buttonWidth>>1), txtY+lineHeight, buttonWidth, lineHeight, lineHeight / 5, lineHeight / 5, 5198681);
			Utils.fillRoundRect(myGraphics, left+(width-buttonWidth>>1)+1, txtY+lineHeight+1, buttonWidth-2, lineHeight-2, lineHeight / 5, lineHeight / 5, 15134952);
			if(inputText!=null&&!inputText.equals("")){
				if (MainCanvas.useBitmapFont) {
					Utils.drawBitmapString(myGraphics,inputText, left+(width-buttonWidth>>1)+2, txtY+lineHeight+2, 5318166);
				}else{
					Draw.drawColorText(myGraphics,inputText, left+(width-buttonWidth>>1)+2, txtY+lineHeight+2, 5318166);
				}
				
			}
		} else if(dialogType==6){
			// Same outer and inner rounded rectangles as type 3, drawn twice and shifted 20 pixels
			// right, with the second box lineHeight+2 lower.
			contentY=txtY;
			Utils.fillRoundRect(myGraphics, left+(width-buttonWidth>>1)+20, txtY+lineHeight, buttonWidth, lineHeight, lineHeight / 5, lineHeight / 5, 5198681);
			Utils.fillRoundRect(myGraphics, left+(width-buttonWidth>>1)+20, txtY+(lineHeight<<1)+2, buttonWidth, lineHeight, lineHeight / 5, lineHeight / 5, 5198681);
			Utils.fillRoundRect(myGraphics, left+(width-buttonWidth>>1)+21, txtY+lineHeight+1, buttonWidth-2, lineHeight-2, lineHeight / 5, lineHeight / 5, 15134952);
			Utils.fillRoundRect(myGraphics, left+(width-buttonWidth>>1)+21, txtY+(lineHeight<<1)+3, buttonWidth-2, lineHeight-2, lineHeight / 5, lineHeight / 5, 15134952);
			if(firstFieldValue!=null&&!firstFieldValue.equals("")){
				if(MainCanvas.useBitmapFont) {
					//超出输入框宽度时截断显示
					if(firstFieldValue.length()*12>buttonWidth-2) {
						String showStr=firstFieldValue.substring(0, firstFieldValue.length()-5);
						Utils.drawBitmapString(myGraphics,showStr+"…",left+(width-buttonWidth>>1)+22, txtY+lineHeight+2, 5318166);
					}else {
						Utils.drawBitmapString(myGraphics,firstFieldValue,left+(width-buttonWidth>>1)+22, txtY+lineHeight+2, 5318166);
					}
				}else {
					if(firstFieldValue.length()*12>buttonWidth-2) {
						String showStr=firstFieldValue.substring(0, firstFieldValue.length()-5);
						Draw.drawColorText(myGraphics,showStr+"…",left+(width-buttonWidth>>1)+23, txtY+lineHeight+2, 5318166);
					}else {
						Draw.drawColorText(myGraphics,firstFieldValue,left+(width-buttonWidth>>1)+23, txtY+lineHeight+2, 5318166);
					}
				}				
			}
			if(secondFieldValue!=null&&!secondFieldValue.equals("")){
				if(MainCanvas.useBitmapFont){
					if(secondFieldValue.length()*12>buttonWidth-2) {
						String showStr2=secondFieldValue.substring(0, secondFieldValue.length()-5);
						Utils.drawBitmapString(myGraphics,showStr2+"…",left+(width-buttonWidth>>1)+22, txtY+(lineHeight<<1)+4, 5318166);
					}else {
						Utils.drawBitmapString(myGraphics,secondFieldValue,left+(width-buttonWidth>>1)+22, txtY+(lineHeight<<1)+4, 5318166);
					}
				}
				else {
					if(secondFieldValue.length()*12>buttonWidth-2) {
						String showStr2=secondFieldValue.substring(0, secondFieldValue.length()-5);
						Draw.drawColorText(myGraphics,showStr2+"…",left+(width-buttonWidth>>1)+23, txtY+(lineHeight<<1)+4, 5318166);
					}else {
						Draw.drawColorText(myGraphics,secondFieldValue,left+(width-buttonWidth>>1)+23, txtY+(lineHeight<<1)+4, 5318166);
					}
				}				
			}
			// Labels are right-aligned so that they end 10 pixels to the left of the field box,
			// which starts 20 pixels in.
			if(firstFieldLabel!=null&&!firstFieldLabel.equals("")){
				if (MainCanvas.useBitmapFont) {
					Utils.drawBitmapString(myGraphics,firstFieldLabel,left+(width-buttonWidth>>1)-BitmapFont.stringWidth(firstFieldLabel,12)+10, txtY+lineHeight+2, 14802077);
				} else {
					Draw.drawColorText(myGraphics,firstFieldLabel,left+(width-buttonWidth>>1)-GameContext.font.stringWidth(firstFieldLabel)+10, txtY+lineHeight+2, 14802077);
				}
			}
			if(secondFieldLabel!=null&&!secondFieldLabel.equals("")){
				if (MainCanvas.useBitmapFont) {
					Utils.drawBitmapString(myGraphics,secondFieldLabel,left+(width-buttonWidth>>1)-BitmapFont.stringWidth(secondFieldLabel,12)+10, txtY+(lineHeight<<1)+4, 14802077);
				} else {
					Draw.drawColorText(myGraphics,secondFieldLabel,left+(width-buttonWidth>>1)-GameContext.font.stringWidth(secondFieldLabel)+10, txtY+(lineHeight<<1)+4, 14802077);
				}
			}
		}
		// A single button is centred on the screen. With two buttons, each sits 4 pixels in from
		// its side of the box. Labels start 12 pixels inside their frames, matching the padding
		// added in the constructor.
		if(singleButton){
			if (leftLabel != null && leftLabel.length() > 0) {
				BorderPainter.drawButtonFrame(myGraphics,
						MainCanvas.screenWidth - leftLabelWidth >> 1, top +
								height - buttonHeight - 1-3,
						leftLabelWidth, buttonHeight);//按钮底框
				if (MainCanvas.useBitmapFont) {
					Utils.drawBitmapString(myGraphics,leftLabel, (MainCanvas.screenWidth - leftLabelWidth >> 1)
							+ 12, top + height - buttonHeight - 1
							+ (buttonHeight - 12 >> 1) - 4, 6764569);
				} else {
					Draw.drawColorText(myGraphics, leftLabel, (GameContext.screenWidth - leftLabelWidth >> 1)
							+ 12, top + height
							- buttonHeight - 1
							+ (buttonHeight - MainCanvas.fontHeight >> 1) - 3,
							6764569);
				}
			}
		}else{
			if (leftLabel != null && leftLabel.length() > 0) {
				BorderPainter.drawButtonFrame(myGraphics,
						left + 4, top +
								height - buttonHeight - 1-3,
						leftLabelWidth, buttonHeight);//按钮底框
				if (MainCanvas.useBitmapFont) {
					Utils.drawBitmapString(myGraphics,leftLabel, left
							+ 4 + 12, top + height
							- buttonHeight - 1 + (buttonHeight - 12 >> 1) - 4,
							6764569);
				} else {
					Draw.drawColorText(myGraphics, leftLabel, left
							+ 4 + 12, top + height
							- buttonHeight - 1
							+ (buttonHeight - MainCanvas.fontHeight >> 1) - 3,
							6764569);
				}
			}
			if (rightLabel != null && rightLabel.length() > 0) {
				BorderPainter.drawButtonFrame(myGraphics,
						left + width - rightLabelWidth  - 4, top +
								height - buttonHeight - 1-3,
						rightLabelWidth, buttonHeight);//按钮底框
				if (MainCanvas.useBitmapFont) {
					Utils.drawBitmapString(myGraphics,rightLabel, (left + width - rightLabelWidth - 4)
							+ 12, top + height - buttonHeight - 1
							+ (buttonHeight - 12 >> 1) - 4, 6764569);
				} else {
					Draw.drawColorText(myGraphics, rightLabel, (left + width
							- rightLabelWidth -4)+ 12, top + height
							- buttonHeight - 1
							+ (buttonHeight - MainCanvas.fontHeight >> 1) - 3,
							6764569);
				}
			}
		}
		
		//四角装饰
		Assets.getInstance().cornerSprite.drawTile(myGraphics, left-1, top-1, 0, 0);
		// Four corner tiles, using frames 0, 5, 1 and 7, overlap the frame's edge by one pixel.
		Assets.getInstance().cornerSprite.drawTile(myGraphics, left+width-Assets.getInstance().cornerSprite.tileWidth+1, top-1, 0, 5);
		Assets.getInstance().cornerSprite.drawTile(myGraphics, left-1, top+height-Assets.getInstance().cornerSprite.tileHeight+1, 0, 1);
		Assets.getInstance().cornerSprite.drawTile(myGraphics, left+width-Assets.getInstance().cornerSprite.tileWidth+1, top+height-Assets.getInstance().cornerSprite.tileHeight+1, 0, 7);
		
		//新手引导时闪烁提示按钮
		if(!singleButton && leftLabel!=null && leftLabel.length()>0
				&& NewbieGuide.getInstance().getCommand() == 2 && NewbieGuide.getInstance().getState() == 1 && GameContext.frameTick%4==0){
			// Every fourth frame outlines the left button for guide command 2 or the right button
			// for command 8. These are the same conditions under which update advances the guide.
			Draw.drawNestedRect(myGraphics,left + 4-2, top +
					height - buttonHeight - 1-3-2, leftLabelWidth+4, buttonHeight+4, NewbieGuide.colors);
		}
		if(!singleButton && rightLabel!=null && rightLabel.length()>0
				&& NewbieGuide.getInstance().getCommand() == 8 && NewbieGuide.getInstance().getState() == 1 && GameContext.frameTick%4==0){
			Draw.drawNestedRect(myGraphics,left + width - rightLabelWidth - 4-2, top +
					height - buttonHeight - 1-3-2, rightLabelWidth+4 , buttonHeight+4, NewbieGuide.colors);
		}
		//等待框后面的动态省略号
		if (message.equals("请稍候") && message == "请稍候") {
			// Dots start at the end of the centred text and are 5 pixels apart. dotCount rises
			// when frameTick%3 is 1 and goes back to 0 after 4, so the dots cycle 1, 2, 3, 3, 0.
			myGraphics.setColor(14802077);
			if(dotCount>0){
				myGraphics.drawString(".",MainCanvas.useBitmapFont ? textLeft
							+ (textAreaWidth - BitmapFont.stringWidth("请稍候",12) >> 1) + BitmapFont.stringWidth("请稍候",12) : textLeft
							+ (textAreaWidth - MainCanvas.font
									.stringWidth("请稍候") >> 1)
							+ MainCanvas.font.stringWidth("请稍候"),
							txtY, Graphics.TOP | Graphics.LEFT);
			}
			if(dotCount>1){
				myGraphics.drawString(".",(MainCanvas.useBitmapFont ? textLeft
							+ (textAreaWidth - BitmapFont.stringWidth("请稍候",12) >> 1) + BitmapFont.stringWidth("请稍候",12) : textLeft
							+ (textAreaWidth - MainCanvas.font
									.stringWidth("请稍候") >> 1)
							+ MainCanvas.font.stringWidth("请稍候")) + 5,
							txtY, Graphics.TOP | Graphics.LEFT);
			}
			if(dotCount>2){
				myGraphics.drawString(".",(MainCanvas.useBitmapFont ? textLeft
							+ (textAreaWidth - BitmapFont.stringWidth("请稍候",12) >> 1) + BitmapFont.stringWidth("请稍候",12) : textLeft
							+ (textAreaWidth - MainCanvas.font
									.stringWidth("请稍候") >> 1)
							+ MainCanvas.font.stringWidth("请稍候")) + 10,
							txtY, Graphics.TOP | Graphics.LEFT);
			}
			if(GameContext.frameTick%3==1){
				dotCount++;			
			}
			if(dotCount>4){
				dotCount=0;				
			}
		}
	}

	public static String getInputText() {
		// Read by the input listener and other classes to get the shared value of the single
		// input.
		return inputText;
	}

	public static void setInputText(String inputText) {
		MessageBox.inputText = inputText;
	}

	public static byte getInputType() {
		return inputType;
	}

	public static byte getInputMode() {
		return inputMode;
	}
	
	/**
	 * Bare packets for the three listed ids, without waiting for a reply. 917509 sends timerEnd
	 * and then timerStart as longs. Any other id sets waitingReply. The box is closed in every
	 * case.
	 */
	private static void dispatchCommand(int leftCommandId) {
		switch (leftCommandId) {
		case 262175:
		case 262176:
		case 917516:
		{
			PacketWriter p = new PacketWriter(leftCommandId);
			NetworkClient.getInstance().queueMessage(p);
			break;
		}
		case 917509:
		{
			PacketWriter p = new PacketWriter(917509);
			p.writeLong(timerEnd);
			p.writeLong(timerStart);
			NetworkClient.getInstance().queueMessage(p);
			break;
		}
		default:
		{
			PacketWriter p = new PacketWriter(leftCommandId);
			NetworkClient.getInstance().queueMessage(p);
			GameContext.waitingReply = true;
			break;
		}
		}
		advanceQueue();
	}

	/**
	 * Used by the type 6 form listener on OK. paint shows the stored value in the first field box.
	 */
	public static void setFirstFieldValue(String firstFieldValue) {
		MessageBox.firstFieldValue = firstFieldValue;
	}

	public static String getFirstFieldValue() {
		return firstFieldValue;
	}

	/**
	 * Stores the second field's value, which paint draws in the lower box and the confirm branch
	 * sends after the first.
	 */
	public static void setSecondFieldValue(String secondFieldValue) {
		MessageBox.secondFieldValue = secondFieldValue;
	}

	public static String getSecondFieldValue() {
		return secondFieldValue;
	}
}
