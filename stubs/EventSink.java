// Stand-in for the HTTP endpoint that receives log files; not the real service.
// Run: java stubs/EventSink.java PORT DIR
// Each POST, PUT or DELETE body is stored as a new file in DIR (gunzipped when
// Content-Encoding is gzip); a GET lists the names of the files stored so far.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

public class EventSink {

    public static void main(String[] args) throws Exception {
        Path dir = Files.createDirectories(Path.of(args[1]));
        AtomicInteger count = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String answer;
            int received = 0;
            if (exchange.getRequestMethod().equals("GET")) {
                try (Stream<Path> files = Files.list(dir)) {
                    answer = files.map(f -> f.getFileName() + "\n").sorted().collect(Collectors.joining());
                }
            }
            else {
                InputStream body = exchange.getRequestBody();
                if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    body = new GZIPInputStream(body);
                }
                byte[] data = body.readAllBytes();
                received = data.length;
                Path file = dir.resolve(String.format("%d_%05d.body", System.currentTimeMillis(), count.incrementAndGet()));
                Files.write(file, data);
                answer = "stored " + file.getFileName() + "\n";
            }
            log(exchange, received);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("EventSink listening on 127.0.0.1:" + args[0] + ", storing in " + dir);
    }

    private static void log(HttpExchange exchange, int bytes) {
        System.out.println(String.format("%s %s Authorization=%s Content-Type=%s bytes=%d",
                exchange.getRequestMethod(), exchange.getRequestURI(),
                exchange.getRequestHeaders().getFirst("Authorization"),
                exchange.getRequestHeaders().getFirst("Content-Type"), bytes));
    }
}
