/*
 * Cuts an image into a single row of equal-width tiles and draws one tile by index. Both
 * constructors do nothing when cols is 0, leaving image null, and drawTile then draws nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    public Image image;
    public byte tileWidth = 0;
    public byte tileHeight = 0;
    private byte rows = 0;
    public byte cols = 0;
    public short tileCount = 0;

    public Sprite(Image image, byte mode, byte cols, boolean flag) {
        if(cols != 0) {
            if(image == null) {
                Draw.printLineDebug("load TLImg error!");
            } else {
                this.image = image;
                this.setGrid((byte)1, cols);
            }
        }
    }

    public Sprite(String path, byte mode, byte cols, boolean flag) {
        if(cols != 0) {
            if(!path.equals("")) {
                this.image = Draw.createImageFromPath(path);
                path.substring(1, path.length());
            }

            this.setGrid((byte)1, cols);
        }
    }

    /**
     * Tile size is the image size divided by the grid; e.g. a 96×16 image with 6 cols gives 16×16
     * tiles. Sizes are kept in bytes.
     */
    private void setGrid(byte rows, byte cols) {
        this.rows = rows;
        this.cols = cols;
        this.tileWidth = (byte)(this.image.getWidth() / cols);
        this.tileHeight = (byte)(this.image.getHeight() / rows);
        this.tileCount = (short)(rows * cols);
    }

    public final void drawTile(Graphics g, int x, int y, int tile) {
        this.drawTile(g, x, y, tile, 0);
    }

    /**
     * Tiles are indexed row by row: column tile % cols, row tile / cols; e.g. tile 4 with 6 cols
     * is drawn from x = 4 × tileWidth, y = 0. transform is passed on unchanged.
     */
    public final void drawTile(Graphics g, int x, int y, int tile, int transform) {
        if(this.image != null) {
            Draw.drawImageRegion(g, this.image, this.tileWidth * (tile % this.cols), this.tileHeight * (tile / this.cols), this.tileWidth, this.tileHeight, x, y, transform);
        }
    }
}
