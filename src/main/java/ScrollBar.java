/*
 * Draws and hit-tests a narrow vertical scroll bar with an arrow image at each end and a
 * proportional thumb between them. The constructor lays out the arrows and the track from the size
 * of uiImages[0]. setRange fixes the thumb height and setScrollPos moves the thumb, both through
 * updateThumb, which turns a line position into a pixel offset. paint reads only these computed
 * fields, so setRange must run before the first paint for the thumb to have a height.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollBar extends FocusableWidget {

    private short thumbHeight;
    private short thumbY;
    private short scrollPos;
    private short thumbOffset;
    private short upX, upY;
    private short downX, downY;
    private short totalLines;
    private short visibleLines;
    private short trackHeight;
    private short trackY;

    public ScrollBar(short x, short y, short trackHeight, short trackLength, UiForm parent) {
        super((byte) -1, x, y, trackHeight, trackLength, parent);

        this.width = 3;
        trackY = (short) (this.posY + 1 + Assets.getInstance().uiImages[0].getHeight());
        // The width is fixed at 3 pixels, and h + 1 << 1 means (h + 1) * 2 because + binds tighter
        // than <<. With an arrow height of 5 and a bar height of 60, the track is 48 high and
        // starts 6 below posY, and the down arrow sits 55 below posY.
        this.trackHeight = (short) (this.height - (Assets.getInstance().uiImages[0].getHeight() + 1 << 1));
        // Centers the arrow over the 3-pixel bar. An arrow 7 wide gives (3 - 7) >> 1 = -2, so it
        // overhangs by 2 pixels on each side.
        upX = (short) (this.posX + (this.width - Assets.getInstance().uiImages[0].getWidth() >> 1));
        upY = this.posY;
        downX = this.upX;
        downY = (short) (this.posY + Assets.getInstance().uiImages[0].getHeight() + 1 + 1 + this.trackHeight);
    }

    public final void setRange(short totalLines, short visibleCount) {
        this.totalLines = totalLines;
        this.visibleLines = visibleCount;
        // When all lines fit, the thumb fills the track less 2 pixels. Otherwise it scales with
        // visible over total, so a 48-pixel track showing 8 of 24 lines gives 16, and the height
        // never drops below 1.
        if (this.totalLines <= this.visibleLines) {
            this.thumbHeight = (short) (this.trackHeight - 2);
        } else {
            this.thumbHeight = (short) (this.trackHeight * this.visibleLines / this.totalLines);
            if (this.thumbHeight < 1) {
                this.thumbHeight = 1;
            }
        }
        updateThumb();
    }

    public final void setScrollPos(short pos) {
        // The position is clamped to 0..totalLines. updateThumb then clamps the pixel result, so
        // positions past totalLines - visibleLines still put the thumb at the bottom.
        if (pos < 0) {
            pos = 0;
        } else if (pos >= this.totalLines) {
            pos = this.totalLines;
        }
        this.scrollPos = pos;
        updateThumb();
        Draw.printLineDebug((new StringBuffer()).append("curLine = ").append(this.scrollPos).toString());
        Draw.printLineDebug("-----------------------------");
    }

    private void updateThumb() {
        if (this.totalLines <= this.visibleLines) {
            this.thumbOffset = 0;
            this.thumbY = (short) (this.trackY + 1);
        } else {
            // Spreads positions 0..total-visible over the free track. With track 48, thumb 16,
            // total 24, visible 8 and position 8, this gives 31 * 8 / 16 = 15, so thumbY = trackY
            // + 16.
            this.thumbOffset = (short) ((this.trackHeight - 1 - this.thumbHeight) * this.scrollPos / (this.totalLines - this.visibleLines));
            this.thumbY = (short) (this.trackY + 1 + this.thumbOffset);
            if (this.thumbY < this.trackY + 1) {
                this.thumbY = (short) (this.trackY + 1);
                return;
            }
            // Keeps the thumb inside the track: position 24 in that example gives offset 46, which
            // is clamped to trackY + 31.
            if (this.thumbY > this.trackY + this.trackHeight - 1 - this.thumbHeight) {
                this.thumbY = (short) (this.trackY + this.trackHeight - 1 - this.thumbHeight);
            }
        }
    }

    public final void paint(Graphics g) {
        Draw.fillRect(g, this.posX - 1, this.trackY, this.width + 2, this.trackHeight, 0x605943);
        
        Draw.drawRect(g, this.posX - 1, this.trackY, this.width + 2, this.trackHeight, 0x331502);
        
        Draw.drawImage2(g, Assets.getInstance().uiImages[0], this.upX, this.upY);
        Draw.drawImageWithTransform(g, Assets.getInstance().uiImages[0], this.downX, this.downY, 1);
        
        Draw.fillRect(g, this.posX, this.thumbY, this.width, this.thumbHeight, 0xDBC46E);
        // The outline is one pixel larger than the thumb on each side.
        Draw.drawRect(g, this.posX - 1, this.thumbY - 1, this.width + 2, this.thumbHeight + 2, 0x331502);
    }

    public final byte getState() {
        return this.state;
    }

    public final void setState(byte s) {
        this.state = s;
    }

    protected final void onEnter() {
    }

    public final boolean isContainer() {
        // Despite its name, this tests the pointer against the up arrow and then the down arrow.
        // It posts event 4096 or 8192 and returns true on a hit.
        if (GameContext.hitTest(this.upX, this.upY, Assets.getInstance().uiImages[0].getWidth() - 1,
                Assets.getInstance().uiImages[0].getHeight() - 1)) {
            GameContext.addEvent(4096);
            return true;
        } else if (GameContext.hitTest(this.downX, this.downY, Assets.getInstance().uiImages[0].getWidth() - 1,
                Assets.getInstance().uiImages[0].getHeight() - 1)) {
            GameContext.addEvent(8192);
            return true;
        }
        return false;
    }
}
