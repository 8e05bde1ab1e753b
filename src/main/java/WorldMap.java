/*
 * Holds one world map and its node graph, and lets the user move a cursor between named nodes.
 * loadWorldMap decompresses and parses the tile grid, object list and overlay list, and sizes the
 * node arrays by the object count. loadNodes then fills node names, descriptions and four-way
 * links and finds the player's node, so it must follow loadWorldMap. loadMainMap or loadAltMap
 * supplies the images that object and overlay ids index. Each frame, update eases the camera
 * toward the cursor node and handles keys, draw renders the view, and onPointer handles taps.
 * Moves refresh a text panel through showCurrentNodeName.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorldMap {

	/**
	 * Computed once, when the class initialises, from the screen size at that time: it centres a
	 * 222-wide view and a 179+70 tall band, leaving the 70 pixels below the map.
	 */
	private static short viewLeft = (short) ((GameContext.screenWidth - 222) >> 1);
	private static short viewTop = (short) ((GameContext.screenHeight - 179 - 70) >> 1);
	/**
	 * Icon box size used for tap hit tests and for centring the banner.
	 */
	private static byte iconWidth = 22;
	private static byte iconHeight = 22;
	private static WorldMap instance;

	private int cameraX;
	private int cameraY;
	private int viewWidth;
	private int viewHeight;
	private Image[] tileImages;
	private String mapVersion;
	private short mapRows;
	private short mapCols;
	private short[] usedTileIds;
	private short[][] tileGrid;
	private short[] objectIds;
	private short[] objectPositions;
	private short[] overlayIds;
	private short[] overlayPositions;
	/**
	 * The last four camera targets, oldest first, shared across instances; update averages them to
	 * smooth camera motion.
	 */
	private static int[][] moveHistory = new int[4][2];
	/**
	 * Cursor node moved by keys and taps; it indexes objectPositions, nodeNames and nodeLinks
	 * alike.
	 */
	private short currentNode = 0;
	private String[] nodeNames = null;
	private String[] nodeDescriptions = null;
	private short[] nodeIds = null;
	private short[][] nodeLinks = null;

	/**
	 * Node whose id matched the room id given to loadNodes, or -1 when none matched; draw puts the
	 * player head on it.
	 */
	private short currentNodeIndex = 0;

	public static WorldMap getInstance() {
		if (instance == null) {
			instance = new WorldMap(222, 179);
		}
		return instance;
	}

	/**
	 * The view is set to 222 by 179 whatever the arguments, matching the constants used for
	 * viewLeft and viewTop; ten empty image slots stand until a load method replaces the array.
	 */
	private WorldMap(int width, int height) {
		this.viewWidth = 222;
		this.viewHeight = 179;
		this.cameraX = 0;
		this.cameraY = 0;
		this.tileImages = new Image[10];
	}

	public final void loadWorldMap(ByteStream mapData) {
		// The length also counts the short read next, hence the subtraction of 2 before reading
		// the compressed bytes. A decompression failure is only printed, and the earlier map data
		// stays in place.
		int length = mapData.readInt();
		Draw.printLineDebug("载入世界地图，长度：" + length);
		mapData.readShort();
		length -= 2;
		byte[] compressedMapBytes = mapData.readBytes(length);
		byte[] mapBytes = null;
		try {

			mapBytes = Decompressor.decompress(compressedMapBytes);
			parseMap(mapBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * After the version string the layout is: rows, cols, three skipped bytes, a counted list of
	 * tile ids, and rows*cols grid shorts row by row. Counted object and overlay lists of id, x, y
	 * follow, stored with x at 2i and y at 2i+1.
	 */
	private void parseMap(byte[] mapData) {
		ByteArrayInputStream bais = new ByteArrayInputStream(mapData);
		DataInputStream in = new DataInputStream(bais);
		try {
			mapVersion = in.readUTF();
			Draw.printLineDebug("解析世界地图数据， Map version string:" + mapVersion);
			mapRows = in.readShort();
			mapCols = in.readShort();
			in.readByte();
			in.readByte();
			in.readByte();
			Draw.printLineDebug("解析世界地图数据， Map rows:" + mapRows + " cols:" + mapCols);

			short usedTiles = in.readShort();
			Draw.printLineDebug("解析世界地图数据， Map used tiles count:" + usedTiles);
			usedTileIds = new short[usedTiles];
			for (short i = 0; i < usedTiles; i++) {
				usedTileIds[i] = in.readShort();
			}

			tileGrid = new short[mapRows][mapCols];
			for (short i = 0; i < mapRows; i++) {
				for (short j = 0; j < mapCols; j++) {
					tileGrid[i][j] = in.readShort();
				}
			}

			short objectCount = in.readShort();
			objectIds = new short[objectCount];
			objectPositions = new short[objectCount << 1];
			// Node arrays are sized by the object count so node i is object i; loadNodes fills
			// them.
			nodeLinks = new short[objectCount][4];
			nodeNames = new String[objectCount];
			nodeDescriptions = new String[objectCount];
			nodeIds = new short[objectCount];
			for (short i = 0; i < objectCount; i++) {
				objectIds[i] = in.readShort();
				objectPositions[i << 1] = in.readShort();
				objectPositions[(i << 1) + 1] = in.readShort();
			}
			short overlayCount = in.readShort();
			overlayIds = new short[overlayCount];
			overlayPositions = new short[overlayCount << 1];
			for (short i = 0; i < overlayCount; i++) {
				overlayIds[i] = in.readShort();
				overlayPositions[i << 1] = in.readShort();
				overlayPositions[(i << 1) + 1] = in.readShort();

			}
		} catch (IOException e) {
			// A truncated stream ends parsing here, and the arrays read so far are kept.
			e.printStackTrace();
		}
	}

	public final void loadMainMap() {
		// Replaces the whole tileImages array; masked ids in objectIds and overlayIds index into
		// it.
		this.tileImages = EffectLoader.getInstance().loadImages("/world/worldmap.kpk");
	}

	public final void loadAltMap() {
		this.tileImages = EffectLoader.getInstance().loadImages("/world/worldmap2.kpk");
	}

	public final void reset() {
		// Clears the grid, object and node arrays, and empties each image slot while keeping the
		// array length, so drawing again needs a fresh map and image load.
		this.mapVersion = "";
		this.cameraX = 0;
		this.cameraY = 0;
		this.mapRows = 0;
		this.mapCols = 0;
		this.usedTileIds = null;
		this.tileGrid = null;
		this.objectIds = null;
		this.objectPositions = null;
		this.nodeNames = null;
		this.nodeDescriptions = null;
		this.nodeLinks = null;
		this.nodeIds = null;
		
		int tileCount = this.tileImages.length;
		for (int i = 0; i < tileCount; i++) {
			this.tileImages[i] = null;
		}
	}

	public final void draw(Graphics g) {

		Image img = null;
		g.setClip(viewLeft, viewTop, viewWidth, viewHeight);
		// 绘制覆盖物
		int overlayCount = this.overlayIds.length;
		for (int i = 0; i < overlayCount; i++) {
			short value = this.overlayIds[i];
			// The top two bits pick a drawing transform and the low 14 bits pick the image; e.g.
			// 0x4005 gives attr 1 and image 5, drawn with transform 2. The mask also drops the
			// sign extension of negative shorts.
			int attr = (value & 0xc000) >> 14;
			int id = (value & 0x3fff);
			img = this.tileImages[id];
			int imgHeight = img.getHeight();
			int itemX = this.overlayPositions[i << 1];
			int itemY = this.overlayPositions[(i << 1) + 1]; // 底部对齐
			// Bottom-aligns the image on a 24-pixel cell: an item at y 48 with a 40-pixel image
			// draws from y 32.
			int drawY = itemY + 24 - imgHeight;
			switch (attr) {
			case 1:
				// World to screen: subtract the camera, then add the view origin.
				Draw.drawImageRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), itemX - this.cameraX
						+ viewLeft, drawY - this.cameraY + viewTop, 2);
				break;
			case 2:
				Draw.drawImageRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), itemX - this.cameraX
						+ viewLeft, drawY - this.cameraY + viewTop, 1);
				break;
			case 3:
				Draw.drawImageRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), itemX - this.cameraX
						+ viewLeft, drawY - this.cameraY + viewTop, 3);
				break;
			case 0:
			default:
				Draw.drawImageRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), itemX - this.cameraX
						+ viewLeft, drawY - this.cameraY + viewTop, 0);
				break;
			}
		}

		// 绘制物体
		int objectCount = this.objectIds.length;
		for (int i = 0; i < objectCount; i++) {
			// 获取物体的编码
			short value = this.objectIds[i];
			int attr = (value & 0xc000) >> 14;
			int id = (value & 0x3fff);

			img = this.tileImages[id];
			int imgHeight = img.getHeight();
			int itemX = this.objectPositions[i << 1];
			int itemY = this.objectPositions[(i << 1) + 1]; // 底部对齐
			int drawY = itemY + 24 - imgHeight;
			switch (attr) {
			case 1:
				Draw.drawImageRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), itemX - this.cameraX
						+ viewLeft, drawY - this.cameraY + viewTop, 2);
				break;
			case 2:
				Draw.drawImageRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), itemX - this.cameraX
						+ viewLeft, drawY - this.cameraY + viewTop, 1);
				break;
			case 3:
				Draw.drawImageRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), itemX - this.cameraX
						+ viewLeft, drawY - this.cameraY + viewTop, 3);
				break;
			case 0:
			default:
				Draw.drawImageRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), itemX - this.cameraX
						+ viewLeft, drawY - this.cameraY + viewTop, 0);
				break;
			}

			// The head marks currentNodeIndex, not the cursor; at -1 no object matches, so no head
			// is drawn.
			if (currentNodeIndex == i) {
				// 按角色类型选择头像
				int headIndex = 1;
				// Jobs map in pairs to a base head index of 1, 3 or 5, and unlisted jobs keep 1.
				// Adding gender then picks the GameScene.tierOffsets entry that selects the image.
				switch (PlayerCharacter.getInstance().job) {
				case 1:
					headIndex=1;
					break;
				case 2:
					headIndex=1;
					break;
				case 3:
					headIndex=3;
					break;
				case 4:
					headIndex=3;
					break;
				case 5:
					headIndex=5;
					break;
				case 6:
					headIndex=5;
					break;
				case 11:
					headIndex=1;
					break;
				case 12:
					headIndex=3;
					break;
				case 13:
					headIndex=5;
					break;
				}
				byte tierOffset = (byte)(headIndex + PlayerCharacter.getInstance().gender);
				// 绘制当前头像
				Draw.drawImageTransformed(g, EffectLoader.getInstance().images[GameScene.tierOffsets[tierOffset]],
								itemX - this.cameraX + viewLeft, drawY - this.cameraY + viewTop, 0, 3);
			}
		}
		
		// 恢复全屏裁剪区域
		g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);

		// 绘制当前房间的坐标,绘制为图标
		int currentNodeX = this.objectPositions[currentNode << 1] + (iconWidth >> 1) - this.cameraX + viewLeft - 2;
		int currentNodeY = this.objectPositions[(currentNode << 1) + 1] + (iconHeight >> 1) - this.cameraY + viewTop;
		Draw.drawImage2(g, Assets2.getInstance().bannerImage, currentNodeX, currentNodeY);
		String nodeName=currentNodeName();
		// The label is centred on the banner x and sits its own height plus 12 pixels above it.
		// Its width comes from the 12-pixel bitmap font or the system font, matching how the text
		// is drawn below.
		if (nodeName != null && !nodeName.equals("")) {
			short swidth, sheight;
			if(GameContext.useBitmapFont)
			{
				swidth = (short) TextMetrics.stringWidth(nodeName, 12);
				sheight = 12;
			}
			else
			{
				swidth = (short) GameContext.font.stringWidth(nodeName);
				sheight = GameContext.fontHeight;
			}
			
			int left = currentNodeX - (swidth >> 1);
			int top = currentNodeY - sheight - 12;
			g.setColor(0x41403A);
			// The filled box reaches 1 pixel past the text on each side and 4 pixels beyond its
			// height.
			g.fillRect((short) left - 1, (short) top - 1, swidth + 2, (short) sheight + 2 + 2);
			// 绘制边框
			g.setColor(0x000000);
			g.drawRect((short) left - 1, (short) top - 1, swidth + 2, (short) sheight + 2 + 2);
			// 绘制内框
			g.setColor(0xC0B99A);
			g.drawRect((short) left, (short) top, swidth, (short) sheight + 2);
			//绘制文字
			if(GameContext.useBitmapFont){
				Draw.drawSmallText(g, nodeName, (short)left, (short)top, 0xE1DC9D);
			}else{
				g.setColor(0xE1DC9D);
				g.drawString(nodeName, (short)left, (short)top, 0);
			}
		}
		
		// 绘制边框
		Draw.drawRoundRect(g, viewLeft - 3, viewTop - 3, viewWidth + 6, viewHeight + 6, 6, 6, 0x111317);
		Draw.drawRoundRect(g, viewLeft - 2, viewTop - 2, viewWidth + 4, viewHeight + 4, 6, 6, 0xC0B99A);
		Draw.drawRoundRect(g, viewLeft - 1, viewTop - 1, viewWidth + 2, viewHeight + 2, 6, 6, 0xD8D9E4);
		
		// 绘制边角花纹
		// 左上
		Assets.getInstance().cornerSprite.drawTile(g, viewLeft - 2, viewTop - 2, 0, 0);
		// 右上
		Assets.getInstance().cornerSprite.drawTile(g, viewLeft + this.viewWidth - Assets.getInstance().cornerSprite.tileWidth + 2, viewTop - 2,
						0, 5);
		// 左下
		Assets.getInstance().cornerSprite.drawTile(g, viewLeft - 2, viewTop + this.viewHeight - Assets.getInstance().cornerSprite.tileHeight + 2, 0,
								1);
		// 右下
		Assets.getInstance().cornerSprite.drawTile(g, viewLeft + this.viewWidth - Assets.getInstance().cornerSprite.tileWidth + 2, viewTop + this.viewHeight
						- Assets.getInstance().cornerSprite.tileHeight + 2, 0, 7);
		
		// 显示参数校验不通过时退出程序
		if (GameContext.getDisplayWidth() != UiForm.getPictographWidth() || GameContext.canvasWidth < UiForm.getPictographWidth() - 40) {
			GameContext.midlet.notifyDestroyed();
		}
	}

	public final void update() {
		// 计算屏幕平均坐标
		short targetX = this.objectPositions[currentNode << 1];
		short targetY = this.objectPositions[(currentNode << 1) + 1];

		// 将追踪目标坐标加入追踪坐标队列
		int last = moveHistory.length - 1;
		for (int i = 0; i < last; i++) {
			moveHistory[i][0] = moveHistory[i + 1][0];
			moveHistory[i][1] = moveHistory[i + 1][1];
		}
		moveHistory[last][0] = targetX;
		moveHistory[last][1] = targetY;

		// 根据追踪历史坐标计算屏幕平均坐标
		int sumX = 0;
		int sumY = 0;
		for (int i = 0; i <= last; i++) {
			sumX += moveHistory[i][0];
			sumY += moveHistory[i][1];
		}
		int avgX = sumX / (last + 1);
		int avgY = sumY / (last + 1);

		// 根据目标坐标计算cameraX
		this.cameraX = (avgX - (this.viewWidth >> 1) + this.cameraX) >> 1;
		this.cameraY = (avgY - (this.viewHeight >> 1) + this.cameraY) >> 1;

		// 在范围极限处锁定cameraX
		if (targetX <= (this.viewWidth >> 1)) {
			this.cameraX = 0;
		} else if (targetX >= this.mapCols * 24 - (this.viewWidth >> 1)) {
			this.cameraX = this.mapCols * 24 - this.viewWidth;
		}
		if (targetY <= (this.viewHeight >> 1)) {
			this.cameraY = 0;
		} else if (targetY >= this.mapRows * 24 - (this.viewHeight >> 1)) {
			this.cameraY = this.mapRows * 24 - this.viewHeight;
		}

		// 处理输入
		if (GameContext.isKeyPressed(4096)) {
			followLinkUp();
		} else if (GameContext.isKeyPressed(8192)) {
			followLinkDown();
		} else if (GameContext.isKeyPressed(16384)) {
			followLinkLeft();
		} else if (GameContext.isKeyPressed(32768)) {
			followLinkRight();
		}

	}

	/**
	 * Needs the node arrays from parseMap. Every record is read in full, even past the array size,
	 * so the stream stays aligned; extra records are dropped.
	 */
	public final void loadNodes(ByteStream mapData, int mapType) {
		currentNode = 0;
		currentNodeIndex = 0;
		short id = mapData.readShort();
		short count = mapData.readShort();
		for (short i = 0; i < count; i++) {
			String name = mapData.readUTF2();
			String description = mapData.readUTF2();
			short nodeId = mapData.readShort();
			short linkUp = mapData.readShort();
			short linkDown = mapData.readShort();
			short linkLeft = mapData.readShort();
			short linkRight = mapData.readShort();
			if (i >= nodeIds.length) {
				continue;
			}
			nodeNames[i] = name;
			nodeDescriptions[i] = description;
			nodeIds[i] = nodeId;
			nodeLinks[i][0] = linkUp;
			nodeLinks[i][1] = linkDown;
			nodeLinks[i][2] = linkLeft;
			nodeLinks[i][3] = linkRight;
		}
		
		// 查找当前房间对应的节点，找不到时为-1
		short tmp = -1;
		for (short i = 0; i < nodeIds.length; i++) {
			if (nodeIds[i] == id) {
				tmp = i;
				break;
			}
		}
		currentNodeIndex = tmp;
		if (currentNodeIndex >= 0) {
			 currentNode = currentNodeIndex;
		}else{
			 if(mapType == -2147287032){
				 currentNode = 26;
			 }else{
				 currentNode = 12;
			 }
			 Draw.printLineDebug("世界地图错误:无法找到自己当前位置");
		}
	}

	private boolean isValidNode(short index) {
		// Negative links such as -1 and indices past the node count are rejected, so the cursor
		// stays where it is.
		return index >= 0 && index < nodeLinks.length;
	}

	private void followLinkLeft() {
		// Link slots follow the order loadNodes stores them in: 0 up, 1 down, 2 left, 3 right. The
		// text panel is refreshed even when no move happens.
		if (isValidNode(nodeLinks[currentNode][2])) {
			this.currentNode = nodeLinks[currentNode][2];
		}
		showCurrentNodeName();
		//输出当前房间指针和名字
		Draw.printLineDebug("当前世界地图指针:" + currentNode + ",名字:" + currentNodeName());
	}

	private void followLinkRight() {
		if (isValidNode(nodeLinks[currentNode][3])) {
			this.currentNode = nodeLinks[currentNode][3];
		}
		showCurrentNodeName();
		//输出当前房间指针和名字
		Draw.printLineDebug("当前世界地图指针:" + currentNode + ",名字:" + currentNodeName());
	}

	private void followLinkUp() {
		if (isValidNode(nodeLinks[currentNode][0])) {
			this.currentNode = nodeLinks[currentNode][0];
		}
		showCurrentNodeName();
		//输出当前房间指针和名字
		Draw.printLineDebug("当前世界地图指针:" + currentNode + ",名字:" + currentNodeName());
	}

	private void followLinkDown() {
		if (isValidNode(nodeLinks[currentNode][1])) {
			this.currentNode = nodeLinks[currentNode][1];
		}
		showCurrentNodeName();
		//输出当前房间指针和名字
		Draw.printLineDebug("当前世界地图指针:" + currentNode + ",名字:" + currentNodeName());
	}

	public final void onPointer(int x, int y) {
		// Taps outside the view are ignored. Screen coordinates become world coordinates by adding
		// the camera and removing the view origin. Each icon box, measured from the object's
		// top-left position, is then tested, and a hit moves the cursor straight there.
		if (x >= viewLeft && y >= viewTop && x <= viewLeft + viewWidth && y <= viewTop + viewHeight) {

			int objCount = nodeLinks.length;
			for (int i = 0; i < objCount; i++) {
				// 获取物体的坐标
				int itemX = objectPositions[i << 1];
				int itemY = objectPositions[(i << 1) + 1];
				if (x + cameraX - viewLeft >= itemX && x + cameraX - viewLeft <= itemX + iconWidth && y + cameraY - viewTop >= itemY
						&& y + cameraY - viewTop <= itemY + iconHeight) {
					// 移动到此位置
					currentNode = (short) i;
					showCurrentNodeName();
					return;
				}
			}

			// 处理按键移动
			if (x >= viewLeft + (viewWidth >> 2) && x <= viewLeft + (viewWidth * 3 >> 2)) {
				if (y <= viewTop + (viewHeight >> 2)) { // 向上移动
					followLinkUp();
					return;
				} else if (y >= viewTop + (viewHeight * 3 >> 2)) { // 向下移动
					followLinkDown();
					return;
				}
			} else if (y <= viewTop + (viewHeight * 3 >> 2) && y >= viewTop + (viewHeight >> 2)) {
				if (x <= viewLeft + (viewWidth >> 2)) { // 向左移动
					followLinkLeft();
					return;
				} else if (x >= viewLeft + (viewWidth * 3 >> 2)) { // 向右移动
					followLinkRight();
					return;
				}
			}

		}
	}
	private String currentNodeName(){
		return nodeNames[currentNode];
	}
	
	public static void showCurrentNodeName() {
		// Expects the current form's fourth child to be a TextReader, and writes the cursor node's
		// name and description on two lines; a null name prints as "null".
		TextReader reader = (TextReader) GameContext.screen.currentForm.getChildren().elementAt(3);
		reader.setText(getInstance().currentNodeName()+"\n"+ getInstance().nodeDescriptions[getInstance().currentNode]);
	}
}
