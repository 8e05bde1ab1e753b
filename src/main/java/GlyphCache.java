/*
 * Turns a character code into an 18-byte, 12×12 one-bit glyph bitmap. getGlyph checks three
 * sources in order: a runtime cache searched linearly, a table loaded by loadGlyphTable and
 * searched by binary search, and finally rendering the character with the default font. A rendered
 * glyph is reduced to 12×12 by sampleChannel when the font is larger, thresholded to one bit per
 * pixel, then appended to the runtime cache so the next lookup is a hit. loadGlyphTable must run
 * before the first getGlyph call, because the table search reads resourceChars.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GlyphCache {
	/**
	 * One 18-byte bitmap per entry, index-aligned with resourceChars: glyphs[k] is the bitmap for
	 * resourceChars[k].
	 */
	public static byte[][] glyphs;

    /**
     * Parallel to cachedChars; both grow by one entry per character rendered at runtime, and the
     * lookup relies on their indices matching.
     */
    public static byte[][] dynamicGlyphs = new byte[0][];

    public static char[] cachedChars = new char[0];

    public static int version;

    /**
     * The binary search in getGlyph only finds characters if the table stores them in ascending
     * order.
     */
    public static char[] resourceChars;

    private static Image bufferImage = null; //buffering Image

    /**
     * Pixel width of one fixed sample character in the default font; getGlyph uses it as the side
     * of the square it renders into, raised to at least 12.
     */
    private static int charWidth = Font.getDefaultFont().charWidth('\u9f96');

    //Get glyph by char.
    public static byte[] getGlyph(int glyphCharRsc) {

    	byte[] glyphBytesPixelDynamic = null;
        byte[] glyphBytesPixelResource = null;

        //先到动态表里去找，找到就直接返回。
        int curPos = -1;
        char glyphChar = (char) glyphCharRsc;
        char[] chars = cachedChars;
        
        // A linear scan is used here because entries are appended in request order and are not
        // sorted.
        for (int j = 0; j < chars.length; j++) {
            if (glyphChar == chars[j]) {
                curPos = j;
                break;
            }
        }
        if (curPos != -1) {
            glyphBytesPixelDynamic = dynamicGlyphs[curPos];
            return glyphBytesPixelDynamic;
        }

        //到资源表里去找，找到就直接返回。
        curPos = -1;
        glyphChar = (char) glyphCharRsc;
        chars = resourceChars;
        int left = 0;
        int right = chars.length - 1;
        int middle = 0;
        // Standard binary search; if resourceChars is still null because loadGlyphTable has not
        // run, chars.length throws a NullPointerException.
        while (left <= right) {
            middle = (left + right) >> 1; // the middle on the list
            char tempChar = chars[middle];
            if (glyphChar == tempChar) {
                curPos = middle;
                break;
            }
            if (glyphChar > tempChar) {
                left = middle + 1;
            } else {
                right = middle - 1;
            }
        }
        if (curPos != -1) {
            glyphBytesPixelResource = glyphs[curPos];
            return glyphBytesPixelResource;
        }

        //资源文件里面也找不到的，那只有动态生成了。
        /* Draw out the character, at least 12 pixels square. */
        int ch = glyphCharRsc;
        int size = charWidth < 12 ? 12 : charWidth;
        bufferImage = Image.createImage(size, size);
        Graphics g = bufferImage.getGraphics();
        g.setColor(0x000000);
        g.fillRect(0, 0, size, size);
        g.setColor(0xffffff);
        g.drawChar((char) ch, 0, 0, Graphics.TOP
                | Graphics.LEFT);

        int[] rgba = null;
        // A 12-pixel square already matches the bitmap size, so its pixels are taken as they are.
        if (size == 12) {
            rgba = new int[size * size];
            bufferImage.getRGB(rgba, 0, size, 0, 0, size, size);
        } else {
            /* Downsample to 12x12 by weighting neighbouring pixels. */
            int height = bufferImage.getHeight();
            int[] rgb;
            int width = bufferImage.getWidth();
            rgb = new int[width * height];
            Image image1 = bufferImage;
            int width1 = width;
            int height1 = height;
            image1.getRGB(rgb, 0, width1, 0, 0, width1, height1);
            short r[] = new short[width * height];
            short g1[] = new short[width * height];
            short b[] = new short[width * height];
            for (int i = 0; i < rgb.length; i++) {
                int rgb2 = rgb[i] & 0xFFFFFF;
                r[i] = (short) ((rgb2 >> 16) & 0xFF);
                g1[i] = (short) ((rgb2 >> 8) & 0xFF);
                b[i] = (short) ((rgb2) & 0xFF);
            }

            int canvasesize = 12;
            int[] scaled = new int[12 * 12];
            int count = 0;
            for (int y = 0; y < canvasesize; y++) {
                for (int x = 0; x < canvasesize; x++) {
                    // sX and sY are in quarter-pixel units, so sampleChannel gets both a source
                    // pixel and a position inside it; for width 16 and x = 1, sX = 4*16/12 = 5,
                    // which is pixel 1 at quarter 1.
                    int sX = (x << 2) * width / canvasesize;
                    int sY = (y << 2) * height / canvasesize;
                    int xR = sampleChannel(r, width, sX, sY);
                    int xG = sampleChannel(g1, width, sX, sY);
                    int xB = sampleChannel(b, width, sX, sY);
                    int p;
                    p = 0xFF000000 | ((xR & 0xFF) << 16)
                            | ((xG & 0xFF) << 8) | (xB & 0xFF);
                    scaled[count++] = p;
                }
            }
            rgba = scaled;
        }

        /* Compact to 1 bit color. */
        int pixel;
        // 12×12 = 144 pixels at one bit each gives 144 / 8 = 18 bytes.
        byte[] pixelToBitmap = new byte[18];

        for (int i = 0; i < rgba.length; i++) {
            pixel = rgba[i];
            boolean condition1 = ((pixel >> 16) & 0xff) > 72
                    ? true
                    : false;
            boolean condition2 = ((pixel >> 8) & 0xff) > 72
                    ? true
                    : false;
            boolean condition3 = (pixel & 0xff) > 72
                    ? true
                    : false;
            // A pixel counts as set only if all three channels exceed 72, so only near-white ink
            // on the black background survives.
            pixel = condition1 & condition2 & condition3 ? 1 : 0;
            // Bits are packed most significant first: pixel 9 lands in byte 1 at shift 7 - 1 = 6.
            pixelToBitmap[i / 8] |= pixel << (7 - i % 8);
        }

        glyphBytesPixelDynamic = pixelToBitmap;
        bufferImage = null;

        //push into dynamic cache table.
        int i = cachedChars.length;
        cachedChars = Util.insertChar(cachedChars, i, (char) glyphCharRsc);
        int j = dynamicGlyphs.length;
        dynamicGlyphs = Util.insertByteRow(dynamicGlyphs, j, glyphBytesPixelDynamic);
       

        return glyphBytesPixelDynamic;
    }

    /**
     * Reads a version byte, a signed short count, and then for each entry a char followed by 18
     * bitmap bytes; the chars are expected in ascending order for the later binary search.
     */
    public static void loadGlyphTable(String glyphTablePath) throws IOException {
		DataInputStream dis = new DataInputStream((new Object()).getClass().
				getResourceAsStream(glyphTablePath));
		version = dis.readByte();
		short resourceCount = dis.readShort();
		resourceChars = new char[resourceCount];
		glyphs = new byte[resourceCount][18];
		for (int i = 0; i < resourceCount; i++) {
			char glyphRscCh = dis.readChar();
			resourceChars[i] = glyphRscCh;
			glyphs[i] = new byte[18];
			for (int j = 0; j < 18; j++) {
				glyphs[i][j] = dis.readByte();
			}
		}
		dis.close();
	}

    /**
     * Blends the 2×2 block at pixel (x>>2, y>>2) using integer weights that start at 4 each and
     * shift toward the nearer side when the quarter is 0 or 3; at quarter (0,0) the weights are 6,
     * 4, 4, 2.
     */
    private static int sampleChannel(short[] channel, int width, int x, int y) {
        short p1, p2, p3, p4;
        p1 = channel[(y >> 2) * width + (x >> 2)];
        p2 = channel[(y >> 2) * width + (x >> 2) + 1];
        p3 = channel[((y >> 2) + 1) * width + (x >> 2)];
        p4 = channel[((y >> 2) + 1) * width + (x >> 2) + 1];

        int r1 = 4, r2 = 4, r3 = 4, r4 = 4;
        switch (x % 4) {
        case 0:
            r1++;
            r2--;
            r3++;
            r4--;
            break;
        case 3:
            r1--;
            r2++;
            r3--;
            r4++;
            break;
        }
        switch (y % 4) {
        case 0:
            r1++;
            r2++;
            r3--;
            r4--;
            break;
        case 3:
            r1--;
            r2--;
            r3++;
            r4++;
            break;
        }
        // Every weight set sums to 16, so shifting right by 4 gives a weighted average that stays
        // in 0 to 255.
        return (p1 * r1 + p2 * r2 + p3 * r3 + p4 * r4) >> 4;
    }
}
