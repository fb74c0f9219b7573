/*
 * Part of the server stand-ins googleapis.DriveServer and socketio.SignallingServer, not of any library:
 * the HTTPS proxy on 127.0.0.1 that the app's real clients reach through the JVM's https.proxyHost /
 * https.proxyPort. It answers a CONNECT to one of the named hosts (to any host when none is named) by
 * tunnelling the connection to the stand-in's local HTTPS port, and refuses everything else.
 */
package localtls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public final class TunnelProxy {
    private final ServerSocket proxy;
    private final int targetPort;
    private final Set<String> hosts;
    private final ExecutorService pool;

    public TunnelProxy(int targetPort, ExecutorService pool, String... hosts) throws IOException {
        this.targetPort = targetPort;
        this.pool = pool;
        this.hosts = Set.of(hosts);
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::acceptTunnels);
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    public void close() {
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                pool.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            int b;
            while ((b = in.read()) != -1) {
                head.append((char) b);
                if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                    break;
                }
            }
            OutputStream out = c.getOutputStream();
            String[] request = head.toString().split(" ");
            String host = request.length > 1 ? request[1].replaceFirst(":\\d+$", "") : "";
            if (!request[0].equals("CONNECT") || !(hosts.isEmpty() || hosts.contains(host))) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket target = new Socket("127.0.0.1", targetPort)) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                pool.execute(() -> pipe(target, c));
                pipe(c, target);
            }
        } catch (IOException ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }
}
