/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui.DirectGraphics), which no package registry
 * serves. It keeps only the member the game calls: drawing an image flipped and/or rotated.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Nokia's interface also declares the FLIP_ and ROTATE_ constants and pixel and polygon methods,
 * but this stub has neither.
 */
public interface DirectGraphics {
    /**
     * Draws img at x, y with the MIDP anchor. manipulation is 0 or the sum of a flip
     * (8192 horizontal, 16384 vertical) and a counter-clockwise rotation (90, 180, 270);
     * the image is rotated first and flipped after.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
