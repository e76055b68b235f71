package com.evriria.common.httpclient;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * Local server for the tests: /file answers 200, /slow answers nothing for 5 s, anything else 404 with
 * an error body. Every request is counted and its method and (gunzipped) body are recorded.
 */
class TestServer implements AutoCloseable {

    final HttpServer server;
    final List<String> received = new CopyOnWriteArrayList<>();
    final AtomicInteger requests = new AtomicInteger();

    TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            InputStream body = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(body);
            }
            received.add(exchange.getRequestMethod() + " " + new String(body.readAllBytes()));
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/slow")) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) { }
                exchange.close();
                return;
            }
            byte[] answer = (path.equals("/file") ? "file text" : "no such page").getBytes();
            exchange.getResponseHeaders().add("X-Test", "yes");
            exchange.sendResponseHeaders(path.equals("/file") ? 200 : 404, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
