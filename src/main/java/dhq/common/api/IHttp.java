package dhq.common.api;

/** An HTTP request that can be aborted. */
public interface IHttp {
    void abort();
}
