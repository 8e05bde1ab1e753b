/*
 * Holds the single loaded tile map and draws it, and also handles the server messages and menu
 * input that surround a map change. Map data arrives either inside a server message or as a
 * bundled .cxm resource. Both paths decompress it and pass it to parseMapData, which fills the
 * cell grid and the overlay and top-layer lists and rebuilds the ScrollRenderer; tile images for
 * the used ids are then loaded into a 400-slot pool. paint builds each frame in this order: screen
 * effects, the scrolled tile buffer or one background image, top-layer tiles, effects, actors
 * sorted by Y and interleaved with overlay tiles, then the map-name tip. A transfer message clears
 * mapReady and the cached images, and a following map data message reloads everything and sets
 * mapReady again. Camera, view size and effect timers are public state shared through getInstance.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Only one instance exists. It is created lazily by getInstance because the constructor is
 * private.
 */
public final class TileMap2D {

    /** 视口左上角的世界X坐标 (像素) */
    public int cameraX;
    /** 视口左上角的世界Y坐标 (像素，从上到下) */
    public int cameraY;

    /** 视口可见区域的宽度 (像素) */
    public int viewWidth;
    /** 视口可见区域的高度 (像素) */
    public int viewHeight;

    /** 地图总宽度 = cols * 16 (像素) */
    public int pixelWidth;
    /** 地图总高度 = rows * 16 (像素) */
    public int pixelHeight;

    /**
     * Created on the first getInstance call. Nothing shown here replaces it, so later maps reuse
     * the same object and reset or overwrite its fields.
     */
    private static TileMap2D instance;

    /** 地图文件中嵌入的版本号字符串 */
    private String versionString;

    /** 地图的行数 (每行16像素) */
    public short rows;
    /** 地图的列数 (每列16像素) */
    public short cols;

    /** 地图底色 (RGB) */
    private int fillColor;

    /** 预加载的地图图块图像池，共 400 张 */
    private Image[] tileImages;

    /** 是否使用整张背景图代替分块绘制 */
    public boolean useBackgroundImage;
    /** 本张地图实际用到的图块ID列表，加载时按需加载到 tileImages[] */
    private short[] usedTileIds;

    /**
     * 地图图块网格数据 [行][列]。
     * 每个值的格式：bit15=阻挡标志，bit14-13=翻转模式(00/01/10/11)，低13位=图块图像索引，低12位全为1表示该格无图块。
     */
    private short[][] tileGrid;

    /** 地图叠加层的图块ID列表，与角色按Y坐标排序绘制 */
    private short[] overlayTileIds;
    /** 叠加层每个图块的像素位置 [i*2]=x, [i*2+1]=y */
    private short[] overlayPositions;

    /** 地图顶层（不遮挡玩家）的图块ID列表 */
    private short[] topTileIds;
    /** 顶层每个图块的像素位置 */
    private short[] topPositions;

    /**
     * Built by the map-menu server message. While it is non-null, update() moves its selection and
     * sends the chosen command. It is set back to null on confirm or cancel.
     */
    public MenuBuilder mapMenu = null;
    /**
     * One byte per menu item, read from the same message. On confirm, the byte at the selected
     * index is written as the packet payload.
     */
    private byte[] menuIndices;
    /**
     * One flag per menu item, read alongside the labels and cleared together with mapMenu.
     */
    private boolean[] menuGray;

    /**
     * Real map id from the map data message. Loading uses displayId instead.
     */
    public short mapId;
    /**
     * Chooses the bundled files /mapdata/<id>.cxm and /mapmini/<id>.k. The value 3 switches to
     * single-background-image mode and skips loading tile images.
     */
    public short displayId;
    /**
     * First line of the map-name tip box. Its width feeds the box-width calculation in paint.
     */
    public String mapName;
    /**
     * Second line of the map-name tip box, drawn directly under mapName.
     */
    private String mapLevel;
    /**
     * Read from the transfer message before the new map data arrives.
     */
    public String titleText;
    public String subtitleText;

    /**
     * One [x, y, width, height] row per NPC area. Each value is scaled to two thirds when loaded,
     * so a server value of 90 is stored as 60.
     */
    public short[][] npcBounds;
    /**
     * Center point of each npcBounds row: x + width/2 and y + height/2, computed after scaling.
     */
    public short[][] npcCenters;
    public String[] npcNames;
    public String[] npcTexts;

    /** 地图震动计数器，> 0 时镜头随机偏移 */
    public byte shakeTimer = 0;
    /** 闪烁计数器，> 0 时黑白交替闪烁 */
    public byte flashTimer = 0;
    /** 黑屏计数器，> 0 时全屏显示黑色 */
    public byte blackoutTimer = 0;

    /** 地图数据来源标记：0=从服务器下载，1=从本地 .cxm 文件加载 */
    private byte mapSource = 1;

    /** 渲染排序用的精灵列表 [i][0]=y坐标, [i][1]=在ActorManager中的索引 */
    private short[][] sortedSprites = null;
    /** 当前可见精灵数量 (-1 表示未初始化) */
    private int visibleSpriteCount = -1;

    /**
     * Reset to 0 at the start of each transfer.
     */
    public int loadStep = 0;
    /**
     * Cleared when a transfer begins. Set to true only as the last step of handling the map data
     * message.
     */
    public boolean mapReady = false;

    /** 服务器地图转移状态：0=可转移, 1=禁止转移 */
    private byte transferStatus = 0;

    /** 地图名提示框是否显示 */
    private static boolean tipShowing;
    /** 地图名提示框已显示的帧数 */
    private static byte tipTimer;
    /** 地图名提示文字当前颜色索引 */
    private static byte tipColorIndex;

    /**
     * The first call fixes the view size as the full screen width and the screen height minus 30.
     * Later calls return the same object without resizing it.
     */
    public static TileMap2D getInstance() {
        if (instance == null) {
            instance = new TileMap2D(GameContext.screenWidth, GameContext.screenHeight - 30);
        }
        return instance;
    }

    /**
     * The camera starts at the map origin and the tile image pool gets 400 empty slots. Tile ids
     * above 399 therefore find no image and are skipped when drawing.
     */
    private TileMap2D(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.cameraX = 0;
        this.cameraY = 0;
        this.tileImages = new Image[400];
        Draw.printLineDebug("构造MAP2D，view W:" + viewWidth + " H:" + viewHeight + " tiles buffer:" + this.tileImages.length);
    }

    /**
     * Reacts only to form type 196640 when that form's selected index is 178. If the widget's item
     * list is empty, the label of the text field at child 2 is blanked and the widget's listener
     * is dropped.
     */
    public static void dispatchEvent(FocusableWidget widget) {
        switch (widget.layout.formType) {
            case 196640:
                if (widget.layout.selectedIndex == 178) {
                    ActionItem actionItem = (ActionItem) widget;
                    if (((ActionItem) widget).items.size() == 0) {
                        TextField2 textField = (TextField2) widget.layout.getChildren().elementAt(2);
                        textField.setLeftLabel("");
                        if (((ActionItem) widget).listener != null) {
                            ((ActionItem) widget).listener = null;
                        }
                    }
                }
                break;
        }
    }

    /**
     * 像素坐标转图块坐标 (向右整除16)
     *
     * @param pixel 像素坐标
     * @return 图块列/行索引
     */
    public static short pixelToTileX(short pixel) {
        // Integer division truncates toward zero, so pixels -15 to 15 all map to tile 0. For
        // example -5/16 is 0, not -1.
        return (short) (pixel / 16);
    }

    public static short pixelToTileY(short pixel) {
        return (short) (pixel / 16);
    }

    /**
     * 图块坐标转像素坐标 (居中的像素位置: 索引*16 + 8)
     *
     * @param tile 图块列/行索引
     * @return 该图块中心的像素坐标
     */
    public static short tileToPixelCenterX(short tile) {
        // A shift by 4 multiplies by 16 and then adds half a tile. Tile 3 gives 3*16+8 = 56, the
        // middle of pixels 48..63.
        return (short) ((tile << 4) + 8);
    }

    public static short tileToPixelCenterY(short tile) {
        return (short) ((tile << 4) + 8);
    }

    /**
     * 从 DataInputStream 中读取压缩的地图数据 (.cxm 文件格式)。
     * 先读取2字节长度头，然后读取该长度的数据进行解压，最后解析。
     *
     * @param stream 包含 .cxm 压缩地图数据的输入流
     * @return 加载是否成功
     */
    private boolean loadCompressedMap(DataInputStream stream) {
        try {
            // The length prefix is a signed 16-bit value, so a block read this way holds at most
            // 32767 compressed bytes.
            short compressedSize = stream.readShort();
            Draw.printLineDebug("--MAP2D Compressed map data size:" + compressedSize);
            byte[] compressed = new byte[compressedSize];
            // A short read returns false before anything is parsed, so the fields of the previous
            // map are left untouched.
            if (Draw.readAll(stream, compressed) != compressedSize) {
                Draw.printLineDebug("--MAP2D Map data read error!");
                return false;
            } else {
                // Returns true once parseMapData has run, even if parseMapData caught a format
                // error internally and stopped partway.
                byte[] decompressed = Decompressor.decompress(compressed);
                Draw.printLineDebug("--MAP2D Decompressed map data size:" + decompressed.length);
                this.parseMapData(decompressed);
                return true;
            }
        } catch (IOException e) {
            IOException error = e;
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 解析已解压的地图二进制数据。
     * 数据结构依次为：版本字符串、行列数、背景色、使用的图块ID列表、
     * 图块网格、叠加层数据、顶层数据。
     *
     * @param data 原始地图数据字节数组
     */
    private void parseMapData(byte[] data) {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream dataStream = new DataInputStream(byteStream);
        try {
            // readUTF reads a 2-byte length followed by modified UTF-8. The version text is only
            // logged.
            this.versionString = dataStream.readUTF();
            Draw.printLineDebug("解析MAP2D数据文件， Map version string:" + this.versionString);
            this.rows = dataStream.readShort();
            this.cols = dataStream.readShort();
            // Three unsigned bytes packed as 0xRRGGBB. Java evaluates the reads left to right, so
            // bytes 0x12, 0x34, 0x56 give 0x123456. The & 0xFF prevents sign extension from
            // spreading into the higher bytes.
            this.fillColor = (dataStream.readByte() & 0xFF) << 16 | (dataStream.readByte() & 0xFF) << 8 | dataStream.readByte() & 0xFF;
            // rows and cols are already stored when this check fails. The thrown exception goes to
            // the catch below, so the old grid stays alongside the new size values.
            if (this.rows < 0 || this.cols < 0) {
                throw new IOException("Invalid map size: rows=" + this.rows + " cols=" + this.cols);
            }
            // Shifting by 4 multiplies by 16 pixels per cell, so 40 columns make a 640-pixel-wide
            // map.
            this.pixelWidth = cols << 4;
            this.pixelHeight = rows << 4;
            Draw.printLineDebug("解析MAP2D数据文件， Map rows:" + this.rows + " cols:" + this.cols);
            short usedTileCount = dataStream.readShort();
            Draw.printLineDebug("解析MAP2D数据文件， Map used tiles count:" + usedTileCount);
            // ByteArrayInputStream reports exactly how many bytes remain, and each id takes 2
            // bytes. A count of 10 therefore needs at least 20 bytes left.
            if (usedTileCount < 0 || usedTileCount * 2 > dataStream.available()) {
                throw new IOException("Invalid used tile count: " + usedTileCount);
            }
            this.usedTileIds = new short[usedTileCount];
            for (short k = 0; k < usedTileCount; k++) {
                this.usedTileIds[k] = dataStream.readShort();
            }
            // Each cell is 2 bytes, so a 30-by-40 grid needs 2400 remaining bytes. The product is
            // formed in long.
            if ((long) rows * cols * 2 > dataStream.available()) {
                throw new IOException("Map grid exceeds data: rows=" + rows + " cols=" + cols);
            }
            // Indexed [row][col], with cells stored row by row in the data. isWalkable and
            // drawTileLayer use the same order.
            this.tileGrid = new short[rows][cols];
            for (short row = 0; row < rows; row++) {
                for (short col = 0; col < cols; col++) {
                    this.tileGrid[row][col] = dataStream.readShort();
                }
            }
            // Each overlay entry is 6 bytes: a tile id, an X pixel and a Y pixel, each a signed
            // short.
            short overlayCount = dataStream.readShort();
            if (overlayCount < 0 || overlayCount * 6 > dataStream.available()) {
                throw new IOException("Invalid overlay count: " + overlayCount);
            }
            this.overlayTileIds = new short[overlayCount];
            // Positions are interleaved: entry k keeps X at index 2k and Y at 2k+1, so entry 3
            // uses slots 6 and 7.
            this.overlayPositions = new short[overlayCount << 1];
            for (short k = 0; k < overlayCount; k++) {
                this.overlayTileIds[k] = dataStream.readShort();
                this.overlayPositions[k << 1] = dataStream.readShort();
                this.overlayPositions[(k << 1) + 1] = dataStream.readShort();
            }
            // The top layer uses the same 6-byte entry layout and interleaved position array as
            // the overlay.
            short topCount = dataStream.readShort();
            if (topCount < 0 || topCount * 6 > dataStream.available()) {
                throw new IOException("Invalid top layer count: " + topCount);
            }
            this.topTileIds = new short[topCount];
            this.topPositions = new short[topCount << 1];
            for (short k = 0; k < topCount; k++) {
                this.topTileIds[k] = dataStream.readShort();
                this.topPositions[k << 1] = dataStream.readShort();
                this.topPositions[(k << 1) + 1] = dataStream.readShort();
            }
        } catch (IOException e) {
            IOException error = e;
            e.printStackTrace();
        }
        // useBackgroundImage has to be set before this method runs; the map data handler sets it
        // from displayId just before parsing.
        if (this.useBackgroundImage) {
            this.backgroundImage = Draw.createImageFromPath("/maps/mapbg.kpk");
        } else {
            this.backgroundImage = null;
        }

        // Initialize the scrolling renderer for tile-based rendering
        this.renderer = new ScrollRenderer(this, this);
    }

    // Scrolling renderer for tile-based rendering
    public ScrollRenderer renderer;

    /**
     * 判断指定图块位置是否可走 (bit15 == 0 表示可走)。
     *
     * @param x 图块行索引
     * @param y 图块列索引
     * @return 该位置是否可走
     */
    public final boolean isWalkable(int x, int y) {
        // The first argument is the row and the second the column, despite their names. Any
        // position outside the grid counts as blocked.
        if (x < this.rows && y < this.cols && x >= 0 && y >= 0) {
            short tile = this.tileGrid[x][y];
            // Bit 15 is the short's sign bit, so any negative cell value is blocked. For example
            // 0x8005 is blocked and 0x0005 is walkable.
            short blocked = (short) (tile & 0x8000);
            if (blocked == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the map data, the tile pool and the renderer, and leaves background mode off. The
     * top-layer arrays, effect timers, NPC data and map names are not touched here. paint in tile
     * mode needs a new parse before it runs again.
     */
    public final void reset() {
        this.versionString = "";
        this.cameraX = 0;
        this.cameraY = 0;
        this.rows = 0;
        this.cols = 0;
        this.usedTileIds = null;
        this.tileGrid = null;
        this.overlayTileIds = null;
        this.overlayPositions = null;
        this.tileImages = null;
        this.tileImages = new Image[400];
        this.renderer = null;
        this.backgroundImage = null;
        this.useBackgroundImage = false;
    }

    /**
     * Loaded from /maps/mapbg.kpk only in background mode. paint draws it at minus the camera
     * position.
     */
    private Image backgroundImage;

    /**
     * Returns null for any index outside 0..399. Every caller skips a null image instead of
     * failing.
     */
    private Image tileImageAt(int index) {
        if (index < 0 || index >= this.tileImages.length) {
            return null;
        }
        return this.tileImages[index];
    }

    /**
     * Draws the inclusive cell range startRow..endRow by startCol..endCol, adding offsetX/offsetY
     * to each cell's pixel position. The end bounds are clamped to the grid but the start bounds
     * are not, so both start values must be at least 0.
     */
    public final void drawTileLayer(Graphics graphics, short startRow, short startCol, short endRow, short endCol, int offsetX, int offsetY) {
        int tileCol = 0;
        int tileRow = 0;
        Object tmpBuffer = null;
        if (startRow < this.rows && startCol < this.cols && endCol >= 0 && endRow >= 0) {
            if (endRow >= this.rows) {
                endRow = (short) (this.rows - 1);
            }
            if (endCol >= this.cols) {
                endCol = (short) (this.cols - 1);
            }
            // Paints the whole range in fillColor first, so empty cells and transparent tile
            // pixels show the base color. Shifts bind more loosely than addition, so columns 2..5
            // give a width of (5-2+1)<<4 = 64 pixels.
            Draw.fillRect(graphics, (startCol << 4) + offsetX, (startRow << 4) + offsetY, endCol - startCol + 1 << 4, endRow - startRow + 1 << 4, this.fillColor);
            for (short row = startRow; row <= endRow; row++) {
                for (short col = startCol; col <= endCol; col++) {
                    short tileValue = this.tileGrid[row][col];
                    // Low 12 bits all set marks an empty cell, which keeps only the fill color.
                    if (4095 != (tileValue & 4095)) {
                        int flagBits;
                        // Bits 13-14 hold the flip mode and bits 0-12 the image index. Cell 0x2003
                        // gives mode 1 and image 3.
                        int flipMode = (flagBits = tileValue & 24576) >> 13;
                        Image image = this.tileImageAt(tileValue & 8191);
                        if (image == null) {
                            continue;
                        }
                        // Mode 1 is passed to Draw as transform 2, mode 2 as 1, mode 3 as 3, and
                        // anything else as 0.
                        switch (flipMode) {
                            case 1:
                                Draw.drawImageRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), (col << 4) + offsetX, (row << 4) + offsetY, 2);
                                break;
                            case 2:
                                Draw.drawImageRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), (col << 4) + offsetX, (row << 4) + offsetY, 1);
                                break;
                            case 3:
                                Draw.drawImageRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), (col << 4) + offsetX, (row << 4) + offsetY, 3);
                                break;
                            default:
                                Draw.drawImageRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), (col << 4) + offsetX, (row << 4) + offsetY, 0);
                                break;
                        }
                    }
                }
            }
        } else {
            return;
        }
    }

    /**
     * 完整的地图渲染流程：
     * 1. 处理震动/闪烁/黑屏特效
     * 2. 绘制背景图或分块地图
     * 3. 绘制顶层图块（不遮挡角色）
     * 4. 绘制精灵动画特效
     * 5. 按Y坐标排序渲染NPC/怪物/玩家（深度排序）
     * 6. 绘制提示文字 Tip
     */
    public final void paint(Graphics graphics) {
        int topStart = 0;
        int topEnd = 0;
        Object tmpBuffer = null;
        // While positive, the timer nudges the camera by up to 2 pixels per axis each frame, and
        // the nudges are not undone here. It keeps counting down to -15 and then stops. A value of
        // 5 shakes for 5 frames and then runs on to -15 without shaking.
        if (this.shakeTimer > -15) {
            if (this.shakeTimer > 0) {
                this.cameraX += Draw.randomInt(-2, 2);
                this.cameraY += Draw.randomInt(-2, 2);
            }
            this.shakeTimer = (byte) (this.shakeTimer - 1);
        }
        // Alternates full-screen black and white on even and odd frame ticks, one tick of the
        // counter per painted frame.
        if (this.flashTimer > 0) {
            if (GameContext.frameTick % 2 == 0) {
                Draw.fillRect(graphics, 0, 0, GameContext.screenWidth, GameContext.screenHeight, 0);
            } else {
                Draw.fillRect(graphics, 0, 0, GameContext.screenWidth, GameContext.screenHeight, 16777215);
            }
            this.flashTimer = (byte) (this.flashTimer - 1);
        }
        // Covers the screen in black while positive. This method never decrements it.
        if (this.blackoutTimer > 0) {
            Draw.fillRect(graphics, 0, 0, GameContext.screenWidth, GameContext.screenHeight, 0);
        }
        // During a flash or blackout, the map, top-layer and overlay tiles are skipped. Effects,
        // markers and actors are still drawn over the fill.
        if (this.flashTimer > 0 || this.blackoutTimer > 0) {
            // 特效中跳过地图绘制
        } else if (!this.useBackgroundImage) {
            // 分块地图：先刷新滚动缓冲，再在裁剪区内把缓冲贴到屏幕
            this.renderer.redraw();
            ScrollRenderer scroll = this.renderer;
            int clipOffsetX = 0;
            int clipOffsetY = 0;
            // A negative camera means the map is smaller than the view and centered, so drawing
            // starts at minus the camera position. A camera of -40 gives a 40-pixel left margin.
            if (scroll.view.cameraX < 0) {
                clipOffsetX = -scroll.view.cameraX;
            }
            if (scroll.view.cameraY < 0) {
                clipOffsetY = -scroll.view.cameraY;
            }
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            // When the view extends past the map's far edge, the offset becomes the negative
            // overshoot. For a 320-pixel map, 240-pixel view and camera 100, 340 > 320 gives -20,
            // and the clip width shrinks to 220.
            if (scroll.view.cameraX + scroll.view.viewWidth > scroll.view.pixelWidth) {
                clipOffsetX = scroll.view.pixelWidth - (scroll.view.cameraX + scroll.view.viewWidth);
            }
            if (scroll.view.cameraY + scroll.view.viewHeight > scroll.view.pixelHeight) {
                clipOffsetY = scroll.view.pixelHeight - (scroll.view.cameraY + scroll.view.viewHeight);
            }
            // A negative offset trims the far side of the clip and keeps its origin at 0. A
            // positive offset moves the origin inward and trims by the same amount.
            if (clipOffsetX < 0 && clipOffsetY < 0) {
                graphics.setClip(0, 0, scroll.view.viewWidth + clipOffsetX, scroll.view.viewHeight + clipOffsetY);
            } else if (clipOffsetX < 0) {
                graphics.setClip(0, clipOffsetY, scroll.view.viewWidth + clipOffsetX, scroll.view.viewHeight - clipOffsetY);
            } else if (clipOffsetY < 0) {
                graphics.setClip(clipOffsetX, 0, scroll.view.viewWidth - clipOffsetX, scroll.view.viewHeight + clipOffsetY);
            } else {
                graphics.setClip(clipOffsetX, clipOffsetY, scroll.view.viewWidth - clipOffsetX, scroll.view.viewHeight - clipOffsetY);
            }
            // The buffer wraps around. With zero offsets one copy covers the view; otherwise four
            // copies are placed so the seam falls at viewWidth-offsetX and viewHeight-offsetY. An
            // offsetX of 30 puts copies at x -30 and x viewWidth-30.
            if (scroll.offsetX == 0 && scroll.offsetY == 0) {
                if (!scroll.layer.useBackgroundImage) {
                    Draw.drawImage2(graphics, scroll.view.renderer.buffer, 0, 0);
                }
            } else if (!scroll.layer.useBackgroundImage) {
                Draw.drawImage2(graphics, scroll.buffer, -scroll.offsetX, -scroll.offsetY);
                Draw.drawImage2(graphics, scroll.buffer, scroll.view.viewWidth - scroll.offsetX, -scroll.offsetY);
                Draw.drawImage2(graphics, scroll.buffer, -scroll.offsetX, scroll.view.viewHeight - scroll.offsetY);
                Draw.drawImage2(graphics, scroll.buffer, scroll.view.viewWidth - scroll.offsetX, scroll.view.viewHeight - scroll.offsetY);
            }
            // Restores the caller's clip so the layers drawn afterward are not cut to the map
            // area.
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        } else {
            // Fills the view with a solid color first, so any area the image does not reach is
            // colored. Anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.setColor(8182015);
            graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
            graphics.drawImage(this.backgroundImage, -this.cameraX, -this.cameraY, 20);
        }
        // These bounds are computed once and shared by the top-layer and overlay visibility tests
        // below.
        int topLength = this.topTileIds.length;
        int cameraRightX = this.cameraX + this.viewWidth;
        int cameraBottomY = this.cameraY + this.viewHeight;
        if (!this.useBackgroundImage) {
            for (int topIndex = 0; topIndex < topLength; topIndex++) {
                int topTileId;
                int flipBits;
                // Top-layer ids keep the flip mode in bits 14-15 and a 14-bit image index, unlike
                // grid cells. Id 0x4007 gives mode 1 and image 7.
                int flipMode = (flipBits = (topTileId = this.topTileIds[topIndex]) & 49152) >> 14;
                Image topImage = this.tileImageAt(topTileId & 16383);
                if (topImage == null) {
                    continue;
                }
                int topImageWidth = topImage.getWidth();
                int topImageHeight = topImage.getHeight();
                short topPixelX = this.topPositions[topIndex << 1];
                int topTileY;
                int topPixelY = topTileY = this.topPositions[(topIndex << 1) + 1];
                // Aligns the image's bottom with the bottom of the 16-pixel cell at the stored Y.
                // A 48-pixel-tall image at Y 160 starts drawing at Y 128.
                int topScreenY = topTileY + 16 - topImageHeight;
                int topPixelRight = topPixelX + topImageWidth;
                int topPixelBottom = topPixelY + 16;
                // Inclusive overlap test between the image box and the camera rectangle. Tiles
                // outside it are skipped, and so is every tile during a flash or blackout.
                if (topPixelX <= cameraRightX && topPixelRight >= this.cameraX && topScreenY <= cameraBottomY && topPixelBottom >= this.cameraY && this.flashTimer <= 0 && this.blackoutTimer <= 0) {
                    switch (flipMode) {
                        case 1:
                            Draw.drawImageRegion(graphics, topImage, 0, 0, topImage.getWidth(), topImage.getHeight(), topPixelX - this.cameraX, topScreenY - this.cameraY, 2);
                            break;
                        case 2:
                            Draw.drawImageRegion(graphics, topImage, 0, 0, topImage.getWidth(), topImage.getHeight(), topPixelX - this.cameraX, topScreenY - this.cameraY, 1);
                            break;
                        case 3:
                            Draw.drawImageRegion(graphics, topImage, 0, 0, topImage.getWidth(), topImage.getHeight(), topPixelX - this.cameraX, topScreenY - this.cameraY, 3);
                            break;
                        default:
                            Draw.drawImageRegion(graphics, topImage, 0, 0, topImage.getWidth(), topImage.getHeight(), topPixelX - this.cameraX, topScreenY - this.cameraY, 0);
                            break;
                    }
                }
            }
        }
        EffectManager.getInstance().drawActive(graphics);
        // Outlines the actor the menu targets, unless that actor is the player, in scene 5 and
        // state 0. The frame is centered on the actor horizontally and sits 6 pixels above its Y.
        // The animation frame cycles with frameTick.
        if (ActorManager.getInstance().menuTarget != PlayerCharacter.getInstance() && GameContext.getScene() == 5 && GameContext.getState() == 0) {
            Assets2.getInstance().selectorFrame.drawTile(graphics, ((Actor2) ActorManager.getInstance().menuTarget).pixelX - TileMap2D.getInstance().cameraX - (Assets2.getInstance().selectorFrame.tileWidth >> 1), ((Actor2) ActorManager.getInstance().menuTarget).pixelY - TileMap2D.getInstance().cameraY - 6, GameContext.frameTick % Assets2.getInstance().selectorFrame.tileCount);
        }
        // The counter steps down once per frame while it is above minus the icon's tile count. The
        // frame index is tileCount - |targetFacing| - 1, so the icon animates forward while the
        // counter falls to zero and backward after it passes zero.
        if (PlayerCharacter.targetFacing > -Assets2.getInstance().starIcon.tileCount) {
            PlayerCharacter.targetFacing--;
            Assets2.getInstance().starIcon.drawTile(graphics, PlayerCharacter.targetX - TileMap2D.getInstance().cameraX, PlayerCharacter.targetY - TileMap2D.getInstance().cameraY, Assets2.getInstance().starIcon.tileCount - Math.abs(PlayerCharacter.targetFacing) - 1);
        }
        int drawnCount = 0;
        // Reused across frames and only reallocated when the actor list outgrows it.
        if (this.sortedSprites == null || this.sortedSprites.length < ActorManager.getInstance().actors.length) {
            this.sortedSprites = new short[ActorManager.getInstance().actors.length][2];
        }
        this.visibleSpriteCount = 0;
        for (short k = 0; k < ActorManager.getInstance().actors.length; k++) {
            Actor2 actor = ActorManager.getInstance().actors[k];
            int spriteScreenX = actor.pixelX - TileMap2D.getInstance().cameraX;
            int spriteScreenY = actor.pixelY - TileMap2D.getInstance().cameraY;
            // Keeps actors within 48 pixels of either side of the view, with a screen Y from 0 up
            // to 90 pixels below the view's bottom. An actor at screen X -40 is kept; one at -50
            // is dropped.
            if (spriteScreenX + 48 >= 0 && spriteScreenX - 48 <= this.viewWidth && spriteScreenY >= 0 && spriteScreenY - 90 <= this.viewHeight) {
                this.sortedSprites[this.visibleSpriteCount][0] = actor.pixelY;
                this.sortedSprites[this.visibleSpriteCount][1] = k;
                this.visibleSpriteCount++;
            }
        }
        // Exchange sort into ascending Y. The Y and the actor index are swapped together so each
        // pair stays linked. Equal Y values can change order.
        for (short sortI = 0; sortI < this.visibleSpriteCount; sortI++) {
            for (short sortJ = (short) (this.visibleSpriteCount - 1); sortJ > sortI; sortJ--) {
                if (this.sortedSprites[sortI][0] > this.sortedSprites[sortJ][0]) {
                    short tmpVal = this.sortedSprites[sortI][0];
                    this.sortedSprites[sortI][0] = this.sortedSprites[sortJ][0];
                    this.sortedSprites[sortJ][0] = tmpVal;
                    tmpVal = this.sortedSprites[sortI][1];
                    this.sortedSprites[sortI][1] = this.sortedSprites[sortJ][1];
                    this.sortedSprites[sortJ][1] = tmpVal;
                }
            }
        }
        // For each visible overlay tile in list order, every actor not yet drawn whose Y is above
        // the tile's bottom (Y+16) is drawn first, then the tile, so those actors appear behind
        // it. drawnCount carries over, so each actor is drawn at most once. With an overlay at Y
        // 100 and actors at 90 and 120, the first is drawn behind the tile and the second in
        // front.
        int overlayLength = this.overlayTileIds.length;
        for (int ovIndex = 0; ovIndex < overlayLength; ovIndex++) {
            int overlayTileId;
            int overlayFlipBits;
            // Overlay ids use the same 2-bit flip and 14-bit index layout as the top layer.
            int flipMode = (overlayFlipBits = (overlayTileId = this.overlayTileIds[ovIndex]) & 49152) >> 14;
            Image overlayImage = this.tileImageAt(overlayTileId & 16383);
            if (overlayImage == null) {
                continue;
            }
            int imageWidth = overlayImage.getWidth();
            int imageHeight = overlayImage.getHeight();
            short ovPixelX = this.overlayPositions[ovIndex << 1];
            int ovPixelY;
            int ovPixelBottom = ovPixelY = this.overlayPositions[(ovIndex << 1) + 1];
            int ovScreenY = ovPixelY + 16 - imageHeight;
            int ovPixelRight = ovPixelX + imageWidth;
            ovPixelBottom += 16;
            if (ovPixelX <= cameraRightX && ovPixelRight >= this.cameraX && ovScreenY <= cameraBottomY && ovPixelBottom >= this.cameraY) {
                int spriteIndex = drawnCount;
                // The comparison is strict, so an actor whose Y equals the tile's bottom is drawn
                // after the tile. An out-of-range or null actor slot is skipped but still counted
                // as drawn.
                while (spriteIndex < this.visibleSpriteCount && ovPixelBottom > this.sortedSprites[spriteIndex][0]) {
                    if (this.sortedSprites[spriteIndex][1] < ActorManager.getInstance().actors.length && ActorManager.getInstance().actors[this.sortedSprites[spriteIndex][1]] != null) {
                        ActorManager.getInstance().actors[this.sortedSprites[spriteIndex][1]].render(graphics);
                    }
                    drawnCount = ++spriteIndex;
                }
                // During a flash or blackout the tile itself is skipped, while the actors released
                // above are still drawn.
                if (this.flashTimer <= 0 && this.blackoutTimer <= 0) {
                    switch (flipMode) {
                        case 1:
                            Draw.drawImageRegion(graphics, overlayImage, 0, 0, overlayImage.getWidth(), overlayImage.getHeight(), ovPixelX - this.cameraX, ovScreenY - this.cameraY, 2);
                            break;
                        case 2:
                            Draw.drawImageRegion(graphics, overlayImage, 0, 0, overlayImage.getWidth(), overlayImage.getHeight(), ovPixelX - this.cameraX, ovScreenY - this.cameraY, 1);
                            break;
                        case 3:
                            Draw.drawImageRegion(graphics, overlayImage, 0, 0, overlayImage.getWidth(), overlayImage.getHeight(), ovPixelX - this.cameraX, ovScreenY - this.cameraY, 3);
                            break;
                        default:
                            Draw.drawImageRegion(graphics, overlayImage, 0, 0, overlayImage.getWidth(), overlayImage.getHeight(), ovPixelX - this.cameraX, ovScreenY - this.cameraY, 0);
                            break;
                    }
                }
            }
        }
        // Actors lower than every visible overlay's bottom, or all actors when no overlay is
        // visible, are drawn last and end up in front.
        for (int spriteIndex = drawnCount; spriteIndex < this.visibleSpriteCount; spriteIndex++) {
            if (this.sortedSprites[spriteIndex][1] < ActorManager.getInstance().actors.length && ActorManager.getInstance().actors[this.sortedSprites[spriteIndex][1]] != null) {
                ActorManager.getInstance().actors[this.sortedSprites[spriteIndex][1]].render(graphics);
            }
        }
        Graphics graphics1 = graphics;
        TileMap2D map = this;
        // The tip box is as wide as the wider text plus 20 and at least 40. It is 60 pixels tall,
        // or 47 with the bitmap font, and its top sits 50 pixels above the vertically centered
        // position. On a 320-pixel screen with height 60, the top is ((320-60)>>1)-50 = 80.
        if (tipShowing && !map.mapName.equals("")) {
            int nameTextWidth = 0;
            int infoTextWidth = 0;
            if (GameContext.useBitmapFont) {
                nameTextWidth = TextMetrics.measureWidth(map.mapName, 12) + 20;
                infoTextWidth = TextMetrics.measureWidth(map.mapLevel, 12) + 20;
            } else {
                nameTextWidth = GameContext.font.stringWidth(map.mapName) + 20;
                infoTextWidth = GameContext.font.stringWidth(map.mapLevel) + 20;
            }
            int tipWidth = nameTextWidth > infoTextWidth ? nameTextWidth : infoTextWidth;
            tipWidth = 40 > tipWidth ? 40 : tipWidth;
            int tipHeight = 60;
            if (GameContext.useBitmapFont) {
                tipHeight = 47;
            }
            short tipBoxTop;
            // Centers two lines of the system font vertically in the box. The bitmap-font case
            // centers a fixed 24 pixels instead.
            int tipNameTextY = (tipBoxTop = (short) ((GameContext.screenHeight - tipHeight >> 1) - 50)) + (tipHeight - (GameContext.font.getHeight() << 1) >> 1);
            if (GameContext.useBitmapFont) {
                tipNameTextY = tipBoxTop + (tipHeight - 24 >> 1);
            }
            // Eight-step brightness palette read by tipColorIndex.
            int[] tipColors = new int[]{7696983, 9933680, 12301958, 14802077, 14802077, 14802077, 12301958, 9933680};
            int tipBoxLeft = GameContext.screenWidth - tipWidth >> 1;
            short tipBoxPixelTop = tipBoxTop;
            if (tipShowing) {
                // One step per painted frame. The index rises on timers 2, 4, ..., 14 and reaches
                // at most 7. At 16 everything resets and the tip hides after this last draw, which
                // uses color 0.
                tipTimer = (byte) (tipTimer + 1);
                if (tipTimer == 16) {
                    tipTimer = 0;
                    tipShowing = false;
                    tipColorIndex = 0;
                } else if (tipTimer % 2 == 0) {
                    tipColorIndex++;
                }
                // Dark fill with an inset black border and a lighter inner border. Corner tiles
                // are then drawn at all four corners, with a different transform argument for each
                // corner.
                graphics1.setColor(4276282);
                graphics1.fillRect(tipBoxLeft + 1, tipBoxPixelTop + 1, tipWidth - 2, tipHeight - 2);
                graphics1.setColor(0);
                graphics1.drawRect(tipBoxLeft + 1, tipBoxPixelTop + 1, tipWidth - 2, tipHeight - 2);
                graphics1.setColor(12630426);
                graphics1.drawRect(tipBoxLeft + 2, tipBoxPixelTop + 2, tipWidth - 4, tipHeight - 4);
                Assets.getInstance().cornerSprite.drawTile(graphics1, tipBoxLeft - 1, tipBoxPixelTop - 1, 0);
                Assets.getInstance().cornerSprite.drawTile(graphics1, tipBoxLeft + tipWidth + 1 - (Assets.getInstance().cornerSprite.tileWidth - 1), tipBoxPixelTop - 1, 0, 5);
                Assets.getInstance().cornerSprite.drawTile(graphics1, tipBoxLeft - 1, tipBoxPixelTop + tipHeight - (Assets.getInstance().cornerSprite.tileHeight - 1), 0, 1);
                Assets.getInstance().cornerSprite.drawTile(graphics1, tipBoxLeft + tipWidth + 1 - (Assets.getInstance().cornerSprite.tileWidth - 1), tipBoxPixelTop + tipHeight - (Assets.getInstance().cornerSprite.tileHeight - 1), 0, 7);
                if (GameContext.useBitmapFont) {
                    // The measured width already includes 20 pixels of padding, so adding 20 back
                    // centers the text. A screen 240 wide and a name measuring 80 (stored as 100)
                    // put the text at x (240-100+20)>>1 = 80, ending at 160.
                    Draw.drawSmallText(graphics1, map.mapName, GameContext.screenWidth - nameTextWidth + 20 >> 1, tipNameTextY, tipColors[tipColorIndex]);
                    Draw.drawSmallText(graphics1, map.mapLevel, GameContext.screenWidth - infoTextWidth + 20 >> 1, tipNameTextY + 12 + 1, tipColors[tipColorIndex]);
                } else {
                    graphics1.setColor(tipColors[tipColorIndex]);
                    // Anchor 17 is Graphics.TOP | Graphics.HCENTER, centering each line on the
                    // screen's middle.
                    graphics1.drawString(map.mapName, GameContext.screenWidth >> 1, tipNameTextY, 17);
                    graphics1.drawString(map.mapLevel, GameContext.screenWidth >> 1, tipNameTextY + GameContext.font.getHeight() + 3, 17);
                }
            }
        }
        // If the display width differs from UiForm's pictograph width, or the canvas is narrower
        // than that width minus 40, the MIDlet is told to end from inside paint.
        if (GameContext.getDisplayWidth() != UiForm.getPictographWidth() || GameContext.canvasWidth < UiForm.getPictographWidth() - 40) {
            MainMidlet mainMidlet;
            ((MIDlet) (mainMidlet = GameContext.midlet)).notifyDestroyed();
        }
    }

    /**
     * Centers the camera on the player, 10 pixels higher than exact center, then clamps it to the
     * map. Each clamp threshold is the point where the raw formula reaches the limit, so the
     * camera slides into a clamp without jumping.
     */
    public final void centerCameraOnPlayer() {
        short playerX = ((Actor2) PlayerCharacter.getInstance()).pixelX;
        short playerY = ((Actor2) PlayerCharacter.getInstance()).pixelY;
        short s = playerX;
        TileMap2D map = this;
        map.cameraX = (short) (s - (map.viewWidth >> 1));
        map.cameraY = (short) (playerY - (map.viewHeight >> 1) - 10);
        // Near the left edge the camera stays at 0. Near the right edge it stays at mapWidth -
        // viewWidth. For a 640-pixel map, 240-pixel view and player X 600, the camera X is 400.
        if (s <= map.viewWidth >> 1) {
            map.cameraX = 0;
        } else if (s >= (map.cols << 4) - (map.viewWidth >> 1)) {
            map.cameraX = (map.cols << 4) - map.viewWidth;
        }
        // The top threshold is half the view plus 10 and the bottom threshold is mapHeight minus
        // (half the view minus 10). Both match where playerY - half - 10 hits 0 or mapHeight -
        // viewHeight.
        if (playerY <= (map.viewHeight >> 1) - -10) {
            map.cameraY = 0;
        } else if (playerY >= (map.rows << 4) - ((map.viewHeight >> 1) - 10)) {
            map.cameraY = (map.rows << 4) - map.viewHeight;
        }
        // A map smaller than the view gets a negative camera that centers it. Shifts bind after
        // subtraction, so a 160-pixel map in a 240-pixel view gives (160-240)>>1 = -40, a 40-pixel
        // margin.
        if (map.rows << 4 < map.viewHeight) {
            map.cameraY = (map.rows << 4) - map.viewHeight >> 1;
        }
        if (map.cols << 4 < map.viewWidth) {
            map.cameraX = (map.cols << 4) - map.viewWidth >> 1;
        }
    }

    /**
     * 处理来自服务器的各种消息包。
     * 根据 messageType 分发到不同的处理流程。
     *
     * @param messageType 消息类型命令码
     * @param is 输入字节流
     */
    public final void dispatchServerMessage(int messageType, ByteStream is) {
        switch (messageType) {
            // Starts a transfer. It closes any message box that is not type 5, clears mapReady and
            // loadStep, unpauses the player, and reads a status byte. Status 0 drops the caches
            // and reads the loading screen text. Status 1 reads one string and changes nothing
            // else. Any other status reads nothing more.
            case -2147287039:
                if (GameContext.screen.messageBox != null && GameContext.screen.messageBox.dialogType != 5) {
                    GameContext.screen.messageBox = null;
                }
                this.mapReady = false;
                PlayerCharacter.getInstance().paused = false;
                this.loadStep = 0;
                Draw.printLineDebug("服务器发送过来开始转loading地图！转到loading状态");
                this.transferStatus = is.readByte();
                if (this.transferStatus == 0) {
                    Draw.printLineDebug("--此地图可以转移");
                    // Each image cache is replaced with empty arrays of fixed size: 113 NPC slots,
                    // 996 mob slots and 61 map sprite slots.
                    EffectLoader.getInstance().npcImages = null;
                    EffectLoader.getInstance().npcImages = new Image[113];
                    EffectLoader.getInstance().mobImages = null;
                    EffectLoader.getInstance().mobImages = new Image[996];
                    EffectLoader.getInstance().mapSpriteImages = null;
                    EffectLoader.getInstance().mapSpriteImages = new Image[61];
                    GameScene.minimap = null;
                    EffectLoader.getInstance().clear(EffectLoader.getInstance().npcAnimations);
                    EffectLoader.getInstance().clear(EffectLoader.getInstance().mobAnimations);
                    EffectLoader.getInstance().clear(EffectLoader.getInstance().mapSpriteAnimations);
                    // Drops the grid, the overlay and the tile pool. The top layer stays until the
                    // next parse replaces it.
                    this.tileGrid = null;
                    this.overlayTileIds = null;
                    this.overlayPositions = null;
                    this.tileImages = null;
                    this.tileImages = new Image[400];
                    GameScene.countdownActive = false;
                    GameScene.pendingNotices = new Vector<Object>();
                    GameScene.activeBanner = null;
                    this.shakeTimer = 0;
                    this.flashTimer = 0;
                    this.blackoutTimer = 0;
                    PlayerCharacter.getInstance().resetCounters();
                    this.titleText = is.readUTF2();
                    this.subtitleText = is.readUTF2();
                    byte hasOverlay;
                    // An optional loading image follows only when the marker byte is -1. Its
                    // length is a 4-byte int, and a length of 0 means no image.
                    if ((hasOverlay = is.readByte()) == -1) {
                        byte[] overlayData = null;
                        int overlaySize;
                        if ((overlaySize = is.readInt()) != 0) {
                            overlayData = is.readBytes(overlaySize);
                        }
                        if (overlayData != null) {
                            Assets2.getInstance().loadingImage = Draw.createImage(overlayData);
                        }
                    }
                    // The loading state is set before the repaint request so the next frame shows
                    // the loading screen.
                    GameContext.setState((byte) 2);
                    ((Canvas) GameContext.screen).repaint();
                    GameScene.reset();
                    return;
                } else if (this.transferStatus == 1) {
                    Draw.printLineDebug("--此地图不能转移");
                    is.readUTF2();
                    return;
                }
                break;
            // Loads a map. It reads ids and names, NPC areas, NPC and mob sprites, and map
            // sprites, then the map itself from the message or from a bundled resource, then the
            // tile images. The tip and mapReady are set last.
            case -2147287038:
                byte[] imageData = null;
                Draw.printLineDebug("服务器发送过来地图数据！开始载入");
                this.mapId = is.readShort();
                this.displayId = is.readShort();
                this.mapName = is.readUTF2();
                this.mapLevel = is.readUTF2();
                byte npcCount = is.readByte();
                this.npcBounds = new short[npcCount][4];
                this.npcCenters = new short[npcCount][2];
                this.npcNames = new String[npcCount];
                this.npcTexts = new String[npcCount];
                for (byte npcIndex = 0; npcIndex < npcCount; npcIndex++) {
                    this.npcBounds[npcIndex][0] = is.readShort();
                    this.npcBounds[npcIndex][1] = is.readShort();
                    this.npcBounds[npcIndex][2] = is.readShort();
                    this.npcBounds[npcIndex][3] = is.readShort();
                    // Multiplies by 2 and integer-divides by 3, so 90 becomes 60 and 100 becomes
                    // 66.
                    this.npcBounds[npcIndex][0] = (short) ((this.npcBounds[npcIndex][0] << 1) / 3);
                    this.npcBounds[npcIndex][1] = (short) ((this.npcBounds[npcIndex][1] << 1) / 3);
                    this.npcBounds[npcIndex][2] = (short) ((this.npcBounds[npcIndex][2] << 1) / 3);
                    this.npcBounds[npcIndex][3] = (short) ((this.npcBounds[npcIndex][3] << 1) / 3);
                    // Computed from the scaled values: bounds 60, 30, 40, 20 give center 80, 40.
                    this.npcCenters[npcIndex][0] = (short) (this.npcBounds[npcIndex][0] + (this.npcBounds[npcIndex][2] >> 1));
                    this.npcCenters[npcIndex][1] = (short) (this.npcBounds[npcIndex][1] + (this.npcBounds[npcIndex][3] >> 1));
                    this.npcNames[npcIndex] = is.readUTF2();
                    this.npcTexts[npcIndex] = is.readUTF2();
                }
                // Only the list's length is used: a non-empty list loads the shared NPC image
                // pack.
                short[] npcIds = new short[is.readShort()];
                for (short k = 0; k < npcIds.length; k++) {
                    npcIds[k] = is.readShort();
                }
                if (npcIds.length > 0) {
                    EffectLoader.getInstance().npcImages = EffectLoader.getInstance().loadImages("/npc/npc.kpk");
                }
                // Each frame byte names its own npc<n>.afd file. All NPCs share the single npc.aad
                // file, whereas mobs use a matching .aad per id.
                byte npcFrameCount = is.readByte();
                for (byte frameIdx = 0; frameIdx < npcFrameCount; frameIdx++) {
                    byte npcFrame = is.readByte();
                    EffectLoader.getInstance().loadNpcSprite(npcFrame, "/npc/npc" + npcFrame + ".afd", "/npc/npc.aad");
                }
                short[] mobIds = new short[is.readShort()];
                for (short k = 0; k < mobIds.length; k++) {
                    mobIds[k] = is.readShort();
                }
                if (mobIds.length > 0) {
                    EffectLoader.getInstance().mobImages = EffectLoader.getInstance().loadImages("/mob/mob.kpk");
                }
                byte mobFrameCount = is.readByte();
                for (byte frameIdx = 0; frameIdx < mobFrameCount; frameIdx++) {
                    byte mobFrame = is.readByte();
                    EffectLoader.getInstance().loadMobSprite(mobFrame, "/mob/mob" + mobFrame + ".afd", "/mob/mob" + mobFrame + ".aad");
                }
                // Map sprite images and the two fixed sprite sets 0 and 1 are loaded for every
                // map.
                EffectLoader.getInstance().mapSpriteImages = EffectLoader.getInstance().loadImages("/mapsprite/mapsprite.kpk");
                EffectLoader.getInstance().loadMapSprite((byte) 0, "/mapsprite/mapsprite0.afd", "/mapsprite/mapsprite0.aad");
                EffectLoader.getInstance().loadMapSprite((byte) 1, "/mapsprite/mapsprite1.afd", "/mapsprite/mapsprite1.aad");
                // Has to be set before either parse path runs, because parseMapData decides from
                // this flag whether to load the background image.
                if (this.displayId == 3) {
                    this.useBackgroundImage = true;
                } else {
                    this.useBackgroundImage = false;
                }
                // Source 0 means the compressed map and minimap come inside this message. Any
                // other value loads /mapdata/<displayId>.cxm and /mapmini/<displayId>.k from the
                // bundled resources.
                this.mapSource = is.readByte();
                if (this.mapSource == 0) {
                    // A 4-byte value that is read and not used.
                    is.readInt();
                    // A signed 16-bit length, so an embedded map holds at most 32767 compressed
                    // bytes.
                    short mapDataLength = is.readShort();
                    Draw.printLineDebug("--地图真ID：" + this.mapId + "，地图显示ID" + this.displayId + "，地图名字：" + this.mapName + "，地图级别：" + this.mapLevel + "，地图长度：" + mapDataLength + "，地图来源(本地or服务器)：" + this.mapSource);
                    byte[] compressedMapData = is.readBytes(mapDataLength);
                    // Any exception from decompressing or parsing is only printed. Reading then
                    // continues with the minimap length.
                    try {
                        this.parseMapData(Decompressor.decompress(compressedMapData));
                    } catch (Exception exc) {
                        Exception error = exc;
                        exc.printStackTrace();
                    }
                    int miniMapLen;
                    // A minimap length of 0 leaves the previous GameScene.minimap in place.
                    if ((miniMapLen = is.readInt()) != 0) {
                        imageData = is.readBytes(miniMapLen);
                    }
                    if (imageData != null) {
                        GameScene.minimap = Draw.createImage(imageData);
                    }
                } else {
                    TileMap2D map;
                    TileMap2D loadMap = TileMap2D.getInstance();
                    String mapResPath = "/mapdata/" + this.displayId + ".cxm";
                    TileMap2D loadedMap = loadMap;
                    InputStream mapResStream;
                    // getInstance returns this same object, so the resource map loads into the
                    // current instance through the length-prefixed loadCompressedMap path.
                    loadedMap.loadCompressedMap(new DataInputStream(mapResStream = (map = loadMap).getClass().getResourceAsStream(mapResPath)));
                    Draw.printLineDebug("--地图真ID：" + this.mapId + "，地图显示ID" + this.displayId + "，地图名字：" + this.mapName + "，地图级别：" + this.mapLevel + "，地图来源(本地or服务器)：" + this.mapSource);
                    GameScene.minimap = Draw.createImageFromPath("/mapmini/" + this.displayId + ".k");
                }
                // Must follow parsing, because it fills the pool from the usedTileIds that
                // parseMapData just read. Background-image maps skip this step.
                if (this.displayId != 3) {
                    EffectLoader.getInstance().loadTileImages(this.tileImages, "/maps/map.kpk", this.usedTileIds);
                }
                if (GameContext.screen.currentForm != null) {
                    GameContext.screen.currentForm.clearFocusFlags();
                }
                // Restarts the tip animation from color 0. mapReady is set only after every step
                // above has finished.
                tipShowing = true;
                tipTimer = 0;
                tipColorIndex = 0;
                this.mapReady = true;
                return;
            // Leaves any sub-state when in state 0, then replaces the pending skill list with one
            // short[3] per entry read from the stream.
            case -2147287037:
                if (GameContext.getState() == 0 && GameContext.getSubState() != 0) {
                    GameContext.setSubState((byte) 0);
                }
                byte skillCount = is.readByte();
                PlayerCharacter.getInstance().pendingSkills = new Vector<Object>();
                for (byte skillIdx = 0; skillIdx < skillCount; skillIdx++) {
                    short[] skillEntry;
                    (skillEntry = new short[3])[0] = is.readShort();
                    skillEntry[1] = is.readShort();
                    skillEntry[2] = is.readShort();
                    PlayerCharacter.getInstance().pendingSkills.addElement(skillEntry);
                }
                return;
            // Ignored while a type-5 message box is open. A count of 0 only clears waitingReply.
            // Otherwise, each item carries a label string, an index byte, a 4-byte command id and
            // a gray flag.
            case -2147287036:
                if (GameContext.screen.messageBox != null && GameContext.screen.messageBox.dialogType == 5) {
                    return;
                }
                byte menuItemCount;
                if ((menuItemCount = is.readByte()) == 0) {
                    GameContext.waitingReply = false;
                    return;
                }
                int[] finds = new int[menuItemCount];
                String[] fcens = new String[menuItemCount];
                this.menuIndices = new byte[menuItemCount];
                this.menuGray = new boolean[menuItemCount];
                for (int i = 0; i < menuItemCount; i++) {
                    fcens[i] = is.readUTF2();
                    Draw.printLineDebug("--------------------------finds[" + i + "]=" + fcens[i]);
                    this.menuIndices[i] = is.readByte();
                    Draw.printLineDebug("--------------------------地图菜单参数MapMenuIndex[" + i + "]=" + this.menuIndices[i]);
                    finds[i] = is.readInt();
                    Draw.printLineDebug("--------------------------fcens[" + i + "]=" + Integer.toHexString(finds[i]));
                    this.menuGray[i] = is.readBoolean();
                    Draw.printLineDebug("--------------------------地图菜单是否为灰MapMenuGray[" + i + "]=" + this.menuGray[i]);
                }
                // Closes every open form and drops the player and NPC menus, so only the new map
                // menu takes input in sub-state 3.
                if (GameContext.screen.currentForm != null || GameContext.screen.formStack.size() > 0) {
                    GameContext.screen.closeAll();
                }
                if (ActorManager.getInstance().playerMenu != null) {
                    ActorManager.getInstance().playerMenu = null;
                }
                if (ActorManager.getInstance().npcMenu != null) {
                    ActorManager.getInstance().npcMenu = null;
                }
                this.mapMenu = new MenuBuilder(null);
                this.mapMenu.addItems(fcens, finds);
                if (GameContext.getSubState() != 3) {
                    GameContext.setSubState((byte) 3);
                }
                return;
            // Stores the duration in seconds and the start time in milliseconds, from which the
            // remaining time can be derived.
            case -2147287035:
                GameScene.countdownActive = true;
                GameScene.countdownSeconds = is.readInt();
                GameScene.countdownStart = System.currentTimeMillis();
                return;
            case -2147287034:
                GameScene.countdownActive = false;
                return;
            // Both message ids load a world map the same way. The first picks the main map and the
            // second the alternate one. The form's child 1 title is then set to match.
            case -2147287032:
            case -2147286776:
                if (messageType == -2147287032) {
                    WorldMap.getInstance().loadMainMap();
                } else {
                    WorldMap.getInstance().loadAltMap();
                }
                WorldMap.getInstance().loadWorldMap(is);
                WorldMap.getInstance().loadNodes(is, messageType);
                UiManager.getInstance().showUI((short) 40, -167772159);
                if (messageType == -2147287032) {
                    TextFrame textFrame;
                    (textFrame = (TextFrame) GameContext.screen.currentForm.getChildren().elementAt(1)).setText("蜀山地图");
                } else {
                    TextFrame textFrame;
                    (textFrame = (TextFrame) GameContext.screen.currentForm.getChildren().elementAt(1)).setText("灵山地图");
                }
                WorldMap.getInstance().showCurrentNodeName();
                return;
            // Ignored when the text is empty or the duration is 0 or less. A top tip replaces the
            // single active banner; any other tip is queued.
            case -2147287031:
                String tipText = is.readUTF2();
                short duration = is.readShort();
                boolean isTop = is.readBoolean();
                if (!tipText.equals("") && duration > 0) {
                    Object obj = null;
                    ListPanel ad = new ListPanel(tipText, duration, isTop);
                    if (!isTop) {
                        GameScene.pendingNotices.addElement(ad);
                    } else {
                        GameScene.activeBanner = ad;
                    }
                    Draw.printLineDebug("服务器发送过来小tip信息：" + tipText + ",持续" + duration + "秒,isTop:" + isTop);
                } else {
                    Draw.printLineDebug("服务器发送过来小tip信息数据错误：" + tipText + ",持续" + duration + "秒,isTop:" + isTop);
                }
                return;
            // When the flag is true, a path is computed between two cells and each point gets a
            // marker type. 0, 2, 3 and 1 mean a straight step toward +X, -X, +Y and -Y; 4 to 7 are
            // corners combining the incoming and outgoing directions. A false flag clears the
            // markers.
            case -2147287024:
                boolean hasPath;
                if (hasPath = is.readBoolean()) {
                    short startCol = is.readShort();
                    short startRow = is.readShort();
                    short endCol = is.readShort();
                    short endRow = is.readShort();
                    GameScene.markersVisible = true;
                    GameScene.markerPhase = 0;
                    // The markerTypes array starts at 0, so a diagonal step leaves type 0 on that
                    // point.
                    GameScene.markerTypes = new int[(GameScene.markerPositions = new PathFinder().findPath(startCol, startRow, endCol, endRow)).length];
                    for (int i = 0; i < GameScene.markerPositions.length; i++) {
                        // The first point takes its direction from the step toward the second
                        // point, so the classification expects at least two points.
                        if (i == 0) {
                            if (GameScene.markerPositions[i + 1][0] == GameScene.markerPositions[i][0]) {
                                if (GameScene.markerPositions[i + 1][1] > GameScene.markerPositions[i][1]) {
                                    GameScene.markerTypes[i] = 3;
                                } else {
                                    GameScene.markerTypes[i] = 1;
                                }
                            } else if (GameScene.markerPositions[i + 1][1] == GameScene.markerPositions[i][1]) {
                                if (GameScene.markerPositions[i + 1][0] > GameScene.markerPositions[i][0]) {
                                    GameScene.markerTypes[i] = 0;
                                } else {
                                    GameScene.markerTypes[i] = 2;
                                }
                            }
                        } else if (i == GameScene.markerPositions.length - 1) {
                            if (GameScene.markerPositions[i][0] == GameScene.markerPositions[i - 1][0]) {
                                if (GameScene.markerPositions[i][1] > GameScene.markerPositions[i - 1][1]) {
                                    GameScene.markerTypes[i] = 3;
                                } else {
                                    GameScene.markerTypes[i] = 1;
                                }
                            } else if (GameScene.markerPositions[i][1] == GameScene.markerPositions[i - 1][1]) {
                                if (GameScene.markerPositions[i][0] > GameScene.markerPositions[i - 1][0]) {
                                    GameScene.markerTypes[i] = 0;
                                } else {
                                    GameScene.markerTypes[i] = 2;
                                }
                            }
                        } else {
                            // Middle points first take the incoming direction and are then changed
                            // into a corner by the outgoing step. For the path (2,5), (3,5),
                            // (3,6), the middle point starts as 0 (toward +X) and becomes 7
                            // because the next step goes toward +Y.
                            if (GameScene.markerPositions[i][0] == GameScene.markerPositions[i - 1][0]) {
                                if (GameScene.markerPositions[i][1] > GameScene.markerPositions[i - 1][1]) {
                                    GameScene.markerTypes[i] = 3;
                                } else {
                                    GameScene.markerTypes[i] = 1;
                                }
                            } else if (GameScene.markerPositions[i][1] == GameScene.markerPositions[i - 1][1]) {
                                if (GameScene.markerPositions[i][0] > GameScene.markerPositions[i - 1][0]) {
                                    GameScene.markerTypes[i] = 0;
                                } else {
                                    GameScene.markerTypes[i] = 2;
                                }
                            }
                            if (GameScene.markerPositions[i + 1][0] == GameScene.markerPositions[i][0]) {
                                if (GameScene.markerPositions[i + 1][1] > GameScene.markerPositions[i][1]) {
                                    switch (GameScene.markerTypes[i]) {
                                        case 0:
                                            GameScene.markerTypes[i] = 7;
                                            break;
                                        case 2:
                                            GameScene.markerTypes[i] = 6;
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (GameScene.markerPositions[i + 1][1] < GameScene.markerPositions[i][1]) {
                                    switch (GameScene.markerTypes[i]) {
                                        case 0:
                                            GameScene.markerTypes[i] = 4;
                                            break;
                                        case 2:
                                            GameScene.markerTypes[i] = 5;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else if (GameScene.markerPositions[i + 1][1] == GameScene.markerPositions[i][1]) {
                                if (GameScene.markerPositions[i + 1][0] > GameScene.markerPositions[i][0]) {
                                    switch (GameScene.markerTypes[i]) {
                                        case 1:
                                            GameScene.markerTypes[i] = 4;
                                            break;
                                        case 3:
                                            GameScene.markerTypes[i] = 7;
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (GameScene.markerPositions[i + 1][0] < GameScene.markerPositions[i][0]) {
                                    switch (GameScene.markerTypes[i]) {
                                        case 1:
                                            GameScene.markerTypes[i] = 5;
                                            break;
                                        case 3:
                                            GameScene.markerTypes[i] = 6;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
                GameScene.markersVisible = false;
                GameScene.markerPositions = null;
                GameScene.markerTypes = null;
                GameScene.markerPhase = 0;
                return;
            // Clears the packet handler state, loads the guide pages and command into a freshly
            // reset guide, records the page time, and switches to state 0, sub-state 5.
            case -2147287023:
                GamePacketHandler.getInstance().clearLevels();
                GamePacketHandler.getInstance().resetSkillScroll();
                GamePacketHandler.getInstance().clearRefs();
                byte pageCount;
                String[] pages = new String[pageCount = is.readByte()];
                for (int page = 0; page < pageCount; page++) {
                    pages[page] = is.readUTF2();
                }
                NewbieGuide.getInstance().reset();
                NewbieGuide.getInstance().setPages(pages);
                int cmd = is.readInt();
                NewbieGuide.getInstance().setCommand(cmd);
                NewbieGuide.getInstance().setLastPageTime(System.currentTimeMillis());
                GameContext.setState((byte) 0);
                GameContext.setSubState((byte) 5);
                return;
            // Puts the reply text into the TextReader one place before the form's scroll position
            // and moves the selection onto it. The input field at child 2 is then emptied and
            // waitingReply is cleared.
            case -2147287005:
                String textContent = is.readUTF2();
                TextReader tr = (TextReader) GameContext.screen.currentForm.getChildren().elementAt(GameContext.screen.currentForm.getScrollPosition() - 1);
                GameContext.screen.currentForm.switchSelection(GameContext.screen.currentForm.focusedItem, GameContext.screen.currentForm.focusedItem.kind, tr, GameContext.screen.currentForm.getScrollPosition() - 1);
                tr.setText(textContent);
                TextField2 textField;
                (textField = (TextField2) GameContext.screen.currentForm.getChildren().elementAt(2)).setText("");
                if (GameContext.waitingReply) {
                    GameContext.waitingReply = false;
                }
                break;
        }
    }

    /**
     * Runs the map menu for one frame. Pointer input is handled before the keys, and only the
     * first matching key in the chain acts. Without a menu it returns to state 0.
     */
    public final void update() {
        if (this.mapMenu == null) {
            GameContext.setState((byte) 0);
            return;
        }
        if (this.mapMenu != null) {
            this.mapMenu.handlePointer();
        }
        if (GameContext.isKeyPressed(4096)) {
            if (this.mapMenu != null) {
                this.mapMenu.selectPrevious();
                return;
            }
        } else if (GameContext.isKeyPressed(8192)) {
            if (this.mapMenu != null) {
                this.mapMenu.selectNext();
                return;
            }
        } else if (GameContext.isKeyPressed(196608)) {
            if (this.mapMenu != null) {
                // Only a positive command id sends a packet, with the index byte read for the
                // selected row as its payload. The menu is closed and the state reset either way.
                int bit = this.mapMenu.getSelectedId();
                byte cursorIdx = this.menuIndices[this.mapMenu.getSelectedIndex()];
                if (bit > 0) {
                    PacketWriter packet;
                    (packet = new PacketWriter(bit)).writeByte(cursorIdx);
                    NetworkClient.getInstance().queueMessage(packet);
                    // While the guide is at command 6 in state 1, choosing a label that contains
                    // the marked text ends that guide step. The label is looked up by the index
                    // byte, not by the selected row.
                    if (NewbieGuide.getInstance().getCommand() == 6 && NewbieGuide.getInstance().getState() == 1 && this.mapMenu.getLabels()[cursorIdx].indexOf("简单难度") != -1) {
                        NewbieGuide.getInstance().resetCommand();
                    }
                    Draw.printLineDebug("--------------------------发送调整副本地图命令=" + Integer.toHexString(bit));
                    Draw.printLineDebug("--------------------------发送调整副本地图参数=" + cursorIdx);
                }
            }
            this.mapMenu = null;
            this.menuIndices = null;
            this.menuGray = null;
            if (GameContext.getState() != 0) {
                GameContext.setState((byte) 0);
            }
            if (GameContext.getSubState() != 0) {
                GameContext.setSubState((byte) 0);
            }
            return;
        } else if (GameContext.isKeyPressed(262144)) {
            // Cancel closes the menu without sending anything and returns to state 0, sub-state 0.
            if (this.mapMenu != null) {
                this.mapMenu = null;
                this.menuIndices = null;
                this.menuGray = null;
            }
            if (GameContext.getState() != 0) {
                GameContext.setState((byte) 0);
            }
            if (GameContext.getSubState() != 0) {
                GameContext.setSubState((byte) 0);
            }
            return;
        } else {
            return;
        }
    }

    /**
     * 表单中的菜单命令被触发后，根据命令码构建并发送对应的数据包。
     *
     * @param i 命令码
     */
    public static void onMenuAction(int i) {
        // Turns a form command code into a packet. Codes 196642 and 196644 send the id from column
        // 2 of the selected row of the list at child 5. Any other code is sent with no payload,
        // and every packet sent sets waitingReply.
        switch (i) {
            case 196642:
                ActionItem actionItem;
                ActionItem actionItem1 = actionItem = (ActionItem) GameContext.screen.currentForm.getChildren().elementAt(5);
                ActionItem actionItem2 = actionItem;
                // An empty list sends nothing.
                if (actionItem.items.size() > 0) {
                    ActionItem actionItem3 = actionItem1;
                    Vector vector = actionItem1.items;
                    ActionItem actionItem4 = actionItem1;
                    TableRow row = (TableRow) vector.elementAt(actionItem1.selectedRow);
                    PacketWriter packet;
                    (packet = new PacketWriter(i)).writeInt(((Integer) row.getValues().elementAt(2)).intValue());
                    NetworkClient.getInstance().queueMessage(packet);
                    GameContext.waitingReply = true;
                    return;
                }
                break;
            case 196644:
                ActionItem actionItem5;
                ActionItem actionItem6 = actionItem5 = (ActionItem) GameContext.screen.currentForm.getChildren().elementAt(5);
                ActionItem actionItem7 = actionItem5;
                if (actionItem5.items.size() > 0) {
                    ActionItem actionItem8 = actionItem6;
                    Vector vector = actionItem6.items;
                    ActionItem actionItem9 = actionItem6;
                    TableRow row;
                    // Column 3 holds a status byte. 3 and 1 each show a notice instead of sending,
                    // 2 sends the request, and any other value does nothing.
                    if (((Byte) (row = (TableRow) vector.elementAt(actionItem6.selectedRow)).getValues().elementAt(3)).byteValue() == 3) {
                        MessageBox.show((byte) 3, (byte) 0, "该称号您还不可使用！", "确定", "", 0, -1);
                        break;
                    } else if (((Byte) row.getValues().elementAt(3)).byteValue() == 1) {
                        MessageBox.show((byte) 3, (byte) 0, "该称号您正在使用！", "确定", "", 0, -1);
                        break;
                    } else if (((Byte) row.getValues().elementAt(3)).byteValue() == 2) {
                        PacketWriter packet;
                        (packet = new PacketWriter(i)).writeInt(((Integer) row.getValues().elementAt(2)).intValue());
                        NetworkClient.getInstance().queueMessage(packet);
                        GameContext.waitingReply = true;
                    }
                    return;
                }
                break;
            default:
                PacketWriter packet = new PacketWriter(i);
                NetworkClient.getInstance().queueMessage(packet);
                GameContext.waitingReply = true;
                break;
        }
    }

    static {
        String[] actionLabels = {"查看", "使用"};
        int[] actionCommands = {196642, 196644};
        byte[] actionTypes = {3, 3};
    }
}
