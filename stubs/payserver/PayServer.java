// Stand-in for the pay server behind HttpUtil.CHECK_URL and HttpUtil.PAY_URL, which can't be
// reached here: a small HTTP server on loopback, on a free port. Both paths answer with the code
// it holds for the IMEI, an empty body when it holds none. It starts holding none; only a test's
// own call to setCode gives it one.
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayServer implements HttpHandler {
    public static final String CHECK_PATH = "/Home/Index/getCodeByImei/";
    public static final String PAY_PATH = "/Home/Index/getCode";
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final HttpServer server;

    public PayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** http://127.0.0.1:port, without a path. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setCode(String imei, String code) {
        if (code == null) {
            codes.remove(imei);
        } else {
            codes.put(imei, code);
        }
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String imei = null;
        if (path.startsWith(CHECK_PATH)) {
            imei = path.substring(CHECK_PATH.length());
        } else if (path.equals(PAY_PATH) && query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("imei=")) {
                    imei = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
        }
        if (imei == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String code = codes.get(imei);
        byte[] body = (code == null ? "" : code).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
