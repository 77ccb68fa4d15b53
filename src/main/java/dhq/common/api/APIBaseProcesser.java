package dhq.common.api;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the HTTP request classes: the server's reply is parsed into mapResults (RETURN_xxx keys), plus
 * URL/query-string helpers and the upload buffer.
 */
public abstract class APIBaseProcesser {
    /** The parsed reply: RETURN_STATUS, RETURN_STATUSDESCR, RETURN_OBJNAME0, ... */
    protected Map<String, String> mapResults = new HashMap<>();

    /** Parses a reply body into mapResults. */
    protected void parseResponseIntoMaps_huc(InputStream in) { /* STUB */ }

    /** Parses a reply text (JSON) into mapResults. */
    protected void parseResult(String text) { /* STUB */ }

    /** The query parameters of a URL (name to value). */
    protected Map<String, String> urlSplit(String url) { /* STUB */ return null; }

    /** Parses "a=1&b=2" into a map. */
    protected Map<String, String> parseString(String query) { /* STUB */ return null; }

    /** The buffer for one upload block, sized for the connection speed. */
    protected byte[] getBufferLevelII() { /* STUB */ return null; }
}
