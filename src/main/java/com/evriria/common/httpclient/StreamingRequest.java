/*
 * A Request that keeps every setting in an inner BasicRequest but streams its body from an
 * InputStream the caller supplies. For POST, PUT and DELETE, HttpClient calls payloadStrategy once
 * the connection is open. The strategy copies the input to the connection's output stream in
 * chunks of up to bufferSize bytes.
 */
package com.evriria.common.httpclient;

import com.evriria.common.fp.IOConsumer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamingRequest implements Request {

    public static Logger LOGGER = LoggerFactory.getLogger(StreamingRequest.class);

    /**
     * Holds all Request properties. Its payload is not used, because only the payloadStrategy
     * below writes the body.
     */
    private final BasicRequest basicRequest = new BasicRequest();

    private InputStream inputStream;
    /**
     * Must be positive. A zero-length buffer makes each read return 0, so the copy loop would not
     * reach -1. A negative size throws NegativeArraySizeException when the buffer is allocated.
     */
    private int bufferSize;

    @Override
    public String getUrl() {
        return basicRequest.getUrl();
    }

    @Override
    public void setUrl(String url) {
        basicRequest.setUrl(url);
    }

    @Override
    public Method getMethod() {
        return basicRequest.getMethod();
    }

    @Override
    public void setMethod(Method method) {
        basicRequest.setMethod(method);
    }

    @Override
    public int getSocketConnectTimeout() {
        return basicRequest.getSocketConnectTimeout();
    }

    @Override
    public void setSocketConnectTimeout(int socketConnectTimeout) {
        basicRequest.setSocketConnectTimeout(socketConnectTimeout);
    }

    @Override
    public int getPacketReadTimeout() {
        return basicRequest.getPacketReadTimeout();
    }

    @Override
    public void setPacketReadTimeout(int packetReadTimeout) {
        basicRequest.setPacketReadTimeout(packetReadTimeout);
    }

    @Override
    public int getGlobalTimeout() {
        return basicRequest.getGlobalTimeout();
    }

    @Override
    public void setGlobalTimeout(int globalTimeout) {
        basicRequest.setGlobalTimeout(globalTimeout);
    }

    @Override
    public int getRetries() {
        return basicRequest.getRetries();
    }

    @Override
    public void setRetries(int retries) {
        basicRequest.setRetries(retries);
    }

    @Override
    public Map<String, String> getHeaders() {
        return basicRequest.getHeaders();
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        basicRequest.setHeaders(headers);
    }

    @Override
    public IOConsumer<OutputStream> payloadStrategy() {
        return os -> {
            // A null inputStream writes nothing and sends an empty body. The input is read to its
            // end but is not closed here. HttpClient closes the output stream after this returns.
            if (inputStream != null) {
                byte[] buffer = new byte[bufferSize];
                int actualBytesRead;
                // read returns -1 only at end of stream, and a short read writes only the bytes it
                // got. For example, 2500 bytes with bufferSize 1024 go out as 1024, 1024 and 452.
                while ((actualBytesRead = inputStream.read(buffer)) > -1) {
                    os.write(buffer, 0, actualBytesRead);
                }
            }
        };
    }

    @Override
    public Response getResponsePlaceHolder() {
        return basicRequest.getResponsePlaceHolder();
    }

    @Override
    public void setResponsePlaceHolder(Response response) {
        basicRequest.setResponsePlaceHolder(response);
    }

    @Override
    public void shouldGzipPayload(boolean shouldGzip) {
        basicRequest.shouldGzipPayload(shouldGzip);
    }

    @Override
    public boolean shouldGzipPayload() {
        return basicRequest.shouldGzipPayload();
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Returns the int field widened to long.
     */
    public long getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

}
