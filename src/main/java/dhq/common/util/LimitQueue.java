package dhq.common.util;

import java.util.LinkedList;

/** A FIFO queue that keeps at most limit elements: offering to a full queue drops the oldest. */
public class LimitQueue<T> {
    private final int limit;
    private final LinkedList<T> queue = new LinkedList<>();

    public LimitQueue(int limit) {
        this.limit = limit;
    }

    public void offer(T e) {
        if (queue.size() >= limit) {
            queue.poll();
        }
        queue.offer(e);
    }

    /** Takes the oldest element, or null when empty. */
    public T poll() {
        return queue.poll();
    }
}
