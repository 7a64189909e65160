/*
 * Stand-in for the two rate servers that the app reads, the ECB's and the NBS's, which no machine
 * here can reach. It works as an HTTP proxy: a GET for http://host/path answers with the file
 * stubs/host/path, anything else with 404. Java's http.proxyHost and http.proxyPort point the
 * app's own URLs at it.
 *
 * As its own process, from the project folder: java stubs/RateServer.java [port, default 8080]
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class RateServer {

    static HttpServer server;

    public static HttpServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            File file = new File("stubs", uri.getHost() + uri.getPath());
            byte[] body = exchange.getRequestMethod().equals("GET") && file.isFile()
                    ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null)
                exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return http;
    }

    /** Starts the stand-in once, on a free port, and points Java's HTTP proxy at it. */
    public static void proxy() throws IOException {
        if (server == null)
            server = start(0);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getAddress().getPort();
        System.out.println("Rate servers' stand-in: http.proxyHost=localhost http.proxyPort=" + port);
    }
}
