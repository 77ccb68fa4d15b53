package dhq.common.data;

/** Where an item lives: the cloud drive or the device storage. */
public enum DataSourceType {
    CloudStorage, LocalStorage
}
