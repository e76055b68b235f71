package com.evriria.common.httpclient;

import com.evriria.common.fp.IOConsumer;

import java.io.OutputStream;
import java.util.Map;

public interface Request {

    String getUrl();

    void setUrl(String url);

    Method getMethod();

    void setMethod(Method method);

    int getSocketConnectTimeout();

    void setSocketConnectTimeout(int socketConnectTimeout);

    int getPacketReadTimeout();

    void setPacketReadTimeout(int packetReadTimeout);

    int getGlobalTimeout();

    void setGlobalTimeout(int globalTimeout);

    int getRetries();

    void setRetries(int retries);

    /**
     * Each entry is added as a request header, so this must not return null.
     */
    Map<String, String> getHeaders();

    void setHeaders(Map<String, String> headers);

    /**
     * Write the payload to the supplied stream.
     *
     * Used for POST/PUT/DELETE but ignored for GET.
     * This is used instead of a byte[] to give the caller
     * flexibility: the payload can be streamed or written
     * in one shot.
     *
     * The OutputStream is managed and closed by the HttpClient.
     *
     * This is done as a callback because it provides the
     * OutputStream once the connection is open and ready
     * to accept data.
     */
    IOConsumer<OutputStream> payloadStrategy();

    /**
     * When null, the client creates a BasicResponse itself.
     */
    Response getResponsePlaceHolder();

    void setResponsePlaceHolder(Response response);

    /**
     * Compression applies only to non-GET bodies; the client wraps the output stream in GZIP
     * before the payload is written.
     */
    void shouldGzipPayload(boolean shouldGzip);

    boolean shouldGzipPayload();

}
