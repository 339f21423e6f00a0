package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the Tor network behind its HTTP proxy: an HTTP proxy on 127.0.0.1 that answers
 * "GET http://HOST/PATH" with the file FOLDER/HOST/PATH, a path that is empty or ends in / with
 * its index.html, and a missing file with 404. Usage: TorProxyStandIn [port] [folder],
 * 8118 and stubs/sites by default.
 */
public class TorProxyStandIn {

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8118, Paths.get(args.length > 1 ? args[1] : "stubs/sites"));
    }

    /** Port 0 takes a free port: ask the returned socket's getLocalPort() which. */
    public static ServerSocket start(int port, Path folder) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> answer(socket, folder)).start();
                } catch (IOException closed) {
                }
            }
        }).start();
        return server;
    }

    private static void answer(Socket socket, Path folder) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            // Every method is served as a file read of the target. A real HTTP proxy forwards the
            // request to the host, and opens a tunnel for CONNECT.
            URI target = URI.create(in.readLine().split(" ")[1]);
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            }
            String path = target.getPath() == null || target.getPath().isEmpty() ? "/" : target.getPath();
            Path file = folder.resolve(target.getHost() + path + (path.endsWith("/") ? "index.html" : ""));
            boolean found = Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : "Not Found".getBytes(StandardCharsets.ISO_8859_1);
            String type = found ? URLConnection.guessContentTypeFromName(file.toString()) : "text/plain";
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + (found ? "200 OK" : "404 Not Found") + "\r\nContent-Type: "
                    + (type == null ? "application/octet-stream" : type) + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
        } catch (IOException | RuntimeException e) {
            System.err.println("TorProxyStandIn: " + e);
        }
    }
}
