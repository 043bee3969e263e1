// Stand-in for the Cosmic platform: ids from one sequence.
package kd.bos.db;

import java.util.concurrent.atomic.AtomicLong;

public class DB {
    private static final AtomicLong SEQUENCE = new AtomicLong(100000L);

    public static long genLongId(String table) {
        return SEQUENCE.incrementAndGet();
    }
}
