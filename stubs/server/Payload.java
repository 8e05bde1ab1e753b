/* Stand-in code, for runs on this machine only: a packet body being written, for the server stand-ins. */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

final class Payload {
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    final DataOutputStream out = new DataOutputStream(buffer);

    byte[] bytes() {
        return buffer.toByteArray();
    }
}
