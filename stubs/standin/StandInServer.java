// Stand-in for the backends the program calls, which cannot be had here: one local HTTP server (JDK HttpServer plus
// Gson) serving the loan app's API with its envelope and encryption, keeping all state in memory and computing each
// answer from the requests. Catalogue data (loan products, events, news, ads) comes from the JSON files in data/.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final int DEFAULT_PORT = 8700;

    private final HttpServer http;
    public final LoanApi loan;
    public final Esb esb = new Esb();
    public final Gfd gfd = new Gfd();
    public final CreditReport credit = new CreditReport();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        loan = new LoanApi("http://127.0.0.1:" + port);
        http.createContext("/api/", loan::handleApi);
        http.createContext("/h5/", loan::handlePage);
        http.createContext("/static/", this::handleStatic);
        http.createContext("/esb/", esb::handle);
        http.createContext("/gfd/apiv2/", gfd::handleApi);
        http.createContext("/gfd/h5v2/", gfd::handlePage);
        http.createContext("/SDKInterface/", credit::handleSdk);
        http.createContext("/pcr-ref/", credit::handleService);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** uploaded photos, and the images shipped in data/ */
    private void handleStatic(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/static/".length());
        byte[] upload = loan.uploads.get(name);
        if (upload != null) {
            send(exchange, 200, "image/jpeg", upload);
            return;
        }
        InputStream in = name.contains("..") ? null : StandInServer.class.getResourceAsStream("data/" + name);
        if (in == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(exchange, 200, type, readAll(in));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static String readResource(String name) {
        try {
            return new String(readAll(StandInServer.class.getResourceAsStream("data/" + name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }
}
