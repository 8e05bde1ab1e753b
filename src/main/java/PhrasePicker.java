/*
 * Shows a centred 176 by 208 panel that lays out the emoticon sheet five per row and keeps a
 * 1-based selection. Confirming the selection appends "#n" to the chat input. draw and handleInput
 * compute the same grid geometry, so touch hits line up with what is painted. setPendingAction
 * records, before the picker closes, whether closing should also send the text through
 * ChatInput.instance as chat, ask or answer. Both closing paths clear that action and reset the
 * selection to 1.
 */
import javax.microedition.lcdui.Graphics;

public final class PhrasePicker {
	private int offsetX = 0;
	private int offsetY = 0;
	private int width = 176;
	private int height = 208;
	
	/**
	 * Single shared picker, created on the first getInstance call.
	 */
	private static PhrasePicker instance = null;
	
	/**
	 * 1-based, so it equals the tile index plus one; 1 is also the value restored after each
	 * close.
	 */
	private int selectedIndex = 1;
	
	public static PhrasePicker getInstance() {
		if (instance == null) {
			instance = new PhrasePicker();
		}
		return instance;
	}

	public final void draw(Graphics g) {
		// Recomputed on every frame, so a changed screen size takes effect; e.g. a 240-wide screen
		// gives offsetX (240-176)>>1 = 32.
		this.offsetX = (GameContext.screenWidth - this.width) >> 1;
		this.offsetY = (GameContext.screenHeight - this.height) >> 1;

		byte count = (byte) ChatOverlay.emoticonSprite.tileCount;
		byte emotionW = ChatOverlay.emoticonSprite.tileWidth;
		byte emotionH = ChatOverlay.emoticonSprite.tileHeight;
		// Five columns share six equal gaps: with 24-pixel tiles gapX is (176-120)/6 = 9, giving a
		// column stride of 33. Rows split count/5+2 tile heights over the same six gaps.
		int gapX = (width - emotionW * 5) / 6;
		int gapY = (height - emotionH * (count / 5 + 2)) / 6;
	
		int itemXStride = emotionW + gapX;
		int itemYStride = emotionH + gapY;
		int startX = offsetX + gapX;
		int startY = offsetY + gapY;
	
		Draw.drawRoundRect(g, offsetX, offsetY, width, height, 6, 6, 0x111317);
		Draw.drawRoundRect(g, offsetX+1, offsetY+1, width-2, height-2, 6, 6, 0xC0B99A);
		Draw.drawRoundRect(g, offsetX+2, offsetY+2, width-4, height-4, 6, 6, 0x41403A);
		Draw.fillRoundRect(g, offsetX+3, offsetY+3, width-6, height-6, 4, 4, 0x41403A);
		
		byte[] indexText = new byte[2];
		for (int i = 0; i < count; i++) {
			int x = startX + itemXStride * (i % 5);
			int y = startY + itemYStride * (i / 5);
			// Two decimal digits of the 1-based number, e.g. tile 11 gives {1, 1} and tile 12
			// gives {1, 2}; drawDigits gets raw digit values, not characters.
			indexText[0] = (byte)((i + 1) / 10);
			indexText[1] = (byte)((i + 1) % 10);
			//设置选中边框的颜色
			g.setColor(0xF0B709);
			if (i + 1 == selectedIndex) {
				// The outline starts 3 px left of and 1 px above the tile and is wider and taller
				// than it, so it encloses the tile.
				g.drawRect(x-3, y-1, emotionW + 5, emotionH + 4);
			}
			ChatOverlay.emoticonSprite.drawTile(g, x, y, i);
			Draw.drawDigits(g, x, y, indexText, Assets.getInstance().digitFont);
		}
	}

	/**
	 * 设置在选择了表情后的动作:发言或提问
	 * 
	 * @param action
	 *            消息编号，对应发言或提问
	 */
	public final void setPendingAction(int action) {
		// Any other code leaves the previous pendingAction unchanged.
		if (action == -1593835508) {
			pendingAction = 1;
		} else if (action == -1593835503) {
			pendingAction = 2;
		} 
		
	}
	
	/**
	 * 0 means closing only inserts or discards the emoticon; 1 sends as chat or ask depending on
	 * ChatInput boxType; 2 sends as an answer.
	 */
	public byte pendingAction = 0;
	
	public final void handleInput() {
		// 触摸选择
		if (GameData.enabled && GameContext.isKeyPressed(1 << 28)) {
			this.offsetX = (GameContext.screenWidth - this.width) >> 1;
			this.offsetY = (GameContext.screenHeight - this.height) >> 1;

			byte count = (byte) ChatOverlay.emoticonSprite.tileCount;
			byte emotionW = ChatOverlay.emoticonSprite.tileWidth;
			byte emotionH = ChatOverlay.emoticonSprite.tileHeight;
			
			int gapX = (width - emotionW * 5) / 6;
			int gapY = (height - emotionH * (count / 5 + 2)) / 6;
		
			int itemXStride = emotionW + gapX;
			int itemYStride = emotionH + gapY;
			int startX = offsetX + gapX;
			int startY = offsetY + gapY;
			
			for (int i = 0; i < count; i++) {
				int x = startX + itemXStride * (i % 5);
				int y = startY + itemYStride * (i / 5);
				if (GameContext.inRect(x - 7, y - 6, emotionW + 14, emotionH + 14)) {
					if (i + 1 != selectedIndex) {
						selectedIndex = i + 1;
					} else {
						GameContext.pressKey(65536);
					}
					break;
				}
			}
		}

		if (GameContext.isKeyPressed(4096)) {
			// Subtracting 5 steps one row up in the five-wide grid; from the first row it wraps
			// toward the bottom, e.g. 3 becomes 23 and 1 becomes 26.
			if (selectedIndex > 5) {
				selectedIndex -= 5;
			} else {
				if (selectedIndex > 2) {
					selectedIndex += 20;
				} else {
					selectedIndex += 25;
				}
			}
		} else if (GameContext.isKeyPressed(8192)) {
			// Steps one row down while a full row remains below; otherwise wraps to the top, e.g.
			// 26 becomes 1 and 23 becomes 3.
			if (selectedIndex <= ChatOverlay.emoticonSprite.tileCount - 5) {
				selectedIndex += 5;
			} else {
				if (selectedIndex > 25) {
					selectedIndex -= 25;
				} else {
					selectedIndex -= 20;
				}
			}
		} else if (GameContext.isKeyPressed(16384)) {
			// Left and right moves wrap between 1 and tileCount.
			selectedIndex--;
			if (selectedIndex < 1) {
				selectedIndex = ChatOverlay.emoticonSprite.tileCount;
			}
		} else if (GameContext.isKeyPressed(32768)) {
			selectedIndex++;
			if (selectedIndex > ChatOverlay.emoticonSprite.tileCount) {
				selectedIndex = 1;
			}
		} else if (GameContext.isKeyPressed(65536)
				|| GameContext.isKeyPressed(131072)) {
			ChatInput.pickerOpen = false;

			// Refuses the insert once the current length plus 6 reaches 30, e.g. a 24-character
			// text; the picker still closes, and the pending send is skipped.
			if (ChatInput.instance.inputText.length() + 6 >= 30) {
				MessageBox.showAlert("您输入的聊天字数已达上限！");
			} else {
				ChatInput.instance.inputText = ChatInput.instance.inputText + "#" + selectedIndex;
				if(pendingAction == 1){
					if(ChatInput.instance.boxType == 1){
						ChatInput.instance.sendChat();
					}else if(ChatInput.instance.boxType == 2){
						ChatInput.instance.sendAsk();
					}
				}else if(pendingAction == 2){
					ChatInput.instance.sendAnswer();
				}
			}
			pendingAction = 0;
			
			selectedIndex = 1;
		} else if (GameContext.isKeyPressed(262144)) {
			// Closes without adding an emoticon but still performs any pending send of the
			// existing text.
			ChatInput.pickerOpen = false;
			if(pendingAction == 1){
				if(ChatInput.instance.boxType == 1){
					ChatInput.instance.sendChat();
				}else if(ChatInput.instance.boxType == 2){
					ChatInput.instance.sendAsk();
				}
			}else if(pendingAction == 2){
				ChatInput.instance.sendAnswer();
			}
			pendingAction = 0;
			selectedIndex = 1;
		}
	}

}
