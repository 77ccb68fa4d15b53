package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;

/** Gets the details of a cloud file by path. */
public class APIFileDetail extends APIBase<ObjItem> {
    private final String path;

    public APIFileDetail(String path) {
        this.path = path;
    }

    @Override
    public FuncResult<ObjItem> StartRequest() { /* STUB */ return null; }
}
