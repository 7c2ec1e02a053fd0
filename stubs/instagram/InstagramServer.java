// Stand-in for Instagram's web server, so that the download service can be tried and tested on
// this machine. Serves the posts whose media lie in a folder, on 127.0.0.1 only.
// Run: java -cp target/classes instagram.InstagramServer <port> <folder>
package instagram;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * /p/<code>/ is the post's page: its og:video points at /media/<code>.mp4 when that file is in the
 * folder, else its og:image at /media/<code>.jpg. /media/<file> serves the folder's file with its
 * length. A post or file that isn't there gets 404.
 */
public class InstagramServer {

    /** Starts serving the folder; port 0 takes a free one. */
    public static HttpServer start(int port, File folder) throws IOException {
        // Plain HTTP on the loopback address, unlike Instagram, which serves over HTTPS.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String media = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/";
        server.createContext("/p/", exchange -> {
            String code = exchange.getRequestURI().getPath().split("/")[2];
            if (new File(folder, code + ".mp4").isFile()) {
                send(exchange, page("og:video", media + code + ".mp4"));
            } else if (new File(folder, code + ".jpg").isFile()) {
                send(exchange, page("og:image", media + code + ".jpg"));
            } else {
                send(exchange, null);
            }
        });
        server.createContext("/media/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            send(exchange, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
        });
        server.start();
        return server;
    }

    private static byte[] page(String property, String url) {
        return ("<html><head><meta property=\"" + property + "\" content=\"" + url + "\" /></head></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** Sends the body with its length, or 404 when there is none. */
    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serving " + args[1] + " on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
