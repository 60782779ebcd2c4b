package cn.com.quarelor.ldbook.util;

import java.util.LinkedList;

/**
 * Limits how fast messages are sent: at most MAX_COUNT sends within PERIOD milliseconds.
 */
public class MessageFrequence {
    private static final int MAX_COUNT = 5;
    private static final long PERIOD = 3000;
    private static final MessageFrequence INSTANCE = new MessageFrequence();
    private final LinkedList<Long> clicks = new LinkedList<Long>();

    public static MessageFrequence getInstance() {
        return INSTANCE;
    }

    /** Counts a send at time; false when it is one too many for the period. */
    public synchronized boolean btnClick(long time) {
        while (!clicks.isEmpty() && time - clicks.getFirst() >= PERIOD) {
            clicks.removeFirst();
        }
        clicks.addLast(time);
        return clicks.size() <= MAX_COUNT;
    }

    public synchronized void clearQueue() {
        clicks.clear();
    }
}
