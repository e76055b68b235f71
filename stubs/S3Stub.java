// Stand-in for Amazon S3, for the real AWS SDK; not the real service.
// Run: java stubs/S3Stub.java PORT DIR
// The SDK reaches it as its HTTPS proxy: start the JVM with -Dhttps.proxyHost=127.0.0.1
// -Dhttps.proxyPort=PORT -Dcom.amazonaws.sdk.disableCertChecking=true. It answers CONNECT, speaks TLS
// with a self-signed certificate made at start with keytool, and serves what putObject sends: HEAD on a
// bucket, and PUT, which stores the body as DIR/BUCKET/KEY (the bucket from the Host name).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class S3Stub {

    public static void main(String[] args) throws Exception {
        Path dir = Files.createDirectories(Path.of(args[1]));
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        https.createContext("/", exchange -> serve(exchange, dir));
        https.start();

        ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("S3Stub listening on 127.0.0.1:" + args[0] + ", storing in " + dir);
        while (true) {
            Socket client = proxy.accept();
            new Thread(() -> tunnel(client, https.getAddress().getPort())).start();
        }
    }

    private static SSLContext selfSignedContext() throws Exception {
        Path keystore = Files.createTempDirectory("s3stub").resolve("keystore.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "s3stub", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=s3.amazonaws.com",
                "-keystore", keystore.toString(), "-storetype", "PKCS12", "-storepass", "s3stub")
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore.toFile())) {
            store.load(in, "s3stub".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "s3stub".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Answers the proxy's CONNECT and then copies bytes both ways between the client and the TLS server.
     */
    private static void tunnel(Socket client, int httpsPort) {
        try (client; Socket server = new Socket("127.0.0.1", httpsPort)) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            Thread back = new Thread(() -> copy(server, client));
            back.start();
            copy(client, server);
            back.join();
        }
        catch (IOException | InterruptedException e) {
            System.out.println("tunnel closed: " + e);
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        }
        catch (IOException e) {
            // the other side closed
        }
    }

    private static void serve(HttpExchange exchange, Path dir) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        // The bucket comes only from the Host name; real S3 also accepts path-style requests that
        // name the bucket in the path.
        String bucket = host.substring(0, host.indexOf(".s3"));
        String key = exchange.getRequestURI().getPath().substring(1);
        // The request signature in Authorization is never checked, whereas real S3 refuses a bad
        // one with 403.
        byte[] body = exchange.getRequestBody().readAllBytes();
        System.out.println(String.format("%s bucket=%s key=%s bytes=%d", exchange.getRequestMethod(), bucket, key, body.length));
        // Every response names us-east-1 as the bucket's region; real S3 gives the region the
        // bucket was created in.
        exchange.getResponseHeaders().add("x-amz-bucket-region", "us-east-1");
        // Only PUT stores anything, and any other method gets an empty 200, whereas real S3
        // answers GET with the object and a bucket that does not exist with 404.
        if (exchange.getRequestMethod().equals("PUT")) {
            Path file = dir.resolve(bucket).resolve(key).normalize();
            Files.createDirectories(file.getParent());
            Files.write(file, body);
            try {
                String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(body));
                exchange.getResponseHeaders().add("ETag", "\"" + md5 + "\"");
            }
            catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}
