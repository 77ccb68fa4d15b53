package dhq.base;

/** TODO-DOC base class of WatchTutorialByWebview (e.g. ) */
public class WatchTutorialByWebviewBase {
}
