package dhq.filemanagerforandroid;

import dhq.base.VideoPlayerBase;

/**
 * The in-app video player started by name ("PlayActivity") with the extras "url" (a local path or a
 * stream URL) and "name"; all behaviour comes from VideoPlayerBase.
 */
public class PlayActivity extends VideoPlayerBase {
}
