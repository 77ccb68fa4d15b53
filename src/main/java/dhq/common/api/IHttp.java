package dhq.common.api;

/** TODO-DOC interface (implemented by APIBase_huconnection) (e.g. by APIBase_huconnection — dhq/common/api/APIBase_huconnection.java:1025 (class also has other missing supertypes: APIBaseProcesser) */
public interface IHttp {
    void abort(); // ?OVERRIDE-MULTI
}
