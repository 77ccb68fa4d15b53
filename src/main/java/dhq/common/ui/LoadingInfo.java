package dhq.common.ui;

/** TODO-DOC class (e.g. ) */
public class LoadingInfo {
}
