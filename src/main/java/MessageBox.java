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
	
	private RichText text;
	private String[] lines;
	private byte lineCount;
	public byte dialogType;
	private short left, top, width, height,
		textLeft,//文字显示位置
		textAreaWidth,//文字显示区域宽度
		buttonWidth = (short) ((MainCanvas.charWidth << 3) + 4),//输入框宽度
		leftLabelWidth, rightLabelWidth;//左右按钮宽度
	private int buttonHeight;//按钮高度
	
	private static byte inputType;//输入框最大长度
	private static byte inputMode;//输入数值类型：0 byte,1 short,2 int,3 long,4 字符串
	public static long maxCount;//最大数值
	private int leftCommandId = -1,//左命令ID
		rightCommandId = -1,//右命令ID
		extraParam = 0,//额外的整型参数
		contentY;//文字末行Y坐标
	
	private String leftLabel = "",//左按钮文字
		rightLabel = "",//右按钮文字
		message = "";//消息框内容
	
	private boolean singleButton = false;
	private ByteStream item;
	public static boolean deleteMode;
	private static String inputText = "";
	private static String firstFieldValue = "";
	private static String secondFieldValue = "";
	private static String firstFieldLabel = "";
	private static String secondFieldLabel = "";
	
	public static String pendingInput;
	
	private static byte lineHeight = 0;
	private static byte charWidth;
	private static long openedAt = 0L;
	private static byte dotCount = 0;
		
	/**
	 * Builds a box but does not show it; show() decides where it goes. myType is not used here. A
	 * right command id of -1 makes a single-button box that is centred on the screen.
	 */
	private MessageBox(byte myType, byte myDialogType, String myMessage, 
			String myLeftLabel, String myRightLabel, int myLeftCommandId, int myRightCommandId) {
		dialogType = myDialogType;
		leftLabel = myLeftLabel;
		rightLabel = myRightLabel;
		leftCommandId = myLeftCommandId;
		rightCommandId = myRightCommandId;
		if(rightCommandId==-1){
			singleButton=true;
		}else{
			singleButton=false;
		}
		if (MainCanvas.useBitmapFont) {
			// A button is the label width plus 23 pixels, which leaves 12 pixels before the label
			// text as drawn in paint().
			leftLabelWidth = (short) (BitmapFont.stringWidth(leftLabel, 12) - 1 + 24);
		} else {
			leftLabelWidth = (short) (MainCanvas.font.stringWidth(leftLabel) - 1 + 24);
		}
		if (MainCanvas.useBitmapFont) {
			rightLabelWidth = (short) (BitmapFont.stringWidth(rightLabel, 12) - 1 + 24);
		} else {
			rightLabelWidth = (short) (MainCanvas.font.stringWidth(rightLabel) - 1 + 24);
		}
		// The shift binds after the subtraction, so this is (screenWidth - 166) >> 1, which
		// centres the 166-pixel box. For example, a screen 240 wide gives left = 37.
		left = (short) (MainCanvas.screenWidth - 176 + 10 >> 1);
		width = 166;
		textLeft = (short) (left + 6);//文字显示位置
		textAreaWidth = (short) (width - 12);//文字显示区域宽度
		if (MainCanvas.useBitmapFont) {
			lineHeight = 22;
			charWidth = 12;
		} else {
			lineHeight = (byte) (MainCanvas.fontHeight + 2);
			charWidth = (byte) MainCanvas.fontHeight;
		}
		// This fills lines and lineCount, which paint() and the height below rely on, so it must
		// run before the height is worked out.
		wrapLines(myMessage, textAreaWidth);
		message=myMessage;
		for(int i=0;i<lines.length;i++){
			Utils.log(lines[i]);
		}

		buttonHeight = 18;
		// Type 3 adds one input row and type 6 adds two input rows plus 20 more pixels. For
		// example, with a bitmap font, 2 lines in type 0 give 2*12 + 12 + 18 + 20 = 74.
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
		// Centres the box vertically, with the same precedence as left. For example, a screen 320
		// high and a height of 74 give top = 123.
		top = (short) (MainCanvas.screenHeight - height >> 1);
	}
	
	//自动换行
	private void wrapLines(String myMessage, short textAreaWidth/*文字显示区域宽度*/) {
		lines = new String[0];
		String[] tmp = null;

		text = new RichText(myMessage, textAreaWidth);
		for (int i = 0; i < text.paragraphs.length; i++) {
			tmp = Utils.wrapText(text.paragraphs[i], textAreaWidth, MainCanvas.useBitmapFont);
			lines = Utils.concat(lines, tmp);
		}
		lineCount = (byte) lines.length;
	}

	public static final void show(byte myType, byte myDialogType, String myMessage, 
									String myLeftLabel, String myRightLabel,
									int myLeftCommandId, int myRightCommandId) {
		show(myType, myDialogType, myMessage, myLeftLabel, myRightLabel, myLeftCommandId, myRightCommandId, -1, null);
	}
	
	public static final void showWithParam(byte myType, byte myDialogType, String myMessage, String myLeftLabel, 
								String myRightLabel, int myLeftCommandId, int myRightCommandId, int extraParam){
		show(myType, myDialogType, myMessage, myLeftLabel, myRightLabel, myLeftCommandId, myRightCommandId, extraParam, null);
	}
	
	public static final void showWithListener(byte myType, byte myDialogType, String myMessage, 
			String myLeftLabel, String myRightLabel,
			int myLeftCommandId, int myRightCommandId, ByteStream listener){
		show(myType, myDialogType, myMessage, myLeftLabel, myRightLabel, myLeftCommandId, myRightCommandId, -1,listener);
	}
	
	public static final void showInput(byte myType, byte myDialogType, String myMessage, 
			String myLeftLabel, String myRightLabel, int myLeftCommandId, int myRightCommandId, byte myInputType,byte myInputMode, ByteStream listener) {
		
		// show() runs first, and the shared static input state is set after it. Every input box
		// reads the same statics, so a later input box overwrites the values of an earlier one
		// that is still queued.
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
		
		// This always opens as a type 3 box that clears the queue, with right command 0 and an
		// input of up to 2 characters in mode 0, whatever arguments are passed in.
		show((byte) 3, (byte) 3, myMessage+"，请按中间键输入！", 
				myLeftLabel, myRightLabel,
				myLeftCommandId, 0,-1,listener);
		inputType = 2;
		inputMode = 0;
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
		MessageBox.secondFieldLabel = secondFieldLabel;
		if(inputMode!=4){
			firstFieldValue ="0";
			secondFieldValue ="0";
		}else{
			firstFieldValue = "";
			secondFieldValue ="";
		}
	}

	
	
	/**
	 * myType decides placement. 0 appends to the queue, or shows the box at once if none is open.
	 * 1 shows it only when no box is open and the canvas is not in state 5 with a non-zero
	 * sub-state; otherwise the box is dropped. 2 shows it now and pushes the current box back to
	 * the head of the queue. 3 shows it now and empties the queue.
	 */
	private static final void show(byte myType/*0排队 1空闲时显示 2插到队首 3清空队列*/, byte myDialogType, String myMessage, 
									String myLeftLabel, String myRightLabel,
									int myLeftCommandId, int myRightCommandId, int extraParam, ByteStream item)  {
		MessageBox newMsg = new MessageBox(myType, myDialogType, myMessage, myLeftLabel, myRightLabel, myLeftCommandId, myRightCommandId);
		newMsg.extraParam = extraParam;
		newMsg.item = item;
		switch (myType) {
		case 0:
			if(MainCanvas.instance.messageBox != null){
				MainCanvas.instance.messageQueue=Utils.insert(MainCanvas.instance.messageQueue, MainCanvas.instance.messageQueue.length, newMsg);
			}else{
				MainCanvas.instance.messageBox = newMsg;
			}
			break;
		case 1:
			if (MainCanvas.instance.messageBox != null || (MainCanvas.getState() == 5 && MainCanvas.getSubState() != 0)) {
				break;
			}
			MainCanvas.instance.messageBox = newMsg;
			break;
		case 2:
			if (MainCanvas.instance.messageBox == null) {
				MainCanvas.instance.messageBox = newMsg;
			} else {
				// The box being replaced goes back to the front of the queue, so it reappears as
				// soon as the new one is dismissed.
				MainCanvas.instance.messageQueue = Utils.insert(MainCanvas.instance.messageQueue, 0, MainCanvas.instance.messageBox);
				MainCanvas.instance.messageBox = newMsg;
			}
			break;
		case 3:
			MainCanvas.instance.messageBox = newMsg;
			MainCanvas.instance.messageQueue=new MessageBox[0];
			break;
		}
	}
	
	public static final void showAlert(String myMessage) {
		MessageBox.show((byte) 2, (byte) 0, myMessage, "确定", "", 0, -1);
	}

	public static final void showConfirm(String myMessage) {
		MessageBox.show((byte) 3, (byte) 0, myMessage, "确定", "", 0, -1);
	}

	public static final void showWait() {
		showLoading("请稍候");
	}

	/**
	 * openedAt starts the 100-second timeout that update() checks. The queue is cleared first so
	 * that no older box is waiting behind the loading box.
	 */
	public static final void showLoading(String myMessage) {
		openedAt = System.currentTimeMillis();
		clearQueue();
		MessageBox.show((byte) 3, (byte) 0, myMessage, "", "", -1, -1);		
		// dotCount starts at 1 so that the first dot is drawn at once.
		dotCount = 1;
	}
	
	/**
	 * Called once per frame for the open box. Touch taps are turned into key presses, and then the
	 * pressed key is dispatched by dialogType. The early returns skip the clearKeys() at the end.
	 */
	public final void update() {
		//触屏点击转换为按键
		if(GameConfig.touchEnabled && MainCanvas.isKeyPressed(268435456)){
			if(singleButton){
				// A single-button box has its button centred on the whole screen, not inside the
				// box. This matches where paint() draws it.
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
				// contentY is set by paint(), so the tap area for the input field follows the last
				// text line drawn.
				if(dialogType==3&&MainCanvas.hitTestArea(left+(width-buttonWidth>>1),contentY+lineHeight, buttonWidth-1, lineHeight-1)){
					MainCanvas.pressKey(65536);
				}
				if(dialogType==6&&MainCanvas.hitTestArea(left+(width-buttonWidth>>1)+20,contentY+lineHeight, 
						buttonWidth, (lineHeight<<1)+1)){
					MainCanvas.pressKey(65536);
				}
			}
		}
		
		// A box with no commands is a wait box. After 100000 ms (100 s) it is replaced by a
		// timeout notice; that notice uses type 3, so it also clears the queue.
		if(leftCommandId == -1 && rightCommandId == -1) {//等待服务器响应
			if(System.currentTimeMillis()-openedAt>100000L){
				showConfirm("连接超时，请重新尝试！");
			}
			return;
		}
		// 196608 is 131072 | 65536, so either the left key or the centre key confirms a
		// single-button box.
		if(singleButton&&MainCanvas.isKeyPressed(196608)){
			// Positive ids go to the server and are then followed up in runCommand(). Zero and
			// negative ids are handled locally in handleCommand().
			if (leftCommandId > 0) {
				Network.getInstance().sendCommand(leftCommandId);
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
							p.write(item);
						}
						Network.getInstance().sendPacket(p);
					}else{
						Network.getInstance().sendCommand(leftCommandId);
					}
					runCommand(leftCommandId);
				} else {
					handleCommand(leftCommandId);
				}
			} else if (MainCanvas.isKeyPressed(262144)) {
				if (rightCommandId > 0) {
					Network.getInstance().sendCommand(rightCommandId);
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
					// Type 1 sends extraParam, which showWithParam set, after the command id.
					p.write(extraParam);
					Network.getInstance().sendPacket(p);
					runCommand(leftCommandId);
				} else {
					handleCommand(leftCommandId);
				}
			} else if (MainCanvas.isKeyPressed(262144)) {
				if (rightCommandId > 0) {
					PacketWriter p = new PacketWriter(rightCommandId);
					p.write(extraParam);
					Network.getInstance().sendPacket(p);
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
					p.write(item);
					Network.getInstance().sendPacket(p);
					runCommand(leftCommandId);
				} else {
					handleCommand(leftCommandId);
				}
				// The guide moves on when either button closes the box at stage 2 or stage 8, step
				// 1. These are the same stages that paint() highlights.
				if(Guide.getInstance().getStage() ==2 &&Guide.getInstance().getStep() ==1){
					Guide.getInstance().next();
				}
				if(Guide.getInstance().getStage() ==8 &&Guide.getInstance().getStep() ==1){
					Guide.getInstance().next();
				}
			} else if (MainCanvas.isKeyPressed(262144)) {
				if (rightCommandId > 0) {
					PacketWriter p = new PacketWriter(rightCommandId);
					p.write(item);
					Network.getInstance().sendPacket(p);
					runCommand(rightCommandId);
				} else {
					handleCommand(rightCommandId);
				}
				if(Guide.getInstance().getStage() ==2 &&Guide.getInstance().getStep() ==1){
					Guide.getInstance().next();
				}
				if(Guide.getInstance().getStage() ==8 &&Guide.getInstance().getStep() ==1){
					Guide.getInstance().next();
				}
			}
			break;
		case 3:
			if (MainCanvas.isKeyPressed(65536)) {
				// The centre key opens a native Form for text entry. The typed text is stored only
				// on OK, and both OK and Cancel return the display to the canvas.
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
				MainCanvas.midlet.display.setCurrent(form);// 替换当前显示的屏幕为form
			} else if (MainCanvas.isKeyPressed(131072)) {
				if (leftCommandId > 0) {
					ByteStream bs = new ByteStream();
					// Empty input, or "0" in a numeric mode, returns without sending anything and
					// without clearing keys, so the box stays open.
					if(inputText == null || inputText.equals("")) {
						return;
					}
					switch (inputMode) {
					case 0:
						if(inputText.equals("0")){
							return;
						}
						// The parse follows inputMode. A value out of range for that type throws
						// NumberFormatException out of update().
						bs.write(Byte.parseByte(inputText));
						break;
					case 1:
						if(inputText.equals("0")){
							return;
						}
						bs.write(Short.parseShort(inputText));
						break;
					case 2:
						if(inputText.equals("0")){
							return;
						}
						bs.write(Integer.parseInt(inputText));
						break;
					case 3:
						if(inputText.equals("0")){
							return;
						}
						bs.write(Long.parseLong(inputText));
						break;
					case 4:
						bs.write(inputText);
						break;
					}
					// Sell and buy append the chosen amount to the shared item stream and open a
					// type 3 confirmation that carries the same stream.
					switch (leftCommandId) {
					case 1638403:
						item.write(Byte.parseByte(inputText));
						showWithListener((byte) 3, (byte) 0, "确定出售此物品吗？", "确定", "返回", 1638403, 0, item);
						break;
					case 2097154:
						item.write(Byte.parseByte(inputText));
						showWithListener((byte) 3, (byte) 0, "确定购买此物品吗？", "确定", "返回", 2097154, 0, item);
						break;
					}
					PacketWriter p = new PacketWriter(leftCommandId);
					if (item!=null) {
						p.write(item);							
					}
					p.write(bs);
					Network.getInstance().sendPacket(p);
					runCommand(leftCommandId);
				} else {
					handleCommand(leftCommandId);
				}
				// deleteMode and pendingInput are reset after either button, so the next input box
				// starts from defaults.
				if(deleteMode){
					deleteMode=false;
				}
				if(pendingInput!=null&&!pendingInput.equals("")){
					pendingInput="";
				}
			} else if (MainCanvas.isKeyPressed(262144)) {
				if (rightCommandId > 0) {
					PacketWriter p = new PacketWriter(rightCommandId);
					Network.getInstance().sendPacket(p);
					p.write(item);
					Network.getInstance().sendPacket(p);
					runCommand(rightCommandId);
				} else {
					handleCommand(rightCommandId);
				}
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
				// Type 4 sends the command through dispatchCommand(), which advances the queue
				// itself instead of going through runCommand().
				if (leftCommandId > 0) {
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
					PacketWriter p = new PacketWriter(leftCommandId);
					Network.getInstance().sendPacket(p);
					runCommand(leftCommandId);
				} else {
					handleCommand(leftCommandId);
				}
			} else if (MainCanvas.isKeyPressed(262144)) {
				if (rightCommandId > 0) {
					PacketWriter p = new PacketWriter(rightCommandId);
					Network.getInstance().sendPacket(p);
					runCommand(rightCommandId);
				} else {
					handleCommand(rightCommandId);
				}
			}
			break;
		case 6:
			if (MainCanvas.isKeyPressed(65536)) {
				Form form = new Form("请输入");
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
					// Both fields must be non-empty. Numeric modes refuse only when both fields
					// are "0".
					if ((firstFieldValue == null || firstFieldValue.equals("")) || 
							(secondFieldValue == null || secondFieldValue.equals(""))) {
						return;
					}
					switch (inputMode) {
					case 0:
						if(firstFieldValue.equals("0") && secondFieldValue.equals("0")){
							return;
						}
						bs.write(Byte.parseByte(firstFieldValue));
						bs.write(Byte.parseByte(secondFieldValue));
						break;
					case 1:
						if(firstFieldValue.equals("0") && secondFieldValue.equals("0")){
							return;
						}
						bs.write(Short.parseShort(firstFieldValue));
						bs.write(Short.parseShort(secondFieldValue));
						break;
					case 2:
						if(firstFieldValue.equals("0") && secondFieldValue.equals("0")){
							return;
						}
						bs.write(Integer.parseInt(firstFieldValue));
						bs.write(Integer.parseInt(secondFieldValue));
						break;
					case 3:
						if(firstFieldValue.equals("0") && secondFieldValue.equals("0")){
							return;
						}
						bs.write(Long.parseLong(firstFieldValue));
						bs.write(Long.parseLong(secondFieldValue));
						break;
					case 4:
						bs.write(firstFieldValue);
						bs.write(secondFieldValue);
						break;
					}
					PacketWriter p = new PacketWriter(leftCommandId);
					if (item!=null) {
						p.write(item);							
					}
					p.write(bs);
					Network.getInstance().sendPacket(p);
					runCommand(leftCommandId);
				} else {
					handleCommand(leftCommandId);
				}
			} else if (MainCanvas.isKeyPressed(262144)) {
				if (rightCommandId > 0) {
					PacketWriter p = new PacketWriter(rightCommandId);
					Network.getInstance().sendPacket(p);
					p.write(item);
					Network.getInstance().sendPacket(p);
					runCommand(rightCommandId);
				} else {
					handleCommand(rightCommandId);
				}
			}
			break;
		}
		// Clears the keys so that one press is not handled again on the next frame.
		MainCanvas.clearKeys();
	}

	//命令已发送后在这里分支
	private static void runCommand(int leftCommandId) {
		switch (leftCommandId) {
		case -184549375:
			ShopPanel.reset();
			ShopPanel.load(MainCanvas.instance.currentWindow.focused.id, (ItemGrid) MainCanvas.instance.currentWindow.focused);
			MainCanvas.awaitingReply = true;
			break;
		case 65546:
			GameData.clear();
			GameData.release();
			Guide.getInstance().next();
			// This command is sent a second time here, after the local data has been cleared, and
			// then the connection is closed.
			Network.getInstance().sendCommand(leftCommandId);
			Network.getInstance().close();
			break;
		case 65547:
			Guide.getInstance().next();
			GameData.clear();
			GameData.release();
			break;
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
			MainCanvas.awaitingReply = true;
			break;
		case 589829: {
			ItemGrid it = null;
			switch (MainCanvas.instance.currentWindow.tabId) {
			case -1879048191:
				it = (ItemGrid) MainCanvas.instance.currentWindow.getComponents().elementAt(3);
				break;
			case 786433:
				it = (ItemGrid) MainCanvas.instance.currentWindow.getComponents().elementAt(4);
				break;
			}
			// Only the two tab ids listed set it. Any other tab leaves it null, and the next line
			// would throw.
			it.selectedIndex = -1;
			MainCanvas.awaitingReply = true;
			break;
		}
		case 786440: {
			ItemGrid it=(ItemGrid) MainCanvas.instance.currentWindow.getComponents().elementAt(2);
			it.selectedIndex=-1;
			MainCanvas.awaitingReply = true;
			break;
		}
		case 1114128: {
			PacketWriter p = new PacketWriter(1114128);
			Network.getInstance().sendPacket(p);
			break;
		}
		case 1245188:
			MainCanvas.refreshPlayer();
			MainCanvas.awaitingReply = true;
			break;
		case 1638403:
		case 1638404:
		case 1638417:
			StallPanel.reset();
			StallPanel.load(MainCanvas.instance.currentWindow.focused.id,(ItemGrid) MainCanvas.instance.currentWindow.focused);
			MainCanvas.awaitingReply = true;
			break;
		case 2097157:
			SceneManager.reset();
			MainCanvas.awaitingReply = true;
			break;
		}
		// Advancing here drops this box. For 524290, the loading box is shown only after that
		// step, so it is not removed straight away.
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
			ItemGrid itemGrid = (ItemGrid) MainCanvas.instance.currentWindow.focused;
			itemGrid.selectedIndex = -1;
			break;
		}
		case -1879048189: {
			advanceQueue();
			TextLabel label = (TextLabel) MainCanvas.instance.currentWindow.getComponents().elementAt(2);
			// The label's values are read in this order: int, byte, short. The packet is written
			// in that same order.
			int intValue = ((Integer) label.values.elementAt(0)).intValue();
			byte byteValue = ((Byte) label.values.elementAt(1)).byteValue();
			short shortValue = ((Short) label.values.elementAt(2)).shortValue();
			ItemGrid itemGrid = (ItemGrid) MainCanvas.instance.currentWindow.getComponents().elementAt(4);
			PacketWriter p = new PacketWriter(589845);
			p.write(intValue);
			p.write(byteValue);
			p.write(shortValue);
			p.write(itemGrid.itemIds[itemGrid.row][itemGrid.column]);
			p.write((byte) 0);
			p.write(itemGrid.itemValues[itemGrid.row][itemGrid.column]);
			Network.getInstance().sendPacket(p);
			MainCanvas.awaitingReply = true;
			break;
		}
		case -1610612716: {
			LoginManager.getInstance().cancel();
			showLoading("请稍候");
			break;
		}
		case -1610612715: {
			advanceQueue();
			// Index 4 is the slot whose account and password are saved under "acandpsw" and used
			// at login.
			GameConfig.accountIndex=4;
			if(MainCanvas.jarFrom.indexOf(GameConfig.xingChannel)<0&&(MainCanvas.jarFrom.indexOf(GameConfig.dlChannel)>=0||MainCanvas.jarFrom.indexOf(GameConfig.jyChannel)>=0)){
				GameConfig.platform=2;
				GameConfig.loginType="LOGIN_XING_ACC";
			}else {
				GameConfig.platform=0;
				GameConfig.loginType="LOGIN_XING_ACC";
			}
			Utils.saveBytes(new byte[]{GameConfig.platform}, "platform");
			Utils.saveStrings(new String[]{MainCanvas.accounts[GameConfig.accountIndex],MainCanvas.passwords[GameConfig.accountIndex]},"acandpsw");
			PassportRequest versionTask;
			if (MainCanvas.useDefaultHost) {
				Utils.log("通行证_地址 http://:"+ MainCanvas.passportHost + MainCanvas.passportPath+LoginManager.getPath(2));
				versionTask=new PassportRequest(MainCanvas.passportHost, MainCanvas.passportPath+LoginManager.getPath(2), 1);
			}else {
				Utils.log("---连接通行证  登陆游戏 ---索引号："+LoginManager.serverIndex);
				Utils.log("通行证_地址 http://:"+ GameConfig.passportHosts[LoginManager.serverIndex] + MainCanvas.passportPath+LoginManager.getPath(2));
				versionTask=new PassportRequest(GameConfig.passportHosts[LoginManager.serverIndex], MainCanvas.passportPath+LoginManager.getPath(2), 1);
			}
			versionTask.start(2);//连接通行证-登陆游戏
			showLoading("请稍候");
			break;
		}
		case -1610612713: {
			advanceQueue();
			OptionGroup optionWidget = (OptionGroup) MainCanvas.instance.currentWindow.getComponents().elementAt(8);
			optionWidget.select((byte) (optionWidget.options.length - 1));
			GameConfig.platform = (byte) (optionWidget.options.length-1);
			Utils.saveBytes(new byte[]{GameConfig.platform}, "platform");
			LoginManager.getInstance();
			LoginManager.showLogin();
			break;
		}
		case -1610612704: {
			advanceQueue();
			Utils.showButtons(MainCanvas.instance.currentWindow, new byte[]{3, 4});
			break;
		}
		case -1610612703: {
			showLoading("请稍候");
			LoginManager.getInstance();
			LoginManager.showRegister();
			break;
		}
		case -1610612702: {
			advanceQueue();
			Utils.showButtons(MainCanvas.instance.currentWindow,new byte[]{3, 4, 5, 6});
			break;
		}
		case -1610612696: {
			Network.getInstance().reset();
			advanceQueue();
			break;
		}
		case -1610612695: {
			ListView list = (ListView) MainCanvas.instance.currentWindow.getComponents().elementAt(3);
			list.listener = null;
			TextLabel label = (TextLabel) MainCanvas.instance.currentWindow.getComponents().elementAt(2);
			label.setText("创建");
			break;
		}
		case -1610612693: {
			advanceQueue();
			OptionGroup optionWidget = (OptionGroup) MainCanvas.instance.currentWindow.getComponents().elementAt(4);
			optionWidget.select((byte) 0);
			break;
		}
		case -1610612692: {
			showLoading("请稍候");
			PassportRequest versionTask=new PassportRequest(MainCanvas.passportHost, MainCanvas.passportPath+LoginManager.getPath(8), 1);
			Utils.log("通行证_地址 http://"+ MainCanvas.passportHost + MainCanvas.passportPath+LoginManager.getPath(8));
			versionTask.start(8);
			break;
		}
		case -1610612691: {
			advanceQueue();
			Utils.showButtons(MainCanvas.instance.currentWindow,new byte[]{3, 4, 5, 6});
			break;
		}
		case -1610612690: {
			showLoading("请稍候");
			PassportRequest versionTask=new PassportRequest(MainCanvas.passportHost, MainCanvas.passportPath+LoginManager.getPath(9), 1);
			Utils.log("通行证_地址 http://"+ MainCanvas.passportHost + MainCanvas.passportPath+LoginManager.getPath(9));
			versionTask.start(9);
			break;
		}
		case -1610612689: {
			advanceQueue();
			Utils.showButtons(MainCanvas.instance.currentWindow,new byte[]{3, 4, 5});
			break;
		}
		case -1610612688: {
			// Nothing happens on empty input, so the box stays open.
			if(inputText!=null&&!inputText.equals("")) {
				PassportRequest versionTask=new PassportRequest(MainCanvas.passportHost, MainCanvas.passportPath+LoginManager.getPath(10), 1);
				Utils.log("通行证_地址 http://"+ MainCanvas.passportHost + MainCanvas.passportPath+LoginManager.getPath(10));
				versionTask.start(10);
				showLoading("请稍候");
			}
			break;
		}
		case -1610612687: {
			advanceQueue();
			HouseManager.getInstance().enter(2293765);
			break;
		}
		case -1610612686: {
			advanceQueue();
			HouseManager.getInstance().leave();
			break;
		}
		case -1610612684: {
			advanceQueue();
			OptionGroup optionWidget = (OptionGroup) MainCanvas.instance.currentWindow.getComponents().elementAt(8);
			GameConfig.platform = (byte) optionWidget.selectedIndex;
			if(MainCanvas.jarFrom.indexOf(GameConfig.xingChannel)<0) {
				if(MainCanvas.jarFrom.indexOf(GameConfig.dlChannel)>=0) {
					if(GameConfig.platform == 0){
						GameConfig.loginType="LOGIN_DL_NUM";
					}else if(GameConfig.platform==1) {
						GameConfig.loginType="LOGIN_DL_ACC";
					}else if(GameConfig.platform==2){
						GameConfig.loginType="LOGIN_XING_ACC";
					}
				}else if(MainCanvas.jarFrom.indexOf(GameConfig.jyChannel)>=0) {
					if(GameConfig.platform==0) {
						GameConfig.loginType="LOGIN_JY_NUM";
					}else if(GameConfig.platform==1) {
						GameConfig.loginType="LOGIN_JY_ACC";
					}else if(GameConfig.platform==2) {
						GameConfig.loginType="LOGIN_XING_ACC";
					}
				}else {
					GameConfig.loginType="LOGIN_XING_ACC";
				}
			}else {
				GameConfig.loginType="LOGIN_XING_ACC";
			}
			Utils.saveBytes(new byte[]{GameConfig.platform}, "platform");
			LoginManager.getInstance().login();
			break;
		}
		case -1610612683: {
			TextInput textField = (TextInput) MainCanvas.instance.currentWindow.getComponents().elementAt(0);
			TextInput textField2 = (TextInput) MainCanvas.instance.currentWindow.getComponents().elementAt(1);
			String userName = textField.getText();
			String password2 = textField2.getText();
			advanceQueue();
			MainCanvas.instance.viewState = 1;
			SceneManager.reset();
			RoleScreen.getInstance();
			RoleScreen.showUnlock();
			TextInput textField3 = (TextInput) MainCanvas.instance.currentWindow.getComponents().elementAt(3);
			TextInput textField4 = (TextInput) MainCanvas.instance.currentWindow.getComponents().elementAt(4);
			textField3.setText(userName);
			textField4.setText(password2);
			RoleScreen.getInstance();
			RoleScreen.restoreUnlock(MainCanvas.instance.currentWindow);
			break;
		}
		case -1342177278: {
			advanceQueue();
			MailEditor.getInstance().open();
			break;
		}
		case -1342177276: {
			// "0" leaves the box open. Any other value must parse as a byte.
			if (!inputText.equals("0")) {
				advanceQueue();
				MailEditor.getInstance().selectedIndex = Byte.parseByte(inputText);
				MainCanvas.instance.currentWindow.close();
				ColorLabel input = (ColorLabel) MainCanvas.instance.currentWindow.getComponents().elementAt(8);
				input.setText(MailEditor.getInstance().title);
				input.setColor(Integer.parseInt(GameConfig.colorCodes[MailEditor.getInstance().colorIndex],16));
				ImageButton imce = (ImageButton) MainCanvas.instance.currentWindow.getComponents().elementAt(7);
				imce.imageId = MailEditor.getInstance().imageId;
				if (MailEditor.getInstance().frameCount > 1) {
					imce.setFrame(MailEditor.getInstance().selectedIndex);
				}
				imce.color=Integer.parseInt(GameConfig.colorCodes[MailEditor.getInstance().colorIndex],16);
				Utils.layoutButtons(imce, new byte[] {11, 10, 5, 1, 3}, 
						MailEditor.buttonsX, MailEditor.buttonsY, MailEditor.buttonsGap);	
			}
			break;
		}
		case -1342177262: {
			advanceQueue();
			TextLabel text = (TextLabel) MainCanvas.instance.currentWindow.getComponents().elementAt(2);
			if (MailEditor.getInstance().replyId <= 0L) {
				text.setText("");
			} else {
				text.setText("回复");
			}
			ImageButton button = (ImageButton) MainCanvas.instance.currentWindow.getComponents().elementAt(7);
			button.listener = null;
			button.imageId = (short) -1;
			button.setFrame((byte) 0);
			ColorLabel input = (ColorLabel) MainCanvas.instance.currentWindow.getComponents().elementAt(8);
			input.setText("");
			TextInput textField = (TextInput) MainCanvas.instance.currentWindow.getComponents().elementAt(10);
			textField.listener = null;
			textField.setText("0");
			TextInput textField2 = (TextInput) MainCanvas.instance.currentWindow.getComponents().elementAt(3);
			textField2.listener = null;
			TextInput textField3 = (TextInput) MainCanvas.instance.currentWindow.getComponents().elementAt(4);
			textField3.listener = null;
			MultiLineInput msg = (MultiLineInput) MainCanvas.instance.currentWindow.getComponents().elementAt(5);
			msg.listener = null;
			break;
		}
		case -1308622841: {
			advanceQueue();
			if (KeyConfig.getInstance().modified) {
				KeyConfig.getInstance().modified = false;
			}
			break;
		}
		case -1308622840: {
			int editingIndex = KeyConfig.getInstance().editingIndex;
			ListView list = (ListView) ((GameWindow) MainCanvas.instance.windows.elementAt(3)).getComponents().elementAt(4);
			ListRow row = (ListRow) list.rows.elementAt(editingIndex);
			// Clears the key being edited and moves the pending key to slot 18. Both the list row
			// and the text field in window 0 are then refreshed.
			ListView.keyCodes[KeyConfig.getInstance().editingIndex] = 0;
			KeyConfig.getInstance().editingIndex = -1;
			row.setValue("");
			ListRow lastRow = (ListRow) list.rows.elementAt(18);
			ListView.keyCodes[18] = KeyConfig.getInstance().pendingKey;
			lastRow.setValue(ListRow.keyName(ListView.keyCodes[18]));
			TextInput textField = (TextInput) ((GameWindow) MainCanvas.instance.windows.elementAt(0)).getComponents().elementAt(5);
			KeyConfig.getInstance();
			textField.setText("" + KeyConfig.keyName(ListView.keyCodes[18]));
			if (KeyConfig.getInstance().modified) {
				KeyConfig.getInstance().modified = false;
			}
			advanceQueue();
			break;
		}
		case -1308622839: {
			MainCanvas.keyBindings[KeyConfig.getInstance().editingIndex] = 0;
			KeyConfig.getInstance().editingIndex = -1;
			MainCanvas.keyBindings[18] = KeyConfig.getInstance().pendingKey;
			TextInput textField = (TextInput) ((GameWindow) MainCanvas.instance.windows.elementAt(MainCanvas.instance.windows.size() - 1)).getComponents().elementAt(5);
			KeyConfig.getInstance();
			textField.setText("" + KeyConfig.keyName(MainCanvas.keyBindings[18]));
			if (KeyConfig.getInstance().modified) {
				KeyConfig.getInstance().modified = false;
			}
			advanceQueue();
			break;
		}
		case -1258291198: {
			advanceQueue();
			PacketWriter p = new PacketWriter(2555907);
			p.write(SecurityLock.getInstance().targetId);
			p.write(SecurityLock.getInstance().code);
			Network.getInstance().sendPacket(p);
			MainCanvas.awaitingReply = true;
			break;
		}
		case -1241513983: {
			advanceQueue();
			PacketWriter p = new PacketWriter(1310725);
			p.write(LandRequest.getInstance().landId);
			p.write(LandRequest.getInstance().action);
			Network.getInstance().sendPacket(p);
			MainCanvas.awaitingReply = true;
			break;
		}
		case -1241513982: {
			advanceQueue();
			MainCanvas.instance.closeWindow();
			break;
		}
		case -1224736767: {
			advanceQueue();
			// lockIndex is 1-based, so index 1 maps to locked[0].
			if (!SecurityLock.getInstance().locked[SecurityLock.getInstance().lockIndex - 1]) {
				SecurityLock.getInstance().locked[SecurityLock.getInstance().lockIndex - 1] = true;
			}
			break;
		}
		case -536870907: {
			if (!inputText.equals("0")) {
				advanceQueue();
				GiftEditor.getInstance().selectedIndex = Byte.parseByte(inputText);
				MainCanvas.instance.currentWindow.close();
				ColorLabel input = (ColorLabel) MainCanvas.instance.currentWindow.getComponents().elementAt(4);
				input.setText(GiftEditor.getInstance().title);
				input.setColor(Integer.parseInt(GameConfig.colorCodes[GiftEditor.getInstance().colorIndex], 16));
				ImageButton imce = (ImageButton) MainCanvas.instance.currentWindow.getComponents().elementAt(3);
				imce.setImage(Resources.getInstance().defaultIcon);
				imce.imageId = GiftEditor.getInstance().imageId;
				if (GiftEditor.getInstance().frameCount > 1) {
					imce.setFrame(GiftEditor.getInstance().selectedIndex);
				}
				imce.color = Integer.parseInt(GameConfig.colorCodes[GiftEditor.getInstance().colorIndex], 16);
				Utils.layoutButtons(imce, new byte[]{2, 3, 4}, GiftEditor.buttonsX, GiftEditor.buttonsY, GiftEditor.buttonsGap);
			}
			break;
		}
		case -536870906: {
			advanceQueue();
			GiftEditor.getInstance().open();
			break;
		}
		case -268435452: {
			break;
		}
		case -268435450: {
			advanceQueue();
			byte row = SplitDialog.getInstance().row;
			short column = SplitDialog.getInstance().column;
			// This is the split amount. 0 only closes the window. A value from 1 to maxCount-1
			// leaves maxCount - amount in the cell. maxCount or more empties the cell, setting its
			// id to -1 and its count to 0. For example, maxCount 10 and amount 3 leave 7. Both
			// this grid and the inventory grid are updated.
			byte amount = Byte.parseByte(inputText);
			ItemGrid itemGrid = (ItemGrid) MainCanvas.instance.currentWindow.getComponents().elementAt(3);
			if (amount == 0) {
				itemGrid.window.close();
			} else if (amount > 0 && amount < maxCount) {
				SplitDialog.getInstance().split(itemGrid, row, column, amount);
				itemGrid.itemCounts[row][column] = (byte) (maxCount - amount);
				Inventory.getInstance().grid.itemCounts[row][column] = itemGrid.itemCounts[row][column];
				itemGrid.refreshCell(itemGrid, itemGrid.row, itemGrid.column);
				itemGrid.window.close();
			} else {
				SplitDialog.getInstance().split(itemGrid, row, column, amount);
				itemGrid.itemIds[row][column] = -1;
				itemGrid.itemCounts[row][column] = 0;
				Inventory.getInstance().grid.itemIds[row][column] = itemGrid.itemIds[row][column];
				Inventory.getInstance().grid.itemCounts[row][column] = itemGrid.itemCounts[row][column];
				itemGrid.refreshCell(itemGrid, itemGrid.row, itemGrid.column);
				itemGrid.window.close();
			}
			SplitDialog.getInstance().setState(7);
			break;
		}
		case -266338297: {
			advanceQueue();
			TextInput textField = (TextInput) MainCanvas.instance.currentWindow.getComponents().elementAt(4);
			TextLabel label = (TextLabel) MainCanvas.instance.currentWindow.getComponents().elementAt(2);
			int intValue = ((Integer) label.values.elementAt(0)).intValue();
			short shortValue = ((Short) label.values.elementAt(1)).shortValue();
			int intValue1 = ((Integer) label.values.elementAt(2)).intValue();
			byte byteValue = ((Byte) label.values.elementAt(3)).byteValue();
			String s = textField.getText();
			PacketWriter p = new PacketWriter(2097159);
			p.write(s);
			p.write(intValue);
			p.write(shortValue);
			p.write(intValue1);
			p.write(byteValue);
			Network.getInstance().sendPacket(p);
			MainCanvas.awaitingReply = true;
			break;
		}
		case -266338296: {
			MainCanvas.instance.closeWindow();
			if (MainCanvas.getSubState() != 0) {
				MainCanvas.setSubState((byte) 0);
			}
			if (MainCanvas.getOverlayState() != 0) {
				MainCanvas.setOverlayState((byte) 0);
			}
			advanceQueue();
			PacketWriter p = new PacketWriter(2097160);
			Network.getInstance().sendPacket(p);
			MainCanvas.awaitingReply = true;
			break;
		}
		case -251658233: {
			advanceQueue();
			PacketWriter p = new PacketWriter(983815);
			p.write(GemInlay.getInstance().equipId);
			GemInlay.getInstance();
			p.write((byte) 0);
			p.write(GemInlay.getInstance().equipSlot);
			p.write(GemInlay.getInstance().gemId);
			p.write(GemInlay.getInstance().gemSlot);
			p.write(GemInlay.getInstance().gemCount);
			p.write(GemInlay.getInstance().holeIndex);
			Network.getInstance().sendPacket(p);
			MainCanvas.awaitingReply = true;
			break;
		}
		case -251658232: {
			advanceQueue();
			//装备与宝石绑定状态一致时直接镶嵌，否则先确认
			if (GemInlay.getInstance().equipBound && GemInlay.getInstance().gemBound
					|| !GemInlay.getInstance().equipBound && !GemInlay.getInstance().gemBound) {
				PacketWriter p = new PacketWriter(983815);
				p.write(GemInlay.getInstance().equipId);
				GemInlay.getInstance();
				p.write((byte) 0);
				p.write(GemInlay.getInstance().equipSlot);
				p.write(GemInlay.getInstance().gemId);
				p.write(GemInlay.getInstance().gemSlot);
				p.write(GemInlay.getInstance().gemCount);
				p.write(GemInlay.getInstance().holeIndex);
				Network.getInstance().sendPacket(p);
				MainCanvas.awaitingReply = true;
				break;
			}
			show((byte) 0, (byte) 0, GemInlay.getInstance().gemName + "镶嵌到装备上后会变成绑定的宝石，是否继续？",
					"确定", "取消", -251658233, 0);
			// No reply is expected until that confirmation is accepted.
			if (MainCanvas.awaitingReply) {
				MainCanvas.awaitingReply = false;
			}
			break;
		}
		case -251658231: {
			advanceQueue();
			GemInlay.getInstance().holeIndex = -1;
			MainCanvas.instance.currentWindow.close();
			break;
		}
		case -201326328: {
			showLoading("请稍候");
			AccountForm.getInstance().submit(2097168);
			break;
		}
		case -201326327: {
			if (inputText != null && !inputText.equals("")) {
				advanceQueue();
				AccountForm.getInstance().input = inputText;
				AccountForm.getInstance().submit(2097169);
				MainCanvas.awaitingReply = true;
			}
			break;
		}
		case -201326326: {
			advanceQueue();
			MainCanvas.instance.currentWindow.close();
			break;
		}
		case -201326325: {
			// The loop runs size()+1 times, so the current window is also closed along with every
			// stacked one.
			for (byte i = 0; i <= MainCanvas.instance.windowStack.size(); i++) {
				MainCanvas.instance.currentWindow.close();
			}
			advanceQueue();
			if(AccountForm.getInstance().account!=null&&!AccountForm.getInstance().account.equals("")){
				AccountForm.getInstance().account="";
			}
			if(AccountForm.getInstance().questionIndex!=0){
				AccountForm.getInstance().questionIndex =0;
			}
			if(AccountForm.getInstance().answer!=null&&!AccountForm.getInstance().answer.equals("")){
				AccountForm.getInstance().answer="";
			}
			if(AccountForm.getInstance().phone!=null&&!AccountForm.getInstance().phone.equals("")){
				AccountForm.getInstance().phone="";
			}
			if(AccountForm.getInstance().input!=null&&!AccountForm.getInstance().input.equals("")){
				AccountForm.getInstance().input="";
			}
			break;
		}
		case -18: {
			advanceQueue();
			UpdateChecker.getInstance().start();
			break;
		}
		case -16: {
			advanceQueue();
			if(MainCanvas.instance.currentWindow!=null){
				PuzzleView view = (PuzzleView) MainCanvas.instance.currentWindow.getComponents().elementAt(1);
				PuzzleManager.getInstance().submit(view, 1441808);
				PuzzleState.getInstance().setFinished(true);
				MainCanvas.instance.currentWindow.close();
			}
		}
		case -17: {
			advanceQueue();
			if(MainCanvas.instance.currentWindow!=null){
				MainCanvas.instance.currentWindow.close();
			}
			break;
		}
		case -14: {
			advanceQueue();
			SceneManager.reset();
			RoleScreen.getInstance();
			RoleScreen.showRoles();
			MainCanvas.instance.viewState = 1;
			break;
		}
		case -12: {
			showLoading("请稍候");
			// The selected server row supplies host (field 1), port (2) and payload (3). Field 6
			// is saved as the last server.
			GameWindow window = MainCanvas.instance.currentWindow;
			ListView list = (ListView) window.getComponents().elementAt(3);
			Vector rows = list.rows;
			ListRow row = (ListRow) rows.elementAt(list.selectedIndex);
			MainCanvas.serverHost = row.getField(1);
			MainCanvas.serverPort = row.getField(2);
			MainCanvas.serverPayload = row.getField(3);
			new StringBuffer().append("socket://").append(row.getField(1)).append(row.getField(2)).toString();
			Utils.saveStrings(new String[]{row.getField(6)}, "xlastserver");
			Utils.log("进入服务器:" + row.getField(0) + "," + row.getField(1) + "," + row.getField(2) + ","
					+ row.getField(3) + "," + row.getField(4) + "," + row.getField(5));
			new PacketWriter();
			Network.getInstance().reset();
			String payload = "payload=" + MainCanvas.serverPayload;
			PacketWriter p = new PacketWriter(2162689);
			p.write(payload);
			p.write(MainCanvas.version);
			// The passport user name is used unless account slot 4 is active or the name is empty;
			// otherwise the saved account is used.
			if (GameConfig.accountIndex != 4 && !PassportRequest.userName.equals("")) {
				p.write(PassportRequest.userName);
			} else {
				p.write(MainCanvas.accounts[GameConfig.accountIndex]);
			}
			p.write(MainCanvas.passwords[GameConfig.accountIndex]);
			p.write(PassportRequest.token);
			p.write((byte) 1);
			p.write(MainCanvas.jarFrom);
			p.write(PassportRequest.getChecksum());
			Utils.log("First send gameserver --ver:" + MainCanvas.version + "," + "userName:"
					+ MainCanvas.accounts[GameConfig.accountIndex] + "," + "passWord:" + "******" + ","
					+ "PLATFORM:" + 1 + "," + "jarFrom:" + MainCanvas.jarFrom + "," + "MD5:" + PassportRequest.getChecksum());
			Network.getInstance().sendPacket(p);
			break;
		}
		case -11: {
			advanceQueue();
			PlatformLauncher.launch(MainCanvas.midlet, 2, PassportRequest.updateUrl);
			break;
		}
		case -7:
		case -6:
		case -5:
		case -4: {
			ListView list = (ListView) MainCanvas.instance.currentWindow.getComponents().elementAt(4);
			switch (leftCommandId) {
			case -7:
				Utils.log("恢复默认~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				// keyCodes holds six more entries than there are visible rows. All of them are
				// reset, but only the visible rows are redrawn.
				for (int i = 0; i < list.rows.size() + 6; i++) {
					ListView.keyCodes[i] = MainCanvas.defaultKeyBindings[i];
					if (i < list.rows.size()) {
						ListRow row = (ListRow) list.rows.elementAt(i);
						row.setValue(ListRow.keyName(ListView.keyCodes[i]));
					}
				}
				break;
			case -6:
				Utils.log("清空按键~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				for (int i = 0; i < list.rows.size(); i++) {
					ListRow row = (ListRow) list.rows.elementAt(i);
					ListView.keyCodes[i] = 0;
					row.setValue("");
				}
				// Clearing all keys advances the queue and returns here, so it skips the shared
				// advance below.
				advanceQueue();
				return;
			case -5: {
				int editingIndex = list.editingIndex;
				ListRow row = (ListRow) list.rows.elementAt(editingIndex);
				Utils.log("terms.length------->" + row.getTerms().size());
				ListView.keyCodes[list.editingIndex] = 0;
				list.editingIndex = -1;
				row.setValue("");
				// Moves the pending key to the conflicting row and unbinds the row that was being
				// edited.
				ListRow conflictRow = (ListRow) list.rows.elementAt(GameWindow.conflictIndex);
				ListView.keyCodes[GameWindow.conflictIndex] = list.pendingKey;
				conflictRow.setValue(ListRow.keyName(ListView.keyCodes[GameWindow.conflictIndex]));
				GameWindow.conflictIndex = -1;
				break;
			}
			case -4:
				GameWindow.conflictIndex = -1;
				break;
			default:
				return;
			}
			advanceQueue();
			break;
		}
		case -3: {
			advanceQueue();
			MainCanvas.instance.closeWindow();
			break;
		}
		case -2: {
			advanceQueue();
			if (MainCanvas.instance.currentWindow != null) {
				MainCanvas.instance.currentWindow.goBack();
			}
			break;
		}
		case -1: {
			break;
		}
		case 0: {
			advanceQueue();
			// Only at guide stage 8, step 1, does this finish the guide and report the current
			// task.
			if (Guide.getInstance().getStage() == 8 && Guide.getInstance().getStep() == 1) {
				Guide.getInstance().finish();
				PacketWriter p = new PacketWriter(1048577);
				p.write(TaskManager.getInstance().current.getId());
				Network.getInstance().sendPacket(p);
				MainCanvas.awaitingReply = true;
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Drops the open box and promotes the head of the queue, if there is one. This must be called
	 * exactly once per dismissal, or a queued box is skipped.
	 */
	public static void advanceQueue() {
		MainCanvas.instance.messageBox = null;
		if(MainCanvas.instance.messageQueue.length > 0) {
			MainCanvas.instance.messageBox = MainCanvas.instance.messageQueue[0];
			MainCanvas.instance.messageQueue = Utils.remove(MainCanvas.instance.messageQueue, 0);
		}		
	}
	//清除弹出框队列
	public static void clearQueue() {
		MainCanvas.instance.messageQueue = new MessageBox[0];
		MainCanvas.instance.messageBox = null;
	}

	/**
	 * Draws the box, its text, any input fields, the buttons and the corners. It also sets
	 * contentY, which update() uses for hit tests, so the hit areas follow the last drawn frame.
	 */
	public final void paint(Graphics myGraphics) {
		UiPainter.drawPanel(myGraphics, left, top, width, height);//底框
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
			// jLen is the character offset of this line within the wrapped text. Colour ranges are
			// matched against jLen + j.
			for (int m = 0; m < i; m++) {
				jLen += lines[m].length();
			}
			
			
			char[] contChars = contStr.toCharArray();
			int fLen = contChars.length;
			for (int j = 0; j < fLen; j++) {
				//彩色文字区段使用指定颜色
				if(text.colorStarts != null && text.colorStarts.length != 0){
					for (int m = 0; m < text.colorStarts.length; m++) {
						// The first colour range that covers the character wins. The default
						// colour is set again after each range that does not match.
						if (text.colorStarts[m] <= jLen + j
								&& jLen + j < text.colorStarts[m]+ text.colorTexts[m].length()) {
							if (MainCanvas.useBitmapFont) {
								BitmapFont.setColor(Integer.parseInt(text.colorCodes[m],16));
							} else {
								myGraphics.setColor(Integer.parseInt(text.colorCodes[m],16));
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
					Utils.drawChar(myGraphics, contChars[j], xx + nowWidth, y);
				} else {
					dis = myGraphics.getFont().charWidth(contChars[j]);
					myGraphics.drawChar(contChars[j], xx + nowWidth, y,
							Graphics.TOP | Graphics.LEFT);
				}
				nowWidth += dis;
			}
			txtY=y;
		}
		if(dialogType==3){
			contentY=txtY;
			Utils.fillRoundRect(myGraphics, left+(width-buttonWidth>>1), txtY+lineHeight, buttonWidth, lineHeight, lineHeight / 5, lineHeight / 5, 5198681);
			Utils.fillRoundRect(myGraphics, left+(width-buttonWidth>>1)+1, txtY+lineHeight+1, buttonWidth-2, lineHeight-2, lineHeight / 5, lineHeight / 5, 15134952);
			if(inputText!=null&&!inputText.equals("")){
				if (MainCanvas.useBitmapFont) {
					Utils.drawBitmapString(myGraphics,inputText, left+(width-buttonWidth>>1)+2, txtY+lineHeight+2, 5318166);
				}else{
					Utils.drawString(myGraphics,inputText, left+(width-buttonWidth>>1)+2, txtY+lineHeight+2, 5318166);
				}
				
			}
		} else if(dialogType==6){
			contentY=txtY;
			Utils.fillRoundRect(myGraphics, left+(width-buttonWidth>>1)+20, txtY+lineHeight, buttonWidth, lineHeight, lineHeight / 5, lineHeight / 5, 5198681);
			Utils.fillRoundRect(myGraphics, left+(width-buttonWidth>>1)+20, txtY+(lineHeight<<1)+2, buttonWidth, lineHeight, lineHeight / 5, lineHeight / 5, 5198681);
			Utils.fillRoundRect(myGraphics, left+(width-buttonWidth>>1)+21, txtY+lineHeight+1, buttonWidth-2, lineHeight-2, lineHeight / 5, lineHeight / 5, 15134952);
			Utils.fillRoundRect(myGraphics, left+(width-buttonWidth>>1)+21, txtY+(lineHeight<<1)+3, buttonWidth-2, lineHeight-2, lineHeight / 5, lineHeight / 5, 15134952);
			if(firstFieldValue!=null&&!firstFieldValue.equals("")){
				if(MainCanvas.useBitmapFont) {
					//超出输入框宽度时截断显示
					if(firstFieldValue.length()*12>buttonWidth-2) {
						// A value too wide for the field is drawn without its last five
						// characters, followed by an ellipsis.
						String showStr=firstFieldValue.substring(0, firstFieldValue.length()-5);
						Utils.drawBitmapString(myGraphics,showStr+"…",left+(width-buttonWidth>>1)+22, txtY+lineHeight+2, 5318166);
					}else {
						Utils.drawBitmapString(myGraphics,firstFieldValue,left+(width-buttonWidth>>1)+22, txtY+lineHeight+2, 5318166);
					}
				}else {
					if(firstFieldValue.length()*MainCanvas.screenWidth>buttonWidth-2) {
						String showStr=firstFieldValue.substring(0, firstFieldValue.length()-5);
						Utils.drawString(myGraphics,showStr+"…",left+(width-buttonWidth>>1)+23, txtY+lineHeight+2, 5318166);
					}else {
						Utils.drawString(myGraphics,firstFieldValue,left+(width-buttonWidth>>1)+23, txtY+lineHeight+2, 5318166);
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
						Utils.drawString(myGraphics,showStr2+"…",left+(width-buttonWidth>>1)+23, txtY+(lineHeight<<1)+4, 5318166);
					}else {
						Utils.drawString(myGraphics,secondFieldValue,left+(width-buttonWidth>>1)+23, txtY+(lineHeight<<1)+4, 5318166);
					}
				}				
			}
			if(firstFieldLabel!=null&&!firstFieldLabel.equals("")){
				if (MainCanvas.useBitmapFont) {
					Utils.drawBitmapString(myGraphics,firstFieldLabel,left+(width-buttonWidth>>1)-BitmapFont.stringWidth(firstFieldLabel,12)+10, txtY+lineHeight+2, 14802077);
				} else {
					Utils.drawString(myGraphics,firstFieldLabel,left+(width-buttonWidth>>1)-MainCanvas.font.stringWidth(firstFieldLabel)+10, txtY+lineHeight+2, 14802077);
				}
			}
			if(secondFieldLabel!=null&&!secondFieldLabel.equals("")){
				if (MainCanvas.useBitmapFont) {
					Utils.drawBitmapString(myGraphics,secondFieldLabel,left+(width-buttonWidth>>1)-BitmapFont.stringWidth(secondFieldLabel,12)+10, txtY+(lineHeight<<1)+4, 14802077);
				} else {
					Utils.drawString(myGraphics,secondFieldLabel,left+(width-buttonWidth>>1)-MainCanvas.font.stringWidth(secondFieldLabel)+10, txtY+(lineHeight<<1)+4, 14802077);
				}
			}
		}
		if(singleButton){
			if (leftLabel != null && leftLabel.length() > 0) {
				UiPainter.drawButton(myGraphics,
						MainCanvas.screenWidth - leftLabelWidth >> 1, top +
								height - buttonHeight - 1-3,
						leftLabelWidth, buttonHeight);//按钮底框
				if (MainCanvas.useBitmapFont) {
					Utils.drawBitmapString(myGraphics,leftLabel, (MainCanvas.screenWidth - leftLabelWidth >> 1)
							+ 12, top + height - buttonHeight - 1
							+ (buttonHeight - 12 >> 1) - 4, 6764569);
				} else {
					Utils.drawString(myGraphics, leftLabel, (MainCanvas.screenWidth - leftLabelWidth >> 1)
							+ 12, top + height
							- buttonHeight - 1
							+ (buttonHeight - MainCanvas.fontHeight >> 1) - 3,
							6764569);
				}
			}
		}else{
			if (leftLabel != null && leftLabel.length() > 0) {
				UiPainter.drawButton(myGraphics,
						left + 4, top +
								height - buttonHeight - 1-3,
						leftLabelWidth, buttonHeight);//按钮底框
				if (MainCanvas.useBitmapFont) {
					Utils.drawBitmapString(myGraphics,leftLabel, left
							+ 4 + 12, top + height
							- buttonHeight - 1 + (buttonHeight - 12 >> 1) - 4,
							6764569);
				} else {
					Utils.drawString(myGraphics, leftLabel, left
							+ 4 + 12, top + height
							- buttonHeight - 1
							+ (buttonHeight - MainCanvas.fontHeight >> 1) - 3,
							6764569);
				}
			}
			if (rightLabel != null && rightLabel.length() > 0) {
				UiPainter.drawButton(myGraphics,
						left + width - rightLabelWidth  - 4, top +
								height - buttonHeight - 1-3,
						rightLabelWidth, buttonHeight);//按钮底框
				if (MainCanvas.useBitmapFont) {
					Utils.drawBitmapString(myGraphics,rightLabel, (left + width - rightLabelWidth - 4)
							+ 12, top + height - buttonHeight - 1
							+ (buttonHeight - 12 >> 1) - 4, 6764569);
				} else {
					Utils.drawString(myGraphics, rightLabel, (left + width
							- rightLabelWidth -4)+ 12, top + height
							- buttonHeight - 1
							+ (buttonHeight - MainCanvas.fontHeight >> 1) - 3,
							6764569);
				}
			}
		}
		
		//四角装饰
		Resources.getInstance().cornerSprite.draw(myGraphics, left-1, top-1, 0, 0);
		Resources.getInstance().cornerSprite.draw(myGraphics, left+width-Resources.getInstance().cornerSprite.width+1, top-1, 0, 5);
		Resources.getInstance().cornerSprite.draw(myGraphics, left-1, top+height-Resources.getInstance().cornerSprite.height+1, 0, 1);
		Resources.getInstance().cornerSprite.draw(myGraphics, left+width-Resources.getInstance().cornerSprite.width+1, top+height-Resources.getInstance().cornerSprite.height+1, 0, 7);
		
		//新手引导时闪烁提示按钮
		if(!singleButton && leftLabel!=null && leftLabel.length()>0
				&& Guide.getInstance().getStage() == 2 && Guide.getInstance().getStep() == 1 && MainCanvas.frameCount%4==0){
			Utils.drawHighlight(myGraphics,left + 4-2, top +
					height - buttonHeight - 1-3-2, leftLabelWidth+4, buttonHeight+4, Guide.highlight);
		}
		if(!singleButton && rightLabel!=null && rightLabel.length()>0
				&& Guide.getInstance().getStage() == 8 && Guide.getInstance().getStep() == 1 && MainCanvas.frameCount%4==0){
			Utils.drawHighlight(myGraphics,left + width - rightLabelWidth - 4-2, top +
					height - buttonHeight - 1-3-2, rightLabelWidth+4 , buttonHeight+4, Guide.highlight);
		}
		//等待框后面的动态省略号
		if (message.equals("请稍候") && message == "请稍候") {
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
			// dotCount goes up on every third frame and drops back to 0 once it passes 4. This
			// cycles through 0 to 3 dots with a pause in between.
			if(MainCanvas.frameCount%3==1){
				dotCount++;			
			}
			if(dotCount>4){
				dotCount=0;				
			}
		}
	}

	public static String getInputText() {
		return inputText;
	}
	
	/**
	 * Sends the command as a bare packet and then advances the queue. Only the default case waits
	 * for a reply.
	 */
	private static void dispatchCommand(int leftCommandId) {
		switch (leftCommandId) {
		case 262175:
		case 262176:
		case 917516:
		{
			PacketWriter p = new PacketWriter(leftCommandId);
			Network.getInstance().sendPacket(p);
			break;
		}
		case 917509:
		{
			PacketWriter p = new PacketWriter(917509);
			// The end time is written before the start time.
			p.write(timerEnd);
			p.write(timerStart);
			Network.getInstance().sendPacket(p);
			break;
		}
		default:
		{
			PacketWriter p = new PacketWriter(leftCommandId);
			Network.getInstance().sendPacket(p);
			MainCanvas.awaitingReply = true;
			break;
		}
		}
		advanceQueue();
	}

	public static void setFirstFieldValue(String firstFieldValue) {
		MessageBox.firstFieldValue = firstFieldValue;
	}

	public static String getFirstFieldValue() {
		return firstFieldValue;
	}

	public static void setSecondFieldValue(String secondFieldValue) {
		MessageBox.secondFieldValue = secondFieldValue;
	}

	public static String getSecondFieldValue() {
		return secondFieldValue;
	}
}
