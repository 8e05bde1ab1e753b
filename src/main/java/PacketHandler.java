/*
 * Decodes incoming packets by type through a lazily created shared instance. One type carries a
 * count and that many ints, which become the 100×50 codeImage. The other carries a session code,
 * sent straight back in a new packet queued on NetworkClient, followed by a key length byte and
 * the key bytes stored in NetworkClient.sessionKey. Other types are ignored.
 */
import javax.microedition.lcdui.Image;

/**
 * 数据提取操作器
 *
 */
public final class PacketHandler {

    public Image codeImage;
    private static PacketHandler instance = null;
    public static PacketHandler getInstance() {
        if (null == instance) instance = new PacketHandler();
        return instance;
    }

    private int[] codeWords;

    /**
     * 处理获得的网络数据
     *
     * @param type 类型
     * @param s    数据
     */
    public final void onPacket(int type, ByteStream s) {

        switch (type) {
            // verification code picture
            case -2146303999:

                int num = s.readInt();
                Draw.printLineDebug("----------------------------num=" + num);
                // Rejects a negative count, a missing buffer, or more ints than the remaining
                // bytes hold: with 40 bytes left, at most 10 are accepted. A rejected packet
                // leaves codeImage as it was.
                if (num < 0 || s.buffer == null || num > (s.buffer.length - s.position) / 4) {
                    return;
                }
                codeWords = new int[num];
                for (int i = 0; i < num; i++) {
                    codeWords[i] = s.readInt();

                    Draw.printLineDebug("---------------------------code[" + i + "]=" + codeWords[i]);
                }

                // The ints are used as opaque RGB pixels, so createRGBImage needs at least 100 ×
                // 50 = 5000 of them.
                codeImage = Image.createRGBImage(codeWords, 100, 50, false);
                return;

            // session code and encryption key
            case -2146303998:

                Draw.printLineDebug("加密命令接受--------------");

                NetworkClient.getInstance().sessionCode = s.readShort();

                // The reply carries the code just received and is queued before the key bytes are
                // read.
                PacketWriter session = new PacketWriter(1179651);
                session.writeShort(NetworkClient.getInstance().sessionCode);

                NetworkClient.getInstance().queueMessage(session);
                int i;

                byte keyLen;

                keyLen = s.readByte();
                NetworkClient.getInstance().sessionKey = new byte[keyLen];

                for (i = 0; i < keyLen; ++i) {
                    NetworkClient.getInstance().sessionKey[i] = s.readByte();
                }
                break;
        }
    }
}
