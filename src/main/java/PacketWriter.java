/**
 * A data buffer for sending through socket
 *
 */
public final class PacketWriter {

    DataBuffer stream = null;

    public PacketWriter(int paramInt) {
        stream = new DataBuffer();
        stream.writeInt((int)paramInt);
    }

    public PacketWriter() {
        stream = new DataBuffer();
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

    public final void writeBoolean( boolean v )
    {
        DataBuffer buf = stream;
        buf.ensureCapacity(1);
        buf.buffer[buf.position++] = (byte) (v ? 1 : 0);
    }

    public final void writeString( String v )
    {
        stream.writeUTF(v);
    }
    
    public final void writeStream(DataBuffer v)
    {
    	stream.writeBytes(v.toByteArray());
    }


}
