/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui.DirectUtils), which no package registry
 * serves. It keeps only the member the game calls, and draws through the MIDP 2.0
 * Graphics.drawRegion transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    /** MIDP transforms indexed by [mirror][clockwise quarter turns]. */
    private static final int[][] TRANSFORMS = {
        {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270},
        {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270}
    };

    /**
     * Nokia's DirectUtils also has createImage methods, but this stub has only this method, which
     * wraps g in a new object on each call.
     */
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                // A MIDP transform is "mirror first, then turn clockwise". Turning
                // counter-clockwise by r is a clockwise turn of 360 - r; a flip after a turn
                // reverses the turn's direction and toggles the mirror; a vertical flip is
                // a horizontal flip followed by a half turn.
                int turns = (360 - (manipulation & 0x1FFF) % 360) / 90 % 4;
                int mirror = 0;
                if ((manipulation & 8192) != 0) {
                    turns = (4 - turns) % 4;
                    mirror ^= 1;
                }
                if ((manipulation & 16384) != 0) {
                    turns = ((4 - turns) % 4 + 2) % 4;
                    mirror ^= 1;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANSFORMS[mirror][turns], x, y, anchor);
            }
        };
    }
}
