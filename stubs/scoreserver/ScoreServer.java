// Stand-in for the live-line score server, which can't be had here. It answers every request, also
// one sent to it as an HTTP proxy, with the current contents of a match JSON file, read again on
// each request; 500 when the file can't be read.
// Start: java stubs/scoreserver/ScoreServer.java MATCH_FILE [PORT]
package scoreserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ScoreServer {
    public static HttpServer start(String matchFile, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            int status = 200;
            try {
                body = Files.readAllBytes(Paths.get(matchFile));
            } catch (IOException e) {
                status = 500;
                body = e.toString().getBytes("UTF-8");
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        start(args[0], port);
        System.out.println("Score server on localhost:" + port + " serving " + args[0]);
    }
}
