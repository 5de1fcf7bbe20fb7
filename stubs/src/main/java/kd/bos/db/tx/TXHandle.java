// Stand-in for the Kingdee Cosmic platform class kd.bos.db.tx.TXHandle.
package kd.bos.db.tx;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;

/**
 * One transaction: it keeps the store's rows as they were when it began (unless it joined an
 * outer one) and puts them back on close when it was marked for rollback.
 */
public class TXHandle implements AutoCloseable {
    private final TXHandle outer;
    private final TXHandle joined;
    private final Map<String, Map<Long, DynamicObject>> snapshot;
    private boolean rollback;
    private boolean closed;

    TXHandle(TXHandle outer, TXHandle joined) {
        this.outer = outer;
        this.joined = joined;
        this.snapshot = joined == null ? copyOf(MemStore.tables()) : null;
    }

    private static Map<String, Map<Long, DynamicObject>> copyOf(Map<String, Map<Long, DynamicObject>> tables) {
        synchronized (MemStore.class) {
            Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
            tables.forEach((entity, rows) -> copy.put(entity, new LinkedHashMap<>(rows)));
            return copy;
        }
    }

    /** Marks the transaction (and the one it joined) to be undone. */
    public void markRollback() {
        rollback = true;
        if (joined != null) {
            joined.markRollback();
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (rollback && snapshot != null) {
            synchronized (MemStore.class) {
                Map<String, Map<Long, DynamicObject>> tables = MemStore.tables();
                tables.clear();
                snapshot.forEach((entity, rows) -> tables.put(entity, new LinkedHashMap<>(rows)));
            }
        }
        TX.end(this, outer);
    }
}
