/*
 * Holds a reply fully in memory. HttpClient sets the code, headers and error flag through the
 * setters, then passes the body or error stream to payloadStrategy, which copies all of it into
 * data.
 */
package com.evriria.common.httpclient;

import com.evriria.common.fp.IOConsumer;
import com.evriria.common.utils.IOConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class BasicResponse implements Response {

    private int code;
    private Map<String, List<String>> headers;
    private byte[] data;
    /**
     * HttpClient sets this to true when no attempt read the body through.
     */
    private boolean isError;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    @Override
    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    @Override
    public void setIsError(boolean isError) {
        this.isError = isError;
    }

    @Override
    public boolean isError() {
        return isError;
    }

    @Override
    public IOConsumer<InputStream> payloadStrategy() {
        // Reads into a buffer of IOConstants.MiB bytes until read returns -1. It replaces data
        // only after the whole stream is copied. A null stream leaves data unchanged, and so does
        // an IOException in the middle of a read, which passes to the caller.
        return is -> {
            if (is != null) {

                try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                    byte[] buffer = new byte[(int) IOConstants.MiB];
                    int actualBytesRead;
                    while ((actualBytesRead = is.read(buffer)) > -1) {
                        os.write(buffer, 0, actualBytesRead);
                    }
                    data = os.toByteArray();
                }
            }
        };
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

}
