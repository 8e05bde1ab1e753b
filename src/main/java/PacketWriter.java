/**
 * A data buffer for sending through socket
 *
 */
public final class PacketWriter {

    ByteStream stream = null;

    /**
     * Starts the packet with its type as a leading int; PacketHandler, for example, builds its
     * reply with 1179651 followed by a short.
     */
    public PacketWriter(int paramInt) {
        stream = new ByteStream();
        stream.writeInt((int)paramInt);
    }

    public PacketWriter() {
        stream = new ByteStream();
    }

    public final void writeLong( long v )
    {
        stream.writeLong(v);
    }

    public final void writeInt( int v )
    {
        stream.writeInt(v);
    }

    public final void writeShort( short v )
    {
        stream.writeShort(v);
    }

    public final void writeByte( byte v )
    {
        stream.writeByte((byte)v);
    }

    /**
     * Writes the flag as one byte, 1 or 0, straight into the buffer after ensureCapacity reserves
     * room, then advances position.
     */
    public final void writeBoolean( boolean v )
    {
        ByteStream buf = stream;
        buf.ensureCapacity(1);
        buf.buffer[buf.position++] = (byte) (v ? 1 : 0);
    }

    public final void writeString( String v )
    {
        stream.writeUTF(v);
    }
    
    /**
     * Appends the bytes of another stream as its toByteArray returns them.
     */
    public final void writeStream(ByteStream v)
    {
    	stream.writeBytes(v.toByteArray());
    }


}
