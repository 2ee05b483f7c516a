// Replacement for the catalogue's remote host, which the app can't reach here: serves a folder's
// files over HTTP on 127.0.0.1, with "{host}" in .json files pointing back at this server.
package catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CatalogueHost {

    private final File folder;
    private HttpServer server;
    private ExecutorService executor;

    public CatalogueHost(File folder) {
        this.folder = folder;
    }

    // Binds a free port on 127.0.0.1 and starts answering.
    public void start() throws IOException {
        server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // Several threads, since Glide fetches images in parallel.
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = resolve(exchange.getRequestURI().getPath());
        if (file == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String name = file.getName().toLowerCase();
        if (name.endsWith(".json")) {
            String host = "127.0.0.1:" + server.getAddress().getPort();
            String text = new String(body, StandardCharsets.UTF_8).replace("{host}", host);
            body = text.getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, contentType(name), body);
    }

    // The file under the folder that the path names, or null if it is missing or lies outside.
    private File resolve(String path) throws IOException {
        if (path == null) return null;
        String base = folder.getCanonicalPath();
        File file = new File(base, path).getCanonicalFile();
        if (!file.getPath().startsWith(base + File.separator) || !file.isFile()) return null;
        return file;
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
