// Stand-in for the promo ad server (PromoAdManager's getjson.php), an ad service that can't be had
// here: it answers GET /other/getjson.php on 127.0.0.1 with the ad JSON from the file it is given.
// Start: java stubs/promo/PromoAdServer.java stubs/promo/ad.json 8080
package promo;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class PromoAdServer {
    public static HttpServer start(Path adFile, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/other/getjson.php", exchange -> {
            byte[] body = Files.readAllBytes(adFile);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("Promo ad server: http://127.0.0.1:" + server.getAddress().getPort() + "/other/getjson.php");
    }
}
