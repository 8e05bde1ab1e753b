/*
 * Keeps an off-screen image of the visible tile area current while the camera scrolls, painting
 * only the strips of tiles that newly come into view. The image is a wrap-around buffer: offsetX
 * and offsetY mark the seam where the view's top-left corner now sits, and new columns or rows
 * overwrite the ones that have just left the view. The first redraw fills the whole image from the
 * layer's camera. Later calls handle horizontal movement first, then vertical movement, and call
 * themselves again when the seam passes an image edge. When the layer uses a background image, no
 * buffer is made and only the position bookkeeping runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScrollRenderer
{

    /**
     * Drawing context of buffer. It stays null when layer.useBackgroundImage is set, which is why
     * every paint below is guarded by that flag.
     */
    private Graphics graphics;
    /**
     * Horizontal seam in the buffer, in pixels, from 0 to view.viewWidth. Buffer column offsetX
     * holds world x lastX, and the columns left of it hold the wrapped right part of the view.
     */
    int offsetX;
    /**
     * Vertical seam, using the same scheme for rows: buffer row offsetY holds world y lastY.
     */
    int offsetY;
    /**
     * Its camera and view size set the first full paint, and its drawTileLayer paints tiles into
     * buffer.
     */
    TileMap2D layer;
    Image buffer;
    /**
     * Its camera is followed on later calls, and its cols and rows bound every tile range.
     */
    final TileMap2D view;
    private boolean initialized;
    /**
     * World position, in pixels, that the buffer content matches. The gap to view.cameraX and
     * view.cameraY is what each call scrolls.
     */
    private int lastX;
    private int lastY;

    public ScrollRenderer(TileMap2D viewMap, TileMap2D layerMap)
    {
        view = viewMap;
        layer = layerMap;
        initialized = false;
        lastX = 0;
        lastY = 0;
        offsetX = 0;
        offsetY = 0;
        if(!layer.useBackgroundImage)
        {
            // The buffer is exactly view-sized. Scrolling never enlarges it; the content wraps
            // around instead.
            buffer = Image.createImage(layer.viewWidth, layer.viewHeight);
            graphics = buffer.getGraphics();
        }
    }

    public final void redraw()
    {
        if(!initialized)
        {
            // First call: pixel coordinates divided by 16 give the tile columns and rows covering
            // the view, clamped to the map. The whole view is painted with the camera as origin,
            // so the seam starts at 0,0.
            short startCol = (short)(layer.cameraX / 16);
            short startRow = (short)(layer.cameraY / 16);
            short endCol = (short)((layer.cameraX + layer.viewWidth) / 16);
            short endRow = (short)((layer.cameraY + layer.viewHeight) / 16);
            if(startRow < 0)
            {
                startRow = 0;
            }
            if(startCol < 0)
            {
                startCol = 0;
            }
            if(endCol >= view.cols)
            {
                endCol = (short)(view.cols - 1);
            }
            if(endRow > view.rows)
            {
                endRow = (short)(view.rows - 1);
            }
            if(!layer.useBackgroundImage)
            {
                layer.drawTileLayer(graphics, startRow, startCol, endRow, endCol, -layer.cameraX, -layer.cameraY);
            }
            offsetX = 0;
            offsetY = 0;
            // Records what the buffer now shows, so the next call paints only the difference.
            lastX = view.cameraX;
            lastY = view.cameraY;
            initialized = true;
            return;
        }
        // Horizontal pass. Moving right, the new columns from world x lastX+viewWidth to
        // lastX+viewWidth+deltaX are painted at the seam, over the columns that left on the left.
        int deltaX = view.cameraX - lastX;
        if(deltaX > 0)
        {
            // The upper strip covers world rows lastY to lastY+viewHeight-offsetY. These sit from
            // the seam row offsetY down to the bottom of the buffer.
            short upperStartCol = (short)((lastX + view.viewWidth) / 16);
            short upperStartRow = (short)(lastY / 16);
            short upperEndCol = (short)((lastX + view.viewWidth + deltaX) / 16);
            short upperEndRow = (short)((lastY + view.viewHeight - offsetY) / 16);
            if(upperStartRow < 0)
            {
                upperStartRow = 0;
            }
            if(upperStartCol < 0)
            {
                upperStartCol = 0;
            }
            if(upperEndCol >= view.cols)
            {
                upperEndCol = (short)(view.cols - 1);
            }
            if(upperEndRow > view.rows)
            {
                upperEndRow = (short)(view.rows - 1);
            }
            if(!layer.useBackgroundImage)
            {
                // The clip limits painting to the deltaX-wide strip at the seam. The origin
                // -lastX-viewWidth+offsetX puts world x lastX+viewWidth at buffer x offsetX. A
                // strip running past the right edge is cut by the image bounds and finished by the
                // recursive call below.
                graphics.setClip(offsetX, offsetY, deltaX, view.viewHeight - offsetY);
                layer.drawTileLayer(graphics, upperStartRow, upperStartCol, upperEndRow, upperEndCol, -lastX - view.viewWidth + offsetX, -lastY + offsetY);
                graphics.setClip(0, 0, view.viewWidth, view.viewHeight);
            }
            // The rest of the same columns wraps to the top of the buffer, from y 0 to offsetY, so
            // the y origin is shifted up by viewHeight.
            short lowerStartCol = (short)((lastX + view.viewWidth) / 16);
            short lowerStartRow = (short)((lastY + view.viewHeight - offsetY) / 16);
            short lowerEndCol = (short)((lastX + view.viewWidth + deltaX) / 16);
            short lowerEndRow = (short)((view.cameraY + view.viewHeight) / 16);
            if(lowerStartRow < 0)
            {
                lowerStartRow = 0;
            }
            if(lowerStartCol < 0)
            {
                lowerStartCol = 0;
            }
            if(lowerEndCol >= view.cols)
            {
                lowerEndCol = (short)(view.cols - 1);
            }
            if(lowerEndRow > view.rows)
            {
                lowerEndRow = (short)(view.rows - 1);
            }
            if(!layer.useBackgroundImage)
            {
                graphics.setClip(offsetX, 0, deltaX, offsetY);
                layer.drawTileLayer(graphics, lowerStartRow, lowerStartCol, lowerEndRow, lowerEndCol, -lastX - view.viewWidth + offsetX, -lastY - view.viewHeight + offsetY);
                graphics.setClip(0, 0, view.viewWidth, view.viewHeight);
            }
        } else
        if(deltaX < 0)
        {
            // Moving left, columns from view.cameraX to lastX are painted just left of the seam,
            // starting at buffer x offsetX+deltaX, with the same upper and lower split.
            short upperStartCol = (short)(view.cameraX / 16);
            short upperStartRow = (short)(lastY / 16);
            short upperEndCol = (short)(lastX / 16);
            short upperEndRow = (short)((lastY + view.viewHeight - offsetY) / 16);
            if(upperStartRow < 0)
            {
                upperStartRow = 0;
            }
            if(upperStartCol < 0)
            {
                upperStartCol = 0;
            }
            if(upperEndCol >= view.cols)
            {
                upperEndCol = (short)(view.cols - 1);
            }
            if(upperEndRow > view.rows)
            {
                upperEndRow = (short)(view.rows - 1);
            }
            if(!layer.useBackgroundImage)
            {
                // If offsetX+deltaX is below 0, only the part inside the image is painted here;
                // the wrap handling below paints the remainder at the right edge.
                graphics.setClip(offsetX + deltaX, offsetY, -deltaX, view.viewHeight - offsetY);
                layer.drawTileLayer(graphics, upperStartRow, upperStartCol, upperEndRow, upperEndCol, -view.cameraX + offsetX + deltaX, -lastY + offsetY);
                graphics.setClip(0, 0, view.viewWidth, view.viewHeight);
            }
            short lowerStartCol = (short)(view.cameraX / 16);
            short lowerStartRow = (short)((lastY + view.viewHeight - offsetY) / 16);
            short lowerEndCol = (short)(lastX / 16);
            short lowerEndRow = (short)((view.cameraY + view.viewHeight) / 16);
            if(lowerStartRow < 0)
            {
                lowerStartRow = 0;
            }
            if(lowerStartCol < 0)
            {
                lowerStartCol = 0;
            }
            if(lowerEndCol >= view.cols)
            {
                lowerEndCol = (short)(view.cols - 1);
            }
            if(lowerEndRow > view.rows)
            {
                lowerEndRow = (short)(view.rows - 1);
            }
            if(!layer.useBackgroundImage)
            {
                graphics.setClip(offsetX + deltaX, 0, -deltaX, offsetY);
                layer.drawTileLayer(graphics, lowerStartRow, lowerStartCol, lowerEndRow, lowerEndCol, -view.cameraX + offsetX + deltaX, -lastY - view.viewHeight + offsetY);
                graphics.setClip(0, 0, view.viewWidth, view.viewHeight);
            }
        }
        // Advance the seam. Example with viewWidth 176: offsetX 170 plus deltaX 10 gives 180, so
        // lastX moves only by the 6 pixels that fit, offsetX wraps to 0, and the recursive call
        // paints the other 4 pixels at the left edge.
        offsetX += deltaX;
        if(offsetX >= view.viewWidth)
        {
            lastX += deltaX - (offsetX - view.viewWidth);
            offsetX = 0;
            // The recursion runs both passes to the end and leaves lastX and lastY at the camera,
            // so this call's vertical pass then sees no change.
            redraw();
        } else
        if(offsetX < 0)
        {
            // Leftward wrap. Example: offsetX 3 plus deltaX -5 gives -2, so lastX moves by -3, the
            // seam jumps to the right edge, and the recursion paints the last 2 pixels there.
            lastX += deltaX - offsetX;
            offsetX = view.viewWidth;
            redraw();
        } else
        {
            lastX = view.cameraX;
        }
        // Vertical pass, reusing deltaX for the change in y. It runs after lastX is current, so
        // the row strips span the new horizontal position.
        deltaX = view.cameraY - lastY;
        if(deltaX > 0)
        {
            // Moving down, new rows are painted at the seam row. Columns lastX to
            // lastX+viewWidth-offsetX go from buffer x offsetX to the right edge.
            short leftStartCol = (short)(lastX / 16);
            short leftStartRow = (short)((lastY + view.viewHeight) / 16);
            short leftEndCol = (short)((lastX + view.viewWidth - offsetX) / 16);
            short leftEndRow = (short)((lastY + view.viewHeight + deltaX) / 16);
            if(leftStartRow < 0)
            {
                leftStartRow = 0;
            }
            if(leftStartCol < 0)
            {
                leftStartCol = 0;
            }
            if(leftEndCol >= view.cols)
            {
                leftEndCol = (short)(view.cols - 1);
            }
            if(leftEndRow > view.rows)
            {
                leftEndRow = (short)(view.rows - 1);
            }
            if(!layer.useBackgroundImage)
            {
                graphics.setClip(offsetX, offsetY, view.viewWidth - offsetX, deltaX);
                layer.drawTileLayer(graphics, leftStartRow, leftStartCol, leftEndRow, leftEndCol, -lastX + offsetX, -lastY - view.viewHeight + offsetY);
                graphics.setClip(0, 0, view.viewWidth, view.viewHeight);
            }
            // The remaining columns wrap to buffer x 0 up to offsetX, so the x origin is shifted
            // left by viewWidth.
            short rightStartCol = (short)((lastX + view.viewWidth - offsetX) / 16);
            short rightStartRow = (short)((lastY + view.viewHeight) / 16);
            short rightEndCol = (short)((lastX + view.viewWidth) / 16);
            short rightEndRow = (short)((lastY + view.viewHeight + deltaX) / 16);
            if(rightStartRow < 0)
            {
                rightStartRow = 0;
            }
            if(rightStartCol < 0)
            {
                rightStartCol = 0;
            }
            if(rightEndCol >= view.cols)
            {
                rightEndCol = (short)(view.cols - 1);
            }
            if(rightEndRow > view.rows)
            {
                rightEndRow = (short)(view.rows - 1);
            }
            if(!layer.useBackgroundImage)
            {
                graphics.setClip(0, offsetY, offsetX, deltaX);
                layer.drawTileLayer(graphics, rightStartRow, rightStartCol, rightEndRow, rightEndCol, -lastX - view.viewWidth + offsetX, -lastY - view.viewHeight + offsetY);
                graphics.setClip(0, 0, view.viewWidth, view.viewHeight);
            }
        } else
        if(deltaX < 0)
        {
            // Moving up, rows from view.cameraY to lastY are painted just above the seam row, at
            // buffer y offsetY+deltaY, with the same column split.
            short leftStartCol = (short)(lastX / 16);
            short leftStartRow = (short)(view.cameraY / 16);
            short leftEndCol = (short)((lastX + view.viewWidth - offsetX) / 16);
            short leftEndRow = (short)(lastY / 16);
            if(leftStartRow < 0)
            {
                leftStartRow = 0;
            }
            if(leftStartCol < 0)
            {
                leftStartCol = 0;
            }
            if(leftEndCol >= view.cols)
            {
                leftEndCol = (short)(view.cols - 1);
            }
            if(leftEndRow > view.rows)
            {
                leftEndRow = (short)(view.rows - 1);
            }
            if(!layer.useBackgroundImage)
            {
                graphics.setClip(offsetX, offsetY + deltaX, view.viewWidth - offsetX, -deltaX);
                layer.drawTileLayer(graphics, leftStartRow, leftStartCol, leftEndRow, leftEndCol, -lastX + offsetX, -view.cameraY + offsetY + deltaX);
                graphics.setClip(0, 0, view.viewWidth, view.viewHeight);
            }
            short rightStartCol = (short)((lastX + view.viewWidth - offsetX) / 16);
            short rightStartRow = (short)(view.cameraY / 16);
            short rightEndCol = (short)((lastX + view.viewWidth) / 16);
            short rightEndRow = (short)(lastY / 16);
            if(rightStartRow < 0)
            {
                rightStartRow = 0;
            }
            if(rightStartCol < 0)
            {
                rightStartCol = 0;
            }
            if(rightEndCol >= view.cols)
            {
                rightEndCol = (short)(view.cols - 1);
            }
            if(rightEndRow > view.rows)
            {
                rightEndRow = (short)(view.rows - 1);
            }
            if(!layer.useBackgroundImage)
            {
                graphics.setClip(0, offsetY + deltaX, offsetX, -deltaX);
                layer.drawTileLayer(graphics, rightStartRow, rightStartCol, rightEndRow, rightEndCol, -lastX - view.viewWidth + offsetX, -view.cameraY + offsetY + deltaX);
                graphics.setClip(0, 0, view.viewWidth, view.viewHeight);
            }
        }
        // Same wrap rule as offsetX: lastY counts only the rows that fit, and the recursion paints
        // the rest.
        offsetY += deltaX;
        if(offsetY >= view.viewHeight)
        {
            lastY += deltaX - (offsetY - view.viewHeight);
            offsetY = 0;
            redraw();
        } else
        if(offsetY < 0)
        {
            lastY += deltaX - offsetY;
            offsetY = view.viewHeight;
            redraw();
        } else
        {
            lastY = view.cameraY;
        }
    }
}
