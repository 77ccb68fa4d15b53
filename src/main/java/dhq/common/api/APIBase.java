package dhq.common.api;

import dhq.common.util.ApplicationBase;

/**
 * Base of the server API requests (one class per call, StartRequest runs it): builds the request URLs
 * with or without the session and extra key/values, over APIBase_huconnection's transport.
 */
public abstract class APIBase<T> extends APIBase_huconnection<T> {
    /** "https://" or "http://" as the server is set up. */
    public String GetHttp() { /* STUB */ return null; }

    /** Full URL of the API path with the session id. */
    public String GetBaseUrlwithSession(String apiPath) { /* STUB */ return null; }

    /** Full URL of the API path; withAppend adds the common parameters after the session id. */
    public String GetBaseUrlwithSession(boolean withAppend, String apiPath) { /* STUB */ return null; }

    /** Full URL of the API path without a session. */
    public String GetBaseUrlwithNoSession(String apiPath) { /* STUB */ return null; }

    /** Adds a key/value to the request's parameters. */
    public void putKeyValue(String key, String value) { /* STUB */ }
}
