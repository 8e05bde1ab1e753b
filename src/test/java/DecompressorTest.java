/*
 * Checks that Decompressor.decompress restores bytes packed by java.util.zip in zlib, raw deflate
 * and gzip wrappings, and that it throws IOException for a truncated stream. Each test builds its
 * data with mapBytes and packs it with deflate.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * Map and world-map data arrive compressed (TileMap2D, WorldMap): what a deflater packs comes
 * back whole, in each wrapping and block kind, and a broken stream is refused.
 */
public class DecompressorTest {

    /** Map-like bytes: long runs (fixed and dynamic Huffman blocks) and some noise. */
    private static byte[] mapBytes() {
        byte[] data = new byte[40000];
        Random random = new Random(7);
        for (int i = 0; i < data.length; i++) {
            // Positions whose remainder mod 977 is below 600 get a value 0-6 that changes every 50
            // bytes (i=100 gives 2), and the other 377 come from the seeded generator, so each run
            // gets the same bytes.
            data[i] = (byte) (i % 977 < 600 ? (i / 50) % 7 : random.nextInt(256));
        }
        return data;
    }

    private static byte[] deflate(byte[] data, int level, boolean raw) {
        // The boolean is nowrap: true gives raw deflate, false adds the zlib header and checksum.
        Deflater deflater = new Deflater(level, raw);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            // Loops because one 4096-byte buffer may not hold the whole output.
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        return out.toByteArray();
    }

    @Test
    public void unpacksWhatWasPacked() throws IOException {
        byte[] data = mapBytes();
        assertArrayEquals(data, Decompressor.decompress(deflate(data, 9, false)));
        // Level 0 writes stored, uncompressed blocks.
        assertArrayEquals(data, Decompressor.decompress(deflate(data, 0, true)));
        assertArrayEquals(data, Decompressor.decompress(deflate(data, 1, true)));
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(gzip);
        out.write(data);
        // close writes the gzip trailer, without which the stream is incomplete.
        out.close();
        assertArrayEquals(data, Decompressor.decompress(gzip.toByteArray()));
    }

    @Test
    public void refusesABrokenStream() {
        byte[] packed = deflate(mapBytes(), 9, true);
        // Half of the packed bytes ends the stream partway through, before its final block.
        byte[] cut = new byte[packed.length / 2];
        System.arraycopy(packed, 0, cut, 0, cut.length);
        try {
            Decompressor.decompress(cut);
            fail("a cut stream was accepted");
        } catch (IOException expected) {
        }
    }
}
