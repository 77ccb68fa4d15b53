package dhq.common.api;

import java.io.InputStream;
import java.util.Map;

/** TODO-DOC abstract base class of APIBase_huconnection (e.g. dhq/common/api/APIBase_huconnection.java:722) */
public class APIBaseProcesser {
    public Object mapResults; // ?Object?
    public boolean readBlockFinish;
    public void parseResponseIntoMaps_huc(InputStream inputStream) { /* STUB */ } // ?InputStream|GZIPInputStream
    public byte[] getBufferLevelII() { /* STUB */ return null; }
    public void parseResult(String s) { /* STUB */ }
    public Map<String,String> parseString(String s) { /* STUB */ return null; }
    public Map<String,String> urlSplit(String s) { /* STUB */ return null; }
    public void abort() { /* STUB */ } // ?OVERRIDE-MULTI
}
