package dhq.common.ui.gallerywidget;

import java.util.HashMap;

/** Image loading for the viewer pages: the running image load tasks by URL. */
public class UrlTouchImageView {
    /** Running image load tasks, by URL. */
    public static HashMap<String, Thread> taskCache = new HashMap<>();

    /** Stops and forgets the running load tasks. */
    public static synchronized void clearTaskCache() {
        for (Thread task : taskCache.values()) {
            if (task != null && task.isAlive()) {
                task.interrupt();
            }
        }
        taskCache.clear();
    }
}
