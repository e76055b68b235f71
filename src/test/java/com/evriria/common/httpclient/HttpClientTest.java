package com.evriria.common.httpclient;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evriria.common.utils.HttpUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class HttpClientTest {

    static BasicRequest request(String url, Method method) {
        BasicRequest request = new BasicRequest();
        request.setUrl(url);
        request.setMethod(method);
        request.setSocketConnectTimeout(2000);
        request.setPacketReadTimeout(2000);
        request.setGlobalTimeout(5000);
        return request;
    }

    @Test
    void listenerGetsExactlyOneResponse() throws Exception {
        try (TestServer server = new TestServer()) {
            BasicRequest request = request(server.url("/file"), Method.GET);
            BasicResponse placeHolder = new BasicResponse();
            request.setResponsePlaceHolder(placeHolder);
            AtomicInteger calls = new AtomicInteger();
            CountDownLatch done = new CountDownLatch(1);
            new HttpClient(request).connect(response -> {
                assertSame(placeHolder, response);
                calls.incrementAndGet();
                done.countDown();
            });
            assertTrue(done.await(5, TimeUnit.SECONDS));
            Thread.sleep(300);
            assertEquals(1, calls.get());
            assertEquals(200, placeHolder.getCode());
            assertFalse(placeHolder.isError());
            assertEquals("file text", new String(placeHolder.getData()));
        }
    }

    @Test
    void executeRequestAwaitResponseReturnsTheAnswer() throws Exception {
        try (TestServer server = new TestServer()) {
            BasicRequest request = request(server.url("/file"), Method.POST);
            request.setData("a=1&b=2".getBytes());
            BasicResponse response = (BasicResponse) HttpUtils.executeRequestAwaitResponse(request);
            assertEquals(200, response.getCode());
            assertEquals("file text", new String(response.getData()));
            assertEquals(List.of("POST a=1&b=2"), server.received);
        }
    }

    @Test
    void errorAnswerIsRetriedWithBackoffThenFlagged() throws Exception {
        try (TestServer server = new TestServer()) {
            BasicRequest request = request(server.url("/missing"), Method.GET);
            request.setRetries(2);
            long start = System.currentTimeMillis();
            BasicResponse response = (BasicResponse) HttpUtils.executeRequestAwaitResponse(request);
            assertTrue(System.currentTimeMillis() - start >= 1000);
            assertEquals(2, server.requests.get());
            assertTrue(response.isError());
            assertEquals(404, response.getCode());
            assertEquals(List.of("yes"), response.getHeaders().get("X-test"));
            assertEquals("no such page", new String(response.getData()));
        }
    }

    @Test
    void malformedUrlStillReachesTheListener() {
        BasicRequest request = request("nope://127.0.0.1/file", Method.GET);
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> HttpUtils.executeRequestAwaitResponse(request)).isError());
    }

    @Test
    void watchdogEndsRequestAfterLargestTimeout() throws Exception {
        try (TestServer server = new TestServer()) {
            BasicRequest request = request(server.url("/slow"), Method.GET);
            request.setPacketReadTimeout(0);
            request.setGlobalTimeout(1500);
            long start = System.currentTimeMillis();
            Response response = HttpUtils.executeRequestAwaitResponse(request);
            long took = System.currentTimeMillis() - start;
            assertTrue(response.isError());
            assertTrue(took >= 2000 && took < 4000, "took " + took);
        }
    }

    @Test
    void gzippedPayloadArrivesIntact() throws Exception {
        try (TestServer server = new TestServer()) {
            BasicRequest request = request(server.url("/file"), Method.PUT);
            request.setData("zipped body".getBytes());
            request.shouldGzipPayload(true);
            request.setHeaders(Map.of("Content-Encoding", "gzip"));
            assertFalse(HttpUtils.executeRequestAwaitResponse(request).isError());
            assertEquals(List.of("PUT zipped body"), server.received);
        }
    }

    @Test
    void streamingRequestAndResponseCopyTheBodies() throws Exception {
        try (TestServer server = new TestServer()) {
            StreamingRequest request = new StreamingRequest();
            request.setUrl(server.url("/file"));
            request.setMethod(Method.POST);
            request.setSocketConnectTimeout(2000);
            request.setPacketReadTimeout(2000);
            request.setGlobalTimeout(5000);
            request.setBufferSize(4);
            request.setInputStream(new ByteArrayInputStream("streamed body".getBytes()));
            StreamingResponse response = new StreamingResponse();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            response.setInputStream(out);
            request.setResponsePlaceHolder(response);

            assertSame(response, HttpUtils.executeRequestAwaitResponse(request));
            assertEquals(200, response.getCode());
            assertArrayEquals("file text".getBytes(), out.toByteArray());
            assertEquals(List.of("POST streamed body"), server.received);
        }
    }
}
