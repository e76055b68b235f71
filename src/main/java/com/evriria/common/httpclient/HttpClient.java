package com.evriria.common.httpclient;

import com.evriria.common.utils.ExceptionUtils;
import com.evriria.common.utils.MathUtils;
import com.evriria.common.utils.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 1) can have as many retries as you want. 2) non-blocking: that is, if the
 * caller always passes some callback it will be asynchronous. 3) you can set 3
 * easy timeouts: socket connection, socket read, global timeout
 */
public class HttpClient {

    /**
     * The client is single-use: isDone and connection belong to one exchange.
     */
    public static Logger LOGGER = LoggerFactory.getLogger(HttpClient.class);

    private HttpURLConnection connection = null;
    private final AtomicBoolean isDone = new AtomicBoolean(false);
    private Request request;

    public HttpClient(Request request) {
        if (request.getUrl() == null || request.getUrl().equals("")) {
            throw new IllegalArgumentException("request did not have a url!");
        }
        this.request = request;
    }

    public void connect(HttpClientListener listener) {
        // The watchdog fires after the largest of the three timeouts, with the global one plus 1
        // ms; for example connect 2000, read 5000, global 3000 gives 5000 ms.
        long waitTime = MathUtils.max(new int[]{request.getSocketConnectTimeout(), request.getPacketReadTimeout(),
                request.getGlobalTimeout() + 1});

        // fire a timer that will close the connection in a bit if not done
        // by then.
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        scheduler.schedule(() -> {
            if (!isDone.get()) {
                // Only the latest connection is disconnected, since each retry replaces the field
                // in initConn.
                connection.disconnect();
            }
        }, waitTime, TimeUnit.MILLISECONDS);
        // shutdown still lets the pending disconnect run; shutdownNow after execute cancels it
        // once the request finishes.
        scheduler.shutdown();

        // fire off the request in the background.
        new Thread(() -> {
            execute(listener);
            scheduler.shutdownNow();
        }).start();
    }

    /**
     * The listener always gets a response, flagged as an error if no read succeeded.
     */
    private void execute(HttpClientListener listener) {
        Response response = request.getResponsePlaceHolder() == null ? new BasicResponse()
                : request.getResponsePlaceHolder();
        attemptRequestWithRetries(response);
        isDone.set(true);
        listener.onResponse(response);
    }

    private void initConn() throws Exception {
        URL url = new URL(request.getUrl());
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(request.getSocketConnectTimeout());
        connection.setReadTimeout(request.getPacketReadTimeout());
        connection.setRequestProperty("Content-Language", "en-US");
        connection.setRequestProperty("Accept-Charset", StandardCharsets.UTF_8.name());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Output is enabled even for GET, though a GET never opens the output stream here.
        connection.setDoOutput(true);
        connection.setRequestMethod(request.getMethod().getValue());
        for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            connection.addRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * if a connection is interrupted by reaching the timeout this will get
     * disconnected when the scheduled task above executes.
     */
    private void attemptRequestWithRetries(Response response) {
        boolean isWriteSuccess = false;
        boolean isReadSuccess = false;
        int currRetryCount = 0;
        int backoffBase = 0;
        OutputStream os = null;
        InputStream is = null;
        InputStream es = null;
        // The loop stops when a write or read succeeds or the retry count is used up. A retries
        // value of 0 or 1 still makes one attempt.
        do {
            try {
                // Streams left by a failed attempt are closed before a retry replaces them.
                ExceptionUtils.close(os, is);
                initConn();

                // The output stream must be obtained before connect so the payload can be written
                // in the body.
                if (!request.getMethod().equals(Method.GET)) {
                    os = connection.getOutputStream();
                }

                if (!request.getMethod().equals(Method.GET) && request.shouldGzipPayload()) {
                    os = new GZIPOutputStream(os);
                }

                connection.connect();

                // Once the payload is written the loop will not repeat, so a body is never sent
                // twice.
                if (!request.getMethod().equals(Method.GET) && !isWriteSuccess) {
                    writePayloadDataIfNeeded(os);
                    os.close();
                    isWriteSuccess = true;
                }

                // Code and headers come first, so an error answer carries them too.
                response.setHeaders(connection.getHeaderFields());
                response.setCode(connection.getResponseCode());
                is = connection.getInputStream();
                response.payloadStrategy().accept(is);
                response.setIsError(false);
                isReadSuccess = true;
            } catch (Exception ioe) {
                currRetryCount++;
                // No sleep after the last attempt or after a partly successful exchange, since no
                // further try follows.
                if (isWriteSuccess || isReadSuccess || currRetryCount >= request.getRetries()) {
                    LOGGER.error("could not process http attempt", ioe);
                } else {
                    LOGGER.error("could not process http attempt.  trying again in a bit.  this was attempt " + currRetryCount + " of " + request.getRetries(), ioe);

                    // backoff grows as the square of the attempt: 1, 4, 9 and at most 16 seconds
                    if (backoffBase < 4) {
                        backoffBase++;
                    }
                    ThreadUtils.sleep((long) Math.pow(backoffBase, 2) * 1000);
                }
            }
        } while (!isWriteSuccess && !isReadSuccess && currRetryCount < request.getRetries());

        // Error stream contents go through the same payload strategy, so callers read error bodies
        // the way they read normal ones.
        if (!isReadSuccess) {
            // pass whatever the server sent on the error stream to the response; there is no
            // connection when the url could not be parsed
            es = connection == null ? null : connection.getErrorStream();
            response.setIsError(true);
            try {
                response.payloadStrategy().accept(es);
            } catch (IOException ioe) {
                LOGGER.error("could not read from the connection error stream", ioe);
            }
        }
        ExceptionUtils.close(os, is, es);
    }

    private void writePayloadDataIfNeeded(OutputStream os) throws IOException {
        // A GET never reaches this method because its os stays null.
        if (request.getMethod() == Method.POST || request.getMethod() == Method.PUT || request.getMethod() == Method.DELETE) {
            request.payloadStrategy().accept(os);
        }
    }
}
