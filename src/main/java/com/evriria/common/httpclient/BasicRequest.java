package com.evriria.common.httpclient;

import com.evriria.common.fp.IOConsumer;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Request whose body is a byte array held in memory; no data sends an empty body.
 */
public class BasicRequest implements Request {

    private String url;
    private Method method;
    private int socketConnectTimeout;
    private int packetReadTimeout;
    private int globalTimeout;
    private int retries;
    private Map<String, String> headers = new HashMap<>();
    private Response responsePlaceHolder;
    private boolean shouldGzip;
    private byte[] data;

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Method getMethod() {
        return method;
    }

    @Override
    public void setMethod(Method method) {
        this.method = method;
    }

    @Override
    public int getSocketConnectTimeout() {
        return socketConnectTimeout;
    }

    @Override
    public void setSocketConnectTimeout(int socketConnectTimeout) {
        this.socketConnectTimeout = socketConnectTimeout;
    }

    @Override
    public int getPacketReadTimeout() {
        return packetReadTimeout;
    }

    @Override
    public void setPacketReadTimeout(int packetReadTimeout) {
        this.packetReadTimeout = packetReadTimeout;
    }

    @Override
    public int getGlobalTimeout() {
        return globalTimeout;
    }

    @Override
    public void setGlobalTimeout(int globalTimeout) {
        this.globalTimeout = globalTimeout;
    }

    @Override
    public int getRetries() {
        return retries;
    }

    @Override
    public void setRetries(int retries) {
        this.retries = retries;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public IOConsumer<OutputStream> payloadStrategy() {
        return os -> {
            if (data != null) {
                os.write(data);
            }
        };
    }

    @Override
    public Response getResponsePlaceHolder() {
        return responsePlaceHolder;
    }

    @Override
    public void setResponsePlaceHolder(Response response) {
        this.responsePlaceHolder = response;
    }

    @Override
    public void shouldGzipPayload(boolean shouldGzip) {
        this.shouldGzip = shouldGzip;
    }

    @Override
    public boolean shouldGzipPayload() {
        return shouldGzip;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

}
