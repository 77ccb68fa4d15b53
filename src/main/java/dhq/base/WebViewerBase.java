package dhq.base;

/** TODO-DOC base class of WebViewer (e.g. ) */
public class WebViewerBase {
}
