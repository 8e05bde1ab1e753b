import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * A packet built with PacketWriter reads back through ByteStream, field by field, as the
 * protocol carries it: the command id first, then short, byte, long and UTF string values,
 * big-endian and with the two-byte length prefix of java.io.DataOutput.
 */
public class ByteStreamTest {

    @Test
    public void packetReadsBackWhatWasWritten() throws IOException {
        // ASCII, CJK and é cover one-, two- and three-byte characters of the modified UTF-8 that
        // writeUTF emits.
        String text = "Ab1 \u767b\u5f55\u00e9";
        // 0x80010008 has its top bit set, so the command id must come back as the same negative
        // int.
        PacketWriter writer = new PacketWriter(0x80010008);
        writer.writeShort((short) -2);
        writer.writeByte((byte) 0x7F);
        writer.writeLong(0x0123456789ABCDEFL);
        writer.writeString(text);
        writer.writeBoolean(true);
        writer.writeInt(-1);
        byte[] packet = writer.stream.toByteArray();

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(expected);
        out.writeInt(0x80010008);
        out.writeShort(-2);
        out.writeByte(0x7F);
        out.writeLong(0x0123456789ABCDEFL);
        out.writeUTF(text);
        out.writeBoolean(true);
        out.writeInt(-1);
        // The packet must be byte for byte what DataOutputStream writes, which pins PacketWriter's
        // layout apart from ByteStream's reading.
        assertArrayEquals(expected.toByteArray(), packet);

        ByteStream reader = new ByteStream(packet);
        assertEquals(0x80010008, reader.readInt());
        assertEquals((short) -2, reader.readShort());
        assertEquals((byte) 0x7F, reader.readByte());
        assertEquals(0x0123456789ABCDEFL, reader.readLong());
        // readUTF2 reads writeString's form: a two-byte length, then modified UTF-8.
        assertEquals(text, reader.readUTF2());
        assertEquals(true, reader.readBoolean());
        assertEquals(-1, reader.readInt());
    }
}
