/*
 * Stand-in for the hastebin paste service, which no registry serves: a paste server on this machine.
 * POST /documents stores the body under a new key and answers {"key":"..."}; GET /KEY and GET /raw/KEY
 * answer the stored text, 404 for an unknown key. Pastes live in memory until it stops.
 * Started as: java -cp BungeeCord.jar hastebin.HastebinServer PORT
 */
package hastebin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class HastebinServer {

    private final Map<String, String> pastes = new ConcurrentHashMap<>();
    private final AtomicInteger count = new AtomicInteger();
    private final HttpServer server;

    public HastebinServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The port it listens on, on the loopback address. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        HastebinServer server = new HastebinServer(Integer.parseInt(args[0]));
        System.out.println("Paste server on http://127.0.0.1:" + server.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("POST") && path.equals("/documents")) {
            String key = "paste" + count.incrementAndGet();
            pastes.put(key, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(exchange, 200, "{\"key\":\"" + key + "\"}");
        } else if (exchange.getRequestMethod().equals("GET") && pastes.containsKey(path.replaceFirst("^/(raw/)?", ""))) {
            answer(exchange, 200, pastes.get(path.replaceFirst("^/(raw/)?", "")));
        } else {
            answer(exchange, 404, "Not found");
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
