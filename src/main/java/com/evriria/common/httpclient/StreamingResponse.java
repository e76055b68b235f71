/*
 * A Response that keeps the status, headers and error flag in an inner BasicResponse. Instead of
 * buffering the body or error stream, it copies it straight into an OutputStream the caller
 * supplies.
 */
package com.evriria.common.httpclient;

import com.evriria.common.fp.IOConsumer;
import com.evriria.common.utils.IOConstants;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class StreamingResponse implements Response {

    private final BasicResponse basicResponse = new BasicResponse();

    /**
     * Must be set through setInputStream before HttpClient reads a non-null stream. It is written
     * to but never flushed or closed here, so the caller owns it.
     */
    private OutputStream outputStream;

    @Override
    public int getCode() {
        return basicResponse.getCode();
    }

    @Override
    public void setCode(int code) {
        basicResponse.setCode(code);
    }

    @Override
    public Map<String, List<String>> getHeaders() {
        return basicResponse.getHeaders();
    }

    @Override
    public void setHeaders(Map<String, List<String>> headers) {
        basicResponse.setHeaders(headers);
    }

    @Override
    public boolean isError() {
        return basicResponse.isError();
    }

    @Override
    public void setIsError(boolean isError) {
        basicResponse.setIsError(isError);
    }

    @Override
    public IOConsumer<InputStream> payloadStrategy() {
        // Copies in chunks of IOConstants.MiB bytes until read returns -1, and a null stream
        // writes nothing. Bytes already written stay in the output if a later read throws.
        return is -> {
            if (is != null) {
                byte[] buffer = new byte[(int) IOConstants.MiB];
                int actualBytesRead;
                while ((actualBytesRead = is.read(buffer)) > -1) {
                    outputStream.write(buffer, 0, actualBytesRead);
                }
            }
        };
    }

    public OutputStream getOutputStreamStream() {
        return outputStream;
    }

    /**
     * Stores the destination OutputStream that payloadStrategy writes into.
     */
    public void setInputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }
}
