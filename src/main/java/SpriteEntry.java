/*
 * Builds sprite frames from a binary resource that pairs each image in a given array with an
 * offset. loadFrames checks the version string, reads a short frame count, then reads one x,y pair
 * of shorts per frame and wraps images[i] with its offset. A wrong version, or any exception while
 * reading, gives null.
 */
import javax.microedition.lcdui.Image;

public final class SpriteEntry {
    public static SpriteEntry[] loadFrames(String resourcePath, Image[] images) {
        // Load raw resource bytes
        byte[] rawData = Utils.readResourceBytes(resourcePath);
        ByteStream reader = new ByteStream(rawData);
        try {
            String sig = reader.readUTF2();
            if (!sig.equals("XAT10")) {
                Utils.printDebug("XAnimate tilerefeDat VER error! the data ver is :" + sig);
                return null;
            }

            short frameCount = reader.readShort();
            SpriteEntry[] frames = new SpriteEntry[frameCount];
            int basePosIdx = 0;
            int wIdx = 0;

            for (int i = 0; i < frameCount; i++) {
                short fx = reader.readShort();
                short fy = reader.readShort();
                // images needs at least frameCount entries; a shorter array throws inside the try,
                // so the whole load returns null.
                frames[i] = new SpriteEntry(images[i], fx, fy);
            }

            reader.buffer = null;
            return frames;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private SpriteEntry(Image image, short x, short y) {
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;

        this.image = image;
        this.x = x;
        this.y = y;

        // A null image leaves width and height at 0.
        if (this.image != null) {
            this.width = (short)this.image.getWidth();
            this.height = (short)this.image.getHeight();
        }
    }

    // Frame offset read from the data
    public short x;
    public short y;
    // Frame dimensions derived from the loaded image
    public short width;
    public short height;
    // The loaded image for this frame
    public Image image;
}
