package dhq.common.api;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import dhq.common.util.xlog.XLog;

/**
 * Base of the HTTP request classes: the server's reply is parsed into mapResults (RETURN_xxx keys), plus
 * URL/query-string helpers and the upload buffer.
 */
public abstract class APIBaseProcesser {
    /** The parsed reply: RETURN_STATUS, RETURN_STATUSDESCR, RETURN_OBJNAME0, ... */
    protected Map<String, String> mapResults = new HashMap<>();

    /** Parses a reply body into mapResults. */
    protected void parseResponseIntoMaps_huc(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            XLog.logINFOToFile("APIBaseProcesser", "read reply: " + e.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        parseResult(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    /**
     * Parses a reply text (one flat JSON object) into mapResults, replacing what an earlier reply left.
     * Text before the first '{' and after the object is ignored (a download buffer may carry zeros).
     */
    protected void parseResult(String text) {
        mapResults.clear();
        if (text == null) return;
        int start = text.indexOf('{');
        if (start < 0) return;
        try {
            Object value = new JSONTokener(text.substring(start)).nextValue();
            if (!(value instanceof JSONObject)) return;
            JSONObject json = (JSONObject) value;
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object v = json.opt(key);
                mapResults.put(key, v == null || v == JSONObject.NULL ? "" : String.valueOf(v));
            }
        } catch (Exception e) {
            XLog.logINFOToFile("APIBaseProcesser", "parse reply: " + e.getMessage());
        }
    }

    /** The query parameters of a URL (name to raw value; the first of a repeated name). */
    protected Map<String, String> urlSplit(String url) {
        if (url == null) return new HashMap<>();
        int q = url.indexOf('?');
        return parseString(q < 0 ? "" : url.substring(q + 1));
    }

    /** Parses "a=1&b=2" (or the query of a whole URL) into a map; the first of a repeated name wins. */
    protected Map<String, String> parseString(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null) return map;
        int q = query.indexOf('?');
        if (q >= 0) query = query.substring(q + 1);
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (!map.containsKey(key)) map.put(key, eq < 0 ? "" : pair.substring(eq + 1));
        }
        return map;
    }

    /** The buffer for one upload block, sized for the connection speed (APIUpload.uploadSpeedRateFlag, KB/s). */
    protected byte[] getBufferLevelII() {
        int kb;
        if (APIUpload.uploadSpeedRateFlag <= 300) {
            kb = 32;
        } else if (APIUpload.uploadSpeedRateFlag <= 600) {
            kb = 64;
        } else {
            kb = 128;
        }
        return new byte[1024 * kb];
    }
}
