/*
 * Turns the callback-based HttpClient into a blocking call that returns the response.
 */
package com.evriria.common.utils;

import com.evriria.common.httpclient.HttpClient;
import com.evriria.common.httpclient.Request;
import com.evriria.common.httpclient.Response;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class HttpUtils {
    public static Response executeRequestAwaitResponse(Request request) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Response> retVal = new AtomicReference<>();
        HttpClient client = new HttpClient(request);
        client.connect(
                response -> {
                    retVal.set(response);
                    done.countDown();
                }
        );
        // Waits with no timeout until the callback counts the latch down once. The latch also
        // makes the response set on the callback's thread visible to this thread.
        done.await();
        return retVal.get();
    }
}
