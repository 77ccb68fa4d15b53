/*
 * Reuses VideoPlayerBase unchanged as this package's video player activity.
 */
package dhq.filemanagerforandroid;

import dhq.base.VideoPlayerBase;

public class VideoPlayer extends VideoPlayerBase {
}
