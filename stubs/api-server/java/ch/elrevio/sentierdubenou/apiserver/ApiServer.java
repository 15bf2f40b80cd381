// Stands in for the trail's web API and media hosts, which can't be had here: serves the JSON
// bodies and media files of a data folder by request path (requests come through the JVM's
// http.proxyHost/http.proxyPort setting, so the request line holds the absolute URI).
package ch.elrevio.sentierdubenou.apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ApiServer
{
    public static final Path DEFAULT_DATA = Paths.get("stubs/api-server/data");

    private final Path data;
    private final HttpServer server;

    /**
     * Starts serving dataFolder on 127.0.0.1:port; port 0 takes a free port, see port().
     */
    public ApiServer(Path dataFolder, int port) throws IOException
    {
        data = dataFolder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public ApiServer(Path dataFolder) throws IOException
    {
        this(dataFolder, 0);
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Map<String, String> query = new HashMap<>();
        for (String pair : (uri.getQuery() == null ? "" : uri.getQuery()).split("&"))
            query.put(pair.split("=", 2)[0], pair.substring(pair.indexOf('=') + 1));
        boolean json = "true".equals(query.get("json"));

        Path root = null;
        String name = null;
        String type = "application/json; charset=utf-8";
        if (json && path.startsWith("/api/api/parameter/"))
        {
            root = data.resolve("parameter");
            name = path.substring("/api/api/parameter/".length()) + ".json";
        }
        else if (json && path.equals("/api/api/values"))
        {
            root = data;
            name = "de".equals(query.get("lang")) ? "values-de.json" : "values-fr.json";
        }
        else if (path.startsWith("/data/"))
        {
            root = data.resolve("media");
            name = path.substring(1);
            type = "application/octet-stream";
        }

        Path file = root == null ? null : root.resolve(name).normalize();
        if (exchange.getRequestMethod().equals("GET") && file != null && file.startsWith(root)
                && Files.isRegularFile(file))
        {
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        }
        else
        {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /**
     * Arguments: [port (default 8080) [data folder (default stubs/api-server/data)]].
     */
    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataFolder = args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA;
        ApiServer apiServer = new ApiServer(dataFolder, port);
        System.out.println("API stand-in on 127.0.0.1:" + apiServer.port() + " serving " + apiServer.data);
    }
}
