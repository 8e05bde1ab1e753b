/*
 * Picks the start of the DEFLATE stream by checking for a gzip or a zlib header and otherwise
 * reads from offset 0 as bare DEFLATE. One Decompressor instance then reads blocks from that
 * offset in inflate until a block marked last. Every block reader shares the input position and
 * the bit buffer kept by bits, which hands out bits least significant first. Stored blocks are
 * copied as they are; fixed and dynamic blocks build canonical Huffman tables that codes uses to
 * write literals and back-references into an output array that grows as needed. Malformed or
 * truncated input raises IOException instead of returning partial output.
 */
import java.io.IOException;

/**
 * Unpacks map data (the .cxm files and the map bytes the server sends). The data is DEFLATE
 * compressed (RFC 1951), in a zlib wrapper (RFC 1950), in a gzip wrapper (RFC 1952) or bare.
 * CLDC has no java.util.zip, so the inflater is written out here.
 */
public final class Decompressor {

    // base lengths and extra bits of the length codes 257..285
    private static final short[] LENGTH_BASE = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
        35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258};
    /**
     * Indexed by the length code minus 257: code 266 gives index 9, base 13 and 1 extra bit, so
     * lengths 13 or 14.
     */
    private static final byte[] LENGTH_EXTRA = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
        3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0};
    // base distances and extra bits of the distance codes 0..29
    private static final int[] DIST_BASE = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
        257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
    /**
     * Distance code 4 gives base 5 with 1 extra bit, so distances 5 or 6.
     */
    private static final byte[] DIST_EXTRA = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
        7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
    // order of the code length code lengths in a dynamic block header
    private static final byte[] CLEN_ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

    private final byte[] in;
    private int pos;
    /**
     * Bits loaded from the input but not yet used, the next one in bit 0; bitCount says how many
     * there are.
     */
    private int bitBuf;
    private int bitCount;
    private byte[] out;
    private int outLen;

    private Decompressor(byte[] data, int start) {
        this.in = data;
        this.pos = start;
        // A first guess at the output size; put doubles the array whenever it fills, so a wrong
        // guess only costs copying.
        this.out = new byte[data.length * 4 + 64];
    }

    /**
     * Returns the unpacked bytes. Throws IOException on data that is not a valid stream.
     */
    public static byte[] decompress(byte[] data) throws IOException {
        if (data == null) {
            throw new IOException("no map data");
        }
        int start = 0;
        // Ten bytes is the fixed part of a gzip header, checked before the magic bytes are read.
        if (data.length >= 10 && (data[0] & 0xFF) == 0x1F && (data[1] & 0xFF) == 0x8B) {
            start = gzipHeaderLength(data);
        } else if (data.length >= 2 && (data[0] & 0x0F) == 8
                && (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) % 31 == 0) {
            // The zlib header has already passed both tests: method 8 in the low nibble and the
            // 16-bit header divisible by 31 (0x78 0x9C gives 30876 = 31 × 996). Bit 0x20 asks for
            // a preset dictionary, which this inflater cannot supply.
            if ((data[1] & 0x20) != 0) {
                throw new IOException("zlib preset dictionary not supported");
            }
            start = 2;
        }
        Decompressor d = new Decompressor(data, start);
        d.inflate();
        byte[] result = new byte[d.outLen];
        System.arraycopy(d.out, 0, result, 0, d.outLen);
        return result;
    }

    private static int gzipHeaderLength(byte[] data) throws IOException {
        if (data[2] != 8) {
            throw new IOException("unknown gzip method");
        }
        int flags = data[3] & 0xFF;
        int p = 10;
        try {
            if ((flags & 4) != 0) { // FEXTRA
                // FEXTRA is a two-byte little-endian length followed by that many bytes.
                p += 2 + ((data[p] & 0xFF) | ((data[p + 1] & 0xFF) << 8));
            }
            if ((flags & 8) != 0) { // FNAME
                // Skips a zero-terminated string, terminator included.
                while (data[p++] != 0) {
                }
            }
            if ((flags & 16) != 0) { // FCOMMENT
                while (data[p++] != 0) {
                }
            }
            if ((flags & 2) != 0) { // FHCRC
                p += 2;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("truncated gzip header");
        }
        return p;
    }

    private void inflate() throws IOException {
        boolean last;
        do {
            // Each block header is one BFINAL bit followed by the two-bit block type.
            last = bits(1) == 1;
            int type = bits(2);
            if (type == 0) {
                stored();
            } else if (type == 1) {
                codes(fixedLit(), fixedDist());
            } else if (type == 2) {
                dynamic();
            } else {
                throw new IOException("bad block type");
            }
        } while (!last);
    }

    private int bits(int need) throws IOException {
        while (bitCount < need) {
            if (pos >= in.length) {
                throw new IOException("map data ends early");
            }
            // A new byte goes above the bits already held; since need is at most 13, the int never
            // overflows.
            bitBuf |= (in[pos++] & 0xFF) << bitCount;
            bitCount += 8;
        }
        // A mask of need low bits: need 3 gives 0b111.
        int v = bitBuf & ((1 << need) - 1);
        bitBuf >>>= need;
        bitCount -= need;
        return v;
    }

    private void put(int b) {
        if (outLen == out.length) {
            byte[] bigger = new byte[out.length * 2];
            System.arraycopy(out, 0, bigger, 0, outLen);
            out = bigger;
        }
        out[outLen++] = (byte) b;
    }

    private void stored() throws IOException {
        // Any bits left in the buffer belong to the byte already read, so dropping them aligns
        // reading to the next byte boundary, as stored blocks require.
        bitBuf = 0;
        bitCount = 0;
        if (pos + 4 > in.length) {
            throw new IOException("map data ends early");
        }
        int len = (in[pos] & 0xFF) | ((in[pos + 1] & 0xFF) << 8);
        int nlen = (in[pos + 2] & 0xFF) | ((in[pos + 3] & 0xFF) << 8);
        pos += 4;
        // NLEN must be the one's complement of LEN: LEN 5 needs NLEN 0xFFFA.
        if (len != (~nlen & 0xFFFF)) {
            throw new IOException("bad stored block length");
        }
        if (pos + len > in.length) {
            throw new IOException("map data ends early");
        }
        for (int i = 0; i < len; i++) {
            put(in[pos++]);
        }
    }

    /**
     * A canonical Huffman code: count[l] codes of length l, symbol[] sorted by code.
     */
    private static final class Huffman {
        short[] count = new short[16];
        short[] symbol;

        Huffman(byte[] lengths, int n) throws IOException {
            symbol = new short[n];
            for (int i = 0; i < n; i++) {
                count[lengths[i]]++;
            }
            // count[0] counted the unused symbols; they get no code.
            count[0] = 0;
            // left is the code space still free at each length. It doubles per bit and drops by
            // the codes used, so a negative value means too many codes. A code that leaves space
            // free is accepted.
            int left = 1;
            for (int len = 1; len < 16; len++) {
                left <<= 1;
                left -= count[len];
                if (left < 0) {
                    throw new IOException("over-subscribed code");
                }
            }
            // offs[len] becomes the first slot in symbol for codes of length len, so symbols of
            // one length stay in ascending order, as canonical codes require.
            short[] offs = new short[16];
            for (int len = 1; len < 15; len++) {
                offs[len + 1] = (short) (offs[len] + count[len]);
            }
            for (int i = 0; i < n; i++) {
                if (lengths[i] != 0) {
                    symbol[offs[lengths[i]]++] = (short) i;
                }
            }
        }
    }

    private int decode(Huffman h) throws IOException {
        // Bits arrive one at a time, first bit highest. first is the first code of the current
        // length and index the slot in symbol where that length starts. A code below first + count
        // belongs to this length.
        int code = 0;
        int first = 0;
        int index = 0;
        for (int len = 1; len < 16; len++) {
            code |= bits(1);
            int count = h.count[len];
            if (code - count < first) {
                return h.symbol[index + (code - first)];
            }
            index += count;
            first += count;
            first <<= 1;
            code <<= 1;
        }
        throw new IOException("bad code");
    }

    private static Huffman fixedLit() throws IOException {
        byte[] l = new byte[288];
        for (int i = 0; i < 288; i++) {
            // The fixed literal/length code: symbols 0-143 get 8 bits, 144-255 9, 256-279 7,
            // 280-287 8.
            l[i] = (byte) (i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8);
        }
        return new Huffman(l, 288);
    }

    private static Huffman fixedDist() throws IOException {
        byte[] l = new byte[30];
        for (int i = 0; i < 30; i++) {
            l[i] = 5;
        }
        return new Huffman(l, 30);
    }

    private void dynamic() throws IOException {
        // HLIT, HDIST and HCLEN, each stored as an offset from its minimum.
        int nlen = bits(5) + 257;
        int ndist = bits(5) + 1;
        int ncode = bits(4) + 4;
        if (nlen > 286 || ndist > 30) {
            throw new IOException("bad code counts");
        }
        // 320 entries hold up to 286 literal and 30 distance lengths; symbols not listed keep
        // length 0.
        byte[] lengths = new byte[320];
        for (int i = 0; i < ncode; i++) {
            lengths[CLEN_ORDER[i]] = (byte) bits(3);
        }
        Huffman lencode = new Huffman(lengths, 19);
        int index = 0;
        lengths = new byte[320];
        while (index < nlen + ndist) {
            int sym = decode(lencode);
            if (sym < 16) {
                lengths[index++] = (byte) sym;
            } else {
                // Codes 17 and 18 repeat zero, so len stays 0 for them.
                int len = 0;
                int repeat;
                if (sym == 16) {
                    if (index == 0) {
                        throw new IOException("repeat with no first length");
                    }
                    len = lengths[index - 1];
                    // 16 repeats the previous length 3 to 6 times, 17 repeats zero 3 to 10 times,
                    // 18 repeats zero 11 to 138 times.
                    repeat = 3 + bits(2);
                } else if (sym == 17) {
                    repeat = 3 + bits(3);
                } else {
                    repeat = 11 + bits(7);
                }
                if (index + repeat > nlen + ndist) {
                    throw new IOException("too many lengths");
                }
                while (repeat-- > 0) {
                    lengths[index++] = (byte) len;
                }
            }
        }
        // Without a code for symbol 256 the block could never end.
        if (lengths[256] == 0) {
            throw new IOException("no end-of-block code");
        }
        byte[] distLengths = new byte[30];
        // The distance lengths follow the literal lengths in the same array.
        System.arraycopy(lengths, nlen, distLengths, 0, ndist);
        codes(new Huffman(lengths, nlen), new Huffman(distLengths, 30));
    }

    private void codes(Huffman lit, Huffman dist) throws IOException {
        int sym;
        while ((sym = decode(lit)) != 256) {
            if (sym < 256) {
                put(sym);
            } else {
                sym -= 257;
                // Symbols 286 and 287 have no length.
                if (sym >= 29) {
                    throw new IOException("bad length code");
                }
                // Symbol 265 gives index 8, base 11 plus 1 extra bit, so length 11 or 12.
                int len = LENGTH_BASE[sym] + bits(LENGTH_EXTRA[sym]);
                int dsym = decode(dist);
                if (dsym >= 30) {
                    throw new IOException("bad distance code");
                }
                int d = DIST_BASE[dsym] + bits(DIST_EXTRA[dsym]);
                // A distance may not reach back before the first byte written.
                if (d > outLen) {
                    throw new IOException("distance too far back");
                }
                while (len-- > 0) {
                    // Copying byte by byte lets a copy overlap its own output: d = 1 and len = 4
                    // repeat the last byte four times.
                    put(out[outLen - d]);
                }
            }
        }
    }
}
