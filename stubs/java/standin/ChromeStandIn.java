/*
 * Stand-in for the browser (Chrome), not part of the program: starts the native-messaging host as
 * Chrome does, writes one request (4-byte length in native byte order, then the JSON) to its
 * standard input, then reads the framed answer from its standard output and prints it.
 *
 * Usage: ChromeStandIn request.json host-command [arguments...]
 */
package standin;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class ChromeStandIn {

    public static void main(String[] args) throws Exception {
        byte[] request = Files.readAllBytes(Paths.get(args[0]));
        // Chrome also passes the caller's origin as an argument; here only the given arguments go.
        Process host = new ProcessBuilder(Arrays.copyOfRange(args, 1, args.length))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        OutputStream toHost = host.getOutputStream();
        toHost.write(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(request.length).array());
        toHost.write(request);
        toHost.flush();

        DataInputStream fromHost = new DataInputStream(host.getInputStream());
        byte[] length = new byte[4];
        fromHost.readFully(length);
        byte[] answer = new byte[ByteBuffer.wrap(length).order(ByteOrder.nativeOrder()).getInt()];
        fromHost.readFully(answer);
        System.out.println(new String(answer, StandardCharsets.UTF_8));
        System.exit(host.waitFor());
    }
}
