package dhq.common.api;

import java.io.OutputStream;

/** TODO-DOC interface or abstract class (anonymous subclasses) (e.g. dhq/common/api/APIBase_huconnection.java:851) */
public interface ContentProduce {
    boolean getReadBlockFinish();
    void writeTo(OutputStream outputStream);
}
