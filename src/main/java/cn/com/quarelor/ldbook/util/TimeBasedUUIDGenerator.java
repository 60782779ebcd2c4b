package cn.com.quarelor.ldbook.util;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Version 1 (time-based) UUIDs, used as message ids: the time in 100 ns steps since 1582-10-15, a
 * clock sequence and a random node, as text. Ids made in the same 100 ns step still differ.
 */
public class TimeBasedUUIDGenerator {
    private static final long GREGORIAN_OFFSET = 0x01B21DD213814000L;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long NODE = (RANDOM.nextLong() & 0xFFFFFFFFFFFFL) | 0x010000000000L;
    private static final long CLOCK_SEQ = RANDOM.nextInt(0x4000);
    private static long lastTime;

    public static synchronized String generateId() {
        long time = System.currentTimeMillis() * 10000 + GREGORIAN_OFFSET;
        if (time <= lastTime) {
            time = lastTime + 1;
        }
        lastTime = time;
        long msb = ((time & 0xFFFFFFFFL) << 32) | (((time >>> 32) & 0xFFFFL) << 16) | 0x1000L
                | ((time >>> 48) & 0x0FFFL);
        long lsb = (0x8000L | CLOCK_SEQ) << 48 | NODE;
        return new UUID(msb, lsb).toString();
    }
}
