package dhq.base;

/** TODO-DOC base class of VideoPlayer (e.g. ) */
public class VideoPlayerBase {
}
