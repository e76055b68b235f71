package com.evriria.common.httpclient;

public enum Method {

    GET, POST, PUT, DELETE;

    /**
     * The name handed to HttpURLConnection.setRequestMethod.
     */
    public String getValue() {
        return name();
    }

    /**
     * Ignores case; an unknown or null name throws.
     */
    public static Method fromString(String value) {
        return valueOf(value.toUpperCase());
    }
}
