/**
 * Growable big-endian byte buffer; strings use a two-byte length prefix followed by modified UTF-8.
 */
public final class ByteStream {
    int position = 0;
    byte[] buffer;

    public ByteStream() {
        this(16);
    }

    private ByteStream(int n) {
        buffer = new byte[16];
        position = 0;
    }

    public ByteStream(byte[] buffer) {
        this.buffer = buffer;
        position = 0;
    }

    public final void writeByte(byte b) {
        ensureCapacity(1);
        buffer[position++] = b;
    }

    public final void writeShort(short n) {
        ensureCapacity(2);
        buffer[position + 1] = (byte) n;
        buffer[position + 0] = (byte) (n >>> 8);
        position += 2;
    }

    public final void writeInt(int n) {
        ensureCapacity(4);
        buffer[position + 3] = (byte) n;
        buffer[position + 2] = (byte) (n >>> 8);
        buffer[position + 1] = (byte) (n >>> 16);
        buffer[position] = (byte) (n >> 24);
        position += 4;
    }

    public final void writeLong(long n) {
        ensureCapacity(8);
        buffer[position + 7] = (byte) n;
        buffer[position + 6] = (byte) (n >>> 8);
        buffer[position + 5] = (byte) (n >>> 16);
        buffer[position + 4] = (byte) (n >>> 24);
        buffer[position + 3] = (byte) (n >>> 32);
        buffer[position + 2] = (byte) (n >>> 40);
        buffer[position + 1] = (byte) (n >>> 48);
        buffer[position] = (byte) (n >>> 56);
        position += 8;
    }

    public final void writeBytes(byte[] array) {
        if (array == null) {
            return;
        }
        ensureCapacity(array.length);
        System.arraycopy(array, 0, buffer, position, array.length);
        position += array.length;
    }

    public final void writeUTF(String s) {
        final int length = s.length();
        int n = 0;
        for (int i = 0; i < length; ++i) {
            final char char1;
            if ((char1 = s.charAt(i)) >= '\u0001' && char1 <= '\u007f') {
                ++n;
            }
            else if (char1 > '\u07ff') {
                n += 3;
            }
            else {
                n += 2;
            }
        }
        final byte[] array = new byte[n + 2];
        int n2 = 0;
        array[n2++] = (byte)(n >>> 8);
        array[n2++] = (byte)n;
        int n3 = 0;
        while (n3 < length) {
            char char2;
            if ((char2 = s.charAt(n3)) < '\u0001' || char2 > '\u007f') {
                break;
            }
            array[n2++] = (byte)char2;
            ++n3;
        }
        while (n3 < length) {
            final char c;
            if ((c = s.charAt(n3)) >= '\u0001' && c <= '\u007f') {
                array[n2++] = (byte)c;
            }
            else if (c > '\u07ff') {
                array[n2++] = (byte)(0xE0 | (c >> 12 & 0xF));
                array[n2++] = (byte)(0x80 | (c >> 6 & 0x3F));
                array[n2++] = (byte)(0x80 | (c & '?'));
            }
            else {
                array[n2++] = (byte)(0xC0 | (c >> 6 & 0x1F));
                array[n2++] = (byte)(0x80 | (c & '?'));
            }
            ++n3;
        }
        this.writeBytes(array);
    }

    public final boolean readBoolean() {
        if (buffer[position++] != 0) {
            return true;
        }
        return false;
    }

    public final byte readByte() {
        return buffer[position++];
    }

    public final short readShort() {
        final short n = (short)((buffer[position + 1] & 0xFF) + ((buffer[position] & 0xFF) << 8));
        position += 2;
        return n;
    }

    public final int readInt() {
        final int n = (buffer[position + 3] & 0xFF) + ((buffer[position + 2] & 0xFF) << 8) + ((buffer[position + 1] & 0xFF) << 16) + ((buffer[position] & 0xFF) << 24);
        position += 4;
        return n;
    }

    public final long readLong() {
        final long n = (buffer[position + 7] & 0xFFL) + ((buffer[position + 6] & 0xFFL) << 8) + ((buffer[position + 5] & 0xFFL) << 16) + ((buffer[position + 4] & 0xFFL) << 24) + ((buffer[position + 3] & 0xFFL) << 32) + ((buffer[position + 2] & 0xFFL) << 40) + ((buffer[position + 1] & 0xFFL) << 48) + ((buffer[position] & 0xFFL) << 56);
        position += 8;
        return n;
    }

    public final byte[] readBytes(int min) {
        if (min == -1 || position + min > buffer.length) {
            min = buffer.length - position;
        }
        final byte[] dst = new byte[min];
        System.arraycopy(buffer, position, dst, 0, min);
        position += min;
        return dst;
    }

    public final byte[] subBytes(final int n, int n2) {
        if (n2 == -1 || n + n2 > buffer.length) {
            n2 = buffer.length - n;
        }
        final byte[] dst = new byte[n2];
        System.arraycopy(buffer, n, dst, 0, n2);
        return dst;
    }
    
    public final String readUTF2() {
        final int n = readUnsignedByte();
        final int n2 = readUnsignedByte();
        int n5;
        if ((n | n2) < 0) {
            n5 = -1;
        }
        else {
            n5 = (n << 8) + n2;
        }
        final int len;
        if ((len = n5) == -1) {
            System.err.println("Error!! ByteArray: readUTF()");
            return "ERROR";
        }
        String s = null;
        char[] value = null;
        final byte[] array = readBytes(len);
        if (len > array.length) {
            return null;
        }
        value = new char[len];
        int pos = 0;
        int n3 = 0;
        int char1;
        while (pos < len && (char1 = (array[pos] & 0xFF)) <= 127) {
            ++pos;
            value[n3++] = (char)char1;
        }
        while (pos < len) {
            final int n4;
            switch ((n4 = (array[pos] & 0xFF)) >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7: {
                    ++pos;
                    value[n3++] = (char)n4;
                    continue;
                }
                case 12:
                case 13: {
                    pos += 2;
                    final byte b = array[pos - 1];
                    value[n3++] = (char)((n4 & 0x1F) << 6 | (b & 0x3F));
                    continue;
                }
                case 14: {
                    pos += 3;
                    final byte b2 = array[pos - 2];
                    final byte b3 = array[pos - 1];
                    value[n3++] = (char)((n4 & 0xF) << 12 | (b2 & 0x3F) << 6 | (b3 & 0x3F));
                    continue;
                }
                default: {
                    ++pos;
                    continue;
                }
            }
        }
        s = new String(value, 0, n3);
        return s;
    }

    void ensureCapacity(final int n) {
        if (position + n >= buffer.length) {
            final byte[] buffer = new byte[this.buffer.length + n * 2];
            System.arraycopy(this.buffer, 0, buffer, 0, this.buffer.length);
            this.buffer = buffer;
        }
    }

    private int readUnsignedByte() {
        return buffer[position++] & 0xFF;
    }
    
    public final byte[] toByteArray() {
        if (position < buffer.length && position > 0) {
            return subBytes(0, position);
        }
        return buffer;
    }
    
    public final int capacity() {
        if (buffer == null) {
            return 0;
        }
        return buffer.length;
    }
    
    public final int remaining() {
        return capacity() - position;
    }
}
