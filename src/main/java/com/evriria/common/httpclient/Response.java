package com.evriria.common.httpclient;

import com.evriria.common.fp.IOConsumer;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * One instance receives both success and error results; isError tells them apart.
 */
public interface Response {

    int getCode();

    void setCode(int code);

    Map<String, List<String>> getHeaders();

    void setHeaders(Map<String, List<String>> headers);

    void setIsError(boolean isError);

    /**
     * Gets the normal input stream on success, and the error stream, which may be null, after
     * failure.
     */
    boolean isError();

    /**
     * In general, be responsible in the way you read the streams.
     * Callers should deal with data chunk by chunk instead of
     * pulling the entire stream into memory.  The callback
     * can read what it wants/needs.  Afterwards,
     * this will close all the streams.  In case of circumstances
     * where the caller wants to make an early decision and early exit
     * closing the inputstream is supported in which case the rest
     * of the streams will still be closed upon returning from the callback.
     */
    IOConsumer<InputStream> payloadStrategy();

}
