package testsupport;

import com.sun.net.httpserver.HttpServer;
import com.urlabsent.ConfigAbsent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The maker's server for a test, on this machine: it answers /ad_data with the ad data it is
 * given and keeps each request as "path body". The app is pointed at it through ConfigAbsent's
 * setting, which stays on it after close, so that late reports never go to the default address.
 */
public final class TestServer implements AutoCloseable {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public TestServer(final String adData) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            requests.add(exchange.getRequestURI().getPath() + " " + body.toString(StandardCharsets.UTF_8));
            byte[] answer = (exchange.getRequestURI().getPath().equals("/ad_data") ? adData : "ok").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.setProperty(ConfigAbsent.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** The first request to path, waiting for it up to five seconds while the main looper runs. */
    public String await(String path) throws Exception {
        return Looping.until(() -> {
            for (String request : requests) {
                if (request.startsWith(path + " ")) {
                    return request.substring(path.length() + 1);
                }
            }
            return null;
        });
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
