/*
 * HttpClient calls this on its background thread after all attempts end.
 */
package com.evriria.common.httpclient;

public interface HttpClientListener {

    void onResponse(Response response);

}
