// Stand-in for the community portal's firebase/client.php: answers from a file of households, a line each
// (building,pass,email,password,casename,casetitle,caseaddress), and logs the building and token of each request.
package portal;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PortalServer {

    public static final List<String> log = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    public static void start(int port, String households) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(households));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/firebase/client.php", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                query.put(pair.split("=")[0], pair.substring(pair.indexOf('=') + 1));
            }
            String entry = "building=" + query.get("building") + " token=" + query.get("token");
            log.add(entry);
            System.out.println(entry);
            String answer = "X";
            for (String line : lines) {
                if (line.startsWith(query.get("building") + "," + query.get("pass") + ",")) {
                    answer = "O," + line.split(",", 3)[2];
                }
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
