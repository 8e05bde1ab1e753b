import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps an off-screen tile buffer as a wrapping ring: offsetX and offsetY mark where the buffer's
 * seam sits, and only the strips uncovered by camera movement are redrawn.
 */
final class ScrollRenderer
{

    private Graphics graphics;
    int offsetX;
    int offsetY;
    TileMap2D layer;
    Image buffer;
    final TileMap2D view;
    private boolean initialized;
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
        // With a background image no buffer is made and all drawing below is skipped.
        if(!layer.useBackgroundImage)
        {
            buffer = Image.createImage(layer.viewWidth, layer.viewHeight);
            graphics = buffer.getGraphics();
        }
    }

    public final void redraw()
    {
        // First call draws the whole visible area; tiles are 16 pixels, so camera 40 with width
        // 176 covers columns 2 through 13.
        if(!initialized)
        {
            short word2 = (short)(layer.cameraX / 16);
            short word3 = (short)(layer.cameraY / 16);
            short word4 = (short)((layer.cameraX + layer.viewWidth) / 16);
            short word5 = (short)((layer.cameraY + layer.viewHeight) / 16);
            if(word3 < 0)
            {
                word3 = 0;
            }
            if(word2 < 0)
            {
                word2 = 0;
            }
            if(word4 >= view.cols)
            {
                word4 = (short)(view.cols - 1);
            }
            if(word5 > view.rows)
            {
                word5 = (short)(view.rows - 1);
            }
            if(!layer.useBackgroundImage)
            {
                layer.drawTileLayer(graphics, word3, word2, word5, word4, -layer.cameraX, -layer.cameraY);
            }
            offsetX = 0;
            offsetY = 0;
            lastX = view.cameraX;
            lastY = view.cameraY;
            initialized = true;
            return;
        }
        // Horizontal move: the new strip is drawn in two parts, below and above the seam row
        // offsetY, because the buffer is split there.
        int deltaX = view.cameraX - lastX;
        if(deltaX > 0)
        {
            short word0 = (short)((lastX + view.viewWidth) / 16);
            short word6 = (short)(lastY / 16);
            short word10 = (short)((lastX + view.viewWidth + deltaX) / 16);
            short word14 = (short)((lastY + view.viewHeight - offsetY) / 16);
            if(word6 < 0)
            {
                word6 = 0;
            }
            if(word0 < 0)
            {
                word0 = 0;
            }
            if(word10 >= view.cols)
            {
                word10 = (short)(view.cols - 1);
            }
            if(word14 > view.rows)
            {
                word14 = (short)(view.rows - 1);
            }
            if(!layer.useBackgroundImage)
            {
                // Clip confines drawing to the newly exposed strip so existing tiles stay
                // untouched; the full clip is restored after each part.
                graphics.setClip(offsetX, offsetY, deltaX, view.viewHeight - offsetY);
                layer.drawTileLayer(graphics, word6, word0, word14, word10, -lastX - view.viewWidth + offsetX, -lastY + offsetY);
                graphics.setClip(0, 0, view.viewWidth, view.viewHeight);
            }
            short word1 = (short)((lastX + view.viewWidth) / 16);
            short word7 = (short)((lastY + view.viewHeight - offsetY) / 16);
            short word11 = (short)((lastX + view.viewWidth + deltaX) / 16);
            short word15 = (short)((view.cameraY + view.viewHeight) / 16);
            if(word7 < 0)
            {
                word7 = 0;
            }
            if(word1 < 0)
            {
                word1 = 0;
            }
            if(word11 >= view.cols)
            {
                word11 = (short)(view.cols - 1);
            }
            if(word15 > view.rows)
            {
                word15 = (short)(view.rows - 1);
            }
            if(!layer.useBackgroundImage)
            {
                graphics.setClip(offsetX, 0, deltaX, offsetY);
                layer.drawTileLayer(graphics, word7, word1, word15, word11, -lastX - view.viewWidth + offsetX, -lastY - view.viewHeight + offsetY);
                graphics.setClip(0, 0, view.viewWidth, view.viewHeight);
            }
        } else
        if(deltaX < 0)
        {
            short word2 = (short)(view.cameraX / 16);
            short word8 = (short)(lastY / 16);
            short word12 = (short)(lastX / 16);
            short word16 = (short)((lastY + view.viewHeight - offsetY) / 16);
            if(word8 < 0)
            {
                word8 = 0;
            }
            if(word2 < 0)
            {
                word2 = 0;
            }
            if(word12 >= view.cols)
            {
                word12 = (short)(view.cols - 1);
            }
            if(word16 > view.rows)
            {
                word16 = (short)(view.rows - 1);
            }
            if(!layer.useBackgroundImage)
            {
                graphics.setClip(offsetX + deltaX, offsetY, -deltaX, view.viewHeight - offsetY);
                layer.drawTileLayer(graphics, word8, word2, word16, word12, -view.cameraX + offsetX + deltaX, -lastY + offsetY);
                graphics.setClip(0, 0, view.viewWidth, view.viewHeight);
            }
            short word3 = (short)(view.cameraX / 16);
            short word9 = (short)((lastY + view.viewHeight - offsetY) / 16);
            short word13 = (short)(lastX / 16);
            short word17 = (short)((view.cameraY + view.viewHeight) / 16);
            if(word9 < 0)
            {
                word9 = 0;
            }
            if(word3 < 0)
            {
                word3 = 0;
            }
            if(word13 >= view.cols)
            {
                word13 = (short)(view.cols - 1);
            }
            if(word17 > view.rows)
            {
                word17 = (short)(view.rows - 1);
            }
            if(!layer.useBackgroundImage)
            {
                graphics.setClip(offsetX + deltaX, 0, -deltaX, offsetY);
                layer.drawTileLayer(graphics, word9, word3, word17, word13, -view.cameraX + offsetX + deltaX, -lastY - view.viewHeight + offsetY);
                graphics.setClip(0, 0, view.viewWidth, view.viewHeight);
            }
        }
        // When the seam passes a buffer edge it wraps: lastX advances only to the edge and redraw
        // recurses to draw the remainder, e.g. width 176, offset 170, move 10 advances 6 then
        // recurses with 4.
        offsetX += deltaX;
        if(offsetX >= view.viewWidth)
        {
            int k = view.viewWidth;
            int l = offsetX - k;
            lastX += deltaX - l;
            offsetX = 0;
            redraw();
        } else
        if(offsetX < 0)
        {
            int j = 0;
            int i1 = offsetX - j;
            lastX += deltaX - i1;
            offsetX = view.viewWidth;
            redraw();
        } else
        {
            lastX = view.cameraX;
        }
        // The vertical pass reuses deltaX and mirrors the horizontal one, split at the seam column
        // offsetX.
        deltaX = view.cameraY - lastY;
        if(deltaX > 0)
        {
            short word4 = (short)(lastX / 16);
            short word18 = (short)((lastY + view.viewHeight) / 16);
            short word22 = (short)((lastX + view.viewWidth - offsetX) / 16);
            short word26 = (short)((lastY + view.viewHeight + deltaX) / 16);
            if(word18 < 0)
            {
                word18 = 0;
            }
            if(word4 < 0)
            {
                word4 = 0;
            }
            if(word22 >= view.cols)
            {
                word22 = (short)(view.cols - 1);
            }
            if(word26 > view.rows)
            {
                word26 = (short)(view.rows - 1);
            }
            if(!layer.useBackgroundImage)
            {
                graphics.setClip(offsetX, offsetY, view.viewWidth - offsetX, deltaX);
                layer.drawTileLayer(graphics, word18, word4, word26, word22, -lastX + offsetX, -lastY - view.viewHeight + offsetY);
                graphics.setClip(0, 0, view.viewWidth, view.viewHeight);
            }
            short word5 = (short)((lastX + view.viewWidth - offsetX) / 16);
            short word19 = (short)((lastY + view.viewHeight) / 16);
            short word23 = (short)((lastX + view.viewWidth) / 16);
            short word27 = (short)((lastY + view.viewHeight + deltaX) / 16);
            if(word19 < 0)
            {
                word19 = 0;
            }
            if(word5 < 0)
            {
                word5 = 0;
            }
            if(word23 >= view.cols)
            {
                word23 = (short)(view.cols - 1);
            }
            if(word27 > view.rows)
            {
                word27 = (short)(view.rows - 1);
            }
            if(!layer.useBackgroundImage)
            {
                graphics.setClip(0, offsetY, offsetX, deltaX);
                layer.drawTileLayer(graphics, word19, word5, word27, word23, -lastX - view.viewWidth + offsetX, -lastY - view.viewHeight + offsetY);
                graphics.setClip(0, 0, view.viewWidth, view.viewHeight);
            }
        } else
        if(deltaX < 0)
        {
            short word6 = (short)(lastX / 16);
            short word20 = (short)(view.cameraY / 16);
            short word24 = (short)((lastX + view.viewWidth - offsetX) / 16);
            short word28 = (short)(lastY / 16);
            if(word20 < 0)
            {
                word20 = 0;
            }
            if(word6 < 0)
            {
                word6 = 0;
            }
            if(word24 >= view.cols)
            {
                word24 = (short)(view.cols - 1);
            }
            if(word28 > view.rows)
            {
                word28 = (short)(view.rows - 1);
            }
            if(!layer.useBackgroundImage)
            {
                graphics.setClip(offsetX, offsetY + deltaX, view.viewWidth - offsetX, -deltaX);
                layer.drawTileLayer(graphics, word20, word6, word28, word24, -lastX + offsetX, -view.cameraY + offsetY + deltaX);
                graphics.setClip(0, 0, view.viewWidth, view.viewHeight);
            }
            short word7 = (short)((lastX + view.viewWidth - offsetX) / 16);
            short word21 = (short)(view.cameraY / 16);
            short word25 = (short)((lastX + view.viewWidth) / 16);
            short word29 = (short)(lastY / 16);
            if(word21 < 0)
            {
                word21 = 0;
            }
            if(word7 < 0)
            {
                word7 = 0;
            }
            if(word25 >= view.cols)
            {
                word25 = (short)(view.cols - 1);
            }
            if(word29 > view.rows)
            {
                word29 = (short)(view.rows - 1);
            }
            if(!layer.useBackgroundImage)
            {
                graphics.setClip(0, offsetY + deltaX, offsetX, -deltaX);
                layer.drawTileLayer(graphics, word21, word7, word29, word25, -lastX - view.viewWidth + offsetX, -view.cameraY + offsetY + deltaX);
                graphics.setClip(0, 0, view.viewWidth, view.viewHeight);
            }
        }
        offsetY += deltaX;
        // Same wrap as horizontally; lastY is updated to the camera only when no wrap occurred.
        if(offsetY >= view.viewHeight)
        {
            int i = view.viewHeight;
            int j1 = offsetY - i;
            lastY += deltaX - j1;
            offsetY = 0;
            redraw();
        } else
        if(offsetY < 0)
        {
            int k1 = 0;
            int l1 = offsetY - k1;
            lastY += deltaX - l1;
            offsetY = view.viewHeight;
            redraw();
        } else
        {
            lastY = view.cameraY;
        }
    }
}
