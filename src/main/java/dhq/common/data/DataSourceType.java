package dhq.common.data;

/** TODO-DOC enum (or constants holder) — constants: CloudStorage, LocalStorage (e.g. dhq/adapter/Adapter_View_Detail.java:94) */
public enum DataSourceType {
    CloudStorage, LocalStorage
    ;
}
