package cn.com.quarelor.word.tools;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A lock that spins instead of parking. The owning thread may take it again; it is free once
 * unlock has been called as often as lock.
 */
public class SpinLock {

    private final AtomicReference<Thread> owner = new AtomicReference<Thread>();
    private int count;

    public void lock() {
        Thread current = Thread.currentThread();
        if (owner.get() == current) {
            count++;
            return;
        }
        while (!owner.compareAndSet(null, current)) {
            Thread.yield();
        }
        count = 1;
    }

    public void unlock() {
        Thread current = Thread.currentThread();
        if (owner.get() != current) {
            return;
        }
        if (--count <= 0) {
            count = 0;
            owner.set(null);
        }
    }

    /** Frees the lock whoever holds it. */
    public void clear() {
        count = 0;
        owner.set(null);
    }
}
