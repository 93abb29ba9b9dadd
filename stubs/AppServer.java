// Stands in for the app's backend, which cannot be had: an HTTP server answering app_data, login and
// songs from a properties data file, read at each request.
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Properties;

public class AppServer {

    public static HttpServer start(int port, String dataFile) throws IOException {
        var server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            Properties data = new Properties(), params = new Properties();
            try (var in = new FileReader(dataFile, UTF_8)) {
                data.load(in);
            }
            String query = exchange.getRequestMethod().equals("POST")
                    ? new String(exchange.getRequestBody().readAllBytes(), UTF_8) : exchange.getRequestURI().getRawQuery();
            for (String pair : String.valueOf(query).split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], URLDecoder.decode(kv[kv.length - 1], UTF_8));
            }
            String notice = data.getProperty("notice", ""), body = switch (exchange.getRequestURI().getPath()) {
                case "/app_data" -> !data.getProperty("package").equals(params.get("package")) ? json("-1", "msg", "This app is not registered")
                        : !notice.isEmpty() ? json("-2", "msg", notice)
                        : json("1", "update_enabled", data.getProperty("update_enabled"), "latest_version_code",
                        data.getProperty("latest_version_code"), "update_message", data.getProperty("update_message"));
                case "/login" -> params.containsKey("password") && params.get("password").equals(data.getProperty("user." + params.get("email")))
                        ? json("1") : json("0", "msg", "Wrong email or password");
                default -> data.getProperty("songs");
            };
            byte[] bytes = body.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String json(String resultCode, String... pairs) {
        var json = new StringBuilder("{\"result_code\":\"" + resultCode + "\"");
        for (int i = 0; i < pairs.length; i += 2)
            json.append(",\"").append(pairs[i]).append("\":\"").append(pairs[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        return json + "}";
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }
}
